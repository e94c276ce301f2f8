/*
 * Static helpers that work on the program's generic Node objects and on the shared state in
 * StringTable. They lay out and reshuffle list-like nodes, update indicator and toolbar children
 * from a node's type and state flags, and release reference-counted entries of a lookup tree. Text
 * helpers classify character codes, convert between zero-terminated short arrays and Java strings,
 * and format integers. Language switching changes the index in StringTable, reloads loaded string
 * chunks and reads a character map from the "/charmap" resource, while the record-store helper
 * reads or replaces a single record. Most methods reach other nodes through fixed slots in a
 * node's refs, values and state arrays, so those slots must hold the expected types before the
 * calls.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Static helpers for node layout, text handling, language switching and record storage.
 */
public final class Util {
    /**
     * Lays out the items in node's item array (refs[4], count in values[1]) inside child 0, which
     * is also stored in refs[7] as the visible area. Types -15 and -19 also place a scroll area
     * (child 1) on the left, and its track width becomes the horizontal offset for items. Other
     * types use the full width and trim the area to whole items. Type -17 adds height-1 lines at
     * the top, at the bottom and under each item. The method ends with updateLayout.
     */
    public static void relayout(Node node, int gap) {
        Node sep = node.getChild(0);
        boolean hasBorder = (byte) node.type == -17;
        int topPad = hasBorder ? 1 : 0;
        short width = node.width;
        short height = node.height;
        int availH = height - topPad;
        int count = node.values[1];
        // Item height is taken from the first item plus the top padding, so all items are treated
        // as having the same height and the array must hold at least one item.
        int itemH = ((Node[]) node.refs[4])[0].height + topPad;
        // Gaps are counted only between items: for example, 3 items of height 20 with gap 4 give
        // 68.
        int totalH = count * itemH + (count - 1) * gap;
        // refs[7] must be set before adjustLast below, which reads it to place the bottom line.
        node.refs[7] = sep;
        int posY = 0;
        short offsetX = 0;
        byte tt = (byte) node.type;
        if (-15 != tt && -19 != tt) {
            sep.setPosition((short) 0, (short) topPad);
            // Worked case: availH 100, itemH 20, gap 5 and six items give totalH 145. Then fit =
            // 105 / 25 = 4, and availH becomes 3 * 5 + 4 * 20 = 95, so no partial item shows.
            if (totalH > availH) {
                // shrink to the number of whole items that fit
                int fit = (availH + gap) / (itemH + gap);
                availH = (fit - 1) * gap + fit * itemH;
            }
            sep.setSize(width, (short) availH);
        } else {
            // layouts with a scroll area on the left
            Node scrollArea = node.getChild(1);
            Node track = scrollArea.getChild(0);
            Node thumb = scrollArea.getChild(1);
            offsetX = track.width;
            short trackH = track.height;
            int visibleH = availH;
            // In scroll layouts the area is not trimmed to whole items. It shrinks only when the
            // content is shorter, and it is anchored to the bottom edge by positioning it at
            // height - visibleH.
            if (totalH < availH) {
                visibleH = totalH;
            }
            sep.setPosition(offsetX, (short) (height - visibleH));
            sep.setSize((short) (width - offsetX), (short) visibleH);
            node.refs[5] = thumb;
            node.refs[6] = track;
            scrollArea.setPosition((short) 0, (short) (height - visibleH));
            scrollArea.setSize(offsetX, (short) visibleH);
            track.setPosition((short) 0, (short) 0);
            // The thumb starts at the bottom of the scroll area, offset by the track's height
            // rather than its own.
            thumb.setPosition((short) 0, (short) (visibleH - trackH));
        }
        // The first line sits at y 0. The second is placed by adjustLast on the last row of the
        // area, which assumes it is the node's last child once attached.
        if (hasBorder) {
            short[] shadowRgb = StringTable.makeShort3(51, 149, 215);
            Node sh = new Node(66);
            sh.setColor(shadowRgb);
            sh.setPosition((short) 0, (short) 0);
            sh.setSize(node.width, (short) 1);
            sh.setParent(node);
            sh.attach();
            Node sh2 = new Node(66);
            sh2.setSize(node.width, (short) 1);
            sh2.setColor(shadowRgb);
            sh2.setParent(node);
            sh2.attach();
            adjustLast(node);
        }
        for (int i = 0; i < count; i++) {
            Node item = ((Node[]) node.refs[4])[i];
            // Items that pass the 219 trait check are placed only when state[1] is nonzero, so
            // hidden items take no vertical space. Each such item, shown or not, gets its
            // visibility from that flag.
            if (item instanceof Node && StringTable.isReachable(item.traits, (short) 219)) {
                if (item.state[1] != 0) {
                    item.setPosition((short) 0, (short) posY);
                    Node label;
                    // The label is found by item type: -18 nests it under child 1, -4 uses child 1
                    // directly, and other types use child 0.
                    if ((byte) item.type == -18) {
                        label = item.getChild(1).getChild(0);
                    } else if ((byte) item.type == -4) {
                        label = item.getChild(1);
                    } else {
                        label = item.getChild(0);
                    }
                    item.setSize(sep.width, item.height);
                    // The label is shifted right by the track width and, in scroll layouts,
                    // narrowed by it. The item itself stays at x 0 while its text clears the
                    // track.
                    label.setPosition((short) (offsetX + label.x), label.y);
                    byte t = (byte) node.type;
                    if (-15 == t || -19 == t) {
                        label.setSize((short) (label.width - offsetX), label.height);
                    }
                    item.setParent(sep);
                    posY += itemH + gap;
                }
                item.setVisible(item.state[1] != 0);
            } else {
                // Items without that trait are placed whatever their state, and they start at
                // offsetX instead of having a label moved.
                item.setPosition(offsetX, (short) posY);
                item.setParent(sep);
                posY += itemH + gap;
            }
            // Each item grows by one and gets a line on its new last row. This extra row matches
            // the topPad already added to itemH, so the posY steps leave no overlap.
            if (hasBorder) {
                Node line = new Node(66);
                line.setColor(StringTable.makeShort3(51, 149, 215));
                Node cur = ((Node[]) node.refs[4])[i];
                cur.setSize(cur.width, (short) (cur.height + 1));
                short lineY = (short) (cur.height - 1);
                line.setSize(cur.width, (short) 1);
                line.setPosition((short) 0, lineY);
                line.setParent(cur);
                line.attach();
            }
        }
        node.updateLayout();
    }

