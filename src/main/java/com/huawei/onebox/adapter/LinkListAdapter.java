/*
 * Shows the share links of one file or folder. Each row has the link's URL, access role, access
 * code and validity period, plus copy, edit, share and delete buttons. getView builds each URL
 * from the server address saved in the "settings" preferences, falling back to
 * ClientConfig.SERVICEADD, and binds buttons whose listeners capture that row's link. Copy puts
 * the URL on the clipboard and share opens a chooser for an ACTION_SEND text message. Edit and
 * delete go through editLink and deleteLink, which have no effect in this class unless a subclass
 * overrides them.
 */
package com.huawei.onebox.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * LinkListAdapter
 *
 */
public class LinkListAdapter extends AbsTemplateAdapter<LinkInfoV3> {
    private FileFolderInfo nodeInfo;

    /**
     * getView reads rows from this field, not from the list handed to the superclass; setLinkList
     * replaces only this reference.
     */
    private List<LinkInfoV3> linkList;

    private Context context;

    /**
     * Points at the holder of the row bound most recently.
     */
    private ViewHolder viewHolder;

    /**
     * Constructor
     *
     * @param context context
     * @param resource resource
     * @param nodeInfo nodeInfo
     * @param objects objects
     */
    public LinkListAdapter(Context context, int resource, FileFolderInfo nodeInfo,
            List<LinkInfoV3> objects) {
        super(objects);
        this.nodeInfo = nodeInfo;
        linkList = objects;
        this.context = context;
    }

    public List<LinkInfoV3> getLinkList() {
        return linkList;
    }

    public void setLinkList(List<LinkInfoV3> linkList) {
        this.linkList = linkList;
    }

    public void deleteLink(FileFolderInfo node, final LinkInfoV3 linkInfo) {
        // Returns at once; the delete button's listener calls it with the adapter's node and the
        // row's link.
        return;
    }

    public void editLink(FileFolderInfo node, final LinkInfoV3 linkInfo) {
        // Returns at once; the edit button's listener calls it with the adapter's node and the
        // row's link.
        return;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.link_list_item, null);
            viewHolder = new ViewHolder();

            // 链接地址
            viewHolder.linkUrl = (TextView) convertView.findViewById(R.id.linkUrl);
            // 分享链接的权限
            viewHolder.linkAuthorize = (TextView) convertView.findViewById(R.id.accessTextId);
            // 口令
            viewHolder.linkCode = (TextView) convertView.findViewById(R.id.codeTextId);
            // 有效日期
            viewHolder.linkValidDate = (TextView) convertView.findViewById(R.id.dateTextId);
            // 拷贝按钮
            viewHolder.copyImageView = (ImageView) convertView.findViewById(R.id.linkCopyImg);
            // 编辑按钮
            viewHolder.editImageView = (ImageView) convertView.findViewById(R.id.linkEditImg);
            // 分享按钮
            viewHolder.shareImageView = (ImageView) convertView.findViewById(R.id.linkShareImg);
            // 删除按钮
            viewHolder.deleteImageView = (ImageView) convertView.findViewById(R.id.linkDeleteImg);

            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();

        final LinkInfoV3 linkInfo = linkList.get(position);

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "settings", Context.MODE_APPEND);
        String address = sharedPreferences.getString("SERVER_ADDRESS", "");
        // A missing or whitespace-only address falls back to the built-in service address.
        if (address.trim().equals("")) {
            address = ClientConfig.SERVICEADD;
        }
        StringBuffer buffer = new StringBuffer(address);
        // Example: address A and link id 7 give the URL A/p/7.
        buffer.append("/").append("p").append("/").append(linkInfo.getId());
        final String urlStr = buffer.toString();
        final String plainAccessCode = linkInfo.getPlainAccessCode();
        Resources res = context.getResources();
        viewHolder.linkUrl.setText(urlStr);
        viewHolder.linkCode.setText(plainAccessCode);
        try {
            // The role string is used as a resource name. getIdentifier returns 0 when no string
            // resource has that name, setText then throws Resources.NotFoundException, and the
            // catch clears the text.
            viewHolder.linkAuthorize.setText(res.getIdentifier(linkInfo.getRole(),
                    "string", context.getPackageName()));
        } catch (Exception e) {
            viewHolder.linkAuthorize.setText("");
        }

        // 按钮监听
        viewHolder.copyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                cmb.setText(urlStr);
                Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT)
                        .show();
            }
        });

        viewHolder.editImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editLink(nodeInfo, linkInfo);

            }
        });

        viewHolder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建一个空间分享到邮件
                StringBuffer tmp = new StringBuffer();
                //拷贝链接
                tmp.append(urlStr);
                //口令不为空时，拷贝口令
                if(StringUtil.isNotBlank(plainAccessCode)) {
                    // The access code goes on its own line after a localized label, and only when
                    // it is not blank.
                    tmp.append("\r\n").append(context.getString(R.string.is_control)).append(plainAccessCode);
                }

                //用Intent启动邮箱
                Intent sendLinkMail = new Intent(Intent.ACTION_SEND);
                sendLinkMail.setType("text/plain");
                // Besides the standard subject and text extras, the link URL, node id, node name
                // and access code are added under custom keys for any receiver that reads them.
                sendLinkMail.putExtra(Intent.EXTRA_EMAIL, "");
                sendLinkMail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_link_title));
                sendLinkMail.putExtra(Intent.EXTRA_TEXT, tmp.toString());
                sendLinkMail.putExtra("linkUrl", urlStr);
                sendLinkMail.putExtra("nodeId", nodeInfo.getId());
                sendLinkMail.putExtra("nodeName", nodeInfo.getName());
                sendLinkMail.putExtra("plainAccessCode", plainAccessCode);
                // createChooser lets the user pick which app sends the message.
                context.startActivity(Intent.createChooser(sendLinkMail, context
                        .getString(R.string.send_link_choose)));
            }

        });

        // 删除监听
        viewHolder.deleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteLink(nodeInfo, linkInfo);

            }
        });

        Long effectiveAt = linkInfo.getEffectiveAt();

        /**
         * if the start time of validity is null, the valid date text is
         * cleared; a missing end time is shown as forever
         */
        if (effectiveAt != null) {
            StringBuffer tipBuffer = new StringBuffer();

            // The start and end times share this minute-precision format and are joined by the
            // localized R.string.to text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            tipBuffer.append(sdf.format(new Date(effectiveAt)));

            Long expireAt = linkInfo.getExpireAt();

            if (expireAt != null) {
                tipBuffer.append(context.getString(R.string.to));
                tipBuffer.append(sdf.format(new Date(expireAt)));
            } else {
                tipBuffer.append(context.getString(R.string.to) + " "+ context.getString(R.string.forever));
            }
            viewHolder.linkValidDate.setText(tipBuffer.toString());
        } else {
            viewHolder.linkValidDate.setText("");
        }

        return convertView;
    }

    /**
     * ViewHolder
     *
     */
    public static class ViewHolder {
        public TextView linkUrl;
        public TextView linkValidDate;
        public TextView linkAuthorize;
        public TextView linkCode;
        public ImageView copyImageView;
        public ImageView editImageView;
        public ImageView shareImageView;
        public ImageView deleteImageView;
    }
}
