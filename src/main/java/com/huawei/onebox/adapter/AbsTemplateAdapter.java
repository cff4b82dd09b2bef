/*
 * Keeps the item list behind a list-view adapter and offers add, remove, clear and sort operations
 * that change it and then tell the view to redraw. The list passed in is stored as is, not copied,
 * so edits through the adapter and edits by the caller land in the same list. Sorting uses the
 * comparator from the last sort call or, if there is none, the one from getDefaultComparator. Bulk
 * adds and resets re-sort with it, while single-item adds and removes keep positions as given.
 * Subclasses supply getView and reach the data through objectList or getObjectList.
 */
package com.huawei.onebox.adapter;

import android.view.View;
import android.widget.BaseAdapter;

import com.huawei.onebox.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * BaseAdapter的模板类，封装了数据列表的增删、清空和排序等通用操作。
 *
 */
public abstract class AbsTemplateAdapter<T> extends BaseAdapter {
    private static final String TAG = AbsTemplateAdapter.class.getSimpleName();

    /**
     * Set by sort; if still null when first needed, getComparator fills it with the default, which
     * then stays until sort is called again.
     */
    private Comparator<T> comparator;
    protected List<T> objectList = null;

    /**
     * A null argument is replaced with a new empty ArrayList, so objectList is non-null after
     * construction.
     */
    public AbsTemplateAdapter(List<T> translateList) {
        if (translateList == null) {
            objectList = new ArrayList<T>();
        } else {
            objectList = translateList;
        }
    }

    @Override
    public int getCount() {
        return (objectList != null) ? objectList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0..size-1.
        return (objectList != null) ? objectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes after sorting or an insert in front
        // of it.
        return position;
    }

    protected List<T> getObjectList() {
        return objectList;
    }

    /**
     * The comparator is kept so later addDatas and resetDatas calls keep the same order;
     * sort(null) falls back to the default comparator through getComparator.
     */
    public void sort(Comparator<T> comparator) {
        this.comparator = comparator;
        doSort();
        notifyDataSetChanged();
    }

    protected Comparator<T> getComparator() {
        if (comparator == null) {
            comparator = getDefaultComparator();
        }
        return comparator;
    }

    /**
     * Every pair compares equal, and Collections.sort is stable, so sorting with this default
     * keeps the current order.
     */
    protected Comparator<T> getDefaultComparator() {
        return new Comparator<T>() {

            @Override
            public int compare(T lhs, T rhs) {
                return 0;
            }
        };
    }

    private void doSort() {
        Collections.sort(objectList, getComparator());
    }

    /**
     * A null argument returns false without searching the list.
     */
    public boolean contains(T data) {
        return ((objectList != null) && (data != null)) ? objectList.contains(data) : false;
    }

    public void addData(T data) {
        if (data != null) {
            if (objectList != null) {
                objectList.add(data);
                notifyDataSetChanged();
            } else {
                LogUtil.e(TAG, "data list is null");
            }
        }

    }

    /**
     * The index must lie in 0..size; List.add throws otherwise. Unlike addDatas, the list is not
     * re-sorted afterwards.
     */
    public void addData(int index, T data) {
        if (data != null) {
            if (objectList != null) {
                objectList.add(index, data);
                notifyDataSetChanged();
            } else {
                LogUtil.e("E", "data list is null");
            }
        }
    }

    /**
     * The new items are appended and then the whole list is re-sorted, so they may not stay at the
     * end.
     */
    public void addDatas(List<T> datasList) {
        if (datasList != null) {
            objectList.addAll(datasList);
            doSort();
            notifyDataSetChanged();
        }
    }

    public void resetDatas(List<T> datasList) {
        if (datasList != null) {
            objectList.clear();
            objectList.addAll(datasList);
            doSort();
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first element equal to item by equals; an item not in the list leaves it
     * unchanged but the view is still notified.
     */
    public void removeData(T item) {
        if (item != null) {
            objectList.remove(item);
            notifyDataSetChanged();
        }
    }

    public void cleanListDatasAndNotify() {
        if (objectList != null) {
            objectList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * clean list datas only,not call notifyDataSetChanged
     */
    public void cleanListDatasOnly() {
        if (objectList != null) {
            objectList.clear();
        }
    }

    /**
     * ViewHolder的接口，使用这个接口，会根据holder类更加灵活的展示ui内容
     *
     */
    public interface IViewHolder<T> {
        /**
         * 获取当前holder类所映射的view实例
         */
        View getHolderView();

        /**
         * 获取holder类的数据实体
         */
        T getHolderDate();

        /**
         * 用于holder类的自我更新
         */
        void updataHolderView();
    }

}
