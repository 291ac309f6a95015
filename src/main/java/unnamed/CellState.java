/*
 * Copies a four-int array into cell fields: indexes 0 and 1 become flags that are true only for
 * exactly 1, and indexes 2 and 3 are copied as they are.
 */
package unnamed;

public final class CellState {
    public boolean active;
    public boolean locked;
    public int slot;
    public int value;

    public CellState(int[] fields) {
        this.active = fields[0] == 1;
        this.locked = fields[1] == 1;
        this.slot = fields[2];
        this.value = fields[3];
    }
}
