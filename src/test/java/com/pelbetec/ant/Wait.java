package com.pelbetec.ant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waits for the app's worker threads while the main looper runs. */
public class Wait {

    /** Waits while the screen is laid out and drawn, as the layout animations that end a job need. */
    public static void drawing(final android.app.Activity activity, final Callable<Boolean> done) throws Exception {
        final android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        until(() -> {
            frame(activity, canvas);
            return done.call();
        });
    }

    /** Lays out and draws one frame of the screen. */
    public static void frame(android.app.Activity activity, android.graphics.Canvas canvas) throws Exception {
        android.view.View decor = activity.getWindow().getDecorView();
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // a frame's drawing time, which the view animations read, as the frame would set it
        java.lang.reflect.Field attachInfo = android.view.View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(decor);
        java.lang.reflect.Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, android.os.SystemClock.uptimeMillis());
        decor.draw(canvas);
    }

    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(20);
            // frames run as the clock moves on, and with them what waits behind a layout pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }
}
