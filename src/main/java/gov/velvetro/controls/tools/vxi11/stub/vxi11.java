/*
 * Program and version numbers for three ONC RPC programs (core, async and interrupt), each at
 * version 1, with the procedure numbers that the client stubs pass to their call method.
 */
package gov.velvetro.controls.tools.vxi11.stub;

/**
*  Version 1.0 of VXI11 RPC.
**/
public interface vxi11 {

    public static final int DEVICE_CORE = 395183;    
    public static final int DEVICE_CORE_VERSION = 1; 
    public static final int create_link_1 = 10;
    public static final int device_write_1 = 11;
    public static final int device_read_1 = 12;
    public static final int device_readstb_1 = 13;
    public static final int device_trigger_1 = 14;
    public static final int device_clear_1 = 15;
    public static final int device_remote_1 = 16;
    public static final int device_local_1 = 17;
    public static final int device_lock_1 = 18;
    public static final int device_unlock_1 = 19;
    public static final int device_enable_srq_1 = 20;
    public static final int device_docmd_1 = 22;
    public static final int destroy_link_1 = 23;
    public static final int create_intr_chan_1 = 25;
    public static final int destroy_intr_chan_1 = 26;

    public static final int DEVICE_ASYNC = 395184; 
    public static final int DEVICE_ASYNC_VERSION = 1; 
    /**
     * Procedure numbers are scoped per program, so this 1 names abort under DEVICE_ASYNC and does
     * not clash with the core procedures numbered 10 to 26.
     */
    public static final int device_abort_1 = 1;

    public static final int DEVICE_INTR = 395185;    
    public static final int DEVICE_INTR_VERSION = 1; 
    public static final int device_intr_srq_1 = 30;

} // end interface vxi11
