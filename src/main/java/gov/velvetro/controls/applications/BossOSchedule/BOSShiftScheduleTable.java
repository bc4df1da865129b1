/*
 * Lays out a one-week shift grid in a GridBagLayout: a row of weekday names, a row of date labels,
 * and four shift bands (Owl, Day, Evening and Backup) made of BOSShiftSchedulePanel cells, with a
 * legend in the lower right. The constructor creates 24 panels in a fixed order that
 * populateWithOpsDataWeek depends on: indices 0-6 are Owl, 7-13 Day, 14-18 Evening and 19-23
 * Backup, and each band starts in the first weekday column. It also fills two lookup maps, one
 * from crew IDs and one from crew chief IDs, to the panel that shows them. Display options such as
 * absences, font size and crew labels go to every panel, followed by one repaint and validate of
 * the whole table.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BOSShiftScheduleTable extends JPanel {
	/**
	 * Maps a crew ID to its panel. Only the constructor fills it, and a lookup for an ID that was
	 * never put here returns null.
	 */
	private HashMap<Integer, BOSShiftSchedulePanel> scheduleCrewsPanelsHashMap;
	/**
	 * Maps a crew chief ID to its panel. It is separate from the crew map, so one number can point
	 * to different panels in the two maps: 21 is the first Owl panel here but the first Evening
	 * panel in the crew map.
	 */
	private HashMap<Integer, BOSShiftSchedulePanel> scheduleCrewChiefsPanelsHashMap;
	/**
	 * Public array. Changing the order or count of its entries breaks the index ranges used by
	 * populateWithOpsDataWeek and by the addItem calls in the constructor.
	 */
	public BOSShiftSchedulePanel[] schedulePanels;
	/**
	 * One date label per weekday column, with index 0 under the first header. The texts stay empty
	 * until setDateLabels runs.
	 */
	public BOSScheduleLabel[] scheduleDateLabels;
	/**
	 * Holds the last value passed to displayCrewLabels so that updateShiftLabels can apply it
	 * again. It is false until that first call.
	 */
	private boolean displayShiftLabels;
	
	
	public BOSShiftScheduleTable() {
		/* Sunday 20, Monday 2, Tuesday 5, Wednesday 8, Thursday 11, Friday 14, Saturday 17 */
		scheduleCrewsPanelsHashMap = new HashMap<Integer, BOSShiftSchedulePanel>();
		scheduleCrewChiefsPanelsHashMap = new HashMap<Integer, BOSShiftSchedulePanel>();
		displayShiftLabels = false;
		// Owl and Day get seven panels each, while Evening and Backup get five (counted 0-4), for
		// 24 in total.
		schedulePanels = new BOSShiftSchedulePanel[] {
			/*Owl Shifts*/
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 0, 0 }, 0, "Owl"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 0, 0 }, 1, "Owl"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 0, 0 }, 2, "Owl"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 0, 0 }, 3, "Owl"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 0, 0 }, 4, "Owl"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 0, 0 }, 5, "Owl"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 0, 1 }, 6, "Owl"),
			/*Day Shifts*/
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 1, 0 }, 0, "Day"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 1, 0 }, 1, "Day"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 1, 0 }, 2, "Day"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 1, 0 }, 3, "Day"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 1, 0 }, 4, "Day"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 1, 0 }, 5, "Day"), 
			new BOSShiftSchedulePanel(30, 30, new int[] { 1, 1, 1, 1 }, 6, "Day"),
			/*Evening Shifts*/
			new BOSShiftSchedulePanel(30, 30, new int[] {0, 1, 0, 0 }, 0, "Evening"), 
			new BOSShiftSchedulePanel(30, 30, new int[] {0, 1, 0, 0 }, 1, "Evening"), 
			new BOSShiftSchedulePanel(30, 30, new int[] {0, 1, 0, 0 }, 2, "Evening"), 
			new BOSShiftSchedulePanel(30, 30, new int[] {0, 1, 0, 0 }, 3, "Evening"), 
			new BOSShiftSchedulePanel(30, 30, new int[] {0, 1, 0, 0 }, 4, "Evening"), 
			/*Backup Shifts*/
			new BOSShiftSchedulePanel(30, 60, new int[] {1, 1, 1, 0 }, 0, "Backup"), 
			new BOSShiftSchedulePanel(30, 60, new int[] {1, 1, 1, 0 }, 1, "Backup"), 
			new BOSShiftSchedulePanel(30, 60, new int[] {1, 1, 1, 0 }, 2, "Backup"),
			new BOSShiftSchedulePanel(30, 60, new int[] {1, 1, 1, 0 }, 3, "Backup"), 
			new BOSShiftSchedulePanel(30, 60, new int[] {1, 1, 1, 0 }, 4, "Backup"),
		};
		
		scheduleDateLabels = new BOSScheduleLabel[] {
				new BOSScheduleLabel(30, 20, new int[] {0, 1, 0, 0}, "", false),
				new BOSScheduleLabel(30, 20, new int[] {0, 1, 0, 0}, "", false),
				new BOSScheduleLabel(30, 20, new int[] {0, 1, 0, 0}, "", false),
				new BOSScheduleLabel(30, 20, new int[] {0, 1, 0, 0}, "", false),
				new BOSScheduleLabel(30, 20, new int[] {0, 1, 0, 0}, "", false),
				new BOSScheduleLabel(30, 20, new int[] {0, 1, 0, 0}, "", false),
				new BOSScheduleLabel(30, 20, new int[] {0, 1, 0, 1}, "", false),
		};
		
		
		// A matte border painted in the panel's own background color acts as a 10-pixel margin
		// around the grid.
		this.setBorder(BorderFactory.createMatteBorder(10, 10, 10, 10, this.getBackground()));
		this.setLayout(new GridBagLayout());
		// Row 0 holds the weekday headers, each three grid columns wide, starting at column 2 with
		// Monday and ending at column 20 with Sunday. Columns 0-1 are left for the band labels,
		// and zero weights keep the header rows from taking extra space.
		addItem(new BOSScheduleLabel(30, 20, new int[] {1, 1, 0, 0}, "Monday", false), 2, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(new BOSScheduleLabel(30, 20, new int[] {1, 1, 0, 0}, "Tuesday", false), 5, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(new BOSScheduleLabel(30, 20, new int[] {1, 1, 0, 0}, "Wednesday", false), 8, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(new BOSScheduleLabel(30, 20, new int[] {1, 1, 0, 0}, "Thursday", false), 11, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(new BOSScheduleLabel(30, 20, new int[] {1, 1, 0, 0}, "Friday", false), 14, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(new BOSScheduleLabel(30, 20, new int[] {1, 1, 0, 0}, "Saturday", false), 17, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(new BOSScheduleLabel(30, 20, new int[] {1, 1, 0, 1}, "Sunday", false), 20, 0, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		// Each date label goes in row 1 at the same x as its header, so scheduleDateLabels[i] sits
		// under the i-th weekday counted from Monday.
		addItem(scheduleDateLabels[0], 2, 1, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(scheduleDateLabels[1], 5, 1, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(scheduleDateLabels[2], 8, 1, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(scheduleDateLabels[3], 11, 1, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(scheduleDateLabels[4], 14, 1, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(scheduleDateLabels[5], 17, 1, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		addItem(scheduleDateLabels[6], 20, 1, 3, 1, 0, 0, GridBagConstraints.HORIZONTAL);
		// Band labels fill columns 0-1: Owls take rows 2-4, Days 5-7, Eves 8-10 and Backup 11-16
		// (height 6). Only these labels pass true as the last argument.
		addItem(new BOSScheduleLabel(20, 30, new int[] {1, 1, 0, 0}, "Owls", true), 0, 2, 2, 3, 0, 25, GridBagConstraints.VERTICAL);
		addItem(new BOSScheduleLabel(20, 30, new int[] {1, 1, 1, 0}, "Days", true), 0, 5, 2, 3, 0, 25, GridBagConstraints.VERTICAL);
		addItem(new BOSScheduleLabel(20, 30, new int[] {0, 1, 0, 0}, "Eves", true), 0, 8, 2, 3, 0, 25, GridBagConstraints.VERTICAL);
		addItem(new BOSScheduleLabel(20, 30, new int[] {1, 1, 1, 0}, "Backup", true), 0, 11, 2, 6, 0, 25, GridBagConstraints.VERTICAL);                                                                                           
		// Each panel takes the 3x3 block under its weekday and is registered in both maps. Weights
		// of 50 and 20 share out extra space among the panels, while the zero-weight label columns
		// keep their size.
		addItem(schedulePanels[0], 2, 2, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(0, schedulePanels[0]);
		scheduleCrewChiefsPanelsHashMap.put(21, schedulePanels[0]);
		addItem(schedulePanels[1], 5, 2, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(1, schedulePanels[1]);
		scheduleCrewChiefsPanelsHashMap.put(22, schedulePanels[1]);
		addItem(schedulePanels[2], 8, 2, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(30, schedulePanels[2]);
		scheduleCrewChiefsPanelsHashMap.put(23, schedulePanels[2]);
		addItem(schedulePanels[3], 11, 2, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(31, schedulePanels[3]);
		scheduleCrewChiefsPanelsHashMap.put(24, schedulePanels[3]);
		addItem(schedulePanels[4], 14, 2, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(32, schedulePanels[4]);
		scheduleCrewChiefsPanelsHashMap.put(25, schedulePanels[4]);
		addItem(schedulePanels[5], 17, 2, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(33, schedulePanels[5]);
		scheduleCrewChiefsPanelsHashMap.put(19, schedulePanels[5]);
		addItem(schedulePanels[6], 20, 2, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(34, schedulePanels[6]);
		scheduleCrewChiefsPanelsHashMap.put(20, schedulePanels[6]);
		addItem(schedulePanels[7], 2, 5, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(7, schedulePanels[7]);
		scheduleCrewChiefsPanelsHashMap.put(7, schedulePanels[7]);
		addItem(schedulePanels[8], 5, 5, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(8, schedulePanels[8]);
		scheduleCrewChiefsPanelsHashMap.put(8, schedulePanels[8]);
		addItem(schedulePanels[9], 8, 5, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(16, schedulePanels[9]);
		scheduleCrewChiefsPanelsHashMap.put(30, schedulePanels[9]);
		addItem(schedulePanels[10], 11, 5, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(17, schedulePanels[10]);
		scheduleCrewChiefsPanelsHashMap.put(31, schedulePanels[10]);
		addItem(schedulePanels[11], 14, 5, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(18, schedulePanels[11]);
		scheduleCrewChiefsPanelsHashMap.put(32, schedulePanels[11]);
		// The Saturday and Sunday Day panels span four rows (5-8) with weightx 0, where the panels
		// beside them span three rows with weightx 50.
		addItem(schedulePanels[12], 17, 5, 3, 4, 0, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(5, schedulePanels[12]);
		scheduleCrewChiefsPanelsHashMap.put(5, schedulePanels[12]);
		addItem(schedulePanels[13], 20, 5, 3, 4, 0, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(6, schedulePanels[13]);
		scheduleCrewChiefsPanelsHashMap.put(6, schedulePanels[13]);
		addItem(schedulePanels[14], 2, 8, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(21, schedulePanels[14]);
		scheduleCrewChiefsPanelsHashMap.put(14, schedulePanels[14]);
		addItem(schedulePanels[15], 5, 8, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(22, schedulePanels[15]);
		scheduleCrewChiefsPanelsHashMap.put(15, schedulePanels[15]);
		addItem(schedulePanels[16], 8, 8, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(23, schedulePanels[16]);
		scheduleCrewChiefsPanelsHashMap.put(16, schedulePanels[16]);
		addItem(schedulePanels[17], 11, 8, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(24, schedulePanels[17]);
		scheduleCrewChiefsPanelsHashMap.put(10, schedulePanels[17]);
		addItem(schedulePanels[18], 14, 8, 3, 3, 50, 20, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(25, schedulePanels[18]);
		scheduleCrewChiefsPanelsHashMap.put(11, schedulePanels[18]);
		// The legend covers columns 17-22 and rows 8-16. That is the area under Saturday and
		// Sunday where the Evening and Backup bands have no panels.
		addItem(new BOSShiftScheduleLegend(30, 30, new int[] {0, 1, 0, 0}), 17, 8, 6, 9, 50, 20, GridBagConstraints.BOTH);
		// Backup panels are six rows tall (11-16) with weighty 40, twice the other bands. They
		// were built with 60 as the second constructor argument instead of 30.
		addItem(schedulePanels[19], 2, 11, 3, 6, 50, 40, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(14, schedulePanels[19]);
		scheduleCrewChiefsPanelsHashMap.put(28, schedulePanels[19]);
		addItem(schedulePanels[20], 5, 11, 3, 6, 50, 40, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(15, schedulePanels[20]);
		scheduleCrewChiefsPanelsHashMap.put(29, schedulePanels[20]);
		addItem(schedulePanels[21], 8, 11, 3, 6, 50, 40, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(9, schedulePanels[21]);
		scheduleCrewChiefsPanelsHashMap.put(9, schedulePanels[21]);
		// This panel is registered under two chief IDs, 9 and 2. The last Backup panel likewise
		// takes two crew IDs, 11 and 4.
		scheduleCrewChiefsPanelsHashMap.put(2, schedulePanels[21]);
		addItem(schedulePanels[22], 11, 11, 3, 6, 50, 40, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(10, schedulePanels[22]);
		scheduleCrewChiefsPanelsHashMap.put(3, schedulePanels[22]);
		addItem(schedulePanels[23], 14, 11, 3, 6, 50, 40, GridBagConstraints.BOTH);
		scheduleCrewsPanelsHashMap.put(11, schedulePanels[23]);
		scheduleCrewsPanelsHashMap.put(4, schedulePanels[23]);
		scheduleCrewChiefsPanelsHashMap.put(4, schedulePanels[23]);
	}
	
	/**
	 * Refills the panels for the week beginning at weekInQuestion. Each band walks forward one day
	 * per panel and asks BOSShiftCalculator for that date's people on that shift. Cloning leaves
	 * the caller's Calendar unchanged, and a fresh clone per band restarts each band at day 0. For
	 * example, panel 16 is Evening index 2, so it gets the people for weekInQuestion plus 2 days.
	 */
	public void populateWithOpsDataWeek(Calendar weekInQuestion) {
		clearTable();
		Calendar dateClone = (Calendar) weekInQuestion.clone();
		
		for(int i = 0; i < 7; i++) {
			schedulePanels[i].addOpsMembers(BOSShiftCalculator.getShiftPeople(dateClone, "Owl"));
			dateClone.add(Calendar.DAY_OF_MONTH, 1);
		}//for ends
		
		dateClone = (Calendar) weekInQuestion.clone();
		for(int i = 7; i < 14; i++) {
			schedulePanels[i].addOpsMembers(BOSShiftCalculator.getShiftPeople(dateClone, "Day"));
			dateClone.add(Calendar.DAY_OF_MONTH, 1);
		}//for ends
		
		dateClone = (Calendar) weekInQuestion.clone();
		// Only five Evening dates are filled (indices 14-18), one for each Evening panel.
		for(int i = 14; i < 19; i++) {
			schedulePanels[i].addOpsMembers(BOSShiftCalculator.getShiftPeople(dateClone, "Evening"));
			dateClone.add(Calendar.DAY_OF_MONTH, 1);
		}//for ends
		
		dateClone = (Calendar) weekInQuestion.clone();
		for(int i = 19; i < 24; i++) {
			schedulePanels[i].addOpsMembers(BOSShiftCalculator.getShiftPeople(dateClone, "Backup"));
			dateClone.add(Calendar.DAY_OF_MONTH, 1);
		}//for ends
		
				
		// Repaint and validate so the table lays out again around the panels' new content.
		repaint();
		validate();
	}
	
	/**
	 * Writes seven dates into the date labels. Label i gets the week start returned by
	 * BossOSchedule.main.getWeekStartDate, plus i days, formatted with Constants.DATE_FORMAT.
	 * tmpDate is reset to the start on every pass, so the additions do not pile up: label 3 shows
	 * start plus 3 days, not start plus 0+1+2+3.
	 */
	public void setDateLabels(Calendar weekInQuestion) {
		Calendar tmpDate = Calendar.getInstance();
		for(int i = 0; i < scheduleDateLabels.length; i++) {
			String k = "";
			tmpDate.setTime((BossOSchedule.main.getWeekStartDate(weekInQuestion)).getTime());
			tmpDate.add(Calendar.DAY_OF_MONTH, i) ;
			k = Constants.DATE_FORMAT.format(tmpDate.getTime());
			scheduleDateLabels[i].setText(k);
		}
	}
	
	public void clearTable() {
		for(int i = 0; i < schedulePanels.length; i++) {
			schedulePanels[i].clearPanel();
		}
	}

	/**
	 * Returns the panel registered for a crew chief ID, or null if the constructor never mapped
	 * that ID.
	 */
	public BOSShiftSchedulePanel getCrewChiefSchedulePanelMapping(int CrewChiefID) {
		return scheduleCrewChiefsPanelsHashMap.get(CrewChiefID);
	}
	 
	/**
	 * Same lookup as above, but against the crew map.
	 */
	public BOSShiftSchedulePanel getCrewSchedulePanelMapping(int crewID) {
		return scheduleCrewsPanelsHashMap.get(crewID);
	}
	
	/**
	 * Places a component at grid cell (x, y), spanning width by height cells, with the given
	 * weights and fill mode. A new GridBagConstraints is built on each call, so no setting carries
	 * over from one component to the next.
	 */
	private void addItem(Component p, int x, int y, int width, int height, double weightx, double weighty, int CONSTRAINT) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.gridheight = height;
		c.weightx = weightx;
		c.weighty = weighty;
		c.fill = CONSTRAINT; 
		add(p, c);
	}//addItem ends
	
	/**
	 * Forwards to every panel, then repaints and re-lays out the table once rather than once per
	 * panel.
	 */
	public void hideAbsences() {
		for(int i = 0; i < schedulePanels.length; i++) {
			schedulePanels[i].hideAbsences();
		}//for ends
		this.repaint();
		this.validate();
	}//hideAbsences ends
	
	public void showAbsences() {
		for(int i = 0; i < schedulePanels.length; i++) {
			schedulePanels[i].showAbsences();
		}//for ends
		this.repaint();
		this.validate();		
	}//showAbsences ends
	
	/**
	 * The size is passed unchanged to all 24 panels.
	 */
	public void changeFontSize(int font) {
		for(int i = 0; i < schedulePanels.length; i++) {
			schedulePanels[i].changeFontSize(font);
		}//for ends
		this.repaint();
		this.validate();		
	}//changeFontSize ends
	
	/**
	 * Stores the choice before forwarding it, so updateShiftLabels can apply the same value later.
	 */
	public void displayCrewLabels(boolean showLabels) {
		displayShiftLabels = showLabels;
		for(int i = 0; i < schedulePanels.length; i++) {
			schedulePanels[i].displayCrewLabels(showLabels);
		}//for ends
		this.repaint();
		this.validate();	
	}//displayCrewLabels ends
	
	/**
	 * Applies the last crew-label setting (false if none was ever given) to every panel again.
	 */
	public void updateShiftLabels() {
		displayCrewLabels(displayShiftLabels);
	}
}//class BOSShiftScheduleTable ends
