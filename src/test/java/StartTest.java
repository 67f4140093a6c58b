import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;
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
        for (int i = 0; i < 300 && error == null; i++)
        {
            Thread.sleep(100);
            if (thesimspool.main != null)
            {
                screens = (Sprite) ((Sprite) thesimspool.main.slots[9]).slots[16];
                if (screens.slots[0] != null)
                {
                    break;
                }
            }
        }
        check("while booting");
        assertNotNull("the boot never reached the screen manager", screens);
        assertNotNull("the screen manager never got a screen", screens.slots[0]);

        GameScreen screen = ((thesimspool) thesimspool.globals.slots[4]).screen;
        int[] keys = { Canvas.KEY_NUM5, -5, -1, -2, -6, -7 };
        for (int i = 0; i < keys.length; i++)
        {
            screen.keyPressed(keys[i]);
            Thread.sleep(100);
            screen.keyReleased(keys[i]);
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        check("after the keys");
    }

    private static void check(String when)
    {
        if (error != null)
        {
            throw new AssertionError("thrown " + when + ": " + error, error);
        }
    }
}
