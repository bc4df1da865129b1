/*
 * Message properties that store their first argument as the message id, alongside reply-to, app id
 * and an optional host header; the correlation id stays null.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.BasicProperties;

import java.net.InetAddress;

class InitAttributes extends DmqAttributes
{
    InitAttributes(String correlationId, String replyTo, String appId, InetAddress hostAddr)
    {
        super(correlationId, null, replyTo, appId, hostAddr); 
    }
    
    InitAttributes(BasicProperties p)
    {
        super(p.getMessageId(), null, p.getReplyTo(), p.getAppId(), p.getHeaders());
    }
}
