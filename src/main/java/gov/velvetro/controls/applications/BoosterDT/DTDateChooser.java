/*
 * Two calendars drive the dialog: date holds the chosen day, and shown holds the first day of the
 * month on display. fillDays rebuilds the whole grid from shown each time the arrow buttons move
 * it by a month. Pressing a day button writes shown's year and month plus that day into date, then
 * hides the dialog, which lets the modal setVisible call return.
 */
package gov.velvetro.controls.applications.BoosterDT;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Modal month calendar: the arrows change the month, pressing a day closes the dialog. setVisible
 * returns when the dialog closes; getDate gives the chosen day, or the starting date when the
 * dialog was closed without a choice.
 */
public class DTDateChooser extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * A copy, so the caller's calendar is left unchanged; getDate returns this object itself.
	 */
	private final GregorianCalendar date;
	/**
	 * Kept on day 1, so DAY_OF_WEEK gives the weekday the month starts on.
	 */
	private final GregorianCalendar shown;
	private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * One header row of weekday names above six week rows, which hold 42 cells.
	 */
	private final JPanel dayPanel = new JPanel(new GridLayout(7, 7));
	private final JButton previous = new JButton("<");
	private final JButton next = new JButton(">");

	public DTDateChooser(Frame owner, GregorianCalendar start) {
		super(owner, true);
		date = (GregorianCalendar) start.clone();
		shown = (GregorianCalendar) start.clone();
		shown.set(Calendar.DAY_OF_MONTH, 1);

		final JPanel top = new JPanel(new BorderLayout());
		previous.addActionListener(this);
		next.addActionListener(this);
		top.add(previous, BorderLayout.WEST);
		top.add(monthLabel, BorderLayout.CENTER);
		top.add(next, BorderLayout.EAST);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(dayPanel, BorderLayout.CENTER);
		fillDays();
		pack();
		setLocationRelativeTo(owner);
	}

	public GregorianCalendar getDate() {
		return date;
	}

	private void fillDays() {
		dayPanel.removeAll();
		// getShortWeekdays is indexed by the Calendar constants 1 to 7.
		final String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++)
			dayPanel.add(new JLabel(weekdays[d], SwingConstants.CENTER));
		// Blank cells before day 1: 0 when the month starts on Sunday, 6 when it starts on
		// Saturday.
		final int lead = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		for (int i = 0; i < lead; i++)
			dayPanel.add(new JLabel());
		final int days = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			final JButton b = new JButton(String.valueOf(day));
			b.setActionCommand(String.valueOf(day));
			b.addActionListener(this);
			// Highlights the chosen day only when shown is in the same month and year.
			if (day == date.get(Calendar.DAY_OF_MONTH) && shown.get(Calendar.MONTH) == date.get(Calendar.MONTH)
					&& shown.get(Calendar.YEAR) == date.get(Calendar.YEAR))
				b.setBackground(Color.CYAN);
			dayPanel.add(b);
		}
		// Pads the grid to 42 cells; a month starting on Saturday with 31 days uses 37 cells and
		// gets 5 blanks.
		for (int i = lead + days; i < 42; i++)
			dayPanel.add(new JLabel());
		monthLabel.setText(new DateFormatSymbols().getMonths()[shown.get(Calendar.MONTH)] + " " + shown.get(Calendar.YEAR));
		dayPanel.revalidate();
		dayPanel.repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == previous) {
			shown.add(Calendar.MONTH, -1);
			fillDays();
		} else if (e.getSource() == next) {
			shown.add(Calendar.MONTH, 1);
			fillDays();
		} else {
			// Only the year, month and day change; date keeps its time of day.
			date.set(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), Integer.parseInt(e.getActionCommand()));
			setVisible(false);
		}
	}
}
