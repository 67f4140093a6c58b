public final class EntityBehavior extends Sprite {
    public int mode;
    public Sprite target;

    /**
     * Maps values[2] in 0..7 to a mode code; the codes step by 32769 from 688149, and any other
     * value, including negatives, falls back to the code for state 3.
     */
    public static int modeFromState(Sprite obj) {
        switch (obj.values[2]) {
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
     * Builds the flag word in values[3] and the secondary mask in values[5] by OR only, so bits
     * set by an earlier call stay set; the caller owns clearing them. Returns values[3].
     */
    public static int computeFlags(Sprite obj) {
        Sprite input = getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7]);
        int kind = ColoredLine.getState((Sprite) obj.slots[2]);
        Sprite modeDef = ((Sprite[]) ((Sprite) Game.getRootSprite().slots[9]).slots[3])[1];
        // A dirty mode definition overrides all per-kind logic below: it records whether the
        // definition was enabled and then resets it, so this branch fires once per dirty mark.
        if (modeDef.dirty != 0) {
            short wasEnabled = modeDef.enabled;
            if (ObjectUtil.getKind(getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7])) == 3) {
                // Enabled and disabled always set neighbouring bits (16/17, 8/9, 2/3), so exactly
                // one of each pair comes from this path.
                obj.values[5] |= wasEnabled != 0 ? 1 << 16 : 1 << 17;
            } else {
                obj.values[5] |= wasEnabled != 0 ? 1 << 8 : 1 << 9;
            }
            obj.values[3] |= wasEnabled != 0 ? 1 << 2 : 1 << 3;
            resetState(modeDef);
        } else {
            if (ObjectUtil.getKind(input) == 2) {
                boolean[] bv = (boolean[]) obj.slots[0];
                if (bv[0]) {
                    int val = ColoredLine.getState(getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7]));
                    if (obj.values[9] != 2 && val != 1) {
                        obj.values[3] |= 1 << 8;
                    } else {
                        obj.values[3] |= 1 << 9;
                    }
                }
                Sprite owner = (Sprite) ((Sprite) obj.slots[2]).slots[5];
                // Set only when none of the cells after the first is occupied.
                boolean allFree = true;
                // Starts at 1 and stops at values[6], so a count of 0 or 1 checks nothing and
                // leaves allFree true.
                for (int i = 1; i < obj.values[6]; i++) {
                    if (Game.isOccupied(((Sprite[]) owner.slots[1])[i])) {
                        allFree = false;
                        break;
                    }
                }
                if (allFree) {
                    // Bits 2 and 3 together make the blocked test further down true, which skips
                    // the enable and values[10] handling.
                    obj.values[3] = obj.values[3] | 1 << 2 | (1 << 3);
                }
            } else if (kind == 0) {
                int res = ((Sprite) getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7]).slots[3]).values[0];
                if (obj.values[1] == 0 && obj.values[4] == 0x12) {
                    obj.values[5] = obj.values[5] | 0x20;
                    obj.values[3] = obj.values[3] | (obj.values[9] == 2
                            ? 1 << 9 : 1 << 8);
                }
                if (((boolean[]) obj.slots[0])[0]) {
                    if (obj.values[9] == 2) {
                        obj.values[5] = obj.values[5] | 1;
                        obj.values[3] = obj.values[3] | 1 << 9;
                    } else {
                        obj.values[5] = obj.values[5] | 0x10;
                        obj.values[3] = obj.values[3] | 1 << 8;
                    }
                }
                if (obj.values[9] == 2) {
                    if (((boolean[]) obj.slots[0])[8]) {
                        obj.values[5] = obj.values[5] | 2;
                        obj.values[3] = obj.values[3] | 1 << 10;
                    }
                    // Movement needs a positive values[0] and slot flag 0 clear; when it is not
                    // possible, bit 1 and bit 9 are forced regardless of the branch above.
                    boolean canMove = obj.values[0] > 0
                            && !((boolean[]) obj.slots[0])[0];
                    if (!canMove || (obj.values[2]
                            <= 0
                            || ((boolean[]) obj.slots[0])[8])) {
                        obj.values[3] = obj.values[3] | 2;
                    } else {
                        obj.values[3] = obj.values[3] | 1;
                    }
                    if (!canMove) {
                        obj.values[3] = obj.values[3] | 2;
                        obj.values[3] = obj.values[3] | 1 << 9;
                    }
                } else if (((boolean[]) obj.slots[0])[8]
                        && ObjectUtil.getKind(getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7])) != 2) {
                    boolean ok = obj.originX != 0 && (obj.offsetX != 0) && !((boolean[]) obj.slots[0])[0];
                    obj.values[3] = obj.values[3] | (ok ? (1 << 2) : (1 << 3));
                    obj.values[5] = obj.values[5] | (ok ? (1 << 8) : (1 << 9));
                } else {
                    boolean ok = false;
                    if (!(obj.originX == 0 || (obj.width == 0) || ((boolean[]) obj.slots[0])[0])) {
                        ok = true;
                    }
                    obj.values[3] = obj.values[3] | (ok ? (1 << 0) : (1 << 1));
                    // A stored direction of -1 means none is set, so it is computed from the
                    // object; any result other than 0 or 1 lands in bit 6.
                    if (res == -1) {
                        res = thesimspool.computeDirection(obj);
                    }
                    if (res == 0) {
                        obj.values[3] = obj.values[3] | 1 << 5;
                    } else if (res == 1) {
                        obj.values[3] = obj.values[3] | 1 << 4;
                    } else {
                        obj.values[3] = obj.values[3] | (1 << 6);
                    }
                    if (obj.originX == 0) {
                        obj.values[3] = obj.values[3] | 1 << 8;
                    }
                }
            } else if (kind == 1) {
                int res = ((Sprite) getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7]).slots[3]).values[0];
                if (obj.values[1] == 0 && obj.values[4] == 0x12) {
                    obj.values[5] = obj.values[5] | 0x20;
                    obj.values[3] = obj.values[3] | (1 << 9);
                }
                if (((boolean[]) obj.slots[0])[0]) {
                    if (obj.values[9] == 2) {
                        obj.values[5] = obj.values[5] | 1;
                    } else {
                        obj.values[5] = obj.values[5] | 0x10;
                    }
                    obj.values[3] = obj.values[3] | 1 << 9;
                }
                if (obj.values[9] == 2) {
                    if (((boolean[]) obj.slots[0])[8]) {
                        obj.values[5] = obj.values[5] | 2;
                        obj.values[3] = obj.values[3] | 1 << 10;
                    }
                    boolean canMove = obj.values[0] > 0
                            && !((boolean[]) obj.slots[0])[0];
                    if (!canMove || (obj.values[2]
                            <= 0
                            || ((boolean[]) obj.slots[0])[8])) {
                        obj.values[3] = obj.values[3] | 2;
                    } else {
                        obj.values[3] = obj.values[3] | 1;
                    }
                    if (!canMove) {
                        obj.values[3] = obj.values[3] | 2;
                        obj.values[3] = obj.values[3] | 1 << 9;
                    }
                } else if (((boolean[]) obj.slots[0])[8]
                        && ObjectUtil.getKind(getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7])) != 2) {
                    boolean ok = obj.originX != 0 && (obj.offsetX != 0) && !((boolean[]) obj.slots[0])[0];
                    obj.values[3] = obj.values[3] | (ok ? (1 << 2) : (1 << 3));
                    obj.values[5] = obj.values[5] | (ok ? (1 << 8) : (1 << 9));
                } else {
                    // Unlike the kind 0 branch, a non-zero visible alone is enough to take bit 0
                    // here.
                    boolean ok = obj.visible != 0 || ((obj.originX != 0) && (obj.width != 0)
                            && !((boolean[]) obj.slots[0])[0]);
                    obj.values[3] = obj.values[3] | (ok ? (1 << 0) : (1 << 1));
                    if (res == -1) {
                        res = thesimspool.computeDirection(obj);
                    }
                    if (res == 0) {
                        obj.values[3] = obj.values[3] | 1 << 5;
                    } else if (res == 1) {
                        obj.values[3] = obj.values[3] | 1 << 4;
                    } else {
                        obj.values[3] = obj.values[3] | (1 << 6);
                    }
                    if (obj.originX == 0) {
                        obj.values[3] = obj.values[3] | 1 << 9;
                    }
                }
                // This overwrites visible on every pass: it becomes 1 only when bit 9 is set,
                // visible was 0 and offsetX is 0, so an object visible before is reset to 0.
                boolean hide = (obj.values[3] & (1 << 9)) != 0 && (obj.visible == 0)
                        && (obj.offsetX == 0);
                obj.visible = (short) (hide ? 1 : 0);
            } else if (kind == 2) {
                if (((boolean[]) obj.slots[0])[0]) {
                    obj.values[5] = obj.values[5] | 0x10;
                }
                if (((boolean[]) obj.slots[0])[9]) {
                    if (obj.originX != 0 && !((boolean[]) obj.slots[0])[0]) {
                        obj.values[3] = obj.values[3] | 1 << 2;
                        obj.values[5] = obj.values[5] | 1 << 8;
                    } else {
                        // 0x902 is bits 1, 8 and 11 in one mask.
                        obj.values[3] = obj.values[3] | 0x902;
                        obj.values[5] = obj.values[5] | 1 << 10;
                    }
                } else if (obj.originX != 0 && !((boolean[]) obj.slots[0])[0]) {
                    obj.values[3] = obj.values[3]
                            | (obj.width != 0 ? 1 << 0 : 1 << 1);
                } else {
                    // 0x102 is bits 1 and 8.
                    obj.values[3] = obj.values[3] | 0x102;
                    if (obj.values[1]
                            == 0 && obj.values[4] == 0x12) {
                        obj.values[5] = obj.values[5] | 0x20;
                    }
                }
                Sprite owner = (Sprite) getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7]).slots[3];
                // While originX is 0 the owner's counter grows by one per call; once it reaches 3,
                // bit 3 and mask bit 9 are set. Any non-zero originX restarts the counter at 0.
                if (obj.originX == 0) {
                    ColoredLine.setCounter(owner, extractBits(owner, obj) + 1, obj);
                    if (extractBits(owner, obj) >= 3) {
                        obj.values[3] = obj.values[3] | 1 << 3;
                        obj.values[5] = obj.values[5] | 0x200;
                    }
                } else {
                    ColoredLine.setCounter(owner, 0, obj);
                }
            } else {
                Sprite target = (Sprite) obj.slots[3];
                // Type 0xCB needs two extra conditions, values[2] at least 2 and values[1] equal
                // to 2, on top of being dirty and at its maximum.
                boolean skip = target.type != 0xCB
                        ? (target.dirty != 0) && target.values[0] == ObjectUtil.getMaxValue(target)
                        : ((target.dirty != 0)
                        && (target.values[0] == ObjectUtil.getMaxValue(target))
                        && target.values[2] >= 2
                        && target.values[1] == 2);
                if (skip) {
                    obj.values[3] = obj.values[3] | 1 << 2;
                    obj.values[5] = obj.values[5] | 1 << 16;
                } else {
                    obj.values[3] = obj.values[3] | 1 << 3;
                    obj.values[5] = obj.values[5] | 1 << 17;
                }
            }
        }
        if (obj.values[5] != 0 && isMenuType((Sprite) input.slots[3])) {
            obj.values[5] = obj.values[5] | 1 << 18;
        }
        if (obj.enabled != 0) {
            obj.values[5] = obj.values[5] | 1 << 15;
        }
        // 0xC covers bits 2 and 3; either one blocks the enable handling and leaves values[10]
        // unchanged.
        boolean blocked = (obj.values[3] & 0xC) != 0;
        if (!blocked) {
            // Enabled is cleared here so the value spread below runs once per enable.
            if (obj.enabled != 0) {
                obj.enabled = 0;
                int valueA = 0;
                int valueB = 1;
                // Bit 4 swaps the pair, so the entries matching the stored parity get 1 rather
                // than 0.
                if ((obj.values[3] & 1 << 4) != 0) {
                    valueA = 1;
                    valueB = 0;
                }
                // Only the parity of the index value is used, so entries alternate starting from 0
                // or 1.
                int stateIdx = Game.getIndexValue((Sprite) getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7]).slots[3]) % 2;
                Sprite scriptSlot = getParent((Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[7]);
                // Alternates the two values over the entries, starting at the stored parity.
                int flip = 0;
                for (int i = 0; i < scriptSlot.values[7]; i++) {
                    ((Sprite[]) scriptSlot.slots[4])[i].values[0] = flip == stateIdx ? valueA : valueB;
                    flip = flip == 0 ? 1 : 0;
                }
            }
            // Bit 8 wins over bit 9 when both are set; with neither, values[10] becomes 3.
            if ((obj.values[3]
                    & 1 << 8) != 0) {
                obj.values[10] = 1;
            } else if ((obj.values[3]
                    & 1 << 9) != 0) {
                obj.values[10] = 0;
            } else {
                obj.values[10] = 3;
            }
        }
        return obj.values[3];
    }

    // Seven header entries followed by the packed data.
    public static short[] createBuffer(short target, byte low, byte highStart, byte highMax) {
        // Length is ceil(target * low * highMax / 2) data words plus the seven header words plus
        // target; with target 2, low 3 and highMax 5 that is (30 + 1 >> 1) + 7 + 2 = 24. Because +
        // binds tighter than >>, the +1 rounds an odd product up before halving.
        short[] out = new short[(target * low * highMax + 1 >> 1)
                + 7 + target];
        out[0] = target;
        out[2] = low;
        out[3] = highStart;
        // Header order differs from parameter order: slot 1 holds highMax, slot 2 low and slot 3
        // highStart, so readers must index by slot, not by argument position.
        out[1] = highMax;
        out[4] = 1;
        out[5] = 0;
        out[6] = -1;
        return out;
    }

    /**
     * Handles ops -128..-119 for type 0x60 controllers, where controller.index chooses the
     * behaviour; returns whether the input was consumed. Only the -125 and -121..-119 cases can
     * return true.
     */
    public static boolean handleSpecial(Sprite controller, int op, int param, Sprite handler) {
        boolean handled = false;
        if (op == -127 || op == -126 || op == -128 || op == -125
                || op == -122) {
            Sprite closure = (Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[20];
            if (controller instanceof Sprite && ObjectUtil.isTypeOf(controller.type, (short) 0x60)) {
                byte id = (byte) controller.index;
                if (op == -127) {
                    if (id == 1) {
                        ObjectUtil.applyChange(controller, param, closure);
                    } else if (id == 7) {
                        Sprite adapter = thesimspool.getChild(1, controller);
                        // Walks the adapter children from last to first, with values[1] as the
                        // child count.
                        for (int i = adapter.values[1] - 1; i >= 0; i--) {
                            ObjectUtil.applyChange(ObjectUtil.getChildAt(i, adapter), param, closure);
                        }
                    }
                    if (param == 1) {
                        if (id == 8 || id == 7 || id == 11) {
                            thesimspool.runAction(0x18, handler);
                        }
                        if (id == 3 || id == 7 || id == 11) {
                            short typeId = handler.type;
                            if (typeId != 0x7A) {
                                if (typeId == 0x8F) {
                                    int questType = ((Sprite) handler.slots[19]).values[2];
                                    Sprite ldState = (Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[8];
                                    int[] payload = new int[6];
                                    payload[0] = sumOffsets(questType, ldState);
                                    payload[1] = ((int[]) ldState.slots[3])[questType];
                                    payload[2] = ObjectUtil.valueAt(questType, ldState);
                                    payload[3] = ((int[]) ldState.slots[7])[questType];
                                    payload[4] = ((int[]) ldState.slots[4])[questType];
                                    payload[5] = ((int[]) ldState.slots[5])[questType];
                                    ((Sprite) handler.slots[2]).values[1] = 4 + questType * 6;
                                    for (int i = 0; i < 6; i++) {
                                        Sprite entry = (Sprite) ObjectUtil.getSlotChild(-1,
                                                (Sprite) handler.slots[2]);
                                        ObjectUtil.addValue(new Game(payload[i]), entry);
                                    }
                                }
                            } else {
                                boolean activeRestore = false;
                                // Quest types 4 to 7 inclusive enable slot 28 and disable slot 21;
                                // all others do the opposite.
                                if (((Sprite) handler.slots[19]).values[2] >= 4
                                        && (((Sprite) handler.slots[19]).values[2] <= 7)) {
                                    activeRestore = true;
                                }
                                Sprite trigger = (Sprite) handler.slots[21];
                                setEnabled(!activeRestore, trigger);
                                setEnabled(activeRestore,
                                        (Sprite) handler.slots[28]);
                            }
                        }
                    }
                }
                if (id == 14 || id == 5) {
                    Sprite driver = thesimspool.getChild(0, controller);
                    Sprite target = driver;
                    if (op == -127 && id == 5) {
                        EntityBehavior builder = (EntityBehavior) driver;
                        Sprite deployTarget = builder.target;
                        Sprite resource = (Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[6];
                        Sprite spawned = findChildByIndex(0x20004, resource);
                        Sprite list = (Sprite) spawned.slots[0];
                        Sprite stateSpawn = (Sprite) ObjectUtil.getSlotChild(5, list);
                        Sprite stateKeep = (Sprite) ObjectUtil.getSlotChild(4, list);
                        Sprite invertSpawn = (Sprite) ObjectUtil.getSlotChild(7, list);
                        Sprite invertKeep = (Sprite) ObjectUtil.getSlotChild(6, list);
                        // Counter 3 picks the target set: when non-zero, spawn and keep targets
                        // are swapped to their inverted forms, otherwise back again; a target that
                        // matches neither is left alone.
                        if (controller.counters[3] != 0) {
                            if (deployTarget == stateSpawn) {
                                builder.target = invertSpawn;
                                thesimspool.setState(builder.mode, builder);
                            } else if (deployTarget == stateKeep) {
                                builder.target = invertKeep;
                                thesimspool.setState(builder.mode, builder);
                            }
                        } else if (deployTarget == invertSpawn) {
                            builder.target = stateSpawn;
                            thesimspool.setState(builder.mode, builder);
                        } else if (deployTarget == invertKeep) {
                            builder.target = stateKeep;
                            thesimspool.setState(builder.mode, builder);
                        }
                        // The looked-up resource is released on every path of this branch, whether
                        // or not the target changed.
                        thesimspool.release(spawned, resource);
                    } else if (id == 14) {
                        target = thesimspool.getChild(1, controller);
                    }
                    if (controller.counters[1] != 0
                            && (op == -125)
                            && ObjectUtil.isActive(controller)) {
                        EntityBehavior link = (EntityBehavior) target;
                        boolean state = param == 1;
                        thesimspool.setState(state ? 1 : 0, link);
                    }
                    if (op == -126) {
                        EntityBehavior link = (EntityBehavior) target;
                        // Param 1 sets state 0 and any other param state 2.
                        int state = param == 1 ? 0 : 2;
                        thesimspool.setState(state, link);
                    }
                }
            }
            if (ObjectUtil.hasFlag(2, handler) && (op == -127)
                    && param == 1) {
                Sprite trigger = (Sprite) handler.slots[7];
                // Every early return here gives false, since handled has not been set yet.
                if (trigger == null) {
                    return handled;
                }
                if (!(controller instanceof Sprite)
                        || !ObjectUtil.isTypeOf(controller.type, (short) 0x60)) {
                    return handled;
                }
                byte id = (byte) controller.index;
                if (id != 1 && (id != 7)
                        && id != 8
                        && (id != 11)) {
                    return handled;
                }
                // Layout is computed only on the first show: trigger.enabled is set to 1 at the
                // end, so later calls only move the container and toggle it.
                if (trigger.enabled == 0) {
                    Sprite ld = thesimspool.getChild(0, controller);
                    ColoredLine driver = (ColoredLine) thesimspool.getChild(0,
                            (Sprite) trigger.slots[2]);
                    Sprite bubble = thesimspool.getChild(2,
                            (Sprite) trigger.slots[2]);
                    Sprite group = thesimspool.getChild(1,
                            (Sprite) trigger.slots[2]);
                    EntityBehavior leftBtn = (EntityBehavior) thesimspool.getChild(0,
                            group);
                    EntityBehavior okBtn = (EntityBehavior) thesimspool.getChild(1,
                            group);
                    EntityBehavior closeBtn = (EntityBehavior) thesimspool.getChild(2,
                            group);
                    short startX = getOffsetY(group);
                    short spacing = (short) (thesimspool.getPosition(ld)[0] - 10);
                    short arrowX = (short) (getOffsetY(
                            (Sprite) trigger.slots[2])
                            - spacing);
                    // Without the dirty flag the bubble width is fixed at 0x18 rather than
                    // measured from the controller.
                    short bubbleW = trigger.dirty != 0
                            ? Game.measure(controller)
                            : 0x18;
                    short leftW = Game.measure(leftBtn);
                    short closeW = Game.measure(closeBtn);
                    // The OK button takes the width left between the left and close buttons, and
                    // the close button is placed just past it.
                    short freeSpace = (short) (bubbleW - leftW - closeW);
                    short arrowY = (short) (thesimspool.getPosition(ld)[0] - 0xC);
                    ObjectUtil.setSize(startX, bubbleW, group);
                    thesimspool.setPosition((short) (spacing - startX), (short) 0, group);
                    ObjectUtil.setSize(startX, freeSpace, okBtn);
                    thesimspool.setPosition((short) 0, (short) (freeSpace + leftW),
                            closeBtn);
                    ObjectUtil.setSize(arrowX, bubbleW, driver);
                    thesimspool.setPosition(spacing, (short) 0, driver);
                    thesimspool.setPosition(arrowY,
                            Game.boxOf(thesimspool.getBounds(bubble), Game.anchorOf(bubble))[1],
                            bubble);
                    Sprite interact = (Sprite) trigger.slots[2];
                    // The interact area is one unit wider than the bubble.
                    ObjectUtil.setSize(getOffsetY((Sprite) trigger.slots[2]),
                            (short) (bubbleW + 1), interact);
                }
                short top = (short) (thesimspool.getPosition(controller)[1] - 0);
                Sprite container = (Sprite) trigger.slots[2];
                Sprite pad = (Sprite) trigger.slots[2];
                thesimspool.setPosition(Game.boxOf(thesimspool.getBounds(pad), Game.anchorOf(pad))[0], top, container);
                setEnabled(controller.counters[3] != 0,
                        (Sprite) trigger.slots[2]);
                if (trigger.enabled == 0) {
                    thesimspool.refresh((Sprite) trigger.slots[1]);
                    ColoredLine.hide((Sprite) trigger.slots[1]);
                    trigger.enabled = 1;
                }
            }
        }
        switch (op) {
            case -125:
                // Only param 0 on a controller with counter 1 set runs the action stored in
                // counter 4.
                if (param == 0
                        && (controller.counters[1]
                        != 0)) {
                    handled = thesimspool.runAction((byte) controller.counters[4],
                            handler);
                } else {
                    handled = false;
                }
                break;
            case -120:
            case -119:
            case -121:
                // -121 clears editor.values[0] and uses the primary handler; -120 feeds the code
                // editor and then the secondary handler; -119 never reaches a handler and can only
                // be handled by options 5 and 6.
                boolean useProviderMode = op == -121;
                if (op != -119) {
                    Sprite editor = (Sprite) ((Sprite) Game.getRootSprite().slots[9]).slots[2];
                    if (useProviderMode) {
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
                                int idx = editor.values[3];
                                // The write position grows by one per digit; nothing here bounds
                                // it against the buffer length.
                                editor.values[3] = idx + 1;
                                buf[idx] = param;
                                Sprite[] slots = (Sprite[]) ((Sprite) Game.getRootSprite().slots[9]).slots[3];
                                for (int i = 0; i < 17; i++) {
                                    Sprite list = slots[i];
                                    if (list == null) {
                                        continue;
                                    }
                                    int[] input = (int[]) editor.slots[1];
                                    int inCount = editor.values[3];
                                    int[] rule = (int[]) list.slots[0];
                                    int capacity = list.values[0];
                                    int min = list.values[2];
                                    // Compares only the prefix both sides have. A full match with
                                    // exactly capacity + min inputs gives state 2, a partial
                                    // prefix match state 1, and a mismatch state 0.
                                    int limit = capacity < inCount ? capacity : inCount;
                                    int state = inCount == capacity + min ? 2 : 1;
                                    for (int j = 0; j < limit; j++) {
                                        if (input[j] != rule[j]) {
                                            state = 0;
                                            break;
                                        }
                                    }
                                    if (state == 2) {
                                        if (list.dirty != 0) {
                                            resetState(list);
                                        } else {
                                            int[] codes = (int[]) editor.slots[1];
                                            int rulesTotal = editor.values[3];
                                            int rulesMatch = list.values[2];
                                            int packed = 0;
                                            // Turns the last min inputs into a decimal number,
                                            // most significant first: inputs 8, 10 and 9 give 132.
                                            // A non-digit input would add -1.
                                            for (int k = rulesMatch - 1;
                                                 k >= 0; k--) {
                                                packed *= 10;
                                                int code = codes[rulesTotal - 1 - k];
                                                int mapped = code >= 7 && code <= 16
                                                        ? code - 7 : -1;
                                                packed += mapped;
                                            }
                                            ObjectUtil.setCount(packed, list);
                                        }
                                        ObjectUtil.clearSlots(editor);
                                        // The first complete match clears the editor and stops the
                                        // search, so later codes are not checked.
                                        break matching;
                                    }
                                    if (state == 1) {
                                        allResolved = false;
                                    }
                                }
                            }
                            // When no code is still a partial prefix, including when the input was
                            // not a digit, the typed sequence is dropped.
                            if (allResolved) {
                                ObjectUtil.clearSlots(editor);
                            }
                        }
                        handled = true;
                    } else if (param == 7
                            && editor.values[0] == 0) {
                        editor.values[0] = param;
                        editor.values[1] = 0;
                        thesimspool.refresh((Sprite) editor.slots[0]);
                    }
                }
                if (!handled) {
                    if (useProviderMode) {
                        handled = handlePrimaryInput(param, handler);
                    } else if (op == -119) {
                        handled = false;
                    } else {
                        handled = handleSecondaryInput(param, handler);
                    }
                }
                choice:
                {
                    if (!handled) {
                        int option = param;
                        // Option 6 toggles the group in slot 3 and option 5 the group in slot 4;
                        // both are shown unless this is the -121 mode, which hides them.
                        if (option == 6) {
                            Sprite group = (Sprite) handler.slots[3];
                            thesimspool.setVisible(!useProviderMode, group);
                            handled = true;
                            break choice;
                        }
                        if (option == 5) {
                            Sprite group = (Sprite) handler.slots[4];
                            thesimspool.setVisible(!useProviderMode, group);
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
}
