/*
 * Implements the game's enemy types and its astronaut kind in one class, where the kind field
 * selects both per-frame behaviour and drawing. An init method or reset first calls setup for
 * kind, size from KIND_TABLE and points, then fills per-kind state in params, stepX/stepY,
 * velX/velY and limit. Each frame, update dispatches on kind while the drone is active and not
 * pinned by its spawn effect. A chaser uses the board to find another Drone, lowers onto it, links
 * the pair through target and owner, and carries it up; at the top it becomes the seeking kind.
 * Most kinds fire through shoot from the board's shot pool, and deactivate reports the loss to the
 * level and awards points.
 */
package com.cyvefen.defender;

import javax.microedition.lcdui.Graphics;

public class Drone extends GameObject implements GameConstants {
	/**
	 * Chase state: MODE_IDLE roams and looks for a target, MODE_ACTIVE lowers onto it, and the
	 * literal 2 rises while carrying it.
	 */
	private int mode;
	/**
	 * Picks the branch that update, draw, drawPoint, restart and onHit run, and the KIND_TABLE row
	 * used by setup.
	 */
	public int kind;
	/**
	 * Score added by deactivate; reset sets it to 0, so a destroyed astronaut adds nothing there.
	 */
	private int points;
	/**
	 * Velocity that addPoint adds to position each call; rates times elapsed go into its fraction
	 * parts.
	 */
	private FixedPoint motion = new FixedPoint();
	/**
	 * Milliseconds since the last shot, compared against limit in shoot.
	 */
	private int timer;
	private int pad;
	private static final int gravityMax = 8;
	/**
	 * Milliseconds counted for the chaser's wait before targeting and for the bob kind's 1024 ms
	 * flip.
	 */
	private long phaseTime;
	private static final int windupTime = 500;
	private static final int seekSpeed = 150;
	private static final int dashSpeed = 250;
	private static final int swoopSpeed = 200;
	private static final int fullSpeed = 1000;
	private static final int flashTime = 150;
	public static final int KIND_ASTRONAUT = 0;
	public static final int KIND_CHASE = 1;
	public static final int KIND_SEEK = 2;
	public static final int KIND_DASH = 3;
	public static final int KIND_RETREAT = 4;
	public static final int KIND_SWOOP = 5;
	public static final int KIND_ORBIT = 6;
	public static final int MODE_IDLE = 0;
	public static final int MODE_ACTIVE = 1;
	/**
	 * Width and height per kind, indexed by kind; for example KIND_DASH gets 7 by 4.
	 */
	private static final int[][] KIND_TABLE = new int[][] {
		{4, 6},
		{5, 6},
		{5, 6},
		{7, 4},
		{4, 4},
		{6, 6},
		{3, 3}
	};
	private static final int mountOffset = -10;
	private static final int hitRadius = 3;
	public static final int STATE_A = 0;
	public static final int STATE_B = 1;
	public static final int STATE_C = 2;
	private static final int dashLength = 4;
	public static final int LAYER_A = 0;
	public static final int LAYER_B = 1;
	public static final int LAYER_C = 2;
	public static final int LAYER_D = 3;
	public static final int LAYER_E = 4;
	/**
	 * Drone this chaser is lowering onto or carrying; while carried, that drone's owner points
	 * back here, and deactivate and onHit clear it.
	 */
	private Drone target;
	/**
	 * While set, updateMount keeps this drone 1 to the right of and 6 below the owner.
	 */
	public GameObject owner;
	public static final int maxFallSpeed = 1600;
	public static final int bounceCount = 2;
	public static final int FACE_LEFT = 0;
	public static final int FACE_RIGHT = 1;
	public static final int FACE_UP = 2;
	public static final int FACE_DOWN = 3;
	public static final int PHASE_A = 0;
	public static final int PHASE_B = 1;
	public static final int SIDE_A = 0;
	public static final int SIDE_B = 1;
	/**
	 * Meaning depends on kind: for the astronaut, [0] is 0 resting or 1 falling, [1] rest height,
	 * [2] fall speed; for the chaser, horizontal and vertical rate, wait time, span and absolute
	 * horizontal rate.
	 */
	public int[] params = new int[5];
	private int stepY;
	private int stepX;
	/**
	 * Dash and orbit pass velX/velY to limitTo as motion bounds; swoop uses them as
	 * per-millisecond fraction rates in updateDrift.
	 */
	private int velX;
	private int velY;
	/**
	 * Shot interval in ms; shoot lifts values under 1500 to 3000 after the first shot, and
	 * turnAround cuts it to three quarters.
	 */
	private int limit;
	private static final int gravity = 6;
	private static final int fixedOne = 1024;
	private static final int reach = 12;
	/**
	 * Returned by getKind; setup sets KIND_ENEMY and reset then overwrites it with 0.
	 */
	private int category;

