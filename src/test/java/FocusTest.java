/*
 * Checks that each list shows the focus part of its chosen entry and of no other, on the main
 * menu, the options and the profile rows. `shown` joins the indices whose child-0 part is visible.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FocusTest
{
    // the entries of a screen's list whose focus part (child 0 of a kind-1 control) shows
    private static String shown(Sprite list)
    {
        String on = "";
        // Example: with entries 0 to 3 and only entry 1 visible the result is "1"; with 0 and 2
        // visible it is "02".
        for (int i = 0; i < list.values[1]; i++)
        {
            on += ObjectUtil.isVisible(thesimspool.nested(0, ObjectUtil.child(i, list))) ? i : "";
        }
        return on;
    }

    @Test
    public void everyMenuShowsItsFocusOnArrivalAndTheProfileItsChoices() throws Exception
    {
        Player.start();
        Sprite menu = (Sprite) Player.waitFor(166).slots[19];
        assertEquals("the main menu's first entry", "0", shown(menu));
        Player.press(-2);
        assertEquals("1", shown(menu));
        Player.choose(-6);
        Sprite options = (Sprite) Player.waitFor(200).slots[19];
        assertEquals("the options' first row", "0", shown(options));
        Player.press(-2);
        assertEquals("1", shown(options));
        Player.press(-6);
        menu = (Sprite) Player.waitFor(166).slots[19];
        // Presses down until the selection is the entry with id -5.
        while (menu.values[2] != thesimspool.indexOfId(menu, -5))
        {
            Player.press(-2);
        }
        Player.press(-5);
        Sprite rows = (Sprite) Player.waitFor(122).slots[19];
        assertEquals("the name row", "0", shown(rows));
        // each row's chosen option, and no other, shows: the team, the two colours
        for (int r = 1; r < 4; r++)
        {
            Sprite choices = thesimspool.nested(1, ObjectUtil.child(r, rows));
            // Each choice list's `values[2]` is its chosen index, and only that entry may show.
            assertEquals("row " + r, "" + choices.values[2], shown(choices));
        }
        Player.press(-2);
        // Down moves the focus to row 1 (the team) and -4 steps its choice, so both the row focus
        // and the new team are checked.
        Player.press(-4);
        Sprite teams = thesimspool.nested(1, ObjectUtil.child(1, rows));
        assertEquals("1", shown(rows));
        assertEquals("the next team", "" + teams.values[2], shown(teams));
    }
}
