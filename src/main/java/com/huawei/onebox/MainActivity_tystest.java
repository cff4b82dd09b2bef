/*
 * Times three ways of copying the same video file from external storage into a test folder:
 * through SvnRandomAccessFile, a plain RandomAccessFile and SvnFileOutputStream. Each public
 * method takes a View so it can serve as a click callback, reads the source in chunks into the
 * shared buffer, writes each chunk, then logs start, end and elapsed milliseconds and shows a
 * toast. onCreate must set srcPath and targetPath before any of them runs.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileOutputStream;
import com.huawei.svn.sdk.fsm.thirdpart.zip.SvnRandomAccessFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MainActivity_tystest extends Activity {

    /**
     * 12 * 1024 = 12288 bytes per read; one buffer is reused by all three methods, which works
     * because click callbacks run one at a time on the main thread.
     */
    private byte[] buf = new byte[12 * 1024];

    private String srcPath;

    private String targetPath;

    private static final String TAG = "MainActivity_tystest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tystest);
        srcPath = Environment.getExternalStorageDirectory()
                + "/2222.mp4";
        // Target folder for all three copies; each method writes under its own file name so the
        // outputs can be compared side by side.
        targetPath = Environment.getExternalStorageDirectory() + "/test";
    }

    public void svn(View view) throws IOException {
        FileInputStream fi = new FileInputStream(srcPath);
        SvnFile f = new SvnFile(targetPath, "svn_2222.mp4");
        SvnRandomAccessFile r = new SvnRandomAccessFile(f, "rw");
        int l = (int) new File(srcPath).length();
        int current = 0;

        long startTime = System.currentTimeMillis();
        Log.e(TAG, "SvnRandomAccessFile: 开始时间：" + startTime);
        int len = 0;
        try {
            // read returns -1 at end of file; only len bytes of each chunk are written, since the
            // last read usually fills just part of the buffer.
            while ((len = fi.read(buf)) != -1) {
                r.write(buf, 0, len);
                current += len;
            }
        } finally {
            // Nested finally blocks close the input even if closing the output throws.
            try {
                r.close();
            } finally {
                fi.close();
            }
        }
        // The end time is taken after close, so the elapsed figure includes closing: start 1000
        // and end 1850 log a diff of 850 ms.
        long endTime = System.currentTimeMillis();
        Log.e(TAG, "SvnRandomAccessFile: 结束时间：" + endTime);
        Log.e(TAG, "SvnRandomAccessFile diff :" + (endTime - startTime));
        Log.e(TAG,
                "===============================================================");
        Toast.makeText(this, "SvnRandomAccessFile 写完成", Toast.LENGTH_SHORT)
                .show();
    }

    public void src(View view) throws IOException {
        FileInputStream fi = new FileInputStream(srcPath);

        File newFile = new File(targetPath, "src_2222.mp4");
        RandomAccessFile r;

        // Mode rw creates the file if it is missing.
        r = new RandomAccessFile(newFile, "rw");

        int l = (int) new File(srcPath).length();
        int current = 0;
        long startTime = System.currentTimeMillis();
        Log.e(TAG, "RandomAccessFile: 开始时间：" + startTime);
        int len = 0;
        try {
            while ((len = fi.read(buf)) != -1) {
                r.write(buf, 0, len);
                current += len;
            }
        } finally {
            try {
                r.close();
            } finally {
                fi.close();
            }
        }
        long endTime = System.currentTimeMillis();
        Log.e(TAG, "RandomAccessFile: 结束时间：" + endTime);
        Log.e(TAG, "RandomAccessFile diff :" + (endTime - startTime));
        Log.e(TAG,
                "===============================================================");
        Toast.makeText(this, "RandomAccessFile 写完成", Toast.LENGTH_SHORT).show();

    }

    public void svnFileOutPut(View view) throws IOException {
        FileInputStream fi = new FileInputStream(srcPath);
        SvnFile newFile = new SvnFile(targetPath, "svnfileout_2222.mp4");
        SvnFileOutputStream svnFo = new SvnFileOutputStream(newFile, false);
        int current = 0;
        long startTime = System.currentTimeMillis();
        Log.e(TAG, "svnFileOutputStream: 开始时间：" + startTime);
        int len = 0;
        try {
            while ((len = fi.read(buf)) != -1) {
                svnFo.write(buf, 0, len);
                current += len;
            }
        } finally {
            try {
                svnFo.close();
            } finally {
                fi.close();
            }
        }
        long endTime = System.currentTimeMillis();
        Log.e(TAG, "svnFileOutputStream: 开始时间：结束时间：" + endTime);
        Log.e(TAG, "svnFileOutputStream diff :" + (endTime - startTime));
        Log.e(TAG,
                "===============================================================");
        Toast.makeText(this, "svnFileOutputStream 写完成", Toast.LENGTH_SHORT)
                .show();

    }
}
