package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

@SuppressWarnings("deprecation")
final class Signer {
    
    private static final String HEADER = "signature";
    
    private static final int EXTRA_BUFFER_SPACE = 256;
    
    /**
     * Returns a copy of props whose headers carry a MIC over the body and the routing fields, so
     * the receiver can check both.
     */
    static AMQP.BasicProperties sign(GSSContext context, AMQP.BasicProperties props, byte[] body) throws GSSException {
        body = createBody(body, props);
        final byte[] signature = context.getMIC(body, 0, body.length, new MessageProp(true));
        // The existing headers are copied into a new map so that props itself is left as it is. A
        // "signature" header already present is overwritten.
        final Map headers = props.getHeaders();
        final HashMap map = new HashMap();
        if(headers != null) {
            for(String key : (Set<String>)headers.keySet())
                map.put(key, headers.get(key));
        }
        map.put(HEADER, signature);
        return props.builder().headers(map).build();
    }
    
    static void verify(GSSContext context, AMQP.BasicProperties props, byte[] body) throws GSSException {
        // A message with no headers or no "signature" header fails the same way as a bad MIC.
        byte[] signature = null;
        final Map headers = props.getHeaders();
        if(headers != null)
            signature = (byte[])headers.get(HEADER);
        if(signature == null)
            throw new GSSException(GSSException.BAD_MIC);
        body = createBody(body, props);
        context.verifyMIC(signature, 0, signature.length, body, 0, body.length, new MessageProp(true));
    }
    
    /**
     * Both ends must build these bytes the same way. The body's length comes before the body, and
     * the field order and the zero after each field are part of the format. A null field writes
     * nothing; a set one writes a one byte, then the string by writeUTF (its length, then each
     * char whole), so no two messages give the same bytes. Example: a 3-byte body with all five
     * fields null gives 4 + 3 + 6 = 13 bytes.
     */
    private static byte[] createBody(final byte[] body, final AMQP.BasicProperties props) {
        try {
            final int bsize = body == null ? 0 : body.length;
            final ByteArrayOutputStream bos = new ByteArrayOutputStream(bsize + EXTRA_BUFFER_SPACE);
            final DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(bsize);
            if(body != null)
                dos.write(body);
            String s;
            dos.write(0);
            s = props.getMessageId();
            if(s != null) {
                dos.write(1);
                dos.writeUTF(s);
            }
            dos.write(0);
            s = props.getCorrelationId();
            if(s != null) {
                dos.write(1);
                dos.writeUTF(s);
            }
            dos.write(0);
            s = props.getReplyTo();
            if(s != null) {
                dos.write(1);
                dos.writeUTF(s);
            }
            dos.write(0);
            s = props.getAppId();
            if(s != null) {
                dos.write(1);
                dos.writeUTF(s);
            }
            dos.write(0);
            s = props.getUserId();
            if(s != null) {
                dos.write(1);
                dos.writeUTF(s);
            }
            dos.write(0);
            dos.flush();
            return bos.toByteArray();
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    private Signer() {}
}
