/*
 * Pairs an index with a long timestamp and has no behavior.
 */
package unnamed;

public final class TimedEntry
{
    public int index;
    public long timestamp;

    public TimedEntry(final int index, final long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }
}