	// Accelerates towards the player horizontally and towards targetY vertically.
	private void applyPush(long elapsed, int targetX, int targetY, int speedX, int speedY, int limitX, int limitY) {
		int dxWrap = wrappedDelta(position.getWholeX(), GameObject.board.cannon.position.getWholeX());
		int dyRel = targetY - position.getWholeY();
		int moveX;
		// A zero distance counts as negative, so the push is never zero on either axis.
		if (dxWrap > 0) {
			moveX = (int) (speedX * elapsed);
		} else {
			moveX = (int) (-speedX * elapsed);
		}
		int moveY;
		if (dyRel > 0) {
			moveY = (int) (speedY * elapsed);
		} else {
			moveY = (int) (-speedY * elapsed);
		}
		// Rate times elapsed is added to the fractions, e.g. speedX 3 over 20 ms adds 60; limitTo
		// then bounds the accumulated motion by limitX and limitY.
		motion.addDelta(0, moveX, 0, moveY);
		motion.limitTo(limitX, limitY);
	}

	/**
	 * Converts dist to 1024ths and caps it at speed*elapsed with dist's sign. With speed 150 and
	 * elapsed 20 the cap is 3000: dist 2 returns 2048, dist 3 (3072) returns 3000, dist -5 returns
	 * -3000.
	 */
	private int clampSpeed(int dist, int speed, long elapsed) {
		int cap = (int) (speed * elapsed);
		int scaled = dist * 1024;
		if (Math.abs(scaled) > Math.abs(cap)) {
			return dist <= 0 ? -cap : cap;
		}
		return scaled;
	}

	/**
	 * Fires at most one hazard per call, and only while isVisible() is true; timer builds up
	 * elapsed time until it passes limit.
	 */
	private void shoot(long elapsed, int spread, boolean mine) {
		int px = position.getWholeX();
		if (isVisible()) {
			timer += (int) elapsed;
			if (timer > limit) {
				// Short starting intervals apply only to the first shot; after it the interval
				// becomes 3000.
				if (limit < 1500) {
					limit = 3000;
				}
				timer = 0;
				// nextShot may return null; the shot is then skipped, but the timer has already
				// restarted.
				Hazard hazard = GameObject.board.nextShot();
				if (hazard != null) {
					if (mine) {
						// The mine path passes params[1], which for the bob kind is the restY
						// given to initRetreat.
						hazard.launchCross(px + 1, position.getWholeY() + 1, params[1]);
					} else {
						int dxWrap = wrappedDelta(px, GameObject.board.cannon.position.getWholeX());
						int dyRel = GameObject.board.cannon.position.getWholeY() - position.getWholeY();
						// Aim is a third of the offset to the cannon plus randomBelow(spread);
						// before the random part, dxWrap 30 and dyRel -9 give sx 10 and sy -3.
						int sx = dxWrap / 3 + GameObject.board.randomBelow(spread);
						int sy = dyRel / 3 + GameObject.board.randomBelow(spread);
						// A zero aim is replaced by one unit toward the cannon: along x when it is
						// level, otherwise along y.
						if (sx == 0 && sy == 0) {
							if (dyRel == 0) {
								sx = dxWrap <= 0 ? -1 : 1;
							} else {
								sy = dyRel <= 0 ? -1 : 1;
							}
						}
						hazard.launchPlus(px, position.getWholeY(), sx, sy, 5000);
					}
					GameObject.board.addSprite(hazard);
				}
			}
		}
	}

	/**
	 * All drones report collision group LAYER_C.
	 */
	public int getCollisionGroup() {
		return LAYER_C;
	}

	/**
	 * Returns category, not kind.
	 */
	public int getKind() {
		return category;
	}

