/*
 * Lets an operator assemble one data acquisition job from nested tabs and run it on a named
 * engine. The constructor only builds and titles the tab tree, and nothing is read until Start.
 * Start walks the source, disposition, item and event panes in that order and matches each
 * selected component by reference against the panel fields. The four pieces, a DaqJobControl
 * pointing back at the frame and the engine's DaqUser go into a new DaqJob, which is started and
 * kept in lastJob. Stop and Close end it through lastJob, or through lastEventJob for the one path
 * that observes without a job, and jobCompleted resets the buttons.
 */
package gov.velvetro.controls.servers.dae;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClockScopeSource;
import gov.velvetro.controls.daq.datasource.CompareSources;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DownloadSource;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.datasource.TestDisposition;
import gov.velvetro.controls.daq.datasource.TestSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.BigPingItem;
import gov.velvetro.controls.daq.items.ColliderShotItem;
import gov.velvetro.controls.daq.items.DaqAllItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.PbarTransferShotItem;
import gov.velvetro.controls.daq.items.RecyclerShotItem;
import gov.velvetro.controls.daq.items.SaveListIdItem;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;

/**
 * Window that assembles one DaqJob from the tab selected in each of the Source, Disposition, Item
 * and Event panes and starts it on a named engine. It tracks one job at a time: starting disables
 * Start until Stop, Close or jobCompleted enables it again.
 */
public class CreateJob extends javax.swing.JFrame implements DaqJobCompletion
{
    private static final long serialVersionUID = -3442734978398940060L;

