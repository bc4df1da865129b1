/*
 * Caches data-acquisition readings for twelve rows and hands them back to display code, where a
 * row is picked as 4*house+circuit. Setter overloads route an incoming reading either by comparing
 * its device name string or by switching on its device index, then copy it into fixed slots of the
 * qpmdata table, the per-row lead arrays, the status arrays or the scalar and flow fields. Getters
 * read those slots back: some build new summary arrays with derived values, and others return the
 * stored arrays themselves. The qpmdata table, the lead arrays and the flow arrays are static, so
 * every instance shares them. The status arrays and the HfuStatus scalars belong to one instance.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

/**
 * No constructor is shown, so the field initializers give the starting state: zero-filled arrays
 * and 0.0 scalars. Any slot that has not yet been written reads back as 0.0.
 */
public class LBQpmData {
  
    /**
     * Twelve rows of 96 columns, indexed by 4*house+circuit. The writers below use these column
     * bands: reads from 0 (QPMV names), set values from 16, 20, 24, 30, 32 or 40 (IND and RVX
     * names), 57 for CBC, 58-61 for the current devices, 62-70 for the nine-value status block,
     * 71-78 for STEM, 79-86, 88 for RLC, 89 for STAS and 90-95 for VGLM.
     */
    private static double qpmdata[][] = new double[12][96];
    /**
     * The first index is 0 for rows 0-3 and 1 for rows 4-7, and the second index is the row within
     * that group. It is filled together with qpmdata columns 62-70 and the matching per-row array
     * below. Rows 8-11 have no slot here.
     */
    private double status[][][]=new double[2][4][9];
    /**
     * Nine values per row, written by the same cases that fill the status array. getEvents reads
     * element 0 of each.
     */
    private double baStatus[]=new double[9];
    private double bbStatus[]=new double[9];
    private double bcStatus[]=new double[9];
    private double bdStatus[]=new double[9];
    private double daStatus[]=new double[9];
    private double dbStatus[]=new double[9];
    private double dcStatus[]=new double[9];
    private double ddStatus[]=new double[9];
    /**
     * The first eight arrays get their leading region from property-12 and read calls: 0-7 and
     * 16-47 for the 84-slot arrays, 0-3 and 8-23 for the 44-slot ones. Property-13 and set calls
     * fill 8-15 and 48-79, or 4-7 and 24-39. The last slot in use, 80 or 40, holds the first value
     * from the row's current device and is the divisor in getLeadSummaryData.
     */
    private static double baLeadData[]=new double[84];
    private static double bbLeadData[]=new double[44];
    private static double bcLeadData[]=new double[44];
    private static double bdLeadData[]=new double[44];
    private static double daLeadData[]=new double[84];
    private static double dbLeadData[]=new double[44];
    private static double dcLeadData[]=new double[44];
    private static double ddLeadData[]=new double[44];
    /**
     * For these four arrays, the writers below fill slot 80 or 40 with the current value and no
     * other slot. getLeadData hands out tdLeadData for any index above 7.
     */
    private static double taLeadData[]=new double[84];
    private static double tbLeadData[]=new double[44];
    private static double tcLeadData[]=new double[44];
    private static double tdLeadData[]=new double[44];
    /**
     * Row 0 holds the divisor and rows 1 and 2 hold the two numerators for each of twelve columns.
     * setBartelsonQuadData writes one cell per device index, and getBartlesonQuadLeadData turns
     * each column into a pair of ratios.
     */
    private static double bartelsonLeadData[][]=new double[3][12];
    /**
     * One scalar per row, set when a matching HTRS name arrives through either single-value
     * setQpmData overload, and read back by getHfuStatus.
     */
    private double baHfuStatus=0.0;
    private double bbHfuStatus=0.0;
    private double bcHfuStatus=0.0;
    private double bdHfuStatus=0.0;
    private double daHfuStatus=0.0;
    private double dbHfuStatus=0.0;
    private double dcHfuStatus=0.0;
    private double ddHfuStatus=0.0;
    private double taHfuStatus=0.0;
    private double tbHfuStatus=0.0;
    private double tcHfuStatus=0.0;
    private double tdHfuStatus=0.0;
    /**
     * Four readings per group, stored by setQpmStatusData as whole numbers widened to double.
     * isLoFlowOn and isHiFlowOn sum them to decide their result.
     */
    private static double b0LoFlow[]=new double[4];
    private static double b0HiFlow[]=new double[4];
    private static double d0LoFlow[]=new double[4];
    private static double d0HiFlow[]=new double[4];


    /**
     * Unboxing result with doubleValue throws NullPointerException when result is null. The if
     * chain is not else-if, so every comparison runs, but the names are distinct and at most one
     * branch fires. A name that matches none of them leaves all state unchanged.
     */
    public synchronized void setQpmData(AcceleratorDevice item, Double result){
	String source=item.getName();
	double status=result.doubleValue();

	if(source.equals("C:BAHTRS")){
	    baHfuStatus=status;
	}
	if(source.equals("C:DAHTRS")){
	    daHfuStatus=status;
	}
	if(source.equals("C:TAHTRS")){
	    taHfuStatus=status;
	}
	if(source.equals("C:BBHTRS")){
	    bbHfuStatus=status;
	}
	if(source.equals("C:DBHTRS")){
	    dbHfuStatus=status;
	}
	if(source.equals("C:TBHTRS")){
	    tbHfuStatus=status;
	}
	if(source.equals("C:BCHTRS")){
	    bcHfuStatus=status;
	}
	if(source.equals("C:DCHTRS")){
	    dcHfuStatus=status;
	}
	if(source.equals("C:TCHTRS")){
	    tcHfuStatus=status;
	}
	if(source.equals("C:BDHTRS")){
	    bdHfuStatus=status;
	}
	if(source.equals("C:DDHTRS")){
	    ddHfuStatus=status;
	}
	if(source.equals("C:TDHTRS")){
	    tdHfuStatus=status;
	}

	/* BC */
	if(source.equals("C:BACBC")){
	    // Rows follow the pattern in the names: a leading B, D or T picks rows 0-3, 4-7 or 8-11,
	    // and the second letter A to D adds 0 to 3. For example, C:TCCBC goes to 8+2 = row 10.
	    qpmdata[0][57]=status;
	}
	if(source.equals("C:DACBC")){
	    qpmdata[4][57]=status;
	}
	if(source.equals("C:TACBC")){
	    qpmdata[8][57]=status;
	}
	if(source.equals("C:BBCBC")){
	    qpmdata[1][57]=status;
	}
	if(source.equals("C:DBCBC")){
	    qpmdata[5][57]=status;
	}
	if(source.equals("C:TBCBC")){
	    qpmdata[9][57]=status;
	}
	if(source.equals("C:BCCBC")){
	    qpmdata[2][57]=status;
	}
	if(source.equals("C:DCCBC")){
	    qpmdata[6][57]=status;
	}
	if(source.equals("C:TCCBC")){
	    qpmdata[10][57]=status;
	}
	if(source.equals("C:BDCBC")){
	    qpmdata[3][57]=status;
	}
	if(source.equals("C:DDCBC")){
	    qpmdata[7][57]=status;
	}
	if(source.equals("C:TDCBC")){
	    qpmdata[11][57]=status;
	}
    };

    


