/*
 * Draws a grid of picture folders for a GridView: getView inflates a cell or reuses one, fills it
 * from the ImageBean at its position and asks the shared downloader for the folder's newest
 * picture. The callback draws into the cell the grid holds for that path at that moment, not into
 * the ImageView the request was made with.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.ImageBean;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.OnImageDownload;
import com.huawei.onebox.util.image.ImageDownloader;

import java.util.List;

/**
 * Picture folders of FileBrowserPictureActivity, one album_grid_child_item cell each: the newest
 * picture, the folder name and the picture count. Position 0 is the camera tile. Pictures load
 * through ImageDownloader; the cell is found again in the grid by its image path tag, so a cell
 * reused for another folder meanwhile keeps its own picture.
 */
public class FileBrowserPictureAdapter extends AbsTemplateAdapter<ImageBean> {

    private Context context;

    /**
     * Must be the grid this adapter is set on; if no view in it carries the loaded path as its
     * tag, the bitmap is dropped.
     */
    private GridView gridView;

    /**
     * One downloader serves every cell for the adapter's whole life.
     */
    private final ImageDownloader downloader = new ImageDownloader();

    public FileBrowserPictureAdapter(Context context, List<ImageBean> list, GridView gridView) {
        super(list);
        this.context = context;
        this.gridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The checkbox is hidden only when a cell is inflated; reused cells come from this
        // adapter, so theirs is already hidden.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.album_grid_child_item, parent, false);
            convertView.findViewById(R.id.child_checkbox).setVisibility(View.GONE);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.group_image);
        TextView title = (TextView) convertView.findViewById(R.id.group_title);
        TextView count = (TextView) convertView.findViewById(R.id.group_count);
        // Clearing the tag stops a late load for the folder this cell showed before from finding
        // it. getItem(0) is never read, so the list's first entry only holds the place of the
        // tile.
        if (position == 0) {
            image.setTag(null);
            image.setImageResource(R.mipmap.upload_photo);
            title.setText("");
            count.setText("");
            return convertView;
        }
        ImageBean bean = getItem(position);
        title.setText(bean.getFolderName());
        count.setText(String.valueOf(bean.getImageCounts()));
        // The placeholder stays until the load ends, and the tag is set before the request so the
        // callback can find this cell.
        image.setImageResource(R.mipmap.empty_pic);
        image.setTag(bean.getTopImagePath());
        downloader.imageDownload(bean.getTopImagePath(), image, null, position,
                DirectoryUtil.getCurrentThumbnailPath(context), context, new OnImageDownload() {
                    @Override
                    public void onDownloadSucc(Bitmap bitmap, String path, ImageView imageView) {
                        // If the cell was reused for another folder meanwhile, its tag differs
                        // from path, so it is not found and keeps its own picture.
                        ImageView view = (ImageView) gridView.findViewWithTag(path);
                        if (view != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
        return convertView;
    }
}
