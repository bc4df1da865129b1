package gov.velvetro.controls.tools.vxi11.stub;

/**
*  Address families (transports) a device link can use.
**/
public interface Device_AddrFamily {

    /**
     * These numbers are fixed by the VXI-11 protocol, so renumbering them breaks the exchange with
     * the instrument.
     */
    public static final int DEVICE_TCP = 0; 
    public static final int DEVICE_UDP = 1; 

} // end interface Device_AddrFamily
