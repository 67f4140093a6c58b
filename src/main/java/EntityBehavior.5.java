import java.util.Vector;

/**
 * Static helpers over Sprite trees whose values are 16.16 fixed point unless noted; slot and value
 * indices are positional and must match the layouts built elsewhere.
 */
public final class EntityBehavior extends Sprite {

    public Sprite target;
    public int[] cell = new int[1];

    public static void steerToNearest(Sprite sprite) {
        Sprite scene = getParent((Sprite)((Sprite) Game.getRoot().slots[9]).slots[7]);
        Sprite filter = (Sprite) scene.slots[6];
        Sprite objSlots = (Sprite) scene.slots[5];
        Sprite player = ((Sprite[]) objSlots.slots[1])[0];
        int px = player.values[4];
        int py = player.values[6];
        Sprite nearestObj = null;
        int nearestDist = Integer.MAX_VALUE;
        // Walks down from the last filled entry and stops before index 0, because entry 0 is the
        // player itself and must never be picked as its own nearest object.
        for (int i = filter.values[6] - 1; i > 0; i--) {
            Sprite obj = ((Sprite[]) objSlots.slots[1])[i];
            if (!Game.isActive(obj)) continue;
            if (!thesimspool.isReachable(i, filter)) continue;
            int dx = px - obj.values[4];
            int dy = py - obj.values[6];
            // Each squared term is shifted right by 16 to stay in 16.16, so the sum is squared
            // distance and is compared without a square root. A 2.0 offset on each axis (131072)
            // gives 4.0 + 4.0 = 524288. Very large offsets can overflow the int sum.
            int dist = (int)((long)dx * dx >> 16) + (int)((long)dy * dy >> 16);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearestObj = obj;
            }
        }
        if (nearestObj != null) {
            // Fetches the player again by the same path as above, so the direction uses the
            // position at this point rather than the local copy.
            Sprite playerPos = ((Sprite[]) ((Sprite) getParent((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]).slots[5]).slots[1])[0];
            int dx = playerPos.values[4] - nearestObj.values[4];
            int dy = playerPos.values[6] - nearestObj.values[6];
            ((Sprite) sprite.slots[1]).values[0] = dx;
            ((Sprite) sprite.slots[1]).values[2] = dy;
            int mag = ColoredLine.magnitude((Sprite) sprite.slots[1]);
            // Dot product of (dx, dy) with the unit vector (0, 1.0); the x term is always zero, so
            // the result is dy.
            int dot = (int) (0L * dx >> 16) + (int) ((long) 65536 * dy >> 16);
            boolean magIsZero = true;
            if (mag != 0) magIsZero = false;
            if (!magIsZero) {
                // Dividing the dot by the magnitude gives the cosine in 16.16 before arcCos. A
                // zero magnitude is skipped above, so this never divides by zero.
                int angle = ColoredLine.arcCos((int) (((long) dot << 16) / mag));
                int heading = angle;
                // arcCos only returns 0..pi, so the sign of dx chooses which side of the axis the
                // heading lies on.
                if (dx < 0) heading = -angle;
                Sprite s = (Sprite) sprite.slots[0];
                copyPosition(new Sprite(ColoredLine.axis(16), heading, 16, 191), (Sprite) s.slots[2]);
                s.dirty = (byte)1;
            }
        }
    }

    public static void resetPosition(Sprite s) {
        Sprite sp = thesimspool.current();
        Sprite p2 = ObjectUtil.getOwner(s);
        Sprite a1 = thesimspool.find(p2.values[0], sp);
        Game.display(null, a1);
        Game.dismiss(s);
    }

    public static void faceDirection(Sprite p1, Sprite p2) {
        Sprite p3 = p2;
        // Builds a unit forward vector (0, 0, 1.0); dir is its negation, the reference that
        // headings are measured against.
        Sprite newPos = obtainObject(0, 0, 65536);
        Sprite dir = obtainObject(-newPos.values[0], -newPos.values[1], -newPos.values[2]);
        Sprite v;
        // Takes a vector from the shared free list when one is left and only allocates when the
        // list is empty; freeTop is the index of the last free entry, -1 when none remain.
        if (thesimspool.freeTop >= 0) {
            v = thesimspool.freeList[thesimspool.freeTop--];
            copyPosition(p1, v);
        } else {
            v = new Sprite(p1, 64);
        }
        Sprite src = v;
        int mag = thesimspool.length(16, src);
        // 2^62 / mag >> 30 is 2^32 / mag, the 16.16 reciprocal of the length. A length of 2.0
        // (131072) gives 32768, which is 0.5. A zero length throws ArithmeticException.
        int scale = (int)(4611686018427387904L / mag >> 30);
        v.values[0] = (int)((long)src.values[0] * scale >> 16);
        v.values[1] = (int)((long)src.values[1] * scale >> 16);
        v.values[2] = (int)((long)src.values[2] * scale >> 16);
        int dot = (int)((long)dir.values[0] * src.values[0] >> 16)
                + (int)((long)dir.values[1] * src.values[1] >> 16)
                + (int)((long)dir.values[2] * src.values[2] >> 16);
        int angle;
        // Clamps the dot to the arcCos domain: 1.0 or more means aligned (angle 0), -1.0 or less
        // means opposite. 205887 is pi in 16.16.
        if (dot >= 65536) {
            angle = 0;
        } else if (dot <= -65536) {
            angle = 205887;
        } else {
            angle = ColoredLine.arcCos(dot);
            int crossZ = (int)((long)dir.values[2] * src.values[0] >> 16)
                    - (int)((long)dir.values[0] * src.values[2] >> 16);
            // The sign of the cross product's y-like term picks the reflex side, so the angle
            // covers the full 0..2*pi circle (2*pi = 411774).
            if (crossZ < 0) {
                angle = (205887 << 1) - angle;
            }
        }
        Sprite dst = (Sprite) p3.slots[2];
        thesimspool.rotate(ColoredLine.axis(16), angle, 16, dst);
        p3.dirty = 1;
    }

    /**
     * Reads one value from stream s. A leading 0 means a new object follows and is stored in pool
     * slot values[2]. A leading 1 means null. Any other value n is a back reference to entry n-2,
     * searched in the child pools first and then in this pool.
     */
    public static Object readValue(byte marker, boolean normalized, boolean preferRel, Sprite s) {
        short bits = ColoredLine.readShort(s);

        Object result;
        // When normalized is true, the type marker comes from the stream and the caller's marker
        // is ignored.
        if (bits == 0) {
            if (normalized) {
                marker = thesimspool.readByte(s);
            }
            // Claims the pool slot before reading the body, so nested reads inside the switch take
            // later slots and back references keep the write order.
            int base = s.values[2];
            s.values[2] += 1;
            Object[] pool = (Object[]) s.slots[4];

            Object direct;
            switch (marker) {
                case -4:
                    direct = new Short(ColoredLine.readShort(s));
                    break;
                case -3:
                    direct = new Byte(thesimspool.readByte(s));
                    break;
                case -2:
                    direct = new Boolean(hasEntries(s));
                    break;
                case -1:
                // Unknown markers fall through to null, but they still use up the pool slot
                // claimed above.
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
                    // The stored index is scaled by 3 and offset by 4 before the text lookup;
                    // stored 2 reads at index 10.
                    int index = (int)ColoredLine.readShort(s) * 3 + 4;
                    direct = ColoredLine.readText(index, s);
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
                    short len = ColoredLine.readShort(s);
                    // The stored count is multiplied by 8 before reading, while marker 11 passes
                    // the count unchanged.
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
                    short len = ColoredLine.readShort(s);
                    direct = ObjectUtil.readArray((int)len, s);
                    break;
                }
                case 12: {
                    Game grp = new Game();
                    short nameIdx = ColoredLine.readShort(s);
                    grp.chars = null;
                    grp.chars = ColoredLine.readText((int)nameIdx, s);
                    direct = grp;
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
                    // Reads a nested marker-8 value through the full reference protocol, so it may
                    // be new, null or shared; the cast fails if the result is not a short array.
                    short[] ref = (short[]) readValue((byte)8, false, false, s);
                    g.slots[0] = ref;
                    int count = (int)ColoredLine.readInt(s);
                    short[] vec = new short[count];
                    g.slots[1] = vec;
                    short[] vecRef = (short[]) g.slots[1];
                    // Only the first element of the new vector is read from the stream; a zero
                    // count throws here.
                    vecRef[0] = ColoredLine.readShort(s);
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
                    direct = new Integer((int)ColoredLine.readInt(s));
                    break;
                case 19: {
                    short[] vec = new short[3];
                    thesimspool.readVector(s, vec);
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
            pool[base] = direct;
            result = direct;
        } else if (bits == 1) {
            result = null;
        } else {
            short idx = (short)(bits - 2);
            int count = s.values[5];
            for (int i = 0; i < count; i++) {
                Sprite child = (Sprite) ((Sprite[]) s.slots[2])[i];
                if (child != null) {
                    // idx is taken off each child's count in turn, so the child pools act as one
                    // index space that continues into this pool's own entries.
                    if (idx < child.values[3]) {
                        return ((Object[]) child.slots[3])[idx];
                    }
                    idx -= child.values[3];
                }
            }
            // An index beyond every pool gives null instead of throwing.
            if (idx < s.values[4]) {
                result = ((Object[]) s.slots[4])[idx];
            } else {
                result = null;
            }
        }
        return result;
    }

    public static void setLinks(Sprite pool, Sprite hashTable, Sprite target, Sprite resource) {
        resource.slots[2] = pool;
        resource.slots[0] = hashTable;
        resource.slots[1] = target;
    }

    /**
     * Applies the rotation held in values[0..3] to the 4-component input (w, x, y, z); terms are
     * in 4.28 fixed point, and each product is shifted by 28 separately, so small terms can round
     * to zero.
     */
    public static Sprite transformPoint(int w, int x, int y, int z, int shift, Sprite rotation) {
        long mx = (long) rotation.values[0];

        int outX = (int)(mx * (long)x >> 28) - (int)((long)rotation.values[1] * w >> 28)
                - (int)((long)rotation.values[3] * y >> 28) + (int)((long)rotation.values[2] * z >> 28);

        int outY = (int)(mx * (long)y >> 28) - (int)((long)rotation.values[2] * w >> 28)
                + (int)((long)rotation.values[3] * x >> 28) - (int)((long)rotation.values[1] * z >> 28);

        int outZ = (int)(mx * (long)z >> 28) - (int)((long)rotation.values[3] * w >> 28)
                - (int)((long)rotation.values[2] * x >> 28) + (int)((long)rotation.values[1] * y >> 28);

        Sprite result = obtainObject(outX, outY, outZ);

        // Rescales from 28 fractional bits to the caller's shift; shift must be 28 or less, or the
        // shift count goes negative.
        result.values[0] = result.values[0] >> (28 - shift);
        result.values[1] = result.values[1] >> (28 - shift);
        result.values[2] = result.values[2] >> (28 - shift);

        return result;
    }

    public static void markChanged(boolean flag, Sprite s) {
        // current is true when the sprite is clean, so the sprite is marked only when flag
        // disagrees with that.
        boolean current = (byte) s.dirty == 0;
        if (flag != current) {
            s.dirty = 1;
            s.offsetX = 0;
        }
    }

    /**
     * Resolves slotId and its subcodes recursively, creating type and info records on first use.
     * children holds at most 21 subcodes.
     */
    private static Sprite resolveSlot(int slotId, short flags, int instanceData, Sprite targets) {
        int[] children = new int[21];
        int childCount = getSubcodes(slotId, children, targets);
        Sprite obj = ColoredLine.lookup(slotId, targets);
        boolean exists = obj != null && thesimspool.isValid(obj);
        Sprite type;
        if (!exists) {
            Sprite typePool = (Sprite) targets.slots[0];
            // The bits call takes bundleBase from slotId masked with 1073709056 and shifted by 15;
            // the high bit, when set, adds a per-flags offset.
            int bundleBase = thesimspool.bits(slotId, 1073709056, 15);
            int flagOffset = 0;
            if ((slotId & 0x80000000) != 0) {
                flagOffset = indexOf(flags, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[11]);
            }
            type = new Sprite(77);
            type.slots[0] = typePool;
            type.enabled = (short) (bundleBase + flagOffset);
            type.values[5] = childCount;
            // The child array is sized from childCount and filled in the loop below only for
            // records that are new.
            type.slots[2] = new Sprite[type.values[5]];
        } else {
            type = (Sprite) obj.slots[0];
        }

        int clipAccum = 0;
        for (int i = 0; i < childCount; i++) {
            Sprite sub = resolveSlot(children[i], flags, instanceData, targets);
            if (!exists) {
                ((Sprite[]) type.slots[2])[i] = (Sprite) sub.slots[0];
            }
            // Any sub entry with bit 0x4000 set sets the same bit on this entry below.
            if ((sub.values[1] & 0x4000) != 0) {
                clipAccum++;
            }
        }

        if (!thesimspool.isCached(type) && !ColoredLine.isLoaded(type)) {
            // A targets.dirty of 0 queues the type to load later; otherwise it loads at once.
            boolean needsQueue = targets.dirty == 0;
            if (thesimspool.lowMemory) {
                Runtime.getRuntime().gc();
            }
            if (needsQueue) {
                Vector queue = (Vector) thesimspool.width.slots[3];
                type.dirty = (byte)1;
                queue.addElement(type);
            } else {
                type.dirty = (byte)1;
                loadState(type);
            }
        }

        Sprite info;
        if (!exists) {
            int slotIdx = thesimspool.bits(slotId, 32767, 0);
            Sprite result = ((Sprite[]) targets.slots[1])[slotIdx];
            Sprite info2;
            if (result == null) {
                info2 = new Sprite(133);
                ((Sprite[]) targets.slots[1])[slotIdx] = info2;
            } else {
                info2 = result;
            }
            info2.slots[0] = type;
            info2.values[0] = slotId;
            ColoredLine.assign(flags, info2);
            if ((slotId & 0x80000000) != 0) {
                info2.values[1] = info2.values[1] | 0x4000;
            }
            info = info2;
        } else {
            info = obj;
        }

        // Forces the low 14 bits of values[1] to 1 before the 0x4000 bit may be added, so that bit
        // persists once set.
        info.values[1] = ObjectUtil.setBits(info.values[1], 1, 16383, 0);
        if (clipAccum > 0) {
            info.values[1] = info.values[1] | 0x4000;
        }
        return info;
    }

    public static void notifyChildren(Sprite pData, Sprite mesh) {
        // Children form a singly linked list through slots[0]; only visible ones are painted.
        Sprite child = (Sprite) mesh.slots[3];
        while (child != null) {
            if (ObjectUtil.isVisible(child)) {
                child.paint(pData);
            }
            child = (Sprite) child.slots[0];
        }
    }

    public static void updateState(Sprite sprite) {
        switch (sprite.type) {
            default:
                break;
            case 85: {
                sprite.dirty = (byte)1;
                break;
            }
            // The checks run in order of precedence: dirty first, then menu, then pending, then
            // the default state 5.
            case 23: {
                Sprite n = (Sprite) ((Sprite) sprite.slots[2]).slots[3];
                if (sprite.dirty != 0) {
                    Game.setState(4, sprite);
                } else if (isMenuType(n)) {
                    Game.setState(2, sprite);
                } else if (ObjectUtil.isPending(n)) {
                    Game.setState(3, sprite);
                } else {
                    Game.setState(5, sprite);
                }
                break;
            }
            case 140: {
                Game.setState(10, sprite);
                break;
            }
            case 211: {
                Game.setState(13, sprite);
                break;
            }
            case 88: {
                Sprite eventBuf = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[8];
                Sprite camera = (Sprite) sprite.slots[2];
                if (camera.enabled != 0) {
                    Game.setState(13, sprite);
                    Sprite progressBar = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[5];
                    if (ObjectUtil.getMode(camera) == 0 || (ObjectUtil.getMode(camera) == 3 && thesimspool.getSelection(eventBuf) != -1)) {
                        thesimspool.setMessage(-48, progressBar);
                    } else if ((ObjectUtil.getMode(camera) != 3) || !Game.hasFlag(1 << 12, (Sprite) camera.slots[7])) {
                        thesimspool.pushMessage(-47, progressBar);
                    } else {
                        thesimspool.pushMessage(-25, progressBar);
                    }
                } else {
                    Game.setState(1, sprite);
                }
                break;
            }
            case 21: {
                // Updates the nested sprite first, so its state is set before this one is chosen.
                updateState((Sprite) sprite.slots[3]);
                Sprite frame = (Sprite) ((Sprite) sprite.slots[2]).slots[3];
                if (isMenuType(frame)) {
                    Game.setState(2, sprite);
                } else if (ObjectUtil.isPending(frame)) {
                    Game.setState(3, sprite);
                } else {
                    Game.setState(5, sprite);
                }
                break;
            }
            case 91: {
                Sprite p = (Sprite) sprite.slots[5];
                Game.clear(p);
                attach(sprite);
                setEnabled(false, (Sprite) sprite.slots[6]);
                Sprite pp = (Sprite) sprite.slots[2];
                thesimspool.setValue(thesimspool.getId((Sprite) sprite.slots[2]), (short) 286, pp);
                if (!Game.isCleared((Sprite) sprite.slots[4])) {
                    Game.clear((Sprite) sprite.slots[4]);
                    ((Sprite) sprite.slots[4]).values[2] = -1;
                }
                break;
            }
            case 161: {
                // The loop bound comes from slots[2].values[7] while the entries come from
                // slots[0].slots[14]; both must agree in length.
                for (int i = 0; i < ((Sprite) sprite.slots[2]).values[7]; i++) {
                    updateState(((Sprite[]) ((Sprite) sprite.slots[0]).slots[14])[i]);
                }
                updateSlot(1, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0]);
                Game.setState(1, sprite);
                break;
            }
            case 49: {
                Game.setState(9, sprite);
                break;
            }
        }
    }

    public static short getKeyIndex(Sprite s) {
        return thesimspool.getId(thesimspool.getAt(0, (Sprite) s.slots[5]));
    }

    public static void updateButtonStates(int choice, Sprite sprite) {
        Sprite actionEntries = ((Sprite[])sprite.slots[20])[choice];
        Sprite hitTest = (Sprite) sprite.slots[2];
        Sprite targetSlot = (Sprite) ObjectUtil.getChild(8, hitTest);
        ObjectUtil.setText(new Game((Game) actionEntries.slots[3]), targetSlot);
        Sprite includeSlot = (Sprite) ObjectUtil.getChild(9, hitTest);
        ObjectUtil.setText(new Game((Game) actionEntries.slots[2]), includeSlot);
        Sprite body = (Sprite) ObjectUtil.getChild(4, hitTest);
        Sprite override = (Sprite) ObjectUtil.getChild(5, hitTest);
        Sprite alt = (Sprite) ObjectUtil.getChild(6, hitTest);
        Sprite lookup = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[14];

        // Empties body before inserting, so the override entry goes at 0 and the alt entry at 0 or
        // 1 after it.
        if (ObjectUtil.isVisible(override)) ColoredLine.truncate(body, 0);
        if (ObjectUtil.isVisible(alt)) ColoredLine.truncate(body, 0);

        int overrideFlags = 0;
        Game overrideKeys = (Game) actionEntries.slots[1];

        if (ColoredLine.isEnabled(lookup) && thesimspool.isReady(lookup)) {
            Game key = ColoredLine.fromString("MG_BUYURI_");
            boolean matched = ColoredLine.parseFlag(thesimspool.property(thesimspool.join(overrideKeys.chars, key)));
            if (matched && lookup.values[0] != 2) {
                overrideFlags = -20;
            }
        }
        setMode((byte) overrideFlags, override);
        if (overrideFlags != 0) {
            thesimspool.insert(body, override, 0);
        }

        int altFlags = 0;
        overrideKeys = (Game) actionEntries.slots[1];
        // A matched property sets -21 and skips the fallback; otherwise -16 unless
        // lookup.values[4] equals 2. When lookup is not enabled, altFlags stays 0.
        resolveAlt: {
            if (ColoredLine.isEnabled(lookup)) {
                if (thesimspool.isReady(lookup)) {
                    Game key = ColoredLine.fromString("MG_CATURI_");
                    boolean matched = ColoredLine.parseFlag(thesimspool.property(thesimspool.join(overrideKeys.chars, key)));
                    if (matched && lookup.values[1] != 2) {
                        altFlags = -21;
                        break resolveAlt;
                    }
                }
                if (lookup.values[4] == 2) {
                    altFlags = 0;
                } else {
                    altFlags = -16;
                }
            }
        }

        setMode((byte)altFlags, alt);
        if (altFlags != 0) {
            thesimspool.insert(body, alt, overrideFlags == 0 ? 0 : 1);
        }

        // With any entries, the first is selected and highlighted and the second is shown
        // unhighlighted.
        if (body.values[1] > 0) {
            ObjectUtil.select(0, false, body);
            Sprite first = ObjectUtil.getItem(0, body);
            thesimspool.setHighlighted(true, first);
            if (body.values[1] > 1) {
                Sprite second = ObjectUtil.getItem(1, body);
                thesimspool.setHighlighted(false, second);
            }
            setEnabled(true, (Sprite) sprite.slots[7]);
            Game.setVisible(true, (Sprite) sprite.slots[4]);
        } else {
            setEnabled(false, (Sprite) sprite.slots[7]);
            Game.setVisible(false, (Sprite) sprite.slots[4]);
        }
    }

    public static void hide(Sprite sprite) {
        ObjectUtil.setIndex(0, sprite);
        sprite.values[4] = sprite.values[4] | 0x10;
    }

    public static boolean advanceAnimations(int dt, Sprite sprite) {
        boolean any = false;
        Sprite slots = (Sprite) ((Sprite) sprite.slots[10]).slots[5];
        // Like steerToNearest, index 0 is skipped.
        for (int i = slots.values[1] - 1; i > 0; i--) {
            Sprite anim = ((Sprite[]) slots.slots[1])[i];
            if ((anim.values[17] & 0x200) != 0) {
                // dt is scaled by 1000 before use as a 16.16 factor. A dt of 0 snaps the value to
                // its target values[16].
                int elapsed = dt * 1000;
                if (elapsed == 0) {
                    anim.values[4] = anim.values[16];
                }
                if (anim.values[4] == anim.values[16]) {
                    anim.values[17] = 1024;
                } else {
                    anim.values[4] = (int) (anim.values[4] + ((long) anim.values[7] * elapsed >> 16));
                    // Caps at the target so overshoot never passes it; reaching it sets the done
                    // code 1024 on the next call.
                    if (anim.values[4] > anim.values[16]) {
                        anim.values[4] = anim.values[16];
                    }
                    ((Sprite) anim.slots[1]).values[0] = (int)((long)anim.values[10] * elapsed >> 16);
                    ((Sprite) anim.slots[1]).values[1] = (int)((long)anim.values[11] * elapsed >> 16);
                    ((Sprite) anim.slots[1]).values[2] = (int)((long)anim.values[12] * elapsed >> 16);
                    ObjectUtil.translate((Sprite) anim.slots[1], 16, (Sprite) anim.slots[0]);
                }
                boolean isDone = anim.values[17] == 1024;
                if (!isDone) {
                    any = true;
                }
                Sprite extra = (Sprite) sprite.slots[10];
                ObjectUtil.invalidate(true, extra);
            }
        }
        return any;
    }

    public static boolean sameVector(short[] a, short[] b) {
        return (b[0] == a[0]) && (b[1] == a[1]) && (b[2] == a[2]);
    }

    public static int resolveValue(Game group, int key, int offset, Sprite s) {
        return drawBytes(group, key, offset, true, s);
    }
}
