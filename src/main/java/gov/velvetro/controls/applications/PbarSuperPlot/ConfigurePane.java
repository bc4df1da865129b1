/*
 * Builds a Swing form for one plot definition and keeps every setting in a single Properties
 * object, keyed by the string constants at the end of the class. That object is handed to the
 * parent window for plotting and stored as text in the plots table. Control flows through
 * actionPerformed: editing a single field writes one key, while the Plot and Save buttons first
 * call checkInput to copy the whole form into the Properties before handing off to the parent or
 * to saveAction. loadProperties goes the other way, adopting a Properties object and pushing its
 * values back into the widgets. The owner name comes from the user.name system property and scopes
 * every save and delete query, while series-row visibility lives in a static flag shared by all
 * instances.
 */
package gov.velvetro.controls.applications.PbarSuperPlot;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Four-column GridBagLayout form: columns 0 and 2 hold labels, columns 1 and 3 hold inputs. The
 * pane is its own ActionListener and tells controls apart only by their action command strings.
 * ADBS, used for every query, reaches this class through DbServer.Constants.
 */
public class ConfigurePane extends JPanel
		implements ActionListener, DbServer.Constants {

	/**
	 * Lays out and wires the whole form through init; theParent stays null here, and it is the
	 * only object that the plot, save and delete actions report to.
	 */
	public ConfigurePane() {
		super(new GridBagLayout());
		init();
	}

	/**
	 * Runs the no-arg constructor first, so every widget is laid out and listened to before the
	 * parent is recorded.
	 */
	public ConfigurePane(PbarSuperPlotMain spem) {
		this();
		theParent = spem;
	}

	/**
	 * Meant to run once per instance: each call registers this pane as listener again, so a second
	 * call would make every control fire its command twice.
	 */
	public void init() {
		// Falls back to unnamed when user.name is missing or empty, so owner is non-empty after
		// init and can be matched by loadProperties and the SQL filters.
		owner = System.getProperty("user.name");
		if (owner == null || owner.equals(""))
			owner = "unnamed";

		// Grouping makes the four range radio buttons mutually exclusive; none is selected at
		// start, so RG_SELECT stays unset until the user picks one or loadProperties selects one.
		bgrange.add(rbstore);
		bgrange.add(rblast100);
		bgrange.add(rblast500);
		bgrange.add(rblast1000);

		// cbx has no field initializer and is first created here; cby already holds a
		// field-initialized instance that is replaced, so only the instances built here are laid
		// out and heard. Each addActionListener and setActionCommand pair lets actionPerformed
		// know the source by its command string.
		cbx = new JTextField();
		cby = new JTextField();
		cbx.addActionListener(this);
		cby.addActionListener(this);
		cbx.setActionCommand(COM43_CBX);
		cby.setActionCommand(COM44_CBY);

		// The all-transfers box drives the fifteen transfer boxes through setAllTransferSelection;
		// its own state is never written to the Properties.
		ckAll.addActionListener(this);
		ckAll.setActionCommand(COM45_ALL);

		// One Dimension of 220 by 18 pixels gives these text fields the same preferred size, so
		// GridBagLayout starts the input columns from a common width.
		Dimension dt = new Dimension(220, 18);
		tfname.setPreferredSize(dt);
		tfxtitle.setPreferredSize(dt);
		tf1.setPreferredSize(dt);
		tf1min.setPreferredSize(dt);
		tf2.setPreferredSize(dt);
		tf2min.setPreferredSize(dt);
		tf4.setPreferredSize(dt);
		tf4min.setPreferredSize(dt);
		tf3.setPreferredSize(dt);
		tf3min.setPreferredSize(dt);
		tf5.setPreferredSize(dt);
		tf5min.setPreferredSize(dt);
		tf6.setPreferredSize(dt);
		tf6min.setPreferredSize(dt);
		tf7.setPreferredSize(dt);
		tf7min.setPreferredSize(dt);
		tf8.setPreferredSize(dt);
		tf8min.setPreferredSize(dt);
		tffrom.setPreferredSize(dt);
		tfto.setPreferredSize(dt);
		tfytitle.setPreferredSize(dt);
		// plot name and X axis
		add(lname, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		// Each constraint reads gridx, gridy, gridwidth, gridheight, weightx 1.0 and weighty 0.0,
		// centered with horizontal fill, zero insets and 1 pixel of internal padding; the name row
		// uses columns 0 and 1 of row 0.
		add(tfname, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lx, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		// cbx sits in column 1 of row 1 beside its label in column 0; the title label and field
		// fill columns 2 and 3 of the same row.
		add(cbx, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lxtitle, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(tfxtitle, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// Y axis
		add(ly, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(cby, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lytitle, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tfytitle, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// store range
		add(rbstore, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		// Row 4 holds the Min and Max Store inputs that go with the Store Range choice in row 3.
		add(lbfromStore, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tffrom, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lbtoStore, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tfto, new GridBagConstraints(3, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		// Rows 5 and 6 hold the last-N radio choices; the Multiple Series box shares row 6 in
		// column 2.
		add(rblast100, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(rblast500, new GridBagConstraints(2, 5, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(rblast1000, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(ckmultSeries, new GridBagConstraints(2, 6, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// series rows
		add(lb1, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// Rows 7 to 14 each hold one series: label and field in columns 0 and 1, title label and
		// title field in columns 2 and 3. toggleVisible hides or shows exactly these thirty-two
		// components.
		add(tf1, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb1min, new GridBagConstraints(2, 7, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf1min, new GridBagConstraints(3, 7, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lb2, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf2, new GridBagConstraints(1, 8, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb2min, new GridBagConstraints(2, 8, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf2min, new GridBagConstraints(3, 8, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lb3, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf3, new GridBagConstraints(1, 9, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb3min, new GridBagConstraints(2, 9, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf3min, new GridBagConstraints(3, 9, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lb4, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf4, new GridBagConstraints(1, 10, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb4min, new GridBagConstraints(2, 10, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf4min, new GridBagConstraints(3, 10, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lb5, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf5, new GridBagConstraints(1, 11, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb5min, new GridBagConstraints(2, 11, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf5min, new GridBagConstraints(3, 11, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lb6, new GridBagConstraints(0, 12, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf6, new GridBagConstraints(1, 12, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb6min, new GridBagConstraints(2, 12, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf6min, new GridBagConstraints(3, 12, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lb7, new GridBagConstraints(0, 13, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf7, new GridBagConstraints(1, 13, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb7min, new GridBagConstraints(2, 13, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf7min, new GridBagConstraints(3, 13, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(lb8, new GridBagConstraints(0, 14, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf8, new GridBagConstraints(1, 14, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(lb8min, new GridBagConstraints(2, 14, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(tf8min, new GridBagConstraints(3, 14, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// ckAll transfers
		add(ckAll, new GridBagConstraints(1, 15, 2, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		// transfers
		// row 16
		add(ck0, new GridBagConstraints(1, 16, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// ck0 to ck14 fill rows 16 to 20, three per row across columns 1 to 3, below ckAll, which
		// spans two columns in row 15.
		add(ck1, new GridBagConstraints(2, 16, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck2, new GridBagConstraints(3, 16, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// row 17
		add(ck3, new GridBagConstraints(1, 17, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck4, new GridBagConstraints(2, 17, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck5, new GridBagConstraints(3, 17, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// row 18
		add(ck6, new GridBagConstraints(1, 18, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck7, new GridBagConstraints(2, 18, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck8, new GridBagConstraints(3, 18, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		// row 19
		add(ck9, new GridBagConstraints(1, 19, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck10, new GridBagConstraints(2, 19, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck11, new GridBagConstraints(3, 19, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// row 20
		add(ck12, new GridBagConstraints(1, 20, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		add(ck13, new GridBagConstraints(2, 20, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(ck14, new GridBagConstraints(3, 20, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		// last row
		add(jbplot, new GridBagConstraints(1, 21, 1, 1, 1.0, 1.0,
				GridBagConstraints.PAGE_END, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		// Only the button row has weighty 1.0, so it takes all extra vertical space, and the
		// PAGE_END anchor keeps the three buttons at the bottom while the rows above stay packed
		// at the top.
		add(jbsave, new GridBagConstraints(2, 21, 1, 1, 1.0, 1.0,
				GridBagConstraints.PAGE_END, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));
		add(jbdelete, new GridBagConstraints(3, 21, 1, 1, 1.0, 1.0,
				GridBagConstraints.PAGE_END, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 1, 1));

		jbplot.addActionListener(this);
		jbplot.setActionCommand(PLOT);
		jbsave.addActionListener(this);
		jbsave.setActionCommand(SAVE);
		jbdelete.addActionListener(this);
		jbdelete.setActionCommand(DELETE);
		// Delete starts disabled and is enabled only by loadProperties when the loaded plot's
		// OWNER matches this user; actionPerformed disables it again after a delete.
		jbdelete.setEnabled(false);

		// MORE_SERIES is handled apart from the field commands in actionPerformed because it also
		// changes visibility, not just one property.
		ckmultSeries.addActionListener(this);
		ckmultSeries.setActionCommand(MORE_SERIES);

		// Text fields fire an action only when Enter is pressed, so these per-field commands
		// capture an edit only on Enter; text typed without Enter reaches plotProperties only
		// through checkInput.
		tfname.addActionListener(this);
		tfname.setActionCommand(COM0_TFNAME);

		tfxtitle.addActionListener(this);
		tfxtitle.setActionCommand(COM4_TFXTITLE);

		tfytitle.addActionListener(this);
		tfytitle.setActionCommand(COM7_TFYTITLE);

		rbstore.addActionListener(this);
		rbstore.setActionCommand(COM3_RBSTORE);

		tffrom.addActionListener(this);
		tffrom.setActionCommand(COM9_TFFROMSTORE);

		tfto.addActionListener(this);
		tfto.setActionCommand(COM10_TFTOSTORE);

		rblast100.addActionListener(this);
		rblast100.setActionCommand(COM14_RBLAST100);

		rblast500.addActionListener(this);
		rblast500.setActionCommand(COM15_RBLAST500);

		rblast1000.addActionListener(this);
		rblast1000.setActionCommand(COM16_RBLAST1000);

		tf1.addActionListener(this);
		tf1.setActionCommand(COM17_TF1);

		tf1min.addActionListener(this);
		tf1min.setActionCommand(COM18_TF1MIN);

		tf2.addActionListener(this);
		tf2.setActionCommand(COM20_TF2);

		tf2min.addActionListener(this);
		tf2min.setActionCommand(COM21_TF2MIN);

		tf3.addActionListener(this);
		tf3.setActionCommand(COM23_TF3);

		tf3min.addActionListener(this);
		tf3min.setActionCommand(COM24_TF3MIN);

		tf4.addActionListener(this);
		tf4.setActionCommand(COM26_TF4);

		tf4min.addActionListener(this);
		tf4min.setActionCommand(COM27_TF4MIN);

		tf5.addActionListener(this);
		tf5.setActionCommand(COM29_TF5);

		tf5min.addActionListener(this);
		tf5min.setActionCommand(COM30_TF5MIN);

		tf6.addActionListener(this);
		tf6.setActionCommand(COM32_TF6);

		tf6min.addActionListener(this);
		tf6min.setActionCommand(COM33_TF6MIN);

		tf7.addActionListener(this);
		tf7.setActionCommand(COM35_TF7);

		tf7min.addActionListener(this);
		tf7min.setActionCommand(COM36_TF7MIN);

		tf8.addActionListener(this);
		tf8.setActionCommand(COM38_TF8);

		tf8min.addActionListener(this);
		tf8min.setActionCommand(COM39_TF8MIN);
	}

	/**
	 * Shows or hides the eight series rows from the static isMoreSeriesVisible flag rather than
	 * from ckmultSeries, so callers set the flag first, as actionPerformed and loadProperties do.
	 */
	public void toggleVisible() {
		lb1.setVisible(isMoreSeriesVisible);
		lb2.setVisible(isMoreSeriesVisible);
		lb3.setVisible(isMoreSeriesVisible);
		lb4.setVisible(isMoreSeriesVisible);
		lb5.setVisible(isMoreSeriesVisible);
		lb6.setVisible(isMoreSeriesVisible);
		lb7.setVisible(isMoreSeriesVisible);
		lb8.setVisible(isMoreSeriesVisible);

		tf1.setVisible(isMoreSeriesVisible);
		tf2.setVisible(isMoreSeriesVisible);
		tf3.setVisible(isMoreSeriesVisible);
		tf4.setVisible(isMoreSeriesVisible);
		tf5.setVisible(isMoreSeriesVisible);
		tf6.setVisible(isMoreSeriesVisible);
		tf7.setVisible(isMoreSeriesVisible);
		tf8.setVisible(isMoreSeriesVisible);

		lb1min.setVisible(isMoreSeriesVisible);
		lb2min.setVisible(isMoreSeriesVisible);
		lb3min.setVisible(isMoreSeriesVisible);
		lb4min.setVisible(isMoreSeriesVisible);
		lb5min.setVisible(isMoreSeriesVisible);
		lb6min.setVisible(isMoreSeriesVisible);
		lb7min.setVisible(isMoreSeriesVisible);
		lb8min.setVisible(isMoreSeriesVisible);

		tf1min.setVisible(isMoreSeriesVisible);
		tf2min.setVisible(isMoreSeriesVisible);
		tf3min.setVisible(isMoreSeriesVisible);
		tf4min.setVisible(isMoreSeriesVisible);
		tf5min.setVisible(isMoreSeriesVisible);
		tf6min.setVisible(isMoreSeriesVisible);
		tf7min.setVisible(isMoreSeriesVisible);
		tf8min.setVisible(isMoreSeriesVisible);
	}

	public class ColumnItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			JComboBox bb = (JComboBox) e.getSource();
			String ss = (String) (e.getItem());
		}
	}

	/**
	 * Copies the whole form into plotProperties so a plot or save also sees fields edited without
	 * pressing Enter. Text values are written as shown, empty strings included, and transfers are
	 * always written as YES or NO. RG_SELECT is written only when some radio button is selected,
	 * so with none selected any earlier value is kept.
	 */
	public void checkInput() {
		pt("checkinput cby=" + cby.getText());
		plotProperties.setProperty(COM0_TFNAME, tfname.getText());
		plotProperties.setProperty(MORE_SERIES,
				ckmultSeries.isSelected() + "");

		// The ButtonGroup allows at most one selected radio button, so at most one of the four
		// RG_SELECT writes in this method happens and their order does not matter.
		if (rbstore.isSelected())
			plotProperties.setProperty(RG_SELECT, SELECTSTORE);
		plotProperties.setProperty(COM4_TFXTITLE, tfxtitle.getText());
		plotProperties.setProperty(COM7_TFYTITLE, tfytitle.getText());

		plotProperties.setProperty(COM9_TFFROMSTORE, tffrom.getText());
		plotProperties.setProperty(COM10_TFTOSTORE, tfto.getText());

		if (rblast100.isSelected())
			plotProperties.setProperty(RG_SELECT, SELECT100);

		if (rblast500.isSelected())
			plotProperties.setProperty(RG_SELECT, SELECT500);

		if (rblast1000.isSelected())
			plotProperties.setProperty(RG_SELECT, SELECT1000);

		// Each transfer box maps to its own key, TR0 to TR14, holding YES or NO, which is the
		// exact test loadProperties uses to restore it.
		if (ck0.isSelected())
			plotProperties.setProperty(TRANSFER0, SELECTED);
		else
			plotProperties.setProperty(TRANSFER0, UNSELECTED);

		if (ck1.isSelected())
			plotProperties.setProperty(TRANSFER1, SELECTED);
		else
			plotProperties.setProperty(TRANSFER1, UNSELECTED);

		if (ck2.isSelected())
			plotProperties.setProperty(TRANSFER2, SELECTED);
		else
			plotProperties.setProperty(TRANSFER2, UNSELECTED);
		if (ck3.isSelected())
			plotProperties.setProperty(TRANSFER3, SELECTED);
		else
			plotProperties.setProperty(TRANSFER3, UNSELECTED);

		if (ck4.isSelected())
			plotProperties.setProperty(TRANSFER4, SELECTED);
		else
			plotProperties.setProperty(TRANSFER4, UNSELECTED);

		if (ck5.isSelected())
			plotProperties.setProperty(TRANSFER5, SELECTED);
		else
			plotProperties.setProperty(TRANSFER5, UNSELECTED);

		if (ck6.isSelected())
			plotProperties.setProperty(TRANSFER6, SELECTED);
		else
			plotProperties.setProperty(TRANSFER6, UNSELECTED);

		if (ck7.isSelected())
			plotProperties.setProperty(TRANSFER7, SELECTED);
		else
			plotProperties.setProperty(TRANSFER7, UNSELECTED);
		if (ck8.isSelected())
			plotProperties.setProperty(TRANSFER8, SELECTED);
		else
			plotProperties.setProperty(TRANSFER8, UNSELECTED);
		if (ck9.isSelected())
			plotProperties.setProperty(TRANSFER9, SELECTED);
		else
			plotProperties.setProperty(TRANSFER9, UNSELECTED);
		if (ck10.isSelected())
			plotProperties.setProperty(TRANSFER10, SELECTED);
		else
			plotProperties.setProperty(TRANSFER10, UNSELECTED);
		if (ck11.isSelected())
			plotProperties.setProperty(TRANSFER11, SELECTED);
		else
			plotProperties.setProperty(TRANSFER11, UNSELECTED);
		if (ck12.isSelected())
			plotProperties.setProperty(TRANSFER12, SELECTED);
		else
			plotProperties.setProperty(TRANSFER12, UNSELECTED);
		if (ck13.isSelected())
			plotProperties.setProperty(TRANSFER13, SELECTED);
		else
			plotProperties.setProperty(TRANSFER13, UNSELECTED);
		if (ck14.isSelected())
			plotProperties.setProperty(TRANSFER14, SELECTED);
		else
			plotProperties.setProperty(TRANSFER14, UNSELECTED);

		// Series fields and their titles go under the TFn and TFnMIN keys; the MIN keys hold what
		// the form labels as each series title.
		plotProperties.setProperty(COM17_TF1, tf1.getText());
		plotProperties.setProperty(COM18_TF1MIN, tf1min.getText());

		plotProperties.setProperty(COM20_TF2, tf2.getText());
		plotProperties.setProperty(COM21_TF2MIN, tf2min.getText());

		plotProperties.setProperty(COM23_TF3, tf3.getText());
		plotProperties.setProperty(COM24_TF3MIN, tf3min.getText());

		plotProperties.setProperty(COM26_TF4, tf4.getText());
		plotProperties.setProperty(COM27_TF4MIN, tf4min.getText());

		plotProperties.setProperty(COM29_TF5, tf5.getText());
		plotProperties.setProperty(COM30_TF5MIN, tf5min.getText());

		plotProperties.setProperty(COM32_TF6, tf6.getText());
		plotProperties.setProperty(COM33_TF6MIN, tf6min.getText());

		plotProperties.setProperty(COM35_TF7, tf7.getText());
		plotProperties.setProperty(COM36_TF7MIN, tf7min.getText());

		plotProperties.setProperty(COM38_TF8, tf8.getText());
		plotProperties.setProperty(COM39_TF8MIN, tf8min.getText());

		// The axis fields are stored under CBX and CBY, the same keys their Enter actions write.
		plotProperties.setProperty(COM43_CBX, cbx.getText());
		plotProperties.setProperty(COM44_CBY, cby.getText());

	}

	// doubles single quotes so a value can be embedded in an SQL string literal
	private static String sqlQuote(String value) {
		// Example: the text x'y becomes x''y, which the database reads back as x'y inside a quoted
		// literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Writes plotProperties to the plots table under the owner and title pair, inserting a row
	 * when none exists and updating it otherwise. The title is read from plotProperties rather
	 * than the field, so checkInput must run first, as the SAVE branch of actionPerformed does.
	 * Any exception is printed and swallowed, so failure shows only as the missing success dialog.
	 */
	public void saveAction() {
		try {
			// Repeats the init fallback so the queries below always get a non-empty owner.
			if (owner == null) {
				owner = System.getProperty("user.name");
				if (owner == null || owner.equals(""))
					owner = "unnamed";
			}
			String title = plotProperties.getProperty(COM0_TFNAME);

			// An absent or empty name is saved as the Plot, the same fallback deleteAction
			// applies, so both address the same row; for example a cleared name field is stored
			// and deleted under the Plot.
			if (title == null || title.equals(""))
				title = "the Plot";
			// selectedTitle is set before the database work, so the SAVE branch of actionPerformed
			// selects this title in the parent's tree even if the save below throws.
			selectedTitle = title;
			// store writes a plotEditor comment line, a timestamp comment line and one escaped
			// key=value line per entry, using ISO 8859-1 with escapes for other characters; the
			// whole text becomes the properties column value.
			OutputStream ops = new ByteArrayOutputStream();
			plotProperties.store(ops, "plotEditor");
			String ss = ops.toString();
			pt("ss.leng = " + ss.length() + " ss=" + ss);
			// check plotproperties if exist in database
			String sql = "select owner from " + PbarSuperPlotMain.PBAR_PLOTS_TABLE
					+ " where owner = '" + sqlQuote(owner) + "' and plotname='"
					+ sqlQuote(title) + "'";
			// The existence query decides between insert and update; the title and owner pass
			// through sqlQuote so quotes in them cannot end the literal early.
			CachedResultSet rs = ADBS.executeQuery(sql);
			// A null result and an empty one both lead to insert; any matching row leads to an
			// update that rewrites properties and time for every row with this owner and name.
			if (rs == null || rs.size() <= 0)
				sql = "insert into "
						+ PbarSuperPlotMain.PBAR_PLOTS_TABLE
						+ " (owner,plotname,properties,time) values ('"
						+ sqlQuote(owner) + "','" + sqlQuote(title) + "','" + sqlQuote(ss)
						+ "',getdate())";
			else
				sql = "update " + PbarSuperPlotMain.PBAR_PLOTS_TABLE + " set properties='"
						+ sqlQuote(ss) + "',time=getdate() where owner='" + sqlQuote(owner)
						+ "' and plotname='" + sqlQuote(title) + "'";
			// The success dialog appears only if executeUpdate returns without throwing; the count
			// of changed rows is not checked.
			ADBS.executeUpdate(sql);
			JOptionPane.showMessageDialog(theParent, "Save successfully !");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// delete the current plot
	public void deleteAction() {
		pt("begin delete action");
		// Any exception is printed and swallowed; actionPerformed still rebuilds the tree and
		// disables Delete afterwards.
		try {
			if (owner == null) {
				owner = System.getProperty("user.name");
				if (owner == null || owner.equals(""))
					owner = "unnamed";
			}

			// This matches on the untrimmed field text with the same "the Plot" fallback that
			// saveAction uses, so a plot is deleted under the name it was stored under.
			String title = tfname.getText();
			if (title == null || title.equals(""))
				title = "the Plot";
			// Deletes every row matching owner and name; the dialog below appears even when no row
			// matched, since the update count is not read.
			String sql = "delete from " + PbarSuperPlotMain.PBAR_PLOTS_TABLE
					+ " where owner='" + sqlQuote(owner) + "' and plotname='"
					+ sqlQuote(title) + "'";
			pt("delete sql = " + sql);
			ADBS.executeUpdate(sql);
			JOptionPane.showMessageDialog(theParent,
					"Delete successfully plot <<" + title + ">> for " + owner);
			pt("done delete");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Dispatches on the command string set in init. MORE_SERIES, PLOT, SAVE and DELETE return
	 * early after their work; every other known command writes exactly one key from its own
	 * widget, except ALLTRANSFER, which only changes the checkboxes. An unknown command does
	 * nothing beyond the trace line.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String com = e.getActionCommand();
		pt("action command: " + com);
		// The static flag is set before toggleVisible because toggleVisible reads the flag, not
		// the checkbox; being static, it affects every pane instance.
		if (com.equals(MORE_SERIES)) {
			ConfigurePane.isMoreSeriesVisible = ckmultSeries.isSelected();
			this.toggleVisible();
			plotProperties.setProperty(MORE_SERIES,
					ckmultSeries.isSelected() + "");
			return;
		}
		// After refreshing it from the form, the live Properties object itself, not a copy, is
		// handed to the parent.
		if (com.equals(PLOT)) {
			checkInput();
			theParent.doPlot(plotProperties);
			return;
		}
		// Order matters: checkInput fills in the name, saveAction writes the row and sets
		// selectedTitle, and the tree is rebuilt before the saved plot is selected in it.
		if (com.equals(SAVE)) {
			checkInput();
			saveAction();
			theParent.updateTreeModel();
			theParent.setSelectedPlot(selectedTitle);
			return;
		}
		// Delete reads the name straight from tfname, so no checkInput is needed; afterwards the
		// tree is rebuilt, Delete stays disabled until another owned plot is loaded, and tab index
		// 0 is shown.
		if (com.equals(DELETE)) {
			deleteAction();
			theParent.updateTreeModel();
			jbdelete.setEnabled(false);
			theParent.tabs.setSelectedIndex(0);
			return;
		}

		// Radio commands write the range code: RBSTORE gives 0, and the last 100, 500 and 1000
		// choices give 2, 3 and 4, which loadProperties maps back to the same buttons.
		if (com.equals(COM3_RBSTORE)) {
			pt("rbstore is " + rbstore.isSelected());
			plotProperties.setProperty(RG_SELECT, SELECTSTORE);
		} else if (com.equals(COM4_TFXTITLE))

			plotProperties.setProperty(COM4_TFXTITLE, tfxtitle.getText());
		else if (com.equals(COM0_TFNAME))

			plotProperties.setProperty(COM0_TFNAME, tfname.getText());
		else if (com.equals(COM7_TFYTITLE))

			plotProperties.setProperty(COM7_TFYTITLE, tfytitle.getText());
		else if (com.equals(COM9_TFFROMSTORE))

			plotProperties.setProperty(COM9_TFFROMSTORE, tffrom.getText());
		else if (com.equals(COM10_TFTOSTORE))

			plotProperties.setProperty(COM10_TFTOSTORE, tfto.getText());
		else if (com.equals(COM14_RBLAST100))

			plotProperties.setProperty(RG_SELECT, SELECT100);
		else if (com.equals(COM15_RBLAST500))

			plotProperties.setProperty(RG_SELECT, SELECT500);
		else if (com.equals(COM16_RBLAST1000))

			plotProperties.setProperty(RG_SELECT, SELECT1000);
		else if (com.equals(COM17_TF1))

			plotProperties.setProperty(COM17_TF1, tf1.getText());
		else if (com.equals(COM18_TF1MIN))

			plotProperties.setProperty(COM18_TF1MIN, tf1min.getText());
		else if (com.equals(COM20_TF2))

			plotProperties.setProperty(COM20_TF2, tf2.getText());
		else if (com.equals(COM21_TF2MIN))

			plotProperties.setProperty(COM21_TF2MIN, tf2min.getText());
		else if (com.equals(COM23_TF3))

			plotProperties.setProperty(COM23_TF3, tf3.getText());
		else if (com.equals(COM24_TF3MIN))

			plotProperties.setProperty(COM24_TF3MIN, tf3min.getText());
		else if (com.equals(COM26_TF4))

			plotProperties.setProperty(COM26_TF4, tf4.getText());
		else if (com.equals(COM27_TF4MIN))

			plotProperties.setProperty(COM27_TF4MIN, tf4min.getText());
		else if (com.equals(COM29_TF5))

			plotProperties.setProperty(COM29_TF5, tf5.getText());
		else if (com.equals(COM30_TF5MIN))

			plotProperties.setProperty(COM30_TF5MIN, tf5min.getText());
		else if (com.equals(COM32_TF6))

			plotProperties.setProperty(COM32_TF6, tf6.getText());
		else if (com.equals(COM33_TF6MIN))

			plotProperties.setProperty(COM33_TF6MIN, tf6min.getText());
		else if (com.equals(COM35_TF7))

			plotProperties.setProperty(COM35_TF7, tf7.getText());
		else if (com.equals(COM36_TF7MIN))

			plotProperties.setProperty(COM36_TF7MIN, tf7min.getText());
		else if (com.equals(COM38_TF8))

			plotProperties.setProperty(COM38_TF8, tf8.getText());
		else if (com.equals(COM39_TF8MIN))

			plotProperties.setProperty(COM39_TF8MIN, tf8min.getText());
		else if (com.equals(COM43_CBX)) {
			pt("cbx action: " + cbx.getText());
			plotProperties.setProperty(COM43_CBX, cbx.getText());
		} else if (com.equals(COM44_CBY)) {
			pt("cby action : " + cby.getText());
			plotProperties.setProperty(COM44_CBY, cby.getText());
		} else if (com.equals(COM45_ALL)) {
			// ckAll only sets the fifteen boxes; their TR keys are written on the next checkInput,
			// which Plot and Save both call.
			pt("select all transfer: " + ckAll.isSelected());
			setAllTransferSelection(ckAll.isSelected());
		}
	}

	// set all transfer selected or not
	public void setAllTransferSelection(boolean isSelected) {
		ck0.setSelected(isSelected);
		ck1.setSelected(isSelected);
		ck2.setSelected(isSelected);
		ck3.setSelected(isSelected);
		ck4.setSelected(isSelected);
		ck5.setSelected(isSelected);
		ck6.setSelected(isSelected);
		ck7.setSelected(isSelected);
		ck8.setSelected(isSelected);
		ck9.setSelected(isSelected);
		ck10.setSelected(isSelected);
		ck11.setSelected(isSelected);
		ck12.setSelected(isSelected);
		ck13.setSelected(isSelected);
		ck14.setSelected(isSelected);
	}

	/**
	 * Prints to standard output only while the static classBugs flag is true; it is public and
	 * true by default, so any code can silence tracing for every instance at once.
	 */
	public static void pt(String msg) {
		if (classBugs)
			System.out.println(msg);
	}

	/**
	 * Returns the live Properties object, so changes made through it affect the next plot or save,
	 * though checkInput then overwrites the keys it owns from the form.
	 */
	public Properties getPlotProperties() {
		return plotProperties;
	}

	/**
	 * Replaces the Properties reference without touching any widget; unlike loadProperties the
	 * form keeps showing its old values, and the next checkInput writes them into the new object.
	 */
	public void setProperties(Properties pp) {
		plotProperties = pp;
	}

	/**
	 * Adopts aprop as the pane's live Properties, so later edits change the caller's object too,
	 * then pushes each known key into its widget. Text fields without a key are cleared, and
	 * transfer boxes whose key is missing or not YES are cleared. The Delete button, the series
	 * toggle and the range buttons change only when their keys exist; otherwise they keep their
	 * previous state.
	 */
	public void loadProperties(Properties aprop) {
		plotProperties = aprop;
		// Delete is enabled only when the trimmed OWNER value equals this user's name exactly, so
		// a stored owner with trailing blanks still matches, while one that differs only in case
		// does not.
		if (plotProperties.containsKey("OWNER")) {
			jbdelete.setEnabled(
					owner.equals((plotProperties.getProperty("OWNER")).trim()));
		}
		if (plotProperties.containsKey(COM0_TFNAME))

			tfname.setText((plotProperties.getProperty(COM0_TFNAME)));
		else
			tfname.setText("");

		// Boolean.parseBoolean yields true only for the word true in any letter case, so any other
		// stored text hides the series rows for every pane.
		if (plotProperties.containsKey(MORE_SERIES)) {
			ConfigurePane.isMoreSeriesVisible = Boolean
					.parseBoolean(plotProperties.getProperty(MORE_SERIES));
			ckmultSeries.setSelected(isMoreSeriesVisible);
			this.toggleVisible();
		}
		// Codes 0, 2, 3 and 4 select store range, last 100, last 500 and last 1000; 1, 5 and any
		// other integer fall back to store range. A value that is not an integer makes parseInt
		// throw NumberFormatException, leaving every widget below unloaded while plotProperties
		// already refers to aprop.
		if (plotProperties.containsKey(RG_SELECT)) {
			int se = Integer
					.parseInt(plotProperties.getProperty(RG_SELECT));
			switch (se) {
			case 0:
				rbstore.setSelected(true);
				break;

			case 2:
				rblast100.setSelected(true);
				break;
			case 3:
				rblast500.setSelected(true);
				break;
			case 4:
				rblast1000.setSelected(true);
				break;
			default:
				rbstore.setSelected(true);
				break;

			}

		}

		if (plotProperties.containsKey(COM4_TFXTITLE))
			tfxtitle.setText((plotProperties.getProperty(COM4_TFXTITLE)));
		else
			tfxtitle.setText("");

		if (plotProperties.containsKey(COM7_TFYTITLE))
			tfytitle.setText((plotProperties.getProperty(COM7_TFYTITLE)));
		else
			tfytitle.setText("");
		if (plotProperties.containsKey(COM9_TFFROMSTORE))
			tffrom.setText(plotProperties.getProperty(COM9_TFFROMSTORE));
		else
			tffrom.setText("");
		if (plotProperties.containsKey(COM10_TFTOSTORE))
			tfto.setText((plotProperties.getProperty(COM10_TFTOSTORE)));
		else
			tfto.setText("");

		if (plotProperties.containsKey(COM17_TF1))
			tf1.setText((plotProperties.getProperty(COM17_TF1)));
		else
			tf1.setText("");
		if (plotProperties.containsKey(COM18_TF1MIN))
			tf1min.setText((plotProperties.getProperty(COM18_TF1MIN)));
		else
			tf1min.setText("");
		if (plotProperties.containsKey(COM20_TF2))
			tf2.setText((plotProperties.getProperty(COM20_TF2)));
		else
			tf2.setText("");
		if (plotProperties.containsKey(COM21_TF2MIN))
			tf2min.setText((plotProperties.getProperty(COM21_TF2MIN)));
		else
			tf2min.setText("");
		if (plotProperties.containsKey(COM23_TF3))
			tf3.setText((plotProperties.getProperty(COM23_TF3)));
		else
			tf3.setText("");
		if (plotProperties.containsKey(COM24_TF3MIN))
			tf3min.setText((plotProperties.getProperty(COM24_TF3MIN)));
		else
			tf3min.setText("");
		if (plotProperties.containsKey(COM26_TF4))
			tf4.setText((plotProperties.getProperty(COM26_TF4)));
		else
			tf4.setText("");
		if (plotProperties.containsKey(COM27_TF4MIN))
			tf4min.setText((plotProperties.getProperty(COM27_TF4MIN)));
		else
			tf4min.setText("");
		if (plotProperties.containsKey(COM29_TF5))

			tf5.setText((plotProperties.getProperty(COM29_TF5)));
		else
			tf5.setText("");
		if (plotProperties.containsKey(COM30_TF5MIN))

			tf5min.setText((plotProperties.getProperty(COM30_TF5MIN)));
		else
			tf5min.setText("");
		if (plotProperties.containsKey(COM32_TF6))
			tf6.setText((plotProperties.getProperty(COM32_TF6)));
		else
			tf6.setText("");
		if (plotProperties.containsKey(COM33_TF6MIN))

			tf6min.setText((plotProperties.getProperty(COM33_TF6MIN)));
		else
			tf6min.setText("");
		if (plotProperties.containsKey(COM35_TF7))
			tf7.setText((plotProperties.getProperty(COM35_TF7)));
		else
			tf7.setText("");
		if (plotProperties.containsKey(COM36_TF7MIN))

			tf7min.setText((plotProperties.getProperty(COM36_TF7MIN)));
		else
			tf7min.setText("");
		if (plotProperties.containsKey(COM38_TF8))
			tf8.setText((plotProperties.getProperty(COM38_TF8)));
		else
			tf8.setText("");
		if (plotProperties.containsKey(COM39_TF8MIN))

			tf8min.setText((plotProperties.getProperty(COM39_TF8MIN)));
		else
			tf8min.setText("");

		if (plotProperties.containsKey(COM43_CBX))
			cbx.setText((plotProperties.getProperty(COM43_CBX)));
		else
			cbx.setText("");
		if (plotProperties.containsKey(COM44_CBY))
			cby.setText((plotProperties.getProperty(COM44_CBY)));
		else
			cby.setText("");

		// transfers
		if (plotProperties.containsKey(TRANSFER0)
				&& plotProperties.getProperty(TRANSFER0).equals(SELECTED))
			ck0.setSelected(true);
		else
			ck0.setSelected(false);

		// Only the exact value YES selects a box; a missing key or NO clears it, so ck0, selected
		// by default, is cleared by a Properties object without TR0.
		if (plotProperties.containsKey(TRANSFER1)
				&& plotProperties.getProperty(TRANSFER1).equals(SELECTED))
			ck1.setSelected(true);
		else
			ck1.setSelected(false);

		if (plotProperties.containsKey(TRANSFER2)
				&& plotProperties.getProperty(TRANSFER2).equals(SELECTED))
			ck2.setSelected(true);
		else
			ck2.setSelected(false);

		if (plotProperties.containsKey(TRANSFER3)
				&& plotProperties.getProperty(TRANSFER3).equals(SELECTED))
			ck3.setSelected(true);
		else
			ck3.setSelected(false);

		if (plotProperties.containsKey(TRANSFER4)
				&& plotProperties.getProperty(TRANSFER4).equals(SELECTED))
			ck4.setSelected(true);
		else
			ck4.setSelected(false);

		if (plotProperties.containsKey(TRANSFER5)
				&& plotProperties.getProperty(TRANSFER5).equals(SELECTED))
			ck5.setSelected(true);
		else
			ck5.setSelected(false);

		if (plotProperties.containsKey(TRANSFER6)
				&& plotProperties.getProperty(TRANSFER6).equals(SELECTED))
			ck6.setSelected(true);
		else
			ck6.setSelected(false);

		if (plotProperties.containsKey(TRANSFER7)
				&& plotProperties.getProperty(TRANSFER7).equals(SELECTED))
			ck7.setSelected(true);
		else
			ck7.setSelected(false);

		if (plotProperties.containsKey(TRANSFER8)
				&& plotProperties.getProperty(TRANSFER8).equals(SELECTED))
			ck8.setSelected(true);
		else
			ck8.setSelected(false);

		if (plotProperties.containsKey(TRANSFER9)
				&& plotProperties.getProperty(TRANSFER9).equals(SELECTED))
			ck9.setSelected(true);
		else
			ck9.setSelected(false);

		if (plotProperties.containsKey(TRANSFER10)
				&& plotProperties.getProperty(TRANSFER10).equals(SELECTED))
			ck10.setSelected(true);
		else
			ck10.setSelected(false);

		if (plotProperties.containsKey(TRANSFER11)
				&& plotProperties.getProperty(TRANSFER11).equals(SELECTED))
			ck11.setSelected(true);
		else
			ck11.setSelected(false);

		if (plotProperties.containsKey(TRANSFER12)
				&& plotProperties.getProperty(TRANSFER12).equals(SELECTED))
			ck12.setSelected(true);
		else
			ck12.setSelected(false);

		if (plotProperties.containsKey(TRANSFER13)
				&& plotProperties.getProperty(TRANSFER13).equals(SELECTED))
			ck13.setSelected(true);
		else
			ck13.setSelected(false);

		if (plotProperties.containsKey(TRANSFER14)
				&& plotProperties.getProperty(TRANSFER14).equals(SELECTED))
			ck14.setSelected(true);
		else
			ck14.setSelected(false);
	}

	/**
	 * Public and static, so the tracing switch is shared by all instances and can be changed from
	 * outside the class.
	 */
	public static boolean classBugs = true;

	public JLabel lname = new JLabel("Plot Name", SwingConstants.RIGHT);
	/**
	 * Starts as the plot, but an emptied field is saved and deleted under the Plot; together with
	 * the owner, the name identifies the row in the plots table.
	 */
	public JTextField tfname = new JTextField("the plot");
	public JLabel lx = new JLabel("X Axis", SwingConstants.RIGHT);
	/**
	 * Left null by the declaration and created in init, which both constructors run before
	 * returning.
	 */
	public JTextField cbx;

	public JLabel lxtitle = new JLabel("X Axis Title", SwingConstants.RIGHT);
	public JTextField tfxtitle = new JTextField();
	public JLabel ly = new JLabel("Y Axis", SwingConstants.RIGHT);
	/**
	 * Replaced by a new instance in init, so this initial instance is never added to the form.
	 */
	public JTextField cby = new JTextField();
	public JLabel lytitle = new JLabel("Y Axis Title", SwingConstants.RIGHT);
	public JTextField tfytitle = new JTextField();
	/**
	 * Starts selected, matching the true default of isMoreSeriesVisible, so the series rows start
	 * visible.
	 */
	public JCheckBox ckmultSeries = new JCheckBox("Multiple Series", true);

	public JLabel lb1 = new JLabel("Series 1", SwingConstants.RIGHT);
	public JLabel lb2 = new JLabel("Series 2", SwingConstants.RIGHT);
	public JLabel lb3 = new JLabel("Series 3", SwingConstants.RIGHT);
	public JLabel lb4 = new JLabel("Series 4", SwingConstants.RIGHT);
	public JLabel lb5 = new JLabel("Series 5", SwingConstants.RIGHT);
	public JLabel lb6 = new JLabel("Series 6", SwingConstants.RIGHT);
	public JLabel lb7 = new JLabel("Series 7", SwingConstants.RIGHT);
	public JLabel lb8 = new JLabel("Series 8", SwingConstants.RIGHT);
	public JTextField tf1 = new JTextField();
	public JTextField tf2 = new JTextField();
	public JTextField tf3 = new JTextField();
	public JTextField tf4 = new JTextField();
	public JTextField tf5 = new JTextField();
	public JTextField tf6 = new JTextField();
	public JTextField tf7 = new JTextField();
	public JTextField tf8 = new JTextField();

	// series titles
	public JLabel lb1min = new JLabel("Title", SwingConstants.RIGHT);
	public JLabel lb2min = new JLabel("Title", SwingConstants.RIGHT);
	public JLabel lb3min = new JLabel("Title", SwingConstants.RIGHT);
	public JLabel lb4min = new JLabel("Title", SwingConstants.RIGHT);
	public JLabel lb5min = new JLabel("Title", SwingConstants.RIGHT);
	public JLabel lb6min = new JLabel("Title", SwingConstants.RIGHT);
	public JLabel lb7min = new JLabel("Title", SwingConstants.RIGHT);
	public JLabel lb8min = new JLabel("Title", SwingConstants.RIGHT);

	/**
	 * These fields hold the series titles under the TFnMIN keys, paired by number with tf1 to tf8.
	 */
	public JTextField tf1min = new JTextField();
	public JTextField tf2min = new JTextField();
	public JTextField tf3min = new JTextField();
	public JTextField tf4min = new JTextField();
	public JTextField tf5min = new JTextField();
	public JTextField tf6min = new JTextField();
	public JTextField tf7min = new JTextField();
	public JTextField tf8min = new JTextField();

	public JCheckBox ckAll = new JCheckBox("Select (unselect) all transfers");
	/**
	 * Only ck0 starts selected; loadProperties and setAllTransferSelection overwrite this default.
	 */
	public JCheckBox ck0 = new JCheckBox("transfer 0", true);
	public JCheckBox ck1 = new JCheckBox("transfer 1");
	public JCheckBox ck2 = new JCheckBox("transfer 2");
	public JCheckBox ck3 = new JCheckBox("transfer 3");
	public JCheckBox ck4 = new JCheckBox("transfer 4");
	public JCheckBox ck5 = new JCheckBox("transfer 5");
	public JCheckBox ck6 = new JCheckBox("transfer 6");
	public JCheckBox ck7 = new JCheckBox("transfer 7");
	public JCheckBox ck8 = new JCheckBox("transfer 8");
	public JCheckBox ck9 = new JCheckBox("transfer 9");
	public JCheckBox ck10 = new JCheckBox("transfer 10");
	public JCheckBox ck11 = new JCheckBox("transfer 11");
	public JCheckBox ck12 = new JCheckBox("transfer 12");
	public JCheckBox ck13 = new JCheckBox("transfer 13");
	public JCheckBox ck14 = new JCheckBox("transfer 14");

	/**
	 * Receives the four range radio buttons in init; no default is selected.
	 */
	public ButtonGroup bgrange = new ButtonGroup();
	public JRadioButton rbstore = new JRadioButton("Store Range");
	public JRadioButton rblast100 = new JRadioButton("Last 100 Store");
	public JRadioButton rblast500 = new JRadioButton("Last 500 Store");
	public JRadioButton rblast1000 = new JRadioButton("Last 1000 Store");

	public JLabel lbfromStore = new JLabel("Min Store", SwingConstants.RIGHT);
	public JLabel lbtoStore = new JLabel("Max Store", SwingConstants.RIGHT);
	public JTextField tffrom = new JTextField();
	public JTextField tfto = new JTextField();
	// buttons
	public JButton jbplot = new JButton("Plot");
	public JButton jbsave = new JButton("Save");
	public JButton jbdelete = new JButton("Delete");

	/**
	 * Commands for the three buttons; unlike the commands below, they never become Properties
	 * keys.
	 */
	public static final String PLOT = "PLOT";
	public static final String SAVE = "SAVE";
	public static final String DELETE = "DELETE";
	/**
	 * From here on each command string also serves as the Properties key of its setting, so these
	 * values are part of the saved text; changing one, for example TFTOSTRORE for the Max Store
	 * field, leaves that setting unreadable in rows already stored.
	 */
	public static final String COM0_TFNAME = "TFNAME";
	public static final String COM4_TFXTITLE = "TFXTITLE";

	public static final String COM7_TFYTITLE = "TFYTITLE";
	public static final String COM3_RBSTORE = "RBSTORE";
	public static final String COM9_TFFROMSTORE = "TFFROMSTORE";
	public static final String COM10_TFTOSTORE = "TFTOSTRORE";

	public static final String COM11_RBCDF = "RBCDF";
	public static final String COM12_RBMCR = "RBMCR";

	public static final String COM14_RBLAST100 = "RBLAST100";
	public static final String COM15_RBLAST500 = "RBLAST500";
	public static final String COM16_RBLAST1000 = "RBLAST1000";

	public static final String COM17_TF1 = "TF1";
	public static final String COM18_TF1MIN = "TF1MIN";
	public static final String COM20_TF2 = "TF2";
	public static final String COM21_TF2MIN = "TF2MIN";
	public static final String COM23_TF3 = "TF3";
	public static final String COM24_TF3MIN = "TF3MIN";
	public static final String COM26_TF4 = "TF4";
	public static final String COM27_TF4MIN = "TF4MIN";
	public static final String COM29_TF5 = "TF5";
	public static final String COM30_TF5MIN = "TF5MIN";
	public static final String COM32_TF6 = "TF6";
	public static final String COM33_TF6MIN = "TF6MIN";
	public static final String COM35_TF7 = "TF7";
	public static final String COM36_TF7MIN = "TF7MIN";
	public static final String COM38_TF8 = "TF8";
	public static final String COM39_TF8MIN = "TF8MIN";

	/**
	 * MORE_SERIES is both the checkbox command and its stored key; the visibility flag beside it
	 * is static, so every ConfigurePane shows or hides its series rows together.
	 */
	public static final String MORE_SERIES = "MORE_SERIES";
	public static boolean isMoreSeriesVisible = true;
	public static final String COM43_CBX = "CBX";
	public static final String COM44_CBY = "CBY";
	public static final String COM45_ALL = "ALLTRANSFER";
	/**
	 * RADIOGROUP holds one of the range codes below as a decimal string, which loadProperties
	 * parses with Integer.parseInt.
	 */
	public static final String RG_SELECT = "RADIOGROUP";
	public static final String SELECTSTORE = "0";
	public static final String SELECTCDF = "1";
	public static final String SELECT100 = "2";
	public static final String SELECT500 = "3";
	public static final String SELECT1000 = "4";
	public static final String SELECTMCR = "5";
	/**
	 * TR0 to TR14 key the boxes ck0 to ck14 in order, each holding SELECTED or UNSELECTED.
	 */
	public static final String TRANSFER0 = "TR0";
	public static final String TRANSFER1 = "TR1";
	public static final String TRANSFER2 = "TR2";
	public static final String TRANSFER3 = "TR3";
	public static final String TRANSFER4 = "TR4";
	public static final String TRANSFER5 = "TR5";
	public static final String TRANSFER6 = "TR6";
	public static final String TRANSFER7 = "TR7";
	public static final String TRANSFER8 = "TR8";
	public static final String TRANSFER9 = "TR9";
	public static final String TRANSFER10 = "TR10";
	public static final String TRANSFER11 = "TR11";
	public static final String TRANSFER12 = "TR12";
	public static final String TRANSFER13 = "TR13";
	public static final String TRANSFER14 = "TR14";

	public static final String SELECTED = "YES";
	public static final String UNSELECTED = "NO";

	/**
	 * Set only by the one-argument constructor; it receives plot requests, tree refreshes, plot
	 * selection and tab changes, and owns the message dialogs.
	 */
	private PbarSuperPlotMain theParent = null;

	/**
	 * The state shared by the form, the parent and the database: checkInput and the per-field
	 * commands write it, saveAction serializes it, and loadProperties and setProperties replace
	 * it.
	 */
	private Properties plotProperties = new Properties();
	/**
	 * Set from user.name in init with the unnamed fallback; it filters every save and delete and
	 * decides whether Delete is enabled.
	 */
	private String owner = null;
	/**
	 * Written by saveAction, even when the save then fails, and read right after by the SAVE
	 * branch of actionPerformed.
	 */
	public String selectedTitle = null;
}
