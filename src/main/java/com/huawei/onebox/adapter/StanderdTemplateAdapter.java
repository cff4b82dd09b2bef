/*
 * Template base for list adapters: subclasses supply only a StanderdViewHolder factory, and the
 * final getView handles creating, recycling and binding rows through it.
 */
package com.huawei.onebox.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class StanderdTemplateAdapter<T> extends BaseAdapter {

    protected List<T> objectList = null;

    public StanderdTemplateAdapter(List<T> translateList) {
        // A null list is replaced by an empty ArrayList, so getCount returns 0 instead of failing;
        // a non-null list is used by reference.
        if (translateList == null) {
            objectList = new ArrayList<T>();
        }
        else {
            objectList = translateList;
        }
    }

    @Override
    public int getCount() {
        return objectList != null ? objectList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return objectList != null ? objectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        StanderdViewHolder<T> holder = null;
        if (contentView == null) {
            holder = makeNewViewHolder();
            // The view returned by inflateFromXML carries the holder as its tag, so a recycled
            // view leads back to the same holder.
            holder.inflateFromXML(parent).setTag(holder);
        }
        else {
            holder = (StanderdViewHolder<T>)contentView.getTag();
        }
        holder.initViewByData(position, getItem(position));
        // The holder's own view is returned, so getHolderView must give back the view that
        // inflateFromXML created and tagged; otherwise the tag lookup on reuse finds no holder.
        return holder.getHolderView();
    }

    public List<T> getObjectList() {
        return objectList;
    }

    protected abstract StanderdViewHolder<T> makeNewViewHolder();

    public interface StanderdViewHolder<T> {

        public View inflateFromXML(ViewGroup parent);

        public void initViewByData(int position, T data);

        View getHolderView();

        T getHolderDate();
    }

}
