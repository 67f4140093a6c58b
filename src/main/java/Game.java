public final class Game {

    public byte[] data;

    public Game() {
        // All zero, so the new string is empty, with room for 15 characters.
        data = new byte[16];
    }

    public Game(int n) {
        // Digits and an optional '-', plus one 0 byte left as terminator: n = -42 gives "-42" in 4
        // bytes.
        byte[] digits = Integer.toString(n).getBytes();
        data = new byte[digits.length + 1];
        System.arraycopy(digits, 0, data, 0, digits.length);
    }

    public Game(Game src) {
        data = new byte[src.data.length];
        // This copies the text and its terminator, length + 1 bytes, into an array as long as the
        // source's. Bytes past the terminator stay 0.
        System.arraycopy(src.data, 0, data, 0, length(src.data) + 1);
    }

    /**
     * The string ends at its first 0 byte. An array with no 0 byte makes the scan throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int length(byte[] s) {
        int n = 0;
        while (s[n] != 0)
            n++;
        return n;
    }

    // A new string: tail, then head (a property's prefix before its key, a folder before a file's name).
    // tail is left unchanged.
    public static Game join(byte[] head, Game tail) {
        Game r = new Game(tail);
        thesimspool.append(head, r);
        return r;
    }

    // The font strip's glyph table (short[] slots[1]) holds 8 shorts per glyph: source
    // x, y, width, height, draw offset x, y, advance and character code ([7], Sprite.readState 66).
    public static int measureGlyph(Sprite strip, byte ch, boolean first, boolean last, boolean flag, Sprite glyphs) {
        int glyph = ObjectUtil.glyphIndex(ch, glyphs);
        if (glyph == 255)
            return 0;
        // Each glyph takes 8 shorts, so its advance is at glyph * 8 + 6; glyph 2 reads index 22.
        // Index 255 means the character has no glyph and measures 0.
        return ((short[]) strip.slots[1])[(glyph << 3) + 6];
    }

    // The one-line case of the type-149 paint: g.dirty tells drawChars that the box lies wholly
    // inside the clip.
    public static void drawText(Game text, short x, short y, short w, short h, Sprite font, byte align, int start, int len, short textW, Sprite g) {
        short left = (short) (x + g.index);
        short top = (short) (y + g.originX);
        // The comparisons are made on shorts, as drawChars sees them. A box outside the clip in
        // any direction leaves dirty at 0.
        if (left >= g.offsetY && (short) (left + w - 1) <= (short) (g.offsetY + g.visible - 1) && top >= g.width
                && (short) (top + h - 1) <= (short) (g.width + g.offsetX - 1))
            g.dirty = 1;
        ObjectUtil.drawChars(g, text, (short) (x + EntityBehavior.alignOffset(align, w, textW)), y, (short) start, len, font);
        // dirty is cleared at once so that later drawChars calls test the clip again.
        g.dirty = 0;
    }

    // Type 94 keeps its text, mode, value and flag as given.
    public static void initText(Game text, byte mode, int value, boolean flag, Sprite s) {
        s.slots[0] = new Game(text);
        s.values[0] = mode;
        s.values[1] = value;
        s.values[2] = flag ? 1 : 0;
    }

    // The archive descriptor (type 5, name in slots[1]) reads through a type-80 file stream.
    public static void openStream(Sprite s) {
        s.slots[0] = new Sprite((Game) s.slots[1], 80);
    }

    // The ticker (type 104) shows its text in the label at the head of its view (slots[5]); the
    // label takes the text's width so that reset can centre or scroll it. extra is a second line.
    public static void setLabel(Game text, Game extra, Sprite ticker) {
        if (extra != null) {
            // The text is copied first so that the appends do not change the caller's text.
            text = new Game(text);
            thesimspool.append(ColoredLine.text(" ").data, text);
            thesimspool.append(extra.data, text);
        }
        Sprite label = thesimspool.nested(0, (Sprite) ticker.slots[5]);
        ObjectUtil.setText(text, label);
        ObjectUtil.setSize((short) EntityBehavior.textWidth(text, 0, length(text.data), (Sprite) label.slots[2]), getHeight(label), label);
    }

    // Shows the result on the match screen's ticker (slots[16]), as EntityBehavior.rebuildPanel
    // does for its own ticker.
    public static void showMessage(Game message, Game detail, Sprite screen) {
        setLabel(message, detail, (Sprite) screen.slots[16]);
        ColoredLine.reset((Sprite) screen.slots[16]);
    }

    // The entry named name (entry.slots[1]), or null; entries may hold nulls past the last one.
    public static Sprite findByName(Sprite[] entries, int n, Game name, Sprite ctx) {
        for (int i = 0; i < n; i++) {
            if (entries[i] != null && thesimspool.sameText((Game) entries[i].slots[1], name))
                return entries[i];
        }
        return null;
    }

    public static void setup(short type, int nSlots, int nCounters, int nValues, Sprite s) {
        s.type = type;
        s.slots = new Object[nSlots];
        s.counters = new short[nCounters];
        s.values = new int[nValues];
    }

    // In the constructors it is the base of the views: a view is shown (dirty, the flag
    // EntityBehavior.setEnabled sets). The code also resets a timeline (type 91's slots[4]/[5]:
    // stopped, back at 0) and the music panel (type 152: its track stopped).
    public static void clear(Sprite s) {
        // For timers (111), enabled = 1 is stopped (isStopped), and values[2] goes back to 0.
        switch (s.type) {
            case 111:
                s.enabled = 1;
                s.values[2] = 0;
                return;
            case 152:
                stop((Sprite) s.slots[0]);
                s.dirty = 0;
                return;
            default:
                s.dirty = 1;
                return;
        }
    }

    // Entry (slots[16]) and exit (slots[17]) timers of the animated screens, run by the screen
    // manager (EntityBehavior.update 142) against values[5] and values[6]; like
    // ObjectUtil.initScreen also the soft-key holders slots[3]/[4] that linkChildren fills.
    public static void initScreen(Sprite s) {
        EntityBehavior.initScreenBase(s);
        s.slots[16] = new Sprite(111);
        s.slots[17] = new Sprite(111);
    }

    // The holder's task (type 215 forwards its updates to slots[4]), put on the update list while
    // the holder is shown (ColoredLine.setShown).
    public static void initTask(Sprite s) {
        Sprite task = new Sprite(215);
        task.slots[4] = s;
        s.slots[0] = task;
    }

    // A new profile (type 124) gets its stats object, as ColoredLine.load does.
    public static void initState(Sprite profile) {
        profile.slots[1] = new Sprite(202);
    }

    // Types 46 and 206 built with a number: the view base (as Sprite(9/46/206)), number in values[0].
    public static void initIndexed(int index, Sprite s) {
        clear(s);
        s.index = -1;
        s.values[0] = index;
    }

    // The cue (type 25) is made with no z shift of its segments (values[0], which
    // ColoredLine.updateLines adds to them) and is redrawn (dirty) on the next update.
    public static void prepare(int shift, Sprite cue) {
        cue.values[0] = shift;
        cue.dirty = 1;
    }

    // The archive descriptor (type 5) reads its bundle offset table on first use: after the 8-byte
    // header of its type-80 stream, a count and that many absolute offsets (EntityBehavior.loadBundle
    // seeks to slots[2][bundle]). Any other object is the root or a view: the view base.
    public static void prepare(Sprite s) {
        // The offset table is read once; a non-null slots[2] means it is already loaded. The
        // stream must be the type-80 one openStream put in slots[0].
        if (s.type != 5) {
            clear(s);
            return;
        }
        if (s.slots[2] == null) {
            Sprite stream = (Sprite) s.slots[0];
            ObjectUtil.seek(8, stream);
            // The count comes from the stream; a negative count makes the array allocation throw
            // NegativeArraySizeException.
            int[] offsets = new int[ColoredLine.readInt(stream)];
            for (int i = 0; i < offsets.length; i++)
                offsets[i] = ColoredLine.readInt(stream);
            s.slots[2] = offsets;
        }
    }

    // The type-80 file stream opened (ObjectUtil.open keeps the InputStream in slots[2]).
    public static boolean isReady(Sprite stream) {
        return stream.slots[2] != null;
    }

    // Type 129 (and the unreached 117): the object the track drives and the property it sets
    // (values[0], passed to syncProperty by EntityBehavior.update 129).
    public static void readTrackTarget(Sprite stream, Sprite s) {
        s.slots[0] = (Sprite) EntityBehavior.readValue((byte) -1, true, false, stream);
        s.values[0] = thesimspool.readByte(stream);
    }

    // Big-endian, through readByte, which dispatches on the stream type as ColoredLine.readInt does.
    public static short readShort(Sprite stream) {
        // Java evaluates the left operand first, so the first byte read is the high one. & 0xff
        // stops the low byte's sign from filling the high bits; bytes 0x12, 0xF0 give 0x12F0.
        return (short) (thesimspool.readByte(stream) << 8 | thesimspool.readByte(stream) & 0xff);
    }

    public static Sprite getRoot() {
        return thesimspool.main;
    }

    public static boolean isMusicOn() {
        return ((Sprite) ((Sprite) getRoot().slots[9]).slots[12]).enabled != 0;
    }

    // null parent only detaches. A screen keeps its bundle in slots[1], so it is shown through its
    // handler (slots[5], which points back to it through slots[4]; EntityBehavior.update 142).
    // The overlay icons bind a target that is null until their pack has loaded.
    public static void bindTo(Sprite parent, Sprite child) {
        if (child == null)
            return;
        // A child counts as a screen only if its slots[5] points back to it through slots[4], so
        // an unrelated Sprite in slots[5] is left alone.
        if (child.slots.length > 5 && child.slots[5] instanceof Sprite && ((Sprite) child.slots[5]).slots.length > 4
                && ((Sprite) child.slots[5]).slots[4] == child)
            child = (Sprite) child.slots[5];
        Sprite old = (Sprite) child.slots[1];
        // The child leaves the old parent's list before slots[1] changes, and is appended to the
        // new one only after slots[1] names it.
        if (old != null)
            EntityBehavior.removeFromList(child, old);
        child.slots[1] = parent;
        if (parent != null)
            ColoredLine.appendToList(child, parent);
    }

    // The award sprite of the type-20 screen is animated by the update list.
    public static void activate(Sprite item, Sprite screen) {
        thesimspool.activate(item);
    }

    public static void unbind(Sprite s) {
        bindTo(null, s);
    }

    // After the text field's cursor icon (slots[4]) changed, its width is measured again.
    public static void invalidate(int what, Sprite field) {
        ColoredLine.updateLabel(field);
    }

    // Brings the selected item into the list's view (slots[7]) and shows the scroll arrows.
    public static void layout(Sprite list) {
        // values[2] below 0 means no entry is selected, so there is nothing to bring into view.
        if (list.values[2] >= 0 && list.slots[7] != null)
            scrollIntoView(((Sprite[]) list.slots[4])[list.values[2]], false, (Sprite) list.slots[7]);
        updateScroll(list);
    }

    // The profile screen (122) takes its rows' tables from its pack, in the order its exit lets
    // them go: the colours' swatch colours and palettes (slots[30], [24]; elements 25.., 33..) and
    // the items' (slots[31], [25]; 41.., 47..). ColoredLine.applyColors shows the swatch colours.
    public static void loadColors(Sprite screen) {
        for (int i = 0; i < 8; i++) {
            ((short[][]) screen.slots[30])[i] = (short[]) ObjectUtil.element(25 + i, (Sprite) screen.slots[2]);
            ((byte[][]) screen.slots[24])[i] = (byte[]) ObjectUtil.element(33 + i, (Sprite) screen.slots[2]);
        }
    }

    public static void loadItems(Sprite screen) {
        for (int i = 0; i < 6; i++) {
            ((short[][]) screen.slots[31])[i] = (short[]) ObjectUtil.element(41 + i, (Sprite) screen.slots[2]);
            ((byte[][]) screen.slots[25])[i] = (byte[]) ObjectUtil.element(47 + i, (Sprite) screen.slots[2]);
        }
    }

    // The rows of the challenge list take the captions built in slots[20].
    public static void updateList(Sprite screen) {
        Sprite list = (Sprite) screen.slots[19];
        for (int i = 0; i < list.values[1]; i++)
            ObjectUtil.setText(((Game[]) screen.slots[20])[i], ((Sprite[]) list.slots[4])[i]);
    }

    // slots[5] is the arrow towards the end, slots[6] the one towards the start (layoutList).
    public static void updateScroll(Sprite list) {
        Sprite view = (Sprite) list.slots[7];
        int count = list.values[1];
        if (view == null || count == 0)
            return;
        Sprite first = ((Sprite[]) list.slots[4])[0];
        Sprite last = ((Sprite[]) list.slots[4])[count - 1];
        if (list.slots[6] != null)
            EntityBehavior.setEnabled(first.offsetX < 0 || first.offsetY < 0, (Sprite) list.slots[6]);
        if (list.slots[5] != null)
            EntityBehavior.setEnabled(last.offsetX + last.width > view.width || last.offsetY + last.enabled > view.enabled,
                    (Sprite) list.slots[5]);
    }

    public static short getTop(Sprite s) {
        return s.offsetY;
    }

    public static short getHeight(Sprite s) {
        return s.enabled;
    }

    public static short[] rect(short x, short y, short w, short h) {
        return new short[] { x, y, w, h };
    }

    // The y twin of ColoredLine.absoluteX.
    public static short absoluteY(Sprite s) {
        Sprite parent = (Sprite) s.slots[1];
        if (parent != null)
            return (short) (s.offsetY + absoluteY(parent));
        return s.offsetY;
    }

    public static void setRect(short x, short y, short w, short h, Sprite s) {
        thesimspool.setPosition(x, y, s);
        ObjectUtil.setSize(w, h, s);
    }

    // On a graphics context (types 39 and 145) it moves the drawing origin. On a view it scrolls
    // the content: the children move by -dx, -dy, so a view moved by (dx, dy) and then translated
    // by the same amount leaves its content in place (Sprite.syncProperty, property 13).
    public static void translate(short dx, short dy, Sprite s) {
        if (s.type == 39 || s.type == 145) {
            s.index += dx;
            s.originX += dy;
            return;
        }
        for (Sprite c = (Sprite) s.slots[3]; c != null; c = (Sprite) c.slots[0]) {
            c.offsetX -= dx;
            c.offsetY -= dy;
        }
    }

    // A held direction key: the continuous form of the single step that EntityBehavior.handleEvent
    // case 67 makes with ColoredLine.handleKey(key, 0, 0, view), scaled by the frame time.
    public static void scrollBy(int direction, int delta, Sprite view) {
        ColoredLine.handleKey(direction, delta, delta, view);
    }

    // Scrolls the view (see translate) by the least amount that shows all of item, one of its
    // children; the start edge wins when the item is larger than the view.
    public static void scrollIntoView(Sprite item, boolean atEnd, Sprite scroller) {
        short[] end = new short[2];
        short[] start = new short[2];
        computeDelta(end, item, true, scroller);
        computeDelta(start, item, false, scroller);
        // The start side is tested first, so it wins when both edges stick out.
        short dx = start[0] < 0 ? start[0] : end[0] > 0 ? end[0] : 0;
        short dy = start[1] < 0 ? start[1] : end[1] > 0 ? end[1] : 0;
        if (dx != 0 || dy != 0)
            translate(dx, dy, scroller);
    }

    // How far the child's far edge lies past the end of the view (forward) or its near edge
    // before the start (backward); x in out[0], y in out[1].
    public static void computeDelta(short[] out, Sprite child, boolean forward, Sprite scroller) {
        if (forward) {
            // This is positive when the far edge lies past the end. With a view width of 100 and a
            // child at 90 that is 30 wide, it gives 20; scrolling by 20 leaves the child at 70.
            out[0] = (short) (child.offsetX + child.width - scroller.width);
            out[1] = (short) (child.offsetY + child.enabled - scroller.enabled);
        } else {
            out[0] = child.offsetX;
            out[1] = child.offsetY;
        }
    }

    // The alignment code (0 start, 1 centre, other end) as labels keep it in index.
    public static byte anchorOf(Sprite s) {
        return (byte) s.index;
    }

    // The top-left corner that puts the box's anchor point where the box now starts.
    public static short[] boxOf(short[] box, byte anchor) {
        return new short[] { (short) (box[0] - EntityBehavior.alignOffset(anchor, box[2], (short) 0)),
                (short) (box[1] - EntityBehavior.alignOffset(anchor, box[3], (short) 0)) };
    }

    public static short[] resolvePoint(short width, byte anchor) {
        return new short[] { EntityBehavior.alignOffset(anchor, width, (short) 0), 0 };
    }

    public static void commitPoint(Sprite s) {
        EntityBehavior.refreshUnlessExcluded(s);
    }

    // Scroll of the table view: the board is 426 pixels high and shows 286 (Sprite.paint 78).
    public static void setScroll(short pos, Sprite board) {
        // The position is clamped to 0..140 (426 - 286).
        if (pos > 426 - 286)
            pos = 426 - 286;
        if (pos < 0)
            pos = 0;
        board.counters[1] = pos;
    }

    // The focused node is root.slots[4] (EntityBehavior.initState starts it at the root itself;
    // the key replayer of type 17 sends its keys there).
    public static void setFocus(Sprite node, Sprite root) {
        Sprite old = (Sprite) root.slots[4];
        root.slots[4] = node;
        // depth ends as the length of node's target chain minus old's. A null end counts as 0
        // steps.
        int depth = 0;
        for (Sprite s = node; s != null; s = ColoredLine.getTarget(s))
            depth++;
        for (Sprite s = old; s != null; s = ColoredLine.getTarget(s))
            depth--;
        EntityBehavior.linkRecursive(old, node, depth);
    }

    // The cursor only ever sits at the end of the text, so its icon follows the label's width.
    public static void setCursor(int move, Sprite field) {
        field.values[2] += move;
        Sprite cursor = (Sprite) field.slots[4];
        if (cursor != null) {
            Sprite label = (Sprite) field.slots[7];
            thesimspool.setPosition((short) (label.offsetX + label.width), cursor.offsetY, cursor);
        }
    }

    // In digit mode (counters[3]) there is nothing to cycle, so the digit is committed at once.
    public static void startInput(int key, Sprite field) {
        // Any character still cycling is committed first, so a new key never overwrites it.
        commitChar(field);
        Game text = (Game) field.slots[6];
        // counters[5] is the field's length limit (255 until its data gives one); a key whose
        // characters were all removed (the name field drops ' ' and '@') types nothing
        int[] starts = (int[]) field.slots[8];
        // The key must have a non-empty range in slots[8] (starts[key] to starts[key + 1]), and
        // the text must be under the limit; otherwise nothing is typed.
        if (length(text.data) >= field.counters[5] || starts[key] == starts[key + 1])
            return;
        field.values[4] = key;
        field.values[0] = ((int[]) field.slots[8])[key];
        ColoredLine.insertChar(field.values[2], ColoredLine.currentChar(field), text);
        ColoredLine.updateLabel(field);
        if (field.counters[3] != 0) {
            setCursor(1, field);
        } else {
            // A positive values[3] marks the character as still cycling until commitChar; the
            // cursor stays before it.
            field.values[3] = 800;
            setCursor(0, field);
        }
        EntityBehavior.dispatchEvent(field, -110, 2, field);
    }

    // Commits the character still being cycled by multi-tap.
    public static void commitChar(Sprite field) {
        if (field.values[3] > 0) {
            field.values[3] = 0;
            setCursor(1, field);
        }
    }

    // The argument is a potted ball (its owner is the pocket, values[15] the pocket id): its
    // values[0] is the ball number.
    public static int ballNumber(Sprite ball) {
        return ball.values[0];
    }

    // Lists and panels step their selection with up/down on press and repeat.
    public static boolean handleMessage(Sprite sender, int code, int arg, Sprite receiver) {
        // A list taking the focus (a screen's arrival) shows its selected entry as selected, and so do
        // the option lists its entries hold (the profile's rows): the notices of their selection came
        // before the screen had a handler.
        if (receiver.type == 193 && sender == receiver && code == -128 && arg == 1) {
            for (int i = 0; i < receiver.values[1]; i++) {
                Sprite item = ((Sprite[]) receiver.slots[4])[i];
                Sprite options = item.type == 96 && item.slots[3] != null ? thesimspool.nested(1, item) : null;
                if (options != null && options.type == 193 && options.values[2] >= 0)
                    thesimspool.setSelected(true, ((Sprite[]) options.slots[4])[options.values[2]]);
            }
            if (receiver.values[2] >= 0)
                thesimspool.setSelected(true, ((Sprite[]) receiver.slots[4])[receiver.values[2]]);
        }
        // A list laid out across (ColoredLine.layoutList, the more-games entries) steps with left/right
        // and leaves the focus where it is; up/down go on to the list it holds.
        int count = receiver.values[1];
        if (receiver.type == 193 && (code == -120 || code == -119) && (arg == 3 || arg == 4) && count > 1
                && ((Sprite[]) receiver.slots[4])[1].offsetX != ((Sprite[]) receiver.slots[4])[0].offsetX) {
            // Adding count - 1 steps back one place without going negative: with count 4, from 0
            // it goes to 3.
            ObjectUtil.select((receiver.values[2] + (arg == 3 ? count - 1 : 1)) % count, false, receiver);
            return true;
        }
        if ((code == -120 || code == -119) && (arg == 1 || arg == 2)) {
            EntityBehavior.selectNext(arg == 1 ? -1 : 1, true, receiver);
            return true;
        }
        // Fire on the list itself (a screen focuses its list, EntityBehavior.update 142) goes to the
        // selected entry, which has the focus once the selection moved (ColoredLine.selectItem).
        if (receiver.type == 193 && sender == receiver && code >= -121 && code <= -119 && arg == 5 && receiver.values[2] >= 0) {
            Sprite item = ((Sprite[]) receiver.slots[4])[receiver.values[2]];
            EntityBehavior.dispatchEvent(item, code, arg, item);
            return true;
        }
        // The typing keys (digits, '*', '#') open the text field an entry holds in slots[4] (the
        // profile's name row): on release it is activated, takes the focus and the key.
        if (receiver.type == 193 && code >= -121 && code <= -119 && arg >= 7 && arg <= 18 && receiver.values[2] >= 0) {
            Sprite item = ((Sprite[]) receiver.slots[4])[receiver.values[2]];
            Sprite field = item.type == 96 ? (Sprite) item.slots[4] : null;
            if (field != null && field.type == 47) {
                if (code == -121) {
                    EntityBehavior.dispatchEvent(field, -128, 1, field);
                    EntityBehavior.dispatchEvent(field, code, arg, field);
                }
                return true;
            }
        }
        // Left/right step the option list that is the selected entry's second child (the profile's
        // rows, ColoredLine.enter 122), over the options that are shown (unlocked).
        if (receiver.type == 193 && (code == -120 || code == -119) && (arg == 3 || arg == 4) && receiver.values[2] >= 0) {
            Sprite item = ((Sprite[]) receiver.slots[4])[receiver.values[2]];
            Sprite options = item.type == 96 && item.slots[3] != null ? thesimspool.nested(1, item) : null;
            if (options != null && options.type == 193 && options.values[2] >= 0) {
                int n = options.values[1];
                int i = options.values[2];
                // The loop stops at the next visible option or on coming back to the current one.
                // If every other option is hidden, the selection stays where it was.
                do
                    i = (i + (arg == 3 ? n - 1 : 1)) % n;
                while (!ObjectUtil.isVisible(ObjectUtil.child(i, options)) && i != options.values[2]);
                ObjectUtil.select(i, false, options);
                // the profile screen's team row: the profile takes the team at once, and the screen waits
                // (enabled) for the team's pictures to put its kit colours in the Colour rows
                // (ColoredLine.handleSelection)
                Sprite screen = (Sprite) ((Sprite) ((Sprite) getRoot().slots[9]).slots[16]).slots[0];
                // Only the option list of the second row of the profile screen's list triggers the
                // team change.
                if (screen.type == 122 && options == thesimspool.nested(1, ObjectUtil.child(1, (Sprite) screen.slots[19]))) {
                    thesimspool.setTeam(i, true, ObjectUtil.current(screen));
                    screen.enabled = 1;
                }
                return true;
            }
        }
        return false;
    }

    // Presses fire on the selected entry of the screen's list. The profile screen (122) waited for
    // the pictures of the team taken on its row (handleMessage): the wait ends and the screen stays.
    public static void confirm(Sprite screen) {
        if (screen.type == 122) {
            screen.enabled = 0;
            return;
        }
        Sprite list = (Sprite) screen.slots[19];
        Sprite item = ((Sprite[]) list.slots[4])[list.values[2]];
        EntityBehavior.dispatchEvent(item, -121, 5, item);
    }

    // The group of a ball number, as handed to the players by EntityBehavior.computeFlags
    // (player values[0]): 0 for 1-7, 1 for 9-15, -1 (no group) for the cue ball and the 8.
    public static int groupOf(int ball) {
        return ball == 0 || ball == 8 ? -1 : ball < 8 ? 0 : 1;
    }

    // A view (type 9) clips its children to its rectangle (width by enabled) within the clip it is
    // drawn in (the context's offsetY, width, visible, offsetX), which it gives back after them.
    public static void drawDefault(Sprite g, Sprite s) {
        // The clip in force is saved before it is narrowed to the view and restored after the
        // children are drawn. Math.max(0, ...) gives an empty clip when the view lies outside it.
        short[] clip = s.type == 9 ? new short[] { g.offsetY, g.width, g.visible, g.offsetX } : null;
        if (clip != null) {
            int left = Math.max(clip[0], g.index + s.offsetX);
            int top = Math.max(clip[1], g.originX + s.offsetY);
            int right = Math.min(clip[0] + clip[2], g.index + s.offsetX + s.width);
            int bottom = Math.min(clip[1] + clip[3], g.originX + s.offsetY + s.enabled);
            ColoredLine.setBounds((short) left, (short) top, (short) Math.max(0, right - left), (short) Math.max(0, bottom - top), g);
        }
        // The origin is moved by the view's offset and moved back after the children, by the same
        // amount negated.
        translate(s.offsetX, s.offsetY, g);
        EntityBehavior.paintChildren(g, s);
        translate((short) -s.offsetX, (short) -s.offsetY, g);
        if (clip != null) {
            ColoredLine.setBounds(clip[0], clip[1], clip[2], clip[3], g);
        }
    }

    // Draws the visible ball markers of one layer: 0 = dropping into a pocket (width set, drawn
    // under the pocket frames), 2 = on the table, 1 = pinned in the bottom panel (isOffTable).
    // The ball sheet is element 4 of the table pack (slots[50]), frame = ball kind.
    public static void drawAt(Sprite g, int layer, Sprite board) {
        int count = ((Sprite) ((Sprite) board.slots[13]).slots[6]).values[6];
        for (int n = 0; n < count; n++) {
            Sprite ball = ((Sprite[]) board.slots[8])[n];
            // A ball off the table draws in the panel layer even while it has a width. Of the
            // rest, a non-zero width means dropping into a pocket.
            int ballLayer = isOffTable(ball) ? 1 : ball.width != 0 ? 0 : 2;
            if (ballLayer == layer && ObjectUtil.isVisible(ball)) {
                // Panel markers are placed from the panel's top, table markers against the table's
                // scroll in counters[1].
                int y = layer == 1 ? ball.originX + getTop((Sprite) board.slots[24]) : ball.originX - board.counters[1];
                thesimspool.drawFrame(ball.values[1], g, ball.index, (short) y, false, false, (Sprite) board.slots[50]);
            }
        }
    }

    // The aim path (type 82) keeps its segments in the int[3][4] slots[6] (slots[1] is its ghost
    // ball): segment p is x1, z1, x2, z2 (k = 0..3).
    public static int pointCoord(int point, int k, Sprite path) {
        return ((int[][]) path.slots[6])[point][k];
    }

    // A ball (type 170) off the table, or a marker pinned to the rack row (ColoredLine.updateMarkers
    // sets offsetY).
    public static boolean isOffTable(Sprite ball) {
        if (ball.type == 170)
            return !isOnTable(ball);
        return ball.offsetY != 0;
    }

    // A screen's soft-key holder (type 213) holds the key, a type-96 control: its command in
    // counters[4] with counters[1] as "has a command" (the -125 case of
    // EntityBehavior.handleSpecial); code 0 means no command and hides the key.
    public static void setIcon(int code, Sprite holder) {
        Sprite key = (Sprite) holder.slots[0];
        key.counters[4] = (short) code;
        key.counters[1] = (short) (code != 0 ? 1 : 0);
        EntityBehavior.setEnabled(code != 0, key);
    }

    public static void setColor(int index, int color, Sprite team) {
        ((int[]) team.slots[0])[index] = color;
    }

    // The table view follows board.slots[7] (EntityBehavior.update case 24): balls 0-15 are the
    // markers in slots[8], 17 is the aim marker in slots[6] (created with id 17), anything else
    // (18 while scrolling by hand) follows nothing.
    public static void follow(int id, Sprite board) {
        // Id 16 also follows nothing.
        board.slots[7] = id < 16 ? ((Sprite[]) board.slots[8])[id] : id == 17 ? board.slots[6] : null;
    }

    // counters[1] is the "can be used" flag of controls (handleSpecial -125, list skipping); on a
    // soft-key holder (type 213) it is its key's.
    public static void setUsable(boolean on, Sprite s) {
        if (s.type == 213)
            s = (Sprite) s.slots[0];
        s.counters[1] = (short) (on ? 1 : 0);
        EntityBehavior.refreshUnlessExcluded(s);
    }

    // Counterpart of ColoredLine.start/play. A sound channel (type 123) holds the playing sound
    // data (type 103, Player in slots[2]) in slots[1].
    public static void stop(Sprite s) {
        switch (s.type) {
            case 111:
                s.enabled = 1;
                return;
            case 123:
                // The stop runs while holding the audio object's lock; a MediaException from the
                // player is ignored.
                synchronized (ColoredLine.getAudio()) {
                    Sprite sound = (Sprite) s.slots[1];
                    if (sound != null && sound.slots[2] != null) {
                        try {
                            ((javax.microedition.media.Player) sound.slots[2]).stop();
                        } catch (javax.microedition.media.MediaException e) {
                        }
                    }
                }
                return;
            case 147:
                for (int i = 0; i < s.values[2]; i++)
                    stop(((Sprite[]) s.slots[2])[i]);
                return;
            case 207:
                // vibrate(0) switches off any vibration running on the game's display.
                javax.microedition.lcdui.Display.getDisplay((thesimspool) thesimspool.globals.slots[4]).vibrate(0);
                return;
            default:
                // values[3] = 0 is what isStopped reads as stopped for every type but 111.
                s.values[3] = 0;
                return;
        }
    }

    public static boolean isStopped(Sprite s) {
        if (s.type == 111)
            return s.enabled != 0;
        return s.values[3] == 0;
    }

    // Runs the shot (the world, type 7: slots[10] the match, whose slots[5] is the table and
    // slots[6] the rules; slots[11] the recorder the view is drawn from) for delta ms, in steps
    // of 4 ms (values[1]; values[2] the time run in ms, the pair table's clock), while the recorder
    // is less than 61 frames ahead of the frame shown (its ring holds 62); the ms short of a step
    // (values[3]) wait for the next call, so a shot runs the same at any frame rate. Each step
    // moves the balls (updateMotion on the table, a dropping ball falls), lets the pockets take
    // the balls they hold (moveInPocket), the free balls meet the table's edges (a ball that
    // reaches an edge in a pocket's mouth goes to that pocket, the others rebound) and each other,
    // and hands a dropped ball to the rules. Every 32 ms the recorder keeps a frame; once no ball
    // moves the world is at rest (dirty) and the last frame holds where the balls stopped.
    public static void advance(int delta, Sprite world) {
        Sprite match = (Sprite) world.slots[10];
        Sprite table = (Sprite) match.slots[5];
        Sprite rules = (Sprite) match.slots[6];
        Sprite recorder = (Sprite) world.slots[11];
        Sprite[] balls = (Sprite[]) table.slots[1];
        Sprite[] edges = (Sprite[]) table.slots[0];
        Sprite[] pockets = (Sprite[]) table.slots[2];
        int[] roots = (int[]) world.slots[13];
        delta += world.values[3];
        // The loop also stops once the world is at rest (dirty) or the recorder is 61 frames ahead
        // of the frame shown, so a call may leave more than one step of time unused.
        while (delta >= 4 && world.dirty == 0 && recorder.values[1] - recorder.values[0] < 61) {
            world.values[1] = 4;
            delta -= 4;
            int t = world.values[2] + world.values[1];
            // The 4 ms step as 16.16 seconds: (4 << 16) / 1000 = 262, the factor every velocity is
            // scaled by in this step.
            int step = (world.values[1] << 16) / 1000;
            for (int i = 0; i < table.values[1]; i++) {
                Sprite ball = balls[i];
                // States 2, 4, 8 and 16 get a motion update. State 1 counts as on the table
                // (isOnTable) but is not moved here, and 64 is the drop into a pocket handled
                // below.
                if ((ball.values[17] & 0x1e) != 0) {
                    ColoredLine.updateMotion(step, ball);
                } else if (ball.values[17] == 64) {
                    // dropping (9.8 a second each second); under the table the cue ball is off
                    // the table, another ball rolls along the rack to the right of those there
                    ball.values[8] -= (int) (642253L * step >> 16);
                    for (int k = 0; k < 3; k++)
                        ball.values[4 + k] += (int) ((long) ball.values[7 + k] * step >> 16);
                    if (ball.values[5] < -2114) {
                        ColoredLine.setVelocity(0, 0, 0, ball);
                        setRotation(0, 0, 0, ball);
                        // The cue ball leaves with 2048 and the others with 512. Only 512 and 1024
                        // (mask 0x600) count as racked below, so the cue ball never takes a place
                        // in the rack.
                        ball.values[17] = i == 0 ? 2048 : 512;
                        // the rack (advanceAnimations) rolls it from the left at half a width a second
                        int racked = 0;
                        // The count includes the ball just set to 512, hence racked - 1. With a
                        // table width W, the first racked ball starts at W - 2114, the second at W
                        // - 2114 - 4228, one 4228 spacing further left each time.
                        for (int n = 1; n < table.values[1]; n++)
                            racked += (balls[n].values[17] & 0x600) != 0 ? 1 : 0;
                        if (i != 0) {
                            // values[16] is the ball's place along the rack row, one 4228 spacing
                            // further left for each ball racked before it.
                            ball.values[16] = table.values[8] - 2114 - (racked - 1) * 4228;
                            setPosition(2114, 2114, 0, ball);
                            ball.values[7] = 2147;
                            setRotation(0, 0, -66557, ball);
                        }
                    }
                }
                // values[1..3] take the position after this step's motion, before the edge and
                // pair corrections below move values[4..6] again.
                for (int k = 0; k < 3; k++)
                    ball.values[1 + k] = ball.values[4 + k];
                if (ObjectUtil.getOwner(ball) != null) {
                    if (ColoredLine.isMoving(ball))
                        EntityBehavior.moveInPocket(ball, world);
                } else if (isOnTable(ball)) {
                    for (int e = 0; e < 4; e++) {
                        if (thesimspool.sideOf(ball.values[4], ball.values[6], false, edges[e]) < 2114
                                && ObjectUtil.testPairOnce(i, edges[e].values[0], t, world)) {
                            Sprite pocket = null;
                            // For an edge whose normal has an x part, the coordinate along the
                            // edge is z (values[6]); otherwise it is x (values[4]).
                            int along = EntityBehavior.normalX(edges[e]) != 0 ? 6 : 4;
                            for (int p = 0; p < pockets.length; p++) {
                                Sprite jawA = (Sprite) pockets[p].slots[3];
                                Sprite jawB = (Sprite) pockets[p].slots[4];
                                int sink = thesimspool.sideOf(pockets[p].values[13], pockets[p].values[14], false, edges[e]);
                                // The pocket counts only if its sink lies within 2114 of this edge
                                // and the ball lies strictly between the two jaws along it. A
                                // negative product of the two differences means they lie on
                                // opposite sides; the products are taken in long so they cannot
                                // overflow.
                                if (sink > -2114 && sink < 2114
                                        && (long) (ball.values[along] - jawA.values[along]) * (ball.values[along] - jawB.values[along]) < 0)
                                    pocket = pockets[p];
                            }
                            // A ball in a pocket's mouth that is moving back out (velocity along
                            // the normal not negative) neither drops in nor rebounds; it passes
                            // on.
                            if (pocket != null && (long) ball.values[7] * EntityBehavior.normalX(edges[e])
                                    + (long) ball.values[9] * ObjectUtil.normalZ(edges[e]) < 0) {
                                EntityBehavior.attachTo(pocket, ball);
                            } else if (pocket == null) {
                                thesimspool.collide(edges[e], ball, world);
                            }
                        }
                    }
                }
            }
            // balls that meet exchange the speed along the line of their centres (0.94 of it comes
            // back), and stand apart; the first ball the cue ball meets is the rules' values[4],
            // originX whether the shooter may play it
            for (int i = 0; i < table.values[1]; i++) {
                for (int j = i + 1; j < table.values[1]; j++) {
                    Sprite ball = balls[i];
                    Sprite other = balls[j];
                    int dx = other.values[4] - ball.values[4];
                    int dz = other.values[6] - ball.values[6];
                    // This is the squared distance in 16.16 units. 4228 * 4228 >> 16 is 272, so d2
                    // < 272 means the centres are closer than 4228. d2 > 0 skips coincident
                    // centres, which give no direction.
                    int d2 = (int) ((long) dx * dx + (long) dz * dz >> 16);
                    if (isOnTable(ball) && isOnTable(other) && d2 < 272 && d2 > 0 && ObjectUtil.testPairOnce(i, j, t, world)) {
                        // The square root comes from the table in world.slots[13], one entry per
                        // 64 of d2, interpolated linearly on the low 6 bits. Since d2 is at most
                        // 271, it reads up to roots[5].
                        int d = roots[d2 >> 6] + ((roots[(d2 >> 6) + 1] - roots[d2 >> 6]) * (d2 & 63) >> 6);
                        int nx = (int) (((long) dx << 16) / d);
                        int nz = (int) (((long) dz << 16) / d);
                        // This is the relative speed along the unit normal from ball to other.
                        // Only a positive value, the balls approaching, exchanges speed;
                        // overlapping balls moving apart are only separated.
                        int closing = (int) ((long) (ball.values[7] - other.values[7]) * nx + (long) (ball.values[9] - other.values[9]) * nz >> 16);
                        if (closing > 0) {
                            // Each ball gets 63570/65536 (about 0.97) of the closing speed, 1.94
                            // of it in all. Closing 65536 becomes -61604 afterwards, so 0.94 of it
                            // comes back reversed.
                            int impulse = (int) ((long) closing * 63570 >> 16);
                            ColoredLine.addVelocity(-(int) ((long) impulse * nx >> 16), 0, -(int) ((long) impulse * nz >> 16), ball);
                            ColoredLine.addVelocity((int) ((long) impulse * nx >> 16), 0, (int) ((long) impulse * nz >> 16), other);
                            // values[4] is only written while it still holds 18, so only the cue
                            // ball's first contact of the shot is kept.
                            if (i == 0 && rules.values[4] == 18) {
                                rules.values[4] = j;
                                rules.originX = (short) ((j == 8 ? cleared(match) : thesimspool.isAvailable(j, rules)) ? 1 : 0);
                            }
                        }
                        // Each ball moves back by half the overlap: at d = 4000 each moves 114,
                        // leaving the centres 4228 apart. The overlap is corrected even when the
                        // balls are already separating.
                        int apart = 4228 - d >> 1;
                        ball.values[4] -= (int) ((long) apart * nx >> 16);
                        ball.values[6] -= (int) ((long) apart * nz >> 16);
                        other.values[4] += (int) ((long) apart * nx >> 16);
                        other.values[6] += (int) ((long) apart * nz >> 16);
                    }
                }
            }
            // a ball the pocket has taken (moveInPocket: 64) goes to the rules
            // (EntityBehavior.countPot); the black decides whether the shooter's group was
            // cleared (offsetX), a ball of a group on an open table shares out the groups (enabled),
            // which a challenge (mode 3) has none of
            boolean moving = false;
            for (int i = 0; i < table.values[1]; i++) {
                Sprite ball = balls[i];
                // A ball whose flag in rules.slots[0] is set is skipped, so a potted ball is
                // handed to countPot only while that flag is clear.
                if (ball.values[17] == 64 && !((boolean[]) rules.slots[0])[i]) {
                    if (i == 8)
                        rules.offsetX = (short) (cleared(match) ? 1 : 0);
                    if (i != 0 && i != 8 && ((Sprite) match.slots[3]).values[0] == -1 && ColoredLine.getMode(match) != 3)
                        rules.enabled = 1;
                    EntityBehavior.countPot(ball, rules);
                }
                moving |= ColoredLine.isMoving(ball);
            }
            EntityBehavior.advanceAnimations(world.values[1], world);
            // A frame is kept when t crosses a multiple of 32 ms. For example, values[2] = 28 and
            // t = 32 gives 1 against 0.
            boolean frame = t / 32 != world.values[2] / 32;
            world.values[2] = t;
            // Setting dirty ends the while loop at its next test, so nothing runs after the step
            // in which the balls stopped.
            if (!moving)
                world.dirty = 1;
            if (frame)
                recorder.values[1]++;
            if (frame || !moving) {
                // invalidate is made to record the newest frame by pointing values[0] at it for
                // the call only. The frame shown is then put back, which keeps the lead tested by
                // the loop correct.
                int shown = recorder.values[0];
                recorder.values[0] = recorder.values[1];
                ColoredLine.invalidate(recorder);
                recorder.values[0] = shown;
            }
        }
        // Only delta mod 4 is carried over. When the loop stops early for rest or a full recorder,
        // any larger remainder is dropped.
        world.values[3] = delta & 3;
    }

    // The player at the table (the match's slots[3]) has a group (values[0]) and none of its balls
    // is on the table.
    public static boolean cleared(Sprite match) {
        int group = ((Sprite) match.slots[3]).values[0];
        Sprite[] balls = (Sprite[]) ((Sprite) match.slots[5]).slots[1];
        // The scan starts at 1, skipping the cue ball, and also skips the 8.
        for (int n = 1; n < 16; n++) {
            if (n != 8 && groupOf(n) == group && isOnTable(balls[n]))
                return false;
        }
        // A player with no group (-1) never counts as cleared, even with no balls of a group left.
        return group != -1;
    }

    // Type 146 (player overlay): fully shown (phase 2). Table view: following nothing.
    public static boolean isLocked(Sprite s) {
        if (s.type == 146)
            return s.values[0] == 2;
        return s.slots[7] == null;
    }

    // The match screen is busy while its message ticker (slots[16]) runs.
    public static boolean isBusy(Sprite screen) {
        return !isStopped((Sprite) screen.slots[16]);
    }

    // The player overlay is idle (phase 0).
    public static boolean isIdle(Sprite overlay) {
        return overlay.values[0] == 0;
    }

    // The ticker has passed its start delay and is scrolling (tickCountdown state 2).
    public static boolean isScrolling(Sprite ticker) {
        return ticker.values[3] == 2;
    }

    // For EntityBehavior.mirror and moveBallBy: puts the table's ball numbered ball at (x, z).
    public static void placeBall(int ball, int x, int z, boolean flag1, boolean flag2, Sprite table) {
        ColoredLine.placeAt(x, z, ((Sprite[]) table.slots[1])[ball]);
    }

    // A page sets the match state (page.slots[2] is the match); the match screen switches to the
    // page of that state on its next update (thesimspool.updateState).
    public static void gotoState(int state, Sprite page) {
        ObjectUtil.setState(state, (Sprite) page.slots[2]);
    }

    // A menu screen has arrived: its list takes the focus, as slots[19] does for the screens
    // that register it directly.
    public static void focusList(int ownerId, Sprite screen) {
        setFocus((Sprite) screen.slots[19], getRoot());
    }

    // These three and ObjectUtil.advance serve EntityBehavior.processNextAction, whose "action" is
    // the ghost ball (type 170) of a shot candidate (150/209): it holds no action list, so there is
    // no next action to start.
    public static Sprite nextAction(Sprite s) {
        return null;
    }

    public static int getKind(Sprite s) {
        return s.type;
    }

    public static void startAction(Sprite action, Sprite target) {
    }

    // The cue's power: changed like its tip offset (ColoredLine.moveSpinX), so the match moves the
    // power marker (ColoredLine.refreshView 173).
    public static void setPower(int power, Sprite cue) {
        cue.values[3] = power;
        cue.dirty = 1;
        EntityBehavior.refreshUnlessExcluded(cue);
    }

    // The volume is the offsetY of the channel's type-190 control (255 when created).
    public static short getVolume(Sprite channel) {
        return ((Sprite) channel.slots[0]).offsetY;
    }

    public static void setVolume(short v, Sprite channel) {
        ((Sprite) channel.slots[0]).offsetY = v;
    }

    // Resets a profile (type 124, see ColoredLine.load): new stats, flags and scores cleared.
    public static void resetProfile(Sprite profile) {
        profile.slots[1] = new Sprite(202);
        for (int i = 0; i < 4; i++) {
            ((boolean[]) profile.slots[0])[i] = false;
            ((int[]) profile.slots[4])[i] = 0;
        }
    }

    // Silences the music player (type 152) on leaving the screen.
    public static void stopMusic(Sprite player) {
        stop((Sprite) player.slots[0]);
    }

    // Starts the exit transition of a leaving screen, the mirror of its entry in the screen
    // manager (EntityBehavior.update case 142): timer slots[17] against values[6].
    public static void dismiss(boolean quick, Sprite s) {
        thesimspool.restartTimer((Sprite) s.slots[17]);
        int duration = ObjectUtil.startSlide(false, s.slots[14] != null, s.dirty != 0 && quick ? (Sprite) s.slots[19] : null, s);
        // The exit waits for the longer of its current values[6] and the slide's duration.
        if (duration > s.values[6])
            s.values[6] = duration;
    }

    // Exit of the screens whose handler (slots[5]) was started on entry: it stops being updated.
    public static void destroy(Sprite s) {
        EntityBehavior.deactivate((Sprite) s.slots[5]);
    }

    // Exit of the table views 50/78, which start themselves on entry (ColoredLine.enter).
    public static void destroyScreen(Sprite s) {
        EntityBehavior.deactivate(s);
    }

    public static void dispose(Sprite s) {
        EntityBehavior.deactivate(s);
    }

    // Type 90 leaves like the other menus (exitDefault of 12/126).
    public static void close(Sprite s) {
        EntityBehavior.commitSelection(s);
    }

    public static void resetDefault(Sprite s) {
        EntityBehavior.refreshUnlessExcluded(s);
    }

    // The type-1 fields that ColoredLine.reset has not cleared yet (see ColoredLine.load).
    public static void resetStats(Sprite stats) {
        stats.values[0] = 0;
        stats.values[1] = 0;
        stats.values[2] = 0;
        stats.dirty = 0;
        stats.width = 0;
    }

    public static void setPosition(int x, int y, int z, Sprite s) {
        s.values[4] = x;
        s.values[5] = y;
        s.values[6] = z;
    }

    public static void setRotation(int rx, int ry, int rz, Sprite s) {
        s.values[10] = rx;
        s.values[11] = ry;
        s.values[12] = rz;
    }

    public static boolean withinRange(int x, int z, int r2, Sprite ball) {
        return ColoredLine.distanceSquared(x, z, ball) < r2;
    }

    // Screens (7 slots or more) keep their flag word in values[4] (10/99/125 set 1, the match
    // screen 4; their values[5] is the entry time); the rule constants (type 52, 1 slot) and
    // the other small objects keep it in values[5].
    public static boolean hasFlag(int mask, Sprite s) {
        // If the chosen index lies past the end of values, the result is false, not an exception.
        int word = s.slots.length >= 7 ? 4 : 5;
        return word < s.values.length && (s.values[word] & mask) != 0;
    }

    public static int setBit(int value, boolean on, int mask) {
        return on ? value | mask : value & ~mask;
    }

    // On the table: one of the states 1, 2, 4, 8, 16 that ColoredLine.updateMotion writes
    // (not dropping into a pocket, not hidden).
    public static boolean isOnTable(Sprite ball) {
        // The mask 0x1f takes in states 1 to 16. Dropping (64) and racked or off-table (512, 1024,
        // 2048) are not on the table.
        return (ball.values[17] & 0x1f) != 0;
    }

    public static int sine(int bits, int angle) {
        // pi is rescaled from 16 fractional bits to bits bits, shifting right for fewer bits and
        // left for more. The sine is then cos(pi/2 - angle).
        int pi = bits < 16 ? 205887 >> 16 - bits : 205887 << bits - 16;
        return ColoredLine.cosine(bits, (pi >> 1) - angle);
    }

    // Strikes the cue ball (ball 0) towards (x, z) at speed `power` (16.16 a second). With spin
    // the striker's cue (the match's slots[3], its cue in slots[0]) puts its tip offset into the
    // ball, 1.25 times the speed over the radius at the edge of the tip's circle: the height
    // (values[5], below the centre positive) turns it about the cross axis, against the roll to
    // draw it back, with it to make it follow (updateMotion), the side (values[4]) about the
    // upright (values[11]), which a cushion turns into speed along it (thesimspool.collide). With
    // face the cue turns to the shot (EntityBehavior.faceDirection).
    public static void shoot(int power, int x, int z, boolean spin, boolean face, Sprite table) {
        // the cue strikes: the phone vibrates (when vibration is on) for longer the harder the shot
        ColoredLine.vibrate(power >> 9);
        Sprite cue = ((Sprite[]) table.slots[1])[0];
        Sprite striker = (Sprite) ((Sprite) table.slots[3]).slots[3];
        Sprite stick = (Sprite) striker.slots[0];
        int dx = x - cue.values[4];
        int dz = z - cue.values[6];
        // length is the 16.16 distance to the target, from squares each shifted back by 16. A
        // target at the cue ball's own position makes length 0, and the divisions below throw
        // ArithmeticException.
        int length = ColoredLine.sqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16));
        // The aim vector is scaled to length power, so (vx, vz) has magnitude power whatever the
        // distance to (x, z).
        int vx = (int) ((long) dx * power / length);
        int vz = (int) ((long) dz * power / length);
        if (face) {
            Sprite direction = (Sprite) striker.slots[1];
            direction.values[0] = vx;
            direction.values[1] = 0;
            direction.values[2] = vz;
            EntityBehavior.faceDirection(direction, stick);
        }
        ColoredLine.addVelocity(vx, 0, vz, cue);
        if (spin) {
            int roll = -(int) ((long) stick.values[5] * 2539520 >> 16);
            // The rotation about x comes from vz and the one about z from -vx, an axis crosswise
            // to the shot in the table plane. The upright rotation uses power itself, not a
            // velocity component.
            setRotation((int) ((long) vz * roll >> 16), -(int) ((long) stick.values[4] * (int) ((long) power * 2539520 >> 16) >> 16),
                    -(int) ((long) vx * roll >> 16), cue);
        }
    }

    // Pocket ids as laid out by the table (Sprite(source, 44)): 0/1 the far corners, 2/3 the
    // middle, 4/5 the near corners; even ids on the left (x below half the width).
    public static int zoneAt(int x, int z, Sprite table) {
        // x exactly at half the width counts as the right side.
        int zone = x < table.values[8] >> 1 ? 0 : 1;
        // The table depth in values[2] is cut into thirds. With depth 3000, z above 2000 is a near
        // corner (4/5), z above 1000 the middle (2/3), the rest a far corner.
        if (z > table.values[2] * 2 / 3) {
            zone += 4;
        } else if (z > table.values[2] / 3) {
            zone += 2;
        }
        return zone;
    }

    // The table view's x scale (values[0], as in ColoredLine's world-to-screen mapping) without
    // its 27-pixel offset; the caller adds the 19-pixel margin of the rack row.
    public static int markerX(int worldX, Sprite board) {
        // The product is taken in long and shifted by 32. With worldX = 100 << 16 and a scale of
        // 0x8000, the result is 50.
        return (int) ((long) worldX * board.values[0] >> 32);
    }

    // The angle at a between the directions to mover and to b, in 16.16 degrees (compared with
    // 90 and 100 degrees by ColoredLine.canMove); 0 where mover or b stands on a (a cue ball at
    // the ghost ball, a ball at its pocket's sink), as ObjectUtil.angleBetween.
    public static int angleAt(Sprite mover, Sprite a, Sprite b, Sprite world) {
        int ux = mover.values[4] - a.values[4];
        int uz = mover.values[6] - a.values[6];
        int vx = b.values[4] - a.values[4];
        int vz = b.values[6] - a.values[6];
        int lengthU = ColoredLine.sqrt(16, (int) ((long) ux * ux >> 16) + (int) ((long) uz * uz >> 16));
        int lengthV = ColoredLine.sqrt(16, (int) ((long) vx * vx >> 16) + (int) ((long) vz * vz >> 16));
        int dot = (int) ((long) ux * vx >> 16) + (int) ((long) uz * vz >> 16);
        long lengths = (long) lengthU * lengthV >> 16;
        // A zero product of lengths means mover or b stands on a. Returning 0 avoids dividing by
        // it.
        if (lengths == 0) {
            return 0;
        }
        int cos = (int) (((long) dot << 16) / lengths);
        // 11796480 is 180 << 16 and 205887 the 16.16 pi of sine, so this scales angleOf's result
        // by 180/pi.
        return (int) ((long) ColoredLine.angleOf(cos) * 11796480 / 205887);
    }

    // The first step of ColoredLine.placeGhostBall (the computer weighing a shot): where the cue
    // ball (from) and the ball it aims at (to) are after time (16.16 seconds) at their speed, kept
    // in values[1..3], the points pushOut and ObjectUtil.align work on (the pocket keeps its aim
    // point there).
    public static void move(int time, Sprite from, Sprite to, Sprite pocket, Sprite shot, Sprite world) {
        for (int k = 0; k < 3; k++) {
            // A plain linear step: speed 65536 (one unit a second) over time 32768 (half a second)
            // moves it 32768. Neither ball's stored position (values[4..6]) changes.
            from.values[1 + k] = from.values[4 + k] + (int) ((long) from.values[7 + k] * time >> 16);
            to.values[1 + k] = to.values[4 + k] + (int) ((long) to.values[7 + k] * time >> 16);
        }
    }

    // Balls (ObjectUtil.initShape) and teams (type 206, initIndexed) keep their number in values[0];
    // players (ColoredLine.initPlayer) and cheat modes (EntityBehavior.initCheat) keep their id in values[1].
    public static int getId(Sprite s) {
        if (s.type == 170 || s.type == 206)
            return s.values[0];
        return s.values[1];
    }

    // stats.slots[0] holds one entry per tournament: 0 not won, 1 won and not shown yet, 2 won
    // (ColoredLine.enter case 59 counts a row as won only at 2).
    public static int nextIndex(Sprite stats) {
        // 11 entries are scanned; -1 means no cup is waiting to be shown.
        for (int i = 0; i < 11; i++) {
            if (((int[]) stats.slots[0])[i] == 1)
                return i;
        }
        return -1;
    }

    // slots[8] holds the grade reached per medal row (-1 none), slots[9] the grades' marks; the
    // records screen (ColoredLine.enter case 59) scans down from slots[8] for a grade marked 2.
    public static void markDone(int row, int grade, Sprite stats) {
        ((int[][]) stats.slots[9])[row][grade] = 2;
    }

    public static void markSeen(int cup, Sprite stats) {
        ((int[]) stats.slots[0])[cup] = 2;
    }

    // The index of the language code in the registry's language table (type 73).
    public static int languageIndex(int language) {
        return EntityBehavior.indexOf((short) language, (Sprite) ((Sprite) getRoot().slots[9]).slots[11]);
    }

    // Page 67 (target selection) passes the aimed ball and the screen's right soft-key holder
    // (type 213): the key is shown while fire would take the call (EntityBehavior.handleEvent 67).
    public static void updateCallKey(Sprite ball, Sprite holder) {
        Sprite match = EntityBehavior.getMatch((Sprite) ((Sprite) getRoot().slots[9]).slots[7]);
        EntityBehavior.setEnabled(thesimspool.isAvailable(ball.values[0], (Sprite) match.slots[5]), (Sprite) holder.slots[0]);
    }

}
