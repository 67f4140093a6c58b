import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The methods run in name order. b's replayer keeps pressing keys after b ends, so b must come
 * last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatCodeTest
{
    // the registry: slots[2] the code entry (type 116), slots[3] the codes by id
    static Sprite registry()
    {
        return (Sprite) thesimspool.main.slots[9];
    }

    /** Holds 0 for 3.5 s, which arms the code entry, then types the digits. */
    static void type(String digits) throws InterruptedException
    {
        Player.hold('0', 3500);
        for (int i = 0; i < digits.length(); i++)
        {
            Player.press(digits.charAt(i));
        }
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Player.start();
        Player.waitFor(166);
    }

    @Test
    public void a_theFreeMemoryCodeShowsTheReadoutAndTypedAgainHidesIt() throws Exception
    {
        Sprite entry = (Sprite) registry().slots[2];
        // armed and 0 released, the entry ends 3 s later when nothing is typed
        Player.hold('0', 3500);
        assertEquals("armed", 1, entry.dirty);
        // Sleeping 3.5 s lets the 3 s timeout pass, with margin, before the check.
        Thread.sleep(3500);
        assertEquals("the entry ends", 0, entry.dirty);

        type("8781");
        Sprite readout = ((Sprite[]) registry().slots[13])[2];
        Sprite view = ColoredLine.getTarget(readout);
        assertTrue("the readout shows", ObjectUtil.isVisible(view));
        Game text = (Game) ((Sprite) ObjectUtil.element(1, (Sprite) ((Sprite) readout.slots[1]).slots[0])).slots[3];
        assertTrue("it shows the free bytes", Integer.parseInt(ObjectUtil.asString(text)) > 0);
        // This lets the first entry end (3 s with nothing typed) before the same code is typed
        // again.
        Thread.sleep(3500);
        type("8781");
        assertTrue("typed again, it hides", !ObjectUtil.isVisible(view));
        // The entry is left ended, so the next test starts from a screen with no code entry open.
        Thread.sleep(3500);
    }

    @Test
    public void b_theReplayerCodePressesRandomKeys() throws Exception
    {
        Sprite replayer = (Sprite) registry().slots[10];
        type("8799");
        // This polls up to 100 × 10 ms, about 1 s, for the first replayed key.
        for (int i = 0; i < 100 && replayer.values[0] == 0; i++)
        {
            Thread.sleep(10);
        }
        // a key pressed and released, from the 128 random keys it replays (from then on it goes on
        // pressing keys on whatever screen shows: the test ends here)
        assertTrue("keys replayed", replayer.values[0] > 0);
    }
}
