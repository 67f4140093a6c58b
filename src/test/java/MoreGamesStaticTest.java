import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesStaticTest
{
    @Test
    public void theStaticCatalogListsTheArchivesEntriesAndEachButtonOpensItsUrl() throws Exception
    {
        // Only GAME1 is given a buy URI. The game1 and game2 links come from the catalogue's own
        // entries.
        MoreGamesTest.start("MG_Impl: static\nMG_BUYURI_GAME1: http://localhost/buy1\n");
        Player.press(-5);
        Sprite screen = Player.waitFor(139);
        Sprite list = (Sprite) screen.slots[19];
        assertEquals("all three entries", 3, list.values[1]);
        // the first entry has a buy URI: BUY (-20), then its link (-16)
        assertEquals("-20 -16", MoreGamesTest.buttons(screen));
        assertEquals("http://localhost/buy1", MoreGamesTest.open(-5));
        // Down moves the focus from BUY to the link button.
        Player.press(-2);
        assertEquals("http://localhost/game1", MoreGamesTest.open(-5));
        // right steps to the next entry, which offers only its link
        Player.press(-4);
        // values[2] is the index of the entry shown.
        assertEquals(1, list.values[2]);
        assertEquals("-16", MoreGamesTest.buttons(screen));
        assertEquals("http://localhost/game2", MoreGamesTest.open(-5));
    }
}
