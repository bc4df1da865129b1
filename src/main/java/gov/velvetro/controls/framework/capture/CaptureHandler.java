package gov.velvetro.controls.framework.capture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

/**
 * Implement destination for capturing contents of a component. Classes implementing
 * <CODE>CaptureHandler</CODE> take the content of the component specified
 * and pass it to some output device.
 */
public abstract class CaptureHandler {
    /**
     * Capture formats.
     */
    public static final int TEXT_FORMAT = 0;
    /**
     * These numbers are written into saved configuration, so changing them alters how stored
     * settings are read.
     */
    public static final int IMAGE_FORMAT = 1;

    /**
     * Constants.
     */
    public static final int MAX_WIDTH = 1920;    // Maximum width before truncation
    /**
     * The same limits drive both the warning in prepare and the cropping in componentToImage.
     */
    public static final int MAX_HEIGHT = 1200;    // Maximum height before truncation
    /**
     * Lines always end with "\n", whatever the platform.
     */
    private static final String LINE_SEPARATOR = "\n";

    protected Properties props = null;

    /**
     * Name of the handler.
     *
     * @return Handler name (used as dialog title)
     */
    public abstract String getName();

    /**
     * Get Option JPanel.
     *
     * @return JPanel.
     */
    public abstract JComponent getOptionPanel();

    /**
     * Capture selected component and store into output device specified.
     *
     * @param src    Component capture
     * @param format Format of data to capture
     * @param cfg    [0] Delimiter [1] Qualifier
     */
    public abstract void execute(Component src, int format, Object[] cfg) throws Exception;

    /**
     * Flag. True: selection is required for execute (capture) operation.
     */
    public boolean needSelection() {
        return true;
    }

    /**
     * Prepare warning message before capture if needed.
     *
     * @param src    Component to capture
     * @param format Format id
     * @return Message (String)
     */
    public String prepare(Component src, int format) {
        // Only image captures are size-checked; text never produces a warning.
        if (format != TEXT_FORMAT) {
            if (isTooBig(src)) {
                return "Image is too big... Truncated.";
            }
        }
        return " ";
    }

    /**
     * Check size of component.
     *
     * @param src Component
     * @return true if component is too big for a capture
     */
    private static boolean isTooBig(Component src) {
        if (src == null) {
            return false;
        }
        // The checks are strict, so a component of exactly 1920x1200 is not reported as too big.
        return (src.getWidth() > MAX_WIDTH) || (src.getHeight() > MAX_HEIGHT);
    }

    /**
     * Multimode, possible both: text and binary.
     * To be implemented by the overriding Class.
     *
     * @return true Text mode and Image mode both ARE supported.
     */
    public abstract boolean isMultimodal();

    /**
     * Apply properties specified in configuration data to the handler.
     *
     * @param cfg Properties
     */
    public void setProperties(Properties cfg) {
        // A null cfg clears props and skips applyProperties.
        props = cfg;
        if (props != null) {
            applyProperties();
        }
    }

    /**
     * This is a hook for subclasses. It runs only from setProperties, and only with non-null
     * props.
     */
    public void applyProperties() {
    }

    /**
     * Shared methods.
     */

