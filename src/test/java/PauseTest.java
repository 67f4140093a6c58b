/*
 * Drives a match through three ways of leaving it: the in-game menu key, a hidden and then shown
 * canvas, and the host destroying the MIDlet mid-match. Each test starts at the main menu and
 * returns there through the in-game menu's Quit and Yes. Ball snapshots from balls(), taken before
 * and after, show that the match was held or restored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest
{
    private static Sprite registry()
    {
        return (Sprite) thesimspool.main.slots[9];
    }

    private static Sprite match()
    {
        return (Sprite) ((Sprite) registry().slots[7]).slots[0];
    }

    // x, z and on the table of the 16 balls
    private static String balls()
    {
        StringBuffer s = new StringBuffer();
        Sprite[] balls = (Sprite[]) ((Sprite) match().slots[5]).slots[1];
        for (int n = 0; n < 16; n++)
        {
            // Each ball adds "x,z" followed by a space when it is on the table or '-' when it is
            // off, so one string comparison checks every ball's place and state.
            s.append(balls[n].values[4]).append(',').append(balls[n].values[6]).append(Game.isOnTable(balls[n]) ? ' ' : '-');
        }
        return s.toString();
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Player.start();
    }

    // from the in-game menu: down to Quit, fire, and the box's answer (-6 No, -7 Yes)
    private static void quit(int answer) throws Exception
    {
        Player.press(-2);
        Player.press(-5);
        Player.waitFor(198);
        Player.press(answer);
    }

    // each test starts and ends at the main menu
    @Test
    public void theMenuKeyHoldsTheMatchResumeGoesOnAndQuitAsksFirst() throws Exception
    {
        Player.waitFor(166);
        Sprite screen = Player.playMatch();
        String before = balls();
        Player.press(-6);
        Sprite menu = Player.waitFor(168);
        // Registry slot 15 holds the match screen while the in-game menu (168) is up; after Quit
        // and Yes, the test expects it to be null.
        assertSame("the match waits under the menu", screen, ((Sprite) registry().slots[15]).slots[0]);
        // Element 4 of the menu must be visible exactly when the mode is 3, so the check passes in
        // either mode.
        assertEquals("the notice shows in a challenge only", ColoredLine.getMode(match()) == 3,
                ObjectUtil.isVisible((Sprite) ObjectUtil.element(4, (Sprite) menu.slots[2])));
        Player.press(-5);
        assertSame("Resume: the same match", screen, Player.waitFor(24));
        assertEquals("the balls", before, balls());
        for (int i = 0; i < 50 && match().width == 0; i++)
        {
            Thread.sleep(50);
        }
        assertEquals("the top line shows what it showed before", "Break!", MatchTest.message(screen));
        // on the spin page (6) a spin set right shows there again after a resume
        MatchTest.fireUntil(6);
        // Holding right for 500 ms moves the spin dot; its offsetX is kept so it can be compared
        // after the pause and resume.
        Player.hold(-4, 500);
        int dot = ((Sprite) ((Sprite) screen.slots[9]).slots[16]).offsetX;
        Player.press(-6);
        Player.waitFor(168);
        Player.press(-5);
        Player.waitFor(24);
        assertEquals("the spin dot", dot, ((Sprite) ((Sprite) screen.slots[9]).slots[16]).offsetX);

        Player.press(-6);
        Player.waitFor(168);
        quit(-6);
        assertSame("No: back to the match", screen, Player.waitFor(24));
        Player.press(-6);
        Player.waitFor(168);
        quit(-7);
        Player.waitFor(166);
        assertNull("the match is over", ((Sprite) registry().slots[15]).slots[0]);
        // Because nothing is saved, Play leads through team and Ready to a fresh match screen,
        // which is quit again so that the test ends at the main menu.
        assertNotSame("Play: a new match, nothing saved to go on with", screen, Player.playMatch());
        Player.press(-6);
        Player.waitFor(168);
        quit(-7);
        Player.waitFor(166);
    }

    @Test
    public void hiddenTheMatchHoldsAndShownAgainItsMenuShows() throws Exception
    {
        Player.waitFor(166);
        Player.playMatch();
        thesimspool midlet = (thesimspool) thesimspool.globals.slots[4];
        midlet.screen.hideNotify();
        // The snapshot is taken after the hide, and the following one-second sleep gives a running
        // match time to move; the page and balls must be unchanged.
        Thread.sleep(300);
        String before = balls();
        int page = ObjectUtil.stateOf(match());
        Thread.sleep(1000);
        assertTrue("the game holds", midlet.paused);
        assertEquals("its page", page, ObjectUtil.stateOf(match()));
        assertEquals("its balls", before, balls());
        // Shown again, the game comes back on the in-game menu (168), so Quit and Yes are reached
        // from there.
        midlet.screen.showNotify();
        Player.waitFor(168);
        quit(-7);
        Player.waitFor(166);
    }

    // the host ends the MIDlet in the middle of a match; started again, Play offers the saved match
    @Test
    public void aMatchLeftByExitGoesOnAfterARestartWithItsBalls() throws Exception
    {
        Player.waitFor(166);
        Player.playMatch();
        // Ball 5 is moved first, so the compared layout includes a position the test set itself.
        ColoredLine.placeAt(20000, 50000, ((Sprite[]) ((Sprite) match().slots[5]).slots[1])[5]);
        String before = balls();
        thesimspool midlet = (thesimspool) thesimspool.globals.slots[4];
        // Once the MIDlet is gone, goOnWithTheSavedMatch starts a new one with the same record
        // stores and answers Yes to the saved-match box.
        midlet.destroyApp(true);
        Player.goOnWithTheSavedMatch(midlet);
        assertEquals("the balls where they were", before, balls());
        assertEquals("the human at the table", 113, ((Sprite) match().slots[3]).type);
        // (past the turn's intro card, page 4)
        for (int i = 0; i < 100 && ObjectUtil.stateOf(match()) != 3 && ObjectUtil.stateOf(match()) != 5; i++)
        {
            Thread.sleep(100);
        }
        assertTrue("a turn begins: the human chooses or aims (page 3 or 5)", ObjectUtil.stateOf(match()) == 3 || ObjectUtil.stateOf(match()) == 5);
        Player.press(-6);
        Player.waitFor(168);
        quit(-7);
        Player.waitFor(166);
    }
}
