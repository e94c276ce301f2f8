/*
 * Forms the base view of the game. It tracks a single held key, remaps raw key codes, and posts
 * press (-120), repeat (-119) and release (-121) events to the sprite in topScreen. It also
 * manages pause, resume, resizing and exit. updateKeys must run every frame for key repeat and for
 * the painter. setPaused routes changes through releaseForPause and restoreAfterPause, which call
 * the empty onPause and onResume hooks that subclasses override. Static helpers reach the
 * session's instance, read MIDlet app properties and build a version string checked against
 * MIDlet-Version.
 */
import javax.microedition.midlet.MIDlet;

public class GameCore extends Widget {
   /**
    * 0 means no key is held; only one key is tracked at a time.
    */
   public int pressedKey;
   public MessageNode activeScreen;
   public boolean autoRepeat;
   /**
    * Integer.MAX_VALUE marks a press not yet seen by updateKeys; after that it counts milliseconds
    * toward the next repeat.
    */
   public int holdTimer;
   public byte mode;
   public Sprite topScreen;
   public boolean paused;
   public short[] savedBounds;
   public boolean exiting;
   /**
    * Indexed directly by raw key code, so codes must lie in 0 to 28; an entry of 0 leaves the code
    * unmapped.
    */
   public short[] keyRemap = new short[29];
   public boolean paintEnabled = true;
   public Button painter;

   public final int remapKey(int key) {
      if(this.keyRemap[key] != 0) {
         key = this.keyRemap[key];
      }

      return key;
   }

   public final void handleKey(int key, boolean released) {
      switch(key) {
      case 0:
         return;
      case 24:
         if(!released) {
            VolumeController.volumeUp();
         }
         return;
      case 25:
         if(!released) {
            VolumeController.volumeDown();
         }
         return;
      default:
         int mapped = this.remapKey(key);
         int heldKey = this.pressedKey;
         Sprite target = this.topScreen;
         if(released) {
            if(heldKey == key) {
               this.pressedKey = 0;
               target.post(target, -121, mapped);
               return;
            }

            // A release of some other key, with autoRepeat set, ends the held key instead; without
            // autoRepeat it is ignored.
            if(this.autoRepeat) {
               this.handleKey(heldKey, true);
               return;
            }
         } else if(heldKey != 0) {
            this.handleKey(heldKey, true);
            if(!this.autoRepeat) {
               this.handleKey(key, false);
               return;
            }
         } else {
            this.pressedKey = key;
            this.holdTimer = Integer.MAX_VALUE;
            target.post(target, -120, mapped);
            // The -120 handler may move focus, and in that case -119 is not sent to the old
            // target.
            if(this.topScreen == target) {
               target.post(target, -119, mapped);
            }
         }

         return;
      }
   }

   public final void resendHeld() {
      this.handleKey(this.pressedKey, true);
   }

   public final void applySize(int width, int height, boolean notify, boolean storeSize) {
      if(width == this.width && height == this.height) {
         return;
      }

      // New size data is built from a copy of the config's sizeData, then stored and applied to
      // this view before the canvas is refreshed.
      int[] sizes = SizeTable.withSize(width, height, SizeTable.copyOf(Config.get().sizeData));
      int[] current = SizeTable.decodeAll(Config.currentSizes());
      if(storeSize) {
         SizeTable.setWidth(width, current);
         SizeTable.setHeight(height, current);
      }

      Config.store(sizes);
      this.setSize((short)width, (short)height);
      tetrisrevolution.getCanvas().refresh();
      // The change is reported through onFullscreenChanged only when notify is set and the app is
      // not paused.
      if(notify && !this.paused) {
         this.onFullscreenChanged();
      }

   }

