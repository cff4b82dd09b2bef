/*
 * Caches team-space membership rows in tb_team_space_member_list through the database handle from
 * BaseDao's getDb(). Rows are written either from a server membership entity, whose nested member
 * and team space objects are flattened into nine columns, or from a TeamSpaceMemberInfo that
 * already holds the same nine values. Reads turn rows back into TeamSpaceMemberInfo objects.
 * Updates, deletes and the single-row read find a row by the pair of team space id and membership
 * id. Each method that touches the database catches and logs its own exceptions, so callers see a
 * failure as no change, an empty list or null rather than as a thrown error.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberShipsEntity;

import java.util.ArrayList;
import java.util.List;

public class TeamSpaceMemberDao extends BaseDao implements ITeamSpaceMemberDao {
    private static final String LOG_TAG = "TeamSpaceMemberDao";

    /**
     * Every query in this class uses this table name; it is public, so code outside the class can
     * name the same table.
     */
    public static final String TABLE_NAME = "tb_team_space_member_list";

    /**
     * Member id, type, name, login name and description come from getMember(), the team space id
     * comes from getTeamspace(), and the membership id and both roles come from the entity itself.
     * No check for an existing row is made, so inserting the same membership twice adds two rows
     * unless the table schema rejects the second one. A null member or team space throws inside
     * the try, so the failure is only logged and nothing is written.
     */
    @Override
    public void insertTeamSpaceMember(TeamSpaceMemberShipsEntity teamSpaceMemberInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", teamSpaceMemberInfo.getMember().getId());
            cv.put("memberships_id", teamSpaceMemberInfo.getId());
            cv.put("teamspace_id", teamSpaceMemberInfo.getTeamspace().getId());
            cv.put("type", teamSpaceMemberInfo.getMember().getType());
            cv.put("name", teamSpaceMemberInfo.getMember().getName());
            cv.put("loginName", teamSpaceMemberInfo.getMember().getLoginName());
            cv.put("description", teamSpaceMemberInfo.getMember().getDescription());
            cv.put("team_role", teamSpaceMemberInfo.getTeamRole());
            cv.put("role", teamSpaceMemberInfo.getRole());
            // The row id returned by insert is dropped, so the caller gets no signal that the row
            // was written.
            this.getDb().insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertTeamSpaceMember is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the same column mapping as the entity overload, so an object read back by
     * getTeamSpaceMember or getTeamSpaceMemberList can be written again unchanged.
     */
    @Override
    public void insertTeamSpaceMember(TeamSpaceMemberInfo teamSpaceMemberInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", teamSpaceMemberInfo.getUserId());
            cv.put("memberships_id", teamSpaceMemberInfo.getMemberShipsId());
            cv.put("teamspace_id", teamSpaceMemberInfo.getTeamSpaceId());
            cv.put("type", teamSpaceMemberInfo.getType());
            cv.put("name", teamSpaceMemberInfo.getName());
            cv.put("loginName", teamSpaceMemberInfo.getLoginName());
            cv.put("description", teamSpaceMemberInfo.getDescription());
            cv.put("team_role", teamSpaceMemberInfo.getTeamRole());
            cv.put("role", teamSpaceMemberInfo.getRole());
            this.getDb().insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertTeamSpaceMember is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Rewrites all nine columns of the row that matches the entity's team space id and membership
     * id. When no row matches, nothing changes and no row is added, so a caller that needs
     * insert-or-update must insert on its own.
     */
    @Override
    public void updataTeamSpaceMember(TeamSpaceMemberShipsEntity teamSpaceMemberInfo) {
        try {
            // This is the same two-column key that deleteTeamSpaceMember and getTeamSpaceMember
            // use.
            String where = "teamspace_id=? and memberships_id=?";
            String[] whereValue = {teamSpaceMemberInfo.getTeamspace().getId(), teamSpaceMemberInfo.getId()};
            ContentValues cv = new ContentValues();
            cv.put("user_id", teamSpaceMemberInfo.getMember().getId());
            // The key columns are written back with the values they were matched by, so the
            // updated row keeps its key.
            cv.put("memberships_id", teamSpaceMemberInfo.getId());
            cv.put("teamspace_id", teamSpaceMemberInfo.getTeamspace().getId());
            cv.put("type", teamSpaceMemberInfo.getMember().getType());
            cv.put("name", teamSpaceMemberInfo.getMember().getName());
            cv.put("loginName", teamSpaceMemberInfo.getMember().getLoginName());
            cv.put("description", teamSpaceMemberInfo.getMember().getDescription());
            cv.put("team_role", teamSpaceMemberInfo.getTeamRole());
            cv.put("role", teamSpaceMemberInfo.getRole());
            this.getDb().update(TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateTeamSpaceMember is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Builds one TeamSpaceMemberInfo per row of the given team space, in the order the query
     * returns them. The list is never null: it is empty when no row matches, and it holds the rows
     * read so far if an error stops the loop part way.
     */
    @Override
    public List<TeamSpaceMemberInfo> getTeamSpaceMemberList(String teamSpaceId) {
        List<TeamSpaceMemberInfo> teamSpaceMemberList = new ArrayList<TeamSpaceMemberInfo>();
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where teamspace_id=?";
            cursor = this.getDb().rawQuery(sql, new String[]{teamSpaceId});
            // moveToFirst is false on an empty result, which keeps the do-while from reading a row
            // that does not exist.
            if (cursor.moveToFirst()) {
                do {
                    TeamSpaceMemberInfo teamSpaceInfo = new TeamSpaceMemberInfo();
                    teamSpaceInfo.setUserId(cursor.getString(cursor
                            .getColumnIndex("user_id")));
                    teamSpaceInfo.setMemberShipsId(cursor.getString(cursor
                            .getColumnIndex("memberships_id")));
                    teamSpaceInfo.setTeamSpaceId(cursor.getString(cursor
                            .getColumnIndex("teamspace_id")));
                    teamSpaceInfo.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    teamSpaceInfo.setName(cursor.getString(cursor
                            .getColumnIndex("name")));
                    teamSpaceInfo.setLoginName(cursor.getString(cursor
                            .getColumnIndex("loginName")));
                    teamSpaceInfo.setDescription(cursor.getString(cursor
                            .getColumnIndex("description")));
                    teamSpaceInfo.setTeamRole(cursor.getString(cursor
                            .getColumnIndex("team_role")));
                    teamSpaceInfo.setRole(cursor.getString(cursor
                            .getColumnIndex("role")));
                    teamSpaceMemberList.add(teamSpaceInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getTeamSpaceMemberList is fail:"
                    + e.getLocalizedMessage());
        } finally {
            // Closing in finally releases the cursor on both the normal path and the error path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return teamSpaceMemberList;
    }

    /**
     * No last-update time is kept for members, so 0 is returned for every id.
     */
    @Override
    public long getLastUpdateTime(String objectId) {
        return 0;
    }

    /**
     * Does nothing, which matches getLastUpdateTime always returning 0.
     */
    @Override
    public void updateLastUpdateTime(String objectId) {

    }

    /**
     * Removes the row or rows that match both ids. Nothing happens and nothing is logged when no
     * row matches.
     */
    @Override
    public void deleteTeamSpaceMember(String teamSpaceId, String membersShipsId) {
        try {
            String where = "teamspace_id=? and memberships_id=?";
            String[] whereValue = {teamSpaceId, membersShipsId};
            this.getDb().delete(TABLE_NAME, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteTeamSpaceMember is fail:"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null when no row matches or an error is caught. If several rows share the key, only
     * the first one is read.
     */
    @Override
    public TeamSpaceMemberInfo getTeamSpaceMember(String teamSpaceId, String membersShipsId) {
        TeamSpaceMemberInfo teamSpaceMemberInfo = null;
        Cursor cursor = null;
        try {
            // The projection lists the same nine columns that the setters below read by name, so
            // each getColumnIndex lookup finds its column.
            cursor = this.getDb().query(TABLE_NAME, new String[]{"user_id",
                            "memberships_id", "teamspace_id", "type",
                            "name", "loginName", "description",
                            "team_role", "role"}, "teamspace_id=? and memberships_id=?",
                    new String[]{teamSpaceId, membersShipsId}, null, null, null);
            if (cursor.moveToFirst()) {
                teamSpaceMemberInfo = new TeamSpaceMemberInfo();
                teamSpaceMemberInfo.setUserId(cursor.getString(cursor
                        .getColumnIndex("user_id")));
                teamSpaceMemberInfo.setTeamSpaceId(cursor.getString(cursor
                        .getColumnIndex("teamspace_id")));
                teamSpaceMemberInfo.setMemberShipsId(cursor.getString(cursor
                        .getColumnIndex("memberships_id")));
                teamSpaceMemberInfo.setType(cursor.getString(cursor
                        .getColumnIndex("type")));
                teamSpaceMemberInfo.setName(cursor.getString(cursor
                        .getColumnIndex("name")));
                teamSpaceMemberInfo.setLoginName(cursor.getString(cursor
                        .getColumnIndex("loginName")));
                teamSpaceMemberInfo.setDescription(cursor.getString(cursor
                        .getColumnIndex("description")));
                teamSpaceMemberInfo.setTeamRole(cursor.getString(cursor
                        .getColumnIndex("team_role")));
                teamSpaceMemberInfo.setRole(cursor.getString(cursor
                        .getColumnIndex("role")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getTeamSpace is fail:" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return teamSpaceMemberInfo;
    }
}
