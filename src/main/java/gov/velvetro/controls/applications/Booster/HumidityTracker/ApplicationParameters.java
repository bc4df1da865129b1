/*
 * Wraps the application Properties so the Humidity Tracker display can read and write its reading
 * rate, log start and log interval as doubles. The constructor captures the properties only when
 * ApplicationManager is initialized. Callers check isDefined before any getter or setter, since
 * those use the properties directly. Setters store value.toString(), so a Double 2.5 is kept as
 * "2.5".
 */
package gov.velvetro.controls.applications.Booster.HumidityTracker;

import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Properties;

/** This class handles the Humidity Tracker display parameters
 */
public class ApplicationParameters
{
	private Properties applicationProperties;

	public ApplicationParameters ()
	{
		if (ApplicationManager.isInitialized())
			applicationProperties = ApplicationManager.getProperties();
		else
			applicationProperties = null;
	}

	public boolean isDefined ()
	{
		if (applicationProperties != null)
		{
			return true;
		}
		else
			return false;
	}

	public double getParameterReadingRate ()
	{
		// The stored text is parsed by the Double constructor, so the key must hold numeric text
		// such as "5" or "0.5".
		return new Double(applicationProperties.
			getProperty("applications.Booster.HumidityTracker.parameters.readingRate")).doubleValue();
	}

	public void setParameterReadingRate (Object value)
	{
		applicationProperties.
			setProperty("applications.Booster.HumidityTracker.parameters.readingRate", value.toString());
	}

	public double getParameterReadingStart ()
	{
		return new Double(applicationProperties.
			getProperty("applications.Booster.HumidityTracker.parameters.readingStart")).doubleValue();
	}

	public void setParameterReadingStart (Object value)
	{
		applicationProperties.
			setProperty("applications.Booster.HumidityTracker.parameters.readingStart", value.toString());
	}

	public double getParameterReadingDelta ()
	{
		return new Double(applicationProperties.
			getProperty("applications.Booster.HumidityTracker.parameters.readingDelta")).doubleValue();
	}

	public void setParameterReadingDelta (Object value)
	{
		applicationProperties.
			setProperty("applications.Booster.HumidityTracker.parameters.readingDelta", value.toString());
	}
}
