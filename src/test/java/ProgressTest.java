import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest
{
    static String text(Game g)
    {
        return new String(g.data, 0, Game.length(g.data));
    }

    static Sprite stats()
    {
        Sprite stats = (Sprite) ((Sprite) thesimspool.main.slots[9]).slots[8];
        ColoredLine.reset(stats);
        return stats;
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Player.start();
    }

    // each test starts and ends at the main menu
    @Test
    public void theRecordsScreenFromTheMainMenuShowsTheWonTournamentsAndChallenges() throws Exception
    {
        Player.waitFor(166);
        Sprite stats = stats();
        ((int[]) stats.slots[0])[0] = 2;
        ((int[]) stats.slots[8])[0] = 1;
        ((int[][]) stats.slots[9])[0][1] = 2;
        Player.choose(-9);
        Sprite list = (Sprite) Player.waitFor(59).slots[19];
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++)
        {
            rows[i] = text((Game) ObjectUtil.child(i, list).slots[3]);
        }
        assertEquals("challenge 0 beaten at level 1", "Next: Pot 50 balls", rows[0]);
        assertEquals("Not won: Win in 4 shots", rows[1]);
        assertEquals("Not won: Beat level 1", rows[2]);
        assertEquals("Cup 1", rows[3]);
        assertEquals("Not won: Cup 2", rows[4]);
        Player.press(-7);
        Player.waitFor(166);
    }

    // -48 ends a match: a pending challenge award is shown and marked done (2, as the records
    // screen reads it), then its key (-47) shows the rank screen, which uses up a pending rank
    @Test
    public void theProgressScreensMarkTheirPendingEntriesDone() throws Exception
    {
        Player.waitFor(166);
        Sprite stats = stats();
        ((int[]) stats.slots[8])[1] = 0;
        Sprite profile = (Sprite) thesimspool.session().slots[2];
        ((boolean[]) profile.slots[0])[2] = true;
        int ranks = ((int[]) profile.slots[4])[2];
        thesimspool.runAction(-48, Player.screen());
        Player.waitFor(20);
        assertEquals(2, ((int[][]) stats.slots[9])[1][0]);
        assertEquals(0, ((int[]) stats.slots[8])[1]);
        assertEquals(-1, thesimspool.pendingIndex(stats));
        Player.press(-7);
        Player.waitFor(18);
        assertFalse(((boolean[]) profile.slots[0])[2]);
        assertEquals(ranks + 1, ((int[]) profile.slots[4])[2]);
        Player.press(-6);
        Player.waitFor(166);
    }
}
