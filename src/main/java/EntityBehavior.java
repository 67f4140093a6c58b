import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class EntityBehavior extends Sprite {

    public Sprite target;

    public int slot;

    public int[] cell = new int[1];

    public EntityBehavior() {
        super(48);
    }

    private static void finishTask(Sprite task2) {
        // Preparation runs before the linked sprite is re-enabled and before completion is
        // reported to the owner.
        thesimspool.prepare(task2);
        if (task2.slots[20] != null)
            setEnabled(true, (Sprite) task2.slots[20]);
        Game.complete(ObjectUtil.getOwner((Sprite) task2).values[0], task2);
    }

    public static short getOffsetX(Sprite mapObj) {
        return mapObj.width;
    }

    // src starts with a header (offset, count, entry width) followed by packed byte- or short-sized entries
    private static void decodeBits(int bitOffset, int dst[], int dstOffset, short src[]) {
        // Header layout read here: src[0] is the size of the table skipped to reach packed data,
        // src[1] the entry count per record, src[2] the entry width (2 means one entry per short,
        // otherwise two bytes per short).
        int inSize = src[0];
        int inOffset = 7 + inSize;
        int inBits = src[2];
        int inCount = src[1];

        // Start position is the record index times count times width, so a record of 3 entries of
        // width 1 starts 3 positions further on per index.
        int srcIndex = ColoredLine.lookupIndex(bitOffset, src) * (inCount * inBits);
        if (inBits > 1)
            srcIndex = inOffset + (srcIndex >> 1);

        for(int i = 0; i < inCount; i++) {
            short value;
            if (inBits == 2) {
                value = src[srcIndex];
            } else {
                value = src[inOffset + (srcIndex >> 1)];
                // Even positions take the high byte and odd positions the low byte; e.g. srcIndex
                // 4 shifts by 8, srcIndex 5 by 0, and the byte cast sign-extends the result.
                value = (byte) (value >> ((~srcIndex & 1) << 3));
            }

            dst[i + dstOffset] = value;
            srcIndex++;
        }
    }

    public static void initModeSlots(Sprite player) {
        switch (ObjectUtil.getMode((Sprite) player)) {
        case 0:
            player.values[7] = 2;
            ((Sprite[])player.slots[4])[0] = new Sprite(0, 113);
            ((Sprite[])player.slots[4])[1] = new Sprite(1, 14);
            break;

        case 1:
            player.values[7] = 2;
            ((Sprite[])player.slots[4])[0] = new Sprite(0, 113);
            ((Sprite[])player.slots[4])[1] = new Sprite(1, 113);
            break;

        case 2:
        case 3:
            player.values[7] = 1;
            ((Sprite[])player.slots[4])[0] = new Sprite(0, 113);
            break;
        }
        
        // Slot 3 always points at the first new entry, which every mode creates.
        player.slots[3] = ((Sprite[])player.slots[4])[0];
    }

    public static int sumOffsets(int index, Sprite airconditioner) {
        return ((int[])((int[])airconditioner.slots[3]))[index] + ((int[])((int[])airconditioner.slots[2]))[index];
    }

    public static short getOffsetY(Sprite mapObj) {
        return mapObj.width;
    }

    public static void refreshPoolSlots(boolean enable, Sprite game) {
        Sprite pool;
        short values[];
        Sprite pool2;
        short values2[];

        pool = (Sprite) game.slots[10];
        values = enable ? (short[]) game.slots[30] : (short[]) game.slots[29];
        thesimspool.setShortData(values, pool);

        pool2 = (Sprite) game.slots[9];
        values2 = enable ? (short[]) game.slots[28] : (short[]) game.slots[27];
        thesimspool.setShortData(values2, pool2);

        ((Sprite) game.slots[21]).values[2] = 0;
        ColoredLine.refresh((Sprite) game.slots[21]);
        update(0, 0, (Sprite) game.slots[21]);
    }

    public static int getFacingOffset(Sprite object) {
        if (object.type != 87) {
            int cameraRot = 0;
            if (object.values[14] == 0) {
                // 1 << 16 is 1.0 in 16.16 fixed point; values other than 0 and 1 give no rotation.
                cameraRot = 1 << 16;
            } else if (object.values[14] == 1) {
                cameraRot = -(1 << 16);
            }

            return cameraRot;
        }

        return object.values[13];
    }

    public static void updateSlot(int index, Sprite computer) {
        Sprite clickable = ((Sprite[])computer.slots[2])[index];
        boolean isValid = ColoredLine.getStatus((Sprite)clickable) < 0;
        if (!isValid) {
            ObjectUtil.setFrame(((int[])computer.slots[3])[index], (Sprite) clickable);
            update(((int[])computer.slots[3])[index], 0, (Sprite) clickable);
        } else {
            ObjectUtil.setFrame(0, (Sprite) clickable);
            update(0, 0, (Sprite) clickable);
        }
        thesimspool.refreshSlot(index, computer);
    }

    public static void initDefaults(Sprite simHasActiveAction) {
        simHasActiveAction.values[3] = 0;
        simHasActiveAction.values[2] = 0;

        Sprite sprite = new Sprite(18, 170);
        simHasActiveAction.slots[0] = sprite;

        simHasActiveAction.values[0] = 0;
        simHasActiveAction.values[1] = 0;

        Sprite sprite2 = new Sprite(64);
        simHasActiveAction.slots[1] = sprite2;
    }

    public static boolean inRange(int val, int min, int max) {
        if (val >= min && val <= max)
            return true;
        return false;
    }

    public static void drawAtOffset(int item, int x, int y, boolean flag, Sprite sim) {
        Sprite sprite = ((Sprite[])((Sprite[])sim.slots[1]))[item];
        Game.drawItem(item, sprite.values[4] + x, sprite.values[6] + y, flag, false, sim);
    }

    public static void ensureCapacity(Sprite sim, int requiredCapacity) {
        int n = ColoredLine.getLength(sim);
        // The capacity at least doubles the request; growth is at least values[0] beyond the
        // current length, so small requests still grow by that step.
        int doubled = requiredCapacity * 2;
        if (n <= doubled)
            n = doubled;
        int current = ColoredLine.getLength(sim);
        if (current < n) {
            int size = n;
            if (n - current < sim.values[0])
                size = current + sim.values[0];
            int[] v = new int[size];
            // Only the first values[1] elements are copied, which is the count before it is reset
            // to n below.
            for (int i = 0; i < sim.values[1]; ++i)
                v[i] = ((int[])((int[])sim.slots[0]))[i];
            sim.slots[0] = v;
        }

        sim.values[1] = n;
    }

    public static void updateTargetFocus(Sprite arrowPointingAtSim) {
        if (((Sprite)((Sprite)arrowPointingAtSim.slots[9]).slots[10]).dirty != 0)
            return;
        ObjectUtil.focus((Sprite) arrowPointingAtSim);
        Sprite aiActiveListCounter = Game.getState();
        if (aiActiveListCounter.counters[2] == 0) {
            byte b = -115;
            Sprite sprite2 = (Sprite) aiActiveListCounter.slots[5];
            if (sprite2 != null)
                dispatchEvent(sprite2, b, -1, sprite2);
            // The event is sent once; counters[2] stays set so later calls skip it.
            aiActiveListCounter.counters[2] = 1;
        }
        ObjectUtil.activate(thesimspool.nextState);
    }

    public static void initSixChildren(Sprite slotItem) {
        for (int i = 0; i < 6; i++) {
            Sprite sprite = new Sprite(i, 206);
            ((Vector) ((Sprite) slotItem.slots[0]).slots[0]).addElement((Object) sprite);
        }
        slotItem.slots[2] = (Sprite) slotItem.slots[1];
    }

    public static Sprite getChildAt(int item, Sprite mapLoader) {
        if (mapLoader.type != 180)
            return getChildAt(item, (Sprite) mapLoader.slots[0]);

        Sprite itemSlotDock = ((Sprite[])((Sprite[])mapLoader.slots[0]))[item];
        ObjectUtil.setFlags(16777216, itemSlotDock);
        return itemSlotDock;
    }

    public static void drawSelectedItem(Sprite arrowPointingAtSim) {
        Sprite dockItemByInstance = ((Sprite[])((Sprite[])arrowPointingAtSim.slots[8]))[((Sprite)((Sprite)arrowPointingAtSim.slots[13]).slots[3]).values[2]];
        short dockCoordX = (short)(ColoredLine.getX(dockItemByInstance) - 10 - 0);
        short dockCoordY = (short)(ColoredLine.getY(dockItemByInstance) - 10 - 0 - arrowPointingAtSim.counters[1]);
        thesimspool.setShortPair(dockCoordX, dockCoordY, (Sprite) arrowPointingAtSim.slots[66]);
        refreshUnlessExcluded(arrowPointingAtSim);
    }

    // linear congruential generator; the seed is kept in the global sprite
    public static short randomInRange(short min, short max) {
        if (max != min) {
            // Multiplier 214013 and increment 2531011 with wraparound on int overflow; the new
            // seed is stored back before use so consecutive calls differ.
            int seed = thesimspool.globals.values[0] * 214013 + 2531011;
            thesimspool.globals.values[0] = seed;
            // Bits 16 to 30 of the seed give 0..32767, taken modulo the span; for min 3, max 5 the
            // result is 3, 4 or 5. When min equals max the seed is not advanced.
            min = (short) (min + (seed >> 16 & 0x7fff) % (max - min + 1));
        }

        return min;
    }

    public static void setFlagRecursive(boolean arg, Sprite tree) {
        if (tree.type != 11) {
            ColoredLine.getCurrent().dirty = (short) (arg ? 1 : 0);
            if (arg) {
                ColoredLine.notifyDirty(ColoredLine.getCurrent());
            }
            return;
        }
        setFlagRecursive(arg, (Sprite) tree.slots[0]);
    }

    public static void refreshItems(Sprite dockview) {
        ColoredLine.apply(thesimspool.getEntry(2, (Sprite) ((Sprite) Game.getState().slots[9]).slots[4]), dockview);
    }

    /**
     * Maps values[6] from -1..12 onto six frames 0..5; any other value yields 0, like -1.
     */
    public static int mapFrameToIndex(Sprite progressBar) {
        int newValue;
        switch (progressBar.values[6]) {
            case -1:
                newValue = 0;
                break;
            
            case 0:
            case 1:
                newValue = 1;
                break;
            
            case 2:
            case 3:
            case 4:
                newValue = 2;
                break;
            
            case 5:
            case 6:
            case 7:
                newValue = 3;
                break;
            
            case 8:
            case 9:
            case 10:
            case 11:
                newValue = 4;
                break;
            case 12:
                newValue = 5;
                break;
            default:
                newValue = 0;
        }

        return newValue;
    }

    /**
     * Three thresholds per index: index 0 gives 10/25/50, index 1 gives 4/8/12, index 2 gives
     * thirds of the previous level's score. attempt must be 0..2.
     */
    public static int pickThreshold(int index, int attempt) {
        int[] values = new int[] {
                10, 25, 50, 4, 8, 12,
                ObjectUtil.scoreFor(thesimspool.currentLevel - 1) * 1 / 3,
                ObjectUtil.scoreFor(thesimspool.currentLevel - 1) * 2 / 3,
                ObjectUtil.scoreFor(thesimspool.currentLevel - 1) * 3 / 3
        };
        return values[index * 3 + attempt];
    }

    public static void linkRecursive(Sprite node, Sprite parent, int depth) {
        // Walks both nodes up toward a common ancestor: depth below zero climbs only node, above
        // zero only parent, zero climbs both.
        if (node == parent) {
            return;
        }
        int nextDepth = depth;
        Sprite released = null;
        if (depth <= 0) {
            Sprite sprite4 = node;
            // Node-side events fire on the way up, before recursion; parent-side events fire after
            // recursion, so they run in reverse order, from the top down.
            dispatchEvent(sprite4, -128, 0, sprite4);
            node = ColoredLine.parentOf(node);
            nextDepth = depth + 1;
        }
        if (depth >= 0) {
            released = parent;
            parent = ColoredLine.parentOf(parent);
            nextDepth--;
        }
        linkRecursive(node, parent, nextDepth);
        if (released != null) {
            dispatchEvent(released, -128, 1, released);
        }
    }

    public static void clearCounters(Sprite mapLoader) {
        mapLoader.values[4] = 0;
        mapLoader.dirty = 1;
        mapLoader.values[5] = 0;
        mapLoader.dirty = 1;
    }

    public static void attachAt(int slotIndex, int index, boolean isValid, Sprite sim) {
        boolean player = sim.offsetX == (isValid ? 1 : 0);
        Sprite slot = ((Sprite)sim.slots[19]);
        slot = ObjectUtil.slotAt(slotIndex, (Sprite) slot);
        Sprite pool = thesimspool.childAt(1, (Sprite) slot);
        Game.setActive(player, (Sprite) slot);
        setEnabled(player, (Sprite) slot);
        ObjectUtil.select(index, false, (Sprite) pool);
    }

    public static boolean isZeroState(Sprite train) {
        if (train.type != 61) {
            if (train.values[0] == -1)
                return true;
            return false;
        }

        if (train.values[0] == 0)
            return true;
        return false;
    }

    public static void processNextAction(Sprite sim) {
        Sprite newAction = (Sprite) sim.slots[0];
        ObjectUtil.advance(newAction);
        Sprite actionListIts = Game.nextAction(newAction);
        if (actionListIts != null) {
            if(Game.getKind((Sprite) actionListIts) == 13 && ((Sprite)thesimspool.getRoot().slots[2]).enabled != 0) {
                // Kind-13 actions are skipped while root slot 2 is enabled; recursion moves on to
                // the next action.
                processNextAction(sim);
                return;
            }
            Game.startAction((Sprite) actionListIts, (Sprite) sim.slots[1]);
        }
    }

    public static void setCoords(int x, int y, Sprite bone) {
        if (bone.type != 70) {
            bone.values[1] = y;
            bone.values[0] = x;
            return;
        }
        bone.values[1] = y;
        bone.values[0] = x;
    }

    // variable-length value: 7 bits per byte, the low bit of each byte flags a following byte
    public static short readCompressedShort(Sprite iconCheck) {
        // The first byte holds 7 value bits above its flag bit; readByte returns signed bytes, so
        // the masks below keep sign bits from leaking into lower bits.
        byte value = thesimspool.readByte((Sprite) iconCheck);
        int value3 = value >> 1;
        if ((value & 1) != 0) {
            byte next = thesimspool.readByte((Sprite) iconCheck);
            // The second byte supplies bits 7 and up (next shifted left by 6 drops its flag bit
            // into position 6, which the mask clears) while the low 7 bits are kept.
            value3 = next << 6 & ~0x7f | value3 & 0x7f;
            if ((next & 1) != 0) {
                // A third byte supplies bits 14 and up in the same way; the cast to short keeps
                // only 16 bits.
                value3 = thesimspool.readByte((Sprite) iconCheck) << 13 & ~0x3fff | value3 & 0x3fff;
            }
        }
        return (short)value3;
    }

    public static void storeBytes(byte[] data, Sprite jsonWriter) {
        if (jsonWriter.type != 186) {
            return;
        }

        thesimspool.writeBytes((Sprite) jsonWriter.slots[2], data, jsonWriter);
    }

    public static void rebuildSlot(int index, Sprite sim) {
        Game game1 = (Game) ObjectUtil.getSlot(index, (Sprite) sim.slots[2]);
        Sprite slotSprite = (Sprite) ObjectUtil.getSlot(5, (Sprite) sim.slots[2]);
        ObjectUtil.bind(game1, slotSprite);
    }

    public static void relink(Sprite first, Sprite second, Sprite copy) {
        Sprite s = Game.getState();
        Sprite m = Game.getState();
        Game.sync(s, m);
        copy.slots[1] = first;
        copy.slots[3] = second;
        copy.slots[0] = null;
        thesimspool.resetSprite((Sprite) copy.slots[4]);
    }

    public static void setChildRef(Sprite aBox, Sprite bone) {
        if (bone.type != 47) {
            bone.slots[7] = aBox;
            return;
        }
        // The old child is detached before the new one is attached so it keeps no parent link to
        // this bone.
        if ((Sprite) bone.slots[4] != null) {
            Game.setParent(null, (Sprite) bone.slots[4]);
            bone.slots[4] = null;
        }
        bone.slots[4] = aBox;
        if ((Sprite) bone.slots[4] != null) {
            Game.setParent(bone, (Sprite) bone.slots[4]);
            setEnabled(bone.counters[4] != 0, (Sprite) bone.slots[4]);
            Game.invalidate(0, (Sprite) bone);
        }
    }

    public static void initSlots2(Sprite container) {
        container.values[1] = 67;
        container.values[4] = 0;
        container.values[0] = 0;
        container.values[3] = 0;
        Sprite top = new Sprite(213);
        container.slots[4] = top;
        Sprite bottom = new Sprite(213);
        container.slots[3] = bottom;
    }

    public static void resetFrame(Sprite object) {
        object.values[1] = 0;
        object.values[2] = 1;
        ((int[])object.slots[10])[object.values[1]] = 0;
        ((int[])object.slots[11])[object.values[1]] = 0;
    }

    public static void removeFromList(Sprite task, Sprite simOwner) {
        Sprite next = (Sprite) task.slots[0];
        Sprite sprite = null;
        Sprite sprite2;
        // Finds the predecessor of task in the singly linked list starting at slots[3]; slots[2]
        // holds the tail.
        for (sprite2 = (Sprite) simOwner.slots[3]; sprite2 != null && task != sprite2; sprite2 = (Sprite) sprite2.slots[0]) {
            sprite = sprite2;
        }
        if (next == null) {
            // Removing the last element makes its predecessor the new tail, or null when the list
            // becomes empty.
            simOwner.slots[2] = sprite;
        }
        if (sprite != null) {
            sprite.slots[0] = next;
        } else {
            // No predecessor means task was the head, so the head moves to its successor.
            simOwner.slots[3] = next;
        }
        // The removed node's link is cleared so it does not still point into the list.
        task.slots[0] = null;
        refreshUnlessExcluded(task);
    }

    public static void setShortValue(short value, Sprite ref) {
        Sprite ref2 = thesimspool.childAt(0, (Sprite) ref.slots[5]);
        short key = getKeyIndex((Sprite) ref);
        thesimspool.setShortPair(key, value, ref2);
        ColoredLine.commit(ref);
    }

    public static void resetBounds(Sprite container) {
        container.values[0] = 268435456;
        container.values[1] = 0;
        container.values[2] = 0;
        container.values[3] = 0;
    }

    public static void releaseSlots(Sprite car) {
        if ((Sprite) car.slots[6] != null) {
            Game.setParent((Sprite) car.slots[5], (Sprite) car.slots[6]);
            Sprite airconditionerSlots = (Sprite) Game.getState().slots[9];
            Sprite[] slots6 = (Sprite[])airconditionerSlots.slots[13];
            for (int i = 0; i < 6; i++) {
                if (slots6[i] != null) {
                    ColoredLine.redraw(slots6[i]);
                }
            }
        }
    }

    public static void updateChildren(Sprite actionListIt) {
        ColoredLine.refresh(actionListIt);
        for (int i = 0; i < ((Vector) actionListIt.slots[0]).size(); i++) {
            Sprite moneySlotsLimit = (Sprite) ((Vector) actionListIt.slots[0]).elementAt(i);
            if (moneySlotsLimit == null || !(moneySlotsLimit instanceof Sprite) || !ObjectUtil.isKindOf(((Sprite) moneySlotsLimit).type, (short) 111))
                continue;
            updateChildren(moneySlotsLimit);
        }
    }

    public static void copyInts(int i, int[] array, int len, int start, Sprite sprite) {
        sprite.values[1] = i;
        sprite.slots[0] = new int[len];
        sprite.values[0] = len;
        sprite.values[2] = start;
        for (int j = 0; j < len; j++)
            ((int[])((int[])sprite.slots[0]))[j] = array[j];
    }

    public final void paint(Sprite sprite) {
        if (target == null)
            return;

        thesimspool.drawSprite(slot, (Sprite) sprite, offsetX, offsetY, width, enabled, visible != 0, index != 0, originX != 0, counters[0] != 0, (Sprite) target);
    }

    @Override
    public final void readState(Sprite simulation) {
        // Cleared before the base read so any stale reference is not kept.
        slots[2] = null;
        super.readState((Sprite) simulation);
        target = (Sprite) readValue((byte) -57, true, false, simulation);
        slot = ColoredLine.readInt(simulation);
        thesimspool.assignSlot(slot, this);
    }

    @Override
    public final void drawLayer(int layerID, boolean save0Or1, Sprite sim) {
        if (layerID == 7) {
            if (save0Or1) {
                int arr[] = cell;
                for (int i = 0; i < 1; i+=1) {
                    arr[i] = ((int[])((int[])sim.slots[1]))[i];
                    // The value from slots[1][4] is added only when the low byte of sim.dirty is
                    // nonzero.
                    if(((byte)sim.dirty) != 0)
                        arr[i] += ((int[])((int[])sim.slots[1]))[4 + i];
                }

                thesimspool.assignSlot(arr[0], (Sprite) this);
            } else {
                int[] arr = new int[1];
                arr[0] = slot;
                for (int i = 0; i < 1; i++)
                    ((int[])((int[])sim.slots[1]))[4 + i] = arr[i];
            }
        } else
            super.drawLayer(layerID, save0Or1, sim);
    }

    public static int setKeyMapping(int enabled, int result) {
        Sprite game = Game.getState();
        if (enabled != 0) {
            ColoredLine.setKey(9, 1, game);
            ColoredLine.setKey(11, 3, game);
            ColoredLine.setKey(12, 5, game);
            ColoredLine.setKey(13, 4, game);
            ColoredLine.setKey(15, 2, game);
        } else {
            ColoredLine.setKey(9, 0, game);
            ColoredLine.setKey(11, 0, game);
            ColoredLine.setKey(12, 0, game);
            ColoredLine.setKey(13, 0, game);
            ColoredLine.setKey(15, 0, game);
        }
        return result;
    }

    public static Sprite getPlayerSlot(int index, Sprite sim) {
        Sprite root = thesimspool.getRoot();
        if (1 == ObjectUtil.getMode((Sprite) sim.slots[13])) {
            return ((Sprite[]) root.slots[4])[index];
        }
        if (index == 0) {
            return (Sprite) root.slots[2];
        }
        return (Sprite) root.slots[3];
    }

    public static void removeById(byte id, Sprite owner) {
        int found = ColoredLine.indexOf(id, 0, (Game) owner.slots[5]);
        if (found >= 0) {
            removeRange(found, 1, (Game) owner.slots[5]);
            // shift the stored indices that pointed past the removed entry
            for (int i = 0; i < 20; i++) {
                if (((int[]) owner.slots[8])[i] > found) {
                    ((int[]) owner.slots[8])[i]--;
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
        if (canvas.type != 39) {
            drawFrame(sprite, (short) (x - canvas.index), (short) (y - canvas.originX), (short) 0, (short) 0, ObjectUtil.getFrame(sprite), ColoredLine.getFlags(sprite), false, false,
                    canvas);
            return;
        }
        Image image = thesimspool.getImage(sprite);
        ((Graphics) canvas.slots[7]).drawImage(image, x, y, 20);
    }

    public static short scaleValue(int factor, Sprite sprite) {
        // values[0] times factor is formed as a long to avoid overflow, then shifted down 32 bits
        // in total before the 27 is added; e.g. values[0] = factor = 65536 gives 1 + 27 = 28.
        return (short) ((short) ((int) ((long) sprite.values[0] * factor >> 16) >> 16) + 27);
    }

    public static void commitSelection(Sprite sprite) {
        if ((Sprite) sprite.slots[19] != null) {
            sprite.values[7] = ((Sprite) sprite.slots[19]).values[2];
            sprite.slots[19] = null;
        }
        thesimspool.release(sprite);
    }

    public static Sprite findDefault(int index, Sprite sprite) {
        return findEntry(index, thesimspool.defaultContext(), 0, sprite);
    }

    // lazily creates the shared sprite held by the global sprite
    public static Sprite getShared() {
        if ((Sprite) thesimspool.globals.slots[2] == null) {
            Sprite globals = thesimspool.globals;
            Sprite created = new Sprite(207);
            globals.slots[2] = created;
        }
        return (Sprite) thesimspool.globals.slots[2];
    }

    // reuses a pooled sprite when one is available
    public static Sprite obtain(int value0, int value1, int value2) {
        if (thesimspool.spritePoolTop >= 0) {
            // The pool is used as a stack; the top index falls below zero when it is empty, and a
            // new sprite is made instead.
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
        String name = ObjectUtil.storeName(key);
        RecordStore store = null;
        if (save) {
            try {
                // The store is deleted first so the saved data becomes its only record; failure to
                // delete, such as a missing store, is ignored.
                RecordStore.deleteRecordStore(name);
            } catch (Throwable ignored) {}
        }
        try {
            // The store is created only when saving; a load of a missing store throws, is ignored,
            // and returns the data passed in unchanged.
            store = RecordStore.openRecordStore(name, save);
            if (save) {
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                // Reads the record with the highest id, assuming ids were handed out
                // consecutively.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable ignored) {}
        try {
            if (store != null) {
                // Closing runs after both success and failure so the store is not left open.
                store.closeRecordStore();
            }
        } catch (Throwable ignored) {}
        return data;
    }

    public static void moveTo(Sprite sprite, Sprite newParent, Sprite owner) {
        int id = sprite.values[0];
        detach(sprite, owner);
        Game.setParent(newParent, thesimspool.findById(id, owner));
    }
}
