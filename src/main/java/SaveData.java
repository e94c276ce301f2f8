/**
 * The saved data: settings, progress, averages, statistics, results and tips, each in its own
 * part of one record under a checksum. It also holds the table of entry codes that CodeEntry
 * matches typed digits against.
 */
public final class SaveData {
    public StateSerializer serializer;
    public ListState[] entries;

    public SaveData() {
        ByteStream[] parts = new ByteStream[6];
        parts[0] = new ByteStream(9);
        parts[1] = new ByteStream(4);
        parts[2] = new ByteStream(36);
        parts[3] = new ByteStream(260);
        parts[4] = new ByteStream(37);
        parts[5] = new ByteStream(13);
        serializer = new StateSerializer(ShortStrings.toShortString("data"), parts, 6);
        // No file of the game holds the digits of its codes, so every entry stays empty.
        entries = new ListState[26];
    }

    /**
     * Reads the record into the parts. A part the record does not hold (no record, or one that
     * fails its checksum) leaves its service as it is.
     */
    public final void load() {
        GameApp app = GameApp.getApp();
        serializer.sync(0);
        app.getSettingsStore().load(serializer.getPart(0));
        app.getProgress().readState(serializer.getPart(1));
        app.getEnvelope().readState(serializer.getPart(2));
        app.getRankings().readStats(serializer.getPart(3));
        app.getComponents().load(serializer.getPart(4));
        app.getHints().load(serializer.getPart(5));
    }

    /**
     * Writes the services into the parts; the record is rewritten only if a part changed.
     */
    public final void save() {
        GameApp app = GameApp.getApp();
        app.getSettingsStore().save(serializer.getPart(0));
        app.getProgress().writeState(serializer.getPart(1));
        app.getEnvelope().writeState(serializer.getPart(2));
        app.getRankings().writeStats(serializer.getPart(3));
        app.getComponents().save(serializer.getPart(4));
        app.getHints().save(serializer.getPart(5));
        serializer.sync(1);
    }

    public final ListState getEntry(int index) {
        return entries[index];
    }
}
