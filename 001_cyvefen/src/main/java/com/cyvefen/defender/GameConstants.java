/*
 * Holds shared constants that GameBoard takes in by implementing this interface. They cover
 * high-score defaults, scoring steps, and the layer and kind codes that addSprite and the drone
 * checks switch on. They also hold wave and level tables and terrain sample values. Several names
 * share one number, so a value can mean a layer or a sprite kind depending on where it is read.
 */
package com.cyvefen.defender;

public interface GameConstants {


  public static final int TOP_BAR_OFFSET = 12;


  public static final int LANE_COUNT_A = 2;


  public static final int MAX_LIVES = 3;
  public static final int HIGHSCORE_SLOTS = 10;

  public static final int SHIELD_DURATION = 4;
  public static final int TURRET_RELOAD = 30;

  /**
   * Record store name and entry limit passed to HighScores in GameBoard's constructor.
   */
  public static final String HIGHSCORE_STORE_NAME = "highscores";
  public static final int HIGHSCORE_LIMIT = HIGHSCORE_SLOTS;



  public static final int MAX_ENEMY_TYPES = 8;

  /**
   * Ten names paired with ten descending scores, one pair per HIGHSCORE_SLOTS entry, passed to
   * HighScores.load.
   */
  public static final String[] DEFAULT_HIGHSCORE_NAMES = new String[] {
      "Midway", "Midway", "Midway", "Midway", "Midway", "Midway", "Midway", "Midway", "Midway",
      "Midway"
  };

  public static final int[] DEFAULT_HIGHSCORE_VALUES =
      new int[] {20000, 15000, 12000, 10000, 8000, 5000, 3000, 2000, 1000, 500};


  /**
   * Each counted save is worth POINTS_PER_SAVE times the wave number capped at this: 100 at wave
   * 1, 500 from wave 5 on.
   */
  public static final int MAX_BONUS_MULTIPLIER = 5;
  public static final int POINTS_PER_SAVE = 100;
  /**
   * addScore awards a life each time score passes the next multiple of 15000, and a bomb at each
   * multiple of 10000.
   */
  public static final int EXTRA_LIFE_SCORE = 15000;
  public static final int BOMB_SCORE_STEP = 10000;
  /**
   * How long GameBoard.update shows the level summary before the next wave.
   */
  public static final int LEVEL_PASS_DELAY_MS = 3500;



  /**
   * STATE_NONE and STATE_IDLE share 0, so addSprite routes both to the effect layer.
   */
  public static final int STATE_NONE = 0;
  public static final int STATE_IDLE = 0;
  /**
   * addSprite reads collision group 1 as the ship layer and 2 (KIND_SHIP) as the main layer.
   */
  public static final int STATE_ACTIVE = 1;

  /**
   * As kinds, KIND_SHIP entries are skipped by the top bar and findNearestFalling and removed by
   * resetLevelState, while visible KIND_ENEMY entries are what detonateBombs removes.
   */
  public static final int KIND_ENEMY = 1;
  public static final int KIND_SHIP = 2;
  public static final int KIND_BOMB = 3;


  public static final int LEVEL_SCORE_BASE = 10000;
  public static final int SCORE_SMALL = 1000;
  public static final int SCORE_MEDIUM = 3000;

  public static final int OFFSCREEN_MARGIN_SMALL = -100;
  public static final int SPAWN_INTERVAL_SHORT = 500;
  public static final int SPAWN_DELAY_SHORT = 2000;

  /**
   * After a lost life, only TYPE_NONE and TYPE_ONE drones are restarted, and findNearestFalling
   * accepts only TYPE_NONE.
   */
  public static final int TYPE_NONE = 0;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_ONE = 1;



  public static final int DIRECTION_RIGHT = 1;
  public static final int DIRECTION_UP = 3;
  public static final int DIRECTION_LEFT = 2;

  public static final int HIT_RADIUS = 8;
  public static final int MIN_LEVEL = 1;


  public static final int SCORE_BONUS_TIER = 8000;

  public static final int OFFSCREEN_MARGIN_LARGE = -500;

  public static final int SPAWN_DELAY_LONG = 3000;
  public static final int SPAWN_DELAY_MEDIUM = 4000;
  public static final int OFFSCREEN_MARGIN_MEDIUM = -300;

  public static final int BONUS_THRESHOLD = 5000;


  public static final int FALL_SPEED_OFFSET = -300;
  public static final int SCORE_TIER_C = 3000;
  public static final int SCORE_TIER_D = 500;
  public static final int SCORE_TIER_E = 8000;
  public static final int FALL_SPEED_LIMIT = -500;
  public static final int SCORE_TIER_F = 4000;
  public static final int SCORE_TIER_G = 2000;
  public static final int CHAIN_LENGTH = 6;
  public static final int ROWS_COUNT = 4;
  public static final int COLUMNS_COUNT = 3;



  public static final int ENEMY_LANES = 2;
  public static final int BLAST_RADIUS = 3;

  public static final int BLAST_DURATION = 4;
  public static final int WAVE_SIZE = ENEMY_LANES;


  /**
   * Opens with a one-value row, followed by rows whose first value is 0 or a multiple of 5000.
   */
  public static final int[][] WAVE_TABLE = new int[][] {new int[] {70000}, new int[] {0, 8, ENEMY_LANES, ENEMY_LANES},
      new int[] {15000, 8, ENEMY_LANES, 1},
      new int[] {15000, 8, 1, 1},
      new int[] {10000, 12, 1, 1}
  };

  /**
   * Five entries, each built the same way as WAVE_TABLE.
   */
  public static final int[][][] LEVEL_TABLE = new int[][][] {
      new int[][] {new int[] {90000}, new int[] {0, 2, 0, 0},
          new int[] {10000, 4, 0, 0}
      },
      new int[][] {new int[] {60000}, new int[] {0, 6, 1, 1},
          new int[] {10000, 5, 0, 0},
          new int[] {15000, 5, 0, 0}
      },
      new int[][] {new int[] {50000}, new int[] {0, 8, 1, 2},
          new int[] {5000, 5, 0, 0},
          new int[] {10000, 10, 1, 0}
      },
      new int[][] {new int[] {40000}, new int[] {0, 6, 1, 1},
          new int[] {10000, 10, 1, 1},
          new int[] {15000, 6, 0, 0}
      },
      new int[][] {new int[] {60000}, new int[] {0, 10, 2, 2},
          new int[] {15000, 8, 0, 0, 0},
          new int[] {10000, 8, 0, 0, 0}
      }
  };
  public static final int SCORE_TIER_H = 15000;
  /**
   * Height of the HUD buffer and the y where the play area starts in paint.
   */
  public static final int HUD_HEIGHT = 22;
  /**
   * Passed with a default height and worldWidth to terrain.loadSamples; the 36 values rise from 20
   * to 535.
   */
  public static final int[] TERRAIN_HEIGHTS = new int[] {20, 30, 50, 55, 70, 78, 110, 115, 140, 150, 155,
      162, 190, 201, 230, 245, 260, 270, 300, 311, 330, 336, 390, 400, 408, 415, 430, 435, 445, 448,
      460, 475, 500, 510, 522, 535};
  public static final int TERRAIN_STEP = 4;
  public static final int TERRAIN_MIN = 10;
  public static final int TERRAIN_MAX = 30;
  public static final int TERRAIN_SEED = 57;
  public static final int TERRAIN_PADDING = 10;

}
