/*
 * Builds a frame whose content pane uses a BorderLayout and holds one panel in its center, and
 * registers three placeholder actions in the frame's action map under the keys Option1, Option2
 * and Option3. Both constructors run the same setup first, and the panel-taking one then hands the
 * panel to addPanel. Each action only prints a line to standard output.
 */
package gov.velvetro.controls.applications.Booster.HumidityTracker;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JPanel;

public class HumidityTrackerPlotFrame extends JSimpleControlsFrame {
	
	private static final long serialVersionUID = 1L;
	public JPanel contentPane;
	private BorderLayout borderLayout1 = new BorderLayout();
	
	/**Construct the frame*/
	public HumidityTrackerPlotFrame() {
		commonSimpleFrameInit();
	}
	
	/**Construct the frame*/
	public HumidityTrackerPlotFrame(JPanel panel) {
		commonSimpleFrameInit();
		addPanel(panel);
	}
	
	public void addPanel(JPanel panel) {
		// BorderLayout keeps one component per region, so a later call takes the center slot from
		// an earlier panel; validate then re-lays out the frame.
		contentPane.add(panel, BorderLayout.CENTER);
		validate();
	}
	
	/**Common initialization for both constructors.*/
	private void commonSimpleFrameInit() {
		// The cast requires the content pane to be a JPanel, otherwise construction fails with a
		// ClassCastException.
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		setupAppSpecificMenuItems();
	}

	private void setupAppSpecificMenuItems() {
		ActionMap actionMap = getActionMap();

		// Field initializers run before the constructor body, so the three action fields are
		// already set when this runs from the constructor.
		actionMap.put( "Option1", OptionOne );
		actionMap.put( "Option2", OptionTwo );
		actionMap.put( "Option3", OptionThree );
						
	}
	
	/* Sample menu action */
	AbstractAction OptionOne = new AbstractAction() {

		private static final long serialVersionUID = 1L;
		public void actionPerformed( ActionEvent e ) {
			System.out.println("Option One Selected.");
		}
	};
	
	/* Sample menu action */
	AbstractAction OptionTwo = new AbstractAction() {

		private static final long serialVersionUID = 1L;
		public void actionPerformed( ActionEvent e ) {
			System.out.println("Option Two Selected.");
		}
	};
	
	/* Sample menu action */
	AbstractAction OptionThree = new AbstractAction() {

		private static final long serialVersionUID = 1L;
		public void actionPerformed( ActionEvent e ) {
			System.out.println("Option Three Selected.");
		}
	};

}
