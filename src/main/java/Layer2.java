/**
 * A plain data node holding a frame surface, next and parent links, a tile array, offsets and
 * flags. The board-and-scene constructor sets depth to -1 and creates a Decoder sized 9 by 9.
 */
public final class Layer2
{
    public Surface frame;
    public Layer2 next;
    public Layer2 parent;
    public int tileCount;
    public byte depth;
    public int tileIndex;
    public int flags;
    public Sprite[] tiles;
    public Board owner;
    public Decoder node;
    public Scene scene;
    public int offsetX;
    public int offsetY;

    public Layer2(Board board, Scene scene) {
        this.scene = scene;
        this.owner = board;
        this.depth = -1;
        this.node = new Decoder();
        this.node.setSize((short)9, (short)9);
    }

    public Layer2() {
    }
}
