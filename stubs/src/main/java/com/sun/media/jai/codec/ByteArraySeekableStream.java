/*
 * Stand-in for com.sun.media.jai.codec.ByteArraySeekableStream of the JAI codec package (not served
 * by any registry). An input stream over a byte array, as JAI's "stream" operation reads it.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

public class ByteArraySeekableStream extends ByteArrayInputStream {
	public ByteArraySeekableStream(byte[] bytes) {
		super(bytes);
	}
}