	/**
	 * Astronaut behaviour: while owned it follows the owner; unowned, it starts falling once its y
	 * is below the rest height params[1], and params[2] then grows by elapsed/2 each call as fall
	 * speed.
	 */
	private void updateMount(long elapsed) {
		if (owner != null) {
			moveTo(owner.position.getWholeX() + 1, owner.position.getWholeY() + 6);
			if (owner == GameObject.board.cannon) {
				int stageY = GameObject.board.getGroundHeight(position.getWholeX());
				// Within 4 of the ground under it, the cannon releases it for 500 points; the
				// ground level becomes its new rest height.
				if (position.getWholeY() >= stageY - 4) {
					params[1] = stageY;
					owner = null;
					params[0] = 0;
					GameObject.board.addScore(500);
					GameObject.board.spawnEffect(position.getWholeX(), position.getWholeY(), BlastEffect.TYPE_SCORE_500, 4000);
					position.setY(stageY, 0);
				}
			}
		} else {
			if (params[0] == 0) {
				if (position.getWholeY() < params[1]) {
					params[0] = 1;
				}
			} else {
				// At 20 ms per call the fall speed gains 10 per call and passes maxFallSpeed on
				// the 161st call.
				params[2] = (int) (params[2] + (elapsed / 2L));
				position.addDelta(0, 0, 0, params[2]);
				if (position.getWholeY() > params[1]) {
					// Landing with a fall speed above maxFallSpeed (1600) destroys it; a slower
					// landing rests it at params[1] and clears the fall state.
					if (params[2] > maxFallSpeed) {
						deactivate();
					} else {
						position.setY(params[1], 0);
						params[0] = 0;
						params[2] = 0;
						GameObject.board.addScore(250);
					}
				}
				updateBounds();
			}
		}
	}

	/**
	 * Dash kind seeks the cannon position with no offset.
	 */
	private void updateDash(long elapsed) {
		updateSeek(elapsed, 0, 0, 2);
	}

	/**
	 * Bob kind: params[0] flips every 1024 ms of phaseTime, switching the vertical push between +4
	 * and -4 fraction units per ms.
	 */
	private void updateBob(long elapsed) {
		phaseTime += elapsed;
		if (phaseTime > 1024) {
			phaseTime = 0;
			params[0] = 1 - params[0];
		}
		int dir = params[0] != 0 ? -4 : 4;
		motion.addDelta(0, 0, 0, (int) elapsed * dir);
		// Once the whole vertical speed passes ±reach, it is reset to ±velY with the fraction
		// kept, which bounds the bob.
		if (motion.getWholeY() > reach) {
			motion.setY(velY, motion.getFracY());
		} else if (motion.getWholeY() < -reach) {
			motion.setY(-velY, motion.getFracY());
		}
		position.addPoint(motion);
		wrapHorizontal();
		wrapVertical();
		updateBounds();
		// Fires mines rather than aimed shots, so spread is not used.
		shoot(elapsed, 0, true);
	}

