/*
 * Each step waits for the previous one: the launcher's rows are printed only after their icons
 * have loaded, the chosen screen's activity is built from the intent the row click started, and
 * its state is printed only after Host has run. Host supplies the port, the application, the run
 * step that lets the services report, and the audio service whose state is printed. System.err is
 * filtered for the run and restored afterwards, and the temporary directory is emptied and removed
 * at the end.
 */
package com.prilezo.marathi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start under Robolectric (README, "Start the program"); the normal test run skips it.
 * It starts the launcher and prints its rows, taps the row of the screen named by -Dscreen and
 * prints what the screen shows; with -Dplay=N it taps row N and prints the state after the service
 * has reported. The Host does the host's part, with the stand-in server on a temporary directory.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHarness {

    @Test
    public void start() throws Exception {
        // The property is a simple class name in the app's package.
        String screen = System.getProperty("screen", "Audio58474");
        // Only the files directly in this directory are deleted in finally before the directory
        // itself.
        File dir = Files.createTempDirectory("stand-in").toFile();
        PrintStream err = System.err;
        // System.err is replaced by a filtered stream for the run and restored in finally.
        System.setErr(quiet(err));
        Host host = new Host(dir);
        try {
            System.out.println("Stand-in server on 127.0.0.1:" + host.port + " serving " + dir);
            ListActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            ListView rows = launcher.getListView();
            // Each pass sleeps 10 ms and idles the main looper so posted icon loads are delivered;
            // after about 5 s it goes on regardless.
            for (long waited = 0; waited < 5000 && !iconsShown(rows); waited += 10) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
            System.out.println("Launcher: " + launcher.getTitle());
            // Rows show activity labels, so the screen's class name is resolved to its label for
            // matching.
            String label = launcher.getPackageManager().resolveActivity(
                    new Intent().setClassName(launcher, launcher.getPackageName() + "." + screen), 0)
                    .loadLabel(launcher.getPackageManager()).toString();
            // tapped stays -1 when no row's text equals the label.
            int tapped = -1;
            for (int row = 0; row < rows.getAdapter().getCount(); row++) {
                // Passing no view to reuse makes the adapter build a fresh view for each row.
                TextView view = (TextView) rows.getAdapter().getView(row, null, rows);
                System.out.println("  " + row + ": " + view.getText()
                        + (view.getCompoundDrawables()[0] != null ? " [icon]" : " [no icon]"));
                if (label.equals(view.getText().toString())) {
                    tapped = row;
                }
            }
            System.out.println("Tap: " + label);
            shadowOf(rows).performItemClick(tapped);
            // Robolectric records the started intent but does not launch it, so the activity is
            // built from that intent here.
            Intent intent = shadowOf(host.app).getNextStartedActivity();
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // host.run comes before show so the services' reports are reflected in what is
            // printed.
            host.run();
            show(activity, host);
            // -Dplay defaults to -1, which skips the second tap.
            int play = Integer.getInteger("play", -1);
            if (play >= 0) {
                System.out.println("Tap row " + play);
                shadowOf(((ListActivity) activity).getListView()).performItemClick(play);
                host.run();
                show(activity, host);
            }
        } finally {
            System.setErr(err);
            host.stop();
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    /** Robolectric writes every broadcast it delivers to System.err; the rest is kept. */
    private static PrintStream quiet(PrintStream err) {
        // Bytes are buffered until a newline; each complete line is passed to the real stream
        // unless it begins with "Intent = ". A final line without a newline stays in the buffer.
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                line.write(b);
                if (b == '\n') {
                    if (!line.toString().startsWith("Intent = ")) {
                        err.print(line);
                    }
                    line.reset();
                }
            }
        }, true);
    }

    /**
     * True only when every row has a left drawable; an empty list counts as loaded.
     */
    private static boolean iconsShown(ListView rows) {
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            if (((TextView) rows.getAdapter().getView(row, null, rows)).getCompoundDrawables()[0] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prints each row's two texts with its item's source type and URI, marks the row whose icon is
     * visible as current, then the track title, the service state, whether the pause or the play
     * button shows, and the elapsed and total times.
     */
    private static void show(Activity activity, Host host) {
        System.out.println("Screen: " + activity.getTitle());
        ListView list = ((ListActivity) activity).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            View view = adapter.getView(row, null, list);
            AudioItem item = (AudioItem) adapter.getItem(row);
            System.out.println("  " + row + ": " + text(view, android.R.id.text1) + " - " + text(view, android.R.id.text2)
                    + " [" + item.getSourceType().name().toLowerCase() + " " + item.getUri() + "]"
                    + (view.findViewById(android.R.id.icon).getVisibility() == View.VISIBLE ? " <- current" : ""));
        }
        System.out.println("  now playing: \"" + text(activity.getWindow().getDecorView(), R.id.track_title) + "\", service "
                + host.audioService.getState());
        System.out.println("  button shown: " + (activity.findViewById(R.id.pause).getVisibility() == View.VISIBLE ? "pause" : "play"));
        System.out.println("  time: " + text(activity.getWindow().getDecorView(), R.id.time_current) + " / "
                + text(activity.getWindow().getDecorView(), R.id.time_total));
    }

    /**
     * A missing id or a view that is not a TextView makes this throw.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
