/**
 * The screen configuration: the layout spec, the size of the screen and the rectangle the pages
 * take on it. Flag 0 is set while the screen is big enough for the layout.
 */
public final class Config {
    private static Config instance;
    public int[] sizeData;
    public int[] screenSize;
    public short[] screenRect;
    public byte flags;

    public static void apply(ScreenSpec spec) {
        Config config = new Config();
        config.sizeData = new int[] {spec.width, spec.height, spec.padding};
        config.screenSize = new int[] {spec.width, spec.height};
        instance = config;
        store(SizeTable.withSize(spec.width, spec.height, config.sizeData));
    }

    public static Config get() {
        return instance;
    }

    public static short[] initialBounds() {
        int[] size = instance.screenSize;
        return RectUtil.makeRect((short)0, (short)0, (short)size[0], (short)size[1]);
    }

    public static int[] currentSizes() {
        return instance.screenSize;
    }

    public static void store(int[] placement) {
        instance.screenRect = RectUtil.makeRect((short)placement[0], (short)placement[1], (short)placement[2], (short)placement[3]);
        instance.flags = (byte)placement[4];
    }

    public final boolean hasFlag(byte flag) {
        return (this.flags & 1 << flag) != 0;
    }
}