    /**
     * Builds the whole component tree in one pass: every panel gets a layout, is added to its
     * parent pane, is given bounds and is hidden. Field initializers run before this body, so
     * every panel named here already exists. Panes are filled first and titled afterwards because
     * setTitleAt needs the tab to exist. A title for an index not yet added would throw
     * IndexOutOfBoundsException. The frame is left hidden and unpositioned, and showing it is up
     * to main or the caller.
     */
    public CreateJob()
    {
        // The content pane has no layout manager, so JobTabs gets space only through its explicit
        // bounds.
        getContentPane().setLayout(null);
        // 405 x 305 is the size before addNotify adds the insets and any menu bar height.
        setSize(405, 305);
        // This call already goes through the overridden setVisible below. With false it skips the
        // move to (50, 50) and just hides the frame, so the position is fixed only when a caller
        // first shows the frame.
        setVisible(false);
        getContentPane().add(JobTabs);
        // JobTabs is the one component whose bounds are kept as given, because its parent has no
        // layout manager. Its 396 x 324 box sits at the content pane's origin. addNotify later
        // grows the frame by the insets around the 405 x 305 size set above.
        JobTabs.setBounds(0, 0, 396, 324);
        SourceTab.setLayout(new BoxLayout(SourceTab, BoxLayout.X_AXIS));
        JobTabs.add(SourceTab);
        // Inside a JTabbedPane the pane's own layout positions the tab component, so bounds given
        // to tab panels like this one are replaced whenever the pane lays out. The same holds for
        // every nested panel below. Only JobTabs, whose container has no layout manager, keeps its
        // explicit rectangle.
        SourceTab.setBounds(2, 27, 391, 294);
        // Starting hidden does not keep a tab from showing. JTabbedPane makes the selected tab's
        // component visible when a selection is set, and every pane gets a selection after all of
        // its panels have been added.
        SourceTab.setVisible(false);
        // SourceTab is a wrapper whose only child is the SourceTabs pane. The Disposition, Item
        // and Event tabs use the same wrapper-plus-pane pattern. One level down, so do the
        // save-file, compare, node, list, device, clock-state, FTP, Snap, periodic, clock and
        // state choices.
        SourceTab.add(SourceTabs);
        AcceleratorTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // SourceTabs gets nine panels in this order: Accelerator, SaveFile, Datalogger,
        // UserSetting, Clockscope, Download, Compare, Mirror and MirrorTest. The nine setTitleAt
        // calls later in the constructor depend on that order. StartJob does not, because it
        // compares the selected panel itself rather than its index.
        SourceTabs.add(AcceleratorTab);
        AcceleratorTab.setBounds(2, 48, 386, 243);
        AcceleratorTab.setVisible(false);
        SaveFileTab.setAlignmentY(0.496552F);
        SaveFileTab.setLayout(new BoxLayout(SaveFileTab, BoxLayout.X_AXIS));
        SourceTabs.add(SaveFileTab);
        SaveFileTab.setBounds(2, 48, 386, 243);
        SaveFileTab.setVisible(false);
        // FromSaveTabs holds seven panels: five plain files followed by two shot panels. StartJob
        // consults it only when the SaveFile source tab is selected, so the choice made in this
        // pane is ignored for every other source.
        SaveFileTab.add(FromSaveTabs);
        File2001.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        FromSaveTabs.add(File2001);
        File2001.setBounds(2, 27, 381, 213);
        File2001.setVisible(false);
        File2002.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        FromSaveTabs.add(File2002);
        File2002.setBounds(2, 27, 381, 213);
        File2002.setVisible(false);
        File1211.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        FromSaveTabs.add(File1211);
        File1211.setBounds(2, 27, 381, 213);
        File1211.setVisible(false);
        File1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        FromSaveTabs.add(File1);
        File1.setBounds(2, 27, 381, 213);
        File1.setVisible(false);
        FileE835.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        FromSaveTabs.add(FileE835);
        FileE835.setBounds(2, 27, 381, 213);
        FileE835.setVisible(false);
        ColliderShot001.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // ColliderShot001 and PbarTransferShot001 both become save-file alias 1 in StartJob. They
        // differ only in the shot flag they set, which picks the record name ColliderShot or
        // PbarTransferShot for the SavedDataSource. File1 produces exactly the same source as
        // ColliderShot001: alias 1, manualShot and colliderShot.
        FromSaveTabs.add(ColliderShot001);
        ColliderShot001.setBounds(2, 27, 381, 213);
        ColliderShot001.setVisible(false);
        PbarTransferShot001.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        FromSaveTabs.add(PbarTransferShot001);
        PbarTransferShot001.setBounds(2, 27, 381, 213);
        PbarTransferShot001.setVisible(false);
        DataloggerTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        SourceTabs.add(DataloggerTab);
        DataloggerTab.setBounds(2, 48, 386, 243);
        DataloggerTab.setVisible(false);
        UserSettingTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        SourceTabs.add(UserSettingTab);
        UserSettingTab.setBounds(2, 48, 386, 243);
        UserSettingTab.setVisible(false);
        ClockscopeTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        SourceTabs.add(ClockscopeTab);
        ClockscopeTab.setBounds(2, 48, 386, 243);
        ClockscopeTab.setVisible(false);
        DownloadTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        SourceTabs.add(DownloadTab);
        DownloadTab.setBounds(2, 48, 386, 243);
        DownloadTab.setVisible(false);
        CompareTab.setAlignmentY(0.495413F);
        CompareTab.setLayout(new BoxLayout(CompareTab, BoxLayout.X_AXIS));
        // CompareTab wraps CompareTabs. Each of its five panels stands for a fixed pair of
        // sources, which StartJob builds and joins in one CompareSources. The order within a pair
        // matters: Save1Save2 and Save2Save1 pass save files 1 and 2 in opposite argument
        // positions.
        SourceTabs.add(CompareTab);
        CompareTab.setBounds(2, 48, 386, 243);
        CompareTab.setVisible(false);
        CompareTab.add(CompareTabs);
        AccelDnld.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        CompareTabs.add(AccelDnld);
        AccelDnld.setBounds(2, 48, 381, 192);
        AccelDnld.setVisible(false);
        AccelSave1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        CompareTabs.add(AccelSave1);
        AccelSave1.setBounds(2, 48, 381, 192);
        AccelSave1.setVisible(false);
        DnldSave1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        CompareTabs.add(DnldSave1);
        DnldSave1.setBounds(2, 48, 381, 192);
        DnldSave1.setVisible(false);
        Save1Save2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        CompareTabs.add(Save1Save2);
        Save1Save2.setBounds(2, 48, 381, 192);
        Save1Save2.setVisible(false);
        Save2Save1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        CompareTabs.add(Save2Save1);
        Save2Save1.setBounds(2, 48, 381, 192);
        Save2Save1.setVisible(false);
        MirrorTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        SourceTabs.add(MirrorTab);
        MirrorTab.setBounds(2, 48, 386, 243);
        MirrorTab.setVisible(false);
        MirrorTestTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        SourceTabs.add(MirrorTestTab);
        MirrorTestTab.setBounds(2, 48, 386, 243);
        MirrorTestTab.setVisible(false);
        DispositionTab.setAlignmentY(0.493151F);
        DispositionTab.setLayout(new BoxLayout(DispositionTab, BoxLayout.X_AXIS));
        JobTabs.add(DispositionTab);
        DispositionTab.setBounds(2, 27, 391, 294);
        DispositionTab.setVisible(false);
        DispositionTab.add(DispositionTabs);
        ToTerminalTab.setAlignmentY(0.0F);
        // With an X-axis BoxLayout the five check boxes added below sit left to right in one row,
        // in add order: JustErrors, ToFile, Verbose, MonitorChange, LabelReports.
        ToTerminalTab.setLayout(new BoxLayout(ToTerminalTab, BoxLayout.X_AXIS));
        // Terminal is index 0 of DispositionTabs and is therefore the default disposition. Its
        // five check boxes sit directly on ToTerminalTab and are read only when this tab is the
        // selected disposition at Start. Their state has no effect with any of the other six
        // dispositions.
        DispositionTabs.add(ToTerminalTab);
        ToTerminalTab.setBounds(2, 48, 429, 243);
        ToTerminalTab.setVisible(false);
        JustErrors.setText("JustErrors");
        JustErrors.setActionCommand("jcheckBox");
        ToTerminalTab.add(JustErrors);
        ToFile.setText("ToFile");
        ToFile.setActionCommand("jcheckBox");
        ToTerminalTab.add(ToFile);
        Verbose.setText("Verbose");
        Verbose.setActionCommand("jcheckBox");
        // Verbose starts selected, so a terminal disposition built with the default choices
        // switches class-wide debugging on.
        Verbose.setSelected(true);
        ToTerminalTab.add(Verbose);
        MonitorChange.setText("MonitorChange");
        MonitorChange.setActionCommand("jcheckBox");
        ToTerminalTab.add(MonitorChange);
        LabelReports.setText("LabelReports");
        LabelReports.setActionCommand("jcheckBox");
        ToTerminalTab.add(LabelReports);
        ToSaveFileTab.setAlignmentY(0.0F);
        ToSaveFileTab.setLayout(new BoxLayout(ToSaveFileTab, BoxLayout.X_AXIS));
        // ToSaveFileTab holds the ToSaveTabs pane and, next to it along the X axis, the NoWrite
        // and ReportErrors boxes. The boxes apply to whichever save-file sub-tab is chosen,
        // including the shot cases where the sub-tab's alias reaches only the disposition's title.
        DispositionTabs.add(ToSaveFileTab);
        ToSaveFileTab.setBounds(2, 48, 429, 243);
        ToSaveFileTab.setVisible(false);
        ToSaveFileTab.add(ToSaveTabs);
        ToFile2001.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // ToSaveTabs' five panels map in StartJob to aliases 2001, 2002, 1211, 1 and 835. Unlike
        // FromSaveTabs, none of them sets a shot flag: a shot disposition arises only from flags
        // set elsewhere.
        ToSaveTabs.add(ToFile2001);
        ToFile2001.setBounds(2, 48, 254, 192);
        ToFile2001.setVisible(false);
        ToFile2002.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ToSaveTabs.add(ToFile2002);
        ToFile2002.setBounds(2, 48, 254, 192);
        ToFile2002.setVisible(false);
        ToFile1211.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ToSaveTabs.add(ToFile1211);
        ToFile1211.setBounds(2, 48, 254, 192);
        ToFile1211.setVisible(false);
        To1.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ToSaveTabs.add(To1);
        To1.setBounds(2, 48, 254, 192);
        To1.setVisible(false);
        ToE835.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ToSaveTabs.add(ToE835);
        ToE835.setBounds(2, 48, 254, 192);
        ToE835.setVisible(false);
        NoWrite.setText("NoWrite");
        NoWrite.setActionCommand("jcheckBox");
        // When selected, NoWrite and ReportErrors each call one setter on the
        // SavedDataDisposition. If that disposition's constructor throws, control jumps to the
        // catch before the boxes are read, and their state then has no effect on the job.
        ToSaveFileTab.add(NoWrite);
        ReportErrors.setText("ReportErrors");
        ReportErrors.setActionCommand("jcheckBox");
        ToSaveFileTab.add(ReportErrors);
        ToDataloggerTab.setAlignmentY(0.0F);
        ToDataloggerTab.setLayout(new BoxLayout(ToDataloggerTab, BoxLayout.X_AXIS));
        // The Datalogger, Clockscope, Accelerator, Mirror and MirrorTest dispositions carry no
        // controls. Choosing one of these tabs alone decides the disposition class, and nothing
        // else on the tab is read.
        DispositionTabs.add(ToDataloggerTab);
        ToDataloggerTab.setBounds(2, 48, 429, 243);
        ToDataloggerTab.setVisible(false);
        ToClockscopeTab.setAlignmentY(0.0F);
        ToClockscopeTab.setLayout(new BoxLayout(ToClockscopeTab, BoxLayout.X_AXIS));
        DispositionTabs.add(ToClockscopeTab);
        ToClockscopeTab.setBounds(2, 48, 429, 243);
        ToClockscopeTab.setVisible(false);
        ToAcceleratorTab.setAlignmentY(0.0F);
        ToAcceleratorTab.setLayout(new BoxLayout(ToAcceleratorTab, BoxLayout.X_AXIS));
        DispositionTabs.add(ToAcceleratorTab);
        ToAcceleratorTab.setBounds(2, 48, 429, 243);
        ToAcceleratorTab.setVisible(false);
        ToMirrorTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DispositionTabs.add(ToMirrorTab);
        ToMirrorTab.setBounds(2, 48, 429, 243);
        ToMirrorTab.setVisible(false);
        ToMirrorTestTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DispositionTabs.add(ToMirrorTestTab);
        ToMirrorTestTab.setBounds(2, 48, 429, 243);
        ToMirrorTestTab.setVisible(false);
        ItemTab.setLayout(new BoxLayout(ItemTab, BoxLayout.X_AXIS));
        // ItemTab holds ItemTabs, the largest pane, with sixteen panels. Six wrap a nested choice
        // pane: node, list, device, clock-state, FTP and Snap. The other ten have no children, so
        // selecting one alone decides the item; for the shot panels the event tab also matters.
        JobTabs.add(ItemTab);
        ItemTab.setBounds(2, 27, 391, 294);
        ItemTab.setVisible(false);
        ItemTab.add(ItemTabs);
        FrontEndNode.setAlignmentY(0.497872F);
        FrontEndNode.setLayout(new BoxLayout(FrontEndNode, BoxLayout.X_AXIS));
        ItemTabs.add(FrontEndNode);
        FrontEndNode.setBounds(2, 69, 386, 222);
        FrontEndNode.setVisible(false);
        // NodeTabs has twelve node panels. Eleven become a FrontEndNodeItem from a fixed type and
        // number pair in StartJob. FRCONS instead asks FrontEndServices for that node's item by
        // name. Two titles differ from their field names: Boostr is titled Boost and Mi is titled
        // PBAR.
        FrontEndNode.add(NodeTabs);
        CHL.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(CHL);
        CHL.setBounds(2, 48, 381, 171);
        CHL.setVisible(false);
        Tev.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(Tev);
        Tev.setBounds(2, 48, 381, 171);
        Tev.setVisible(false);
        Swyd.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(Swyd);
        Swyd.setBounds(2, 48, 381, 171);
        Swyd.setVisible(false);
        QXRMI.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(QXRMI);
        QXRMI.setBounds(2, 48, 381, 171);
        QXRMI.setVisible(false);
        Mwmb10.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(Mwmb10);
        Mwmb10.setBounds(2, 48, 381, 171);
        Mwmb10.setVisible(false);
        LIP600.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(LIP600);
        LIP600.setBounds(2, 48, 381, 171);
        LIP600.setVisible(false);
        Tlg.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(Tlg);
        Tlg.setBounds(2, 48, 381, 171);
        Tlg.setVisible(false);
        FRCONS.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(FRCONS);
        FRCONS.setBounds(2, 48, 381, 171);
        FRCONS.setVisible(false);
        ESTORE.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(ESTORE);
        ESTORE.setBounds(2, 48, 381, 171);
        ESTORE.setVisible(false);
        CACHE.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(CACHE);
        CACHE.setBounds(2, 48, 381, 171);
        CACHE.setVisible(false);
        Boostr.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(Boostr);
        Boostr.setBounds(2, 48, 381, 171);
        Boostr.setVisible(false);
        Mi.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        NodeTabs.add(Mi);
        Mi.setBounds(2, 48, 381, 171);
        Mi.setVisible(false);
        SubsystemListId.setAlignmentY(0.493151F);
        SubsystemListId.setLayout(new BoxLayout(SubsystemListId, BoxLayout.X_AXIS));
        ItemTabs.add(SubsystemListId);
        SubsystemListId.setBounds(2, 69, 386, 222);
        SubsystemListId.setVisible(false);
        // ListIdTabs has three panels, Clock, AccStats and BoosterRF. StartJob maps them to list
        // ids 1, 6 and 0x19 for a SaveListIdItem.
        SubsystemListId.add(ListIdTabs);
        Clock.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ListIdTabs.add(Clock);
        Clock.setBounds(2, 27, 381, 192);
        Clock.setVisible(false);
        AccStats.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ListIdTabs.add(AccStats);
        AccStats.setBounds(2, 27, 381, 192);
        AccStats.setVisible(false);
        BoosterRF.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ListIdTabs.add(BoosterRF);
        BoosterRF.setBounds(2, 27, 381, 192);
        BoosterRF.setVisible(false);
        AcceleratorDevices.setAlignmentY(0.49827F);
        AcceleratorDevices.setLayout(new BoxLayout(AcceleratorDevices, BoxLayout.X_AXIS));
        ItemTabs.add(AcceleratorDevices);
        AcceleratorDevices.setBounds(2, 69, 386, 222);
        AcceleratorDevices.setVisible(false);
        // DevicesTab has fifteen panels. StartJob matches on the panel field, not the tab title,
        // and some fields are named differently from their titles. For example, C_B0LUMS is titled
        // T:S637SR and builds that device. Keep the add order and the setTitleAt indexes in step,
        // or titles land on the wrong panels.
        AcceleratorDevices.add(DevicesTab);
        Chanel13.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(Chanel13);
        Chanel13.setBounds(2, 90, 381, 129);
        Chanel13.setVisible(false);
        Environment.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(Environment);
        Environment.setBounds(2, 90, 381, 129);
        Environment.setVisible(false);
        M_OUTTMP.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(M_OUTTMP);
        M_OUTTMP.setBounds(2, 90, 381, 129);
        M_OUTTMP.setVisible(false);
        V_PING.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(V_PING);
        V_PING.setBounds(2, 90, 381, 129);
        V_PING.setVisible(false);
        Z_ESTORE.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(Z_ESTORE);
        Z_ESTORE.setBounds(2, 90, 381, 129);
        Z_ESTORE.setVisible(false);
        T_STORE.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(T_STORE);
        T_STORE.setBounds(2, 90, 381, 129);
        T_STORE.setVisible(false);
        M_F4BPTS.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(M_F4BPTS);
        M_F4BPTS.setBounds(2, 90, 381, 129);
        M_F4BPTS.setVisible(false);
        C_B0LUMS.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(C_B0LUMS);
        C_B0LUMS.setBounds(2, 90, 381, 129);
        C_B0LUMS.setVisible(false);
        M_MC1VER.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(M_MC1VER);
        M_MC1VER.setBounds(2, 90, 381, 129);
        M_MC1VER.setVisible(false);
        Z_JPLOT2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(Z_JPLOT2);
        Z_JPLOT2.setBounds(2, 90, 381, 129);
        Z_JPLOT2.setVisible(false);
        M_OUTTMP_ALARM.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(M_OUTTMP_ALARM);
        M_OUTTMP_ALARM.setBounds(2, 90, 381, 129);
        M_OUTTMP_ALARM.setVisible(false);
        I_H624_DABL.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(I_H624_DABL);
        I_H624_DABL.setBounds(2, 90, 381, 129);
        I_H624_DABL.setVisible(false);
        I_H624_STATUS.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(I_H624_STATUS);
        I_H624_STATUS.setBounds(2, 90, 381, 129);
        I_H624_STATUS.setVisible(false);
        R_FRFTPT.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(R_FRFTPT);
        R_FRFTPT.setBounds(2, 90, 381, 129);
        R_FRFTPT.setVisible(false);
        G_DEVDEV.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        DevicesTab.add(G_DEVDEV);
        G_DEVDEV.setBounds(2, 90, 381, 129);
        G_DEVDEV.setVisible(false);
        ClockAndState.setAlignmentY(0.495413F);
        ClockAndState.setLayout(new BoxLayout(ClockAndState, BoxLayout.X_AXIS));
        // ClockAndState is index 3 of ItemTabs and is titled Event. Its PingState choice is the
        // only item path that leaves StartJob early, observing directly instead of building a
        // DaqJob.
        ItemTabs.add(ClockAndState);
        ClockAndState.setBounds(2, 69, 386, 222);
        ClockAndState.setVisible(false);
        ClockAndState.add(ClockStateChoices);
        Oh2Supercycle.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(Oh2Supercycle);
        Oh2Supercycle.setBounds(2, 48, 381, 171);
        Oh2Supercycle.setVisible(false);
        PingState.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(PingState);
        PingState.setBounds(2, 48, 381, 171);
        PingState.setVisible(false);
        SDAState.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(SDAState);
        SDAState.setBounds(2, 48, 381, 171);
        SDAState.setVisible(false);
        AllTevClock.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(AllTevClock);
        AllTevClock.setBounds(2, 48, 381, 171);
        AllTevClock.setVisible(false);
        Ch13Clock.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(Ch13Clock);
        Ch13Clock.setBounds(2, 48, 381, 171);
        Ch13Clock.setVisible(false);
        Ch13Clock.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(Ch13Clock);
        Ch13Clock.setBounds(2, 48, 381, 171);
        Ch13Clock.setVisible(false);
        ZeroXFE.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(ZeroXFE);
        ZeroXFE.setBounds(2, 48, 381, 171);
        ZeroXFE.setVisible(false);
        ZeroXFE.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockStateChoices.add(ZeroXFE);
        ZeroXFE.setBounds(2, 48, 381, 171);
        ZeroXFE.setVisible(false);
        ColliderShotAuto.setAlignmentY(0.466667F);
        ColliderShotAuto.setLayout(new BoxLayout(ColliderShotAuto, BoxLayout.X_AXIS));
        ItemTabs.add(ColliderShotAuto);
        ColliderShotAuto.setBounds(2, 69, 386, 222);
        ColliderShotAuto.setVisible(false);
        BigSave.setAlignmentY(0.466667F);
        BigSave.setLayout(new BoxLayout(BigSave, BoxLayout.X_AXIS));
        ItemTabs.add(BigSave);
        BigSave.setBounds(2, 69, 386, 222);
        BigSave.setVisible(false);
        FEPing.setAlignmentY(0.466667F);
        FEPing.setLayout(new BoxLayout(FEPing, BoxLayout.X_AXIS));
        ItemTabs.add(FEPing);
        FEPing.setBounds(2, 69, 386, 222);
        FEPing.setVisible(false);
        FTP.setAlignmentY(0.466667F);
        FTP.setLayout(new BoxLayout(FTP, BoxLayout.X_AXIS));
        ItemTabs.add(FTP);
        FTP.setBounds(2, 69, 386, 222);
        FTP.setVisible(false);
        // FTPChoices holds ten panels. In StartJob each is tied to one device name and one rate.
        // The rate goes into FTPScope, and the name is turned into a WhatDaq by
        // FTPRequest.ftpNameToWhatDaq.
        FTP.add(FTPChoices);
        FTP1.setAlignmentY(0.466667F);
        FTP1.setLayout(new BoxLayout(FTP1, BoxLayout.X_AXIS));
        FTPChoices.add(FTP1);
        FTP1.setBounds(2, 69, 381, 150);
        FTP1.setVisible(false);
        FTP2.setAlignmentY(0.466667F);
        FTP2.setLayout(new BoxLayout(FTP2, BoxLayout.X_AXIS));
        FTPChoices.add(FTP2);
        FTP2.setBounds(2, 69, 381, 150);
        FTP2.setVisible(false);
        FTP3.setAlignmentY(0.466667F);
        FTP3.setLayout(new BoxLayout(FTP3, BoxLayout.X_AXIS));
        FTPChoices.add(FTP3);
        FTP3.setBounds(2, 69, 381, 150);
        FTP3.setVisible(false);
        FTP4.setAlignmentY(0.466667F);
        FTP4.setLayout(new BoxLayout(FTP4, BoxLayout.X_AXIS));
        FTPChoices.add(FTP4);
        FTP4.setBounds(2, 69, 381, 150);
        FTP4.setVisible(false);
        FTP5.setAlignmentY(0.466667F);
        FTP5.setLayout(new BoxLayout(FTP5, BoxLayout.X_AXIS));
        FTPChoices.add(FTP5);
        FTP5.setBounds(2, 69, 381, 150);
        FTP5.setVisible(false);
        FTP6.setAlignmentY(0.466667F);
        FTP6.setLayout(new BoxLayout(FTP6, BoxLayout.X_AXIS));
        FTPChoices.add(FTP6);
        FTP6.setBounds(2, 69, 381, 150);
        FTP6.setVisible(false);
        FTP7.setAlignmentY(0.466667F);
        FTP7.setLayout(new BoxLayout(FTP7, BoxLayout.X_AXIS));
        FTPChoices.add(FTP7);
        FTP7.setBounds(2, 69, 381, 150);
        FTP7.setVisible(false);
        FTP8.setAlignmentY(0.466667F);
        FTP8.setLayout(new BoxLayout(FTP8, BoxLayout.X_AXIS));
        FTPChoices.add(FTP8);
        FTP8.setBounds(2, 69, 381, 150);
        FTP8.setVisible(false);
        FTP9.setAlignmentY(0.466667F);
        FTP9.setLayout(new BoxLayout(FTP9, BoxLayout.X_AXIS));
        FTPChoices.add(FTP9);
        FTP9.setBounds(2, 69, 381, 150);
        FTP9.setVisible(false);
        FTP10.setAlignmentY(0.466667F);
        FTP10.setLayout(new BoxLayout(FTP10, BoxLayout.X_AXIS));
        FTPChoices.add(FTP10);
        FTP10.setBounds(2, 69, 381, 150);
        FTP10.setVisible(false);
        Snap.setAlignmentY(0.466667F);
        Snap.setLayout(new BoxLayout(Snap, BoxLayout.X_AXIS));
        ItemTabs.add(Snap);
        Snap.setBounds(2, 69, 386, 222);
        Snap.setVisible(false);
        // SnapChoices holds ten panels. In StartJob each gets a device name and may override the
        // default scope, clock event and trigger value that are set before the sub-tab is
        // examined.
        Snap.add(SnapChoices);
        Snap1.setAlignmentY(0.466667F);
        Snap1.setLayout(new BoxLayout(Snap1, BoxLayout.X_AXIS));
        SnapChoices.add(Snap1);
        Snap1.setBounds(2, 90, 381, 129);
        Snap1.setVisible(false);
        Snap2.setAlignmentY(0.466667F);
        Snap2.setLayout(new BoxLayout(Snap2, BoxLayout.X_AXIS));
        SnapChoices.add(Snap2);
        Snap2.setBounds(2, 90, 381, 129);
        Snap2.setVisible(false);
        Snap3.setAlignmentY(0.466667F);
        Snap3.setLayout(new BoxLayout(Snap3, BoxLayout.X_AXIS));
        SnapChoices.add(Snap3);
        Snap3.setBounds(2, 90, 381, 129);
        Snap3.setVisible(false);
        Snap4.setAlignmentY(0.466667F);
        Snap4.setLayout(new BoxLayout(Snap4, BoxLayout.X_AXIS));
        SnapChoices.add(Snap4);
        Snap4.setBounds(2, 90, 381, 129);
        Snap4.setVisible(false);
        Snap5.setAlignmentY(0.466667F);
        Snap5.setLayout(new BoxLayout(Snap5, BoxLayout.X_AXIS));
        SnapChoices.add(Snap5);
        Snap5.setBounds(2, 90, 381, 129);
        Snap5.setVisible(false);
        Snap6.setAlignmentY(0.466667F);
        Snap6.setLayout(new BoxLayout(Snap6, BoxLayout.X_AXIS));
        SnapChoices.add(Snap6);
        Snap6.setBounds(2, 90, 381, 129);
        Snap6.setVisible(false);
        Snap7.setAlignmentY(0.466667F);
        Snap7.setLayout(new BoxLayout(Snap7, BoxLayout.X_AXIS));
        SnapChoices.add(Snap7);
        Snap7.setBounds(2, 90, 381, 129);
        Snap7.setVisible(false);
        Snap8.setAlignmentY(0.466667F);
        Snap8.setLayout(new BoxLayout(Snap8, BoxLayout.X_AXIS));
        SnapChoices.add(Snap8);
        Snap8.setBounds(2, 90, 381, 129);
        Snap8.setVisible(false);
        Snap9.setAlignmentY(0.466667F);
        Snap9.setLayout(new BoxLayout(Snap9, BoxLayout.X_AXIS));
        SnapChoices.add(Snap9);
        Snap9.setBounds(2, 90, 381, 129);
        Snap9.setVisible(false);
        Snap10.setAlignmentY(0.466667F);
        Snap10.setLayout(new BoxLayout(Snap10, BoxLayout.X_AXIS));
        SnapChoices.add(Snap10);
        Snap10.setBounds(2, 90, 381, 129);
        Snap10.setVisible(false);
        PbarTransferShotAuto.setAlignmentY(0.466667F);
        PbarTransferShotAuto.setLayout(new BoxLayout(PbarTransferShotAuto, BoxLayout.X_AXIS));
        ItemTabs.add(PbarTransferShotAuto);
        PbarTransferShotAuto.setBounds(2, 69, 386, 222);
        PbarTransferShotAuto.setVisible(false);
        PbarTransferShotManual.setAlignmentY(0.466667F);
        PbarTransferShotManual.setLayout(new BoxLayout(PbarTransferShotManual, BoxLayout.X_AXIS));
        ItemTabs.add(PbarTransferShotManual);
        PbarTransferShotManual.setBounds(2, 69, 386, 222);
        PbarTransferShotManual.setVisible(false);
        RecyclerShotAuto.setAlignmentY(0.466667F);
        RecyclerShotAuto.setLayout(new BoxLayout(RecyclerShotAuto, BoxLayout.X_AXIS));
        ItemTabs.add(RecyclerShotAuto);
        RecyclerShotAuto.setBounds(2, 69, 386, 222);
        RecyclerShotAuto.setVisible(false);
        RecyclerShotManual.setAlignmentY(0.466667F);
        RecyclerShotManual.setLayout(new BoxLayout(RecyclerShotManual, BoxLayout.X_AXIS));
        ItemTabs.add(RecyclerShotManual);
        RecyclerShotManual.setBounds(2, 69, 386, 222);
        RecyclerShotManual.setVisible(false);
        ColliderShotManual.setAlignmentY(0.466667F);
        ColliderShotManual.setLayout(new BoxLayout(ColliderShotManual, BoxLayout.X_AXIS));
        ItemTabs.add(ColliderShotManual);
        ColliderShotManual.setBounds(2, 69, 386, 222);
        ColliderShotManual.setVisible(false);
        UserSettingTest.setAlignmentY(0.466667F);
        UserSettingTest.setLayout(new BoxLayout(UserSettingTest, BoxLayout.X_AXIS));
        ItemTabs.add(UserSettingTest);
        UserSettingTest.setBounds(2, 69, 386, 222);
        UserSettingTest.setVisible(false);
        UserSettingKnob.setAlignmentY(0.466667F);
        UserSettingKnob.setLayout(new BoxLayout(UserSettingKnob, BoxLayout.X_AXIS));
        ItemTabs.add(UserSettingKnob);
        UserSettingKnob.setBounds(2, 69, 386, 222);
        UserSettingKnob.setVisible(false);
        EventTab.setLayout(new BoxLayout(EventTab, BoxLayout.X_AXIS));
        JobTabs.add(EventTab);
        EventTab.setBounds(2, 27, 391, 294);
        EventTab.setVisible(false);
        // EventTabs order is OnceImmediate, DefaultEvent, PeriodicEvent, ClockEvent,
        // StateTransition, EmptyForSDA, SREvent, KnobSettingEvent. StartJob reads this pane twice.
        // The first read, before the source is built, checks for Empty(SDA) and sets the shot
        // flags. The second, last of all, builds the event itself.
        EventTab.add(EventTabs);
        OnceImmediate.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        EventTabs.add(OnceImmediate);
        OnceImmediate.setBounds(2, 48, 386, 243);
        OnceImmediate.setVisible(false);
        DefaultEvent.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        EventTabs.add(DefaultEvent);
        DefaultEvent.setBounds(2, 48, 386, 243);
        DefaultEvent.setVisible(false);
        PeriodicEvent.setAlignmentY(0.494505F);
        PeriodicEvent.setLayout(new BoxLayout(PeriodicEvent, BoxLayout.X_AXIS));
        EventTabs.add(PeriodicEvent);
        PeriodicEvent.setBounds(2, 48, 386, 243);
        PeriodicEvent.setVisible(false);
        // PeriodicTabs maps its four panels to DeltaTimeEvent intervals of 67, 1000, 10000 and
        // 60000 ms. So the 0.1 Hz title means one event every 10 * 1000 = 10000 ms, and 1 Min
        // means 60 * 1000 = 60000 ms.
        PeriodicEvent.add(PeriodicTabs);
        FifteenHz.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        PeriodicTabs.add(FifteenHz);
        FifteenHz.setBounds(2, 27, 381, 213);
        FifteenHz.setVisible(false);
        OneHz.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        PeriodicTabs.add(OneHz);
        OneHz.setBounds(2, 27, 381, 213);
        OneHz.setVisible(false);
        TenSec.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        PeriodicTabs.add(TenSec);
        TenSec.setBounds(2, 27, 381, 213);
        TenSec.setVisible(false);
        OneMin.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        PeriodicTabs.add(OneMin);
        OneMin.setBounds(2, 27, 381, 213);
        OneMin.setVisible(false);
        ClockEvent.setAlignmentY(0.496063F);
        ClockEvent.setLayout(new BoxLayout(ClockEvent, BoxLayout.X_AXIS));
        EventTabs.add(ClockEvent);
        ClockEvent.setBounds(2, 48, 386, 243);
        ClockEvent.setVisible(false);
        // ClockChoices maps its panels to clock events 0x00, 0x02, 0x28, 0xad and 0xfe. A sixth
        // panel reuses 0x02 and is marked non-repetitive after the event is constructed.
        ClockEvent.add(ClockChoices);
        Event_0x00.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockChoices.add(Event_0x00);
        Event_0x00.setBounds(2, 27, 381, 213);
        Event_0x00.setVisible(false);
        Event_0x02.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockChoices.add(Event_0x02);
        Event_0x02.setBounds(2, 27, 381, 213);
        Event_0x02.setVisible(false);
        Event_0x28.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockChoices.add(Event_0x28);
        Event_0x28.setBounds(2, 27, 381, 213);
        Event_0x28.setVisible(false);
        Event_0xad.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockChoices.add(Event_0xad);
        Event_0xad.setBounds(2, 27, 381, 213);
        Event_0xad.setVisible(false);
        Event_0xFE.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockChoices.add(Event_0xFE);
        Event_0xFE.setBounds(2, 27, 381, 213);
        Event_0xFE.setVisible(false);
        Event_0x02_Once.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ClockChoices.add(Event_0x02_Once);
        Event_0x02_Once.setBounds(2, 27, 381, 213);
        Event_0x02_Once.setVisible(false);
        StateTransition.setAlignmentY(0.493151F);
        StateTransition.setLayout(new BoxLayout(StateTransition, BoxLayout.X_AXIS));
        EventTabs.add(StateTransition);
        StateTransition.setBounds(2, 48, 386, 243);
        StateTransition.setVisible(false);
        // StateChoices gives V:PING with no delay, V:PING with a 10000 ms delay, or V:SDASET. All
        // three use state value 4 in the StateEvent that StartJob builds.
        StateTransition.add(StateChoices);
        VPing.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        StateChoices.add(VPing);
        VPing.setBounds(2, 27, 381, 213);
        VPing.setVisible(false);
        VPing10.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        StateChoices.add(VPing10);
        VPing10.setBounds(2, 27, 381, 213);
        VPing10.setVisible(false);
        VSdaSet.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        StateChoices.add(VSdaSet);
        VSdaSet.setBounds(2, 27, 381, 213);
        VSdaSet.setVisible(false);
        EmptyForSDA.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        EventTabs.add(EmptyForSDA);
        EmptyForSDA.setBounds(2, 48, 386, 243);
        EmptyForSDA.setVisible(false);
        SREvent.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        EventTabs.add(SREvent);
        SREvent.setBounds(2, 48, 386, 243);
        SREvent.setVisible(false);
        KnobSettingEvent.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        EventTabs.add(KnobSettingEvent);
        KnobSettingEvent.setBounds(2, 48, 386, 243);
        KnobSettingEvent.setVisible(false);
        UserTab.setAlignmentY(0.466667F);
        UserTab.setLayout(new BoxLayout(UserTab, BoxLayout.X_AXIS));
        JobTabs.add(UserTab);
        UserTab.setBounds(2, 27, 391, 294);
        UserTab.setVisible(false);
        ControlTab.setAlignmentY(0.21875F);
        ControlTab.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        // ControlTab is the last of JobTabs' six tabs and the only one whose controls act. Its
        // FlowLayout places the LocalJob box and the Start, Stop and Close buttons in a centred
        // row with 5-pixel gaps, wrapping them onto another row if the tab is too narrow.
        JobTabs.add(ControlTab);
        ControlTab.setBounds(2, 27, 391, 294);
        ControlTab.setVisible(false);
        // LocalJob is sampled once per Start, just before job.start. Ticking or clearing it while
        // a job runs does nothing to that job; it affects only the next Start.
        LocalJob.setText("Local Job");
        LocalJob.setActionCommand("Local Job");
        ControlTab.add(LocalJob);
        StartJob.setText("Start Job");
        StartJob.setActionCommand("Cancel");
        ControlTab.add(StartJob);
        StopJob.setText("Stop Job");
        StopJob.setActionCommand("Cancel");
        // Stop starts disabled. Start enables it, and Stop, Close or jobCompleted disable it
        // again.
        StopJob.setEnabled(false);
        ControlTab.add(StopJob);
        CloseJob.setText("Close");
        CloseJob.setActionCommand("Cancel");
        ControlTab.add(CloseJob);
        // Titles are set by index, so they must follow the order in which the panels were added
        // above. Inserting or reordering an add shifts every later title.
        JobTabs.setSelectedIndex(0);
        // setSelectedIndex(0) and setSelectedComponent on the first panel pick the same tab, so
        // each pane's index and component selections agree. The same pairing is repeated for every
        // pane below. Where the two calls disagree, the later setSelectedComponent decides what is
        // shown.
        JobTabs.setSelectedComponent(SourceTab);
        JobTabs.setTitleAt(0, "Source");
        JobTabs.setTitleAt(1, "Disposition");
        JobTabs.setTitleAt(2, "Item");
        JobTabs.setTitleAt(3, "Event");
        JobTabs.setTitleAt(4, "User");
        JobTabs.setTitleAt(5, "Control");
        // The fourth title, Shot 1, belongs to File1, which StartJob treats as a collider shot
        // save file with alias 1.
        FromSaveTabs.setSelectedIndex(0);
        FromSaveTabs.setSelectedComponent(File2001);
        FromSaveTabs.setTitleAt(0, "File 2001");
        FromSaveTabs.setTitleAt(1, "File 2002");
        FromSaveTabs.setTitleAt(2, "File 1211");
        FromSaveTabs.setTitleAt(3, "Shot 1");
        FromSaveTabs.setTitleAt(4, "E835 Store");
        // The two shot panels at indexes 5 and 6 get empty tab titles.
        FromSaveTabs.setTitleAt(5, "");
        FromSaveTabs.setTitleAt(6, "");
        CompareTabs.setSelectedIndex(0);
        CompareTabs.setSelectedComponent(AccelDnld);
        CompareTabs.setTitleAt(0, "Accelerator Download");
        CompareTabs.setTitleAt(1, "Accelerator SaveFile 1");
        CompareTabs.setTitleAt(2, "Download SaveFile 1");
        CompareTabs.setTitleAt(3, "SaveFile 1 SaveFile 2");
        CompareTabs.setTitleAt(4, "SaveFile2 SaveFile1");
        // These titles follow the nine adds above. The two Mirror panels carry the spelling
        // Mjrror, the same string StartJob passes to ModelSource and TestSource.
        SourceTabs.setSelectedIndex(0);
        SourceTabs.setSelectedComponent(AcceleratorTab);
        SourceTabs.setTitleAt(0, "Accelerator");
        SourceTabs.setTitleAt(1, "SaveFile");
        SourceTabs.setTitleAt(2, "Datalogger");
        SourceTabs.setTitleAt(3, "UserSetting");
        SourceTabs.setTitleAt(4, "Clockscope");
        SourceTabs.setTitleAt(5, "Download");
        SourceTabs.setTitleAt(6, "Compare");
        SourceTabs.setTitleAt(7, "Mjrror");
        SourceTabs.setTitleAt(8, "Test Mjrror");
        // DispositionTabs gets seven titles in add order. The Mjrror and MjrrorTest titles
        // correspond to the ModelDisposition and TestDisposition that StartJob builds with the
        // name Mjrror.
        DispositionTabs.setSelectedIndex(0);
        DispositionTabs.setSelectedComponent(ToTerminalTab);
        DispositionTabs.setTitleAt(0, "Terminal");
        DispositionTabs.setTitleAt(1, "SaveFile");
        DispositionTabs.setTitleAt(2, "Datalogger");
        DispositionTabs.setTitleAt(3, "Clockscope");
        DispositionTabs.setTitleAt(4, "Accelerator");
        DispositionTabs.setTitleAt(5, "Mjrror");
        DispositionTabs.setTitleAt(6, "MjrrorTest");
        // Title File 1 belongs to the To1 panel, which gives alias 1, and File 835 to ToE835,
        // which gives alias 835. The other three titles repeat their aliases directly.
        ToSaveTabs.setSelectedIndex(0);
        ToSaveTabs.setSelectedComponent(ToFile2001);
        ToSaveTabs.setTitleAt(0, "File 2001");
        ToSaveTabs.setTitleAt(1, "File 2002");
        ToSaveTabs.setTitleAt(2, "File 1211");
        ToSaveTabs.setTitleAt(3, "File 1");
        ToSaveTabs.setTitleAt(4, "File 835");
        // The Device item tab and its M:OUTTMP sub-tab are preselected. A Start with no clicks
        // therefore builds an Accelerator source, a terminal disposition, an M:OUTTMP device item
        // and a once-immediate event.
        ItemTabs.setSelectedIndex(2);
        ItemTabs.setSelectedComponent(AcceleratorDevices);
        ItemTabs.setTitleAt(0, "FENode");
        ItemTabs.setTitleAt(1, "SaveList");
        ItemTabs.setTitleAt(2, "Device");
        ItemTabs.setTitleAt(3, "Event");
        ItemTabs.setTitleAt(4, "ColliderShot");
        ItemTabs.setTitleAt(5, "BigSave");
        ItemTabs.setTitleAt(6, "FEPing");
        ItemTabs.setTitleAt(7, "FTP");
        ItemTabs.setTitleAt(8, "Snap");
        ItemTabs.setTitleAt(9, "PbarTransferShot");
        ItemTabs.setTitleAt(10, "PbarTransferShot manual");
        ItemTabs.setTitleAt(11, "RecyclerShot");
        ItemTabs.setTitleAt(12, "RecyclerShot manual");
        ItemTabs.setTitleAt(13, "ColliderShot manual");
        ItemTabs.setTitleAt(14, "UserSettingTest");
        ItemTabs.setTitleAt(15, "UserSettingKnob");
        // The node default, CHL, takes effect only when FENode is the chosen item tab. With the
        // Device tab preselected, a Start with no clicks never reads NodeTabs.
        NodeTabs.setSelectedIndex(0);
        NodeTabs.setSelectedComponent(CHL);
        NodeTabs.setTitleAt(0, "CHL");
        NodeTabs.setTitleAt(1, "Tev");
        NodeTabs.setTitleAt(2, "Swyd");
        NodeTabs.setTitleAt(3, "QXRMI");
        NodeTabs.setTitleAt(4, "Mwmb10");
        NodeTabs.setTitleAt(5, "LIP600");
        NodeTabs.setTitleAt(6, "Tlg");
        NodeTabs.setTitleAt(7, "FRCONS");
        NodeTabs.setTitleAt(8, "ESTORE");
        NodeTabs.setTitleAt(9, "CACHE");
        NodeTabs.setTitleAt(10, "Boost");
        NodeTabs.setTitleAt(11, "PBAR");
        // The list default is Clock, which StartJob turns into a SaveListIdItem with id 1 once the
        // SaveList item tab is chosen.
        ListIdTabs.setSelectedIndex(0);
        ListIdTabs.setSelectedComponent(Clock);
        ListIdTabs.setTitleAt(0, "Clock");
        ListIdTabs.setTitleAt(1, "AccStats");
        ListIdTabs.setTitleAt(2, "BooRF");
        // Index 2 and M_OUTTMP name the same panel. If one of the two is changed without the
        // other, the later setSelectedComponent decides the default device.
        DevicesTab.setSelectedIndex(2);
        DevicesTab.setSelectedComponent(M_OUTTMP);
        DevicesTab.setTitleAt(0, "Channel13");
        DevicesTab.setTitleAt(1, "Environment");
        DevicesTab.setTitleAt(2, "M:OUTTMP");
        DevicesTab.setTitleAt(3, "V:PING");
        DevicesTab.setTitleAt(4, "E:STORE");
        DevicesTab.setTitleAt(5, "T:STORE");
        DevicesTab.setTitleAt(6, "M:F4BPTS");
        DevicesTab.setTitleAt(7, "T:S637SR");
        DevicesTab.setTitleAt(8, "M:MC1VER");
        DevicesTab.setTitleAt(9, "Z:JPLOTB");
        DevicesTab.setTitleAt(10, "M:OUTTMP, alarm");
        DevicesTab.setTitleAt(11, "I:H624, digital alarm");
        DevicesTab.setTitleAt(12, "I:H624, status");
        DevicesTab.setTitleAt(13, "R:FRFTPT");
        DevicesTab.setTitleAt(14, "G:DEVDEV");
        // Oh2Supercycle is the default clock-state choice. It takes effect only when the Event
        // item tab is chosen, and then adds clock events 2 and 0 with throttle 0.
        ClockStateChoices.setSelectedIndex(0);
        ClockStateChoices.setSelectedComponent(Oh2Supercycle);
        ClockStateChoices.setTitleAt(0, "0x00, 0x02");
        ClockStateChoices.setTitleAt(1, "V:PING");
        ClockStateChoices.setTitleAt(2, "V:SDASET, V:SDACAS");
        ClockStateChoices.setTitleAt(3, "TevClock >= 0x20");
        ClockStateChoices.setTitleAt(4, "Channel 13 Clock");
        ClockStateChoices.setTitleAt(5, "0xFE");
        // The FTP and Snap defaults are their first sub-tabs, FTP1 and Snap1, and are used only
        // once the FTP or Snap item tab is chosen.
        FTPChoices.setSelectedIndex(0);
        FTPChoices.setSelectedComponent(FTP1);
        FTPChoices.setTitleAt(0, "I:P1ING, SDA");
        FTPChoices.setTitleAt(1, "S:V100, 100 Hz");
        FTPChoices.setTitleAt(2, "outTemp, 100 Hz");
        FTPChoices.setTitleAt(3, "I:MBIERR, 1440 Hz");
        FTPChoices.setTitleAt(4, "I:RF01UE, 1000 Hz");
        FTPChoices.setTitleAt(5, "C:29016, 100 Hz");
        FTPChoices.setTitleAt(6, "L:TO1IN, 15 Hz");
        FTPChoices.setTitleAt(7, "G:OAC034, 15 Hz");
        FTPChoices.setTitleAt(8, "T:ERING, 100 Hz");
        FTPChoices.setTitleAt(9, "R:VDQ28, 200 Hz");
        SnapChoices.setSelectedIndex(0);
        SnapChoices.setSelectedComponent(Snap1);
        SnapChoices.setTitleAt(0, "M:OUTTMP, 1000 Hz. 0x29");
        SnapChoices.setTitleAt(1, "T:B1LL11, 1000 Hz, 0x00");
        SnapChoices.setTitleAt(2, "B:SS01GE, 1000 Hz, 0x02");
        SnapChoices.setTitleAt(3, "T:STORE, 15 Hz, 0x02");
        SnapChoices.setTitleAt(4, "S:XST13, 1000 Hz, 0x02");
        SnapChoices.setTitleAt(5, "M:OUTTMP, null");
        SnapChoices.setTitleAt(6, "G:VDR1, look");
        SnapChoices.setTitleAt(7, "T:RFSUMA, 02");
        SnapChoices.setTitleAt(8, "R:VDQ28, 21");
        SnapChoices.setTitleAt(9, "Z:MTSB29>1, look");
        // Event_0x00 is the clock default. Choosing the Clock event tab without touching its
        // sub-tabs therefore builds a ClockEvent for event 0.
        ClockChoices.setSelectedIndex(0);
        ClockChoices.setSelectedComponent(Event_0x00);
        ClockChoices.setTitleAt(0, "0x00");
        ClockChoices.setTitleAt(1, "0x02");
        ClockChoices.setTitleAt(2, "0x28");
        ClockChoices.setTitleAt(3, "0xad");
        ClockChoices.setTitleAt(4, "0xFE");
        ClockChoices.setTitleAt(5, "0x02 Once");
        StateChoices.setSelectedIndex(0);
        StateChoices.setSelectedComponent(VPing);
        StateChoices.setTitleAt(0, "V:PING");
        StateChoices.setTitleAt(1, "V:PING+10");
        StateChoices.setTitleAt(2, "V:SDASET");
        EventTabs.setSelectedIndex(0);
        EventTabs.setSelectedComponent(OnceImmediate);
        EventTabs.setTitleAt(0, "Once");
        EventTabs.setTitleAt(1, "Default");
        EventTabs.setTitleAt(2, "Periodic");
        EventTabs.setTitleAt(3, "Clock");
        EventTabs.setTitleAt(4, "State");
        EventTabs.setTitleAt(5, "Empty(SDA)");
        EventTabs.setTitleAt(6, "Collection 1 and 2");
        EventTabs.setTitleAt(7, "KnobSetting");
        // 15 Hz is the periodic default. A Start with the Periodic event tab and no sub-tab click
        // therefore builds a DeltaTimeEvent of 67 ms.
        PeriodicTabs.setSelectedIndex(0);
        PeriodicTabs.setSelectedComponent(FifteenHz);
        PeriodicTabs.setTitleAt(0, "15 Hz");
        PeriodicTabs.setTitleAt(1, "1 Hz");
        PeriodicTabs.setTitleAt(2, "0.1 Hz");
        PeriodicTabs.setTitleAt(3, "1 Min");

        // Only Close, Start and Stop get listeners. The check boxes and tab choices are read when
        // Start is pressed.
        SymAction lSymAction = new SymAction();
        // Only the three buttons are wired. Closing the window from its title bar uses the frame's
        // default close operation and calls none of this class's handlers. Unlike the Close
        // button, it does not stop lastJob.
        CloseJob.addActionListener(lSymAction);
        StartJob.addActionListener(lSymAction);
        StopJob.addActionListener(lSymAction);
    }