    /**
     * Updates globalScreen's indicator child from its type and state flags. Then, for style -128
     * on types -3, -4, -5 and -18, it attaches or detaches the toolbar held in itemNode.refs[1].
     * Nothing happens unless globalScreen is non-null and passes the 219 trait check.
     */
    public static void applyAction(Node itemNode, Node globalScreen,
                                    int style, int flip) {
        if (globalScreen instanceof Node
            && StringTable.isReachable(globalScreen.traits, (short) 219)) {
            byte innertt = (byte) globalScreen.type;
            if (innertt == -1) {
                int frame = 2;
                // Type -1 shows entry 3 of the list loaded from id 1441836 only when both state[1]
                // and state[3] are set; otherwise it shows entry 2.
                if (globalScreen.state[1] != 0 && globalScreen.state[3] != 0) {
                    frame = 3;
                }
                Node icon = StringTable.getListAt(StringTable.loadNodeById(1441836), frame);
                globalScreen.getChild(0).setImage(icon);
            } else if (-5 != innertt && -3 != innertt && -4 != innertt && -18 != innertt) {
                // Types -7 and -6 take the else branch, which shows or hides child 0 according to
                // state[1]. Types -8 and -9 select a frame instead, and the remaining types get no
                // indicator change.
                if (innertt != -7 && innertt != -6) {
                    if (innertt == -8 || innertt == -9) {
                        Node indicator = globalScreen.getChild(0);
                        // Frame choice: state[1] clear gives 2; state[1] set gives 1 when state[2]
                        // is set, otherwise 0.
                        int frame = 2;
                        if (globalScreen.state[1] != 0) {
                            if (globalScreen.state[2] != 0) {
                                frame = 1;
                            } else {
                                frame = 0;
                            }
                        }
                        indicator.setFrame(frame);
                    }
                } else {
                    Node indicator = globalScreen.getChild(0);
                    if (globalScreen.state[1] != 0) {
                        indicator.setVisible(true);
                    } else {
                        indicator.setVisible(false);
                    }
                }
            }
            byte tt = (byte) globalScreen.type;
            // The types handled here are exactly those the indicator step above skips.
            if (style == -128 && (-3 == tt || -5 == tt || -4 == tt || -18 == tt)) {
                // A flip of 1 attaches the toolbar; any other flip value detaches it.
                if (flip == 1) {
                    // For type -18 with state[1] and state[3] set, child 1 is closed before the
                    // toolbar is attached, but only when its state[4] flag is set.
                    if (-18 == tt && globalScreen.state[1] != 0 && globalScreen.state[3] != 0) {
                        Node sub = globalScreen.getChild(1);
                        if (sub.state[4] != 0) {
                            sub.close();
                        }
                    }
                    Node toolbar = (Node) itemNode.refs[1];
                    toolbar.setDimensions(pair(globalScreen.width, globalScreen.height));
                    toolbar.getChild(0).setDimensions(pair(globalScreen.width, globalScreen.height));
                    toolbar.setParent(globalScreen);
                    byte t = (byte) globalScreen.type;
                    // Types -4 and -18 put the toolbar in place of the screen's child 0. Types -3
                    // and -5 show it as a popup through the node in toolbar.refs[1] and then
                    // activate it.
                    if (t != -4 && t != -18) {
                        ((Node) toolbar.refs[1]).showPopup(toolbar);
                        toolbar.activate();
                        return;
                    }
                    globalScreen.replaceChild(toolbar, globalScreen.getChild(0));
                    return;
                }
                // When detaching, type -18 stops and clears child 2 if its state[4] flag is set,
                // before the toolbar loses its parent.
                if (-18 == tt) {
                    Node sub = globalScreen.getChild(2);
                    if (sub.state[4] != 0) {
                        sub.stop();
                        sub.clear();
                    }
                }
                ((Node) itemNode.refs[1]).setParent((Node) null);
            }
        }
    }