	private void updateChase(long elapsed) {
		switch (mode) {
		case MODE_IDLE:
			// Idle roaming: params[0] and params[1] per ms into the fractions, e.g. 10 over 20 ms
			// gives 200.
			motion.setAll(0, (int) (elapsed * params[0]), 0, (int) (elapsed * params[1]));
			phaseTime += elapsed;
			// No targeting until params[2] ms have passed; a target that is still active is kept
			// rather than searched for again.
			if (phaseTime > params[2]) {
				if (target == null || !target.isActive()) {
					target = GameObject.board.findNearestFalling(position.getWholeX());
				}
				// The chaser locks only within hitRadius (3) horizontally; x snaps onto the target
				// and the descent begins.
				if (target != null && Math.abs(target.position.getWholeX() - position.getWholeX()) < hitRadius) {
					motion.setX(0, 0);
					position.setX(target.position.getWholeX(), 0);
					mode = MODE_ACTIVE;
				}
			}
			shoot(elapsed, 4, false);
			break;
		case MODE_ACTIVE:
			// The descent goes on only while the target is active and has no owner; otherwise the
			// chaser drops back to idle.
			if (target.isActive() && target.owner == null) {
				int dy = target.position.getWholeY() - 6 - position.getWholeY();
				// Within 0..5 of the point 6 above the target it snaps there, so the exact pickup
				// test below passes in this same call.
				if (dy >= 0 && dy < 6) {
					motion.setAll(0, 0, 0, 0);
					position.setY(target.position.getWholeY() - 6, 0);
					break;
				}
				// Farther away it closes at up to |params[1]| per ms.
				motion.setY(0, clampSpeed(dy, Math.abs(params[1]), elapsed));
				break;
			} else {
				mode = MODE_IDLE;
				target = null;
				break;
			}
		case 2:
			if (target != null && target.isActive()) {
				motion.setY(0, (int) -elapsed * params[1]);
				break;
			} else {
				mode = MODE_IDLE;
				motion.setY(0, 0);
				target = null;
			}
			break;
		default:
			break;
		}
		position.addPoint(motion);
		wrapHorizontal();
		switch (mode) {
		case MODE_IDLE: {
			// Idle chasers stay at least 10 above the ground height under them.
			int limitY = GameObject.board.getGroundHeight(position.getWholeX()) - 10;
			if (position.getWholeY() > limitY) {
				position.setY(limitY, 0);
				motion.setY(0, 0);
			}
			break;
		}
		case MODE_ACTIVE:
			// Pickup makes the target owned by this drone and records the ground beneath as its
			// rest height, so updateMount follows and, once released, falls back to that level.
			if (target.position.getWholeY() - 6 == position.getWholeY()) {
				mode = 2;
				position.setX(target.position.getWholeX(), 0);
				position.setY(target.position.getWholeY() - 6, 0);
				motion.setAll(0, 0, 0, (int) elapsed * params[1]);
				target.owner = this;
				target.params[1] = GameObject.board.getGroundHeight(position.getWholeX());
			}
			break;
		case 2:
			// Reaching y 0 with the target still active destroys the target and turns this drone
			// into the seeking kind.
			if (target.isActive() && position.getWholeY() < 0) {
				position.setY(0, 0);
				turnAround();
				target.deactivate();
			}
			break;
		default:
			break;
		}
		updateBounds();
	}

	/**
	 * Seek kind: within halfPlayWidth of the cannon it closes with clampSpeed at params[4]
	 * horizontally and params[1] vertically, aiming at the cannon's y plus randomBelow(4).
	 */
	private void updateApproach(long elapsed) {
		int dxWrap = wrappedDelta(position.getWholeX(), GameObject.board.cannon.position.getWholeX());
		if (Math.abs(dxWrap) < GameObject.board.halfPlayWidth) {
			motion.setAll(0,
					clampSpeed(dxWrap, params[4], elapsed),
					0,
					clampSpeed(GameObject.board.randomBelow(4) + GameObject.board.cannon.position.getWholeY() - position.getWholeY(),
							params[1],
							elapsed));
			position.addPoint(motion);
			wrapHorizontal();
			updateBounds();
			shoot(elapsed, 4, false);
		} else {
			// Out of halfPlayWidth, it drifts at params[0] with random vertical jitter.
			motion.setAll(0, params[0], 0, GameObject.board.randomBelow(50));
			move(motion, elapsed);
		}
	}

	/**
	 * Swoop kind moves at fixed per-ms rates with no acceleration, e.g. velX 6 over 50 ms adds 300
	 * to the x fraction, wrapping on both axes.
	 */
	private void updateDrift(long elapsed) {
		position.addDelta(0, (int) (velX * elapsed), 0, (int) (velY * elapsed));
		wrapHorizontal();
		wrapVertical();
		updateBounds();
	}

	public void update(long elapsed) {
		// Drones held by their spawn effect (pinned) and inactive ones do not move.
		if (active && !pinned) {
			switch (kind) {
			case KIND_ASTRONAUT:
				updateMount(elapsed);
				break;
			case KIND_CHASE:
				updateChase(elapsed);
				break;
			case KIND_SEEK:
				updateApproach(elapsed);
				break;
			case KIND_DASH:
				updateDash(elapsed);
				break;
			case KIND_RETREAT:
				updateBob(elapsed);
				break;
			case KIND_SWOOP:
				updateDrift(elapsed);
				break;
			case KIND_ORBIT:
				updateFlash(elapsed);
				break;
			default:
				break;
			}
		}
	}

	private void updateFlash(long elapsed) {
		updateSeek(elapsed, params[0], params[1], 8);
	}

