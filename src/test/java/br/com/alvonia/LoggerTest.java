/*
 * Checks Logger's routing under Robolectric by forcing its private static slf4jAvailable flag
 * through reflection and reading what ShadowLog captured for a tag. With the flag true, nothing
 * reaches the Android log; with it false, each message lands there at its own priority.
 */
package br.com.alvonia;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private static void setSlf4jAvailable(boolean available) throws Exception {
        Field field = Logger.class.getDeclaredField("slf4jAvailable");
        field.setAccessible(true);
        field.set(null, available);
    }

    @After
    public void restore() throws Exception {
        // The flag is static and shared across tests, so it is set back to true after each test to
        // keep a false value from leaking into the next one.
        setSlf4jAvailable(true);
    }

    @Test
    public void withSlf4jNothingGoesToTheAndroidLog() {
        Logger.getLogger("withSlf4j").error("boom {}", 1);
        Logger.log(Log.WARN, "withSlf4j", "careful");
        assertEquals(0, ShadowLog.getLogsForTag("withSlf4j").size());
    }

    @Test
    public void withoutSlf4jTheAndroidLogGetsFormattedLinesAtTheirPriority() throws Exception {
        setSlf4jAvailable(false);
        Logger logger = Logger.getLogger("noSlf4j");
        // One argument for two placeholders: only the first {} is filled and the second stays
        // literal.
        logger.info("a {} b {}", 1);
        // Three arguments for two placeholders: the extra "z" is dropped.
        logger.warn("{} and {}", "x", "y", "z");
        logger.debug("dropped");
        Logger.log(Log.VERBOSE, "noSlf4j".getBytes(), "verbose".getBytes());
        Logger.log(Log.ERROR, "noSlf4j", "error");
        List<LogItem> logs = ShadowLog.getLogsForTag("noSlf4j");
        // The verbose byte-array call leaves no entry, so the four expected entries are info,
        // warn, debug and error.
        assertEquals(4, logs.size());
        assertEquals("a 1 b {}", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("x and y", logs.get(1).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals(Log.DEBUG, logs.get(2).type);
        assertEquals(Log.ERROR, logs.get(3).type);
    }
}
