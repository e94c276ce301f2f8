// Screen with a list of entries. An expandable entry shows a row of
// sub-items whose captions scroll when they do not fit.

public final class GameScreen5 extends AnimatedSprite {

    /**
     * Marquee that scrolls the header frame: layoutBoard sets it up and puts it between root and
     * the header frame, buildSlot restarts it with a new scrollX for each plain entry,
     * setInputEnabled shows or hides it, and release stops it and moves the frame back under child
     * 0.
     */
    public MarqueeGroup menuGroup = new MarqueeGroup();
    /**
     * Template label created in onEnter; layoutBoard copies the bounds, alignment, font and text
     * of the first sub-item label of row resource 17 into it, and copyLayout stamps that style
     * onto each sub-item it builds. Set to null by release.
     */
    public Label rootPanel;
    /**
     * Holds the content of every entry (type, titles, captions, sub-items and links); created once
     * in the constructor, given the language in onEnter and cleared in release.
     */
    public ScreenContent strings;
    /**
     * Reader child 6, assigned in layoutBoard; it is moved under whichever row list is active and
     * handed to animator with that list, and its width is kept free at the right of each sub-item
     * caption.
     */
    public Widget scrollView;
    /**
     * X of the header background, recorded in layoutBoard; buildSlot centres the header marquee
     * around it.
     */
    public short centerX;
    /**
     * Created and acquired in onEnter, bound to a row list and scrollView by init, and released
     * and set to null in release; onSelect checks it for null before use.
     */
    public MenuPanel animator;

    /**
     * strings is built here so that it exists before onEnter passes it the language.
     */
    public GameScreen5(int typeId, int resourceId) {
        super(typeId, resourceId);
        strings = new ScreenContent();
    }

    /**
     * Creates rootPanel and animator, which layoutBoard reads during refresh, so onEnter must run
     * before refresh.
     */
    public final void onEnter() {
        super.onEnter();
        rootPanel = new Label();
        short score = SettingsStore.getLanguage();
        // The current language goes to strings before refresh reads any entry text from it.
        strings.setStartValue(score, 12);
        animator = new MenuPanel();
        animator.acquire();
    }

    /**
     * Sets the two soft-key commands and then rebuilds the whole board, so onEnter must already
     * have created rootPanel and animator.
     */
    public final void refresh() {
        super.refresh();
        primaryBar.setCommand(0, -10);
        secondaryBar.setCommand(1, -12);
        layoutBoard();
    }

    /**
     * Turns a key into the command id to forward. For a plain entry, an accepted key sends the id
     * of the selected button in list child 3; for an expandable entry, it sends the license status
     * of the selected sub-item. Every other key goes to the base class unchanged.
     */
    public final boolean onKey(int keyCode) {
        LicenseState license = LicenseState.getInstance();
        ToggleNode toggle1 = ToggleNode.cast(reader.getChild(4));
        ToggleNode toggle2 = ToggleNode.cast(reader.getChild(5));
        int selected = menuList.selectedIndex;
        // An entry counts as expandable only when its type is 1; any other type takes the plain
        // path.
        boolean filled = isFilled(selected);

        ToggleNode current = null;
        MenuList list = null;
        int idx = 0;
        // current and list stay null for a plain entry, which is why the second branch also tests
        // filled before reading current.id.
        if (filled) {
            ToggleNode slot = menuList.getEntry(selected);
            list = (MenuList) slot.childAt(0);
            idx = list.selectedIndex;
            current = list.getEntry(idx);
        }

        // plain entry: forward the command of the selected button
        if (!filled && keyCode != 0
                && (keyCode == -57 || keyCode == toggle1.id || keyCode == toggle2.id)) {
            MenuList menu = MenuList.asMenuList(reader.getChild(3));
            // The list is empty when buildSlot inserted neither button; the key is then consumed
            // with false.
            if (menu.getCount() > 0) {
                ToggleNode item = menu.getEntry(menu.selectedIndex);
                int cmd = item.id;
                return super.onKey(cmd);
            }
            return false;
        }

        // expandable entry: resolve the command of the selected sub-item
        if (filled && keyCode != 0
                && (keyCode == -57 || keyCode == current.id)) {
            ShortString fn = strings.getSubItemLink(selected, idx);
            boolean hasFn = fn != null;
            // hasPurchase is true only while this query runs and is reset to false afterwards, so
            // later queries start without it.
            license.hasPurchase = hasFn;
            if (fn != null) {
                // When the sub-item has a link, the link with ctx and lng added is registered as a
                // lookup key before the status is queried.
                ShortString url = buildUrl(fn);
                license.addLookupKey(url);
                int status = license.queryLicenseStatus();
                // The status is cut to a short and stored as the sub-item id; it is also the
                // command passed to super.onKey.
                current.id = (short) status;
            } else {
                int status = license.queryLicenseStatus();
                current.id = (short) status;
            }
            license.hasPurchase = false;
            if (list.getCount() > 0) {
                return super.onKey(current.id);
            }
            return false;
        }

        // Keys that take neither special branch, including 0, reach the base handler unchanged.
        return super.onKey(keyCode);
    }

