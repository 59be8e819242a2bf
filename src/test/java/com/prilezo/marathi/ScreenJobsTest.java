/*
 * Runs each job once per screen class from screens(): every test opens the screen through
 * Robolectric with an explicit intent, drives it by taps, clicks, menu items and context-menu
 * groups, and calls host.run() after each step so the work it started completes before the checks.
 * The checks read the Host's audio service, the screen's views, the shared preferences, toasts,
 * dialogs and the intents queued on the application. Array indices are mapped to adapter rows by
 * URI, and the temporary folder's files count as the feed's enclosures when rows are expected.
 */
package com.prilezo.marathi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/**
 * The jobs every screen offers, each run once per screen through the screen as
 * the launcher opens it. A screen joins by adding its class to screens(). Jobs that need a kind of
 * track (a stream, a feed...) find it in the screen's own arrays and are skipped when it has none.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {

    /**
     * Each entry is the single constructor argument for one run, and {0} names the run after the
     * class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {Audio58471.class},
            {Audio58472.class},
            {Audio58473.class},
            {Audio58474.class},
            {Audio58475.class},
            {Audio58477.class},
            {Audio58478.class},
            {Audio58479.class},
            {Audio58480.class},
            {Audio58481.class},
            {Audio58482.class},
            {Audio58483.class},
            {Audio58484.class},
            {Audio58485.class},
            {Audio58486.class},
            {Audio58487.class},
            {Audio58488.class},
        });
    }

    /**
     * Folder handed to the Host; expectedRows counts its files as feed enclosures, and the refresh
     * job adds one to it.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private final Class<? extends Activity> screen;
    /**
     * Built fresh before each test and stopped after it.
     */
    private Host host;
    /**
     * The screen under test, set by open() and by the jobs that build it themselves; every helper
     * below reads it.
     */
    private Activity activity;

    public ScreenJobsTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Before
    public void startHost() throws Exception {
        host = new Host(server.getRoot());
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** The screen as the launcher's tap opens it, after the host has run what it started. */
    private Activity open() {
        // setup() drives create, start and resume and makes the screen visible.
        activity = Robolectric.buildActivity(screen, new Intent().setClassName(host.app, screen.getName())).setup().get();
        host.run();
        return activity;
    }

    private String[] array(String part) {
        Resources resources = host.app.getResources();
        // Arrays are named <SimpleName>_track_<part>, e.g. Audio58474_track_types; a missing array
        // gives identifier 0, and getStringArray then throws.
        return resources.getStringArray(resources.getIdentifier(screen.getSimpleName() + "_track_" + part, "array",
                host.app.getPackageName()));
    }

    private ListAdapter adapter() {
        // Every screen is taken to be a ListActivity; a screen that is not one fails this cast.
        return ((ListActivity) activity).getListAdapter();
    }

    private AudioItem item(int row) {
        return (AudioItem) adapter().getItem(row);
    }

    /** The row of the screen's first track of the type, or a skip when its arrays have none. */
    private int row(String type) {
        int index = Arrays.asList(array("types")).indexOf(type);
        // An index of -1 turns into a skipped run rather than a failure.
        Assume.assumeTrue(screen.getSimpleName() + " has no " + type + " track", index >= 0);
        return rowOf(index);
    }

    /** The row of the track at the index of the screen's arrays. */
    private int rowOf(int index) {
        String uri = array("files")[index];
        // Matching by URI keeps the lookup independent of the row order.
        for (int row = 0; row < adapter().getCount(); row++) {
            if (item(row).getUri().equals(uri)) {
                return row;
            }
        }
        throw new AssertionError(uri + " is not listed");
    }

    private void tap(int row) {
        ListView list = ((ListActivity) activity).getListView();
        // The click goes through the ListView's Robolectric shadow; host.run() then lets the
        // playback request complete.
        shadowOf(list).performItemClick(row);
        host.run();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        host.run();
    }

    /** The row's context menu as a long press builds it. */
    private ContextMenuBuilder contextMenu(int row) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        ListView list = ((ListActivity) activity).getListView();
        // onCreateContextMenu is called directly, with menu info whose position and id are both
        // the row, as a long press would supply.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, row, row));
        return menu;
    }

    /**
     * Returns the first item of the group, or null when the menu lacks it, as the ringtone group
     * does without a phone radio. Groups used here: 1 ringtone, 2 notification, 3 alarm, 4 share,
     * 6 track info.
     */
    private static MenuItem group(ContextMenuBuilder menu, int group) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private void select(ContextMenuBuilder menu, int group) {
        activity.onContextItemSelected(group(menu, group));
        host.run();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int image(int id) {
        // The resource id Robolectric recorded when the drawable was created, compared against
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String preference(String key) {
        // All screens share this preferences file; null means the key was never written.
        return host.app.getSharedPreferences("com.prilezo.marathi.AudioActivity", Context.MODE_PRIVATE).getString(key, null);
    }

    private String toast() {
        // Null when no toast has shown since the last ShadowToast.reset().
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent nextStartedActivity() {
        // Removes the intent from the application's queue, so successive calls return later
        // intents.
        return shadowOf(host.app).getNextStartedActivity();
    }

    /** The track-info dialog's field, or null when it is hidden. */
    private static String field(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static ProgressBar spinner(View view) {
        // Depth-first search for a shown, indeterminate ProgressBar, the action-bar spinner the
        // refresh job looks for.
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown()) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = spinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows the playlist should have: each track, and a feed's one enclosure per server file. */
    private int expectedRows() {
        int rows = 0;
        for (String type : array("types")) {
            // The folder is listed at call time, so files added later count; e.g. types asset,
            // stream, feed with two files in the folder give 1 + 1 + 2 = 4 rows.
            rows += "feed".equals(type) ? server.getRoot().list().length : 1;
        }
        return rows;
    }

    @Test
    public void theLauncherOpensTheScreenWhichListsThePlaylist() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ListView rows = ((ListActivity) launcher).getListView();
        // The expected label comes from resolving the screen's own intent, the same label the
        // launcher's row shows.
        String label = host.app.getPackageManager().resolveActivity(
                new Intent().setClassName(host.app, screen.getName()), 0).loadLabel(host.app.getPackageManager()).toString();
        int row = 0;
        // Scans until the row whose item text matches the label; the screen is expected to be
        // listed.
        while (!label.equals(rows.getAdapter().getItem(row).toString())) {
            row++;
        }
        shadowOf(rows).performItemClick(row);
        // The screen is built from the intent the launcher's click started, so that intent must
        // name the screen.
        activity = Robolectric.buildActivity(screen, nextStartedActivity()).setup().get();
        host.run();

        assertEquals(label, activity.getTitle().toString());
        assertEquals(expectedRows(), adapter().getCount());
        List<String> titles = Arrays.asList(array("titles"));
        String[] types = array("types");
        for (int index = 0; index < types.length; index++) {
            // Feed entries have no row of their own and their rows carry enclosure titles, so they
            // are left out.
            if (!"feed".equals(types[index])) {
                View view = adapter().getView(rowOf(index), null, rows);
                assertEquals(titles.get(index), ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
            }
        }

        // A playlist that the manager delivers while the screen is stopped is listed on return.
        ActivityController<? extends Activity> stopped = Robolectric.buildActivity(screen,
                new Intent().setClassName(host.app, screen.getName())).setup().pause().stop();
        // Running the host only after pause and stop is what makes the manager's delivery land on
        // a stopped screen.
        host.run();
        activity = stopped.restart().start().resume().get();
        host.run();
        assertEquals(expectedRows(), adapter().getCount());
    }

    @Test
    public void aTappedRowPlaysAndPausesBlinkingTheTime() {
        open();
        int row = adapter().getCount() - 1;
        tap(row);
        assertEquals(PlaybackState.Playing, host.audioService.getState());
        assertEquals(item(row), host.audioService.getCurrentItem());
        assertEquals(item(row).getTitle(), text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, host.audioService.getState());
        assertTrue(shown(R.id.play));
        // Two 500 ms steps of the main looper while paused must leave the current-time view with a
        // different visibility, so it blinks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        int blink = activity.findViewById(R.id.time_current).getVisibility();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(blink, activity.findViewById(R.id.time_current).getVisibility());

        click(R.id.play);
        assertEquals(PlaybackState.Playing, host.audioService.getState());
        assertTrue(shown(R.id.time_current));
        assertTrue(shown(R.id.pause));

        // Left and opened again, the screen leaves the service on the track it plays.
        activity.finish();
        // finish() above and this open() build a second instance; the Host's service is expected
        // to keep playing the same item across them.
        open();
        assertEquals(PlaybackState.Playing, host.audioService.getState());
        assertEquals(item(row), host.audioService.getCurrentItem());
    }

    @Test
    public void nextPrevSeekAndStopDriveTheService() {
        open();
        tap(0);
        click(R.id.next);
        assertEquals(item(1), host.audioService.getCurrentItem());
        click(R.id.prev);
        assertEquals(item(0), host.audioService.getCurrentItem());

        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // The seek bar listener is called directly with fromUser true; 83000 ms is 83 s, shown as
        // 1:23.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 83000, true);
        host.run();
        assertEquals(83000, host.audioService.getPosition());
        assertEquals("1:23", text(R.id.time_current));

        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, host.audioService.getState());
        assertTrue(shown(R.id.play));
        // Stopping resets the shown position to zero.
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatSetTheOrderTheModeTheIndicatorAndThePreference() {
        open();
        tap(0);
        // A click on the indicator box steps the order, while the menu item sets it outright; both
        // store the enum name under PLAYLIST_MODE.
        click(R.id.indicator_shuffle_box);
        assertEquals(PlayOrder.SHUFFLE, host.audioService.getPlayOrder());
        assertEquals("SHUFFLE", preference("PLAYLIST_MODE"));
        assertEquals(R.drawable.ic_indicator_shuffle_on, image(R.id.indicator_shuffle));
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), toast());
        menu(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, host.audioService.getPlayOrder());
        assertEquals("SEQUENTIAL", preference("PLAYLIST_MODE"));
        assertEquals(R.drawable.ic_indicator_shuffle_off, image(R.id.indicator_shuffle));

        // One click from the mode the screen opened with gives ONE_TRACK, saved under REPEAT_MODE.
        click(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, host.audioService.getRepeatMode());
        assertEquals("ONE_TRACK", preference("REPEAT_MODE"));
        assertEquals(R.drawable.ic_indicator_repeat_one, image(R.id.indicator_repeat));
        assertEquals(activity.getString(R.string.repeating_current_song), toast());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, host.audioService.getRepeatMode());
        assertEquals("ALL_TRACKS", preference("REPEAT_MODE"));
        assertEquals(R.drawable.ic_indicator_repeat_all, image(R.id.indicator_repeat));
    }

    @Test
    public void shareFromTheMenuAndFromARow() {
        open();
        int row = adapter().getCount() - 1;
        tap(row);
        // The options-menu share covers the playing track, the last row.
        menu(R.id.share);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(item(row).getTitle()));

        // Context group 4 shares that row's track as plain text, here row 0 rather than the
        // playing one.
        select(contextMenu(0), 4);
        share = nextStartedActivity();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(item(0).getTitle()));
    }

    @Test
    public void anAssetBecomesRingtoneNotificationAndAlarmUnlessStorageOrRadioIsMissing() {
        open();
        int row = row("asset");
        ContextMenuBuilder menu = contextMenu(row);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int group = 1; group <= 3; group++) {
            activity.onContextItemSelected(group(menu, group));
            // peekNextStartedService leaves the intent queued; its RINGTONE_TYPE extra must match
            // the group's type.
            Intent intent = shadowOf(host.app).peekNextStartedService();
            assertEquals(types[group - 1], intent.getIntExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", -1));
            host.run();
            // After host.run() the default sound of that type is expected to be set.
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, types[group - 1]));
        }

        // With external storage removed, the notification group is refused with a toast naming the
        // sound type; storage is mounted again afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        select(menu, 2);
        assertEquals(activity.getString(R.string.unable_to_set_no_external_storage,
                activity.getString(R.string.notification_sound)), toast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // A menu built without a phone radio drops the ringtone group, and selecting it from the
        // earlier menu only toasts and starts no service.
        assertNull(group(contextMenu(row), 1));
        select(menu, 1);
        assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), toast());
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    @Test
    public void aStreamIsNeverARingtoneAndItsTrackInfoIsTheStationStatus() {
        open();
        int row = row("stream");
        // Group 3, the alarm, is refused for a live stream.
        select(contextMenu(row), 3);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), toast());
        assertNull(shadowOf(host.app).peekNextStartedService());

        select(contextMenu(row), 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AlertDialog && info.isShowing());
        // startsWith because the dialog's fields may carry more text after the title and the
        // status.
        assertTrue(field(info, R.id.title_text).startsWith(item(row).getTitle()));
        assertTrue(field(info, R.id.shoutcast_text).startsWith(activity.getString(R.string.metadata_status_online)));
    }

    @Test
    public void trackInfoOfAnAssetShowsItsTitle() {
        open();
        int row = row("asset");
        select(contextMenu(row), 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(item(row).getTitle(), field(info, R.id.title_text));
    }

    @Test
    public void trackInfoOfAUrlShowsItsTags() {
        open();
        int row = row("url");
        // Tags the track's URI with artist, album and year before the info dialog asks for them.
        Host.tag(item(row).getUri(), "Pt. Bhimsen Joshi", "Abhangwani", "1985");
        select(contextMenu(row), 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(item(row).getTitle(), field(info, R.id.title_text));
        assertEquals("Pt. Bhimsen Joshi", field(info, R.id.artist_text));
        assertEquals("Abhangwani", field(info, R.id.album_text));
        assertEquals("1985", field(info, R.id.year_text));
    }

    @Test
    public void trackInfoCanBeCancelledAndAMissingItemIsToasted() {
        open();
        activity.onContextItemSelected(group(contextMenu(0), 6));
        Dialog progress = ShadowDialog.getLatestDialog();
        // Selecting track info first shows a progress dialog; cancelling it and running the host
        // must leave no other dialog opened in its place.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        progress.cancel();
        host.run();
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing());

        // Showing dialog 3 directly, with no track chosen, ends in the toast for a missing item.
        activity.showDialog(3);
        host.run();
        assertEquals(activity.getString(R.string.unable_to_get_track_info), toast());
    }

    @Test
    public void aboutHomeUpAndGoToCurrentTrack() {
        open();
        menu(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.about_dialog_title, activity.getString(R.string.app_name)),
                shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());

        // Home must start an intent that resolves to LauncherActivity.
        menu(android.R.id.home);
        assertEquals(LauncherActivity.class.getName(),
                host.app.getPackageManager().resolveActivity(nextStartedActivity(), 0).activityInfo.name);

        int row = adapter().getCount() - 1;
        tap(row);
        ListView list = ((ListActivity) activity).getListView();
        // The selection is moved away and toasts cleared first, so the checks see
        // goto_current_track move it back to the playing row without a toast.
        list.setSelection(0);
        ShadowToast.reset();
        menu(R.id.goto_current_track);
        assertNull(toast());
        assertEquals(row, list.getSelectedItemPosition());
        // With playback stopped there is no current track, and the same menu item only toasts.
        menu(R.id.stop);
        menu(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track), toast());
    }

    /**
     * Only an expandable playlist (one with a feed) offers refresh. A wide screen, so the refresh
     * item is in the action bar where its spinner shows.
     */
    @Test
    @Config(qualifiers = "w900dp")
    public void refreshExpandsTheFeedsAgain() throws Exception {
        boolean expandable = Arrays.asList(array("types")).contains("feed");
        open();
        if (expandable) {
            // Adds one more file to the folder, so the feed should list one more enclosure after
            // the refresh.
            try (InputStream audio = host.app.getAssets().open("Audio58474/night_raga.wav")) {
                Files.copy(audio, new File(server.getRoot(), "night_raga.wav").toPath());
            }
            StandInServer.stop();
            // Restarted on the Host's port, so the refresh reaches the server through the same
            // port as before.
            StandInServer.start(host.port, server.getRoot());
            shadowOf(activity).clickMenuItem(R.id.refresh);
            // The spinner is checked before host.run(), while the EXPAND is still queued; it must
            // be gone once the run is over.
            assertNotNull(spinner(activity.getWindow().getDecorView()));
            Intent expand = shadowOf(host.app).peekNextStartedService();
            assertTrue(expand.getAction().endsWith(".PlaylistManager.action.EXPAND"));
            host.run();
            assertNull(spinner(activity.getWindow().getDecorView()));
            assertEquals(expectedRows(), adapter().getCount());
        }
        // The options menu is built and prepared by hand, so the check covers screens with and
        // without a feed.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertEquals(expandable, menu.findItem(R.id.refresh) != null);
    }
}
