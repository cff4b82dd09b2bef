/*
 * Streams a multipart/form-data HTTP body whose progress and stop signal go through a
 * ResponseHandlerInterface. Text parts are written at once into an in-memory buffer, while files,
 * a single InputStream and fixed-size slices of a file (FileByPart) are only recorded and read
 * during writeTo. getContentLength sums the buffer, every recorded file or slice and the stream's
 * available bytes, and writeTo turns that sum into the progress total. writeTo sends the buffer,
 * then the stream, then whole files, then slices. Before each chunk it asks
 * progressHandler.isNotStoped() and stops early when that returns false.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.util.DateUtil;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Lengths come from the buffer, files and slices and do not depend on the request, so the same
 * instance can be replayed only if setIsRepeatable(true) is set and the stream part is absent.
 */
class SimpleMultipartEntity implements HttpEntity {
    private static final String LOG_TAG = "huawei_SimpleMultipartEntity";

    private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    private static final byte[] CR_LF = ("\r\n").getBytes();

    private static final byte[] TRANSFER_ENCODING_BINARY = "Content-Transfer-Encoding: binary\r\n".getBytes();

    private List<FileEntity> fileParts = new ArrayList<FileEntity>();
    private List<FileByPart> fileByParts = new ArrayList<FileByPart>();

    private String boundary = null;
    // The buffer where data that is going to be transmitted is stored

    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    // The stream of data that will be transmitted; its length is counted
    // separately from out when calculating the content length
    private InputStream streamEntity;

    /**
     * Narrowed to int in writeTo and used only as the denominator for progress messages.
     */
    private int totalSize;

    private boolean isRepeatable = false;

    /**
     * Running count of bytes reported through updateProgress; writeTo resets it to zero on each
     * call.
     */
    private int bytesWritten;

    private boolean hasBeenStoped = false;

    private ResponseHandlerInterface progressHandler;

    private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    private byte[] boundaryLine;
    private byte[] boundaryEnd;

