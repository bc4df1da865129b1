package gov.velvetro.controls.applications.RealTimePlotter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.border.LineBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * Internal frame is the frame within the desktop of the application which has been hooked up with the appropriate listeners in order to handle all the behaviors
 * Once again all the original caveat and limitations associated with an objects original type exist, meaning that many of the methods used to
 * account for mouse and component movements are derived from the description the internal frame.
 *
 * Also note that the internal frame has been embedded with the application and will always open in the full desktop screen
 * at the top left corner.
 */
public class PlotterInternalFrame extends JInternalFrame implements InternalFrameListener, ComponentListener{

    //instantiate the main button on the desktop status bar that corresponds with this one internalframe which will appear in the desktop
    public JButton plotterDesktopButton;
    //make a parent referencing variable to the current object
    private PlotterInternalFrame internalFrame;
    //instantiate the internal frame layered pane that has been tied to this specific internal frame
    PlotterLayeredPane plotterLayeredPane;

    /**
     * Above variables are instantiated and settings for the internal frame upon creation are given. All originally derived from the
     * JInternalFrame.
      */
    public PlotterInternalFrame(){

        //set a border layout and a border with a gray line type
        setLayout(new BorderLayout(0,0));
        // The starting size is half the desktop, e.g. 1000x800 gives 500x400. The desktop must
        // already have a size here, or the frame starts at 0x0.
        setBounds(0,0,(int)(RealTimePlotter.plotterDesktop.getWidth()*0.5),(int)(RealTimePlotter.plotterDesktop.getHeight()*0.5));
        setLocation(0,0);
        //set the desktop part of it such as icon status, size etc
        setIconifiable(true);
        setBorder(new LineBorder(Color.GRAY,1));
        setMaximizable(true);
        setResizable(true);
        setClosable(true);
        // The title bar shows no icon.
        setFrameIcon(null);
        // Closing disposes the frame, which fires internalFrameClosed and removes it from the
        // desktop.
        setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        //set the fonts of the desktop part of this internal frame
        setFont(new Font("Arial", Font.PLAIN,10));
        setTitle("New Plot");
        //so that i can a reference to the internalframe to change it in the actionlistener for the button
        internalFrame = this;
    }

    /**
     * This method is used to simply add the layered pane, which has been again specifically tailored to this frame,
     * listeners for resizing, closing, etc.
     */
    public void addComponents(){

        //instantiate the layered pane and adding it to the center of the frame upon it initialization
        plotterLayeredPane = new PlotterLayeredPane(this);
        // The layered pane must exist before the listeners are added below, because
        // componentResized and internalFrameClosing use it.
        add(plotterLayeredPane,BorderLayout.CENTER);

        //set visible
        setVisible(true);

        //initialize the button and set the set the size of the button
        plotterDesktopButton = new JButton("New Plot");
        plotterDesktopButton.setSize(new Dimension(5,5));
        // Not focusable, so clicking the button does not pull focus from the plot.
        plotterDesktopButton.setFocusable(false);
        plotterDesktopButton.setMargin(new Insets(0,5,0,5));
        plotterDesktopButton.setFont(new Font("Arial", Font.BOLD,8));
        //make it so that when the action is performed, true the state of the internal frame to align to the desktops intensions
        /** in the action performed simply deiconify, maximize, move this object to the front and make sure it's visible
         * that way in the event multiple internal frames arise only one will come to the top
         *
         */
        plotterDesktopButton.addActionListener(new ActionListener(){

            // Brings this frame back whether it was iconified or not, and raises it above any
            // other plot frames.
            public void actionPerformed(ActionEvent e){

                //try and make the selected internal frame visible (assuming it was iconified initially)
                //regardless of whether it was iconified or not just push it to the front in case there were multiple frames
                RealTimePlotter.plotterDesktop.getDesktopManager().deiconifyFrame(internalFrame);
                RealTimePlotter.plotterDesktop.getDesktopManager().maximizeFrame(internalFrame);
                RealTimePlotter.plotterDesktop.moveToFront(internalFrame);

                //set the location and the size to the desktop size
                internalFrame.setLocation(0,0);
                // Forces the full desktop size after maximizing, so the frame covers the desktop
                // even if the maximize left it smaller.
                internalFrame.setSize(new Dimension(RealTimePlotter.plotterDesktop.getWidth(),RealTimePlotter.plotterDesktop.getHeight()));

                //visible just to be certain
                internalFrame.setVisible(true);
            }
        });

        //add the button on the corner of the application
        RealTimePlotter.plotterStatusBarWidgetsPanel.add(plotterDesktopButton);

        //add the component and the internalframe listeners to the dektop
        addComponentListener(this);
        // The listeners are registered only after plotterLayeredPane is built, so their callbacks
        // never see it null.
        addInternalFrameListener(this);

        //maximize these frames initially
        try{
            // A vetoed maximize is only printed, and the frame stays at its half-desktop size.
            this.setMaximum(true);
            this.setSelected(false);
        }catch(PropertyVetoException e){
            e.printStackTrace();
        }

    }

