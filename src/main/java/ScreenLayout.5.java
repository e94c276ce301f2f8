// Lays out the widgets of a menu screen according to its current phase.
public final class ScreenLayout {

    public static void layoutState(ScreenState state) {
        switch (state.phase) {
            case 0:
                {
                    if (state.controller.code == 40) {
                        UiHelper.setVisible(false, UiHelper.getChild(indexOf(state.activeChild, -27), state.activeChild));
                        UiHelper.setVisible(false, UiHelper.getChild(indexOf(state.activeChild, -36), state.activeChild));
                    }
                    updateItems(state);
                    UiHelper.setCommand(0, -10, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    ListView list = state.activeChild;
                    scrollTo(list, 0);
                    UiHelper.setSelection(0, false, list);
                    return;
                }
            case 1:
            case 3:
            case 11:
            case 12:
            case 14:
            case 16:
            case 19:
            case 21:
                return;
            case 2:
                {
                    boolean unlocked = UiHelper.getSaveData().unlocked[state.targetIndex];
                    state.sprite.value = 0;
                    if (unlocked) {
                        if (state.selected == 0) {
                            state.sprite.setRange(0, 0);
                            UiHelper.applyTheme(state.sprite, UiHelper.display.screen.theme);
                        } else {
                            state.sprite.setRange(508, 508);
                        }
                        Label value = state.valueLabel;
                        UiHelper.setText(UiHelper.getName(state.targetIndex), value);
                        Label title = state.titleLabel;
                        UiHelper.setText(UiHelper.getString(60 + state.targetIndex, -2145189823), title);
                    } else {
                        state.sprite.setRange(0, 0);
                        UiHelper.setText(UiHelper.getText(UiHelper.loadResource(-2145189823), 104), state.valueLabel);
                        Label title = state.titleLabel;
                        UiHelper.setText(UiHelper.getString(48 + state.targetIndex, -2145189823), title);
                    }
                    Control sprite = state.sprite;
                    sprite.value = 0;
                    sprite.enabled = true;
                    int captionId;
                    if (unlocked) {
                        captionId = 76;
                    } else {
                        captionId = 77;
                    }
                    Label caption = state.captionLabel;
                    UiHelper.setText(UiHelper.getString(captionId, -2145189823), caption);
                    // Centre the title vertically in its parent.
                    placeAt(state.titleLabel.x, (short) ((state.titleLabel.parent.height - state.titleLabel.height) / 2), state.titleLabel);
                    Icon icon = state.icon;
                    UiHelper.setFrame(iconFrame(state.targetIndex), icon);
                    return;
                }
            case 4:
            case 9:
            case 18:
                redrawView(state);
                return;
            case 5:
                {
                    UiHelper.refreshList(state.activeChild, 0, true, true);
                    scrollTo(state.current, 0);
                    UiHelper.setCommand(7, 0, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    ListView list = state.activeChild;
                    SaveData data = UiHelper.getSaveData();
                    for (int i = 0; i < 12; i++) {
                        UiHelper.setVisible(data.unlocked[i], UiHelper.getChild(i, list));
                    }
                    UiHelper.finishLayout(state);
                    return;
                }
            case 6:
                {
                    Text name = new Text("_");
                    appendText(UiHelper.getName(state.selected).chars, name);
                    UiHelper.setText(name, state.nameLabel);
                    Icon icon = state.icon;
                    UiHelper.setFrame(iconFrame(state.selected), icon);
                    Label title = state.titleLabel;
                    UiHelper.setText(new Text(UiHelper.getString(58 + 4 * state.selected, -2144927677)), title);
                    short titleHeight = state.titleLabel.height;
                    short iconHeight = state.icon.height;
                    if (titleHeight < iconHeight) {
                        Label shifted = state.titleLabel;
                        short titleX = state.titleLabel.x;
                        int offset = (iconHeight - titleHeight) / 2;
                        int absOffset = offset;
                        if (offset < 0) {
                            absOffset = -offset;
                        }
                        placeAt(titleX, (short) absOffset, shifted);
                    } else {
                        placeAt(state.titleLabel.x, (short) 0, state.titleLabel);
                    }
                    short parentHeight = state.valueLabel.parent.height;
                    short rowHeight = lineHeight(state.valueLabel);
                    Label value = state.valueLabel;
                    int statValue = getStatValue(state.selected, (byte) 1, ((GameScreen) UiHelper.display.screen).player.stats);
                    Text valueText = new Text();
                    appendNumber(valueText, statValue);
                    UiHelper.setText(valueText, value);
                    state.valueLabel.setSize(state.valueLabel.width, (short) rowHeight);
                    short valueY = (short) ((parentHeight - rowHeight) / 2);
                    placeAt(state.valueLabel.x, valueY, state.valueLabel);
                    Label caption = state.captionLabel;
                    UiHelper.setText(new Text(getStatValue(state.selected, (byte) 0, ((GameScreen) UiHelper.display.screen).player.stats)), caption);
                    state.captionLabel.setSize(state.captionLabel.width, (short) rowHeight);
                    short captionY = (short) ((parentHeight - rowHeight) / 2);
                    placeAt(state.captionLabel.x, captionY, state.captionLabel);
                    UiHelper.setVisible(true, state.icon);
                    state.titleLabel.setSize((short) 118, state.titleLabel.height);
                    placeAt((short) 68, (short) 0, state.titleLabel);
                    state.titleLabel.reflow();
                    short bottom;
                    if (state.icon.height > state.titleLabel.height) {
                        bottom = state.icon.height;
                    } else {
                        bottom = state.titleLabel.height;
                    }
                    placeAt(state.parentNode.x, (short) (bottom + 8), state.parentNode);
                    placeAt(state.current.x, (short) 47, state.current);
                    state.current.setSize(state.current.width, (short) 144);
                    state.current.inner.setSize(state.current.width, (short) 144);
                    // If the content does not fit, enlarge the area; if it still does not fit, drop the icon.
                    if (overflows(state)) {
                        placeAt(state.parentNode.x, state.titleLabel.height, state.parentNode);
                        placeAt(state.current.x, (short) 39, state.current);
                        state.current.setSize(state.current.width, (short) 160);
                        state.current.inner.setSize(state.current.width, (short) 160);
                        if (overflows(state)) {
                            UiHelper.setVisible(false, state.icon);
                            placeAt((short) 0, (short) 0, state.titleLabel);
                            state.titleLabel.setSize(state.current.width, state.titleLabel.height);
                            state.titleLabel.reflow();
                            short panelY = (short) (lineHeight(state.titleLabel) * state.titleLabel.lineCount + 8);
                            placeAt(state.parentNode.x, panelY, state.parentNode);
                        }
                    }
                    UiHelper.setCommand(3, 34, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    return;
                }
            case 7:
                {
                    refreshLayout(state);
                    SaveData data = UiHelper.getSaveData();
                    for (int i = 0; i < 6; i++) {
                        UiHelper.setText(formatCount(getItemCount((byte) i, data), (byte) 5), state.countLabels[i]);
                    }
                    for (int i = 0; i < 5; i++) {
                        boolean achieved = data.achieved[(byte) i];
                        Icon flag = state.flagIcons[i];
                        int frame;
                        if (achieved) {
                            frame = 1;
                        } else {
                            frame = 0;
                        }
                        UiHelper.setFrame(frame, flag);
                    }
                    return;
                }
            case 8:
                {
                    Text caption = new Text();
                    appendText(UiHelper.getString(48 + state.selected, -2145189823).chars, caption);
                    UiHelper.setText(caption, state.captionLabel);
                    short width = state.captionLabel.width;
                    short height = (short) (state.captionLabel.lineCount * lineHeight(state.captionLabel));
                    state.captionLabel.setSize(width, height);
                    state.current.inner.setSize(state.current.width, state.current.height);
                    UiHelper.invalidate(state.current);
                    UiHelper.setCommand(7, 0, state.layout);
                    UiHelper.setCommand(1, 4, state.gridRef);
                    return;
                }
            case 10:
                {
                    boolean achieved = UiHelper.getSaveData().achieved[state.stateKind];
                    UiHelper.setVisible(achieved, state.captionLabel);
                    Label value = state.valueLabel;
                    boolean locked;
                    if (!achieved) {
                        locked = true;
                    } else {
                        locked = false;
                    }
                    UiHelper.setVisible(locked, value);
                    state.sprite.value = 0;
                    if (achieved) {
                        if (state.selected == 0) {
                            state.sprite.setRange(0, 0);
                            UiHelper.applyTheme(state.sprite, UiHelper.display.screen.theme);
                        } else {
                            state.sprite.setRange(467, 467);
                        }
                        Label title = state.titleLabel;
                        UiHelper.setText(UiHelper.getString(43 + state.stateKind, -2145189823), title);
                    } else {
                        state.sprite.setRange(0, 0);
                        UiHelper.setText(UiHelper.getText(state.clip.block, 14 + state.stateKind), state.titleLabel);
                    }
                    Control sprite = state.sprite;
                    sprite.value = 0;
                    sprite.enabled = true;
                    placeAt(state.titleLabel.x, (short) ((state.titleLabel.parent.height - state.titleLabel.height) / 2), state.titleLabel);
                    return;
                }
            case 13:
                {
                    SaveData data = UiHelper.getSaveData();
                    int complete;
                    if (getProgress(state.stateKind, data) == 100) {
                        complete = 1;
                    } else {
                        complete = 0;
                    }
                    int isComplete = complete;
                    addItem(state.barItem, state.barTrack);
                    Control first = (Control) state.sprite.items.elementAt(0);
                    first.value = 0;
                    layoutMenu(state.sprite);
                    if (complete != 0 && state.selected == 1) {
                        first.setRange(467, 467);
                    } else {
                        first.setRange(0, 0);
                        UiHelper.applyTheme(state.sprite, UiHelper.display.screen.theme);
                        if (isComplete == 0) {
                            first.enabled = true;
                        }
                    }
                    int textId = 17 + state.stateKind;
                    Text caption;
                    if (isComplete != 0) {
                        caption = UiHelper.getString(37 + state.stateKind, -2145189823);
                    } else {
                        caption = UiHelper.getText(state.clip.block, textId);
                    }
                    UiHelper.setText(caption, state.captionLabel);
                    placeAt(state.captionLabel.x, (short) ((state.captionLabel.parent.height - state.captionLabel.height) / 2), state.captionLabel);
                    Control sprite = state.sprite;
                    sprite.value = 0;
                    sprite.enabled = true;
                    SaveData current = UiHelper.getSaveData();
                    int percent = getProgress(state.stateKind, current);
                    short trackWidth = state.barTrack.width;
                    Bar fill = state.progressFill;
                    boolean started;
                    if (percent > 0) {
                        started = true;
                    } else {
                        started = false;
                    }
                    UiHelper.setVisible(started, fill);
                    Bar bar = state.progressFill;
                    Animation anim = state.fillAnim;
                    UiHelper.bindAnimation(bar, anim.target, anim);
                    if (percent > 0) {
                        state.parentNode.setSize((short) 4, state.parentNode.height);
                        alignTo(state.progressFill, state.parentNode);
                        // The fill grows from a minimum width of 4 to its share of the track.
                        int fillWidth;
                        if (percent > 4) {
                            fillWidth = percent * trackWidth / 100;
                        } else {
                            fillWidth = 4;
                        }
                        int[] size = new int[2];
                        size[0] = 4;
                        size[1] = state.progressFill.height;
                        short[] keyframes = state.fillAnim.keyframes;
                        UiHelper.setKeyframe(0, (short) 0, size, keyframes);
                        size[0] = fillWidth;
                        UiHelper.setKeyframe(1, (short) 300, size, keyframes);
                    }
                    return;
                }
            case 15:
                {
                    redrawView(state);
                    TextView caption = state.captionLabel;
                    placeAt((short) 0, (short) 0, caption);
                    placeAt(state.activeChild.x, (short) (caption.y + caption.height + 8), state.activeChild);
                    SaveData data = currentSaveData();
                    Text name = new Text("_");
                    if (state.stateKind == 0) {
                        int last = data.counts[state.selected] - 1;
                        int index = 0;
                        if (last > 0) {
                            index = last;
                        }
                        state.targetIndex = index;
                        UiHelper.setSelection(state.targetIndex, false, state.activeChild);
                        appendText(UiHelper.getName(state.selected).chars, name);
                        UiHelper.setCommand(3, 35, state.layout);
                        UiHelper.setCommand(1, 33, state.gridRef);
                    } else {
                        int last = data.count - 1;
                        int index = 0;
                        if (last > 0) {
                            index = last;
                        }
                        state.targetIndex = index;
                        UiHelper.setSelection(state.targetIndex, false, state.activeChild);
                        appendText(UiHelper.getText(UiHelper.loadResource(-2145189823), 10).chars, name);
                        UiHelper.setCommand(1, 4, state.gridRef);
                    }
                    UiHelper.setText(name, state.valueLabel);
                    return;
                }
            case 17:
                {
                    redrawView(state);
                    Resource block = state.clip.block;
                    if (UiHelper.hasFlag(16, state.controller)) {
                        ((Element) getElement(3, block)).yOffset = -18;
                    }
                    Label label = getLabel(block, 6);
                    ListView list = state.activeChild;
                    placeAt(state.activeChild.x, (short) (getBottom((TextView) label) + 1), list);
                    return;
                }
            case 20:
                refreshLayout(state);
                return;
            case 22:
                state.selected = -1;
                UiHelper.setCommand(7, 0, state.layout);
                UiHelper.setCommand(1, 4, state.gridRef);
                UiHelper.refreshList(state.activeChild, 0, true, true);
                confirmSelection(state);
                return;
            case 23:
                refreshLayout(state);
                UiHelper.setCommand(7, 0, state.layout);
                UiHelper.setCommand(1, 4, state.gridRef);
                return;
            case 24:
                UiHelper.setCommand(0, -10, state.layout);
                UiHelper.setCommand(1, 4, state.gridRef);
                return;
            case 25:
                state.selected = -1;
                UiHelper.refreshList(state.activeChild, 0, true, true);
                cancelSelection(state);
                return;
            default:
                redrawView(state);
                placeAt(state.activeChild.x, ((Label) state.current.children[0]).height, state.activeChild);
                return;
        }
    }
}
