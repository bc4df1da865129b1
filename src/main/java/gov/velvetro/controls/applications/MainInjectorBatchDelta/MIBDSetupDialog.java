/*
 * Builds a modal setup dialog whose controls a caller reads and wires up through the getters. The
 * "Chart" tab holds Y and X limits, a renderer choice and a legend option; the "Data" tab holds
 * six event toggle buttons and a bin interval spinner. The class wires only two behaviours itself:
 * an Auto checkbox enables or disables its Y text field, and each showing of the dialog returns to
 * the Chart tab. No listener is attached to the Submit button here, and the validation label
 * starts empty. Because closing only hides the dialog, every control keeps its state between
 * openings.
 */
package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Each control is created once in the constructor, and the same instance is handed out by its
 * getter, so callers and the dialog share one live object.
 */
class MIBDSetupDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * The final fields are also assigned only in the constructor; the inner listeners read the two
     * Y fields.
     */
    private final JFormattedTextField yMinTextField;
    private final JFormattedTextField yMaxTextField;
    private final JButton submitButton;
    private final JLabel validationLabel;

    private JCheckBox autoYMinCheckBox;
    private JCheckBox autoYMaxCheckBox;
    private JFormattedTextField xMinTextField;
    private JFormattedTextField xMaxTextField;
    private JTabbedPane tabbedPane;
    private JCheckBox legendCheckBox;
    private JComboBox renderersComboBox;
    private JSpinner binIntervalSpinner;
    private JToggleButton event0ToggleButton;
    private JToggleButton event1ToggleButton;
    private JToggleButton event2ToggleButton;
    private JToggleButton event3ToggleButton;
    private JToggleButton event4ToggleButton;
    private JToggleButton event5ToggleButton;

    public MIBDSetupDialog(JFrame parent) {
        super(parent);

        // One NumberFormat is shared by all four formatters, so a later change to it would alter
        // every field. With at least one fraction digit, 5 is shown as "5.0", and grouping and the
        // decimal sign follow the default locale.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(1);

        JLabel yMinLabel = new JLabel("Y Min:");
        yMinLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        NumberFormatter yMinFormatter = new NumberFormatter(numberFormat);
        // A keystroke that would leave unparseable text is refused rather than kept. With
        // overwrite mode off, typing inserts characters instead of replacing them.
        yMinFormatter.setAllowsInvalid(false);
        yMinFormatter.setOverwriteMode(false);
        // The one formatter serves as the default, display and edit formatter, so the field looks
        // and parses the same whether or not it has focus. The field's value starts as null.
        yMinTextField = new JFormattedTextField(new DefaultFormatterFactory(yMinFormatter, yMinFormatter, yMinFormatter));
        yMinTextField.setColumns(10);
        yMinTextField.setMargin(new Insets(0, 5, 0, 0));

        autoYMinCheckBox = new JCheckBox("Auto");
        autoYMinCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
        autoYMinCheckBox.setActionCommand("AUTO_Y_MIN");
        // The listener tells the two checkboxes apart by the action command set just above, so
        // that string must match the one tested in ActionListen.
        autoYMinCheckBox.addActionListener(new ActionListen());

        JLabel yMaxLabel = new JLabel("Y Max:");
        yMaxLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        NumberFormatter yMaxFormatter = new NumberFormatter(numberFormat);
        yMaxFormatter.setAllowsInvalid(false);
        yMaxFormatter.setOverwriteMode(false);
        yMaxTextField = new JFormattedTextField(new DefaultFormatterFactory(yMaxFormatter, yMaxFormatter, yMaxFormatter));
        yMaxTextField.setColumns(10);
        yMaxTextField.setMargin(new Insets(0, 5, 0, 0));

        autoYMaxCheckBox = new JCheckBox("Auto");
        autoYMaxCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
        autoYMaxCheckBox.setActionCommand("AUTO_Y_MAX");
        autoYMaxCheckBox.addActionListener(new ActionListen());

        JLabel xMinLabel = new JLabel("X Min:");
        xMinLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        NumberFormatter xMinFormatter = new NumberFormatter(numberFormat);
        xMinFormatter.setAllowsInvalid(false);
        xMinFormatter.setOverwriteMode(false);
        // X limits are held to -200.0 through 200.0. An edit that would produce a value outside
        // that range, such as 250, fails to parse and is refused because invalid edits are not
        // allowed.
        xMinFormatter.setMinimum(-200.0);
        xMinFormatter.setMaximum(200.0);
        xMinTextField = new JFormattedTextField(new DefaultFormatterFactory(xMinFormatter, xMinFormatter, xMinFormatter));
        xMinTextField.setColumns(10);
        xMinTextField.setMargin(new Insets(0, 5, 0, 0));

        JLabel xMaxLabel = new JLabel("X Max:");
        xMaxLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        NumberFormatter xMaxFormatter = new NumberFormatter(numberFormat);
        xMaxFormatter.setAllowsInvalid(false);
        xMaxFormatter.setOverwriteMode(false);
        xMaxFormatter.setMinimum(-200.0);
        xMaxFormatter.setMaximum(200.0);
        xMaxTextField = new JFormattedTextField(new DefaultFormatterFactory(xMaxFormatter, xMaxFormatter, xMaxFormatter));
        xMaxTextField.setColumns(10);
        xMaxTextField.setMargin(new Insets(0, 5, 0, 0));

        JLabel dataLabel = new JLabel("Data:");
        dataLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        // Renderer codes; their display names come from RenderersComboBoxCellRenderer
        renderersComboBox = new JComboBox(new Integer[] { 1, 2, 3, 4, 6, 8 });
        // The autoboxed Integer 3 equals the third model element, so "Points" is selected at
        // start. The codes skip 5 and 7, so item positions do not match codes after the third
        // item.
        renderersComboBox.setSelectedItem(3);
        renderersComboBox.setFocusable(false);
        renderersComboBox.setBackground(Color.WHITE);
        renderersComboBox.setRenderer(new RenderersComboBoxCellRenderer());
        renderersComboBox.getEditor().getEditorComponent().setFocusable(false);
        renderersComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
        renderersComboBox.setFont(new Font("Arial", Font.PLAIN, 12));

        legendCheckBox = new JCheckBox("Legend");
        legendCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
        legendCheckBox.setSelected(true);

        // The six toggles are created in the same order that getEventToggleButtons returns them
        // and that the events panel shows them, left to right. Any new button must be added in all
        // three places.
        event0ToggleButton = new JToggleButton("21");
        event0ToggleButton.setFocusable(false);
        event0ToggleButton.setBackground(Color.WHITE);

        event1ToggleButton = new JToggleButton("23");
        event1ToggleButton.setFocusable(false);
        event1ToggleButton.setBackground(Color.WHITE);

        event2ToggleButton = new JToggleButton("28");
        event2ToggleButton.setFocusable(false);
        event2ToggleButton.setBackground(Color.WHITE);

        event3ToggleButton = new JToggleButton("2A");
        event3ToggleButton.setFocusable(false);
        event3ToggleButton.setBackground(Color.WHITE);

        event4ToggleButton = new JToggleButton("2B");
        event4ToggleButton.setFocusable(false);
        event4ToggleButton.setBackground(Color.WHITE);

        event5ToggleButton = new JToggleButton("2D");
        event5ToggleButton.setFocusable(false);
        event5ToggleButton.setBackground(Color.WHITE);

        JLabel intervalLabel = new JLabel("Interval:");
        intervalLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        JLabel nsLabel = new JLabel("nS");
        nsLabel.setFont(new Font("Arial", Font.PLAIN, 12));

        // The value starts at 0.5, ranges from 0.25 to 10.0 and steps by 0.25, which gives 40
        // possible values. The editor text is made read-only below, so the arrows are the only way
        // to change the value, and it always stays on that 0.25 grid.
        binIntervalSpinner = new JSpinner(new SpinnerNumberModel(0.5, 0.25, 10.0, 0.25));
        binIntervalSpinner.setFocusable(false);
        ((JSpinner.DefaultEditor)binIntervalSpinner.getEditor()).getTextField().setMargin(new Insets(0, 5, 0, 0));
        ((JSpinner.DefaultEditor)binIntervalSpinner.getEditor()).getTextField().setEditable(false);
        ((JSpinner.DefaultEditor)binIntervalSpinner.getEditor()).getTextField().setBackground(Color.WHITE);
        ((JSpinner.DefaultEditor)binIntervalSpinner.getEditor()).getTextField().setColumns(3);
        ((JSpinner.DefaultEditor)binIntervalSpinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);

        // Submitting is left to the caller, which attaches its own listener through
        // getSubmitButton.
        submitButton = new JButton("Submit");

        // Red text for messages that the caller places here. The label sits to the right of Submit
        // and stretches to the dialog's right edge.
        validationLabel = new JLabel();
        validationLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        validationLabel.setForeground(Color.RED);

        SpringLayout limitsLayout = new SpringLayout();
        JPanel limitsPanel = new JPanel();
        limitsPanel.setBorder(BorderFactory.createTitledBorder("Limits"));
        limitsPanel.setLayout(limitsLayout);
        limitsPanel.add(yMinLabel);
        limitsPanel.add(yMinTextField);
        limitsPanel.add(autoYMinCheckBox);
        limitsPanel.add(yMaxLabel);
        limitsPanel.add(yMaxTextField);
        limitsPanel.add(autoYMaxCheckBox);
        limitsPanel.add(xMinLabel);
        limitsPanel.add(xMinTextField);
        limitsPanel.add(xMaxLabel);
        limitsPanel.add(xMaxTextField);

        // Each limits row uses the same pattern. The text field's left edge sits 60 px from the
        // panel, the label ends 5 px left of the field with its height matched to the field, and
        // the Auto checkbox starts 5 px to its right. All fields therefore line up in one column.
        limitsLayout.putConstraint(SpringLayout.EAST, yMinLabel, -5, SpringLayout.WEST, yMinTextField);
        limitsLayout.putConstraint(SpringLayout.NORTH, yMinLabel, 0, SpringLayout.NORTH, yMinTextField);
        limitsLayout.putConstraint(SpringLayout.SOUTH, yMinLabel, 0, SpringLayout.SOUTH, yMinTextField);
        limitsLayout.putConstraint(SpringLayout.WEST, yMinTextField, 60, SpringLayout.WEST, limitsPanel);
        limitsLayout.putConstraint(SpringLayout.NORTH, yMinTextField, 5, SpringLayout.NORTH, limitsPanel);
        limitsLayout.putConstraint(SpringLayout.WEST, autoYMinCheckBox, 5, SpringLayout.EAST, yMinTextField);
        limitsLayout.putConstraint(SpringLayout.NORTH, autoYMinCheckBox, 0, SpringLayout.NORTH, yMinTextField);
        limitsLayout.putConstraint(SpringLayout.SOUTH, autoYMinCheckBox, 0, SpringLayout.SOUTH, yMinTextField);

        limitsLayout.putConstraint(SpringLayout.EAST, yMaxLabel, -5, SpringLayout.WEST, yMaxTextField);
        limitsLayout.putConstraint(SpringLayout.NORTH, yMaxLabel, 0, SpringLayout.NORTH, yMaxTextField);
        limitsLayout.putConstraint(SpringLayout.SOUTH, yMaxLabel, 0, SpringLayout.SOUTH, yMaxTextField);
        limitsLayout.putConstraint(SpringLayout.WEST, yMaxTextField, 60, SpringLayout.WEST, limitsPanel);
        // Rows are stacked 5 px apart, and a 10 px gap separates the Y pair from the X pair.
        limitsLayout.putConstraint(SpringLayout.NORTH, yMaxTextField, 5, SpringLayout.SOUTH, yMinTextField);
        limitsLayout.putConstraint(SpringLayout.WEST, autoYMaxCheckBox, 5, SpringLayout.EAST, yMaxTextField);
        limitsLayout.putConstraint(SpringLayout.NORTH, autoYMaxCheckBox, 0, SpringLayout.NORTH, yMaxTextField);
        limitsLayout.putConstraint(SpringLayout.SOUTH, autoYMaxCheckBox, 0, SpringLayout.SOUTH, yMaxTextField);

        limitsLayout.putConstraint(SpringLayout.EAST, xMinLabel, -5, SpringLayout.WEST, xMinTextField);
        limitsLayout.putConstraint(SpringLayout.NORTH, xMinLabel, 0, SpringLayout.NORTH, xMinTextField);
        limitsLayout.putConstraint(SpringLayout.SOUTH, xMinLabel, 0, SpringLayout.SOUTH, xMinTextField);
        limitsLayout.putConstraint(SpringLayout.WEST, xMinTextField, 60, SpringLayout.WEST, limitsPanel);
        limitsLayout.putConstraint(SpringLayout.NORTH, xMinTextField, 10, SpringLayout.SOUTH, yMaxTextField);

        limitsLayout.putConstraint(SpringLayout.EAST, xMaxLabel, -5, SpringLayout.WEST, xMaxTextField);
        limitsLayout.putConstraint(SpringLayout.NORTH, xMaxLabel, 0, SpringLayout.NORTH, xMaxTextField);
        limitsLayout.putConstraint(SpringLayout.SOUTH, xMaxLabel, 0, SpringLayout.SOUTH, xMaxTextField);
        limitsLayout.putConstraint(SpringLayout.WEST, xMaxTextField, 60, SpringLayout.WEST, limitsPanel);
        limitsLayout.putConstraint(SpringLayout.NORTH, xMaxTextField, 5, SpringLayout.SOUTH, xMinTextField);

        SpringLayout renderersLayout = new SpringLayout();
        JPanel renderersPanel = new JPanel();
        renderersPanel.setBorder(BorderFactory.createTitledBorder("Renderers"));
        renderersPanel.setLayout(renderersLayout);
        renderersPanel.add(dataLabel);
        renderersPanel.add(renderersComboBox);

        renderersLayout.putConstraint(SpringLayout.EAST, dataLabel, -5, SpringLayout.WEST, renderersComboBox);
        renderersLayout.putConstraint(SpringLayout.NORTH, dataLabel, 0, SpringLayout.NORTH, renderersComboBox);
        renderersLayout.putConstraint(SpringLayout.SOUTH, dataLabel, 0, SpringLayout.SOUTH, renderersComboBox);
        // The same 60 px left offset is used here as in the other panels, so the controls in every
        // tab line up.
        renderersLayout.putConstraint(SpringLayout.WEST, renderersComboBox, 60, SpringLayout.WEST, renderersPanel);
        renderersLayout.putConstraint(SpringLayout.NORTH, renderersComboBox, 5, SpringLayout.NORTH, renderersPanel);

        SpringLayout chartOptionsLayout = new SpringLayout();
        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        optionsPanel.setLayout(chartOptionsLayout);
        optionsPanel.add(legendCheckBox);

        chartOptionsLayout.putConstraint(SpringLayout.WEST, legendCheckBox, 10, SpringLayout.WEST, optionsPanel);
        chartOptionsLayout.putConstraint(SpringLayout.NORTH, legendCheckBox, 5, SpringLayout.NORTH, optionsPanel);

        JPanel eventsPanel = new JPanel();
        eventsPanel.setBorder(BorderFactory.createTitledBorder("Events"));
        eventsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        eventsPanel.add(event0ToggleButton);
        eventsPanel.add(event1ToggleButton);
        eventsPanel.add(event2ToggleButton);
        eventsPanel.add(event3ToggleButton);
        eventsPanel.add(event4ToggleButton);
        eventsPanel.add(event5ToggleButton);

        SpringLayout binsLayout = new SpringLayout();
        JPanel binsPanel = new JPanel();
        binsPanel.setBorder(BorderFactory.createTitledBorder("Bins"));
        binsPanel.setLayout(binsLayout);
        binsPanel.add(intervalLabel);
        binsPanel.add(binIntervalSpinner);
        binsPanel.add(nsLabel);

        binsLayout.putConstraint(SpringLayout.EAST, intervalLabel, -5, SpringLayout.WEST, binIntervalSpinner);
        binsLayout.putConstraint(SpringLayout.NORTH, intervalLabel, 0, SpringLayout.NORTH, binIntervalSpinner);
        binsLayout.putConstraint(SpringLayout.SOUTH, intervalLabel, 0, SpringLayout.SOUTH, binIntervalSpinner);
        binsLayout.putConstraint(SpringLayout.WEST, binIntervalSpinner, 60, SpringLayout.WEST, binsPanel);
        binsLayout.putConstraint(SpringLayout.NORTH, binIntervalSpinner, 5, SpringLayout.NORTH, binsPanel);
        binsLayout.putConstraint(SpringLayout.WEST, nsLabel, 5, SpringLayout.EAST, binIntervalSpinner);
        binsLayout.putConstraint(SpringLayout.NORTH, nsLabel, 0, SpringLayout.NORTH, binIntervalSpinner);
        binsLayout.putConstraint(SpringLayout.SOUTH, nsLabel, 0, SpringLayout.SOUTH, binIntervalSpinner);

        SpringLayout sampleOptionsLayout = new SpringLayout();
        JPanel sampleEventsPanel = new JPanel();
        sampleEventsPanel.setLayout(sampleOptionsLayout);
        sampleEventsPanel.add(eventsPanel);
        sampleEventsPanel.add(binsPanel);

        sampleOptionsLayout.putConstraint(SpringLayout.WEST, eventsPanel, 5, SpringLayout.WEST, sampleEventsPanel);
        sampleOptionsLayout.putConstraint(SpringLayout.NORTH, eventsPanel, 5, SpringLayout.NORTH, sampleEventsPanel);
        sampleOptionsLayout.putConstraint(SpringLayout.EAST, eventsPanel, -5, SpringLayout.EAST, sampleEventsPanel);
        // The events panel is a fixed 70 px tall (from 5 to 75 px below the top). The bins panel
        // takes whatever height remains, down to 5 px above the bottom.
        sampleOptionsLayout.putConstraint(SpringLayout.SOUTH, eventsPanel, 75, SpringLayout.NORTH, sampleEventsPanel);
        sampleOptionsLayout.putConstraint(SpringLayout.WEST, binsPanel, 5, SpringLayout.WEST, sampleEventsPanel);
        sampleOptionsLayout.putConstraint(SpringLayout.NORTH, binsPanel, 5, SpringLayout.SOUTH, eventsPanel);
        sampleOptionsLayout.putConstraint(SpringLayout.EAST, binsPanel, -5, SpringLayout.EAST, sampleEventsPanel);
        sampleOptionsLayout.putConstraint(SpringLayout.SOUTH, binsPanel, -5, SpringLayout.SOUTH, sampleEventsPanel);

        SpringLayout chartLayout = new SpringLayout();
        JPanel chartPanel = new JPanel();
        chartPanel.setLayout(chartLayout);
        chartPanel.add(limitsPanel);
        chartPanel.add(renderersPanel);
        chartPanel.add(optionsPanel);

        chartLayout.putConstraint(SpringLayout.WEST, limitsPanel, 5, SpringLayout.WEST, chartPanel);
        chartLayout.putConstraint(SpringLayout.NORTH, limitsPanel, 5, SpringLayout.NORTH, chartPanel);
        chartLayout.putConstraint(SpringLayout.EAST, limitsPanel, -5, SpringLayout.EAST, chartPanel);
        // Limits gets a fixed height: its top is at 5 px and its bottom at 145 px, so 140 px.
        // Renderers sits 5 px below it and ends 70 px below it, so 65 px tall. Options stretches
        // to 5 px above the bottom of the tab.
        chartLayout.putConstraint(SpringLayout.SOUTH, limitsPanel, 145, SpringLayout.NORTH, chartPanel);
        chartLayout.putConstraint(SpringLayout.WEST, renderersPanel, 5, SpringLayout.WEST, chartPanel);
        chartLayout.putConstraint(SpringLayout.NORTH, renderersPanel, 5, SpringLayout.SOUTH, limitsPanel);
        chartLayout.putConstraint(SpringLayout.EAST, renderersPanel, -5, SpringLayout.EAST, chartPanel);
        chartLayout.putConstraint(SpringLayout.SOUTH, renderersPanel, 70, SpringLayout.SOUTH, limitsPanel);
        chartLayout.putConstraint(SpringLayout.WEST, optionsPanel, 5, SpringLayout.WEST, chartPanel);
        chartLayout.putConstraint(SpringLayout.NORTH, optionsPanel, 5, SpringLayout.SOUTH, renderersPanel);
        chartLayout.putConstraint(SpringLayout.EAST, optionsPanel, -5, SpringLayout.EAST, chartPanel);
        chartLayout.putConstraint(SpringLayout.SOUTH, optionsPanel, -5, SpringLayout.SOUTH, chartPanel);

        // Tab index 0 is "Data" and index 1 is "Chart". ComponentListen selects index 1 as well,
        // so reordering the addTab calls changes which tab opens in both places.
        tabbedPane = new JTabbedPane();
        tabbedPane.setFocusable(false);
        tabbedPane.addTab("Data", sampleEventsPanel);
        tabbedPane.addTab("Chart", chartPanel);
        tabbedPane.setSelectedIndex(1);

        SpringLayout dialogLayout = new SpringLayout();
        getContentPane().setLayout(dialogLayout);
        getContentPane().add(tabbedPane);
        getContentPane().add(submitButton);
        getContentPane().add(validationLabel);
        // A fixed preferred size of 350 x 370 for the content pane sets the size that pack() uses.
        // The dialog cannot be resized, so the fixed panel heights above always fit inside this
        // space.
        getContentPane().setPreferredSize(new Dimension(350, 370));

        dialogLayout.putConstraint(SpringLayout.NORTH, tabbedPane, 0, SpringLayout.NORTH, getContentPane());
        dialogLayout.putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, getContentPane());
        dialogLayout.putConstraint(SpringLayout.EAST, tabbedPane, 0, SpringLayout.EAST, getContentPane());
        // The submit button is pinned 5 px from the bottom-left corner. The tab pane fills
        // everything above it, less a 5 px gap.
        dialogLayout.putConstraint(SpringLayout.SOUTH, tabbedPane, -5, SpringLayout.NORTH, submitButton);
        dialogLayout.putConstraint(SpringLayout.WEST, submitButton, 5, SpringLayout.WEST, getContentPane());
        dialogLayout.putConstraint(SpringLayout.SOUTH, submitButton, -5, SpringLayout.SOUTH, getContentPane());
        dialogLayout.putConstraint(SpringLayout.NORTH, validationLabel, 0, SpringLayout.NORTH, submitButton);
        dialogLayout.putConstraint(SpringLayout.WEST, validationLabel, 5, SpringLayout.EAST, submitButton);
        dialogLayout.putConstraint(SpringLayout.EAST, validationLabel, -5, SpringLayout.EAST, getContentPane());
        dialogLayout.putConstraint(SpringLayout.SOUTH, validationLabel, -5, SpringLayout.SOUTH, getContentPane());

        // The dialog listens to its own show events so that each opening starts on the Chart tab.
        addComponentListener(new ComponentListen());
        setAlwaysOnTop(false);
        // Closing only hides the dialog, so entered values and toggle states survive until the
        // next time it is shown.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(false);
        // Because the dialog is modal, setVisible(true) blocks the calling code until the dialog
        // is hidden again.
        setModal(true);
        // The path is resolved relative to this class's package directory. The image must be
        // present there, or the icon cannot be built.
        setIconImage(new ImageIcon(getClass().getResource("Graphics/fermi_icon.gif")).getImage());
        // pack() runs last so that it sizes the dialog from the preferred size set above, after
        // every component has been added.
        pack();
    }

    public JCheckBox getAutoYMaxCheckBox() {
        return autoYMaxCheckBox;
    }

    public JCheckBox getAutoYMinCheckBox() {
        return autoYMinCheckBox;
    }

    public JSpinner getBinIntervalSpinner() {
        return binIntervalSpinner;
    }

    /**
     * Returns the same combo box as getRenderersComboBox. The selected item is an Integer renderer
     * code, not its display text.
     */
    public JComboBox getDataRenderersComboBox() {
        return renderersComboBox;
    }

    /**
     * Builds a new array on each call but fills it with the shared button instances, in display
     * order, so index 0 is the leftmost button.
     */
    public JToggleButton[] getEventToggleButtons() {
        JToggleButton [] eventToggleButtons = { event0ToggleButton, event1ToggleButton, event2ToggleButton, event3ToggleButton, event4ToggleButton, event5ToggleButton };
        return eventToggleButtons;
    }

    public JCheckBox getLegendCheckBox() {
        return legendCheckBox;
    }

    public JComboBox getRenderersComboBox() {
        return renderersComboBox;
    }

    public JButton getSubmitButton() {
        return submitButton;
    }

    public JLabel getValidationLabel() {
        return validationLabel;
    }

    public JFormattedTextField getXMaxTextField() {
        return xMaxTextField;
    }

    public JFormattedTextField getXMinTextField() {
        return xMinTextField;
    }

    public JFormattedTextField getYMaxTextField() {
        return yMaxTextField;
    }

    public JFormattedTextField getYMinTextField() {
        return yMinTextField;
    }

    /**
     * Reacts only to action events, which come from user clicks or doClick. Calling setSelected on
     * a checkbox in code fires no action event, so a caller that does this must also set the
     * matching text field's enabled state itself.
     */
    private class ActionListen extends AbstractAction {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(ActionEvent event) {
            // The cast to JCheckBox holds because these two commands are set only on the Auto
            // checkboxes. A selected Auto disables its field; clearing Auto enables the field
            // again.
            if (event.getActionCommand().equals("AUTO_Y_MIN"))
                yMinTextField.setEnabled(!((JCheckBox)event.getSource()).isSelected());
            else if (event.getActionCommand().equals("AUTO_Y_MAX"))
                yMaxTextField.setEnabled(!((JCheckBox)event.getSource()).isSelected());
        }
    }

    /**
     * componentShown runs every time the dialog becomes visible, so any tab the user switched to
     * is reset on reopening.
     */
    private class ComponentListen extends ComponentAdapter {
        private static final long serialVersionUID = 1L;

        @Override
        public void componentShown(ComponentEvent event) {
            tabbedPane.setSelectedIndex(1);
        }
    }

    /**
     * A single label instance is reused for every cell. setOpaque(true) is needed because a label
     * is transparent by default, and without it the selection background would not be painted.
     */
    private class RenderersComboBoxCellRenderer extends JLabel implements ListCellRenderer {
        private static final long serialVersionUID = 1L;

        public RenderersComboBoxCellRenderer() {
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The value is unboxed into a code, and each of the six codes in the combo model has a
            // case here. Because the label is reused, a code with no case would keep whatever text
            // was set last.
            switch ((Integer)value) {
                case 1:
                    setText("Line");
                break;

                case 2:
                    setText("Line, Points");
                break;

                case 3:
                    setText("Points");
                break;

                case 4:
                    setText("Bars");
                break;

                case 6:
                    setText("Area");
                break;

                case 8:
                    setText("Stairs");
                break;
            }

            // The selected item takes the list's selection colour, and the others use white to
            // match the combo box background.
            if (isSelected)
                setBackground(list.getSelectionBackground());
            else
                setBackground(Color.WHITE);

            // The 5 px empty left border matches the 5 px left margin given to the text fields.
            setFont(new Font("Arial", Font.PLAIN, 12));
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            return this;
        }
    }

}
