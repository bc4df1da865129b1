/*
 * Shows two radar views, national and local, each as a stack of image labels in an internal frame
 * on a desktop pane. The constructor builds the panes, fills the label arrays with placeholders
 * and background images, starts two timers and calls initRadar. initRadar runs a SwingWorker that
 * probes a weather service backward in time for timestamped images and fills the animation slots.
 * Its done() then swaps the new labels into the layered panes. The animate timer steps label
 * visibility through the frames, and the refresh timer reruns initRadar. Zoom clicks and frame
 * resizes rewrite the shared width and height fields, which every RadarImageLabel reads when it
 * sizes and paints itself.
 */
package gov.velvetro.controls.applications.OperationsRadar2;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * The frame is its own window focus listener so scrollbar visibility follows focus, and the static
 * mainFrame holds the instance created by main.
 */
public class OperationsRadar2 extends JControlsFrame implements WindowFocusListener
{
    private static OperationsRadar2 mainFrame;
    
    //DesktopPane and Internal Frames
    private JDesktopPane radarDesktop; 
    private JInternalFrame radarNationalInternalFrame;
    private JLayeredPane radarNationalLayeredPane;
    /**
     * Slot roles shared by both arrays: index 0 is a background, 1 through radarImageNumber-1 are
     * animation frames ordered oldest to newest, and radarImageNumber is the latest image; the
     * local array adds radarImageNumber+1 for the warnings overlay and radarImageNumber+2 for a
     * second background.
     */
    private JLabel[] radarNationalLabels;
    private JLabel[] radarLocalLabels;
    private int mainFrameWidth; 
    /**
     * The current pixel sizes of each radar image are shared by the zoom handlers, the resize
     * listeners and every RadarImageLabel, which reads them in done() and paintComponent, so
     * changing them rescales every label of that type.
     */
    private Integer radarNationalHeight;
    private int mainFrameHeight;
    private Integer radarNationalWidth;
    private Integer radarLocalHeight;
    private Integer radarLocalWidth;
    private JLayeredPane radarLocalLayeredPane;
    private JInternalFrame radarLocalInternalFrame;
    
    //Timers used for refreshing and animating the Radar Images.
    private Timer refreshTimer;
    private Timer animateTimer;
  
    //Radar Common Variables
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
    /**
     * Time cursor that the download worker steps backward while searching for existing images.
     */
    protected GregorianCalendar time;
    /**
     * Sets the array sizes and the animation length; with 10 there are nine animation frames, in
     * slots 1 to 9.
     */
    private int radarImageNumber = 10;
    /**
     * Shared between the animate timer and the download worker; it stays 0 only until the first
     * animation tick.
     */
    protected int radarImageAnnimationFrame;
  
    //Radar Variables for the National Radar Image.
    private int radarNationalZoomValue = 2;
    
    //Radar Variables for the Local Radar Image.
    private int radarLocalZoomValue = 2;
  
    //JScrollPanes, one for each radar image.
    private JScrollPane radarNationalScrollPane;
    private JScrollPane radarLocalScrollPane;

