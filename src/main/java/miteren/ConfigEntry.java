/*
 * Holds one named config value with its comment and source line, parsing the string lazily as a
 * US-format number and caching it.
 */
package miteren;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class ConfigEntry {
	public final int getInt() {
		try {
			if (parsedValue == null)
				parsedValue = NumberFormat.getInstance(Locale.US).parse(value);
			return parsedValue.intValue();
		} catch (ParseException e) {
			// An unparseable value surfaces as an unchecked ConfigException tied to this entry.
			throw new ConfigException("invalid value", this, e);
		}
	}

	public final long asLong() {
		// Parsed and cached as in getInt.
		getInt();
		return parsedValue.longValue();
	}

	public final boolean getBoolean() {
		// Boolean.valueOf yields true only for "true", ignoring case; anything else, including
		// null, gives false.
		return Boolean.valueOf(value);
	}

	public ConfigEntry(String name, String comment, String value, int lineNumber) {
		this.name = name;
		this.comment = comment;
		this.value = value;
		this.lineNumber = lineNumber;
	}

	public String comment;
	public String value;
	private Number parsedValue;
	public final String name;
	public final int lineNumber;
}
