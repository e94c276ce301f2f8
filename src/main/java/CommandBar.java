/**
 * Soft-key bar: the label of one soft key and the command the page runs when that key is pressed.
 * Label ids index the soft-key texts of text table 67; command 0 stands for none.
 */
public class CommandBar extends Label {

    public int labelId;
    public int commandId;

    public final void setCommand(int labelId, int commandId) {
        this.labelId = labelId;
        this.commandId = commandId;
        setText(Formatter.textFromTable(labelId, -2144829373));
    }
}