    /** Returns the character class flags used for line breaking and text handling. */
    public static int charCategory(short ch) {
        // Examples from the range chain below: code 53 ('5') falls in 48..57 and gets 1156, 'A'
        // (65) gets 644, and '!' (33) gets 2180.
        int code = ch & 0xFFFF;
        int category;
        if (ch == 0) {
            category = 14;
        } else if (ch != 32 && ch != 29 && ch != 173 && ch != 9) {
            // Zero and the codes 32, 29, 173 and 9 give 14, codes 13 and 10 give 30, and code 31
            // gives 32. Every other code goes through the ascending range chain, where the first
            // upper bound not below the code wins.
            if (ch != 13 && ch != 10 && ch != 13) {
                if (ch == 31) {
                    category = 32;
                } else if (ch == 13) {
                    category = 30;
                } else if (code <= 47) {
                    category = 2180;
                } else if (code <= 57) {
                    category = 1156;
                } else if (code <= 64) {
                    category = 2180;
                } else if (code <= 90) {
                    category = 644;
                } else if (code <= 96) {
                    category = 2180;
                } else if (code <= 122) {
                    category = 644;
                } else if (code <= 191) {
                    category = 2180;
                } else if (code <= 255) {
                    category = 644;
                } else if (code <= 974) {
                    category = 644;
                } else if (code <= 1273) {
                    category = 644;
                } else if (code <= 3630) {
                    category = 6;
                } else if (code <= 3631) {
                    category = 6;
                } else if (code <= 3632) {
                    category = 6;
                } else if (code <= 3633) {
                    category = 4;
                } else if (code <= 3635) {
                    category = 6;
                } else if (code <= 3639) {
                    category = 4;
                } else if (code <= 3641) {
                    category = 4;
                } else if (code <= 3642) {
                    category = 4;
                } else if (code <= 3644) {
                    category = 14;
                } else if (code <= 3647) {
                    category = 6;
                } else if (code <= 3652) {
                    category = 6;
                } else if (code <= 3653) {
                    category = 6;
                } else if (code <= 3654) {
                    category = 6;
                } else if (code <= 3655) {
                    category = 4;
                } else if (code <= 3659) {
                    category = 4;
                } else if (code <= 3662) {
                    category = 4;
                } else if (code <= 3663) {
                    category = 6;
                } else if (code <= 3673) {
                    category = 1030;
                } else if (code <= 3675) {
                    category = 6;
                } else if (code <= 7923) {
                    category = 644;
                } else if (code <= 8191) {
                    category = 644;
                } else if (code <= 8213) {
                    category = 2180;
                } else if (code <= 10174) {
                    category = 2180;
                } else if (code <= 12288) {
                    category = 260;
                } else if (code <= 12290) {
                    category = 324;
                } else if (code <= 12352) {
                    category = 260;
                } else if (code <= 12436) {
                    category = 326;
                } else if (code <= 12444) {
                    category = 324;
                } else if (code <= 12540) {
                    category = 326;
                } else if (code <= 64045) {
                    category = 326;
                } else if (code <= 65281) {
                    category = 2182;
                } else if (code <= 65282) {
                    category = 2180;
                } else if (code <= 65286) {
                    category = 2182;
                } else if (code <= 65287) {
                    category = 2180;
                } else if (code <= 65288) {
                    category = 2182;
                } else if (code <= 65289) {
                    category = 2180;
                } else if (code <= 65291) {
                    category = 2182;
                } else if (code <= 65292) {
                    category = 2180;
                } else if (code <= 65293) {
                    category = 2182;
                } else if (code <= 65294) {
                    category = 2180;
                } else if (code <= 65295) {
                    category = 2182;
                } else if (code <= 65305) {
                    category = 1158;
                } else if (code <= 65312) {
                    category = 2180;
                } else if (code <= 65338) {
                    category = 646;
                } else if (code <= 65340) {
                    category = 2182;
                } else if (code <= 65341) {
                    category = 2180;
                } else if (code <= 65344) {
                    category = 2182;
                } else if (code <= 65370) {
                    category = 646;
                } else if (code <= 65374) {
                    category = 2182;
                } else if (code <= 65386) {
                    category = 324;
                } else if (code <= 65437) {
                    category = 260;
                } else if (code <= 65439) {
                    category = 324;
                } else if (code <= 65509) {
                    category = 2182;
                } else if (code <= 65518) {
                    category = 2180;
                } else {
                    category = 2180;
                }
            } else {
                category = 30;
            }
        } else {
            category = 14;
        }
        return category;
    }

