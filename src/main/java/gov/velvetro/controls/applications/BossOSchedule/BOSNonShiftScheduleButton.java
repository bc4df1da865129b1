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

/**
 * One operator in a non-shift schedule column. The label shows the last name, struck through when
 * off, with an optional gray comment. Resting the pointer on it for a second opens a description
 * window.
 */
public class BOSNonShiftScheduleButton extends JButton implements ActionListener
{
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
	
	private BOSNonShiftSchedulePanel schedulePanel;
	
	private Boolean isCoverage = false;
	private Boolean isComment = false;
	
	private String idNumber;
	private String comment = "";
	
	private BOSShift shiftInfo;

	
	
	
	private static int fontSize = 12;
	
	
	public BOSNonShiftScheduleButton(BOSShift shiftInfo, BOSNonShiftSchedulePanel schedulePanel)
	{
		this.schedulePanel = schedulePanel;
		this.lastName = shiftInfo.getOpLastName();
		this.firstName = shiftInfo.getOpFirstName();
		this.jobTitle = shiftInfo.getOpJobTitle();
		this.crewName = shiftInfo.getOpCrewName();
		this.shift = shiftInfo.getType();
		// Every absence, coverage and comment row is matched on idNumber, shift and this date
		// string.
		this.dateString = Constants.DATE_FORMAT.format(shiftInfo.getDate().getTime());
		this.isCoverage = shiftInfo.isACoverage();
		this.idNumber = shiftInfo.getOpID();
		this.shiftInfo = shiftInfo;
		
		setBorder(BorderFactory.createMatteBorder(0, 5, 0, 5, Constants.COLOR_PRIMARY));
		setFont(new Font("Arial", Font.PLAIN, fontSize));
		setOpaque(false);
		setFocusable(false);
		setBackground(Constants.COLOR_PRIMARY);
		
		addMouseListener(mouseListen);
		opDescriptionWindow = new BOSOpDescriptionWindow(lastName, firstName, jobTitle, idNumber);
		
		// One-shot timer: started on mouse enter and stopped on exit, so the window appears only
		// after a one-second hover.
		opDescriptionWindowTimer = new Timer(1000, this);
		opDescriptionWindowTimer.setRepeats(false);
		
		// State read from the database is applied with recordInDb false, so building the button
		// writes nothing back.
		if (shiftInfo.isAbsentShift())
		{
			setOffShift(true, shiftInfo.getAbsentType(), false);
		}
		
		if (shiftInfo.isHasComment())
		{
			setComment(shiftInfo.getComment(), true, false);
		}
		
		// Covers buttons with neither an absence nor a comment.
		setTextString();
	}
	
	
	
