/*
 * Holds an index paired with a target component.
 */
package unnamed;

public class Pairing {
    public int index;

    public Component target;


    public Pairing(int index, Component target) {
        this.index = index;
        this.target = target;
    }
}
