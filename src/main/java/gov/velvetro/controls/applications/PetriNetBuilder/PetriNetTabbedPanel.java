/*
 * Edits a Petri net model in a Swing panel: a header with the net's name and its place and
 * transition counts, and a scrolling list with a five-row block per place and one row per
 * transition. Each component is named with a key such as "Path:3", and handlers decode that key
 * with control.getIndices to find the row and the operation. Each event first calls close(), which
 * writes edited text back into the model, then changes the model and rebuilds the panel with
 * setupPanel. Loading, saving, opening tabs and redrawing the tree are sent as command strings
 * through global.
 */
package gov.velvetro.controls.applications.PetriNetBuilder;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.applications.FsmBuilder.TabbedControl;
import gov.velvetro.controls.tools.FsmEmulator.ComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetPlace;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetTransition;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class PetriNetTabbedPanel extends GenericPanel {
	private PetriNetEmulator pn = null;
	private TabbedControl control = null;
	/**
	 * Passed to control as the source key when a right click opens an Fsm tab.
	 */
	private String key = "PetriNet";

	/**
	 * Constructor
	 * 
	 * @param pn      PetriNet
	 * @param control TabbedControl
	 * @param global  AbstractAction
	 */
	public PetriNetTabbedPanel(PetriNetEmulator pn, TabbedControl control, AbstractAction global) {
		super();
		this.pn = pn;
		this.control = control;
		this.global = global;
		setupPanel(null);
	}

	/**
	 * Discards every component and rebuilds all of them from the current model, with a new action,
	 * mouse listener and key map. When focus is not null, it names a text field whose text is
	 * selected and focused after the rebuild.
	 */
	public void setupPanel(String focus) {
		removeAll();

		font = new Font("Arial", Font.BOLD, 10);

		action = new AbstractAction() {
			public void actionPerformed(ActionEvent event) {
				action(event);
			}
		};

		listen = new MouseListener() {
			public void mouseEntered(MouseEvent event) {
				return;
			}

			public void mouseExited(MouseEvent event) {
				return;
			}

			public void mouseReleased(MouseEvent event) {
				return;
			}

			public void mousePressed(MouseEvent event) {
				return;
			}

			public void mouseClicked(MouseEvent event) {
				clicked(event);
			}
		};

		map = new HashMap<String, Object>();

		setLayout(new BorderLayout());
		setupTopPanel();
		setupBottomPanel();
		revalidate();
		repaint();

		if (focus != null) {
			((JTextField) get(focus)).selectAll();
			((JTextField) get(focus)).requestFocus();
		}
	}

	private void setupTopPanel() {
		GridBagConstraints g = new GridBagConstraints();
		JPanel p = new JPanel(new GridBagLayout());

		p.add(label("PetriNet Name", 200, 20), grid(g, 0, 2, 0));
		p.add(field("", pn.getName(), pn.getName(), 400, 20), grid(g, 2, 4, 0));

		p.add(label("Number of Places", 200, 20), grid(g, 0, 2, 1));
		p.add(field("nPlaces", "" + pn.getNplaces(), "" + pn.getNplaces(), 200, 20), grid(g, 2, 2, 1));
		p.add(label("", 200, 20), grid(g, 4, 2, 1));

		p.add(label("Number of Transitions", 200, 20), grid(g, 0, 2, 2));
		p.add(field("nTransitions", "" + pn.getNtransitions(), "" + pn.getNtransitions(), 200, 20),
				grid(g, 2, 2, 2));
		p.add(label("", 200, 20), grid(g, 4, 2, 2));

		add(p, BorderLayout.NORTH);
	}

	/**
	 * Each place takes grid rows i*5 to i*5+4, and transitions follow one row each from nplaces*5.
	 * For example, with 2 places and 3 transitions, the places use rows 0-9 and the transitions
	 * use rows 10-12.
	 */
	private void setupBottomPanel() {
		GridBagConstraints g = new GridBagConstraints();
		JPanel p = new JPanel(new GridBagLayout());
		int nplaces = pn.getNplaces();
		int ntransitions = pn.getNtransitions();

		g.anchor = GridBagConstraints.FIRST_LINE_START;

		for (int i = 0; i < nplaces; i++) {
			// Only the last block gets weighty 1, so spare height collects below it and the rows
			// stay packed at the top. The last place gets it only when there are no transitions.
			g.weighty = (ntransitions > 0) || (i < nplaces - 1) ? 0 : 1;
			p.add(button("SelectPlace:" + i, "Place " + (i + 1), 200, 20), grid(g, 0, 2, i * 5 + 0));
			p.add(field("Fsm:0:" + i, pn.getPlace(i).getName(), "Right click to view", 400, 20), grid(g, 2, 4, i * 5 + 0));
			p.add(label("Fsm Name", 200, 20), grid(g, 0, 2, i * 5 + 1));
			// The combo box shows the repository name at the index of the place's id. close() maps
			// the selected index back to an id with getFsmId.
			p.add(box("Repository:" + i, ComputeThread.getFsmNames()[ComputeThread.getFsmIndex(pn.getPlace(i).getId())],
					ComputeThread.getFsmNames(), "", 400, 20), grid(g, 2, 4, i * 5 + 1));
			p.add(label("Fsm Path", 200, 20), grid(g, 0, 2, i * 5 + 2));
			p.add(field("Path:" + i, pn.getPlace(i).getFileName(), "", 400, 20), grid(g, 2, 4, i * 5 + 2));
			p.add(label("Dae Server", 200, 20), grid(g, 0, 2, i * 5 + 3));
			p.add(field("Server:" + i, pn.getPlace(i).getServer(), "", 400, 20), grid(g, 2, 4, i * 5 + 3));
			p.add(label("Fsm Period", 200, 20), grid(g, 0, 2, i * 5 + 4));
			p.add(field("Period:" + i, "" + pn.getPlace(i).getPeriod(), "", 200, 20), grid(g, 2, 2, i * 5 + 4));
			p.add(label("", 200, 20), grid(g, 4, 2, i * 5 + 4));
		}

		for (int i = 0; i < ntransitions; i++) {
			g.weighty = (i < ntransitions - 1)?0:1;
			p.add(button("SelectTransition:" + i, "Transition " + (i + 1), 200, 20),
					grid(g, 0, 2, nplaces * 5 + i));
			p.add(field("Fsm:1:" + i, pn.getTransition(i).getName(), "Right click to view", 400, 20),
					grid(g, 2, 4, nplaces * 5 + i));
		}

		add(new JScrollPane(p), BorderLayout.CENTER);
	}

	private void action(ActionEvent event) {
		// Commits pending edits before any handler reads the model or rebuilds the panel;
		// otherwise a rebuild would show the model's old values.
		close();

		Object source = event.getSource();

		if (source instanceof JTextField) {
			JTextField field = (JTextField) source;
			String key = field.getName();

			if (key.startsWith("nPlaces")) {
				// Integer.parseInt throws on non-numeric text. The panel is rebuilt only when the
				// count actually changed.
				if (addPlaces(Integer.parseInt(field.getText().trim())))
					setupPanel(null);
			} else if (key.startsWith("nTransitions")) {
				if (addTransitions(Integer.parseInt(field.getText().trim())))
					setupPanel(null);
			} else if (key.startsWith("Path"))
				global("LoadFsm:" + control.getIndices(key)[0]);

		} else if (source instanceof JButton) {
			JButton button = (JButton) source;
			String key = button.getName();

			if (key.startsWith("Select")) {
				// Places get a longer menu than transitions, adding a separator and Save Fsm;
				// selectPlace sends any operation index above 4 to its save case.
				int mode = (key.startsWith("SelectPlace")) ? 0 : 1;

				String[][] Fsm = {
						{ "Insert Before", "Insert After", "Copy", "Paste", "Delete", "Separator", "Save Fsm" },
						{ "Insert Before", "Insert After", "Copy", "Paste", "Delete" } };

				popup(key + ":", Fsm[mode], null, null).show(button, 0, 20);
			}
		} else if (source instanceof JComboBox) {
			JComboBox box = (JComboBox) source;
			String key = box.getName();

			if (key.startsWith("Repository"))
				global("LoadFsm:" + control.getIndices(key)[0]);

		} else if (source instanceof JMenuItem) {
			JMenuItem item = (JMenuItem) source;
			String key = item.getName();

			if (key.startsWith("SelectPlace"))
				selectPlace(control.getIndices(key));
			else if (key.startsWith("SelectTransition"))
				selectTransition(control.getIndices(key));

			// Rebuilds after any menu choice, since inserts, deletes and pastes shift or change
			// the rows.
			setupPanel(null);
		}
	}

	/**
	 * Handles non-left clicks: opens an Fsm tab or chooses a place path.
	 * 
	 * @param event MouseEvent
	 */
	public void clicked(MouseEvent event) {
		close();

		// Left clicks are ignored; only other buttons open a tab or the file chooser.
		if (event.getButton() == MouseEvent.BUTTON1)
			return;

		Object source = event.getSource();

		if (source instanceof JTextField) {
			String key = ((JTextField) source).getName();

			if (key.startsWith("Fsm")) {
				control.setSrcKey(this.key);
				// The "Fsm:0:i" or "Fsm:1:i" key tells the opened tab whether it shows place i or
				// transition i.
				control.setDstKey(key);
				global("TabOpen:" + key);
			}
			else if(key.startsWith("Path"))
				selectPlacePath(control.getIndices(key)[0]);
		}

	}

	/**
	 * Copies each edited field back into the model, reading the components by the keys setupPanel
	 * gave them. It must run while the panel still matches the model's counts, which is why
	 * handlers call it before changing them.
	 */
	public void close() {
		for (int i = 0; i < pn.getNplaces(); i++) {
			if (isModified(("Fsm:0:" + i), pn.getPlace(i).getName()))
				pn.getPlace(i).setName(((JTextField) get("Fsm:0:" + i)).getText().trim());

			if (isModified(("Server:" + i), pn.getPlace(i).getServer()))
				pn.getPlace(i).setServer(((JTextField) get("Server:" + i)).getText().trim());

			if (isModified(("Path:" + i), pn.getPlace(i).getFileName()))
				pn.getPlace(i).setFileName(((JTextField) get("Path:" + i)).getText().trim());

			// Unlike the other fields, the period and the repository id are always written back.
			// Long.parseLong throws if the period text is not a number.
			pn.getPlace(i).setPeriod(Long.parseLong(((JTextField) get("Period:" + i)).getText().trim()));
			pn.getPlace(i).setId(ComputeThread.getFsmId(((JComboBox) get("Repository:" + i)).getSelectedIndex()));
		}

		for (int i = 0; i < pn.getNtransitions(); i++)
			if (isModified(("Fsm:1:" + i), pn.getTransition(i).getName()))
				pn.getTransition(i).setName(((JTextField) get("Fsm:1:" + i)).getText().trim());
	}

	private boolean addPlaces(int nplaces) {
		// Deletions take the trailing rows. For example, going from 5 places to 3 gives delta -2
		// and deletes rows {3, 4}. A zero delta changes nothing and returns false, so the caller
		// skips the rebuild.
		int delta = nplaces - pn.getNplaces();

		if (delta > 0)
			pn.addPlaces(delta);
		else if (delta < 0) {
			int[] rows = new int[-delta];
			for (int j = 0; j < -delta; j++)
				rows[j] = nplaces + j;
			pn.deletePlaces(rows);
		}

		if (delta != 0)
			global("RedefinePnTree");

		return delta != 0;
	}

	private boolean addTransitions(int ntransitions) {
		// Same rule as addPlaces, applied to transitions.
		int delta = ntransitions - pn.getNtransitions();

		if (delta > 0)
			pn.addTransitions(delta);
		else if (delta < 0) {
			int[] rows = new int[-delta];
			for (int j = 0; j < -delta; j++)
				rows[j] = ntransitions + j;
			pn.deleteTransitions(rows);
		}

		if (delta != 0)
			global("RedefinePnTree");

		return delta != 0;
	}

	private void selectPlace(int[] index) {
		switch (index[1]) {
		case 0: // insert before
		case 1: // insert after
			// Appends one place, then shifts each place one slot toward the end down to the target
			// slot, and clears the target with init(). For example, with 4 places, inserting after
			// row 1 makes 5 places with target 2: place 4 gets place 3, place 3 gets place 2, and
			// place 2 is reset.
			pn.addPlaces(1);

			for (int i = pn.getNplaces() - 1; i > ((index[1] == 0) ? index[0] : index[0] + 1); i--) {
				pn.getPlace(i).setName(pn.getPlace(i - 1).getName());
				pn.getPlace(i).copy(pn.getPlace(i - 1));
			}

			pn.getPlace((index[1] == 0) ? index[0] : index[0] + 1).init();
			break;
		case 2: // copy
			// The copy is kept in control under "PnPlace", so a later paste can read it until
			// another copy replaces it.
			PetriNetPlace place = new PetriNetPlace(index[0]);
			place.copy(pn.getPlace(index[0]));
			control.put("PnPlace", place);
			break;
		case 3: // paste
			// Paste does nothing if no place has been copied yet.
			if (control.containsKey("PnPlace"))
				pn.getPlace(index[0]).copy((PetriNetPlace) control.get("PnPlace"));
			break;
		case 4: // delete
			int[] rows = { index[0] };
			pn.deletePlaces(rows);
			break;
		default: // save fsm
			// Commits pending edits so the saved place matches what is on screen.
			close();
			global("SavePlace:" + index[0]);
		}

		// Copy leaves the net unchanged, so it is the only operation that does not redraw the
		// tree.
		if (index[1] != 2)
			global("RedefinePnTree");
	}

	private void selectTransition(int[] index) {
		// Mirrors selectPlace without a save case. Operation indices outside 0-4 change nothing,
		// but the tree is still redefined.
		switch (index[1]) {
		case 0: // insert before
		case 1: // insert after
			pn.addTransitions(1);

			for (int i = pn.getNtransitions() - 1; i > ((index[1] == 0) ? index[0] : index[0] + 1); i--) {
				pn.getTransition(i).setName(pn.getTransition(i - 1).getName());
				pn.getTransition(i).copy(pn.getTransition(i - 1));
			}

			pn.getTransition((index[1] == 0) ? index[0] : index[0] + 1).init();
			break;
		case 2: // copy
			PetriNetTransition transition = new PetriNetTransition(index[0]);
			transition.copy(pn.getTransition(index[0]));
			control.put("PnTransition", transition);
			break;
		case 3: // paste
			if (control.containsKey("PnTransition"))
				pn.getTransition(index[0]).copy((PetriNetTransition) control.get("PnTransition"));
			break;
		case 4: // delete
			int[] rows = { index[0] };
			pn.deleteTransitions(rows);
			break;
		}

		if (index[1] != 2)
			global("RedefinePnTree");
	}

	private void selectPlacePath(int i) {

		JFileChooser fc = new JFileChooser();
		int returnVal = fc.showOpenDialog(this);

		// If the dialog is cancelled, the path and the loaded Fsm stay as they were.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String path = fc.getSelectedFile().getPath();

			// set place path name and text box.
			pn.getPlace(i).setFileName(path);
			((JTextField) get("Path:" + i)).setText(path);

			global("LoadFsm:" + i);
		}
	}
}
