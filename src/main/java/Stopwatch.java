/**
 * A simple stopwatch for tracking elapsed time.
 */
public class Stopwatch {
    long elapsed;
    long startTime;
    long lastTick;
    boolean paused;

    /**
     * Reset the stopwatch to zero and start counting.
     */
    public void reset() {
        // resume unpauses and restarts the tick base; zeroing elapsed then discards the old
        // running interval.
        resume();
        lastTick = System.currentTimeMillis();
        elapsed = 0L;
    }

    /**
     * Start or resume counting.
     */
    public void resume() {
        // Banks a running interval first; a paused stopwatch has none.
        getElapsed();
        lastTick = System.currentTimeMillis();
        paused = false;
    }

    /**
     * Pause counting.
     */
    public void pause() {
        // Banks the running interval before pausing; resume later resets lastTick, so the paused
        // span is never counted.
        getElapsed();
        paused = true;
    }

    /**
     * Get the total elapsed milliseconds.
     *
     * @return elapsed time in milliseconds
     */
    public long getElapsed() {
        if (!paused) {
            long now = System.currentTimeMillis();
            elapsed += (now - lastTick);
            lastTick = now;
        }
        return elapsed;
    }
}
