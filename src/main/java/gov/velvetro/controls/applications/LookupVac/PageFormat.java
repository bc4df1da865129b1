package gov.velvetro.controls.applications.LookupVac;

/**
 * Page format numbers plus parallel lookup tables for control buttons, data types, clock events
 * and units, all indexed by device kind.
 */
class PageFormat
{
    /**
     * These numbers index the PageColNames tables. PGF_num is the highest number, not a count.
     */
    final static short PGF_T14          = 1;
    final static short PGF_T_0          = 2;
    final static short PGF_CAL          = 3;
    final static short PGF_SVL          = 4;
    final static short PGF_ALV          = 5;
    final static short PGF_AVG          = 6;
    final static short PGF_MIJ          = 7;
    final static short PGF_RBL          = 8;
    final static short PGF_BOO          = 9;
    final static short PGF_MUO          = 10;
    final static short PGF_FAST         = 11;
    final static short PGF_num          = 11;	    
/* Available controls for devices */

    final static short F_NO_CNTRL       = 0;		/* no button controls */

    final static short F_REVERSE        = 1;			/* REVERSE action */
    final static short F_ON_OPEN        = 2;

    final static short F_OFF_CLOSE      = 3;

    final static short F_RESET          = 4;

    final static short F_ALARM_BYP      = 5;

    final static short F_IN_OPEN        = 6;

    final static short F_OUT_CLOSE      = 7;

    final static short F_ADD            = 8;

    final static short F_REMOVE         = 9;

    final static short F_SPECIAL        = 10;

    final static short F_FOLDBACK_ON    = 11;

    final static short F_FOLDBACK_OFF   = 12;

/* types of data */

    final static short TORR_DATA      = 1;

    final static short VOLT_DATA      = 2;

    final static short HEX_DATA       = 3;

    final static short TORRDB_DATA    = 4;

    final static short CURRENT_DATA   = 5;

/* Alarms type */

    final static short TD_NOTHING     = 0;

    final static short TD_DATA        = 1;

    final static short TD_ANALRMIN    = 2;

    final static short TD_ANALRMAX    = 3;

    final static short TD_DGALRMNOM   = 4;

    final static short TD_DGALRMSK    = 5;

    final static String intf[] = {"Toggle", "On/Open", "Off/Close", "Reset", "Alarm"};

    final static String intfRR[] = {"Toggle", "On/Open", "Off/Close", "Reset", "Alarm", "Foldback On", "Foldback Off"};

    final static String nointf[] = {"Absent"};

    final static String adrintf[] = {"Special"};

    /**
     * kbdControl, kbdCode, kbdType, kbdCodeType, kbdEvent, kbdDevent, kbdUnits and kbdCodeUnit all
     * have 12 rows for the same device kinds, with row 0 null. A new kind needs a row at the same
     * index in each.
     */
    final static String [][] kbdControl = new String [][] {			/* keyboard definition */
        null,				 /* None */
        intf ,				 /* Acuum*/
        intf,				 /* Acuum aperture*/
        nointf,				 /* Conv */
        intf,				 /* Gauge*/
        nointf,				 /* Turbo*/
        adrintf,			 /* ADC  */
        intfRR,				 /* RFQ and Booster RR*/
        intfRR,				 /* PBI  */
        intf,				 /* MicroErOhm*/
        intf,				 /* MicroErOhm 350*/
        intf				 /* Injector  PLC */
    };

    /**
     * Element k of a label array and of its code array describe the same choice, so fcd follows
     * intf order and fcdRR follows intfRR. Keep the lengths equal.
     */
    final static short [] fcd = new short [] {F_REVERSE,  F_ON_OPEN, F_OFF_CLOSE, F_RESET, F_ALARM_BYP };

    final static short [] fcdRR = new short [] {F_REVERSE,  F_ON_OPEN, F_OFF_CLOSE, F_RESET, F_ALARM_BYP, F_FOLDBACK_ON, F_FOLDBACK_OFF };

    final static short [] fcdNo = new short [] {F_NO_CNTRL };

    final static short [] fcdASV = new short [] {F_ALARM_BYP};

    final static short [] fcdSp = new short [] {F_SPECIAL};	

    final static short [][] kbdCode = new short [][] {			/* keyboard internal codes definition */
        null,			 /* None */
        fcd,			 /* Acuum*/
        fcd,			 /* Acuum aperture*/
        fcdNo,			 /* Conv */
        fcd,			 /* Gauge*/
        fcdNo,			 /* Turbo*/
        fcdSp,			 /* ADC  */
        fcdRR,			 /* RFQ and Booster RR*/
        fcdRR,			 /* PBI  */
        fcd,			/* MicroErOhm*/
        fcd,			/* MicroErOhm350*/
        fcd			 /* Injector   PLC */
    };

    final static String [] nodatyp = {"Regular Data"};

    final static String [] datyp = {"Regular Data",    "Analog Alarm Min",  "Analog Alarm Max", "Digital Alarm Nom", "Digital Alarm Msk"};

    final static String [][] kbdType  = new String [][] {			/* keyboard definition */
        null,				/* None */
        datyp , 			/* Acuum*/
        datyp,				/* Acuum aperture*/
        nodatyp,			/* Conv */
        nodatyp,			/* Gauge*/
        nodatyp,			/* Turbo*/
        datyp ,				/* ADC  */
        datyp ,				/* RFQ and Booster RR*/
        datyp,				/* PBI  */
        datyp,				/* MicroErOhm*/
        datyp,				/* MicroErOhm 350*/
        datyp				/* Injector   PLC */
    };

