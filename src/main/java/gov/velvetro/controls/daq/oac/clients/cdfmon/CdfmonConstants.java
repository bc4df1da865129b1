package gov.velvetro.controls.daq.oac.clients.cdfmon;

/**
 * Fields in an interface are implicitly public static final. Implementing classes such as
 * DataHolder use these names unqualified.
 */
interface CdfmonConstants {

    static final int Z_CDFMON_DI = 214202;              //  1

    /* online Heartbeat point */
    static final int TEVMON_HEARTBEAT_DI = 215214;      //  2

    /* used to check the inactive status of the Alarm and Warning points */
    static final int CLDRST_DI = 146764;                //  3
    
    /* HEP part used to check the inactive status of the Alarm and Warning points */
    static final int HEP_STATE = 14;                 //  4
    
    /* test scraper di point */
    static final int TSCRAP_DI = 94057;               //  5

        /* states of scraping process */
    static final int COLLIMATORS_AT_INJECTION_POSITION = 1;   //  6
    /**
     * Scraping states run 1 to 3; no state 0 is defined here.
     */
    static final int SCRAPING_IN_PROGRESS = 2;                //  7
    static final int SCRAPING_COMPLETE = 3;                   //  8
    
    /* scratch alarm info (test) - SVX alarms and COT alarms */
    static final int SVX_ALARM_DI = 214203;		//  9
    static final int COT_ALARM_DI = 222423;		// 10
    
    /* state of the alarm scratch points: whether the point is inactive and whether it
       put the HEP in alarm or the HEP was in alarm before */
    static final int SVX_ALARM_STATE_DI = 215471;          // 11
    static final int COT_ALARM_STATE_DI = 222424;          // 12
    
        /* possible states for the alarm pair(only need to check if active or inactive) */
    	static final int SVX_ALARM_INACTIVE = 1;               // 13
    	/**
    	 * SVX and COT use the same codes 1 to 5. Keep each SVX/COT pair equal.
    	 */
    	static final int COT_ALARM_INACTIVE = 1;               // 14
    	static final int SVX_ALARM_NOT_HEP_ALARM = 2;          // 15
    	static final int COT_ALARM_NOT_HEP_ALARM = 2;          // 16
    	static final int SVX_ALARM_NOT_HEP_OK = 3;             // 17
    	static final int COT_ALARM_NOT_HEP_OK = 3;             // 18
    	static final int SVX_ALARM_HEP_ALARM = 4;              // 19
    	static final int COT_ALARM_HEP_ALARM = 4;              // 20
    	static final int SVX_ALARM_HEP_OK = 5;                 // 21
    	static final int COT_ALARM_HEP_OK = 5;                 // 22

    /* scratch warning info (test) - SVX warnings only */
    static final int SVX_WARNING_DI = 214327;            // 23
    static final int SVX_WARNING_STATE_DI = 215519;      // 24
    
        /* possible states for the warning point (only need to check if 'active or inactive) */
    	static final int SVX_WARNING_INACTIVE = 1;               // 25
    	/**
    	 * Warning states use the same 1 to 5 numbering as the alarm states.
    	 */
    	static final int SVX_WARNING_NOT_HEP_WARNING = 2;        // 26
    	static final int SVX_WARNING_NOT_HEP_OK = 3;             // 27
    	static final int SVX_WARNING_HEP_WARNING = 4;            // 28
    	static final int SVX_WARNING_HEP_OK = 5;                 // 29
    	
    /* permits */
    static final int SVX_PERMIT_DI = 215220;             // 30
    static final int COT_PERMIT_DI = 215221;             // 31
    
    //  Masks for HEP #1
    static final int SCRAPING_MASK =        0x80000000;  // 32
    /**
     * Each HEP #1 mask is a single bit. SCRAPING_MASK above is bit 31, the sign bit, so its int
     * value is negative. Test it with (word & mask) != 0, not > 0.
     */
    static final int SI_STANDBY_MASK =      0x20000000;  // 33
    static final int SI_PERMIT_MASK =       0x08000000;  // 34
    static final int RFSUM_MASK =           0x02000000;  // 35
    static final int RFSUMA_MASK =          0x00800000;  // 36
    static final int PAK_MASK =             0x00200000;  // 37
    static final int AAK_MASK =             0x00080000;  // 38
    static final int L1COLI_MASK =          0x00020000;  // 39
    /**
     * L2COLI_MASK (bit 16) sits next to L1COLI_MASK (bit 17), and the other masks are two bits
     * apart, so no two HEP #1 masks overlap.
     */
    static final int L2COLI_MASK =          0x00010000;  // 40
	