    /**
     * engine names the engine whose DaqUser every job, class-code lookup and settings change goes
     * through. The no-argument constructor, used by main, leaves it null.
     */
    public CreateJob(String eng)
    {
        // this() runs first and builds the full tab tree. The title and engine are then applied to
        // a finished frame, which is still hidden when this constructor returns.
        this();
        setTitle("DAE Job creation on engine: " + eng);
        // engine is read at every Start, by DAE.getDaqUser(engine) when the job is built, and also
        // by the FTP, Snap and UserSetting item paths. Nothing in the class assigns it again after
        // this line.
        engine = eng;
        if (bugs)
            System.out.println("createjob " + eng);
    }

    /**
     * Every show moves the frame back to (50, 50). Hiding leaves the location alone.
     */
    public void setVisible(boolean b)
    {
        if (b)
            setLocation(50, 50);
        super.setVisible(b);
    }

    /**
     * main uses the no-argument constructor. The title stays unset, engine stays null, and every
     * DAE.getDaqUser call made from this frame receives null.
     */
    static public void main(String args[])
    {
        (new CreateJob()).setVisible(true);
    }

    /**
     * The size is read before super.addNotify because insets are known only once the native peer
     * exists.
     */
    public void addNotify()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize();

        super.addNotify();

        // The guard stops a later addNotify, such as after dispose and reshow, from growing the
        // frame a second time.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets and menu bar
        Insets insets = getInsets();
        // No menu bar is set anywhere in this class, so menuBarHeight stays 0 unless code
        // elsewhere attaches one before the native peer is created.
        javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if (menuBar != null)
            menuBarHeight = menuBar.getPreferredSize().height;
        // For example, with insets of 30 top, 4 bottom and 4 on each side and no menu bar, 405 x
        // 305 becomes 413 x 339.
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
    }

    // Used by addNotify
    boolean frameSizeAdjusted = false;

    /**
     * JobTabs is the only child of the content pane. Its six tabs, in add order, are Source,
     * Disposition, Item, Event, User and Control, and the titles set by index in the constructor
     * follow that order.
     */
    javax.swing.JTabbedPane JobTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel SourceTab = new javax.swing.JPanel();
    /**
     * SourceTabs and the other nested panes below are read by StartJob only through
     * getSelectedComponent. Their indexes matter only for titles and for the initial selections
     * made in the constructor.
     */
    javax.swing.JTabbedPane SourceTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel AcceleratorTab = new javax.swing.JPanel();
    javax.swing.JPanel SaveFileTab = new javax.swing.JPanel();
    javax.swing.JTabbedPane FromSaveTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel File2001 = new javax.swing.JPanel();
    javax.swing.JPanel File2002 = new javax.swing.JPanel();
    javax.swing.JPanel File1211 = new javax.swing.JPanel();
    javax.swing.JPanel File1 = new javax.swing.JPanel();
    javax.swing.JPanel FileE835 = new javax.swing.JPanel();
    javax.swing.JPanel ColliderShot001 = new javax.swing.JPanel();
    javax.swing.JPanel PbarTransferShot001 = new javax.swing.JPanel();
    javax.swing.JPanel DataloggerTab = new javax.swing.JPanel();
    javax.swing.JPanel UserSettingTab = new javax.swing.JPanel();
    javax.swing.JPanel ClockscopeTab = new javax.swing.JPanel();
    javax.swing.JPanel DownloadTab = new javax.swing.JPanel();
    javax.swing.JPanel CompareTab = new javax.swing.JPanel();
    javax.swing.JTabbedPane CompareTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel AccelDnld = new javax.swing.JPanel();
    javax.swing.JPanel AccelSave1 = new javax.swing.JPanel();
    javax.swing.JPanel DnldSave1 = new javax.swing.JPanel();
    javax.swing.JPanel Save1Save2 = new javax.swing.JPanel();
    javax.swing.JPanel Save2Save1 = new javax.swing.JPanel();
    javax.swing.JPanel MirrorTab = new javax.swing.JPanel();
    javax.swing.JPanel MirrorTestTab = new javax.swing.JPanel();
    javax.swing.JPanel DispositionTab = new javax.swing.JPanel();
    javax.swing.JTabbedPane DispositionTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel ToTerminalTab = new javax.swing.JPanel();
    /**
     * The terminal check boxes have no listeners. Each is sampled once, when Start builds a
     * terminal disposition.
     */
    javax.swing.JCheckBox JustErrors = new javax.swing.JCheckBox();
    javax.swing.JCheckBox ToFile = new javax.swing.JCheckBox();
    javax.swing.JCheckBox Verbose = new javax.swing.JCheckBox();
    javax.swing.JCheckBox MonitorChange = new javax.swing.JCheckBox();
    javax.swing.JCheckBox LabelReports = new javax.swing.JCheckBox();
    javax.swing.JPanel ToSaveFileTab = new javax.swing.JPanel();
    javax.swing.JTabbedPane ToSaveTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel ToFile2001 = new javax.swing.JPanel();
    javax.swing.JPanel ToFile2002 = new javax.swing.JPanel();
    javax.swing.JPanel ToFile1211 = new javax.swing.JPanel();
    javax.swing.JPanel To1 = new javax.swing.JPanel();
    javax.swing.JPanel ToE835 = new javax.swing.JPanel();
    javax.swing.JCheckBox NoWrite = new javax.swing.JCheckBox();
    javax.swing.JCheckBox ReportErrors = new javax.swing.JCheckBox();
    javax.swing.JPanel ToDataloggerTab = new javax.swing.JPanel();
    javax.swing.JPanel ToClockscopeTab = new javax.swing.JPanel();
    javax.swing.JPanel ToAcceleratorTab = new javax.swing.JPanel();
    javax.swing.JPanel ToMirrorTab = new javax.swing.JPanel();
    javax.swing.JPanel ToMirrorTestTab = new javax.swing.JPanel();
    javax.swing.JPanel ItemTab = new javax.swing.JPanel();
    /**
     * ItemTabs is read once per Start in the item section and also earlier, inside the Empty(SDA)
     * block, to set the shot flags before the source is built.
     */
    javax.swing.JTabbedPane ItemTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel FrontEndNode = new javax.swing.JPanel();
    javax.swing.JTabbedPane NodeTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel CHL = new javax.swing.JPanel();
    javax.swing.JPanel Tev = new javax.swing.JPanel();
    javax.swing.JPanel Swyd = new javax.swing.JPanel();
    javax.swing.JPanel QXRMI = new javax.swing.JPanel();
    javax.swing.JPanel Mwmb10 = new javax.swing.JPanel();
    javax.swing.JPanel LIP600 = new javax.swing.JPanel();
    javax.swing.JPanel Tlg = new javax.swing.JPanel();
    javax.swing.JPanel FRCONS = new javax.swing.JPanel();
    javax.swing.JPanel ESTORE = new javax.swing.JPanel();
    javax.swing.JPanel CACHE = new javax.swing.JPanel();
    javax.swing.JPanel Boostr = new javax.swing.JPanel();
    javax.swing.JPanel Mi = new javax.swing.JPanel();
    javax.swing.JPanel SubsystemListId = new javax.swing.JPanel();
    javax.swing.JTabbedPane ListIdTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel Clock = new javax.swing.JPanel();
    javax.swing.JPanel AccStats = new javax.swing.JPanel();
    javax.swing.JPanel BoosterRF = new javax.swing.JPanel();
    javax.swing.JPanel AcceleratorDevices = new javax.swing.JPanel();
    javax.swing.JTabbedPane DevicesTab = new javax.swing.JTabbedPane();
    javax.swing.JPanel Chanel13 = new javax.swing.JPanel();
    javax.swing.JPanel Environment = new javax.swing.JPanel();
    javax.swing.JPanel M_OUTTMP = new javax.swing.JPanel();
    javax.swing.JPanel V_PING = new javax.swing.JPanel();
    javax.swing.JPanel Z_ESTORE = new javax.swing.JPanel();
    javax.swing.JPanel T_STORE = new javax.swing.JPanel();
    javax.swing.JPanel M_F4BPTS = new javax.swing.JPanel();
    javax.swing.JPanel C_B0LUMS = new javax.swing.JPanel();
    javax.swing.JPanel M_MC1VER = new javax.swing.JPanel();
    javax.swing.JPanel Z_JPLOT2 = new javax.swing.JPanel();
    javax.swing.JPanel M_OUTTMP_ALARM = new javax.swing.JPanel();
    javax.swing.JPanel I_H624_DABL = new javax.swing.JPanel();
    javax.swing.JPanel I_H624_STATUS = new javax.swing.JPanel();
    javax.swing.JPanel R_FRFTPT = new javax.swing.JPanel();
    javax.swing.JPanel G_DEVDEV = new javax.swing.JPanel();
    javax.swing.JPanel ClockAndState = new javax.swing.JPanel();
    javax.swing.JTabbedPane ClockStateChoices = new javax.swing.JTabbedPane();
    javax.swing.JPanel Oh2Supercycle = new javax.swing.JPanel();
    javax.swing.JPanel PingState = new javax.swing.JPanel();
    javax.swing.JPanel SDAState = new javax.swing.JPanel();
    javax.swing.JPanel AllTevClock = new javax.swing.JPanel();
    javax.swing.JPanel Ch13Clock = new javax.swing.JPanel();
    javax.swing.JPanel ZeroXFE = new javax.swing.JPanel();
    javax.swing.JPanel ColliderShotAuto = new javax.swing.JPanel();
    javax.swing.JPanel BigSave = new javax.swing.JPanel();
    javax.swing.JPanel FEPing = new javax.swing.JPanel();
    javax.swing.JPanel FTP = new javax.swing.JPanel();
    javax.swing.JTabbedPane FTPChoices = new javax.swing.JTabbedPane();
    javax.swing.JPanel FTP1 = new javax.swing.JPanel();
    javax.swing.JPanel FTP2 = new javax.swing.JPanel();
    javax.swing.JPanel FTP3 = new javax.swing.JPanel();
    javax.swing.JPanel FTP4 = new javax.swing.JPanel();
    javax.swing.JPanel FTP5 = new javax.swing.JPanel();
    javax.swing.JPanel FTP6 = new javax.swing.JPanel();
    javax.swing.JPanel FTP7 = new javax.swing.JPanel();
    javax.swing.JPanel FTP8 = new javax.swing.JPanel();
    javax.swing.JPanel FTP9 = new javax.swing.JPanel();
    javax.swing.JPanel FTP10 = new javax.swing.JPanel();
    javax.swing.JPanel Snap = new javax.swing.JPanel();
    javax.swing.JTabbedPane SnapChoices = new javax.swing.JTabbedPane();
    javax.swing.JPanel Snap1 = new javax.swing.JPanel();
    javax.swing.JPanel Snap2 = new javax.swing.JPanel();
    javax.swing.JPanel Snap3 = new javax.swing.JPanel();
    javax.swing.JPanel Snap4 = new javax.swing.JPanel();
    javax.swing.JPanel Snap5 = new javax.swing.JPanel();
    javax.swing.JPanel Snap6 = new javax.swing.JPanel();
    javax.swing.JPanel Snap7 = new javax.swing.JPanel();
    javax.swing.JPanel Snap8 = new javax.swing.JPanel();
    javax.swing.JPanel Snap9 = new javax.swing.JPanel();
    javax.swing.JPanel Snap10 = new javax.swing.JPanel();
    javax.swing.JPanel PbarTransferShotAuto = new javax.swing.JPanel();
    javax.swing.JPanel PbarTransferShotManual = new javax.swing.JPanel();
    javax.swing.JPanel RecyclerShotAuto = new javax.swing.JPanel();
    javax.swing.JPanel RecyclerShotManual = new javax.swing.JPanel();
    javax.swing.JPanel ColliderShotManual = new javax.swing.JPanel();
    javax.swing.JPanel UserSettingTest = new javax.swing.JPanel();
    javax.swing.JPanel UserSettingKnob = new javax.swing.JPanel();
    javax.swing.JPanel EventTab = new javax.swing.JPanel();
    /**
     * EventTabs is read at the top of StartJob_actionPerformed and again at its end. A PingState
     * item never reaches the second read.
     */
    javax.swing.JTabbedPane EventTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel OnceImmediate = new javax.swing.JPanel();
    javax.swing.JPanel DefaultEvent = new javax.swing.JPanel();
    javax.swing.JPanel PeriodicEvent = new javax.swing.JPanel();
    javax.swing.JTabbedPane PeriodicTabs = new javax.swing.JTabbedPane();
    javax.swing.JPanel FifteenHz = new javax.swing.JPanel();
    javax.swing.JPanel OneHz = new javax.swing.JPanel();
    javax.swing.JPanel TenSec = new javax.swing.JPanel();
    javax.swing.JPanel OneMin = new javax.swing.JPanel();
    javax.swing.JPanel ClockEvent = new javax.swing.JPanel();
    javax.swing.JTabbedPane ClockChoices = new javax.swing.JTabbedPane();
    javax.swing.JPanel Event_0x00 = new javax.swing.JPanel();
    javax.swing.JPanel Event_0x02 = new javax.swing.JPanel();
    javax.swing.JPanel Event_0x28 = new javax.swing.JPanel();
    javax.swing.JPanel Event_0xad = new javax.swing.JPanel();
    javax.swing.JPanel Event_0xFE = new javax.swing.JPanel();
    javax.swing.JPanel Event_0x02_Once = new javax.swing.JPanel();
    javax.swing.JPanel StateTransition = new javax.swing.JPanel();
    javax.swing.JTabbedPane StateChoices = new javax.swing.JTabbedPane();
    javax.swing.JPanel VPing = new javax.swing.JPanel();
    javax.swing.JPanel VPing10 = new javax.swing.JPanel();
    javax.swing.JPanel VSdaSet = new javax.swing.JPanel();
    javax.swing.JPanel EmptyForSDA = new javax.swing.JPanel();
    javax.swing.JPanel SREvent = new javax.swing.JPanel();
    javax.swing.JPanel KnobSettingEvent = new javax.swing.JPanel();
    javax.swing.JPanel UserTab = new javax.swing.JPanel();
    javax.swing.JPanel ControlTab = new javax.swing.JPanel();
    javax.swing.JCheckBox LocalJob = new javax.swing.JCheckBox();
    javax.swing.JButton StartJob = new javax.swing.JButton();
    javax.swing.JButton StopJob = new javax.swing.JButton();
    javax.swing.JButton CloseJob = new javax.swing.JButton();

    /**
     * The job last started from this frame, kept so that Stop and Close can stop it.
     */
    DaqJob lastJob = null;

    /**
     * Set only by the PingState path, which observes without a DaqJob.
     */
    EventDataItem lastEventJob = null;

    String engine = null;

    /**
     * Gates the extra debug prints. Nothing in this class sets it.
     */
    boolean bugs = false;

    /**
     * Static, so the count is shared by every CreateJob in the process.
     */
    static int toggleEventObservers = 0;

    /**
     * An inner class, so its handler can compare the event source with the button fields of the
     * enclosing frame. One instance is shared by all three buttons.
     */
    class SymAction implements java.awt.event.ActionListener
    {

        /**
         * Swing delivers these action events on the event dispatch thread. Every handler runs
         * there, and the window does not repaint until StartJob_actionPerformed returns, however
         * long its engine calls take.
         */
        public void actionPerformed(java.awt.event.ActionEvent event)
        {
            // Dispatch is by source identity. Start, Stop and Close all carry the action command
            // "Cancel", so the command string cannot tell them apart.
            Object object = event.getSource();
            // Identity comparison against the three button fields. Any other source falls through
            // the whole chain and nothing happens.
            if (object == CloseJob)
                CloseJob_actionPerformed(event);
            else if (object == StartJob)
                StartJob_actionPerformed(event);
            else if (object == StopJob)
                StopJob_actionPerformed(event);
        }
    }

    /**
     * Any running job is stopped before the frame is hidden. The frame is only hidden, not
     * disposed, so it can be shown again with the same tab choices.
     */
    void CloseJob_actionPerformed(java.awt.event.ActionEvent event)
    {
        // Action from CloseJob Cancel
        StopJob_actionPerformed(event);
        // Hiding comes after the stop. When the frame is shown again, Start is enabled and Stop
        // disabled, ready for a new job with the previous tab choices still selected.
        setVisible(false);
    }

    /**
     * Builds the source, disposition, item and event from the current tab selections and starts
     * the job. A piece that matches no tab or fails in a caught constructor is reported on
     * standard output and left null, and the job is still created with it.
     */
    void StartJob_actionPerformed(java.awt.event.ActionEvent event)
    {
        // Stop is enabled before anything is built, so it stays enabled even if building or
        // starting fails. StopJob_actionPerformed handles lastJob and lastEventJob both being
        // null.
        StopJob.setEnabled(true);

        // The pieces are built in a fixed order: shot flags, source, disposition, item, event.
        // Later steps read earlier results. The save-file source and disposition read the shot
        // flags. The download and compare sources narrow the get* flags that the node, list and
        // T:STORE/M:F4BPTS items use. The clock, state, FTP and Snap items cast the disposition.
        // The user-setting item checks the source and disposition types, and the saved-record
        // event reads the source. Reordering these blocks changes what gets built.
        DataSource              source = null;
        DataSource              disposition = null;
        DataItem                item = null;
        DataEvent               event1 = null;
        boolean                 useList = false;
        boolean                 manualShot = false;
        boolean                 pbarShot = false;
        boolean                 recyclerShot = false;
        boolean                 colliderShot = false;
        boolean                 monitorKnobSetting = false;
        // which device properties the node and list items request
        boolean                 getReading = true, getSetting = true, getStatus = true,
                                getAnalogAlarm = true, getDigitalAlarm = true;

        // Shot flags depend on the item tab, but they are worked out first because the save-file
        // source and save-file disposition below take their record names from them. With the
        // Empty(SDA) event, manualShot is always true. The Auto item tabs also set useList, which
        // later makes the shot item call forceTestStates.
        if  (EventTabs.getSelectedComponent() == EmptyForSDA)
        {
            manualShot = true;
            if      (ItemTabs.getSelectedComponent() == ColliderShotAuto)
            {
                colliderShot = true;
                useList = true;
            }
            if      (ItemTabs.getSelectedComponent() == PbarTransferShotAuto)
            {
                pbarShot = true;
                useList = true;
            }
            if      (ItemTabs.getSelectedComponent() == RecyclerShotAuto)
            {
                recyclerShot = true;
                useList = true;
            }
            // Only one item tab can be selected, so at most one of these six tests matches. The
            // Manual tabs set the shot type without useList.
            if      (ItemTabs.getSelectedComponent() == ColliderShotManual)
                colliderShot = true;
            if      (ItemTabs.getSelectedComponent() == PbarTransferShotManual)
                pbarShot = true;
            if      (ItemTabs.getSelectedComponent() == RecyclerShotManual)
                recyclerShot = true;
        }

        // component is reused for every lookup. Each section reloads it from its own pane before
        // comparing, so a sub-tab found in one section never leaks into the next. For example, the
        // SaveFile branch overwrites it with the FromSaveTabs choice, and the disposition section
        // then reloads it from DispositionTabs.
        Component   component = SourceTabs.getSelectedComponent();
        // The Accelerator, Clockscope, UserSetting, Download and Mirror sources are built outside
        // any try. If one of these constructors throws, the exception leaves the handler before
        // Start is disabled and before any job is created, while Stop is already enabled.
        if      (component == AcceleratorTab)
                source = new AcceleratorSource();
        else if (component == SaveFileTab)
            {
                // Stays 0 when no save-file sub-tab matches, and that 0 is still passed on.
                int                             selectedSaveFile = 0;
                component = FromSaveTabs.getSelectedComponent();
                // The first three sub-tabs give only a plain alias. The other four also set
                // manualShot and a shot type. For example, FileE835 gives alias 835 with pbarShot,
                // so the source below becomes SavedDataSource("PbarTransferShot", 835, false,
                // true).
                if      (component == File2001)
                    selectedSaveFile = 2001;
                else if (component == File2002)
                    selectedSaveFile = 2002;
                else if (component == File1211)
                    selectedSaveFile = 1211;
                else if (component == File1)
                {
                    // Choosing a shot save file also marks the job as manual, which sets the
                    // second argument of the shot items below to false.
                    manualShot = true;
                    colliderShot = true;
                    selectedSaveFile = 1;
                }
                else if (component == FileE835)
                {
                    manualShot = true;
                    pbarShot = true;
                    selectedSaveFile = 835;
                }
                else if (component == ColliderShot001)
                {
                    manualShot = true;
                    colliderShot = true;
                    selectedSaveFile = 1;
                }
                else if (component == PbarTransferShot001)
                {
                    manualShot = true;
                    pbarShot = true;
                    selectedSaveFile = 1;
                }
                else
                    System.out.println("Did not find selectedSaveFile");
                // Every SavedDataSource built here gets the same trailing false and true; only the
                // record name and the alias change between the four cases.
                try
                {
                    if  (bugs)
                        System.out.println("Creating SavedDataSource for file " +
                                selectedSaveFile);
                    // colliderShot takes precedence over pbarShot, and pbarShot over recyclerShot.
                    // With none set, the generic SaveFile record is opened with the numeric alias.
                    // recyclerShot can only come from the Empty(SDA) block above.
                    if      (colliderShot)
                        source = new SavedDataSource("ColliderShot", selectedSaveFile, false, true);
                    else if (pbarShot)
                        source = new SavedDataSource("PbarTransferShot", selectedSaveFile, false, true);
                    else if (recyclerShot)
                        source = new SavedDataSource("RecyclerShot", selectedSaveFile, false, true);
                    else
                        source = new SavedDataSource("SaveFile", selectedSaveFile, false, true);
                }
                catch   (Exception e)
                {
                    // Only a message is printed on failure. source stays null and the job is still
                    // assembled with it.
                    System.out.println("Error creating SavedDataSource " + e);
                }
            }
        else if (component == DataloggerTab)
            try
            {
                // The datalogger source is opened with the literal name unknown. If its
                // constructor throws, the message is printed and source stays null for the rest of
                // the method.
                source = new DataLoggerSource("unknown");
            }
            catch   (Exception e)
            {
                System.out.println("Error creating DataLoggerSource " + e);
            }
        else if (component == ClockscopeTab)
            source = new ClockScopeSource();
        else if (component == UserSettingTab)
                source = new UserSettingSource();
        else if (component == DownloadTab)
            {
                // A download source asks only for settings and alarms. Reading and status are
                // cleared here and stay cleared for the node, list and T:STORE/M:F4BPTS items
                // below.
                source = new DownloadSource();
                getReading = false;
                getSetting = true;
                getStatus = false;
                getAnalogAlarm = true;
                getDigitalAlarm = true;
            }
        else if (component == CompareTab)
            {
                DataSource              source1 = null, source2 = null;
                // CompareTabs is read only here, so the compare choice has no effect when any
                // other source tab is selected.
                component = CompareTabs.getSelectedComponent();
                // All five flags are reset to true before a comparison choice narrows them. Only
                // the Accelerator-Download and Download-SaveFile 1 pairs drop reading and status,
                // the same two the plain Download source drops.
                getReading = true;
                getSetting = true;
                getStatus = true;
                getAnalogAlarm = true;
                getDigitalAlarm = true;
                try
                {
                    if      (component == AccelDnld)
                    {
                        getReading = false;
                        getStatus = false;
                        source1 = new AcceleratorSource();
                        source2 = new DownloadSource();
                    }
                    else if (component == AccelSave1)
                    {
                        source1 = new AcceleratorSource();
                        source2 = new SavedDataSource("SaveFile", 1, false, true);
                    }
                    else if (component == DnldSave1)
                    {
                        getReading = false;
                        getStatus = false;
                        source1 = new DownloadSource();
                        source2 = new SavedDataSource("SaveFile", 1, false, true);
                    }
                    else if (component == Save1Save2)
                    {
                        source1 = new SavedDataSource("SaveFile", 1, false, true);
                        source2 = new SavedDataSource("SaveFile", 2, false, true);
                    }
                    else if (component == Save2Save1)
                    {
                        source1 = new SavedDataSource("SaveFile", 2, false, true);
                        source2 = new SavedDataSource("SaveFile", 1, false, true);
                    }
                    else
                        System.out.println("Did not find selectedCompare");
                }
                catch   (Exception e)
                {
                    System.out.println("Error creating CompareSources " + e);
                }
                // The comparison is built even when one side failed or no sub-tab matched, in
                // which case source1 or source2 is null.
                source = new CompareSources(source1, source2, true, true, true);
            }
        else if (component == MirrorTab)
            source = new ModelSource("Mjrror");
        else if (component == MirrorTestTab)
            source = new TestSource("Mjrror");

        else
            System.out.println("Did not find selectedSource");

        // The disposition is built before the item because the clock, state, FTP and Snap items
        // take it as observer or plot callback.
        component = DispositionTabs.getSelectedComponent();
        if      (component == ToTerminalTab)
            {
                // from_disposition keeps the concrete terminal type so the terminal-only setters
                // below can be called. The constructor receives the fixed title DAEBug and true.
                DaqEngineTerminalOutputDisposition from_disposition =
                    new DaqEngineTerminalOutputDisposition("DAEBug", true);
                // disposition and from_disposition are the same object, so the setters that follow
                // still change the disposition handed to the job.
                disposition = from_disposition;
                // setClassBugs is static and is only ever switched on here. Clearing Verbose on a
                // later start does not switch it back off for any terminal disposition.
                if      (Verbose.isSelected())
                    DaqEngineTerminalOutputDisposition.setClassBugs(true);
                // Unlike the other boxes, MonitorChange is applied in both states. A new terminal
                // disposition is explicitly told false when the box is clear, rather than keeping
                // its constructor default.
                if      (MonitorChange.isSelected())
                    from_disposition.setMonitorChange(true);
                else
                    from_disposition.setMonitorChange(false);
                // Writing to a file also suppresses the RMI callback. The two are always set
                // together here.
                if      (ToFile.isSelected())
                {
                    from_disposition.setToFile();
                    from_disposition.setSuppressRMICallback();
                }
                // JustErrors and LabelReports are only ever switched on. When they are clear their
                // setters are not called, and the disposition keeps whatever its constructor set.
                if      (JustErrors.isSelected())
                    from_disposition.justErrors(true);
                if      (LabelReports.isSelected())
                    from_disposition.labelReports(true);
            }
        else if (component == ToSaveFileTab)
            {
                // There is no else here, so an unmatched save-file sub-tab leaves alias 0 without
                // printing anything, unlike the source side, which prints a message.
                int                             selectedSaveFile = 0;
                component = ToSaveTabs.getSelectedComponent();
                if      (component == ToFile2001)
                    selectedSaveFile = 2001;
                else if (component == ToFile2002)
                    selectedSaveFile = 2002;
                else if (component == ToFile1211)
                    selectedSaveFile = 1211;
                else if (component == To1)
                    selectedSaveFile = 1;
                else if (component == ToE835)
                    selectedSaveFile = 835;
                try
                {
                    if  (bugs)
                        System.out.println("Creating SavedDataDisposition, fileAlias " +
                            selectedSaveFile);
                    // Shot dispositions take only the record name. The numeric alias is passed
                    // only in the generic SaveFile case.
                    SavedDataDisposition        from_disposition = null;
                    // The shot flags come from the Empty(SDA) block or from a shot save file
                    // chosen as source. For example, ColliderShot001 as source with SaveFile as
                    // disposition gives a ColliderShot disposition, whatever ToSaveTabs shows.
                    if      (colliderShot)
                        from_disposition = new SavedDataDisposition("ColliderShot");
                    else if (pbarShot)
                        from_disposition = new SavedDataDisposition("PbarTransferShot");
                    else if (recyclerShot)
                        from_disposition = new SavedDataDisposition("RecyclerShot");
                    else
                        from_disposition = new SavedDataDisposition
                            ("SaveFile", selectedSaveFile, false);
                    disposition = from_disposition;
                    // The title uses the selected alias even when a shot disposition ignores it,
                    // for example DAEBug_SaveFile_2001 for the first sub-tab.
                    from_disposition.setTitle("DAEBug_SaveFile_" + selectedSaveFile);
                    if      (NoWrite.isSelected())
                        from_disposition.setNoWrite();
                    if      (ReportErrors.isSelected())
                        from_disposition.setReportErrors();
                }
                catch   (Exception e)
                {
                    System.out.println("Error creating SavedDataDisposition " + e);
                }
            }
        else if (component == ToDataloggerTab)
            try
            {
                // Opened with the same literal name, unknown, as the datalogger source. A thrown
                // exception is printed and disposition stays null.
                disposition = new DataLoggerDisposition("unknown");
            }
            catch   (Exception e)
            {
                System.out.println("Error creating DataLoggerDisposition " + e);
            }
        else if (component == ToClockscopeTab)
            disposition = new ClockScopeSource();
        else if (component == ToAcceleratorTab)
                disposition = new AcceleratorDisposition();
        else if (component == ToMirrorTab)
                disposition = new ModelDisposition("Mjrror");
        else if (component == ToMirrorTestTab)
                disposition = new TestDisposition("Mjrror");
        else
                System.out.println("Did not find selectedDisposition");

        // item stays null when no item tab matches or no node is found.
        component = ItemTabs.getSelectedComponent();
        if      (component == FrontEndNode)
            {
                int                             selectedType = 0, selectedNumber = 0;
                component = NodeTabs.getSelectedComponent();
                // Always false here. It goes to both node-item constructors as their last
                // argument.
                boolean                         thisBoolean = false;
                // Each node tab fixes a type and number pair that goes to FrontEndNodeItem
                // unchanged, together with the five get flags. For example, Tev gives 11 and 203,
                // and Swyd gives 11 and 204.
                if      (component == CHL)
                {
                    selectedType = 10;
                    selectedNumber = 12;
                }
                else if (component == Tev)
                {
                    selectedType = 11;
                    selectedNumber = 203;
                }
                else if (component == Swyd)
                {
                    selectedType = 11;
                    selectedNumber = 204;
                }
                else if (component == QXRMI)
                {
                    selectedType = 10;
                    selectedNumber = 181;
                }
                else if (component == Mwmb10)
                {
                    selectedType = 11;
                    selectedNumber = 87;
                }
                else if (component == LIP600)
                {
                    selectedType = 9;
                    selectedNumber = 151;
                }
                else if (component == Tlg)
                {
                    selectedType = 10;
                    selectedNumber = 59;
                }
                else if (component == FRCONS)
                {
                    // FRCONS is resolved by name through FrontEndServices instead of by type and
                    // number. Leaving both at zero makes the check below skip the generic
                    // FrontEndNodeItem, so this item is kept.
                    selectedType = 0; selectedNumber = 0;
                    item = FrontEndServices.getClient(AcnetNodeInfo.get("FRCONS")).getNodeItem(
                        getReading, getSetting, getStatus,
                        getAnalogAlarm, getDigitalAlarm, thisBoolean);
                }
                else if (component == ESTORE)
                {
                    selectedType = 12;
                    selectedNumber = 29;
                }
                else if (component == CACHE)
                {
                    selectedType = 12;
                    selectedNumber = 34;
                }
                else if (component == Boostr)
                {
                    selectedType = 11;
                    selectedNumber = 200;
                }
                else if (component == Mi)
                {
                    selectedType = 11;
                    selectedNumber = 202;
                }
                else
                    System.out.println("Did not find selectedNode");
                // A zero type or number means either FRCONS, already built above, or no matching
                // node tab. In the no-match case item stays null.
                if      (selectedType != 0 && selectedNumber != 0)
                {
                    // The get flags arrive as the source section left them. With the Download
                    // source, for example, this item receives false for reading and status and
                    // true for setting and both alarms.
                    FrontEndNodeItem from_item =
                        new FrontEndNodeItem(selectedType, selectedNumber,
                        getReading, getSetting, getStatus, getAnalogAlarm,
                        getDigitalAlarm, thisBoolean);
                    item = from_item;
                }
            }
        else if (component == SubsystemListId)
            {
                // selectedId stays 0 when no list tab matches, and the item is still built with 0.
                // BoosterRF uses hexadecimal 0x19, which is 25.
                int     selectedId = 0;
                component = ListIdTabs.getSelectedComponent();
                if      (component == Clock)
                    selectedId = 1;
                else if (component == AccStats)
                    selectedId = 6;
                else if (component == BoosterRF)
                    selectedId = 0x19;
                else
                    System.out.println("Did not find selectedId");
                // The last argument is fixed at false. The five get flags carry over from the
                // source section exactly as for the node item, so with a Download source the list
                // item also skips reading and status.
                SaveListIdItem          listItem =
                    new SaveListIdItem(selectedId, getReading, getSetting, getStatus,
                    getAnalogAlarm, getDigitalAlarm, false);
                item = listItem;
            }
        else if (component == AcceleratorDevices)
            {
                component = DevicesTab.getSelectedComponent();
                // The item is assigned before devices are added, so an unmatched device tab still
                // yields an empty AcceleratorDevicesItem rather than null.
                AcceleratorDevicesItem  to_add = new AcceleratorDevicesItem();
                item = to_add;
                // Channel 13 yields one item with 25 devices. G:SCTIME is the only name added
                // twice, once with 12 and once with 13 as the second argument; every other entry
                // uses 12, 0, 0.
                if      (component == Chanel13)
                {
                    to_add.addDevice(new AcceleratorDevice("G:SCTIME", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("G:SCTIME", 13, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("M:OUTTMP", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("T:IBEAMB", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:REQSUM", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("T:ERING", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("I:IBBIG8", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("I:IBEAMM", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("A:IBEAM", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("A:STCKRT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("A:PRDCTN", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:MTGOT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:MTREQ", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:MCGOT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:MCREQ", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:MEGOT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:MEREQ", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NWGOT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NWREQ", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NTGOT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NTREQ", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NMGOT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NMREQ", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NCGOT", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("S:NCREQ", 12, 0, 0));
                }
                else if (component == Environment)
                {
                    // Environment puts four devices, each with 12, 0, 0, into one item, with
                    // M:OUTTMP first.
                    to_add.addDevice(new AcceleratorDevice("M:OUTTMP", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("M:HUMID", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("M:BLOW", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("M:SOCK", 12, 0, 0));
                }
                else if (component == M_OUTTMP)
                    to_add.addDevice(new AcceleratorDevice("M:OUTTMP", 12, 0, 0));
                else if (component == M_OUTTMP_ALARM)
                    to_add.addDevice(new AcceleratorDevice("M:OUTTMP", 1, 20, 0));
                else if (component == I_H624_DABL)
                    to_add.addDevice(new AcceleratorDevice("I:H624", 5, 20, 0));
                else if (component == I_H624_STATUS)
                    to_add.addDevice(new AcceleratorDevice("I:H624", 4, 4, 0));
                else if (component == R_FRFTPT)
                    to_add.addDevice(new AcceleratorDevice("R:FRFTPT", 12, 0, 0));
                else if (component == G_DEVDEV)
                    to_add.addDevice(new AcceleratorDevice("G:DEVDEV", 12, 0, 0));
                else if (component == V_PING)
                {
                    // V:PING is requested twice in the same item, once with 12 and once with 4 as
                    // the second argument.
                    to_add.addDevice(new AcceleratorDevice("V:PING", 12, 0, 0));
                    to_add.addDevice(new AcceleratorDevice("V:PING", 4, 0, 0));
                }
                else if (component == Z_ESTORE)
                    to_add.addDevice(new AcceleratorDevice("Z:ESTORE", 12, 0, 0));
                else if (component == T_STORE)
                {
                    AcceleratorDevice       addThis;
                    // The second constructor argument changes from 12 to 13 when readings are off.
                    // That happens only with the Download source or the Accelerator-Download and
                    // Download-SaveFile 1 comparisons.
                    if (getReading)
                    addThis = new AcceleratorDevice("T:STORE", 12, 0, 0);
                    else
                    addThis = new AcceleratorDevice("T:STORE", 13, 0, 0);
                    to_add.addDevice(addThis);
                }
                else if (component == M_F4BPTS)
                {
                    AcceleratorDevice       addThis;
                    if (getReading)
                    addThis = new AcceleratorDevice("M:F4BPTS", 12, 0, 0);
                    else
                    addThis = new AcceleratorDevice("M:F4BPTS", 13, 0, 0);
                    to_add.addDevice(addThis);
                }
                else if (component == C_B0LUMS)
                    to_add.addDevice(new AcceleratorDevice("T:S637SR", 12, 0, 0));
                else if (component == M_MC1VER)
                    to_add.addDevice(new AcceleratorDevice("M:MC1VER", 12, 0, 0));
                else if (component == Z_JPLOT2)
                    to_add.addDevice(new AcceleratorDevice("Z:JPLOT2", 12, 0, 0));
                else
                    System.out.println("Did not find selectedDev");
            }
        else if (component == ClockAndState)
            {
                // Every choice but PingState fills this EventDataItem and then continues to the
                // normal job path with whichever event tab is selected.
                component = ClockStateChoices.getSelectedComponent();
                // The item is assigned before any entries are added. An unmatched choice therefore
                // leaves item as an empty EventDataItem rather than null, and the job is still
                // built with it.
                EventDataItem from_item = new EventDataItem();
                item = from_item;
                if      (component == Oh2Supercycle)
                {
                    // Every entry in this block is handed the disposition as a DataEventObserver,
                    // so the selected disposition must implement that interface.
                    from_item.add(new ClockEvent(2, true, 0L, true),
                        (DataEventObserver) disposition);
                    // The pair uses two ClockEvent forms: event 2 goes through the four-argument
                    // constructor, and event 0 through the one that takes the event number alone.
                    from_item.add(new ClockEvent(0),
                        (DataEventObserver) disposition);
                    // Throttle values differ by choice: 0 for this pair, 1000 for all Tev clocks,
                    // and 100 for Channel 13 and 0xFE.
                    from_item.setThrottleCallback(0L);
                }
                else if (component == PingState)
            {
                int             delta;
                DataEventObserver   target1;
                AcnetErrorCallback  target2;
                // Both casts run before the mode is chosen, so the disposition must implement
                // DataEventObserver and AcnetErrorCallback even in mode 3, where neither target is
                // used. Otherwise a ClassCastException leaves this handler, because nothing here
                // is inside a try.
                target1 = (DataEventObserver) disposition;
                target2 = (AcnetErrorCallback) disposition;
                delta = 0;
                                // toggleEventObservers is static, so the four observer modes
                                // rotate across every PingState start in the process, not per
                                // window. Remainder 0 keeps both targets. Remainder 1 drops the
                                // error callback. Remainder 2 drops the initial-data observer.
                                // Remainder 3 drops both and passes a delta of 10 * 1000 = 10000
                                // to startObserving. For example, the fourth PingState start
                                // (counter 3) gets no targets and the 10000 delta, and the fifth
                                // (counter 4) is back to both targets.
                                if (toggleEventObservers % 4 == 1)
                            target2 = null;
                                if (toggleEventObservers % 4 == 2)
                            target1 = null;
                                if (toggleEventObservers % 4 == 3)
                                {
                            target1 = null;
                            target2 = null;
                                delta = 10 * 1000;
                                    System.out.println("Set throttle callback to " + delta);
                                }
                // The second argument is always the disposition. Only the third and fourth carry
                // the mode chosen above, and their null-ness is what the log line reports as
                // gettingInitial/noInitial and gettingError/noError.
                from_item.add(new StateEvent("V:PING", (byte) 4),
                    (DataEventObserver) disposition, target1, target2);
                // Kept so that Stop and Close can call stopObserving, since this path never sets
                // lastJob.
                lastEventJob = from_item;
                // The log line is printed before startObserving, so it appears even when that call
                // throws.
                System.out.println("CreateJob, startObserving " + lastEventJob +
                    " from " + source +
                    (target1 != null? " gettingInitial" : " noInitial") +
                    (target2 != null? " gettingError" : " noError"));
                // The counter advances only after startObserving returns. If that call throws, the
                // next PingState start reuses the same mode.
                from_item.startObserving(source, delta);
                toggleEventObservers++;
                StartJob.setEnabled(false);
                // This path returns before any DaqJob is built. The selected event tab is never
                // read, lastJob keeps whatever it held, and stopping this observation goes only
                // through lastEventJob in StopJob_actionPerformed.
                return;
            }
                else if (component == SDAState)
                {
            // Both SDA state devices use the disposition in all three roles, unlike PingState,
            // with the same state value 4.
            from_item.add(new StateEvent("V:SDACAS", (byte) 4),
                    (DataEventObserver) disposition,
                    (DataEventObserver) disposition,
                    (AcnetErrorCallback) disposition);
            // V:SDACAS is added first, then V:SDASET. Each add casts the disposition three times
            // outside any try, so a disposition lacking either interface ends the handler with a
            // ClassCastException.
            from_item.add(new StateEvent("V:SDASET", (byte) 4),
                (DataEventObserver) disposition,
                (DataEventObserver) disposition,
                (AcnetErrorCallback) disposition);
                }
                else if (component == AllTevClock)
                {
                    // Clock events 32 through 255, that is 0x20 to 0xFF as the tab title says,
                    // give 256 - 32 = 224 entries in one item.
                    for (int jx = 32; jx < 256; jx++)
                        from_item.add(new ClockEvent(jx),
                            (DataEventObserver) disposition);
                    from_item.setThrottleCallback(1000L);
                }
                else if (component == Ch13Clock)
                {
                    // Events 0, 33, 65 and 77 make up the Channel 13 Clock tab's set.
                    from_item.add(new ClockEvent(0),
                        (DataEventObserver) disposition);
                    from_item.add(new ClockEvent(33),
                        (DataEventObserver) disposition);
                    from_item.add(new ClockEvent(65),
                        (DataEventObserver) disposition);
                    from_item.add(new ClockEvent(77),
                        (DataEventObserver) disposition);
                    from_item.setThrottleCallback(100L);
                }
                else if (component == ZeroXFE)
                {
                    // 254 is 0xFE, as in the tab title.
                    from_item.add(new ClockEvent(254),
                        (DataEventObserver) disposition);
                    from_item.setThrottleCallback(100L);
                }
                else
                    System.out.println("Did not find selectedEvent");
            }
        else if (component == ColliderShotAuto ||
            component == ColliderShotManual)
            {
                // The second argument is !manualShot. It is false under the Empty(SDA) event or
                // when a shot save file is the source, and true otherwise.
                ColliderShotItem    tmp = new ColliderShotItem
                    (true, !manualShot, true, true, true, 0, 0);
                // useList is set only for the Auto tabs under the Empty(SDA) event, so the Manual
                // tabs and every other event never force test states.
                if (useList)
                    tmp.forceTestStates();
                item = tmp;
            }
        else if (component == PbarTransferShotAuto ||
            component == PbarTransferShotManual)
            {
                // Built exactly like the collider item. Only the second argument, !manualShot,
                // varies with the choices, and useList decides whether forceTestStates is called.
                PbarTransferShotItem    tmp = new PbarTransferShotItem
                    (true, !manualShot, true, true, true, 0, 0);
                if (useList)
                    tmp.forceTestStates();
                item = tmp;
            }
        else if (component == RecyclerShotAuto ||
            component == RecyclerShotManual)
            {
                // Same pattern for the recycler item. The recyclerShot flag is not read in this
                // branch; it matters only to the save-file source and disposition built earlier.
                RecyclerShotItem    tmp = new RecyclerShotItem
                    (true, !manualShot, true, true, true, 0, 0);
                if (useList)
                    tmp.forceTestStates();
                item = tmp;
            }
        else if (component == BigSave)
                item = new DaqAllItem();
        else if (component == FEPing)
                item = new BigPingItem();
        else if (component == FTP)
            {
                String      selectedName = null;
                double      selectedRate = 0;
                component = FTPChoices.getSelectedComponent();
                // Each FTP sub-tab fixes a device name and a rate that goes straight into
                // FTPScope. For example, FTP4 gives I:MBIERR at 1440 and FTP7 gives L:TO1IN at 15.
                if      (component == FTP1)
                {
                    selectedName = "I:P1ING";
                    selectedRate = 50;
                }
                else if (component == FTP2)
                {
                    selectedName = "S:V100";
                    selectedRate = 100;
                }
                else if (component == FTP3)
                {
                    selectedName = "M:OUTTMP";
                    selectedRate = 100;
                }
                else if (component == FTP4)
                {
                    selectedName = "I:MBIERR";
                    selectedRate = 1440;
                }
                else if (component == FTP5)
                {
                    selectedName = "I:RF01UE";
                    selectedRate = 1000;
                }
                else if (component == FTP6)
                {
                    selectedName = "Z:C29016";
                    selectedRate = 100;
                }
                else if (component == FTP7)
                {
                    selectedName = "L:TO1IN";
                    selectedRate = 15;
                }
                else if (component == FTP8)
                {
                    selectedName = "G:OAC034";
                    selectedRate = 15;
                }
                else if (component == FTP9)
                {
                    selectedName = "T:ERING";
                    selectedRate = 100;
                }
                else if (component == FTP10)
                {
                    selectedName = "R:VDQ28";
                    selectedRate = 200;
                }
                else
                    System.out.println("Did not find selectedPlot");
                // If no FTP sub-tab matched, selectedName stays null and selectedRate 0, and both
                // are passed on unchanged.
                FTPScope                    ftpScope = new FTPScope(selectedRate);

                // FTPRequest's static helper turns the name into a WhatDaq. The Snap branch below
                // uses the same helper.
                WhatDaq wd = FTPRequest.ftpNameToWhatDaq(selectedName);

                // cc stays null unless the engine's DaqUser returns a class code for this WhatDaq.
                ClassCode   cc = null;

                // A failed class-code lookup is only printed. The request is still built with a
                // null ClassCode.
                try
                {
                    // The class code comes from the same engine user that later runs the job,
                    // looked up again here rather than shared with the job construction below.
                    cc = DAE.getDaqUser(engine).getPlotClassCode(wd);
                }
                catch   (Exception e)
                {
                    System.out.println("Error getting classCode: " + e);
                }
                // The WhatDaq and class code are printed whether or not the lookup succeeded, so a
                // null shown here points back to the error printed just before.
                System.out.println("Plot: " + wd + " " + cc);

                // The disposition must implement PlotCallback. The cast is outside any try, so
                // otherwise the handler ends with a ClassCastException and no job is created.
                FTPRequest                  ftpReq = new FTPRequest(wd, cc, ftpScope,
                                                                (PlotCallback) disposition);
                item = ftpReq;
            }
        else if (component == Snap)
            {
                // Any sub-tab that does not override them keeps these defaults: a SnapScope(1000),
                // clock event 0x02 and trigger value 0. Snap2 and Snap5 keep the default scope,
                // and Snap2 changes only the event.
                SnapScope           ftpCmd = null;

                // selectedName stays null if no Snap sub-tab matches and is passed on unchanged,
                // as in the FTP branch.
                String              selectedName = null;
                int                 selectedEvent = 0x02, selectedTrigValue = 0;
                ftpCmd = new SnapScope(1000);
                component = SnapChoices.getSelectedComponent();
                // Each sub-tab overrides only what differs from the defaults. For example, Snap4
                // keeps event 0x02, builds SnapScope(15, 10.0, null, false, false, 0), clips it to
                // 150 points and sets trigger value 1000000.
                if      (component == Snap1)
                {
                    selectedName = "M:OUTTMP";
                    selectedEvent = 0x02;
                    ftpCmd = new SnapScope(1000, 2.048, null, false, false, 0);
                }
                else if (component == Snap2)
                {
                    selectedName = "T:B1Ll11";
                    selectedEvent = 0x00;
                }
                else if (component == Snap3)
                {
                    selectedEvent = 0x00;
                    selectedName = "B:SS01GE";
                    ftpCmd = new SnapScope(15, 10.0, null, false, false, 0);
                    // Snap3, Snap4 and Snap7 are the sub-tabs that call clipNumberPoints(150),
                    // each on a SnapScope(15, 10.0, ...). Snap8 uses the same first argument with
                    // 90.0 and no clip.
                    ftpCmd.clipNumberPoints(150);
                    selectedTrigValue = 30000000;
                }
                else if (component == Snap4)
                {
                    selectedName = "T:STORE";
                    ftpCmd = new SnapScope(15, 10.0, null, false, false, 0);
                    ftpCmd.clipNumberPoints(150);
                    selectedTrigValue = 1000000;
                }
                else if (component == Snap5)
                    selectedName = "S:XST13";
                else if (component == Snap6)
                    selectedName = "M:OUTTMP";
                else if (component == Snap7)
                {
                    selectedEvent = 0x00;
                    selectedName = "G:VDR1";
                    ftpCmd = new SnapScope(15, 10.0, null, false, false, 0);
                    ftpCmd.clipNumberPoints(150);
                    selectedTrigValue = 30000000;
                }
                else if (component == Snap8)
                {
                    selectedName = "T:RFSUMA";
                    ftpCmd = new SnapScope(15, 90.0, null, false, false, 0);
                    selectedEvent = 0x02;
                }
                else if (component == Snap9)
                {
                    selectedName = "R:VDQ28";
                    // The Snap9 scope takes its count and rate from these locals, 1000 and 2.048,
                    // the same pair Snap1 passes inline; the two differ only in the clock event.
                    double      rate = 2.048; int iters = 1000;
                    // 0x21 is 33, which fits the one-byte trigger array built below.
                    selectedEvent = 0x21;
                    ftpCmd = new SnapScope(iters, rate, null, false, false, 0);
                }
                else if (component == Snap10)
                {
                    selectedName = "Z:MTSB29>1";
                    ftpCmd = new SnapScope(200, 10.0, null, false, false, 0);
                }
                else
                    System.out.println("Did not find selectedPlot");
                WhatDaq wd = FTPRequest.ftpNameToWhatDaq(selectedName);

                ClassCode   cc = null;

                try
                {
                    // Same lookup and the same null fallback as the FTP branch.
                    cc = DAE.getDaqUser(engine).getPlotClassCode(wd);
                }
                catch   (Exception e)
                {
                    System.out.println("Error getting classCode: " + e);
                }
                System.out.println("Plot: " + wd + " " + cc);

                // ClockTrigger takes the event as a one-element byte array. The cast keeps the low
                // eight bits, which holds every event chosen above (0x00, 0x02 and 0x21).
                byte                byteans[] = new byte[1];
                byteans[0] = (byte) selectedEvent;
                // A ReArm(true) and a ClockTrigger are built for every Snap choice. For example,
                // Snap3 gives a trigger on event 0x00 with value 30000000, while Snap10 keeps
                // event 0x02 and value 0.
                ReArm               rearm = new ReArm(true);
                ClockTrigger        ct = new ClockTrigger(byteans, selectedTrigValue);

                SnapRequest         snap = null;
                // Snap6 uses the name-only request. The WhatDaq, class code, trigger, scope and
                // re-arm built above are not used for it.
                if  (component == Snap6)
                    snap = new SnapRequest(selectedName,
                                                                    (PlotCallback) disposition);
                else
                    snap = new SnapRequest(wd, cc, ct, ftpCmd,
                                                                (PlotCallback) disposition, rearm);
                item = snap;
            }
        else if (component == UserSettingTest ||
            component == UserSettingKnob)
            {
                // The test and knob tabs share this branch and build the same three-device item.
                // The knob tab differs only in setting monitorKnobSetting at the end.
                AcceleratorDevicesItem  to_add = new AcceleratorDevicesItem();
                item = to_add;
                // All three test devices use channel 13 whatever the source.
                int                     userSettingChannel = 13;
                if  (source instanceof UserSettingSource)
                {
                        to_add.addDevice(new AcceleratorDevice("Z:JTEST1", userSettingChannel, 0, 0));
                        to_add.addDevice(new AcceleratorDevice("Z:JTEST2", userSettingChannel, 0, 0));
                        to_add.addDevice(new AcceleratorDevice("Z:CACHE", userSettingChannel, 0, 0));
                }
                else
                {
                        to_add.addDevice(new AcceleratorDevice("Z:JTEST1", userSettingChannel, 0, 0));
                        to_add.addDevice(new AcceleratorDevice("Z:JTEST2", userSettingChannel, 0, 0));
                        to_add.addDevice(new AcceleratorDevice("Z:CACHE", userSettingChannel, 0, 0));
                }
                // Settings are enabled only when the disposition is an AcceleratorDisposition. The
                // settings-state change on the engine's user is tried only then, and a failure is
                // printed with its stack trace without stopping the job.
                if  (disposition instanceof AcceleratorDisposition)
                {
                    AcceleratorDisposition      ad = (AcceleratorDisposition) disposition;
                    ad.enableSettings(true);
                    try
                    {
                        // getWho on the engine's DaqUser gives the object whose settings state is
                        // changed. A new SettingsState(true, 10) is built for each Start that
                        // reaches this point.
                        DAE.getDaqUser(engine).getWho().
                            modifySettingsState(new SettingsState(true, 10));
                    }
                    catch       (Exception e)
                    {
                        System.out.println("modifySettingsState " + e);
                        e.printStackTrace();
                    }
                }
                if      (component == UserSettingKnob)
                    monitorKnobSetting = true;
            }

        // The event section is reached for every item choice except PingState, which has already
        // returned. The Empty(SDA) tab found here was already read once at the top for the shot
        // flags.
        component = EventTabs.getSelectedComponent();
        if      (component == OnceImmediate)
                event1 = new OnceImmediateEvent();
        else if (component == DefaultEvent)
                event1 = new DefaultDataEvent();
        else if (component == PeriodicEvent)
            {
                component = PeriodicTabs.getSelectedComponent();
                // 67 ms stands for 15 Hz: 1000 / 15 ≈ 66.7, rounded up.
                if      (component == FifteenHz)
                    event1 = new DeltaTimeEvent(67L);
                else if (component == OneHz)
                    event1 = new DeltaTimeEvent(1000L);
                else if (component == TenSec)
                    event1 = new DeltaTimeEvent(10 * 1000L);
                else if (component == OneMin)
                    event1 = new DeltaTimeEvent(60 * 1000L);
                else
                    System.out.println("Did not find selectedRate");
            }
        else if (component == ClockEvent)
            {
                component = ClockChoices.getSelectedComponent();
                // selectedClock stays 0 when no clock sub-tab matches, the same value the 0x00 tab
                // gives. The two cases build the same ClockEvent and differ only in the printed
                // message.
                int                 selectedClock = 0;
                boolean             selectedOnce = false;
                if      (component == Event_0x00)
                    selectedClock = 0x00;
                else if (component == Event_0x02)
                    selectedClock = 0x02;
                else if (component == Event_0x28)
                    selectedClock = 0x28;
                else if (component == Event_0xad)
                    selectedClock = 0xad;
                else if (component == Event_0xFE)
                    selectedClock = 0xfe;
                else if (component == Event_0x02_Once)
                {
                    selectedClock = 0x02;
                    selectedOnce = true;
                }
                else
                    System.out.println("Did not find selectedClockEvent");
                try
                {
                    // A failing ClockEvent constructor is only printed, and event1 stays null.
                    event1 = new ClockEvent(selectedClock, true, 0L);
                }
                catch       (Exception e)
                {
                    System.out.println("bad ClockEvent " + e);
                }
                // Only the 0x02 Once tab turns repetition off. The other tabs keep what the
                // constructor set.
                if      (selectedOnce)
                    event1.setNotRepetitive();
            }
        else if (component == StateTransition)
            {
                component = StateChoices.getSelectedComponent();
                // selectedDevice stays null and the delay stays 0 if no state sub-tab matches.
                // Both are still handed to the StateEvent constructor inside the try.
                String      selectedDevice = null;
                long        selectedMsDelay = 0;
                if      (component == VPing)
                    selectedDevice = "V:PING";
                else if (component == VPing10)
                {
                    // V:PING+10 is the same device with a 10 * 1000 = 10000 ms delay.
                    selectedMsDelay = 10 * 1000L;
                    selectedDevice = "V:PING";
                }
                else if (component == VSdaSet)
                    selectedDevice = "V:SDASET";
                else
                    System.out.println("Did not find selectedState");
                try
                {
                    // State value 4 matches the one used by the PingState and SDA items.
                    event1 = new StateEvent(selectedDevice, 0, selectedMsDelay, (byte) 4);
                }
                catch   (Exception e)
                {
                    System.out.println("bad StateEvent " + e);
                }
            }
        else if (component == EmptyForSDA)
            event1 = new EmptyDataEvent();
        else if (component == SREvent)
            {
                int     samples = 2;
                int     SREventDatalog[] = new int[samples];
                int     SREventSequence[] = new int[samples];
                int     alias = 0;
                // Only a SavedDataSource supplies the file index. With any other source, both
                // records use alias 0.
                if (source instanceof SavedDataSource)
                {
                    // The local is named from_disposition but holds the saved-data source; the
                    // disposition plays no part in this event.
                    SavedDataSource from_disposition = (SavedDataSource) source;
                    try
                    {
                        // aliasToIndex runs before getFileIndex so that the index is resolved from
                        // the alias. If it throws, the message is printed and getFileIndex is read
                        // anyway.
                        from_disposition.aliasToIndex();
                    }
                    catch       (Exception e)
                    {
                        System.out.println("SREvent " + e);
                    }
                    alias = from_disposition.getFileIndex();
                }
                // With samples = 2 and a file index of 7, the arrays become datalog {7, 7} and
                // sequence {1, 2}.
                for (int ix = 0; ix < samples; ix++)
                {
                    SREventDatalog[ix] = alias;
                    SREventSequence[ix] = ix + 1;
                }
                event1 = new SavedDataEvent(SREventDatalog, SREventSequence);
            }
        else if (component == KnobSettingEvent)
                event1 = new KnobSettingEvent(200);
        else
                System.out.println("Did not find selectedDataEvent");

        // Each piece is printed, null or not, before the job is created, so this line shows which
        // section fell through to a Did not find message.
        System.out.println("CreateJob\r\n\tsource: " + source +
                "\r\n\tdisposition: " + disposition + "\r\n\titem: " + item +
                "\r\n\tevent: " + event1);
        // The frame is passed as the job control's first argument. CreateJob implements
        // DaqJobCompletion for jobCompleted below.
        DaqJobControl   jobControl = new DaqJobControl(this, null, null, true);
        // The DaqJob is created whatever was left null above. The source, disposition, item and
        // event go in that order, followed by the engine's DaqUser, looked up again here, and the
        // job control.
        DaqJob          job = new DaqJob(source, disposition, item, event1,
                            DAE.getDaqUser(engine), jobControl);
        // Set before start so that start runs the job with the local setting.
        if (LocalJob.isSelected())
            job.setLocalJob();
        try
        {
            // Anything thrown by start, the knob loop or its Thread.sleep lands in the catch
            // below. The catch prints it, and the method goes on to record the job.
            job.start();
            // Knob values are written only when the UserSettingKnob item and the KnobSetting event
            // tab are both selected. Either one alone just starts the job.
            if (monitorKnobSetting && event1 instanceof KnobSettingEvent)
            {
                // monitorKnobSetting is set only in the user-setting branch, so item here is the
                // AcceleratorDevicesItem built there and cannot be null. whatDaqs is called once,
                // and all ten passes reuse the same vector.
                java.util.Vector        setems =
                    item.whatDaqs(0, null, null);
                Object                  value = null;
                // Ten passes, 50 ms apart, run on the thread that handled the Start click, so the
                // window is held for about 10 × 50 = 500 ms. Pass jx writes the value jx (0.0
                // through 9.0) into every WhatDaq the item yields. It then submits the whole set
                // to the engine.
                for (int jx = 0; jx < 10; jx++)
                {
                    // The 50 ms pause comes before each write, including the first, so the first
                    // value goes out about 50 ms after start returns.
                    Thread.sleep(50);
                    for (int ix = 0; ix < setems.size(); ix++)
                    {
                        // Each element is cast to WhatDaq and given the pass number as a Double.
                        // For example, pass 3 writes 3.0 into every element before the set is
                        // sent.
                        WhatDaq wd = (WhatDaq) setems.elementAt(ix);
                        wd.settingData(new Double(jx));
                    }
                    // The whole vector, now holding the pass value, is sent with the running job
                    // on each pass, so the engine receives ten rounds of settings in order, from
                    // 0.0 to 9.0.
                    DAE.getDaqUser(engine).processSettings(job, setems);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("CreateJob, job.start failed " + e);
            e.printStackTrace();
        }

        // The job is recorded even when start threw, so Stop and Close still call stop on it.
        // Start stays disabled until Stop, Close or jobCompleted enables it again.
        lastJob = job;
        StartJob.setEnabled(false);
    }

    /**
     * Completion of a job started from this frame re-enables Start and disables Stop. It drops
     * both references without calling stopObserving on lastEventJob. completionCode is not
     * examined.
     */
    public void jobCompleted(DaqJob job, int completionCode)
    {
        System.out.println("CreateJob, job completed");
        // The buttons are reset as in StopJob_actionPerformed, but no stop call is made, because
        // the job has already reported completion.
        StopJob.setEnabled(false);
        StartJob.setEnabled(true);
        lastJob = null;

        lastEventJob = null;
    }

    /**
     * Both references are checked for null, so this works with nothing running and is reused by
     * Close. The event observer is stopped before the job.
     */
    void StopJob_actionPerformed(java.awt.event.ActionEvent event)
    {
        // After a PingState start, lastJob keeps whatever it held, so both references can be set
        // at once, and each is handled independently here.
        if (lastEventJob != null)
        {
            lastEventJob.stopObserving();
            lastEventJob = null;
        }

        if (lastJob != null)
        {
            try
            {
                lastJob.stop();
            }
            catch (Exception e)
            {
                System.out.println("CreateJob.job.stop failed " + e);
            }
            // The reference is cleared even after a failed stop, so a later Stop does not try it
            // again.
            lastJob = null;
        }
        // Start is re-enabled even after a failed stop, so a new job can be started straight away.
        StartJob.setEnabled(true);
        StopJob.setEnabled(false);
    }


}
