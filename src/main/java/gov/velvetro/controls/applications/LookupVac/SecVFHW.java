/*
 * A Swing table column holding a label and group number. getWidth overrides TableColumn to return
 * a fixed 120 whatever setWidth stored, and getName always returns an empty string while getNameg
 * returns the label.
 */
package gov.velvetro.controls.applications.LookupVac;

import javax.swing.table.TableColumn;

class SecVFHW extends TableColumn implements VacuumColumn
{
    private static final long serialVersionUID = 1L;

    String name;
    int multicolheader;
    final int width = 120;

    public SecVFHW(String name, int multicolheader) 
    {
        this.name = name;
        this.multicolheader = multicolheader;
    }

    @Override
    public String getName() 
    {
        return "";
    }

    @Override
    public String getNameg() 
    {
        return name;
    }

    @Override
    public int getWidth() 
    {
        return width;
    }

    @Override
    public int getGroupIndex() 
    {
        return multicolheader;
    }
}
