/*
 * Boots through the splash screens to the main menu (166), then presses -2, -2, -1 and checks the
 * list's selection (values[2] of slot 19) after each key: 1, 2, 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void bootsThroughTheSplashesToTheMainMenuWhoseSelectionFollowsTheKeys() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        Sprite list = (Sprite) Player.screen().slots[19];
        int[] keys = { -2, -2, -1 };
        int[] selected = { 1, 2, 1 };
        for (int i = 0; i < keys.length; i++)
        {
            Player.press(keys[i]);
            assertEquals("the menu selection after key " + keys[i], selected[i], list.values[2]);
        }
    }
}
