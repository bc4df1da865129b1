/*
 * Builds a dialog that shows and edits the booster scheduling parameters held in
 * compute.getCompute().gPlayingParameters. setupDialog reads those values and converts them for
 * display: rates stored in hundredths are divided by 100, and packed bit fields are split with
 * masks. It then lays them out in a four-column grid. Every editable widget sends its events to
 * localAction, which parses the input, packs it back into the same parameter fields and then fires
 * the action given to the constructor. updateDisplay refreshes the read-only computed fields. The
 * inner Configuration dialog edits the flag bits of boone_tag or study_tag through checkboxes that
 * use the same handler.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//  GlobalDialog.java - Class to View/Modify Global Parameters
//  =================
public class GlobalDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private ComputeThread compute = null;
	/**
	 * Called with an ActionEvent whose source is the string "IsEdited" after each widget event
	 * that localAction handles.
	 */
	private AbstractAction action = null;

	public GlobalDialog(JFrame parent, ComputeThread ct, AbstractAction act) {
		super(parent);
		// Both fields are set before setupDialog, because it reads compute at once and the widget
		// handlers later call action.
		compute = ct;
		action  = act;
		setupDialog();
	}

	private Font     font    = null;
	/**
	 * Collects every field, button, combo box and checkbox made by the helpers, including the
	 * Configuration checkboxes; updateDisplay scans it for the computed fields.
	 */
	private Vector<JComponent> widgits = null;

	/**
	 * Reuses one constraints object for every cell: arr holds the start column and column span.
	 * For example, {0,4} spreads a label over columns 0-3 and {4,1} fills column 4 alone.
	 * GridBagLayout keeps its own copy of the constraints on add, so changing the object for the
	 * next cell does not move earlier ones.
	 */
	private GridBagConstraints grid(GridBagConstraints gbc, int[] arr, int row) {
		gbc.gridx = arr[0];  gbc.gridy = row;  gbc.gridwidth = arr[1];
		return gbc;
	}

	private JLabel label(String name) { return label(name,60,20); }
	private JLabel label(String name, int width, int height) {
		JLabel lab = new JLabel(name);
		lab.setFont(font);
		lab.setPreferredSize(new Dimension(width,height));
		return lab;
	}

	// Fields whose name starts with "%" hold computed values and are read-only
	private JTextField field(String name, String value) {
		boolean enable = !"".equals(name) && !name.startsWith("%");
		JTextField fld = new JTextField(value);
		fld.setFont(font);
		fld.setEnabled(enable);
		fld.setPreferredSize(new Dimension(60,20));
		fld.setName(name);
		// Only enabled fields get a listener, and a JTextField fires it when Enter is pressed, so
		// an edit takes effect only on Enter.
		if (enable) {
			fld.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent evt) { localAction(evt); }
			});
		}
		widgits.add(fld);
		return fld;
	}

	private JButton button(String name, String value) {
		JButton but = new JButton(value);
		but.setFont(font);
		but.setPreferredSize(new Dimension(60,20));
		but.setName(name);
		but.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { localAction(evt); }
		});
		widgits.add(but);
		return but;
	}

	private JComboBox box(String name, String value, String[] values) {
		JComboBox bx = new JComboBox(values);
		bx.setFont(font);
		bx.setPreferredSize(new Dimension(60,20));
		bx.setName(name);
		// The selection is set before the listener is attached, so the starting value does not run
		// localAction or send the edited notification.
		bx.setSelectedItem(value);
		bx.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { localAction(evt); }
		});
		widgits.add(bx);
		return bx;
	}

	private JCheckBox check(String name, String value, boolean selected) {
		return check(name,value,selected,240,20);
	}
	/**
	 * Configuration names these "mbecon<i>" or "stycon<i>"; localAction reads the index that
	 * follows the six-character prefix.
	 */
	private JCheckBox check(String name, String value, boolean selected, int width, int height) {
		JCheckBox chk = new JCheckBox(value,selected);
		chk.setFont(font);
		chk.setPreferredSize(new Dimension(width,height));
		chk.setName(name);
		chk.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent evt) { localAction(evt); }
		});
		widgits.add(chk);
		return chk;
	}

	private void setupDialog() {
		font = new Font("SansSerif",Font.BOLD,10);
		widgits = new Vector<JComponent>();
		JPanel panel = new JPanel( new GridBagLayout() );
		GridBagConstraints g = new GridBagConstraints();
		// unused[3] packs MiniBoone padding in bits 0-3 and study padding in bits 4-7. unused[4]
		// and unused[5] hold the MiniBoone and study auto flag in bit 15 and the partition size in
		// bits 0-14. unused[6] and unused[7] hold the computed partition sizes.
		short ep = compute.getCompute().gPlayingParameters.unused[3];
		short bt = compute.getCompute().gPlayingParameters.boone_tag;
		short st = compute.getCompute().gPlayingParameters.study_tag;
		short bp = compute.getCompute().gPlayingParameters.unused[4];
		short sp = compute.getCompute().gPlayingParameters.unused[5];
		short bi = compute.getCompute().gPlayingParameters.unused[6];
		short si = compute.getCompute().gPlayingParameters.unused[7];
		short ni = compute.getCompute().gPlayingParameters.is_ntf_requested;

		// ni and the extracted bit-15 flags index this array directly, so each must be 0 ("No") or
		// 1 ("Yes").
		String [] labels = { "No", "Yes" };
		// Column 0 spans four grid columns for the description; columns 4, 5 and 6 hold the
		// Maximum, Desired and Computed values.
		int [][] grids = { {0,4}, {4,1}, {5,1}, {6,1} };
		g.fill = GridBagConstraints.BOTH;
		panel.add(label(""), grid(g,grids[0],0));
		panel.add(label("  Maximum"), grid(g,grids[1],0));
		panel.add(label("  Desired"), grid(g,grids[2],0));
		panel.add(label("  Computed"), grid(g,grids[3],0));
		panel.add(label("NTF (%)",200,20), grid(g,grids[0],1));
		panel.add(box("NtfReq",labels[ni],labels), grid(g,grids[1],1));
		// NTF is shown in whole percent as a double (25 becomes "25.0"), while the rates below are
		// stored in hundredths (1500 becomes "15.0").
		panel.add(field("DesNtf",""+compute.getCompute().gPlayingParameters.desired_ntf_percent[1]/1.0), grid(g,grids[2],1));
		panel.add(field("%CmpNtf",""+compute.getCompute().gPlayingParameters.computed_ntf_percent[5]/1.0), grid(g,grids[3],1));
		panel.add(label("Booster Rate [ $10 + $12 ] (Hz)",150,20), grid(g,grids[0],2));
		panel.add(field("MaxBoo",""+compute.getCompute().gPlayingParameters.max_booster_rate/100.0), grid(g,grids[1],2));
		panel.add(label(""), grid(g,grids[2],2));
		panel.add(field("%CmpDty",""+compute.getCompute().gPlayingParameters.bs_duty[5]/100.0), grid(g,grids[3],2));
		panel.add(label("MiniBoone Rate [ $1D ] (Hz)",150,20), grid(g,grids[0],3));
		panel.add(field("MaxMbe",""+compute.getCompute().gPlayingParameters.max_boone_rate/100.0), grid(g,grids[1],3));
		panel.add(field("DesMbe",""+compute.getCompute().gPlayingParameters.desired_boone_rate/100.0), grid(g,grids[2],3));
		panel.add(field("%CmpMbe",""+compute.getCompute().gPlayingParameters.computed_boone_rate[5]/100.0), grid(g,grids[3],3));
		panel.add(label("MiniBoone Trailer Size",200,20), grid(g,grids[0],4));
		// Only the low four bits are the trailer size, so a tag of 0x0305 shows 5.
		panel.add(field("MbeTra",""+(bt&15)), grid(g,grids[1],4));
		panel.add(label(""), grid(g,grids[2],4));
		panel.add(label(""), grid(g,grids[3],4));
		panel.add(label("MiniBoone Pulse Padding (# $11s)",200,20), grid(g,grids[0],5));
		panel.add(field("MbeSep",""+(ep&15)), grid(g,grids[1],5));
		panel.add(label(""), grid(g,grids[2],5));
		panel.add(label(""), grid(g,grids[3],5));
		panel.add(label("MiniBoone Partitions AutoGenerated",200,20), grid(g,grids[0],6));
		panel.add(label(""), grid(g,grids[1],6));
		// Masking bit 15 gives 32768 even when bp is negative as a short, so the division always
		// yields 0 or 1.
		panel.add(box("MbeAut",labels[(bp&0x8000)/32768],labels), grid(g,grids[2],6));
		panel.add(label(""), grid(g,grids[3],6));
		panel.add(label("MiniBoone Partition Size (15Hz) ",200,20), grid(g,grids[0],7));
		panel.add(label(""), grid(g,grids[1],7));
		// Masking with 32767 drops the auto flag: bp 0x8004 shows a partition size of 4.
		panel.add(field("MbeInc",""+(bp&32767)), grid(g,grids[2],7));
		panel.add(field("%MbeInc",""+bi), grid(g,grids[3],7));
		panel.add(label("MiniBoone Configuration",200,20), grid(g,grids[0],8));
		panel.add(label(""), grid(g,grids[1],8));
		panel.add(button("MbeCon","Click"), grid(g,grids[2],8));
		panel.add(label(""), grid(g,grids[3],8));
		panel.add(label("Study Rate [ $17 ] (Hz)",200,20), grid(g,grids[0],9));
		panel.add(field("MaxSty",""+compute.getCompute().gPlayingParameters.max_study_rate/100.0), grid(g,grids[1],9));
		panel.add(field("DesSty",""+compute.getCompute().gPlayingParameters.desired_study_rate/100.0), grid(g,grids[2],9));
		panel.add(field("%CmpSty",""+compute.getCompute().gPlayingParameters.computed_study_rate[5]/100.0), grid(g,grids[3],9));
		panel.add(label("Study Trailer Size",200,20), grid(g,grids[0],10));
		panel.add(field("StyTra",""+(st&15)), grid(g,grids[1],10));
		panel.add(label(""), grid(g,grids[2],10));
		panel.add(label(""), grid(g,grids[3],10));
		panel.add(label("Study Pulse Padding (# $11s)",200,20), grid(g,grids[0],11));
		// Shifts bits 4-7 down: ep 0x0032 gives study padding 3, and the row above shows MiniBoone
		// padding 2.
		panel.add(field("StySep",""+((ep&240)/16)), grid(g,grids[1],11));
		panel.add(label(""), grid(g,grids[2],11));
		panel.add(label(""), grid(g,grids[3],11));
		panel.add(label("Study Partitions AutoGenerated",200,20), grid(g,grids[0],12));
		panel.add(label(""), grid(g,grids[1],12));
		panel.add(box("StyAut",labels[(sp&0x8000)/32768],labels), grid(g,grids[2],12));
		panel.add(label(""), grid(g,grids[3],12));
		panel.add(label("Study Partition Size (15Hz) ",200,20), grid(g,grids[0],13));
		panel.add(label(""), grid(g,grids[1],13));
		panel.add(field("StyInc",""+(sp&32767)), grid(g,grids[2],13));
		panel.add(field("%StyInc",""+si), grid(g,grids[3],13));
		panel.add(label("Study Configuration",200,20), grid(g,grids[0],14));
		panel.add(label(""), grid(g,grids[1],14));
		panel.add(button("StyCon","Click"), grid(g,grids[2],14));
		panel.add(label(""), grid(g,grids[3],14));
		getContentPane().add(panel);
		pack();
		setTitle("Booster Configuration");
	}

	/**
	 * At most one Configuration dialog is referenced at a time; each configuration button click
	 * replaces it.
	 */
	private Configuration configuration = null;
	/**
	 * Dispatches on the source's widget type, then on its name prefix. Text that does not parse
	 * throws NumberFormatException before any parameter is written, and the closing notification
	 * is then skipped.
	 */
	private void localAction(ActionEvent evt) {
		Object obj = evt.getSource();
		int in = 0;
		short sh = 0;
		if (obj instanceof JTextField) {
			JTextField f = (JTextField) obj;
			String str = f.getName();
			if (str.startsWith("MaxBoo")) {
				// Rates are stored in hundredths: "15.5" becomes 1550. The (int) cast truncates,
				// and the short cast keeps only the low 16 bits, so 400 Hz (40000) is stored as
				// -25536.
				sh = (short) ((int) ( 100.0 * new Double(f.getText().trim()) ));
				compute.getCompute().gPlayingParameters.max_booster_rate = sh;
			} else if (str.startsWith("MaxMbe")) {
				sh = (short) ((int) ( 100.0 * new Double(f.getText().trim()) ));
				compute.getCompute().gPlayingParameters.max_boone_rate = sh;
			} else if (str.startsWith("MaxSty")) {
				sh = (short) ((int) ( 100.0 * new Double(f.getText().trim()) ));
				compute.getCompute().gPlayingParameters.max_study_rate = sh;
			} else if (str.startsWith("DesMbe")) {
				sh = (short) ((int) ( 100.0 * new Double(f.getText().trim()) ));
				compute.getCompute().gPlayingParameters.desired_boone_rate = sh;
			} else if (str.startsWith("DesSty")) {
				sh = (short) ((int) ( 100.0 * new Double(f.getText().trim()) ));
				compute.getCompute().gPlayingParameters.desired_study_rate = sh;
			} else if (str.startsWith("DesNtf")) {
				// NTF is stored in whole percent, so "12.7" becomes 12.
				sh = (short) ((int) ( 1.0 * new Double(f.getText().trim()) ));
				compute.getCompute().gPlayingParameters.desired_ntf_percent[1] = sh;
				// Keeps ntf_index[1] in step with the new percent through compute.closestIndex.
				compute.getCompute().gPlayingParameters.ntf_index[1] = (short) compute.closestIndex(sh);
			} else if (str.startsWith("MbeSep")) {
				sh = compute.getCompute().gPlayingParameters.unused[3];
				in = Integer.parseInt(f.getText().trim());
				// 65520 is 0xFFF0, which clears bits 0-3 before the new padding is added: sh
				// 0x0032 with 5 gives 0x0035.
				compute.getCompute().gPlayingParameters.unused[3] = (short) ((sh&65520)+in);
			} else if (str.startsWith("StySep")) {
				sh = compute.getCompute().gPlayingParameters.unused[3];
				in = Integer.parseInt(f.getText().trim());
				// 65295 is 0xFF0F, which clears bits 4-7 before the padding shifted by 16 is
				// added: sh 0x0032 with 7 gives 0x0072.
				compute.getCompute().gPlayingParameters.unused[3] = (short) ((sh&65295)+(in*16));
			} else if (str.startsWith("MbeInc")) {
				sh = compute.getCompute().gPlayingParameters.unused[4];
				short inc = (short) ((int) ( 1.0 * new Double(f.getText().trim()) ));
				// Keeps only the auto flag in bit 15 and puts the new size in bits 0-14: sh 0x8004
				// with 9 gives 0x8009.
				compute.getCompute().gPlayingParameters.unused[4] = (short) ((sh&32768)+inc);
			} else if (str.startsWith("StyInc")) {
				sh = compute.getCompute().gPlayingParameters.unused[5];
				short inc = (short) ((int) ( 1.0 * new Double(f.getText().trim()) ));
				compute.getCompute().gPlayingParameters.unused[5] = (short) ((sh&32768)+inc);
			} else if (str.startsWith("MbeTra")) {
				sh = compute.getCompute().gPlayingParameters.boone_tag;
				in = Integer.parseInt(f.getText().trim());
				// Keeps bits 4-15 and replaces the trailer size in bits 0-3.
				compute.getCompute().gPlayingParameters.boone_tag = (short) ((sh&65520)+in);
			} else if (str.startsWith("StyTra")) {
				sh = compute.getCompute().gPlayingParameters.study_tag;
				in = Integer.parseInt(f.getText().trim());
				compute.getCompute().gPlayingParameters.study_tag = (short) ((sh&65520)+in);
			}
			// Selects the accepted text so that the next typing replaces it.
			f.selectAll();
		} else if (obj instanceof JComboBox) {
			JComboBox c = (JComboBox) obj;
			String str = c.getName();
			int i = c.getSelectedIndex();
			if (str.startsWith("MbeAut")) {
				sh = compute.getCompute().gPlayingParameters.unused[4];
				// Clears bit 15, then sets it when index 1 ("Yes") is selected.
				compute.getCompute().gPlayingParameters.unused[4] = (short) ((sh&32767)+(i*32768));
			} else if (str.startsWith("StyAut")) {
				sh = compute.getCompute().gPlayingParameters.unused[5];
				compute.getCompute().gPlayingParameters.unused[5] = (short) ((sh&32767)+(i*32768));
			} else if (str.startsWith("NtfReq")) {
				// The stored flag follows the selected Yes/No index.
				int it = i;
				compute.getCompute().gPlayingParameters.is_ntf_requested = (short) it;
			}
		} else if (obj instanceof JButton) {
			JButton button = (JButton) obj;
			String str = button.getName();
			if (str.startsWith("MbeCon")) {
				// Hides and drops any open configuration dialog before opening a new one; type 0
				// is MiniBoone and type 1 is study.
				if (configuration != null) {
					configuration.setVisible(false);
					configuration = null;
				}
				configuration = new Configuration(this,0);
				configuration.setTitle("MiniBoone Configuration");
				configuration.setLocationRelativeTo(button);
				configuration.setVisible(true);
			} else if (str.startsWith("StyCon")) {
				if (configuration != null) {
					configuration.setVisible(false);
					configuration = null;
				}
				configuration = new Configuration(this,1);
				configuration.setTitle("Study Configuration");
				configuration.setLocationRelativeTo(button);
				configuration.setVisible(true);
			}
		} else if (obj instanceof JCheckBox) {
			JCheckBox button = (JCheckBox) obj;
			String str = button.getName();
			boolean selected = button.isSelected();
			if (str.startsWith("mbecon")) {
				// Choice indices 0-5 map to 256*2^in (bits 8-13), so "mbecon2" gives 1024; the
				// last choice, index 6, keeps bit 7 (128). iOff clears that one bit, and a
				// selected box adds it back.
				int i = 128;
				int iBt = compute.getCompute().gPlayingParameters.boone_tag;
				in = Integer.parseInt(str.substring(6).trim());
				if (in < 6) i = 256 * (int) Math.pow(2.0,in);
				int iOff = 65535-i;
				if (selected) iBt = (iBt&iOff) + i;
				else          iBt = iBt&iOff;
				compute.getCompute().gPlayingParameters.boone_tag = (short) iBt;
			} else if (str.startsWith("stycon")) {
				int i = 128;
				int iBt = compute.getCompute().gPlayingParameters.study_tag;
				in = Integer.parseInt(str.substring(6).trim());
				// Study indices 0-7 map to bits 8-15 and index 8 to bit 7. "stycon7" gives 32768,
				// which the short cast stores as a negative tag.
				if (in < 8) i = 256 * (int) Math.pow(2.0,in);
				int iOff = 65535-i;
				if (selected) iBt = (iBt&iOff) + i;
				else          iBt = iBt&iOff;
				compute.getCompute().gPlayingParameters.study_tag = (short) iBt;
			}
		}
		// Runs after every handled event, including button clicks that only open a dialog.
		action.actionPerformed(new ActionEvent("IsEdited",0,""));
	}

	/**
	 * Rewrites only the "%"-named computed fields from the current parameters, matching by name
	 * prefix and stopping at the first match. Editable fields keep whatever text they hold.
	 */
	public void updateDisplay() {
		Compute.FE_PLAYING_PARAMETERS_S pl = compute.getCompute().gPlayingParameters;
		for (int i=0; i<widgits.size(); i++) {
			Object obj = widgits.get(i);
			if (obj instanceof JTextField) {
				JTextField f = (JTextField) obj;
				String[] names = { "%CmpNtf", "%CmpDty", "%CmpMbe", "%MbeInc", "%CmpSty", "%StyInc" };
				String[] values = { ""+pl.computed_ntf_percent[5],
									""+pl.bs_duty[5]/100.0,
									""+pl.computed_boone_rate[5]/100.0,
									""+pl.unused[6],
									""+pl.computed_study_rate[5]/100.0,
									""+pl.unused[7] };
				boolean found = false;
				for (int j=0; !found && j<names.length; j++) {
					found = f.getName().startsWith(names[j]);
					if (found) f.setText(values[j]);
				}
			}
		}
	}

	/**
	 * Lists the flag checkboxes for MiniBoone (type 0) or study (type 1). They are built with the
	 * outer check helper, so toggling one goes through localAction and rewrites the matching tag.
	 */
	public class Configuration extends JDialog {
		private static final long serialVersionUID = 1L;
		int type = 0;
		public Configuration(JDialog parent, int t) {
			super(parent);
			type = t;
			setupConfiguration();
		}
		private void setupConfiguration() {
			String[][] choices =  { 
									{
										"Enable Automatic MiniBoone Pulse Generation",
										"Dial Down MiniBoone Pulses",
										"Generate MiniBoone Pulse Trailers",
										"Generate MiniBoone PrePulse Modules",
										"Attach MiniBoone Pulses To Prior MiniBoone Pulses",
										"Attach MiniBoone Pulses To Prior Study Pulses",
										"Spread Out Placement Of MiniBoone Pulses"
									},
									{
										"Enable Automatic Study Pulse Generation",
										"Dial Down Study Pulses",
										"Generate Study Pulse Trailers",
										"Generate Study PrePulse Modules",
										"Attach Study Pulses to Prior MiniBoone Pulses",
										"Attach Study Pulses to Prior Study Pulses",
										"Attach Study Pulses to New MiniBoone Pulses",
										"Attach Study Pulses to New MiniBoone Modules",
										"Spread Out Placement Of Study Pulses"
									} };
			// Only state[type] is filled; the other row stays unused.
			boolean[][] state = { new boolean[choices[0].length] , new boolean[choices[1].length] };
			short tag = (type == 0) ? 
				GlobalDialog.this.compute.getCompute().gPlayingParameters.boone_tag :
				GlobalDialog.this.compute.getCompute().gPlayingParameters.study_tag;
			JPanel pl = new JPanel( new GridLayout(0,1));
			// Bits start at 256; the last choice uses bit 128
			int iBt = 256;
			for (int i=0; i<choices[type].length; i++) {
				// The tag is read once, when the dialog is built. For type 0, i=0 tests 256, i=5
				// tests 8192 and the last choice, i=6, tests 128.
				state[type][i] = (i < choices[type].length-1) ? ((tag&iBt)>0) : ((tag&128)>0); 
				pl.add( check ( (type == 0) ? 
					 				"mbecon"+i : "stycon"+i , choices[type][i] , state[type][i] ));
				iBt *= 2;
			}
			getContentPane().add(pl);
			pack();
		}
	}
}