    public SimpleMultipartEntity(ResponseHandlerInterface progressHandler) {
        final StringBuilder buf = new StringBuilder();
        final Random rand = new Random();
        // Thirty characters, each picked at random from the 64-symbol MULTIPART_CHARS alphabet,
        // make the boundary token sent in getContentType.
        for (int i = 0; i < 30; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        this.boundary = buf.toString();
        this.boundaryLine = ("--" + this.boundary + "\r\n").getBytes();
        this.boundaryEnd = ("--" + this.boundary + "--\r\n").getBytes();
        boundaryLine = ("\r\n").getBytes();
        boundaryEnd = ("\r\n").getBytes();
        this.progressHandler = progressHandler;
    }

    /**
     * Writes the whole text part into out right away, so its bytes count toward getContentLength
     * before writeTo runs.
     */
    public void addPart(final String key, final String value, final String contentType) {
        try {
            out.write(boundaryLine);
            out.write(createContentDisposition(key));
            out.write(createContentType(contentType));
            out.write(CR_LF);
            out.write(value.getBytes());
            out.write(CR_LF);
        } catch (final IOException e) {
            Log.e(LOG_TAG, "addPart ByteArrayOutputStream exception", e);
        }

    }

    public void addPart(final String key, final String value) {
        addPart(key, value, "text/plain; charset=UTF-8");
    }

    public void addPart(final String key, final File file) {
        addPart(key, file, null);
    }

    public void addPart(final String key, final File file, String type) {
        // A null type falls back to application/octet-stream.
        if (type == null) {
            type = APPLICATION_OCTET_STREAM;
        }
        fileParts.add(new FileEntity(key, file, type));
    }

    /**
     * Same effect as the (int, int, File, String) overload, with the arguments in a different
     * order; type is not stored.
     */
    public void addPart(File file, int blockIndex, int blockNumber, String type) {
        fileByParts.add(new FileByPart(file, blockIndex, blockNumber));
    }

    /**
     * Only the stream is kept; key, streamName and type are dropped. A second call replaces any
     * earlier stream.
     */
    public void addPart(final String key, final String streamName, final InputStream inputStream, String type)
            throws IOException {
        this.streamEntity = inputStream;
    }

    public void addPart(int blockIndex, int blockNumber, File targetFile, String type) {
        fileByParts.add(new FileByPart(targetFile, blockIndex, blockNumber));
    }

    private byte[] createContentType(final String type) {
        String result = "Content-Type: " + type + "\r\n";
        return result.getBytes();
    }

    private byte[] createContentDisposition(final String key) {
        return ("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes();
    }

    private byte[] createContentDisposition(final String key, final String fileName) {
        return ("Content-Disposition: form-data; name=\"" + key + "\"" + "; filename=\"" + fileName + "\"\r\n")
                .getBytes();
    }

    /**
     * Reports the running total, not the increment: writing 100 bytes and then 50 sends (100,
     * total) and then (150, total).
     */
    private void updateProgress(int count) {
        bytesWritten += count;
        progressHandler.sendProgressMessage(bytesWritten, totalSize);
    }

    @Override
    public long getContentLength() {
        // Returns -1 as soon as any file or slice reports a negative length. For the stream,
        // available() may be less than what read() later delivers.
        long contentLen = out.size();
        for (FileEntity filepart : fileParts) {
            long len = filepart.getTotalLength();
            if (len < 0) {
                return -1;
            }
            contentLen += len;
        }
        for (FileByPart filebyPart : fileByParts) {
            long len = filebyPart.getTotalLength();
            if (len < 0) {
                return -1;
            }
            contentLen += len;
        }
        try {
            if (streamEntity != null) {
                // An IOException from available() is printed and the stream's length is left out
                // of the sum.
                contentLen += streamEntity.available();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLen;
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public Header getContentType() {
        // The boundary in this header is the random token built in the constructor.
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    public void setIsRepeatable(boolean isRepeatable) {
        this.isRepeatable = isRepeatable;
    }

    @Override
    public boolean isRepeatable() {
        return isRepeatable;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        String currentTime;
        try {
            // Resets the per-call state so a repeated writeTo does not carry over an earlier stop
            // or byte count.
            hasBeenStoped = false;
            currentTime = DateUtil.formatLTime(System.currentTimeMillis());
            Log.i("now start upload part!", "time:" + currentTime);
            bytesWritten = 0;
            // getContentLength runs again here because addPart calls may have changed the parts
            // since it was last read.
            totalSize = (int) getContentLength();
            out.writeTo(outstream);
            // The whole buffered text is reported as one progress step.
            updateProgress(out.size());
            if (streamEntity != null) {
                byte[] tmp = new byte[4096];
                int l;
                try {
                while ((l = streamEntity.read(tmp)) != -1) {
                    // The stop check runs before each write, so the chunk just read is discarded
                    // once a stop is seen.
                    if (!progressHandler.isNotStoped()) {
                        hasBeenStoped = true;
                        progressHandler.onTaskStoped();
                        break;
                    }
                    outstream.write(tmp, 0, l);
                    updateProgress(l);
                }
                outstream.flush();
                } finally {
                    try {
                        // The stream is closed even after a stop or a failed write, so it cannot
                        // be read a second time.
                        streamEntity.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Cannot close input stream", e);
                    }
                }
            }
            for (FileEntity filePart : fileParts) {
                // A stop seen between files skips the remaining parts and the closing boundaryEnd
                // bytes.
                if (!progressHandler.isNotStoped()) {
                    return;
                }
                filePart.writeTo(outstream);
            }
            if (!progressHandler.isNotStoped()) {
                return;
            }
            for (FileByPart filebyPart : fileByParts) {
                if (!progressHandler.isNotStoped()) {
                    return;
                }
                filebyPart.writeTo(outstream);
            }
            // Written only after every part finished without a stop.
            outstream.write(boundaryEnd);
        } catch (IOException e) {
            SDKLogUtil.e(LOG_TAG, e.getMessage());
            throw e;
        } finally {
            if (out != null) {
                out.close();
            }
            // The stop callback runs again here even if a read loop already called it.
            if (hasBeenStoped || !progressHandler.isNotStoped()) {
                progressHandler.onTaskStoped();
            }
            currentTime = DateUtil.formatLTime(System.currentTimeMillis());
            Log.i("now start upload part!", "time:" + currentTime);
            // Closing outstream ends the request body for the caller as well.
            outstream.close();
        }
    }

    @Override
    public void consumeContent() throws IOException, UnsupportedOperationException {
        if (isStreaming()) {
            throw new UnsupportedOperationException("Operate exception");
        }

    }

    @Override
    public InputStream getContent() throws IOException, UnsupportedOperationException {
        throw new UnsupportedOperationException("getContent() not support. please use writeTo() ");
    }

    private class FileEntity {
        public byte[] header;
        public File file;

        public FileEntity(final String key, final File file, final String type) {
            header = createHeader(key, file.getName(), type);
            this.file = file;
        }

        /**
         * headerStream is empty when returned, so header adds zero bytes and getTotalLength equals
         * the file length.
         */
        private byte[] createHeader(final String key, final String filename, final String type) {
            ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
            return headerStream.toByteArray();
        }

        public long getTotalLength() {
            long streamLength = file.length();
            return header.length + streamLength;
        }

        /**
         * Reads in 12 KiB chunks and reports each chunk through updateProgress as it is written.
         */
        public void writeTo(final OutputStream out) throws IOException {
            FileInputStream inputStream = new FileInputStream(file);
            try {
            int l;
            int buffersize = 1024 * 12;
            byte[] tmp = new byte[buffersize];
            while ((l = inputStream.read(tmp)) != -1) {
                if (!progressHandler.isNotStoped()) {
                    hasBeenStoped = true;
                    progressHandler.onTaskStoped();
                    break;
                }
                out.write(tmp, 0, l);
                updateProgress(l);
            }
            out.flush();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.w(LOG_TAG, "Close stream exception", e);
                }
            }
        }
    }

    /**
     * A one-based slice of a file. Block i covers SINGLE_FILEPART_MAXSIZE bytes starting at offset
     * (i - 1) * SINGLE_FILEPART_MAXSIZE, and the last block, blockIndex == blockNumber, covers
     * whatever remains.
     */
    private class FileByPart {
        public File file;
        public int blockIndex;
        public int blockNumber;

        public FileByPart(File file, int blockIndex, int blockNumber) {
            super();
            this.file = file;
            this.blockIndex = blockIndex;
            this.blockNumber = blockNumber;
        }

        /**
         * Taking M as SINGLE_FILEPART_MAXSIZE, a file of 10M + 3 bytes split into blockNumber 11
         * gives M for blocks 1 to 10 and 10M + 3 - 10M = 3 for block 11.
         */
        public long getTotalLength() {
            return blockIndex < blockNumber ? Constants.SINGLE_FILEPART_MAXSIZE
                    : (file.length() - ((blockNumber - 1) * Constants.SINGLE_FILEPART_MAXSIZE));
        }

        public void writeTo(final OutputStream out) throws IOException {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            try {
                int n = 0;
                int buffersize = 1024 * 12;
                byte[] buff = new byte[buffersize];
                boolean isAlreadStoped = false;
                // The first block starts at offset 0, so no seek is needed before reading.
                if (blockIndex == 1 && blockIndex < blockNumber) {
                    long readLength = 0;
                    // Full 12 KiB reads continue until fewer than one buffer's worth remains to
                    // reach M, and the tail is read separately below.
                    while (readLength < Constants.SINGLE_FILEPART_MAXSIZE - buffersize) {
                        if (!progressHandler.isNotStoped()) {
                            hasBeenStoped = true;
                            progressHandler.onTaskStoped();
                            isAlreadStoped = true;
                            break;
                        }
                        n = raf.read(buff, 0, buffersize);
                        // readLength advances by buffersize rather than by n, so it tracks the
                        // planned position within the block.
                        readLength += buffersize;
                        updateProgress(n);
                        out.write(buff, 0, n);
                    }
                    // Reads the tail of M - readLength bytes. For example, with M equal to 10
                    // buffers, the loop stops at readLength = 9 buffers and the tail is one more
                    // buffer.
                    if (!isAlreadStoped && readLength <= Constants.SINGLE_FILEPART_MAXSIZE) {
                        if (progressHandler.isNotStoped()) {
                            n = raf.read(buff, 0, (int) (Constants.SINGLE_FILEPART_MAXSIZE - readLength));
                            updateProgress(n);
                            out.write(buff, 0, n);
                        } else {
                            hasBeenStoped = true;
                            progressHandler.onTaskStoped();

                        }
                    }
                    out.flush();
                } else if (blockIndex < blockNumber) {
                    // Moves to the start of this block; blockIndex 3 seeks to offset 2M.
                    raf.seek(Constants.SINGLE_FILEPART_MAXSIZE * (blockIndex - 1));
                    long readLength = 0;
                    while (readLength < Constants.SINGLE_FILEPART_MAXSIZE - buffersize) {
                        if (!progressHandler.isNotStoped()) {
                            hasBeenStoped = true;
                            progressHandler.onTaskStoped();
                            isAlreadStoped = true;
                            break;
                        }
                        n = raf.read(buff, 0, buffersize);
                        readLength += buffersize;
                        updateProgress(n);
                        out.write(buff, 0, n);
                    }
                    if (!isAlreadStoped && readLength <= Constants.SINGLE_FILEPART_MAXSIZE) {
                        if (progressHandler.isNotStoped()) {
                            n = raf.read(buff, 0, (int) (Constants.SINGLE_FILEPART_MAXSIZE - readLength));
                            updateProgress(n);
                            out.write(buff, 0, n);
                        } else {
                            hasBeenStoped = true;
                            progressHandler.onTaskStoped();
                        }
                    }
                    out.flush();
                } else {
                    // The last block reads from offset (blockNumber - 1) * M until the end of the
                    // file, instead of a fixed count.
                    raf.seek(Constants.SINGLE_FILEPART_MAXSIZE * (blockNumber - 1));
                    // over is that starting offset, so readLength + over is the planned file
                    // position after each read.
                    long over = Constants.SINGLE_FILEPART_MAXSIZE * (blockNumber - 1);
                    long readLength = 0;
                    int l;
                    while ((l = raf.read(buff, 0, buffersize)) != -1) {
                        if (!progressHandler.isNotStoped()) {
                            hasBeenStoped = true;
                            progressHandler.onTaskStoped();
                            break;
                        }
                        out.write(buff, 0, l);
                        readLength += buffersize;
                        // Progress is reported for each chunk except the one whose planned
                        // position reaches or passes the file's length.
                        if (readLength + over < this.file.length()) {
                            updateProgress(l);
                        }
                    }
                    out.flush();
                }
            } finally {
                if (raf != null) {
                    raf.close();
                }
                out.flush();
                System.gc();
            }
        }
    }

}
