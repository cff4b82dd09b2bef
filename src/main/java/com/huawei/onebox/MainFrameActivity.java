/*
 * Main screen that stacks a title bar, a content area and a bottom navigation bar, and swaps
 * fragments in the content area. The footer's tabs and the items of the "more" popup menu each
 * pass their view id to switchingContentFragment, which looks the id up in fragmentMap, hides the
 * fragment shown before, shows or adds the new one and records it as currentFragment. Back presses
 * and the IFileList callbacks are forwarded to currentFragment. A broadcast receiver, registered
 * in onResume and unregistered in onPause, shows a low-space toast and toggles the new-share
 * badge. onCreate must fill fragmentMap before the first switch.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.User;
import com.huawei.onebox.manager.AlbumBackManager;
import com.huawei.onebox.manager.AlbumUploadTaskManager;
import com.huawei.onebox.manager.ShareScanManager;
import com.huawei.onebox.newfragment.AbsFrameFragment;
import com.huawei.onebox.newfragment.AlbumBackFragment;
import com.huawei.onebox.newfragment.FileFragment;
import com.huawei.onebox.newfragment.SettingFragment;
import com.huawei.onebox.newfragment.ShareFragment;
import com.huawei.onebox.newfragment.TeamFragment;
import com.huawei.onebox.newfragment.TranslateFragment;
import com.huawei.onebox.newfragment.argument.Arguments;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.newfragment.argument.ShareActionArgs;
import com.huawei.onebox.newfragment.argument.TeamListActionArgs;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.resolve.extend.IFileList;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面activity
 */
public class MainFrameActivity extends Activity implements IFileList {

    /**
     * Each container holds at most one child view at a time, installed by setTitleView or
     * setActionView; fragments toggle their visibility through the hide/display methods.
     */
    FrameLayout titleContainer = null, footerContainer = null;
    /**
     * vDarkBg is shown just before the more popup opens and hidden again by the popup's dismiss
     * listener.
     */
    View titleView = null, actionView = null, vDarkBg = null;
    FooterHolder mFooterHolder = null;
    FragmentManager mFragmentManager = null;
    /**
     * Set by both openFragment and switchingContentFragment; it stays null until the first switch
     * in onCreate, and onBackPressed does nothing while it is null.
     */
    AbsFrameFragment currentFragment = null;
    /**
     * The constructor stamps lastExitTime with the creation time, so an unhandled back press
     * within the first second after creation exits at once.
     */
    ApplicationHolder holder = new ApplicationHolder();

    /**
     * Keyed by the view id of a footer tab or popup menu item; the click listeners pass v.getId(),
     * so these keys must match the clickable view ids exactly.
     */
    private Map<Integer, AbsFrameFragment> fragmentMap = new HashMap<Integer, AbsFrameFragment>();
    /**
     * 0 means no fragment has been shown yet, so the first switch hides nothing; this relies on
     * generated view ids never being 0.
     */
    private int fragmentKey;
    /**
     * Built lazily on the first tap on the more tab and reused for every later tap.
     */
    private PopupMenuWindow morePopupWindow = null;

