import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest
{
    // the match model (type 208): values[0] its page, slots[3] the player at the table, slots[5] the table
    private static Sprite match()
    {
        return (Sprite) ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[7]).slots[0];
    }

    private static Sprite cueBall()
    {
        return ((Sprite[]) ((Sprite) match().slots[5]).slots[1])[0];
    }

    // fire until the match reaches the page (the table's panel animation ignores keys for 600 ms)
    private static void fireUntil(int page) throws InterruptedException
    {
        for (int i = 0; i < 10 && match().values[0] != page; i++)
        {
            Player.press(-5);
            Thread.sleep(300);
        }
        assertEquals("the match's page", page, match().values[0]);
    }

    private static void waitUntilPlayer(int type) throws InterruptedException
    {
        for (int i = 0; i < 300 && ((Sprite) match().slots[3]).type != type; i++)
        {
            Thread.sleep(100);
            Player.check("waiting for player type " + type);
        }
        assertEquals("the player at the table", type, ((Sprite) match().slots[3]).type);
    }

    @Test
    public void playFromTheMenuAimsShootsAndTheCpuTakesTheNextTurn() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        Player.press(-5);
        Player.waitFor(24);
        Sprite cue = cueBall();
        assertTrue("the cue ball is on the table", Game.isRunning(cue));
        assertEquals("the first player is the human", 113, ((Sprite) match().slots[3]).type);
        int z = cue.values[6];

        fireUntil(5);
        int[] heading = ((Sprite) ((Sprite) ((Sprite) match().slots[3]).slots[0]).slots[2]).values;
        int before = heading[2];
        Player.hold(-3, 800);
        assertTrue("holding left turns the cue", heading[2] != before);
        fireUntil(6);
        fireUntil(7);
        fireUntil(8);
        for (int i = 0; i < 50 && cue.values[6] == z; i++)
        {
            Thread.sleep(100);
        }
        assertTrue("the shot moves the cue ball", cue.values[6] != z);

        waitUntilPlayer(14);
        waitUntilPlayer(113);
        assertTrue("the balls have stopped", !ColoredLine.isMoving(cue));
    }
}
