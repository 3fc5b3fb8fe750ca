package com.cyvefen.defender;

import javax.microedition.lcdui.Graphics;

/**
 * BlastEffect is a simple effect objects which performs special animations like for smartbombs or
 * collisions.
 */
public class BlastEffect extends GameObject
{
    private static final int RING_RADIUS_SCALE = 30;
    private static final int ARC_RADIUS_SCALE = 10;
    private static final int DEFAULT_DURATION_MS = 500;
    private static final int SPIN_TYPE = 1;
    private static final int BURST_RADIUS = 15;

    private int type;
    private long startTime;
    private int elapsed;
    private int duration;

    //Types of blast effects.
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_SQUARE = 1;
    public static final int TYPE_SCORE_250 = 2;
    public static final int TYPE_SCORE_500 = 3;
    public static final int TYPE_SHRINK = 4;

    /**
     * The next effect in a chain. It stays pinned until this effect expires.
     */
    private GameObject nextEffect;

    /**
     * Utility method to draw a 3x3 grid of dots spaced by offset around the origin.
     */
    private void drawDotGrid(Graphics g, int offset)
    {
        g.fillRect(-offset, -offset, 1, 1);
        g.fillRect(-offset, 0, 1, 1);
        g.fillRect(-offset, offset, 1, 1);
        g.fillRect(0, -offset, 1, 1);
        g.fillRect(0, 0, 1, 1);
        g.fillRect(0, offset, 1, 1);
        g.fillRect(offset, -offset, 1, 1);
        g.fillRect(offset, 0, 1, 1);
        g.fillRect(offset, offset, 1, 1);
    }

    /**
     * Returns the collision group of the effect.
     * @return 0
     */
    public int getCollisionGroup()
    {
        return 0;
    }

    /**
     * Updates the effect based on the elapsed time.
     * @param delta The elapsed time in milliseconds.
     */
    public void update(long delta){
        // Milliseconds. The effect ends on the first update after elapsed passes duration.
        elapsed += delta;

        if (elapsed > duration){
            // Deactivating and unpinning happen together, so a chained effect is released only
            // when this one ends.
            setActive(false);
            // Unpin the chained effect
            if (nextEffect != null) nextEffect.pinned = false;
        }
    }

    /**
     * Returns the state of if the effect can be hit.
     * @return true (it can be hit)
     */
    public boolean canBeHit(int x, int y, boolean withBB){
        return true;
    }

    /**
     * Initializes the effect at a point with a duration.
     */
    public void init(int x, int y, int _type, int _duration ){
        moveTo(x, y);
        type = _type;
        startTime = System.currentTimeMillis();
        elapsed = 0;

        // Zero selects 500 ms. A negative duration is kept as given and ends the effect on its
        // first update.
        if (_duration == 0) duration = DEFAULT_DURATION_MS;
        else duration = _duration;
    }

    /**
     * Initializes the effect at a point with a duration and sets the next effect in a chain.
     */
    public void initChained(int x, int y, int _type, int _duration, GameObject _next)
    {
        init(x, y, _type, _duration);
        nextEffect = _next;
    }

    /**
     * Determines what happens if this effect is involved in a collision.
     */
    public void onHit(GameObject sprite){
    }

    /**
     * Draws the effect.
     */
    public void draw(Graphics g)
    {
        // The colour follows board.inverted.
        if( board.inverted )
            g.setColor(0x000000);
        else
            g.setColor(0xffffff);
        switch (type){
            case TYPE_CIRCLE:
                // The radius grows 10 px per 1024 ms. At the default 500 ms, r = 500 * 10 / 1024 =
                // 4.
                int r = elapsed * ARC_RADIUS_SCALE / 1024;
                g.setStrokeStyle(Graphics.DOTTED);
                // Width and height are 2r, so the circle is centred on the origin.
                g.drawArc( -r, -r, r * 2, r * 2, 0, 360 );
                g.setStrokeStyle(Graphics.SOLID);
                break;
            case TYPE_SQUARE:
                // Dot spacing grows 30 px per 1024 ms. At 500 ms, o = 14.
                int o = elapsed * RING_RADIUS_SCALE / 1024;
                drawDotGrid(g, o);
                break;
            // The glyphs are drawn in 3x5 cells at x = 0, 4 and 8.
            case TYPE_SCORE_250:
                // digit 2
                g.drawLine(0, 0, 2, 0);
                g.drawLine(0, 2, 2, 2);
                g.drawLine(0, 4, 2, 4);
                g.drawLine(2, 0, 2, 2);
                g.drawLine(0, 2, 0, 4);
                // digit 5
                g.drawLine(4, 0, 6, 0);
                g.drawLine(4, 2, 6, 2);
                g.drawLine(4, 4, 6, 4);
                g.drawLine(4, 0, 4, 2);
                g.drawLine(6, 2, 6, 4);
                // digit 0
                g.drawRect(8, 0, 2, 4);
                break;
            case TYPE_SCORE_500:
                // digit 5
                g.drawLine(0, 0, 2, 0);
                g.drawLine(0, 2, 2, 2);
                g.drawLine(0, 4, 2, 4);
                g.drawLine(0, 0, 0, 2);
                g.drawLine(2, 2, 2, 4);
                // digit 0
                g.drawRect(4, 0, 2, 4);
                // digit 0
                g.drawRect(8, 0, 2, 4);
                break;
            case TYPE_SHRINK:
                // The grid shrinks from 15 px toward 0. At 500 ms, st = 7 and max = 8. Nothing is
                // drawn once elapsed reaches 1024 ms.
                int st = elapsed * BURST_RADIUS / 1024;
                int max = BURST_RADIUS - st;
                if (max > 0)
                {
                    drawDotGrid(g, max);
                }
                break;
        }
    }
}
