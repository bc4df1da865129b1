/*
 * Reads and writes string parameters in the framework's shared properties, with each key prefixed
 * by applications.Booster.WireScan.parameters.; for example, name Foo maps to
 * applications.Booster.WireScan.parameters.Foo. If the framework is uninitialized, the properties
 * stay null, so get and set require isDefined() to be true.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Properties;

public class ApplicationParameters {
	private Properties applicationProperties;
	private String AppParams = "applications.Booster.WireScan.parameters.";
	
	public ApplicationParameters() {
		if (ApplicationManager.isInitialized()) {
			applicationProperties = ApplicationManager.getProperties();
		}
		else {
			applicationProperties = null;
		}
	}
	
	public boolean isDefined() {
		if (applicationProperties != null) return true;
		return false;
	}
	
	public Object getApplicationParameter(String parameterName) {
		return applicationProperties.getProperty(AppParams + parameterName);
	}
	
	public void setApplicationParameter(String parameterName, Object parameterContent) {
		applicationProperties.setProperty(AppParams + parameterName, parameterContent.toString());
	}
	
}