    /**
     * Drops one reference to entry in the tree at root refs[9].refs[8] and frees the entry when
     * its count reaches zero. It then does the same for each dependency id reported by
     * Node.collectDependencies, recursing down the whole chain. Dependencies are visited even when
     * entry itself is still referenced.
     */
    public static void clearEntry(Node entry) {
        Node tree = (Node) ((Node) StringTable.getRootNode().refs[9]).refs[8];
        Node current = entry;
        short owner = entry.getOwner();
        // The count lives in values[1] under mask 0x3FFF: addBits is called with -1 on that field,
        // and the result is read back with the same mask as remaining.
        int refs = StringTable.addBits(entry.values[1], -1, 0x3FFF, 0);
        entry.values[1] = refs;
        int remaining = StringTable.extractBits(entry.values[1], 0x3FFF, 0);
        int tag = entry.getId();
        // A non-persistent entry with no references is disposed, and its slot (the low 15 bits of
        // its id) is cleared in tree.refs[1]. current becomes null here, but the next branch
        // requires the opposite isPersistent result for the same tag, so it never sees that null.
        if (remaining == 0 && !tree.isPersistent(tag)) {
            entry.dispose();
            int slot = StringTable.extractBits(tag, 0x7FFF, 0);
            ((Node[]) tree.refs[1])[slot] = null;
            current = null;
        }
        // A persistent entry is disposed only if bit 0x4000 of values[1] is set and the owner read
        // at the start differs from Node.currentOwner(). Otherwise it stays in the tree with a
        // zero count.
        if (remaining == 0 && tree.isPersistent(tag)) {
            boolean release = (current.values[1] & 0x4000) != 0 && owner != Node.currentOwner();
            if (release) {
                current.dispose();
            }
        }
        int[] childIds = new int[12];
        // Dependency ids are written into a 12-slot buffer, and childCount tells how many were
        // filled. The owner captured at the start is still usable after dispose.
        int childCount = Node.collectDependencies(tag, childIds, owner);
        for (int j = 0; j < childCount; j++) {
            clearEntry(tree.getById(childIds[j]));
        }
    }

    /**
     * Inserts item at index pos of view's item array (refs[4]) and shifts later items one slot
     * toward the end. Each shifted item is re-placed at y = index * item.height, so all items are
     * assumed to share the inserted item's height. pos must lie in 0..count, and the array must
     * have room for count + 1 entries.
     */
    public static void insertItem(Node view, Node item, int pos) {
        item.setVisible(true);
        int count = view.values[1];
        view.values[1] = count + 1;
        short h = item.height;
        // The loop walks from the end so that each slot is copied before it is overwritten. For
        // example, count 3 and pos 1 move slot 2 to 3, then slot 1 to 2, and item lands at y = h.
        for (int i = count; i > pos; i--) {
            ((Node[]) view.refs[4])[i] = ((Node[]) view.refs[4])[i - 1];
            ((Node[]) view.refs[4])[i].setPosition((short) 0, (short) (i * h));
        }
        item.setPosition((short) 0, (short) (pos * h));
        ((Node[]) view.refs[4])[pos] = item;
        view.updateItems();
        view.repaint();
    }

    /**
     * Hides the item at pos and moves each later item one slot toward the front, re-placing it at
     * y = index * removed item's height. The old last slot is not cleared, so readers must stop at
     * values[1].
     */
    public static void removeItem(Node view, int pos) {
        Node item = ((Node[]) view.refs[4])[pos];
        item.setVisible(false);
        int count = view.values[1];
        short h = item.height;
        for (; pos < count - 1; pos++) {
            ((Node[]) view.refs[4])[pos] = ((Node[]) view.refs[4])[pos + 1];
            ((Node[]) view.refs[4])[pos].setPosition((short) 0, (short) (pos * h));
        }
        view.values[1] = count - 1;
        view.updateItems();
        view.repaint();
    }

    /**
     * Builds a node for ref's type and binds it to ref. Only types -14 to -10 assign n, so any
     * other type leaves n null when bind is called.
     */
    public static Node createForType(Node ref) {
        Node n = null;
        // Types -13 and -14 share one branch and differ only in which entry (1 or 2) of node
        // 327690 becomes the screen argument.
        switch ((byte) ref.type) {
            case -14:
            case -13: {
                Node scr;
                if ((byte) ref.type == -13) {
                    scr = StringTable.getChildAt(StringTable.loadNodeById(327690), 1);
                } else {
                    scr = StringTable.getChildAt(StringTable.loadNodeById(327690), 2);
                }
                n = new Node(0, scr, 0, 1, 2);
                break;
            }
            case -12:
                n = new Node(5, StringTable.getChildAt(StringTable.loadNodeById(884763), 55));
                break;
            case -11:
                n = new Node(2, StringTable.getChildAt(StringTable.loadNodeById(884763), 56), 0, 1);
                break;
            case -10: {
                Node tree = findElement(884763);
                Node group = (Node) tree.refs[0];
                Node idx = StringTable.getChildAt(group, 51);
                Node count = getSubItem(group, 52);
                Node meth = getSubItem(group, 53);
                // The three parts are read from the found entry's refs[0] group before clearEntry
                // drops a reference to that entry.
                clearEntry(tree);
                n = new Node(7, idx, count, meth);
                break;
            }
            default:
                break;
        }
        n.bind(ref);
        return n;
    }

    /**
     * For each item under toolbar.refs[1], places the node in its refs[5] on a 5-unit grid from
     * its column (values[3]) and row (values[4]). That position is then offset by 2 depending on
     * the toolbar's layout mode.
     */
    public static void updatePositions(Node toolbar, Node[] nodes) {
        Node item = ((Node) toolbar.refs[1]).firstChild();
        boolean shiftRight = toolbar.getLayoutMode() != 0 && toolbar.getLayoutMode() != 3;
        boolean shiftUp = toolbar.getLayoutMode() == 0;
        for (; item != null; item = item.nextSibling()) {
            int col = item.values[3];
            int row = item.values[4];
            // Example for column 2, row 0: mode 0 gives x 15, y 3; mode 3 gives x 15, y 5; other
            // modes give x 17, y 5.
            short x = (short) ((col + 1) * 5 + (shiftRight ? 2 : 0));
            ((Node) item.refs[5]).setPosition(x, (short) ((row + 1) * 5 + (shiftUp ? -2 : 0)));
        }
    }

