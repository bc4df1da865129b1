/*
 * Builds a Swing dialog that collects an author, comment, logbook, page, category and optional
 * image, then posts them to an electronic log. init loads configuration and checks permission
 * through SendPostUtil, then lays out the controls and wires listeners into a cascade: choosing a
 * log fills the page list, choosing a page fills the category list, and choosing a category
 * enables the sub-category list for BD Original logs. actionSend checks every input, gathers all
 * problems into one message, then picks a sender by the selected log's runtime type. It calls the
 * send method that matches the input: a byte array, no image, several files or one file. The show
 * overloads choose between file-path input and byte-array input, and SendPostUtil's static fields
 * (debug, ExitOnCancel, hostname, notebookList) hold the state shared with the rest of the tool.
 */
package gov.velvetro.controls.tools.sendpost;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SendPostDialog extends JDialog {

	static final int READCOUNT = 1000;
	static final int MAXSHOWNPAGES= 15;
	JLabel personSubmitingLabel = new JLabel("Additional Authors");
	JTextField personSubmiting = new JTextField();
	JLabel commentsLabel = new JLabel("Comments");
	JTextField comments = new JTextField();
	JLabel sendingDataLabel = new JLabel("Sending Data");
	JLabel whichLogLabel = new JLabel("Which Log Book");
	JComboBox whichLog = new JComboBox();
	JLabel whichPageLabel = new JLabel("Which Page");
	JComboBox whichPage = new JComboBox();
	JLabel whichSourceLabel = new JLabel("Which Category");
	JComboBox whichSource = new JComboBox();
	JLabel whichSubSourceLabel = new JLabel("Which Sub Category");
	JComboBox whichSubSource = new JComboBox();
	JLabel imageToSendLabel = new JLabel("File name:");
	JTextField imageToSend = new JTextField(10);
	JButton browseButton = new JButton("Browse");
	JPanel imagePanel = new JPanel();
	JCheckBox noImageCB = new JCheckBox("No Image?");
	JLabel userLabel = new JLabel("Services Account Name:");
	JTextField userName = new JTextField(10);
	JLabel passwordLabel = new JLabel("Password:");
	JPasswordField password = new JPasswordField();
	/**
	 * Holds the author text during validation in actionSend, then is overwritten with the services
	 * account name that is actually sent as the user id.
	 */
	String usernameStr = new String("");
	String passwordStr = new String("");
	JButton sendButton = new JButton("Send");
	JButton cancelButton = new JButton("Cancel");
	JButton helpButton = new JButton("Help");
	/**
	 * Set only by show(byte[], String); while non-null, actionSend sends these bytes whatever the
	 * file field or check box say.
	 */
	byte[] data = null;
	String datatype = null;
	JPanel rootPanel = new JPanel();
	
	
	/**
	 * Both stay null when the help set cannot be loaded in setupHelp.
	 */
	HelpSet hs = null;
    HelpBroker hb = null;

	public SendPostDialog() {
		this(false);
	}
	public SendPostDialog(boolean isDebug) {
		this(isDebug, SendPostUtil.ExitOnCancel);
	}
	/**
	 * ExitOnCancel is a static in SendPostUtil, so it is set before init and affects every dialog
	 * in the JVM.
	 */
	public SendPostDialog(boolean isDebug, boolean exitOnCancel) {
		super();
		SendPostUtil.setDebugging(isDebug);
		SendPostUtil.ExitOnCancel = exitOnCancel;
		init();
		setTitle("Host: "+SendPostUtil.hostname);
	}
	public SendPostDialog(JFrame f, String s, boolean b) {
		this(false, f, s, b);
	}
	/**
	 * Unlike the other constructors, this one leaves SendPostUtil.ExitOnCancel at whatever value
	 * it already holds.
	 */
	public SendPostDialog(boolean isDebug, JFrame f, String s, boolean b) {
		super(f, s, b);
		SendPostUtil.setDebugging(isDebug);
		init();
		setTitle("Host: "+SendPostUtil.hostname);
	}
	/**
	 * Writes the chosen files into the file field as one string separated by ", ", the same
	 * separator actionSend splits on.
	 */
	private void actionBrowse() {
		JFileChooser fc = new JFileChooser();
		String string = "";
		fc.setDialogTitle("Which image file(s) should be sent?");
		fc.setMultiSelectionEnabled(true);
		int returnVal = fc.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file[] = fc.getSelectedFiles();
			StringBuffer stringbuffer = new StringBuffer();
			for (int i=0; i<file.length; i++) {
				// The separator is empty before the first file and ", " afterwards, so files a and
				// b in directory d give "d/a, d/b".
				stringbuffer.append(string);
				string = ", ";
				stringbuffer.append(fc.getCurrentDirectory() + System.getProperty( "file.separator" ) + file[i].getName());
			}
			imageToSend.setText(stringbuffer.toString());
		}
	}
	private void actionCancel() {
		setVisible(false);
		// Cancel hides the dialog and ends the whole JVM only when ExitOnCancel is set.
		if (SendPostUtil.ExitOnCancel) {
			System.exit(0);
		}
	}
	/**
	 * Runs whenever the log combo's selection changes; it resets the dependent combos before
	 * refilling the page list for the new log.
	 */
	private void actionPickLog() {
		whichSource.setEnabled(false);
		whichSourceLabel.setEnabled(false);
		whichSubSource.setEnabled(false);
		whichSubSourceLabel.setEnabled(false);
		whichPage.removeAllItems();
		ElogObject obj = (ElogObject)whichLog.getSelectedItem();
		// BD Original logs take no account name or password but do use sub categories; other log
		// types need the account fields and hide the sub-category row.
		if (obj instanceof ElogObjectBDOriginal) {
			userLabel.setVisible(false);
			passwordLabel.setVisible(false);
			userName.setVisible(false);
			password.setVisible(false);
			whichSubSourceLabel.setVisible(true);
			whichSubSource.setVisible(true);
		}
		else {
			userLabel.setVisible(true);
			passwordLabel.setVisible(true);
			userName.setVisible(true);
			password.setVisible(true);
			whichSubSourceLabel.setVisible(false);
			whichSubSource.setVisible(false);
		}
		// obj.categories is read only after this call, and the returned text is used as the noun
		// in the page label.
		String str = obj.getCategories();
		// With no pages, the page list stays empty and disabled, and the category combos stay
		// disabled from the top of this method.
		if (obj.categories.size() <= 0) {
			whichPageLabel.setEnabled(true);
			whichPageLabel.setText("No "+str+" for '"+obj.name+"'");
			whichPage.setEnabled(false);
			return;
		}
		else {
			whichPageLabel.setText("Which "+str+" for '"+obj.name+"'");
		}
																							
		int size = obj.categories.size();
		for (int i = 0; i < size; i++) {
			// Adding the first item to the empty combo selects it, which fires actionPickPage
			// through its listener and fills the category list.
			whichPage.addItem(obj.categories.get(i));
		}
		whichPage.setEnabled(true);
		whichPageLabel.setEnabled(true);
	}
	/**
	 * Called through the page combo's listener, including while actionPickLog clears and refills
	 * the list.
	 */
	private void actionPickPage() {
		whichSubSource.setEnabled(false);
		whichSubSourceLabel.setEnabled(false);
		whichSource.removeAllItems();
		// removeAllItems leaves the selection null; the empty string is used then, so
		// getSubCategories always gets a non-null page.
		Object obj = "";
		if (whichPage.getSelectedItem() != null) {
			obj = whichPage.getSelectedItem();
		}
		ElogObject log = (ElogObject)whichLog.getSelectedItem();
		if (obj == null) {
			System.out.println("Don't have page info");
			return;
		}
		String str = log.getSubCategories(obj);
		// When no categories come back, the label shows the lookup text as a notice and the combo
		// stays disabled.
		if (log.subCategories.size() <= 0) {
			whichSourceLabel.setEnabled(true);
			whichSourceLabel.setText("Didn't find a list of "+str);
			whichSource.setEnabled(false);
			return;
		}
		else {
			whichSourceLabel.setText(str);
		}
		for (int i = 0; i < log.subCategories.size(); i++) {
			// The first added item becomes selected and fires actionPickSource.
			whichSource.addItem(log.subCategories.get(i));
		}
		whichSource.setEnabled(true);
		whichSourceLabel.setEnabled(true);
	}
	/**
	 * Sub categories apply only to BD Original logs; for other logs the row is kept disabled.
	 */
	private void actionPickSource() {
		Object obj = whichLog.getSelectedItem();
		if (!(obj instanceof ElogObjectBDOriginal)) {
			whichSubSource.setEnabled(false);
			whichSubSourceLabel.setEnabled(false);
			return;
		}
		// The selection is null while the category list is being cleared.
		if (whichSource.getSelectedItem() == null) {
			return;
		}
		String str = whichSource.getSelectedItem().toString();
		// The sub-category list is enabled only for a non-empty category.
		if ((str != null) && !str.equals("")) {	
			whichSubSource.setEnabled(true);
			whichSubSourceLabel.setEnabled(true);
		}
		else {
			whichSubSource.setEnabled(false);
			whichSubSourceLabel.setEnabled(false);
		}
		return;
	}
	/**
	 * Validation appends every problem to err instead of stopping at the first, so the user sees
	 * all of them at once.
	 */
	private void actionSend() {
		String page = "";
		StringBuffer err = new StringBuffer();
		usernameStr = personSubmiting.getText().trim();
		if (usernameStr.equals("")) {
			err.append("Need an author\n");
		}
		String comment = comments.getText().trim();
		if (comment.equals("")) {
			err.append("Need comments\n");
		}
		ArrayList imageFiles = new ArrayList();
		String imageFile = null;
		// The file field is hidden when show(byte[], String) was given data, so a hidden field
		// means byte-array mode.
		if (imageToSend.isVisible()) {
			if (!noImageCB.isSelected()) {
				imageFile = imageToSend.getText().trim();
				if (imageFile.equals("")) {
					err.append("Don't have a filename to send\n");
				}
				// Empty text splits into one empty name, which also fails the exists check, so a
				// blank field gives two messages.
				String files[] = imageFile.split(", ");
				for (int i=0; i<files.length; i++) {
					System.out.println("file looking at '"+files[i]+"'");
					File testFile = new File(files[i]);
					if (!testFile.exists()) {
						err.append("The image file choosen: "+files[i]+" is not found\n");
					}
					else {
						imageFiles.add(files[i]);
					}
				}
			}
		}
		else if (data == null) {
			err.append("Don't have any data to send\n");
		}
		String logbook = null;
		if (whichLog.getSelectedItem() == null) {
			err.append("Don't have a log selection\n");
		}
		else {
			// The log's shortName, not its display text, is what the sender receives as the
			// logbook.
			logbook = (((ElogObject)whichLog.getSelectedItem()).shortName);
		}
		if (whichPage.getSelectedItem() == null) {
			err.append("Don't have a page/category selection");
		}
		else {
			Object obj = whichPage.getSelectedItem();
			// How the page value is derived depends on the item type: a String is used as is, a
			// NotebookListInfo gives its page number, and an ElogCategoryECL gives its text; any
			// other type leaves page empty.
			if (obj instanceof String) {
				page = (String)obj;
			}
			else if (obj instanceof NotebookListInfo) {
				page = String.valueOf(((NotebookListInfo)whichPage.getSelectedItem()).pageNumber);
			}
			else if (obj instanceof ElogCategoryECL) {
				page = obj.toString();
			}
		}
		Object subsource = null;
		String sourcename = null;
		if ((whichSource.getSelectedItem() != null) || !whichSource.isEnabled()) {
			sourcename = (String)whichSource.getSelectedItem(); 
			// An empty category string is treated as no category.
			if ("".equals(sourcename)) {
				sourcename = null;
			}
		}
		if ((whichSubSource.getSelectedItem() != null) && whichSubSource.isEnabled()) {
			if (sourcename == null) {
				err.append("\nHave a subsource but no source");
			}
			if (!whichSubSource.getSelectedItem().equals("")) {
				subsource = whichSubSource.getSelectedItem();
				// The sub category is joined to the category with a dot, so category "Magnet" with
				// sub category "07" gives "Magnet.07".
				sourcename += "."+subsource;
			}
		}
		// Any collected problem stops here, before a sender is created or anything is posted.
		if (!err.toString().equals("")) {
			if (SendPostUtil.debug) System.out.println("Going to show an error message");
			System.out.println(err.toString());
			JOptionPane.showMessageDialog(null, err.toString());
			return;
		}
		// The value sent as the user id comes from the account field, not from the author field
		// checked above.
		usernameStr = userName.getText().trim();
		passwordStr = password.getText().trim();
		if (SendPostUtil.debug) System.out.println("What info do I have to send: '"+comment+"' and '"+logbook+"' and '"+page+
			"' and '"+usernameStr+"' '"+err.toString()+"' datatype '"+datatype+"' and source '"+sourcename+"'");
		Object o = whichLog.getSelectedItem();
		SendElog sendelog = null;
		// The sender class is chosen by the selected log's runtime type, matching the cases
		// actionPickLog distinguishes.
		if (o instanceof ElogObjectBDOriginal) {
			sendelog = new SendPostElogBDOriginal(SendPostUtil.hostname, SendPostUtil.port, SendPostUtil.guiMode, SendPostUtil.debug);
		}
		else if (o instanceof ElogObjectECL) {
			sendelog = new SendPostElogECL(SendPostUtil.guiMode, SendPostUtil.debug);
		}
		else {
			System.out.println("==== Don't know type of elog to send to ====");
			return;
		}
		SendPostReturnData ret = null;
		// Send priority: byte data first, then a text-only entry, then a list of several files;
		// otherwise the raw field text is sent as one file name.
		if (this.data != null) {
			ret = sendelog.sendImage(data, comment, logbook, page, usernameStr, datatype, sourcename, passwordStr);
		}
		else if (noImageCB.isSelected()) {
			ret = sendelog.sendEntry(comment, logbook, page, usernameStr, sourcename, passwordStr);
		}
		else if (imageFiles.size() > 1) {
			ret = sendelog.sendImageFile(imageFiles, comment, logbook, page, usernameStr, sourcename, passwordStr);
		}
		else {
			ret = sendelog.sendImageFile(imageFile, comment, logbook, page, usernameStr, sourcename, passwordStr);
		}
		// The returned data is only printed, and only in debug mode; nothing here shows the result
		// to the user.
		if (SendPostUtil.debug) {
			System.out.println("REturn header: "+ret.getHeaderInfo());
			System.out.println("REturn return: "+ret.getReturnInfo());
			System.out.println("REturn error: "+ret.getErrorText());
		}
	}
	/**
	 * Returns false and leaves the dialog without controls when configuration or permission fails;
	 * on success it builds every control and listener.
	 */
	private boolean init() {
		// getConfig must run first because the MINIP check and notebookList below depend on the
		// configuration it loads.
		SendPostUtil.getConfig();
		if (SendPostUtil.MINIP == null) {
			JOptionPane.showMessageDialog(null, "Couldn't get configuration.  Contact admin");
			return (false);
		}
		// The help broker must exist before the help button's listener is built further down,
		// because that listener captures hb.
		setupHelp();
		SendPostReturnData checkperm = SendPostUtil.checkPermission();
		if (checkperm.getError() == 1) {
			JOptionPane.showMessageDialog(null, checkperm.getErrorText());
			return (false);
		}
		usernameStr = System.getProperty("user.name");
		personSubmiting.setText(usernameStr);
		{
		GridBagConstraints gridBagConstraints;			
		getContentPane().setLayout(new BorderLayout());
		// A two-column GridLayout fills cells left to right in add order, so each label must be
		// added directly before its field.
		rootPanel.setLayout(new GridLayout(0, 2));
		int i = 0;
		String str = System.getenv("DISPLAY");
		System.out.println("Display location '"+str+"'");
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.fill = GridBagConstraints.BOTH;
				gridBagConstraints.anchor = GridBagConstraints.WEST;
				rootPanel.add(personSubmitingLabel);
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridwidth = 2;
				rootPanel.add(personSubmiting);
				
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.gridwidth = 1;
				rootPanel.add(commentsLabel);
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridwidth = 2;
				rootPanel.add(comments);
		
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.gridwidth = 1;
				rootPanel.add(imageToSendLabel);
				gridBagConstraints.gridx = 1;
				imagePanel.add(imageToSend);
				browseButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionBrowse();
					}
				});
				imagePanel.add(browseButton);
				imagePanel.add(noImageCB);
				gridBagConstraints.gridx = 2;
				imagePanel.add(sendingDataLabel);
				rootPanel.add(imagePanel);
				
				// The listener is attached before the logs are added, so adding the first log
				// selects it and runs actionPickLog to fill the pages.
				whichLog.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionPickLog();
					}
				});
				String NBstr = "";
				// One combo entry is added for each notebookList value, in the map's iteration
				// order.
				Iterator iter = SendPostUtil.notebookList.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String)iter.next();
					whichLog.addItem(SendPostUtil.notebookList.get(key));
				}
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.gridwidth = 1;
				rootPanel.add(whichLogLabel);
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridwidth = 2;
				rootPanel.add(whichLog);
				whichPage.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionPickPage();
					}
				});
				
				// The page row stays disabled until actionPickLog finds pages for a log.
				whichPageLabel.setEnabled(false);
				whichPage.setEnabled(false);
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.gridwidth = 1;
				rootPanel.add(whichPageLabel);
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridwidth = 2;
				rootPanel.add(whichPage);
		
				whichSource.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionPickSource();
					}
				});
				whichSourceLabel.setEnabled(false);
				whichSource.setEnabled(false);
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.gridwidth = 1;
				rootPanel.add(whichSourceLabel);
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridwidth = 2;
				rootPanel.add(whichSource);
		
				// sub categories: an empty choice, then two-digit numbers 00 to 99
				whichSubSource.addItem("");
				// The loop adds 100 entries after the empty choice; values below ten get a leading
				// zero, so 7 becomes "07".
				for (int j = 0; j < 100; j++) {
					if (j < 10) {
						whichSubSource.addItem("0"+j);
					}
					else {
						whichSubSource.addItem(""+j);
					}
				}
				whichSubSourceLabel.setEnabled(false);
				whichSubSource.setEnabled(false);
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.gridwidth = 1;
				rootPanel.add(whichSubSourceLabel);
				gridBagConstraints.gridx = 1;
				gridBagConstraints.gridwidth = 2;
				rootPanel.add(whichSubSource);
				
				// The account field starts with the operating-system login name read above.
				userName.setText(usernameStr);
				rootPanel.add(userLabel);
				rootPanel.add(userName);
				
				rootPanel.add(passwordLabel);
				rootPanel.add(password);
		
				JPanel panelToAddButtons = new JPanel();
				sendButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionSend();
					}
				});
				gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = i++;
				gridBagConstraints.gridwidth = 1;
				panelToAddButtons.add(sendButton);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actionCancel();
					}
				});
				gridBagConstraints.gridx = 1;
				panelToAddButtons.add(cancelButton);
				// Opens the help set through the broker made in setupHelp.
				helpButton.addActionListener(new CSH.DisplayHelpFromSource(hb));
				
		
				gridBagConstraints.gridx = 2;
				panelToAddButtons.add(helpButton);

				getContentPane().add(rootPanel, BorderLayout.CENTER);
				getContentPane().add(panelToAddButtons, BorderLayout.SOUTH);
		}
		// Closing the window only hides the dialog; unlike Cancel, it never exits the JVM.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				SendPostDialog.this.setVisible(false);
			}
		});
		return (true);
	}
	/**
	 * Arguments it does not recognise are ignored.
	 */
	private static void processArg(String arg) {
		if (arg.startsWith("-debug=")) {
			// "-debug=" is seven characters, so the substring is the value; "-debug=TRUE" or
			// "-debug=yes" turns debugging on, and any other value leaves it unchanged.
			String token = arg.substring(7);
			if (token.equalsIgnoreCase("yes") || token.equalsIgnoreCase("true")) {
				SendPostUtil.debug = true;
			}
		}
		else if (arg.equalsIgnoreCase("-testserver")) {
			SendPostUtil.setDebugging(true);
		}
	}
	
	/**
	 * A help set that fails to load only prints a message, leaving hs and hb null and the help
	 * button without a broker.
	 */
	private void setupHelp()
	{
		try {
			URL url = new URL("http://help.example/javaapplications/sendpost/help/SendPost.hs");
			hs = new HelpSet(null, url);
		}
		catch (Exception ee) {
			System.out.println("Helpset not found");
		}
		if (hs != null) {
			hb = hs.createHelpBroker();
			hb.setLocation(new Point(200,200));
		}
	}
	
	public void show() {
		show((String)null);
	}
	/**
	 * Shows the dialog in file-path mode, pre-filling the field when a name is given.
	 */
	public void show(String filename) {
		if (filename != null) {
			imageToSend.setText(filename);
		}
		sendingDataLabel.setVisible(false);
		imageToSendLabel.setVisible(true);
		imageToSend.setVisible(true);
		setBounds(20, 20, 600, 250);
		super.show();
	}
	
	/**
	 * The data is stored before the type is checked, and a null or unsupported type shows a
	 * message and returns without showing the dialog.
	 */
	public void show(byte[] data, String type) {
		this.data = data;
		if (type == null) {
			JOptionPane.showMessageDialog(null, "Need a data type when sending a byte array of data");
			return;
		}
		else if (type.equalsIgnoreCase("gif") || type.equalsIgnoreCase("jpg") || type.equalsIgnoreCase("png")) {
			datatype = type;
		}
		else {
			JOptionPane.showMessageDialog(null, "When sending a byte array of data, need either a 'gif' or 'jpg' or 'png' type specified");
			return;
		}
		// Null data switches the dialog back to file-path mode with the browse and no-image
		// controls visible.
		if (this.data != null) {
			sendingDataLabel.setVisible(true);
			noImageCB.setVisible(false);
			imageToSendLabel.setVisible(false);
			imageToSend.setVisible(false);
			browseButton.setVisible(false);
		}
		else {
			sendingDataLabel.setVisible(false);
			noImageCB.setVisible(true);
			imageToSendLabel.setVisible(true);
			imageToSend.setVisible(true);
			browseButton.setVisible(true);
		}
		setBounds(10, 10, 600, 250);
		super.show();
	}
	

	public static void main(String argv[]) {
		// Arguments are processed before the dialog is built, so the debug flag they set reaches
		// the constructor.
		if (argv.length != 0) {
			for (int i = 0; i < argv.length; i++) {
				processArg(argv[i]);
			}
		}
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			// Hosts whose name begins with either of these prefixes always run with debugging on.
			if (hostname.startsWith("nova") || hostname.startsWith("animal")) {
				SendPostUtil.setDebugging(true);
			}
		}
		catch (UnknownHostException uhe) {
			uhe.printStackTrace();
		}
		SendPostDialog b = new SendPostDialog(SendPostUtil.debug);
		b.show();
	}
}
