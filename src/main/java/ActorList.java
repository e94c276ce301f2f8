/**
 * The pieces standing on the board, linked through Piece.nextPiece.
 */
public final class ActorList {
    /**
     * The first piece, or null when the list is empty.
     */
    public Piece head;

    public final Piece getHead() {
        return head;
    }

    /** Links {@code p} first. */
    public final void add(Piece p) {
        p.previousPiece = null;
        p.nextPiece = head;
        if (head != null) {
            head.previousPiece = p;
        }
        head = p;
    }

    public final void remove(Piece p) {
        // A piece without a previous link counts as the first one only when it is head.
        if (p.previousPiece != null) {
            p.previousPiece.nextPiece = p.nextPiece;
        } else if (head == p) {
            head = p.nextPiece;
        }
        if (p.nextPiece != null) {
            p.nextPiece.previousPiece = p.previousPiece;
        }
        p.nextPiece = null;
        p.previousPiece = null;
    }

    public final void clear() {
        // Each remove takes off the current head and makes its successor the new head, so every
        // piece ends up with null links.
        while (head != null) {
            remove(head);
        }
    }
}
