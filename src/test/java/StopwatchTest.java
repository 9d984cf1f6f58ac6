/*
 * Checks that a Stopwatch excludes paused time: the elapsed reading must hold steady through a 300
 * ms pause.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StopwatchTest {
    @Test
    public void pausedSpansAreNotCounted() throws InterruptedException {
        Stopwatch clock = new Stopwatch();
        clock.reset();
        Thread.sleep(30);
        clock.pause();
        long counted = clock.getElapsed();
        assertTrue(counted >= 30);

        Thread.sleep(300);
        assertEquals(counted, clock.getElapsed());
        clock.resume();
        // Staying below counted plus 300 after resume shows the paused span was not added.
        assertTrue(clock.getElapsed() < counted + 300);
    }
}
