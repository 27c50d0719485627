/*
 * Holds a scan verdict: a virus name, a list type (white, black, unknown or gray) and the engine
 * that produced it.
 */
package com.pelbetec.ant.ScanEng;

public class MalInfo {
    // 白名单
    public static final int APP_WHITE = 0x1;
    // 黑名单
    public static final int APP_BLACK = 0x2;
    // 未知
    public static final int APP_UNKONW = 0x3;
    //灰名单，默认
    public static final int APP_GRAY = 0x4;
    
    public static final int ENG_DEFAULT = 0;
    public static final int ENG_KP = 1;    
    public static final int ENG_CY = 2;
    
    protected String virusName;
    protected int virusType = APP_GRAY;
    /**
     * The default is ENG_KP rather than ENG_DEFAULT, so a fresh MalInfo already names that engine.
     */
    protected int engType = ENG_KP;

    
    
    public String getVirusName() {
        return virusName;
    }

    public boolean isBlack() {
        return virusType == APP_BLACK;
    }
     
    public boolean isWhite() {
        return APP_WHITE == virusType;
    }

    public boolean isGray(){
        return virusType == APP_GRAY;
    }
    
    public int getEngType(){
        return engType;
    }
}
