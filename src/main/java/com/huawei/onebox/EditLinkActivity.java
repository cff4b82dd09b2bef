/*
 * Lets the user edit the settings of an existing share link and send them to the server. The
 * caller's intent supplies the node, the link and the access-code mode. fillLinkInfo copies these
 * into the checkboxes, switches and fields. The save button checks the form, turns the checkboxes
 * into a role string and passes a LinkCreateRequestV2 to NodeAction.updateLink. msgHandler
 * receives the result and returns it to the caller, and it also decodes the item thumbnail off the
 * UI thread. Leaving the screen deletes the link when the intent action was LINK_CREATE_FINISH.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.actions.NodeAction;
import com.huawei.onebox.actions.ThumbnailAction;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LinkAccessCodeUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.DateTimePickerDialog;
import com.huawei.onebox.view.viewImpl.SlipButton;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditLinkActivity extends BaseTitleActivity {

    /**
     * Used as the key when the activity registers with ActivityTaskManager in onCreate, and again
     * when it is removed in onDestroy.
     */
    private static final String LOG_TAG = EditLinkActivity.class.toString();

    private ImageView itemIcon;

    private TextView itemName;

    private TextView itemDate;

    private TextView linkValiStartEdtSel; // 选择开始时间按钮

    private TextView linkValidEndEdtSel; // 选择结束时间按钮

    private EditText linkValiStartEdt; // 有效开始时间

    private EditText linkValidEndEdt; // 有效结束时间

    private EditText linkCodeEdt; // 访问码

    private ImageView linkCodeEdtImg; // 刷新访问码

    private CheckBox upload; // 我可上传文件

    private  CheckBox download; // 可下载

     private CheckBox browser; // 可预览

    private TextView linkUrl;

    private SlipButton linkCodeSlip; // 访问码开关

    private SlipButton linkExpiredSlip; // 有效时间开关

    /**
     * The link being edited, read from the intent extras. Its id builds the displayed URL and
     * becomes the request's link code, and the whole object is passed to deleteLink.
     */
    private LinkInfoV3 linkInfo;

    // true 为开，false 为关
    private boolean linkCodeEnabled;

    /**
     * Follows the validity switch in the same way that linkCodeEnabled follows the access-code
     * switch. The save handler reads only these flags, not the switch views.
     */
    private boolean linkExpireEnabled;

    /**
     * Parsed from the intent action in fillLinkInfo and compared only with
     * IntentConstant.LINK_CREATE_FINISH.
     */
    private int action;

    /**
     * The file or folder the link belongs to. It supplies the name, date and icon, and it is
     * passed to every NodeAction call.
     */
    private FileFolderInfo mInfo;

    private RelativeLayout dateFromLayout;

    private RelativeLayout dateToLayout;

    private RelativeLayout linkCodeLayout;

    /**
     * A boxed Boolean from the extras that is unboxed in the save handler, in the switch listener
     * and in fillLinkInfo. When it is true, the code is generated and not typed.
     */
    private Boolean isComplexAccessCode; // 是否为随机访问码

    /**
     * Written by loadImagIcon and later read by the decoding thread started from msgHandler, so it
     * must be set before REQUEST_THUMBNAIL_INLOCAL is handled.
     */
    private String iconPath;

    /**
     * Builds the title bar with a back label and a save button, binds the views, then fills them.
     * Every checkbox and button listener is attached before fillLinkInfo runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_link);
        setCurrentTitle(getString(R.string.link));
        currentTitle.setText(R.string.button_back);
        returnIcon.setVisibility(View.GONE);
        switchTypeOne();
        rightOperation.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightOperation.setText(R.string.lock_save_password);
        rightOperation.setOnClickListener(onSaveListener);

        dateFromLayout = (RelativeLayout) findViewById(R.id.dateFromLayout);
        dateToLayout = (RelativeLayout) findViewById(R.id.dateToLayout);
        linkCodeLayout = (RelativeLayout) findViewById(R.id.formLayout);

        linkCodeSlip = (SlipButton) findViewById(R.id.enableLinkCode);
        linkCodeSlip.SetOnChangedListener(linkCodeSlipListenser);
        linkExpiredSlip = (SlipButton) findViewById(R.id.enableValid);
        linkExpiredSlip.SetOnChangedListener(linkDateSlipListenser);

        itemIcon = (ImageView) findViewById(R.id.item_type_img);
        itemName = (TextView) findViewById(R.id.item_name_text);
        itemDate = (TextView) findViewById(R.id.item_date_text);
        linkUrl = (TextView)findViewById(R.id.linkUrl);
        linkValiStartEdtSel = (TextView) findViewById(R.id.linkValiStartEdtSel);
        linkValiStartEdt = (EditText) findViewById(R.id.linkValiStartEdt);
        linkValidEndEdtSel = (TextView) findViewById(R.id.linkValidEndEdtSel);
        linkValidEndEdt = (EditText) findViewById(R.id.linkValidEndEdt);
        linkCodeEdt = (EditText) findViewById(R.id.linkCodeEdt);
        linkCodeEdtImg = (ImageView) findViewById(R.id.linkCodeEdtImg);

        upload = (CheckBox) findViewById(R.id.upload);

        download = (CheckBox) findViewById(R.id.download);

        browser = (CheckBox) findViewById(R.id.broswer);

        // Because these are attached before fillLinkInfo, the setChecked calls made there run
        // through the same dependency rules as user taps.
        upload.setOnCheckedChangeListener(uploadListener);
        download.setOnCheckedChangeListener(downloadListener);
        browser.setOnCheckedChangeListener(browserListener);

        linkValiStartEdtSel.setOnClickListener(startViladListener);
        linkValidEndEdtSel.setOnClickListener(endViladListener);
        linkCodeEdtImg.setOnClickListener(refreshCodeListener);

        ActivityTaskManager.getInstance().putActivity(LOG_TAG, getContext());
        // Runs last so that every field it writes to is already bound.
        fillLinkInfo();

    }

    /**
     * Checking upload while one of browse or download is already on turns on the other one as
     * well. For example, with browse on and download off, checking upload also checks download,
     * whose listener keeps browse on.
     */
    CompoundButton.OnCheckedChangeListener uploadListener
            = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
            if (ischeck) {
                if (browser.isChecked()) {
                    download.setChecked(true);
                } else if (download.isChecked()) {
                    browser.setChecked(true);
                }
            }
        }
    };

    /**
     * Download cannot be on without browse, so checking it also checks browse. When it is
     * unchecked while upload is on, browse is cleared too, which leaves upload alone.
     */
    CompoundButton.OnCheckedChangeListener downloadListener
            = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
            if (ischeck) {
                browser.setChecked(true);
            } else {
                if (upload.isChecked()) {
                    browser.setChecked(false);
                }
            }
        }
    };

    /**
     * Unchecking browse always clears download. Checking browse while only upload is on also
     * checks download, so the pair is set together.
     */
    CompoundButton.OnCheckedChangeListener browserListener
            = new CompoundButton.OnCheckedChangeListener() {

        public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
            if (ischeck) {
                if (upload.isChecked() && !download.isChecked()) {
                    download.setChecked(true);

                }
            } else {
                download.setChecked(false);
            }
        }
    };

    /**
     * Validation runs in this order: at least one permission, then the access code, then the
     * dates. The first failure shows a toast and returns without sending anything.
     */
    private View.OnClickListener onSaveListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Activity activity = EditLinkActivity.this;
            // 未选任何
            if (!download.isChecked() && !browser.isChecked()
                    && !upload.isChecked()) {
                Toast.makeText(activity,
                        activity.getString(R.string.link_access_empty),
                        Toast.LENGTH_SHORT).show();

                return;
            }

            // 校验访问码
            if (linkCodeEnabled) {
                if (StringUtil.isBlank(linkCodeEdt.getText().toString())) {
                    Toast.makeText(activity,
                            activity.getString(R.string.access_code_not_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a typed code goes through isValidAccessCode. A generated code is accepted
                // once it is not blank.
                if (!isComplexAccessCode
                        && !LinkAccessCodeUtil.isValidAccessCode(linkCodeEdt
                        .getText().toString())) {
                    Toast.makeText(activity,
                            activity.getString(R.string.access_code_invalid),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // With the code switch off, the field is emptied. The request then gets a null
                // plain access code.
                linkCodeEdt.setText("");
            }

            // 校验日期
            if (linkExpireEnabled) {
                if (StringUtil.isBlank(linkValiStartEdt.getText().toString())) {
                    Toast.makeText(activity,
                            activity.getString(R.string.access_begin_date_empty),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The end date is optional. A begin date equal to the end date passes, and only a
                // begin date strictly later than the end is rejected. Text that does not match
                // yyyy-MM-dd HH:mm fails the parse and is reported as an invalid date.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");
                    Date beginDate = sdf.parse(linkValiStartEdt.getText()
                            .toString());

                    if (StringUtil.isNotBlank(linkValidEndEdt.getText()
                            .toString())) {
                        Date endDate = sdf.parse(linkValidEndEdt.getText()
                                .toString());

                        // 校验时间区间
                        if (beginDate.getTime() > endDate.getTime()) {
                            Toast.makeText(activity,
                                    activity.getString(R.string.access_date_error),
                                    Toast.LENGTH_SHORT).show();

                            return;
                        }
                    }

                } catch (Exception e) {
                    LogUtil.e("validate date rangle limit error");
                    Toast.makeText(activity,
                            activity.getString(R.string.access_date_invalid),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                linkValiStartEdt.setText("");
                linkValidEndEdt.setText("");
            }

            // Upload plus download gives uploadAndView, and upload alone gives uploader. Download
            // without upload gives viewer. Any other case reaches previewer, which means browse
            // alone, because the empty selection has already returned.
            String role;
            // 角色值
            if (upload.isChecked()) {
                if (download.isChecked()) {
                    role = "uploadAndView";
                } else {
                    role = "uploader";
                }
            } else {
                if (download.isChecked()) {
                    role = "viewer";
                } else {
                    role = "previewer";
                }
            }

            LinkCreateRequestV2 linkRequest = new LinkCreateRequestV2();
            // 只有最后一次设置的role有效
            linkRequest.setRole("viewer");
            linkRequest.setAccess("");
            linkRequest.setRole(role);

            linkRequest.setAccessCodeMode("static");

            // The code is sent as plain text and only while the switch is on. Otherwise null is
            // sent.
            linkRequest.setPlainAccessCode(linkCodeEnabled ? linkCodeEdt
                    .getText().toString() : null);

            // The link's id tells the server which link to update.
            linkRequest.setLinkCode(linkInfo.getId());

            // The dates are parsed again with the same pattern and sent as epoch milliseconds. The
            // expire time is set only when the end field is not blank.
            if (linkExpireEnabled) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm");

                    linkRequest.setEffectiveAt(sdf
                            .parse(linkValiStartEdt.getText().toString())
                            .getTime());

                    if (StringUtil.isNotBlank(linkValidEndEdt.getText()
                            .toString())) {
                        linkRequest.setExpireAt(sdf
                                .parse(linkValidEndEdt.getText().toString())
                                .getTime());
                    }

                } catch (Exception e) {
                    LogUtil.e("set link date limit error");
                }
            }

            // The outcome comes back through msgHandler. On success LINK_UPDATE closes the screen.
            new NodeAction()
                    .updateLink(EditLinkActivity.this, mInfo, linkRequest, msgHandler);
        }
    };

    private View.OnClickListener startViladListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(EditLinkActivity.this);
            dateTimePicKDialog.dateTimePicKDialog(linkValiStartEdt, 0);
        }
    };

    private View.OnClickListener endViladListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(EditLinkActivity.this);
            dateTimePicKDialog.dateTimePicKDialog(linkValidEndEdt, 0);
        }
    };

    private View.OnClickListener refreshCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Replaces the current code with a new eight-character generated one. The refresh icon
            // is shown only in generated-code mode.
            linkCodeEdt.setText(LinkAccessCodeUtil.getAccessCode(8));
        }
    };

    /**
     * Turning the switch on shows the code row. In generated mode the field is made read-only and
     * is filled with an eight-character code when it is blank, so an existing code is kept. In
     * typed mode the refresh icon is hidden and the field can be edited. Turning the switch off
     * only hides the row and keeps its text until save clears it.
     */
    private SlipButton.OnChangedListener linkCodeSlipListenser
            = new SlipButton.OnChangedListener() {

        public void OnChanged(boolean checkState) {
            if (checkState) {
                linkCodeEnabled = true;
                linkCodeLayout.setVisibility(View.VISIBLE);
                if (isComplexAccessCode) {
                    linkCodeEdtImg.setVisibility(View.VISIBLE);
                    linkCodeEdt.setFocusable(false);
                    linkCodeEdt.setFocusableInTouchMode(false);
                    if (StringUtil.isBlank(linkCodeEdt.getText().toString())) {
                        linkCodeEdt.setText(LinkAccessCodeUtil.getAccessCode(8));
                    }
                } else {
                    linkCodeEdtImg.setVisibility(View.INVISIBLE);
                    linkCodeEdt.setFocusable(true);
                    linkCodeEdt.setFocusableInTouchMode(true);
                }
            } else {
                linkCodeEnabled = false;
                linkCodeLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows or hides the begin and end date rows together and keeps linkExpireEnabled in step with
     * them. The date text is kept while the rows are hidden.
     */
    private SlipButton.OnChangedListener linkDateSlipListenser
            = new SlipButton.OnChangedListener() {

        public void OnChanged(boolean checkState) {
            if (checkState) {
                linkExpireEnabled = true;
                dateFromLayout.setVisibility(View.VISIBLE);
                dateToLayout.setVisibility(View.VISIBLE);
            } else {
                linkExpireEnabled = false;
                dateFromLayout.setVisibility(View.GONE);
                dateToLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reads the intent and fills the screen. It sets the enabled flags and row visibility itself
     * instead of relying on the switch listeners. A missing extras bundle or linkInfo would throw
     * before any view is filled.
     */
    private void fillLinkInfo() {
        Intent intent = getIntent();
        // The intent action carries a number, not an action name, and it is parsed as an int. A
        // non-numeric action throws here before any view is filled. The value LINK_CREATE_FINISH
        // later decides whether leaving this screen deletes the link.
        action = Integer.parseInt(intent.getAction());
        Bundle lBundle = intent.getExtras();
        mInfo = (FileFolderInfo) lBundle.getSerializable("FileFolderInfo");
        linkInfo = (LinkInfoV3) lBundle.getSerializable("LinkInfo");
        isComplexAccessCode = (Boolean) lBundle.getSerializable("LinkConfigInfo");

        // An empty or whitespace-only saved server address falls back to ClientConfig.SERVICEADD.
        SharedPreferences sharedPreferences = getSharedPreferences("settings",
                Context.MODE_APPEND);
        String address = sharedPreferences.getString("SERVER_ADDRESS", "");
        if (address.trim().equals("")) {
            address = ClientConfig.SERVICEADD;
        }
        // The URL is the address, then /p/, then the link id. For an address A and id 42 it reads
        // A/p/42.
        StringBuffer tmp = new StringBuffer(address);
        tmp.append("/").append("p")
                .append("/").append(linkInfo.getId());
        linkUrl.setText(tmp.toString());

        String role = linkInfo.getRole();

        // Each known role is mapped back to its checkboxes, and the checkbox listeners may add
        // dependent boxes. For uploadAndView, checking browse while upload is on and download off
        // also checks download, so all three end up on. An unknown role leaves every box
        // unchecked.
        if (StringUtil.isNotBlank(role)) {

            if (role.equals("uploader")) {
                upload.setChecked(true);
            } else if (role.equals("uploadAndView")) {
                upload.setChecked(true);
                browser.setChecked(true);
                download.setChecked(true);
            } else if (role.equals("previewer")) {
                browser.setChecked(true);
            }

            // This check is a separate if, but it can only match when none of the branches above
            // matched.
            if (role.equals("viewer")) {
                browser.setChecked(true);
                download.setChecked(true);
            }
        }

        String plainAccessCode = linkInfo.getPlainAccessCode();
        Long effectiveAt = linkInfo.getEffectiveAt();
        Long expireAt = linkInfo.getExpireAt();

        // A blank stored code leaves the code switch in its default state.
        if (StringUtil.isNotBlank(plainAccessCode)) {
            linkCodeSlip.setCheck(true);
            linkCodeLayout.setVisibility(View.VISIBLE);
            linkCodeEdt.setText(plainAccessCode);
            linkCodeEnabled = true;
        }

        // The end time is shown only when a start time exists. An expire time without a start time
        // is not displayed.
        if (effectiveAt != null) {
            linkExpireEnabled = true;
            linkExpiredSlip.setCheck(true);
            dateFromLayout.setVisibility(View.VISIBLE);
            dateToLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            linkValiStartEdt.setText(sdf.format(new Date(effectiveAt)));
            if (expireAt != null) {
                linkValidEndEdt.setText(sdf.format(new Date(expireAt)));
            }
        }

        // In generated mode the field stays read-only. In typed mode the refresh icon is removed
        // from the layout entirely with GONE.
        if (isComplexAccessCode) {
            linkCodeEdt.setFocusable(false);
            linkCodeEdt.setFocusableInTouchMode(false);
        } else {
            linkCodeEdtImg.setVisibility(View.GONE);
            linkCodeEdt.setFocusable(true);
            linkCodeEdt.setFocusableInTouchMode(true);
        }

        if (null != mInfo) {
            itemName.setText(mInfo.getName());
            itemDate.setText(formatDate());
            // getTypeImgeID may start loadImagIcon, which posts REQUEST_THUMBNAIL_INLOCAL before
            // this setImageResource call. The message is handled later, so the thumbnail replaces
            // the empty_pic placeholder rather than being overwritten by it.
            itemIcon.setImageResource(getTypeImgeID());
            // The upload checkbox is shown only when the node's type is 0.
            if (mInfo.getType() == 0) {
                upload.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onLeftClicked(View clickView) {
        // When the screen was opened with action LINK_CREATE_FINISH, leaving through the left title
        // button deletes the link before finishing. Saving finishes through msgHandler instead and does
        // not delete it.
        if (action == IntentConstant.LINK_CREATE_FINISH) {
            new NodeAction().deleteLink(EditLinkActivity.this, mInfo, linkInfo, msgHandler);
        }

        finish();
    }

    /**
     * Picks an icon resource from the file name by testing the type groups in a fixed order, and
     * the first match wins. Folders always get the folder icon. As a side effect, image files
     * start a thumbnail load.
     */
    private int getTypeImgeID() {
        int typeImgResId;
        if (mInfo.getIsFile() == FileType.File.value()) {
            // 文件图标
            if (PublicTools.isFileType(mInfo.getName(), Constant.WORD_TYPE)) {
                typeImgResId = R.mipmap.doc;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.PPT_TYPE)) {
                typeImgResId = R.mipmap.ppt;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.IMAGE_TYPE)) {
                // The empty picture is a placeholder until the UPDATE_TYPE_ICON message supplies
                // the decoded bitmap.
                typeImgResId = R.mipmap.empty_pic;
                loadImagIcon();
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.RAR_TYPE)) {
                // RAR and ZIP archives share one icon.
                typeImgResId = R.mipmap.rar;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.ZIP_TYPE)) {
                typeImgResId = R.mipmap.rar;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.VIDEO_TYPE)) {
                typeImgResId = R.mipmap.video;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.MUSIC_TYPE)) {
                typeImgResId = R.mipmap.music;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.TXT_TYPE)) {
                typeImgResId = R.mipmap.txt;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.PDF_TYPE)) {
                typeImgResId = R.mipmap.pdf;
            } else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.EXCEL_TYPE)) {
                typeImgResId = R.mipmap.excel;
            } else {
                typeImgResId = R.mipmap.default_file_icon;
            }
        } else {
            // 文件夹图标
            typeImgResId = R.mipmap.folder_im;
        }
        return typeImgResId;
    }

    private void loadImagIcon() {
        // Any exception while building the path or starting the load is logged. The placeholder
        // icon then stays in place.
        try {
            // 放缩略图至cache
            iconPath = DirectoryUtil.genThumbnailFileFullName(getBaseContext(), mInfo.getOwnerBy(),
                    mInfo.getId(), mInfo.getName());
            File thumBnail2 = new File(iconPath);
            // A missing thumbnail is downloaded, and ThumbnailAction is handed msgHandler. An
            // existing file goes straight to the REQUEST_THUMBNAIL_INLOCAL path that decodes it.
            if (!thumBnail2.exists()) {
                new ThumbnailAction().downloadThumbnailIcon(getBaseContext(), mInfo.getOwnerBy(),
                        mInfo.getId(), iconPath, msgHandler);
            } else {
                // 缩略图已存在，直接加载
                Message _msg = new Message();
                _msg.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
                msgHandler.sendMessage(_msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "[getTypeImgeID] fileType is image that show fail..." + e.getLocalizedMessage());
        }
    }

    /**
     * 处理消息
     */
    ClientExceptionRelateHandler msgHandler
            = new ClientExceptionRelateHandler() {
        // Runs on the thread the handler was created with, which is how the UI is touched only
        // from here.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The data bundle of this message is handed back to the caller as result
                // LINK_CREATE_FINISH before the screen closes.
                case MessageCode.LINK_UPDATE:
                    // 设置回来的参数
                    Bundle lBundle = msg.getData();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(lBundle);
                    setResult(IntentConstant.LINK_CREATE_FINISH, resultIntent);
                    finish();
                    break;
                // These results need no screen change. One of them can arrive after the delete
                // sent on leaving the screen.
                case MessageCode.LINK_CREATE:
                case UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS:
                    break;
                case MessageCode.REQUEST_THUMBNAIL_INLOCAL:
                    // The bitmap is decoded on a worker thread. The result is sent back as message
                    // UPDATE_TYPE_ICON so that the ImageView is updated inside handleMessage and
                    // not on that thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.i(BaseTitleActivity.TAG, "thumb path: " + iconPath);
                            Bitmap bmp = BitmapFactory.decodeFile(iconPath);
                            //缓存bitmap
                            ShareDriveApplication.getInstance().addCloudBitmaps(bmp);
                            Message message = new Message();
                            message.what = UiConstant.UPDATE_TYPE_ICON;
                            message.obj = bmp;
                            msgHandler.sendMessage(message);

                        }
                    }).start();

                    break;
                // A null bitmap, for example from a file that cannot be decoded, is only logged.
                // The placeholder icon stays.
                case UiConstant.UPDATE_TYPE_ICON:
                    Bitmap bmp = (Bitmap) msg.obj;
                    if (bmp != null) {
                        itemIcon.setImageBitmap(bmp);
                    } else {
                        LogUtil.e(BaseTitleActivity.TAG, "bitmap is null, show default img...");
                    }
                    break;
                // Any other code, including error codes, is passed to
                // ClientExceptionRelateHandler.
                default:
                    super.handleMessage(msg);
            }
        }

        // Gives the handler the activity's base context.
        public android.content.Context getContext() {
            return EditLinkActivity.this.getBaseContext();
        }
    };

    /**
     * Formats the node's modified time with slashes, unlike the dash pattern used for the link
     * date fields. The result is used only for the item date label.
     */
    private String formatDate() {

        SimpleDateFormat timeDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm");


        return timeDateFormat.format(mInfo.getModifiedAt());
    }

    /**
     * Removes the entry that onCreate registered under LOG_TAG.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
    }

    /**
     * Returns the activity itself. onCreate passes it to ActivityTaskManager.
     */
    private EditLinkActivity getContext() {
        return EditLinkActivity.this;
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same rule as the left title button. With action
        // LINK_CREATE_FINISH the link is deleted, and in every case the activity finishes.
        if (action == IntentConstant.LINK_CREATE_FINISH) {
            new NodeAction().deleteLink(EditLinkActivity.this, mInfo, linkInfo, msgHandler);
        }
        finish();
    }
}
