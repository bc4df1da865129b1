/*
 * Builds a modal Swing dialog that captures a component and hands it to a capture handler chosen
 * by destination index. The constructor creates the handler by reflection and builds the layout.
 * It links the selector's "selection" events to the Ok button's enabled state and to the handler's
 * warning text, then restores the saved format, delimiter and qualifier from the configuration. Ok
 * passes the selection, the format and the two text options to the handler's execute method.
 * showDialog blocks while the dialog is open and then writes the current choices back into the
 * handler's properties. The delimiter and qualifier combo boxes are static, so every dialog
 * instance shares them.
 */
package gov.velvetro.controls.framework.capture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Show dialog to capture contents of a component and pass it to
 * the selected capture handler.
 */
public class CaptureDialog extends JDialog {

    /**
     * Destination types.
     */
    public static final int DST_FILE = 0;
    /**
     * Each value is used directly as an index into HANDLERS, so these constants must follow the
     * array's order.
     */
    public static final int DST_MAIL = 1;
    public static final int DST_PRINTER = 2;
    public static final int DST_CLIPBOARD = 3;
    public static final int DST_ELOG = 4;

    /**
     * Array of capture handler class names, indexed by destination type.
     */
    private static final String[] HANDLERS = {
            "gov.velvetro.controls.framework.capture.SaveHandler",
            "gov.velvetro.controls.framework.capture.SendHandler",
            "gov.velvetro.controls.framework.capture.PrintHandler",
            "gov.velvetro.controls.framework.capture.CopyHandler",
            "gov.velvetro.controls.framework.capture.ElogHandler"
    };

    /**
     * Property key for the saved choices, stored as "format;delimiterIndex;qualifierIndex;". For
     * example, "0;4;1;" means text format, "," delimiter and a double-quote qualifier.
     */
    private final static String KEY = "user.capture.format";

    /**
     * Global options: delimiter & text qualifier.
     */
    private final static JComboBox delim = new JComboBox(new Object[] {
            new TextOption("{TAB}", "\t"),
            new TextOption("{SPACE}", " "),
            new TextOption("{NONE}", ""),
            new TextOption(";", ";"),
            new TextOption(",", ","),
            new TextOption("~", "~")
    });

    /**
     * Both option combos are static, so a delimiter or qualifier picked in one dialog is still
     * selected in the next. Their item order matters because the saved configuration stores item
     * indices, not values.
     */
    private final static JComboBox qualif = new JComboBox(new Object[] {
            new TextOption("{NONE}", ""),
            new TextOption("\"", "\""),
            new TextOption("'", "'")
    });

    /**
     * Handlers in this package can throw this from execute to stop a capture without an error box.
     * The Ok listener swallows it and leaves the dialog open.
     */
    static class CaptureCanceled extends Exception {
    }

    private final Selector selector;

    private final JButton buOk = new JButton("Ok");
    private final JButton buCancel = new JButton("Cancel");

    private final JRadioButton textFmt;
    private final JRadioButton imageFmt;

    private final JPanel toPanel;
    private final JLabel message = new JLabel((String) null, SwingConstants.RIGHT);

    /**
     * One handler instance per dialog. It supplies the title, the optional option panel, the
     * warning text, whether a selection is needed, and whether the text format is offered.
     */
    private final CaptureHandler handler;

