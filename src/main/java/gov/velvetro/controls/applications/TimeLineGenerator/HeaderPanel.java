package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * This is the implementation of the header panel, a separate panel to display run time information.
 *
 */
public class 
HeaderPanel extends GenericPanel 
{
    /**
     * Reference to the computational thread 'compute'.
     */
    private ComputeThread compute = null;

    /** 
     * Constructor for the HeaderPanel. The parameters passed in are the ComputeThread
     * thread for periodic updates and the global action listener.
     *
     * @param compute the ComputeThread used for periodic beam line setting refresh
     * @param global the global action listener
     * @see ComputeThread
     * @see AbstractAction
     */
    public 
    HeaderPanel(ComputeThread compute, AbstractAction global) 
    {
        this.compute = compute;
        this.global  = global;
        setupPanel();
    }

    /** Tick. */
    private String tick     = "";
    /** Front End. */
    private String fe       = "Responding";

    /** width. */
    private int    lastWidth  = 70; 

    /** This flag (if true) would signal that current size of container is being resized. */
    protected boolean isResizing = false;
    /** Thread sync object */
    protected Object  lock       = new Object();

    /**
     * This helper method is responsible for initial set up of the panel.
     */
    public void 
    setupPanel() 
    {
        // Existing widgets are removed first because this method runs again on every resize and
        // every setup change; without it each rebuild would stack a second grid of labels onto the
        // panel.
        removeAll();
        map    = new HashMap<>();
        action = new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                action(evt);
            }
        };

        GridBagConstraints grid = new GridBagConstraints();

        // Display header rows.
        //
        boolean    isNone          = compute.getSetup().current_oneshot_id     > 0 && compute.getSetup().next_oneshot_id      == -1;
        // A one-shot counts when one is running now or one is queued next.
        boolean    isOneShot       = compute.getSetup().current_oneshot_id     > 0  || compute.getSetup().next_oneshot_id      >  0;
        boolean    isContinuous    = compute.getSetup().next_continuous_id     > 0  || compute.getSetup().next_oneshot_id      >  0;

        // Prepare data for printout.
        //
        short    end_id         = -1;
        short    end_length     = -1;

        // The running one-shot wins over the queued one: with current 5 and next 7 the id is 5,
        // and with current 0 and next 7 it is 7. The length follows the same choice.
        end_id                  = compute.getSetup().current_oneshot_id      > 0 ? compute.getSetup().current_oneshot_id     
                                                                                 : compute.getSetup().next_oneshot_id         ;
        end_length              = compute.getSetup().current_oneshot_id      > 0 ? compute.getSetup().current_oneshot_length 
                                                                                 : compute.getSetup().next_oneshot_length     ;

        // Slot 0 is always the current continuous timeline. Slot 1 shows the one-shot when there
        // is one, and otherwise the next continuous timeline.
        int[]    nid            = {
                                   compute.getSetup().current_continuous_id     , 
                                   isOneShot ? end_id : compute.getSetup().next_continuous_id
                                   };
        int[]    nlength        = {
                                   compute.getSetup().current_continuous_length 
                                   ,
                                   isOneShot ? end_length : compute.getSetup().next_continuous_length
                                   };

        // The second row is left blank unless some next or one-shot state is set and its id or
        // length is positive.
        String[] id             = {
                                   nid[0] + "", 
                                   (isContinuous || isNone) && nid[1] > 0 ? nid[1] + "" 
                                                                          : ""
                                   };
        String[] length         = { 
                                   len(nlength[0], 2), 
                                   (isContinuous || isNone) && nlength[1] > 0 ? len(nlength[1], 2) 
                                                                              : ""
                                   };

        // If nothing is queued, the second name reads "NONE", and the row 1 name label is painted
        // yellow for it.
        String[] name           = {
                                   nid[0]         > 0                                         ? compute.mapIdToName(0, nid[0]) 
                                                                                              : "",
                                   (isContinuous || isNone)     && nid[1] > 0 ? compute.mapIdToName(0, nid[1]) 
                                                                              : "NONE"
                                   };

        String[] mode           = { 
                                   " Repeat",  
                                   (isContinuous || isNone) && nid[1] > 0 ? isOneShot ? " OneShot"
                                                                                      : " Repeat"
                                                                          : ""
                                   };
        // In the isNone state the rows swap meaning. The first row shows PENDING in red and the
        // second shows RUNNING in green.
        String[] status         = {
                                   isNone ? "PENDING" : "RUNNING", 
                                   isNone ? "RUNNING" : !isNone && nid[1] > 0 ? "PENDING" 
                                                                               : "" 
                                   };

        String[] labels         = {
                                   isNone ? " Current" : " Current",
                                   isNone ? " Current" : " Next"
                                  };

        // Every column is a multiple of this unit. A row spans 2+1+12+1+2+2 = 20 units, which is
        // why updateSize divides the pixel width by 20.
        int width = lastWidth;
        this.setLayout(new GridBagLayout());
        this.setBackground(Color.black);
        //
        // row 0 ...
        //
        this.add(label( labels[0], 2 * width, 20, Color.white,   Color.black  ), this.grid(grid, 0, 2, 0));
        this.add(label( id[0]    ,     width, 20, Color.magenta, Color.black  ), this.grid(grid, 2, 1, 0));
        this.add(label( name[0]  , 12 * width, 20, Color.cyan,    Color.black  ), this.grid(grid, 3, 12,0));
        this.add(label( length[0],     width, 20, Color.white,   Color.black  ), this.grid(grid,15, 1, 0));
        this.add(label( mode[0]  ,  2 * width, 20, Color.magenta, Color.black  ), this.grid(grid,16, 2, 0));
        this.add(label( status[0],  2 * width, 20, isNone ? Color.red : Color.green, Color.black  ), this.grid(grid,18, 2, 0));

        //
        // row 1 ...
        //
        this.add(label( labels[1], 2 * width, 20, Color.white,   Color.black ), this.grid(grid, 0, 2, 1));
        this.add(label( id[1]    ,     width, 20, Color.magenta, Color.black ), this.grid(grid, 2, 1, 1));
        this.add(label( name[1]  , 12 * width, 20, name[1].startsWith("NONE") ? Color.yellow: Color.cyan   , Color.black ), this.grid(grid, 3, 12,1));
        this.add(label( length[1],     width, 20, Color.white,   Color.black ), this.grid(grid,15, 1, 1));
        this.add(label( mode[1]  ,  2 * width, 20, Color.magenta, Color.black ), this.grid(grid,16, 2, 1));
        this.add(label( status[1],  2 * width, 20, isNone ? Color.green : Color.red, Color.black  ), this.grid(grid,18, 2, 1));

        //
        // row 2 ...
        //
        this.add(box(  "Fe", 
                     (new String[] { "TST FE", "TLG FE", "TST ARCHIVE", "TLG ARCHIVE" })[compute.getSource()],
                     new String[] { "TST FE", "TLG FE", "TST ARCHIVE", "TLG ARCHIVE" },
                      ""        , 2 * width, 20, Color.cyan,   Color.black  ), this.grid(grid, 0, 2, 2));
        this.add(label( ""               ,     width, 20, Color.cyan,    Color.black  ), this.grid(grid, 2, 1, 2));
        this.add(label( fe               , 12 * width, 20, Color.green,   Color.black  ), this.grid(grid, 3, 12,2));
        // The tick field is created under the name "Tick" so that update() can find it and change
        // only its text.
        this.add(field( "Tick", tick, "" ,     width, 20, Color.green,   Color.black  ), this.grid(grid,15, 1, 2));
        this.add(label( " Sec(s)"        ,  2 * width, 20, Color.magenta, Color.black  ), this.grid(grid,16, 2, 2));
        this.add(label( ""               ,  2 * width, 20, Color.magenta, Color.black  ), this.grid(grid,18, 2, 2));

        // This clears the flag that updateSize set before calling here.
        isResizing = false;
    }

    /** 
     * Updates the header panel with new size for widget(s). 
     *
     * @param width the new width for the widgets in this header panel
     * @param height the new height for the widgets in this header panel
     */
    public void 
    updateSize(int width, int height) 
    {
        // The same lock as update(), so a resize rebuild and a tick refresh never run on the panel
        // at once.
        synchronized (lock) {
            // This gives 20 column units per row. For example, 1400 px gives a unit of 70, which
            // is the starting value.
            lastWidth  = width  / 20;
            isResizing = true;
            setupPanel();
        }
    }

    /**
     * Method that accepts the current time and time lines settings (represented in the array
     * of short ints) and updates head panel accordingly.
     *
     * @param evt the double array that contains the time (index 0) and, from index 5 on, short ints that are encoded title values
     */
    @SuppressWarnings("unchecked")
    public void
    update(double[] evt)
    {
        synchronized (lock) {
            // The incoming values are compared with the setup in its compressed short form.
            short[]   current = compute.getSetup().compress();
            short[]   eveSets = new short[current.length];
            boolean   isDiff  = false;
    
            tick = RuleEngine.format(evt[0], 2);
    
            // evt must hold at least current.length + 5 values. Index 0 is the time, and indexes 1
            // to 4 are not read here.
            for (int i = 0; i < eveSets.length; i++) {
                eveSets[i] = (short)evt[i+5];
            }
    
            // The loop has an empty body. It stops at the first mismatching index, or runs to the
            // end when all values match.
            for (int i = 0; !isDiff && i < eveSets.length; isDiff = current[i] != eveSets[i], i++)
                ;
            if (isDiff) {
                // The new setup is stored before the rebuild because setupPanel reads everything
                // from compute.getSetup().
                compute.setSetup(eveSets);
                setupPanel();
                revalidate();
            }
            else {
                // When the setup is unchanged, only the tick text is refreshed and no rebuild
                // happens.
                if (get("Tick") != null) ((JTextField)get("Tick")).setText(tick);
            }
        }
    }
    
    /**
     * Helper method used for length (TOD length display in seconds)
     *
     * @param ticks the integer length in ticks
     * @param digits the number of digits to format with
     * @return the string representation of time in seconds as per tick given input argument
     */
    private String 
    len(int ticks, int digits) 
    {
        // There are 15 ticks per second, so 30 ticks is shown as 2 seconds.
        return RuleEngine.format((double)ticks/15.0, digits);
    }

    /**
     * The action listener covers actions on the header panel. Here an action on the combo box
     * that controls front end source -- the current timing source (TST, TST ARCHIVE, TLG FE or
     * TLG ARCHIVE). 
     *
     * @param evt the action event generated by return from the combo box (timing source)
     * @see JComboBox
     */
    private void 
    action(ActionEvent evt) 
    {
        Object obj = evt.getSource();
        // Only combo box events are handled. The selected index follows the order of the source
        // names in row 2, so 0 means "TST FE" and 3 means "TLG ARCHIVE".
        if (obj instanceof JComboBox)
            global("SwitchFE:" + ((JComboBox)obj).getSelectedIndex());
    }
}