    /**
     * Covers the same HTRS and CBC names as the AcceleratorDevice overload. It also stores RLC
     * values in column 88 and STAS values in column 89, matching on getDeviceName.
     */
    public synchronized void setQpmData(WhatDaq device, double result){
	String source=device.getDeviceName();
	double status=result;
	if(source.equals("C:BAHTRS")){
	    baHfuStatus=status;
	}
	if(source.equals("C:DAHTRS")){
	    daHfuStatus=status;
	}
	if(source.equals("C:TAHTRS")){
	    taHfuStatus=status;
	}
	if(source.equals("C:BBHTRS")){
	    bbHfuStatus=status;
	}
	if(source.equals("C:DBHTRS")){
	    dbHfuStatus=status;
	}
	if(source.equals("C:TBHTRS")){
	    tbHfuStatus=status;
	}
	if(source.equals("C:BCHTRS")){
	    bcHfuStatus=status;
	}
	if(source.equals("C:DCHTRS")){
	    dcHfuStatus=status;
	}
	if(source.equals("C:TCHTRS")){
	    tcHfuStatus=status;
	}
	if(source.equals("C:BDHTRS")){
	    bdHfuStatus=status;
	}
	if(source.equals("C:DDHTRS")){
	    ddHfuStatus=status;
	}
	if(source.equals("C:TDHTRS")){
	    tdHfuStatus=status;
	}

	/* BC */
	if(source.equals("C:BACBC")){
	    qpmdata[0][57]=status;
	}
	if(source.equals("C:DACBC")){
	    qpmdata[4][57]=status;
	}
	if(source.equals("C:TACBC")){
	    qpmdata[8][57]=status;
	}
	if(source.equals("C:BBCBC")){
	    qpmdata[1][57]=status;
	}
	if(source.equals("C:DBCBC")){
	    qpmdata[5][57]=status;
	}
	if(source.equals("C:TBCBC")){
	    qpmdata[9][57]=status;
	}
	if(source.equals("C:BCCBC")){
	    qpmdata[2][57]=status;
	}
	if(source.equals("C:DCCBC")){
	    qpmdata[6][57]=status;
	}
	if(source.equals("C:TCCBC")){
	    qpmdata[10][57]=status;
	}
	if(source.equals("C:BDCBC")){
	    qpmdata[3][57]=status;
	}
	if(source.equals("C:DDCBC")){
	    qpmdata[7][57]=status;
	}
	if(source.equals("C:TDCBC")){
	    qpmdata[11][57]=status;
	}
	if(source.equals("C:BARLC")){
	    qpmdata[0][88]=status;
	}
	if(source.equals("C:DARLC")){
	    qpmdata[4][88]=status;
	}
	if(source.equals("C:TARLC")){
	    qpmdata[8][88]=status;
	}
	if(source.equals("C:BBRLC")){
	    qpmdata[1][88]=status;
	}
	if(source.equals("C:DBRLC")){
	    qpmdata[5][88]=status;
	}
	if(source.equals("C:TBRLC")){
	    qpmdata[9][88]=status;
	}
	if(source.equals("C:BCRLC")){
	    qpmdata[2][88]=status;
	}
	if(source.equals("C:DCRLC")){
	    qpmdata[6][88]=status;
	}
	if(source.equals("C:TCRLC")){
	    qpmdata[10][88]=status;
	}
	if(source.equals("C:BDRLC")){
	    qpmdata[3][88]=status;
	}
	if(source.equals("C:DDRLC")){
	    qpmdata[7][88]=status;
	}
	if(source.equals("C:TDRLC")){
	    qpmdata[11][88]=status;
	}

	// One STAS reading is copied into column 89 of all four rows of its group. For example,
	// C:D0STAS writes qpmdata[4..7][89].
	if(source.equals("C:B0STAS")){
	    for(int i=0;i<4;i++){
		qpmdata[i][89]=status;
	    }
	};
	if(source.equals("C:D0STAS")){
	    for(int i=0;i<4;i++){
		qpmdata[i+4][89]=status;
	    }
	};
	if(source.equals("C:T0STAS")){
	    for(int i=0;i<4;i++){
		qpmdata[i+8][89]=status;
	    }
	};
    };

    /**
     * The int status is widened to double when stored. The RLC names write the same column-88
     * slots as the double overload, so whichever call arrives last sets the value seen by getRLC.
     */
    public synchronized void setQpmStatusData(WhatDaq device, int status){

	String source=device.getDeviceName();
	
	// The names ending in U fill the LoFlow arrays and the names ending in D fill the HiFlow
	// arrays. Positions 0-3 follow the order of the four names in each group.
	if(source.equals("T:A4TP5U")){
	    b0LoFlow[0]=status;
	};
	if(source.equals("T:A4TP6U")){
	    b0LoFlow[1]=status;
	};
	if(source.equals("T:B1TP5U")){
	    b0LoFlow[2]=status;
	};
	if(source.equals("T:B1TP6U")){
	    b0LoFlow[3]=status;
	};
	if(source.equals("T:A4TP5D")){
	    b0HiFlow[0]=status;
	};
	if(source.equals("T:A4TP6D")){
	    b0HiFlow[1]=status;
	};
	if(source.equals("T:B1TP5D")){
	    b0HiFlow[2]=status;
	};
	if(source.equals("T:B1TP6D")){
	    b0HiFlow[3]=status;
	};
	if(source.equals("T:C4TP5U")){
	    d0LoFlow[0]=status;
	};
	if(source.equals("T:C4TP6U")){
	    d0LoFlow[1]=status;
	};
	if(source.equals("T:D1TP5U")){
	    d0LoFlow[2]=status;
	};
	if(source.equals("T:D1TP6U")){
	    d0LoFlow[3]=status;
	};
	if(source.equals("T:C4TP5D")){
	    d0HiFlow[0]=status;
	};
	if(source.equals("T:C4TP6D")){
	    d0HiFlow[1]=status;
	};
	if(source.equals("T:D1TP5D")){
	    d0HiFlow[2]=status;
	};
	if(source.equals("T:D1TP6D")){
	    d0HiFlow[3]=status;
	};

	if(source.equals("C:BARLC")){
	    qpmdata[0][88]=status;
	}
	if(source.equals("C:DARLC")){
	    qpmdata[4][88]=status;
	}
	if(source.equals("C:TARLC")){
	    qpmdata[8][88]=status;
	}
	if(source.equals("C:BBRLC")){
	    qpmdata[1][88]=status;
	}
	if(source.equals("C:DBRLC")){
	    qpmdata[5][88]=status;
	}
	if(source.equals("C:TBRLC")){
	    qpmdata[9][88]=status;
	}
	if(source.equals("C:BCRLC")){
	    qpmdata[2][88]=status;
	}
	if(source.equals("C:DCRLC")){
	    qpmdata[6][88]=status;
	}
	if(source.equals("C:TCRLC")){
	    qpmdata[10][88]=status;
	}
	if(source.equals("C:BDRLC")){
	    qpmdata[3][88]=status;
	}
	if(source.equals("C:DDRLC")){
	    qpmdata[7][88]=status;
	}
	if(source.equals("C:TDRLC")){
	    qpmdata[11][88]=status;
	}
    };


