/*
 * Shows a block of text lines centred on a white screen, with a row of dots beneath that grows
 * from one to seven and wraps around. The constructor starts a worker thread. While the state is
 * showing, that thread advances the dot frame and calls repaint over and over. Once another
 * displayable becomes current, the thread falls back to idle and waits on this object's monitor
 * until showNotify wakes it. showLines must be called before the first paint, because paint reads
 * lines.
 */
package com.cyvefen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageCanvas extends Canvas implements Runnable
{
    String [] lines;
    Font font;
    Display display;
    int state;
    private static final int STATE_IDLE = 0;
    private static final int STATE_SHOWING = 1;
    String dots[] = new String[]{ ".", "..", "...", "....", ".....", "......", "......." };
    int frame;
    Thread thread;

    public MessageCanvas(Display display)
    {
        font  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.display = display;
        state = STATE_IDLE;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Animates the dots while this canvas is shown; otherwise waits to be notified.
     */
    public void run()
    {
        for( ; ; )
        {
            if( state != STATE_IDLE )
            {
                // Going idle here when another screen is current makes the next pass block in
                // wait() instead of repainting a hidden canvas.
                if( display.getCurrent() != this )
                {
                    state = STATE_IDLE;
                    continue;
                }
                // The frame wraps modulo the seven dot strings, so frame 6 becomes 0 and the row
                // starts again at a single dot.
                frame = (frame+1)%dots.length;
                repaint();
            }
            else
            {
                // wait() needs this object's monitor, and showNotify is synchronized on the same
                // object, so its notifyAll reaches this wait.
                synchronized (this)
                {
                    try
                    {
                        wait();
                    }
                    catch (Exception e)
                    {
                        System.out.println(e);
                    }
                }
            }
        }
    }

    public void paint(Graphics g)
    {
        int num_lines = lines.length;
        // The text block is centred without counting the dot row, which is drawn below the last
        // line. For example, a height of 100 with 3 lines of font height 12 gives y = (100 - 36) /
        // 2 = 32.
        int y = (getHeight() - (num_lines * font.getHeight())) / 2;

        g.setFont(font);
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        for (int i = 0; i < num_lines; i++)
        {
            g.drawString(lines[i], getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
            y += font.getHeight();
        }
        g.drawString(dots[frame], getWidth()/2, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Called when the canvas becomes visible, wakes the animation thread.
     */
    synchronized public void showNotify()
    {
        try
        {
            notifyAll();
        }
        catch (Exception e)
        {
            // Ignore
        }
    }


    public void showLines(String[] _lines)
    {
        // Resetting the frame makes each new message start with one dot.
        frame = 0;
        lines = _lines;
        state = STATE_SHOWING;
        display.setCurrent(this);
    }
}
