/**
 * Gives the game one object that owns every service and reacts to GameCore's lifecycle hooks. The
 * constructor seeds the clock, creates and initializes a Services holder and registers itself, so
 * onChanged runs on updates until the loader's processStack reports completion. Most getters
 * return a single Services field and are reached statically through getApp(). Pause stops sound
 * and pushes command -13, and resume pushes -14. A size change resumes the current screen and then
 * opens or closes the pause menu according to the license flag. Quitting stops the timer, unless
 * the random ticker is active.
 */
public final class GameApp extends GameCore {
   public Services services;
   public boolean interrupted;

   public final void onChanged(int time, int delta) {
      // The loader reference is dropped once loading ends. unregister() keeps this from running
      // again.
      if(this.services.loader.processStack()) {
         this.unregister();
         this.services.loader = null;
      }

   }

   public GameApp() {
      // Seeds ConfigHelper with the current time before any service is created.
      initClock();
      this.services = new Services();
      this.services.init();
      // Registration is what makes onChanged run; it is undone there once loading finishes.
      this.register();
   }

   public final void requestQuit() {
      // Quit requests are ignored while the random key player runs.
      if(this.getRandomTicker().active) {
         return;
      }

      this.beforeExit();
      GameCore.exitApp();
   }

   /**
    * The cast holds only while the session's view is a GameApp, which the GameCore constructor
    * sets when this object is built.
    */
   public static GameApp getApp() {
      return (GameApp)GameCore.getInstance();
   }

   public final SettingsStore getSettingsStore() {
      return this.services.settings;
   }

   public final BusyIndicator getGameLayer() {
      return this.services.busyIndicator;
   }

   public final MusicPlayer getMusic() {
      return this.services.music;
   }

   public final SoundManager getSettings() {
      return this.services.sound;
   }

   public final ResourceCache getScreenManager() {
      return this.services.resources;
   }

   public final GameTimer getTimer() {
      return this.services.timer;
   }

   public final CanvasInput getCanvasInput() {
      return this.services.canvasInput;
   }

   public final CommandHandler getScreenStack() {
      return this.services.commands;
   }

   public final Engine getEngine() {
      return this.services.engine;
   }

   public final PlayerState getProgress() {
      return this.services.progress;
   }

   public final SlotManager2 getLayout() {
      return this.services.layout;
   }

   public final OptionTable getOptions() {
      return this.services.dialogs;
   }

   public final CodeEntry getCodeEntry() {
      return this.services.codes;
   }

   public final SaveData getSaveData() {
      return this.services.saveData;
   }

   public final RandomTicker getRandomTicker() {
      return this.services.gameState;
   }

   public final LicenseState getLicense() {
      return this.services.license;
   }

   public static boolean isLicensed() {
      return Config.get().hasFlag((byte)0);
   }

   public static int initClock() {
      int now = GameCore.millisInt();
      ConfigHelper.setSeed(now);
      return now;
   }

   public final Envelope getEnvelope() {
      return this.services.sprites;
   }

   public final StatsTracker getRankings() {
      return this.services.stats;
   }

   public final Components getComponents() {
      return this.services.components;
   }

   public final SpawnSequence getHints() {
      return this.services.overlay;
   }

   private void pauseSound() {
      // Clears the playing flag after stopAll, then passes command -13 to the command handler.
      SoundManager sound = getApp().getSettings();
      sound.stopAll();
      sound.playing = false;
      this.services.commands.handleCommand(-13);
   }

   private void openPauseMenu() {
      CommandHandler commands = this.getScreenStack();
      Screen2 current = commands.getCurrent();
      // A current screen of type 40 is paused in place through setPaused(false) and interrupted is
      // set; any other screen gets command -40 instead.
      if(current != null && current.typeId == 40) {
         GameScreen3 gameScreen = (GameScreen3)current;
         this.interrupted = true;
         gameScreen.setPaused(false);
         return;
      }

      commands.handleCommand(-40);
   }

   private void closePauseMenu() {
      CommandHandler commands = this.getScreenStack();
      Screen2 current = commands.getCurrent();
      // Mirrors openPauseMenu: a type-40 screen gets setPaused(true), and any other screen gets
      // command -41.
      if(current != null && current.typeId == 40) {
         ((GameScreen3)current).setPaused(true);
         return;
      }

      commands.handleCommand(-41);
   }

   public final boolean handleEvent(Sprite source, int event, int value) {
      boolean handled = false;
      // Only -109 is handled; every other event returns false so the caller can pass it on.
      if(event == -109) {
         this.requestQuit();
         handled = true;
      }

      return handled;
   }

   public final void beforeExit() {
      // Runs from requestQuit before exitApp; the timer is stopped, then reset.
      this.services.timer.stop();
      this.services.timer.reset();
   }

   /**
    * Reached when the app pauses: sound stops and command -13 is pushed.
    */
   public final void onPause() {
      this.pauseSound();
   }

   public final void onResume() {
      this.services.commands.handleCommand(-14);
   }

   public final void onFullscreenChanged() {
      Screen2 current = this.services.commands.getCurrent();
      if(current != null) {
         current.resume();
      }

      if(!isLicensed()) {
         this.openPauseMenu();
      } else {
         this.closePauseMenu();
      }

      BusyIndicator indicator = this.services.busyIndicator;
      if(indicator != null && indicator.isVisible()) {
         // The indicator is treated as 24 by 24 and centered; for example, a 240 by 320 view puts
         // it at 108, 148.
         indicator.moveTo((short)((this.width - 24) / 2), (short)((this.height - 24) / 2));
      }

   }

   public final void releaseServices() {
      this.services.release();
   }
}