    /**
     * The property index picks the column region: 12 writes the read bands and 13 writes the set
     * bands. Any other property value writes nothing. A name match and a device-index match are
     * tested independently, so one call may update both. results must hold at least as many values
     * as the matched branch copies, up to 32, or an ArrayIndexOutOfBoundsException is thrown
     * partway through.
     */
    public synchronized void setQpmData(AcceleratorDevice item, double []results){

	String source=item.getName();
	int device=item.getDeviceIndex();
	int property=item.getPropertyIndex();
	
	// QPMV values land at column 0 and RVX values right after them, so the two bands do not
	// overlap. Row 0 takes 12 reads at 0-11 and RVX at 12-23. Rows 1 and 2 take 8 at 0-7 and RVX
	// at 8-15. Row 3 takes 16 at 0-15 and RVX at 16-31.
	if(property==12){

	    /* B07 */
	    if(source.equals("C:BAQPMV")){
		for(int i=0;i<12;i++){
		    qpmdata[0][i]=results[i];
		}
	    };
	    if(source.equals("C:DAQPMV")){
		for(int i=0;i<12;i++){
		    qpmdata[4][i]=results[i];
		}
	    };
	    if(source.equals("C:TAQPMV")){
		for(int i=0;i<12;i++){
		    qpmdata[8][i]=results[i];
		}
	    };
	    /* B08 */
	    if(source.equals("C:BBQPMV")){
		for(int i=0;i<8;i++){
		    qpmdata[1][i]=results[i];
		}
	    };
	    if(source.equals("C:DBQPMV")){
		for(int i=0;i<8;i++){
		    qpmdata[5][i]=results[i];
		}
	    };
	    if(source.equals("C:TBQPMV")){
		for(int i=0;i<8;i++){
		    qpmdata[9][i]=results[i];
		}
	    };
	    /* B09 */
	    if(source.equals("C:BCQPMV")){
		for(int i=0;i<8;i++){
		    qpmdata[2][i]=results[i];
		}
	    };
	    if(source.equals("C:DCQPMV")){
		for(int i=0;i<8;i++){
		    qpmdata[6][i]=results[i];
		}
	    };
	    if(source.equals("C:TCQPMV")){
		for(int i=0;i<8;i++){
		    qpmdata[10][i]=results[i];
		}
	    };
	    /* B10 */
	    if(source.equals("C:BDQPMV")){
		for(int i=0;i<16;i++){
		    qpmdata[3][i]=results[i];
		}
	    };
	    if(source.equals("C:DDQPMV")){
		for(int i=0;i<16;i++){
		    qpmdata[7][i]=results[i];
		}
	    };
	    if(source.equals("C:TDQPMV")){
		for(int i=0;i<16;i++){
		    qpmdata[11][i]=results[i];
		}
	    };
	
	    if(source.equals("C:BARVX")){
		for(int i=0;i<12;i++){
		    qpmdata[0][i+12]=results[i];
		}
	    };
	    if(source.equals("C:DARVX")){
		for(int i=0;i<12;i++){
		    qpmdata[4][i+12]=results[i];
		}
	    };
	    if(source.equals("C:TARVX")){
		for(int i=0;i<12;i++){
		    qpmdata[8][i+12]=results[i];
		}
	    };
	    /* B08 */
	    if(source.equals("C:BBRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[1][i+8]=results[i];
		}
	    };
	    if(source.equals("C:DBRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[5][i+8]=results[i];
		}
	    };
	    if(source.equals("C:TBRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[9][i+8]=results[i];
		}
	    };
	    /* B09 */
	    if(source.equals("C:BCRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[2][i+8]=results[i];
		}
	    };
	    if(source.equals("C:DCRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[6][i+8]=results[i];
		}
	    };
	    if(source.equals("C:TCRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[10][i+8]=results[i];
		}
	    };
	    /* B10 */
	    if(source.equals("C:BDRVX")){
		for(int i=0;i<16;i++){
		    qpmdata[3][i+16]=results[i];
		}
	    };
	    if(source.equals("C:DDRVX")){
		for(int i=0;i<16;i++){
		    qpmdata[7][i+16]=results[i];
		}
	    };
	    if(source.equals("C:TDRVX")){
		for(int i=0;i<16;i++){
		    qpmdata[11][i+16]=results[i];
		}
	    };

	    // The device index selects lead regions or qpmdata blocks that have no name match above.
	    // It runs after the name checks, so for the same call it can add writes but cannot undo
	    // them.
	    switch(device){
	    case 47598:
		for(int i=0;i<8;i++){
		    daLeadData[i]=results[i];
		}
		break;
	    case 47599:
		for(int i=0;i<4;i++){
		    dbLeadData[i]=results[i];
		}
		break;
	    case 47600:
		for(int i=0;i<4;i++){
		    dcLeadData[i]=results[i];
		}
		break;
	    case 47601:
		for(int i=0;i<4;i++){
		    ddLeadData[i]=results[i];
		}
		break;
	    case 47604:
		for(int i=0;i<32;i++){
		    daLeadData[i+16]=results[i];
		}
		break;
	    case 47605:
		for(int i=0;i<16;i++){
		    dbLeadData[i+8]=results[i];
		}
		break;
	    case 47606:
		for(int i=0;i<16;i++){
		    dcLeadData[i+8]=results[i];
		}
		break;
	    case 47607:
		for(int i=0;i<16;i++){
		    ddLeadData[i+8]=results[i];
		}
		break;
	    // The four values fill columns 58-61 of row 4, and the first one is also copied to
	    // daLeadData[80]. getCurrent(4) and the divisor in getLeadSummaryData therefore show the
	    // same number after this case.
	    case 47610:
		for(int i=0;i<4;i++){
		    qpmdata[4][i+58]=results[i];
		}
		daLeadData[80]=results[0];
		break;
	    case 47611:
		for(int i=0;i<4;i++){
		    qpmdata[5][i+58]=results[i];
		}
		dbLeadData[40]=results[0];
		break;
	    case 47612:
		for(int i=0;i<4;i++){
		    qpmdata[6][i+58]=results[i];
		}
		dcLeadData[40]=results[0];
		break;
	    case 47613:
		for(int i=0;i<4;i++){
		    qpmdata[7][i+58]=results[i];
		}
		ddLeadData[40]=results[0];
		break;
	    // The nine values are written to three places at once: qpmdata[4][62..70], status[1][0]
	    // and daStatus. These copies only stay equal because every writer of one also writes the
	    // others in the same loop.
	    case 47782:
		for(int i=0;i<9;i++){
		    qpmdata[4][i+62]=results[i];
		    status[1][0][i]=results[i];
		    daStatus[i]=results[i];
		}
		break;
	    case 47823:
		for(int i=0;i<9;i++){
		    qpmdata[5][i+62]=results[i];
		    status[1][1][i]=results[i];
		    dbStatus[i]=results[i];
		}
		break;
	    case 47824:
		for(int i=0;i<9;i++){
		    qpmdata[6][i+62]=results[i];
		    status[1][2][i]=results[i];
		    dcStatus[i]=results[i];
		}
		break;
	    case 47825:
		for(int i=0;i<9;i++){
		    qpmdata[7][i+62]=results[i];
		    status[1][3][i]=results[i];
		    ddStatus[i]=results[i];
		}
		break;
	    case 47853:
		for(int i=0;i<6;i++){
		    qpmdata[4][i+79]=results[i];
		}
		break;
	    case 47854:
		for(int i=0;i<4;i++){
		    qpmdata[5][i+79]=results[i];
		}
		break;
	    case 47855:
		for(int i=0;i<4;i++){
		    qpmdata[6][i+79]=results[i];
		}
		break;
	    case 47856:
		for(int i=0;i<8;i++){
		    qpmdata[7][i+79]=results[i];
		}
		break;
	    case 47932:
		for(int i=0;i<9;i++){
		    qpmdata[0][i+62]=results[i];
		    status[0][0][i]=results[i];
		    baStatus[i]=results[i];
		}
		break;
	    case 47934:
		for(int i=0;i<6;i++){
		    qpmdata[0][i+79]=results[i];
		}
		break;
	    case 47948:
		for(int i=0;i<9;i++){
		    qpmdata[1][i+62]=results[i];
		    status[0][1][i]=results[i];
		    bbStatus[i]=results[i];
		}
		break;
	    case 47950:
		for(int i=0;i<4;i++){
		    qpmdata[1][i+79]=results[i];
		}
		break;
	    case 47961:
		for(int i=0;i<9;i++){
		    qpmdata[2][i+62]=results[i];
		    status[0][2][i]=results[i];
		    bcStatus[i]=results[i];
		}
		break;
	    case 47963:
		for(int i=0;i<4;i++){
		    qpmdata[2][i+79]=results[i];
		}
		break;
	    case 47974:
		for(int i=0;i<9;i++){
		    qpmdata[3][i+62]=results[i];
		    status[0][3][i]=results[i];
		    bdStatus[i]=results[i];
		}
		break;
	    case 47976:
		for(int i=0;i<8;i++){
		    qpmdata[3][i+79]=results[i];
		}
		break;
	    case 48752:
		for(int i=0;i<4;i++){
		    bdLeadData[i]=results[i];
		}
		break;
	    case 48754:
		for(int i=0;i<16;i++){
		    bdLeadData[i+8]=results[i];
		}
		break;
	    case 48756:
		for(int i=0;i<4;i++){
		    qpmdata[3][i+58]=results[i];
		}
		bdLeadData[40]=results[0];
		break;
	    case 55804:
		for(int i=0;i<8;i++){
		    baLeadData[i]=results[i];
		}
		break;
	    case 55808:
		for(int i=0;i<32;i++){
		    baLeadData[i+16]=results[i];
		}
		break;
	    case 55809:
		for(int i=0;i<4;i++){
		    qpmdata[0][i+58]=results[i];
		}
		baLeadData[80]=results[0];
		break;
	    case 55810:
		for(int i=0;i<4;i++){
		    bbLeadData[i]=results[i];
		}
		break;
	    case 55811:
		for(int i=0;i<16;i++){
		    bbLeadData[i+8]=results[i];
		}
		break;
	    case 55812:
		for(int i=0;i<4;i++){
		    qpmdata[1][i+58]=results[i];
		}
		bbLeadData[40]=results[0];
		break;
	    case 55813:
		for(int i=0;i<4;i++){
		    qpmdata[2][i+58]=results[i];
		}
		bcLeadData[40]=results[0];
		break;
	    case 55814:
		for(int i=0;i<16;i++){
		    bcLeadData[i+8]=results[i];
		}
		break;
	    case 55815:
		for(int i=0;i<4;i++){
		    bcLeadData[i]=results[i];
		}
		break;
	    case 58544:
		for(int i=0;i<4;i++){
		    qpmdata[8][i+58]=results[i];
		}
		taLeadData[80]=results[0];
		break;
	    case 58545:
		for(int i=0;i<4;i++){
		    qpmdata[9][i+58]=results[i];
		}
		tbLeadData[40]=results[0];
		break;
	    case 58546:
		for(int i=0;i<4;i++){
		    qpmdata[10][i+58]=results[i];
		}
		tcLeadData[40]=results[0];
		break;
	    case 58547:
		for(int i=0;i<4;i++){
		    qpmdata[11][i+58]=results[i];
		}
		tdLeadData[40]=results[0];
		break;
	    // The T-group status cases fill qpmdata columns 62-70 alone, since neither the status
	    // array nor the per-row arrays have room for rows 8-11.
	    case 58555:
		for(int i=0;i<9;i++){
		    qpmdata[8][i+62]=results[i];
		}
		break;
	    case 58556:
		for(int i=0;i<9;i++){
		    qpmdata[9][i+62]=results[i];
		}
		break;
	    case 58557:
		for(int i=0;i<9;i++){
		    qpmdata[10][i+62]=results[i];
		}
		break;
	    case 58558:
		for(int i=0;i<9;i++){
		    qpmdata[11][i+62]=results[i];
		}
		break;
	    // The six-, four- or eight-value blocks at column 79 use the same sizes per row as the B
	    // and D cases: 6 for the A rows, 4 for B and C, and 8 for D.
	    case 93668:
		for(int i=0;i<6;i++){
		    qpmdata[8][i+79]=results[i];
		}
		break;
	    case 93669:
		for(int i=0;i<4;i++){
		    qpmdata[9][i+79]=results[i];
		}
		break;
	    case 93670:
		for(int i=0;i<4;i++){
		    qpmdata[10][i+79]=results[i];
		}
		break;
	    case 93671:
		for(int i=0;i<4;i++){
		    qpmdata[11][i+79]=results[i];
		}
		break;
	    default:
		break;
	    }
	}

	
	// The set bands sit after the read bands. Row 0 holds IND at 24-29 and RVX at 30-41. Rows 1
	// and 2 hold IND at 16-19 and RVX at 20-27. Row 3 holds IND at 32-39 and RVX at 40-55. All of
	// these stay below column 57.
	if(property==13){

	    if(source.equals("C:BAIND")){
		for(int i=0;i<6;i++){
		    qpmdata[0][i+24]=results[i];
		}
	    };
	    if(source.equals("C:DAIND")){
		for(int i=0;i<6;i++){
		    qpmdata[4][i+24]=results[i];
		}
	    };
	    if(source.equals("C:TAIND")){
		for(int i=0;i<6;i++){
		    qpmdata[8][i+24]=results[i];
		}
	    };
	    if(source.equals("C:BBIND")){
		for(int i=0;i<4;i++){
		    qpmdata[1][i+16]=results[i];
		}
	    };
	    if(source.equals("C:DBIND")){
		for(int i=0;i<4;i++){
		    qpmdata[5][i+16]=results[i];
		}
	    };
	    if(source.equals("C:TBIND")){
		for(int i=0;i<4;i++){
		    qpmdata[9][i+16]=results[i];
		}
	    };
	    if(source.equals("C:BCIND")){
		for(int i=0;i<4;i++){
		    qpmdata[2][i+16]=results[i];
		}
	    };
	    if(source.equals("C:DCIND")){
		for(int i=0;i<4;i++){
		    qpmdata[6][i+16]=results[i];
		}
	    };
	    if(source.equals("C:TCIND")){
		for(int i=0;i<4;i++){
		    qpmdata[10][i+16]=results[i];
		}
	    };
	    if(source.equals("C:BDIND")){
		for(int i=0;i<8;i++){
		    qpmdata[3][i+32]=results[i];
		}
	    };
	    if(source.equals("C:DDIND")){
		for(int i=0;i<8;i++){
		    qpmdata[7][i+32]=results[i];
		}
	    };
	    if(source.equals("C:TDIND")){
		for(int i=0;i<8;i++){
		    qpmdata[11][i+32]=results[i];
		}
	    };

	    if(source.equals("C:BARVX")){
		for(int i=0;i<12;i++){
		    qpmdata[0][i+30]=results[i];
		}
	    };
	    if(source.equals("C:DARVX")){
		for(int i=0;i<12;i++){
		    qpmdata[4][i+30]=results[i];
		}
	    };
	    if(source.equals("C:TARVX")){
		for(int i=0;i<12;i++){
		    qpmdata[8][i+30]=results[i];
		}
	    };
	    /* B08 */
	    if(source.equals("C:BBRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[1][i+20]=results[i];
		}
	    };
	    if(source.equals("C:DBRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[5][i+20]=results[i];
		}
	    };
	    if(source.equals("C:TBRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[9][i+20]=results[i];
		}
	    };
	    /* B09 */
	    if(source.equals("C:BCRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[2][i+20]=results[i];
		}
	    };
	    if(source.equals("C:DCRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[6][i+20]=results[i];
		}
	    };
	    if(source.equals("C:TCRVX")){
		for(int i=0;i<8;i++){
		    qpmdata[10][i+20]=results[i];
		}
	    };
	    /* B10 */
	    if(source.equals("C:BDRVX")){
		for(int i=0;i<16;i++){
		    qpmdata[3][i+40]=results[i];
		}
	    };
	    if(source.equals("C:DDRVX")){
		for(int i=0;i<16;i++){
		    qpmdata[7][i+40]=results[i];
		}
	    };
	    if(source.equals("C:TDRVX")){
		for(int i=0;i<16;i++){
		    qpmdata[11][i+40]=results[i];
		}
	    };

	    // These cases fill the second half of each lead region. For example, 55804 writes
	    // baLeadData[8..15] here after property 12 filled [0..7], and 55808 writes [48..79] after
	    // [16..47].
	    switch(device){
	    case 47598:
		for(int i=0;i<8;i++){
		    daLeadData[i+8]=results[i];
		}
		break;
	    case 47599:
		for(int i=0;i<4;i++){
		    dbLeadData[i+4]=results[i];
		}
		break;
	    case 47600:
		for(int i=0;i<4;i++){
		    dcLeadData[i+4]=results[i];
		}
		break;
	    case 47601:
		for(int i=0;i<4;i++){
		    ddLeadData[i+4]=results[i];
		}
		break;
	    case 47604:
		for(int i=0;i<32;i++){
		    daLeadData[i+48]=results[i];
		}
		break;
	    case 47605:
		for(int i=0;i<16;i++){
		    dbLeadData[i+24]=results[i];
		}
		break;
	    case 47606:
		for(int i=0;i<16;i++){
		    dcLeadData[i+24]=results[i];
		}
		break;
	    case 47607:
		for(int i=0;i<16;i++){
		    ddLeadData[i+24]=results[i];
		}
		break;
	    case 48752:
		for(int i=0;i<4;i++){
		    bdLeadData[i+4]=results[i];
		}
		break;
	    case 48754:
		for(int i=0;i<16;i++){
		    bdLeadData[i+24]=results[i];
		}
		break;
	    case 55804:
		for(int i=0;i<8;i++){
		    baLeadData[i+8]=results[i];
		}
		break;
	    case 55808:
		for(int i=0;i<32;i++){
		    baLeadData[i+48]=results[i];
		}
		break;
	    case 55810:
		for(int i=0;i<4;i++){
		    bbLeadData[i+4]=results[i];
		}
		break;
	    case 55811:
		for(int i=0;i<16;i++){
		    bbLeadData[i+24]=results[i];
		}
		break;
	    case 55814:
		for(int i=0;i<16;i++){
		    bcLeadData[i+24]=results[i];
		}
		break;
	    case 55815:
		for(int i=0;i<4;i++){
		    bcLeadData[i+4]=results[i];
		}
		break;
	    default:
		break;
	    }
	}
    };

