/**
 * Keeps one selected index over ToggleNode items. Flags bit 1 skips unavailable items, bit 2 makes
 * selection wrap, and bit 4 makes a tap also call select on the item. moveSelection finds the next
 * index. focusItem unhovers the old item, scrolls the layout toward the new one, refreshes the
 * arrow buttons and records lastIndex. Key events pick the item whose lastKey matches. Taps (-124)
 * select the tapped entry and post -111 before the base class sees the event.
 */
public final class MenuList extends ListView {
   /**
    * -1 means nothing is selected, and getFocused then returns the list itself.
    */
   public int selectedIndex = -1;
   /**
    * The index last applied by focusItem; moveSelection with apply restores selectedIndex from it,
    * undoing any earlier move made without apply.
    */
   public int lastIndex = -1;
   public byte flags = 1;

   private boolean skipsDisabled() {
      boolean result;
      if((this.flags & 1) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public MenuList() {
      this.focusable = false;
   }

   private boolean activatesOnTap() {
      boolean result;
      if((this.flags & 4) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final int getCount() {
      return this.count;
   }

   /**
    * Only prevButton is checked, but nextButton is used whenever prevButton is set. With wrapping,
    * both arrows always show.
    */
   public final void refreshArrows() {
      if(this.prevButton != null) {
         if(!this.isWrapping()) {
            int selected = this.selectedIndex;
            int last = this.count - 1;
            int lastEnabled = -1;
            int firstEnabled = -1;

            // Scans from both ends at once; (firstEnabled | lastEnabled) stays -1 until both are
            // found, since -1 has every bit set. With five items where only 1 to 3 are available,
            // the loop stops at index 1 with first 1 and last 3, so a selection of 2 enables both
            // arrows.
            for(int index = 0; index < this.count; ++index) {
               if(firstEnabled == -1 && ((ToggleNode)this.items[index]).available) {
                  firstEnabled = index;
               }

               if(lastEnabled == -1 && ((ToggleNode)this.items[last - index]).available) {
                  lastEnabled = last - index;
               }

               if((firstEnabled | lastEnabled) != -1) {
                  break;
               }
            }

            this.prevButton.setAvailable(selected < lastEnabled);
            this.nextButton.setAvailable(selected > firstEnabled);
            return;
         }

         this.prevButton.setAvailable(true);
         this.nextButton.setAvailable(true);
      }

   }

   public final void moveSelection(int step, boolean apply) {
      int start = this.selectedIndex;
      int index = start;
      int count = this.count;
      boolean wrapping = this.isWrapping();
      boolean skipDisabled = this.skipsDisabled();

      // With wrapping, the search stops when it comes back to start, so a list with no available
      // item keeps its index. Without wrapping, stepping past an edge falls back to the index
      // before it, or to the current selection when that one is unavailable and skipping is on.
      // For example, count 5, selection 4 and step 1 give 4.
      do {
         index += step;
         int unclamped = index;
         if(index < 0) {
            index = count - 1;
         }

         if(index >= count) {
            index = 0;
         }

         if(wrapping) {
            if(index == start) {
               break;
            }
         } else if(index != unclamped) {
            index = unclamped - step;
            if(skipDisabled && !((ToggleNode)this.items[index]).available) {
               index = this.selectedIndex;
            }
            break;
         }
      } while(skipDisabled && !((ToggleNode)this.items[index]).available);

      // With apply, the move goes through focusItem, so scrolling, hover and arrows update;
      // without it only selectedIndex changes.
      if(apply) {
         if(this.lastIndex != this.selectedIndex) {
            this.selectedIndex = this.lastIndex;
         }

         this.focusItem(index, true, true, false);
         return;
      }

      this.selectedIndex = index;
   }

   public final boolean handleKey(int event, int key) {
      boolean skipDisabled = this.skipsDisabled();
      int index = 0;

      while(index < this.count) {
         ToggleNode item = (ToggleNode)this.items[index];
         if(!item.available && skipDisabled || key != item.lastKey) {
            ++index;
            continue;
         }

         this.focusItem(index, true, true, true);
         boolean active;
         // -121 is the key release event posted by GameCore, so a release clears the item and any
         // other event sets it.
         if(event != -121) {
            active = true;
         } else {
            active = false;
         }

         item.setActive(active);
         return true;
      }

      return false;
   }

   private void focusItem(int index, boolean flag, boolean bottom, boolean scrollAll) {
      int prevIndex = this.selectedIndex;
      this.selectedIndex = index;
      if(prevIndex >= 0 && prevIndex != index && prevIndex < this.count) {
         ((ToggleNode)this.items[prevIndex]).setHovered(false);
      }

      ToggleNode item = (ToggleNode)this.items[index];
      short listWidth = this.layout.width;
      short listHeight = this.layout.height;
      // The target scroll centers the item, then is clamped between the first visible item's
      // position and the last visible item's far edge minus the view size. If the content is
      // smaller than the view or the target lies before the start, the start is used. For example,
      // with height 100, content ending at 300 and an item at y 280 of height 20, 240 is clamped
      // to 200.
      short itemX = (short)(item.x + item.width / 2 - listWidth / 2);
      short itemY = (short)(item.y + item.height / 2 - listHeight / 2);
      Sprite first = this.lastVisible();
      short maxX = (short)(first.right() + 1);
      short maxY = (short)(first.bottom() + 1);
      first = this.firstVisible();
      short minX = first.x;
      short minY = first.y;
      if(maxY >= listHeight && itemY >= minY) {
         if(itemY > maxY - listHeight) {
            itemY = (short)(maxY - listHeight);
         }
      } else {
         itemY = minY;
      }

      if(maxX >= listWidth && itemX >= minX) {
         if(itemX > maxX - listWidth) {
            itemX = (short)(maxX - listWidth);
         }
      } else {
         itemX = minX;
      }

      this.layout.setPosition(itemX, itemY);
      item.updateHover(true, bottom, scrollAll);
      this.refreshArrows();
      if(flag) {
         item.select();
      }

      this.lastIndex = this.selectedIndex;
   }

   public final void select(int index) {
      this.selectWith(index, false);
   }

   public final void selectWith(int index, boolean flag) {
      this.selectScrolled(index, flag, false);
   }

   public final void scrollBy(int step) {
      this.moveSelection(step, true);
   }

   public final void readState(Reader reader) {
      super.readState(reader);
      int initial = 0;
      // At runtime the stored int is an initial selection, applied through select after flags are
      // read, and a negative value skips the selection; otherwise it is stored as selectedIndex.
      // The int precedes the flags byte in the stream.
      if(Reader.isRuntime()) {
         initial = reader.readInt();
      } else {
         this.selectedIndex = reader.readInt();
      }

      this.flags = reader.readByte();
      if(Reader.isRuntime() && initial >= 0) {
         this.select(initial);
      }

   }

   public final Sprite getFocused() {
      if(this.selectedIndex == -1) {
         return this;
      }

      return this.getItem(this.selectedIndex).getFocused();
   }

   public static MenuList asMenuList(Object value) {
      return (MenuList)value;
   }

   public final ToggleNode getEntry(int index) {
      return (ToggleNode)super.getItem(index);
   }

   private void selectScrolled(int index, boolean flag, boolean bottom) {
      this.focusItem(index, flag, bottom, true);
   }

   public final boolean handleEvent(Sprite source, int event, int value) {
      if(-124 == event) {
         for(int index = 0; index < this.count; ++index) {
            if(this.getEntry(index).contains(source)) {
               this.selectWith(index, this.activatesOnTap());
               this.post(this, -111, value);
               index = this.count;
            }
         }
      }

      return super.handleEvent(source, event, value);
   }

   private boolean isWrapping() {
      boolean result;
      if((this.flags & 2) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}
