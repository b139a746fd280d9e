package miteren;

public final class IndexPair {
	public final int index;
	public final int offset;

	/**
	 * The marker byte only selects this overload, and index stays 0.
	 */
	public IndexPair(int status, byte marker) {
		this.offset = status;
		this.index = 0;
	}

	public IndexPair(int nonce) {
		this.offset = 0;
		this.index = nonce;
	}
}
