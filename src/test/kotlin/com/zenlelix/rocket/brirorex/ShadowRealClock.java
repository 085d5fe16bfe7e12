package com.zenlelix.rocket.brirorex;

import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock stands still between looper steps; ping delays are measured with
 * elapsedRealtime, so it runs on real time here (the loopers keep Robolectric's uptime).
 */
@Implements(SystemClock.class)
public class ShadowRealClock extends ShadowPausedSystemClock {
    @Implementation
    protected static long elapsedRealtime() {
        return System.nanoTime() / 1_000_000;
    }
}
