/*
 * Builds a modal settings dialog with two tabs, "Data" and "Chart", and hands its widgets to
 * callers through getters, so callers read and write the settings straight from the Swing
 * components. The constructor creates every control, groups the controls into titled panels placed
 * with SpringLayout, adds the panels to the tabs, and sizes the window with pack(). ActionListen
 * keeps enablement consistent: an Auto check box disables its limit field, and choosing any fit
 * type other than Loess disables the bandwidth spinner. ComponentListen returns the view to the
 * Data tab each time the dialog is shown. The two cell renderers turn the combo-box items into
 * display text; renderer types are stored as Integer codes that map to names such as Line or Bars.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * <code>APSetupDialog</code> is the setup dialog used to configure ArrayPlotter variables. <code>APSetupDialog</code> extends the javax.swing.JDialog class.
 * <p>
 * ArrayPlotter - Facilities for real-time dashboard data acquisition, display and analysis.
 *
 */
class APSetupDialog extends JDialog {
	
      /** Version ID used in object serialization. */
      private static final long serialVersionUID = 1L;

      /**
       * Y-axis limit entry fields. Each one is disabled while its matching Auto check box is
       * selected (see ActionListen) and accepts only text its NumberFormatter can parse.
       */
      private final JFormattedTextField yMinTextField;
      private final JFormattedTextField yMaxTextField;
      
      /**
       * Five free-text request entries, index 0 to 4, shown next to the labels "1:" to "5:" and
       * returned together, in that order, by getDataRequestTextFields.
       */
      private final JTextField dataRequest0TextField;
      private final JTextField dataRequest1TextField;
      private final JTextField dataRequest2TextField;
      private final JTextField dataRequest3TextField;
      private final JTextField dataRequest4TextField;
      
      /**
       * No listener is attached to this button within this class; getSubmitButton exposes it so
       * callers can add their own.
       */
      private final JButton submitButton;
      /**
       * Red message area to the right of Submit. It starts empty and stretches to the dialog's
       * right edge.
       */
      private final JLabel validationLabel;
      /**
       * Each Auto check box carries an action command string (AUTO_Y_MIN and so on) that
       * ActionListen matches to decide which limit field to enable or disable.
       */
      private JCheckBox autoYMinCheckBox;
      private JCheckBox autoYMaxCheckBox;
      /**
       * X-axis limit fields. They are built like the Y fields, but X Min also gets a lower bound
       * of 0.0.
       */
      private JFormattedTextField xMinTextField;
      private JCheckBox autoXMinCheckBox;
      private JFormattedTextField xMaxTextField;
      private JCheckBox autoXMaxCheckBox;
      /**
       * Kept as a field so ComponentListen can reset the selected tab when the dialog is shown
       * again.
       */
      private JTabbedPane tabbedPane;
      private JCheckBox legendCheckBox;      
      /**
       * Integer spinner with a range of 1 to 15, starting at 5.
       */
      private JSpinner maxSampleRateSpinner;
      /**
       * Both renderer combo boxes hold Integer codes, not strings. getSelectedItem therefore
       * returns an Integer, and RenderersComboBoxCellRenderer turns each code into its visible
       * label.
       */
      private JComboBox dataRenderersComboBox;
      private JComboBox fitRenderersComboBox;      
      /**
       * The "Visible" check boxes start selected and have no listener in this class.
       */
      private JCheckBox dataRenderersCheckBox;
      private JCheckBox fitRenderersCheckBox; 
      
      /**
       * Holds the Strings "Loess" and "Linear"; the bandwidth spinner below is enabled only while
       * Loess is selected.
       */
      private JComboBox fitAlgorithmsComboBox;
      private JSpinner  fitAlgorithmsBandwidthSpinner;
      
