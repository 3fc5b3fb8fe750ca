package com.cyvefen.defender;

/**
 * WaveController determines at what point and in what manner new baddies should spawn.
 */
public class WaveController implements GameConstants
{
    private GameBoard game;
    public int wave;
    public int stage;
    public int pendingSpawns;
    public int remainingEnemies;

    private long nextStageTime;
    private long nextSpecialTime;
    private long lastEventTime;

    public boolean finished;
    public boolean waveCleared;

    /**
     * In each row, [0] is the delay in ms before the stage is due, [1] the number of single
     * spawns, [2] the number of formations of three, and [3] the number of swoopers. Row 0's delay
     * also times the first bonus spawn.
     */
    int[][] stages;

    /**
     * Scales a base interval by the wave number, not going below a minimum.
     */
    private int difficultyDelay(int baseInterval, int step, int minInterval)
    {
        // Callers pass a negative step, so intervals shrink each wave down to the minimum. For
        // (8000, -500, 4000), wave 3 gives 6500, and wave 8 onward gives 4000.
        return Math.max((baseInterval + (step * wave)), minInterval);
    }

    /**
     * Checks if the wave has been cleared.
     */
    private void checkWaveClear()
    {
        if (finished && remainingEnemies == 0)
        {
            waveCleared = true;
        }
    }

    /**
     * Spawns some enemies.
     */
    private void spawnBatch()
    {
        // Up to 10 drones. A null from nextDrone skips that slot. Only drones that were added
        // count as pending, and they are not added to remainingEnemies.
        for (int i = 0; i < 10; ++i)
        {
            Drone s = game.nextDrone();
            if (s != null)
            {
                int x = game.randomInt(game.worldWidth);
                s.reset(x, game.getGroundHeight(x));

                if( game.addSprite(s) )
                {
                    pendingSpawns++;
                }
            }
        }
    }

    /**
     * Spawns an extra enemy once the bonus timer has passed.
     */
    public void spawnBonus(long time)
    {
        if (time > nextSpecialTime)
        {
            // once every 15 sec.
            nextSpecialTime = time + 15000;
            Drone s = game.nextDrone();
            if (s != null){
                // The delay at wave 1 is 3700. From wave 7 on it is held at 2000.
                s.initDash(game.randomInt(game.worldWidth), 20, 10, 3, 12, 2, difficultyDelay(4000, -300, 2000));
                game.addSprite(s);
            }
        }
    }

    /**
     * Starts the next wave.
     */
    public void nextWave()
    {
        startWave(wave + 1);
    }

    /**
     * Move on to the next stage in the wave.  Ends wave when no more stages.
     */
    public void advanceStage(long time)
    {
        // stage stays one ahead of the row just spawned: spawnStage reads stages[stage - 1], while
        // the next due time uses stages[stage][0]. With 4 rows, reaching stage 4 finishes the
        // wave.
        ++stage;
        if (stage >= stages.length)
        {
            finished = true;
        }
        else
        {
            nextStageTime = time + stages[stage][0];
        }
    }

    /**
     * Counts down a pending spawn; when none are left, the cannon is
     * deactivated and a new batch is spawned.
     */
    public void updateSpawns()
    {
        // The cannon is deactivated and a new batch spawned only when pendingSpawns reaches zero.
        // If nothing is pending, this happens on every call.
        if (pendingSpawns > 0)
        {
            // Decrement one pending spawn each time we see
            // a new update.
            --pendingSpawns;
        }

        if (pendingSpawns == 0)
        {
            game.cannon.deactivate();
            spawnBatch();
        }
    }

    /**
     * Call when killing a drone
     */
    public void onEnemyKilled()
    {
        // Clamped so the count never goes below zero.
        if (remainingEnemies > 0)
        {
            --remainingEnemies;
        }
        checkWaveClear();
    }

