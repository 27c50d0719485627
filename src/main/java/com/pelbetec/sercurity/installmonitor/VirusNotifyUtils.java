/*
 * Builds Android status bar notifications for four fixed ids and posts or cancels them through one
 * shared instance. Callers pass an id, texts and an ExtendData carrying the icon and the Intent to
 * open. getNotification picks the layout by id, and sendNotification or showTicker posts it. Every
 * notify and cancel call runs under one static lock. showTicker posts id 1004 and cancels it
 * shortly after on the main thread.
 */
package com.pelbetec.sercurity.installmonitor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;

import com.pelbetec.ant.R;
import com.pelbetec.ant.ScanEng.ApkInfo;

public class VirusNotifyUtils {
    public static VirusNotifyUtils mUtils;
    /**
     * Static lock held around every notify and cancel call, so those calls never overlap.
     */
    private static final Object LOCK = new Object();
    private Context mContext;
    private NotificationManager mNotificationMgr;
    
    /**
     * Creates the single instance on the first call and keeps that first context. Later calls
     * return the same object and ignore their context argument. synchronized stops two threads
     * from each creating an instance.
     */
    public static synchronized VirusNotifyUtils getIns(Context context) {
        if (mUtils == null) {
            mUtils = new VirusNotifyUtils(context);
        }
        return mUtils;
    }
    
    private VirusNotifyUtils(Context context) {
        mContext = context;
        mNotificationMgr = (NotificationManager) mContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }
    
    public void onScan(ApkInfo data) {
        
    }
    public void onHaveVirus(ApkInfo data) {
        
    }
    public void onApkSafe(ApkInfo data) {
        
    }
    public void removeNotify(ApkInfo data) {
        
        
    }
    
    // 1004: ticker, 1005: safe app, 1006: malicious app, 1007: background start
    private Notification getNotification(int id, String ticker, String title,
            String content, ExtendData data) {
        // An id other than 1004 to 1007 matches no case, so null is returned.
        Notification notify = null;
        switch (id) {
            case 1004:
                // The ticker layout takes its icon from data.icon and wraps an empty Intent
                // instead of data.intent.
                notify = new Notification(data.icon, ticker, System.currentTimeMillis());
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                Intent intent = new Intent();
                // The notification id is also the request code. With FLAG_UPDATE_CURRENT, a later
                // notification with the same id reuses the pending intent and replaces its extras.
                PendingIntent pitent = PendingIntent.getActivity(mContext, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notify.setLatestEventInfo(mContext, title, content, pitent);
                break;
            case 1005:
                // The safe and malicious layouts use fixed drawables and no ticker text. Tapping
                // them opens data.intent, so data must carry one.
                notify = new Notification(R.drawable.install_notify_safe_icon, null,
                        System.currentTimeMillis());
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                PendingIntent pit = PendingIntent.getActivity(mContext, id,
                        data.intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notify.setLatestEventInfo(mContext, title, content, pit);
                break;
            case 1006:
                notify = new Notification(R.drawable.install_notify_mal_icon, null,
                        System.currentTimeMillis());
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                PendingIntent malpit = PendingIntent.getActivity(mContext, id,
                        data.intent, PendingIntent.FLAG_UPDATE_CURRENT);
                notify.setLatestEventInfo(mContext, title, content, malpit);
                break;
            case 1007:
                notify = new Notification(data.icon, ticker, System.currentTimeMillis());
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                PendingIntent backStartpitent = PendingIntent.getActivity(mContext, id,
                        data.intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The background-start layout builds its content with the application context
                // rather than the stored context.
                notify.setLatestEventInfo(mContext.getApplicationContext(), title, content,
                        backStartpitent);
                break;

        }
        return notify;
    }
    
    public void sendNotification(int id, String ticker, String title,
            String content, ExtendData data) {
        Notification notify = getNotification(id, ticker, title, content, data);
        // Any exception thrown while posting is caught and dropped, so the caller gets no sign of
        // failure.
        try {
            synchronized (LOCK) {
                mNotificationMgr.notify(id, notify);
            }
        } catch (Exception e) {
        }
    }
    
    public void showTicker(int id, String ticker) {
        ExtendData data = new VirusNotifyUtils.ExtendData();
        // The id argument is used as the icon resource, not as the notification id. The
        // notification is always posted as 1004.
        data.icon = id;
        Notification notify = getNotification(1004, ticker, "", "", data);
        try {
            synchronized (LOCK) {
                mNotificationMgr.notify(1004, notify);
            }
        } catch (Exception e) {
        }
        // The cancel runs on the main thread 20 ms later. If a second showTicker comes within that
        // window, it replaces 1004 and is removed by the first pending cancel.
        Handler handler = new Handler(mContext.getMainLooper());
       
        // Only the ticker text is wanted, so the notification is removed right away
        handler.postDelayed(new Runnable() {
            public void run() {
                cancelNotify(1004);
            }
        }, 20);
    }
    
    public void cancelNotify(int id) {
        synchronized (LOCK) {
            mNotificationMgr.cancel(id);
        }
    }
    
    /**
     * Carries the inputs for getNotification. Only icon and intent are read there.
     */
    public static class ExtendData {
        public int intData;
        public String strData;
        public int icon;
        public boolean boolData;
        public Intent intent;
        public SpannableString spanedStr;
    }
}
