/**
 * The screen the pages are laid out for: its width and height, and how much of the height a
 * phone may keep for itself while the layout still counts as fitting.
 */
public final class ScreenSpec {
    public int width;
    public int height;
    public int padding;

    public static ScreenSpec create(int width, int height, int padding) {
        ScreenSpec spec = new ScreenSpec();
        spec.width = width;
        spec.height = height;
        spec.padding = padding;
        return spec;
    }
}
