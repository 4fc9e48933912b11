package pl.evdedex.dajlajka.util;

import com.google.analytics.tracking.android.ExceptionParser;

/**
 * Describes a crash for the analytics report by its root cause: the cause's class and message,
 * where it was thrown and the thread it was thrown on.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

	@Override
	public String getDescription(String threadName, Throwable throwable) {
		Throwable cause = throwable;
		while (cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		StringBuilder description = new StringBuilder(cause.getClass().getName());
		if (cause.getMessage() != null) {
			description.append(": ").append(cause.getMessage());
		}
		StackTraceElement[] stackTrace = cause.getStackTrace();
		if (stackTrace.length > 0) {
			description.append(" at ").append(stackTrace[0]);
		}
		return description.append(" (thread ").append(threadName).append(")").toString();
	}
}
