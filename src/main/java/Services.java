/**
 * Creates and holds every service GameApp hands out. init builds them in dependency order and
 * loads the saved data; release saves it again.
 */
public final class Services {
    public StateStack loader;
    public SettingsStore settings;
    public BusyIndicator busyIndicator;
    /**
     * Not built on its own: init points it at the player the sound manager took from volume
     * channel 0, so both fields name one player.
     */
    public MusicPlayer music;
    public SoundManager sound;
    public ResourceCache resources;
    public GameTimer timer;
    public CanvasInput canvasInput;
    public CommandHandler commands;
    public Engine engine;
    public PlayerState progress;
    public SlotManager2 layout;
    public OptionTable dialogs;
    public CodeEntry codes;
    public SaveData saveData;
    public RandomTicker gameState;
    public LicenseState license;
    public Envelope sprites;
    public StatsTracker stats;
    public Components components;
    public SpawnSequence overlay;

    /**
     * Every field stays null until this runs. The services are built in a fixed order, and the
     * saved data is loaded right after its object exists, before the command handler and state
     * stack are made.
     */
    public final void init() {
        this.settings = new SettingsStore();
        this.dialogs = new OptionTable();
        this.canvasInput = new CanvasInput();
        this.sound = new SoundManager();
        this.music = this.sound.music;
        this.resources = new ResourceCache();
        this.layout = new SlotManager2();
        this.busyIndicator = new BusyIndicator();
        this.timer = new GameTimer();
        this.progress = new PlayerState();
        this.stats = new StatsTracker();
        this.sprites = new Envelope();
        this.components = new Components();
        this.overlay = new SpawnSequence();
        this.license = new LicenseState();
        this.codes = new CodeEntry();
        this.gameState = new RandomTicker();
        this.engine = new Engine();
        this.saveData = new SaveData();
        this.saveData.load();
        this.commands = new CommandHandler();
        // The command handler gets a new piece controller and node list as soon as it is made.
        this.commands.setup(new PieceController(), new NodeList());
        this.loader = new StateStack();
    }

    public final void release() {
        // Only the saved data is written; no other service is stopped or released here.
        this.saveData.save();
    }
}