    /**
     * Handles only the three actions added in registerBoradcastReceiver; 900002 is the message id
     * that updateGroupUpdateVisiable maps to the new-share badge.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only intents whose action matches one of the filter's three strings reach this
            // receiver, so action is non-null here.
            if (action.equals("download_catch_not_enough")) {
                Toast toastCenter = Toast.makeText(context, R.string.no_enough_space, Toast.LENGTH_SHORT);
                toastCenter.setGravity(Gravity.CENTER, 0, 0);
                toastCenter.show();
            } else if ("com.huawei.shareship.find.new".equals(action)) {
                updateGroupUpdateVisiable(900002, true);
            } else if ("com.huawei.shareship.find.no.new".equals(action)) {
                updateGroupUpdateVisiable(900002, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.action_main_frame_view);
        mFragmentManager = getFragmentManager();
        titleContainer = (FrameLayout) findViewById(R.id.main_frame_title_fl);
        footerContainer = (FrameLayout) findViewById(R.id.main_frame_footer_fl);
        vDarkBg = findViewById(R.id.vDarkBg);
        mFragmentManager = getFragmentManager();
        // The footer layout is inflated against footerContainer, so footerContainer must already
        // be looked up here.
        mFooterHolder = new FooterHolder(MainFrameActivity.this);
        setActionView(mFooterHolder.footerView);
        // Has to run before switchingContentFragment; otherwise fragmentMap.get returns null and
        // the switch throws.
        initFragment();
        // No click happened on startup, so the file tab is highlighted by hand to match the
        // fragment shown next.
        mFooterHolder.fileAction.setSelected(true);
        switchingContentFragment(R.id.frame_action_file);
        // Album backup starts only when a stored user exists for the current owner id and its
        // auto-backup value is exactly 1.
        User user = DAOFactory.instance(MainFrameActivity.this).getUserDao().getUser(ShareDriveApplication.getInstance().getWnerID());
        if (null != user && user.getAlbumAutoBackup() == 1) {
            AlbumUploadTaskManager.instance().startTaskExecuteService();
            AlbumBackManager.instance(MainFrameActivity.this).startAlbumBackup();
        }
        // Initialised here so that startScanShare in onStart, which runs after onCreate, finds the
        // manager ready.
        ShareScanManager.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        // Scanning runs only while the activity is visible; onStop stops it.
        ShareScanManager.getInstance().startScanShare();
        super.onStart();
    }

    /**
     * Because super is not called, neither the view hierarchy nor the fragment manager's state is
     * written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is deliberately not saved
    }

    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so broadcasts sent while the activity is
        // paused are not received.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerBoradcastReceiver();
        super.onResume();
    }

    @Override
    protected void onStop() {
        ShareScanManager.getInstance().stopScanShare();
        super.onStop();
    }

    /**
     * Fragments call these four methods to hide or show the title and footer containers.
     */
    public void hiddenTitleContainer() {
        titleContainer.setVisibility(View.GONE);
    }

    public void displayTitleContainer() {
        titleContainer.setVisibility(View.VISIBLE);
    }

    public void hiddenFootContainer() {
        footerContainer.setVisibility(View.GONE);
    }

