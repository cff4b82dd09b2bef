package com.huawei.onebox.entities;

/**
 * One picture folder in the picture browser: its name, how many pictures it holds and the picture
 * shown on its tile.
 */
public class ImageBean {
    private String folderName;
    private int imageCounts;
    private String topImagePath;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }
}
