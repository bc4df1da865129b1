/*
 * Adds and checks GSS-API security on RabbitMQ messages. init puts the context's first token into
 * a header, and accept feeds a received token to the context. sign puts a MIC over the message
 * fields into a header, and verify checks it. createBody builds the signed bytes from the body
 * plus chosen properties, so sender and receiver must build them the same way. With no context,
 * the four entry methods return at once, leaving headers unchanged and accepting any message.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.MessageProp;

class GSSUtil {
    private static final String MIC_HEADER = "signature";
    private static final String TOKEN_HEADER = "gss-token";

    /**
     * Extra starting buffer room for the length prefix and property fields. The stream grows if
     * they need more.
     */
    private static final int EXTRA_BUFFER_SPACE = 256;

    private final GSSContext gssCtx;

    GSSUtil(final GSSContext gssCtx) {
        this.gssCtx = gssCtx;
    }

    void init(final DmqAttributes props) throws GSSException {
        if (gssCtx == null)
            return;

        // An empty input token asks the initiating context for its first token.
        final byte[] token = gssCtx.initSecContext(new byte[0], 0, 0);

        setHeader(props, TOKEN_HEADER, token);
    }

    void accept(final AMQP.BasicProperties props) throws GSSException {
        if (gssCtx == null)
            return;

        final byte[] token = getHeader(props, TOKEN_HEADER);
        // A token header that is missing or not a byte array fails as a defective token.
        if (token == null)
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);

        gssCtx.acceptSecContext(token, 0, token.length);
    }

    void sign(final DmqAttributes props, final byte[] body) throws GSSException {
        if (gssCtx == null)
            return;

        assert props != null;

        // Signing must come after any change to the ids, reply-to, app id or host address, because
        // those are in the signed bytes. Other headers, the token among them, are not.
        final byte[] toSign = createBody(props, body);

        final byte[] mic = gssCtx.getMIC(toSign, 0, toSign.length, new MessageProp(true));

        setHeader(props, MIC_HEADER, mic);
    }

    void verify(final AMQP.BasicProperties props, final byte[] body) throws GSSException {
        if (gssCtx == null)
            return;

        final byte[] mic = getHeader(props, MIC_HEADER);
        // A message without a signature header fails as a bad MIC rather than passing.
        if (mic == null)
            throw new GSSException(GSSException.BAD_MIC);

        final byte[] toSign = createBody(props, body);

        // verifyMIC throws a GSSException when the rebuilt bytes do not match the MIC.
        gssCtx.verifyMIC(mic, 0, mic.length, toSign, 0, toSign.length, new MessageProp(true));
    }

    private static void setHeader(final AMQP.BasicProperties props, final String key, final byte[] value) {
        final Map<String, Object> headers = props.getHeaders();
        // The header map is copied before the new entry is added, and the copy then replaces the
        // properties' map.
        final Map<String, Object> newHdrs = (headers == null) ? new HashMap<String, Object>() : new HashMap<>(
                headers);

        newHdrs.put(key, value);

        props.setHeaders(newHdrs);
    }

    private static byte[] getHeader(final AMQP.BasicProperties props, final String key) {
        final Map<String, Object> headers = props.getHeaders();
        if (headers == null)
            return null;

        try {
            // A value of another type counts as absent, so callers raise their own missing-header
            // errors.
            return (byte[]) headers.get(key);
        } catch (final ClassCastException cce) {
            return null;
        }
    }

    private static byte[] createBody(final AMQP.BasicProperties props, final byte[] initData) {
        try {
            // A null body is written as length 0 with no bytes, the same as an empty body.
            final int initLen = (initData == null) ? 0 : initData.length;
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(initLen + EXTRA_BUFFER_SPACE);
            final DataOutputStream dos = new DataOutputStream(baos);

            dos.writeInt(initLen);
            if (initData != null) {
                dos.write(initData);
            }

            // The body comes after its length; each field ends with a zero byte, and a field that
            // is set starts with a one byte, then the string by writeUTF (its length, then each
            // char whole) or the host bytes, so no two messages give the same bytes. Body {1,2}
            // with message id "7" and nothing else gives 0,0,0,2,1,2,0,1,0,1,'7',0,0,0,0,0
            // (16 bytes).
            dos.write('\0'); // InitData sep

            final String messageId = props.getMessageId();
            if (messageId != null) {
                dos.write(1);
                dos.writeUTF(messageId);
            }

            dos.write('\0'); // MessageID sep

            final String correlationId = props.getCorrelationId();
            if (correlationId != null) {
                dos.write(1);
                dos.writeUTF(correlationId);
            }

            dos.write('\0'); // CorrelationID sep

            final String replyTo = props.getReplyTo();
            if (replyTo != null) {
                dos.write(1);
                dos.writeUTF(replyTo);
            }

            dos.write('\0'); // ReplyTo sep

            final String appId = props.getAppId();
            if (appId != null) {
                dos.write(1);
                dos.writeUTF(appId);
            }

            dos.write('\0'); // AppID sep

            final byte[] hostAddress = DmqAttributes.getHostAddressBytes(props);
            if (hostAddress != null) {
                dos.write(1);
                dos.write(hostAddress);
            }

            dos.write('\0'); // HostAddress sep

            dos.flush();

            return baos.toByteArray();
        } catch (final IOException e) {
            // Writing to an in-memory stream does not fail in practice, so the checked exception
            // is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
