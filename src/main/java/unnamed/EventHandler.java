/*
 * A single callback that receives an event id, an int and an object.
 */
package unnamed;

public interface EventHandler {
  public abstract void sendEvent(int eventId, int param, Object data);
}