    /**
     * Constructor.
     *
     * @param src  Source frame to capture.
     * @param dest Destination identifier
     * @param cfg  Configuration properties
     */
    public CaptureDialog(JFrame src, int dest, Properties cfg) {
        // The dialog is modal, so setVisible(true) in showDialog does not return until the dialog
        // is hidden or disposed.
        super(src, true);

        if (src == null)
            throw new NullPointerException("Source is not defined");

        // An index outside 0..4 throws ArrayIndexOutOfBoundsException here, before any UI is
        // built.
        String hname = HANDLERS[dest];
        if (hname == null)
            throw new RuntimeException("Capture destination not supported");

        try {
            // The handler class needs a public no-argument constructor. Any reflection failure is
            // rethrown wrapped in a RuntimeException.
            handler = (CaptureHandler) Class.forName(hname).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Error creating capture handler", e);
        }

        setTitle(handler.getName());

        selector = new Selector(src);

        selector.addPropertyChangeListener("selection", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // The new value can be null when the selector has nothing selected.
                Component selection = (Component) e.getNewValue();

                // With the default needSelection() of true, Ok stays disabled until some component
                // is selected.
                buOk.setEnabled(!handler.needSelection() || selection != null);
                // The handler decides the warning. For the image format with a selection 2000
                // pixels wide, the value exceeds MAX_WIDTH (1920), so the label shows the
                // truncation message. Otherwise it shows a single space.
                message.setText(handler.prepare(selection, selector.getFormat()));
            }
        });

        // Initialize Dialog properties
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(true);

        // CREATE Ok Button
        buOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Checked again because the default-button binding or a stale enabled state could
                // still fire the action without a selection.
                if ((selector.getSelection() == null) && handler.needSelection()) {
                    return;
                }
                try {
                    // The option array order is fixed: [0] is the delimiter value and [1] the
                    // qualifier value, as CaptureHandler.execute documents. For example, "{TAB}"
                    // with "{NONE}" gives {"\t", ""}.
                    handler.execute(
                            selector.getSelection(),
                            selector.getFormat(),
                            new Object[] {
                                    ((TextOption) delim.getSelectedItem()).getValue(),
                                    ((TextOption) qualif.getSelectedItem()).getValue()
                            });
                    // The dialog hides only on success. After a failure it stays open so the user
                    // can change settings and retry.
                    setVisible(false);
                } catch (CaptureCanceled e) {
                } catch (Exception e) {
                    // Shows the exception message. An exception with a null message produces an
                    // empty error box.
                    JOptionPane.showMessageDialog(CaptureDialog.this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // CREATE Cancel Button
        buCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                setVisible(false);
            }
        });

        // CREATE Format selection
        ActionListener fl = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                formatChanged();
            }
        };

        textFmt = new JRadioButton("Text");
        textFmt.setMnemonic('t');
        textFmt.addActionListener(fl);

        imageFmt = new JRadioButton("Image");
        imageFmt.setMnemonic('i');
        imageFmt.addActionListener(fl);

        ButtonGroup g = new ButtonGroup();
        g.add(textFmt);
        g.add(imageFmt);

        JPanel fp = new JPanel(new GridBagLayout());
        fp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Format"));
        fp.add(textFmt, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));
        fp.add(imageFmt, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 6), 0, 0));

        // CREATE Global Options: Delimiter & Qualifier

        JLabel label1 = new JLabel("Cell Delimiter:");
        label1.setDisplayedMnemonic('d');
        label1.setLabelFor(delim);

        JLabel label2 = new JLabel("Text Qualifier:");
        label2.setDisplayedMnemonic('q');
        label2.setLabelFor(qualif);

        toPanel = new JPanel(new GridBagLayout());
        toPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED), "Text Options"));
        toPanel.add(label1, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
        toPanel.add(delim, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 0, 6), 0, 0));
        toPanel.add(label2, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        toPanel.add(qualif, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 6), 0, 0));

        // CREATE Refresh Button
        JButton refr = new JButton("Refresh");
        refr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Passes the current selection back through the selector's setter so the selector
                // can redo its processing with unchanged input.
                selector.setSelection(selector.getSelection());
            }
        });

        Box spacer = Box.createHorizontalBox();

        message.setForeground(Color.RED);

        JPanel c1 = new JPanel(new GridBagLayout());
        c1.add(fp, new GridBagConstraints(0, 0, 1, 2, 0, 1, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        c1.add(toPanel, new GridBagConstraints(1, 0, 1, 2, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 6, 0, 0), 0, 0));

        c1.add(spacer, new GridBagConstraints(2, 0, 1, 2, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        c1.add(message, new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 0), 0, 0));
        c1.add(refr, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));

        JPanel c3 = new JPanel();
        Box c2 = Box.createHorizontalBox();

        c3.setLayout(new GridBagLayout());
        c3.add(c2, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        c3.add(buOk, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        c3.add(buCancel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));

        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(c1, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 11), 0, 0));
        getContentPane().add(selector, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 12, 0, 11), 0, 0));
        // Row 2 is left free for the handler's optional option panel, which is added below at that
        // row.
        getContentPane().add(c3, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 12, 11, 11), 0, 0));

        // CREATE Option Panel if present
        JComponent optpanel = handler.getOptionPanel();
        if (optpanel != null) {
            getContentPane().add(optpanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 12, 0, 11), 0, 0));
            // The option panel signals changes through an "options" property so the warning text
            // is recomputed for the current selection and format.
            optpanel.addPropertyChangeListener("options", new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    message.setText(handler.prepare(selector.getSelection(), selector.getFormat()));
                }
            });
        }

        buOk.setDefaultCapable(true);
        getRootPane().setDefaultButton(buOk);

        toPanel.validate();
        fp.validate();
        // Gives the format box the same height as the text-options box so the two bordered panels
        // line up in one row. Both are validated first so their preferred sizes are current.
        fp.setPreferredSize(new Dimension(fp.getPreferredSize().width, Math.max(toPanel.getPreferredSize().height, fp.getPreferredSize().height)));

        // Handlers that only support images hide the format choice. formatChanged then always
        // forces the image format for them.
        if (!handler.isMultimodal()) {
            fp.setVisible(false);
        }

        // Ok starts disabled and is enabled only by a later selection event from the selector.
        buOk.setEnabled(false);

        // Apply saved format, delimiter and qualifier from the configuration

        String s = null;
        if (cfg != null) {
            // setProperties also keeps a reference to cfg, which showDialog later writes the
            // updated choices into.
            handler.setProperties(cfg);
            s = cfg.getProperty(KEY);
        }

        // Image is the default and is kept if the saved string is missing or its first field is
        // neither 0 nor 1.
        imageFmt.setSelected(true); // Setup defaults
        if (s != null) {
            int ifield = 0;
            // The field counter advances in the loop header, so a bad token is skipped without
            // shifting later fields. For example, "x;3;2;" still applies delimiter index 3 (";")
            // and qualifier index 2 ("'"). Fields after the third are ignored.
            for (StringTokenizer st1 = new StringTokenizer(s, ";"); st1.hasMoreTokens(); ifield++) {
                try {
                    int itoken = Integer.parseInt(st1.nextToken());
                    switch (ifield) {
                        case 0:
                            if (itoken == CaptureHandler.TEXT_FORMAT) {
                                textFmt.setSelected(true);
                            } else if (itoken == CaptureHandler.IMAGE_FORMAT) {
                                imageFmt.setSelected(true);
                            }
                            break;
                        case 1:
                            // An out-of-range index throws IllegalArgumentException, which is
                            // caught below and leaves the previous selection in place.
                            delim.setSelectedIndex(itoken);
                            break;
                        case 2:
                            qualif.setSelectedIndex(itoken);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ignore) {
                }
            }
        }

        // Must run after the saved format is applied so the selector's format and the text-options
        // visibility match the restored radio button. pack() comes after so the layout is sized
        // with the final visibility.
        formatChanged();
        pack();
    }

    /**
     * Show dialog created earlier.
     */
    public void showDialog() {
        // Blocks here until Ok succeeds, Cancel is pressed or the window is closed.
        setVisible(true);

        // The choices are saved after Cancel as well, and only when a configuration was given to
        // the constructor. For example, text format with "," and '"' selected stores "0;4;1;".
        if (handler.props != null) {
            String s = (textFmt.isSelected() ? String.valueOf(CaptureHandler.TEXT_FORMAT) : String.valueOf(CaptureHandler.IMAGE_FORMAT)) + ";" +
                    Integer.toString(delim.getSelectedIndex()) + ";" +
                    Integer.toString(qualif.getSelectedIndex()) + ";";
            handler.props.setProperty(KEY, s);
        }
    }

    /**
     * Update the selector format and text options visibility after a format change.
     */
    private void formatChanged() {
        int format = CaptureHandler.IMAGE_FORMAT;

        // The format stays image when the image button is selected or the handler is not
        // multimodal. Text is used only when the text button is selected. If neither button is
        // selected, the method returns without telling the selector anything.
        if (!imageFmt.isSelected() && handler.isMultimodal()) {
            if (textFmt.isSelected()) {
                format = CaptureHandler.TEXT_FORMAT;
                toPanel.setVisible(true);
            } else {
                return;
            }
        } else {
            toPanel.setVisible(false);
        }

        selector.setFormat(format);
    }

    /**
     * TextOption class.
     */
    private static class TextOption {
        /**
         * name is what the combo box shows through toString. value is the string passed to the
         * handler. For example, "{SPACE}" is shown and " " is used.
         */
        private final String name;
        private final String value;

        TextOption(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String toString() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
