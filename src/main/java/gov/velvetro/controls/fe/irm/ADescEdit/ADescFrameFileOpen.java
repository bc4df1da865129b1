/*
 * Dialog that loads a text file into the frame's text area. It finds the area by position, taking
 * the frame's first component as a JPanel whose first component is the JTextArea, and clears it
 * right away. Pressing Enter in the name field or clicking Open reads the named file line by line,
 * appending each line with a newline; any read error is ignored and the dialog is disposed either
 * way.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class ADescFrameFileOpen extends Dialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	JPanel panel1 = new JPanel();
	FlowLayout flowLayout = new FlowLayout();
	JPanel panel2 = new JPanel(new BorderLayout());
	JTextField text = new JTextField("System_Node", 20);
	JButton button = new JButton("Open");
	JFrame parent = null;
	JPanel bp;
	JTextArea ta;

	public ADescFrameFileOpen(JFrame f)
	{
		super(f);
		parent = f;

		// These casts require that exact component order; any other layout throws
		// ClassCastException in the constructor.
		bp = (JPanel) f.getComponent(0);
		ta = (JTextArea) bp.getComponent(0);
		ta.setText("");

		panel2.setLayout(flowLayout);
		panel2.add(text, BorderLayout.NORTH);
		text.addActionListener(this);

		panel1.add(panel2);

		panel1.add(button);
		button.addActionListener(this);

		panel1.setSize(100, 80);
		add(panel1);
		pack();
		// Caret goes to the end of the default name so typing extends it.
		text.setCaretPosition(text.getDocument().getLength());
	}

	public void actionPerformed(ActionEvent ae)
	{
		File file = new File(text.getText());
		String line = null;
		try
		{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			do
			{
				line = br.readLine();
				if (line == null) break;
				ta.append(line + "\n");
			} while (true);
			br.close();
			
		}
		catch (Exception e)
		{}
		this.dispose();
	}
}
