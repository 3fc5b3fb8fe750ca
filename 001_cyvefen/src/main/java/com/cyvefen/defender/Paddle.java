package com.cyvefen.defender;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Paddle extends GameObject
{
	private boolean exploding;
	private FixedPoint velocity;
	private boolean facingRight;
	private boolean tilting;

	/**
	 * Velocity.x is clamped near plus or minus this value in handleInput. Each step adds 8 and the
	 * limit is tested first, so a value not on a multiple of 8 can end up to 7 past it.
	 */
	public static final int MAX_TILT = 40;	// Max speed in any direction (pixels/sec).
	private Image frontImage;
	private Image backImage;
	private FixedPoint bobOffset;
	/**
	 * For example, with width 176 this is 176*42/200 = 36, and the constructor then adds BAR_WIDTH
	 * to make 44.
	 */
	private int maxOffset = (GameObject.board.width * TRACK_HEIGHT) / 200;
																			// Max distance of ship from base center.
																			// The paddle moves back and forth 
																			// independently of whether it's turning
																			// or straight.  It's really the base track
																			// and buttons that are moving, and this
																			// creates the effect of the ship also 
																			// rotating.
	private int minOffset = - maxOffset;
	private static final int TRACK_HEIGHT = 42;								// Relative size of heights for pemdulum base. 
	private static final int BOB_SPEED = 20;								// Speed for swining base.  Unlike TILT_STEP
																			// this is not based on direction change, but
																			// is always moving from one extreme to the
																			// other.
	private static final int TILT_STEP = 5;
	public static final int BAR_WIDTH = 8;
	public static final int SHOT_COUNT = 4;
   public static final int SHOT_SPACING = BAR_WIDTH;
	private static final int LEFT_EDGE = 4;
	private static final int RIGHT_EDGE = 8;
	private static final int START_SIDE = 0;
   private static final int SWIPE_MIN = 5; 
   private static final int SWIPE_MAX = 200;
   public boolean turning;
   static final int TAP_SHORT = 1;
	static final int FIRE_DELAY_MS = 300;
	private long nextShotTime;
	private long resumeTime;
	private static final int PAUSE_MS = 1500;
	private boolean paused;
	static final int STEPS = 4;
	static final int left[][] = 
	{
		{1,3},
		{0,4},
		{0,6},
		{1,8},
	};
	
	static final int right[][] = 
	{
		{8,6},
		{9,5},
		{9,3},
		{8,1},
	};
	
	private int frame;	
	public Paddle()
	{
		// This runs after the field initializers, so minOffset keeps the negation of the value
		// before this addition.
		maxOffset += BAR_WIDTH;
		velocity = new FixedPoint();
		bobOffset = new FixedPoint();
		setSize(BAR_WIDTH, STEPS);
		
		// Must come after bobOffset is created and maxOffset is widened, since resetLevel parks
		// bobOffset at maxOffset and scrolls the view.
		resetLevel(0,0);
	}
	
	public void checkVisible(int edge_min, int edge_max, boolean wrapping) 
	{
		// Override this - the paddle is always visible
	}
	
	
	/**
	 * Shots are rate limited to one per FIRE_DELAY_MS. The timer advances even when nextShot()
	 * returns null.
	 */
	private void fireShot()
	{
		long curTime = System.currentTimeMillis();
		if (nextShotTime <  curTime)
		{
			nextShotTime =  curTime + FIRE_DELAY_MS;
			Hazard newShot = GameObject.board.nextShot();
			if (newShot != null)
			{
				// The shot starts 2 pixels in from the side the paddle faces.
				int xPos = facingRight ? width - 2 : 2;
				newShot.launchLaser(position.getWholeY() + 1, xPos, facingRight);
				GameObject.board.addSprite(newShot);
			}
		}
	}
	
	public int getCollisionGroup()
	{
		return 1;
	}
	
	/**
	 * Centers the view on the paddle shifted by the bob offset, then keeps y within 0..lowerY and
	 * drops its fraction at the limits.
	 */
	private void clampToScreen()
	{
		int newOffset = position.getWholeX() - (GameObject.board.width / 2) + 
			bobOffset.getWholeX();
		GameObject.board.scrollTo(newOffset);
		int ypos = position.getWholeY();
		if (ypos < 0)
		{
			position.setY(0, 0);
		}
		else if (ypos > GameObject.board.lowerY)
		{
			position.setY(GameObject.board.lowerY, 0);
		}	
	}
	/**
	 * The press counters have three states: above 0 is taps since the last frame, 0 is cleared,
	 * and -1 is held past the first frame. A held key moves nothing on the frame it goes from 0 to
	 * -1, then moves 4 pixels on every frame after.
	 */
	private void handleInput(long msElapsed)
	{
		int keyDown = GameObject.board.key6Presses;				// Conventionally up and down arrows,
		int keyUp = GameObject.board.key1Presses;			// but because the phone is turned sideways,
																				// these control up and down on the
																				// screen.
		if (keyDown > 0)
		{
			position.addDelta(0, 0, 
				(keyDown * 4), 0);
			GameObject.board.key6Presses = 0;
		}
		else if (GameObject.board.key6Down)
		{
			if (keyDown == 0)
			{
				GameObject.board.key6Presses = -1;
			}
			else
			{
				position.addDelta(0, 0, 4, 0); 
			}
		}
		
		if (keyUp > 0)															// Handle and clear any repeats.
		{
			position.addDelta(0, 0, (keyUp * -4), 0);
			GameObject.board.key1Presses = 0;
		}
		else if (GameObject.board.key1Down)
		{
			if (keyUp == 0)
			{
				GameObject.board.key1Presses = -1;
			}
			else
			{
				position.addDelta(0, 0, -4, 0); 
			}
		}
		
		
		// Directionally independent speed, meaning that speed is determined
		// by active keys only. Drifting is affected by initial direction
		// though.  
		int keyLeft = GameObject.board.key2Presses;
		// key2 makes the paddle face left and key5 makes it face right. If both act on one frame,
		// the left acceleration wins through the else-if below.
		int keyRight = GameObject.board.key5Presses;
		int tLeft = 0;
		int tRight = 0;
		if (keyLeft > 0)
		{ 													// Key was pressed
			if (facingRight || keyLeft == 1)
			{													// Cancel turning, which works
				turning = false;					// in pairs of keypresses normally
			}
			tLeft = 1;									// Accelerating left
			facingRight = false;			// Change direction
			if (keyLeft > 1)					// Turning works in pairs
			{												// No one tap turns
				turning = true;
			}
			GameObject.board.key2Presses = 0;
		}
		else if (GameObject.board.key2Down)
		{														// Key still held from before
			if (keyLeft == 0)
			{													// Just to schedule 2nd repeat
				GameObject.board.key2Presses = -1;
			}
			else
			{
				turning = true;
			}
			tLeft = 1;									// Continued acceleration
			facingRight = false;
		}
		if (keyRight > 0)
		{
			if (facingRight || keyRight == 1)
			{
				turning = false;
			}
			facingRight = true;
			tRight = 1;
			if (keyRight > 1)
			{
				turning = true;
			}
			GameObject.board.key5Presses = 0;
		}
		else if (GameObject.board.key5Down)
		{
			if (keyRight == 0)
			{
				GameObject.board.key5Presses = -1;
			}
			else
			{
				turning = true;
			}
			tRight = 1;
			facingRight = true;	
		}		
		// Turning latches. Once set, it keeps accelerating the paddle the way it faces with no key
		// down, until a single tap or a reversing tap clears it.
		if (turning)
		{
			if (facingRight)
			{
				tRight = 1;
			}
			else
			{
				tLeft = 1;
			}
		}
		if (tLeft != 0)
		{
			if (velocity.getWholeX() > - MAX_TILT)
			{
				// This step is per call and is not scaled by msElapsed.
				velocity.setX(velocity.getWholeX() - 8, velocity.getFracX());
				velocity.normalize();
			}
			tilting = true;
		}
		else if(tRight != 0)
		{								
			if (velocity.getWholeX() < MAX_TILT)
			{
				velocity.setX(velocity.getWholeX() + 8, velocity.getFracX());
				velocity.normalize();
			}
			tilting = true;	
		}
		// No directional key is being pressed
		else
		{								 
			tilting = false;
			int wholeX = velocity.getWholeX();
			int fracX = velocity.getFracX();			
			// The decay has three bands. Above 30 it cuts the speed by a third per frame, so 40
			// becomes 26. From 6 to 30 it nudges the fraction toward zero by msElapsed*5 per
			// frame. At 5 or below it halves the fraction and snaps to zero once the earlier
			// fraction is under 200, so 600 goes to 300, then 150, then 0.
			if (Math.abs(wholeX) > TILT_STEP * 6)
			{
				velocity.setX((wholeX * 2) / 3, fracX);
			}
			else if (Math.abs(wholeX) > TILT_STEP)
			{
				velocity.setX(wholeX,  fracX + ((int)msElapsed * TILT_STEP * (wholeX <= 0 ? 1 :- 1)));
				velocity.normalize();
			}
			else
			{
				velocity.setX(velocity.getWholeX(), velocity.getFracX()/2);
				if (Math.abs(fracX) < 200)
				{
					velocity.setX(0, 0);
				}
			}
		}
	}
	
	public void update(long msElapsed)
	{
		if (!paused)
		{
			handleInput(msElapsed);	
			if (GameObject.board.key9Presses > 0)
			{
				fireShot();
				GameObject.board.key9Presses = 0;
			}
			if (GameObject.board.key52Pressed > 0)
			{
				GameObject.board.detonateBombs();
				GameObject.board.key52Pressed = 0;
			}
			if (GameObject.board.key55Pressed > 0)
			{
				// The counter is cleared before the jump, and the jump places the paddle anywhere
				// in the world. One randomInt(10) result of 1 destroys it; otherwise input is
				// ignored for PAUSE_MS.
				GameObject.board.key55Pressed = 0;
				GameObject.board.flashInvert();
				tilting = false;
				turning = false;
				velocity.reset();
				int newXPos = GameObject.board.randomBelow(GameObject.board.worldWidth);
				position.setAll(newXPos, 0, position.getWholeY(), 0);
				clampToScreen();
				int rand = GameObject.board.randomInt(10);
				if (rand == 1)
				{
					deactivate();
				}
				else
				{
					paused = true;
					resumeTime = System.currentTimeMillis() + PAUSE_MS;
				}
			}
		}
		else if (System.currentTimeMillis() > resumeTime)
		{
			paused = false;
		}
		// The bob runs even while paused. It moves BOB_SPEED fraction units per millisecond, about
		// 19.5 pixels per second, and stops at the limit.
		if (facingRight)
		{
			if (bobOffset.getWholeX() != maxOffset)
			{
				bobOffset.addDelta(0, (int)(BOB_SPEED * msElapsed), 0, 0);
				if (bobOffset.getWholeX() > maxOffset)
				{
					bobOffset.setX(maxOffset, 0);				
				}
			}
		}
		else
		{
			if (bobOffset.getWholeX() != minOffset)
			{
				bobOffset.addDelta(0, - (int)(BOB_SPEED * msElapsed), 0, 0);
				if (bobOffset.getWholeX() < minOffset)
				{
					bobOffset.setX(minOffset, 0);				
				}
			}
		}
		move(velocity, msElapsed);
	}
	
	
	public void deactivate()
	{
		GameObject.board.pauseSpawning();
		exploding = true;
		frame = 0;
	}
	/**
	 * The view is re-clamped after every move so scrolling follows the paddle.
	 */
	public void move(FixedPoint direction, long time)
	{
		super.move(direction, time);
		clampToScreen();
	}
	
	public void resetLevel(int startX, int startY)
	{
		position.setAll(startX, 0, startY, 0);
		velocity.reset();
		bobOffset.setAll(maxOffset, 0, 0, 0);			// Right swivel must always be the positive value.
		// This uses the inherited flag, set the same on every reset.
		visible = true;
		facingRight = true;
		turning = false;
		paused = false;
		exploding = false;
		clampToScreen();		
	}
	public void onHit(GameObject target)
	{
		// Only an unpinned target of a kind other than 0 destroys the paddle.
		if (!target.pinned && target.getKind() != 0) 
			deactivate();
	}
	
	
	protected void draw(Graphics g)
	{
		if (GameObject.board.gameOver)
		{
			return;
		}
		
		
		// Frame counts draws. It drives both the blink parity and the explosion delay, and
		// deactivate sets it back to 0.
		frame++;
		if (GameObject.board.shipLost)
		{
			if (!exploding)
			{
				return;
			}
			
			// The explosion effects spawn once, more than 8 draws after deactivate. After that,
			// draws while the ship is lost return early.
			if (frame > 8)
			{
				int exX= position.getWholeX();
				int exY = position.getWholeY();
				GameObject.board.spawnEffect(exX, exY, BlastEffect.TYPE_CIRCLE, 2000);
				GameObject.board.spawnEffect(exX - 1, exY - 1, BlastEffect.TYPE_SQUARE, 2000);
				GameObject.board.spawnEffect(exX + 1, exY + 1, BlastEffect.TYPE_SQUARE, 2000);
				exploding = false;
			}
		}
		g.setColor(GameObject.palette.getColor(ColorPalette.GRAY));
		g.drawLine(0, 3, 9, 3);
		
		int trackColor = GameObject.palette.getColor(ColorPalette.YELLOW);
					
		if (paused || GameObject.board.shipLost)
		{
			// Blink grey on even frames
			if (frame % 2 == 0)
			{
				trackColor = 0xAAAAAA;
			}
		}
		g.setColor(trackColor);
		
		// Each row holds the x start and end of one of the 4 track lines, and the left table is
		// used when facing right.
		int[][] track = left;
		if (!facingRight)
		{
			track = right;
		}
		for (int row = 0; row < STEPS; row++)
		{
			g.drawLine(track[row][0], row, track[row][1], row);
		}
		
		if(tilting)
		{
			g.setColor(GameObject.palette.getColor(ColorPalette.RED_ORANGE));
			if(facingRight)
			{
				// The flame is drawn behind the paddle, and its tip shifts by one pixel on
				// alternate frames.
				int dest = -5 + (frame % 2);
				g.drawLine(-1, 1, dest, 2);
				g.drawLine(dest, 2, -1, 3);
			}
			else
			{
				int dest = width + 6 + (frame % 2);
				g.drawLine(width, 1, dest, 2);
				g.drawLine(dest, 2, width, 3);
			
			}
		}
	}

}
