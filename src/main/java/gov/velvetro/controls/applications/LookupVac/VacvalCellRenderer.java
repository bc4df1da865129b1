/*
 * Renders table cells whose values are Vacval labels. A label whose old_proc is 1000 is replaced
 * by a new PermitGroup that paints the label's first four characters, with Y in green and N in
 * red; any other label is returned as the cell component itself.
 */
package gov.velvetro.controls.applications.LookupVac;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class VacvalCellRenderer implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent
    (
     JTable table, 
     Object value, 
     boolean isSelected, 
     boolean hasFocus, 
     int row, 
     int column)
    {
        // The value must be a Vacval, or the cast throws ClassCastException; selection and focus
        // do not change the result.
        if((((Vacval)value)).old_proc == 1000)
        {
            // have a permit group.. draw it
        	PermitGroup pg = new PermitGroup(((JLabel)value).getText());
            pg.setVisible(true);
            return(pg);
        }
        else
        {
        	return ( (JLabel)value);
        }
    }
	
	class PermitGroup extends JComponent 
    {
		private static final long serialVersionUID = 1L;
		char[] dst=new char[4];

		public PermitGroup(String str) 
        {
			this.setOpaque(true);
			this.setPreferredSize(new Dimension(20,16));
			// Copies exactly four characters, so text shorter than four throws
			// StringIndexOutOfBoundsException.
			str.getChars(0, 4, dst, 0);
		}

	public void paint(Graphics ginp)
        {
			ginp.setFont(new Font("Dialog", Font.BOLD, 12));
			for (int i=0; i<dst.length; i++) 
			{
            	// Colour carries over between characters: anything other than Y or N keeps the
            	// last colour set, so in "YN-Y" the dash is red.
            	switch (dst[i]) 
            	{

            		case 'N':
            			ginp.setColor(Color.red);
            			break;
            		case 'Y':
                		ginp.setColor(Color.green);
                		break;
            		default:
            			break;
            	}
            	// Characters are placed ten pixels apart starting at x 4, on a baseline of 13.
            	ginp.drawChars(dst, i, 1, 4+(i*10),13);
			}
			this.setBorder(BorderFactory.createEmptyBorder());
        }
		
		protected void paintBorder(Graphics ginp)
		{
			// this stops the border from even being drawn
		}
	}
}
