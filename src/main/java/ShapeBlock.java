public final class ShapeBlock extends Piece {
   public final byte getShapeId() {
      return 3;
   }

   public final boolean canPlaceAt(int dx, int dy, int rotation) {
      int column = this.posX + dx;
      int row = this.posY + dy;
      boolean result;
      // For example, minColumn 0 and maxColumn 10 allow columns 1 to 8. Rows up to lastRow - 1 are
      // allowed.
      if(column > this.board.minColumn() + 0 && column <= this.board.maxColumn() - 1 - 1 && row <= this.board.lastRow() - 1 && !this.board.isBlocked(3, column, row - 1) && !this.board.isBlocked(3, column, row)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * The four cells form a 2 by 2 square, so every rotation is the same.
    */
   public final boolean canRotate(int newRotation) {
      return true;
   }

   public ShapeBlock(Scene scene) {
      this(scene, 4);
   }

   private ShapeBlock(Scene scene, int size) {
      super(scene, size);
      // Needs a chain of at least four parts. Cells sit at (0,0), (1,0), (0,-1) and (1,-1).
      ActorPart first = SlotPool.flush();
      first.setKind((byte)3);
      ActorPart second = first.next;
      second.setKind((byte)3);
      second.offsetX = 1;
      second.offsetY = 0;
      ActorPart third = second.next;
      third.setKind((byte)3);
      third.offsetX = 0;
      third.offsetY = -1;
      ActorPart fourth = third.next;
      fourth.setKind((byte)3);
      fourth.offsetX = 1;
      fourth.offsetY = -1;
   }
}