	/**
	 * Sets up an astronaut: kind 0, no points, category 0, hidden, unowned and resting at y.
	 */
	public void reset(int x, int y) {
		setup(x, y, 0, 0);
		category = 0;
		visible = false;
		owner = null;
		params[0] = 0;
		params[1] = y;
		params[2] = 0;
		params[3] = 0;
	}

	/**
	 * Each init method starts here; kind must be 0..6 to index KIND_TABLE.
	 */
	private void setup(int x, int y, int kind, int points) {
		category = KIND_ENEMY;
		this.kind = kind;
		this.points = points;
		setSize(KIND_TABLE[kind][0], KIND_TABLE[kind][1]);
		moveTo(x, y);
	}

	/**
	 * Dash kind worth 200; step values are accelerations and vel values the motion bounds used by
	 * updateSeek.
	 */
	public void initDash(int x, int y, int stepX, int stepY, int velX, int velY, int limit) {
		setup(x, y, 3, 200);
		this.velX = velX;
		this.velY = velY;
		this.stepY = stepY;
		this.stepX = stepX;
		this.limit = limit;
		warpIn(x, y, 1000);
	}

	/**
	 * Bob kind worth 250, starting with a random shot timer and a negative horizontal fraction
	 * motion.
	 */
	public void initRetreat(int x, int y, int limit, int restY) {
		setup(x, y, 4, 250);
		params[0] = 0;
		params[1] = restY;
		this.limit = limit;
		timer = GameObject.board.randomInt(1024);
		motion.setAll(0, -800, 0, 4);
		warpIn(x, y, 1000);
	}

	/**
	 * Chaser worth 150; params[4] keeps |speedX| so turnAround can scale it.
	 */
	public void initChase(int x, int y, int speedX, int limitY, int waitTime, int limit, int span) {
		setup(x, y, 1, 150);
		warpIn(x, y, 1000);
		mode = MODE_IDLE;
		timer = 0;
		phaseTime = 0;
		params[0] = speedX;
		params[4] = Math.abs(speedX);
		params[1] = limitY;
		this.limit = limit;
		params[3] = span;
		params[2] = waitTime;
		target = null;
	}

	/**
	 * Turns a chaser into the seeking kind: speed rises by half, capped at 35, and reverses, e.g.
	 * params[4] 20 and params[0] 20 become 30 and -30; limit 2000 becomes 1500.
	 */
	public void turnAround() {
		setup(position.getWholeX(), position.getWholeY(), 2, 150);
		timer = 0;
		phaseTime = 0;
		int min = Math.min(params[4] * 3 / 2, 35);
		params[0] = min * (params[0] <= 0 ? 1 : -1);
		params[4] = min;
		params[1] = params[1] * 3 / 2;
		limit = limit * 3 / 4;
	}

	/**
	 * Swoop kind worth 1000 with random ±6 horizontal and ±1 vertical rates.
	 */
	public void initSwoop(int x, int y) {
		setup(x, y, 5, 1000);
		velX = GameObject.board.randomBelow(2) != 0 ? -6 : 6;
		velY = GameObject.board.randomBelow(2) != 0 ? -1 : 1;
		warpIn(x, y, 1000);
		motion.setAll(0, 500, 0, 0);
	}

	/**
	 * Orbit kind aims at the cannon plus offsets from randomBelow(6) kept in params[0] and
	 * params[1]; unlike the other inits it does not call warpIn.
	 */
	public void initOrbit(int x, int y, int stepX, int stepY, int velX, int velY, int limit) {
		setup(x, y, 6, 150);
		this.velX = velX;
		this.velY = velY;
		this.stepY = stepY;
		this.stepX = stepX;
		this.limit = limit;
		params[0] = GameObject.board.randomBelow(6);
		params[1] = GameObject.board.randomBelow(6);
	}

	/**
	 * Accelerates toward the cannon plus the offset, clamps vertically instead of wrapping, then
	 * fires aimed shots with spread 2.
	 */
	private void updateSeek(long elapsed, int offX, int offY, int extra) {
		applyPush(elapsed,
				GameObject.board.cannon.position.getWholeX() + offX,
				GameObject.board.cannon.position.getWholeY() + offY,
				stepX,
				stepY,
				velX,
				velY);
		position.addPoint(motion);
		wrapHorizontal();
		clampVertical();
		updateBounds();
		shoot(elapsed, 2, false);
	}