    /**
     * Sets StringTable.languageFlags to localeIdx when it is a valid index into languageNames. If
     * the index changed, the method reloads string chunks and possibly the character map. It
     * returns whether the current index equals localeIdx afterwards.
     */
    public static boolean setLanguage(int localeIdx) {
        // The old index is kept so that a change can be detected and the old and new encodings
        // compared.
        byte saved = StringTable.languageFlags;
        if (StringTable.languageNames != null && localeIdx >= 0
            && localeIdx < StringTable.languageNames.length) {
            if (StringTable.langIndices) {
                log(StringTable.logPrefix +
                    "setCurrentLanguage.setting _langIndex: " +
                    localeIdx, 1);
            }
            StringTable.languageFlags = (byte) localeIdx;
        } else if (StringTable.langIndices) {
            log(StringTable.logPrefix + "setCurrentLanguage.invalid " +
                "index: " + localeIdx, 4);
        }
        if (StringTable.languageFlags != saved) {
            StringTable.reloadingStrings = true;
            // Chunk 0 is skipped, as in freeStringsChunk, which refuses to free it. Only chunks
            // already loaded and without bit 0x40 in managedResources are reloaded, with
            // reloadingStrings raised around the loop.
            for (int i = 1; i < StringTable.infoText.length; i++) {
                if (StringTable.langIndices) {
                    log(StringTable.logPrefix + "setCurrentLanguage" +
                        ".checking storage for chunkID: " + i +
                        " ,groupID: " + StringTable.infoText[i], 1);
                }
                if (StringTable.isChunkLoaded(i) &&
                    (StringTable.managedResources[i] & 0x40) == 0) {
                    StringTable.loadStringsChunk(i);
                }
            }
            StringTable.reloadingStrings = false;
            // The idMap value for each language index is passed to loadCharMap as an encoding id.
            // The map is reloaded only when that id changes and is above 1, the ids loadCharMap
            // accepts without a warning.
            if (StringTable.idMap[StringTable.languageFlags] != StringTable.idMap[saved]
                && StringTable.idMap[StringTable.languageFlags] > 1) {
                loadCharMap(StringTable.idMap[StringTable.languageFlags]);
            }
        }
        return StringTable.languageFlags == localeIdx;
    }

    /**
     * Fills StringTable.locIdMap with 128 big-endian shorts from the "/charmap" resource.
     * Encodings are stored back to back, 256 bytes each, and only registered ones (bits in
     * registeredIds) have a block. So the block index is the number of registered ids from 1 to
     * langId - 1.
     */
    public static void loadCharMap(byte langId) {
        if (StringTable.langIndices) {
            if (langId < 2) {
                log(StringTable.logPrefix + "loadCharMap.encoding: " + langId
                    + " should not be searched in the charmap binary!", 4);
            } else {
                log(StringTable.logPrefix +
                    "loadCharMap.loading charmap for encoding: " + langId, 1);
            }
        }
        int off = 0;
        // Example: langId 4 with bits 1 and 3 set gives off 2, so 512 bytes are skipped.
        for (int i = 1; i < langId; i++) {
            if ((StringTable.registeredIds & (1 << i)) != 0) { off++; }
        }
        if (StringTable.locIdMap == null) {
            // The table is allocated once and reused; each load overwrites all 128 entries.
            StringTable.locIdMap = new short[128];
        }
        try {
            // System.out's class is used only to obtain a Class for getResourceAsStream, with an
            // absolute resource name.
            InputStream is = System.out.getClass().getResourceAsStream("/charmap");
            // each preceding encoding occupies 256 bytes
            readUpTo(is, off << 8);
            // Two bytes are read per entry into readBuffer and combined by readShort.
            for (int i = 0; i < 128; i++) {
                StringTable.readBuffer[0] = (byte) is.read();
                StringTable.readBuffer[1] = (byte) is.read();
                StringTable.locIdMap[i] = readShort(StringTable.readBuffer, 0);
            }
            is.close();
        } catch (IOException e) {
            // An IOException is only logged. Entries read before the failure keep their new
            // values, and the rest keep their old ones.
            if (StringTable.langIndices) {
                log(StringTable.logPrefix +
                    "loadCharMap.IOException, e.msg: " +
                    e.getMessage(), 4);
            }
        }
    }

    /**
     * Reads three bytes from g and stores each as a value from 0 to 255, so a byte of 0xFF becomes
     * 255 rather than -1.
     */
    public static void readRgb(Node g, short[] dst) {
        dst[0] = (short) (g.readByte() & 0xFF);
        dst[1] = (short) (g.readByte() & 0xFF);
        dst[2] = (short) (g.readByte() & 0xFF);
    }

    /**
     * Looks keyId up in the same tree that clearEntry uses, limited to the current owner.
     */
    public static Node findElement(int keyId) {
        short tagType = Node.currentOwner();
        Node tree = (Node) ((Node) StringTable.getRootNode().refs[9]).refs[8];
        return tree.find(keyId, tagType, 0);
    }

