package gov.velvetro.controls.daq.datasource;

public class SavedDataSource extends DataSource {
}
