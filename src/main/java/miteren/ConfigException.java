package miteren;

/**
 * Unchecked exception whose message always comes from Errors.formatMessage, built from a source
 * and either a line number or an entry.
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

	public ConfigException(String source, ConfigEntry entry, Exception cause)
	{
		super(Errors.formatMessage(source, entry), cause);
	}
}
