/*
 * Lays out an optional child in the center of a border layout and supplies empty
 * applicationStart/applicationStop hooks. ApplicationFrame calls these hooks on Run and Stop, and
 * subclasses override them.
 */
package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ApplicationPanel extends JComponent
{
	private LayoutManager borderLayout = new BorderLayout();
	
	public ApplicationPanel() {
		this.setLayout(borderLayout);
	}
	
	public ApplicationPanel(JComponent thisComponent){
		this.setLayout(borderLayout);
		this.add(thisComponent, BorderLayout.CENTER);
	}
	
	//
	// override or implement the applicationStart() and applicationStop() methods
	//
	
	public void applicationStart() {
		return;
	}
	
	public void applicationStop() {
		return;
	}
	
}
