/*
 * Starts the wapstatic catalog from a JAD that gives the second entry a category URI, then walks
 * its three entries with left and right and checks each entry's buttons and the URL that fire
 * opens.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesWapStaticTest
{
    @Test
    public void theWapStaticCatalogOffersAnEntrysCategoryUriInPlaceOfItsLink() throws Exception
    {
        MoreGamesTest.start("MG_Impl: wapstatic\nMoreGames-WAP-URI: http://localhost/more\n"
                + "MG_CATURI_GAME2: http://localhost/cat2\n");
        Player.press(-5);
        Sprite screen = Player.waitFor(139);
        assertEquals("-16", MoreGamesTest.buttons(screen));
        assertEquals("http://localhost/game1", MoreGamesTest.open(-5));
        // left wraps to the last entry and right comes back round to the second
        Player.press(-3);
        assertEquals(2, ((Sprite) screen.slots[19]).values[2]);
        Player.press(-4);
        Player.press(-4);
        // Index 2 wraps to 0 and then steps to 1; the second entry's single button carries -21
        // rather than the link's -16.
        assertEquals("-21", MoreGamesTest.buttons(screen));
        assertEquals("http://localhost/cat2", MoreGamesTest.open(-5));
        Player.press(-6);
        Player.waitFor(166);
    }
}
