package miteren;

public final class IndexPair {
	public final int index;
	public final int offset;

	/**
	 * The marker byte only selects this overload, and index stays 0.
	 */
	public IndexPair(int offset, byte marker) {
		this.offset = offset;
		this.index = 0;
	}

	public IndexPair(int index) {
		this.offset = 0;
		this.index = index;
	}
}
