/*
 * Frame that hosts a HistogramMainPanel and binds the named actions to it. The constructor puts
 * each action into the frame's action map under its id plus "Action". It enables SaveDb only for
 * admins and registers a shutdown listener that toggles LoadDb and SaveDb as the servlet goes down
 * or comes back up. Close calls the frame's close, Configure passes this frame to the panel's
 * edit, and every other handler forwards directly to the panel method of the same name.
 */
package gov.velvetro.controls.applications.autotune.histograms;

import gov.velvetro.controls.applications.autotune.MessageServletEvent;
import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.ShutdownServletListener;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class HistogramDialog extends JControlsFrame {
	static final long serialVersionUID = -82673669807974232L;
	
	private final HistogramMainPanel histogramMainPanel;
	
	/**
	 * Ids are paired with the actions array by index, so both arrays must keep the same length and
	 * order. If actions were shorter, the constructor loop would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final String[] actionIds = {
			"Close", "Clear", "Restore", "Save", "Load", "SaveDb", "LoadDb", "Configure"
	};
	
	/**
	 * Field initialisers run before the constructor body, so these actions already exist when the
	 * constructor binds them.
	 */
	private final Action[] actions = new Action[] {
			// Close
			new AbstractAction() {
				static final long serialVersionUID = 363984522415512607L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					closeAction();
				}
			}, 
			// Clear
			new AbstractAction() {
				static final long serialVersionUID = 8720284489943449070L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					clearAction();
				}
			}, 
			// Restore
			new AbstractAction() {
				static final long serialVersionUID = -5154653666892213144L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					restoreAction();
				}
			}, 
			// Save
			new AbstractAction() {
				static final long serialVersionUID = -3243388974288016873L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					saveAction();
				}
			}, 
			// Load
			new AbstractAction() {
				static final long serialVersionUID = 1039281801387036491L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					loadAction();
				}
			}, 
			// SaveDb
			new AbstractAction() {
				static final long serialVersionUID = 6859468660510288089L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					saveDbAction();
				}
			}, 
			// LoadDb
			new AbstractAction() {
				static final long serialVersionUID = -5919107940193972312L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					loadDbAction();
				}
			}, 
			// Configure
			new AbstractAction() {
				static final long serialVersionUID = 511076840140167567L;

				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				@Override
					public void actionPerformed(ActionEvent e) {
					configureAction();
				}
			}
	};
	
	public HistogramDialog(Component parent, HistogramData data, final Servlet servlet) {
		super();
		
		// Closing hides the frame instead of disposing of it, so it can be shown again with its
		// panel and servlet listener still in place.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		
		setTitle(servlet.getTitleString() + " - " + getTitle());
		
		for (int i = 0 ; i < actionIds.length ; i++) {
			// For example, the id "Close" is stored under the key "CloseAction".
			getActionMap().put(actionIds[i] + "Action", actions[i]);
		}
		
		// Before any servlet event arrives, SaveDb depends only on admin status, and LoadDb keeps
		// its starting state.
		getWidget("SaveDb").setEnabled(servlet.isAdmin());
		
		servlet.addServletListener(new ShutdownServletListener() {
			@Override
			public void servletReceiveUpdate(MessageServletEvent event) {
				// Each shutdown event recomputes both widgets. When the servlet is down, both are
				// disabled. When it is up, LoadDb is enabled, and SaveDb is enabled only for
				// admins.
				boolean down = event.isServletDown();
				getWidget("LoadDb").setEnabled(!down);
				getWidget("SaveDb").setEnabled(!down && servlet.isAdmin());
			}
		});
		
		histogramMainPanel = new HistogramMainPanel(data, this, servlet);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(histogramMainPanel);

		// The frame is packed after the panel is added, so its size comes from the panel's
		// preferred size.
		pack();
		
		// The frame is centred over the parent, or on the screen when the parent is null.
		setLocationRelativeTo(parent);
	}

	private void closeAction() {
		close();
	}

	private void clearAction() {
		histogramMainPanel.clear();
	}

	private void restoreAction() {
		histogramMainPanel.restore();
	}

	private void saveAction() {
		histogramMainPanel.save();
	}

	private void loadAction() {
		histogramMainPanel.load();
	}

	private void saveDbAction() {
		histogramMainPanel.saveDb();
	}
	
	private void loadDbAction() {
		histogramMainPanel.loadDb();
	}
	
	private void configureAction() {
		// This is the only handler that gives the panel its owning frame.
		histogramMainPanel.edit(this);
	}
}
