/*
 * Shows a grid of albums, each cell with a thumbnail of the album's first file, a title, a file
 * count and a checkbox tied to the AlbumEntity's selected flag. Each cell's ViewHolder owns a
 * Handler that receives the results of AbsImageLoader callbacks and applies them on the thread
 * that created it, which is the thread running getView. Every bind raises the holder's generation
 * counter and tags load messages with it, so results meant for an earlier bind of a recycled cell
 * are dropped. The holder keeps the bitmap it last showed and recycles it once a newer one
 * replaces it.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.entities.AlbumEntity;
import com.huawei.onebox.util.image.AbsImageLoader;

import java.io.File;
import java.util.List;

public class AlbumCatchSettingAdapter extends AbsTemplateAdapter<AlbumEntity> {
    
    /**
     * Message codes for the holder's handler; arg1 carries the bind generation the load belongs
     * to.
     */
    protected final static int LOAD_IMAGE_FAILURE = 0;
    
    protected final static int LOAD_IMAGE_SUCCESS = 1;
    
    Context context;
    
    LayoutInflater inflater;
    
    public AlbumCatchSettingAdapter(Context context, List<AlbumEntity> translateList) {
        super(translateList);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a new view; a recycled view carries its holder in the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.getLayoutView(convertView, parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listeners read the holder's albumEntity field at click time, so they act on the
        // entity from the latest bind.
        holder.initListener();
        holder.BinddingViewByHolderDate(getItem(position));
        return convertView;
    }
    
    /**
     * note 图片就一张
     */
    class ViewHolder {
        View contentView = null;
        
        ImageView group_image = null;
        
        CheckBox child_checkbox = null;
        
        TextView group_count = null;
        
        TextView group_title = null;
        
        AlbumEntity albumEntity;
        
        Bitmap contentBitmap = null;
        
        AbsImageLoader loader = null;
        
        /**
         * Raised on each bind; e.g. a cell bound to album A (generation 1) and then recycled for
         * album B (generation 2) ignores A's late result, because arg1 1 is not 2.
         */
        int bindGeneration = 0;

        Handler selfHandler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                
                switch (msg.what) {
                    case LOAD_IMAGE_FAILURE:
                        // A failure from an earlier bind is skipped so it cannot blank the current
                        // album's image.
                        if (msg.arg1 != bindGeneration) {
                            break;
                        }
                        group_image.setImageResource(R.mipmap.empty_pic);
                        break;
                    
                    case LOAD_IMAGE_SUCCESS:
                        if (msg.arg1 != bindGeneration) {
                            break;
                        }
                        // The old bitmap is recycled only after the new one is set, so the
                        // ImageView is never left showing a recycled bitmap.
                        Bitmap oldBitmap = contentBitmap;
                        contentBitmap = (Bitmap) msg.obj;
                        // A null or already recycled bitmap falls back to the empty placeholder.
                        if (null != contentBitmap && !contentBitmap.isRecycled()) {
                            group_image.setImageBitmap(contentBitmap);
                        } else {
                            group_image.setImageResource(R.mipmap.empty_pic);
                        }
                        // 回收上一个图片
                        if (null != oldBitmap && !oldBitmap.isRecycled()) {
                            oldBitmap.recycle();
                        }
                        
                        break;
                    
                    default:
                        super.handleMessage(msg);
                        break;
                }
                
            }
        };
        
        /**
         * 设置调用内容的监听调用
         */
        public void initListener() {
            // A tap on the cell flips both the entity flag and the checkbox so the two stay in
            // step.
            contentView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    if (albumEntity.isSelected()) {
                        albumEntity.setSelected(false);
                        child_checkbox.setChecked(false);
                    } else {
                        albumEntity.setSelected(true);
                        child_checkbox.setChecked(true);
                    }
                }
            });
            // A CheckBox toggles its own checked state before its click listener runs, so only the
            // entity flag needs flipping here.
            child_checkbox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    if (albumEntity.isSelected()) {
                        albumEntity.setSelected(false);
                    } else {
                        albumEntity.setSelected(true);
                    }
                }
            });
        }
        
        /**
         * Inflated with the parent but not attached, so layout params come from the parent while
         * the grid adds the view itself.
         */
        public View getLayoutView(View storaView, ViewGroup parent) {
            this.contentView = inflater.inflate(R.layout.album_grid_child_item, parent, false);
            group_image = (ImageView) contentView.findViewById(R.id.group_image);
            child_checkbox = (CheckBox) contentView.findViewById(R.id.child_checkbox);
            group_count = (TextView) contentView.findViewById(R.id.group_count);
            group_title = (TextView) contentView.findViewById(R.id.group_title);
            
            return contentView;
        }
        
        public void BinddingViewByHolderDate(AlbumEntity albumEntity) {
            this.albumEntity = albumEntity;
            // The final copy is captured by the loader callbacks, tagging their messages with the
            // bind they were started for.
            final int generation = ++bindGeneration;
            // A new loader per bind; its callbacks only post messages, and the handler does the
            // view updates on its own thread.
            loader = new AbsImageLoader() {
                
                @Override
                protected void onLoadSuccess(Bitmap mBitmap) {
                    selfHandler.obtainMessage(LOAD_IMAGE_SUCCESS, generation, 0, mBitmap).sendToTarget();
                }
                
                @Override
                protected void onLoadFailure(String imagePath, LoadType failureType) {
                    selfHandler.obtainMessage(LOAD_IMAGE_FAILURE, generation, 0).sendToTarget();
                }
            };
            // The placeholder is set first so a recycled cell does not show the previous album's
            // picture while loading.
            group_image.setImageResource(R.mipmap.empty_pic);
            if (albumEntity.isSelected()) {
                child_checkbox.setChecked(true);
            } else {
                child_checkbox.setChecked(false);
            }
            group_title.setText(albumEntity.getParent().getName());
            List<File> childs = albumEntity.getChildList();
            int size = childs.size();
            // The count is the size of the child list, e.g. 3 files shows "3".
            group_count.setText(size + "");
            // An empty album starts no load and keeps the placeholder.
            if (size > 0) {
                loader.loadImage(childs.get(0).getAbsolutePath());
            }
        }
    }
}
