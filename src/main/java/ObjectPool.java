import java.util.Vector;

public final class ObjectPool {
    public static Vector createPool() {
        return VectorUtil.create();
    }

    /**
     * Items are reset before storage. addToPool stores them as they are.
     */
    public static void releaseToPool(Task item, Vector pool) {
        item.reset();
        VectorUtil.store(item, pool);
    }

    public static void addToPool(Task item, Vector pool) {
        VectorUtil.add(item, pool);
    }

    /**
     * Takes items from the front, at most once around the pool. Active ones go to the back. The
     * first inactive item is dropped and ends the loop.
     */
    public static void recycleAll(Vector pool) {
        for (int n = VectorUtil.size(pool); n > 0; n--) {
            if (VectorUtil.isEmpty(pool)) break;
            Task item = VectorUtil.removeAt(0, pool);
            item.update();
            if (!item.isActive()) break;
            VectorUtil.add(item, pool);
        }
    }
}
