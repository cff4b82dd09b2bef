/*
 * Stores pre-upload records in pre_upload_table, identified by owner id, upload folder id and file
 * identity. insertPreUploadObject first looks that key up through getPreUploadObject and refuses a
 * duplicate, and updataPreUploadObject rewrites the row matching the same three columns.
 */
package com.huawei.onebox.database;

import android.database.Cursor;

import com.huawei.onebox.entities.PreUploadObject;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

public class PreUploadDao extends BaseDao implements IBaseDao,IPreUploadDao {
	private static final String TAG=PreUploadDao.class.getSimpleName();
	/**
	 * Returned by insertPreUploadObject when a record with the same key already exists, so callers
	 * can tell it apart from INSERT_ERROR.
	 */
	public static final long ARRADY_EXISTS_THIS_FILED = -2;
	public static final long INSERT_ERROR = -1;
	@Override
	public long insertPreUploadObject(PreUploadObject preuploadObj) {

		long res =INSERT_ERROR;

		try {
			PreUploadObject localPre=getPreUploadObject(preuploadObj.getOwnerId(),preuploadObj.getFolderId(),preuploadObj.getIdentity());
			if(localPre!=null){
				// 如果数据库中已经存在同样的文件，则不再更新
				LogUtil.e(TAG, "fileDao no need insertFile, id identical");
				res=ARRADY_EXISTS_THIS_FILED;
				return res;
			}

			res = getDb().insert(
					"pre_upload_table", null, preuploadObj.toContentValues());
		} catch (Exception e) {
			// Any exception, including one from a null argument, is logged and leaves res at
			// INSERT_ERROR.
			LogUtil.e(TAG,"insert preupload record failure:"+e.getLocalizedMessage());
		}
		return res;
	}

	@Override
	public PreUploadObject getPreUploadObject(String ownerId, String folderId,
			String identity) {
		// A blank key part returns null, so insertPreUploadObject then inserts without any
		// duplicate check.
		if(StringUtil.isBlank(ownerId)||StringUtil.isBlank(folderId)||StringUtil.isBlank(identity)){
			return null;
		}

		StringBuilder where=new StringBuilder("select * from ");
		where.append("pre_upload_table");
		where.append("  where ");
		where.append("owner_id").append("=?").append(" and ");
		where.append("upload_folder_id").append("=?").append(" and ");
		where.append("file_identity").append("=?");
		String[] values={ownerId,folderId,identity};

		PreUploadObject preuloadObj=null;
		Cursor cursor=getDb().rawQuery(where.toString(),values);
		if(cursor!=null){
			if(cursor.getCount()>0&&cursor.moveToFirst()){
				preuloadObj=new PreUploadObject();
				preuloadObj.fromCursor(cursor);
			}
			cursor.close();
		}
		return preuloadObj;
	}

	@Override
	public int updataPreUploadObject(PreUploadObject preUploadObj) {
		// -1 when the object is null; otherwise the row count from SQLiteDatabase.update, which is
		// 0 when no row matches.
		int res=-1;
		if(preUploadObj!=null){
			String where="owner_id=? and upload_folder_id=? and "+
					"file_identity=?";
			String[] whereValue={preUploadObj.getOwnerId(),preUploadObj.getFolderId(),preUploadObj.getIdentity()};

			res=getDb().update("pre_upload_table",preUploadObj.toContentValues(),where,whereValue);
		}
		return res;
	}

	@Override
	public long getLastUpdateTime(String objectId) {


		return 0;
	}

	@Override
	public void updateLastUpdateTime(String objectId) {


	}

}
