/*
 * Carries a GSS-API context token in an AMQP message header named gss-token: init creates the
 * first token and attaches it, and accept reads it back and feeds it to the receiving context.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;

import java.util.HashMap;
import java.util.Map;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

final class Authenticator
{
    private static final String HEADER = "gss-token";

    static AMQP.BasicProperties init(GSSContext context, AMQP.BasicProperties props) throws GSSException {
        byte[] token = context.initSecContext(new byte[0], 0, 0);
        // Headers are copied into a new map, so the caller's properties stay unchanged and a new
        // property set is returned.
        Map<String,Object> hdrs = props.getHeaders() != null ? new HashMap<>(props.getHeaders()) : null;
        if(hdrs == null) {
            hdrs = new HashMap<>();
        }
        hdrs.put(HEADER, token);
        return props.builder().headers(hdrs).build();
    }

    static void accept(GSSContext context, AMQP.BasicProperties props) throws GSSException {
        byte[] token = null;
        Map<String,Object> hdrs = props.getHeaders();
        if(hdrs != null) {
            token = (byte[])hdrs.get(HEADER);
        }
        // A message with no headers and one without the token both fail as a defective token.
        if(token == null) {
            throw new GSSException(GSSException.DEFECTIVE_TOKEN);
        }
        context.acceptSecContext(token, 0, token.length);
    }

    private Authenticator() {
    }
}
