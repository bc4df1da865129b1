/*
 * Pools direct little-endian buffers of at least 64 KiB with reference counts. alloc hands out a
 * free buffer or creates one, retain and release adjust its count, and a count reaching zero
 * returns the buffer to the free list. All methods synchronize on the class, so the two lists and
 * the counts stay consistent across threads.
 */
package gov.velvetro.controls.service.acnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

final class BufferCache {
	static class AllocatedBuffer {
		static final int BufferSize = (64 * 1024);
		final int index;
		final ByteBuffer buf;
		int retainCount;

		AllocatedBuffer(final int index) {
			this.index = index;
			// Capacity is BufferSize plus the index, so get can recover the index from the
			// capacity alone: index 2 gives capacity 65538, and 65538 minus 65536 gives back 2.
			this.buf = ByteBuffer.allocateDirect(BufferSize + index);
			this.retainCount = 0;
		}

		ByteBuffer setup() {
			retainCount = 1;
			buf.clear();
			return buf.order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	static final Logger logger = Logger.getLogger(BufferCache.class.getName());
	static final ArrayList<AllocatedBuffer> allocated = new ArrayList<>();
	static final LinkedList<AllocatedBuffer> free = new LinkedList<>();

	static final synchronized ByteBuffer alloc() {
		if (free.isEmpty()) {
			final AllocatedBuffer x = new AllocatedBuffer(allocated.size());
			allocated.add(x);
			logger.log(Level.INFO,
					() -> "BufferCache.alloc(new)[allocated:" + allocated.size() + " free:" + free.size() + "]");
			return x.setup();
		} else
			return free.remove().setup();
	}

	private static final synchronized AllocatedBuffer get(ByteBuffer b) {
		final int i = b.capacity() - AllocatedBuffer.BufferSize;
		AllocatedBuffer x;

		if (i < 0 || //
				i >= allocated.size() || //
				(x = allocated.get(i)).buf != b) {
			throw new RuntimeException("bad buffer " + b);
		} else
			return x;
	}

	static final synchronized int retainCount(ByteBuffer b) {
		return get(b).retainCount;
	}

	static final synchronized void retain(ByteBuffer b) {
		get(b).retainCount++;
		Thread.dumpStack();
	}

	static final synchronized void release(ByteBuffer b) {
		final AllocatedBuffer x = get(b);
		// A release on a buffer already at zero does nothing, so the buffer is never added to free
		// twice.
		if (x.retainCount > 0) {
			if (--x.retainCount == 0)
				free.add(x);
		}
	}
}
