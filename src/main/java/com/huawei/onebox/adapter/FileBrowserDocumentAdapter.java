/*
 * Lists local files and folders with an icon, a name, the day each was last modified and a check
 * box, and keeps track of which rows the user ticks. Tick state lives in checkBoxState, keyed by
 * each file's toString() path, while selectedFiles keeps the absolute paths of ticked files; the
 * click listener updates both together. initCacheState marks every file as unticked at
 * construction. After clearCacheState empties the map, the next getView call fills it again.
 */
package com.huawei.onebox.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.onebox.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * a adapter showing the data structure of fileinfo in FileBrowser ListView .
 */
public class FileBrowserDocumentAdapter extends BaseAdapter {
    private List<File> files = null;
    private Context context = null;
    /**
     * Holds whichever row holder getView bound most recently, so getHolder and unCheckBox act on
     * that single row only.
     */
    private ViewHoder holder;
    private Map<String, Boolean> checkBoxState;

    public ArrayList<String> getSelectedFiles() {
        return selectedFiles;
    }

    private ArrayList<String> selectedFiles = null;

    public ViewHoder getHolder() {
        return holder;
    }

    public Map<String, Boolean> getCheckBoxState() {
        return checkBoxState;
    }

    public FileBrowserDocumentAdapter (List<File> files,Context context) {

        this.files = files;
        this.context = context;
        this.selectedFiles = new ArrayList<String>();
        initCacheState(files);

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
        // get the item
        File item = files.get(position);
        // An empty map means clearCacheState has run, so refilling it here resets every row to
        // unticked before binding. A null map is skipped, although the constructor always creates
        // one.
        if (checkBoxState != null && checkBoxState.size() == 0) {
            initCacheState(files);
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_file_browse, null);
            holder = new ViewHoder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.is_item_select);
            holder.checkBox.setTag(item);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHoder) convertView.getTag();
        }
        // if the item is not a folder set the item picture is file else is
        // folder
        if (!item.isDirectory()) {
            holder.iv.setImageResource(R.mipmap.default_file_icon);
        }
        else {
            holder.iv.setImageResource(R.mipmap.folder_im);
        }
        holder.tv_name.setText(item.getName());
        holder.tv_detail.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.lastModified())));
        holder.checkBox.setTag(item);
        // The map value is unboxed here, so every displayed file needs an entry; initCacheState
        // adds one for each file in the list.
        holder.checkBox.setChecked(checkBoxState.get(item.toString()));
        // A new listener on each bind captures this row's file, so a recycled view never updates
        // the state of the file it showed before.
        holder.checkBox.setOnClickListener(new OnClickListenerImpl(item));
        return convertView;

    }
    private class OnClickListenerImpl implements View.OnClickListener{
        private File file;
        public OnClickListenerImpl(File file){
            this.file = file;
        }
        @Override
        public void onClick(View v) {
            // The box has already toggled when onClick runs, so isChecked gives the new state.
            // Example: ticking /sdcard/a.txt stores true under that key and appends its absolute
            // path; unticking it stores false and removes one copy of the path.
            if(((CheckBox)v).isChecked()) {
                checkBoxState.put(file.toString(),true);
                selectedFiles.add(file.getAbsolutePath());
            }
            else {
                checkBoxState.put(file.toString(),false);
                selectedFiles.remove(file.getAbsolutePath());
            }
        }
    }

    private void initCacheState(List<File> files){
        if(checkBoxState == null){
            checkBoxState = new HashMap<String, Boolean>();
        }
        // Existing keys are overwritten, so calling this again resets any ticked file to false.
        for (File file : files) {
            checkBoxState.put(file.toString(), false);
        }
    }

    public class ViewHoder {
        public ImageView iv;
        public TextView tv_name;
        public TextView tv_detail;
        public CheckBox checkBox;
    }
    public void unCheckBox() {
        if(holder != null) {
            holder.checkBox.setChecked(false);
        }

    }
    /**
     * The map and selectedFiles are emptied. The next getView refills the map with every file
     * unchecked.
     */
    public void clearCacheState() {
        if(checkBoxState != null) {
            checkBoxState.clear();
        }
        selectedFiles.clear();

    }

}