    public void displayFootContainer() {
        footerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 打开子fragment
     *
     * @param fragment
     * @param argument
     */
    public void openFragment(AbsFrameFragment fragment, Arguments argument) {
        // replace removes every fragment currently in the content container, including those added
        // by switchingContentFragment, so their isAdded becomes false and a later switch adds them
        // again. fragmentKey is left unchanged. The transaction is not put on the back stack, so
        // back presses reach this fragment only through onBackPressed and handleBackPressed.
        currentFragment = fragment;
        mFragmentManager = getFragmentManager();
        fragment.setArgument(argument);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(R.id.main_content_container_fl, fragment);
        transaction.commit();
    }

    /**
     * A null view is ignored and the previous title stays; otherwise the single existing child is
     * replaced by the new view, stretched to fill the container.
     */
    public void setTitleView(View titleView) {
        if (null != titleView) {
            titleContainer.removeAllViews();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(titleView, params);
            this.titleView = titleView;
        }
    }

    public View getTitleView() {
        return titleView;
    }

    /**
     * Same replacement rule as setTitleView, applied to the footer; onCreate uses it to install
     * the footer bar.
     */
    public void setActionView(View actionView) {
        if (null != actionView) {
            footerContainer.removeAllViews();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            footerContainer.addView(actionView, params);
            this.actionView = actionView;
        }
    }

    public View getActionView() {
        return actionView;
    }

    public AbsFrameFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Three steps in order: a FileFragment in multi-select mode only leaves multi-select;
     * otherwise the current fragment may consume the press; otherwise the press counts toward a
     * double-press exit. Example: an unhandled press at 5000 ms after a last stamp of 0 shows the
     * toast and stores 5000; a press at 5600 is 600 ms later, under 1000, and finishes the
     * activity, while a press at 6200 would only show the toast again.
     */
    public void onBackPressed() {
        if (getCurrentFragment() instanceof FileFragment && ((FileFragment) getCurrentFragment()).isMultiSelectFlag()) {
            ((FileFragment) getCurrentFragment()).new TitleViewHolder().cancelMultiSelect();
        } else if(null != currentFragment) {
            boolean isBack = currentFragment.handleBackPressed();
            if (!isBack) {
                long time = System.currentTimeMillis();
                if (time - holder.getLastExitTime() < ApplicationHolder.EXIT_SPACE_TIME_MILLIS) {
                    super.onBackPressed();
                } else {
                    holder.setLastExitTime(time);
                    Toast.makeText(this, R.string.main_fragment, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Holds the timestamp of the last unhandled back press for the double-press exit rule.
     */
    private class ApplicationHolder {
        /**
         * The window, in milliseconds, within which a second back press closes the activity.
         */
        public static final int EXIT_SPACE_TIME_MILLIS = 1000;
        private long lastExitTime = 0;

        public ApplicationHolder() {
            this.lastExitTime = System.currentTimeMillis();
        }

        public long getLastExitTime() {
            return lastExitTime;
        }

        public void setLastExitTime(long lastExitTime) {
            this.lastExitTime = lastExitTime;
        }
    }

    /**
     * Forwards to currentFragment; this relies on onCreate having already switched to a fragment,
     * since a null currentFragment would throw here.
     */
    @Override
    public void updateCurrentFolder(String ownerId, String parentId, String parentName) {
        currentFragment.updateCurrentFolder(ownerId, parentId, parentName);
    }

    @Override
    public void updateSelectAll(boolean isSelected) {
        currentFragment.updateSelectAll(isSelected);
    }

    /**
     * Binds the icon and label of one footer tab or menu item; selection changes the label color
     * and, when icon resources were set, swaps the icon as well.
     */
    protected class HolderGroup {

        ImageView imageView;
        TextView textView;
        View viewGroup;
        int selectBackgroud = 0;
        int unSelectBackgroud = 0;
        /**
         * Packed ARGB label colors for the selected and unselected states.
         */
        int textSelectedColor = 0xff1A76C3, textUnSelectedColor = 0xff959595;

        HolderGroup(View viewGroup) {
            this.viewGroup = viewGroup;
        }

        OnClickListener groupClickListener = null;

        /**
         * With a null viewGroup both views stay null, and setSelected would then throw; callers
         * must pass a view that contains both ids.
         */
        public void initView(int imageId, int textId) {
            if (null != viewGroup) {
                imageView = (ImageView) viewGroup.findViewById(imageId);
                textView = (TextView) viewGroup.findViewById(textId);
            }
        }

        public void setOnClickListener(OnClickListener listener) {
            if (null != viewGroup) {
                viewGroup.setOnClickListener(listener);
            }
        }

        /**
         * Both branches test selectBackgroud, so icons are swapped only after setSelectBackgroud
         * received a positive select id; otherwise only the ImageView's selected state and the
         * text color change.
         */
        public void setSelected(boolean isSelected) {
            imageView.setSelected(isSelected);
            if (isSelected) {
                textView.setTextColor(textSelectedColor);
                if (selectBackgroud > 0) {
                    imageView.setImageResource(selectBackgroud);
                }
            } else {
                textView.setTextColor(textUnSelectedColor);
                if (selectBackgroud > 0) {
                    imageView.setImageResource(unSelectBackgroud);
                }
            }
        }

        public void setSelectBackgroud(int selectBackgroud, int UnSelectBackgroud) {
            this.selectBackgroud = selectBackgroud;
            this.unSelectBackgroud = UnSelectBackgroud;
        }
    }

    /**
     * Builds the bottom bar. Each of the four tab listeners first clears every tab through
     * HolderClickListener, then selects its own tab. The file, share and team tabs then switch to
     * the fragment keyed by the tapped view's id, while the more tab opens a popup whose items
     * switch in the same way.
     */
    public class FooterHolder {
        public View footerView = null;
        HolderGroup fileAction = null;
        HolderGroup shareAction = null;
        HolderGroup teamSpaceAtion = null;
        HolderGroup moreAction = null;
        public View popMenu = null;
        HolderGroup settingAction = null;
        HolderGroup translateAction = null;
        HolderGroup backupAction = null;
        View newShareShip = null;

        public FooterHolder(Context context) {
            // Inflated with the container as parent for layout params but not attached;
            // setActionView performs the attach.
            footerView = LayoutInflater.from(context).inflate(R.layout.action_frame_bottom_items, footerContainer, false);

            fileAction = new HolderGroup(footerView.findViewById(R.id.frame_action_file));
            fileAction.initView(R.id.frame_action_file_im, R.id.frame_action_file_tv);
            // v is the frame_action_file view, so v.getId() equals the fragmentMap key for the
            // file fragment.
            fileAction.setOnClickListener(new HolderClickListener() {
                public void onClick(View v) {
                    super.onClick(v);
                    fileAction.setSelected(true);
                    switchingContentFragment(v.getId());
                }
            });
            fileAction.setSelectBackgroud(R.mipmap.ic_nav_select_floder, R.mipmap.ic_nav_floder);

            shareAction = new HolderGroup(footerView.findViewById(R.id.frame_action_share));
            shareAction.initView(R.id.frame_action_share_im, R.id.frame_action_share_tv);
            shareAction.setOnClickListener(new HolderClickListener() {
                public void onClick(View v) {
                    super.onClick(v);
                    shareAction.setSelected(true);
                    switchingContentFragment(v.getId());
                }
            });
            shareAction.setSelectBackgroud(R.mipmap.ic_nav_select_share, R.mipmap.ic_nav_share);
            // The new-share badge; updateGroupUpdateVisiable toggles it when share broadcasts
            // arrive.
            newShareShip = footerView.findViewById(R.id.have_new_share);
            teamSpaceAtion = new HolderGroup(footerView.findViewById(R.id.frame_action_teamspace));
            teamSpaceAtion.initView(R.id.frame_action_teamspace_im, R.id.frame_action_teamspace_tv);
            teamSpaceAtion.setOnClickListener(new HolderClickListener() {
                public void onClick(View v) {
                    super.onClick(v);
                    teamSpaceAtion.setSelected(true);
                    switchingContentFragment(v.getId());
                }
            });
            teamSpaceAtion.setSelectBackgroud(R.mipmap.ic_nav_select_teamspace, R.mipmap.ic_nav_teamspace);
            moreAction = new HolderGroup(footerView.findViewById(R.id.frame_action_more));
            moreAction.initView(R.id.frame_action_more_im, R.id.frame_action_more_tv);
            // Unlike the other tabs, this one does not switch fragments; it highlights the more
            // tab and shows the popup menu.
            moreAction.setOnClickListener(new HolderClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    moreAction.setSelected(true);
                    if (null == morePopupWindow) {
                        morePopupWindow = new PopupMenuWindow(MainFrameActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.more_popupmenu) {
                            @Override
                            protected void onInflaterFinished(View contentView) {
                                // The touch listener dismisses the popup on any touch that reaches
                                // its content view, and returns false so the event is left
                                // unconsumed.
                                popMenu = contentView;
                                popMenu.setOnTouchListener(new OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (null != morePopupWindow && morePopupWindow.isShowing()) {
                                            morePopupWindow.dismiss();
                                        }
                                        return false;
                                    }
                                });
                                // The null checks ensure the three menu holders are created once,
                                // even if this callback runs again.
                                if (null == backupAction) {
                                    backupAction = new HolderGroup(contentView.findViewById(R.id.layout_photo_bakup));
                                    backupAction.initView(R.id.meun_photobakup_im, R.id.meun_photobakup_tv);
                                    backupAction.setOnClickListener(photoBackListener);
                                }
                                if (null == translateAction) {
                                    translateAction = new HolderGroup(contentView.findViewById(R.id.layout_translate));
                                    translateAction.initView(R.id.meun_translate_im, R.id.meun_translate_tv);
                                    translateAction.setOnClickListener(translateListener);
                                }
                                if (null == settingAction) {
                                    settingAction = new HolderGroup(contentView.findViewById(R.id.layout_setting));
                                    settingAction.initView(R.id.meun_setting_im, R.id.meun_setting_tv);
                                    settingAction.setOnClickListener(settingListener);
                                }
                            }
                        };
                        // Registered only once, together with the popup, and undoes the vDarkBg
                        // shown before each display.
                        morePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                vDarkBg.setVisibility(View.GONE);
                            }
                        });
                    }
                    vDarkBg.setVisibility(View.VISIBLE);
                    int[] location = new int[2];
                    // location[1] is the tapped tab's top edge in screen coordinates and is used
                    // to place the popup above the bar.
                    v.getLocationOnScreen(location);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The four-argument showAsDropDown overload exists only from KitKat; on
                        // older versions the popup is placed with absolute coordinates derived
                        // from the footer width, the tab's screen top and the popup's reported
                        // size.
                        morePopupWindow.showAsDropDown(footerView, 0, footerView.getWidth() + morePopupWindow.getWidth(), -location[1] - morePopupWindow.getHeight());
                    } else {
                        morePopupWindow.showAtLocation(footerView, Gravity.NO_GRAVITY,
                                footerView.getWidth() - morePopupWindow.getWidth(), location[1] - morePopupWindow.getHeight());
                    }
                }
            });
            moreAction.setSelectBackgroud(R.mipmap.ic_nav_select_more, R.mipmap.ic_nav_more);
        }

        /**
         * Subclasses call super.onClick first so that all four tabs are cleared before the tapped
         * one is selected; without this, two tabs could stay highlighted.
         */
        class HolderClickListener implements OnClickListener {


            @Override
            public void onClick(View v) {
                resetAllAction();
            }

            private void resetAllAction() {
                fileAction.setSelected(false);
                shareAction.setSelected(false);
                teamSpaceAtion.setSelected(false);
                moreAction.setSelected(false);
            }

        }

        /**
         * Dismissing the popup also hides vDarkBg through the dismiss listener; the item's view id
         * matches the layout_photo_bakup key in fragmentMap. The more tab stays selected.
         */
        OnClickListener photoBackListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != morePopupWindow && morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                }
                switchingContentFragment(v.getId());
            }
        };

        OnClickListener translateListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != morePopupWindow && morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                }
                switchingContentFragment(v.getId());
            }
        };

        OnClickListener settingListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != morePopupWindow && morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                }
                switchingContentFragment(v.getId());
            }
        };
    }

    /**
     * Only msgId 900002 has an effect, and any other id is ignored. The null check skips the
     * update when the footer layout has no badge view.
     */
    private void updateGroupUpdateVisiable(int msgId, boolean visible) {
        switch (msgId) {
            case 900002:
                if (null != mFooterHolder.newShareShip) {
                    if (visible) {
                        mFooterHolder.newShareShip.setVisibility(View.VISIBLE);
                    } else {
                        mFooterHolder.newShareShip.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * All six fragments are created once and reused by every switch. The file fragment starts at
     * folder id "0" with the drive's display name and the current owner; the album, translate and
     * setting fragments get no argument here.
     */
    private void initFragment() {
        FileFragment fileFragment = new FileFragment();
        ShareFragment shareFragment = new ShareFragment();
        TeamFragment teamFragment = new TeamFragment();
        AlbumBackFragment photoBackupFragment = new AlbumBackFragment();
        TranslateFragment translateFragment = new TranslateFragment();
        SettingFragment settingFragment = new SettingFragment();

        FileActionArgs fileArgument = new FileActionArgs();
        fileArgument.setFolderId("0");
        fileArgument.setFolderName(getResources().getString(R.string.my_cloud_drive));
        fileArgument.setOwnerId(ShareDriveApplication.getInstance().getWnerID());

        fileFragment.setArgument(fileArgument);
        ShareActionArgs shareArgument = new ShareActionArgs();
        shareFragment.setArgument(shareArgument);
        TeamListActionArgs teamListArgument = new TeamListActionArgs();
        teamFragment.setArgument(teamListArgument);

        fragmentMap.put(R.id.frame_action_file, fileFragment);
        fragmentMap.put(R.id.frame_action_share, shareFragment);
        fragmentMap.put(R.id.frame_action_teamspace, teamFragment);
        fragmentMap.put(R.id.layout_photo_bakup, photoBackupFragment);
        fragmentMap.put(R.id.layout_translate, translateFragment);
        fragmentMap.put(R.id.layout_setting, settingFragment);
    }

    /**
     * Trace: the first call has fragmentKey 0, so it hides nothing and adds the file fragment.
     * Tapping share hides the file fragment and adds share. Tapping file again hides share and
     * shows the already-added file fragment. Tapping the same tab twice skips the hide and simply
     * shows that fragment again. A key missing from the map makes showFragment null and throws.
     */
    private void switchingContentFragment(int key) {
        AbsFrameFragment showFragment = fragmentMap.get(key);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (fragmentKey != 0 && fragmentKey != key) {
            AbsFrameFragment hideFragment = fragmentMap.get(fragmentKey);
            transaction.hide(hideFragment);
        }
        if (showFragment.isAdded()) {
            transaction.show(showFragment);
            // A re-shown fragment reinstalls its title view, because the shared titleContainer may
            // hold another fragment's title by now; the add branch does not call it here.
            showFragment.setTitleView();
        } else {
            transaction.add(R.id.main_content_container_fl, showFragment);
        }
        transaction.commit();
        // currentFragment is updated right away, even though commit only schedules the
        // transaction, so back presses and IFileList calls go to the new fragment immediately.
        currentFragment = showFragment;
        fragmentKey = key;
    }

    /**
     * Called from every onResume and matched by the unregister call in onPause; the three action
     * strings must stay in step with the checks in receiver.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("download_catch_not_enough");
        myIntentFilter.addAction("com.huawei.shareship.find.new");
        myIntentFilter.addAction("com.huawei.shareship.find.no.new");
        registerReceiver(receiver, myIntentFilter);
    }

}
