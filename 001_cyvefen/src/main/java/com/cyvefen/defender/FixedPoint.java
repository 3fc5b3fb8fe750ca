/*
 * Stores a 2D value as separate whole parts plus fractions counted in 1/1024ths, for positions,
 * velocities and offsets. Callers add deltas or other points, and normalize then carries the
 * fractions into the whole parts. scaledBy turns a per-second rate into a displacement for an
 * elapsed time, writing the result into an object the caller passes in rather than making a new
 * one.
 */
package com.cyvefen.defender;

public class FixedPoint
{
	private static final int FRACTION_ONE = 1024;
	
	private int wholeX;
	private int wholeY;
	private int fracX;
	private int fracY;

	public FixedPoint()
	{	
	}
	
	public FixedPoint(int wX, int rX, int wY, int rY)
	{
		setAll(wX, rX, wY, rY);
	}
	
	public void addDelta(int wX, int rX, int wY, int rY)
	{
		wholeX += wX;
		wholeY += wY;
		fracX += rX;
		fracY += rY;
		normalize();
	}
	
	public void limitTo(int x, int y)
	{
		if (wholeX > x)
		{
			wholeX = x;
		}
		else if (wholeX < -x)
		{
			wholeX = -x;
		}
		if (wholeY > y)
		{
			wholeY = y;
		}
		else if (wholeY < -y)
		{
			wholeY = -y;
		}
	}
	
	public void setFrom(FixedPoint toClone)
	{
		setAll(toClone.getWholeX(), toClone.getFracX(), toClone.getWholeY(), toClone.getFracY());
	}
	public int getFracX()
	{
		return fracX;
	}
	
	public int getFracY()
	{
		return fracY;
	}
	
	public int getWholeX()
	{
		return wholeX;
	}
	
	public int getWholeY()
	{
		return wholeY;
	}
	
	/**
	 * Carries only when a fraction exceeds 1024, and borrows when it is negative: fracX -300 gives
	 * wholeX one lower and fracX 724.
	 */
	public void normalize()
	{
		if (fracX > FRACTION_ONE)
		{
			wholeX += fracX / FRACTION_ONE;
			fracX %= FRACTION_ONE;
		}
		else if (fracX < 0)
		{
			wholeX += fracX / FRACTION_ONE - 1;
			fracX = FRACTION_ONE + (fracX % FRACTION_ONE);
		}
		if (fracY > FRACTION_ONE)
		{
			wholeY += fracY / FRACTION_ONE;
			fracY %= FRACTION_ONE;
		}
		else if (fracY < 0)
		{
			wholeY += fracY / FRACTION_ONE - 1;
			fracY = FRACTION_ONE + (fracY % FRACTION_ONE);
		} 
	}
	
	public void addPoint(FixedPoint toAdd)
	{
		addDelta(toAdd.getWholeX(), toAdd.getFracX(), toAdd.getWholeY(), toAdd.getFracY());
	}

	public void reset()
	{
		setAll(0, 0, 0, 0);
	}
	
	/**
	 * Works in 1/1024 units and divides by 1024 rather than 1000, so wholeX 40 over 500 ms gives
	 * 40960*500/1024 = 20000 units, stored as whole 19 and fraction 544; the result is not
	 * normalized.
	 */
	public FixedPoint scaledBy(FixedPoint dest, long milliseconds)
	{
		long allX = (wholeX * FRACTION_ONE + fracX) * milliseconds / FRACTION_ONE;
		long allY = (wholeY * FRACTION_ONE + fracY) * milliseconds / FRACTION_ONE;
		dest.setAll( (int) (allX / FRACTION_ONE), (int) (allX % FRACTION_ONE),
								(int) (allY / FRACTION_ONE), (int) (allY % FRACTION_ONE));
		return dest;
	}
	public void setAll(int wX, int rX, int wY, int rY)
	{
		wholeX = wX;
		fracX = rX;
		wholeY = wY;
		fracY = rY;
	}
	
	public void setX(int wX, int rX)
	{
		wholeX = wX;
		fracX = rX;
	}
	
	public void setY(int wY, int rY)
	{
		wholeY = wY;
		fracY = rY;
	}
	
	public String toString()
	{
		return "(FP) " + "x:" + wholeX + " y: " + wholeY + " rx: " + fracX + " ry: " + fracY;
	}
}
