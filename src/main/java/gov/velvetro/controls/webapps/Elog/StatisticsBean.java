/*
 * Holds the statistics page settings: a date range defaulting to the last 24 hours, a chart type,
 * a resolution and a chart size. The bean registers itself as both the vetoable and the
 * property-change listener on its own support objects. A date setter first passes its value
 * through vetoableChange, which accepts everything. When the date really moves, the setter fires a
 * property change, and propertyChange records it as a flag named after the property, so getFlags()
 * shows which dates changed since construction.
 */
package gov.velvetro.controls.webapps.Elog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Contains the entire data needed for the statistics page.
 */
public class StatisticsBean
              implements PropertyChangeListener, VetoableChangeListener, Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Default chart type, the same string as CHART_TYPE_ENTRIES_RATES.
	 */
	public final static String CHART_TYPE = "Entries Rates";
	// Specific Charts.
	public final static String CHART_TYPE_ENTRIES_RATES = "Entries Rates";
	public final static String CHART_TYPE_ENTRIES = "Entries"; 
	public final static String CHART_TYPE_FILES = "Files"; 
	public final static String CHART_TYPE_FILES_RATES = "Files Rates"; 
	public final static Integer CHART_WIDTH = 900;
	public final static Integer CHART_HEIGHT = 600;
	private final static Logger logger = Logger.getLogger(StatisticsBean.class.getName());
	private Flags flags; 
	private Timestamp startDate;
	private Timestamp endDate;
	private Integer chartWidth;
	private Integer chartHeight;
	private String chartType;
	/**
	 * Has no default, so it stays null until setChartResolution is called.
	 */
	private String chartResolution;
	// VetoableChangeSupport and PropertyChangeSupport classes
	// which allow bound properties.
	private VetoableChangeSupport vcs = new VetoableChangeSupport( this );
	private PropertyChangeSupport pcs = new PropertyChangeSupport( this );

	
	/**
	 * Constructs a new StatisticsBean Object instance.
	 */
	public StatisticsBean()
	{
		flags = new Flags();
		this.chartWidth = CHART_WIDTH;
		this.chartHeight = CHART_HEIGHT;
		this.chartType = CHART_TYPE;
		this.endDate = new Timestamp(new Date().getTime());
		// 86400000 ms is 24 hours, so the range starts one day before the creation time.
		this.startDate = new Timestamp(endDate.getTime() - 86400000L);
		
		vcs.addVetoableChangeListener(this);
		pcs.addPropertyChangeListener(this);
	}
	
	
	public Timestamp getStartDate() {
		return this.startDate;
	}
	
	
	public void setStartDate(Timestamp startDate) throws PropertyVetoException {
		Timestamp oldStartDate = this.startDate;
		vcs.fireVetoableChange( "startDate", oldStartDate, startDate );
		// Changes of one second or less are ignored: with a start of 10:00:00.000, passing
		// 10:00:00.800 keeps the old value and adds no flag, while 10:00:01.500 is stored and
		// flags startDate. The argument is dereferenced, so it must not be null.
		if (Math.abs(startDate.getTime() - oldStartDate.getTime()) > 1000) {
			this.startDate = startDate;
			pcs.firePropertyChange("startDate", oldStartDate, startDate);
		}
}
	
	
	public Timestamp getEndDate() {
		return this.endDate;
	}
	
	
	public void setEndDate(Timestamp endDate) throws PropertyVetoException {
		Timestamp oldEndDate = this.endDate;
		vcs.fireVetoableChange( "endDate", oldEndDate, endDate );
		if (Math.abs(endDate.getTime() - oldEndDate.getTime()) > 1000) {
			this.endDate = endDate;
			pcs.firePropertyChange("endDate", oldEndDate, endDate);
		}
	}

	
	@Override
	public void vetoableChange(PropertyChangeEvent pce)
	                throws PropertyVetoException
	{
	}

	
	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
			this.getFlags().addFlag(pce.getPropertyName());
	}
	
	
	/**
	 * The flags for this object.
	 * @return The flags for this object.
	 */
	public Flags getFlags()
	{
		return flags;
	}

	
	/**
	 * Unlike the dates, chart settings are stored without firing events, so they never set flags.
	 */
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	
	public String getChartType() {
		return chartType;
	}

	
	public void setChartResolution(String chartResolution) {
		this.chartResolution = chartResolution;
	}

	
	public String getChartResolution() {
		return chartResolution;
	}

	
	public void setChartWidth(Integer chartWidth) {
		this.chartWidth = chartWidth;
	}
	
	
	public Integer getChartWidth() {
		return this.chartWidth;
	}
	
	
	public void setChartHeight(Integer chartHeight) {
		this.chartHeight = chartHeight;
	}
	
	
	public Integer getChartHeight() {
		return this.chartHeight;
	}
}
