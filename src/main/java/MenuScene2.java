public final class MenuScene2 extends ListSelector {
  public final void loadData() {
    super.loadData();
    // bindWidgets reads from this resource, so loadData must run before it.
    this.resource = ResourceCache.acquire(65538);
  }
  
  public MenuScene2(Screen2 screen, Bounds first, Bounds second) {
    super(screen, first, second);
    this.selection = 0;
  }
  
  public final void bindWidgets() {
    super.bindWidgets();
    Reader reader = this.resource.data;
    this.titleWidget = EntityLookup.readChild(reader, 1);
    this.menu = EntityLookup.readInput(reader, 2);
    this.list = EntityLookup.readTable(reader, 3);
    this.footerWidget = EntityLookup.readChild(reader, 4);
    Sprite sprite1 = EntityLookup.readText(reader, 5);
    Sprite sprite2 = this.menu.sprite;
    // Places the menu sprite directly below sprite 5.
    sprite2.moveTo(this.menu.left, (short)(sprite1.top + sprite1.height));
    short s = this.list.area.height;
    // If the sprite straddles the list's height, it is moved to start at that height.
    if (sprite2.top < s && sprite2.bottom() > s)
      sprite2.moveTo(sprite2.left, this.list.area.height); 
  }
  
  public final void onExit() {
    FrameTable.shift(0, -10);
    if (MoveValidator.state == 14)
      ByteStream.write(1, 4); 
    super.onExit();
  }
}
