/*
 * A growable FIFO of ints whose buffer, head and tail are public so callers can pop inline.
 * Capacity stays a power of two, so indices wrap by masking with length-1.
 */
package miteren;

public class IntRingBuffer
{

	public IntRingBuffer() {
		this.buffer = new int[16];
	}

	public IntRingBuffer(int capacity)
	{
		// Round the capacity up to a power of two so indices can be masked.
		final int highestOneBit = Integer.highestOneBit(capacity);
		// Round up, e.g. 100 has highest bit 64 and becomes 128; 64 stays 64.
		if (capacity != highestOneBit) {
			capacity = highestOneBit << 1;
		}
		this.buffer = new int[capacity];
	}

	
	public final void push(int value) {
		this.buffer[this.tail] = value;
		this.tail = this.tail + 1 & this.buffer.length - 1;
		// The buffer never stays full: when tail catches head it doubles, copying head..end then
		// 0..head to keep order, so 16 slots become 32 with head 0 and tail 16.
		if (this.tail == this.head) {
			if (!IntRingBuffer.assertionsDisabled && this.tail != this.head) throw new AssertionError();
			final int[] grown = new int[this.buffer.length << 1];
			System.arraycopy(this.buffer, this.head, grown, 0, this.buffer.length - this.head);
			System.arraycopy(this.buffer, 0, grown, this.buffer.length - this.head, this.head);
			this.head = 0;
			this.tail = this.buffer.length;
			this.buffer = grown;
		}
	}

	public int[] buffer;
	public int head;
	public int tail;
	private static boolean assertionsDisabled = !IntRingBuffer.class.desiredAssertionStatus();

}
