/*
 * Holds one reading: its value, alarm, inhibit and toggle flags, and an error code. toString shows
 * the numeric text of the error code when it is nonzero and otherwise the value's own string,
 * which ReadingTableCellRender then shows.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.acnet.AcnetError;

public class ReadingData
{
    public Object  value;
    public boolean   alarmFlag   = false;
    public boolean   inhibitFlag = false;
    /**
     * Not set by the constructor, so it starts false; the renderer uses it to switch an
     * uninhibited alarm between white and red.
     */
    public boolean   toggle      = false;
    public int   error      = 0;
    
    public ReadingData(Object value, boolean alarm, boolean inhibit, int error) 
    {
        try {
            this.value = value;
            this.alarmFlag = alarm;
            this.inhibitFlag = inhibit;
            this.error = error;            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    public String toString()
    {
        if(error != 0) {
            return AcnetError.errorCodeToNumericText(error);
        }
        else {
            // This branch needs a non-null value, because it calls the value's toString.
            return (value).toString();
        }
    }
}
