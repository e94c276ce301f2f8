/**
 * The label of an entry of the catalogue (GameScreen5): one line in the pages' bold font,
 * centred in a box of a row of the catalogue's list (200 wide).
 */
public final class TextBlock extends Label {
    public TextBlock() {
        this.setFont(EntityLookup.lookupTimer(2064447, 1));
        this.setAlignment((byte)1);
        this.setBounds((short)0, (short)0, (short)200, (short)(this.font.lineHeight + 8));
    }
}