    /**
     * Matches on getNameString, where the other setters use getDeviceName or getName. It writes
     * the same IND and RVX columns as the property-13 branch and adds STEM and VGLM. Its device
     * switch repeats the property-13 lead cases exactly.
     */
    public void setQpmSetData(WhatDaq device, double results[]){

	String source=device.getNameString();

	if(source.equals("C:BAIND")){
	    for(int i=0;i<6;i++){
		qpmdata[0][i+24]=results[i];
	    }
	};
	if(source.equals("C:DAIND")){
	    for(int i=0;i<6;i++){
		qpmdata[4][i+24]=results[i];
	    }
	};
	if(source.equals("C:TAIND")){
	    for(int i=0;i<6;i++){
		qpmdata[8][i+24]=results[i];
	    }
	};
	if(source.equals("C:BBIND")){
	    for(int i=0;i<4;i++){
		qpmdata[1][i+16]=results[i];
	    }
	};
	if(source.equals("C:DBIND")){
	    for(int i=0;i<4;i++){
		qpmdata[5][i+16]=results[i];
	    }
	};
	if(source.equals("C:TBIND")){
	    for(int i=0;i<4;i++){
		qpmdata[9][i+16]=results[i];
	    }
	};
	if(source.equals("C:BCIND")){
	    for(int i=0;i<4;i++){
		qpmdata[2][i+16]=results[i];
	    }
	};
	if(source.equals("C:DCIND")){
	    for(int i=0;i<4;i++){
		qpmdata[6][i+16]=results[i];
	    }
	};
	if(source.equals("C:TCIND")){
	    for(int i=0;i<4;i++){
		qpmdata[10][i+16]=results[i];
	    }
	};
	if(source.equals("C:BDIND")){
	    for(int i=0;i<8;i++){
		qpmdata[3][i+32]=results[i];
	    }
	};
	if(source.equals("C:DDIND")){
	    for(int i=0;i<8;i++){
		qpmdata[7][i+32]=results[i];
	    }
	};
	if(source.equals("C:TDIND")){
	    for(int i=0;i<8;i++){
		qpmdata[11][i+32]=results[i];
	    }
	};

	if(source.equals("C:BARVX")){
	    for(int i=0;i<12;i++){
		qpmdata[0][i+30]=results[i];
	    }
	};
	if(source.equals("C:DARVX")){
	    for(int i=0;i<12;i++){
		qpmdata[4][i+30]=results[i];
	    }
	};
	if(source.equals("C:TARVX")){
	    for(int i=0;i<12;i++){
		qpmdata[8][i+30]=results[i];
	    }
	};
	/* B08 */
	if(source.equals("C:BBRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[1][i+20]=results[i];
	    }
	};
	if(source.equals("C:DBRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[5][i+20]=results[i];
	    }
	};
	if(source.equals("C:TBRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[9][i+20]=results[i];
	    }
	};
	/* B09 */
	if(source.equals("C:BCRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[2][i+20]=results[i];
	    }
	};
	if(source.equals("C:DCRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[6][i+20]=results[i];
	    }
	};
	if(source.equals("C:TCRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[10][i+20]=results[i];
	    }
	};
	/* B10 */
	if(source.equals("C:BDRVX")){
	    for(int i=0;i<16;i++){
		qpmdata[3][i+40]=results[i];
	    }
	};
	if(source.equals("C:DDRVX")){
	    for(int i=0;i<16;i++){
		qpmdata[7][i+40]=results[i];
	    }
	};
	if(source.equals("C:TDRVX")){
	    for(int i=0;i<16;i++){
		qpmdata[11][i+40]=results[i];
	    }
	};

	// Eight STEM values per row go to columns 71-78 for all twelve rows.
	if(source.equals("C:BASTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[0][i+71]=results[i];
	    }
	};
	if(source.equals("C:BBSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[1][i+71]=results[i];
	    }
	};
	if(source.equals("C:BCSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[2][i+71]=results[i];
	    }
	};
	if(source.equals("C:BDSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[3][i+71]=results[i];
	    }
	};
	if(source.equals("C:DASTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[4][i+71]=results[i];
	    }
	};
	if(source.equals("C:DBSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[5][i+71]=results[i];
	    }
	};
	if(source.equals("C:DCSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[6][i+71]=results[i];
	    }
	};
	if(source.equals("C:DDSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[7][i+71]=results[i];
	    }
	};
	if(source.equals("C:TASTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[8][i+71]=results[i];
	    }
	};
	if(source.equals("C:TBSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[9][i+71]=results[i];
	    }
	};
	if(source.equals("C:TCSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[10][i+71]=results[i];
	    }
	};
	if(source.equals("C:TDSTEM")){
	    for(int i=0;i<8;i++){
		qpmdata[11][i+71]=results[i];
	    }
	};

	// Six VGLM values go to columns 90-95, and only rows 0-7 have names listed here.
	if(source.equals("C:BAVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[0][i+90]=results[i];
	    }
	};
	if(source.equals("C:BBVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[1][i+90]=results[i];
	    }
	};
	if(source.equals("C:BCVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[2][i+90]=results[i];
	    }
	};
	if(source.equals("C:BDVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[3][i+90]=results[i];
	    }
	};
	if(source.equals("C:DAVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[4][i+90]=results[i];
	    }
	};
	if(source.equals("C:DBVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[5][i+90]=results[i];
	    }
	};
	if(source.equals("C:DCVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[6][i+90]=results[i];
	    }
	};
	if(source.equals("C:DDVGLM")){
	    for(int i=0;i<6;i++){
		qpmdata[7][i+90]=results[i];
	    }
	};

	switch(device.getDeviceIndex()){
	case 47598:
	    for(int i=0;i<8;i++){
		daLeadData[i+8]=results[i];
	    }
	    break;
	case 47599:
	    for(int i=0;i<4;i++){
		dbLeadData[i+4]=results[i];
	    }
	    break;
	case 47600:
	    for(int i=0;i<4;i++){
		dcLeadData[i+4]=results[i];
	    }
	    break;
	case 47601:
	    for(int i=0;i<4;i++){
		ddLeadData[i+4]=results[i];
	    }
	    break;
	case 47604:
	    for(int i=0;i<32;i++){
		daLeadData[i+48]=results[i];
	    }
	    break;
	case 47605:
	    for(int i=0;i<16;i++){
		dbLeadData[i+24]=results[i];
	    }
	    break;
	case 47606:
	    for(int i=0;i<16;i++){
		dcLeadData[i+24]=results[i];
	    }
	    break;
	case 47607:
	    for(int i=0;i<16;i++){
		ddLeadData[i+24]=results[i];
	    }
	    break;
	case 48752:
	    for(int i=0;i<4;i++){
		bdLeadData[i+4]=results[i];
	    }
	    break;
	case 48754:
	    for(int i=0;i<16;i++){
		bdLeadData[i+24]=results[i];
	    }
	    break;
	case 55804:
	    for(int i=0;i<8;i++){
		baLeadData[i+8]=results[i];
	    }
	    break;
	case 55808:
	    for(int i=0;i<32;i++){
		baLeadData[i+48]=results[i];
	    }
	    break;
	case 55810:
	    for(int i=0;i<4;i++){
		bbLeadData[i+4]=results[i];
	    }
	    break;
	case 55811:
	    for(int i=0;i<16;i++){
		bbLeadData[i+24]=results[i];
	    }
	    break;
	case 55814:
	    for(int i=0;i<16;i++){
		bcLeadData[i+24]=results[i];
	    }
	    break;
	case 55815:
	    for(int i=0;i<4;i++){
		bcLeadData[i+4]=results[i];
	    }
	    break;
	default:
	    break;
	}
    };

