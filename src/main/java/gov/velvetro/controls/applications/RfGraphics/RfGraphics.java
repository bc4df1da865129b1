/*
 * Builds a Swing window that shows live readings for one of eleven stations on one of six diagram
 * tabs, and lets the user send settings by clicking device names and status hotspots. A menu
 * choice sets the station and tab, stops the running acquisition job and starts a new repeating
 * one for that station's tab. That job's callbacks write readings into devData, alarm flags into
 * devData3 and digital status into devData2, finding each slot through the indexer maps. A timer
 * asks the visible panel to repaint every 2000 ms, and each panel's paint reads those arrays to
 * draw names, values and colour-coded switch states over a fixed line diagram. The arrays exist
 * only after a DAE connection status change calls initJob, and jobsStarted holds back most drawing
 * of data until then.
 */
package gov.velvetro.controls.applications.RfGraphics;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DaqDataCallbackDelegatee;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.ModelDisposition;
import gov.velvetro.controls.daq.datasource.ModelSource;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;

/**
 * The frame registers itself as a DAE connection listener in its constructor, so daeStatusChange
 * is what allocates the data arrays and switches jobsStarted on and off. Everything shown inside
 * the tabs is painted by hand from coordinate tables, not built from Swing child components.
 */
public class RfGraphics extends JControlsFrame implements DaeConnectionListener {
	private static final long serialVersionUID = 1L;

	private static final Dimension	DEFAULT_SIZE = new Dimension(680, 450);

	/**
	 * ApplicationManager.init has to run before the frame is built, because the constructor at
	 * once asks ApplicationManager for its DAE support object to register the connection listener.
	 */
	public static void main(String[] args) {
		ApplicationManager.init (args);
		new RfGraphics (devices,updateTime);
	}

	/**
	 * Holds the most recent job built by initJobInternal, which resets it to null at the start of
	 * each call. Stopping never goes through this field; initJob, stopJob and the disconnect
	 * branch stop whatever jobList holds.
	 */
	private DaqJob	job = null;
	/**
	 * When true, reads come from a ModelSource and settings go to a ModelDisposition instead of
	 * the accelerator. initJobInternal, doSetting and DoStatusSetting each read this flag.
	 */
	private boolean	mirror = false;
	/**
	 * Station index shared by every panel, 0 to 10. It indexes Machine for the title, the first
	 * dimension of devices and devices2, and the three data arrays. ItemHandler writes it. Every
	 * paint and click handler reads it, so all six panels follow the station last picked from any
	 * menu.
	 */
	private int ModeSelected=0;
	Container container;
	JTabbedPane jtp;
	String LReadings=" abc ";
	/**
	 * Period in milliseconds passed to DeltaTimeEvent for every acquisition job, so each tab's
	 * devices are re-read every 2000 ms unless this changes before a menu choice.
	 */
	static long updateTime = 2000;
	/**
	 * Indexed as devices[station][tab][j]. The station follows Machine, the tab follows the six
	 * panels, and j follows each panel's Xdev/Ydev. Tab lengths are 10, 23, 6, 22, 22 and 15,
	 * matching devNumber, except devices[8][1], which has 25.
	 */
	static String[][][] devices ={
		{{"L:L0PADJ","L:L0GADJ","L:K0PERV","L:K0PWRD","L:K0GAIN","L:K0POWR","L:C0GRAD",
		  "L:C0POWR","L:K0GUNV","L:K0GUNI"},

		 {"L:L0PHG","L:L0PHOF","L:L0MDET","L:L0MERR","L:L0PHDA","L:L0PHST","L:L0PDET",
			"L:L0WGP2","L:L0WGPH","L:L0VCOR","L:L0PERR","L:L0MIXD","L:L0PSHF","L:L0MGST",
			"L:L0POPN","L:L0OPEN","L:L0TDLY","L:L0STAT","L:L0CNTL","L:L0FIFO","L:L0MOFF",
			"L:L0MGAI","L:L0TEMP"},

		 {"L:L0SDLY","L:C0PHAS","L:L0SIPH","L:L0SQPH","L:L0SDET","L:L0STMP" },

		 {"L:K0PERV","L:C0LOAD","L:K0WAIT","L:K0PWAT","L:K0LPGN","L:C0PHAS",
			"L:K0PHGN","L:K0PWRD","L:K0GUNI","L:K0GUNV","L:K0GAIN","L:K0POWR","L:K0SOL2","L:K0SOL3",
			"L:K0SOL4","L:K0SOl5","L:K0SOL6","L:K0WG1P","L:K0WG1R","L:K0WGPS","L:C0GRAD","L:C0POWR"},

		 {"L:K0TBIN","L:K0BWF","L:K0XWF","L:K0SWFA","L:K0SWFB",
			"L:K0TBOU","L:K0TTOP","L:K0TBOT","L:K0WGWF","L:W0MFLW","L:W0CFLW",
			"L:W0TA","L:W0TB","L:W0TC","L:W0TD","L:W0TAVG","L:W0MRET","L:W0FLOW","L:W0PSUC",
			"L:W0CTMP","L:W0PDIS","L:W0DRES"},

		 {"L:L0MT0","L:L0MN0","L:L0MT2","L:L0MT1","L:L0MN2","L:L0TDLY",
			"L:L0FIFO","L:L0PHT0","L:L0PHN0","L:L0PHT2","L:L0PHT1","L:L0PHN1","L:L0PHN2","L:L0MN1",
			"L:L0ADLY"}}
		,
	{{"L:LvPADJ","L:LvGADJ","L:KvPERV","L:KvPWRD","L:KvGAIN","L:KvPOWR","L:CvGRAD",
		  "L:CvPOWR","L:KvGUNV","L:KvGUNI"},

		 {"L:LvPHG","L:LvPHOF","L:LvMDET","L:LvMERR","L:LvPHDA","L:LvPHST","L:LvPDET",
			"L:LvWGP2","L:LvWGPH","L:LvVCOR","L:LvPERR","L:LvMIXD","L:LvPSHF","L:LvMGST",
			"L:LvPOPN","L:LvOPEN","L:LvTDLY","L:LvSTAT","L:LvCNTL","L:LvFIFO","L:LvMOFF",
			"L:LvMGAI","L:LvTEMP"},

		 {"L:LvSDLY","L:CvPHAS","L:LvSIPH","L:LvSQPH","L:LvSDET","L:LvSTMP" },

		 {"L:KvPERV","L:CvLOAD","L:KvWAIT","L:KvPWAT","L:KvLPGN","L:CvPHAS",
			"L:KvPHGN","L:KvPWRD","L:KvGUNI","L:KvGUNV","L:KvGAIN","L:KvPOWR","L:KvSOL2","L:KvSOL3",
			"L:KvSOL4","L:KvSOl5","L:KvSOL6","L:KvWG1P","L:KvWG1R","L:KvWGPS","L:CvGRAD","L:CvPOWR"},

		 {"L:KvTBIN","L:KvBWF","L:KvXWF","L:KvSWFA","L:KvSWFB",
			"L:KvTBOU","L:KvTTOP","L:KvTBOT","L:KvWGWF","L:WvMFLW","L:WvCFLW",
			"L:WvTA","L:WvTB","L:WvTC","L:WvTD","L:WvTAVG","L:WvMRET","L:WvFLOW","L:WvPSUC",
			"L:WvCTMP","L:WvPDIS","L:WvDRES"},

		 {"L:LvMT0","L:LvMN0","L:LvMT2","L:LvMT1","L:LvMN2","L:LvTDLY",
			"L:LvFIFO","L:LvPHT0","L:LvPHN0","L:LvPHT2","L:LvPHT1","L:LvPHN1","L:LvPHN2","L:LvMN1",
			"L:LvADLY"}}
	,
	{{"L:L1PADJ","L:L1GADJ","L:K1PERV","L:K1PWRD","L:K1GAIN","L:K1POWR","L:C1GRAD",
		  "L:C1POWR","L:K1GUNV","L:K1GUNI"},

		 {"L:L1PHG","L:L1PHOF","L:L1MDET","L:L1MERR","L:L1PHDA","L:L1PHST","L:L1PDET",
			"L:L1WGP2","L:L1WGPH","L:L1VCOR","L:L1PERR","L:L1MIXD","L:L1PSHF","L:L1MGST",
			"L:L1POPN","L:L1OPEN","L:L1TDLY","L:L1STAT","L:L1CNTL","L:L1FIFO","L:L1MOFF",
			"L:L1MGAI","L:L1TEMP"},

		 {"L:L1SDLY","L:C1PHAS","L:L1SIPH","L:L1SQPH","L:L1SDET","L:L1STMP" },

		 {"L:K1PERV","L:C1LOAD","L:K1WAIT","L:K1PWAT","L:K1LPGN","L:C1PHAS",
			"L:K1PHGN","L:K1PWRD","L:K1GUNI","L:K1GUNV","L:K1GAIN","L:K1POWR","L:K1SOL2","L:K1SOL3",
			"L:K1SOL4","L:K1SOl5","L:K1SOL6","L:K1WG1P","L:K1WG1R","L:K1WGPS","L:C1GRAD","L:C1POWR"},

		 {"L:K1TBIN","L:K1BWF","L:K1XWF","L:K1SWFA","L:K1SWFB",
			"L:K1TBOU","L:K1TTOP","L:K1TBOT","L:K1WGWF","L:W1MFLW","L:W1CFLW",
			"L:W1TA","L:W1TB","L:W1TC","L:W1TD","L:W1TAVG","L:W1MRET","L:W1FLOW","L:W1PSUC",
			"L:W1CTMP","L:W1PDIS","L:W1DRES"},

		 {"L:L1MT0","L:L1MN0","L:L1MT2","L:L1MT1","L:L1MN2","L:L1TDLY",
			"L:L1FIFO","L:L1PHT0","L:L1PHN0","L:L1PHT2","L:L1PHT1","L:L1PHN1","L:L1PHN2","L:L1MN1",
			"L:L1ADLY"}}
	,
	{{"L:L2PADJ","L:L2GADJ","L:K2PERV","L:K2PWRD","L:K2GAIN","L:K2POWR","L:C2GRAD",
		  "L:C2POWR","L:K2GUNV","L:K2GUNI"},

		 {"L:L2PHG","L:L2PHOF","L:L2MDET","L:L2MERR","L:L2PHDA","L:L2PHST","L:L2PDET",
			"L:L2WGP2","L:L2WGPH","L:L2VCOR","L:L2PERR","L:L2MIXD","L:L2PSHF","L:L2MGST",
			"L:L2POPN","L:L2OPEN","L:L2TDLY","L:L2STAT","L:L2CNTL","L:L2FIFO","L:L2MOFF",
			"L:L2MGAI","L:L2TEMP"},

		 {"L:L2SDLY","L:C2PHAS","L:L2SIPH","L:L2SQPH","L:L2SDET","L:L2STMP" },

		 {"L:K2PERV","L:C2LOAD","L:K2WAIT","L:K2PWAT","L:K2LPGN","L:C2PHAS",
			"L:K2PHGN","L:K2PWRD","L:K2GUNI","L:K2GUNV","L:K2GAIN","L:K2POWR","L:K2SOL2","L:K2SOL3",
			"L:K2SOL4","L:K2SOl5","L:K2SOL6","L:K2WG1P","L:K2WG1R","L:K2WGPS","L:C2GRAD","L:C2POWR"},

		 {"L:K2TBIN","L:K2BWF","L:K2XWF","L:K2SWFA","L:K2SWFB",
			"L:K2TBOU","L:K2TTOP","L:K2TBOT","L:K2WGWF","L:W2MFLW","L:W2CFLW",
			"L:W2TA","L:W2TB","L:W2TC","L:W2TD","L:W2TAVG","L:W2MRET","L:W2FLOW","L:W2PSUC",
			"L:W2CTMP","L:W2PDIS","L:W2DRES"},

		 {"L:L2MT0","L:L2MN0","L:L2MT2","L:L2MT1","L:L2MN2","L:L2TDLY",
			"L:L2FIFO","L:L2PHT0","L:L2PHN0","L:L2PHT2","L:L2PHT1","L:L2PHN1","L:L2PHN2","L:L2MN1",
			"L:L2ADLY"}}
	,
	{{"L:L3PADJ","L:L3GADJ","L:K3PERV","L:K3PWRD","L:K3GAIN","L:K3POWR","L:C3GRAD",
		  "L:C3POWR","L:K3GUNV","L:K3GUNI"},

		 {"L:L3PHG","L:L3PHOF","L:L3MDET","L:L3MERR","L:L3PHDA","L:L3PHST","L:L3PDET",
			"L:L3WGP2","L:L3WGPH","L:L3VCOR","L:L3PERR","L:L3MIXD","L:L3PSHF","L:L3MGST",
			"L:L3POPN","L:L3OPEN","L:L3TDLY","L:L3STAT","L:L3CNTL","L:L3FIFO","L:L3MOFF",
			"L:L3MGAI","L:L3TEMP"},

		 {"L:L3SDLY","L:C3PHAS","L:L3SIPH","L:L3SQPH","L:L3SDET","L:L3STMP" },

		 {"L:K3PERV","L:C3LOAD","L:K3WAIT","L:K3PWAT","L:K3LPGN","L:C3PHAS",
			"L:K3PHGN","L:K3PWRD","L:K3GUNI","L:K3GUNV","L:K3GAIN","L:K3POWR","L:K3SOL2","L:K3SOL3",
			"L:K3SOL4","L:K3SOl5","L:K3SOL6","L:K3WG1P","L:K3WG1R","L:K3WGPS","L:C3GRAD","L:C3POWR"},

		 {"L:K3TBIN","L:K3BWF","L:K3XWF","L:K3SWFA","L:K3SWFB",
			"L:K3TBOU","L:K3TTOP","L:K3TBOT","L:K3WGWF","L:W3MFLW","L:W3CFLW",
			"L:W3TA","L:W3TB","L:W3TC","L:W3TD","L:W3TAVG","L:W3MRET","L:W3FLOW","L:W3PSUC",
			"L:W3CTMP","L:W3PDIS","L:W3DRES"},

		 {"L:L3MT0","L:L3MN0","L:L3MT2","L:L3MT1","L:L3MN2","L:L3TDLY",
			"L:L3FIFO","L:L3PHT0","L:L3PHN0","L:L3PHT2","L:L3PHT1","L:L3PHN1","L:L3PHN2","L:L3MN1",
			"L:L3ADLY"}}
	,
	{{"L:L4PADJ","L:L4GADJ","L:K4PERV","L:K4PWRD","L:K4GAIN","L:K4POWR","L:C4GRAD",
		  "L:C4POWR","L:K4GUNV","L:K4GUNI"},

		 {"L:L4PHG","L:L4PHOF","L:L4MDET","L:L4MERR","L:L4PHDA","L:L4PHST","L:L4PDET",
			"L:L4WGP2","L:L4WGPH","L:L4VCOR","L:L4PERR","L:L4MIXD","L:L4PSHF","L:L4MGST",
			"L:L4POPN","L:L4OPEN","L:L4TDLY","L:L4STAT","L:L4CNTL","L:L4FIFO","L:L4MOFF",
			"L:L4MGAI","L:L4TEMP"},

		 {"L:L4SDLY","L:C4PHAS","L:L4SIPH","L:L4SQPH","L:L4SDET","L:L4STMP" },

		 {"L:K4PERV","L:C4LOAD","L:K4WAIT","L:K4PWAT","L:K4LPGN","L:C4PHAS",
			"L:K4PHGN","L:K4PWRD","L:K4GUNI","L:K4GUNV","L:K4GAIN","L:K4POWR","L:K4SOL2","L:K4SOL3",
			"L:K4SOL4","L:K4SOl5","L:K4SOL6","L:K4WG1P","L:K4WG1R","L:K4WGPS","L:C4GRAD","L:C4POWR"},

		 {"L:K4TBIN","L:K4BWF","L:K4XWF","L:K4SWFA","L:K4SWFB",
			"L:K4TBOU","L:K4TTOP","L:K4TBOT","L:K4WGWF","L:W4MFLW","L:W4CFLW",
			"L:W4TA","L:W4TB","L:W4TC","L:W4TD","L:W4TAVG","L:W4MRET","L:W4FLOW","L:W4PSUC",
			"L:W4CTMP","L:W4PDIS","L:W4DRES"},

		 {"L:L4MT0","L:L4MN0","L:L4MT2","L:L4MT1","L:L4MN2","L:L4TDLY",
			"L:L4FIFO","L:L4PHT0","L:L4PHN0","L:L4PHT2","L:L4PHT1","L:L4PHN1","L:L4PHN2","L:L4MN1",
			"L:L4ADLY"}}
	,
	{{"L:L5PADJ","L:L5GADJ","L:K5PERV","L:K5PWRD","L:K5GAIN","L:K5POWR","L:C5GRAD",
		  "L:C5POWR","L:K5GUNV","L:K5GUNI"},

		 {"L:L5PHG","L:L5PHOF","L:L5MDET","L:L5MERR","L:L5PHDA","L:L5PHST","L:L5PDET",
			"L:L5WGP2","L:L5WGPH","L:L5VCOR","L:L5PERR","L:L5MIXD","L:L5PSHF","L:L5MGST",
			"L:L5POPN","L:L5OPEN","L:L5TDLY","L:L5STAT","L:L5CNTL","L:L5FIFO","L:L5MOFF",
			"L:L5MGAI","L:L5TEMP"},

		 {"L:L5SDLY","L:C5PHAS","L:L5SIPH","L:L5SQPH","L:L5SDET","L:L5STMP" },

		 {"L:K5PERV","L:C5LOAD","L:K5WAIT","L:K5PWAT","L:K5LPGN","L:C5PHAS",
			"L:K5PHGN","L:K5PWRD","L:K5GUNI","L:K5GUNV","L:K5GAIN","L:K5POWR","L:K5SOL2","L:K5SOL3",
			"L:K5SOL4","L:K5SOl5","L:K5SOL6","L:K5WG1P","L:K5WG1R","L:K5WGPS","L:C5GRAD","L:C5POWR"},

		 {"L:K5TBIN","L:K5BWF","L:K5XWF","L:K5SWFA","L:K5SWFB",
			"L:K5TBOU","L:K5TTOP","L:K5TBOT","L:K5WGWF","L:W5MFLW","L:W5CFLW",
			"L:W5TA","L:W5TB","L:W5TC","L:W5TD","L:W5TAVG","L:W5MRET","L:W5FLOW","L:W5PSUC",
			"L:W5CTMP","L:W5PDIS","L:W5DRES"},

		 {"L:L5MT0","L:L5MN0","L:L5MT2","L:L5MT1","L:L5MN2","L:L5TDLY",
			"L:L5FIFO","L:L5PHT0","L:L5PHN0","L:L5PHT2","L:L5PHT1","L:L5PHN1","L:L5PHN2","L:L5MN1",
			"L:L5ADLY"}}
	,
	{{"L:L6PADJ","L:L6GADJ","L:K6PERV","L:K6PWRD","L:K6GAIN","L:K6POWR","L:C6GRAD",
		  "L:C6POWR","L:K6GUNV","L:K6GUNI"},

		 {"L:L6PHG","L:L6PHOF","L:L6MDET","L:L6MERR","L:L6PHDA","L:L6PHST","L:L6PDET",
			"L:L6WGP2","L:L6WGPH","L:L6VCOR","L:L6PERR","L:L6MIXD","L:L6PSHF","L:L6MGST",
			"L:L6POPN","L:L6OPEN","L:L6TDLY","L:L6STAT","L:L6CNTL","L:L6FIFO","L:L6MOFF",
			"L:L6MGAI","L:L6TEMP"},

		 {"L:L6SDLY","L:C6PHAS","L:L6SIPH","L:L6SQPH","L:L6SDET","L:L6STMP" },

		 {"L:K6PERV","L:C6LOAD","L:K6WAIT","L:K6PWAT","L:K6LPGN","L:C6PHAS",
			"L:K6PHGN","L:K6PWRD","L:K6GUNI","L:K6GUNV","L:K6GAIN","L:K6POWR","L:K6SOL2","L:K6SOL3",
			"L:K6SOL4","L:K6SOl5","L:K6SOL6","L:K6WG1P","L:K6WG1R","L:K6WGPS","L:C6GRAD","L:C6POWR"},

		 {"L:K6TBIN","L:K6BWF","L:K6XWF","L:K6SWFA","L:K6SWFB",
			"L:K6TBOU","L:K6TTOP","L:K6TBOT","L:K6WGWF","L:W6MFLW","L:W6CFLW",
			"L:W6TA","L:W6TB","L:W6TC","L:W6TD","L:W6TAVG","L:W6MRET","L:W6FLOW","L:W6PSUC",
			"L:W6CTMP","L:W6PDIS","L:W6DRES"},

		 {"L:L6MT0","L:L6MN0","L:L6MT2","L:L6MT1","L:L6MN2","L:L6TDLY",
			"L:L6FIFO","L:L6PHT0","L:L6PHN0","L:L6PHT2","L:L6PHT1","L:L6PHN1","L:L6PHN2","L:L6MN1",
			"L:L6ADLY"}}
	,
	{{"L:L7PADJ","L:L7GADJ","L:K7PERV","L:K7PWRD","L:K7GAIN","L:K7POWR","L:C7GRAD",
		  "L:C7POWR","L:K7GUNV","L:K7GUNI"},

		 {"L:L7PHG","L:L7PHOF","L:L7MDET","L:L7MERR","L:L7PHDA","L:L7PHST","L:L7PDET",
			"L:L7WGP2","L:L7WGPH","L:L7VCOR","L:L7PERR","L:L7MIXD","L:L7PSHF",
			"L:L7MGST","L:L7POPN","L:L7OPEN","L:L7TDLY","L:L7STAT","L:L7CNTL","L:L7FIFO","L:L7MOFF",
			"L:L7MGAI","L:L7TEMP","L:L7MTLT","L:L7PTLT"},

		 {"L:L7SDLY","L:C7PHAS","L:L7SIPH","L:L7SQPH","L:L7SDET","L:L7STMP" },

		 {"L:K7PERV","L:C7LOAD","L:K7WAIT","L:K7PWAT","L:K7LPGN","L:C7PHAS",
			"L:K7PHGN","L:K7PWRD","L:K7GUNI","L:K7GUNV","L:K7GAIN","L:K7POWR","L:K7SOL2","L:K7SOL3",
			"L:K7SOL4","L:K7SOl5","L:K7SOL6","L:K7WG1P","L:K7WG1R","L:K7WGPS","L:C7GRAD","L:C7POWR"},

		 {"L:K7TBIN","L:K7BWF","L:K7XWF","L:K7SWFA","L:K7SWFB",
			"L:K7TBOU","L:K7TTOP","L:K7TBOT","L:K7WGWF","L:W7MFLW","L:W7CFLW",
			"L:W7TA","L:W7TB","L:W7TC","L:W7TD","L:W7TAVG","L:W7MRET","L:W7FLOW","L:W7PSUC",
			"L:W7CTMP","L:W7PDIS","L:W7DRES"},

		 {"L:L7MT0","L:L7MN0","L:L7MT2","L:L7MT1","L:L7MN2","L:L7TDLY",
			"L:L7FIFO","L:L7PHT0","L:L7PHN0","L:L7PHT2","L:L7PHT1","L:L7PHN1","L:L7PHN2","L:L7MN1",
			"L:L7ADLY"}}
	,
	{{"L:L8PADJ","L:L8GADJ","L:K8PERV","L:K8PWRD","L:K8GAIN","L:K8POWR","L:C8GRAD",
		  "L:C8POWR","L:K8GUNV","L:K8GUNI"},

		 {"L:L8PHG","L:L8PHOF","L:L8MDET","L:L8MERR","L:L8PHDA","L:L8PHST","L:L8PDET",
			"L:L8WGP2","L:L8WGPH","L:L8VCOR","L:L8PERR","L:L8MIXD","L:L8PSHF","L:L8MGST",
			"L:L8POPN","L:L8OPEN","L:L8TDLY","L:L8STAT","L:L8CNTL","L:L8FIFO","L:L8MOFF",
			"L:L8MGAI","L:L8TEMP"},

		 {"L:L8SDLY","L:C8PHAS","L:L8SIPH","L:L8SQPH","L:L8SDET","L:L8STMP" },

		 {"L:K8PERV","L:C8LOAD","L:K8WAIT","L:K8PWAT","L:K8LPGN","L:C8PHAS",
			"L:K8PHGN","L:K8PWRD","L:K8GUNI","L:K8GUNV","L:K8GAIN","L:K8POWR","L:K8SOL2","L:K8SOL3",
			"L:K8SOL4","L:K8SOl5","L:K8SOL6","L:K8WG1P","L:K8WG1R","L:K8WGPS","L:C8GRAD","L:C8POWR"},

		 {"L:K8TBIN","L:K8BWF","L:K8XWF","L:K8SWFA","L:K8SWFB",
			"L:K8TBOU","L:K8TTOP","L:K8TBOT","L:K8WGWF","L:W8MFLW","L:W8CFLW",
			"L:W8TA","L:W8TB","L:W8TC","L:W8TD","L:W8TAVG","L:W8MRET","L:W8FLOW","L:W8PSUC",
			"L:W8CTMP","L:W8PDIS","L:W8DRES"},

		 {"L:L8MT0","L:L8MN0","L:L8MT2","L:L8MT1","L:L8MN2","L:L8TDLY",
			"L:L8FIFO","L:L8PHT0","L:L8PHN0","L:L8PHT2","L:L8PHT1","L:L8PHN1","L:L8PHN2","L:L8MN1",
			"L:L8ADLY"}}
	,
	{{"L:LdPADJ","L:LdGADJ","L:KdPERV","L:KdPWRD","L:KdGAIN","L:KdPOWR","L:CdGRAD",
		  "L:CdPOWR","L:KdGUNV","L:KdGUNI"},

		 {"L:LdPHG","L:LdPHOF","L:LdMDET","L:LdMERR","L:LdPHDA","L:LdPHST","L:LdPDET",
			"L:LdWGP2","L:LdWGPH","L:LdVCOR","L:LdPERR","L:LdMIXD","L:LdPSHF","L:LdMGST",
			"L:LdPOPN","L:LdOPEN","L:LdTDLY","L:LdSTAT","L:LdCNTL","L:LdFIFO","L:LdMOFF",
			"L:LdMGAI","L:LdTEMP"},

		 {"L:LdSDLY","L:CdPHAS","L:LdSIPH","L:LdSQPH","L:LdSDET","L:LdSTMP" },

		 {"L:KdPERV","L:CdLOAD","L:KdWAIT","L:KdPWAT","L:KdLPGN","L:CdPHAS",
			"L:KdPHGN","L:KdPWRD","L:KdGUNI","L:KdGUNV","L:KdGAIN","L:KdPOWR","L:KdSOL2","L:KdSOL3",
			"L:KdSOL4","L:KdSOl5","L:KdSOL6","L:KdWG1P","L:KdWG1R","L:KdWGPS","L:CdGRAD","L:CdPOWR"},

		 {"L:KdTBIN","L:KdBWF","L:KdXWF","L:KdSWFA","L:KdSWFB",
			"L:KdTBOU","L:KdTTOP","L:KdTBOT","L:KdWGWF","L:WdMFLW","L:WdCFLW",
			"L:WdTA","L:WdTB","L:WdTC","L:WdTD","L:WdTAVG","L:WdMRET","L:WdFLOW","L:WdPSUC",
			"L:WdCTMP","L:WdPDIS","L:WdDRES"},

		 {"L:LdMT0","L:LdMN0","L:LdMT2","L:LdMT1","L:LdMN2","L:LdTDLY",
			"L:LdFIFO","L:LdPHT0","L:LdPHN0","L:LdPHT2","L:LdPHT1","L:LdPHN1","L:LdPHN2","L:LdMN1",
			"L:LdADLY"}}};
	
