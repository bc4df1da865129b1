/*
 * Holds the exchange name "amq.topic" and six distinct one-letter codes that tag message types; it
 * cannot be instantiated.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

final class Semantics
{
    static final String SHARED_EXCHANGE = "amq.topic"; 
    
    static final char TYPECODE_INIT_JOB = 'I';
    static final char TYPECODE_DROP_JOB = 'D';
    static final char TYPECODE_READING = 'R';
    static final char TYPECODE_SETTING = 'S';
    static final char TYPECODE_CLIENT_HEARBEAT = 'H';
    static final char TYPECODE_SERVER_HEARBEAT = 'Q';
    
    private Semantics()
    {
        // utility
    }
}
