/*
 * Supplies fixed lookup data: a crate-name-to-prefix mapping built on demand, and public string
 * arrays of labels such as command codes, rates, save types, status-bit texts and control types.
 * The method and the arrays share no state, so neither depends on the other or on call order. The
 * arrays are ordinary non-final instance fields, so each new instance builds its own copies, and
 * any caller holding an instance can reassign them or overwrite their entries.
 */
package gov.velvetro.controls.fe.irm.MakeDabbel;

import java.util.Hashtable;

public class MDConstants
{
    /**
     * Has no body of its own; constructing an instance just runs the field initializers, so every
     * new MDConstants allocates all the arrays again.
     */
    public MDConstants()
    {
    }


    /**
     * The table is rebuilt on every call. Unknown or differently cased crate names give null.
     * Several crates share a prefix: "Booster" and "Booster-BLM" both give "B:".
     */
    public String getPrefix(String crate)
    {
    	// A Hashtable rejects null keys, so getPrefix(null) throws NullPointerException at the
    	// final lookup rather than returning null.
    	Hashtable<String,String> table = new Hashtable<String,String>();
        table.put( "Linac", "L:");
        table.put( "Booster", "B:");
        table.put( "Main-Injector", "I:");
        table.put( "THLRF", "T:");
        // Three crates map to "T:": THLRF, Tevatron-Kicker and Beam-Beam(E4R), so a prefix cannot
        // be traced back to one crate name.
        table.put( "Tevatron-Kicker", "T:");
        table.put( "ECool", "E:");
        table.put( "Booster-BLM", "B:");
        table.put( "Beam-Beam", "E:");
        // Matching is on the whole string, so "Beam-Beam(E4R)" gives "T:" even though "Beam-Beam"
        // gives "E:"; a name with a suffix never falls back to its base entry.
        table.put( "Beam-Beam(E4R)", "T:");
        table.put( "Muon-Collider", "E:");
        // Keys are compared with String.equals, so a name with extra spaces, such as "Linac ",
        // also returns null.
        return table.get(crate);
    }

    /**
     * The numbers in the labels are not array indexes. In saveTypes, "7 - Safety" sits at index 4.
     * In cbitCntrlTypes, codes skip from 7 to 12, so "12 Pulse HI (Hdw)" sits at index 8. Every
     * sBitText entry is six characters, and the spaces matter: " ONOFF" and "ONOFF " are separate
     * entries.
     */
    public String[]
        commands = {"ADD","MOD","LIS","OBS","CHG","DEL"},
        dataRates = {"0.5","1","15"},
        rate60 = {"30","60","4"},
        conversionTypes={"Normal", "Capture", "Zero Sub.", "Cap/Zero", "Gradient", "Power"},
        sBitStates={"Normal", "Invert"},
        saveTypes={"1 - CLOCK", "2 - GLOBTIME", "3 - NO_SSLID", "4 - NEVERSAV",
		    "7 - Safety", 
		    "10 - SPECIAL", "11 - G_SYS", "12 - G_NULL", "14 - LINACANA", "15 - LINACDIG",	    "23 - L_SYS", "24 - L_NULL",	    "25 - BOO_RF", "26 - BOOCAMAC", "27 - B_TIMES", "28 - BOO_465",	    "35 - B_SYS", 	    "36 - B_NULL",	    "37 - 8GEVLINE", "38 - MR_CORR", "39 - MR_RF", "40 - MR_BPM", "41 - MR_MISC",
		    "42 - MR_TIMES","43 - MR_453","44 - LLRF_VXI",	    "47 - MR_SYS", "48 - MR_NULL",
		    "49 - ALL_SYPS", "50 - SY_TIMES", "51 - SY_DIAG", "52 - QXR", "53 - SY_VAC",
		    "59 - SY_SYS", "60 - SY_NULL",
		    "61 - TEV_RF", "62 - TEV_TIME", "63 - TEV_INJ", "64 - TEV_CORR",
		    "65 - TEV_MISC", "69 - TEV_RAMP", "70 - TEV_VAC", "71 - TEV_SYS",
		    "72 - TEV_NULL", "73 - PBAR_PS", "74 - PBAR_VAC", "75 - PBAR_RF",
		    "76 - PB_TIMES", "77 - PB_COOL", "78 - PB_TARGT", "79 - PB_DIAG",
		    "80 - PAUX_RMP", "83 - PB_SYS", "84 - PB_NULL",
		    "85 - FSM", "86 - TEV_FRIG", "87 - SY_FRIG", "88 - PB_FRIG",
		    "89 - COMPRSSR", 
		    "97 - CDF", "98 - E811", "99 - E864",
		    "100 - ASDSYS","101 - PF_EM/HA","102 - FMUSYS","103 - CTD/CMU",
		    "104 - CESSYS","105 - VTXSYS","106 - PRESYS","107 - CTCSYS"},
        sBitText={" ONOFF", "ONOFF ", "LOCREM",
	  "LOC/RE", "RESET ", " RESET", "RST   ", "   RST", "MANAUT", "   CRB", "   DRV", "    OV", "    OL", "    OC", "   RDY", "    NC", "OPN OK", " ENOFF", " INOUT", "ON OFF", "OUT IN", "IN OUT", "DISENA", "    IN",
	  "   OUT", " OKCRB", "LOW   ", "HGH   ", "OUTIN ", "BAD OK", "BADOK ", " LO HI", " ONREF", " EX IN", "INH ON", "AUTMAN", "RUNTST", "MCT OK", "CRT OK", "RRT OK", " RT OK", "MAX IN", "MIN IN", "MAXIN ", "MININ ", "OFF   ", "   OFF",
	  "ON    ", " ON   ", "   ON ", "    ON", "   MAX", "MIN   ", "OPNCLS", "OPN   ", "OK    ", "EN DIS", " ENIDS", "INVLCK", "ARMTRP", "LV RDY", "INCDEC"},
        cbitCntrlTypes = {"0 None", "1 Toggel", "2 Set HI", "3 Set Lo", "4 Pulse HI", "5 Pulse LO", "6 Pulse HI (Pair)", "7 Pulse LO (Pair)", "12 Pulse HI (Hdw)", "13 Pulse LO (Hdw)",
		    "14 Pulse HI (Pair Hdw)", "15 Pulse LO (Pair Hdw)"},
        DAtype = {"No Control", "Datel Board", "Motor", "Bipolar MPX", "Unipolar MPX", "Memory (.B)", "Intel 8253", "Motorola 6840", "MIL-1553", "ADI RTI-602",
	  "Memory (.W)", "Msg Queue CPU", "Unsigned 12Bit", "BB MPV904", "MIL-1553 16Bit", "AMD 9513", "MemByte No Shift", "MemByte Shif", "Set Reading", "SRM 12Bit",
	  "SRM 16Bit", "IRM 4Bit Shift", "IRM No Shift", "IRM IPTimer", "Type 18", "Type 19", "Type 1A", "IP177Event", "IP177 Timer"};
}
