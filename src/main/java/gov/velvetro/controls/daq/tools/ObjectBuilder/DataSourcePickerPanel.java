package gov.velvetro.controls.daq.tools.ObjectBuilder;

import gov.velvetro.controls.daq.datasource.DataSource;

 /**
  * ClassPanel subclass for selection of data source classes 
  *
  */
 public class DataSourcePickerPanel extends ClassPanel {

	 private static final long serialVersionUID = 1L;

	 public DataSourcePickerPanel() {
		 // The picker offers only the classes that DataSource reports.
		 super(DataSource.getDataSourceClasses());
	 }

}
