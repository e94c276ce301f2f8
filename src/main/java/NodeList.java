/**
 * Stack of screens linked through {@link Screen2#previous}. {@code push}
 * pushes onto the tail; {@code pop} unlinks the tail.
 */
public final class NodeList {

    /** Number of screens currently in the stack. */
    public int size;

    /** First-pushed screen, or {@code null} when the stack is empty. */
    public Screen2 head;

    /** Most recently pushed screen, or {@code null} when empty. */
    public Screen2 tail;

    /** Push a screen onto the tail. The first push also sets the head; later
     *  pushes link the new screen back to the previous tail. */
    public final void push(Screen2 e) {
        if (this.head == null) {
            this.head = e;
            this.tail = e;
        } else {
            // Links run from tail toward head only; the head's previous link is not set.
            e.previous = this.tail;
            this.tail = e;
        }
        this.size++;
    }

    /** Unlink the current tail. Does nothing when empty. When the tail equals
     *  the head, both pointers are cleared; otherwise the tail moves to
     *  {@code last.previous} and the unlinked screen's {@code previous} link is nulled. */
    public final void pop() {
        Screen2 last = this.tail;
        if (last != null) {
            // A single-screen stack empties both ends.
            if (last == this.head) {
                this.tail = null;
                this.head = null;
            } else {
                // This pops the tail, the most recent push.
                this.tail = last.previous;
                // Cleared so the popped screen keeps no link into the stack.
                last.previous = null;
            }
            this.size--;
        }
    }

    /** The most recent push, or {@code null} when empty. */
    public final Screen2 top() {
        return this.tail;
    }

    /** Unlink every screen, the most recent first. */
    public final void clear() {
        while (this.tail != null) {
            pop();
        }
    }
}