    /**
     * The build order matters: the panes, internal frames and label arrays must all exist before
     * initRadar runs, because its worker and done() index every slot.
     */
    public OperationsRadar2()
	{
    	//Enamble display buttons in the widget frame.
    	getWidget("NationalRadarButton").setEnabled(true);
    	getWidget("LocalRadarButton").setEnabled(true);
    	
    	//Set the main frame geometry and any listeners.
    	this.setSize(860,487);
	    this.setTitle("Operations Radar");
	    this.setResizable(true);
	    this.setLayout(new BorderLayout(0,0));
	    this.setRestoreSize(false);
	    this.setRestoreLocation(false);
	    this.setVisible(true);
		this.addWindowFocusListener(this);
		
	    // Refresh fires every 300000 ms (five minutes), with the first run after the same delay;
	    // initRadar stops both timers and its worker restarts them.
	    this.refreshTimer = new Timer(300000,refreshActionListener());
		this.refreshTimer.setInitialDelay(300000);
		this.refreshTimer.setRepeats(true);
		this.refreshTimer.start();
		
		// Frames advance every 500 ms. The 10 second initial delay also applies after each
		// restart(), which gives the pause on the latest image between animation passes.
		this.animateTimer = new Timer(500,animateActionListener());
		this.animateTimer.setInitialDelay(10000);
		this.animateTimer.setRepeats(true);
		this.animateTimer.start();
		
		mainFrameWidth = this.getWidth()-this.getInsets().left-this.getInsets().right;
		mainFrameHeight = this.getHeight()-this.getInsets().top-this.getInsets().bottom;		
		
		//Initial radar image and frame scaling variables.
	    radarNationalHeight = new Integer(1600);
	    radarNationalWidth = new Integer(3400);
	    radarLocalHeight = new Integer(550);
	    radarLocalWidth = new Integer(600); 

	    //Layered pane to hold all images for the national radar.
	    radarNationalLayeredPane = new JLayeredPane();
	    // With a null layout, labels show only where setBounds places them, which is why every
	    // size change loops over the label array.
	    radarNationalLayeredPane.setLayout(null);
	    radarNationalLayeredPane.removeAll();
		radarNationalLayeredPane.setPreferredSize(new Dimension(radarNationalWidth,radarNationalHeight));		
		radarNationalLayeredPane.addMouseListener(new MouseListener()
		{
			public void mousePressed(MouseEvent event) {}
			public void mouseClicked(MouseEvent event) {}
			public void mouseEntered(MouseEvent event) {}
			public void mouseExited(MouseEvent event) {}
			public void mouseReleased(MouseEvent event)
			{
				// A left click only prints the pane coordinates.
				if(event.getButton() == MouseEvent.BUTTON1)
	    	  	{
					System.out.println(event.getX() + " " +event.getY());
	    	  	}
		    	else if(event.getButton() == MouseEvent.BUTTON3)
		    	{
			    	// The zoom cycles upward and wraps from 10 back to 1, so 1 gives 850x400;
			    	// going from zoom 2 to 3 gives 2550x1200.
			    	if(radarNationalZoomValue <10) 
			    		radarNationalZoomValue++;
			    	else
			    		radarNationalZoomValue = 1; 
			    	
			    	radarNationalWidth = 850*radarNationalZoomValue;
			    	radarNationalHeight = 400*radarNationalZoomValue;
		    		
		    		// Covers all radarImageNumber+1 national slots, backgrounds included.
		    		for(int i = 0; i<=radarImageNumber; i++)
		    		{
		    			radarNationalLabels[i].setBounds(0,0,radarNationalWidth, radarNationalHeight);
		    		}
		    		
		    		radarNationalLayeredPane.setPreferredSize(new Dimension(radarNationalWidth,radarNationalHeight));
		    		radarNationalLayeredPane.repaint();
		    		radarNationalLayeredPane.validate(); 
		    	}
		    	
		    	// The viewport is refreshed after any release so the scrollbars follow the new
		    	// preferred size.
		    	radarNationalScrollPane.getViewport().repaint();
		    	radarNationalScrollPane.getViewport().validate();
			}
		});
		
		//Scroll pane to view national radar.
		radarNationalScrollPane = new JScrollPane(); 
		radarNationalScrollPane.getViewport().setBackground(Color.WHITE);
		radarNationalScrollPane.getViewport().add(radarNationalLayeredPane); 
				
		//Layered pane to hold all images for the local radar.
	    radarLocalLayeredPane = new JLayeredPane();
	    radarLocalLayeredPane.setLayout(null);
	    radarLocalLayeredPane.removeAll(); 
	    radarLocalLayeredPane.setPreferredSize(new Dimension(radarLocalWidth,radarLocalHeight));
		radarLocalLayeredPane.addMouseListener(new MouseListener()
		{
			public void mousePressed(MouseEvent event) {}
			public void mouseClicked(MouseEvent event) {}
			public void mouseEntered(MouseEvent event) {}
			public void mouseExited(MouseEvent event) {}
			public void mouseReleased(MouseEvent event)
			{
		    	if(event.getButton() == MouseEvent.BUTTON1)
		    	{
	    	  		System.out.println(event.getX() + " " +event.getY());
		    	}
		    	else if(event.getButton() == MouseEvent.BUTTON3)
		    	{
			    	// Same cycle as the national pane, with a base of 600x550; zoom 3 gives
			    	// 1800x1650.
			    	if(radarLocalZoomValue < 10) 
			    		radarLocalZoomValue++;
			    	else
			    		radarLocalZoomValue = 1; 
			    	
			    	radarLocalWidth = 600*radarLocalZoomValue;
			    	radarLocalHeight = 550*radarLocalZoomValue;
			    	
		    		// Covers all radarImageNumber+3 local slots, both backgrounds included.
		    		for(int i = 0; i<=(radarImageNumber+2);i++)
		    		{
		    			radarLocalLabels[i].setBounds(0,0,radarLocalWidth, radarLocalHeight);
		    		}
		    		
		    		radarLocalLayeredPane.setPreferredSize(new Dimension(radarLocalWidth,radarLocalHeight));
		    		radarLocalLayeredPane.repaint();
		    		radarLocalLayeredPane.validate(); 
		    	}
			  		    	
		    	radarLocalScrollPane.getViewport().repaint();
		    	radarLocalScrollPane.getViewport().validate();
			}
		});
		
		//Scroll pane to view local radar.
		radarLocalScrollPane = new JScrollPane(); 
		radarLocalScrollPane.getViewport().setBackground(Color.LIGHT_GRAY);
		radarLocalScrollPane.getViewport().add(radarLocalLayeredPane); 

		//Desktop pane to hold radar frames
		radarDesktop = new JDesktopPane(); 
		radarDesktop.setPreferredSize(new Dimension(500,500));
		this.add(radarDesktop, BorderLayout.CENTER); 

		//National internal frame to hold the national radar images. 
		radarNationalInternalFrame = new JInternalFrame(); 
		radarNationalInternalFrame.setLayout(new BorderLayout(0,0));
		radarNationalInternalFrame.setBounds(0,0,850, 425); //Default size, frame autozooms to fit frame.
		radarNationalInternalFrame.setIconifiable(false);
		radarNationalInternalFrame.addComponentListener(radarNationalComponentListener());
		radarNationalInternalFrame.setMaximizable(true);
		radarNationalInternalFrame.setResizable(true);
		radarNationalInternalFrame.setClosable(true);
		radarNationalInternalFrame.setFrameIcon(null);
		// Closing only hides the frame, so the actions registered in jbInit can show it again.
		radarNationalInternalFrame.setDefaultCloseOperation(HIDE_ON_CLOSE);
		radarNationalInternalFrame.setTitle("National Radar");
		radarNationalInternalFrame.add(radarNationalScrollPane);
		radarNationalInternalFrame.setVisible(true);
		radarDesktop.add(radarNationalInternalFrame,1);
	    
		//Local internal frame to hold the local radar images. 
	    radarLocalInternalFrame = new JInternalFrame(); 
		radarLocalInternalFrame.setLayout(new BorderLayout(0,0));
		radarLocalInternalFrame.setBounds(500,75,300, 250); //Default size, frame autozooms to fit frame.
		radarLocalInternalFrame.setIconifiable(false);
		radarLocalInternalFrame.addComponentListener(radarLocalComponentListener());
		radarLocalInternalFrame.setMaximizable(true);
		radarLocalInternalFrame.setResizable(true);
		radarLocalInternalFrame.setClosable(true);
		radarLocalInternalFrame.setFrameIcon(null);
		radarLocalInternalFrame.setDefaultCloseOperation(HIDE_ON_CLOSE);
		radarLocalInternalFrame.setTitle("Local Radar");
		radarLocalInternalFrame.add(radarLocalScrollPane);
		radarLocalInternalFrame.setVisible(true);
		radarLocalInternalFrame.grabFocus(); //Makes the local radar image default when started.
		radarDesktop.add(radarLocalInternalFrame,0);
		
		//Initially allocate Jlabels for Animation.
		radarNationalLabels = new JLabel[radarImageNumber+1];
		for(int i = 0; i < radarNationalLabels.length; i++)
		{
			radarNationalLabels[i] = new JLabel();
			radarNationalLayeredPane.add(radarNationalLabels[i], i);
		}
		
		radarLocalLabels = new JLabel[radarImageNumber+3];
		for(int i = 0; i < radarLocalLabels.length; i++)
		{
			radarLocalLabels[i] = new JLabel();
			radarLocalLayeredPane.add(radarLocalLabels[i], i);
		}
		
		//Load In National Radar Images				
		radarNationalLabels[0] = new RadarImageLabel(0,"File","RadarNationalBackground.gif",1,"National");
		radarNationalLabels[0].setVisible(true);
		radarNationalLayeredPane.add(radarNationalLabels[0],radarImageNumber+1);
		
		//Load in Local Radar Images
		radarLocalLabels[0] = new RadarImageLabel(0,"File","RadarLocalBackgroundLake.gif",1,"Local");
		radarLocalLabels[0].setVisible(true);
		radarLocalLayeredPane.add(radarLocalLabels[0],0);
		
		// A second local background goes in the last slot.
		radarLocalLabels[radarImageNumber+2] = new RadarImageLabel(radarImageNumber+2,"File","RadarLocalBackground.gif",1,"Local");
		radarLocalLabels[radarImageNumber+2].setVisible(true);
		radarLocalLayeredPane.add(radarLocalLabels[radarImageNumber+2],radarImageNumber+2);
		
		//Set the intital view of the scroll first, this finds the center.
		radarNationalScrollPane.getViewport().setViewPosition(new Point(1800,400));
		radarLocalScrollPane.getViewport().setViewPosition(new Point(150,140));
	    
		//Redraw images and pannels. 
		this.repaint();		
		this.validate();
		
		//Start initilaizing radar.
		initRadar();
	}
   
