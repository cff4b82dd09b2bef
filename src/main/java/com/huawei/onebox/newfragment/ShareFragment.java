/*
 * Shows the user's received and sent shares on two tabs of one StyleView. It lets the user open a
 * shared folder, sort each list from a popup menu, and save an item into a folder chosen in
 * TargetFolderBrowserActivity. Three display resolvers share one list view: currentDisplayResolve
 * is the one bound, and rootDisplayResolve is the top-level list that a folder was opened from.
 * Opening a folder from either tab records the owner, id and name, then switches to the inner
 * folder resolver. It sorts that resolver's adapter with a comparator read from the "settings"
 * preferences. Tab taps and leaving the top folder reset this state, and the title bar's return
 * icon and text follow it throughout.
 */
package com.huawei.onebox.newfragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.TargetFolderBrowserActivity;
import com.huawei.onebox.callback.FileFolderInfoFileSizeSort;
import com.huawei.onebox.callback.FileFolderInfoNameSort;
import com.huawei.onebox.callback.FileFolderInfoTimeSort;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.resolve.ListDisplayResolve;
import com.huawei.onebox.view.resolve.MyReceveShareDisplayResolve;
import com.huawei.onebox.view.resolve.MySendShareDisplayResolve;
import com.huawei.onebox.view.resolve.OtherPersonShareFilleDisplayResolve;
import com.huawei.onebox.view.viewImpl.StyleView;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.kennyc.view.MultiStateView;

import java.util.Comparator;

public class ShareFragment extends AbsFrameFragment {
    protected static final String TAG = ShareFragment.class.getSimpleName();
    /**
     * The two-tab body whose single list view is handed to all three resolvers in
     * onLoadContentView.
     */
    StyleView bodyView;
    private MultiStateView multiStateView;
    
    /**
     * Stays null until onLoadTitleView runs. The resolver callbacks and the tab listener all call
     * into it, so the title view must be loaded before any of them fire.
     */
    TitleViewHolder titleHolder = null;

    /**
     * Looks up the title-bar views by id once, so later show, hide and setTitle calls work on
     * cached references.
     */
    class TitleViewHolder {
        TextView title;

        View ivReturn;

        View ic_menu_top_more;

        View rlReturn;

