/**
 * A question page: text textId of its resource, with the two answers on the soft keys (yes on the
 * primary key, no on the secondary one). An answer runs its command (0 is none) and then closes
 * the page, unless the command has already taken it off the top of the stack.
 */
public final class ResultScreen extends Screen2 {
    public int yesCommand;
    public int noCommand;
    public int textId;

    public ResultScreen(int typeId, int resourceId, int yesCommand, int noCommand, int textId) {
        super(typeId, resourceId);
        this.yesCommand = yesCommand;
        this.noCommand = noCommand;
        this.textId = textId;
    }

    /**
     * Child 3 of the resource is the label the question goes in; child textId holds the text.
     */
    public final void refresh() {
        super.refresh();
        Label.cast(this.reader.getChild(3)).setText(ShortString.cast(this.reader.getChild(this.textId)));
        this.primaryBar.setCommand(8, this.yesCommand);
        this.secondaryBar.setCommand(9, this.noCommand);
    }

    public final boolean keyPressed(int key) {
        if (key == 26) {
            return this.answer(this.yesCommand);
        }
        if (key == 27) {
            return this.answer(this.noCommand);
        }
        return super.keyPressed(key);
    }

    private boolean answer(int command) {
        if (!this.acceptsCommands()) {
            return false;
        }
        this.pause();
        if (command != 0) {
            this.handleCommand(command);
        }
        CommandHandler commands = GameApp.getApp().getScreenStack();
        if (commands.getCurrent() == this) {
            commands.handleCommand(-2);
        }
        return true;
    }
}
