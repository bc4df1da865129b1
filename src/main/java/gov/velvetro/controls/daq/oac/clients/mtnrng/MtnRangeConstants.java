/*
 * Shared settings for the mountain range module clients: socket timeout, hardware limits, DAC
 * delays, machine mode codes, and per-machine module addresses with the DI numbers of their
 * traces, turn delay and bucket delay devices.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

public interface MtnRangeConstants
{
    public final static int SOCKET_TIMEOUT = 2000; // 2 seconds 
    
    /**
     * Limits are the largest legal values: 2047 covers delays 0 to 2047, and 65535 is the top of a
     * 16-bit offset.
     */
    public final static int MAX_TRACES = 4095; // max traces in module
    public final static int MAX_DELAY = 2047; // 2048 uS delay line
    public final static int MAX_OFFSET = 65535; // 2^16 - 1 offset address
    /**
     * DAC delays are in microseconds, so 1613 means 1.613 ms.
     */
    public final static int TEV_DAC_DELAY = 1613; // 1.613 ms DAC delay, +gain pbars
    public final static int MI_DAC_DELAY = 838; // 0.838 ms DAC delay
    public final static int BOOSTER_DAC_DELAY = 122; // 0.122 ms DAC delay
    
    public final static int TEV_MODE = 0;
    public final static int MI_MODE = 1;
    public final static int BOOSTER_MODE = 2;
    
    public final static String BST_MTN_RANGE_ADDR="mtnrange00.example";
    public final static int BST_TRACES_DI = 100000;
    public final static int BST_TURN_DELAY_DI = 200000;
    public final static int BST_BKT_DELAY_DI = 300000;
    
    /**
     * Each machine block names its module and three DIs. Their order differs by block: descending
     * from traces in BOO2, MI2 and BOOSTER, but ascending in MI1.
     */
    public final static String BOO2_MTN_RANGE_ADDR="203.0.113.10";
    public final static int BOO2_TRACES_DI = 203308;
    public final static int BOO2_TURN_DELAY_DI = 203307;
    public final static int BOO2_BKT_DELAY_DI = 203306;
    
    public final static String MI1_MTN_RANGE_ADDR="203.0.113.11";
    public final static int MI1_TRACES_DI = 204773;
    public final static int MI1_TURN_DELAY_DI = 204774;
    // bucket delay DI is actually the "arm" event
    public final static int MI1_BKT_DELAY_DI = 204775;
    
    public final static String MI2_MTN_RANGE_ADDR="203.0.113.12";
    public final static int MI2_TRACES_DI = 214937;
    public final static int MI2_TURN_DELAY_DI = 214936;
    public final static int MI2_BKT_DELAY_DI = 214935;
    
    public final static String BOOSTER_ADDR="203.0.113.13";
    public final static int BOOSTER_TRACES_DI = 260757;
    public final static int BOOSTER_TURN_DELAY_DI = 260756;
    public final static int BOOSTER_BKT_DELAY_DI = 260755;
}
