import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Instances paint one cell of their sheet sprite; the static methods act on plain Sprite records,
 * chosen by their type and by what they keep in values, counters and slots.
 */
public final class EntityBehavior extends Sprite {

    /**
     * Sheet the cell is drawn from; paint draws nothing while it is null, and handleSpecial swaps
     * it between normal and inverted sheets for id-5 controls.
     */
    public Sprite sheet;

    /**
     * Cell number read by readState and handed on to thesimspool.setCell; syncProperty saves it as
     * the base of a relative keyframe track.
     */
    public int cellIndex;

    /**
     * One-entry scratch array that syncProperty fills with a track value, plus its base when the
     * track is relative, before applying it.
     */
    public int[] cell = new int[1];

    public EntityBehavior() {
        // Passes 48, the same argument readValue gives the plain sprite it builds for marker 1.
        super(48);
    }

    private static void finishTask(Sprite screen) {
        // Preparation runs before the linked sprite is re-enabled and before the screen's list
        // takes the focus.
        thesimspool.prepare(screen);
        // Slot 20 is optional; only a present entry is switched on.
        if (screen.slots[20] != null)
            setEnabled(true, (Sprite) screen.slots[20]);
        Game.focusList(ObjectUtil.getOwner(screen).values[0], screen);
    }

    public static short widthOf(Sprite sprite) {
        // Returns the raw width field, exactly as getWidth does.
        return sprite.width;
    }

    // src starts with a header (offset, count, entry width) followed by packed byte- or short-sized entries
    private static void decodeBits(int bitOffset, int dst[], int dstOffset, short src[]) {
        // Header words: src[0] is the frame count (newFrames writes frames there), src[1] the
        // number of values per frame and src[2] the byte width of each value, 1 or 2. The packed
        // data starts after the seven header words and the frame-time table, hence 7 + frame
        // count.
        int inSize = src[0];
        int inOffset = 7 + inSize;
        int inBits = src[2];
        int inCount = src[1];

        // Offset of the frame's first value counted in bytes: frame index times count times width.
        // For 2-byte values that byte offset is halved and rebased onto the data start, giving the
        // array index of the first short directly.
        int srcIndex = ColoredLine.wrapIndex(bitOffset, src) * (inCount * inBits);
        if (inBits > 1)
            srcIndex = inOffset + (srcIndex >> 1);

        for(int i = 0; i < inCount; i++) {
            short value;
            // Two-byte entries are whole shorts, so the index steps one short per value.
            if (inBits == 2) {
                value = src[srcIndex];
            } else {
                // One-byte entries are packed two per short, high byte first: an even byte index
                // shifts right by 8, an odd one by 0, and the cast to byte keeps the sign. With
                // width 1, count 3 and frame 1 the first value is the low byte of data short 1 and
                // the next the high byte of data short 2.
                value = src[inOffset + (srcIndex >> 1)];
                value = (byte) (value >> ((~srcIndex & 1) << 3));
            }

            // dst receives count values starting at dstOffset; update's keyframe case uses offsets
            // 0 and 4 in one scratch buffer, so the two frames stay apart only while count is at
            // most 4.
            dst[i + dstOffset] = value;
            srcIndex++;
        }
    }

    /**
     * Sets the match's entry count in values[7] and builds that many entries in the array at
     * slots[4]: mode 0 builds them with second arguments 113 and 14, mode 1 two with 113, modes 2
     * and 3 a single one. Any other mode leaves both untouched.
     */
    public static void initModeSlots(Sprite match) {
        switch (ColoredLine.getMode(match)) {
        case 0:
            match.values[7] = 2;
            ((Sprite[])match.slots[4])[0] = new Sprite(0, 113);
            ((Sprite[])match.slots[4])[1] = new Sprite(1, 14);
            break;

        case 1:
            match.values[7] = 2;
            ((Sprite[])match.slots[4])[0] = new Sprite(0, 113);
            ((Sprite[])match.slots[4])[1] = new Sprite(1, 113);
            break;

        case 2:
        case 3:
            match.values[7] = 1;
            ((Sprite[])match.slots[4])[0] = new Sprite(0, 113);
            break;
        }
        
        // Slot 3 points at entry 0 afterwards, whatever the mode; computeFlags, placeCalledMarker
        // and several update cases read the current player from a match's slots[3].
        match.slots[3] = ((Sprite[])match.slots[4])[0];
    }

    public static int matchesPlayed(int index, Sprite stats) {
        // Adds the per-mode counts kept in slots[3] and slots[2]; handleSpecial shows this total
        // next to slots[3]'s own count.
        return ((int[])stats.slots[3])[index] + ((int[])stats.slots[2])[index];
    }

    public static short getWidth(Sprite sprite) {
        return sprite.width;
    }

    /**
     * Plays both panel tracks with the keyframe tables for the chosen direction: slots 30 and 28
     * slide in, 29 and 27 slide out. handleEvent calls it with false before a type-109 or type-173
     * screen switches state.
     */
    public static void slidePanels(boolean slideIn, Sprite board) {
        Sprite track;
        short keys[];
        Sprite otherTrack;
        short otherKeys[];

        track = (Sprite) board.slots[10];
        keys = slideIn ? (short[]) board.slots[30] : (short[]) board.slots[29];
        thesimspool.setFrames(keys, track);

        otherTrack = (Sprite) board.slots[9];
        otherKeys = slideIn ? (short[]) board.slots[28] : (short[]) board.slots[27];
        thesimspool.setFrames(otherKeys, otherTrack);

        ((Sprite) board.slots[21]).values[2] = 0;
        // The group in slot 21 restarts from time 0, and the update with zero time and delta
        // applies its first frame at once instead of on the next tick.
        ColoredLine.start((Sprite) board.slots[21]);
        update(0, 0, (Sprite) board.slots[21]);
    }

    public static int normalX(Sprite wall) {
        // Type 87 walls store their own normal x in values[13]; other walls point straight along
        // x, with values[14] choosing the sign; moveInPocket uses it in its dot product.
        if (wall.type != 87) {
            int normalX = 0;
            if (wall.values[14] == 0) {
                // 1 << 16 is 1.0 in 16.16 fixed point; values other than 0 and 1 give zero normalX.
                normalX = 1 << 16;
            } else if (wall.values[14] == 1) {
                normalX = -(1 << 16);
            }

            return normalX;
        }

        return wall.values[13];
    }

    public static void restartChannel(int index, Sprite channels) {
        // The channel's entry and its stored start offset share the index in slots[2] and
        // slots[3].
        Sprite entry = ((Sprite[])channels.slots[2])[index];
        // isValid is true when the entry's position is negative; that case seeks and updates from
        // 0, otherwise from the stored offset in slots[3].
        boolean isValid = ColoredLine.getPosition(entry) < 0;
        if (!isValid) {
            ObjectUtil.seek(((int[])channels.slots[3])[index], entry);
            // Updating at the seek time with zero delta applies that position before
            // thesimspool.startChannel runs.
            update(((int[])channels.slots[3])[index], 0, entry);
        } else {
            ObjectUtil.seek(0, entry);
            update(0, 0, entry);
        }
        thesimspool.startChannel(index, channels);
    }

    public static void initShot(Sprite candidate) {
        // Clears values[0] to values[3] and gives the candidate a fresh ghost sprite in slot 0
        // and, in slot 1, a sprite made with 64, the same argument obtain uses for its vectors.
        candidate.values[3] = 0;
        candidate.values[2] = 0;

        Sprite ghost = new Sprite(18, 170);
        candidate.slots[0] = ghost;

        candidate.values[0] = 0;
        candidate.values[1] = 0;

        Sprite vector = new Sprite(64);
        candidate.slots[1] = vector;
    }

    public static boolean inRange(int val, int min, int max) {
        // Both bounds are inclusive; with min above max nothing is in range.
        if (val >= min && val <= max)
            return true;
        return false;
    }

    public static void moveBallBy(int item, int x, int y, boolean flag, Sprite table) {
        // values[4] and values[6] hold the ball's two table coordinates, so the offset moves it
        // relative to where it is now.
        Sprite ball = ((Sprite[])table.slots[1])[item];
        Game.placeBall(item, ball.values[4] + x, ball.values[6] + y, flag, false, table);
    }

    public static void ensureCapacity(Sprite array, int requiredCapacity) {
        // The target length n is the larger of the current length and twice requiredCapacity; when
        // the current length equals the doubled value it stays.
        int n = ColoredLine.dataLength(array);
        int doubled = requiredCapacity * 2;
        if (n <= doubled)
            n = doubled;
        int current = ColoredLine.dataLength(array);
        if (current < n) {
            int size = n;
            // Growth below the step in values[0] is raised to that step: length 10,
            // requiredCapacity 6 and values[0] 8 give n 12 but an 18-entry array.
            if (n - current < array.values[0])
                size = current + array.values[0];
            int[] v = new int[size];
            // Only the first values[1] entries are copied, so the used count must not exceed the
            // old array's length.
            for (int i = 0; i < array.values[1]; ++i)
                v[i] = ((int[])array.slots[0])[i];
            array.slots[0] = v;
        }

        // values[1] becomes n even when no new array was made; length 20 and requiredCapacity 6
        // set it to 20.
        array.values[1] = n;
    }

    public static void updateTargetFocus(Sprite root) {
        // A dirty flag on the nested slot 10 of slot 9 defers the whole focus change to a later
        // call.
        if (((Sprite)((Sprite)root.slots[9]).slots[10]).dirty != 0)
            return;
        ObjectUtil.focus(root);
        Sprite game = Game.getRoot();
        // counters[2] lets the -115 event go out only once; later calls skip straight to
        // activating the next state.
        if (game.counters[2] == 0) {
            Sprite receiver = (Sprite) game.slots[5];
            if (receiver != null)
                dispatchEvent(receiver, -115, -1, receiver);
            game.counters[2] = 1;
        }
        ObjectUtil.activate(thesimspool.nextState);
    }

    public static void createTeams(Sprite session) {
        // Creates the six team entries in order 0..5, so a team's position in the vector matches
        // its number.
        for (int i = 0; i < 6; i++) {
            Sprite team = new Sprite(i, 206);
            ((Vector) ((Sprite) session.slots[0]).slots[0]).addElement(team);
        }
        // Slot 2, which getProfile returns for index 0 outside mode 1, starts as the same object
        // as slot 1.
        session.slots[2] = (Sprite) session.slots[1];
    }

    public static Sprite getBlob(int item, Sprite store) {
        // Walks down slots[0] until a type-180 store is reached; the recursion assumes one is
        // found.
        if (store.type != 180)
            return getBlob(item, (Sprite) store.slots[0]);

        Sprite blob = ((Sprite[])store.slots[0])[item];
        // Flag 16777216 (bit 24) is set on each blob handed out.
        ObjectUtil.setFlags(16777216, blob);
        return blob;
    }

    public static void placeCalledMarker(Sprite board) {
        // The called ball's index is values[2] of the current player (slots[3] of the match in
        // slot 13), the same entry handleEvent moves with keys 14 and 16.
        Sprite calledBall = ((Sprite[])board.slots[8])[((Sprite)((Sprite)board.slots[13]).slots[3]).values[2]];
        // The marker sits 10 units up and left of the ball's position, and y also subtracts the
        // board's scroll in counters[1]; the zero terms change nothing.
        short x = (short)(ColoredLine.getIndex(calledBall) - 10 - 0);
        short y = (short)(ColoredLine.getOriginX(calledBall) - 10 - 0 - board.counters[1]);
        thesimspool.setPosition(x, y, (Sprite) board.slots[66]);
        refreshUnlessExcluded(board);
    }

    // linear congruential generator; the seed is kept in the global sprite
    public static short randomInRange(short min, short max) {
        // Equal bounds return min without advancing the seed, so the sequence only moves when
        // there is a choice to make.
        if (max != min) {
            int seed = thesimspool.globals.values[0] * 214013 + 2531011;
            thesimspool.globals.values[0] = seed;
            // Bits 16 to 30 of the new seed, 0..32767, are reduced modulo the range size; with
            // those bits at 12345 and a range 0..100 the result is 12345 % 101 = 23. With max
            // above min the result lies in min..max inclusive.
            min = (short) (min + (seed >> 16 & 0x7fff) % (max - min + 1));
        }

        return min;
    }

    public static void setPaused(boolean paused, Sprite lock) {
        // Type 11 sprites pass the request down their slots[0] chain; the first other type sets
        // the audio's pause flag in dirty.
        if (lock.type != 11) {
            ColoredLine.getAudio().dirty = (short) (paused ? 1 : 0);
            if (paused) {
                // Pausing also stops sounds already playing; resuming only clears the flag.
                ColoredLine.stopSounds(ColoredLine.getAudio());
            }
            return;
        }
        setPaused(paused, (Sprite) lock.slots[0]);
    }

    public static void saveMatch(Sprite holder) {
        // Blob 2 of the store reached from slots[4] of the registry (root slots[9]) receives the
        // save.
        ColoredLine.save(getBlob(2, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[4]), holder);
    }

    /**
     * Maps values[6] from -1..12 onto six bands 0..5; any other value yields 0, like -1.
     */
    public static int rankBand(Sprite profile) {
        int band;
        switch (profile.values[6]) {
            case -1:
                band = 0;
                break;
            
            case 0:
            case 1:
                band = 1;
                break;
            
            case 2:
            case 3:
            case 4:
                band = 2;
                break;
            
            case 5:
            case 6:
            case 7:
                band = 3;
                break;
            
            case 8:
            case 9:
            case 10:
            case 11:
                band = 4;
                break;
            case 12:
                band = 5;
                break;
            default:
                band = 0;
        }

        return band;
    }

    /**
     * Three thresholds per index: index 0 gives 10/25/50, index 1 gives 4/8/12, index 2 gives
     * thirds of the top rank's score. attempt must be 0..2.
     */
    public static int pickThreshold(int index, int attempt) {
        // The table is rebuilt on each call, so indices 6 to 8 follow the current level count;
        // with a top score of 100 they are 33, 66 and 100 after integer division.
        int[] values = new int[] {
                10, 25, 50, 4, 8, 12,
                ObjectUtil.scoreFor(thesimspool.levelCount - 1) * 1 / 3,
                ObjectUtil.scoreFor(thesimspool.levelCount - 1) * 2 / 3,
                ObjectUtil.scoreFor(thesimspool.levelCount - 1) * 3 / 3
        };
        // index * 3 + attempt picks the row and column; index 1 with attempt 2 gives 12.
        return values[index * 3 + attempt];
    }

    public static void linkRecursive(Sprite node, Sprite parent, int depth) {
        // Recursion ends once both walks have reached the same sprite.
        if (node == parent) {
            return;
        }
        int nextDepth = depth;
        Sprite released = null;
        // depth is how many more steps the parent side needs than the node side to reach the
        // common sprite. At or below 0 the node side posts -128 with argument 0 and climbs one
        // step; at or above 0 the parent side climbs; at exactly 0 both climb and depth stays 0.
        if (depth <= 0) {
            dispatchEvent(node, -128, 0, node);
            node = ColoredLine.getTarget(node);
            nextDepth = depth + 1;
        }
        if (depth >= 0) {
            // The sprite left behind on the parent side is remembered so it can be told after the
            // recursion returns.
            released = parent;
            parent = ColoredLine.getTarget(parent);
            nextDepth--;
        }
        linkRecursive(node, parent, nextDepth);
        // Argument 1 goes out while the recursion unwinds, so the highest parent-side sprite is
        // told first and the starting parent last, after every node-side sprite had its argument
        // 0.
        if (released != null) {
            dispatchEvent(released, -128, 1, released);
        }
    }

    public static void clearCounters(Sprite sprite) {
        // Zeros values[4] and values[5] and marks the sprite dirty.
        sprite.values[4] = 0;
        sprite.dirty = 1;
        sprite.values[5] = 0;
        sprite.dirty = 1;
    }

    public static void initRow(int slotIndex, int index, boolean forNewProfile, Sprite screen) {
        // The row is shown when offsetX is 1 for a new profile or 0 otherwise; any other offsetX
        // hides it either way.
        boolean shown = screen.offsetX == (forNewProfile ? 1 : 0);
        Sprite row = ((Sprite)screen.slots[19]);
        row = ObjectUtil.child(slotIndex, row);
        Sprite selector = thesimspool.nested(1, row);
        // Usability and visibility both follow shown, and the selector still takes index even when
        // the row is hidden.
        Game.setUsable(shown, row);
        setEnabled(shown, row);
        ObjectUtil.select(index, false, selector);
    }

    public static boolean isZeroState(Sprite sprite) {
        // Type 61 counts 0 in values[0] as the zero state; every other type counts -1.
        if (sprite.type != 61) {
            if (sprite.values[0] == -1)
                return true;
            return false;
        }

        if (sprite.values[0] == 0)
            return true;
        return false;
    }

    public static void processNextAction(Sprite candidate) {
        Sprite action = (Sprite) candidate.slots[0];
        // The action is advanced before the next one is asked for; a null next ends the chain.
        ObjectUtil.advance(action);
        Sprite next = Game.nextAction(action);
        if (next != null) {
            if(Game.getKind(next) == 13 && ((Sprite)thesimspool.session().slots[2]).enabled != 0) {
                // Kind-13 actions are skipped while session slot 2 is enabled; recursion moves on to
                // the next action.
                processNextAction(candidate);
                return;
            }
            Game.startAction(next, (Sprite) candidate.slots[1]);
        }
    }

    public static void setCoords(int x, int y, Sprite sprite) {
        if (sprite.type != 70) {
            sprite.values[1] = y;
            sprite.values[0] = x;
            return;
        }
        sprite.values[1] = y;
        sprite.values[0] = x;
    }

    // variable-length value: 7 bits per byte, the low bit of each byte flags a following byte
    public static short readCompressedShort(Sprite stream) {
        byte first = thesimspool.readByte(stream);
        // The first byte's arithmetic shift keeps its sign, so a lone byte 0xFE gives -1 and 0x14
        // gives 10.
        int value = first >> 1;
        if ((first & 1) != 0) {
            byte next = thesimspool.readByte(stream);
            // Masking with ~0x7f drops the second byte's flag bit, so that byte adds bits 7 and
            // up: bytes 0x05 then 0x08 give 2 | 4 << 7 = 514.
            value = next << 6 & ~0x7f | value & 0x7f;
            if ((next & 1) != 0) {
                // A third byte, read only when the second's low bit is set, fills bits 14 and up
                // the same way; the result is cut to 16 bits.
                value = thesimspool.readByte(stream) << 13 & ~0x3fff | value & 0x3fff;
            }
        }
        return (short)value;
    }

    public static void applyPalette(byte[] palette, Sprite image) {
        // Only type 186 images take a palette; other types return at once.
        if (image.type != 186) {
            return;
        }

        thesimspool.apply((Sprite) image.slots[2], palette, image);
    }

    public static void showText(int index, Sprite screen) {
        // Element index of the pack in slot 2 supplies the text, and element 5 is the label that
        // shows it.
        Game text = (Game) ObjectUtil.element(index, (Sprite) screen.slots[2]);
        Sprite label = (Sprite) ObjectUtil.element(5, (Sprite) screen.slots[2]);
        ObjectUtil.setText(text, label);
    }

    public static void relink(Sprite first, Sprite second, Sprite copy) {
        Sprite node = Game.getRoot();
        Sprite root = Game.getRoot();
        // Focus is set with the root as both arguments before the copy is rewired.
        Game.setFocus(node, root);
        copy.slots[1] = first;
        copy.slots[3] = second;
        copy.slots[0] = null;
        // After first and second go to slots 1 and 3 and slot 0 is emptied, the sprite in slot 4
        // is reset.
        ColoredLine.reset((Sprite) copy.slots[4]);
    }

    public static void setChildRef(Sprite child, Sprite field) {
        if (field.type != 47) {
            // Other field types just hold the child in slot 7, with no binding.
            field.slots[7] = child;
            return;
        }
        // The old child is detached before the new one is attached so it keeps no parent link to
        // this field.
        if ((Sprite) field.slots[4] != null) {
            Game.bindTo(null, (Sprite) field.slots[4]);
            field.slots[4] = null;
        }
        field.slots[4] = child;
        if ((Sprite) field.slots[4] != null) {
            Game.bindTo(field, (Sprite) field.slots[4]);
            // The new child is shown only while the field is active (counters[4], set by the -128
            // message in dispatchEvent).
            setEnabled(field.counters[4] != 0, (Sprite) field.slots[4]);
            Game.invalidate(0, field);
        }
    }

    public static void initScreenBase(Sprite container) {
        // Zeros values 0, 3 and 4, sets values[1] to 67 and gives slots 3 and 4 separate new
        // sprites built with argument 213.
        container.values[1] = 67;
        container.values[4] = 0;
        container.values[0] = 0;
        container.values[3] = 0;
        Sprite top = new Sprite(213);
        container.slots[4] = top;
        Sprite bottom = new Sprite(213);
        container.slots[3] = bottom;
    }

    public static void resetFrame(Sprite match) {
        // Restarts frame indexing at 0 with a count of 1 and zeroes entry 0 of both per-frame
        // arrays; update's type-24 case indexes slots[11] by values[1].
        match.values[1] = 0;
        match.values[2] = 1;
        ((int[])match.slots[10])[match.values[1]] = 0;
        ((int[])match.slots[11])[match.values[1]] = 0;
    }

    public static void removeFromList(Sprite child, Sprite parent) {
        // The successor is taken before the search, since child.slots[0] is cleared at the end.
        Sprite next = (Sprite) child.slots[0];
        Sprite previous = null;
        Sprite node;
        // Finds the predecessor of child in the singly linked list starting at slots[3]; slots[2]
        // holds the tail.
        for (node = (Sprite) parent.slots[3]; node != null && child != node; node = (Sprite) node.slots[0]) {
            previous = node;
        }
        // A child without a successor was the tail, so the tail becomes its predecessor, or null
        // when the list held only this child.
        if (next == null) {
            parent.slots[2] = previous;
        }
        if (previous != null) {
            previous.slots[0] = next;
        } else {
            // No predecessor means child was the head, so the head moves to its successor.
            parent.slots[3] = next;
        }
        // The removed child keeps no link into the list; paintChildren walks the same slots[3]
        // head and slots[0] links.
        child.slots[0] = null;
        refreshUnlessExcluded(child);
    }

    public static void setContentY(short y, Sprite scroller) {
        // The x position is read back from the content itself so only y changes; clampScroll then
        // settles the scroller.
        Sprite content = thesimspool.nested(0, (Sprite) scroller.slots[5]);
        short x = contentX(scroller);
        thesimspool.setPosition(x, y, content);
        ColoredLine.clampScroll(scroller);
    }

    public static void resetRotation(Sprite container) {
        // 268435456 is 1 << 28, 1.0 in the 4.28 scale transformPoint uses, with the other three
        // parts zero; transformPoint then returns x, y and z unchanged apart from its final shift.
        container.values[0] = 268435456;
        container.values[1] = 0;
        container.values[2] = 0;
        container.values[3] = 0;
    }

    public static void bindView(Sprite screen) {
        // Without a view in slot 6 nothing is bound and the icons are left alone.
        if ((Sprite) screen.slots[6] != null) {
            Game.bindTo((Sprite) screen.slots[5], (Sprite) screen.slots[6]);
            Sprite registry = (Sprite) Game.getRoot().slots[9];
            Sprite[] icons = (Sprite[])registry.slots[13];
            // Only the first six icons of the registry's slot 13 are entered, skipping empty ones.
            for (int i = 0; i < 6; i++) {
                if (icons[i] != null) {
                    ColoredLine.enter(icons[i]);
                }
            }
        }
    }

    public static void startTree(Sprite node) {
        // Starts the node before its children, recursing only into children that ObjectUtil.isType
        // accepts as 111 and skipping null entries.
        ColoredLine.start(node);
        for (int i = 0; i < ((Vector) node.slots[0]).size(); i++) {
            Sprite child = (Sprite) ((Vector) node.slots[0]).elementAt(i);
            if (child == null || !(child instanceof Sprite) || !ObjectUtil.isType(child.type, (short) 111))
                continue;
            startTree(child);
        }
    }

    public static void initCheat(int id, int[] digits, int len, int extra, Sprite code) {
        // values[1] holds the id, values[0] the digit count and values[2] how many extra digits
        // follow the code; handleSpecial needs exactly length + extra keys for a full match and
        // reads the extras as a number.
        code.values[1] = id;
        code.slots[0] = new int[len];
        code.values[0] = len;
        code.values[2] = extra;
        // Copies len digits, so digits needs at least len entries; the stored entries are compared
        // with key codes handleSpecial accepts in the range 7..16.
        for (int j = 0; j < len; j++)
            ((int[])code.slots[0])[j] = digits[j];
    }

    public final void paint(Sprite g) {
        if (sheet == null)
            return;

        // Position, size and four boolean-like fields are handed over with the sheet; visible,
        // index, originX and counters[0] count as true when non-zero.
        thesimspool.drawSprite(cellIndex, g, offsetX, offsetY, width, enabled, visible != 0, index != 0, originX != 0, counters[0] != 0, sheet);
    }

    @Override
    public final void readState(Sprite stream) {
        // Slot 2 is emptied before the base fields are read.
        slots[2] = null;
        super.readState(stream);
        // readValue reads the sheet's own marker from the stream, so the -57 passed here is not
        // used.
        sheet = (Sprite) readValue((byte) -57, true, false, stream);
        cellIndex = ColoredLine.readInt(stream);
        // The cell is applied at once, so a loaded sprite draws the stored cell without waiting
        // for a keyframe.
        thesimspool.setCell(cellIndex, this);
    }

    @Override
    public final void syncProperty(int layerID, boolean isLoad, Sprite track) {
        // Layer 7 is the cell; every other layer is left to Sprite.
        if (layerID == 7) {
            // On load the track's current value slots[1][0], computed by update's keyframe case,
            // becomes the cell.
            if (isLoad) {
                int arr[] = cell;
                for (int i = 0; i < 1; i+=1) {
                    arr[i] = ((int[])track.slots[1])[i];
                    // The value from slots[1][4] is added only when the low byte of track.dirty is
                    // nonzero.
                    if(((byte)track.dirty) != 0)
                        arr[i] += ((int[])track.slots[1])[4 + i];
                }

                thesimspool.setCell(arr[0], this);
            } else {
                // On save the current cell goes into slots[1][4], the base that a relative track
                // adds back on load; update's keyframe case saves it on its first frame.
                int[] arr = new int[1];
                arr[0] = cellIndex;
                for (int i = 0; i < 1; i++)
                    ((int[])track.slots[1])[4 + i] = arr[i];
            }
        } else
            super.syncProperty(layerID, isLoad, track);
    }

    public static int setKeyMapping(int enabled, int result) {
        // Enabling maps keys 9, 11, 12, 13 and 15 to 1, 3, 5, 4 and 2 on the root; disabling maps
        // all five to 0.
        Sprite game = Game.getRoot();
        if (enabled != 0) {
            ColoredLine.mapKey(9, 1, game);
            ColoredLine.mapKey(11, 3, game);
            ColoredLine.mapKey(12, 5, game);
            ColoredLine.mapKey(13, 4, game);
            ColoredLine.mapKey(15, 2, game);
        } else {
            ColoredLine.mapKey(9, 0, game);
            ColoredLine.mapKey(11, 0, game);
            ColoredLine.mapKey(12, 0, game);
            ColoredLine.mapKey(13, 0, game);
            ColoredLine.mapKey(15, 0, game);
        }
        // result passes through unchanged, so update's type-116 case can store the registry value
        // it handed in.
        return result;
    }

    public static Sprite getProfile(int index, Sprite screen) {
        Sprite session = thesimspool.session();
        // In mode 1 profiles come from the array at slots[4] by index; in other modes index 0 is
        // slot 2 and any other index slot 3.
        if (1 == ColoredLine.getMode((Sprite) screen.slots[13])) {
            return ((Sprite[]) session.slots[4])[index];
        }
        if (index == 0) {
            return (Sprite) session.slots[2];
        }
        return (Sprite) session.slots[3];
    }