    public final void setUpWith(int count) {
    }

    /**
     * Handles a selection. When the source is the selected main entry, handleTap rebuilds the
     * detail area first. For an expandable entry it then points the entry's target at the selected
     * sub-item and enables the primary bar only when that sub-item's license status is non-zero.
     * Returns false only when nothing is selected.
     */
    public final boolean onSelect(ToggleNode source, int keyCode) {
        int selected = menuList.selectedIndex;
        if (selected == -1) {
            return false;
        }
        ToggleNode slot = menuList.getEntry(selected);
        if (source == slot) {
            // -127 reaches selectSlot as the key it posts to the row's first sub-item.
            handleTap(selected, -127, keyCode);
        }
        boolean filled = isFilled(selected);
        if (filled) {
            ToggleNode slot1 = menuList.getEntry(selected);
            MenuList list = (MenuList) slot1.childAt(0);
            int idx2 = list.selectedIndex;
            ToggleNode item = list.getEntry(idx2);
            slot1.target = item;
            LicenseState license = LicenseState.getInstance();
            int idx = list.selectedIndex;
            ShortString fn = strings.getSubItemLink(selected, idx);
            boolean hasFn = fn != null;
            // Unlike onKey, no lookup key is added here; only the hasPurchase flag frames the
            // query.
            license.hasPurchase = hasFn;
            int status = license.queryLicenseStatus();
            license.hasPurchase = false;
            CommandBar input = this.primaryBar;
            // A status of 0 disables the primary bar, so no command can be issued for that
            // sub-item.
            boolean flag = status != 0;
            input.setEnabled(flag);
            if (animator != null) {
                animator.handleInput(list, -111, 0);
            }
        }
        return true;
    }

    public final void onHide() {
    }

    public final void setUp() {
    }

    public final void onPause() {
    }

    public final void onLeave() {
    }

    /**
     * Picks the detail layout for the entry type: expandable entries hide the button list and the
     * header marquee and show their row, and plain entries show both and fill the texts.
     */
    private void handleTap(int index, int key, int param) {
        boolean filled = isFilled(index);
        if (filled) {
            setInputEnabled(false);
            selectSlot(index, key, param);
        } else {
            setInputEnabled(true);
            buildSlot(index);
        }
    }

