/*
 * Text field for an event string with a Pick button beside it. The button seeds an
 * EventPickerWindow with the field's text and opens it; on Ok the window calls pickedDataEvent,
 * which writes the chosen event's text into the field. Typed edits and setText both pass through a
 * lowercase document and set Utilities.somethingChanged.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.events.DataEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

class MyEventPanel extends JPanel {


	private static final long serialVersionUID = 1L;
	JTextField eventField;
     EventPickerWindow epicker;
    JButton picker;
    MyDocumentInputListener docListener = new MyDocumentInputListener();

    MyEventPanel() {
        super();
        setLayout(new BorderLayout());
        picker = new JButton( "Pick:");
        picker.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
                       // epicker is created later in the constructor; this code runs only on a
                       // click, by which time it is set.
                       epicker.setInitial(eventField.getText());
           epicker.setVisible(true);
        }
        });
        eventField = new JTextField();
        eventField.setDocument(new LowercaseDocument());
        eventField.getDocument().addDocumentListener(docListener);
        epicker = new EventPickerWindow(this);
        add(eventField, "Center");
        add(picker, "East");
    }

     public void pickedDataEvent(DataEvent event) {
        // Skips the write when the text already matches, so picking the same event again leaves
        // the field and the change flag alone.
        if(!event.toString().equals(eventField.getText())) {
            eventField.setText(event.toString());
            Utilities.somethingChanged = true;
        }
    }

    public String getText() {
        return eventField.getText();
    }

    public void setText(String t) {
        eventField.setText(t);

        // need to figure out the size so it looks better (left aligned)
        int width = eventField.getFontMetrics(eventField.getFont()).stringWidth(t);
        int height =  eventField.getHeight();
        eventField.setPreferredSize(new Dimension(width, height));
    }
}
