/*
 * Builds the ViewPager's pages on demand: instantiateItem decodes the file at its position into a
 * new ImageView and adds it to the container, and destroyItem removes it again. The page object is
 * the view itself, so isViewFromObject is an identity check.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.onebox.R;
import com.huawei.onebox.util.image.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Full-screen pages of LookImageActivity, one image file each, decoded to about the screen size.
 * Every decoded bitmap is added to the activity's list, which recycles them when it closes. A tap
 * on a page sends message 1 to the activity's handler, which shows or hides its bars.
 */
public class LookImageAdapter extends PagerAdapter {

    private Context context;

    private List<String> imageUrlList;

    private Handler handler;

    /**
     * Owned by the activity; each instantiateItem appends to it, so paging back to a page whose
     * view was destroyed decodes that file again and adds a second entry.
     */
    private List<SoftReference<Bitmap>> browserBitmaps;

    public LookImageAdapter(Context context, List<String> imageUrlList, Handler handler,
            List<SoftReference<Bitmap>> browserBitmaps) {
        this.context = context;
        this.imageUrlList = imageUrlList;
        this.handler = handler;
        this.browserBitmaps = browserBitmaps;
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The screen size in pixels is the target of the decode, for example 1080 by 1920 on such
        // a display.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = BitmapUtil.createImageThumbnail(imageUrlList.get(position),
                metrics.widthPixels, metrics.heightPixels);
        // A file that cannot be decoded shows the empty picture and adds nothing to the list.
        if (bitmap != null) {
            browserBitmaps.add(new SoftReference<Bitmap>(bitmap));
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.empty_pic);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code 1 is sent; what a tap does is left to the handler.
                handler.sendEmptyMessage(1);
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's bitmap stays in the shared list after its view is removed.
        container.removeView((View) object);
    }
}
