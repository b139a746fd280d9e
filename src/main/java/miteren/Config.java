/*
 * Parses ini text line by line into ordered maps, one of sections by name and one of entries by
 * key in each section, and writes the same structure back in that order. load carries two pieces
 * of state from line to line: the current section and a pending comment. A header sets the section
 * and drops the comment, while an entry uses both. getSection and getEntry throw with the source
 * label instead of returning null.
 */
package miteren;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ini file of "[section]" headers and "key = value" lines. Each load goes on top of the previous
 * one: values override, unknown keys and sections are added. "#" lines are the next entry's
 * comment.
 */
public final class Config {
	/**
	 * Entries keep the order they were first inserted in, so a key whose value a later load
	 * replaces is still saved in its original place.
	 */
	public static final class Section {
		public final Map<String, ConfigEntry> entries = new LinkedHashMap<String, ConfigEntry>();
	}

	/**
	 * Used only to label error messages.
	 */
	private final String source;
	private final Map<String, Section> sections = new LinkedHashMap<String, Section>();

	public Config(String source) {
		this.source = source;
	}

	public final void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		// This is local to each call, so every stream must open its own section before its first
		// entry, even when earlier loads already created that section.
		Section section = null;
		String comment = null;
		String line;
		// Counts every physical line, blank and comment lines included, so messages point at the
		// real file line.
		for (int lineNumber = 1; (line = reader.readLine()) != null; lineNumber++) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			if (line.startsWith("#")) {
				// Only the first '#' is removed, so "## note" leaves "# note" as the comment text.
				line = line.substring(1).trim();
				comment = comment == null ? line : comment + "\n" + line;
			} else if (line.startsWith("[")) {
				if (!line.endsWith("]"))
					throw new ConfigException(source, lineNumber, "invalid section header");
				String name = line.substring(1, line.length() - 1).trim();
				section = sections.get(name);
				if (section == null)
					sections.put(name, section = new Section());
				comment = null;
			} else {
				// The first '=' splits the line, so "a = b=c" gives key "a" and value "b=c".
				int pos = line.indexOf('=');
				if (pos == -1)
					throw new ConfigException(source, lineNumber, "missing '='");
				if (section == null)
					throw new ConfigException(source, lineNumber, "entry outside a section");
				String key = line.substring(0, pos).trim();
				ConfigEntry old = section.entries.get(key);
				// A later value replaces the entry, line number included, and keeps its comment if none is
				// given.
				section.entries.put(key, new ConfigEntry(key, comment == null && old != null ? old.comment : comment, line.substring(pos + 1).trim(), lineNumber));
				comment = null;
			}
		}
	}

	public final void save(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		String separator = "";
		for (Map.Entry<String, Section> section : sections.entrySet()) {
			writer.write(separator + "[" + section.getKey() + "]\n");
			separator = "\n";
			for (ConfigEntry entry : section.getValue().entries.values()) {
				if (entry.comment != null)
					writer.write("# " + entry.comment.replace("\n", "\n# ") + "\n");
				writer.write(entry.name + " = " + entry.value + "\n");
			}
		}
		// The writer is flushed but not closed, so the stream stays open and the caller closes it.
		writer.flush();
	}

	public final Section getSection(String name) {
		Section section = sections.get(name);
		if (section == null)
			throw new IllegalArgumentException(source + ": missing section [" + name + "]");
		return section;
	}

	public final ConfigEntry getEntry(String section, String key) {
		ConfigEntry entry = getSection(section).entries.get(key);
		if (entry == null)
			throw new IllegalArgumentException(source + ": missing key " + key + " in section [" + section + "]");
		return entry;
	}
}
