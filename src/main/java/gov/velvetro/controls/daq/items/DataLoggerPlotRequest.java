/*
 * Holds a plot request for one logged name, with a delete flag and an error code that callers set
 * and read. When a callback is given, it is wrapped in a PlotEstablishCallback tied to this
 * request, and the raw callback is also kept. getPlotRequests returns a list that holds only this
 * request.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.datasource.PlotCallback;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class DataLoggerPlotRequest extends PlotDataItem implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static transient boolean classBugs = false;

    private String name;
    private boolean delete;
    private int error;
    
    public DataLoggerPlotRequest(String loggedName, PlotCallback callback)
    {
        super(25);

        name = loggedName;
        if (callback == null)
        {
            // Without a callback, both inherited callback fields are null.
            this.callback = null;
            noRMICallback = null;
        }
        else
        {
            // The wrapper receives this request together with the caller's callback; the unwrapped
            // callback is kept in noRMICallback.
            this.callback = new PlotEstablishCallback(this, callback);
            noRMICallback = callback;
        }
        // A new request always starts out not marked for deletion.
        delete = false;
        
        if (classBugs)
        {
            System.out.println(this + " constructor ");
        }
    }

    public String toString()
    {
        return "DataLoggerPlotRequest: "  + name;
    }

    public static void setClassBugs(boolean b) 
    {
    	classBugs = b;
    }
    
    public static boolean isClassBugs() 
    {
    	return classBugs;
    }

    public String getLoggedName()
    {
        return name;
    }

    public int getError()
    {
        return error;
    }

    public void setError(int i)
    {
        error = i;
    }

    public void setDelete()
    {
        delete = true;
    }

    public boolean getDelete()
    {
        return delete;
    }

    public List<Object> getPlotRequests() 
    {
        // A one-element list whose only entry is this request itself.
        List retVal = new LinkedList();
        retVal.add(this);
        return retVal;
    }
}