  	/**
  	 * ComponentListener for scalling the National Radar Image to fit into the frame.
  	 */
	private ComponentListener radarNationalComponentListener()
	{
		return new ComponentListener()
		{
			public void componentResized(ComponentEvent event)
			{	
				System.out.println("National Radar Image Resized.");
				// Fits the image to the frame's inner width times the zoom. Example: inner width
				// 840, zoom 2, current width 3400 exceeds 1680, so the width becomes 1680 and the
				// height (int)(1680*0.47059) = 790; then if the inner height were 900, 790 < 900
				// gives a height of 1800 and a width of 3825.
				if(radarNationalWidth < radarNationalInternalFrame.getWidth()-radarNationalInternalFrame.getInsets().left-radarNationalInternalFrame.getInsets().right)
		  		{
			  		radarNationalWidth = (radarNationalInternalFrame.getWidth()-radarNationalInternalFrame.getInsets().left-radarNationalInternalFrame.getInsets().right)*radarNationalZoomValue;
		  	  		// 0.47059 is about 400/850, which keeps the same 850:400 shape that the zoom
		  	  		// handler uses.
		  	  		radarNationalHeight = (int)(radarNationalWidth*0.47059);	
		  		}
		  		else if( radarNationalWidth > (radarNationalInternalFrame.getWidth()-radarNationalInternalFrame.getInsets().left-radarNationalInternalFrame.getInsets().right)*radarNationalZoomValue)
		  		{
			  		radarNationalWidth = (radarNationalInternalFrame.getWidth()-radarNationalInternalFrame.getInsets().left-radarNationalInternalFrame.getInsets().right)*radarNationalZoomValue;
		  	  		radarNationalHeight = (int)(radarNationalWidth*0.47059);	
		  		}
						
		  		if(radarNationalHeight < radarNationalInternalFrame.getHeight()-radarNationalInternalFrame.getInsets().top-radarNationalInternalFrame.getInsets().bottom)
		  		{
			  		radarNationalHeight = (radarNationalInternalFrame.getHeight()-radarNationalInternalFrame.getInsets().top-radarNationalInternalFrame.getInsets().bottom)*radarNationalZoomValue;
			  		// 2.125 is 850/400, the inverse ratio used when the height drives the size.
			  		radarNationalWidth = (int)(radarNationalHeight*2.125);
		  		}
			  	
	  	  		for(int i = 0; i<=radarImageNumber; i++)
	  	  		{
	  	  			radarNationalLabels[i].setBounds(0,0,radarNationalWidth, radarNationalHeight);
	  	  		}
	  	  		
	  	  		radarNationalLayeredPane.setPreferredSize(new Dimension(radarNationalWidth,radarNationalHeight));
	  	  		radarNationalLayeredPane.repaint();
	    		radarNationalLayeredPane.validate(); 
			}
		
			public void componentHidden(ComponentEvent event)
			{}
		
			public void componentMoved(ComponentEvent event)
			{}
			public void componentShown(ComponentEvent event)
			{}
		};	
	}
	
