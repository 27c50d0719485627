package com.pelbetec.ant.firewall.core;

public class FirewallWappushDecode {
    public static String WAP_PUSH_ADDRESS = "wappush_message";

    static String GetWappushContent(byte[] csData)
    {
        String sUrl = null;
        String sCtx = null;
        String sRet = null;
        int nUrlBegin = 0;
        int nUrlEnd = 0;
        int nCtxBegin = 0;
        int nCtxEnd = 0;
        byte[] bLink = null;
        byte[] bContext = null;
        try
        {
            nUrlBegin = GetindexUrlBegin( csData );
            nUrlEnd = GetStringEnd( csData, nUrlBegin );

            nCtxBegin = GetindexCtxBegin( csData );
            nCtxEnd =  GetStringEnd( csData, nCtxBegin );

            // Checked after all four scans, because GetStringEnd passes a -1 start through as -1.
            if ( nUrlBegin < 0 || nUrlEnd < 0
                    || nCtxBegin < 0 || nCtxEnd < 0 ){
                return null;
            }

            bLink = new byte[nUrlEnd-nUrlBegin];
            System.arraycopy(csData, nUrlBegin, bLink, 0, bLink.length);

            bContext = new byte[nCtxEnd-nCtxBegin];
            System.arraycopy(csData, nCtxBegin, bContext, 0, bContext.length);

            // Any exception in the copying or decoding leaves sRet null, and null is what is
            // returned.
            sUrl = "http://" + new String(bLink,"UTF8");
            sCtx = new String(bContext,"UTF8");

            sRet = sCtx + " " + sUrl;
        }
        catch (Exception e)
        {

        }

        return sRet;
    }

    /**
     * Returns the index of the first zero byte at or after nPosbegin, so the copied field excludes
     * its terminator. For example, start 2 over 0C 03 61 62 00 returns 4.
     */
    static int GetStringEnd( byte[] csData, int nPosbegin ){
        if ( null == csData || nPosbegin == -1 ){
            return -1;
        }
        try {
            for ( int index = nPosbegin; index < csData.length; index ++ ){
                if ( csData[index] == 0x00 ){
                    return index;
                }
            }
        } catch ( Exception e ){

        }
        return -1;
    }

    /**
     * Returns the index just past the first 0x0C 0x03 pair. If 0x0C is the last byte, reading
     * index+1 throws and the catch turns that into -1.
     */
    static int GetindexUrlBegin( byte[] csData ){
        if ( null == csData ){
            return -1;
        }
        int index = 0;
        byte[] csindex = {0x0C,0x03};
        try {
            for ( index = 0; index < csData.length; index ++ ){
                if ( csData[index] == csindex[0]
                        && csData[index+1] == csindex[1]){
                    return index+2;
                }
            }

        } catch ( Exception e ){

        }
        return -1;
    }

    /**
     * Same scan for the three-byte sequence 0x00 0x01 0x03, returning the index after it.
     */
    static int GetindexCtxBegin( byte[] csData ){
        if ( null == csData ){
            return -1;
        }
        int index = 0;
        byte[] csindex = { 0x00, 0x01, 0x03 };
        try {
            for ( index = 0; index < csData.length; index ++ ){
                if ( csData[index] == csindex[0]
                        && csData[index + 1] == csindex[1]
                                && csData[index + 2] == csindex[2] )
                {
                    return index+3;
                }
            }
        } catch ( Exception e ){

        }
        return -1;
    }
}