    public static void removeChar(byte ch, Sprite field) {
        // Only the first occurrence of ch is removed; a missing character changes nothing.
        int found = ColoredLine.indexOf(ch, 0, (Game) field.slots[5]);
        if (found >= 0) {
            shiftLeft(found, 1, (Game) field.slots[5]);
            // shift the stored indices that pointed past the removed entry
            for (int i = 0; i < 20; i++) {
                if (((int[]) field.slots[8])[i] > found) {
                    ((int[]) field.slots[8])[i]--;
                }
            }
        }
    }

    public static void setParams(int value0, int value1, int value11, int value9, int value10, Sprite sprite) {
        sprite.values[1] = value1;
        sprite.values[0] = value0;
        sprite.values[11] = value11;
        sprite.values[9] = value9;
        sprite.values[10] = value10;
    }

    public static void drawSpriteAt(Sprite sprite, int x, int y, Sprite canvas) {
        // Canvases other than type 39 go through drawClipped, which adds the canvas origin (index,
        // originX) back, so it is taken off here; the whole image is drawn without flips.
        if (canvas.type != 39) {
            drawClipped(sprite, (short) (x - canvas.index), (short) (y - canvas.originX), (short) 0, (short) 0, ObjectUtil.imageWidth(sprite), ColoredLine.imageHeight(sprite), false, false,
                    canvas);
            return;
        }
        // Type 39 draws straight onto the Graphics in slot 7 at x, y with anchor 20, which is TOP
        // | LEFT in MIDP.
        Image image = thesimspool.imageOf(sprite);
        ((Graphics) canvas.slots[7]).drawImage(image, x, y, 20);
    }

    public static short toScreen(int coord, Sprite board) {
        // values[0] times coord is formed as a long to avoid overflow, then shifted down 32 bits
        // in total before the 27 is added; e.g. values[0] = coord = 65536 gives 1 + 27 = 28.
        return (short) ((short) ((int) ((long) board.values[0] * coord >> 16) >> 16) + 27);
    }

    public static void commitSelection(Sprite screen) {
        // The list's selected index in values[2] is kept in values[7] before the list reference is
        // dropped and the screen is released.
        if ((Sprite) screen.slots[19] != null) {
            screen.values[7] = ((Sprite) screen.slots[19]).values[2];
            screen.slots[19] = null;
        }
        thesimspool.release(screen);
    }

    public static Sprite loadPack(int index, Sprite library) {
        // Passes the current language and instance data 0; the result is the info record whose
        // count resolveSlot raised, so callers pair it with thesimspool.unload as handleSpecial
        // does.
        return resolveSlot(index, thesimspool.currentLanguage(), 0, library);
    }

    // lazily creates the vibrator sprite held by the global sprite
    public static Sprite getVibrator() {
        if ((Sprite) thesimspool.globals.slots[2] == null) {
            Sprite globals = thesimspool.globals;
            Sprite vibrator = new Sprite(207);
            globals.slots[2] = vibrator;
        }
        return (Sprite) thesimspool.globals.slots[2];
    }

    // reuses a pooled sprite when one is available
    public static Sprite obtain(int value0, int value1, int value2) {
        if (thesimspool.spritePoolTop >= 0) {
            // spritePoolTop is the last free index; taking an entry lowers it, and at -1 a new
            // sprite built with 64 is returned instead.
            Sprite sprite = thesimspool.spritePool[thesimspool.spritePoolTop--];
            sprite.values[0] = value0;
            sprite.values[1] = value1;
            sprite.values[2] = value2;
            return sprite;
        }
        return new Sprite(value0, value1, value2, 64);
    }

