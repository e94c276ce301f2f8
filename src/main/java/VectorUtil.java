/*
 * Static helpers over java.util.Vector: add and store both append, while removeAt and elementAt
 * cast their result to Task and EventSubscriber, so the element at that index must be of that type
 * or the cast throws ClassCastException.
 */
import java.util.Vector;

/**
 * Typed access to the Vectors the pools and timelines keep.
 */
public final class VectorUtil {
    public static Vector create() {
        return new Vector();
    }

    public static void add(Object item, Vector v) {
        v.addElement(item);
    }

    public static void store(Object item, Vector v) {
        v.addElement(item);
    }

    public static boolean isEmpty(Vector v) {
        return v.isEmpty();
    }

    public static Task removeAt(int index, Vector v) {
        Task item = (Task)v.elementAt(index);
        // Every later element shifts down one index after the removal.
        v.removeElementAt(index);
        return item;
    }

    public static EventSubscriber elementAt(int index, Vector v) {
        return (EventSubscriber)v.elementAt(index);
    }

    public static void setElementAt(Object item, int index, Vector v) {
        v.setElementAt(item, index);
    }

    public static int size(Vector v) {
        return v.size();
    }

    public static void setSize(int size, Vector v) {
        v.setSize(size);
    }
}
