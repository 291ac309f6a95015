package unnamed;

/**
 * Represents an indexed channel event.
 */

public final class ChannelEvent extends Pairing {
    /**
     * The event index chooses the dispatch path; 2304 and 2560 reach handler slot 40.
     */
    public ChannelEvent(int event, Component target) {
        super(event, target);
    }

} // end ChannelEvent
