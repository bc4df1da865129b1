/*
 * A component property holding a DataLoggerName, edited in a table through
 * DataLoggerNamePropertyEditor and drawn with the plain string renderer.
 */
package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.applications.syndi.property.ComponentProperty;
import gov.velvetro.controls.applications.syndi.property.PropertyException;
import gov.velvetro.controls.applications.syndi.property.StringPropertyRenderer;

import javax.swing.table.TableCellEditor;

public class DataLoggerNameProperty extends ComponentProperty<DataLoggerName> {

    public DataLoggerNameProperty(String key, String name, boolean editable) {
        super(DataLoggerName.class, key, name, editable);
    }

    public DataLoggerNameProperty(String key, String name, boolean editable, DataLoggerName defaultValue) {
        this(key, name, editable);
        // The default is applied through setValue after the base setup.
        setValue(defaultValue);
    }

    @Override
    public void setValueAsString(String value) throws PropertyException {
        // Null or empty text clears the value to null rather than building a name. An
        // IllegalArgumentException from the DataLoggerName constructor becomes a PropertyException
        // that quotes the rejected text.
        if(value==null || "".equals(value) ) { 
            setValue(null);
        } else {
            try{
                setValue(new DataLoggerName(value));
            }catch(IllegalArgumentException e){
                throw new PropertyException("Illegal data logger name value: " + value);
            }
        }
    }

    @Override
    protected Class<? extends TableCellEditor> getEditorImpl() {
        return DataLoggerNamePropertyEditor.class;
    }

    @Override
    protected Class<StringPropertyRenderer> getRendererImpl() {
        return StringPropertyRenderer.class;
    }
    
    
}
