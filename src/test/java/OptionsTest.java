/*
 * Toggles the five options rows one by one and checks both the stored setting and the row's check
 * box after each fire. It then opens the language list, picks the row above English, and checks
 * that the options screen and the main menu come back with German labels. Reopened, the options
 * must still hold every flipped value.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest
{
    private static Sprite registry()
    {
        return (Sprite) thesimspool.main.slots[9];
    }

    // vibration, music and the three gameplay flags (registry 17: width, enabled, offsetX)
    private static int[] settings()
    {
        // Vibration comes from the vibrator's dirty flag and music from registry slot 12's enabled
        // field; the three gameplay flags sit on registry slot 17.
        Sprite options = (Sprite) registry().slots[17];
        return new int[] { EntityBehavior.getVibrator().dirty, ((Sprite) registry().slots[12]).enabled, options.width,
                options.enabled, options.offsetX };
    }

    private static int[] boxes(Sprite screen)
    {
        int[] on = new int[5];
        for (int i = 0; i < 5; i++)
        {
            // The check boxes are elements 4 to 8 of the screen's element list, and the test
            // compares them index by index with settings().
            on[i] = ((Sprite) ObjectUtil.element(4 + i, (Sprite) screen.slots[2])).counters[3];
        }
        return on;
    }

    private static String text(Sprite label)
    {
        byte[] data = ((Game) label.slots[3]).data;
        return new String(data, 0, Game.length(data));
    }

    @Test
    public void togglesEverySettingThenPicksAnotherLanguageAndGoesBack() throws Exception
    {
        Player.start();
        Player.choose(-6);
        Sprite options = Player.waitFor(200);
        int[] before = settings();
        for (int k = 0; k < 5; k++)
        {
            assertEquals("box " + k + " on entry", before[k], boxes(options)[k]);
        }
        // fire on the first row right away, then on each next row
        for (int i = 0; i < 5; i++)
        {
            if (i > 0)
            {
                Player.press(-2);
            }
            Player.press(-5);
            int[] now = settings();
            for (int k = 0; k < 5; k++)
            {
                // Toggle i has flipped rows 0 to i. At i = 2, settings 0, 1 and 2 must read 1 -
                // before and settings 3 and 4 must be unchanged.
                assertEquals("setting " + k + " after toggle " + i, k <= i ? 1 - before[k] : before[k], now[k]);
                assertEquals("box " + k + " after toggle " + i, now[k], boxes(options)[k]);
            }
        }
        // One step down past the five toggled rows reaches the language row, and fire opens its
        // list (screen 70).
        Player.press(-2);
        Player.press(-5);
        Player.waitFor(70);
        assertEquals("English from the device locale", 5, ((Sprite) registry().slots[11]).dirty);
        // the list opens on English; Deutsch is the row above
        Player.press(-1);
        Player.press(-5);
        options = Player.waitFor(200);
        assertEquals("Deutsch chosen", 4, ((Sprite) registry().slots[11]).dirty);
        assertEquals("the options come back in German", "Sprache", text(thesimspool.nested(1, ObjectUtil.child(5, (Sprite) options.slots[19]))));
        Player.press(-6);
        Sprite menu = Player.waitFor(166);
        assertEquals("Optionen", text(thesimspool.nested(1, ObjectUtil.child(thesimspool.indexOfId((Sprite) menu.slots[19], -6), (Sprite) menu.slots[19]))));
        Player.choose(-6);
        options = Player.waitFor(200);
        int[] after = settings();
        for (int k = 0; k < 5; k++)
        {
            // The flips outlast the language change and the rebuilt screen, so the German options
            // show them again.
            assertEquals("setting " + k + " kept", 1 - before[k], after[k]);
            assertEquals("box " + k + " shown again", after[k], boxes(options)[k]);
        }
    }
}
