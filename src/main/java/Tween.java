/**
 * The keyframe tables of BattleScreen's tweens, as LayoutUtil makes and fills them.
 */
public final class Tween {
    public static short[] create(short frames, byte bytes, byte wrap, byte values) {
        return LayoutUtil.makeCells(frames, bytes, wrap, values);
    }

    public static void setEasing(byte smooth, short[] data) {
        LayoutUtil.setFlags(smooth, data);
    }

    public static void setKeyframe(int frame, short time, int[] values, short[] data) {
        LayoutUtil.set(frame, time, values, data);
    }
}
