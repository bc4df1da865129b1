/*
 * A Swing panel that holds seven buttons and a label for one circuit. Each button's listener calls
 * a private handler that builds its dialog on the first click, passing the circuit number, and on
 * later clicks shows that same cached dialog again with setVisible(true). So each dialog is
 * created at most once per panel, and it keeps the circuit it was first given.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Public so other code can reach it; its text is replaced through setVresResetTime, and it is
	 * added last so it follows the buttons in the flow.
	 */
	public JLabel vresResetTime = new JLabel("   Vres Last Reset:  ");
	/**
	 * The dialog fields below stay null until their button is first pressed, then hold the one
	 * instance that is reused.
	 */
	private FileSaver fileSaver;
	private RestoreFile restoreFile;
	private PSReset psReset;
	private Compare compare;
	private QpmReset qpmReset;
	private VresReset vresReset;
	private ListParams listP;
	/**
	 * Circuit number; the listeners read it at click time and pass it to the handlers.
	 */
	private int q;
	
	//===== ResetBox methods
	
	private void qpmReset(ActionEvent evt, int circuit)
	{
		q = circuit;
		// The circuit is used only when the dialog is first built; a reused dialog is just made
		// visible again.
		if(qpmReset == null)
			qpmReset = new QpmReset(q);
		else
			qpmReset.setVisible(true);
	}
	
	private void resetVres(ActionEvent evt)
	{
		if(vresReset == null)
			vresReset = new VresReset();
		else
			vresReset.setVisible(true);
	}
	
	private void resetPS(ActionEvent evt, int circuit)
	{
		if(psReset == null)
			psReset = new PSReset(circuit);
		else
			psReset.setVisible(true);
	}
	
	/**
	 * Replaces the whole label text, including the initial "Vres Last Reset:" prefix, so the
	 * caller must supply any prefix it wants.
	 */
	public void setVresResetTime(String time)
	{
		vresResetTime.setText(time);
	}

	//=======save restore compare
	
	private void saveFile(ActionEvent evt, int q)
	{
		if(fileSaver == null)
			fileSaver = new FileSaver(q);
		else
			fileSaver.setVisible(true);
	}
	
	private void restoreFile(ActionEvent evt, int q)
	{
		if(restoreFile == null)
			restoreFile = new RestoreFile(q);
		else	
			restoreFile.setVisible(true);
	}
	
	private void listFile(ActionEvent evt, int q)
	{
		if(listP == null)
			listP = new ListParams(q);
		else
			listP.setVisible(true);
	}
	
	private void compareFile(ActionEvent evt, int q)
	{
		if(compare == null)
			compare = new Compare(q);
		else
			compare.setVisible(true);
	}
	
	public ButtonPanel(int circuit)
	{	//create all the components
		q = circuit;
		// These locals share their names with the dialog fields but are separate objects; the
		// fields are filled only by the handlers.
		JButton qpmReset = new JButton("QPM Reset");
		JButton psReset = new JButton("Reset PS");
		JButton resetVresExtrema = new JButton("Reset Vres Hi&Lo");
		JButton saveFile = new JButton("Save File");
		JButton restoreFile = new JButton("Restore File");
		JButton compareFile = new JButton("Compare File");
		JButton listFile = new JButton("List Parameters");
		
		//add listeners
		
		qpmReset.addActionListener
		(	new ActionListener() 
			{	public void actionPerformed(ActionEvent evt) 
				{	ButtonPanel.this.qpmReset(evt, q);	}
			}
		);
	
		psReset.addActionListener
		(	new ActionListener() 
			{	public void actionPerformed(ActionEvent evt) 
				{	ButtonPanel.this.resetPS(evt, q);	}
			}
		);
	
		resetVresExtrema.addActionListener
		(	new ActionListener() 
			{	public void actionPerformed(ActionEvent evt) 
				{	ButtonPanel.this.resetVres(evt);	}
			}
		);
			
		saveFile.addActionListener
		(	new ActionListener()
			{	public void actionPerformed(ActionEvent evt)
				{	ButtonPanel.this.saveFile(evt, q);	}
			}
		);
			
		restoreFile.addActionListener
		(	new ActionListener()
			{	public void actionPerformed(ActionEvent evt)
				{	ButtonPanel.this.restoreFile(evt, q);	}
			}
		);			
			
		listFile.addActionListener
		(	new ActionListener()
			{	public void actionPerformed(ActionEvent evt)
				{	ButtonPanel.this.listFile(evt, q);		}
			}
		);
		
		compareFile.addActionListener
		(	new ActionListener()
			{	public void actionPerformed(ActionEvent evt)
				{	ButtonPanel.this.compareFile(evt, q);	}
			}
		);


		//make it look nice
		
		setLayout(new FlowLayout());
		// FlowLayout wraps components into new rows when the 500-pixel width is used up.
		setPreferredSize(new Dimension(500, 100));
		
		//add them to the pane
		add(qpmReset);
		add(psReset);
		add(resetVresExtrema);
		
		// Components are added in a different order from creation: compare, list, restore, then
		// save.
		add(compareFile);
		add(listFile);
		add(restoreFile);
		add(saveFile);
		
		add(vresResetTime);
		
	}
}
