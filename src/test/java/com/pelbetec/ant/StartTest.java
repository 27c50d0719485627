package com.pelbetec.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbetec.ant.activity.MainActivity;
import com.pelbetec.ant.guide.GuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void pauseFrames() {
        // the main screen's ring animation loops for ever: frames run only when a test advances the clock
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void firstStartShowsGuideThenMain() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        CheckBox box = (CheckBox) guide.findViewById(R.id.activity_guide_checkbox);
        box.performClick();
        assertFalse(guide.findViewById(R.id.activity_guide_start_now).isClickable());
        box.performClick();
        guide.findViewById(R.id.activity_guide_start_now).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.main_status_unknown),
                ((TextView) main.findViewById(R.id.main_status_tv)).getText().toString());
    }
}
