package com.huawei.onebox.newfragment.argument;

/**
 * Argument holder of the share tab. The share lists keep their own paging state, so it carries no
 * fields.
 */
public class ShareActionArgs extends Arguments {

}
