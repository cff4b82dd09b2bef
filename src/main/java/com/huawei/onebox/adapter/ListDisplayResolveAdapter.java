package com.huawei.onebox.adapter;

import com.huawei.onebox.operation.group.BasicItemOperation;

import java.util.Comparator;
import java.util.List;

/**
 * This is a base adapter that keeps a multi-select flag and an optional item operation typed to
 * the same data.
 */
public abstract class ListDisplayResolveAdapter<DataType,OperationType extends BasicItemOperation<DataType>> extends
        AbsTemplateAdapter<DataType> {

    public static final String TAG = ListDisplayResolveAdapter.class.getSimpleName();

    /**
     * The flag is only stored here; subclasses read it through isMultiMode to switch their rows.
     */
    private boolean multiMode = false;

    /**operation can be null*/
    private OperationType operation;

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    /**
     * @return return the operation if it has
     * */
    public OperationType getOperation() {
        return operation;
    }

    public void setOperation(OperationType operation) {
        this.operation = operation;
    }

    public ListDisplayResolveAdapter(List<DataType> datasList) {
        super(datasList);
    }

    /**
     * it will be overridden and the sub class can sort the order of data items
     * here
     *
     * @return Comparator
     * */
    @Override
    protected Comparator<DataType> getDefaultComparator() {
        // This returns the superclass comparator unchanged. A subclass overrides it to change the
        // order of the data items.
        return super.getDefaultComparator();
    }

}
