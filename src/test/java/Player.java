import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/** Starts the MIDlet in MicroEmulator headless and plays it as a player would: through its keys. */
final class Player
{
    private static volatile Throwable error;

    static void start()
    {
        start("thesimspool.jad");
    }

    /** Starts with the properties of another JAD file. */
    static void start(String jad)
    {
        // This catches a throw on any thread. The last one to arrive wins, and check() reports it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            public void uncaughtException(Thread t, Throwable e)
            {
                error = e;
            }
        });
        // MicroEmulator logs what startApp and its own threads throw
        Logger.addAppender(new LoggerAppender()
        {
            public void append(LoggingEvent event)
            {
                // Only the first logged error is kept, so a later log line cannot hide the cause.
                if (event.getLevel() == LoggingEvent.ERROR && error == null)
                {
                    error = event.getThrowable() != null ? event.getThrowable() : new Error(event.getMessage());
                }
            }
        });
        // With the system class loader, the MIDlet's statics (thesimspool.main, globals) are the
        // ones the tests read. The display is 240x320.
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad",
                jad, "thesimspool" });
    }

    /** The screen the screen manager shows, or null. */
    static Sprite screen()
    {
        // This returns null until the MIDlet has set up main and its registry.
        if (thesimspool.main == null || thesimspool.main.slots[9] == null)
        {
            return null;
        }
        return (Sprite) ((Sprite) ((Sprite) thesimspool.main.slots[9]).slots[16]).slots[0];
    }

    /** Waits up to 30 s for a screen of this type and returns it; fails if anything throws first. */
    static Sprite waitFor(int type) throws InterruptedException
    {
        for (int i = 0; i < 300 && error == null; i++)
        {
            Sprite screen = screen();
            // The type alone is not enough: a screen counts only once its values[3] is 3.
            if (screen != null && screen.type == type && screen.values[3] == 3)
            {
                return screen;
            }
            Thread.sleep(100);
        }
        // Any throw is reported ahead of the timeout. The assert that follows always fails, and it
        // names the screen that is showing.
        check("waiting for screen " + type);
        Sprite screen = screen();
        assertTrue("screen " + type + " never shown; showing " + (screen == null ? "none" : "" + screen.type),
                false);
        return null;
    }

    /** From the main menu with Play selected: the computer's team (12), Ready (90), the match (24). */
    static Sprite playMatch() throws InterruptedException
    {
        press(-5);
        waitFor(12);
        press(-5);
        waitFor(90);
        press(-5);
        return waitFor(24);
    }

    /** From the main menu: down to the entry that runs the action, and fire. */
    static void choose(int action) throws InterruptedException
    {
        Sprite menu = (Sprite) waitFor(166).slots[19];
        // The action must be in the menu. A missing one has a negative index, and this loop would
        // never end.
        while (menu.values[2] != thesimspool.indexOfId(menu, action))
        {
            press(-2);
        }
        press(-5);
    }

    /** From a match: the in-game menu's Quit, and Yes, back to the main menu. */
    static void quitMatch() throws InterruptedException
    {
        press(-6);
        waitFor(168);
        press(-2);
        press(-5);
        waitFor(198);
        press(-7);
        waitFor(166);
    }

    /** Exit from the main menu: the game saves and MicroEmulator destroys the MIDlet, which is returned. */
    static thesimspool exit() throws InterruptedException
    {
        thesimspool midlet = (thesimspool) thesimspool.globals.slots[4];
        choose(-10);
        gone(midlet);
        return midlet;
    }

    /** Once the MIDlet has gone, MicroEmulator starts a new one (its record stores kept): its main menu. */
    static void restart(thesimspool midlet) throws InterruptedException
    {
        // The old context must be gone before initMIDlet, or the new MIDlet would start beside the
        // old one.
        gone(midlet);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(166);
        assertTrue("a new MIDlet", thesimspool.globals.slots[4] != midlet);
    }

    /** Restarted, Play offers the saved match and Yes goes on with it: its match screen. */
    static Sprite goOnWithTheSavedMatch(thesimspool midlet) throws InterruptedException
    {
        restart(midlet);
        press(-5);
        waitFor(198);
        press(-7);
        return waitFor(24);
    }

    private static void gone(thesimspool midlet) throws InterruptedException
    {
        // This waits up to 5 s for MicroEmulator to drop the MIDlet's context.
        for (int i = 0; i < 50 && MIDletBridge.getMIDletContext(midlet) != null; i++)
        {
            Thread.sleep(100);
        }
        check("exiting");
    }

    /** Presses and releases a MIDP key code, then fails if anything threw. */
    static void press(int keyCode) throws InterruptedException
    {
        GameScreen canvas = ((thesimspool) thesimspool.globals.slots[4]).screen;
        canvas.keyPressed(keyCode);
        // The sleeps give the game thread time to see the key go down and come up as two separate
        // events.
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
        check("after key " + keyCode);
    }

    /** Holds a MIDP key down for ms milliseconds (the match turns the cue only on a held key). */
    static void hold(int keyCode, int ms) throws InterruptedException
    {
        GameScreen canvas = ((thesimspool) thesimspool.globals.slots[4]).screen;
        canvas.keyPressed(keyCode);
        Thread.sleep(ms);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
        check("after holding key " + keyCode);
    }

    static void check(String when)
    {
        if (error != null)
        {
            // The throwable is kept as the cause, so its stack trace shows in the failure.
            throw new AssertionError("thrown " + when + ": " + error, error);
        }
    }
}
