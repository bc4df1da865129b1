/*
 * A schedule-grid button that shows one operator's shift as HTML text. Its flags (off, crew chief,
 * coverage, comment) decide how the name is marked and coloured. The constructor copies fields
 * from a BOSShift and applies its absence, coverage, crew-chief and comment state with record set
 * to false, so building a button writes no absence, chief, coverage or comment rows. Later callers
 * such as the off-other menu item pass record true, and the setters then write matching rows and a
 * log entry through BossOSchedule.main's database access. Hovering highlights the button and
 * starts a one-second timer that shows an operator description window.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.Timer;

public class BOSShiftScheduleButton extends JButton implements ActionListener {
	private String lastName;
	private String firstName;
	private String jobTitle;
	private String crewName;
	private Timer opDescriptionWindowTimer;
	private BOSOpDescriptionWindow opDescriptionWindow;
	private int mouseX;
	private int mouseY;
	private String shift;
	private String dateString;
	public Boolean shiftCoverage;
	private Boolean isOff = false;
	private Boolean isChief = false;
	private MouseListen mouseListen = new MouseListen();
	private BOSShiftSchedulePanel schedulePanel;
	private Boolean isCoverage = false;
	private Boolean isComment = false;
	private String idNumber;
	private String comment = "";
	private BOSShift shiftInfo;
    /**
     * All buttons share this value. setFontSize changes it, but an existing button picks it up
     * only when updateFontSize is called on it.
     */
    private static int fontSize = 12;
	
	
	public BOSShiftScheduleButton(BOSShift shift, BOSShiftSchedulePanel crewB) {
	    schedulePanel = crewB;
		lastName = shift.getOpLastName();
		firstName = shift.getOpFirstName();
		jobTitle = shift.getOpJobTitle();
		crewName = shift.getOpCrewName();
		this.shift = shift.getType();
		// This is formatted once here. Together with shift and the operator's id or name, it keys
		// every database entry this button writes or removes.
		dateString = Constants.DATE_FORMAT.format(shift.getDate().getTime());
		isCoverage = shift.isACoverage();
	    idNumber = shift.getOpID();
	    shiftInfo = shift;
	    setBorder(BorderFactory.createMatteBorder(0,5,0,5, Constants.COLOR_PRIMARY));
		setFont(new Font("Arial",Font.PLAIN,fontSize));
		setOpaque(false);
		setFocusable(false);
		setBackground(Constants.COLOR_PRIMARY);
		addMouseListener(mouseListen);	
		opDescriptionWindow = new BOSOpDescriptionWindow(lastName, firstName, jobTitle, idNumber);
		// The timer fires once, after a one-second delay. mouseEntered starts it, mouseExited
		// stops it, and its tick arrives in actionPerformed.
		opDescriptionWindowTimer = new Timer(1000, this);
		opDescriptionWindowTimer.setRepeats(false);
		
		// Absence is applied first, and the coverage and chief steps below skip absent shifts. An
		// absent coverage shift therefore keeps its absence colour rather than the coverage
		// colour.
		if (shift.isAbsentShift()) {
		    setOffShift(true, shift.getAbsentType(), false);
		}
		
		if (shift.isACoverage() && !shift.isAbsentShift()) {
		    setAsShiftCoverage(true, false);
		}
		
		// Chief status is always set explicitly. A crew-chief shift still gets no marker when it
		// is absent or its type is Backup.
		if ((shift.isCCShift() || shift.isCoveringAsCC()) && !shift.isAbsentShift()
		        && !shift.getType().equals("Backup")) {
		    setAsCrewChief(true, false);
		} else {
		    setAsCrewChief(false, false);
		}
		
		if (shift.isHasComment()) {
		    setComment(shift.getComment(), true, false);
		}
		
		setTextString();
	}
	
	/**
	 * Builds the label from the current flags in a fixed order: the red marker for a chief, the
	 * last name (struck through when off), then the comment in grey parentheses. For example, a
	 * chief who is not off and has the comment late shows the marker, the name and " (late)".
	 */
	private void setTextString() {
	    StringBuffer textString = new StringBuffer("<html>");
	    if (isChief) {
	        textString.append("<font size='+0.1' color='red'>&#x25CF;</font> ");
	    }
	    
	    if (isOff) {
	        textString.append("<strike>" + lastName + "</strike>");
	    } else {
	        textString.append(lastName);
	    }
	    
	    if (isComment) {
	        textString.append("<font color=GRAY> (" + comment + ")</font>");
	    }
	    
	    textString.append("</html>");
	    setText(textString.toString());
	}
	
	/**
	 * Marking an operator off clears isChief before the text is rebuilt, so an absent operator
	 * shows no chief marker. The absence type picks the colour, and any type other than the three
	 * listed leaves the current colour unchanged. With record true, any earlier absence for this
	 * id, shift and date is removed before the new one is added.
	 */
	public void setOffShift(boolean offOrNot, String absentType, Boolean record) {
		isOff = offOrNot;
		if (offOrNot == true) {
			isChief = false;
			
			setTextString();

			if (absentType.equals("Vacation")) {
				setForeground(Color.BLUE);
			} else if (absentType.equals("Call In")) {
				setForeground(Color.RED);
			} else if (absentType.equals("Shift Trade")) {
				setForeground(Color.decode("#6B8E23"));
			}
			
			if (record) {
				BossOSchedule.main.getDBAccess().removeAbsenceEntry(idNumber, shift, dateString);
				BossOSchedule.main.getDBAccess().addAbsenceEntry(lastName, firstName, idNumber, shift, absentType, "true", dateString);
				BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
						BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Absence Added", "Marked " + firstName + " " + lastName + " as " + absentType
						+ " on " + shift + " shift, " + dateString);
			}
		} else if (offOrNot == false) {
		    // Clearing an absence restores the coverage colour, or the default foreground when
		    // this is not a coverage shift. This branch deletes the absence and logs it whatever
		    // record is.
		    setTextString();
		    
		    if (isCoverage) {
                setForeground(Color.decode("#6B8E23")); //Olive Drab
            } else {
                setForeground(null);
            }
			
			BossOSchedule.main.getDBAccess().removeAbsenceEntry(idNumber, shift, dateString);
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Absence Removed", "Marked " + firstName + " " + lastName + " as not off shift on "
					+ shift + " shift, " + dateString);
		}
	}
	
	/**
	 * Sets the flag and redraws the text. With record true, setting chief status replaces the
	 * chief row for this name, shift and date with a "true" row, while clearing it removes the row
	 * and logs the change.
	 */
	public void setAsCrewChief(boolean ccOrNot, Boolean record) {
		isChief = ccOrNot;
		setTextString();

		if (ccOrNot == true && record) {
			// Chief rows are removed by last and first name, although the row added afterwards
			// also stores idNumber.
			BossOSchedule.main.getDBAccess().removeChiefEntry(lastName, firstName, shift, dateString);
			BossOSchedule.main.getDBAccess().addChiefEntry(lastName, firstName, idNumber, shift, dateString, "true");
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Crew Chief Added", "Marked " + firstName + " " + lastName + " as Crew Chief on "
					+ shift + " shift, " + dateString);
		} else if (ccOrNot == false && record) {
			BossOSchedule.main.getDBAccess().removeChiefEntry(lastName, firstName, shift, dateString);
			
			//only operators whose job title is Crew Chief get an explicit "false" entry
			if (jobTitle.equals("Crew Chief")) {
				BossOSchedule.main.getDBAccess().addChiefEntry(lastName, firstName, idNumber, shift, dateString, "false");
			}
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Crew Chief Removed", "Marked " + firstName + " " + lastName
					+ " as not Crew Chief on " + shift + " shift, " + dateString);
		}
	
	}
	
	/**
	 * Turning coverage on only recolours the button, and records the entry when asked. Turning it
	 * off takes this button out of the panel's crewBox, then deletes the coverage row and logs it
	 * whatever record is.
	 */
	public void setAsShiftCoverage(Boolean coverageOrNot, Boolean record) {
		isCoverage = coverageOrNot;
		if (coverageOrNot == true) {
			setForeground(Color.decode("#6B8E23")); //Olive Drab
			if (record) {
				BossOSchedule.main.getDBAccess().addCoverageEntry(lastName, firstName, idNumber, shift, dateString);
			}
		} else {
		    schedulePanel.crewBox.remove(this);
		    schedulePanel.crewBox.repaint();
			BossOSchedule.main.getDBAccess().removeCoverageEntry(idNumber, shift, dateString);
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Coverage Removed", "Removed " + firstName + " " + lastName + " from "
					+ shift + " shift, " + dateString);
		}
	}
	
	public Boolean isChief() {
		return isChief;
	}
	
	/**
	 * This is the single tick of the hover timer. The description window opens at the screen point
	 * captured on entry, but not while the panel's popup menu is showing.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == opDescriptionWindowTimer) {
			if (!schedulePanel.getPopupMenu().isVisible()) {
				opDescriptionWindow.setLocation(mouseX, mouseY);
				opDescriptionWindow.setVisible(true);
			}
		}
	}
	
	public Boolean isCoverage() {
		return isCoverage;
	}
	
	public Boolean isComment() {
	    return isComment;
	}
	
	public Boolean isOff() {
		return isOff;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public String getJobTitle() {
		return jobTitle;
	}
	
	public String getlastName() {
		return lastName;
	}
	
	public String getShift() {
		return shift;
	}
	
	public String getIDNumber() {
		return idNumber;
	}
	
	public BOSShiftSchedulePanel getSchedulePanel() {
	    return schedulePanel;
	}
	
	/**
	 * The comment text is stored even when yesOrNo is false. With record true, true adds a comment
	 * row and false removes the row for this id, shift and date, and each writes a log entry.
	 */
	public void setComment(String comment, boolean yesOrNo, boolean record) {
	    isComment = yesOrNo;
	    this.comment = comment;
	    setTextString();
	    if (record && yesOrNo) {
	        BossOSchedule.main.getDBAccess().addCommentEntry(lastName, firstName, idNumber, shift, dateString, comment);
	        BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
                    BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Comment Added", "Added comment to " + firstName + " " + lastName
                    + " on " + shift + " shift, " + dateString);
	    } else if (record && !yesOrNo) {
	        BossOSchedule.main.getDBAccess().removeCommentEntry(idNumber, shift, dateString);
	        BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
                    BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Comment Removed", "Removed comment from " + firstName + " " + lastName
                    + " on " + shift + " shift, " + dateString);
	    }
	}
	
	/**
	 * Applies the shared static fontSize to this button only.
	 */
	public void updateFontSize() {
	    setFont(new Font("Arial", Font.PLAIN, fontSize));
	}

    public static void setFontSize(int fontSize) {
        BOSShiftScheduleButton.fontSize = fontSize;
    }
    
    public static int getFontSize() {
        return fontSize;
    }
    
    public BOSShift getShiftInfo() {
        return shiftInfo;
    }
	
	//Private inner class used to highlight crew member when the mouse cursor is over them
	private class MouseListen extends MouseAdapter {
	
		/**
		 * Coordinates are captured only on entry, so the description window appears where the
		 * pointer entered, not where it rests when the timer fires.
		 */
		public void mouseEntered(MouseEvent e) {
			mouseX = e.getXOnScreen();
			mouseY = e.getYOnScreen();
			opDescriptionWindowTimer.start();
			setOpaque(true);
			setBackground(Constants.COLOR_HIGHLITE);
		}
		
		public void mouseExited(MouseEvent e) {
			// Only exits from this button itself stop the timer, hide the window and undo the
			// highlight.
			if (e.getComponent() == BOSShiftScheduleButton.this) {
				opDescriptionWindowTimer.stop();
				opDescriptionWindow.setVisible(false);
				setOpaque(false);
				setBackground(Constants.COLOR_PRIMARY);
			}
		}
	}
}
