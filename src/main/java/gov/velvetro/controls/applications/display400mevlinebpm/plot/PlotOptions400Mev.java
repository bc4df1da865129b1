/*
 * Holds the display settings for a set of beam-line plots: on/off flags, a clock-event setting, a
 * booster-efficiency device name, and three owned option objects for limits, history and scatter
 * plots. Every flag setter tells registered ChangeListeners, and the two orbit-subtraction setters
 * also tell a separate listener list. Changes raised by the limits and scatter-plot objects are
 * relayed to this object's own listeners through stateChanged. The settings are saved to and
 * loaded from a numbered "file" as one header row and one values row through a DBSimpleFile.
 * readDB and writeDB must walk the value columns in exactly the same order.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot;

import gov.velvetro.controls.applications.display400mevlinebpm.MainPanel;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.Aperature;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.applications.display400mevlinebpm.dbaccess.DBSimpleFile;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.Date;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/** Plot options.
 *  This class groups together the other plot option classes also.
 */
public class PlotOptions400Mev implements ChangeListener, Cloneable {

	/**
	 * Owned sub-option objects; clone gives each copy its own clones of these three, and equals
	 * compares only limits among them.
	 */
	private PlotLimits400Mev limits;
	private HistoryPlotOptions historyPlotOptions;
	private ScatterPlotOptions scatterPlotOptions;
	
	/**
	 * Each of the five history-plot flags plotHorz, plotVert, plotIntensity, plotLoss and
	 * plotLossBarDisplay adds one to numPlots when true.
	 */
	private boolean plotHorz = true;
	private boolean plotVert = true;
	private boolean plotIntensity = false;
	private boolean plotLoss = true;
	private boolean plotLossBarDisplay = false;
	private boolean listData = true;

	private boolean plotScatterPlot = false;
	private boolean plotHorzMean = false;
	private boolean plotVertMean = false;
	private boolean listMean = false;
	
	private boolean connectPoints = true;
	private boolean plotSymbols = true;
	
	private boolean plotOverlay = true;
	private boolean subtractDesiredPositions = false;
	private boolean subtractReferenceOrbit = false;
	/**
	 * Only slot 0 is read or written through the accessors; the other three stay at -1, the value
	 * used to mark an unset slot.
	 */
	private int[] daqClockEvent = {0x10, -1, -1, -1};
	private boolean highlightOverlay = true;

	private boolean plotAperature = false;
	private Aperature aperature = new Aperature(0);
	
	/**
	 * Taken from the first entry of boosterEffArray when the object is built, so that array must
	 * hold at least one element at that time.
	 */
	private String boosterEffDevice = LineElementArrays.boosterEffArray.get(0).getName();
	private boolean plotBoosterEfficiency = false;

	/**
	 * Sets up the sub-options and the DB access object; all settings keep the defaults given in
	 * the field declarations.
	 */
	public PlotOptions400Mev() {
		super();
		limits = new PlotLimits400Mev();
		historyPlotOptions = new HistoryPlotOptions();
		scatterPlotOptions = new ScatterPlotOptions();
		// Registering this object on limits and scatterPlotOptions lets their changes reach this
		// object's listeners via stateChanged; historyPlotOptions is not registered here.
		limits.addChangeListener(this);
		scatterPlotOptions.addChangeListener(this);
        // The static DBInfoLabel and P_DBTables are already set when this runs, because static
        // fields are initialised before any instance is built.
        dbFile = new DBSimpleFile(DBInfoLabel, P_DBTables, MainPanel.mainPanelStatic);
	}
	
	/**
	 * A positive number loads that stored file over the defaults; zero or a negative number keeps
	 * the defaults. If the file is missing, readDB returns false and the defaults stay.
	 */
	public PlotOptions400Mev(int readFileNum) {
		this();
		if (readFileNum > 0) readDB(readFileNum);
	}
	
	public PlotLimits400Mev getLimits() { return limits; }
	
	public HistoryPlotOptions getHistoryPlotOptions() { return historyPlotOptions; }
	
	public ScatterPlotOptions getScatterPlotOptions() { return scatterPlotOptions; }

