package gov.velvetro.controls.service.acnet;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends ByteArrayInputStream {
    public ByteBufferInputStream(ByteBuffer b) {
        // Works only for array-backed buffers, because array() throws on direct buffers.
        super(b.array(), b.arrayOffset() + b.position(), b.remaining());
    }
}
