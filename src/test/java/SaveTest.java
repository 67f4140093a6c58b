/*
 * Checks that saved state outlives an exit and a restart. toMainMenu boots the game only if none
 * is running, then waits for the main menu (screen 166). The first test changes an option flag and
 * the profile's name and points, exits, restarts and reads them back. The second saves a
 * two-player match with the menu key, destroys the MIDlet and resumes the match. The third deletes
 * the record store after exit and expects the defaults on the next boot.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest
{
    private static Sprite registry()
    {
        // Read again on each call rather than kept in a field, so after a restart it follows
        // whatever main then holds.
        return (Sprite) thesimspool.main.slots[9];
    }

    // the store the progress goes to, named as the code builds it
    private static String storeName()
    {
        return ObjectUtil.asString((Game) ((Sprite) ((Sprite) registry().slots[4]).slots[0]).slots[1]);
    }

    private static void toMainMenu() throws Exception
    {
        // Tests in one JVM share the static main, so a game left running by an earlier test is
        // reused and not booted a second time.
        if (thesimspool.main == null)
        {
            Player.start();
        }
        Player.waitFor(166);
    }

    @Test
    public void anOptionAndAProfileChangedBeforeExitAreBackAfterARestart() throws Exception
    {
        toMainMenu();
        // a first save (as at a match end) before the change: the exit saves a second time
        thesimspool.saveOrLoadProgress(true);
        ((Sprite) registry().slots[17]).width = 0;
        Sprite profile = (Sprite) thesimspool.session().slots[2];
        ObjectUtil.assign(ColoredLine.text("ANNA"), (Game) profile.slots[3]);
        profile.values[3] = 1234;
        // exit hands back the MIDlet instance, which restart needs to boot it again.
        thesimspool midlet = Player.exit();

        Player.restart(midlet);
        // The default is 1, as the last test shows, so 0 here can only come from a save.
        assertEquals("the width flag after the restart", 0, ((Sprite) registry().slots[17]).width);
        profile = (Sprite) thesimspool.session().slots[2];
        assertEquals("the profile name after the restart", "ANNA", ObjectUtil.asString((Game) profile.slots[3]));
        assertEquals("the profile's points after the restart", 1234, profile.values[3]);
    }

    // the bottom panel's names of the two sides
    private static String names(Sprite screen)
    {
        Sprite[] cards = (Sprite[]) screen.slots[14];
        return ObjectUtil.asString((Game) thesimspool.nested(0, (Sprite) cards[0].slots[0]).slots[3]) + "|"
                + ObjectUtil.asString((Game) thesimspool.nested(0, (Sprite) cards[1].slots[0]).slots[3]);
    }

    // two players, the first unnamed (its team's name), the second named; the menu key saves the match
    @Test
    public void aTwoPlayerMatchGoesOnAfterARestartWithItsPlayers() throws Exception
    {
        toMainMenu();
        Player.choose(-2);
        Player.waitFor(122);
        Player.press(-7);
        Player.waitFor(122);
        Player.press(Canvas.KEY_NUM2);
        Player.press(-7);
        // The names are read from the match screen (24) before the save, so they can be compared
        // after the restart.
        String before = names(Player.waitFor(24));
        Player.press(-6);
        Player.waitFor(168);
        // The running MIDlet is taken from slot 4 of globals and destroyed directly, not through
        // Player.exit.
        thesimspool midlet = (thesimspool) thesimspool.globals.slots[4];
        midlet.destroyApp(true);

        // goOnWithTheSavedMatch returns the resumed match screen, whose panel must show the same
        // two names.
        assertEquals("the two players' names after the restart", before, names(Player.goOnWithTheSavedMatch(midlet)));
        // Leaves the match so that the next test finds the main menu.
        Player.quitMatch();
    }

    @Test
    public void withoutTheStoreTheBootKeepsTheDefaults() throws Exception
    {
        toMainMenu();
        ((Sprite) registry().slots[17]).width = 0;
        ObjectUtil.assign(ColoredLine.text("BOB"), (Game) ((Sprite) thesimspool.session().slots[2]).slots[3]);
        // The name is read while the game still runs, since it is built from the registry's
        // objects.
        String name = storeName();
        thesimspool midlet = Player.exit();
        // Deleting the store after exit removes what the exit wrote, so the restart finds nothing
        // to load.
        RecordStore.deleteRecordStore(name);

        Player.restart(midlet);
        assertEquals("the default width flag", 1, ((Sprite) registry().slots[17]).width);
        assertEquals("the default profile name", "",
                ObjectUtil.asString((Game) ((Sprite) thesimspool.session().slots[2]).slots[3]));
    }
}
