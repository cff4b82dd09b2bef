/*
 * Downloads folder metadata from the server over HTTP and stores it in local SQLite files. A full
 * request writes the response stream straight into a .db file named by the caller. A change
 * request sends a JSON body, and its response is buffered to a temporary database on external
 * storage. parseSqliteData copies the owner's rows from that temporary database into an app-side
 * database, and the temporary file is deleted afterwards. Both requests build their paths with
 * buildRequestPath and send the caller's authorization value as the Authorization header, through
 * one eagerly created instance reached by getInstance.
 */
package com.huawei.sharedrive.sdk.android.service;

import android.content.Context;
import android.os.Environment;

import com.huawei.sharedrive.sdk.android.db.SqliteService4FilesINodeImpl;
import com.huawei.sharedrive.sdk.android.db.SqlteDBType;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.db.FilesINode;
import com.huawei.sharedrive.sdk.android.model.request.GetChangeMetadataRequest;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * The Synchronization Business Processing Service
 * </p>
 */
public class SyncClient
{
    /**
     * Created when the class loads, so getInstance needs no locking; the class has no other
     * fields, so calls share no state through it.
     */
    private static SyncClient instance = new SyncClient();
    
    /**
     * <p>
     * Construction method
     * </p>
     */
    private SyncClient()
    {
        
    }
    
    /**
     * <p>
     * Get instance
     * </p>
     */
    public static SyncClient getInstance()
    {
        return instance;
    }
    
    /**
     * <p>
     * Get the full文件夹元数据信息
     * </p>
     * 
     * @param ownerID 所有人ID
     * @param folderID folder ID
     * @param authorization 鉴权key
     * @param fileDir directory in which the data file is stored
     * @param fileName name of the data file, without the ".db" suffix
     * @return true if data was received and written, false if the server returned no stream
     * @throws ClientException
     * @throws IOException
     */
    public boolean getFolderMetadata(String ownerID, String folderID, String authorization, String fileDir,
        String fileName)
        throws ClientException, IOException
    {
        InputStream is = null;
        FileOutputStream fos = null;
        boolean result = false;
        try
        {
            // With ownerID "7" and folderID "42" this yields "/api/v1/metadata/7/42".
            String urlSuffix = buildRequestPath(true, ownerID, folderID);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", authorization);
            is = HttpManager.getMetadata(0,
                urlSuffix,
                headers,
                null,
                null);
            if (is != null)
            {
                // For fileDir "/data/x" and fileName "meta" the target is "/data/x/meta.db"; an
                // existing file is opened without append, so its old contents are replaced.
                File file = new File(fileDir + "/" + fileName + ".db");
                if (!file.exists())
                {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                int len = 0;
                byte[] temp = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at end of stream; an empty stream
                // still leaves an empty file and the method returns true.
                while ((len = is.read(temp)) != -1)
                {
                    fos.write(temp, 0, len);
                }
                result = true;
            }
        }
        catch (ClientException ex)
        {
            throw ex;
        }
        finally
        {
            // Output is closed before input, and both are closed whether the copy succeeded or
            // threw.
            if (fos != null)
            {
                fos.close();
            }
            if (is != null)
            {
                is.close();
            }
        }
        return result;
    }
    
    /**
     * <p>
     * Get the incremental文件夹元数据信息
     * </p>
     * 
     * @param ownerID 所有人ID
     * @param folderID folder ID
     * @param authorization 鉴权key
     * @param request 查询请求
     * @throws ClientException
     * @throws IOException
     */
    public SqliteService4FilesINodeImpl getChangeMetadata(Context context, String ownerID, String folderID,
        String authorization, GetChangeMetadataRequest request) throws ClientException, IOException
    {
        InputStream is = null;
        SqliteService4FilesINodeImpl result = null;
        try
        {
            // Adds "change" to the path, e.g. "/api/v1/metadata/7/42/change"; the request object
            // travels as the JSON body.
            String urlSuffix = buildRequestPath(true, ownerID, folderID, "change");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization", authorization);
            is = HttpManager.getMetadata(2,
                urlSuffix,
                headers,
                JSONUtil.toJson(request),
                null);
            if (is != null)
            {
                // ownerID must parse as a decimal int, otherwise Integer.valueOf throws
                // NumberFormatException; result stays null when no stream came back.
                result = readSqliteData(context, is, "ShareDrive_change_metadata.db", Integer.valueOf(ownerID));
            }
        }
        catch (ClientException ex)
        {
            throw ex;
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
        }
        return result;
    }
    
    /**
     * <p>
     * read sqlite Data
     * </p>
     * 
     * @param is
     * @param dbName
     * @param userId
     * @throws ClientException
     * @throws IOException
     */
    private SqliteService4FilesINodeImpl readSqliteData(Context context, InputStream is, String dbName, int userId)
        throws ClientException, IOException
    {
        // Only the MEDIA_MOUNTED state is accepted; any other state fails before anything is
        // written.
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!sdCardExist)
        {
            throw new ClientException("SDCard does not exist, please load the SDCard");
        }
        SqliteService4FilesINodeImpl result = null;
        FileOutputStream fos = null;
        // The temporary database is placed at <external storage>/database/<dbName>, so every call
        // with the same dbName uses the same file.
        String dbDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        dbDir = dbDir + "/database";
        String dbPath = dbDir + "/" + dbName;
        File dir = new File(dbDir);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        File file = new File(dbPath);
        if (!file.exists())
        {
            try
            {
                file.createNewFile();
                fos = new FileOutputStream(file);
                int len = 0;
                byte[] temp = new byte[1024];
                while ((len = is.read(temp)) != -1)
                {
                    fos.write(temp, 0, len);
                }
                // A zero-length download is reported as a ClientException instead of being parsed.
                if (file.length() == 0) // the server returned no data
                {
                    throw new ClientException(200, "906",
                        "Data is empty");
                }
                // Parsing runs while the downloaded file still exists; the file is deleted only
                // after its rows have been copied.
                result = parseSqliteData(context, dbName, userId);
                file.delete();
            }
            catch (IOException e)
            {
                // I/O failures while creating or writing the file are rethrown wrapped in
                // ClientException.
                throw new ClientException(e);
            }
            finally
            {
                if (fos != null)
                {
                    fos.close();
                }
            }
        }
        else
        {
            // remove the stale temporary database and read again
            file.delete();
            readSqliteData(context, is, dbName, userId);
        }
        // Gives callers an app-side database object even when this call did not parse one.
        if (result == null)
        { // null pointer protection
            result = new SqliteService4FilesINodeImpl(context, dbName, SqlteDBType.DB_FROM_APP);
        }
        return result;
    }
    
