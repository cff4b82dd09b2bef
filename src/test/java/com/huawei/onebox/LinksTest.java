package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.huawei.onebox.database.DAOFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Links of an item (jobs 45-49): alice opens the link screen of a file from its row in My files.
 */
public class LinksTest extends ShareTestBase {

    @Test
    public void firstLinkIsCreatedAndSaved() throws Exception {
        long file = aliceFile("link-me.txt");
        ActionLinkActivity links = linkScreen("link-me.txt");
        EditLinkActivity edit = awaitActivity(EditLinkActivity.class);
        Map<String, Object> link = linksOf(file).get(0);
        assertTrue(DAOFactory.instance(app).getFileDao().getFile(String.valueOf(owner()), String.valueOf(file)).isSharelink());

        click(edit, R.id.action_title_right_operation);
        waitUntil("the link saved", edit::isFinishing);
        returnTo(links, edit);
        View row = waitForRow(links, server.getCloudAppUrl() + "/p/" + link.get("id"));
        assertEquals(app.getString(R.string.viewer), ((TextView) row.findViewById(R.id.accessTextId)).getText());
    }

    // ---- helpers ----

    private long owner() {
        return server.userId("alice");
    }

    private long aliceFile(String name) throws Exception {
        return upload(token("alice", "alice123"), owner(), 0, name, name.getBytes());
    }

    /** Alice signs in and opens the link screen of an item from its row in My files. */
    private ActionLinkActivity linkScreen(String name) {
        MainFrameActivity main = signIn("alice", "alice123");
        return openFromMore(main, name, R.id.adapter_view_item_window_more_link, ActionLinkActivity.class);
    }

    private static List<Map<String, Object>> linksOf(long node) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> link : server.links()) {
            if (((Number) link.get("nodeId")).longValue() == node) {
                out.add(link);
            }
        }
        return out;
    }
}