	/**
	 * Like the other flag setters, it fires a change event even when the new value equals the old
	 * one.
	 */
	public void setPlotHorz(boolean plotHorz) { this.plotHorz = plotHorz; fireStateChanged(); }
	public boolean getPlotHorz() { return plotHorz; }

	public void setPlotVert(boolean plotVert) { this.plotVert = plotVert; fireStateChanged(); }
	public boolean getPlotVert() { return plotVert; }

	public void setPlotIntensity(boolean plotIntensity) { this.plotIntensity = plotIntensity; fireStateChanged(); }
	public boolean getPlotIntensity() { return plotIntensity; }

	public void setPlotLoss(boolean plotLoss) { this.plotLoss = plotLoss; fireStateChanged(); }
	public boolean getPlotLoss() { return plotLoss; }
	
	public void setPlotLossBarDisplay(boolean plotLossBarDisplay) { this.plotLossBarDisplay = plotLossBarDisplay; fireStateChanged(); }
	public boolean getPlotLossBarDisplay() { return plotLossBarDisplay; }

	public void setListData(boolean listData) { this.listData = listData; fireStateChanged(); }
	public boolean getListData() { return listData; }

	public void setPlotScatterPlot(boolean plotScatterPlot) { this.plotScatterPlot = plotScatterPlot; fireStateChanged(); }
	public boolean getPlotScatterPlot() { return plotScatterPlot; }

	public void setPlotHorzMean(boolean plotHorzMean) { this.plotHorzMean = plotHorzMean; fireStateChanged(); }
	public boolean getPlotHorzMean() { return plotHorzMean; }

	public void setPlotVertMean(boolean plotVertMean) { this.plotVertMean = plotVertMean; fireStateChanged(); }
	public boolean getPlotVertMean() { return plotVertMean; }

	public void setListMean(boolean listMean) { this.listMean = listMean; fireStateChanged(); }
	public boolean getListMean() { return listMean; }

	public void setConnectPoints(boolean connectPoints) { this.connectPoints = connectPoints; fireStateChanged(); }
	public boolean getConnectPoints() { return connectPoints; }

	public void setPlotOverlay(boolean plotOverlay) { this.plotOverlay = plotOverlay; fireStateChanged(); }
	public boolean getPlotOverlay() { return plotOverlay; }

	public void setHighlightOverlay(boolean highlightOverlay) { this.highlightOverlay = highlightOverlay; fireStateChanged(); }
	public boolean getHighlightOverlay() { return highlightOverlay; }

	public void setPlotSymbols(boolean plotSymbols) { this.plotSymbols = plotSymbols; fireStateChanged(); }
	public boolean getPlotSymbols() { return plotSymbols; }

	/**
	 * Fires the general change event first and the orbit-subtraction event second, so both
	 * listener groups learn of the change.
	 */
	public void setSubtractDesiredPositions(boolean subtractDesiredPositions) { this.subtractDesiredPositions = subtractDesiredPositions; fireStateChanged(); fireOrbitSubtractChanged(); }
	public boolean getSubtractDesiredPositions() { return subtractDesiredPositions; }

	public void setSubtractReferenceOrbit(boolean subtractReferenceOrbit) { this.subtractReferenceOrbit = subtractReferenceOrbit; fireStateChanged(); fireOrbitSubtractChanged(); }
	public boolean getSubtractReferenceOrbit() { return subtractReferenceOrbit; }

	public void setPlotAperature(boolean plotAperature) { this.plotAperature = plotAperature; fireStateChanged(); }
	public boolean getPlotAperature() { return plotAperature; }
	/**
	 * Unlike the flag setters, this fires no change event, so listeners are not told when the
	 * aperture object is replaced.
	 */
	public void setAperature(Aperature aperature) { this.aperature = aperature; }
	public Aperature getAperature() { return aperature; }