 /******************************************************************************************
  *  Sets data for 1 quad from a single lead device.                                        *
  ******************************************************************************************/
    
    public void setBartelsonQuadData(WhatDaq device, double results){

	// Each device index sets one cell, and the indexes come in triples within a column group. For
	// example, 53953, 53954 and 53955 set columns 9, 11 and 10 of row 0, and the next triple sets
	// the same columns of row 1. An unknown index leaves the table unchanged.
	switch(device.getDeviceIndex()){
	case 53953:
	    bartelsonLeadData[0][9]=results;
	    break;
	case 53954:
	    bartelsonLeadData[0][11]=results;
	    break;
	case 53955:
	    bartelsonLeadData[0][10]=results;
	    break;
	case 53956:
	    bartelsonLeadData[1][9]=results;
	    break;
	case 53957:
	    bartelsonLeadData[1][11]=results;
	    break;
	case 53958:
	    bartelsonLeadData[1][10]=results;
	    break;
	case 53964:
	    bartelsonLeadData[2][9]=results;
	    break;
	case 53965:
	    bartelsonLeadData[2][11]=results;
	    break;
	case 53966:
	    bartelsonLeadData[2][10]=results;
	    break;
	case 53994:
	    bartelsonLeadData[0][3]=results;
	    break;
	case 53995:
	    bartelsonLeadData[0][5]=results;
	    break;
	case 53996:
	    bartelsonLeadData[0][4]=results;
	    break;
	case 53997:
	    bartelsonLeadData[1][3]=results;
	    break;
	case 53998:
	    bartelsonLeadData[1][5]=results;
	    break;
	case 53999:
	    bartelsonLeadData[1][4]=results;
	    break;
	case 54006:
	    bartelsonLeadData[2][3]=results;
	    break;
	case 54007:
	    bartelsonLeadData[2][5]=results;
	    break;
	case 54008:
	    bartelsonLeadData[2][4]=results;
	    break;
	case 54027:
	    bartelsonLeadData[0][0]=results;
	    break;
	case 54028:
	    bartelsonLeadData[0][2]=results;
	    break;
	case 54029:
	    bartelsonLeadData[0][1]=results;
	    break;
	case 54030:
	    bartelsonLeadData[1][0]=results;
	    break;
	case 54031:
	    bartelsonLeadData[1][2]=results;
	    break;
	case 54032:
	    bartelsonLeadData[1][1]=results;
	    break;
	case 54039:
	    bartelsonLeadData[2][0]=results;
	    break;
	case 54040:
	    bartelsonLeadData[2][2]=results;
	    break;
	case 54041:
	    bartelsonLeadData[2][1]=results;
	    break;
	case 54060:
	    bartelsonLeadData[0][6]=results;
	    break;
	case 54061:
	    bartelsonLeadData[0][8]=results;
	    break;
	case 54062:
	    bartelsonLeadData[0][7]=results;
	    break;
	case 54063:
	    bartelsonLeadData[1][6]=results;
	    break;
	case 54064:
	    bartelsonLeadData[1][8]=results;
	    break;
	case 54065:
	    bartelsonLeadData[1][7]=results;
	    break;
	case 54072:
	    bartelsonLeadData[2][6]=results;
	    break;
	case 54073:
	    bartelsonLeadData[2][8]=results;
	    break;
	case 54074:
	    bartelsonLeadData[2][7]=results;
	    break;
	default:
	    break;
	}

    };






