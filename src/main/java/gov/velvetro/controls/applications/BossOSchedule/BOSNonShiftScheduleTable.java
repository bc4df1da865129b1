/*
 * Weekly grid of the non-shift schedule built with GridBagLayout: day names in row 0, dates in row
 * 1, and one schedule panel per day from row 2 down, each day three grid columns wide from column
 * 2. The Monday to Friday panels span 15 rows, while Saturday and Sunday span 6, which leaves rows
 * 8 to 16 beneath them for the legend. Callers fill the grid with setDateLabels and
 * populateWithOpsDataWeek and empty it with clearTable.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class BOSNonShiftScheduleTable extends JPanel
{

	/**
	 * Index 0 is Monday and index 6 is Sunday; the populate and clear loops walk this order, so it
	 * must stay aligned with scheduleDateLabels.
	 */
	public BOSNonShiftSchedulePanel[] schedulePanels = {
			new BOSNonShiftSchedulePanel(30, 450, new int[]{1,1,1,0}, 0, "Monday"),
			new BOSNonShiftSchedulePanel(30, 450, new int[]{1,1,1,0}, 1, "Tuesday"),
			new BOSNonShiftSchedulePanel(30, 450, new int[]{1,1,1,0}, 2, "Wednesday"),
			new BOSNonShiftSchedulePanel(30, 450, new int[]{1,1,1,0}, 3, "Thursday"),
			new BOSNonShiftSchedulePanel(30, 450, new int[]{1,1,1,0}, 4, "Friday"),
			new BOSNonShiftSchedulePanel(30, 180, new int[]{1,1,1,0}, 5, "Saturday"),
			new BOSNonShiftSchedulePanel(30, 180, new int[]{1,1,1,1}, 6, "Sunday")
	};
	
	public BOSScheduleLabel[] scheduleDateLabels = {
			new BOSScheduleLabel(30, 20, new int[]{0,1,0,0}, "", false),
			new BOSScheduleLabel(30, 20, new int[]{0,1,0,0}, "", false),
			new BOSScheduleLabel(30, 20, new int[]{0,1,0,0}, "", false),
			new BOSScheduleLabel(30, 20, new int[]{0,1,0,0}, "", false),
			new BOSScheduleLabel(30, 20, new int[]{0,1,0,0}, "", false),
			new BOSScheduleLabel(30, 20, new int[]{0,1,0,0}, "", false),
			new BOSScheduleLabel(30, 20, new int[]{0,1,0,1}, "", false)
	};
	
	public BOSNonShiftScheduleTable()
	{
		// Constructor
		setBorder(BorderFactory.createMatteBorder(11,10,10,10,getBackground()));
		setLayout(new GridBagLayout());
	
		// Add day label
		addItem(new BOSScheduleLabel(30, 20, new int[]{1,1,0,0}, "Monday", false), 2, 0, 3, 1, 0, 0, 2);
		addItem(new BOSScheduleLabel(30, 20, new int[]{1,1,0,0}, "Tuesday", false), 5, 0, 3, 1, 0, 0, 2);
		addItem(new BOSScheduleLabel(30, 20, new int[]{1,1,0,0}, "Wednesday", false), 8, 0, 3, 1, 0, 0, 2);
		addItem(new BOSScheduleLabel(30, 20, new int[]{1,1,0,0}, "Thursday", false), 11, 0, 3, 1, 0, 0, 2);
		addItem(new BOSScheduleLabel(30, 20, new int[]{1,1,0,0}, "Friday", false), 14, 0, 3, 1, 0, 0, 2);
		addItem(new BOSScheduleLabel(30, 20, new int[]{1,1,0,0}, "Saturday", false), 17, 0, 3, 1, 0, 0, 2);
		addItem(new BOSScheduleLabel(30, 20, new int[]{1,1,0,1}, "Sunday", false), 20, 0, 3, 1, 0, 0, 2);
		
		// Add dates label
		addItem(scheduleDateLabels[0], 2, 1, 3, 1, 0, 0, 2);
		addItem(scheduleDateLabels[1], 5, 1, 3, 1, 0, 0, 2);
		addItem(scheduleDateLabels[2], 8, 1, 3, 1, 0, 0, 2);
		addItem(scheduleDateLabels[3], 11, 1, 3, 1, 0, 0, 2);
		addItem(scheduleDateLabels[4], 14, 1, 3, 1, 0, 0, 2);
		addItem(scheduleDateLabels[5], 17, 1, 3, 1, 0, 0, 2);
		addItem(scheduleDateLabels[6], 20, 1, 3, 1, 0, 0, 2);
		
		// Add assignment label
		addItem(new BOSScheduleLabel(20, 180, new int[]{1,1,1,0}, "Days", true), 0, 2, 2, 15, 0, 25, 3);
		
		// Add schedule panels
		addItem(schedulePanels[0], 2, 2, 3, 15, 50, 100, 1);
		addItem(schedulePanels[1], 5, 2, 3, 15, 50, 100, 1);
		addItem(schedulePanels[2], 8, 2, 3, 15, 50, 100, 1);
		addItem(schedulePanels[3], 11, 2, 3, 15, 50, 100, 1);
		addItem(schedulePanels[4], 14, 2, 3, 15, 50, 100, 1);
		
		// Add legend to grid
		
		addItem(new BOSNonShiftScheduleLegend(60, 270, new int[]{0,1,0,0}), 17, 8, 6, 9, 50, 60, 1);
		addItem(schedulePanels[5], 17, 2, 3, 6, 50, 40, 1);
		addItem(schedulePanels[6], 20, 2, 3, 6, 50, 40, 1);		
	}
	
	
	public void setDateLabels(Calendar pWeek)
	{
		// Updates date labels
		Calendar schedDate = Calendar.getInstance();
		for(int idx = 0; idx < scheduleDateLabels.length; idx++)
		{
			// Each pass resets to the week start before adding idx days, so label idx shows start
			// plus idx; Calendar.add carries the change over month and year ends.
			schedDate.setTime(BossOSchedule.main.getWeekStartDate(pWeek).getTime());
			schedDate.add(Calendar.DATE, idx);
			scheduleDateLabels[idx].setText(Constants.DATE_FORMAT.format(schedDate.getTime()));
		}
	}
	
	
	public void populateWithOpsDataWeek(Calendar pWeek)
	{
		// Populates schedule panels with assigned people.
		Calendar schedDate = (Calendar)pWeek.clone();
		for(int idx = 0; idx < schedulePanels.length; idx++)
		{
			schedulePanels[idx].addOpsMembers(BOSShiftCalculator.getNonShiftPeople(schedDate));
			schedDate.add(Calendar.DATE, 1);
		}
	}
	
	
	public void clearTable()
	{
		// Clears schedule panels
		for(int i = 0; i < schedulePanels.length; i++)
		{
			schedulePanels[i].clearPanel();
		}
	}
	
	
	private void addItem(Component pComp, int x, int y, int w, int h, double wx, double wy, int fill)
	{
		// Utility method
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.weightx = wx;
		gbc.weighty = wy;
		gbc.fill = fill;
		
		add(pComp, gbc);
	}
}
