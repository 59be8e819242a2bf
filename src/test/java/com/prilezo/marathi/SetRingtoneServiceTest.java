/*
 * Checks that SetRingtoneService, run as an intent service under Robolectric, stores an asset or a
 * downloaded URL track in the media store as the default notification sound and reports the
 * outcome by broadcast. Both helper overloads end in one that sends the item with the "Audio58474"
 * asset folder and the notification type, runs the service on the test thread, checks that exactly
 * one default-category broadcast went out, and returns its action. The URL test routes HTTP
 * through StandInServer with the proxy system properties.
 */
package com.prilezo.marathi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; StandInServer serves the
     * files written into it.
     */
    @Rule
    public TemporaryFolder podcastHost = new TemporaryFolder();

    /**
     * An asset item needs only the file name, which is looked up under the folder sent with the
     * intent.
     */
    private String setNotificationSound(String file) {
        return setNotificationSound(new AudioItem(file, "Morning Raga", "", SourceType.ASSET, "", "", ""));
    }

    private String setNotificationSound(AudioItem item) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", "Audio58474")
                .putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // handleIntent runs the work synchronously, so every broadcast is recorded before the
        // assertions below read it.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast must exist, so a second service run in the same test has to clear
        // the recorded ones first.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).hasCategory(Intent.CATEGORY_DEFAULT));
        return sent.get(0).getAction();
    }

    @Test
    public void assetBecomesTheDefaultNotificationSound() throws Exception {
        assertEquals("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET", setNotificationSound("morning_raga.wav"));
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        // The default URI must point at a media-store row filed under Notifications and flagged as
        // a notification sound.
        try (Cursor row = app.getContentResolver().query(sound, null, null, null, null)) {
            row.moveToFirst();
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                    .startsWith("Notifications"));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
        }
        // The stored copy has to match the asset byte for byte.
        try (InputStream copy = app.getContentResolver().openInputStream(sound);
                InputStream asset = app.getAssets().open("Audio58474/morning_raga.wav")) {
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void missingAssetBroadcastsError() {
        // On failure nothing may be set: the default notification URI stays null.
        assertEquals("com.prilezo.marathi.SetRingtoneService.ERROR", setNotificationSound("missing.wav"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void urlTrackIsDownloadedFromItsHost() throws Exception {
        // The download path returns a file's bytes unchanged, so a few bytes are enough to
        // compare.
        byte[] served = {'R', 'I', 'F', 'F', 1, 2, 3};
        Files.write(new File(podcastHost.getRoot(), "ovi.wav").toPath(), served);
        // StandInServer answers absolute-URI request lines, so every host name lands in the
        // temporary folder; port 0 lets it pick a free port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(StandInServer.start(0, podcastHost.getRoot())));
        try {
            // No bharud.wav exists in the folder, so StandInServer answers 404 and the service
            // must report ERROR.
            assertEquals("com.prilezo.marathi.SetRingtoneService.ERROR", setNotificationSound(
                    new AudioItem("http://podcasts.example.org/bharud.wav", "Bharud", "", SourceType.URL, "", "", "")));
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));

            // The failed run left one broadcast, and the helper demands exactly one.
            shadowOf(app).clearBroadcastIntents();
            assertEquals("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET", setNotificationSound(
                    new AudioItem("http://podcasts.example.org/ovi.wav", "Ovi", "", SourceType.URL, "", "", "")));
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
            try (Cursor row = app.getContentResolver().query(sound, null, null, null, null);
                    InputStream copy = app.getContentResolver().openInputStream(sound)) {
                row.moveToFirst();
                // The display name follows the last segment of the URL.
                assertEquals("ovi.wav", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
                assertArrayEquals(served, copy.readAllBytes());
            }
        } finally {
            // Stopping the server and clearing the properties in finally keeps later tests from
            // connecting through a closed proxy.
            StandInServer.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
