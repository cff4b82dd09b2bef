/*
 * Stores and reads team space records in one local SQLite table, mapping each column to a field of
 * either the server-side entity or the local info object. Inserts accept either type, updates take
 * the entity and match rows by teamspace_id, and reads always build info objects that carry the
 * membership id and the two role strings alongside the space's own fields. Every method gets its
 * database from getDb() and catches any exception itself, only logging it, so a failure never
 * reaches the caller; reads then return whatever they had built, which is an empty or partial
 * list, or null.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceEntity;

import java.util.ArrayList;
import java.util.List;

public class TeamSpaceDao extends BaseDao implements ITeamSpaceDao {
    /**
     * Shared with insert, update, delete and the single-row query. The list query spells the same
     * name out in its SQL, so renaming the table means changing both places.
     */
    public static final String TABLE_NAME = "tb_team_space_list";
    private static final String LOG_TAG = "TeamSpaceDao";

    /**
     * Builds one row from the entity plus the membership id and the two roles passed alongside it,
     * since the entity holds none of these. SQLiteDatabase.insert reports most database errors by
     * returning -1 rather than throwing. That return value is dropped here, so the caller learns
     * nothing about a failed insert.
     */
    @Override
    public void insertTeamSpace(TeamSpaceEntity teamSpaceInfo, String memberShipsId, String teamRole, String role) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("teamspace_id", teamSpaceInfo.getId());
            cv.put("name", teamSpaceInfo.getName());
            cv.put("description", teamSpaceInfo.getDescription());
            cv.put("current_numbers", teamSpaceInfo.getCurNumbers());
            cv.put("created_at", teamSpaceInfo.getCreatedAt());
            cv.put("created_by", teamSpaceInfo.getCreatedBy());
            cv.put("created_by_name", teamSpaceInfo.getCreatedByUserName());
            cv.put("owner_by", teamSpaceInfo.getOwnerBy());
            cv.put("owner_name", teamSpaceInfo.getOwnedByUserName());
            cv.put("status", teamSpaceInfo.getStatus());
            cv.put("space_quota", teamSpaceInfo.getSpaceQuota());
            cv.put("space_used", teamSpaceInfo.getSpaceUsed());
            cv.put("max_version", teamSpaceInfo.getMaxVersion());
            cv.put("max_members", teamSpaceInfo.getMaxMembers());
            // These three columns come from the arguments, not the entity; passing null stores SQL
            // NULL in that column.
            cv.put("memberships_id", memberShipsId);
            cv.put("team_role", teamRole);
            cv.put("role", role);
            getDb().insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertTeamSpace is fail:" + e.getLocalizedMessage());
        }

    }

    /**
     * Writes the same column set as the other insert, but every value comes from the info object,
     * including the membership id and roles. A row read back by getTeamSpace or getTeamSpacesList
     * can therefore be written again unchanged.
     */
    @Override
    public void insertTeamSpace(TeamSpaceInfo teamSpaceInfo) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("teamspace_id", teamSpaceInfo.getTeamSpaceId());
            cv.put("name", teamSpaceInfo.getName());
            cv.put("description", teamSpaceInfo.getDescription());
            cv.put("current_numbers", teamSpaceInfo.getCurNumbers());
            cv.put("created_at", teamSpaceInfo.getCreatedAt());
            cv.put("created_by", teamSpaceInfo.getCreatedBy());
            cv.put("created_by_name", teamSpaceInfo.getCreatedByUserName());
            // The info object's owner getter is named getOwerBy; it fills the same owner_by column
            // that the entity's getOwnerBy fills.
            cv.put("owner_by", teamSpaceInfo.getOwerBy());
            cv.put("owner_name", teamSpaceInfo.getOwnerByUserName());
            cv.put("status", teamSpaceInfo.getStatus());
            cv.put("space_quota", teamSpaceInfo.getSpaceQuota());
            cv.put("space_used", teamSpaceInfo.getSpaceUsed());
            cv.put("max_version", teamSpaceInfo.getMaxVersion());
            cv.put("max_members", teamSpaceInfo.getMaxMembers());
            cv.put("memberships_id", teamSpaceInfo.getMemberShipsId());
            cv.put("team_role", teamSpaceInfo.getTeamRole());
            cv.put("role", teamSpaceInfo.getRole());
            getDb().insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "insertTeamSpace is fail:" + e.getLocalizedMessage());
        }

    }

    /**
     * Overwrites the row for this id, including the membership id and both roles.
     */
    @Override
    public void updateTeamSpace(TeamSpaceEntity teamSpaceInfo, String memberShipsId, String teamRole, String role) {
        try {
            // The id is bound as a parameter instead of being joined into the SQL text, so any
            // characters in it are matched literally.
            String where = "teamspace_id=?";
            String[] whereValue = {teamSpaceInfo.getId()};
            ContentValues cv = new ContentValues();
            // Writing teamspace_id back with the same value it was matched on leaves the key
            // unchanged.
            cv.put("teamspace_id", teamSpaceInfo.getId());
            cv.put("name", teamSpaceInfo.getName());
            cv.put("description", teamSpaceInfo.getDescription());
            cv.put("current_numbers", teamSpaceInfo.getCurNumbers());
            cv.put("created_at", teamSpaceInfo.getCreatedAt());
            cv.put("created_by", teamSpaceInfo.getCreatedBy());
            cv.put("created_by_name", teamSpaceInfo.getCreatedByUserName());
            cv.put("owner_by", teamSpaceInfo.getOwnerBy());
            cv.put("owner_name", teamSpaceInfo.getOwnedByUserName());
            cv.put("status", teamSpaceInfo.getStatus());
            cv.put("space_quota", teamSpaceInfo.getSpaceQuota());
            cv.put("space_used", teamSpaceInfo.getSpaceUsed());
            cv.put("max_version", teamSpaceInfo.getMaxVersion());
            cv.put("max_members", teamSpaceInfo.getMaxMembers());
            cv.put("memberships_id", memberShipsId);
            cv.put("team_role", teamRole);
            cv.put("role", role);
            // If no row has this id, zero rows change and nothing is inserted, so new spaces must
            // go through insertTeamSpace.
            getDb().update(TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateTeamSpace is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Refreshes only the space's own fields. memberships_id, team_role and role are absent from
     * the ContentValues, so the row keeps whatever values it already had for them. Use the
     * four-argument overload when the membership or roles may have changed.
     */
    @Override
    public void updateTeamSpace(TeamSpaceEntity teamSpaceInfo) {
        try {
            String where = "teamspace_id=?";
            String[] whereValue = {teamSpaceInfo.getId()};
            ContentValues cv = new ContentValues();
            cv.put("teamspace_id", teamSpaceInfo.getId());
            cv.put("name", teamSpaceInfo.getName());
            cv.put("description", teamSpaceInfo.getDescription());
            cv.put("current_numbers", teamSpaceInfo.getCurNumbers());
            cv.put("created_at", teamSpaceInfo.getCreatedAt());
            cv.put("created_by", teamSpaceInfo.getCreatedBy());
            cv.put("created_by_name", teamSpaceInfo.getCreatedByUserName());
            cv.put("owner_by", teamSpaceInfo.getOwnerBy());
            cv.put("owner_name", teamSpaceInfo.getOwnedByUserName());
            cv.put("status", teamSpaceInfo.getStatus());
            cv.put("space_quota", teamSpaceInfo.getSpaceQuota());
            cv.put("space_used", teamSpaceInfo.getSpaceUsed());
            cv.put("max_version", teamSpaceInfo.getMaxVersion());
            cv.put("max_members", teamSpaceInfo.getMaxMembers());
            getDb().update(TABLE_NAME, cv, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "updateTeamSpace is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Deletes every row whose teamspace_id equals the argument; an id with no row deletes nothing
     * and raises no error.
     */
    @Override
    public void deleteTeamSpace(String teamSpaceId) {
        try {
            String where = "teamspace_id=?";
            String[] whereValue = {teamSpaceId};
            getDb().delete(TABLE_NAME, where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "deleteTeamSpace is fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the whole table into new info objects, newest first by created_at. For example, rows
     * created at 100, 300 and 200 come back in the order 300, 200, 100.
     */
    @Override
    public List<TeamSpaceInfo> getTeamSpacesList() {

        // The list is created before the try, so the method returns an empty list rather than null
        // when the table is empty or the query fails. A failure partway through keeps the rows
        // already added.
        List<TeamSpaceInfo> teamSpacesList = new ArrayList<TeamSpaceInfo>();
        Cursor cursor = null;
        try {
            cursor = getDb().rawQuery("select * from tb_team_space_list order by created_at desc", null);
            // moveToFirst is false on an empty result, which skips the do-while. Without this
            // check the loop body would read from a cursor that has no current row.
            if (cursor.moveToFirst()) {
                do {
                    TeamSpaceInfo teamSpaceInfo = new TeamSpaceInfo();
                    teamSpaceInfo.setTeamSpaceId(cursor.getString(cursor.getColumnIndex("teamspace_id")));
                    teamSpaceInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                    teamSpaceInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    // Each getter is chosen to match the type the setter takes: int for counts and
                    // limits, long for the timestamp and byte sizes, String for ids, names and
                    // roles.
                    teamSpaceInfo.setCurNumbers(cursor.getInt(cursor.getColumnIndex("current_numbers")));
                    teamSpaceInfo.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
                    teamSpaceInfo.setCreatedBy(cursor.getString(cursor.getColumnIndex("created_by")));
                    teamSpaceInfo.setCreatedByUserName(cursor.getString(cursor.getColumnIndex("created_by_name")));
                    teamSpaceInfo.setOwerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
                    teamSpaceInfo.setOwnerByUserName(cursor.getString(cursor.getColumnIndex("owner_name")));
                    // Status is stored as an integer but narrowed to a byte, so only values from
                    // -128 to 127 survive unchanged; for example, 200 would come back as -56.
                    teamSpaceInfo.setStatus((byte) cursor.getInt(cursor.getColumnIndex("status")));
                    teamSpaceInfo.setSpaceQuota(cursor.getLong(cursor.getColumnIndex("space_quota")));
                    teamSpaceInfo.setSpaceUsed(cursor.getLong(cursor.getColumnIndex("space_used")));
                    teamSpaceInfo.setMaxVersion(cursor.getInt(cursor.getColumnIndex("max_version")));
                    teamSpaceInfo.setMaxMembers(cursor.getInt(cursor.getColumnIndex("max_members")));
                    teamSpaceInfo.setMemberShipsId(cursor.getString((cursor.getColumnIndex("memberships_id"))));
                    teamSpaceInfo.setTeamRole(cursor.getString(cursor.getColumnIndex("team_role")));
                    teamSpaceInfo.setRole(cursor.getString(cursor.getColumnIndex("role")));
                    teamSpacesList.add(teamSpaceInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getTeamSpaceList is fail:" + e.getLocalizedMessage());
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            // The cursor stays null if the query itself threw, which is why it is checked first.
            if (cursor != null) {
                cursor.close();
            }
        }
        return teamSpacesList;
    }

    /**
     * Looks up one space by id and returns null when no row matches or the query fails, so callers
     * must check for null before use.
     */
    @Override
    public TeamSpaceInfo getTeamSpace(String teamSpaceId) {
        TeamSpaceInfo teamSpaceInfo = null;
        Cursor cursor = null;
        try {
            // Selects the same columns the list query fills, so both readers build objects with
            // the same fields set.
            cursor = getDb().query(TABLE_NAME,
                    new String[]{"teamspace_id", "name",
                            "description",
                            "current_numbers",
                            "created_at",
                            "created_by",
                            "created_by_name",
                            "owner_by",
                            "owner_name",
                            "status",
                            "space_quota",
                            "space_used",
                            "max_version",
                            "max_members",
                            "memberships_id",
                            "team_role", "role"
                    }, "teamspace_id = ?",
                    new String[]{teamSpaceId}, null, null, null);
            // Only the first matching row is read; any further rows with the same id are ignored.
            if (cursor.moveToFirst()) {
                teamSpaceInfo = new TeamSpaceInfo();
                teamSpaceInfo.setTeamSpaceId(cursor.getString(cursor.getColumnIndex("teamspace_id")));
                teamSpaceInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                teamSpaceInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                teamSpaceInfo.setCurNumbers(cursor.getInt(cursor.getColumnIndex("current_numbers")));
                teamSpaceInfo.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
                teamSpaceInfo.setCreatedBy(cursor.getString(cursor.getColumnIndex("created_by")));
                teamSpaceInfo.setCreatedByUserName(cursor.getString(cursor.getColumnIndex("created_by_name")));
                teamSpaceInfo.setOwerBy(cursor.getString(cursor.getColumnIndex("owner_by")));
                teamSpaceInfo.setOwnerByUserName(cursor.getString(cursor.getColumnIndex("owner_name")));
                teamSpaceInfo.setStatus((byte) cursor.getInt(cursor.getColumnIndex("status")));
                teamSpaceInfo.setSpaceQuota(cursor.getLong(cursor.getColumnIndex("space_quota")));
                teamSpaceInfo.setSpaceUsed(cursor.getLong(cursor.getColumnIndex("space_used")));
                teamSpaceInfo.setMaxVersion(cursor.getInt(cursor.getColumnIndex("max_version")));
                teamSpaceInfo.setMaxMembers(cursor.getInt(cursor.getColumnIndex("max_members")));
                teamSpaceInfo.setMemberShipsId(cursor.getString(cursor.getColumnIndex("memberships_id")));
                teamSpaceInfo.setTeamRole(cursor.getString(cursor.getColumnIndex("team_role")));
                teamSpaceInfo.setRole(cursor.getString(cursor.getColumnIndex("role")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(LOG_TAG, "getTeamSpace is fail:" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return teamSpaceInfo;
    }

    @Override
    public long getLastUpdateTime(String objectId) {
        return 0;
    }

    @Override
    public void updateLastUpdateTime(String objectId) {

    }

}
