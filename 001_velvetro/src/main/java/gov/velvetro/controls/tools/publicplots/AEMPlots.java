package gov.velvetro.controls.tools.publicplots;

import hep.aida.IAnalysisFactory;
import hep.aida.ITree;
import hep.aida.ITuple;
import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All tree, tuple, table and date-format handles below are static, so every AEMPlots instance
 * shares them; per-store arrays are per instance.
 */
public class AEMPlots {
	static private IAnalysisFactory af;
	static private ITree masterTree;
	static private ITree acc2recTree;
	static private ITree stackAveTree;
	static private ITuple superTuple;
	static private ITuple acc2recTuple;
	static private ITuple stackAveTuple;
	static private String tupleName;
	static private String acc2recName;
	static private Date now;
	// SUCCESS = 0
	static private int gSUCCESS = 0;
	/**
	 * Row count and cursor are static, so two instances walking tables at once would share one
	 * position.
	 */
	static private int nRows, iRow;
	static private boolean testing = true;
	static private boolean doStackingFits = false;
	static private boolean fetchSupertable = true;
	static private boolean checkStackingRecord = true;
	/**
	 * Public, static and mutable, so any class can change this flag for all instances.
	 */
	public static boolean classBugs = true;
	
	static private String outputPath = "/export/engines/files/pplot/";
	
	private Date[] storeStart, storeEnd, shotSetupStart, pbarLoad;
	private String[] endReason;
	private double[] storeHours, storeAveLum, storeCDFLum, avePeakLum, aveLumLifetime;
	private double[] protLifetime, pbarLifetime, pbarEff, pbarMIEff, protonEff, pbarBunch, protonBunch, shotSetupTime;
	private double[] hourGlass, effEmittance, startStack, startPbars, endStack, endPbars;
	private double[] accHEmit, accVEmit, accBLen, recHEmit, recVEmit, recMICoalEff, recMIEff, startStash;
	private double[] recUnstEff, unStashed, recLongE, recMI8LongE, recEff, d0ploss, mitotevpbars, mitorrpbars;
	private double[] rrStorageEff, transferHoldOff, stackAtTransfer;
	private double[] sumPbarEff, sumProtonEff, totStoreHours, sumIntLum, sumPeakLum, sumStoreHours  ;
	private double[] sumShotSetupTime, sumpbarBunch, sumprotonBunch, sumHourGlass;
	private double[] sumEffEmittance, sumStartPbars, sumEndPbars;
	private int[] storeNumber, goodData, dataRow, rankedStores;
	static private StackingParameters[] stackParams;
	private boolean[] haveParams;
	static private StackingParameters todaysParams;
	static private stackingEfficiency[] stackEffs;
	private boolean[] haveEffs;
	static private stackingEfficiency todaysEff;
	private double bestHour;
	private Date bestTime;
	private double bestStackHour;
	private Date bestStackTime;
	/**
	 * Both best-parameter arrays hold four entries; keep their lengths equal when changing either.
	 */
	private double bestParams[] = new double[4];
	private String bestParamsStore[] = new String[4];
	/**
	 * SimpleDateFormat keeps mutable parsing state and this one is shared by all instances, so use
	 * from more than one thread needs outside locking.
	 */
	static private SimpleDateFormat dFormat;
	private SimpleDateFormat dFormat2, dFormat3;
	static private int whichTable;
	
	private int gotLast;
	
	private int gotFirst;
	
	// fiscal year designations and colors
	private Color fy07color = new Color(150, 75, 75);
	/**
	 * Fiscal-year start and stop dates stay null until assigned, so any comparison against them
	 * must handle null.
	 */
	private static Date fy07Start = null, fy07Stop = null;
	private Color fy08color = new Color(230, 150, 15);
	private static Date fy08Start = null, fy08Stop = null;
	private Color fy09color = new Color(126, 0, 252);
	private static Date fy09Start = null, fy09Stop = null;
	private Color fy10color = new Color(128, 0, 0);
	private static Date fy10Start = null, fy10Stop = null;
	private Color fy11color = new Color(102, 102, 102);
	private static Date fy11Start = null, fy11Stop = null;

	// design goals and historical performance
	private String[] designDate;
	private double[] desPeakLum, desInvestPeakLum, basePeakLum, baseInvestPeakLum;
	private double[] desIntWeekLum, desInvestIntWeekLum, baseIntWeekLum, baseInvestIntWeekLum;
	private String[] designDate06;
	private double[] desPeakLum06, basePeakLum06, desIntWeekLum06, baseIntWeekLum06;
	private String[] designDate07;
	private double[] desPeakLum07, basePeakLum07, desIntWeekLum07, baseIntWeekLum07;
	private String[] designDate08;
	private double[] desPeakLum08, basePeakLum08, desIntWeekLum08, baseIntWeekLum08;
	private String[] designDate09;
	private double[] desPeakLum09, basePeakLum09, desIntWeekLum09, baseIntWeekLum09;
	private String[] designDate10;
	private double[] desPeakLum10, basePeakLum10, desIntWeekLum10, baseIntWeekLum10;
	private String[] designDate11;
	private double[] desPeakLum11, basePeakLum11, desIntWeekLum11, baseIntWeekLum11;
	private String[] histDate;
	private double[] histPeakLum;
}
