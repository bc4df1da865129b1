/*
 * Shows HTML content in a frame: an optional logo at top left, an Ok button under it, any buttons
 * added through addButton under that, and a scrolling editor pane to the right spanning those
 * rows. Each added button loads the file mapped to its label into the pane and retitles the frame.
 * The layout depends on gbc and the gridy counter carrying state from the constructor through
 * addOkButton into addButton, so extra buttons are placed only after construction.
 */
package gov.velvetro.controls.applications.notify;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

class HTMLAboutFrame extends JFrame {
    private static final long serialVersionUID = 1L;
    JEditorPane textPane;
    JScrollPane textScrollPane;
    JApplet parentApplet = null;
    int frameWidth = 650;
    int frameHeight = 400;
    JLabel logoLabel;
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    /**
     * Next row for addButton; addOkButton sets it to 2, directly below the Ok button.
     */
    int gridy = 0;
    /**
     * Button label to file name; a repeated label overwrites its entry, so both buttons then open
     * the later file.
     */
    Hashtable<String, String> fileNamesList = new Hashtable<String, String>();
    Font font = new Font("Helvetica", Font.PLAIN, 12);

    /**
     * extraButtons should equal the number of later addButton calls: the pane spans 2 +
     * extraButtons rows, e.g. 3 gives rows 0 to 4, matching buttons at rows 2, 3 and 4.
     */
    HTMLAboutFrame(JApplet applet, String htmlText, String title, String logoURL, int extraButtons) {
        this.parentApplet = applet;
        getContentPane().setLayout(gridbag);
        this.getContentPane().setBackground(Color.white);
        this.setBackground(Color.white);
        font = Utilities.appFont;
        this.setFont(font);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        // Never reset, so the logo, Ok and added button rows all share spare height.
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        if (logoURL != null) {
            logoLabel = createLogoLabel(logoURL, "logo");
            getContentPane().add(logoLabel, gbc);
        }
        textPane = new JEditorPane();
        textPane.setFont(font);
        textPane.setEditable(false);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.gridwidth = 1;
        // Spans the logo and Ok rows plus one row per expected extra button.
        gbc.gridheight = 2 + extraButtons;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTH;
        textScrollPane = new JScrollPane(textPane);
        // Faster vertical scrolling
        textScrollPane.getVerticalScrollBar().setUnitIncrement(15);
        textScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        getContentPane().add(textScrollPane, gbc);
        if (htmlText != null)
            setPage(htmlText);
        if (title != null)
            setTitle(title);
        addOkButton();
    }

    HTMLAboutFrame(JApplet applet, String htmlText, String title, String logoURL) {
        this(applet, htmlText, title, logoURL, 0);
    }

    HTMLAboutFrame(JApplet applet) {
        this(applet, null, null, null);
    }

    HTMLAboutFrame() {
        this(null);
    }

    /**
     * Leaves gbc at column 0, one row high, centred, no fill; addButton reuses those settings
     * unchanged.
     */
    private void addOkButton() {
        JButton okButton = new JButton("Ok");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 0.0;
        gbc.gridheight = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
        getContentPane().add(okButton, gbc);
        gridy = 2;
    }

    /**
     * A JButton's action command defaults to its text, so the label is the key the listener uses
     * to find the file; only gridy advances per button.
     */
    public void addButton(String buttonText, String file) {
        fileNamesList.put(buttonText, file);
        JButton okButton = new JButton(buttonText);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setTitle(e.getActionCommand());
                setPage(fileNamesList.get(e.getActionCommand()).toString());
                textPane.setCaretPosition(0);
            }
        });
        gbc.gridy = gridy++;
        getContentPane().add(okButton, gbc);
    }

    /**
     * In application mode the name is used as a path; otherwise it is resolved against the
     * applet's code base.
     */
    private JLabel createLogoLabel(String imageName, String title) {
        ImageIcon icon;
        if (Utilities.application)
            icon = loadImageIcon(imageName, title, null);
        else
            icon = loadImageIcon(imageName, title, parentApplet);
        return new JLabel(icon);
    }

    public void destroy() {
        setVisible(false);
    }

    /**
     * A name starting with "http:" is parsed as a full URL; a malformed one, a missing code base
     * or a malformed joined URL returns null, giving a label with no image.
     */
    private ImageIcon loadImageIcon(String filename, String description, JApplet applet) {
        URL url;
        String str = new String();
        if (filename.startsWith("http:")) {
            try {
                url = new URL(filename);
                return new ImageIcon(url, description);
            } catch (java.net.MalformedURLException e) {
                System.out.println("Can't open url in loadImageIcon" + e);
                return null;
            }
        }

        if (applet == null)
            return new ImageIcon(filename, description);
        else {
            try {
                if (applet.getCodeBase() == null) {
                    System.out.println("Can't get file - don't have a code base");
                    return null;
                }
                str = applet.getCodeBase().toString();
                // The file name is appended directly to the code base text.
                url = new URL(str + filename);
            } catch (MalformedURLException e) {
                System.err.println("Error trying to load image " + filename);
                return null;
            }
            return new ImageIcon(url, description);
        }
    }

    // Reads a file off local disk or remote server (using given applet) and puts it into a string
    private String readFile(String htmlFileName, JApplet applet) {
        // A malformed URL gives an empty string; names without the "http:" prefix go to
        // Utilities.readFile with the applet.
        if (htmlFileName.startsWith("http:")) {
            try {
                return Utilities.readFile(new URL(htmlFileName));
            } catch (MalformedURLException e) {
                System.out.println("Can't open URL for HTMLAboutFrame");
                return "";
            }
        } else
            return Utilities.readFile(htmlFileName, applet);
    }

    public void setHeight(int height) {
        frameHeight = height;
    }

    /**
     * Load failures are printed rather than thrown to the caller.
     */
    public void setPage(String url) {
        try {
            textPane.setPage(url);
        } catch (IOException e) {
            System.out.println("Couldn't set page to '" + url + "'");
            e.printStackTrace();
        }
    }

    /**
     * A null string shows a fallback message; the frame is then restored if minimized, shown and
     * raised, so this call also brings it up.
     */
    public void setText(String str) {
        if (str != null)
            textPane.setText(str);
        else
            textPane.setText("Couldn't find information");
        setState(JFrame.NORMAL);
        setVisible(true);
        toFront();
    }

    public void setWidth(int width) {
        frameWidth = width;
    }

    /**
     * Unlike setText, this neither restores a minimized frame nor raises it.
     */
    public void show(String htmlFileName) {
        setPage(htmlFileName);
        super.setVisible(true);
    }

    /**
     * Sets the frame and text pane font and keeps it in the font field.
     */
    public void updateFont(Font font) {
        this.setFont(font);
        this.textPane.setFont(font);
        this.font = font;
    }
}
