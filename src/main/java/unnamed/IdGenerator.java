/*
 * Hands out increasing ints starting at 1; synchronized so concurrent callers never receive the
 * same value.
 */
package unnamed;

public final class IdGenerator {
    private int counter;
    {
        counter = 1;
    }
    
    // 获取下一个ID
    public final synchronized int nextId() {
        return counter++;
    }
}