	/**
	 * Colour follows the type: Vacation blue, Call In red, Shift Trade green (107, 142, 35, the
	 * 6B8E23 in the legend). offShiftType must be non-null when offShift is true.
	 */
	public void setOffShift(boolean offShift, String offShiftType, Boolean recordInDb)
	{
		//set this Op to be off shift
		isOff = offShift;
		
		if (offShift)
		{
			setTextString();
			
			if (offShiftType.equals("Vacation"))
			{
				this.setForeground(Color.BLUE);
			}
			else if (offShiftType.equals("Call In"))
			{
				this.setForeground(Color.RED);
			}
			else if (offShiftType.equals("Shift Trade"))
			{
				this.setForeground(new Color(107, 142, 35));
			}
			
			if (recordInDb)
			{
				//first, remove any previous entries
				BossOSchedule.main.getDBAccess().removeAbsenceEntry(idNumber, shift, dateString);
				//then add the new one
				BossOSchedule.main.getDBAccess().addAbsenceEntry(lastName, firstName, idNumber, shift, offShiftType, "true", dateString);
				//now also log the off-shift info!
				BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
						BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Absence Added", "Marked " + firstName + 
						" " + lastName + " as " + offShiftType + " on " + shift + " shift, " + dateString);
			}
		}
		else if (offShift == false)
		{
			setTextString();
			
			// Coverage operators go back to green; others get null, so the look-and-feel default
			// applies.
			if (isCoverage)
			{
				this.setForeground(new Color(107, 142, 35));
			}
			else
			{
				this.setForeground(null);
			}
			
			// This path always removes the absence row and logs it; recordInDb is not consulted.
			BossOSchedule.main.getDBAccess().removeAbsenceEntry(idNumber, shift, dateString);
			//now also log the off-shift info!
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Absence Removed", "Marked " + firstName + 
					" " + lastName + " as not off shift on " + shift + " shift, " + dateString);
		}
	}
	
	
	
	/**
	 * True colours the button green and optionally records it. False removes the button from the
	 * panel's crewBox and deletes the coverage row, regardless of recordInDb.
	 */
	public void setAsShiftCoverage(Boolean isCoverage, Boolean recordInDb)
	{
		this.isCoverage = isCoverage;
		
		if (isCoverage == true)
		{
			this.setForeground(new Color(107, 142, 35));
			
			if (recordInDb)
			{
				BossOSchedule.main.getDBAccess().addCoverageEntry(lastName, firstName, idNumber, shift, dateString);
			}
		}
		else
		{
			schedulePanel.crewBox.remove(this);
			
			schedulePanel.crewBox.repaint();
			
			BossOSchedule.main.getDBAccess().removeCoverageEntry(idNumber, shift, dateString);
			
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Coverage Removed", "Removed " + firstName + 
					" " + lastName + " from " + shift + " shift, " + dateString);
		}
	}
	
	
	/**
	 * Example: off with comment "late" gives <html><strike>Name</strike><font color=GRAY>
	 * (late)</font></html>.
	 */
	private void setTextString()
	{
		//create the basic string (lastName)
		StringBuffer string = new StringBuffer();
		string.append("<html>");
		
		//check to see if we need to add cross-out (isOff)
		if (isOff)
		{
			string.append("<strike>" + lastName + "</strike>");
		}
		else
		{
			string.append(lastName);
		}
		
		//check to see if there is a comment or not
		if (isComment)
		{
			string.append("<font color=GRAY> (" + comment + ")</font>");
		}

		//close the string to be set as the text
		string.append("</html>");
		
		this.setText(string.toString());
	}



	@Override
	public void actionPerformed(ActionEvent action)
	{
		// Places the window at the screen point recorded on mouse enter, not where the pointer now
		// rests.
		if (action.getSource() == opDescriptionWindowTimer)
		{
			opDescriptionWindow.setLocation(mouseX, mouseY);
			opDescriptionWindow.setVisible(true);
		}
	}
	
	
	public Boolean isCoverage()
	{
		return isCoverage;
	}
	
	public Boolean isComment()
	{
		return isComment;
	}
	
	public Boolean isOff()
	{
		return isOff;
	}
	
	public String getFirstName()
	{
		return firstName;
	}
	
	public String getJobTitle()
	{
		return jobTitle;
	}
	
	public String getlastName()
	{
		return lastName;
	}
	
	public String getShift()
	{
		return shift;
	}
	
	/**
	 * Absence rows are [id, shift, date, type, approved], and only the first matching row is used.
	 * An unapproved Vacation only turns the text blue, shown as a request, without striking it.
	 * Any other match marks the operator off without writing to the database.
	 */
	private void validateOnShift()
	{
		//look through all DB absences, make sure this is legit
		
		//get all absences
		Object[][] absences = BossOSchedule.main.getAbsences();
		
		for (int i = 0; i < absences.length; i++)
		{
			String id = absences[i][0].toString();
			String currentShift = absences[i][1].toString();
			String absDate = absences[i][2].toString();
			String type = absences[i][3].toString();
			String approved = absences[i][4].toString();
			
			//see if this is the op, shift, and date we need
			if (id.equals(this.idNumber) && currentShift.equals(shift) && absDate.equals(dateString))
			{
				//if we are here, we found the absence for this day,shift,op
				
				//if this is a vacations shift, but is not approved...make text blue
				if (type.equals("Vacation") && approved.equals("false"))
				{
					this.setForeground(Color.BLUE);
					return;
				}
				
				//we are off - simply add the absence color and text string
				setOffShift(true, type, false);
				
				//since we changed this, kill this method
				return;
			}
		}
	}
	
	
	
	/**
	 * Comment rows are [id, shift, date, text]. The first match is applied without writing to the
	 * database.
	 */
	private void validateComment()
	{
		//look through all DB comments, make sure this is legit
		
		//get all comments
		Object[][] comments = BossOSchedule.main.getComments();
		
		for (int i = 0; i < comments.length; i++)
		{
			String id = comments[i][0].toString();
			String currentShift = comments[i][1].toString();
			String commentDate = comments[i][2].toString();
			String commentString = comments[i][3].toString();
			
			//see if this is the op, shift, and date we need
			if (id.matches(this.idNumber) && currentShift.equals(shift) && commentDate.equals(dateString))
			{
				//set the comment!
				setComment(commentString, true, false);
				return;
			}
		}
	}
	
	
	
	/**
	 * hasComment false hides the comment but keeps the passed text. The database is touched only
	 * when recordInDb is true.
	 */
	public void setComment(String commentText, boolean hasComment, boolean recordInDb)
	{
		//add or remove comment
		isComment = hasComment;
		
		//save the actual comment string
		this.comment = commentText;
		
		//adjust button text
		setTextString();
		
		//add or remove comment from DB
		if (recordInDb && hasComment)
		{
			//add the comment to the DB
			BossOSchedule.main.getDBAccess().addCommentEntry(lastName, firstName, idNumber, shift, dateString, commentText);
			//now also log the new comment!
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Comment Added", "Added comment to " + firstName + 
					" " + lastName + " on " + shift + " shift, " + dateString + "");
		}
		else if (recordInDb && hasComment == false)
		{
			//remove the comment from the DB
			BossOSchedule.main.getDBAccess().removeCommentEntry(idNumber, shift, dateString);
			//now also log the changed comment!
			BossOSchedule.main.getDBAccess().addLogEntry(Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), 
					BossOSchedule.main.getUserName(), BossOSchedule.main.getUserMachineName(), "Comment Removed", "Removed comment from " + firstName + 
					" " + lastName + " on " + shift + " shift, " + dateString + "");
		}
	}
	
	
	
	public BOSNonShiftSchedulePanel getSchedulePanel()
	{
		return schedulePanel;
	}
	
	
	
	
	
	private class MouseListen extends MouseAdapter
	{
		
		@Override
		public void mouseEntered(MouseEvent mouseEvent)
		{
			mouseX = mouseEvent.getXOnScreen();
			mouseY = mouseEvent.getYOnScreen();
			
			opDescriptionWindowTimer.start();
			
			//highlight the button
			setOpaque(true);
			setBackground(Constants.COLOR_HIGHLITE);
		}
		
		@Override
		public void mouseExited(MouseEvent mouseEvent)
		{
			if (mouseEvent.getComponent() == BOSNonShiftScheduleButton.this)
			{
				opDescriptionWindowTimer.stop();
				opDescriptionWindow.setVisible(false);
				
				//remove the highlight
				setOpaque(false);
				setBackground(Constants.COLOR_PRIMARY);
			}
		}
	}
	
	
	public String getIDNumber()
	{
		return idNumber;
	}
}
