import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgressTest
{
    static String text(Game g)
    {
        // Only the first Game.length(g.data) bytes become the string, so anything in the buffer
        // past that length never shows.
        return new String(g.data, 0, Game.length(g.data));
    }

    private static Sprite registry()
    {
        return (Sprite) thesimspool.main.slots[9];
    }

    private static Sprite profile()
    {
        return (Sprite) thesimspool.session().slots[2];
    }

    // the first shot pots the 8 ball: lost
    static void lose() throws InterruptedException
    {
        Player.playMatch();
        MatchTest.shootInto(8);
    }

    // a solid potted, the other solids taken off the table, then the 8 ball: won
    private static void win() throws InterruptedException
    {
        Player.playMatch();
        winShots();
    }

    private static void winShots() throws InterruptedException
    {
        MatchTest.shootInto(1);
        // Solids 2 to 7 are cleared directly rather than shot, so a win takes only two shots. The
        // loop stops before 8 so the 8 ball stays for the last shot.
        for (int n = 2; n < 8; n++)
        {
            MatchTest.balls()[n].values[17] = 0;
        }
        MatchTest.shootInto(8);
    }

    // the records' three medal rows and the first cup's, then (their left key) the numbers of the statistics' first
    // row, the matches against the computer; back to the main menu
    private static String records() throws InterruptedException
    {
        // Callers must be on the main menu. It waits for the main menu again at the end, so calls
        // can follow one another.
        Player.choose(-9);
        Sprite list = (Sprite) Player.waitFor(59).slots[19];
        String shown = "";
        // Rows 0 to 3 are each followed by " | ". The expected strings in the test depend on this
        // separator.
        for (int i = 0; i < 4; i++)
        {
            shown += text((Game) ObjectUtil.child(i, list).slots[3]) + " | ";
        }
        Player.press(-6);
        Sprite pack = (Sprite) Player.waitFor(143).slots[2];
        // Pack elements 4 to 9 are read, each followed by a space, so the result ends with a space
        // just as the expected string does.
        for (int k = 0; k < 6; k++)
        {
            shown += text((Game) ((Sprite) ObjectUtil.element(4 + k, pack)).slots[3]) + " ";
        }
        Player.press(-6);
        Player.waitFor(59);
        Player.press(-7);
        Player.waitFor(166);
        return shown;
    }

    // the rank screen's line: the notice of an unlock group, else the rank's name
    private static String rankLine(Sprite screen)
    {
        return text((Game) thesimspool.nested(0, (Sprite) ((Sprite) screen.slots[15]).slots[5]).slots[3]);
    }

    @Test
    public void aWonAndALostMatchShowOnTheAwardRankRecordsAndStatisticsScreensAfterARestartToo() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        Sprite stats = (Sprite) registry().slots[8];
        ColoredLine.reset(stats);
        // nine wins against the computer and three ranks: the next win is the tenth, the wins' first
        // medal, and its points (a rank's 100) reach rank 4, the points' first medal and an entry of
        // each unlock group
        ((int[]) stats.slots[3])[0] = 9;
        profile().values[3] = 300;
        profile().values[6] = 3;
        win();
        Sprite award = Player.waitFor(20);
        assertEquals("the wins' medal", "Wins against the computer", text((Game) ((Sprite) ObjectUtil.element(5, (Sprite) award.slots[2])).slots[3]));
        Player.press(-7);
        // waitFor(20) would return the first award screen again at once. So this waits up to 50 ×
        // 100 ms for that screen to go before waiting for the next one.
        for (int i = 0; i < 50 && Player.screen() == award; i++)
        {
            Thread.sleep(100);
        }
        award = Player.waitFor(20);
        assertEquals("then the points' medal", "Points", text((Game) ((Sprite) ObjectUtil.element(5, (Sprite) award.slots[2])).slots[3]));
        Player.press(-7);
        Sprite rank = Player.waitFor(18);
        // values[4] keeps the points from before the match (300), and values[3] holds the new
        // total (400).
        assertEquals("the bar from 300 to 400 points", 300, profile().values[4]);
        assertEquals(400, profile().values[3]);
        assertEquals(4, profile().values[6]);
        assertEquals("the last group's notice first", "New challenge!", rankLine(rank));
        Player.press(-7);
        Player.waitFor(166);

        lose();
        // the computer goes by its team's name (the team pack's)
        Sprite screen = Player.waitFor(24);
        // This polls up to 50 × 50 ms for the match width to become nonzero before the result line
        // is read.
        for (int i = 0; i < 50 && MatchTest.match().width == 0; i++)
        {
            Thread.sleep(50);
        }
        // The session's team index picks the name. An index outside 0..5 throws
        // ArrayIndexOutOfBoundsException.
        String team = new String[] { "Reds", "Greens", "Blues", "Golds", "Purples", "Teals" }[((Sprite) thesimspool.session().slots[3]).values[0]];
        assertEquals(team + " wins the frame!", text((Game) thesimspool.nested(0, (Sprite) ((Sprite) screen.slots[16]).slots[5]).slots[3]));
        rank = Player.waitFor(18);
        // A lost match leaves both values[4] and values[3] at 400.
        assertEquals("no points", 400, profile().values[4]);
        assertEquals(400, profile().values[3]);
        assertEquals("the notices left were used up when the match was settled: the rank's name", "Club player", rankLine(rank));
        Player.press(-7);
        String shown = "Next: Win 25 matches | Not won: Beat 4 challenges | Next: Reach rank 8 | Not won: Cup 1 | "
                + "11 10 90 7 1 1 ";
        assertEquals("played 11, won 10, 90 %, 7 balls potted, 1 win on the 8, best run 1", shown, records());

        // the first cup: its screen (132) at the first round, a round won goes on to the next (the
        // rank screen's next), then the final won wins it (the rounds between set on the match)
        Player.choose(-11);
        Sprite cup = Player.waitFor(132);
        assertEquals("Cup 1", text((Game) ((Sprite) ObjectUtil.element(4, (Sprite) cup.slots[2])).slots[3]));
        assertEquals("the first round", 0, ((Sprite) cup.slots[19]).values[2]);
        Player.press(-5);
        Player.waitFor(24);
        Sprite holder = (Sprite) registry().slots[7];
        assertEquals("a round against the computer", 0, ColoredLine.getMode(holder));
        assertEquals("the round", 0, ColoredLine.cupRound((Sprite) holder.slots[0]));
        winShots();
        Player.waitFor(18);
        Player.press(-7);
        cup = Player.waitFor(132);
        assertEquals("the quarter final", 1, ((Sprite) cup.slots[19]).values[2]);
        ((Sprite) holder.slots[0]).values[9] = 2;
        Player.press(-5);
        Player.waitFor(24);
        assertEquals("after the semi final, the final", 3, ColoredLine.cupRound((Sprite) holder.slots[0]));
        winShots();
        award = Player.waitFor(20);
        assertEquals("You won cup 1!", text((Game) ((Sprite) ObjectUtil.element(5, (Sprite) award.slots[2])).slots[3]));
        assertEquals("shown", 2, ((int[]) stats.slots[0])[0]);
        Player.press(-7);
        Player.waitFor(18);
        Player.press(-7);
        Player.waitFor(166);
        shown = records();
        // This uses indexOf, not equals, because only the cup row is checked. Before the final was
        // won, the row read "Not won: Cup 1".
        assertTrue("the cup's row: won", shown.indexOf("Next: Reach rank 8 | Cup 1 | ") >= 0);

        // exit and a restart (a new MIDlet, the record stores kept)
        int points = profile().values[3];
        int level = profile().values[6];
        // The points and rank were read before exit. They must come back unchanged from the record
        // stores after the restart.
        Player.restart(Player.exit());
        assertEquals(shown, records());
        assertEquals("the points", points, profile().values[3]);
        assertEquals("the rank", level, profile().values[6]);
    }
}
