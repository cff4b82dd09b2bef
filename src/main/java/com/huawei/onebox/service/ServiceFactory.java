/*
 * Hands out one shared instance of each service, creating each lazily on first request and reusing
 * it afterwards. The music, remote file, remote folder and remote inode services are static and
 * need no context. The others are reached through the singleton returned by instance(context).
 * instance overwrites the stored context on every call, but a local service receives that context
 * only once, when it is first created.
 */
package com.huawei.onebox.service;

import android.content.Context;

public class ServiceFactory {

    /**
     * Created when the class loads; every instance() call returns this same object.
     */
    private static ServiceFactory instance = new ServiceFactory();

    /**
     * Holds the context from the most recent instance(context) call and is shared by all callers.
     */
    private static Context context;

    private static IRemoteFileService remoteFileService = null;

    private static IRemoteFolderService remoteFolderService = null;

    private static IRemoteINodeService remoteINodeService = null;

    private static IMusicService iMusicService = null;

    /**
     * These fields are not static, but they live on the single instance, so each service is still
     * created only once for the whole app.
     */
    private ILocalFileService localFileService = null;

    private IlocalFolderService localFolderService = null;

    private ILocalShareFolderService localShareFolderService  = null;
    private ILocalShareINodeService localShareINodeService  = null;

    private ILocalShareFileService localShareFileService  = null;

    private IRemoteShareFileService remoteShareFileService  = null;

    private IRemoteShareFolderService remoteShareFolderService = null;

    private IMailListService iMailListService = null;

    private ITeamSpaceService teamSpaceService = null;

    private ITeamSpaceMemberService teamSpaceMemberService = null;

    /**
     * The non-static getters can only be reached through this method, so a context is always
     * stored before any local service is created. Passing a different context later does not
     * rebind services that already exist.
     */
    public static ServiceFactory instance(Context context) {
        ServiceFactory.context = context;
        return instance;
    }

    private ServiceFactory() {
        // do nothing
    }

    public static IMusicService getMusicService() {
        if (null == iMusicService) {
            iMusicService = new MusicService();
        }
        return iMusicService;
    }

    public static IRemoteFileService getRemoteFileService() {
        if (null == remoteFileService) {
            remoteFileService = new RemoteFileService();
        }
        return remoteFileService;
    }

    public static IRemoteFolderService getRemoteFolderService() {
        if (null == remoteFolderService) {
            remoteFolderService = new RemoteFolderService();
        }
        return remoteFolderService;
    }

    public static IRemoteINodeService getRemoteINodeService() {
        if (null == remoteINodeService) {
            remoteINodeService = new RemoteINodeService();
        }
        return remoteINodeService;
    }

    /**
     * setContext runs only inside the null check, so the service keeps whatever context was
     * current when it was first created.
     */
    public ILocalFileService getLocalFileService() {
        if (null == localFileService) {
            localFileService = new LocalFileService();
            localFileService.setContext(context);
        }
        return localFileService;
    }

    public IlocalFolderService getLocalFolderService() {
        if (null == localFolderService) {
            localFolderService = new LocalFolderService();
            localFolderService.setContext(context);
        }
        return localFolderService;
    }

    public ILocalShareFolderService getLocalShareFolderService() {
        if (null == localShareFolderService) {
            localShareFolderService = new LocalShareFolderService();
            localShareFolderService.setContext(context);
        }
        return localShareFolderService;
    }

    public ILocalShareFileService getLocalShareFileService() {
        if (null == localShareFileService) {
            localShareFileService = new LocalShareFileService();
            localShareFileService.setContext(context);
        }
        return localShareFileService;
    }

    public ILocalShareINodeService getLocalShareINodeService() {
        if (null == localShareINodeService) {
            localShareINodeService = new LocalShareINodeService();
            localShareINodeService.setContext(context);
        }
        return localShareINodeService;
    }

    /**
     * The remote share and team space services take no context and are created bare.
     */
    public IRemoteShareFileService getRemoteShareFileService() {
        if (null == remoteShareFileService) {
            remoteShareFileService = new RemoteShareFileService();
        }
        return remoteShareFileService;
    }

    public IRemoteShareFolderService getRemoteShareFolderService() {
        if (null == remoteShareFolderService) {
            remoteShareFolderService = new RemoteShareFolderService();
        }
        return remoteShareFolderService;
    }

    public  IMailListService getIamIMailListService(){
        if(null == iMailListService){
            iMailListService = new MailListService();
        }
        return iMailListService;
    }

    public ITeamSpaceService getTeamSpaceService() {
        if (null == teamSpaceService) {
            teamSpaceService = new TeamSpaceService();
        }
        return teamSpaceService;
    }

    public ITeamSpaceMemberService getTeamSpaceMemberService() {
        if (null == teamSpaceMemberService) {
            teamSpaceMemberService = new TeamSpaceMemberService();
        }
        return teamSpaceMemberService;
    }
}
