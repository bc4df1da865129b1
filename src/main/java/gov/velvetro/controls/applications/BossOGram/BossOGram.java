/*
 * Boss-O-Gram is a small Swing window for reporting an operator who called in absent. It first
 * checks that the local machine's address is on an allowed list, then builds a one-row setup
 * table, an email preview pane and a send button. Each selection or key release in the table
 * rebuilds the preview text. Sending validates the table and preview, records the absence and a
 * log entry through BOGDBAccess, emails every boss with the operator and sender copied, and closes
 * the window.
 */
package gov.velvetro.controls.applications.BossOGram;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;

public class BossOGram extends JSimpleControlsFrame
{

    /**
     * Second-resolution timestamp used only for the log entry written in sendGram; the date-only
     * dateFormat below formats the absence date itself.
     */
    private static final DateFormat DATE_FORMAT_FINE = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    private static final Logger logger = Logger.getLogger("gov.velvetro.controls.applications.BossOGram");

    private BOGDBAccess dbAccess;
    private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private SetupTable setupTable;
    private EmailEditorPane emailEditor;
    private SendGramButton sendGramButton;

    private boolean isTest = false;
    /**
     * Filled by validateUser from the local host name and later written into the log entry as the
     * machine that recorded the absence.
     */
    private String machineName;

    // Static fields.  Add entries to these arrays to update the columns and selectable entries for the
    // Boss-O-Gram table.
    private static final String[] SHIFTS = { "Owl", "Owl+", "Day", "Day+", "Backup", "Evening" };
    /**
     * Shift values ending in "+" are stored without the plus, so "Day+" is recorded in the
     * database and log as "Day".
     */
    private static final String[] REASONS = { "Illness", "Car trouble", "Family emergency", "Personal", "Weather",
	"Other", "Called in rich!" };
    private static final String[] DATES = { "Today", "Tomorrow" };
    /**
     * The order here must match the column indexes 0 to 4 used by SetupTable, EmailEditorPane and
     * sendGram; validateTable also takes the name of an empty cell from this array.
     */
    private static final String[] SETUP_TABLE_COLUMNS = { "Operators Name", "Senders Name", "Shift", "Date", "Reason" };