    /**
     * Fills the header, caption, body and footer texts for a plain entry, then rebuilds button
     * list child 3 so that it holds only buttons whose status is non-zero, the purchase button
     * before the trial button.
     */
    private void buildSlot(int index) {
        Reader reader = this.reader;
        // Centres the main menu panel on this entry first.
        arrangeRow(menuList, index);
        ToggleNode frame = ToggleNode.cast(reader.getChild(11));
        Label label = (Label) frame.childAt(0);
        ShortString text = strings.getHeading(index);
        text.toUpperCase();
        label.setText(text);
        // The label shrinks to its text width and is centred in the frame: with a frame 200 wide
        // and text 80 wide it moves to x = 60.
        label.setSize(label.getTextWidth(0), label.height);
        label.moveTo((short) ((frame.width - label.width) / 2), label.y);

        Label label2 = EntityLookup.readText(reader, 10);
        ShortString text2 = new ShortString(strings.getCaption(index));
        text2.toUpperCase();
        label2.setText(text2);
        // The marquee is stopped before scrollX changes and started again after. With centerX 100
        // and text 80 wide, scrollX = 100 - 40 = 60.
        menuGroup.stop();
        menuGroup.scrollX = (short) (centerX - label.getTextWidth(0) / 2);
        menuGroup.start();
        if (menuGroup.needsUpdate) {
            menuGroup.update();
        }

        Label label3 = Label.cast(reader.getChild(12));
        ShortString text3 = strings.getBody(index);
        text3.toUpperCase();
        label3.setText(text3);

        MenuList list2 = MenuList.asMenuList(reader.getChild(3));
        ToggleNode toggle1 = ToggleNode.cast(reader.getChild(4));
        ToggleNode toggle2 = ToggleNode.cast(reader.getChild(5));
        Label label4 = Label.cast(reader.getChild(7));
        ShortString text4 = ShortString.cast(reader.getChild(9));
        // Footer label 7 gets the text stored as child 9, replacing any footer text that
        // selectSlot set for an expandable entry.
        label4.setText(text4);

        LicenseState license = LicenseState.getInstance();
        // Each button whose visible flag is set removes the item at index 0, clearing buttons left
        // from the entry shown before; they are added again below.
        if (toggle1.visible) {
            LayoutUtil.removeChild(list2, 0);
        }
        if (toggle2.visible) {
            LayoutUtil.removeChild(list2, 0);
        }

        ShortString purchaseLink = strings.getPrimaryLink(index);
        boolean hasPurchaseKey = purchaseLink != null;
        // hasPurchase is true only when the entry has a primary link and is reset to false after
        // the query.
        license.hasPurchase = hasPurchaseKey;
        int status;
        if (hasPurchaseKey) {
            ShortString url = buildUrl(purchaseLink);
            license.addLookupKey(url);
            status = license.queryPurchaseStatus();
            // The status becomes the button id, which onKey compares keys against.
            toggle1.id = (short) status;
        } else {
            status = license.queryPurchaseStatus();
            toggle1.id = (short) status;
        }
        license.hasPurchase = false;

        // idx is where the trial button goes: 1 after an inserted purchase button, otherwise 0.
        // With purchase status 0 and trial status 5, only the trial button is inserted, at 0.
        int idx = 0;
        if (status != 0) {
            idx = 1;
            LayoutUtil.insertChild(list2, toggle1, 0);
        }

        ShortString trialLink = strings.getSecondaryLink(index);
        boolean hasTrialKey = trialLink != null;
        // The trial query has its own flag and registers its link through addHintText, not
        // addLookupKey.
        license.hasTrial = hasTrialKey;
        int trialStatus;
        if (hasTrialKey) {
            ShortString url2 = buildUrl(trialLink);
            license.addHintText(url2);
            trialStatus = license.queryTrialStatus();
            toggle2.id = (short) trialStatus;
        } else {
            trialStatus = license.queryTrialStatus();
            toggle2.id = (short) trialStatus;
        }
        license.hasTrial = false;
        if (trialStatus != 0) {
            LayoutUtil.insertChild(list2, toggle2, idx);
        }

        // With at least one button, the first becomes both the selection and the target of the
        // main entry, and the primary bar is enabled; an empty list disables it.
        if (list2.getCount() > 0) {
            ToggleNode item = list2.getEntry(0);
            ToggleNode target = menuList.getEntry(index);
            target.target = item;
            list2.selectWith(0, false);
            primaryBar.setEnabled(true);
        } else {
            primaryBar.setEnabled(false);
        }
    }

    /**
     * Shows an expandable entry: centres the main panel on it, selects the first sub-item of its
     * row and posts key and param to it, binds scrolling to this row and sets the footer.
     */
    private void selectSlot(int index, int key, int param) {
        Reader reader = this.reader;
        arrangeRow(menuList, index);
        ToggleNode slot1 = menuList.getEntry(index);
        MenuList list = (MenuList) slot1.childAt(0);
        ToggleNode item = list.getEntry(0);
        slot1.target = item;
        list.selectWith(0, false);
        item.post(item, key, param);

        // scrollView moves under this row's parent and animator is rebound, so scrolling follows
        // the row now shown instead of the row bound in layoutBoard.
        scrollView.setParent(list.parent);
        animator.init(list, scrollView);

        Label label = Label.cast(reader.getChild(7));
        ShortString text = strings.getFooter(index);
        text.toUpperCase();
        label.setText(text);
    }