	public void setBoosterEffDevice(String boosterEffDevice) {
		// A name missing from boosterEffArray is ignored silently, so the previous device stays
		// and no event fires.
		if (LineElementArrays.boosterEffArray.getFromName(boosterEffDevice) == null) return;
		this.boosterEffDevice = boosterEffDevice;
		fireStateChanged();
	}
	public String getBoosterEffDevice() {
		return boosterEffDevice;
	}
	public void setPlotBoosterEfficiency(boolean plotBoosterEfficiency) {
		this.plotBoosterEfficiency = plotBoosterEfficiency;
		fireStateChanged();
	}
	public boolean getPlotBoosterEfficiency() {
		return plotBoosterEfficiency;
	}

	// returns the number of history plots
	public int numPlots() {
		// With the defaults, plotHorz, plotVert and plotLoss are true and the others false, so the
		// count is 3.
		int num = 0;
		if (plotHorz) num++;
		if (plotVert) num++;
		if (plotIntensity) num++;
		if (plotLoss) num++;
		if (plotLossBarDisplay) num++;
		return num;
	}
	
	// returns the number of statistics history plots
	public int numStatPlots() {
		// Counts only the two mean flags; with the defaults both are false, giving 0.
		int num = 0;
		if (plotHorzMean) num++;
		if (plotVertMean) num++;
		return num;
	}
	
	public int getNumDaqClockEvents() { return daqClockEvent.length; } // max is 4
	public int getDaqClockEvent(int n) { if (n != 0) return -1; return daqClockEvent[n]; } // only index 0 is used
	/**
	 * Like setAperature, this fires no change event.
	 */
	public void setDaqClockEvent(int n, int val) {
		if (n != 0) return; // only one is used
		// Values outside 0..255 are stored as -1; for example 300 becomes -1, while 16 (0x10) is
		// kept.
		if (val < 0 || val > 255) val = -1;
		daqClockEvent[n] = val;
	}

