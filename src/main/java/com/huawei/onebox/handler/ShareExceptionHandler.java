/*
 * Adds share-search feedback on top of ExceptionHandler: it first handles msg.what as a status
 * code, then reads msg.arg1 as a share code and may show a second toast. It finds the search
 * progress bar and search icon by ids that differ for ManageMembersActivity, and hides the bar and
 * shows the icon again when the search ends in a network or server failure.
 */
package com.huawei.onebox.handler;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.huawei.onebox.ManageMembersActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.constant.MessageCode;

/**
 * Exception event handler
 */
public class ShareExceptionHandler extends ExceptionHandler
{
    public ShareExceptionHandler(Activity mainActivity)
    {
        super(mainActivity);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The base handling runs first, so a status toast appears before any share toast from the
        // same message.
        super.handleMessage(msg);

        ProgressBar progressbar = null;
        ImageView imageview = null;
        // Cases NETWORK_EXCEPTION and SERVER_REQUEST_FAIL need these views to exist in the current
        // activity's layout.
        if (activity instanceof ManageMembersActivity)
        {
            progressbar = (ProgressBar) activity.findViewById(R.id.pb_search);
            imageview = (ImageView) activity.findViewById(R.id.iv_search);
        }
        else
        {
            progressbar = (ProgressBar) activity.findViewById(R.id.share_file_search_ProgressBar);
            imageview = (ImageView) activity.findViewById(R.id.share_file_search_imageview);
        }

        // arg1 holds a share-specific code, read separately from msg.what. Case RESULT_IS_EMPTY
        // leaves the progress bar and search button as they are.
        switch (msg.arg1)
        {
            case MessageCode.NETWORK_EXCEPTION:
            {
                // 隐藏进度条，恢复搜索按钮
                progressbar.setVisibility(View.GONE);
                imageview.setVisibility(View.VISIBLE);
                exceptionMsg(R.string.allfile_notwork_obstructed);
                break;
            }
            case MessageCode.RESULT_IS_EMPTY:
            {
                exceptionMsg(R.string.share_file_not_search_user);
                break;
            }
            case MessageCode.SERVER_REQUEST_FAIL:
            {
                // 隐藏进度条，恢复搜索按钮
                progressbar.setVisibility(View.GONE);
                imageview.setVisibility(View.VISIBLE);
                exceptionMsg(R.string.share_fail_because_of_invailable_connection);
                break;
            }
            // Any other arg1, including zero when the sender leaves it unset, changes nothing
            // here.
            default:
            {
                break;
            }
        }
    }
}