    /**
     * Shows or hides button list child 3 and the header marquee together, calling setVisible only
     * when a state changes, then selects the first button if the list has any.
     */
    private void setInputEnabled(boolean enable) {
        MenuList list = MenuList.asMenuList(reader.getChild(3));
        boolean curEnabled = list.visible;
        if (curEnabled != enable) {
            list.setVisible(enable);
        }
        curEnabled = menuGroup.visible;
        if (curEnabled != enable) {
            menuGroup.setVisible(enable);
        }
        if (list.getCount() > 0) {
            list.selectWith(0, false);
        }
    }

    public final boolean canPause() {
        return true;
    }

    public final boolean canDisable() {
        return true;
    }

    /**
     * Copies id and kind from the template node into a new plain entry and makes the button list
     * its target.
     */
    private static void copyNode(ToggleNode from, ToggleNode to, MenuList list) {
        to.id = from.id;
        to.target = list;
        to.setKind(from.kind);
    }

    // Gives a new sub-item the frame of the template and the caption style of the header label.
    private void copyLayout(ToggleNode from, ToggleNode to) {
        to.setBounds(from.x, from.y, from.width, from.height);
        to.setKind(from.kind);
        to.id = from.id;
        to.setVisible(true);

        // Children are read by index: 0 is the background FillSprite, 1 the marquee holding the
        // caption label, 2 the text widget, the order in which layoutBoard builds new sub-items.
        FillSprite fromBg = (FillSprite) from.childAt(0);
        FillSprite toBg = (FillSprite) to.childAt(0);
        toBg.setBounds(fromBg.x, fromBg.y, fromBg.width, fromBg.height);
        toBg.setColor(fromBg.color);

        MarqueeGroup toGrp = (MarqueeGroup) to.childAt(1);
        Label toLabel = (Label) toGrp.childAt(0);
        // The caption style comes from rootPanel, so layoutBoard must set rootPanel up before it
        // adds sub-items.
        Label template = this.rootPanel;
        toLabel.setBounds(template.x, template.y, template.width, template.height);
        toLabel.setAlignment(template.alignment);
        toLabel.setFont(template.font);
        // The text is upper-cased through a new ShortString object, not through rootPanel's text
        // object.
        ShortString text = new ShortString(template.text);
        text.toUpperCase();
        toLabel.setText(text);

        Widget toText = (Widget) to.childAt(2);
        Widget fromText = (Widget) from.childAt(2);
        toText.setBounds(fromText.x, fromText.y, fromText.width, fromText.height);
    }

