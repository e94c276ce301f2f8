/**
 * Base for HUD panels that show the game's values. init opens resource reader 1605681, reset
 * redraws through update, and release calls the subclass's clear, detaches parentPanel from its
 * parent and drops label. Subclasses override update and clear.
 */
public class BaseScreen extends EventSubscriber {

    public Game game;
    public Reader resources;
    public Label label;
    public Widget parentPanel;

    public void init() {
        resources = ResourceCache.getData(1605681);
    }

    public void onAttach(GameScreen3 screen) {
    }

    public void update() {
    }

    /** Shows the game's values afresh. */
    public void reset() {
        update();
    }

    public void clear() {
    }

    public void release() {
        clear();
        detachView();
        label = null;
    }

    public final void detachView() {
        if (parentPanel != null) {
            parentPanel.setParent((Widget) null);
        }
    }

    /**
     * parentPanel must be set before this is called.
     */
    public final void setVisible(boolean visible) {
        parentPanel.setVisible(visible);
    }
}
