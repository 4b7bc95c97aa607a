/*
 * Adapts the package's Logger interface to an SLF4J logger by passing each call, with its message,
 * format arguments or throwable, straight to the wrapped instance, which is its only state.
 */
package net.belrerix.pki;

/**
 * Logger that writes through SLF4J.
 */
final class Slf4JLogger implements Logger {
	private final org.slf4j.Logger logger;

	Slf4JLogger(org.slf4j.Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void debug(String format, Object... args) {
		logger.debug(format, args);
	}

	public void warn(String message, Throwable t) {
		logger.warn(message, t);
	}

	public void error(String message) {
		logger.error(message);
	}

	public void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
