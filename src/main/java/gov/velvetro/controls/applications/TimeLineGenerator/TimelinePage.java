package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
* <code>TimelinePage</code> is the "Create / Edit" or "Display" page of TimeLineGenerator
*/
public class TimelinePage extends GenericPanel
{
    private HeaderPanel header             = null;
    private JSplitPane pane                = null;
    private TimelineEditPanel edit         = null;
    private EventPanel display             = null;
    private TimelineDisplay timeline       = null;
    private int[] view                     = null;
    private ComputeThread compute          = null;
    private TabControl control             = null;

   /**
    * TimelinePage class constructor, initialized with current timeline and page view settings
    */
    public TimelinePage(TimelineDisplay _timeline,
                        int[] _view,
                        ComputeThread _compute,
                        TabControl _control,
                        AbstractAction _global)
    {
        timeline  = _timeline;
        view      = _view;
        compute   = _compute;
        control   = _control;
        global    = _global;
        setupPanel();
    }

   /**
    * setup TimelinePage panel components 
    */
    private void setupPanel()
    {
        // Called again after every reload, view, plot or activation, so old components are removed
        // and map and action are rebuilt before new subpanels register with them.
        removeAll();
        map    = new HashMap();
        action = new AbstractAction()
                     {   public void actionPerformed(ActionEvent event)
                         {   action(event);
                         }
                     };
        //
        // header on top, edit panel above and (when graph is on) display panel below
        //
        header = new HeaderPanel(compute, action);
        setupEditPanel(); 
        setupDisplayPanel(); 
        pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        pane.add(new JScrollPane(edit),"top");
        if (display != null) pane.add(new JScrollPane(display),"bottom");
        // Only set when the graph is on; otherwise the split pane holds only the edit panel.
        if (compute.isGraphOn) pane.setDividerLocation(compute.getDivider(timeline,view));
        setLayout(new BorderLayout());
        add(header,BorderLayout.NORTH);
        add(pane,BorderLayout.CENTER);
        revalidate();
        repaint();
    }

   /**
    * set up the upper (timeline edit) panel of the timeline page
    */
    private void setupEditPanel()
    {
        edit = new TimelineEditPanel(timeline, view, compute, control, action);
    }
   /**
    * set up the lower (timeline display) panel of the timeline page
    */
    private void setupDisplayPanel()
    {
        // The display panel exists only while the graph is on, so every later use of display must
        // allow null.
        display = (compute.isGraphOn) ?
            new EventPanel(timeline, compute, view, control, action) : null;
    }


   /**
    * event handler, receives actions and dispatches processing accordingly
    */
    private void action(ActionEvent event)
    {
        Object object = event.getSource();
        //
        // handle string commands
        //
        if (object instanceof String)
        {   String command    = (String)object;
            // Command form is "ReloadTimeline:<n>"; a missing or non-numeric suffix makes parseInt
            // throw. View mode is reset to 1 before reloading, so the rules below run in that
            // mode.
            if (command.startsWith("ReloadTimeline"))
            {   view[0]       = 1;
                timeline      = compute.loadTimeline(false,
                                                     compute.getSource(),
                                                     Integer.parseInt(command.split(":")[1]));
                // Rules are rerun for every desired module before the page is rebuilt from them.
                for (int i=0; i<timeline.getDesiredModule().size(); i++) 
                {    RuleEngine.compute((ModuleDisplay)timeline.getDesiredModule().get(i), view);
                }
                setupPanel();
            }
            else if (command.startsWith("SwitchFE"))
            {   global(command);
            }
            else if(command.startsWith("ViewTimeline"))
            {   String message = viewTimeline(command.split(":")[1]);
                // Reached only when viewTimeline returned an empty message; on failure the page is
                // left as it was and the message is shown.
                if (!"".equals(message)) { JOptionPane.showMessageDialog(pane, message); return; }
                setupPanel();
            }
            else if (command.startsWith("PlotTimeline"))
            {   compute.isGraphOn = command.split(":")[1].equals("1");
                // Any suffix other than "1" turns the graph off; the rebuild then adds or drops
                // the display panel.
                setupPanel();
            }
            else if (command.startsWith("SetupPanel"))
            {   for (int i=0; i<timeline.getDesiredModule().size(); i++) 
                {    RuleEngine.compute((ModuleDisplay)timeline.getDesiredModule().get(i), view);
                }
                setupPanel();
            }
            else if (command.startsWith("SaveTimeline"))
            {   // no action
            }
            else if (command.startsWith("DeleteTimeline"))
            {   // no action
            }
            else if (command.startsWith("ActivateTimeline"))
            {   String message = activateTimeline();
                // An empty message means the activation succeeded; anything else is shown to the
                // user.
                if (!"".equals(message)) JOptionPane.showMessageDialog(pane, message);
            }
        }
    }

   /**
    * update this page and its subpanels when size of window is modified
    */
    public void updateSize(int width, int height)
    {
        header.updateSize(width,height);
        edit.updateSize(width,height);
        // display is null when the graph is off.
        if (display != null) display.updateSize(width,height);
        pane.revalidate();
        pane.repaint();
    }

   /**
    * update this page and its subpanels based on new data
    */
    public void update(double[] data)
    {
        header.update(data);
        edit.update(data);
    }

   /**
    * action handler for "view" button - view timeline without activation
    */
    private String viewTimeline(String source)
    {   String message = "";
        int oldView = view[0];
        // A null exception message is returned as null, which callers treat as failure because it
        // is not "". view[0] is unchanged on a failure.
        try
        {   view[0] = Integer.parseInt(source);
            // Mode 2 refreshes from the current source before computing; mode 1 runs the rule
            // engine instead; other values only store the mode.
            if (view[0] == 2) compute.refreshCompute(compute.getSource());
            if (view[0] == 2) compute.compute(timeline);
            for (int i=0; view[0] == 1 && i<timeline.getDesiredModule().size(); i++) 
            {    RuleEngine.compute((ModuleDisplay)timeline.getDesiredModule().get(i), view);
            }
        }
        catch (Exception e)
        {   e.printStackTrace();
            view[0] = oldView;
            message = e.getMessage();
        }
        return message;
    }
   /**
    * action handler for "save" button - save timeline to database
    */
    private String saveTimeline()
    {   return Access.save(timeline, compute);
    }
   /**
    * action handler for "delete" button
    */
    private String deleteTimeline()
    {   return "";
    }
   /**
    * action handler for "activate" button - activate timeline
    */
    private String activateTimeline()
    {
        // restricted to test FE
        if (compute.getSource() != 0) return "WARNING : Activations Restricted to Test F/E";
        // in view mode 1, compute the timeline first
        String message = "";
        // In mode 1 the timeline is first computed through viewTimeline("2"), which also switches
        // view[0] to 2 when it succeeds.
        boolean doCompute = view[0] == 1;
        if (doCompute) message = viewTimeline("2");
        // if compute was ok then do activation 
        if ("".equals(message))
        {   view[7] = 0;
            // Forces the graph on so the rebuild after a successful activation shows the display
            // panel.
            compute.isGraphOn = true;
            message = Access.activate(timeline, view, false, compute);
            if ("".equals(message)) setupPanel();
        }
        return message;
    }

}
