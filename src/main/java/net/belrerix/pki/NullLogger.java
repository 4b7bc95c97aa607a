/*
 * A Logger singleton whose methods all discard their input; isDebugEnabled returns false, so any
 * guard on it sees debug logging as off.
 */
package net.belrerix.pki;

/**
 * Logger used when logging is disabled: it drops everything.
 */
final class NullLogger implements Logger {
	/**
	 * Stateless, so one shared instance serves every caller.
	 */
	private static final NullLogger instance = new NullLogger();

	private NullLogger() {
	}

	static NullLogger getInstance() {
		return instance;
	}

	public boolean isDebugEnabled() {
		return false;
	}

	public void debug(String message) {
	}

	public void debug(String format, Object... args) {
	}

	public void warn(String message, Throwable t) {
	}

	public void error(String message) {
	}

	public void error(String message, Throwable t) {
	}
}
