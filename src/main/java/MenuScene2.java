public final class MenuScene2 extends ListSelector {
  public final void prepare() {
    super.prepare();
    // onSetup reads from this resource, so loadData must run before it.
    this.resource = ResourceCache.acquire(65538);
  }
  
  public MenuScene2(Screen2 screen, CommandBar first, CommandBar second) {
    super(screen, first, second);
    this.selectedIndex = 0;
  }
  
  public final void onSetup() {
    super.onSetup();
    Reader reader = this.resource.data;
    this.canvas = EntityLookup.readChild(reader, 1);
    this.list = EntityLookup.readInput(reader, 2);
    this.menu = EntityLookup.readTable(reader, 3);
    this.parentNode = EntityLookup.readChild(reader, 4);
    Sprite sprite1 = EntityLookup.readText(reader, 5);
    Sprite sprite2 = this.menu;
    // Places the menu directly below sprite 5.
    sprite2.moveTo(this.menu.x, (short)(sprite1.y + sprite1.height));
    short s = this.list.height;
    // If the sprite straddles the list's height, it is moved to start at that height.
    if (sprite2.y < s && sprite2.bottom() > s)
      sprite2.moveTo(sprite2.x, this.list.height); 
  }
  
  public final void onPause() {
    rightBar.setCommand(0, -10);
    // Back (4) returns the main menu from this list to its first sub-screen.
    leftBar.setCommand(1, 4); 
    super.onPause();
  }
}
