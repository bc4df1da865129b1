package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.Utilities;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AEMPlots {
    /**
     * Static fields are shared by every instance, and each construction replaces them.
     */
    private static IAnalysisFactory af = null;
    private static ITree masterTree = null;
    private static ITree acc2recTree = null;
    private static ITree stackAveTree = null;
    private static ITuple superTuple = null;
    private static ITuple acc2recTuple = null;
    private static ITuple stackAveTuple = null;
    private static String tupleName = null;
    private static String acc2recName = null;
    private static Date now = null;
    private static int gSUCCESS = 0;
    private static int nRows;
    private static int iRow;
    private static boolean testing = true;
    private static boolean doStackingFits = false;
    private static boolean fetchSupertable = true;
    private static boolean checkStackingRecord = true;
    private Date[] storeStart, storeEnd, shotSetupStart,pbarLoad;
    private String endReason[];
    private double[] storeHours, storeAveLum,storeCDFLum, avePeakLum;
    private double[] aveLumLifetime, protLifetime, pbarLifetime;
    private double[] pbarEff,pbarMIEff, protonEff, pbarBunch, protonBunch,shotSetupTime;
    private double[] hourGlass, effEmittance;
    private double[] startStack,startPbars, endStack, endPbars;
    private double[] accHEmit, accVEmit, accBLen;
    private double[] recHEmit, recVEmit,recMICoalEff,recMIEff,startStash,recUnstEff,unStashed,recLongE,recMI8LongE,recEff,d0ploss,mitotevpbars,mitorrpbars,rrStorageEff,transferHoldOff,stackAtTransfer;    
    private double[] totStoreHours;
    private double[] sumPbarEff, sumProtonEff;
    private double[] sumIntLum, sumPeakLum, sumStoreHours, sumShotSetupTime;
    private double[] sumpbarBunch, sumprotonBunch, sumHourGlass, sumEffEmittance;
    private double[] sumStartPbars, sumEndPbars;
    private int[] storeNumber, goodData, dataRow, rankedStores;
    private static StackingParameters[] stackParams;
    private boolean[] haveParams;
    private static StackingParameters todaysParams;
    private static stackingEfficiency[] stackEffs;
    private boolean[] haveEffs;
    private double bestHour;
    private Date bestTime;
    private double[] bestParams = new double[4];
    private String[] bestParamsStore = new String[4];
    private static SimpleDateFormat dFormat;
    private SimpleDateFormat dFormat2, dFormat3;
    /**
     * Defaults to 0. It picks both the tuple name and the column layout in the constructor.
     */
    private static int whichTable;
    
    // Reads the supertable and acc2rec data, fills the per-store arrays, optionally runs the
    // stacking fits, then fills the design arrays and the historical peak luminosity.
    public AEMPlots(Date fyStart, Date fyStop) {
        int status = 0;
        int nParseExceptions;
        new Utilities();
        Utilities.setInsideFireWall(false);
        status = gSUCCESS;
        // Only the supertable fetch sets status. An acc2rec fetch result does not stop the
        // analysis. With fetching off, the existing local files are used.
        if (fetchSupertable) {
            status = fetchSuperTableFile();
            fetchAcc2RecFile();
        }
        if (status == gSUCCESS) {
            try {
                af = IAnalysisFactory.create();
                String fileName = "supertable_local.aida";
                try {
                    masterTree = af.createTreeFactory().create(fileName, "xml");
                    // A whichTable outside 0..2 leaves tupleName null.
                    if (whichTable==0) {
                        tupleName = "supertable";
                    } else if (whichTable==1) {
                        tupleName = "supertableII";       
                    } else if (whichTable==2) {
                        tupleName = "supertableIV";
                    }
                    superTuple = (ITuple)masterTree.find(tupleName);
                } catch (Exception stex) {
                    System.out.println("Major problem with supertable file! all related plots will fail");
                    stex.printStackTrace();
                }
                try {
                    fileName = "acc2rec_local.aida";
                    acc2recTree = af.createTreeFactory().create(fileName, "xml");
                    String[] pathlist = acc2recTree.listObjectNames();
                    int il = pathlist.length;
                    for (int i=0;i<il;i++) {
                        System.out.println(pathlist[i]);
                    }
                    acc2recName = "acc2rec";
                    acc2recTuple = (ITuple)acc2recTree.find(acc2recName);
                } catch (Exception a2rex) {
                    System.out.println("Major problem with acc2rec file!  all related plots will fail!");
                    a2rex.printStackTrace();
                }
                // If either file failed to load, its tuple is null here. The resulting exception
                // reaches the outer catch, which skips all per-store analysis.
                String[] colNames = superTuple.columnNames();
                Class[] colTypes = superTuple.columnTypes();
                int numColumns=colNames.length;
                for (int i = 0; i < numColumns; i++) {
                    System.out.println(i + " " + colNames[i] + " " + colTypes[i].getName());
                }
                String[] a2rNames = acc2recTuple.columnNames();
                Class[] a2rTypes = acc2recTuple.columnTypes();
                int a2rColumns=a2rNames.length;
                for (int i = 0; i < a2rColumns; i++) {
                    System.out.println(i + " " + a2rNames[i] + " " + a2rTypes[i].getName());
                }
                //Find the column numbers that you need
                int 
                    colStoreNumber=-1, 
                    colDateStart=-1,
                    colTimeStart=-1,
                    colTimeHep=-1,
                    colStoreHours=-1,
                    colCDFIntLum=-1,
                    colD0IntLum=-1,
                    colAvePeakLum=-1,
                    colPbarEff=-1,
                    colProtonEff=-1,
                    colProtonBunch=-1,
                    colPbarBunch=-1,
                    colPbarBunchLength=-1,
                    colProtonBunchLength=-1,
                    colStartStack=-1,
                    colStartStash=-1,
                    colAmountUnstacked=-1,
                    colAmountUnstashed=-1,
                    colAccHEmit=-1,
                    colAccVEmit=-1,
                    colAccBLen=-1,
                    colPbarMIEff=-1,
                    colCDFLumLifetime=-1,
                    colProtLifetime=-1,
                    colPbarLifetime=-1,
                    colhowStoreEnded=-1,colRecHEmit=-1,colRecVEmit=-1,colRecMIEff=-1,colRecMICoalEff=-1,colUnstashEff=-1,colrecLongE=-1,colrecMI8LongE=-1,colRecEff=-1,colD0Loss=-1,colMItoTevpbars=-1,
                    colpbarLoad=-1;
                // Table 0 finds its columns by header name. Tables 1 and 2 use fixed positions, so
                // a column reorder in those files silently changes what every field reads.
                if (whichTable == 0) {
                    colStoreNumber = superTuple.findColumn("Store__Number");                    
                    colTimeStart = superTuple.findColumn("time_start_set_up");
                    colDateStart = superTuple.findColumn("Date_started_shot_set_up");
                    colTimeHep = superTuple.findColumn("time_HEP");
                    colStoreHours = superTuple.findColumn("store_length_(hours)");
                    colCDFIntLum = superTuple.findColumn("CDF_integrated_lum_for_this_store_nb-1");
                    colD0IntLum = superTuple.findColumn("D0_integrated_lum_for_this_store_nb-1");
                    colAvePeakLum = superTuple.findColumn("average_initial_luminosity");
                    colPbarEff = superTuple.findColumn("pbar_overall_Accumulator-&gt;HEP");
                    colProtonEff = superTuple.findColumn("proton_overall_Booster-&gt;HEP");
                    colProtonBunch = superTuple.findColumn("protons/bunch_at_Remove_Halo");
                    colPbarBunch = superTuple.findColumn("pbars/bunch_at_Remove_Halo__-_1E09");
                    colProtonBunchLength = superTuple.findColumn("Tev_proton_bunch_length_at_low_beta");
                    colPbarBunchLength = superTuple.findColumn("Tev_pbar_bunch_length_at_Remove_Halo");
                    colStartStack = superTuple.findColumn("start_stack");
                    colAmountUnstacked = superTuple.findColumn("amount_unstacked_-1E10");
                    colAccHEmit = superTuple.findColumn("pbar_H_Acc_core_emitt_pi-mm-mrad");
                    colAccVEmit = superTuple.findColumn("pbar_V_Acc_core_emitt__pi-mm-mrad");
                    // A value of -1 marks a column this layout lacks. The start stack and
                    // unstacked reads check for it and use 0 instead.
                    colAccBLen = -1;
                    colPbarMIEff = superTuple.findColumn("pbar_transfer_eff_Acc-&gt;MI");
                    colCDFLumLifetime = superTuple.findColumn("CDF_Luminosity_Lifetime");
                    colProtLifetime = superTuple.findColumn("proton_lifetime_1st_2_hours_into_store");
                    colPbarLifetime = superTuple.findColumn("pbar_lifetime_1st_2_hours_into_store");
                    colhowStoreEnded = superTuple.findColumn("how_store_ended");
                    colRecHEmit= -1;
                    colRecVEmit= -1;
                    colRecMIEff= -1;
                    colRecMICoalEff= -1;
                    colUnstashEff= -1;
                    colrecLongE= -1;
                    colrecMI8LongE= -1;
                    colRecEff= -1;
                    colD0Loss= -1;


                } else if (whichTable==1) {
                    colStoreNumber = 0;         
                    colTimeStart = 2;
                    colDateStart = 1;
                    colTimeHep = 5;
                    colStoreHours = 7;
                    colCDFIntLum = 18;
                    colD0IntLum = 19;
                    colAvePeakLum = 15;
                    colPbarEff = 187;
                    colProtonEff = 198;
                    colProtonBunch = 58;
                    colPbarBunch = 48;
                    colProtonBunchLength = 140;
                    colPbarBunchLength = 136;
                    colStartStack = 33;
                    colAmountUnstacked = 35;
                    colStartStash = 30;             
                    colAmountUnstashed = 32;
                    colAccHEmit = 62;
                    colAccVEmit = 79;
                    colAccBLen = 130;
                    colPbarMIEff = 151;
                    colCDFLumLifetime = 23;
                    colProtLifetime = 146;
                    colPbarLifetime = 147;
                    colhowStoreEnded = 8;   
                    colRecHEmit = 61;
                    colRecVEmit = 78;
                    colRecMIEff = 152;
                    colRecMICoalEff = 164;
                    colUnstashEff = 31;
                    colrecLongE = 128;
                    colrecMI8LongE = 219;
                    colRecEff = 188;
                    colD0Loss = 207;
                
                } else if (whichTable==2) {
                    //0 = Substore #
                    //3 = Date pbars loaded to Tevatron
                    //4 = Date HEP Started (res ends)
                    //6 = total HEP hours
                    //15 = peak int lum
                    //18 = CDF int lum
                    //19 = D0 int lum
                    //30 = amount stashed
                    //32 = amount unstashed
                    //41 = Mean pbar no-store intensity (1e9)
                    //55 = Mean proton no-store intensity (1e9)
                    colStoreNumber = 0;         
                    colDateStart = 1;
                    colpbarLoad = 3;
                    colTimeHep = 4;
                    colStoreHours = 6;
                    colCDFIntLum = 18;
                    colD0IntLum = 19;
                    colAvePeakLum = 15;
                    colPbarEff = 142;
                    colProtonEff = 151;
                    colProtonBunch = 55;
                    colPbarBunch = 41;
                    colProtonBunchLength = 119;
                    colPbarBunchLength = 115;
                    colStartStack = 189;
                    colAmountUnstacked = 190;
                    colStartStash = 30;             
                    colAmountUnstashed = 32;
                    colAccHEmit = 191;
                    colAccVEmit = 192;
                    colAccBLen = 193;
                    colPbarMIEff = 194;
                    colCDFLumLifetime = 23;
                    colProtLifetime = 125;
                    colPbarLifetime = 126;
                    colhowStoreEnded = 7;   
                    colRecHEmit = 60;
                    colRecVEmit = 67;
                    colRecMIEff = 130;
                    colRecMICoalEff = 134;
                    colUnstashEff = 31;
                    colrecLongE = 109;
                    colrecMI8LongE = 111;
                    colRecEff = 142;
                    colD0Loss = 163;
                    colMItoTevpbars = 33;
                }
                // These locals shadow the dFormat fields, which this constructor never assigns.
                SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy"); 
                SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                SimpleDateFormat dFormat3 = new SimpleDateFormat("HH:mm:ss");
                superTuple.start();
                nRows = superTuple.rows();
                storeStart = new Date[nRows];
                storeEnd = new Date[nRows];
                shotSetupStart = new Date[nRows];
                endReason = new String [nRows];
                storeHours = new double[nRows];
                storeAveLum = new double[nRows];
                storeCDFLum = new double[nRows];
                avePeakLum = new double[nRows];
                aveLumLifetime = new double[nRows];
                protLifetime = new double[nRows];
                pbarLifetime = new double[nRows];
                totStoreHours = new double[nRows];
                sumIntLum = new double[nRows];
                sumPeakLum = new double[nRows];
                sumStoreHours = new double[nRows];
                storeNumber =  new int[nRows];
                goodData = new int[nRows];
                pbarEff =  new double[nRows];
                protonEff = new double[nRows];
                pbarBunch = new double[nRows];
                protonBunch = new double[nRows];
                hourGlass = new double[nRows];
                effEmittance = new double[nRows];
                startStack = new double[nRows];
                endStack = new double[nRows];
                startPbars = new double[nRows];
                endPbars = new double[nRows];
                accHEmit = new double[nRows];
                accVEmit = new double[nRows];
                accBLen = new double[nRows];
                pbarMIEff = new double[nRows];
                sumPbarEff = new double[nRows];
                sumProtonEff = new double[nRows];
                sumStartPbars = new double[nRows];
                sumEndPbars = new double[nRows];
                rankedStores = new int[nRows];
                dataRow = new int[nRows];
                shotSetupTime = new double[nRows];
                sumShotSetupTime = new double[nRows];
                sumpbarBunch = new double[nRows];
                sumprotonBunch = new double[nRows];
                sumHourGlass = new double[nRows];
                sumEffEmittance = new double[nRows];
                stackParams = new StackingParameters[nRows];
                haveParams = new boolean[nRows];
                stackEffs = new stackingEfficiency [nRows];
                haveEffs = new boolean[nRows];
                recHEmit = new double[nRows];recVEmit=new double[nRows];recMICoalEff=new double[nRows];recMIEff=new double[nRows];
                startStash=new double[nRows];recUnstEff=new double[nRows];unStashed=new double[nRows];
                recMI8LongE=new double[nRows];recLongE=new double[nRows];recEff=new double[nRows];d0ploss=new double[nRows];
                mitotevpbars = new double[nRows];mitorrpbars = new double[nRows];rrStorageEff= new double[nRows];
                transferHoldOff = new double[nRows];
                pbarLoad=new Date[nRows];
                stackAtTransfer= new double[nRows];
                Date sDate,sTimeStart,sTimeHep;

                dFormat.parse("10/01/2004");
                nParseExceptions = 0;
                iRow = 0;
                // rowCount counts every tuple row, kept or not. dataRow maps each kept index back
                // to its tuple row.
                int rowCount=0;//not to use for arrays
                goodData[iRow] = 0;
                while (superTuple.next()) {
                    // iRow advances only when a row is kept, so a dropped row's slot is
                    // overwritten by the next tuple row. Indices 0..iRow-1 end up holding the kept
                    // stores in tuple order.
                    goodData[iRow]=0;
                    haveParams[iRow] = false;
                    haveEffs[iRow]= false;
                    // Defaults so that a row failing before its dates are parsed still holds Date
                    // objects.
                    storeStart[iRow] = new Date();
                    pbarLoad[iRow]=new Date();
                    try {
                        if (whichTable <=1) {
                            storeNumber[iRow] = superTuple.getInt(colStoreNumber);
                            sDate = dFormat.parse(superTuple.getString(colDateStart));
                            sTimeStart = dFormat3.parse(superTuple.getString(colTimeStart));
                            sTimeHep = dFormat3.parse(superTuple.getString(colTimeHep));
                            shotSetupStart[iRow] = dFormat2.parse(superTuple.getString(colDateStart)+" "+superTuple.getString(colTimeStart));               
                            // If the setup time of day is earlier than the HEP time, both fall on
                            // the setup date. Otherwise HEP is taken to fall on the next day.
                            if (sTimeStart.compareTo(sTimeHep)<0) {
                                //store day equal to shot setup day
                                storeStart[iRow] = dFormat2.parse(superTuple.getString(colDateStart)+" "+superTuple.getString(colTimeHep));
                                // Both times were parsed on the same epoch day, so the zone
                                // offsets cancel. Setup at 02:00 with HEP at 07:30 gives 5.5 h.
                                shotSetupTime[iRow] = (sTimeHep.getTime()-sTimeStart.getTime())/(3600.0*1000.0);
                            } else {
                                //store day now after shot setup day
                                long msDate = sDate.getTime();
                                msDate = msDate+24*3600*1000;
                                // The -6 h only cancels the zone offset when the JVM's default
                                // time zone is six hours behind UTC. sTimeHep was parsed as a time
                                // on 1 Jan 1970 in that zone, so at UTC-6 "07:00:00" gives
                                // 46,800,000 ms, and subtracting 21,600,000 leaves 25,200,000 ms,
                                // which is 7 h after midnight.
                                msDate = msDate+sTimeHep.getTime()-6*3600*1000;
                                storeStart[iRow] = new Date(msDate);
                                // Setup at 22:00 with HEP at 04:00 gives (4 - 22) + 24 = 6 h.
                                shotSetupTime[iRow] = (sTimeHep.getTime()-sTimeStart.getTime())/(3600.0*1000.0)+24;            
                            }
                        } else if (whichTable == 2) {
                            // Table 2 stores the store number as a real value, and it is truncated
                            // here.
                            storeNumber[iRow] = (int)superTuple.getDouble(colStoreNumber);
                            shotSetupStart[iRow] = dFormat2.parse(superTuple.getString(colDateStart));               
                            storeStart[iRow] = dFormat2.parse(superTuple.getString(colTimeHep));               
                            shotSetupTime[iRow] = (shotSetupStart[iRow].getTime()-storeStart[iRow].getTime())/(3600.0*1000.0);            
                            pbarLoad[iRow] = dFormat2.parse(superTuple.getString(colpbarLoad));
                        }

                        if (whichTable<=1) {
                            storeHours[iRow] = superTuple.getDouble(colStoreHours);
                        } else if (whichTable == 2) {
                            Double sHour=new Double(superTuple.getString(colStoreHours));
                            storeHours[iRow] = sHour.doubleValue();
                        }
                        // The length is held in ms as an int, which covers up to 2^31 ms, about
                        // 596.5 h. 20.5 h becomes 73,800,000 ms.
                        int sLength =(int)(storeHours[iRow]*3600.0*1000.0);
                        long msEnd = storeStart[iRow].getTime()+sLength;
                        storeEnd[iRow] = new Date(msEnd);
                        endReason[iRow] = superTuple.getString(colhowStoreEnded);
                        storeAveLum[iRow] = (superTuple.getDouble(colCDFIntLum)+superTuple.getDouble(colD0IntLum))/2.0;
                        storeCDFLum[iRow] = superTuple.getDouble(colCDFIntLum);
                        avePeakLum[iRow] = superTuple.getDouble(colAvePeakLum);
                        // Efficiencies are stored as fractions and kept as percent, so 0.85
                        // becomes 85.0.
                        pbarEff[iRow] = superTuple.getDouble(colPbarEff)*100.0;
                        protonEff[iRow] = superTuple.getDouble(colProtonEff)*100.0;
                        pbarBunch[iRow] = superTuple.getDouble(colPbarBunch);
                        protonBunch[iRow] = superTuple.getDouble(colProtonBunch);
                        //now if acc data exists
                        startStack[iRow] = 0.0;
                        // A missing or NaN start stack counts as 0 rather than dropping the row.
                        if ((colStartStack != -1) && !Double.isNaN(superTuple.getDouble(colStartStack))) {
                            startStack[iRow] = superTuple.getDouble(colStartStack);              
                        }
                        double unstacked = 0.0;
                        if (colAmountUnstacked != -1) {
                            unstacked = superTuple.getDouble(colAmountUnstacked);
                        }
                        if (Double.isNaN(unstacked)) {
                            unstacked = 0.0;
                        }
                        double unstashed = 0.0;
                        startPbars[iRow] = startStack[iRow];
                        startStash[iRow] = 0.0;
                        // Only tables 1 and 2 have stash columns. Table 0 keeps the stash at 0,
                        // and its startPbars equals the start stack.
                        if (whichTable>=1) {
                            if (!Double.isNaN(superTuple.getDouble(colStartStash))) {
                                startPbars[iRow] += superTuple.getDouble(colStartStash);
                                startStash[iRow] = superTuple.getDouble(colStartStash);
                            }
                            if (!Double.isNaN(superTuple.getDouble(colAmountUnstashed))) {
                                unstashed = superTuple.getDouble(colAmountUnstashed);
                            } else {
                                unstashed = 0.0;
                            }
                            accBLen[iRow] = 0.0;
                            // Bunch length is read only for table 1. Table 2 has the column mapped
                            // but keeps 0.
                            if (whichTable == 1) {
                                accBLen[iRow] = superTuple.getDouble(colAccBLen);
                            }
                        }
                        // For example, start stack 150, stash 50, unstacked 100 and unstashed 40
                        // give endStack 50, startPbars 200 and endPbars 60.
                        endStack[iRow] = startStack[iRow]-unstacked;
                        endPbars[iRow] = startPbars[iRow]-unstacked-unstashed;
                        unStashed[iRow] = unstashed;
                        if (whichTable==2) {
                            accHEmit[iRow] = 0.0;
                            accVEmit[iRow] = 0.0;
                            pbarMIEff[iRow] = 0.0;
                        } else {
                            accHEmit[iRow] = superTuple.getDouble(colAccHEmit);
                            accVEmit[iRow] = superTuple.getDouble(colAccVEmit);
                            pbarMIEff[iRow] = superTuple.getDouble(colPbarMIEff)*100.0;
                        }

                        aveLumLifetime[iRow] = superTuple.getDouble(colCDFLumLifetime);
                        protLifetime[iRow] = superTuple.getDouble(colProtLifetime);
                        pbarLifetime[iRow] = superTuple.getDouble(colPbarLifetime);
                        // Lifetimes above 1000 are stored as positive infinity instead of the raw
                        // value.
                        if (aveLumLifetime[iRow]>1000) {
                            aveLumLifetime[iRow] = Double.POSITIVE_INFINITY;
                        }
                        
                        recHEmit[iRow] = superTuple.getDouble(colRecHEmit);
                        recVEmit[iRow] = superTuple.getDouble(colRecVEmit);
                        recMIEff[iRow] = superTuple.getDouble(colRecMIEff)*100.0;
                        recMICoalEff[iRow] = superTuple.getDouble(colRecMICoalEff)*100.0;
                        recUnstEff[iRow] = superTuple.getDouble(colUnstashEff)*100.0;
                        recLongE[iRow]= superTuple.getDouble(colrecLongE);
                        recMI8LongE[iRow] = superTuple.getDouble(colrecMI8LongE);
                        recEff[iRow]= superTuple.getDouble(colRecEff)*100.0;
                        d0ploss[iRow] = superTuple.getDouble(colD0Loss);
                        if (whichTable==2) {
                            mitotevpbars[iRow] = superTuple.getDouble(colMItoTevpbars);
                        } else {
                            mitotevpbars[iRow] = 0;
                        }
                        // b_sta is 40 m for stores before 3558 and 35 m from 3558 on.
                        double b_sta = 40.0; //'best guess for early run beta* in m
                        if (storeNumber[iRow] >= 3558) {
                            b_sta = 35.0;
                        }
                        double pBLen = superTuple.getDouble(colProtonBunchLength);
                        double pbBLen = superTuple.getDouble(colPbarBunchLength);
                        // The factor falls as b_sta shrinks or the summed bunch lengths grow, and
                        // it approaches 0.92478 as the lengths go to 0. With b_sta 35 and a length
                        // sum of 2.0 it is about 0.80.
                        double hgFactor = -0.90794*Math.exp(-1*(0.034513600000000005*b_sta/(0.3*(pBLen+pbBLen))))+0.92478;
                        hourGlass[iRow]=hgFactor;
                        // effective emittance from the peak luminosity, bunch intensities and hourglass factor
                        double fgr = 0.4774652325733148;
                        double ppb = 36.0;
                        double factor19=5.3103e7;
                        double bf = 1113.0;
                        double thisPeak = avePeakLum[iRow];
                        // The emittance is inversely proportional to the peak lum and proportional
                        // to the product of bunch intensities and the hourglass factor. A zero
                        // peak gives infinity.
                        double tempEmitt = fgr / thisPeak * 980.0 / 0.931 * factor19 / bf * 100.0 / b_sta * (pbarBunch[iRow]*protonBunch[iRow]) * ppb / 1000000.0 * hgFactor;
                        effEmittance[iRow] = tempEmitt * 0.0001;
                        // rankedStores starts as the identity order before piksr2 is applied.
                        rankedStores[iRow] = iRow;                   
                        dataRow[iRow] = rowCount;
                        
                        // A row is dropped if its lum, hours or peak is NaN, if its store number
                        // is in this fixed list, or if it starts outside [fyStart, fyStop). A NaN
                        // in either experiment's lum makes storeAveLum NaN and drops the row.
                        if (Double.isNaN(storeAveLum[iRow]) || Double.isNaN(storeHours[iRow])||
                            Double.isNaN(avePeakLum[iRow]) || storeNumber[iRow] == 1169 || storeNumber[iRow]==929 || storeNumber[iRow]==1687 ||
                                storeNumber[iRow]==2234 || storeNumber[iRow]==1654 || storeNumber[iRow]==1359 || storeNumber[iRow]==1448 || storeNumber[iRow] == 1526 || storeNumber[iRow] == 1667 || storeNumber[iRow]== 1680
                             ||
                        (storeStart[iRow].compareTo(fyStart)<0)||(storeStart[iRow].compareTo(fyStop)>=0)
                           ) {/*do nothing, just skip this cycle*/
                        } else {
                            iRow = iRow+1;                        
                        }

                    } catch (Exception e) {
                        String eString = e.toString();
                
                        if (eString.contains("java.text.ParseException")) {
                            nParseExceptions= nParseExceptions+ 1;
                        } else {
                            e.printStackTrace();
                        }
                    }
                    rowCount=rowCount+1;                    
                 }
                System.out.println("Had "+nParseExceptions+" text parse exceptions in the supertable!");
                double intLum = 0.0;
                double sStoreHours = 0.0;
                double sAveLum = 0.0;
                double sPbarEff = 0.0;
                double sProtonEff = 0.0;
                double sSetupTime = 0.0;
                double sPbarBunch = 0.0;
                double sProtonBunch = 0.0;
                double sHourGlass = 0.0;
                double sEffEmit = 0.0;
                double  sStartPbars=0.0;
                double sEndPbars=0.0;
                for (int j=0;j<iRow;j++) {
                    if ((storeStart[j].compareTo(fyStart)>=0)&&(storeStart[j].compareTo(fyStop)<0)&&(!Double.isNaN(storeAveLum[j]))&&!Double.isNaN(storeHours[j])) {
                            sStoreHours = sStoreHours + storeHours[j];
                            intLum = intLum + storeAveLum[j];
                            sAveLum = sAveLum + avePeakLum[j];
                            sPbarEff = sPbarEff + pbarEff[j];
                            sProtonEff = sProtonEff+protonEff[j];
                            sSetupTime = sSetupTime+shotSetupTime[j];
                            sPbarBunch = sPbarBunch+pbarBunch[j];
                            sProtonBunch = sProtonBunch+protonBunch[j];
                            sHourGlass = sHourGlass + hourGlass[j];
                            sEffEmit = sEffEmit + effEmittance[j];
                            sStartPbars = sStartPbars+startPbars[j];
                            sEndPbars = sEndPbars + endPbars[j];
                            sumHourGlass[j] = sHourGlass;
                            sumPbarEff[j] = sPbarEff;
                            sumProtonEff[j] = sProtonEff;
                            sumpbarBunch[j] = sPbarBunch;
                            sumprotonBunch[j] = sProtonBunch;
                            sumPeakLum[j] = sAveLum;
                            // The integrated lum, store hours and setup time totals are written
                            // one slot ahead, so index j holds the total of stores before j and
                            // index 0 stays 0. Hours 10 and 12 give sumStoreHours 0, 10, 22. The
                            // other running sums at index j include store j itself.
                            sumIntLum[j+1] = intLum;
                            sumStoreHours[j+1] = sStoreHours;
                            sumShotSetupTime[j+1] = sSetupTime;
                            sumEffEmittance[j] = sEffEmit;
                            sumStartPbars[j] = sStartPbars;
                            sumEndPbars[j] = sEndPbars;
                            goodData[j] = 1;
                            //now run through acc2rec filling transfer stack sizes
                            mitorrpbars[j] = 0.0;
                            // These sentinels (-1, -10, -1) stay in place for stores up to 4909,
                            // which skip the acc2rec scan.
                            rrStorageEff[j]=-1;
                            transferHoldOff[j] = -10;
                            stackAtTransfer[j]=-1;
                            // The whole acc2rec tuple is rescanned for every qualifying store, so
                            // the cost grows with stores times acc2rec rows.
                            if (storeNumber[j]>4909) {
                                Date tDate;
                                acc2recTuple.start();
                                while (acc2recTuple.next()) {
                                    tDate = new Date();
                                    try {
                                        // If parsing fails, tDate keeps the current time. That is
                                        // later than every setup start, so the window test rejects
                                        // the row.
                                        tDate = dFormat2.parse(acc2recTuple.getString(3));
                                    } catch (Exception dx) {/*do nothing*/
                                    }
                                    // This window only matches when shotSetupStart[j+1] is earlier
                                    // than shotSetupStart[j], so the supertable rows must run
                                    // newest store first. It takes acc2rec rows that lie after the
                                    // previous store's setup and before this store's setup.
                                    if ((tDate.compareTo(shotSetupStart[j])<0) && (tDate.compareTo(shotSetupStart[j+1])>0)) {
                                        //current store
                                        if (!Double.isNaN(acc2recTuple.getDouble(27))) {
                                            mitorrpbars[j] += acc2recTuple.getDouble(27)/2.0;
                                        }
                                        // The flag is accepted as "1" or "1.0", so it matches
                                        // whether the column was written as an integer or a real
                                        // value.
                                        if (acc2recTuple.getString(2).equals("1") || acc2recTuple.getString(2).equals("1.0")) {
                                            // Hours from the previous store's pbar load to this
                                            // transfer. 5,400,000 ms gives 1.5 h.
                                            transferHoldOff[j] = (tDate.getTime()-pbarLoad[j+1].getTime())/3600000.0;
                                            stackAtTransfer[j] = acc2recTuple.getDouble(20);
                                        }
                                    }
                                }
                                // The result is a percentage of pbars sent to the Tevatron over
                                // those reaching the RR plus the change in endPbars between this
                                // store and the previous one. For example 100 / (80 + 60 - 20) *
                                // 100 = 83.3. A zero denominator gives infinity or NaN.
                                rrStorageEff[j] = mitotevpbars[j]/(mitorrpbars[j]+endPbars[j+1]-endPbars[j])*100.0;
                            }
                    }
                }
                // Only the first iRow peaks are copied. The rest stay 0 while both arrays go to
                // piksr2 with length iRow.
                double[] aPLum = new double[nRows];
                for (int j=0;j<iRow;j++) {aPLum[j] = avePeakLum[j];}
                piksr2(iRow,aPLum,rankedStores);
                if (doStackingFits) {
                    double 
                            dSRMax = 20.0,
                            dMT109 = 4.0,
                            dmInt = 330.0,
                            ddataCutFact = 30.0;
                    bestParams[0] = 0.0;bestParams[1] = 0.0;bestParams[2] = 0.000;bestParams[3] = 0.0;
                    bestParamsStore[0] = " ";bestParamsStore[1] = " ";bestParamsStore[2] = " ";bestParamsStore[3] = " ";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yyyy");
                    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
                    fillStackParametersArray();
                    ITree stree=null;
                    if (testing) {
                        try {
                            // Opened writable with createNew true, so the fit histogram file is
                            // recreated on every run.
                            stree = af.createTreeFactory().create("stackingFits.aida", "xml",false,true);
                        } catch (Exception e) {e.printStackTrace();}
                    }
                    StackingData sData = new StackingData();
                    sData.setArkiv(false);
                    System.out.println("saving hists for "+storeNumber[0]+" "+haveParams[0]);
                    sData.setMasterTree(stree);
                    sData.setSaveHists(true);
                    try {
                        // Each store's fit window runs from the next-older store's start (index
                        // +1) to its own start, which also relies on newest-first order.
                        String sDateStart = dateFormat.format(storeStart[1]);
                        String sDateStop = dateFormat.format(storeStart[0]);
                        stackParams[0] = sData.sFindStackingParameters(storeNumber[0],false,false,dSRMax,dMT109,dmInt,sDateStart,sDateStop," ",ddataCutFact);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failure in stack parameters for store "+storeNumber[0]);
                        stackParams[0] = new StackingParameters();
                    }
                    // The best value is tagged with the date of the window start. The best values
                    // start at 0, so only positive results are ever recorded.
                    if (stackParams[0].dzeroStackStackingRate > bestParams[0]) {bestParams[0] = stackParams[0].dzeroStackStackingRate;bestParamsStore[0] = dateFormat2.format(storeStart[1]);};
                    if (stackParams[0].daprdctnavg > bestParams[1]) {bestParams[1] = stackParams[0].daprdctnavg;bestParamsStore[1] = dateFormat2.format(storeStart[1]);};
                    if (stackParams[0].dmaxstacksize > bestParams[2]) {bestParams[2] = stackParams[0].dmaxstacksize;bestParamsStore[2] = dateFormat2.format(storeStart[1]);};
                    if (stackParams[0].dmtor109avg > bestParams[3]) {bestParams[3] = stackParams[0].dmtor109avg;bestParamsStore[3] = dateFormat2.format(storeStart[1]);};
                        
                    try {
                            dateFormat.format(storeStart[1]);
                            dateFormat.format(storeStart[0]);
                            stackEffs[0] = new stackingEfficiency(storeStart[1],storeStart[0]);
                            String line = storeNumber[0]+" "+df2.format(stackEffs[0].getAverageRate())+" "+df2.format(stackEffs[0].getCorrectedAverageRate())+" "+df2.format(stackEffs[0].getAverageProduction())+"\n";
                            System.out.print(line);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failure in stack parameters for store "+storeNumber[0]);
                        stackEffs[0] = new stackingEfficiency();
                    }
                    // Index 0 is always fitted. Later stores are fitted only if they lack params
                    // and are numbered above 1843, but the best-value checks below run for every
                    // index.
                    for (int l=1;l<iRow;l++) {
                        if (!haveParams[l]&&(storeNumber[l]>1843)) {
                            System.out.println("fitting store "+storeNumber[l]+" "+haveParams[l]);
                            sData = new StackingData();
                            sData.setArkiv(false);
                            if (testing) {
                                System.out.println("saving hists for "+storeNumber[l]+" "+haveParams[l]);
                                sData.setMasterTree(stree);
                                sData.setSaveHists(true);
                            }
                            try {
                                String sDateStart = dateFormat.format(storeStart[l+1]);
                                String sDateStop = dateFormat.format(storeStart[l]);
                                stackParams[l+0] = sData.sFindStackingParameters(storeNumber[l+0],false,false,dSRMax,dMT109,dmInt,sDateStart,sDateStop," ",ddataCutFact);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Failure in stack parameters for store "+storeNumber[l]);
                                stackParams[l] = new StackingParameters();
                            }
                        }
                        if (stackParams[l].dzeroStackStackingRate > bestParams[0]) {bestParams[0] = stackParams[l].dzeroStackStackingRate;bestParamsStore[0] = dateFormat2.format(storeStart[l+1]);};
                        if (stackParams[l].daprdctnavg > bestParams[1]) {bestParams[1] = stackParams[l].daprdctnavg;bestParamsStore[1] = dateFormat2.format(storeStart[l+1]);};
                        if (stackParams[l].dmaxstacksize > bestParams[2]) {bestParams[2] = stackParams[l].dmaxstacksize;bestParamsStore[2] = dateFormat2.format(storeStart[l+1]);};
                        if (stackParams[l].dmtor109avg > bestParams[3]) {bestParams[3] = stackParams[l].dmtor109avg;bestParamsStore[3] = dateFormat2.format(storeStart[l+1]);};
                        if (!haveEffs[l]&&(storeNumber[l]>1843)) {
                            try {
                                dateFormat.format(storeStart[l+1]);
                                dateFormat.format(storeStart[l+0]);
                                stackEffs[l+0] = new stackingEfficiency(storeStart[l+1],storeStart[l+0]);
                                String line = storeNumber[l+0]+" "+df2.format(stackEffs[l+0].getAverageRate())+" "+df2.format(stackEffs[l+0].getCorrectedAverageRate())+" "+df2.format(stackEffs[l+0].getAverageProduction())+"\n";
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("Failure in stack parameters for store "+storeNumber[l]);
                                stackEffs[l] = new stackingEfficiency();
                            }
                        }

                    }
                    writeStackParameterArray();
                    StackingData oneDay = new StackingData();
                    oneDay.setMasterTree(stree);
                    oneDay.setSaveHists(true);
                    oneDay.setArkiv(false);
                    try {
                        Date now = new Date();
                        // In testing mode the end of the window is pinned to today at 07:00:00.
                        if (testing) {
                            String sdf2now = dateFormat2.format(now);
                            now = dateFormat.parse(sdf2now+" 07:00:00");
                        }
                        // The start is exactly 86,400,000 ms back, so on a daylight-saving change
                        // day it falls at 06:00 or 08:00 wall time.
                        Date yesterday = new Date(now.getTime()-24*3600*1000);
                        String startDate = dateFormat.format(yesterday);
                        String stopDate = dateFormat.format(now);
                        // Store number 0 is passed because this fit covers a time window, not a
                        // store.
                        todaysParams = oneDay.sFindStackingParameters(0,false,false,dSRMax,dMT109,dmInt,startDate,stopDate," ",ddataCutFact);
                        System.out.println("today  "+todaysParams.dzeroStackStackingRate +" "+todaysParams.dzeroStackingRateStackSize+" "+todaysParams.dmtor109avg+" "+todaysParams.daprdctnavg+" "+todaysParams.dmaxstacksize+" "+todaysParams.daverageStackingRate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Failure in today's stacking parameters");
                        todaysParams = new StackingParameters();
                    }

                    // stree exists only in testing mode, so it is committed only then.
                    if (testing) {stree.commit();}
                }
                // Opened writable without createNew, so an existing average file is reused. This
                // runs whether or not the fits ran.
                stackAveTree = af.createTreeFactory().create("stackingAve.aida","xml",false,false);
                stackAveTuple = null;
                stackAveAida sAve = new stackAveAida();
                try {
                    stackAveTuple = (ITuple)stackAveTree.find("stackAveData");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("no stacktuple?");
                    stackAveTuple = null;
                }
                // The tuple is updated only if it was found, but the tree is committed either way.
                if (stackAveTuple != null) {
                    stackAveTuple = sAve.updatestackAveTuple(stackAveTuple);
                }
                stackAveTree.commit();
                if (checkStackingRecord) {
                    StackingRecords sRecord = new StackingRecords(1800L);
                    bestHour = sRecord.getBestAmount();
                    bestTime = sRecord.getTimeBestAmount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Unable to get supertable data, no analysis done");
        }
        // The design arrays and historical peak lum are filled even when the supertable fetch
        // failed or the analysis above threw.
        fillDesignArrays05();
        fillDesignArrays06();
        fillDesignArrays07();
        fillDesignArrays08();
        fillDesignArrays09();
        fillDesignArrays10();
        fillDesignArrays11();
        fillHistoricalPeakLum();
    
    }
} // end of AEMPlots
