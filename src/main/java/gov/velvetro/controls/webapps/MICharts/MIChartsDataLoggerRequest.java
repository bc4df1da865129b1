/*
 * Describes a data logger request by device, logger and event, with an optional bit index and an
 * optional start and end time; the shorter constructors leave the unused parts null. equals treats
 * two requests as the same when device, logger and event match, comparing the time range only when
 * both requests carry a complete one. hashCode and compareTo return constants.
 */
package gov.velvetro.controls.webapps.MICharts;

import java.sql.Timestamp;
import java.util.Date;

public class MIChartsDataLoggerRequest implements Comparable<MIChartsDataLoggerRequest>
{
	/**
	 * Attributes
	 */
	private String logger;
	private String event;
	private String device;
	/**
	 * The constructors store a Timestamp here, but the setters accept any Date.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Null when no bit index was given; equals does not compare it.
	 */
	private Integer bitIndex;
	
	/**
	 * Constructors
	 */
	public MIChartsDataLoggerRequest(String device, String logger,String event, Integer bitIndex) 
	{
		this(device,logger,event,bitIndex,null,null);
	}
	
	public MIChartsDataLoggerRequest(String device, String logger,String event) 
	{
		this(device,logger,event,null,null,null);
	}
	
	public MIChartsDataLoggerRequest(String device, String logger,String event, Timestamp startDate, Timestamp endDate) 
	{
		this(device,logger,event,null,startDate,endDate);
	}

	/**
	 * All other constructors delegate here.
	 */
	public MIChartsDataLoggerRequest(String device, String logger,String event, Integer bitIndex, Timestamp startDate, Timestamp endDate) 
	{
		this.device = device;
		this.logger = logger;
		this.event = event;
		this.bitIndex = bitIndex;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	
	/**
	 * Getters and Setters
	 */
	
	/**
	 * @return the logger
	 */
	public String getLogger() 
	{
		return logger;
	}

	/**
	 * @param logger the logger to set
	 */
	public void setLogger(String logger) 
	{
		this.logger = logger;
	}

	/**
	 * @return the event
	 */
	public String getEvent() 
	{
		return event;
	}

	/**
	 * @param event the event to set
	 */
	public void setEvent(String event) 
	{
		this.event = event;
	}

	/**
	 * @return the device
	 */
	public String getDevice() 
	{
		return device;
	}

	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) 
	{
		this.device = device;
	}

	/**
	 * @return the startDate
	 */
	public Date getStartDate() 
	{
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) 
	{
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() 
	{
		return endDate;
	}

	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Date endDate) 
	{
		this.endDate = endDate;
	}

	/**
	 * @return the bitIndex
	 */
	public Integer getBitIndex() 
	{
		return bitIndex;
	}

	/**
	 * @param bitIndex the bitIndex to set
	 */
	public void setBitIndex(Integer bitIndex) 
	{
		this.bitIndex = bitIndex;
	}

	/**
	 * Methods
	 */
	@Override
	public int compareTo(MIChartsDataLoggerRequest dataLoggerRequest) 
	{	
		// Every pair compares as equal, so a stable sort such as Collections.sort keeps requests
		// in their existing order.
		return 0;
	}
	
	@Override
	public boolean equals(Object object)
	{
		if(object instanceof MIChartsDataLoggerRequest)
		{
			MIChartsDataLoggerRequest dataLoggerRequest = (MIChartsDataLoggerRequest)object;
			// Each field is compared by calling equals on the argument's value, so device, logger
			// and event must be non-null on the argument.
			if(dataLoggerRequest.getDevice().equals(this.getDevice()) && dataLoggerRequest.getLogger().equals(this.getLogger()) && dataLoggerRequest.getEvent().equals(this.getEvent()))
			{
				// If either request lacks a start or end date, the range is not compared and
				// matching device, logger and event are enough; e.g. a request with no dates
				// equals one for the same device, logger and event over any range.
				if(dataLoggerRequest.getStartDate() != null && dataLoggerRequest.getEndDate() != null && this.getStartDate() != null && this.getEndDate() != null)
				{
					if(dataLoggerRequest.getStartDate().equals(this.getStartDate()) && dataLoggerRequest.getEndDate().equals(this.getEndDate()))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					return true;
				}
			}
		}
		
		return false;
	}
	@Override
	public int hashCode() 
	{
		// A constant hash stays consistent with equals whatever fields it compares, and places
		// every request in the same hash bucket.
		return 0;
	}
}
