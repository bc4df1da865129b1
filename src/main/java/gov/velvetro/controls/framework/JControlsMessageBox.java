/*
 * Shows modal message dialogs and returns which button the user pressed. The static show methods
 * each build a dialog whose constructor lays out the icon, message and buttons, then blocks in
 * setVisible until a button hides the dialog; after that, the stored result is read and the dialog
 * is disposed. The message type chooses the title, the icon and the visible buttons. A static
 * owner frame, shared by all calls, sets the parent, the title prefix and the placement. Optional
 * details text goes in a scroll pane that a toggle button shows or hides.
 */
package gov.velvetro.controls.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Acts as its own button listener and window listener, so button clicks and window activation are
 * handled by methods of the same instance.
 */
public class JControlsMessageBox extends JDialog implements ActionListener, 
													  WindowListener {

	/**
	 * This constant indicates that an information message is to be displayed.
	 */
	public static final int INFORMATION_MESSAGE = 0;
	/**
	 * This constant indicates that an error message is to be displayed.
	 */
	public static final int ERROR_MESSAGE = 1;
	/**
	 * This constant indicates that an warning message is to be displayed.
	 */
	public static final int WARNING_MESSAGE = 2;
	/**
	 * This constant indicates that user has choosen OK button.
	 */
	public static final int OK_RESULT = 0;
	/**
	 * This constant indicates that user has choosen Cancel button.
	 */
	public static final int CANCEL_RESULT = 1;
	/**
	 * This constant indicates that user has choosen Yes button.
	 */
	public static final int YES_RESULT = 2;
	/**
	 * This constant indicates that user has choosen No button.
	 */
	public static final int NO_RESULT = 3;

	/**
	 * Shared by every dialog built after it is set; when it is null, dialogs have no parent, the
	 * title has no prefix, and the dialog is centred on the screen.
	 */
	private static Frame myOwner = null;
	private int type;
	private JTextArea message = null;
	private JTextArea details = null;
	private Icon icon = null;
	/**
	 * Stays CANCEL_RESULT when the window is closed without pressing a button, because closing
	 * only hides the dialog.
	 */
	private int result = CANCEL_RESULT;
	private JButton buOk = new JButton("Ok");
	private JButton buCancel = new JButton("Cancel");
	private JButton buYes = new JButton("Yes");
	private JButton buNo = new JButton("No");
	private JToggleButton buDetails = new JToggleButton("Details");
	private JButton imageButton = new JButton();
	/**
	 * Spacers placed before each button; each one is hidden together with its button so that
	 * hidden buttons leave no gap.
	 */
	private Component bxOk = Box.createHorizontalStrut(5);
	private Component bxCancel = Box.createHorizontalStrut(5);
	private Component bxYes = Box.createHorizontalStrut(5);
	private Component bxNo = Box.createHorizontalStrut(5);
	private Component bxDetails = Box.createHorizontalStrut(5);
	private JPanel buttons = new JPanel();
	private JScrollPane scroll = null;

	/**
	 * Set default owner frame for all sending us messages.
	 * 
	 * @param frame -- default parent frame
	 */
	public static void setDefaultOwner(Frame frame) {
		myOwner = frame;
	}
	
	/**
	 * Fetch default frame.
	 */
	public static Frame getDefaultOwner() {
		return myOwner;
	}
	
	public static int showInformation(String message, String details) {
		return showMessage(INFORMATION_MESSAGE, message, details);
	}

	public static int showError(String message, String details) {
		return showMessage(ERROR_MESSAGE, message, details);
	}
	
	/**
	 * Use this version of showError to deliver both human readable and plaintext description of an exception.
	 * 
	 * @param e -- Throwable
	 * @return user's choice.
	 */
	public static int showError(Throwable e) {
		// Falls back to the class name when the message is null or blank, so the dialog never
		// shows an empty text.
		String msg = e.getMessage();
		if(msg == null || msg.trim().length() == 0) {
			msg = e.getClass().getName();
		}
		return showErrorMessage(msg, e);
	}

	/**
	 * Use this version of showError to deliver both human readable and plaintext description of an exception.
	 * 
	 * @param message -- human readable message to show
	 * @param e -- Throwable
	 * @return user's choice.
	 */
	public static int showErrorMessage(String message, Throwable e) {
		// Stays null if capturing the trace fails, in which case the dialog has no Details button.
		String details = null;
		try {
			ByteArrayOutputStream baos = null;
			PrintStream ps = null;
			try {
				baos = new ByteArrayOutputStream();
				ps = new PrintStream(baos, true);
				e.printStackTrace(ps);
				// The bytes are decoded with the platform default charset, the same charset
				// PrintStream used to encode them.
				details = new String(baos.toByteArray());
			} finally {
				try { ps.close(); baos.close(); } catch(Exception ee){}
			}
		} catch(Exception ee) {}
		return showError(message, details);
	}
	
	public static int showWarning(String message, String details) {
		return showMessage(WARNING_MESSAGE, message, details);
	}
	
	public static int showMessage(int type, String message, String details) {
		// The constructor does not return until the modal dialog has been hidden, so the result is
		// already set when it is read below.
		JControlsMessageBox dlg = new JControlsMessageBox(type, message, details);
		JButton defButton = dlg.getRootPane().getDefaultButton();
		if(defButton != null) {
			defButton.requestFocus();
		}
		int ret = dlg.result;
		dlg.dispose();
		return ret;
	}

    private JControlsMessageBox(int type, String message, String details) {
    	super(myOwner);
    	setFocusableWindowState(true);
    	addWindowListener(this);
    	
       	this.type = type;
		this.message = new JTextArea(message);
		if(details != null) {
			this.details = new JTextArea(details);
		}
		
        // Hiding rather than disposing lets the blocked setVisible call return and leaves the
        // result readable until showMessage disposes the dialog.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        setResizable(true);
        
    	this.message.setOpaque(false);
    	this.message.setEditable(false);
    	this.message.setLineWrap(true);
    	this.message.setWrapStyleWord(true);
    	
    	imageButton.setMargin(new Insets(0, 0, 0, 0));
    	imageButton.setFocusable(false);
    	imageButton.setBorderPainted(false);
    	
        // Buttons are added in the order Ok, Yes, No, Cancel, Details; this order sets the default
        // button and the tab order.
        buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
        buttons.add(bxOk);
        buttons.add(buOk);
        buttons.add(bxYes);
        buttons.add(buYes);
        buttons.add(bxNo);
        buttons.add(buNo);
        buttons.add(bxCancel);
        buttons.add(buCancel);
        buttons.add(bxDetails);
        buttons.add(buDetails);
        buDetails.setVisible(this.details != null);
        
        buOk.addActionListener(this);
        buCancel.addActionListener(this);
        buYes.addActionListener(this);
        buNo.addActionListener(this);
        buDetails.addActionListener(this);
        
        // Keeps the content at least 300 pixels wide even when the message is short.
        Component strut = Box.createHorizontalStrut(300);
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(imageButton, 
        			new GridBagConstraints(0, 0, 1, 1, 0, 0,
        			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        			new Insets(12, 12, 11, 0),
        			0, 0));
           getContentPane().add(this.message, 
            			new GridBagConstraints(1, 0, 1, 1, 1, 0,
            			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            			new Insets(12, 12, 11, 11),
            			0, 0));
           getContentPane().add(buttons, 
           				new GridBagConstraints(0, 1, 2, 1, 0, 0,
           				GridBagConstraints.EAST, GridBagConstraints.NONE,
           				new Insets(5, 7, 11, 11),
           				0, 0));
           getContentPane().add(strut, 
        	        	new GridBagConstraints(0, 2, 2, 1, 0, 0,
        	        	GridBagConstraints.CENTER, GridBagConstraints.NONE,
        	        	new Insets(0, 0, 0, 0),
        	        	0, 0));
        	        	
        pack();
        
        // Any type other than error or warning is shown as information.
        switch(type) {
        case ERROR_MESSAGE:
        	setPresentation("Error", "OptionPane." + "errorIcon", true, false, false, false);
        	break;
        case WARNING_MESSAGE:
        	setPresentation("Warning", "OptionPane." + "warningIcon", false, true, true, true);
        	break;
        default:
        	setPresentation("Information", "OptionPane." + "informationIcon", true, false, false, false);
        	break;
        }

		int bw = -1;
		int bh = -1;
		// Finds the largest width and height among the visible components of the panel after the
		// first pack, so the button sizes can be made equal.
		for(int i = 0; i < buttons.getComponentCount(); i++) {
			Component c = buttons.getComponent(i);
    		if(c.isVisible()) {
    			Dimension size = c.getSize();
    			if(size.width > bw) {
    				bw = size.width;
    			}
    			if(size.height > bh) {
    				bh = size.height;
    			}
    		}
		}

		for(int i = 0; i < buttons.getComponentCount(); i++) {
			Component c = buttons.getComponent(i);
			Dimension dim = new Dimension(bw, bh);
		    // Only visible buttons are resized; hidden ones keep their sizes and the spacers are
		    // left alone.
		    if(c.isVisible() && (c instanceof AbstractButton)) {
		    	((AbstractButton)c).setMaximumSize(dim);
		    	((AbstractButton)c).setMinimumSize(dim);
		    	((AbstractButton)c).setPreferredSize(dim);
		    	((AbstractButton)c).setSize(dim);
		    }
		}
		// Reserves room for four buttons of the common size.
		buttons.setMinimumSize(new Dimension(4 * bw, bh));
		
		pack();
		
		boolean inv = true;
		Dimension dim = this.getToolkit().getScreenSize();
		if(myOwner != null && myOwner.isDisplayable()) {
			Dimension mo = myOwner.getSize();
			Point loc = myOwner.getLocation();
			// Centres the dialog horizontally over the owner and a third of the way down; for
			// example, an 800x600 owner at (100,100) and a 400x150 dialog give (300,250).
			setLocation((mo.width - getWidth()) / 2 + loc.x,
						   (mo.height - getHeight()) / 3 + loc.y);
			Point l = getLocation();
			// Counts as off-screen when the top-left corner lies within 50 pixels of any screen
			// edge, and then the dialog is placed on the screen instead.
			inv = (l.x <= 50 || l.y <= 50 || l.x >= dim.width - 50 || l.y >= dim.height - 50);
		} 
		
		if(inv) {
			setLocation((dim.width - getWidth()) / 2,
						(dim.height - getHeight()) / 3); 
		}
        
        if(details != null) {
        	this.details.setEditable(false);
        	this.details.setLineWrap(false);
        	scroll = new JScrollPane(this.details);
        	getContentPane().add(scroll, new GridBagConstraints(0, 3, 2, 1, 1, 1, 
        			GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
        			new Insets(0, 0, 0, 0), 0, 0));
        	// Added after the dialog has been placed, so the placement uses the height without
        	// details; the pane is as wide as the content and 150 pixels high.
        	scroll.setPreferredSize(new Dimension(getContentPane().getSize().width, 150));
        }
        // Starts with details collapsed; this does nothing when there are no details.
        setDetailsVisible(false);
        
        setFocusCycleRoot(true);
        setFocusTraversalPolicy(new Focusnik());

		// Must come last, because the modal setVisible blocks until a button hides the dialog.
		setModal(true);
		setVisible(true);
    }

    private void setDetailsVisible(boolean v) {
    	if(scroll == null) {
    		return;
    	}
    	buDetails.setSelected(v);
    	scroll.setVisible(v);
    	// Repacking grows or shrinks the window to fit the details pane.
    	pack();
    }
    
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if(o.equals(buOk)) {
			result = OK_RESULT;
			setVisible(false);
		} else if(o.equals(buCancel)) {
			result = CANCEL_RESULT;
			setVisible(false);
		} else if(o.equals(buYes)) {
			result = YES_RESULT;
			setVisible(false);
		} else if(o.equals(buNo)) {
			result = NO_RESULT;
			setVisible(false);
		} else if(o.equals(buDetails)) {
			// Keeps the dialog open; only the details pane changes.
			setDetailsVisible(buDetails.isSelected());
		}
	}
    
	
	/**
	 * Moves focus only among the buttons that were visible when it was built, in panel order, and
	 * wraps at both ends. For a warning with details, the order is Yes, No, Cancel, Details, and
	 * Details goes back to Yes.
	 */
	class Focusnik extends FocusTraversalPolicy {
		private final Object[] list;
		
		private Focusnik() {
			ArrayList<Component> l = new ArrayList<Component>();
			for(int i = 0; i < buttons.getComponentCount(); i++) {
				Component c = buttons.getComponent(i);
				if(c instanceof AbstractButton && c.isVisible()) {
					l.add(c);
				}
			}
			list = l.toArray();
		}
		
	    private int getComponentIndex(Component aComponent) {
	    	for(int i = 0; i < list.length; i++) {
		    	if(aComponent == list[i]) {
		    		return i;
		    	}
	    	}
	    	return -1;
		}

		public Component getComponentAfter(Container arg0, Component arg1) {
	        int idx = getComponentIndex(arg1) + 1;
	        // An index of 0 means the component is not in the list, so focus stays where it is.
	        if(idx == 0) {
	        	return arg1;
	        }
	        if(idx == list.length) {
	        	return (Component)list[0];
	        }
	        return (Component)list[idx];
		}

		public Component getComponentBefore(Container arg0, Component arg1) {
	        int idx = getComponentIndex(arg1) - 1;
	        // An index of -2 means the component is not in the list; -1 means the first entry, so
	        // focus wraps to the last.
	        if(idx == -2) {
	        	return arg1;
	        }
	        if(idx == -1) {
	        	return (Component)list[list.length - 1];
	        }
	        return (Component)list[idx];
		}

		public Component getFirstComponent(Container arg0) {
			return (Component)list[0];
		}

		public Component getLastComponent(Container arg0) {
			return (Component)list[list.length - 1];
		}

		public Component getDefaultComponent(Container arg0) {
			return (Component)list[0];
		}

		public Component getInitialComponent(Window arg0) {
			return (Component)list[0];
		}
	}

    private void setPresentation(
    		String type, String iconName, 
    		boolean ok, boolean cancel,
    		boolean yes, boolean no) {
    	if(myOwner != null) {
    		// Titles read as owner title, an em dash, then the type word, for example "App —
    		// Error".
    		setTitle(myOwner.getTitle() + " \u2014 " + type);
    	} else {
    		setTitle(type);
    	}

    	buOk.setVisible(ok);
    	buCancel.setVisible(cancel);
    	buYes.setVisible(yes);
    	buNo.setVisible(no);
    	
    	bxOk.setVisible(ok);
    	bxCancel.setVisible(cancel);
    	bxYes.setVisible(yes);
    	bxNo.setVisible(no);
    	
		// Makes the first visible JButton in panel order the default; the Details toggle is not a
		// JButton. This gives Ok for errors and information and Yes for warnings.
		for(int i = 0; i < buttons.getComponentCount(); i++) {
			Component c = buttons.getComponent(i);
    		if(c instanceof JButton && c.isVisible()) {
    			((JButton)c).setDefaultCapable(true);
    			getRootPane().setDefaultButton((JButton)c);
    			break;
    		}
		}

		// When the look and feel supplies no icon under this key, the image button stays empty.
		Icon ic = UIManager.getIcon(iconName);
		if(ic != null) {
			imageButton.setIcon(ic);
			Dimension size = new Dimension(ic.getIconWidth(), ic.getIconHeight());
			imageButton.setSize(size);
			imageButton.setMinimumSize(size);
			imageButton.setMaximumSize(size);
			imageButton.setPreferredSize(size);
	    }
    }

	public void windowActivated(WindowEvent arg0) {
		// Moves focus back to the default button every time the dialog is activated, so Enter
		// triggers it.
		JButton defButton = getRootPane().getDefaultButton();
		if(defButton != null) {
			defButton.requestFocus();
		}
	}

	public void windowClosed(WindowEvent arg0) {}

	public void windowClosing(WindowEvent arg0) {}

	public void windowDeactivated(WindowEvent arg0) {}

	public void windowDeiconified(WindowEvent arg0) {}

	public void windowIconified(WindowEvent arg0) {}

	public void windowOpened(WindowEvent arg0) {}

}
