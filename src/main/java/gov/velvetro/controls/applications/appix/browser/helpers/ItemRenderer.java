/*
 * One JLabel serves as the cell renderer for trees, lists and tables of catalog items. Each Swing
 * callback maps its own arguments onto getItemRendererComponent, which sets font, text, icon,
 * border and background on this same label and returns it, so every branch must set each property
 * again rather than rely on earlier calls. Text is placed 18 pixels from the start of the icon
 * whatever the icon's width, and getRenderingWidth uses the same 18 to estimate how wide an item
 * will draw.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.Constants;
import gov.velvetro.controls.applications.appix.browser.catalog.AbstractCatalogItem;
import gov.velvetro.controls.applications.appix.browser.catalog.ApplicationItem;
import gov.velvetro.controls.applications.appix.browser.swing.SearchList;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ItemRenderer extends JLabel implements Constants, TreeCellRenderer, ListCellRenderer, TableCellRenderer
{
    private static final long serialVersionUID = 1L;
    
    /**
     * LineBorder adds 1 on every side, so the outer insets are 1, 2, 1, 5, the same as
     * EMPTY_BORDER; switching between the two does not shift the text.
     */
    private static final Border SELECTED_BORDER = new CompoundBorder(new LineBorder(ITEM_BORDER_COLOR), new EmptyBorder(0, 1, 0, 4));
    private static final Border EMPTY_BORDER = new EmptyBorder(1, 2, 1, 5);
    /**
     * Bold variant of ITEM_FONT, used for items that are not applications.
     */
    private static final Font DIR_FONT = new Font(ITEM_FONT.getName(), Font.BOLD, ITEM_FONT.getSize());
    
    public ItemRenderer()
    {
        setForeground(ITEM_FOREGROUND);
    }
    
    /**
     * Measures with the bold font whatever the item type, then adds 18 for the icon column and 10
     * of padding, e.g. a 60-pixel name gives 88.
     */
    public static int getRenderingWidth(AbstractCatalogItem item)
    {
        FontRenderContext frc;
        Rectangle2D rect;
        
        if (item == null)
            return 0;
            
        frc = new FontRenderContext(null, true, false);
        rect = DIR_FONT.getStringBounds(item.getName(), frc).getBounds2D();
        return (int) rect.getWidth()+18+10;
    }
    
    public void setIcon(Icon icon)
    {
        super.setIcon(icon);
        // The gap is 18 minus the icon width so text starts 18 pixels from the icon's left edge,
        // e.g. a 16-pixel icon gives a gap of 2; icons wider than 18 give a negative gap.
        setIconTextGap((icon == null) ? 18 : 18-icon.getIconWidth());
    }
    
    /**
     * selected paints the highlight background, searched shows the full name instead of the short
     * one, and mode makes every item use the plain font and is passed to isSelected to choose the
     * border.
     */
    public JLabel getItemRendererComponent(Object item, boolean selected, boolean searched, boolean mode)
    {
        AbstractCatalogItem catItem;
        
        // A null value clears everything so nothing from the previous cell remains.
        if (item == null) {
            setText(null);
            setIcon(null);
            setBorder(null);
            setOpaque(false);
        } else if (item instanceof AbstractCatalogItem) {
            setFont((mode || (item instanceof ApplicationItem)) ? ITEM_FONT : DIR_FONT);
            catItem = (AbstractCatalogItem) item;
            setText(searched ? catItem.getFullName() : catItem.getName());
            setIcon(catItem.getIcon());
            setBorder(catItem.isSelected(mode) ? SELECTED_BORDER : EMPTY_BORDER);
            // The background is only painted while opaque, so the unselected case turns opacity
            // off instead of resetting the colour.
            if (selected) {
                setOpaque(true);
                setBackground(ITEM_SELECTED_BACKGROUND);
            } else {
                setOpaque(false);
            }
        } else {
            // Any other object is shown as its toString text in the plain font without icon or
            // border.
            setFont(ITEM_FONT);
            setText(item.toString());
            setIcon(null);
            setBorder(null);
            setOpaque(false);
        }
        
        return this;
    }
    
    public Component getTreeCellRendererComponent(JTree tree, Object item, boolean selected, boolean expanded, boolean leaf, int index, boolean hasFocus)
    {
        // Trees highlight the focused node rather than the selected one and always render in mode
        // true, so tree items use the plain font.
        return getItemRendererComponent(item, hasFocus, false, true);
    }
    
    public Component getListCellRendererComponent(JList list, Object item, int index, boolean isSelected, boolean cellHasFocus)
    {
        JLabel jlabel;
        
        // An index of -1, which Swing combo boxes use for the value shown in the closed box, is
        // treated as searched so the full name is shown.
        jlabel = getItemRendererComponent(item, isSelected, index == -1, false);
        // Outside a SearchList this replaces the border chosen above with a left indent of index *
        // 9 pixels, e.g. row 3 is indented 27.
        if (!(list instanceof SearchList))
            jlabel.setBorder(new EmptyBorder(0, (index >= 0 ? index : 0)*18/2, 0, 0));
            
        return jlabel;
    }
    
    public Component getTableCellRendererComponent(JTable table, Object item, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Tables highlight the focused cell, not the selected one, and never show full names.
        return getItemRendererComponent(item, hasFocus, false, false);
    }
}
