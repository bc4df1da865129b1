/*
 * Builds a modal dialog for choosing the look of the display: a font family, one of four style
 * names, and foreground and background colors from a fixed palette, plus a Submit button and a red
 * validation label. Nothing here reacts to input; callers take the controls through the getters,
 * attach their own listeners to the Submit button and read the selections. The color combos hold
 * Color objects and use the inner renderer so that each entry shows as a colored swatch instead of
 * text. All layout uses SpringLayout with fixed pixel offsets, and pack sizes the dialog from the
 * content panel's preferred size.
 */
package gov.velvetro.controls.applications.ChristmasIntensityTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SpringLayout;
import javax.swing.border.Border;

class CITLookDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	private JButton submitButton;
	
	private JLabel validationLabel;

	private JComboBox
		fontNameComboBox,
		fontStyleComboBox,
		foregroundColorComboBox,
		backgroundColorComboBox;
	
    public CITLookDialog() {
		// Font
		JLabel fontNameLabel = new JLabel("Name:");
		fontNameLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		// Lists every font family installed on the local machine, so the choices differ from one
		// host to another.
		fontNameComboBox = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		fontNameComboBox.setFocusable(false);
		fontNameComboBox.setBackground(Color.WHITE);
		
		JLabel fontStyleLabel = new JLabel("Style:");
		fontStyleLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		// The selected item is one of these four strings; mapping them to Font style constants is
		// left to the caller.
		fontStyleComboBox = new JComboBox(new String[]{"PLAIN", "BOLD", "ITALIC", "BOLD-ITALIC"});
		fontStyleComboBox.setFocusable(false);
		fontStyleComboBox.setBackground(Color.WHITE);
		
		// Colors
		JLabel fontForegroundLabel = new JLabel("Fg:");
		fontForegroundLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		// Both color combos are built from this same palette, so they offer identical choices in
		// the same order.
		Color[] colors = new Color[]{Color.WHITE, Color.GRAY, Color.LIGHT_GRAY, Color.BLACK, Color.CYAN, Color.BLUE, Color.DARK_GRAY, Color.GREEN, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.RED, Color.YELLOW};
		foregroundColorComboBox = new JComboBox(colors);
		foregroundColorComboBox.setFocusable(false);
		foregroundColorComboBox.setBackground(Color.WHITE);
		// Needed because the items are Color objects; without this renderer each entry would be
		// shown as its toString text.
		foregroundColorComboBox.setRenderer(new ComboBoxColorCellRenderer());
		// Fixed preferred size keeps the swatch combo small; 27 pixels is the row height the
		// layout stacks on.
		foregroundColorComboBox.setPreferredSize(new Dimension(50,27));
		
		JLabel fontBackgroundLabel = new JLabel("Bg:");
		fontBackgroundLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		backgroundColorComboBox = new JComboBox(colors);
		backgroundColorComboBox.setFocusable(false);
		backgroundColorComboBox.setBackground(Color.WHITE);
		backgroundColorComboBox.setRenderer(new ComboBoxColorCellRenderer());
		backgroundColorComboBox.setPreferredSize(new Dimension(50,27));
		
		submitButton = new JButton("Submit");
		
		validationLabel = new JLabel();
		validationLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		validationLabel.setForeground(Color.RED);
		
		// Font
		SpringLayout fontLayout = new SpringLayout();
		JPanel fontPanel = new JPanel();
		fontPanel.setBorder(BorderFactory.createTitledBorder("Font"));
		fontPanel.setLayout(fontLayout);
		fontPanel.add(fontNameLabel);
		fontPanel.add(fontNameComboBox);
		fontPanel.add(fontStyleLabel);
		fontPanel.add(fontStyleComboBox);
		// Each label ends 5 pixels left of its combo, and every combo starts 60 pixels from the
		// panel's left edge, so labels right-align in a 60-pixel column.
		fontLayout.putConstraint(SpringLayout.EAST, fontNameLabel, -5, SpringLayout.WEST, fontNameComboBox);
		fontLayout.putConstraint(SpringLayout.NORTH, fontNameLabel, 0, SpringLayout.NORTH, fontNameComboBox);
		fontLayout.putConstraint(SpringLayout.SOUTH, fontNameLabel, 0, SpringLayout.SOUTH, fontNameComboBox);
		fontLayout.putConstraint(SpringLayout.WEST, fontNameComboBox, 60, SpringLayout.WEST, fontPanel);
		fontLayout.putConstraint(SpringLayout.EAST, fontNameComboBox, -5, SpringLayout.EAST, fontPanel);
		fontLayout.putConstraint(SpringLayout.NORTH, fontNameComboBox, 5, SpringLayout.NORTH, fontPanel);
		fontLayout.putConstraint(SpringLayout.EAST, fontStyleLabel, -5, SpringLayout.WEST, fontStyleComboBox);
		// The second row's label is pushed 2 pixels down from its combo's top, unlike the first
		// row's label.
		fontLayout.putConstraint(SpringLayout.NORTH, fontStyleLabel, 2, SpringLayout.NORTH, fontStyleComboBox);
		fontLayout.putConstraint(SpringLayout.SOUTH, fontStyleLabel, 0, SpringLayout.SOUTH, fontStyleComboBox);
		fontLayout.putConstraint(SpringLayout.WEST, fontStyleComboBox, 60, SpringLayout.WEST, fontPanel);
		fontLayout.putConstraint(SpringLayout.EAST, fontStyleComboBox, -5, SpringLayout.EAST, fontPanel);
		// Rows stack 5 pixels apart: the style combo starts 5 pixels below the bottom of the name
		// combo.
		fontLayout.putConstraint(SpringLayout.NORTH, fontStyleComboBox, 5, SpringLayout.SOUTH, fontNameComboBox);
		
		// Colors
		SpringLayout colorsLayout = new SpringLayout();
		JPanel colorsPanel = new JPanel();
		colorsPanel.setBorder(BorderFactory.createTitledBorder("Colors"));
		colorsPanel.setLayout(colorsLayout);
		colorsPanel.add(fontForegroundLabel);
		colorsPanel.add(foregroundColorComboBox);
		colorsPanel.add(fontBackgroundLabel);
		colorsPanel.add(backgroundColorComboBox);
		colorsLayout.putConstraint(SpringLayout.EAST, fontForegroundLabel, -5, SpringLayout.WEST, foregroundColorComboBox);
		colorsLayout.putConstraint(SpringLayout.NORTH, fontForegroundLabel, 0, SpringLayout.NORTH, foregroundColorComboBox);
		colorsLayout.putConstraint(SpringLayout.SOUTH, fontForegroundLabel, 0, SpringLayout.SOUTH, foregroundColorComboBox);
		colorsLayout.putConstraint(SpringLayout.WEST, foregroundColorComboBox, 60, SpringLayout.WEST, colorsPanel);
		colorsLayout.putConstraint(SpringLayout.EAST, foregroundColorComboBox, -5, SpringLayout.EAST, colorsPanel);
		colorsLayout.putConstraint(SpringLayout.NORTH, foregroundColorComboBox, 5, SpringLayout.NORTH, colorsPanel);
		colorsLayout.putConstraint(SpringLayout.EAST, fontBackgroundLabel, -5, SpringLayout.WEST, backgroundColorComboBox);
		colorsLayout.putConstraint(SpringLayout.NORTH, fontBackgroundLabel, 2, SpringLayout.NORTH, backgroundColorComboBox);
		colorsLayout.putConstraint(SpringLayout.SOUTH, fontBackgroundLabel, 0, SpringLayout.SOUTH, backgroundColorComboBox);
		colorsLayout.putConstraint(SpringLayout.WEST, backgroundColorComboBox, 60, SpringLayout.WEST, colorsPanel);
		colorsLayout.putConstraint(SpringLayout.EAST, backgroundColorComboBox, -5, SpringLayout.EAST, colorsPanel);
		colorsLayout.putConstraint(SpringLayout.NORTH, backgroundColorComboBox, 5, SpringLayout.SOUTH, foregroundColorComboBox);
		
		// Dialog
		SpringLayout dialogLayout = new SpringLayout();
		JPanel dialogPanel = new JPanel();
		// 275 by 240 pixels is the size pack gives the dialog, since setResizable(false) keeps it
		// fixed afterwards.
		dialogPanel.setPreferredSize(new Dimension(275, 240));
		dialogPanel.setLayout(dialogLayout);
		dialogPanel.add(fontPanel);
		dialogPanel.add(colorsPanel);
		dialogPanel.add(submitButton);
		dialogPanel.add(validationLabel);
		dialogLayout.putConstraint(SpringLayout.WEST, fontPanel, 5, SpringLayout.WEST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.NORTH, fontPanel, 5, SpringLayout.NORTH, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.EAST, fontPanel, -5, SpringLayout.EAST, dialogPanel);
		// The font panel's bottom is 100 pixels below the dialog top, a fixed height, while the
		// colors panel stretches to fill whatever remains above the Submit button.
		dialogLayout.putConstraint(SpringLayout.SOUTH, fontPanel, 100, SpringLayout.NORTH, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.WEST, colorsPanel, 5, SpringLayout.WEST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.NORTH, colorsPanel, 5, SpringLayout.SOUTH, fontPanel);
		dialogLayout.putConstraint(SpringLayout.EAST, colorsPanel, -5, SpringLayout.EAST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.SOUTH, colorsPanel, -5, SpringLayout.NORTH, submitButton);
		dialogLayout.putConstraint(SpringLayout.WEST, submitButton, 5, SpringLayout.WEST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.SOUTH, submitButton, -5, SpringLayout.SOUTH, dialogPanel);
		// The validation label shares the Submit button's row and fills the width to its right, 5
		// pixels from each side.
		dialogLayout.putConstraint(SpringLayout.NORTH, validationLabel, 0, SpringLayout.NORTH, submitButton);
		dialogLayout.putConstraint(SpringLayout.WEST, validationLabel, 5, SpringLayout.EAST, submitButton);
		dialogLayout.putConstraint(SpringLayout.EAST, validationLabel, -5, SpringLayout.EAST, dialogPanel);
		dialogLayout.putConstraint(SpringLayout.SOUTH, validationLabel, -5, SpringLayout.SOUTH, dialogPanel);

		// Main Panel
		setAlwaysOnTop(true);
		// Closing only hides the dialog, so it can be shown again with its previous selections
		// still in place.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setResizable(false);
		// Modal: setVisible(true) blocks the calling code until the dialog is hidden.
		setModal(true);
		setTitle("Christmas Intensity Tree: Look");
		// The icon is looked up relative to this class's package and must be present there.
		URL url = getClass().getResource("Graphics/fermi_icon.gif");
		setIconImage(new ImageIcon(url).getImage());
		setContentPane(dialogPanel);
		pack();
    }
	
	/**
	 * Renders each palette entry as a blank swatch filled with that Color.
	 */
	class ComboBoxColorCellRenderer extends JLabel implements ListCellRenderer {
		
		public ComboBoxColorCellRenderer() {
			// A JLabel is transparent by default; it must be opaque for setBackground to paint the
			// swatch.
			setOpaque(true);
		}
		
		public Component getListCellRendererComponent(JList list,Object value,int index,
		boolean isSelected,boolean hasFocus) {
		    // A single space keeps the label one text line tall while showing no text.
		    setText(" ");
		    // A 2-pixel white inset surrounds a 1-pixel line in the label's foreground color, so
		    // even a white swatch keeps a visible edge.
		    Border matteBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.WHITE);
		    Border borderWithColor = BorderFactory.createLineBorder(getForeground());
		    setBorder(BorderFactory.createCompoundBorder(matteBorder, borderWithColor));
		    // The cast requires every combo entry to be a Color; any other item type throws
		    // ClassCastException here.
		    setBackground((Color)value);
		    this.validate();
		    this.repaint();
		    // The same label instance is reused for every row, so every property must be reset on
		    // each call, as the lines above do.
		    return this;
		}
	}
	
	/**
	 * Callers attach their own ActionListener here; the dialog has no submit handling of its own.
	 */
	public JButton getSubmitButton() {
		return submitButton;
	}
	
	/**
	 * Starts empty; callers set its text to show validation errors next to the Submit button.
	 */
	public JLabel getValidationLabel() {
		return validationLabel;
	}
	
	public JComboBox getFontNameComboBox() {
		return fontNameComboBox;
	}
	
	public JComboBox getFontStyleComboBox() {
		return fontStyleComboBox;
	}
	
	/**
	 * The selected item is a Color from the palette; the same holds for the background combo.
	 */
	public JComboBox getForegroundColorComboBox() {
		return foregroundColorComboBox;
	}
	
	public JComboBox getBackgroundColorComboBox() {
		return backgroundColorComboBox;
	}
}
