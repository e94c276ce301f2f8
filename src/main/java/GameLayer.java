/**
 * Sprite layer that owns a ScrollPanel grid and a ProgressDialog, creating both in init and
 * tearing them down in release. build and layout add the dialog's panels or labels and three
 * groups of grid meshes to the timeline. pause, resume and hide switch the grid off or on around
 * the parent's own handling.
 */
public class GameLayer extends AnimatedSprite {
  public ProgressDialog sprites;
  
  public ScrollPanel grid;
  
  public void release() {
    stopAll();
    if (this.grid != null) {
      this.grid.destroy();
      this.grid = null;
    } 
    if (this.sprites != null) {
      this.sprites.release();
      this.sprites = null;
    } 
    super.release();
  }
  
  public final void onExit() {
    super.onExit();
    // sprites must be non-null here, so this runs only between init and release.
    this.sprites.show();
  }
  
  public final boolean acceptsCommands() {
    return (super.acceptsCommands() && !this.spinner.isActive());
  }
  
  public final void restart() {
    super.restart();
    this.grid.reset();
    this.sprites.layout();
    this.sprites.hide();
  }
  
  public void build() {
    super.build();
    this.sprites.addPanels(0, this.timeline);
    BlockGrid[] meshes = this.grid.buildMeshes();
    int i = this.grid.visibleCount;
    // meshes must hold at least 3 * visibleCount entries. Entries n, n + i and n + 2i come from
    // three parallel groups of i meshes each.
    for (int n = 0; n < i; n++) {
      this.timeline.add(meshes[n], 541, 741);
      this.timeline.add(meshes[n + i], 541, 741);
      this.timeline.add(meshes[n + i * 2], 541, 741);
    } 
  }
  
  public final void pause() {
    if (this.grid != null) {
      this.grid.deactivate();
      this.grid.setVisible(false);
    } 
    super.pause();
  }
  
  public final void resume() {
    if (this.grid != null) {
      // Captures the top screen before the grid is activated, then moves focus back to it.
      Sprite sprite = GameApp.getApp().topScreen;
      this.grid.activate();
      this.grid.setVisible(true);
      GameApp.getApp().moveFocus(sprite);
    } 
    super.resume();
  }
  
  public final void hide() {
    this.grid.cursor.setVisible(false);
    this.grid.pause();
    super.hide();
  }
  
  public void onInit() {}
  
  public final boolean canRun() {
    return (super.canRun() && !this.spinner.isActive());
  }
  
  public void layout(int offset) {
    // Adds 650 to the offset before the parent lays out.
    super.layout(offset + 200 + 250 + 200);
    this.sprites.addLabels(200, this.timeline);
    BlockGrid[] meshes = this.grid.buildMeshesFlipped();
    int i = this.grid.visibleCount;
    for (int n = 0; n < i; n++) {
      this.timeline.add(meshes[n], 0, 400);
      this.timeline.add(meshes[n + i], 0, 400);
      this.timeline.add(meshes[n + i * 2], 0, 400);
    } 
  }
  
  public final void setGridVisible(boolean visible) {
    this.grid.setVisible(visible);
  }
  
  public int getHeight() {
    // With visibleCount 4 this adds 4 * 3 + 7 = 19 to the parent's height; getWidth uses the same
    // formula.
    return 0 + this.grid.visibleCount * 3 + 7 + super.getHeight();
  }
  
  public void init() {
    super.init();
    LayoutUtil.layoutItems(this.menuList, this.selectedIndex);
    onInit();
    // A grid that already exists is kept and reattached to the current menuList instead of being
    // replaced.
    if (this.grid == null)
      this.grid = new ScrollPanel(); 
    this.grid.attach(this.menuList);
    this.sprites = new ProgressDialog(this.root);
  }
  
  public int getWidth() {
    return 0 + this.grid.visibleCount * 3 + 7 + super.getWidth();
  }
  
  public int getMarginLeft() {
    // Never below 1013 (600 + 200 + 213); getMarginTop likewise never goes below 850.
    return MathHelper.maxInt(600 + 200 + 213, super.getMarginLeft());
  }
  
  public int getMarginTop() {
    return MathHelper.maxInt(600 + 250, super.getMarginTop());
  }
  
  public GameLayer(int typeId, int resourceId) {
    super(typeId, resourceId);
  }
}
