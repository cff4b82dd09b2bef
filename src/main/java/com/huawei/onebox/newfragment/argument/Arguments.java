/*
 * Empty base type that the page argument holders extend, with no state of its own.
 */
package com.huawei.onebox.newfragment.argument;

public class Arguments {

}
