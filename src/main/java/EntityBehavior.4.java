public final class EntityBehavior extends Sprite {
    public int[] cell = new int[1];

    /**
     * Returns the highest index among the first four flags in slots[0] that is set, or -1 when
     * none is; later set flags overwrite earlier ones, so with flags 0 and 2 set the result is 2.
     * The array must hold at least four entries.
     */
    public static int findLastSetIndex(Sprite slot) {
        int result = -1;
        for (int i = 0; i < 4; i++) {
            boolean[] directionFlags = (boolean[])(slot.slots[0]);
            if (directionFlags[i]) {
                result = i;
            }
        }

        return result;
    }

    /**
     * Steers the moving entity toward its owner's body when inside range and visible, then tests
     * it in turn against the owner's entity, gimmick, push and water managers in slots[0] to
     * slots[4].
     */
    public static void updateMovement(Sprite movingRoot, Sprite collisionSlot) {
        Sprite avatar = ObjectUtil.getOwner(movingRoot);
        // velX is the combined value of collisionSlot.values[1] and values[2], read once before
        // any collision so every overlap test below uses the same figure.
        int velX = collisionSlot.values[2] + collisionSlot.values[1];
        if (!thesimspool.isInactive(movingRoot)) {
            int targetX = avatar.values[13];
            int targetZ = avatar.values[14];
            // The outer range test (676) gates all steering; inside the inner range (315) the
            // entity only sets values[17] to 64 and keeps its current velocity, so it stops being
            // pulled in once close enough.
            if (Game.withinRange(targetX, targetZ, 676, movingRoot)) {
                if (Game.withinRange(targetX, targetZ, 315, movingRoot)) {
                    movingRoot.values[17] = 64;
                } else if (Game.isVisible(movingRoot)) {
                    int bodyDX = avatar.values[4] - movingRoot.values[4];
                    int bodyDZ = avatar.values[6] - movingRoot.values[6];
                    // Normalize the offset in fixed point and scale it to a constant speed.
                    int invLength = (int) (4611686018427387904L
                            / ColoredLine.fixedSqrt(16, (int) ((long) bodyDX * bodyDX >> 16) + (int) ((long) bodyDZ * bodyDZ >> 16)) >> 30);
                    ColoredLine.setVelocity((int) ((long) (int) ((long) invLength * bodyDX >> 16) * 4500 >> 16),
                            0,
                            (int) ((long) (int) ((long) invLength * bodyDZ >> 16) * 4500 >> 16),
                            movingRoot);
                }
            }
        }
        Sprite entityRoot = (Sprite)avatar.slots[0];
        if (ObjectUtil.overlaps(movingRoot.values[0], entityRoot.values[0],
            velX, collisionSlot)) {
            thesimspool.collide(entityRoot, movingRoot, collisionSlot);
        }

        // values[2] below 2114 selects the collision manager in avatar.slots[1]; at or above it
        // the manager in slots[2] is checked against the ceiling bounds instead, and that branch
        // may detach the entity and return before the push and water managers are tested.
        if (movingRoot.values[2] - 2114 < 0) {
            Sprite gimmickMgr = (Sprite)avatar.slots[1];
            if (ObjectUtil.overlaps(movingRoot.values[0], gimmickMgr.values[0],
                velX, collisionSlot)) {
                thesimspool.collide(gimmickMgr, movingRoot, collisionSlot);
            }
        } else {
            Sprite gimmickMgr = (Sprite)avatar.slots[2];
            Sprite ceiling = (Sprite)((Sprite)collisionSlot.slots[10]).slots[5];
            boolean hasBalloon = false;
            if (thesimspool.sideOf(movingRoot.values[1], movingRoot.values[3], false, gimmickMgr)
                >= 0) hasBalloon = true;
            if (hasBalloon
                && movingRoot.values[1] > ceiling.values[5]
                && movingRoot.values[1] < ceiling.values[3]
                && movingRoot.values[3] > ceiling.values[6]
                && movingRoot.values[3] < ceiling.values[4]) {
                // This is a dot product of the velocity (values[7], values[9]) with the manager's
                // facing, both 16.16; a negative result means the entity is moving against that
                // facing, which detaches it.
                int dirX = (int)((long)movingRoot.values[7] * getFacingOffset(gimmickMgr) >> 16) + (int)((long)movingRoot.values[9] * ObjectUtil.getFacingZ(gimmickMgr) >> 16);
                if (dirX < 0) {
                    attachTo(null, movingRoot);
                    return;
                }
            }

        }

        Sprite pushMgr = (Sprite)avatar.slots[3];
        if (ObjectUtil.overlaps(movingRoot.values[0], pushMgr.values[0],
            velX, collisionSlot)) {
            thesimspool.collide(pushMgr, movingRoot, collisionSlot);
        }

        Sprite waterMgr = (Sprite)avatar.slots[4];
        if (ObjectUtil.overlaps(movingRoot.values[0], waterMgr.values[0],
            velX, collisionSlot)) {
            thesimspool.collide(waterMgr, movingRoot, collisionSlot);
        }
    }

    // -1 marks a missing code and is not forwarded.
    public static void sendIfValid(int code, boolean destroyed, Sprite target) {
        if (code != -1) {
            thesimspool.send(code, destroyed, target);
        }
    }

    /**
     * Routes an input code to the handler for the target's type. Every path returns false; type 24
     * recurses once into the sub-target chosen by values[5] from slots[10].
     */
    private static boolean handleEvent(int origin, Sprite target) {
        switch (target.type) {

            case 10:
            case 99:
            case 125:
                return false;

            case 15: {
                Sprite deskNode = (Sprite)((Sprite)target.slots[2]).slots[3];
                if (origin == 5) {
                    if (isActive(deskNode)) {
                        Game.changeState(6, target);
                    } else {
                        Game.changeState(7, target);
                    }
                } else if (origin == 7 && ObjectUtil.isShowing(deskNode)) {
                    Game.changeState(3, target);
                } else if (((Sprite)target.slots[2]).values[5] <= 250) {
                    ColoredLine.sendInput(origin, 0, 0, deskNode);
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
                if (origin == 5) {
                    updateState(target);
                }
                return false;

            case 24: {
                Sprite machine = (Sprite)target.slots[13];
                if (origin == 14) {
                    Sprite bgrMgr = (Sprite)Game.getRoot().slots[9];
                    Sprite bgrModule = (Sprite)bgrMgr.slots[17];
                    // Toggles the module's offsetX between 0 and 1; any non-zero starting value
                    // becomes 0.
                    bgrModule.offsetX = (short) (bgrModule.offsetX == 0 ? 1 : 0);
                    ObjectUtil.refresh(true, machine);
                }

                Sprite targetMoving = (Sprite)target.slots[7];
                if (origin != 25 && origin != 6) {
                    if (Game.isLocked(targetMoving) || targetMoving.values[0] == 1) {
                        ObjectUtil.setState(3, targetMoving);
                    } else if (targetMoving.values[0] == 0 && origin == 10) {
                        if (targetMoving.type != 91) {
                            ColoredLine.select(targetMoving);
                        } else {
                            ObjectUtil.confirm(targetMoving);
                        }
                    }
                }

                // values[5] must be a valid index into the slots[10] array, or this throws.
                Sprite inputRoot = ((Sprite[])target.slots[10])[target.values[5]];
                handleEvent(origin, inputRoot);

                // The machine's values[4] and values[5] are cleared after every event, including
                // ones that changed nothing.
                machine.values[4] = 0;
                machine.values[5] = 0;
                return false;
            }

            case 67: {
                Sprite machine = (Sprite)target.slots[2];
                Sprite icon = (Sprite)machine.slots[3];
                Sprite[] wasdMgr = (Sprite[])((Sprite)Game.getRoot().slots[9]).slots[3];

                if (wasdMgr[9].dirty != 0) {
                    if (origin == 14 || origin == 16) {
                        Sprite provider = getParent(
                            (Sprite)((Sprite)Game.getRoot().slots[9]).slots[7]);
                        Sprite pset = (Sprite)provider.slots[5];
                        int cursorIndex = ((Sprite)provider.slots[3]).values[2];
                        int searchIndex = cursorIndex;
                        int limit = pset.values[1];

                        // 16 steps forward, 14 backward; wraps around and skips
                        // entries that are not selectable.
                        do {
                            if (origin == 16) {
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
                        } while (!thesimspool.isSelectable(((Sprite[]) pset.slots[1])[searchIndex]));
                        ((Sprite)provider.slots[3]).values[2] = searchIndex;
                    }

                    Game.showEntry(icon.values[2], (Sprite)target.slots[1]);
                    ObjectUtil.refresh(true, machine);
                }

                if (origin == 5) {
                    if (ColoredLine.isAvailable(icon.values[2], (Sprite)machine.slots[5])) {
                        resetState(((Sprite[])((Sprite)Game.getRoot().slots[9]).slots[3])[9]);
                        Game.changeState(5, target);
                    }
                } else if (origin == 1 || origin == 2
                        || origin == 3 || origin == 4) {
                    // Input is only forwarded while the machine's values[5] is at most 250,
                    // matching the threshold used for type 15.
                    if (machine.values[5] <= 250) {
                        Game.forwardInput(origin, 0, (Sprite)((Sprite)target.slots[2]).slots[3]);
                    }

                    // Codes 1 to 4 map to cursor directions 0, 2, 1 and 3, so 2 and 3 are swapped
                    // relative to the code order.
                    if (origin == 1) {
                        ObjectUtil.moveCursor(0, false, (Sprite)target.slots[1]);
                    } else if (origin == 2) {
                        ObjectUtil.moveCursor(2, false, (Sprite)target.slots[1]);
                    } else if (origin == 3) {
                        ObjectUtil.moveCursor(1, false, (Sprite)target.slots[1]);
                    } else if (origin == 4) {
                        ObjectUtil.moveCursor(3, false, (Sprite)target.slots[1]);
                    }
                }
                return false;
            }

            case 109:
                // Type 109 only reacts while values[0] is -1, the cursor is not busy and the
                // player has no pending items; codes 5 and 7 then store 7 and 5 into values[0].
                if (target.values[0] == -1) {
                    if (!ColoredLine.isBusy(
                            (Sprite)target.slots[1])) {
                        Sprite playerRoot = (Sprite)target.slots[0];
                        if (ObjectUtil.getPendingCount((Sprite)playerRoot.slots[7]) == 0) {
                            if (origin == 5 ) {
                                ObjectUtil.setActive(false,(Sprite)target.slots[1]);
                                target.values[0] = 7;
                            } else if (origin == 7) {
                                ObjectUtil.setActive(false,(Sprite)target.slots[1]);
                                target.values[0] = 5;
                            }   else if (origin == 1 ) {
                                ColoredLine.moveCursor( 0, false, (Sprite)target.slots[1] );
                            } else if (origin == 3) {
                                ColoredLine.moveCursor( 1, false, (Sprite)target.slots[1] );
                            } else if (origin == 2) {
                                ColoredLine.moveCursor( 2, false, (Sprite)target.slots[1] );
                            } else if (origin == 4) {
                                ColoredLine.moveCursor( 3, false, (Sprite)target.slots[1] );
                            }

                        }
                    }
                }
                return false;

            case 161: {
                if (origin == 5) {
                    updateState(target);
                }
                return false;
            }

            case 173:
            {
                    // A busy target leaves the switch through break and reaches the common return
                    // false.
                    if (thesimspool.isBusy(
                            (Sprite)target.slots[1])) break;
                    Sprite playerRoot2 = (Sprite)target.slots[0];
                    if (ObjectUtil.getPendingCount((Sprite)playerRoot2.slots[7]) == 0) {
                        if (origin == 5) {
                            refreshPoolSlots(false, (Sprite)target.slots[1]);

                            target.values[0] = 8;

                        } else if (origin == 7) {
                            refreshPoolSlots(false, (Sprite)target.slots[1]);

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
     * Compares the message window's selection with the owner's values[15]; a match increments
     * handoffSlot.values[0]. For an unlisted selection the handoff's dirty flag is cleared, while
     * a listed selection that does not match changes nothing.
     */
    public static void advanceIfMatched(Sprite msgWindow, Sprite handoffSlot) {
        switch (handoffSlot.type) {
            case 128:
            {
                switch (Game.getSelection(msgWindow)) {
                case 1:
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 2) {
                        handoffSlot.values[0] += 1;
                    }
                    break;
                case 2:
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 3) {
                        handoffSlot.values[0] += 1;
                    }
                    break;
                case 3:
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 2) {
                        handoffSlot.values[0] += 1;
                    }
                    break;
                default:
                    handoffSlot.dirty = 0;
                    break;
                }
                break;

            }

            case 65:
            {
                switch (Game.getSelection(msgWindow)) {
                case 1:
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 2) {
                        handoffSlot.values[0] += 1;
                    }
                    break;
                case 2:
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 3) {
                        handoffSlot.values[0] += 1;
                    }
                    break;
                default:
                    handoffSlot.dirty = 0;
                }
                break;
            }

            case 69:
                switch (Game.getSelection(msgWindow)) {
                    case 1:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 1) {
                            handoffSlot.values[0] += 1;
                        }
                        break;
                    case 2:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 3) {
                            handoffSlot.values[0] += 1;
                        }
                        break;

                    case 3:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 0) {
                            handoffSlot.values[0] += 1;
                        }
                        break;
                    default:
                        handoffSlot.dirty = 0;
                }
                break;
            case 97:
                switch (Game.getSelection(msgWindow)) {
                    case 4:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 3) {
                            handoffSlot.values[0] += 1;
                        }
                        break;

                    default:
                        handoffSlot.dirty = 0;
                }
                break;
            case 203: {
                boolean accepted = false;
                if (Game.getSelection(msgWindow) == 1) {
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 3) {
                        accepted = true;
                    }
                }
                if (accepted) {
                    handoffSlot.values[0] += 1;
                } else {
                    handoffSlot.dirty = 0;
                }
                break;

                }
            case 54:
                switch (Game.getSelection(msgWindow)) {
                    case 1:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 4) {
                            handoffSlot.values[0] += 1;
                        }
                        break;
                    case 2:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 0) {
                            handoffSlot.values[0] += 1;
                        }
                        break;
                    default:
                        handoffSlot.dirty = 0;
                        break;
                }

                break;

            case 165: {
                boolean matched = false;
                if (Game.getSelection(msgWindow) == 1) {
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 5) {
                        matched = true;
                    }
                } else if (Game.getSelection(msgWindow) == 2) {
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 3) {
                        matched = true;
                    }
                } else {
                    // Only a selection other than 1 or 2 clears dirty here; a listed but
                    // mismatched selection leaves it set.
                    handoffSlot.dirty = 0;
                }
                if (matched) {
                    handoffSlot.values[0] += 1;
                }
                break;
            }

            case 120:
            {
                boolean accepted3 = false;
                if (Game.getSelection(msgWindow) == 1) {
                    if (ObjectUtil.getOwner(msgWindow).values[15] == 5) {
                        accepted3 = true;
                    }
                }
                if (accepted3) {
                    handoffSlot.values[0] += 1;
                } else {
                    handoffSlot.dirty = 0;
                }
                break;
            }
            case 169:
            {
                int choice = Game.getSelection(msgWindow);
                boolean[] acks = (boolean[]) handoffSlot.slots[0];
                // The selection is used as an index into the acknowledgement flags and must be
                // within the array's bounds.
                acks[choice] = true;
                handoffSlot.values[2] += 1;
                int kind = ColoredLine.getKind((Sprite) handoffSlot.slots[2]);
                boolean keyItem = false;
                if (choice != 0) {
                    boolean inSlot = kind == 0 || kind == 1;
                    if (inSlot && thesimspool.hasMatch(choice, handoffSlot)) keyItem = true;
                    else if (kind == 2 && ObjectUtil.isComplete(handoffSlot)) keyItem = true;
                    if (keyItem) {
                        handoffSlot.values[11] += 1;
                    }
                    // width is decided once: it is set only while still 0 and never reset here.
                    // With no character chosen (index -1) any choice counts as a match.
                    if (handoffSlot.width == 0) {
                        if (kind == 0 || kind == 1) {
                            Sprite bgrMgr = (Sprite) Game.getRoot().slots[9];
                            Sprite charSelect = getParent((Sprite) bgrMgr.slots[7]);
                            Sprite moving = (Sprite) charSelect.slots[3];
                            int charIndex = moving.values[0];
                            if (charIndex == -1) {
                                handoffSlot.width = 1;
                            } else {
                                boolean ok = Game.getCharacterFor(choice) == charIndex;
                                handoffSlot.width = (short) (ok ? 1 : 0);
                            }
                        } else if (kind == 2) {
                            handoffSlot.width = (short) 1;
                        }
                    }
                }
                // Type 169 handoffs form a chain through slots[3]; each link receives the same
                // selection.
                Sprite next = (Sprite) handoffSlot.slots[3];
                if (next != null) {
                    advanceIfMatched(msgWindow, next);
                }
                break;

            }
            case 199: {
                int from = Game.getSelection(msgWindow);
                boolean matched = false;
                switch (from) {
                    case 1:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 2) { matched = true; }
                        break;
                    case 2:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 3) { matched = true; }
                        break;
                    case 3:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 4) { matched = true; }
                        break;
                    case 4:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 5) { matched = true; }
                        break;
                    case 5:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 0) { matched = true; }
                        break;
                    case 6:
                        if (ObjectUtil.getOwner(msgWindow).values[15] == 1) { matched = true; }
                        break;
                    default:
                        handoffSlot.dirty = 0;
                        break;
                }
                if (matched) {
                    handoffSlot.values[0] += 1;
                }
                break;
            }
            default:
                // For types not listed, selection 0 clears dirty and any other selection advances.
                if (Game.getSelection(msgWindow) == 0) {
                    handoffSlot.dirty = 0;
                } else {
                    handoffSlot.values[0] += 1;
                }
                break;
        }
    }

    /**
     * Bits 16 to 23 of values[1] (mask 0xFF0000), for example 0x12AB34 gives 0x12; type 73 returns
     * its dirty field instead.
     */
    public static short getRedComponent(Sprite slot) {
        return slot.type != 73 ?
            (short)(thesimspool.extractBits(slot.values[1], 16711680, 16))
            : slot.dirty;
    }

    // Offers the message to each receiver in the chain until one handles it.
    public static void dispatchEvent(Sprite sender, int color, int arg, Sprite receiver) {
        Sprite sender2;
        while (true) {
            // The generic handler is tried first on every receiver; only when it declines are the
            // type-specific cases below considered.
            if (ObjectUtil.handleMessage(sender, color, arg, receiver)) {
                return;
            }

            boolean handled = false;
            switch (receiver.type) {
                case 53:
                    switch (color) {
                        case -118: {
                            Game.link(null, sender);
                            handled = true;
                            break;
                        }

                        case -117: {
                            int holdCount = 0;
                            Sprite holder = Game.getRoot();
                            // counters[4] on the root selects the source of the chain head: 1
                            // takes the root's slots[5] and re-parents it to the receiver, 2
                            // unlinks the head. It is reset to 0 afterwards.
                            byte allocating = (byte) holder.counters[4];
                            Sprite head = (allocating == 1)
                                ? (Sprite) holder.slots[5]
                                : (Sprite) receiver.slots[4];
                            if (head != null) {
                                Sprite continuationRoot = null;
                                Sprite rest = ColoredLine.getNext(receiver);
                                if (rest == null) {
                                    continuationRoot = ColoredLine.getNext(head);
                                }
                                if (allocating == 1) {
                                    dispatchEvent(head, -116, -1, receiver);
                                    holder.slots[5] = receiver;
                                } else if (allocating == 2) {
                                    Game.link(null, head);
                                }
                                if (continuationRoot != null) {
                                    Game.link(continuationRoot, receiver);
                                }
                            }
                            // holdCount is never changed, so this always stores 0 into values[1].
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
                            // The walk follows slots[4] and assumes the receiver is reachable from
                            // the sender; each link is cleared before its element is notified.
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
                            // A receiver with a successor is unlinked and the message is resent to
                            // that successor.
                            if ((Sprite) receiver.slots[4] != null) {
                                Game.link(null, receiver);
                                dispatchEvent(sender, color, arg, (Sprite) receiver.slots[4]);
                            } else {
                                Sprite holder = Game.getRoot();
                                dispatchEvent((Sprite) holder.slots[5], -116, -1, receiver);
                                holder.slots[5] = receiver;
                                holder.counters[4] = 0;
                                Sprite root = Game.getRoot();
                                Sprite allocation = (Sprite) root.slots[5];
                                // A non-null continuation after the allocation starts a new pass
                                // with counters[4] set to 1; otherwise the root's allocation is
                                // cleared and unlinked.
                                Sprite continuation = (Sprite) allocation.slots[4];
                                if (continuation != null) {
                                    Sprite holder2 = Game.getRoot();
                                    holder2.counters[4] = (short) 1;
                                    Game.setFocus(holder2, Game.getRoot());
                                    dispatchEvent((Sprite) holder2.slots[5], -117, -3, continuation);
                                } else {
                                    Game.setFocus(root, Game.getRoot());
                                    root.slots[5] = null;
                                    Game.link(null, allocation);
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
                    if (color == -128) {
                        // Only arg 1 activates; any other value deactivates. Nothing happens
                        // unless the state actually changes.
                        int active = arg == 1 ? 1 : 0;
                        if (active != receiver.counters[4]) {
                            receiver.counters[4] = (short) active;
                            receiver.values[3] = 0;
                            int textLength = Game.getLength(((Game) receiver.slots[6]).content);
                            receiver.values[2] = textLength;
                            Game.setCursorState(0, receiver);
                            Sprite altVolume = (Sprite) receiver.slots[4];
                            if (altVolume != null) {
                                receiver.values[1] = 800;
                                setEnabled(active != 0, altVolume);
                            }
                            if (receiver.counters[4] != 0) {
                                Game.setFocus(receiver, Game.getRoot());
                                thesimspool.activate(receiver);
                            } else {
                                attach(receiver);
                            }
                        }
                        handled = true;
                    } else if (color >= -121 && color <= -119) {
                        // The range 6 to 18 already includes 6; 23 and 25 are the other accepted
                        // keys.
                        boolean eligible = (arg == 25 || arg == 23 || arg == 6) || (arg >= 6 && arg < 19);
                        if (!eligible) {
                            handled = false;
                            break;
                        }
                        // Delete keys on empty text are reported but left unhandled so the next
                        // receiver can take them.
                        if ((arg == 6 || arg == 23) && Game.getLength(((Game) receiver.slots[6]).content) == 0) {
                            Game.notifyInput(receiver);
                            handled = false;
                            break;
                        }

                        if (color == -121) {
                            switch (arg) {
                                case 6:
                                case 23: {
                                    Game.notifyInput(receiver);
                                    // Deletion removes the character before the cursor, so nothing
                                    // happens at position 0.
                                    if (receiver.values[2] > 0) {
                                        shiftChars(receiver.values[2] - 1, 1, (Game) receiver.slots[6]);
                                        ColoredLine.updateDisplay(receiver);
                                        Game.setCursorState(-1, receiver);
                                        dispatchEvent(receiver, -110, 0, receiver);
                                    }
                                    handled = true;
                                    break;
                                }
                                case 17: {
                                    Game.notifyInput(receiver);
                                    boolean isFirst = receiver.counters[1] == 0;
                                    boolean isSecond = receiver.counters[2] != 0;
                                    receiver.counters[1] = (short) (isFirst || isSecond ? 1 : 0);
                                    handled = true;
                                    break;
                                }
                                default: {
                                    // When counters[3] is set only keys 7 to 16 are accepted;
                                    // others are consumed without effect.
                                    if (receiver.counters[3] != 0 && (arg < 7 || arg > 16)) {
                                        handled = true;
                                        break;
                                    }
                                    if (receiver.values[3] > 0) {
                                        if (arg != receiver.values[4]) {
                                            Game.startInput(arg, receiver);
                                            handled = true;
                                            break;
                                        }
                                        // Same key again: cycle to the next character of its group.
                                        receiver.values[0] += 1;
                                        receiver.values[3] = 800;
                                        // slots[8] holds group boundaries: when the character
                                        // index reaches the start of the next group, it wraps to
                                        // the start of this group.
                                        if (receiver.values[0] == ((int[]) receiver.slots[8])[receiver.values[4] + 1]) {
                                            receiver.values[0] = ((int[]) receiver.slots[8])[receiver.values[4]];
                                        }
                                        shiftChars(receiver.values[2], 1, (Game) receiver.slots[6]);
                                        Game fogGame = (Game) receiver.slots[6];
                                        ColoredLine.setCharAt(receiver.values[2], ColoredLine.getCurrentChar(receiver), fogGame);
                                        ColoredLine.updateDisplay(receiver);
                                        Game.setCursorState(0, receiver);
                                        dispatchEvent(receiver, -110, 2, receiver);
                                        handled = true;
                                        break;
                                    }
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
                    if (color >= -121 && color <= -119 && arg == 5) {
                        Sprite player = receiver;
                        boolean commitSubmenu = color != -121;
                        thesimspool.selectOption(commitSubmenu, player);
                        handled = true;
                    }
                    break;
                case 212:
                    handled = Game.handleMessage(sender, color, arg, receiver);
                    break;
                case 193:
                    Sprite st = (Sprite)(receiver);
                    if (-124 == color) {
                        int n = 0;
                        // Setting n to the count stops the loop after the first matching child is
                        // deactivated.
                        while (n < st.values[1]) {
                            if ((ColoredLine.matches(sender, ObjectUtil.getChild(n, st)))) {
                                ObjectUtil.setChildActive(n, false, st);
                                n = st.values[1];
                            }
                            ++n;
                        }
                    }
                    handled = Game.handleMessage(sender, color, arg, st);
                    break;
            }

            if (handled) {
                return;
            }

            // When no type handles the message it moves to the next receiver; the loop ends when
            // the chain runs out.
            sender2 = ColoredLine.getNext(receiver);
            if (sender2 == null) {
                return;
            }

            receiver = sender2;
        }
    }

    // Type 115 keeps its flag in offsetY; every other type in dirty.
    public static boolean isActive(Sprite entity) {
        return entity.type != 115
            ? entity.dirty != 0
            : entity.offsetY != 0;
    }
}
