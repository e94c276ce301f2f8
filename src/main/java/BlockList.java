/**
 * The blocks of one piece, linked through ActorPart.next in the order they were appended.
 */
public final class BlockList {
    public ActorPart head;

    public final ActorPart first() {
        return head;
    }

    /** Creates a block of {@code piece} on {@code board} and links it last. */
    public final ActorPart append(Scene board, Piece piece) {
        ActorPart block = new ActorPart(board, piece);
        if (head == null) {
            head = block;
        } else {
            ActorPart last = head;
            while (last.next != null) {
                last = last.next;
            }
            last.next = block;
        }
        return block;
    }

    /** The block whose index is {@code index}, or null. */
    public final ActorPart get(int index) {
        ActorPart block = head;
        while (block != null && block.index != index) {
            block = block.next;
        }
        return block;
    }

    /** Unlinks {@code block} and takes its sprite off the screen. */
    public final void remove(ActorPart block) {
        if (head == block) {
            head = block.next;
        } else {
            ActorPart prev = head;
            while (prev != null && prev.next != block) {
                prev = prev.next;
            }
            if (prev == null) {
                return;
            }
            prev.next = block.next;
        }
        block.next = null;
        block.part.setParent(null);
    }

    public final void release() {
        while (head != null) {
            remove(head);
        }
    }
}
