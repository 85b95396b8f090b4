package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the server stand-in, and letting the main looper and background work run. */
public class Host {

    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the background threads for ms of both clocks. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    /** Runs as {@link #run} until the condition holds; false if it did not within ms. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms; t += 10) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
