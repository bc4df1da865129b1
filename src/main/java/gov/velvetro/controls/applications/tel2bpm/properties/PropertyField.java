package gov.velvetro.controls.applications.tel2bpm.properties;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field bound to one key of the current properties: it starts with the property's current
 * (or default) value, and every edit is stored back with PropertiesManager.setCurrentProperty.
 */
public class PropertyField extends JTextField {

    private final String key;

    public PropertyField(int columns, String key) {
        super(PropertiesManager.getInstance().getCurrentProperty(key), columns);
        this.key = key;
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                store();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                store();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                store();
            }
        });
    }

    private void store() {
        PropertiesManager.getInstance().setCurrentProperty(key, getText());
    }
}
