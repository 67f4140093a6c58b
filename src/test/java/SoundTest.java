/*
 * Checks that music, the award sound and the shot's vibration follow the sound and vibration
 * options. playing() reads a sound's player state. watchVibrations swaps MicroEmulator's static
 * device for a proxy that records each vibrate request into the shared vibrations vector. award()
 * clears one stats entry, loses a match at the first shot and waits for the award screen (20);
 * toMenu goes from there through the rank screen (18) back to the menu (166). The test first hears
 * track 0 and the medal sound, switches both options off through the options screen, then shoots
 * with vibration off and again after turning it on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest
{
    /**
     * Static and shared across the test: the proxy adds to it and the test empties it before
     * counting.
     */
    private static final Vector vibrations = new Vector();

    private static Sprite registry()
    {
        return (Sprite) thesimspool.main.slots[9];
    }

    // a sound's player was made and started: 400 while it plays, 0 once it is closed at its end
    // (200 made only, 300 stopped)
    private static boolean playing(Sprite sound)
    {
        Sprite data = (Sprite) sound.slots[0];
        int state = ColoredLine.getPlayerState(data);
        // Without a player in slot 2 no sound was ever made, so a state of 0 alone would not mean
        // it played to its end.
        return data.slots[2] != null && (state == 400 || state == 0);
    }

    // the vibrations the game asks of MicroEmulator's device (Display.vibrate); the device does the rest
    private static void watchVibrations() throws Exception
    {
        Field field = DeviceFactory.class.getDeclaredField("device");
        field.setAccessible(true);
        final Device device = (Device) field.get(null);
        // The field is private and static, so it is opened by reflection. The proxy implements
        // only the Device interface and must be in place before the game first asks for a
        // vibration, which is why the test calls this right after start.
        field.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class }, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                // Only durations above zero are kept, because vibrate(0) in MIDP stops a vibration
                // rather than starting one.
                if (method.getName().equals("vibrate") && ((Integer) args[0]).intValue() > 0)
                {
                    vibrations.addElement(args[0]);
                }
                // Every call is still passed to the real device, so the emulator behaves as
                // before.
                return method.invoke(device, args);
            }
        }));
    }

    // a match played to its end (lost at the first shot) with a medal waiting: the award screen
    private static Sprite award(int row) throws InterruptedException
    {
        Sprite stats = (Sprite) registry().slots[8];
        ColoredLine.reset(stats);
        ((int[]) stats.slots[8])[row] = 0;
        ProgressTest.lose();
        return Player.waitFor(20);
    }

    private static void toMenu() throws InterruptedException
    {
        // Key -7 leaves the award screen for the rank screen, and -6 from there returns to the
        // main menu.
        Player.press(-7);
        Player.waitFor(18);
        Player.press(-6);
        Player.waitFor(166);
    }

    @Test
    public void theTracksTheAwardSoundAndTheShotsVibrationPlayOnlyWhileTheirOptionIsOn() throws Exception
    {
        Player.start();
        watchVibrations();
        Player.waitFor(166);
        Sprite music = (Sprite) registry().slots[12];
        Sprite track = ColoredLine.getResource(0, (Sprite) music.slots[1]);
        // assertSame checks identity: the channel holds the very object from track 0's slot 0.
        assertSame("track 0 is on the music channel", track.slots[0], ((Sprite) music.slots[0]).slots[1]);
        assertTrue("track 0 plays from the splash on", playing(track));

        Sprite screen = award(1);
        assertTrue("the medal's sound", playing((Sprite) ObjectUtil.element(87, (Sprite) screen.slots[2])));
        assertFalse("track 1 takes the channel", playing(track));
        assertTrue(playing(ColoredLine.getResource(1, (Sprite) music.slots[1])));
        toMenu();

        // vibration and sound off: the options' first two rows
        Player.choose(-6);
        Player.waitFor(200);
        Player.press(-5);
        // Key -2 moves one row down, between the two toggles made with -5.
        Player.press(-2);
        Player.press(-5);
        Player.press(-6);
        Player.waitFor(166);
        assertFalse("the menu starts no track", playing(track));
        // Cleared so that only vibrations after the options change are counted.
        vibrations.removeAllElements();
        screen = award(0);
        assertFalse("no medal sound", playing((Sprite) ObjectUtil.element(87, (Sprite) screen.slots[2])));
        toMenu();

        Player.waitFor(166);
        Player.playMatch();
        // values[6] of the cue sprite changes once a shot is played; the loop below fires up to 20
        // times, 300 ms apart.
        Sprite cue = ((Sprite[]) ((Sprite) ((Sprite) ((Sprite) registry().slots[7]).slots[0]).slots[5]).slots[1])[0];
        int z = cue.values[6];
        for (int i = 0; i < 20 && cue.values[6] == z; i++)
        {
            Player.press(-5);
            Thread.sleep(300);
        }
        assertTrue("the shot is played", cue.values[6] != z);
        assertEquals("no vibration while it is off", 0, vibrations.size());
        // Turned back on directly, without going through the options screen.
        ColoredLine.setVibration(true);
        // the next shot: the computer's, or the player's (fire on the pages 3..7, calling the shot to
        // the power)
        for (int i = 0; i < 300 && vibrations.isEmpty(); i++)
        {
            int page = ((Sprite) ((Sprite) registry().slots[7]).slots[0]).values[0];
            if (page >= 3 && page <= 7)
            {
                Player.press(-5);
            }
            Thread.sleep(100);
        }
        // The loop stops as soon as one entry arrives, so any vibrate call made after that is
        // never counted.
        assertEquals("the shot vibrates", 1, vibrations.size());
    }
}
