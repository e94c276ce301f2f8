/*
 * Compiles the data sources into the game archive. readDependencies first fills deps by scanning
 * the case/dest[...] assignments in ResourceCache's source. main then reads textN.LANG.txt tables
 * and numbered layout files, and records each one's child count in childCounts. Layouts go through
 * Entry and text tables through encodeTexts, each becoming one archive entry. writeArchive then
 * writes the offset table and splits the bytes into CHUNK-sized gamelib files. deps must be loaded
 * before flaggedId or Entry run, and childCounts must be complete before any entry is encoded,
 * because Entry's reference numbering reads it.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Build step (generate-resources): turns the readable sources in src/main/data into the archive
 * the game reads, classpath files gamelib.0, gamelib.1, ... The format and the source syntax are
 * described in src/main/data/README.md. The dependency table (which entries a value may refer
 * into) is read from ResourceCache.collectDependents, so both stay the same.
 *
 * Usage: java GameData.java DATA_DIR OUT_DIR ResourceCache.java
 */
public class GameData {
    /**
     * The index of a language here is the offset entryOf adds for language-dependent ids, and
     * every text table must provide all of these languages.
     */
    static final String[] LANGS = {"cs", "pl", "ru", "tr"};
    /**
     * The size of each gamelib file; it is also the first int of the archive header.
     */
    static final int CHUNK = 65536;

    /** Type code and fields of each class a source may name; "K" children, "I" list items. */
    static final Map<String, String[]> SCHEMA = new HashMap<>();
    static {
        // Sprite's own fields (x, y, w, h and a flags byte) are written by a special case in
        // Entry.fields, not from this spec.
        schema("Sprite", "67", null);
        schema("Widget", "68", "Sprite", "originX:s", "originY:s", "clip:z", "kind:b:-1", "K");
        schema("Label", "71", "Sprite", "font:v36", "text:v35", "align:b", "wrap:z");
        schema("FillSprite", "76", "Sprite", "color:i");
        schema("ColorFrame", "90", "Widget", "colors:v20");
        schema("Dial", "91", "Sprite", "frames:v37", "frame:s");
        schema("ListView", "96", "Widget", "prev:c", "next:c", "layout:c", "vertical:z", "centered:z", "I");
        schema("MenuList", "98", "ListView", "selected:i", "flags:b");
        schema("ToggleNode", "97", "Widget", "target:c", "on:z:true", "key:b", "id:s");
        schema("Button", "85", "Widget");
        schema("RangeTable", "86", "Button", "ranges:S", "subs:R");
        schema("BlockGrid", "88", null, "parent:c", "layer:i", "relative:z", "cells:v89");
        schema("FrameTable", "37", null, "frames:v52", "image:c21");
        schema("Sound", "22", null, "format:b", "file:F");
    }

    static void schema(String name, String... spec) {
        SCHEMA.put(name, spec);
    }

    /**
     * Maps an entry id to the ordered ids it may refer into; negative ids are the
     * language-dependent ones.
     */
    static Map<Integer, int[]> deps = new HashMap<>();
    /**
     * The number of top-level values per id; for a text table this is its highest key plus one.
     */
    static Map<Integer, Integer> childCounts = new HashMap<>();
    static File dataDir;

