/*
 * Checks LauncherActivity against the package manifest: every activity whose class name starts
 * with the package name plus ".Audio" must appear as one row, in class-name order, labelled with
 * the activity's label and showing its icon drawable on the left. Icons may arrive later than the
 * row, so each row is polled until its drawable is set.
 */
package com.prilezo.marathi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheScreensInTheBuildWithTheirIcons() throws Exception {
        List<ActivityInfo> screens = new ArrayList<>();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.startsWith(app.getPackageName() + ".Audio")) {
                screens.add(info);
            }
        }
        // Sorting by class name gives the row order the launcher is expected to use.
        screens.sort((first, second) -> first.name.compareTo(second.name));
        ListView rows = Robolectric.buildActivity(LauncherActivity.class).setup().get().getListView();
        assertEquals(screens.size(), rows.getAdapter().getCount());
        for (int row = 0; row < screens.size(); row++) {
            ActivityInfo screen = screens.get(row);
            // The drawable name uses the last five characters of the class name, e.g.
            // com.prilezo.marathi.Audio58474 gives activity_58474_icon.
            int icon = app.getResources().getIdentifier("activity_" + screen.name.substring(screen.name.length() - 5) + "_icon",
                    "drawable", app.getPackageName());
            TextView view = (TextView) rows.getAdapter().getView(row, null, rows);
            // Polls in 10 ms steps for up to 5000 ms, fetching the row again each time so an icon
            // delivered meanwhile is seen.
            for (long waited = 0; view.getCompoundDrawables()[0] == null && waited < 5000; waited += 10) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
                view = (TextView) rows.getAdapter().getView(row, null, rows);
            }
            assertEquals(screen.loadLabel(app.getPackageManager()).toString(), view.getText().toString());
            Drawable drawable = view.getCompoundDrawables()[0];
            assertEquals(icon, shadowOf(drawable).getCreatedFromResId());
        }
    }
}
