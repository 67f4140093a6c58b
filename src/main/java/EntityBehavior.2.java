import java.util.Vector;

/**
 * Per-type update behaviour of sprites, dispatched on the sprite type.
 */
public final class EntityBehavior extends Sprite {
    public Sprite linked;
    public int[] output = new int[1];

    /** Advances the given sprite by {@code delta} milliseconds according to its type. */
    public static void update(int time, int delta, Sprite sprite) {
        switch (sprite.type) {
            case 4:
                {
                    // The child is cleared from its holder after removal so later frames do not
                    // step a removed sprite.
                    Sprite child = (Sprite) ((Sprite) sprite.slots[9]).slots[1];
                    ObjectUtil.step(child);
                    if (ObjectUtil.getState(child) == 9) {
                        remove(sprite);
                        ((Sprite) sprite.slots[9]).slots[1] = null;
                    }
                    return;
                }
            case 12:
            case 84:
            case 90:
            case 122:
            case 126:
                SpriteLogic.update(time, delta, sprite);
                return;
            case 15:
                {
                    Sprite owner = (Sprite) sprite.slots[2];
                    Sprite view = (Sprite) owner.slots[3];
                    Sprite control = (Sprite) view.slots[0];
                    // Scrolling only starts after the hold time in values[5] passes 250 ms.
                    if (owner.values[4] != 0 && owner.values[5] > 250) {
                        SpriteLogic.scroll(owner.values[4], owner.values[5], delta, view);
                    }
                    if (control.state != 0 && ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).phase != 0) {
                        Sprite target = (Sprite) owner.slots[1];
                        thesimspool.attachItem(thesimspool.getItem(2, control), true, target);
                    }
                    return;
                }
            case 17:
                if (sprite.state != 0) {
                    sprite.values[2] = sprite.values[2] - delta;
                    if (sprite.values[2] < 0) {
                        Sprite scene = (Sprite) Game.getRoot().slots[4];
                        // Reads one entry of a two-dimensional table: row values[1], column
                        // values[0]; the column only moves on after the second of the paired
                        // events.
                        int value = ((int[][]) sprite.slots[2])[sprite.values[1]][sprite.values[0]];
                        if (sprite.phase != 0) {
                            dispatchEvent(scene, -121, value, scene);
                            sprite.phase = 0;
                            sprite.values[0] = sprite.values[0] + 1;
                        } else {
                            dispatchEvent(scene, -119, value, scene);
                            sprite.phase = 1;
                        }
                        // Each event is followed by a random pause up to 100 ms before the next
                        // one.
                        short delay = randomShort((short) 0, (short) 100);
                        sprite.values[2] = delay;
                        // After 128 columns the sprite finishes when it is on row 0, and otherwise
                        // restarts.
                        if (sprite.values[0] >= 128) {
                            if (sprite.values[1] == 0) {
                                SpriteLogic.finish(sprite);
                                return;
                            }
                            restart(sprite);
                        }
                    }
                }
                return;
            case 18:
                {
                    SpriteLogic.update(time, delta, sprite);
                    int flagged;
                    if (((Sprite) sprite.slots[15]).values[3] != 0) {
                        flagged = 1;
                    } else {
                        flagged = 0;
                    }
                    if (flagged == 0) {
                        ObjectUtil.postEvent((Sprite) sprite.slots[15], 2, sprite.values[10], sprite);
                        return;
                    }
                    if (2 == sprite.values[13]) {
                        Sprite target = (Sprite) sprite.slots[15];
                        if (Game.isLoaded(target) && thesimspool.getX(thesimspool.getChildAt(0, (Sprite) target.slots[5])) <= getWidth((Sprite) target.slots[9]) / 2) {
                            ObjectUtil.postEvent((Sprite) sprite.slots[15], 3, sprite.values[10], sprite);
                        }
                        Sprite other = (Sprite) sprite.slots[15];
                        if (Game.isLoaded(other) && thesimspool.getX(thesimspool.getChildAt(0, (Sprite) other.slots[5]))
                                + getWidth(thesimspool.getChildAt(0, (Sprite) other.slots[5])) <= getWidth((Sprite) other.slots[9]) / 2) {
                            ObjectUtil.postEvent((Sprite) sprite.slots[15], 4, sprite.values[10], sprite);
                        }
                    }
                    return;
                }
            case 21:
                if (!isActive((Sprite) sprite.slots[3])) {
                    complete(sprite);
                }
                return;
            case 24:
                {
                    thesimspool.updateState(sprite);
                    Sprite current = ((Sprite[]) sprite.slots[10])[sprite.values[5]];
                    // The current page is only updated when values[3] is 3 or the sprite is busy,
                    // so pages still entering or leaving are not driven from here.
                    if (sprite.values[3] == 3 || Game.isBusy(sprite)) {
                        update(time, delta, current);
                    }
                    Sprite controller = (Sprite) sprite.slots[13];
                    if (controller.values[4] != 0) {
                        controller.values[5] = controller.values[5] + delta;
                    }
                    Sprite control = (Sprite) ((Sprite) controller.slots[3]).slots[0];
                    if (control.state != 0) {
                        SpriteLogic.refresh(current);
                    }
                    if (controller.changed != 0) {
                        SpriteLogic.redraw((Sprite) sprite.slots[9]);
                        short currentType = current.type;
                        if (currentType != 67) {
                            if (currentType == 85 && (Sprite) ((Sprite) current.slots[1]).slots[7] != null) {
                                Sprite info = (Sprite) current.slots[2];
                                Game.setAnimation(((int[]) info.slots[11])[info.values[1]], (Sprite) current.slots[1]);
                            }
                        } else {
                            refreshView((Sprite) current.slots[1]);
                        }
                    }
                    // The result message is built once; initialized is set afterwards so it is not
                    // shown again on later frames.
                    if (((Sprite) sprite.slots[13]).initialized == 0) {
                        Game message = null;
                        Game detail = null;
                        int result = SpriteLogic.getResult((Sprite) sprite.slots[13]);
                        Sprite player = (Sprite) ((Sprite) sprite.slots[13]).slots[3];
                        int flags = ((Sprite) sprite.slots[13]).values[6];
                        ((Sprite) sprite.slots[16]).attributes[1] = 0;
                        // Flags are tested in a fixed priority order and only the first match
                        // picks the message; reordering the tests changes which text is shown when
                        // several bits are set.
                        if ((flags & 0x1000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[26]);
                        } else if ((flags & 0x2000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[27]);
                        } else if ((flags & 0x80) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[9]);
                        } else if ((flags & 0x100) != 0) {
                            Game text = new Game(thesimspool.getPlayerName(Game.getIndex(player), sprite));
                            message = text;
                            thesimspool.appendChars(SpriteLogic.text(" ").chars, text);
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[21].chars, text);
                        } else if ((flags & 0x200) != 0) {
                            // With two players, (index + 1) % 2 names the other player.
                            Game text = new Game(thesimspool.getPlayerName((Game.getIndex(player) + 1) % 2, sprite));
                            message = text;
                            thesimspool.appendChars(SpriteLogic.text(" ").chars, text);
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[21].chars, text);
                        } else if ((flags & 0x4000) != 0) {
                            Sprite side = (Sprite) ((Sprite) sprite.slots[13]).slots[3];
                            int outcome = ((Sprite) ((Sprite) sprite.slots[13]).slots[6]).values[9];
                            Game text = new Game();
                            if (ObjectUtil.getMode((Sprite) sprite.slots[13]) != 2 && outcome == 2) {
                                thesimspool.appendChars(thesimspool.getPlayerName(Game.getIndex(side), sprite).chars, text);
                                thesimspool.appendChars(((Game[]) sprite.slots[15])[23].chars, text);
                            }
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[5].chars, text);
                            thesimspool.appendChars(SpriteLogic.text(" ").chars, text);
                            if (outcome == 1) {
                                thesimspool.appendChars(((Game[]) sprite.slots[15])[7].chars, text);
                            } else {
                                thesimspool.appendChars(((Game[]) sprite.slots[15])[6].chars, text);
                            }
                            message = text;
                            // The extra status line is only added when the outcome is not 2.
                            if (((Sprite) ((Sprite) sprite.slots[13]).slots[6]).values[9] != 2) {
                                detail = ObjectUtil.getStatusText(sprite);
                            }
                        } else if ((flags & 0x8000) != 0) {
                            message = ObjectUtil.getStatusText(sprite);
                        } else if ((flags & 0x10000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[32]);
                        } else if ((flags & 0x20000) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[33]);
                        } else if (result != 0 && result != 1) {
                            if (result == 2) {
                                if ((flags & 0x400) != 0) {
                                    message = new Game(((Game[]) sprite.slots[15])[24]);
                                } else if ((flags & 1) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[10].chars, text);
                                } else if ((flags & 0x40) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[17].chars, text);
                                } else if ((flags & 0x10) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[15].chars, text);
                                } else if ((flags & 0x20) != 0) {
                                    Game text = new Game(((Game[]) sprite.slots[15])[8]);
                                    message = text;
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                                    thesimspool.appendChars(((Game[]) sprite.slots[15])[16].chars, text);
                                }
                            }
                        } else if ((flags & 1) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[10].chars, text);
                        } else if ((flags & 2) != 0) {
                            message = new Game(((Game[]) sprite.slots[15])[11]);
                        } else if ((flags & 0x10) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[15].chars, text);
                        } else if ((flags & 0x20) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[16].chars, text);
                        } else if ((flags & 8) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[14].chars, text);
                        } else if ((flags & 4) != 0) {
                            Game text = new Game(((Game[]) sprite.slots[15])[8]);
                            message = text;
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[22].chars, text);
                            thesimspool.appendChars(((Game[]) sprite.slots[15])[13].chars, text);
                        }
                        if (message != null) {
                            Game.showMessage(message, detail, sprite);
                        }
                        ((Sprite) sprite.slots[13]).initialized = 1;
                    }
                    Sprite board = (Sprite) sprite.slots[9];
                    Sprite match = (Sprite) board.slots[13];
                    int matchState = ObjectUtil.getState(match);
                    int direction = match.values[4];
                    // When the outcome is 2 and the current entry is set in state 10, scrolling is
                    // forced in direction 1.
                    if (((Sprite) match.slots[6]).values[9] == 2 && ((int[]) match.slots[11])[match.values[1]] != 0 && matchState == 10) {
                        direction = 1;
                    }
                    scroll: {
                        // Scrolling in a direction is skipped while the match is in states 2, 3, 6
                        // or 7; state 5 always allows it.
                        if (matchState != 5) {
                            int state = ObjectUtil.getState(match);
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
                            Game.setAnimation(18, board);
                            // fixed-point scroll step derived from the frame time
                            int step = (short) (-(int) ((long) (delta << 16) * 13107 >> 16) >> 16);
                            if (direction == 2) {
                                step = -step;
                            }
                            Game.setPosition((short) (board.attributes[1] + step), board);
                            control.state = 0;
                            ObjectUtil.setChanged(false, controller);
                            return;
                        }
                    }
                    if (!Game.isLocked(board)) {
                        int limited = 35;
                        if (delta < 35) {
                            limited = delta;
                        }
                        // The frame time is capped at 35 ms before scaling by about 0.2, so one
                        // call moves the board at most 7 pixels; for delta = 20 this gives 3, and
                        // anything at or below 1 becomes the minimum speed of 1.
                        int scaled = 13107 * limited >> 16;
                        int speed = 1;
                        if (scaled > 1) {
                            speed = scaled;
                        }
                        short focus = (short) (SpriteLogic.getTop((Sprite) board.slots[7]) + 6);
                        short position;
                        // The focus row is kept inside an 80 pixel margin at the top of a 286
                        // pixel window; above the margin the board moves up, otherwise it moves
                        // down, never by more than the distance to the margin or the capped speed.
                        if (focus < board.attributes[1] + 80) {
                            int step;
                            if (speed < (step = board.attributes[1] + 80 - focus)) {
                                step = speed;
                            }
                            position = (short) (board.attributes[1] - step);
                        } else {
                            int step;
                            // When focus lies inside the window this distance is zero or negative,
                            // so the board moves by that amount rather than by speed, which can
                            // move it backwards by up to the gap.
                            if (speed < (step = focus - (board.attributes[1] + 286 - 80))) {
                                step = speed;
                            }
                            position = (short) (board.attributes[1] + step);
                        }
                        Game.setPosition(position, board);
                    }
                    control.state = 0;
                    ObjectUtil.setChanged(false, controller);
                    return;
                }
            case 41:
            case 50:
            case 78:
            case 215:
                update(time, delta, (Sprite) sprite.slots[4]);
                return;
            case 47:
                if (sprite.attributes[4] != 0) {
                    sprite.values[1] = sprite.values[1] - delta;
                    if ((Sprite) sprite.slots[4] != null && sprite.values[1] <= 0) {
                        boolean show;
                        if (!ObjectUtil.isOpen((Sprite) sprite.slots[4])) {
                            show = true;
                        } else {
                            show = false;
                        }
                        if ((Sprite) sprite.slots[4] != null) {
                            // The toggle repeats every 800 ms, so the target blinks while
                            // attributes[4] is set.
                            sprite.values[1] = 800;
                            setShown(show, (Sprite) sprite.slots[4]);
                        }
                    }
                    if (sprite.values[3] > 0) {
                        sprite.values[3] = sprite.values[3] - delta;
                        if (sprite.values[3] <= 0) {
                            Game.setState(1, sprite);
                        }
                    }
                }
                return;
            case 49:
                {
                    Sprite owner = (Sprite) ((Sprite) sprite.slots[2]).slots[2];
                    Sprite progress = (Sprite) owner.slots[11];
                    int reached;
                    if (progress.values[1] - progress.values[2] >= 0) {
                        reached = 1;
                    } else {
                        reached = 0;
                    }
                    // The owner keeps advancing until the progress count has caught up and the
                    // state is set, and also whenever slots[1] is not locked.
                    if (reached == 0 && owner.state == 0 || !Game.isLocked((Sprite) sprite.slots[1])) {
                        Game.advance(delta, owner);
                        return;
                    }
                    complete(sprite);
                    return;
                }
            case 67:
                {
                    Sprite owner = (Sprite) sprite.slots[2];
                    Sprite progress = (Sprite) ((Sprite) owner.slots[2]).slots[11];
                    if (owner.values[4] != 0 && owner.values[5] > 250) {
                        Game.scrollBy(owner.values[4], delta, (Sprite) owner.slots[3]);
                        SpriteLogic.invalidate(progress);
                    }
                    if (owner.changed != 0) {
                        SpriteLogic.invalidate(progress);
                    }
                    int index = ((Sprite) ((Sprite) sprite.slots[2]).slots[3]).values[2];
                    Sprite parent = (Sprite) sprite.slots[0];
                    Game.setTarget(SpriteLogic.getEntry(index, (Sprite) owner.slots[5]), (Sprite) parent.slots[4]);
                    return;
                }
            case 72:
                {
                    // A collection runs every frame here so the free memory shown is current; the
                    // label is only rewritten when the value changes.
                    System.gc();
                    // freeMemory returns a long; values above the int range wrap when cast.
                    int freeMemory = (int) Runtime.getRuntime().freeMemory();
                    if (freeMemory != sprite.values[1]) {
                        Sprite label = (Sprite) ObjectUtil.getChild(1, (Sprite) ((Sprite) sprite.slots[1]).slots[0]);
                        ObjectUtil.setText(new Game(freeMemory), label);
                        sprite.values[1] = freeMemory;
                    }
                    return;
                }
            case 85:
                {
                    if (thesimspool.hasSlot(0, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0])) {
                        thesimspool.clearSlot(0, (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0]);
                    }
                    sprite.values[0] = sprite.values[0] + delta;
                    Sprite owner = (Sprite) sprite.slots[2];
                    Sprite counter = (Sprite) owner.slots[2];
                    Sprite progress = (Sprite) ((Sprite) owner.slots[2]).slots[11];
                    int finished;
                    if (sprite.state != 0) {
                        ObjectUtil.setTimer(500, counter);
                        // A set state skips the animation: the whole count is marked as already
                        // shown and the counter timer is set to 500.
                        progress.values[2] = progress.values[1];
                        if (counter.state != 0) {
                            SpriteLogic.invalidate(progress);
                            Game.relayout(owner);
                            ObjectUtil.setChanged(true, owner);
                        }
                        finished = 1;
                    } else {
                        Game.advance(delta, counter);
                        int elapsed = sprite.values[0] - owner.values[8];
                        int previous = progress.values[0];
                        // One progress step is shown every 32 ms, capped at the total in
                        // values[1]; after 100 ms three steps are shown.
                        int steps = elapsed / 32;
                        int shown;
                        if (steps < (shown = progress.values[1])) {
                            shown = steps;
                        }
                        int reached = shown;
                        if (previous != shown) {
                            progress.values[0] = shown;
                            Game.relayout(owner);
                            ObjectUtil.setChanged(true, owner);
                            // values[2] keeps the count shown before this change, so drawers can
                            // tell which steps are new.
                            progress.values[2] = previous;
                        }
                        // Finishing needs the full count to have been shown on an earlier frame
                        // too, so the last step is displayed for at least one frame before the
                        // state changes.
                        if (reached >= progress.values[1] && previous == reached) {
                            finished = 1;
                        } else {
                            finished = 0;
                        }
                    }
                    if (counter.state != 0 && finished != 0) {
                        Game.gotoState(11, sprite);
                    }
                    return;
                }
            case 88:
                {
                    Sprite owner = (Sprite) sprite.slots[2];
                    Sprite counter = (Sprite) owner.slots[2];
                    Sprite hint = (Sprite) ((Sprite) sprite.slots[0]).slots[7];
                    boolean advancing;
                    if ((advancing = SpriteLogic.canAdvance(counter)) && Game.isAvailable(hint)) {
                        advancing = advanceTimer(delta, counter);
                        SpriteLogic.invalidate((Sprite) counter.slots[11]);
                    }
                    if (!advancing && Game.isAvailable(hint)) {
                        sprite.values[2] = sprite.values[2] + delta;
                        // The hint is pulsed every 800 ms while the counter cannot advance.
                        if (sprite.values[2] >= 800) {
                            ObjectUtil.pulse(3, hint);
                            sprite.values[2] = 0;
                        }
                    }
                    int idle;
                    if (!ObjectUtil.isOpen(hint)) {
                        idle = 1;
                    } else {
                        idle = 0;
                    }
                    Sprite slotOwner = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[0];
                    int slotValue = ((Sprite[]) slotOwner.slots[2])[2].values[2];
                    // A valid, enabled entry in the third slot that is not yet taken counts as
                    // activity and keeps this sprite from timing out.
                    if (slotValue >= 0 && slotValue < ((int[]) slotOwner.slots[3])[2] && thesimspool.isEnabled(((Sprite[]) slotOwner.slots[2])[2])
                            && !thesimspool.hasSlot(2, slotOwner)) {
                        idle = 0;
                    }
                    sprite.values[0] = sprite.values[0] + delta;
                    int expired;
                    if (((Sprite) sprite.slots[2]).phase != 0) {
                        // The idle timeout is 4000 ms when the linked owner's phase is set and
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
                    if (expired != 0 && owner.initialized != 0) {
                        int blocked;
                        if (((Sprite) ((Sprite) sprite.slots[0]).slots[16]).values[3] != 0) {
                            blocked = 1;
                        } else {
                            blocked = 0;
                        }
                        if (blocked == 0) {
                            complete(sprite);
                        }
                    }
                    return;
                }
            case 91:
                if (Game.isStopped((Sprite) sprite.slots[5])) {
                    // values[2] of slots[4] acts as its play position; past 750, or stopped with
                    // any time left, the sequence in slots[5] is rewound and run once with a zero
                    // step so its first frame shows at once.
                    if (((Sprite) sprite.slots[4]).values[2] > 750 || Game.isStopped((Sprite) sprite.slots[4]) && ((Sprite) sprite.slots[4]).values[2] > 0) {
                        if (!Game.isStopped((Sprite) sprite.slots[4])) {
                            thesimspool.resume((Sprite) sprite.slots[4]);
                        }
                        ((Sprite) sprite.slots[5]).values[2] = 0;
                        SpriteLogic.restart((Sprite) sprite.slots[5]);
                        update(0, 0, (Sprite) sprite.slots[5]);
                        return;
                    }
                    // A negative position after playing backwards means the reverse run has ended
                    // and the sprite completes.
                    if (((Sprite) sprite.slots[4]).values[2] < 0) {
                        complete(sprite);
                        return;
                    }
                } else {
                    int elapsed = ((Sprite) sprite.slots[5]).values[2];
                    int limit;
                    if (sprite.state != 0) {
                        limit = 2500;
                    } else {
                        limit = 3000;
                    }
                    // The forward part may run 3000 ms, or 2500 ms when the state is set, before
                    // it is stopped and slots[4] is played in reverse at rate -1.0 (−65536 in
                    // 16.16) from position 750.
                    if (elapsed > limit) {
                        Game.stop((Sprite) sprite.slots[5]);
                        if (Game.isStopped((Sprite) sprite.slots[4])) {
                            ObjectUtil.setRate(-65536, (Sprite) sprite.slots[4]);
                            ((Sprite) sprite.slots[4]).values[2] = 750;
                            SpriteLogic.restart((Sprite) sprite.slots[4]);
                            update(750, 0, (Sprite) sprite.slots[4]);
                        }
                    }
                }
                return;
            case 99:
                sprite.values[5] = sprite.values[5] + delta;
                // After more than 3000 ms the linked sprite is removed, the timer reset, and -106
                // signalled.
                if (sprite.values[5] > 3000) {
                    remove((Sprite) sprite.slots[5]);
                    sprite.values[5] = 0;
                    thesimspool.signal(-106, sprite);
                }
                return;
            case 104:
                if (getWidth(thesimspool.getChildAt(0, (Sprite) sprite.slots[5])) >= getWidth((Sprite) sprite.slots[5])) {
                    tick(delta, sprite);
                } else {
                    sprite.values[5] = sprite.values[5] + delta;
                    // values[6] is the time limit when the content is narrower than its box; wider
                    // content scrolls by tick instead.
                    if (sprite.values[5] >= sprite.values[6]) {
                        Game.stop(sprite);
                    }
                }
                if (sprite.attributes[2] != 0) {
                    int flagged;
                    if (sprite.values[3] != 0) {
                        flagged = 1;
                    } else {
                        flagged = 0;
                    }
                    if (flagged == 0) {
                        Game previous = (Game) sprite.slots[7];
                        // The old text is passed to setText after slots[7] already holds the new
                        // copy.
                        Game text = new Game((Game) ((Sprite) sprite.slots[8]).slots[3]);
                        sprite.slots[7] = text;
                        thesimspool.setText(previous, sprite);
                        SpriteLogic.invalidate(sprite);
                    }
                }
                return;
            case 109:
                if (!SpriteLogic.isPlaying((Sprite) sprite.slots[1])) {
                    if (sprite.values[0] != -1) {
                        Game.gotoState(sprite.values[0], sprite);
                        return;
                    }
                    Sprite owner = (Sprite) sprite.slots[2];
                    if (owner.values[4] != 0 && owner.values[5] > 0) {
                        SpriteLogic.drift(owner.values[4], owner.values[5], delta, (Sprite) owner.slots[3]);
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
                            int[] values = sprite.values;
                            // values[1] is a 16.16 speed factor and values[0] carries the fraction
                            // left over from the last frame; with delta = 10 and speed 0x18000
                            // (1.5) the scaled time is 15.0, so step becomes 15 and values[0]
                            // keeps 0.
                            int scaled = (int) ((long) (delta << 16) * sprite.values[1] >> 16) + sprite.values[0];
                            // Only the integer part is handed to the children; the remainder is
                            // written back so slow or fractional speeds still add up over many
                            // frames instead of being lost.
                            values[0] = scaled - ((step = scaled >> 16) << 16);
                        }
                        sprite.values[2] = sprite.values[2] + step;
                        int now = sprite.values[2];
                        // The size is taken before the loop so children appended during this pass
                        // still run, but with a step of 0; they start advancing on the next frame.
                        int size = ((Vector) sprite.slots[0]).size();
                        for (int index = 0; index < ((Vector) sprite.slots[0]).size(); index++) {
                            Sprite child = (Sprite) ((Vector) sprite.slots[0]).elementAt(index);
                            if (child != null) {
                                // Children added after the loop started get a step of 0, so they
                                // are positioned but not advanced this frame.
                                if (index >= size) {
                                    step = 0;
                                }
                                update(now, step, child);
                            }
                        }
                    }
                    if (sprite.state != 0) {
                        Vector children = (Vector) sprite.slots[0];
                        while (true) {
                            // Removed children leave null holes; each hole is filled by moving the
                            // last element into it and then dropping the last slot, so order is
                            // not kept but the removal costs no shifting.
                            int indexOf = children.indexOf(null);
                            if (indexOf == -1) {
                                break;
                            }
                            // If the last element is itself null it is copied into the hole and
                            // the loop finds the same hole again one element shorter, so the loop
                            // ends once the vector holds no nulls.
                            children.setElementAt((Sprite) children.elementAt(children.size() - 1), indexOf);
                            children.removeElementAt(children.size() - 1);
                        }
                        sprite.state = 0;
                        return;
                    }
                    return;
                }
            case 114:
                tick(delta, sprite);
                return;
            case 116:
                if (sprite.values[0] == 7 && sprite.state == 0) {
                    sprite.values[1] = sprite.values[1] + delta;
                    // After 3000 ms in mode 7 a value is picked and the sprite moves to state 1
                    // with both timers reset.
                    if (sprite.values[1] >= 3000) {
                        int value = selectValue(0, ((Sprite) Game.getRoot().slots[9]).values[0]);
                        sprite.values[4] = value;
                        sprite.state = 1;
                        sprite.values[3] = 0;
                        sprite.values[2] = 0;
                        return;
                    }
                } else {
                    if (sprite.values[0] != 7 && sprite.state == 0) {
                        // Outside mode 7 with state 0 the linked sprite is removed right away.
                        remove((Sprite) sprite.slots[0]);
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
                    remove((Sprite) sprite.slots[5]);
                    sprite.values[5] = 0;
                    thesimspool.signal(-106, sprite);
                }
                return;
            case 129:
                {
                    if ((Sprite) sprite.slots[0] == null) {
                        return;
                    }
                    short[] keys = (short[]) sprite.slots[2];
                    int[] current = (int[]) sprite.slots[1];
                    int position = time;
                    short count = keys[1];
                    short period = keys[5];
                    int[] buffer = thesimspool.scratch;
                    if (period != 0) {
                        // The Java remainder keeps the sign of time, so a negative time is shifted
                        // into 0..period-1; with period 1000 a time of -250 gives 750.
                        int wrapped = time % period;
                        if (wrapped < 0) {
                            wrapped += period;
                        }
                        position = wrapped;
                    }
                    int frame = findKeyframe(position, keys);
                    readKeyframe(frame, buffer, 0, keys);
                    if (keys[4] == 1) {
                        // interpolate linearly between this keyframe and the next
                        readKeyframe(frame + 1, buffer, 4, keys);
                        int fromKey = SpriteLogic.keyIndex(frame, keys);
                        int toKey = SpriteLogic.keyIndex(frame + 1, keys);
                        short fromTime = keys[7 + fromKey];
                        int toTime = keys[7 + toKey];
                        // When the next keyframe index wraps past the end of the loop, its time is
                        // earlier than the current one; both the end time and, if already past the
                        // wrap, the position are moved forward by one period so the span stays
                        // positive.
                        if (fromKey > toKey) {
                            if (position < toTime) {
                                position += period;
                            }
                            toTime += period;
                        }
                        int span = toTime - fromTime;
                        if (span != 0) {
                            // Half the span is added before dividing to round to the nearest
                            // value; for a negative sum the offset is 1 - half, so the rounding
                            // also goes to nearest despite division truncating toward zero.
                            int half = span >> 1;
                            int absHalf = half;
                            if (half < 0) {
                                absHalf = -half;
                            }
                            int rounding = absHalf;
                            for (int channel = 0; channel < count; channel++) {
                                // Plain linear interpolation weighted by distance to each key; for
                                // keys at 0 and 100 with values 10 and 30, position 25 gives
                                // (75*10 + 25*30 + 50) / 100 = 15.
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
                    if ((byte) sprite.initialized == 0) {
                        ((Sprite) sprite.slots[0]).applyValues(sprite.values[0], false, sprite);
                        sprite.initialized = 1;
                    }
                    int changed;
                    if ((byte) sprite.phase != 0) {
                        int channel = 0;
                        while (true) {
                            if (channel >= 4) {
                                changed = 0;
                                break;
                            }
                            // Slots 8..11 hold the values last applied; the sprite is only
                            // reapplied when one of the first four channels differs, and the first
                            // pass (phase 0) always applies.
                            if (((int[]) sprite.slots[1])[8 + channel] != ((int[]) sprite.slots[1])[channel]) {
                                changed = 1;
                                break;
                            }
                            channel++;
                        }
                    } else {
                        changed = 1;
                    }
                    if (changed != 0) {
                        ((Sprite) sprite.slots[0]).applyValues(sprite.values[0], true, sprite);
                        for (int channel = 0; channel < 4; channel++) {
                            ((int[]) sprite.slots[1])[8 + channel] = ((int[]) sprite.slots[1])[0 + channel];
                        }
                        sprite.phase = 1;
                    }
                    return;
                }
            case 140:
                {
                    Sprite counter = (Sprite) ((Sprite) sprite.slots[2]).slots[2];
                    sprite.values[0] = sprite.values[0] + delta;
                    // The effect lasts 900 ms; at or past that the sprite completes and the wave
                    // is not written again.
                    if (sprite.values[0] >= 900) {
                        complete(sprite);
                        return;
                    }
                    Sprite control = (Sprite) ((Sprite) ((Sprite) sprite.slots[2]).slots[3]).slots[0];
                    // 16.16 fixed-point blend between two wave curves over 900 ms
                    int amplitude = (int) ((long) control.values[3] * 19026 >> 16);
                    // 205887/65536 is about pi, so the argument runs through half a wave over 600
                    // ms; fadeIn starts at 65536 (1.0) and falls as the wave rises.
                    int fadeIn = 65536 - Game.wave(16, sprite.values[0] * 205887 / 600);
                    int offset = sprite.values[0] - 300;
                    int fadeOut = Game.wave(16, 205887 * offset / 600);
                    int blend;
                    if (sprite.values[0] < 300) {
                        blend = fadeIn;
                    } else if (sprite.values[0] < 600) {
                        // Between 300 and 600 ms the two curves are cross-faded with a linear
                        // 16.16 weight; at 450 ms the weight is 32768 and each curve contributes
                        // half.
                        int weight = (offset << 16) / 300;
                        blend = (int) ((long) (65536 - weight) * fadeIn >> 16) + (int) ((long) weight * fadeOut >> 16);
                    } else {
                        blend = fadeOut;
                    }
                    // The blended wave is scaled by the amplitude and placed around a base of
                    // 2114; state is set so the control is redrawn this frame.
                    control.values[0] = (int) ((long) blend * amplitude >> 16) + 2114;
                    control.state = 1;
                    Game.advance(delta, counter);
                    return;
                }
            case 142:
                if ((Sprite) sprite.slots[3] != null) {
                    Sprite leaving = (Sprite) sprite.slots[3];
                    // values[3] steps a screen through 0 (new), 1 (prepared), 2 (entering), 3
                    // (shown) and 4 (leaving); an outgoing screen in state 3 is dismissed once and
                    // moved to 4.
                    if (leaving.values[3] == 3) {
                        boolean quick = ObjectUtil.hasFlag(32, leaving);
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
                                    setShown(false, (Sprite) leaving.slots[20]);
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
                                setShown(false, (Sprite) leaving.slots[22]);
                                Game.dismiss(quick, leaving);
                                if ((Sprite) leaving.slots[20] != null) {
                                    setShown(false, (Sprite) leaving.slots[20]);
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
                        // Types 10, 13, 99 and 125 leave at once; type 24 waits until it is no
                        // longer busy; the rest wait for their timer to reach values[6].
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
                            // A queued screen in slots[2] replaces the pending one in slots[1],
                            // releasing the one it replaces.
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
                            // when it is the same screen, belongs to the current player; until
                            // then the curtain is shown.
                            if (pending == 0 && (next != leaving || getOwner((Sprite) leaving.slots[1]) == thesimspool.getCurrentPlayer())) {
                                waiting = 0;
                            } else {
                                waiting = 1;
                            }
                            Sprite curtain = (Sprite) ((Sprite) root.slots[9]).slots[9];
                            if (waiting != 0 && !ObjectUtil.isOpen(curtain)) {
                                setShown(true, curtain);
                            } else {
                                Sprite old = (Sprite) sprite.slots[3];
                                Game.setTarget(null, old);
                                SpriteLogic.reset(old);
                                old.values[3] = 0;
                                if (old.type != 24) {
                                    old.slots[5] = null;
                                } else {
                                    if ((Sprite) old.slots[5] != null) {
                                        // For type 24 the handler's position is kept in state so
                                        // it can be restored when the screen comes back.
                                        old.state = ((Sprite) old.slots[5]).attributes[1];
                                    }
                                    old.slots[5] = null;
                                    old.slots[9] = null;
                                }
                                thesimspool.release(old);
                                sprite.slots[3] = null;
                                Sprite layer = (Sprite) ((Sprite) root.slots[9]).slots[6];
                                // The layer holds 67 entries; ready items flagged 0x4000 that
                                // belong to another player are deactivated.
                                for (int index = 0; index < 67; index++) {
                                    Sprite item = ((Sprite[]) layer.slots[1])[index];
                                    if (item != null && thesimspool.isValid(item) && thesimspool.isReady(item)) {
                                        int foreign = 0;
                                        if ((item.values[1] & 0x4000) != 0 && getOwner(item) != thesimspool.getCurrentPlayer()) {
                                            foreign = 1;
                                        }
                                        if (foreign != 0) {
                                            SpriteLogic.deactivate(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (SpriteLogic.isPending(sprite)) {
                    int busy;
                    if ((Sprite) sprite.slots[3] != null) {
                        busy = 1;
                    } else {
                        busy = 0;
                    }
                    if (busy == 0) {
                        Sprite entering = (Sprite) sprite.slots[1];
                        Sprite root = Game.getRoot();
                        if (entering.values[3] == 0) {
                            Sprite layer = (Sprite) ((Sprite) root.slots[9]).slots[6];
                            short savedState = layer.state;
                            // The layer state is forced to 1 during preparation and restored
                            // after.
                            layer.state = 1;
                            Sprite settings = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[18];
                            if (!ObjectUtil.hasFlag(4, entering)) {
                                // Bit 2 of the settings records whether the four flags are
                                // applied, so they are added or removed only once.
                                if ((settings.values[0] & 2) == 0) {
                                    Sprite target = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                                    addFlag(131076, target);
                                    addFlag(-2144927679, target);
                                    addFlag(32769, target);
                                    addFlag(196614, target);
                                    settings.values[0] = settings.values[0] | 2;
                                }
                            } else if ((settings.values[0] & 2) != 0) {
                                Sprite currentRoot = Game.getRoot();
                                Sprite target = (Sprite) ((Sprite) currentRoot.slots[9]).slots[6];
                                SpriteLogic.removeFlag(131076, target);
                                SpriteLogic.removeFlag(-2144927679, target);
                                SpriteLogic.removeFlag(32769, target);
                                Sprite panel = (Sprite) ((Sprite) currentRoot.slots[9]).slots[12];
                                Game.clear(panel);
                                ObjectUtil.refresh(panel);
                                Sprite holder = (Sprite) panel.slots[1];
                                if ((Sprite) holder.slots[1] != null) {
                                    Sprite parentLayer = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[6];
                                    thesimspool.detach((Sprite) holder.slots[1], parentLayer);
                                    holder.slots[1] = null;
                                }
                                SpriteLogic.removeFlag(196614, target);
                                settings.values[0] = settings.values[0] & ~2;
                            }
                            int limit = ((Sprite) Game.getRoot().slots[9]).values[0];
                            if (!ObjectUtil.hasFlag(4, entering) && !ObjectUtil.hasFlag(2, entering) || Game.getIndex(entering) == 13) {
                                selectValue(0, limit);
                            } else {
                                selectValue(1, limit);
                            }
                            thesimspool.prepare(entering);
                            entering.values[3] = 1;
                            layer.state = savedState;
                        }
                        if (entering.values[3] == 1 && thesimspool.isReady(entering)) {
                            if ((Sprite) entering.slots[5] == null) {
                                // Type 24 gets a handler of type 78 that is also stored in
                                // slots[9] and takes the saved position from state; others get
                                // type 41. Both types only forward updates to slots[4].
                                if (entering.type != 24) {
                                    Sprite handler = new Sprite(41);
                                    entering.slots[5] = handler;
                                } else {
                                    Sprite handler = new Sprite(78);
                                    entering.slots[5] = handler;
                                    ((Sprite) entering.slots[5]).attributes[1] = entering.state;
                                    entering.slots[9] = (Sprite) entering.slots[5];
                                }
                                Sprite handler = (Sprite) entering.slots[5];
                                handler.slots[4] = entering;
                                Game.setBounds(thesimspool.getX(root), Game.getY(root), getWidth(root), Game.getHeight(root), handler);
                                ObjectUtil.attach(entering);
                            } else {
                                Game.setTarget(Game.getRoot(), entering);
                                SpriteLogic.finish(entering);
                                entering.values[3] = 2;
                                boolean quick = ObjectUtil.hasFlag(32, entering);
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
                                            boolean extra = hasExtra;
                                            thesimspool.restartTimer((Sprite) entering.slots[16]);
                                            if (entering.state != 0 && quick) {
                                                int duration = ObjectUtil.computeDuration(true, hasExtra, (Sprite) entering.slots[19], entering);
                                                int longest;
                                                // The entry time is the larger of the stored value
                                                // and the computed one, so a longer stored duration
                                                // is never cut short.
                                                if (duration > (longest = entering.values[5])) {
                                                    longest = duration;
                                                }
                                                entering.values[5] = longest;
                                                break;
                                            }
                                            int duration = ObjectUtil.computeDuration(true, extra, null, entering);
                                            int longest;
                                            if (duration > (longest = entering.values[5])) {
                                                longest = duration;
                                            }
                                            entering.values[5] = longest;
                                            break;
                                        }
                                }
                                setShown(false, (Sprite) ((Sprite) root.slots[9]).slots[9]);
                            }
                        } else if (entering.values[3] == 2) {
                            short enteringType = entering.type;
                            int arrived;
                            if (enteringType != 13 && enteringType != 10 && enteringType != 24 && enteringType != 99 && enteringType != 125) {
                                int timerDone;
                                // Entry ends when the timer reaches values[5]; the timer is then
                                // stopped and removed.
                                if (((Sprite) entering.slots[16]).values[2] >= entering.values[5]) {
                                    timerDone = 1;
                                } else {
                                    timerDone = 0;
                                }
                                arrived = timerDone;
                                if (timerDone != 0) {
                                    Sprite timer = (Sprite) entering.slots[16];
                                    Game.stop(timer);
                                    remove(timer);
                                }
                            } else {
                                arrived = 1;
                            }
                            if (arrived != 0) {
                                root.values[1] = 0;
                                // Once arrived, the screen becomes current in slots[0], leaves the
                                // pending slot, and enters state 3.
                                sprite.slots[0] = entering;
                                sprite.slots[1] = null;
                                entering.values[3] = 3;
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
                                            Game.register((Sprite) entering.slots[5], Game.getRoot());
                                            break;
                                        case 12:
                                        case 90:
                                        case 122:
                                        case 126:
                                            activate(entering);
                                            break;
                                        case 18:
                                            activate(entering);
                                            // This test never holds for type 18, so endScene is
                                            // always called here.
                                            if (entering.type != 18) {
                                                thesimspool.endAction(entering);
                                                break;
                                            }
                                            thesimspool.endScene(entering);
                                            break;
                                        case 84:
                                            setShown(true, (Sprite) entering.slots[22]);
                                            activate(entering);
                                            break;
                                        case 86:
                                            Game.register((Sprite) entering.slots[5], Game.getRoot());
                                            // Type 86 is never 18, so endAction is always called
                                            // here.
                                            if (entering.type != 18) {
                                                thesimspool.endAction(entering);
                                                break;
                                            }
                                            thesimspool.endScene(entering);
                                            break;
                                        case 106:
                                        case 160:
                                        case 164:
                                        case 198:
                                            Game.register((Sprite) entering.slots[5], Game.getRoot());
                                            Game.register((Sprite) entering.slots[19], Game.getRoot());
                                            break;
                                        default:
                                            thesimspool.reset(entering);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (!thesimspool.isAlive(sprite)) {
                    remove((Sprite) sprite.slots[4]);
                }
                return;
            case 146:
                if (sprite.values[0] == 3) {
                    if (((Sprite) sprite.slots[3]).values[2] <= 0) {
                        ObjectUtil.setPhase(0, 0, sprite);
                        return;
                    }
                } else if (sprite.values[0] == 1 && ((Sprite) sprite.slots[3]).values[2] >= 400) {
                    // Phase 2 starts when the timer reaches 400 in phase 1; phase 3 returns to 0
                    // once the timer has run down to 0.
                    ObjectUtil.setPhase(2, 400, sprite);
                }
                return;
            case 147:
                for (int index = 0; index < sprite.values[2]; index++) {
                    update(0, delta, ((Sprite[]) sprite.slots[2])[index]);
                }
                if (-1 != sprite.values[1]) {
                    // The loop continues while the first child is running with time below
                    // values[1]; otherwise the group stops, restarts when state is 0, and posts
                    // event 1.
                    if (SpriteLogic.getStatus(((Sprite[]) sprite.slots[2])[0]) >= 0 || ((Sprite[]) sprite.slots[2])[0].values[2] > 0) {
                        int stopped;
                        if (SpriteLogic.getStatus(((Sprite[]) sprite.slots[2])[0]) < 0) {
                            stopped = 1;
                        } else {
                            stopped = 0;
                        }
                        if (stopped != 0 || ((Sprite[]) sprite.slots[2])[0].values[2] < sprite.values[1]) {
                            return;
                        }
                    }
                    Game.stop(sprite);
                    if (sprite.state == 0) {
                        SpriteLogic.restart(sprite);
                    }
                    if ((Sprite) sprite.slots[0] != null) {
                        ObjectUtil.postEvent((Sprite) null, 1, sprite.values[0], (Sprite) sprite.slots[0]);
                    }
                }
                return;
            case 159:
                {
                    Sprite owner = (Sprite) sprite.slots[2];
                    Sprite view = (Sprite) owner.slots[3];
                    if (owner.done != 0) {
                        Game.gotoState(8, sprite);
                        return;
                    }
                    if (isShowing(view)) {
                        ObjectUtil.step(view);
                        if (owner.done != 0 && ObjectUtil.isComplete(view)) {
                            ObjectUtil.setChanged(true, owner);
                            SpriteLogic.invalidate((Sprite) ((Sprite) owner.slots[2]).slots[11]);
                        }
                    }
                    return;
                }
            case 161:
                {
                    int allDone = 1;
                    // Only the first values[7] entries of the list are checked; an empty list
                    // completes at once.
                    for (int index = ((Sprite) sprite.slots[2]).values[7] - 1; index >= 0; index--) {
                        if (isActive(((Sprite[]) ((Sprite) sprite.slots[0]).slots[14])[index])) {
                            allDone = 0;
                        }
                    }
                    if (allDone != 0) {
                        complete(sprite);
                    }
                    return;
                }
            case 173:
                if (!thesimspool.isPlaying((Sprite) sprite.slots[1])) {
                    if (sprite.values[0] != -1) {
                        Game.gotoState(sprite.values[0], sprite);
                        return;
                    }
                    if (sprite.state == 0) {
                        animate(delta, (Sprite) ((Sprite) ((Sprite) sprite.slots[2]).slots[3]).slots[0]);
                    }
                }
                return;
            case 175:
                {
                    int allReady = 1;
                    // Members with a non-zero attribute are released as they become ready; the
                    // sprite is removed once none is still waiting.
                    for (int index = 0; index < 6; index++) {
                        Sprite member = thesimspool.getMember(index, sprite);
                        if (member.attributes[1] != 0) {
                            if (thesimspool.isReady(member)) {
                                SpriteLogic.release(index, sprite);
                            } else {
                                allReady = 0;
                            }
                        }
                    }
                    if (allReady != 0) {
                        remove(sprite);
                    }
                    return;
                }
            default:
                return;
        }
    }
}
