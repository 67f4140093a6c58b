import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's other matches: two players, practice, challenges. Each test starts and ends at the main menu. */
public class ModesTest
{
    /**
     * The match sprite is read again on every call, so the helpers follow a new match that
     * replaces the last one, as the next challenge does.
     */
    private static Sprite match()
    {
        return (Sprite) ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[7]).slots[0];
    }

    /**
     * Index 0 is the cue ball and 1 to 15 are the numbered balls. leave() and the challenge checks
     * both rely on this order.
     */
    private static Sprite[] balls()
    {
        return (Sprite[]) ((Sprite) match().slots[5]).slots[1];
    }

    private static String text(Game text)
    {
        // Only the first Game.length(data) bytes hold the text. They are decoded with the
        // platform's default charset.
        return new String(text.data, 0, Game.length(text.data));
    }

    private static String message(Sprite screen)
    {
        // This is the top line of the match screen. The tests read it after the shot for "Break!",
        // the player on turn and the end-of-frame texts.
        return text((Game) thesimspool.nested(0, (Sprite) ((Sprite) screen.slots[16]).slots[5]).slots[3]);
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Player.start();
    }

    private static void shoot(int x, int z, int w, int y) throws Exception
    {
        shoot(x, z, w, y, false);
    }

    // fire until the player at the table aims (page 5); then the cue ball at (x, z), the cue turned by
    // the yaw quaternion (w, 0, y, 0), fire through the spin and power pages (full: the power held at
    // its top), and wait for the shot's end
    private static void shoot(int x, int z, int w, int y, boolean full) throws Exception
    {
        // This presses fire up to 40 times, about 6 s in all. values[0] is the match page, and the
        // cue ball can only be placed once the page is 5.
        for (int i = 0; i < 40 && match().values[0] != 5; i++)
        {
            Player.press(-5);
            Thread.sleep(150);
        }
        assertEquals("aiming", 5, match().values[0]);
        ColoredLine.placeAt(x, z, balls()[0]);
        // In every call w² + y² equals (2^28)², so 2^28 stands for 1. (0, 2^28) is a half turn,
        // and 189812531, about 2^28·√½, makes a quarter turn.
        int[] heading = ((Sprite) ((Sprite) ((Sprite) match().slots[3]).slots[0]).slots[2]).values;
        heading[0] = w;
        heading[2] = y;
        final Sprite stick = (Sprite) ((Sprite) match().slots[3]).slots[0];
        // The game may change the power between passes, so this rewrites it on every pass of page
        // 7. The loop ends once the page passes 7.
        Thread hold = new Thread()
        {
            public void run()
            {
                while (match().values[0] <= 7)
                {
                    if (match().values[0] == 7)
                    {
                        stick.values[3] = 65536;
                        stick.offsetX = 1;
                    }
                    Thread.yield();
                }
            }
        };
        if (full)
        {
            hold.start();
        }
        // This fires through the spin (6) and power (7) pages, 300 ms apart, and stops as soon as
        // the shot is past page 7.
        for (int i = 0; i < 20 && match().values[0] <= 7; i++)
        {
            Player.press(-5);
            Thread.sleep(300);
        }
        // This waits up to 15 s for the next turn (page 4 or 5) or for enabled to turn nonzero,
        // which the tests take as the frame's end.
        for (int i = 0; i < 300 && match().values[0] != 4 && match().values[0] != 5 && match().enabled == 0; i++)
        {
            Thread.sleep(50);
        }
        // This waits up to a further 2.5 s for width to be set, before the callers read the top
        // line.
        for (int i = 0; i < 50 && match().width == 0; i++)
        {
            Thread.sleep(50);
        }
    }

    // ball n alone on the table with the cue ball (the others off it)
    private static void leave(int n)
    {
        for (int i = 1; i < 16; i++)
        {
            // Zero in values[17] takes a ball off the table. Ball n keeps its own value, so it
            // stays wherever it was.
            balls()[i].values[17] = i == n ? balls()[i].values[17] : 0;
        }
    }

    @Test
    public void twoPlayersNameTheirProfilesTakeTurnsAndTheWinnerIsNamed() throws Exception
    {
        // Each player types a name on the profile screen (122). Key 2 once gives "a", and twice
        // gives "b" for the second player.
        Player.choose(-2);
        Player.waitFor(122);
        Player.press(Canvas.KEY_NUM2);
        Player.press(-7);
        Player.waitFor(122);
        Player.press(Canvas.KEY_NUM2);
        Player.press(Canvas.KEY_NUM2);
        Player.press(-7);
        Sprite screen = Player.waitFor(24);
        assertEquals("two players", 1, ColoredLine.getMode(match()));
        // Once the match starts, slot 2 points back at the player's own profile (slot 1), not at
        // the second one just typed.
        assertSame("the player's own profile is the active one again", thesimspool.session().slots[1], thesimspool.session().slots[2]);
        Sprite[] cards = (Sprite[]) screen.slots[14];
        for (int i = 0; i < 2; i++)
        {
            assertEquals("a human", 113, ((Sprite[]) match().slots[4])[i].type);
            assertEquals("the name in the bottom panel", i == 0 ? "a" : "b", text((Game) thesimspool.nested(0, (Sprite) cards[i].slots[0]).slots[3]));
        }
        // the first hits the 15 and pots nothing: the second's turn, its name at the top and its card
        // showing it
        leave(15);
        // The 15 sits straight ahead of the cue ball, and the half-turn heading sends the cue ball
        // onto it.
        ColoredLine.placeAt(32768, 110000, balls()[15]);
        shoot(32768, 104857, 0, 268435456);
        assertEquals("the second player's turn", 1, Game.getId((Sprite) match().slots[3]));
        assertEquals("the top names the player on turn", "b", message(screen));
        // The card shows a moment after the turn changes, so this waits up to 3 s for it.
        for (int i = 0; i < 30 && !ObjectUtil.isVisible((Sprite) cards[1].slots[6]); i++)
        {
            Thread.sleep(100);
        }
        assertTrue("its card shows", ObjectUtil.isVisible((Sprite) cards[1].slots[6]));
        assertEquals("b", text((Game) thesimspool.nested(1, (Sprite) cards[1].slots[6]).slots[3]));
        // the second pots the black on an open table: the first wins the frame
        balls()[8].values[17] = 1;
        ColoredLine.placeAt(3000, 118000, balls()[8]);
        shoot(3000, 110000, 0, 268435456);
        assertEquals(1, match().enabled);
        assertEquals("a wins the frame!", message(screen));
        Player.waitFor(18);
        Player.press(-7);
        Player.waitFor(166);
    }

    @Test
    public void practiceIsOnePlayersFrameToTheTableCleared() throws Exception
    {
        Player.choose(-3);
        Player.waitFor(24);
        assertEquals("practice", 2, ColoredLine.getMode(match()));
        assertEquals("one player", 1, match().values[7]);
        leave(15);
        ColoredLine.placeAt(3000, 118000, balls()[15]);
        shoot(3000, 110000, 0, 268435456);
        assertEquals("the last ball down ends the frame", 1, match().enabled);
        Player.waitFor(18);
        Player.press(-7);
        Player.waitFor(166);
    }

    // the state of row i of the challenge list (EntityBehavior.updateSlotStates): 2 done, 1 unlocked, 0 locked
    private static int row(Sprite list, int i)
    {
        // The row's state is held in cellIndex of its third nested element.
        return ((EntityBehavior) thesimspool.nested(2, ObjectUtil.child(i, list))).cellIndex;
    }

    // the challenge list's row i, and fire
    private static void pick(Sprite list, int i) throws InterruptedException
    {
        // Row i must be one the list can reach: -2 moves down and -1 moves up until the selection
        // equals i.
        while (list.values[2] != i)
        {
            Player.press(list.values[2] < i ? -2 : -1);
        }
        Player.press(-5);
    }

    @Test
    public void aChallengeIsPickedFromTheListAWonOneGoesOnAndALostOneIsOfferedAgain() throws Exception
    {
        Player.choose(-4);
        Sprite list = (Sprite) Player.waitFor(136).slots[19];
        assertEquals("the first challenge is unlocked at the first rank", 1, row(list, 0));
        for (int i = 1; i < 12; i++)
        {
            assertEquals("challenge " + (i + 1) + " is locked", 0, row(list, i));
        }
        // a locked one is refused
        pick(list, 1);
        // This gives the list half a second to act. The list screen (136) still showing means the
        // pick was refused.
        Thread.sleep(500);
        assertEquals(136, Player.screen().type);
        pick(list, 0);
        Sprite screen = Player.waitFor(24);
        Sprite goal = (Sprite) ((Sprite) match().slots[6]).slots[3];
        assertEquals("the first challenge's goal: the 4 in the right middle pocket", 97, goal.type);
        assertEquals(1, ObjectUtil.getMaxValue(goal));
        for (int n = 1; n < 16; n++)
        {
            assertEquals("only the ball it names on the table", n == 4, Game.isOnTable(balls()[n]));
            assertEquals("the others hidden", n != 4, (balls()[n].values[17] & 0x800) != 0);
        }
        assertEquals("in front of its pocket", 65536, balls()[4].values[6]);
        // the cue ball left of the 4, the cue turned to +x
        shoot(balls()[4].values[4] - 8000, 65536, 189812531, -189812531);
        assertEquals("Challenge won!", message(screen));
        // This waits up to 10 s for the won screen to leave. screen() may be null while the next
        // one loads.
        for (int i = 0; i < 100 && (Player.screen() == screen || Player.screen() == null); i++)
        {
            Thread.sleep(100);
        }
        Sprite next = Player.waitFor(24);
        assertTrue("the next challenge", next != screen);
        goal = (Sprite) ((Sprite) match().slots[6]).slots[3];
        assertEquals("its goal: the 1 and the 2 in the middle pockets", 65, goal.type);
        assertEquals(2, ObjectUtil.getMaxValue(goal));
        assertTrue(Game.isOnTable(balls()[1]) && Game.isOnTable(balls()[2]) && !Game.isOnTable(balls()[4]));

        // a miss loses it; the rank screen's next offers it again
        shoot(32768, 104857, 268435456, 0);
        assertEquals("Challenge lost", message(next));
        Player.waitFor(18);
        Player.press(-7);
        Player.waitFor(24);
        assertEquals("the same challenge", 65, ((Sprite) ((Sprite) match().slots[6]).slots[3]).type);
        Player.quitMatch();

        // the list again: the first done, the second unlocked by the rank the win reached; with the
        // rank of a second win the third (goal 203: the 1 in the right middle pocket after the cue
        // ball has touched two cushions, the shot at least two) is offered
        Player.choose(-4);
        // The list is fetched again because a new list screen is built each time the menu opens
        // it.
        list = (Sprite) Player.waitFor(136).slots[19];
        assertEquals("done", 2, row(list, 0));
        assertEquals("unlocked", 1, row(list, 1));
        assertEquals("locked", 0, row(list, 2));
        pick(list, 2);
        Thread.sleep(500);
        assertEquals("refused", 136, Player.screen().type);
        Player.press(-6);
        Player.waitFor(166);
        ((Sprite) thesimspool.session().slots[2]).values[6] = 2;
        // The rank is written straight into the profile's values[6] in place of a second win. The
        // list reads it when it opens.
        Player.choose(-4);
        list = (Sprite) Player.waitFor(136).slots[19];
        assertEquals("unlocked", 1, row(list, 2));
        pick(list, 2);
        screen = Player.waitFor(24);
        goal = (Sprite) ((Sprite) match().slots[6]).slots[3];
        assertEquals(203, goal.type);
        // the cue ball off the bottom and the left cushion onto the 1, which goes into the pocket
        shoot(54681, 125208, 121246959, 239492732, true);
        assertEquals("the cue ball's cushions before it met the 1", 2, goal.values[1]);
        assertTrue("the shot's cushions", goal.values[2] >= 2);
        assertEquals("Challenge won!", message(screen));
        for (int i = 0; i < 100 && (Player.screen() == screen || Player.screen() == null); i++)
        {
            Thread.sleep(100);
        }
        Player.waitFor(24);
        assertEquals("won, but the fourth is locked at the rank the profile has (its points did not reach rank 3): the same again",
                203, ((Sprite) ((Sprite) match().slots[6]).slots[3]).type);
        Player.quitMatch();

        // level 12 (goal 158, any ball in any pocket) lays out the cue ball and the four balls it asks for
        ((Sprite) thesimspool.session().slots[2]).values[6] = 12;
        // At rank 12 every challenge is unlocked, so the twelfth row (index 11) can be picked.
        Player.choose(-4);
        pick((Sprite) Player.waitFor(136).slots[19], 11);
        Player.waitFor(24);
        int shown = 0;
        for (int n = 1; n < 16; n++)
        {
            shown += Game.isOnTable(balls()[n]) ? 1 : 0;
        }
        assertEquals(4, shown);
        Player.quitMatch();
    }
}
