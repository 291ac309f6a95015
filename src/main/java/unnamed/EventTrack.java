package unnamed;

import java.util.Vector;

/**
 * The raw input of the canvas, kept for the focused page: key and pointer inputs.
 */
public final class EventTrack 
{
	public Vector events;
	
    public EventTrack() {
        this.events = new Vector();
    }
    
    public final void clear() {
        this.events.removeAllElements();
    }
    
    public final int size() {
        return this.events.size();
    }
    
    public final Slot get(final int index) {
        return (Slot)this.events.elementAt(index);
    }
    
    /*
	 * Adds an event element for the known event ids; other ids are ignored.
	 */
    public final void addEvent(final int eventId, final int offset, final int delta) {
        // Ids 144, 160 and 176 become offset elements, and 9 and 10 become positioned items; any
        // other id adds nothing, so size() does not grow.
        switch (eventId) {
        
        	case 144:
            case 160:
            case 176: {
               final OffsetElement oe = new OffsetElement(eventId, offset, delta);
               this.events.addElement(oe);
               break;
            }
            
            case 9:
            case 10: {
                final PositionedItem npe = new PositionedItem(eventId, offset, delta);
                this.events.addElement(npe);
                break;
            }
        }
    }
}