	/**
	 * Same first two indices as devices. Entries are status devices placed by each panel's status
	 * hotspots; tab 1 has 12 per station, and only tabs 0, 1 and 3 are read by the panels.
	 */
	static String[][][] devices2 ={
		{{"L:L0VCXC","L:C0PHAS"},
		{"L:L0PHEN","L:L0VCXO","L:L0MGEN","L:L0RFEN","L:L0PHPL",
			"L:L0PHMN","L:L0PHFL","L:L0PHSN","L:L0BEAM","L:L0FDFW","L:L0TEST","L:L0VCXC"},
		 {"L:C0PHAS"},
		 {"L:K0SOL1","L:K0LPGN","L:K0PHGN","L:C0PHAS"},
		 {"L:L0VCXC"},
		 {"L:L0VCXC"}}
		,
	{{"L:LvVCXC","L:CvPHAS"},
		 {"L:LvPHEN","L:LvVCXO","L:LvMGEN","L:LvRFEN","L:LvPHPL",
			"L:LvPHMN","L:LvPHFL","L:LvPHSN","L:LvBEAM","L:LvFDFW","L:LvTEST","L:LvVCXC"},
		 {"L:CvPHAS"},
		 {"L:KvSOL1","L:KvLPGN","L:KvPHGN","L:CvPHAS"},
		 {"L:LvVCXC"},
		 {"L:LvVCXC"}}
	,
	{{"L:L1VCXC","L:C1PHAS"},
		 {"L:L1PHEN","L:L1VCXO","L:L1MGEN","L:L1RFEN","L:L1PHPL",
			"L:L1PHMN","L:L1PHFL","L:L1PHSN","L:L1BEAM","L:L1FDFW","L:L1TEST","L:L1VCXC"},
		 {"L:C1PHAS"},
		 {"L:K1SOL1","L:K1LPGN","L:K1PHGN","L:C1PHAS"},
		 {"L:L1VCXC"},
		 {"L:L1VCXC"}}
	,
	{{"L:L2VCXC","L:C2PHAS"},
		 {"L:L2PHEN","L:L2VCXO","L:L2MGEN","L:L2RFEN","L:L2PHPL",
			"L:L2PHMN","L:L2PHFL","L:L2PHSN","L:L2BEAM","L:L2FDFW","L:L2TEST","L:L2VCXC"},
		 {"L:C2PHAS"},
		 {"L:K2SOL1","L:K2LPGN","L:K2PHGN","L:C2PHAS"},
		 {"L:L2VCXC"},
		 {"L:L2VCXC"}}
	,
	{{"L:L3VCXC","L:C3PHAS"},
		 {"L:L3PHEN","L:L3VCXO","L:L3MGEN","L:L3RFEN","L:L3PHPL",
			"L:L3PHMN","L:L3PHFL","L:L3PHSN","L:L3BEAM","L:L3FDFW","L:L3TEST","L:L3VCXC"},
		 {"L:C3PHAS"},
		 {"L:K3SOL1","L:K3LPGN","L:K3PHGN","L:C3PHAS"},
		 {"L:L3VCXC"},
		 {"L:L3VCXC"}}
	,
	{{"L:L4VCXC","L:C4PHAS"},
		 {"L:L4PHEN","L:L4VCXO","L:L4MGEN","L:L4RFEN","L:L4PHPL",
			"L:L4PHMN","L:L4PHFL","L:L4PHSN","L:L4BEAM","L:L4FDFW","L:L4TEST","L:L4VCXC"},
		 {"L:C4PHAS"},
		 {"L:K4SOL1","L:K4LPGN","L:K4PHGN","L:C4PHAS"},
		 {"L:L4VCXC"},
		 {"L:L4VCXC"}}
	,
	{{"L:L5VCXC","L:C5PHAS"},
		 {"L:L5PHEN","L:L5VCXO","L:L5MGEN","L:L5RFEN","L:L5PHPL",
			"L:L5PHMN","L:L5PHFL","L:L5PHSN","L:L5BEAM","L:L5FDFW","L:L5TEST","L:L5VCXC"},
		 {"L:C5PHAS"},
		 {"L:K5SOL1","L:K5LPGN","L:K5PHGN","L:C5PHAS"},
		 {"L:L5VCXC"},
		 {"L:L5VCXC"}}
	,
	{{"L:L6VCXC","L:C6PHAS"},
		 {"L:L6PHEN","L:L6VCXO","L:L6MGEN","L:L6RFEN","L:L6PHPL",
			"L:L6PHMN","L:L6PHFL","L:L6PHSN","L:L6BEAM","L:L6FDFW","L:L6TEST","L:L6VCXC"},
		 {"L:C6PHAS"},
		 {"L:K6SOL1","L:K6LPGN","L:K6PHGN","L:C6PHAS"},
		 {"L:L6VCXC"},
		 {"L:L6VCXC"}}
	,
	{{"L:L7VCXC","L:C7PHAS"},
		 {"L:L7PHEN","L:L7VCXO","L:L7MGEN","L:L7RFEN","L:L7PHPL",
			"L:L7PHMN","L:L7PHFL","L:L7PHSN","L:L7BEAM","L:L7FDFW","L:L7TEST","L:L7VCXC"},
		 {"L:C7PHAS"},
		 {"L:K7SOL1","L:K7LPGN","L:K7PHGN","L:C7PHAS"},
		 {"L:L7VCXC"},
		 {"L:L7VCXC"}}
	,
	{{"L:L8VCXC","L:C8PHAS"},
		 {"L:L8PHEN","L:L8VCXO","L:L8MGEN","L:L8RFEN","L:L8PHPL",
			"L:L8PHMN","L:L8PHFL","L:L8PHSN","L:L8BEAM","L:L8FDFW","L:L8TEST","L:L8VCXC"},
		 {"L:C8PHAS"},
		 {"L:K8SOL1","L:K8LPGN","L:K8PHGN","L:C8PHAS"},
		 {"L:L8VCXC"},
		 {"L:L8VCXC"}}
	,
	{{"L:LdVCXC","L:CdPHAS"},
		 {"L:LdPHEN","L:LdVCXO","L:LdMGEN","L:LdRFEN","L:LdPHPL",
			"L:LdPHMN","L:LdPHFL","L:LdPHSN","L:LdBEAM","L:LdFDFW","L:LdTEST","L:LdVCXC"},
		 {"L:CdPHAS"},
		 {"L:KdSOL1","L:KdLPGN","L:KdPHGN","L:CdPHAS"},
		 {"L:LdVCXC"},
		 {"L:LdVCXC"}}
		 };


