/*
 * Hosts the FSM diagram in one Swing component and listens for emulator events. A DisplayManager
 * built on this component adds the diagram pieces as its children and paints the transition lines
 * from paintComponent. Each callback updates the display and repaints, then passes the same event
 * to an optional wrapped listener. Display failures are discarded, so the event is still passed
 * on.
 */
package gov.velvetro.controls.applications.fsm.client.components;

import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

public class FsmComponent extends BaseComponent implements FsmClientInterface
{
    /**
     * Receives every event after the display has handled it; null with the two-argument
     * constructor.
     */
    private FsmClientInterface simulation;
    private final DisplayManager displayManager;

    public FsmComponent(JobManagerBase jobManager, FsmDisplay display)
    {
        super();
        displayManager = new DisplayManager(jobManager, this, display);
        setup();
    }

    public FsmComponent(FsmClientInterface simulation, JobManagerBase jobManager, FsmDisplay display)
    {
        super();
        this.simulation = simulation;
        displayManager = new DisplayManager(jobManager, this, display);
        setup();
    }

    /**
     * Adds the pieces as children in the starting mode 1 and sizes this component to cover all of
     * them.
     */
    private void setup()
    {
        displayManager.setupDisplay();
        setSize(displayManager.getDimension());
        this.validate();
        this.repaint();
    }

    public void paintComponent(Graphics component)
    {
        super.paintComponent(component);
        // Transition lines and arrows are drawn here, after the default painting; drawDisplay also
        // calls each piece's draw with this graphics.
        displayManager.drawDisplay(component);
    }

    @Override
    public void fsmStarted(int state)
    {
        try
        {
            // On start the diagram leaves edit mode, and setupDisplay must follow setMode so
            // connectors come off the panel; states can then no longer be dragged.
            displayManager.setMode(2);
            displayManager.setupDisplay();
            displayManager.transition(-1, state);
            this.repaint();
        }
        catch (Exception e)
        {
        }
        if (simulation != null) simulation.fsmStarted(state);
    }

    @Override
    public void fsmTransition(int last, int state)
    {
        try
        {
            displayManager.transition(last, state);
            this.repaint();
        }
        catch (Exception e)
        {
        }
        if (simulation != null) simulation.fsmTransition(last, state);
    }

    @Override
    public void fsmStatistics(FsmStatistics stats)
    {
        try
        {
            displayManager.errorCheck(stats);
            this.repaint();
        }
        catch (Exception e)
        {
        }
        if (simulation != null) simulation.fsmStatistics(stats);
    }

    @Override
    public void fsmOutput(String id, MatrixData vector)
    {
        try
        {
            displayManager.output(id, vector);
            this.repaint();
        }
        catch (Exception e)
        {
        }
        if (simulation != null) simulation.fsmOutput(id, vector);
    }

    @Override
    public void fsmEnded(int state)
    {
        try
        {
            // Marks the final state as current; this callback does not request a repaint.
            displayManager.transition(-1, state);
        }
        catch (Exception e)
        {
        }
        if (simulation != null) simulation.fsmEnded(state);
    }

    /**
     * These BaseComponent hooks do nothing here; the child pieces do their own drawing and
     * dragging.
     */
    @Override
    public void draw(Graphics component)
    {

    }

    @Override
    public void drag(Graphics component, int x, int y)
    {

    }

    @Override
    public void pressed(MouseEvent event)
    {

    }

    @Override
    public void released(int x, int y)
    {

    }

    @Override
    public void setBounds()
    {

    }
}
