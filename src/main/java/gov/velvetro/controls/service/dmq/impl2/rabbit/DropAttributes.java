/*
 * Drop message properties carry only the correlation id, which callers set to the init request's
 * id.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

class DropAttributes extends DmqAttributes {
    DropAttributes(final String correlationId) {
        super(null, correlationId, null, null, null);
    }
}
