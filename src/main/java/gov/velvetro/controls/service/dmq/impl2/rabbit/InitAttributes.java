/*
 * Init request properties carry a message id, reply-to, app id and host address, with no
 * correlation id.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import java.net.InetAddress;

class InitAttributes extends DmqAttributes {
    InitAttributes(final String messageId, final String replyTo, final String appId, final InetAddress hostAddress) {
        super(messageId, null, replyTo, appId, hostAddress);
    }
}
