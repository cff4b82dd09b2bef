/*
 * Keeps a local copy of an enterprise address book in tb_enterprise_address_list as ADUser
 * records. dbInsertMailList writes one row per user, and queryMailList reads rows back by a
 * substring match on name, mapping columns by position.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.sharedrive.sdk.android.model.response.ADUser;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class EnterpriseAddressDao extends BaseDao implements IEnterpriseAddressDao
{
    /**
     * 企业通讯录表名
     */
    private static final String TABLE_NAME_ENTERPRISE_ADDRESS_LIST = "tb_enterprise_address_list";

    @Override
    public long getLastUpdateTime(String objectId)
    {
        // No timestamp is kept for this table, so 0 is returned for any objectId.
        return 0;
    }

    @Override
    public void updateLastUpdateTime(String objectId)
    {
        return;
    }
    
    /**
     * 从数据库查询企业通讯录.
     * 
     * @param owner 按姓名模糊查询
     * @return 企业通讯录列表, 无结果时为null
     */
    @Override
    public List<ADUser> queryMailList( String owner )
    {
        // The owner text is wrapped in % on both sides, so "li" matches any name containing li; a
        // null owner is concatenated as the text "null".
        Cursor cursor = this.getDb().rawQuery(
                "select * from " + TABLE_NAME_ENTERPRISE_ADDRESS_LIST + " where name like ?",
                new String[]
                        { "%" + owner + "%" } );
        List<ADUser> list = null;
        // The list is created only when the cursor has rows, so an empty result comes back as null
        // rather than an empty list.
        if ( null != cursor && cursor.getCount() > 0 )
        {
            list = new ArrayList<ADUser>();
            while ( cursor.moveToNext() )
            {
                ADUser adUser = new ADUser();
                // Columns are read by index starting at 1, so the table layout must keep these
                // positions in this order; index 0 is not read.
                adUser.setDepartment( cursor.getString( 1 ) );
                adUser.setId( cursor.getLong( 2 ) );
                adUser.setDomain( cursor.getString( 3 ) );
                adUser.setEmail( cursor.getString( 4 ) );
                adUser.setLoginName( cursor.getString( 5 ) );
                adUser.setName( cursor.getString( 6 ) );
                // The value is read as text and parsed, so a non-numeric value throws
                // NumberFormatException.
                adUser.setModifiedAt( Long.parseLong( cursor.getString( 7 ) ) );
                adUser.setObjectSid( cursor.getString( 8 ) );
                adUser.setRegionId( cursor.getInt( 9 ) );
                adUser.setRecycleDays( cursor.getInt( 10 ) );
                adUser.setSpaceUsed( cursor.getLong( 11 ) );
                adUser.setStatus( cursor.getString( 12 ) );
                list.add( adUser );
            }
            if ( list.size() <= 0 )
            {
                list = null;
            }
        }
        if ( null != cursor )
        {
            cursor.close();
        }
        return list;
    }

    /**
     * 企业通讯录插入数据库
     * 
     * @param mailList 企业通讯录列表
     * @throws Exception 操作异常
     */
    @Override
    public void dbInsertMailList(final List<ADUser> mailList) throws Exception
    {
        // Each user becomes a separate insert, with no transaction opened in this method; a null
        // list throws before any insert.
        for ( int i = 0; i < mailList.size(); i++ )
        {
            ContentValues cv =
                    new ContentValues();
            cv.put( "name", mailList.get( i ).getName() );
            cv.put( "department", mailList.get( i ).getDepartment() );
            cv.put( "user_modifiedAt", mailList.get( i ).getModifiedAt() );
            cv.put( "email", mailList.get( i ).getEmail() );
            cv.put( "user_id", mailList.get( i ).getId() );
            cv.put( "loginName", mailList.get( i ).getLoginName() );
            cv.put( "objectSid", mailList.get( i ).getObjectSid() );
            cv.put( "recycleDays", mailList.get( i ).getRecycleDays() );
            cv.put( "regionId", mailList.get( i ).getRegionId() );
            // spaceQuota is written here, but queryMailList does not read it back into the ADUser.
            cv.put( "spaceQuota", mailList.get( i ).getSpaceQuota() );
            cv.put( "spaceUsed", mailList.get( i ).getSpaceUsed() );
            cv.put( "user_status", mailList.get( i ).getStatus() );
            // No existing row is looked up first, so each call adds rows for every user in the
            // list.
            this.getDb().insert( TABLE_NAME_ENTERPRISE_ADDRESS_LIST, null, cv );

        }
    }
}
