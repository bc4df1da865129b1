/*
 * Properties for a data message carry only a message id and a correlation id, and either one may
 * be null.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

class DataAttributes extends DmqAttributes {
    DataAttributes() {
        this(null, null);
    }

    DataAttributes(final String messageId, final String correlationId) {
        super(messageId, correlationId, null, null, null);
    }
}
