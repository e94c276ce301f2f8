/**
 * A multi-purpose UI node whose behaviour is chosen by stateKind, a byte fixed at construction.
 * Each constructor attaches the node through GameHelper.setupFrame and then sets fields for its
 * kind. render picks by kind which node to draw or which timer item to select. onKeyAction routes
 * an action by kind before falling back to dispatchToChildren, which tries inputHandler, the
 * active child and then the Decoder handling. update runs a separate stage machine: stage 2 counts
 * down lifetime and releases the node. Stages 1 and 3 wait until the session state passes
 * testState with 1; stage 1 then opens the node, and stage 3 resets it to stage 0.
 */
public final class StateSprite extends Decoder {

    public Link owner;
    public Entry2 ownerB;
    public Component[] children;
    public Component timer;
    public InputHandler inputHandler;
    public boolean active;
    public Decoder parentNode;
    public int countdown;
    public Link sourceLink;
    public Sprite icon;
    public Glyph pointA;
    public Node lanes;
    public byte stateKind;
    public Glyph pointB;
    public boolean visible;
    public byte nodeKind;
    public Sprite sprite;
    public Slot[] slots;
    public Decoder clip;
    public int targetIndex;
    public Placement startPlacement;
    public Glyph marker;
    public Decoder parent;
    public Link linkedNode;
    public Decoder content;
    public Glyph[] rows;
    public Sprite current;
    public Glyph frameA;
    public Link targetLink;
    public int lifetime;
    public int lastIndex;
    public Placement endPlacement;
    public Component activeChild;
    public Decoder[] subNodes;
    public byte variant;
    public Script script;
    public int stage;
    public Entry2 ownerC;
    public Motion motion;
    public Sprite[] extras;

    /**
     * Every kind runs setupFrame and stores nodeKind. Kind 3 then keeps whatever lastIndex
     * setupFrame left, while every other kind resets it to 0.
     */
    public StateSprite(Script script, Placement layout, Placement layer, byte nodeKind, int stateKind) {
        this.stateKind = (byte) stateKind;
        if (stateKind != 10) {
            if (stateKind != 3) {
                GameHelper.setupFrame(script, layout, layer, this);
                this.nodeKind = nodeKind;
                this.lastIndex = 0;
                return;
            }
            GameHelper.setupFrame(script, layout, layer, this);
            this.nodeKind = nodeKind;
            return;
        }
        GameHelper.setupFrame(script, layout, layer, this);
        this.nodeKind = nodeKind;
        this.lastIndex = 0;
    }

