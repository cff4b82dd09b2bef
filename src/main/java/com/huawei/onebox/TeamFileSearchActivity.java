/*
 * Shows a searchable list of team-space files through an anonymous TeamFileListResolve subclass
 * that is built from the owner id and folder name in the launching intent. Each edit restarts one
 * shared timer with a new callback. When that callback fires with non-blank text, it writes the
 * keyword into the resolver's folder argument, clears the adapter and rebinds it. Finishing a
 * refresh restores the search icon and hides the keyboard. Back moves up the resolver's folder
 * stack before it closes the screen.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.callback.IOneboxLastDisTimerListener;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.util.OneboxLastDisTimer;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.resolve.TeamFileListResolve;
import com.huawei.onebox.view.resolve.extend.IFileList;

/**
 * Search screen for files in a team space. Tapping a result returns it with result code
 * INTENT_RESULT_SEARCHFILE_VALUE, and Cancel returns result code INTENT_RESULT_SEARCHFILE_NULL. Both
 * close the screen.
 */
public class TeamFileSearchActivity extends Activity implements IFileList{

    private ImageView cleanButton;

    private ImageView searchButton;

    private EditText search_et;

    private ProgressBar progressBar;

    /**
     * Shared by every edit: afterTextChanged installs a fresh callback and restarts this timer
     * each time, so only the callback from the latest edit is pending. Both constructor arguments
     * are 800.
     */
    private OneboxLastDisTimer lastDisTimer = new OneboxLastDisTimer(800L, 800L);

    private TeamFileListResolve fileResolve;

    /**
     * Fetched in onCreate only when still null; used to hide the keyboard once a refresh
     * completes.
     */
    InputMethodManager inputManager;

    private View mBtnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.action_search_activity);

        search_et = (EditText)findViewById(R.id.share_file_search_edittext);
        search_et.setHint(this.getResources().getString(R.string.allfile_search_file));
        cleanButton = (ImageView) findViewById(R.id.share_file_clean_imageview);
        mBtnCancel = findViewById(R.id.tv_cancel);
        progressBar = (ProgressBar) findViewById(R.id.share_file_search_ProgressBar);
        searchButton = (ImageView)findViewById(R.id.share_file_search_imageview);

        search_et.addTextChangedListener(new SearchEdittextChangedListener());

        cleanButton.setOnClickListener(searchCleanClickListener);
        mBtnCancel.setOnClickListener(searchCancelClickListener);

        if(null == inputManager)
        {
            inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }

        Intent intent = getIntent();
        // The list starts at folder id "0" of this owner, with an empty keyword; only the owner id
        // and folder name come from the caller.
        String ownerId = intent.getStringExtra("intent_data_extends_1");
        String folderName = intent.getStringExtra("intent_data_extends_2");

        FileActionArgs arg = new FileActionArgs();
        arg.setKeyWords("");
        arg.setFolderId("0");
        arg.setFolderName(folderName);
        arg.setOwnerId(ownerId);
        // The overrides below change what the resolver does: it updates this screen's search
        // widgets and returns a tapped item to the caller.
        fileResolve = new TeamFileListResolve(this,arg,null){

            @Override
            protected void doOnRefreshComplete() {
                progressBar.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                PublicTools.hideSoftInput(inputManager,search_et);
                super.doOnRefreshComplete();
            }

            @Override
            public void openFolder(int position, FileFolderInfo item) {
                Intent intent = new Intent();
                intent.putExtra("intent_search_data", item);
                setResult(IntentConstant.INTENT_RESULT_SEARCHFILE_VALUE, intent);
                finish();
            }
        };
        // The first bind below therefore loads the list with an empty keyword.
        fileResolve.getFolderArgument().setKeyWords("");
        // The list view must be attached before binddingAdapter loads data into it.
        fileResolve.initComponent((PullToRefreshListView) findViewById(R.id.file_action_content_list));
        fileResolve.binddingAdapter();
    }

    /**
     * Required by IFileList; this screen ignores folder changes reported to it.
     */
    @Override
    public void updateCurrentFolder(String ownerId, String folderId, String folderName) {
    }

    @Override
    public void onBackPressed() {
        // When the resolver has entered subfolders, back pops one level; the screen closes only
        // once the stack is empty.
        if (fileResolve.getFolderStack().isEmpty()) {
            finish();
        } else {
            fileResolve.openParentFolder();
        }
    }

    View.OnClickListener searchCleanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing fires afterTextChanged, but onFinish returns early on a blank keyword, so
            // the current results and button states stay as they are.
            search_et.setText("");
        }
    };

    View.OnClickListener searchCancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Cancel always returns INTENT_RESULT_SEARCHFILE_NULL with an empty intent, so the
            // caller gets no selected item.
            setResult(IntentConstant.INTENT_RESULT_SEARCHFILE_NULL, intent);
            finish();
        }
    };

    private class SearchEdittextChangedListener implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // search keywords changed and request the data
        @Override
        public void afterTextChanged(final Editable textEdit) {

            // The callback reads the field's text when the timer fires, not the text at the time
            // of the edit, so edits made in between are included.
            IOneboxLastDisTimerListener callback = new IOneboxLastDisTimerListener() {

                @Override
                public void onFinish() {
                    String keyword = search_et.getText().toString();
                    // Whitespace-only input such as "   " trims to "" and starts no search.
                    if (null == keyword || keyword.trim().equals("")) {
                        return;
                    }
                    if (textEdit.length() > 0) {
                        cleanButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                        // Example: typing "plan" and pausing sets keyword "plan", empties the
                        // adapter so old results do not mix with new ones, then rebinds to fetch
                        // matches.
                        fileResolve.getFolderArgument().setKeyWords(search_et.getText().toString());
                        fileResolve.getAdapter().cleanListDatasOnly();
                        fileResolve.binddingAdapter();
                    } else {
                        cleanButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                }
            };
            lastDisTimer.setCallback(callback);
            lastDisTimer.restartTimer();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Required by IFileList; selection counts do not matter on this screen.
     */
    @Override
    public void updateSelectAll(boolean mIsSelectNum) {

    }

    /**
     * Hides the progress bar before the base class processes a message, so a failed request does
     * not leave the spinner showing.
     */
    ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        protected void onHandlerBefore(Message msg, String logTag) {
            progressBar.setVisibility(View.GONE);
            super.onHandlerBefore(msg, logTag);
        }

        @Override
        public Context getContext() {
            return TeamFileSearchActivity.this;
        };
    };
}