    /**
     * Creates a child of parent whose constructor argument depends on type. Types -2 and 0 through
     * 6 are covered; any other value leaves result null before getLayoutMode is called.
     */
    public static Node createByType(byte type, Node parent) {
        Node result = null;
        switch (type) {
            case -2:
                result = new Node(parent, 215);
                break;
            case 0:
                result = new Node(parent, 84);
                break;
            case 1:
                result = new Node(parent, 27);
                break;
            case 2:
                result = new Node(parent, 63);
                break;
            case 3:
                result = new Node(parent, 36);
                break;
            case 4:
                result = new Node(parent, 161);
                break;
            case 5:
                result = new Node(parent, 91);
                break;
            case 6:
                result = new Node(parent, 20);
                break;
            default:
                break;
        }
        int[] offsets;
        if (result.getLayoutMode() == 0) {
            offsets = StringTable.dirOffsetsA;
        } else {
            offsets = StringTable.dirOffsetsB;
        }
        // The offset table is chosen by layout mode (dirOffsetsA for mode 0, dirOffsetsB
        // otherwise) and stored in refs[5] before init runs.
        result.refs[5] = offsets;
        result.init();
        return result;
    }

    /**
     * Shows or hides slots 1 to 6 and 8, leaving slots 0 and 7 as they are. The array must hold at
     * least nine entries.
     */
    public static void setEnabledAll(boolean en, Node[] slots) {
        slots[3].setVisible(en);
        slots[2].setVisible(en);
        slots[5].setVisible(en);
        slots[4].setVisible(en);
        slots[6].setVisible(en);
        slots[1].setVisible(en);
        slots[8].setVisible(en);
    }

    /**
     * Walks two levels: each child of view, then each child of that child's refs[1] container.
     * Every inner entry's style is reapplied from getTemplate, using its own style id and variant.
     */
    public static void refreshStyles(Node view) {
        for (Node g = view.firstChild(); g != null; g = g.nextSibling()) {
            for (Node s = ((Node) g.refs[1]).firstChild(); s != null; s = s.nextSibling()) {
                byte b = s.getStyleId();
                s.setStyle(b, getTemplate(b, s.getStyleVariant()));
            }
        }
    }

