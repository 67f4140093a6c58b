import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class GameScreen extends Canvas implements Runnable
{
    private final thesimspool midlet;
    private final Sprite canvas;

    GameScreen(thesimspool midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        canvas = new Sprite(new int[] { getWidth(), getHeight() }, 39);
    }

    protected void paint(Graphics g)
    {
        // A paint before the root exists draws nothing.
        if (thesimspool.main == null)
        {
            return;
        }
        // The Graphics is handed to the canvas object on every paint and holds only for that
        // paint.
        canvas.slots[7] = g;
        ColoredLine.setBounds((short) 0, (short) 0, (short) getWidth(), (short) getHeight(), canvas);
        thesimspool.main.paint(canvas);
    }

    // 1 up, 2 down, 3 left, 4 right, 5 fire, 6 clear, 7..16 digits, 17 '*', 18 '#'; the soft keys
    // take 23 and 24, which the root's key table (initState) turns into 6 and 5, the keys
    // handleSpecial shows on the left (slots[3]) and right (slots[4]) soft key.
    private int keyIndex(int keyCode)
    {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            return keyCode - KEY_NUM0 + 7;
        }
        switch (keyCode)
        {
        case KEY_STAR:
            return 17;
        case KEY_POUND:
            return 18;
        case -6:
            return 23;
        case -7:
            return 24;
        case -8:
            return 6;
        }
        switch (getGameAction(keyCode))
        {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 3;
        case RIGHT:
            return 4;
        case FIRE:
            return 5;
        }
        return 0;
    }

    protected void keyPressed(int keyCode)
    {
        ColoredLine.queueEvent(keyIndex(keyCode), 0, midlet);
    }

    protected void keyReleased(int keyCode)
    {
        ColoredLine.queueEvent(keyIndex(keyCode), 1, midlet);
    }

    protected void keyRepeated(int keyCode)
    {
        ColoredLine.queueEvent(keyIndex(keyCode), 3, midlet);
    }

    protected void showNotify()
    {
        midlet.hidden = false;
        // hideNotify paused the game (event 2) and only startApp clears that: shown again, it resumes
        if (midlet.paused)
        {
            midlet.startApp();
        }
    }

    protected void hideNotify()
    {
        ColoredLine.queueEvent(0, 2, midlet);
        midlet.hidden = true;
    }

    public void run()
    {
        long[] events = new long[8];
        Sprite root = thesimspool.main;
        thesimspool.activate(root);
        long last = System.currentTimeMillis();
        while (true)
        {
            int count;
            // The queue is copied out and emptied under its lock, so the key callbacks can queue
            // more while this batch runs; events holds 8, and the copy throws if eventCount is
            // ever larger.
            synchronized (midlet.eventQueue)
            {
                count = midlet.eventCount;
                System.arraycopy(midlet.eventQueue, 0, events, 0, count);
                midlet.eventCount = 0;
            }
            for (int i = 0; i < count; i++)
            {
                // Each queued event packs the key index in its low 32 bits and the event code in
                // the high 32: 0 press, 1 release, 3 repeat, 2 hidden; event 4 saves the progress
                // and ends the loop.
                int key = (int) events[i];
                int event = (int) (events[i] >>> 32);
                if (event == 4)
                {
                    thesimspool.saveOrLoadProgress(true);
                    midlet.notifyDestroyed();
                    return;
                }
                if (event == 2)
                {
                    // a match holds under its in-game menu, which shows when the game is shown again
                    Sprite shown = (Sprite) ((Sprite) ((Sprite) root.slots[9]).slots[16]).slots[0];
                    if (shown != null && shown.type == 24)
                    {
                        thesimspool.runAction(-31, shown);
                    }
                }
                else if (key != 0)
                {
                    dispatchKey(key, event, root);
                }
            }
            long now = System.currentTimeMillis();
            if (!midlet.paused)
            {
                EntityBehavior.update((int) now, (int) (now - last), (Sprite) root.slots[6]);
                Vector queue = (Vector) thesimspool.globals.slots[3];
                // One bundle is worked on per frame. It stays first in the queue until
                // ColoredLine.isActive reports it done, so a bundle not yet finished goes on next
                // frame.
                if (!queue.isEmpty())
                {
                    Sprite bundle = (Sprite) queue.elementAt(0);
                    EntityBehavior.loadBundle(bundle);
                    if (!ColoredLine.isActive(bundle))
                    {
                        queue.removeElement(bundle);
                    }
                }
            }
            // last moves on even while paused, so the first frame after a resume hands update one
            // frame's time, not the length of the pause.
            last = now;
            thesimspool.frames++;
            repaint();
            // serviceRepaints waits for paint to finish, so each frame is drawn before the 20 ms
            // sleep; a frame lasts its work plus 20 ms.
            serviceRepaints();
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    // root.values[1] is read as the set of keys held since the last focus, screen or key-table
    // change (the code zeroes it on each); releases and repeats of other keys are dropped, but for
    // the 0 held on the code entry (its values[0] 7), whose arming changes the key table (update 116).
    private static void dispatchKey(int key, int event, Sprite root)
    {
        // The root's key table may replace the index (0 keeps it) before the held bit is taken, so
        // a press and its release match only while the table is unchanged.
        int mapped = ((short[]) root.slots[7])[key];
        if (mapped != 0)
        {
            key = mapped;
        }
        // Key indexes go no higher than 24, so each has its own bit in the int.
        int bit = 1 << key;
        int message = -120;
        if (event == 0)
        {
            root.values[1] |= bit;
        }
        else if ((root.values[1] & bit) == 0 && !(key == 7 && ((Sprite) ((Sprite) root.slots[9]).slots[2]).values[0] == 7))
        {
            return;
        }
        else if (event == 1)
        {
            root.values[1] &= ~bit;
            message = -121;
        }
        else
        {
            message = -119;
        }
        Sprite focus = (Sprite) root.slots[4];
        EntityBehavior.dispatchEvent(focus, message, key, focus);
    }
}