   public final boolean isSize(int width, int height) {
      boolean result;
      if(this.width == width && this.height == height) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final void moveFocus(Sprite target) {
      // topScreen becomes the focused sprite under target, and linkScreens gets the depth
      // difference so it can move focus between the two.
      Sprite focused = target.getFocused();
      Sprite previous = this.topScreen;
      this.topScreen = focused;
      linkScreens(previous, focused, focused.getDepth() - previous.getDepth());
   }

   /**
    * Runs when the app pauses: the held key is released, the current bounds are copied into
    * savedBounds, then onPause runs.
    */
   public final void releaseForPause() {
      this.releaseKeys();
      short[] saved = this.savedBounds;
      ShortPairs.copyPair(this.getBounds(), saved);
      this.onPause();
   }

   /**
    * Runs when the app resumes. The app resizes only if its size differs from the view's.
    */
   public final void restoreAfterPause() {
      this.onResume();
      int viewWidth = tetrisrevolution.getCanvas().canvasWidth();
      int viewHeight = tetrisrevolution.getCanvas().canvasHeight();
      if(!this.isSize(viewWidth, viewHeight)) {
         this.resizeTo(viewWidth, viewHeight);
      }

   }

   public final void releaseKeys() {
      this.resendHeld();
   }

   public static Button getPainter() {
      return getInstance().painter;
   }

   public static int millisInt() {
      return (int)nowMillis();
   }

   public static long nowMillis() {
      return System.currentTimeMillis();
   }

   public final void updateKeys(int time, int delta) {
      int heldKey = this.pressedKey;
      int timer = this.holdTimer;
      // A held key repeats every 150 ms after an initial 500 ms delay.
      if(heldKey != 0) {
         // The first update after a press only arms the timer at -350 and does not count that
         // frame's delta.
         if(timer == Integer.MAX_VALUE) {
            timer = -350;
         } else {
            timer += delta;
            // At 50 ms frames the timer reads -300, -250 and so on after arming, first passes 150
            // at 200 on the eleventh frame, then restarts at 0 and fires again every fourth frame.
            if(timer > 150) {
               this.topScreen.post(this.topScreen, -119, this.remapKey(heldKey));
               timer = 0;
            }
         }
      }

      this.holdTimer = timer;
      this.painter.update(time, delta);
   }

   public GameCore() {
      this.pressedKey = 0;
      this.autoRepeat = true;
      this.mode = 0;
      this.savedBounds = ShortPairs.newPair();
      this.painter = new Button();
      // Registers as the session view before setBounds, so getInstance returns this object from
      // here on; topScreen starts as the view itself.
      GameSession.current().view = this;
      this.topScreen = this;
      short[] bounds = Config.initialBounds();
      this.setBounds(RectUtil.getX1(bounds), RectUtil.getY1(bounds), RectUtil.getX2(bounds), RectUtil.getY2(bounds));
      KeyMapper.getInstance();
   }

   public static void stopGame() {
      tetrisrevolution.instance.shutdown();
   }

   /**
    * Walks both sprites up to their common ancestor, where depth is to's depth minus from's. Each
    * step that climbs from unfocuses it first. Each step that climbs to focuses it after the
    * recursion returns, so ancestors gain focus before descendants. For two siblings, depth 0
    * climbs both at once, and the recursion stops at their shared parent.
    */
   public static void linkScreens(Sprite from, Sprite to, int depth) {
      if(from == to) {
         return;
      }

      int remaining = depth;
      Sprite focusLater = null;
      if(depth <= 0) {
         from.setFocused(false);
         from = from.parent;
         remaining = depth + 1;
         // When from climbs into to itself, to is focused here, since the to side does not climb
         // when depth is negative.
         if(from == to) {
            to.setFocused(true);
         }
      }

      if(depth >= 0) {
         focusLater = to;
         to = to.parent;
         --remaining;
      }

      linkScreens(from, to, remaining);
      if(focusLater != null) {
         focusLater.setFocused(true);
      }

   }

   public final void resizeTo(int width, int height) {
      this.resizeWith(width, height, true);
   }

   public final void resizeWith(int width, int height, boolean notify) {
      this.applySize(width, height, notify, true);
   }

   public final void pause() {
      if(!this.paused) {
         this.invalidate();
         this.setPaused(true);
      }

   }

   public final void resume() {
      if(this.paused) {
         this.invalidate();
         this.setPaused(false);
      }

   }

   public void beforeExit() {}

   public void onPause() {}

   public void onResume() {}

   public void onFullscreenChanged() {}

   public static GameCore getInstance() {
      return GameSession.current().view;
   }

   public static ShortString buildVersion() {
      ShortString version = new ShortString(buildVersionKey());
      // The version is major.minor.build from Defaults. For example, 1.2.3 against a
      // MIDlet-Version of 1.2.3 returns 1.2.3, while any other value, including the "NULL" text
      // for a missing property, gives 1.2.3-Error.
      if(new ShortString(readAppPropertyText(ShortStrings.toShortString("MIDlet-Version"))).contentEquals(version)) {
         return version;
      }

      version.appendTo(ShortStrings.toShortString("-Error"));
      return version;
   }

   public static void exitApp() {
      requestExit();
      stopGame();
   }

   public static void requestExit() {
      GameCore core = getInstance();
      // Only the first call posts -115, with value -1, to the active screen; later calls do
      // nothing.
      if(!core.exiting) {
         Sprite screen = core.activeScreen;
         if(screen != null) {
            screen.post(screen, -115, -1);
         }

         core.exiting = true;
      }

   }

   public static ShortString createBuffer() {
      return new ShortString();
   }

   public static ShortString createBlankBuffer() {
      return new ShortString();
   }

   public static byte versionMajor() {
      return (byte)Defaults.getVersionMajor();
   }

   public static byte versionMinor() {
      return (byte)Defaults.getVersionMinor();
   }

   public static short versionBuild() {
      return (short)(byte)Defaults.getVersionBuild();
   }

   public static ShortString buildVersionKey() {
      ShortString dot = new ShortString(ShortStrings.toShortString("."));
      ShortString version = new ShortString(versionMajor());
      version.appendTo(dot);
      version.appendTo(new ShortString(versionMinor()));
      version.appendTo(dot);
      version.appendTo(new ShortString(versionBuild()));
      return version;
   }

   public static String readAppProperty(String key) {
      // Yields the text "NULL" when the call throws NullPointerException or the property is
      // absent, and hasValue treats that text as no value.
      String value = "NULL";

      try {
         value = ((MIDlet)tetrisrevolution.instance).getAppProperty(key);
      } catch (NullPointerException e) {
         ;
      }

      if(value == null) {
         value = "NULL";
      }

      return value;
   }

   public static ShortString readAppPropertyText(ShortString key) {
      return ShortStrings.toShortString(readAppProperty(ShortStrings.toText(key)));
   }

   public static boolean hasValue(ShortString value) {
      boolean result;
      if(value.length() > 0 && !value.contentEquals(ShortStrings.toShortString("NULL"))) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final void setPaused(boolean flag) {
      // Only a real change acts. Pausing releases the keys and saves the bounds, and resuming
      // restores the size.
      if(this.paused != flag) {
         this.paused = flag;
         if(flag) {
            this.releaseForPause();
            return;
         }

         this.restoreAfterPause();
      }
   }

   public final void remapKeyTo(int key, int value) {
      // Drops the held key without posting -121 before the mapping changes; a later release of
      // that key then matches no held key.
      this.clearPressed();
      this.keyRemap[key] = (short)value;
   }

   public final void clearPressed() {
      this.pressedKey = 0;
   }
}