  	/**
  	 * ComponentListener for scalling the Local Radar Image to fit into the frame.
  	 */
	private ComponentListener radarLocalComponentListener()
	{
		return new ComponentListener()
		{
			public void componentResized(ComponentEvent event)
			{	
				System.out.println("Local Radar Image Resized.");
				// Same fitting as the national listener. Example: inner width 290, zoom 2, current
				// width 600 exceeds 580, so the width becomes 580 and the height
				// (int)(580*0.916666666) = 531.
				if(radarLocalWidth < radarLocalInternalFrame.getWidth()-radarLocalInternalFrame.getInsets().left-radarLocalInternalFrame.getInsets().right)
		  		{
			  		radarLocalWidth = (radarLocalInternalFrame.getWidth()-radarLocalInternalFrame.getInsets().left-radarLocalInternalFrame.getInsets().right)*radarLocalZoomValue;
		  	  		// 0.916666666 is about 550/600; the 1.09090909 below is about 600/550.
		  	  		radarLocalHeight = (int)(radarLocalWidth*0.916666666);	
		  		}
		  		else if( radarLocalWidth > (radarLocalInternalFrame.getWidth()-radarLocalInternalFrame.getInsets().left-radarLocalInternalFrame.getInsets().right)*radarLocalZoomValue)
		  		{
			  		radarLocalWidth = (radarLocalInternalFrame.getWidth()-radarLocalInternalFrame.getInsets().left-radarLocalInternalFrame.getInsets().right)*radarLocalZoomValue;
		  	  		radarLocalHeight = (int)(radarLocalWidth*0.916666666);	
		  		}
			  		
		  		if(radarLocalHeight < radarLocalInternalFrame.getHeight()-radarLocalInternalFrame.getInsets().top-radarLocalInternalFrame.getInsets().bottom)
		  		{
			  		radarLocalHeight = (radarLocalInternalFrame.getHeight()-radarLocalInternalFrame.getInsets().top-radarLocalInternalFrame.getInsets().bottom)*radarLocalZoomValue;
			  		radarLocalWidth = (int)(radarLocalHeight*1.09090909);
		  		}
			  		
	  	  		// Resizes slots 0 through radarImageNumber+1.
	  	  		for(int i = 0; i<=(radarImageNumber+1);i++)
	  	  		{
	  	  			radarLocalLabels[i].setBounds(0,0,radarLocalWidth,radarLocalHeight);
	  	  		}
	  	  		
	  	  		radarLocalLayeredPane.setPreferredSize(new Dimension(radarLocalWidth,radarLocalHeight));
	  	  		radarLocalLayeredPane.repaint();
	    		radarLocalLayeredPane.validate(); 
			}
		
			public void componentHidden(ComponentEvent event)
			{}
		
			public void componentMoved(ComponentEvent event)
			{}
			public void componentShown(ComponentEvent event)
			{}
		};	
	}
	
