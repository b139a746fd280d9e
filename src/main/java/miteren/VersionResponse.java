package miteren;

public final class VersionResponse {
	public final int nextRequest;
	public final int status;

	/**
	 * The marker byte only selects this overload, and nextRequest stays 0.
	 */
	public VersionResponse(int status, byte marker) {
		this.status = status;
		this.nextRequest = 0;
	}

	public VersionResponse(int nextRequest) {
		this.status = 0;
		this.nextRequest = nextRequest;
	}
}
