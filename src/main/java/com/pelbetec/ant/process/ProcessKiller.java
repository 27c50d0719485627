/*
 * Frees a scanned app. It stops each service component recorded in its ProcessModel through the
 * application context, then calls the deprecated ActivityManager.restartPackage on the package
 * name. killSystem does only the restart step. ActivityManager and PackageManager are created
 * lazily and shared through synchronized getters. isForceStoped reports whether a package carries
 * the stopped flag, and treats an uninstalled package as stopped. Logging goes to the NProcessScan
 * tag only while DBG is true.
 */
package com.pelbetec.ant.process;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.pelbetec.ant.SecurityApplication;

public class ProcessKiller {

    /**
     * Same bit as ApplicationInfo.FLAG_STOPPED, set while a package is in the stopped state.
     */
    static final int FLAG_STOPPED = 1<<21; // 2097152
        
    public static final String TAG = "NProcessScan";
    public static final boolean DBG = true;
    
    private static ActivityManager sActivityManager = null;
    private static PackageManager sPackageManager = null;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private ProcessKiller(){
        
    }
    
    /**
     * 杀进程,会最重启相应包名或释放相应服务
     * @param mdl 待清理进程Model
     */
    public static void kill(ProcessModel mdl){
        // The service list is created only when a service is added, so it is null for a model with
        // none.
        if(mdl.getServices() != null){
            for(ComponentName component : mdl.getServices()){
                Intent intent = new Intent();
                intent.setComponent(component);
                // Each stop is tried on its own, so one failure does not skip the remaining
                // services.
                try{
                    SecurityApplication.getInstance().stopService(intent);
                }catch(Exception e){
                    if(DBG){
                        e.printStackTrace();
                    }
                }
                
            }
        }
        // Runs whether or not any service was stopped.
        restartPackage(getAm(), mdl.getPkgName());
    }
    
    /**
     * 重启指定包名的包
     * @param pkgName 包名
     */
    public static void killSystem(String pkgName) {
        restartPackage(getAm(), pkgName);
    }

    /**
     * 重启应用
     * @param am
     * @param pname
     */
    @SuppressWarnings("deprecation")
    private static void restartPackage(ActivityManager am,String pname){
        try{
            // A SecurityException is printed only when DBG is set and is otherwise ignored.
            am.restartPackage(pname);
        }catch (SecurityException e){
            if(DBG){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * @return ActivityManager实例
     */
    private static synchronized ActivityManager getAm(){
        // Lazily created and then shared; synchronized so that concurrent first calls get one
        // instance.
        if(sActivityManager == null){
            sActivityManager = (ActivityManager)SecurityApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        }
        return sActivityManager;
    }
    
    /**
     * @return PackageManager实例
     */
    private static synchronized PackageManager getPm(){
        if(sPackageManager == null){
            sPackageManager = SecurityApplication.getInstance().getPackageManager();
        }
        return sPackageManager;
    }

    /**
     * 判断包是否被用户关闭
     * @param pkgName 包名
     */
    public static boolean isForceStoped(String pkgName) {
      boolean isStopped = false;
      // Below API 12 the flag is not read and false is returned.
      if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT) {
          try {
              ApplicationInfo ai = getPm().getApplicationInfo(pkgName, 0);
              isStopped = (ai.flags & ProcessKiller.FLAG_STOPPED) != 0;
          } catch (PackageManager.NameNotFoundException e) {
              /*
               * 包已不存在，视为已停止
               */
              isStopped = true;
          }
      }
      return isStopped;
  }

    static void log(String msg) {
        if(DBG){
            Log.d(TAG, msg);
        }
    }
    
    static void logi(String msg) {
        if(DBG){
            Log.i(TAG, msg);
        }
    }
}
