import javax.microedition.lcdui.Image;

/**
 * An image the reader loaded, drawn by Renderer.
 */
public final class Bitmap {
    public Image image;

    public Bitmap(Image image) {
        this.image = image;
    }

    public static Bitmap load(Object value) {
        return (Bitmap)value;
    }
}
