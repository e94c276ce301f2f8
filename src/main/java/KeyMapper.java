/**
 * Turns the phone's key codes into the key ids the game handles: 1 up, 2 down, 3 left, 4 right,
 * 20 fire, 26 and 27 the soft keys, 17 star, 18 hash, 7 to 16 the digits 0 to 9. Codes the phone
 * does not have are 99999 in GameConstants and never match. Anything else is 0.
 */
public final class KeyMapper {
    private static KeyMapper instance;

    public static KeyMapper getInstance() {
        if (instance == null) {
            instance = new KeyMapper();
        }
        return instance;
    }

    public final int toKeyId(int code) {
        if (code == GameConstants.getMinusOne()) {
            return 1;
        } else if (code == GameConstants.getMinusTwo()) {
            return 2;
        } else if (code == GameConstants.getMinusThree()) {
            return 3;
        } else if (code == GameConstants.getMinusFour()) {
            return 4;
        } else if (code == GameConstants.getUnlimitedA()) {
            return 22;
        } else if (code == GameConstants.getUnlimitedB()) {
            return 23;
        } else if (code == GameConstants.getUnlimitedC()) {
            return 24;
        } else if (code == GameConstants.getUnlimitedD()) {
            return 25;
        } else if (code == GameConstants.getFortyTwo()) {
            return 17;
        } else if (code == GameConstants.getThirtyFive()) {
            return 18;
        } else if (code == GameConstants.getMinusFive()) {
            return 20;
        } else if (code == GameConstants.getMinusSix()) {
            return 26;
        } else if (code == GameConstants.getMinusSeven()) {
            return 27;
        } else if (code >= '0' && code <= '9') {
            return code - '0' + 7;
        }
        return 0;
    }
}