	/**
  	 * Initiates the downloading of radar data used in the Local and National Radar.
  	 */
	public void initRadar()
	{
		// Both timers stop so that no animation tick or second refresh runs while the worker
		// refills the arrays; the worker restarts them at the end.
		animateTimer.stop();
		refreshTimer.stop();
				
		// Shared static progress bar, left indeterminate until done() runs.
		RadarWidgets.radarProgressBar.setIndeterminate(true);
		RadarWidgets.radarProgressBar.setValue(0);
		RadarWidgets.radarProgressBar.setString("Grabing NWS Radar Images.");
		
		//Using SwingWorker to avoid locking gui while downloading radar files.
		SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() 
		{ 
			protected Void doInBackground() throws Exception
			{	
				// Each run starts searching from the current time.
				time = new GregorianCalendar(java.util.TimeZone.getTimeZone("United Kingdom/Greenwich"));
				dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("United Kingdom/Greenwich"));
				// Step size in minutes; it stays -1 for the local search and is only widened in
				// the national search.
				int minuteToDroped = -1;
				Vector<URL> vector1 = new Vector<URL>();
				Vector<URL> vector2 = new Vector<URL>(); 

				//Loop through localLabel image array placing URL data in each image.
				radarLocalLabels[radarImageNumber].setVisible(true);
				radarNationalLabels[radarImageNumber].setVisible(true);
				// i is the next slot to fill, counting down from radarImageNumber-1, and j counts
				// probes, so the search looks back at most 719 minutes. The newest hit lands in
				// slot 9 and older hits in lower slots, so the frames play in time order.
				for(int i = radarImageNumber-1, j= 1; j<720; j++)
				{
					// Calendar field 12 is Calendar.MINUTE.
					time.add(12,minuteToDroped);
					
					try
					{
						// The name joins a fixed site path with the timestamp formatted by
						// dateFormat.
						URL url = new URL("http://radar.weather.gov/ridge/RadarImg/N0R/LOT/LOT_" + dateFormat.format(time.getTime()) + "_NOR" + ".gif");
						
						// Only an HTTP 200 response counts as an existing image; any other
						// response moves on to the next minute.
						if(((HttpURLConnection) url.openConnection()).getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND
								&& ((HttpURLConnection) url.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							vector1.add(url);
							System.out.println(j + " " +url.toString());
							// The constructor registers the label in radarLocalLabels[i] and
							// starts its own background load, so the label exists at once but its
							// image arrives later.
							radarLocalLabels[i] = new RadarImageLabel(i,"URL",url.toString(),1,"Local");
							
							// Once slot 1 is filled, the i that follows is 0: the base image and
							// warnings overlay go into slots radarImageNumber and
							// radarImageNumber+1, and the search ends. If the probes run out
							// first, the unfilled slots keep their earlier labels.
							if(--i<1)
							{
								//Manually place Storm Warnings and Contours
								radarLocalLabels[radarImageNumber] = new RadarImageLabel(radarImageNumber,"URL","http://radar.weather.gov/ridge/RadarImg/N0R/LOT_N0R_0.gif",1,"Local");
								radarLocalLabels[radarImageNumber].setVisible(true); //Show the base radar image.
								radarLocalLabels[radarImageNumber+1] = new RadarImageLabel(radarImageNumber+1,"URL","http://radar.weather.gov/ridge/Warnings/Short/LOT_Short_Warnings_0.gif",1,"Local");
								radarLocalLabels[radarImageNumber+1].setVisible(true); //Show the Vector overlay for storm warnings and watches.								
								
								break;
							}
						}
						else if(j==719 && i>1)
							System.out.println("Epic fail");
					}
					catch(MalformedURLException e){
						e.printStackTrace();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
				
				//Loop through nationalImages images placing URL data in each image.
				time = new GregorianCalendar(java.util.TimeZone.getTimeZone("United Kingdom/Greenwich"));
				for(int i = radarImageNumber-1, j= 1; j<720; j++)
				{
					time.add(12,minuteToDroped);
					
					try
					{
						URL url = new URL("http://radar.weather.gov/Conus/RadarImg/NAT_" + dateFormat.format(time.getTime()) + ".gif");
						
						if(((HttpURLConnection) url.openConnection()).getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND
								&& ((HttpURLConnection) url.openConnection()).getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							// After the first national hit the step grows to 10 minutes. Example:
							// first hit at now-3, next probes at now-13, now-23, and so on.
							minuteToDroped = -10;
							vector2.add(url);
							System.out.println(j + " " + url.toString());
							radarNationalLabels[i] = new RadarImageLabel(i,"URL",url.toString(),1,"National");
							if(--i<1)
							{
								//Manually place latest image.
								radarNationalLabels[radarImageNumber] = new RadarImageLabel(radarImageNumber,"URL","http://radar.weather.gov/Conus/RadarImg/latest.gif",1,"National");
								break;
							}
						}
						else if(j==719 && i>1)
							refreshTimer.restart();
					}
					catch(MalformedURLException e){
						e.printStackTrace();
					}
					catch(IOException e){
						e.printStackTrace();
					}
				}
				
				// If animation had already started, it resets to frame 1 so the next pass begins
				// at the oldest frame.
				if(radarImageAnnimationFrame != 0){
					radarImageAnnimationFrame = 1; 
					animateTimer.restart();
				}
				
				// restart() waits the initial delay again: five minutes until the next refresh and
				// 10 seconds before animation resumes.
				refreshTimer.restart();
				animateTimer.restart();
				System.gc();
			
				return null;
			}
		
			// Runs on the event thread after the search. It replaces the pane component at each
			// position i with label i, from the top slot down to 1, and leaves position 0 as it
			// is.
			public void done()
			{
				
				for(int i = radarImageNumber; i >= 1; i--)
				{
					radarNationalLayeredPane.remove(i);
					radarNationalLayeredPane.add(radarNationalLabels[i], i);
				}
				
				// The local pane goes up to radarImageNumber+2, so the overlay and second
				// background are swapped in too.
				for(int i = radarImageNumber+2; i >=1; i--)
				{
					radarLocalLayeredPane.remove(i);
					radarLocalLayeredPane.add(radarLocalLabels[i], i);
				}
			
				radarNationalLayeredPane.repaint();
				radarLocalLayeredPane.repaint();
				
				RadarWidgets.radarProgressBar.setIndeterminate(false);
				RadarWidgets.radarProgressBar.setValue(100);
				RadarWidgets.radarProgressBar.setString("NWS Radar Images Loaded.");
			}
		};
		worker.execute();
	}
	
    /* 
	 * Action Listener for the refreshTimer
	 */
	public ActionListener refreshActionListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				initRadar();
			}
		};
	}
	
	/* 
	 * Action Listener for the animateTimer
	 */
	public ActionListener animateActionListener()
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				System.out.println(radarImageAnnimationFrame);
				// Trace with radarImageNumber 10: frame 0 and frame 1 take the last branch; frames
				// 2 to 9 hide the previous slot, show the current one and advance; frame 10 takes
				// the middle branch.
				if(radarImageAnnimationFrame<radarImageNumber && radarImageAnnimationFrame > 1)
				{
					//hide to old image and show the new.
					radarLocalLabels[radarImageAnnimationFrame-1].setVisible(false);
					radarLocalLabels[radarImageAnnimationFrame].setVisible(true);
					radarNationalLabels[radarImageAnnimationFrame-1].setVisible(false);
					radarNationalLabels[radarImageAnnimationFrame].setVisible(true);
					// frame*10 equals a percentage only because radarImageNumber is 10.
					RadarWidgets.radarProgressBar.setValue((radarImageAnnimationFrame*10));
					RadarWidgets.radarProgressBar.setString("Radar Annimation Frame "+ radarImageAnnimationFrame + "/" + radarImageNumber);
					radarImageAnnimationFrame++; 
				}
				else if( radarImageAnnimationFrame == radarImageNumber)
				{
					// At the last frame: show the latest image, reset to frame 1 and restart, so
					// the 10 second initial delay holds the latest image before the next pass.
					animateTimer.stop();
					
					radarLocalLabels[radarImageAnnimationFrame-1].setVisible(false);
					radarLocalLabels[radarImageNumber].setVisible(true);
					radarNationalLabels[radarImageAnnimationFrame-1].setVisible(false);
					radarNationalLabels[radarImageNumber].setVisible(true);
					RadarWidgets.radarProgressBar.setValue((radarImageAnnimationFrame*10));
					RadarWidgets.radarProgressBar.setString("Radar Annimation Frame "+ radarImageAnnimationFrame + "/" + radarImageNumber);
					radarImageAnnimationFrame = 1;
					animateTimer.restart();
				}
				else
				{
					// Handles frames 0 and 1: shows that slot, hides the latest image and
					// advances.
					radarLocalLabels[radarImageAnnimationFrame].setVisible(true);
					radarLocalLabels[radarImageNumber].setVisible(false);
					radarNationalLabels[radarImageAnnimationFrame].setVisible(true);
					radarNationalLabels[radarImageNumber].setVisible(false);
					RadarWidgets.radarProgressBar.setValue((radarImageAnnimationFrame*10));
					RadarWidgets.radarProgressBar.setString("Radar Annimation Frame "+ radarImageAnnimationFrame + "/" + radarImageNumber);
					radarImageAnnimationFrame++; 
				}
			}
		};
	}
	
	/**
  	 * Class used to store Radar Images.
  	 */
	private class RadarImageLabel extends JLabel
	{
		private static final long serialVersionUID = 1L;
		private String radarType;
		private float opacity;
		private int index;
		private String type;
		private String source;
		protected BufferedImage radarImage;
		
		/**
		 * type is "File" or "URL"; source is a resource name or a URL string; opacity is the alpha
		 * value for painting; a radarType other than "National" is treated as local.
		 */
		public RadarImageLabel(int index, String type, String source, float opacity, String radarType)
		{
			//Initialize objects and arrays.
			setVisible(false);
			this.opacity = opacity;
			this.index = index;
			this.type = type;
			this.source = source;
			this.radarType = radarType; 
			
		    // Replaces whatever label was in this slot of the outer array. The pane keeps showing
		    // the old label until done() or the constructor inserts this one.
		    if(radarType == "National")
		    	radarNationalLabels[index] = this;
			else
				radarLocalLabels[index] = this; 
			
			// Loading starts as soon as the label is constructed.
			radarImageLoad();
		}
		
		public void radarImageLoad()
		{
			SwingWorker<Image,Void> worker = new SwingWorker<Image,Void>()
  			{
  				public Image doInBackground()
  		    	{
  		    		//Calls taking files and puting them into memory
  		    		try
  		    		{
  		    			// "File" reads a classpath resource relative to this class's package, and
  		    			// "URL" reads over the network; any other type prints an error and leaves
  		    			// the image null.
  		    			if(type.compareTo("File")==0)
  		    				radarImage = ImageIO.read(getClass().getResource(source));
  		    			else if(type.compareTo("URL")==0)
  		    			radarImage = ImageIO.read(new URL(source));
  		    			else
  		    				System.out.println(getClass().toString() + " Error: Index " + index +", unrecognized source type.");
  		    		}
  		    		catch(IOException i)
  		    		{
  		    			// A failed read leaves radarImage null, so nothing new is drawn for this
  		    			// slot.
  		    			System.out.println("Can\'f find file.");
  		    		}
  		    		// The result is only used through the radarImage field, which paintComponent
  		    		// reads.
  		    		return radarImage; 	
  		    	}
  		    	
  			  	
  		    	public void done()
  		    	{
  		    		// Runs on the event thread and gives the label the current size for its type.
  		    		// Until then its bounds stay at zero, so it shows nothing even if made
  		    		// visible.
  		    		if(radarType == "National")
  		    		{
  		    			setBounds(0,0,radarNationalWidth,radarNationalHeight);			
  		    			setLocation(0,0);
  		    		}
  		    		else
  		    		{
  		    			setBounds(0,0,radarLocalWidth,radarLocalHeight);			
  		    			setLocation(0,0);
  		    		}
  		    	}
	  	  	};
	  	  	worker.execute();
		}	
		
		/**
		 * Paints the image scaled to the current shared size through a SRC_OVER alpha composite.
		 * It then restores the original composite so later painting with the same Graphics is
		 * unaffected.
		 */
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D)g;
			Composite originComposite = g2.getComposite();
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,opacity));
			
			if(radarType == "National")
				g2.drawImage(radarImage, 0, 0 , radarNationalWidth, radarNationalHeight, this);
			else
				g2.drawImage(radarImage, 0, 0 , radarLocalWidth, radarLocalHeight, this);
			
			g2.setComposite(originComposite);
		}
	}
	
	/**
	 * Shows the scrollpane scrollbars while the user focus is on the application.
	 */
	public void windowGainedFocus(WindowEvent event)
	{
		System.out.println("Focus Gained");
		radarNationalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		radarNationalScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		radarNationalScrollPane.repaint();

		radarLocalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		radarLocalScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		radarLocalScrollPane.repaint();
	}
   
	/**
	 * Disables the scrollpane scrollbar if the user focus is outside of the application.
	 */
	public void windowLostFocus(WindowEvent event)
	{
		System.out.println("Focus Lost");
		radarNationalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		radarNationalScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		radarNationalScrollPane.repaint();
		
		radarLocalScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		radarLocalScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		radarLocalScrollPane.repaint();
	}
	
    public static void main(String[] args)
	{
	    // The application manager is set up before the frame is constructed; the constructor makes
	    // the frame visible itself.
	    ApplicationManager.init(args);
	    mainFrame = new OperationsRadar2();
	}
    
    @Override
	protected void jbInit() throws Exception
	{
    	//Action for togging the internal frame for the National Radar display.
    	AbstractAction nationalRadarAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Shows the hidden frame again, then de-iconifies and activates it through the
				// desktop manager to bring it to the front.
				radarNationalInternalFrame.setVisible(true);
				radarDesktop.getDesktopManager().deiconifyFrame(radarNationalInternalFrame);
				radarDesktop.getDesktopManager().activateFrame(radarNationalInternalFrame);
			}
		};
		getActionMap().put("NationalRadarButton", nationalRadarAction); 
		
		//Action for togging the internal frame for the Local Radar display.
    	AbstractAction localRadarAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				radarLocalInternalFrame.setVisible(true);
				radarDesktop.getDesktopManager().deiconifyFrame(radarLocalInternalFrame); 
				radarDesktop.getDesktopManager().activateFrame(radarLocalInternalFrame);
			}
		};
		getActionMap().put("LocalRadarButton", localRadarAction);
	}
}