    /**
     * <p>
     * parse SqliteData
     * </p>
     * 
     * @param dbName
     * @param userId
     */
    private SqliteService4FilesINodeImpl parseSqliteData(Context context, String dbName, int userId)
    {
        // Opens the downloaded file as a server-side database and reads every row for userId into
        // memory before the app-side database is touched.
        SqliteService4FilesINodeImpl sqliteserviceForServer =
            new SqliteService4FilesINodeImpl(context, dbName, SqlteDBType.DB_FROM_SERVER);
        List<FilesINode> list = sqliteserviceForServer.list(userId);
        
        SqliteService4FilesINodeImpl sqliteserviceForApp =
            new SqliteService4FilesINodeImpl(context, dbName, SqlteDBType.DB_FROM_APP);
        
        // Clears the user's existing app-side rows before the downloaded ones are added; an empty
        // list returns the cleared database.
        sqliteserviceForApp.delte(userId);
        
        if (list.isEmpty())
        {
            return sqliteserviceForApp;
        }
        else
        {
            for (FilesINode filesINode : list)
            {
                sqliteserviceForApp.add(filesINode);
            }
        }
        
        return sqliteserviceForApp;
    }
    
    /**
     * <p>
     * buildRequestPath
     * </p>
     * 
     * @param flag
     * @param strings
     */
    private String buildRequestPath(boolean flag, String... strings)
    {
        // When flag is true the metadata prefix comes first; each argument then adds "/" plus its
        // value, and a null argument appends the text "null".
        StringBuilder sBuilder = new StringBuilder();
        if (flag)
        {
            sBuilder.append("/api/v1/metadata");
        }
        for (String p : strings)
        {
            sBuilder.append("/").append(p);
        }
        return sBuilder.toString();
    }
}
