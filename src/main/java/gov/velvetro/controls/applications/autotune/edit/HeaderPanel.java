package gov.velvetro.controls.applications.autotune.edit;

import gov.velvetro.controls.applications.autotune.edit.model.ControlFileModel;
import gov.velvetro.controls.daq.events.DataEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor tab for the control file header. The file name and the data event can be edited; id,
 * author, creation time, parent and autogen are shown as the model holds them.
 */
public class HeaderPanel extends JPanel {

	static final long serialVersionUID = 1L;

	/**
	 * The autotune.dateFormat system property must be set before this class is initialized.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(System.getProperty("autotune.dateFormat"));

	private final ControlFileModel model;
	private final JLabel fileIdLabel = new JLabel();
	private final JTextField fileNameText = new JTextField(30);
	private final JLabel authorLabel = new JLabel();
	private final JLabel createTimeLabel = new JLabel();
	private final JLabel parentLabel = new JLabel();
	private final JLabel autogenLabel = new JLabel();
	private final JLabel dataEventLabel = new JLabel();

	public HeaderPanel(final ControlFileModel model) {

		setName("Header");

		this.model = model;

		// Any header change made outside this panel is shown again.
		model.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				update();
			}
		});

		// The name is taken on Enter and when the field loses focus.
		fileNameText.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				commitFileName();
			}
		});
		fileNameText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent event) {
				commitFileName();
			}
		});

		final JButton dataEventButton = new JButton("Change...");
		dataEventButton.setToolTipText("Choose the data event of the control file");
		dataEventButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// null means the chooser was cancelled.
				final DataEvent dataEvent = DataEventChooser.showDialog(HeaderPanel.this, "Data Event", model.getDataEvent());
				if (dataEvent != null) model.setDataEvent(dataEvent);
			}
		});

		setLayout(new GridBagLayout());
		addRow(0, "File ID", fileIdLabel, null);
		addRow(1, "File Name", fileNameText, null);
		addRow(2, "Author", authorLabel, null);
		addRow(3, "Created", createTimeLabel, null);
		addRow(4, "Parent", parentLabel, null);
		addRow(5, "Autogen", autogenLabel, null);
		addRow(6, "Data Event", dataEventLabel, dataEventButton);

		// An empty filler takes the spare height, keeping the rows at the top.
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.gridwidth = 3;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		add(new JPanel(), gbc);

		update();
	}

	private void addRow(final int row, final String label, final JComponent value, final JComponent button) {
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0;
		add(new JLabel(label), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(value, gbc);
		if (button != null) {
			gbc.gridx = 2;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			add(button, gbc);
		}
	}

	private void commitFileName() {
		final String name = fileNameText.getText().trim();
		if (!name.equals(model.getFileName())) model.setFileName(name);
	}

	private void update() {
		fileIdLabel.setText(String.valueOf(model.getFileId()));
		// Text being typed is not replaced by the model's older value.
		if (!fileNameText.hasFocus()) fileNameText.setText(model.getFileName());
		authorLabel.setText(model.getAuthor());
		createTimeLabel.setText(model.getCreateTime() == null ? "" : dateFormat.format(model.getCreateTime()));
		parentLabel.setText(String.valueOf(model.getParent()));
		autogenLabel.setText(model.getAutogen() ? "Yes" : "No");
		dataEventLabel.setText(model.getDataEvent() == null ? "" : model.getDataEvent().toString());
	}
}
