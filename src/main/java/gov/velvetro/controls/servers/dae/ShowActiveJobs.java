/*
 * Shows the data schedulers that a DaqUser reports as active, in a Swing window where the user can
 * stop one or reload the list. refreshJobList reads the scheduler array in pairs and wraps each
 * pair in a JobListEntry, which holds the scheduler for stopping and the description strings for
 * display. JobListCellRenderer turns each description into an HTML block with a bold heading, a
 * second line and a four-row table. The constructor must build the model and list before it calls
 * refreshJobList. The Stop, Refresh and Exit listeners all act on the same shared model and list
 * fields.
 */
package gov.velvetro.controls.servers.dae;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class displays a dialog that shows the currently active jobs, and allows
 * those jobs to be deleted.
 */

public class ShowActiveJobs extends JFrame {

	private static final long serialVersionUID = 4561974523689469748L;

	/**
	 * Serves as the frame title and as the title of every error dialog this class shows.
	 */
	static final String title = "Active Jobs";

	DaqUser daqUser;

	/**
	 * The list sits in grid row 0 with weights of 1.0, so it takes all spare space. The buttons
	 * sit in row 1 with zero weights and only stretch sideways. The same constraints object can be
	 * changed and reused because setConstraints keeps its own copy.
	 */
	public ShowActiveJobs(DaqUser daqUser) {
		super(title);
		this.daqUser = daqUser;
		this.setLocation(60, 60);
		this.setSize(700, 500);
		layout = new GridBagLayout();
		cPane = getContentPane();
		cPane.setLayout(layout);
		model = new DefaultListModel<Object>();
		jobList = new JList<Object>(model);
		// 160 pixels gives each entry room for the heading, the second line and the four table
		// rows.
		jobList.setFixedCellHeight(160);
		jobListCellRenderer = new JobListCellRenderer();
		jobList.setCellRenderer(jobListCellRenderer);
		scrollPane = new JScrollPane(jobList);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		layout.setConstraints(scrollPane, c);
		cPane.add(scrollPane);
		buttonPanel = new JPanel();
		stopButton = new JButton("Stop Job");
		refreshButton = new JButton("Refresh List");
		exitButton = new JButton("Exit");
		buttonPanel.add(stopButton);
		buttonPanel.add(refreshButton);
		buttonPanel.add(exitButton);
		stopButton.addActionListener(new StopJobActionListener());
		refreshButton.addActionListener(new RefreshListActionListener());
		exitButton.addActionListener(new ExitActionListener(this));
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(buttonPanel, c);
		cPane.add(buttonPanel);
		// This has to come last, since it fills the model and selects in the list built above.
		refreshJobList();
	}

	/**
	 * Rebuilds the list from scratch. If the lookup fails, it shows an error dialog and leaves the
	 * list empty, so no entries from before the failure stay on screen.
	 */
	void refreshJobList() {
		Object[] schedulerData;
		try {
			schedulerData = daqUser.getActiveSchedulers();
		} catch (Exception e) {
			schedulerData = new Object[] {};
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Unable to retrieve jobs: " + e, title,
					JOptionPane.ERROR_MESSAGE);
		}
		model.removeAllElements();
		// Entries come in pairs: the scheduler followed by its description
		for (int i = 0; i < schedulerData.length; i += 2)
			model.addElement(new JobListEntry((DataSchedulerInterface) schedulerData[i],
					(String[]) schedulerData[i + 1]));
		// Selecting the first entry gives Stop a target right away. For example, an array of
		// length 4 gives two entries and index 0 is selected; an empty array gives no selection.
		if (model.size() > 0)
			jobList.setSelectedIndex(0);
	}

	/**
	 * Swing calls this for each visible row and reuses the one label it returns, so every property
	 * is set again on each call.
	 */
	class JobListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -2714997592841978318L;

		public JobListCellRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// These labels go next to description[2] to description[5], so each description array
			// needs at least six elements.
			String[] inputs = { "Source", "Disposition", "Item", "Event" };
			String[] description = ((JobListEntry) value).getDescription();
			StringBuffer stuff = new StringBuffer("<html>");
			stuff.append("<b>");
			stuff.append(description[0]);
			stuff.append("</b>");
			stuff.append("<p>");
			stuff.append(description[1]);
			stuff.append("<p>");
			stuff.append("<table border=1 cellspacing=1 cellpadding=1>");
			for (int i = 0; i < inputs.length; i++) {
				stuff.append("<tr>");
				stuff.append("<td>");
				stuff.append(inputs[i]);
				stuff.append("</td>");
				stuff.append("<td>");
				stuff.append(description[i + 2]);
				stuff.append("</td>");
				stuff.append("</tr>");
			}
			stuff.append("</table>");
			stuff.append("</html>");
			setFont(new Font("Serif", Font.PLAIN, 12));
			setForeground(Color.BLACK);
			setText(stuff.toString());
			// Light gray marks the selected row, and white marks the others.
			setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
			return this;
		}

	}

	/**
	 * Pairs a scheduler with its display strings, so a selected row leads straight back to the
	 * scheduler it shows.
	 */
	class JobListEntry {

		DataSchedulerInterface scheduler;
		String[] jobDescription;

		public JobListEntry(DataSchedulerInterface scheduler, String[] jobDescription) {
			this.scheduler = scheduler;
			this.jobDescription = jobDescription;
		}

		public DataSchedulerInterface getScheduler() {
			return scheduler;
		}

		public String[] getDescription() {
			return jobDescription;
		}

	}

	/**
	 * Stops the selected job by calling cancelDataCollection with the fixed argument -3.
	 */
	class StopJobActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			int index = jobList.getSelectedIndex();
			// An index of -1 means nothing is selected, so the click does nothing.
			if (index != -1) {
				DataSchedulerInterface scheduler = ((JobListEntry) model.getElementAt(index))
						.getScheduler();
				try {
					scheduler.cancelDataCollection(-3);
					// The row is removed only if the cancel call returns normally. A failed cancel
					// leaves the row and shows a dialog instead.
					model.removeElementAt(index);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null, "Error stopping job: " + ex, title,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}

	}

	class RefreshListActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			refreshJobList();
		}

	}

	/**
	 * Only hides the frame it was given. The frame is not disposed, so it can be shown again with
	 * its list as it was.
	 */
	class ExitActionListener implements ActionListener {

		JFrame frame;

		public ExitActionListener(JFrame frame) {
			this.frame = frame;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			frame.setVisible(false);
		}

	}

	GridBagLayout layout;
	Container cPane;
	JScrollPane scrollPane;
	JList<Object> jobList;
	JPanel buttonPanel;
	JButton stopButton;
	JButton refreshButton;
	JButton exitButton;
	JobListCellRenderer jobListCellRenderer;
	/**
	 * The raw type lets refreshJobList add JobListEntry objects, and the listeners read them back
	 * by casting.
	 */
	@SuppressWarnings("rawtypes")
	DefaultListModel model;

}