    /**
     * Builds the main menu. Plain entries get one item each. Expandable entries get a row of
     * sub-items from row resources 17, 18 and so on. Only the first reader.readInt(13) expandable
     * entries get a row; the rest are left out.
     */
    private void layoutBoard() {
        // the header caption scrolls inside its frame
        ToggleNode headerNode = ToggleNode.cast(reader.getChild(11));
        Sprite headerBg = headerNode.childAt(0);
        // menuGroup receives the header background and frame and is placed between root and the
        // frame; release restores the frame to child 0 and detaches menuGroup.
        menuGroup.setup(headerBg, headerNode, 0x1e, 0, 0x258, 0);
        menuGroup.setParent(root);
        headerNode.setParent(menuGroup);
        centerX = headerBg.x;
        // Row resource 17 supplies the caption style even when no entry is expandable.
        MenuList headerMenu = (MenuList) ToggleNode.cast(reader.getChild(17)).childAt(0);
        ToggleNode headerItem = headerMenu.getEntry(0);
        Label headerLabel = (Label) headerItem.childAt(1);
        rootPanel.setBounds(headerLabel.x, headerLabel.y, headerLabel.width, headerLabel.height);
        rootPanel.setAlignment(headerLabel.alignment);
        rootPanel.setFont(headerLabel.font);
        ShortString text = new ShortString(headerLabel.text);
        text.toUpperCase();
        rootPanel.setText(text);

        MenuList menu = this.menuList;
        // base1 counts expandable entries handled so far and picks row resource 17 + base1; count
        // counts plain entries; insertPos is the next free position in the main menu; visible caps
        // the rows.
        int base1 = 0;
        int count = 0;
        int insertPos = 0;
        int visible = reader.readInt(13);

        MenuList boardMenu = MenuList.asMenuList(reader.getChild(3));
        int totalSlots = totalSlots();
        // The menu is sized for every entry first and cut to insertPos at the end.
        menu.resize(totalSlots);

        for (int i = 0; i < totalSlots; i++) {
            if (!isFilled(i)) {
                ToggleNode itemNode = ToggleNode.cast(reader.getChild(16));
                TextBlock menuNum = new TextBlock();
                ShortString label = strings.getEntryTitle(i);
                menuNum.setText(label);
                Sprite toSet;
                // The first plain entry uses template child 16 itself; each later one gets a new
                // node copied from it with copyNode.
                if (count != 0) {
                    ToggleNode newNode = new ToggleNode();
                    newNode.setVisible(true);
                    menuNum.setParent(newNode);
                    copyNode(itemNode, newNode, boardMenu);
                    toSet = newNode;
                } else {
                    toSet = itemNode;
                    menuNum.setParent(itemNode);
                    itemNode.setBounds(menuNum.x, menuNum.y, menuNum.width, menuNum.height);
                }
                toSet.setBounds(menuNum.x, menuNum.y, menuNum.width, menuNum.height);
                count++;
                LayoutUtil.insertChild(menu, toSet, insertPos);
                insertPos++;
            } else if (base1 < visible && isFilled(i)) {
                ToggleNode rowNode = ToggleNode.cast(reader.getChild(17 + base1));
                MenuList rowMenu = (MenuList) rowNode.childAt(0);
                // rowSlots starts at the sub-item count and drops by one for each sub-item left
                // out.
                int rowSlots = slotCount(i);
                rowMenu.resize(rowSlots);
                int localIdx = 0;
                // templateNode is the row's existing first entry; copyLayout clones its frame for
                // every later sub-item.
                ToggleNode templateNode = rowMenu.getEntry(localIdx);

                int cx = 0;
                int cy = 0;
                int cw = 0;
                int ch = 0;

                // slot counts the sub-items read, localIdx the ones kept in the row.
                for (int slot = 0; slot < slotCount(i); slot++) {
                    Label label;
                    TextBlock menuNum;
                    MarqueeGroup intent;
                    // Sub-item 0 reuses the row's existing node; every later one is built new.
                    if (slot == 0) {
                        ToggleNode itemNode = rowMenu.getEntry(localIdx);
                        label = (Label) itemNode.childAt(1);
                        Widget timerWidget = (Widget) itemNode.childAt(2);
                        Widget widget = new Widget();
                        menuNum = new TextBlock();
                        menuNum.setParent(timerWidget);
                        scrollView = Widget.asWidget(reader.getChild(6));
                        short pad = scrollView.width;
                        // caption area: right of the text block, minus margins and the scroll bar
                        cx = (short) (timerWidget.x + timerWidget.width + 4);
                        // Example: item x 10 and width 200, timer x 14 and width 40, pad 8 give cx
                        // = 14 + 40 + 4 = 58 and cw = 200 - 40 - 4 - 2 * 4 - 8 = 140.
                        cw = (short) (itemNode.width - timerWidget.width - 4 - 2 * (timerWidget.x - itemNode.x) - pad);
                        cy = itemNode.y;
                        ch = itemNode.height;
                        widget.setBounds((short) cx, (short) cy, (short) cw, (short) ch);
                        intent = new MarqueeGroup();
                        intent.setup(label, widget, 0x19, 0, 0x258, 0);
                        // The label moves into the marquee. timerWidget is detached and attached
                        // again after it, so the marquee comes before the text widget among the
                        // item's children, as release expects when it reads the marquee at child
                        // 1.
                        label.setParent(intent);
                        timerWidget.setParent(null);
                        intent.setParent(itemNode);
                        timerWidget.setParent(itemNode);
                    } else {
                        ToggleNode itemNode = new ToggleNode();
                        label = new Label();
                        Widget widget = new Widget();
                        menuNum = new TextBlock();
                        intent = new MarqueeGroup();
                        FillSprite fillSprite = new FillSprite();
                        // Children are attached in the order fill, marquee, widget, the order
                        // copyLayout and release read by index.
                        fillSprite.setParent(itemNode);
                        label.setParent(intent);
                        intent.setParent(itemNode);
                        widget.setParent(itemNode);
                        menuNum.setParent(widget);
                        copyLayout(templateNode, itemNode);
                        Widget widget2 = new Widget();
                        // The caption area from sub-item 0 is reused, so every sub-item in a row
                        // scrolls within the same bounds.
                        widget2.setBounds((short) cx, (short) cy, (short) cw, (short) ch);
                        intent.setup(label, widget2, 0x19, 0, 0x258, 0);
                        LayoutUtil.insertChild(rowMenu, itemNode, localIdx);
                    }

                    ShortString fnCond = strings.getSubItemTitle(i, slot);
                    // A null or empty title drops the sub-item: it is removed at localIdx, and
                    // localIdx does not advance, so the next kept sub-item takes that place.
                    // Titles "A", "", "C" leave localIdx at 2 and rowSlots at 2.
                    if (fnCond != null && fnCond.length() != 0) {
                        fnCond.toUpperCase();
                        label.setText(fnCond);
                        label.setSize(label.getTextWidth(0), label.height);

                        ShortString testFn = strings.getSubItemText(i, slot);
                        menuNum.setText(testFn);
                        // Only kept sub-items start scrolling.
                        intent.start();
                        localIdx++;
                    } else {
                        LayoutUtil.removeChild(rowMenu, localIdx);
                        rowSlots--;
                    }
                }

                // Size and count are set to the kept sub-items, and the row scroll position
                // returns to the origin.
                rowMenu.resize(rowSlots);
                rowMenu.count = rowSlots;
                rowMenu.layout.setPosition((short) 0, (short) 0);
                // base1 advances even when the row ends up empty, so resource numbers follow
                // expandable entries, not shown rows.
                base1++;

                // A row with no sub-items left is not put in the main menu.
                if (rowSlots > 0) {
                    LayoutUtil.insertChild(menu, rowNode, insertPos);
                    insertPos++;
                }
            }
        }

        // Scrolling starts bound to the first row; selectSlot rebinds it to the row the user
        // opens.
        if (base1 > 0) {
            ToggleNode rowNode = ToggleNode.cast(reader.getChild(17));
            MenuList rowMenu = (MenuList) rowNode.childAt(0);
            scrollView.setParent(rowMenu.parent);
            animator.init(rowMenu, scrollView);
        }

        // The main menu is cut to the items actually inserted, then laid out and selected at
        // selectedIndex.
        menu.count = insertPos;
        menu.resize(insertPos);
        boardMenu.layout.setPosition((short) 0, (short) 0);
        LayoutUtil.layoutItems(menu, selectedIndex);
        menu.selectWith(selectedIndex, false);
    }

