package com.pelbetec.ant.bitmaploader;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pelbetec.ant.SecurityApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads app icons off the UI thread into a {@link BitmapCache}. A list row's ImageView is reused
 * for other apps, so an icon is set only if the view still waits for that package.
 */
public class BitmapLoader {

	public enum TaskType {
		INSTALLED_APK
	}

	private static BitmapLoader sInstance;

	private BitmapCache mCache = new BitmapCache(100);
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized BitmapLoader getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapLoader();
		}
		return sInstance;
	}

	public void loadDrawable(final ImageView view, final String pkgName, TaskType type) {
		view.setTag(pkgName);
		Bitmap cached = mCache.get(pkgName);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageDrawable(null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadAppIcon(pkgName);
				if (bitmap == null) {
					return;
				}
				mCache.put(pkgName, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (pkgName.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadAppIcon(String pkgName) {
		try {
			PackageManager pm = SecurityApplication.getInstance().getPackageManager();
			Drawable icon = pm.getApplicationIcon(pkgName);
			if (icon instanceof BitmapDrawable) {
				return ((BitmapDrawable) icon).getBitmap();
			}
			int width = Math.max(icon.getIntrinsicWidth(), 1);
			int height = Math.max(icon.getIntrinsicHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, width, height);
			icon.draw(canvas);
			return bitmap;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