    public StateSprite(Script script, Placement layout, Placement parent, int stateKind) {
        this.stateKind = (byte) stateKind;
        // setupFrame runs first in every case, and the case then overwrites the fields its kind
        // needs, so these values replace anything setupFrame set.
        switch (stateKind) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 14:
            case 15:
            case 16:
                GameHelper.setupFrame(script, layout, parent, this);
                return;
            case 2:
                GameHelper.setupFrame(script, layout, parent, this);
                this.targetIndex = -1;
                this.lastIndex = 1;
                return;
            case 3:
            case 6:
            case 8:
            case 12:
                GameHelper.setupFrame(script, layout, parent, this);
                return;
            case 7:
                GameHelper.setupFrame(script, layout, parent, this);
                // Kinds 7, 20 and 23 start with no children. onKeyAction indexes children by the
                // timer's selected index, so the array must be filled before such an action
                // arrives.
                this.children = null;
                this.visible = false;
                this.rows = null;
                this.extras = null;
                return;
            case 10:
                GameHelper.setupFrame(script, layout, parent, this);
                this.nodeKind = -1;
                this.lastIndex = 1;
                return;
            case 11:
            case 19:
                GameHelper.setupFrame(script, layout, parent, this);
                this.countdown = 0;
                return;
            case 13:
                GameHelper.setupFrame(script, layout, parent, this);
                this.nodeKind = -1;
                this.lastIndex = 1;
                return;
            case 20:
                GameHelper.setupFrame(script, layout, parent, this);
                this.children = null;
                this.visible = false;
                return;
            case 21:
                GameHelper.setupFrame(script, layout, parent, this);
                this.countdown = 6000;
                return;
            case 22:
                GameHelper.setupFrame(script, layout, parent, this);
                this.slots = null;
                this.lastIndex = -1;
                this.visible = false;
                return;
            case 23:
                GameHelper.setupFrame(script, layout, parent, this);
                this.children = null;
                this.visible = false;
                return;
            case 24:
                GameHelper.setupFrame(script, layout, parent, this);
                this.visible = false;
                return;
            case 25:
                GameHelper.setupFrame(script, layout, parent, this);
                this.slots = null;
                this.subNodes = null;
                this.lastIndex = -1;
                this.visible = false;
                return;
            // Kinds without a case of their own, such as 9, 17 or 18, get countdown 0 like kinds
            // 11 and 19.
            default:
                GameHelper.setupFrame(script, layout, parent, this);
                this.countdown = 0;
                return;
        }
    }

    /**
     * Here layer and target take the layout and parent places in setupFrame, and nodeKind and
     * lastIndex come straight from the caller.
     */
    public StateSprite(byte nodeKind, Script script, int lastIndex, Placement layer, Placement target, int stateKind) {
        this.stateKind = (byte) stateKind;
        GameHelper.setupFrame(script, layer, target, this);
        this.nodeKind = nodeKind;
        this.lastIndex = lastIndex;
    }

    public final void update(int time, int delta) {
        // Only a positive lifetime counts down, so a lifetime of 0 or less never releases the
        // node. With lifetime 100 and frames of 40 it reads 60, then 20, then -20, and the node is
        // released on the third frame.
        if (this.stage == 2) {
            if (this.lifetime > 0) {
                this.lifetime -= delta;
                if (this.lifetime <= 0) {
                    GameHelper.release(this);
                    return;
                }
            }
        }
        else if (this.stage == 1) {
            // Stage 1 checks every frame and opens the node once the session state passes
            // testState with 1.
            if (GameHelper.testState((byte) 1, ((Config) GameHelper.app.screen).session.state)) {
                ScreenLayout.open(this);
                return;
            }
        }
        else if (this.stage == 3 && GameHelper.testState((byte) 1, ((Config) GameHelper.app.screen).session.state)) {
            GameHelper.setVisible(false, this.linkedNode);
            ScreenLayout.register(this, GameHelper.app.screen.handler);
            this.script.reset();
            // Stage goes back to 0 before the event is sent, so code reacting to event 1 already
            // sees stage 0 and a reset script.
            this.stage = 0;
            GameHelper.sendEvent(this, 1, 0, this);
        }
    }

    public final void render() {
        // Kind 0 selects lastIndex in the timer, kinds 16, 22 and 25 select item 0, and the
        // default branch selects targetIndex. The other listed kinds render content, the timer or
        // the active child directly.
        switch (this.stateKind) {
            case 0:
                GameHelper.select(this.lastIndex, true, this.timer);
                return;
            case 1:
            case 2:
            case 3:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 21:
                this.content.render();
                return;
            case 5:
                this.timer.render();
                return;
            case 7:
            case 20:
            case 23:
                {
                    Component child = this.activeChild;
                    // instanceof is false for a null activeChild, so a missing child falls back to
                    // rendering the timer. A child with flag 1 has its own selected item rendered
                    // instead.
                    if (child instanceof Component && ScreenLayout.hasFlag(child.flags, (byte) 1)) {
                        Component selected = this.activeChild;
                        GameHelper.itemAt(selected.selectedIndex, selected).render();
                        return;
                    }
                    this.timer.render();
                    return;
                }
            case 16:
                GameHelper.select(0, true, this.timer);
                return;
            case 19:
            case 24:
                this.activeChild.render();
                return;
            case 22:
                GameHelper.select(0, true, this.timer);
                return;
            case 25:
                GameHelper.select(0, true, this.timer);
                return;
            default:
                GameHelper.select(this.targetIndex, true, this.timer);
                return;
        }
    }

    /**
     * The targetIndex set here is the item that the default branch of render selects in the timer.
     */
    public StateSprite(Script script, Placement layout, Placement layer, int targetIndex, int stateKind) {
        this.stateKind = (byte) stateKind;
        GameHelper.setupFrame(script, layout, layer, this);
        this.targetIndex = targetIndex;
        this.lastIndex = 0;
    }

    /**
     * Kind 8 goes through the same steps as every other kind.
     */
    public StateSprite(Script script, int lastIndex, Placement layer, Placement target, int stateKind) {
        this.stateKind = (byte) stateKind;
        if (stateKind != 8) {
            GameHelper.setupFrame(script, layer, target, this);
            this.lastIndex = lastIndex;
            return;
        }
        GameHelper.setupFrame(script, layer, target, this);
        this.lastIndex = lastIndex;
    }

    public final boolean onKeyAction(Pane canvas, int i, int mode) {
        switch (this.stateKind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 19:
            case 21:
            case 24:
                return this.dispatchToChildren(canvas, i, mode);
            case 5:
                // Confirming does not use up the action; it is still passed on through
                // dispatchToChildren.
                if (i == -127 && mode == 1) {
                    GameHelper.confirm(this);
                }
                return this.dispatchToChildren(canvas, i, mode);
            case 7:
            case 20:
            case 23:
                // Action -127 with mode 1 aimed at the timer swaps the shown child: the old one is
                // hidden and children[timer.selectedIndex] is shown. A child with flag 1 gets item
                // 0 selected, and the timer's item at that index is pointed at that item; any
                // other child is refreshed. In both cases the new child is registered with
                // inputHandler.
                if (i == -127 && mode == 1 && this.timer.targetId == canvas.id) {
                    int index = this.timer.selectedIndex;
                    GameHelper.setVisible(false, this.activeChild);
                    this.activeChild = this.children[index];
                    GameHelper.setVisible(true, this.activeChild);
                    Component child = this.activeChild;
                    if (child instanceof Component && ScreenLayout.hasFlag(child.flags, (byte) 1)) {
                        Component selected = this.activeChild;
                        GameHelper.select(0, true, selected);
                        GameHelper.itemAt(index, this.timer).target = GameHelper.itemAt(0, selected);
                    }
                    else {
                        GameHelper.refresh(this.activeChild);
                    }
                    ScreenLayout.register(this.activeChild, this.inputHandler);
                }
                // The timer gets the action before the children. dispatchToChildren runs only when
                // the timer is null or does not handle it.
                if (this.timer != null && this.timer.onPointerAction(canvas, i, mode) || this.dispatchToChildren(canvas, i, mode)) {
                    return true;
                }
                return false;
            case 22:
                {
                    boolean handled = false;
                    // Action -127 goes to handleSelection in any mode. The active child and then
                    // the children get the action only when handleSelection does not handle it.
                    if (i == -127) {
                        handled = GameHelper.handleSelection(mode, this);
                    }
                    if (!handled && (this.activeChild == null || !this.activeChild.onPointerAction(canvas, i, mode)) && !this.dispatchToChildren(canvas, i, mode)) {
                        return false;
                    }
                    return true;
                }
            case 25:
                {
                    boolean handled = false;
                    if (i == -127) {
                        handled = GameHelper.handleSelection(mode, this);
                    }
                    if (!handled && (this.activeChild == null || !this.activeChild.onPointerAction(canvas, i, mode)) && !this.dispatchToChildren(canvas, i, mode)) {
                        return false;
                    }
                    return true;
                }
            default:
                {
                    int handled = 0;
                    // The timer's selected index is stored in targetIndex, which render then
                    // selects, and the action is reported as handled without being passed on. With
                    // selectedIndex 2, the next render selects item 2.
                    if (i == -127 && mode == 1 && this.timer.targetId == canvas.id) {
                        int index = this.timer.selectedIndex;
                        if (index != this.targetIndex) {
                            this.targetIndex = index;
                        }
                        handled = 1;
                    }
                    if (handled == 0 && !this.dispatchToChildren(canvas, i, mode)) {
                        return false;
                    }
                    return true;
                }
        }
    }

    private boolean dispatchToChildren(Pane canvas, int i, int mode) {
        // inputHandler is called only when a parent is set, and its result is ignored. The active
        // child is asked next, and the Decoder handling runs only when there is no active child or
        // it did not handle the action.
        if (this.inputHandler != null && this.parent != null) {
            this.inputHandler.handle(canvas, i, mode);
        }

        if (this.activeChild != null && this.activeChild.onPointerAction(canvas, i, mode) || super.onKeyAction(canvas, i, mode)) {
            return true;
        }

        return false;
    }
}
