/*
 * Builds macOS command lines that pass the target to open, so the system's default handler chooses
 * the program; Excel is not supported.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.launcher.LauncherException;

import java.util.logging.Level;

public class MacHelper extends AbstractOSHelper
{
    @Override
    public String getCommand(int programType, String wrapperCode) throws Exception
    {
        String command = null;
        
        try {
            switch (programType) {
                case PROG_HTML : command = "open " + wrapperCode; break;
                case PROG_JNLP : command = "open " + wrapperCode; break;
                case PROG_EXCEL : command = null; break;
                // The mail target is prefixed with mailto:, so a target x becomes "open mailto:x".
                case PROG_MAIL : command = "open mailto:" + wrapperCode; break;
            }
        } catch (Exception e) {
            log.log(Level.CONFIG, "Unable to find associated program", e);
        }
        // Excel and any unknown program type leave command null and end here.
        if (command == null)
            throw new LauncherException("Command is not supported on this operating system");
        
        return command;
    }
}
