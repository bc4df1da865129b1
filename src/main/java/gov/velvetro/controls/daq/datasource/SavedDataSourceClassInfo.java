/*
 * Describes two SavedDataSource constructors, with labels and parameter help, for an object
 * builder tool, plus a picker component for the owner value.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.tools.JobEditor.pickers.ComboBoxSearchPickerInput;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ClassInfo;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ConstructorDescriptor;
import gov.velvetro.controls.daq.tools.ObjectBuilder.ParameterDescriptor;

import javax.swing.JComponent;

public class SavedDataSourceClassInfo extends ClassInfo {
    /**
     * Each method returns a descriptor rather than building a data source; its parameter list
     * matches the descriptor entries in order.
     */
    public ConstructorDescriptor SavedDataSource(String owner, int fileIndex) {
        return new ConstructorDescriptor("Create by file index", "",
                new ParameterDescriptor[]{
                new ParameterDescriptor("Owner", "The datasource owner", null),
                new ParameterDescriptor("File Index", "The file index", null)
        });
    }

    public ConstructorDescriptor SavedDataSource(String owner, int fileIndex, boolean appendToFile, boolean readHeader) {
        return new ConstructorDescriptor("Create by file alias", "",
                new ParameterDescriptor[]{
                new ParameterDescriptor("Owner", "<html>Data source <b>owner</b></html>",
                        "createDataSourceOwnerPicker"),
                new ParameterDescriptor("File Index", "The file index", null),
                new ParameterDescriptor("Append to file", "Should append to file", null),
                new ParameterDescriptor("Read Header", "Should read header", null)
        });
    }

    public JComponent createDataSourceOwnerPicker() {
        // Offers a fixed choice of two owner names in a searchable combo box.
        return new ComboBoxSearchPickerInput(new String[]{"ColliderShot", "E835Store"});
    }
}