    private BossOGram()
    {
	// Check if this machine is an MCR console.
	// Only MCR console access allowed.
	if (!validateUser())
	{
	    // Authorization runs before any database access or window is built; on failure the dialog
	    // is shown and the process exits with status 0.
	    JOptionPane.showMessageDialog(this, "This machine is not authorized! Only MCR consoles may run this program.", "Boss-O-Gram:   Error", JOptionPane.ERROR_MESSAGE);
	    System.exit(0);
	}

	dbAccess = new BOGDBAccess(false); // get access to the sql database

	// initialize each of the menu entries
	setupTable = new SetupTable();
	// Listeners in the table call into emailEditor, and the button calls into both the table and
	// the editor through these outer fields, so all three must exist before the window is shown.
	emailEditor = new EmailEditorPane();
	sendGramButton = new SendGramButton();
	// Frame stuff
	setSize(600, 400);
	setTitle("Boss-O-Gram");
	setResizable(false);
	setLocationRelativeTo(null);
	// Setup the layout
	getContentPane().setLayout(new BorderLayout(10, 10));
	JPanel setupPanel = new JPanel();
	setupPanel.setLayout(new BorderLayout(0, 0));
	setupPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(null, 0), "Setup"));
	// The table is not inside a JScrollPane, which would normally supply the header, so the header
	// is placed above it by hand.
	setupPanel.add(setupTable.getTableHeader(), BorderLayout.NORTH);
	setupPanel.add(setupTable, BorderLayout.CENTER);
	// Primary text editing field
	JPanel emailEditPanel = new JPanel();
	emailEditPanel.setLayout(new BorderLayout(0, 0));
	emailEditPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(null, 0),
		"Email Edit/Preview"));
	emailEditPanel.add(new JScrollPane(emailEditor), BorderLayout.CENTER);
	// button
	JPanel tableButtonPane = new JPanel();
	tableButtonPane.setLayout(new BorderLayout(0, 0));
	tableButtonPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(null, 0), ""));
	tableButtonPane.add(sendGramButton, BorderLayout.NORTH);
	// adding panes the the content panel
	getContentPane().add(setupPanel, BorderLayout.NORTH);
	getContentPane().add(emailEditPanel, BorderLayout.CENTER);
	getContentPane().add(tableButtonPane, BorderLayout.SOUTH);
	setVisible(true);
    }

    /**
     * Returns true only when the local host address equals the text before the first tab on some
     * line of MCRIP.txt, a resource beside this class. A failed host lookup, a null user name or a
     * read error all fall through to the log message and false.
     */
    private Boolean validateUser()
    {
	/*
	 * Checks this machine to see if it is an authorized MCR console. This is determined by having this machine IP
	 * match one of the authorized IPs in MCRIP.txt file. If not, the program will not execute.
	 */
	String localIp = null;
	String userName = null;

	try
	{
	    InetAddress ip = InetAddress.getLocalHost();
	    machineName = ip.getHostName();
	    localIp = ip.getHostAddress();
	    userName = ApplicationManager.getUserName();
	} catch (UnknownHostException e)
	{
	    e.printStackTrace();
	    logger.severe(e.getLocalizedMessage());
	}

	if ((localIp != null) && (userName != null))
	{
	    try
	    {
		// get the authorized list
		URLConnection connection = getClass().getResource("MCRIP.txt").openConnection();
		BufferedReader bufReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		String tempLine = null;
		while ((tempLine = bufReader.readLine()) != null)
		{
		    // A line with no tab splits to itself, so a line holding only an address also matches;
		    // the first match returns at once.
		    if (tempLine.split("\t")[0].equals(localIp))
		    {
			return true;
		    }
		}
	    } catch (IOException e)
	    {
		e.printStackTrace();
		logger.severe(e.getLocalizedMessage());
	    }
	}
	logger.info("Unauthorized launch attempt: " + userName + ", " + localIp);
	return false;
    }

    /**
     * All input lives in row 0, with a combo box editor on each column. Every combo selection and
     * every key release in a combo's editor rebuilds the email preview.
     */
    private class SetupTable extends JTable implements ActionListener, KeyListener
    {

	private SetupTable()
	{
	    DefaultTableModel tableModel = new DefaultTableModel();
	    tableModel.setColumnIdentifiers(SETUP_TABLE_COLUMNS);
	    // Date starts as "Today" and every other cell is empty, so validateTable flags four
	    // columns until they are filled. getColumnClass also relies on these row 0 values being
	    // Strings.
	    tableModel.insertRow(0, new Object[] { "", "", "", "Today", "" });
	    tableModel.setRowCount(1);
	    setModel(tableModel);
	    setRowSelectionAllowed(false);
	    setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.GRAY));
	    setGridColor(Color.GRAY);
	    setRowHeight(25);

	    // operator column
	    JComboBox operatorBox = new JComboBox(createOperatorComboBoxModel());
	    operatorBox.setEditable(false);
	    operatorBox.setBackground(Color.WHITE);
	    operatorBox.setFont(new Font("Arial", Font.PLAIN, 12));
	    operatorBox.addActionListener(this);
	    ((JTextField) operatorBox.getEditor().getEditorComponent()).setText("");
	    operatorBox.getEditor().getEditorComponent().addKeyListener(this);
	    getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(operatorBox));

	    // sender column
	    JComboBox senderBox = new JComboBox(createOperatorComboBoxModel());
	    senderBox.setEditable(false);
	    senderBox.setBackground(Color.WHITE);
	    senderBox.setFont(new Font("Arial", Font.PLAIN, 12));
	    senderBox.addActionListener(this);
	    ((JTextField) senderBox.getEditor().getEditorComponent()).setText("");
	    senderBox.getEditor().getEditorComponent().addKeyListener(this);
	    getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(senderBox));

	    // shift column
	    DefaultComboBoxModel shiftModel = new DefaultComboBoxModel(SHIFTS);
	    JComboBox shiftBox = new JComboBox(shiftModel);
	    shiftBox.setBackground(Color.WHITE);
	    shiftBox.setFont(new Font("Arial", Font.PLAIN, 12));
	    shiftBox.addActionListener(this);
	    getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(shiftBox));
	    getColumnModel().getColumn(2).setPreferredWidth(30);

	    // date column
	    DefaultComboBoxModel dateModel = new DefaultComboBoxModel(DATES);
	    JComboBox dateBox = new JComboBox(dateModel);
	    dateBox.setEditable(false);
	    dateBox.setActionCommand("DATE_EDIT");
	    dateBox.setBackground(Color.WHITE);
	    dateBox.setFont(new Font("Arial", Font.PLAIN, 12));
	    dateBox.addActionListener(this);
	    dateBox.getEditor().getEditorComponent().addKeyListener(this);
	    getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(dateBox));
	    // The date column gets its own renderer instance, so "Today" and "Tomorrow" are centered
	    // like the other cells.
	    getColumnModel().getColumn(3).setCellRenderer(new CellRenderer());
	    getColumnModel().getColumn(3).setPreferredWidth(30);

	    // reason column
	    DefaultComboBoxModel reasonModel = new DefaultComboBoxModel(REASONS);
	    JComboBox reasonBox = new JComboBox(reasonModel);
	    reasonBox.setEditable(false);
	    reasonBox.setBackground(Color.WHITE);
	    reasonBox.setFont(new Font("Arial", Font.PLAIN, 12));
	    reasonBox.addActionListener(this);
	    ((JTextField) reasonBox.getEditor().getEditorComponent()).setText("");
	    reasonBox.getEditor().getEditorComponent().addKeyListener(this);
	    getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(reasonBox));

	    ((DefaultCellEditor) getDefaultEditor(String.class)).setClickCountToStart(1);
	    setDefaultRenderer(String.class, new CellRenderer());
	    getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.GRAY));
	    getTableHeader().setReorderingAllowed(false);
	}

	// builds a "firstName lastName" list of all operators from the database
	private DefaultComboBoxModel createOperatorComboBoxModel()
	{
	    // Each call runs its own query, so the operator and sender lists are fetched separately.
	    // On SQLException the names gathered so far are returned, possibly none.
	    ResultSet operatorEntries = dbAccess.getOperatorEntries();
	    Vector<String> names = new Vector<>();
	    try
	    {
		while (operatorEntries.next())
		{
		    // Names are shown as "first last"; sendGram later splits this on spaces to look the
		    // person up again.
		    names.add(operatorEntries.getString("firstName") + " " + operatorEntries.getString("lastName"));
		}
	    } catch (SQLException e)
	    {
		e.printStackTrace();
		logger.warning("Could not retrieve operator entries.");
	    }
	    return new DefaultComboBoxModel(names.toArray());
	}

	@Override
	public Class getColumnClass(int column)
	{
	    // The class comes from the current row 0 value, so columns holding Strings pick up the
	    // String default editor and renderer set at the end of the constructor.
	    return getValueAt(0, column).getClass();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	    // Any combo selection rebuilds the preview from the committed table values, which the
	    // "action" branch reads.
	    emailEditor.setEmailText("action");
	}

	private class CellRenderer extends JLabel implements TableCellRenderer
	{
	    private JTable table;
	    private Boolean isSelected;

	    @Override
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
		    boolean hasFocus, int row, int column)
	    {
		this.table = table;
		isSelected = selected;
		// Transparent, so the table's own background shows behind the centered text.
		setOpaque(false);
		setFont(new Font("Arial", Font.PLAIN, 12));
		setHorizontalAlignment(CENTER);
		// The text is read from the table rather than from the value parameter; for a non-String
		// value the label keeps whatever text it last showed.
		if (SetupTable.this.getValueAt(row, column) instanceof String)
		{
		    setText(SetupTable.this.getValueAt(row, column).toString());
		}
		return this;
	    }
	}

	private void setDateCell(String day)
	{
	    Calendar cal = Calendar.getInstance();
	    if (day.equals("Today"))
	    {
		setValueAt(dateFormat.format(cal.getTime()), 0, 3);
	    } else if (day.equals("Tomorrow"))
	    {
		cal.add(Calendar.DATE, 1);
		setValueAt(dateFormat.format(cal.getTime()), 0, 3);
	    }
	}

	/**
	 * Checks every column of row 0 and shows a separate warning for each empty cell, so two empty
	 * cells give two dialogs; returns false if any cell was empty.
	 */
	public boolean validateTable()
	{
	    Boolean valid = true;
	    for (int i = 0; i < getColumnCount(); i++)
	    {
		if (getValueAt(0, i) == null || getValueAt(0, i).toString().isEmpty()
			|| getValueAt(0, i).toString().length() == 0)
		{
		    JOptionPane.showMessageDialog(BossOGram.this, SETUP_TABLE_COLUMNS[i] + " cell must not be empty!",
			    "Boss-O-Gram:  Invalid Input", JOptionPane.WARNING_MESSAGE);
		    valid = false;
		}
	    }
	    return valid;
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	    // Key releases rebuild the preview from the editors' typed text, which can differ from the
	    // table values until editing is committed.
	    emailEditor.setEmailText("key");
	}
    }

    private class EmailEditorPane extends JEditorPane {

	private EmailEditorPane() {
	    super.setContentType("text");
	}

	/*
	 * draws a descriptive message to the editable field of the GUI
	 */
	public void setEmailText(String trigger)
	{
	    // Both branches produce the same layout: operator, date, shift, reason and signer. They
	    // differ only in where each value is read from.
	    StringBuffer sb = new StringBuffer("Boss-O-Gram:");
	    /* the StringBuffer will have the appropriate email text appended to it. The if statement below causes it to
	     * be different for an input operator versus a combo box operator
	     */
	    if (trigger.equals("action"))
	    {
		sb.append("\n\n");
		// Column mapping used here: 0 operator, 3 date, 2 shift, 4 reason, 1 sender. The date
		// appears as its "Today" or "Tomorrow" text, not as a formatted date.
		sb.append(setupTable.getValueAt(0, 0).toString());
		sb.append(" will not be at work:");
		sb.append("\n");
		sb.append(setupTable.getValueAt(0, 3).toString());
		sb.append(", ");
		sb.append(setupTable.getValueAt(0, 2).toString());
		sb.append(" shift.");
		sb.append("\n\n");
		sb.append("The reason for their absence is: ");
		sb.append("\n");
		sb.append(setupTable.getValueAt(0, 4).toString());
		sb.append("\n\n");
		sb.append("The Boss-O-Schedule has been updated automatically.");
		sb.append("\n\n");
		sb.append("Signed,");
		sb.append("\n");
		sb.append(setupTable.getValueAt(0, 1).toString());
		emailEditor.setText(sb.toString());
	    } else if (trigger.equals("key"))
	    {
		sb.append("\n\n");
		// Reads the typed text from the combo box's editor field. Shift, below, still comes from
		// the table because the shift box has no key listener.
		sb.append(((JTextField) (((JComboBox) ((DefaultCellEditor) setupTable.getColumnModel().getColumn(0).getCellEditor()).getComponent()).getEditor().getEditorComponent())).getText());
		sb.append(" will not be at work:");
		sb.append("\n");
		sb.append(((JTextField) (((JComboBox) ((DefaultCellEditor) setupTable.getColumnModel().getColumn(3).getCellEditor()).getComponent()).getEditor().getEditorComponent())).getText());
		sb.append(", ");
		sb.append(setupTable.getValueAt(0, 2).toString());
		sb.append(" shift.");
		sb.append("\n\n");
		sb.append("The reason for their absence is: ");
		sb.append("\n");
		sb.append(((JTextField) (((JComboBox) ((DefaultCellEditor) setupTable.getColumnModel().getColumn(4).getCellEditor()).getComponent()).getEditor().getEditorComponent())).getText());
		sb.append("\n\n");
		sb.append("The Boss-O-Schedule has been updated automatically.");
		sb.append("\n\n");
		sb.append("Signed,");
		sb.append("\n");
		sb.append(((JTextField) (((JComboBox) ((DefaultCellEditor) setupTable.getColumnModel().getColumn(1).getCellEditor()).getComponent()).getEditor().getEditorComponent())).getText());
		emailEditor.setText(sb.toString());
	    }
	}

	public boolean validateEditor()
	{
	    // Only fully empty text is rejected; text made only of spaces passes.
	    if (!(getText().isEmpty()))
	    {
		return true;
	    }
	    JOptionPane.showMessageDialog(BossOGram.this, "No email text!", "Boss-O-Gram:   Error",
		    JOptionPane.ERROR_MESSAGE);
	    return false;
	}
    }

    private class SendGramButton extends JButton implements ActionListener
    {

	private SendGramButton()
	{
	    super.setText("Send Boss-O-Gram");
	    super.setPreferredSize(new Dimension(600, 25));
	    super.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	    if (validateButton())
	    {
		sendGram();
	    }
	}

	private Boolean validateButton()
	{
	    // The && short-circuits, so when the table is invalid the editor check and its dialog are
	    // skipped.
	    if (setupTable.validateTable() && emailEditor.validateEditor())
	    {
		return true;
	    }
	    return false;
	}
    }

    /**
     * The subject and recipients come from the table and the body from the preview pane. All
     * bosses go in TO, and the operator and sender in CC. Before sending, the operator's absence
     * and a matching log entry are written to the database.
     */
    private void sendGram()
    {
	try
	{
	    Properties props = System.getProperties();
	    // This changes the JVM-wide system properties. Session.getDefaultInstance returns the
	    // shared session built on the first call, so the host must be set before that call.
	    props.put("mail.smtp.host", "smtp.lab.example");
	    Session mailSession = Session.getDefaultInstance(props, null);
	    MimeMessage myMessage = new MimeMessage(mailSession);
	    myMessage.setFrom(new InternetAddress("bossogram@lab.example")); // generic sender
	    // need to add a subject to the message
	    myMessage.setSubject("Boss-O-Gram: " + setupTable.getValueAt(0, 0).toString() + " Call In");

	    Date date;
	    // "Tomorrow" adds one day through Calendar, rolling over month and year ends; any other
	    // value uses the current date and time.
	    if (setupTable.getValueAt(0, 3).toString().equalsIgnoreCase("Tomorrow"))
	    {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		date = cal.getTime();
	    } else
	    {
		date = new Date();
	    }

	    // need to build the emailing list.
	    try
	    {
		// get all the operator boss entries, retrieving the emails for each operator boss
		ResultSet bossEntries = dbAccess.getAllOperatorBossEntries();
		// Every boss row becomes a TO recipient.
		while (bossEntries.next())
		{
		    System.out.println("Boss:  " + bossEntries.getString("firstName") + " " + bossEntries.getString("lastName") + ", " +
			bossEntries.getString("emailAddress"));
		    myMessage.addRecipient(Message.RecipientType.TO,
			    new InternetAddress(bossEntries.getString("emailAddress")));
		}
		if (myMessage.getAllRecipients().length == 0)
		{
		    logger.severe("No bosses were included in the email.");
		}
		// getting the sender and receiver's email addresses
		// first, need to get the ids.
		String firstname = setupTable.getValueAt(0, 0).toString().split(" ")[0];
		String lastname = setupTable.getValueAt(0, 0).toString().split(" ")[1];
		// id for the operator who called in
		ResultSet name1 = dbAccess.getOperatorEntry(lastname, firstname);
		// Only the first matching row is used.
		if (name1.next()) // valid operator
		{
		    // add the absence to the database
		    dbAccess.addAbsenceEntry(name1.getString("lastName"), name1.getString("firstName"),
			    name1.getString("idNumber"), setupTable.getValueAt(0, 2).toString().replace("+", ""),
			    "Call In", "true", dateFormat.format(date));
		    // update the log to indicate that the absence has been added
		    dbAccess.addLogEntry(DATE_FORMAT_FINE.format(Calendar.getInstance().getTime()), "Boss-O-Gram",
			    machineName, "Absence Added", "Marked " + name1.getString("firstName") + " "
				    + name1.getString("lastName") + " as Call In on "
				    + setupTable.getValueAt(0, 2).toString().replace("+", "") + " shift, "
				    + dateFormat.format(date));
		    System.out.println("Operator: " + name1.getString("firstName") + " "
			    + name1.getString("lastName") + ", " + name1.getString("emailAddress"));
		    myMessage.addRecipient(Message.RecipientType.CC,
			    new InternetAddress(name1.getString("emailAddress")));
		} else
		{
		    logger.severe("Operator: " + setupTable.getValueAt(0, 0).toString() + ", is not valid.");
		    JOptionPane.showMessageDialog(this,
			    "Operator: " + setupTable.getValueAt(0, 0).toString() + ", is not valid.",
			    "Boss-O-Gram: Invalid Input", JOptionPane.WARNING_MESSAGE);
		    return;
		}
		// id for the sender
		firstname = setupTable.getValueAt(0, 1).toString().split(" ")[0];
		lastname = setupTable.getValueAt(0, 1).toString().split(" ")[1];
		name1 = dbAccess.getOperatorEntry(lastname, firstname);
		if (name1.next()) // valid operator
		{
		    System.out.println("Sender: " + name1.getString("firstName") + " "
			    + name1.getString("lastName") + ", " + name1.getString("emailAddress"));
		    myMessage.addRecipient(Message.RecipientType.CC,
			    new InternetAddress(name1.getString("emailAddress")));
		} else
		{
		    logger.severe("Sender: " + setupTable.getValueAt(0, 1).toString() + ", is not valid.");
		    JOptionPane.showMessageDialog(this,
			    "Operator: " + setupTable.getValueAt(0, 1).toString() + ", is not valid.",
			    "Boss-O-Gram: Invalid Input", JOptionPane.WARNING_MESSAGE);
		    return;
		}
	    } catch (SQLException e)
	    {
		e.printStackTrace();
		logger.warning("Could not retrieve email addresses.");
	    }
	    // The body is the pane's full current text, so edits made in the preview are what gets
	    // sent.
	    myMessage.setText(emailEditor.getDocument().getText(0, emailEditor.getDocument().getLength()));
	    Transport.send(myMessage);
	    logger.log(Level.FINEST, "Boss-O-Gram sent to: " + Arrays.toString(myMessage.getAllRecipients()));
	    JOptionPane
		    .showMessageDialog(this, "Boss-O-Gram Sent.", "Boss-O-Gram:  Message", JOptionPane.INFORMATION_MESSAGE);
	    // The window closes only after a successful send; every failure path below only logs and
	    // leaves it open.
	    dispose();
	} catch (AddressException e1)
	{
	    e1.printStackTrace();
	    logger.severe(e1.getLocalizedMessage());
	} catch (MessagingException e2)
	{
	    e2.printStackTrace();
	    logger.severe(e2.getLocalizedMessage());
	} catch (BadLocationException e3)
	{
	    e3.printStackTrace();
	    logger.severe(e3.getLocalizedMessage());
	} catch (Exception e)
	{
	    e.printStackTrace();
	    logger.log(Level.SEVERE, "", e);
	}
    }

    /**
     * Framework hook that turns off size restore and startup visibility and registers a "SendGram"
     * action. That action clicks the send button, so it goes through the same validation as a
     * mouse click.
     */
    @Override
    protected void jbInit() throws Exception
    {
	this.setRestoreSize(false);
	this.setVisibleOnStartup(false);

	AbstractAction mailAction = new AbstractAction()
	{
	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		sendGramButton.doClick();
	    }
	};
	getActionMap().put("SendGram", mailAction);
    }

    public static void main(String[] args)
    {
	ApplicationManager.init(args);
	// The constructor runs the authorization check, builds the window and shows it.
	new BossOGram();
    }
}
