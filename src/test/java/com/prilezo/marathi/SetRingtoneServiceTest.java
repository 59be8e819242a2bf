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

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String setNotificationSound(String file) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_ITEM",
                        new AudioItem(file, "Morning Raga", "", SourceType.ASSET, "", "", ""))
                .putExtra("com.prilezo.marathi.SetRingtoneService.AUDIO_FOLDER", "Audio58474")
                .putExtra("com.prilezo.marathi.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).hasCategory(Intent.CATEGORY_DEFAULT));
        return sent.get(0).getAction();
    }

    @Test
    public void assetBecomesTheDefaultNotificationSound() throws Exception {
        assertEquals("com.prilezo.marathi.SetRingtoneService.RINGTONE_SET", setNotificationSound("morning_raga.wav"));
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = app.getContentResolver().query(sound, null, null, null, null)) {
            row.moveToFirst();
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH))
                    .startsWith("Notifications"));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
        }
        try (InputStream copy = app.getContentResolver().openInputStream(sound);
                InputStream asset = app.getAssets().open("Audio58474/morning_raga.wav")) {
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void missingAssetBroadcastsError() {
        assertEquals("com.prilezo.marathi.SetRingtoneService.ERROR", setNotificationSound("missing.wav"));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }
}
