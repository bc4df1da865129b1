/*
 * Extends ElogFilter with notification settings: SMS, immediate notification, whether modified
 * entries are included, and a recheck interval. Field initializers give every setting its default
 * before any constructor body runs. The setters never store null, replacing it with the default,
 * and they clamp the interval into its bounds.
 */
package gov.velvetro.controls.webapps.Elog;

public class ElogSubscriptionFilter extends ElogFilter
{
	private static final long serialVersionUID = 1L;
	
	public static final Boolean DO_SMS_NOTIFICATION_DEFAULT = false;
	public static final Boolean DO_INCLUDE_MODIFIED_DEFAULT = false;
	public static final Boolean DO_IMMEDIATE_NOTIFICATION_DEFAULT = false;
	
	/**
	 * These are the bounds used by setRecheckInterval, and stored intervals always lie between
	 * them, inclusive.
	 */
	public static final Integer RECHECK_INTERVAL_MIN = 1;
	public static final Integer RECHECK_INTERVAL_MAX = 1440;
	public static final Integer RECHECK_INTERVAL_DEFAULT = 10;
	
    private Boolean doSMSNotification = DO_SMS_NOTIFICATION_DEFAULT;
	private Boolean doIncludeModified = DO_INCLUDE_MODIFIED_DEFAULT;
	private Boolean doImmediateNotification = DO_IMMEDIATE_NOTIFICATION_DEFAULT;
	private Integer recheckInterval = RECHECK_INTERVAL_DEFAULT;
	
	public ElogSubscriptionFilter()
	{
		
	}
	
	public ElogSubscriptionFilter(Integer id)
	{
		super(id);
	}
	
	public ElogSubscriptionFilter(String name)
	{
		super(name);
	}
	
	/**
	 * Copies the ElogFilter part through super, then writes the four settings straight into
	 * fields; the source's values were already normalized by its own initializers or setters, so
	 * no check is repeated.
	 */
	public ElogSubscriptionFilter(ElogSubscriptionFilter filter)
	{
		super(filter);
		this.doSMSNotification = filter.doSMSNotification();
		this.doIncludeModified = filter.doIncludeModified();
		this.doImmediateNotification = filter.doImmediateNotification();
		this.recheckInterval = filter.getRecheckInterval();
	}
	
	public Boolean doSMSNotification()
	{
		return doSMSNotification;
	}
	
	public Boolean doImmediateNotification()
	{
		return doImmediateNotification;
	}

	public Boolean doIncludeModified()
	{
		return doIncludeModified;
	}

	public void setDoIncludeModified(Boolean doIncludeModified)
	{
		if(doIncludeModified == null)
		{
			doIncludeModified = DO_INCLUDE_MODIFIED_DEFAULT;
		}
		
		this.doIncludeModified = doIncludeModified;
	}

	public void setDoSMSNotification(Boolean doSMSNotification)
	{
		if(doSMSNotification == null)
		{
			doSMSNotification = DO_SMS_NOTIFICATION_DEFAULT;
		}
		
		this.doSMSNotification = doSMSNotification;
	}

	public void setDoImmediateNotification(Boolean doImmediateNotification)
	{
		if(doImmediateNotification == null)
		{
			doImmediateNotification = DO_IMMEDIATE_NOTIFICATION_DEFAULT;
		}
		
		this.doImmediateNotification = doImmediateNotification;
	}

	public Integer getRecheckInterval()
	{
		return recheckInterval;
	}

	/**
	 * A null value becomes 10, values below 1 become 1, and values above 1440 become 1440. For
	 * example, 0 stores 1, 2000 stores 1440 and 30 stores 30.
	 */
	public void setRecheckInterval(Integer recheckInterval)
	{
		if(recheckInterval == null)
		{
			recheckInterval = RECHECK_INTERVAL_DEFAULT;
		}
		else if(recheckInterval < RECHECK_INTERVAL_MIN)
		{
			recheckInterval = RECHECK_INTERVAL_MIN;
		}
		else if(recheckInterval > RECHECK_INTERVAL_MAX)
		{
			recheckInterval = RECHECK_INTERVAL_MAX;
		}
		
		this.recheckInterval = recheckInterval;
	}
	
}
