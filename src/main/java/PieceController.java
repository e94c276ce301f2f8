/**
 * Swaps one Screen2 block for another through a numbered state on each block, advanced by onTick
 * while pipeline is registered. The outgoing activeBlock moves through 6, 7, 8, 2 and 9, and is
 * then retired: detached, unloaded, set to 0 and reset. The incoming nextBlock moves from 0 to 6
 * and becomes previousBlock. onPieceReady starts a swap through activate, or queues the piece
 * while a swap runs, and a queued piece follows once the swap ends. The busy indicator is held
 * from the outgoing exit until the incoming block attaches.
 */
public final class PieceController extends InputHandler {
   public BackdropView view;
   public Screen2 activeBlock;
   public Screen2 nextBlock;
   public short loadedHeight;
   public Screen2 previousBlock;
   public DelegatingView pipeline = new DelegatingView();
   public Screen2 queuedBlock;
   public boolean paused;
   public short loadedWidth;
   public Widget boardModel;

   public final void onTick(int time, int delta) {
      GameApp app = GameApp.getApp();
      BusyIndicator indicator = app.getGameLayer();
      // Outgoing block: runs its exit transition, then is retired.
      if(this.hasActive()) {
         Screen2 block = this.activeBlock;
         if(block.state == 6) {
            block.setDirection(0);
            block.prepareExit();
            block.state = 7;
         }

         // The outgoing block waits for its exit and for the indicator to be free before claiming
         // it, then starts its transition on the next tick.
         if(block.state == 7 && block.isExitReady() && !indicator.isActive()) {
            indicator.setActive(true);
            block.state = 8;
         } else if(block.state == 8) {
            block.startTransition();
            block.state = 2;
         }

         if(block.state == 2 && block.isTransitionDone(1)) {
            block.state = 9;
         }

         if(block.state == 9) {
            this.retire(this.activeBlock);
            this.activeBlock = null;
            block = null;
            app.getScreenManager().updateAll();
         }

         // Once the outgoing block is gone, a queued piece replaces the pending incoming one.
         if(block == null && this.hasQueued()) {
            this.nextBlock = this.queuedBlock;
            this.queuedBlock = null;
         }
      }

      // Incoming block: loads, runs its enter transition, then becomes the previous block.
      if(this.hasNext() && !this.hasActive()) {
         Screen2 block = this.nextBlock;
         if(block.state == 0) {
            ResourceCache resources = app.getScreenManager();
            // The cache flag is set for the load and then restored to its old value.
            boolean previousFlag = resources.swapFlag(true);
            GameInputUpdater.updateInput(block);
            block.load();
            block.state = 1;
            resources.swapFlag(previousFlag);
            // The screen size at load time is kept so attachTo can tell whether the board still
            // matches it.
            short[] rect = Config.get().screenRect;
            this.loadedWidth = RectUtil.getX2(rect);
            this.loadedHeight = RectUtil.getY2(rect);
            block.startTransition();
         }

         if(block.state == 1 && block.isLoaded()) {
            block.state = 2;
         }

         // From state 2 on, the else-if chain allows at most one step per tick.
         if(block.state == 2 && block.isTransitionDone(0)) {
            block.state = 3;
         } else if(block.state == 3) {
            block.layout();
            block.init();
            block.state = 4;
         } else if(block.state == 4) {
            this.attachTo(block);
            indicator.setActive(false);
            block.state = 5;
            block.beginShow();
         } else if(block.state == 5 && block.isShown()) {
            block.finishShow();
            app.clearPressed();
            this.previousBlock = block;
            this.nextBlock = null;
            block.state = 6;
            // A piece queued during the swap starts a new swap at once, with this block as the
            // outgoing one.
            if(this.hasQueued()) {
               this.activate(this.queuedBlock, block);
               this.queuedBlock = null;
            } else {
               block.activate();
            }
         }
      }

      if(!this.isBusy()) {
         this.pipeline.unregister();
      }

   }

   public PieceController() {
      this.pipeline.delegate = this;
      GameApp app = GameApp.getApp();
      short[] rect = Config.get().screenRect;
      this.boardModel = new Widget();
      this.boardModel.setBounds(rect);
      this.boardModel.setParent(app);
      this.view = new BackdropView();
      this.view.setColor(ShortTriple.of(0, 0, 0));
      this.view.setBounds(rect);
      this.view.setParent(app);
      this.view.refresh();
   }

   private void attachTo(Screen2 piece) {
      piece.setBoard(this.boardModel);
      // If the size is unchanged since loading, the board returns under the app and the black
      // backdrop is removed; otherwise the backdrop stays.
      if(this.boardModel.width == this.loadedWidth && this.boardModel.height == this.loadedHeight) {
         this.boardModel.setParent(GameApp.getApp());
         this.view.setParent(null);
      }

      piece.refresh();
   }

   private static void detach(Screen2 piece) {
      piece.setBoard(null);
   }

   private boolean hasNext() {
      boolean result;
      if(this.nextBlock != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final void onPieceReady(Screen2 piece) {
      short[] rect = Config.get().screenRect;
      // A changed screen rect detaches and resizes the board, and puts the resized backdrop under
      // the app until a block attaches.
      if(this.boardModel.width != RectUtil.getX2(rect) || this.boardModel.height != RectUtil.getY2(rect)) {
         this.boardModel.setParent(null);
         this.boardModel.setBounds(rect);
         this.view.setParent(GameApp.getApp());
         this.view.setBounds(rect);
         this.view.refresh();
      }

      // While paused, the piece is dropped. During a swap it is queued, replacing any earlier
      // queued piece.
      if(!this.paused) {
         if(!this.isBusy()) {
            this.activate(piece, this.previousBlock);
            return;
         }

         if(this.hasQueued()) {
            this.queuedBlock = piece;
            return;
         }

         this.queuedBlock = piece;
      }

   }

   private boolean isBusy() {
      boolean result;
      // activate clears previousBlock, so the controller is busy from then until the incoming
      // block reaches state 6.
      if(this.previousBlock == null && (this.hasNext() || this.hasActive())) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private void activate(Screen2 incoming, Screen2 outgoing) {
      // Held keys are released so none carries over into the new block.
      GameApp.getApp().releaseKeys();
      this.nextBlock = incoming;
      this.activeBlock = outgoing;
      this.previousBlock = null;
      this.pipeline.register();
   }

   private boolean hasQueued() {
      boolean result;
      if(this.queuedBlock != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   private void retire(Screen2 piece) {
      detach(piece);
      piece.unload();
      piece.state = 0;
      piece.reset();
   }

   private boolean hasActive() {
      boolean result;
      if(this.activeBlock != null) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
