/*
 * Holds four package-private lists of fully qualified class names, one for each kind of job
 * element: data sources, data dispositions, data items and data events. The names are plain
 * strings, so this file creates no compile-time link to those classes, and a misspelled or removed
 * class shows up only where a name is turned into a class. Each array is static and final, but
 * final fixes only the reference, so code in the package can still overwrite an entry.
 */
package gov.velvetro.controls.daq.tools.JobEditor;

/** 
 * Class to combine JobElements of all type to be fetched from subpackages 
 * 
 */ 
  
public class JobComponentClasses {

    /**
     * Eleven source classes, all from the datasource package; a new source type is added here by
     * its full name, package included.
     */
    static final String[] dataSourceClasses = {
	"gov.velvetro.controls.daq.datasource.AcceleratorSource",
	"gov.velvetro.controls.daq.datasource.ClockScopeSource",
	"gov.velvetro.controls.daq.datasource.CompareSources",
	"gov.velvetro.controls.daq.datasource.DataLoggerSource",
	"gov.velvetro.controls.daq.datasource.DownloadSource",
	"gov.velvetro.controls.daq.datasource.DPMSource",
	"gov.velvetro.controls.daq.datasource.JobDataSource",
	"gov.velvetro.controls.daq.datasource.ModelSource",
	"gov.velvetro.controls.daq.datasource.SavedDataSource",
	"gov.velvetro.controls.daq.datasource.TestSource",
	"gov.velvetro.controls.daq.datasource.UserSettingSource"
    }; 
    
    /**
     * Sixteen disposition classes; they share the datasource package with the sources, so the two
     * lists are kept apart only by which array a name sits in. The trailing comma after the last
     * entry is legal in a Java array initializer.
     */
    static final String[] dataDispositionClasses = {
	"gov.velvetro.controls.daq.datasource.AcceleratorDisposition",
	"gov.velvetro.controls.daq.datasource.BroadcastPoolDisposition",
	"gov.velvetro.controls.daq.datasource.ClockScopeDisposition",
	"gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition",
	"gov.velvetro.controls.daq.datasource.DataLoggerDisposition",
	"gov.velvetro.controls.daq.datasource.MissingPacketDisposition",
	"gov.velvetro.controls.daq.datasource.ModelDisposition",
	"gov.velvetro.controls.daq.datasource.MonitorChangeDisposition",
	"gov.velvetro.controls.daq.datasource.NumiTestDisposition",
	"gov.velvetro.controls.daq.datasource.ParameterPageDisposition",
	"gov.velvetro.controls.daq.datasource.PlotDisposition",
	"gov.velvetro.controls.daq.datasource.FermiDataDispositionWithCallback",
	"gov.velvetro.controls.daq.datasource.SavedDataDisposition",
	"gov.velvetro.controls.daq.datasource.SDAUserViewDisposition",
	"gov.velvetro.controls.daq.datasource.SlowPlotDisposition",
        "gov.velvetro.controls.daq.datasource.TestDisposition",
    }; 
    
    /**
     * Twenty-nine item classes; all but the last come from the items package, and the last sits
     * one level deeper in items.structures, so entries are not limited to a single package.
     */
    static final String[] dataItemClasses = {
	"gov.velvetro.controls.daq.items.AcceleratorDevicesItem",
	"gov.velvetro.controls.daq.items.AcnetNodeStatusItem",
	"gov.velvetro.controls.daq.items.BeamPositionMonitorScalingItem", 
	"gov.velvetro.controls.daq.items.BigPingItem",
	"gov.velvetro.controls.daq.items.ColliderShotItem",
	"gov.velvetro.controls.daq.items.CompDeviceItem",
	"gov.velvetro.controls.daq.items.CompoundDaqItem",
	"gov.velvetro.controls.daq.items.CompoundFTPItem",
	"gov.velvetro.controls.daq.items.CompoundSnapItem",
	"gov.velvetro.controls.daq.items.CompSetDeviceItem",
	"gov.velvetro.controls.daq.items.DaqAllItem",
	"gov.velvetro.controls.daq.items.DaqDataItem",
	"gov.velvetro.controls.daq.items.DaqJobsItem",
	"gov.velvetro.controls.daq.items.DataLoggerListItem",
	"gov.velvetro.controls.daq.items.DataLoggerRetrievalItem",
	"gov.velvetro.controls.daq.items.DefaultDaqItem",
	"gov.velvetro.controls.daq.items.DeviceNameArrayItem",
	"gov.velvetro.controls.daq.items.ErrorListItem",
	"gov.velvetro.controls.daq.items.FrontEndNodeItem",
	"gov.velvetro.controls.daq.items.HelloWorldItem",
	"gov.velvetro.controls.daq.items.ParameterPageItem",
	"gov.velvetro.controls.daq.items.PbarTransferShotItem",
	"gov.velvetro.controls.daq.items.PlotDataItem",
	"gov.velvetro.controls.daq.items.ReportItem",
	"gov.velvetro.controls.daq.items.SDADataItem",
	"gov.velvetro.controls.daq.items.SDAUserViewItem",
	"gov.velvetro.controls.daq.items.SaveFileReportItem",	
	"gov.velvetro.controls.daq.items.SaveListIdItem",
	"gov.velvetro.controls.daq.items.structures.StructDataItem",
    }; 
    
    /**
     * Thirteen event classes from the events package, each listed by full name like the arrays
     * above.
     */
    static final String[] dataEventClasses = {
	"gov.velvetro.controls.daq.events.AbsoluteTimeEvent",
	"gov.velvetro.controls.daq.events.ClockEvent",
	"gov.velvetro.controls.daq.events.DataLoggerClientLoggingDataEvent",
	"gov.velvetro.controls.daq.events.DefaultDataEvent",
	"gov.velvetro.controls.daq.events.DeltaTimeEvent",
	"gov.velvetro.controls.daq.events.EmptyDataEvent",
	"gov.velvetro.controls.daq.events.JobCompletionEvent",
	"gov.velvetro.controls.daq.events.KnobSettingEvent",
	"gov.velvetro.controls.daq.events.LoggerRetrievalEvent",
	"gov.velvetro.controls.daq.events.MultipleImmediateEvent",
	"gov.velvetro.controls.daq.events.OnceImmediateEvent",
	"gov.velvetro.controls.daq.events.SavedDataEvent",
	"gov.velvetro.controls.daq.events.StateEvent",
    }; 
}//end of JobComponentClasses