    /**
     * Routes the read bands the same way as the property-12 branch of setQpmData, but with no
     * property check. Any matching name or device index is stored whatever property it came from.
     */
    public void setQpmReadData(WhatDaq device, double results[]){

	String source=device.getDeviceName();
	
	/* B07 */
	if(source.equals("C:BAQPMV")){
	    for(int i=0;i<12;i++){
		qpmdata[0][i]=results[i];
	    }
	};
	if(source.equals("C:DAQPMV")){
	    for(int i=0;i<12;i++){
		qpmdata[4][i]=results[i];
	    }
	};
	if(source.equals("C:TAQPMV")){
	    for(int i=0;i<12;i++){
		qpmdata[8][i]=results[i];
	    }
	};
	/* B08 */
	if(source.equals("C:BBQPMV")){
	    for(int i=0;i<8;i++){
		qpmdata[1][i]=results[i];
	    }
	};
	if(source.equals("C:DBQPMV")){
	    for(int i=0;i<8;i++){
		qpmdata[5][i]=results[i];
	    }
	};
	if(source.equals("C:TBQPMV")){
	    for(int i=0;i<8;i++){
		qpmdata[9][i]=results[i];
	    }
	};
	/* B09 */
	if(source.equals("C:BCQPMV")){
	    for(int i=0;i<8;i++){
		qpmdata[2][i]=results[i];
	    }
	};
	if(source.equals("C:DCQPMV")){
	    for(int i=0;i<8;i++){
		qpmdata[6][i]=results[i];
	    }
	};
	if(source.equals("C:TCQPMV")){
	    for(int i=0;i<8;i++){
		qpmdata[10][i]=results[i];
	    }
	};
	/* B10 */
	if(source.equals("C:BDQPMV")){
	    for(int i=0;i<16;i++){
		qpmdata[3][i]=results[i];
	    }
	};
	if(source.equals("C:DDQPMV")){
	    for(int i=0;i<16;i++){
		qpmdata[7][i]=results[i];
	    }
	};
	if(source.equals("C:TDQPMV")){
	    for(int i=0;i<16;i++){
		qpmdata[11][i]=results[i];
	    }
	};
	
	if(source.equals("C:BARVX")){
	    for(int i=0;i<12;i++){
		qpmdata[0][i+12]=results[i];
	    }
	};
	if(source.equals("C:DARVX")){
	    for(int i=0;i<12;i++){
		qpmdata[4][i+12]=results[i];
	    }
	};
	if(source.equals("C:TARVX")){
	    for(int i=0;i<12;i++){
		qpmdata[8][i+12]=results[i];
	    }
	};
	/* B08 */
	if(source.equals("C:BBRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[1][i+8]=results[i];
	    }
	};
	if(source.equals("C:DBRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[5][i+8]=results[i];
	    }
	};
	if(source.equals("C:TBRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[9][i+8]=results[i];
	    }
	};
	/* B09 */
	if(source.equals("C:BCRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[2][i+8]=results[i];
	    }
	};
	if(source.equals("C:DCRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[6][i+8]=results[i];
	    }
	};
	if(source.equals("C:TCRVX")){
	    for(int i=0;i<8;i++){
		qpmdata[10][i+8]=results[i];
	    }
	};
	/* B10 */
	if(source.equals("C:BDRVX")){
	    for(int i=0;i<16;i++){
		qpmdata[3][i+16]=results[i];
	    }
	};
	if(source.equals("C:DDRVX")){
	    for(int i=0;i<16;i++){
		qpmdata[7][i+16]=results[i];
	    }
	};
	if(source.equals("C:TDRVX")){
	    for(int i=0;i<16;i++){
		qpmdata[11][i+16]=results[i];
	    }
	};
	
	switch(device.getDeviceIndex()){
	case 47598:
	    for(int i=0;i<8;i++){
		daLeadData[i]=results[i];
	    }
	    break;
	case 47599:
	    for(int i=0;i<4;i++){
		dbLeadData[i]=results[i];
	    }
	    break;
	case 47600:
	    for(int i=0;i<4;i++){
		dcLeadData[i]=results[i];
	    }
	    break;
	case 47601:
	    for(int i=0;i<4;i++){
		ddLeadData[i]=results[i];
	    }
	    break;
	case 47604:
	    for(int i=0;i<32;i++){
		daLeadData[i+16]=results[i];
	    }
	    break;
	case 47605:
	    for(int i=0;i<16;i++){
		dbLeadData[i+8]=results[i];
	    }
	    break;
	case 47606:
	    for(int i=0;i<16;i++){
		dcLeadData[i+8]=results[i];
	    }
	    break;
	case 47607:
	    for(int i=0;i<16;i++){
		ddLeadData[i+8]=results[i];
	    }
	    break;
	case 47610:
	    for(int i=0;i<4;i++){
		qpmdata[4][i+58]=results[i];
	    }
	    daLeadData[80]=results[0];
	    break;
	case 47611:
	    for(int i=0;i<4;i++){
		qpmdata[5][i+58]=results[i];
	    }
	    dbLeadData[40]=results[0];
	    break;
	case 47612:
	    for(int i=0;i<4;i++){
		qpmdata[6][i+58]=results[i];
	    }
	    dcLeadData[40]=results[0];
	    break;
	case 47613:
	    for(int i=0;i<4;i++){
		qpmdata[7][i+58]=results[i];
	    }
	    ddLeadData[40]=results[0];
	    break;
	case 47782:
	    for(int i=0;i<9;i++){
		qpmdata[4][i+62]=results[i];
		status[1][0][i]=results[i];
		daStatus[i]=results[i];
	    }
	    break;
	case 47823:
	    for(int i=0;i<9;i++){
		qpmdata[5][i+62]=results[i];
		status[1][1][i]=results[i];
		dbStatus[i]=results[i];
	    }
	    break;
	case 47824:
	    for(int i=0;i<9;i++){
		qpmdata[6][i+62]=results[i];
		status[1][2][i]=results[i];
		dcStatus[i]=results[i];
	    }
	    break;
	case 47825:
	    for(int i=0;i<9;i++){
		qpmdata[7][i+62]=results[i];
		status[1][3][i]=results[i];
		ddStatus[i]=results[i];
	    }
	    break;
	case 47853:
	    for(int i=0;i<6;i++){
		qpmdata[4][i+79]=results[i];
	    }
	    break;
	case 47854:
	    for(int i=0;i<4;i++){
		qpmdata[5][i+79]=results[i];
	    }
	    break;
	case 47855:
	    for(int i=0;i<4;i++){
		qpmdata[6][i+79]=results[i];
	    }
	    break;
	case 47856:
	    for(int i=0;i<8;i++){
		qpmdata[7][i+79]=results[i];
	    }
	    break;
	case 47932:
	    for(int i=0;i<9;i++){
		qpmdata[0][i+62]=results[i];
		status[0][0][i]=results[i];
		baStatus[i]=results[i];
	    }
	    break;
	case 47934:
	    for(int i=0;i<6;i++){
		qpmdata[0][i+79]=results[i];
	    }
	    break;
	case 47948:
	    for(int i=0;i<9;i++){
		qpmdata[1][i+62]=results[i];
		status[0][1][i]=results[i];
		bbStatus[i]=results[i];
	    }
	    break;
	case 47950:
	    for(int i=0;i<4;i++){
		qpmdata[1][i+79]=results[i];
	    }
	    break;
	case 47961:
	    for(int i=0;i<9;i++){
		qpmdata[2][i+62]=results[i];
		status[0][2][i]=results[i];
		bcStatus[i]=results[i];
	    }
	    break;
	case 47963:
	    for(int i=0;i<4;i++){
		qpmdata[2][i+79]=results[i];
	    }
	    break;
	case 47974:
	    for(int i=0;i<9;i++){
		qpmdata[3][i+62]=results[i];
		status[0][3][i]=results[i];
		bdStatus[i]=results[i];
	    }
	    break;
	case 47976:
	    for(int i=0;i<8;i++){
		qpmdata[3][i+79]=results[i];
	    }
	    break;
	case 48752:
	    for(int i=0;i<4;i++){
		bdLeadData[i]=results[i];
	    }
	    break;
	case 48754:
	    for(int i=0;i<16;i++){
		bdLeadData[i+8]=results[i];
	    }
	    break;
	case 48756:
	    for(int i=0;i<4;i++){
		qpmdata[3][i+58]=results[i];
	    }
	    bdLeadData[40]=results[0];
	    break;
	case 55804:
	    for(int i=0;i<8;i++){
		baLeadData[i]=results[i];
	    }
	    break;
	case 55808:
	    for(int i=0;i<32;i++){
		baLeadData[i+16]=results[i];
	    }
	    break;
	case 55809:
	    for(int i=0;i<4;i++){
		qpmdata[0][i+58]=results[i];
	    }
	    baLeadData[80]=results[0];
	    break;
	case 55810:
	    for(int i=0;i<4;i++){
		bbLeadData[i]=results[i];
	    }
	    break;
	case 55811:
	    for(int i=0;i<16;i++){
		bbLeadData[i+8]=results[i];
	    }
	    break;
	case 55812:
	    for(int i=0;i<4;i++){
		qpmdata[1][i+58]=results[i];
	    }
	    bbLeadData[40]=results[0];
	    break;
	case 55813:
	    for(int i=0;i<4;i++){
		qpmdata[2][i+58]=results[i];
	    }
	    bcLeadData[40]=results[0];
	    break;
	case 55814:
	    for(int i=0;i<16;i++){
		bcLeadData[i+8]=results[i];
	    }
	    break;
	case 55815:
	    for(int i=0;i<4;i++){
		bcLeadData[i]=results[i];
	    }
	    break;
	case 58544:
	    for(int i=0;i<4;i++){
		qpmdata[8][i+58]=results[i];
	    }
	    taLeadData[80]=results[0];
	    break;
	case 58545:
	    for(int i=0;i<4;i++){
		qpmdata[9][i+58]=results[i];
	    }
	    tbLeadData[40]=results[0];
	    break;
	case 58546:
	    for(int i=0;i<4;i++){
		qpmdata[10][i+58]=results[i];
	    }
	    tcLeadData[40]=results[0];
	    break;
	case 58547:
	    for(int i=0;i<4;i++){
		qpmdata[11][i+58]=results[i];
	    }
	    tdLeadData[40]=results[0];
	    break;
	case 58555:
	    for(int i=0;i<9;i++){
		qpmdata[8][i+62]=results[i];
	    }
	    break;
	case 58556:
	    for(int i=0;i<9;i++){
		qpmdata[9][i+62]=results[i];
	    }
	    break;
	case 58557:
	    for(int i=0;i<9;i++){
		qpmdata[10][i+62]=results[i];
	    }
	    break;
	case 58558:
	    for(int i=0;i<9;i++){
		qpmdata[11][i+62]=results[i];
	    }
	    break;
	case 93668:
	    for(int i=0;i<6;i++){
		qpmdata[8][i+79]=results[i];
	    }
	    break;
	case 93669:
	    for(int i=0;i<4;i++){
		qpmdata[9][i+79]=results[i];
	    }
	    break;
	case 93670:
	    for(int i=0;i<4;i++){
		qpmdata[10][i+79]=results[i];
	    }
	    break;
	case 93671:
	    for(int i=0;i<4;i++){
		qpmdata[11][i+79]=results[i];
	    }
	    break;
	default:
	    break;
	}
    };


