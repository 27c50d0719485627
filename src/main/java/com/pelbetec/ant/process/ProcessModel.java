/*
 * Holds one scanned app: its label, package name, process names, pids, memory size, selection
 * flag, and the service components that may be stopped. The three lists are created on the first
 * add, so their getters return null until then. Each add ignores a value that is already present,
 * checked by equals in linear time.
 */
package com.pelbetec.ant.process;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程信息类
 */
public class ProcessModel {

    /** 应用名称*/
    private String mLabel;
    /** 应用包名*/
    private String mPkgName;
    /**进程名称,也可使用当前应用的包名属*/
    private List<String> mProcessNames;
    /** 应用内存大小*/
    private long     mSize;
    /** 应用是否选中*/
    private boolean  mChecked = true;

    /** 进程集合*/
    private List<Integer> mPids;

    /**
     * Components that ProcessKiller.kill stops before restarting the package.
     */
    private List<ComponentName> mServices;
    
    public void setPkgName(String pkgname){
        mPkgName = pkgname;
    }

    public String getPkgName(){
        return mPkgName;
    }

    public void addProcessName(String processname){
        if(mProcessNames == null){
            mProcessNames = new ArrayList<String>();
        }
        if(!mProcessNames.contains(processname)){
            mProcessNames.add(processname);
        }
    }

    public List<String> getProcessNames(){
        return mProcessNames;
    }

    public void addPid(int pid){
        if(mPids == null){
            mPids = new ArrayList<Integer>();
        }
        // The pid is boxed to Integer, so contains compares by value.
        if(!mPids.contains(pid)){
            mPids.add(pid);
        }
    }
    
    public void addService(ComponentName cn){
        if(mServices == null){
            mServices = new ArrayList<ComponentName>();
        }
        if(!mServices.contains(cn)){
            mServices.add(cn);
        }
    }
    
    public List<ComponentName> getServices(){
        return mServices;
    }

    public List<Integer> getPids(){
        return mPids;
    }
    
    public void setLabel(String label){
        mLabel = label;
    }
    
    public String getLabel(){
        return mLabel;
    }
    
    public void setSize(long size){
        mSize = size;
    }
    
    public long getSize(){
        return mSize;
    }

    /**
     * Starts true, so a new model counts as selected until it is cleared.
     */
    public boolean isChecked(){
        return mChecked;
    }

    public void setChecked(boolean checked){
        mChecked = checked;
    }
}
