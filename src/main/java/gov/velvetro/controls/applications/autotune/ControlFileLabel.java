/*
 * Shows the current control file's name and id in a large label, updated from servlet update
 * events, with a spinner beside it that enlarges the label's font. The starting size comes from a
 * system property. While editing, the id is replaced by "Auto Generate".
 */
package gov.velvetro.controls.applications.autotune;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays the title and id of the current control file.
 */
@SuppressWarnings("serial")
public class ControlFileLabel extends JPanel {
        static final long serialVersionUID = 5810806207465578430L;

        private final JLabel label = new JLabel("Waiting for initial message from server");  
        private boolean editing = false;
        private ControlFile controlFile = null; 

        public ControlFileLabel (Servlet servlet)
        {
            super(new GridBagLayout());

            final GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(5, 5, 5, 0);
            c.ipadx = 0;
            c.ipady = 0;

            // The property must hold a number; it is parsed as a float and truncated, so "14.7"
            // gives 14.
            int fontSize = (int)Float.parseFloat(
                    System.getProperty("autotune.ControlFileLabel.fontSize"));
            setFontSize(fontSize);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setToolTipText("Title and ID no. of the control file");

            servlet.addServletListener(new UpdateServletListener() {
                public void servletReceiveUpdate(MessageServletEvent event) {
                    update(event);
            }});
            add(label, c);

            c.gridx = 1;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTH;
            c.fill = GridBagConstraints.BOTH;

            c.insets = new Insets(0, 0, 0, 0);
            c.ipadx = 0;
            c.ipady = 0;
            add(new JSeparator(SwingConstants.VERTICAL), c);

            c.gridx = 2;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.NORTH;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(5, 0, 5, 5);
            c.ipadx = 0;
            c.ipady = 0;
            label.getFont().getSize();
            // The minimum equals the starting size, so the spinner only enlarges the title, one
            // point per step.
            final SpinnerNumberModel snm = 
                new SpinnerNumberModel(fontSize, fontSize, Integer.MAX_VALUE, 1);
            final JSpinner spinner = new JSpinner(snm);
            // A blank editor hides the number, leaving only the arrows.
            spinner.setEditor(new JLabel(" "));
            spinner.setBorder(null);
            spinner.setToolTipText("Adjust the title size");

            spinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    setFontSize(((Integer)spinner.getValue()).intValue());
                }});
            add(spinner, c);   	
        }

        /**
         * Takes a float so that the float form of deriveFont runs and sets the size; the int form
         * would set the font style instead.
         */
        private void setFontSize (float f)
        {
            label.setFont(label.getFont().deriveFont(f));
        }

        private void update (MessageServletEvent event)
        {
            // Compares references, so the label changes only when the event carries a different
            // ControlFile object.
            if (event.getControlFile() == controlFile)
                return;
            controlFile = event.getControlFile();
            setText();
        }

        private void setText()
        {
            // A name "tune.xml" with id 42 shows "tune.xml  (42)", or "tune.xml  (Auto Generate)"
            // while editing. A null or empty name shows that no file is active.
            String s = controlFile.getFileName();
            if (s != null && s.length() != 0)
                s += "  ("+(editing ?  "Auto Generate" : controlFile.getFileId())+")";
            else
                s = "No Control File Is Active";
            label.setText(s);          
        }

        public void setEditing (boolean b)
        {
            // Redraws at once so the id/"Auto Generate" switch shows without waiting for a server
            // update.
            editing = b;
            setText();
        }
    }
