/*
 * Traces the loss history at one location: for each loaded survey it plots the largest loss seen
 * within a window around a fixed position, placed at that survey's date. The loss is taken in
 * counts per second or through the survey's calibration, depending on the Y unit, and can be
 * normalised by time, by distance (linear or squared), or by both, as chosen in a dialog. The
 * dialog's apply button feeds back through actionPerformed, which re-titles the Y axis and
 * recomputes the single data set. The dialog must exist before any call to the overridden
 * setYScaleUnit, because that method reads it.
 */
package gov.velvetro.controls.applications.DALE.Charts;

import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.applications.DALE.DALEEntry;
import gov.velvetro.controls.applications.DALE.DALESurvey;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class DALELocationLossHistoryChart extends DALEChart implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Centre position of the window and the window's full width. Update accepts entries within
	 * half the width on either side.
	 */
	private Double position,positionWindow;
	private DALELossChartNormalizationDialog normalizationDialog;
	
	public DALELocationLossHistoryChart(Boolean logarithmicScale, Double position, Double positionWindow)
	{
		super();
		this.position=position;
		this.positionWindow=positionWindow;
		
		// Created before setYScaleUnit is called at 344, since that override reads the dialog's
		// settings and would fail on a null field.
		normalizationDialog=new DALELossChartNormalizationDialog((JControlsFrame) SwingUtilities.getWindowAncestor(this));
		normalizationDialog.getApplyButton().addActionListener(this);
		normalizationDialog.getApplyButton().setActionCommand("APPLY_NORMALIZATION");
		
		super.popupMenu.setEnabled(false);
		super.setRendererType(1);
		super.setXScaleUnit(1);
		// Called through the override, not super, so the initial Y title also gets the
		// normalisation suffix.
		setYScaleUnit(6);
		
		if(logarithmicScale)
			super.getYScale().setLogarithmic(10);
	}
	
	@Override
	protected void update()
	{
		if(super.getSurveys()==null)
			return;
		if(super.getSurveys().length<=0)
			return;
		
		// Label example: position 50 and window 4 give "50.00 ±4.00m Loss", while entries from 48
		// to 52 are counted.
		DefaultDataSet dataSet=new DefaultDataSet(String.format("%1$.2f ±%2$.2fm Loss", position, positionWindow));
		
		for(DALESurvey survey: super.getSurveys())
		{
			// Reset for each survey. A survey with no entry inside the window therefore plots as
			// 0.
			Double yValue=0.0;
			for(DALEEntry entry: survey.getEntries())
			{
				Double xValue=0.0,lossValue=0.0;
				// Counts forward from the start location for counterclockwise surveys and back for
				// clockwise ones, wrapping at the first survey's machine limits.
				if(survey.getIsCounterClockWise())
				{
					xValue=survey.getStartLocation().getPosition()+(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
					if(xValue>super.getSurveys()[0].getMachine().getMaxLocationPosition())
						xValue=Math.abs(super.getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue()-xValue);
				}
				else
				{
					xValue=survey.getStartLocation().getPosition()-(entry.getWheelRevolution().doubleValue()*survey.getConfiguration().getWheelCircumfrence());
					if(xValue<super.getSurveys()[0].getMachine().getMinLocationPosition())
						xValue=super.getSurveys()[0].getMachine().getMaxLocationPosition().doubleValue()-Math.abs(super.getSurveys()[0].getMachine().getMinLocationPosition().doubleValue()-xValue);
				}
				
				// Both ends are inclusive. With position 50 and window 4, X values 48 and 52 are
				// both taken.
				if(xValue>=position-positionWindow/2.0 && xValue<=position+positionWindow/2.0)
				{
					if(super.getYScaleUnit()==0)
					{
						// When both normalisations are on, distance is applied first and its
						// result is then time-normalised.
						if(normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
								lossValue=survey.getLossTimeNormalized(entry.getDate(), survey.getLossDistanceNormalized((double) entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							else
								lossValue=survey.getLossTimeNormalized(entry.getDate(),  survey.getLossDistanceSquaredNormalized((double) entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());	
						}
						else if(normalizationDialog.doTimeNormalize() && !normalizationDialog.doDistanceNormalize())
						{
							lossValue=survey.getLossTimeNormalized(entry.getDate(), (double) entry.getLossCountsPerSecond(), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
						}
						else if(!normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
								lossValue=survey.getLossDistanceNormalized((double) entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit());
							else
								lossValue=survey.getLossDistanceSquaredNormalized((double) entry.getLossCountsPerSecond(), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit());
						}
						else
							lossValue=(double) entry.getLossCountsPerSecond();
					}
					else if(super.getYScaleUnit()==6)
					{
						// In this unit the raw reading is first converted through the survey's
						// loss calibration, then normalised the same way as counts.
						if(normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
								lossValue=survey.getLossTimeNormalized(entry.getDate(), survey.getLossDistanceNormalized((double) entry.getLossMilliRemPerHour(survey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
							else
								lossValue=survey.getLossTimeNormalized(entry.getDate(),  survey.getLossDistanceSquaredNormalized((double) entry.getLossMilliRemPerHour(survey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());	
						}
						else if(normalizationDialog.doTimeNormalize() && !normalizationDialog.doDistanceNormalize())
						{
							lossValue=survey.getLossTimeNormalized(entry.getDate(), (double) entry.getLossMilliRemPerHour(survey.getConfiguration().getLossCalibration()), normalizationDialog.getTime(), normalizationDialog.getTimeUnit());
						}
						else if(!normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
						{
							if(normalizationDialog.isDistanceNormalizeFunctionLinear())
								lossValue=survey.getLossDistanceNormalized((double) entry.getLossMilliRemPerHour(survey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit());
							else
								lossValue=survey.getLossDistanceSquaredNormalized((double) entry.getLossMilliRemPerHour(survey.getConfiguration().getLossCalibration()), entry.getDistanceToMachine(), normalizationDialog.getDistance().doubleValue(), normalizationDialog.getDistanceUnit());
						}
						else
							lossValue=(double) entry.getLossCountsPerSecond()*survey.getConfiguration().getLossCalibration();
					}
					
					// Keeps the peak over the window. Values below 0 never lower the 0.0 starting
					// point.
					yValue=Math.max(yValue,lossValue.doubleValue());
				}
			}
			// One point per survey, with X as the survey date in epoch milliseconds.
			dataSet.add(survey.getDate().getTime(), yValue);
		}
		
		super.getRenderer().setDataSet(dataSet);
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Re-applying the current Y unit rebuilds the axis title with the dialog's new settings
		// before the data is recomputed.
		if("APPLY_NORMALIZATION".equalsIgnoreCase(event.getActionCommand()))
		{
			setYScaleUnit(super.getYScaleUnit());
			update();
		}
	}
	
	public void showNormalizationDialog()
	{
		// Only shows the dialog. Its new settings take effect when the apply button fires
		// actionPerformed.
		normalizationDialog.setLocationRelativeTo(this);
		normalizationDialog.setVisible(true);
	}
	
	@Override
	public void setYScaleUnit(int scaleUnit)
	{
		// The parent sets the unit's title first, and the branches below append the normalisation
		// values to it. With neither normalisation on, the title stays as the parent left it.
		super.setYScaleUnit(scaleUnit);
		// Title example: time 1.0 in hours and distance 1.0 in metres add "(At 1.0 hours And 1.0
		// metres)" to the unit's title, with the unit strings taken from the dialog.
		if(normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
			super.getYScale().setTitle(String.format("%1$s (At %2$.1f %3$s And %4$.1f %5$s)", super.getYScale().getTitle(), normalizationDialog.getTime(), normalizationDialog.getTimeUnit(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()));
		else if(normalizationDialog.doTimeNormalize() && !normalizationDialog.doDistanceNormalize())
			super.getYScale().setTitle(String.format("%1$s (At %2$.1f %3$s)", super.getYScale().getTitle(), normalizationDialog.getTime(), normalizationDialog.getTimeUnit()));
		else if(!normalizationDialog.doTimeNormalize() && normalizationDialog.doDistanceNormalize())
			super.getYScale().setTitle(String.format("%1$s (At %2$.1f %3$s)", super.getYScale().getTitle(), normalizationDialog.getDistance(), normalizationDialog.getDistanceUnit()));
	}
}
