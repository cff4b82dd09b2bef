/*
 * Fakes transfer progress for a folder entry. Progress goes from 0 to 100, one step every 50 ms,
 * with status 2 and a change notice at each step. It stops early once isSync turns false. The
 * final status, 3 if still synced and 0 otherwise, is then stored in the DAO and on the entity.
 */
package com.huawei.onebox.actions;

import android.content.Context;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFolderDao;
import com.huawei.onebox.entities.FileFolderInfo;

public class VirtureProgress implements Runnable {

	FileFolderInfo info;
	Context context;
	
	public VirtureProgress(Context context, FileFolderInfo info){
		this.info = info;
		this.context = context;
	}
	@Override
	public void run() {
		if(info != null){
			for(int i = 0; i <= 100; i++){
				info.setProgress(i);
				info.setTransStatus(2);
				info.notifyChange();
				
				// Checked after notifying, so a cancelled entry still shows the step it reached. A
				// full run lasts about 101 × 50 ms ≈ 5 s.
				if(!info.isSync()){
					break;
				}
				
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			IFolderDao folderDao = DAOFactory.instance(context).getFolderDao();
			if(info.isSync()){
				folderDao.updateTransStatus(info.getOwnerId(), info.getId(), 3);
				info.setTransStatus(3);
				info.notifyChange();
				return;
			}
			folderDao.updateTransStatus(info.getOwnerId(), info.getId(), 0);
			info.setTransStatus(0);
			info.notifyChange();
		}
		
	}

}
