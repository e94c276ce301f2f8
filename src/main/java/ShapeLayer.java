/**
 * A single-block Piece whose tile type decides a flags word that isSolid and isVisible test. Its
 * kind is always -2, and canMove accepts every move.
 */
public final class ShapeLayer extends Piece {
    public int flags = 0;

    public ShapeLayer(Scene scene) {
        // Public shapes are always created with one block.
        this(scene, 1);
    }

    public final void setTileType(byte type) {
        this.firstBlock().setKind(type);
        // Flags are replaced, not combined, so changing the type drops the previous bits.
        this.flags = this.flagsFor(type);
    }

    public final boolean isSolid() {
        if ((this.flags & 8) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final byte getKind() {
        return -2;
    }

    public final boolean canMove(int dx, int dy, int rotation) {
        return true;
    }

    public final boolean isVisible() {
        if ((this.flags & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private int flagsFor(byte type) {
        byte result = 0;
        switch(type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            // Types 0 to 6 and 11 give 8 (solid); 10 and 12 give 4 (visible); 7, 8, 9 and any
            // other type give 0.
            result = 8;
            break;
        case 10:
        case 12:
            result = 4;
            break;
        case 11:
            result = 8;
        case 7:
        case 8:
        case 9:
        default:
            break;
        }

        return result;
    }

    private ShapeLayer(Scene scene, int count) {
        super(scene, count);
    }
}
