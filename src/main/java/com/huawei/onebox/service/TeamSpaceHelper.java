/*
 * Reconciles the local team space and team space member tables with lists returned by the server.
 * Each compare method takes the server list and the current local list. It updates local rows
 * whose fields differ, inserts server entries with no local match, and deletes local rows missing
 * from the server, all through DAOs from DAOFactory. When the server list is empty, every row in
 * the given local list is deleted.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.ITeamSpaceDao;
import com.huawei.onebox.database.ITeamSpaceMemberDao;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.util.CollectionUtils;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberShipsEntity;

import java.util.List;

public class TeamSpaceHelper {

    private static final String LOG_TAG = "TeamSpaceHelper";

    /**
     * 对比本地与服务器端的team space数据
     * 根据service返回的数据，更新本地数据库
     */
    public  static  boolean compareServiceClientTeamSpace(Context context,List<TeamSpaceMemberShipsEntity> serverList,List<TeamSpaceInfo> clientList) {
        // Returns true only when a team space was inserted or deleted. Updates alone do not set
        // it; clearing everything when the server list is empty does.
        boolean isChange = false;
        ITeamSpaceDao iTeamSpaceDao =DAOFactory.instance(context).getTeamSpaceDao();
        // Two empty lists mean nothing to sync. The next branch is only reached with a non-empty
        // clientList, because the both-empty case is caught here first.
        if(CollectionUtils.isEmpty(serverList)&&CollectionUtils.isEmpty(clientList)){
            isChange =false;
        }else if (CollectionUtils.isEmpty(serverList)){//服务器数据为空，将本地数据库清空
            for (TeamSpaceInfo teamSpaceInfo:clientList){
                iTeamSpaceDao.deleteTeamSpace(teamSpaceInfo.getTeamSpaceId());//根据id删除本地teamSpace信息
            }
            isChange =true;
        }else {//服务器数据不为空
            // Server entries are matched to local rows by team space ID. The field checks stop at
            // the first difference; the role check comes last and needs no break. A matching local
            // row with no difference leaves isUpdate false and causes no write.
            for (TeamSpaceMemberShipsEntity teamSpaceMemberShipsEntity:serverList){//对服务器数据进行循环
                boolean isUpdate = false;
                TeamSpaceInfo currentTeamSpace = null;
                for (TeamSpaceInfo teamSpaceInfo:clientList){
                    if(!teamSpaceMemberShipsEntity.getTeamspace().getId().equals(teamSpaceInfo.getTeamSpaceId())){
                        continue;
                    }
                    //找到相同 Id的数据
                    currentTeamSpace = teamSpaceInfo;
                    //比较数据是否相同，如果有数据不同，则更新本地数据
                    if(teamSpaceMemberShipsEntity.getTeamspace().getCurNumbers()!=teamSpaceInfo.getCurNumbers()){
                        isUpdate = true;
                        break;
                    }
                    if(teamSpaceMemberShipsEntity.getTeamspace().getName()!=teamSpaceInfo.getName()){
                        isUpdate = true;
                        break;
                    }
                    if(!stringEqual(teamSpaceMemberShipsEntity.getTeamspace().getDescription(),teamSpaceInfo.getDescription())){
                        isUpdate = true;
                        break;
                    }
                    if(teamSpaceMemberShipsEntity.getTeamspace().getSpaceUsed()!=teamSpaceInfo.getSpaceUsed()){
                        isUpdate = true;
                        break;
                    }
                    if(!stringEqual(teamSpaceMemberShipsEntity.getTeamspace().getOwnerBy(),teamSpaceInfo.getOwerBy())){
                        isUpdate = true;
                        break;
                    }
                    if(!stringEqual(teamSpaceMemberShipsEntity.getTeamspace().getOwnedByUserName(),teamSpaceInfo.getOwnerByUserName())){
                        isUpdate = true;
                        break;
                    }
                    if(teamSpaceMemberShipsEntity.getTeamRole()!=teamSpaceInfo.getTeamRole()){
                        isUpdate = true;
                        break;
                    }
                    if(teamSpaceMemberShipsEntity.getRole()!=teamSpaceInfo.getRole()){
                        isUpdate = true;
                    }
                    continue;
                }
                // The update writes the server's team space together with its membership ID, team
                // role and role; it does not set isChange.
                if(isUpdate){
                    iTeamSpaceDao.updateTeamSpace(teamSpaceMemberShipsEntity.getTeamspace(),teamSpaceMemberShipsEntity.getId(),teamSpaceMemberShipsEntity.getTeamRole(),teamSpaceMemberShipsEntity.getRole());
                }
                // No local row has this ID, so the entry is inserted as new and counted as a
                // change. Example: server {A, B} and local {B, C} insert A here, compare B, and
                // delete C in the loop below, returning true.
                if(null == currentTeamSpace){
                    isChange = true;
                    iTeamSpaceDao.insertTeamSpace(teamSpaceMemberShipsEntity.getTeamspace(),teamSpaceMemberShipsEntity.getId(),teamSpaceMemberShipsEntity.getTeamRole(),teamSpaceMemberShipsEntity.getRole());
                }
            }
            //遍历本地数据库内容，是否存在服务器端不存在的teamspace 需要删除
            for (TeamSpaceInfo teamSpaceInfo:clientList){
                // Each local row is searched for in the whole server list, so the cost grows with
                // the product of both list sizes.
                boolean isExist = false;
                for(TeamSpaceMemberShipsEntity teamSpaceMemberShipsEntity:serverList){
                    if(teamSpaceMemberShipsEntity.getTeamspace().getId().equals(teamSpaceInfo.getTeamSpaceId())){
                        isExist = true;
                        break;
                    }
                }
                if(!isExist){
                    isChange = true;
                    iTeamSpaceDao.deleteTeamSpace(teamSpaceInfo.getTeamSpaceId());
                }
            }

        }
        // Example: server {B} and local {B} where only curNumbers differs updates B but still
        // returns false.
        return isChange;
    }

    /**
     * Null-aware string compare: two nulls are equal, and a null never equals a non-null value in
     * either order. Example: (null, "x") and ("x", null) both return false.
     */
    public static boolean stringEqual(String s1,String s2){
        return (s1 == null && s2 == null) || (s1!= null && s1.equals(s2));
    }


    /**
     * Runs the same reconciliation for members, but each row is keyed by the pair of team space ID
     * and membership ID. The update and the insert both pass the whole server entity to the DAO.
     * As with team spaces, only inserts and deletes set the result; updates alone return false.
     */
    public  static  boolean compareServiceClientTeamSpaceMember(Context context,List<TeamSpaceMemberShipsEntity> serverList,List<TeamSpaceMemberInfo> clientList) {
        boolean isChange = false;
        ITeamSpaceMemberDao iTeamSpaceMemberDao =DAOFactory.instance(context).getTeamSpaceMemberDao();
        if(CollectionUtils.isEmpty(serverList)&&CollectionUtils.isEmpty(clientList)){
            isChange =false;
        }else if (CollectionUtils.isEmpty(serverList)){//服务器数据为空，将本地数据库清空
            // Only reached with a non-empty clientList; each row is deleted by both of its keys.
            for (TeamSpaceMemberInfo teamSpaceMemberInfo:clientList){
                iTeamSpaceMemberDao.deleteTeamSpaceMember(teamSpaceMemberInfo.getTeamSpaceId(),teamSpaceMemberInfo.getMemberShipsId());//根据id删除本地teamSpace成员信息
            }
            isChange =true;
        }else {//服务器数据不为空
            for (TeamSpaceMemberShipsEntity teamSpaceMemberShipsEntity:serverList){//对服务器数据进行循环
                boolean isUpdate = false;
                TeamSpaceMemberInfo currentTeamSpace = null;
                for (TeamSpaceMemberInfo teamSpaceMemberInfo:clientList){
                    if(!teamSpaceMemberShipsEntity.getTeamspace().getId().equals(teamSpaceMemberInfo.getTeamSpaceId())
                            || !teamSpaceMemberShipsEntity.getId().equals(teamSpaceMemberInfo.getMemberShipsId())){
                        continue;
                    }
                    //找到相同 memberShipsId的数据
                    currentTeamSpace = teamSpaceMemberInfo;
                    //比较数据是否相同，如果有数据不同，则更新本地数据
                    if(teamSpaceMemberShipsEntity.getMember().getId()!=teamSpaceMemberInfo.getUserId()){
                        isUpdate = true;
                        break;
                    }
                    if(teamSpaceMemberShipsEntity.getMember().getName()!=teamSpaceMemberInfo.getName()){
                        isUpdate = true;
                        break;
                    }
                    if(teamSpaceMemberShipsEntity.getTeamRole()!=teamSpaceMemberInfo.getTeamRole()){
                        isUpdate = true;
                        break;
                    }
                    if(teamSpaceMemberShipsEntity.getRole()!=teamSpaceMemberInfo.getRole()){
                        isUpdate = true;
                        break;
                    }
                    continue;
                }
                if(isUpdate){
                    iTeamSpaceMemberDao.updataTeamSpaceMember(teamSpaceMemberShipsEntity);
                }
                if(null == currentTeamSpace){
                    isChange = true;
                    iTeamSpaceMemberDao.insertTeamSpaceMember(teamSpaceMemberShipsEntity);
                }
            }
            //遍历本地数据库内容，是否存在服务器端不存在的teamspace成员 需要删除
            for (TeamSpaceMemberInfo teamSpaceMemberInfo:clientList){
                boolean isExist = false;
                for(TeamSpaceMemberShipsEntity teamSpaceMemberShipsEntity:serverList){
                    // A row counts as existing only when both keys match, the same test the update
                    // loop uses to find a match.
                    if(teamSpaceMemberShipsEntity.getTeamspace().getId().equals(teamSpaceMemberInfo.getTeamSpaceId())
                            && teamSpaceMemberShipsEntity.getId().equals(teamSpaceMemberInfo.getMemberShipsId())){
                        isExist = true;
                        break;
                    }
                }
                if(!isExist){
                    isChange = true;
                    iTeamSpaceMemberDao.deleteTeamSpaceMember(teamSpaceMemberInfo.getTeamSpaceId(),teamSpaceMemberInfo.getMemberShipsId());
                }
            }

        }
        return isChange;
    }
}
