import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest
{
    private static int language()
    {
        return ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[11]).dirty;
    }

    private static int leftKey(Sprite screen)
    {
        return ((Sprite) ((Sprite) screen.slots[3]).slots[0]).counters[4];
    }

    @Test
    public void aFirstStartWithTheLocaleMenuAsksTheLanguageAndOptionsGoBackFromIt() throws Exception
    {
        // this test class runs in a JVM of its own (pom.xml)
        System.setProperty("microedition.locale", "menu");
        Player.start();
        Sprite choice = Player.waitFor(70);
        // The start variant's left key is -96; opened from the options, it is -97.
        assertEquals("the start variant's left key chooses", -96, leftKey(choice));
        assertEquals("opens on English, the language until one is chosen", 1, ((Sprite) choice.slots[19]).values[2]);
        // The selection moves off English before fire chooses; the chosen language then reads 4.
        Player.press(-1);
        Player.press(-5);
        Player.waitFor(166);
        assertEquals("Deutsch", 4, language());
        // from the options the same list goes back with its left key, the language kept
        Player.choose(-6);
        Sprite options = Player.waitFor(200);
        // an option row's caption (the toggle in the row, its label) comes in German too
        byte[] caption = ((Game) thesimspool.nested(1, thesimspool.nested(1, ObjectUtil.child(2, (Sprite) options.slots[19]))).slots[3]).data;
        assertEquals("Stoesse ansagen", new String(caption, 0, Game.length(caption)));
        int row = thesimspool.indexOfId((Sprite) options.slots[19], -64);
        // This steps down row times from the first row to the row with id -64.
        for (int i = 0; i < row; i++)
        {
            Player.press(-2);
        }
        Player.press(-5);
        choice = Player.waitFor(70);
        assertEquals(-97, leftKey(choice));
        // Moving the selection and then leaving with the left key keeps the language.
        Player.press(-2);
        Player.press(-6);
        Player.waitFor(200);
        assertEquals("still Deutsch", 4, language());

        // a later start (exit, a new MIDlet, the record stores kept) does not ask again
        Player.press(-6);
        // The MIDlet that restart starts reads the record stores left by the exit, so the language
        // is not asked again.
        Player.restart(Player.exit());
        assertEquals(4, language());
    }
}