    /**
     * Undoes layoutBoard: walks the same expandable entries with the same visible cap and resource
     * numbers, stops every marquee and detaches the parts built there, returns the header frame to
     * child 0, then drops rootPanel, strings, scrollView and animator.
     */
    public final void release() {
        int totalSlots = totalSlots();
        int base1 = 0;
        int visible = reader.readInt(13);

        for (int i = 0; i < totalSlots; i++) {
            if (base1 < visible && isFilled(i)) {
                ToggleNode rowNode = ToggleNode.cast(reader.getChild(17 + base1));
                MenuList rowMenu = (MenuList) rowNode.childAt(0);
                // The sub-items layoutBoard kept, without those it removed.
                int rowSlots = rowMenu.getCount();

                for (int slot = 0; slot < rowSlots; slot++) {
                    Widget item = rowMenu.getEntry(slot);
                    MarqueeGroup intent = (MarqueeGroup) item.childAt(1);
                    intent.stop();
                    Sprite wasLabel = intent.childAt(0);
                    // Sub-item 0 keeps its node: its label returns from the marquee to the item
                    // and the marquee is detached.
                    if (slot == 0) {
                        wasLabel.setParent(item);
                        intent.setParent(null);
                    } else {
                        // Later sub-items were built in layoutBoard, so all their parts are
                        // detached.
                        Widget timerWidget = (Widget) item.childAt(2);
                        TextBlock menuNum = (TextBlock) timerWidget.childAt(0);
                        FillSprite fillSprite = (FillSprite) item.childAt(0);
                        fillSprite.setParent(null);
                        menuNum.setParent(null);
                        timerWidget.setParent(null);
                        wasLabel.setParent(null);
                        intent.setParent(null);
                    }
                }
                base1++;
            }
        }

        menuGroup.stop();
        Widget headerWidget = Widget.asWidget(reader.getChild(0));
        ToggleNode headerNode = ToggleNode.cast(reader.getChild(11));
        headerNode.setParent(headerWidget);
        menuGroup.setParent(null);

        // rootPanel and animator are set to null here, so a second release skips them.
        if (rootPanel != null) {
            rootPanel.setParent(null);
            rootPanel = null;
        }
        super.release();
        strings.clear();
        scrollView = null;

        if (animator != null) {
            animator.release();
            animator = null;
        }
    }

