/*
 * Checks that TimeFormatter shows milliseconds as m:ss under an hour and h:mm:ss from an hour on.
 */
package com.prilezo.marathi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    @Test
    public void formatsTimeAsMinutesOrHours() {
        // Leftover milliseconds are dropped: 999 ms is 0 s.
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("59:59", TimeFormatter.format(3599999));
        assertEquals("1:02:05", TimeFormatter.format(3725000));
    }
}
