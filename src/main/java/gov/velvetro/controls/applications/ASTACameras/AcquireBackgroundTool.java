/*
 * Wraps an "Acquire BG" button as the tool's panel component. A click calls bgAcquire on each
 * observer registered through attach, in the order they were attached. The constructor registers
 * this tool as the button's listener.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;

public class AcquireBackgroundTool extends Tool implements ActionListener {
    private ArrayList<IBackgroundToolObserver> _observers = new ArrayList<IBackgroundToolObserver>();
    private JButton _tbtn = new JButton("Acquire BG");

    public void actionPerformed(ActionEvent evt) {
        // Only clicks on this tool's own button start a background acquisition.
        if (evt.getSource() == _tbtn) {
            for (IBackgroundToolObserver o : _observers)
                o.bgAcquire();
        }
    }

    public void attach(IBackgroundToolObserver o) {
        _observers.add(o);
    }

    public AcquireBackgroundTool(ToolManager tm) {
        super(tm);

        _tbtn.setToolTipText("Acquire background image");
        _tbtn.addActionListener(this);
        
        _toolPanelComponent = _tbtn;
    }
}
