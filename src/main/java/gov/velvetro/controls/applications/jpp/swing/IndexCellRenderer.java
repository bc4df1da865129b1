/*
 * Paints one index node, in a tree or a list, as an optional icon, then the node name in bold and,
 * when the node has a title, " ∗ " plus the title in plain type. Each get…RendererComponent call
 * stores the value and picks the icon, border and colour. It then calls prepareSize, which
 * measures the same text so the preferred width fits it. paint later draws from that stored state.
 * One instance serves every row, so state from an earlier call stays unless a later call
 * overwrites it. The tree path also colours the active page red, read from the owning IndexTree.
 */
package gov.velvetro.controls.applications.jpp.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreeCellRenderer;

class IndexCellRenderer extends JComponent implements TreeCellRenderer, ListCellRenderer {
	private static final long serialVersionUID = 1L;
	private final static Border plainBorder = new EmptyBorder(1, 2, 1, 4);
	/**
	 * The 1-pixel line plus EmptyBorder(0, 1, 0, 3) gives insets 1, 2, 1, 4, the same as
	 * plainBorder, so selecting a row does not shift its icon or text.
	 */
	private final static Border selectedBorder = new CompoundBorder(new LineBorder(UIManager.getColor("Tree.selectionBorderColor"), 1), new EmptyBorder(0, 1, 0, 3));
	private final static Color normalColor = Color.BLACK;
	private final static Color activeColor = Color.RED;
	private final static Font boldFont = UIManager.getFont("Tree.font").deriveFont(Font.BOLD);
	private final static Font plainFont = UIManager.getFont("Tree.font");
	/**
	 * Every row keeps height 18; prepareSize only replaces the width.
	 */
	private final static Dimension SIZE    = new Dimension(20, 18);
	private final static int ICON_INSET = 5;
	
	/**
	 * These icons are static and reassigned by each constructor call, so all renderer instances
	 * share them.
	 */
	private static ImageIcon folderIcon = null;
	private static ImageIcon pageIcon = null;
	private static ImageIcon selectedPageIcon = null;
	
	/**
	 * The background is filled only for a focused cell (see setOpaque in the renderer methods), so
	 * the selection colour shows only there.
	 */
	public IndexCellRenderer() {
		super();
		setBackground(UIManager.getColor("Tree.selectionBackground"));
		setMinimumSize(SIZE);
		setMaximumSize(SIZE);
		setPreferredSize(SIZE);
		try {
    		// If the lookup or image creation throws, the exception is swallowed and the icon
    		// keeps its earlier value, null at first, so cells draw without it.
    		folderIcon = new ImageIcon(getClass().getResource("/gov/velvetro/controls/applications/jpp/images/Folder16.gif"));
		} catch (Exception x) {
			;
		}
		try {
    		pageIcon = new ImageIcon(getClass().getResource("/gov/velvetro/controls/applications/jpp/images/Page16.gif"));
		} catch (Exception x) {
			;
		}
		try {
    		selectedPageIcon = new ImageIcon(getClass().getResource("/gov/velvetro/controls/applications/jpp/images/SelectedPage16.gif"));
		} catch (Exception x) {
			;
		}
	}

	private Object page = null;
	private ImageIcon icon = null;
	
