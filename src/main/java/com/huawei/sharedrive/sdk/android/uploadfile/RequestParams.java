/*
 * Collects upload parts in four insertion-ordered groups. When getEntity is called, it adds them
 * to a SimpleMultipartEntity wired to the progress handler in a fixed group order: text values,
 * then streams, then whole files, then file blocks. The order of put calls across groups has no
 * effect on that order.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * The content of an upload request: text values, whole files, one stream and file blocks
 * (block n of a file cut into blocks of Constants.SINGLE_FILEPART_MAXSIZE, counted from 1).
 * getEntity writes them into a SimpleMultipartEntity.
 */
public class RequestParams {

    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();

    private final List<FileBlock> blockParams = new ArrayList<FileBlock>();

    public void put(String key, String value) {
        // Null keys or values are dropped silently; a repeated key replaces the earlier value but
        // keeps its first position.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        // A missing file fails here rather than partway through an upload, and the exception
        // message is the path, or "null" for a null file.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        // The file check comes first, so a bad file with a null key still throws.
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    public void put(String key, InputStream stream) {
        // A null key or a null stream is dropped without error.
        if (key != null && stream != null) {
            streamParams.put(key, stream);
        }
    }

    /**
     * Adds block blockIndex (from 1) of the file cut into blockNumber blocks.
     */
    public void put(int blockIndex, int blockNumber, File file) {
        // There is no validation and no de-duplication, so a block added twice is sent twice.
        blockParams.add(new FileBlock(blockIndex, blockNumber, file));
    }

    HttpEntity getEntity(ResponseHandlerInterface progressHandler) {
        SimpleMultipartEntity entity = new SimpleMultipartEntity(progressHandler);
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            entity.addPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, InputStream> entry : streamParams.entrySet()) {
            try {
                // The key doubles as the part's file name.
                entity.addPart(entry.getKey(), entry.getKey(), entry.getValue(), APPLICATION_OCTET_STREAM);
            } catch (IOException e) {
                // addPart only keeps the stream; it does not read it here
            }
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            entity.addPart(entry.getKey(), entry.getValue());
        }
        for (FileBlock block : blockParams) {
            entity.addPart(block.index, block.number, block.file, APPLICATION_OCTET_STREAM);
        }
        return entity;
    }

    /**
     * Holds the arguments of one block put until getEntity writes the block.
     */
    private static class FileBlock {
        private final int index;
        private final int number;
        private final File file;

        FileBlock(int index, int number, File file) {
            this.index = index;
            this.number = number;
            this.file = file;
        }
    }
}
