/*
 * Shows a single-line scrolling message in the given font enlarged by 5 points, with a
 * FadeMessages component stacked in the same grid cell and kept hidden. setText turns newlines
 * into spaces and repeats the text until it is wider than the panel, then shows the scroller. The
 * colors, font and transparency are static, so each constructor call replaces them for every
 * instance, and the default constructor reuses the values left by the last one.
 */
package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.DDisplay;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.tools.scrolltext.FadeMessages;
import gov.velvetro.controls.tools.scrolltext.ScrollText;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.regex.Pattern;

import javax.swing.JPanel;

class SpecialMessagePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	ScrollText specialMessage = null;
	FadeMessages flashMessage = null;
	private static Color bg = Color.white;
	private static Color fg = Color.black;
	private static Font font = new Font("Helvetica",Font.BOLD,12);
	FontMetrics fontMet = null;
	private int frameHeight = 300;
	private int staticHeight = 200;
	static boolean transparent = false;
	private Pattern pat = Pattern.compile("\n");
	/**
	 * Both children use these constraints, so they sit in the same cell and each fills it.
	 */
	GridBagConstraints dumbgbc = new GridBagConstraints();

	/**
	 * Default Constructor    
	 * Directs more advanced constructor to take action based on default settings.
	 */
	SpecialMessagePanel() {
		this(bg, fg, font, transparent);
	}

	/**
	 * Constructor with explicit colors, font and transparency.
	 * The font is enlarged by 5 points.
	 */
	SpecialMessagePanel(Color newbgcolor, Color newfgcolor, Font newf, boolean trans) {
		setLayout(new GridBagLayout());
		dumbgbc.gridx = 0;
		dumbgbc.gridy = 0;
		dumbgbc.fill = GridBagConstraints.BOTH;
		dumbgbc.weightx = 1.0;
		dumbgbc.weighty = 1.0;

		bg = newbgcolor;
		fg = newfgcolor;
		font = newf.deriveFont((float)(newf.getSize() + 5));
		setFont(font);
		fontMet = getFontMetrics(font);
		transparent = trans;
		setOpaque(!transparent);
		setBackground(bg);
		setForeground(fg);

		specialMessage = new ScrollText(1, font, transparent);
		add(specialMessage,dumbgbc);
		specialMessage.setVisible(false);
		flashMessage = new FadeMessages(font, transparent);
		// The fade component is started at construction, even though it stays hidden.
		flashMessage.start();
		add(flashMessage,dumbgbc);
		flashMessage.setVisible(false);
		// The height fits one line of the enlarged font plus 10 pixels of padding.
		int height = getFontMetrics(font).getMaxAscent() + getFontMetrics(font).getMaxDescent();
		setPreferredSize(new Dimension(Utilities.FULLWIDTH, height + 10));
	}

	public void setText(String text) {
		String spacedout = pat.matcher(text).replaceAll(" ");
		int messageLength = fontMet.stringWidth(spacedout);
		int width = getWidth();
		// Before layout the panel's width is zero, so the shared DDisplay width is used instead.
		if (width == 0) {
			width = DDisplay.sharedInstance().getWidth();
		}
		// Repeat the message until it is wider than the panel
		if (messageLength <= width) {
			String sm = spacedout;
			while (messageLength <= width) {
				spacedout = spacedout + "   " + sm;
				messageLength = fontMet.stringWidth(spacedout);
			}
		}
		specialMessage.setText(spacedout);
		specialMessage.setVisible(true);
		flashMessage.setVisible(false);
	}
}
