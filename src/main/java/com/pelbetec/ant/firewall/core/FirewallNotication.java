/*
 * Posts and clears status-bar notifications for blocked calls and SMS, and keeps the related
 * counters in static fields shared by every caller. Each send method bumps or sets its counter,
 * records which kind came last, and posts a custom-layout notification whose head line combines
 * call and message counts through getNotificationTip. It then broadcasts
 * MainActivity.ACTION_UNREAD_CHANGED. The clear methods reset the matching counter and cancel the
 * notification. Blocked calls and blocked SMS share id 1001, so each replaces or removes the
 * other's notification.
 */
package com.pelbetec.ant.firewall.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelbetec.ant.R;
import com.pelbetec.ant.activity.MainActivity;
import com.pelbetec.ant.firewall.activity.FirewallSmsCallMainActivity;
import com.pelbetec.ant.firewall.db.FirewallBlackListManager;
import com.pelbetec.ant.firewall.db.FirewallRecordManager;
import com.pelbetec.ant.utils.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FirewallNotication {
    /**
     * Values for sLastSmsOrPhoneType, read through GetLastNotifyType.
     */
    public final static int NOTIF_LAST_UNKNOW = 0;
    public final static int NOTIF_LAST_SMS = 1;
    public final static int NOTIF_LAST_PHONE = 2;
    
    private final static int NOTIFICATION_ID_BASE = 6534;
	private final static int NOTIFICATION_ID_NOTIFY_SYS_MMS = 6540;

	/**
	 * The call count grows by one per blocked call, while the SMS count is overwritten with the
	 * count the caller passes.
	 */
	private static int SMSNoticationCount = 0;
	private static int CallNoticationCount = 0;
	
	/**
	 * Set by each send method, and put back to NOTIF_LAST_UNKNOW only by the clear method of the
	 * same kind.
	 */
	private static int sLastSmsOrPhoneType = NOTIF_LAST_UNKNOW;
	
	public static int GetSmsUnReadCount(){
		return SMSNoticationCount;
	}
	
	public static int GetLastNotifyType(){
		return sLastSmsOrPhoneType;
	}
	
	public static int GetCallUnReadCount(){
		return CallNoticationCount;
	}
    
    /**
     * Cancels whatever is shown under id 1001, increments the call counter, and posts a fresh
     * notification under the same id. count supplies the calls figure in the head line, and the
     * stored unread SMS number supplies the messages figure.
     */
    public static void sendBlockCallNotification(Context context,FirewallBlackListManager.FirewallRule rul, boolean savelog, int count) {
        Intent it;

        NotificationManager notificationManager = 
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel( 1001 );
        // Stored unread SMS number, passed as the messages argument of getNotificationTip.
        int intercepted = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_SMS_NUMBER, 0);


        PendingIntent pendingInt;
            it = new Intent(context, FirewallSmsCallMainActivity.class);
            it.putExtra(FirewallSmsCallMainActivity.CURRENT_TAB, FirewallSmsCallMainActivity.CURRENT_TAB_CALL);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT cancels any earlier matching pending intent, including the one
            // built by sendBlockSmsNotification, because the two intents differ only in extras.
            pendingInt = PendingIntent.getActivity(context, 
            		0, it, PendingIntent.FLAG_CANCEL_CURRENT);

        
        
        FirewallRecordManager.open(context);
        
        CallNoticationCount++;
        sLastSmsOrPhoneType = NOTIF_LAST_PHONE;
        String subtitle = context.getString(R.string.firewall_notification_call, 0);
        String title = null; 

        // For example, a third blocked call makes CallNoticationCount 3 and picks the plural title
        // formatted with 3.
        if ( CallNoticationCount > 1 ){
				title = context.getString(R.string.firewall_notification_calls, CallNoticationCount);
		}else{
				title = context.getString(R.string.firewall_notification_call, CallNoticationCount);
			}
        
        subtitle = context.getString(R.string.firewall_notification_messages_tip);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        builder.setContentTitle(title)
	            .setTicker(title)
	            .setContentText(subtitle)
	            .setSmallIcon(R.drawable.notification_mobosafe_small);
	        		
	        
	        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);  
	        //创建rv并指定布局
	        
	        String tips = getNotificationTip(context, count, intercepted);
	        
	        // tips is null when both counts are zero.
	        rv.setTextViewText(R.id.notification_head_text, tips);
	        String discrib = context.getString(R.string.firewall_notification_messages_tip);
	        rv.setTextViewText(R.id.notification_discrib, discrib);
	       	      
	        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date = new Date(System.currentTimeMillis());
	        String time =  sfd.format(date);
	        // Keeps the text from the first space onward, so the view shows a leading space and
	        // then HH:mm:ss, with the date dropped.
	        int times = time.indexOf(" ");
	        time = time.substring(times);
	        rv.setTextViewText(R.id.notification_time, time);
	 	       
	        Notification notification = builder.build();
	        notification.contentIntent = pendingInt;
	        // Plain assignment replaces any flags that build produced. Setting contentView after
	        // build swaps the builder's standard layout for the custom one filled above.
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        notification.contentView = rv;
	        notificationManager.notify( 1001, notification);
        

        // Sent after the counter change, so GetCallUnReadCount already returns the new value when
        // the broadcast goes out.
        NotifyMainActivityUpdate( context );
    }

    /**
     * Picks one of eight format strings according to whether each count is zero or less, exactly
     * one, or more. The combined forms get both counts; otherwise only the positive count is
     * passed. For example, phone 2 and messages 1 gives firewall_notification_tip_text_single
     * formatted with 2 and 1, and phone 0 and messages 3 gives firewall_notification_texts_tip
     * with 3.
     */
    private static String getNotificationTip(Context context, int phone, int messages){
    	String tipsDis = null;
	    if ( phone > 0 ){
	    	if ( messages > 0  ){		//有phone 和messages
	    		if ( phone == 1 && messages == 1 ){
	    			String tips = context.getString(R.string.firewall_notification_tip_all_single);
		    		tipsDis = String.format( tips, phone, messages);
	    		}else if ( phone > 1 && messages == 1 ){
	    			String tips = context.getString(R.string.firewall_notification_tip_text_single);
	    			tipsDis = String.format( tips, phone, messages);
	    		}else if ( phone == 1 && messages > 1 ){
	    			String tips = context.getString(R.string.firewall_notification_tip_callsingle);
	    			tipsDis = String.format( tips, phone, messages);
	    		}else{
	    			// Reached only when both counts are above one.
	    			String tips = context.getString(R.string.firewall_notification_tip);
	    			tipsDis = String.format( tips, phone, messages);
	    		}

	    	}else{	//有phone 无messages
	    		if(phone == 1 ){
	    			String tips = context.getString(R.string.firewall_notification_call_tip);
	    			tipsDis = String.format( tips, phone);
	    		}else{
	    			String tips = context.getString(R.string.firewall_notification_calls_tip);
	    			tipsDis = String.format( tips, phone);
	    		}
	    	}
	    }else{	//无phone 
	    	if ( messages > 0  ){	//无phone 有messages
	    		if(messages == 1 ){
	    			String tips = context.getString(R.string.firewall_notification_text_tip);
	    			tipsDis = String.format( tips, messages);
	    		}else{
	    			String tips = context.getString(R.string.firewall_notification_texts_tip);
	    			tipsDis = String.format( tips, messages);
	    		}
	    	}else{	//无phone 无messages
	    		tipsDis = null;
	    	}
	    }
	    return tipsDis;
    }
    
    /**
     * Broadcasts only if there was a call count to clear, then resets it. The last-type marker is
     * released only if it still points at calls. Cancelling id 1001 also removes a blocked-SMS
     * notification shown there.
     */
    public static void clearBlockCallNotification(Context context){
    	if ( CallNoticationCount != 0 ){
            NotifyMainActivityUpdate( context );
    	}
        CallNoticationCount = 0;
        if ( sLastSmsOrPhoneType == NOTIF_LAST_PHONE ){
        	sLastSmsOrPhoneType = NOTIF_LAST_UNKNOW;
        }
        NotificationManager notificationManager = 
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel( 1001 );
    }

    /**
     * Mirror of clearBlockCallNotification for the SMS counter, cancelling the same id 1001.
     */
    public static void clearBlockSmsNotification(Context context){
    	if ( SMSNoticationCount != 0 ){
            NotifyMainActivityUpdate( context );
    	}
        SMSNoticationCount = 0;
        if ( sLastSmsOrPhoneType == NOTIF_LAST_SMS ){
        	sLastSmsOrPhoneType = NOTIF_LAST_UNKNOW;
        }
        NotificationManager notificationManager = 
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel( 1001 );
    }

    
    public static void clearSysSmsNotification(Context context){
        NotificationManager notificationManager = 
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notice posted by showSysSmsNotification.
        notificationManager.cancel( NOTIFICATION_ID_NOTIFY_SYS_MMS );
    }

    /**
     * Shows SmsName as ticker and title and strCtx as text, with no tap intent. The fixed id means
     * each call replaces the previous notice.
     */
    public static void showSysSmsNotification(Context context, String SmsName, String strCtx, long nThreadId){
        NotificationManager notificationManager = 
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification(R.drawable.stat_notify_sms, SmsName, System.currentTimeMillis());
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        notif.setLatestEventInfo(context, SmsName, strCtx, null);
        notificationManager.notify( NOTIFICATION_ID_NOTIFY_SYS_MMS, notif);
    }
    
    /**
     * Returns 1001 for every log type, so SMS notifications share the id used for blocked calls.
     */
    public static int  GetSMSNotifyIDByLogType(int nLogType){
        return 1001;
    }

    /**
     * Unlike the call path, this sets the SMS counter to count rather than incrementing it. When
     * count is zero or less, nothing is posted or broadcast, although any id 1001 notification has
     * already been cancelled by then.
     */
    public static void sendBlockSmsNotification(Context context,FirewallBlackListManager.FirewallRule rul, boolean savelog, long nLogId, int nLogType, int count) {
    	int nNotifyID = GetSMSNotifyIDByLogType( nLogType );
    	
        // Stored unread call-log number, passed as the phone argument of getNotificationTip, with
        // count as messages.
        int intercepted = SharedPreferenceUtil.getKeyInt(SharedPreferenceUtil.NEW_UNREAD_CALLLOG_NUMBER, 0);
        
        NotificationManager notificationManager = 
        		(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel( nNotifyID );

        FirewallRecordManager.open(context);
        
        SMSNoticationCount = count;
        sLastSmsOrPhoneType = NOTIF_LAST_SMS;
        
        if ( SMSNoticationCount > 0 ){
            Intent it;
                it = new Intent(context, FirewallSmsCallMainActivity.class);
                it.putExtra(FirewallSmsCallMainActivity.CURRENT_TAB, FirewallSmsCallMainActivity.CURRENT_TAB_SMS);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Log.d("firewall_security","extra string FirewallSmsCallMainActivity_tab_sms");
            PendingIntent pendingInt;
            pendingInt = PendingIntent.getActivity(context, 
            		0, it, PendingIntent.FLAG_CANCEL_CURRENT);
            
            String title = null;
            if ( SMSNoticationCount > 1 ){
				title = context.getString(R.string.firewall_notification_messages, SMSNoticationCount);
            }else{
			title = context.getString(R.string.firewall_notification_message, SMSNoticationCount );
        	}
            String subtitle = context.getString(R.string.firewall_notification_messages_tip);
            
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	        builder.setContentTitle(title)
	            .setTicker(title)
	            .setContentText(subtitle)
	            .setSmallIcon(R.drawable.notification_mobosafe_small);
	        		
	        
	        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.custom_notification_layout);  
	        //创建rv并指定布局
	        
	        String tips = getNotificationTip(context, intercepted, count);
	        
	        rv.setTextViewText(R.id.notification_head_text, tips);
	        String discrib = context.getString(R.string.firewall_notification_messages_tip);
	        rv.setTextViewText(R.id.notification_discrib, discrib);

	        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        Date date = new Date(System.currentTimeMillis());
	        String time =  sfd.format(date);
	        int times = time.indexOf(" ");
	        time = time.substring(times);
	        rv.setTextViewText(R.id.notification_time, time);
	 	       
	        Notification notification = builder.build();
	        notification.contentIntent = pendingInt;
	        notification.flags = Notification.FLAG_AUTO_CANCEL;
	        notification.contentView = rv;
	        notificationManager.notify( nNotifyID, notification);
            
           

            NotifyMainActivityUpdate( context );
        }

    }

    /**
     * Sends the broadcast with no extras; the counts themselves come from the static getters.
     */
    public static void NotifyMainActivityUpdate( Context context ){
        Intent it = new Intent();
        it.setAction( MainActivity.ACTION_UNREAD_CHANGED );
        context.sendBroadcast(it);
    }

    /**
     * Attaches the notification_antispam layout and the given tap intent, and writes contentTitle
     * and the current time into its two text views. A null notif is returned as null.
     */
    public static Notification setNotifyInfoValue(Notification notif, Context context,
            CharSequence contentTitle, CharSequence contentText, PendingIntent intent) {
        if (notif != null) {
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.notification_antispam);
            notif.contentView = rv;
            notif.contentIntent = intent;
            rv.setTextViewText(R.id.fire_notify_desc, contentTitle);
            rv.setTextViewText(R.id.fire_notify_time, getStrTime());
        }

        return notif;
    }
    
    /**
     * Current local time to the minute, in the same date format as the blocked notifications but
     * without seconds.
     */
    public static String getStrTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }
    
}
