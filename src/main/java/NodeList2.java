/**
 * Keeps a doubly linked list of Entity nodes, where linked points back and next points forward.
 * addFirst pushes a node at head, and unlink calls onRemove before splicing the node out.
 */
public final class NodeList2 {

    public Entity head;

    public final void unlink(Entity node) {
        if (node != null) {
            node.onRemove();
            detach(node);
        }
    }

    private void detach(Entity node) {
        if (node != null) {
            Entity prev = node.linked;
            Entity next = node.next;
            if (next != null) {
                next.linked = prev;
            }
            if (prev != null) {
                prev.next = next;
            } else {
                // A node with no predecessor was the head, so the head moves to its successor.
                head = next;
            }
        }
    }

    public final void addFirst(Entity node) {
        node.linked = null;
        Entity old = head;
        if (old != null) {
            node.next = old;
            old.linked = node;
        } else {
            node.next = null;
        }
        head = node;
    }

}
