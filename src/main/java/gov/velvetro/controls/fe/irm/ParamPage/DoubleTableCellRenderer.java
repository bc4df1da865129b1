/*
 * Renders a numeric table cell as right-aligned, non-opaque text: cyan when the value's text is
 * exactly "ERROR" and green otherwise.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class DoubleTableCellRenderer extends DefaultTableCellRenderer
//-------------------------------------------------------------------------------
    {
private static final long serialVersionUID = 1L;
    public DoubleTableCellRenderer()
//-------------------------------------------------------------------------------
    {
    setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    setOpaque(false);
    }

//-------------------------------------------------------------------------------
    public void setValue(Object value)
//-------------------------------------------------------------------------------
        {
        // compareTo returns 0 only on an exact match, so "error" or "ERROR: x" stays green.
        if (value.toString().compareTo("ERROR")==0)
            setForeground(Color.cyan);

        else
            setForeground(Color.green);

        setText(value.toString());
        }
    }
