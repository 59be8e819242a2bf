package com.prilezo.marathi;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StandInServer;

/**
 * The host's part of a run under Robolectric, as Android and the network would do it: device media
 * (every data source plays for DURATION ms), mounted external storage, the started and bound
 * services, the AsyncTasks' background work, and the stand-in server as the HTTP proxy
 * for the stations and podcast hosts the playlists name. It supplies nothing the app should hold.
 */
public final class Host {
    /** The length of every track the media player is given. */
    public static final int DURATION = 300000;

    /** The action the screens bind the audio service with. */
    private static final String START = "com.prilezo.marathi.audio.action.START";

    /** The audio files the stand-in server streams, serves and lists in its feeds. */
    public static final String[] SERVER_FILES = {"morning_raga.wav", "evening_raga.wav"};

    public final Application app = RuntimeEnvironment.getApplication();
    public final AudioService audioService;
    public final AudioCacheService cacheService;
    /** The stand-in server's port on 127.0.0.1. */
    public final int port;
    private int startId;
    /** The intents the screens only bind with (Robolectric lists bound intents as started too). */
    private final Intent[] bindOnly;
    private Intent delivered;
    /** The AsyncTasks' background work, run by run() after the main looper's work that is due. */
    private final List<Runnable> background = new ArrayList<>();

    /** Starts the host with the stand-in server working from DIR (the server files are written there). */
    public Host(File dir) throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        for (String file : SERVER_FILES) {
            try (InputStream audio = app.getAssets().open("Audio58474/" + file)) {
                Files.copy(audio, new File(dir, file).toPath());
            }
        }
        port = StandInServer.start(0, dir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));

        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        for (String action : new String[] {START, AudioService.ACTION_PLAY}) {
            Intent intent = new Intent(action, null, app, AudioService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    audioService.onBind(intent));
        }
        Intent cache = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cache, cache.getComponent(), cacheService.onBind(cache));
        bindOnly = new Intent[] {new Intent(START, null, app, AudioService.class), cache};
    }

    /** The tags a url track's file carries, read through MediaMetadataRetriever. */
    public static void tag(String uri, String artist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    /**
     * Runs everything that is due: the main looper's messages (broadcasts, service connections,
     * posted work), the AsyncTasks' background work and every started service intent, delivered to
     * its service, until nothing is left.
     */
    public void run() {
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (!background.isEmpty()) {
                background.remove(0).run();
                continue;
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            deliver(intent);
        }
    }

    private void deliver(Intent intent) {
        // A screen binds with the play intent it has just started (one object, listed twice).
        boolean bound = intent == delivered;
        for (Intent only : bindOnly) {
            bound |= only.filterEquals(intent);
        }
        delivered = intent;
        if (bound) {
            return;
        }
        String name = intent.getComponent().getClassName();
        if (name.equals(AudioService.class.getName())) {
            audioService.onStartCommand(intent, 0, ++startId);
        } else if (name.equals(AudioCacheService.class.getName())) {
            cacheService.onStartCommand(intent, 0, ++startId);
        } else {
            Class<? extends IntentService> service;
            try {
                service = Class.forName(name).asSubclass(IntentService.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(service, intent).create();
            if (intent.getAction() != null && intent.getAction().endsWith(".CANCEL")) {
                // Handled in onStartCommand; the queued intent is ignored by onHandleIntent.
                controller.get().onStartCommand(intent, 0, ++startId);
                controller.destroy();
            } else {
                controller.handleIntent();
            }
        }
    }

    /** Stops the stand-in server and the services. */
    public void stop() {
        audioService.onDestroy();
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
