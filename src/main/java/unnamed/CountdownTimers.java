/*
 * Registry of countdown timers keyed by integer handles from IdGenerator. A positive duration
 * counts against Clock.currentTime(). Zero or negative uses its absolute value against
 * System.currentTimeMillis(). Queries return the time remaining, which goes negative after expiry,
 * or −1 for an unknown handle.
 */
package unnamed;

import java.util.Hashtable;

public final class CountdownTimers {

    private static Hashtable timers = new Hashtable();

    private static IdGenerator idGenerator = new IdGenerator();

    private int duration;

    private long startTime;

    /**
     * 0 means Clock.currentTime() is the time base, and 1 means System.currentTimeMillis().
     */
    private byte timeMode = 0;


    private CountdownTimers(int duration) {
        this.duration = duration;
    }

    public static final int start(int duration) {
        // The sign chooses the clock and the magnitude is the duration. start(-5000) gives a 5000
        // ms timer on the system clock.
        CountdownTimers timer = new CountdownTimers(Math.abs(duration));
        if (duration > 0) {
            timer.timeMode = 0;
            timer.startTime = Clock.currentTime();
        } else {
            timer.timeMode = 1;
            timer.startTime = System.currentTimeMillis();
        }
        int h = idGenerator.nextId();
        timers.put(new Integer(h), timer);
        return h;
    }

    public static final void cancel(int handle) {
        timers.remove(new Integer(handle));
    }

    public static final void clear() {
        timers.clear();
    }

    public static final int getSeconds(int handle) {
        CountdownTimers timer;
        if ((timer = (CountdownTimers) timers.get(new Integer(handle))) != null) {
            if (timer.timeMode == 0) {
                // Integer division truncates toward zero. 2500 ms left gives 2, and 500 ms overdue
                // gives 0. Once results reach −1 they cannot be told apart from a missing handle.
                return (timer.duration - (int) (Clock.currentTime() - timer.startTime)) / 1000;
            }
            return (timer.duration - (int) (System.currentTimeMillis() - timer.startTime)) / 1000;
        }
        return -1;
    }

    public static final int getMillis(int handle) {
        CountdownTimers timer;
        if ((timer = (CountdownTimers) timers.get(new Integer(handle))) != null) {
            if (timer.timeMode == 0) {
                return timer.duration - (int) (Clock.currentTime() - timer.startTime);
            }
            return timer.duration - (int) (System.currentTimeMillis() - timer.startTime);
        }
        return -1;
    }

    /**
     * Restarts from the clock the timer counts in.
     */
    public static final void reset(int handle) {
        CountdownTimers timer;
        if ((timer = (CountdownTimers) timers.get(new Integer(handle))) != null) {
            timer.startTime = timer.timeMode == 0 ? Clock.currentTime() : System.currentTimeMillis();
        }
    }
}
