/**
 * A four-block piece of kind 2. For the target rotation, canMove checks the shifted cell against
 * column and row limits and against a few neighbouring cells on the board; rotations outside 0 to
 * 3 pass unchecked.
 */
public final class WallChecker extends Piece {

	public final byte getKind() {
		return 2;
	}

	public final boolean canMove(int col, int row, int nextRotation) {
		Scene table = board;
		// col and row are offsets from the piece's position, and any failed condition below
		// returns false.
		int x = posX + col;
		int y = posY + row;
		switch(nextRotation) {
			case 0: if(x > table.minColumn() + 1 && x < table.maxColumn() - 1 && y <= table.rowCount() - 1 && !table.isOccupied(x + 1, y - 1) && !table.hasBlock(7, x - 1, y)) break;
				return false;
			case 2: if(x > table.minColumn() + 1 && x < table.maxColumn() - 1 && y < table.rowCount() - 1 && !table.hasBlock(7, x - 1, y) && !table.isOccupied(x - 1, y + 1)) break;
				return false;
			case 1: if(x > table.minColumn() + 0 && x < table.maxColumn() - 1 && y < table.rowCount() - 1 && !table.isOccupied(x, y - 1) && !table.isOccupied(x, y) && !table.hasBlock(3, x, y + 1)) break;
				return false;
			case 3: if(x > table.minColumn() + 1 && x <= table.maxColumn() - 1 && y < table.rowCount() - 1 && !table.hasBlock(3, x - 1, y - 1) && !table.isOccupied(x, y) && !table.isOccupied(x, y + 1)) break;
				return false;
		}
		return true;
	}

	public WallChecker(Scene scene) {
		this(scene, 4);
	}

	private WallChecker(Scene scene, int count) {
		super(scene, count);
		ActorPart actor = firstBlock();
		actor.setKind((byte)2);
		// After the first block, the offsets are (1, 0), (-1, 0) and (1, -1); the base constructor
		// must link at least four blocks.
		actor.next.setKind((byte)2);
		actor.next.x = 1;
		actor.next.y = 0;
		actor.next.next.setKind((byte)2);
		actor.next.next.x = -1;
		actor.next.next.y = 0;
		actor.next.next.next.setKind((byte)2);
		actor.next.next.next.x = 1;
		actor.next.next.next.y = -1;
	}
}
