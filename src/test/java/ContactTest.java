import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The contact and pocket rules, on shots the test lines up through the match's own objects. */
public class ContactTest
{
    private static Sprite match()
    {
        return (Sprite) ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[7]).slots[0];
    }

    private static Sprite ball(int n)
    {
        return ((Sprite[]) ((Sprite) match().slots[5]).slots[1])[n];
    }

    // the cue ball at the table's middle, the balls in a row in front of it, the cue turned to +x
    // (its forward, -z, turned by -90 degrees) at a third of its power (about 1.9 table widths a
    // second): the last ball rolls into the right middle pocket
    private static void shootAt(int[] row) throws InterruptedException
    {
        MatchTest.fireUntil(5);
        Sprite stick = (Sprite) ((Sprite) match().slots[3]).slots[0];
        int[] heading = ((Sprite) stick.slots[2]).values;
        // The heading is written directly, so the direction does not depend on how long a key was
        // held.
        heading[0] = 189812531;
        heading[1] = 0;
        heading[2] = -189812531;
        heading[3] = 0;
        // The cue ball is at x 20000 and the row starts at 30000 in steps of 10000. So { 9, 2 }
        // puts 9 at 30000 and 2 at 40000, and 9 is met first.
        ColoredLine.placeAt(20000, 65536, ball(0));
        for (int k = 0; k < row.length; k++)
        {
            ColoredLine.placeAt(30000 + 10000 * k, 65536, ball(row[k]));
        }
        MatchTest.fireUntil(7);
        for (int i = 0; i < 10 && match().values[0] == 7; i++)
        {
            // The power runs on this page, so it is set again before each press; 21845 is 65536 /
            // 3.
            stick.values[3] = 21845;
            Player.press(-5);
            Thread.sleep(300);
        }
        // This waits up to 10 s (200 × 50 ms) for the next turn's page: 2, 3 or 5.
        for (int i = 0; i < 200 && match().values[0] != 2 && match().values[0] != 3 && match().values[0] != 5; i++)
        {
            Thread.sleep(50);
        }
    }

    @Test
    public void theFirstBallMetAndTheBallsPottedDecideTheTurn() throws Exception
    {
        // There is no @BeforeClass here, so the test starts the game and the match itself.
        Player.start();
        Player.waitFor(166);
        Player.playMatch();

        shootAt(new int[] { 1 });
        // Either bit of 0x600 in values[17] counts as potted.
        assertTrue("the ball dropped into the pocket and rolled to the rack", (ball(1).values[17] & 0x600) != 0);
        assertTrue("the cue ball stays on the table", Game.isOnTable(ball(0)));
        assertEquals("the first ball met", 1, ((Sprite) match().slots[6]).values[4]);
        assertEquals("a legal pot keeps the turn", 113, ((Sprite) match().slots[3]).type);
        assertEquals("the shooter takes the solids", 0, ((Sprite) match().slots[3]).values[0]);

        // This relies on the turn kept by the first pot: the human shoots again.
        shootAt(new int[] { 9, 2 });
        assertTrue("the solid dropped", (ball(2).values[17] & 0x600) != 0);
        assertEquals("the first ball met", 9, ((Sprite) match().slots[6]).values[4]);
        assertEquals("meeting a stripe first passes the turn though a solid dropped", 14, ((Sprite) match().slots[3]).type);
    }
}
