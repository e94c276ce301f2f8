public class DelegatingView extends Widget {

    public InputHandler delegate;

    public final void onChanged(int time, int delta) {
        // Each frame's tick goes to the delegate's onTick. The delegate must be set before
        // the view is registered.
        delegate.onTick(time, delta);
    }

    public final boolean handleEvent(final Sprite event,
                                     final int x, final int y) {
        return delegate.onKeyEvent(event, x, y);
    }
}