	/**
	 * Eleven titles. The index is ModeSelected and also the menu position.
	 */
	static String[] Machine = {"Transition 0","Transition v","Station 1",
		"Station 2","Station 3","Station 4","Station 5",
		"Station 6","Station 7","Station 8", "Debuncher" };


	/**
	 * Index of the tab last chosen from a menu, 0 to 5. Updater uses it to pick the panel to
	 * repaint, and ItemHandler uses it to pick devices[ModeSelected][tab]. It starts at 0, so the
	 * overview panel is the one repainted before any menu choice.
	 */
	int tab;
	/**
	 * volatile covers only the array references that initJob swaps. Element writes from callback
	 * threads and element reads in paint get no ordering from it.
	 */
	volatile Object[][][] devData;
	/**
	 * Status slots with the same shape as devices2. A slot holds 1.0 for on, 0.0 for off, error
	 * text from a failed read, or "no data yet". Only digitalStatus writes here.
	 */
	volatile Object[][][] devData2;
	/**
	 * Alarm slots with the same shape as devData, written only by the analog-alarm listener in
	 * initJobInternal. Every panel reads the slot at the same position as a reading to choose that
	 * reading's colour.
	 */
	volatile Object[][][] devData3;

	double[][][] devAlarm;

	/**
	 * Maps an upper-case device name to {station, tab, j} so callbacks can find their slot.
	 */
	HashMap<String,int[]> indexer = new HashMap<String,int[]>();
	/**
	 * Maps an upper-case status device name to {station, tab, j} for the digital status callback.
	 */
	HashMap<String,int[]> indexer2 = new HashMap<String,int[]>();

	/**
	 * df1 keeps at most three decimals: 3.14159 gives "3.142" and 2.0 gives "2". df2 pads to three
	 * digits (1.0 gives "001"); df3 prints whole numbers (1.0 gives "1").
	 */
	DecimalFormat df1 = new DecimalFormat("###.###");
	DecimalFormat df2 = new DecimalFormat("000");
	DecimalFormat df3 = new DecimalFormat("#");
	Color c_magenta = new Color(255, 0, 255);
	/**
	 * The darker green used for good readings, ON text and switch lines in their normal position.
	 */
	Color c_green = new Color(0, 153, 51);
	Color c_blue = new Color(0, 135, 225);
	/**
	 * Colour of the date line drawn under each panel's title.
	 */
	Color c_time = new Color(0, 51, 204);

	/**
	 * Fsmall is not used by the panels. Fbig draws diagram labels, Fmedium draws names, values and
	 * the date, and Ftitle draws the station title at (300,40).
	 */
	Font Fsmall  = new Font("SansSerif",Font.PLAIN,8);
	Font Fmedium  = new Font("SansSerif",Font.PLAIN,9);
	Font Fbig  = new Font("SansSerif",Font.PLAIN,10);
	Font Ftitle = new Font("SansSerif",Font.PLAIN,20);

	int OperMode;

	JLabel timeLabel;


	/**
	 * Rows are stations and columns are tabs: SelectItem[k][i] is tab i in station k's menu.
	 * ItemHandler finds the chosen tab by comparing the event source with row k.
	 */
	JRadioButtonMenuItem[][] SelectItem;
	/**
	 * References to the six panels, kept so that Updater can call draw on the one for the current
	 * tab.
	 */
	ViewPanel viewp;
	VcoPanel vcop;
	PhasePanel phasep;
	RfPanel rfp;
	WaterPanel waterp;
	TimePanel timep;
	public RfGraphics(String[][][] devices,long updateTime){
		// The constructor parameters are not read. Jobs use the static devices and updateTime
		// fields.
		super();
		// 920 by 720 leaves room for the 900 by 600 tab pane that jbInit places at (10,16), with
		// the menu strip above it.
		setSize(920, 720);
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
		// new Timer() runs its tasks on one background thread, which is not a daemon thread, so
		// the scheduled Updater keeps repeating for as long as the program runs.
		Timer displayTimer = new Timer();
		// The first repaint request comes after 3000 ms, then one every 2000 ms, on the Timer's
		// own thread. draw only calls repaint, which Swing accepts from any thread. The period is
		// fixed here and does not follow updateTime.
		displayTimer.schedule( new Updater(),3000,2000);
	}

    /**
     * Builds eleven station menus, each with six radio items for the tabs, then lays out the menu
     * bar and tab pane by absolute bounds. All of a menu's items share one ItemHandler that
     * carries that station's index.
     */
    @Override
    public void jbInit() throws Exception {

    	// Menu item j selects tab j and devices[k][j], so this order must match the tabs added
    	// below.
    	String[] Select={"OverView","VCO/LLRF","Phase Shifter","RF","Water","Timing"};
	    // One menu per Machine title, in the same order, so menu position j is station j and the
	    // handler for it sets ModeSelected to j.
	    JMenu[] kMenu = new JMenu[11];
	    JMenuBar menuBar = new JMenuBar();
    	setJMenuBar(menuBar);


	    for(int i=0; i<11;i++){
	    	kMenu[i] = new JMenu(Machine[i]);
	    }
    	ButtonGroup SelectGroup[] = new ButtonGroup[11];
    	SelectItem=new JRadioButtonMenuItem[11][6];
    	for(int i=0; i<11;i++)
	    	for(int j=0; j<6;j++){
	    	SelectItem[i][j]=new JRadioButtonMenuItem(Select[j]);
	    }
    	// There is one handler per station. The handler's k, not the item clicked, tells which
    	// station was chosen; the item only decides the tab.
    	ItemHandler[] Handler = new ItemHandler[11];
    	for(int i=0; i<11;i++)
	    	Handler[i] = new ItemHandler(i);
    	// Items and listeners are added in tab order, so item i of each menu is tab i. Reordering
    	// here would desynchronise menu items from the tab indices used in devices.
    	for(int j=0; j<11;j++){
	    	for(int i=0; i<6;i++){
		    	kMenu[j].add(SelectItem[j][i]);
		        SelectItem[j][i].addActionListener(Handler[j]);
		    }
	    	menuBar.add(kMenu[j]);
	    }
    	setVisible(true);
		container=getContentPane();
		// With a null layout every child needs explicit bounds.
		container.setLayout(null);
		// A Swing component can have only one parent, so this add moves the menu bar from the
		// frame's menu-bar slot into the content pane, where it is placed at (10,1) with size 700
		// by 15.
		container.add(menuBar);
		menuBar.setBounds(10,1,700,15);

		// The order in which tabs are added below fixes the index that tab, the Select labels and
		// the second index of devices all share.
		jtp = new JTabbedPane();
    	// Tabs change only through the menus, which keeps tab and the shown tab in step.
    	jtp.setEnabled(false);

		// ViewPanel and VcoPanel copy names from devices[ModeSelected] in their constructors, so
		// ModeSelected must be a valid station when they are built; here it is still 0.
		jtp.addTab("OverView",viewp=new ViewPanel());
		jtp.addTab("VCO/LLRF",vcop=new VcoPanel());
		jtp.addTab("Phase Shifter",phasep=new PhasePanel());
		jtp.addTab("RF",rfp=new RfPanel());
		jtp.addTab("Water",waterp=new WaterPanel());
		jtp.addTab("Timing",timep=new TimePanel());
		container.add(jtp);
		// The pane sits just under the 15 px menu strip and fills 900 by 600 of the content pane,
		// since the null layout sizes nothing by itself.
		jtp.setBounds(10,16,900,600);

    }

    /**
     * k is the station index of the menu this handler serves.
     */
    class ItemHandler implements ActionListener {
    	int k;
    	ItemHandler(int k){
    		this.k=k;
    	}
        /**
         * ModeSelected is stored before the tab search, so picking any item of another station's
         * menu switches every panel to that station, even if the shown tab index stays the same.
         */
        public void actionPerformed(ActionEvent evt) {
        	ModeSelected=k;
	        // SelectItem.length is 11 but each row holds 6 items. Handler k is attached only to
	        // row k, so a match is always found and the loop breaks before i reaches 6.
	        for( int i=0; i<SelectItem.length; i++ ) {
	            if ( evt.getSource() == SelectItem[k][i]) {
	              // Programmatic selection still works on the disabled pane; disabling only stops
	              // the user switching tabs by clicking the headers.
	              jtp.setSelectedIndex(i);
	              tab = i;
	              // The old job is stopped first, so at most one job runs: the one for the chosen
	              // station and tab.
	              stopJob();
	              initJobInternal (devices[ModeSelected][tab],devices2[ModeSelected][tab], updateTime,ModeSelected,tab);
	              break;
	            }
	        }
        }
    }

   /**
    * Tab 0 diagram. It shows devices[station][0] entries 0 to 9 at Xdev/Ydev and one status value,
    * devices2[station][0][0], that colours two boxes. Clicking one of the first three names opens
    * an analog setting dialog.
    */
   public class ViewPanel extends JPanel {
    	private static final long serialVersionUID = 1L;
		String Ldevice[];
    	String LReadings[];
    	/**
    	 * Count of tab-0 names used by the constructor and paint. It must not exceed
    	 * devices[s][0].length, which is 10 for every station.
    	 */
    	int devNumber=10;
    	/**
    	 * Xdev/Ydev give the baseline of each name. The value is drawn 10 px lower, and the click
    	 * box is 40 by 15 from the same point. For device 0, a click at 90<x<130 and 295<y<310
    	 * selects it.
    	 */
    	int Xdev[] = {90,280,520,440,560,560,640,640,520,520};
    	int Ydev[] = {295,290,380,230,220,290,320,350,340,360};
    	String settingString;
    	double setting;
    	int j;
    	int firstTime=0;
    	int xPos,yPos;
    	/**
    	 * The sixteen boxes of the block diagram, matched by index across RectX, RectY, RectW and
    	 * RectH. Boxes 1 and 2 are the ones the status value recolours.
    	 */
    	double RectX[]={65,180,285,520,585,400,500,695,680,765,152,250,320,300,80,375};
    	double RectY[]={215,220,220,220,245,300,300,385,420,320,375,336,330,390,428,140};
    	double RectW[]={100,90,90,30,80,80,100,55,80,65,30,24,32,28,52,30};
    	double RectH[]={70,60,60,80,30,30,30,35,40,30,22,30,22,22,32,22};
    	int x1line[] = {165,270,375,400,435,550,480,332};
    	int y1line[] = {265,235,255,82,255,258,314,294};
    	int x2line[] = {180,285,405,400,520,583,500,332};
    	int y2line[] = {265,235,255,140,255,258,314,320};
    	/**
    	 * Baseline positions for the 13 Labels, matched by index. paint loops over Labels.length,
    	 * so XL and YL need at least that many entries.
    	 */
    	int XL[]= {72,210,315,515,600,780,780,690,700,520,420,90,370};
    	int YL[]={255,254,252,210,262,335,345,435,450,320,319,448,80};
    	String Labels[]={"PHASE SHIFTER","VCO","LLRF","Klystron","WaveGuide","Master",
    			"Oscillator","Side-Coupled","Cavities","Transformer","Modulator","Tuner","Fanback SUM"};
    	/**
    	 * Nine signal labels placed at XL2/YL2, matched by index.
    	 */
    	String Labels2[]={"Rf In","RF Ref","Fanback","Rf In","Fanback","Rf Out","Fanback","RF Ref",
    			"Drive"};
    	int XL2[]={126,71,118,185,221,231,305,289,349};
    	int YL2[]={228,281,281,269,274,236,275,234,259};
    	/**
    	 * Each mline entry is the point count of the matching xmline/ymline row.
    	 */
    	int mline[] = {4,5,3,3,3,4,6,4,4,4,5,4,4,3,3,3,3,3,3};
    	/**
    	 * Nineteen polylines; row i is drawn with mline[i] points. Row 5 of ymline ends with a
    	 * trailing comma, which Java ignores, so it still has four values, matching mline[5].
    	 */
    	int xmline[][] = {
    			{80,80,175,175},
    			{140,140,200,200,250},
    			{235,235,250},
    			{130,160,160},
    			{274,305,305},
    			{337,337,323,323},
    			{327,327,337,337,327,327},
    			{390,390,346,346},
    			{140,140,380,380},
    			{660,690,690,700},
    			{760,775,775,315,315},
    			{790,790,115,115},
    			{810,810,100,100},
    			{168,168,175},
    			{160,168,175},
    			{250,274,250},
    			{305,314,322},
    			{327,337,345},
    			{380,389,399}
    			};
    	int ymline[][] = {
    			{285,355,355,375},
    			{285,340,340,360,360},
    			{281,344,344},
    			{366,366,375},
    			{351,351,390},
    			{353,365,365,390,},
    			{281,300,300,315,315,330},
    			{161,310,310,330},
    			{215,120,120,140},
    			{260,260,360,360},
    			{440,440,480,480,413},
    			{350,500,500,460},
    			{350,520,520,460},
    			{398,510,510},
    			{375,397,374},
    			{360,351,343},
    			{390,412,389},
    			{330,352,329},
    			{140,161,139}
    			};

