/*
 * Shows a modal dialog listing every operator from the main application's operator table, and
 * appends the clicked operator's email address to the editor pane of the email dialog that opened
 * it. The list is filled before the dialog is made visible, and because the dialog is modal, the
 * constructor does not return until a click disposes it. Each list entry is two table columns
 * joined by a space, and the click handler splits that text to recover both parts for the address
 * lookup.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Displays an <CODE>JDialog</CODE> containing a <CODE>JList</CODE> of all current operator's names.
 * Clicking on a name will add the email address to a <CODE>JEditorPane</CODE> residing in the
 * <CODE>BOSSendEmailDialog</CODE>.
 * 
 */
public class BOSAddEmailAddressDialog extends JDialog {
	
	private JList operatorList;
	private JEditorPane editorPane;
	private JScrollPane operatorListScrollPane;
	private MouseListen mouseListen = new MouseListen();
	private BOSSendEmailDialog dialog;


	public BOSAddEmailAddressDialog(JEditorPane editorPane, BOSSendEmailDialog dialog) {
		super();
		this.dialog = dialog;
		this.editorPane = editorPane;
		Image img = new ImageIcon(this.getClass().getResource("Graphics/FermiIcon.gif")).getImage();
		this.setIconImage(img);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setSize(250, 200);
		this.setResizable(false);
		this.setLayout(new BorderLayout(0, 0));
		this.setTitle("Boss-O-Schedule:  Add Address");
		this.setAlwaysOnTop(true);
		this.setLocationRelativeTo(dialog);
		// Being modal and shown at the end of the constructor, the dialog blocks its caller until
		// dispose is called.
		this.setModal(true);
		
		operatorList = new JList();
		operatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		operatorList.setSelectedIndex(-1);
		operatorList.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, Constants.COLOR_PRIMARY));
		operatorList.addMouseListener(mouseListen);
		
		
		operatorListScrollPane = new JScrollPane(operatorList);
		operatorListScrollPane.setBorder(null);
		operatorListScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(operatorListScrollPane,BorderLayout.CENTER);
		// Must run before setVisible, since the modal show blocks and the list would otherwise be
		// empty while on screen.
		setOperatorList(); //add operator names to the list box
		this.setVisible(true);

	}
	public void setOperatorList(){
		operatorList.removeAll();
		Vector vector = new Vector();
		Object[][] operators = BossOSchedule.main.getOperators();
		for(int i = 0; i < operators.length; i++)
			vector.add(operators[i][1].toString() + " " + operators[i][0].toString());
		operatorList.setListData(vector.toArray(new String[vector.size()]));
		
	}
	
	private class MouseListen extends MouseAdapter{
		public void mouseClicked(MouseEvent e){
			// Existing text gets a ", " separator before the new address; an empty pane receives
			// the address alone.
			if(editorPane.getText().length() > 0){
				// put a comma between addresses
				editorPane.setText(editorPane.getText() + ", " + dialog.getOperatorEmailAddress(operatorList.getSelectedValue().toString().split(" ")[1], operatorList.getSelectedValue().toString().split(" ")[0]));
			}else{
				// Splitting "A B" on the space gives [0]="A" and [1]="B", so the lookup receives
				// "B", "A", which is the original column 0 then column 1 order.
				editorPane.setText(dialog.getOperatorEmailAddress(operatorList.getSelectedValue().toString().split(" ")[1], operatorList.getSelectedValue().toString().split(" ")[0]));
			}
			// Disposing the dialog ends the modal block in the constructor, so each dialog adds
			// one address.
			dispose();
			
			
			
		}
	}
}
