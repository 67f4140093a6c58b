/*
 * Drives the MIDlet's lifecycle from the main menu. While paused, a down press and a help action
 * queued with `runAction` change nothing; after `startApp` the help screen comes up and -6 returns
 * to the menu. Hiding and showing the canvas leaves the keys working, and firing on the exit entry
 * ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void aPauseHoldsTheGameAndResumingGoesOnAndExitFromTheMenuEndsTheMidlet() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        thesimspool midlet = (thesimspool) thesimspool.globals.slots[4];
        Sprite list = (Sprite) Player.screen().slots[19];

        // the system pauses the MIDlet: keys are dropped and a queued screen does not come
        midlet.pauseApp();
        Thread.sleep(200);
        Player.press(-2);
        // A selection still at 0 shows the down press was dropped.
        assertEquals("selection while paused", 0, list.values[2]);
        thesimspool.runAction(-7, list);
        Sprite help = (Sprite) ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[16]).slots[1];
        Thread.sleep(1000);
        // After a second the help screen's state is still 0, so the queued action has not run.
        assertEquals("the help screen's state while paused", 0, help.values[3]);
        midlet.startApp();
        Player.waitFor(164);
        Player.press(-6);
        Player.waitFor(166);

        // the canvas is hidden (a call comes in) and shown again: the keys work again
        list = (Sprite) Player.screen().slots[19];
        midlet.screen.hideNotify();
        Thread.sleep(200);
        midlet.screen.showNotify();
        Player.press(-2);
        assertEquals("selection after the canvas came back", 1, list.values[2]);

        int exit = thesimspool.indexOfId(list, -10);
        while (list.values[2] != exit)
        {
            Player.press(-2);
        }
        Player.press(-5);
        // Polls for up to 5 s until the MIDlet's context is gone.
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(midlet) != null; i++)
        {
            Thread.sleep(100);
        }
        Player.check("after exit");
        assertTrue("exit begun", midlet.exiting);
        assertNull("the MIDlet is still running", MIDletBridge.getMIDletContext(midlet));
    }
}