	public void deactivate() {
		super.deactivate();
		GameObject.board.spawnEffect(position.getWholeX(), position.getWholeY(), BlastEffect.TYPE_SQUARE, 0);
		if (target != null) {
			target.owner = null;
			target = null;
		}
		// An astronaut loss updates spawns; every other kind except dash counts as a kill.
		if (kind == KIND_ASTRONAUT) {
			GameObject.board.level.updateSpawns();
		} else if (kind != KIND_DASH) {
			GameObject.board.level.onEnemyKilled();
		}
		// points are added to the score only when non-zero.
		if (points != 0) {
			GameObject.board.addScore(points);
		}
	}

	/**
	 * Drops the astronaut to one past the ground height under it, unowned and resting.
	 */
	private void resetOwner() {
		owner = null;
		position.setAll(position.getWholeX(), 0, GameObject.board.getGroundHeight(position.getWholeX()) + 1, 0);
		params[0] = 0;
	}

	/**
	 * Re-initialises a drone in place by kind; dash drones are switched off instead.
	 */
	public void restart() {
		switch (kind) {
		case KIND_ASTRONAUT:
			resetOwner();
			break;
		case KIND_CHASE:
			initSearch();
			break;
		case KIND_SEEK:
			initLock();
			break;
		case KIND_DASH:
			setActive(false);
			break;
		case KIND_RETREAT:
		case KIND_SWOOP:
		case KIND_ORBIT:
			initIdle();
			break;
		default:
			break;
		}
	}

	/**
	 * Replays the spawn effect at the current spot and randomises the shot timer.
	 */
	private void initIdle() {
		warpIn(position.getWholeX(), position.getWholeY(), 1000);
		timer = GameObject.board.randomInt(1024);
	}

	/**
	 * Re-creates a chaser at y 5 in idle mode; it keeps its params and limit.
	 */
	private void initSearch() {
		target = null;
		int px = position.getWholeX();
		setup(px, 5, 1, 150);
		mode = MODE_IDLE;
		timer = 0;
		phaseTime = 0;
		warpIn(px, position.getWholeY(), 1000);
	}

	/**
	 * Like initSearch, but then switches to the seeking kind; size and points stay those of the
	 * chaser.
	 */
	private void initLock() {
		initSearch();
		kind = 2;
	}

	/**
	 * An astronaut is never destroyed by a hit: it is caught only by the cannon and only while
	 * falling. Every other kind is deactivated.
	 */
	public void onHit(GameObject other) {
		switch (kind) {
		case KIND_ASTRONAUT:
			if (other != GameObject.board.cannon) {
				break;
			}
			if (params[0] == 1) {
				this.owner = other;
				GameObject.board.addScore(500);
				GameObject.board.spawnEffect(position.getWholeX() - 5, position.getWholeY(), BlastEffect.TYPE_SCORE_500, 4000);
			}
			return;
		case KIND_CHASE:
			if (target != null) {
				target.owner = null;
			}
			break;
		case KIND_SWOOP:
			// Spawns at least one; with wave 2 it spawns randomInt(2) + 3.
			int max = Math.max(1, GameObject.board.randomInt(2) + GameObject.board.level.wave + 1);
			for (int n = 0; n < max; n++) {
				GameObject.board.level.spawnAt(position.getWholeX() + GameObject.board.randomBelow(5), position.getWholeY() + GameObject.board.randomBelow(5));
			}
			break;
		default:
			break;
		}
		deactivate();
	}

	/**
	 * Unlike the idle search, this does not check distance or snap x; it goes straight to the
	 * descent.
	 */
	public void acquireTarget() {
		target = GameObject.board.findNearestFalling(position.getWholeX());
		if (target != null) {
			mode = MODE_ACTIVE;
		}
	}

	/**
	 * Draws a glyph of a few pixels per kind at (x, y).
	 */
	protected void drawPoint(Graphics g, int x, int y) {
		switch (kind) {
		case KIND_ASTRONAUT:
			g.drawLine(x, y, x, y + 2);
			return;
		case KIND_CHASE:
			g.drawLine(x - 1, y + 1, x, y);
			g.drawLine(x + 1, y + 1, x + 1, y + 1);
			return;
		case KIND_SEEK:
			g.drawLine(x - 1, y + 1, x + 1, y + 1);
			g.drawLine(x, y, x, y - 1);
			return;
		case KIND_DASH:
			g.drawRect(x, y, 2, 1);
			return;
		case KIND_RETREAT:
			g.drawRect(x, y, 2, 2);
			return;
		case KIND_SWOOP:
			g.drawLine(x - 1, y, x, y - 1);
			g.drawLine(x, y + 1, x + 1, y);
			return;
		case KIND_ORBIT:
			g.drawLine(x, y - 1, x, y - 1);
			g.drawLine(x - 1, y, x, y);
			return;
		default:
			return;
		}
	}

