package gov.velvetro.controls.applications.notify;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//
// This class is an "About" box for applications/applets
// The "About" information is displayed in a JTextArea
//
class AboutFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	JTextArea textPane;
	JScrollPane textScrollPane;
	JApplet parentApplet = null;
	int frameWidth = 450, frameHeight = 400;
	JLabel logoLabel;
	GridBagLayout gridbag = new GridBagLayout();

	GridBagConstraints gbc = new GridBagConstraints();

	int gridy = 0;

	Hashtable<String,String> fileNamesList = new Hashtable<String,String>(); // For
																// all,
																// optional,
																// file
																// buttons
	Font font = new Font("Helvetica", Font.PLAIN, 12);

	/**
	 * frameheight is added to the text area's row span; the other constructors pass 0.
	 */
	AboutFrame(JApplet a, String file, String title, String logo,
			int frameheight) {
		// When set, relative logo and file paths are resolved against its code base; when null,
		// they are read as local files.
		parentApplet = a; // To establish context for reading files + logo
		getContentPane().setLayout(gridbag);
		getContentPane().setBackground(Color.white);
		setBackground(Color.white);
		//Setting the font of the "About" frame
		font = Utilities.appFont;
		setFont(font);

		// Column 0 holds the logo at row 0, Ok at row 1 and any added buttons from row 2 down.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.CENTER;

		if (logo != null) {
			logoLabel = createLogoLabel(logo, "logo");
			getContentPane().add(logoLabel, gbc);
		}
		textPane = new JTextArea();
		textPane.setEditable(false);
		textPane.setFont(font);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.gridwidth = 1;
		// Spanning frameheight + 2 rows keeps the text beside the whole button column.
		gbc.gridheight = frameheight + 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;

		// Adding the text component in a scroll pane
		textScrollPane = new JScrollPane(textPane);
		textScrollPane.getVerticalScrollBar().setUnitIncrement(15);
		textScrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		getContentPane().add(textScrollPane, gbc);

		// setPage ends in setText, which shows the frame, so passing a file makes it visible at
		// once, at frameWidth x frameHeight.
		setSize(frameWidth, frameHeight);
		if (file != null)
			setPage(file);
		if (title != null)
			setTitle(title);
		// Must come after the text area: it resets gbc to column 0 and sets gridy to 2 for
		// addButton.
		addOkButton();
	}

	AboutFrame(JApplet a, String file, String title, String logo) {
		this(a, file, title, logo, 0);
	}

	AboutFrame(JApplet a) {
		this(a, null, null, null);
	}

	AboutFrame() {
		this(null);
	}

	//
	// Add a button to this frame which will display the text of a file
	//
	public void addButton(String text, String message) {
		// The lookup below uses the action command, which is the button text, so a repeated text
		// replaces the earlier file.
		fileNamesList.put(text, message);
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setTitle(evt.getActionCommand());
				setPage(fileNamesList.get(evt.getActionCommand()).toString());
				textPane.setCaretPosition(0);
			}
		});
		// Reuses the constraints left by addOkButton (column 0, no fill); gridy is
		// post-incremented.
		gbc.gridy = gridy++;
		getContentPane().add(b, gbc);
	}

	//
	// Display a close button in this about frame
	//
	private void addOkButton() {
		JButton okb = new JButton("Ok");
		okb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		getContentPane().add(okb, gbc);
		gridy = 2;
	}

	//
	// Create a JLabel that will contain a logo (image)
	//
	private JLabel createLogoLabel(String filename, String altText) {
		ImageIcon icon;
		// In application mode the applet is ignored and the path is local.
		if (Utilities.application)
			icon = loadImageIcon(filename, altText, null);
		else
			icon = loadImageIcon(filename, altText, parentApplet); // filename
																	// is file
																	// path
																	// name
		return new JLabel(icon);
	}

	//
	// Hides this frame
	//
	public void destroy() {
		this.setVisible(false);
	}

	//
	// returns an ImageIcon, or null if the path was invalid.
	//
	private ImageIcon loadImageIcon(String path, String description,
			JApplet parent) {
		String location = new String();
		URL icon_filename;

		// Only an "http:" prefix is treated as a URL; anything else is a local or code-base path.
		if (path.startsWith("http:")) // it is a url, not a local file
		{
			try {
				icon_filename = new URL(path);
			} catch (MalformedURLException e) {
				System.out.println("Can't open url in loadImageIcon" + e);
				return null;
			}
			return new ImageIcon(icon_filename, description); // description is
																// 'altText'
		} else if (parent == null) {
			return new ImageIcon(path, description);
		} else {
			try {
				// This loads the image relative to the applet's code base
				if (parent.getCodeBase() == null) {
					System.out
							.println("Can't get file - don't have a code base");
					return null;
				}
				// The path is appended directly to the code base string.
				location = parent.getCodeBase().toString() + path;
				icon_filename = new URL(location);
			} catch (MalformedURLException e) {
				System.err.println("Error trying to load image " + path);
				return null;
			}
			return new ImageIcon(icon_filename, description); // description is
																// 'altText'
		}
	}

	//
	// Display the text from a local file or as a http: URL
	//
	private String readFile(String filename, JApplet parent) {
		URL filepathname;

		// A bad URL returns "", which clears the text instead of showing the "Couldn't find about"
		// fallback.
		if ((filename).startsWith("http:")) // it is a url, not a local file
		{
			try {
				filepathname = new URL(filename);
			} catch (MalformedURLException e) {
				System.out.println("Can't open URL for AboutFrame");
				return "";
			}
			return Utilities.readFile(filepathname);
		} else
			return Utilities.readFile(filename, parent);
	}

	//
	// Set the height of this about frame
	//
	public void setHeight(int h) {
		frameHeight = h;
	}

	//
	// Get and display the (scrollable) text of the about frame
	//
	public void setPage(String filename) {
		String help; // The about text

		if (Utilities.application)
			help = readFile(filename, null);
		else
			help = readFile(filename, parentApplet);
		setText(help);
	}

	//
	// Set the text of the about frame
	//
	public void setText(String text) {
		// Every call also restores the frame from iconified state and raises it.
		if (text != null)
			textPane.setText(text);
		else
			textPane.setText("Couldn't find about");
		setState(JFrame.NORMAL);
		setVisible(true);
		toFront();
	}

	//
	// Set the width of this about frame
	//
	public void setWidth(int w) {
		frameWidth = w;
	}
	public void updateFont (Font newFont) {
		font = newFont;
		setFont(font);
		textPane.setFont(font);
		textPane.revalidate();
	}
}