    static final int ENABLED_MASK =         0x00008000;  // 41
    static final int MONITOR_ACTIVE_MASK =  0x00002000;  // 42
    static final int AGI2_MASK =            0x00000800;  // 43
    static final int LOSTP_MASK =           0x00000200;  // 44
    static final int LOSTPB_MASK =          0x00000080;  // 45
    static final int B0PAGC_MASK =          0x00000020;  // 46
    static final int B0AAGC_MASK =          0x00000008;  // 47
    static final int B0ILUM_MASK =          0x00000002;  // 48

    //  Masks for HEP #2
    static final int WARNING_ACTIVE_MASK = 	0x20000000;  // 49

    // Default values for HEP #3 and HEP #4
    static final int SVX_ALARM_DEFAULT_MASK = 0x82AA8AAA;
    /**
     * The default masks here and below also have bit 31 set and are negative ints. Compare them
     * bitwise, never by sign or size.
     */
    static final int SVX_ALARM_NOMINAL_VALUE = 0;

    static final int SVX_WARNING_DEFAULT_MASK = 0x82828AAA;
    static final int SVX_WARNING_NOMINAL_VALUE = 0;

    static final int COT_ALARM_DEFAULT_MASK = 0x80008000;
    static final int COT_ALARM_NOMINAL_VALUE = 0;
    
    /**
     * COT_STANDBY_MASK has the same value as SI_STANDBY_MASK and WARNING_ACTIVE_MASK, and
     * COT_PERMIT_MASK the same as SI_PERMIT_MASK. They are separate constants, so changing one
     * does not change its twin.
     */
    static final int COT_STANDBY_MASK = 0x20000000;
    
    static final int COT_PERMIT_MASK  = 0x08000000;
    
    //  Data points
    static final int C_LOSTP_DI =  32562;     //  Command LOST.P
    static final int C_LOSTPB_DI = 32563;     //  Command LOST.PB
    static final int C_B0PAGC_DI = 167847;    //  Command B0PAGC
    static final int C_B0AAGC_DI = 167848;    //  Command B0AAGC
    static final int T_RFSUM_DI =  7324;      //  Turbo RF SUM
    static final int T_RFSUMA_DI = 7323;      //  Turbo RF SUM A
    static final int C_B0ILUM_DI = 37669;     //  Command B0ILUM
    static final int T_AGIGI2_DI = 186956;    //  Turbo AGIGI2
    static final int T_L1COLI_DI = 153298;    //  Turbo L1COLI
    static final int T_L2COLI_DI = 208616;    //  Turbo L2COLI
    static final int C_PAK1_DI =   55284;     //  Command CLORF1
    static final int C_PAK2_DI =   55297;     //  Command CLORF2
    static final int C_PAK3_DI =   55298;     //  Command CLORF3
    static final int C_PAK4_DI =   55299;     //  Command CLORF4
    static final int C_PAK5_DI =   55300;     //  Command CLORF5
    static final int C_AAK1_DI =   55301;     //  Command CLORI1
    static final int C_AAK2_DI =   55302;     //  Command CLORI2
    static final int C_AAK3_DI =   55303;     //  Command CLORI3
    static final int C_AAK4_DI =   55304;     //  Command CLORI4
    static final int C_AAK5_DI =   55305;     //  Command CLORI5
    
    //  Sizes of rolling averages and RMS
    static final int SHORT_POINTS  =  18;
    /**
     * SHORT_POINTS above, this and LONG_POINTS count readings. Each must be at least 1 and at most
     * DataHolder.NUM_ELEMENTS (500), or calculate reads past the history. Medium spans 5 short
     * windows; long spans 2 medium.
     */
    static final int MEDIUM_POINTS =  90;
    static final int LONG_POINTS   = 180;
    
