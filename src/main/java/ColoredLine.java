/*
 * Holds ColoredLine, a sprite that paints a rectangle in its own RGB color, along with many static
 * helpers that work on plain Sprite objects. Each such object's role is picked by its type number,
 * and its data lives in its slots and values arrays. Lifecycle work is dispatched by type in
 * enter, exit, reset, start and play, and load and save read and write the same fields in the same
 * order, so a change to one must be mirrored in the other. Ball physics runs in 16.16 fixed point
 * through updateMotion, resolveCollision, updateMoving and the cosine, arcCos and sqrt helpers,
 * and invalidate records ball state into a frame table that updateMarkers later projects onto
 * screen markers. Much state is shared through Game.getRoot().slots[9] (entry 6 is the cache given
 * to thesimspool.unload, 7 the match holder, 8 statistics, 12 the music player, 17 settings),
 * through thesimspool.globals and through the session profile in thesimspool.session().slots[2].
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * A sprite whose paint fills its rectangle with the color held in color. The rectangle comes from
 * offsetX, offsetY, width and enabled, the last standing in for the height as it does in getRect.
 * Layer 8 of syncProperty moves the color to and from an animation track, and applyColors writes
 * team and palette colors into it.
 */
public final class ColoredLine extends Sprite {
	/**
	 * Red, green and blue in that order. EntityBehavior.copyInto updates the array in place,
	 * readState fills it from a stream, and paint hands its three entries to fillClippedRect.
	 */
	public short[] color = new short[3];

	/**
	 * Copies entries i..end-1 from the pack's element list into the sounds' slots 2 and 3. values[1]
	 * is reset first and serves as the read cursor.
	 */
	public static void loadEntries(Sprite pack, int i, int end, Sprite sounds) {
		pack.values[1] = 0;
		for(; i < end; i++) {
	        // Each pass reads the element at the cursor and then moves the cursor on by one, so
	        // entries are taken from the pack in order starting at element 0, whatever value i
	        // starts from.
	        int position = pack.values[1];
	        Sprite entry
	            = (Sprite)ObjectUtil.element(position, pack);
	        pack.values[1] = position + 1;
	        ((Sprite[]) sounds.slots[2])[i] = entry;
	        ((int[]) sounds.slots[3])[i] = ((Integer) ObjectUtil.element(-1, pack)).intValue();
		}
	}

	/**
	 * Passes 92 to the Sprite constructor; elsewhere in this file behaviour is chosen by comparing
	 * sprite.type with numbers of this kind.
	 */
	public ColoredLine() {
		super(92);
	}

    /**
     * updateLines reads this from marker 0 and subtracts 27 to get the z offset of the aim lines,
     * and drawLine adds originX to every y coordinate it draws.
     */
    public static short getOriginX(Sprite sprite) {
        return sprite.originX;
    }

    // Length of a 16.16 fixed-point vector, computed with a normalised integer square root.
    public static int vectorLength(Sprite sprite) {
        // The three components are 16.16 values, so each square carries 32 fraction bits and v is
        // the squared length with 32 fraction bits, held in a long to avoid overflow.
        long v0 = sprite.values[0],
             v1 = sprite.values[1],
             v2 = sprite.values[2];

        long v = v0*v0 + v1*v1 + v2*v2;
        // The mask starts on the top three bits and, being negative, widens by two bits at each
        // arithmetic shift right: after k steps it covers bits 63 down to 61 - 2k. The loop stops
        // when v has a set bit in that range or baseShift reaches 28, and baseShift stays even so
        // the square root can be rescaled exactly.
        long shifter = -2305843009213693952L;
        int baseShift;
        for (baseShift = 0; (v & shifter) == 0L && baseShift < 28; baseShift += 2, shifter >>= 2) {}

        // iv keeps the top bits of v, v >> (32 - baseShift), and its root is about sqrt(v) *
        // 2^(baseShift - 16); the shifts below cancel that factor and leave sqrt(v), the length in
        // 16.16. Example: components (65536, 0, 0) give v = 2^32, the loop ends at baseShift 28,
        // iv = 2^28, the root of 2^56 is 2^28, and shifting right by 12 returns 65536, a length of
        // 1.0.
        int precision = 32 - baseShift;
        int iv = (int) (v >> precision);

        if (precision >= 16)
            return sqrt(baseShift, iv) << (precision - 16);
        else
            return sqrt(baseShift, iv) >> (16 - precision);
    }

    /**
     * updateLines uses this value from marker 0, less 27, for the x offset of the aim lines;
     * drawLine adds index to every x coordinate it draws.
     */
    public static short getIndex(Sprite sprite) {
        return sprite.index;
    }

	/**
	 * Sets up a drawing canvas: slots 2 to 5 get three-entry short arrays, slot 0 a three-entry
	 * int array, slot 1 what ObjectUtil.copy makes of sizes and slot 6 a rectangle at 0,0 of
	 * sizes[0] by sizes[1]. sizes needs at least two entries; values[1] keeps the width, values[0]
	 * starts at -1 and enabled at 1.
	 */
	public static void initCanvas(int[] sizes, Sprite canvas) {
        canvas.slots[3] = new short[3];
        canvas.slots[4] = new short[3];
        canvas.slots[5] = new short[3];
        canvas.slots[2] = new short[3];
        canvas.slots[0] = new int[3];
        canvas.values[0] = -1;
        canvas.enabled = 1;

        canvas.slots[1] = ObjectUtil.copy(sizes);

        canvas.slots[6] = Game.rect((short)0, (short)0, (short)sizes[0], (short)sizes[1]);

        canvas.values[1] = sizes[0];
    }

    /**
     * Drops one reference on the cache entry named by handle and then, recursively, on every
     * handle EntityBehavior.getDependencies reports for it. The entry index comes from
     * thesimspool.bits with 32767 and shift 0, and the counter is decremented through
     * ObjectUtil.addMasked with mask 65535.
     */
    public static void unpin(int handle, Sprite cache) {
        int slot = thesimspool.bits(handle, 32767, 0);

        int counter = ((int[]) cache.slots[2])[slot];
        counter = ObjectUtil.addMasked(counter, -1, 65535, 0);
        // When the counter field reaches zero, the child stored in cache.slots[1] at the same
        // index is released, but only if it exists, passes thesimspool.isValid and the field of
        // its values[1] taken with 16383 is zero.
        if (thesimspool.bits(counter, 65535, 0) == 0) {
            int childSlot = thesimspool.bits(handle, 32767, 0);
            Sprite child = ((Sprite[]) cache.slots[1])[childSlot];
            if (child != null && thesimspool.isValid(child) && thesimspool.bits(child.values[1], 16383, 0) == 0)
                releaseChild(child);
        }
        // getDependencies fills this array, so it must report no more than 21 handles.
        int[] dependents = new int[21];
        int count = EntityBehavior.getDependencies(handle, dependents, cache);
        // Each dependent is unpinned before this entry's counter is written back, so if a
        // dependent maps to the same slot its own store is replaced by the value computed here.
        for (int i = 0; i < count; i++)
            unpin(dependents[i], cache);
        ((int[]) cache.slots[2])[slot] = counter;
    }

	/**
	 * Turns a Java string into a Game byte text. String.getBytes() with no argument uses the
	 * platform's default encoding, so the bytes for characters beyond ASCII depend on that
	 * encoding.
	 */
	public static Game text(String string) {
		byte[] bytes = string.getBytes();
		Game buf = new Game();
		thesimspool.appendBytes(bytes, 0, bytes.length, buf);
		return buf;
	}

	/**
	 * Draws one line of the given color on the Graphics kept in canvas.slots[7]. The clip is set
	 * from the canvas's offsetY, width, visible and offsetX fields, in the same order setBounds
	 * takes them, before every line, so a canvas whose bounds change between calls draws inside
	 * the new bounds.
	 */
	public static void drawLine(short x1, short y1, short x2, short y2, short[] rgb, Sprite canvas) {
		// index and originX act as the canvas's x and y origin. All endpoints are moved by them
		// before drawing.
		int startX = x1 + canvas.index;
		int startY = y1 + canvas.originX;
		int endX = x2 + canvas.index;
		int endY = y2 + canvas.originX;
		thesimspool.setClip(canvas.offsetY, canvas.width, canvas.visible, canvas.offsetX, canvas);
		((Graphics) canvas.slots[7]).setColor(rgb[0], rgb[1], rgb[2]);		// set color
		((Graphics) canvas.slots[7]).drawLine(startX, startY, endX, endY);
	}

    /**
     * Follows getTarget links from sprite until null. The chain must end in null, or a loop that
     * never meets wanted would not finish. findFirstVisible and findLastVisible use this to test
     * whether an item sits under a given root.
     */
    public static boolean chainContains(Sprite sprite, Sprite wanted) {
        while (sprite != null) {
            if (sprite == wanted)
                return true;
            sprite = getTarget(sprite);
        }
        return false;
    }

    /**
     * Prepares a player: values[1] keeps its index, values[0] starts at -1 and values[2] at 0,
     * slot 1 gets a fresh Sprite(0, 64) and slot 0 a fresh Sprite(25).
     */
    public static void initPlayer(int index, Sprite player) {
        player.values[1] = index;
        player.values[0] = -1;
        // dirty records, at the moment of this call, whether the settings object in
        // root.slots[9].slots[17] is active.
        if (EntityBehavior.isActive((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]))
            player.dirty = 1;
        else
            player.dirty = 0;
        Sprite state = new Sprite(0, 64);
        player.slots[1] = state;
        player.values[2] = 0;
        Sprite stick = new Sprite(25);
        player.slots[0] = stick;
    }

    /**
     * Moves the selection in a list whose items are in slots[4]. values[2] holds the selected
     * index, a negative value meaning none, so the old item is unselected only when there was one.
     * The new item is scrolled into view inside slots[7], highlighted, and given focus only when
     * scroll is true; values[3] ends equal to the new index.
     */
    public static void selectItem(int index, boolean scroll, boolean highlight, Sprite sprite) {
        int previous = sprite.values[2];
        sprite.values[2] = index;
        if (previous >= 0) {
            // If index equals the previous selection, the item is first unselected and then
            // highlighted again below.
            thesimspool.setSelected(false, ((Sprite[]) sprite.slots[4])[previous]);
        }
        Sprite item = ((Sprite[]) sprite.slots[4])[index];
        Game.scrollIntoView(item, false, (Sprite) sprite.slots[7]);
        thesimspool.setHighlight(true, highlight, item);
        EntityBehavior.refreshUnlessExcluded(sprite);
        if (scroll) {
            Game.setFocus(item, Game.getRoot());
        }
        sprite.values[3] = sprite.values[2];
    }