    public static boolean canExport(Component src, int format) {
        // Any format other than TEXT_FORMAT or IMAGE_FORMAT cannot be exported.
        if (format == TEXT_FORMAT) {
            return (src instanceof JTable) || (src instanceof JTree) || (src instanceof JTextComponent);
        } else if (format == IMAGE_FORMAT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prepare image.
     *
     * @param src Component to convert to an image
     * @return Image ready to serialize
     */
    static BufferedImage componentToImage(Component src) {
        // A component of zero width or height makes the BufferedImage constructor throw
        // IllegalArgumentException.
        int w = src.getWidth();
        int h = src.getHeight();

        boolean cw = false;
        boolean ch = false;

        if (w > MAX_WIDTH) {
            w = MAX_WIDTH;
            cw = true;
        }
        if (h > MAX_HEIGHT) {
            h = MAX_HEIGHT;
            ch = true;
        }

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = image.createGraphics();
        g2.setClip(0, 0, w, h);
        // The component paints from its own origin, so only its top-left w x h area is kept.
        src.paint(g2);

        if (cw || ch) {
            g2.setColor(Color.red);
            int x, y;
            if (cw) {
                x = w - 1;
                // A red zigzag marks a cropped right edge, one tooth every 10 pixels. At h = 1200
                // that is 120 teeth.
                for (int i = 0; i < h / 10; i++) {
                    y = i * 10;
                    g2.drawLine(x, y, x - 5, y + 5);
                    g2.drawLine(x - 5, y + 5, x, y + 10);
                }
            }

            if (ch) {
                // A cropped bottom edge gets the same zigzag pointing up. At w = 1920 that is 192
                // teeth.
                y = h - 1;
                for (int i = 0; i < w / 10; i++) {
                    x = i * 10;
                    g2.drawLine(x, y, x + 5, y - 5);
                    g2.drawLine(x + 5, y - 5, x + 10, y);
                }
            }
        }

        return image;
    }

    /**
     * Prepare string presentation.
     *
     * @param src Component
     * @return String
     */
    static StringBuffer componentToString(Component src, String qualif, String delim) {
        StringBuffer buf = new StringBuffer();

        if (src instanceof JTable) {
            tableToString((JTable) src, buf, qualif, delim);
        } else if (src instanceof JTree) {
            treeToString((JTree) src, buf, qualif, delim);
        } else if (src instanceof JTextComponent) {
            // Any other component type yields an empty buffer.
            buf.append(((JTextComponent) src).getText());
        }

        return buf;
    }

    /**
     * Prepare string presentation of JTable object.
     *
     * @param src Table
     * @param buf StringBuffer to fill
     */
    private static void tableToString(JTable src, StringBuffer buf, String qualif, String delim) {
        for (int i = 0; i < src.getColumnCount(); i++) {
            // Every cell, header included, is wrapped in the qualifier and followed by the
            // delimiter, so each line ends with a delimiter. For columns A and B with " and ; this
            // gives "A";"B"; followed by "\n". The qualifier is not escaped inside values.
            buf.append(qualif + src.getColumnName(i) + qualif + delim);
        }
        buf.append(LINE_SEPARATOR);
        for (int row = 0; row < src.getRowCount(); row++) {
            for (int i = 0; i < src.getColumnCount(); i++) {
                Object v = src.getValueAt(row, i);
                buf.append(qualif);

                // Strings are copied as they are. Other values go through the cell renderer to get
                // the displayed text.
                if (v instanceof String) {
                    buf.append((String) v);
                } else {
                    TableCellRenderer r = src.getCellRenderer(row, i);
                    Component p = r.getTableCellRendererComponent(src, v, false, false, row, i);
                    buf.append(getCellText(p));
                }

                buf.append(qualif);
                buf.append(delim);
            }
            buf.append(LINE_SEPARATOR);
        }
    }

    /**
     * Convert tree to string presentation.
     *
     * @param src Tree
     * @param buf StringBuffer to fill
     */
    private static void treeToString(JTree src, StringBuffer buf, String qualif, String delim) {
        TreeModel model = src.getModel();
        Object root = model.getRoot();

        if (root != null) {
            // With a hidden root, its children start at level 0.
            if (src.isRootVisible()) {
                treeToString(src, buf, qualif, delim, root, 0);
            } else {
                int n = model.getChildCount(root);
                for (int i = 0; i < n; i++) {
                    treeToString(src, buf, qualif, delim, model.getChild(root, i), 0);
                }
            }
        }
    }

    private static void treeToString(JTree src, StringBuffer buf, String qualif, String delim, Object node, int level) {
        // Each level adds one leading delimiter. For example, level 2 with a TAB delimiter starts
        // the line with two tabs.
        for (int i = 0; i < level; i++) {
            buf.append(delim);
        }

        // Every node is rendered as an unselected, expanded leaf at row 0. The walk covers the
        // whole model, including collapsed branches.
        Component renderer = src.getCellRenderer().getTreeCellRendererComponent(src, node, false, true, true, 0, false);
        buf.append(qualif + getCellText(renderer) + qualif + delim);
        buf.append(LINE_SEPARATOR);

        if (node != null) {
            int n = src.getModel().getChildCount(node);
            for (int i = 0; i < n; i++) {
                treeToString(src, buf, qualif, delim, src.getModel().getChild(node, i), level + 1);
            }
        }
    }

    /**
     * Get label text for a component if possible.
     *
     * @param cmp Component
     * @return Text
     */
    private static String getCellText(Component cmp) {
        // Renderers that are neither labels nor text components contribute an empty string.
        if (cmp instanceof JLabel) {
            return ((JLabel) cmp).getText();
        }
        if (cmp instanceof JTextComponent) {
            return ((JTextComponent) cmp).getText();
        } else {
            return "";
        }
    }
}
