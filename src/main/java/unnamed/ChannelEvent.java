package unnamed;

/**
 * A focus event: 2304 when the component gains focus, 2560 when it loses it.
 */

public final class ChannelEvent extends Pairing {
    /**
     * The event index chooses the dispatch path; 2304 and 2560 reach handler slot 40.
     */
    public ChannelEvent(int event, Component target) {
        super(event, target);
    }

} // end ChannelEvent
