/*
 * Exercises the team-space features of the main screen. These are listing, creating, browsing and
 * sorting, folder creation, upload, search, move, copy, rename and share. They also include member
 * listing, adding, role changes and removal, admin handover, details, dissolving and leaving. Each
 * test first seeds teams, memberships and folders through the server's HTTP API with seedTeam,
 * setRole and seedFolders. It then signs in with signInToTeams, which stores the main activity and
 * the team list in fields the row helpers read. Results are checked three ways: on screen through
 * adapters, dialogs and toasts, in the local team-space table, and on the server through team and
 * member lookups.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.newfragment.TeamFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer.Node;

/**
 * Team spaces: the team tab of the main screen, its long-press menu, the files of a
 * team space and the member screens, against the server stand-in. The teams, memberships and
 * folders a job needs beforehand are made through the stand-in's HTTP API, as their users.
 */
public class TeamSpacesTest extends ShareTestBase {

    /**
     * Set by signInToTeams. Every helper that clicks on main needs that call to have run first.
     */
    private MainFrameActivity main;

    /**
     * The refreshable list inside the team fragment. It shows teams at first and the opened team's
     * files after openTeam. waitRow, rowNames and rowView all read it.
     */
    private ListView list;

    // ---- list, create, browse ----

    @Test
    public void listsMyTeamSpaces() throws Exception {
        // alice made Alpha, and bob made Beta and added alice. The local table then records admin
        // for her own team and member for the other.
        String own = seedTeam("alice", "Alpha");
        String other = seedTeam("bob", "Beta", "alice");
        signInToTeams("alice");
        waitRow("Alpha");
        waitRow("Beta");
        TeamSpaceInfo row = DAOFactory.instance(main).getTeamSpaceDao().getTeamSpace(other);
        assertEquals("Beta", row.getName());
        assertEquals("member", row.getTeamRole());
        assertEquals("admin", DAOFactory.instance(main).getTeamSpaceDao().getTeamSpace(own).getTeamRole());
        // The owner text of a team row is expected to end with the owner's display name.
        TextView owner = rowView(waitRow("Beta")).findViewById(R.id.item_owner_text);
        assertTrue(owner.getText().toString(), owner.getText().toString().endsWith("Bob Jones"));
    }

