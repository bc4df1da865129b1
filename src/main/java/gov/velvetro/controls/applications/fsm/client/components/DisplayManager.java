/*
 * Turns an FsmDisplay layout model into Swing pieces on a panel and paints the diagram of a
 * running state machine. Components are built from the model in one list: each state followed by
 * its transition connectors, then outputs, then inputs. setMode, setupDisplay, drawDisplay and
 * dragged all walk that list. Before building or painting, updateTransitions copies each target
 * state's bounds and its neighbors' centers into the transition models, so lines follow moved
 * boxes. Emulator events reach the model through transition, output and errorCheck, which find
 * entries through the two maps filled by setupMaps; the static createDisplay lays out a fresh
 * model from an emulator.
 */
package gov.velvetro.controls.applications.fsm.client.components;

import gov.velvetro.controls.applications.fsm.client.components.input.InputComponent;
import gov.velvetro.controls.applications.fsm.client.components.output.OutputComponent;
import gov.velvetro.controls.applications.fsm.client.components.state.StateComponent;
import gov.velvetro.controls.applications.fsm.client.components.transition.ConnectorComponent;
import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.client.display.input.FsmInputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.output.FsmOutputDisplay;
import gov.velvetro.controls.applications.fsm.client.display.state.FsmStateDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmConnectorDisplay;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmTransitionDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmClientSource;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmClientDestination;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmOutput;
import gov.velvetro.controls.applications.fsm.emulator.output.FsmPrintoutDestination;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class DisplayManager
{
    /**
     * Default box sizes in pixels used by createDisplay; the connector size also sizes the arrow's
     * source box in drawTransitions, and DEFAULT_SEPARATION is the margin getDimension adds past
     * the farthest box.
     */
    public static final int DEFAULT_STATE_WIDTH = 80;
    public static final int DEFAULT_STATE_HEIGHT = 20;
    public static final int DEFAULT_OUTPUT_WIDTH = 100;
    public static final int DEFAULT_OUTPUT_HEIGHT = 60;
    public static final int DEFAULT_INPUT_WIDTH = 100;
    public static final int DEFAULT_INPUT_HEIGHT = 50;
    public static final int DEFAULT_CONNECTOR_WIDTH = 10;
    public static final int DEFAULT_CONNECTOR_HEIGHT = 10;
    public static final int DEFAULT_SEPARATION = 20;
    // in mode 1 components can be dragged and connectors are shown
    private int mode = 1;
    /**
     * Keyed by each state's position in display.getStates() as a decimal string ("0", "1", ...),
     * the same index that transition and errorCheck receive; keys follow list order, not the
     * state's ID.
     */
    private HashMap<String, FsmStateDisplay> stateMap;
    /**
     * Keyed by each output's ID, which output looks up by the id it is given; a later output with
     * the same ID replaces the earlier entry.
     */
    private HashMap<String, FsmOutputDisplay> outputMap;
    /**
     * The order here (state, its connectors, ..., outputs, inputs) is the order pieces are added
     * to the panel and drawn.
     */
    private List<BaseComponent> components;
    /**
     * Handed to every component built; null when the three-argument constructor is used.
     */
    private final AbstractAction action;
    private final JComponent panelDisplay;
    private final FsmDisplay display;
    private final JobManagerBase jobManager;

    /**
     * Builds components and maps at once, so display must already hold its states, outputs and
     * inputs, and every transition's target index must name an existing state.
     */
    public DisplayManager(JobManagerBase jobManager, JComponent panelDisplay, FsmDisplay display)
    {
        this.jobManager = jobManager;
        this.panelDisplay = panelDisplay;
        this.display = display;
        this.action = null;
        components = createComponents();
        setupMaps();
    }

    /**
     * Same as the other constructor, but every component also receives action.
     */
    public DisplayManager(JobManagerBase jobManager, JComponent panelDisplay, FsmDisplay display, AbstractAction action)
    {
        this.jobManager = jobManager;
        this.panelDisplay = panelDisplay;
        this.display = display;
        this.action = action;
        components = createComponents();
        setupMaps();
    }

    /**
     * Rebuilds components and maps from the current display; the new components take the current
     * mode and reach the panel only after setupDisplay runs.
     */
    public void setupComponents()
    {
        components = createComponents();
        setupMaps();
    }

    /**
     * Refills both maps from scratch, so entries for removed displays do not linger.
     */
    private void setupMaps()
    {
        stateMap = new HashMap<String, FsmStateDisplay>();
        outputMap = new HashMap<String, FsmOutputDisplay>();
        // index counts position in the state list, so key "2" is the third state.
        int index = 0;
        Iterator<FsmStateDisplay> iter1 = display.getStates().iterator();
        while (iter1.hasNext())
        {
            FsmStateDisplay item = iter1.next();
            stateMap.put("" + (index++), item);
        }
        Iterator<FsmOutputDisplay> iter2 = display.getOutputs().iterator();
        while (iter2.hasNext())
        {
            FsmOutputDisplay item = iter2.next();
            outputMap.put(item.getID(), item);
        }
        Iterator<FsmInputDisplay> iter3 = display.getInputs().iterator();
        while (iter3.hasNext())
        {
            FsmInputDisplay item = iter3.next();
            // Each input display receives the job manager every time the maps are rebuilt.
            item.setJobManager(jobManager);
        }
    }

    /**
     * Components take the mode and action current at creation; setMode changes them later.
     */
    private List<BaseComponent> createComponents()
    {
        List<BaseComponent> components = new LinkedList<>();
        // Connector from/to points and last flags are refreshed first, so the connector models are
        // current when components are made from them.
        updateTransitions();
        Iterator<FsmStateDisplay> iter = display.getStates().iterator();
        while (iter.hasNext())
        {
            FsmStateDisplay state = iter.next();
            components.add(new StateComponent(mode, state, action));
            Iterator<FsmTransitionDisplay> trnIter = state.getTransitions().iterator();
            while (trnIter.hasNext())
            {
                FsmTransitionDisplay trn = trnIter.next();
                Iterator<FsmConnectorDisplay> iter1 = trn.getConnectors().iterator();
                while (iter1.hasNext())
                {
                    FsmConnectorDisplay item = iter1.next();
                    // Connectors follow their owning state in the list, in transition order.
                    components.add(new ConnectorComponent(mode, item, action));
                }
            }
        }
        Iterator<FsmOutputDisplay> iter2 = display.getOutputs().iterator();
        while (iter2.hasNext())
        {
            FsmOutputDisplay item = iter2.next();
            components.add(new OutputComponent(mode, item, action));
        }
        Iterator<FsmInputDisplay> iter3 = display.getInputs().iterator();
        while (iter3.hasNext())
        {
            FsmInputDisplay item = iter3.next();
            components.add(new InputComponent(mode, item, action));
        }
        return (components);
    }

    /**
     * Only updates the stored mode and each component's mode field; panel children and listeners
     * are untouched, so setupDisplay must run afterwards for connectors to leave or join the
     * panel.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        Iterator<BaseComponent> iter = components.iterator();
        while (iter.hasNext())
        {
            BaseComponent item = iter.next();
            item.mode = mode;
        }
    }

    /**
     * Clears the panel and re-adds components: in mode 1 each one gets a drag listener, and
     * outside it connectors are left off. Listeners added in mode 1 stay on the components after a
     * mode change, which is why dragged checks mode itself.
     */
    public void setupDisplay()
    {
        panelDisplay.removeAll();
        Iterator<BaseComponent> iter = components.iterator();
        while (iter.hasNext())
        {
            BaseComponent item = iter.next();
            if (mode == 1)
            {
                item.addMouseMotionListener(new MouseMotionAdapter()
                {
                    public void mouseDragged(MouseEvent event)
                    {
                        dragged(event);
                    }
                });
            }
            if (mode != 1)
            {
                if (item instanceof ConnectorComponent) continue;
            }
            panelDisplay.add(item);
        }
    }

    public void drawDisplay(Graphics component)
    {
        // Lines are drawn before the pieces so the boxes paint over them; outside mode 1
        // connectors are skipped, leaving just the lines.
        drawTransitions(component);
        Iterator<BaseComponent> iter = components.iterator();
        while (iter.hasNext())
        {
            BaseComponent item = iter.next();
            if (mode != 1)
            {
                if (item instanceof ConnectorComponent) continue;
            }
            item.draw(component);
        }
    }

    /**
     * Event coordinates are relative to the dragged component, so its own x and y are added to
     * give panel coordinates before drag is called.
     */
    private void dragged(MouseEvent event)
    {
        try
        {
            BaseComponent source = (BaseComponent)event.getSource();
            // Outside mode 1 state boxes stay put, while other pieces still move.
            if (mode != 1)
            {
                if (source instanceof StateComponent) return;
            }
            source.isAnyDragged = true;
            source.drag(panelDisplay.getGraphics(), source.getX() + event.getX(), source.getY() + event.getY());
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        panelDisplay.repaint();
    }

    /**
     * Draws each transition as a polyline from its source state's center through each connector
     * center to the target box's center, then a green arrow on the last segment. updateTransitions
     * runs first so the target box matches the end state's current place.
     */
    private void drawTransitions(Graphics g)
    {
        updateTransitions();
        Iterator<FsmStateDisplay> iter = display.getStates().iterator();
        while (iter.hasNext())
        {
            FsmStateDisplay state = iter.next();
            Iterator<FsmTransitionDisplay> trnIter = state.getTransitions().iterator();
            while (trnIter.hasNext())
            {
                FsmTransitionDisplay trn = trnIter.next();
                // Integer division rounds odd sizes down, so centers can sit half a pixel left or
                // up.
                int sourceX = state.xStart() + state.width() / 2;
                int sourceY = state.yStart() + state.height() / 2;
                Iterator<FsmConnectorDisplay> iter1 = trn.getConnectors().iterator();
                while (iter1.hasNext())
                {
                    FsmConnectorDisplay item = iter1.next();
                    int currentX = item.xStart() + item.width() / 2;
                    int currentY = item.yStart() + item.height() / 2;
                    g.drawLine(sourceX, sourceY, currentX, currentY);
                    sourceX = currentX;
                    sourceY = currentY;
                }
                int xEnd = trn.xStart() + trn.width() / 2;
                int yEnd = trn.yStart() + trn.height() / 2;
                // r[0] is a connector-size box with its corner at the last point and r[1] the
                // target box; the arrow uses their centers.
                Rectangle[] r = new Rectangle[2];
                r[0] = new Rectangle(sourceX, sourceY, DEFAULT_CONNECTOR_WIDTH, DEFAULT_CONNECTOR_HEIGHT);
                r[1] = new Rectangle(trn.xStart(), trn.yStart(), trn.width(), trn.height());
                g.drawLine(sourceX, sourceY, xEnd, yEnd);
                drawTransitionArrow(g, Color.green, r);
            }
        }
    }

    /**
     * Places an arrowhead on the line between the centers of r[0] and r[1], pulled back from the
     * target center so its tip lands near the target's edge. th[0] is the line's angle, and th[1]
     * = atan2(-dx, -dy) is the rotation drawArrow needs to point the tip along it.
     */
    private void drawTransitionArrow(Graphics g, Color color, Rectangle[] r)
    {
        double[] x = {r[0].x + r[0].width / 2, r[1].x + r[1].width / 2};
        double[] y = {r[0].y + r[0].height / 2, r[1].y + r[1].height / 2};
        double[] d = {x[1] - x[0], y[1] - y[0]};
        double[] th = {atan2(d[1], d[0]), atan2(-d[0], -d[1])};
        // The line counts as vertical when its angle is within 45 degrees of straight up or down.
        boolean verticalLine = ((th[0] > Math.PI / 4.0 && th[0] < 3.0 * Math.PI / 4.0) || (th[0] > -3.0 * Math.PI / 4.0 && th[0] < -Math.PI / 4.0));
        double arrowSize = 3;
        // For a box wider than tall, steep lines pull back by its height and flat ones by its
        // width.
        double targetDim = verticalLine ? min(r[1].width, r[1].height) : max(r[1].width, r[1].height);
        // Example: centers (0,0) and (200,0) with an 80x20 target give a flat line, targetDim 80,
        // D = 200 - (80 + 12) / 2 = 154, so C = (154, 0).
        double D = sqrt((x[1] - x[0])*(x[1] - x[0]) + (y[1] - y[0])*(y[1] - y[0])) - (targetDim + 4 * arrowSize) / 2;
        double Cx = x[0] + D * cos(th[0]);
        double Cy = y[0] + D * sin(th[0]);
        // The caller's color is saved here and restored after the arrow is filled.
        Color paint = g.getColor();
        g.setColor(color);
        // Half-width 3 and height 6: in the example th[1] is -pi/2, giving the triangle (154,-3),
        // (160,0), (154,3), with its tip on the target's left edge at x 160.
        drawArrow(g, Cx, Cy, arrowSize , 2 * arrowSize, th[1]);
        g.setColor(paint);
    }

    /**
     * Fills a triangle whose base is centered on (Cx, Cy) with half-width d and whose apex lies h
     * away; th turns the shape, and corners are truncated to ints.
     */
    private void drawArrow(Graphics component, double Cx, double Cy, double d, double h, double th)
    {
        Graphics2D g = (Graphics2D)component;
        double Ax[][] = {{Cx - d * cos(th), Cy + d * sin(th)},
                {Cx - h * sin(th), Cy - h * cos(th)},
                {Cx + d * cos(th), Cy - d * sin(th)}};
        int[] x = {(int)Ax[0][0], (int)Ax[1][0], (int)Ax[2][0]};
        int[] y = {(int)Ax[0][1], (int)Ax[1][1], (int)Ax[2][1]};
        g.fillPolygon(x, y, 3);
    }

    /**
     * For each transition, copies the target state's bounds into the transition and gives each
     * connector its neighbors' centers. from is the previous connector or the source state, to is
     * the next connector or the target state, and the final connector is flagged. The target comes
     * from display.getStates().get(trn.getTo()), so a target index outside the list throws.
     */
    private void updateTransitions()
    {
        Iterator<FsmStateDisplay> iter = display.getStates().iterator();
        while (iter.hasNext())
        {
            FsmStateDisplay state = iter.next();
            Iterator<FsmTransitionDisplay> trnIter = state.getTransitions().iterator();
            while (trnIter.hasNext())
            {
                FsmTransitionDisplay trn = trnIter.next();
                List<FsmConnectorDisplay> connectors = trn.getConnectors();
                FsmStateDisplay endState = display.getStates().get(trn.getTo());
                int index = 0;
                int nmax = connectors.size();
                trn.setXstart(endState.xStart());
                trn.setYstart(endState.yStart());
                trn.setWidth(endState.width());
                trn.setHeight(endState.height());
                Iterator<FsmConnectorDisplay> iter1 = trn.getConnectors().iterator();
                while (iter1.hasNext())
                {
                    FsmConnectorDisplay item = iter1.next();
                    // Example: with two connectors, index 0 runs from the source center to
                    // connector 1's center, and index 1 from connector 0's center to the target
                    // center.
                    int[] from = {index == 0 ? state.xStart() + state.width() / 2 : connectors.get(index - 1).xStart() + connectors.get(index - 1).width() / 2, index == 0 ? state.yStart() +
                            state.height() / 2 : connectors.get(index - 1).yStart() + connectors.get(index - 1).height() / 2};
                    int[] to = {index == nmax - 1 ? endState.xStart() + endState.width() / 2 : connectors.get(index + 1).xStart() + connectors.get(index + 1).width() / 2, index == nmax - 1 ?
                            endState.yStart() + endState.height() / 2 : connectors.get(index + 1).yStart() + connectors.get(index + 1).height() / 2};
                    item.setFrom(from);
                    item.setTo(to);
                    item.setLast(index == nmax - 1);
                    ++index;
                }
            }
        }
    }

    /**
     * Grows the stored display size to reach past the right and bottom edge of every state,
     * connector, output and input by DEFAULT_SEPARATION; the result is never smaller than
     * display.width() by display.height(). Example: a state at x 420 with width 80 needs width at
     * least 520.
     */
    public Dimension getDimension()
    {
        int newWidth = display.width();
        int newHeight = display.height();
        Iterator<FsmStateDisplay> iter = display.getStates().iterator();
        while (iter.hasNext())
        {
            FsmStateDisplay state = iter.next();
            newWidth = max(newWidth, state.xStart() + state.width() + DEFAULT_SEPARATION);
            newHeight = max(newHeight, state.yStart() + state.height() + DEFAULT_SEPARATION);
            Iterator<FsmTransitionDisplay> trnIter = state.getTransitions().iterator();
            while (trnIter.hasNext())
            {
                FsmTransitionDisplay trn = trnIter.next();
                Iterator<FsmConnectorDisplay> iter1 = trn.getConnectors().iterator();
                while (iter1.hasNext())
                {
                    FsmConnectorDisplay item = iter1.next();
                    newWidth = max(newWidth, item.xStart() + item.width() + DEFAULT_SEPARATION);
                    newHeight = max(newHeight, item.yStart() + item.height() + DEFAULT_SEPARATION);
                }
            }
        }
        Iterator<FsmOutputDisplay> iter1 = display.getOutputs().iterator();
        while (iter1.hasNext())
        {
            FsmOutputDisplay output = iter1.next();
            newWidth = max(newWidth, output.xStart() + output.width() + DEFAULT_SEPARATION);
            newHeight = max(newHeight, output.yStart() + output.height() + DEFAULT_SEPARATION);
        }
        Iterator<FsmInputDisplay> iter2 = display.getInputs().iterator();
        while (iter2.hasNext())
        {
            FsmInputDisplay input = iter2.next();
            newWidth = max(newWidth, input.xStart() + input.width() + DEFAULT_SEPARATION);
            newHeight = max(newHeight, input.yStart() + input.height() + DEFAULT_SEPARATION);
        }
        return (new Dimension(newWidth, newHeight));
    }

    /**
     * Sets the current flag only on the state whose key equals state and clears it on all others;
     * with no matching key, every state ends up cleared.
     */
    public void transition(int last, int state) throws Exception
    {
        try
        {
            Iterator<String> iter = stateMap.keySet().iterator();
            while (iter.hasNext())
            {
                String key = iter.next();
                FsmStateDisplay item = stateMap.get(key);
                boolean flag = key.equals("" + state);
                item.setCurrent(flag);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Shows an emulator output. StringData is checked first and shown as text, so it goes to its
     * box even for a Printout id; other ids starting with Printout go to standard output; anything
     * else is shown as a matrix. An id with no box in outputMap throws a NullPointerException to
     * the caller.
     */
    public void output(String id, MatrixData vector) throws Exception
    {
        try
        {
            if (vector instanceof StringData)
            {
                FsmOutputDisplay display = outputMap.get(id);
                display.setDisplay(((StringData)vector).toString());
            }
            else if (id.startsWith("Printout"))
            {
                System.out.println(FsmPrintoutDestination.prettyPrint(vector));
            }
            else
            {
                // Treats data() as row-major with one running index: each element gets a leading
                // space, and rows are joined by newlines with none after the last, so a 2x2 of a,
                // b, c, d becomes " a b\n c d".
                StringBuilder sb = new StringBuilder();
                int index = 0;
                for(int i=0; i<vector.nRows(); ++i)
                {
                    for(int j=0; j<vector.nCols(); ++j)
                    {
                        sb.append(" ").append(vector.data()[index++]);
                    }
                    if(i < vector.nRows() - 1) sb.append("\n");
                }

                FsmOutputDisplay display = outputMap.get(id);
                display.setDisplay(sb.toString());
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Applies a statistics report to one state. The state index is element 2 of
     * FsmUtilities.resolve on each output id, and the last output's value wins; error and text
     * come from the last output with a nonzero error, or stay 0 and empty if none has one. An
     * empty report changes nothing.
     */
    public void errorCheck(FsmStatistics stats) throws Exception
    {
        try
        {
            int state = 0;
            int error = 0;
            String errtext = "";
            Iterator<FsmStatistics.Output> iter = stats.getOutputs().iterator();
            while (iter.hasNext())
            {
                FsmStatistics.Output item = iter.next();
                int outputs[] = FsmUtilities.resolve(item.id);
                state = outputs[2];
                if (item.error != 0)
                {
                    error = item.error;
                    errtext = item.errorText;
                }
            }
            if (!stats.getOutputs().isEmpty())
            {
                // The index is looked up as a string key, so it must be a position in the state
                // list.
                FsmStateDisplay display = stateMap.get("" + state);
                display.setError(error, errtext);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Create the FsmDisplay layout from the FSM model.
     */
    public static FsmDisplay createDisplay(FsmEmulator fsm, int dimX, int dimY)
    {
        // States form a grid from (20, 20), 100 pixels apart across and 40 down; a row wraps once
        // a state has been placed past maxDX - spanX. Example: dimX 600 gives maxDX 460, so states
        // sit at x 20, 120, 220, 320, 420 and the next starts a new row.
        final int minSepX = 20;
        final int minSepY = 20;
        final int spanX = 100;
        final int spanY = minSepY + DEFAULT_STATE_HEIGHT;
        final int maxDX = dimX - 2 * minSepX - spanX;
        int arrayX = minSepX;
        int arrayY = minSepY;
        int mapY = 0;
        FsmDisplay display = new FsmDisplay();
        // Each element of the first query result is cast to FsmOutput and each of the second to
        // FsmInput below.
        List<FsmBase> output = FsmUtilities.query(fsm, 64);
        List<FsmBase> input = FsmUtilities.query(fsm, 256);
        display.setWidth(dimX);
        display.setHeight(dimY);
        for(int is=0; is<fsm.getNstates(); ++is)
        {
            // After the loop mapY holds the y of the last state row, so inputs can go one row
            // below it.
            mapY = arrayY;
            FsmStateDisplay fsmState = new FsmStateDisplay("State:" + is, arrayX, arrayY, DEFAULT_STATE_WIDTH, DEFAULT_STATE_HEIGHT);
            display.getStates().add(fsmState);
            // The list index, counting from 0, forms the state's ID, while the shown name counts
            // from 1; entrance and exit flags come from the emulator.
            display.getStates().get(is).setName("State " + (is + 1));
            display.getStates().get(is).setStartStop(is == fsm.getEntrance(), is == fsm.getExit());
            if (arrayX > maxDX - spanX)
            {
                arrayX = minSepX;
                arrayY += spanY;
            }
            else
            {
                arrayX += spanX;
            }
        }
        // Holds "from:to" keys so that several emulator transitions between the same pair of
        // states get one drawn transition.
        List<String> transitions = new LinkedList<String>();
        for(int is=0; is<fsm.getNstates(); ++is)
        {
            FsmStateDisplay chainedState = display.getStates().get(is);
            for(int it=0; it< fsm.getStates().get(is).getNtransitions(); ++it)
            {
                int nextState = fsm.getStates().get(is).getTransitions().get(it).getNextState();
                FsmStateDisplay endState = display.getStates().get(nextState);
                FsmTransitionDisplay transition = new FsmTransitionDisplay(is, nextState);
                if(!transitions.contains(is + ":" + nextState))
                {
                    transitions.add(is + ":" + nextState);
                    // The single connector sits at the midpoint of the two state centers, e.g.
                    // centers (60,30) and (160,30) give (110,30); a self-transition puts it on the
                    // state's own center.
                    float chainedPoint[] = {chainedState.xStart() + chainedState.width()/2, chainedState.yStart() + chainedState.height()/2};
                    float endPoint[] = {endState.xStart() + endState.width()/2, endState.yStart() + endState.height()/2};
                    float slope = endPoint[0] == chainedPoint[0] ? 0 : (endPoint[1] - chainedPoint[1])/(endPoint[0] - chainedPoint[0]);
                    float intermediatePoint[] = {(chainedPoint[0] + endPoint[0])/2, (chainedPoint[1] + endPoint[1])/2};
                    transition.getConnectors().add(new FsmConnectorDisplay("Connector:" + is + ":" + nextState + ":" + 0, (int)intermediatePoint[0], (int)intermediatePoint[1], DEFAULT_CONNECTOR_WIDTH, DEFAULT_CONNECTOR_HEIGHT));
                    chainedState.getTransitions().add(transition);
                }
            }
        }
        // Outputs form a column at x = maxDX, 80 pixels apart, with one box per distinct client
        // destination name; other destination types get no box.
        int outputX = maxDX;
        int outputY = minSepY;
        HashMap<String, String> destMap = new HashMap<>();
        for(FsmBase base : output)
        {
            FsmOutput item = (FsmOutput)base;
            if(item.getDestination() instanceof FsmClientDestination)
            {
                FsmClientDestination destination = (FsmClientDestination)item.getDestination();
                if(!destMap.containsKey(destination.getName()))
                {
                    destMap.put(destination.getName(), "contains");
                    display.getOutputs().add(new FsmOutputDisplay("" + destination.getName(), outputX, outputY, DEFAULT_OUTPUT_WIDTH, DEFAULT_OUTPUT_HEIGHT));
                    outputY += minSepY + DEFAULT_OUTPUT_HEIGHT;
                }
            }
        }
        // Inputs form a row one state row below the last, 120 pixels apart, one box per distinct
        // client source name; destMap is cleared so names seen among outputs do not block inputs.
        arrayX = minSepX;
        arrayY = mapY + minSepY + DEFAULT_STATE_HEIGHT;
        destMap.clear();
        for(FsmBase base : input)
        {
            FsmInput item = (FsmInput)base;
            if(item.getSource() instanceof FsmClientSource)
            {
                FsmClientSource source = (FsmClientSource)item.getSource();
                if(!destMap.containsKey(source.getName()))
                {
                    destMap.put(source.getName(), "contains");
                    display.getInputs().add(new FsmInputDisplay("" + source.getName(), arrayX, arrayY, DEFAULT_INPUT_WIDTH, DEFAULT_INPUT_HEIGHT));
                    arrayX += minSepX + DEFAULT_INPUT_WIDTH;
                }
            }
        }
        return(display);
    }
}
