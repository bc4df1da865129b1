package gov.velvetro.controls.fe.irm.SaveRestore;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Save/Restore window for one node: saves the selected system tables of the node to files
 * (directory\node\NAME.hex) or writes them back, through the local data server (DataServerThread,
 * port 4431). The request line is "node directory SaveRestore savetables|restoretables NAME number
 * ..."; each reply line is appended to the text area until the server's " end".
 */
public class SRFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	SystemTables tables = new SystemTables();
	JTextField nodeField = new JTextField(4);
	JTextField dirField = new JTextField(ProjectList.NODETABLES, 20);
	JList<String> tableList;
	JTextArea ta = new JTextArea(15, 50);
	JButton saveButton = new JButton("Save");
	JButton restoreButton = new JButton("Restore");
	boolean alone = true;

	public SRFrame(String node) {
		super("Save/Restore " + node);
		nodeField.setText(node);
		String[] names = new String[tables.savelist.length];
		for (int i = 0; i < names.length; i++)
			names[i] = tables.getTableName(tables.savelist[i]);
		tableList = new JList<String>(names);
		tableList.setVisibleRowCount(15);
		// All tables are selected to start with.
		tableList.setSelectionInterval(0, names.length - 1);
		ta.setFont(new Font("Courier", 0, 12));
		ta.setEditable(false);

		JPanel top = new JPanel(new FlowLayout());
		top.add(new JLabel("Node"));
		top.add(nodeField);
		top.add(new JLabel("Directory"));
		top.add(dirField);
		JPanel buttons = new JPanel(new FlowLayout());
		saveButton.setBackground(Color.green);
		restoreButton.setBackground(Color.yellow);
		buttons.add(saveButton);
		buttons.add(restoreButton);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(tableList), BorderLayout.WEST);
		getContentPane().add(new JScrollPane(ta), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				request("savetables");
			}
		});
		restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				request("restoretables");
			}
		});
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				if (alone) System.exit(0);
			}
		});
		pack();
	}

	/**
	 * Started alone, closing the window ends the program; opened from another program
	 * (setAlone(false)) only the window goes.
	 */
	public void setAlone(boolean alone) {
		this.alone = alone;
	}

	/**
	 * Sends the request for the selected tables on its own thread.
	 */
	void request(String command) {
		StringBuffer line = new StringBuffer();
		String dir = dirField.getText().trim();
		line.append(nodeField.getText().trim()).append(' ').append(dir).append(" SaveRestore ").append(command);
		int[] selected = tableList.getSelectedIndices();
		for (int i = 0; i < selected.length; i++) {
			int number = tables.savelist[selected[i]];
			line.append(' ').append(tables.getTableName(number)).append(' ').append(number);
		}
		ta.setText("");
		new SRRequest(line.toString()).start();
	}

	class SRRequest extends Thread {
		String line;

		SRRequest(String line) {
			this.line = line;
		}

		public void run() {
			try {
				// A null host name resolves to the loopback address.
				Socket socket = new Socket(InetAddress.getByName(null), 4431);
				BufferedReader sin = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				BufferedWriter sout = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				sout.write(line + "\r\n");
				sout.flush();
				String reply;
				while ((reply = sin.readLine()) != null) {
					if (reply.indexOf(" end") != -1) break;
					ta.append(reply + "\n");
				}
				sin.close();
				sout.close();
				socket.close();
			} catch (Exception e) {
				ta.append("Server Error: " + e + "\n");
			}
		}
	}
}
