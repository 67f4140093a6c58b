import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

public class MoreGamesTest
{
    /**
     * This is set on the thread that logs inside MicroEmulator and read by the test thread, hence
     * volatile.
     */
    private static volatile String requested;

    /** Starts with a JAD of these more-games properties and moves to MORE GAMES in the main menu. */
    static void start(String properties) throws Exception
    {
        File jad = File.createTempFile("moregames", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // These are the JAD lines the MIDlet needs to start, and the given properties follow them.
        // Each property must end with a newline.
        out.write("MIDlet-1: Pool, , thesimspool\nMIDlet-Name: Pool\nMIDlet-Vendor: game\nMIDlet-Version: 1.5.65\n"
                + "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n" + properties);
        out.close();
        // MicroEmulator logs what the MIDlet asks the device to open (platformRequest)
        Logger.addAppender(new LoggerAppender()
        {
            public void append(LoggingEvent event)
            {
                String message = event.getMessage();
                // Only localhost URLs are kept. When several are logged, the last one wins.
                if (message != null && message.indexOf("http://localhost/") >= 0)
                {
                    requested = message.substring(message.indexOf("http://localhost/"));
                }
            }
        });
        Player.start(jad.getPath());
        Player.waitFor(166);
        Sprite menu = (Sprite) Player.screen().slots[19];
        int item = thesimspool.indexOfId(menu, -15);
        assertTrue("the more games item is shown", item >= 0);
        // The more-games item was asserted present just above, so moving down reaches it.
        while (menu.values[2] != item)
        {
            Player.press(-2);
        }
    }

    /** Presses a key and returns the URL it had the device open. */
    static String open(int keyCode) throws Exception
    {
        // This is cleared so that a URL opened by an earlier press is not returned. It comes back
        // null if nothing is opened within 3 s.
        requested = null;
        Player.press(keyCode);
        for (int i = 0; i < 30 && requested == null; i++)
        {
            Thread.sleep(100);
        }
        return requested;
    }

    /** The actions of the buttons the list's entry offers, in order. */
    static String buttons(Sprite list)
    {
        // Each button's action code is its counters[4]. The result holds the codes separated by
        // spaces, and is empty when the entry has no buttons.
        Sprite body = (Sprite) ObjectUtil.element(4, (Sprite) list.slots[2]);
        String actions = "";
        for (int i = 0; i < body.values[1]; i++)
        {
            actions += ((Sprite[]) body.slots[4])[i].counters[4] + " ";
        }
        return actions.trim();
    }

    @Test
    public void aJadThatTurnsOnTheWapCatalogShowsTheItemWhichOpensTheUri() throws Exception
    {
        start("MG_Impl: wap\nMoreGames-WAP-URI: http://localhost/more\n");
        assertEquals("http://localhost/more", open(-5));
    }
}
