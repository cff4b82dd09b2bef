/*
 * Empty class with no fields or methods; it only declares a type name.
 */
package com.huawei.onebox.view.resolve.extend;

public class ListCheckboxWrapper
{

}
