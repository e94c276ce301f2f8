public class DelegatingView extends Widget {

    public InputHandler delegate;

    public final void onTouch(int x, int y) {
        // Touch coordinates go to the delegate's onSizeChanged. The delegate must be set before
        // any event arrives.
        delegate.onSizeChanged(x, y);
    }

    public final boolean handleEvent(final Element event,
                                     final int x, final int y) {
        return delegate.onKeyEvent(event, x, y);
    }
}
