package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Test
    public void formatsTimeAsMinutesOrHours() {
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("59:59", TimeFormatter.format(3599999));
        assertEquals("1:02:05", TimeFormatter.format(3725000));
    }

    @Test
    public void parsesColorsAndRejectsOthers() {
        assertEquals(0xffbebebe, ColorParser.parseColor("#bebebe"));
        assertThrows(IllegalArgumentException.class, () -> ColorParser.parseColor("bebebe"));
    }

    @Test
    public void tickerBlinksTheViewUntilStopped() {
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        ProgressTicker ticker = new ProgressTicker(
                () -> view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE));
        Duration interval = Duration.ofMillis(ProgressTicker.INTERVAL_MILLIS);

        ticker.start();
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        assertEquals(View.INVISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(interval);
        assertEquals(View.VISIBLE, view.getVisibility());

        ticker.stop();
        shadowOf(Looper.getMainLooper()).idleFor(interval.multipliedBy(3));
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
