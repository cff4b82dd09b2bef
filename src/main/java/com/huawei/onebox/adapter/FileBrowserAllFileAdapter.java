/*
 * Lists local files and folders so the user can pick files for upload, with a checkbox for each
 * file (folders get none), a size label and an icon or image thumbnail. Selection is tracked
 * twice: the static isSelected list holds checkbox states by position so recycled rows show the
 * right state, and selectedFiles holds the chosen paths, filled by the click listener under its
 * count and size limits. Image files get thumbnails from ImageDownloader, whose callback finds the
 * row by tag in the list view; other files get their icon from IconVerification.fileIconClass.
 */
package com.huawei.onebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.OnImageDownload;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.IconVerification;
import com.huawei.onebox.util.image.ImageDownloader;
import com.huawei.onebox.view.viewImpl.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserAllFileAdapter extends BaseAdapter {

    private List<File> files = null;

    // 存放已选文件路径
    private ArrayList<String> selectedFiles = null;
    private Context context;
    /**
     * Static, so all instances of this adapter share it; it is indexed by list position and
     * rebuilt by getIsSelected.
     */
    public static List<Boolean> isSelected;
    private ImageDownloader mDownloader;
    /**
     * Holds the holder from the most recent getView call, which is what getHolder and unCheckBox
     * act on.
     */
    private ViewHolder holder;
    private ListView listView;

    public FileBrowserAllFileAdapter(List<File> files, ListView listView, Context context) {
        this.files = files;
        this.context = context;
        selectedFiles = new ArrayList<String>();
        this.listView = listView;
        getIsSelected();
    }

    public ArrayList<String> getSelectedFiles() {
        return selectedFiles;
    }

    public ViewHolder getHolder() {
        return holder;
    }

    /**
     * Replaces the list with one false entry per file, dropping any earlier checkbox states.
     */
    public void getIsSelected() {
        isSelected = new ArrayList<Boolean>();
        for (int i = 0; i < files.size(); i++) {
            isSelected.add(i, false);
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.uplod_file_listview_item, null);
            holder = new ViewHolder();
            holder.iv = (MyImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.file_size = (TextView) convertView.findViewById(R.id.upload_file_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.is_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item is a new File built from the path of the file at this position.
        holder.item = new File((getItem(position)).getPath());
        holder.tv_name.setText(holder.item.getName());
        holder.file_size.setText(PublicTools.changeBKM(String.valueOf(holder.item.length())));

        /* set list file icon */
        if (holder.item.isDirectory()) {
            holder.iv.setImageResource(R.mipmap.folder_im);
            holder.checkBox.setVisibility(View.GONE);
            holder.file_size.setText("");
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox id carries the position, so the change listener below can write the
            // state back to isSelected at the right index.
            holder.checkBox.setId(position);
            holder.file_size.setVisibility(View.VISIBLE);
            holder.file_size.setText(PublicTools.changeBKM(String.valueOf(holder.item.length())));

            // After clearCacheState empties the list, it is refilled here so the get by position
            // below does not go out of range.
            if (isSelected.size() == 0) {
                getIsSelected();
            }
            holder.checkBox.setChecked(isSelected.get(position).booleanValue());
            holder.checkBox.setOnClickListener(new ViewOnClickListener(getItem(position).getPath(), position, 1));
            // Every check change, including ones made by setChecked in the click listener, is
            // mirrored into isSelected.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isSelected.set(buttonView.getId(), isChecked);
                }
            });
        }
        setFileTypeImage(holder, position);

        return convertView;
    }

    private void setFileTypeImage(ViewHolder viewHolder, int itemID) {
    	
    	String iconPath = DirectoryUtil.generateLocalFileThumbnailPath(context,
    			files.get(itemID).getName());
    	// The path tag is replaced for image files by the file's own path, the key the download
    	// callback searches for.
    	viewHolder.iv.setTag(iconPath);
    	
        viewHolder.iv.setImageResource(R.mipmap.default_file_icon);
    	
        if (files.get(itemID).isDirectory()) {
            viewHolder.iv.setImageResource(R.mipmap.folder_im);
        } else {
            String[] imgArray = context.getResources().getStringArray(R.array.fileEndingImage);
            if (IconVerification.checkEndsWithInStringArray(files.get(itemID).getName(), imgArray)) {
            	holder.iv.setTag(files.get(itemID).getPath());
            	if(null == mDownloader) {
            		mDownloader = new ImageDownloader();
            	}
            	holder.iv.setImageResource(R.mipmap.default_file_icon);
                if (null != mDownloader) { 
                	mDownloader.imageDownload(files.get(itemID).getPath(), holder.iv, null, 2, new File(iconPath).getParent(), context, new OnImageDownload() {
						
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
							 // The view is found by tag, so if the row was recycled for another
							 // file its tag no longer matches and the bitmap is dropped; clearing
							 // the tag afterwards stops later lookups with the same key from
							 // matching this view.
							 ImageView downloadView = (ImageView) listView.findViewWithTag(c_url);
							 if (downloadView != null) {
								 downloadView.setImageBitmap(bitmap);
								 downloadView.setTag("");
							 }
						}
					});
                }
            } else {

                String thumnailPath = DirectoryUtil.generateLocalFileThumbnailPath(context, files.get(itemID).getName());
                IconVerification.fileIconClass(context, listView, viewHolder.iv, 0, files.get(itemID).getName(), false,
                        thumnailPath, null);
            }
        }
    }

    /**
     * getView refills the list on the next bind.
     */
    public void clearCacheState() {
        if (isSelected != null) {
            isSelected.clear();
        }
    }
    
    public void unCheckBox() {
        if (holder != null) {
            holder.checkBox.setChecked(false);
        }
    }

    public class ViewHolder {
        public CheckBox checkBox;
        public MyImageView iv;
        public TextView tv_name;
        public TextView file_size;
        public File item = null;
        public String name;
    }

    private class ViewOnClickListener implements android.view.View.OnClickListener {

        private int index;
        private int viewTypeID;
        private String path;

        public ViewOnClickListener(String path, int index, int viewTypeID) {
            this.index = index;
            this.path = path;
            this.viewTypeID = viewTypeID;
        }

        @Override
        public void onClick(View arg0) {
            // A checkbox toggles before its click listener runs, so isChecked is the new state.
            // Unchecking removes the path; checking with fewer than 10 selected accepts files of 1
            // to 1073741824 bytes and rejects empty ones with a toast. Example: with 10 paths
            // selected, checking an eleventh box unchecks it and shows the prompt.
            if (viewTypeID == 1) {
                if (!((CheckBox) arg0).isChecked()) {
                    ((CheckBox) arg0).setChecked(false);
                    selectedFiles.remove(path);
                } else if (selectedFiles.size() < 10) {
                    if (((CheckBox) arg0).isChecked()) {
                    	// files larger than 1 GB are rejected
                    	if (new File(path).length() > 1073741824L) {
                    		Toast.makeText(context,context.getString(R.string.filebrowser_bigger_than_1GB),
                                    Toast.LENGTH_SHORT).show();
                    		((CheckBox) arg0).setChecked(false);
                    	} else if (new File(path).length() > 0) {
                    		((CheckBox) arg0).setChecked(true);
                    		selectedFiles.add(path);
                    	} else {
                    		Toast.makeText(context, context.getString(R.string.filebrowser_smaller_than_zero),
                                    Toast.LENGTH_SHORT).show();
                    		((CheckBox) arg0).setChecked(false);
                    	}
                    } else {
                        if (!((CheckBox) arg0).isChecked()) {
                            ((CheckBox) arg0).setChecked(false);
                            selectedFiles.remove(path);
                        }
                    }
                } else {
                    ((CheckBox) arg0).setChecked(false);
                    Toast.makeText(context, context.getResources().getString(R.string.select_file_prompt),
                            Toast.LENGTH_SHORT).show();
                }

            } else if (viewTypeID == 2) {
                if (((CheckBox) arg0).isChecked()) {
                    ((CheckBox) arg0).setChecked(true);
                    selectedFiles.add(path);
                } else {
                    ((CheckBox) arg0).setChecked(false);
                    selectedFiles.remove(files.get(index));
                }
            }
        }
    }
}
