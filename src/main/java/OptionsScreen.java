/**
 * Shows a menu list whose selection picks one of seven texts for the menu table. Six are labels
 * read from the resource at entries 7 to 12, and the seventh is a help text built from entries 13
 * to 16 plus the build version. prepare acquires the resource, which onSetup then reads along with
 * the child widgets. applySelection runs on instantiate and on event -127 with value 1, and acts
 * only when the index has changed.
 */
public final class OptionsScreen extends Screen {
   public ShortString[] labels = null;
   public Widget board;
   public MenuList menuList;
   public int lastSelected = -1;

   public final void prepare() {
      super.prepare();
      this.resource = ResourceCache.acquire(1441836);
   }

   public OptionsScreen(Screen2 owner, CommandBar first, CommandBar second) {
      super(owner, first, second);
      this.focusable = false;
   }

   public final void onSetup() {
      super.onSetup();
      Reader reader = this.resource.data;
      this.labels = new ShortString[7];

      for(int index = 0; index < 6; ++index) {
         this.labels[index] = EntityLookup.readLabel(reader, 7 + index);
      }

      this.labels[6] = this.buildHelpText();
      this.canvas = EntityLookup.readChild(reader, 1);
      this.menuList = EntityLookup.readInput(reader, 2);
      this.menu = EntityLookup.readTable(reader, 3);
      this.parentNode = EntityLookup.readChild(reader, 5);
      this.board = EntityLookup.readChild(reader, 6);
   }

   private void applySelection() {
      int selected = this.menuList.selectedIndex;
      if(selected != this.lastSelected) {
         this.lastSelected = selected;
         boolean visible;
         // The board shows only with the help text at index 6; the index must lie in 0 to 6 since
         // it picks the label.
         if(selected == 6) {
            visible = true;
         } else {
            visible = false;
         }

         this.board.setVisible(visible);
         LayoutHelper.layoutCentered(this.menu, new ShortString(this.labels[selected]));
      }

   }

   public final void release() {
      if(this.labels != null) {
         for(int index = 0; index < 7; ++index) {
            this.labels[index] = null;
         }

         this.labels = null;
      }

      if(this.menu != null) {
         this.menu = null;
      }

      this.board = null;
      super.release();
   }

   private ShortString buildHelpText() {
      ShortString text = new ShortString();
      Reader reader = this.resource.data;
      text.appendTo(EntityLookup.readLabel(reader, 13));
      text.appendTo(EntityLookup.readLabel(reader, 14));
      // buildVersion adds -Error when the MIDlet-Version property does not match.
      text.appendTo(new ShortString(GameCore.buildVersion()));
      text.appendTo(EntityLookup.readLabel(reader, 15));
      text.appendTo(EntityLookup.readLabel(reader, 16));
      return text;
   }

   public final void tick() {
      // Selects the first item with the flag set, so select is also called on it.
      this.menuList.selectWith(0, true);
   }

   public final void instantiate() {
      super.instantiate();
      // Resetting lastSelected forces applySelection to redraw after instantiate.
      this.lastSelected = -1;
      this.rightBar.setCommand(7, 0);
      this.leftBar.setCommand(1, 4);
      LayoutUtil.layoutItems(this.menuList, 0);
      this.applySelection();
   }

   public final boolean handleEvent(Sprite source, int event, int value) {
      boolean handled = false;
      if(event == -127) {
         handled = this.handleSelect(value);
      }

      // The event goes to handleSelect, then to the menu table, then to the base screen, stopping
      // at the first that handles it.
      if(!handled && (this.menu == null || !this.menu.handleEvent(source, event, value)) && !super.handleEvent(source, event, value)) {
         return false;
      }

      return true;
   }

   private boolean handleSelect(int value) {
      boolean handled = false;
      if(value == 1) {
         this.applySelection();
         handled = true;
      }

      return handled;
   }
}
