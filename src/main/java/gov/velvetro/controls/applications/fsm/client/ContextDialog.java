/*
 * Shows and edits an FsmRuntimeContext's run mode, data period and state period in a small form
 * with Cancel and OK buttons. The inner panel builds each control under a name, and close() looks
 * the controls up in the map by those names when OK is pressed. Either button then calls global
 * with the button's name, after any write to the context.
 */
package gov.velvetro.controls.applications.fsm.client;

import gov.velvetro.controls.applications.fsm.builder.components.BasePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Runtime context dialog for an FSM client.<p>
 * 
 */

public class ContextDialog extends JDialog {


	// **********
	// local references
	// **********
	private final JFrame frame;
	private final FsmRuntimeContext context;
	private final AbstractAction action;


	// **********
	// constructor
	// **********
	public ContextDialog(JFrame frame, FsmRuntimeContext context, AbstractAction action) {
		// The given frame becomes the dialog's owner; setupDialog runs last so all fields are set
		// first.
		super(frame);
		this.frame = frame;
		this.context = context;
		this.action = action;
		setupDialog();
	}


	// **********
	// initialize gui
	// **********
	private void setupDialog() {
		setAlwaysOnTop(true);
		Panel panel = new Panel(action);
		getContentPane().add(panel);
		pack();
		// The dialog is made visible during construction, so the caller gets it already shown.
		setVisible(true);
		setLocationRelativeTo(frame);
	}


	// **********
	// panel class
	// **********
	private class Panel extends BasePanel {

		/**
		 * Constructor
		 */
		public Panel(AbstractAction action) {
			// global keeps the caller's action, while this.action routes events to this panel's
			// own action method.
			this.global = action;
			this.action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {Panel.this.action(e);}
			};
			// The map must exist before setupPanel builds the controls that close() later reads by
			// name.
			map = new HashMap<>();
			setupPanel();
		}

		/**
		 * Build the panel
		 */
		private void setupPanel() {

			/* configure subpanels */
			JPanel panel1 = new JPanel();
			JPanel panel2 = new JPanel();

			/* build sub-components of subpanels */
			panel2.add(button("Cancel","Cancel","",100,20,Color.black,Color.red));
			panel2.add(button("Ok","OK","",100,20,Color.black,Color.green));
			String[] modeData = {"Normal","Safe(No Settings)"};
			panel1.setLayout(new GridLayout(0,2));
			panel1.add(label("Run Mode",200,20,Color.black,Color.gray));
			// Mode 1 selects Normal and mode 2 Safe(No Settings); close() writes the selected
			// index plus one back, matching NORMAL_MODE and SAFE_MODE.
			panel1.add(box("RunMode",modeData[context.getMode()-1],modeData,"",200,20,Color.black,Color.gray));
			panel1.add(label("Data Period",200,20,Color.black,Color.gray));
			panel1.add(field("DataPeriod",""+context.getDataPeriod(),"",200,20,Color.black,Color.gray));
			panel1.add(label("State Period",200,20,Color.black,Color.gray));
			panel1.add(field("StatePeriod",""+context.getStatePeriod(),"",200,20,Color.black,Color.gray));

			/* layout container */
			setLayout(new BorderLayout());
			add(panel1,BorderLayout.CENTER);
			add(panel2,BorderLayout.SOUTH);
		}

		/**
		 * Close
		 */
		public void close() {
			/* write settings to context */
			// Both periods are parsed before anything is written, so a period that is not an
			// integer throws with the context unchanged and the dialog still open.
			int dataPeriod = Integer.parseInt(((JTextField)map.get("DataPeriod")).getText().trim());
			int statePeriod = Integer.parseInt(((JTextField)map.get("StatePeriod")).getText().trim());
			context.setMode(((JComboBox)map.get("RunMode")).getSelectedIndex()+1);
			context.setDataPeriod(dataPeriod);
			context.setStatePeriod(statePeriod);
		}

		/**
		 * Perform the action
		 */
		private void action(ActionEvent e) {
			Object source = e.getSource();
			if (source instanceof JButton) {
				// Only the Ok button writes to the context; if close() throws on a bad period,
				// global is not called.
				if (((JButton)source).getName().startsWith("Ok") == true) {
					close();
				}
				global(((JButton)source).getName());
			}
		}
	}
}
