/*
 * Renders reading cells as text and, for ReadingData, picks the text color from its state. An
 * error code gives cyan. An uninhibited alarm gives white or the orange-red color depending on
 * toggle, and an inhibited alarm gives orange-red. Anything else gets the mode color.
 * setDisplayMode sets that mode color and the font: green with the original font for mode 4, blue
 * with bold Courier New for mode 5.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.awt.Color;
import java.awt.Font;

import javax.swing.table.DefaultTableCellRenderer;

public class ReadingTableCellRender extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;
    boolean []alarmFlags;
    boolean inhibit = false;
    /**
     * The custom color (250, 100, 50) is used for alarm text.
     */
    Color red = new Color(250, 100, 50);
    Color foregroundColor;
    /**
     * Saves the renderer's font at construction so that mode 4 can restore it after mode 5 has
     * switched to bold.
     */
    Font defaultFont = this.getFont();

    /**
     * Modes other than 4 and 5 leave the color and font unchanged. foregroundColor stays unset
     * until one of them has been applied.
     */
    public void setDisplayMode(int mode)
    {
        switch (mode) {
        case 4: // Black display
            foregroundColor = Color.green;
            this.setFont(defaultFont);
            break;
        case 5: // White display
            foregroundColor = Color.blue;
            this.setFont(new Font("Courier New", Font.BOLD, 12));
            break;
        }
        
        this.revalidate();
    }

    public void setValue(Object obj)
    {
        // When ClassBugs tracing is on, the value's text is recorded before the trace prints; the
        // trace is labelled "valueChanged".
        if(ClassBugs.isClassBugs()) {
            ClassBugs.arguments = new Object[1];
            ClassBugs.arguments[0] = new String(obj.toString());
            ClassBugs.printTrace(getClass(), "valueChanged");
        }
        
        setText(new String(obj.toString()));

        // Only ReadingData values change the foreground; any other object just gets its text set.
        if (obj instanceof ReadingData) {
            ReadingData data = (ReadingData) obj;
            if (data.error != 0) {
                setForeground(Color.cyan);
            }
            else if (data.alarmFlag) {
                if (!data.inhibitFlag) {
                    if (data.toggle) setForeground(Color.white);
                    else setForeground(red);
                }
                else {
                    setForeground(red);
                }
            }
            else setForeground(foregroundColor);
        }
    }
}
