/*
 * Contract with two callbacks: one taking a select-all checked flag, one taking a folder's id,
 * name and path.
 */
package com.huawei.onebox.view.resolve.extend;

public interface IFileList {
	public void updateSelectAll(boolean checked);

	public void updateCurrentFolder(String id, String name, String filepath);

}
