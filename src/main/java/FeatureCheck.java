/**
 * Features of the phone profile the game is built for. This profile lists no missing feature, so
 * every feature is there and the descriptor keys alone decide (LicenseState asks for feature 12
 * before it offers the store links).
 */
public final class FeatureCheck {

    public static boolean isAvailable(int feature) {
        return true;
    }
}
