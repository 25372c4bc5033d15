/*
 * Tests how Log routes messages. With a null logger they go to logcat under Log.TAG, or under the
 * main tag once one is set. A FileLogger writes them as XML to its file. Any Logger receives every
 * level's four overloads in call order, and setMainTag arrives as setTag. The @After method resets
 * the logger to null, so later tests log to logcat again.
 */
package pl.quaderex.log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @After
    public void defaultLogger() {
        Log.setLogger(null);
    }

    @Test
    public void logGoesToLogcatUnderTheMainTagOrToTheFileOfItsLogger() throws Exception {
        Log.setLogger(null);
        // The two-argument form joins its arguments as "Net: timeout" and logs it at INFO under
        // Log.TAG.
        Log.i("Net", "timeout");
        // After setMainTag, an error goes under "Main" with the exception's message and the very
        // same Throwable.
        Log.setMainTag("Main");
        IllegalStateException problem = new IllegalStateException("bad state");
        Log.e(problem);
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(Log.TAG);
        ShadowLog.LogItem first = logged.get(logged.size() - 1);
        assertEquals(android.util.Log.INFO, first.type);
        assertEquals("Net: timeout", first.msg);
        ShadowLog.LogItem error = ShadowLog.getLogsForTag("Main").get(0);
        assertEquals(android.util.Log.ERROR, error.type);
        assertEquals("bad state", error.msg);
        assertSame(problem, error.throwable);

        File file = File.createTempFile("log", ".xml");
        // While a FileLogger is set, warn is written with level WARNING, debug with its tag
        // prefixed, and nothing more reaches logcat.
        Log.setLogger(new FileLogger(file.getPath()));
        Log.w("to the file");
        Log.d("Db", "opened");
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("<level>WARNING</level>"));
        assertTrue(written.contains("<message>to the file</message>"));
        assertTrue(written.contains("<message>Db: opened</message>"));
        // nothing more went to logcat
        assertEquals(1, ShadowLog.getLogsForTag("Main").size());
    }

    @Test
    public void everyLevelPassesTheGateToTheCurrentLogger() {
        final List<String> calls = new ArrayList<String>();
        // The dynamic proxy implements Logger and records each call as the method name plus its
        // argument count. Log.v("t", "m") arrives as "v2", and Log.v(t) as "v1". The expected
        // string shows that every call reaches the logger once, in order, at every level.
        Log.setLogger((Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(), new Class<?>[] { Logger.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName() + args.length);
                        return null;
                    }
                }));
        Throwable t = new Throwable();
        Log.v("m");
        Log.v("t", "m");
        Log.v(t);
        Log.v("m", t);
        Log.d("m");
        Log.d("t", "m");
        Log.d(t);
        Log.d("m", t);
        Log.i("m");
        Log.i("t", "m");
        Log.i(t);
        Log.i("m", t);
        Log.w("m");
        Log.w("t", "m");
        Log.w(t);
        Log.w("m", t);
        Log.e("m");
        Log.e("t", "m");
        Log.e(t);
        Log.e("m", t);
        Log.setMainTag("x");
        assertEquals("[v1, v2, v1, v2, d1, d2, d1, d2, i1, i2, i1, i2, w1, w2, w1, w2, e1, e2, e1, e2, setTag1]",
                calls.toString());
    }
}