    /**
     * Maps the low 12 bits of id to a two-letter code: 7 cs, 28 pl, 31 ru, 38 tr, anything else
     * en. It returns the first languageNames entry whose first two characters match, or -1.
     * Example: id 0x101C masks to 28 and selects "pl".
     */
    public static int languageIndex(short id) {
        ByteBuilder langCode;
        switch (id & 0xFFF) {
            case 7: langCode = toWideString("cs"); break;
            case 28: langCode = toWideString("pl"); break;
            case 31: langCode = toWideString("ru"); break;
            case 38: langCode = toWideString("tr"); break;
            default:
                langCode = toWideString("en");
                break;
        }
        ByteBuilder code = new ByteBuilder(langCode);
        // substring(0, 2) needs each language name to have at least two characters.
        for (int i = 0; i < StringTable.languageNames.length; i++) {
            if (code.matches(
                toWideString(StringTable.languageNames[i]).substring(0, 2))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches view's first values[1] items in order for one whose state[5] equals keyId, and
     * returns its index or -1.
     */
    public static int indexOfTag(Node view, int keyId) {
        int count = view.values[1];
        for (int i = 0; i < count; i++) {
            if (view.getItem(i).state[5] == keyId) return i;
        }
        return -1;
    }

    /**
     * Same two-level walk as refreshStyles, but it calls refresh on each inner entry.
     */
    public static void resetAll(Node root) {
        for (Node g = root.firstChild(); g != null; g = g.nextSibling()) {
            for (Node s = ((Node) g.refs[1]).firstChild();
                 s != null; s = s.nextSibling()) {
                s.refresh();
            }
        }
    }

    /**
     * Drops the string and length arrays of the group that infoText maps chunkId to. Chunk ids of
     * 0 and below are refused with a warning, and nothing changes for them.
     */
    public static void freeStringsChunk(int chunkId) {
        if (StringTable.langIndices) {
            log(StringTable.logPrefix + "freeStringsChunk.freeing chunkID: " + chunkId, 1);
        }
        if (chunkId <= 0) {
            if (StringTable.langIndices) {
                log(StringTable.logPrefix + "freeStringsChunk.you are not allowed to free chunkID: " + chunkId, 3);
            }
            return;
        }
        StringTable.chunkStrings[StringTable.infoText[chunkId]] = null;
        StringTable.chunkStringLen[StringTable.infoText[chunkId]] = null;
    }

    /**
     * Prints msg only while StringTable.langIndices is set, with a prefix by level: 1 I, 2 S, 3 W,
     * 4 E, and none for other levels. The single buffer is cleared and refilled on each call.
     */
    public static void log(String msg, int level) {
        if (StringTable.langIndices) {
            if (StringTable.logBuffer == null) {
                StringTable.logBuffer = new StringBuffer("");
            }
            StringTable.logBuffer.setLength(0);
            switch (level) {
                case 1: StringTable.logBuffer.append("I:"); break;
                case 2: StringTable.logBuffer.append("S:"); break;
                case 3: StringTable.logBuffer.append("W:"); break;
                case 4: StringTable.logBuffer.append("E:"); break;
            }
            StringTable.logBuffer.append(msg);
            System.out.println(StringTable.logBuffer.toString());
        }
    }

    /**
     * Creates the node in root refs[3] on first use and returns that same node on later calls.
     */
    public static Node getCachedRoot() {
        if ((Node) StringTable.rootNode.refs[3] == null) {
            StringTable.rootNode.refs[3] = new Node(25);
        }
        return (Node) StringTable.rootNode.refs[3];
    }

    /**
     * Climbs from dstParent and dstAnchor toward each other by recursion until both refer to the
     * same node. A negative rel climbs only from dstParent, a positive rel only from dstAnchor,
     * and zero climbs from both, with rel stepping toward zero each call. For example, rel -2
     * climbs dstParent twice before both climb together. The two chains must meet at a common
     * node.
     */
    public static void moveElement(Node dstParent, Node dstAnchor, int rel) {
        if (dstParent == dstAnchor) return;
        int next = rel;
        Node marked = null;
        // Each node left behind on the dstParent side is deselected on the way up. If that climb
        // lands on dstAnchor, the meeting node is selected.
        if (rel <= 0) {
            dstParent.setSelected(false);
            dstParent = dstParent.getParent();
            next = rel + 1;
            if (dstParent == dstAnchor) {
                dstAnchor.setSelected(true);
            }
        }
        if (rel >= 0) {
            marked = dstAnchor;
            dstAnchor = dstAnchor.getParent();
            next--;
        }
        moveElement(dstParent, dstAnchor, next);
        // Anchor-side nodes are selected only after the recursive call returns. Selection
        // therefore runs from the node nearest the meeting point back down to the first anchor.
        if (marked != null) {
            marked.setSelected(true);
        }
    }

    /**
     * Copies the chars of bb up to its first zero into a String, casting each short to char;
     * anything after that zero is dropped.
     */
    public static String toJavaString(ByteBuilder bb) {
        int len = lengthOf(bb.chars);
        char[] chars = new char[len];
        for (int i = 0; i < chars.length; i++) chars[i] = (char) bb.chars[i];
        return new String(chars);
    }

    /**
     * Opens the record store named by store. When writing, the old store is deleted first so the
     * new one holds only this record. A len of -1 writes the whole array, and the result is data
     * on success and null on failure. When reading, the store is not created, the record with id
     * getNextRecordID() - 1 is returned, and on any failure the given data comes back unchanged.
     */
    public static byte[] readWriteRecord(ByteBuilder store, byte[] data, int len, boolean write) {
        String name = toJavaString(store);
        RecordStore rs = null;
        byte[] result = data;
        if (write) {
            try { RecordStore.deleteRecordStore(name); } catch (Exception ignored) {}
        }
        try {
            rs = RecordStore.openRecordStore(name, write);
            if (write) {
                if (len == -1) len = data.length;
                rs.addRecord(data, 0, len);
            } else {
                // This expects the wanted record to carry the highest id given out so far, which
                // holds when each write creates a fresh store holding one record.
                result = rs.getRecord(rs.getNextRecordID() - 1);
            }
        } catch (Exception e) {
            if (write) result = null;
        }
        // The store is closed in both modes, and close errors are ignored so the computed result
        // is still returned.
        try { if (rs != null) rs.closeRecordStore(); }
        catch (Exception ignored) {}
        return result;
    }

    /**
     * Sends event -115 to the handler in root refs[5] the first time it runs. Root state[2]
     * records that it ran even when no handler was set, so later calls do nothing.
     */
    public static void notifyStartOnce() {
        Node root = StringTable.getRootNode();
        if (root.state[2] == 0) {
            Node handler = (Node) root.refs[5];
            if (handler != null) {
                handler.dispatch(handler, -115, -1);
            }
            root.state[2] = 1;
        }
    }

    /**
     * Removes n from its parent. If n has children, its first child takes n's place and bounds in
     * the parent, and any other children stay under n.
     */
    public static void unlink(Node n) {
        if (n.getChildCount() != 0) {
            Node child0 = n.getChild(0);
            Node parent = n.getParent();
            child0.setParent(parent);
            child0.setBounds(n.x, n.y, n.width, n.height);
            parent.replaceChild(child0, n);
        }
        n.setParent((Node) null);
    }

    /**
     * Derives a value from the style id of the first entry under n.refs[1]: 0 gives 1, 1 gives 0,
     * and anything else gives 3.
     */
    public static byte getOrientation(Node n) {
        switch (((Node) n.refs[1]).firstChild().getStyleId()) {
            case 0: return 1;
            case 1: return 0;
            default: return 3;
        }
    }

    /**
     * Moves p's last child to the last row of the area in p.refs[7], at y = area.y + area.height -
     * 1. For example, an area at y 1 with height 95 puts it at y 95.
     */
    public static void adjustLast(Node p) {
        Node last = p.getChild(p.getChildCount() - 1);
        Node sep = (Node) p.refs[7];
        short y = sep.y;
        last.setPosition((short) 0, (short) (sep.height + y - 1));
    }

    /**
     * refs[0] holds ints in groups of three, and this writes the middle value of group k: for
     * example, k 2 writes index 7.
     */
    public static void setSlot(Node n, int k, int v) {
        ((int[]) n.refs[0])[k * 3 + 1] = v;
    }

    /**
     * Returns the first child of parent whose values[0] equals tag, or null when none does.
     */
    public static Node findById(int tag, Node parent) {
        Node sub = parent.firstChild();
        while (sub != null && sub.values[0] != tag) {
            sub = sub.nextSibling();
        }
        return sub;
    }

    public static Node getScreen() {
        return (Node) ((Node) StringTable.getRootNode().refs[9]).refs[15];
    }

    /**
     * Checks the four ids in langCodeIds. An exact match returns at once; otherwise the last id
     * whose low 12 bits equal those of c is returned, or 1 if none match.
     */
    public static short mapSpecialChar(short c) {
        short result = 1;
        for (int i = 0; i < 4; i++) {
            if (c == StringTable.langCodeIds[i]) {
                return StringTable.langCodeIds[i];
            }
            if ((c & 4095) == (StringTable.langCodeIds[i] & 4095)) {
                result = StringTable.langCodeIds[i];
            }
        }
        return result;
    }

    /** Writes the decimal digits of x backwards from index 15 and returns the start index. */
    public static int formatInt(short[] buf, int x) {
        // Example: x = -42 writes 0 at 15, '2' at 14, '4' at 13 and '-' at 12, and returns 12. buf
        // needs at least 16 entries, and the text runs from the returned index to the zero.
        int n = 0;
        if (x < 0) {
            n = 1;
            x = -x;
        }
        buf[15] = 0;
        int i = 15;
        do {
            buf[--i] = (short) (48 + x % 10);
            x /= 10;
        } while (x != 0);
        if (n != 0) {
            buf[--i] = 45;
        }
        return i;
    }

    /**
     * Builds a zero-terminated short copy of s, one entry per UTF-16 char, the form the other
     * string helpers here read.
     */
    public static ByteBuilder toWideString(String s) {
        char[] chars = s.toCharArray();
        short[] cs = new short[chars.length + 1];
        for (int i = 0; i < chars.length; i++) {
            cs[i] = (short) chars[i];
        }
        cs[cs.length - 1] = 0;
        return new ByteBuilder(cs);
    }

    /**
     * Copies at most len entries and stops right after copying a zero. Shorter strings keep their
     * terminator, and the rest of dst is left untouched.
     */
    public static void copyShorts(short[] dst, short[] src, int dStart, int sStart, int len) {
        for (int i = 0; i < len; i++) {
            dst[dStart + i] = src[sStart + i];
            if (src[sStart + i] == 0) {
                return;
            }
        }
    }

    /**
     * Template entries of node 851994 are indexed by style type, except that any nonzero variant
     * uses entry 18.
     */
    public static Node getTemplate(byte type, byte variant) {
        byte key = variant == 0 ? type : 18;
        return StringTable.getChildAt(StringTable.loadNodeById(851994), 0 + key);
    }

    private static Node getSubItem(Node n, int idx) {
        return (Node) n.getObject(idx);
    }

    public static Node getEntry(Node n, int idx) {
        return (Node) n.getObject(idx);
    }

    public static Node getSlot(Node n, int idx) {
        return (Node) n.getObject(idx);
    }

    public static Node getCell(Node n, int idx) {
        return (Node) n.getObject(idx);
    }

    public static Node getElement(Node n, int idx) {
        return (Node) n.getObject(idx);
    }

    /**
     * Picks from start to end inclusive by taking nextRandom(false) modulo the span: for example,
     * 3 to 5 uses modulo 3. Equal bounds skip the random call.
     */
    public static int randomRange(int start, int end) {
        if (end == start) return start;
        return start + (StringTable.nextRandom(false) % (end - start + 1));
    }

    /**
     * Advances view at least once, then keeps advancing until StringTable.getChildOne(view) is
     * null or has id tag.
     */
    public static void skipUntil(int tag, Node view) {
        do {
            view.advance();
        } while (StringTable.getChildOne(view) != null &&
            StringTable.getChildOne(view).getId() != tag);
    }

    public static ByteBuilder toSingleCharString(short ch) {
        short[] ws = new short[2];
        ws[0] = ch;
        ws[1] = 0;
        return new ByteBuilder(ws);
    }

    /**
     * Big-endian: bytes 0x01 and 0x02 give 258. Masking each byte with 0xFF avoids sign extension.
     */
    public static short readShort(byte[] b, int offset) {
        return (short) (((b[offset] & 0xFF) << 8) |
            (b[offset + 1] & 0xFF));
    }

    /**
     * Same inclusive span as randomRange, but drawn with nextRandom(true).
     */
    public static short randomShort(short start, short end) {
        if (end == start) return start;
        int n = end - start + 1;
        return (short) (start + (StringTable.nextRandom(true) % n));
    }

    /**
     * Skips bytes by reading them one at a time and returns how many were consumed, which is fewer
     * than maxBytes if the stream ends first.
     */
    public static int readUpTo(InputStream is, int maxBytes) throws IOException {
        for (int i = 0; i < maxBytes; i++) {
            if (is.read() == -1) return i;
        }
        return maxBytes;
    }

    /**
     * Divides by 100, rounding half up when roundHalfUp is set: 149 gives 1 and 150 gives 2.
     */
    public static int divideBy100(int value, boolean roundHalfUp) {
        return ((value) + (roundHalfUp ? 50 : 0)) / 100;
    }

    public static short[] pair(short first, short second) {
        return new short[] { first, second };
    }

    /**
     * Counts entries before the first zero, so the array must contain a zero or indexing runs past
     * its end.
     */
    public static int lengthOf(short[] s) {
        int i = 0;
        while (s[i] != 0) i++;
        return i;
    }
}
