package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.internal.view.menu.MenuBuilder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    /** Creates dialog 0 as every screen does. */
    public static class AboutHost extends Activity {
        @Override
        protected Dialog onCreateDialog(int id) {
            return AboutDialog.createAboutDialog(this);
        }
    }

    @Test
    public void aboutItemShowsAppNameAndVersion() {
        AboutHost activity = Robolectric.buildActivity(AboutHost.class).setup().get();
        Menu menu = new MenuWrapper(new MenuBuilder(activity));
        ActionBarHelper.inflateCommonMenu(new MenuInflater(activity), menu);

        assertEquals(true, ActionBarHelper.handleMenuItem(activity, menu.findItem(R.id.about)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("About Marathi Audio", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }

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