		/**
		 * The panel has a null layout and no child components, so everything on it is painted
		 * directly in paint.
		 */
		public ViewPanel(){
    		setLayout(null);
    		setForeground(Color.BLACK);
    		LReadings= new String[devNumber];
    		Ldevice=new String[devNumber];
    		for (int i=0;i<devNumber;i++){
    			// Names are copied from station 0, the station selected when the panel is built.
    			Ldevice[i] = devices[ModeSelected][0][i];
    			LReadings[i]="0";
    		}
    		setBackground(Color.BLACK);
    		setFont(new Font("SansSerif",Font.PLAIN,10));
    		addMouseListener(new MouseClickHandler());
    	}
        private class MouseClickHandler extends MouseAdapter {
            /**
             * Hit-tests the click against the first three name boxes. With the current coordinates
             * no two of those boxes overlap, so one click opens at most one dialog.
             */
            public void mouseClicked(MouseEvent evt) {
            	xPos=evt.getX();
            	yPos=evt.getY();
            	// Only the first three tab-0 names, the ones drawn in BLUE, open a setting dialog.
            	for(int i=0;i<3;i++)
            	{
            		if(xPos>Xdev[i] && xPos <Xdev[i]+40 && yPos>Ydev[i] && yPos<Ydev[i]+15)
            		{
            			// The dialog shows the live reading. A Double is formatted through df1,
            			// while error text or "no data yet" is shown as it is.
            			Object data = devData[ModeSelected][0][i];
                        if (data != null && data instanceof Double) {
                            data = df1.format (((Double)data).doubleValue());
                        }
            			settingString = JOptionPane.showInputDialog (devices[ModeSelected][0][i]+"  Reading: "+data+"\n" + "Enter new setting value!");
            			// Cancel returns null and sends no setting.
            			if (settingString != null) {
            				// Text that is not a number makes parseDouble throw before doSetting
            				// runs, so no setting is sent.
            				setting = Double.parseDouble(settingString);
            				System.out.println("new setting : " + i + " " + setting);
            				doSetting (devices[ModeSelected][0][i], setting);
            				}
            		}
            	}
            }
        }

