/*
 * Reports the start of a virus database update and its finish, with one of the result codes below.
 */
package com.pelbetec.ant.ScanEng;

public interface IUpdateCallback {
    public static final int UPDATE_SUCCESS   = 1;   // 更新成功
    public static final int CONNECT_FAILED   = 2;   // 网络连接失败
    public static final int NO_NEED_UPDATE   = 3;   // 无需更新
    public static final int DATABASE_CORRUPT = 4;   // 数据库被损坏
    public static final int CANNOT_APPLIED   = 5;   // 无法应用
    public static final int UNKONW_ERROR     = 6;   // 未知错误
    /**
     * Neither updateDatabase nor onUpdateEvent in the scanning API produces this code.
     */
    public static final int ALREADY_USED     = 7;

    
    public void onStart();
    public void onFinish(int result);
}