	public void draw(Graphics g) {
		// Shapes are drawn at small offsets from the origin; DARK_GREEN is a default that each
		// kind overrides.
		if (isActive() && !pinned) {
			g.setColor(GameObject.palette.getColor(ColorPalette.DARK_GREEN));
			switch (kind) {
			case KIND_ASTRONAUT:
				g.setColor(GameObject.palette.getColor(ColorPalette.ORANGE));
				g.fillRect(0, 1, 3, 3);
				g.drawLine(1, 0, 1, 5);
				g.setColor(0);
				g.drawLine(1, 1, 1, 1);
				return;
			case KIND_CHASE:
				g.setColor(GameObject.palette.getColor(ColorPalette.CYAN));
				g.drawLine(1, 0, 4, 0);
				g.drawLine(0, 1, 5, 1);
				g.drawLine(2, 2, 2, 4);
				g.drawLine(3, 2, 3, 4);
				g.drawLine(0, 4, 2, 2);
				g.drawLine(5, 4, 3, 2);
				return;
			case KIND_SEEK:
				g.setColor(GameObject.palette.getColor(ColorPalette.BRIGHT_GREEN));
				g.drawLine(2, 0, 2, 4);
				g.drawLine(1, 0, 3, 0);
				g.drawLine(0, 1, 0, 2);
				g.drawLine(4, 1, 4, 2);
				g.drawLine(3, 3, 4, 4);
				g.drawLine(1, 3, 0, 4);
				g.setColor(16711680);
				g.drawLine(2, 0, 2, 2);
				return;
			case KIND_DASH:
				g.setColor(GameObject.palette.getColor(ColorPalette.LIGHT_YELLOW));
				g.drawRect(2, 0, 4, 3);
				g.drawLine(4, 1, 4, 3);
				g.drawLine(1, 1, 0, 2);
				g.drawLine(7, 1, 8, 2);
				g.drawLine(1, 3, 7, 3);
				return;
			case KIND_RETREAT:
				g.setColor(GameObject.palette.getColor(ColorPalette.RED));
				// The red block sits above or below depending on the sign of the vertical motion.
				if (motion.getWholeY() > 0) {
					g.fillRect(1, -2, 4, 4);
				} else {
					g.fillRect(1, 2, 4, 4);
				}
				g.setColor(GameObject.palette.getColor(ColorPalette.DARK_GREEN));
				g.drawRect(0, 0, 4, 4);
				g.drawRect(1, 1, 2, 2);
				return;
			case KIND_SWOOP:
				g.setColor(GameObject.palette.getColor(ColorPalette.WHITE));
				g.drawLine(3, 0, 3, 6);
				g.drawLine(0, 3, 6, 3);
				g.drawLine(1, 1, 1, 1);
				g.drawLine(5, 5, 5, 5);
				g.drawLine(1, 5, 1, 5);
				g.drawLine(5, 1, 5, 1);
				return;
			case KIND_ORBIT:
				g.setColor(GameObject.palette.getColor(ColorPalette.DARK_ORANGE));
				g.drawLine(2, 0, 2, 3);
				g.drawLine(1, 2, 3, 2);
				g.drawLine(0, 3, 4, 3);
				return;
			default:
				return;
			}
		}
	}

	// Starts the spawn-in effect if x lies in the visible area; the drone stays pinned until it finishes.
	private void warpIn(int x, int y, int duration) {
		// If the spawn effect cannot be started, the drone stays unpinned and updates at once.
		if ((x > GameObject.board.viewX && x < GameObject.board.viewRight
				|| GameObject.board.wrapped && x > 0 && x < GameObject.board.wrapOffset)
				&& GameObject.board.spawnOwnedEffect(x, y, BlastEffect.TYPE_SHRINK, duration, this)) {
			pinned = true;
		}
	}
}