    /**
     * Scans the entries from the last down to index 1, so entry 0 is never examined. The list is
     * slots[10].slots[5] of sprite, with its count in values[1] and its entries in slots[1].
     */
    public static boolean hasFlaggedEntry(Sprite sprite) {
        Sprite list = (Sprite) ((Sprite) sprite.slots[10]).slots[5];
        for (int i = list.values[1] - 1; i > 0; i--) {
            // Bit 0x200 of values[17] is one of the bits isOffTable tests with 0xf40.
            if ((((Sprite[]) list.slots[1])[i].values[17] & 0x200) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops cached data without freeing the arrays: slot 9 is cleared, counters[2] is zeroed, and
     * every element of the arrays in slots 6, 7 and 8 is set to null while the arrays keep their
     * length. exit for type 206 calls this before releaseImage.
     */
    public static void clearCaches(Sprite sprite) {
        sprite.slots[9] = null;
        sprite.counters[2] = 0;
        for (int i = 0; i < ((byte[][]) sprite.slots[6]).length; i++) {
            ((byte[][]) sprite.slots[6])[i] = null;
        }
        for (int i = 0; i < ((EntityBehavior[]) sprite.slots[7]).length; i++) {
            ((EntityBehavior[]) sprite.slots[7])[i] = null;
        }
        for (int i = 0; i < ((Sprite[]) sprite.slots[8]).length; i++) {
            ((Sprite[]) sprite.slots[8])[i] = null;
        }
    }

    /**
     * For a target other than type 174, sets bit 0x10 of values[5] when the target lacks flag 1
     * and source.slots[0][0] is false; this method never clears the bit. For type 174, the twelfth
     * child in slots[0] mirrors source's flag 16 in its dirty field, as checkDistance does with
     * child 2 and flag 8192.
     */
    public static void updateFlags(Sprite source, Sprite target) {
        if (target.type != 174) {
            if (!Game.hasFlag(1, target) && !((boolean[]) source.slots[0])[0]) {
                target.values[5] = target.values[5] | 0x10;
            }
            return;
        }
        ((Sprite[]) target.slots[0])[11].dirty = (short) (Game.hasFlag(16, source) ? 1 : 0);
    }

    /**
     * Maps a locale text to a number: 1 for a text under two bytes or an unknown code, fixed
     * values for three whole codes, and otherwise a value chosen by the first two letters.
     * Matching ignores case because the text is lowered first. Example: a locale whose first two
     * letters are fr returns 8 whatever follows them.
     */
    public static short languageCode(Game locale) {
        if (Game.length(locale.data) < 2) {
            return 1;
        }
        // The locale is lower-cased and copied into a byte text, so that the separators below can be
        // shifted out of it in place.
        Game code = text(ObjectUtil.asString(locale).toLowerCase());
        byte[] separators = new byte[3];
        separators[0] = 32;
        separators[1] = 95;
        separators[2] = 45;
        // Each separator byte is searched from the start and only its first occurrence is removed,
        // so a text holding the same separator twice keeps the second one. Removing a byte shifts
        // everything after it left by one place.
        for (int i = 0; i < 3; i++) {
            int position = indexOf(separators[i], 0, code);
            if (position != -1) {
                EntityBehavior.shiftLeft(position, 1, code);
            }
        }
        // The whole-text comparisons come before truncation, since after it two of these codes
        // would match only their first two letters and return 5.
        if (thesimspool.sameText(text("menu"), code)) {
            return 2;
        }
        if (thesimspool.sameText(text("engb"), code)) {
            return 4101;
        }
        if (thesimspool.sameText(text("enus"), code)) {
            return 8197;
        }
        // From here on code holds only its first two bytes, replaced in place through
        // ObjectUtil.assign, so all later tests compare two-byte texts.
        ObjectUtil.assign(ObjectUtil.substring(0, 2, code), code);
        if (thesimspool.sameText(text("de"), code)) {
            return 4;
        }
        if (thesimspool.sameText(text("en"), code)) {
            return 5;
        }
        if (thesimspool.sameText(text("es"), code)) {
            return 6;
        }
        if (thesimspool.sameText(text("fr"), code)) {
            return 8;
        }
        if (thesimspool.sameText(text("it"), code)) {
            return 9;
        }
        return 1;
    }

    /**
     * Clears the model in slots[0]: five of its slots and the first four entries of its slots[4]
     * array, and sets its values[3] to 2. parts is the same object as model, read again. load for
     * type 6 performs the same clearing before reading a model.
     */
    public static void resetChild(Sprite sprite) {
        Sprite model = (Sprite) sprite.slots[0];
        model.slots[5] = null;
        model.slots[1] = null;
        model.slots[6] = null;
        model.slots[2] = null;
        model.slots[0] = null;
        model.values[3] = 2;
        Sprite parts = (Sprite) sprite.slots[0];
        for (int i = 0; i < 4; i++) {
            ((Sprite[]) parts.slots[4])[i] = null;
        }
    }

    /**
     * Types 194 and 72 keep a holder in slots[1] and resolve to element 0 of the holder's
     * slots[0], or to null while the holder is absent or not loaded; every other type returns
     * slots[1] as it is. setShown, chainContains, exit and enter rely on this to reach the object
     * a sprite controls.
     */
    public static Sprite getTarget(Sprite sprite) {
        short type = sprite.type;
        if (type != 194 && type != 72) {
            return (Sprite) sprite.slots[1];
        }
        Sprite target = null;
        if (sprite.slots[1] != null && thesimspool.isLoaded((Sprite) sprite.slots[1])) {
            target = (Sprite) ObjectUtil.element(0, (Sprite) ((Sprite) sprite.slots[1]).slots[0]);
        }
        return target;
    }

    // Packs one frame of channel values into the frame table (16-bit or 8-bit cells).
    public static void writeFrame(int frame, short time, int[] values, short[] frames) {
        // Layout of frames: [0] the number of time entries, [1] channels per frame, [2] bytes per
        // cell (1 or 2), [3] a shift whose negation is applied to each value, [7 ...] one time per
        // frame, and the cells after those times. The caller's values array is shifted in place,
        // so it no longer holds the numbers it was called with.
        frames[7 + frame] = time;
        for (int i = 0; i < frames[1]; i++) {
            values[i] >>= -frames[3];
        }
        int base = 7 + frames[0];
        short cellSize = frames[2];
        // offset counts bytes from the start of the cell area. With 2-byte cells it is halved and
        // turned into an array index; with 1-byte cells it stays a byte count. Example: 4
        // channels, 2-byte cells, frame 1: 1 * 2 * 4 = 8 bytes, so the first value lands at base +
        // 4.
        int offset = frame * (cellSize * frames[1]);
        if (cellSize > 1) {
            offset = (offset >> 1) + base;
        }
        for (int i = 0; i < frames[1]; i++) {
            int value = values[i];
            if (cellSize == 2) {
                frames[offset] = (short) value;
            } else {
                // With 1-byte cells two values share one short: an even offset writes the high
                // byte and keeps the low one, an odd offset writes the low byte and keeps the high
                // one. Example: 4 channels, frame 1 gives offsets 4 to 7, filling base + 2 and
                // base + 3. Shift binds tighter than &, so the mask is 255 shifted by 0 or 8.
                int cell = base + (offset >> 1);
                frames[cell] = (short) (frames[cell] & 255 << ((offset & 1) << 3) | (value & 0xff) << ((~offset & 1) << 3));
            }
            offset++;
        }
    }

    /**
     * Copies count bytes into the stream's array at the cursor values[1] and advances the cursor;
     * the array is not grown, so it must have room. values[2] and values[3] follow the highest
     * cursor reached, so writing again after moving the cursor back does not shorten them.
     */
    private static int writeBytes(byte[] bytes, int count, Sprite stream) {
        System.arraycopy(bytes, 0, (byte[]) stream.slots[0], stream.values[1], count);
        stream.values[1] = stream.values[1] + count;
        if (stream.values[1] > stream.values[2]) {
            stream.values[2] = stream.values[1];
            stream.values[3] = stream.values[1];
        }
        return count;
    }

    /**
     * Runs only when the sprite has both a font (slot 2) and text (slot 3) and is either not
     * visible or has slot 4 set. It then replaces slots[5] with a new array of counters[0] shorts
     * whose first entry is the width of the whole text, so counters[0] must be at least 1. In
     * every other case slots[5] is left as it was.
     */
    public static void layoutText(boolean wrap, Sprite sprite) {
        Sprite font = (Sprite) sprite.slots[2];
        Game content = (Game) sprite.slots[3];
        if (content != null && font != null && (sprite.visible == 0 || sprite.slots[4] != null)) {
            short[] lines = new short[sprite.counters[0]];
            lines[0] = (short) EntityBehavior.textWidth(content, 0, Game.length(content.data), wrap, font);
            sprite.slots[5] = lines;
            return;
        }
    }

    /**
     * Divides -(start + value) by the span end - start and returns the result in 16.16. Example:
     * start 0, end 10, value -5 gives (5 << 16) / 10 = 32768, or 0.5. The long division throws
     * ArithmeticException when end equals start.
     */
    public static int fixedRatio(int start, int end, int value) {
        return (int) (((long) (-start - value) << 16) / (end - start));
    }

    /**
     * Moves the scene by time, then puts shot.slots[0] on the line from the pocket through the
     * ball, past the ball, as pushOut computes it, aligns the cue using shot.slots[0] and
     * shot.slots[1], and marks the shot dirty. pushOut must run after Game.move so it sees the
     * ball where the move left it.
     */
    public static void placeGhostBall(int time, Sprite cue, Sprite ball, Sprite pocket, Sprite shot, Sprite world) {
        Game.move(time, cue, ball, pocket, shot, world);
        pushOut(ball, pocket, (Sprite) shot.slots[0], world);
        ObjectUtil.align(cue, (Sprite) shot.slots[0], (Sprite) shot.slots[1], world);
        shot.dirty = 1;
    }

    /**
     * Unloads the image in slots[4] from the shared cache when there is one, clears the slot and
     * counters[1] in either case, then destroys the sprite. exit uses it for types 46 and 206.
     */
    private static void releaseImage(Sprite sprite) {
        if (sprite.slots[4] != null) {
            Sprite cache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
            thesimspool.unload((Sprite) sprite.slots[4], cache);
        }
        sprite.slots[4] = null;
        sprite.counters[1] = 0;
        Game.destroy(sprite);
    }

    /**
     * Writes the int big-endian. Type 51 streams receive it as two shorts, high half first; other
     * streams get four bytes built in the scratch array slots[1], which must hold at least four
     * bytes. Example: 0x01020304 becomes the bytes 01 02 03 04 on either path, and readInt
     * reverses both forms.
     */
    public static void writeInt(int value, Sprite stream) {
        if (stream.type != 51) {
            byte[] buffer = (byte[]) stream.slots[1];
            buffer[0] = (byte) (0xff & value >> 24);
            buffer[1] = (byte) (0xff & value >> 16);
            buffer[2] = (byte) (0xff & value >> 8);
            buffer[3] = (byte) (0xff & value);
            writeBytes(buffer, 4, stream);
            return;
        }
        // Masking with ~0xffff and shifting right keeps the top half with its sign; the cast to
        // short keeps exactly those 16 bits, so negative values are written the same way as the
        // four-byte path writes them.
        writeShort((short) ((value & ~0xffff) >> 16), stream);
        writeShort((short) (value & 0xffff), stream);
    }

    /**
     * Adds one to the counter at the index EntityBehavior.lastPending returns and clears the
     * matching boolean in slots[0]; that index must be valid for both arrays.
     */
    public static void incrementCounter(Sprite sprite) {
        int current = EntityBehavior.lastPending(sprite);
        ((int[]) sprite.slots[4])[current] = ((int[]) sprite.slots[4])[current] + 1;
        ((boolean[]) sprite.slots[0])[current] = false;
    }

    /**
     * Stops sprite, then walks the Vector in slots[0] and recurses into each child that
     * ObjectUtil.isType accepts for 111, so such children must keep a Vector in slots[0] too. The
     * size is read again on every pass, so the walk follows the Vector as it stands during the
     * loop.
     */
    public static void stopTree(Sprite sprite) {
        Game.stop(sprite);
        for (int i = 0; i < ((Vector) sprite.slots[0]).size(); i++) {
            Sprite child = (Sprite) ((Vector) sprite.slots[0]).elementAt(i);
            if (child != null && child instanceof Sprite && ObjectUtil.isType(child.type, (short) 111)) {
                stopTree(child);
            }
        }
    }

    /**
     * Returns the last item in slots[4] that is visible and whose getTarget chain reaches
     * slots[7]; the search runs from values[1] - 1 down to 0. When none qualifies it returns the
     * last item anyway, so values[1] must be at least 1.
     */
    public static Sprite findLastVisible(Sprite sprite) {
        Sprite[] items = (Sprite[]) sprite.slots[4];
        for (int i = sprite.values[1] - 1; i >= 0; i--) {
            if (ObjectUtil.isVisible(items[i])) {
                Sprite root = (Sprite) sprite.slots[7];
                if (chainContains(getTarget(items[i]), root)) {
                    return items[i];
                }
            }
        }
        return ((Sprite[]) sprite.slots[4])[sprite.values[1] - 1];
    }

    /**
     * Returns the byte at the cursor values[0] of the text in slots[5]. When counters[3] is set it
     * returns 48 + (values[4] - 7) instead: values[4] = 9 gives 50.
     */
    public static byte currentChar(Sprite sprite) {
        if (sprite.counters[3] != 0) {
            return (byte) (48 + (sprite.values[4] - 7));
        }
        byte raw = ((Game) sprite.slots[5]).data[sprite.values[0]];
        byte result = raw;
        // With counters[1] set, bytes 97 to 123 move down by 32, so 98 becomes 66. Any other byte
        // is returned unchanged.
        if (sprite.counters[1] != 0) {
            int offset = raw - 97;
            if (offset >= 0 && offset <= 26) {
                result = (byte) (65 + offset);
            }
        }
        return result;
    }

    /**
     * True only when the match mode read from slots[13] is 3 or 5 and the settings object in
     * root.slots[9].slots[17] has a nonzero offsetX; any other mode, or that flag cleared, gives
     * false.
     */
    public static boolean showsBallNumbers(Sprite sprite) {
        int mode = ObjectUtil.stateOf((Sprite) sprite.slots[13]);
        if (mode != 3 && mode != 5 || ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).offsetX == 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds a media Player from the bytes in slots[0] with the content type in slots[1] and
     * realizes it, holding the lock on the getAudio sprite. Any Throwable is swallowed: if
     * Manager.createPlayer fails slots[2] keeps its old value, and if realize fails slots[2]
     * already holds the new, unrealized player.
     */
    public static void createPlayer(Sprite sprite) {
        try {
            synchronized (getAudio()) {
                Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) sprite.slots[0]), (String) sprite.slots[1]);
                sprite.slots[2] = player;
                ((Player) sprite.slots[2]).realize();
            }
            return;
        } catch (Throwable throwable) {
            return;
        }
    }

    /**
     * Picks an icon by the sprite's id: 5 to 8 map to 1 to 4 and anything else to 6, then shows or
     * hides that entry of root.slots[9].slots[13] through setShown. A null entry is skipped.
     */
    public static void showModeIcon(boolean show, Sprite sprite) {
        int icon = 6;
        switch (Game.getId(sprite)) {
            case 5:
                icon = 1;
                break;
            case 6:
                icon = 2;
                break;
            case 7:
                icon = 3;
                break;
            case 8:
                icon = 4;
                break;
            default:
                break;
        }
        Sprite target = ((Sprite[]) ((Sprite) Game.getRoot().slots[9]).slots[13])[icon];
        if (target != null) {
            setShown(show, target);
        }
    }

    public static boolean canInteract(Sprite sprite) {
        // getMode falls back to the match holder in root.slots[9].slots[7] when slots[13] is not
        // type 6.
        int mode = getMode((Sprite) sprite.slots[13]);
        if (mode != 0 && mode != 1 || ((Sprite) thesimspool.session().slots[2]).values[5] == 0) {
            // Interaction is blocked only in modes 0 or 1 while the profile value is set.
            return true;
        }
        return false;
    }

    /**
     * Restarts a timer: resetIndex clears the sprite and sets index to -1, values[3] goes to 0 and
     * values[6] to 1000, a fresh Sprite(214) replaces slots[4], and counters[1] records flag as 1
     * or 0.
     */
    public static void startTimer(boolean flag, Sprite sprite) {
        resetIndex(sprite);
        sprite.values[3] = 0;
        sprite.values[6] = 1000;
        Sprite timer = new Sprite(214);
        sprite.slots[4] = timer;
        sprite.counters[1] = (short) (flag ? 1 : 0);
    }

    /**
     * Returns values[1] of a type 6 sprite; for any other type it asks the match holder in
     * root.slots[9].slots[7] instead. That holder must be type 6, or the recursion never ends and
     * the stack overflows.
     */
    public static int getMode(Sprite sprite) {
        if (sprite.type != 6) {
            return getMode((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]);
        }
        return sprite.values[1];
    }

    /**
     * For types other than 73, places value into bits 16 to 23 of values[1] (mask 16711680)
     * through EntityBehavior.buildBitmask. A type 73 sprite keeps the value in dirty when
     * EntityBehavior.indexOf finds it and falls back to 5, the number languageCode returns for en.
     */
    public static void setLanguage(short value, Sprite sprite) {
        if (sprite.type != 73) {
            int packed = EntityBehavior.buildBitmask(sprite.values[1], value, 16711680, 16);
            sprite.values[1] = packed;
            return;
        }
        if (EntityBehavior.indexOf(value, sprite) != -1) {
            sprite.dirty = value;
            return;
        }
        sprite.dirty = 5;
    }

    /**
     * Puts the sprite at x, 2114, z, the same y that pushOut writes, resets the rotation in
     * slots[0], and sets values[17] to 1 and values[13] to -1, the state and level updateMoving
     * gives a resting ball. slots[2] is cleared.
     */
    public static void placeAt(int x, int z, Sprite sprite) {
        Game.setPosition(x, 2114, z, sprite);
        EntityBehavior.resetRotation((Sprite) sprite.slots[0]);
        sprite.values[17] = 1;
        sprite.slots[2] = null;
        sprite.values[13] = -1;
    }

    /**
     * Chooses index, then disables the sprite of the team named by the current entry's values[0]
     * and moves that team to slots[21]. ObjectUtil.current is read after thesimspool.choose has
     * run.
     */
    public static void selectAndRefresh(int index, Sprite sprite) {
        thesimspool.choose(index, sprite);
        Sprite session = thesimspool.session();
        EntityBehavior.setEnabled(false, thesimspool.getTeam(ObjectUtil.current(sprite).values[0], session));
        EntityBehavior.moveTeamTo(ObjectUtil.current(sprite), (Sprite) sprite.slots[21], session);
    }

    /**
     * Mirror of findLastVisible that scans upward from index 0 and falls back to the first item,
     * so slots[4] must hold at least one item.
     */
    public static Sprite findFirstVisible(Sprite sprite) {
        Sprite[] items = (Sprite[]) sprite.slots[4];
        for (int i = 0; i < sprite.values[1]; i++) {
            if (ObjectUtil.isVisible(items[i])) {
                Sprite root = (Sprite) sprite.slots[7];
                if (chainContains(getTarget(items[i]), root)) {
                    return items[i];
                }
            }
        }
        return items[0];
    }

    /**
     * Only type 149 sprites are checked: when visible and counters[1] differs from
     * EntityBehavior.getWidth, the layout is redone through ObjectUtil.updateLayout.
     */
    public static void checkWidth(Sprite sprite) {
        if (sprite.type != 149) {
            return;
        }
        if (sprite.visible != 0 && sprite.counters[1] != EntityBehavior.getWidth(sprite)) {
            ObjectUtil.updateLayout(sprite);
        }
    }

    /**
     * Enables or disables one panel: 0 is slots[19], 1 is slots[17], 2 is slots[15], 3 is
     * slots[18]; any other number does nothing.
     */
    public static void setPanelVisible(int panel, boolean show, Sprite sprite) {
        switch (panel) {
            case 0:
                EntityBehavior.setEnabled(show, (Sprite) sprite.slots[19]);
                return;
            case 1:
                EntityBehavior.setEnabled(show, (Sprite) sprite.slots[17]);
                break;
            case 2:
                EntityBehavior.setEnabled(show, (Sprite) sprite.slots[15]);
                return;
            case 3:
                EntityBehavior.setEnabled(show, (Sprite) sprite.slots[18]);
                return;
            default:
                break;
        }
    }

    /**
     * Adds offsetX up the parent chain in slots[1], subtracting each parent's originX. Example: a
     * parent with absolute x 10 and originX 4 and a child with offsetX 3 give 9. The sum is cast
     * to short at each level, so it wraps outside -32768 to 32767.
     */
    public static short absoluteX(Sprite sprite) {
        Sprite parent = (Sprite) sprite.slots[1];
        if (parent != null) {
            return (short) (sprite.offsetX + absoluteX(parent) - parent.originX);
        }
        return sprite.offsetX;
    }

    /**
     * Type 142 counts as active while slots[1] is set. Any other type is active when the low byte
     * of dirty is neither 0 nor 6. releaseChild and exit for type 77 consult this.
     */
    public static boolean isActive(Sprite sprite) {
        if (sprite.type != 142) {
            if ((byte) sprite.dirty != 6 && (byte) sprite.dirty != 0) {
                return true;
            }
            return false;
        }
        if (sprite.slots[1] != null) {
            return true;
        }
        return false;
    }

	public final void paint(Sprite canvas) {
		// enabled is passed where the height goes, as getRect also treats it.
		EntityBehavior.fillClippedRect(offsetX, offsetY, width, enabled, color[0], color[1], color[2], canvas);
	}

    public final void readState(Sprite stream) {
        // The parent's fields are read first, then the three color entries, so the stream must
        // hold them in that order.
        super.readState(stream);
        thesimspool.readColor(stream, this.color);
    }

    public final void syncProperty(int layer, boolean isLoad, Sprite track) {
        // Layer 8 carries the color: loading reads the track's int array in slots[1] and writes
        // this.color, saving writes this.color into entries 4 to 6 of that array. Every other
        // layer goes to Sprite.syncProperty.
        if (layer == 8) {
            if (isLoad) {
            	int[] colors = (int[]) track.slots[1];
            	short[] rgb = new short[3];
	            // With the low byte of the track's dirty set, entries 4 to 6 are added to 0 to 2
	            // before masking to 0..255. Addition binds tighter than &, so 200 + 100 gives 300
	            // & 0xFF = 44.
	            if ((byte) track.dirty != 0) {
	               	rgb[0] = (short)(colors[0] + colors[4] & 0xFF);
	            	rgb[1] = (short)(colors[1] + colors[5] & 0xFF);
	            	rgb[2] = (short)(colors[2] + colors[6] & 0xFF);
	            } else {
					rgb[0] = (short)(colors[0] & 0xFF);
					rgb[1] = (short)(colors[1] & 0xFF);
					rgb[2] = (short)(colors[2] & 0xFF);
	            }
	            // The color is copied and a repaint requested only when it changed, so an
	            // unchanged value causes no refresh.
	            if (!EntityBehavior.sameVector(rgb, color)) {
	                EntityBehavior.copyInto(rgb, color);
	                EntityBehavior.refreshUnlessExcluded(this);
				}
            } else {
	            // Saving stores the color in the offset entries 4 to 6 rather than 0 to 2; a later
	            // load with dirty set adds them to the base entries.
	            short[] rgb = color;
	            int[] colors = (int[]) track.slots[1];
	            colors[4] = rgb[0]; colors[5] = rgb[1]; colors[6] = rgb[2];
            }
        } else
            super.syncProperty(layer, isLoad, track);
    }

    /**
     * Type 153 reports the length of its int array in slots[0], or 0 when there is none. Other
     * types, including the type 51 data blocks that load and save copy, take the length from
     * values[1] through thesimspool.bits with mask 16777215 and shift 0.
     */
    public static int dataLength(Sprite sprite) {
        int length;
        if (sprite.type != 153) {
            length = thesimspool.bits(sprite.values[1], 16777215, 0);
            return length;
        } else {
        	if (sprite.slots[0] == null) {
        		length = 0;
        	} else {
            	length = ((int[]) sprite.slots[0]).length;
            }
            return length;
        }
    }

    public static void setVibration(boolean flag) {
        setShown(flag, EntityBehavior.getVibrator());
    }

    /**
     * Assigns a random team out of six to profile. otherTeam 6 means there is no team to avoid;
     * otherwise a draw of 1 to 5 is added and the sum taken modulo 6, so with randomInRange
     * keeping to that range the result is never otherTeam. Example: otherTeam 4 and a draw of 2
     * give 0.
     */
    public static void pickRandomTeam(Sprite profile, int otherTeam, Sprite session) {
        int team;
        if (6 == otherTeam)
            team = EntityBehavior.randomInRange((short) 0, (short) 5);
        else
            team = (otherTeam + EntityBehavior.randomInRange((short) 1, (short) 5)) % 6;
        boolean register;
        // register is true only for a profile other than the session's current one in slots[2].
        if (profile != (Sprite) session.slots[2])
            register = true;
        else
            register = false;
        thesimspool.setTeam(team, register, profile);
    }

    /**
     * Returns row values[0] from the color table in slots[7] when dirty is set and from slots[8]
     * otherwise; enter for type 24 passes it to setFrames for the odd-numbered player views.
     */
    public static short[] currentColors(Sprite sprite) {
        if (sprite.dirty != 0)
            return ((short[][]) sprite.slots[7])[sprite.values[0]];
        return ((short[][]) sprite.slots[8])[sprite.values[0]];
    }

    /**
     * Moves the scrolled content to x while keeping its y, then lets clampScroll pull it back
     * inside the view; reset for type 104 uses this to centre or offset content.
     */
    public static void scrollContent(short x, Sprite sprite) {
    	Sprite content = thesimspool.nested(0, (Sprite) sprite.slots[5]);
    	thesimspool.setPosition(x, contentY(sprite), content);
    	clampScroll(sprite);
    }

    /**
     * Appends item to a singly linked list: list.slots[3] is the head, list.slots[2] the tail and
     * each item's slots[0] points to the next. The item's link is cleared first so it ends the
     * list. An item must not already be linked in the list, which is why setShown removes it
     * before appending it again.
     */
    public static void appendToList(Sprite item, Sprite list) {
        Sprite last = (Sprite) list.slots[2];
        item.slots[0] = null;
        if (last != null)
            last.slots[0] = item;
        else
            list.slots[3] = item;
        list.slots[2] = item;
        EntityBehavior.refreshUnlessExcluded(item);
    }

    public static void setFoulCount(Sprite player, int count, Sprite rules) {
        int shift = Game.getId(player);
        // Two bits per id in values[7]. Example: id 3 and count 2 clear bits 6-7 and then set 128.
        // The count must fit in 2 bits.
        int bits = (~(3 << 2 * shift) & rules.values[7]);
        rules.values[7] = bits;
        bits |= count << 2 * shift;
        rules.values[7] = bits;
    }

    /**
     * Shifts the rectangle's x and y by dx and dy; the sums are truncated to short. clampScroll
     * uses it to step a wrapped rectangle back into view.
     */
    private static void offset(int dx, int dy, short[] rect) {
        rect[0] = (short) (rect[0] + dx);
        rect[1] = (short) (rect[1] + dy);
    }

    /**
     * Returns the shared audio sprite in thesimspool.globals.slots[1], creating a Sprite(11) there
     * on first use. createPlayer, getPlayerState and stopSounds synchronize on it, and queueEvent
     * pauses and resumes it.
     */
    public static Sprite getAudio() {
        if (thesimspool.globals.slots[1] == null) {
            Sprite state = thesimspool.globals;
            Sprite lock = new Sprite(11);
            state.slots[1] = lock;
        }
        return (Sprite) thesimspool.globals.slots[1];
    }

    /**
     * The team of the current profile, whose values[0] names the team within session.
     */
    private static Sprite currentTeam(Sprite session) {
        return thesimspool.getTeam(((Sprite) session.slots[2]).values[0], session);
    }

    /**
     * True while the animation in slots[22] is running and its values[2] is below 600, the value
     * enter for types 50 and 78 gives it just before starting it.
     */
    public static boolean isWaiting(Sprite sprite) {
        if (!Game.isStopped((Sprite) sprite.slots[22])
            && ((Sprite) sprite.slots[22]).values[2] < 600)
            return true;
        return false;
    }

    /**
     * Returns EntityBehavior.obtain(0, 1 << bit, 0); bit 16 gives 65536, which is 1.0 in the 16.16
     * format the physics code uses.
     */
    public static Sprite unitY(int bit) {
        return EntityBehavior.obtain(0, 1 << bit, 0);
    }

	/**
	 * Reads count bytes through the stream object in slots[1] into a new array; how short input is
	 * handled is up to ObjectUtil.read.
	 */
	public static byte[] readBytes(int count, Sprite stream) {
		byte[] bytes = new byte[count];
		ObjectUtil.read(bytes, 0, count, (Sprite) stream.slots[1]);
		return bytes;
	}

    public static Sprite createEmpty() {
        return EntityBehavior.obtain(0, 0, 0);
    }

    /**
     * Reads the Player state while holding the same lock createPlayer takes. With no player it
     * returns 0, which is also the value of Player.CLOSED.
     */
    public static int getPlayerState(Sprite sprite) {
		int state = 0;
		synchronized(getAudio()) {
			if (sprite.slots[2] != null) {
				state = ((Player) sprite.slots[2]).getState();
			}
		}
		return state;
    }

    /**
     * Shared screen setup: EntityBehavior.setup, then activation of slots[5], then slots[20]
     * disabled when present. enter uses it for types 12, 18, 84, 90, 122 and 126.
     */
    private static void prepareScreen(Sprite sprite) {
        EntityBehavior.setup(sprite);
        thesimspool.activate((Sprite) sprite.slots[5]);
        if (sprite.slots[20] != null)
            EntityBehavior.setEnabled(false, (Sprite) sprite.slots[20]);
    }

    public static void setCurrentLanguage(short language) {
        // The language holder is root.slots[9].slots[11]; load for type 115 calls this with the
        // language it reads.
        setLanguage(language, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[11]);
    }

    public static boolean isPaused(Sprite sprite) {
        // A type 11 sprite defers to the sprite in its slots[0]; every other type reports whether
        // the getAudio sprite's dirty flag is set. The type 11 chain must end at a sprite of
        // another type.
        if (sprite.type != 11)
            return (getAudio().dirty != 0);
        if (isPaused((Sprite) sprite.slots[0]))
            return true;
        return false;
    }

    /**
     * Prepares a sprite when it becomes current, choosing the work by its type; types without a
     * case go to EntityBehavior.enterDefault. Several cases enter nested objects recursively, and
     * exit holds the matching teardown by type.
     */
    public static void enter(Sprite sprite) {
        switch (sprite.type) {
            case 12: {
                // Team picking: selected is the team of the session's profile, and its row is the
                // only one of the six that gets disabled.
                int selected = ((Sprite) thesimspool.session().slots[2]).values[0];
                Sprite list = thesimspool.nested(1, ObjectUtil.child(0, (Sprite) sprite.slots[19]));
                for (int i = 0; i < 6; i++) {
                    int current;
                    if (i == selected) {
                        current = 1;
                    } else {
                        current = 0;
                    }
                    Sprite item = ObjectUtil.child(i, list);
                    boolean enabled;
                    if (current == 0) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                    EntityBehavior.setEnabled(enabled, item);
                    // While the list has no selection, each enabled row is offered to
                    // ObjectUtil.select; if select records the index in values[2], as selectItem
                    // does, only the first enabled row is taken.
                    if (current == 0 && list.values[2] < 0) {
                        ObjectUtil.select(i, false, list);
                    }
                }
                Game.resetProfile(ObjectUtil.current(sprite));
                Sprite profile = ObjectUtil.current(sprite);
                // The profile is reset first and then given the team now selected in the list,
                // with the register flag set.
                thesimspool.setTeam(list.values[2], true, profile);
                prepareScreen(sprite);
                return;
            }
            case 14: {
                // Rating 1 is the default; after more than five matches in the current mode
                // ObjectUtil.percentage decides: above 66 gives 2 and 33 or below gives 0.
                // Example: 70 gives 2, 50 keeps 1, and with only five matches played the rating
                // stays 1 whatever the percentage.
                int mode = getMode(EntityBehavior.getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]));
                int rating = 1;
                Sprite stats = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
                if (EntityBehavior.matchesPlayed(mode, stats) > 5) {
                    int percent = ObjectUtil.percentage(mode, stats);
                    if (percent > 66) {
                        rating = 2;
                    } else if (percent <= 33) {
                        rating = 0;
                    }
                }
                sprite.values[3] = rating;
                return;
            }
            case 17: {
                // values[0] restarts at 0 and values[2] takes a random delay from 0 to 100.
                sprite.values[0] = 0;
                short delay = EntityBehavior.randomInRange((short) 0, (short) 100);
                sprite.values[2] = delay;
                // The current time, truncated to int, is stored in thesimspool.globals.values[0];
                // the delay above is drawn before this store.
                int seed = (int) System.currentTimeMillis();
                thesimspool.globals.values[0] = seed;
                // Fills 128 entries of the first row of slots[2] with values picked at random from
                // the first six entries of slots[1]; the draw is 1 to 6 and 1 is subtracted to
                // make the index.
                for (int i = 0; i < 128; i++) {
                    int key = ((int[]) sprite.slots[1])[EntityBehavior.randomInRange((short) 1, (short) 6) - 1];
                    ((int[][]) sprite.slots[2])[0][i] = key;
                }
                return;
            }
            case 18: {
                // values[13] selects the variant: 2 uses title 28 and runs the bar to the full
                // limit, 3 starts the bar from profile.values[4], and any value other than 1 sends
                // message 2 to the music player, which variant 2 also marks with dirty 0.
                prepareScreen(sprite);
                EntityBehavior.reset(sprite);
                int titleId;
                if (2 == sprite.values[13]) {
                    titleId = 28;
                } else {
                    titleId = 27;
                }
                Sprite title = (Sprite) ObjectUtil.element(4, (Sprite) sprite.slots[2]);
                ObjectUtil.setText((Game) ObjectUtil.element(titleId, (Sprite) sprite.slots[2]), title);
                Sprite profile = (Sprite) thesimspool.session().slots[2];
                Sprite animation = (Sprite) ObjectUtil.element(5, (Sprite) sprite.slots[2]);
                // limit is the score for the last level; the bar divides by it, so a limit of 0
                // throws ArithmeticException.
                int limit = ObjectUtil.scoreFor(thesimspool.levelCount - 1);
                int endValue;
                if (2 == sprite.values[13]) {
                    endValue = limit;
                } else {
                    endValue = profile.values[3];
                }
                int startValue;
                if (3 == sprite.values[13]) {
                    startValue = profile.values[4];
                } else {
                    startValue = 0;
                }
                // A two-frame track for the bar. Channel 3 holds how much of 96 is still empty:
                // (limit - score) * 96 / limit. Example: limit 1000 and start 250 give 72; an end
                // at the limit gives 0. Frame 0 is at time 0 and frame 1 at 750, the same 750 the
                // timeline below is built with.
                short[] frames = EntityBehavior.newFrames((short) 2, (byte) 2, (byte) 0, (byte) 4);
                sprite.slots[29] = frames;
                ((short[]) sprite.slots[29])[4] = 1;
                ((short[]) sprite.slots[29])[5] = 0;
                int[] first = new int[4];
                first[0] = 0;
                first[1] = 0;
                first[2] = 39;
                first[3] = (short) ((limit - startValue) * 96 / limit);
                int[] last = new int[4];
                last[0] = 0;
                last[1] = 0;
                last[2] = 39;
                last[3] = (short) ((limit - endValue) * 96 / limit);
                writeFrame(0, (short) 0, first, (short[]) sprite.slots[29]);
                writeFrame(1, (short) 750, last, (short[]) sprite.slots[29]);
                // The bar gets the frames and the animation, is made relative and is wrapped in a
                // Sprite(111) holder; a timeline of length 750 around that holder goes to
                // slots[23], and exit for type 18 disposes it and clears slots[29], the frame
                // table, with it.
                Sprite bar = new Sprite(129);
                thesimspool.setFrames((short[]) sprite.slots[29], bar);
                thesimspool.setAnimation(animation, bar.values[0], bar);
                EntityBehavior.setRelative(true, bar);
                thesimspool.setAnimation((Sprite) bar.slots[0], 13, bar);
                Sprite holder = new Sprite(111);
                thesimspool.addChild(bar, holder);
                Sprite timeline = new Sprite(holder, 750, 147);
                sprite.slots[23] = timeline;
                // Both the animation already in slots[24] and the new timeline are started and
                // then rewound to 0, so they run from their beginning.
                start((Sprite) sprite.slots[24]);
                thesimspool.rewind(0, (Sprite) sprite.slots[24]);
                start((Sprite) sprite.slots[23]);
                thesimspool.rewind(0, (Sprite) sprite.slots[23]);
                // The soft keys depend on values[13]; updateSoftKeys holds the mapping.
                updateSoftKeys(sprite);
                if (sprite.values[13] != 1) {
                    Sprite music = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12];
                    EntityBehavior.sendIfValid(2, false, music);
                    if (sprite.values[13] == 2) {
                        music.dirty = 0;
                    }
                }
                return;
            }
            case 20: {
                // Award screen. When stats report a pending award, grade is read from
                // stats.slots[8] at that index, and the label's sheet is element 29 + pending * 3
                // + grade, three grades per award: pending 2 with grade 1 uses element 36.
                // Otherwise the next entry's label is element 7 + next, with text 18 + next and
                // sound 103 + next.
                thesimspool.setupScreen(sprite);
                Sprite stats = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
                int pending = thesimspool.pendingIndex(stats);
                if (pending != -1) {
                    int grade = ((int[]) ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8]).slots[8])[pending];
                    Sprite labelSprite = (Sprite) ObjectUtil.element(4, (Sprite) sprite.slots[2]);
                    sprite.slots[19] = labelSprite;
                    Sprite target = (Sprite) ObjectUtil.element(29 + (pending * 3 + grade), (Sprite) sprite.slots[2]);
                    EntityBehavior.setEnabled(true, (Sprite) sprite.slots[19]);
                    EntityBehavior label = (EntityBehavior) sprite.slots[19];
                    label.sheet = target;
                    thesimspool.setCell(label.cellIndex, label);
                    Game.activate((Sprite) sprite.slots[19], sprite);
                    EntityBehavior.showText(38 + pending, sprite);
                    Game.markDone(pending, grade, stats);
                    ObjectUtil.playSound(87, sprite);
                } else {
                    int next = Game.nextIndex(stats);
                    Sprite labelSprite = (Sprite) ObjectUtil.element(7 + next, (Sprite) sprite.slots[2]);
                    sprite.slots[19] = labelSprite;
                    EntityBehavior.setEnabled(true, (Sprite) sprite.slots[19]);
                    Game.activate((Sprite) sprite.slots[19], sprite);
                    EntityBehavior.showText(18 + next, sprite);
                    Game.markSeen(next, stats);
                    ObjectUtil.playSound(103 + next, sprite);
                }
                // In both branches music message 1 is sent last.
                EntityBehavior.sendIfValid(1, false, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12]);
                return;
            }
            case 24: {
                // Match screen setup: the default enter runs, slot 7 is entered, slot 6 is
                // attached to slot 16 with values[6] set to 2000, and slot 9 is entered. Then each
                // player's profile is attached to its view in slots[14], one per player counted by
                // slots[13].values[7].
                EntityBehavior.enterDefault(sprite);
                enter((Sprite) sprite.slots[7]);
                EntityBehavior.attachTo((Sprite) sprite.slots[6], (Sprite) sprite.slots[16]);
                ((Sprite) sprite.slots[16]).values[6] = 2000;
                enter((Sprite) sprite.slots[9]);
                for (int i = 0; i < ((Sprite) sprite.slots[13]).values[7]; i++) {
                    EntityBehavior.attachTo(EntityBehavior.getProfile(i, sprite), ((Sprite[]) sprite.slots[14])[i]);
                    // Views at odd indexes get values[0] = 1, their slots[0] enabled, and, when
                    // slots[1] exists, the color frames that currentColors picks.
                    if (i % 2 == 1) {
                        Sprite view = ((Sprite[]) sprite.slots[14])[i];
                        view.values[0] = 1;
                        EntityBehavior.setEnabled(true, (Sprite) view.slots[0]);
                        if (view.slots[1] != null) {
                            Sprite tint = (Sprite) view.slots[1];
                            thesimspool.setFrames(currentColors(view), tint);
                        }
                    }
                }
                // The 14 pages in slots[10] are dropped and rebuilt, each from the match
                // (slots[13]), this sprite and slots[9], with its own type number; values[5] is -1
                // while they are rebuilt.
                for (int i = 0; i < 14; i++) {
                    if (((Sprite[]) sprite.slots[10])[i] != null) {
                        ((Sprite[]) sprite.slots[10])[i] = null;
                        ((Sprite[]) sprite.slots[10])[i] = null;
                    }
                }
                sprite.values[5] = -1;
                ((Sprite[]) sprite.slots[10])[0] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 161);
                ((Sprite[]) sprite.slots[10])[1] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 23);
                ((Sprite[]) sprite.slots[10])[2] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 159);
                ((Sprite[]) sprite.slots[10])[3] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 67);
                ((Sprite[]) sprite.slots[10])[4] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 21);
                ((Sprite[]) sprite.slots[10])[5] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 15);
                ((Sprite[]) sprite.slots[10])[6] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 109);
                ((Sprite[]) sprite.slots[10])[7] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 173);
                ((Sprite[]) sprite.slots[10])[8] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 49);
                ((Sprite[]) sprite.slots[10])[9] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 140);
                ((Sprite[]) sprite.slots[10])[10] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 85);
                ((Sprite[]) sprite.slots[10])[11] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 88);
                ((Sprite[]) sprite.slots[10])[12] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 211);
                ((Sprite[]) sprite.slots[10])[13] = new Sprite((Sprite) sprite.slots[13], sprite, (Sprite) sprite.slots[9], 172);
                // The stored mode is written back with setState and then used as the index of the
                // page to activate, so it must lie from 0 to 13; values[5] remembers it.
                int mode = ObjectUtil.stateOf((Sprite) sprite.slots[13]);
                ObjectUtil.setState(mode, (Sprite) sprite.slots[13]);
                sprite.values[5] = mode;
                ObjectUtil.activate(-1, ((Sprite[]) sprite.slots[10])[mode]);
                // the view made anew (enter 78) shows the spin dot and the power marker where the spin
                // and power pages place them (refreshView 109, 173)
                refreshView(((Sprite[]) sprite.slots[10])[6]);
                refreshView(((Sprite[]) sprite.slots[10])[7]);
                // After the screen is shown, the music player's dirty flag is cleared and
                // values[7] reset to -1.
                thesimspool.showScreen(sprite);
                ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12]).dirty = 0;
                sprite.values[7] = -1;
                return;
            }
            case 27:
                EntityBehavior.setup(sprite);
                ObjectUtil.playSound(85, sprite);
                return;
            case 31:
            case 86:
                thesimspool.setupScreen(sprite);
                return;
            case 47: {
                // Keypad text entry: counters[5] is set to 255 and slots[5] receives the text of
                // key characters.
                sprite.counters[5] = 255;
                Game keys = (Game) sprite.slots[5];
                // The entries 7 to 19 written after this are start offsets into that text, and
                // each pair of neighbours bounds one key's run of characters: entries 9 and 10 (3
                // and 7) bound positions 3 to 6. Entries 17 and 18 are both 37, an empty run.
                ObjectUtil.assign(text("0@1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9 "), keys);
                ((int[]) sprite.slots[8])[7] = 0;
                ((int[]) sprite.slots[8])[8] = 1;
                ((int[]) sprite.slots[8])[9] = 3;
                ((int[]) sprite.slots[8])[10] = 7;
                ((int[]) sprite.slots[8])[11] = 11;
                ((int[]) sprite.slots[8])[12] = 15;
                ((int[]) sprite.slots[8])[13] = 19;
                ((int[]) sprite.slots[8])[14] = 23;
                ((int[]) sprite.slots[8])[15] = 28;
                ((int[]) sprite.slots[8])[16] = 32;
                ((int[]) sprite.slots[8])[17] = 37;
                ((int[]) sprite.slots[8])[18] = 37;
                ((int[]) sprite.slots[8])[19] = 38;
                return;
            }
            case 50:
            case 78: {
                // After activation the markers, overlay and aim lines are refreshed, so they match
                // the current state before the animations start.
                thesimspool.activate(sprite);
                // a view made anew (a match resumed or loaded) places the balls, the aim marker and the cue
                updateMarkers(sprite);
                EntityBehavior.updateOverlay(sprite);
                updateLines(sprite);
                int mode = ObjectUtil.stateOf((Sprite) sprite.slots[13]);
                // The follow target is 17 only in modes 5, 6 and 7 with the settings object's
                // enabled flag set; otherwise it is 0.
                if (mode != 5 && mode != 6 && mode != 7 || ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).enabled == 0) {
                    Game.follow(0, sprite);
                } else {
                    Game.follow(17, sprite);
                }
                // Two animations are set up alike: slot 21 holds slots 10 and 9 with the frames in
                // slot 29, slot 22 holds slots 12 and 11 with the frames in slot 34. Each gets
                // values[2] = 600, is started and updated once; isWaiting compares
                // slots[22].values[2] with that 600.
                thesimspool.addChild((Sprite) sprite.slots[10], (Sprite) sprite.slots[21]);
                thesimspool.addChild((Sprite) sprite.slots[9], (Sprite) sprite.slots[21]);
                EntityBehavior.setEnabled(true, (Sprite) sprite.slots[25]);
                thesimspool.setFrames((short[]) sprite.slots[29], (Sprite) sprite.slots[10]);
                ((Sprite) sprite.slots[21]).values[2] = 600;
                start((Sprite) sprite.slots[21]);
                EntityBehavior.update(0, 0, (Sprite) sprite.slots[21]);
                thesimspool.addChild((Sprite) sprite.slots[12], (Sprite) sprite.slots[22]);
                thesimspool.addChild((Sprite) sprite.slots[11], (Sprite) sprite.slots[22]);
                EntityBehavior.setEnabled(true, (Sprite) sprite.slots[26]);
                thesimspool.setFrames((short[]) sprite.slots[34], (Sprite) sprite.slots[12]);
                ((Sprite) sprite.slots[22]).values[2] = 600;
                start((Sprite) sprite.slots[22]);
                EntityBehavior.update(0, 0, (Sprite) sprite.slots[22]);
                return;
            }
            case 59: {
                // Opponent and tournament list of 14 rows. Rows 0 to 2 are the three opponents
                // with ids from 7 + 8 * i; rows 3 to 13 are tournaments with ids from 31 + 8 * (i
                // - 3). Each row ends as a caption in slots[20][i], prefixed with element 119
                // while locked.
                Sprite stats = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
                for (int i = 0; i < 14; i++) {
                    int tournament;
                    if (i >= 3) {
                        tournament = 1;
                    } else {
                        tournament = 0;
                    }
                    int baseId;
                    if (tournament != 0) {
                        baseId = 31;
                    } else {
                        baseId = 7;
                    }
                    int unlocked = 0;
                    Game caption = text("");
                    if (tournament != 0) {
                        int tournamentIndex = i - 3;
                        int idOffset = 8 * tournamentIndex;
                        int won;
                        // A tournament counts as won when its stats.slots[0] entry is 2, and being
                        // won is also what unlocks it.
                        if (2 == ((int[]) stats.slots[0])[tournamentIndex]) {
                            won = 1;
                        } else {
                            won = 0;
                        }
                        unlocked = won;
                        baseId += idOffset;
                        // Example: row 4 is tournament 1, so baseId is 39; the caption is element
                        // 40, and targets 41 and 44 get images 42 or 43 and 45 or 46 depending on
                        // won.
                        ObjectUtil.assign((Game) ObjectUtil.element(baseId + 1, (Sprite) sprite.slots[2]), caption);
                        int entryId = baseId;
                        for (int part = 0; part < 2; part++) {
                            int targetOffset;
                            int imageOffset;
                            if (part == 0) {
                                targetOffset = 2;
                                if (won != 0) {
                                    imageOffset = 3;
                                } else {
                                    imageOffset = 4;
                                }
                            } else {
                                targetOffset = 5;
                                if (won != 0) {
                                    imageOffset = 6;
                                } else {
                                    imageOffset = 7;
                                }
                            }
                            Sprite target = (Sprite) ObjectUtil.element(entryId + targetOffset, (Sprite) sprite.slots[2]);
                            EntityBehavior.applyPalette((byte[]) ObjectUtil.element(entryId + imageOffset, (Sprite) sprite.slots[2]), target);
                        }
                    }
                    if (tournament == 0) {
                        int opponent = i;
                        int idOffset = i * 8;
                        int row = i;
                        int level = ((int[]) stats.slots[8])[i];
                        int grade;
                        while (true) {
                            // Scans down from the recorded level for the highest level whose stat
                            // equals 2. If none is found, grade is -1.
                            if (level <= -1) {
                                grade = -1;
                                break;
                            }
                            if (2 == ((int[][]) stats.slots[9])[row][level]) {
                                grade = level;
                                break;
                            }
                            level--;
                        }
                        int beaten;
                        if (grade != -1) {
                            beaten = 1;
                        } else {
                            beaten = 0;
                        }
                        // An opponent is unlocked once any level is beaten, that is, when grade is
                        // not -1.
                        unlocked = beaten;
                        int entryId = baseId + idOffset;
                        // Rows not at grade 2 get text 93 (not beaten) or 94 (beaten) from
                        // slots[12]'s pack ahead of the rest of the caption.
                        if (2 != grade) {
                            int textOffset = 0;
                            if (beaten != 0) {
                                textOffset = 1;
                            }
                            thesimspool.append(((Game) ObjectUtil.element(93 + textOffset, (Sprite) ((Sprite) sprite.slots[12]).slots[0])).data, caption);
                        }
                        // Opponent 2 takes a fixed text from 99 + grade + 1, elements 99 to 102
                        // for grades -1 to 2; the others fill a template.
                        if (2 == opponent) {
                            thesimspool.append(((Game) ObjectUtil.element(99 + (grade + 1), (Sprite) ((Sprite) sprite.slots[12]).slots[0])).data, caption);
                        } else {
                            // Grade 2 uses template entryId + 2, other grades entryId + 1. The
                            // threshold is picked for stage min(grade + 1, 2), so grades -1, 0 and
                            // 1 or above give stages 0, 1 and 2.
                            int templateOffset;
                            if (2 == grade) {
                                templateOffset = 2;
                            } else {
                                templateOffset = 1;
                            }
                            Game template = (Game) ObjectUtil.element(entryId + templateOffset, (Sprite) sprite.slots[2]);
                            Game result = new Game();
                            int next = grade + 1;
                            int stage = 2;
                            if (next < 2) {
                                stage = next;
                            }
                            Game score = new Game(EntityBehavior.pickThreshold(opponent, stage));
                            // The placeholder is the text of new Game(999); the template's first
                            // match of it is replaced by the threshold text, keeping what comes
                            // before and after.
                            Game placeholder = new Game(999);
                            byte[] templateBytes = template.data;
                            byte[] placeholderBytes = placeholder.data;
                            int matched = 0;
                            int position;
                            // Find the placeholder text inside the template.
                            search: {
                                if (placeholderBytes[0] == 0) {
                                    position = 0;
                                } else {
                                    // A plain search on zero-ended byte arrays: at each start
                                    // whose byte equals the placeholder's first byte, bytes are
                                    // compared until the placeholder's ending 0 is reached (a
                                    // match) or two bytes differ, and matched is reset before the
                                    // next start. An empty placeholder matches at 0; no match
                                    // leaves position at -1.
                                    for (int start = 0; templateBytes[start] != 0; start++) {
                                        if (templateBytes[start] == placeholderBytes[0]) {
                                            int cursor = start;
                                            do {
                                                if (placeholderBytes[matched] == 0) {
                                                    position = start;
                                                    break search;
                                                }
                                            } while (templateBytes[cursor++] == placeholderBytes[matched++]);
                                            matched = 0;
                                        }
                                    }
                                    position = -1;
                                }
                            }
                            ObjectUtil.assign(ObjectUtil.substring(0, position, template), result);
                            thesimspool.append(score.data, result);
                            // The tail is appended only when the placeholder does not end the
                            // template.
                            if (position + Game.length(placeholder.data) < Game.length(template.data)) {
                                thesimspool.append(ObjectUtil.substring(position + Game.length(placeholder.data), -1, template).data, result);
                            }
                            thesimspool.append(result.data, caption);
                        }
                        // Unlocked rows show image entryId + 5 + grade, so grades 0 to 2 use
                        // offsets 5 to 7; locked rows show entryId + 4. Both go onto target
                        // entryId + 3.
                        int imageOffset;
                        if (unlocked != 0) {
                            imageOffset = 5 + grade;
                        } else {
                            imageOffset = 4;
                        }
                        Sprite target = (Sprite) ObjectUtil.element(entryId + 3, (Sprite) sprite.slots[2]);
                        EntityBehavior.applyPalette((byte[]) ObjectUtil.element(entryId + imageOffset, (Sprite) sprite.slots[2]), target);
                    }
                    ((Game[]) sprite.slots[20])[i] = new Game();
                    if (unlocked == 0) {
                        thesimspool.append(((Game) ObjectUtil.element(119, (Sprite) sprite.slots[2])).data, ((Game[]) sprite.slots[20])[i]);
                    }
                    thesimspool.append(caption.data, ((Game[]) sprite.slots[20])[i]);
                }
                EntityBehavior.setup(sprite);
                ObjectUtil.select(0, false, (Sprite) sprite.slots[19]);
                Game.updateList(sprite);
                return;
            }
            case 70: {
                // The language list selects the row for the current language and keeps it in
                // values[7]. With id 18 the left key only gets icon -97.
                EntityBehavior.setup(sprite);
                int row = thesimspool.languageIndex(thesimspool.currentLanguage(), sprite);
                sprite.values[7] = row;
                ObjectUtil.select(sprite.values[7], false, (Sprite) sprite.slots[19]);
                if (Game.getId(sprite) == 18) {
                    Game.setIcon(-97, (Sprite) sprite.slots[3]);
                    return;
                }
                // at a first start the left key picks the language: it takes the right key's text (Select)
                ObjectUtil.setText((Game) thesimspool.nested(0, (Sprite) ((Sprite) sprite.slots[4]).slots[0]).slots[3], (Sprite) sprite.slots[3]);
                Game.setIcon(-96, (Sprite) sprite.slots[3]);
                return;
            }
            case 72:
            case 194: {
                Sprite target = getTarget(sprite);
                Game.bindTo(Game.getRoot(), target);
                setShown(sprite.dirty != 0, sprite);
                return;
            }
            case 76:
                EntityBehavior.setup(sprite);
                ObjectUtil.setText((Game) ObjectUtil.element(11, (Sprite) sprite.slots[2]), (Sprite) sprite.slots[3]);
                Game.setIcon(-96, (Sprite) sprite.slots[3]);
                return;
            case 79:
                EntityBehavior.setup(sprite);
                return;
            case 81: {
                // Fills slots 0 to 20 with new sprites, using the same slot numbers that other
                // methods read from root.slots[9], such as 11 for the language holder, 12 for
                // music, 17 for settings and 7 for the match holder.
                Sprite node = new Sprite(73);
                sprite.slots[11] = node;
                node = new Sprite(152);
                sprite.slots[12] = node;
                node = new Sprite(115);
                sprite.slots[17] = node;
                node = new Sprite(1);
                sprite.slots[8] = node;
                new Sprite(148);
                node = new Sprite(210);
                sprite.slots[6] = node;
                node = new Sprite(35);
                sprite.slots[9] = node;
                node = new Sprite(58);
                sprite.slots[4] = node;
                node = new Sprite(108);
                sprite.slots[1] = node;
                node = new Sprite(6);
                sprite.slots[7] = node;
                sprite.values[0] = 2;
                node = new Sprite(42);
                sprite.slots[20] = node;
                node = new Sprite(28);
                sprite.slots[18] = node;
                node = new Sprite(142);
                sprite.slots[16] = node;
                node = new Sprite(167);
                sprite.slots[15] = node;
                node = new Sprite(119);
                sprite.slots[5] = node;
                node = new Sprite(156);
                sprite.slots[0] = node;
                // The menu in slot 5 is linked to slot 16 through its slots[1] and to slot 15
                // through its slots[0].
                Sprite menu = (Sprite) sprite.slots[5];
                Sprite submenu = (Sprite) sprite.slots[15];
                menu.slots[1] = (Sprite) sprite.slots[16];
                menu.slots[0] = submenu;
                node = new Sprite(175);
                sprite.slots[19] = node;
                // Six icon entries with only index 2 filled, by a Sprite(72); showModeIcon reads
                // icons from root.slots[9].slots[13] and skips null entries.
                Sprite[] icons = new Sprite[6];
                icons[2] = new Sprite(72);
                sprite.slots[13] = icons;
                // Cheat table of 17 entries. Each cheat gets an id, a four-key sequence, a length
                // of 4 and one more number through EntityBehavior.initCheat, and is stored at the
                // index Game.getId returns for it, so ids must stay below 17 and two cheats with
                // the same id would overwrite each other.
                sprite.slots[3] = new Sprite[17];
                node = new Sprite(116);
                sprite.slots[2] = node;
                int[] keys = new int[4];
                keys[0] = 9;
                keys[1] = 9;
                keys[2] = 9;
                keys[3] = 9;
                Sprite cheat = new Sprite(26);
                EntityBehavior.initCheat(1, keys, 4, 1, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 8;
                keys[1] = 8;
                keys[2] = 8;
                keys[3] = 7;
                cheat = new Sprite(201);
                EntityBehavior.initCheat(2, keys, 4, 0, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 15;
                keys[1] = 14;
                keys[2] = 15;
                keys[3] = 16;
                cheat = new Sprite(74);
                EntityBehavior.initCheat(4, keys, 4, 2, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 15;
                keys[1] = 14;
                keys[2] = 15;
                keys[3] = 8;
                cheat = new Sprite(204);
                EntityBehavior.initCheat(6, keys, 4, 0, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 8;
                keys[1] = 8;
                keys[2] = 8;
                keys[3] = 9;
                cheat = new Sprite(162);
                EntityBehavior.initCheat(9, keys, 4, 0, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 15;
                keys[1] = 14;
                keys[2] = 16;
                keys[3] = 16;
                cheat = new Sprite(45);
                EntityBehavior.initCheat(10, keys, 4, 0, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 16;
                keys[1] = 16;
                keys[2] = 16;
                keys[3] = 16;
                cheat = new Sprite(30);
                EntityBehavior.initCheat(12, keys, 4, 0, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 11;
                keys[1] = 10;
                keys[2] = 11;
                keys[3] = 10;
                cheat = new Sprite(130);
                EntityBehavior.initCheat(13, keys, 4, 3, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 15;
                keys[1] = 14;
                keys[2] = 15;
                keys[3] = 11;
                // The three Sprite(60) cheats, ids 14 to 16, share their first three keys and
                // differ only in the fourth.
                cheat = new Sprite(60);
                EntityBehavior.initCheat(14, keys, 4, 1, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 15;
                keys[1] = 14;
                keys[2] = 15;
                keys[3] = 12;
                cheat = new Sprite(60);
                EntityBehavior.initCheat(15, keys, 4, 1, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                keys = new int[4];
                keys[0] = 15;
                keys[1] = 14;
                keys[2] = 15;
                keys[3] = 13;
                cheat = new Sprite(60);
                EntityBehavior.initCheat(16, keys, 4, 1, cheat);
                ((Sprite[]) sprite.slots[3])[Game.getId(cheat)] = cheat;
                node = new Sprite(17);
                sprite.slots[10] = node;
                node = new Sprite(188);
                sprite.slots[14] = node;
                return;
            }
            case 84: {
                prepareScreen(sprite);
                // Copies the name text of the session profile (its slots[3]) into a new buffer,
                // shows it on slots[22] and then disables that label.
                Game buf = new Game();
                thesimspool.append(((Game) ((Sprite) thesimspool.session().slots[2]).slots[3]).data, buf);
                ObjectUtil.setText(buf, (Sprite) sprite.slots[22]);
                EntityBehavior.setEnabled(false, (Sprite) sprite.slots[22]);
                return;
            }
            case 89:
                EntityBehavior.setup(sprite);
                return;
            case 90:
            case 126:
                prepareScreen(sprite);
                return;
            case 99:
                EntityBehavior.enterDefault(sprite);
                thesimspool.activate((Sprite) sprite.slots[5]);
                return;
            case 105:
                EntityBehavior.setup(sprite);
                ObjectUtil.playSound(86, sprite);
                return;
            case 106:
                thesimspool.setupScreen(sprite);
                Game.layout((Sprite) sprite.slots[19]);
                if (sprite.type != 132) {
                    ObjectUtil.layoutDefault(sprite);
                } else {
                    EntityBehavior.layoutTeams(sprite);
                }
                EntityBehavior.arrange((Sprite) sprite.slots[19], 15);
                return;
            case 113:
                return;
            case 122: {
                // Profile editor. A nonzero offsetX chooses texts 5 and 7, makes the name row
                // usable, keeps the row in values[7] selected and sets icons -13 and -43 with text
                // 12. Zero chooses 6 and 8, disables the name row, selects row 2, copies the
                // profile's colors to slots[26] and four profile values into values[9] to
                // values[12], and sets icons -97 and -36 with text 10.
                Sprite profile = (Sprite) thesimspool.session().slots[2];
                Sprite title = (Sprite) ObjectUtil.element(4, (Sprite) sprite.slots[2]);
                Game titleText;
                Game hintText;
                if (sprite.offsetX != 0) {
                    titleText = (Game) ObjectUtil.element(5, (Sprite) sprite.slots[2]);
                    hintText = (Game) ObjectUtil.element(7, (Sprite) sprite.slots[2]);
                } else {
                    titleText = (Game) ObjectUtil.element(6, (Sprite) sprite.slots[2]);
                    hintText = (Game) ObjectUtil.element(8, (Sprite) sprite.slots[2]);
                }
                ObjectUtil.setText(titleText, title);
                Sprite nameRow = ObjectUtil.child(0, (Sprite) sprite.slots[19]);
                Sprite nameField = thesimspool.nested(3, thesimspool.nested(1, nameRow));
                Game.setUsable(sprite.offsetX != 0, nameRow);
                EntityBehavior.setEnabled(sprite.offsetX != 0, nameRow);
                // The name field's editor is emptied, then its slots[3] text is copied into the
                // field's own text in slots[6]; values[2] takes that length before bytes 64 and 32
                // are removed, and updateLabel redraws the label from slots[6].
                Sprite editor = (Sprite) nameField.slots[7];
                ObjectUtil.setText(text(""), editor);
                ObjectUtil.assign((Game) ((Sprite) nameField.slots[7]).slots[3], (Game) nameField.slots[6]);
                int nameLength = Game.length(((Game) nameField.slots[6]).data);
                nameField.values[2] = nameLength;
                updateLabel(nameField);
                Game.setCursor(0, nameField);
                EntityBehavior.removeChar((byte) 64, nameField);
                EntityBehavior.removeChar((byte) 32, nameField);
                nameField.visible = 1;
                // Row 1 shows the profile's team; rows 4 to 7 show profile values 2, 7, 1 and 5.
                // applyFirstStyle and applySecondStyle later write rows 6 and 7 back to values 1
                // and 5.
                EntityBehavior.initRow(1, profile.values[0], true, sprite);
                Sprite colors = (Sprite) profile.slots[2];
                // Both colors go onto the team sprite indexed by the current entry's values[0];
                // the team is looked up again on each pass.
                for (int i = 0; i < 2; i++) {
                    Sprite team = ((Sprite[]) sprite.slots[27])[ObjectUtil.current(sprite).values[0]];
                    Game.setColor(i, ((int[]) colors.slots[0])[i], team);
                }
                Sprite firstColor = thesimspool.nested(1, ObjectUtil.child(2, (Sprite) sprite.slots[19]));
                ObjectUtil.select((short) ((int[]) colors.slots[0])[0], false, firstColor);
                Sprite secondColor = thesimspool.nested(1, ObjectUtil.child(3, (Sprite) sprite.slots[19]));
                ObjectUtil.select((short) ((int[]) colors.slots[0])[1], false, secondColor);
                EntityBehavior.initRow(4, profile.values[2], false, sprite);
                EntityBehavior.initRow(5, profile.values[7], false, sprite);
                EntityBehavior.initRow(6, profile.values[1], false, sprite);
                EntityBehavior.initRow(7, profile.values[5], false, sprite);
                int selected;
                if (sprite.offsetX != 0) {
                    selected = sprite.values[7];
                } else {
                    selected = 2;
                }
                sprite.values[7] = selected;
                ObjectUtil.select(sprite.values[7], false, (Sprite) sprite.slots[19]);
                prepareScreen(sprite);
                // Colors, items and both style lists are loaded before the styles and palettes are
                // applied: team colors on rows 2 and 3, palettes 0, 1 and 2 on rows 4, 5 and 6.
                Game.loadColors(sprite);
                Game.loadItems(sprite);
                ObjectUtil.loadStyles(-1, sprite);
                ObjectUtil.loadSecondStyles(-1, sprite);
                applyFirstStyle(sprite);
                applySecondStyle(sprite);
                EntityBehavior.applyTeamColors(2, 0, true, sprite);
                EntityBehavior.applyTeamColors(3, 1, true, sprite);
                applyColors(4, 2, true, 0, sprite);
                applyColors(5, 2, true, 1, sprite);
                applyColors(6, 2, true, 2, sprite);
                Sprite unlocks = (Sprite) thesimspool.session().slots[2];
                // Rows 6, 4 and 5 enable only the entries the profile has unlocked: 3 styles, 8
                // colors and 6 items, checked against styleUnlocks, colorUnlocks and itemUnlocks
                // with group numbers 0, 1 and 2.
                for (int i = 0; i < 3; i++) {
                    EntityBehavior.setEnabled(thesimspool.isUnlocked(i, 0, 3, thesimspool.styleUnlocks, unlocks),
                            ObjectUtil.child(i, thesimspool.nested(1, ObjectUtil.child(6, (Sprite) sprite.slots[19]))));
                }
                unlocks = (Sprite) thesimspool.session().slots[2];
                for (int i = 0; i < 8; i++) {
                    EntityBehavior.setEnabled(thesimspool.isUnlocked(i, 1, 8, thesimspool.colorUnlocks, unlocks),
                            ObjectUtil.child(i, thesimspool.nested(1, ObjectUtil.child(4, (Sprite) sprite.slots[19]))));
                }
                unlocks = (Sprite) thesimspool.session().slots[2];
                for (int i = 0; i < 6; i++) {
                    EntityBehavior.setEnabled(thesimspool.isUnlocked(i, 2, 6, thesimspool.itemUnlocks, unlocks),
                            ObjectUtil.child(i, thesimspool.nested(1, ObjectUtil.child(5, (Sprite) sprite.slots[19]))));
                }
                ObjectUtil.setText(hintText, (Sprite) sprite.slots[4]);
                int leftTextId;
                int leftIcon;
                int rightIcon;
                if (sprite.offsetX != 0) {
                    leftTextId = 12;
                    leftIcon = -13;
                    rightIcon = -43;
                } else {
                    Sprite teamColors = (Sprite) ((Sprite) thesimspool.session().slots[2]).slots[2];
                    Game.setColor(0, ((int[]) teamColors.slots[0])[0], (Sprite) sprite.slots[26]);
                    Game.setColor(1, ((int[]) teamColors.slots[0])[1], (Sprite) sprite.slots[26]);
                    Sprite current = (Sprite) thesimspool.session().slots[2];
                    sprite.values[10] = current.values[2];
                    sprite.values[12] = current.values[7];
                    sprite.values[9] = current.values[1];
                    sprite.values[11] = current.values[5];
                    leftTextId = 10;
                    leftIcon = -97;
                    rightIcon = -36;
                }
                Game.setIcon(leftIcon, (Sprite) sprite.slots[3]);
                Game.setIcon(rightIcon, (Sprite) sprite.slots[4]);
                ObjectUtil.setText((Game) ObjectUtil.element(leftTextId, (Sprite) sprite.slots[2]), (Sprite) sprite.slots[3]);
                return;
            }
            case 125: {
                // Both language cells, elements 4 and 3, are set to the current language's index,
                // and the music is started with message 0 and marked with dirty 1.
                EntityBehavior.enterDefault(sprite);
                thesimspool.activate((Sprite) sprite.slots[5]);
                int languageIndex = Game.languageIndex(thesimspool.currentLanguage());
                thesimspool.setCell(languageIndex, (EntityBehavior) ObjectUtil.element(4, (Sprite) sprite.slots[2]));
                thesimspool.setCell(languageIndex, (EntityBehavior) ObjectUtil.element(3, (Sprite) sprite.slots[2]));
                Sprite music = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12];
                EntityBehavior.sendIfValid(0, false, music);
                music.dirty = 1;
                return;
            }
            case 132:
                EntityBehavior.setup(sprite);
                if (sprite.type != 132) {
                    ObjectUtil.layoutDefault(sprite);
                } else {
                    EntityBehavior.layoutTeams(sprite);
                }
                ObjectUtil.setText((Game) ObjectUtil.element(sprite.values[10], (Sprite) sprite.slots[2]), (Sprite) sprite.slots[3]);
                Game.setIcon(sprite.values[9], (Sprite) sprite.slots[3]);
                ObjectUtil.playSound(125, sprite);
                return;
            case 136:
                EntityBehavior.setup(sprite);
                EntityBehavior.updateSlotStates(sprite);
                return;
            case 139: {
                // Builds the entries from resources: the count is element 10, and names,
                // descriptions, links and icons start at 11, 14, 17 and 20, three apart, so a
                // count above 3 would read the next group's elements.
                Sprite resources = (Sprite) sprite.slots[2];
                int count = ((Integer) ObjectUtil.element(10, resources)).intValue();
                sprite.slots[20] = new Sprite[count];
                sprite.values[9] = count;
                Game empty = new Game();
                for (int i = 0; i < count; i++) {
                    Game name = (Game) ObjectUtil.element(11 + i, resources);
                    Game description = (Game) ObjectUtil.element(14 + i, resources);
                    Game link = (Game) ObjectUtil.element(17 + i, resources);
                    Sprite icon = (Sprite) ((Sprite) ObjectUtil.element(20 + i, resources)).slots[2];
                    ((Sprite[]) sprite.slots[20])[i] = new Sprite(name, empty, link, empty, description, icon, 127);
                }
                // found receives the entries in the order of the catalog's names; entries whose
                // name is not in found are set to null, then found replaces slots[20] and
                // foundCount replaces the count.
                Sprite catalog = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[14];
                Game[] names = (Game[]) catalog.slots[2];
                int nameCount = catalog.values[2];
                Sprite[] found = new Sprite[sprite.values[9]];
                int foundCount = 0;
                for (int i = 0; i < nameCount; i++) {
                    Sprite entry = Game.findByName((Sprite[]) sprite.slots[20], sprite.values[9], names[i], sprite);
                    if (entry != null) {
                        found[foundCount++] = entry;
                    }
                }
                for (int i = 0; i < sprite.values[9]; i++) {
                    if (Game.findByName(found, sprite.values[9], (Game) ((Sprite[]) sprite.slots[20])[i].slots[1], sprite) == null) {
                        ((Sprite[]) sprite.slots[20])[i] = null;
                    }
                }
                sprite.slots[20] = null;
                sprite.slots[20] = found;
                sprite.values[9] = foundCount;
                Sprite list = (Sprite) sprite.slots[19];
                Sprite[] entries = (Sprite[]) sprite.slots[20];
                int entryCount = sprite.values[9];
                // Rows up to the entry count get their entry's image, sized from it when the row
                // has no size yet (originX and counters[0] zero); rows beyond it are removed from
                // the end. Example: 5 rows and 3 entries remove row 4 and then row 3.
                int itemCount = list.values[1];
                int total = itemCount;
                if (entryCount > itemCount) {
                    total = entryCount;
                }
                int removed = 0;
                for (int i = 0; i < total; i++) {
                    if (i < entryCount) {
                        Sprite item = thesimspool.nested(0, ObjectUtil.child(i, list));
                        item.slots[2] = (Sprite) entries[i].slots[0];
                        if (item.slots[2] != null && item.originX == 0 && item.counters[0] == 0) {
                            ObjectUtil.setSize(ObjectUtil.imageWidth((Sprite) item.slots[2]), imageHeight((Sprite) item.slots[2]), item);
                        }
                    } else {
                        removeItem(list, itemCount - removed - 1);
                        removed++;
                    }
                }
                // The count is set again after removal so it equals the number of entries; the
                // view scrolls back to 0 and the list is laid out again.
                list.values[1] = entryCount;
                thesimspool.scrollTo((Sprite) ObjectUtil.element(4, (Sprite) sprite.slots[2]), 0, (short) 0);
                layoutList(list);
                EntityBehavior.setup(sprite);
                EntityBehavior.updateButtonStates(0, sprite);
                return;
            }
            case 143:
                EntityBehavior.setup(sprite);
                for (int i = 0; i < 3; i++) {
                    EntityBehavior.arrange(thesimspool.nested(1, ObjectUtil.child(i, (Sprite) sprite.slots[19])), 15);
                }
                return;
            case 146:
                // The animation in slots[3] is activated and stopped at once, then the two score
                // cells are set to 0 and the two indicators in slots[1] hidden.
                thesimspool.activate((Sprite) sprite.slots[3]);
                Game.stop((Sprite) sprite.slots[3]);
                ObjectUtil.setState(0, sprite);
                for (int i = 0; i < 2; i++) {
                    thesimspool.setCell(0, ((EntityBehavior[]) sprite.slots[0])[i]);
                    EntityBehavior.setEnabled(false, ((EntityBehavior[]) sprite.slots[1])[i]);
                }
                return;
            case 160: {
                // About text: element 5, a version text and element 6. The version text is built
                // from numbers and compared with the MIDlet-Version application property; when
                // they differ, -Error is appended to it.
                thesimspool.setupScreen(sprite);
                Game.layout((Sprite) sprite.slots[19]);
                Game buf = new Game();
                thesimspool.append(((Game) ObjectUtil.element(5, (Sprite) sprite.slots[2])).data, buf);
                Game dot = new Game(text("."));
                Game version = new Game((byte) 1);
                thesimspool.append(dot.data, version);
                thesimspool.append(new Game((byte) 5).data, version);
                thesimspool.append(dot.data, version);
                thesimspool.append(new Game((short) 65).data, version);
                Game checked = new Game(version);
                Game shown;
                if (thesimspool.sameText(checked, new Game(thesimspool.appProperty(text("MIDlet-Version"))))) {
                    shown = checked;
                } else {
                    thesimspool.append(text("-Error").data, checked);
                    shown = checked;
                }
                thesimspool.append(shown.data, buf);
                thesimspool.append(((Game) ObjectUtil.element(6, (Sprite) sprite.slots[2])).data, buf);
                ObjectUtil.setText(buf, ((Sprite[]) ((Sprite) sprite.slots[19]).slots[4])[0]);
                EntityBehavior.arrange((Sprite) sprite.slots[19], 15);
                return;
            }
            case 164:
                thesimspool.setupScreen(sprite);
                Game.layout((Sprite) sprite.slots[19]);
                return;
            case 166: {
                EntityBehavior.setup(sprite);
                // Removes the item with id -15 when root.slots[9].slots[14] is off, and starts the
                // music with message 0 unless its dirty flag is already set, so entering twice
                // does not send the start message twice.
                if (!isOn((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[14])) {
                    removeItem((Sprite) sprite.slots[19], thesimspool.indexOfId((Sprite) sprite.slots[19], -15));
                }
                Sprite music = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12];
                if (music.dirty == 0) {
                    EntityBehavior.sendIfValid(0, false, music);
                    music.dirty = 1;
                }
                return;
            }
            case 168: {
                // The notice, element 4, is shown only when the match mode is 3, and only then
                // does the label, element 5, get text 6.
                Sprite resources = (Sprite) sprite.slots[2];
                Sprite notice = (Sprite) ObjectUtil.element(4, resources);
                boolean showNotice;
                if (getMode(EntityBehavior.getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7])) == 3) {
                    showNotice = true;
                } else {
                    showNotice = false;
                }
                if (showNotice) {
                    Sprite label = (Sprite) ObjectUtil.element(5, resources);
                    ObjectUtil.setText((Game) ObjectUtil.element(6, resources), label);
                }
                EntityBehavior.setEnabled(showNotice, notice);
                EntityBehavior.setEnabled(showNotice, notice);
                EntityBehavior.setup(sprite);
                return;
            }
            case 188: {
                // Reads the MG_Impl application property: missing or NULL gives mode 0; otherwise
                // the lowered value decides: static gives 1; wap gives 2 when MoreGames-WAP-URI is
                // set and 0 when it is missing, blank or NULL; wapstatic gives 3 with a URI and 1
                // without; anything else gives 0. The NULL test on MG_Impl matches case and runs
                // before lowering.
                String impl = ObjectUtil.asString(thesimspool.appProperty(text("MG_Impl")));
                int mode;
                if (impl != null && !impl.equals("NULL")) {
                    String lower = impl.toLowerCase();
                    if (!lower.equals("static") && !lower.equals("wap") && !lower.equals("wapstatic")) {
                        mode = 0;
                    } else if (lower.equals("static")) {
                        mode = 1;
                    } else {
                        String uri = ObjectUtil.asString(thesimspool.appProperty(text("MoreGames-WAP-URI")));
                        if (lower.equals("wap") && (uri == null || uri.trim().equals("") || uri.equals("NULL"))) {
                            mode = 0;
                        } else if (lower.equals("wapstatic")) {
                            if (uri != null && !uri.trim().equals("") && !uri.equals("NULL")) {
                                mode = 3;
                            } else {
                                mode = 1;
                            }
                        } else {
                            mode = 2;
                        }
                    }
                } else {
                    mode = 0;
                }
                thesimspool.setMoreGamesMode(mode, sprite);
                return;
            }
            case 198: {
                // Texts and icons come from indexes held in values 7 to 12: values[12] the title,
                // values[9] the caption, values[11] and values[10] the right key's text and icon,
                // values[8] and values[7] the left key's.
                thesimspool.setupScreen(sprite);
                Game.layout((Sprite) sprite.slots[19]);
                Sprite resources = (Sprite) sprite.slots[2];
                ObjectUtil.setText((Game) ObjectUtil.element(sprite.values[12], resources), (Sprite) ObjectUtil.element(4, resources));
                Game captionText = (Game) ObjectUtil.element(sprite.values[9], resources);
                Sprite caption = ((Sprite[]) ((Sprite) sprite.slots[19]).slots[4])[0];
                ObjectUtil.setText(captionText, caption);
                EntityBehavior.arrange((Sprite) sprite.slots[19], 15);
                ObjectUtil.setText((Game) ObjectUtil.element(sprite.values[11], resources), (Sprite) sprite.slots[4]);
                Game.setIcon(sprite.values[10], (Sprite) sprite.slots[4]);
                ObjectUtil.setText((Game) ObjectUtil.element(sprite.values[8], resources), (Sprite) sprite.slots[3]);
                Game.setIcon(sprite.values[7], (Sprite) sprite.slots[3]);
                // The caption is moved only when the first child of the list's first child is not
                // visible.
                if (!ObjectUtil.isVisible(thesimspool.nested(0, thesimspool.nested(0, (Sprite) sprite.slots[19])))) {
                    // Center the caption horizontally on the 320 pixel wide screen.
                    short y = (short) ((320 - Game.getHeight(caption)) / 2 - Game.absoluteY(getTarget(caption)));
                    thesimspool.setPosition(EntityBehavior.getLeft(caption), y, caption);
                }
                return;
            }
            case 200: {
                // Settings screen: five toggles, in order vibration, music and the settings
                // object's width, enabled and offsetX flags, each with its own icon. slots[4] is
                // disabled, and the item with id -64 is removed when this screen's enabled flag is
                // 0.
                EntityBehavior.setup(sprite);
                Sprite settings = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17];
                Sprite toggle = (Sprite) ObjectUtil.element(4, (Sprite) sprite.slots[2]);
                int on;
                if (ObjectUtil.isVibrationOn()) {
                    on = 1;
                } else {
                    on = 0;
                }
                ObjectUtil.setToggle(toggle, on, -82);
                toggle = (Sprite) ObjectUtil.element(5, (Sprite) sprite.slots[2]);
                if (Game.isMusicOn()) {
                    on = 1;
                } else {
                    on = 0;
                }
                ObjectUtil.setToggle(toggle, on, -92);
                toggle = (Sprite) ObjectUtil.element(6, (Sprite) sprite.slots[2]);
                if (settings.width != 0) {
                    on = 1;
                } else {
                    on = 0;
                }
                ObjectUtil.setToggle(toggle, on, -55);
                toggle = (Sprite) ObjectUtil.element(7, (Sprite) sprite.slots[2]);
                if (settings.enabled != 0) {
                    on = 1;
                } else {
                    on = 0;
                }
                ObjectUtil.setToggle(toggle, on, -58);
                toggle = (Sprite) ObjectUtil.element(8, (Sprite) sprite.slots[2]);
                if (settings.offsetX != 0) {
                    on = 1;
                } else {
                    on = 0;
                }
                ObjectUtil.setToggle(toggle, on, -61);
                EntityBehavior.setEnabled(false, (Sprite) sprite.slots[4]);
                if (sprite.enabled == 0) {
                    removeItem((Sprite) sprite.slots[19], thesimspool.indexOfId((Sprite) sprite.slots[19], -64));
                }
                return;
            }
            default:
                EntityBehavior.enterDefault(sprite);
                return;
        }
    }

    /**
     * A type 188 sprite is on while values[4] is nonzero; any other type while dirty is nonzero.
     * enter case 166, save, vibrate and queueEvent's callers rely on this through isOn.
     */
    public static boolean isOn(Sprite sprite) {
        if (sprite.type != 188) {
            return sprite.dirty != 0;
        }
        if (sprite.values[4] != 0) {
            return true;
        }
        return false;
    }

    // Advances a rolling ball by one time step (16.16 fixed point): friction, spin and sliding.
    public static void updateMotion(int delta, Sprite ball) {
        // Ball fields used here, all 16.16: values[4..6] position, [7..9] velocity, [10..12] spin,
        // [14] and [15] rolling deceleration, [17] state, [18] rolling time left, [13] level.
        int velocityX = ball.values[7];
        int velocityY = ball.values[8];
        int velocityZ = ball.values[9];
        int positionX = ball.values[4];
        int newX = positionX;
        int positionZ = ball.values[6];
        int newZ = positionZ;
        int nextVelocityX;
        int nextVelocityZ;
        // State 4 is rolling: velocity follows the deceleration fixed when rolling began, until
        // values[18] runs out.
        if (ball.values[17] == 4) {
            if (ball.values[18] > delta) {
                int candidateX = velocityX + (int) ((long) ball.values[14] * delta >> 16);
                nextVelocityX = candidateX;
                int candidateZ = velocityZ + (int) ((long) ball.values[15] * delta >> 16);
                nextVelocityZ = candidateZ;
                // Components of magnitude 66 or less (about 0.001) snap to zero so the ball comes
                // to rest instead of creeping on.
                if (candidateX < 0) {
                    candidateX = -candidateX;
                }
                if (candidateX <= 66) {
                    nextVelocityX = 0;
                }
                int absZ;
                if (candidateZ < 0) {
                    absZ = -candidateZ;
                } else {
                    absZ = candidateZ;
                }
                if (absZ <= 66) {
                    nextVelocityZ = 0;
                }
                // Coming to rest sets state 1, clears the spins and sets level -1, the same
                // resting state updateMoving uses; velocityY must also be zero for this.
                if (nextVelocityX == 0 && velocityY == 0 && nextVelocityZ == 0) {
                    ball.dirty = 0;
                    ball.enabled = 0;
                    ball.values[17] = 1;
                    ball.values[10] = 0;
                    ball.values[11] = 0;
                    ball.values[12] = 0;
                    ball.values[13] = -1;
                } else {
                    newX = positionX + (int) ((long) nextVelocityX * delta >> 16);
                    newZ = positionZ + (int) ((long) nextVelocityZ * delta >> 16);
                    // While rolling, spin is tied to velocity by a factor of 31 (2031616 is 31.0):
                    // values[12] = -31 vx and values[10] = 31 vz, which makes the slip computed
                    // below nearly zero because 31 * 2114 = 65534.
                    ball.values[12] = (int) ((long) -nextVelocityX * 2031616 >> 16);
                    ball.values[10] = (int) ((long) nextVelocityZ * 2031616 >> 16);
                    ball.values[18] = ball.values[18] - delta;
                }
            } else {
                ball.dirty = 0;
                ball.enabled = 0;
                ball.values[17] = 1;
                nextVelocityX = 0;
                nextVelocityZ = 0;
                ball.values[10] = 0;
                ball.values[11] = 0;
                ball.values[12] = 0;
                ball.values[13] = -1;
            }
        } else {
            // Slip is the contact point's velocity: linear velocity plus spin times 2114. A ball
            // rolling as above has slipX = vx - 31 vx * 2114 / 65536, close to 0.
            int slipX = velocityX + (int) ((long) ball.values[12] * 2114 >> 16);
            int slipZ = velocityZ - (int) ((long) ball.values[10] * 2114 >> 16);
            int slip = (int) ((long) slipX * slipX >> 16) + (int) ((long) slipZ * slipZ >> 16);
            // Below 2621 (about 0.04) squared slip the ball switches to rolling: the speed is
            // found, the deceleration is aimed against the velocity, and the time to stop is
            // stored before the rolling branch runs in the same call.
            if (slip < 2621) {
                ball.values[17] = 4;
                int speedSquared = (int) ((long) velocityX * velocityX >> 16) + (int) ((long) velocityZ * velocityZ >> 16);
                // Newton iterations for the square root of the speed.
                int root = 65536 + (int) (((long) speedSquared << 16) / 65536) >> 1;
                root = root + (int) (((long) speedSquared << 16) / root) >> 1;
                root = root + (int) (((long) speedSquared << 16) / root) >> 1;
                root = root + (int) (((long) speedSquared << 16) / root) >> 1;
                root = root + (int) (((long) speedSquared << 16) / root) >> 1;
                root = root + (int) (((long) speedSquared << 16) / root) >> 1;
                int stopped;
                if (root == 0) {
                    stopped = 1;
                } else {
                    stopped = 0;
                }
                if (stopped == 0) {
                    // inverse is 2^62 / root >> 30, which is 2^32 / root, or 1 / speed in 16.16;
                    // multiplying by a velocity component gives the unit direction, and -5786
                    // (about -0.088) scales it into the deceleration.
                    int inverse = (int) (4611686018427387904L / root >> 30);
                    ball.values[14] = (int) ((long) (int) ((long) inverse * velocityX >> 16) * -5786 >> 16);
                    ball.values[15] = (int) ((long) (int) ((long) inverse * velocityZ >> 16) * -5786 >> 16);
                }
                // 742281 / 65536 is about 11.33, and 11.33 * 0.088 is about 1, so the time stored
                // is the speed divided by the deceleration. With root 0 it is 0 and the recursive
                // call takes the stop branch whenever delta is positive.
                ball.values[18] = (int) ((long) root * 742281 >> 16);
                updateMotion(delta, ball);
                return;
            }
            // Sliding: the friction factor is 4(s + 1) / (1 + (s + 6) s) with s the squared slip,
            // and each velocity component changes by -2 times factor times its slip times delta.
            int friction = (int) (((long) (slip + 65536 << 2) << 16) / (65536 + (int) ((long) (slip + 393216) * slip >> 16)));
            int candidateX = velocityX + (int) ((long) (int) ((long) (int) ((long) friction * slipX >> 16) * -131072 >> 16) * delta >> 16);
            nextVelocityX = candidateX;
            int candidateZ = velocityZ + (int) ((long) (int) ((long) (int) ((long) friction * slipZ >> 16) * -131072 >> 16) * delta >> 16);
            nextVelocityZ = candidateZ;
            if (candidateX < 0) {
                candidateX = -candidateX;
            }
            if (candidateX <= 66) {
                nextVelocityX = 0;
            }
            int absZ;
            if (candidateZ < 0) {
                absZ = -candidateZ;
            } else {
                absZ = candidateZ;
            }
            if (absZ <= 66) {
                nextVelocityZ = 0;
            }
            // When both components stop, the state becomes 16 and the ball is not moved this step.
            if (nextVelocityX == 0 && nextVelocityZ == 0) {
                ball.values[17] = 16;
            } else {
                newX = positionX + (int) ((long) nextVelocityX * delta >> 16);
                newZ = positionZ + (int) ((long) nextVelocityZ * delta >> 16);
            }
            // Spin absorbs the change in velocity at a rate of 77.5 (5079040 / 65536), with signs
            // that reduce the slip and move spin towards the rolling relation above.
            ball.values[10] = ball.values[10] + (int) ((long) (velocityZ - nextVelocityZ) * 5079040 >> 16);
            ball.values[12] = ball.values[12] + (int) ((long) (nextVelocityX - velocityX) * 5079040 >> 16);
            // Only state 2, the state updateMoving sets for a moving ball, goes through
            // resolveCollision, which then picks state 8 or 16.
            if (ball.values[17] == 2) {
                resolveCollision(ball);
            }
        }
        ball.values[7] = nextVelocityX;
        ball.values[8] = velocityY;
        ball.values[9] = nextVelocityZ;
        ball.values[4] = newX;
        ball.values[6] = newZ;
        int spin = ball.values[11];
        int absSpin;
        if (spin < 0) {
            absSpin = -spin;
        } else {
            absSpin = spin;
        }
        // values[11] decays by 50 * delta per step while its magnitude is above 52429 (about 0.8)
        // and snaps to 0 once it is at or below that.
        if (absSpin > 52429) {
            if (ball.values[11] > 0) {
                ball.values[11] = ball.values[11] - delta * 50;
            } else {
                ball.values[11] = ball.values[11] + delta * 50;
            }
        } else {
            ball.values[11] = 0;
        }
        ((Sprite) ball.slots[1]).values[0] = (int) ((long) ball.values[10] * delta >> 16);
        ((Sprite) ball.slots[1]).values[1] = (int) ((long) ball.values[11] * delta >> 16);
        ((Sprite) ball.slots[1]).values[2] = (int) ((long) ball.values[12] * delta >> 16);
        // The step's rotation, each spin times delta, is placed in slots[1] and applied to the
        // orientation in slots[0]; ball.enabled is then cleared.
        ObjectUtil.rotate((Sprite) ball.slots[1], 16, (Sprite) ball.slots[0]);
        ball.enabled = 0;
    }

    /**
     * Tears down a sprite when it stops being current, choosing the work by type; any type without
     * a case, and several with one, end in Game.destroy.
     */
    public static void exit(Sprite sprite) {
        switch (sprite.type) {
            case 10:
            case 99:
            case 125:
                Game.destroy(sprite);
                return;
            case 12:
            case 126:
                EntityBehavior.commitSelection(sprite);
                return;
            case 13:
                Game.destroy(sprite);
                return;
            case 18:
                sprite.values[10] = -1;
                sprite.values[11] = -1;
                if (sprite.slots[23] != null) {
                    Game.dispose((Sprite) sprite.slots[23]);
                    sprite.slots[23] = null;
                    sprite.slots[29] = null;
                }
                if (sprite.slots[24] != null) {
                    Game.dispose((Sprite) sprite.slots[24]);
                    sprite.slots[24] = null;
                }
                if (sprite.slots[22] != null) {
                    Game.dispose((Sprite) sprite.slots[22]);
                    sprite.slots[22] = null;
                }
                for (int i = 0; i < 5; i++) {
                    if (((Sprite[]) sprite.slots[26])[i] != null) {
                        Game.dispose(((Sprite[]) sprite.slots[26])[i]);
                        ((Sprite[]) sprite.slots[26])[i] = null;
                    }
                }
                if (sprite.slots[25] != null) {
                    Game.dispose((Sprite) sprite.slots[25]);
                    sprite.slots[25] = null;
                }
                if (sprite.values[13] != 1) {
                    Game.stopMusic((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12]);
                }
                EntityBehavior.commitSelection(sprite);
                return;
            case 20:
                if (sprite.slots[19] != null) {
                    EntityBehavior.setEnabled(false, (Sprite) sprite.slots[19]);
                    sprite.slots[19] = null;
                }
                thesimspool.exitScreen(sprite);
                return;
            case 24: {
                exit((Sprite) sprite.slots[7]);
                for (int i = 0; i < ((Sprite) sprite.slots[13]).values[7]; i++) {
                    Sprite player = ((Sprite[]) ((Sprite) sprite.slots[13]).slots[4])[i];
                    if (EntityBehavior.isComputer(player)) {
                        if (player.slots[7] != null) {
                            Sprite cache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                            thesimspool.unload((Sprite) player.slots[7], cache);
                            player.slots[7] = null;
                        }
                        player.slots[8] = null;
                    }
                }
                if (sprite.slots[9] != null) {
                    exit((Sprite) sprite.slots[9]);
                    sprite.slots[9] = null;
                }
                Sprite cache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                Sprite sounds = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0];
                for (int i = 0; i < 3; i++) {
                    thesimspool.rewind(i, sounds);
                    ((Sprite[]) sounds.slots[2])[i] = null;
                }
                if (sprite.slots[11] != null) {
                    thesimspool.unload((Sprite) sprite.slots[11], cache);
                    sprite.slots[11] = null;
                }
                Sprite music = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12];
                Game.stopMusic(music);
                ObjectUtil.clearState(music);
                Sprite holder = (Sprite) music.slots[1];
                if (holder.slots[0] != null) {
                    Sprite holderCache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                    thesimspool.unload((Sprite) holder.slots[0], holderCache);
                    holder.slots[0] = null;
                }
                Game.stop(EntityBehavior.getVibrator());
                for (int i = 0; i < ((Sprite) sprite.slots[13]).values[7]; i++) {
                    exit(((Sprite[]) sprite.slots[14])[i]);
                }
                if (sprite.slots[12] != null) {
                    thesimspool.unload((Sprite) sprite.slots[12], cache);
                    sprite.slots[12] = null;
                }
                exit((Sprite) sprite.slots[16]);
                Game.destroy(sprite);
                return;
            }
            case 31:
                thesimspool.exitScreen(sprite);
                return;
            case 46:
                releaseImage(sprite);
                return;
            case 50:
                Game.destroyScreen(sprite);
                return;
            case 59:
                for (int i = 0; i < 14; i++) {
                    ((Game[]) sprite.slots[20])[i] = null;
                }
                Game.destroy(sprite);
                return;
            case 71:
                if (sprite.slots[0] != null) {
                    if (thesimspool.isLoaded((Sprite) sprite.slots[0])) {
                        EntityBehavior.setEnabled(false, sprite);
                        Game.bindTo(null, sprite);
                    }
                    EntityBehavior.deactivate((Sprite) sprite.slots[1]);
                    sprite.enabled = 0;
                    Sprite cache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                    thesimspool.unload((Sprite) sprite.slots[0], cache);
                    sprite.slots[0] = null;
                }
                return;
            case 72:
            case 194:
                EntityBehavior.deactivate((Sprite) sprite.slots[0]);
                if (sprite.slots[1] != null) {
                    if (thesimspool.isLoaded((Sprite) sprite.slots[1])) {
                        Game.bindTo(null, getTarget(sprite));
                    }
                    Sprite cache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                    thesimspool.unload((Sprite) sprite.slots[1], cache);
                    sprite.slots[1] = null;
                }
                return;
            case 77:
                if (isActive(sprite)) {
                    ((Vector) thesimspool.globals.slots[3]).removeElement(sprite);
                    sprite.dirty = 0;
                    return;
                }
                sprite.slots[3] = null;
                sprite.dirty = 0;
                return;
            case 78:
                sprite.slots[51] = null;
                sprite.slots[53] = null;
                sprite.slots[54] = null;
                sprite.slots[52] = null;
                sprite.slots[43] = null;
                sprite.slots[41] = null;
                sprite.slots[42] = null;
                sprite.slots[44] = null;
                sprite.slots[45] = null;
                sprite.slots[46] = null;
                sprite.slots[50] = null;
                sprite.slots[40] = null;
                sprite.slots[68] = null;
                sprite.slots[69] = null;
                for (int i = 0; i < 9; i++) {
                    ((Sprite[]) sprite.slots[55])[i] = null;
                }
                sprite.slots[36] = null;
                sprite.slots[35] = null;
                sprite.slots[37] = null;
                sprite.slots[49] = null;
                sprite.slots[48] = null;
                sprite.slots[47] = null;
                sprite.slots[38] = null;
                sprite.slots[66] = null;
                sprite.slots[65] = null;
                sprite.slots[64] = null;
                sprite.slots[62] = null;
                sprite.slots[63] = null;
                sprite.slots[39] = null;
                sprite.slots[24] = null;
                sprite.slots[23] = null;
                Game.destroyScreen(sprite);
                return;
            case 84:
                sprite.slots[22] = null;
                EntityBehavior.commitSelection(sprite);
                return;
            case 86:
                if (sprite.slots[21] != null) {
                    Game.dispose((Sprite) sprite.slots[21]);
                    sprite.slots[21] = null;
                }
                if (sprite.slots[20] != null) {
                    Game.dispose((Sprite) sprite.slots[20]);
                    sprite.slots[20] = null;
                }
                if (sprite.slots[22] != null) {
                    Game.dispose((Sprite) sprite.slots[22]);
                    sprite.slots[22] = null;
                }
                thesimspool.exitScreen(sprite);
                return;
            case 90:
                Game.close(sprite);
                return;
            case 91:
                if (sprite.slots[0] != null) {
                    Game.bindTo(null, (Sprite) sprite.slots[0]);
                    sprite.slots[0] = null;
                }
                if (sprite.slots[5] != null) {
                    thesimspool.removeChild((Sprite) sprite.slots[1], (Sprite) sprite.slots[5]);
                    Game.stop((Sprite) sprite.slots[5]);
                    EntityBehavior.deactivate((Sprite) sprite.slots[5]);
                    sprite.slots[5] = null;
                }
                if (sprite.slots[4] != null) {
                    EntityBehavior.deactivate((Sprite) sprite.slots[4]);
                    sprite.slots[4] = null;
                }
                sprite.slots[1] = null;
                EntityBehavior.deactivate(sprite);
                return;
            case 104:
                Game.stop(sprite);
                if (sprite.slots[9] != null) {
                    Game.bindTo(null, (Sprite) sprite.slots[9]);
                    sprite.slots[9] = null;
                }
                if (sprite.slots[8] != null) {
                    Game.setLabel(new Game(), null, sprite);
                    sprite.slots[8] = null;
                }
                if (sprite.slots[6] != null) {
                    Sprite cache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                    thesimspool.unload((Sprite) sprite.slots[6], cache);
                    sprite.slots[6] = null;
                }
                sprite.slots[5] = null;
                return;
            case 106:
            case 160:
            case 164:
            case 198:
                sprite.slots[19] = null;
                thesimspool.exitScreen(sprite);
                return;
            case 114:
                sprite.slots[5] = null;
                return;
            case 122:
                Game.bindTo(null, currentTeam(thesimspool.session()));
                sprite.slots[28] = null;
                for (int i = 0; i < 8; i++) {
                    ((short[][]) sprite.slots[30])[i] = null;
                    ((byte[][]) sprite.slots[24])[i] = null;
                }
                for (int i = 0; i < 6; i++) {
                    ((short[][]) sprite.slots[31])[i] = null;
                    ((byte[][]) sprite.slots[25])[i] = null;
                }
                for (int i = 0; i < 3; i++) {
                    ((short[][]) sprite.slots[29])[i] = null;
                    ((byte[][]) sprite.slots[23])[i] = null;
                }
                for (int i = 0; i < 2; i++) {
                    ((byte[][]) sprite.slots[22])[i] = null;
                }
                EntityBehavior.commitSelection(sprite);
                return;
            case 139:
                if (sprite.slots[20] != null) {
                    for (int i = 0; i < sprite.values[9]; i++) {
                        ((Sprite[]) sprite.slots[20])[i] = null;
                    }
                }
                sprite.slots[20] = null;
                sprite.values[9] = 0;
                Game.destroy(sprite);
                return;
            case 146:
                if (sprite.slots[3] != null) {
                    EntityBehavior.update(0, 0, (Sprite) sprite.slots[3]);
                    EntityBehavior.deactivate((Sprite) sprite.slots[3]);
                    sprite.slots[3] = null;
                }
                EntityBehavior.deactivate(sprite);
                sprite.slots[4] = null;
                return;
            case 166:
                Game.destroy(sprite);
                return;
            case 206:
                for (int i = 0; i < 3; i++) {
                    if (((EntityBehavior[]) sprite.slots[7])[i] != null) {
                        Game.bindTo(null, ((EntityBehavior[]) sprite.slots[7])[i]);
                    }
                }
                clearCaches(sprite);
                releaseImage(sprite);
                return;
            default:
                Game.destroy(sprite);
                return;
        }
    }

    public static void releaseChild(Sprite sprite) {
        Sprite child = (Sprite) sprite.slots[0];
        if (child != null) {
            if (thesimspool.isLoaded(child) || isActive(child)) {
                exit(child);
            }
            sprite.slots[0] = null;
        }
        sprite.values[1] = 0;
    }

    public static boolean isTracking(Sprite sprite) {
        if (sprite.offsetX != 0 && sprite.values[0] != 0) {
            return true;
        }
        return false;
    }

    public static void load(Sprite stream, Sprite target) {
        short type = target.type;
        if (type != 124) {
            if (type != 175) {
                if (type != 1) {
                    if (type != 6) {
                        if (type != 51) {
                            if (type != 115) {
                                for (int i = 0; i < 2; i++) {
                                    ((int[]) target.slots[0])[i] = thesimspool.readByte(stream);
                                }
                                return;
                            }
                            if ((stream.values[1] & 0x8000000) != 0) {
                                int musicOn;
                                if (thesimspool.readByte(stream) == 1) {
                                    musicOn = 1;
                                } else {
                                    musicOn = 0;
                                }
                                Game.readShort(stream);
                                thesimspool.readByte(stream);
                                thesimspool.readByte(stream);
                                Game.readShort(stream);
                                Game.readShort(stream);
                                boolean vibration;
                                if (thesimspool.readByte(stream) == 1) {
                                    vibration = true;
                                } else {
                                    vibration = false;
                                }
                                int language = readInt(stream);
                                int flag;
                                if (thesimspool.readByte(stream) == 1) {
                                    flag = 1;
                                } else {
                                    flag = 0;
                                }
                                target.offsetY = (short) flag;
                                if (thesimspool.readByte(stream) == 1) {
                                    flag = 1;
                                } else {
                                    flag = 0;
                                }
                                target.width = (short) flag;
                                if (thesimspool.readByte(stream) == 1) {
                                    flag = 1;
                                } else {
                                    flag = 0;
                                }
                                target.dirty = (short) flag;
                                if (thesimspool.readByte(stream) == 1) {
                                    flag = 1;
                                } else {
                                    flag = 0;
                                }
                                target.enabled = (short) flag;
                                if (thesimspool.readByte(stream) == 1) {
                                    flag = 1;
                                } else {
                                    flag = 0;
                                }
                                target.offsetX = (short) flag;
                                short stored = Game.readShort(stream);
                                target.values[0] = stored;
                                Sprite musicPlayer = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12];
                                musicPlayer.enabled = (short) musicOn;
                                if (musicOn == 0) {
                                    Game.stop((Sprite) musicPlayer.slots[0]);
                                }
                                Game.setVolume((short) 255, (Sprite) musicPlayer.slots[0]);
                                setShown(vibration, EntityBehavior.getVibrator());
                                setCurrentLanguage((short) language);
                            }
                            return;
                        }
                        ObjectUtil.setFlags(16777216, target);
                        boolean valid;
                        if (readInt(stream) == 1) {
                            valid = true;
                        } else {
                            valid = false;
                        }
                        thesimspool.markValid(valid, target);
                        byte[] data = (byte[]) target.slots[0];
                        int length = dataLength(target);
                        System.arraycopy((byte[]) stream.slots[0], stream.values[1], data, 0, length);
                        stream.values[1] = stream.values[1] + length;
                        int flags = Game.setBit(target.values[1], false, 67108864);
                        target.values[1] = flags;
                        return;
                    }
                    if ((stream.values[1] & 0x8000000) != 0) {
                        byte mode = thesimspool.readByte(stream);
                        target.values[1] = mode;
                        Sprite model = (Sprite) target.slots[0];
                        model.slots[5] = null;
                        model.slots[1] = null;
                        model.slots[6] = null;
                        model.slots[2] = null;
                        model.slots[0] = null;
                        model.values[3] = 2;
                        for (int i = 0; i < 4; i++) {
                            ((Sprite[]) model.slots[4])[i] = null;
                        }
                        EntityBehavior.initModeSlots((Sprite) target.slots[0]);
                        EntityBehavior.resetFrame((Sprite) target.slots[0]);
                        thesimspool.loadModel(stream, (Sprite) target.slots[0]);
                        ObjectUtil.initMatch((Sprite) target.slots[0]);
                    }
                    return;
                }
                if ((stream.values[1] & 0x8000000) != 0) {
                    for (int i = 0; i < 3; i++) {
                        ((int[]) target.slots[3])[i] = readInt(stream);
                        ((int[]) target.slots[2])[i] = readInt(stream);
                        ((int[]) target.slots[4])[i] = readInt(stream);
                        ((int[]) target.slots[6])[i] = readInt(stream);
                        ((int[]) target.slots[7])[i] = readInt(stream);
                        ((int[]) target.slots[5])[i] = readInt(stream);
                    }
                    int value = readInt(stream);
                    target.values[3] = value;
                    for (int i = 0; i < 11; i++) {
                        ((int[]) target.slots[0])[i] = readInt(stream);
                    }
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            ((int[][]) target.slots[9])[i][j] = readInt(stream);
                        }
                        ((int[]) target.slots[8])[i] = readInt(stream);
                    }
                    for (int i = 0; i < 12; i++) {
                        ((int[]) target.slots[1])[i] = readInt(stream);
                    }
                    value = readInt(stream);
                    target.values[2] = value;
                    int flag;
                    if (thesimspool.readByte(stream) == 1) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    target.dirty = (short) flag;
                    if (thesimspool.readByte(stream) == 1) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    target.width = (short) flag;
                    value = readInt(stream);
                    target.values[0] = value;
                    value = readInt(stream);
                    target.values[1] = value;
                    if (thesimspool.readByte(stream) == 1) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    target.enabled = (short) flag;
                    if (thesimspool.readByte(stream) == 1) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    target.offsetX = (short) flag;
                    if (thesimspool.readByte(stream) == 1) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    target.offsetY = (short) flag;
                }
                return;
            }
            if ((stream.values[1] & 0x8000000) != 0) {
                load(stream, (Sprite) target.slots[1]);
                if (((Sprite) target.slots[1]).enabled == 0) {
                    reset((Sprite) target.slots[1]);
                }
                load(stream, (Sprite) target.slots[3]);
                load(stream, ((Sprite[]) target.slots[4])[0]);
                load(stream, ((Sprite[]) target.slots[4])[1]);
                target.slots[2] = (Sprite) target.slots[1];
            }
            return;
        }
        if ((stream.values[1] & 0x8000000) != 0) {
            int flag;
            if (thesimspool.readByte(stream) == 1) {
                flag = 1;
            } else {
                flag = 0;
            }
            target.enabled = (short) flag;
            new Game();
            int nameLength = readInt(stream);
            Game name = new Game();
            int storedLength = readInt(stream);
            for (int i = 0; i < storedLength; i++) {
                thesimspool.append(ObjectUtil.charText((byte) Game.readShort(stream)).data, name);
            }
            ObjectUtil.assign(ObjectUtil.substring(0, nameLength, name), (Game) target.slots[3]);
            thesimspool.setTeam(thesimspool.readByte(stream), false, target);
            byte value = thesimspool.readByte(stream);
            target.values[2] = value;
            value = thesimspool.readByte(stream);
            target.values[7] = value;
            value = thesimspool.readByte(stream);
            target.values[1] = value;
            value = thesimspool.readByte(stream);
            target.values[5] = value;
            int number = readInt(stream);
            target.values[3] = number;
            number = readInt(stream);
            target.values[6] = number;
            thesimspool.readByte(stream);
            target.slots[1] = null;
            Sprite stats = new Sprite(202);
            target.slots[1] = stats;
            if (thesimspool.readByte(stream) == 1) {
                flag = 1;
            } else {
                flag = 0;
            }
            target.dirty = (short) flag;
            for (int i = 0; i < 4; i++) {
                boolean won;
                if (thesimspool.readByte(stream) == 1) {
                    won = true;
                } else {
                    won = false;
                }
                ((boolean[]) target.slots[0])[i] = won;
                int score = readInt(stream);
                ((int[]) target.slots[4])[i] = score;
            }
            load(stream, (Sprite) target.slots[2]);
        }
    }

    public static void bindResources(Sprite resources, Sprite target) {
        short type = target.type;
        if (type != 78) {
            if (type != 178) {
                if (type != 14) {
                    if (type != 146) {
                        ObjectUtil.bindDefault(resources, target);
                        return;
                    }
                    Sprite background = (Sprite) ObjectUtil.element(11, resources);
                    target.slots[4] = background;
                    Sprite animation = (Sprite) ObjectUtil.element(13, resources);
                    target.slots[3] = animation;
                    for (int i = 0; i < 2; i++) {
                        ((EntityBehavior[]) target.slots[0])[i] = (EntityBehavior) ObjectUtil.element(14 + i, resources);
                        ((EntityBehavior[]) target.slots[1])[i] = (EntityBehavior) ObjectUtil.element(16 + i, resources);
                    }
                    return;
                }
                target.slots[7] = resources;
                Sprite first = (Sprite) ObjectUtil.element(0, (Sprite) ((Sprite) target.slots[7]).slots[0]);
                Sprite second = (Sprite) ObjectUtil.element(1, (Sprite) ((Sprite) target.slots[7]).slots[0]);
                Sprite third = (Sprite) ObjectUtil.element(2, (Sprite) ((Sprite) target.slots[7]).slots[0]);
                target.slots[2] = third;
                Sprite pair = new Sprite(first, second, 55);
                target.slots[8] = pair;
                return;
            }
            Sprite frame = (Sprite) ObjectUtil.element(0, resources);
            target.slots[3] = frame;
            EntityBehavior label = (EntityBehavior) ObjectUtil.element(1, resources);
            target.slots[0] = label;
            Sprite icon = (Sprite) ObjectUtil.element(3, resources);
            target.slots[2] = icon;
            for (int i = 0; i < 16; i++) {
                ((Game[]) target.slots[1])[i] = (Game) ObjectUtil.element(4 + i, resources);
            }
            return;
        }
        ObjectUtil.bindDefault(resources, target);
        Sprite pack = EntityBehavior.loadPack(655380, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
        Sprite packResources = (Sprite) pack.slots[0];
        target.slots[51] = (Sprite) ObjectUtil.element(0, packResources);
        target.slots[53] = (Sprite) ObjectUtil.element(7, packResources);
        target.slots[54] = (Sprite) ObjectUtil.element(10, packResources);
        target.slots[52] = (Sprite) ObjectUtil.element(6, packResources);
        target.slots[43] = (Sprite) ObjectUtil.element(5, packResources);
        target.slots[41] = (Sprite) ObjectUtil.element(13, packResources);
        target.slots[42] = (Sprite) ObjectUtil.element(14, packResources);
        target.slots[44] = (Sprite) ObjectUtil.element(15, packResources);
        target.slots[45] = (Sprite) ObjectUtil.element(16, packResources);
        target.slots[46] = (Sprite) ObjectUtil.element(17, packResources);
        target.slots[50] = (Sprite) ObjectUtil.element(4, packResources);
        target.slots[40] = (Sprite) ObjectUtil.element(20, packResources);
        target.slots[68] = (short[]) ObjectUtil.element(18, packResources);
        target.slots[69] = (short[]) ObjectUtil.element(19, packResources);
        for (int i = 0; i < 9; i++) {
            ((Sprite[]) target.slots[55])[i] = (Sprite) ObjectUtil.element(90 + i, resources);
        }
        target.slots[36] = (Sprite) ObjectUtil.element(99, resources);
        target.slots[35] = (Sprite) ObjectUtil.element(100, resources);
        target.slots[37] = (Sprite) ObjectUtil.element(101, resources);
        target.slots[49] = (Sprite) ObjectUtil.element(102, resources);
        target.slots[48] = (Sprite) ObjectUtil.element(103, resources);
        target.slots[47] = (Sprite) ObjectUtil.element(85, resources);
        target.slots[38] = (Sprite) ObjectUtil.element(86, resources);
        target.slots[66] = (Sprite) ObjectUtil.element(79, resources);
        target.slots[65] = (Sprite) ObjectUtil.element(80, resources);
        target.slots[64] = (Sprite) ObjectUtil.element(81, resources);
        target.slots[62] = (Sprite) ObjectUtil.element(82, resources);
        target.slots[63] = (Sprite) ObjectUtil.element(83, resources);
        target.slots[39] = (Sprite) ObjectUtil.element(84, resources);
        int position = 0;
        Sprite lineData = (Sprite) ObjectUtil.element(87, resources);
        for (int i = 0; i < 58; i++) {
            int[] line = ((int[][]) target.slots[67])[i];
            for (int j = 0; j < 4; j++) {
                int current = position;
                position++;
                line[j] = ((int[]) lineData.slots[0])[current];
            }
        }
        Sprite colorData = (Sprite) ObjectUtil.element(88, resources);
        int offset = 0;
        for (int i = 0; i < thesimspool.rowCount; i++) {
            short[] rgb = ((short[][]) target.slots[70])[i];
            rgb[0] = (short) ((int[]) colorData.slots[0])[offset++];
            rgb[1] = (short) ((int[]) colorData.slots[0])[offset++];
            rgb[2] = (short) ((int[]) colorData.slots[0])[offset++];
        }
        target.slots[61] = (Sprite) ObjectUtil.element(89, resources);
        target.slots[24] = (Sprite) ObjectUtil.element(11, resources);
        target.slots[23] = (Sprite) ObjectUtil.element(12, resources);
        thesimspool.unload(pack, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6]);
    }

    public static void insertChar(int position, byte ch, Game buf) {
        int length = Game.length(buf.data);
        if (position <= length) {
            ObjectUtil.ensureCapacity(length + 1, buf);
            for (int i = length + 1; i > position; i--) {
                buf.data[i] = buf.data[i - 1];
            }
            buf.data[position] = ch;
        }
    }

    public static void updateMarkers(Sprite sprite) {
        int count = ((Sprite) ((Sprite) sprite.slots[13]).slots[6]).values[6];
        for (int i = 0; i < count; i++) {
            int markerIndex = i;
            Sprite recorder = (Sprite) ((Sprite) ((Sprite) sprite.slots[13]).slots[2]).slots[11];
            Sprite position = (Sprite) sprite.slots[60];
            Sprite rotation = (Sprite) sprite.slots[56];
            // Each marker reads 8 ints and each frame spans 128 ints (16 markers). The modulo 7936
            // (62 × 128) keeps the base inside the table. Example: frame 2, marker 3 gives 256 +
            // 24 = 280.
            int base = (recorder.values[0] * 128 + i * 8) % 7936;
            int[] data = (int[]) recorder.slots[1];
            position.values[0] = data[base + 0];
            position.values[1] = data[base + 1];
            position.values[2] = data[base + 2];
            thesimspool.setRotation(data[base + 3], data[base + 4], data[base + 5], data[base + 6], rotation);
            int flags = data[base + 7];
            int dropping;
            // Mask 0x140 includes 0x100, so every clipped marker is also dropping.
            if ((flags & 0x140) != 0) {
                dropping = 1;
            } else {
                dropping = 0;
            }
            int clipped;
            if ((flags & 0x100) != 0) {
                clipped = 1;
            } else {
                clipped = 0;
            }
            int racked;
            if ((flags & 0x600) != 0) {
                racked = 1;
            } else {
                racked = 0;
            }
            int hidden;
            if ((flags & 0x800) != 0) {
                hidden = 1;
            } else {
                hidden = 0;
            }
            int worldX = ((Sprite) sprite.slots[60]).values[0];
            int worldZ = ((Sprite) sprite.slots[60]).values[2];
            short screenX = EntityBehavior.toScreen(worldX, sprite);
            short x = screenX;
            short screenY = EntityBehavior.toScreen(worldZ, sprite);
            short y = screenY;
            boolean shown;
            if (hidden == 0) {
                shown = true;
            } else {
                shown = false;
            }
            if (clipped != 0) {
                if (screenX >= 33 && 207 >= screenX && screenY >= 33 && 393 >= screenY) {
                    shown = false;
                } else {
                    shown = true;
                }
            }
            Sprite marker = ((Sprite[]) sprite.slots[8])[markerIndex];
            if (ObjectUtil.isVisible(marker) != shown) {
                EntityBehavior.setEnabled(shown, marker);
                if (!shown) {
                    int zone = marker.values[3];
                    if (zone != 7) {
                        ((boolean[]) sprite.slots[5])[zone] = false;
                        marker.values[3] = 7;
                    }
                }
            }
            if (marker.width != dropping) {
                marker.width = (short) dropping;
                if (dropping != 0) {
                    int zone = Game.zoneAt(worldX, worldZ, (Sprite) ((Sprite) sprite.slots[13]).slots[5]);
                    if (zone != 7) {
                        ((boolean[]) sprite.slots[5])[zone] = true;
                        marker.values[3] = zone;
                    }
                }
            }
            if (shown) {
                marker.dirty = (short) dropping;
                if (racked != 0) {
                    // Racked markers are drawn on the rack row at y 16. Their x comes from markerX
                    // plus 19.
                    x = (short) (Game.markerX(worldX, sprite) + 19);
                    y = 16;
                    marker.offsetY = 1;
                }
                ObjectUtil.moveTo(x, y, marker);
                if (marker.enabled != 0 && canInteract(sprite)) {
                    if (marker.values[0] > 8) {
                        Sprite direction = (Sprite) sprite.slots[59];
                        Sprite orientation = (Sprite) sprite.slots[56];
                        EntityBehavior.normalize(EntityBehavior.transformPoint(-orientation.values[2], -orientation.values[3], orientation.values[0], orientation.values[1], 16, orientation), direction);
                        if (((Sprite) sprite.slots[59]).values[1] < 0) {
                            ((Sprite) sprite.slots[59]).values[0] = -((Sprite) sprite.slots[59]).values[0];
                            ((Sprite) sprite.slots[59]).values[1] = -((Sprite) sprite.slots[59]).values[1];
                            ((Sprite) sprite.slots[59]).values[2] = -((Sprite) sprite.slots[59]).values[2];
                        }
                        int angle = thesimspool.angleOf((Sprite) sprite.slots[59], sprite);
                        marker.values[4] = angle;
                    }
                    if (marker.values[0] != 0) {
                        Sprite direction = (Sprite) sprite.slots[59];
                        Sprite orientation = (Sprite) sprite.slots[56];
                        EntityBehavior.normalize(EntityBehavior.transformPoint(-orientation.values[1], orientation.values[0], orientation.values[3], -orientation.values[2], 16, orientation), direction);
                        int behind;
                        if (((Sprite) sprite.slots[59]).values[1] < 0) {
                            behind = 1;
                        } else {
                            behind = 0;
                        }
                        int front;
                        if (behind == 0) {
                            front = 1;
                        } else {
                            front = 0;
                        }
                        marker.offsetX = (short) front;
                        if (isTracking(marker)) {
                            int angle = thesimspool.angleOf((Sprite) sprite.slots[59], sprite);
                            marker.values[2] = angle;
                        }
                    }
                }
            }
        }
        EntityBehavior.refreshUnlessExcluded(sprite);
    }

    public static void setVelocity(int x, int y, int z, Sprite sprite) {
        sprite.values[7] = x;
        sprite.values[8] = y;
        sprite.values[9] = z;
        updateMoving(sprite);
    }

    public static void save(Sprite stream, Sprite data) {
        short type = data.type;
        if (type != 124) {
            if (type != 175) {
                if (type != 1) {
                    if (type != 6) {
                        if (type != 51) {
                            if (type != 115) {
                                for (int i = 0; i < 2; i++) {
                                    ObjectUtil.writeByte((byte) ((int[]) data.slots[0])[i], stream);
                                }
                                return;
                            }
                            Sprite musicPlayer = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[12];
                            short musicOn = musicPlayer.enabled;
                            short volume = Game.getVolume((Sprite) musicPlayer.slots[0]);
                            // The current language is written where load reads the value that it
                            // passes to setCurrentLanguage.
                            short language = thesimspool.currentLanguage();
                            boolean vibration = isOn(EntityBehavior.getVibrator());
                            EntityBehavior.writeBoolean(musicOn != 0, stream);
                            writeShort(volume, stream);
                            ObjectUtil.writeByte((byte) 0, stream);
                            EntityBehavior.writeBoolean(false, stream);
                            writeShort((short) 0, stream);
                            writeShort((short) 0, stream);
                            EntityBehavior.writeBoolean(vibration, stream);
                            writeInt(language, stream);
                            EntityBehavior.writeBoolean(data.offsetY != 0, stream);
                            EntityBehavior.writeBoolean(data.width != 0, stream);
                            EntityBehavior.writeBoolean(data.dirty != 0, stream);
                            EntityBehavior.writeBoolean(data.enabled != 0, stream);
                            EntityBehavior.writeBoolean(data.offsetX != 0, stream);
                            writeShort((short) data.values[0], stream);
                            thesimspool.markValid(true, stream);
                            return;
                        }
                        ObjectUtil.setFlags(33554432, data);
                        int valid;
                        // The valid flag is stored as an int. load treats only the value 1 as
                        // true.
                        if ((data.values[1] & 0x8000000) != 0) {
                            valid = 1;
                        } else {
                            valid = 0;
                        }
                        writeInt(valid, stream);
                        writeBytes((byte[]) data.slots[0], dataLength(data), stream);
                        int flags = Game.setBit(data.values[1], false, 67108864);
                        data.values[1] = flags;
                        return;
                    }
                    ObjectUtil.writeByte((byte) data.values[1], stream);
                    thesimspool.saveModel(stream, (Sprite) data.slots[0]);
                    thesimspool.markValid(true, stream);
                    return;
                }
                for (int i = 0; i < 3; i++) {
                    writeInt(((int[]) data.slots[3])[i], stream);
                    writeInt(((int[]) data.slots[2])[i], stream);
                    writeInt(((int[]) data.slots[4])[i], stream);
                    writeInt(((int[]) data.slots[6])[i], stream);
                    writeInt(((int[]) data.slots[7])[i], stream);
                    writeInt(((int[]) data.slots[5])[i], stream);
                }
                writeInt(data.values[3], stream);
                for (int i = 0; i < 11; i++) {
                    writeInt(((int[]) data.slots[0])[i], stream);
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        writeInt(((int[][]) data.slots[9])[i][j], stream);
                    }
                    writeInt(((int[]) data.slots[8])[i], stream);
                }
                for (int i = 0; i < 12; i++) {
                    writeInt(((int[]) data.slots[1])[i], stream);
                }
                writeInt(data.values[2], stream);
                EntityBehavior.writeBoolean(data.dirty != 0, stream);
                EntityBehavior.writeBoolean(data.width != 0, stream);
                writeInt(data.values[0], stream);
                writeInt(data.values[1], stream);
                EntityBehavior.writeBoolean(data.enabled != 0, stream);
                EntityBehavior.writeBoolean(data.offsetX != 0, stream);
                EntityBehavior.writeBoolean(data.offsetY != 0, stream);
                thesimspool.markValid(true, stream);
                return;
            }
            save(stream, (Sprite) data.slots[1]);
            save(stream, (Sprite) data.slots[3]);
            save(stream, ((Sprite[]) data.slots[4])[0]);
            save(stream, ((Sprite[]) data.slots[4])[1]);
            thesimspool.markValid(true, stream);
            return;
        }
        EntityBehavior.writeBoolean(data.enabled != 0, stream);
        Game name = (Game) data.slots[3];
        int nameLength = Game.length(name.data);
        int padding = 6 - nameLength;
        Game padded = new Game(name);
        for (int i = 0; i < padding; i++) {
            thesimspool.append(text("0").data, padded);
        }
        writeInt(nameLength, stream);
        int paddedLength = Game.length(padded.data);
        writeInt(paddedLength, stream);
        for (int i = 0; i < paddedLength; i++) {
            writeShort((short) padded.data[i], stream);
        }
        ObjectUtil.writeByte((byte) data.values[0], stream);
        ObjectUtil.writeByte((byte) data.values[2], stream);
        ObjectUtil.writeByte((byte) data.values[7], stream);
        ObjectUtil.writeByte((byte) data.values[1], stream);
        ObjectUtil.writeByte((byte) data.values[5], stream);
        writeInt(data.values[3], stream);
        writeInt(data.values[6], stream);
        ObjectUtil.writeByte((byte) 1, stream);
        EntityBehavior.writeBoolean(data.dirty != 0, stream);
        for (int i = 0; i < 4; i++) {
            EntityBehavior.writeBoolean(((boolean[]) data.slots[0])[i], stream);
            writeInt(((int[]) data.slots[4])[i], stream);
        }
        save(stream, (Sprite) data.slots[2]);
        thesimspool.markValid(true, stream);
    }

    public static int wrapIndex(int index, short[] list) {
        short count = list[0];
        if (index < 0) {
            int wrapped;
            if (list[5] != 0) {
                wrapped = count - 1;
            } else {
                wrapped = 0;
            }
            index = wrapped;
        } else if (index >= count) {
            int wrapped;
            if (list[5] != 0) {
                wrapped = 0;
            } else {
                wrapped = count - 1;
            }
            index = wrapped;
        }
        return index;
    }

    public static void reset(Sprite sprite) {
        switch (sprite.type) {
            case 1:
                for (int i = 0; i < 3; i++) {
                    ((int[]) sprite.slots[3])[i] = 0;
                    ((int[]) sprite.slots[2])[i] = 0;
                    ((int[]) sprite.slots[4])[i] = 0;
                    ((int[]) sprite.slots[6])[i] = 0;
                    ((int[]) sprite.slots[7])[i] = 0;
                    ((int[]) sprite.slots[5])[i] = 0;
                }
                sprite.values[3] = 0;
                for (int i = 0; i < 11; i++) {
                    ((int[]) sprite.slots[0])[i] = 0;
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        ((int[][]) sprite.slots[9])[i][j] = 0;
                    }
                    ((int[]) sprite.slots[8])[i] = -1;
                }
                for (int i = 0; i < 12; i++) {
                    ((int[]) sprite.slots[1])[i] = 0;
                }
                Game.resetStats(sprite);
                return;
            case 7:
                sprite.dirty = 1;
                sprite.values[2] = 0;
                for (int i = 0; i < sprite.values[0]; i++) {
                    for (int j = 0; j < i + 1; j++) {
                        if (i <= 0 && j != 0) {
                            ((int[][]) sprite.slots[14])[i][j] = Integer.MAX_VALUE;
                        } else {
                            ((int[][]) sprite.slots[14])[i][j] = -65536;
                        }
                    }
                }
                for (int i = 0; i < 16; i++) {
                    Sprite ball = ((Sprite[]) ((Sprite) ((Sprite) sprite.slots[10]).slots[5]).slots[1])[i];
                    setVelocity(0, 0, 0, ball);
                    Game.setRotation(0, 0, 0, ball);
                    ball.enabled = 0;
                    ball.dirty = 0;
                }
                reset((Sprite) sprite.slots[11]);
                return;
            case 14:
                ((Sprite) sprite.slots[5]).dirty = 0;
                ((Sprite) sprite.slots[5]).values[3] = 0;
                return;
            case 25:
                sprite.values[3] = 0;
                EntityBehavior.resetRotation((Sprite) sprite.slots[1]);
                EntityBehavior.resetRotation((Sprite) sprite.slots[2]);
                EntityBehavior.resetRotation((Sprite) sprite.slots[0]);
                sprite.values[4] = 0;
                sprite.values[5] = 0;
                sprite.values[2] = 0;
                sprite.values[1] = 0;
                sprite.dirty = 1;
                return;
            case 52:
                sprite.values[5] = 0;
                sprite.values[6] = 0;
                sprite.slots[0] = null;
                sprite.values[3] = 0;
                sprite.values[4] = 0;
                return;
            case 104:
                if (sprite.slots[5] != null) {
                    Sprite content = thesimspool.nested(0, (Sprite) sprite.slots[5]);
                    if (EntityBehavior.getWidth(content) < EntityBehavior.getWidth((Sprite) sprite.slots[5])) {
                        scrollContent((short) ((EntityBehavior.getWidth((Sprite) sprite.slots[5]) - EntityBehavior.getWidth(content)) / 2), sprite);
                        if (sprite.counters[2] != 0) {
                            start(sprite);
                            return;
                        }
                    } else {
                        scrollContent(EntityBehavior.getWidth((Sprite) sprite.slots[5]), sprite);
                        start(sprite);
                    }
                }
                return;
            case 115:
                sprite.enabled = 1;
                sprite.offsetX = 0;
                sprite.offsetY = 1;
                sprite.values[0] = 0;
                sprite.width = 1;
                setVibration(true);
                return;
            case 124:
                Game.resetProfile(sprite);
                return;
            case 174:
                for (int i = 0; i < 16; i++) {
                    ((Sprite[]) sprite.slots[0])[i].dirty = 0;
                }
                return;
            case 175:
                reset((Sprite) sprite.slots[1]);
                return;
            case 177:
                sprite.dirty = 0;
                sprite.values[0] = -1;
                for (int i = 0; i < 18; i++) {
                    ((int[]) sprite.slots[1])[i] = 18;
                }
                return;
            default:
                sprite.values[1] = -1;
                sprite.values[2] = -1;
                sprite.values[0] = 0;
                Game.resetDefault(sprite);
                return;
        }
    }

    public static void stopSounds(Sprite sprite) {
        synchronized (getAudio()) {
            for (int i = 0; i < 1; i++) {
                Game.stop(((Sprite[]) sprite.slots[1])[i]);
            }
        }
    }

    public static void updateLines(Sprite sprite) {
        for (int i = 0; i < 58; i++) {
            int[] line = ((int[][]) sprite.slots[67])[i];
            short[] screen = ((short[][]) sprite.slots[71])[i];
            ((Sprite) sprite.slots[57]).values[0] = line[0];
            ((Sprite) sprite.slots[57]).values[1] = 0;
            ((Sprite) sprite.slots[57]).values[2] = line[1];
            ((Sprite) sprite.slots[58]).values[0] = line[2];
            ((Sprite) sprite.slots[58]).values[1] = 0;
            ((Sprite) sprite.slots[58]).values[2] = line[3];
            int offsetX = (int) (((long) (getIndex(((Sprite[]) sprite.slots[8])[0]) - 27 << 16) << 16) / sprite.values[0]) + 2114;
            int offsetZ = (int) (((long) (getOriginX(((Sprite[]) sprite.slots[8])[0]) - 27 << 16) << 16) / sprite.values[0]) + 2114;
            Sprite cue = (Sprite) ((Sprite) ((Sprite) sprite.slots[13]).slots[3]).slots[0];
            Sprite start = (Sprite) sprite.slots[57];
            Sprite end = (Sprite) sprite.slots[58];
            // Both endpoints are shifted by the cue's values[0] along z before the matrix
            // multiply. The projection then adds the offsets computed above.
            start.values[2] = start.values[2] + cue.values[0];
            end.values[2] = end.values[2] + cue.values[0];
            ObjectUtil.multiply((Sprite) cue.slots[3], start, 16, (Sprite) cue.slots[2]);
            start.values[0] = ((Sprite) cue.slots[3]).values[0] + offsetX;
            start.values[1] = ((Sprite) cue.slots[3]).values[1] + 2114;
            start.values[2] = ((Sprite) cue.slots[3]).values[2] + offsetZ;
            ObjectUtil.multiply((Sprite) cue.slots[3], end, 16, (Sprite) cue.slots[2]);
            end.values[0] = ((Sprite) cue.slots[3]).values[0] + offsetX;
            end.values[1] = ((Sprite) cue.slots[3]).values[1] + 2114;
            end.values[2] = ((Sprite) cue.slots[3]).values[2] + offsetZ;
            screen[0] = EntityBehavior.toScreen(((Sprite) sprite.slots[57]).values[0], sprite);
            screen[1] = EntityBehavior.toScreen(((Sprite) sprite.slots[57]).values[2], sprite);
            screen[2] = EntityBehavior.toScreen(((Sprite) sprite.slots[58]).values[0], sprite);
            screen[3] = EntityBehavior.toScreen(((Sprite) sprite.slots[58]).values[2], sprite);
        }
        EntityBehavior.refreshUnlessExcluded(sprite);
    }

    public static void setBounds(short offsetY, short width, short visible, short offsetX, Sprite sprite) {
        sprite.offsetY = offsetY;
        sprite.width = width;
        sprite.visible = visible;
        sprite.offsetX = offsetX;
    }

    // Fixed-point arc cosine with the given number of fraction bits (series expansion of arc sine).
    public static int arcCos(int bits, int value) {
        int small;
        if (value < 1 << bits - 1) {
            small = 1;
        } else {
            small = 0;
        }
        if (small == 0) {
            value = sqrt(bits, (1 << bits) - (int) ((long) value * value >> bits));
        }
        int power3 = (int) ((long) (int) ((long) value * value >> bits) * value >> bits);
        int power5 = (int) ((long) (int) ((long) power3 * value >> bits) * value >> bits);
        int term3 = power3 / 6;
        int term5 = power5 * 3 / 40;
        int power7 = (int) ((long) (int) ((long) power5 * value >> bits) * value >> bits);
        int term7 = power7 * 15 / 336;
        int term9 = (int) ((long) (int) ((long) power7 * value >> bits) * value >> bits) * 105 / 3024;
        int result;
        if (small != 0) {
            int arcSine = value + term3 + term5 + term7 + term9;
            int pi;
            if (bits == 16) {
                pi = 205887;
            } else if (bits < 16) {
                pi = 205887 >> 16 - bits;
            } else {
                pi = 205887 << bits - 16;
            }
            result = (pi >> 1) - arcSine;
        } else {
            result = value + term3 + term5 + term7 + term9;
        }
        return result;
    }

    public static void mapKey(int index, int value, Sprite sprite) {
        sprite.values[1] = 0;
        ((short[]) sprite.slots[7])[index] = (short) value;
    }

    public static void resolveCollision(Sprite ball) {
        int moving;
        if ((ball.values[17] & 0x1e) != 0) {
            moving = 1;
        } else {
            moving = 0;
        }
        if (moving == 0) {
            return;
        }
        int velocityX = ball.values[7];
        int velocityZ = ball.values[9];
        int spinX = (int) ((long) ball.values[10] * 2114 >> 16);
        int spinZ = (int) ((long) ball.values[12] * 2114 >> 16);
        if ((int) ((long) velocityX * velocityX >> 16) + (int) ((long) velocityZ * velocityZ >> 16)
                >= (int) ((long) spinX * spinX >> 16) + (int) ((long) spinZ * spinZ >> 16)) {
            ball.values[17] = 8;
            int absVelocityX;
            if (velocityX < 0) {
                absVelocityX = -velocityX;
            } else {
                absVelocityX = velocityX;
            }
            if (spinZ < 0) {
                spinZ = -spinZ;
            }
            if (absVelocityX < spinZ) {
                ball.values[12] = (int) ((long) -velocityX * 2031616 >> 16);
            }
            int absVelocityZ;
            if (velocityZ < 0) {
                absVelocityZ = -velocityZ;
            } else {
                absVelocityZ = velocityZ;
            }
            int absSpinX;
            if (spinX < 0) {
                absSpinX = -spinX;
            } else {
                absSpinX = spinX;
            }
            if (absVelocityZ < absSpinX) {
                ball.values[10] = (int) ((long) velocityZ * 2031616 >> 16);
                return;
            }
        } else {
            if (Game.getId(ball) == 0) {
                ball.values[17] = 16;
                return;
            }
            ball.values[17] = 8;
            ball.values[12] = -(int) ((long) velocityX * 2031616 >> 16);
            ball.values[10] = (int) ((long) velocityZ * 2031616 >> 16);
        }
    }

    public static int fontHeight(Sprite sprite) {
        return ((short[]) ((Sprite) sprite.slots[0]).slots[1])[0];
    }

    public static void clampScroll(Sprite sprite) {
        short[] rect = getRect(thesimspool.nested(0, (Sprite) sprite.slots[5]));
        short[] bounds = new short[4];
        bounds[0] = rect[0];
        bounds[1] = rect[1];
        bounds[2] = rect[2];
        bounds[3] = rect[3];
        short width = EntityBehavior.getWidth((Sprite) sprite.slots[5]);
        short height = Game.getHeight((Sprite) sprite.slots[5]);
        if (sprite.counters[1] != 0) {
            while ((short) (bounds[0] + bounds[2] - 1) <= 0) {
                offset(width + bounds[2], 0, bounds);
            }
            while (bounds[0] >= width) {
                offset(-width - bounds[2], 0, bounds);
            }
            while ((short) (bounds[1] + bounds[3] - 1) <= 0) {
                offset(0, height + bounds[3], bounds);
            }
            while (bounds[1] >= height) {
                offset(0, -height - bounds[3], bounds);
            }
        } else {
            int stoppedX;
            if (sprite.values[0] == 0) {
                stoppedX = 1;
            } else {
                stoppedX = 0;
            }
            int stoppedY;
            if (sprite.values[1] == 0) {
                stoppedY = 1;
            } else {
                stoppedY = 0;
            }
            if (bounds[0] + bounds[2] < 0) {
                bounds[0] = (short) -bounds[2];
                if (stoppedX == 0 && sprite.values[0] > 0) {
                    stoppedX = 0;
                } else {
                    stoppedX = 1;
                }
            }
            if (bounds[1] + bounds[3] < height) {
                bounds[1] = (short) (height - bounds[3]);
                if (stoppedY == 0 && sprite.values[1] > 0) {
                    stoppedY = 0;
                } else {
                    stoppedY = 1;
                }
            }
            if (bounds[1] > 0) {
                bounds[1] = 0;
                if (stoppedY == 0 && sprite.values[1] < 0) {
                    stoppedY = 0;
                } else {
                    stoppedY = 1;
                }
            }
            if (stoppedX != 0 && stoppedY != 0) {
                Game.stop(sprite);
                if (sprite.type != 114 && sprite.counters[1] != 0) {
                    if (EntityBehavior.getLeft(thesimspool.nested(0, (Sprite) sprite.slots[5])) >= 0) {
                        sprite.values[2] = 25;
                        sprite.values[0] = -1;
                        sprite.values[1] = 0;
                        play(1000, sprite);
                    } else if (ObjectUtil.isAtEnd(sprite)) {
                        sprite.values[2] = 25;
                        sprite.values[0] = 1;
                        sprite.values[1] = 0;
                        play(1000, sprite);
                    }
                }
            }
        }
        thesimspool.setRect(bounds, thesimspool.nested(0, (Sprite) sprite.slots[5]));
    }

    public static int getPosition(Sprite sprite) {
        return sprite.values[1] << 0;
    }

    // Moves a point out of a circle around the obstacle.
    public static void pushOut(Sprite point, Sprite obstacle, Sprite result, Sprite world) {
        int x = point.values[1];
        int z = point.values[3];
        int dx = -(obstacle.values[1] - x);
        int dz = -(obstacle.values[3] - z);
        int distanceSquared = (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16);
        if (distanceSquared == 0) {
            Game.setPosition(x, 2114, z, result);
            return;
        }
        int scale = sqrt(16, (int) (((long) 272 << 16) / distanceSquared));
        Game.setPosition(x + (int) ((long) scale * dx >> 16), 2114, z + (int) ((long) scale * dz >> 16), result);
    }

    public static short contentY(Sprite sprite) {
        return Game.getTop(thesimspool.nested(0, (Sprite) sprite.slots[5]));
    }

    // Fixed-point cosine with the given number of fraction bits.
    public static int cosine(int bits, int angle) {
        int pi;
        if (bits == 16) {
            pi = 205887;
        } else if (bits < 16) {
            pi = 205887 >> 16 - bits;
        } else {
            pi = 205887 << bits - 16;
        }
        int halfPiBase;
        if (bits == 16) {
            halfPiBase = 205887;
        } else if (bits < 16) {
            halfPiBase = 205887 >> 16 - bits;
        } else {
            halfPiBase = 205887 << bits - 16;
        }
        int halfPi = halfPiBase >> 1;
        int value = angle;
        int twoPiBase;
        if (bits == 16) {
            twoPiBase = 205887;
        } else if (bits < 16) {
            twoPiBase = 205887 >> 16 - bits;
        } else {
            twoPiBase = 205887 << bits - 16;
        }
        int twoPi = twoPiBase << 1;
        if (angle < 0) {
            while ((value += twoPi) < 0) {}
        } else if (angle > twoPi) {
            int more;
            do {
                if ((value -= twoPi) > twoPi) {
                    more = 1;
                } else {
                    more = 0;
                }
            } while (more != 0);
        }
        int sign = 1;
        if (value > pi) {
            if (value > pi + halfPi) {
                value = (pi << 1) - value;
            } else {
                value -= pi;
                sign = -1;
            }
        } else if (value > halfPi) {
            value = pi - value;
            sign = -1;
        }
        int squared = (int) ((long) value * value >> bits);
        int fourthCoefficient;
        if (bits == 16) {
            fourthCoefficient = 2428;
        } else if (bits < 16) {
            fourthCoefficient = 2428 >> 16 - bits;
        } else {
            fourthCoefficient = 2428 << bits - 16;
        }
        int term = (int) ((long) fourthCoefficient * squared >> bits);
        int secondCoefficient;
        if (bits == 16) {
            secondCoefficient = 32551;
        } else if (bits < 16) {
            secondCoefficient = 32551 >> 16 - bits;
        } else {
            secondCoefficient = 32551 << bits - 16;
        }
        return ((int) ((long) (term - secondCoefficient) * squared >> bits) + (1 << bits)) * sign;
    }

    public static void start(Sprite sprite) {
        short type = sprite.type;
        if (type != 111) {
            if (type != 147) {
                play(0, sprite);
                return;
            }
            play(-1, sprite);
            return;
        }
        sprite.enabled = 0;
    }

    public static void transform(Sprite result, int x, int y, int z, int shift, Sprite matrix) {
        result.values[0] = (int) ((long) matrix.values[0] * x >> shift) + (int) ((long) matrix.values[1] * y >> shift)
                + (int) ((long) matrix.values[2] * z >> shift) + matrix.values[3];
        result.values[1] = (int) ((long) matrix.values[4] * x >> shift) + (int) ((long) matrix.values[5] * y >> shift)
                + (int) ((long) matrix.values[6] * z >> shift) + matrix.values[7];
        result.values[2] = (int) ((long) matrix.values[8] * x >> shift) + (int) ((long) matrix.values[9] * y >> shift)
                + (int) ((long) matrix.values[10] * z >> shift) + matrix.values[11];
    }

    public static int[][] newMatrix(int rows, int columns) {
        int[][] matrix = new int[rows][];
        for (int i = 0; i < rows; i++) {
            matrix[i] = new int[columns];
            for (int j = 0; j < columns; j++) {
                matrix[i][j] = 0;
            }
        }
        return matrix;
    }

    public static boolean canMove(Sprite mover, Sprite from, Sprite to, boolean checkBounds, Sprite world) {
        boolean allowed = true;
        Sprite owner = ObjectUtil.getOwner(from);
        if (owner != null) {
            if (owner != to || thesimspool.isBlocked(mover, from, world)) {
                allowed = false;
            }
        } else {
            if (checkBounds) {
                pushOut(from, to, (Sprite) world.slots[3], world);
                Sprite bounds = (Sprite) EntityBehavior.getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[5];
                Sprite target = (Sprite) world.slots[3];
                if (target.values[4] < bounds.values[5]) {
                    allowed = false;
                } else if (target.values[4] > bounds.values[3]) {
                    allowed = false;
                } else if (target.values[6] < bounds.values[6]) {
                    allowed = false;
                } else if (target.values[6] > bounds.values[4]) {
                    allowed = false;
                } else {
                    int near;
                    if (Game.angleAt(mover, (Sprite) world.slots[3], from, world) < 6553600) {
                        near = 1;
                    } else {
                        near = 0;
                    }
                    if (near != 0 || thesimspool.isBlocked(mover, (Sprite) world.slots[3], world)) {
                        allowed = false;
                    }
                }
            } else {
                int far;
                if (Game.angleAt(mover, from, to, world) >= 5898240) {
                    far = 1;
                } else {
                    far = 0;
                }
                if (far != 0 || thesimspool.isBlocked(mover, from, world)) {
                    allowed = false;
                }
            }
            if (allowed && thesimspool.isBlocked(from, to, world)) {
                allowed = false;
            }
        }
        return allowed;
    }

    public static short[] getRect(Sprite sprite) {
        return Game.rect(sprite.offsetX, sprite.offsetY, sprite.width, sprite.enabled);
    }

    public static void applyRotation(int key, int time, int power, Sprite sprite) {
        if (key == 3 || key == 4) {
            int speed;
            if (power == 0) {
                speed = 286;
            } else {
                int factor;
                if ((factor = 14 + 96 * time / 1000) > 206) {
                    factor = 206;
                }
                speed = (int) ((long) (power << 16) * factor >> 16);
            }
            if (((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).enabled != 0) {
                speed = (int) (((long) speed << 16) / (((Sprite) EntityBehavior.getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[1]).values[1] + 65536));
            }
            if (key == 4) {
                speed = -speed;
            }
            Sprite cue = (Sprite) sprite.slots[0];
            Sprite rotation = new Sprite(64);
            rotation.values[0] = 0;
            rotation.values[1] = speed;
            rotation.values[2] = 0;
            ObjectUtil.rotate(rotation, 16, (Sprite) cue.slots[2]);
            cue.dirty = 1;
        }
    }

    public static void syncProperty(int property, boolean isLoad, Sprite source, Sprite target) {
        if (isLoad) {
            short first = 0;
            short second = 0;
            if (property == 1 || property == 2 || property == 3) {
                int[] values = (int[]) source.slots[1];
                // When source.dirty is set, the offsets in entries 4-5 are added to the base values.
                if ((byte) source.dirty != 0) {
                    first = (short) (values[0] + values[4]);
                } else {
                    first = (short) values[0];
                }
                if ((byte) source.dirty != 0) {
                    second = (short) (values[1] + values[5]);
                } else {
                    second = (short) values[1];
                }
            }
            switch (property) {
                case 1:
                    thesimspool.setPosition(first, second, target);
                    return;
                case 2:
                    ObjectUtil.setSize(first, second, target);
                    return;
                case 3:
                    Game.setRect((short) (EntityBehavior.getLeft(target) + (EntityBehavior.getWidth(target) >> 1) - (first >> 1)),
                            (short) (Game.getTop(target) + (Game.getHeight(target) >> 1) - (second >> 1)), first, second, target);
                    return;
                case 4: {
                    short[] rect = thesimspool.storedRect(source);
                    Game.setRect(rect[0], rect[1], rect[2], rect[3], target);
                    return;
                }
                case 5: {
                    int[] values = (int[]) source.slots[1];
                    int value;
                    if ((byte) source.dirty != 0) {
                        value = values[0] + values[4];
                    } else {
                        value = values[0];
                    }
                    boolean shown;
                    if ((value & 1) != 0) {
                        shown = true;
                    } else {
                        shown = false;
                    }
                    EntityBehavior.setEnabled(shown, target);
                    return;
                }
                default:
                    return;
            }
        }
        switch (property) {
            case 1:
                ((int[]) source.slots[1])[4] = target.offsetX;
                ((int[]) source.slots[1])[5] = target.offsetY;
                return;
            case 2:
            case 3:
                ((int[]) source.slots[1])[4] = target.width;
                ((int[]) source.slots[1])[5] = target.enabled;
                return;
            case 4:
                ObjectUtil.storeRect(target.offsetX, target.offsetY, target.width, target.enabled, source);
                return;
            case 5: {
                boolean visible = ObjectUtil.isVisible(target);
                int[] values = (int[]) source.slots[1];
                int value;
                if (visible) {
                    value = 1;
                } else {
                    value = 0;
                }
                values[4] = value;
                return;
            }
            default:
                return;
        }
    }

    public static int writeChars(String string, byte[] bytes, int offset) {
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char ch = string.charAt(i);
            bytes[offset] = (byte) (ch >>> 8);
            int next = offset + 1;
            offset = next + 1;
            bytes[next] = (byte) (ch & 0xff);
        }
        return offset;
    }

    public static void addVelocity(int dx, int dy, int dz, Sprite ball) {
        ball.values[7] = ball.values[7] + dx;
        ball.values[8] = ball.values[8] + dy;
        ball.values[9] = ball.values[9] + dz;
        updateMoving(ball);
        int absX = ball.values[7];
        if (absX < 0) {
            absX = -absX;
        }
        int absZ = ball.values[9];
        if (absZ < 0) {
            absZ = -absZ;
        }
        int level;
        if (absX > 131072 || absZ > 131072) {
            level = 2;
        } else if (absX > 65536 || absZ > 65536) {
            level = 1;
        } else if (absX > 8738 || absZ > 8738) {
            level = 0;
        } else {
            level = -1;
        }
        ball.values[13] = level;
    }

    public static int indexOf(byte ch, int start, Game buf) {
        int length = Game.length(buf.data);
        for (; start < length; start++) {
            if (buf.data[start] == ch) {
                return start;
            }
        }
        return -1;
    }

    public static boolean isFree(int index, Sprite table) {
        Sprite ball = ((Sprite[]) table.slots[1])[index];
        int x = ball.values[4];
        int z = ball.values[6];
        if (x >= 0 && x <= table.values[8] && z >= 0 && z <= table.values[2]) {
            for (int i = 0; i < table.values[1]; i++) {
                if (i != index) {
                    Sprite other = ((Sprite[]) table.slots[1])[i];
                    if (Game.isOnTable(other)) {
                        int dx = x - other.values[4];
                        int dz = z - other.values[6];
                        if ((int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16) < 272) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static void applyTeamPictures(int index, Sprite sprite) {
        Sprite player = thesimspool.getTeam(index, sprite);
        ObjectUtil.clearWaiting(player);
        ObjectUtil.assignTo(((Sprite[]) sprite.slots[5])[index], player);
    }

    public static void checkDistance(Sprite source, Sprite target) {
        if (target.type != 174) {
            if (target.slots[0] != null && source.offsetY != 0 && isOffTable((Sprite) target.slots[0])) {
                Sprite owner = ObjectUtil.getOwner((Sprite) target.slots[0]);
                int ownerX = owner.values[1];
                int dz = owner.values[3] - target.values[4];
                int dx = ownerX - target.values[3];
                if ((int) ((long) dz * dz >> 16) + (int) ((long) dx * dx >> 16) >= target.values[0]) {
                    target.values[5] = target.values[5] | 0x2000;
                }
            }
            return;
        }
        ((Sprite[]) target.slots[0])[2].dirty = (short) (Game.hasFlag(8192, source) ? 1 : 0);
    }

    private static void writeShort(short value, Sprite stream) {
        ObjectUtil.writeByte((byte) ((value & 0xff00) >> 8), stream);
        ObjectUtil.writeByte((byte) (value & 0xff), stream);
    }

    public static void moveSpinX(int amount, Sprite sprite) {
        sprite.values[4] = sprite.values[4] + amount;
        int x = sprite.values[4];
        int y = sprite.values[5];
        if ((int) ((long) x * x >> 16) + (int) ((long) y * y >> 16) > 65536) {
            int other = sprite.values[5];
            int limit = sqrt(16, 65536 - (int) ((long) other * other >> 16));
            if (amount > 0) {
                sprite.values[4] = limit;
            } else {
                sprite.values[4] = -limit;
            }
        }
        sprite.dirty = 1;
    }

    public static int sqrt(int shift, int value) {
        return (int) Math.sqrt((long) value << shift);
    }

    public static void updateMoving(Sprite ball) {
        if (Game.isOnTable(ball)) {
            if (ball.values[7] == 0 && ball.values[8] == 0 && ball.values[9] == 0 && ball.values[10] == 0 && ball.values[11] == 0 && ball.values[12] == 0) {
                ball.dirty = 0;
                ball.enabled = 0;
                ball.values[17] = 1;
                ball.values[13] = -1;
                return;
            }
            ball.dirty = 1;
            ball.enabled = 1;
            ball.values[17] = 2;
        }
    }

    public static void layoutList(Sprite list) {
        Sprite header = thesimspool.nested(0, list);
        Sprite scroller = thesimspool.nested(1, list);
        Sprite firstItem = ObjectUtil.child(0, list);
        Sprite leftArrow = thesimspool.nested(1, header);
        Sprite rightArrow = thesimspool.nested(2, header);
        short listWidth = EntityBehavior.getWidth(list);
        short listHeight = Game.getHeight(list);
        short itemWidth = EntityBehavior.getWidth(firstItem);
        short itemHeight = Game.getHeight(firstItem);
        short itemTop = Game.getTop(firstItem);
        short arrowWidth = EntityBehavior.getWidth(leftArrow);
        short arrowHeight = Game.getHeight(leftArrow);
        int arrowX = arrowWidth - 17;
        int textWidth = listWidth - 2 * arrowWidth;
        thesimspool.setPosition(arrowWidth, (short) 0, scroller);
        ObjectUtil.setSize(itemWidth, itemHeight, scroller);
        list.slots[5] = rightArrow;
        list.slots[6] = leftArrow;
        list.slots[7] = scroller;
        ObjectUtil.setSize(listWidth, listHeight, header);
        thesimspool.setPosition((short) 0, (short) 0, header);
        int arrowY;
        if (arrowX == 0) {
            arrowY = itemTop + (itemHeight - arrowHeight) / 2;
            thesimspool.setPosition((short) 0, (short) arrowY, leftArrow);
        } else {
            arrowY = itemTop + (Game.getHeight(thesimspool.nested(0, header)) - arrowHeight) / 2;
            thesimspool.setPosition((short) arrowX, (short) arrowY, leftArrow);
        }
        thesimspool.setPosition((short) (listWidth - arrowWidth), (short) arrowY, rightArrow);
        int count = list.values[1];
        int x = 0;
        for (int i = 0; i < count; i++) {
            Sprite item = ObjectUtil.child(i, list);
            Game.bindTo(scroller, item);
            thesimspool.setPosition((short) x, itemTop, item);
            x += itemWidth;
            Sprite content = thesimspool.nested(0, item);
            if (content instanceof Sprite && ObjectUtil.isType(content.type, (short) 149)) {
                Sprite label = thesimspool.nested(0, item);
                ObjectUtil.setSize((short) textWidth, Game.getHeight(item), label);
            }
        }
        Game.layout(list);
    }

    public static Sprite[] createBlobs(Sprite sprite) {
        Sprite[] blobs = new Sprite[4];
        blobs[0] = new Sprite(21, 51);
        blobs[1] = new Sprite(233, 51);
        blobs[2] = new Sprite(784, 51);
        blobs[3] = new Sprite(232, 51);
        return blobs;
    }

    public static void updateSoftKeys(Sprite sprite) {
        int rightIcon = 0;
        int leftIcon = 0;
        Game rightText = null;
        Game leftText = null;
        Sprite model = EntityBehavior.getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]);
        switch (sprite.values[13]) {
            case 0:
                leftIcon = -97;
                leftText = (Game) ObjectUtil.element(11, (Sprite) sprite.slots[2]);
                break;
            case 1:
                leftIcon = -13;
                leftText = (Game) ObjectUtil.element(12, (Sprite) sprite.slots[2]);
                rightIcon = -103;
                rightText = (Game) ObjectUtil.element(10, (Sprite) sprite.slots[2]);
                break;
            case 2:
                leftIcon = -103;
                leftText = (Game) ObjectUtil.element(13, (Sprite) sprite.slots[2]);
                rightIcon = 25;
                rightText = (Game) ObjectUtil.element(10, (Sprite) sprite.slots[2]);
                break;
            case 3:
                leftIcon = -28;
                leftText = (Game) ObjectUtil.element(13, (Sprite) sprite.slots[2]);
                if (getMode(model) == 3) {
                    rightIcon = -25;
                } else {
                    rightIcon = -47;
                }
                rightText = (Game) ObjectUtil.element(10, (Sprite) sprite.slots[2]);
                break;
            default:
                break;
        }
        if (rightText != null) {
            ObjectUtil.setText(rightText, (Sprite) sprite.slots[4]);
        }
        Game.setIcon(rightIcon, (Sprite) sprite.slots[4]);
        if (leftText != null) {
            ObjectUtil.setText(leftText, (Sprite) sprite.slots[3]);
        }
        Game.setIcon(leftIcon, (Sprite) sprite.slots[3]);
    }

    public static void showGroups(Sprite sprite) {
        Sprite players = (Sprite) ((Sprite) sprite.slots[2]).slots[3];
        int mode = getMode((Sprite) sprite.slots[2]);
        int team = players.values[0];
        if (-1 != team && ((Sprite) thesimspool.session().slots[2]).values[5] != 1 && (mode == 0 || mode == 1)) {
            int current = Game.getId(players);
            int other = (current + 1) % 2;
            int otherTeam = (team + 1) % 2;
            thesimspool.setCell(2 + 2 * team + 1, ((EntityBehavior[]) sprite.slots[0])[current]);
            thesimspool.setCell(2 + 2 * otherTeam + 0, ((EntityBehavior[]) sprite.slots[0])[other]);
            EntityBehavior.setEnabled(true, ((EntityBehavior[]) sprite.slots[1])[current]);
            EntityBehavior.setEnabled(true, ((EntityBehavior[]) sprite.slots[1])[other]);
            thesimspool.setCell(2 * team + 1, ((EntityBehavior[]) sprite.slots[1])[current]);
            thesimspool.setCell(2 * otherTeam + 0, ((EntityBehavior[]) sprite.slots[1])[other]);
        }
        ObjectUtil.setStage(1, sprite);
    }

    public static void play(int value, Sprite sprite) {
        short type = sprite.type;
        if (type != 207) {
            if (type != 147) {
                sprite.values[3] = 1;
                sprite.values[4] = value;
                thesimspool.activate(sprite);
                if (sprite.type != 114) {
                    sprite.values[5] = 0;
                }
                return;
            }
            int delay = value;
            thesimspool.activate((Sprite) sprite.slots[1]);
            if (-1 == value) {
                int reversed;
                if (getPosition(((Sprite[]) sprite.slots[2])[0]) < 0) {
                    reversed = 1;
                } else {
                    reversed = 0;
                }
                if (reversed == 0) {
                    delay = 0;
                } else {
                    delay = sprite.values[1];
                }
            }
            for (int i = 0; i < sprite.values[2]; i++) {
                if (((Sprite[]) sprite.slots[2])[i].values[2] == 0) {
                    ((Sprite[]) sprite.slots[2])[i].values[2] = delay;
                }
                start(((Sprite[]) sprite.slots[2])[i]);
                EntityBehavior.update(0, 0, ((Sprite[]) sprite.slots[2])[i]);
            }
            if (sprite.enabled != 0) {
                sprite.dirty = 0;
            }
            return;
        }
        if (sprite.dirty != 0) {
            Display.getDisplay((thesimspool) thesimspool.globals.slots[4]).vibrate(value);
            System.currentTimeMillis();
        }
    }

    public static Sprite getEntry(int handle, Sprite sprite) {
        return ((Sprite[]) sprite.slots[1])[thesimspool.bits(handle, 32767, 0)];
    }

    public static int angleOf(int value) {
        if (value > 65536) {
            value = 65536;
        } else if (value < -65536) {
            value = -65536;
        }
        int angle;
        if (value < 0) {
            angle = -(arcCos(16, -value) - 205887);
        } else {
            angle = arcCos(16, value);
        }
        return angle;
    }

    public static void vibrate(int duration) {
        if (isOn(EntityBehavior.getVibrator())) {
            play(duration, EntityBehavior.getVibrator());
        }
    }

    public static void refreshView(Sprite sprite) {
        short type = sprite.type;
        if (type != 159 && type != 140) {
            if (type != 109) {
                if (type != 15) {
                    if (type != 173) {
                        return;
                    }
                    Sprite view = (Sprite) sprite.slots[1];
                    // The marker x is the cue's values[3] scaled by 164 plus 15 pixels.
                    short x = (short) ((((Sprite) ((Sprite) ((Sprite) view.slots[13]).slots[3]).slots[0]).values[3] * 164 >> 16) + 15);
                    Sprite marker = (Sprite) view.slots[14];
                    thesimspool.setPosition(x, Game.getTop((Sprite) view.slots[14]), marker);
                    updateLines((Sprite) sprite.slots[1]);
                    return;
                }
                EntityBehavior.updateOverlay((Sprite) sprite.slots[1]);
                updateLines((Sprite) sprite.slots[1]);
                return;
            }
            updateSpinDot((Sprite) sprite.slots[1]);
            return;
        }
        updateLines((Sprite) sprite.slots[1]);
    }

    public static void handleSelection(int key, int action, Sprite sprite) {
        if (sprite.enabled != 0) {
            Sprite session = thesimspool.session();
            if (thesimspool.hasPictures(thesimspool.getTeam(ObjectUtil.current(sprite).values[0], session))) {
                short type = sprite.type;
                if (type == 90) {
                    Game.confirm(sprite);
                    return;
                }
                if (type != 122) {
                    Game.confirm(sprite);
                    return;
                }
                int team = Game.getId(currentTeam(thesimspool.session()));
                Game.confirm(sprite);
                Sprite firstColor = thesimspool.nested(1, ObjectUtil.child(2, (Sprite) sprite.slots[19]));
                ObjectUtil.select((short) ((int[]) ((Sprite[]) sprite.slots[27])[team].slots[0])[0], false, firstColor);
                Sprite secondColor = thesimspool.nested(1, ObjectUtil.child(3, (Sprite) sprite.slots[19]));
                ObjectUtil.select((short) ((int[]) ((Sprite[]) sprite.slots[27])[team].slots[0])[1], false, secondColor);
                EntityBehavior.applyTeamColors(2, 0, true, sprite);
                EntityBehavior.applyTeamColors(3, 1, true, sprite);
            }
        }
    }

    public static boolean isSet(Game value) {
        if (Game.length(value.data) > 0 && !thesimspool.sameText(text("NULL"), value)) {
            return true;
        }
        return false;
    }

    public static void shootAt(int power, int ballIndex, int angle, int extra, boolean spin, boolean face, Sprite table) {
        Sprite ball = ((Sprite[]) table.slots[1])[ballIndex];
        int x = ball.values[4];
        long sine = Game.sine(16, angle);
        int distance = 4228 + extra;
        Game.shoot(power, x + (int) (sine * distance >> 16), ball.values[6] + (int) ((long) cosine(16, angle) * distance >> 16), spin, face, table);
    }

    public static void updateSpinDot(Sprite sprite) {
        Sprite cue = (Sprite) ((Sprite) ((Sprite) sprite.slots[13]).slots[3]).slots[0];
        // The cue tip offset is scaled by 11/65536 and offset by 27 so the spin dot lands inside
        // the spin panel.
        short x = (short) ((cue.values[4] * 11 >> 16) + 27);
        short y = (short) (27 + (cue.values[5] * 11 >> 16));
        Sprite dot = (Sprite) sprite.slots[11];
        ((int[]) dot.slots[1])[4] = x;
        ((int[]) dot.slots[1])[5] = y;
        thesimspool.setPosition(x, y, (Sprite) sprite.slots[16]);
        EntityBehavior.refreshUnlessExcluded((Sprite) sprite.slots[26]);
    }

    public static int[] vector(int x, int y, int z) {
        int[] result = new int[3];
        result[0] = x;
        result[1] = y;
        result[2] = z;
        return result;
    }

    public static void handleKey(int key, int time, int repeat, Sprite sprite) {
        int amount;
        if (repeat == 0) {
            amount = 6554;
        } else {
            amount = (int) ((long) (time << 16 >> 10) * 5308 >> 16);
        }
        switch (key) {
            case 1:
                ObjectUtil.moveSpinY(-amount, (Sprite) sprite.slots[0]);
                return;
            case 2:
                ObjectUtil.moveSpinY(amount, (Sprite) sprite.slots[0]);
                break;
            case 3:
                moveSpinX(-amount, (Sprite) sprite.slots[0]);
                return;
            case 4:
                moveSpinX(amount, (Sprite) sprite.slots[0]);
                return;
            default:
                break;
        }
    }

    public static void bindChildren(Sprite sprite) {
        EntityBehavior.linkChildren(sprite);
        if (sprite.slots[7] != null) {
            ObjectUtil.clearWaiting((Sprite) sprite.slots[7]);
        }
        if (sprite.slots[15] != null) {
            Game.unbind((Sprite) sprite.slots[15]);
        }
        Sprite model = (Sprite) ObjectUtil.element(0, (Sprite) ((Sprite) sprite.slots[11]).slots[0]);
        sprite.slots[13] = model;
        EntityBehavior first = (EntityBehavior) ObjectUtil.element(2, (Sprite) ((Sprite) sprite.slots[11]).slots[0]);
        sprite.slots[9] = first;
        EntityBehavior second = (EntityBehavior) ObjectUtil.element(3, (Sprite) ((Sprite) sprite.slots[11]).slots[0]);
        sprite.slots[8] = second;
    }

    public static void setFlag(boolean flag, Sprite sprite) {
        sprite.offsetY = (short) (flag ? 1 : 0);
    }

    public static void removeItem(Sprite list, int index) {
        EntityBehavior.setEnabled(false, ((Sprite[]) list.slots[4])[index]);
        int count = list.values[1];
        short height = Game.getHeight(((Sprite[]) list.slots[4])[index]);
        for (; index < count - 1; index++) {
            ((Sprite[]) list.slots[4])[index] = ((Sprite[]) list.slots[4])[index + 1];
            thesimspool.setPosition((short) 0, (short) (index * height), ((Sprite[]) list.slots[4])[index]);
        }
        list.values[1] = count - 1;
        Game.updateScroll(list);
        EntityBehavior.refreshUnlessExcluded(list);
    }

    public static void applyColors(int row, int group, boolean show, int palette, Sprite sprite) {
        Sprite list = thesimspool.nested(1, ObjectUtil.child(row, (Sprite) sprite.slots[19]));
        for (int i = 0; i < list.values[1]; i++) {
            ColoredLine line = (ColoredLine) thesimspool.nested(0, thesimspool.nested(0, ObjectUtil.child(i, list)));
            if (show) {
                short[] rgb = null;
                switch (palette) {
                    case -1:
                        rgb = ((short[][]) currentTeam(thesimspool.session()).slots[5])[group * 5 + i];
                        break;
                    case 0:
                        rgb = ((short[][]) sprite.slots[30])[i];
                        break;
                    case 1:
                        rgb = ((short[][]) sprite.slots[31])[i];
                        break;
                    case 2:
                        rgb = ((short[][]) sprite.slots[29])[i];
                        break;
                    default:
                        break;
                }
                if (rgb != null) {
                    if (!EntityBehavior.sameVector(rgb, line.color)) {
                        EntityBehavior.copyInto(rgb, line.color);
                        EntityBehavior.refreshUnlessExcluded(line);
                    }
                    EntityBehavior.setEnabled(true, line);
                }
            } else {
                EntityBehavior.setEnabled(false, line);
            }
        }
    }

    public static int defaultCount() {
        return 4;
    }

    public static int distanceSquared(int x, int z, Sprite ball) {
        int dx = x - ball.values[4];
        int dz = z - ball.values[6];
        return (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16);
    }

    public static short[] getBuffer(Sprite sprite) {
        return (short[]) sprite.slots[6];
    }

    public static void setShown(boolean show, Sprite sprite) {
        if (sprite.type != 207) {
            sprite.dirty = (short) (show ? 1 : 0);
            Sprite target = getTarget(sprite);
            if (target != null) {
                EntityBehavior.setEnabled(show, target);
                if (show) {
                    if (sprite.type == 72) {
                        sprite.values[1] = -2;
                        EntityBehavior.update(0, 0, sprite);
                    }
                    Sprite current = getTarget(sprite);
                    if (current != null) {
                        Sprite root = Game.getRoot();
                        if ((Sprite) root.slots[2] != (Sprite) root.slots[3]) {
                            EntityBehavior.removeFromList(current, root);
                            appendToList(current, root);
                        }
                    }
                    thesimspool.activate((Sprite) sprite.slots[0]);
                    return;
                }
                EntityBehavior.deactivate((Sprite) sprite.slots[0]);
            }
            return;
        }
        if (sprite.dirty != (show ? 1 : 0)) {
            sprite.dirty = (short) (show ? 1 : 0);
            if (!show) {
                Game.stop(sprite);
            }
        }
    }

    public static void resetIndex(Sprite sprite) {
        Game.clear(sprite);
        sprite.index = -1;
    }

    public static int readInt(Sprite stream) {
        short type = stream.type;
        if (type != 80) {
            if (type != 77) {
                if (type != 51) {
                    byte[] buffer = (byte[]) stream.slots[0];
                    int position = stream.values[1];
                    int value = (buffer[position] & 0xff) << 24 | (buffer[position + 1] & 0xff) << 16 | (buffer[position + 2] & 0xff) << 8
                            | buffer[position + 3] & 0xff;
                    stream.values[1] = stream.values[1] + 4;
                    return value;
                }
                return Game.readShort(stream) << 16 & ~0xffff | Game.readShort(stream) & 0xffff;
            }
            return readInt((Sprite) stream.slots[1]);
        }
        byte[] buffer = (byte[]) stream.slots[0];
        ObjectUtil.read(buffer, 0, 4, stream);
        return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
    }

    public static boolean canStart(Sprite sprite) {
        if (sprite.dirty == 0 && ((int[]) sprite.slots[1])[0] == 0 && ((int[]) sprite.slots[1])[1] != 18 && ((int[]) sprite.slots[1])[1] != 0
                && ((int[]) sprite.slots[1])[2] != 18 && ((int[]) sprite.slots[1])[2] != 0 && !((boolean[]) ((Sprite) sprite.slots[0]).slots[0])[0]
                && ((Sprite) sprite.slots[0]).offsetY != 0 && EntityBehavior.isCellMarked(sprite.values[0], sprite)) {
            return true;
        }
        return false;
    }

    public static void applyFirstStyle(Sprite sprite) {
        Sprite profile = (Sprite) thesimspool.session().slots[2];
        int selected = thesimspool.nested(1, ObjectUtil.child(6, (Sprite) sprite.slots[19])).values[2];
        profile.values[1] = selected;
        Sprite preview = (Sprite) ObjectUtil.element(21, (Sprite) sprite.slots[2]);
        EntityBehavior.applyPalette(((byte[][]) sprite.slots[23])[selected], preview);
        EntityBehavior.refreshUnlessExcluded((Sprite) sprite.slots[28]);
    }

    public static void shootAtZone(int power, int zone, boolean face, Sprite table) {
        int x = table.values[8] >> 1;
        int z = table.values[2] * 3 >> 2;
        if (zone == 0) {
            z = table.values[2] >> 1;
        } else if (zone == 2) {
            z = table.values[2] >> 2;
        }
        Game.shoot(power, x, z, false, face, table);
    }

    public static boolean isOffTable(Sprite ball) {
        if ((ball.values[17] & 0xf40) != 0) {
            return true;
        }
        return false;
    }

    public static void applySecondStyle(Sprite sprite) {
        Sprite profile = (Sprite) thesimspool.session().slots[2];
        int selected = thesimspool.nested(1, ObjectUtil.child(7, (Sprite) sprite.slots[19])).values[2];
        profile.values[5] = selected;
        Sprite preview = (Sprite) ObjectUtil.element(24, (Sprite) sprite.slots[2]);
        EntityBehavior.applyPalette(((byte[][]) sprite.slots[22])[selected], preview);
        EntityBehavior.refreshUnlessExcluded((Sprite) sprite.slots[28]);
    }

    public static Sprite getResource(int id, Sprite sprite) {
        Sprite resource = null;
        int index;
        switch (id) {
            case 0:
                index = 1;
                break;
            case 1:
                index = 2;
                break;
            case 2:
                index = 3;
                break;
            case 3:
                index = 0;
                break;
            case 4:
                index = 0;
                break;
            case 5:
                index = 1;
                break;
            case 6:
                index = 2;
                break;
            default:
                index = -1;
                break;
        }
        if (index >= 0) {
            Sprite pack = null;
            if (id >= 0 && id < 4) {
                pack = (Sprite) ((Sprite) sprite.slots[1]).slots[0];
            } else if (id >= 4 && id < 21) {
                pack = (Sprite) ((Sprite) sprite.slots[0]).slots[0];
            }
            resource = (Sprite) ObjectUtil.element(index, pack);
        }
        return resource;
    }

    public static boolean isMoving(Sprite ball) {
        if ((ball.values[17] & 0x15e) != 0) {
            return true;
        }
        return false;
    }

    public static int combinedScore(Sprite first, Sprite second, Sprite third, Sprite fourth, boolean direct, Sprite world) {
        int secondAngle;
        int firstAngle;
        if (direct) {
            int angle = ObjectUtil.angleBetween(first, second, third, false, world);
            secondAngle = ObjectUtil.angleBetween(second, third, fourth, true, world);
            firstAngle = (int) ((long) angle * 45875 >> 16);
        } else {
            firstAngle = ObjectUtil.angleBetween(first, third, second, true, world);
            secondAngle = ObjectUtil.angleBetween(third, second, fourth, false, world);
        }
        return (int) ((long) (int) ((long) firstAngle * secondAngle >> 16) * 62259 >> 16);
    }

    public static void updateLabel(Sprite field) {
        ObjectUtil.setText(new Game((Game) field.slots[6]), (Sprite) field.slots[7]);
        short iconWidth = 0;
        if (field.slots[4] != null) {
            iconWidth = EntityBehavior.getWidth((Sprite) field.slots[4]);
        }
        if (((Sprite) field.slots[7]).visible == 0) {
            layoutText(false, (Sprite) field.slots[7]);
            return;
        }
        ObjectUtil.setSize((short) (EntityBehavior.getWidth((Sprite) field.slots[7]) + iconWidth), Game.getHeight((Sprite) field.slots[7]), field);
    }

    public static short imageHeight(Sprite sprite) {
        return sprite.dirty;
    }

    public static void queueEvent(int key, int event, thesimspool game) {
        if (!game.paused && !game.hidden || event == 4) {
            if (game.exiting) {
                return;
            }
            switch (event) {
                case 0:
                case 1:
                    if (game.waitingForKey) {
                        game.waitingForKey = false;
                        if (event == 1 && game.lastEvent != 0) {
                            game.lastEvent = event;
                            return;
                        }
                    }
                    break;
                case 2:
                    game.paused = true;
                    game.resumeState = isPaused(getAudio());
                    EntityBehavior.setPaused(true, getAudio());
                    Game.stop(EntityBehavior.getVibrator());
                    synchronized (game.eventQueue) {
                        game.eventCount = 0;
                    }
                    break;
                case 4:
                    EntityBehavior.setPaused(false, getAudio());
                    game.exiting = true;
                    break;
                default:
                    break;
            }
            int accepted = 1;
            synchronized (game.eventQueue) {
                switch (event) {
                    case 0:
                        if (game.eventCount >= 5) {
                            accepted = 0;
                        }
                        break;
                    case 2:
                    case 4:
                        if (game.eventCount >= 8) {
                            accepted = 0;
                        }
                        break;
                    default:
                        if (game.eventCount >= 6) {
                            accepted = 0;
                        }
                        break;
                }
                if (accepted != 0) {
                    game.lastEvent = event;
                    // Key code in the low word, event type in the high word.
                    game.eventQueue[game.eventCount++] = key & 0xffffffffL | (long) event << 32;
                }
            }
            return;
        }
    }

    public static short measure(Sprite sprite) {
        return Game.getHeight(sprite);
    }

    // values[9] of the match is its cup round (0 to 3, 3 the final), -1 until a cup sets it.
    public static int cupRound(Sprite match) {
        return match.values[9];
    }

    // The member is still loading: it is marked pending and the roster's update links it once
    // ready (EntityBehavior.update case 175).
    public static void awaitTeamPictures(int index, Sprite roster) {
        thesimspool.getTeam(index, roster).counters[1] = 1;
        thesimspool.activate(roster);
    }

    // For EntityBehavior.commitDrop: with no drop height the view's content goes back to its start.
    public static void release(Sprite list) {
        thesimspool.scrollTo(list, 0, (short) 0);
    }

    // The challenge level (values[0] of the mode holder, 0 to 11: runAction -25 moves it on) picks
    // one of the 12 goals that the rules object (Sprite 169) numbers 4..15.
    public static int levelOf(int level) {
        return level + 4;
    }

    // The table view is drawn from the recorder (type 3, see updateMarkers), so the recorder takes
    // the balls' state into its shown frame (values[0]): position (x and z less the radius, 2114: a
    // marker stands at its ball's top left), orientation and state (values[17], whose pocket, rack
    // and off-table bits the markers read). Anything else repaints.
    public static void invalidate(Sprite sprite) {
        if (sprite.type != 3) {
            EntityBehavior.refreshUnlessExcluded(sprite);
            return;
        }
        int[] data = (int[]) sprite.slots[1];
        for (int i = 0; i < 16; i++) {
            Sprite ball = ((Sprite[]) ((Sprite) sprite.slots[0]).slots[1])[i];
            int[] orientation = ((Sprite) ball.slots[0]).values;
            int base = (sprite.values[0] * 128 + i * 8) % 7936;
            data[base] = ball.values[4] - 2114;
            data[base + 1] = ball.values[5];
            data[base + 2] = ball.values[6] - 2114;
            data[base + 3] = orientation[0];
            data[base + 4] = orientation[1];
            data[base + 5] = orientation[2];
            data[base + 6] = orientation[3];
            data[base + 7] = ball.values[17];
        }
    }
}
