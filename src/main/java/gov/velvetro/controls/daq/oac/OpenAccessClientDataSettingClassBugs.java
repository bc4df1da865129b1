package gov.velvetro.controls.daq.oac;

/**
 * Sets and reads the classBugsSetting class variable in OpenAccessClientData.
 */
public class OpenAccessClientDataSettingClassBugs
{
    /**
     * When true, methods use system-out to print debugging information.
     * @param classBugs true for printing message in methods
     */
    static public void setClassBugs(boolean classBugs)
    {
        // Writes the shared static, so the change takes effect for all OpenAccessClientData users
        // at once.
        OpenAccessClientData.classBugsSetting = classBugs;
    }
    
    static public boolean isClassBugs()
    {
        return OpenAccessClientData.classBugsSetting;
    }
}
