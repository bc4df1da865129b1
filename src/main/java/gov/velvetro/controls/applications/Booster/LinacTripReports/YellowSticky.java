package gov.velvetro.controls.applications.Booster.LinacTripReports;

import java.awt.Color;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * A label shown as a yellow note: the date in the bordered title, with the systems and the note
 * text below.
 */
class YellowSticky extends JLabel
{
    // Label attributes
    private final int fontSizeLabel = 10;
    
    /**
     * The border is built per instance, so setting its title touches no other label.
     */
    private final TitledBorder yellowStickyBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK), 
                                             null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
                                             new Font("Tahoma", Font.BOLD, 11), 
                                             Color.BLACK);

    // Date/Time attributes
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy HH:mm");
   
    // format and text represented by yellow sticky
    private final String stickyFormat = "<html><b><u>Systems: %s</u></b><br>%s</html>";
    String dateString = null;
    String textString = null;
    
    /**
     * Creates a yellow sticky label.
     * @param stickyDate The date shown in the border title.
     * @param stickyId The systems the note refers to.
     * @param stickyNote The text of the note.
     */
    public YellowSticky(Date stickyDate, String stickyId, String stickyNote)
    {
        super();
        
        // Create a yellow sticky from properties
        setOpaque(true);
        setBackground(new Color(255, 255, 154));
        setFont(new Font("Tahoma", Font.PLAIN, fontSizeLabel));

        // format the date and system and description
        dateString = dateFormatter.format(stickyDate);
        // The text is HTML, so markup characters in stickyId or stickyNote are rendered rather
        // than shown as typed.
        textString = String.format(stickyFormat, stickyId, stickyNote);

        // set date string onto the border of the label
        yellowStickyBorder.setTitle(dateString);
        setBorder(yellowStickyBorder);

        setText(textString);
    }
}
