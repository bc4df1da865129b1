/*
 * Wraps the framework's application properties so the RaDisp plot settings (reading time, plot
 * ceiling, log scale) are read as typed values and written back as strings under fixed keys. Every
 * getter and setter works on the properties object captured when this object is constructed.
 */
package gov.velvetro.controls.applications.Booster.RaDisp;

import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Properties;

public class ApplicationParameters {
	
	// Application properties instance
	private Properties applicationProperties;

	public ApplicationParameters()
	{
		// When the manager is not initialized the field stays null and isDefined returns false;
		// the getters and setters use the field directly, so callers must check isDefined first.
		if (ApplicationManager.isInitialized())
		{
			applicationProperties=ApplicationManager.getProperties();
		}
		else
		{
			applicationProperties=null;
		}
	}
	
	public boolean isDefined()
	{
		if (applicationProperties!=null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public double getParameterReadingTime()
	{
		// The stored text is parsed as a double, so "2.5" gives 2.5; a missing key or non-numeric
		// text throws instead of returning a default.
		return (new Double(applicationProperties.getProperty("applications.Booster.RaDisp.parameters.readingTime"))).doubleValue();
	}

	public double getParameterMaxPlotLimit()
	{
		return (new Double(applicationProperties.getProperty("applications.Booster.RaDisp.parameters.maxPlotLimit"))).doubleValue();
	}

	public boolean getParameterLogPlot()
	{
		// Boolean parsing yields true only for "true" in any case; a missing key or any other text
		// gives false.
		return (new Boolean(applicationProperties.getProperty("applications.Booster.RaDisp.parameters.logPlot"))).booleanValue();
	}
	
	public void setParameterReadingTime(Object val)
	{
		// Any object is accepted and stored through toString, so a Double 2.5 is saved as "2.5".
		applicationProperties.setProperty("applications.Booster.RaDisp.parameters.readingTime",val.toString());
	}

	public void setParameterMaxPlotLimit(Object val)
	{
		applicationProperties.setProperty("applications.Booster.RaDisp.parameters.maxPlotLimit",val.toString());
	}

	public void setParameterLogPlot(boolean val)
	{
		applicationProperties.setProperty("applications.Booster.RaDisp.parameters.logPlot",Boolean.toString(val));
	}
}
