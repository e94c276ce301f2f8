/**
 * A window over one text (child 0) that scrolls it sideways when it is wider than the window: at
 * speed pixels a second from the left edge to the right one, waiting pause ms at each end.
 */
public final class MarqueeGroup extends Widget {
    public Sprite content;
    public int speed;
    public int pause;
    public short scrollX;
    public int wait;
    public int offset;
    public boolean needsUpdate;

    /**
     * The group takes the place and box of clip; content goes in it at scrollX.
     */
    public final void setup(Sprite content, Sprite clip, int speed, int start, int pause, int end) {
        this.content = content;
        this.speed = speed;
        this.pause = pause;
        this.sizeToContent = true;
        this.setBounds(clip.x, clip.y, clip.width, clip.height);
        this.scrollX = (short)(content.x - clip.x);
    }

    public final void start() {
        this.offset = 0;
        this.wait = this.pause;
        this.needsUpdate = this.content.width > this.width;
        if (this.needsUpdate) {
            this.register();
        }
    }

    public final void stop() {
        this.unregister();
        this.offset = 0;
        this.update();
    }

    public final void update() {
        this.content.moveTo((short)(this.scrollX - this.offset), this.content.y);
    }

    public final void onChanged(int time, int delta) {
        if (this.wait > 0) {
            this.wait -= delta;
            return;
        }
        int range = this.content.width - this.width;
        this.offset += delta * this.speed / 1000 + 1;
        if (this.offset >= range) {
            this.offset = range;
            this.update();
            this.offset = -1;
            this.wait = this.pause;
            return;
        }
        this.update();
    }
}
