/*
 * A growable FIFO of longs with public buffer, head and tail, starting at 16 slots and doubling
 * when full. Head equal to tail means empty.
 */
package miteren;

public class LongRingBuffer
{

	public LongRingBuffer() {
		this(16);
	}

	private LongRingBuffer(int capacity)
	{
		final int highestOneBit;
		if (capacity != (highestOneBit = Integer.highestOneBit(capacity))) {
			capacity = highestOneBit << 1;
		}
		this.buffer = new long[capacity];
	}

	
	public final void push(long value) {
		this.buffer[this.tail] = value;
		this.tail = this.tail + 1 & this.buffer.length - 1;
		if (this.tail == this.head) {
			if (!LongRingBuffer.assertionsDisabled && this.tail != this.head) throw new AssertionError();
			// Copying head..end then 0..head keeps FIFO order; afterwards head is 0 and tail is
			// the old length.
			final long[] grown = new long[this.buffer.length << 1];
			System.arraycopy(this.buffer, this.head, grown, 0, this.buffer.length - this.head);
			System.arraycopy(this.buffer, 0, grown, this.buffer.length - this.head, this.head);
			this.head = 0;
			this.tail = this.buffer.length;
			this.buffer = grown;
		}
	}

	public long[] buffer;
	public int head;
	public int tail;
	private static boolean assertionsDisabled = !LongRingBuffer.class.desiredAssertionStatus();

}
