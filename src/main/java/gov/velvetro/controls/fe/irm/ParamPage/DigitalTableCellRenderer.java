/*
 * Renders a digital status table cell as four colored characters, one per status attribute, and
 * falls back to ordinary label text for other values. setValue decodes a value that is both a
 * BasicStatus and a BasicStatusScaling into charVal and colorVal. paint then draws those four
 * characters side by side in place of the label's own rendering. setDisplayMode picks the
 * background color used for undefined attributes. A null colorVal[0] tells paint that the last
 * value was not a status.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.table.DefaultTableCellRenderer;

public class DigitalTableCellRenderer extends DefaultTableCellRenderer
//-------------------------------------------------------------------------------
    {
private static final long serialVersionUID = 1L;
    /**
     * characters[k] and colors[k] hold the 0 and 1 states of attribute k; charVal and colorVal
     * keep the chosen state of each of the four attributes for paint.
     */
    String characters[][];
    String charVal[] = new String[4];
    Color colors[][];
    Color colorVal[] = new Color[4];

    FontMetrics fm;
    /**
     * Per attribute: the bit mask tested, whether the sense is flipped, and whether the attribute
     * exists at all.
     */
    int masks[];
    boolean inverted[];
    boolean defined[];
    BasicStatusScaling bss;
    boolean noData = true;
    int count = 0;

    /**
     * Color for undefined attributes; it stays null until setDisplayMode receives mode 4 or 5.
     */
    Color backgroundColor;
    
//-------------------------------------------------------------------------------
    public DigitalTableCellRenderer()
//-------------------------------------------------------------------------------
    {
    setText("");
    setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
    setToolTipText("Click to display digital stat/cntl.");
    // Metrics of the renderer's default font; paint uses the width of 'A' to space the four
    // characters.
    fm = getFontMetrics(getFont());

    setBackground(Color.black);
    }

//-------------------------------------------------------------------------------
    public void setDisplayMode(int displayMode)
//-------------------------------------------------------------------------------
        {
        setOpaque(true);

        switch (displayMode)
            {
            case 4:
                backgroundColor = Color.black;
                setText(" ");
                break;
                
            case 5:
                backgroundColor = ParamTableModel.offWhite;
                setText(" ");
                break;
            }
        
        // Replaces the text set in the switch, so every mode ends with two spaces, and that
        // non-empty text lets paint go on past its empty-text check.
        setText("  ");
        
        revalidate();
        }

//-------------------------------------------------------------------------------
   public void setValue(Object obj)
//-------------------------------------------------------------------------------
        {
        if (obj instanceof BasicStatus)
            {
            BasicStatus bs=(BasicStatus)obj;
            // The same object must also be a BasicStatusScaling, or this cast throws.
            bss=(BasicStatusScaling)obj;

            characters=bss.getPdbChars();
            colors=bss.getPdbColor();
            masks=bss.getMasks();
            inverted=bss.getInverted();
            defined=bss.getDefined();

            int x=bs.getRawInt();

            if (defined[0])
                { 
                // State index: a clear masked bit gives 0 and a set one gives 1, swapped when
                // inverted. For example, x 4 with mask 4 gives 1 when not inverted and 0 when
                // inverted. Attributes 1 to 3 below use the same expression.
                int i=((x&masks[0])==0)?(inverted[0])?1:0:(inverted[0])?0:1;
                charVal[0] = ""+characters[0][i];
                colorVal[0]=colors[0][i];
                }

           else
                {
                // An undefined attribute draws a space in the background color, which stays null
                // until a display mode is set.
                charVal[0] = " ";
                colorVal[0]=backgroundColor;
                }

           if (defined[1])
                { 
                charVal[1] = ""+characters[1][((x&masks[1])==0)?(inverted[1])?1:0:(inverted[1])?0:1];
                colorVal[1]=colors[1][((x&masks[1])==0)?(inverted[1])?1:0:(inverted[1])?0:1];
                }

           else
                {
                charVal[1] = " ";
                colorVal[1]=backgroundColor;
                }

           if (defined[2])
                {             
                charVal[2] = ""+characters[2][((x&masks[2])==0)?(inverted[2])?1:0:(inverted[2])?0:1];
                colorVal[2]=colors[2][((x&masks[2])==0)?(inverted[2])?1:0:(inverted[2])?0:1];
                }

           else
                {
                charVal[2] = " ";
                colorVal[2]=backgroundColor;
                }

           if (defined[3])
                {
                charVal[3] = ""+characters[3][((x&masks[3])==0)?(inverted[3])?1:0:(inverted[3])?0:1];
                colorVal[3]=colors[3][((x&masks[3])==0)?(inverted[3])?1:0:(inverted[3])?0:1];
                }

            else
                {
                charVal[3] = " ";
                colorVal[3]=backgroundColor;
                }

            // A single space keeps the text non-empty, so paint draws the characters.
            setText(" ");
            repaint();
            }

        else
            {
            // Marks the value as not a status, so paint hands drawing back to the label.
            colorVal[0] = null;
            setText(obj == null ? "" : obj.toString());
            }
        }

//-------------------------------------------------------------------------------
    public void paint(Graphics g)
//-------------------------------------------------------------------------------
        {
        // For a status value, replaces the label's own painting: only the four characters are drawn, at x = width of
        // 'A' times 1 to 4 and baseline y 10. With 'A' 7 px wide they land at x 7, 14, 21 and 28.
        if (g == null)
            return;

        if (getText().compareTo("") == 0)
            return;

        int column = 1;
        int deltaX = fm.charWidth('A');

        try
            {
            // Without a status value, the label paints its own text.
            if (colorVal[0] == null) { super.paint(g); return; }

            g.setColor(colorVal[0]);
            g.drawString(charVal[0],deltaX*column++,10);

            g.setColor(colorVal[1]);
            g.drawString(charVal[1],deltaX*column++,10);

            g.setColor(colorVal[2]);
            g.drawString(charVal[2],deltaX*column++,10);

            g.setColor(colorVal[3]);
            g.drawString(charVal[3],deltaX*column++,10);
            }

        catch (Exception e)
            {
            e.printStackTrace();
            }
        }
    }
