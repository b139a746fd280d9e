package miteren;

/**
 * Unchecked exception whose message always comes from Errors.formatMessage, built from a source
 * and a line number, or from an entry.
 */
public final class ConfigException extends RuntimeException {
	public ConfigException(String source, int lineNumber, String message, Exception cause)
	{
		super(Errors.formatMessage(source, lineNumber, message), cause);
	}

	public ConfigException(String source, int lineNumber, String message)
	{
		super(Errors.formatMessage(source, lineNumber, message));
	}

	public ConfigException(String message, ConfigEntry entry, Exception cause)
	{
		super(Errors.formatMessage(message, entry), cause);
	}
}
