package miteren;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The configuration job: bundled defaults with the user's file on top, written back. */
public class ConfigTest {
	static Config load(String... texts) throws Exception {
		Config config = new Config("test config");
		config.load(MiteRenLoader.class.getResourceAsStream("/miteren/config.ini"));
		for (String text : texts)
			config.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
		return config;
	}

	@Test
	public void userFileMergesOverDefaultsAndIsWrittenBack() throws Exception {
		Config config = load("[transparent tweaks]\nmaxViewDistance = 12\n# mine\nextra = a = b\n\n[worldrenderer updates]\na.B.c = ignore\n[new]\nk=v\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		config.save(out);
		String saved = out.toString("UTF-8");
		assertTrue(saved, saved.contains("# Highest render distance, in chunks.\nmaxViewDistance = 12\n"));
		assertTrue(saved, saved.contains("lagWarningInterval = 15\n# mine\nextra = a = b\n"));

		Config again = new Config("saved");
		again.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(12, again.getEntry("transparent tweaks", "maxViewDistance").getInt());
		assertEquals(15L, again.getEntry("transparent tweaks", "lagWarningInterval").asLong());
		assertEquals("auto", again.getEntry("transparent tweaks", "bufferTextureUpdates").value);
		assertFalse(again.getEntry("extra tweaks", "asyncCulling").getBoolean());
		assertEquals("a = b", again.getEntry("transparent tweaks", "extra").value);
		assertEquals("ignore", again.getEntry("worldrenderer updates", "a.B.c").value);
		assertEquals("v", again.getEntry("new", "k").value);
		assertEquals(6, again.getSection("transparent tweaks").entries.size());
	}

	@Test
	public void badValuesAndLinesAreReportedWithTheirLine() throws Exception {
		Config config = load("\n[transparent tweaks]\nmaxViewDistance = far\n");
		try {
			config.getEntry("transparent tweaks", "maxViewDistance").getInt();
			fail();
		} catch (ConfigException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
		}
		String[] bad = { "[debug]\nmonitorBiomeDecorators\n", "[debug\n", "key = value\n" };
		for (String text : bad) {
			try {
				load(text);
				fail(text);
			} catch (ConfigException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("test config:" + (text.startsWith("[debug]") ? 2 : 1) + ":"));
			}
		}
	}

	@Test
	public void missingSectionOrKeyIsAClearError() throws Exception {
		Config config = load();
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
