/*
 * Heartbeat message properties have no ids, reply-to or app id, and an empty header map.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

class BeatAttributes extends DmqAttributes {
    BeatAttributes() {
        super(null, null, null, null, null);
    }
}
