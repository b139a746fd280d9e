/*
 * Loads the bundled default config and then a short test text into one Config, and checks how each
 * kind of error surfaces. A value that is not a number fails only when read as an int, and the
 * message names its line. Malformed lines fail during load with a "name:line:" prefix. Looking up
 * an unknown key or section throws, naming what was asked for.
 */
package miteren;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * The configuration's error paths; its merge and write-back run in LaunchTest, through the
 * launch's background load.
 */
public class ConfigTest {
	/**
	 * The defaults load first, so the test text only has to hold the lines under test; the user
	 * text is read on top of them.
	 */
	static Config load(String text) throws Exception {
		Config config = new Config("test config");
		config.load(MiteRenLoader.class.getResourceAsStream("/miteren/config.ini"));
		config.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
		return config;
	}

	@Test
	public void badValuesLinesAndMissingKeysAreReported() throws Exception {
		Config config = load("\n[transparent tweaks]\nmaxViewDistance = far\n");
		try {
			config.getEntry("transparent tweaks", "maxViewDistance").getInt();
			fail();
		} catch (ConfigException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
		}
		// Each text fails during load itself. Only the first puts its bad line second, after the
		// [debug] header, hence prefix 2 for it and 1 for the others.
		String[] bad = { "[debug]\nmonitorBiomeDecorators\n", "[debug\n", "key = value\n" };
		for (String text : bad) {
			try {
				load(text);
				fail(text);
			} catch (ConfigException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("test config:" + (text.startsWith("[debug]") ? 2 : 1) + ":"));
			}
		}
		try {
			config.getEntry("debug", "nothing");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nothing") && e.getMessage().contains("[debug]"));
		}
		try {
			config.getEntry("nowhere", "maxViewDistance");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[nowhere]"));
		}
	}
}
