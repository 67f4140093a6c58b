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
    static void fireUntil(int page) throws InterruptedException
    {
        for (int i = 0; i < 10 && match().values[0] != page; i++)
        {
            Player.press(-5);
            Thread.sleep(300);
        }
        assertEquals("the match's page", page, match().values[0]);
    }

    // through the spin and power pages to the shot (page 8, left at once for the cue's strike)
    static void shoot() throws InterruptedException
    {
        fireUntil(7);
        for (int i = 0; i < 10 && match().values[0] == 7; i++)
        {
            Player.press(-5);
            Thread.sleep(300);
        }
        assertTrue("the shot is taken", match().values[0] > 7);
    }

    // a pot keeps the turn: while waiting for the computer the human shoots again
    private static void waitUntilPlayer(int type) throws InterruptedException
    {
        for (int i = 0; i < 1200 && ((Sprite) match().slots[3]).type != type; i++)
        {
            Thread.sleep(100);
            Player.check("waiting for player type " + type);
            int page = match().values[0];
            if (type == 14 && (page == 3 || page == 5))
            {
                shoot();
            }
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
        shoot();
        for (int i = 0; i < 50 && cue.values[6] == z; i++)
        {
            Thread.sleep(100);
        }
        assertTrue("the shot moves the cue ball", cue.values[6] != z);

        waitUntilPlayer(14);
        waitUntilPlayer(113);
        assertTrue("the balls have stopped", !ColoredLine.isMoving(cue));
        aLegalPotKeepsTheTurn();
    }

    // cue ball and one ball in line towards the near left pocket, the cue turned to +z (its
    // forward, -z, turned half a turn)
    private static void shootInto(int ball) throws InterruptedException
    {
        Sprite[] balls = (Sprite[]) ((Sprite) match().slots[5]).slots[1];
        fireUntil(5);
        Sprite stick = (Sprite) ((Sprite) match().slots[3]).slots[0];
        assertTrue("the cue stick shows while aiming", ObjectUtil.isVisible(stick));
        int[] heading = ((Sprite) stick.slots[2]).values;
        heading[0] = 0;
        heading[1] = 0;
        heading[2] = 268435456;
        heading[3] = 0;
        ColoredLine.placeAt(3000, 110000, balls[0]);
        ColoredLine.placeAt(3000, 118000, balls[ball]);
        shoot();
        // until the next turn starts (2 the CPU plans, 3/5 the human aims)
        for (int i = 0; i < 100 && match().values[0] != 2 && match().values[0] != 3 && match().values[0] != 5; i++)
        {
            Thread.sleep(50);
        }
    }

    // a ball of the human's group (solids 1-7 unless it has the stripes)
    private static void aLegalPotKeepsTheTurn() throws InterruptedException
    {
        int group = ((Sprite) match().slots[3]).values[0];
        int ball = 1;
        while (!Game.isRunning(((Sprite[]) ((Sprite) match().slots[5]).slots[1])[ball]) || group != -1 && Game.getCharacterFor(ball) != group)
        {
            ball++;
        }
        shootInto(ball);
        assertEquals("a legal pot keeps the turn", 113, ((Sprite) match().slots[3]).type);
        assertEquals("the shooter takes the potted ball's group", Game.getCharacterFor(ball), ((Sprite) match().slots[3]).values[0]);
    }
}
