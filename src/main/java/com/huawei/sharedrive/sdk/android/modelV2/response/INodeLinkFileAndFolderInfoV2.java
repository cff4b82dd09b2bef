/*
 * Groups the three parts of one reply (a link, a folder and a file), each held as its own object
 * behind a plain getter and setter; any part stays null until it is set.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * INode、外链、文件夹、文件详细信息模型
 * 
 * 
 */
public class INodeLinkFileAndFolderInfoV2 {

	/**
	 * 外链
	 */
	private LinkInfoV2 link;

	/**
	 * 文件夹
	 */
	private FolderResponse folder;

	/**
	 * 文件
	 */
	private FileInfoResponseV2 file;

	
	public LinkInfoV2 getLink() {
		return link;
	}

	public void setLink(LinkInfoV2 link) {
		this.link = link;
	}

	public FolderResponse getFolder() {
		return folder;
	}

	public void setFolder(FolderResponse folder) {
		this.folder = folder;
	}

	public FileInfoResponseV2 getFile() {
		return file;
	}

	public void setFile(FileInfoResponseV2 file) {
		this.file = file;
	}
	
	
}
