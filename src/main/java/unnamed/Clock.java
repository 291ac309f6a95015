package unnamed;

import java.util.Date;

public final class Clock 
{
	public static boolean pausedState = false;
    public static long startTime = System.currentTimeMillis();
    public static long lastSyncTime;
    public static int timeOffset;
    public static long firstServerTime;
    public static long firstLocalTime;
    public static boolean isOutOfSync = false;
    
    
    /*
	 * This function returns the time elapsed since "startTime"; if the system clock went back, "startTime" is reset.
	 */
    public static final int elapsed() {
        final long currentTime = System.currentTimeMillis();
        // If the clock went back, counting restarts from now, so the result is never negative. The
        // cast to int wraps after about 24.8 days.
        if (currentTime < Clock.startTime) {
            Clock.startTime = currentTime;
        }
        return (int)(currentTime - Clock.startTime);
    }
    
    /*
	 * Sets the reference time and marks the clock as out of sync when the local time drifted by more than 40 seconds.
	 */
    public static final void sync(final int time) {
        // The first call only records the server time and the local time. Later calls compare how
        // far each has moved since then.
        if (Clock.firstServerTime == 0L) {
            Clock.firstServerTime = time;
            Clock.firstLocalTime = System.currentTimeMillis();
        }
        else {
            final long localElapsed = System.currentTimeMillis() - Clock.firstLocalTime;
            final long syncedElapsed = time - Clock.firstServerTime;
            // Out of sync is set only when local time ran more than 40000 ms ahead of the server
            // and the previous sync was less than 40 s ago. For example, local 100000 ms against
            // server 50000 ms gives 50000, which is more than 40000.
            if (localElapsed - syncedElapsed > 40000L && System.currentTimeMillis() - Clock.lastSyncTime < 40000L) {
                Clock.isOutOfSync = true;
            }
            else if (localElapsed - syncedElapsed < 40000L) {
                // A drift of exactly 40000 ms, or a stale last sync, leaves the flag unchanged.
                Clock.isOutOfSync = false;
            }
        }
        Clock.lastSyncTime = nowMillis();
        Clock.timeOffset = time;
    }
    
    public static final int currentTime() {
        // Server time at the last sync plus the local time since then. For example, 5000 + (2300 -
        // 2000) = 5300.
        return Clock.timeOffset + (int)(nowMillis() - Clock.lastSyncTime);
    }
    
    public static final long nowMillis() {
        if (Clock.isOutOfSync) {
            return new Date().getTime();
        }
        return System.currentTimeMillis();
    }
}
