/*
 * Plays one match through two keypad cheat codes, both tests sharing the player started once and
 * the match the first test opens. The first types 1112, waits out the entry, starts a match and,
 * on the call-shot page (3), checks that 9 and 7 step the called ball before firing on to aiming
 * (page 5). The second types 22221 from that aiming page, checks that 4 still turns the cue, fires
 * through pages 6 and 7 to take the shot, then waits for the match to end won. `match()` and
 * `code(id)` walk the registry again on every call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NAME_ASCENDING runs a_ before b_, so b_ starts on the match a_ left on page 5.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatMatchTest
{
    // the match model (type 208): values[0] its page, slots[3] the player at the table, slots[6] its rules
    private static Sprite match()
    {
        // Read again on each call, so the match that `playMatch` opens is the one seen.
        return (Sprite) ((Sprite) CheatCodeTest.registry().slots[7]).slots[0];
    }

    private static Sprite code(int id)
    {
        // The test treats a code's `dirty` of 0 as off: code 9 after 1112, code 1 after 22221.
        return ((Sprite[]) CheatCodeTest.registry().slots[3])[id];
    }

    private static void fireUntil(int page) throws InterruptedException
    {
        // At most 10 presses, 300 ms apart, then the assert below fails if the page is still
        // wrong; from page 5 one press normally reaches 6.
        for (int i = 0; i < 10 && match().values[0] != page; i++)
        {
            Player.press(-5);
            Thread.sleep(300);
        }
        assertEquals("the match's page", page, match().values[0]);
    }

    @BeforeClass
    public static void start() throws Exception
    {
        Player.start();
        Player.waitFor(166);
    }

    @Test
    public void a_theBallChoiceCodeStepsTheCalledBallWithSevenAndNine() throws Exception
    {
        CheatCodeTest.type("1112");
        // Gives the armed entry time to end before the match starts.
        Thread.sleep(3500);
        Player.playMatch();
        // past the turn's intro card (page 4)
        for (int i = 0; i < 100 && match().values[0] != 3; i++)
        {
            Thread.sleep(100);
        }
        // the call-shot page (the options' CALL SHOTS is on)
        assertEquals(3, match().values[0]);
        Sprite player = (Sprite) match().slots[3];
        Player.press('9');
        Player.press('9');
        // Traced from 0, the called ball goes 0, 1, 2 with the two 9s and back to 1 with the 7.
        assertEquals("9 steps to the next ball", 2, player.values[2]);
        Player.press('7');
        assertEquals("7 steps back", 1, player.values[2]);
        fireUntil(5);
        assertEquals("the shot called, the code is off", 0, code(9).dirty);
    }

    @Test
    public void b_theResultCodeDecidesTheMatchAtTheEndOfTheShot() throws Exception
    {
        CheatCodeTest.type("22221");
        Thread.sleep(3500);
        // the entry over (its 0, released on the aim page, went back to calling the shot), the keypad
        // steers again: 4 turns the cue
        fireUntil(5);
        // Keeps the live array, so the turn made by the held 4 shows in `heading[2]`.
        int[] heading = ((Sprite) ((Sprite) ((Sprite) match().slots[3]).slots[0]).slots[2]).values;
        int before = heading[2];
        Player.hold('4', 800);
        assertTrue("4 turns the cue", heading[2] != before);
        fireUntil(6);
        fireUntil(7);
        // Keeps firing while the power page stays up, so the shot is taken even if a press is
        // dropped.
        for (int i = 0; i < 10 && match().values[0] == 7; i++)
        {
            Player.press(-5);
            Thread.sleep(300);
        }
        Sprite rules = (Sprite) match().slots[6];
        // Waits up to 10 s for `enabled` to turn 1.
        for (int i = 0; i < 100 && match().enabled == 0; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("the match is over", 1, match().enabled);
        // 0xC keeps bits 2 and 3; a result of 4 means bit 2 only.
        assertEquals("won (bit 2, not 3)", 4, rules.values[3] & 0xC);
        assertEquals("the code is used up", 0, code(1).dirty);
    }
}