    /**
     * house 1 and circuit 2 give index 6, which returns dcHfuStatus. Any index outside 0-11,
     * including a negative one, returns taHfuStatus.
     */
    public double getHfuStatus(int house, int circuit){
	int index=4*house+circuit;

	switch(index){
	case 0:
	    return baHfuStatus;
	case 1:
	    return bbHfuStatus;
	case 2:
	    return bcHfuStatus;
	case 3:
	    return bdHfuStatus;
	case 4:
	    return daHfuStatus;
	case 5:
	    return dbHfuStatus;
	case 6:
	    return dcHfuStatus;
	case 7:
	    return ddHfuStatus;
	case 8:
	    return taHfuStatus;
	case 9:
	    return tbHfuStatus;
	case 10:
	    return tcHfuStatus;
	case 11:
	    return tdHfuStatus;
	default:
	    return taHfuStatus;
	}

    };

    /**
     * Returns the stored static array itself, not a copy, so later updates show through and writes
     * by the caller change the shared data. Indexes 0-7 map one-to-one, and anything else returns
     * tdLeadData.
     */
    public double[] getLeadData(int house, int circuit){

	int index=4*house+circuit;

	switch(index){
	case 0:
	    return baLeadData;
	case 1:
	    return bbLeadData;
	case 2:
	    return bcLeadData;
	case 3:
	    return bdLeadData;
	case 4:
	    return daLeadData;
	case 5:
	    return dbLeadData;
	case 6:
	    return dcLeadData;
	case 7:
	    return ddLeadData;
	default:
	    return tdLeadData;
	}
    };


    /**
     * Packs rows 0-7 into 64 slots, eight per row, with row k starting at 8*k. Row 0 copies
     * columns 0-2 to slots 0-2 and 3-5 to slots 4-6, leaving slots 3 and 7 at zero. Rows 1, 2, 5
     * and 6 copy columns 0-1 and 2-3 into offsets 0-1 and 4-5. Rows 3 and 7 copy columns 0-7
     * straight across. For example, summary[13] is qpmdata[1][3].
     */
    public synchronized double[] getCellVoltsSummaryData(){
	double summary[]=new double[64];

	for(int i=0;i<3;i++){
	    summary[i]=qpmdata[0][i];
	    summary[i+4]=qpmdata[0][i+3];
	    summary[i+32]=qpmdata[4][i];
	    summary[i+32+4]=qpmdata[4][i+3];
	}
	for(int i=0;i<2;i++){
	    summary[i+8]=qpmdata[1][i];
	    summary[i+8+4]=qpmdata[1][i+2];
	    summary[i+16]=qpmdata[2][i];
	    summary[i+16+4]=qpmdata[2][i+2];
	    summary[i+32+8]=qpmdata[5][i];
	    summary[i+32+8+4]=qpmdata[5][i+2];
	    summary[i+32+16]=qpmdata[6][i];
	    summary[i+32+16+4]=qpmdata[6][i+2];
	}
	for(int i=0;i<8;i++){
	    summary[i+24]=qpmdata[3][i];
	    summary[i+32+24]=qpmdata[7][i];
	}
	return summary;
    };

    /**
     * Column i yields two outputs: 1000*row1/row0 at 2i and 1000*row2/row0 at 2i+1. With row0 =
     * 100 and row1 = 0.25 this gives 2.5. The 0.5 threshold keeps small or zero divisors from
     * being used, and writes the fixed pair 1.0 and 5.0 instead.
     */
    public static double[] getBartlesonQuadLeadData(){
	double resistanceBQ[]=new double[24];

	for(int i=0;i<12;i++){
	    if(bartelsonLeadData[0][i]>0.5){
		resistanceBQ[2*i]=1000*bartelsonLeadData[1][i]/bartelsonLeadData[0][i];
		resistanceBQ[2*i+1]=1000*bartelsonLeadData[2][i]/bartelsonLeadData[0][i];
	    } else{
		resistanceBQ[2*i]=1.0;
		resistanceBQ[2*i+1]=5.0;
	    }
	}
	return resistanceBQ;
    };