    /**
     * Triggers when internal frame is closing, closing all of it's jobs as well i.e. daq job, event observers etc
     * @param e
     */
    public void internalFrameClosing(InternalFrameEvent e) {

        //close the monitor aspect of it via the desktop
        plotterLayeredPane.killJobs();
        //remove the button of the corresponding plot when closed
        RealTimePlotter.plotterStatusBarWidgetsPanel.remove(plotterDesktopButton);
        // The repaint makes the removed button disappear from the status bar.
        RealTimePlotter.plotterStatusBarWidgetsPanel.repaint();
    }

    /**
     * Triggers when the internal frame is iconified, hides the desktop icon of the internal frame
     * @param e
     */
    public void internalFrameIconified(InternalFrameEvent e) {
        System.out.println("Internal Frame Iconified");
        // With the desktop icon hidden, an iconified frame can only be brought back through its
        // status-bar button.
        e.getInternalFrame().getDesktopIcon().setVisible(false);//remove the appearance of the actual icon
    }
    /**
     * Empty handlers are needed to satisfy InternalFrameListener.
     */
    public void internalFrameDeactivated(InternalFrameEvent e) {

    }
    public void internalFrameDeiconified(InternalFrameEvent e) {

    }
    public void internalFrameOpened(InternalFrameEvent e) {

    }
    /**
     * Fired after dispose, so the frame leaves the desktop only once it is fully closed.
     */
    public void internalFrameClosed(InternalFrameEvent e) {

        //remove this internal frame from the desktop pane
        RealTimePlotter.plotterDesktop.remove(this);
    }
    public void internalFrameActivated(InternalFrameEvent e) {

    }

    /**
     * Triggers when the internal frame is resized, and will change the size of the layered pane inside to the approproiate size
     * basically making it so that when you resize the corner, the layered pane doesn't get resized with it, only it's size
     * @param e
     */
    public void componentResized(ComponentEvent e) {

        //set the size of the layered pane to fill up the internal frame
        plotterLayeredPane.setPreferredSize(new Dimension(this.getWidth(),this.getHeight()));

        //get the base layer of the layereed pane and set it with the actual internal frame size
        plotterLayeredPane.getComponent(1).setBounds(0,0,this.getContentPane().getWidth(),this.getContentPane().getHeight());
        //get the chart base and center it, subtracting half of its 500x270 size
        plotterLayeredPane.getComponent(0).setBounds((int)((this.getContentPane().getWidth()*0.5)-250),(int)((this.getContentPane().getHeight()*0.5)-135),500,270);

        //adjust the sizes and redraw
        plotterLayeredPane.repaint();
        // The chart is centred at a fixed 500x270, e.g. a 1000x600 content pane puts it at (250,
        // 165). This relies on the layered pane's child order, with the chart at 0 and the base at
        // 1.
        plotterLayeredPane.validate();

    }

    /**
     * Empty handlers are needed to satisfy ComponentListener.
     */
    public void componentShown(ComponentEvent e) {

    }

    public void componentHidden(ComponentEvent e) {

    }

    public void componentMoved(ComponentEvent e) {

    }
}
