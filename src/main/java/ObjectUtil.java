import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class ObjectUtil
{
    public static Object element(int index, Sprite pack)
    {
        // A negative index reads the pack in sequence. values[1] is the cursor, read and then
        // advanced.
        if (index < 0)
        {
            index = pack.values[1]++;
        }
        return ((Object[]) pack.slots[3])[index];
    }

    public static Sprite child(int index, Sprite list)
    {
        return ((Sprite[]) list.slots[4])[index];
    }

    public static void select(int index, boolean scroll, Sprite list)
    {
        ColoredLine.selectItem(index, scroll, false, list);
    }

    // the profile a screen sets: the computer's (session slots[3]) on the pick of its team (12), the
    // player's own elsewhere
    public static Sprite current(Sprite screen)
    {
        return (Sprite) thesimspool.session().slots[screen.type == 12 ? 3 : 2];
    }

    public static void setChildActive(int index, boolean on, Sprite list)
    {
        EntityBehavior.setEnabled(on, child(index, list));
    }

    public static void setFlag(int index, boolean on, Sprite list)
    {
        thesimspool.setSelected(on, child(index, list));
    }

    // A typed code that is off is switched on (EntityBehavior.handleSpecial; resetState switches it
    // off): its number goes to enabled, where computeFlags reads code 1's, and dirty marks it on. The
    // free-memory readout (code 6) shows; a pack the cache let go of (another language) is taken
    // again and the readout shows with the next screen (EntityBehavior.bindView). The key
    // replayer (code 10) starts over its random keys. Code 2 sets the enabled flag of the match's
    // aim path (type 82); before the first match there is none, and the code stays off.
    public static void enableCheat(int value, Sprite code)
    {
        code.enabled = (short) value;
        code.dirty = 1;
        Sprite registry = (Sprite) Game.getRoot().slots[9];
        if (code.type == 201)
        {
            Sprite path = (Sprite) EntityBehavior.getMatch((Sprite) registry.slots[7]).slots[1];
            // dirty records whether the code took hold. It is 0 while there is no aim path yet, so
            // the code counts as off.
            code.dirty = (short) (path != null ? 1 : 0);
            if (path != null)
            {
                path.enabled = 1;
            }
        }
        else if (code.type == 204)
        {
            Sprite readout = ((Sprite[]) registry.slots[13])[2];
            if (!thesimspool.isLoaded((Sprite) readout.slots[1]))
            {
                readout.slots[1] = EntityBehavior.loadPack(readout.values[0], (Sprite) registry.slots[6]);
            }
            ColoredLine.enter(readout);
            ColoredLine.showModeIcon(true, code);
        }
        else if (code.type == 45)
        {
            Sprite replayer = (Sprite) registry.slots[10];
            replayer.values[1] = 0;
            ColoredLine.enter(replayer);
            replayer.dirty = 1;
            thesimspool.activate((Sprite) replayer.slots[0]);
        }
    }

    public static void clearTyped(Sprite editor)
    {
        editor.values[3] = 0;
    }

    public static boolean hasPending(Sprite profile)
    {
        return EntityBehavior.lastPending(profile) != -1;
    }

    // values[0] is the state: boot stepper 108, overlay phase 146, the match's page (setSelection).
    public static int stateOf(Sprite s)
    {
        return s.values[0];
    }

    // The group overlay (146) leaves (phase 3) with its animation played back (setStage).
    public static void setState(int state, Sprite s)
    {
        if (s.type == 146 && state == 3)
        {
            setStage(state, s);
            return;
        }
        s.values[0] = state;
    }

    // The options' width flag (toggle -55, call shots): the player chooses the target ball before
    // the shot.
    public static boolean callsShots(Sprite player)
    {
        // player is not read.
        return ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[17]).width != 0;
    }

    public static boolean isComplete(Sprite s)
    {
        if (s.type == 14)
        {
            return ((Sprite) s.slots[5]).dirty != 0;
        }
        return s.values[0] >= getMaxValue(s);
    }

    public static void step(Sprite s)
    {
        switch (s.type)
        {
        case 108:
            // The boot, one state per frame up to 9 (update 4 then drops the root task): the
            // language from the device locale and then the saved progress first, the first screen
            // (the splash) last.
            Sprite registry = (Sprite) Game.getRoot().slots[9];
            // State 1 runs only after state 0 has set the language and read the saved progress.
            if (s.values[0] == 1)
            {
                ((Sprite) registry.slots[9]).slots[0] = EntityBehavior.loadPack(35 * 32769, (Sprite) registry.slots[6]);
                // the free-memory readout's pack, so that code 6 shows it at once (enableCheat)
                Sprite readout = ((Sprite[]) registry.slots[13])[2];
                readout.slots[1] = EntityBehavior.loadPack(readout.values[0], (Sprite) registry.slots[6]);
            }
            if (s.values[0] == 0)
            {
                // + "" turns a missing locale (null) into the text "null" instead of passing null
                // to ColoredLine.text.
                ColoredLine.setCurrentLanguage(ColoredLine.languageCode(ColoredLine.text(System.getProperty("microedition.locale") + "")));
                thesimspool.saveOrLoadProgress(false);
            }
            else if (s.values[0] == 2)
            {
                // the teams and the active profile (session slots[2]) before any screen reads them; a
                // profile without a team (6, none saved) draws one; it and the computer's profile (slots[3],
                // once it has a team) register with their teams
                thesimspool.getTeam(0, thesimspool.session());
                if (((Sprite) thesimspool.session().slots[2]).values[0] == 6)
                {
                    ColoredLine.pickRandomTeam((Sprite) thesimspool.session().slots[2], 6, thesimspool.session());
                }
                // i runs 3 and then 2: the computer's profile first, then the player's.
                for (int i = 3; i > 1; i--)
                {
                    if (((Sprite) thesimspool.session().slots[i]).values[0] < 6)
                    {
                        EntityBehavior.registerWithTeam((Sprite) thesimspool.session().slots[i], thesimspool.session());
                    }
                }
            }
            else if (s.values[0] == 3)
            {
                // the "more games" catalog reads its mode from the JAD (enter 188); the main menu hides
                // its item while the mode is 0
                ColoredLine.enter((Sprite) registry.slots[14]);
            }
            else if (s.values[0] == 8)
            {
                thesimspool.runAction(-106, null);
            }
            // values[0] stops at 9, so later calls only return.
            if (s.values[0] < 9)
            {
                s.values[0]++;
            }
            return;
        case 14:
            // The computer's turn: page 159 steps it each frame while the player is active (dirty).
            // slots[5] is the shot it takes: values[3] how far it has got (reset 14 clears it),
            // values[0] its best shot, values[2] that one's score. First it lists its shots in
            // slots[6] (type 150: values[0] a ball it may play, values[1] a pocket), then weighs
            // six a frame on its copies of the balls (slots[3], [4]): the ghost ball (slots[0]) and
            // the way to it (slots[1]) from ColoredLine.placeGhostBall, whether it can be made
            // (canMove) and how well (combinedScore). The rack it breaks at its apex (shootAtZone:
            // the world has not run since the frame began, reset 7); else it goes for its best
            // shot as often, in percent, as EntityBehavior.levelValue gives for that shot's score
            // at its rating (values[3], enter 14): up to 22 at 0, 80 to 102 at 1, always at 2, and
            // strikes it fast enough for the ball to reach the pocket. Without one it hits the
            // nearest ball it may play (EntityBehavior.aimAtNearest). The shot struck (match
            // offsetX) sends page 159 on.
            {
                Sprite match = EntityBehavior.getMatch((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[7]);
                Sprite table = (Sprite) match.slots[5];
                Sprite world = (Sprite) match.slots[2];
                Sprite rules = (Sprite) match.slots[6];
                Sprite[] balls = (Sprite[]) table.slots[1];
                Sprite[] pockets = (Sprite[]) table.slots[2];
                Sprite[] shots = (Sprite[]) s.slots[6];
                Sprite best = (Sprite) s.slots[5];
                Sprite stick = (Sprite) s.slots[0];
                if (best.values[3] == 0)
                {
                    int n = 0;
                    for (int i = 1; i < table.values[1]; i++)
                    {
                        boolean may = Game.isOnTable(balls[i]) && (i == 8 ? Game.cleared(match) : thesimspool.isAvailable(i, rules));
                        // Each ball it may play is paired with every pocket. Testing may in the
                        // inner loop means a ball it may not play adds nothing. Pairs past the end
                        // of shots are dropped.
                        for (int p = 0; may && p < pockets.length && n < shots.length; p++, n++)
                        {
                            shots[n].values[0] = i;
                            shots[n].values[1] = p;
                        }
                    }
                    // Unused entries get ball 0, which the weighing skips.
                    for (; n < shots.length; n++)
                    {
                        shots[n].values[0] = 0;
                    }
                    best.values[0] = -1;
                    best.values[2] = 0;
                }
                // Weighing resumes each frame where values[3] stopped, six entries at a time: 60
                // entries take ten frames before the shot.
                for (int k = 0; k < 6 && best.values[3] < shots.length; k++, best.values[3]++)
                {
                    Sprite shot = shots[best.values[3]];
                    if (shot.values[0] != 0)
                    {
                        // tried on its copies of the cue ball (slots[3]) and the ball (slots[4])
                        Sprite cue = (Sprite) s.slots[3];
                        Sprite ball = (Sprite) s.slots[4];
                        // The trial runs on copies of the cue ball's and the object ball's values,
                        // taken afresh for each shot.
                        System.arraycopy(balls[0].values, 0, cue.values, 0, cue.values.length);
                        System.arraycopy(balls[shot.values[0]].values, 0, ball.values, 0, ball.values.length);
                        cue.slots[2] = balls[0].slots[2];
                        ball.slots[2] = balls[shot.values[0]].slots[2];
                        Sprite pocket = pockets[shot.values[1]];
                        ColoredLine.placeGhostBall(0, cue, ball, pocket, shot, world);
                        shot.values[2] = ColoredLine.canMove(cue, ball, pocket, true, world)
                                ? ColoredLine.combinedScore(cue, (Sprite) shot.slots[0], ball, pocket, true, world) : 0;
                        // Only a strictly higher score replaces the best. Of equal scores the
                        // first listed stays. A shot scoring 0 is never chosen, and with none
                        // better best.values[0] stays -1.
                        if (shot.values[2] > best.values[2])
                        {
                            best.values[2] = shot.values[2];
                            best.values[0] = best.values[3];
                        }
                    }
                }
                // Some shots are still unweighed, so the turn goes on next frame.
                if (best.values[3] < shots.length)
                {
                    return;
                }
                // values[2] is the ball the computer aims at: it stays 0 unless the best shot is
                // taken.
                s.values[2] = 0;
                if (world.values[2] == 0)
                {
                    ColoredLine.shootAtZone(327680, 2, true, table);
                }
                else if (best.values[0] >= 0 && EntityBehavior.randomInRange((short) 0, (short) 99) < EntityBehavior.levelValue(best.values[2], s.values[3], s) >> 16)
                {
                    Sprite shot = shots[best.values[0]];
                    Sprite ball = balls[shot.values[0]];
                    Sprite ghost = (Sprite) shot.slots[0];
                    Sprite pocket = pockets[shot.values[1]];
                    s.values[2] = shot.values[0];
                    EntityBehavior.faceDirection((Sprite) shot.slots[1], stick);
                    int dx = ghost.values[4] - ball.values[4];
                    int dz = ghost.values[6] - ball.values[6];
                    // The way from the ball to its ghost ball enters angleOf as the 16.16 ratio dz
                    // / length. angleOf's result is mirrored below when dx is negative.
                    int angle = ColoredLine.angleOf((int) (((long) dz << 16) / ColoredLine.sqrt(16, (int) ((long) dx * dx + (long) dz * dz >> 16))));
                    // the object ball reaches the pocket at half a table width a second, losing 0.0883
                    // a second each second rolling (updateMotion) and 0.97 of the cue ball's speed along
                    // the line of centres at the contact (Game.advance); the cue ball loses 2/7 sliding
                    int rolled = (int) ((long) 11574 * ColoredLine.sqrt(16, ColoredLine.distanceSquared(pocket.values[4], pocket.values[6], ball)) >> 16);
                    int contact = (int) (((long) ColoredLine.sqrt(16, 16384 + rolled) << 16)
                            / ((long) ObjectUtil.angleBetween(balls[0], ghost, ball, false, world) * 63570 >> 16));
                    int power = (int) ((long) ColoredLine.sqrt(16, (int) ((long) contact * contact >> 16)
                            + (int) ((long) 11574 * ColoredLine.sqrt(16, ColoredLine.distanceSquared(ghost.values[4], ghost.values[6], balls[0])) >> 16)) * 91750 >> 16);
                    // Power is capped at 327680, 5.0 in 16.16, the same as the human's strongest
                    // strike.
                    ColoredLine.shootAt(power < 327680 ? power : 327680, shot.values[0], dx < 0 ? -angle : angle, 0, true, true, table);
                }
                else
                {
                    EntityBehavior.aimAtNearest(s);
                    int[] q = ((Sprite) stick.slots[2]).values;
                    // q is the cue's 4.28 yaw quaternion: q[0] * q[2] has 56 fraction bits, so >>
                    // 39 gives 2wy in 16.16 and >> 40 gives w*w - y*y. The point struck towards is
                    // one table unit from the cue ball along the cue's heading, as on page 49.
                    Game.shoot(131072, balls[0].values[4] - (int) ((long) q[0] * q[2] >> 39),
                            balls[0].values[6] - (int) ((long) q[0] * q[0] - (long) q[2] * q[2] >> 40), true, false, table);
                }
                // A set best.dirty is what isComplete reports for type 14.
                best.dirty = 1;
                match.offsetX = 1;
                return;
            }
        }
    }

    public static void setChanged(boolean on, Sprite s)
    {
        s.offsetY = (short) (on ? 1 : 0);
    }

    // The balls a challenge goal names, each with the pocket it names for it (ball, pocket, ...):
    // those EntityBehavior.countPot counts on a fresh goal of its type. A goal that counts
    // every ball in every pocket names none.
    static int[] goalOf(Sprite goal)
    {
        // There is room for every pair: 15 balls × 6 pockets × 2 = 180.
        int[] pairs = new int[180];
        int n = 0;
        // The probe is a ball (values[0] its number) whose slots[2] holds the pocket in
        // values[15]. It is set up like a real ball so that countPot can read it.
        Sprite ball = new Sprite(195);
        Game.setup((short) 195, 3, 0, 1, ball);
        ball.slots[2] = new Sprite(195);
        Game.setup((short) 195, 0, 0, 16, (Sprite) ball.slots[2]);
        for (int b = 1; b < 16; b++)
        {
            for (int p = 0; p < 6; p++)
            {
                // A fresh goal is made for each pair, so a count from one pair never carries into
                // the next.
                Sprite probe = new Sprite(goal.type);
                ball.values[0] = b;
                ((Sprite) ball.slots[2]).values[15] = p;
                EntityBehavior.countPot(ball, probe);
                if (probe.values[0] != 0)
                {
                    pairs[n++] = b;
                    pairs[n++] = p;
                }
            }
        }
        // When all 90 pairs count (n reaches 180), the goal takes any ball in any pocket and names
        // none, and an empty array comes back.
        int[] named = new int[n < pairs.length ? n : 0];
        System.arraycopy(pairs, 0, named, 0, named.length);
        return named;
    }

    // The pots a challenge goal (the rules' slots[3], an object without slots) asks for: each ball
    // it names in its pocket; of a goal naming none, every ball laid out for it (2, 3 and 4 for
    // levels 10, 11 and 12). Anything else asks for one.
    public static int getMaxValue(Sprite s)
    {
        if (s.slots.length != 0)
        {
            return 1;
        }
        // Each call runs goalOf, which makes 91 probe objects.
        int named = goalOf(s).length / 2;
        return named != 0 ? named : s.type == 33 ? 2 : s.type == 134 ? 3 : 4;
    }

    public static Game getStatusText(Sprite screen)
    {
        Sprite player = (Sprite) ((Sprite) screen.slots[13]).slots[3];
        return new Game(thesimspool.getPlayerName(Game.getId(player), screen));
    }

    public static int percentage(int mode, Sprite stats)
    {
        int played = EntityBehavior.matchesPlayed(mode, stats);
        if (played == 0)
        {
            return 0;
        }
        // Integer division rounds down: a count of 2 out of 3 played gives 66. No matches played
        // gives 0 instead of dividing by zero.
        return ((int[]) stats.slots[3])[mode] * 100 / played;
    }

    // values[4] is the screen's flag word (the transition-free screens 10, 99 and 125 set it to 1
    // in their constructors); slots[16] and slots[17] are the enter and exit timers.
    public static void initScreen(int flags, Sprite screen)
    {
        EntityBehavior.initScreenBase(screen);
        screen.values[4] = flags;
        // Each screen gets timers of its own. startSlide reads each timer's slots[0] as its track
        // list.
        screen.slots[16] = new Sprite(111);
        screen.slots[17] = new Sprite(111);
    }

    public static void bindDefault(Sprite pack, Sprite target)
    {
        if (target.type == 78)
        {
            // The table view's aiming panels: power (element 4, its marker 6) and spin (5, its dot
            // 7), the tracks that move them (67..70: slots 9..12) and the tracks' key frames
            // (71..78: slots 27..34). Its slots[2] and [3] hold its children (the screen's view),
            // not the pack.
            target.slots[25] = element(4, pack);
            target.slots[26] = element(5, pack);
            target.slots[14] = element(6, pack);
            target.slots[16] = element(7, pack);
            for (int i = 0; i < 4; i++)
            {
                target.slots[9 + i] = element(67 + i, pack);
            }
            for (int i = 0; i < 8; i++)
            {
                target.slots[27 + i] = element(71 + i, pack);
            }
            return;
        }
        // Every target except the table view keeps its pack in slots[2], where element, playSound
        // and loadStyles read it.
        target.slots[2] = pack;
        // the team screen (12) and the profile screen (122) read their list (3) before their setup;
        // the banner (84) shows the name in element 4; the profile screen's styles' preview (11) is
        // read by applyFirstStyle
        if (target.type == 12 || target.type == 122)
        {
            target.slots[19] = element(3, pack);
        }
        if (target.type == 84)
        {
            target.slots[22] = element(4, pack);
        }
        if (target.type == 12)
        {
            // the place of the computer's team (ColoredLine.selectAndRefresh)
            target.slots[21] = element(4, pack);
        }
        if (target.type == 122)
        {
            target.slots[28] = element(11, pack);
        }
        if (target.type == 18)
        {
            // The rank screen's parts, which EntityBehavior.reset and enter/exit 18 use and nothing
            // makes: the ticker over the pack's box (element 6), the panel (7), the overlay (8), and
            // the tracks and timelines that exit 18 disposes.
            Sprite ticker = new Sprite(false, 104);
            ticker.slots[5] = element(6, pack);
            target.slots[15] = ticker;
            target.slots[27] = element(7, pack);
            target.slots[28] = element(8, pack);
            target.slots[22] = new Sprite(129);
            target.slots[25] = new Sprite(129);
            for (int i = 0; i < 5; i++)
            {
                ((Sprite[]) target.slots[26])[i] = new Sprite(129);
            }
            target.slots[23] = new Sprite(new Sprite(111), -1, 147);
            target.slots[24] = new Sprite(new Sprite(111), -1, 147);
        }
        else if (target.type == 24)
        {
            // The match screen's parts that update 24 and the turn pages read: the 49 message texts
            // (elements 18..66), the box of the message ticker (3), and each player's intro card
            // (104.., four each): the name in the bottom panel (slots[0]), the banner's slide and
            // show timelines (4, 5) and the banner (6), both naming the player. The box comes empty
            // with the pack at each entry (a match resumed or loaded too): update 24 shows the
            // match's message on it again (its width 0; the message is made from its values[6]).
            for (int i = 0; i < 49; i++)
            {
                ((Game[]) target.slots[15])[i] = (Game) element(18 + i, pack);
            }
            ((Sprite) target.slots[16]).slots[5] = element(3, pack);
            ((Sprite) target.slots[13]).width = 0;
            for (int i = 0; i < 2; i++)
            {
                Sprite card = ((Sprite[]) target.slots[14])[i];
                for (int k = 0; k < 4; k++)
                {
                    // k 0 goes to slots[0] and k 1..3 to slots[4..6]. The second player's card (i
                    // 1) takes elements 108..111.
                    card.slots[k == 0 ? 0 : 3 + k] = element(104 + 4 * i + k, pack);
                }
                setText(thesimspool.getPlayerName(i, target), thesimspool.nested(0, (Sprite) card.slots[0]));
                setText(thesimspool.getPlayerName(i, target), thesimspool.nested(1, (Sprite) card.slots[6]));
            }
        }
        else if (target.type == 139)
        {
            // the more-games list: its entries (element 3, read by enter before setup takes it again),
            // the panel of the entry's buttons (element 7, updateButtonStates); the catalog names the
            // entries the archive ships (count element 10, names 11+i)
            target.slots[19] = element(3, pack);
            target.slots[7] = element(7, pack);
            Sprite catalog = (Sprite) ((Sprite) Game.getRoot().slots[9]).slots[14];
            // The catalog's names are read once, from the first pack bound. Later binds leave them
            // as they are.
            if (catalog.slots[2] == null)
            {
                catalog.values[2] = ((Integer) element(10, pack)).intValue();
                Game[] names = new Game[catalog.values[2]];
                for (int i = 0; i < names.length; i++)
                {
                    names[i] = (Game) element(11 + i, pack);
                }
                catalog.slots[2] = names;
            }
        }
    }

    public static void layoutDefault(Sprite screen)
    {
        Game.layout((Sprite) screen.slots[19]);
    }

    // A screen's handler (type 41, the match's 78) takes the screen-wide messages for its screen
    // (slots[4]): soft keys, commands, the code editor and the per-screen keys.
    public static boolean handleMessage(Sprite sender, int msg, int arg, Sprite receiver)
    {
        // the music panel (type 152) takes a track id (ColoredLine.enter 18, 20, 125, 166)
        if (receiver.type == 152)
        {
            playSound(msg, receiver);
            return true;
        }
        // Only the screen handlers (41, 78) pass the message to handleSpecial. For any other
        // receiver, handled starts out false.
        boolean handled = (receiver.type == 41 || receiver.type == 78) && EntityBehavior.handleSpecial(sender, msg, arg, (Sprite) receiver.slots[4]);
        if ((receiver.type == 41 || receiver.type == 78) && msg == -121 && (arg == 5 || arg == 6))
        {
            // a soft key (5 right, 6 left) that no control took runs its key's command on release, as
            // a released control does (handleSpecial -125); handleSpecial only hides the key's holder
            Sprite holder = (Sprite) ((Sprite) receiver.slots[4]).slots[arg == 5 ? 4 : 3];
            if (holder != null && holder.slots[0] != null)
            {
                EntityBehavior.handleSpecial((Sprite) holder.slots[0], -125, 0, (Sprite) receiver.slots[4]);
            }
        }
        // the rank screen (18) takes its ticker's notices (2 idle, 3/4 scrolled, update 18) itself:
        // they end there
        return handled || receiver.type == 18;
    }

    // On a screen's soft-key holder (type 213) the text is the caption of its key.
    public static void setText(Game text, Sprite label)
    {
        if (label.type == 213)
        {
            label = thesimspool.nested(0, (Sprite) label.slots[0]);
        }
        label.slots[3] = text;
        updateLayout(label);
        if (label.visible == 0)
        {
            ColoredLine.layoutText(true, label);
        }
        EntityBehavior.refreshUnlessExcluded(label);
    }

    // Breaks the text into lines no wider than the box (visible != 0 means wrapped): slots[4] line
    // starts (one more than the line count), slots[5] line widths, counters[0] line count and
    // counters[1] the width the lines were made for.
    public static void updateLayout(Sprite label)
    {
        Game text = (Game) label.slots[3];
        Sprite font = (Sprite) label.slots[2];
        if (text == null || font == null)
        {
            return;
        }
        if (label.visible == 0)
        {
            // Unwrapped text counts as one line and keeps the line arrays it already had.
            label.counters[0] = 1;
            return;
        }
        byte[] data = text.data;
        int length = Game.length(data);
        // Every line holds at least one character, so there are at most length lines (one for
        // empty text). starts needs one entry more than that.
        short[] starts = new short[length + 2];
        short[] widths = new short[length + 1];
        int lines = 0;
        int start = 0;
        do
        {
            int end = start;
            int cut = -1;
            while (end < length && data[end] != 10)
            {
                // end > start lets a line's first character stand even when it is wider than the
                // box. A line is then never empty and the loop always moves on.
                if (end > start && EntityBehavior.textWidth(text, start, end + 1 - start, true, font) > label.width)
                {
                    // The break falls after the last space seen (cut is the character after it). A
                    // word with no space before it is cut where it overflows.
                    if (cut > start)
                    {
                        end = cut;
                    }
                    break;
                }
                if (data[end] == 32)
                {
                    cut = end + 1;
                }
                end++;
            }
            // The newline stays at the end of the line it closes and is counted in that line's
            // width.
            if (end < length && data[end] == 10)
            {
                end++;
            }
            starts[lines] = (short) start;
            widths[lines] = (short) EntityBehavior.textWidth(text, start, end - start, true, font);
            lines++;
            start = end;
        }
        while (start < length);
        starts[lines] = (short) length;
        short[] lineStarts = new short[lines + 1];
        short[] lineWidths = new short[lines];
        System.arraycopy(starts, 0, lineStarts, 0, lines + 1);
        System.arraycopy(widths, 0, lineWidths, 0, lines);
        label.slots[4] = lineStarts;
        label.slots[5] = lineWidths;
        label.counters[0] = (short) lines;
        label.counters[1] = label.width;
    }

    public static void setSize(short w, short h, Sprite s)
    {
        s.width = w;
        s.enabled = h;
        ColoredLine.checkWidth(s);
        EntityBehavior.refreshUnlessExcluded(s);
    }

    // The save side of thesimspool.storedRect: like the other properties of syncProperty it is
    // written to the channel's values[4..].
    public static void storeRect(short x, short y, short w, short h, Sprite channel)
    {
        int[] v = (int[]) channel.slots[1];
        v[4] = x;
        v[5] = y;
        v[6] = w;
        v[7] = h;
    }

    // The getter of EntityBehavior.setEnabled: visible for the type-192 markers, the phase for the
    // type-146 overlay, dirty otherwise.
    public static boolean isVisible(Sprite s)
    {
        switch (s.type)
        {
        case 146:
            return s.values[0] != 0;
        case 192:
            return s.visible != 0;
        case 25:
            // The cue (25) keeps its shown flag in enabled.
            return s.enabled != 0;
        case 206:
            // a team object is drawn (its pictures) wherever it is bound; ColoredLine.selectAndRefresh
            // clears its dirty flag as it moves it to the opponent screen
            return true;
        default:
            return s.dirty != 0;
        }
    }

    public static boolean isSelectable(Sprite s)
    {
        if (!isVisible(s))
        {
            return false;
        }
        // A visible object can be chosen only if it is type 96 or 47 with counters[1] set, or type
        // 149.
        if (s.type == 96 || s.type == 47)
        {
            return s.counters[1] != 0;
        }
        return s.type == 149;
    }

    // The toggle runs action id when chosen (counters[4], as runAction reads it); counters[3] is its
    // state, shown by the box the -127 notice picks (EntityBehavior.handleSpecial, kind 5).
    public static void setToggle(Sprite toggle, int on, int id)
    {
        toggle.counters[3] = (short) on;
        toggle.counters[4] = (short) id;
        thesimspool.setSelected(on != 0, toggle);
    }

    // The first options toggle is vibration (the vibrator's dirty), the setting saved with the
    // options (ColoredLine.save 115) and reset with them (reset 115); the audio lock's dirty is the
    // pause flag (queueEvent 2).
    public static boolean isVibrationOn()
    {
        return ColoredLine.isOn(EntityBehavior.getVibrator());
    }

    // Sound id (type 102) plays while the sound setting (the music panel's enabled) is on. For a
    // screen it is element id of the screen's pack, on a player of its own. For the music panel
    // (type 152) it is a track, which ColoredLine.getResource finds in the packs the panel's holder
    // keeps (tracks 0..3 in bundle 6, which the menus keep: loaded at once the first time); it takes
    // the panel's channel (slots[0], type 123) from the track before. A player is closed at its end
    // (state 0) and is then made again.
    public static void playSound(int id, Sprite s)
    {
        Sprite registry = (Sprite) Game.getRoot().slots[9];
        if (((Sprite) registry.slots[12]).enabled == 0)
        {
            return;
        }
        Sprite sound;
        if (s.type != 152)
        {
            sound = (Sprite) element(id, (Sprite) s.slots[2]);
        }
        else
        {
            Sprite holder = (Sprite) s.slots[1];
            if (holder.slots[1] == null)
            {
                Sprite cache = (Sprite) registry.slots[6];
                // cache.dirty is forced to 1 for this one load and put back afterwards, so other
                // loads keep their own setting.
                short atOnce = cache.dirty;
                cache.dirty = 1;
                holder.slots[1] = EntityBehavior.loadPack(6 * 32769, cache);
                cache.dirty = atOnce;
            }
            sound = ColoredLine.getResource(id, holder);
            // The channel stops its old track before it is pointed at the new one. An unknown
            // track leaves the channel empty.
            Game.stop((Sprite) s.slots[0]);
            ((Sprite) s.slots[0]).slots[1] = sound == null ? null : sound.slots[0];
        }
        if (sound == null)
        {
            return;
        }
        Sprite data = (Sprite) sound.slots[0];
        if (ColoredLine.getPlayerState(data) == 0)
        {
            ColoredLine.createPlayer(data);
        }
        // Player calls run under the lock of the object ColoredLine.getAudio returns.
        synchronized (ColoredLine.getAudio())
        {
            try
            {
                Player player = (Player) data.slots[2];
                if (player != null)
                {
                    // The player is rewound to 0 so a repeated sound starts from the beginning.
                    // Any media exception is swallowed and the sound is simply not heard.
                    player.setMediaTime(0);
                    player.start();
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    // After Game.loadColors/loadItems, the styles' swatch colours and palettes (slots[29], [23];
    // elements 53.., 56..) and the second styles' palettes (slots[22]; 59..) of the profile screen:
    // the one at index, or all for -1. applyFirstStyle/applySecondStyle recolour the previews.
    public static void loadStyles(int index, Sprite screen)
    {
        for (int i = 0; i < 3; i++)
        {
            if (index == -1 || index == i)
            {
                ((short[][]) screen.slots[29])[i] = (short[]) element(53 + i, (Sprite) screen.slots[2]);
                ((byte[][]) screen.slots[23])[i] = (byte[]) element(56 + i, (Sprite) screen.slots[2]);
            }
        }
    }

    public static void loadSecondStyles(int index, Sprite screen)
    {
        for (int i = 0; i < 2; i++)
        {
            if (index == -1 || index == i)
            {
                ((byte[][]) screen.slots[22])[i] = (byte[]) element(59 + i, (Sprite) screen.slots[2]);
            }
        }
    }

    // dirty is the music player's "menu music started" flag; the match screen clears it on entry.
    public static void clearState(Sprite music)
    {
        music.dirty = 0;
    }

    // For EntityBehavior.updateTargetFocus: the root takes the focus back, as the -115 handler does
    // when its chain ends.
    public static void focus(Sprite root)
    {
        Game.setFocus(root, root);
    }

    // See Game.nextAction: the ghost ball holds no action list to advance.
    public static void advance(Sprite action)
    {
    }

    // The code entry ends: the keypad gets back the mapping of the screen shown, which arming took
    // off (update 116), as update 142 gives it to an arriving screen.
    public static void finish(Sprite editor)
    {
        editor.dirty = 0;
        editor.values[0] = 0;
        clearTyped(editor);
        Sprite screen = (Sprite) ((Sprite) ((Sprite) Game.getRoot().slots[9]).slots[16]).slots[0];
        // The keypad mapping is on for a screen flagged 4 or 2, unless its id is 13.
        boolean keypad = screen != null && (Game.hasFlag(4, screen) || Game.hasFlag(2, screen)) && Game.getId(screen) != 13;
        EntityBehavior.setKeyMapping(keypad ? 1 : 0, 0);
    }

    // Entering a match page (index into the type-24 screen's slots[10]): the deciding pages 23 and
    // 211 pick the next page at once, timed pages restart their clocks and the CPU page starts the
    // CPU player's planning.
    public static void activate(int previous, Sprite page)
    {
        switch (page.type)
        {
        case 23:
        case 211:
            // a turn starts: the table follows the cue ball again (page 49 let it go), and the
            // player's cue points at the nearest ball the player may play (at a frame's start the
            // rack's apex)
            Game.follow(0, (Sprite) page.slots[1]);
            EntityBehavior.aimAtNearest((Sprite) ((Sprite) page.slots[2]).slots[3]);
            EntityBehavior.updateState(page);
            return;
        case 85:
            // the cue has struck (page 140): it is put away while the shot plays
            EntityBehavior.setEnabled(false, (Sprite) ((Sprite) ((Sprite) page.slots[2]).slots[3]).slots[0]);
            page.values[0] = 0;
            return;
        case 140:
            page.values[0] = 0;
            return;
        case 88:
            page.values[0] = 0;
            page.values[2] = 0;
            // The shot is over: the rules (match slots[6]) have recorded it (Game.advance the first
            // contact and the cushions, EntityBehavior.countPot the pots) and build their
            // bit words afresh (computeFlags only sets bits); bit 1 ("no legal pot", the
            // counterpart of bit 0) passes the turn to the next player.
            {
                Sprite match = (Sprite) page.slots[2];
                Sprite rules = (Sprite) match.slots[6];
                Sprite[] balls = (Sprite[]) ((Sprite) match.slots[5]).slots[1];
                rules.values[3] = 0;
                rules.values[5] = 0;
                int flags = EntityBehavior.computeFlags(rules);
                if ((flags & 2) != 0)
                {
                    // The turn goes to the entry after the current player's id in match slots[4],
                    // wrapping at values[7]: with 2 players, id 1 hands to entry 0.
                    match.slots[3] = ((Sprite[]) match.slots[4])[(Game.getId((Sprite) match.slots[3]) + 1) % match.values[7]];
                }
                // the black decided the frame (bits 2/3): the match is over (updateState 88 reads
                // enabled and raises the progress screen)
                if ((flags & 0xC) != 0)
                {
                    match.enabled = 1;
                }
                // a challenge won (its goal met, 1 << 16) marks the match's rule constants (slots[7]):
                // updateState 88 goes on to the next challenge (runAction -25)
                if ((rules.values[5] & 1 << 16) != 0)
                {
                    ((Sprite) match.slots[7]).values[5] |= 1 << 12;
                }
                // the match's type-52 object (slots[7]: a squared radius, a point, a ball) takes the
                // shot too: 0x10 (updateFlags) and 0x2000 (checkDistance: its ball potted that far
                // or more from its point), which names the shot's message 27
                ColoredLine.updateFlags(rules, (Sprite) match.slots[7]);
                ColoredLine.checkDistance(rules, (Sprite) match.slots[7]);
                // the shot's message: update 24 shows it while the match's width is 0, and the page
                // waits for that
                match.values[6] = rules.values[5] | ((Sprite) match.slots[7]).values[5] & 0x2000;
                match.width = 0;
                // A potted cue ball is in hand until the next shot (the rules' pocket flag 0): it
                // comes back behind the head string and the player on turn may move it on the spin
                // page (moveCursor).
                if (!Game.isOnTable(balls[0]))
                {
                    ColoredLine.placeAt(32768, 104857, balls[0]);
                    ColoredLine.invalidate((Sprite) ((Sprite) match.slots[2]).slots[11]);
                    setChanged(true, match);
                }
            }
            return;
        case 109:
        case 173:
            // the spin and power panels slide in (slidePanels; leaving the page slides them out);
            // the power marker runs again until fire holds it (dirty, handleAction 173); the table
            // follows the cue ball, as on the aim page, after a resume too (its view made anew,
            // ColoredLine.enter 78)
            page.values[0] = -1;
            page.dirty = 0;
            Game.follow(0, (Sprite) page.slots[1]);
            EntityBehavior.slidePanels(true, (Sprite) page.slots[1]);
            return;
        case 161:
            // A frame begins; nothing else racks the balls: the cue ball behind the head string, the
            // others in a triangle from the foot spot (8 in the middle), all 16 in play.
            {
                Sprite match = (Sprite) page.slots[2];
                Sprite[] balls = (Sprite[]) ((Sprite) match.slots[5]).slots[1];
                // order lists the balls row by row from the apex. n 4 is the middle of the third
                // row, which is where the 8 sits.
                int[] order = { 1, 9, 2, 10, 8, 3, 11, 4, 12, 5, 13, 6, 14, 7, 15 };
                ColoredLine.reset((Sprite) match.slots[2]);
                ColoredLine.placeAt(32768, 104857, balls[0]);
                for (int row = 0, n = 0; row < 5; row++)
                {
                    for (int k = 0; k <= row; k++, n++)
                    {
                        // Balls in a row stand 4300 apart (2 × 2150), centred on x 32768. Each row
                        // is 3700 further towards z 0: row 2 has x 28468, 32768 and 37068 at z
                        // 25368.
                        ColoredLine.placeAt(32768 + (2 * k - row) * 2150, 32768 - row * 3700, balls[order[n]]);
                    }
                }
                ((Sprite) match.slots[5]).values[1] = 16;
                ((Sprite) match.slots[6]).values[6] = 16;
                // a challenge's table (the rules' goal, slots[3]): the cue ball and the balls its goal
                // names, each in front of the pocket named for it, 3 ball widths out towards the middle
                // of the table (one more for a second ball there); a goal naming none takes any ball
                // in any pocket: the balls it asks for, 1, 2, ..., in front of pockets 0, 1, ...; the
                // others are off the table and hidden (2048, as a ball is made)
                Sprite goal = (Sprite) ((Sprite) match.slots[6]).slots[3];
                int[] named = goal == null ? null : goalOf(goal);
                if (named != null && named.length == 0)
                {
                    // A goal naming none gets 2 × getMaxValue entries: for 3 balls, balls 1, 2 and
                    // 3 in pockets 0, 1 and 2.
                    named = new int[2 * getMaxValue(goal)];
                    for (int k = 0; k < named.length; k += 2)
                    {
                        named[k] = k / 2 + 1;
                        named[k + 1] = k / 2;
                    }
                }
                // With a goal, every object ball is hidden first; the named ones are then placed.
                for (int n = 1; named != null && n < 16; n++)
                {
                    balls[n].values[17] = 2048;
                }
                for (int k = 0; named != null && k < named.length; k += 2)
                {
                    Sprite pocket = ((Sprite[]) ((Sprite) match.slots[5]).slots[2])[named[k + 1]];
                    // 12684 is three steps of 4228, and each earlier pair with the same pocket
                    // adds one step: the second ball there stands at 16912.
                    int out = 12684;
                    for (int j = 0; j < k; j += 2)
                    {
                        out += named[j + 1] == named[k + 1] ? 4228 : 0;
                    }
                    // The way runs towards the table's middle (32768, 65536). Dividing by its
                    // 16.16 length turns dx, dz into a step of out along it.
                    int dx = 32768 - pocket.values[1];
                    int dz = 65536 - pocket.values[3];
                    int length = ColoredLine.sqrt(16, (int) ((long) dx * dx + (long) dz * dz >> 16));
                    ColoredLine.placeAt(pocket.values[1] + (int) ((long) dx * out / length), pocket.values[3] + (int) ((long) dz * out / length), balls[named[k]]);
                }
                // the computer rates its play from the player's record in this mode (enter 14)
                for (int i = 0; i < match.values[7]; i++)
                {
                    if (EntityBehavior.isComputer(((Sprite[]) match.slots[4])[i]))
                    {
                        ColoredLine.enter(((Sprite[]) match.slots[4])[i]);
                    }
                }
                ColoredLine.invalidate((Sprite) ((Sprite) match.slots[2]).slots[11]);
                setChanged(true, match);
                // the frame's opening message (the match's flags, 0x80 as made)
                match.width = 0;
                return;
            }
        case 49:
            // The shot: page 49 and those after it run the world (Game.advance) and show what its
            // recorder keeps, from frame 0, the balls as they stand. The rules record the shot
            // afresh: no ball met yet (values[4] 18), no cushion (values[0], [1]), nothing potted
            // (slots[0], values[2], [11], width), no verdict (originX, offsetX, enabled). The
            // computer has struck (ObjectUtil.step); the human's cue strikes along its heading (the
            // forward (0, 0, -1) turned by its yaw quaternion (w, 0, y, 0): (-2wy, y*y - w*w)) at
            // 0.3 to 5 table widths a second as its power (values[3], advanceSlide) goes from 0 to
            // 1.0, with the spin of its tip offset (values[4], [5]).
            {
                Sprite match = (Sprite) page.slots[2];
                Sprite player = (Sprite) match.slots[3];
                Sprite solver = (Sprite) match.slots[2];
                Sprite rules = (Sprite) match.slots[6];
                rules.values[0] = 0;
                rules.values[1] = 0;
                rules.values[2] = 0;
                rules.values[4] = 18;
                rules.values[11] = 0;
                rules.originX = 0;
                rules.width = 0;
                rules.offsetX = 0;
                rules.enabled = 0;
                for (int i = 0; i < 16; i++)
                {
                    ((boolean[]) rules.slots[0])[i] = false;
                }
                if (player.type == 113)
                {
                    Sprite stick = (Sprite) player.slots[0];
                    Sprite cue = ((Sprite[]) ((Sprite) match.slots[5]).slots[1])[0];
                    int[] q = ((Sprite) stick.slots[2]).values;
                    // Power is 0.3 + 4.7 * values[3]: 19661 at 0, and 19661 + 308019 = 327680
                    // (5.0) at 65536. The aim point is one unit along the heading, as in the
                    // computer's fallback shot.
                    Game.shoot(19661 + (int) ((long) stick.values[3] * 308019 >> 16), cue.values[4] - (int) ((long) q[0] * q[2] >> 39),
                            cue.values[6] - (int) ((long) q[0] * q[0] - (long) q[2] * q[2] >> 40), true, false, (Sprite) match.slots[5]);
                }
                Game.follow(18, (Sprite) page.slots[1]);
                // the recorder starts again: frame 0 shown and kept, the first frame run waited for
                Sprite recorder = (Sprite) solver.slots[11];
                recorder.values[0] = 0;
                recorder.values[1] = 0;
                recorder.values[2] = 1;
                ColoredLine.invalidate(recorder);
                solver.dirty = 0;
                return;
            }
        case 21:
            // The intro card (type 91) of the player whose turn starts: its banner (slots[6]) slides
            // in (slots[4]), shows (slots[5]) and slides out again (update 91), and the page waits
            // while the banner is shown.
            {
                // % 2 picks card 0 or 1 by the id of the player on turn.
                Sprite card = ((Sprite[]) ((Sprite) page.slots[0]).slots[14])[Game.getId((Sprite) ((Sprite) page.slots[2]).slots[3]) % 2];
                Sprite slide = (Sprite) card.slots[4];
                page.slots[3] = card.slots[6];
                EntityBehavior.setEnabled(true, (Sprite) card.slots[6]);
                // Rate 65536 plays the slide forward from time 0, as setStage does for phase 1.
                setRate(65536, slide);
                slide.values[2] = 0;
                ColoredLine.start(slide);
                EntityBehavior.update(0, 0, slide);
                Game.stop((Sprite) card.slots[5]);
                thesimspool.activate(slide);
                thesimspool.activate((Sprite) card.slots[5]);
                thesimspool.activate(card);
                return;
            }
        case 159:
            {
                Sprite match = (Sprite) page.slots[2];
                Sprite player = (Sprite) match.slots[3];
                match.offsetX = 0;
                ColoredLine.reset(player);
                player.dirty = 1;
                EntityBehavior.setEnabled(true, (Sprite) player.slots[0]);
                return;
            }
        case 15:
            // the cue (type 25) is shown from aiming until it has struck (hidden on page 85); only
            // the table's paint reads it and refreshView redraws it on pages 15, 159, 173; the table
            // follows the cue ball again (the call-shot page followed the called ball)
            EntityBehavior.setEnabled(true, (Sprite) ((Sprite) ((Sprite) page.slots[2]).slots[3]).slots[0]);
            Game.follow(0, (Sprite) page.slots[1]);
            return;
        default:
            return;
        }
    }

    // For EntityBehavior.updateTargetFocus, which hands on thesimspool.nextState; no state starts
    // anything.
    public static void activate(int state)
    {
    }

    // The screen's list (slots[19], or the content given) slides in from the right (entering) or out
    // to the left over its screen: the track on the enter or exit timer (slots[16], slots[17]) adds
    // its offset to the list's place, taken the first time the track runs, across the screen's
    // width in 250 ms, the time returned.
    public static int startSlide(boolean entering, boolean extra, Sprite content, Sprite screen)
    {
        Vector tracks = (Vector) ((Sprite) screen.slots[entering ? 16 : 17]).slots[0];
        // The track is built on first use and reused afterwards. Its frames go from +240 to 0 when
        // entering and from 0 to -240 when leaving. setRelative adds them to where the list
        // stands.
        if (tracks.isEmpty())
        {
            short[] frames = EntityBehavior.newFrames((short) 2, (byte) 2, (byte) 0, (byte) 2);
            ColoredLine.writeFrame(0, (short) 0, new int[] { entering ? 240 : 0, 0 }, frames);
            ColoredLine.writeFrame(1, (short) 250, new int[] { entering ? 0 : -240, 0 }, frames);
            Sprite track = new Sprite(129);
            thesimspool.setFrames(frames, track);
            EntityBehavior.setRelative(true, track);
            tracks.addElement(track);
        }
        Sprite track = (Sprite) tracks.elementAt(0);
        thesimspool.setAnimation(content != null ? content : (Sprite) screen.slots[19], 1, track);
        EntityBehavior.update(0, 0, track);
        return 250;
    }

    // The selection notice (param 1 selected) of a kind-1 control shows its first child, the bar.
    public static void applyChange(Sprite control, int param, Sprite node)
    {
        EntityBehavior.setEnabled(param == 1, thesimspool.nested(0, control));
    }

    // Type 146 plays its animation (slots[3]) forward from 0 in phase 1 and back to 0 in phase 3;
    // update(146) then holds it at 400 (phase 2) or ends it (phase 0) through setPhase.
    public static void setStage(int phase, Sprite overlay)
    {
        Sprite animation = (Sprite) overlay.slots[3];
        overlay.values[0] = phase;
        if (phase == 1)
        {
            // Only phase 1 rewinds to 0. Phase 3 plays back from wherever the animation stands.
            animation.values[2] = 0;
        }
        animation.values[1] = phase == 3 ? -65536 : 65536;
        ColoredLine.start(animation);
        thesimspool.activate(animation);
        thesimspool.activate(overlay);
    }

    public static void setPhase(int phase, int time, Sprite overlay)
    {
        Sprite animation = (Sprite) overlay.slots[3];
        overlay.values[0] = phase;
        animation.values[2] = time;
        Game.stop(animation);
        if (phase == 0)
        {
            EntityBehavior.deactivate(animation);
            EntityBehavior.deactivate(overlay);
        }
    }

    public static void setRate(int rate, Sprite timeline)
    {
        timeline.values[1] = rate;
    }

    // The shot's replay skipped (page 85): the recorder shows its newest frame, so nothing holds
    // the world back, and the world runs time ms more.
    public static void skipReplay(int time, Sprite world)
    {
        Sprite recorder = (Sprite) world.slots[11];
        recorder.values[0] = recorder.values[1];
        Game.advance(time, world);
    }

    public static void setIndex(int index, Sprite s)
    {
        s.index = (short) index;
    }

    // Type 80 seeks the archive to an absolute position; other types take it as their time.
    public static void seek(int value, Sprite s)
    {
        if (s.type != 80)
        {
            s.values[2] = value;
            return;
        }
        // A position outside the open part reopens the archive at value / part size. A stream only
        // moves forward, so going back reopens too. With parts of 4096, value 10000 opens part 2
        // at 8192 and skips 1808.
        if (s.slots[2] == null || value < s.values[2] || value >= s.values[4])
        {
            close(s.values[0], s);
            open(value / s.values[3], s);
        }
        try
        {
            // InputStream.skip may skip fewer bytes than asked, so it is called again for the
            // rest.
            long n = value - s.values[2];
            while (n > 0)
            {
                n -= ((InputStream) s.slots[2]).skip(n);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
        s.values[2] = value;
    }

    // counters[1] marks a team object waiting for its pictures (update 175).
    public static void clearWaiting(Sprite team)
    {
        team.counters[1] = 0;
    }

    // The team's picture pack (slots[4]) is in: its ten kit colours (elements 0..9, five for each of
    // a profile's two colours, ColoredLine.applyColors) go to slots[5], its three pictures (10..12)
    // to slots[7], drawn as the team's children. For EntityBehavior.registerWithTeam and the roster's update
    // (175).
    public static void assignTo(Sprite profile, Sprite team)
    {
        Sprite pack = (Sprite) ((Sprite) team.slots[4]).slots[0];
        for (int i = 0; i < 10; i++)
        {
            ((short[][]) team.slots[5])[i] = (short[]) element(i, pack);
        }
        for (int i = 0; i < 3; i++)
        {
            ((EntityBehavior[]) team.slots[7])[i] = (EntityBehavior) element(10 + i, pack);
            Game.bindTo(team, ((EntityBehavior[]) team.slots[7])[i]);
        }
    }

    public static Sprite getOwner(Sprite s)
    {
        return (Sprite) s.slots[2];
    }

    public static void assign(Game src, Game dst)
    {
        int length = Game.length(src.data);
        ensureCapacity(length, dst);
        System.arraycopy(src.data, 0, dst.data, 0, length);
        // The copy ends with a 0, where Game.length stops.
        dst.data[length] = 0;
    }

    // end -1 means to the end of the text.
    public static Game substring(int start, int end, Game text)
    {
        if (end < 0)
        {
            end = Game.length(text.data);
        }
        Game result = new Game();
        // end is exclusive: start 2 and end 5 copy three bytes.
        thesimspool.appendBytes(text.data, start, end - start, result);
        return result;
    }

    public static void ensureCapacity(int n, Game text)
    {
        // There is one byte more than n for the terminating 0. The array only grows, and then to
        // exactly n + 1.
        if (text.data.length < n + 1)
        {
            byte[] data = new byte[n + 1];
            System.arraycopy(text.data, 0, data, 0, text.data.length);
            text.data = data;
        }
    }

    public static String asString(Game text)
    {
        // The bytes up to the terminator become a String in the platform's default encoding.
        return new String(text.data, 0, Game.length(text.data));
    }

    public static Game charText(byte b)
    {
        Game text = new Game();
        ensureCapacity(1, text);
        text.data[0] = b;
        text.data[1] = 0;
        return text;
    }

    // Draws len characters from start, each glyph through the font's strip (font.slots[1]) and
    // advanced as EntityBehavior.textWidth measures them.
    public static void drawChars(Sprite g, Game text, short x, short y, short start, int len, Sprite font)
    {
        Sprite glyphs = (Sprite) font.slots[0];
        Sprite strip = (Sprite) font.slots[1];
        for (int i = 0; i < len; i++)
        {
            byte ch = text.data[start + i];
            int glyph = glyphIndex(ch, glyphs);
            if (glyph != 255)
            {
                thesimspool.drawFrame(glyph, g, x, y, false, false, strip);
            }
            // x advances even for a character without a glyph (255), which is never drawn.
            x += Game.measureGlyph(strip, ch, i == 0, i == len - 1, true, glyphs);
        }
    }

    public static int glyphIndex(byte ch, Sprite glyphs)
    {
        short[] lookup = (short[]) glyphs.slots[1];
        // lookup[1] is the first character in the table and lookup[2] how many follow. Bytes are
        // read unsigned, so 0xE9 is 233.
        int i = (ch & 0xff) - lookup[1];
        if (i < 0 || i >= lookup[2])
        {
            return 255;
        }
        return lookup[3 + i] & 0xff;
    }

    // Type 80 reads the archive "name"+part: values[0] the open part, values[1] the total length,
    // values[2] the position, values[3] the part size, values[4] the end of the open part.
    public static void open(int part, Sprite stream)
    {
        // The part is looked up as a resource next to the class of the object in globals.slots[4].
        // A missing part leaves slots[2] null.
        stream.slots[2] = thesimspool.globals.slots[4].getClass().getResourceAsStream(asString((Game) stream.slots[1]) + part);
        stream.values[0] = part;
        stream.values[2] = part * stream.values[3];
        stream.values[4] = stream.values[2] + stream.values[3];
    }

    public static void close(int part, Sprite stream)
    {
        if (stream.slots[2] != null)
        {
            try
            {
                ((InputStream) stream.slots[2]).close();
            }
            catch (IOException e)
            {
            }
        }
        stream.slots[2] = null;
    }

    public static void read(byte[] buf, int off, int len, Sprite stream)
    {
        switch (stream.type)
        {
        case 77:
            read(buf, off, len, (Sprite) stream.slots[1]);
            return;
        case 80:
            try
            {
                while (len > 0)
                {
                    // At the end of the open part the next part opens, so one read may span parts.
                    if (stream.values[2] == stream.values[4])
                    {
                        close(stream.values[0], stream);
                        open(stream.values[0] + 1, stream);
                    }
                    // A read goes no further than the end of the open part.
                    int n = stream.values[4] - stream.values[2];
                    n = ((InputStream) stream.slots[2]).read(buf, off, n < len ? n : len);
                    // -1 before len is filled means the archive ended early. It surfaces as a
                    // RuntimeException.
                    if (n < 0)
                    {
                        throw new IOException();
                    }
                    stream.values[2] += n;
                    off += n;
                    len -= n;
                }
            }
            catch (IOException e)
            {
                throw new RuntimeException(e.toString());
            }
            return;
        default:
            // Other streams read from the byte array in slots[0] at values[1], with no bounds
            // check of their own beyond the array copy.
            System.arraycopy((byte[]) stream.slots[0], stream.values[1], buf, off, len);
            stream.values[1] += len;
            return;
        }
    }

    public static Object readArray(int n, Sprite stream)
    {
        short[] array = new short[n];
        for (int i = 0; i < n; i++)
        {
            array[i] = Game.readShort(stream);
        }
        return array;
    }

    // Type 51 blobs write at values[0] (values[1] holds their flags and length); other streams
    // as ColoredLine.writeBytes does.
    public static void writeByte(byte b, Sprite stream)
    {
        if (stream.type == 51)
        {
            ((byte[]) stream.slots[0])[stream.values[0]++] = b;
            return;
        }
        ((byte[]) stream.slots[0])[stream.values[1]++] = b;
        // values[2] and values[3] follow the furthest byte written, so writing after a move back
        // never shrinks them.
        if (stream.values[1] > stream.values[2])
        {
            stream.values[2] = stream.values[1];
            stream.values[3] = stream.values[1];
        }
    }

    // Every use of a blob (EntityBehavior.getBlob, ColoredLine.save/load 51) passes here first
    // and nothing else rewinds it: it starts at byte 0 again.
    public static void setFlags(int flags, Sprite blob)
    {
        blob.values[0] = 0;
        // Flags are only added here, never cleared.
        blob.values[1] |= flags;
    }

    // The palette (PLTE data and CRC) goes behind the signature and IHDR, at 33; the image ends
    // with the IEND chunk.
    public static void build(byte[] png, byte[] palette, Sprite img)
    {
        // 33 is the 8-byte signature plus the 25-byte IHDR chunk (4 length, 4 type, 13 data, 4
        // CRC). palette carries the data and the CRC, so its length field is palette.length - 4.
        if (palette != null)
        {
            int n = palette.length - 4;
            png[33] = (byte) (n >>> 24);
            png[34] = (byte) (n >>> 16);
            png[35] = (byte) (n >>> 8);
            png[36] = (byte) n;
            png[37] = 'P';
            png[38] = 'L';
            png[39] = 'T';
            png[40] = 'E';
            System.arraycopy(palette, 0, png, 41, palette.length);
        }
        // The walk goes chunk by chunk from 8. Each chunk takes its length + 12 (length, type,
        // CRC), up to and including IEND, so any bytes after it in png are left out of the image.
        int end = 8;
        int type;
        do
        {
            int n = (png[end] & 0xff) << 24 | (png[end + 1] & 0xff) << 16 | (png[end + 2] & 0xff) << 8 | png[end + 3] & 0xff;
            type = (png[end + 4] & 0xff) << 24 | (png[end + 5] & 0xff) << 16 | (png[end + 6] & 0xff) << 8 | png[end + 7] & 0xff;
            end += n + 12;
        }
        while (type != 0x49454e44);
        Image image = Image.createImage(png, 0, end);
        img.slots[1] = image;
        img.enabled = (short) image.getWidth();
        img.dirty = (short) image.getHeight();
    }

    // Makes the match's sub-objects that loading a saved match clears (ColoredLine.load): the
    // table (44), the solver on it (7), the aim path (82) and the rules (169). slots[0] stays
    // empty.
    public static void initMatch(Sprite model)
    {
        model.slots[5] = new Sprite(model, 44);
        model.slots[2] = new Sprite(model, 7);
        model.slots[1] = new Sprite((Sprite) model.slots[5], 82);
        model.slots[6] = new Sprite(model, 169);
    }

    // Type 147 restarts at its end while dirty is 0, and play clears dirty only when enabled is
    // set: enabled is the loop flag, and a group that does not loop starts out dirty.
    public static void bind(Sprite source, int end, boolean loop, Sprite group)
    {
        Sprite[] children = new Sprite[1];
        children[0] = source;
        group.slots[2] = children;
        group.values[2] = 1;
        group.values[1] = end;
        group.enabled = (short) (loop ? 1 : 0);
        // A looping group starts with dirty 0; a group that does not loop starts with dirty 1.
        group.dirty = (short) (loop ? 0 : 1);
        group.slots[1] = new Sprite(215);
        ((Sprite) group.slots[1]).slots[4] = group;
    }

    public static void initList(int capacity, int increment, Sprite s)
    {
        s.slots[0] = new Vector(capacity, increment);
    }

    public static int[] copy(int[] a)
    {
        int[] b = new int[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    public static int normalZ(Sprite s)
    {
        if (s.type != 87)
        {
            // Types other than 87 read values[14] as a code: 2 gives +1.0 (1 << 16), 3 gives -1.0,
            // anything else 0. Type 87 holds the value itself.
            if (s.values[14] == 2)
            {
                return 1 << 16;
            }
            if (s.values[14] == 3)
            {
                return -(1 << 16);
            }
            return 0;
        }
        return s.values[14];
    }

    public static void initShape(int id, int x, int y, int z, Sprite s)
    {
        s.values[0] = id;
        s.values[4] = x;
        s.values[5] = y;
        s.values[6] = z;
    }

    // Adds the small rotation delta (values[0..2], shift fraction bits) to the 4.28 quaternion
    // values[0..3] (w, x, y, z) and normalises it again.
    public static void rotate(Sprite delta, int shift, Sprite quat)
    {
        // delta is brought to 28 fraction bits and halved, so q grows by ½ · (0, delta) · q.
        long dx = (long) delta.values[0] << (28 - shift) >> 1;
        long dy = (long) delta.values[1] << (28 - shift) >> 1;
        long dz = (long) delta.values[2] << (28 - shift) >> 1;
        int[] q = quat.values;
        long w = q[0];
        long x = q[1];
        long y = q[2];
        long z = q[3];
        w -= dx * q[1] + dy * q[2] + dz * q[3] >> 28;
        x += dx * q[0] + dy * q[3] - dz * q[2] >> 28;
        y += dy * q[0] + dz * q[1] - dx * q[3] >> 28;
        z += dz * q[0] + dx * q[2] - dy * q[1] >> 28;
        // The result is renormalised with a 4.28 length. An all-zero result leaves q as it was.
        int length = ColoredLine.sqrt(28, (int) (w * w + x * x + y * y + z * z >> 28));
        if (length != 0)
        {
            q[0] = (int) ((w << 28) / length);
            q[1] = (int) ((x << 28) / length);
            q[2] = (int) ((y << 28) / length);
            q[3] = (int) ((z << 28) / length);
        }
    }

    // Both callers (ColoredLine.updateLines) pass the cue's orientation, a type-191 quaternion
    // (w, x, y, z in 4.28, as rotate keeps it), not a matrix: v is rotated by it,
    // v + 2w(u x v) + 2u x (u x v) with u = (x, y, z); v and out keep v's units.
    public static void multiply(Sprite out, Sprite v, int shift, Sprite q)
    {
        long w = q.values[0];
        long x = q.values[1];
        long y = q.values[2];
        long z = q.values[3];
        long vx = v.values[0];
        long vy = v.values[1];
        long vz = v.values[2];
        // t = 2(u × v), and out = v + w t + u × t. The identity (w 1 << 28, u 0) gives out = v.
        long tx = 2 * (y * vz - z * vy) >> 28;
        long ty = 2 * (z * vx - x * vz) >> 28;
        long tz = 2 * (x * vy - y * vx) >> 28;
        out.values[0] = (int) (vx + (w * tx >> 28) + (y * tz - z * ty >> 28));
        out.values[1] = (int) (vy + (w * ty >> 28) + (z * tx - x * tz >> 28));
        out.values[2] = (int) (vz + (w * tz >> 28) + (x * ty - y * tx >> 28));
    }

    public static void moveTo(short x, short y, Sprite marker)
    {
        marker.index = x;
        marker.originX = y;
    }

    // Moves the target cursor of the player on turn (match.slots[3].values[2]) to the nearest
    // selectable ball on the screen side given by dir: 0 up, 1 left, 2 down, 3 right. A key press
    // calls it twice, going down (EntityBehavior.handleAction, repeat) and on its release
    // (handleEvent); the release moves, once a press.
    // On the spin page (state 6) only a cue ball in hand (potted in the last shot, the rules' pocket
    // flag 0) moves, half a ball a key, to places on the table clear of the other balls
    // (ColoredLine.isFree); the cue, the aim line and its ghost ball follow it.
    public static void moveCursor(int dir, boolean repeat, Sprite board)
    {
        Sprite match = (Sprite) board.slots[13];
        Sprite player = (Sprite) match.slots[3];
        Sprite table = (Sprite) match.slots[5];
        Sprite[] balls = (Sprite[]) table.slots[1];
        if (repeat)
        {
            return;
        }
        if (stateOf(match) == 6)
        {
            if (((boolean[]) ((Sprite) match.slots[6]).slots[0])[0])
            {
                int x = balls[0].values[4];
                int z = balls[0].values[6];
                int step = dir == 0 || dir == 1 ? -2114 : 2114;
                ColoredLine.placeAt(dir == 1 || dir == 3 ? x + step : x, dir == 0 || dir == 2 ? z + step : z, balls[0]);
                // A place that ColoredLine.isFree refuses is undone, and the cue ball stays where
                // it was.
                if (!ColoredLine.isFree(0, table))
                {
                    ColoredLine.placeAt(x, z, balls[0]);
                }
                ColoredLine.invalidate((Sprite) ((Sprite) match.slots[2]).slots[11]);
                setChanged(true, match);
                ColoredLine.updateMarkers(board);
                ColoredLine.updateLines(board);
                thesimspool.updateAimPath(thesimspool.getItem(2, (Sprite) player.slots[0]), true, (Sprite) match.slots[1]);
                EntityBehavior.updateOverlay(board);
            }
            return;
        }
        // With no target yet (-1), the search starts from the cue ball.
        Sprite from = balls[player.values[2] < 0 ? 0 : player.values[2]];
        int best = -1;
        long bestScore = 0;
        for (int i = 0; i < table.values[1]; i++)
        {
            Sprite ball = balls[i];
            if (ball == from || !thesimspool.isSelectable(ball))
            {
                continue;
            }
            long dx = ball.values[4] - from.values[4];
            long dz = ball.values[6] - from.values[6];
            long along = dir == 0 ? -dz : dir == 1 ? -dx : dir == 2 ? dz : dx;
            long across = dir == 0 || dir == 2 ? dx : dz;
            // Only balls ahead in direction dir are candidates.
            if (along <= 0)
            {
                continue;
            }
            // Sideways distance weighs double: a ball 3 ahead and 1 aside scores 5 and beats one 1
            // ahead and 3 aside, which scores 7.
            long score = along + 2 * (across < 0 ? -across : across);
            if (best < 0 || score < bestScore)
            {
                best = i;
                bestScore = score;
            }
        }
        if (best >= 0)
        {
            player.values[2] = best;
            Game.follow(best, board);
            setChanged(true, match);
        }
    }

    // The mirror of ColoredLine.moveSpinX for values[5].
    public static void moveSpinY(int amount, Sprite s)
    {
        s.values[5] = s.values[5] + amount;
        int x = s.values[4];
        int y = s.values[5];
        if ((int) ((long) x * x >> 16) + (int) ((long) y * y >> 16) > 65536)
        {
            // With x at 0.6 (39322), y is held to ±sqrt(1 - 0.36) = 0.8 (52429).
            int limit = ColoredLine.sqrt(16, 65536 - (int) ((long) x * x >> 16));
            s.values[5] = amount > 0 ? limit : -limit;
        }
        s.dirty = 1;
    }

    // The last step of ColoredLine.placeGhostBall: the unit way (out, values[0] and [2]) from the
    // cue ball where Game.move put it (values[1], [3]) to the ghost ball pushOut placed.
    public static void align(Sprite from, Sprite ghost, Sprite out, Sprite world)
    {
        int dx = ghost.values[4] - from.values[1];
        int dz = ghost.values[6] - from.values[3];
        int length = ColoredLine.sqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16));
        // A zero length leaves out as it was.
        if (length != 0)
        {
            out.values[0] = (int) (((long) dx << 16) / length);
            out.values[1] = 0;
            out.values[2] = (int) (((long) dz << 16) / length);
        }
    }

    // The cosine (16.16, at least 0) of the turn a -> b -> c; with test set, 0 when the way from
    // b to c is blocked.
    public static int angleBetween(Sprite a, Sprite b, Sprite c, boolean test, Sprite world)
    {
        long x1 = b.values[4] - a.values[4];
        long z1 = b.values[6] - a.values[6];
        long x2 = c.values[4] - b.values[4];
        long z2 = c.values[6] - b.values[6];
        long l1 = ColoredLine.sqrt(16, (int) (x1 * x1 + z1 * z1 >> 16));
        long l2 = ColoredLine.sqrt(16, (int) (x2 * x2 + z2 * z2 >> 16));
        if (l1 == 0 || l2 == 0 || test && thesimspool.isBlocked(b, c, world))
        {
            return 0;
        }
        // Straight on gives 65536 and a right-angle turn 0. Sharper turns are clamped to 0.
        long cos = ((x1 * x2 + z1 * z2 >> 16) << 16) / l1 * 65536 / l2;
        return cos < 0 ? 0 : (int) cos;
    }

    // world.slots[14] is the triangular pair table (-65536 = never): a pair is tested once per t.
    public static boolean testPairOnce(int a, int b, int t, Sprite world)
    {
        // The row is the larger index and the column the smaller, so (a, b) and (b, a) share one
        // entry.
        int[] row = ((int[][]) world.slots[14])[a > b ? a : b];
        int col = a > b ? b : a;
        if (row[col] == t)
        {
            return false;
        }
        // Once t is stamped, the same pair at the same t returns false.
        row[col] = t;
        return true;
    }

    public static void setIdentity(int shift, Sprite m)
    {
        // The 12 values are a 3×4 matrix row by row, so 0, 5 and 10 form the diagonal.
        for (int i = 0; i < 12; i++)
        {
            m.values[i] = 0;
        }
        m.values[0] = 1 << shift;
        m.values[5] = 1 << shift;
        m.values[10] = 1 << shift;
    }

    public static short clipWidth(Sprite g)
    {
        return g.visible;
    }

    public static short imageWidth(Sprite img)
    {
        return img.enabled;
    }

    // On the call-shot page (3) the marker of the called ball (slots[66], placed on the screen by
    // EntityBehavior.placeCalledMarker at the table's scroll as drawn) is drawn after the shadows,
    // under the balls on the table; the call before the felt draws nothing, as a called ball is on
    // the table.
    public static void drawFlag(Sprite g, boolean before, Sprite board)
    {
        Sprite match = (Sprite) board.slots[13];
        if (!before && stateOf(match) == 3 && ((Sprite) match.slots[3]).values[2] != 0)
        {
            EntityBehavior.placeCalledMarker(board);
            ((Sprite) board.slots[66]).paint(g);
        }
    }

    public static boolean isAtEnd(Sprite scroller)
    {
        Sprite view = (Sprite) scroller.slots[5];
        Sprite content = thesimspool.nested(0, view);
        return EntityBehavior.getLeft(content) + EntityBehavior.getWidth(content) <= EntityBehavior.getWidth(view);
    }

    // There are no derived types: a type is only its own kind.
    public static boolean isType(short type, short base)
    {
        return type == base;
    }

    public static int addMasked(int value, int delta, int mask, int shift)
    {
        // + binds tighter than & and >>> tighter than both, so the field wraps within its width.
        // With mask 0xF0 and shift 4, a field of 15 plus 1 becomes 0.
        return EntityBehavior.buildBitmask(value, ((value & mask) >>> shift) + delta & mask >>> shift, mask, shift);
    }

    // For EntityBehavior.levelValue: value scaled (16.16) into the band starting at offset.
    public static int scaleValue(int value, int offset, int scale, Sprite s)
    {
        // s is not read. Value 0.5 (32768) at scale 40 << 16 gives offset + (20 << 16).
        return offset + (int) ((long) value * scale >> 16);
    }

    // A repaint request (EntityBehavior.refreshUnlessExcluded); GameScreen.run repaints the
    // whole canvas every frame, so nothing is left to do here.
    public static void refresh(Sprite s)
    {
    }

    // The career points (profile values[3]) from which the rank level is reached: a hundred a rank.
    public static int scoreFor(int level)
    {
        return level * 100;
    }
}
