/*
 * Tests the application's crash reporting. After onCreate, the default uncaught-exception handler
 * writes the crash under the GAV2 log tag, described by its root cause and thread, and then passes
 * the same throwable on to the handler that was set before.
 */
package pl.evdedex.dajlajka;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import pl.evdedex.dajlajka.util.AnalyticsExceptionParser;

@RunWith(RobolectricTestRunner.class)
public class GLOLApplicationTest {

	@Test
	public void startUpReportsUncaughtExceptionsAndHandsThemOn() {
		final List<Throwable> earlier = new ArrayList<Throwable>();
		// Set before onCreate so the app's handler finds it and hands crashes on to it; the list
		// records what arrives.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> earlier.add(throwable));
		RuntimeEnvironment.getApplication().onCreate();
		RuntimeException crash = new RuntimeException("outer", new IllegalStateException("broken"));

		// Called directly instead of being thrown on a thread, so the test needs no real crash.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);

		// The earlier handler gets the original throwable, not its root cause.
		assertSame(crash, earlier.get(0));
		// The logged description names the inner IllegalStateException and the thread name
		// "worker".
		assertTrue(ShadowLog.getLogsForTag("GAV2").stream().anyMatch(log ->
				log.msg.contains("java.lang.IllegalStateException: broken") && log.msg.contains("worker")));
	}

	@Test
	public void descriptionNamesRootCauseAndWhereItWasThrown() {
		Exception root = new IllegalArgumentException("bad value");
		String description = new AnalyticsExceptionParser().getDescription("main",
				new RuntimeException("wrapper", new Exception("middle", root)));

		// The parser follows the causes from the wrapper through the middle exception to the root,
		// and then appends the root's first stack frame.
		assertTrue(description.startsWith("java.lang.IllegalArgumentException: bad value at "
				+ root.getStackTrace()[0]));
		assertTrue(description.endsWith("(thread main)"));
	}
}
