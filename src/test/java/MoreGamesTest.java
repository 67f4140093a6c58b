import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

public class MoreGamesTest
{
    private static volatile String requested;

    @Test
    public void aJadThatTurnsOnTheWapCatalogShowsTheItemWhichOpensTheUri() throws Exception
    {
        File jad = File.createTempFile("moregames", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Pool, , thesimspool\nMIDlet-Name: Pool\nMIDlet-Vendor: game\nMIDlet-Version: 1.5.65\n"
                + "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n"
                + "MG_Impl: wap\nMoreGames-WAP-URI: http://localhost/more\n");
        out.close();
        // MicroEmulator logs what the MIDlet asks the device to open
        Logger.addAppender(new LoggerAppender()
        {
            public void append(LoggingEvent event)
            {
                if (event.getMessage() != null && event.getMessage().indexOf("http://localhost/more") >= 0)
                {
                    requested = event.getMessage();
                }
            }
        });
        Player.start(jad.getPath());
        Player.waitFor(166);
        Sprite menu = (Sprite) Player.screen().slots[19];
        int item = thesimspool.indexOfId(menu, -15);
        assertTrue("the more games item is shown", item >= 0);
        while (menu.values[2] != item)
        {
            Player.press(-2);
        }
        Player.press(-5);
        for (int i = 0; i < 30 && requested == null; i++)
        {
            Thread.sleep(100);
        }
        assertTrue("the WAP page was not requested", requested != null);
    }
}
