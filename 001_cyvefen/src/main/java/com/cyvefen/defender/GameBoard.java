/*
 * Runs one game session over a horizontally scrolling world six screens wide. It owns fixed pools
 * of shots, drones and blast effects and files active objects into three sprite layers. update
 * advances the WaveController, tests the main layer against the ship layer for hits, steps each
 * layer, and handles lost lives, level summaries and game over. paint redraws a cached HUD strip,
 * then the terrain and the layers shifted by viewX. Pooled objects are reused in place:
 * findFreeSlot hands out inactive ones, addSprite activates them into a layer slot, and
 * updateSprites frees that slot once they go inactive.
 */
package com.cyvefen.defender;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameBoard implements GameConstants {
  /**
   * cornerX is (screenWidth - CORNER_SIZE) / 2, the left edge that centres this width on the
   * screen.
   */
  private static final int CORNER_SIZE = 40;


  /**
   * Width of the left HUD column that holds the life and bomb icons; the top bar and its contents
   * start to its right.
   */
  public static final int HUD_WIDTH = 17;
  public static final int TOP_BAR_HEIGHT = 20;
  /**
   * Row of the horizontal line under the HUD, which is the last row of the HUD_HEIGHT-tall buffer.
   */
  public static final int HUD_TOP_MARGIN = 21;
  public static final int HUD_BOTTOM_MARGIN = 22;


  private static final int MAX_BUILDINGS = 10;

  public static final byte SPEED_LEVEL = 6;

  private static final int MAX_SHOTS_HALF = 20;

  /**
   * Overlay text is anchored at its bottom centre, so each y value given in paint is the bottom
   * edge of a line.
   */
  private static final int TEXT_ANCHOR = Graphics.HCENTER | Graphics.BOTTOM;

  /**
   * Pool sizes cap how many shots, drones and effects can exist at once; when a pool has no
   * inactive member, the matching next* method returns null.
   */
  private static final int SHOT_POOL_SIZE = 25;
  private static final int DRONE_POOL_SIZE = 60;
  private static final int EFFECT_POOL_SIZE = 15;
  /**
   * Layer capacities for addSprite. The main layer holds 30 entries while the drone pool holds 60,
   * so addSprite can fail while pool members are still free.
   */
  private static final int SHIP_SLOTS = 20;
  private static final int SPRITE_SLOTS = 30;
  private static final int EFFECT_SLOTS = 10;


  /**
   * Value that params[0] must hold for a drone to count in findNearestFalling.
   */
  private static final int RESTING = 0;

  /**
   * Time after pauseSpawning before update spends a life or ends the game.
   */
  private static final int DEATH_PAUSE_MS = 2200;


  // instance members
  public int width;
  public int centerX;
  public int pivotX;
  public int playWidth;
  public int marginX;
  public int viewTargetX;
  public int groundY;
  public int worldWidth;
  public int scrollLimit;
  public boolean active;
  public int lowerY;
  public boolean inverted = false;
  /**
   * Current up or down state of each key, kept by setKeyState.
   */
  public boolean key6Down, key1Down, key5Down, key2Down, key9Down;
  /**
   * Press counts since the last resetLevelState; setKeyState restarts a negative count at 1
   * instead of adding to it.
   */
  public int key6Presses, key1Presses, key2Presses, key5Presses, key9Presses;
  /**
   * Latches set to 1 by a press of any key in their group and cleared only by resetLevelState.
   */
  public int key52Pressed;
  public int key55Pressed;
  /**
   * Set by scrollTo. viewRight is viewX plus the screen width and can pass worldWidth; when it
   * does, wrapped is true and wrapOffset holds the overhang.
   */
  public int viewX, viewRight, wrapOffset, cameraMinX;
  public boolean wrapped;
  /**
   * While true, update freezes the ship and main layers until pauseEndTime.
   */
  public boolean shipLost;
  public int smartBombs;
  public int extraLives;
  public int score;
  public Paddle cannon;
  public WaveController level;
  public boolean gameOver;


  private HighScoreCanvas listener;
  private Random random;
  public int halfPlayWidth;
  private int slotLeft, slotRight, buttonWidth;
  private int topY;
  private int bottomY;
  private int cornerX;
  /**
   * Pools are filled once by createPools and never shrink; deactivateAll relies on every entry
   * being non-null.
   */
  private Hazard[] shots = new Hazard[SHOT_POOL_SIZE];
  private Drone[] drones = new Drone[DRONE_POOL_SIZE];
  /**
   * Layer arrays hold active objects by slot, and null marks a free slot.
   */
  private GameObject[] shipSprites = new GameObject[SHIP_SLOTS];
  private GameObject[] sprites = new GameObject[SPRITE_SLOTS];
  private GameObject[] effectSprites = new GameObject[EFFECT_SLOTS];
  private ValueHistory terrain;
  private BlastEffect[] effects = new BlastEffect[EFFECT_POOL_SIZE];
  private int screenWidth, screenBottom;
  private Image buffer;
  private Graphics bufferGraphics;
  private Font smallFont;
  private Font largeFont;
  private HighScores highScores;
  private long levelEndTime;
  private int bonus, savedCount, bonusPerSaved;
  private boolean flipColors;
  /**
   * Terrain sample index where the visible stretch starts, rewritten on each drawTerrain call.
   */
  private int cachedIndex;
  /**
   * hudDirty repaints the life and bomb column on the next paint; redrawAll forces the top bar
   * redraw outside its every-fourth-frame cycle.
   */
  private boolean hudDirty, redrawAll;
  private int frameCount;
  /**
   * Cached decimal form of score, so paint does not rebuild it each frame.
   */
  private String scoreText;
  /**
   * Score thresholds that must be exceeded to earn the next extra life or smart bomb.
   */
  private int nextLifeScore, nextBombScore;


  private long pauseEndTime;
  private String levelTitle;
  private boolean levelCleared;


  public GameBoard(int width, int height, HighScoreCanvas listener) {
    scoreText = "0";
    palette = new ColorPalette(this);


    this.listener = listener;
    screenWidth = width;
    // The bottom 12 pixels are left for the score line. For a 176 by 208 screen: screenBottom 196,
    // groundY 174, bottomY 186, lowerY 168, worldWidth 1056 and scrollLimit 880.
    screenBottom = height - 12;
    this.width = screenWidth;
    centerX = width / 2;
    groundY = screenBottom - 22;
    bottomY = groundY + 12;
    lowerY = groundY - 4 - 2;
    worldWidth = width * 6;
    scrollLimit = worldWidth - width;

    try {
      buffer = Image.createImage(screenWidth, HUD_HEIGHT);
      bufferGraphics = buffer.getGraphics();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // layout values used while painting
    playWidth = screenWidth - HUD_WIDTH;
    // Same 176 pixel example: playWidth 159, halfPlayWidth 79, buttonWidth 26, slotLeft 66,
    // slotRight 92, marginX 440, viewTargetX 616 and cornerX 68.
    halfPlayWidth = playWidth / 2;
    buttonWidth = playWidth / 6;
    slotLeft = (playWidth - buttonWidth) / 2;
    slotRight = slotLeft + buttonWidth;
    marginX = (worldWidth - this.width) / 2;
    viewTargetX = worldWidth - marginX;
    cornerX = (screenWidth - CORNER_SIZE) / 2;

    // set static reference
    GameObject.board = this;

    // Seeded from the clock, so random sequences differ between runs.
    random = new Random(System.currentTimeMillis());


    // initialize terrain
    terrain = new ValueHistory();
    int defaultHeight = groundY - 5;
    terrain.loadSamples(TERRAIN_HEIGHTS, defaultHeight, worldWidth);
    // Extra sample just past the right edge at the default height, so drawTerrain has a point
    // beyond worldWidth before it wraps back to sample 0.
    terrain.addSample(worldWidth + 5, defaultHeight);


    topY = groundY - 22;
    level = new WaveController(this);

    // high scores
    highScores = new HighScores(HIGHSCORE_STORE_NAME, HIGHSCORE_LIMIT);
    highScores.load(DEFAULT_HIGHSCORE_NAMES, DEFAULT_HIGHSCORE_VALUES);

    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    // Pools and the cannon must exist before reset, because resetLevelState calls
    // cannon.resetLevel and deactivateAll touches every pool entry.
    createPools();
    cannon = new Paddle();
    addSprite(cannon);

    reset();
  }

  /**
   * A threshold counts only when score goes strictly above it, and each call grants at most one
   * life and one bomb. From 14900, adding 200 gives 15100, one life and a next threshold of 30000.
   * A single jump past two thresholds pays the second on a later call.
   */
  public void addScore(int value) {
    score += value;
    if (score > nextLifeScore) {
      nextLifeScore += EXTRA_LIFE_SCORE;
      ++extraLives;
      hudDirty = true;
    }
    if (score > nextBombScore) {
      nextBombScore += BOMB_SCORE_STEP;
      ++smartBombs;
      hudDirty = true;
    }
    scoreText = String.valueOf(score);
  }

  /**
   * Empties a layer: each held object is deactivated and its slot set to null.
   */
  private void releaseAll(GameObject[] array) {
    for (int i = 0; i < array.length; ++i) {
      if (array[i] != null) {
        array[i].setActive(false);
        array[i] = null;
      }
    }
  }

  /**
   * Deactivates every pool member but keeps it in the pool for reuse; entries must not be null.
   */
  private void deactivateAll(GameObject[] array) {
    for (int i = 0; i < array.length; ++i) {
      array[i].setActive(false);
    }
  }

  /**
   * Draws the ground in the palette's green as a polyline two pixels thick, in world coordinates
   * (paint has already translated by -viewX). It starts at the sample findIndex gives for viewX
   * and stops after the first point past viewRight. When the view wraps, it carries on from sample
   * 0 shifted right by worldWidth, joined to the last point drawn, up to the start index.
   */
  private void drawTerrain(Graphics g, int color) {
    g.setColor(GameObject.palette.getColor(ColorPalette.GREEN));
    {
      cachedIndex = terrain.findIndex(viewX, 0);
      int lastX = terrain.samples[cachedIndex][0];
      int lastY = terrain.samples[cachedIndex][1];
      for (int i = cachedIndex + 1; i < terrain.count; ++i) {
        int x = terrain.samples[i][0];
        int y = terrain.samples[i][1];

        g.drawLine(x, y, lastX, lastY);
        g.drawLine(x, y - 1, lastX, lastY - 1);

        lastX = x;
        lastY = y;

        if (lastX > viewRight) {
          break;
        }
      }
      if (wrapped) {
        for (int i = 0; i < cachedIndex; ++i) {
          int x = terrain.samples[i][0] + worldWidth;
          int y = terrain.samples[i][1];

          g.drawLine(x, y, lastX, lastY);
          g.drawLine(x, y - 1, lastX, lastY - 1);

          lastX = x;
          lastY = y;

          if (lastX > viewRight) {
            break;
          }
        }
      }
    }
  }

  /**
   * Paints into the HUD buffer right of the icon column. It draws an outline buttonWidth wide,
   * centred in playWidth, then erases its side edges between rows 2 and TOP_BAR_HEIGHT - 3,
   * leaving only the corners. Every main-layer sprite except ship kinds is then drawn with
   * paintWrapped, with the cannon last, in coordinates shifted by HUD_WIDTH; the shift is undone
   * at the end.
   */
  private void drawTopBar(Graphics g, int lineColor, int bgColor) {
    g.setColor(bgColor);
    g.fillRect(HUD_WIDTH, 0, playWidth, HUD_TOP_MARGIN);
    g.translate(HUD_WIDTH, 0);
    g.setColor(lineColor);
    g.drawRect(slotLeft, 0, buttonWidth, TOP_BAR_HEIGHT);
    g.setColor(bgColor);
    g.drawLine(slotLeft, 2, slotLeft, TOP_BAR_HEIGHT - 3);
    g.drawLine(slotRight, 2, slotRight, TOP_BAR_HEIGHT - 3);
    g.setColor(lineColor);

    for (int i = 0, count = sprites.length; i < count; ++i) {
      GameObject sprite = sprites[i];
      if (sprite == null || sprite.getKind() == KIND_SHIP) {
        continue;
      }
      sprite.paintWrapped(g);
    }

    cannon.paintWrapped(g);
    g.translate(-HUD_WIDTH, 0);
  }

  /**
   * Icons stack downward 4 pixels apart, lives at x 2 and bombs at x 10, at most five of each;
   * counts above five still draw five.
   */
  private void drawLifeIcons(Graphics g, int lineColor, int bgColor) {
    g.setColor(bgColor);
    g.fillRect(0, 0, HUD_WIDTH, HUD_TOP_MARGIN);
    g.setColor(lineColor);
    int limit = Math.min(extraLives, 5);
    int x = 2;
    int y = 1;
    for (int i = 0; i < limit; ++i, y += 4) {
      g.drawLine(x, y, x + 1, y);
      g.drawLine(x - 1, y + 1, x + 4, y + 1);
      g.drawLine(x, y + 2, x + 2, y + 2);
    }
    limit = Math.min(smartBombs, 5);
    x = 10;
    y = 1;
    for (int i = 0; i < limit; ++i, y += 4) {
      g.drawLine(x, y + 1, x + 1, y);
      g.drawLine(x + 1, y + 2, x + 2, y + 2);
      g.drawLine(x + 2, y, x + 4, y + 2);
      g.drawLine(x + 4, y, x + 4, y);
    }
  }

  /** Also called by the FinishGameTask inner class */
  private void finishGame(boolean deferHighScore) {
    // With true, it only runs a collection and schedules FinishGameTask for 3000 ms later, which
    // calls back with false on the timer thread. With false, it removes the game commands and
    // shows score entry when findRank places the score, or the plain list with rank -1 when
    // findRank returns -1.
    if (deferHighScore) {
      System.gc();
      Timer timer = new Timer();
      timer.schedule(new FinishGameTask(this, timer), 3000);
    } else {
      listener.removeGameCommands();


      int insertIndex = highScores.findRank(score);
      if (insertIndex != -1) {
        listener.showScoreEntry(score);
      } else {
        listener.showHighScores(-1);
      }
    }
  }

  /**
   * Returns the main-layer drone nearest in plain x distance, with no wrap across the world edge.
   * It must be active, of kind TYPE_NONE, with no owner and params[0] at RESTING. Ties keep the
   * lower slot, and null comes back when nothing qualifies or everything is 10000 or more away.
   * Non-ship entries are cast to Drone.
   */
  public Drone findNearestFalling(int x) {
    int nearestDist = 10000;
    Drone nearest = null;
    for (int i = 0; i < SPRITE_SLOTS; i++) {
      GameObject sprite = sprites[i];
      if (sprite == null || !sprite.isActive() || sprite.getKind() == KIND_SHIP) {
        continue;
      }
      Drone prowler = (Drone) sprite;
      if (prowler.kind != TYPE_NONE
          || prowler.owner != null
          || prowler.params[0] != RESTING) {
        continue;
      }
      int dist = Math.abs(x - prowler.position.getWholeX());
      if (dist < nearestDist) {
        nearestDist = dist;
        nearest = prowler;
      }
    }
    return nearest;
  }

  public boolean spawnEffect(int x, int y, int type, int duration) {
    // No owner, so init rather than initChained sets the effect up.
    return spawnOwnedEffect(x, y, type, duration, null);
  }

  /**
   * Takes the first inactive BlastEffect from the pool and adds it with addSprite. If addSprite
   * finds no room, the effect is deactivated again so its pool entry stays free, and false is
   * returned; false also means the pool is exhausted.
   */
  public boolean spawnOwnedEffect(int x, int y, int type, int duration, GameObject owner) {
    BlastEffect effect = (BlastEffect) findFreeSlot(effects);
    if (effect == null) {
      return false;
    }
    if (owner == null) {
      effect.init(x, y, type, duration);
    } else {
      effect.initChained(x, y, type, duration, owner);
    }
    if (!addSprite(effect)) {
      effect.setActive(false);
      return false;
    }
    return true;
  }

  public boolean spawnChaser(int x, int y, int speedX, int limitY, int waitTime, int limit,
      int span) {
    // False means either no free drone or no free layer slot.
    Drone chaser = nextDrone();
    if (chaser == null) {
      return false;
    }
    chaser.initChase(x, y, speedX, limitY, waitTime, limit, span);
    return addSprite(chaser);
  }

  /**
   * Gives 0 to mod - 1 for positive mod, because the remainder's magnitude is below mod. With
   * nextInt -7 and mod 5, the remainder is -2 and the result 2.
   */
  public int randomInt(int mod) {
    return Math.abs(random.nextInt() % mod);
  }

  public Drone nextDrone() {
    return (Drone) findFreeSlot(drones);
  }

  public Hazard nextShot() {
    return (Hazard) findFreeSlot(shots);
  }

  public BlastEffect nextEffect() {
    return (BlastEffect) findFreeSlot(effects);
  }

  /**
   * Returns the first non-null, inactive entry without marking it used, so repeated calls before
   * addSprite return the same object; null when every entry is active or null.
   */
  public GameObject findFreeSlot(GameObject[] array) {
    for (int i = 0, length = array.length; i < length; ++i) {
      if (array[i] == null || array[i].isActive()) {
        continue;
      }
      return array[i];
    }
    return null;
  }

  public HighScores getHighScores() {
    return highScores;
  }

  public int getGroundHeight(int x) {
    return terrain.valueAt(x);
  }

  /**
   * Unlike randomInt, the sign follows nextInt, so the range is -(mod - 1) to mod - 1: nextInt -7
   * with mod 5 gives -2.
   */
  public int randomBelow(int mod) {
    int rand = random.nextInt();
    return rand % mod;
  }

  /**
   * Corrects by one world width only, so x must lie within one width outside 0..worldWidth, and
   * worldWidth itself is kept. With worldWidth 1056, -10 becomes 1046 and 1060 becomes 4.
   */
  public int wrapX(int x) {
    if (x < 0) {
      x += worldWidth;
    } else if (x > worldWidth) {
      x -= worldWidth;
    }
    return x;
  }

  /**
   * A press bumps the key's counter and sets its Down flag; a release only clears the flag. Codes
   * 9, 49 and 51 share one counter and flag.
   */
  public void setKeyState(int key, boolean pressed) {
    switch (key) {
      case 2:
        if (pressed) {
          key2Presses = key2Presses < 0 ? 1 : key2Presses + 1;
        }
        key2Down = pressed;
        break;
      case 6:
        if (pressed) {
          key6Presses = key6Presses < 0 ? 1 : key6Presses + 1;
        }
        key6Down = pressed;
        break;
      case 5:
        if (pressed) {
          key5Presses = key5Presses < 0 ? 1 : key5Presses + 1;
        }
        key5Down = pressed;
        break;
      case 1:
        if (pressed) {
          key1Presses = key1Presses < 0 ? 1 : key1Presses + 1;
        }
        this.key1Down = pressed;
        break;
      case 9:
      case 49:
      case 51:
        if (pressed) {
          key9Presses = key9Presses < 0 ? 1 : key9Presses + 1;
        }
        key9Down = pressed;
        break;
      case 50:

        // Key 50 toggles the inverted scheme only on monochrome displays, and forces a full HUD
        // redraw.
        if (pressed && !DefenderMidlet.isColorDisplay) {
          inverted = !inverted;
          hudDirty = true;
          redrawAll = true;
        }
        break;
      case 52:
      case 53:
      case 54:
        // These groups only latch; nothing here clears them except resetLevelState.
        if (pressed) {
          key52Pressed = 1;
        }
        break;
      case 55:
      case 56:
      case 57:
        if (pressed) {
          key55Pressed = 1;
        }
        break;
      default:
    }
  }

  /**
   * Visibility is refreshed against the view before update. A sprite that reports inactive
   * afterwards loses its slot, which frees the slot for addSprite while the object stays in its
   * pool.
   */
  private void updateSprites(GameObject[] array, long delta) {
    for (int i = 0, length = array.length; i < length; ++i) {
      GameObject sprite = array[i];
      if (sprite == null) {
        continue;
      }
      sprite.checkVisible(viewX, viewRight, wrapped);
      sprite.update(delta);
      if (!sprite.isActive()) {
        array[i] = null;
      }
    }
  }

  /**
   * Drones are left alone here, so callers decide whether to deactivate or restart them.
   */
  private void resetLevelState() {
    cannon.resetLevel(50, 30);

    key52Pressed = 0;
    key55Pressed = 0;

    key9Presses = key5Presses = key2Presses = key1Presses = key6Presses = 0;
    // Zero is a multiple of 4, so the next paint redraws the top bar.
    frameCount = 0;
    hudDirty = true;
    redrawAll = true;
    flipColors = false;
    shipLost = false;
    levelCleared = false;

    // Clear shots
    deactivateAll(shots);

    // Remove ship-kind sprites
    for (int i = 0; i < SPRITE_SLOTS; i++) {
      GameObject item = sprites[i];
      // Only active ship-kind entries leave the main layer here; inactive ones are cleared later
      // by updateSprites.
      if (item != null && item.isActive() && item.getKind() == KIND_SHIP) {
        item.setActive(false);
        sprites[i] = null;
      }
    }

    // Deactivate Effects. Their warp-ins end with them, so the drones they pinned are released, as
    // an effect's expiry does.
    deactivateAll(effects);
    for (int i = 0; i < DRONE_POOL_SIZE; i++) {
      drones[i].pinned = false;
    }

    // Release effect sprites
    releaseAll(effectSprites);
  }

  public void saveScore(String playerName) {
    // The returned rank is passed on so the list can show where the new entry landed.
    int rank = highScores.insert(playerName, score);
    highScores.save();
    listener.showHighScores(rank);
  }

  public void update(long delta) {
    if (gameOver) {
      // Post-decrement: from 30, this fires on the 31st call after triggerGameOver. The counter
      // then keeps falling below zero, so finishGame runs once.
      if (gameOverTimer-- == 0) {
        finishGame(true);
      }
      return;
    }
    long now = System.currentTimeMillis();
    if (levelCleared) {
      // The summary stays up until LEVEL_PASS_DELAY_MS has passed, and nothing is updated
      // meanwhile.
      if (now <= levelEndTime) {
        return;
      }

      // Start the next wave once the level summary has been shown
      levelCleared = false;
      // Every main-layer sprite is dropped before the next wave; resetLevelState then clears
      // shots, ship-kind sprites and effects.
      for (int i = 0; i < sprites.length; i++) {
        GameObject item = sprites[i];
        if (item == null) {
          continue;
        }
        item.setActive(false);
        sprites[i] = null;
      }
      resetLevelState();

      level.nextWave();
    }

    if (level.shouldAdvance(now)) {
      level.advanceStage(now);
      level.spawnStage();
    } else if (level.isWaveCleared()) {
      // bonusPerSaved is POINTS_PER_SAVE times the wave, capped at MAX_BONUS_MULTIPLIER. Wave 3
      // with 4 in level.pendingSpawns gives 300 each and 1200 in all, and from wave 5 on each is
      // worth 500. The rest of this call still runs, and the next call waits on levelEndTime.
      levelTitle = new StringBuffer().append("Level ").append(level.wave).append(" passed").toString();
      levelCleared = true;
      levelEndTime = now + LEVEL_PASS_DELAY_MS;
      savedCount = level.pendingSpawns;
      bonusPerSaved = POINTS_PER_SAVE * Math.min(level.wave, MAX_BONUS_MULTIPLIER);
      bonus = savedCount * bonusPerSaved;
      addScore(bonus);
    }

    // Hit tests and sprite updates run only while the ship is not lost; after pauseSpawning these
    // layers stand still until pauseEndTime.
    if (!shipLost) {
      level.spawnBonus(now);

      // Collision Detection
      for (int i = 0; i < SPRITE_SLOTS; i++) {
        GameObject sprite = sprites[i];
        if (sprite == null || !sprite.isActive()) {
          continue;
        }

        // Each sprite hits at most one ship sprite per frame, from the highest slot down. Both
        // sides get onHit before anything moves.
        for (int j = SHIP_SLOTS - 1; j > -1; j--) {
          GameObject shipSprite = shipSprites[j];
          if (shipSprite == null || !shipSprite.isActive()) {
            continue;
          }

          if (sprite.collidesWith(shipSprite)) {
            sprite.onHit(shipSprite);
            shipSprite.onHit(sprite);
            break;
          }
        }
      }

      updateSprites(shipSprites, delta);
      updateSprites(sprites, delta);
    } else if (now > pauseEndTime) {
      // After the pause, a spare life resets the level state and timers; without one, the
      // game-over countdown starts.
      if (extraLives > 0) {
        --extraLives;
        hudDirty = true;
        resetLevelState();

        // reset level timers
        level.resetTimers();


        // Only active drones of kind TYPE_ONE or TYPE_NONE are restarted, and the rest keep
        // their state.
        for (int i = 0; i < drones.length; i++) {
          Drone p = drones[i];
          if (p == null
              || !p.isActive()
              || (p.getKind() != TYPE_ONE && p.getKind() != TYPE_NONE)) {
            continue;
          }
          p.restart();
        }
      } else {
        triggerGameOver();
      }
    }

    // Effects keep animating through the death pause.
    updateSprites(effectSprites, delta);
  }

  /**
   * Fills each pool once with fresh objects; deactivateAll and findFreeSlot rely on pool entries
   * being non-null.
   */
  private void createPools() {
    // Initialize drones
    for(int i = 0; i < DRONE_POOL_SIZE; i++) {
      drones[i] = new Drone();
    }

    // Initialize shots
    for (int i = 0; i < SHOT_POOL_SIZE; i++) {
      shots[i] = new Hazard();
    }

    // Initialize effects.

    for (int i = 0; i < EFFECT_POOL_SIZE; i++) {
      effects[i] = new BlastEffect();
    }
  }

  /**
   * Layer 0 goes to effectSprites, 1 to shipSprites, 2 to sprites. Any other layer, or a full array,
   * returns false without activating. Nothing checks for duplicates, so adding the same object
   * twice takes two slots.
   */
  public boolean addSprite(GameObject sprite) {
    GameObject[] targetArray = null;
    switch (sprite.getCollisionGroup()) {
      case STATE_IDLE:
        targetArray = effectSprites;
        break;
      case STATE_ACTIVE:
        targetArray = shipSprites;
        break;
      case KIND_SHIP:
        targetArray = sprites;
        break;
    }
    if (targetArray != null) {
      // The first null slot wins, so lower slots fill first.
      for (int i = 0, length = targetArray.length; i < length; ++i) {
        if (targetArray[i] == null) {
          targetArray[i] = sprite;
          sprite.setActive(true);
          return true;
        }
      }
    }
    return false;
  }

  public void paint(Graphics g) {
    try {
      // Colors
      int backgroundColor = inverted ? 0xFFFFFF : 0x000000;
      int foregroundColor = inverted ? 0x000000 : 0xFFFFFF;

      // For one frame the pair swaps. From white on black, the background becomes 0xFFFFFF and the
      // foreground 0xFFFFFF - 0xFFFFFF = 0. inverted is flipped for the drawing calls and flipped
      // back at the end.
      if (flipColors) {
        backgroundColor = foregroundColor;
        foregroundColor = 0xFFFFFF - foregroundColor;
        inverted = !inverted;
      }
      // frameCount++ is evaluated first, so it counts every frame; the top bar is redrawn on
      // frames 0, 4, 8 and so on, or at once when redrawAll is set.
      if (frameCount++ % 4 == 0 || redrawAll) {
        drawTopBar(bufferGraphics, foregroundColor, backgroundColor);
        redrawAll = false;
        g.setColor(foregroundColor);

        // These lines use the buffer's current colour, which drawTopBar left at the line colour.
        bufferGraphics.drawLine(0, HUD_TOP_MARGIN, worldWidth, HUD_TOP_MARGIN);
        bufferGraphics.drawLine(HUD_WIDTH, 0, HUD_WIDTH, HUD_TOP_MARGIN);
      }

      if (hudDirty) {
        hudDirty = false;
        drawLifeIcons(bufferGraphics, foregroundColor, backgroundColor);
      }

      // The buffer holds only the HUD strip; the play area below it is cleared and redrawn in full
      // every frame.
      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

      g.setClip(0, HUD_HEIGHT, worldWidth, bottomY);


      g.setColor(backgroundColor);

      g.fillRect(0, HUD_HEIGHT, worldWidth, bottomY);

      // Maps world coordinates to the screen: a sprite at world x equal to viewX lands at screen x
      // 0, and y 0 lands at the top of the play area.
      g.translate(-viewX, HUD_HEIGHT);



      drawTerrain(g, foregroundColor);

      // Layer order decides overlap: the ship layer is drawn first, and effects last, on top.
      drawSprites(shipSprites, g);
      drawSprites(sprites, g);
      drawSprites(effectSprites, g);

      g.translate(viewX, -HUD_HEIGHT);

      g.setFont(smallFont);
      g.setColor(foregroundColor);
      // The score sits at screenBottom, in the 12 pixel strip the constructor leaves below it.
      g.drawString(scoreText, centerX, screenBottom, Graphics.HCENTER | Graphics.TOP);

      if (gameOver) {
        g.setColor(foregroundColor);
        g.setFont(largeFont);

        g.drawString("Game Over", centerX, HUD_HEIGHT + groundY / 2 - 8, TEXT_ANCHOR);
        g.drawString(new StringBuffer().append("Score: ").append(score).toString(),
            centerX, HUD_HEIGHT + groundY / 2 + 8, TEXT_ANCHOR);
      } else if (levelCleared) {
        g.setColor(foregroundColor);
        g.setFont(largeFont);
        g.drawString(levelTitle, centerX, HUD_HEIGHT + groundY / 2 - 10, TEXT_ANCHOR);
        g.drawString(
            new StringBuffer()
                .append(savedCount)
                .append(" saved x ")
                .append(bonusPerSaved)
                .toString(),
            centerX,
            HUD_HEIGHT + groundY / 2 + 6,
            TEXT_ANCHOR);
        g.drawString(new StringBuffer().append("Bonus: ").append(bonus).toString(), centerX,
            HUD_HEIGHT + groundY / 2 + 18, TEXT_ANCHOR);
      }
      if (flipColors) {
        // Restores inverted and marks the icon column dirty, so it is repainted in normal colours
        // next frame.
        inverted = !inverted;
        flipColors = false;
        hudDirty = true;
      }
    } catch (Exception ex) {
      // Any exception is printed and the rest of the frame is skipped.
      ex.printStackTrace();
    }
  }

  /**
   * Only entries whose isVisible() is true are painted.
   */
  private void drawSprites(GameObject[] array, Graphics g) {
    for (GameObject elem : array) {
      if (elem == null || !elem.isVisible()) {
        continue;
      }
      elem.paintOffset(g, wrapped);
    }
  }

  /**
   * Starts a new game: score thresholds go back to their first steps, and every drone and
   * main-layer sprite is released before wave 1 starts. gameOver is cleared last.
   */
  public void reset() {
    score = 0;
    nextLifeScore = EXTRA_LIFE_SCORE;
    nextBombScore = BOMB_SCORE_STEP;
    scoreText = "0";
    extraLives = 2;
    smartBombs = 3;
    levelTitle = "Level 1";

    resetLevelState();

    deactivateAll(drones);

    releaseAll(sprites);
    level.startWave(1);

    gameOver = false;
  }

  public void pauseSpawning() {
    // Only marks the ship lost and sets when the pause ends; update does the rest.
    shipLost = true;
    pauseEndTime = System.currentTimeMillis() + DEATH_PAUSE_MS;
  }

  void scrollTo(int x) {
    // With worldWidth 1056 and width 176, x 950 gives viewRight 1126, wrapped true (950 > 880) and
    // wrapOffset 70, while viewTargetX becomes wrapX(950 - 440) = 510.
    this.viewX = wrapX(x);
    viewTargetX = wrapX(viewX - marginX);
    viewRight = viewX + width;

    wrapped = viewX > scrollLimit;
    if (wrapped) {
      wrapOffset = viewRight - worldWidth;
    }
  }

  /** Called when no extra lives remain */
  private void triggerGameOver() {
    gameOver = true;
    // update counts this down once per call before finishing the game.
    gameOverTimer = 30;
  }

  /** SmartBomb Logic */
  public void detonateBombs() {
    // Does nothing without bombs. Otherwise it flashes the colors for one frame and removes
    // sprites of kind 1 whose isVisible() is true.
    if (smartBombs > 0) {
      --smartBombs;

      flashInvert();

      for (int i = 0, spriteCount = sprites.length; i < spriteCount; ++i) {
        GameObject sprite = sprites[i];
        if (sprite == null
            || sprite.getKind() != KIND_ENEMY
            || !sprite.isVisible()) {
          continue;
        }
        sprite.deactivate();
      }
    }
  }

  /**
   * Runs once on its Timer thread after the delay set in finishGame, and completes the game with
   * deferHighScore false.
   */
  static class FinishGameTask extends TimerTask {
    private final GameBoard board;
    private final Timer timer;

    FinishGameTask(GameBoard board, Timer timer) {
      this.board = board;
      this.timer = timer;
    }

    public void run() {
      // This is the timer's only task, so its thread can end.
      timer.cancel();
      board.finishGame(false);
    }
  }

  /**
   * Sets the flags the next paint uses to swap colours for one frame and repaint the icons.
   */
  public void flashInvert() {
    hudDirty = true;
    flipColors = true;
  }
  /**
   * Built in the constructor with this board.
   */
  private ColorPalette palette;
  /**
   * Update calls left before finishGame; set by triggerGameOver.
   */
  private int gameOverTimer;
}
