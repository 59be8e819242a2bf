/*
 * Checks that IconLoader, run on its own thread over requests queued by hand, hands each loadable
 * icon to its callback and stores it in the LruDrawableCache, while a request past the icon array
 * yields no delivery.
 */
package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconLoaderTest {

    @Test
    public void deliversEachIconAndCachesIt() throws Exception {
        LruDrawableCache cache = new LruDrawableCache(RuntimeEnvironment.getApplication());
        IconLoader loader = new IconLoader(cache, RuntimeEnvironment.getApplication());
        List<Drawable> delivered = new ArrayList<>();
        for (int index : new int[] {3, 16, 17}) {
            IconRequest request = new IconRequest(loader, (byte) 0);
            request.resourceId = index;
            request.callback = delivered::add;
            loader.pendingRequests.add(request);
        }
        // The thread is started only after all three requests are queued and is joined for at most
        // five seconds; idling the main looper afterwards runs anything the loader queued there
        // before the checks.
        loader.loaderThread.start();
        loader.loaderThread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        // 17 icons: indices 3 and 16 load, 17 is past the array and is dropped
        assertEquals(2, delivered.size());
        assertNotNull(delivered.get(0));
        assertEquals(48, delivered.get(0).getIntrinsicWidth());
        assertTrue(cache.contains(3));
        assertTrue(cache.contains(16));
    }
}
