/*
 * Shows image paths in a GridView, each cell with a thumbnail and a checkbox, and tracks which
 * paths the user picked. Selection is kept twice: isSelected holds a flag per position to restore
 * checkboxes on recycled cells, and selectedFiles holds the chosen paths in the order picked,
 * capped at 10. Thumbnails come from ImageDownloader, and its callback finds the target ImageView
 * through the grid by a tag equal to the path, so a cell retagged for another path is not updated.
 * OnClickListenerImpl either posts a message with all paths and a position to the handler or
 * toggles one file's selection.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.OnImageDownload;
import com.huawei.onebox.util.image.ImageDownloader;
import com.huawei.onebox.view.viewImpl.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChildAdapter extends BaseAdapter {

    private List<String> list;

    private Handler handler;

    /**
     * The paths the user picked; getSelectedFiles returns this same list, not a copy.
     */
    private ArrayList<String> selectedFiles = null;

    private GridView gridView;

    /**
     * One flag per list position, with the index equal to the position; it must have list.size()
     * entries or getView's get call throws.
     */
    public List<Boolean> isSelected;
    private Context context;

    private Map<String, Boolean> checkBoxState;

    protected LayoutInflater mInflater;

    private ImageDownloader mDownloader;

    public ChildAdapter(Context context, List<String> list,
                        GridView gridView, Handler handler) {
        this.list = list;
        this.gridView = gridView;
        selectedFiles = new ArrayList<String>();
        mInflater = LayoutInflater.from(context);

        this.context = context;
        this.handler = handler;
        getIsSelected();
    }
    /**
     * Rebuilds the flags as all false, e.g. four paths give [false, false, false, false]; earlier
     * checkbox states are lost, while selectedFiles is not touched.
     */
    public void getIsSelected(){
        isSelected = new ArrayList<>();
        for(int i = 0;i<list.size();i++){
            isSelected.add(i, false);
        }
    }
    public ArrayList<String> getSelectedFiles() {
        return selectedFiles;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String path = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.grid_child_item, null);

            viewHolder = new ViewHolder();
            viewHolder.mParentView = convertView.findViewById(
                    R.id.framelayout);
            viewHolder.mImageView = (MyImageView) convertView
                    .findViewById(R.id.child_image);
            viewHolder.mCheckBox = (CheckBox) convertView
                    .findViewById(R.id.child_checkbox);
            viewHolder.mImageView
                    .setImageResource(R.mipmap.empty_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tagging the image with its path lets the download callback find this view; once the cell
        // is bound to another path, the old path no longer matches.
        viewHolder.mImageView.setTag(path);
        // Created lazily once and shared by every cell.
        if (mDownloader == null) {
            mDownloader = new ImageDownloader();
        }
        // Reset to the default icon before downloading so a recycled cell does not keep the
        // previous image.
        viewHolder.mImageView
                .setImageResource(R.mipmap.default_file_icon);
        if (mDownloader != null) {
            mDownloader.imageDownload(path,
                    viewHolder.mImageView, null, 2,
                    DirectoryUtil.getCurrentThumbnailPath(context), context,
                    new OnImageDownload() {

                        @Override
                        public void onDownloadSucc(Bitmap bitmap,
                                                   String c_url, ImageView mimageView) {
                            ImageView iv = (ImageView) gridView
                                    .findViewWithTag(c_url);
                            if (iv != null) {
                                iv.setImageBitmap(bitmap);
                                // The tag is cleared after the bitmap is set, so a later callback
                                // for the same path cannot find this view again.
                                iv.setTag("");
                            }
                        }
                    });
        }

        // Both views carry the position as their id: the checkbox id picks the path from list and
        // the parent id picks the isSelected slot.
        viewHolder.mParentView.setId(position);
        viewHolder.mCheckBox.setId(position);
        // The parent keeps its checkbox in its tag so a tap anywhere on the cell toggles that
        // checkbox.
        viewHolder.mParentView.setTag(viewHolder.mCheckBox);
        // An empty isSelected, such as one built while list was still empty, is rebuilt from the
        // current list size.
        if (isSelected.size() == 0){
            getIsSelected();
        }
        viewHolder.mCheckBox.setChecked(isSelected.get(position));

        viewHolder.mParentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v.getTag();
                String file = list.get(checkBox.getId());
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    selectedFiles.remove(file);
                } else {
                    // With 10 paths already selected, an 11th tap shows the select_image_prompt
                    // toast, leaves the box unchecked and returns before isSelected is updated.
                    if (selectedFiles.size() >= 10) {
                        Toast.makeText(context, context.getResources().getString(R.string.select_image_prompt), Toast.LENGTH_SHORT).show();
                        checkBox.setChecked(false);
                        return;
                    }
                    checkBox.setChecked(true);
                    selectedFiles.add(file);


                }
                // Records the new state under the cell's position so it survives recycling.
                isSelected.set(v.getId(), checkBox.isChecked());
            }
        });
        return convertView;
    }

    /**
     * 清空缓存
     */
    public void clearCacheState() {
        // Empties selectedFiles and checkBoxState when set; isSelected is left as it is.
        if (null != checkBoxState) {
            checkBoxState.clear();
        }

        if (null != selectedFiles) {
            selectedFiles.clear();
        }
    }

    /**
     * Built either with a file and a type (checkbox toggling) or with a type and a position
     * (opening the image list).
     */
    private class OnClickListenerImpl implements View.OnClickListener {
        private String file;

        private int viewTypeID;

        private int position;

        public OnClickListenerImpl(String file, int viewTypeID) {
            this.file = file;
            this.viewTypeID = viewTypeID;
        }

        public OnClickListenerImpl(int viewTypeID, int position) {
            this.viewTypeID = viewTypeID;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Type 1 posts what 101 with a Bundle holding all paths under "allImageUrl" and the
            // index under "position"; list must be an ArrayList or the cast throws
            // ClassCastException.
            if (viewTypeID == 1) {
                Bundle bundle = new Bundle();
                ArrayList<String> array = (ArrayList<String>) list;
                bundle.putStringArrayList("allImageUrl", array);
                bundle.putInt("position", position);
                Message message = new Message();
                message.what = 101;
                message.obj = bundle;
                handler.sendMessage(message);
            }
            // Type 2 reads the checkbox from the view's tag and also treats the clicked view as a
            // CheckBox; a file whose length is 0, which File.length also reports for a missing
            // file, is left unselected.
            if (viewTypeID == 2) {
                CheckBox checkBox = (CheckBox) view.getTag();
                if (!checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    String key = this.file;
                    selectedFiles.remove(key);

                } else {
                    if (selectedFiles.size() >= 10) {
                        ((CheckBox) view).setChecked(false);
                        Toast.makeText(context, context.getResources().getString(R.string.select_image_prompt), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (((CheckBox) view).isChecked()) {
                        if (new File(file).length() > 0) {
                            checkBox.setChecked(true);
                            selectedFiles.add(this.file);
                        } else {
                            checkBox.setChecked(false);
                        }

                    } else if (!((CheckBox) view).isChecked()) {
                        checkBox.setChecked(false);
                        String key = this.file;
                        selectedFiles.remove(key);
                    }
                }
            }
        }
    }

    public static class ViewHolder {
        private View mParentView;
        public MyImageView mImageView;
        public CheckBox mCheckBox;
    }
}
