package gov.velvetro.controls.service.acnet;

interface AcnetConstants {
    int ACNET_HEADER_SIZE = 18;
    
    int ACNET_FLG_CAN = 0x200; // request cancellation
    /**
     * Masking flags with this yields one of USM, REQ or RPY; MLT and CAN lie outside the mask and
     * are tested separately.
     */
    int ACNET_FLG_TYPE = 0x000e; // type mask
    int ACNET_FLG_USM = 0x0000; // unsolicited message
    int ACNET_FLG_REQ = 0x0002; // request
    int ACNET_FLG_RPY = 0x0004; // reply
    int ACNET_FLG_MLT = 0x0001; // more to come
    
    int REPLY_NORMAL = 0;
    int REPLY_ENDMULT = 2;

    int ACNET_SUCCESS = 0x00;
    int ACNET_ENDMULT = 0x201;

    int ACNET_NOT_CONNECTED = -5375; // task is not connected to a virtual circuit
    int ACNET_IVM           = -5887; // invalid message
    int ACNET_NO_SUCH       = -6143; // no such entity
    int ACNET_NO_NODE       = -7679; // no such node
    int ACNET_NO_TASK       = -8447; // no such task
    int ACNET_DISCONNECTED  = -8703; // virtual circuit disconnected
    int ACNET_SYS           = -11007;
    
    int ACNET_TCP_PORT = 6802;
    
    int ACNET_AUX = AcnetConnection.encode("ACNET");
    
    String ACSYS_PROXY_HOST = "proxy-host.example";
}
