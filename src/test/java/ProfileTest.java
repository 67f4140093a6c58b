import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ProfileTest
{
    @Test
    public void aNameTypedWithTheKeypadIsStoredInTheProfile() throws Exception
    {
        Player.start();
        Player.waitFor(166);
        Sprite menu = (Sprite) Player.screen().slots[19];
        int item = thesimspool.indexOfId(menu, -5);
        while (menu.values[2] != item)
        {
            Player.press(-2);
        }
        Player.press(-5);
        Player.waitFor(122);
        // "Ann": '*' (upper case), 2 once (A), '*', 6 twice (n), wait for the commit, 6 twice (n)
        int[] keys = { Canvas.KEY_STAR, Canvas.KEY_NUM2, Canvas.KEY_STAR, Canvas.KEY_NUM6, Canvas.KEY_NUM6 };
        for (int i = 0; i < keys.length; i++)
        {
            Player.press(keys[i]);
        }
        Thread.sleep(1000);
        Player.press(Canvas.KEY_NUM6);
        Player.press(Canvas.KEY_NUM6);
        // down to the team row: right picks the next team; down to the first colour: left picks the last one
        Sprite rows = (Sprite) Player.screen().slots[19];
        int team = thesimspool.nested(1, ObjectUtil.child(1, rows)).values[2];
        Player.press(-2);
        Player.press(-4);
        Player.press(-2);
        Player.press(-3);
        Player.press(-7);
        Player.waitFor(166);
        Sprite profile = (Sprite) thesimspool.session().slots[2];
        Game name = (Game) profile.slots[3];
        assertEquals("Ann", new String(name.data, 0, Game.length(name.data)));
        assertEquals("the team", (team + 1) % 6, profile.values[0]);
        assertEquals("the first colour", 4, ((int[]) ((Sprite) profile.slots[2]).slots[0])[0]);
    }

    @Test
    public void theNameFieldCyclesItsKeysStopsAtSixCharactersAndTypesNothingForEmptiedKeys()
    {
        // a name field as the profile screen sets it up (ColoredLine.enter 47 and 122, limit 6 from its data)
        Sprite field = new Sprite(47);
        field.slots[7] = new Sprite(149);
        field.counters[5] = 6;
        EntityBehavior.removeById((byte) 64, field);
        EntityBehavior.removeById((byte) 32, field);
        // key 2 five times cycles a b c 2 a; '#' (its space removed) types nothing; then m p t w d g
        int[] keys = { 9, 9, 9, 9, 9, 18, 13, 14, 15, 16, 10, 11 };
        for (int i = 0; i < keys.length; i++)
        {
            EntityBehavior.dispatchEvent(field, -121, keys[i], field);
        }
        Game text = (Game) field.slots[6];
        assertEquals("amptwd", new String(text.data, 0, Game.length(text.data)));
    }
}