        public TitleViewHolder(View titleView) {
            title = (TextView) titleView.findViewById(R.id.file_action_title_folderId);
            ivReturn = titleView.findViewById(R.id.file_action_title_returnIcon);
            ic_menu_top_more = titleView.findViewById(R.id.file_action_title_moreOperation);
            rlReturn = titleView.findViewById(R.id.file_action_title_return_Rl);
            // The return area reacts only while a shared folder is being browsed. On either
            // top-level list a tap does nothing.
            rlReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    // Because the instanceof test comes first, handleBackPressed is not called at
                    // all on the top-level lists. The log line is reached only when it returns
                    // false inside a folder.
                    if (currentDisplayResolve instanceof OtherPersonShareFilleDisplayResolve
                            && !handleBackPressed()) {
                        LogUtil.d(TAG, "no more parent folder!");
                    }
                }
            });
        }

        /**
         * Only the icon is hidden. rlReturn keeps its click listener, which ignores taps unless
         * the folder resolver is current.
         */
        public void hideReturnIcon() {
            ivReturn.setVisibility(View.GONE);
        }

        public void showReturnIcon() {
            ivReturn.setVisibility(View.VISIBLE);
        }

        /**
         * Used for the fixed share header. The String overload below shows a folder name.
         */
        public void setTitle(int resId) {
            title.setText(resId);
        }

        public void setTitle(String strTitle) {
            title.setText(strTitle);
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.layout.action_title_style_two;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.action_body_style_two;
    }

    @Override
    protected void startInitConpentData() {

    }

    @Override
    protected void onLoadTitleView(View titleView) {
        super.onLoadTitleView(titleView);
        // Built here before any resolver callback can run, since the openFolder and
        // updateCurrentFolder overrides write the title through this holder.
        titleHolder = new TitleViewHolder(titleView);
        titleHolder.setTitle(R.string.vanke_share_txt);
        titleHolder.ic_menu_top_more.setVisibility(View.VISIBLE);
        titleHolder.ic_menu_top_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // A new popup is built on every tap, so its rows always match whichever resolver
                // is current at that moment. The width comes from a dimension resource and the
                // height wraps the rows.
                PopupMenuWindow popMenuWindow = new PopupMenuWindow(getActivity(),
                        (int) (getActivity().getResources().getDimension(R.dimen.item_popup_more_window_width_l)),
                        ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.adapter_share_view_title_more_item) {
                    @Override
                    protected void onInflaterFinished(View contentView) {
                        // Rows 3 to 5 carry the sort actions. The style and view items are extra
                        // parts that are hidden together with rows 4 and 5 on the sent list.
                        View sortShareByRL3 = contentView.findViewById(R.id.adapter_share_view_title_menu_container3);
                        View sortShareByRL4 = contentView.findViewById(R.id.adapter_share_view_title_menu_container4);
                        View sortShareByRL5 = contentView.findViewById(R.id.adapter_share_view_title_menu_container5);
                        View style3 = contentView.findViewById(R.id.style3);
                        View style4 = contentView.findViewById(R.id.style4);
                        View view3 = contentView.findViewById(R.id.view3);
                        View view4 = contentView.findViewById(R.id.view4);
                        TextView shareTv3 = (TextView) sortShareByRL3.findViewById(R.id.popmenu_tv_container3);
                        TextView shareTv4 = (TextView) sortShareByRL4.findViewById(R.id.popmenu_tv_container4);
                        TextView shareTv5 = (TextView) sortShareByRL5.findViewById(R.id.popmenu_tv_container5);
                        // The received list offers three sorts: by name, by share time and by
                        // sharer name. Each row's handler first dismisses the popup, then passes
                        // the stored order with the 0x1000 bit flipped by getSortType.
                        if (currentDisplayResolve instanceof MyReceveShareDisplayResolve) {
                            shareTv3.setText(R.string.action_share_by_filename);
                            shareTv4.setText(R.string.action_share_by_shareedtime);
                            shareTv5.setText(R.string.action_share_by_shareedauthor);
                            sortShareByRL3.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View paramView) {
                                    dismiss();
                                    ShareFragment.this.myRecvShareDisplayResolve
                                            .shareSortByFileName(getSortType("SHARE_RECIVE_FILENAME_SORT"));
                                }
                            });
                            sortShareByRL4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View paramView) {
                                    dismiss();
                                    ShareFragment.this.myRecvShareDisplayResolve
                                            .shareSortByShareTime(getSortType("SHARE_RECIVE_TIME_SORT"));
                                }
                            });

                            sortShareByRL5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View paramView) {
                                    dismiss();

                                    ShareFragment.this.myRecvShareDisplayResolve
                                            .shareSortByAuthorName(getSortType("SHARE_RECIVE_AUTHOR_SORT"));
                                }
                            });
                        } else if (currentDisplayResolve instanceof MySendShareDisplayResolve) {
                            // The sent list has only a name sort, so rows 4 and 5 and their
                            // separators are hidden and only row 3 gets a listener.
                            sortShareByRL4.setVisibility(View.GONE);
                            sortShareByRL5.setVisibility(View.GONE);
                            view3.setVisibility(View.GONE);
                            view4.setVisibility(View.GONE);
                            style3.setVisibility(View.GONE);
                            style4.setVisibility(View.GONE);
                            sortShareByRL3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View paramView) {
                                    dismiss();
                                    ShareFragment.this.mySendShareDisplayResolve
                                            .shareSortByFileName(getSortType("SHARE_SEND_FILENAME_SORT"));
                                }
                            });

                        } else if (currentDisplayResolve instanceof OtherPersonShareFilleDisplayResolve) {
                            // Inside a folder, currentRootIs picks the key set to use. For
                            // example, after the right tab is tapped it holds
                            // "SHARE_SEND_SUB_CURRENT_SORT", so the else branch wires the
                            // SHARE_SEND_SUB_* keys instead.
                            if (currentRootIs.equals("SHARE_RECIVE_SUB_CURRENT_SORT")) {
                                sortShareByRL3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        dismiss();
                                        // The second argument names the key that holds the
                                        // folder's current sort. This is the same key
                                        // getMyReciveComparator reads when a received folder is
                                        // first opened.
                                        ShareFragment.this.shareInnerDataListInfo
                                                .shareSubSortByFileName(getSortType("SHARE_RECIVE_SUB_FILENAME_SORT"),
                                                        "SHARE_RECIVE_SUB_CURRENT_SORT");
                                    }
                                });

                                sortShareByRL4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        dismiss();
                                        ShareFragment.this.shareInnerDataListInfo
                                                .shareSubSortByTime(getSortType("SHARE_RECIVE_SUB_TIME_SORT"),
                                                        "SHARE_RECIVE_SUB_CURRENT_SORT");
                                    }
                                });

                                sortShareByRL5.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        dismiss();
                                        ShareFragment.this.shareInnerDataListInfo
                                                .shareSubSortBySize(getSortType("SHARE_RECIVE_SUB_SIZE_SORT"),
                                                        "SHARE_RECIVE_SUB_CURRENT_SORT");
                                    }
                                });

                            } else {
                                // These are the sent-tab counterparts, using the SHARE_SEND_SUB_*
                                // keys and the key that getMySendComparator reads.
                                sortShareByRL3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        dismiss();
                                        ShareFragment.this.shareInnerDataListInfo
                                                .shareSubSortByFileName(getSortType("SHARE_SEND_SUB_FILENAME_SORT"),
                                                        "SHARE_SEND_SUB_CURRENT_SORT");
                                    }
                                });

                                sortShareByRL4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        dismiss();
                                        ShareFragment.this.shareInnerDataListInfo
                                                .shareSubSortByTime(getSortType("SHARE_SEND_SUB_TIME_SORT"),
                                                        "SHARE_SEND_SUB_CURRENT_SORT");
                                    }
                                });

                                sortShareByRL5.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View paramView) {
                                        dismiss();
                                        ShareFragment.this.shareInnerDataListInfo
                                                .shareSubSortBySize(getSortType("SHARE_SEND_SUB_SIZE_SORT"),
                                                        "SHARE_SEND_SUB_CURRENT_SORT");
                                    }
                                });
                            }

                        }
                    }
                };

                // Anchors the popup's right edge to the button's right edge, just under the button
                // and raised by 5dp. For example, a button at x=1000 that is 48px wide, with a
                // 400px popup, puts the popup at x=648.
                int[] location = new int[2];
                paramView.getLocationOnScreen(location);
                popMenuWindow.showAtLocation(
                        titleView,
                        Gravity.NO_GRAVITY,
                        location[0] - popMenuWindow.getWidth() + paramView.getWidth(),
                        location[1] + paramView.getHeight()

                                - PublicTools.dipTopx(getActivity(), 5.0f));

            }
        });
    }

    // Returns the stored sort value with the 0x1000 bit flipped, or -1 for an unknown key.
    private int getSortType(String filename) {
        // Preferences are read again on every call. The defaults per group are 1 for file-name
        // keys, 2 for author and size keys, and 3 for time keys. For example, with nothing stored,
        // the time key yields 3 ^ 0x1000 = 0x1003, and a stored 0x1003 yields 3.
        SharedPreferences settingSp = getActivity().getSharedPreferences("settings", Context.MODE_APPEND);
        if (filename.equals("SHARE_RECIVE_AUTHOR_SORT")) {
            return (settingSp.getInt("SHARE_RECIVE_AUTHOR_SORT", 2)) ^ 0x1000;
        } else if (filename.equals("SHARE_RECIVE_TIME_SORT")) {
            return (settingSp.getInt("SHARE_RECIVE_TIME_SORT", 3)) ^ 0x1000;
        } else if (filename.equals("SHARE_RECIVE_FILENAME_SORT")) {
            return (settingSp.getInt("SHARE_RECIVE_FILENAME_SORT", 1)) ^ 0x1000;
        } else if (filename.equals("SHARE_RECIVE_SUB_FILENAME_SORT")) {
            return (settingSp.getInt("SHARE_RECIVE_SUB_FILENAME_SORT", 1)) ^ 0x1000;

        } else if (filename.equals("SHARE_RECIVE_SUB_SIZE_SORT")) {
            return (settingSp.getInt("SHARE_RECIVE_SUB_SIZE_SORT", 2)) ^ 0x1000;

        } else if (filename.equals("SHARE_RECIVE_SUB_TIME_SORT")) {
            return (settingSp.getInt("SHARE_RECIVE_SUB_TIME_SORT", 3)) ^ 0x1000;

        } else if (filename.equals("SHARE_SEND_FILENAME_SORT")) {
            return (settingSp.getInt("SHARE_SEND_FILENAME_SORT", 1)) ^ 0x1000;
        } else if (filename.equals("SHARE_SEND_SUB_FILENAME_SORT")) {
            return (settingSp.getInt("SHARE_SEND_SUB_FILENAME_SORT", 1)) ^ 0x1000;

        } else if (filename.equals("SHARE_SEND_SUB_SIZE_SORT")) {
            return (settingSp.getInt("SHARE_SEND_SUB_SIZE_SORT", 2)) ^ 0x1000;

        } else if (filename.equals("SHARE_SEND_SUB_TIME_SORT")) {
            return (settingSp.getInt("SHARE_SEND_SUB_TIME_SORT", 3)) ^ 0x1000;

        }
        // Every key passed from this class matches one of the ten branches above, so the -1
        // fallback is not reached from here.
        return -1;

    }

    @Override
    protected void onLoadContentView(View contentView) {
        super.onLoadContentView(contentView);
        // The one state view is passed to all three resolvers, so they all drive the same loading
        // and empty display.
        multiStateView = (MultiStateView) contentView.findViewById(R.id.multiStateView);
        myRecvShareDisplayResolve = new MyReceveShareDisplayResolve(getActivity(), multiStateView) {
            @Override
            public void onSaveItem(int position, INodeShareV2 entity) {

                // Packs the source node, its owner, the sharer as target owner, and come-from
                // value 34 into one bundle under "intent_search_target_data".
                Intent localIntent = new Intent(context, TargetFolderBrowserActivity.class);
                Bundle localBundle = new Bundle();
                // The type is a Byte, narrowed with byteValue and widened to int for the bundle.
                localBundle.putInt("intent_source_resource_type", entity.getType().byteValue());
                localBundle.putString("intent_target_resource_owjer", entity.getSharedUserId().toString());
                localBundle.putString("intent_source_resource_id", entity.getNodeId().toString());
                localBundle.putString("intent_source_resource_owjer", entity.getOwnerId().toString());
                localBundle.putInt("intent_comefrom_request", 34);
                localIntent.putExtra("intent_search_target_data", localBundle);
                // Request code INTENT_REQUEST_SEARCH_TARGET is handled in onActivityResult, which
                // shows a success toast when the result is SHARE_ACTION_SAVE_SHARE_RESOURCE.
                ShareFragment.this.startActivityForResult(localIntent, IntentConstant.INTENT_REQUEST_SEARCH_TARGET);
            }

            @Override
            protected void openFolder(String openFolderOwner, PagedList<FileFolderInfo> shareSource) {
                // Stored on the fragment so the folder resolver's aqureOpendResourceOwnerId can
                // return it while listing this folder.
                ShareFragment.this.openFolderOwner = openFolderOwner;
                String currentOpenFolderId = shareSource.getPagedFolderId();
                String currentOpenFolderName = shareSource.getPagedFolderName();
                // folderArgs is the instance passed to shareInnerDataListInfo's constructor, so
                // its id and name are set here before that resolver binds the page.
                folderArgs.setFolderId(currentOpenFolderId);
                folderArgs.setFolderName(currentOpenFolderName);
                // A null rootFolderId means no folder is open yet. Only that first open switches
                // resolvers and records the root name. Later opens just update folderArgs and keep
                // the root title.
                if (rootFolderId == null) {
                    rootFolderId = currentOpenFolderId;
                    rootFolderName = currentOpenFolderName;
                    // Skips rebinding and resorting when the folder resolver is already current.
                    if (!(currentDisplayResolve instanceof OtherPersonShareFilleDisplayResolve)) {
                        currentDisplayResolve = shareInnerDataListInfo;
                        currentDisplayResolve.binddingAdapter();
                        // Sorts with the comparator chosen by SHARE_RECIVE_SUB_CURRENT_SORT, after
                        // the adapter is bound and before the first page is handed over.
                        shareInnerDataListInfo.getAdapter()
                                .sort(getMyReciveComparator());
                    }

                    shareInnerDataListInfo.binddingPagedList(shareSource);
                    // Recorded so handleNoMoreParent returns to the received tab.
                    rootDisplayResolve = myRecvShareDisplayResolve;
                }
                titleHolder.showReturnIcon();
                titleHolder.setTitle(rootFolderName);

            }

        };
        // Mirrors the received-tab resolver. The differences are that it sorts with
        // getMySendComparator and records the sent resolver as the root to return to.
        mySendShareDisplayResolve = new MySendShareDisplayResolve(getActivity(), multiStateView) {
            @Override
            protected void openFolder(String openFolderOwner, PagedList<FileFolderInfo> shareSource) {
                ShareFragment.this.openFolderOwner = openFolderOwner;
                String currentOpenFolderId = shareSource.getPagedFolderId();
                String currentOpenFolderName = shareSource.getPagedFolderName();
                folderArgs.setFolderId(currentOpenFolderId);
                folderArgs.setFolderName(currentOpenFolderName);

                // As on the received side, a null rootFolderId marks the first folder opened from
                // the sent tab.
                if (rootFolderId == null) {
                    rootFolderId = currentOpenFolderId;
                    rootFolderName = currentOpenFolderName;
                    if (!(currentDisplayResolve instanceof OtherPersonShareFilleDisplayResolve)) {
                        currentDisplayResolve = shareInnerDataListInfo;
                        currentDisplayResolve.binddingAdapter();
                        shareInnerDataListInfo.getAdapter()
                                .sort(getMySendComparator());
                    }

                    shareInnerDataListInfo.binddingPagedList(shareSource);
                    rootDisplayResolve = mySendShareDisplayResolve;
                }
                titleHolder.showReturnIcon();
                titleHolder.setTitle(rootFolderName);
            }

        };
        // Handles browsing inside an opened shared folder for both tabs. It gets folderArgs and
        // the shared state view.
        shareInnerDataListInfo = new OtherPersonShareFilleDisplayResolve(getActivity(), folderArgs, multiStateView) {

            @Override
            protected void handleNoMoreParent() {
                currentDisplayResolve = rootDisplayResolve;
                currentDisplayResolve.binddingAdapter();
                rootFolderId = null;
                openFolderOwner = null;
                titleHolder.hideReturnIcon();
                titleHolder.setTitle(R.string.vanke_share_txt);
            }

            @Override
            protected String aqureOpendResourceOwnerId() {
                // Returns the owner recorded by openFolder, or null after the user has left the
                // folder or changed tabs.
                return openFolderOwner;
            }

            @Override
            public void onSaveItem(int position, FileFolderInfo entity) {

                Intent localIntent = new Intent(context, TargetFolderBrowserActivity.class);
                Bundle localBundle = new Bundle();
                // Inside a folder the target owner is the current user. The received-list save
                // uses the share's getSharedUserId instead.
                String myOwnerId = ShareDriveApplication.getInstance().getWnerID();
                // getIsFile is used as the source resource type, where the received-list save uses
                // the share's type.
                localBundle.putInt("intent_source_resource_type", entity.getIsFile());
                localBundle.putInt("intent_comefrom_request", 34);

                localBundle.putString("intent_target_resource_owjer", myOwnerId);
                localBundle.putString("intent_source_resource_id", entity.getId().toString());
                localBundle.putString("intent_source_resource_owjer", entity.getOwnerId());
                localIntent.putExtra("intent_search_target_data", localBundle);
                ShareFragment.this.startActivityForResult(localIntent, IntentConstant.INTENT_REQUEST_SEARCH_TARGET);
            }

            @Override
            protected void updateCurrentFolder(String ownerId, String folderId, String folderName) {
                // The test compares the new folder with the previous rootFolderId, which is then
                // replaced. For example, going from folder A to folder B shows the return icon and
                // the title B, and rootFolderId becomes B.
                if (folderId.equals(rootFolderId)) {
                    titleHolder.hideReturnIcon();
                    titleHolder.setTitle(R.string.vanke_share_txt);
                } else {
                    titleHolder.showReturnIcon();
                    titleHolder.setTitle(folderName);
                }

                ShareFragment.this.rootFolderId = folderId;
            }
        };
        // Sets the tab labels and the listener before the resolvers are attached to the body's
        // list view.
        bodyView = (StyleView) contentView.findViewById(R.id.translate_compent);
        bodyView.getLeftTextView().setText(R.string.action_share_promit_recvshares);
        bodyView.getRightTextView().setText(R.string.action_share_promit_sendshares);
        bodyView.setOnSelectedListener(onSelectedListener);
        // All three resolvers are initialised on the same list view. The one given binddingAdapter
        // through currentDisplayResolve decides what is shown.
        myRecvShareDisplayResolve.initComponent(bodyView.getListView());
        mySendShareDisplayResolve.initComponent(bodyView.getListView());
        shareInnerDataListInfo.initComponent(bodyView.getListView());
        // Starts on the received tab. currentRootIs is set to match, so the popup's folder sort
        // uses the received keys.
        currentDisplayResolve = myRecvShareDisplayResolve;
        currentRootIs = "SHARE_RECIVE_SUB_CURRENT_SORT";
        currentDisplayResolve.binddingAdapter();
    }

    /**
     * Reads SHARE_SEND_SUB_CURRENT_SORT, defaulting to 1. The low four bits choose the comparator:
     * 1 is name, 2 is size and 3 is time, and the full value goes to its constructor. For example,
     * 0x1002 & 0xf = 2 picks the size sort. Any other low value leaves the comparator null.
     */
    private Comparator<FileFolderInfo> getMySendComparator() {
        Comparator<FileFolderInfo> comparator = null;
        SharedPreferences settingSp = getActivity().getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor settingSpEdit = settingSp.edit();
        int currentReciveSort = settingSp.getInt("SHARE_SEND_SUB_CURRENT_SORT", 1);
        switch ((currentReciveSort & 0xf)) {
            case 1:
                comparator = new FileFolderInfoNameSort(currentReciveSort);
                break;
            case 2:
                comparator = new FileFolderInfoFileSizeSort(currentReciveSort);
                break;
            case 3:
                comparator = new FileFolderInfoTimeSort(currentReciveSort);
                break;

        }

        System.out.println("getMySendComparator:" + Integer.toHexString((currentReciveSort)));
        // Writes back the value just read. On a first run this stores the default 1. commit writes
        // synchronously before returning.
        settingSpEdit.putInt("SHARE_SEND_SUB_CURRENT_SORT", currentReciveSort);
        settingSpEdit.commit();
        return comparator;
    }

    /**
     * Same selection as getMySendComparator, but it reads and writes SHARE_RECIVE_SUB_CURRENT_SORT
     * for folders opened from the received tab.
     */
    private Comparator<FileFolderInfo> getMyReciveComparator() {
        Comparator<FileFolderInfo> comparator = null;
        SharedPreferences settingSp = getActivity().getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor settingSpEdit = settingSp.edit();
        int currentReciveSort = settingSp.getInt("SHARE_RECIVE_SUB_CURRENT_SORT", 1);
        switch ((currentReciveSort & 0xf)) {
            case 1:
                comparator = new FileFolderInfoNameSort(currentReciveSort);
                break;
            case 2:
                comparator = new FileFolderInfoFileSizeSort(currentReciveSort);
                break;
            case 3:
                comparator = new FileFolderInfoTimeSort(currentReciveSort);
                break;

        }

        settingSpEdit.putInt("SHARE_RECIVE_SUB_CURRENT_SORT", currentReciveSort);
        settingSpEdit.commit();
        return comparator;
    }

    @Override
    public void doUpdateCurrentFolder(String ownerId, String folderId, String folderName) {
        // Follows the same rules as the folder resolver's updateCurrentFolder. The previous
        // rootFolderId decides the title, and then the new folderId replaces it.
        if (folderId.equals(rootFolderId)) {
            titleHolder.hideReturnIcon();
            titleHolder.setTitle(R.string.vanke_share_txt);
        } else {
            titleHolder.showReturnIcon();
            titleHolder.setTitle(folderName);
        }

        rootFolderId = folderId;
    }

    /**
     * Each tab tap clears any open folder, restores the share header and binds that tab's list. It
     * also sets currentRootIs to the matching key, so the popup's folder sort uses that tab's
     * keys.
     */
    public StyleView.OnSelectedListener onSelectedListener = new StyleView.OnSelectedListener() {
        @Override
        public void onLeftItemSelected(View view) {
            // Clearing rootFolderId makes the next openFolder switch to the folder resolver again.
            rootFolderId = null;
            openFolderOwner = null;
            titleHolder.hideReturnIcon();
            titleHolder.setTitle(R.string.vanke_share_txt);
            currentDisplayResolve = myRecvShareDisplayResolve;
            currentRootIs = "SHARE_RECIVE_SUB_CURRENT_SORT";
            currentDisplayResolve.binddingAdapter();
        }

        @Override
        public void onRightItemSelected(View view) {
            rootFolderId = null;
            openFolderOwner = null;
            titleHolder.hideReturnIcon();
            titleHolder.setTitle(R.string.vanke_share_txt);
            currentDisplayResolve = mySendShareDisplayResolve;
            currentRootIs = "SHARE_SEND_SUB_CURRENT_SORT";
            currentDisplayResolve.binddingAdapter();
        }
    };

    OtherPersonShareFilleDisplayResolve shareInnerDataListInfo;

    MySendShareDisplayResolve mySendShareDisplayResolve;
    MyReceveShareDisplayResolve myRecvShareDisplayResolve;

    ShareResourceV2 currentRoot = null;
    /**
     * Set by the first openFolder from either tab. handleNoMoreParent rebinds it as the current
     * list.
     */
    ListDisplayResolve<?, ?, ?> rootDisplayResolve = null;
    /**
     * This holds one of the three resolvers. The popup, the back handling and touchRoot all branch
     * on its runtime type.
     */
    ListDisplayResolve<?, ?, ?> currentDisplayResolve = null;
    /**
     * Holds a preference key name rather than a value. It is empty until onLoadContentView sets
     * it.
     */
    String currentRootIs = "";
    /**
     * A null value means no shared folder is open. After that, it follows the folder last reported
     * by updateCurrentFolder or doUpdateCurrentFolder.
     */
    String rootFolderId = null;
    String rootFolderName = "";
    String openFolderOwner = "";

    /**
     * One instance, shared with the folder resolver and rewritten by each openFolder.
     */
    FileActionArgs folderArgs = new FileActionArgs();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super.onActivityResult runs exactly once on every path. Case INTENT_REQUEST_SEARCH_TARGET
        // returns early after calling it, and the other cases reach the call at the end.
        switch (requestCode) {
            // Request code 32 is forwarded to the sent-share resolver, and then this method falls
            // through to the base call at the end.
            case 32: {
                mySendShareDisplayResolve.onActivityResult(resultCode, data);
                break;
            }
            case IntentConstant.INTENT_REQUEST_SEARCH_TARGET: {
                switch (resultCode) {
                    // SHARE_ACTION_SAVE_SHARE_RESOURCE marks a successful save to the chosen
                    // folder, the same code reponseHandler treats as a transfer success.
                    case UiConstant.SHARE_ACTION_SAVE_SHARE_RESOURCE:
                        Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
            }

            default: {
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onBackPressed() {
        LogUtil.e(TAG, "use default backpress listener");
        // Moves up one folder only while a folder is being browsed. On the top-level lists it only
        // logs.
        if (currentDisplayResolve instanceof OtherPersonShareFilleDisplayResolve) {
            shareInnerDataListInfo.openParentFolder();
        }

    }

    @Override
    protected boolean touchRoot() {
        // Reports true on either top-level list, and also inside a folder whose folder stack is
        // empty. For example, a stack of two folders returns false.
        if (currentDisplayResolve instanceof MySendShareDisplayResolve
                ||
                currentDisplayResolve instanceof MyReceveShareDisplayResolve) {
            return true;
        }
        if (shareInnerDataListInfo.getFolderStack().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the transfer-success toast for the save result, and hands every other message to the
     * base handler. getContext supplies the host activity to that base class.
     */
    ClientExceptionRelateHandler reponseHandler = new ClientExceptionRelateHandler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message SHARE_ACTION_SAVE_SHARE_RESOURCE shows the transfer-success toast. Every
                // other message goes to the base handler.
                case UiConstant.SHARE_ACTION_SAVE_SHARE_RESOURCE: {
                    Toast.makeText(ShareFragment.this.getActivity(), R.string.action_transfer_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                default: {
                    super.handleMessage(msg);
                    break;
                }
            }

        }

        @Override
        public Context getContext() {
            return ShareFragment.this.getActivity();
        }
    };
}
