/**
 * Fixed values shared by the game.
 */
public final class GameConstants {

    public static int getThirtyFive() {
        return 35;
    }

    public static int getFortyTwo() {
        return 42;
    }

    /**
     * Seven getters, A to G, return the same 99999 value.
     */
    public static int getUnlimitedA() {
        return 99999;
    }

    public static int getUnlimitedB() {
        return 99999;
    }

    public static int getUnlimitedC() {
        return 99999;
    }

    public static int getUnlimitedD() {
        return 99999;
    }

    /**
     * The volume shift and all three sound-count maxima are 0.
     */
    public static int getVolumeShift() {
        return 0;
    }

    public static int getMaxAmrSounds() {
        return 0;
    }

    public static int getMaxMidiSounds() {
        return 0;
    }

    public static int getMaxWavSounds() {
        return 0;
    }

    public static int getUnlimitedE() {
        return 99999;
    }

    public static int getUnlimitedF() {
        return 99999;
    }

    public static int getUnlimitedG() {
        return 99999;
    }

    public static int getHundred() {
        return 100;
    }

    public static int getTen() {
        return 10;
    }

    /**
     * The negative getters return -1 to -8, in a different order from their values.
     */
    public static int getMinusOne() {
        return -1;
    }

    public static int getMinusTwo() {
        return -2;
    }

    public static int getMinusThree() {
        return -3;
    }

    public static int getMinusFour() {
        return -4;
    }

    public static int getMinusSeven() {
        return -7;
    }

    public static int getMinusFive() {
        return -5;
    }

    public static int getMinusSix() {
        return -6;
    }

    public static int getMinusEight() {
        return -8;
    }

    /**
     * The height of 320 is larger than the width of 240.
     */
    public static int getScreenHeight() {
        return 320;
    }

    public static int getScreenWidth() {
        return 240;
    }
}
