/*
 * Lists local files and folders with a name, a size for files and an icon chosen by file type.
 * getView binds the text fields and then hands off to setFileTypeImage to pick the icon. Folders
 * get a fixed icon. Names ending in an extension from R.array.fileEndingImage get a thumbnail
 * loaded through a lazily created ImageDownloader, and other files go to
 * IconVerification.fileIconClass. The icon view's tag carries the path that asynchronous loads use
 * to find the right row in listView.
 */
package com.huawei.onebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.OnImageDownload;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.IconVerification;
import com.huawei.onebox.util.image.ImageDownloader;
import com.huawei.onebox.view.viewImpl.MyImageView;

import java.io.File;
import java.util.List;

/**
 * a adapter showing the data structure of fileinfo in FileBrowser ListView .
 */
public class FolderBrowserAdapter extends BaseAdapter {
    /** list items**/
    private List<File> files = null;
    private Context context = null;
    /**
     * Only the holder of the row bound most recently; getHolder returns that one.
     */
    private ViewHolder holder;
    /** ImageDownloader. **/
    private ImageDownloader mDownloader;
    /** ListView. */
    private ListView listView;

    public FolderBrowserAdapter (List<File> files,ListView listView,Context context) {

        this.files = files;
        this.context = context;
        // Kept so that download callbacks can look up the row view by its tag, rather than writing
        // to a view that may have been recycled.
        this.listView = listView;
    }
    public ViewHolder getHolder() {
        return holder;
    }

    @Override
    public int getCount() {

        return files.size();
    }

    /**
     * get Item
     *
     * @param position
     * @return object
     */
    public File getItem(int position) {

        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position,View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.selfolder_listview_item, null);
            holder = new ViewHolder();
            holder.iv = (MyImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.file_size = (TextView)convertView.findViewById(R.id.upload_file_size);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new File built from the item's path is stored on the holder, so the directory test and
        // the size read the item currently being bound.
        holder.item = new File(getItem(position).getPath());
        holder.tv_name.setText(holder.item.getName());

        if(holder.item.isDirectory()){
            holder.iv.setImageResource(R.mipmap.folder_im);
            // INVISIBLE hides a folder's size while still reserving its space in the layout.
            holder.file_size.setVisibility(View.INVISIBLE);
        }else{
            holder.file_size.setVisibility(View.VISIBLE);
            // The byte length is passed as a string to PublicTools.changeBKM to produce the
            // displayed size.
            holder.file_size.setText(PublicTools.changeBKM(String.valueOf(holder.item.length())));
        }

        setFileTypeImage(holder,position);
        return convertView;
    }

    private void setFileTypeImage(ViewHolder holder,final int itemID)
    {
        String thnialPath = DirectoryUtil.generateLocalFileThumbnailPath(context,files.get(itemID).getName());

        // Tagging with the thumbnail path first replaces any tag left over from the view's
        // previous item.
        holder.iv.setTag(thnialPath);

        //the temporary thumbnail
        holder.iv.setImageResource(R.mipmap.default_file_icon);
        if(files.get(itemID).isDirectory()){
                holder.iv.setImageResource(R.mipmap.folder_im);
                return;
        }
        if (IconVerification.checkEndsWithInStringArray(files.get(itemID).getName()
                ,context.getResources()
                        .getStringArray(R.array.fileEndingImage)))
        {
                // For images, the tag becomes the file path, which is the same key passed to
                // imageDownload, so the success callback can match the view by it.
                holder.iv.setTag(files.get(itemID).getPath());

                //download the image
                if (mDownloader == null) {
                    mDownloader = new ImageDownloader();
                }
                holder.iv.setImageResource(R.mipmap.default_file_icon);
                if (mDownloader != null) {
                    // The thumbnail folder sits under external storage. The icon shows the default
                    // image until the callback delivers a bitmap.
                    mDownloader.imageDownload(files.get(itemID).getPath(), holder.iv, null, 2,
                            new File(Environment.getExternalStorageDirectory(), "CloudDrive/thumbnail").getPath(), context
                            , new OnImageDownload() {
                        @Override
                        public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
                            //Get the picture address to the current view of the target
                            ImageView chatView = (ImageView) listView.findViewWithTag(c_url);
                            if (chatView != null) {
                                chatView.setImageBitmap(bitmap);
                                chatView.setTag("");
                            }
                        }
                    });
                }
        }else {
            thnialPath = DirectoryUtil.generateLocalFileThumbnailPath(context,files.get(itemID).getName());
            // Files that are not images get their icon from IconVerification, which is given the
            // local thumbnail path.
            IconVerification.fileIconClass(context,listView,holder.iv,0,files.get(itemID).getName(),false,thnialPath,null);
        }
    }

    public class ViewHolder {
        public MyImageView iv;
        public TextView tv_name;
        public TextView file_size;
        public File item = null;

    }

}