    	/**
    	 * Before jobsStarted is set, only the static diagram, title and time are drawn.
    	 */
    	public void paint(Graphics g) {
	    	if(jobsStarted)
	        {
	    	g.setFont(Fmedium);

	    	g.setColor(Color.BLUE);
	    		for(int i=0;i<3;i++)
	    			g.drawString(devices[ModeSelected][0][i],Xdev[i],Ydev[i]);
	    	// Entries 3 to 9 are drawn in the lighter c_blue, which marks them as display only.
	    	g.setColor(c_blue);
	    		for(int i=3;i<devNumber;i++)
	    			g.drawString(devices[ModeSelected][0][i],Xdev[i],Ydev[i]);
	    			g.setColor(c_green);
	    		for(int i=0;i<devNumber;i++){
	    			Object data = devData[ModeSelected][0][i];
	    			Object data3 = devData3[ModeSelected][0][i];
	    			    // df2 pads to three digits before parseInt: 1.0 gives "001" and then 1
	    			    // (red), 0.0 gives "000" and then 0 (green). When data3 is not a Double,
	    			    // the colour left by the previous entry is kept.
	    			    if (data3 != null && data3 instanceof Double) {
	    			        data3 = df2.format (((Double)data3).doubleValue());
	    			        String x = (String) data3;
	    			        int y = Integer.parseInt(x);
	    			        if(y==1) g.setColor(Color.RED);
	    			        else g.setColor(c_green);
	    			    }
	    			    if (data != null && data instanceof Double) {
	    			        data = df1.format (((Double)data).doubleValue());
	    			    }
	    			// A slot holds a formatted number, error text or "no data yet", never null
	    			// once initJob has run.
	    			g.drawString(data.toString(), Xdev[i], Ydev[i]+10);
	    		}
	        }
	    		// Swing hands paint a Graphics2D, so this cast holds. g and g2d are the same
	    		// object and share colour, font and stroke, which is why colours set through one
	    		// affect drawing through the other.
	    		Graphics2D g2d = (Graphics2D)g;
	    		// The status in devices2[station][0][0] colours rectangles 1 and 2 with a 3 px
	    		// stroke: 1 gives red, anything else green.
	    		if(devData2!=null)
	    		{
	    		Object data2 = devData2[ModeSelected][0][0];
	    		  if (data2 != null && data2 instanceof Double) {
	    	        	String x = df2.format (((Double)data2).doubleValue());
	    	            int y = Integer.parseInt(x);
	    	            g2d.setStroke(new BasicStroke(3));
	    	            if (y==1) g2d.setPaint(Color.RED);
	    	            else g2d.setPaint(c_green);
	    	            g2d.draw(new Rectangle2D.Double(RectX[1],RectY[1],RectW[1],RectH[1]));
	    	            g2d.draw(new Rectangle2D.Double(RectX[2],RectY[2],RectW[2],RectH[2]));
	    	        }
	    		  // The stroke is reset so the outline loop below draws at width 1.
	    		  g2d.setStroke(new BasicStroke(1));
	    		}
	    	// Everything from here on runs on every paint, connected or not, so the diagram,
	    	// labels, title and time are visible before any data arrives.
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fbig);
    		for(int i=0;i<Labels.length;i++)
    			g.drawString(Labels[i],XL[i],YL[i]);
    		for(int i=0;i<Labels2.length;i++)
    			g.drawString(Labels2[i],XL2[i],YL2[i]);
	    	// The time shown is the local clock at paint time, not the timestamp of any reading,
	    	// so it advances on every timer repaint even when no new data comes in.
	    	g.setFont(Ftitle);
	    	g.drawString(Machine[ModeSelected],300,40);
	    	g.setFont(Fmedium);
	    	g.setColor(c_time);
	    	g.drawString((new Date()).toString(),300,55);
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fmedium);
	    	// All 16 outlines are drawn, so rectangles 1 and 2 also get a thin black edge over the
	    	// coloured one.
	    	for(int i=0;i<16;i++)
    			g2d.draw(		new Rectangle2D.Double(RectX[i],RectY[i],RectW[i],RectH[i]));
	    	g2d.draw(new Ellipse2D.Double(708, 328, 20, 20));
	    	g2d.draw(new Ellipse2D.Double(700, 348, 38, 38));
	    	g2d.setPaint(Color.BLACK);
	    	g2d.setStroke(new BasicStroke(1));
	    	for(int i=0;i<8;i++){
	    		g2d.draw(new Line2D.Double(x1line[i],y1line[i],x2line[i],y2line[i]));
	    	}
	    	int[]trianglex = {405,435,405};
			int[]triangley = {230,255,280};
	    	Polygon polygon = new Polygon(trianglex,triangley,3);
	    	g.drawPolygon(polygon);
	    	int[]arrowx = {332,336,328};
			int[]arrowy = {291,296,296};
			g.fillPolygon(arrowx,arrowy,3);
			g2d.setPaint(Color.BLACK);
			g2d.setStroke(new BasicStroke(1));
			for(int i=0;i<19;i++){
				g.drawPolyline(xmline[i],ymline[i], mline[i]);
			}
    	}
    	/**
    	 * Updater calls this on the timer thread. getParent() is the tab pane, so the repaint
    	 * covers the whole pane, headers included, and Swing then repaints the visible panel on
    	 * the event thread.
    	 */
    	public void draw(){
    		getParent().repaint();
            firstTime = 1;
        }
    }

    /**
     * Tab 1 diagram. It shows 23 reading names, 25 for station index 8, and twelve status entries
     * drawn as switch lines, ON/OFF text and box outlines. Names 0 to 21, the two extra station-8
     * names and every status hotspot open setting dialogs.
     */
    public class VcoPanel extends JPanel {
    	private static final long serialVersionUID = 1L;
    	String Ldevice[];
    	String LReadings[];
    	/**
    	 * 23 matches every station's tab-1 row except station 8. That station's two extra names
    	 * are reached with devNumber as an offset into the same row.
    	 */
    	int devNumber=23;
    	int xPos,yPos;
    	int Xdev[] = {625,625,190,390,470,470,460,140,200,310,610,605,670,572,794,794,660,660,660,660,408,408,98};
    	int Ydev[] = {249,269,322,340,64,85,120,300,190,285,118,334,362,485,155,173,460,480,500,520,470,490,470};
    	int Xdev1[] = {767,377,565,189};
    	int Ydev1[] = {207,251,355,434};
    	int Xdev2[]={713,715,726,721};
    	int Ydev2[]={382,396,412,427};
    	int XdevTest[]={364,475,580,689};
    	int YdevTest[]={429,428,209,208};
    	int XdevBeam[]={283,497};
    	int YdevBeam[]={514,291};
    	int XdevFefw[]={488,703};
    	int YdevFefw[]={385,166};
    	/**
    	 * Positions of the two extra station-8 names. paint and the click handler both index this
    	 * with i-devNumber, so entry 0 belongs to name 23 and entry 1 to name 24.
    	 */
    	int XdevTlt[]={408,625};
    	int YdevTlt[]={521,296};
    	int j;
    	int firstTime=0;
    	/**
    	 * Labels, XL and YL each hold 47 entries and are matched by index. paint loops over
    	 * Labels.length, so all three must grow together.
    	 */
    	String Labels[]= {"Phase","DET","VXCO","Control","Master","OSC","Beam","Present",
    			"Loop","Filter","RF","Enable","TEMP","Beam","Present","Fast","ADC","VME/VXI",
    			"Processor","Fast","D/A","Normal","Drive DAC","Phase Offset DAC","Phase","DET",
    			"Fast","ADC","VME/VXI","Processor","Fast","D/A","ATTEN","Phase","Shifter","Switch",
    			"Phase flip","FastPhaseFlip + =","Fast Phase Flip - =","Phase Filp Monitor =",
    			"Phase Drive Sign =","Loop","Filter","VCO","LPF","Amplitude","Detector"};
    	int XL[]= {147,150,209,208,341,346,495,495,350,349,195,182,101,280,275,360,360,
    			408,405,470,470,550,550,455,463,465,575,575,620,621,685,690,605,674,674,
    			745,740,620,620,620,620,568,565,319,215,185,188};
    	int YL[]={270,283,220,233,312,324,283,294,352,365,422,432,456,502,513,475,490,440,452,
    			480,489,443,458,50,150,165,255,270,220,233,250,265,323,324,338,320,335,390,405,
    			420,435,132,145,263,269,375,385};
    	int RectX[]={85,142,200,210,275,315,368,408,335,195,342,358,352,397,469,462,
    			268,172,95,450,458,520,560,728,790,572,682,760,568,614,680,482,512,558,600,670,732,540,112};
    	int RectY[]={134,250,200,250,243,243,243,243,300,335,342,422,462,457,422,462,492,408,400,53,
    			132,120,120,130,145,200,200,200,240,235,240,270,348,348,308,308,308,425,409};
    	int RectW[]={30,40,48,30,30,30,30,30,45,30,41,30,40,60,30,40,55,60,40,98,45,30,
    			40,30,50,30,30,30,40,60,40,60,30,30,45,45,55,65,2};
    	int RectH[]={30,40,40,30,30,30,30,30,30,30,30,30,40,45,30,40,40,40,60,43,40,30,30,
    			30,40,30,30,30,40,45,40,40,30,30,40,40,35,45,30};
    	/**
    	 * Twenty-nine straight connectors, matched by index across x1line, y1line, x2line and
    	 * y2line. The paint loop count of 29 must follow their length.
    	 */
    	int x1line[] = {60,117,503,549,600,181,240,300,344,394,587,580,640,697,706,225,300,385,541,646,
    			714,786,840,493,563,373,484,370,430};
    	int y1line[] = {145,140,140,130,135,265,265,257,250,258,225,280,280,225,187,350,360,356,357,325,
    			325,325,325,405,372,448,448,502,502};
    	int x2line[] = {85,458,518,560,728,210,275,314,368,408,587,580,640,697,706,270,342,510,562,670,
    			733,810,870,493,563,373,484,370,430};
    	int y2line[] = {145,140,140,130,135,265,265,257,250,258,240,285,285,240,200,350,360,356,357,325,
    			325,325,325,423,422,463,463,510,510};
    	int mline[] = {4,4,3,3,4,3,4,4,3,4,3,4,4,3,3,3,5,4,3,4,3,3};
    	int xmline[][] = {{115,120,120,193},{115,133,133,142},{132,132,142},{190,190,200},{250,260,260,275},
    		{359,359,367},{439,450,450,458},{440,460,460,600},{545,695,695},{695,695,775,775},{510,510,
    		518},{580,580,610,610},{595,595,690,690},{705,705,728},{760,768,768},{780,780,790},{270,245,
    		245,570,570},{365,365,395,395},{493,493,512},{380,380,475,475},{590,625,625},{321,480,480}};
    	int ymline[][] = {{160,160,350,350},{150,150,260,260},{300,275,275},{265,220,220},{220,220,250,250},
    		{300,265,265},{250,250,160,160},{265,265,325,325},{285,285,280},{307,295,295,230},{97,128,128},
    		{200,170,170,135},{200,195,195,200},{165,155,155},{144,144,200},{200,160,160},{370,370,540,540,
    		470},{420,390,390,357},{380,370,370},{421,415,415,421},{365,365,347},{510,510,500}};
    	/**
    	 * Each row is {x pivot, x end A, x end B, y pivot, y end A, y end B}, and a state draws
    	 * pivot to A or pivot to B. Row 12: A is (189,443) to (207,443) and B is (189,443) to
    	 * (205,433).
    	 */
    	int xysw[][]={{373,365,379,447,427,427},{484,490,476,447,427,427},{587,579,593,225,205,205},
    			{697,703,689,225,205,205},{775,767,781,225,205,205},{493,493,501,405,383,385},
    			{706,706,714,187,164,165},{282,300,299,524,524,516},{497,515,514,305,305,297},
    			{300,280,280,258,250,266},{393,373,373,258,250,264},{583,563,563,365,357,371},
    			{189,207,205,443,443,433}};

    	int trianglex1[]={270,300,270};
    	int triangley1[]={335,360,385};
    	int trianglex2[]={810,840,810};
    	int triangley2[]={300,325,350};

    	/**
    	 * Scratch fields that each status block in paint reuses for the df2-formatted text and its
    	 * parsed integer.
    	 */
    	String x;
		int y;
		String settingString="abc";
    	double setting;
    	JLabel RFTEST,TESTX;

		/**
		 * Copies only the first 23 names even for station 8. The two extra names are read from
		 * devices directly in paint and in the click handler.
		 */
		public VcoPanel(){
    		setLayout(null);
    		setForeground(Color.BLACK);
    		LReadings= new String[devNumber];
    		Ldevice=new String[devNumber];
    		for (int i=0;i<devNumber;i++){
    			Ldevice[i] = devices[ModeSelected][1][i];
    			LReadings[i]="0";
    		}
    		setBackground(Color.BLACK);
    		setFont(new Font("SansSerif",Font.PLAIN,10));
    		addMouseListener(new MouseClickHandler());
    	}
        private class MouseClickHandler extends MouseAdapter {
            /**
             * Each hotspot group is tested in turn and none returns early, so a click that matches
             * one box still runs the tests for the remaining groups.
             */
            public void mouseClicked(MouseEvent evt) {
            	xPos=evt.getX();
            	yPos=evt.getY();
            	// Entries 0 to 21 are settable. Entry 22, drawn in c_blue, is display only.
            	for(int i=0;i<devNumber-1;i++)
            	{
            		// The box runs 40 px right and 15 px down from the name's baseline point, so
            		// it mostly covers the value text drawn at Ydev+10 rather than the name above
            		// that baseline.
            		if(xPos>Xdev[i] && xPos <Xdev[i]+40 && yPos>Ydev[i] && yPos<Ydev[i]+15)
            		{
            			Object data = devData[ModeSelected][1][i];
            			if (data != null && data instanceof Double) {
            				data = df1.format (((Double)data).doubleValue());
                        }
            			settingString = JOptionPane.showInputDialog (devices[ModeSelected][1][i]+
            						"  Reading: "+data+"\nEnter new setting value!");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				doSetting (devices[ModeSelected][1][i], setting);
            				System.out.println(devices[ModeSelected][1][i]+" "+setting);
            				}
            		}
            	}
            	// Only ModeSelected 8 has two extra tab-1 names, at indices devNumber and
            	// devNumber+1 (23 and 24). They are placed at XdevTlt rather than Xdev.
            	if(ModeSelected==8){
            	for(int i=0;i<XdevTlt.length;i++)
            	{
            		if(xPos>XdevTlt[i] && xPos <XdevTlt[i]+40 && yPos>YdevTlt[i] && yPos<YdevTlt[i]+15)
            		{
            			// For i=0 this reads devices[8][1][23], and for i=1 it reads index 24;
            			// those slots exist because devData[8][1] was sized to 25.
            			Object data = devData[ModeSelected][1][i+devNumber];
            			if (data != null && data instanceof Double) {
            				data = df1.format (((Double)data).doubleValue());
                        }
            			settingString = JOptionPane.showInputDialog (devices[ModeSelected][1][i+devNumber]+
            						"  Reading: "+data+"\nEnter new setting value!");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				doSetting (devices[ModeSelected][1][i+devNumber], setting);
            				System.out.println(devices[ModeSelected][1][i+devNumber]+" "+setting);
            				}
            		}
            	}
            	}
            	// Xdev1 hotspots 0 to 3 map to devices2 entries 0 to 3, and Xdev2 hotspots to
            	// entries 4 to 7 (15 by 10 box). Both Beam hotspots map to entry 8, Test to 10 and
            	// Fefw to 9.
            	for(int i=0;i<Xdev1.length;i++)
            	{
            		// Status boxes are 15 by 15 from the listed point. Xdev1[0] is 767 and
            		// Ydev1[0] is 207, so a click at (770,210) opens devices2 entry 0.
            		if(xPos>Xdev1[i] && xPos <Xdev1[i]+15 && yPos>Ydev1[i] && yPos<Ydev1[i]+15)
            		{
            			// Status values are shown through df3, so a stored 1.0 appears as "1" and
            			// 0.0 as "0" in the prompt.
            			Object data = devData2[ModeSelected][1][i];
        			    if (data != null && data instanceof Double) {
        			        data = df3.format (((Double)data).doubleValue());
        			    }
            			settingString = JOptionPane.showInputDialog (devices2[ModeSelected][1][i]+
            					" : Status: "+data+"\nEnter:  1: for ON, 0: for OFF");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				DoStatusSetting (devices2[ModeSelected][1][i], setting);
            				System.out.println(devices[ModeSelected][1][i]);
            				System.out.println("new setting : " + i + " " + setting);
            				}
            		}
            	}
            	for(int i=0;i<Xdev2.length;i++)
            	{
            		// Xdev2 boxes are only 10 px tall because the four ON/OFF lines they sit
            		// beside are about 15 px apart.
            		if(xPos>Xdev2[i] && xPos <Xdev2[i]+15 && yPos>Ydev2[i] && yPos<Ydev2[i]+10)
            		{
            			Object data = devData2[ModeSelected][1][i+4];
        			    if (data != null && data instanceof Double) {
        			        data = df3.format (((Double)data).doubleValue());
        			    }
            			settingString = JOptionPane.showInputDialog (devices2[ModeSelected][1][i+4]+
            					" : Status: "+data+"\nEnter:  1: for ON, 0: for OFF");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				DoStatusSetting (devices2[ModeSelected][1][i+4], setting);
            				System.out.println(devices2[ModeSelected][1][i+4]);
            				System.out.println("new setting : " + i + " " + setting);
            				}
            		}
            	}
            	for(int i=0;i<XdevBeam.length;i++)
            	{
            		if(xPos>XdevBeam[i] && xPos <XdevBeam[i]+15 && yPos>YdevBeam[i] && yPos<YdevBeam[i]+15)
            		{
            			Object data = devData2[ModeSelected][1][8];
            			if (data != null && data instanceof Double) {
        			        data = df3.format (((Double)data).doubleValue());
        			    }
            			settingString = JOptionPane.showInputDialog (devices2[ModeSelected][1][8]+
            					" : Status: "+data+"\nEnter:  1: for ON, 0: for OFF");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				DoStatusSetting (devices2[ModeSelected][1][8], setting);
            				System.out.println(devices2[ModeSelected][1][8]);
            				System.out.println("new beam setting : " + i + " " + setting);
            				}
            		}
            	}
            	for(int i=0;i<XdevTest.length;i++)
            	{
            		if(xPos>XdevTest[i] && xPos <XdevTest[i]+15 && yPos>YdevTest[i] && yPos<YdevTest[i]+15)
            		{
            			Object data = devData2[ModeSelected][1][10];
            			if (data != null && data instanceof Double) {
            				data = df3.format (((Double)data).doubleValue());
            			}
            			settingString = JOptionPane.showInputDialog (devices2[ModeSelected][1][10]+
            					" : Status: "+data+"\nEnter:  1: for ON, 0: for OFF");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				DoStatusSetting (devices2[ModeSelected][1][10], setting);
            				System.out.println(devices2[ModeSelected][1][10]);
            				System.out.println("new setting : " + i + " " + setting);
            				}
            		}
            	}
            	for(int i=0;i<XdevFefw.length;i++)
            	{
            		if(xPos>XdevFefw[i] && xPos <XdevFefw[i]+15 && yPos>YdevFefw[i] && yPos<YdevFefw[i]+15)
            		{
            			Object data = devData2[ModeSelected][1][9];
            			if (data != null && data instanceof Double) {
            				data = df3.format (((Double)data).doubleValue());
            			}
            			settingString = JOptionPane.showInputDialog (devices2[ModeSelected][1][9]+
            					" : Status: "+data+"\nEnter:  1: for ON, 0: for OFF");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				DoStatusSetting (devices2[ModeSelected][1][9], setting);
            				System.out.println(devices2[ModeSelected][1][9]);
            				System.out.println("new setting : " + i + " " + setting);
            			}
            		}
            	}
            }
        }
    	/**
    	 * Draws readings when jobsStarted, then the status-driven switches, then the static
    	 * diagram. Each status block sets its own colour. A block whose value is not a Double
    	 * draws nothing, leaving the previous colour and stroke for the next block.
    	 */
    	public void paint(Graphics g) {

	    	if(jobsStarted)
	        {
	    	g.setFont(Fmedium);
	    	g.setColor(Color.BLUE);
	    		// BLUE marks the names the click handler lets the user set. c_blue marks
	    		// display-only names.
	    		for(int i=0;i<devNumber-1;i++)
	    			g.drawString(devices[ModeSelected][1][i],Xdev[i],Ydev[i]);
	    	g.setColor(c_blue);
	    		// This loop runs once, for index 22, the only display-only name in the row.
	    		for(int i=devNumber-1;i<devNumber;i++)
	    			g.drawString(devices[ModeSelected][1][i],Xdev[i],Ydev[i]);
	    			// Station index 8 draws its two extra names in BLUE, so they are settable like
	    			// entries 0 to 21.
	    			if(ModeSelected==8){
	    				g.setColor(Color.BLUE);
	    			// Draws devices[8][1][23] and [24], the entries that only station 8's row has,
	    			// at the XdevTlt positions.
	    			for(int i=devNumber;i<devNumber+2;i++)
		    			g.drawString(devices[ModeSelected][1][i],XdevTlt[i-devNumber],YdevTlt[i-devNumber]);
	    			}
	    			g.setColor(c_green);
	    		for(int i=0;i<devNumber;i++){
	    			Object data = devData[ModeSelected][1][i];
	    			Object data3 = devData3[ModeSelected][1][i];
	    			    if (data3 != null && data3 instanceof Double) {
	    			        data3 = df2.format (((Double)data3).doubleValue());
	    			        String x = (String) data3;
	    			        int y = Integer.parseInt(x);
	    			        if(y==1) g.setColor(Color.RED);
	    			        else g.setColor(c_green);
	    			    }
	    			    if (data != null && data instanceof Double) {
	    			        data = df1.format (((Double)data).doubleValue());
	    			    }
	    			g.drawString(data.toString(), Xdev[i], Ydev[i]+10);
	    		}
	    		// Values for the two extra entries go 10 px below their XdevTlt names and take
	    		// their colour from the matching alarm slot, the same rule as the main loop.
	    		if(ModeSelected==8){
	    			for(int i=devNumber;i<devNumber+2;i++){
	    			Object data = devData[ModeSelected][1][i];
	    			Object data3 = devData3[ModeSelected][1][i];
	    			    if (data3 != null && data3 instanceof Double) {
	    			        data3 = df2.format (((Double)data3).doubleValue());
	    			        String x = (String) data3;
	    			        int y = Integer.parseInt(x);
	    			        if(y==1) g.setColor(Color.RED);
	    			        else g.setColor(c_green);
	    			    }
	    			    if (data != null && data instanceof Double) {
	    			        data = df1.format (((Double)data).doubleValue());
	    			    }
	    			g.drawString(data.toString(), XdevTlt[i-devNumber], YdevTlt[i-devNumber]+10);
	    			}
	    		}
	        }
	    		// ON/OFF text positions, a few pixels from the Xdev2 hotspot origins; index i
	    		// pairs with status entry i+4.
	    		int[]xx = {715,717,728,725};
		    	int[]yy = {391,406,421,435};
	    		// Status indices 4 to 7 are shown as ON/OFF text beside the Xdev2 hotspots. 1
	    		// gives a green ON, anything else a red OFF.
	    		if(devData2!=null)
	    		for(int i=0;i<4;i++){
	    			Object data2 = devData2[ModeSelected][1][i+4];
	    			if (data2 != null && data2 instanceof Double) {
	    				data2 = df2.format (((Double)data2).doubleValue());
	    				String x = (String) data2;
	    		        int y = Integer.parseInt(x);
	    		        if(y==1) {
			    			g.setColor(c_green);
			    			g.drawString("ON",xx[i],yy[i]);
	    		        }
	    		        else {
	    		        	g.setColor(Color.RED);
	    		        	g.drawString("OFF",xx[i],yy[i]);
	    		        }
	    			}
		    	}
	    		// Black with stroke 2 for the 39 sunken 3D boxes; draw3DRect with false gives the
	    		// sunken look.
	    		Graphics2D g2d = (Graphics2D)g;
		    	g2d.setPaint(Color.BLACK);
		    	g2d.setStroke(new BasicStroke(2));
	    	// RectX, RectY, RectW and RectH hold 39 entries each, so this count must change with
	    	// them.
	    	for(int i=0;i<39;i++)
    			g2d.draw3DRect(RectX[i],RectY[i],RectW[i],RectH[i],false);
	    	// Status index 3: a value of 1 draws row 12 to A in green, anything else draws to B in
	    	// red. Rectangle 17 is then outlined in the same colour.
	    	Object data2 = devData2!=null ? devData2[ModeSelected][1][3] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		g2d.setStroke(new BasicStroke(2));
	    		if(y==1){
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[12][0],xysw[12][3],xysw[12][1],xysw[12][4]));
	    		}
	    		else {
	    			g2d.setPaint(Color.RED);
	    			g2d.draw(new Line2D.Double(xysw[12][0],xysw[12][3],xysw[12][2],xysw[12][5]));
	    		}
	    		g2d.draw(new Rectangle2D.Double(RectX[17],RectY[17],RectW[17],RectH[17]));
	    	}
	    	// The stroke goes back to 1 between blocks. The next block sets 2 itself, and only
	    	// when its value is a Double.
	    	g2d.setStroke(new BasicStroke(1));
	    	// Status index 8 switches rows 7 and 8 together and outlines rectangles 16 and 31.
	    	data2 = devData2!=null ? devData2[ModeSelected][1][8] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		g2d.setStroke(new BasicStroke(2));
	    		if(y==1){
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[7][0],xysw[7][3],xysw[7][1],xysw[7][4]));
	    			g2d.draw(new Line2D.Double(xysw[8][0],xysw[8][3],xysw[8][1],xysw[8][4]));
	    		}
	    		else {
	    			g2d.setPaint(Color.RED);
	    			g2d.draw(new Line2D.Double(xysw[7][0],xysw[7][3],xysw[7][2],xysw[7][5]));
	    			g2d.draw(new Line2D.Double(xysw[8][0],xysw[8][3],xysw[8][2],xysw[8][5]));
	    		}
	    		g2d.draw(new Rectangle2D.Double(RectX[16],RectY[16],RectW[16],RectH[16]));
	    		g2d.draw(new Rectangle2D.Double(RectX[31],RectY[31],RectW[31],RectH[31]));
	    	}
	    	// Index 9 is the other way round from index 3: a value of 1 draws to B in red, 0 draws
	    	// to A in green.
	    	data2 = devData2!=null ? devData2[ModeSelected][1][9] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		g2d.setStroke(new BasicStroke(2));
	    		if(y==1){
	    			g2d.setPaint(Color.RED);
	    			g2d.draw(new Line2D.Double(xysw[5][0],xysw[5][3],xysw[5][2],xysw[5][5]));
	    			g2d.draw(new Line2D.Double(xysw[6][0],xysw[6][3],xysw[6][2],xysw[6][5]));
	    		}
	    		else {
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[5][0],xysw[5][3],xysw[5][1],xysw[5][4]));
	    			g2d.draw(new Line2D.Double(xysw[6][0],xysw[6][3],xysw[6][1],xysw[6][4]));
	    		}
	    	}
	    	// For indices 11 and 1, a value of 1 draws to A in red. No stroke is set before the
	    	// line, so its width is whatever the previous block left.
	    	data2 = devData2!=null ? devData2[ModeSelected][1][11] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		if(y==1){
	    			g2d.setPaint(Color.RED);
	    			g2d.draw(new Line2D.Double(xysw[9][0],xysw[9][3],xysw[9][1],xysw[9][4]));
	    		}
	    		else {
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[9][0],xysw[9][3],xysw[9][2],xysw[9][5]));
	    		}
	    		// Stroke 2 is set after the switch line, so it widens only the outline of
	    		// rectangle 4 that follows.
	    		g2d.setStroke(new BasicStroke(2));
	    		g2d.draw(new Rectangle2D.Double(RectX[4],RectY[4],RectW[4],RectH[4]));
	    	}
	    	data2 = devData2!=null ? devData2[ModeSelected][1][1] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		if(y==1){
	    			g2d.setPaint(Color.RED);
	    			g2d.draw(new Line2D.Double(xysw[10][0],xysw[10][3],xysw[10][1],
	    					xysw[10][4]));
	    		}
	    		else {
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[10][0],xysw[10][3],xysw[10][2],
	    					xysw[10][5]));
	    		}
	    		g2d.setStroke(new BasicStroke(2));
	    		g2d.draw(new Rectangle2D.Double(RectX[6],RectY[6],RectW[6],RectH[6]));
	    	}
	    	// Status index 0 has the same sense as index 3: a value of 1 draws row 4 to A in
	    	// green, and anything else draws it to B in red. Rectangle 27 is then outlined in the
	    	// same colour.
	    	data2 = devData2!=null ? devData2[ModeSelected][1][0] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		if(y==1){
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[4][0],xysw[4][3],xysw[4][1],xysw[4][4]));
	    		}
	    		else {
	    			g2d.setPaint(Color.RED);
	    			g2d.draw(new Line2D.Double(xysw[4][0],xysw[4][3],xysw[4][2],xysw[4][5]));
	    		}
	    		g2d.setStroke(new BasicStroke(2));
	    		g2d.draw(new Rectangle2D.Double(RectX[27],RectY[27],RectW[27],RectH[27]));
	    	}
	    	// Status index 2 has the same sense as index 0. It switches row 11 and outlines
	    	// rectangle 33.
	    	data2 = devData2!=null ? devData2[ModeSelected][1][2] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		if(y==1){
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[11][0],xysw[11][3],xysw[11][1],xysw[11][4]));
	    		}
	    		else {
	    			g2d.setPaint(Color.RED);
	    			g2d.draw(new Line2D.Double(xysw[11][0],xysw[11][3],xysw[11][2],xysw[11][5]));
	    		}
	    		g2d.setStroke(new BasicStroke(2));
	    		g2d.draw(new Rectangle2D.Double(RectX[33],RectY[33],RectW[33],RectH[33]));
	    	}
	    	g2d.setStroke(new BasicStroke(2));
	    	// Status index 10 switches rows 0 to 3 together and outlines rectangles 11, 14, 25 and
	    	// 26.
	    	data2 = devData2!=null ? devData2[ModeSelected][1][10] : null;
	    	if(data2!=null && data2 instanceof Double){
	    		x=df2.format(((Double)data2).doubleValue());
	    		y=Integer.parseInt(x);
	    		if(y==1){
	    			// For row 0, A runs from (373,447) to (365,427) and B from (373,447) to
	    			// (379,427), so the two states lean left or right from the same pivot.
	    			for(int i=0;i<4;i++){
	    			g2d.setPaint(c_green);
	    			g2d.draw(new Line2D.Double(xysw[i][0],xysw[i][3],xysw[i][1],xysw[i][4]));
	    			}
	    		}
	    		else {
	    			for(int i=0;i<4;i++){
	    				g2d.setPaint(Color.RED);
	    				g2d.draw(new Line2D.Double(xysw[i][0],xysw[i][3],xysw[i][2],xysw[i][5]));
	    			}
	    		}
	    		g2d.draw(new Rectangle2D.Double(RectX[11],RectY[11],RectW[11],RectH[11]));
	    		g2d.draw(new Rectangle2D.Double(RectX[14],RectY[14],RectW[14],RectH[14]));
	    		g2d.draw(new Rectangle2D.Double(RectX[25],RectY[25],RectW[25],RectH[25]));
	    		g2d.draw(new Rectangle2D.Double(RectX[26],RectY[26],RectW[26],RectH[26]));
	    	}
	        g.setColor(Color.BLACK);
	    	g.setFont(Fbig);
    		for(int i=0;i<Labels.length;i++)
    			g.drawString(Labels[i],XL[i],YL[i]);
    		g.setColor(Color.BLACK);
	    	g.setFont(Fbig);
    		for(int i=0;i<Labels.length;i++)
    			g.drawString(Labels[i],XL[i],YL[i]);
	    	g.setFont(Ftitle);
	    	g.drawString(Machine[ModeSelected],300,40);
	    	g.setFont(Fmedium);
	    	g.setColor(c_time);
	    	g.drawString((new Date()).toString(),300,55);
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fmedium);
	    	g2d.setPaint(Color.BLACK);
	    	g2d.setStroke(new  BasicStroke(1));
	    	for(int i=0;i<29;i++){
	    		g2d.draw(new Line2D.Double(x1line[i],y1line[i],x2line[i],y2line[i]));
	    	}
	    	for(int i=0;i<13;i++){
	    		// Each switch row gets small circles at the pivot and at both end points, whatever
	    		// its state.
	    		g.drawOval(xysw[i][0]-1,xysw[i][3]-1,3,3);	        	
	        	g.drawOval(xysw[i][1]-1,xysw[i][4]-1,3,3);	        	
	        	g.drawOval(xysw[i][2]-1,xysw[i][5]-1,3,3);
	        }
	        g.drawOval(110,439,7,7);	// Circle
	        // Triangles
	        g2d.setPaint(Color.BLACK);
	        g2d.setStroke(new BasicStroke(1));
	        Polygon polygon1 = new Polygon(trianglex1,triangley1,3);
	        Polygon polygon2 = new Polygon(trianglex2,triangley2,3);
			g.drawPolygon(polygon1);
			g.drawPolygon(polygon2);
			g2d.setPaint(Color.BLACK);
			g2d.setStroke(new BasicStroke(1));
			// mline[i] is the point count for polyline i and must not exceed the length of
			// xmline[i] or ymline[i].
			for(int i=0;i<22;i++){
				g.drawPolyline(xmline[i],ymline[i], mline[i]);
			}
			// Summing symbols, one path drawn at several offsets
			int []sumx={110,110,90,100,90,110,110};
			int []sumy={153,156,156,149,142,142,145};
			GeneralPath sum = new GeneralPath();
			sum.moveTo(sumx[0], sumy[0]);
			for(int i=1;i<sumx.length;i++)
				sum.lineTo(sumx[i], sumy[i]);
			int []sumdx={90,412,525,732,517};
			int []sumdy={142,251,129,139,357};
			for(int i=0;i<5;i++){
				// Shift by this copy's offset from the first origin, draw, then shift back so
				// later drawing is unaffected. For i=1 the shift is (322,109); for i=0 it is zero.
				g2d.translate(sumdx[i]-sumdx[0],sumdy[i]-sumdy[0]);
				g2d.draw(sum);
				g2d.translate(-sumdx[i]+sumdx[0],-sumdy[i]+sumdy[0]);
			}
	    }
    	public void draw(){
    		getParent().repaint();
            firstTime = 1;
        }
    }

    /**
     * Tab 2 diagram. It shows six names from devices[station][2], of which entries 0 and 1 accept
     * settings, over seven boxes and sixteen lines. No status values are drawn on this tab.
     */
    public class PhasePanel extends JPanel {
    	private static final long serialVersionUID = 1L;
    	int devNumber=6;
    	String Ldevice[];
    	String LReadings[];
    	int Xdev[] = {200,480,350,360,480,400};
    	int Ydev[] = {350,260,250,310,330,400};
    	int j;
    	String settingString;
    	double setting;
    	int xPos,yPos;
    	int firstTime=0;
    	/**
    	 * Positions for the 16 Labels, matched by index.
    	 */
    	int XL[]={235,355,355,435,270,270,270,440,460,380,380,640,640,640,620,210};
    	int YL[]={222,212,235,222,288,298,308,290,362,430,440,220,260,300,360,370};
    	double RectX[]={220,340,420,250,420,440,350};
    	double RectY[]={200,200,200,270,270,340,410};
    	double RectW[]={90,60,160,90,160,120,150};
    	double RectH[]={40,40,40,50,40,40,50};
    	int x1line[] = {170,310,400,400,580,580,580,580,
    			560,440,380,240,190,340,340,180};
    	int x2line[] = {220,340,420,420,640,640,640,640,
    			610,340,320,280,250,420,420,240};
    	int y1line[] = {220,220,210,230,220,230,285,300,
    			360,360,410,380,290,280,300,380};
    	int y2line[] = {220,220,210,230,220,255,260,300,
    			360,310,320,320,290,280,300,380};
    	String Labels[]= {"12 bit DAC","sine","cosine","360 deg Phase Shifter",
    			"4 channel","12 bit ADC","with S/H","360 deg Phase Detector",
    			"Diode Detector","50 C Over Control and","Temperature Monitor",
    			"RF Ref. Output","RF Ref. input","Fanback input","RF detector input","S/H"};
    	/**
    	 * Unlike ViewPanel and VcoPanel, this constructor copies no names; paint reads them from
    	 * devices directly.
    	 */
    	public PhasePanel(){
    		setLayout(null);
    		setForeground(Color.BLACK);
    		LReadings= new String[devNumber];
    		Ldevice=new String[devNumber];
    		for (int i=0;i<devNumber;i++){
    			LReadings[i]="0";
    		}
    		setBackground(Color.BLACK);
    		setFont(new Font("SansSerif",Font.PLAIN,10));
    		addMouseListener(new MouseClickHandler());
    	}
        private class MouseClickHandler extends MouseAdapter {
            public void mouseClicked(MouseEvent evt) {
            	xPos=evt.getX();
            	yPos=evt.getY();
            	// Only entries 0 and 1 of tab 2 are settable.
            	for(int i=0;i<2;i++)
            	{
            		if(xPos>Xdev[i] && xPos <Xdev[i]+40 && yPos>Ydev[i] && yPos<Ydev[i]+15)
            		{
            			Object data = devData[ModeSelected][2][i];
            			if (data != null && data instanceof Double) {
            				data = df1.format (((Double)data).doubleValue());
                        }
            			settingString = JOptionPane.showInputDialog (devices[ModeSelected][2][i]+": Reading: "+
            						data+": "+ "\nEnter new setting value!");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				System.out.println("new setting : " + i + " " + setting);
            				doSetting (devices[ModeSelected][2][i], setting);
            				}
            		}
            	}
            }
        }
    	/**
    	 * The title and time are drawn only inside the jobsStarted branch here, so before a
    	 * connection this tab shows just labels, boxes and lines.
    	 */
    	public void paint(Graphics g) {
	    	if(jobsStarted)
	        {
	    	g.setFont(new Font("SansSerif",Font.PLAIN,9));
	    	g.setColor(Color.BLACK);
	    	g.setFont(Ftitle);
	    	g.drawString(Machine[ModeSelected],300,40);
	    	g.setFont(Fmedium);
	    	g.setColor(c_time);
	    	g.drawString((new Date()).toString(),300,55);
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fmedium);
	    	g.setColor(Color.BLUE);
	    		for(int i=0;i<2;i++)
	    			g.drawString(devices[ModeSelected][2][i],Xdev[i],Ydev[i]);
	    	g.setColor(c_blue);
	    		for(int i=2;i<devNumber;i++)
	    			g.drawString(devices[ModeSelected][2][i],Xdev[i],Ydev[i]);
	    			g.setColor(c_green);
	    		for(int i=0;i<devNumber;i++){
	    			Object data = devData[ModeSelected][2][i];
	    			Object data3 = devData3[ModeSelected][2][i];
	    			    if (data3 != null && data3 instanceof Double) {
	    			        data3 = df2.format (((Double)data3).doubleValue());
	    			        String x = (String) data3;
	    			        int y = Integer.parseInt(x);
	    			        if(y==1) g.setColor(Color.RED);
	    			        else g.setColor(c_green);
	    			    }
	    			    if (data != null && data instanceof Double) {
	    			        data = df1.format (((Double)data).doubleValue());
	    			    }
	    			g.drawString(data.toString(), Xdev[i], Ydev[i]+10);
	    		}
	        }
	    	// No font is set before the labels, so they use whatever font is left on g, which is
	    	// Fmedium after the data branch has run.
	    	g.setColor(Color.BLACK);
    		for(int i=0;i<Labels.length;i++)
    			g.drawString(Labels[i],XL[i],YL[i]);
    		Graphics2D g2d = (Graphics2D)g;
    		for(int i=0;i<7;i++)
    			g2d.draw(		new Rectangle2D.Double(RectX[i],RectY[i],RectW[i],RectH[i]));
    		g2d.setPaint(Color.BLACK);
			g2d.setStroke(new BasicStroke(1));
    		for(int i=0;i<16;i++){
	    		g2d.draw(new Line2D.Double(x1line[i],y1line[i],x2line[i],y2line[i]));
	    	}
    	}
    	public void draw(){
    		getParent().repaint();
            firstTime = 1;
        }
    }

    /**
     * Tab 3 diagram. It shows 22 names from devices[station][3], the first seven settable, plus
     * four status entries from devices2[station][3]. The status entries appear as ON/OFF text that
     * can be clicked to switch them.
     */
    public class RfPanel extends JPanel {
    	private static final long serialVersionUID = 1L;
    	int devNumber=22;
    	String Ldevice[];
    	String LReadings[];
    	int xPos,yPos;
    	int Xdev[] = {220,620,300,300,300,620,300,280,290,290,		350,410,
    			400,400,400,400,400,520,520,520,620,620};
    	int Ydev[] = {285,325,430,450,468,248,487,205,270,295,		165,205,
    			240,260,280,300,320,170,190,250,275,300};
    	/**
    	 * ON/OFF baselines for status entries 0 to 3. Entry 0 also has its name drawn just to the
    	 * left, at (435,345).
    	 */
    	int Xdev2[] =	{480,350,350,674};
    	int Ydev2[] = {	345,469,487,248};
    	double RectX[]={340,300,290,510};
    	double RectY[]={210,335,390,210};
    	double RectW[]={56,120,140,80};
    	double RectH[]={125,30,25,25};
    	/**
    	 * Three horizontal connectors, all at y 222, joining the input triangle, the transformer
    	 * box and the waveguide box.
    	 */
    	int x1line[] = {200,396,160};
    	int x2line[] = {338,510,180};
    	int y1line[] = {222,222,222};
    	int y2line[] = {222,222,222};
    	String settingString;
    	double setting;
    	int j;
    	int firstTime=0;
    	int XL[]={330,310,520};
    	int YL[]={352,405,225};
    	String Labels[]={"Transformer","Stabilization Loops","WaveGuide"};

    	public RfPanel(){
    		setLayout(null);
    		setForeground(Color.BLACK);
    		LReadings= new String[devNumber];
    		Ldevice=new String[devNumber];
    		for (int i=0;i<devNumber;i++){
    			LReadings[i]="0";
    		}
    		setBackground(Color.BLACK);
    		setFont(new Font("SansSerif",Font.PLAIN,10));
    		addMouseListener(new MouseClickHandler());
    	}
        private class MouseClickHandler extends MouseAdapter {
            public void mouseClicked(MouseEvent evt) {
            	xPos=evt.getX();
            	yPos=evt.getY();
            	// Entries 0 to 6 of tab 3, drawn in BLUE, are settable. The rest are display only.
            	for(int i=0;i<7;i++)
            	{
            		// Xdev[0] is 220 and Ydev[0] is 285, so a click at (230,290) opens the dialog
            		// for entry 0.
            		if(xPos>Xdev[i] && xPos <Xdev[i]+40 && yPos>Ydev[i] && yPos<Ydev[i]+15)
            		{
            			Object data = devData[ModeSelected][3][i];
            			if (data != null && data instanceof Double) {
            				data = df1.format (((Double)data).doubleValue());
                        }
            			settingString = JOptionPane.showInputDialog (devices[ModeSelected][3][i]+": Reading: "+
            					data+": "+ "\nEnter new setting value!");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				System.out.println("new setting : " + i + " " + setting);
            				doSetting (devices[ModeSelected][3][i], setting);
            				}
            		}
            	}
            	for(int i=0;i<Xdev2.length;i++)
            	{
            		// ON/OFF is drawn with its baseline at Ydev2, so the box reaches 10 px above
            		// it and 3 px below.
            		if(xPos>Xdev2[i] && xPos <Xdev2[i]+15 && yPos>Ydev2[i]-10 && yPos<Ydev2[i]+3)
            		{
            			// For i=0 the box spans x 481 to 494 and y 336 to 347 (strict bounds),
            			// around the ON/OFF text at (480,345).
            			Object data = devData2[ModeSelected][3][i];
        			    if (data != null && data instanceof Double) {
        			        data = df3.format (((Double)data).doubleValue());
        			    }
            			settingString = JOptionPane.showInputDialog (devices2[ModeSelected][3][i]+
            					" : Status: "+data+"\nEnter:  1: for ON, 0: for OFF");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				DoStatusSetting (devices2[ModeSelected][3][i], setting);
            				System.out.println(devices[ModeSelected][3][i]);
            				}
            		}
            	}
            }
        }
    	public void paint(Graphics g) {
	    	if(jobsStarted)
	        {
	    	g.setFont(Fmedium);
	    	g.setColor(Color.BLUE);
	    		for(int i=0;i<7;i++)
	    			g.drawString(devices[ModeSelected][3][i],Xdev[i],Ydev[i]);
	    	g.setColor(c_blue);
	    		for(int i=7;i<devNumber;i++)
	    			g.drawString(devices[ModeSelected][3][i],Xdev[i],Ydev[i]);
				// The name of status entry 0 is drawn just left of its ON/OFF text at (480,345).
				g.drawString(devices2[ModeSelected][3][0],435,345);
	    			g.setColor(c_green);
	    		for(int i=0;i<devNumber;i++){
	    			Object data = devData[ModeSelected][3][i];
	    			Object data3 = devData3[ModeSelected][3][i];
	    			    if (data3 != null && data3 instanceof Double) {
	    			        data3 = df2.format (((Double)data3).doubleValue());
	    			        String x = (String) data3;
	    			        int y = Integer.parseInt(x);
	    			        if(y==1) g.setColor(Color.RED);
	    			        else g.setColor(c_green);
	    			    }
	    			    if (data != null && data instanceof Double) {
	    			        data = df1.format (((Double)data).doubleValue());
	    			    }
	    			g.drawString(data.toString(), Xdev[i], Ydev[i]+10);
	    		}
	        }
	    	Graphics2D g2d = (Graphics2D)g;
	    	g2d.setStroke(new BasicStroke(2));
	    	for(int i=0;i<4;i++){
	    		// Text drawn through g takes the paint set on g2d, because both refer to the same
	    		// Graphics object.
	    		if(devData2!=null)
	    		{
	    		Object data2 = devData2[ModeSelected][3][i];
	    		  if (data2 != null && data2 instanceof Double) {
	    	        	String x = df2.format (((Double)data2).doubleValue());
	    	            int y = Integer.parseInt(x);
	    	            if (y==1){
	    	            	g2d.setPaint(c_green);
	    	            	g.drawString("ON",Xdev2[i],Ydev2[i]);
	    	            }
	    	            else {
	    	            	g2d.setPaint(Color.RED);
	    	            	g.drawString("OFF",Xdev2[i],Ydev2[i]);
	    	            }
	    	        }
	    		}
	    	}
	    	g2d.setStroke(new BasicStroke(1));
	    	// Labels, title, time, boxes and the circle diagram below are drawn whether or not
	    	// data has arrived.
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fbig);
    		for(int i=0;i<Labels.length;i++)
    			g.drawString(Labels[i],XL[i],YL[i]);
    		g.setFont(Ftitle);
	    	g.drawString(Machine[ModeSelected],300,40);
	    	g.setFont(Fmedium);
	    	g.setColor(c_time);
	    	g.drawString((new Date()).toString(),300,55);
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fmedium);
	    	for(int i=0;i<4;i++){
	    		g2d.draw(new Rectangle2D.Double(RectX[i],RectY[i],RectW[i],RectH[i]));
	    	}
	    	g2d.setPaint(Color.BLACK);
		    g2d.setStroke(new  BasicStroke(1));
		    for(int i=0;i<3;i++){
		    	g2d.draw(new Line2D.Double(x1line[i],y1line[i],x2line[i],y2line[i]));
		    }
		    g2d.draw(new Ellipse2D.Double(634,337,15,15));
		    g2d.draw(new Ellipse2D.Double(623,352,38,38));
		    int []x = {180,200,180};
			int []y = {210,222,238};
		    Polygon polygon = new Polygon(x,y,3);
	        g.drawPolygon(polygon);

	        g2d.setStroke(new BasicStroke(1));
		    // An L-shaped run from (590,225) down to (600,345) and right to (632,345). It ends
		    // just short of the small circle, whose left edge is at x 634.
		    int[]x1={590,600,600,632};
		    int[]y1={225,225,345,345};
		    g.drawPolyline(x1,y1,4);
	    }

	    public void draw(){
    		getParent().repaint();
            firstTime = 1;
        }
    }

    /**
     * Tab 4 diagram. All 22 names from devices[station][4] are display only, coloured by their
     * alarm flag, and drawn over five boxes and several connectors. No status values are drawn.
     */
    public class WaterPanel extends JPanel {
    	private static final long serialVersionUID = 1L;
    	int devNumber=22;
    	String Ldevice[];
    	String LReadings[];
    	int xPos,yPos;
    	int Xdev[] = {220,230,170,345,345,400,405,405,440,570,570,
    			570,570,570,570,640,470,400,350,450,450,450};
    	int Ydev[] = {185,220,280,190,210,225,250,280,150,190,210,250,270,290,310,275,
    			340,380,420,410,430,450};
    	double RectX[]={280,240,420,570,400};
    	double RectY[]={140,245,165,385,395};
    	double RectW[]={59,135,95,60,40};
    	double RectH[]={105,55,35,40,20};
    	int x1line[] = {160,200,260,200,340,340,376,376};
    	int x2line[] = {180,280,280,240,420,380,400,400};
    	int y1line[] = {170,170,190,280,180,230,260,280};
    	int y2line[] = {170,170,190,280,180,230,260,280};
    	int j;
    	int firstTime=0;
    	int XL[]={270,440};
    	int YL[]={275,185};
    	String Labels[]={"Transformer","WaveGuide"};

    	public WaterPanel(){
    		setLayout(null);
    		setForeground(Color.BLACK);
    		LReadings= new String[devNumber];
    		Ldevice=new String[devNumber];
    		for (int i=0;i<devNumber;i++){
    			LReadings[i]="0";
    		}
    		setBackground(Color.BLACK);
    		setFont(new Font("SansSerif",Font.PLAIN,10));
    		addMouseListener(new MouseClickHandler());
    	}
        private class MouseClickHandler extends MouseAdapter {
            /**
             * Water readings are display only: the click position is recorded and nothing else
             * happens.
             */
            public void mouseClicked(MouseEvent evt) {
            	xPos=evt.getX();
            	yPos=evt.getY();

            }
        }
    	/**
    	 * Only readings and alarm colours come from the data arrays; everything after the
    	 * jobsStarted branch is the fixed diagram.
    	 */
    	public void paint(Graphics g) {

	    	if(jobsStarted)
	        {
	    	g.setFont(Fmedium);
	    	g.setColor(c_blue);
	    		for(int i=0;i<devNumber;i++)
	    			g.drawString(devices[ModeSelected][4][i],Xdev[i],Ydev[i]);

	    			g.setColor(c_green);
	    		for(int i=0;i<devNumber;i++){
	    			Object data = devData[ModeSelected][4][i];
	    			Object data3 = devData3[ModeSelected][4][i];
	    			    if (data3 != null && data3 instanceof Double) {
	    			        data3 = df2.format (((Double)data3).doubleValue());
	    			        String x = (String) data3;
	    			        int y = Integer.parseInt(x);
	    			        if(y==1) g.setColor(Color.RED);
	    			        else g.setColor(c_green);
	    			    }
	    			    if (data != null && data instanceof Double) {
	    			        data = df1.format (((Double)data).doubleValue());
	    			    }
	    			g.drawString(data.toString(), Xdev[i], Ydev[i]+10);
	    		}
	        }
	    	g.setColor(Color.BLACK);
    		g.setFont(Fbig);
    		for(int i=0;i<Labels.length;i++)
    			g.drawString(Labels[i],XL[i],YL[i]);
    		g.setFont(Ftitle);
	    	g.drawString(Machine[ModeSelected],300,40);
	    	g.setFont(Fmedium);
	    	g.setColor(c_time);
	    	g.drawString((new Date()).toString(),300,55);
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fmedium);
	    	Graphics2D g2d = (Graphics2D)g;
	    	for(int i=0;i<5;i++){
	    		g2d.draw(new Rectangle2D.Double(RectX[i],RectY[i],RectW[i],RectH[i]));
	    	}
	    	g2d.setPaint(Color.BLACK);
		    g2d.setStroke(new  BasicStroke(1));
		    for(int i=0;i<8;i++){
		    	g2d.draw(new Line2D.Double(x1line[i],y1line[i],x2line[i],y2line[i]));
		    }
		    int []x = {180,200,180};
			int []y = {155,170,185};
		    Polygon polygon = new Polygon(x,y,3);
	        g.drawPolygon(polygon);
	        g2d.setStroke(new BasicStroke(1));
		    // Four connector runs, each drawn as a four-point polyline from its own coordinate
		    // pair.
		    int[]x1={515,560,560,595};
		    int[]y1={180,180,340,340};
		    g.drawPolyline(x1,y1,4);
		    int[]x2={400,340,340,580};
		    int[]y2={410,410,360,360};
		    g.drawPolyline(x2,y2,4);
		    int[]x3={440,540,540,580};
		    int[]y3={400,400,372,372};
		    g.drawPolyline(x3,y3,4);
		    int[]x4={620,635,635,620};
		    int[]y4={250,250,320,320};
		    g.drawPolyline(x4,y4,4);
		    g2d.draw(new Ellipse2D.Double(595,335,10,10));
		    g2d.draw(new Ellipse2D.Double(580,345,40,40));
	    }
	    public void draw(){
    		getParent().repaint();
            firstTime = 1;
        }
    }

    /**
     * Tab 5 diagram. It shows fifteen settable timing names, each beside a vertical line that ends
     * in an arrowhead on a shared timing trace.
     */
    public class TimePanel extends JPanel {
    	private static final long serialVersionUID = 1L;
    	int devNumber=15;
    	String Ldevice[];
    	String LReadings[];
    	// Line coordinates
    	int lineX1[] = {310,330,380,410,520,590,650,310,330,380,
    			410,480,520,480,440};
    	/**
    	 * lineX1 equals lineX2 in every column, so all 15 lines are vertical, each running from
    	 * lineY1 down or up to lineY2.
    	 */
    	int lineY1[] = {360,400,360,300,400,220,540,200,240,160,
    			140,180,160,340,400};
    	int lineX2[] = {310,330,380,410,520,590,650,310,330,380,
    			410,480,520,480,440};
    	int lineY2[] = {280,280,280,220,250,280,500,280,280,220,
    			220,220,220,220,220};
    	int Xdev[] = {290,320,360,390,500,570,630,290,340,360,
    			390,460,500,460,420};
    	int Ydev[] = {370,410,370,310,410,200,550,180,220,140,
    			120,160,140,350,410};
    	// Arrow coordinates
    	int arrowX1[] = {240,310,330,380,410,520,590,650,310,
    			330,380,410,480,520,480,440};
    	int arrowX2[] = {235,315,335,385,415,525,594,655,314,
    			334,384,414,484,524,485,445};
    	int arrowX3[] = {245,305,325,375,405,515,586,645,306,
    			326,376,406,476,516,475,435};
    	/**
    	 * Arrow i is the triangle (arrowX1,arrowY1), (arrowX2,arrowY2), (arrowX3,arrowY3). arrowY2
    	 * and arrowY3 are equal in every column, so each arrowhead has a horizontal base.
    	 */
    	int arrowY1[] = {500,280,280,280,220,250,280,500,280,
    			280,220,220,220,220,220,220};
    	int arrowY2[] = {505,285,285,285,225,255,275,505,275,
    			275,215,215,215,215,225,225};
    	int arrowY3[] = {505,285,285,285,225,255,275,505,275,
    			275,215,215,215,215,225,225};
    	String settingString;
    	double setting;
    	int j;
    	int firstTime=0;
    	int xPos,yPos;

    	public TimePanel(){
    		setLayout(null);
    		setForeground(Color.BLACK);
    		LReadings= new String[devNumber];
    		Ldevice=new String[devNumber];
    		for (int i=0;i<devNumber;i++){
    			LReadings[i]="0";
    		}
    		setBackground(Color.BLACK);
    		setFont(new Font("SansSerif",Font.PLAIN,10));
    		addMouseListener(new MouseClickHandler());
    	}
        private class MouseClickHandler extends MouseAdapter {
            public void mouseClicked(MouseEvent evt) {
            	xPos=evt.getX();
            	yPos=evt.getY();
            	// All 15 timing entries are settable.
            	for(int i=0;i<devNumber;i++)
            	{
            		if(xPos>Xdev[i] && xPos <Xdev[i]+40 && yPos>Ydev[i] && yPos<Ydev[i]+15)
            		{
            			Object data = devData[ModeSelected][5][i];
            			if (data != null && data instanceof Double) {
            				data = df1.format (((Double)data).doubleValue());
                        }
            			settingString = JOptionPane.showInputDialog (devices[ModeSelected][5][i]+": Reading: "+
            					data+": "+ "\nEnter new setting value!");
            			if (settingString != null) {
            				setting = Double.parseDouble(settingString);
            				System.out.println("new setting : " + i + " " + setting);
            				doSetting (devices[ModeSelected][5][i], setting);
            				}
            		}
            	}
            }
        }
    	/**
    	 * Unlike the other panels, this one draws names and readings without checking jobsStarted.
    	 */
    	public void paint(Graphics g) {
	    	g.setColor(Color.BLACK);
	    	g.setFont(Ftitle);
	    	g.drawString(Machine[ModeSelected],300,40);
	    	g.setFont(Fmedium);
	    	g.setColor(c_time);
	    	g.drawString((new Date()).toString(),300,55);
	    	g.setColor(Color.BLACK);
	    	g.setFont(Fmedium);
	    	for(int i=0;i<devNumber;i++){
	    	g.setColor(Color.BLUE);
		    		g.drawString(devices[ModeSelected][5][i],Xdev[i],Ydev[i]);
	    	}
	    		g.setColor(c_green);
	    		// These null checks take the place of the jobsStarted test the other panels use.
	    		// The arrays stay allocated after a disconnect, so this tab keeps showing the last
	    		// values received.
	    		if(devData!=null && devData3!=null)
	    		for(int i=0;i<devNumber;i++){
	    			Object data = devData[ModeSelected][5][i];
	    			Object data3 = devData3[ModeSelected][5][i];
	    			    if (data3 != null && data3 instanceof Double) {
	    			        data3 = df2.format (((Double)data3).doubleValue());
	    			        String x = (String) data3;
	    			        int y = Integer.parseInt(x);
	    			        if(y==1) g.setColor(Color.RED);
	    			        else g.setColor(c_green);
	    			    }
	    			    if (data != null && data instanceof Double) {
	    			        data = df1.format (((Double)data).doubleValue());
	    			    }
	    			g.drawString(data.toString(), Xdev[i], Ydev[i]+10);
	    		}
	    		g.setColor(Color.BLACK);
	    		Graphics2D g2d = (Graphics2D)g;
	    		for(int i=0;i<15;i++){
	    			g2d.draw(new Line2D.Double(lineX1[i],lineY1[i],lineX2[i],lineY2[i]));
	    		}
	    		// There are 16 arrowheads for 15 lines. Arrow 0 tips the polyline below, and arrow
	    		// i tips the end of line i-1; arrow 1's tip (310,280) is line 0's end point.
	    		for(int i=0;i<16;i++){
	    			int []xx = {arrowX1[i],arrowX2[i],arrowX3[i]};
	    			int []yy = {arrowY1[i],arrowY2[i],arrowY3[i]};
	    			g.fillPolygon(xx,yy,3);
	    		}
	    		g2d.setPaint(Color.BLACK);
	    		g2d.setStroke(new BasicStroke((float)1.5));
	    		// The trace runs along y 500 and steps up to y 280 and y 220. The vertical lines
	    		// end on or between these levels, where the arrowheads sit.
	    		int[]x2={200,240,300,380,380,520,520,590,650,700};
	    		int[]y2={500,500,280,280,220,220,280,280,500,500};
	    		g.drawPolyline(x2,y2,10);
    	}
    	public void draw(){
    		getParent().repaint();
            firstTime = 1;
        }
    }
    
    
    /**
     * Stores readings and digital status for one job into devData and devData2, using indexer and
     * indexer2 to find the slot.
     */
    private class Reader implements ReadingCallback, DigitalStatusCallback, DaqJobStatusInterface {
    	/**
    	 * Label printed when the job ends.
    	 */
    	String id;
    	Reader (String id) {
    		this.id = id;
    		
    	}
   
        /**
         * Finds the slot through indexer using the upper-cased name. Entries added for earlier
         * stations or tabs stay in the map and their slots still exist in devData, so a late
         * reading is stored, not dropped.
         */
        public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
			if (device.getDeviceName() == null) {System.out.println("device name is null!!!"); return;}
			// The name is upper-cased here because initJobInternal upper-cases the keys it puts
			// into indexer.
			String dn = device.getDeviceName().toUpperCase ();
			Object o = indexer.get (dn);
			if (o == null) {System.out.println("no indexes in the map for " + dn); return;}
			int[] idx = (int[])o;
			// A non-zero error stores the error text instead of a Double. The panels draw such
			// strings as they are, without formatting.
			if (error == 0) 
				 devData[idx[0]][idx[1]][idx[2]] = new Double (reading);
			else devData[idx[0]][idx[1]][idx[2]] = AcnetError.getText (error).intern ();
	}
	/**
	 * Uses indexer2, so status names are placed by their position in devices2, separately from any
	 * reading of the same name.
	 */
	public void digitalStatus(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, Object ds) {

			if (device.getDeviceName() == null) {System.out.println("device2 name is null!!!"); return;}
			String dn = device.getDeviceName().toUpperCase ();
			Object o = indexer2.get (dn);
			if (o == null) {System.out.println("no indexes 2 in the map for " + dn); return;}
			int[] idx = (int[])o;
			// ds must be a BasicStatus. On becomes 1.0 and off becomes 0.0, the two values the
			// panels compare with 1 after df2 formatting.
			if (error == 0)
				 devData2[idx[0]][idx[1]][idx[2]] = ((BasicStatus)ds).isOn() ? new Double(1) : new Double(0);
			else devData2[idx[0]][idx[1]][idx[2]] = AcnetError.getText (error).intern ();
	}

	/**
	 * Set by jobBegin; jobEnd uses it as the key to remove from jobHash.
	 */
	DaqJob job = null;
	public void jobBegin (DaqJob job) {
		this.job = job;
	}
	public void jobEnd () {
		System.out.println ("Job completed! " + id); 
		// The job is removed from jobHash when it ends. initJobInternal also clears jobHash each
		// time a tab is chosen.
		jobHash.remove (job);
	}
	public boolean isJobAttached () {return job != null;}
    }

    /**
     * Holds jobs that completed setup. initJob, stopJob and the disconnect branch all empty it and
     * stop each job. Because ItemHandler stops the old job before starting a new one, it holds at
     * most one job at a time.
     */
    private List <DaqJob> jobList = new LinkedList<DaqJob>();
    /**
     * Stops all listed jobs and reallocates the three data arrays, with every slot set to "no data
     * yet".
     */
    public void initJob (String[][][] devices, long updateTime) {
		Iterator<DaqJob> jobIter = jobList.iterator();
    	while (jobIter.hasNext()) {
            DaqJob job = jobIter.next();
            jobIter.remove();
            try {
            	job.stop();
            } catch (Exception ex) {
            	System.out.println ("Erro stopping job");
            }
        }
    	
    	// The [1][1] shape is only a placeholder; each station's row is replaced just below.
    	devData = new Object [devices.length][1][1];
    	for (int i=0;i<devices.length;i++){
	    	// devices[i].length is 6 for every station, so each station gets six tab rows.
	    	devData[i] = new Object [devices[i].length][1];
	        for (int j=0;j<devices[i].length;j++){
		        // Each row is as long as its list of names, so devData[8][1] gets 25 slots. Any j
		        // that initJobInternal stores in indexer therefore falls inside the row.
		        devData[i][j]= new Object [devices[i][j].length];
		        // Filling with "no data yet" keeps every slot non-null, so paint's data.toString()
		        // has text to draw until the first callback arrives.
		        Arrays.fill (devData[i][j], "no data yet");
	        }
	    }

        // devData2 takes its shape from the static devices2, not from a parameter, so it always
        // has 11 stations and 6 tabs.
        devData2 = new Object [devices2.length][1][1];
        for (int i=0;i<devices2.length;i++){
    	    devData2[i] = new Object [devices2[i].length][1];
            for (int j=0;j<devices2[i].length;j++){
    	        devData2[i][j]= new Object [devices2[i][j].length];
    	        Arrays.fill (devData2[i][j], "no data yet");
            }
    	}
        // devData3 has the same shape as devData, so an indexer entry that is valid for a reading
        // is also valid for its alarm flag.
        devData3 = new Object [devices.length][1][1];
    	for (int i=0;i<devices.length;i++){
	    	devData3[i] = new Object [devices[i].length][1];
	        for (int j=0;j<devices[i].length;j++){
		        devData3[i][j]= new Object [devices[i][j].length];
		        Arrays.fill (devData3[i][j], "no data yet");
	        }
	    }
    	
	}
    
    /**
     * Maps a started job to its text label. It is cleared at each initJobInternal and trimmed by
     * jobEnd.
     */
    private HashMap jobHash = new HashMap ();
    /**
     * Starts one repeating acquisition job for devices[idx][idx1] and devices2[idx][idx1] and
     * records their slots in indexer.
     */
    public void initJobInternal (String[] devices, String[] devices2, long updateTime, int idx, int idx1) {
        // When there is no DAE connection this returns after the menu handler has already stopped
        // the old job, so the selected tab gets no data.
        if (!ApplicationManager.getDaeSupport().isConnected()) {
        	System.out.println ("First connect to the DAE");
        	return;
        }
        
        // Clears only the old job's label; the caller has already stopped the old job through
        // stopJob.
        RfGraphics.this.jobHash.clear();
        job = null;
        
        // The DAQ user comes from the same DAE support object whose connection was just checked.
        DaqUser	user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        // One item holds every request for this tab, so a single job acquires readings, alarms and
        // status together on one schedule.
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        for (int j=0;j<devices.length;j++){
            // Each name is requested twice, first with 12 and then with 1 as the second argument.
            // Both requests share the indexer entry below, so a reading and an alarm result for
            // the same name land at the same [station][tab][j] in devData and devData3.
            AcceleratorDevice ws1 = new AcceleratorDevice(devices[j].toUpperCase().intern(), 12, 0, 0);
            item.addDevice(ws1);
            // indexer is keyed by name alone and put overwrites, so the two reading loops leave one
            // {station, tab, j} entry per name. Status names go to indexer2, so a name that is in
            // both lists keeps both positions.
            indexer.put (devices[j].toUpperCase().intern(), new int[]{idx,idx1,j});
        }
        
        for (int j=0;j<devices.length;j++){
            AcceleratorDevice ws1 = new AcceleratorDevice(devices[j].toUpperCase().intern(), 1, 0, 0);
            item.addDevice(ws1);
            indexer.put (devices[j].toUpperCase().intern(), new int[]{idx,idx1,j});
        }
        
        for (int j=0;j<devices2.length;j++){
	        // Status names use 4 as the second AcceleratorDevice argument, and digitalStatus casts
	        // each result it receives to BasicStatus.
	        AcceleratorDevice ws2 = new AcceleratorDevice(devices2[j].toUpperCase().intern(), 4, 0, 0);
	        item.addDevice(ws2);
	        indexer2.put (devices2[j].toUpperCase().intern(), new int[]{idx,idx1,j});
        }
        
        DataSource 	from;
        // "MJRROR" is used as it stands. mirror is never set to true in this class, so the
        // accelerator source is always chosen.
        if (mirror) from = new ModelSource ("MJRROR");
        else from = new AcceleratorSource();
        
        // Two listeners share the delegatee. Reader takes readings and digital status, and the
        // anonymous class below takes analog alarm results.
        DaqDataCallbackDelegatee delegatee = new DaqDataCallbackDelegatee();
        delegatee.addListener (new Reader ("job for " + idx + ", " + idx1));
        delegatee.addListener (new AnalogAlarmCallback() {
			// Uses the same indexer as readings, so alarm flags land in devData3 at the position
			// matching their reading. When an error stores text instead, the panels keep the
			// previous colour for that entry.
			public void analogAlarm(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, Object aa) {
		        if (device.getDeviceName() == null) {System.out.println ("device name is null!!!"); return;}
		        String dn = device.getDeviceName().toUpperCase ();
		        Object o = indexer.get (dn);
				if (o == null) {System.out.println ("no indexes in the map for " + dn); return;}
				int[] idx = (int[])o;
				if (error == 0) {
					AnalogAlarmScaling aas = (AnalogAlarmScaling)aa;
					int x=0;
					// A bad alarm status is stored as 1.0, which the panels draw in red. Any other
					// status is stored as 0.0, which they draw in green.
					if (aas.isBadStatus()) x = 1;
					devData3 [idx[0]][idx[1]][idx[2]] = new Double (x);
				}
				else devData3 [idx[0]][idx[1]][idx[2]] = AcnetError.getText (error).intern ();
			}
		});
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(delegatee);
        // Repeats every updateTime milliseconds, 2000 unless changed.
        DeltaTimeEvent 			event = new DeltaTimeEvent( updateTime);
        DaqJobControl 		control = new DaqJobControl();
        job = new DaqJob ( from, to, item, event, user, control);
        
        try {
            job.start();
            // The menu handler calls this on the event thread, so the window does not respond
            // until setup returns.
            job.waitForSetup();
            System.out.println("Job setup completed");
            // A job is listed only after waitForSetup returns, so a failed start adds nothing to
            // jobList or jobHash.
            jobList.add (job);
            jobHash.put (job, "job for " + idx + ", " + idx1);
        } catch(Exception e) {
        	System.out.println("Exception starting DaqJob: " + e.getMessage());
        }
        
	}

    /**
     * Timer task that asks the current tab's panel to repaint.
     */
    class Updater extends TimerTask {
    	String key;
        /**
         * Called on the timer thread every 2000 ms. Case 5 needs no break because it is the last
         * case.
         */
        public void run(){
        			 // Only the panel on the current tab asks for a repaint. The other panels are
        			 // redrawn only when shown.
        			 switch (tab){
		 		     case 0:viewp.draw();break;
		        	 case 1: vcop.draw();break;
		        	 case 2: phasep.draw();break;
		        	 case 3: rfp.draw();break;
		        	 case 4: waterp.draw();break;
		        	 case 5: timep.draw();
		        	 }
        }
    }

    /**
     * Sends one analog setting for a single device, using 13 as the second AcceleratorDevice
     * argument.
     */
    private void doSetting (String deviceX, double n) {
        
        try {
            // The value to send travels in the SettingHolder attached to the device;
            // UserSettingSource is the job's source.
            UserSettingSource from = new UserSettingSource();
            DataSource	to;
            if (mirror) to = new ModelDisposition("MJRROR");
            else	{
                    to = new AcceleratorDisposition();
                    ((AcceleratorDisposition) to).enableSettings(true);
                    }
            
            AcceleratorDevicesItem	item = new AcceleratorDevicesItem();
            // The target name is used exactly as passed, with no upper-casing, unlike the
            // acquisition requests.
            item.addDevice( new AcceleratorDevice(deviceX,
                         13,
                         0, 0, new SettingHolder( new Double(n))));

            // Unlike DoStatusSetting, this starts the job and returns without waiting. Exceptions
            // raised while building or starting the job go to a message box.
            DaqJob job = new DaqJob(from,to,item, new OnceImmediateEvent(),
				(DaqUser) ApplicationManager.getDaqUser(), null);
        
	    	job.start();
        	System.out.println ("Starting setting job" + n);
        } catch (NumberFormatException ex) {
            // The value arrives already parsed, so this branch catches only a
            // NumberFormatException raised by the job classes.
            JControlsMessageBox.showError ("Wrong number format", null);
        } catch (Exception ex) {
            JControlsMessageBox.showError (ex);
        }
    }
    
    /**
     * Sends one status setting, using 3 as the second AcceleratorDevice argument, and waits for it
     * to finish.
     */
    private void DoStatusSetting(String deviceX, double n) {
        // Everything up to job construction runs outside the try, so an exception while building
        // the job reaches the calling mouse handler.
        UserSettingSource from = new UserSettingSource();
        DataSource	to;
        if (mirror) to = new ModelDisposition("MJRROR");
        else	{
                to = new AcceleratorDisposition();
                ((AcceleratorDisposition) to).enableSettings(true);
                }

		AcceleratorDevicesItem	item = new AcceleratorDevicesItem();
		item.addDevice( new AcceleratorDevice(deviceX,
              3,
              0, 0, new SettingHolder( new Integer((int)n))));
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqUser	user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		DaqJobControl 	 control = new DaqJobControl();
		DaqJob  job = new DaqJob(from,to,item,event,user,control);

		try {
			System.out.println("Starting setting job");
			job.start();
			System.out.println("Waiting for setting job setup");
			job.waitForSetup();
			System.out.println("Waiting for setting job completion");
			// This blocks until the setting job completes. The mouse handlers call it on the event
			// thread, so the window waits as well.
			job.waitForCompletion();
	    	} catch(Exception exc) {
			System.out.println("Exception performing setting job" + exc.getMessage());
	    }
	}

	/**
	 * Settings-lock changes and DAE exceptions are ignored here; both methods are empty.
	 */
	public void settingsLockChange(boolean newVal) {}
    public void daeException (Exception exception) {}
    
    /**
     * Set only by daeStatusChange. Every panel except TimePanel checks it before reading devData
     * and devData3.
     */
    private boolean jobsStarted = false;
    /**
     * Status DAE_CONNECTED allocates fresh data arrays and enables data drawing. Any other status
     * stops all jobs and disables it.
     */
    public void daeStatusChange(short oldStatus, short newStatus) {
        if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
        	// initJob only stops the listed jobs and allocates the data arrays. No acquisition
        	// starts until a menu item calls initJobInternal.
        	initJob (devices, updateTime);
			System.out.println("initJob Called!");
			// jobsStarted is set only after initJob has allocated the arrays, so the paint methods
			// that check it never index a null devData or devData3.
			jobsStarted = true;
        } else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) {
          	Iterator<DaqJob> jobIter = jobList.iterator();
        	while (jobIter.hasNext()) {
                DaqJob job = jobIter.next();
                jobIter.remove();
                try {
                	job.stop();
                } catch (Exception ex) {
                	System.out.println ("Erro stopping job");
                }
            }
            // Drawing of names and values stops, but devData keeps its contents; a later
            // connection replaces them with fresh "no data yet" arrays.
            jobsStarted = false;
        }
    }
    
    /**
     * Called by the menu handler before it starts the job for a new station or tab.
     */
    private void stopJob () {
	   	Iterator<DaqJob> jobIter = jobList.iterator();
    	while (jobIter.hasNext()) {
            DaqJob job = jobIter.next();
            // The job is removed before stop, so one whose stop throws is still dropped from the
            // list.
            jobIter.remove();
            try {
            	job.stop();
            } catch (Exception ex) {
            	System.out.println ("Erro stopping job");
            }
        }
	}    

}
