/*
 * A row of navigation buttons (<<, <, >, >>, Remove) and an "n of m" label for the active image
 * set. Clicks only notify the registered observers, and the panel changes nothing on its own. The
 * panel's display changes only when activeImageSetUpdate reports a new index and size. That update
 * sets which buttons are enabled and what the label says.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ImageSetControlPanel extends JPanel implements IActiveImageSetObserver, ActionListener{
    public void actionPerformed(ActionEvent aEvent){
        // The event source is matched by reference against the five buttons, and events from
        // anything else are ignored.
        if(aEvent.getSource() == _nextBtn){
            for(IImageSetControlPanelObserver o : _observers)
                o.imageSetControlNext();
        }
        else if(aEvent.getSource() == _prevBtn){
            for(IImageSetControlPanelObserver o : _observers)
                o.imageSetControlPrev();
        }
        else if(aEvent.getSource() == _beginBtn){
            for(IImageSetControlPanelObserver o : _observers)
                o.imageSetControlBegin();
        }
        else if(aEvent.getSource() == _endBtn){
            for(IImageSetControlPanelObserver o : _observers)
                o.imageSetControlEnd();
        }
        else if(aEvent.getSource() == _removeBtn){
            for(IImageSetControlPanelObserver o : _observers)
                o.imageSetControlRemove();
        }
    }

    public void activeImageSetUpdate(ActiveImageSet aIS){

        // Example: size 5 at index 0 disables << and < and enables > and >>, with the label "1 of
        // 5". At index 4 the reverse holds and the label reads "5 of 5".
        _beginBtn.setEnabled(aIS.getSize() > 0 && aIS.getCurrentIndex() > 0);
        _prevBtn.setEnabled(aIS.getSize() > 0 && aIS.getCurrentIndex() > 0);
        _nextBtn.setEnabled(aIS.getSize() > 0 && aIS.getCurrentIndex() < aIS.getSize()-1);
        _endBtn.setEnabled(aIS.getSize() > 0 && aIS.getCurrentIndex() < aIS.getSize()-1);

        // Remove needs at least two images, so the last remaining image cannot be removed from
        // this panel. An empty set clears the label instead of formatting the index.
        _removeBtn.setEnabled(aIS.getSize() > 1);
        if(aIS.getSize() == 0){
            _positionLbl.setText("");
            return;
        }

        // The index is 0-based, so 1 is added for display.
        _positionLbl.setText(String.format(FORMAT, aIS.getCurrentIndex()+1, aIS.getSize()));
    }
    
    /**
     * There is no duplicate check, so an observer attached twice is notified twice per click.
     */
    public void attach(IImageSetControlPanelObserver observer){
        _observers.add(observer);
    }
    
    public ImageSetControlPanel(){
        _init();
    }
    
    private void _init(){

        _beginBtn = new JButton("<<");
        // Every button starts disabled until the first activeImageSetUpdate.
        _beginBtn.setEnabled(false);
        _beginBtn.addActionListener(this);
        
        _prevBtn = new JButton("<");
        _prevBtn.setEnabled(false);
        _prevBtn.addActionListener(this);

        _nextBtn = new JButton(">");
        _nextBtn.setEnabled(false);
        _nextBtn.addActionListener(this);

        _endBtn = new JButton(">>");
        _endBtn.setEnabled( false );
        _endBtn.addActionListener(this);
        
        _removeBtn = new JButton("Remove");
        _removeBtn.setEnabled( false );
        _removeBtn.addActionListener(this);

        _positionLbl = new JLabel("");

        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        add(_beginBtn);
        // 5-pixel rigid gaps separate the controls in the left-to-right row.
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(_prevBtn);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(_positionLbl);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(_nextBtn);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(_endBtn);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(_removeBtn);
    }
    
    private static final String FORMAT = "%d of %d";
    
    private JButton _beginBtn;
    private JButton _prevBtn;
    private JButton _nextBtn;
    private JButton _endBtn;
    private JButton _removeBtn;
    private JLabel _positionLbl;
    private ArrayList<IImageSetControlPanelObserver> _observers = new ArrayList<IImageSetControlPanelObserver>();
}
