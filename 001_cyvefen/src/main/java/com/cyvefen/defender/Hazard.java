package com.cyvefen.defender;

import javax.microedition.lcdui.Graphics;

/**
 * World hazard with three modes, each set up by its own launch method.
 */
public class Hazard extends GameObject
{
	private static final int MAX_SPEED = 100;
	private static final int INITIAL_VELOCITY = 100;
	private static final int MAX_TRAVEL = 80;
	private static final int SPIKE_LENGTH = 15;
	private static final int ACCELERATION = 85;

	public static final byte KIND_LASER = 0; // LINE
	public static final byte KIND_PLUS = 1; // '+'
	public static final byte KIND_CROSS = 2; // 'X'

	/**
	 * Indicates the object mode: either laser, plus, or cross.
	 */
	public static final int MODE_LASER = 0;
	public static final int MODE_PLUS = 1;
	public static final int MODE_CROSS = 2;
	public static final int MODE_COUNT = 3;

	/**
	 * The width of the laser's bounding box.
	 */
	public static final int ARM_LENGTH = 25;

	/**
	 * The following parameters are needed by each mode:
	 * 
	 * <pre>
	 * {
	 *     group_id,
	 *     color,
	 *     width,
	 *     height
	 * }
	 * </pre>
	 */
	private static final int[][] MODE_PARAMS = { { 1, COLOR_WHITE, ARM_LENGTH, 6 }, // LASER
			{ 2, COLOR_WHITE, 3, 3 }, // PLUS
			{ 2, 0x0fffffff, 3, 3 }, // CROSS
	};

	/**
	 * Tracks the state of the unit, including the current mode, offset
	 * and speed.
	 */
	private int mode;
	/**
	 * Plus mode: {vx, vy, remaining life}. Laser mode: {accumulated speed, base offset,
	 * direction +1/-1, current offset}. Cross mode: index 2 is the remaining life.
	 */
	private int[] state = new int[4];

	/**
	 * Updates the bounding box.
	 */
	public void updateBounds()
	{
		// Bounds are centred on the position.
		left = position.getWholeX() - halfWidth;
		top = position.getWholeY() - halfHeight;
		right = left + width;
		bottom = top + height;
	}

	public void checkVisible(int edge_min, int edge_max, boolean wrapping)
	{
		switch (mode) {
		case MODE_LASER:
			// A laser always counts as visible.
			visible = true;
			return;
		case MODE_PLUS:
		case MODE_CROSS:
			super.checkVisible(edge_min, edge_max, wrapping);
			return;
		default:
			visible = false;
			return;
		}
	}

	public int getCollisionGroup()
	{
		// Lasers are in group 1; plus and cross are in group 2.
		return MODE_PARAMS[mode][0];
	}

	public int getKind()
	{
		// onHit uses kind 2 so that lasers ignore other hazards.
		return 2;
	}

	private void updatePlus(long delta)
	{
		// "If the unit moves off-screen, immediately deactivate it."
		int y = position.getWholeY();
		if (y < 0 || y > board.groundY) {
			setActive(false);
		}

		// "Update the v(t) (velocity as a function of time) and p(t) (position
		// as a function of time) values."
		else {
			// Life goes down by elapsed time and the hazard ends once life drops below zero. A
			// life of 0 therefore lasts until the next nonzero delta.
			state[2] -= delta;
			if (state[2] < 0) {
				setActive(false);
				return;
			}
			position.addDelta(0, (int) (state[0] * delta), 0, (int) (state[1]
					* delta));

			// "Handle horizontal wrapping, and update bounds to match new
			// position."
			position.setX(board.wrapX(position.getWholeX()), position
					.getFracX());
			updateBounds();
		}

	}

	private void updateLaser(long delta)
	{
		// Accelerate in the current direction, then derive the offset from
		// the accumulated speed.
		state[0] += delta * ACCELERATION * state[2];
		state[3] = state[0] / 1024;

		// Update the position of the laser relative to the cannon.
		int armLength = state[1] + state[3];
		// Placed relative to the cannon's x on every update, with y left unchanged.
		moveTo(board.wrapX(board.cannon.position.getWholeX() + armLength), position
				.getWholeY());

		// Deactivate the unit when it goes too far from the cannon.
		if (Math.abs(armLength) > 90) {
			setActive(false);
		}
	}

	private void updateCross(long delta)
	{
		state[2] -= delta;
		if (state[2] < 0) {
			setActive(false);
		}
	}

	public void update(long delta)
	{
		if (!active)
			return;

		switch (mode) {
		case MODE_LASER:
			updateLaser(delta);
			break;
		case MODE_PLUS:
			updatePlus(delta);
			break;
		case MODE_CROSS:
			updateCross(delta);
			break;
		}
	}