    /**
     * Output slots are 0-7 for ba, 8-11 for bb, 12-15 for bc, 16-19 for bd, 20-27 for da, 28-31
     * for db, 32-35 for dc and 36-39 for dd. Each value is -1000000*lead[i]/current, where current
     * sits in slot 80 or 40. For example, lead 0.002 with current 1000 gives -2.0.
     */
    public static double[] getLeadSummaryData(){
	double summary[]=new double[40];


	for(int i=0;i<8;i++){
	    if(baLeadData[80]>=1.0){
		summary[i]=-1000000*baLeadData[i]/baLeadData[80];
	    } else{
		summary[i]=0.0;
	    }
	}
	
	for(int i=0;i<4;i++){

	    if(bbLeadData[40]>=1.0){
		summary[8+i]=-1000000*bbLeadData[i]/bbLeadData[40];
	    }else{
		summary[8+i]=0.0;
	    }
	    // bc and dc also accept a current of -1.0 or below, so a negative current flips the sign
	    // of the result. The other groups need a current of at least 1.0.
	    if((bcLeadData[40]>=1.0)||(bcLeadData[40]<=-1.0)){
		summary[12+i]=-1000000*bcLeadData[i]/bcLeadData[40];
	    } else{
		summary[12+i]=0.0;
	    }

	    if(bdLeadData[40]>=1.0){
		summary[16+i]=-1000000*bdLeadData[i]/bdLeadData[40];
	    } else{
		summary[16+i]=0.0;
	    }
	}


	// Slots 20-27 take the eight da values when daLeadData[80] is at least 1.0.
	for(int i=0;i<8;i++){
	    if(daLeadData[80]>=1.0){
		summary[20+i]=-1000000*daLeadData[i]/daLeadData[80];
	    } else{
		summary[21]=0.0;
	    }
	}

	for(int i=0;i<4;i++){

	    if(dbLeadData[40]>=1.0){
		summary[28+i]=-1000000*dbLeadData[i]/dbLeadData[40];
	    }else{
		summary[28+i]=0.0;
	    }
	    if((dcLeadData[40]>=1.0)||(dcLeadData[40]<=-1.0)){
		summary[32+i]=-1000000*dcLeadData[i]/dcLeadData[40];
	    } else{
		summary[32+i]=0.0;
	    }

	    if(ddLeadData[40]>=1.0){
		summary[36+i]=-1000000*ddLeadData[i]/ddLeadData[40];
	    } else{
		summary[36+i]=0.0;
	    }
	}

	return summary;
    };


    /**
     * Returns the live three-dimensional array, so the caller sees later updates and shares it
     * with the setters.
     */
    public double[][][] getStatus(){
	return status;
    };


    /**
     * house 0 reads the B-group arrays and house 1 the D-group arrays. Element 0 is truncated
     * toward zero by intValue, so 3.9 gives 3. A house other than 0 or 1 returns 0.
     */
    public int getEvents(int house, int circuit){

	switch(house){
	case 0:
	    if(circuit==0){
		return new Double(baStatus[0]).intValue();
	    } else if(circuit==1){
		return new Double(bbStatus[0]).intValue();
	    } else if(circuit==2){
		return new Double(bcStatus[0]).intValue();
	    } else if(circuit==3){
		return new Double(bdStatus[0]).intValue();
	    }
	case 1:
	    if(circuit==0){
		return new Double(daStatus[0]).intValue();
	    } else if(circuit==1){
		return new Double(dbStatus[0]).intValue();
	    } else if(circuit==2){
		return new Double(dcStatus[0]).intValue();
	    } else if(circuit==3){
		return new Double(ddStatus[0]).intValue();
	    }
	default:

	    break;
	}
	return 0;
    }



    /**
     * Returns the stored row itself, not a copy. An index outside 0-11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public synchronized double[] getQpmData(int house, int circuit){

	int index=4*house+circuit;

	return qpmdata[index];
    }


    /**
     * house 0 sums b0HiFlow and house 1 sums d0HiFlow, returning true when the sum is exactly
     * zero. For example, readings 0,0,0,0 give true and 0,1,0,0 give false. Because flow is an
     * int, each += narrows the running total back to int. Any other house returns false.
     */
    public static boolean isHiFlowOn(int house){

	boolean status=false;
	int flow=0;

	if(house==0){
	    for(int i=0;i<4;i++){
		flow+=b0HiFlow[i];
	    }
	    if(flow==0){
		status=true;
	    }
	}
	if(house==1){
	    for(int i=0;i<4;i++){
		flow+=d0HiFlow[i];
	    }
	    if(flow==0){
		status=true;
	    }
	}
	return status;

    };

    /**
     * Uses the same summing and zero test as isHiFlowOn, but on the LoFlow arrays.
     */
    public static boolean isLoFlowOn(int house){

	boolean status=false;
	int flow=0;

	if(house==0){
	    for(int i=0;i<4;i++){
		flow+=b0LoFlow[i];
	    }
	    if(flow==0){
		status=true;
	    }
	}
	if(house==1){
	    for(int i=0;i<4;i++){
		flow+=d0LoFlow[i];
	    }
	    if(flow==0){
		status=true;
	    }
	}
	return status;

    };

    /**
     * circuit here is the full row index 0-11, not a circuit within a house. Column 58 holds the
     * first value from the row's current device.
     */
    public double getCurrent(int circuit){
	return qpmdata[circuit][58];

    };

    /**
     * Reads column 88, which holds the most recent RLC value from either setQpmData(WhatDaq,
     * double) or setQpmStatusData.
     */
    public double getRLC(int circuit){
	return qpmdata[circuit][88];

    };

    /**
     * Builds three bands of 44 from rows 0-7. Band 1 takes the second block of each row's read
     * values, band 0 the third block and band 2 the fourth. For row 0, readings[1][0..5] is
     * qpmdata[0][6..11], readings[0][0..5] is [12..17] and readings[2][0..5] is [18..23].
     */
    public double[][] getResVolt(){
	double readings[][]=new double[3][44];

	for(int i=0;i<8;i++){
	    switch(i){
	    case 0:
		for(int j=0;j<6;j++){
		    readings[1][j]=qpmdata[i][j+6];
		    readings[0][j]=qpmdata[i][j+12];
		    readings[2][j]=qpmdata[i][j+18];
		}
		break;
	    // The four-wide rows read columns 4-7, 8-11 and 12-15 into output offsets 6 and 10, or 28
	    // and 32 for rows 5 and 6.
	    case 1:
		for(int j=0;j<4;j++){
		    readings[1][j+6]=qpmdata[i][j+4];
		    readings[0][j+6]=qpmdata[i][j+8];
		    readings[2][j+6]=qpmdata[i][j+12];
		}
		break;
	    case 2:
		for(int j=0;j<4;j++){
		    readings[1][j+10]=qpmdata[i][j+4];
		    readings[0][j+10]=qpmdata[i][j+8];
		    readings[2][j+10]=qpmdata[i][j+12];
		}
		break;
	    case 3:
		for(int j=0;j<8;j++){
		    readings[1][j+14]=qpmdata[i][j+8];
		    readings[0][j+14]=qpmdata[i][j+16];
		    readings[2][j+14]=qpmdata[i][j+24];
		}
	    case 4:
		for(int j=0;j<6;j++){
		    readings[1][j+22]=qpmdata[i][j+6];
		    readings[0][j+22]=qpmdata[i][j+12];
		    readings[2][j+22]=qpmdata[i][j+18];
		}
		break;
	    case 5:
		for(int j=0;j<4;j++){
		    readings[1][j+28]=qpmdata[i][j+4];
		    readings[0][j+28]=qpmdata[i][j+8];
		    readings[2][j+28]=qpmdata[i][j+12];
		}
		break;
	    case 6:
		for(int j=0;j<4;j++){
		    readings[1][j+32]=qpmdata[i][j+4];
		    readings[0][j+32]=qpmdata[i][j+8];
		    readings[2][j+32]=qpmdata[i][j+12];
		}
		break;
	    case 7:
		for(int j=0;j<8;j++){
		    readings[1][j+36]=qpmdata[i][j+8];
		    readings[0][j+36]=qpmdata[i][j+16];
		    readings[2][j+36]=qpmdata[i][j+24];
		}
		break;
	    default:
		break;
	    }

	}
	return readings;

    }

  /**
   * The body is empty, so the cached values, including the static arrays shared by all instances,
   * stay as they are.
   */
  public void cleanup() {
  };
    

}
