package gov.velvetro.controls.daq.oac.clients.tevmtn;

/**
 * Constants for MTN range modules for TEV, BOO2 MI1 & MI2
 *
 */
public interface MtnRangeConstants {

    /**
     * Interface fields are implicitly public, static and final. The same holds for the addresses
     * and DI numbers below.
     */
    public static final int SOCKET_TIMEOUT = 2000;

    /**
     * 4095 is 2^12 - 1.
     */
    public final static int MAX_TRACES = 4095;

    /**
     * 2047 is 2^11 - 1.
     */
    public final static int MAX_DELAY = 2047;

    /**
     * 65535 is 2^16 - 1, the largest unsigned 16-bit value.
     */
    public final static int MAX_OFFSET = 65535;

    public final static int TEV_DAC_DELAY = 1613;

    public final static int MI_DAC_DELAY = 838;

    public final static int BOOSTER_DAC_DELAY = 122;

    /**
     * The three machine modes take the values 0, 1 and 2. Each has a matching DAC delay constant
     * above.
     */
    public final static int TEV_MODE = 0;

    public final static int MI_MODE = 1;

    public final static int BOOSTER_MODE = 2;


    /**
     * TEV V2 MTN range address and DI numbers.
     */
    final public String TEV_MTN_RANGE_ADDR = "tev-range.example";

    final public int TEV_TRACES_DI = 163535;

    final public int TEV_TURN_DELAY_DI = 163538;

    final public int TEV_BKT_DELAY_DI = 163570;


    /**
     * BOO2 / Booster Ring 1 MTN range DI numbers.
     */
    final public String BOO2_MTN_RANGE_ADDR = "203.0.113.10";

    final public int BOO2_TRACES_DI = 203308;

    final public int BOO2_TURN_DELAY_DI = 203307;

    final public int BOO2_BKT_DELAY_DI = 203306;


    /**
     * MI1 / Main Injector Ring 1 MTN range IP address and DI numbers.
     */
    final public String MI1_MTN_RANGE_ADDR = "203.0.113.11";

    final public int MI1_TRACES_DI = 204773;

    final public int MI1_TURN_DELAY_DI = 204774;

    final public int MI1_BKT_DELAY_DI = 204775;



    /**
     * MI2 / Main Injector Ring 2 MTN range IP address and DI numbers.
     */
    final public String MI2_MTN_RANGE_ADDR = "203.0.113.12";



    final public int MI2_TRACES_DI = 214937;

    final public int MI2_TURN_DELAY_DI = 214936;

    final public int MI2_BKT_DELAY_DI = 214935;






}
