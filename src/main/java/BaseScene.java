/**
 * A sub-screen whose resource holds the canvas at child 1, the scrolling menu at 2 and the node
 * for the scroll bar at 3; subclasses bind the rest.
 */
public class BaseScene extends Screen {

    public BaseScene(Screen2 game, CommandBar rightBar, CommandBar leftBar) {
        super(game, rightBar, leftBar);
    }

    public void onSetup() {
        super.onSetup();
        Reader reader = resource.data;
        canvas = EntityLookup.readChild(reader, 1);
        menu = EntityLookup.readTable(reader, 2);
        parentNode = EntityLookup.readChild(reader, 3);
    }
}
