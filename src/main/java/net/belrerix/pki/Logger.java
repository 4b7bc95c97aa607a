package net.belrerix.pki;

/**
 * Logging of the SDK; messages use {} placeholders.
 */
public interface Logger {
	boolean isDebugEnabled();

	void debug(String message);

	void debug(String format, Object... args);

	void warn(String message, Throwable t);

	void error(String message);

	void error(String message, Throwable t);
}
