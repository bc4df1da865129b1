/*
 * Base AMQP message properties for this package: the sign argument goes into the correlation id
 * slot, next to message id, reply-to, app id and headers, and every other property is null. The
 * sender's host address travels as raw bytes in a "host-address" header. The InetAddress
 * constructor writes that header, and the static helpers read it back, including from properties
 * received off the broker.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

abstract class DmqAttributes extends AMQP.BasicProperties
{
    private static final String HOST_ADDRESS_HEADER = "host-address";
    
    /**
     * Always builds a fresh header map, and puts the host header in it only when hostAddr is
     * non-null, so a null address gives an empty map rather than null headers.
     */
    DmqAttributes(String msgId, String sign, String reply, String appId, final InetAddress hostAddr)
    {
        super(
                null,
                null,
                new HashMap<String, Object>()
                {
                    {
                        if (hostAddr != null)
                        {
                            put(HOST_ADDRESS_HEADER, hostAddr.getAddress());
                        }
                    }
                },
                null,
                null,
                sign,
                reply,
                null,
                msgId,
                null,
                null,
                null,
                appId,
                null);
    }

    /**
     * Takes the header map directly, so properties rebuilt from a received message keep its host,
     * token and signature headers.
     */
    DmqAttributes(String msgId, String sign, String reply, String appId, Map<String, Object> headers)
    {
        super(
                null,
                null,
                headers,
                null,
                null,
                sign,
                reply,
                null,
                msgId,
                null,
                null,
                null,
                appId,
                null);
    }

    InetAddress getHostAddress()
    {
        return getHostAddress(this);
    }
    
    static InetAddress getHostAddress(AMQP.BasicProperties bp)
    {
        try
        {
            byte[] data = getHostAddressBytes(bp);
            // A missing header gives null, while a byte array that is not 4 or 16 bytes long makes
            // getByAddress throw, and that is rethrown unchecked.
            return data == null ? null : InetAddress.getByAddress(data);
        }
        catch (UnknownHostException e)
        {
            throw new RuntimeException(e);
        }
    }

    static byte[] getHostAddressBytes(AMQP.BasicProperties bp)
    {
        Map<String, Object> headers = bp.getHeaders();
        if (headers == null)
        {
            return null;
        }
        
        try
        {
            // A header value of another type is treated as absent instead of failing.
            return (byte[]) headers.get(HOST_ADDRESS_HEADER);
        }
        catch (ClassCastException e)
        {
            return null;
        }
    }
}
