/*
 * Empty type with no members; implementers gain no required behavior.
 */
package com.huawei.onebox.view.mdmview;

public interface ITextDao
{
}
