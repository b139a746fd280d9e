package miteren;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Shared helpers: reflective lookups that make the member accessible (the strict forms throw, the
 * lenient ones return null), field access, small math, config messages, and the jar, file,
 * resource and signature checks.
 */
public final class Errors {
	/**
	 * The X.509 SubjectPublicKeyInfo header of a raw 32-byte Ed25519 public key.
	 */
	private static final byte[] ED25519_KEY_PREFIX = {0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00};

	private Errors() {
	}

	public static Field findField(Class cls, String name) {
		return findField(cls, name, true);
	}

	/**
	 * A missing field throws when required, else gives null.
	 */
	public static Field findField(Class cls, String name, boolean required) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			if (required)
				throw new RuntimeException(e);
			return null;
		}
	}

	public static Field findFieldInClass(String className, String name) {
		try {
			return findField(Class.forName(className), name);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The first field declared with exactly that type, or null.
	 */
	public static Field findFieldByType(Class cls, Class type) {
		for (Field field : cls.getDeclaredFields()) {
			if (field.getType() == type) {
				field.setAccessible(true);
				return field;
			}
		}
		return null;
	}

	public static Method findMethod(Class cls, String name, Class[] paramTypes) {
		try {
			Method method = cls.getDeclaredMethod(name, paramTypes);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The first method of that name, or null when the class or the method is absent.
	 */
	public static Method findMethod(String className, String name) {
		try {
			for (Method method : Class.forName(className).getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					method.setAccessible(true);
					return method;
				}
			}
		} catch (ClassNotFoundException e) {
		}
		return null;
	}

	public static Object readField(Field field, Object target) {
		try {
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object readFieldByName(Class cls, String name, Object target) {
		return readField(findField(cls, name), target);
	}

	public static int readIntField(Field field, Object target) {
		try {
			return field.getInt(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static double readDoubleField(Field field, Object target) {
		try {
			return field.getDouble(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static long readLongField(Field field, Object target) {
		try {
			return field.getLong(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean readBoolean(Field staticField) {
		try {
			return staticField.getBoolean(null);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static int readStaticInt(Class cls, String name) {
		return readIntField(findField(cls, name), null);
	}

	public static void writeField(Field field, Object target, Object value) {
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void setIntField(Class cls, String name, Object target, int value) {
		writeField(findField(cls, name), target, value);
	}

	/**
	 * Sets the named boolean field to true.
	 */
	public static void setNamedField(Class cls, String name, Object target) {
		writeField(findField(cls, name), target, true);
	}

	public static Object invokeStatic(Method method, Object... args) {
		try {
			return method.invoke(null, args);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static int floor(double value) {
		int i = (int) value;
		return value < i ? i - 1 : i;
	}

	public static int square(int value) {
		return value * value;
	}

	public static TriState toTriState(boolean value) {
		return value ? TriState.True : TriState.False;
	}

	/**
	 * Throws when the value does not fit an int.
	 */
	public static int checkedInt(long value) {
		if ((int) value != value)
			throw new IllegalArgumentException("Out of int range: " + value);
		return (int) value;
	}

	public static String formatMessage(String source, int lineNumber, String message) {
		return source + ":" + lineNumber + ": " + message;
	}

	public static String formatMessage(String message, ConfigEntry entry) {
		return "line " + entry.lineNumber + ": " + message + ": " + entry.name + " = " + entry.value;
	}

	/**
	 * The jar or classes folder this code was loaded from, null when that is unknown.
	 */
	public static File getModFile() {
		CodeSource source = Errors.class.getProtectionDomain().getCodeSource();
		if (source == null || source.getLocation() == null)
			return null;
		try {
			return new File(source.getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	public static RuntimeException corruptJar(String message) {
		return new RuntimeException(message);
	}

	/**
	 * Compares the file's SHA-256 digest with the expected 32 bytes.
	 */
	public static boolean matchesChecksum(File file, byte[] checksum) throws IOException {
		return Arrays.equals(digest(Files.readAllBytes(file.toPath())), checksum);
	}

	/**
	 * The file's SHA-256 digest, or the fallback when it can't be read.
	 */
	public static byte[] digestFile(File file, byte[] fallback) {
		byte[] data = readFile(file, null);
		return data != null ? digest(data) : fallback;
	}

	private static byte[] digest(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The file's contents, or the fallback when it can't be read.
	 */
	public static byte[] readFile(File file, byte[] fallback) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return fallback;
		}
	}

	public static void writeFile(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}

	/**
	 * Opens a resource of this code's class loader, for example "mcmod.info".
	 */
	public static InputStream openResource(String name) throws IOException {
		InputStream input = Errors.class.getClassLoader().getResourceAsStream(name);
		if (input == null)
			throw new FileNotFoundException(name);
		return input;
	}

	/**
	 * The bytes of the class file at the given path ("a/b/C"), or null when it can't be read.
	 */
	public static byte[] readResource(byte[] path) {
		try {
			InputStream input = openResource(toText(path) + ".class");
			try {
				return ByteStreams.toByteArray(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Checks an Ed25519 signature of the data against a raw 32-byte public key; any failure
	 * gives false.
	 */
	public static boolean verify(byte[] data, byte[] signature, byte[] key) {
		try {
			byte[] encodedKey = Arrays.copyOf(ED25519_KEY_PREFIX, ED25519_KEY_PREFIX.length + key.length);
			System.arraycopy(key, 0, encodedKey, ED25519_KEY_PREFIX.length, key.length);
			Signature verifier = Signature.getInstance("Ed25519");
			verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(encodedKey)));
			verifier.update(data);
			return verifier.verify(signature);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * One byte per char.
	 */
	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * One char per byte.
	 */
	public static String toText(byte[] data) {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Each byte combined with the key byte at the same position, the key repeating.
	 */
	public static byte[] xor(byte[] data, byte[] key) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		return result;
	}

	/**
	 * The bytes as they are.
	 */
	public static byte[] unwrap(byte[] data) {
		return data;
	}
}
