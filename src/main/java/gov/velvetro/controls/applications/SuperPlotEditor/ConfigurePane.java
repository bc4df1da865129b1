/*
 * A Swing form that edits one plot's settings as a java.util.Properties map, hands the map to its
 * parent for plotting, and saves or deletes it as a row of the superplots table keyed by owner and
 * plot name. Each text field and the series checkbox sends its action to this panel under a
 * command string that is also the property key it writes, so actionPerformed, checkInput and
 * loadProperties share one key set. The range radio buttons instead write a numeric code under
 * RG_SELECT. A field's edit reaches the map when Enter is pressed, and checkInput copies every
 * widget at once before a plot or a save. loadProperties goes the other way, filling the widgets
 * from a stored map and enabling Delete only for the plot's owner.
 */
package gov.velvetro.controls.applications.SuperPlotEditor;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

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

/**
 * Implements DbServer.Constants, which is where the ADBS used by saveAction and deleteAction comes
 * from, since no field of that name is declared in this class.
 */
public class ConfigurePane extends JPanel
	implements DbServer.Constants, ActionListener
{
	/**
	 * Instance field initializers run after super returns and before init, so every widget that
	 * init places already exists, except cbx and cby, which init creates itself.
	 */
	public ConfigurePane()
	{
		// The layout is installed before init adds components with GridBagConstraints, because
		// those constraints are only honoured by a GridBagLayout.
		super(new GridBagLayout());
		init();
	}

	/**
	 * Runs the full no-argument setup first, then records the editor that receives plots, tree
	 * refreshes and dialog ownership.
	 */
	public ConfigurePane(SuperPlotEditorMain univ)
	{
		this();
		theParent = univ;
	}

	public void init()
	{
		// The login name becomes the owner column on save and delete and is compared with a loaded
		// plot's OWNER; a missing or empty value becomes "unnamed".
		owner = System.getProperty("user.name");
		if (owner == null || owner.equals("")) owner = "unnamed";

		// Grouping makes the six range buttons mutually exclusive, so at most one of checkInput's
		// RG_SELECT branches can match; none is preselected, so the key stays absent until a
		// choice is made or a plot is loaded.
		bgrange.add(rbstore);
		bgrange.add(rblast100);
		bgrange.add(rblast500);
		bgrange.add(rblast1000);
		bgrange.add(rbtop10cdf);
		bgrange.add(rbtop10mcr);

		// cbx and cby are built here, replacing cby's initializer object, and must exist before
		// the add calls below place them in the grid.
		cbx = new JTextField();
		cby = new JTextField();

		cbx.addActionListener(this);
		cby.addActionListener(this);

		// Their commands equal the CBX and CBY property keys, which actionPerformed writes when
		// Enter is pressed in either field.
		cbx.setActionCommand(COM43_CBX);
		cby.setActionCommand(COM44_CBY);


		// The grid has four columns, labels in 0 and 2 and inputs in 1 and 3; rows 0 to 2 hold the
		// name and axes, 3 to 9 the range choices with min and max store in row 4, 10 the series
		// checkbox, 12 to 19 the eight series rows and 21 the buttons, while rows 11 and 20 hold
		// nothing.
		this.add(lname,     new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tfname,    new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));

		this.add(lx,        new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(cbx,       new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lxtitle,   new GridBagConstraints(2,1,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(tfxtitle,  new GridBagConstraints(3,1,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));

		this.add(ly,        new GridBagConstraints(0,2,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(cby,       new GridBagConstraints(1,2,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lytitle,   new GridBagConstraints(2,2,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tfytitle,  new GridBagConstraints(3,2,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));

		this.add(rbstore,   new GridBagConstraints(1,3,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lbfromStore,   new GridBagConstraints(0,4,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(tffrom,    new GridBagConstraints(1,4,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(lbtoStore,     new GridBagConstraints(2,4,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(tfto,      new GridBagConstraints(3,4,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(rblast100, new GridBagConstraints(1,5,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(rblast500, new GridBagConstraints(1,6,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(rblast1000,new GridBagConstraints(1,7,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(rbtop10cdf,new GridBagConstraints(1,8,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(rbtop10mcr,new GridBagConstraints(1,9,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(ckmultSeries,new GridBagConstraints(1,10,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));


		this.add(lb1,       new GridBagConstraints(0,12,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf1,       new GridBagConstraints(1,12,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb1min,    new GridBagConstraints(2,12,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf1min,    new GridBagConstraints(3,12,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb2,       new GridBagConstraints(0,13,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf2,       new GridBagConstraints(1,13,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb2min,    new GridBagConstraints(2,13,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf2min,    new GridBagConstraints(3,13,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));

		this.add(lb3,       new GridBagConstraints(0,14,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf3,       new GridBagConstraints(1,14,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb3min,    new GridBagConstraints(2,14,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf3min,    new GridBagConstraints(3,14,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb4,       new GridBagConstraints(0,15,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf4,       new GridBagConstraints(1,15,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb4min,    new GridBagConstraints(2,15,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf4min,    new GridBagConstraints(3,15,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));

		this.add(lb5,       new GridBagConstraints(0,16,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf5,       new GridBagConstraints(1,16,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb5min,    new GridBagConstraints(2,16,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf5min,    new GridBagConstraints(3,16,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb6,       new GridBagConstraints(0,17,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf6,       new GridBagConstraints(1,17,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb6min,    new GridBagConstraints(2,17,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf6min,    new GridBagConstraints(3,17,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb7,       new GridBagConstraints(0,18,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf7,       new GridBagConstraints(1,18,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb7min,    new GridBagConstraints(2,18,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf7min,    new GridBagConstraints(3,18,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb8,       new GridBagConstraints(0,19,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf8,       new GridBagConstraints(1,19,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(lb8min,    new GridBagConstraints(2,19,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));
		this.add(tf8min,    new GridBagConstraints(3,19,1,1,1.0,0.0,GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0), 1,1));

		// Only the buttons get weighty 1.0 and the PAGE_END anchor, so extra height goes to this
		// last row and the buttons sit at its bottom.
		this.add(jbplot,    new GridBagConstraints(1,21,1,1,1.0,1.0,GridBagConstraints.PAGE_END,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(jbsave,    new GridBagConstraints(2,21,1,1,1.0,1.0,GridBagConstraints.PAGE_END,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));
		this.add(jbdelete,  new GridBagConstraints(3,21,1,1,1.0,1.0,GridBagConstraints.PAGE_END,  GridBagConstraints.HORIZONTAL, new Insets(0, 0,0,0), 1,1));

		// PLOT, SAVE and DELETE are dispatch commands only; unlike the field commands they are
		// never stored as keys in the map.
		jbplot.addActionListener(this);
		jbplot.setActionCommand(PLOT);
	
		jbsave.addActionListener(this);
		jbsave.setActionCommand(SAVE);


		jbdelete.addActionListener(this);
		jbdelete.setActionCommand(DELETE);
		// Delete starts disabled; loadProperties turns it on only when the loaded plot's OWNER
		// equals this user, and the DELETE branch turns it off again.
		jbdelete.setEnabled(false);

		// The checkbox's command is also the MORE_SERIES key, and actionPerformed handles it
		// before every other command and returns.
		ckmultSeries.addActionListener(this);
		ckmultSeries.setActionCommand(MORE_SERIES);

		// From here on each text field's command is the same constant it is stored under, so
		// renaming one of these constants changes the key written into saved plots and looked up
		// again by loadProperties.
		tfname.addActionListener(this);
		tfname.setActionCommand(COM0_TFNAME);

		tfxtitle.addActionListener(this);
		tfxtitle.setActionCommand(COM4_TFXTITLE);

		tfytitle.addActionListener(this);
		tfytitle.setActionCommand(COM7_TFYTITLE);

		// Radio buttons do not use their command as a key; each writes its code into RG_SELECT: 0
		// store range, 1 top CDF, 2, 3 and 4 for last 100, 500 and 1000, 5 top MCR, matching the
		// SELECT constants.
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
		rbtop10cdf.addActionListener(this);
		rbtop10cdf.setActionCommand(COM11_RBCDF);
		rbtop10mcr.addActionListener(this);
		rbtop10mcr.setActionCommand(COM12_RBMCR);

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
	 * Shows or hides all 32 series widgets, the eight labels, fields, title labels and title
	 * fields, from the static flag rather than from the checkbox, so callers must set
	 * isMoreSeriesVisible first, as actionPerformed and loadProperties do. Because the flag is
	 * static, every instance reads the same value.
	 */
	public void toggleVisible()
	{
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

	public class ColumnItemListener implements ItemListener
	{
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			JComboBox cb = (JComboBox)e.getSource();
			String aa = (String)e.getItem();
		}
	}



	/**
	 * Copies every widget into plotProperties in one pass, so a plot or save sees text the user
	 * typed without pressing Enter, which is the only thing that fires a field's own action. Text
	 * keys are always overwritten with the current text, empty strings included.
	 */
	public void checkInput()
	{
		pt("checkinput cby=" + cby.getText());
		plotProperties.setProperty(COM0_TFNAME, tfname.getText());
		// Stored as the text "true" or "false", which loadProperties reads back with
		// Boolean.parseBoolean.
		plotProperties.setProperty(MORE_SERIES, ckmultSeries.isSelected()+ "");
		// RG_SELECT is written only when some range button is selected; with none selected, the
		// earlier value or its absence is kept. Since the group allows one selection at most,
		// splitting these checks around the text keys does not change the result.
		if (rbstore.isSelected()) 		plotProperties.setProperty(RG_SELECT, "0");

		plotProperties.setProperty(COM4_TFXTITLE, tfxtitle.getText());
		plotProperties.setProperty(COM7_TFYTITLE, tfytitle.getText());
		plotProperties.setProperty(COM9_TFFROMSTORE, tffrom.getText());
		plotProperties.setProperty(COM10_TFTOSTORE, tfto.getText());

		if (rblast100.isSelected())		plotProperties.setProperty(RG_SELECT, "2");
		if (rblast500.isSelected())		plotProperties.setProperty(RG_SELECT, "3");
		if (rblast1000.isSelected())	plotProperties.setProperty(RG_SELECT, "4");
		if (rbtop10cdf.isSelected()) 	plotProperties.setProperty(RG_SELECT, "1");
		if (rbtop10mcr.isSelected()) 	plotProperties.setProperty(RG_SELECT, "5");


		// Each series has a field and a title field stored under their own pair of keys; series 3,
		// for example, is stored under TF3 and TF3MIN.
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

		plotProperties.setProperty(COM43_CBX, cbx.getText());
		plotProperties.setProperty(COM44_CBY, cby.getText());
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		// Callers pass the owner, the title and the serialized properties, all non-null at that
		// point, which matters because replace is called on the value itself; "it's" becomes
		// "it''s".
		return value.replace("'", "''");
	}

	/**
	 * Saves the current map under this owner and the name held in the TFNAME key, so checkInput
	 * must run first for the name and fields to be current, as the SAVE branch does. It looks the
	 * row up first and then updates it or inserts a new one, so this path keeps at most one row
	 * per owner and name. Any exception is printed and swallowed, and the caller goes on to
	 * refresh the tree either way.
	 */
	public void saveAction()
	{
		try{
		// init normally sets owner already; this repeats the same fallback for the case where it
		// is still null.
		if (owner == null)
		{
			owner = System.getProperty("user.name");
			if (owner == null || owner.equals("")) owner = "unnamed";
		}
		String title = plotProperties.getProperty(COM0_TFNAME);
		// An empty name is saved as "the Plot": clearing the field and saving stores a row with
		// that name, and selectedTitle is set to it before any database call, even when the later
		// calls fail.
		if (title == null || title.equals("")) title = "the Plot";
		selectedTitle = title;

		// Properties.store writes the "plotEditor" comment line, a timestamp comment and one
		// escaped key=value line per entry, and that whole text becomes the properties column.
		OutputStream ops = new ByteArrayOutputStream();
		plotProperties.store(ops,"plotEditor");
		String ss =ops.toString();
		pt("ss.leng = " + ss.length() + " ss="+ss);
		String str = "select owner from appdb.plotuser.superplots where owner = '" + escapeSql(owner) + "' and plotname='" + escapeSql(title) +"'";
		CachedResultSet crs = ADBS.executeQuery(str);
		// A non-null result with at least one row means this owner and name already exist, so the
		// row is updated; otherwise a new row is inserted. getdate() is evaluated by the database,
		// so the time column takes the server's clock in both cases.
		if (crs != null && crs.size() > 0) str = "update appdb.plotuser.superplots set properties='" + escapeSql(ss) + "',time=getdate() where owner='" + escapeSql(owner) + "' and plotname='" + escapeSql(title) +"'";
		else str = "insert into appdb.plotuser.superplots (owner,plotname,properties,time) values ('" + escapeSql(owner) + "','" + escapeSql(title) + "','" + escapeSql(ss) + "',getdate())";

			ADBS.executeUpdate(str);
		// The dialog is reached only when executeUpdate returns without throwing, and it is
		// parented on theParent.
		JOptionPane.showMessageDialog(theParent,"Save successfully !");
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}

	/**
	 * Removes the saved row for this owner and the name now typed in the name field. It runs
	 * without checkInput, so the field text is used even when it differs from the map's TFNAME
	 * value. A delete that matches no row removes nothing, and errors are printed and swallowed,
	 * just as in saveAction.
	 */
	public void deleteAction()
	{
		pt("begin delete action");
		try{
		if (owner == null)
		{
			owner = System.getProperty("user.name");
			if (owner == null || owner.equals("")) owner = "unnamed";
		}
		// The name comes from the field, resolved as saveAction does. Only the row with exactly this owner and name is
		// removed, so other users' plots of the same name stay.
		String title = tfname.getText();
		if (title == null || title.equals("")) title = "the Plot";
		String str = "delete from appdb.plotuser.superplots where owner='" + escapeSql(owner) +"' and plotname='" + escapeSql(title) +"'";
		pt("delete sql = " + str);
		ADBS.executeUpdate(str);
		JOptionPane.showMessageDialog(theParent,"Delete successfully plot <<" + title +">> for " + owner);
		pt("done delete");
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}


	/**
	 * Dispatches on the action command. MORE_SERIES is handled first and returns; the rest is one
	 * chain where a field's Enter copies only that field into its key, and each radio button
	 * writes its RG_SELECT code. A command not listed falls through with no effect.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String com = e.getActionCommand();
		pt("action command: " + com);
		if (com.equals(MORE_SERIES))
		{
			// The flag is set before toggleVisible because toggleVisible reads the static field,
			// not the checkbox.
			isMoreSeriesVisible = ckmultSeries.isSelected();
			toggleVisible();
			plotProperties.setProperty(MORE_SERIES, ckmultSeries.isSelected() + "");

			return;
		}
		if (com.equals(PLOT))
		{
			// checkInput runs first so the parent plots from every current widget value; it then
			// receives the live map itself rather than a copy.
			checkInput();
			theParent.doPlot(plotProperties);
		}
		else if (com.equals(SAVE))
		{
			// Order matters here: checkInput fills the map, saveAction writes it and sets
			// selectedTitle, and the tree is rebuilt before the saved name can be selected in it.
			checkInput();
			saveAction();	
			theParent.updateTreeModel();
			theParent.setSelectedPlot(selectedTitle);
		}
		else if (com.equals(DELETE))
		{
			// After the delete the tree is rebuilt, Delete stays disabled until loadProperties
			// enables it for another owned plot, and the parent's first tab is shown.
			deleteAction();
			theParent.updateTreeModel();
			jbdelete.setEnabled(false);
			theParent.tabs.setSelectedIndex(0);
		}
		else if (com.equals(COM12_RBMCR))
		{
			// Top-10 radio actions log their selection state through pt and store code 5 for MCR
			// or 1 for CDF.
			pt("top 10 mcr " + rbtop10mcr.isSelected());
			plotProperties.setProperty(RG_SELECT,"5");
		}
		else if (com.equals(COM11_RBCDF))
		{
			pt("top 10 cdf " + rbtop10cdf.isSelected());
			plotProperties.setProperty(RG_SELECT,"1");
		}
		else if (com.equals(COM3_RBSTORE))
		{
			pt("rbstore is " + rbstore.isSelected());
			plotProperties.setProperty(RG_SELECT, "0");
		}
		else if (com.equals(COM4_TFXTITLE))
		{
			plotProperties.setProperty(COM4_TFXTITLE, tfxtitle.getText());
		}
		else if (com.equals(COM0_TFNAME))
		{
			plotProperties.setProperty(COM0_TFNAME, tfname.getText());
		}
		else if (com.equals(COM7_TFYTITLE))
		{
			plotProperties.setProperty(COM7_TFYTITLE, tfytitle.getText());
		}
		else if (com.equals(COM9_TFFROMSTORE))
		{
			plotProperties.setProperty(COM9_TFFROMSTORE, tffrom.getText());
		}
		else if (com.equals(COM10_TFTOSTORE))
		{
			plotProperties.setProperty(COM10_TFTOSTORE, tfto.getText());
		}
		else if (com.equals(COM14_RBLAST100))
		{
			plotProperties.setProperty(RG_SELECT,"2");
		}
		else if (com.equals(COM15_RBLAST500))
		{
			plotProperties.setProperty(RG_SELECT,"3");
		}
		else if (com.equals(COM16_RBLAST1000))
		{
			plotProperties.setProperty(RG_SELECT,"4");
		}
		else if (com.equals(COM17_TF1))
		{
			plotProperties.setProperty(COM17_TF1,tf1.getText());
		}
		else if (com.equals(COM18_TF1MIN))
		{
			plotProperties.setProperty(COM18_TF1MIN,tf1min.getText());
		}
		else if (com.equals(COM20_TF2))
		{
			plotProperties.setProperty(COM20_TF2,tf2.getText());
		}
		else if (com.equals(COM21_TF2MIN))
		{
			plotProperties.setProperty(COM21_TF2MIN,tf2min.getText());
		}
		else if (com.equals(COM23_TF3))
		{
			plotProperties.setProperty(COM23_TF3,tf3.getText());
		}
		else if (com.equals(COM24_TF3MIN))
		{
			plotProperties.setProperty(COM24_TF3MIN,tf3min.getText());
		}
		else if (com.equals(COM26_TF4))
		{
			plotProperties.setProperty(COM26_TF4,tf4.getText());
		}
		else if (com.equals(COM27_TF4MIN))
		{
			plotProperties.setProperty(COM27_TF4MIN,tf4min.getText());
		}
		else if (com.equals(COM29_TF5))
		{
			plotProperties.setProperty(COM29_TF5,tf5.getText());
		}
		else if (com.equals(COM30_TF5MIN))
		{
			plotProperties.setProperty(COM30_TF5MIN,tf5min.getText());
		}
		else if (com.equals(COM32_TF6))
		{
			plotProperties.setProperty(COM32_TF6,tf6.getText());
		}
		else if (com.equals(COM33_TF6MIN))
		{
			plotProperties.setProperty(COM33_TF6MIN,tf6min.getText());
		}
		else if (com.equals(COM35_TF7))
		{
			plotProperties.setProperty(COM35_TF7,tf7.getText());
		}
		else if (com.equals(COM36_TF7MIN))
		{
			plotProperties.setProperty(COM36_TF7MIN,tf7min.getText());
		}
		else if (com.equals(COM38_TF8))
		{
			plotProperties.setProperty(COM38_TF8,tf8.getText());
		}
		else if (com.equals(COM39_TF8MIN))
		{
			plotProperties.setProperty(COM39_TF8MIN,tf8min.getText());
		}
		else if (com.equals(COM43_CBX))
		{
			pt("cbx action: " + cbx.getText());
			plotProperties.setProperty(COM43_CBX,cbx.getText());
		}
		else if (com.equals(COM44_CBY))
		{
			pt("cby action : " + cby.getText());
			plotProperties.setProperty(COM44_CBY,cby.getText());
		}
	}
	/**
	 * Debug output goes to standard output while the static classBugs flag is true, which is its
	 * initial value.
	 */
	public static void pt(String ss)
	{
		if (classBugs) System.out.println(ss);
	}
	/**
	 * Returns the live map, so the caller and this panel see each other's changes.
	 */
	public Properties getPlotProperties() { return plotProperties; }
	/**
	 * Replaces the map without touching any widget, unlike loadProperties; the next checkInput
	 * overwrites its keys from whatever the widgets show.
	 */
	public void setProperties(Properties pp) { plotProperties = pp; }
	/**
	 * Adopts pp itself as the current map and refreshes the widgets from it. A missing text key
	 * clears its field so nothing from the previous plot remains, while a missing MORE_SERIES,
	 * RG_SELECT or OWNER leaves the checkbox, range button or Delete state as it was.
	 */
	public void loadProperties(Properties pp)
	{
		plotProperties = pp;
		if (plotProperties.containsKey("OWNER"))
		{
			// owner is set by init, so it is non-null here; OWNER is trimmed before the
			// comparison, so with owner "unnamed" a stored value of " unnamed" still enables
			// Delete.
			jbdelete.setEnabled(owner.equals(plotProperties.getProperty("OWNER").trim()));
		}
		if (plotProperties.containsKey(COM0_TFNAME))
			tfname.setText(plotProperties.getProperty(COM0_TFNAME));
		else
			tfname.setText("");


		if (plotProperties.containsKey(MORE_SERIES))
		{
			// Any text other than "true", in any letter case, gives false and hides the 32 series
			// widgets.
			isMoreSeriesVisible = Boolean.parseBoolean(plotProperties.getProperty(MORE_SERIES));
			ckmultSeries.setSelected(isMoreSeriesVisible);
			toggleVisible();
		}
		if (plotProperties.containsKey(RG_SELECT))
		{
			// parseInt throws NumberFormatException on non-numeric text and nothing here catches
			// it, so the fields below would then stay as they were; a numeric code outside 0 to 5
			// selects Store Range.
			int rs = Integer.parseInt(plotProperties.getProperty(RG_SELECT));
			switch (rs)
			{
			case 0:  	rbstore.setSelected(true);	break;
			case 1:  	rbtop10cdf.setSelected(true);	break;
			case 2: 	rblast100.setSelected(true); 	break;
			case 3: 	rblast500.setSelected(true);	break;
			case 4: 	rblast1000.setSelected(true);	break;
			case 5: 	rbtop10mcr.setSelected(true);	break;
			default: 	rbstore.setSelected(true);	break;
			}
		}
		if (plotProperties.containsKey(COM4_TFXTITLE))
			tfxtitle.setText(plotProperties.getProperty(COM4_TFXTITLE));
		else
			tfxtitle.setText("");


		if (plotProperties.containsKey(COM7_TFYTITLE))
			tfytitle.setText(plotProperties.getProperty(COM7_TFYTITLE));
		else
			tfytitle.setText("");


		if (plotProperties.containsKey(COM9_TFFROMSTORE))
			tffrom.setText(plotProperties.getProperty(COM9_TFFROMSTORE));
		else
			tffrom.setText("");

		if (plotProperties.containsKey(COM10_TFTOSTORE))
			tfto.setText(plotProperties.getProperty(COM10_TFTOSTORE));
		else
			tfto.setText("");

		if (plotProperties.containsKey(COM17_TF1))
			tf1.setText(plotProperties.getProperty(COM17_TF1));
		else
			tf1.setText("");

		if (plotProperties.containsKey(COM18_TF1MIN))
			tf1min.setText(plotProperties.getProperty(COM18_TF1MIN));
		else
			tf1min.setText("");


		if (plotProperties.containsKey(COM20_TF2))
			tf2.setText(plotProperties.getProperty(COM20_TF2));
		else
			tf2.setText("");

		if (plotProperties.containsKey(COM21_TF2MIN))
			tf2min.setText(plotProperties.getProperty(COM21_TF2MIN));
		else
			tf2min.setText("");

		if (plotProperties.containsKey(COM23_TF3))
			tf3.setText(plotProperties.getProperty(COM23_TF3));
		else
			tf3.setText("");

		if (plotProperties.containsKey(COM24_TF3MIN))
			tf3min.setText(plotProperties.getProperty(COM24_TF3MIN));
		else
			tf3min.setText("");

		if (plotProperties.containsKey(COM26_TF4))
			tf4.setText(plotProperties.getProperty(COM26_TF4));
		else
			tf4.setText("");

		if (plotProperties.containsKey(COM27_TF4MIN))
			tf4min.setText(plotProperties.getProperty(COM27_TF4MIN));
		else
			tf4min.setText("");

		if (plotProperties.containsKey(COM29_TF5))
			tf5.setText(plotProperties.getProperty(COM29_TF5));
		else
			tf5.setText("");

		if (plotProperties.containsKey(COM30_TF5MIN))
			tf5min.setText(plotProperties.getProperty(COM30_TF5MIN));
		else
			tf5min.setText("");

		if (plotProperties.containsKey(COM32_TF6))
			tf6.setText(plotProperties.getProperty(COM32_TF6));
		else
			tf6.setText("");

		if (plotProperties.containsKey(COM33_TF6MIN))
			tf6min.setText(plotProperties.getProperty(COM33_TF6MIN));
		else
			tf6min.setText("");

		if (plotProperties.containsKey(COM35_TF7))
			tf7.setText(plotProperties.getProperty(COM35_TF7));
		else
			tf7.setText("");

		if (plotProperties.containsKey(COM36_TF7MIN))
			tf7min.setText(plotProperties.getProperty(COM36_TF7MIN));
		else
			tf7min.setText("");

		if (plotProperties.containsKey(COM38_TF8))
			tf8.setText(plotProperties.getProperty(COM38_TF8));
		else
			tf8.setText("");

		if (plotProperties.containsKey(COM39_TF8MIN))
			tf8min.setText(plotProperties.getProperty(COM39_TF8MIN));
		else
			tf8min.setText("");

		if (plotProperties.containsKey(COM43_CBX))
			cbx.setText(plotProperties.getProperty(COM43_CBX));
		else
			cbx.setText("");

		if (plotProperties.containsKey(COM44_CBY))
			cby.setText(plotProperties.getProperty(COM44_CBY));
		else
			cby.setText("");
	}

	/**
	 * Static, so this one switch controls pt output for every instance.
	 */
	public static boolean classBugs = true;

	public JLabel lname = new JLabel("Plot Name",JLabel.RIGHT);
	/**
	 * Starts as "the plot", whose case differs from the "the Plot" name saveAction uses when the
	 * field is empty.
	 */
	public JTextField tfname = new JTextField("the plot");
	public JLabel lx = new JLabel("X Axis",JLabel.RIGHT);
	/**
	 * Has no initializer; init creates it, so it is null until the constructor has called init.
	 */
	public JTextField cbx;
	public JLabel lxtitle = new JLabel("X Axis Title",JLabel.RIGHT);
	public JTextField tfxtitle = new JTextField();
	public JLabel ly = new JLabel("Y Axis",JLabel.RIGHT);
	public JTextField cby = new JTextField();
	public JLabel lytitle = new JLabel("Y Axis Title",JLabel.RIGHT);
	public JTextField tfytitle = new JTextField();

	/**
	 * Checked at start, matching isMoreSeriesVisible's initial true, so the series rows start
	 * visible without any toggleVisible call.
	 */
	public JCheckBox ckmultSeries = new JCheckBox("Multiple Series",true);
	public JLabel lb1 = new JLabel("Series 1",JLabel.RIGHT);
	public JLabel lb2 = new JLabel("Series 2",JLabel.RIGHT);
	public JLabel lb3 = new JLabel("Series 3",JLabel.RIGHT);
	public JLabel lb4 = new JLabel("Series 4",JLabel.RIGHT);
	public JLabel lb5 = new JLabel("Series 5",JLabel.RIGHT);
	public JLabel lb6 = new JLabel("Series 6",JLabel.RIGHT);
	public JLabel lb7 = new JLabel("Series 7",JLabel.RIGHT);
	public JLabel lb8 = new JLabel("Series 8",JLabel.RIGHT);

	public JTextField tf1 = new JTextField();
	public JTextField tf2 = new JTextField();
	public JTextField tf3 = new JTextField();
	public JTextField tf4 = new JTextField();
	public JTextField tf5 = new JTextField();
	public JTextField tf6 = new JTextField();
	public JTextField tf7 = new JTextField();
	public JTextField tf8 = new JTextField();

	/**
	 * Each lbNmin label reads "Title" and sits before the tfNmin field of the same series row.
	 */
	public JLabel lb1min = new JLabel("Title",JLabel.RIGHT);
	public JLabel lb2min = new JLabel("Title",JLabel.RIGHT);
	public JLabel lb3min = new JLabel("Title",JLabel.RIGHT);
	public JLabel lb4min = new JLabel("Title",JLabel.RIGHT);
	public JLabel lb5min = new JLabel("Title",JLabel.RIGHT);
	public JLabel lb6min = new JLabel("Title",JLabel.RIGHT);
	public JLabel lb7min = new JLabel("Title",JLabel.RIGHT);
	public JLabel lb8min = new JLabel("Title",JLabel.RIGHT);
	
	public JTextField tf1min = new JTextField();		
	public JTextField tf2min = new JTextField();		
	public JTextField tf3min = new JTextField();		
	public JTextField tf4min = new JTextField();
	public JTextField tf5min = new JTextField();		
	public JTextField tf6min = new JTextField();		
	public JTextField tf7min = new JTextField();		
	public JTextField tf8min = new JTextField();


	/**
	 * Range choices; bgrange, filled in init, keeps at most one of them selected.
	 */
	public JRadioButton rbtop10cdf = new JRadioButton("Top 10 CDF Lumi Store");
	public JRadioButton rbtop10mcr = new JRadioButton("Top 10 MCR Lumi Store");
	public ButtonGroup  bgrange = new ButtonGroup();
	public JRadioButton rbstore = new JRadioButton("Store Range");
	public JRadioButton rblast100 = new JRadioButton("Last 100 Store");
	public JRadioButton rblast500 = new JRadioButton("Last 500 Store");
	public JRadioButton rblast1000 = new JRadioButton("Last 1000 Store");

	public JLabel lbfromStore = new JLabel("Min Store", JLabel.RIGHT);
	public JLabel lbtoStore = new JLabel("Max Store", JLabel.RIGHT);
	public JTextField tffrom = new JTextField();
	public JTextField tfto = new JTextField();

	public JButton jbplot = new JButton("Plot");
	public JButton jbsave = new JButton("Save");
	public JButton jbdelete = new JButton("Delete");
	public static final String PLOT = "PLOT";
	public static final String SAVE = "SAVE";
	public static final String DELETE = "DELETE";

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

	public static final String MORE_SERIES = "MORE_SERIES";

	public static final String COM43_CBX = "CBX";
	public static final String COM44_CBY = "CBY";

	/**
	 * The map key for the range choice is "RADIOGROUP", and its values are the codes below.
	 */
	public static final String RG_SELECT = "RADIOGROUP";

	/**
	 * Codes stored under RG_SELECT; checkInput, actionPerformed and loadProperties write and read
	 * the same digits as literals, so these constants and those literals must stay in step.
	 */
	public static final String SELECTSTORE = "0";	
	public static final String SELECTCDF = "1";	
	public static final String SELECT100 = "2";	
	public static final String SELECT500 = "3";
	public static final String SELECT1000 = "4";
	public static final String SELECTMCR = "5";

	/**
	 * Static and shared by all instances; actionPerformed and loadProperties set it before
	 * toggleVisible reads it.
	 */
	public static boolean isMoreSeriesVisible = true;

	private SuperPlotEditorMain theParent = null;
	/**
	 * The map being edited; it starts empty and is replaced outright, not copied into, by
	 * setProperties and loadProperties.
	 */
	private Properties plotProperties = new Properties();
	/**
	 * Filled in init from user.name; saveAction and deleteAction repeat the same fallback if it is
	 * still null.
	 */
	private String owner = null;

	/**
	 * Holds the name resolved by the last saveAction, including the "the Plot" fallback, and the
	 * SAVE branch reads it to select that plot in the parent.
	 */
	public String selectedTitle = null;

}
