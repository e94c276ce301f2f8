/**
 * Wraps a node in a container: the container takes the node's box and its place among its
 * parent's children, and the node moves inside it at 0, 0. unregister puts the node back.
 */
public final class LayoutRegistry {

    public static void register(Widget wrapper, Sprite node) {
        Widget parent = node.parent;
        wrapper.setBounds(node.x, node.y, node.width, node.height);
        if (parent != null) {
            wrapper.setParent(parent);
            parent.insertAfter(wrapper, node);
        }
        node.moveTo((short)0, (short)0);
        node.setParent(wrapper);
    }

    public static void unregister(Widget wrapper) {
        Sprite node = wrapper.firstChild;
        Widget parent = wrapper.parent;
        if (node != null) {
            node.moveTo(wrapper.x, wrapper.y);
            node.setParent(parent);
            if (parent != null) {
                parent.insertAfter(node, wrapper);
            }
        }
        wrapper.setParent(null);
    }
}
