// Piece of type 4 with its own placement checks for each of the four orientations.

public final class MoveValidator extends Piece {

	@Override
	public final byte getKind() {
		return 4;
	}
	
	public MoveValidator(Scene board) {
		this(board, 4);
	}

	private MoveValidator(Scene board, int shape) {
		super(board, shape);
		// Parts 2 to 4 get (x, y) values of (0, -1), (-1, 0) and (1, -1).
		ActorPart part1 = firstBlock();
		part1.setKind((byte) 4);
		ActorPart part2 = part1.next;
		part2.setKind((byte) 4);
		part2.x = 0;
		part2.y = -1;
		ActorPart part3 = part2.next;
		part3.setKind((byte) 4);
		part3.x = -1;
		part3.y = 0;
		ActorPart part4 = part3.next;
		part4.setKind((byte) 4);
		part4.x = 1;
		part4.y = -1;
	}

	@Override
	public final boolean canMove(int dx, int dz, int dir) {
		Scene board = this.board;
		int x = posX + dx;
		int z = posY + dz;

		switch (dir) {
		case 0:
			// With minColumn 0 and maxColumn 10, cases 0 and 2 accept x from 2 to 8, case 1 from 1
			// to 8, and case 3 from 2 to 9.
			if (x > board.minColumn() + 1 && x <= board.maxColumn() - 1 - 1
					&& z < board.rowCount()
					&& !board.hasBlock(3, x, z - 1)
					&& !board.hasBlock(3, x - 1, z)) {
				break;
			}
			return false;
		case 1:
			if (x > board.minColumn() + 0 && x <= board.maxColumn() - 1 - 1
					&& z < board.rowCount() - 1
					&& !board.isOccupied(x, z - 1)
					&& !board.hasBlock(3, x, z)
					&& !board.isOccupied(x + 1, z + 1)) {
				break;
			}
			return false;
		case 2:
			if (x > board.minColumn() + 1 && x <= board.maxColumn() - 1 - 1
					&& z < board.rowCount() - 1
					&& !board.hasBlock(3, x, z)
					&& !board.hasBlock(3, x - 1, z + 1)) {
				break;
			}
			return false;
		case 3:
			if (x > board.minColumn() + 1 && x <= board.maxColumn() - 1
					&& z < board.rowCount() - 1
					&& !board.isOccupied(x - 1, z - 1)
					&& !board.hasBlock(3, x - 1, z)
					&& !board.isOccupied(x, z + 1)) {
				break;
			}
			return false;
		default:
			break;
		}

		return true;
	}
}
