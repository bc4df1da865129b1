/*
 * Projects forward in time the peak loss recorded near one machine position in a single survey.
 * The update pass first scans the survey's entries and maps each to a wrapped location along the
 * machine. It keeps the largest loss inside the position window, together with that entry's
 * distance and date. It then asks the survey to time-normalize that peak at 1000 evenly spaced
 * offsets across the projection span and plots them. The normalization dialog's distance settings
 * and the chart's x and y units are read on every update, and applying the dialog re-titles the y
 * axis before recomputing.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.graphic.DataIndicator;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.sql.Timestamp;

import javax.swing.SwingUtilities;

public class DALELocationLossProjectionChart extends DALEChart
{
	/*Version ID used for Serilization.*/
	private static final long serialVersionUID			= 1L;

	/**
	 * Owned by this chart; its Apply button feeds back into actionPerformed, and both update and
	 * setYScaleUnit read its distance settings each time they run.
	 */
	private DALELossChartNormalizationDialog   normalizationDialog	= null;
	/**
	 * Centre of the location window and its full width; an entry counts when its location lies
	 * within half the width on either side, so a width of 3.0 means ±1.5.
	 */
	private Double							   position				= null; 
	private Double							   positionWindow		= null;
	/**
	 * Projection span in milliseconds; update divides it into 1000 equal steps.
	 */
	private Long						       time					= null;
			
			
	public DALELocationLossProjectionChart(Boolean isLogarithmic, Double position, Double positionWindow, Long time)
	{
		this.position 			= position;
		this.positionWindow		= positionWindow;
		this.time 				= time;
		
		this.normalizationDialog 		= new DALELossChartNormalizationDialog((JControlsFrame)SwingUtilities.getWindowAncestor(this));
		// Time normalization is forced on and locked, matching update, which time-normalizes every
		// point regardless; the time field is set to NaN and disabled because the projection
		// supplies its own offsets.
		this.normalizationDialog.setDoTimeNormalize(true);
		this.normalizationDialog.getTimeNormalizeCheckBox().setEnabled(false);
		this.normalizationDialog.setTime(Double.NaN);
		this.normalizationDialog.getTimeSpinner().setEnabled(false);
		this.normalizationDialog.getApplyButton().addActionListener(this);
		// Command string matched in actionPerformed to recompute after the user applies new
		// settings.
		this.normalizationDialog.getApplyButton().setActionCommand("APPLY_NORMALIZATION");

		
		(super.popupMenu.getComponent(0)).setVisible(false);
		(super.popupMenu.getComponent(1)).setVisible(false);
		(super.popupMenu.getComponent(2)).setVisible(false);
		
		this.setRendererType(1);
		// X unit 5 is the branch in update that divides elapsed milliseconds by a day's length; y
		// unit 6 multiplies counts by the loss calibration.
		this.setXScaleUnit(5);
		this.setYScaleUnit(6);
		
		if(isLogarithmic)(this.getYScale()).setLogarithmic(10.0);
	}

	public void actionPerformed(ActionEvent event)
	{
		// The base chart handles its own commands first; only the apply command is acted on here.
		super.actionPerformed(event);
		
		if("APPLY_NORMALIZATION".equalsIgnoreCase(event.getActionCommand()))
		{
			// Re-applying the current unit rebuilds the axis title from the dialog's distance
			// setting before the points are recomputed.
			this.setYScaleUnit(this.getYScaleUnit());
			this.update();
		}
	}

	
	protected void update()
	{
		// Nothing is drawn when no survey is set or the array is empty; only the first survey is
		// read.
		if(getSurveys() != null && this.getSurveys().length > 0)
		{
			DefaultDataSet lossDataSetLow   		= new DefaultDataSet(String.format("%1$.2f \u00B1%2$.2fm Loss", this.position, this.positionWindow));
			
			
			// If no entry falls inside the window, these stay at zero loss and the epoch
			// timestamp, and the projection starts from them.
			Double currentMaxLoss		  	= (double)0;
			Double currentMaxDistance		= (double)0;
			Timestamp currentMaxTimestamp	= new Timestamp(0L);
			
			DALESurvey currentSurvey = this.getSurveys()[0];
			for(DALEEntry entry : currentSurvey.getEntries())
			{
				Double yValue	 =(double)0;
				
				Double xLocation =0.0;
				
				// Counterclockwise surveys count forward from the start and clockwise ones back,
				// wrapping positions past either end of the machine back around
				if(currentSurvey.getIsCounterClockWise())
				{
					// Example: maximum position 1000, start 990 and 10 revolutions of
					// circumference 2 give 1010, which wraps to |1000 − 1010| = 10; clockwise with
					// minimum 0, start 10 and the same 20 travelled give −10, which wraps to 1000
					// − 10 = 990.
					xLocation = currentSurvey.getStartLocation().getPosition() +(entry.getWheelRevolution().doubleValue() *currentSurvey.getConfiguration().getWheelCircumfrence());
					
					if(xLocation > this.getSurveys()[0].getMachine().getMaxLocationPosition())	xLocation = Math.abs(this.getSurveys()[0].getMachine().getMaxLocationPosition() - xLocation);
				}
				else
				{
					xLocation = currentSurvey.getStartLocation().getPosition() -(entry.getWheelRevolution().doubleValue() *currentSurvey.getConfiguration().getWheelCircumfrence());
					
					if(xLocation < this.getSurveys()[0].getMachine().getMinLocationPosition())	xLocation = this.getSurveys()[0].getMachine().getMaxLocationPosition() - Math.abs(this.getSurveys()[0].getMachine().getMinLocationPosition() - xLocation);
				}
				
				// Keep the highest loss found inside the position window
				if(xLocation >= this.position-(this.positionWindow/2) && xLocation <= this.position+(this.positionWindow/2))
				{
					// Y unit 0 uses raw counts per second and unit 6 scales them by the
					// calibration; any other unit leaves yValue at 0.
					if(this.getYScaleUnit() == 0)
					{
						yValue = entry.getLossCountsPerSecond().doubleValue();
					}
					else if(this.getYScaleUnit() == 6)
					{
						yValue = entry.getLossCountsPerSecond() * currentSurvey.getConfiguration().getLossCalibration();
					}
					// Using >= means that among equally high entries the later one supplies the
					// distance and date.
					if(yValue >= currentMaxLoss)
					{
						currentMaxLoss		= yValue;
						currentMaxDistance	= entry.getDistanceToMachine();
						currentMaxTimestamp	= entry.getDate();
					}
				}
			}

			// Integer division: a 30-day span of 2,592,000,000 ms gives steps of 2,592,000 ms, so
			// the last step, i = 999, lands at 29.97 days in unit 5.
			long incTime = (this.time/1000);
			
			for(int i=0; i< 1000;i++)
			{
				Double yValue			= 0.0;
				
				// With distance normalization on, the peak is first normalized to the dialog
				// distance by the linear or squared function, and that result is then
				// time-normalized; otherwise only time normalization applies.
				if(normalizationDialog.doDistanceNormalize())
				{
					if(normalizationDialog.isDistanceNormalizeFunctionLinear())
					{							
						yValue = currentSurvey.getLossTimeNormalized(currentMaxTimestamp, currentSurvey.getLossDistanceNormalized(currentMaxLoss, currentMaxDistance, normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), (double)(i*incTime), "milliSeconds");
					}
					else
					{	
						yValue = currentSurvey.getLossTimeNormalized(currentMaxTimestamp, currentSurvey.getLossDistanceSquaredNormalized(currentMaxLoss, currentMaxDistance, normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()), (double)(i*incTime), "milliSeconds");
					}
				}
				else
				{
					yValue = currentSurvey.getLossTimeNormalized(currentMaxTimestamp, currentMaxLoss, (double)(i*incTime), "milliSeconds");				}
				
				// Unit 1 plots absolute epoch milliseconds counted from the survey's beam-disabled
				// date; units 2 to 5 plot elapsed seconds, minutes, hours or days; any other unit
				// adds no points.
				if(this.getXScaleUnit() == 1)			lossDataSetLow.add(currentSurvey.getBeamDisabledDate().getTime()+(i*incTime), yValue);
				else if(this.getXScaleUnit()== 2)		lossDataSetLow.add((double)(i*incTime)/1000, yValue);
				else if(this.getXScaleUnit()== 3)		lossDataSetLow.add((double)(i*incTime)/(1000*60), yValue);
				else if(this.getXScaleUnit()== 4)			lossDataSetLow.add((double)(i*incTime)/(1000*60*60), yValue);
				else if(this.getXScaleUnit()== 5)		lossDataSetLow.add((double)(i*incTime)/(1000*60*60*24), yValue);	
			}
			
			super.getRenderer().setDataSet(lossDataSetLow);
			
			// Dashed markers at two thirds and one third of the initial loss
			DataIndicator indicator = new DataIndicator(2, lossDataSetLow.getY(0) * (2.0/3.0), "");
			indicator.setTextLocation(0.0);
			indicator.setStyle(new Style(new BasicStroke(1.5f, BasicStroke.CAP_BUTT,	BasicStroke.JOIN_BEVEL, 1.0f, new float[]{5.0f, 5.0f}, 5.0f),  
			Color.RED, Color.RED));
			this.addDecoration(indicator);
			
			indicator = new DataIndicator(2, lossDataSetLow.getY(0) * (1.0/3.0), "");
			indicator.setTextLocation(0.0);
			indicator.setStyle(new Style(new BasicStroke(1.5f, BasicStroke.CAP_BUTT,	BasicStroke.JOIN_BEVEL, 1.0f, new float[]{5.0f, 5.0f}, 5.0f), 
			Color.RED, Color.RED));
			this.addDecoration(indicator);
		}
	}
	
	public void setSurveys(DALESurvey[] surveys)
	{
		// Update reads only the first survey, so more than one is rejected; an empty array is
		// passed on unchanged.
		if(surveys.length > 1) throw new IllegalArgumentException("Only one survey specified allowed.");
		else super.setSurveys(surveys);
	}
	
	public void showNormalizationDialog()
	{
		this.normalizationDialog.setLocationRelativeTo(this);
		this.normalizationDialog.setVisible(true);
	}
	
	public void setYScaleUnit(int index)
	{
		super.setYScaleUnit(index); 

	    
	    // Only distance normalization changes the title here; the time normalization applied to
	    // every point adds no suffix.
	    if(normalizationDialog.doDistanceNormalize())
		{
	    	this.getYScale().setTitle(String.format("%1$s (At %2$.1f %3$s)", this.getYScale().getTitle(), Double.valueOf(1.0), "Feet"));
		}
	    else
	    {
	    	this.getYScale().setTitle(String.format("%1$s", this.getYScale().getTitle()));
		}
	}
}
