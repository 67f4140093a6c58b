import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ProfileTest
{
    private static Sprite profile()
    {
        return (Sprite) thesimspool.session().slots[2];
    }

    private static String text(Game text)
    {
        return new String(text.data, 0, Game.length(text.data));
    }

    // the selection of the option list in row r of the profile screen
    private static int choice(int r)
    {
        // Row r's option list keeps its selection in values[2].
        return thesimspool.nested(1, ObjectUtil.child(r, (Sprite) Player.screen().slots[19])).values[2];
    }

    // from the main menu: down to PROFILE and fire
    private static Sprite openProfile(int type) throws Exception
    {
        Sprite menu = (Sprite) Player.waitFor(166).slots[19];
        while (menu.values[2] != thesimspool.indexOfId(menu, -5))
        {
            Player.press(-2);
        }
        Player.press(-5);
        return Player.waitFor(type);
    }

    // the Colour rows (2, 3) of the profile screen show the team's kit colours, five a row
    private static void assertKit(int team, Sprite screen)
    {
        for (int r = 2; r < 4; r++)
        {
            Sprite swatches = thesimspool.nested(1, ObjectUtil.child(r, (Sprite) screen.slots[19]));
            for (int i = 0; i < 5; i++)
            {
                // The team's colours are a short[][] in pack slot 5, and row r, swatch i reads
                // entry (r - 2) * 5 + i.
                assertArrayEquals("the team's kit colours", ((short[][]) thesimspool.getTeam(team, thesimspool.session()).slots[5])[(r - 2) * 5 + i],
                        ((ColoredLine) thesimspool.nested(0, thesimspool.nested(0, ObjectUtil.child(i, swatches)))).color);
            }
        }
    }

    private static void press(int[] keys) throws Exception
    {
        for (int i = 0; i < keys.length; i++)
        {
            Player.press(keys[i]);
        }
    }

    @Test
    public void aProfileIsTypedCreatedEditedWithinItsUnlocksSeenAgainAfterARestartAndPlayed() throws Exception
    {
        Player.start();
        openProfile(122);
        // the name field: key 2 five times cycles a b c 2 a; '#' (its space removed) types nothing; then
        // m p t w d g, the sixth character the last; clear (-8) six times empties it
        press(new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2,
                Canvas.KEY_POUND, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM3,
                Canvas.KEY_NUM4 });
        // "a b c 2 a" left "a", '#' added nothing, and the six keys after it filled six
        // characters.
        Sprite field = thesimspool.nested(3, thesimspool.nested(1, ObjectUtil.child(0, (Sprite) Player.screen().slots[19])));
        assertEquals("amptwd", text((Game) field.slots[6]));
        press(new int[] { -8, -8, -8, -8, -8, -8 });
        // "Ann": '*' (upper case), 2 once (A), '*', 6 twice (n), wait for the commit, 6 twice (n)
        press(new int[] { Canvas.KEY_STAR, Canvas.KEY_NUM2, Canvas.KEY_STAR, Canvas.KEY_NUM6, Canvas.KEY_NUM6 });
        // The pause lets the multi-tap commit the first "n", so the next two presses of 6 start a
        // new letter and do not cycle on.
        Thread.sleep(1000);
        press(new int[] { Canvas.KEY_NUM6, Canvas.KEY_NUM6 });
        // down to the team row: right picks the next team; down to the first colour: left picks the last one
        int team = (choice(1) + 1) % 6;
        press(new int[] { -2, -4 });
        // the Colour rows follow the team at once, when its pack is in
        Thread.sleep(1000);
        assertKit(team, Player.screen());
        // Down to the first colour, left to the last one, then -7 confirms.
        press(new int[] { -2, -3, -7 });
        Player.waitFor(166);
        assertEquals("Ann", text((Game) profile().slots[3]));
        assertEquals("the team", team, profile().values[0]);
        assertEquals("the first colour", 4, ((int[]) ((Sprite) profile().slots[2]).slots[0])[0]);
        assertTrue("the computer's profile draws another team", ((Sprite) thesimspool.session().slots[3]).values[0] != team);

        // opened again: the name banner; back leaves the team alone
        Sprite banner = openProfile(84);
        assertEquals("Ann", text((Game) ((Sprite) banner.slots[22]).slots[3]));
        Player.press(-6);
        assertEquals("the team after PROFILE and BACK", team, profile().values[0]);

        // its edit (the banner's first entry) opens on the first colour; at rank 3 the colours 0-2 and
        // the items 0-1 are unlocked: right steps over the locked ones
        profile().values[6] = 3;
        openProfile(84);
        Player.press(-5);
        Sprite edit = Player.waitFor(122);
        assertEquals("edit mode", 0, edit.offsetX);
        // the Colour rows show the kit colours of the profile's team (five a row, from its pack)
        assertKit(team, edit);
        Player.press(-1);
        assertEquals("up from the first colour: the name row is not shown, the focus stays", 2, ((Sprite) edit.slots[19]).values[2]);
        // Two presses right on the colour row give colour 2. The next press skips the locked 3 to
        // 7 and wraps round to 0.
        press(new int[] { -2, -2, -4, -4 });
        assertEquals("colour 2", 2, choice(4));
        Player.press(-4);
        assertEquals("colours 3-7 locked", 0, choice(4));
        press(new int[] { -4, -4, -2, -4, -4, -4 });
        assertEquals("items 2-5 locked", 1, choice(5));
        Player.press(-7);
        Player.waitFor(166);
        assertEquals("the colour stored", 2, profile().values[2]);
        assertEquals("the item stored", 1, profile().values[7]);

        // after an exit and a restart (a new MIDlet, the record stores kept) the banner shows the name again
        Player.restart(Player.exit());
        banner = openProfile(84);
        assertEquals("Ann", text((Game) ((Sprite) banner.slots[22]).slots[3]));
        assertEquals(2, profile().values[2]);

        // a match: Play, the computer's team (12, not the player's), Ready (90), the table
        Player.press(-6);
        // Back from the banner returns to the main menu with Play selected.
        Player.waitFor(166);
        Player.press(-5);
        Sprite teams = thesimspool.nested(1, ObjectUtil.child(0, (Sprite) Player.waitFor(12).slots[19]));
        assertTrue("the player's team is not offered", !ObjectUtil.isVisible(ObjectUtil.child(team, teams)));
        // Right moves to an offered team, and its index is read after the move.
        Player.press(-4);
        int opponent = teams.values[2];
        Player.press(-5);
        Player.waitFor(90);
        Player.press(-5);
        Sprite match = Player.waitFor(24);
        assertEquals("the computer's team", opponent, ((Sprite) thesimspool.session().slots[3]).values[0]);
        assertEquals("the player's name in the match", "Ann", text(thesimspool.getPlayerName(0, match)));
        // the felt (table pack element 0) is the one of the profile's colour 2 (bundle 23, red)
        int[] rgb = new int[1];
        // This is the felt of the table pack: element 0 of the match's slot 9, slot 51.
        Sprite felt = (Sprite) ((Sprite) ((Sprite) match.slots[9]).slots[51]).slots[0];
        ((Image) felt.slots[1]).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // getRGB gives ARGB, and the mask drops the alpha before the compare with the red felt.
        assertEquals(0x96141e, rgb[0] & 0xffffff);
    }
}
