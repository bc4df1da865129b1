/*
 * Stacks a timeline panel above a clock-event panel in a container with no layout manager, and
 * sizes itself to their combined height. Lifecycle, font, state and supercycle calls are forwarded
 * to one or both children. Construction order matters: the timeline is created and placed first,
 * so that the event panel can be positioned at the timeline's height. The main method builds a
 * standalone window, starts a data acquisition job feeding the shared devices item, and then
 * starts both panels.
 */
package gov.velvetro.controls.applications.notify.tools;

import gov.velvetro.controls.applications.notify.MainApplet;
import gov.velvetro.controls.applications.notify.Utilities;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class ClockEventMainPanel extends JPanel {

    private static final long serialVersionUID = 1L;
	ClockEventPanel cep=null;
	TimeLinePanel tlPanel=null;
	int frameWidth=600;
	int frameHeight=1000;
	/**
	 * The applet argument is ignored; construction is delegated to the single-argument
	 * constructor.
	 */
	ClockEventMainPanel(MainApplet mainApplet, AcceleratorDevicesItem aAccDevItem) {
		this(aAccDevItem);
	}
	public ClockEventMainPanel( AcceleratorDevicesItem aAccDevItem) {
		// With no layout manager, child positions come only from the explicit setBounds calls here
		// and in the overridden setBounds.
		setLayout(null);
		// create the timeline panel first because it is drawn above the clockevent panel
		tlPanel = new TimeLinePanel(aAccDevItem);
	    tlPanel.setBounds(0, 0, frameWidth, tlPanel.getHeight());	
		add(tlPanel);
		cep = new ClockEventPanel(aAccDevItem, this);
		cep.setInitialPlacement();
		cep.createClockEvents();
	    add(cep);		
	    // The event panel's height is read only after its placement and clock events are set up.
	    cep.setBounds(0, tlPanel.getHeight(), frameWidth, cep.getHeight());
	    // The preferred height is the sum of both child heights; for example, 100 and 400 give a
	    // preferred size of 600 by 500.
	    frameHeight=tlPanel.getHeight();
	    frameHeight+=cep.getHeight();
	    this.setPreferredSize(new Dimension(frameWidth,frameHeight));
		// transparent only when plotted on channel 13 and not in its own window
	      if (Utilities.plotCh13 && !Utilities.plotOwnWindow) {
	        this.setOpaque(false);
	      } else {
	        this.setOpaque(true);
	      }
	}
	public void destroy(){
		cep.destroy();
	}
		  
	public void doStateEvent() {
		cep.doStateEvent();
	}

	public void newSuperCycleLength(double newLength, boolean superCycleLengthFitted) {
		tlPanel.newSuperCycleLength(newLength, superCycleLengthFitted);
	}

	public void paint(Graphics g) {
		super.paint(g);
	}
	/**
	 * Both children are stretched to the new width but keep their own heights and positions.
	 */
	public void setBounds(int x,int y, int width, int height) {
		super.setBounds(x,y,width,height);
		cep.setPreferredSize(new Dimension(width,cep.getHeight()));
		cep.setSize(new Dimension(width,cep.getHeight()));
		cep.validate();
		tlPanel.setPreferredSize(new Dimension(width,tlPanel.getHeight()));
		tlPanel.setSize(new Dimension(width,tlPanel.getHeight()));
		tlPanel.validate();
	}
	
	public void startEDI() {
		// The event panel is started before the timeline; stopEDI uses the same order.
		cep.startEDI();
		tlPanel.startEDI();
	}
	  
	public void stopEDI() {
		cep.stopEDI();
		tlPanel.stopEDI();
	}

	public void updateFont(Font f) {
		cep.updateFont(f);
		tlPanel.updateFont(f);
	}
		  
	public static void main(String args[]) {
		JFrame jf = new JFrame();
		JMenuBar mb = new JMenuBar();
		mb.add( new JMenu("File"));
		jf.setJMenuBar(mb);
		Utilities.initSVGStuff();
		Utilities.plotCh13 = false;
		Utilities.plotOwnWindow = false;
		DaqUser du = DaqUser.get();
		// An existing acquisition user is reused, and a new one is created only when none exists.
		if (du == null) {
			du = new DaqUser("ClockEventPanel","dse03");
		}
	    AcceleratorDevicesItem acceleratorDevicesItem=new AcceleratorDevicesItem();
	    DeltaTimeEvent deltaTimeEvent=new DeltaTimeEvent(1000L);
	    AcceleratorSource acceleratorSource=new AcceleratorSource();
	    MonitorChangeDisposition monitorChangeDisposition=new MonitorChangeDisposition();
	    DaqJobControl jobCtl = new DaqJobControl (null,null,null,true);
	    Utilities.createErrorFrame();
		ClockEventMainPanel cem = new ClockEventMainPanel(acceleratorDevicesItem);
		jf.getContentPane().add(cem);
		jf.setBounds(10,10,800,200);
		jf.setVisible(true);
		// Colors are stored in each panel's fields and also applied to the component after the
		// window is shown.
		cem.cep.bg=Color.lightGray;	
		cem.cep.fg=Color.black;
		cem.cep.setBackground(cem.cep.bg);
		cem.cep.setForeground(cem.cep.fg);
		cem.tlPanel.bg=Color.lightGray;	
		cem.tlPanel.fg=Color.black;
		cem.tlPanel.setBackground(cem.tlPanel.bg);
		cem.tlPanel.setForeground(cem.tlPanel.fg);
	    DaqJob job=null;
    	job = new DaqJob(acceleratorSource,monitorChangeDisposition,acceleratorDevicesItem,deltaTimeEvent,du,jobCtl);
	    try {
	    	job.start();
	    } catch (Exception e) {
	    	System.out.println("job.start failed " + e.getMessage());
	    }
	    cem.startEDI();
 }

}
