/*
 * Tests LicenseState against the descriptor keys MG_Impl and MG_PRODUCTS. activate puts the given
 * keys in the phone's properties, activates a new LicenseState from them and then sets hasPurchase
 * and hasTrial, so each status query depends on the mode the keys chose: 0 means no link is
 * offered, and a negative value is a command, as the last test feeds one to the screen stack.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class LicenseTest {

    @Before
    public void setUp() {
        Phone.reset();
        tetrisrevolution.session = new GameSession();
        new tetrisrevolution();
    }

    private static LicenseState activate(String impl, String products) {
        if (impl != null) {
            Phone.properties.put("MG_Impl", impl);
        }
        if (products != null) {
            Phone.properties.put("MG_PRODUCTS", products);
        }
        LicenseState license = new LicenseState();
        license.activateFromKey();
        license.hasPurchase = true;
        license.hasTrial = true;
        return license;
    }

    @Test
    public void withoutDescriptorKeysNoLinkIsOffered() {
        LicenseState license = activate(null, null);
        assertEquals(false, license.isActive());
        assertEquals(0, license.queryPurchaseStatus());
        assertEquals(0, license.queryTrialStatus());
        // Products of "NULL" also offer no purchase, even with the wap site.
        assertEquals(0, activate("wap", "NULL").queryPurchaseStatus());
    }

    @Test
    public void staticSiteAnswersNotAvailable() {
        // The spaces around Static do not stop it from selecting mode 1.
        LicenseState license = activate(" Static ", "game");
        assertEquals(1, license.mode);
        assertEquals(0, license.queryPurchaseStatus());
        assertEquals(-46, license.queryTrialStatus());
        assertEquals(-46, license.queryLicenseStatus());
    }

    @Test
    public void wapSiteOffersPurchaseAndTrialUntilSwitchedOff() {
        LicenseState license = activate("wap", "game");
        assertEquals(2, license.mode);
        assertEquals(-51, license.queryPurchaseStatus());
        assertEquals(-52, license.queryTrialStatus());
        // Trial state 2 switches the trial offer off, and clearing hasPurchase does the same for
        // purchase.
        license.setTrialState(2);
        assertEquals(0, license.queryTrialStatus());
        license.hasPurchase = false;
        assertEquals(0, license.queryPurchaseStatus());
    }

    @Test
    public void thePurchasePageLeadsToTheErrorPageWhenTheLinkFails() throws Exception {
        Archive.open();
        Config.apply(ScreenSpec.create(240, 320, 24));
        GameApp app = new GameApp();
        LicenseState license = activate("wap", "game");
        app.services.license = license;
        license.addLookupKey(ShortStrings.toShortString("http://shop"));
        CommandHandler commands = app.getScreenStack();
        // The purchase status -51 taken as a command opens page type 23; command -53 then opens
        // page type 30, the error page the test name speaks of.
        commands.handleCommand(license.queryPurchaseStatus());
        assertEquals(23, commands.getCurrent().typeId);
        commands.handleCommand(-53);
        assertEquals(30, commands.getCurrent().typeId);
    }
}
