import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

public class StartTest
{
    private static volatile Throwable error;

    @Test
    public void bootsToAScreenAndTakesKeys() throws Exception
    {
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
                if (event.getLevel() == LoggingEvent.ERROR && error == null)
                {
                    error = event.getThrowable() != null ? event.getThrowable() : new Error(event.getMessage());
                }
            }
        });
        Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "thesimspool" });

        Sprite screens = null;
        for (int i = 0; i < 300 && error == null && !onScreen(166, screens); i++)
        {
            Thread.sleep(100);
            if (thesimspool.main != null)
            {
                screens = (Sprite) ((Sprite) thesimspool.main.slots[9]).slots[16];
            }
        }
        check("while booting");
        assertNotNull("the boot never reached the screen manager", screens);
        assertTrue("the main menu was never shown", onScreen(166, screens));

        Sprite list = (Sprite) ((Sprite) screens.slots[0]).slots[19];
        GameScreen screen = ((thesimspool) thesimspool.globals.slots[4]).screen;
        int[] keys = { -2, -2, -1 };
        int[] selected = { 1, 2, 1 };
        for (int i = 0; i < keys.length; i++)
        {
            screen.keyPressed(keys[i]);
            Thread.sleep(150);
            screen.keyReleased(keys[i]);
            Thread.sleep(150);
            check("after key " + keys[i]);
            assertEquals("the menu selection after key " + keys[i], selected[i], list.values[2]);
        }
    }

    private static boolean onScreen(int type, Sprite screens)
    {
        return screens != null && screens.slots[0] != null && ((Sprite) screens.slots[0]).type == type;
    }

    private static void check(String when)
    {
        if (error != null)
        {
            throw new AssertionError("thrown " + when + ": " + error, error);
        }
    }
}
