/*
 * Receives data logger plot results and appends each returned point, with its timestamp converted
 * to a Date, to the data set given at construction; errors are logged rather than thrown.
 */
package gov.velvetro.controls.webapps.MICharts;

import cern.jdve.data.DefaultDataSet;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.webapps.MICharts.DataSets.HistogramDataSet;
import gov.velvetro.controls.webapps.MICharts.DataSets.TimeBinDataSet;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIChartsDataLoggerCallback implements PlotCallback
{
	/**
	 * Attributes
	 */
	private DefaultDataSet dataSet;
	private static final Logger logger = Logger.getLogger(MIChartsDataLoggerCallback.class.getName());
	
	/**
	 * Constructors
	 */
	public MIChartsDataLoggerCallback(DefaultDataSet dataSet) 
	{
		super();
		this.dataSet = dataSet;
	}
	
	/**
	 * Methods
	 */
	@Override
	public void plotData(Object request,Date timestamp,CollectionContext context,int errorCode,int bitIndex,long[] timestampsUSec,short[] dataLimits,double[] data) 
	{
		// Any exception while handling the reply is logged and swallowed, so the callback never
		// throws. This includes a request that is not a DataLoggerPlotRequest when a message needs
		// its name.
		try
		{
			/* TEST FOR ACNET ERROR */
			if(errorCode == 0)
			{
				/* IF DATALOGGER RETURNED NOTHING LOG IT */
				if(data == null || timestampsUSec == null || data.length != timestampsUSec.length)
				{
					// Points are paired by index, so a missing array or arrays of different
					// lengths discard the whole reply with a warning.
					logger.log(Level.WARNING,String.format("Values == null: %1$S.",((DataLoggerPlotRequest)request).getLoggedName()));
				}
				else
				{
					for(int i = 0;i < data.length;i++)
					{
						// Only TimeBinDataSet and HistogramDataSet receive points; for any other
						// data set type each point is skipped without a message. Timestamps arrive
						// in microseconds and are divided by 1000 for Date's milliseconds, e.g.
						// 1,700,000,000,123,456 becomes 1,700,000,000,123.
						if(this.dataSet instanceof TimeBinDataSet)
						{
							/* CAST TO TIME BIN DATASET AND ADD TIMESTAMP AND DATALOGGER VALUE */
							((TimeBinDataSet)this.dataSet).add(new Date(timestampsUSec[i]/1000l),data[i]);	
						}
						else
						if(this.dataSet instanceof TimeBinDataSet)
						{
							/* CAST TO TIME BIN DATASET AND ADD TIMESTAMP AND DATALOGGER VALUE */
							((TimeBinDataSet)this.dataSet).add(new Date(timestampsUSec[i]/1000l),data[i]);	
						}
						else
						if(this.dataSet instanceof HistogramDataSet)
						{
							/* CAST TO HISTOGRAM DATASET AND ADD TIMESTAMP AND DATALOGGER VALUE */
							((HistogramDataSet)this.dataSet).add(new Date(timestampsUSec[i]/1000l),data[i]);	
						}
		            }
				}
			}
			/* ACNET ERROR */
			else
			{
				// A non-zero errorCode is an ACNET error; it is logged in numeric and text form
				// and no data is read.
				logger.log(Level.WARNING,String.format("Acnet error: %1$S <%2$S> %3$s.",((DataLoggerPlotRequest)request).getLoggedName(),AcnetError.errorCodeToNumericText(errorCode),AcnetError.errorCodeToText(errorCode)));
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception occured trying to add datalogger data.",e);
			e.printStackTrace();
		}
	}
}
