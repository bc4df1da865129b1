/*
 * Shows a resizable internal frame holding a scrolling text area where addMsg puts each new
 * numbered message at the top. The owning application is registered as the frame listener, and
 * closing the frame only hides it. Static pt methods print debug lines to standard output,
 * filtered by level.
 */
package gov.velvetro.controls.applications.ControlShottky;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MessageInpane extends JInternalFrame {
	
	private static final long serialVersionUID = 1L;

	public MessageInpane (ShottkyApp app) {
		super("Message", true, true, true, true);
		parent = app;
		
		this.init();		
	}

	private void init() {
		pt("message pane init");
		
		this.setDefaultCloseOperation(MessageInpane.HIDE_ON_CLOSE);
		 // The parent is stored by the constructor before init runs, so it is not null when the
		 // listener is added here.
		 super.addInternalFrameListener(parent);
		 super.setVisible(true);
		 
		 mainPane = new JPanel();
		 Dimension dd = new Dimension(800,60);
		 this.setSize(dd);
		 
		 mainPane.setPreferredSize(dd);
		 mainPane.setLayout(new GridBagLayout());
		 this.setContentPane(mainPane);
		 
		 msgArea = new JTextArea();
		 msgArea.setMinimumSize(dd);
		 msgArea.setEditable(true);
		 
		 scrollPane = new JScrollPane(msgArea);
		 scrollPane.setPreferredSize(dd);
		 scrollPane.setAutoscrolls(true);
		 mainPane.add(scrollPane, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
		 
	}
	
	public void addMsg(String msg) {
		MessageInpane.msg_count++;
		// The counter is static, so numbering is shared by all panes; the third message overall
		// appears first as "3", a tab and then the text.
		msgArea.setText((msg_count)+"\t"+msg+"\n"+msgArea.getText());
		
	}

	// some debugin utils
		//  -------------------------------------------------------
		public static boolean classBugs = true;
		public static int bugLevel = 0;
		
		public static void pt(String msg, int level) {
			// Prints only when classBugs is on and the level is at least bugLevel; with the
			// defaults, pt("x") prints "l_0 x".
			if (classBugs && (level >=  bugLevel) ) {
				System.out.println("l_"+level+" "+msg);
			}
		}
		public static void pt(String msg) {
			pt(msg,0);
		}
		
	 // ------------------------------------------------------
		private ShottkyApp parent;
	 JPanel mainPane;
	 JScrollPane scrollPane;
	 JTextArea msgArea;
	 //
	 private static int msg_count = 0;
}
