/**
 * The page's background (child 22 of the page data): its content scrolls slowly downward while a
 * game is on the page.
 */
public final class ScrollState extends EventSubscriber {
    public Widget background;
    public int offset;

    public final void loadSlots(Reader reader) {
        background = EntityLookup.readChild(reader, 22);
        offset = 0;
        register();
    }

    /** One pixel every 40 ms, wrapping at the background's height. */
    public final void onChanged(int time, int delta) {
        offset += delta;
        int height = background.height > 0 ? background.height : 1;
        background.setPosition((short) 0, (short) -((offset / 40) % height));
    }

    public final void reset() {
        unregister();
    }
}