    //  Average and RMS calculation quantities for the various qualifying values.
    //  They are very egotistical, naming themselves after CDFMON and making themselves DIs.
    static final int LOSTP_AVG_DI = 214389;
    static final int LOSTP_RMS_DI = 214750;
    static final int LOSTPB_AVG_DI = 214889;
    static final int LOSTPB_RMS_DI = 214890;
    static final int PAGC_AVG_DI = 214891;
    static final int PAGC_RMS_DI = 214892;
    static final int AAGC_AVG_DI = 214893;
    static final int AAGC_RMS_DI = 214894;
    static final int RFSUM_AVG_DI = 214895;
    static final int RFSUM_RMS_DI = 214896;
    static final int RFSUMA_AVG_DI = 214897;
    static final int RFSUMA_RMS_DI = 214898;
    static final int PAK1_AVG_DI = 214899;
    static final int PAK1_RMS_DI = 214900;
    static final int PAK2_AVG_DI = 214901;
    static final int PAK2_RMS_DI = 214902;
    static final int PAK3_AVG_DI = 214903;
    static final int PAK3_RMS_DI = 214904;
    static final int PAK4_AVG_DI = 214905;
    static final int PAK4_RMS_DI = 214906;
    static final int PAK5_AVG_DI = 214907;
    static final int PAK5_RMS_DI = 214908;
    static final int AAK1_AVG_DI = 214909;
    static final int AAK1_RMS_DI = 214910;
    static final int AAK2_AVG_DI = 214911;
    static final int AAK2_RMS_DI = 214912;
    static final int AAK3_AVG_DI = 214913;
    static final int AAK3_RMS_DI = 214914;
    static final int AAK4_AVG_DI = 214915;
    static final int AAK4_RMS_DI = 214916;
    static final int AAK5_AVG_DI = 214917;
    static final int AAK5_RMS_DI = 214918;
    static final int AGI2_AVG_DI = 214751;
    static final int AGI2_RMS_DI = 214888;
    static final int L1COLI_AVG_DI = 214919;
    static final int L1COLI_RMS_DI = 214920;
    static final int L2COLI_AVG_DI = 215434;
    static final int L2COLI_RMS_DI = 215435;
    static final int B0ILUM_AVG_DI = 214933;
    static final int B0ILUM_RMS_DI = 214934;
    
    //  AGI2 monitoring
    static final double AGI2_AVG_WARN_HIGH = 5;
    static final double AGI2_AVG_ALARM_HIGH = 7;
    
    //  LOST.P monitoring
    static final double LOSTP_AVG_WARN_HIGH = 25000;		//  Average warning
    /**
     * Each warning level sits below its alarm level. The RMS limits carry a minimum average, per
     * the comments, which is separate from the RMS level itself.
     */
    static final double LOSTP_AVG_ALARM_HIGH = 30000;		//    Average alarm
    static final double LOSTP_JUMP_WARN = 5000;				//  Jump warning
    static final double LOSTP_RMS_WARN_HIGH = 3000;			//  RMS warning
    static final double LOSTP_MIN_FOR_RMS_WARN = 10000;		//    Min avg for RMS warning
    static final double LOSTP_RMS_ALARM_HIGH = 4500;		//    RMS alarm
    static final double LOSTP_LONG_RMS_ALARM_HIGH = 10000;	//    Long term RMS alarm
    static final double LOSTP_MIN_FOR_RMS_ALARM = 15000;	//    Min avg for RMS alarm
    static final double LOSTP_LOW_RMS_WARN = 3;				//  RMS low warning

    //  LOST.PB monitoring
    static final double LOSTPB_AVG_WARN_HIGH = 15000;		//  Average warning
    static final double LOSTPB_AVG_ALARM_HIGH = 20000;		//    Average alarm
    static final double LOSTPB_JUMP_WARN = 5000;			//  Jump warning
    static final double LOSTPB_RMS_WARN_HIGH = 2000;		//  RMS warning
    static final double LOSTPB_MIN_FOR_RMS_WARN = 10000;	//    Min avg for RMS warning
    static final double LOSTPB_RMS_ALARM_HIGH = 3000;		//    RMS alarm
    static final double LOSTPB_MIN_FOR_RMS_ALARM = 15000;	//    Min avg for RMS alarm
    static final double LOSTPB_LOW_RMS_WARN = 3;			//  RMS low warning
    
    //  PAGC and AAGC monitoring
    static final double AGC_GOOFY_MAX = 3e7;	    	    //  Anything above this is clearly out-to-lunch