    private int slotCount(int index) {
        return strings.getSubItemCount(index);
    }

    // Appends the "ctx" and "lng" query parameters to the given link.
    private ShortString buildUrl(ShortString path) {
        LicenseState license = LicenseState.getInstance();
        ShortString amp = new ShortString(ShortStrings.toShortString("&"));
        ShortString eq = new ShortString(ShortStrings.toShortString("="));
        // 63 is the character code of '?'. Without one, the query starts with '?', otherwise with
        // '&'. "a/b" becomes "a/b?ctx=<screenTag>&lng=<code>" and "a?x=1" becomes "a?x=1&ctx=...".
        int idx = path.indexOfChar((short) 63);
        if (idx < 0) {
            ShortString q = ShortStrings.toShortString("?");
            path.appendTo(q);
        } else {
            path.appendTo(amp);
        }
        ShortString ctx = ShortStrings.toShortString("ctx");
        path.appendTo(ctx);
        path.appendTo(eq);
        ShortString title = license.screenTag;
        path.appendTo(title);
        path.appendTo(amp);
        short score = SettingsStore.getLanguage();
        // The stored language is turned into an index into LanguageTable.codes.
        int seed = ScreenContent.toLanguageIndex(score);
        ShortString lng = ShortStrings.toShortString("lng");
        path.appendTo(lng);
        path.appendTo(eq);
        path.appendTo(LanguageTable.codes[seed]);
        return path;
    }

    private boolean isFilled(int index) {
        int status = strings.getEntryType(index);
        return status == 1;
    }

    private int totalSlots() {
        return strings.entryCount;
    }

    /**
     * Centres the list's panel at the width of the selected entry, at the height read from
     * readInt(14), connects the arrow buttons of child 15 when there is more than one item and
     * lays the items in a row.
     */
    private void arrangeRow(MenuList list, int selected) {
        Widget panel = list.layout;
        Sprite move = list.getEntry(selected);
        short totalW = list.width;
        short width = move.width;
        short height = move.height;
        short itemY = move.y;
        // Example: list width 240 and item width 100 give panelX = 70.
        int panelX = (totalW - width) / 2;
        int panelY = reader.readInt(14);
        panel.moveTo((short) panelX, (short) panelY);
        panel.setSize((short) width, (short) height);

        int itemCount = list.getCount();
        Widget indicator = Widget.asWidget(reader.getChild(15));
        if (itemCount > 1) {
            ToggleNode add1 = (ToggleNode) indicator.childAt(0);
            ToggleNode add2 = (ToggleNode) indicator.childAt(1);
            int refresh = 0;
            // invalidate and updateButtons run only when the list is attached to a parent.
            if (list.parent != null) {
                refresh = 1;
                list.invalidate();
            }

            // Child 1 of the indicator is the previous button and child 0 the next button.
            list.prevButton = add2;
            list.nextButton = add1;
            list.layout = panel;
            if (refresh != 0) {
                list.updateButtons();
            }
        } else {
            indicator.setVisible(false);
        }

        // lay the items side by side and center labels vertically
        int itemX = 0;
        // Items are placed at steps of the selected item's width: 0, 100, 200 for width 100. Each
        // label is centred vertically, so with item height 40 and label height 20 it goes to y =
        // 10.
        for (int i = 0; i < itemCount; i++) {
            ToggleNode item1 = list.getEntry(i);
            item1.setParent(panel);
            item1.moveTo((short) itemX, itemY);
            itemX += width;
            Sprite sprite = item1.childAt(0);
            if (sprite instanceof Label) {
                Label label = (Label) sprite;
                int h3 = label.height;
                short topY = (short) ((height - h3) / 2);
                label.moveTo(label.x, topY);
            }
        }
    }
}
