import java.io.InputStream;
import java.io.PrintStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Lets tests read the game's archive in a plain JVM, as MicroEmulator does for the MIDlet: a
 * device that decodes images, and a System.out whose class finds classpath resources
 * (ResourceReader looks them up through System.out.getClass(), which MicroEmulator redirects).
 */
public final class Archive {
    private static boolean ready;

    public static void open() throws Exception {
        if (ready)
            return;
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return new J2SEInputMethod(); }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return new J2SEFontManager(); }
            public InputStream getResourceAsStream(String name) { return Archive.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(context);
        DeviceFactory.setDevice(DeviceImpl.create(context, Archive.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        System.setOut(new PrintStream(System.out) {});
        ready = true;
    }
}
