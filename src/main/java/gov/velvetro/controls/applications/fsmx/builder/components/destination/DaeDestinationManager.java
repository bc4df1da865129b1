/*
 * Adds a Setting destination type to the base destination manager. Each override handles
 * FsmSettingDestination itself and passes every other destination to the superclass. The display,
 * edit and parse paths agree on layout: the device name is the fourth display entry, and
 * setDestination reads it back from there.
 */
package gov.velvetro.controls.applications.fsmx.builder.components.destination;

import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmDestination;
import gov.velvetro.controls.applications.fsmx.emulator.DaeUtilities;
import gov.velvetro.controls.applications.fsmx.emulator.output.FsmSettingDestination;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class DaeDestinationManager extends DestinationManager implements Serializable
{
    /**
     * Setting sits at position 3, the index that getDestination answers itself.
     */
    private static final String[] XTYPES = {"Printout", "Client", "Variable", "Setting"};

    public List<String> displayDestination(FsmDestination destination)
    {
        if (destination instanceof FsmSettingDestination)
        {
            List<String> values = new LinkedList<String>();
                // Joins the type names with colons, e.g. Printout:Client:Variable:Setting.
                String types = "";
                for (String type : getTypes())
                {
                    types += ("".equals(types) ? type : ":"+type);
                }
            values.add("Box:Type:" + destination.getDescription() + ":" + types);
            values.add("Field:Number Of Rows:" + destination.getNrows());
            values.add("Field:Number Of Columns:" + destination.getNcols());
            values.add("Field:Device Name:" + ((FsmSettingDestination) destination).getName());
            return values;
        }
        else
        {
            return super.displayDestination(destination);
        }
    }

    public FsmDestination getDestination(int index)
    {
        if (index == 3)
        {
            // A new setting destination starts with this fixed name and a 1 by 1 shape.
            return new FsmSettingDestination("Z:CACHE.SETTING", 1, 1);
        }
        else
        {
            return super.getDestination(index);
        }
    }

    public void setDestination(FsmDestination destination, List<String> values) throws Exception
    {
        try
        {
            super.setDestination(destination, values);
            // The superclass applies the common fields first; then the name is taken from
            // values.get(3), the Field:Device Name entry built by displayDestination.
            if (destination instanceof FsmSettingDestination)
            {
                ((FsmSettingDestination) destination).setName(last(values.get(3), ":", 2));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public FsmDestination resolveDestination(String destination) throws Exception
    {
        try
        {
            if (isSetting(destination))
            {
                int[] subscripts = dim(destination);
                int[] indices = new int[]{destination.indexOf("["), destination.indexOf("]")};
                // Removes the bracketed shape and keeps the text on both sides, e.g. "Z:ABC [2x3]
                // .X" becomes "Z:ABC.X"; without both brackets the whole string is used.
                String name = (indices[0] == -1 || indices[1] == -1) ? destination : destination.substring(0, indices[0]).trim() + destination.substring(indices[1]+1).trim();

                return new FsmSettingDestination(DaeUtilities.resolveName(name), subscripts[0], subscripts[1]);
            }
            else
            {
                return super.resolveDestination(destination);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public String[] getTypes()
    {
        return XTYPES;
    }
}
