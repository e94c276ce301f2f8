/**
 * Builds a 2 by 2 piece of four kind-3 parts at offsets (0,0), (1,0), (0,-1) and (1,-1) from the
 * anchor. Every rotation is accepted. canMove tests only the anchor's column: its range, the row
 * limit and the cells at row and row - 1.
 */
public final class ShapeBlock extends Piece {
   public final byte getKind() {
      return 3;
   }

   public final boolean canMove(int dx, int dy, int rotation) {
      int column = this.posX + dx;
      int row = this.posY + dy;
      boolean result;
      // For example, minColumn -1 and maxColumn 10 allow columns 0 to 8. Rows up to lastRow - 1 are
      // allowed.
      if(column > this.board.minColumn() + 0 && column <= this.board.maxColumn() - 1 - 1 && row <= this.board.rowCount() - 1 && !this.board.hasBlock(3, column, row - 1) && !this.board.hasBlock(3, column, row)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean tryRotateTo(int newRotation) {
      return true;
   }

   public ShapeBlock(Scene scene) {
      this(scene, 4);
   }

   private ShapeBlock(Scene scene, int size) {
      super(scene, size);
      // The first part keeps whatever offset Piece gave it; the constructor relies on at least
      // four linked parts.
      ActorPart first = firstBlock();
      first.setKind((byte)3);
      ActorPart second = first.next;
      second.setKind((byte)3);
      second.x = 1;
      second.y = 0;
      ActorPart third = second.next;
      third.setKind((byte)3);
      third.x = 0;
      third.y = -1;
      ActorPart fourth = third.next;
      fourth.setKind((byte)3);
      fourth.x = 1;
      fourth.y = -1;
   }
}