    /**
     * Spawns a formation of three enemies.
     */
    private void spawnFormation()
    {
        int cx = game.randomInt(game.worldWidth);

        for (int n = 0; n < 3; ++n)
        {
            Drone s = game.nextDrone();
            if (s != null){
                s.initRetreat(
                    cx + game.randomBelow(8),
                    (game.groundY * n / 3) + game.randomBelow(10),
                    Math.max(1000, (3000 + (wave * -100) + game.randomBelow(500))),
                    10000);
                if( game.addSprite(s) )
                {
                    ++remainingEnemies;
                }
            }
        }
    }

    /**
     * Spawns the enemies described by the current stage.
     */
    public void spawnStage()
    {
        // stage is 1-based here: stage 1 spawns row 0.
        int[] desc = stages[stage - 1];

        int shiftTime = difficultyDelay(5000, -300, 3000);
        int delayTime = difficultyDelay(8000, -500, 4000);

        for (int i = 0; i < desc[1]; ++i)
        {
            if (game.spawnChaser(
                game.randomBelow(game.worldWidth), 0,
                (game.randomBelow(2) % 2 != 0 ? -4 : 4 ),
                6,
                delayTime + game.randomBelow(500),
                shiftTime + game.randomBelow(500),
                16 ) )
            {
                ++remainingEnemies;
            }
        }
        for (int i = 0; i < desc[2]; ++i)
        {
            spawnFormation();
        }
        for (int i = 0; i < desc[3]; ++i)
        {
            spawnSwarm();
        }



    }

    /**
     * Spawns a single swooping enemy.
     */
    private void spawnSwarm()
    {
        Drone s = game.nextDrone();
        if (s != null)
        {
            s.initSwoop(game.randomInt(game.worldWidth), 40);
            if (game.addSprite(s))
            {
                ++remainingEnemies;
            }
        }
    }

    /**
     * Spawns an orbiting drone at a given coordinate
     */
    public void spawnAt(int x, int y)
    {
        Drone s = game.nextDrone();
        if (s != null)
        {
            s.initOrbit(x, y, 3, 2, 8, 1, difficultyDelay(8000, -500, 3000));
            if (game.addSprite(s))
            {
                ++remainingEnemies;
            }
        }
    }

    /**
     * Checks to see if the wave currently running has met some threshold to be cleared.
     * @return A boolean indicating whether the wave is over.
     */
    public boolean isWaveCleared()
    {
        return waveCleared;
    }

    /**
     * Determines if the next stage of the wave should be spawned.
     * @return A boolean indicating if the next stage is due.
     */
    public boolean shouldAdvance(long time)
    {
        // With no counted enemies left, the next stage is due at once. The assignment also resets
        // a negative count to 0 and always compares true. Nothing advances once finished is set.
        return !finished && (remainingEnemies <= 0 ? (remainingEnemies = 0) == 0 : time > nextStageTime);
    }

    /**
     * Resets the time until the next stage and the next bonus spawn.
     */
    public void resetTimers()
    {
        if (!finished)
        {
            // Indexing by stage is valid here because advanceStage sets finished before stage can
            // reach stages.length.
            nextStageTime = System.currentTimeMillis() + stages[stage][0];
        }
        nextSpecialTime = System.currentTimeMillis() + 15000;
    }

    /**
     * Starts a new wave.
     */
    public void startWave(int newWave)
    {
        wave = newWave;
        // With remainingEnemies at 0, shouldAdvance reports true right away.
        stage = 1;
        nextStageTime = System.currentTimeMillis();
        finished = false;
        waveCleared = false;
        remainingEnemies = 0;
        pendingSpawns = 0;

        // Waves past LEVEL_TABLE reuse WAVE_TABLE. newWave must be at least 1, because wave 0
        // would index -1.
        if (wave > LEVEL_TABLE.length)
        {
            stages = WAVE_TABLE;
        }
        else
        {
            stages = LEVEL_TABLE[wave - 1];
        }
        // The first bonus comes stages[0][0] ms after the wave starts.
        nextSpecialTime = nextStageTime + stages[0][0];

        // An initial batch fills pendingSpawns before any stage spawns.
        spawnBatch();
    }

    public WaveController(GameBoard _game)
    {
        game = _game;
    }
}
