import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoTest
{
    @Test
    public void helpAndAboutOpenFromTheMenuAndTheLeftSoftKeyGoesBack() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        // the shipped JAD leaves "more games" off: its item is not in the menu
        assertEquals(-1, thesimspool.indexOfId((Sprite) Player.screen().slots[19], -15));
        choose(-7);
        Sprite help = Player.waitFor(164);
        Sprite list = (Sprite) help.slots[19];
        assertTrue("help texts", list.values[1] > 1);
        Player.press(-2);
        assertEquals("help scrolls", 1, list.values[2]);
        Player.press(-6);
        Player.waitFor(166);

        choose(-8);
        Sprite about = Player.waitFor(160);
        Game text = (Game) ((Sprite[]) ((Sprite) about.slots[19]).slots[4])[0].slots[3];
        String shown = new String(text.data, 0, Game.length(text.data));
        // the version built in the code matches MIDlet-Version in the JAD: no "-Error"
        assertTrue(shown, shown.indexOf("Version 1.5.65\n") >= 0);
        Player.press(-6);
        Player.waitFor(166);
    }

    private static void choose(int action) throws Exception
    {
        Sprite menu = (Sprite) Player.screen().slots[19];
        int item = thesimspool.indexOfId(menu, action);
        while (menu.values[2] != item)
        {
            Player.press(-2);
        }
        Player.press(-5);
    }
}
