/*
 * Maps the integer flag used for entries to Folder (0), File (1) or Unknow (-1).
 */
package com.huawei.onebox.entities;

public enum FileType {
    Folder(0),
    File(1),
    Unknow(-1);

    public static final int FOLDER_TYPE_VALUE = 0;
    public static final int FILE_TYPE_VALUE = 1;
    
    private int value = 0;

    private FileType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * An instance method, so it is called on any constant: File.getFileType(0) gives Folder, and
     * an input such as 5 falls through to Unknow.
     */
    public FileType getFileType(int value) {
        FileType fileType = Unknow;
        switch (value) {
            case FOLDER_TYPE_VALUE:
                fileType = Folder;
                break;
            case FILE_TYPE_VALUE:
                fileType = File;
                break;
        }
        return fileType;
    }
}