    public static void main(String[] args) throws Exception {
        dataDir = new File(args[0]);
        readDependencies(new File(args[2]));
        Map<Integer, List<Item>> layouts = new TreeMap<>();
        Map<Integer, Map<String, TreeMap<Integer, String>>> texts = new TreeMap<>();
        for (File f : dataDir.listFiles()) {
            String n = f.getName();
            Matcher m = Pattern.compile("text(\\d+)\\.(\\w+)\\.txt").matcher(n);
            if (m.matches()) {
                // The file name gives only the slot, and flaggedId turns it into the negative id
                // from deps, so text tables can only be keyed after readDependencies.
                int id = flaggedId(Integer.parseInt(m.group(1)));
                texts.computeIfAbsent(id, k -> new HashMap<>()).put(m.group(2), readTexts(f));
            } else if (n.matches("-?\\d+\\.txt")) {
                int id = Integer.parseInt(n.substring(0, n.length() - 4));
                layouts.put(id, parseLayout(f));
            }
        }
        for (Map.Entry<Integer, List<Item>> e : layouts.entrySet())
            childCounts.put(e.getKey(), e.getValue().size());
        // All languages of a table share one count, so a key missing from one language becomes a
        // null slot; for example, keys 0..4 in cs and 0..6 in ru give a count of 7 for every
        // language.
        for (Map.Entry<Integer, Map<String, TreeMap<Integer, String>>> e : texts.entrySet()) {
            int max = -1;
            for (TreeMap<Integer, String> t : e.getValue().values())
                max = Math.max(max, t.isEmpty() ? -1 : t.lastKey());
            childCounts.put(e.getKey(), max + 1);
        }

        // Keyed by archive entry number; the TreeMap keeps them ascending, which writeArchive
        // relies on.
        Map<Integer, byte[]> entries = new TreeMap<>();
        for (Map.Entry<Integer, List<Item>> e : layouts.entrySet())
            entries.put(entryOf(e.getKey(), 0), new Entry(e.getKey()).encode(e.getValue()));
        for (Map.Entry<Integer, Map<String, TreeMap<Integer, String>>> e : texts.entrySet()) {
            // Each language of a text table gets its own entry, at consecutive numbers starting
            // from entryOf(id, 0).
            for (int lang = 0; lang < LANGS.length; lang++) {
                TreeMap<Integer, String> t = e.getValue().get(LANGS[lang]);
                if (t == null)
                    throw new IllegalStateException("text table " + e.getKey() + " lacks " + LANGS[lang]);
                entries.put(entryOf(e.getKey(), lang), encodeTexts(t, childCounts.get(e.getKey())));
            }
        }
        writeArchive(entries, new File(args[1]));
    }

    static int entryOf(int id, int lang) {
        // Bits 15..29 of the id give the entry number, and language ids add the language index; an
        // id with bit 31 set and entry bits 10 maps to entry 10 for cs up to 13 for tr, while a
        // positive id ignores lang.
        return ((id >> 15) & 0x7fff) + (id < 0 ? lang : 0);
    }

    /** The language-dependent id (bit 31) of the given slot, as the dependency table names it. */
    static int flaggedId(int slot) {
        // Searches every dependency list for a negative id whose low 15 bits equal the slot, so it
        // needs deps to be loaded.
        for (int[] list : deps.values())
            for (int id : list)
                if (id < 0 && (id & 0x7fff) == slot)
                    return id;
        throw new IllegalStateException("no language table with slot " + slot);
    }

    static void readDependencies(File cache) throws Exception {
        String src = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // Calls to defaultKey() are replaced by the literal the method returns, so dest
        // assignments that use it still parse as numbers; the source must contain that method
        // body, or group(1) throws.
        Matcher def = Pattern.compile("defaultKey\\(\\)\\s*\\{\\s*return (-?\\d+);").matcher(src);
        def.find();
        src = src.replace("defaultKey()", def.group(1));
        int start = src.indexOf("private int collectDependents");
        // Scanning is limited to the body of collectDependents, up to its final return.
        src = src.substring(start, src.indexOf("return totalCount;", start));
        List<Integer> cases = new ArrayList<>();
        Map<Integer, Integer> list = new TreeMap<>();
        // Case labels with no break between them share one dependency list; the first case after a
        // break starts a new group.
        boolean open = false;
        Matcher m = Pattern.compile("case (-?\\d+):|dest\\[(\\d+)\\] = (-?\\d+);|break;").matcher(src);
        while (m.find()) {
            if (m.group(1) != null) {
                if (!open) {
                    cases.clear();
                    list.clear();
                }
                open = true;
                cases.add(Integer.parseInt(m.group(1)));
            } else if (m.group(2) != null) {
                // The list is keyed by dest index, so its values come out in index order whatever
                // the source order.
                list.put(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            } else {
                // For example, "case 5: case 7: dest[1] = -3; dest[0] = 9; break;" maps both 5 and
                // 7 to {9, -3}.
                int[] d = list.values().stream().mapToInt(Integer::intValue).toArray();
                for (int c : cases)
                    deps.put(c, d);
                open = false;
            }
        }
    }

    /**
     * Reads lines of the form "N text": blank and # lines are skipped, a line without a space
     * gives an empty text, and a literal \n becomes a newline. If a key repeats, the later line
     * wins.
     */
    static TreeMap<Integer, String> readTexts(File f) throws Exception {
        TreeMap<Integer, String> t = new TreeMap<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            int sp = line.indexOf(' ');
            String text = sp < 0 ? "" : line.substring(sp + 1).replace("\\n", "\n");
            t.put(Integer.parseInt(sp < 0 ? line : line.substring(0, sp)), text);
        }
        return t;
    }