	/**
	 * Each list is replaced with an empty one in clone, so a copy never notifies the original's
	 * listeners.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Kept separate so that listeners interested only in the subtract settings are called just
	 * from the two subtract setters.
	 */
	protected EventListenerList orbitSubtractListenerList = new EventListenerList();

	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList returns class/listener pairs in one flat array, so the loop steps by
		// two from the last pair; the most recently added listener is called first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// Lazily create the event:
				ChangeEvent changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}
	
	public void addOrbitSubtractChangeListener(PltOptionsOrbitSubtractChangeListener l) {
		orbitSubtractListenerList.add(PltOptionsOrbitSubtractChangeListener.class, l);
	}

	public void removeOrbitSubtractChangeListener(PltOptionsOrbitSubtractChangeListener l) {
		orbitSubtractListenerList.remove(PltOptionsOrbitSubtractChangeListener.class, l);
	}

	protected void fireOrbitSubtractChanged() {
		Object[] listeners = orbitSubtractListenerList.getListenerList();
		// Same backward pair walk as fireStateChanged, but over the orbit-subtraction list and
		// calling orbitSubtractChanged.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == PltOptionsOrbitSubtractChangeListener.class) {
				// Lazily create the event:
				ChangeEvent changeEvent = new ChangeEvent(this);
				((PltOptionsOrbitSubtractChangeListener) listeners[i + 1]).orbitSubtractChanged(changeEvent);
			}
		}
	}

	/**
	 * Called by limits and scatterPlotOptions; it re-fires with this object as the event source,
	 * so outside listeners only need to watch this object.
	 */
	public void stateChanged(ChangeEvent e) {
		fireStateChanged();
	}

	//-------------------------------------------------------------------------
	
	// shallow except for the limits, history and scatter plot options; listeners are not copied
	public Object clone() {
		try {
			// super.clone copies every field by value, so the copy shares the daqClockEvent array,
			// the aperature object and the dbFile reference with the original; a setDaqClockEvent
			// on either one is seen by both.
			PlotOptions400Mev dup = (PlotOptions400Mev)super.clone();
			dup.limits = (PlotLimits400Mev)limits.clone();
			dup.historyPlotOptions = (HistoryPlotOptions)historyPlotOptions.clone();
			dup.scatterPlotOptions = (ScatterPlotOptions)scatterPlotOptions.clone();
			// Fresh, empty lists mean that nobody listens to a new copy until listeners are added
			// to it.
			dup.listenerList = new EventListenerList();
			dup.orbitSubtractListenerList = new EventListenerList();
			return dup;
		}
		catch (CloneNotSupportedException o) { return null; }
	}
	
	/**
	 * A constant hash always agrees with equals, whatever fields equals compares, but every
	 * instance falls in the same hash bucket.
	 */
	public int hashCode() { return 1; }

	// equal if all settings are equal
	public boolean equals(Object o) {
		// A null argument fails the instanceof test and returns false. After that, limits, the
		// flags listed below and the booster device name must all match.
		if (!(o instanceof PlotOptions400Mev)) return false;
		PlotOptions400Mev po = (PlotOptions400Mev)o;
		if (!(po.limits.equals(limits))) return false;
		if (po.plotHorz != plotHorz) return false;
		if (po.plotVert != plotVert) return false;
		if (po.plotIntensity != plotIntensity) return false;
		if (po.plotLoss != plotLoss) return false;
		if (po.plotLossBarDisplay != plotLossBarDisplay) return false;
		if (po.listData != listData) return false;
		if (po.plotScatterPlot != plotScatterPlot) return false;
		if (po.plotHorzMean != plotHorzMean) return false;
		if (po.plotVertMean != plotVertMean) return false;
		if (po.listMean != listMean) return false;
		if (po.connectPoints != connectPoints) return false;
		if (po.plotSymbols != plotSymbols) return false;
		if (po.subtractDesiredPositions != subtractDesiredPositions) return false;
		if (po.plotOverlay != plotOverlay) return false;
		if (po.highlightOverlay != highlightOverlay) return false;
		if (po.plotAperature != plotAperature) return false;
		// boosterEffDevice starts from a real name and the setter only accepts names found in the
		// array, so it is non-null here unless the array itself holds a null name.
		if (!po.boosterEffDevice.equals(boosterEffDevice)) return false;
		if (po.plotBoosterEfficiency != plotBoosterEfficiency) return false;
		return true;
	}
	/**
	 * Makes the same checks as equals but skips plotOverlay, so two option sets that differ only
	 * in that flag count as equal.
	 */
	public boolean equalsIgnorePlotOverlay(Object o) {
		if (!(o instanceof PlotOptions400Mev)) return false;
		PlotOptions400Mev po = (PlotOptions400Mev)o;
		if (!(po.limits.equals(limits))) return false;
		if (po.plotHorz != plotHorz) return false;
		if (po.plotVert != plotVert) return false;
		if (po.plotIntensity != plotIntensity) return false;
		if (po.plotLoss != plotLoss) return false;
		if (po.plotLossBarDisplay != plotLossBarDisplay) return false;
		if (po.listData != listData) return false;
		if (po.plotScatterPlot != plotScatterPlot) return false;
		if (po.plotHorzMean != plotHorzMean) return false;
		if (po.plotVertMean != plotVertMean) return false;
		if (po.listMean != listMean) return false;
		if (po.connectPoints != connectPoints) return false;
		if (po.plotSymbols != plotSymbols) return false;
		if (po.subtractDesiredPositions != subtractDesiredPositions) return false;
		if (po.highlightOverlay != highlightOverlay) return false;
		if (po.plotAperature != plotAperature) return false;
		if (!po.boosterEffDevice.equals(boosterEffDevice)) return false;
		if (po.plotBoosterEfficiency != plotBoosterEfficiency) return false;
		return true;
	}






	// DB stuff for read / write -------------------------------------------
	
    private static final String DBInfoLabel = "Plot Options";
	private static final String[] DBTables = {"appdb.bpmuser.java400mevplotoptionsheaderv4",
											  "appdb.bpmuser.java400mevplotoptionsvaluesv4"};
	// 1st is file info, 2nd is values
	private static final String[] P_DBTables = {"bpmuserw.java400mevplotoptionsheaderv4",
		  										"bpmuserw.java400mevplotoptionsvaluesv4"};

	/**
	 * Describe the stored record last read or written; file stays 0 and title stays "default"
	 * until a readDB or writeDB succeeds.
	 */
	int file = 0;
	java.util.Date date = new java.util.Date();
	String title = "default";
	boolean protectedb = false;

    /**
     * Built in the constructor from P_DBTables; clone copies this reference, so a copy works
     * through the same dbFile.
     */
    private DBSimpleFile dbFile; // not in clone

    public int getDBFileNumber() { return file; }
	public java.util.Date getDBDate() { return date; }
	public String getDBTitle() { return title; }
	public boolean getDBProtected() { return protectedb; }

	/** Read the DB and update my values to match the DB if found.
	 *  This does no error reporting.
	 *  
	 * @param fileNum
	 * @return A boolean flag, true if a file was found and was read.
	 */
	public boolean readDB(int fileNum) {
		
		// A null result means there is nothing to load, and every field is left unchanged.
		CachedResultSet[] crs = dbFile.readDB(fileNum);
		if (crs == null) return false;
		
		// Index 0 is the header row and index 1 the values row, in the same order as P_DBTables
		// and as the command array in writeDB.
		CachedResultSet headerCrs = crs[0];
		CachedResultSet valueCrs = crs[1];
		int col = 1; // DB column index, start at one not zero
		
		// The first header column is the file number.
		file = headerCrs.getInt(col++);
		// Header columns 2, 3 and 4 hold the date, the title and a protection int, where any
		// non-zero value means protected.
		date = headerCrs.getTimestamp(col++);
		title = headerCrs.getString(col++);
		protectedb = (headerCrs.getInt(col++) != 0);
		
		// Column counting restarts for the values row, whose column 1 is again the file number.
		col = 1;

		col++; // skip the file number column
		// Flags are stored as ints and turned back into booleans by dbFile.getBoolean; columns 2
		// to 14 hold these thirteen flags, and each setter fires its usual events.
		setPlotHorz(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotVert(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotIntensity(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotLoss(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotLossBarDisplay(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotAperature(dbFile.getBoolean(valueCrs.getInt(col++)));
		setListData(dbFile.getBoolean(valueCrs.getInt(col++)));
		setConnectPoints(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotSymbols(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotOverlay(dbFile.getBoolean(valueCrs.getInt(col++)));
		setHighlightOverlay(dbFile.getBoolean(valueCrs.getInt(col++)));
		setSubtractDesiredPositions(dbFile.getBoolean(valueCrs.getInt(col++)));
		setSubtractReferenceOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		// Reads four columns (15 to 18), because getNumDaqClockEvents returns the array length 4.
		// setDaqClockEvent keeps only n = 0, so columns 16 to 18 are read and dropped.
		for (int n = 0; n < getNumDaqClockEvents(); n++) setDaqClockEvent(n, valueCrs.getInt(col++));
		
		// Columns 19 to 29 hold the eleven limit doubles in this order; a new limit column must be
		// added at the same place in writeDB.
		limits.setHorzMin(valueCrs.getDouble(col++));
		limits.setHorzMax(valueCrs.getDouble(col++));
		limits.setVertMin(valueCrs.getDouble(col++));
		limits.setVertMax(valueCrs.getDouble(col++));
		limits.setIntensityMin(valueCrs.getDouble(col++));
		limits.setIntensityMax(valueCrs.getDouble(col++));
		limits.setLossMin(valueCrs.getDouble(col++));
		limits.setLossMax(valueCrs.getDouble(col++));
		limits.setLossBarDisplayMax(valueCrs.getDouble(col++));

		limits.setTimePlotTimeMin(valueCrs.getDouble(col++));
		limits.setTimePlotTimeMax(valueCrs.getDouble(col++));

		// Columns 30 to 33 hold the four history ints.
		historyPlotOptions.setNumPulses(valueCrs.getInt(col++));
		historyPlotOptions.setPulseNumber(valueCrs.getInt(col++));
		historyPlotOptions.setPulsesSkip(valueCrs.getInt(col++));
		historyPlotOptions.setMaxTimePoints(valueCrs.getInt(col++));
		
		// Columns 34 to 49: column 34 is this object's scatter-plot flag, and column 40 is a
		// separate flag with the same name on scatterPlotOptions.
		setPlotScatterPlot(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotAxis(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotTarget(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotAperature(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotBorder(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotBLMAxis(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotScatterPlot(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotHorzOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotVertOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotIntensityOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotLossOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setPlotLossBarDisplay(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setListHorzOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setListVertOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setListIntensityOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		scatterPlotOptions.setListLossOrbit(dbFile.getBoolean(valueCrs.getInt(col++)));
		
		// Columns 50 to 52 hold the mean and list-mean flags.
		setPlotHorzMean(dbFile.getBoolean(valueCrs.getInt(col++)));
		setPlotVertMean(dbFile.getBoolean(valueCrs.getInt(col++)));
		setListMean(dbFile.getBoolean(valueCrs.getInt(col++)));
		
		setPlotBoosterEfficiency(dbFile.getBoolean(valueCrs.getInt(col++)));
		// Column 54 holds a device name; if the name is not in boosterEffArray the setter ignores
		// it and the current device stays.
		setBoosterEffDevice(valueCrs.getString(col++));
		// Columns 55 and 56 are the last of the 56 value columns that writeDB produces.
		limits.setBoosterEffPlotMin(valueCrs.getDouble(col++));
		limits.setBoosterEffPlotMax(valueCrs.getDouble(col++));

		return true;
	}
	
	// check the protection status of a particular file
	public boolean isDBProtected(int fileNum) {
		// Asks the DB about any file number without loading it; this object's own fields are not
		// touched.
		return dbFile.isDBProtected(fileNum);
	}
    
	public String getDBTitle(int fileNum) {
		return dbFile.getDBTitle(fileNum);
    }

	// delete a particular file
	public boolean deleteDB(int fileNum, boolean doPrompt) {
		// doPrompt is passed straight to dbFile, and its result is returned.
		return dbFile.deleteDB(fileNum, doPrompt);
	}
	
	// change the protection status of a particular file
	public boolean changeDBProtection(int fileNum, boolean value) {
		return dbFile.changeDBProtection(fileNum, value);
	}
	
	/** Write my values to the DB if possible
	 *
	 * @param fileNum
	 * @param descrip
	 * @return true if it did write
	 */
	public boolean writeDB(int fileNum, String descrip) {
		
		// Only positive file numbers can be written, and the check comes before any prompt, so 0
		// or a negative number returns false at once.
		if (fileNum <= 0) return false;
		
		boolean askedTitle = false;
		String titlebuf = descrip;
		if (titlebuf == null) { // then prompt user for title
			// The current title is handed to the prompt. askedTitle records that a prompt was
			// shown and is passed on to dbFile.writeDB.
			titlebuf = dbFile.askTitle(title);
    		askedTitle = true;
		}
		// A null title, whether passed in or returned by the prompt, stops the write before any
		// SQL text is built.
		if (titlebuf == null) return false;
				
		// data becomes the values-row list and data2 the header-row list, each a comma-separated
		// list of SQL values.
		StringBuffer data = new StringBuffer();
		StringBuffer data2 = new StringBuffer();
					
		// The first value is the file number; it is the column that readDB skips with col++.
		String plotOptions_sqlValues_str = fileNum + " , ";
		data.append(plotOptions_sqlValues_str);

		final String co = " , ";
		// dbFile.getInteger turns each flag into an int, the inverse of the getBoolean calls in
		// readDB. The order here must match readDB column by column.
		data.append(Integer.toString(dbFile.getInteger(getPlotHorz()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotVert()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotIntensity()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotLoss()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotLossBarDisplay()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotAperature()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getListData()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getConnectPoints()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotSymbols()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotOverlay()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getHighlightOverlay()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getSubtractDesiredPositions()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getSubtractReferenceOrbit()))); data.append(co);
		// Always writes four values; getDaqClockEvent returns -1 for n other than 0. With the
		// default slot 0 of 0x10 this appends "16 , -1 , -1 , -1 , ".
		for (int n = 0; n < getNumDaqClockEvents(); n++) { data.append(Integer.toString(getDaqClockEvent(n))); data.append(co); }

		// The eleven limit doubles go in the same order in which readDB reads columns 19 to 29.
		data.append(Double.toString(limits.getHorzMin())); data.append(co);
		data.append(Double.toString(limits.getHorzMax())); data.append(co);
		data.append(Double.toString(limits.getVertMin())); data.append(co);
		data.append(Double.toString(limits.getVertMax())); data.append(co);
		data.append(Double.toString(limits.getIntensityMin())); data.append(co);
		data.append(Double.toString(limits.getIntensityMax())); data.append(co);
		data.append(Double.toString(limits.getLossMin())); data.append(co);
		data.append(Double.toString(limits.getLossMax())); data.append(co);
		data.append(Double.toString(limits.getLossBarDisplayMax())); data.append(co);
		data.append(Double.toString(limits.getTimePlotTimeMin())); data.append(co);
		data.append(Double.toString(limits.getTimePlotTimeMax())); data.append(co);

		data.append(Integer.toString(historyPlotOptions.getNumPulses()));data.append(co);
		data.append(Integer.toString(historyPlotOptions.getPulseNumber()));data.append(co);
		data.append(Integer.toString(historyPlotOptions.getPulsesSkip()));data.append(co);
		data.append(Integer.toString(historyPlotOptions.getMaxTimePoints()));data.append(co);
		
		// Column 34 comes from this object's flag and column 40 from scatterPlotOptions, just as
		// in readDB.
		data.append(Integer.toString(dbFile.getInteger(getPlotScatterPlot()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotAxis()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotTarget()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotAperature()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotBorder()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotBLMAxis()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotScatterPlot()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotHorzOrbit()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotVertOrbit()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotIntensityOrbit()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotLossOrbit()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getPlotLossBarDisplay()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getListHorzOrbit()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getListVertOrbit()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getListIntensityOrbit()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(scatterPlotOptions.getListLossOrbit()))); data.append(co);

		data.append(Integer.toString(dbFile.getInteger(getPlotHorzMean()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getPlotVertMean()))); data.append(co);
		data.append(Integer.toString(dbFile.getInteger(getListMean()))); data.append(co);
		
		data.append(Integer.toString(dbFile.getInteger(getPlotBoosterEfficiency()))); data.append(co);
		// String values go through DbServer.PQLQuote before they are put into the SQL list, and
		// the title and date below are handled the same way.
		data.append(DbServer.PQLQuote(getBoosterEffDevice()));data.append(co);
		data.append(Double.toString(limits.getBoosterEffPlotMin()));data.append(co);
		// The last value has no trailing separator, so the list ends cleanly before the closing
		// space.
		data.append(Double.toString(limits.getBoosterEffPlotMax()));
		
		data.append(" ");

		// header first, data second
		java.util.Date date = new java.util.Date();
		// New writes are always stored unprotected; protection is changed through
		// changeDBProtection.
		int protect = 0;
		String data_str = data.toString();

		data2.append(fileNum); data2.append(" , ");
		// Header columns in order are file number, date, title and protection flag. readDB reads
		// all four, keeping the first as the file number.
		data2.append(DbServer.PQLQuote(dbFile.formatDate(date))); data2.append(" , ");
		data2.append(DbServer.PQLQuote(titlebuf)); data2.append(" , ");
		data2.append(Integer.toString(protect));
		String data2_str = data2.toString();
		
		CachedResultSet crs = null;
		String[] command = null;
		// One command per table in P_DBTables: the header row first and the values row second,
		// matching crs[0] and crs[1] in readDB.
		command = new String[P_DBTables.length];
		
		command[0] = data2_str;
		command[1] = data_str;
		
		// On failure, the file, date, title and protection fields keep the values of the last
		// successful read or write.
		if (!dbFile.writeDB(fileNum, command, askedTitle)) return false;
		
		// if successful, then set the class items
		
		file = fileNum;
		// Updating these only after success means the getters always describe a record that really
		// was stored.
		this.date = date;
		protectedb = (protect != 0);
		title = titlebuf;
	
		return true;
	}

    /**
     * Passes id and doPrompt to dbFile and returns its file number unchanged; this object's fields
     * are not changed.
     */
    public int selectFile(int id, boolean doPrompt) { return dbFile.selectFile(id, doPrompt); }

}