      /**
       * Constructs a new <code>APSetupDialog</code> object.
       *
       */      
      public APSetupDialog(JFrame parent) {
              
            // The frame becomes the dialog's owner; because setModal(true) is called later,
            // showing the dialog blocks input to the rest of the application until it is hidden.
            super(parent);
			        
            // Set the limit text field formatters.
            NumberFormat numberFormatter = NumberFormat.getNumberInstance();
            // Values are shown with at least one decimal, so 5 appears as "5.0" and 2.75 stays
            // "2.75". This one NumberFormat object is shared by all four limit formatters.
            numberFormatter.setMinimumFractionDigits(1);
            
            // Create the limit text field and label components.
            JLabel yMinLabel = new JLabel("Y Min:");
            yMinLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            
            // Rejecting invalid edits means a keystroke that would leave text the format cannot
            // parse is refused, so the field never shows an unparsable number. Overwrite mode off
            // makes typing insert characters rather than replace them.
            NumberFormatter textFieldFormatter = new NumberFormatter(numberFormatter);
            textFieldFormatter.setAllowsInvalid(false);
            textFieldFormatter.setOverwriteMode(false);
            
            // The same formatter serves the default, display and edit states, so the field shows
            // and parses values the same way whether or not it has focus.
            yMinTextField = new JFormattedTextField(new DefaultFormatterFactory(textFieldFormatter,
                                                    textFieldFormatter, textFieldFormatter));
                                                    
            // Ten columns set the preferred width that the layout uses; the 5 px left margin keeps
            // the text off the border.
            yMinTextField.setColumns(10);
            yMinTextField.setMargin(new Insets(0, 5, 0, 0));
                                                    
            // The box starts unselected, so Y Min starts enabled. A user click fires ActionListen
            // with the command AUTO_Y_MIN.
            autoYMinCheckBox = new JCheckBox("Auto");
            autoYMinCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
            // Changing the box in code with setSelected fires no ActionEvent, so the matching text
            // field's enabled state would then have to be set by the caller.
            autoYMinCheckBox.setActionCommand("AUTO_Y_MIN");
            // Every check box gets its own ActionListen instance. The instances hold no state and
            // act only on the dialog's fields.
            autoYMinCheckBox.addActionListener(new ActionListen());
            
            JLabel yMaxLabel = new JLabel("Y Max:");
            yMaxLabel.setFont(new Font("Arial", Font.PLAIN, 12));
                                                          
            // A new NumberFormatter is built for each field, while the underlying NumberFormat
            // stays shared.
            textFieldFormatter = new NumberFormatter(numberFormatter);
            textFieldFormatter.setAllowsInvalid(false);
            textFieldFormatter.setOverwriteMode(false);
            
            yMaxTextField = new JFormattedTextField(new DefaultFormatterFactory(textFieldFormatter,
                                                    textFieldFormatter, textFieldFormatter));
                                                    
            yMaxTextField.setColumns(10);
            yMaxTextField.setMargin(new Insets(0, 5, 0, 0));
            
            autoYMaxCheckBox = new JCheckBox("Auto");
            autoYMaxCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
            autoYMaxCheckBox.setActionCommand("AUTO_Y_MAX");
            autoYMaxCheckBox.addActionListener(new ActionListen());
            
            JLabel xMinLabel = new JLabel("X Min:");
            xMinLabel.setFont(new Font("Arial", Font.PLAIN, 12));
                                                   
            textFieldFormatter = new NumberFormatter(numberFormatter);
            textFieldFormatter.setAllowsInvalid(false);
            textFieldFormatter.setOverwriteMode(false);
			// Only X Min has a lower bound. Because invalid edits are refused, a value below 0.0,
			// such as -1.0, cannot be entered here, while the Y fields and X Max accept negatives.
			textFieldFormatter.setMinimum(0.0);
            
            xMinTextField = new JFormattedTextField(new DefaultFormatterFactory(textFieldFormatter,
                                                    textFieldFormatter, textFieldFormatter));
                                                    
            xMinTextField.setColumns(10);
            xMinTextField.setMargin(new Insets(0, 5, 0, 0));
            
            autoXMinCheckBox = new JCheckBox("Auto");
            autoXMinCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
            autoXMinCheckBox.setActionCommand("AUTO_X_MIN");
            autoXMinCheckBox.addActionListener(new ActionListen());
            
            JLabel xMaxLabel = new JLabel("X Max:");
            xMaxLabel.setFont(new Font("Arial", Font.PLAIN, 12));
                                                   
            textFieldFormatter = new NumberFormatter(numberFormatter);
            textFieldFormatter.setAllowsInvalid(false);
            textFieldFormatter.setOverwriteMode(false);
            
            xMaxTextField = new JFormattedTextField(new DefaultFormatterFactory(textFieldFormatter,
                                                    textFieldFormatter, textFieldFormatter));
                                                    
            xMaxTextField.setColumns(10);
            xMaxTextField.setMargin(new Insets(0, 5, 0, 0));
            
            autoXMaxCheckBox = new JCheckBox("Auto");
            autoXMaxCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
            autoXMaxCheckBox.setActionCommand("AUTO_X_MAX");
            autoXMaxCheckBox.addActionListener(new ActionListen());
            
            // Create the renderer components. The items are renderer type codes
            // (see RenderersComboBoxCellRenderer for their labels).
            JLabel dataLabel = new JLabel("Data:");
            dataLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            
            // Items are renderer codes in display order, so the list reads Line; Line, Points; the
            // code-12 line label; Points; Bars; Area; Stairs.
            dataRenderersComboBox = new JComboBox(new Integer[] { 1,
                                                                  2,
                                                                  12,
                                                                  3,
                                                                  4,
                                                                  6,
                                                                  8 });
            // Selection is by value, not by index: 3 autoboxes to Integer 3, which equals the item
            // 3, so the data renderer starts as Points.
            dataRenderersComboBox.setSelectedItem(3); 
            // Not focusable, so the box never takes keyboard focus and is driven with the mouse.
            dataRenderersComboBox.setFocusable(false);  
            dataRenderersComboBox.setBackground(Color.WHITE);       
            dataRenderersComboBox.setRenderer(new RenderersComboBoxCellRenderer());
            // The editor component is displayed only if the box is made editable; it gets the same
            // font and also takes no focus.
            dataRenderersComboBox.getEditor().getEditorComponent().setFocusable(false);
            dataRenderersComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
            dataRenderersComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
            
            dataRenderersCheckBox = new JCheckBox("Visible");
            dataRenderersCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
            // Starts selected, so data is shown as visible by default.
            dataRenderersCheckBox.setSelected(true);
            
            JLabel fitLabel = new JLabel("Fit:");
            fitLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            
            fitRenderersComboBox = new JComboBox(new Integer[] { 1,
                                                                  2,
                                                                  12,
                                                                  3,
                                                                  4,
                                                                  6,
                                                                  8 });
            // Value 1 selects the Line entry, so the fit starts drawn as a line.
            fitRenderersComboBox.setSelectedItem(1); 
            fitRenderersComboBox.setFocusable(false);  
            fitRenderersComboBox.setBackground(Color.WHITE);       
            fitRenderersComboBox.setRenderer(new RenderersComboBoxCellRenderer());
            fitRenderersComboBox.getEditor().getEditorComponent().setFocusable(false);
            fitRenderersComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
            fitRenderersComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
            
            fitRenderersCheckBox = new JCheckBox("Visible");
            fitRenderersCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
            // Starts selected, like the data Visible box.
            fitRenderersCheckBox.setSelected(true);
            
            // Create the option check box components.
            legendCheckBox = new JCheckBox("Legend");
            legendCheckBox.setFont(new Font("Arial", Font.PLAIN, 12));
            // The legend option starts on.
            legendCheckBox.setSelected(true);
            
            // Create DRF request text field components.
            JLabel request1Label = new JLabel("1:");
            request1Label.setFont(new Font("Arial", Font.PLAIN, 12));
            
            // No column count is set. The field's width comes from the requests-panel constraints,
            // which stretch it from 60 px to 10 px short of the panel's right edge.
            dataRequest0TextField = new JTextField();
            dataRequest0TextField.setMargin(new Insets(0, 5, 0, 0));
            
            JLabel request2Label = new JLabel("2:");
            request2Label.setFont(new Font("Arial", Font.PLAIN, 12));
            
            dataRequest1TextField = new JTextField();
            dataRequest1TextField.setMargin(new Insets(0, 5, 0, 0));
            
            JLabel request3Label = new JLabel("3:");
            request3Label.setFont(new Font("Arial", Font.PLAIN, 12));
            
            dataRequest2TextField = new JTextField();
            dataRequest2TextField.setMargin(new Insets(0, 5, 0, 0));
            
            JLabel request4Label = new JLabel("4:");
            request4Label.setFont(new Font("Arial", Font.PLAIN, 12));
            
            dataRequest3TextField = new JTextField();
            dataRequest3TextField.setMargin(new Insets(0, 5, 0, 0));
            
            JLabel request5Label = new JLabel("5:");
            request5Label.setFont(new Font("Arial", Font.PLAIN, 12));
            
            dataRequest4TextField = new JTextField();
            dataRequest4TextField.setMargin(new Insets(0, 5, 0, 0));
            
            // Create the sample rate panel components.
            JLabel maxRateLabel = new JLabel("Max:");
            maxRateLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            
            JLabel hzLabel = new JLabel("Hz");
            hzLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            
            // Starts at 5 Hz and steps by 1 within 1 to 15. Because the model was built from ints,
            // getValue returns an Integer.
            maxSampleRateSpinner = new JSpinner(new SpinnerNumberModel(5, 1, 15, 1));
            // The spinner's text field is made non-editable below, so only the arrow buttons
            // change the value and it stays within the model bounds. The casts rely on the default
            // editor for a SpinnerNumberModel being a JSpinner.DefaultEditor.
            maxSampleRateSpinner.setFocusable(false);
            ((JSpinner.DefaultEditor) maxSampleRateSpinner.getEditor()).getTextField().setMargin(new Insets(0, 5, 0, 0));
            ((JSpinner.DefaultEditor) maxSampleRateSpinner.getEditor()).getTextField().setEditable(false);
            ((JSpinner.DefaultEditor) maxSampleRateSpinner.getEditor()).getTextField().setBackground(Color.WHITE);
            ((JSpinner.DefaultEditor) maxSampleRateSpinner.getEditor()).getTextField().setColumns(3);
            ((JSpinner.DefaultEditor) maxSampleRateSpinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
            
            // Create the fit algorithm panel components.
            JLabel typeLabel = new JLabel("Type:");
            typeLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            
            // The initial selection is set before the listener is added at the line below, so it
            // fires nothing at construction. The spinner's default enabled state already matches
            // Loess.
            fitAlgorithmsComboBox = new JComboBox(new String[]{"Loess", "Linear"});
            fitAlgorithmsComboBox.setSelectedItem("Loess");
            fitAlgorithmsComboBox.setRenderer(new FitAlgorithmsComboBoxCellRenderer());
            fitAlgorithmsComboBox.setFocusable(false);
            fitAlgorithmsComboBox.setBackground(Color.WHITE);
            fitAlgorithmsComboBox.getEditor().getEditorComponent().setFocusable(false);
            fitAlgorithmsComboBox.getEditor().getEditorComponent().setFont(new Font("Arial", Font.PLAIN, 12));
            fitAlgorithmsComboBox.setFont(new Font("Arial", Font.PLAIN, 12));
            // From here on, each selection change runs ActionListen. A combo box's action command
            // matches none of the AUTO_ strings, so the event reaches the source check there.
            fitAlgorithmsComboBox.addActionListener(new ActionListen());
			// The width is fixed at 125 px, and the height keeps whatever the box's default
			// preferred size gives.
			fitAlgorithmsComboBox.setPreferredSize(new Dimension(125, fitAlgorithmsComboBox.getPreferredSize().height));
            
            JLabel bandwidthLabel = new JLabel("Bandwith:");
            bandwidthLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            
            // Double model starting at 0.25, bounded by 0.025 and 1 and stepping by 0.025, so one
            // up click gives 0.275.
            fitAlgorithmsBandwidthSpinner = new JSpinner(new SpinnerNumberModel(0.25, 0.025, 1, 0.025));
            // Set up like the sample-rate spinner: not focusable, with a read-only white text
            // field, so it changes only through its arrows.
            fitAlgorithmsBandwidthSpinner.setFocusable(false);
            ((JSpinner.DefaultEditor) fitAlgorithmsBandwidthSpinner.getEditor()).getTextField().setMargin(new Insets(0, 5, 0, 0));
            ((JSpinner.DefaultEditor) fitAlgorithmsBandwidthSpinner.getEditor()).getTextField().setEditable(false);
            ((JSpinner.DefaultEditor) fitAlgorithmsBandwidthSpinner.getEditor()).getTextField().setBackground(Color.WHITE);
            ((JSpinner.DefaultEditor) fitAlgorithmsBandwidthSpinner.getEditor()).getTextField().setColumns(3);
            ((JSpinner.DefaultEditor) fitAlgorithmsBandwidthSpinner.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
            
            // Create the dialog button components.
            submitButton = new JButton("Submit");
            // Starts empty; text set on it later appears in red next to the Submit button.
            validationLabel = new JLabel();
            validationLabel.setFont(new Font("Arial", Font.PLAIN, 12));
            validationLabel.setForeground(Color.RED);        
            
            // Create a SpringLayout for the limits panel, add the components,
            // and set the creation parameters.
            SpringLayout panelLayout0 = new SpringLayout();
            
            // In every SpringLayout here, constraints are pixel offsets between named edges; edges
            // left unconstrained fall back to the components' preferred sizes.
            JPanel limitsPanel = new JPanel();
            limitsPanel.setBorder(BorderFactory.createTitledBorder("Limits"));
            limitsPanel.setLayout(panelLayout0);
            limitsPanel.add(yMinLabel);
            limitsPanel.add(yMinTextField);
            limitsPanel.add(autoYMinCheckBox);
            limitsPanel.add(yMaxLabel);
            limitsPanel.add(yMaxTextField);
            limitsPanel.add(autoYMaxCheckBox);
            limitsPanel.add(xMinLabel);
            limitsPanel.add(xMinTextField);
            limitsPanel.add(autoXMinCheckBox);
            limitsPanel.add(xMaxLabel);
            limitsPanel.add(xMaxTextField);
            limitsPanel.add(autoXMaxCheckBox);
            
            // Row pattern used throughout: the label's right edge sits 5 px left of its field,
            // with the label's top and bottom tied to the field so they share a height, and the
            // Auto box sits 5 px right of the field.
            panelLayout0.putConstraint(SpringLayout.EAST, yMinLabel, -5, SpringLayout.WEST, yMinTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, yMinLabel, 0, SpringLayout.NORTH, yMinTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, yMinLabel, 0, SpringLayout.SOUTH, yMinTextField);
            // Every field's left edge is fixed at 60 px, forming one column with the labels
            // right-aligned against it. A label wider than 55 px would start left of the panel's
            // edge.
            panelLayout0.putConstraint(SpringLayout.WEST, yMinTextField, 60, SpringLayout.WEST, limitsPanel);
            panelLayout0.putConstraint(SpringLayout.NORTH, yMinTextField, 5, SpringLayout.NORTH, limitsPanel);
            panelLayout0.putConstraint(SpringLayout.WEST, autoYMinCheckBox, 5, SpringLayout.EAST, yMinTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, autoYMinCheckBox, 0, SpringLayout.NORTH, yMinTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, autoYMinCheckBox, 0, SpringLayout.SOUTH, yMinTextField);
            
            panelLayout0.putConstraint(SpringLayout.EAST, yMaxLabel, -5, SpringLayout.WEST, yMaxTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, yMaxLabel, 0, SpringLayout.NORTH, yMaxTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, yMaxLabel, 0, SpringLayout.SOUTH, yMaxTextField);
            panelLayout0.putConstraint(SpringLayout.WEST, yMaxTextField, 60, SpringLayout.WEST, limitsPanel);
            // Y Max sits 5 px below Y Min.
            panelLayout0.putConstraint(SpringLayout.NORTH, yMaxTextField, 5, SpringLayout.SOUTH, yMinTextField);
            panelLayout0.putConstraint(SpringLayout.WEST, autoYMaxCheckBox, 5, SpringLayout.EAST, yMaxTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, autoYMaxCheckBox, 0, SpringLayout.NORTH, yMaxTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, autoYMaxCheckBox, 0, SpringLayout.SOUTH, yMaxTextField);
            
            panelLayout0.putConstraint(SpringLayout.EAST, xMinLabel, -5, SpringLayout.WEST, xMinTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, xMinLabel, 0, SpringLayout.NORTH, xMinTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, xMinLabel, 0, SpringLayout.SOUTH, xMinTextField);
            panelLayout0.putConstraint(SpringLayout.WEST, xMinTextField, 60, SpringLayout.WEST, limitsPanel);
            // The 10 px gap, double the other row gaps, visually separates the Y pair from the X
            // pair.
            panelLayout0.putConstraint(SpringLayout.NORTH, xMinTextField, 10, SpringLayout.SOUTH, yMaxTextField);
            panelLayout0.putConstraint(SpringLayout.WEST, autoXMinCheckBox, 5, SpringLayout.EAST, xMinTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, autoXMinCheckBox, 0, SpringLayout.NORTH, xMinTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, autoXMinCheckBox, 0, SpringLayout.SOUTH, xMinTextField);
            
            panelLayout0.putConstraint(SpringLayout.EAST, xMaxLabel, -5, SpringLayout.WEST, xMaxTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, xMaxLabel, 0, SpringLayout.NORTH, xMaxTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, xMaxLabel, 0, SpringLayout.SOUTH, xMaxTextField);
            panelLayout0.putConstraint(SpringLayout.WEST, xMaxTextField, 60, SpringLayout.WEST, limitsPanel);
            panelLayout0.putConstraint(SpringLayout.NORTH, xMaxTextField, 5, SpringLayout.SOUTH, xMinTextField);
            panelLayout0.putConstraint(SpringLayout.WEST, autoXMaxCheckBox, 5, SpringLayout.EAST, xMaxTextField);
            panelLayout0.putConstraint(SpringLayout.NORTH, autoXMaxCheckBox, 0, SpringLayout.NORTH, xMaxTextField);
            panelLayout0.putConstraint(SpringLayout.SOUTH, autoXMaxCheckBox, 0, SpringLayout.SOUTH, xMaxTextField);
            
            // Create a new SpringLayout for the renderers panel, add the components,
            // and set the creation parameters.
            SpringLayout panelLayout1 = new SpringLayout();
            
            JPanel renderersPanel = new JPanel();
            renderersPanel.setBorder(BorderFactory.createTitledBorder("Renderers"));
            renderersPanel.setLayout(panelLayout1);
            renderersPanel.add(dataLabel);
            renderersPanel.add(dataRenderersComboBox);
            renderersPanel.add(dataRenderersCheckBox);
            renderersPanel.add(fitLabel);
            renderersPanel.add(fitRenderersComboBox);
            renderersPanel.add(fitRenderersCheckBox);
            
            panelLayout1.putConstraint(SpringLayout.EAST, dataLabel, -5, SpringLayout.WEST, dataRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.NORTH, dataLabel, 0, SpringLayout.NORTH, dataRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.SOUTH, dataLabel, 0, SpringLayout.SOUTH, dataRenderersComboBox);
            // Uses the same 60 px column as the limits panel, so the fields on the Chart tab line
            // up.
            panelLayout1.putConstraint(SpringLayout.WEST, dataRenderersComboBox, 60, SpringLayout.WEST, renderersPanel);
            panelLayout1.putConstraint(SpringLayout.NORTH, dataRenderersComboBox, 5, SpringLayout.NORTH, renderersPanel);
            panelLayout1.putConstraint(SpringLayout.WEST, dataRenderersCheckBox, 5, SpringLayout.EAST, dataRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.NORTH, dataRenderersCheckBox, 0, SpringLayout.NORTH, dataRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.SOUTH, dataRenderersCheckBox, 0, SpringLayout.SOUTH, dataRenderersComboBox);
            
            panelLayout1.putConstraint(SpringLayout.EAST, fitLabel, -5, SpringLayout.WEST, fitRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.NORTH, fitLabel, 0, SpringLayout.NORTH, fitRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.SOUTH, fitLabel, 0, SpringLayout.SOUTH, fitRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.WEST, fitRenderersComboBox, 60, SpringLayout.WEST, renderersPanel);
            // The fit row sits 5 px below the data row.
            panelLayout1.putConstraint(SpringLayout.NORTH, fitRenderersComboBox, 5, SpringLayout.SOUTH, dataRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.WEST, fitRenderersCheckBox, 5, SpringLayout.EAST, fitRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.NORTH, fitRenderersCheckBox, 0, SpringLayout.NORTH, fitRenderersComboBox);
            panelLayout1.putConstraint(SpringLayout.SOUTH, fitRenderersCheckBox, 0, SpringLayout.SOUTH, fitRenderersComboBox);
            
            // Create a new SpringLayout for the options panel, add the components,
            // and set the creation parameters.
            SpringLayout panelLayout2 = new SpringLayout();
            
            JPanel optionsPanel = new JPanel();
            optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
            optionsPanel.setLayout(panelLayout2);
            optionsPanel.add(legendCheckBox);
            
            // The single legend box is placed 10 px in from the left and 5 px down from the top.
            panelLayout2.putConstraint(SpringLayout.WEST, legendCheckBox, 10, SpringLayout.WEST, optionsPanel);
            panelLayout2.putConstraint(SpringLayout.NORTH, legendCheckBox, 5, SpringLayout.NORTH, optionsPanel);
            
            // Create a new SpringLayout for the DRF requests panel, add the components,
            // and set the creation parameters.
            SpringLayout panelLayout4 = new SpringLayout();
            
            JPanel requestsPanel = new JPanel();
            requestsPanel.setBorder(BorderFactory.createTitledBorder("DRF2 Requests"));
            requestsPanel.setLayout(panelLayout4);
            requestsPanel.add(request1Label);
            requestsPanel.add(dataRequest0TextField);
            requestsPanel.add(request2Label);
            requestsPanel.add(dataRequest1TextField);
            requestsPanel.add(request3Label);
            requestsPanel.add(dataRequest2TextField);
            requestsPanel.add(request4Label);
            requestsPanel.add(dataRequest3TextField);
            requestsPanel.add(request5Label);
            requestsPanel.add(dataRequest4TextField);
            
            panelLayout4.putConstraint(SpringLayout.EAST, request1Label, -5, SpringLayout.WEST, dataRequest0TextField);
            panelLayout4.putConstraint(SpringLayout.NORTH, request1Label, 0, SpringLayout.NORTH, dataRequest0TextField);
            panelLayout4.putConstraint(SpringLayout.SOUTH, request1Label, 0, SpringLayout.SOUTH, dataRequest0TextField);
            // Pinning both sides, at 60 px and at -10 px, makes the field width equal to the panel
            // width minus 70; for example, a 330 px wide panel gives 260 px fields.
            panelLayout4.putConstraint(SpringLayout.WEST, dataRequest0TextField, 60, SpringLayout.WEST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.EAST, dataRequest0TextField, -10, SpringLayout.EAST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.NORTH, dataRequest0TextField, 5, SpringLayout.NORTH, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.EAST, request2Label, -5, SpringLayout.WEST, dataRequest1TextField);
            panelLayout4.putConstraint(SpringLayout.NORTH, request2Label, 0, SpringLayout.NORTH, dataRequest1TextField);
            panelLayout4.putConstraint(SpringLayout.SOUTH, request2Label, 0, SpringLayout.SOUTH, dataRequest1TextField);
            panelLayout4.putConstraint(SpringLayout.WEST, dataRequest1TextField, 60, SpringLayout.WEST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.EAST, dataRequest1TextField, -10, SpringLayout.EAST, requestsPanel);
            // The request rows stack 5 px apart, each below the previous field.
            panelLayout4.putConstraint(SpringLayout.NORTH, dataRequest1TextField, 5, SpringLayout.SOUTH, dataRequest0TextField);
            panelLayout4.putConstraint(SpringLayout.EAST, request3Label, -5, SpringLayout.WEST, dataRequest2TextField);
            panelLayout4.putConstraint(SpringLayout.NORTH, request3Label, 0, SpringLayout.NORTH, dataRequest2TextField);
            panelLayout4.putConstraint(SpringLayout.SOUTH, request3Label, 0, SpringLayout.SOUTH, dataRequest2TextField);
            panelLayout4.putConstraint(SpringLayout.WEST, dataRequest2TextField, 60, SpringLayout.WEST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.EAST, dataRequest2TextField, -10, SpringLayout.EAST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.NORTH, dataRequest2TextField, 5, SpringLayout.SOUTH, dataRequest1TextField);
            panelLayout4.putConstraint(SpringLayout.EAST, request4Label, -5, SpringLayout.WEST, dataRequest3TextField);
            panelLayout4.putConstraint(SpringLayout.NORTH, request4Label, 0, SpringLayout.NORTH, dataRequest3TextField);
            panelLayout4.putConstraint(SpringLayout.SOUTH, request4Label, 0, SpringLayout.SOUTH, dataRequest3TextField);
            panelLayout4.putConstraint(SpringLayout.WEST, dataRequest3TextField, 60, SpringLayout.WEST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.EAST, dataRequest3TextField, -10, SpringLayout.EAST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.NORTH, dataRequest3TextField, 5, SpringLayout.SOUTH, dataRequest2TextField);
            panelLayout4.putConstraint(SpringLayout.EAST, request5Label, -5, SpringLayout.WEST, dataRequest4TextField);
            panelLayout4.putConstraint(SpringLayout.NORTH, request5Label, 0, SpringLayout.NORTH, dataRequest4TextField);
            panelLayout4.putConstraint(SpringLayout.SOUTH, request5Label, 0, SpringLayout.SOUTH, dataRequest4TextField);
            panelLayout4.putConstraint(SpringLayout.WEST, dataRequest4TextField, 60, SpringLayout.WEST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.EAST, dataRequest4TextField, -10, SpringLayout.EAST, requestsPanel);
            panelLayout4.putConstraint(SpringLayout.NORTH, dataRequest4TextField, 5, SpringLayout.SOUTH, dataRequest3TextField);
            
            // Create a new SpringLayout for the sample rate panel, add the components,
            // and set the creation parameters.           
            SpringLayout panelLayout5 = new SpringLayout();
            
            JPanel sampleRatePanel = new JPanel();
            sampleRatePanel.setBorder(BorderFactory.createTitledBorder("Sample Rate"));
            sampleRatePanel.setLayout(panelLayout5);
            // Only the rate label, spinner and Hz label get constraints in this panel.
            sampleRatePanel.add(maxRateLabel);
            sampleRatePanel.add(hzLabel);
            sampleRatePanel.add(maxSampleRateSpinner);
            sampleRatePanel.add(typeLabel);
            sampleRatePanel.add(fitAlgorithmsComboBox);
            sampleRatePanel.add(bandwidthLabel);
            sampleRatePanel.add(fitAlgorithmsBandwidthSpinner);
            
            panelLayout5.putConstraint(SpringLayout.EAST, maxRateLabel, -5, SpringLayout.WEST, maxSampleRateSpinner);
            panelLayout5.putConstraint(SpringLayout.NORTH, maxRateLabel, 0, SpringLayout.NORTH, maxSampleRateSpinner);
            panelLayout5.putConstraint(SpringLayout.SOUTH, maxRateLabel, 0, SpringLayout.SOUTH, maxSampleRateSpinner);
            // The spinner uses the shared 60 px column, with its label right-aligned 5 px before
            // it.
            panelLayout5.putConstraint(SpringLayout.WEST, maxSampleRateSpinner, 60, SpringLayout.WEST, sampleRatePanel);
            panelLayout5.putConstraint(SpringLayout.NORTH, maxSampleRateSpinner, 5, SpringLayout.NORTH, sampleRatePanel);
            // The "Hz" unit label sits 5 px to the right of the spinner, on the same row.
            panelLayout5.putConstraint(SpringLayout.WEST, hzLabel, 5, SpringLayout.EAST, maxSampleRateSpinner);
            panelLayout5.putConstraint(SpringLayout.NORTH, hzLabel, 0, SpringLayout.NORTH, maxSampleRateSpinner);
            panelLayout5.putConstraint(SpringLayout.SOUTH, hzLabel, 0, SpringLayout.SOUTH, maxSampleRateSpinner);
            
            // Create a new SpringLayout for the fit algorithm panel, add the components,
            // and set the creation parameters.           
            SpringLayout panelLayout6 = new SpringLayout();
            
            JPanel fitAlgorithmPanel = new JPanel();
            fitAlgorithmPanel.setBorder(BorderFactory.createTitledBorder("Fit Algorithm"));
            fitAlgorithmPanel.setLayout(panelLayout6);
            // A Swing component has only one parent at a time, so these four adds move the type
            // and bandwidth controls into this panel, where the constraints below place them.
            fitAlgorithmPanel.add(typeLabel);
            fitAlgorithmPanel.add(fitAlgorithmsComboBox);
            fitAlgorithmPanel.add(bandwidthLabel);
            fitAlgorithmPanel.add(fitAlgorithmsBandwidthSpinner);
            
            panelLayout6.putConstraint(SpringLayout.EAST, typeLabel, -5, SpringLayout.WEST, fitAlgorithmsComboBox);
            panelLayout6.putConstraint(SpringLayout.NORTH, typeLabel, 0, SpringLayout.NORTH, fitAlgorithmsComboBox);
            panelLayout6.putConstraint(SpringLayout.SOUTH, typeLabel, 0, SpringLayout.SOUTH, fitAlgorithmsComboBox);
            // The type combo box starts at the 60 px column; its 125 px width comes from the
            // preferred size set earlier.
            panelLayout6.putConstraint(SpringLayout.WEST, fitAlgorithmsComboBox, 60, SpringLayout.WEST, fitAlgorithmPanel);
            panelLayout6.putConstraint(SpringLayout.NORTH, fitAlgorithmsComboBox, 5, SpringLayout.NORTH, fitAlgorithmPanel);
            panelLayout6.putConstraint(SpringLayout.EAST, bandwidthLabel, -5, SpringLayout.WEST, fitAlgorithmsBandwidthSpinner);
            panelLayout6.putConstraint(SpringLayout.NORTH, bandwidthLabel, 0, SpringLayout.NORTH, fitAlgorithmsBandwidthSpinner);
            panelLayout6.putConstraint(SpringLayout.SOUTH, bandwidthLabel, 0, SpringLayout.SOUTH, fitAlgorithmsBandwidthSpinner);
            // The bandwidth spinner is pinned 10 px from the panel's right edge and to the combo
            // box's top, so it shares that row, with its label right-aligned 5 px before it.
            panelLayout6.putConstraint(SpringLayout.EAST, fitAlgorithmsBandwidthSpinner, -10, SpringLayout.EAST, fitAlgorithmPanel);
            panelLayout6.putConstraint(SpringLayout.NORTH, fitAlgorithmsBandwidthSpinner, 0, SpringLayout.NORTH, fitAlgorithmsComboBox);
            
            // Create the data tab panel. Contains the requests, sample rate, and fit algorithm panels.
            SpringLayout panelLayout7 = new SpringLayout();
            
            JPanel dataTabPanel = new JPanel();
            dataTabPanel.setLayout(panelLayout7);
            dataTabPanel.add(requestsPanel);
            dataTabPanel.add(sampleRatePanel);
            dataTabPanel.add(fitAlgorithmPanel);
            
            // Data tab heights: requests spans 5 to 170 px (165 px tall), and sample rate runs
            // from 5 to 68 px below requests (63 px tall). Fit algorithm takes the rest.
            panelLayout7.putConstraint(SpringLayout.WEST, requestsPanel, 5, SpringLayout.WEST, dataTabPanel);
            panelLayout7.putConstraint(SpringLayout.NORTH, requestsPanel, 5, SpringLayout.NORTH, dataTabPanel);
            panelLayout7.putConstraint(SpringLayout.EAST, requestsPanel, -5, SpringLayout.EAST, dataTabPanel);
            // The bottom is measured from the tab's top, not its bottom, so the requests panel
            // keeps a fixed 165 px height whatever the tab size.
            panelLayout7.putConstraint(SpringLayout.SOUTH, requestsPanel, 170, SpringLayout.NORTH, dataTabPanel);
            panelLayout7.putConstraint(SpringLayout.WEST, sampleRatePanel, 5, SpringLayout.WEST, dataTabPanel);
            panelLayout7.putConstraint(SpringLayout.NORTH, sampleRatePanel, 5, SpringLayout.SOUTH, requestsPanel);
            panelLayout7.putConstraint(SpringLayout.EAST, sampleRatePanel, -5, SpringLayout.EAST, dataTabPanel);
            panelLayout7.putConstraint(SpringLayout.SOUTH, sampleRatePanel, 68, SpringLayout.SOUTH, requestsPanel);
            panelLayout7.putConstraint(SpringLayout.WEST, fitAlgorithmPanel, 5, SpringLayout.WEST, dataTabPanel);
            panelLayout7.putConstraint(SpringLayout.NORTH, fitAlgorithmPanel, 5, SpringLayout.SOUTH, sampleRatePanel);
            panelLayout7.putConstraint(SpringLayout.EAST, fitAlgorithmPanel, -5, SpringLayout.EAST, dataTabPanel);
            // Only this panel is tied to the tab's bottom, so it absorbs whatever height remains
            // below the two fixed-height panels.
            panelLayout7.putConstraint(SpringLayout.SOUTH, fitAlgorithmPanel, -5, SpringLayout.SOUTH, dataTabPanel);
            
            // Create the chart tab panel. Contains the limits, renderers, and options panels.
            SpringLayout panelLayout3 = new SpringLayout();
            
            JPanel chartTabPanel = new JPanel();
            chartTabPanel.setLayout(panelLayout3);
            chartTabPanel.add(limitsPanel);
            chartTabPanel.add(renderersPanel);
            chartTabPanel.add(optionsPanel);
            
            // Chart tab heights: limits spans 5 to 145 px (140 px tall), and renderers runs from 5
            // to 95 px below limits (90 px tall). Options fills the remainder down to 5 px above
            // the tab's bottom.
            panelLayout3.putConstraint(SpringLayout.WEST, limitsPanel, 5, SpringLayout.WEST, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.NORTH, limitsPanel, 5, SpringLayout.NORTH, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.EAST, limitsPanel, -5, SpringLayout.EAST, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.SOUTH, limitsPanel, 145, SpringLayout.NORTH, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.WEST, renderersPanel, 5, SpringLayout.WEST, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.NORTH, renderersPanel, 5, SpringLayout.SOUTH, limitsPanel);
            panelLayout3.putConstraint(SpringLayout.EAST, renderersPanel, -5, SpringLayout.EAST, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.SOUTH, renderersPanel, 95, SpringLayout.SOUTH, limitsPanel);
            panelLayout3.putConstraint(SpringLayout.WEST, optionsPanel, 5, SpringLayout.WEST, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.NORTH, optionsPanel, 5, SpringLayout.SOUTH, renderersPanel);
            panelLayout3.putConstraint(SpringLayout.EAST, optionsPanel, -5, SpringLayout.EAST, chartTabPanel);
            panelLayout3.putConstraint(SpringLayout.SOUTH, optionsPanel, -5, SpringLayout.SOUTH, chartTabPanel);
            
            // Create the tab pane and add the data and chart panels.
            tabbedPane = new JTabbedPane();
            // Not focusable, so arrow keys never switch tabs through focus; tabs change by
            // clicking or through ComponentListen.
            tabbedPane.setFocusable(false);
            // Data is added first and becomes index 0, the index that ComponentListen selects on
            // each show.
            tabbedPane.addTab("Data", dataTabPanel);
            tabbedPane.addTab("Chart", chartTabPanel);
            
            // Create a SpringLayout to manage the main contentPane, add
            // the components, and set layout parameters. 
            SpringLayout contentPaneLayout = new SpringLayout();
            getContentPane().setLayout(contentPaneLayout);
            getContentPane().add(tabbedPane);
            getContentPane().add(submitButton);
            getContentPane().add(validationLabel);
            // This preferred size is what pack() sizes the window around. The fixed panel heights
            // inside the tabs are chosen to fit within it.
            getContentPane().setPreferredSize(new Dimension(350, 370));
            
            contentPaneLayout.putConstraint(SpringLayout.NORTH, tabbedPane, 0, SpringLayout.NORTH, getContentPane());
            contentPaneLayout.putConstraint(SpringLayout.WEST, tabbedPane, 0, SpringLayout.WEST, getContentPane());
            contentPaneLayout.putConstraint(SpringLayout.EAST, tabbedPane, 0, SpringLayout.EAST, getContentPane());
            // The tab pane fills from the top down to 5 px above the Submit button, whose height
            // comes from its preferred size and which is pinned 5 px above the bottom.
            contentPaneLayout.putConstraint(SpringLayout.SOUTH, tabbedPane, -5, SpringLayout.NORTH, submitButton);
            contentPaneLayout.putConstraint(SpringLayout.WEST, submitButton, 5, SpringLayout.WEST, getContentPane());
            contentPaneLayout.putConstraint(SpringLayout.SOUTH, submitButton, -5, SpringLayout.SOUTH, getContentPane());
            // The validation label shares the button's top and bottom edges and stretches to 5 px
            // from the right edge; a message too long for that width is shortened by the label.
            contentPaneLayout.putConstraint(SpringLayout.NORTH, validationLabel, 0, SpringLayout.NORTH, submitButton);
            contentPaneLayout.putConstraint(SpringLayout.WEST, validationLabel, 5, SpringLayout.EAST, submitButton);
            contentPaneLayout.putConstraint(SpringLayout.EAST, validationLabel, -5, SpringLayout.EAST, getContentPane());
            contentPaneLayout.putConstraint(SpringLayout.SOUTH, validationLabel, -5, SpringLayout.SOUTH, getContentPane());
            
            // Add the component listener
            addComponentListener(new ComponentListen());
            
            // Set various properties.
            setAlwaysOnTop(false);
            // Closing the window hides it instead of disposing it, so the same instance and all
            // its widget values survive to the next show.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            // The dialog cannot be resized, so the fixed panel heights above stay matched to the
            // 350 x 370 content area.
            setResizable(false);
            // With modality on, a call to setVisible(true) does not return to its caller until the
            // dialog is hidden again.
            setModal(true);
            // getResource resolves the path relative to this class's package. If the icon file is
            // not on the classpath there, building the ImageIcon fails and the constructor throws.
            setIconImage(new ImageIcon(this.getClass().getResource("Graphics/fermi_icon.gif")).getImage());
              
            // Set the size of the dialog so that all components fit.
            pack();
      }
	  
	  
      /**
       * Returns a reference to the dialog fit algorithm type combo box.
       *
       * @return a reference to the dialog fit algorithm type combo box. 
       */
      public JComboBox getFitAlgorithmsComboBox() {
            
            // The selection is a String, "Loess" or "Linear". Changing it, in code or by the user,
            // fires ActionListen, which updates the bandwidth spinner's enabled state.
            return fitAlgorithmsComboBox;
      }
      
      
      /**
       * Returns a reference to the dialog fit algorithm band width spinner.
       *
       * @return a reference to the dialog fit algorithm band width spinner.
       */
      public JSpinner getFitAlgorithmsBandwidthSpinner() {
            
            // Its value is a Double within 0.025 to 1. Disabling it for Linear leaves the value
            // unchanged, so getValue still returns the last bandwidth.
            return fitAlgorithmsBandwidthSpinner;
      }
      
      
      /**
       * Returns a reference to the dialog Auto X Max check box.
       *
       * @return a reference to the dialog Auto X Max check box.
       */
      public JCheckBox getAutoXMaxCheckBox() {
            
            // Selecting this box in code does not fire ActionListen, so X Max's enabled state is
            // not updated automatically in that case.
            return autoXMaxCheckBox;
      }
      
      
      /**
       * Returns a reference to the dialog Auto X Min check box.
       *
       * @return a reference to the dialog Auto X Min check box.
       */
      public JCheckBox getAutoXMinCheckBox() {
            
            // When checked through the user interface, it disables X Min through ActionListen.
            return autoXMinCheckBox;
      }
      
      
      /**
       * Returns a reference to the dialog Auto Y Max check box.
       *
       * @return a reference to the dialog Auto Y Max check box.
       */
      public JCheckBox getAutoYMaxCheckBox() {
            
            // When checked through the user interface, it disables Y Max through ActionListen.
            return autoYMaxCheckBox;
      }
      
      
      /**
       * Returns a reference to the dialog Auto Y Min check box.
       *
       * @return a reference to the dialog Auto Y Min check box.
       */
      public JCheckBox getAutoYMinCheckBox() {
            
            // When checked through the user interface, it disables Y Min through ActionListen.
            return autoYMinCheckBox;
      }
      
      
      /**
       * Returns a reference to the dialog data renderer visible check box.
       *
       * @return a reference to the dialog data renderer visible check box.
       */
      public JCheckBox getDataRenderersCheckBox() {
            
            // Starts selected; nothing in this class reacts to its changes.
            return dataRenderersCheckBox;
      }
      
      
      /**
       * Returns a reference to the data renderers combo box.
       *
       * @return a reference to the data renderers combo box.
       */
      public JComboBox getDataRenderersComboBox() {
            
            // getSelectedItem returns one of the Integer renderer codes. On this non-editable box,
            // setSelectedItem with a code not in the list leaves the selection unchanged.
            return dataRenderersComboBox;
      }
      
      
      /**
       * Returns the dialog data request text fields.
       *
       * @return a new array holding the five dialog data request text fields, in order.
       */
      public JTextField[] getDataRequestTextFields() {
            
            // A new array is built on each call, so changing the array does not affect the dialog,
            // but its elements are the live text fields. Index 0 is the field labelled "1:".
            return new JTextField[] { dataRequest0TextField,
                                      dataRequest1TextField,
                                      dataRequest2TextField,
                                      dataRequest3TextField,
                                      dataRequest4TextField };
      }
      
            
      /**
       * Returns a reference to the dialog fit line visible check box.
       *
       * @return a reference to the dialog fit line visible check box.
       */
      public JCheckBox getFitRenderersCheckBox() {
            
            // Starts selected; nothing in this class reacts to its changes.
            return fitRenderersCheckBox;
      }
      
  
      /**
       * Returns a reference to the fit renderers combo box.
       *
       * @return a reference to the fit renderers combo box.
       */
      public JComboBox getFitRenderersComboBox() {
            
            // Returns Integer codes, like the data renderers box, and starts at code 1 (Line).
            return fitRenderersComboBox;
      }


      /**
       * Returns a reference to the dialog legend check box.
       *
       * @return a reference to the dialog legend check box.
       */
      public JCheckBox getLegendCheckBox() {
            
            // Starts selected; nothing in this class reacts to its changes.
            return legendCheckBox;
      }
     
      /**
       * Returns a reference to the dialog maximum DRF2 sample rate spinner.
       *
       * @return a reference to the dialog maximum DRF2 sample rate spinner.
       */
      public JSpinner getMaxSampleRateSpinner() {
            
            // getValue returns an Integer from 1 to 15.
            return maxSampleRateSpinner;
      }
      
      
      /**
       * Returns a reference to the dialog submit button.
       *
       * @return a reference to the dialog submit button.
       */
      public JButton getSubmitButton() {
            
            // Callers attach the action that reads the other widgets through these getters.
            return submitButton;
      }
      
      
      /**
       * Returns a reference to the dialog validation label.
       *
       * @return a reference to the dialog validation label.
       */
      public JLabel getValidationLabel() {
            
            // Text set on this label appears in red to the right of Submit and is clipped to the
            // space up to the dialog's right edge.
            return validationLabel;
      }
      
      
      /**
       * Returns a reference to the dialog X Max text field.
       *
       * @return a reference to the dialog X Max text field.
       */
      public JFormattedTextField getXMaxTextField() {
            
            // getValue returns the last committed Number, or null until a value is set or
            // committed. Text still being edited in a focused field is committed only when the
            // field loses focus or Enter is pressed.
            return xMaxTextField;
      }
      
      
      /**
       * Returns a reference to the dialog X Min text field.
       *
       * @return a reference to the dialog X Min text field.
       */
      public JFormattedTextField getXMinTextField() {
            
            // This field's formatter refuses values below 0.0 while the user types.
            return xMinTextField;
      }
      
      
      /**
       * Returns a reference to the dialog Y Max text field.
       *
       * @return a reference to the dialog Y Max text field.
       */
      public JFormattedTextField getYMaxTextField() {
            
            // Like the other limit fields, it shows at least one decimal digit and is disabled
            // while Auto Y Max is selected.
            return yMaxTextField;
      }
      
      
      /**
       * Returns a reference to the dialog Y Min text field.
       *
       * @return a reference to the dialog Y Min text field.
       */
      public JFormattedTextField getYMinTextField() {
           
            // Like the other limit fields, it shows at least one decimal digit and is disabled
            // while Auto Y Min is selected.
            return yMinTextField;
      }
      
      
      // Responsible for enabling and disabling components. 
      private class ActionListen extends AbstractAction {
            
		  	    /** Version ID used in object serialization. */
		        private static final long serialVersionUID = 1L;

            // Process component actions.
            public void actionPerformed(ActionEvent actionEvent) {
                  
                  // Each field is enabled exactly when its Auto box is unselected; for example,
                  // checking Auto Y Min disables yMinTextField. The cast to JCheckBox holds
                  // because only the four check boxes carry these commands.
                  if(actionEvent.getActionCommand().equals("AUTO_Y_MIN")) {
                  
                        yMinTextField.setEnabled(!((JCheckBox) actionEvent.getSource()).isSelected());
                  }
                  else if(actionEvent.getActionCommand().equals("AUTO_Y_MAX")) {
                  
                        yMaxTextField.setEnabled(!((JCheckBox) actionEvent.getSource()).isSelected());
                  }
                  else if(actionEvent.getActionCommand().equals("AUTO_X_MIN")) {
                  
                        xMinTextField.setEnabled(!((JCheckBox) actionEvent.getSource()).isSelected());
                  }
                  else if(actionEvent.getActionCommand().equals("AUTO_X_MAX")) {
                  
                        xMaxTextField.setEnabled(!((JCheckBox) actionEvent.getSource()).isSelected());
                  }
				  else if(actionEvent.getSource().equals(fitAlgorithmsComboBox)) {

					    // The comparison ignores case; any item other than Loess, here only
					    // Linear, disables the bandwidth spinner, and selecting Loess again
					    // re-enables it.
					    if(((String) fitAlgorithmsComboBox.getSelectedItem()).equalsIgnoreCase("Loess")) {
					          
						      fitAlgorithmsBandwidthSpinner.setEnabled(true);
					    }
					    else {
														
						      fitAlgorithmsBandwidthSpinner.setEnabled(false);
					    }
				  }
            }
      }
      
      
      // ComponentAdapter used to reset the selected tabbed pane index when the dialog is shown.
      private class ComponentListen extends ComponentAdapter {
            
		     /** Version ID used in object serialization. */
		     private static final long serialVersionUID = 1L;

           /**
            * Runs each time the dialog becomes visible, including the first show after
            * construction.
            */
           public void componentShown(ComponentEvent componentEvent) {
                 
                 // Returning to index 0 (Data) means the dialog does not remember which tab was
                 // open when it was last hidden.
                 tabbedPane.setSelectedIndex(0);
           }
       }


      // Override default rendering in combo box for renderer types.
      private class RenderersComboBoxCellRenderer extends JLabel implements ListCellRenderer {
            
		  	   /** Version ID used in object serialization. */
			   private static final long serialVersionUID = 1L;

			   // Constructor.
            public RenderersComboBoxCellRenderer() {
            
                  // A JLabel is transparent by default; making it opaque lets the background set
                  // per cell actually be painted.
                  setOpaque(true);
            }
            
            
            // Configures this label to display the given list cell and returns it.
            public Component getListCellRendererComponent(JList list, Object value, 
                                                          int index, boolean isSelected, boolean cellHasFocus)
            {
                  // Reset the cell label.
                  switch((Integer) value) {
                        
                        // A new code added to either renderer combo box needs its own case;
                        // without one, the label keeps the text of the last cell drawn.
                        case 1: {
                        
                              setText("Line");
                              break;
                        }
                        case 2: {
                              
                              setText("Line, Points");
                              break;
                        }
                        case 3: {
                              
                              setText("Points");
                              break;
                        }
                        case 4: {
                              
                              setText("Bars");
                              break;
                        }
                        case 6: {
                              
                              setText("Area");
                              break;
                        }
                        case 8: {
                              
                              setText("Stairs");
                              break;
                        }
                        case 12: {
                              
                              setText("Line, Persistance");
                              break;
                        }
                  }
                  
                  // A highlighted cell uses the list's selection colour, and other cells use white
                  // to match the combo box's white background.
                  if(isSelected) {
                  
                        setBackground(list.getSelectionBackground());
                  }
                  else {
                        
                        setBackground(Color.WHITE);
                  }
                  
                  // Set the cell label font.
                  setFont(new Font("Arial", Font.PLAIN, 12));
                  
                  // Set the cell label border.
                  setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                  // The same label instance is returned for every cell, which is why text,
                  // background, font and border are set again on each call.
                  return this;
            }
      }
	  
	  // Override default rendering in combo box for fit algorithm type.
      private class FitAlgorithmsComboBoxCellRenderer extends JLabel implements ListCellRenderer {
          
		/** Version ID used in object serialization. */
		private static final long serialVersionUID = 1L;
		  
			// Constructor.
		    public FitAlgorithmsComboBoxCellRenderer() {
		    
		          // As above, opacity is needed for the per-cell background colour to show.
		          setOpaque(true);
		    }
		    
		    
            // Configures this label to display the given list cell and returns it.
            public Component getListCellRendererComponent(JList list, Object value, 
                                                          int index, boolean isSelected, boolean cellHasFocus)
		    {
		          // Selection colouring matches RenderersComboBoxCellRenderer, so both kinds of
		          // combo box look alike.
		          if(isSelected) {
		          
		                setBackground(list.getSelectionBackground());
		          }
		          else {
		                
		                setBackground(Color.WHITE);
		          }
		          
		          // Set the cell label text.
		          setText(value.toString());
		          
		          // Set the cell label font.
		          setFont(new Font("Arial", Font.PLAIN, 12));
		          
		          // Set the cell label border.
		          setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		          // One label instance is returned and reconfigured for every cell, so each
		          // property must be set again on each call.
		          return this;
		    }
		}
}
