/*
 * A Vector that copies its current elements into a new exact-size array under its own lock; the
 * constructor argument is ignored.
 */
package unnamed;

import java.util.Vector;

// 可导出为数组的 Vector，供 OrderedMap 使用
public final class ObjectVector extends Vector {
    ObjectVector(OrderedMap ordered) {
    }

    // 转换为数组，同步方法防止并发
    public final synchronized Object[] toArray() {
        Object[] result = new Object[elementCount];
        System.arraycopy(elementData, 0, result, 0, elementCount);
        return result;
    }
}
