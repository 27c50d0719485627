package com.pelbetec.ant.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.pelbetec.ant.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Notifications of the app update download: 1002 shows the progress, 1003 the finished package,
 * which a tap installs.
 */
public class NotifyUtil {

	public static final int DOWNLOAD_NOTIFY_ID = 1002;
	public static final int DOWNLOAD_FINISH_NOTIFY_ID = 1003;

	public static void sendDownNotifi(Context context, int percent) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notificatiob_update_layout);
		rv.setTextViewText(R.id.notifi_update_title, context.getString(R.string.update_notifi_downloding, percent));
		rv.setTextViewText(R.id.notifi_update_time, new SimpleDateFormat("HH:mm").format(new Date()));
		rv.setProgressBar(R.id.notifi_update_progressbar, 100, percent, false);
		PendingIntent empty = PendingIntent.getActivity(context, 0, new Intent(), 0);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_mobosafe_update)
				.setTicker(context.getString(R.string.update_notifi_ticker_text))
				.setContentIntent(empty)
				.setOngoing(true)
				.build();
		notification.contentView = rv;
		getManager(context).notify(DOWNLOAD_NOTIFY_ID, notification);
	}

	public static void sendDownFinishNotifi(Context context, String apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, 0, install,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_mobosafe_update)
				.setTicker(context.getString(R.string.update_notifi_downlod_success))
				.setContentTitle(context.getString(R.string.update_notifi_downlod_success))
				.setContentText(context.getString(R.string.update_notifi_install))
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		getManager(context).notify(DOWNLOAD_FINISH_NOTIFY_ID, notification);
	}

	public static void clearNotify(Context context, int id) {
		getManager(context).cancel(id);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