    /** A name the file-name rule refuses keeps the screen open with a hint; a good one makes the team. */
    @Test
    public void createsTeamSpace() {
        signInToTeams("alice");
        click(main, R.id.rl_create_team_space);
        CreateTeamSpaceActivity create = awaitActivity(CreateTeamSpaceActivity.class);
        // A name that starts with a dot gets the name-not-standard toast, and the create screen
        // stays open.
        type(create, R.id.et_team_space_name, ".hidden");
        click(create, R.id.tv_ok);
        assertEquals(create.getString(R.string.allfile_file_name_not_standard), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        type(create, R.id.et_team_space_name, "Research");
        click(create, R.id.tv_ok);
        // returnResult hands the create screen's result back to main, after which the team list
        // shows the new row.
        returnResult(main, create);
        waitRow("Research");
        Map<String, Object> team = team("Research");
        // On the server the team has maxMembers 1000 and alice as admin.
        assertEquals(1000, ((Number) team.get("maxMembers")).intValue());
        assertEquals("admin", member(team, "alice").get("teamRole"));
        // the list reload keeps alice's membership id, which leaving the team later sends
        assertEquals(String.valueOf(member(team, "alice").get("id")), DAOFactory.instance(main).getTeamSpaceDao()
                .getTeamSpace(String.valueOf(team.get("id"))).getMemberShipsId());
    }

    @Test
    public void browsesTeamFilesAndSortsThem() throws Exception {
        String team = seedTeam("alice", "Browse");
        // Folders are made in the order b, a, c, yet the first listing shows them ascending by
        // name.
        seedFolders(team, "0", "b-docs", "a-plans", "c-notes");
        signInToTeams("alice");
        openTeam("Browse");
        waitRow("c-notes");
        assertEquals(List.of("a-plans", "b-docs", "c-notes"), rowNames());
        TextView title = main.findViewById(R.id.file_action_title_folderId);
        assertEquals("Browse", title.getText().toString());

        // Sort by name on the ascending list reverses it and saves 0x1001 under
        // TEMA_SUB_FILENAME_SORT. Picking it again brings back ascending order.
        titleMenu(main, R.id.adapter_view_title_menu_sortByName);
        assertEquals(List.of("c-notes", "b-docs", "a-plans"), rowNames());
        int stored = settings().getInt("TEMA_SUB_FILENAME_SORT", 0);
        assertEquals(0x1001, stored);
        titleMenu(main, R.id.adapter_view_title_menu_sortByName);
        assertEquals(List.of("a-plans", "b-docs", "c-notes"), rowNames());
    }

    // ---- create folder, upload, search inside a team ----

    @Test
    public void createsFolderInTeam() throws Exception {
        String team = seedTeam("alice", "Folders");
        signInToTeams("alice");
        openTeam("Folders");
        // The title menu's create-folder entry opens a name dialog. The new folder lands at the
        // team root, whose parent id is 0.
        titleMenu(main, R.id.adapter_view_title_menu_createFolder);
        nameInDialog("minutes");
        waitRow("minutes");
        Node folder = server.findNode(Long.parseLong(team), "minutes");
        assertTrue(folder.isFolder());
        assertEquals(0, folder.getParentId());
    }

    @Test
    public void uploadsIntoTeam() throws Exception {
        String team = seedTeam("alice", "Uploads");
        // External storage is reported as mounted before the file picker opens on the device file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deviceFile("notes.txt", "team notes".getBytes(StandardCharsets.UTF_8));
        signInToTeams("alice");
        openTeam("Uploads");
        click(main, R.id.file_action_title_upload);
        FileBrowserAllFileActivity picker = awaitActivity(FileBrowserAllFileActivity.class);
        pick(picker.findViewById(R.id.lv_all_files), "notes.txt", true);
        click(picker, R.id.action_title_right_button);
        returnResult(main, picker);
        waitRow("notes.txt");
        // The team id doubles as the owner id when the server node is looked up.
        Node file = server.findNode(Long.parseLong(team), "notes.txt");
        assertEquals("team notes", new String(server.content(file), StandardCharsets.UTF_8));
    }

    @Test
    public void searchesTeamAndJumpsToFolder() throws Exception {
        String team = seedTeam("alice", "Search");
        // Builds outer, then deep-dive, then leaf. Each seedFolders call returns the new ids, so
        // the next level can use its parent's id.
        String outer = seedFolders(team, "0", "outer").get(0);
        String deep = seedFolders(team, outer, "deep-dive").get(0);
        seedFolders(team, deep, "leaf");
        signInToTeams("alice");
        openTeam("Search");
        click(main, R.id.file_action_title_search);
        TeamFileSearchActivity search = awaitActivity(TeamFileSearchActivity.class);
        type(search, R.id.share_file_search_edittext, "deep");
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.file_action_content_list)).getRefreshableView();
        // Typing deep narrows the search list to deep-dive. Clicking that row finishes the search
        // screen, and its result opens the folder in main.
        clickItem(found, "deep-dive");
        assertTrue(search.isFinishing());
        returnResult(main, search);
        waitRow("leaf");
        TextView title = main.findViewById(R.id.file_action_title_folderId);
        assertEquals("deep-dive", title.getText().toString());
        // back steps through the found folder's parents
        click(main, R.id.file_action_title_return_Rl);
        waitRow("deep-dive");
        assertEquals("outer", title.getText().toString());
        click(main, R.id.file_action_title_return_Rl);
        waitRow("outer");
        assertEquals("Search", title.getText().toString());
    }

    // ---- item operations in a team ----

    @Test
    public void movesItemWithinTeam() throws Exception {
        String team = seedTeam("alice", "Moves");
        List<String> ids = seedFolders(team, "0", "src", "dst");
        signInToTeams("alice");
        openTeam("Moves");
        // The row's more menu opens the target browser. The title must show dst before the confirm
        // button is pressed, so the move goes into dst and not the root.
        itemMoreMenu("src", R.id.adapter_view_allfile_more_menu_move);
        TargetFolderBrowserActivity target = awaitActivity(TargetFolderBrowserActivity.class);
        ListView folders = ((PullToRefreshListView) target.findViewById(R.id.file_action_content_list)).getRefreshableView();
        clickItem(folders, "dst");
        waitUntil("dst opened", () -> "dst".equals(((TextView) target.findViewById(R.id.action_title_name_button)).getText().toString()));
        click(target, R.id.action_title_right_button);
        returnResult(main, target);
        // src leaves the list, and on the server its parent becomes dst, whose id is the second
        // seeded id.
        assertEquals(-1, position(list, "src"));
        assertEquals(main.getString(R.string.action_team_move_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Long.parseLong(ids.get(1)), server.findNode(Long.parseLong(team), "src").getParentId());
    }

    @Test
    public void copiesItemToMySpace() throws Exception {
        String team = seedTeam("alice", "Copies");
        seedFolders(team, "0", "report");
        signInToTeams("alice");
        openTeam("Copies");
        // The transfer entry copies the folder to the default target the browser offers. The copy
        // lands in alice's own space, and the team keeps the original.
        itemMoreMenu("report", R.id.adapter_team_file_transfer);
        TargetFolderBrowserActivity target = awaitActivity(TargetFolderBrowserActivity.class);
        click(target, R.id.action_title_right_button);
        returnResult(main, target);
        assertEquals(main.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        Node copy = server.findNode(server.userId("alice"), "report");
        assertTrue(copy.isFolder());
        assertNotNull(server.findNode(Long.parseLong(team), "report"));
    }

    @Test
    public void renamesItemWithTeamAsOwner() throws Exception {
        String team = seedTeam("alice", "Renames");
        seedFolders(team, "0", "draft");
        signInToTeams("alice");
        openTeam("Renames");
        itemMoreMenu("draft", R.id.adapter_view_allfile_more_menu_rename);
        nameInDialog("final");
        waitRow("final");
        // The rename changes the server node in place: draft is gone and final is a folder.
        assertNull(server.findNode(Long.parseLong(team), "draft"));
        assertTrue(server.findNode(Long.parseLong(team), "final").isFolder());
    }

    /** A team file's menu shares it: the recipient added on the share screen finds it among what she received. */
    @Test
    public void sharesTeamFile() throws Exception {
        String team = seedTeam("alice", "Shares");
        // The file is uploaded through the API as alice. Its id is then used to read who it was
        // shared with.
        long file = upload(token("alice", "alice123"), Long.parseLong(team), 0, "poem.txt", "verse".getBytes());
        signInToTeams("alice");
        openTeam("Shares");
        rowView(waitRow("poem.txt")).findViewById(R.id.item_more_ll).performClick();
        popupClick(R.id.adapter_view_item_window_more_share);
        ActionShareActivity screen = awaitActivity(ActionShareActivity.class);
        click(screen, R.id.action_title_right_button);
        // The share goes to carol from the friend search screen. The file's recipients and carol's
        // received shares, read through the API, both confirm it.
        sendFromSearch(awaitActivity(ActionSearchShareFriendsActivity.class), "carol", "Carol White(carol)", "For you");
        assertEquals(List.of(server.userId("carol")), recipients(file));
        JsonNode received = api("POST", "/ufm/api/v2/shares/received", token("carol", "carol123"), map());
        assertEquals("poem.txt", received.path("contents").path(0).path("name").asText());
    }

    // ---- members ----

    @Test
    public void listsMembersAndAddsOneFromDirectory() throws Exception {
        seedTeam("alice", "Crew");
        ManageMembersActivity members = manageMembers("Crew");
        ListView rows = members.findViewById(R.id.lv_members);
        // Before any change, the team's creator alice is the only member listed.
        assertEquals(List.of("Alice Smith"), memberNames(rows));
        type(members, R.id.et_search, "carol");
        ListView contacts = members.findViewById(R.id.lv_contacts);
        // The search must show exactly one contact and the OK button before a selection is made.
        waitUntil("carol found", () -> contacts.getAdapter().getCount() == 1
                && members.findViewById(R.id.tv_ok).getVisibility() == View.VISIBLE);
        View contact = contacts.getAdapter().getView(0, null, contacts);
        ((CheckBox) contact.findViewById(R.id.cb_selected)).performClick();
        click(members, R.id.tv_ok);
        waitUntil("carol listed", () -> memberNames(rows).contains("Carol White"));
        // A contact added this way becomes a plain member on the server.
        assertEquals("member", member(team("Crew"), "carol").get("teamRole"));
    }

    @Test
    public void changesMemberRole() throws Exception {
        seedTeam("alice", "Roles", "bob");
        ManageMembersActivity members = manageMembers("Roles");
        ListView rows = members.findViewById(R.id.lv_members);
        // bob's row position is looked up by his name rather than assumed.
        int bob = memberNames(rows).indexOf("Bob Jones");
        // Choosing viewer in the long-press dialog changes bob's role on the server. The row's
        // label follows once the list refreshes.
        Dialog dialog = longPress(rows, bob);
        dialog.findViewById(R.id.tv_Viewer).performClick();
        waitUntil("bob's role", () -> "viewer".equals(member(team("Roles"), "bob").get("role")));
        waitUntil("the row updated", () -> main.getString(R.string.Viewer).equals(memberRole(rows, bob)));

        // the admin's role dialog also offers the author role, which makes the member a manager
        Dialog roles = longPress(rows, bob);
        // After this choice bob is also expected to have the role auther on the server.
        assertEquals(View.VISIBLE, roles.findViewById(R.id.tv_Auther).getVisibility());
        roles.findViewById(R.id.tv_Auther).performClick();
        waitUntil("bob promoted", () -> "manager".equals(member(team("Roles"), "bob").get("teamRole")));
        assertEquals("auther", member(team("Roles"), "bob").get("role"));
    }

    @Test
    public void removesMember() throws Exception {
        seedTeam("alice", "Cuts", "bob");
        ManageMembersActivity members = manageMembers("Cuts");
        ListView rows = members.findViewById(R.id.lv_members);
        View row = rows.getAdapter().getView(memberNames(rows).indexOf("Bob Jones"), null, rows);
        // Removal needs both the row's delete icon and the confirm dialog. The member screen then
        // sets its result code to 5014.
        row.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil("bob removed", () -> !memberNames(rows).contains("Bob Jones"));
        assertNull(member(team("Cuts"), "bob"));
        assertEquals(5014, shadowOf(members).getResultCode());
    }

    @Test
    public void handsAdminRoleOver() throws Exception {
        seedTeam("alice", "Handover", "bob");
        signInToTeams("alice");
        // The handover screen lists every member except the current admin, so only bob appears.
        longPressTeam("Handover").findViewById(R.id.tv_change_admin).performClick();
        ChangeAdminActivity change = awaitActivity(ChangeAdminActivity.class);
        ListView rows = change.findViewById(R.id.lv_members);
        waitUntil("the members but the admin", () -> rows.getAdapter().getCount() == 1);
        assertEquals("Bob Jones", ((TeamSpaceMemberInfo) rows.getAdapter().getItem(0)).getName());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Confirming makes bob admin and alice manager on the server, and closes the screen with
        // result code 5015. Once main gets that result, it reloads the list, and alice's stored
        // role becomes manager.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil("the handover screen to close", change::isFinishing);
        assertEquals(5015, shadowOf(change).getResultCode());
        Map<String, Object> team = team("Handover");
        assertEquals("admin", member(team, "bob").get("teamRole"));
        assertEquals("manager", member(team, "alice").get("teamRole"));
        returnResult(main, change);
        waitUntil("the list reloaded with alice as manager", () -> "manager".equals(
                DAOFactory.instance(main).getTeamSpaceDao().getTeamSpace(String.valueOf(team.get("id"))).getTeamRole()));
    }

    // ---- details, dissolve, leave ----

    @Test
    public void showsTeamDetails() throws Exception {
        seedTeam("alice", "Details", "bob", "carol");
        signInToTeams("alice");
        longPressTeam("Details").findViewById(R.id.tv_check_details).performClick();
        TeamSpaceDetailsActivity details = awaitActivity(TeamSpaceDetailsActivity.class);
        assertEquals("Details", text(details, R.id.tv_team_space_name));
        // With bob and carol added the count is 3. The maximum shows the seeded 1000, and capacity
        // shows the unlimited text.
        assertEquals("3", text(details, R.id.tv_members_count));
        assertEquals("1000", text(details, R.id.tv_maximum_members));
        assertEquals(main.getString(R.string.unlimited), text(details, R.id.tv_maximum_capacity));
    }

    @Test
    public void dissolvesTeam() throws Exception {
        String team = seedTeam("alice", "Doomed", "bob");
        signInToTeams("alice");
        // Dissolving needs the confirm dialog. It removes the team from the list, from the server
        // and from the local table.
        longPressTeam("Doomed").findViewById(R.id.tv_dissolve_team).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil("the team gone from the list", () -> position(list, "Doomed") < 0);
        assertNull(team("Doomed"));
        assertNull(DAOFactory.instance(main).getTeamSpaceDao().getTeamSpace(team));
    }

    @Test
    public void leavesTeam() throws Exception {
        seedTeam("alice", "Left", "bob");
        signInToTeams("bob");
        // bob is only a member here, so his menu offers exit. After leaving, only his membership
        // is gone and alice stays on the server.
        longPressTeam("Left").findViewById(R.id.tv_exit_team).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil("the team gone from bob's list", () -> position(list, "Left") < 0);
        assertNull(member(team("Left"), "bob"));
        assertNotNull(member(team("Left"), "alice"));
    }

    // ---- the role rules ----

    /** Long-press menu: the admin manages, hands over and dissolves; an author manages and leaves; others leave. */
    @Test
    public void longPressMenuFollowsRole() throws Exception {
        seedTeam("alice", "Mine");
        String managed = seedTeam("bob", "Managed", "alice");
        setRole("bob", managed, "alice", "manager", "auther");
        seedTeam("carol", "Joined", "alice");
        signInToTeams("alice");
        // Entries are in the order manage members, change admin, dissolve, exit. As admin of Mine,
        // alice sees the first three. As manager of Managed, she can manage and exit. As a member
        // of Joined, she can only exit.
        assertEquals(List.of(true, true, true, false), menuEntries(longPressTeam("Mine")));
        assertEquals(List.of(true, false, false, true), menuEntries(longPressTeam("Managed")));
        assertEquals(List.of(false, false, false, true), menuEntries(longPressTeam("Joined")));
    }

    /**
     * Member rows name each role; the admin may remove anyone but the admin and give the author
     * role, while an author may remove and re-role only plain members.
     */
    @Test
    public void memberRowsAndRoleChoicesFollowViewerRole() throws Exception {
        String id = seedTeam("bob", "Ranks", "alice", "carol");
        setRole("bob", id, "alice", "manager", "auther");
        setRole("bob", id, "carol", "member", "uploadAndView");
        ManageMembersActivity members = manageMembers("Ranks");
        ListView rows = members.findViewById(R.id.lv_members);
        List<String> names = memberNames(rows);
        int bob = names.indexOf("Bob Jones");
        int alice = names.indexOf("Alice Smith");
        int carol = names.indexOf("Carol White");
        // alice is signed in here as a manager. The rows name bob admin, alice Auther and carol
        // UploadAndView, and only carol's row shows a delete icon.
        assertEquals(main.getString(R.string.admin), memberRole(rows, bob));
        assertEquals(main.getString(R.string.Auther), memberRole(rows, alice));
        assertEquals(main.getString(R.string.UploadAndView), memberRole(rows, carol));
        assertFalse(deletable(rows, bob));
        assertFalse(deletable(rows, alice));
        assertTrue(deletable(rows, carol));

        // Long-pressing alice's own manager row opens no dialog. Carol's dialog hides the author
        // choice, and choosing uploader changes only her role while her teamRole stays member.
        assertNull(longPress(rows, alice));
        Dialog roles = longPress(rows, carol);
        assertEquals(View.GONE, roles.findViewById(R.id.tv_Auther).getVisibility());
        roles.findViewById(R.id.tv_Uploader).performClick();
        waitUntil("carol's role", () -> "uploader".equals(member(team("Ranks"), "carol").get("role")));
        assertEquals("member", member(team("Ranks"), "carol").get("teamRole"));
    }

    // ---- screen helpers ----

    private void signInToTeams(String user) {
        // Every password follows the name-plus-123 rule, which seeding uses too. After the team
        // tab click, the current fragment is expected to be a TeamFragment.
        main = signIn(user, user + "123");
        click(main, R.id.frame_action_teamspace);
        TeamFragment team = (TeamFragment) main.getCurrentFragment();
        list = ((PullToRefreshListView) team.getView().findViewById(R.id.file_action_content_list)).getRefreshableView();
    }

    /** Waits until the team or file list shows a row of that name, and returns its position. */
    private int waitRow(String name) {
        // Polls until the row appears, then looks the position up again for the return value.
        waitUntil("a row " + name, () -> position(list, name) >= 0);
        return position(list, name);
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items that nameOf returns null for are left out of the names.
            String name = nameOf(list.getAdapter().getItem(i));
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }

    private View rowView(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void openTeam(String name) {
        int at = waitRow(name);
        // The click opens the team. The wait ends once the last adapter item is no longer a
        // TeamSpaceInfo, which means file rows have replaced the team rows.
        list.performItemClick(rowView(at), at, at);
        waitUntil("the team's files", () -> list.getAdapter().getCount() > 0
                && !(list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof TeamSpaceInfo));
        idle();
    }

    private Dialog longPressTeam(String name) {
        return longPress(list, waitRow(name));
    }

    /** Long-presses a row as the list does, and returns the dialog it opened (or null). */
    private Dialog longPress(ListView rows, int position) {
        // Dialogs are reset first, so getLatestDialog returns null when the long-press opens
        // nothing. The listener is called directly with a freshly built row view.
        ShadowDialog.reset();
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(position, null, rows),
                position, position);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static List<Boolean> menuEntries(Dialog menu) {
        List<Boolean> shown = new ArrayList<>();
        // Reports the visibility of the four entries in a fixed order, then dismisses the menu so
        // the next long-press starts clean.
        for (int id : new int[] {R.id.tv_manage_members, R.id.tv_change_admin, R.id.tv_dissolve_team, R.id.tv_exit_team}) {
            shown.add(menu.findViewById(id).getVisibility() == View.VISIBLE);
        }
        menu.dismiss();
        return shown;
    }

    /** Opens a file row's more window, then its further menu, and picks the entry. */
    private void itemMoreMenu(String name, int entry) {
        // The row's more button opens a popup window. That window's more-action entry opens the
        // dialog that holds the wanted entry.
        rowView(waitRow(name)).findViewById(R.id.item_more_ll).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.adapter_view_item_window_more_moreaction).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        idle();
    }

    /** Signs in as alice and opens the member screen of her team of that name. */
    private ManageMembersActivity manageMembers(String teamName) {
        signInToTeams("alice");
        longPressTeam(teamName).findViewById(R.id.tv_manage_members).performClick();
        ManageMembersActivity members = awaitActivity(ManageMembersActivity.class);
        ListView rows = members.findViewById(R.id.lv_members);
        // Returns only after the member list has loaded at least one row.
        waitUntil("the members", () -> rows.getAdapter().getCount() > 0);
        return members;
    }

    private static List<String> memberNames(ListView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Every adapter item is cast to TeamSpaceMemberInfo, so the list must hold only
            // members.
            names.add(((TeamSpaceMemberInfo) rows.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String memberRole(ListView rows, int position) {
        View row = rows.getAdapter().getView(position, null, rows);
        // The role label is read from a freshly built row view, so it reflects the adapter's
        // current data.
        return ((TextView) row.findViewById(R.id.tv_identity)).getText().toString();
    }

    private static boolean deletable(ListView rows, int position) {
        // A row counts as deletable only when its delete icon is VISIBLE.
        return rows.getAdapter().getView(position, null, rows).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE;
    }

    // ---- server state ----

    private static Map<String, Object> team(String name) {
        // Matches on the name the server stores. It returns null when no team has that name, which
        // the dissolve and leave checks rely on.
        for (Map<String, Object> team : server.teamSpaces()) {
            if (name.equals(team.get("name"))) {
                return team;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> member(Map<String, Object> team, String user) {
        // Matches on loginName inside the nested member map. It returns null when the user holds
        // no membership, as after removal or leaving.
        for (Map<String, Object> m : server.teamMembers(((Number) team.get("id")).longValue())) {
            if (((Map<String, Object>) m.get("member")).get("loginName").equals(user)) {
                return m;
            }
        }
        return null;
    }

    // ---- seeding through the stand-in's HTTP API ----

    /** Makes a team space of that admin with those members, and returns its id. */
    private static String seedTeam(String admin, String name, String... members) throws Exception {
        String token = token(admin, admin + "123");
        // Creates the team as its admin with maxMembers 1000. Each member is then added by server
        // user id with the same admin token, and the new team's id comes from the create response.
        String teamId = api("POST", "/ufm/api/v2/teamspaces", token, map("name", name, "maxMembers", 1000)).path("id").asText();
        for (String member : members) {
            api("POST", "/ufm/api/v2/teamspaces/" + teamId + "/memberships", token,
                    map("member", map("id", server.userId(member))));
        }
        return teamId;
    }

    private static void setRole(String admin, String teamId, String user, String teamRole, String role) throws Exception {
        // Finds the user's membership id on the server, then updates teamRole and role with the
        // admin's token.
        api("PUT", "/ufm/api/v2/teamspaces/" + teamId + "/memberships/" + member(teamById(teamId), user).get("id"),
                token(admin, admin + "123"), map("teamRole", teamRole, "role", role));
    }

    private static Map<String, Object> teamById(String id) {
        for (Map<String, Object> team : server.teamSpaces()) {
            // Compares by the string form of the server's id value, so the caller's string id
            // matches whatever type the server stores.
            if (id.equals(String.valueOf(team.get("id")))) {
                return team;
            }
        }
        return null;
    }

    /** Makes folders in a team space's folder (as its admin alice), and returns their ids. */
    private static List<String> seedFolders(String teamId, String parent, String... names) throws Exception {
        // Every folder is made with alice's token, so alice must be able to write into the team.
        // The ids come back in the same order as the names.
        String token = token("alice", "alice123");
        List<String> ids = new ArrayList<>();
        for (String name : names) {
            ids.add(String.valueOf(folder(token, Long.parseLong(teamId), Long.parseLong(parent), name)));
        }
        return ids;
    }
}
