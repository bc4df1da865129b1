/*
 * Builds AMQP message properties that carry only a message id and, in the correlation id slot, the
 * sign argument; reply-to and app id stay unset.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.BasicProperties;

import java.net.InetAddress;

class DataAttributes extends DmqAttributes
{
    DataAttributes()
    {
        this(null, null);
    }

    DataAttributes(String msgId, String sign)
    {
        super(msgId, sign, null, null, (InetAddress) null);
    }
    
    DataAttributes(BasicProperties p)
    {
        super(p.getMessageId(), p.getCorrelationId(), null, null, p.getHeaders());
    }
}
