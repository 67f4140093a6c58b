import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoTest
{
    private static String text(Game g)
    {
        // Only the bytes up to Game.length count, not the whole array.
        return new String(g.data, 0, Game.length(g.data));
    }

    @Test
    public void helpAndAboutOpenFromTheMenuAndTheLeftSoftKeyGoesBack() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        // the shipped JAD leaves "more games" off: its item is not in the menu
        assertEquals(-1, thesimspool.indexOfId((Sprite) Player.screen().slots[19], -15));
        Player.choose(-7);
        Sprite help = Player.waitFor(164);
        Sprite list = (Sprite) help.slots[19];
        Player.press(-2);
        assertEquals("down moves through the help", 1, list.values[2]);
        Player.press(-6);
        Player.waitFor(166);

        Player.choose(-8);
        Sprite about = Player.waitFor(160);
        Sprite label = ((Sprite[]) ((Sprite) about.slots[19]).slots[4])[0];
        Sprite pack = (Sprite) about.slots[2];
        // the version the code builds, between the pack's texts 5 and 6, is the JAD's MIDlet-Version
        String version = ((thesimspool) thesimspool.globals.slots[4]).getAppProperty("MIDlet-Version");
        // The label is pack text 5, then the version, then pack text 6, joined with nothing
        // between them.
        assertEquals(text((Game) ObjectUtil.element(5, pack)) + version + text((Game) ObjectUtil.element(6, pack)),
                text((Game) label.slots[3]));
        assertTrue("the about text is shown", ObjectUtil.isVisible(label));
        Player.press(-6);
        Player.waitFor(166);
    }
}