    /**
     * Same order as the datyp labels, e.g. "Analog Alarm Max" maps to TD_ANALRMAX.
     */
    final static short [] dtall = new short [] {TD_DATA,  TD_ANALRMIN, TD_ANALRMAX, TD_DGALRMNOM, TD_DGALRMSK};
    final static short [] dtrd  = new short [] {TD_DATA};


    final static short [][] kbdCodeType = new short [][] {			/* keyboard internal codes definition */
        null,			/* None */
        dtall,			/* Acuum*/
        dtall,			/* Acuum aperture*/
        dtrd,			/* Conv */
        dtrd,			/* Gauge*/
        dtrd,			/* Turbo*/
        dtall,			/* ADC  */
        dtall,			/* RFQ and Booster RR*/
        dtall,			/* PBI  */
        dtall,			/* MicroErOhm*/
        dtall,			/* MicroErOhm 350*/
        dtall			/* Injector   PLC */
    };


    final static String [] nodevnt = {"Absent"};

    /**
     * Labels for clock_devent by position.
     */
    final static String [] devent = {"Default", "0x00", "0x20", "0x21", "0x29", "0x2A", "0x2B", "0x2D", "0x2E"};

    final static String [][] kbdEvent  = new String [][] {			/* keyboard definition */
        null,					/* None */
        nodevnt , 				/* Acuum*/
        nodevnt,				/* Acuum aperture*/
        nodevnt,				/* Conv */
        nodevnt,				/* Gauge*/
        nodevnt,				/* Turbo*/
        nodevnt,				/* ADC  */
        devent,					/* RFQ and Booster RR*/
        nodevnt,				/* PBI  */
        nodevnt,				/* MicroErOhm*/
        nodevnt,				/* MicroErOhm 350 */
        nodevnt					/* Injector  PLC */
    };

    /**
     * Single code paired with the single "Absent" label.
     */
    final static int [] devdNo = new int [] {5000};
    /**
     * "Default" maps to 0, and each hex label maps to its decimal value, e.g. 0x20 is 32 and 0x2D
     * is 45.
     */
    final static int [] clock_devent = new int [] {0, 0, 32, 33, 41,
        42, 43, 45,  46};

    final static int [][] kbdDevent = new int [][] {	/* keyboard definition */
        null,					/* None */
        devdNo ,				/* Acuum*/
        devdNo,					/* Acuum aperture*/
        devdNo ,				/* Conv */
        devdNo ,				/* Gauge*/
        devdNo ,				/* Turbo*/
        devdNo,					/* ADC  */
        clock_devent,			/* RFQ and Booster RR*/
        devdNo,					/* PBI  */
        devdNo,					/* MicroErOhm*/
        devdNo,					/* MicroErOhm 350 */
        devdNo					/* Injector   PLC */
    };

    final static String [] tabsnt = {"Absent"};
    final static String [] chours = {"Hours"};
    final static String [] ctorrs = {"Torrs"};
    final static String [] cvolts = {"Volts"};
    final static String [] ctvhex = {"Torrs", "Volts", "Hex", "TorrDB"};
    final static String [] ctvhRR = {"Torrs", "Volts", "Hex", "TorrDB", "Current"};
    final static String [][] kbdUnits  = new String [][] {	/* keyboard units */
        null,			/* None */
        ctvhex, 		/* Acuum*/
        ctvhex,			/* Acuum aperture*/
        cvolts,			/* Conv */
        tabsnt,			/* Gauge*/
        chours,			/* Turbo*/
        ctorrs,			/* ADC  */
        ctvhRR,			/* RFQ and Booster RR*/
        ctvhex,			/* PBI  */
        ctvhex,			/* MicroErOhm*/
        ctvhex,			/* MicroErOhm 350 */
        ctvhRR			/* Injector   PLC */
    };

    /**
     * Same order as ctvhex, with utvhRR matching ctvhRR. Rows with one label pair it with one
     * code, e.g. Turbo's "Hours" with VOLT_DATA.
     */
    final static short [] utvhcd = new short [] { TORR_DATA, VOLT_DATA, HEX_DATA, TORRDB_DATA};
    final static short [] utvhRR = new short [] { TORR_DATA, VOLT_DATA, HEX_DATA, TORRDB_DATA, CURRENT_DATA};
    final static short [] uvcd = new short [] { VOLT_DATA};
    final static short [] utcd = new short [] {TORR_DATA};
    final static short [][] kbdCodeUnit = new short [][] {			/* keyboard units decoder */
        null,				/* None */
        utvhcd,				/* Acuum*/
        utvhcd,				/* Acuum aperture*/
        uvcd,				/* Conv */
        uvcd,				/* Gauge*/
        uvcd,				/* Turbo*/
        utcd,				/* ADC  */
        utvhRR,				/* RFQ and Booster*/
        utvhcd,				/* PBI  */
        utvhcd,				/* MicroErOhm*/
        utvhcd,				/* MicroErOhm350 */
        utvhRR				/* Injector   PLC*/
    };

    /* default house per machine */
    final static String [] house0 = {"A0", "G9", "E1", "I8", "P2", "BO", "14", "D6", "A1"};

    /* pages of display */
    final static short [] pgform = new short [] {PGF_T_0, PGF_T14, PGF_MIJ, PGF_MIJ, PGF_RBL, PGF_BOO, PGF_MIJ, PGF_MUO, PGF_FAST};

}
