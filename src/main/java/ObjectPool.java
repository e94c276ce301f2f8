import java.util.Vector;

public final class ObjectPool {
    public static Vector createPool() {
        return VectorUtil.create();
    }

    /**
     * Items are reset before storage. addToPool stores them as they are.
     */
    public static void releaseToPool(Node item, Vector pool) {
        item.reset();
        VectorUtil.store(item, pool);
    }

    public static void addToPool(Node item, Vector pool) {
        VectorUtil.add(item, pool);
    }

    /**
     * Takes items from the front. Active ones go to the back. The first inactive item is dropped
     * and ends the loop.
     */
    public static void recycleAll(Vector pool) {
        while (true) {
            if (VectorUtil.isEmpty(pool)) break;
            Node item = VectorUtil.removeAt(0, pool);
            item.update();
            if (!item.isActive()) break;
            VectorUtil.add(item, pool);
        }
    }
}
