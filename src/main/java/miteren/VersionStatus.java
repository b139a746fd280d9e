package miteren;

/**
 * The states of a version check held in Handshake.status; logVersionResult prints status - 1 as the
 * error number.
 */
public final class VersionStatus {
	public static final int PENDING = 0;
	public static final int LATEST = 1;
	public static final int OUTDATED = 2;
	public static final int ERROR = 3;
	public static final int INVALID_SIGNATURE = 4;
	public static final int INVALID_RESPONSE = 5;
	public static final int NO_RESULT = 6;
	public static final int UNKNOWN_HOST = 7;
	public static final int PORT_UNREACHABLE = 8;
	public static final int TIMEOUT = 9;
	public static final int UNEXPECTED_ERROR = 10;
}
