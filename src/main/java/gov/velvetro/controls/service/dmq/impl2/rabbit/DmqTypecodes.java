/*
 * Single-character message type codes, each with its one-character string form used as a routing
 * key or routing-key prefix. The codes cover init, drop, reading, setting, client heartbeat and
 * server heartbeat.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

interface DmqTypecodes {
    final char TYPECODE_INIT = 'I';
    final String TYPECODE_INIT_STR = String.valueOf(TYPECODE_INIT);

    final char TYPECODE_DROP = 'D';
    final String TYPECODE_DROP_STR = String.valueOf(TYPECODE_DROP);

    final char TYPECODE_READING = 'R';
    final String TYPECODE_READING_STR = String.valueOf(TYPECODE_READING);

    final char TYPECODE_SETTING = 'S';
    final String TYPECODE_SETTING_STR = String.valueOf(TYPECODE_SETTING);

    final char TYPECODE_CBEAT = 'H';
    final String TYPECODE_CBEAT_STR = String.valueOf(TYPECODE_CBEAT);

    final char TYPECODE_SBEAT = 'Q';
    final String TYPECODE_SBEAT_STR = String.valueOf(TYPECODE_SBEAT);
}
