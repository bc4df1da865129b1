/*
 * Reads and writes application properties under a common prefix, so key "scale" with base path
 * "plot" maps to "plot.scale". ApplicationManager's properties are used only if the manager was
 * initialized at construction. Otherwise isDefined is false and both accessors throw
 * NullPointerException, so callers check isDefined first.
 */
package gov.velvetro.controls.applications.Booster.ArrayDevicePlotter;

import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Properties;

@SuppressWarnings("javadoc")
public class ApplicationParameters {
    private Properties applicationProperties;
    private String propertyPath;

    public ApplicationParameters(String basePropertyPath) {
        if (ApplicationManager.isInitialized()) {
            applicationProperties = ApplicationManager.getProperties();
            propertyPath = basePropertyPath;
        } else {
            applicationProperties = null;
            propertyPath = null;
        }
    }

    public boolean isDefined() {
        if (applicationProperties != null) {
            return true;
        } else {
            return false;
        }
    }

    public Object getApplicationParameter(String key) {
        return applicationProperties.getProperty(propertyPath + "." + key);
    }

    public void setApplicationParameter(String key, Object value) {
        applicationProperties.setProperty(propertyPath + "." + key, value.toString());
    }
}