	/**
	 * Sets up a plus-style unit and initializes the basic mode information.
	 * 
	 * @param x
	 *            The position of the object in world space.
	 * @param y
	 *            The y-position of the object.
	 * @param vx
	 *            The initial horizontal velocity.
	 * @param vy
	 *            The initial vertical velocity.
	 * @param life
	 *            The life before the object is deactivated.
	 */
	public void launchPlus(int x, int y, int vx, int vy, int life)
	{
		resetMode(x, y, MODE_PLUS);
		state[0] = vx;
		state[1] = vy;
		state[2] = life;
	}

	private void resetMode(int x, int y, int _mode)
	{
		mode = _mode;
		// The size is set before moveTo so the new bounds use this mode's dimensions.
		setSize(MODE_PARAMS[mode][2], MODE_PARAMS[mode][3]);
		moveTo(x, y);

		// Default initial speed.
		state[0] = INITIAL_VELOCITY;
	}

	/**
	 * Sets up a laser-style unit and initializes information.
	 * 
	 * @param y
	 *            The y-position of the laser.
	 * @param offset
	 *            The initial x offset of the laser from the cannon.
	 * @param right
	 *            The direction of travel. If true, the laser
	 *            moves to the right.
	 */
	public void launchLaser(int y, int offset, boolean right)
	{
		// x is 0 because updateLaser repositions the laser from the cannon.
		resetMode(0, y, MODE_LASER);
		state[0] = 0;
		state[1] = offset;
		state[2] = right ? 1 : -1;

		// Adjust half-width to depend on the direction.
		if (right) {
			// With width 25, rightward bounds span x-25 to x; otherwise they span x to x+25.
			halfWidth = width;
		} else {
			halfWidth = 0;
		}
	}

	/**
	 * Sets up a cross-style unit and initializes the basic mode information.
	 * 
	 * @param x
	 *            The position of the object in world space.
	 * @param y
	 *            The y-position of the object.
	 * @param life
	 *            The life before the object is deactivated.
	 */
	public void launchCross(int x, int y, int life)
	{
		resetMode(x, y, MODE_CROSS);
		state[2] = life;
	}

	public void onHit(GameObject obj)
	{

		// "The behavior on-hit depends on the object mode.
		// A laser is deactivated by objects of another kind that are not
		// pinned; other units are deactivated only by the cannon."
		if (mode == MODE_LASER) {
			// Lasers ignore other hazards and pinned objects.
			if (obj.getKind() != 2
					&& !obj.pinned) {
				setActive(false);
			}
		} else if (obj == board.cannon) {
			setActive(false);
		}
	}

	protected void draw(Graphics g)
	{
		g.setColor(board.inverted ? COLOR_BLACK : MODE_PARAMS[mode][1]);
		int x = position.getWholeX();
		int y = position.getWholeY();

		switch (mode) {
		case MODE_LASER: {
			// "The laser drawing is split up into multiple parts depending on
			// its speed.
			//
			// The "sweep" part of the laser gets progressively larger as the
			// speed increases.

			// Below 15 pixels only a solid line is drawn, running opposite the offset.
			if (Math.abs(state[3]) < SPIKE_LENGTH) {
				// "With low velocity, only the short sweep line is drawn."
				g.drawLine(0, 1, -state[3], 1);

			} else {
				// The solid base ends 15 pixels against the direction and the dotted tip extends
				// half the offset past it. With direction 1 and offset 20, the base ends at -15
				// and the tip at -25.
				int vx = -state[2] * SPIKE_LENGTH;

				// vx represents the base of the spike, but can still be used
				// to calculate the tip.
				int tx = vx - state[3] / 2;

				g.drawLine(0, 1, vx, 1);

				g.setStrokeStyle(Graphics.DOTTED);

				g.drawLine(vx, 1, tx, 1);

				// The solid stroke is restored so later drawing is unaffected.
				g.setStrokeStyle(Graphics.SOLID);
			}
		}
			break;
		case MODE_PLUS:
			g.drawLine(-1, 0, 1, 0);
			g.drawLine(0, -1, 0, 1);
			break;
		case MODE_CROSS:
			// getColor returns only RGB, so subtracting from white gives the contrasting colour:
			// white becomes black and black becomes white.
			g.setColor(COLOR_WHITE - g.getColor());

			g.drawLine(0, 0, 2, 2);
			g.drawLine(0, 2, 2, 0);

			g.setColor(board.inverted ? COLOR_BLACK : MODE_PARAMS[mode][1]);

			g.drawLine(-1, -1, 1, 1);
			g.drawLine(-1, 1, 1, -1);

			break;
		}
	}
}
