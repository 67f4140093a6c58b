import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class thesimspool extends MIDlet
{
    public static Sprite globals;
    public static Sprite main;
    public static Sprite screenLayout;
    public static boolean lowMemory;
    // the state EntityBehavior.updateTargetFocus hands to ObjectUtil.activate(int)
    public static int nextState;

    public GameScreen screen;

    public static void registerMain(Sprite root)
    {
        main = root;
    }

    public void startApp()
    {
        // startApp also runs on a resume. Only the first call builds the screen and starts its
        // thread; later calls resume.
        if (screen == null)
        {
            globals = new Sprite(19);
            // The MIDlet is kept in slot 4 of globals, where appProperty and the URL actions read
            // it.
            globals.slots[4] = this;
            screenLayout = new Sprite(2);
            screenLayout.width = 240;
            screenLayout.enabled = 320;
            screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            new Sprite(4);
            new Thread(screen).start();
            return;
        }
        paused = false;
        hidden = false;
        // the lock's flag is the pause flag (set by event 2); resumeState holds its value from before the pause
        if (!resumeState)
        {
            // Sound resumes only if the game was not already paused before the platform paused it.
            EntityBehavior.setPaused(false, ColoredLine.getAudio());
        }
        waitingForKey = true;
    }

    public void pauseApp()
    {
        // Pause and destroy only queue events (2 and 4), which the screen's loop then handles.
        ColoredLine.queueEvent(0, 2, this);
    }

    public void destroyApp(boolean unconditional)
    {
        ColoredLine.queueEvent(0, 4, this);
    }

    public boolean paused;
    public boolean hidden;
    public boolean exiting;
    public boolean waitingForKey;
    public boolean resumeState;
    public int lastEvent;
    public long[] eventQueue = new long[8];
    public int eventCount;

    public static void appendBytes(byte[] src, int off, int len, Game dst)
    {
        int n = Game.length(dst.data);
        // Room for the old and new bytes is made before copying.
        ObjectUtil.ensureCapacity(n + len, dst);
        System.arraycopy(src, off, dst.data, n, len);
        // The text stays zero-terminated: the byte after the appended data is 0.
        dst.data[n + len] = 0;
    }

    public static void append(byte[] src, Game dst)
    {
        appendBytes(src, 0, Game.length(src), dst);
    }

    public static boolean sameText(Game a, Game b)
    {
        int n = Game.length(a.data);
        // Texts of different lengths differ. Otherwise only the bytes up to the length are
        // compared.
        if (n != Game.length(b.data))
        {
            return false;
        }
        for (int i = 0; i < n; i++)
        {
            if (a.data[i] != b.data[i])
            {
                return false;
            }
        }
        return true;
    }

    public static Game appProperty(Game key)
    {
        // an absent property is empty text, as its callers (ObjectUtil.asString, ColoredLine.isSet) read it
        String value = ((thesimspool) globals.slots[4]).getAppProperty(ObjectUtil.asString(key));
        // getAppProperty gives null for an absent key.
        return value == null ? new Game() : ColoredLine.text(value);
    }

    // type 104 following its source label: slots[7] already holds the new copy
    public static void setText(Game previous, Sprite ticker)
    {
        // The label is set and the ticker reset only when there was no text before or the text
        // changed.
        if (previous == null || !sameText(previous, (Game) ticker.slots[7]))
        {
            Game.setLabel((Game) ticker.slots[7], null, ticker);
            ColoredLine.reset(ticker);
        }
    }

    // like ColoredLine.readInt; a type-51 block keeps its read position in values[0] (values[1] holds its flags and size)
    public static byte readByte(Sprite stream)
    {
        switch (stream.type)
        {
        case 80:
            ObjectUtil.read((byte[]) stream.slots[0], 0, 1, stream);
            // Type 80 reads one byte through its scratch buffer and returns it from there.
            return ((byte[]) stream.slots[0])[0];
        case 77:
            return readByte((Sprite) stream.slots[1]);
        case 51:
            // A type-51 block reads from its own position, values[0], and leaves values[1] alone.
            return ((byte[]) stream.slots[0])[stream.values[0]++];
        default:
            return ((byte[]) stream.slots[0])[stream.values[1]++];
        }
    }

    public static int readInto(Sprite stream, int n, byte[] dst, int off)
    {
        ObjectUtil.read(dst, off, n, (Sprite) stream.slots[1]);
        return off + n;
    }

    public static void readColor(Sprite stream, short[] rgb)
    {
        for (int i = 0; i < 3; i++)
        {
            // Bytes are signed in Java, so they are masked to 0..255; byte -1 gives 255.
            rgb[i] = (short) (readByte(stream) & 0xff);
        }
    }

    // every widget: box (offsetX, offsetY, width, enabled) and the shown flag (dirty, as EntityBehavior.setEnabled)
    public static void readCommon(Sprite stream, Sprite widget)
    {
        widget.offsetX = EntityBehavior.readCompressedShort(stream);
        widget.offsetY = EntityBehavior.readCompressedShort(stream);
        widget.width = EntityBehavior.readCompressedShort(stream);
        widget.enabled = EntityBehavior.readCompressedShort(stream);
        widget.dirty = (short) (EntityBehavior.readBoolean(stream) ? 1 : 0);
    }

    // containers: also the id byte (index, the type-96 kind in handleSpecial) and the children
    public static void readBase(Sprite stream, Sprite widget)
    {
        readCommon(stream, widget);
        widget.index = readByte(stream);
        for (int n = EntityBehavior.readCompressedShort(stream); n > 0; n--)
        {
            Game.bindTo(widget, (Sprite) EntityBehavior.readValue((byte) -1, true, false, stream));
        }
    }

    // lists: also the scrolled container (slots[7]) and the items (slots[4], count values[1])
    public static void readExtended(Sprite stream, Sprite list)
    {
        readBase(stream, list);
        list.slots[7] = EntityBehavior.readValue((byte) -1, true, false, stream);
        int n = EntityBehavior.readCompressedShort(stream);
        Sprite[] items = new Sprite[n];
        for (int i = 0; i < n; i++)
        {
            items[i] = (Sprite) EntityBehavior.readValue((byte) -1, true, false, stream);
        }
        list.slots[4] = items;
        list.values[1] = n;
    }

    public static void markValid(boolean on, Sprite s)
    {
        s.values[1] = Game.setBit(s.values[1], on, 0x8000000);
    }

    // the type-208 model's own state: values[0..9] and its int tables slots[8..13], the balls' x and z in
    // slots[12] and slots[13] (x -1 off the table), then the player at the table and each player's group
    // (741 bytes with the mode byte, blob 2 holds 784); the players are made (initModeSlots) before this
    public static void loadModel(Sprite stream, Sprite model)
    {
        for (int i = 0; i < 10; i++)
        {
            model.values[i] = ColoredLine.readInt(stream);
        }
        for (int s = 8; s < 14; s++)
        {
            // The tables are read at their own lengths, so they must already exist with the same
            // lengths they were saved with.
            int[] table = (int[]) model.slots[s];
            for (int i = 0; i < table.length; i++)
            {
                table[i] = ColoredLine.readInt(stream);
            }
        }
        Sprite[] players = (Sprite[]) model.slots[4];
        // The player at the table is stored as an index into the players.
        model.slots[3] = players[ColoredLine.readInt(stream)];
        // One value per player (values[7] of them), in the same order saveModel writes them.
        for (int i = 0; i < model.values[7]; i++)
        {
            players[i].values[0] = ColoredLine.readInt(stream);
        }
    }

    public static void saveModel(Sprite stream, Sprite model)
    {
        Sprite[] balls = (Sprite[]) ((Sprite) model.slots[5]).slots[1];
        // The ball positions go into tables 12 and 13 before the tables are written. A ball off
        // the table is stored as x -1, and runAction -34 leaves it where it is.
        for (int n = 0; n < 16; n++)
        {
            ((int[]) model.slots[12])[n] = Game.isOnTable(balls[n]) ? balls[n].values[4] : -1;
            ((int[]) model.slots[13])[n] = balls[n].values[6];
        }
        for (int i = 0; i < 10; i++)
        {
            ColoredLine.writeInt(model.values[i], stream);
        }
        for (int s = 8; s < 14; s++)
        {
            int[] table = (int[]) model.slots[s];
            for (int i = 0; i < table.length; i++)
            {
                ColoredLine.writeInt(table[i], stream);
            }
        }
        ColoredLine.writeInt(Game.getId((Sprite) model.slots[3]), stream);
        for (int i = 0; i < model.values[7]; i++)
        {
            ColoredLine.writeInt(((Sprite[]) model.slots[4])[i].values[0], stream);
        }
    }

    // The progress is the first store of the pair in registry slot 4 (where EntityBehavior.getBlob
    // goes), one record of its blobs as ColoredLine.save/load 51 write them: the options (17), the
    // career (8), the match (7, put in its blob by EntityBehavior.saveMatch only, read back when
    // the player goes on with it, runAction -34) and the profiles (19). A missing store reads back
    // as the empty buffer: no blob has data, so every object keeps its defaults.
    public static void saveOrLoadProgress(boolean save)
    {
        Sprite registry = (Sprite) Game.getRoot().slots[9];
        Sprite pair = (Sprite) registry.slots[4];
        Sprite store = (Sprite) pair.slots[0];
        Sprite[] blobs = (Sprite[]) store.slots[0];
        int[] owners = { 17, 8, 7, 19 };
        // The manager's current screen (registry slots[16]) and the screen waiting in the back
        // holder (slots[15]).
        Sprite shown = (Sprite) ((Sprite) registry.slots[16]).slots[0];
        Sprite pushed = (Sprite) ((Sprite) registry.slots[15]).slots[0];
        // a plain buffer stream, as ColoredLine.readInt/writeInt use every type but 80, 77 and 51:
        // buffer slots[0], int scratch slots[1], position values[1], end values[2]
        Sprite stream = new Sprite(2);
        Game.setup((short) 2, 2, 0, 4, stream);
        int size = 0;
        for (int i = 0; i < store.values[0]; i++)
        {
            // Each blob takes 4 bytes besides its data.
            size += 4 + ColoredLine.dataLength(blobs[i]);
        }
        stream.slots[0] = new byte[size];
        stream.slots[1] = new byte[4];
        if (!save)
        {
            // Loading replaces the buffer with whatever the store gives back. The length -1 lets
            // the store decide the size, and the sized buffer only serves saving.
            stream.slots[0] = EntityBehavior.saveOrLoad((Game) store.slots[1], (byte[]) stream.slots[0], -1, false);
        }
        for (int i = 0; i < store.values[0]; i++)
        {
            if (save)
            {
                // Blob 2, the match, is not filled from an owner like the others. It is filled by
                // saveMatch or cleared, and it is written as it stands.
                if (i != 2)
                {
                    ColoredLine.save(EntityBehavior.getBlob(i, pair), (Sprite) registry.slots[owners[i]]);
                }
                else if (shown != null && shown.type == 24 || pushed != null && pushed.type == 24)
                {
                    // the match on the table or under a menu goes in its blob while it is not over (88)
                    if (((Sprite) ((Sprite) registry.slots[7]).slots[0]).enabled == 0)
                    {
                        // saveMatch must run before the blob is written into the stream below, or
                        // the stream would hold the previous match.
                        EntityBehavior.saveMatch((Sprite) registry.slots[7]);
                    }
                    else
                    {
                        // A match that is over leaves no match to go on with: the valid bit is
                        // cleared so the main menu asks nothing.
                        markValid(false, blobs[2]);
                    }
                }
                ColoredLine.save(stream, blobs[i]);
            }
            else
            {
                ColoredLine.load(stream, blobs[i]);
                // On load the match blob is not given to its owner here. runAction -34 loads it
                // when the player chooses to go on.
                if (i != 2)
                {
                    ColoredLine.load(EntityBehavior.getBlob(i, pair), (Sprite) registry.slots[owners[i]]);
                }
            }
        }
        if (save)
        {
            // Only the bytes written so far (the stream's end, values[2]) go to the store.
            EntityBehavior.saveOrLoad((Game) store.slots[1], (byte[]) stream.slots[0], stream.values[2], true);
        }
    }

    // type 186: the source type-163 image keeps its PNG bytes in slots[0]
    public static void apply(Sprite source, byte[] palette, Sprite target)
    {
        ObjectUtil.build((byte[]) source.slots[0], palette, target);
    }

    public static void setClip(short x, short y, short w, short h, Sprite g)
    {
        ((Graphics) g.slots[7]).setClip(x, y, w, h);
    }

    public static void flush(Sprite g)
    {
        ((Graphics) g.slots[7]).setClip(g.offsetY, g.width, g.visible, g.offsetX);
    }

    public static short clipX(Sprite g)
    {
        return g.offsetY;
    }

    // a type-154 sheet: image in slots[0], 8 shorts per cell in slots[1]: source x, y, w, h, draw offset x, y, advance, code
    public static void drawFrame(int cell, Sprite g, short x, short y, boolean flipX, boolean flipY, Sprite sheet)
    {
        short[] c = (short[]) sheet.slots[1];
        // Eight shorts per cell: cell 3 starts at index 24, its width at 26 and its height at 27.
        int k = cell << 3;
        EntityBehavior.drawClipped((Sprite) sheet.slots[0], (short) (x + c[k + 4]), (short) (y + c[k + 5]), c[k], c[k + 1], c[k + 2],
                c[k + 3], flipX, flipY, g);
    }

    public static void drawSprite(int cell, Sprite g, short x, short y, short w, short h, boolean flipX, boolean flipY,
            boolean tileX, boolean tileY, Sprite sheet)
    {
        if (!tileX && !tileY)
        {
            drawFrame(cell, g, x, y, flipX, flipY, sheet);
            return;
        }
        short[] c = (short[]) sheet.slots[1];
        int k = cell << 3;
        // An axis that is tiled steps by the cell size. An axis that is not steps by the whole
        // box, so a single copy is drawn along it.
        drawTiled((Sprite) sheet.slots[0], tileX ? c[k + 2] : w, tileY ? c[k + 3] : h, c[k], c[k + 1], c[k + 4], c[k + 5], c[k + 2],
                c[k + 3], x, y, w, h, g);
    }

    // repeats the source cell (srcX, srcY, cellW, cellH) every stepW/stepH from (x + offX, y + offY) over the box x, y, w, h
    public static void drawTiled(Sprite img, short stepW, short stepH, short srcX, short srcY, short offX, short offY, short cellW,
            short cellH, short x, short y, short w, short h, Sprite g)
    {
        // The clip is read before setBounds overwrites it, so that it can be put back after the
        // tiles.
        short clipX = g.offsetY;
        short clipY = g.width;
        short clipW = g.visible;
        short clipH = g.offsetX;
        // The box is moved by the graphics' translation (index, originX) and cut to the current
        // clip.
        int left = Math.max(clipX, x + g.index);
        int top = Math.max(clipY, y + g.originX);
        ColoredLine.setBounds((short) left, (short) top, (short) (Math.min(clipX + clipW, x + g.index + w) - left),
                (short) (Math.min(clipY + clipH, y + g.originX + h) - top), g);
        for (int ty = y + offY; ty < y + h; ty += stepH)
        {
            for (int tx = x + offX; tx < x + w; tx += stepW)
            {
                EntityBehavior.drawClipped(img, (short) tx, (short) ty, srcX, srcY, cellW, cellH, false, false, g);
            }
        }
        // Puts back the clip from before, as flush does.
        ColoredLine.setBounds(clipX, clipY, clipW, clipH, g);
    }

    // types 163/186 keep the Image in slots[1]
    public static Image imageOf(Sprite res)
    {
        return (Image) res.slots[1];
    }

    public static Sprite nested(int i, Sprite parent)
    {
        Sprite child = (Sprite) parent.slots[3];
        for (; i > 0; i--)
        {
            child = (Sprite) child.slots[0];
        }
        return child;
    }

    public static void setPosition(short x, short y, Sprite widget)
    {
        widget.offsetX = x;
        widget.offsetY = y;
    }

    public static short[] storedRect(Sprite channel)
    {
        int[] v = (int[]) channel.slots[1];
        short[] r = new short[4];
        for (int k = 0; k < 4; k++)
        {
            // A nonzero low byte of dirty adds the offsets in v[4..7] to the stored rectangle.
            r[k] = (short) ((byte) channel.dirty != 0 ? v[k] + v[4 + k] : v[k]);
        }
        return r;
    }

    public static void setRect(short[] r, Sprite widget)
    {
        Game.setRect(r[0], r[1], r[2], r[3], widget);
    }

    // the inverse of ColoredLine.removeItem, which leaves the item array its length
    public static void insert(Sprite list, Sprite item, int pos)
    {
        Sprite[] items = (Sprite[]) list.slots[4];
        int count = list.values[1];
        EntityBehavior.setEnabled(true, item);
        short height = Game.getHeight(item);
        // Shifts the items after pos one down from the end, moving each a row lower. The array
        // must have room for count + 1.
        for (int i = count; i > pos; i--)
        {
            items[i] = items[i - 1];
            // Rows sit at index * height; with height 20, the item put at 2 lands at y 40 and the
            // one moved from 2 goes to 60.
            setPosition((short) 0, (short) (i * height), items[i]);
        }
        items[pos] = item;
        setPosition((short) 0, (short) (pos * height), item);
        list.values[1] = count + 1;
        // The scroll is updated after the count, so it sees the new item.
        Game.updateScroll(list);
        EntityBehavior.refreshUnlessExcluded(list);
    }

    // the item whose action code (counters[4], as EntityBehavior.setAction and handleSpecial -125) is id
    public static int indexOfId(Sprite list, int id)
    {
        for (int i = 0; i < list.values[1]; i++)
        {
            if (((Sprite[]) list.slots[4])[i].counters[4] == id)
            {
                return i;
            }
        }
        // -1 when no item has the id.
        return -1;
    }

    // a scroll view (types 104/114): its content is child 0 of slots[5]; a list's is its rows (slots[7])
    public static void scrollTo(Sprite view, int x, short y)
    {
        setPosition((short) x, y, view.type == 193 ? (Sprite) view.slots[7] : nested(0, (Sprite) view.slots[5]));
    }

    // -127 is the selection notice handleSpecial reacts to (param 1 selected, 0 not); nothing else sends it
    public static void setSelected(boolean on, Sprite item)
    {
        EntityBehavior.dispatchEvent(item, -127, on ? 1 : 0, item);
    }

    // the effect flag (true for moves made by the user) has no visible use in the code
    public static void setHighlight(boolean on, boolean effect, Sprite item)
    {
        setSelected(on, item);
    }

    // -125: param 1 shows the pressed frame, param 0 runs the button's action (handleSpecial)
    public static void pressButton(boolean commit, Sprite button)
    {
        EntityBehavior.dispatchEvent(button, -125, commit ? 1 : 0, button);
    }

    public static Sprite getItem(int i, Sprite s)
    {
        return (Sprite) s.slots[i];
    }

    public static void activate(Sprite s)
    {
        Vector group = (Vector) ((Sprite) Game.getRoot().slots[6]).slots[0];
        // An object is put on the update list at most once.
        if (!group.contains(s))
        {
            group.addElement(s);
        }
    }

    public static void addChild(Sprite child, Sprite group)
    {
        ((Vector) group.slots[0]).addElement(child);
    }

    public static void removeChild(Sprite child, Sprite group)
    {
        Vector children = (Vector) group.slots[0];
        int i = children.indexOf(child);
        if (i != -1)
        {
            // The entry is nulled and not removed, so the vector keeps its size. dirty records the
            // hole.
            children.setElementAt(null, i);
            group.dirty = 1;
        }
    }

    public static void setFrames(short[] keys, Sprite track)
    {
        track.slots[2] = keys;
        track.enabled = 0;
    }

    public static void setAnimation(Sprite target, int property, Sprite track)
    {
        track.slots[0] = target;
        track.values[0] = property;
    }

    public static void restartTimer(Sprite timer)
    {
        timer.values[2] = 0;
        ColoredLine.start(timer);
        activate(timer);
    }

    public static void rewind(int i, Sprite s)
    {
        // on the type-156 channel table i is a channel, elsewhere a time to show
        if (s.type == 156)
        {
            stopChannel(i, s);
            return;
        }
        EntityBehavior.update(i, 0, s);
    }

    public static void setCell(int cell, EntityBehavior img)
    {
        img.cellIndex = cell;
        if (img.sheet != null)
        {
            short[] c = (short[]) img.sheet.slots[1];
            // The width and height come from the sheet's cell, entries 2 and 3.
            img.width = c[(cell << 3) + 2];
            img.enabled = c[(cell << 3) + 3];
        }
    }

    public static boolean isPlaying(int ch, Sprite table)
    {
        Sprite entry = ((Sprite[]) table.slots[2])[ch];
        // An empty channel counts as not playing.
        return entry != null && !Game.isStopped(entry);
    }

    public static void stopChannel(int ch, Sprite table)
    {
        Sprite entry = ((Sprite[]) table.slots[2])[ch];
        // Stopping an empty channel does nothing.
        if (entry != null)
        {
            Game.stop(entry);
            EntityBehavior.deactivate(entry);
        }
    }

    public static void startChannel(int ch, Sprite table)
    {
        Sprite entry = ((Sprite[]) table.slots[2])[ch];
        ColoredLine.start(entry);
        activate(entry);
    }

    public static void signal(int code, Sprite s)
    {
        runAction(code, s);
    }

    public static void send(int code, boolean flag, Sprite target)
    {
        EntityBehavior.dispatchEvent(target, code, flag ? 1 : 0, target);
    }

    // the Game.initScreen family's counterpart of ColoredLine.prepareScreen
    public static void setupScreen(Sprite screen)
    {
        EntityBehavior.setup(screen);
        activate((Sprite) screen.slots[5]);
    }

    public static void exitScreen(Sprite screen)
    {
        EntityBehavior.deactivate((Sprite) screen.slots[5]);
        Game.stop((Sprite) screen.slots[17]);
        EntityBehavior.deactivate((Sprite) screen.slots[17]);
    }

    public static void showScreen(Sprite screen)
    {
        EntityBehavior.setEnabled(true, screen);
    }

    // EntityBehavior.reset hides slots[28] before rebuilding the panel
    public static void showOverlay(Sprite screen)
    {
        EntityBehavior.setEnabled(true, (Sprite) screen.slots[28]);
    }

    public static void focusList(Sprite screen)
    {
        if (screen.slots[19] != null)
        {
            Game.setFocus((Sprite) screen.slots[19], Game.getRoot());
        }
    }

    public static void focusHandler(Sprite screen)
    {
        Game.setFocus((Sprite) screen.slots[5], Game.getRoot());
    }

    public static void releaseEntity(Sprite screen)
    {
        EntityBehavior.deactivate((Sprite) screen.slots[5]);
    }

    public static void releaseMenu(Sprite screen)
    {
        EntityBehavior.deactivate((Sprite) screen.slots[5]);
        EntityBehavior.setEnabled(false, (Sprite) screen.slots[28]);
    }

    // default arrival: input goes to the handler and then to the screen's list, as for 106/160/164/198;
    // on the more-games list (139) to the entry's buttons (element 4), inside its entries
    public static void focusDefault(Sprite screen)
    {
        Game.setFocus((Sprite) screen.slots[5], Game.getRoot());
        focusList(screen);
        if (screen.type == 139)
        {
            Game.setFocus((Sprite) ObjectUtil.element(4, (Sprite) screen.slots[2]), Game.getRoot());
        }
    }

    // the pages change the match state; the screen follows with the page of that state
    public static void updateState(Sprite matchScreen)
    {
        int state = ObjectUtil.stateOf((Sprite) matchScreen.slots[13]);
        // The page is changed only when the state changes. The new page is told the previous
        // state.
        if (state != matchScreen.values[5])
        {
            int previous = matchScreen.values[5];
            matchScreen.values[5] = state;
            ObjectUtil.activate(previous, ((Sprite[]) matchScreen.slots[10])[state]);
        }
    }

    // takes the screen's pack (a 36..62 screen slot, chosen here by screen type) into slots[1]
    public static void prepare(Sprite screen)
    {
        // A screen that already holds its pack keeps it. prepare may run again with no second
        // load; release empties slots[1] for the next one.
        if (screen.slots[1] != null)
        {
            return;
        }
        int slot;
        switch (screen.type)
        {
        case 10:
        case 99:
            slot = 37;
            break;
        case 13:
        case 125:
            slot = 51;
            break;
        case 24:
            slot = 50;
            break;
        case 122:
            slot = 45;
            break;
        case 12:
            slot = 49;
            break;
        case 132:
            slot = 55;
            break;
        case 200:
            slot = 38;
            break;
        case 70:
            slot = 39;
            break;
        case 18:
            slot = 40;
            break;
        case 20:
            slot = 41;
            break;
        case 59:
            slot = 42;
            break;
        case 139:
            slot = 43;
            break;
        case 160:
            slot = 44;
            break;
        case 164:
            slot = 46;
            break;
        case 106:
            slot = 47;
            break;
        case 198:
            slot = 48;
            break;
        case 168:
            slot = 52;
            break;
        case 84:
            slot = 53;
            break;
        case 90:
            slot = 54;
            break;
        case 126:
            slot = 56;
            break;
        case 86:
            slot = 57;
            break;
        case 31:
        case 89:
            slot = 58;
            break;
        case 143:
            slot = 59;
            break;
        case 136:
            slot = 60;
            break;
        case 27:
        case 76:
        case 79:
        case 105:
            slot = 62;
            break;
        default:
            slot = 36;
            break;
        }
        // A pack handle is slot * 32769, which puts the slot both in the low 15 bits (bits(handle,
        // 32767, 0)) and from bit 15 up. Slot 37 gives 1212453, whose low 15 bits are 37.
        screen.slots[1] = EntityBehavior.loadPack(slot * 32769, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
        if (screen.type == 24)
        {
            // the match's sound channels 0..2 (exit 24 gives the pack back and empties them)
            screen.slots[11] = EntityBehavior.loadPack(9 * 32769, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
        }
        if (screen.type == 59)
        {
            // the second pack enter(59) reads texts 93..102 from: the localized text bundle 66L
            screen.slots[12] = EntityBehavior.loadPack(-2144763838, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
        }
    }

    // a screen's pack, once loaded, is bound to it (and to the match board) here
    public static boolean isReady(Sprite s)
    {
        switch (s.type)
        {
        case 133:
            return isLoaded(s);
        case 188:
            return s.slots[2] != null;
        case 206:
            return isLoaded((Sprite) s.slots[4]);
        default:
            // Every pack the screen needs must be in: slots[12] on 59 and slots[11] on 24 besides
            // slots[1]. Until then the screen is not ready and binds nothing.
            if (!isLoaded((Sprite) s.slots[1]) || s.type == 59 && !isLoaded((Sprite) s.slots[12])
                    || s.type == 24 && !isLoaded((Sprite) s.slots[11]))
            {
                return false;
            }
            Sprite pack = (Sprite) ((Sprite) s.slots[1]).slots[0];
            // Resources are bound once, while slots[2] is empty; release clears it so the next
            // prepare binds again.
            if (s.slots[2] == null)
            {
                ColoredLine.bindResources(pack, s);
            }
            Sprite handler = (Sprite) s.slots[5];
            if (handler != null && handler.type == 78 && handler.slots[51] == null)
            {
                ColoredLine.bindResources(pack, handler);
                // the match's portraits (type 146) take their art from the same pack: nothing else binds them
                ColoredLine.bindResources(pack, (Sprite) s.slots[7]);
            }
            if (s.type == 24)
            {
                // the match's sound channels 0..2 and their start positions from the pack prepare
                // took into slots[11]
                ColoredLine.loadEntries((Sprite) ((Sprite) s.slots[11]).slots[0], 0, 3, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0]);
            }
            return true;
        }
    }

    // gives back what prepare took (the pack is bound again on the next prepare) and stops the
    // handler that prepareScreen started
    public static void release(Sprite screen)
    {
        if (screen.slots[5] != null)
        {
            EntityBehavior.deactivate((Sprite) screen.slots[5]);
        }
        if (screen.slots[1] != null)
        {
            unload((Sprite) screen.slots[1], (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
            if (screen.type == 59)
            {
                unload((Sprite) screen.slots[12], (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
            }
            screen.slots[1] = null;
            screen.slots[2] = null;
        }
    }

    public static void setPhase(int v, Sprite animation)
    {
        animation.dirty = (short) v;
    }

    // menu is the type-119 router: slots[1] the screen manager, slots[0] the back holder
    public static void routeAction(int id, Sprite menu)
    {
        runAction(id, (Sprite) ((Sprite) menu.slots[1]).slots[0]);
    }

    public static void pushAndRoute(int id, Sprite menu)
    {
        ((Sprite) menu.slots[0]).slots[0] = ((Sprite) menu.slots[1]).slots[0];
        routeAction(id, menu);
    }

    // Action codes (menu items and soft keys carry them in counters[4]); the screen reached is
    // queued on the type-142 manager. -106 with no handler shows the first splash.
    //  -106 splash done: 99 -> 125 -> main menu 166    -1..-3 new match in mode 0..2, -25 next challenge
    //  -4 from the main menu: the challenge list 136; from its row: that challenge (mode 3), unless locked
    //  -5 profile: its name 84 once saved (there: a new one, asked 126), else a new one 122; -14 its edit 122
    //  -1 from the main menu: the computer's team 12, then 90, then the match; -2 from it: a new profile 122
    //  for each of the two players (-43), then the match
    //  -6 options 200, -7 help 164, -8 about 160, -9 records 59 (its -12 the statistics 143), -64 language 70
    //  -15 more games (list 139, or the WAP page)      -16/-20/-21 open the entry's link / buy / category URI
    //  -47/-48 after a match: award 20 while one is pending, rank 18, its -47 the main menu (in a cup with a
    //  round won, the cup's screen); -28 main menu; -11 the cup's screen 132, its -11 the round
    //  -13/-36/-43/-97/-103/25 back to the pushed screen, else the main menu; -10 exit
    //  -82/-92/-55/-58/-61 the options' toggles (stay), -64 pushes the options, -96 the language chosen, then back
    //  -31 pushes the match under the in-game menu 168, -32 asks (198) before -28 leaves it; with a saved match
    //  -1 asks (198) whether -34 goes on with it or -35 drops it for a new one
    public static boolean runAction(int action, Sprite handler)
    {
        Sprite registry = (Sprite) Game.getRoot().slots[9];
        Sprite back = (Sprite) registry.slots[15];
        Sprite saved = ((Sprite[]) ((Sprite) ((Sprite) registry.slots[4]).slots[0]).slots[0])[2];
        Sprite next;
        switch (action)
        {
        case -106:
            // after the splashes the language choice (70) on a first start whose locale asks for it
            // (ColoredLine.languageCode 2), while the options blob holds no saved language
            next = new Sprite(handler == null ? 99 : handler.type == 99 ? 125
                    : ColoredLine.languageCode(ColoredLine.text(System.getProperty("microedition.locale") + "")) == 2
                    && (((Sprite[]) ((Sprite) ((Sprite) registry.slots[4]).slots[0]).slots[0])[0].values[1] & 0x8000000) == 0 ? 70 : 166);
            break;
        case -31:
            // the match waits in the back holder, saved with the progress
            back.slots[0] = handler;
            saveOrLoadProgress(true);
            next = new Sprite(168);
            break;
        case -32:
            // the question box: left key (No: back to the match) and its text, the question, right key and its
            // text, the title (ColoredLine.enter 198)
            next = new Sprite(198);
            System.arraycopy(new int[] { -13, 6, 7, -28, 5, 9 }, 0, next.values, 7, 6);
            break;
        case -34:
            {
                // the saved match (ColoredLine.load 6) with its balls where they were (saveModel); a turn of the
                // player at the table begins (page 1) unless the frame had not begun
                Sprite holder = (Sprite) registry.slots[7];
                ColoredLine.load(EntityBehavior.getBlob(2, (Sprite) registry.slots[4]), holder);
                Sprite model = (Sprite) holder.slots[0];
                Sprite table = (Sprite) model.slots[5];
                // a two-player match's sides are the session's pair (EntityBehavior.getProfile), loaded with
                // the profiles: they register with their teams, whose packs name and colour them
                for (int i = 0; ColoredLine.getMode(model) == 1 && i < 2; i++)
                {
                    EntityBehavior.registerWithTeam(((Sprite[]) session().slots[4])[i], session());
                }
                for (int n = 0; n < 16; n++)
                {
                    if (((int[]) model.slots[12])[n] != -1)
                    {
                        ColoredLine.placeAt(((int[]) model.slots[12])[n], ((int[]) model.slots[13])[n], ((Sprite[]) table.slots[1])[n]);
                    }
                }
                // all 16 in play, as the rack (ObjectUtil.activate 161) counts them
                table.values[1] = 16;
                ((Sprite) model.slots[6]).values[6] = 16;
                ColoredLine.invalidate((Sprite) ((Sprite) model.slots[2]).slots[11]);
                if (ObjectUtil.stateOf(model) != 0)
                {
                    ObjectUtil.setState(1, model);
                }
                // a cup saved between its rounds goes on at its screen
                next = EntityBehavior.wonCupRound(model) ? cupScreen() : new Sprite(model, 24);
                break;
            }
        case -11:
            if (handler.type == 132)
            {
                return runAction(-1, handler);
            }
            // a cup from the menu: the one saved between its rounds, if any (EntityBehavior.settleMatch),
            // goes on; its screen's Play (-11) starts the round
            if ((saved.values[1] & 0x8000000) != 0)
            {
                ColoredLine.load(EntityBehavior.getBlob(2, (Sprite) registry.slots[4]), (Sprite) registry.slots[7]);
            }
            next = cupScreen();
            break;
        case -35:
            markValid(false, saved);
            action = -1;
        // -35 falls through with action -1 after clearing the saved match's valid bit. The
        // question below is therefore not asked again, and a new match starts.
        case -1:
        case -2:
        case -3:
        case -4:
        case -25:
            // -1 from the main menu with a valid saved match asks first. Left key -35 drops it,
            // right key -34 goes on with it.
            if (action == -1 && handler.type == 166 && (saved.values[1] & 0x8000000) != 0)
            {
                next = new Sprite(198);
                System.arraycopy(new int[] { -35, 6, 8, -34, 5, 10 }, 0, next.values, 7, 6);
                break;
            }
            if (action == -1 && (handler.type == 166 || handler.type == 198 || handler.type == 12))
            {
                // a match against the computer: first the team of its profile (12, one other than the
                // player's), then the confirmation (90)
                if (handler.type == 12)
                {
                    ColoredLine.selectAndRefresh(nested(1, ObjectUtil.child(0, (Sprite) handler.slots[19])).values[2], handler);
                }
                next = new Sprite(handler.type == 12 ? 90 : 12);
                break;
            }
            if (action == -2 && handler.type == 166)
            {
                // two players on one phone: each names a profile of the pair (session slots[4],
                // EntityBehavior.getProfile) on the profile screen in turn (-43), then they play; a
                // profile without a team (6) draws one, the second one other than the first's
                Sprite[] pair = (Sprite[]) session().slots[4];
                for (int i = 0; i < 2; i++)
                {
                    if (pair[i].values[0] == 6)
                    {
                        ColoredLine.pickRandomTeam(pair[i], pair[0].values[0], session());
                    }
                }
                session().slots[2] = pair[0];
                next = new Sprite(true, 122);
                break;
            }
            if (action == -4 && handler.type == 166)
            {
                // the challenge list (136): a row per level, done, unlocked or locked
                next = new Sprite(136);
                break;
            }
            {
                Sprite holder = (Sprite) registry.slots[7];
                int[] done = (int[]) ((Sprite) registry.slots[8]).slots[1];
                // the challenge's level (EntityBehavior.levelIndex): the next one after a won
                // challenge (ObjectUtil.activate 88 marks it) where the list would offer it (done,
                // or unlocked by the profile's rank), else the same again, as after a lost one
                if (action == -25 && Game.hasFlag(1 << 12, (Sprite) ((Sprite) holder.slots[0]).slots[7]) && holder.values[0] < 11
                        && (done[holder.values[0] + 1] == 1 || isUnlocked(holder.values[0] + 1, 3, 12, challengeUnlocks, (Sprite) session().slots[2])))
                {
                    holder.values[0]++;
                }
                if (action == -4)
                {
                    // the list's chosen row; a locked one (its state 0, EntityBehavior.updateSlotStates)
                    // starts nothing
                    Sprite list = (Sprite) handler.slots[19];
                    // Cell 0 of the row's state image marks a locked challenge. The action is
                    // consumed, and no screen is queued.
                    if (((EntityBehavior) nested(2, ObjectUtil.child(list.values[2], list))).cellIndex == 0)
                    {
                        return true;
                    }
                    holder.values[0] = list.values[2];
                }
                // The mode from the action: -1, -2, -3 and -4 give 0, 1, 2 and 3, and -25 (next
                // challenge) gives 3.
                holder.values[1] = action == -25 ? 3 : -1 - action;
                Sprite model = new Sprite(208);
                if (handler.type == 132)
                {
                    // a cup's round, started from the cup's screen, is the match's values[9]
                    model.values[9] = roundOf(holder);
                }
                holder.slots[0] = model;
                EntityBehavior.initModeSlots(model);
                ObjectUtil.initMatch(model);
                next = new Sprite(model, 24);
                break;
            }
        case -5:
            // PROFILE: a saved profile shows its name (84), where a new one is asked for first (126)
            next = handler.type == 166 && ((Sprite) session().slots[2]).enabled != 0 ? new Sprite(84)
                    : handler.type == 84 ? new Sprite(126) : new Sprite(true, 122);
            break;
        case -14:
            // the profile's edit (84): its colour, item and styles, gated by its points (ColoredLine.enter 122)
            next = new Sprite(false, 122);
            break;
        case -6:
            next = new Sprite(true, 200);
            break;
        case -7:
            next = new Sprite(164);
            break;
        case -8:
            next = new Sprite(160);
            break;
        case -9:
            next = new Sprite(59);
            break;
        case -12:
            // the statistics (143) over the records, which their back key gives back
            back.slots[0] = handler;
            next = new Sprite(143);
            break;
        case -64:
            back.slots[0] = handler;
            next = new Sprite(70);
            // id 18: the variant whose left key goes back (-97, ColoredLine.enter 70)
            next.values[1] = 18;
            break;
        case -82:
        case -92:
        case -55:
        case -58:
        case -61:
            {
                // the options' toggles (ColoredLine.enter 200): flip the setting, show it on the toggle
                Sprite settings = (Sprite) registry.slots[17];
                Sprite music = (Sprite) registry.slots[12];
                int on;
                switch (action)
                {
                case -82:
                    on = ObjectUtil.isVibrationOn() ? 0 : 1;
                    ColoredLine.setVibration(on != 0);
                    break;
                case -92:
                    // Each toggle flips a 0/1 setting with 1 - v; a value other than 0 or 1 would
                    // not flip. The new value, 1 on and 0 off, goes to the toggle.
                    on = music.enabled = (short) (1 - music.enabled);
                    if (on == 0)
                    {
                        // Turning music off also clears the music object.
                        Game.clear(music);
                    }
                    break;
                case -55:
                    on = settings.width = (short) (1 - settings.width);
                    break;
                case -58:
                    on = settings.enabled = (short) (1 - settings.enabled);
                    break;
                default:
                    on = settings.offsetX = (short) (1 - settings.offsetX);
                    break;
                }
                // the toggle of the chosen row (its pack's elements 4..8, as enter 200 takes them)
                ObjectUtil.setToggle((Sprite) ObjectUtil.element(4 + indexOfId((Sprite) handler.slots[19], action), (Sprite) handler.slots[2]), on, action);
                saveOrLoadProgress(true);
                return true;
            }
        case 24:
            // a selected entry of the more-games list (kind 8, handleSpecial -127) shows its buttons
            if (handler.type != 139)
            {
                return false;
            }
            EntityBehavior.updateButtonStates(((Sprite) handler.slots[19]).values[2], handler);
            Game.setFocus((Sprite) ObjectUtil.element(4, (Sprite) handler.slots[2]), Game.getRoot());
            return true;
        case -15:
            // Catalog mode 2 has no list screen. -15 then falls through and opens the WAP address
            // from the application properties.
            if (((Sprite) registry.slots[14]).values[4] != 2)
            {
                next = new Sprite(139);
                break;
            }
        case -16:
        case -20:
        case -21:
            {
                Game url;
                if (action == -15)
                {
                    url = appProperty(ColoredLine.text("MoreGames-WAP-URI"));
                }
                else
                {
                    Sprite entry = ((Sprite[]) handler.slots[20])[((Sprite) handler.slots[19]).values[2]];
                    // -16 opens the entry's own link. -20 and -21 read an application property
                    // named by the prefix joined with the entry's name.
                    url = action == -16 ? (Game) entry.slots[3]
                            : appProperty(Game.join(((Game) entry.slots[1]).data, ColoredLine.text(action == -20 ? "MG_BUYURI_" : "MG_CATURI_")));
                }
                // A failed platform request is dropped. The action still counts as handled.
                try
                {
                    ((thesimspool) globals.slots[4]).platformRequest(ObjectUtil.asString(url));
                }
                catch (Exception e)
                {
                }
                return true;
            }
        case -47:
        case -48:
            if (handler != null && handler.type == 18)
            {
                // the rank screen's next settles the match (a cup's round won is saved) and ends its
                // screens: at the cup's next round, else at the main menu; the match that -47 pushed
                // (update 88) has left
                EntityBehavior.settleMatch((Sprite) registry.slots[7]);
                saveOrLoadProgress(true);
                back.slots[0] = null;
                next = EntityBehavior.wonCupRound((Sprite) ((Sprite) registry.slots[7]).slots[0]) ? cupScreen() : new Sprite(166);
                break;
            }
            saveOrLoadProgress(true);
            // -48 ends a match that may have earned an award (update 88: every mode-0 end, a mode-3 end
            // with a medal pending); the award screen (20) shows one, its key (-47) the next one
            // pending, then the rank screen
            next = (action == -48 || handler != null && handler.type == 20)
                    && (pendingIndex((Sprite) registry.slots[8]) != -1 || Game.nextIndex((Sprite) registry.slots[8]) != -1)
                    ? new Sprite(20) : new Sprite(3, 18);
            break;
        case -28:
            // the match left for the main menu is over: neither the back holder nor the save keeps it,
            // unless it is a cup's round won (EntityBehavior.settleMatch saves it)
            back.slots[0] = null;
            // Cleared before settleMatch, which sets it again for a cup round won.
            markValid(false, saved);
            EntityBehavior.settleMatch((Sprite) registry.slots[7]);
            saveOrLoadProgress(true);
            next = new Sprite(166);
            break;
        case -43:
        case -36:
            // Only the profile screen runs this block. Other handlers of -43/-36, and a profile
            // outside the pair, fall through to -96 and then to the back screens.
            if (handler.type == 122)
            {
                // the profile screen's confirm (its right key, ColoredLine.enter 122): a new profile
                // (offsetX) takes the typed name and the team (row 1), and the computer's profile draws a
                // team other than it; both take the two colours (rows 2, 3) and the colour, item and
                // styles (rows 4-7, the profile's own unless edited)
                Sprite rows = (Sprite) handler.slots[19];
                Sprite profile = (Sprite) session().slots[2];
                if (handler.offsetX != 0)
                {
                    ObjectUtil.assign((Game) nested(3, nested(1, ObjectUtil.child(0, rows))).slots[6], (Game) profile.slots[3]);
                    setTeam(nested(1, ObjectUtil.child(1, rows)).values[2], true, profile);
                    profile.enabled = 1;
                    ColoredLine.pickRandomTeam((Sprite) session().slots[3], profile.values[0], session());
                }
                for (int i = 0; i < 2; i++)
                {
                    Game.setColor(i, nested(1, ObjectUtil.child(2 + i, rows)).values[2], (Sprite) profile.slots[2]);
                }
                profile.values[2] = nested(1, ObjectUtil.child(4, rows)).values[2];
                profile.values[7] = nested(1, ObjectUtil.child(5, rows)).values[2];
                profile.values[1] = nested(1, ObjectUtil.child(6, rows)).values[2];
                profile.values[5] = nested(1, ObjectUtil.child(7, rows)).values[2];
                saveOrLoadProgress(true);
                Sprite[] pair = (Sprite[]) session().slots[4];
                // The pair is named in order. After the second profile the player's own is active
                // again and -2 is run once more, so the pair's teams are drawn before the match.
                if (profile == pair[1])
                {
                    session().slots[2] = session().slots[1];
                    return runAction(-2, handler);
                }
                if (profile == pair[0])
                {
                    session().slots[2] = pair[1];
                    next = new Sprite(true, 122);
                    break;
                }
            }
        case -96:
            // Only the language screen changes the language; -96 then falls through to go back
            // like -13.
            if (handler.type == 70)
            {
                // the language screen's confirm (its left key, ColoredLine.enter 70, and its rows): the
                // row's language; the screens built from now on load the texts of that language
                short language = ((short[]) ((Sprite) registry.slots[11]).slots[0])[((Sprite) handler.slots[19]).values[2]];
                ColoredLine.setCurrentLanguage(language);
                // the curtain keeps the pack bound at boot (ObjectUtil.step), which nothing takes
                // again: marked with the new language, update 142 does not drop it with the others
                ColoredLine.setLanguage(language, (Sprite) ((Sprite) registry.slots[9]).slots[0]);
                saveOrLoadProgress(true);
            }
        case -13:
        case -97:
        case -103:
        case 25:
            // a profile of the pair left unnamed: the player's own is the active one again
            session().slots[2] = session().slots[1];
            next = (Sprite) back.slots[0];
            back.slots[0] = null;
            if (next == null)
            {
                next = new Sprite(166);
            }
            break;
        case -10:
            ColoredLine.queueEvent(0, 4, (thesimspool) globals.slots[4]);
            return true;
        default:
            return false;
        }
        Sprite manager = (Sprite) registry.slots[16];
        // A screen already waiting in slots[1] is not replaced. The new one waits in slots[2].
        // Otherwise it waits in slots[1], and the current screen moves to slots[3] for the manager
        // to leave.
        if (manager.slots[1] != null)
        {
            manager.slots[2] = next;
        }
        else
        {
            manager.slots[1] = next;
            manager.slots[3] = manager.slots[0];
            manager.slots[0] = null;
        }
        // The manager is put on the update list so that it makes the change on the next frame.
        activate((Sprite) manager.slots[4]);
        return true;
    }

    // the cup's screen: its left key goes back (-13, its pack's text 20)
    public static Sprite cupScreen()
    {
        Sprite screen = new Sprite(132);
        screen.values[9] = -13;
        screen.values[10] = 20;
        return screen;
    }

    // the cup played is the first not won (the career's slots[0]): each won cup opens the next, the
    // last is played again once all are won
    public static int cupOf(Sprite stats)
    {
        int cup = 0;
        // Counts the won cups from the start. Cup 2 is played while cups 0 and 1 are won and 2 is
        // not.
        while (cup < 10 && ((int[]) stats.slots[0])[cup] != 0)
        {
            cup++;
        }
        return cup;
    }

    // the round a cup goes on with: the one after the holder's match when that was a round won
    // before the final (EntityBehavior.wonCupRound), else the first
    public static int roundOf(Sprite holder)
    {
        Sprite last = (Sprite) holder.slots[0];
        // A round won goes on with the round after it; anything else starts at round 0.
        return EntityBehavior.wonCupRound(last) ? ColoredLine.cupRound(last) + 1 : 0;
    }

    public static void setMoreGamesMode(int mode, Sprite catalog)
    {
        catalog.values[4] = mode;
    }

    // takes the object off the update list (for EntityBehavior.commitDrop, which nothing calls)
    public static void beginDrop(Sprite state)
    {
        EntityBehavior.deactivate(state);
    }

    // drops the reference resolveSlot gave the entry and its dependencies; like ColoredLine.unpin,
    // an entry is released once neither referenced (values[1] low bits) nor pinned (cache.slots[2])
    public static void unload(Sprite entry, Sprite cache)
    {
        int handle = entry.values[0];
        // The reference count lives in the low 14 bits of values[1] and never goes below 0. A
        // second unload of a released entry changes nothing.
        if (bits(entry.values[1], 16383, 0) != 0)
        {
            entry.values[1]--;
        }
        // The entry is released only when both counts are 0. A pin in the cache's table keeps it
        // even with no references.
        if (bits(entry.values[1], 16383, 0) == 0 && bits(((int[]) cache.slots[2])[bits(handle, 32767, 0)], 65535, 0) == 0)
        {
            ColoredLine.releaseChild(entry);
        }
        // Room for up to 21 dependencies. Each dependency is unloaded in turn, and so are its own.
        int[] dependents = new int[21];
        int count = EntityBehavior.getDependencies(handle, dependents, cache);
        for (int i = 0; i < count; i++)
        {
            unload(((Sprite[]) cache.slots[1])[bits(dependents[i], 32767, 0)], cache);
        }
    }

    // the profile gives up its team: slots[5] of the type-175 manager holds each team's profile
    public static void detach(Sprite profile, Sprite mgr)
    {
        ((Sprite[]) mgr.slots[5])[profile.values[0]] = null;
    }

    // a type-77 bundle (or the bundle of a type-133 entry) that has finished loading
    public static boolean isLoaded(Sprite bundle)
    {
        if (bundle != null && bundle.type == 133)
        {
            bundle = (Sprite) bundle.slots[0];
        }
        // The low byte of dirty is 6 once a bundle has finished loading; null counts as not
        // loaded.
        return bundle != null && (byte) bundle.dirty == 6;
    }

    public static boolean isValid(Sprite entry)
    {
        return entry.slots[0] != null;
    }

    // the entry is pinned already (low 16 bits of its cache counter)
    public static boolean isPinned(int handle, Sprite cache)
    {
        // The cache table is indexed by the handle's low 15 bits. Its low 16 bits count the pins.
        return bits(((int[]) cache.slots[2])[bits(handle, 32767, 0)], 65535, 0) != 0;
    }

    // the frames the main loop has run (GameScreen.run); EntityBehavior.pin stamps it into a pin
    public static short frames;

    public static short getFrameCounter()
    {
        return frames;
    }

    // the rank (profile values[6]) from which each entry of the four unlock groups is offered: the
    // styles, colours and items of the profile (ColoredLine.enter 122) and the challenges
    // (EntityBehavior.updateSlotStates); entry i of n from rank i * 12 / n
    public static final int[] styleUnlocks = { 0, 4, 8 };
    public static final int[] colorUnlocks = { 0, 1, 3, 4, 6, 7, 9, 10 };
    public static final int[] itemUnlocks = { 0, 2, 4, 6, 8, 10 };
    public static final int[] challengeUnlocks = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
    // the ranks 0..12 (EntityBehavior.rankBand names them)
    public static final int levelCount = 13;

    public static Sprite session()
    {
        return (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[19];
    }

    // the six type-206 team objects of the type-175 manager; nothing else calls
    // EntityBehavior.createTeams, so they are made on first use; team 6 (none) has none
    public static Sprite getTeam(int team, Sprite mgr)
    {
        Vector teams = (Vector) ((Sprite) mgr.slots[0]).slots[0];
        // The teams are made the first time any of them is asked for, when the vector is still
        // empty.
        if (teams.size() == 0)
        {
            EntityBehavior.createTeams(mgr);
            // the ten kit colours (2 x 5, ColoredLine.applyColors) come with the team's picture pack
            // (ObjectUtil.assignTo); the table is empty until then
            for (int i = 0; i < 6; i++)
            {
                ((Sprite) teams.elementAt(i)).slots[5] = new short[10][];
            }
        }
        // Team 6 and above has no object and gives null.
        return team < 6 ? (Sprite) teams.elementAt(team) : null;
    }

    // the current language code, held by the type-73 language table
    public static short currentLanguage()
    {
        return EntityBehavior.getLanguage((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[11]);
    }

    // the language screen opens on the row of the current language
    public static int languageIndex(int lang, Sprite screen)
    {
        return EntityBehavior.indexOf((short) lang, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[11]);
    }

    // a profile takes a team (values[0]); with flag it registers with the team's object
    // (EntityBehavior.registerWithTeam), which takes the team's pictures and kit colours
    public static void setTeam(int team, boolean flag, Sprite profile)
    {
        profile.values[0] = team;
        if (flag)
        {
            EntityBehavior.registerWithTeam(profile, session());
        }
    }

    public static void choose(int index, Sprite screen)
    {
        setTeam(index, true, ObjectUtil.current(screen));
    }

    // the chosen team's pictures are not being loaded any more (counters[1], see update 175)
    public static boolean hasPictures(Sprite teamObj)
    {
        return teamObj.counters[1] == 0;
    }

    public static boolean isLinked(Sprite teamObj)
    {
        return isLoaded((Sprite) teamObj.slots[4]);
    }

    // slots[4] holds the team's picture pack (released by ColoredLine.releaseImage)
    public static boolean hasPack(Sprite teamObj)
    {
        return teamObj != null && teamObj.slots[4] != null;
    }

    // the teams a profile holds (slots[5]) take their picture pack (bundles 14..19) and wait for it:
    // update(175) finishes the members marked in counters[1]
    public static void rebuild(Sprite mgr)
    {
        for (int i = 0; i < 6; i++)
        {
            // Only teams held by a profile and still without a pack load one. A team already
            // loading is not loaded twice.
            if (((Sprite[]) mgr.slots[5])[i] != null && !hasPack(getTeam(i, mgr)))
            {
                getTeam(i, mgr).slots[4] = EntityBehavior.loadPack((14 + i) * 32769, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
                ColoredLine.awaitTeamPictures(i, mgr);
            }
        }
    }

    // the item choice 0..5 (values[7]) as the handle of slots 29..34, as colorHandle does for 21..28
    public static int itemHandle(Sprite profile)
    {
        int item = profile.values[7];
        if (item < 0 || item > 5)
        {
            item = 0;
        }
        // An item outside 0..5 is taken as 0. Item 2 gives (29 + 2) * 32769 = 1015839.
        return (29 + item) * 32769;
    }

    public static boolean isUnlocked(int i, int group, int count, int[] table, Sprite profile)
    {
        return profile.values[6] >= table[i];
    }

    // A match is over (updateState 88, before it looks for an award to show). The career (registry
    // slots[8]) counts it in its mode 0..2 for the first player: won or lost
    // (slots[3], slots[2]; bit 2 of the rules' result word: the player at the table won), the balls
    // of his group down (practice: every ball, slots[7]), the wins at his own shot (slots[4]), the
    // run of wins (slots[6]) and the best run (slots[5]); a won challenge (mode 3) is done at its
    // level (slots[1]). A match won against the computer, and a challenge the first time, earns the
    // profile a rank's points (values[3]; values[4] keeps the points before, where the rank screen's
    // bar starts) and the rank they reach (values[6]); each unlock group with an entry the new rank
    // reaches has its notice waiting (slots[0], the rank screen's texts 23 + group). The three
    // medal rows reach their grades at EntityBehavior.pickThreshold: wins against the computer,
    // challenges done, points; a grade reached (slots[8]) and not shown (its slots[9] entry not 2)
    // waits for the award screen (pendingIndex).
    public static void recordResult(Sprite model)
    {
        Sprite stats = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
        Sprite profile = (Sprite) session().slots[2];
        Sprite first = ((Sprite[]) model.slots[4])[0];
        Sprite[] balls = (Sprite[]) ((Sprite) model.slots[5]).slots[1];
        int mode = ColoredLine.getMode(model);
        boolean atTable = model.slots[3] == first;
        // Bit 2 of the rules' result word says the player at the table won. The first player won
        // exactly when that agrees with his being at the table. Set with the first away gives a
        // loss; clear with the first away gives a win.
        boolean won = ((((Sprite) model.slots[6]).values[3] & 4) != 0) == atTable;
        boolean earned = won && mode == 0;
        if (mode < 3)
        {
            int[][] counts = { (int[]) stats.slots[3], (int[]) stats.slots[2], (int[]) stats.slots[7], (int[]) stats.slots[4], (int[]) stats.slots[6], (int[]) stats.slots[5] };
            counts[won ? 0 : 1][mode]++;
            // Ball 0, the cue ball, is never counted. The black (8) counts only in practice (mode
            // 2), where every ball down counts.
            for (int n = 1; n < 16; n++)
            {
                if (!Game.isOnTable(balls[n]) && (mode == 2 || n != 8 && Game.groupOf(n) == first.values[0]))
                {
                    counts[2][mode]++;
                }
            }
            counts[3][mode] += won && atTable ? 1 : 0;
            // The run of wins starts again at 0 on a loss. The best run is taken after the run is
            // updated, so a win that beats it is kept.
            counts[4][mode] = won ? counts[4][mode] + 1 : 0;
            counts[5][mode] = Math.max(counts[5][mode], counts[4][mode]);
        }
        else if (won)
        {
            int level = EntityBehavior.levelIndex((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]);
            // A challenge earns points only the first time its level is done. Its done mark is 0
            // before this line and 1 after.
            earned = ((int[]) stats.slots[1])[level] == 0;
            ((int[]) stats.slots[1])[level] = 1;
        }
        // a cup's round: a lost one ends the cup, the final (round 3) won wins it, its entry 1 waiting
        // for the award screen (Game.nextIndex); the match is stopped (EntityBehavior.wonCupRound)
        if (ColoredLine.cupRound(model) >= 0 && !won)
        {
            model.values[9] = -1;
        }
        if (ColoredLine.cupRound(model) == 3 && won && ((int[]) stats.slots[0])[cupOf(stats)] == 0)
        {
            ((int[]) stats.slots[0])[cupOf(stats)] = 1;
        }
        // The match is stopped before the points and medals, and the progress is saved last, so
        // the save holds the new career and profile.
        Game.stop(model);
        profile.values[4] = profile.values[3];
        if (earned)
        {
            profile.values[3] += ObjectUtil.scoreFor(1);
            int rank = profile.values[6];
            // The rank climbs while the points reach the next rank's score. It stops at levelCount
            // - 1 (12), the last rank.
            while (rank < levelCount - 1 && profile.values[3] >= ObjectUtil.scoreFor(rank + 1))
            {
                rank++;
            }
            int[][] tables = { styleUnlocks, colorUnlocks, itemUnlocks, challengeUnlocks };
            for (int group = 0; group < 4; group++)
            {
                for (int i = 0; i < tables[group].length; i++)
                {
                    // Flags a group when an entry's rank lies above the old rank and at or below
                    // the new one. profile.values[6] must still hold the old rank here, so it is
                    // set only after this loop.
                    if (tables[group][i] > profile.values[6] && tables[group][i] <= rank)
                    {
                        ((boolean[]) profile.slots[0])[group] = true;
                    }
                }
            }
            profile.values[6] = rank;
        }
        int done = 0;
        for (int i = 0; i < 12; i++)
        {
            done += ((int[]) stats.slots[1])[i];
        }
        // Row 0 counts wins against the computer (mode 0 of the won counts), row 1 the challenges
        // done, row 2 the profile's points.
        int[] reached = { ((int[]) stats.slots[3])[0], done, profile.values[3] };
        for (int row = 0; row < 3; row++)
        {
            // Grades are tried in rising order against the row's best so far, so the row ends at
            // the highest grade reached. A grade is never lowered. The -1 that pendingIndex skips
            // means no grade is reached yet.
            for (int grade = 0; grade < 3; grade++)
            {
                if (reached[row] >= EntityBehavior.pickThreshold(row, grade) && grade > ((int[]) stats.slots[8])[row])
                {
                    ((int[]) stats.slots[8])[row] = grade;
                }
            }
        }
        saveOrLoadProgress(true);
    }

    // a profile without a name (the computer's, a player's never named) goes by its team's name,
    // element 13 of the team's pack, once that is in
    public static Game getPlayerName(int i, Sprite matchScreen)
    {
        Sprite profile = EntityBehavior.getProfile(i, matchScreen);
        Sprite team = getTeam(profile.values[0], session());
        // A profile whose name is empty uses its team's name, but only once the team's pack is in.
        if (Game.length(((Game) profile.slots[3]).data) == 0 && team != null && isLinked(team))
        {
            return (Game) ObjectUtil.element(13, (Sprite) ((Sprite) team.slots[4]).slots[0]);
        }
        return (Game) profile.slots[3];
    }

    // a medal row whose reached grade (slots[8]) is not yet marked shown (2, as the records screen
    // reads it) in the 3x3 grid (slots[9]); Game.markDone sets that mark
    public static int pendingIndex(Sprite stats)
    {
        for (int i = 0; i < 3; i++)
        {
            int grade = ((int[]) stats.slots[8])[i];
            // The first row whose reached grade is not yet marked shown, 2 in the grid; -1 when
            // none waits.
            if (grade >= 0 && ((int[][]) stats.slots[9])[i][grade] != 2)
            {
                return i;
            }
        }
        return -1;
    }

    // Pocket from its two jaw points and the angles of its jaw walls (16.16, from +x towards -z):
    // each wall leaves its jaw point along (cos a, -sin a), their mean is the pocket's way out of
    // the table. The sink lies r beyond the mouth's middle towards the corner; the balls are drawn
    // to it (moveInPocket) and the computer aims at it (values[1]/[3], pushOut). The five shapes
    // are lines with a unit normal towards their free side: the jaw walls (slots[3], [4], facing
    // the throat), the mouth (slots[2], facing out, two radii inside the jaws: a ball that is
    // back on the table and rolls out of the pocket leaves it there), and walls one and two radii
    // behind the sink (slots[1] holds a dropping ball, slots[0] any ball).
    public static void addPocket(int id, int pocket, int x1, int z1, int x2, int z2, int angA, int angB, int r, Sprite table)
    {
        int mx = (x1 + x2) >> 1;
        int mz = (z1 + z2) >> 1;
        int x = mx;
        int z = mz;
        if (r != 0)
        {
            // The sink moves r towards the nearer corner: left of half the table width (values[8])
            // it goes -r, right of it +r. The same holds for z against values[2].
            x += x < table.values[8] >> 1 ? -r : r;
            z += z < table.values[2] >> 1 ? -r : r;
        }
        int ax = ColoredLine.cosine(16, angA) + ColoredLine.cosine(16, angB);
        int az = -Game.sine(16, angA) - Game.sine(16, angB);
        // The two unit wall directions are summed and normalised here. The >> 16 keeps the squared
        // length in 16.16 for sqrt. If the walls point in opposite directions the length is 0 and
        // the long division below throws.
        int length = ColoredLine.sqrt(16, (int) ((long) ax * ax + (long) az * az >> 16));
        ax = (int) (((long) ax << 16) / length);
        az = (int) (((long) az << 16) / length);
        Sprite jawA = new Sprite(id, x1, z1, Game.sine(16, angA), ColoredLine.cosine(16, angA));
        Sprite jawB = new Sprite(id + 1, x2, z2, Game.sine(16, angB), ColoredLine.cosine(16, angB));
        // Each jaw wall's normal must face the mouth's middle. Where the middle lies on the
        // negative side, the wall is rebuilt with its normal turned round.
        if (sideOf(mx, mz, false, jawA) < 0)
        {
            jawA = new Sprite(id, x1, z1, -jawA.values[13], -jawA.values[14]);
        }
        if (sideOf(mx, mz, false, jawB) < 0)
        {
            jawB = new Sprite(id + 1, x2, z2, -jawB.values[13], -jawB.values[14]);
        }
        // The mouth sits two radii (4228) inside the midpoint, against the way out. A ball rolling
        // back out is caught before it clears the jaws.
        Sprite mouth = new Sprite(id + 2, mx - (int) ((long) ax * 4228 >> 16), mz - (int) ((long) az * 4228 >> 16), ax, az);
        // rim and back lie one and two radii past the sink along the way out. Their normals face
        // back towards the table.
        Sprite rim = new Sprite(id + 3, x + (int) ((long) ax * 2114 >> 16), z + (int) ((long) az * 2114 >> 16), -ax, -az);
        Sprite back = new Sprite(id + 4, x + (int) ((long) ax * 4228 >> 16), z + (int) ((long) az * 4228 >> 16), -ax, -az);
        ((Sprite[]) table.slots[2])[pocket] = new Sprite(pocket, x, z, jawA, jawB, mouth, rim, back, x, z, x, z);
    }

    // rotation by angle about the unit axis (both with `bits` fraction bits) as a 4.28 quaternion
    public static void initRotation(Sprite axis, int angle, int bits, Sprite q)
    {
        // A quaternion uses half the rotation angle.
        int half = angle >> 1;
        int sine = Game.sine(bits, half);
        // Converts the half angle's cosine from `bits` fraction bits to 28. With bits 16 that is a
        // left shift of 12.
        q.values[0] = ColoredLine.cosine(bits, half) << 28 - bits;
        for (int k = 0; k < 3; k++)
        {
            // The axis times the sine carries 2 * bits fraction bits. The right shift by 2 * bits
            // - 28 brings it to 28, which is 4 when bits is 16.
            q.values[1 + k] = (int) ((long) axis.values[k] * sine >> 2 * bits - 28);
        }
    }

    public static void setRotation(int w, int x, int y, int z, Sprite q)
    {
        q.values[0] = w;
        q.values[1] = x;
        q.values[2] = y;
        q.values[3] = z;
    }

    // the caller has turned dir into the upper half, so its x component fixes the angle
    public static int angleOf(Sprite dir, Sprite board)
    {
        return ColoredLine.angleOf(dir.values[0]);
    }

    // A ball closer than its radius (2114) to a wall (an edge of the table, type 32, or a pocket's
    // line, type 87) and moving into it rebounds: 0.8 of its speed into the wall comes back, and
    // its side spin (values[11]) gives it speed along the wall. The rules (the match's slots[6])
    // count the cushions touched: values[1] by any ball, values[0] by the object balls; a
    // challenge goal of type 203 (the rules' slots[3]) counts them too: values[2] by any ball,
    // values[1] by the cue ball before it meets a ball (the rules' values[4] still 18).
    public static void collide(Sprite wall, Sprite ball, Sprite world)
    {
        int side = sideOf(ball.values[4], ball.values[6], false, wall);
        int nx = EntityBehavior.normalX(wall);
        int nz = ObjectUtil.normalZ(wall);
        int speed = (int) ((long) ball.values[7] * nx + (long) ball.values[9] * nz >> 16);
        // Only a ball inside one radius of the line and moving against its normal rebounds. A ball
        // moving away (speed >= 0) is left alone, so it cannot be bounced twice while it leaves.
        if (side > -2114 && side < 2114 && speed < 0)
        {
            // Turns the 0.8 rebound into a velocity change: back is -speed - 0.8*speed (52429 /
            // 65536 is about 0.8), so adding it along the normal leaves 0.8 of the speed going
            // out. With speed -65536 (1.0 into the wall), back is 65536 + 52429 = 117965, and the
            // new normal speed is 52429.
            int back = -speed - (int) ((long) speed * 52429 >> 16);
            // Spin times the radius, over 4: 2114 / 2^18 is 2114 / 4 in 16.16. A spin of 65536
            // gives 528 along the wall.
            int along = (int) ((long) ball.values[11] * 2114 >> 18);
            ColoredLine.addVelocity((int) ((long) back * nx - (long) along * nz >> 16), 0, (int) ((long) back * nz + (long) along * nx >> 16), ball);
            Sprite rules = (Sprite) ((Sprite) world.slots[10]).slots[6];
            rules.values[1]++;
            if (ball.values[0] != 0)
            {
                rules.values[0]++;
            }
            Sprite goal = (Sprite) rules.slots[3];
            if (goal != null && goal.type == 203)
            {
                goal.values[2]++;
                goal.values[1] += ball.values[0] == 0 && rules.values[4] == 18 ? 1 : 0;
            }
        }
    }

    // signed distance (16.16) of (x, z) from the wall, positive on its free side (the side its
    // normal points to); flag turns the sign. An edge (type 32) lies at values[13] across its
    // axis.
    public static int sideOf(int x, int z, boolean flag, Sprite wall)
    {
        int nx = EntityBehavior.normalX(wall);
        int nz = ObjectUtil.normalZ(wall);
        int px = wall.type == 87 ? wall.values[4] : nx != 0 ? wall.values[13] : 0;
        int pz = wall.type == 87 ? wall.values[6] : nz != 0 ? wall.values[13] : 0;
        // Projects (x - point) on the unit normal: 16.16 times 16.16 shifted by 16 leaves 16.16. A
        // pocket line (87) passes through its point (values[4], values[6]), and an edge lies at
        // values[13] on the axis of its normal.
        int side = (int) ((long) nx * (x - px) + (long) nz * (z - pz) >> 16);
        return flag ? -side : side;
    }

    // another ball on the table lies within a ball's width (4228) of the straight path from -> to
    public static boolean isBlocked(Sprite from, Sprite to, Sprite world)
    {
        Sprite table = (Sprite) EntityBehavior.getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[5];
        int dx = to.values[4] - from.values[4];
        int dz = to.values[6] - from.values[6];
        int length = ColoredLine.sqrt(16, (int) ((long) dx * dx + (long) dz * dz >> 16));
        // From and to at the same spot leave no path. Returning early also keeps the divisions
        // below off a zero length.
        if (length == 0)
        {
            return false;
        }
        for (int i = 0; i < table.values[1]; i++)
        {
            Sprite ball = ((Sprite[]) table.slots[1])[i];
            if (ball != from && ball != to && Game.isOnTable(ball))
            {
                int px = ball.values[4] - from.values[4];
                int pz = ball.values[6] - from.values[6];
                // Both projections are 16.16: a 32-fraction-bit product divided by the 16.16
                // length. A ball counts only strictly between the two ends and less than two radii
                // off the line.
                long along = ((long) px * dx + (long) pz * dz) / length;
                long across = ((long) px * dz - (long) pz * dx) / length;
                if (along > 0 && along < length && across > -4228 && across < 4228)
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInactive(Sprite ball)
    {
        return !ColoredLine.isMoving(ball);
    }

    // one of the board's two 600 ms scroll animations (slots[21], slots[22]) is still running
    public static boolean isBusy(Sprite board)
    {
        Sprite scroll = (Sprite) board.slots[21];
        return !Game.isStopped(scroll) && scroll.values[2] < 600 || ColoredLine.isWaiting(board);
    }

    public static boolean isSelectable(Sprite ball)
    {
        return !Game.isOffTable(ball);
    }

    // ball belongs to the group of the player at the table (any ball while no group is set), the
    // same test EntityBehavior.countPot makes, or is the black once that group is down.
    // It is given the rules (169) or the table (44), which hold the match model in slots[2] and
    // slots[3]. Ball 0 is no target called (page 67 goes on with it, the table draws no mark on it).
    public static boolean isAvailable(int ball, Sprite rules)
    {
        // Type 44 holds the match in slots[3], the others in slots[2].
        Sprite match = (Sprite) rules.slots[rules.type == 44 ? 3 : 2];
        int group = ((Sprite) match.slots[3]).values[0];
        // Once a group is set, the black is a target only after that group is cleared.
        if (ball == 8 && group != -1)
        {
            return Game.cleared(match);
        }
        // Ball 0, and every ball while no group is set, passes.
        return ball == 0 || group == -1 || Game.groupOf(ball) == group;
    }

    public static boolean isOpen(int seg, Sprite path)
    {
        return ((boolean[]) path.slots[0])[seg];
    }

    // the shooter has no group yet (values[0] -1): the group of the first ball potted in the shot,
    // 0 the solids 1-7, 1 the stripes 9-15, 2 none (computeFlags bits 5, 4, 6)
    public static int pottedGroup(Sprite rules)
    {
        // The balls are checked from 1 upwards, so when a solid and a stripe drop in one shot, the
        // solid's group is taken. The black never decides a group.
        for (int n = 1; n < 16; n++)
        {
            if (n != 8 && ((boolean[]) rules.slots[0])[n])
            {
                return n > 8 ? 1 : 0;
            }
        }
        return 2;
    }

    // Aim guide, the path (type 82: int[3][4] slots[6], see Game.pointCoord) that the table draws
    // from segment values[0] down. Segment 1 goes from the cue ball (the path's table is slots[5])
    // along the cue's heading to the first ball on the table it would meet, or else to the cushion
    // (reach). aim is the cue's yaw quaternion (w, 0, y, 0); it turns the cue's forward (0, 0, -1)
    // to (-2wy, y*y - w*w) (EntityBehavior.faceDirection). A ball met gets the ghost ball (slots[1])
    // where the cue ball touches it, two radii from its centre (272 is that distance squared, as in
    // pushOut), the path dirty (the table shows its marker there) and segment 2, the way that ball
    // goes: from its centre away from the ghost ball. The segments' flags pick their colours
    // (isOpen).
    public static void updateAimPath(Sprite aim, boolean flag, Sprite path)
    {
        Sprite table = (Sprite) path.slots[5];
        Sprite cue = ((Sprite[]) table.slots[1])[0];
        Sprite way = (Sprite) path.slots[2];
        // The quaternion is 4.28, so w*y has 56 fraction bits. Shifting by 39 instead of 40
        // doubles it and leaves 16.16, which gives -2wy as the heading's x.
        way.values[0] = -(int) ((long) aim.values[0] * aim.values[2] >> 39);
        // (w*w - y*y) >> 40 turns 56 fraction bits into 16.16; negated, it is y*y - w*w, the
        // heading's z.
        way.values[2] = -(int) ((long) aim.values[0] * aim.values[0] - (long) aim.values[2] * aim.values[2] >> 40);
        int distance = reach(1, cue.values[4], cue.values[6], way, path);
        Sprite met = null;
        // Starts at 1: index 0 is the cue ball itself.
        for (int i = 1; i < table.values[1]; i++)
        {
            Sprite ball = ((Sprite[]) table.slots[1])[i];
            int px = ball.values[4] - cue.values[4];
            int pz = ball.values[6] - cue.values[6];
            int along = (int) ((long) px * way.values[0] + (long) pz * way.values[2] >> 16);
            int across = (int) ((long) px * way.values[2] - (long) pz * way.values[0] >> 16);
            // A ball behind the cue (along <= 0) or more than two radii off the line cannot be
            // met. The nearest touch wins over later balls and over the cushion distance from
            // reach.
            if (Game.isOnTable(ball) && along > 0 && across > -4228 && across < 4228)
            {
                // Pulls the contact back from the closest approach by sqrt(272 - across^2), half
                // the chord of a two-radius circle. With across 0 the ghost ball stops 4228 short
                // of the ball's centre.
                int touch = along - ColoredLine.sqrt(16, 272 - (int) ((long) across * across >> 16));
                if (touch < distance)
                {
                    distance = touch;
                    met = ball;
                }
            }
        }
        path.values[0] = 1;
        path.dirty = 0;
        ((boolean[]) path.slots[0])[0] = true;
        ((boolean[]) path.slots[0])[1] = flag;
        ((boolean[]) path.slots[0])[2] = flag;
        if (met != null)
        {
            int[] points = ((int[][]) path.slots[6])[1];
            points[2] = cue.values[4] + (int) ((long) way.values[0] * distance >> 16);
            points[3] = cue.values[6] + (int) ((long) way.values[2] * distance >> 16);
            Game.setPosition(points[2], 2114, points[3], (Sprite) path.slots[1]);
            Sprite after = (Sprite) path.slots[3];
            // Divides by 4228, the touch distance, so (ball - ghost) becomes a unit vector in
            // 16.16. This holds only because the ghost ball sits exactly two radii from the met
            // ball.
            after.values[0] = (int) (((long) (met.values[4] - points[2]) << 16) / 4228);
            after.values[2] = (int) (((long) (met.values[6] - points[3]) << 16) / 4228);
            reach(2, met.values[4], met.values[6], after, path);
            path.values[0] = 2;
            path.dirty = 1;
        }
    }

    // Segment seg of the aim path from (x, z) along the unit way to the first side of the path's
    // bounds it gets to (values[2..5]: the centre and the half sizes of the box a ball's centre
    // keeps to on the table); the distance (16.16). The way is followed four table widths, past
    // any side, and cut where it leaves the box.
    public static int reach(int seg, int x, int z, Sprite way, Sprite path)
    {
        int[] points = ((int[][]) path.slots[6])[seg];
        int endX = x + (way.values[0] << 2);
        int endZ = z + (way.values[2] << 2);
        int part = 65536;
        if (endX > path.values[2] + path.values[4])
        {
            part = ColoredLine.fixedRatio(x, endX, -path.values[2] - path.values[4]);
        }
        else if (endX < path.values[2] - path.values[4])
        {
            part = ColoredLine.fixedRatio(x, endX, path.values[4] - path.values[2]);
        }
        int cut = 65536;
        if (endZ > path.values[3] + path.values[5])
        {
            cut = ColoredLine.fixedRatio(z, endZ, -path.values[3] - path.values[5]);
        }
        else if (endZ < path.values[3] - path.values[5])
        {
            cut = ColoredLine.fixedRatio(z, endZ, path.values[5] - path.values[3]);
        }
        // The nearer of the two box sides ends the segment. 65536 (the whole probe) stays when
        // neither is crossed.
        part = cut < part ? cut : part;
        points[0] = x;
        points[1] = z;
        points[2] = x + (int) ((long) (endX - x) * part >> 16);
        points[3] = z + (int) ((long) (endZ - z) * part >> 16);
        // part is the fraction (16.16) of the four-unit probe kept inside the box, so the distance
        // is part * 4. A probe cut at 32768 (half) gives 131072, 2.0 in 16.16.
        return part << 2;
    }

    public static Sprite[] pool;
    public static int poolTop = -1;
    public static Sprite[] spritePool;
    public static int spritePoolTop = -1;
    public static int[] scratch = new int[8];
    // colour rows of the table's 58 cushion lines: 38 shared, then 20 for each of the 3 table styles
    // at offset 21 * style (Sprite.paint type 78)
    public static final int rowCount = 100;

    public static int bits(int v, int mask, int shift)
    {
        // Masks before shifting, so the shift counts from the masked value. bits(v, 16383, 0)
        // keeps the low 14 bits.
        return (v & mask) >> shift;
    }
}
