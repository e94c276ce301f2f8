/**
 * A Pane drawn one of three ways, chosen by kind: kind 1 fills its rectangle with the RGB held in
 * frameData, kind 0 draws a Frame image, and any other kind draws an animation at angleBase.
 * applyState routes state changes the same way, colour (what 8) to applyFrame for kind 1 and angle
 * (what 7) to applyAngle for other kinds, while kind 0 and unmatched codes go to Pane. save writes
 * the pane and frameData through ScreenLayout; load reads the pane, the image resource and the
 * flip flags.
 */
public class Sprite extends Pane
{
    public short[] frameData;
    public byte kind;
    public boolean flipped;
    public Frame image;
    public boolean mirrored;
    public Entry animation;
    public int[] angles;
    public int angleBase;

    public final void save(ByteReader reader) {
        ScreenLayout.serialize(reader, this);
        ScreenLayout.serializeShorts(reader, this.frameData);
    }

    public final void load(ByteReader reader) {
        ScreenLayout.serialize(reader, this);
        this.image = (Frame) ScreenLayout.readResource((byte) 21, true, false, reader);
        // Bit 0 of the flag byte sets flipped and bit 1 sets mirrored; other bits are ignored.
        byte flags = GameHelper.readByte(reader);
        this.flipped = (flags & 1) != 0;
        this.mirrored = (flags & 2) != 0;
    }

    public final void applyFrame(int what, boolean save, Node layer) {
        switch (what) {
            case 8: {
                if (save) {
                    int[] values = layer.values;
                    short[] color = new short[3];
                    if (layer.relative != 0) {
                        // In relative mode each channel is base plus offset wrapped into 0 to 255
                        // by the byte cast and mask, e.g. 200 + 100 = 300 becomes 44.
                        color[0] = ((short) ((byte) (values[0] + values[4]) & 0xFF));
                        color[1] = ((short) ((byte) (values[1] + values[5]) & 0xFF));
                        color[2] = ((short) ((byte) (values[2] + values[6]) & 0xFF));
                    }
                    else {
                        color[0] = ((short) ((byte) values[0] & 0xFF));
                        color[1] = ((short) ((byte) values[1] & 0xFF));
                        color[2] = ((short) ((byte) values[2] & 0xFF));
                    }

                    GameHelper.copyPaletteIfChanged(color, this);
                    return;
                }

                // Reading stores the current colour into values[4..6], the same slots the write
                // branch adds when relative is set.
                short[] current = this.frameData;
                int[] values = layer.values;
                values[4] = current[0];
                values[5] = current[1];
                values[6] = current[2];
                return;
            }
            default:
                // Calls Pane's applyState rather than this class's, which for kind 1 would route
                // straight back here.
                super.applyState(what, save, layer);
                return;
        }
    }

    public final void applyAngle(int what, boolean save, Node layer) {
        switch (what) {
            case 7: {
                if (save) {
                    int[] angles = this.angles;
                    // angles has a single slot, allocated only by the int constructor for kinds
                    // other than 0 and 1.
                    for (int i = 0; i < 1; ++i) {
                        angles[i] = layer.values[i];
                        if (layer.relative != 0) {
                            angles[i] += layer.values[4 + i];
                        }
                    }

                    GameHelper.setAngle(angles[0], this);
                    return;
                }

                int[] current = new int[1];
                current[0] = this.angleBase;
                for (int i = 0; i < 1; ++i) {
                    layer.values[4 + i] = current[i];
                }

                return;
            }
        }

        super.applyState(what, save, layer);
    }

    /**
     * Only kind 1 gets frameData and only kinds other than 0 and 1 get angles; kind 0 allocates
     * neither.
     */
    public Sprite(int kind) {
        this.kind = (byte) kind;
        switch (kind) {
            case 0: {
                return;
            }
            case 1: {
                this.frameData = new short[3];
                return;
            }
        }

        this.angles = new int[1];
    }

    public Sprite(Decoder layer, int kind) {
        this.kind = (byte) kind;
        this.frameData = new short[3];
        ScreenLayout.relink(layer, this);
    }

    public void applyState(int what, boolean save, Node layer) {
        switch (this.kind) {
            case 1: {
                this.applyFrame(what, save, layer);
                return;
            }
            case 0: {
                super.applyState(what, save, layer);
                return;
            }
        }

        this.applyAngle(what, save, layer);
    }

    public final void draw(Buffer buffer) {
        Frame frame;
        switch (this.kind) {
            case 1: {
                ScreenLayout.drawColorRect(this.x, this.y, this.width, this.height, true, this.frameData[0], this.frameData[1], this.frameData[2], buffer);
                return;
            }
            case 0: {
                frame = this.image;
                if (frame == null) {
                    return;
                }

                if (!this.flipped && !this.mirrored) {
                    GameHelper.drawFrame(frame, this.x, this.y, (short) 0, (short) 0, this.width, this.height, buffer);
                    return;
                }

                // A flipped or mirrored image takes the region call, which spans the whole frame
                // from offset 0,0.
                GameHelper.drawFrameRegion(frame, frame.width, frame.height, (short) 0, (short) 0, (short) 0, (short) 0, frame.width, frame.height, this.x, this.y, this.width, this.height, buffer);
                return;
            }
        }

        if (this.animation == null) {
            return;
        }

        GameHelper.drawAnimation(this.angleBase, buffer, this.x, this.y, this.width, this.height, this.flipped, this.mirrored, this.animation);
    }
}