    // save == true replaces the record store with data, otherwise the latest record is read back
    public static byte[] saveOrLoad(Game key, byte[] data, int length, boolean save) {
        String name = ObjectUtil.asString(key);
        RecordStore store = null;
        try {
            // openRecordStore creates the store only when saving, so a load from a missing store
            // throws and the passed data comes back.
            store = RecordStore.openRecordStore(name, save);
            if (save) {
                if (length == -1) {
                    // A length of -1 means the whole array.
                    length = data.length;
                }
                // The saved data replaces the store's only record in place, so a save that fails
                // leaves the earlier one.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, length);
                } else {
                    // getNextRecordID() - 1 is taken as the id of the newest record, the one
                    // written before.
                    store.setRecord(store.getNextRecordID() - 1, data, 0, length);
                }
            } else {
                // On load the newest record replaces the data argument; any failure leaves the
                // argument as it was.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable ignored) {}
        // Closing has its own try so it runs even when reading or writing threw.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable ignored) {}
        return data;
    }

    public static void moveTeamTo(Sprite profile, Sprite newParent, Sprite session) {
        // The team number is read before detaching, then that team's sprite is bound under the new
        // parent.
        int team = profile.values[0];
        thesimspool.detach(profile, session);
        Game.bindTo(newParent, thesimspool.getTeam(team, session));
    }

    public Sprite linked;
    public int[] output = new int[1];

    /** Advances the given sprite by {@code delta} milliseconds according to its type. */
    public static void update(int time, int delta, Sprite sprite) {
        // Each case handles one sprite type; time is the clock of the calling group and delta the
        // frame step, both in milliseconds, and most cases return right after their work. Types
        // not listed do nothing.
        switch (sprite.type) {
            case 4:
                {
                    // The boot is cleared from the registry after removal so later frames do not
                    // step a finished boot.
                    Sprite boot = (Sprite) ((Sprite) sprite.slots[9]).slots[1];
                    ObjectUtil.step(boot);
                    // State 9 marks the boot as finished, so this sprite leaves the active group.
                    if (ObjectUtil.stateOf(boot) == 9) {
                        deactivate(sprite);
                        ((Sprite) sprite.slots[9]).slots[1] = null;
                    }
                    return;
                }
            case 12:
            case 84:
            case 90:
            case 122:
            case 126:
                // These five types share ColoredLine.handleSelection with time and delta as given.
                ColoredLine.handleSelection(time, delta, sprite);
                return;
            case 15:
                {
                    // The match comes from slot 2, its current player from the match's slot 3 and
                    // the player's cue from slot 0.
                    Sprite match = (Sprite) sprite.slots[2];
                    Sprite player = (Sprite) match.slots[3];
                    Sprite cue = (Sprite) player.slots[0];
                    // Turning only starts after the hold time in values[5] passes 250 ms.
                    if (match.values[4] != 0 && match.values[5] > 250) {
                        ColoredLine.applyRotation(match.values[4], match.values[5], delta, player);
                    }
                    // The aim path is recomputed only while the cue has changed and the registry's
                    // slot 17 option is enabled, the same option updateOverlay checks.
                    if (cue.dirty != 0 && ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).enabled != 0) {
                        Sprite path = (Sprite) match.slots[1];
                        thesimspool.updateAimPath(thesimspool.getItem(2, cue), true, path);
                    }
                    return;
                }
            case 17:
                // dirty gates the whole timer; values[2] counts down and, when it passes below 0,
                // the key at slots[2][values[1]][values[0]] is replayed.
                if (sprite.dirty != 0) {
                    sprite.values[2] = sprite.values[2] - delta;
                    if (sprite.values[2] < 0) {
                        Sprite root = (Sprite) Game.getRoot().slots[4];
                        int key = ((int[][]) sprite.slots[2])[sprite.values[1]][sprite.values[0]];
                        // Keys alternate: with enabled 0, -119 goes out and sets enabled; the next
                        // expiry posts -121 with the same key, clears enabled and moves to the
                        // next column.
                        if (sprite.enabled != 0) {
                            dispatchEvent(root, -121, key, root);
                            sprite.enabled = 0;
                            sprite.values[0] = sprite.values[0] + 1;
                        } else {
                            dispatchEvent(root, -119, key, root);
                            sprite.enabled = 1;
                        }
                        // Each step waits a random 0..100 ms before the next.
                        short delay = randomInRange((short) 0, (short) 100);
                        sprite.values[2] = delay;
                        // From column 128 on, each expiry calls ColoredLine.enter for this sprite,
                        // whatever row values[1] holds.
                        if (sprite.values[0] >= 128) {
                            if (sprite.values[1] == 0) {
                                ColoredLine.enter(sprite);
                                return;
                            }
                            ColoredLine.enter(sprite);
                        }
                    }
                }
                return;
            case 18:
                {
                    ColoredLine.handleSelection(time, delta, sprite);
                    int flagged;
                    // Slot 15's values[3] decides the path: zero posts message 2 with values[10]
                    // to slot 15 on every frame.
                    if (((Sprite) sprite.slots[15]).values[3] != 0) {
                        flagged = 1;
                    } else {
                        flagged = 0;
                    }
                    if (flagged == 0) {
                        dispatchEvent((Sprite) sprite.slots[15], 2, sprite.values[10], sprite);
                        return;
                    }
                    // When values[13] is 2 and slot 15 is scrolling, message 3 goes out while the
                    // content's left edge is at or left of half the view width, and message 4
                    // while its right edge is too.
                    if (2 == sprite.values[13]) {
                        Sprite target = (Sprite) sprite.slots[15];
                        if (Game.isScrolling(target) && getLeft(thesimspool.nested(0, (Sprite) target.slots[5])) <= getWidth((Sprite) target.slots[9]) / 2) {
                            dispatchEvent((Sprite) sprite.slots[15], 3, sprite.values[10], sprite);
                        }
                        Sprite other = (Sprite) sprite.slots[15];
                        if (Game.isScrolling(other) && getLeft(thesimspool.nested(0, (Sprite) other.slots[5]))
                                + getWidth(thesimspool.nested(0, (Sprite) other.slots[5])) <= getWidth((Sprite) other.slots[9]) / 2) {
                            dispatchEvent((Sprite) sprite.slots[15], 4, sprite.values[10], sprite);
                        }
                    }
                    return;
                }
            case 21:
                // Waits until the sprite in slot 3 is no longer active, then moves to the next
                // state.
                if (!isActive((Sprite) sprite.slots[3])) {
                    updateState(sprite);
                }
                return;
            case 24:
                {
                    // The play screen: the page in slots[10][values[5]] is updated, the held
                    // direction is timed, markers are refreshed, a result message is shown once,
                    // and the board is scrolled.
                    thesimspool.updateState(sprite);
                    Sprite current = ((Sprite[]) sprite.slots[10])[sprite.values[5]];
                    // The page is only stepped once the screen has fully arrived (values[3] of 3,
                    // set in case 142) or while it is busy.
                    if (sprite.values[3] == 3 || Game.isBusy(sprite)) {
                        update(time, delta, current);
                    }
                    Sprite model = (Sprite) sprite.slots[13];
                    // handleAction stores the held direction in values[4] and zeroes values[5];
                    // the time accrues here, and update's type-15, 67 and 109 cases test the same
                    // two fields of their own match against 250 or 0.
                    if (model.values[4] != 0) {
                        model.values[5] = model.values[5] + delta;
                    }
                    Sprite cue = (Sprite) ((Sprite) model.slots[3]).slots[0];
                    // A changed cue refreshes the current page's view.
                    if (cue.dirty != 0) {
                        ColoredLine.refreshView(current);
                    }
                    // offsetY non-zero updates the board markers: type 67 pages place the
                    // called-ball marker, and type 85 pages follow the ball of the current frame
                    // when slot 7 of their view is set.
                    if (model.offsetY != 0) {
                        ColoredLine.updateMarkers((Sprite) sprite.slots[9]);
                        short currentType = current.type;
                        if (currentType != 67) {
                            if (currentType == 85 && (Sprite) ((Sprite) current.slots[1]).slots[7] != null) {
                                Sprite match = (Sprite) current.slots[2];
                                Game.follow(((int[]) match.slots[11])[match.values[1]], (Sprite) current.slots[1]);
                            }
                        } else {
                            placeCalledMarker((Sprite) current.slots[1]);
                        }
                    }
                    // The result message is built once; width is set afterwards so it is not
                    // shown again on later frames.
                    if (((Sprite) sprite.slots[13]).width == 0) {
                        Game message = null;
                        Game detail = null;
                        int mode = ColoredLine.getMode((Sprite) sprite.slots[13]);
                        Sprite player = (Sprite) ((Sprite) sprite.slots[13]).slots[3];
                        int flags = ((Sprite) sprite.slots[13]).values[6];
                        ((Sprite) sprite.slots[16]).counters[1] = 0;
                        // The first matching flag bit wins, tested in this order: 0x1000, 0x2000,
                        // 0x80, 0x100, 0x200, 0x4000, 0x8000, 0x10000, 0x20000, then by mode.
                        // Texts come from the string table at slots[15].
                        if ((flags & 0x1000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[26]);
                        } else if ((flags & 0x2000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[27]);
                        } else if ((flags & 0x80) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[9]);
                        } else if ((flags & 0x100) != 0) {
                            // 0x100 names the current player and 0x200 the other one, (id + 1) %
                            // 2, each followed by a space and string 21.
                            Game text = new Game(thesimspool.getPlayerName(Game.getId(player), sprite));
                            message = text;
                            thesimspool.append(ColoredLine.text(" ").data, text);
                            thesimspool.append(((Game[]) sprite.slots[15])[21].data, text);
                        } else if ((flags & 0x200) != 0) {
                            Game text = new Game(thesimspool.getPlayerName((Game.getId(player) + 1) % 2, sprite));
                            message = text;
                            thesimspool.append(ColoredLine.text(" ").data, text);
                            thesimspool.append(((Game[]) sprite.slots[15])[21].data, text);
                        } else if ((flags & 0x4000) != 0) {
                            Sprite side = (Sprite) ((Sprite) sprite.slots[13]).slots[3];
                            int outcome = ((Sprite) ((Sprite) sprite.slots[13]).slots[6]).values[9];
                            Game text = new Game();
                            // Outside mode 2 an outcome of 2 starts with the current player's name
                            // and string 23; string 5, a space and string 7 (outcome 1) or 6
                            // follow.
                            if (ColoredLine.getMode((Sprite) sprite.slots[13]) != 2 && outcome == 2) {
                                thesimspool.append(thesimspool.getPlayerName(Game.getId(side), sprite).data, text);
                                thesimspool.append(((Game[]) sprite.slots[15])[23].data, text);
                            }
                            thesimspool.append(((Game[]) sprite.slots[15])[5].data, text);
                            thesimspool.append(ColoredLine.text(" ").data, text);
                            if (outcome == 1) {
                                thesimspool.append(((Game[]) sprite.slots[15])[7].data, text);
                            } else {
                                thesimspool.append(((Game[]) sprite.slots[15])[6].data, text);
                            }
                            message = text;
                            if (((Sprite) ((Sprite) sprite.slots[13]).slots[6]).values[9] != 2) {
                                detail = ObjectUtil.getStatusText(sprite);
                            }
                        } else if ((flags & 0x8000) != 0) {
                            message = ObjectUtil.getStatusText(sprite);
                        } else if ((flags & 0x10000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[32]);
                        } else if ((flags & 0x20000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[33]);
                        } else if (mode != 0 && mode != 1) {
                            if (mode == 2) {
                                if ((flags & 0x400) != 0) {
                                    message = new Game(((Game[]) sprite.slots[15])[24]);
                                } else if ((flags & 1) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                                    thesimspool.append(((Game[]) sprite.slots[15])[10].data, text);
                                } else if ((flags & 0x40) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                                    thesimspool.append(((Game[]) sprite.slots[15])[17].data, text);
                                } else if ((flags & 0x10) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                                    thesimspool.append(((Game[]) sprite.slots[15])[15].data, text);
                                } else if ((flags & 0x20) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                                    thesimspool.append(((Game[]) sprite.slots[15])[16].data, text);
                                }
                            }
                        } else if ((flags & 1) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                            thesimspool.append(((Game[]) sprite.slots[15])[10].data, text);
                        } else if ((flags & 2) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[11]);
                        } else if ((flags & 0x10) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                            thesimspool.append(((Game[]) sprite.slots[15])[15].data, text);
                        } else if ((flags & 0x20) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                            thesimspool.append(((Game[]) sprite.slots[15])[16].data, text);
                        } else if ((flags & 8) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                            thesimspool.append(((Game[]) sprite.slots[15])[14].data, text);
                        } else if ((flags & 4) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.append(((Game[]) sprite.slots[15])[22].data, text);
                            thesimspool.append(((Game[]) sprite.slots[15])[13].data, text);
                        }
                        // a shot with nothing to tell shows the player on turn
                        Game.showMessage(message != null ? message : ObjectUtil.getStatusText(sprite), detail, sprite);
                        ((Sprite) sprite.slots[13]).width = 1;
                    }
                    // The board in slot 9 and its match decide between a manual scroll by the held
                    // direction and following the focus.
                    Sprite board = (Sprite) sprite.slots[9];
                    Sprite match = (Sprite) board.slots[13];
                    int matchState = ObjectUtil.stateOf(match);
                    int direction = match.values[4];
                    // With rules values[9] at 2, a non-zero entry for the current frame and match
                    // state 10, the board scrolls as if direction 1 were held.
                    if (((Sprite) match.slots[6]).values[9] == 2 && ((int[]) match.slots[11])[match.values[1]] != 0 && matchState == 10) {
                        direction = 1;
                    }
                    scroll: {
                        // States 2, 3, 6 and 7 skip the manual scroll and go straight to
                        // following; state 5 and every state outside that list take the held
                        // direction.
                        if (matchState != 5) {
                            int state = ObjectUtil.stateOf(match);
                            int moving;
                            if (state != 3 && state != 5 && state != 6 && state != 7 && state != 2) {
                                moving = 0;
                            } else {
                                moving = 1;
                            }
                            if (moving != 0) {
                                break scroll;
                            }
                        }
                        if (direction == 1 || direction == 2) {
                            Game.follow(18, board);
                            // fixed-point scroll step derived from the frame time
                            int step = (short) (-(int) ((long) (delta << 16) * 13107 >> 16) >> 16);
                            if (direction == 2) {
                                step = -step;
                            }
                            Game.setScroll((short) (board.counters[1] + step), board);
                            // The cue's change flag and the model's changed flag are consumed
                            // every frame, on both return paths.
                            cue.dirty = 0;
                            ObjectUtil.setChanged(false, model);
                            return;
                        }
                    }
                    if (!Game.isLocked(board)) {
                        // Following uses delta capped at 35 ms, of which 13107/65536, about a
                        // fifth, is the speed, at least 1; delta 35 gives 458745 >> 16 = 6.
                        int limited = 35;
                        if (delta < 35) {
                            limited = delta;
                        }
                        int scaled = 13107 * limited >> 16;
                        int speed = 1;
                        if (scaled > 1) {
                            speed = scaled;
                        }
                        // The focus is 6 below the origin of board slot 7, and the board keeps it
                        // between 80 and 206 (286 - 80) units past the scroll in counters[1].
                        short focus = (short) (ColoredLine.getOriginX((Sprite) board.slots[7]) + 6);
                        short position;
                        if (focus < board.counters[1] + 80) {
                            int step;
                            // Above the window the board scrolls back by at most speed: scroll 100
                            // with focus 150 is 30 short of 180, so speed 6 moves it to 94.
                            if (speed < (step = board.counters[1] + 80 - focus)) {
                                step = speed;
                            }
                            position = (short) (board.counters[1] - step);
                        } else {
                            int step;
                            // When focus lies inside the window this distance is zero or negative,
                            // and the board stays where it is.
                            if (speed < (step = focus - (board.counters[1] + 286 - 80))) {
                                step = speed;
                            }
                            if (step < 0) {
                                step = 0;
                            }
                            position = (short) (board.counters[1] + step);
                        }
                        Game.setScroll(position, board);
                    }
                    cue.dirty = 0;
                    ObjectUtil.setChanged(false, model);
                    return;
                }
            case 41:
            case 50:
            case 78:
            case 215:
                // The same time and delta pass straight down to slot 4.
                update(time, delta, (Sprite) sprite.slots[4]);
                return;
            case 47:
                // Only runs while the field is active (counters[4]); values[1] is the blink timer
                // and values[3] the multi-tap wait that dispatchEvent sets to 800.
                if (sprite.counters[4] != 0) {
                    sprite.values[1] = sprite.values[1] - delta;
                    if ((Sprite) sprite.slots[4] != null && sprite.values[1] <= 0) {
                        boolean show;
                        // show is the opposite of the target's current visibility, so each expiry
                        // flips it.
                        if (!ObjectUtil.isVisible((Sprite) sprite.slots[4])) {
                            show = true;
                        } else {
                            show = false;
                        }
                        if ((Sprite) sprite.slots[4] != null) {
                            // The toggle repeats every 800 ms, so the target blinks while
                            // counters[4] is set.
                            sprite.values[1] = 800;
                            setEnabled(show, (Sprite) sprite.slots[4]);
                        }
                    }
                    if (sprite.values[3] > 0) {
                        sprite.values[3] = sprite.values[3] - delta;
                        // When the multi-tap wait runs out the cursor moves on through
                        // setCursor(1).
                        if (sprite.values[3] <= 0) {
                            Game.setCursor(1, sprite);
                        }
                    }
                }
                return;
            case 49:
                {
                    Sprite world = (Sprite) ((Sprite) sprite.slots[2]).slots[2];
                    Sprite recorder = (Sprite) world.slots[11];
                    int reached;
                    // reached is set when the recorder's shown count (values[2]) has caught up
                    // with its total (values[1]).
                    if (recorder.values[1] - recorder.values[2] >= 0) {
                        reached = 1;
                    } else {
                        reached = 0;
                    }
                    // The world keeps advancing until the recorder count has caught up and the
                    // world rests, and also whenever slots[1] is not locked.
                    if (reached == 0 && world.dirty == 0 || !Game.isLocked((Sprite) sprite.slots[1])) {
                        Game.advance(delta, world);
                        return;
                    }
                    updateState(sprite);
                    return;
                }
            case 67:
                {
                    Sprite match = (Sprite) sprite.slots[2];
                    Sprite recorder = (Sprite) ((Sprite) match.slots[2]).slots[11];
                    // The player's view only scrolls after the held direction passes 250 ms, so
                    // shorter presses reach handleEvent instead.
                    if (match.values[4] != 0 && match.values[5] > 250) {
                        Game.scrollBy(match.values[4], delta, (Sprite) match.slots[3]);
                        ColoredLine.invalidate(recorder);
                    }
                    if (match.offsetY != 0) {
                        ColoredLine.invalidate(recorder);
                    }
                    // The called-ball index is the player's values[2], the same index
                    // placeCalledMarker uses.
                    int index = ((Sprite) ((Sprite) sprite.slots[2]).slots[3]).values[2];
                    Sprite screen = (Sprite) sprite.slots[0];
                    Game.updateCallKey(ColoredLine.getEntry(index, (Sprite) match.slots[5]), (Sprite) screen.slots[4]);
                    return;
                }
            case 72:
                {
                    // Garbage is collected each frame before free memory is read; values[1] keeps
                    // the last shown figure so the label is only rewritten when it changes.
                    System.gc();
                    int freeMemory = (int) Runtime.getRuntime().freeMemory();
                    if (freeMemory != sprite.values[1]) {
                        Sprite label = (Sprite) ObjectUtil.element(1, (Sprite) ((Sprite) sprite.slots[1]).slots[0]);
                        ObjectUtil.setText(new Game(freeMemory), label);
                        sprite.values[1] = freeMemory;
                    }
                    return;
                }
            case 85:
                {
                    // Channel 0 is silenced first, and the replay clock is kept in values[0].
                    if (thesimspool.isPlaying(0, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0])) {
                        thesimspool.stopChannel(0, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0]);
                    }
                    sprite.values[0] = sprite.values[0] + delta;
                    Sprite match = (Sprite) sprite.slots[2];
                    Sprite world = (Sprite) match.slots[2];
                    Sprite recorder = (Sprite) ((Sprite) match.slots[2]).slots[11];
                    int finished;
                    if (sprite.dirty != 0) {
                        ObjectUtil.skipReplay(500, world);
                        // A dirty page skips the replay: the whole count is marked as already
                        // shown and the world runs 500 ms more.
                        recorder.values[2] = recorder.values[1];
                        if (world.dirty != 0) {
                            ColoredLine.invalidate(recorder);
                            EntityBehavior.refreshUnlessExcluded(match);
                            ObjectUtil.setChanged(true, match);
                        }
                        finished = 1;
                    } else {
                        Game.advance(delta, world);
                        // Elapsed time counts from the start stored in the match's values[8].
                        int elapsed = sprite.values[0] - match.values[8];
                        int previous = recorder.values[0];
                        // One recorded frame is shown every 32 ms, capped at the total in
                        // values[1]; after 100 ms three frames are shown.
                        int steps = elapsed / 32;
                        int shown;
                        if (steps < (shown = recorder.values[1])) {
                            shown = steps;
                        }
                        int reached = shown;
                        if (previous != shown) {
                            recorder.values[0] = shown;
                            EntityBehavior.refreshUnlessExcluded(match);
                            ObjectUtil.setChanged(true, match);
                            // values[2] keeps the count shown before this change, so drawers can
                            // tell which frames are new.
                            recorder.values[2] = previous;
                        }
                        // Finishing needs every recorded frame shown and no change this frame, so
                        // completion comes one frame after the last frame is shown.
                        if (reached >= recorder.values[1] && previous == reached) {
                            finished = 1;
                        } else {
                            finished = 0;
                        }
                    }
                    // State 11 waits until the world also reports settled through its dirty field.
                    if (world.dirty != 0 && finished != 0) {
                        Game.gotoState(11, sprite);
                    }
                    return;
                }
            case 88:
                {
                    Sprite match = (Sprite) sprite.slots[2];
                    Sprite world = (Sprite) match.slots[2];
                    Sprite overlay = (Sprite) ((Sprite) sprite.slots[0]).slots[7];
                    boolean advancing;
                    // advancing keeps hasFlaggedEntry's result unless the overlay is idle; then
                    // the animations are stepped and their result replaces it.
                    if ((advancing = ColoredLine.hasFlaggedEntry(world)) && Game.isIdle(overlay)) {
                        advancing = advanceAnimations(delta, world);
                        ColoredLine.invalidate((Sprite) world.slots[11]);
                    }
                    if (!advancing && Game.isIdle(overlay)) {
                        sprite.values[2] = sprite.values[2] + delta;
                        // The overlay is pulsed every 800 ms while the world cannot advance.
                        if (sprite.values[2] >= 800) {
                            ObjectUtil.setStage(3, overlay);
                            sprite.values[2] = 0;
                        }
                    }
                    int idle;
                    if (!ObjectUtil.isVisible(overlay)) {
                        idle = 1;
                    } else {
                        idle = 0;
                    }
                    // The third channel (index 2) of the channel set in registry slot 0 is
                    // inspected.
                    Sprite channels = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0];
                    int channelTime = ((Sprite[]) channels.slots[2])[2].values[2];
                    // A valid entry in the third channel that is not yet playing, while the sound is
                    // paused, counts as activity and keeps this sprite from timing out.
                    if (channelTime >= 0 && channelTime < ((int[]) channels.slots[3])[2] && ColoredLine.isPaused(((Sprite[]) channels.slots[2])[2])
                            && !thesimspool.isPlaying(2, channels)) {
                        idle = 0;
                    }
                    sprite.values[0] = sprite.values[0] + delta;
                    int expired;
                    if (((Sprite) sprite.slots[2]).enabled != 0) {
                        // The idle timeout is 4000 ms when the linked match's enabled is set and
                        // 2000 ms otherwise; the timer keeps running even while not idle, so a
                        // long busy spell lets completion happen on the first idle frame.
                        if (idle != 0 && sprite.values[0] >= 4000) {
                            expired = 1;
                        } else {
                            expired = 0;
                        }
                    } else if (idle != 0 && sprite.values[0] >= 2000) {
                        expired = 1;
                    } else {
                        expired = 0;
                    }
                    // Completion also needs the match's width set and the screen's slot 16 sprite
                    // to have values[3] of 0.
                    if (expired != 0 && match.width != 0) {
                        int blocked;
                        if (((Sprite) ((Sprite) sprite.slots[0]).slots[16]).values[3] != 0) {
                            blocked = 1;
                        } else {
                            blocked = 0;
                        }
                        if (blocked == 0) {
                            updateState(sprite);
                        }
                    }
                    return;
                }
            case 91:
                if (Game.isStopped((Sprite) sprite.slots[5])) {
                    // When the forward part in slot 5 has stopped, it restarts from 0 once the
                    // reverse part in slot 4 is past 750, or has stopped at a positive time,
                    // stopping slot 4 first if needed.
                    if (((Sprite) sprite.slots[4]).values[2] > 750 || Game.isStopped((Sprite) sprite.slots[4]) && ((Sprite) sprite.slots[4]).values[2] > 0) {
                        if (!Game.isStopped((Sprite) sprite.slots[4])) {
                            Game.stop((Sprite) sprite.slots[4]);
                        }
                        ((Sprite) sprite.slots[5]).values[2] = 0;
                        ColoredLine.start((Sprite) sprite.slots[5]);
                        update(0, 0, (Sprite) sprite.slots[5]);
                        return;
                    }
                    // A negative time in slot 4 hands over to updateState, which for type 91 takes
                    // this sprite out of the active group.
                    if (((Sprite) sprite.slots[4]).values[2] < 0) {
                        updateState(sprite);
                        return;
                    }
                } else {
                    int elapsed = ((Sprite) sprite.slots[5]).values[2];
                    int limit;
                    if (sprite.dirty != 0) {
                        limit = 2500;
                    } else {
                        limit = 3000;
                    }
                    // The forward part may run 3000 ms, or 2500 ms when the dirty flag is set, before
                    // it is stopped and slots[4] is played in reverse at rate -1.0 (−65536 in
                    // 16.16) from position 750.
                    if (elapsed > limit) {
                        Game.stop((Sprite) sprite.slots[5]);
                        if (Game.isStopped((Sprite) sprite.slots[4])) {
                            ObjectUtil.setRate(-65536, (Sprite) sprite.slots[4]);
                            ((Sprite) sprite.slots[4]).values[2] = 750;
                            ColoredLine.start((Sprite) sprite.slots[4]);
                            update(750, 0, (Sprite) sprite.slots[4]);
                        }
                    }
                }
                return;
            case 99:
                // Every 3000 ms the sprite in slot 5 is deactivated and -106 is signalled; the
                // timer restarts from 0 rather than carrying the overshoot.
                sprite.values[5] = sprite.values[5] + delta;
                if (sprite.values[5] > 3000) {
                    deactivate((Sprite) sprite.slots[5]);
                    sprite.values[5] = 0;
                    thesimspool.signal(-106, sprite);
                }
                return;
            case 104:
                // Content at least as wide as slot 5 scrolls through tickCountdown; narrower
                // content waits until values[5] reaches values[6] (rebuildPanel sets 3000) and
                // stops the sprite.
                if (getWidth(thesimspool.nested(0, (Sprite) sprite.slots[5])) >= getWidth((Sprite) sprite.slots[5])) {
                    tickCountdown(delta, sprite);
                } else {
                    sprite.values[5] = sprite.values[5] + delta;
                    if (sprite.values[5] >= sprite.values[6]) {
                        Game.stop(sprite);
                    }
                }
                // With counters[2] set and tickCountdown still in phase 0 (values[3]), slot 7 gets
                // a fresh copy of slot 8's text and the previous text object goes to setText.
                if (sprite.counters[2] != 0) {
                    int flagged;
                    if (sprite.values[3] != 0) {
                        flagged = 1;
                    } else {
                        flagged = 0;
                    }
                    if (flagged == 0) {
                        Game previous = (Game) sprite.slots[7];
                        Game text = new Game((Game) ((Sprite) sprite.slots[8]).slots[3]);
                        sprite.slots[7] = text;
                        thesimspool.setText(previous, sprite);
                        ColoredLine.invalidate(sprite);
                    }
                }
                return;
            case 109:
                if (!ColoredLine.isWaiting((Sprite) sprite.slots[1])) {
                    // A pending state in values[0], stored by handleEvent, is entered once the
                    // view in slot 1 stops waiting; otherwise the held direction goes to handleKey
                    // as soon as its time is above 0.
                    if (sprite.values[0] != -1) {
                        Game.gotoState(sprite.values[0], sprite);
                        return;
                    }
                    Sprite match = (Sprite) sprite.slots[2];
                    if (match.values[4] != 0 && match.values[5] > 0) {
                        ColoredLine.handleKey(match.values[4], match.values[5], delta, (Sprite) match.slots[3]);
                    }
                }
                return;
            case 111:
                {
                    int step = delta;
                    if (!Game.isStopped(sprite)) {
                        int normalSpeed;
                        if (sprite.values[1] == 65536) {
                            normalSpeed = 1;
                        } else {
                            normalSpeed = 0;
                        }
                        if (normalSpeed == 0) {
                            // scale the step by the 16.16 speed factor, keeping the fraction
                            // values[1] is a 16.16 speed factor and values[0] carries the fraction
                            // left over from the last frame; with delta = 10 and speed 0x18000
                            // (1.5) the scaled time is 15.0, so step becomes 15 and values[0]
                            // keeps 0.
                            int scaled = (int) ((long) (delta << 16) * sprite.values[1] >> 16) + sprite.values[0];
                            sprite.values[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        sprite.values[2] = sprite.values[2] + step;
                        int now = sprite.values[2];
                        // size is taken before the loop, so children added while it runs get step
                        // 0 on this pass.
                        int size = ((Vector) sprite.slots[0]).size();
                        for (int index = 0; index < ((Vector) sprite.slots[0]).size(); index++) {
                            Sprite child = (Sprite) ((Vector) sprite.slots[0]).elementAt(index);
                            if (child != null) {
                                if (index >= size) {
                                    step = 0;
                                }
                                update(now, step, child);
                            }
                        }
                    }
                    // dirty marks that children were cleared to null; each hole takes the last
                    // element, so order is not kept: [a, null, b] becomes [a, b].
                    if (sprite.dirty != 0) {
                        Vector children = (Vector) sprite.slots[0];
                        while (true) {
                            int hole = children.indexOf(null);
                            if (hole == -1) {
                                break;
                            }
                            children.setElementAt((Sprite) children.elementAt(children.size() - 1), hole);
                            children.removeElementAt(children.size() - 1);
                        }
                        sprite.dirty = 0;
                        return;
                    }
                    return;
                }
            case 114:
                tickCountdown(delta, sprite);
                return;
            case 116:
                // values[0] of 7 without dirty counts values[1] up to 3000 ms, then turns the key
                // mapping off, keeps the registry value in values[4] and sets dirty.
                if (sprite.values[0] == 7 && sprite.dirty == 0) {
                    sprite.values[1] = sprite.values[1] + delta;
                    if (sprite.values[1] >= 3000) {
                        int value = setKeyMapping(0, ((Sprite) Game.getRoot().slots[9]).values[0]);
                        sprite.values[4] = value;
                        sprite.dirty = 1;
                        sprite.values[3] = 0;
                        sprite.values[2] = 0;
                        return;
                    }
                } else {
                    // Any other values[0] without dirty deactivates slot 0 at once; with dirty,
                    // values[2] counts to 3000 ms before the sprite is finished.
                    if (sprite.values[0] != 7 && sprite.dirty == 0) {
                        deactivate((Sprite) sprite.slots[0]);
                        return;
                    }
                    if (sprite.values[0] != 7) {
                        sprite.values[2] = sprite.values[2] + delta;
                        if (sprite.values[2] >= 3000) {
                            ObjectUtil.finish(sprite);
                        }
                    }
                }
                return;
            case 125:
                sprite.values[5] = sprite.values[5] + delta;
                if (sprite.values[5] > 3000) {
                    deactivate((Sprite) sprite.slots[5]);
                    sprite.values[5] = 0;
                    thesimspool.signal(-106, sprite);
                }
                return;
            case 129:
                {
                    if ((Sprite) sprite.slots[0] == null) {
                        return;
                    }
                    // A keyframe track: slot 0 is the target, slot 1 the value array (0..3
                    // current, 4 the saved base, 8..11 the last applied) and slot 2 the frame
                    // table from newFrames, with count in keys[1], interpolation in keys[4] and
                    // the loop period in keys[5].
                    short[] keys = (short[]) sprite.slots[2];
                    int[] current = (int[]) sprite.slots[1];
                    int position = time;
                    short count = keys[1];
                    short period = keys[5];
                    int[] buffer = thesimspool.scratch;
                    if (period != 0) {
                        // A non-zero period wraps time into 0..period - 1, negative times
                        // included: -30 with period 1000 gives 970.
                        int wrapped = time % period;
                        if (wrapped < 0) {
                            wrapped += period;
                        }
                        position = wrapped;
                    }
                    // searchSortedIndex finds the last keyframe whose time is not after the
                    // position.
                    int frame = searchSortedIndex(position, keys);
                    decodeBits(frame, buffer, 0, keys);
                    if (keys[4] == 1) {
                        // interpolate linearly between this keyframe and the next
                        decodeBits(frame + 1, buffer, 4, keys);
                        int fromKey = ColoredLine.wrapIndex(frame, keys);
                        int toKey = ColoredLine.wrapIndex(frame + 1, keys);
                        short fromTime = keys[7 + fromKey];
                        int toTime = keys[7 + toKey];
                        // When the next keyframe wraps to the start, the span runs over the
                        // period: period 1000, keys at 900 and 100 and position 50 give position
                        // 1050 and end 1100.
                        if (fromKey > toKey) {
                            if (position < toTime) {
                                position += period;
                            }
                            toTime += period;
                        }
                        int span = toTime - fromTime;
                        if (span != 0) {
                            int half = span >> 1;
                            int absHalf = half;
                            if (half < 0) {
                                absHalf = -half;
                            }
                            // Half the span is added before dividing so the result rounds to
                            // nearest, with the negative offset mirroring it: keys at 0 and 100
                            // holding 0 and 10 give (75*0 + 25*10 + 50) / 100 = 3 at position 25.
                            int rounding = absHalf;
                            for (int channel = 0; channel < count; channel++) {
                                int weighted = (toTime - position) * buffer[channel] + (position - fromTime) * buffer[4 + channel];
                                int offset;
                                if (weighted < 0) {
                                    offset = -rounding + 1;
                                } else {
                                    offset = rounding;
                                }
                                buffer[channel] = (weighted + offset) / span;
                            }
                        }
                    }
                    for (int channel = 0; channel < count; channel++) {
                        current[channel] = buffer[channel];
                    }
                    if ((Sprite) sprite.slots[0] == null) {
                        return;
                    }
                    // On the first frame (low byte of width 0) the target is asked to save its
                    // value into the track with load false, as EntityBehavior does into slot 1
                    // entry 4.
                    if ((byte) sprite.width == 0) {
                        ((Sprite) sprite.slots[0]).syncProperty(sprite.values[0], false, sprite);
                        sprite.width = 1;
                    }
                    int changed;
                    if ((byte) sprite.enabled != 0) {
                        int channel = 0;
                        while (true) {
                            if (channel >= 4) {
                                changed = 0;
                                break;
                            }
                            // Slots 8..11 hold the values last applied; the sprite is only
                            // reapplied when one of the first four channels differs, and the first
                            // pass (enabled 0) always applies.
                            if (((int[]) sprite.slots[1])[8 + channel] != ((int[]) sprite.slots[1])[channel]) {
                                changed = 1;
                                break;
                            }
                            channel++;
                        }
                    } else {
                        changed = 1;
                    }
                    // The target is told through syncProperty with load true, and entries 8..11
                    // then record what it now holds.
                    if (changed != 0) {
                        ((Sprite) sprite.slots[0]).syncProperty(sprite.values[0], true, sprite);
                        for (int channel = 0; channel < 4; channel++) {
                            ((int[]) sprite.slots[1])[8 + channel] = ((int[]) sprite.slots[1])[0 + channel];
                        }
                        sprite.enabled = 1;
                    }
                    return;
                }
            case 140:
                {
                    // Runs for 900 ms with values[0] as its clock, advancing the world meanwhile.
                    Sprite world = (Sprite) ((Sprite) sprite.slots[2]).slots[2];
                    sprite.values[0] = sprite.values[0] + delta;
                    if (sprite.values[0] >= 900) {
                        updateState(sprite);
                        return;
                    }
                    Sprite cue = (Sprite) ((Sprite) ((Sprite) sprite.slots[2]).slots[3]).slots[0];
                    // 16.16 fixed-point blend between two wave curves over 900 ms
                    int amplitude = (int) ((long) cue.values[3] * 19026 >> 16);
                    int fadeIn = 65536 - Game.sine(16, sprite.values[0] * 205887 / 600);
                    int offset = sprite.values[0] - 300;
                    int fadeOut = Game.sine(16, 205887 * offset / 600);
                    int blend;
                    // The first 300 ms use only the first curve and the last 300 only the second;
                    // in between the weight rises linearly, 0.5 (32768) at 450 ms.
                    if (sprite.values[0] < 300) {
                        blend = fadeIn;
                    } else if (sprite.values[0] < 600) {
                        int weight = (offset << 16) / 300;
                        blend = (int) ((long) (65536 - weight) * fadeIn >> 16) + (int) ((long) weight * fadeOut >> 16);
                    } else {
                        blend = fadeOut;
                    }
                    // The blended wave is scaled by the amplitude and placed around a base of
                    // 2114; dirty is set so the cue is redrawn this frame.
                    cue.values[0] = (int) ((long) blend * amplitude >> 16) + 2114;
                    cue.dirty = 1;
                    Game.advance(delta, world);
                    return;
                }
            case 142:
                // Screen swapping: slot 0 is the shown screen, slot 1 the one entering, slot 2 one
                // queued behind it and slot 3 the one leaving. Each screen's values[3] tracks its
                // phase: 0 new, 1 prepared, 2 entering, 3 shown, 4 leaving.
                if ((Sprite) sprite.slots[3] != null) {
                    Sprite leaving = (Sprite) sprite.slots[3];
                    // A leaving screen in phase 3 starts its exit once: most types are dismissed,
                    // selection types also hide slot 20, timer types restart slot 17, and the
                    // types listed first need nothing.
                    if (leaving.values[3] == 3) {
                        boolean quick = Game.hasFlag(32, leaving);
                        switch (leaving.type) {
                            case 10:
                            case 13:
                            case 18:
                            case 24:
                            case 99:
                            case 125:
                                break;
                            case 12:
                            case 90:
                            case 122:
                            case 126:
                                Game.dismiss(quick, leaving);
                                if ((Sprite) leaving.slots[20] != null) {
                                    setEnabled(false, (Sprite) leaving.slots[20]);
                                }
                                break;
                            case 20:
                            case 31:
                            case 86:
                            case 106:
                            case 160:
                            case 164:
                            case 198:
                                thesimspool.restartTimer((Sprite) leaving.slots[17]);
                                break;
                            case 84:
                                setEnabled(false, (Sprite) leaving.slots[22]);
                                Game.dismiss(quick, leaving);
                                if ((Sprite) leaving.slots[20] != null) {
                                    setEnabled(false, (Sprite) leaving.slots[20]);
                                }
                                break;
                            default:
                                Game.dismiss(quick, leaving);
                                break;
                        }
                        leaving.values[3] = 4;
                    }
                    if (leaving.values[3] == 4) {
                        short leavingType = leaving.type;
                        int gone;
                        // Types 13, 10, 99 and 125 are gone at once; type 24 once it is no longer
                        // busy; others once slot 17's timer reaches values[6].
                        if (leavingType != 13 && leavingType != 10 && leavingType != 99 && leavingType != 125) {
                            if (leavingType != 24) {
                                if (((Sprite) leaving.slots[17]).values[2] >= leaving.values[6]) {
                                    gone = 1;
                                } else {
                                    gone = 0;
                                }
                            } else if (!Game.isBusy(leaving)) {
                                gone = 1;
                            } else {
                                gone = 0;
                            }
                        } else {
                            gone = 1;
                        }
                        if (gone != 0) {
                            // A queued screen takes the entering place and the entering one is
                            // released.
                            if ((Sprite) sprite.slots[2] != null) {
                                thesimspool.release((Sprite) sprite.slots[1]);
                                sprite.slots[1] = (Sprite) sprite.slots[2];
                                sprite.slots[2] = null;
                            }
                            Sprite next = (Sprite) sprite.slots[1];
                            Sprite root = Game.getRoot();
                            int pending;
                            if (next != null && !thesimspool.isReady(next)) {
                                pending = 1;
                            } else {
                                pending = 0;
                            }
                            int waiting;
                            // The old screen is only torn down once the next one is ready and,
                            // when it is the same screen, is in the current language; until
                            // then the curtain is shown.
                            if (pending == 0 && (next != leaving || getLanguage((Sprite) leaving.slots[1]) == thesimspool.currentLanguage())) {
                                waiting = 0;
                            } else {
                                waiting = 1;
                            }
                            Sprite curtain = (Sprite) ((Sprite) root.slots[9]).slots[9];
                            // The first waiting frame only shows the curtain; on a later frame the
                            // curtain is already visible and teardown goes ahead even while still
                            // waiting.
                            if (waiting != 0 && !ObjectUtil.isVisible(curtain)) {
                                setEnabled(true, curtain);
                            } else {
                                Sprite old = (Sprite) sprite.slots[3];
                                // The old screen is unbound, exited, reset to phase 0 and loses
                                // its handler in slot 5 before it is released.
                                Game.bindTo(null, old);
                                ColoredLine.exit(old);
                                old.values[3] = 0;
                                if (old.type != 24) {
                                    old.slots[5] = null;
                                } else {
                                    if ((Sprite) old.slots[5] != null) {
                                        // For type 24 the handler's position is kept in dirty so
                                        // it can be restored when the screen comes back.
                                        old.dirty = ((Sprite) old.slots[5]).counters[1];
                                    }
                                    old.slots[5] = null;
                                    old.slots[9] = null;
                                }
                                thesimspool.release(old);
                                sprite.slots[3] = null;
                                Sprite cache = (Sprite) ((Sprite) root.slots[9]).slots[6];
                                // The cache holds 67 entries; ready packs flagged 0x4000 that
                                // belong to another language are released.
                                for (int index = 0; index < 67; index++) {
                                    Sprite pack = ((Sprite[]) cache.slots[1])[index];
                                    if (pack != null && thesimspool.isValid(pack) && thesimspool.isReady(pack)) {
                                        int foreign = 0;
                                        if ((pack.values[1] & 0x4000) != 0 && getLanguage(pack) != thesimspool.currentLanguage()) {
                                            foreign = 1;
                                        }
                                        if (foreign != 0) {
                                            ColoredLine.releaseChild(pack);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (ColoredLine.isActive(sprite)) {
                    int busy;
                    if ((Sprite) sprite.slots[3] != null) {
                        busy = 1;
                    } else {
                        busy = 0;
                    }
                    // Entering only goes on once no screen is leaving.
                    if (busy == 0) {
                        Sprite entering = (Sprite) sprite.slots[1];
                        Sprite root = Game.getRoot();
                        // Phase 0 prepares the entering screen and sets the pack pins and key
                        // mapping its flags call for.
                        if (entering.values[3] == 0) {
                            Sprite cache = (Sprite) ((Sprite) root.slots[9]).slots[6];
                            short savedState = cache.dirty;
                            // The cache dirty is forced to 1 during preparation and restored
                            // after.
                            cache.dirty = 1;
                            Sprite packFlags = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[18];
                            if (!Game.hasFlag(4, entering)) {
                                // Bit 2 of these flags records whether the four packs are
                                // held, so they are taken or released only once.
                                if ((packFlags.values[0] & 2) == 0) {
                                    Sprite target = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                                    pin(131076, target);
                                    pin(-2144927679, target);
                                    pin(32769, target);
                                    pin(196614, target);
                                    packFlags.values[0] = packFlags.values[0] | 2;
                                }
                            } else if ((packFlags.values[0] & 2) != 0) {
                                Sprite currentRoot = Game.getRoot();
                                Sprite target = (Sprite) ((Sprite) currentRoot.slots[9]).slots[6];
                                ColoredLine.unpin(131076, target);
                                ColoredLine.unpin(-2144927679, target);
                                ColoredLine.unpin(32769, target);
                                Sprite hud = (Sprite) ((Sprite) currentRoot.slots[9]).slots[12];
                                Game.clear(hud);
                                ObjectUtil.refresh(hud);
                                Sprite panel = (Sprite) hud.slots[1];
                                if ((Sprite) panel.slots[1] != null) {
                                    Sprite panelCache = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                                    thesimspool.unload((Sprite) panel.slots[1], panelCache);
                                    panel.slots[1] = null;
                                }
                                ColoredLine.unpin(196614, target);
                                packFlags.values[0] = packFlags.values[0] & ~2;
                            }
                            // limit is the registry's values[0], passed through setKeyMapping
                            // unchanged.
                            int limit = ((Sprite) Game.getRoot().slots[9]).values[0];
                            // The key mapping is turned on for screens with flag 4 or 2, except id
                            // 13.
                            if (!Game.hasFlag(4, entering) && !Game.hasFlag(2, entering) || Game.getId(entering) == 13) {
                                setKeyMapping(0, limit);
                            } else {
                                setKeyMapping(1, limit);
                            }
                            thesimspool.prepare(entering);
                            entering.values[3] = 1;
                            cache.dirty = savedState;
                        }
                        // Phase 1 waits until the screen is ready. The first ready frame only
                        // builds its handler and deactivates the screen; the next frame finds the
                        // handler, binds and enters the screen.
                        if (entering.values[3] == 1 && thesimspool.isReady(entering)) {
                            if ((Sprite) entering.slots[5] == null) {
                                // Type 24 gets a handler of type 78 that is also stored in
                                // slots[9] and takes the saved position from dirty; others get
                                // type 41. Both types only forward updates to slots[4].
                                if (entering.type != 24) {
                                    Sprite handler = new Sprite(41);
                                    entering.slots[5] = handler;
                                } else {
                                    Sprite handler = new Sprite(78);
                                    entering.slots[5] = handler;
                                    ((Sprite) entering.slots[5]).counters[1] = entering.dirty;
                                    entering.slots[9] = (Sprite) entering.slots[5];
                                }
                                Sprite handler = (Sprite) entering.slots[5];
                                handler.slots[4] = entering;
                                // The handler covers the root's full rectangle.
                                Game.setRect(getLeft(root), Game.getTop(root), getWidth(root), Game.getHeight(root), handler);
                                deactivate(entering);
                            } else {
                                Game.bindTo(Game.getRoot(), entering);
                                ColoredLine.enter(entering);
                                entering.values[3] = 2;
                                boolean quick = Game.hasFlag(32, entering);
                                // Per type the entry needs nothing, restarts the slot 16 timer, or
                                // also starts a slide whose duration can raise values[5].
                                switch (entering.type) {
                                    case 10:
                                    case 13:
                                    case 18:
                                    case 24:
                                    case 99:
                                    case 125:
                                        break;
                                    case 20:
                                    case 31:
                                    case 86:
                                    case 106:
                                    case 160:
                                    case 164:
                                    case 198:
                                        thesimspool.restartTimer((Sprite) entering.slots[16]);
                                        break;
                                    default:
                                        {
                                            boolean hasExtra;
                                            if ((Sprite) entering.slots[14] == null) {
                                                hasExtra = false;
                                            } else {
                                                hasExtra = true;
                                            }
                                            thesimspool.restartTimer((Sprite) entering.slots[16]);
                                            // A dirty screen with flag 32 slides with slot 19
                                            // included; otherwise without it.
                                            if (entering.dirty != 0 && quick) {
                                                int duration = ObjectUtil.startSlide(true, hasExtra, (Sprite) entering.slots[19], entering);
                                                int longest;
                                                if (duration > (longest = entering.values[5])) {
                                                    longest = duration;
                                                }
                                                entering.values[5] = longest;
                                                break;
                                            }
                                            int duration = ObjectUtil.startSlide(true, hasExtra, null, entering);
                                            int longest;
                                            if (duration > (longest = entering.values[5])) {
                                                longest = duration;
                                            }
                                            entering.values[5] = longest;
                                            break;
                                        }
                                }
                                // The curtain in registry slot 9 is hidden once entering has
                                // begun.
                                setEnabled(false, (Sprite) ((Sprite) root.slots[9]).slots[9]);
                            }
                        } else if (entering.values[3] == 2) {
                            short enteringType = entering.type;
                            int arrived;
                            // In phase 2 most types arrive when the slot 16 timer reaches
                            // values[5], which also stops and deactivates the timer; types 13, 10,
                            // 24, 99 and 125 arrive at once.
                            if (enteringType != 13 && enteringType != 10 && enteringType != 24 && enteringType != 99 && enteringType != 125) {
                                int timerDone;
                                if (((Sprite) entering.slots[16]).values[2] >= entering.values[5]) {
                                    timerDone = 1;
                                } else {
                                    timerDone = 0;
                                }
                                arrived = timerDone;
                                if (timerDone != 0) {
                                    Sprite timer = (Sprite) entering.slots[16];
                                    Game.stop(timer);
                                    deactivate(timer);
                                }
                            } else {
                                arrived = 1;
                            }
                            if (arrived != 0) {
                                // The arrived screen becomes the shown one in phase 3 and the
                                // entering slot is cleared.
                                root.values[1] = 0;
                                sprite.slots[0] = entering;
                                sprite.slots[1] = null;
                                entering.values[3] = 3;
                                // If another screen is queued, transfer makes the new one leave
                                // again toward it; otherwise focus goes where its type needs it.
                                if ((Sprite) sprite.slots[2] != null) {
                                    transfer((Sprite) sprite.slots[2], entering, sprite);
                                    sprite.slots[2] = null;
                                } else {
                                    switch (entering.type) {
                                        case 10:
                                        case 13:
                                        case 20:
                                        case 24:
                                        case 31:
                                        case 99:
                                        case 125:
                                            Game.setFocus((Sprite) entering.slots[5], Game.getRoot());
                                            break;
                                        case 12:
                                        case 90:
                                        case 122:
                                        case 126:
                                            finishTask(entering);
                                            break;
                                        case 18:
                                            finishTask(entering);
                                            // This test never holds for type 18, so focusHandler is
                                            // always called here.
                                            if (entering.type != 18) {
                                                thesimspool.focusList(entering);
                                                break;
                                            }
                                            thesimspool.focusHandler(entering);
                                            break;
                                        case 84:
                                            setEnabled(true, (Sprite) entering.slots[22]);
                                            finishTask(entering);
                                            break;
                                        case 86:
                                            Game.setFocus((Sprite) entering.slots[5], Game.getRoot());
                                            // Type 86 is never 18, so focusList is always called
                                            // here.
                                            if (entering.type != 18) {
                                                thesimspool.focusList(entering);
                                                break;
                                            }
                                            thesimspool.focusHandler(entering);
                                            break;
                                        case 106:
                                        case 160:
                                        case 164:
                                        case 198:
                                            Game.setFocus((Sprite) entering.slots[5], Game.getRoot());
                                            Game.setFocus((Sprite) entering.slots[19], Game.getRoot());
                                            break;
                                        default:
                                            thesimspool.focusDefault(entering);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                // When this manager is no longer active, the sprite in slot 4 is deactivated.
                if (!ColoredLine.isActive(sprite)) {
                    deactivate((Sprite) sprite.slots[4]);
                }
                return;
            case 146:
                // values[0] is the phase: 3 returns to phase 0 once slot 3's time is down to 0,
                // and 1 moves to phase 2 at 400 ms, with 400 passed along.
                if (sprite.values[0] == 3) {
                    if (((Sprite) sprite.slots[3]).values[2] <= 0) {
                        ObjectUtil.setPhase(0, 0, sprite);
                        return;
                    }
                } else if (sprite.values[0] == 1 && ((Sprite) sprite.slots[3]).values[2] >= 400) {
                    ObjectUtil.setPhase(2, 400, sprite);
                }
                return;
            case 147:
                // Each of the values[2] children is updated with time 0 and this frame's delta.
                for (int index = 0; index < sprite.values[2]; index++) {
                    update(0, delta, ((Sprite[]) sprite.slots[2])[index]);
                }
                if (-1 != sprite.values[1]) {
                    // The loop continues while the first child is running with time below
                    // values[1]; otherwise the group stops, restarts when dirty is 0, and posts
                    // event 1.
                    if (ColoredLine.getPosition(((Sprite[]) sprite.slots[2])[0]) >= 0 || ((Sprite[]) sprite.slots[2])[0].values[2] > 0) {
                        int stopped;
                        if (ColoredLine.getPosition(((Sprite[]) sprite.slots[2])[0]) < 0) {
                            stopped = 1;
                        } else {
                            stopped = 0;
                        }
                        if (stopped != 0 || ((Sprite[]) sprite.slots[2])[0].values[2] < sprite.values[1]) {
                            return;
                        }
                    }
                    Game.stop(sprite);
                    if (sprite.dirty == 0) {
                        ColoredLine.start(sprite);
                    }
                    if ((Sprite) sprite.slots[0] != null) {
                        dispatchEvent(null, 1, sprite.values[0], (Sprite) sprite.slots[0]);
                    }
                }
                return;
            case 159:
                {
                    Sprite match = (Sprite) sprite.slots[2];
                    Sprite player = (Sprite) match.slots[3];
                    // offsetX set on the match moves to state 8 before any stepping.
                    if (match.offsetX != 0) {
                        Game.gotoState(8, sprite);
                        return;
                    }
                    if (isActive(player)) {
                        ObjectUtil.step(player);
                        // The change is flagged only when this step has set the match's offsetX
                        // and the player is complete.
                        if (match.offsetX != 0 && ObjectUtil.isComplete(player)) {
                            ObjectUtil.setChanged(true, match);
                            ColoredLine.invalidate((Sprite) ((Sprite) match.slots[2]).slots[11]);
                        }
                    }
                    return;
                }
            case 161:
                {
                    int allDone = 1;
                    // Every one of the values[7] players' entries is checked; any active one keeps
                    // the sprite waiting.
                    for (int index = ((Sprite) sprite.slots[2]).values[7] - 1; index >= 0; index--) {
                        if (isActive(((Sprite[]) ((Sprite) sprite.slots[0]).slots[14])[index])) {
                            allDone = 0;
                        }
                    }
                    if (allDone != 0) {
                        updateState(sprite);
                    }
                    return;
                }
            case 173:
                // While the view in slot 1 is not busy, a pending state in values[0] is entered;
                // otherwise the cue's power keeps sliding until handleAction sets dirty.
                if (!thesimspool.isBusy((Sprite) sprite.slots[1])) {
                    if (sprite.values[0] != -1) {
                        Game.gotoState(sprite.values[0], sprite);
                        return;
                    }
                    if (sprite.dirty == 0) {
                        advanceSlide(delta, (Sprite) ((Sprite) ((Sprite) sprite.slots[2]).slots[3]).slots[0]);
                    }
                }
                return;
            case 175:
                {
                    int allReady = 1;
                    // Teams waiting (counters[1]) get their pictures as they become ready; the
                    // sprite is removed once none is still waiting.
                    for (int index = 0; index < 6; index++) {
                        Sprite team = thesimspool.getTeam(index, sprite);
                        if (team.counters[1] != 0) {
                            if (thesimspool.isReady(team)) {
                                ColoredLine.applyTeamPictures(index, sprite);
                            } else {
                                allReady = 0;
                            }
                        }
                    }
                    if (allReady != 0) {
                        deactivate(sprite);
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Cell index handleSpecial reapplies when it swaps an id-5 icon's sheet.
     */
    public int mode;


    /**
     * Maps values[2] in 0..7 to a pack handle; the handles step by 32769 from 688149, and any other
     * value, including negatives, falls back to the handle for choice 3.
     */
    public static int colorHandle(Sprite profile) {
        switch (profile.values[2]) {
            case 0:
                return 688149;
            case 1:
                return 720918;
            case 2:
                return 753687;
            case 3:
                return 786456;
            case 4:
                return 819225;
            case 5:
                return 851994;
            case 6:
                return 884763;
            case 7:
                return 917532;
            default:
                return 786456;
        }
    }

    /**
     * Builds the shot's result bits in rules.values[3] and its message bits in values[5] by OR-ing
     * into what they already hold, then returns values[3]. Bits 2 and 3 (0xC) stop the group
     * hand-out and the values[10] choice at the end.
     */
    public static int computeFlags(Sprite rules) {
        Sprite match = getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]);
        // kind comes from rules.slots[2], while the first test below uses the match held in
        // registry slot 7; both are read through ColoredLine.getMode.
        int kind = ColoredLine.getMode((Sprite) rules.slots[2]);
        Sprite cheat = ((Sprite[]) ((Sprite) Game.getRoot().slots[9]).slots[3])[1];
        // A dirty cheat code overrides all per-kind logic below: it records whether the
        // code was enabled and then resets it, so this branch fires once per dirty mark.
        if (cheat.dirty != 0) {
            short wasEnabled = cheat.enabled;
            if (ColoredLine.getMode(getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7])) == 3) {
                rules.values[5] |= wasEnabled != 0 ? 1 << 16 : 1 << 17;
            } else {
                rules.values[5] |= wasEnabled != 0 ? 1 << 8 : 1 << 9;
            }
            rules.values[3] |= wasEnabled != 0 ? 1 << 2 : 1 << 3;
            resetState(cheat);
        } else {
            if (ColoredLine.getMode(match) == 2) {
                // rules.slots[0] holds one flag per ball number; index 0 is tested in most
                // branches below.
                boolean[] potted = (boolean[]) rules.slots[0];
                if (potted[0]) {
                    int mode = ColoredLine.getMode(getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]));
                    if (rules.values[9] != 2 && mode != 1) {
                        rules.values[3] |= 1 << 8;
                    } else {
                        rules.values[3] |= 1 << 9;
                    }
                }
                Sprite table = (Sprite) ((Sprite) rules.slots[2]).slots[5];
                // Set only when none of the balls after the first is left.
                boolean allFree = true;
                // Balls 1 to values[6] - 1 are checked, the same range aimAtNearest searches.
                for (int i = 1; i < rules.values[6]; i++) {
                    if (Game.isOnTable(((Sprite[]) table.slots[1])[i])) {
                        allFree = false;
                        break;
                    }
                }
                if (allFree) {
                    rules.values[3] = rules.values[3] | 1 << 2 | (1 << 3);
                }
            } else if (kind == 0) {
                int group = ((Sprite) getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[3]).values[0];
                // values[1] of 0 with values[4] equal to 0x12 adds mask bit 0x20, plus result bit
                // 9 when values[9] is 2 and bit 8 otherwise.
                if (rules.values[1] == 0 && rules.values[4] == 0x12) {
                    rules.values[5] = rules.values[5] | 0x20;
                    rules.values[3] = rules.values[3] | (rules.values[9] == 2
                            ? 1 << 9 : 1 << 8);
                }
                if (((boolean[]) rules.slots[0])[0]) {
                    if (rules.values[9] == 2) {
                        rules.values[5] = rules.values[5] | 1;
                        rules.values[3] = rules.values[3] | 1 << 9;
                    } else {
                        rules.values[5] = rules.values[5] | 0x10;
                        rules.values[3] = rules.values[3] | 1 << 8;
                    }
                }
                if (rules.values[9] == 2) {
                    if (((boolean[]) rules.slots[0])[8]) {
                        rules.values[5] = rules.values[5] | 2;
                        rules.values[3] = rules.values[3] | 1 << 10;
                    }
                    // canMove needs a positive values[0] and ball 0 not potted; without it, or
                    // with a non-positive values[2] or potted[8], bit 1 is set instead of bit 0,
                    // and without it bit 9 as well.
                    boolean canMove = rules.values[0] > 0
                            && !((boolean[]) rules.slots[0])[0];
                    if (!canMove || (rules.values[2]
                            <= 0
                            || ((boolean[]) rules.slots[0])[8])) {
                        rules.values[3] = rules.values[3] | 2;
                    } else {
                        rules.values[3] = rules.values[3] | 1;
                    }
                    if (!canMove) {
                        rules.values[3] = rules.values[3] | 2;
                        rules.values[3] = rules.values[3] | 1 << 9;
                    }
                } else if (((boolean[]) rules.slots[0])[8]
                        && ColoredLine.getMode(getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7])) != 2) {
                    // won needs originX and offsetX set and ball 0 not potted; it picks bit 2 and
                    // mask bit 8, else bit 3 and mask bit 9.
                    boolean won = rules.originX != 0 && (rules.offsetX != 0) && !((boolean[]) rules.slots[0])[0];
                    rules.values[3] = rules.values[3] | (won ? (1 << 2) : (1 << 3));
                    rules.values[5] = rules.values[5] | (won ? (1 << 8) : (1 << 9));
                } else {
                    boolean legal = false;
                    // legal needs originX and width set and ball 0 not potted, giving bit 0, else
                    // bit 1.
                    if (!(rules.originX == 0 || (rules.width == 0) || ((boolean[]) rules.slots[0])[0])) {
                        legal = true;
                    }
                    rules.values[3] = rules.values[3] | (legal ? (1 << 0) : (1 << 1));
                    // A stored group of -1 means none is set, so it is computed from the
                    // rules; any result other than 0 or 1 lands in bit 6.
                    if (group == -1) {
                        group = thesimspool.pottedGroup(rules);
                    }
                    if (group == 0) {
                        rules.values[3] = rules.values[3] | 1 << 5;
                    } else if (group == 1) {
                        rules.values[3] = rules.values[3] | 1 << 4;
                    } else {
                        rules.values[3] = rules.values[3] | (1 << 6);
                    }
                    if (rules.originX == 0) {
                        rules.values[3] = rules.values[3] | 1 << 8;
                    }
                }
            } else if (kind == 1) {
                int group = ((Sprite) getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[3]).values[0];
                if (rules.values[1] == 0 && rules.values[4] == 0x12) {
                    rules.values[5] = rules.values[5] | 0x20;
                    rules.values[3] = rules.values[3] | (1 << 9);
                }
                if (((boolean[]) rules.slots[0])[0]) {
                    if (rules.values[9] == 2) {
                        rules.values[5] = rules.values[5] | 1;
                    } else {
                        rules.values[5] = rules.values[5] | 0x10;
                    }
                    rules.values[3] = rules.values[3] | 1 << 9;
                }
                if (rules.values[9] == 2) {
                    if (((boolean[]) rules.slots[0])[8]) {
                        rules.values[5] = rules.values[5] | 2;
                        rules.values[3] = rules.values[3] | 1 << 10;
                    }
                    boolean canMove = rules.values[0] > 0
                            && !((boolean[]) rules.slots[0])[0];
                    if (!canMove || (rules.values[2]
                            <= 0
                            || ((boolean[]) rules.slots[0])[8])) {
                        rules.values[3] = rules.values[3] | 2;
                    } else {
                        rules.values[3] = rules.values[3] | 1;
                    }
                    if (!canMove) {
                        rules.values[3] = rules.values[3] | 2;
                        rules.values[3] = rules.values[3] | 1 << 9;
                    }
                } else if (((boolean[]) rules.slots[0])[8]
                        && ColoredLine.getMode(getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7])) != 2) {
                    boolean won = rules.originX != 0 && (rules.offsetX != 0) && !((boolean[]) rules.slots[0])[0];
                    rules.values[3] = rules.values[3] | (won ? (1 << 2) : (1 << 3));
                    rules.values[5] = rules.values[5] | (won ? (1 << 8) : (1 << 9));
                } else {
                    // Kind 1 also counts the shot legal whenever visible is set.
                    boolean legal = rules.visible != 0 || ((rules.originX != 0) && (rules.width != 0)
                            && !((boolean[]) rules.slots[0])[0]);
                    rules.values[3] = rules.values[3] | (legal ? (1 << 0) : (1 << 1));
                    if (group == -1) {
                        group = thesimspool.pottedGroup(rules);
                    }
                    if (group == 0) {
                        rules.values[3] = rules.values[3] | 1 << 5;
                    } else if (group == 1) {
                        rules.values[3] = rules.values[3] | 1 << 4;
                    } else {
                        rules.values[3] = rules.values[3] | (1 << 6);
                    }
                    if (rules.originX == 0) {
                        rules.values[3] = rules.values[3] | 1 << 9;
                    }
                }
                // visible is set only when bit 9 was raised, visible was 0 and offsetX is 0, and
                // cleared otherwise; since a set visible makes the next call legal, two such calls
                // in a row flip it back.
                boolean hide = (rules.values[3] & (1 << 9)) != 0 && (rules.visible == 0)
                        && (rules.offsetX == 0);
                rules.visible = (short) (hide ? 1 : 0);
            } else if (kind == 2) {
                if (((boolean[]) rules.slots[0])[0]) {
                    rules.values[5] = rules.values[5] | 0x10;
                }
                if (((boolean[]) rules.slots[0])[9]) {
                    if (rules.originX != 0 && !((boolean[]) rules.slots[0])[0]) {
                        rules.values[3] = rules.values[3] | 1 << 2;
                        rules.values[5] = rules.values[5] | 1 << 8;
                    } else {
                        // 0x902 sets bits 1, 8 and 11; the 0x102 below sets bits 1 and 8.
                        rules.values[3] = rules.values[3] | 0x902;
                        rules.values[5] = rules.values[5] | 1 << 10;
                    }
                } else if (rules.originX != 0 && !((boolean[]) rules.slots[0])[0]) {
                    rules.values[3] = rules.values[3]
                            | (rules.width != 0 ? 1 << 0 : 1 << 1);
                } else {
                    rules.values[3] = rules.values[3] | 0x102;
                    if (rules.values[1]
                            == 0 && rules.values[4] == 0x12) {
                        rules.values[5] = rules.values[5] | 0x20;
                    }
                }
                Sprite shooter = (Sprite) getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[3];
                // While originX is 0 the shooter's counter grows by one per call; once it reaches 3,
                // bit 3 and mask bit 9 are set. Any non-zero originX restarts the counter at 0.
                if (rules.originX == 0) {
                    ColoredLine.setFoulCount(shooter, getFoulCount(shooter, rules) + 1, rules);
                    if (getFoulCount(shooter, rules) >= 3) {
                        rules.values[3] = rules.values[3] | 1 << 3;
                        rules.values[5] = rules.values[5] | 0x200;
                    }
                } else {
                    ColoredLine.setFoulCount(shooter, 0, rules);
                }
            } else {
                Sprite goal = (Sprite) rules.slots[3];
                // Other kinds judge the goal in slots[3]: it must be dirty with values[0] at its
                // maximum, and a type 0xCB goal also needs values[2] of at least 2 and values[1]
                // of 2.
                boolean met = goal.type != 0xCB
                        ? (goal.dirty != 0) && goal.values[0] == ObjectUtil.getMaxValue(goal)
                        : ((goal.dirty != 0)
                        && (goal.values[0] == ObjectUtil.getMaxValue(goal))
                        && goal.values[2] >= 2
                        && goal.values[1] == 2);
                if (met) {
                    rules.values[3] = rules.values[3] | 1 << 2;
                    rules.values[5] = rules.values[5] | 1 << 16;
                } else {
                    rules.values[3] = rules.values[3] | 1 << 3;
                    rules.values[5] = rules.values[5] | 1 << 17;
                }
            }
        }
        // Mask bit 18 marks a non-empty message for a player that isComputer accepts.
        if (rules.values[5] != 0 && isComputer((Sprite) match.slots[3])) {
            rules.values[5] = rules.values[5] | 1 << 18;
        }
        if (rules.enabled != 0) {
            rules.values[5] = rules.values[5] | 1 << 15;
        }
        // Groups and values[10] are settled only when neither bit 2 nor bit 3 is set.
        boolean blocked = (rules.values[3] & 0xC) != 0;
        if (!blocked) {
            if (rules.enabled != 0) {
                rules.enabled = 0;
                int ownGroup = 0;
                int otherGroup = 1;
                // Bit 4 swaps the pair, so the players matching the stored parity get 1 rather
                // than 0.
                if ((rules.values[3] & 1 << 4) != 0) {
                    ownGroup = 1;
                    otherGroup = 0;
                }
                // Only the parity of the index value is used, so players alternate starting from 0
                // or 1.
                int shooterParity = Game.getId((Sprite) getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[3]) % 2;
                Sprite model = getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]);
                // Alternates the two groups over the players, starting at the stored parity.
                int flip = 0;
                // With parity 1 and bit 4 clear, players 0, 1 and 2 get the groups 1, 0 and 1.
                for (int i = 0; i < model.values[7]; i++) {
                    ((Sprite[]) model.slots[4])[i].values[0] = flip == shooterParity ? ownGroup : otherGroup;
                    flip = flip == 0 ? 1 : 0;
                }
            }
            // Bit 8 wins over bit 9: values[10] is 1 for bit 8, 0 for bit 9 and 3 for neither.
            if ((rules.values[3]
                    & 1 << 8) != 0) {
                rules.values[10] = 1;
            } else if ((rules.values[3]
                    & 1 << 9) != 0) {
                rules.values[10] = 0;
            } else {
                rules.values[10] = 3;
            }
        }
        return rules.values[3];
    }

    // Seven header entries followed by the packed data.
    public static short[] newFrames(short frames, byte width, byte shift, byte count) {
        // Length is ceil(frames * width * count / 2) data words plus the seven header words plus
        // frames; with frames 2, width 3 and count 5 that is (30 + 1 >> 1) + 7 + 2 = 24. Because +
        // binds tighter than >>, the +1 rounds an odd product up before halving.
        short[] out = new short[(frames * width * count + 1 >> 1)
                + 7 + frames];
        out[0] = frames;
        out[2] = width;
        out[3] = shift;
        // Header order differs from parameter order: slot 1 holds count, slot 2 width and slot 3
        // shift, so readers must index by slot, not by argument position.
        out[1] = count;
        // Slot 4 of 1 turns on interpolation in update's keyframe case, slot 5 of 0 means no
        // period, and slot 6 of -1 tells searchSortedIndex there is no cached index.
        out[4] = 1;
        out[5] = 0;
        out[6] = -1;
        return out;
    }

    /**
     * Handles control messages for a screen: ops -127, -126, -128, -125 and -122 first adjust
     * type-0x60 controls by their id, then -125 may run the control's action and -121, -120 and
     * -119 carry keys. Returns whether the key or action was consumed.
     */
    public static boolean handleSpecial(Sprite controller, int op, int param, Sprite screen) {
        boolean handled = false;
        if (op == -127 || op == -126 || op == -128 || op == -125
                || op == -122) {
            Sprite settings = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[20];
            if (controller instanceof Sprite && ObjectUtil.isType(controller.type, (short) 0x60)) {
                // The control's id is the low byte of its index.
                byte id = (byte) controller.index;
                if (op == -127) {
                    if (id == 1) {
                        // Change messages apply param to the settings in registry slot 20: id 1 to
                        // the control itself, id 7 to each child of its adapter, last first.
                        ObjectUtil.applyChange(controller, param, settings);
                    } else if (id == 7) {
                        Sprite adapter = thesimspool.nested(1, controller);
                        for (int i = adapter.values[1] - 1; i >= 0; i--) {
                            ObjectUtil.applyChange(ObjectUtil.child(i, adapter), param, settings);
                        }
                    }
                    if (param == 1) {
                        // A param of 1 runs action 0x18 for ids 8, 7 and 11, and refreshes
                        // screen-specific parts for ids 3, 7 and 11.
                        if (id == 8 || id == 7 || id == 11) {
                            thesimspool.runAction(0x18, screen);
                        }
                        if (id == 3 || id == 7 || id == 11) {
                            short typeId = screen.type;
                            if (typeId != 0x7A) {
                                if (typeId == 0x8F) {
                                    int mode = ((Sprite) screen.slots[19]).values[2];
                                    Sprite stats = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
                                    int[] payload = new int[6];
                                    payload[0] = matchesPlayed(mode, stats);
                                    payload[1] = ((int[]) stats.slots[3])[mode];
                                    payload[2] = ObjectUtil.percentage(mode, stats);
                                    payload[3] = ((int[]) stats.slots[7])[mode];
                                    payload[4] = ((int[]) stats.slots[4])[mode];
                                    payload[5] = ((int[]) stats.slots[5])[mode];
                                    ((Sprite) screen.slots[2]).values[1] = 4 + mode * 6;
                                    // The pack's values[1] is set to 4 + mode * 6 before these six
                                    // element(-1) lookups, as linkChildren zeroes it before its
                                    // three; mode 2 starts at 16.
                                    for (int i = 0; i < 6; i++) {
                                        Sprite entry = (Sprite) ObjectUtil.element(-1,
                                                (Sprite) screen.slots[2]);
                                        ObjectUtil.setText(new Game(payload[i]), entry);
                                    }
                                }
                            } else {
                                boolean showPreview = false;
                                // Selected rows 4 to 7 inclusive enable slot 28 and disable slot 21;
                                // all others do the opposite.
                                if (((Sprite) screen.slots[19]).values[2] >= 4
                                        && (((Sprite) screen.slots[19]).values[2] <= 7)) {
                                    showPreview = true;
                                }
                                Sprite trigger = (Sprite) screen.slots[21];
                                setEnabled(!showPreview, trigger);
                                setEnabled(showPreview,
                                        (Sprite) screen.slots[28]);
                            }
                        }
                    }
                }
                if (id == 14 || id == 5) {
                    Sprite first = thesimspool.nested(0, controller);
                    Sprite target = first;
                    // counters[3] set turns sheets from elements 5 and 4 into 7 and 6, and clear
                    // turns 7 and 6 back into 5 and 4; any other sheet stays, and each change
                    // reapplies the icon's mode cell.
                    if (op == -127 && id == 5) {
                        EntityBehavior icon = (EntityBehavior) first;
                        Sprite deployTarget = icon.sheet;
                        Sprite library = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                        Sprite pack = loadPack(0x20004, library);
                        Sprite list = (Sprite) pack.slots[0];
                        Sprite stateSpawn = (Sprite) ObjectUtil.element(5, list);
                        Sprite stateKeep = (Sprite) ObjectUtil.element(4, list);
                        Sprite invertSpawn = (Sprite) ObjectUtil.element(7, list);
                        Sprite invertKeep = (Sprite) ObjectUtil.element(6, list);
                        if (controller.counters[3] != 0) {
                            if (deployTarget == stateSpawn) {
                                icon.sheet = invertSpawn;
                                thesimspool.setCell(icon.mode, icon);
                            } else if (deployTarget == stateKeep) {
                                icon.sheet = invertKeep;
                                thesimspool.setCell(icon.mode, icon);
                            }
                        } else if (deployTarget == invertSpawn) {
                            icon.sheet = stateSpawn;
                            thesimspool.setCell(icon.mode, icon);
                        } else if (deployTarget == invertKeep) {
                            icon.sheet = stateKeep;
                            thesimspool.setCell(icon.mode, icon);
                        }
                        // The looked-up pack is released on every path of this branch, whether
                        // or not the target changed.
                        thesimspool.unload(pack, library);
                    } else if (id == 14) {
                        target = thesimspool.nested(1, controller);
                    }
                    // A -125 for an active control with counters[1] set shows cell 1 for param 1
                    // and cell 0 otherwise; -126 shows 0 for param 1 and 2 otherwise.
                    if (controller.counters[1] != 0
                            && (op == -125)
                            && isActive(controller)) {
                        EntityBehavior icon = (EntityBehavior) target;
                        boolean state = param == 1;
                        thesimspool.setCell(state ? 1 : 0, icon);
                    }
                    if (op == -126) {
                        EntityBehavior icon = (EntityBehavior) target;
                        int state = param == 1 ? 0 : 2;
                        thesimspool.setCell(state, icon);
                    }
                }
            }
            // Screens with flag 2 place a bubble next to controls with ids 1, 7, 8 and 11 when
            // they report change 1.
            if (Game.hasFlag(2, screen) && (op == -127)
                    && param == 1) {
                Sprite trigger = (Sprite) screen.slots[7];
                if (trigger == null) {
                    return handled;
                }
                if (!(controller instanceof Sprite)
                        || !ObjectUtil.isType(controller.type, (short) 0x60)) {
                    return handled;
                }
                byte id = (byte) controller.index;
                if (id != 1 && (id != 7)
                        && id != 8
                        && (id != 11)) {
                    return handled;
                }
                // The bubble's parts are laid out only while the trigger is not yet enabled; later
                // calls only move it.
                if (trigger.enabled == 0) {
                    Sprite first = thesimspool.nested(0, controller);
                    ColoredLine line = (ColoredLine) thesimspool.nested(0,
                            (Sprite) trigger.slots[2]);
                    Sprite bubble = thesimspool.nested(2,
                            (Sprite) trigger.slots[2]);
                    Sprite group = thesimspool.nested(1,
                            (Sprite) trigger.slots[2]);
                    EntityBehavior leftBtn = (EntityBehavior) thesimspool.nested(0,
                            group);
                    EntityBehavior okBtn = (EntityBehavior) thesimspool.nested(1,
                            group);
                    EntityBehavior closeBtn = (EntityBehavior) thesimspool.nested(2,
                            group);
                    short startX = getWidth(group);
                    short spacing = (short) (ColoredLine.getRect(first)[0] - 10);
                    short arrowX = (short) (getWidth(
                            (Sprite) trigger.slots[2])
                            - spacing);
                    // The bubble is as wide as the control when the trigger is dirty and 0x18
                    // otherwise; the middle button gets what is left after the two outer ones'
                    // measures.
                    short bubbleW = trigger.dirty != 0
                            ? ColoredLine.measure(controller)
                            : 0x18;
                    short leftW = ColoredLine.measure(leftBtn);
                    short closeW = ColoredLine.measure(closeBtn);
                    short freeSpace = (short) (bubbleW - leftW - closeW);
                    short arrowY = (short) (ColoredLine.getRect(first)[0] - 0xC);
                    ObjectUtil.setSize(startX, bubbleW, group);
                    thesimspool.setPosition((short) (spacing - startX), (short) 0, group);
                    ObjectUtil.setSize(startX, freeSpace, okBtn);
                    thesimspool.setPosition((short) 0, (short) (freeSpace + leftW),
                            closeBtn);
                    ObjectUtil.setSize(arrowX, bubbleW, line);
                    thesimspool.setPosition(spacing, (short) 0, line);
                    thesimspool.setPosition(arrowY,
                            Game.boxOf(ColoredLine.getRect(bubble), Game.anchorOf(bubble))[1],
                            bubble);
                    Sprite interact = (Sprite) trigger.slots[2];
                    ObjectUtil.setSize(getWidth((Sprite) trigger.slots[2]),
                            (short) (bubbleW + 1), interact);
                }
                // The bubble's top follows the control's rect, and it is shown only while the
                // control's counters[3] is set.
                short top = (short) (ColoredLine.getRect(controller)[1] - 0);
                Sprite container = (Sprite) trigger.slots[2];
                Sprite pad = (Sprite) trigger.slots[2];
                thesimspool.setPosition(Game.boxOf(ColoredLine.getRect(pad), Game.anchorOf(pad))[0], top, container);
                setEnabled(controller.counters[3] != 0,
                        (Sprite) trigger.slots[2]);
                // The animation in slot 1 is started only the first time, and enabled then records
                // that the layout is done.
                if (trigger.enabled == 0) {
                    thesimspool.activate((Sprite) trigger.slots[1]);
                    ColoredLine.start((Sprite) trigger.slots[1]);
                    trigger.enabled = 1;
                }
            }
        }
        switch (op) {
            case -125:
                // -125 with param 0 runs the action setAction stored in counters[4] when the
                // control is active.
                if (param == 0
                        && (controller.counters[1]
                        != 0)) {
                    handled = thesimspool.runAction((byte) controller.counters[4],
                            screen);
                } else {
                    handled = false;
                }
                break;
            case -120:
            case -119:
            case -121:
                // -121 is the release and -120 and -119 are presses; dispatchEvent's button case
                // reads them the same way.
                boolean released = op == -121;
                if (op != -119) {
                    Sprite editor = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[2];
                    if (released) {
                        // A release clears the editor's held key.
                        editor.values[0] = 0;
                    } else if (editor.dirty != 0) {
                        editor.values[2] = 0;
                        boolean allResolved = true;
                        // Inputs 7..16 stand for the digits 0..9; the typed sequence is matched
                        // against each registered code.
                        matching:
                        {
                            if (param >= 7 && param <= 16) {
                                int[] buf = (int[]) editor.slots[1];
                                // values[3] counts what has been typed, growing by one per digit.
                                int idx = editor.values[3];
                                editor.values[3] = idx + 1;
                                buf[idx] = param;
                                // All 17 registered codes are checked against the buffer; empty
                                // entries are skipped.
                                Sprite[] cheats = (Sprite[]) ((Sprite) Game.getRoot().slots[9]).slots[3];
                                for (int i = 0; i < 17; i++) {
                                    Sprite cheat = cheats[i];
                                    if (cheat == null) {
                                        continue;
                                    }
                                    int[] input = (int[]) editor.slots[1];
                                    int inCount = editor.values[3];
                                    int[] rule = (int[]) cheat.slots[0];
                                    int length = cheat.values[0];
                                    int extra = cheat.values[2];
                                    // Compares only the prefix both sides have. A full match with
                                    // exactly length + extra inputs gives state 2, a partial
                                    // prefix match state 1, and a mismatch state 0.
                                    int limit = length < inCount ? length : inCount;
                                    // Code length 3 with 2 extras needs exactly 5 inputs for state
                                    // 2; 3 or 4 matching inputs leave it at 1.
                                    int state = inCount == length + extra ? 2 : 1;
                                    for (int j = 0; j < limit; j++) {
                                        if (input[j] != rule[j]) {
                                            state = 0;
                                            break;
                                        }
                                    }
                                    if (state == 2) {
                                        // A code already on is reset; otherwise it is enabled with
                                        // the extra digits.
                                        if (cheat.dirty != 0) {
                                            resetState(cheat);
                                        } else {
                                            int[] typed = (int[]) editor.slots[1];
                                            int typedCount = editor.values[3];
                                            int digits = cheat.values[2];
                                            int packed = 0;
                                            // Turns the last extra inputs into a decimal number,
                                            // most significant first: inputs 8, 10 and 9 give 132.
                                            // A non-digit input would add -1.
                                            for (int k = digits - 1;
                                                 k >= 0; k--) {
                                                packed *= 10;
                                                int code = typed[typedCount - 1 - k];
                                                int mapped = code >= 7 && code <= 16
                                                        ? code - 7 : -1;
                                                packed += mapped;
                                            }
                                            ObjectUtil.enableCheat(packed, cheat);
                                        }
                                        ObjectUtil.clearTyped(editor);
                                        break matching;
                                    }
                                    if (state == 1) {
                                        allResolved = false;
                                    }
                                }
                            }
                            // The buffer is cleared when no code is still partly matched, and also
                            // after a full match.
                            if (allResolved) {
                                ObjectUtil.clearTyped(editor);
                            }
                        }
                        handled = true;
                    } else if (param == 7
                            && editor.values[0] == 0) {
                        editor.values[0] = param;
                        editor.values[1] = 0;
                        thesimspool.activate((Sprite) editor.slots[0]);
                    }
                }
                // Unhandled releases go to handleEvent and -120 to handleAction; -119 stays
                // unhandled.
                if (!handled) {
                    if (released) {
                        handled = handleEvent(param, screen);
                    } else if (op == -119) {
                        handled = false;
                    } else {
                        handled = handleAction(param, screen);
                    }
                }
                choice:
                {
                    if (!handled) {
                        int key = param;
                        // Key 6 toggles the group in slot 3 and key 5 the group in slot 4;
                        // both are shown unless this is the -121 mode, which hides them.
                        if (key == 6) {
                            Sprite group = (Sprite) screen.slots[3];
                            setEnabled(!released, group);
                            handled = true;
                            break choice;
                        }
                        if (key == 5) {
                            Sprite group = (Sprite) screen.slots[4];
                            setEnabled(!released, group);
                            handled = true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }



    public static int lastPending(Sprite profile) {
        // All four flags are scanned, so the highest set index wins: [true, false, true, false]
        // gives 2, and none set gives -1.
        int result = -1;
        for (int i = 0; i < 4; i++) {
            boolean[] pending = (boolean[])(profile.slots[0]);
            if (pending[i]) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Pulls the potted ball toward its pocket's sink when inside range and moving, then tests
     * it in turn against the pocket's back, rim, mouth and jaw walls in slots[0] to
     * slots[4].
     */
    public static void moveInPocket(Sprite ball, Sprite world) {
        Sprite pocket = ObjectUtil.getOwner(ball);
        // t is the combined value of world.values[1] and values[2], read once before
        // any collision so every overlap test below uses the same figure.
        int t = world.values[2] + world.values[1];
        if (!thesimspool.isInactive(ball)) {
            // The pocket's sink position is in values[13] and values[14]; only active balls are
            // steered.
            int sinkX = pocket.values[13];
            int sinkZ = pocket.values[14];
            // The outer range test (676) gates all steering; inside the inner range (315) the
            // ball only sets values[17] to 64 and keeps its current velocity, so it stops being
            // pulled in once close enough.
            if (Game.withinRange(sinkX, sinkZ, 676, ball)) {
                if (Game.withinRange(sinkX, sinkZ, 315, ball)) {
                    ball.values[17] = 64;
                } else if (ColoredLine.isMoving(ball)) {
                    int dx = pocket.values[4] - ball.values[4];
                    int dz = pocket.values[6] - ball.values[6];
                    // Normalize the offset in fixed point and scale it to a constant speed.
                    int invLength = (int) (4611686018427387904L
                            / ColoredLine.sqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16)) >> 30);
                    // Each component is the unit direction times 4500 >> 16; an offset of (3.0,
                    // 4.0) gives 2699 and 3599, with no vertical part.
                    ColoredLine.setVelocity((int) ((long) (int) ((long) invLength * dx >> 16) * 4500 >> 16),
                            0,
                            (int) ((long) (int) ((long) invLength * dz >> 16) * 4500 >> 16),
                            ball);
                }
            }
        }
        Sprite back = (Sprite)pocket.slots[0];
        // Each wall's pair test uses the shared t from the start of this step.
        if (ObjectUtil.testPairOnce(ball.values[0], back.values[0],
            t, world)) {
            thesimspool.collide(back, ball, world);
        }

        // values[2] below 2114 selects the rim wall in pocket.slots[1]; at or above it
        // the mouth in slots[2] is checked against the table bounds instead, and that branch
        // may detach the ball and return before the jawA and jawB walls are tested.
        if (ball.values[2] - 2114 < 0) {
            Sprite rim = (Sprite)pocket.slots[1];
            if (ObjectUtil.testPairOnce(ball.values[0], rim.values[0],
                t, world)) {
                thesimspool.collide(rim, ball, world);
            }
        } else {
            Sprite mouth = (Sprite)pocket.slots[2];
            Sprite table = (Sprite)((Sprite)world.slots[10]).slots[5];
            boolean inMouth = false;
            if (thesimspool.sideOf(ball.values[1], ball.values[3], false, mouth)
                >= 0) inMouth = true;
            if (inMouth
                && ball.values[1] > table.values[5]
                && ball.values[1] < table.values[3]
                && ball.values[3] > table.values[6]
                && ball.values[3] < table.values[4]) {
                // This is a dot product of the velocity (values[7], values[9]) with the mouth's
                // facing, both 16.16; a negative result means the ball is moving against that
                // facing, which detaches it.
                int speed = (int)((long)ball.values[7] * normalX(mouth) >> 16) + (int)((long)ball.values[9] * ObjectUtil.normalZ(mouth) >> 16);
                if (speed < 0) {
                    attachTo(null, ball);
                    return;
                }
            }

        }

        // Both jaws are tested on every path except the detaching return.
        Sprite jawA = (Sprite)pocket.slots[3];
        if (ObjectUtil.testPairOnce(ball.values[0], jawA.values[0],
            t, world)) {
            thesimspool.collide(jawA, ball, world);
        }

        Sprite jawB = (Sprite)pocket.slots[4];
        if (ObjectUtil.testPairOnce(ball.values[0], jawB.values[0],
            t, world)) {
            thesimspool.collide(jawB, ball, world);
        }
    }

    // -1 marks a missing code and is not forwarded.
    public static void sendIfValid(int code, boolean flag, Sprite target) {
        if (code != -1) {
            thesimspool.send(code, flag, target);
        }
    }

    /**
     * Reacts to a released key for a screen of the given type; every path returns false, so
     * callers fall through to their own defaults.
     */
    private static boolean handleEvent(int key, Sprite target) {
        switch (target.type) {

            case 10:
            case 99:
            case 125:
                return false;

            case 15: {
                Sprite player = (Sprite)((Sprite)target.slots[2]).slots[3];
                // Key 5 goes to state 6 while the player is active and 7 otherwise; key 7 calls a
                // shot when the player does; other keys rotate the aim only for presses up to 250
                // ms, since longer ones turn in update instead.
                if (key == 5) {
                    if (isActive(player)) {
                        Game.gotoState(6, target);
                    } else {
                        Game.gotoState(7, target);
                    }
                } else if (key == 7 && ObjectUtil.callsShots(player)) {
                    Game.gotoState(3, target);
                } else if (((Sprite)target.slots[2]).values[5] <= 250) {
                    ColoredLine.applyRotation(key, 0, 0, player);
                }
                return false;
            }

            case 21:
            case 23:
            case 49:
            case 85:
            case 88:
            case 140:
            case 159:
            case 171:
            case 172:
            case 211:
                // For these types key 5 just advances the state.
                if (key == 5) {
                    updateState(target);
                }
                return false;

            case 24: {
                Sprite match = (Sprite)target.slots[13];
                if (key == 14) {
                    Sprite registry = (Sprite)Game.getRoot().slots[9];
                    Sprite options = (Sprite)registry.slots[17];
                    // Toggles the options' offsetX between 0 and 1; any non-zero starting value
                    // becomes 0.
                    options.offsetX = (short) (options.offsetX == 0 ? 1 : 0);
                    ObjectUtil.setChanged(true, match);
                }

                Sprite overlay = (Sprite)target.slots[7];
                // Keys 25 and 6 leave the overlay alone; a locked overlay or one in state 1 is set
                // to state 3, and key 10 in state 0 opens it, as groups or by confirming for type
                // 91.
                if (key != 25 && key != 6) {
                    if (Game.isLocked(overlay) || overlay.values[0] == 1) {
                        ObjectUtil.setState(3, overlay);
                    } else if (overlay.values[0] == 0 && key == 10) {
                        if (overlay.type != 91) {
                            ColoredLine.showGroups(overlay);
                        } else {
                            Game.confirm(overlay);
                        }
                    }
                }

                Sprite page = ((Sprite[])target.slots[10])[target.values[5]];
                // The page in slots[10][values[5]] then handles the same key.
                handleEvent(key, page);

                // The match's values[4] and values[5] are cleared after every event, including
                // ones that changed nothing.
                match.values[4] = 0;
                match.values[5] = 0;
                return false;
            }

            case 67: {
                Sprite match = (Sprite)target.slots[2];
                Sprite player = (Sprite)match.slots[3];
                Sprite[] codes = (Sprite[])((Sprite)Game.getRoot().slots[9]).slots[3];

                // Code 9's dirty flag enables choosing the target: key 16 steps forward and 14
                // back, wrapping and skipping entries that are not selectable.
                if (codes[9].dirty != 0) {
                    if (key == 14 || key == 16) {
                        Sprite game = getMatch(
                            (Sprite)((Sprite)Game.getRoot().slots[9]).slots[7]);
                        Sprite table = (Sprite)game.slots[5];
                        int cursorIndex = ((Sprite)game.slots[3]).values[2];
                        int searchIndex = cursorIndex;
                        int limit = table.values[1];

                        // 16 steps forward, 14 backward; wraps around and skips
                        // entries that are not selectable.
                        do {
                            if (key == 16) {
                                searchIndex += 1;
                                if (searchIndex >= limit) {
                                    searchIndex = 0;
                                }
                            } else {
                                searchIndex -= 1;
                                if (searchIndex < 0) {
                                    searchIndex = limit - 1;
                                }
                            }
                        } while (!thesimspool.isSelectable(((Sprite[]) table.slots[1])[searchIndex]));
                        ((Sprite)game.slots[3]).values[2] = searchIndex;
                    }

                    // The view follows the chosen ball, player.values[2], whenever the code is on.
                    Game.follow(player.values[2], (Sprite)target.slots[1]);
                    ObjectUtil.setChanged(true, match);
                }

                if (key == 5) {
                    // Key 5 accepts the called ball only if it is available, clearing code 9
                    // before entering state 5.
                    if (thesimspool.isAvailable(player.values[2], (Sprite)match.slots[5])) {
                        resetState(((Sprite[])((Sprite)Game.getRoot().slots[9]).slots[3])[9]);
                        Game.gotoState(5, target);
                    }
                } else if (key == 1 || key == 2
                        || key == 3 || key == 4) {
                    // Input is only forwarded while the match's values[5] is at most 250,
                    // matching the threshold used for type 15.
                    if (match.values[5] <= 250) {
                        ColoredLine.handleKey(key, 0, 0, (Sprite)((Sprite)target.slots[2]).slots[3]);
                    }

                    // Keys 1 to 4 move the cursor in directions 0, 2, 1 and 3.
                    if (key == 1) {
                        ObjectUtil.moveCursor(0, false, (Sprite)target.slots[1]);
                    } else if (key == 2) {
                        ObjectUtil.moveCursor(2, false, (Sprite)target.slots[1]);
                    } else if (key == 3) {
                        ObjectUtil.moveCursor(1, false, (Sprite)target.slots[1]);
                    } else if (key == 4) {
                        ObjectUtil.moveCursor(3, false, (Sprite)target.slots[1]);
                    }
                }
                return false;
            }

            case 109:
                // Type 109 only reacts while values[0] is -1, the view is not busy and the
                // player overlay is at rest; codes 5 and 7 then store 7 and 5 into values[0].
                if (target.values[0] == -1) {
                    if (!ColoredLine.isWaiting(
                            (Sprite)target.slots[1])) {
                        Sprite screen = (Sprite)target.slots[0];
                        if (ObjectUtil.stateOf((Sprite)screen.slots[7]) == 0) {
                            if (key == 5 ) {
                                slidePanels(false,(Sprite)target.slots[1]);
                                target.values[0] = 7;
                            } else if (key == 7) {
                                slidePanels(false,(Sprite)target.slots[1]);
                                target.values[0] = 5;
                            }   else if (key == 1 ) {
                                ObjectUtil.moveCursor( 0, false, (Sprite)target.slots[1] );
                            } else if (key == 3) {
                                ObjectUtil.moveCursor( 1, false, (Sprite)target.slots[1] );
                            } else if (key == 2) {
                                ObjectUtil.moveCursor( 2, false, (Sprite)target.slots[1] );
                            } else if (key == 4) {
                                ObjectUtil.moveCursor( 3, false, (Sprite)target.slots[1] );
                            }

                        }
                    }
                }
                return false;

            case 161: {
                if (key == 5) {
                    updateState(target);
                }
                return false;
            }

            case 173:
            {
                    // A busy view leaves the switch through break and reaches the common return
                    // false.
                    if (thesimspool.isBusy(
                            (Sprite)target.slots[1])) break;
                    Sprite screen = (Sprite)target.slots[0];
                    if (ObjectUtil.stateOf((Sprite)screen.slots[7]) == 0) {
                        if (key == 5) {
                            slidePanels(false, (Sprite)target.slots[1]);

                            target.values[0] = 8;

                        } else if (key == 7) {
                            slidePanels(false, (Sprite)target.slots[1]);

                            if (isActive((Sprite)((Sprite)target.slots[2]).slots[3])) {
                                target.values[0] = 6;
                            } else {
                                target.values[0] = 5;

                            }

                        }
                    }

                break;
            }

            default:
                return false;
        }
        return false;
    }

    /**
     * Compares the potted ball's number with its pocket's values[15]; a match increments
     * target.values[0]. For an unlisted number the target's dirty flag is cleared, while
     * a listed number that does not match changes nothing.
     */
    public static void countPot(Sprite ball, Sprite target) {
        // Each type lists which ball numbers count and in which pocket, values[15] of the ball's
        // owner, they must drop.
        switch (target.type) {
            case 128:
            {
                switch (Game.ballNumber(ball)) {
                case 1:
                    if (ObjectUtil.getOwner(ball).values[15] == 2) {
                        target.values[0] += 1;
                    }
                    break;
                case 2:
                    if (ObjectUtil.getOwner(ball).values[15] == 3) {
                        target.values[0] += 1;
                    }
                    break;
                case 3:
                    if (ObjectUtil.getOwner(ball).values[15] == 2) {
                        target.values[0] += 1;
                    }
                    break;
                default:
                    target.dirty = 0;
                    break;
                }
                break;

            }

            case 65:
            {
                switch (Game.ballNumber(ball)) {
                case 1:
                    if (ObjectUtil.getOwner(ball).values[15] == 2) {
                        target.values[0] += 1;
                    }
                    break;
                case 2:
                    if (ObjectUtil.getOwner(ball).values[15] == 3) {
                        target.values[0] += 1;
                    }
                    break;
                default:
                    target.dirty = 0;
                }
                break;
            }

            case 69:
                switch (Game.ballNumber(ball)) {
                    case 1:
                        if (ObjectUtil.getOwner(ball).values[15] == 1) {
                            target.values[0] += 1;
                        }
                        break;
                    case 2:
                        if (ObjectUtil.getOwner(ball).values[15] == 3) {
                            target.values[0] += 1;
                        }
                        break;

                    case 3:
                        if (ObjectUtil.getOwner(ball).values[15] == 0) {
                            target.values[0] += 1;
                        }
                        break;
                    default:
                        target.dirty = 0;
                }
                break;
            case 97:
                switch (Game.ballNumber(ball)) {
                    case 4:
                        if (ObjectUtil.getOwner(ball).values[15] == 3) {
                            target.values[0] += 1;
                        }
                        break;

                    default:
                        target.dirty = 0;
                }
                break;
            case 203: {
                boolean accepted = false;
                if (Game.ballNumber(ball) == 1) {
                    if (ObjectUtil.getOwner(ball).values[15] == 3) {
                        accepted = true;
                    }
                }
                if (accepted) {
                    target.values[0] += 1;
                } else {
                    target.dirty = 0;
                }
                break;

                }
            case 54:
                switch (Game.ballNumber(ball)) {
                    case 1:
                        if (ObjectUtil.getOwner(ball).values[15] == 4) {
                            target.values[0] += 1;
                        }
                        break;
                    case 2:
                        if (ObjectUtil.getOwner(ball).values[15] == 0) {
                            target.values[0] += 1;
                        }
                        break;
                    default:
                        target.dirty = 0;
                        break;
                }

                break;

            case 165: {
                boolean matched = false;
                if (Game.ballNumber(ball) == 1) {
                    if (ObjectUtil.getOwner(ball).values[15] == 5) {
                        matched = true;
                    }
                } else if (Game.ballNumber(ball) == 2) {
                    if (ObjectUtil.getOwner(ball).values[15] == 3) {
                        matched = true;
                    }
                } else {
                    target.dirty = 0;
                }
                if (matched) {
                    target.values[0] += 1;
                }
                break;
            }

            case 120:
            {
                boolean accepted = false;
                if (Game.ballNumber(ball) == 1) {
                    if (ObjectUtil.getOwner(ball).values[15] == 5) {
                        accepted = true;
                    }
                }
                if (accepted) {
                    target.values[0] += 1;
                } else {
                    target.dirty = 0;
                }
                break;
            }
            case 169:
            {
                int number = Game.ballNumber(ball);
                boolean[] potted = (boolean[]) target.slots[0];
                // The selection is used as an index into the potted flags and must be
                // within the array's bounds.
                potted[number] = true;
                target.values[2] += 1;
                int mode = ColoredLine.getMode((Sprite) target.slots[2]);
                boolean scored = false;
                if (number != 0) {
                    boolean byGroup = mode == 0 || mode == 1;
                    if (byGroup && thesimspool.isAvailable(number, target)) scored = true;
                    else if (mode == 2 && ObjectUtil.isComplete(target)) scored = true;
                    if (scored) {
                        target.values[11] += 1;
                    }
                    // width is decided once: it is set only while still 0 and never reset here.
                    // With no group chosen (index -1) any ball counts as a match.
                    if (target.width == 0) {
                        if (mode == 0 || mode == 1) {
                            Sprite registry = (Sprite) Game.getRoot().slots[9];
                            Sprite match = getMatch((Sprite) registry.slots[7]);
                            Sprite player = (Sprite) match.slots[3];
                            int group = player.values[0];
                            if (group == -1) {
                                target.width = 1;
                            } else {
                                boolean ok = Game.groupOf(number) == group;
                                target.width = (short) (ok ? 1 : 0);
                            }
                        } else if (mode == 2) {
                            target.width = (short) 1;
                        }
                    }
                }
                // Type 169 rules hand the ball to slots[3]; their goal receives the same
                // selection.
                Sprite next = (Sprite) target.slots[3];
                if (next != null) {
                    countPot(ball, next);
                }
                break;

            }
            case 199: {
                int number = Game.ballNumber(ball);
                boolean matched = false;
                switch (number) {
                    case 1:
                        if (ObjectUtil.getOwner(ball).values[15] == 2) { matched = true; }
                        break;
                    case 2:
                        if (ObjectUtil.getOwner(ball).values[15] == 3) { matched = true; }
                        break;
                    case 3:
                        if (ObjectUtil.getOwner(ball).values[15] == 4) { matched = true; }
                        break;
                    case 4:
                        if (ObjectUtil.getOwner(ball).values[15] == 5) { matched = true; }
                        break;
                    case 5:
                        if (ObjectUtil.getOwner(ball).values[15] == 0) { matched = true; }
                        break;
                    case 6:
                        if (ObjectUtil.getOwner(ball).values[15] == 1) { matched = true; }
                        break;
                    default:
                        target.dirty = 0;
                        break;
                }
                if (matched) {
                    target.values[0] += 1;
                }
                break;
            }
            default:
                // Any other target type counts every ball except number 0, which clears dirty.
                if (Game.ballNumber(ball) == 0) {
                    target.dirty = 0;
                } else {
                    target.values[0] += 1;
                }
                break;
        }
    }

    public static short getLanguage(Sprite slot) {
        // Type 73 keeps the language in dirty; others pass values[1] with mask 16711680 (0xFF0000)
        // and shift 16 to thesimspool.bits.
        return slot.type != 73 ?
            (short)(thesimspool.bits(slot.values[1], 16711680, 16))
            : slot.dirty;
    }

    // Offers the message to each receiver in the chain until one handles it.
    public static void dispatchEvent(Sprite sender, int code, int arg, Sprite receiver) {
        Sprite nextReceiver;
        while (true) {
            // ObjectUtil.handleMessage gets the first chance at every receiver; only when it
            // declines do the type cases below run.
            if (ObjectUtil.handleMessage(sender, code, arg, receiver)) {
                return;
            }

            boolean handled = false;
            switch (receiver.type) {
                // Type 53 receivers keep a chain through slots[4]; the root's slots[5] holds the
                // current head and counters[4] how the head was reached.
                case 53:
                    switch (code) {
                        case -118: {
                            // -118 unbinds the sender.
                            Game.bindTo(null, sender);
                            handled = true;
                            break;
                        }

                        case -117: {
                            int holdCount = 0;
                            Sprite holder = Game.getRoot();
                            byte source = (byte) holder.counters[4];
                            // With counters[4] of 1 the head is the root's slots[5]; otherwise the
                            // receiver's own slots[4].
                            Sprite head = (source == 1)
                                ? (Sprite) holder.slots[5]
                                : (Sprite) receiver.slots[4];
                            if (head != null) {
                                Sprite continuationRoot = null;
                                Sprite rest = ColoredLine.getTarget(receiver);
                                // A receiver with no target takes the head's target, so it can be
                                // bound there after the head changes.
                                if (rest == null) {
                                    continuationRoot = ColoredLine.getTarget(head);
                                }
                                // Source 1 unlinks everything from the old head up to this
                                // receiver and makes it the new head; source 2 unbinds the head.
                                if (source == 1) {
                                    dispatchEvent(head, -116, -1, receiver);
                                    holder.slots[5] = receiver;
                                } else if (source == 2) {
                                    Game.bindTo(null, head);
                                }
                                if (continuationRoot != null) {
                                    Game.bindTo(continuationRoot, receiver);
                                }
                            }
                            // holdCount is 0 here, so the root's values[1] is cleared; focus then
                            // goes to the receiver and counters[4] is reset.
                            holder.values[1] = holdCount;
                            Game.setFocus(receiver, Game.getRoot());
                            holder.counters[4] = 0;
                            handled = true;
                            break;
                        }

                        case -116: {
                            // Unlinks every element from the sender up to the
                            // receiver, notifying each one.
                            Sprite item = sender;
                            while (item != receiver) {
                                Sprite next = (Sprite) item.slots[4];
                                item.slots[4] = null;
                                dispatchEvent(item, -118, -1, next);
                                item = next;
                            }
                            handled = true;
                            break;
                        }

                        case -115: {
                            // A receiver with a successor unbinds itself and passes -115 on to it.
                            if ((Sprite) receiver.slots[4] != null) {
                                Game.bindTo(null, receiver);
                                dispatchEvent(sender, code, arg, (Sprite) receiver.slots[4]);
                            } else {
                                // The last one in the chain unlinks everything from the old head
                                // up to itself and becomes the head.
                                Sprite holder = Game.getRoot();
                                dispatchEvent((Sprite) holder.slots[5], -116, -1, receiver);
                                holder.slots[5] = receiver;
                                holder.counters[4] = 0;
                                Sprite root = Game.getRoot();
                                Sprite head = (Sprite) root.slots[5];
                                // A non-null continuation after the head starts a new pass
                                // with counters[4] set to 1; otherwise the root's head is
                                // cleared and unlinked.
                                Sprite continuation = (Sprite) head.slots[4];
                                if (continuation != null) {
                                    Sprite holder2 = Game.getRoot();
                                    holder2.counters[4] = (short) 1;
                                    Game.setFocus(holder2, Game.getRoot());
                                    dispatchEvent((Sprite) holder2.slots[5], -117, -3, continuation);
                                } else {
                                    Game.setFocus(root, Game.getRoot());
                                    root.slots[5] = null;
                                    Game.bindTo(null, head);
                                }
                            }
                            handled = true;
                            break;
                        }

                        default:
                            handled = false;
                            break;
                    }
                    break;
                case 47:
                    if (code == -128) {
                        // Activation only acts on a change; it resets the multi-tap wait, puts the
                        // cursor after the text, restarts the 800 ms blink and shows the cursor
                        // per the new state.
                        int active = arg == 1 ? 1 : 0;
                        if (active != receiver.counters[4]) {
                            receiver.counters[4] = (short) active;
                            receiver.values[3] = 0;
                            int textLength = Game.length(((Game) receiver.slots[6]).data);
                            receiver.values[2] = textLength;
                            Game.setCursor(0, receiver);
                            Sprite cursor = (Sprite) receiver.slots[4];
                            if (cursor != null) {
                                receiver.values[1] = 800;
                                setEnabled(active != 0, cursor);
                            }
                            // An active field takes the focus and joins the active group; an
                            // inactive one leaves it.
                            if (receiver.counters[4] != 0) {
                                Game.setFocus(receiver, Game.getRoot());
                                thesimspool.activate(receiver);
                            } else {
                                deactivate(receiver);
                            }
                        }
                        handled = true;
                    } else if (code >= -121 && code <= -119) {
                        // Keys 6 to 18, 23 and 25 belong to the field; others pass on along the
                        // chain.
                        boolean eligible = (arg == 25 || arg == 23 || arg == 6) || (arg >= 6 && arg < 19);
                        if (!eligible) {
                            handled = false;
                            break;
                        }
                        // Keys 6 and 23 on an empty text only commit and pass on.
                        if ((arg == 6 || arg == 23) && Game.length(((Game) receiver.slots[6]).data) == 0) {
                            Game.commitChar(receiver);
                            handled = false;
                            break;
                        }

                        // Edits happen on the release (-121); presses -120 and -119 are consumed
                        // without change.
                        if (code == -121) {
                            switch (arg) {
                                case 6:
                                case 23: {
                                    Game.commitChar(receiver);
                                    if (receiver.values[2] > 0) {
                                        // Removes the character before the cursor and notifies
                                        // -110 with 0.
                                        shiftLeft(receiver.values[2] - 1, 1, (Game) receiver.slots[6]);
                                        ColoredLine.updateLabel(receiver);
                                        Game.setCursor(-1, receiver);
                                        dispatchEvent(receiver, -110, 0, receiver);
                                    }
                                    handled = true;
                                    break;
                                }
                                case 17: {
                                    Game.commitChar(receiver);
                                    // Key 17 sets counters[1] when it was 0 or when counters[2] is
                                    // set, and clears it otherwise.
                                    boolean lower = receiver.counters[1] == 0;
                                    boolean capsOnly = receiver.counters[2] != 0;
                                    receiver.counters[1] = (short) (lower || capsOnly ? 1 : 0);
                                    handled = true;
                                    break;
                                }
                                default: {
                                    // A field with counters[3] set takes only the digit keys 7 to
                                    // 16.
                                    if (receiver.counters[3] != 0 && (arg < 7 || arg > 16)) {
                                        handled = true;
                                        break;
                                    }
                                    if (receiver.values[3] > 0) {
                                        // A different key ends the current multi-tap and starts
                                        // input with the new one.
                                        if (arg != receiver.values[4]) {
                                            Game.startInput(arg, receiver);
                                            handled = true;
                                            break;
                                        }
                                        // Same key again: cycle to the next character of its group.
                                        receiver.values[0] += 1;
                                        receiver.values[3] = 800;
                                        // values[0] wraps back to the group's first character at
                                        // the next group's start: with slots[8] entries 10 and 13,
                                        // repeated presses give 10, 11, 12, 10.
                                        if (receiver.values[0] == ((int[]) receiver.slots[8])[receiver.values[4] + 1]) {
                                            receiver.values[0] = ((int[]) receiver.slots[8])[receiver.values[4]];
                                        }
                                        // The character at the cursor is removed and the new one
                                        // inserted in its place, and -110 goes out with 2.
                                        shiftLeft(receiver.values[2], 1, (Game) receiver.slots[6]);
                                        Game text = (Game) receiver.slots[6];
                                        ColoredLine.insertChar(receiver.values[2], ColoredLine.currentChar(receiver), text);
                                        ColoredLine.updateLabel(receiver);
                                        Game.setCursor(0, receiver);
                                        dispatchEvent(receiver, -110, 2, receiver);
                                        handled = true;
                                        break;
                                    }
                                    // With no wait pending, input starts afresh with this key.
                                    Game.startInput(arg, receiver);
                                    handled = true;
                                    break;
                                }
                            }
                        } else {
                            handled = true;
                        }
                        break;
                    }
                    break;
                case 96:
                    // Buttons react only to key 5; -121 releases them and the other two codes
                    // press them.
                    if (code >= -121 && code <= -119 && arg == 5) {
                        Sprite button = receiver;
                        boolean pressed = code != -121;
                        thesimspool.pressButton(pressed, button);
                        handled = true;
                    }
                    break;
                case 212:
                    handled = Game.handleMessage(sender, code, arg, receiver);
                    break;
                case 193:
                    Sprite list = receiver;
                    if (-124 == code) {
                        int n = 0;
                        // On -124 the first child whose chain contains the sender is made
                        // inactive; setting n to values[1] ends the search.
                        while (n < list.values[1]) {
                            if ((ColoredLine.chainContains(sender, ObjectUtil.child(n, list)))) {
                                ObjectUtil.setChildActive(n, false, list);
                                n = list.values[1];
                            }
                            ++n;
                        }
                    }
                    handled = Game.handleMessage(sender, code, arg, list);
                    break;
            }

            if (handled) {
                return;
            }

            // Unhandled messages move on to the receiver's target until none is left.
            nextReceiver = ColoredLine.getTarget(receiver);
            if (nextReceiver == null) {
                return;
            }

            receiver = nextReceiver;
        }
    }

    // Type 115 keeps its flag in offsetY; every other type in dirty.
    public static boolean isActive(Sprite entity) {
        return entity.type != 115
            ? entity.dirty != 0
            : entity.offsetY != 0;
    }





    public static void aimAtNearest(Sprite player) {
        Sprite match = getMatch((Sprite)((Sprite) Game.getRoot().slots[9]).slots[7]);
        Sprite rules = (Sprite) match.slots[6];
        Sprite table = (Sprite) match.slots[5];
        Sprite cueBall = ((Sprite[]) table.slots[1])[0];
        int px = cueBall.values[4];
        int py = cueBall.values[6];
        Sprite nearestObj = null;
        int nearestDist = Integer.MAX_VALUE;
        // Walks down from the last filled entry and stops before index 0, because entry 0 is the
        // cue ball and must never be picked as its own nearest object.
        for (int i = rules.values[6] - 1; i > 0; i--) {
            Sprite obj = ((Sprite[]) table.slots[1])[i];
            if (!Game.isOnTable(obj)) continue;
            if (!thesimspool.isAvailable(i, rules)) continue;
            int dx = px - obj.values[4];
            int dy = py - obj.values[6];
            // Squared distance with each square shifted back to 16.16; only the order between
            // balls matters.
            int dist = (int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearestObj = obj;
            }
        }
        if (nearestObj != null) {
            // Fetches the cue ball by the same path as above, so the direction uses the
            // position at this point rather than the local copy.
            Sprite cueBallNow = ((Sprite[]) ((Sprite) getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[5]).slots[1])[0];
            int dx = cueBallNow.values[4] - nearestObj.values[4];
            int dy = cueBallNow.values[6] - nearestObj.values[6];
            ((Sprite) player.slots[1]).values[0] = dx;
            ((Sprite) player.slots[1]).values[2] = dy;
            int mag = ColoredLine.vectorLength((Sprite) player.slots[1]);
            // The first product is 0, so dot is just dy: the direction is measured against the
            // axis (0, 1.0).
            int dot = (int) (0L * dx >> 16) + (int) ((long) 65536 * dy >> 16);
            boolean magIsZero = true;
            if (mag != 0) magIsZero = false;
            if (!magIsZero) {
                // angleOf gets dot / mag in 16.16, and a negative dx mirrors the heading to the
                // other side.
                int angle = ColoredLine.angleOf((int) (((long) dot << 16) / mag));
                int heading = angle;
                if (dx < 0) heading = -angle;
                Sprite stick = (Sprite) player.slots[0];
                // copyPosition copies three values into the stick's slot 2, or four when that slot
                // is type 191; dirty marks the stick changed.
                copyPosition(new Sprite(ColoredLine.unitY(16), heading, 16, 191), (Sprite) stick.slots[2]);
                stick.dirty = (byte)1;
            }
        }
    }

    public static void resetPosition(Sprite s) {
        Sprite session = thesimspool.session();
        // The owner's values[0] picks the team, whose sprite is unbound before s is dismissed.
        Sprite owner = ObjectUtil.getOwner(s);
        Sprite team = thesimspool.getTeam(owner.values[0], session);
        Game.bindTo(null, team);
        Game.dismiss(false, s);
    }

    public static void faceDirection(Sprite direction, Sprite stick) {
        // forward is (0, 0, 1.0) and dir its opposite, (0, 0, -1.0).
        Sprite forward = obtain(0, 0, 65536);
        Sprite dir = obtain(-forward.values[0], -forward.values[1], -forward.values[2]);
        Sprite v;
        // Takes a vector from the shared free list when one is left and only allocates when the
        // list is empty; spritePoolTop is the index of the last free entry, -1 when none remain.
        if (thesimspool.spritePoolTop >= 0) {
            v = thesimspool.spritePool[thesimspool.spritePoolTop--];
            copyPosition(direction, v);
        } else {
            v = new Sprite(direction, 64);
        }
        int mag = ColoredLine.vectorLength(v);
        // 2^62 / mag >> 30 is the 16.16 reciprocal of mag, so the three scalings make v unit
        // length; direction must not be zero.
        int scale = (int)(4611686018427387904L / mag >> 30);
        v.values[0] = (int)((long)v.values[0] * scale >> 16);
        v.values[1] = (int)((long)v.values[1] * scale >> 16);
        v.values[2] = (int)((long)v.values[2] * scale >> 16);
        int dot = (int)((long)dir.values[0] * v.values[0] >> 16)
                + (int)((long)dir.values[1] * v.values[1] >> 16)
                + (int)((long)dir.values[2] * v.values[2] >> 16);
        int angle;
        // Dots at or beyond ±1.0 take the two end angles instead of going to angleOf.
        if (dot >= 65536) {
            angle = 0;
        } else if (dot <= -65536) {
            angle = 205887;
        } else {
            angle = ColoredLine.angleOf(dot);
            // crossY is the y part of dir × v; a negative value puts the angle on the other half
            // of the turn, (205887 << 1) - angle.
            int crossY = (int)((long)dir.values[2] * v.values[0] >> 16)
                    - (int)((long)dir.values[0] * v.values[2] >> 16);
            if (crossY < 0) {
                angle = (205887 << 1) - angle;
            }
        }
        Sprite dst = (Sprite) stick.slots[2];
        thesimspool.initRotation(ColoredLine.unitY(16), angle, 16, dst);
        stick.dirty = 1;
    }

    /**
     * Reads one value of a bundle stream: tag 0 is an object written in place, tag 1 is null, and
     * any tag from 2 up refers to an object read earlier.
     */
    public static Object readValue(byte marker, boolean markerInStream, boolean preferRel, Sprite s) {
        short tag = EntityBehavior.readCompressedShort(s);

        Object result;
        // When markerInStream is true, the type marker comes from the stream and the caller's marker
        // is ignored.
        if (tag == 0) {
            if (markerInStream) {
                marker = thesimspool.readByte(s);
            }
            // The pool index is claimed before the object is read, so objects nested inside it
            // take later indices.
            int base = s.values[2];
            s.values[2] += 1;
            Object[] pool = (Object[]) s.slots[4];

            Object direct;
            switch (marker) {
                // Negative markers read primitives; 1 to 24 pick a sprite kind filled by
                // readState, an array, a text or a number; -1, 0 and unknown markers give null.
                case -4:
                    direct = new Short(EntityBehavior.readCompressedShort(s));
                    break;
                case -3:
                    direct = new Byte(thesimspool.readByte(s));
                    break;
                case -2:
                    direct = new Boolean(readBoolean(s));
                    break;
                case -1:
                case 0:
                default:
                    direct = null;
                    break;
                case 1: {
                    Sprite g = new Sprite(48);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 2: {
                    Sprite g = new Sprite(163);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 3: {
                    // The stored count is scaled by 3 and offset by 4 into the palette length;
                    // stored 2 gives the length 10.
                    int length = (int)EntityBehavior.readCompressedShort(s) * 3 + 4;
                    direct = ColoredLine.readBytes(length, s);
                    break;
                }
                case 4: {
                    Sprite g = new Sprite(9);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 5: {
                    ColoredLine line = new ColoredLine();
                    line.readState(s);
                    direct = line;
                    break;
                }
                case 6: {
                    EntityBehavior eb = new EntityBehavior();
                    eb.readState(s);
                    direct = eb;
                    break;
                }
                case 7: {
                    Sprite g = new Sprite(154);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 8: {
                    short len = EntityBehavior.readCompressedShort(s);
                    // Marker 8 reads len << 3 entries, marker 11 reads len.
                    direct = ObjectUtil.readArray((int)len << 3, s);
                    break;
                }
                case 9: {
                    Sprite g = new Sprite(111);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 10: {
                    Sprite g = new Sprite(129);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 11: {
                    short len = EntityBehavior.readCompressedShort(s);
                    direct = ObjectUtil.readArray((int)len, s);
                    break;
                }
                case 12: {
                    Game text = new Game();
                    short length = EntityBehavior.readCompressedShort(s);
                    text.data = null;
                    // A text's data is a byte array of the given length.
                    text.data = ColoredLine.readBytes((int)length, s);
                    direct = text;
                    break;
                }
                case 13: {
                    Sprite g = new Sprite(149);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 14: {
                    Sprite g = new Sprite(153);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 15: {
                    Sprite g = new Sprite(102);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 16: {
                    Sprite g = new Sprite(34);
                    // The reference array is read without a marker byte, as marker 8; then count
                    // shorts are allocated and only the first is read.
                    short[] ref = (short[]) readValue((byte)8, false, false, s);
                    g.slots[0] = ref;
                    int count = ColoredLine.readInt(s);
                    short[] vec = new short[count];
                    g.slots[1] = vec;
                    short[] vecRef = (short[]) g.slots[1];
                    vecRef[0] = EntityBehavior.readCompressedShort(s);
                    direct = g;
                    break;
                }
                case 17: {
                    Sprite g = new Sprite(186);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 18:
                    direct = new Integer(ColoredLine.readInt(s));
                    break;
                case 19: {
                    short[] vec = new short[3];
                    thesimspool.readColor(s, vec);
                    direct = vec;
                    break;
                }
                case 20: {
                    Sprite g = new Sprite(96);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 21: {
                    Sprite g = new Sprite(193);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 22: {
                    Sprite g = new Sprite(212);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 23: {
                    Sprite g = new Sprite(47);
                    g.readState(s);
                    direct = g;
                    break;
                }
                case 24: {
                    Sprite g = new Sprite(66);
                    g.readState(s);
                    direct = g;
                    break;
                }
            }
            // Objects read in place also land in the pool, where later tags can refer to them.
            pool[base] = direct;
            result = direct;
        } else if (tag == 1) {
            result = null;
        } else {
            // tag - 2 counts first through the exported arrays of the child bundles in slots[2]
            // (values[3] entries each), then into this stream's own pool: with children exporting
            // 5 and 3, tag 9 gives 7, which skips the first child and returns entry 2 of the
            // second.
            short idx = (short)(tag - 2);
            int count = s.values[5];
            for (int i = 0; i < count; i++) {
                Sprite child = ((Sprite[]) s.slots[2])[i];
                if (child != null) {
                    if (idx < child.values[3]) {
                        return ((Object[]) child.slots[3])[idx];
                    }
                    idx -= child.values[3];
                }
            }
            // An index past the pool gives null.
            if (idx < s.values[4]) {
                result = ((Object[]) s.slots[4])[idx];
            } else {
                result = null;
            }
        }
        return result;
    }

    public static void setLinks(Sprite match, Sprite screen, Sprite view, Sprite page) {
        // Wires a page to its match, screen and view, the slots 2, 0 and 1 that update's cases
        // read.
        page.slots[2] = match;
        page.slots[0] = screen;
        page.slots[1] = view;
    }

    public static Sprite transformPoint(int w, int x, int y, int z, int shift, Sprite rotation) {
        // Rotation values are in the 4.28 scale resetRotation uses, so each product is shifted
        // down 28 bits and x, y, z keep their own scale.
        long rw = (long) rotation.values[0];

        int outX = (int)(rw * (long)x >> 28) - (int)((long)rotation.values[1] * w >> 28)
                - (int)((long)rotation.values[3] * y >> 28) + (int)((long)rotation.values[2] * z >> 28);

        int outY = (int)(rw * (long)y >> 28) - (int)((long)rotation.values[2] * w >> 28)
                + (int)((long)rotation.values[3] * x >> 28) - (int)((long)rotation.values[1] * z >> 28);

        int outZ = (int)(rw * (long)z >> 28) - (int)((long)rotation.values[3] * w >> 28)
                - (int)((long)rotation.values[2] * x >> 28) + (int)((long)rotation.values[1] * y >> 28);

        Sprite result = obtain(outX, outY, outZ);

        // The result is shifted down 28 - shift bits more: with the identity from resetRotation
        // and w 0, shift 28 returns (x, y, z) and shift 16 divides each by 4096.
        result.values[0] = result.values[0] >> (28 - shift);
        result.values[1] = result.values[1] >> (28 - shift);
        result.values[2] = result.values[2] >> (28 - shift);

        return result;
    }

    public static void markChanged(boolean flag, Sprite s) {
        // current is true when the low byte of dirty is 0; whenever flag differs from it, dirty
        // becomes 1 and offsetX 0, so flag false on a clean sprite marks it and flag true on a
        // dirty one clears offsetX.
        boolean current = (byte) s.dirty == 0;
        if (flag != current) {
            s.dirty = 1;
            s.offsetX = 0;
        }
    }

    /**
     * Resolves slotId and its subcodes recursively, creating bundle and info records on first use.
     * children holds at most 21 subcodes.
     */
    private static Sprite resolveSlot(int slotId, short language, int instanceData, Sprite library) {
        int[] children = new int[21];
        // Subcodes come from the fixed table in getDependencies.
        int childCount = getDependencies(slotId, children, library);
        Sprite entry = ColoredLine.getEntry(slotId, library);
        boolean exists = entry != null && thesimspool.isValid(entry);
        Sprite bundle;
        if (!exists) {
            Sprite archive = (Sprite) library.slots[0];
            // The bits call takes bundleBase from slotId masked with 1073709056 and shifted by 15;
            // the high bit, when set, adds a per-language offset.
            int bundleBase = thesimspool.bits(slotId, 1073709056, 15);
            int languageOffset = 0;
            if ((slotId & 0x80000000) != 0) {
                // The language's position among the five in registry slot 11 is added; indexOf
                // gives -1 for a language not listed, which is added as it is.
                languageOffset = indexOf(language, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[11]);
            }
            bundle = new Sprite(77);
            bundle.slots[0] = archive;
            // enabled holds the bundle's position in the archive's offset table at slots[2], which
            // loadBundle seeks to.
            bundle.enabled = (short) (bundleBase + languageOffset);
            bundle.values[5] = childCount;
            // The child bundle array has childCount entries; readValue searches it, in order, when
            // a tag refers to another bundle's objects.
            bundle.slots[2] = new Sprite[bundle.values[5]];
        } else {
            bundle = (Sprite) entry.slots[0];
        }

        int localizedChildren = 0;
        for (int i = 0; i < childCount; i++) {
            Sprite sub = resolveSlot(children[i], language, instanceData, library);
            // Only a new bundle records its children; an existing one keeps those it has, though
            // each child's count is still raised.
            if (!exists) {
                ((Sprite[]) bundle.slots[2])[i] = (Sprite) sub.slots[0];
            }
            // A child that is itself localised, or has localised children, marks this entry too.
            if ((sub.values[1] & 0x4000) != 0) {
                localizedChildren++;
            }
        }

        if (!thesimspool.isLoaded(bundle) && !ColoredLine.isActive(bundle)) {
            // A library.dirty of 0 queues the bundle to load later; otherwise it loads at once.
            boolean needsQueue = library.dirty == 0;
            // Low memory collects garbage before the bundle is queued or loaded.
            if (thesimspool.lowMemory) {
                Runtime.getRuntime().gc();
            }
            if (needsQueue) {
                Vector queue = (Vector) thesimspool.globals.slots[3];
                // dirty 1 is loadBundle's first stage, so queued and direct loads start alike.
                bundle.dirty = (byte)1;
                queue.addElement(bundle);
            } else {
                bundle.dirty = (byte)1;
                loadBundle(bundle);
            }
        }

        Sprite info;
        if (!exists) {
            int slotIdx = thesimspool.bits(slotId, 32767, 0);
            // A record left in the slot from before is reused rather than replaced.
            Sprite leftover = ((Sprite[]) library.slots[1])[slotIdx];
            Sprite newInfo;
            if (leftover == null) {
                newInfo = new Sprite(133);
                ((Sprite[]) library.slots[1])[slotIdx] = newInfo;
            } else {
                newInfo = leftover;
            }
            newInfo.slots[0] = bundle;
            newInfo.values[0] = slotId;
            ColoredLine.setLanguage(language, newInfo);
            if ((slotId & 0x80000000) != 0) {
                newInfo.values[1] = newInfo.values[1] | 0x4000;
            }
            info = newInfo;
        } else {
            info = entry;
        }

        // Counts the reference in the low 14 bits of values[1] (thesimspool.unload takes it back)
        // before the 0x4000 bit may be added, so that bit persists once set.
        info.values[1] = ObjectUtil.addMasked(info.values[1], 1, 16383, 0);
        if (localizedChildren > 0) {
            info.values[1] = info.values[1] | 0x4000;
        }
        return info;
    }

    public static void paintChildren(Sprite g, Sprite node) {
        // Walks the child list from slots[3] by slots[0], painting visible children in list order,
        // so later ones draw over earlier ones.
        Sprite child = (Sprite) node.slots[3];
        while (child != null) {
            if (ObjectUtil.isVisible(child)) {
                child.paint(g);
            }
            child = (Sprite) child.slots[0];
        }
    }

    public static void updateState(Sprite sprite) {
        // Moves a sprite to the state that follows its current one; types not listed do nothing.
        switch (sprite.type) {
            default:
                break;
            case 85: {
                // Type 85 only marks dirty, which makes update's replay case skip the rest of the
                // replay.
                sprite.dirty = (byte)1;
                break;
            }
            case 23: {
                Sprite player = (Sprite) ((Sprite) sprite.slots[2]).slots[3];
                // Dirty goes to state 4; otherwise a computer player goes to 2, a player who calls
                // shots to 3 and the rest to 5.
                if (sprite.dirty != 0) {
                    Game.gotoState(4, sprite);
                } else if (isComputer(player)) {
                    Game.gotoState(2, sprite);
                } else if (ObjectUtil.callsShots(player)) {
                    Game.gotoState(3, sprite);
                } else {
                    Game.gotoState(5, sprite);
                }
                break;
            }
            case 140: {
                Game.gotoState(10, sprite);
                break;
            }
            case 211: {
                Game.gotoState(13, sprite);
                break;
            }
            case 88: {
                Sprite stats = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
                Sprite match = (Sprite) sprite.slots[2];
                // An enabled match goes to state 13, records the result and routes an action: -48
                // in mode 0, or in mode 3 with a pending challenge; -47 outside mode 3 or without
                // flag 1 << 12 on slot 7; -25 otherwise. A match not enabled goes back to state 1.
                if (match.enabled != 0) {
                    Game.gotoState(13, sprite);
                    thesimspool.recordResult(match);
                    Sprite router = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[5];
                    if (ColoredLine.getMode(match) == 0 || (ColoredLine.getMode(match) == 3 && thesimspool.pendingIndex(stats) != -1)) {
                        thesimspool.routeAction(-48, router);
                    } else if ((ColoredLine.getMode(match) != 3) || !Game.hasFlag(1 << 12, (Sprite) match.slots[7])) {
                        thesimspool.pushAndRoute(-47, router);
                    } else {
                        thesimspool.pushAndRoute(-25, router);
                    }
                } else {
                    Game.gotoState(1, sprite);
                }
                break;
            }
            case 21: {
                // The sprite in slot 3 moves on first, then the shooter's state is picked as for
                // type 23 without the dirty case.
                updateState((Sprite) sprite.slots[3]);
                Sprite player = (Sprite) ((Sprite) sprite.slots[2]).slots[3];
                if (isComputer(player)) {
                    Game.gotoState(2, sprite);
                } else if (ObjectUtil.callsShots(player)) {
                    Game.gotoState(3, sprite);
                } else {
                    Game.gotoState(5, sprite);
                }
                break;
            }
            case 91: {
                // The forward part is cleared, the sprite leaves the active group, slot 6 is
                // hidden and slot 2 moved to y 286; a running slot 4 is cleared and its time set
                // to -1.
                Game.clear((Sprite) sprite.slots[5]);
                deactivate(sprite);
                setEnabled(false, (Sprite) sprite.slots[6]);
                thesimspool.setPosition(getLeft((Sprite) sprite.slots[2]), (short) 286, (Sprite) sprite.slots[2]);
                if (!Game.isStopped((Sprite) sprite.slots[4])) {
                    Game.clear((Sprite) sprite.slots[4]);
                    ((Sprite) sprite.slots[4]).values[2] = -1;
                }
                break;
            }
            case 161: {
                // Every player's entry advances, channel 1 restarts and the sprite goes back to
                // state 1.
                for (int i = 0; i < ((Sprite) sprite.slots[2]).values[7]; i++) {
                    updateState(((Sprite[]) ((Sprite) sprite.slots[0]).slots[14])[i]);
                }
                restartChannel(1, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0]);
                Game.gotoState(1, sprite);
                break;
            }
            case 49: {
                Game.gotoState(9, sprite);
                break;
            }
        }
    }

    public static short contentX(Sprite s) {
        // x of the first child of the view in slot 5; setContentY keeps it while changing y.
        return getLeft(thesimspool.nested(0, (Sprite) s.slots[5]));
    }

    public static void updateButtonStates(int choice, Sprite screen) {
        // The chosen entry's texts fill elements 8 and 9; elements 4, 5 and 6 are the button list
        // and its two buttons.
        Sprite entry = ((Sprite[])screen.slots[20])[choice];
        Sprite pack = (Sprite) screen.slots[2];
        Sprite linkLabel = (Sprite) ObjectUtil.element(8, pack);
        ObjectUtil.setText(new Game((Game) entry.slots[3]), linkLabel);
        Sprite descriptionLabel = (Sprite) ObjectUtil.element(9, pack);
        ObjectUtil.setText(new Game((Game) entry.slots[2]), descriptionLabel);
        Sprite buttons = (Sprite) ObjectUtil.element(4, pack);
        Sprite buyButton = (Sprite) ObjectUtil.element(5, pack);
        Sprite linkButton = (Sprite) ObjectUtil.element(6, pack);
        Sprite catalog = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[14];

        // Empties buttons before inserting, so the buy entry goes at 0 and the link entry at 0 or
        // 1 after it.
        if (ObjectUtil.isVisible(buyButton)) ColoredLine.removeItem(buttons, 0);
        if (ObjectUtil.isVisible(linkButton)) ColoredLine.removeItem(buttons, 0);

        int buyAction = 0;
        Game entryName = (Game) entry.slots[1];

        if (ColoredLine.isOn(catalog) && thesimspool.isReady(catalog)) {
            Game key = ColoredLine.text("MG_BUYURI_");
            boolean matched = ColoredLine.isSet(thesimspool.appProperty(Game.join(entryName.data, key)));
            // The buy action -20 is offered when the property built from the entry name and that
            // key is set and catalog.values[0] is not 2.
            if (matched && catalog.values[0] != 2) {
                buyAction = -20;
            }
        }
        setAction((byte) buyAction, buyButton);
        if (buyAction != 0) {
            thesimspool.insert(buttons, buyButton, 0);
        }

        int linkAction = 0;
        entryName = (Game) entry.slots[1];
        // A matched property sets -21 and skips the fallback; otherwise -16 unless
        // catalog.values[4] equals 2. When catalog is not enabled, linkAction stays 0.
        resolveLink: {
            if (ColoredLine.isOn(catalog)) {
                if (thesimspool.isReady(catalog)) {
                    Game key = ColoredLine.text("MG_CATURI_");
                    boolean matched = ColoredLine.isSet(thesimspool.appProperty(Game.join(entryName.data, key)));
                    if (matched && catalog.values[1] != 2) {
                        linkAction = -21;
                        break resolveLink;
                    }
                }
                if (catalog.values[4] == 2) {
                    linkAction = 0;
                } else {
                    linkAction = -16;
                }
            }
        }

        setAction((byte)linkAction, linkButton);
        if (linkAction != 0) {
            // The link button goes after the buy button when both are offered.
            thesimspool.insert(buttons, linkButton, buyAction == 0 ? 0 : 1);
        }

        // With any button left the first is selected and highlighted and slot 7 shown; with none,
        // slot 7 is hidden and slot 4 made unusable.
        if (buttons.values[1] > 0) {
            ObjectUtil.select(0, false, buttons);
            Sprite first = ObjectUtil.child(0, buttons);
            thesimspool.setSelected(true, first);
            if (buttons.values[1] > 1) {
                Sprite second = ObjectUtil.child(1, buttons);
                thesimspool.setSelected(false, second);
            }
            setEnabled(true, (Sprite) screen.slots[7]);
            Game.setUsable(true, (Sprite) screen.slots[4]);
        } else {
            setEnabled(false, (Sprite) screen.slots[7]);
            Game.setUsable(false, (Sprite) screen.slots[4]);
        }
    }

    public static void hide(Sprite sprite) {
        // Index 0 and bit 0x10 of values[4] are set together.
        ObjectUtil.setIndex(0, sprite);
        sprite.values[4] = sprite.values[4] | 0x10;
    }

    public static boolean advanceAnimations(int dt, Sprite world) {
        boolean any = false;
        Sprite table = (Sprite) ((Sprite) world.slots[10]).slots[5];
        // Like aimAtNearest, index 0 is skipped.
        for (int i = table.values[1] - 1; i > 0; i--) {
            Sprite ball = ((Sprite[]) table.slots[1])[i];
            // Only balls flagged 0x200 in values[17] animate; 1024 there marks one that has
            // finished.
            if ((ball.values[17] & 0x200) != 0) {
                // dt * 1000 is the factor for the 16.16 step: values[7] of 6554 with dt 1 advances
                // values[4] by 6554000 >> 16 = 100.
                int elapsed = dt * 1000;
                // A zero step snaps the ball to its end value in values[16].
                if (elapsed == 0) {
                    ball.values[4] = ball.values[16];
                }
                if (ball.values[4] == ball.values[16]) {
                    ball.values[17] = 1024;
                } else {
                    ball.values[4] = (int) (ball.values[4] + ((long) ball.values[7] * elapsed >> 16));
                    // The position is clamped only from above, so it stops exactly at values[16]
                    // when climbing to it.
                    if (ball.values[4] > ball.values[16]) {
                        ball.values[4] = ball.values[16];
                    }
                    ((Sprite) ball.slots[1]).values[0] = (int)((long)ball.values[10] * elapsed >> 16);
                    ((Sprite) ball.slots[1]).values[1] = (int)((long)ball.values[11] * elapsed >> 16);
                    ((Sprite) ball.slots[1]).values[2] = (int)((long)ball.values[12] * elapsed >> 16);
                    // The spin in values[10] to values[12], scaled the same way, rotates the
                    // orientation in slot 0.
                    ObjectUtil.rotate((Sprite) ball.slots[1], 16, (Sprite) ball.slots[0]);
                }
                boolean isDone = ball.values[17] == 1024;
                if (!isDone) {
                    any = true;
                }
                Sprite match = (Sprite) world.slots[10];
                // Any animating ball marks the match changed, even on the frame it finishes.
                ObjectUtil.setChanged(true, match);
            }
        }
        return any;
    }

    public static boolean sameVector(short[] a, short[] b) {
        return (b[0] == a[0]) && (b[1] == a[1]) && (b[2] == a[2]);
    }

    public static int textWidth(Game text, int start, int length, Sprite font) {
        // Measures with the flag set to true.
        return textWidth(text, start, length, true, font);
    }

	public static void selectNext(int count, boolean play, Sprite target) {
		Sprite font;
		Sprite view;
		int total;
		short wraps, skips;

		// Type 193 lists move the selection index values[2] by count among values[1] entries;
		// counters[3] allows wrapping and counters[4] skips entries whose counters[1] is 0.
		if (target.type == 193) {
			int start = target.values[2];
			int idx = start;
			total = target.values[1];
			wraps = target.counters[3];
			skips = target.counters[4];
			do {
				idx += count;
				int unwrapped = idx;
				// Stepping past either end lands on the other end; without wrapping that is undone
				// below.
				if (idx < 0) {
					idx = total - 1;
				}
				if (idx >= total) {
					idx = 0;
				}
				// With wrapping the search gives up after a full turn back to the start.
				if (wraps != 0) {
					if (idx == start) {
						break;
					}
				} else if (idx != unwrapped) {
					// Without wrapping the last step is undone: total 5, start 4 and count 1 end
					// at 4 again; a skipped entry there sends it back to the start.
					idx = unwrapped - count;
					if (skips != 0
							&& ((Sprite[]) target.slots[4])[idx].counters[1] == 0) {
						idx = target.values[2];
					}
					break;
				}
			} while (skips != 0
					&& ((Sprite[]) target.slots[4])[idx].counters[1] == 0);
			// When playing, the selection is first restored from values[3], then the item is
			// selected with its effects and -111 is posted; otherwise only the index is stored.
			if (play) {
				if (target.values[3] != target.values[2]) {
					target.values[2] = target.values[3];
				}
				ColoredLine.selectItem(idx, true, true, target);
				dispatchEvent(target, -111, 0, target);
			} else {
				target.values[2] = idx;
			}
			return;
		}
		int selected = -1;
		short[] delta = new short[2];
		Sprite[] children = (Sprite[]) target.slots[4];
		// Other lists take the first selectable child below the view (count 1) or the last one
		// above it, by the delta Game.computeDelta gives.
		if (count == 1) {
			for (int i = 0; i < target.values[1]; i++) {
				Game.computeDelta(delta, children[i], true, (Sprite) target.slots[7]);
				if (delta[1] > 0
						&& ObjectUtil.isSelectable(children[i])) {
					selected = i;
					break;
				}
			}
		} else {
			for (int i = target.values[1] - 1; i >= 0; i--) {
				Game.computeDelta(delta, children[i], false, (Sprite) target.slots[7]);
				if (delta[1] < 0
						&& ObjectUtil.isSelectable(children[i])) {
					selected = i;
					break;
				}
			}
		}
		if (selected >= 0) {
			// Children of type 149 scroll by whole steps; for example, with step 8 and
			// font.dirty 2, a forward move shifts by 10 and a backward move by -10.
			if (children[selected] instanceof Sprite
					&& ObjectUtil.isType(children[selected].type,
							(short) 149)) {
				font = (Sprite) children[selected].slots[2];
				view = (Sprite) target.slots[7];
				total = ColoredLine.fontHeight(font);
				Game.translate((short) 0,
						(short) (count * ((byte) font.dirty + total)), view);
			} else {
				// Other children are scrolled into view from the side they are coming from.
				Game.scrollIntoView(children[selected],
						count == 1, (Sprite) target.slots[7]);
			}
			refreshUnlessExcluded(target);
			dispatchEvent(target, -111, 0, target);
		}
	}

	private static boolean isBusy(Sprite panel) {
		// Not busy only when both slot 5 and slot 4 are active.
		if (isActive((Sprite) panel.slots[5])
				&& isActive((Sprite) panel.slots[4])) {
			return false;
		}
		return true;
	}



	/**
	 * Reacts to a pressed key for a screen of the given type; every path returns false.
	 */
	private static boolean handleAction(int action, Sprite target) {
		switch (target.type) {
		case 109:
			// Type 109 moves the cursor with repeat on and passes the key to the player, only
			// while nothing is pending, the view is not waiting and the overlay is at rest.
			if (target.values[0] == -1
					&& !ColoredLine.isWaiting((Sprite) target.slots[1])
					&& ObjectUtil.stateOf((Sprite) ((Sprite) target.slots[0]).slots[7]) == 0) {
				if (action == 1)
					ObjectUtil.moveCursor(0,
							true, (Sprite) target.slots[1]);
				else if (action == 2)
					ObjectUtil.moveCursor(2,
							true, (Sprite) target.slots[1]);
				else if (action == 3)
					ObjectUtil.moveCursor(1,
							true, (Sprite) target.slots[1]);
				else if (action == 4)
					ObjectUtil.moveCursor(3,
							true, (Sprite) target.slots[1]);
				ColoredLine.handleKey(action,
						0, 0, (Sprite) ((Sprite) target.slots[2]).slots[3]);
			}
			break;
		case 24:
			Sprite match = (Sprite) target.slots[13];
			// The held direction is stored and its hold time reset; update times it and
			// handleEvent reads it on release.
			match.values[4] = action;
			match.values[5] = 0;
			Sprite page = ((Sprite[]) target.slots[10])[target.values[5]];
			handleAction(action, page);
			break;
		case 67:
			if (action == 1) {
				ObjectUtil.moveCursor(0,
						true, (Sprite) target.slots[1]);
			} else if (action == 2) {
				ObjectUtil.moveCursor(2,
						true, (Sprite) target.slots[1]);
			} else if (action == 3) {
				ObjectUtil.moveCursor(1,
						true, (Sprite) target.slots[1]);
			} else if (action == 4) {
				ObjectUtil.moveCursor(3,
						true, (Sprite) target.slots[1]);
			}
			break;
		case 173:
			if (action == 5
					&& !thesimspool.isBusy((Sprite) target.slots[1])
					&& ObjectUtil.stateOf((Sprite) ((Sprite) target.slots[0]).slots[7]) == 0) {
				// Key 5 sets dirty, which stops the power slide in update's type-173 case.
				target.dirty = (short) 1;
			}
			break;
		default:
			return false;
		}
		return false;
	}

	public static void loadBundle(Sprite bundle) {
		Sprite archive;
		Sprite stream;
		int exported;
		int i;

		archive = (Sprite) bundle.slots[0];
		// The archive is prepared first, and its stream in slot 0 is lent to the bundle through
		// slots[1] only for this call.
		Game.prepare(archive);
		stream = (Sprite) archive.slots[0];
		// The stream is positioned only in stage 1, indexing slots[2] with enabled.
		if ((byte) bundle.dirty == 1) {
			ObjectUtil.seek(((int[]) archive.slots[2])[bundle.enabled],
					stream);
		}
		bundle.slots[1] = stream;
		if ((byte) bundle.dirty == 1) {
			// Stage 1 reads a boolean: true moves to stage 2, which this method does not advance
			// further, and false to stage 3.
			bundle.dirty = (short) (readBoolean(bundle) ? 2 : 3);
		}
		// exported stays 0 unless stage 3 runs in this call, so a stage-4 entry without it reads no
		// values.
		exported = 0;
		if ((byte) bundle.dirty == 3) {
			// Skips as many entries as were counted at the start; the next counts read whatever
			// comes after them.
			int skipped = readCompressedShort(bundle);
			for (i = 0; i < skipped; i++) {
				ColoredLine.readInt(bundle);
			}
			// Then come the number of exported values, kept in values[3] with an array in
			// slots[3], and the pool size for objects read in place, kept in values[4] with
			// slots[4].
			exported = readCompressedShort(bundle);
			bundle.values[3] = exported;
			bundle.slots[3] = new Object[bundle.values[3]];
			bundle.values[4] = readCompressedShort(bundle);
			bundle.slots[4] = new Object[bundle.values[4]];
			bundle.values[2] = 0;
			bundle.values[0] = 0;
			bundle.dirty = (short) 4;
		}
		if ((byte) bundle.dirty == 4) {
			// values[0] counts exported values read; readValue adds each object read in place to
			// the pool at values[2].
			while (bundle.values[0] < exported) {
				((Object[]) bundle.slots[3])[bundle.values[0]] = readValue(
						(byte) 0, true, true, bundle);
				bundle.values[0]++;
			}
			bundle.values[1] = 0;
			// The pool is dropped once all exports are read; only the exported array stays, and
			// stage 6 marks the bundle loaded.
			bundle.slots[4] = null;
			bundle.dirty = (short) 6;
		}
		bundle.slots[1] = null;
		if (thesimspool.lowMemory) {
			Runtime.getRuntime().gc();
		}
	}

	public static void closeStream(Sprite reader) {
		// A failing close is printed and ignored; the stream reference is cleared either way.
		try {
			((InputStream) reader.slots[2]).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		reader.slots[2] = null;
	}

	public static void applyTeamColors(int row, int group, boolean show,
			Sprite screen) {
		ColoredLine.applyColors(row, group, show, -1,
				screen);
	}

	/**
	 * Reflects background's position about target: with centre 50 and background 30 the ball lands
	 * at 70.
	 */
	public static void mirror(Sprite background, Sprite target) {
		Sprite rules = (Sprite) getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[6];
		// rules.values[9] of 0 is passed to placeBall as its flag, and ball 0 is placed.
		boolean onEvent = rules.values[9] == 0;
		int x = ((Sprite) target.slots[3]).values[1] + (((Sprite) target.slots[3]).values[1] - background.values[1]);
		int z = ((Sprite) target.slots[3]).values[3] + (((Sprite) target.slots[3]).values[3] - background.values[3]);
		Game.placeBall(0, x, z, onEvent, true,
				(Sprite) getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[5]);
	}

	public static void reset(Sprite screen) {
        Sprite animation;
        // Hides slot 28 and returns each animation to no target (slots[0] null, values[0] -1) at
        // phase 0; slots 23 and 24 are also stopped.
        setEnabled(false, (Sprite) screen.slots[28]);
        animation = (Sprite) screen.slots[23];
        animation.slots[0] = null;
        animation.values[0] = -1;
        Game.stop((Sprite) screen.slots[23]);
        thesimspool.setPhase(0, (Sprite) screen.slots[23]);
        animation = (Sprite) screen.slots[24];
        animation.slots[0] = null;
        animation.values[0] = -1;
        Game.stop((Sprite) screen.slots[24]);
        thesimspool.setPhase(0, (Sprite) screen.slots[24]);
        animation = (Sprite) screen.slots[22];
        animation.slots[0] = null;
        animation.values[0] = -1;
        thesimspool.setPhase(0, (Sprite) screen.slots[22]);
        // Children of slot 27 are counted by walking its list, then each is hidden by position.
        short count = 0;
        for (Sprite node = (Sprite) ((Sprite) screen.slots[27]).slots[3]; node != null; node = (Sprite) node.slots[0]) {
            count++;
        }
		for(int i = 0; i < count; i++){
			setEnabled(false, thesimspool.nested(i, (Sprite) screen.slots[27]));
		}
        // values[9] is cleared before the five animations in slot 26 are reset.
        screen.values[9] = 0;
        for(int i = 0; i < 5; i++){
			animation = ((Sprite[]) screen.slots[26])[i];
			animation.slots[0] = null;
			animation.values[0] = -1;
			thesimspool.setPhase(0, ((Sprite[]) screen.slots[26])[i]);
		}
		animation = (Sprite) screen.slots[25];
		animation.slots[0] = null;
        animation.values[0] = -1;
        thesimspool.setPhase(0, (Sprite) screen.slots[25]);
        ColoredLine.reset((Sprite) screen.slots[15]);
        rebuildPanel(screen);
		// Type 18 screens come back as overlays, others as screens.
		if (screen.type != 18) {
			thesimspool.showScreen(screen);
		} else {
			thesimspool.showOverlay(screen);
		}
	}

	public static int indexOf(short language, Sprite languages) {
		// Five language codes are compared in order; -1 when none matches.
		for (int i = 0; i < 5; i++) {
			if (language == ((short[]) languages.slots[0])[i])
				return i;
		}
		return -1;
	}

	public static void rebuildPanel(Sprite screen) {
		Game text;
		Game source;
		Sprite profile;

		text = new Game();

		// values[13] of 2 shows the profile's name then element 29; 3 shows the last pending
		// message (element 23 + index) and counts it, or the rank band's text (element 17 + band);
		// any other value picks element 15 or 16 at random.
		if (2 == screen.values[13]) {
			source = (Game) ObjectUtil.element(29, (Sprite) screen.slots[2]);
			thesimspool.append(((Game) ((Sprite) thesimspool.session().slots[2]).slots[3]).data,
					text);
			thesimspool.append(source.data, text);
		} else if (3 == screen.values[13]) {
			profile = (Sprite) thesimspool.session().slots[2];
			if (ObjectUtil.hasPending(profile)) {
				source = (Game) ObjectUtil.element(
						23 + lastPending(profile), (Sprite) screen.slots[2]);
				ColoredLine.incrementCounter(profile);
			} else {
				source = (Game) ObjectUtil.element(
						17 + rankBand(profile), (Sprite) screen.slots[2]);
			}
			ObjectUtil.assign(source, text);
		} else {
			source = (Game) ObjectUtil.element(
					15 + randomInRange((short) 0, (short) 1), (Sprite) screen.slots[2]);
			ObjectUtil.assign(source, text);
		}
		((Sprite) screen.slots[15]).values[6] = 3000;
		// Slot 15 was given 3000 in values[6], the limit update's type-104 case waits for, before
		// the label is set and reset.
		Game.setLabel(text, null, (Sprite) screen.slots[15]);
		ColoredLine.reset((Sprite) screen.slots[15]);
	}

	public static short[] copyInto(short[] source, short[] target) {
		target[0] = source[0];
		target[1] = source[1];
		target[2] = source[2];
		return target;
	}

	public static void resetState(Sprite sprite) {
		switch (sprite.type) {
		// Most types just clear dirty; 17 also sets values[1] to -1 and deactivates slot 0, 201
		// and 162 reset a part of the current match, and 60 and 74 are left as they are.
		case 17:
			sprite.dirty = (short) 0;
			sprite.values[1] = -1;
			deactivate((Sprite) sprite.slots[0]);
			break;
		case 201:
			sprite.dirty = (short) 0;
			((Sprite) getMatch(
					(Sprite) ((Sprite) Game.getRoot()
							.slots[9]).slots[7])
							.slots[1]).enabled = (short) 0;
			break;
		case 162:
			sprite.dirty = (short) 0;
			((Sprite) getMatch(
					(Sprite) ((Sprite) Game.getRoot()
							.slots[9]).slots[7])
							.slots[3]).values[2] = 0;
			break;
		case 204:
			sprite.dirty = (short) 0;
			ColoredLine.showModeIcon(false, sprite);
			break;
		case 60:
		case 74:
		    break;
		case 62:
		    sprite.dirty = (short) 0;
		    break;
		case 45:
		    sprite.dirty = (short) 0;
		    // Type 45 also resets the registry's slot 10.
		    resetState((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[10]);
		    break;
		default:
		    sprite.dirty = (short) 0;
		    return;
		}
	}

	private static int getFoulCount(Sprite player, Sprite rules) {
		int id;
		id = Game.getId(player);
		// Reads the 2-bit field for the player's id from values[7]; at id 2 this takes bits
		// 4 and 5, so 0x30 gives 3.
		return (3 << ((id) * 2) & rules.values[7]) >> ((id) * 2);
	}

	public static void commitDrop(Sprite state) {
		int idx;
		Sprite target;
		Sprite target2;
		Sprite current;
		// values[8] of 1 scrolls the list in slot 19 to the height of slot 15's view (0 without
		// slot 15); other values release it.
		thesimspool.beginDrop(state);
		if (state.values[8] == 1) {
			short drop = 0;
			if ((Sprite) state.slots[15] != null) {
				drop = Game.getHeight((Sprite) ((Sprite) state.slots[15]).slots[9]);
			}
			thesimspool.scrollTo((Sprite) state.slots[19], 0, drop);
		} else {
			ColoredLine.release((Sprite) state.slots[19]);
		}
		if ((Sprite) state.slots[7] != null) {
			// The dragged item at values[7] loses its flag, and both it and the drag marker in
			// slot 7 are hidden.
			idx = state.values[7];
			target = ObjectUtil.child(idx,
					(Sprite) state.slots[19]);
			ObjectUtil.setFlag(state.values[7], false,
					(Sprite) state.slots[19]);
			refreshUnlessExcluded((Sprite) state.slots[19]);
			setEnabled(false, target);
			setEnabled(false, (Sprite) state.slots[7]);
			// update the item at the location it was dropped.
			target = (Sprite) state.slots[19];
			target2 = (Sprite) ((Sprite) state.slots[7]).slots[2];
			current = (Sprite) target.slots[1];
			// When the parent list holds more than one item and the target differs from the drop
			// point, slot 19's sprite is unlinked and relinked after the drop point, becoming the
			// tail when the drop point was last.
			if ((Sprite) current.slots[2] != (Sprite) current.slots[3] && target != target2) {
				removeFromList(target, current);
				Sprite next = (Sprite) target2.slots[0];
				if (next == null) {
					current.slots[2] = target;
				}
				target.slots[0] = next;
				target2.slots[0] = target;
			}
			refreshUnlessExcluded(target);
		}
	}

	public static void deactivate(Sprite target) {
		// Removes target from the root's slots[6], the group initState creates with 111.
		thesimspool.removeChild(target, (Sprite) Game.getRoot().slots[6]);
	}

	/**
	 * Lays children top to bottom; if they overflow the list less padding, arrows is pinned to
	 * the bottom edge and the visible height is cut to whole children.
	 */
	public static void arrange(Sprite list, int padding) {
		Sprite arrows;
		Sprite view;
		Sprite child;
		Sprite endArrow;
		Sprite startArrow;
		int y, n;
		int listHeight, height, room;
		arrows = thesimspool.nested(0, list);
		view = thesimspool.nested(1, list);
		endArrow = thesimspool.nested(0, arrows);
		startArrow = thesimspool.nested(1, arrows);
		listHeight = Game.getHeight(list);
		room = Game.getHeight(arrows);
		list.slots[5] = endArrow;
		list.slots[6] = startArrow;
		list.slots[7] = view;
		y = 0;
		n = list.values[1];
		// First pass: every child is bound under the view and stacked from y 0, keeping its x.
		for (int i = 0; i < n; i++) {
			child = ((Sprite[]) list.slots[4])[i];
			height = Game.getHeight(child);
			Game.bindTo(view, child);
			short x = getLeft(child);
			thesimspool.setPosition(x, (short) y, child);
			y += height;
		}
		if (y > listHeight - padding) {
			thesimspool.setPosition(getLeft(arrows), (short) (listHeight - room), arrows);
			height = 0;
			room = Game.getHeight(arrows);
			short reserved = (short) padding;
			// Room below the arrows is the list height less the larger of padding and the arrows'
			// height.
			if (room > reserved) {
				reserved = (short) room;
			}
			room = listHeight - reserved;
			for (int i = 0; i < n; i++) {
				child = ((Sprite[]) list.slots[4])[i];
				padding = Game.getHeight(child);
				if (height + padding <= room) {
					height += padding;
				} else {
					if (child instanceof Sprite
							&& ObjectUtil.isType(child.type,
									(short) 149)) {
						n = ColoredLine.fontHeight(
								(Sprite) child.slots[2]);
						// A type-149 child that only partly fits adds whole lines: room 100,
						// height so far 70 and a line of 12 add 24, giving 94.
						height += (room - height) / n * n;
					}
					break;
				}
			}
			// If not even the first child fits, the height falls back to the list height minus
			// reserved.
			if (height > 0) {
				room = height;
			}
		} else {
			room = listHeight;
		}
		y = room;
		// The view is as wide as the list and as tall as the computed room.
		ObjectUtil.setSize(getWidth(list), (short) y, view);
		Game.layout(list);
	}

	public static void applyMotion(Sprite target, Sprite motion) {
		((Sprite) motion.slots[7]).values[1] = 0;
		// The velocity in motion slot 7 is applied with its vertical part zeroed first, and the
		// spin in slot 6 is added to values[10] to values[12].
		ColoredLine.setVelocity(((Sprite) motion.slots[7]).values[0],
				((Sprite) motion.slots[7]).values[1],
				((Sprite) motion.slots[7]).values[2], target);
		int[] values = target.values;
		int dx = ((Sprite) motion.slots[6]).values[0];
		int dy = ((Sprite) motion.slots[6]).values[1];
		int dz = ((Sprite) motion.slots[6]).values[2];
		values[10] = dx + target.values[10];
		target.values[11] = target.values[11] + dy;
		target.values[12] = target.values[12] + dz;
		ColoredLine.updateMoving(target);
	}

	// Moves the zero-terminated text left by count characters, starting at index.
	public static void shiftLeft(int index, int count, Game text) {
		// Copying stops after the 0 terminator itself is copied: removing 1 at index 1 of "abc"
		// leaves "ac"; the text needs a 0 at or after index + count.
		do {
			text.data[index] = text.data[index + count];
		} while (text.data[index++] != 0);
	}

	public static int max(int before, int after) {
		if (before > after)
			return before;
		return after;
	}

	/**
	 * The overlay is shown only while the global flag is set, the mode is 5, 6 or 7, and the
	 * aim path is dirty. Its marker stands at the ghost ball's top left (its centre less the
	 * radius), as the balls' markers do (ColoredLine.invalidate).
	 */
	public static void updateOverlay(Sprite board) {
		boolean shown;
		Sprite aim;
		aim = (Sprite) ((Sprite) board.slots[13]).slots[1];
		if (((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).enabled != 0) {
			int mode = ObjectUtil.stateOf((Sprite) board.slots[13]);
			if ((mode == 5 || mode == 6 || mode == 7)
					&& aim.dirty != 0) {
				shown = true;
			} else {
				shown = false;
			}
		} else {
			shown = false;
		}
		if (shown) {
			// The ghost ball in slot 1 of the aim path gives the position.
			aim = (Sprite) aim.slots[1];
			ObjectUtil.moveTo(
					toScreen(aim.values[4] - 2114,
							board),
					toScreen(aim.values[6] - 2114,
							board),
					(Sprite) board.slots[6]);
		}
		setEnabled(shown, (Sprite) board.slots[6]);
	}

	// Draws the image region clipped to the canvas, mirrored as requested.
	public static void drawClipped(Sprite image, short x, short y,
			short srcX, short srcY, short width, short height, boolean flipX,
			boolean flipY, Sprite canvas) {
		short clipX;
		short clipY;
		short clipW;
		short clipH;
		short frameX;
		short frameY;
		int transform;
		Image frameImg;

		transform = 0;

		frameX = (short) (x + canvas.index);
		frameY = (short) (y + canvas.originX);
		clipX = frameX;
		clipY = frameY;
		clipW = width;
		clipH = height;
		// canvas.dirty 0 means a clip is kept in offsetY (left), width (top), visible (width) and
		// offsetX (height), and the frame is cut to it: frame 10..50 against clip 20..120 gives
		// clipX 20 and clipW 30.
		if (canvas.dirty == 0) {
			short clipLeft = canvas.offsetY;
			short clipTop = canvas.width;
			int clipRight = clipLeft + canvas.visible;
			int clipBottom = clipTop + canvas.offsetX;
			clipX = frameX;
			clipY = frameY;
			clipW = width;
			clipH = height;
			if (clipLeft > frameX)
				clipX = clipLeft;
			if (clipTop > frameY)
				clipY = clipTop;
			if (clipRight > frameX + width) {
				clipRight = frameX + width;
			}
			if (clipBottom > frameY + height) {
				clipBottom = frameY + height;
			}
			clipW = (short) (clipRight - clipX);
			clipH = (short) (clipBottom - clipY);
		}
		// Nothing is drawn when the clip leaves no area.
		if (clipW <= 0 || clipH <= 0) {
			return;
		}
		int ax, ay;
		short drawX = clipX;
		short drawY = clipY;
		short drawWidth = clipW;
		if (flipX) {
			// 2 and 1 are MIDP's TRANS_MIRROR and TRANS_MIRROR_ROT180; together they make 3,
			// TRANS_ROT180.
			transform = 2;
			// A mirrored axis takes the source from the opposite edge, so the part cut on the
			// right comes from the left of the source.
			ax = srcX + (frameX + width - (drawX + drawWidth));
		} else {
			ax = srcX + (drawX - frameX);
		}
		if (flipY) {
			transform |= 0x1;
			ay = srcY + (frameY + height - (drawY + clipH));
		} else {
			ay = srcY + (drawY - frameY);
		}
		frameImg = thesimspool.imageOf(image);
		thesimspool.setClip(drawX, drawY, drawWidth, clipH, canvas);
		// Untransformed draws place the whole image so its point (srcX, srcY) lands on the frame
		// position, and the clip set above cuts it.
		if (transform != 0) {
			((Graphics) canvas.slots[7]).drawRegion(frameImg,
					ax, ay, drawWidth, clipH, transform, drawX, drawY, 20);
		} else {
			((Graphics) canvas.slots[7]).drawImage(frameImg,
					drawX - ax, drawY - ay, 20);
		}
	}

	public static short[] copy(short[] source) {
		short[] result;
		result = new short[2];

		result[0] = source[0];
		result[1] = source[1];

		return result;
	}

	// Fills dependents with the codes that follow the given code and returns their number.
	public static int getDependencies(int id, int[] dependents, Sprite library) {
		// Unlisted ids have no dependents and return 0; the longest list has 21 entries, the size
		// callers allocate.
		int count = 0;

		switch (id) {
		case -2145255361:
			count = 1;
			dependents[0] = 262152;
			break;
		case -2144927679:
		case -2144763838:
			count = 1;
			dependents[0] = -2145091520;
			break;
		case 32769:
			count = 1;
			dependents[0] = 131076;
			break;
		case 98307:
			count = 1;
			dependents[0] = -2145255361;
			break;
		case 360459:
			dependents[0] = 393228;
			count = 2;
			dependents[1] = 1146915;
			break;
		case 393228:
			dependents[0] = -2144763838;
			count = 2;
			dependents[1] = -2145255361;
			break;
		case 425997:
			count = 1;
			dependents[0] = -2145255361;
			break;
		case 655380:
			// Id 655380 depends on colorHandle's and itemHandle's results for profile 0, so its
			// list follows the session.
			dependents[0] = colorHandle((Sprite) thesimspool.session().slots[2]);
			count = 2;
			dependents[1] = thesimspool.itemHandle((Sprite) thesimspool.session().slots[2]);
			break;
		case 1146915:
			count = 1;
			dependents[0] = -2145255361;
			break;
		case 1179684:
		case 1245222:
		case 1277991:
		case 1310760:
		case 1343529:
		case 1376298:
		case 1409067:
		case 1441836:
		case 1507374:
		case 1540143:
		case 1572912:
		case 1703988:
		case 1736757:
		case 1769526:
		case 1835064:
		case 1867833:
		case 1900602:
		case 1933371:
		case 1966140:
		case 2031678:
			dependents[0] = -2145255361;
			dependents[1] = -2145091520;
			dependents[2] = 163845;
			dependents[3] = -2144927679;
			dependents[4] = 131076;
			count = 6;
			dependents[5] = 98307;
			break;
		case 1474605:
			dependents[0] = -2145255361;
			dependents[1] = -2145091520;
			dependents[2] = 163845;
			dependents[3] = -2144927679;
			dependents[4] = 131076;
			dependents[5] = 98307;
			dependents[6] = 655380;
			dependents[7] = 688149;
			dependents[8] = 720918;
			dependents[9] = 753687;
			dependents[10] = 786456;
			dependents[11] = 819225;
			dependents[12] = 851994;
			dependents[13] = 884763;
			dependents[14] = 917532;
			dependents[15] = 950301;
			dependents[16] = 983070;
			dependents[17] = 1015839;
			dependents[18] = 1048608;
			dependents[19] = 1081377;
			count = 21;
			dependents[20] = 1114146;
			break;
		case 1605681:
		case 1802295:
			dependents[0] = -2145255361;
			dependents[1] = -2145091520;
			dependents[2] = 163845;
			dependents[3] = -2144927679;
			dependents[4] = 131076;
			dependents[5] = 98307;
			count = 7;
			dependents[6] = 327690;
			break;
		case 1638450:
			dependents[0] = -2145255361;
			dependents[1] = -2145091520;
			dependents[2] = 163845;
			dependents[3] = -2144763838;
			dependents[4] = 294921;
			dependents[5] = 98307;
			dependents[6] = 360459;
			dependents[7] = 393228;
			dependents[8] = 425997;
			dependents[9] = 1146915;
			count = 11;
			dependents[10] = 655380;
			break;
		case 1998909:
			count = 1;
			dependents[0] = -2145255361;
			break;
		default:
			break;
		}
		return count;
	}

	/**
	 * Type 6 settles the whole match only in mode 0 or 3; other types are just marked enabled.
	 */
	public static void settleMatch(Sprite target) {
		Sprite record;
		int i;

		switch (target.type) {
		case 6:
			if (ColoredLine.getMode((Sprite) target.slots[0]) == 0
					|| 3 == ColoredLine.getMode((Sprite) target.slots[0])) {
				settleMatch((Sprite) target.slots[0]);
				record = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
				do {
					// Each loop runs until the call it repeats leaves nothing to find: pending
					// results are marked done with their stored values, then new ones marked seen,
					// then the profile's pending counters advanced.
					i = thesimspool.pendingIndex(record);
					if (-1 == i)
						break;
					Game.markDone(i, ((int[]) record.slots[8])[i], record);
				} while (true);
				record = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
				do {
					i = Game.nextIndex(record);
					if (-1 == i)
						break;
					Game.markSeen(i, record);
				} while (true);
				record = (Sprite) thesimspool.session().slots[2];
				while (ObjectUtil.hasPending(record)) {
					ColoredLine.incrementCounter(record);
				}
				// Won cup rounds 0 to 2 also save the match.
				if (wonCupRound((Sprite) target.slots[0]))
					saveMatch(target);
			}
			break;
		default:
			target.enabled = (short) 1;
			break;
		}
	}

	public static boolean wonCupRound(Sprite match) {
		// True only for a stopped mode-0 match whose cup round is 0, 1 or 2.
		if (Game.isStopped(match)
				&& ColoredLine.getMode(match) == 0
				&& ColoredLine.cupRound(match) > -1
				&& ColoredLine.cupRound(match) < 3) {
			return true;
		}
		return false;
	}
    
  	/**
  	 * Registers profile as its team's holder (manager.slots[5]); its partner (slots[1] with the
  	 * first of slots[4], slots[3] with the second) first gives up the team it holds if another.
  	 */
  	public static void registerWithTeam(Sprite profile, Sprite manager) {
        int team;
        int partnerTeam;
        Sprite partnerTeamObject;
        Sprite partner;
        Sprite teamObject;
        
        if (profile == (Sprite) manager.slots[1]) {
            partner = ((Sprite[]) manager.slots[4])[0];
        } else if (profile == ((Sprite[]) manager.slots[4])[0]) {
            partner = (Sprite) manager.slots[1];
        } else if (profile == (Sprite) manager.slots[3]) {
            partner = ((Sprite[]) manager.slots[4])[1];
        } else {
            partner = (Sprite) manager.slots[3];
        }

        partnerTeam = partner.values[0];
        partnerTeamObject = thesimspool.getTeam(partnerTeam, manager);
        team = profile.values[0];
        teamObject = thesimspool.getTeam(team, manager);
        // The partner gives up its team only when that is a different team, it has a pack and the
        // partner is the one registered for it.
        if (team != partnerTeam && thesimspool.hasPack(partnerTeamObject) && partner == ((Sprite[])manager.slots[5])[partnerTeam]) {
            thesimspool.detach(partner, manager);
        }
        // Replacing someone else on a linked team refreshes it.
        if (((Sprite[]) manager.slots[5])[team] != profile
                && thesimspool.isLinked(teamObject)) {
            refreshUnlessExcluded(teamObject);
        }
        // A team with no pack and no pending pictures drops its caches.
        if (!thesimspool.hasPack(teamObject)
                && teamObject.counters[1] == 0) {
            ColoredLine.clearCaches(teamObject);
        }
        ((Sprite[]) manager.slots[5])[team] = profile;
        // A linked team is assigned at once; one with a pack waits for its pictures, which
        // update's type-175 case applies; otherwise the manager is rebuilt.
        if (thesimspool.isLinked(teamObject)) {
            ObjectUtil.assignTo(profile, teamObject);
        } else if (thesimspool.hasPack(teamObject)) {
            ColoredLine.awaitTeamPictures(team, manager);
        } else {
            thesimspool.rebuild(manager);
        }
    }

  	public static void writeBoolean(boolean value, Sprite stream) {
        // Written as one byte, 1 or 0; readBoolean treats any non-zero byte as true.
        if (value) {
            ObjectUtil.writeByte((byte) 1, stream);
        } else {
            ObjectUtil.writeByte((byte) 0, stream);
        }
    }




	public static void setEnabled(boolean on, Sprite n)
	{
	  	// Type 25 always stores the state and marks dirty; 35 binds or unbinds its first element
	  	// under the root; 71 passes it to slot 2; 192 uses visible; other types keep it in dirty
	  	// and refresh only on a change.
	  	switch (n.type)
	 	{
			case 25: // '\031'
			 	n.enabled = (short)(on ? 1 : 0); n.dirty = 1;
			 	break;
			 	
		    case 35: // '#'
		     	Sprite target = (Sprite) ObjectUtil.element(0, (Sprite) ((Sprite) n.slots[0]).slots[0]);
		     	if(on) Game.bindTo(Game.getRoot(), target);
		     	else	 Game.bindTo(null, target);
		     	n.dirty = (short)(on ? 1 : 0);
		     	break;
		     	
		    case 71: // 'G'
		     	if((Sprite) n.slots[2] != null) setEnabled(on, (Sprite) n.slots[2]);
		     	break;
		 	
		    case 192: // '\300'
		     	n.visible = (short)(on ? 1 : 0);
		     	break;
			 	
		    default:
			 	if (n.dirty != (short)(on ? 1 : 0))
			 	{
			        n.dirty = (short)(on ? 1 : 0);
					if (n.type == 149 && isActive(n) && n.visible != 0) refreshUnlessExcluded(n);
					refreshUnlessExcluded(n);
			 	}
		     	break;
	        }
	}

	public static void advanceSlide(int i, Sprite n)
	{
		// Elapsed time is capped at 1000 ms and turned into 16.16 by << 16 >> 10, times 64: 500 ms
		// adds 32000, about 0.49.
		if(i >= 1000) i = 1000;
		i = i << 16 >> 10;
		// offsetX 0 means moving down; reaching 1.0 turns it down and 0 turns it up, so a full
		// sweep takes 1024 ms.
		if(n.offsetX == 0) i = -i;
		i = n.values[3] + i;
		if(i > 0x10000) { i = 0x10000; n.offsetX = 0; }
		else if(i < 0)  { i = 0; n.offsetX = 1; }
		Game.setPower(i, n);
	}

	public static boolean isComputer(Sprite player)
	{
		if(player.type != 14) return false;
		else return true;
	}

	public static void setHovered(boolean on, Sprite n)
	{
		// Only a change acts; gaining hover sends the code in values[1] and stores the resolved
		// anchor point in slots[8] before committing it.
		if(n.counters[1] != (short)(on ? 1 : 0))
		{
		    n.counters[1] = (short)(on ? 1 : 0);
		    if(on)
			{
			    sendIfValid(n.values[1], true, n);
			    short anchor[] = (short[])n.slots[8];
			    short point[] = Game.resolvePoint(getWidth(n), Game.anchorOf(n));
			    anchor[0] = point[0];
			    anchor[1] = point[1];
			    Game.commitPoint(n);
		    } else
			{
				copy(Game.resolvePoint(getWidth(n), Game.anchorOf(n)));
		    }
		}
	}

	public static int[] zeroArray(int i)
	{
		int array[] = new int[i];
		for(int j = 0; j < i; j++) array[j] = 0;
		return array;
	}

	public static boolean isCellMarked(int i, Sprite n)
	{
		// Bit 1 of the rules' values[3] hides every mark; in mode 2 the potted flag of the cell's
		// ball is returned as is, elsewhere only for available balls.
		if((((Sprite)n.slots[0]).values[3] & 2) != 0) return false;
		if(ColoredLine.getMode(getMatch((Sprite)((Sprite)Game.getRoot().slots[9]).slots[7])) == 2)
		{
		    return ((boolean[])((Sprite)n.slots[0]).slots[0])[((int[])n.slots[1])[i]];
		} else
		{
		    if(thesimspool.isAvailable(((int[])n.slots[1])[i], (Sprite)n.slots[0])) return ((boolean[])((Sprite)n.slots[0]).slots[0])[((int[])n.slots[1])[i]];
		    else return false;
		}
	}

	public static short alignOffset(byte align, short size, short content)
	{
		short delta = 0;
		if(align != 0)
		{
		    // align of 0 gives no delta, 1 gives half of size - content, any other value gives the
		    // full difference.
		    delta = (short)(size - content);
		    // size 100 and content 40 give 30 for align 1 and 60 for align 2.
		    if(align == 1) delta = (short)(delta >> 1);
		}
		return delta;
	}

	public static void initState(Sprite root)
	{
		// The root becomes the global root in globals slot 0 and in its own slot 4, with a
		// 26-entry short table, a 2-entry point and a new 111 group in slot 6.
		Game.prepare(root);
		root.index = -1;
		root.slots[7] = new short[26];
		root.values[1] = 0;
		root.counters[3] = 1;
		root.counters[4] = 0;
		root.slots[8] = new short[2];
		root.slots[6] = new Sprite(111);
		thesimspool.globals.slots[0] = root;
		root.slots[4] = root;
		short rect[] = ColoredLine.getRect(thesimspool.screenLayout);
		// The root covers the layout rectangle; keys 22, 23 and 25 map to 6, and 20 and 24 to 5.
		Game.setRect(rect[0], rect[1], rect[2], rect[3], root);
		ColoredLine.mapKey(22, 6, root);
		ColoredLine.mapKey(23, 6, root);
		ColoredLine.mapKey(20, 5, root);
		ColoredLine.mapKey(24, 5, root);
		ColoredLine.mapKey(25, 6, root);
	}

	public static void setAction(byte action, Sprite control)
	{
		// handleSpecial runs this action for -125 with param 0.
		control.counters[4] = action;
	}

	public static void clearSlots(Sprite screen)
	{
		((Sprite)screen.slots[21]).slots[0] = null;
		((Sprite)screen.slots[21]).values[0] = -1;
		// Slots 21 and 22 lose their targets and go back to phase 0, and all 16 text entries in
		// slot 20 are cleared before release.
		ColoredLine.reset((Sprite)screen.slots[21]);
		thesimspool.setPhase(0, (Sprite)screen.slots[21]);
		for(int i = 0; i < 16; i++)
			((Game[])screen.slots[20])[i] = null;
		((Sprite)screen.slots[22]).slots[0] = null;
		((Sprite)screen.slots[22]).values[0] = -1;
		ColoredLine.reset((Sprite)screen.slots[22]);
		thesimspool.setPhase(0, (Sprite)screen.slots[22]);
		if(screen.type != 18) thesimspool.releaseEntity(screen);
		else			 thesimspool.releaseMenu(screen);
	}

	public static Sprite getMatch(Sprite n)
	{
		return (Sprite)n.slots[0];
	}

	public static int levelValue(int i, int level, Sprite n)
	{
		switch (level)
		{
		   case 0: // '\0'
			   // Levels 0, 1 and 2 scale from 0, 5242880 and 10485760 (0, 80.0 and 160.0 in 16.16)
			   // with the same 1441792 (22.0); any other level gives 0x80000001.
			   i = ObjectUtil.scaleValue(i, 0, 1441792, n);
			   break;

		   case 1: // '\001'
			   i = ObjectUtil.scaleValue(i, 5242880, 1441792, n);
			   break;

		   case 2: // '\002'
			   i = ObjectUtil.scaleValue(i, 10485760, 1441792, n);
		       break;

		   default:
			   i = 0x80000001;
		   	   break;
		}
		return i;
	}

	public static void attachTo(Sprite linked, Sprite sprite)
	{
	    // moveInPocket passes null to detach a ball from its pocket.
	    sprite.slots[2] = linked;
	}

	private static void tickCountdown(int elapsed, Sprite node)
	    {
	       int cycleBase;

	       // values[3] is the phase: 0 and 1 count down the delay in values[4], and once it runs
	       // out they switch to 2 and fall through in the same call; other phases do nothing.
	       switch (node.values[3])
	       {
	       case 0:
	           if (node.values[4] <= elapsed)
	           {
	               node.values[3] = 2;
	               break;
	           }
	           else
	           {
	               node.values[4] -= elapsed;
	        	   return;
	           }

	       case 1:
	           if (node.values[4] <= elapsed)
	           {
	               node.values[3] = 2;
	               break;
	           }
	           else
	           {
	               node.values[4] -= elapsed;
	        	   return;
	           }

	       case 2:
	           break;

	       default:
	    	   return;
	       }

	       // Phase 2 steps once per period values[2], which must be positive: values[4] 5, period
	       // 40 and 100 ms give steps at -95, -55 and -15, leaving 25.
	       node.values[4] -= elapsed;

	       for (;
	            node.values[4] <= 0;
	            node.values[4] += node.values[2])
	       {
	           cycleBase = node.values[0];
	           int cycleTop  = node.values[1];
	           // Each step moves the content by values[0] in x and values[1] in y.
	           ColoredLine.scrollContent((short)(cycleBase + contentX(node)), node);
	           setContentY((short)(ColoredLine.contentY(node) + cycleTop), node);
	       }
	   }

	public static void pin(int id, Sprite library)
	{
		// The low 15 bits of id index library.slots[2], the same index resolveSlot uses in
		// library.slots[1].
		int slot = thesimspool.bits(id, 32767, 0);
		int entry = ((int[])library.slots[2])[slot];
		short frame = thesimspool.getFrameCounter();
		boolean changed = false;
		if(thesimspool.isPinned(id, library))
		{
		    // This is the packed form with bits 16-23 set to the frame counter and the top byte
		    // cleared; changed becomes true when the stored entry's upper half differs from it.
		    int packed = buildBitmask(buildBitmask(0, frame, 0xff0000, 16), 0, 0xff000000, 24);
		    int stored = entry & 0xffff0000;
		    changed = packed != stored;
		}
		int dependents[] = new int[21];
		// Children are refreshed before this entry's counter is updated; dependents holds at most 21
		// subcodes.
		int count = getDependencies(id, dependents, library);
		for(int k1 = 0; k1 < count; k1++)
		{
			pin(dependents[k1], library);
		}
		
		if(changed)
		{
		    // Subcodes are fetched again because the recursive calls above reuse dependents.
		    int recount = getDependencies(id, dependents, library);
		    for(int k2 = 0; k2 < recount; k2++) ColoredLine.unpin(dependents[k2], library);
		}
        // low 16 bits count updates, bits 16-23 hold the frame counter, top byte is cleared
        int newFlags = ObjectUtil.addMasked(entry, 1, 0xffff, 0);
        // Example: entry = 0x00050003 with frame counter 7 gives 0x00070004.
        newFlags = buildBitmask(newFlags, frame, 0xff0000, 16);
        newFlags = buildBitmask(newFlags, 0, 0xff000000, 24);
        ((int[])library.slots[2])[slot] = newFlags;
	}

	public static void fillClippedRect(short rectX, short rectY, short rectW, short rectH, int red, int green, int blue, Sprite canvas)
	{
	     ((Graphics)canvas.slots[7]).setColor(red, green, blue);
	     short x = (short)(rectX + canvas.index);
	     short y = (short)(rectY + canvas.originX);
	     short left = x;
	     short top = y;
	     int clipRight = canvas.offsetY + canvas.visible;
	     int right = x + rectW;
	     int clipBottom = canvas.width + canvas.offsetX;
	     int bottom = y + rectH;
	     // The rectangle is cut to the canvas clip kept in offsetY, width, visible and offsetX,
	     // then set as the clip and filled.
	     if(canvas.offsetY > x) left = canvas.offsetY;
	     if(canvas.width > y) top = canvas.width;
	     if(clipRight < right) right = clipRight;
	     if(clipBottom < bottom) bottom = clipBottom;
	     short width = (short)(right - left);
	     short height = (short)(bottom - top);
	     thesimspool.setClip(left, top, width, height, canvas);
	     ((Graphics)canvas.slots[7]).fillRect(left, top, width, height);
	}

	public static void updateSlotStates(Sprite screen)
	{
		Sprite stats = (Sprite)((Sprite)Game.getRoot().slots[9]).slots[8];
		for(int i = 0; i < 12; i++)
		{
		    EntityBehavior item = (EntityBehavior)thesimspool.nested(2, ObjectUtil.child(i, (Sprite)screen.slots[19]));
		    int state = 0;
		    // Item state is 2 when marked in the stats table, 1 when the flag test passes, otherwise 0.
		    if(((int[])stats.slots[1])[i] == 1) state = 2;
		    else if(thesimspool.isUnlocked(i, 3, 12, thesimspool.challengeUnlocks, (Sprite)thesimspool.session().slots[2])) state = 1;
		    thesimspool.setCell(state, item);
		}
	}

	public static void allocSlotStates(Sprite n)
	{
		n.slots[1] = new int[12];
	}

	public static int textWidth(Game text, int start, int j, boolean flag, Sprite font)
	{
		Sprite glyphs = (Sprite)font.slots[0];
		Sprite strip = (Sprite)font.slots[1];
		int count = j;
		int width = 0;
		j = start;
		
		// a negative length means up to the end of the text
		if(count < 0)
			count = Game.length(text.data) - start;
		
		if(count > 0)
			do
			{
				byte ch = text.data[start + count - 1];
				if(ch != -1 && ch != 10 && ObjectUtil.glyphIndex(ch, glyphs) != 255) break;
			} while(--count > 0);
		for(boolean first = true; count-- > 0;)
		{
			byte ch = text.data[j++];
			// The first glyph and the last one (count <= 0 after the decrement) are flagged so
			// measureGlyph can treat the ends differently.
			width += Game.measureGlyph(strip, ch, first, count <= 0, flag, glyphs);
			first = false;
		}
		
		return width;
	}

	public static void refreshUnlessExcluded(Sprite sprite)
	{
	    short type = sprite.type;
	    if(type == 46 || type == 206) return;
	    ObjectUtil.refresh(sprite);
	}

	public static Sprite copyPosition(Sprite sprite, Sprite destination)
	{
	    switch(destination.type)
		{
		      default:
		    	  destination.values[0] = sprite.values[0];
	                destination.values[1] = sprite.values[1];
	                destination.values[2] = sprite.values[2];
	                return destination;


		  case 191: // '\277'
			      destination.values[0] = sprite.values[0];
			      destination.values[1] = sprite.values[1];
			      destination.values[2] = sprite.values[2];
			      destination.values[3] = sprite.values[3];
			      return destination;
	    }
	}

	public static void linkChildren(Sprite screen)
	{
	    Sprite pack = (Sprite)screen.slots[2];
	    pack.values[1] = 0;
	    // element is called three times with the same arguments, and each result goes into a
	    // different slot.
	    Sprite entry = (Sprite)ObjectUtil.element(-1, pack);
	    screen.slots[6] = entry;
	    entry = (Sprite)ObjectUtil.element(-1, pack);
	    ((Sprite)screen.slots[4]).slots[0] = entry;
	    entry = (Sprite)ObjectUtil.element(-1, pack);
	    ((Sprite)screen.slots[3]).slots[0] = entry;
	}

	// clears the bits of mask in base and ors in val shifted left by shift
	public static int buildBitmask(int base, int val, int mask, int shift)
	{
		int i = base;
		i &= ~mask;
		int j = val << shift;
		i |= j;
		return i;
	}

	public static boolean isReady()
	{
	    Sprite holder = (Sprite)((Sprite)Game.getRoot().slots[9]).slots[7];
	    Sprite match = getMatch(holder);
	    // Not ready only when the rules' values[9] is not 2 and the stats record is still dirty.
	    if(((Sprite)match.slots[6]).values[9] != 2 && ((Sprite)((Sprite)Game.getRoot().slots[9]).slots[8]).dirty != 0) return false;
	    else return true;
	}

	public static boolean readBoolean(Sprite stream)
	{
	    if(thesimspool.readByte(stream) != 0) return true;
	    else return false;
	}

	// table[0] holds the entry count, table[5] a fallback key, table[6] the cached index
	// and the sorted keys start at table[7]; the cached index and its successor are tried first
	private static int searchSortedIndex(int target, short table[])
	{
	    short prev = table[6];
	    if(prev != -1)
		{
			short curr = (short)(prev >= table[0] - 1 ? 0 : prev + 1);
			short next = (short)(curr >= table[0] - 1 ? 0 : curr + 1);
		    if(table[7 + prev] <= target && (curr == 0 || table[7 + curr] > target)) return prev;
		    if(table[7 + curr] <= target && (next == 0 || table[7 + next] > target))
			{
		        table[6] = curr;
		        return curr;
		    }
		}

	    int mid = table[0] >> 1;
	    int high = table[0] - 1;
	    int low = 0;
	    while(high != low)
		{
	    	short midVal = table[7 + mid];
	        if(midVal < target)
			{
				low = mid;
	            int step = high - mid >> 1;
	            if(step <= 0) step = 1;
	            mid += step;
	        } else if(midVal > target)
			{
	            high = mid - 1;
	            mid = high - (high - low >> 1);
	        } else
			{
	            table[6] = (short)mid;
	            return mid;
	        }
	    }

	    if(low == 0 && table[7] > target)
		{
	        table[6] = -1;
	        if(table[5] != 0 && table[5] != target) return searchSortedIndex(table[5], table);
	        return -1;
	    } else
		{
	        table[6] = (short)low;
	        return low;
	    }
	}

	public static short getLeft(Sprite n)
	{
		return n.offsetX;
	}

	public static void initSlots(Sprite board)
	{
		Game.clear(board);
		board.slots[8] = new Sprite[16];
		board.slots[5] = new boolean[6];
		board.slots[20] = new Game[16];
		board.slots[22] = new Sprite(111);
		board.slots[21] = new Sprite(111);
		board.slots[13] = getMatch((Sprite)((Sprite)Game.getRoot().slots[9]).slots[7]);
		thesimspool.activate((Sprite)board.slots[21]);
		thesimspool.activate((Sprite)board.slots[22]);
	}

    // The menu screens take their list after the view and the soft keys.
    public static void setup(Sprite screen)
    {
        enterDefault(screen);
        screen.slots[19] = ObjectUtil.element(-1, (Sprite) screen.slots[2]);
    }

    // The cup's screen (132): its title (element 4) is the cup's name (element 5 + the cup), its
    // list a row per round, each with its opponent's team (the row's second child, a list of the six
    // teams: the round's is chosen, the teams after the player's in turn) and a mark (the fourth
    // child) once won; the round to play is selected and the computer's profile takes its team.
    public static void layoutTeams(Sprite screen)
    {
        Sprite pack = (Sprite) screen.slots[2];
        Sprite rows = (Sprite) screen.slots[19];
        int round = thesimspool.roundOf((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]);
        int team = ((Sprite) thesimspool.session().slots[2]).values[0];
        ObjectUtil.setText((Game) ObjectUtil.element(5 + thesimspool.cupOf((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8]), pack),
                (Sprite) ObjectUtil.element(4, pack));
        for (int i = 0; i < 4; i++)
        {
            ObjectUtil.select((team + 1 + i) % 6, false, thesimspool.nested(1, ObjectUtil.child(i, rows)));
            setEnabled(i < round, thesimspool.nested(3, ObjectUtil.child(i, rows)));
        }
        thesimspool.setTeam((team + 1 + round) % 6, true, (Sprite) thesimspool.session().slots[3]);
        ObjectUtil.select(round, false, rows);
        Game.layout(rows);
    }

    // A screen's view and soft keys come from its pack; they are shown under its handler.
    public static void enterDefault(Sprite screen)
    {
        linkChildren(screen);
        bindView(screen);
        Game.bindTo((Sprite) screen.slots[5], (Sprite) ((Sprite) screen.slots[3]).slots[0]);
        Game.bindTo((Sprite) screen.slots[5], (Sprite) ((Sprite) screen.slots[4]).slots[0]);
    }

    // The keyframes are offsets added to the target's own values (see syncProperty).
    public static void setRelative(boolean relative, Sprite track)
    {
        track.dirty = (short) (relative ? 1 : 0);
    }

    public static void normalize(Sprite vector, Sprite result)
    {
        int scale = (int) (4611686018427387904L / ColoredLine.vectorLength(vector) >> 30);
        result.values[0] = (int) ((long) vector.values[0] * scale >> 16);
        result.values[1] = (int) ((long) vector.values[1] * scale >> 16);
        result.values[2] = (int) ((long) vector.values[2] * scale >> 16);
    }

    // The screen that has just arrived leaves again at once for the queued one.
    public static void transfer(Sprite next, Sprite current, Sprite manager)
    {
        manager.slots[3] = current;
        manager.slots[1] = next;
    }

    // The challenge's level, values[0] of the type-6 holder (runAction -25 moves it on after a won
    // challenge).
    public static int levelIndex(Sprite holder)
    {
        return holder.values[0];
    }
}
