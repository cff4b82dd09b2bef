/*
 * Lets the user search the files and folders of an owner given in the launching intent, and
 * returns the chosen folder to the caller. Each non-blank edit installs a new timer callback and
 * restarts the timer. When that callback runs, it writes the current text as the keyword of the
 * resolver's argument, empties the adapter's data and rebinds, which shows the results in the
 * pull-to-refresh list. The anonymous resolver subclass restores the search icon when a refresh
 * completes, and it finishes with the folder instead of opening it. Cancel, and Back when the
 * resolver's folder stack is empty, finish with the empty-search result code.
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
import com.huawei.onebox.view.resolve.FilleDisplayResolve;
import com.huawei.onebox.view.resolve.extend.IFileList;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

public class MyFileSearchActivity extends Activity implements IFileList {

    private EditText search_et;

    private ImageView cleanButton;

    private ProgressBar progressBar;

    private ImageView searchButton;

    private View mBtnCancel;

    /**
     * Shared by every edit: each non-blank edit replaces its callback and restarts it, so only the
     * callback set by the latest such edit runs.
     */
    private OneboxLastDisTimer lastDisTimer = new OneboxLastDisTimer(800, 800);

    private FilleDisplayResolve fileResolve;

    /**
     * Fetched once in onCreate and used to hide the keyboard when results arrive.
     */
    InputMethodManager inputManager;

    /**
     * Holds the launching intent and is reused as the result intent, so its extras go back to the
     * caller. The null checks elsewhere create a fresh intent only if none was received.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.action_search_activity);
        search_et = (EditText) findViewById(R.id.share_file_search_edittext);
        search_et.setHint(getResources().getString(R.string.allfile_search_file));
        cleanButton = (ImageView) findViewById(R.id.share_file_clean_imageview);
        mBtnCancel = findViewById(R.id.tv_cancel);
        progressBar = (ProgressBar) findViewById(R.id.share_file_search_ProgressBar);
        searchButton = (ImageView) findViewById(R.id.share_file_search_imageview);
        search_et.addTextChangedListener(new SearchEdittextChangedListener());
        cleanButton.setOnClickListener(searchCleanClickListener);
        mBtnCancel.setOnClickListener(searchCancelClickListener);
        if (inputManager == null) {
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        intent = getIntent();
        // Owner id and folder name come from the generic extension extras. The search always
        // starts from folder id "0" with an empty keyword.
        String ownerId = intent.getStringExtra("intent_data_extends_1");
        String folderName = intent.getStringExtra("intent_data_extends_2");
        FileActionArgs arg = new FileActionArgs();
        arg.setKeyWords("");
        arg.setFolderId("0");
        arg.setFolderName(folderName);
        arg.setOwnerId(ownerId);
        fileResolve = new FilleDisplayResolve(this, arg) {
            @Override
            protected void doOnRefreshComplete() {
                progressBar.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                PublicTools.hideSoftInput(inputManager, search_et);
                super.doOnRefreshComplete();
            }

            /**
             * 当被选中的Item为文件夹时的处理
             *
             * @param position int
             * @param info FileFolderInfo
             */
            @Override
            public void openFolder(int position, FileFolderInfo info) {
                // Rather than navigating into the folder, hands it back under "intent_search_data"
                // with the value result code and closes the screen.
                if (intent == null) {
                    intent = new Intent();
                }
                intent.putExtra("intent_search_data", info);
                setResult(IntentConstant.INTENT_RESULT_SEARCHFILE_VALUE, intent);
                finish();
            }

        };
        fileResolve.getFolderArgument().setKeyWords("");
        // The list view must be handed to the resolver before the first binding, which runs with
        // the empty keyword.
        fileResolve.initComponent((PullToRefreshListView) findViewById(R.id.file_action_content_list));
        fileResolve.binddingAdapter();
    }

    View.OnClickListener searchCleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Setting empty text fires afterTextChanged with blank content, which only hides the
            // progress bar. The clean button keeps its current visibility.
            search_et.setText("");
        }
    };

    View.OnClickListener searchCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESULT_SEARCHFILE_NULL, intent);
            finish();
        }
    };

    @Override
    public void updateSelectAll(boolean selectState) {
    }

    @Override
    public void updateCurrentFolder(String ownerId, String folderId, String folderName) {
    }

    @Override
    public void onBackPressed() {
        // Back first climbs the resolver's folder stack. Only when the stack is empty does it
        // cancel the search like the cancel button.
        if (fileResolve.getFolderStack().isEmpty()) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESULT_SEARCHFILE_NULL, intent);
            finish();
        } else {
            fileResolve.openParentFolder();
        }
    }

    private class SearchEdittextChangedListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable textEdit) {
            // Whitespace-only text counts as blank. It neither restarts the timer nor clears the
            // keyword, so earlier results stay listed.
            String content = search_et.getText().toString().trim();
            if (StringUtil.isBlank(content)) {
                // 如果为空，只隐藏进度条
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                IOneboxLastDisTimerListener callback = new IOneboxLastDisTimerListener() {

                    @Override
                    public void onFinish() {
                        /** ------------------------------------1.默认初始化数据-------------------------------------------- */
                        String keyword = search_et.getText().toString();
                        if ((null == keyword) || keyword.trim().equals("")) {
                            return;
                        }
                        /** ------------------------------------2.判断关键字长度------------------------------------------- */
                        if (textEdit.length() > 0) {
                            cleanButton.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            searchButton.setVisibility(View.GONE);
                            // The keyword is stored untrimmed. For example, typing " ab" and
                            // pausing searches for " ab". The old rows are dropped before
                            // rebinding so that only the new results show.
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
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

    }

    ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        };

        // Hides the progress bar before the base class handles an exception message. getContext
        // supplies this activity to the handler.
        protected void onHandlerBefore(Message msg, String exceptionKey) {
            progressBar.setVisibility(View.GONE);
            super.onHandlerBefore(msg, exceptionKey);
        };

        @Override
        public Context getContext() {
            return MyFileSearchActivity.this;
        }
    };

}
