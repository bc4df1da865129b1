/*
 * Wraps another ControlFile and reports the servlet's beam name, read once at construction, while
 * every other query is forwarded to the wrapped file.
 */
package gov.velvetro.controls.applications.autotune.controlfile;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.Servlet;

public class ControlFileEmptyImpl
extends ControlFileDelegate
{
    private final String beamName;


    public ControlFileEmptyImpl(Servlet servlet, ControlFile delegate)
    {
        super(delegate);
        this.beamName = servlet.getBeamName();
    }


    @Override
    public String getBeamName()
    {
        return beamName;
    }
}
