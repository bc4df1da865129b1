/*
 * Base for message properties. It builds RabbitMQ basic properties with an optional message id,
 * correlation id, reply-to and app id. A host address is stored as raw address bytes in a header,
 * and static helpers read that header back from any received properties.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.AMQP;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

abstract class DmqAttributes extends AMQP.BasicProperties {
    private static final String HOST_ADDRESS_HEADER = "host-address";

    DmqAttributes(final String messageId, final String correlationId, final String replyTo, final String appId,
            final InetAddress hostAddress) {
        super(null, // contentType
                null, // contentEncoding
                new HashMap<String, Object>() {
                    {
                        if (hostAddress != null) {
                            this.put(HOST_ADDRESS_HEADER, hostAddress.getAddress());
                        }
                    }
                }, // headers
                null, // deliveryMode
                null, // priority
                correlationId, // correlationId
                replyTo, // replyTo
                null, // expiration
                messageId, // messageId
                null, // timestamp
                null, // type
                null, // userId
                appId, // appId
                null // clusterId
                );
    }

    InetAddress getHostAddress() {
        return getHostAddress(this);
    }

    static InetAddress getHostAddress(final AMQP.BasicProperties props) {
        try {
            final byte[] addr = getHostAddressBytes(props);

            // Four or sixteen address bytes are accepted. Any other length makes getByAddress
            // throw, and that becomes an unchecked exception.
            return (addr == null) ? null : InetAddress.getByAddress(addr);
        } catch (final UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] getHostAddressBytes(final AMQP.BasicProperties props) {
        final Map<String, Object> t = props.getHeaders();
        if (t == null)
            return null;

        try {
            // A header value that is not a byte array is treated as absent.
            return (byte[]) t.get(HOST_ADDRESS_HEADER);
        } catch (final ClassCastException cce) {
            return null;
        }
    }
}
