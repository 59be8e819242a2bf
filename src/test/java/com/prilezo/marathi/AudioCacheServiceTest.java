package com.prilezo.marathi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String TRACK = "http://podcasts.example.org/Abhang.mp3";

    @Rule
    public TemporaryFolder host = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] song = new byte[20000];

    @Before
    public void startHost() throws Exception {
        // One nonzero byte, so the byte-for-byte comparison after a download checks content and
        // not only length.
        song[100] = 42;
        Files.write(new File(host.getRoot(), "Abhang.mp3").toPath(), song);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Whatever port StandInServer.start returns becomes the proxy port, so the example hosts
        // in the URLs never need to exist.
        System.setProperty("http.proxyPort", Integer.toString(StandInServer.start(0, host.getRoot())));
    }

    @After
    public void stopHost() {
        // Clearing the proxy properties keeps later tests from inheriting a proxy that points at a
        // stopped server.
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private AudioCacheService newService() {
        // Only onCreate runs here; each test calls onStartCommand or the service's methods itself.
        return Robolectric.buildService(AudioCacheService.class).create().get();
    }

    private static Intent action(String action, String extra, String value) {
        return new Intent(action).putExtra(extra, value);
    }

    /** Runs the next service the cache service started, then delivers its broadcasts. */
    private <T extends android.app.IntentService> void runNext(Class<T> serviceClass) {
        // getNextStartedService removes the intent from the queue, so calling runNext twice runs
        // two different started services, in the order they were started.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), next.getComponent().getClassName());
        Robolectric.buildIntentService(serviceClass, next).create().handleIntent();
        // The helper service's broadcasts are only delivered once the main looper runs, so
        // assertions must come after this idle.
        shadowOf(getMainLooper()).idle();
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        // The shadow keeps every broadcast sent during the test, so the counts here are cumulative
        // over the whole test.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                sent.add(intent);
        return sent;
    }

    private AudioCacheService downloaded() {
        AudioCacheService service = newService();
        service.onStartCommand(action(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, TRACK), 0, 1);
        runNext(FileDownloader.class);
        return service;
    }

    @Test
    public void downloadStoresTheFileAndBroadcastsEachStatus() throws Exception {
        AudioCacheService service = downloaded();

        assertArrayEquals(song, Files.readAllBytes(new File(service.getItemPath(TRACK)).toPath()));
        assertTrue(service.isCached(TRACK));
        List<String> statuses = new ArrayList<>();
        for (Intent change : broadcasts(AudioCacheService.BROADCAST_STATUS_CHANGE)) {
            assertEquals(TRACK, change.getStringExtra(AudioCacheService.EXTRA_FILE));
            statuses.add(change.getStringExtra(AudioCacheService.EXTRA_STATUS));
        }
        // The three statuses must arrive in exactly this order for the one download.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
        assertEquals(1, broadcasts(AudioCacheService.BROADCAST_DOWNLOADED).size());
    }

    @Test
    public void deleteRemovesTheFileAndTheItem() {
        AudioCacheService service = downloaded();
        File file = new File(service.getItemPath(TRACK));

        // AsyncTask background work now runs at once on the calling thread, so the delete finishes
        // within onStartCommand and the following idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service.onStartCommand(action(AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, TRACK), 0, 2);
        shadowOf(getMainLooper()).idle();

        assertFalse(file.exists());
        assertFalse(service.hasItem(TRACK));
        assertEquals(file.getPath(), broadcasts(AudioCacheService.BROADCAST_DELETED).get(0).getStringExtra(AudioCacheService.EXTRA_TO_PATH));
    }

    @Test
    public void aSavedCacheLoadsIntoANewService() {
        AudioCacheService first = downloaded();
        // Start id 2 follows the download's start id 1 on the same service.
        first.onStartCommand(action(AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "Audio58474_cache.dat"), 0, 2);
        runNext(AudioCacheSaver.class);
        assertEquals(1, broadcasts(AudioCacheService.BROADCAST_SAVED).size());

        AudioCacheService second = newService();
        second.onStartCommand(action(AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, "Audio58474_cache.dat"), 0, 1);
        // A second instance shows the state comes from the saved file and not from memory.
        runNext(AudioCacheLoader.class);

        assertEquals("Audio58474_cache.dat", second.cacheFileName);
        assertEquals(first.getItemPath(TRACK), second.getItemPath(TRACK));
        assertEquals(CacheState.DOWNLOADED, second.getStatus(TRACK));
        assertTrue(second.isCached(TRACK));
    }

    @Test
    public void aMissingFileEndsInErrorWithItsMessageAndNoFile() {
        // No Missing.mp3 is written to the host folder, so the server's reply is the 404 the error
        // message must mention.
        String missing = "http://podcasts.example.org/Missing.mp3";
        AudioCacheService service = newService();
        service.onStartCommand(action(AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, missing), 0, 1);
        runNext(FileDownloader.class);

        assertEquals(CacheState.ERROR, service.getStatus(missing));
        assertFalse(new File(service.getItemPath(missing)).exists());
        Intent error = broadcasts(AudioCacheService.BROADCAST_ERROR).get(0);
        assertEquals(missing, error.getStringExtra(AudioCacheService.EXTRA_FILE));
        assertTrue(error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("404"));
    }

    /** Delivers the main looper's broadcasts until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each round; a false result asserts the 10-second limit,
        // idles the main looper so broadcasts from other threads land, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void cancellingARunningDownloadEndsInCancelled() throws Exception {
        // The live stream never ends, so the download runs until it is cancelled.
        String live = "http://radio.example.org/stream";
        AudioCacheService service = newService();
        service.download(live, false, false);
        File file = new File(service.getItemPath(live));
        // The downloader gets the intent through onStartCommand rather than handleIntent, so the
        // test thread stays free to poll with waitFor while the endless stream is read.
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Waiting for bytes in the file makes sure the cancel hits a download that is really
        // writing.
        waitFor(() -> service.getStatus(live) == CacheState.DOWNLOADING && file.length() > 0);

        service.cancelDownload(live);
        // The cancel intent goes to the same downloader instance that runs the download, with
        // start id 2.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(() -> service.getStatus(live) == CacheState.CANCELLED);

        // A cancelled download leaves no partial file behind.
        assertFalse(file.exists());
    }

    @Test
    public void aCachedTrackWithItsFileIsNotDownloadedAgain() {
        AudioCacheService service = downloaded();

        assertTrue(service.download(TRACK, false, true));
        assertEquals(CacheState.READY, service.getStatus(TRACK));
        assertEquals(1, broadcasts(AudioCacheService.BROADCAST_ALREADY_IN_CACHE).size());
        // runNext already took the first download's intent, so null means the second download
        // started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void offlineNothingIsQueued() {
        AudioCacheService service = newService();
        // With no active network the service must refuse before queuing anything or creating an
        // item.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertFalse(service.download(TRACK, false, false));
        assertFalse(service.hasItem(TRACK));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anHtmlPageIsRefused() throws Exception {
        String page = "http://podcasts.example.org/index.html";
        Files.write(new File(host.getRoot(), "index.html").toPath(), "<html></html>".getBytes());
        AudioCacheService service = newService();
        service.download(page, false, false);
        runNext(FileDownloader.class);

        assertEquals(CacheState.ERROR, service.getStatus(page));
        assertFalse(new File(service.getItemPath(page)).exists());
        // The HTML page is served, yet the download ends in ERROR and deletes the file; the
        // message names the text/html type.
        assertTrue(broadcasts(AudioCacheService.BROADCAST_ERROR).get(0).getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE).contains("text/html"));
    }

    @Test
    public void playFileSavesTheLoadedCacheBeforeLoadingAnother() {
        AudioCacheService service = newService();
        service.playFile("Audio58475_cache.dat");
        // a cache never saved loads as an empty one
        runNext(AudioCacheLoader.class);
        assertEquals("Audio58475_cache.dat", service.cacheFileName);

        // With a cache already loaded, playFile starts the saver for the old file before the
        // loader for the new one; the two runNext calls assert that order.
        service.playFile("Audio58477_cache.dat");
        runNext(AudioCacheSaver.class);
        runNext(AudioCacheLoader.class);
        assertEquals("Audio58477_cache.dat", service.cacheFileName);
        // The old cache name was written to the app's files directory by the saver.
        assertTrue(new File(app.getFilesDir(), "Audio58475_cache.dat").exists());
    }
}
