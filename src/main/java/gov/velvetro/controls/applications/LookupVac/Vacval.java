/*
 * A Swing label that also carries one device's reading, status flags and alarm state; each
 * constructor sets the text and colours and makes the label opaque so its background is painted.
 */
package gov.velvetro.controls.applications.LookupVac;

import java.awt.Color;

import javax.swing.JLabel;

class Vacval  extends JLabel
{
	private static final long serialVersionUID = 1L;

	int rawdata;
    float physval;
    int error_code;
    boolean dig_alarm_present=false;
    boolean anl_alarm_present=false;

    boolean dig_alarm_bypass=true;
    boolean anl_alarm_bypass=true;

    boolean on=true;
    boolean ready=true;
    boolean remote=true;

    int alarm_error_code;
    
    int rawstatus;
    int descr_number;



    /**
     * VacvalCellRenderer draws a Vacval whose old_proc is 1000 as a permit group instead of as
     * this label.
     */
    int old_proc=0;
    int diagr_ind=0;
        
    public Vacval (String str, Color bgColor, Color fgColor, int descr_number_) {
       super(str);
       this.setOpaque(true);
       this.setBackground(bgColor);
       this.setForeground(fgColor);
       this.descr_number = descr_number_;
    };
    public Vacval (String str, Color bgColor, Color fgColor) {
       super(str);
       this.setOpaque(true);
       this.setBackground(bgColor);
       this.setForeground(fgColor);
    };
    /**
     * The foreground stays at the look-and-feel default here.
     */
    public Vacval (String str, Color bgColor) {
       super(str);
       this.setOpaque(true);
       this.setBackground(bgColor);
    };
    public Vacval (String str) {
       super(str);
       this.setOpaque(true);
       this.setBackground(Color.white);
       this.setForeground(Color.black);
    };
}
