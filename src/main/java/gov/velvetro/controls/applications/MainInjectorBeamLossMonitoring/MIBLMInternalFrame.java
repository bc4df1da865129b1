/*
 * A closable, maximizable but fixed-size internal frame with a gray line border, no frame icon and
 * no focus, which hides instead of disposing when closed. It registers itself as its own component
 * listener and also implements the internal-frame listener interface. All eleven listener
 * callbacks have empty bodies, so events reach it without changing any state.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import gov.velvetro.controls.framework.swing.JControlsCheckButton;

import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class MIBLMInternalFrame
    extends JInternalFrame
    implements InternalFrameListener, ComponentListener
{
    private JControlsCheckButton    toggleVisibleButton;

    public MIBLMInternalFrame(String title)
    {
        // Zero bounds leave the frame with no visible area until a caller sets its location and
        // size.
        setBounds(0, 0, 0, 0);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        // Hiding on close keeps the frame and its contents alive, so the same instance can be
        // shown again later.
        setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        setFrameIcon(null);
        setClosable(true);
        setIconifiable(false);
        setMaximizable(true);
        setResizable(false);
        setTitle(title);
        setFocusable(false);
        addComponentListener(this);
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e)
    {
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e)
    {
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e)
    {
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e)
    {
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e)
    {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e)
    {
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e)
    {
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
    }

    @Override
    public void componentHidden(ComponentEvent e)
    {
    }
}
