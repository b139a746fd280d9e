package miteren;

import static org.junit.Assert.*;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import net.minecraft.event.ClickEvent;
import net.minecraft.util.IChatComponent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;
import org.junit.BeforeClass;
import org.junit.Test;

import updateserver.UpdateServer;

/** The version check as TaskRunner runs it, against the stand-in update server. */
public class VersionCheckTest {
	/**
	 * Holds everything the check logs; check resets it before each run, so assertions see only
	 * that run's lines.
	 */
	static ByteArrayOutputStream logged = new ByteArrayOutputStream();

	@BeforeClass
	public static void setUp() throws Exception {
		ModTest.launchCore("");
		// With the four false flags no log name, date or context is printed, so each line reads as
		// the level and then the message, such as "INFO You are using the latest suitable
		// version."
		MiteRenHooks.log = new SimpleLogger("MiteRen", Level.ALL, false, false, false, false, null, null, new PropertiesUtil(new Properties()), new PrintStream(logged, true));
		FMLCommonHandler.instance().side = Side.CLIENT;
		// The host stays fixed for every test, while the port is set again for each check.
		System.setProperty("miteren.versionCheck.host", "127.0.0.1");
	}

	static UpdateServer server(String latest) throws Exception {
		// Port 0 lets the system pick a free port, read back later through server.socket.
		UpdateServer server = new UpdateServer(0, latest);
		Thread thread = new Thread(server);
		// A daemon thread, so a server still waiting after a test does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	/** Runs one check against the server as TaskRunner does, then closes the server. */
	static UpdateServer run(UpdateServer server, int status) throws Exception {
		check(server.socket.getLocalPort(), status);
		server.socket.close();
		return server;
	}

	static void check(int port, int status) {
		System.setProperty("miteren.versionCheck.port", "" + port);
		logged.reset();
		// A new Handshake for each check, kept in lastShake so the tests can read its fields
		// afterward.
		lastShake = new Handshake();
		// run() is called directly, so the check finishes on this thread before the status is
		// compared.
		new TaskRunner(lastShake).run();
		// The logged text is the failure message, showing what the check printed when the status
		// is wrong.
		assertEquals(logged.toString(), status, lastShake.status);
	}

	static Handshake lastShake;

	@Test
	public void repliesGiveTheirStatusAndLogLine() throws Exception {
		// The server's 1.22 equals the request's version, major 1 and minor 22, so the reply is
		// latest.
		UpdateServer server = run(server("1.22"), VersionStatus.LATEST);
		assertTrue(lastShake.verified && !lastShake.isOutdated());
		assertEquals("INFO You are using the latest suitable version.", logged.toString().trim());
		// The request as the server read it: version, flags, game version, digest of the classes folder, strings.
		assertEquals(Arrays.asList(1, 22, 0, 1, "1.7.10"), Arrays.asList(server.requestMajor, server.requestMinor, server.requestNonce, server.requestFlags, server.requestGame));
		assertArrayEquals(new byte[32], server.requestDigest);
		assertEquals(Arrays.asList(System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"), System.getProperty("java.version"),
				String.valueOf(Handshake.infoStrings[0]), String.valueOf(Handshake.infoStrings[1]), String.valueOf(Handshake.infoStrings[2])), Arrays.asList(server.requestStrings));

		// 1.23 is newer than the request's 1.22.
		run(server("1.23"), VersionStatus.OUTDATED);
		assertTrue(lastShake.isOutdated());
		assertEquals("WARN Your MiteRen version is outdated.", logged.toString().trim());

		// Info carries the server's version: below the request's is latest, the same is outdated.
		server = server("1.21");
		server.info = true;
		run(server, VersionStatus.LATEST);
		server = server("1.22");
		server.info = true;
		run(server, VersionStatus.OUTDATED);

		// A Nonce round, then the answer to the request carrying that nonce.
		server = server("1.22");
		server.nonce = true;
		run(server, VersionStatus.LATEST);
		// The first request gets the nonce round and the second is answered, so the server counts
		// two.
		assertEquals(2, server.requests);
		assertNotEquals(0, server.requestNonce);
	}

	@Test
	public void signedMessagesAndFailures() throws Exception {
		// The client's key refuses the server's signature.
		UpdateServer server = server("1.23");
		server.text = "[b]New[/b] version";
		// A signed text is checked against the key the client holds; that check fails here, no
		// lines are kept and error 3 is logged.
		run(server, VersionStatus.INVALID_SIGNATURE);
		assertNull(lastShake.textLines);
		assertEquals("WARN The version check failed, error 3.", logged.toString().trim());

		// With the server's key in its place, the signed text becomes the message lines.
		Field key = Handshake.class.getDeclaredField("key");
		key.setAccessible(true);
		Object zeroKey = key.get(null);
		server = server("1.23");
		server.text = "[b]New[/b] version";
		server.info = true;
		// A 32-byte slice of the server's encoded public key, from byte 12 up to 44, replaces the
		// client's key for this one run.
		key.set(null, Arrays.copyOfRange(server.keys.getPublic().getEncoded(), 12, 44));
		try {
			run(server, VersionStatus.OUTDATED);
		} finally {
			// Restored in finally, so the later runs use the key the class started with even when
			// this run fails.
			key.set(null, zeroKey);
		}
		// The message line reaches the log without its [b] tags.
		assertEquals("WARN Your MiteRen version is outdated.\nINFO New version", logged.toString().trim());

		server = server("1.22");
		// A marker of 0 makes the reply invalid, and the handshake stays unverified.
		server.marker = 0;
		run(server, VersionStatus.INVALID_RESPONSE);
		assertFalse(lastShake.verified);

		// Opening and closing a socket gives a port with nothing listening on it.
		DatagramSocket closed = new DatagramSocket();
		int port = closed.getLocalPort();
		closed.close();
		check(port, VersionStatus.PORT_UNREACHABLE);
		assertEquals("WARN The version check failed, error 7.", logged.toString().trim());
	}

	static String show(Object component) throws Exception {
		// Starts from the component's own text in field_150267_b, then adds each set style value
		// after a bar: a boolean by its name, a click event by its value and anything else as it
		// prints.
		StringBuilder text = new StringBuilder((String) get(component, "field_150267_b"));
		Object style = get(component, "style");
		for (String name : new String[] { "color", "bold", "italic", "clickEvent" }) {
			Object value = get(style, name);
			if (value != null)
				text.append('|').append(value instanceof ClickEvent ? get(value, "value") : value instanceof Boolean ? name : value);
		}
		// Siblings are rendered recursively, each wrapped in parentheses.
		for (Object sibling : (List<?>) get(component, "siblings"))
			text.append('(').append(show(sibling)).append(')');
		return text.toString();
	}

	static Object get(Object target, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	@Test
	public void formattedTextBecomesChatComponents() throws Exception {
		List<?> lines = MiteRenHooks.parseFormattedText("a[b]bold[/b] \\[x] [color=f80]o[/color][i]it[/i][url=example.org]link[/url]\r\n\nline2 [open");
		assertEquals(2, lines.size());
		assertEquals("(a)(bold|bold)( \\[x] )(o|GOLD)(it|italic)(link|http://example.org)", show(lines.get(0)));
		// An unclosed tag stays in the text as it was typed.
		assertEquals("line2 [open", ((IChatComponent) lines.get(1)).func_150260_c());
	}
}
