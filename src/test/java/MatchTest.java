import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The one test runs its steps in a fixed sequence; each step leaves the match in the state the
 * next step expects.
 */
public class MatchTest
{
    // the match model (type 208): values[0] its page, slots[3] the player at the table, slots[5] the table
    static Sprite match()
    {
        return (Sprite) ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[7]).slots[0];
    }

    static Sprite[] balls()
    {
        return (Sprite[]) ((Sprite) match().slots[5]).slots[1];
    }

    private static Sprite cueBall()
    {
        return balls()[0];
    }

    // fire until the match reaches the page (a page ignores keys while its panels slide, 600 ms)
    static void fireUntil(int page) throws InterruptedException
    {
        // At most 10 presses are made. After each, it waits up to 1.5 s (30 × 50 ms) for the page
        // to change, which covers the 600 ms slide.
        for (int i = 0; i < 10 && match().values[0] != page; i++)
        {
            int from = match().values[0];
            Player.press(-5);
            for (int t = 0; t < 30 && match().values[0] == from; t++)
            {
                Thread.sleep(50);
            }
        }
        assertEquals("the match's page", page, match().values[0]);
    }

    // fire until the human aims (page 5), calling the ball on the call-shot page (3; the option is
    // on): -1 any ball the player may call
    private static void aimAt(int ball) throws InterruptedException
    {
        for (int i = 0; i < 10 && match().values[0] != 5; i++)
        {
            // The count runs down from 15, so the last value written is the lowest-numbered ball
            // that is on the table and may be called.
            for (int n = 15; match().values[0] == 3 && ball < 0 && n > 0; n--)
            {
                if (Game.isOnTable(balls()[n]) && thesimspool.isAvailable(n, (Sprite) match().slots[6]))
                {
                    ((Sprite) match().slots[3]).values[2] = n;
                }
            }
            // The called ball is written only on the call-shot page; on other pages it is left
            // alone.
            if (match().values[0] == 3 && ball >= 0)
            {
                ((Sprite) match().slots[3]).values[2] = ball;
            }
            int from = match().values[0];
            Player.press(-5);
            for (int t = 0; t < 30 && match().values[0] == from; t++)
            {
                Thread.sleep(50);
            }
        }
        assertEquals("the match's page", 5, match().values[0]);
    }

    // through the spin and power pages to the shot (page 8, left at once for the cue's strike); the
    // power (the cue's values[3]) runs on the power page of every shot, not only the first, and the
    // shot is taken at an eighth of it, wherever the power had run to
    private static void shoot() throws InterruptedException
    {
        fireUntil(7);
        int[] cue = ((Sprite) ((Sprite) match().slots[3]).slots[0]).values;
        int power = cue[3];
        // This waits up to 2 s for the power to move from its value on arrival.
        for (int i = 0; i < 40 && cue[3] == power; i++)
        {
            Thread.sleep(50);
        }
        assertTrue("the power runs on every shot", cue[3] != power);
        for (int i = 0; i < 10 && match().values[0] == 7; i++)
        {
            // The power keeps running, so it is set before each press; 8192 is 65536 / 8.
            cue[3] = 8192;
            Player.press(-5);
            Thread.sleep(300);
        }
        assertTrue("the shot is taken", match().values[0] > 7);
    }

    // a pot keeps the turn: while waiting for the computer the human shoots again
    private static void waitUntilPlayer(int type) throws InterruptedException
    {
        // This allows up to 1200 × 100 ms, about 2 minutes, for the CPU's turns.
        for (int i = 0; i < 1200 && ((Sprite) match().slots[3]).type != type; i++)
        {
            Thread.sleep(100);
            Player.check("waiting for player type " + type);
            int page = match().values[0];
            // Only while waiting for the CPU (14): page 3 or 5 means the human kept the turn and
            // must shoot before play reaches the CPU.
            if (type == 14 && (page == 3 || page == 5))
            {
                aimAt(-1);
                shoot();
            }
        }
        assertEquals("the player at the table", type, ((Sprite) match().slots[3]).type);
    }

    // the text of the match screen's message ticker
    static String message(Sprite screen)
    {
        Game text = (Game) thesimspool.nested(0, (Sprite) ((Sprite) screen.slots[16]).slots[5]).slots[3];
        return new String(text.data, 0, Game.length(text.data));
    }

    @Test
    public void playFromTheMenuAimsShootsAndTheCpuTakesTheNextTurn() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        // the player's profile is named (as the profile screen names it)
        ObjectUtil.assign(ColoredLine.text("Ann"), (Game) ((Sprite) thesimspool.session().slots[2]).slots[3]);
        Sprite screen = Player.playMatch();
        Sprite table = (Sprite) screen.slots[5];
        Sprite cue = cueBall();
        assertTrue("the cue ball is on the table", Game.isOnTable(cue));
        assertEquals("the first player is the human", 113, ((Sprite) match().slots[3]).type);
        assertEquals("the frame opens with a message", "Break!", message(screen));
        assertSame("channel 1 is the match sound pack's second channel, after the first's start position",
                ObjectUtil.element(2, (Sprite) ((Sprite) screen.slots[11]).slots[0]),
                ((Sprite[]) ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[0]).slots[2])[1]);
        // This is the cue ball's z before the break; it is compared after the shot.
        int z = cue.values[6];

        // the call-shot page: one press moves the ring one ball, up from the cue ball to the rack's
        // apex (1), not on to the 8 behind it
        for (int i = 0; i < 100 && match().values[0] != 3; i++)
        {
            Thread.sleep(50);
        }
        // 700 ms outlasts the 600 ms slide, during which the press would be ignored.
        Thread.sleep(700);
        Player.press(-1);
        assertEquals("one press moves the ring one ball", 1, ((Sprite) match().slots[3]).values[2]);
        aimAt(-1);
        // the aim line at the break stops at the apex, on its ghost ball, short of the far cushion
        Sprite path = (Sprite) match().slots[1];
        // This waits up to 1 s for the aim line to be set (dirty nonzero).
        for (int i = 0; i < 20 && path.dirty == 0; i++)
        {
            Thread.sleep(50);
        }
        // line[2] and line[3] are checked against the ghost ball's x (values[4]) and z
        // (values[6]).
        int[] line = ((int[][]) path.slots[6])[1];
        Sprite ghost = (Sprite) path.slots[1];
        assertTrue("the aim line ends on the apex's ghost ball", path.dirty != 0 && line[2] == ghost.values[4]
                && line[3] == ghost.values[6] && Math.abs(ColoredLine.distanceSquared(line[2], line[3], balls()[1]) - 272) < 4);
        int[] heading = ((Sprite) ((Sprite) ((Sprite) match().slots[3]).slots[0]).slots[2]).values;
        int before = heading[2];
        Player.hold(-3, 800);
        assertTrue("holding left turns the cue", heading[2] != before);
        fireUntil(6);
        Sprite dot = (Sprite) table.slots[16];
        short dotX = dot.offsetX;
        int called = ((Sprite) match().slots[3]).values[2];
        Player.hold(-4, 800);
        assertTrue("holding right moves the spin dot right", dot.offsetX > dotX);
        assertEquals("and leaves the called ball", called, ((Sprite) match().slots[3]).values[2]);
        fireUntil(7);
        Sprite marker = (Sprite) table.slots[14];
        short markerX = marker.offsetX;
        // This waits up to 2 s for the power marker to move.
        for (int i = 0; i < 40 && marker.offsetX == markerX; i++)
        {
            Thread.sleep(50);
        }
        assertTrue("the power marker moves", marker.offsetX != markerX);
        shoot();
        // This waits up to 5 s for the cue ball's z to change.
        for (int i = 0; i < 50 && cue.values[6] == z; i++)
        {
            Thread.sleep(100);
        }
        assertTrue("the shot moves the cue ball", cue.values[6] != z);

        // If the human's break pots a ball, waitUntilPlayer shoots again until the CPU (14) has
        // the table.
        waitUntilPlayer(14);
        aPottedCueBallIsPlacedByHand(screen);
        aLegalPotKeepsTheTurn(screen);
        theBlackEndsTheFrameAndTheResultScreensLeadToTheMenu(screen);
        aSecondMatchPlaysAsTheFirst();
    }

    // the CPU's shot pots the cue ball: the human has it in hand and moves it on the spin page
    private static void aPottedCueBallIsPlacedByHand(Sprite screen) throws InterruptedException
    {
        // This waits up to 15 s (750 × 20 ms) for page 9 or 10 before taking over the balls.
        for (int i = 0; i < 750 && match().values[0] != 9 && match().values[0] != 10; i++)
        {
            Thread.sleep(20);
        }
        // the cue ball rolls, without spin, into the right middle pocket; the balls on the table
        // stop, so that no ball the CPU's shot sends on is potted with it (a first pot on an open
        // table shows the groups instead of the foul)
        for (int n = 1; n < 16; n++)
        {
            if (Game.isOnTable(balls()[n]))
            {
                Game.setRotation(0, 0, 0, balls()[n]);
                ColoredLine.setVelocity(0, 0, 0, balls()[n]);
            }
        }
        // The cue ball is placed at x 60000 with velocity 65536 along +x, with no rotation.
        ColoredLine.placeAt(60000, 65536, cueBall());
        Game.setRotation(0, 0, 0, cueBall());
        ColoredLine.setVelocity(65536, 0, 0, cueBall());
        waitUntilPlayer(113);
        // The message is read only once width is nonzero; this waits up to 2.5 s.
        for (int i = 0; i < 50 && match().width == 0; i++)
        {
            Thread.sleep(50);
        }
        assertEquals("Foul: the cue ball is down", message(screen));
        aimAt(-1);
        assertTrue("the cue ball is back on the table", Game.isOnTable(cueBall()));
        fireUntil(6);
        int x = cueBall().values[4];
        int z = cueBall().values[6];
        Player.press(-3);
        Player.press(-1);
        // Each press moves the ball in hand by 2114, so one left and one up take 2114 off both x
        // and z.
        assertEquals("left moves the ball in hand half a ball", x - 2114, cueBall().values[4]);
        assertEquals("up moves the ball in hand half a ball", z - 2114, cueBall().values[6]);
        // 48 is the key code of '0'.
        Player.press(48);
        for (int i = 0; i < 30 && match().values[0] != 5; i++)
        {
            Thread.sleep(50);
        }
        assertEquals("0 (the code's key 7) places the ball and goes back to aiming", 5, match().values[0]);
        // Placing the ball keeps the x it was moved to.
        assertEquals(x - 2114, cueBall().values[4]);
    }

    // cue ball and one ball in line towards the near left pocket, the cue turned to +z (its
    // forward, -z, turned half a turn)
    static void shootInto(int ball) throws InterruptedException
    {
        aimAt(ball);
        Sprite stick = (Sprite) ((Sprite) match().slots[3]).slots[0];
        assertTrue("the cue stick shows while aiming", ObjectUtil.isVisible(stick));
        int[] heading = ((Sprite) stick.slots[2]).values;
        heading[0] = 0;
        heading[1] = 0;
        // The heading is written directly, so the shot does not depend on key timing.
        heading[2] = 268435456;
        heading[3] = 0;
        // Both balls are at x 3000: the cue ball at z 110000 and the object ball 8000 further on,
        // at 118000.
        ColoredLine.placeAt(3000, 110000, balls()[0]);
        ColoredLine.placeAt(3000, 118000, balls()[ball]);
        shoot();
        // until the next turn starts (2 the CPU plans, 3/4/5 the human's turn) or the frame ends
        for (int i = 0; i < 400 && match().values[0] != 2 && match().values[0] != 4 && match().values[0] != 5
                && match().enabled == 0; i++)
        {
            Thread.sleep(50);
        }
    }

    // a ball of the human's group (solids 1-7 unless it has the stripes)
    // the match's type-52 object names the ball, its point (0, 0) lies more than its radius from the
    // near left pocket: the pot shows message 27
    private static void aLegalPotKeepsTheTurn(Sprite screen) throws InterruptedException
    {
        int group = ((Sprite) match().slots[3]).values[0];
        int ball = 1;
        // This skips balls off the table and, once a group is taken (not -1), balls of the other
        // group.
        while (!Game.isOnTable(balls()[ball]) || group != -1 && Game.groupOf(ball) != group)
        {
            ball++;
        }
        Sprite far = (Sprite) match().slots[7];
        far.slots[0] = balls()[ball];
        ((Sprite) match().slots[6]).offsetY = 1;
        shootInto(ball);
        for (int i = 0; i < 50 && match().width == 0; i++)
        {
            Thread.sleep(50);
        }
        assertEquals("message 27 on the type-52 object's 0x2000", "Out of shots", message(screen));
        // Both changes are undone after the message is read, so the later shots run without them.
        ColoredLine.reset(far);
        ((Sprite) match().slots[6]).offsetY = 0;
        assertEquals("a legal pot keeps the turn", 113, ((Sprite) match().slots[3]).type);
        assertEquals("the shooter takes the potted ball's group", Game.groupOf(ball), ((Sprite) match().slots[3]).values[0]);
    }

    // the other solids are down: the black potted after them wins, and the result screens lead
    // back to the main menu
    private static void theBlackEndsTheFrameAndTheResultScreensLeadToTheMenu(Sprite screen) throws Exception
    {
        for (int n = 2; n < 8; n++)
        {
            balls()[n].values[17] = 0;
        }
        shootInto(8);
        assertEquals("the black decides the frame", 1, match().enabled);
        for (int i = 0; i < 50 && match().width == 0; i++)
        {
            Thread.sleep(50);
        }
        assertEquals("the winner is named", "Ann wins the frame!", message(screen));
        // 18 is the result screen; -7 from it leads back to the menu (166).
        Player.waitFor(18);
        Player.press(-7);
        Player.waitFor(166);
    }

    private static void aSecondMatchPlaysAsTheFirst() throws InterruptedException
    {
        Player.playMatch();
        // A group of -1 (none taken) and ball 1 back on the table show the table was reset.
        assertTrue("a new match", ((Sprite) match().slots[3]).values[0] == -1 && Game.isOnTable(balls()[1]));
        aimAt(-1);
        shoot();
        waitUntilPlayer(14);
    }
}