    static byte[] encodeTexts(TreeMap<Integer, String> t, int count) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Writes the slot count, then the number of texts present, which can be smaller when keys
        // are missing.
        out.writeInt(count);
        out.writeInt(t.size());
        for (int i = 0; i < count; i++) {
            String s = t.get(i);
            if (s == null) {
                // A short 1 marks a null value; a short 0 followed by type byte 35 marks a new
                // string. Entry.value uses the same codes.
                out.writeShort(1);
            } else {
                out.writeShort(0);
                out.writeByte(35);
                writeText(out, s);
            }
        }
        return buf.toByteArray();
    }

    static void writeText(DataOutputStream out, String s) throws Exception {
        // The length is counted in UTF-16 units, with each unit written as a short.
        out.writeShort(s.length());
        for (int i = 0; i < s.length(); i++)
            out.writeShort(s.charAt(i));
    }

    static void writeArchive(Map<Integer, byte[]> entries, File outDir) throws Exception {
        int count = 0;
        // The count also covers entries that the dependency table names but nothing produces; for
        // language ids it reaches the last language's entry. Such holes get offset 0.
        for (int[] list : deps.values())
            for (int id : list)
                count = Math.max(count, entryOf(id, LANGS.length - 1) + 1);
        for (int n : entries.keySet())
            count = Math.max(count, n + 1);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Data begins after the header of three ints plus one offset per entry; with count 3, the
        // first entry starts at byte 24.
        int offset = 12 + 4 * count;
        out.writeInt(CHUNK);
        // A placeholder for the total length, patched below once it is known.
        out.writeInt(0);
        out.writeInt(count);
        for (int n = 0; n < count; n++) {
            byte[] e = entries.get(n);
            out.writeInt(e == null ? 0 : offset);
            offset += e == null ? 0 : e.length;
        }
        // The bodies follow in ascending key order, the same order in which the offsets were
        // assigned above.
        for (byte[] e : entries.values())
            out.write(e);
        byte[] all = buf.toByteArray();
        int total = all.length;
        // Writes the total length into bytes 4..7 in big-endian order, matching the order
        // DataOutputStream uses.
        all[4] = (byte)(total >>> 24);
        all[5] = (byte)(total >>> 16);
        all[6] = (byte)(total >>> 8);
        all[7] = (byte)total;
        outDir.mkdirs();
        // For a total of 150000 bytes this writes gamelib.0 and gamelib.1 with 65536 bytes each
        // and gamelib.2 with 18928.
        for (int i = 0; i * CHUNK < total; i++) {
            FileOutputStream f = new FileOutputStream(new File(outDir, "gamelib." + i));
            f.write(all, i * CHUNK, Math.min(CHUNK, total - i * CHUNK));
            f.close();
        }
    }

    /** One value of a layout source: a line (or an inline value) with its children. */
    static class Item {
        String name;
        String type;
        /**
         * Tokens without "=", for example the operand of a primitive such as "int 5".
         */
        List<String> args = new ArrayList<>();
        /**
         * key=value tokens; insertion order is kept, and a repeated key keeps its first position
         * but takes the later value.
         */
        Map<String, String> fields = new LinkedHashMap<>();
        List<Item> kids = new ArrayList<>();
        /**
         * "file:line", used as the prefix of error messages.
         */
        String where;
    }

    /**
     * Each two spaces of indent add one nesting level. A level-0 line must start with the index of
     * the next top-level value, so the top-level values stay numbered densely from 0.
     */
    static List<Item> parseLayout(File f) throws Exception {
        List<Item> top = new ArrayList<>();
        List<Item> stack = new ArrayList<>();
        int lineNo = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            String body = stripComment(line);
            if (body.trim().isEmpty())
                continue;
            int indent = 0;
            while (body.charAt(indent) == ' ')
                indent++;
            int level = indent / 2;
            List<String> tokens = tokens(body.trim());
            String where = f.getName() + ":" + lineNo;
            if (level == 0) {
                // "a-b null" stands for the children a to b, all null.
                String[] range = tokens.remove(0).split("(?<=\\d)-");
                if (Integer.parseInt(range[0]) != top.size())
                    throw new IllegalStateException(where + ": child " + top.size() + " expected");
                for (int i = Integer.parseInt(range[0]); i < Integer.parseInt(range[range.length - 1]); i++)
                    top.add(item(new ArrayList<>(tokens), where));
            }
            Item item = item(tokens, where);
            if (level == 0)
                top.add(item);
            else
                stack.get(level - 1).kids.add(item);
            // The stack keeps one open item per level, so a line at level L becomes the parent of
            // the lines at level L+1 that follow it.
            while (stack.size() > level)
                stack.remove(stack.size() - 1);
            stack.add(item);
        }
        return top;
    }

    static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A quote preceded by a backslash does not toggle the quoted state, so escaped quotes
            // do not end a string.
            if (c == '"' && (i == 0 || line.charAt(i - 1) != '\\'))
                quoted = !quoted;
            if (c == '#' && !quoted)
                return line.substring(0, i);
        }
        return line;
    }

    static Item item(List<String> tokens, String where) {
        Item item = new Item();
        item.where = where;
        // Tokens starting with @ are excluded, so a reference is never taken as a label.
        if (tokens.get(0).endsWith(":") && !tokens.get(0).startsWith("@")) {
            String label = tokens.remove(0);
            item.name = label.substring(0, label.length() - 1);
        }
        item.type = tokens.remove(0);
        for (String t : tokens) {
            int eq = t.indexOf('=');
            // An "=" inside a quoted string or a parenthesised inline value does not make the
            // token a field.
            if (eq > 0 && !t.startsWith("\"") && !t.startsWith("("))
                item.fields.put(t.substring(0, eq), t.substring(eq + 1));
            else
                item.args.add(t);
        }
        return item;
    }

    /** Splits at spaces outside quotes and parentheses. */
    static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Counts open parentheses, so an inline value "(Type a=1 b=2)" stays one token.
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\'))
                quoted = !quoted;
            if (!quoted && c == '(')
                depth++;
            if (!quoted && c == ')')
                depth--;
            if (c == ' ' && !quoted && depth == 0) {
                if (cur.length() > 0)
                    out.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        if (cur.length() > 0)
            out.add(cur.toString());
        return out;
    }

    /** Encodes one entry, numbering new values in read order for back-references. */
    static class Entry {
        int id;
        /**
         * The ids this entry may refer into, in the order ref uses to number their values.
         */
        int[] depIds;
        /**
         * The total child count of all dependencies; the entry's own values are numbered after
         * these.
         */
        int exports;
        /**
         * Counts every new value written, including nested ones, so a value's index is its
         * position in write order.
         */
        int valueCount;
        /**
         * Label to value index, filled as objects are written, so a name can only be referenced
         * after its object has appeared.
         */
        Map<String, Integer> named = new HashMap<>();
        /**
         * The value index of each top-level item.
         */
        List<Integer> topIndex = new ArrayList<>();
        DataOutputStream out;
        String where;

        Entry(int id) {
            this.id = id;
            depIds = deps.getOrDefault(id, new int[0]);
            for (int d : depIds)
                exports += childCounts.getOrDefault(d, 0);
        }

        byte[] encode(List<Item> top) throws Exception {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            out = new DataOutputStream(buf);
            for (Item item : top) {
                topIndex.add(valueCount);
                where = item.where;
                topValue(item);
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            DataOutputStream head = new DataOutputStream(whole);
            // The header holds the number of top-level values and the total number of new values,
            // including nested ones.
            head.writeInt(top.size());
            head.writeInt(valueCount);
            head.write(buf.toByteArray());
            return whole.toByteArray();
        }

        IllegalStateException error(String msg) {
            return new IllegalStateException(where + ": " + msg);
        }

        void topValue(Item item) throws Exception {
            String t = item.type;
            String arg = item.args.isEmpty() ? null : item.args.get(0);
            // null and @references are written as references; the type passed is not used for
            // them.
            if (t.equals("null") || t.startsWith("@")) {
                value(t, 0, true);
            } else if (t.startsWith("\"")) {
                value(t, 35, true);
            } else if (SCHEMA.containsKey(t) || t.equals("Font")) {
                newValue(typeOf(t), true);
                object(item);
            } else {
                // Pairs of a primitive name and its type code; the first argument is the token,
                // and a missing argument becomes an empty one.
                String[] kinds = {"bool", "1", "byte", "2", "short", "3", "int", "5", "triple", "20", "image", "21",
                        "frames", "52", "shorts", "89", "ints", "93"};
                for (int i = 0; i < kinds.length; i += 2) {
                    if (kinds[i].equals(t)) {
                        value(arg == null ? "" : arg, Integer.parseInt(kinds[i + 1]), true);
                        return;
                    }
                }
                throw error("unknown value " + t);
            }
        }

        int typeOf(String type) {
            return type.equals("Font") ? 36 : Integer.parseInt(SCHEMA.get(type)[0]);
        }

        void newValue(int type, boolean complex) throws Exception {
            // A short 0 means a new value, and only complex values carry a type byte. Each new
            // value takes the next index, so this must be called before the value's fields are
            // written.
            out.writeShort(0);
            if (complex)
                out.writeByte(type);
            valueCount++;
        }

        /** A value token where readValue(type, complex) reads it. */
        void value(String token, int type, boolean complex) throws Exception {
            if (token.equals("null")) {
                // 1 is null and 2 + n refers to value n; 0, written by newValue, is a new value.
                out.writeShort(1);
            } else if (token.startsWith("@")) {
                out.writeShort(2 + ref(token.substring(1)));
            } else if (token.startsWith("(")) {
                List<String> inner = tokens(token.substring(1, token.length() - 1).trim());
                Item item = item(inner, where);
                newValue(typeOf(item.type), complex);
                object(item);
            } else {
                // Quoted tokens are always strings, and blank:, box: and png: tokens are always
                // images, whatever type the field asks for.
                if (token.startsWith("\""))
                    type = 35;
                else if (token.startsWith("blank:") || token.startsWith("box:") || token.startsWith("png:"))
                    type = 21;
                newValue(type, complex);
                primitive(token, type);
            }
        }

        int ref(String r) {
            int colon = r.indexOf(':');
            // "dep:n" gives child n of a dependency; its index is the combined child count of the
            // dependencies listed before it, plus n. With depIds {9, 12} and 4 children in 9,
            // "@12:2" gives 6 and is written as 8.
            if (colon > 0) {
                int dep = Integer.parseInt(r.substring(0, colon));
                int n = Integer.parseInt(r.substring(colon + 1));
                int base = 0;
                for (int d : depIds) {
                    if (d == dep) {
                        if (n >= childCounts.getOrDefault(d, 0))
                            throw error(dep + " has no child " + n);
                        return base + n;
                    }
                    base += childCounts.getOrDefault(d, 0);
                }
                throw error(dep + " is not a dependency of " + id);
            }
            // A plain number refers to a top-level item. The last entry in topIndex is the item
            // being read, so only earlier top-level items qualify.
            Integer index = r.matches("\\d+") ? (Integer.parseInt(r) < topIndex.size() - 1 ? topIndex.get(Integer.parseInt(r)) : null)
                    : named.get(r);
            if (index == null)
                throw error("no value " + r + " read before");
            // Own values follow the dependencies' exports; with exports 6, index 3 gives 9,
            // written as 11.
            return exports + index;
        }

        void primitive(String token, int type) throws Exception {
            switch (type) {
                case 1: out.writeByte(token.equals("true") ? 1 : 0); break;
                case 2: out.writeByte(num(token)); break;
                case 3: out.writeShort(num(token)); break;
                case 5: out.writeInt(num(token)); break;
                case 20: shorts(token, false); break;
                case 21: {
                    byte[] png = image(token);
                    out.writeInt(png.length);
                    out.write(png);
                    break;
                }
                case 35: writeText(out, token.substring(1, token.length() - 1).replace("\\n", "\n").replace("\\\"", "\"")); break;
                case 52: {
                    // A ';' may separate frames. "0,0,8,8,0,0,8,0;8,0,8,8,0,0,8,0" gives 16
                    // numbers, written as a short 2 and then 16 shorts.
                    String[] parts = token.replace(";", ",").split(",");
                    if (parts.length % 8 != 0)
                        throw error("frames need 8 numbers each");
                    out.writeShort(parts.length / 8);
                    for (String p : parts)
                        out.writeShort(num(p));
                    break;
                }
                case 89: shorts(token, true); break;
                case 93: {
                    String[] parts = token.isEmpty() ? new String[0] : token.split(",");
                    out.writeInt(parts.length);
                    for (String p : parts)
                        out.writeInt(num(p));
                    break;
                }
                default: throw error("no plain value of type " + type);
            }
        }

        void shorts(String token, boolean counted) throws Exception {
            String[] parts = token.isEmpty() ? new String[0] : token.split(",");
            if (counted)
                out.writeShort(parts.length);
            for (String p : parts)
                out.writeShort(num(p));
        }

        int num(String s) {
            s = s.trim();
            if (s.equals("true") || s.equals("false"))
                return s.equals("true") ? 1 : 0;
            // Hex is parsed as a long and cast, so 0xff000000 fits into an int as a negative
            // number, and 0xffffffff becomes -1.
            return s.startsWith("0x") ? (int)Long.parseLong(s.substring(2), 16) : Integer.parseInt(s);
        }

        /** Fields in the order the class's readState / load reads them. */
        void object(Item item) throws Exception {
            if (item.name != null)
                named.put(item.name, valueCount - 1);
            if (item.type.equals("Font")) {
                font(item.fields.get("file"));
                return;
            }
            for (String f : item.fields.keySet())
                if (!known(item.type, f))
                    throw error(item.type + " has no field " + f);
            fields(item.type, item);
        }

        boolean known(String type, String field) {
            // Sprite's base fields are accepted for Sprite and its direct subclasses, matched by
            // containment in this string; deeper classes reach the same check through the
            // recursion on the parent.
            if (type.equals("Sprite") || (SCHEMA.get(type)[1] != null && SCHEMA.get(type)[1].equals("Sprite")))
                if ("x y w h visible enabled".contains(field))
                    return true;
            String[] spec = SCHEMA.get(type);
            for (int i = 2; i < spec.length; i++)
                if (spec[i].split(":")[0].equals(field) || (spec[i].equals("I") && (field.equals("items") || field.equals("capacity"))))
                    return true;
            return spec[1] != null && !spec[1].equals("Sprite") && known(spec[1], field);
        }

        void fields(String type, Item item) throws Exception {
            String[] spec = SCHEMA.get(type);
            // Writes x, y, w and h, defaulting to 0, then a flags byte with bit 0 for visible and
            // bit 1 for enabled; both are set unless given as false.
            if (type.equals("Sprite")) {
                for (String f : new String[] {"x", "y", "w", "h"})
                    out.writeShort(num(item.fields.getOrDefault(f, "0")));
                boolean visible = !"false".equals(item.fields.get("visible"));
                boolean enabled = !"false".equals(item.fields.get("enabled"));
                out.writeByte((visible ? 1 : 0) | (enabled ? 2 : 0));
                return;
            }
            // Parent fields come first, so the bytes follow the class chain from Sprite downwards.
            if (spec[1] != null)
                fields(spec[1], item);
            for (int i = 2; i < spec.length; i++) {
                String[] f = spec[i].split(":");
                String v = item.fields.get(f[0]);
                if (f[0].equals("K")) {
                    out.writeShort(item.kids.size());
                    for (Item kid : item.kids)
                        child(kid);
                } else if (f[0].equals("I")) {
                    // Items are split at every comma and each one is written as a value with type
                    // byte 67; capacity defaults to the item count.
                    String[] refs = item.fields.containsKey("items") ? item.fields.get("items").split(",") : new String[0];
                    out.writeInt(refs.length);
                    out.writeInt(num(item.fields.getOrDefault("capacity", "" + refs.length)));
                    for (String r : refs)
                        value(r, 67, true);
                } else if (f[1].equals("F")) {
                    byte[] bytes = Files.readAllBytes(new File(dataDir, "sound/" + v).toPath());
                    out.writeInt(bytes.length);
                    out.write(bytes);
                } else if (f[1].equals("S")) {
                    shorts(v == null ? "" : v, true);
                } else if (f[1].equals("R")) {
                    // One subscriber per range (start, count pair), null where none is given.
                    String ranges = item.fields.getOrDefault("ranges", "");
                    // Splits at commas that are not inside parentheses, so an inline object keeps
                    // its own commas.
                    String[] subs = v == null ? new String[0] : v.split(",(?![^(]*\\))");
                    // The ranges hold start and count pairs, so "0,3,5,2" asks for two
                    // subscribers.
                    for (int k = 0; k < (ranges.isEmpty() ? 0 : ranges.split(",").length / 2); k++)
                        value(k < subs.length ? subs[k] : "null", 67, true);
                } else if (f[1].startsWith("v")) {
                    // An absent v or c field is written as null.
                    value(v == null ? "null" : v, Integer.parseInt(f[1].substring(1)), false);
                } else if (f[1].startsWith("c")) {
                    value(v == null ? "null" : v, f[1].length() > 1 ? Integer.parseInt(f[1].substring(1)) : 67, true);
                } else {
                    if (v == null)
                        v = f.length > 2 ? f[2] : "0";
                    switch (f[1]) {
                        case "s": out.writeShort(num(v)); break;
                        case "i": out.writeInt(num(v)); break;
                        case "b": out.writeByte(num(v)); break;
                        default: out.writeByte(num(v) != 0 ? 1 : 0); break;
                    }
                }
            }
        }

        void child(Item kid) throws Exception {
            if (kid.type.startsWith("@") || kid.type.equals("null")) {
                value(kid.type, 67, true);
            } else {
                // Errors inside the child report the child's own line, and the previous location
                // is restored afterwards.
                String saved = where;
                where = kid.where;
                newValue(typeOf(kid.type), true);
                object(kid);
                where = saved;
            }
        }

        /** A font: metrics from img/NAME.txt, glyphs from img/NAME.png (see FontSheet). */
        void font(String file) throws Exception {
            List<String> lines = Files.readAllLines(new File(dataDir, "img/" + file + ".txt").toPath());
            String[] head = lines.get(0).split(" ");
            int lineHeight = num(head[0]), cols = num(head[2]), cell = num(head[3]);
            boolean up = head[4].equals("1");
            out.writeShort(lineHeight);
            out.writeShort(num(head[1]));
            out.writeByte(up ? 1 : 0);
            newValue(89, false);
            out.writeShort(lines.size() - 1);
            for (int k = 1; k < lines.size(); k++)
                out.writeShort(num(lines.get(k).split(" ")[0]));
            newValue(37, false);
            newValue(52, false);
            out.writeShort(lines.size() - 1);
            for (int k = 0; k < lines.size() - 1; k++) {
                int adv = num(lines.get(k + 1).split(" ")[1]);
                // A frame holds the cell position, the size, two zeros, the advance and a zero;
                // the width and height swap when the font is rotated. With 32 columns and 15-pixel
                // cells, glyph 33 sits at (15, 15).
                int[] frame = {(k % cols) * cell, (k / cols) * cell, up ? lineHeight : adv, up ? adv : lineHeight, 0, 0, adv, 0};
                for (int v : frame)
                    out.writeShort(v);
            }
            value("png:" + file + ".png", 21, true);
        }
    }

    /**
     * blank:WxH (transparent), blank:WxH:RRGGBB (filled), box:WxH:RRGGBB:RRGGBB (filled, with a
     * one pixel border in the second colour), or png:PATH under img/.
     */
    static byte[] image(String token) throws Exception {
        if (token.startsWith("png:"))
            return Files.readAllBytes(new File(dataDir, "img/" + token.substring(4)).toPath());
        // Everything after the first colon is read as size, fill and border, so
        // "box:16x8:202020:ffffff" gives a 16x8 image with a fill and a border.
        String[] p = token.substring(token.indexOf(':') + 1).split(":");
        String[] size = p[0].split("x");
        BufferedImage img = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (p.length > 1) {
            g.setColor(new Color(Integer.parseInt(p[1], 16)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
        }
        if (p.length > 2) {
            g.setColor(new Color(Integer.parseInt(p[2], 16)));
            g.drawRect(0, 0, img.getWidth() - 1, img.getHeight() - 1);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        return buf.toByteArray();
    }
}