    //  PAGC monitoring
    static final double B0PAGC_AVG_WARN_HIGH = 10000;		//  Average warning
    /**
     * AGC_GOOFY_MAX above is 3e7, or 30,000,000. This is far beyond every PAGC and AAGC limit
     * here, the highest of which is 25000.
     */
    static final double B0PAGC_AVG_ALARM_HIGH = 20000;		//    Average alarm
    static final double B0PAGC_RMS_WARN_HIGH = 1000;		//  RMS warning
    static final double B0PAGC_MIN_FOR_RMS_WARN = 5000;		//    Min avg for RMS warning
    static final double B0PAGC_RMS_ALARM_HIGH = 2000;		//    RMS alarm
    static final double B0PAGC_MIN_FOR_RMS_ALARM = 7500;	//    Min avg for RMS alarm
    static final double B0PAGC_JUMP_WARN = 5000;			//  Jump warning
    static final double B0PAGC_LOW_RMS_WARN = 2;			//  RMS low warning
    
    //  AAGC monitoring
    static final double B0AAGC_AVG_WARN_HIGH = 15000;		//  Average warning
    static final double B0AAGC_LONG_AVG_ALARM_HIGH = 20000;	//    Long average alarm
    static final double B0AAGC_AVG_ALARM_HIGH = 25000;		//    Average alarm
    static final double B0AAGC_SHORT_MEDIUM_AVG_DIFF_WARN = 6000;	//  Short/medium average difference warning
    static final double B0AAGC_RMS_WARN_HIGH = 2000;		//  RMS warning
    static final double B0AAGC_MIN_FOR_RMS_WARN = 7500;		//    Min avg for RMS warning
    static final double B0AAGC_RMS_ALARM_HIGH = 3000;		//    RMS alarm
    static final double B0AAGC_MIN_FOR_RMS_ALARM = 10000;	//    Min avg for RMS alarm
    static final double B0AAGC_JUMP_WARN = 10000;			//  Jump warning
    static final double B0AAGC_LOW_RMS_WARN = 5;			//  RMS low warning
    
    //  RFSUM monitoring
    static final double RFSUM_DIFF_ALARM = 0.20;		    //  Alarm: diff between commanded and readback exceeds 20%
    /**
     * Both RFSUM limits are fractions of the commanded value. With commanded 100, a readback more
     * than 20 off is over the alarm limit and an RMS above 3 is over the warning limit. RFSUMA
     * uses the same scale.
     */
    static final double RFSUM_RMS_WARNING = 0.030;		    //  Warning: RMS exceeds 3% of commanded value

    //  RFSUMA monitoring
    static final double RFSUMA_DIFF_ALARM = 0.20;		    //  Alarm: diff between commanded and readback exceeds 20%
    static final double RFSUMA_RMS_WARNING = 0.030;		    //  Warning: RMS exceeds 3% of commanded value
    
    //  Luminosity monitoring
    static final double LUMI_DROP_WARNING = 0.05;		    //  Warning: 5% drop in lumi
    /**
     * Both are fractions of the earlier level. For a level of 200, the warning limit is a reading
     * below 190 and the alarm limit a reading below 160.
     */
    static final double LUMI_DROP_ALARM = 0.20;			    //  Alarm: 20% drop in lumi

    //  PAK and AAK drop
    static final double PAK_DROP_ALARM = 4;					//  Drop in PAK of 4E10n exceeds alarm limit at any value
    /**
     * The drop and low limits here are in units of 1E10, per the comments: 4 means a drop of 4E10
     * and 30 means 30E10.
     */
    static final double AAK_DROP_ALARM = 4;					//  Drop in AAK of 4E10n exceeds alarm limit at any value
    
    //  PAK and AAK low
    static final double PAK_LOW_ALARM = 30;					//  PAK under 30E10n
    static final double AAK_LOW_ALARM = 30;					//  AAK under 30E10n
    
    //  COLI monitoring
    static final double L1COLI_AVG_WARN_LOW = 2.5;			//  COLI avg below 2.5 for over 10 minutes
    /**
     * A long in milliseconds: 10 × 60 × 1000 = 600000, the 10 minutes named in the comment above.
     */
    static final long L1COLI_OFF_ALARM = 600000;			//        equals shutoff
    static final double L2COLI_AVG_WARN_LOW = 2.5;			//  COLI avg below 2.5 for over 10 minutes
    static final long L2COLI_OFF_ALARM = 600000;			//        equals shutoff
}
