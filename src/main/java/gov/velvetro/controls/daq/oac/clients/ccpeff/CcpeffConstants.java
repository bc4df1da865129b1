package gov.velvetro.controls.daq.oac.clients.ccpeff;

/** Constants used by Cold Compressor Plant Efficiency client.
 */
public interface CcpeffConstants {
    
    /** device names.
    */
    String [] input_names = {"T:A1PI11","T:A1PICX","T:A2PI11","T:A2PICX",    
                                "T:A3PI11","T:A3PICX","T:A4PI11","T:A4PICX",    
                                "T:B1PI11","T:B1PICX","T:B2PI11","T:B2PICX",   
                                "T:B3PI11","T:B3PICX","T:B4PI11","T:B4PICX",   
                                "T:C1PI11","T:C1PICX","T:C2PI11","T:C2PICX",   
                                "T:C3PI11","T:C3PICX","T:C4PI11","T:C4PICX",   
                                "T:D1PI11","T:D1PICX","T:D2PI11","T:D2PICX",   
                                "T:D3PI11","T:D3PICX","T:D4PI11","T:D4PICX",   
                                "T:E1PI11","T:E1PICX","T:E2PI11","T:E2PICX",    
                                "T:E3PI11","T:E3PICX","T:E4PI11","T:E4PICX",    
                                "T:F1PI11","T:F1PICX","T:F2PI11","T:F2PICX",    
                                "T:F3PI11","T:F3PICX","T:F4PI11","T:F4PICX",    
                                "T:BRPI11","T:BRPICX"};  
  /** device indices.
   */
   int patm_index = 78930;
   /**
    * Requested at 4 but no reading from these is used in a calculation.
    */
   int [] spcc_indices = { 83635,859,
                        84177,84444,
                        85609,3011,3099,84832,
                        88305,88562,88831,89089,
                        80271,80494,80742,80990,
                        81241,82035,81489,81737,
                        1827,1915,2003,2091,
                        17022,1035,85605,89093,80267,
                    };
    /**
     * Holds two flow devices per house, at 2i and 2i+1. Their two readings are summed as that
     * house's flow.
     */
    int [] FI4M_LM_indices = {98260, 98261, 98266, 98267,
                        98272, 98273, 98278, 98279,
                        98284, 98285, 98290, 98291,
                        98296, 98297, 98302, 98303,
                        98308, 98309, 98314, 98315,
                        98320, 98321, 98326, 98327,
                        98332, 98333, 98338, 98339,
                        98344, 98345, 98350, 98351,
                        98356, 98357, 98362, 98363,
                        98368, 98369, 98374, 98375,
                        98380, 98381, 98386, 98387,
                        98392, 98393, 98398, 98399,
                        98404, 98405
                        };
    /**
     * The 50 names follow eff's layout. Entries 0 to 24 are ratios and 25 to 49 are efficiencies,
     * both in the same house order as input_names.
     */
    String [] output_names = {"T:A1CCPR","T:A2CCPR","T:A3CCPR","T:A4CCPR",          //A1 A2 A3 A4
                                "T:B1CCPR","T:B2CCPR","T:B3CCPR","T:B4CCPR",        //B1 B2 B3 B4
                                "T:C1CCPR","T:C2CCPR","T:C3CCPR","T:C4CCPR",        //C1 C2 C3 C4
                                "T:D1CCPR","T:D2CCPR","T:D3CCPR","T:D4CCPR",        //D1 D2 D3 D4
                                "T:E1CCPR","T:E2CCPR","T:E3CCPR","T:E4CCPR",        //E1 E2 E3 E4
                                "T:F1CCPR","T:F2CCPR","T:F3CCPR","T:F4CCPR",        //F1 F2 F3 F4
                                "T:BRCCPR",
                                "T:A1CCRF","T:A2CCRF","T:A3CCRF","T:A4CCRF",        //A1 A2 A3 A4
                                "T:B1CCRF","T:B2CCRF","T:B3CCRF","T:B4CCRF",        //B1 B2 B3 B4
                                "T:C1CCRF","T:C2CCRF","T:C3CCRF","T:C4CCRF",        //C1 C2 C3 C4
                                "T:D1CCRF","T:D2CCRF","T:D3CCRF","T:D4CCRF",        //D1 D2 D3 D4
                                "T:E1CCRF","T:E2CCRF","T:E3CCRF","T:E4CCRF",        //E1 E2 E3 E4
                                "T:F1CCRF","T:F2CCRF","T:F3CCRF","T:F4CCRF",        //F1 F2 F3 F4
                                "T:BRCCRF"};
    /** number of houses to operate on.
    */
    int NUM_HOUSES = 25;
    /** number of devices to read for each house.
    */
    int NUM_DEVICES = 2;
    int PASS = 1;
    int FAIL = 0;

    /** multiplication factor of the update rate.
    */
    int FTD_MULT = 10;

    /** initial patm = 14.5 psia
    */
    double DEFAULT_PATM = 14.5;
    int DELAY = 150;
    /**
     * Factor from psi to pascals, applied to PI11 before TsatfP.
     */
    int PASCALS = 6895;
    int T_BRTRCO = 17052;  //sa:BRTRCO  NB trim value
    int T_BRTRCX = 17045;  //sa:BRTRCX  CXTD sec. trim value
    /**
     * Readings outside PI11_LO to PI11_HI or PICX_LO to PICX_HI set an error and skip the
     * efficiency.
     */
    double PI11_LO = 4.0;  //NB 4.0
    double PI11_HI = 25.0;  //NB 25.0
    double PICX_LO = 0;  //NB 0.0
    double PICX_HI = 12;  //NB 12
    double TRCX_LO = 4.0;  //NB 4.0
    double TRCX_HI = 15.0;  //NB 15.0
    /**
     * PI11 and PICX are slots in device_value and also offsets within each house's pair in
     * input_names and FI4M_LM_indices.
     */
    int PI11 = 0;
    int PICX = 1;
    /**
     * This extra slot is why device_value has NUM_DEVICES + 1 entries.
     */
    int FI4MLM = 2;
    /**
     * Above this PI11 value, Tin_EQUATION replaces the TsatfP lookup.
     */
    double CRITICAL_PSIA = 32.8;
    double Tin_EQUATION = 5.2014;
    double DESIGN = 15.410936309199782;

    //error values
    int ERROR_SPCC_OFF = -1000;
    /**
     * These codes are stored in eff_error, and any nonzero code suppresses the published value.
     */
    int ERROR_PI11 = -1001;
    int ERROR_PICX = -1002;
    int ERROR_IICC = -1003;
    int ERROR_TICI = -1004;
    int ERROR_TRCX = -1005;


}//end CcpeffConstants