    /**
     * This casts tree to IndexTree, so the renderer must be installed on an IndexTree. A null
     * value leaves the border, colour and icon from the previous call.
     */
    @Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    	setOpaque(hasFocus);
    	page = value;
    	if (page != null) {
        	setBorder(selected ? selectedBorder : plainBorder);
    		if (page instanceof RenderablePage) {
    			// Only a last page can be active: it turns red with the selected-page icon. Other
    			// last pages get the page icon and inner nodes the folder icon.
    			if (((RenderablePage)page).isLastPage()) {
    				if (page.equals(((IndexTree)tree).getActivePage())) {
    	            	setForeground(activeColor);
    	            	icon = selectedPageIcon;
    				} else {
    	            	setForeground(normalColor);
    	            	icon = pageIcon;
    				}
    			} else {
                	setForeground(normalColor);
                	icon = folderIcon;
    			}
    		} else {
            	// Values that are not RenderablePage are drawn via toString with no icon.
            	setForeground(normalColor);
            	icon = null;
    		}
    	}
		prepareSize();
		return this;
	}

    /**
     * Same as the tree case but with no active-page highlight, so every entry is black.
     */
    @Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setOpaque(cellHasFocus);
    	page = value;
    	if (page instanceof RenderablePage) {
    		icon = ((RenderablePage)page).isLastPage() ? pageIcon: folderIcon;
    	} else {
    		icon = null;
    	}
    	setBorder(isSelected ? selectedBorder : plainBorder);
    	setForeground(normalColor);
    	prepareSize();
		return this;
	}
	
	/**
	 * Width = left and right insets + icon width + ICON_INSET + bold name width + plain title
	 * width. With plainBorder (2 + 4), a 16-pixel icon, a 100-pixel name and no title, this gives
	 * 6 + 16 + 5 + 100 = 127.
	 */
	private void prepareSize() {
		int width = getInsets().left + getInsets().right;
    	if (icon != null) {
    		width += icon.getIconWidth() + ICON_INSET;
    	}
    	// Text is measured without a Graphics, using an antialiased context without fractional
    	// metrics.
    	FontRenderContext ctx = new FontRenderContext(null, true, false);
		String name = page instanceof RenderablePage ? ((RenderablePage)page).getName() : page.toString();
    	if (name != null) {
        	String title = page instanceof RenderablePage ? ((RenderablePage)page).getTitle() : null;
            if (title != null) {
            	// The title is measured with the same " ∗ " prefix that paint draws before it.
            	title = " \u2217 " + title;
            	width += (int)plainFont.getStringBounds(title, 0, title.length(), ctx).getWidth();
            }
            width += (int)boldFont.getStringBounds(name, 0, name.length(), ctx).getWidth();
    	}
		Dimension size = new Dimension(width, SIZE.height);
		setMaximumSize(size);
		setPreferredSize(size);
	}
	
	/**
	 * Draws the background if opaque, then the border, then the icon centred vertically, then the
	 * name and title on one baseline.
	 */
	@Override
	public void paint(Graphics g) {
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		Border border = getBorder();
		if (border != null) {
			border.paintBorder(this, g, 0, 0, getWidth(), getHeight());
		}
		g.setColor(getForeground());
		if (page == null) {
			return;
		}
		int x = getInsets().left;
    	if (icon != null) {
    		g.drawImage(icon.getImage(), x, (getBounds().height - icon.getIconHeight())/2, icon.getImageObserver());
    		x += icon.getIconWidth() + ICON_INSET;
    	}
		String name = page instanceof RenderablePage ? ((RenderablePage)page).getName() : page.toString();
    	if (name == null) {
    		return;
    	}
    	String title = page instanceof RenderablePage ? ((RenderablePage)page).getTitle() : null;
        if (title != null) {
        	title = " \u2217 " + title;
        }
		g.setFont(boldFont);
		FontMetrics fm = g.getFontMetrics();
    	// Centres the text box: with height 18, ascent 12 and descent 3, the baseline is (18 + 12
    	// - 3) / 2 = 13.
    	int y = (getBounds().height + fm.getAscent() - fm.getDescent())/2;
   		g.drawString(name, x, y);
        if (title != null) {
    		g.setFont(plainFont);
    		// The title starts where the bold name ends, measured with the bold metrics fetched
    		// above.
    		g.drawString(title, x + fm.stringWidth(name), y);
        }
	}

	// Optimizations
	@Override
    public void validate() {}
    /**
     * These overrides drop layout, repaint and property-change requests, so the per-row setBorder,
     * setForeground and setPreferredSize calls trigger no further work.
     */
    @Override
    public void revalidate() {}
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {}
    @Override
    public void repaint(Rectangle r) {}
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
    
}
