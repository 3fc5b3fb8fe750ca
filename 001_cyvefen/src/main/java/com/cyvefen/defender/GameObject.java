package com.cyvefen.defender;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for world objects. The static board and palette must be set before any object moves,
 * wraps or paints.
 */
public abstract class GameObject
{
	public static GameBoard board;
	public static ColorPalette palette;

	public static final int COLOR_BLACK = 0x00000000;
	public static final int COLOR_WHITE = 0x00ffffff;
	public static final int COLOR_GRAY = 0x00aaaaaa;
	public static final int COLOR_DARK_GRAY = 0x00666666;
	
	protected int spawnDelay = 0;

	protected boolean active;
	public FixedPoint position = new FixedPoint();

	protected int width;
	protected int halfWidth;
	protected int height;
	protected int halfHeight;
	protected int left;
	protected int top;
	protected int right;
	protected int bottom;
	protected int depth;

	public boolean pinned;

	/**
	 * Set by checkVisible from the object's horizontal position and the
	 * given edges.
	 */
	protected boolean visible;

	public static final int ANCHOR_LEFT = 0;
	public static final int ANCHOR_CENTER = 1;
	public static final int ANCHOR_RIGHT = 2;

	public static final int STATE_IDLE2 = 0;
	public static final int STATE_ACTIVE2 = 1;
	public static final int STATE_DONE = 2;
	
	private FixedPoint scratch;
	
	/**
	 * Shortest signed distance around the wrapping world. With worldWidth 1000, start 900 and end
	 * 100 differ by -800, so the result is 200.
	 */
	protected int wrappedDelta(int start, int end)
    {
        int difference = end - start;
        if (Math.abs(difference) > board.worldWidth / 2)
        {
            if (difference < 0)
                return board.worldWidth + difference;
            else
                return difference - board.worldWidth;
        }
        else
            return difference;
    }
	
	protected void clampVertical() 
	{
		int y = position.getWholeY();
		
		if (y > board.groundY) {
			position.setY(board.groundY, 0x00);
		} else if (y < 0) {
			position.setY(0, 0x00);
		}
	}
	
    /**
     * Bounds are anchored at the top-left of the position. Hazard overrides this to centre them.
     */
    public void updateBounds()
    {
        left = position.getWholeX();
        top = position.getWholeY();
        right = left + width;
        bottom = top + height;
    }
    
	public boolean isVisible()
    {
        return visible;
    }
	
	public boolean isActive()
	{
        return active;
    }

	public boolean collidesWith(GameObject obj)
    {
        // Edges are half-open, so boxes that only touch do not collide.
        return !(obj.right <= left || obj.bottom <= top || obj.left >= right || obj.top >= bottom);
    }
	
	public void deactivate()
	{
		active = false;
	}
	
	public void move(FixedPoint delta, long time)
	{
        // The scratch point is created once and then reused on every move.
        if (scratch == null)
            scratch = new FixedPoint();
		
        delta.scaledBy(scratch, time);
        
        position.addPoint(scratch);
		
		// Wrapping happens before updateBounds so the bounds match the wrapped x.
		wrapHorizontal();
		updateBounds();
	}
	
	public static void log(String msg)
	{
		System.out.println(msg);
	}
	
	
	public abstract int getCollisionGroup();

	public abstract void onHit(GameObject obj);

	/**
	 * When wrapping, any x left of wrapOffset counts as visible. The second range test can only
	 * hold when edge_max < edge_min.
	 */
	public void checkVisible(int edge_min, int edge_max, boolean wrapping)
    {
        int x = position.getWholeX();
        if (wrapping && x < board.wrapOffset)
            visible = true;
        else
            visible = (x > edge_min && x < edge_max) || (right < edge_min && right > edge_max);
    }
	
	public void paintWrapped(Graphics g)
    {
        if (!isActive())
            return;
        
        // Converts x to a position relative to the view and raises it by worldWidth until it is
        // not negative. It is then scaled with the multiply before the divide, so x 450 becomes 45
        // when playWidth is 100 and worldWidth is 1000.
        int x = position.getWholeX() - board.viewTargetX;
        while (x < 0)
        {
            x += board.worldWidth;
        }
        
        // Scale the world position down to a point in the 22 pixel high area.
        drawPoint(g, x * board.playWidth / board.worldWidth, position.getWholeY() * GameConstants.HUD_HEIGHT / board.groundY);
    }

	public void paintOffset(Graphics g, boolean wrap)
	{
		// "Calculate the absolute position, then draw at that absolute point."
		int x = position.getWholeX();
		int y = position.getWholeY();

		// Objects left of the seam are drawn one world width further right.
		if (wrap && position.getWholeX() < board.wrapOffset) {
			x += board.worldWidth;
		}

		// "To allow placing on-screen reference location at the origin, shift
		// the origin to the given (x, y)."
		g.translate(x, y);
		// draw always sees the object's position as the origin (0, 0).
		draw(g);
		// "Shift back, so coordinate system outside the method is in the
		// same state as when the method began."
		g.translate(-x, -y);
	}

	public int getKind()
	{
		return 0;
	}

	public abstract void update(long time);
	
	protected abstract void draw(Graphics g);

	public void setActive(boolean active)
    {
        this.active = active;
    }

	protected void setSize(int width, int height)
	{
		this.width = width;
		// Halves truncate, so a width of 25 gives 12.
		this.halfWidth = width / 2;
		this.height = height;
		this.halfHeight = height / 2;
	}

	public void moveTo(int x, int y)
	{
		// Fractional parts are reset to zero.
		position.setAll(x, 0, y, 0);
		updateBounds();
	}

	public void setPosition(FixedPoint location)
	{
		position.setFrom(location);

		updateBounds();
	}

	protected void drawPoint(Graphics g, int x, int y)
	{
		g.drawRect(x, y, 1, 1);
	}


	protected void wrapHorizontal()
	{
		position.setX(board.wrapX(position.getWholeX()), position.getFracX());
	}

	protected void wrapVertical() 
	{
		int y = position.getWholeY();
		
		if (y > board.groundY) {
			position.setY(y - board.groundY, 0x00);
		} else if (y < 0) {
			position.setY(board.groundY + y, 0x00);
		}
	}
	
}
