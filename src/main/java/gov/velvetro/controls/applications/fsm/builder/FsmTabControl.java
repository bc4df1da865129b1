/*
 * Manages the tabbed pane of FSM editing panels, keyed by string ids. addTab either refocuses an
 * existing tab or builds a Trace, Simulation, State, Output or Input panel from the id prefix.
 * Input and Output tabs are recorded as children of the tab that was selected when they opened.
 * removeTab closes a tab and all its descendants, refreshes their parents, removes them from the
 * pane and all three maps, and then prunes the dependency lists of ids that are no longer open.
 */
package gov.velvetro.controls.applications.fsm.builder;

import gov.velvetro.controls.applications.fsm.builder.components.BasePanel;
import gov.velvetro.controls.applications.fsm.builder.components.InputPanel;
import gov.velvetro.controls.applications.fsm.builder.components.OutputPanel;
import gov.velvetro.controls.applications.fsm.builder.components.SimulationPanel;
import gov.velvetro.controls.applications.fsm.builder.components.StatePanel;
import gov.velvetro.controls.applications.fsm.builder.components.TracePanel;
import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class FsmTabControl
{
    /**
     * Maps a parent tab id to the child ids opened from it. Duplicates are kept in insertion
     * order.
     */
    private final HashMap<String, List<String>> dependancy = new HashMap<String, List<String>>();
    private final HashMap<String, BasePanel> panels = new HashMap<String, BasePanel>();
    /**
     * Maps each open id to {"", id, tab label, panel}. Its keys are the set of open tabs that
     * removeTab prunes against.
     */
    private final HashMap<String, Object[]> map = new HashMap<String, Object[]>();
    private final JTabbedPane pane;
    private final SourceManager sourceManager;
    private final DestinationManager destinationManager;

    public FsmTabControl( JTabbedPane pane, SourceManager sourceManager, DestinationManager destinationManager )
    {
        this.pane = pane;
        this.sourceManager = sourceManager;
        this.destinationManager = destinationManager;
    }


    /**
     * For an id that is already open, its panel's close() is called and the tab is selected again,
     * with no new tab. Otherwise the panel type comes from the id prefix, and the tab label and
     * tooltip are set per type.
     */
    public void addTab( String id, FsmEmulator emulator, FsmDisplay display, AbstractAction action )
    {
        if ( map.containsKey( id ) )
        {
            Object[] obj = map.get( id );
            ((BasePanel) obj[3]).close();
            try { this.pane.setSelectedComponent( (JPanel) obj[3] ); } catch ( Exception e ) {  }
        }
        else
        {
            Object[] obj = new Object[]{ "", id, null, null };
            String title = "";
            // Example: "State:3" gives [3, 0], so the tooltip reads "State 4" and the label is the
            // name of state 3.
            int[] indices = indices( id );
            if ( id.startsWith( "Trace" ) )
            {
                title = "Trace ";
                obj[2] = title;
                obj[3] = new TracePanel( emulator, display, action );
                panels.put( id, ((BasePanel) obj[3]) );
            }
            else if ( id.startsWith( "Simulation" ) )
            {
                title = "Simulation ";
                obj[2] = title;
                obj[3] = new SimulationPanel( emulator, display, action );
                panels.put( id, ((BasePanel) obj[3]) );
            }
            else if ( id.startsWith( "State" ) )
            {
                title = "State " + (indices[0] + 1);
                obj[2] = display.getStates().get( indices[0] ).getName();
                obj[3] = new StatePanel( emulator, display, indices[0], this.sourceManager, this.destinationManager, action );                
                ((BasePanel) obj[3]).id = id;
                panels.put( id, ((BasePanel) obj[3]) );
            }
            else if ( id.startsWith( "Output" ) )
            {
                // The third ";" field names the output looked up in the emulator. The parent is
                // the id of the selected tab, read before the private addTab selects the new one;
                // in the reverse order the new tab would be recorded as its own parent.
                FsmOutput out = (FsmOutput) FsmUtilities.getBase( emulator, id.split( ";" )[2] );
                title = "Output " + out.toString();
                obj[2] = out.toString();
                obj[3] = new OutputPanel( emulator, out, this.sourceManager, this.destinationManager, action );                
                ((BasePanel) obj[3]).id = id;                
                panels.put( id, ((BasePanel) obj[3]) );
                add( ( ((BasePanel) this.pane.getSelectedComponent() ).id ), id );
            }
            else if ( id.startsWith( "Input" ) )
            {
                FsmInput in = (FsmInput) FsmUtilities.getBase( emulator, id.split( ";" )[2] );
                title = "Input " + in.toString();
                obj[2] = in.toString();
                obj[3] = new InputPanel( in, this.sourceManager );                
                ((BasePanel) obj[3]).id = id;
                panels.put( id, ((BasePanel) obj[3]) );
                add( ( ((BasePanel) this.pane.getSelectedComponent() ).id ), id );
            }
            addTab( id, title, obj, action );
        }
    }

    /**
     * The id is stored in map before the tab appears. After selecting the tab, its header is
     * replaced by an FsmTab carrying the id and the action. A failure here is swallowed, leaving
     * the default header.
     */
    private void addTab( String id, String title, Object[] obj, AbstractAction action )
    {
        this.map.put( id, obj );
        this.pane.addTab( (String) obj[2], null, (JPanel) obj[3], title );
        try
        {
            this.pane.setSelectedComponent( (JPanel) obj[3] );
            int index = this.pane.indexOfComponent( (JPanel) obj[3] );
            if ( index != -1 ) { this.pane.setTabComponentAt( index, new FsmTab( id, (String) obj[2], action ) ); }
        }
        catch ( Exception e ) { }
    }

    /**
     * closeDependancy closes descendants before the tab itself. refreshSource runs while parent
     * lists still name this id. removeDependancy then removes the panels, and the loop trims every
     * list to ids still in map and drops lists left empty.
     */
    public void removeTab( String id )
    {
        closeDependancy( id );
        refreshSource( id );
        removeDependancy( id );
        for ( Iterator<List<String>> it = dependancy.values().iterator(); it.hasNext(); )
        {
            List<String> list = it.next();
            list.retainAll( map.keySet() );
            if ( list.isEmpty() ) { it.remove(); }
        }
    }

    /**
     * Keys are copied first because removeTab changes map. The contains check skips children
     * already removed with their parent. Example: removing parent A also removes child B, so B is
     * skipped.
     */
    public void removeAll()
    {
        List<String> list = new LinkedList<String>();
        for ( String key : this.map.keySet() ) { list.add( key ); }
        for ( String key : list ) { if ( this.map.keySet().contains( key ) ) { removeTab( key ); } }
    }
    
    /**
     * Forwards to the selected panel; when no panel is selected, or it is not a BasePanel, the
     * exception is swallowed and nothing happens.
     */
    public void setTreeLeaf( int from, int to )
    {
        try { ((BasePanel) pane.getSelectedComponent()).setTreeLeaf( from, to ); } catch ( Exception e ) {  }
    }

    /**
     * The array is sized to the number of ":" parts and filled from the front with the numeric
     * ones, so unused slots stay 0. Example: "State:3" gives [3, 0].
     */
    private int[] indices( String id )
    {
        String[] split = id.split( ":" );
        int[] indices = new int[split.length];
        int j = 0;
        for ( int i = 0; i < split.length; i++ )
        {
            try { indices[j] = Integer.parseInt( split[i].trim() ); j++; } catch ( Exception e ) {  }
        }
        return indices;
    }

    /**
     * Appends the child to the parent's list, creating the list on first use.
     */
    private void add( String key_parent, String key_child )
    {
        List<String> list = dependancy.containsKey( key_parent ) ? dependancy.get( key_parent ) : new LinkedList<String>();
        list.add( key_child );
        dependancy.put( key_parent, list );
    }

    /**
     * Depth-first: each child is closed through its own call and then in this loop, and finally
     * the parent is refreshed and closed. An id without children is simply closed. Exceptions are
     * swallowed, so a failure can stop the walk partway.
     */
    private void closeDependancy( String key_parent )
    {
        try
        {
            if ( !dependancy.containsKey( key_parent ) )
            {
                BasePanel bp = panels.get( key_parent );
                if ( bp != null )
                { bp.close(); }
                return;
            }
            List<String> list = dependancy.get( key_parent );
            for( String key_child : list )
            {
                closeDependancy( key_child );
                BasePanel bp = panels.get( key_child );
                if ( bp != null )
                {
                    bp.close();
                }
            }
            BasePanel bp = panels.get( key_parent );
            if ( bp != null )
            {
                bp.refresh();
                bp.close();
            }
        }
        catch ( Exception e ) { }
    }

    /**
     * Refreshes each parent whose list names this child, stopping at the first match within each
     * list so a parent is refreshed once.
     */
    private void refreshSource( String key_child )
    {
        for ( String key_parent : dependancy.keySet() )
        {
            List<String> list = dependancy.get( key_parent );
            for ( String key : list )
            {
                if ( key.equals( key_child ) )
                {
                    BasePanel bp = panels.get( key_parent );
                    if ( bp != null )
                    { bp.refresh(); }
                    break;
                }
            }
        }
    }

    /**
     * Same walk as closeDependancy, but each panel is taken out of the pane, map and panels. The
     * parent's own dependency entry is dropped last, and a swallowed exception can leave a partial
     * removal.
     */
    private void removeDependancy( String key_parent )
    {
        try
        {
            if ( !dependancy.containsKey( key_parent ) )
            {
                BasePanel bp = panels.get( key_parent );
                if ( bp != null )
                {
                    pane.remove( bp );
                    map.remove( key_parent );
                    panels.remove( key_parent );
                }
                return;
            }
            List<String> list = dependancy.get( key_parent );
            for( String key_child : list )
            {
                removeDependancy( key_child );
                BasePanel bp = panels.get( key_child );
                if ( bp != null )
                {
                    pane.remove( bp );
                    map.remove( key_child );
                    panels.remove( key_child );                    
                }
            }
            BasePanel bp = panels.get( key_parent );
            if ( bp != null )
            {
                pane.remove( bp );
                map.remove( key_parent );
                panels.remove( key_parent );
            }
            dependancy.remove( key_parent );
        }
        catch ( Exception e ) { }
    }
}
