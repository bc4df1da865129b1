/*
 * Month-view date chooser: a 7x7 GridLayout holds one row of weekday initials and 42 day buttons.
 * setCalButtonGrid fills a month, leaving cells before the first day and after the last one blank
 * and disabled, and highlights the chosen day. Clicking an enabled button moves the highlight
 * through setSelectedButton. getDayInt and getDayStr read the highlighted button's text. Months
 * passed in are zero-based like Calendar.MONTH and converted to 1-based for getDayOfWeek.
 */
package gov.velvetro.controls.daq.tools.JobEditor.pickers;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CalendarButtonGrid extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Created once when the class loads, so the no-argument constructor opens on that date, not on
	 * the date of construction.
	 */
	private static GregorianCalendar gregCal = new GregorianCalendar();
	private javax.swing.border.TitledBorder tldBorder = new TitledBorder(new EtchedBorder());
	private Font gridFont = new Font(null, Font.PLAIN, 12);
	private Font weekendFont = new Font(null, Font.BOLD, 12);
	private Color weekendBackColor;
	private Color weekendForeColor = Color.red;
	private Color selectedButtonBackColor = Color.cyan;
	/**
	 * Six week rows are needed because a 31-day month starting on Saturday spans cells 6 to 36,
	 * past the 35 that five rows would hold.
	 */
	private GridLayout grdLayout = new GridLayout(7, 7, 1, 1);
	private JButton[] arrButtons = new JButton[42];
	private Color panelColor;
	private JButton lastButtonPressed;
	private Color lastButtonBackColor;
	private String[] strMonths =
	{ "January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
			"November", "December" };

	public CalendarButtonGrid()
	{
		this(gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DATE), gregCal.get(Calendar.YEAR));
	}

	public CalendarButtonGrid(int month, int day, int year)
	{
		setLayout(grdLayout); // Set the layout.
		setBorder(tldBorder);
		panelColor = getBackground();
		weekendBackColor = new Color(panelColor.getRed() - 20, panelColor.getGreen() - 20, panelColor.getBlue() - 20);
		createCalButtonGrid();
		// Cell 41 can never hold a day (the latest a month can end is cell 6+31-1=36), so it seeds
		// the highlight and gives setSelectedButton a non-null previous button.
		lastButtonPressed = arrButtons[41];
		lastButtonBackColor = arrButtons[41].getBackground();
		setCalButtonGrid(month, day, year);
	}

	private void createCalButtonGrid()
	{
		String[] str =
		{ "S", "M", "T", "W", "T", "F", "S" };
		JLabel lbl;
		for (int i = 0; i <= 6; i++)
		{
			lbl = new JLabel(str[i]);
			if (i == 0 || i == 6)
			{
				lbl.setFont(weekendFont);
				lbl.setForeground(weekendForeColor);
			} else
				lbl.setFont(gridFont);
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
			add(lbl);
		}
		for (int i = 0; i < 42; i++)
		{
			arrButtons[i] = new JButton();
			arrButtons[i].setFont(gridFont);
			arrButtons[i].setBackground(panelColor);
			arrButtons[i].addActionListener(this);
			add(arrButtons[i]);
		}
		// Column 0 (Sunday) is cells 0, 7, ..., 35; the loop below covers column 6, cells 6
		// through 41.
		for (int i = 0; i < 36; i += 7)
		{
			arrButtons[i].setBackground(weekendBackColor);
			arrButtons[i].setForeground(weekendForeColor);
		}
		for (int i = 6; i < 42; i += 7)
		{
			arrButtons[i].setBackground(weekendBackColor);
			arrButtons[i].setForeground(weekendForeColor);
		}
	}

	public void setCalButtonGrid(int month, int day, int year)
	{
		// The weekday of the 1st (0 = Sunday) is also the count of leading blank cells: a 30-day
		// month starting Wednesday gives row 3, days 1-30 in cells 3-32, and cells 33-41 blank.
		int row = getDayOfWeek(month + 1, 1, year);
		int numeDays = getNumDaysInMonth(month, year);
		int lastday = row + numeDays;
		// Day is clamped so 31 in a 30-day month selects 30; a day below 1 matches no cell and
		// leaves the previous highlight in place.
		day = (day > numeDays) ? numeDays : day;
		tldBorder.setTitle(strMonths[month]);
		updateUI(); // redraw border since we changed title
		for (int i = 0; i < row; i++)
		{
			arrButtons[i].setText("");
			arrButtons[i].setEnabled(false);
		}
		for (int i = row; i < lastday; i++)
		{
			int j = i - row + 1;
			arrButtons[i].setText(String.valueOf(j));
			arrButtons[i].setEnabled(true);
			if (j == day)
				setSelectedButton(arrButtons[i]);
		}
		for (int i = lastday; i < 42; i++)
		{
			arrButtons[i].setText("");
			arrButtons[i].setEnabled(false);
		}
	}

	/**
	 * Throws NumberFormatException while the highlight is still on a blank cell.
	 */
	public int getDayInt()
	{
		return Integer.parseInt(lastButtonPressed.getText());
	}

	public String getDayStr()
	{
		return lastButtonPressed.getText();
	}

	/**
	 * The new button's own background (weekend shade or panel color) is saved before painting it
	 * cyan so it can be restored later; skipping a re-click keeps cyan from being saved as the
	 * original.
	 */
	private void setSelectedButton(JButton jbtnDate)
	{
		if (jbtnDate != lastButtonPressed)
		{
			lastButtonPressed.setBackground(lastButtonBackColor);
			lastButtonBackColor = jbtnDate.getBackground();
			lastButtonPressed = jbtnDate;
			lastButtonPressed.setBackground(selectedButtonBackColor);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		setSelectedButton((JButton) event.getSource());
	}

	/**
	 * Takes a 1-based month and returns 0 = Sunday to 6 = Saturday; January and February count as
	 * months 11 and 12 of the previous year, so for March 1 a=0 and m=1.
	 */
	public static int getDayOfWeek(int intMonth, int intDay, int intYear)
	{
		int a = (14 - intMonth) / 12;
		int y = intYear - a;
		int m = intMonth + 12 * a - 2;
		return (intDay + y + y / 4 - y / 100 + y / 400 + 31 * m / 12) % 7;
	}

	/**
	 * Unlike getDayOfWeek, the month here is zero-based and 1 means February; year 100 gives 28
	 * days and year 400 gives 29.
	 */
	public static int getNumDaysInMonth(int intMonth, int intYear)
	{
		int[] arrNumDays =
		{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int numDays = arrNumDays[intMonth];
		if (intMonth == 1)
		{
			if (intYear % 4 == 0 && ((intYear % 100 != 0) || (intYear % 400 == 0)))
				numDays = 29;
		}
		return numDays;
	}

}
