package com.huawei.onebox.util.image;

/**
 * Cache key holding a file path and where its image currently is; the state starts as unknown and
 * ImageCache updates it.
 */
public class PathHolder {
public enum ImageSourceState {
    //unknown state
    LOAD_STATE_WHERE_UNKNOW,    
    //loaded from network
    LOAD_STATE_WHERE_NETWORK,
    //loaded from local ,cache or any other 
    LOAD_STATE_WHERE_LOCAL,
    //image is being loaded
    LOAD_STATE_WHERE_LOADDING,
    //exist in memory
    LOAD_STATE_WHERE_MEMERY;
}
    protected String filePath;
    private ImageSourceState imageState = ImageSourceState.LOAD_STATE_WHERE_UNKNOW;
    
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public ImageSourceState getImageState() {
        return imageState;
    }

    public void setImageState(ImageSourceState imageState) {
        this.imageState = imageState;
    }
    
    
}
