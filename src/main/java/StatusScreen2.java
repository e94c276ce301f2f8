/**
 * List screen that loads its layout from cached resource 98307. prepare acquires it, onSetup reads
 * four child nodes from it, and the right command bar gets command 0, -10 on every pause.
 */
public final class StatusScreen2 extends ListSelector {
    public final void onSetup() {
        super.onSetup();
        // Relies on prepare having set resource first.
        Reader res = resource.data;
        canvas = EntityLookup.readChild(res, 1);
        list = EntityLookup.readInput(res, 2);
        menu = EntityLookup.readTable(res, 3);
        parentNode = EntityLookup.readChild(res, 4);
    }

    public final void instantiate() {
        // onPause runs first so the right soft key is set before the base instantiate.
        onPause();
        super.instantiate();
    }

    public final void onPause() {
        rightBar.setCommand(0, -10);
        super.onPause();
    }

    public final void prepare() {
        super.prepare();
        resource = ResourceCache.acquire(98307);
    }

    public StatusScreen2(Screen2 screen, CommandBar rightBar, CommandBar leftBar) {
        super(screen, rightBar, leftBar);
        savedTimer = 0;
    }
}
