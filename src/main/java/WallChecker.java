public final class WallChecker extends Piece {

	public final byte typeCode() {
		return 2;
	}

	public final boolean canStep(int col, int row, int nextRotation) {
		Scene table = board;
		int x = posX + col;
		int y = posY + row;
		switch(nextRotation) {
			case 0: if(x > table.minX() + 1 && x < table.maxX() - 1 && y <= table.maxY() - 1 && !table.isOccupied(x + 1, y - 1) && !table.isOccupiedBy(7, x - 1, y)) break;
				return false;
			case 2: if(x > table.minX() + 1 && x < table.maxX() - 1 && y < table.maxY() - 1 && !table.isOccupiedBy(7, x - 1, y) && !table.isOccupied(x - 1, y + 1)) break;
				return false;
			case 1: if(x > table.minX() + 0 && x < table.maxX() - 1 && y < table.maxY() - 1 && !table.isOccupied(x, y - 1) && !table.isOccupied(x, y) && !table.isOccupiedBy(3, x, y + 1)) break;
				return false;
			case 3: if(x > table.minX() + 1 && x <= table.maxX() - 1 && y < table.maxY() - 1 && !table.isOccupiedBy(3, x - 1, y - 1) && !table.isOccupied(x, y) && !table.isOccupied(x, y + 1)) break;
				return false;
		}
		return true;
	}

	public WallChecker(Scene scene) {
		this(scene, 4);
	}

	private WallChecker(Scene scene, int i) {
		super(scene, i);
		ActorPart actor = shape.first();
		actor.setType((byte)2);
		actor.next.setType((byte)2);
		actor.next.offsetX = 1;
		actor.next.offsetY = 0;
		actor.next.next.setType((byte)2);
		actor.next.next.offsetX = -1;
		actor.next.next.offsetY = 0;
		actor.next.next.next.setType((byte)2);
		actor.next.next.next.offsetX = 1;
		actor.next.next.next.offsetY = -1;
	}
}
