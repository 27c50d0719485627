/*
 * Builds the list of running apps that can be cleaned, one ProcessModel per package.
 * getRunningList groups running processes by the first package in each pkgList and attaches
 * matching running services. It skips its own package, one fixed package, home apps, whitelisted
 * apps, and apps in the ignore list. The ignore list is checked only within 60 s of the stored
 * clean time; the sizes of apps skipped this way are summed into sIgnoreAppMem. setIgnoreList
 * keeps the shared static ignore map and the clean time in SharedPreferenceUtil. It replaces the
 * map once the window has passed, and merges into it while the window is still open.
 */
package com.pelbetec.ant.process;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.pelbetec.ant.SecurityApplication;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 运行进程扫描类
 */
public class ProcessScanner {

    /**所有扫描到的应用忽略列表*/
    private static HashMap<String, AppModel> sIgnoreList = new HashMap<String, AppModel>();
    
    /**扫描时跳过的应用内存总和*/
    public static long sIgnoreAppMem = 0;
    
    /** 扫描进程忽略的时间 */
    private static final long INTERVAL_TIME = 60 * 1000;
    
    /**
     * 获取当前正在运行的进程列表
     * @return 正在运行的进程列表
     */
    public static List<ProcessModel> getRunningList(){
        List<ProcessModel> ret =new ArrayList<ProcessModel>();
        
        Context context = SecurityApplication.getInstance();
        ActivityManager activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> processList = activityMgr.getRunningAppProcesses();
        // Asks for at most 256 running services.
        List<RunningServiceInfo> serviceList = activityMgr.getRunningServices(256);
        Map<String,ProcessModel> map = new HashMap<String,ProcessModel>();
        
        ProcessFilter filter = new ProcessFilter();
        ArrayList<String> whiteListKeys = SharedPreferenceUtil.getWhiteList();
        HashMap<String, AppModel> ignoreListMap = getIgnoreList();
        
        boolean isIgnore = false;
        // Example: a clean 30 s ago gives 30000 <= 60000, so the ignore list applies; a clean 61 s
        // ago does not.
        if ((System.currentTimeMillis() - SharedPreferenceUtil.getAppCleanTime()) 
                <= INTERVAL_TIME) {
            isIgnore = true;
        }
        // Reset per scan, so it holds only the size skipped in this scan, once per app.
        sIgnoreAppMem = 0;
        Set<String> ignoredCounted = new HashSet<String>();
        
        for(RunningAppProcessInfo item : processList){
            if(item != null){
                // Each process is grouped under the first package in its pkgList.
                String packageName = item.pkgList[0];
                if(packageName.equalsIgnoreCase(context.getPackageName())){
                    continue;
                }
                
                // One further fixed package is always skipped.
                if(packageName.equalsIgnoreCase("com.mobogenie")){
                    continue;
                }
                PackageManager packageMgr = null;
                PackageInfo packageInfo = null;
                ApplicationInfo info = null;
                // Any failure in this block, such as a package that is no longer installed, drops
                // just this process.
                try{
                    packageMgr = context.getPackageManager();
                    packageInfo = packageMgr.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    info = packageInfo.applicationInfo;
                    if(filter.isHomeFilter(packageName)){
                        continue;
                    }
                    if(filter.isInWhiteList(whiteListKeys,packageName)){
                        continue;
                    }
                    if (filter.isInIgnoreList(ignoreListMap, packageName, isIgnore)) {
                        if (ignoredCounted.add(packageName)) {
                            sIgnoreAppMem += ignoreListMap.get(packageName).getSize();
                        }
                        continue;
                    }
                    // Processes of the same package share one model, which gathers all their names
                    // and pids.
                    ProcessModel model = map.get(packageName);
                    if(model == null){
                        model = new ProcessModel();
                    }
                    model.setLabel(info.loadLabel(context.getPackageManager()).toString());
                    
                    model.setPkgName(packageName);
                    model.addProcessName(item.processName);
                    model.addPid(item.pid);
                    
                    // Services are matched only for the first process of a package, before its
                    // model enters the map.
                    if(!map.containsKey(packageName)){
                        setupRunningServicesInfo(model, item, serviceList);
                    
                        map.put(packageName, model);
                    }

                }catch(Exception e){
                    continue;
                }
            }
        }
        
        // Result order follows HashMap key order, not process order.
        for(String pkg:map.keySet()){
            ret.add(map.get(pkg));
        }
        
        processList.clear();
        serviceList.clear();
        map.clear();
        
        return ret;
    }
    
    /**
     * 获取某一个Proccess下对应的后台Service
     * @param model
     * @param item
     * @param runningServiceList
     */
    private static void setupRunningServicesInfo(ProcessModel model,
            RunningAppProcessInfo item,List<RunningServiceInfo> runningServiceList){
        int j = 0;
        // For each running service, finds the first package of this process that owns it. A match
        // adds the service's pid, so a service running in another process of that package is still
        // counted.
        for(j = 0;j < runningServiceList.size();j++){
            String pkgNameList[] = item.pkgList;
            for(int i = 0; i < pkgNameList.length;i++){
                RunningServiceInfo serviceInfo = runningServiceList.get(j);

                if(pkgNameList[i].equalsIgnoreCase(serviceInfo.service.getPackageName())){
                    model.addPid(serviceInfo.pid);
                    ServiceInfo sinfo = null;
                    try{
                        sinfo = SecurityApplication.getInstance().getPackageManager().getServiceInfo(serviceInfo.service, 0);
                    }catch(Exception e){}
                    // Only foreground, exported services that need no permission are recorded for
                    // stopping.
                    if(serviceInfo.foreground
                            && sinfo != null
                            && sinfo.exported
                            && TextUtils.isEmpty(sinfo.permission)){
                        model.addService(serviceInfo.service);
                    }
                    // Stops after the first matching package, so each service is handled once.
                    break;
                }
            }
        }
    }
    
    /**
     * 更新已经扫描到的所有后台信息列表
     * @param applist the app list which need to be updated
     */
    public static void setIgnoreList(HashMap<String, AppModel> applist) {
        // A stored time of 0 means no clean has been recorded yet.
        long appTime = SharedPreferenceUtil.getAppCleanTime();
        if(appTime == 0){
            sIgnoreList.clear();
            // Keeps the caller's map itself, not a copy.
            sIgnoreList = applist;
            SharedPreferenceUtil.setAppCleanTime(System
                    .currentTimeMillis());
        } else if((System.currentTimeMillis() - appTime) 
                <= INTERVAL_TIME) {
            // Within 60 s of the last clean, only new keys are added, existing entries keep their
            // values, and the timer is not reset.
            for( Map.Entry<String, AppModel> entry : applist.entrySet()) {
                if(!sIgnoreList.containsKey(entry.getKey())) {
                    sIgnoreList.put(entry.getKey(), entry.getValue());
                }
            }          
        } else {
            // Once the window has passed, the map is replaced and the timer restarts.
            sIgnoreList.clear();
            sIgnoreList = applist;
            SharedPreferenceUtil.setAppCleanTime(System
                    .currentTimeMillis());          
        }
    }
    
    /**
     * @return 返回所有已经扫描到的后台进程列表
     */
    public static HashMap<String, AppModel> getIgnoreList() {
        // Returns the live static map, so callers share its later changes.
        return sIgnoreList;
    }
}
