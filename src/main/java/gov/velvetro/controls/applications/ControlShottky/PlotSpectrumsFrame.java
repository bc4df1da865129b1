/*
 * Puts a dynamic PlotSpectrums in a closable internal frame with a titled border and refreshes it
 * from a timer. The timer runs every half second, starting after one second, and refreshes only
 * while the frame is selected and updating is chosen. The other methods pass straight through to
 * the plot. main starts the application manager and shows a test frame.
 */
package gov.velvetro.controls.applications.ControlShottky;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Color;
import java.awt.Font;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PlotSpectrumsFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	public PlotSpectrumsFrame(String aTitle,double centerFreq,double freqSpan,int aTrace) {
		// The four true flags make the frame resizable, closable, maximizable and iconifiable.
		super(aTitle,true,true,true,true);
        setSize(700,500);
        JPanel content = (JPanel) getContentPane();
        content.setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
        Font fontFrameWork = getContentPane().getFont();
        Font myFont = fontFrameWork.deriveFont(Font.BOLD,16.0f);
        String titleTmp = " --  "+aTitle+"  -- ";
        TitledBorder myTitleInput = BorderFactory.createTitledBorder(new EtchedBorder(),titleTmp,
            TitledBorder.CENTER,TitledBorder.DEFAULT_POSITION,myFont,new Color(0,118,53));
        content.setBorder(myTitleInput);
        content.add(Box.createGlue());
        content.add(Box.createVerticalStrut(2));
        content.add(Box.createGlue());
        Box paInput = new Box(BoxLayout.Y_AXIS);
        // The plot is built dynamic so its radio buttons exist and mustBeRefreshed works. The
        // constructor can block for about 5 seconds while the plot waits for data.
        plot=new PlotSpectrums(paInput," ",centerFreq,freqSpan,aTrace,true);
        content.add(paInput);
        pack();
        setVisible(true);
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        // Each frame makes its own java.util.Timer, whose task runs on the timer's thread, not the
        // Swing event thread.
        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
        	private int ii = 0;
                                      public void run() {
                                    	  // After the frame closes, the task cancels itself on its
                                    	  // next run and no further refreshes happen.
                                    	  if (isClosed()) {
                                    		  System.out.println("try to stop timer...");
                                    			cancel();
                                    			return;}
                                    	  System.out.println("plot timer run "+ii++);
                                        System.out.println("plot frame is "+isClosed());
                                        // A frame that is not selected, or whose plot is frozen,
                                        // skips the refresh and keeps showing its last data.
                                        if(isSelected() && mustBeRefreshed()) {
                                            refreshIt();
                                        }//if
                                      }
                                    },
                                    1000, // wait 1.0 seconds before starting
                                    500); //run every half second
	}
	/**
	 * These pass through to the plot and take effect on the next refresh.
	 */
	public void setCenterFrequency(double f) { plot.setCenterFrequency(f); }
    public void setFrequencySpan(double s) { plot.setFrequencySpan(s); }
    public boolean mustBeRefreshed() { return plot.mustBeRefreshed(); }

    public void refreshIt() { plot.refreshIt(); }
    
    public void setNewTrace(int i) {plot.setNewTrace(i);}

    public static void main(String[] args) {
    	ApplicationManager.init(args);
    	// A test frame with center 2218, span 14 and trace 1, which maps to the first source kind.
    	PlotSpectrumsFrame p1= new PlotSpectrumsFrame("Testing One",2218.0,14.0,1);
        p1.setVisible(true);
    }//main

	private PlotSpectrums plot;
}
