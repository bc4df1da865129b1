package gov.velvetro.controls.applications.ASTACameras;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

/**
 * Counts the pixels of each new active image whose intensity is exactly 255 and shows the count in
 * a label while the toggle is selected.
 */
public class SaturationTool extends Tool
    implements IActiveImageObserver, ItemListener
{
    public SaturationTool(ToolManager ToolMgr, ActiveImage acImg) {
        super(ToolMgr);
        acImg.attach(this);
        _tbtn = new JToggleButton("Saturation");
        _tbtn.setToolTipText("Saturated pixel scanner");
        _tbtn.addItemListener(this);
        _toolPanelComponent = _tbtn;
        _dispLbl = new JLabel("");
        _displayComponent = _dispLbl;
    }
    /**
     * The Active image has been updated.  Do the work necessary to
     * get the new image analyzed and results posted
     *
     * @param acImg The active image from which the new image can be
     * found
     */
    public void activeImageUpdate(ActiveImage acImg) {
        // While deselected no scan is done, so the count keeps the value from the last scanned
        // image.
        if (!isEnabled())
            return;
        _count = 0;
        BufferedImage image = acImg.getImage().getImage();
        // Visits every pixel; the cost grows with width times height on each update.
        for (int x=0; x!=image.getWidth(); ++x)
            for (int y=0; y!=image.getHeight(); ++y) {
                int color = image.getRGB(x, y);
                int iny = ImageAnalysis.calcIntensity(color);
                if (iny==255)
                    ++_count;
            }
        _updateDisplay();
    }
    public boolean isEnabled() {
        return _tbtn.isSelected();
    }
    /**
     * An <code>ItemEvent</code> has been heard
     *
     * @param itemEvent the ItemEvent
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        // Selecting adds the count label to the tool display panel; deselecting removes it.
        if (itemEvent.getSource() == _tbtn && itemEvent.getStateChange()==ItemEvent.SELECTED) {
            _getToolManager().engage(this);
            _updateDisplay();
        }
        else if (itemEvent.getSource() == _tbtn && itemEvent.getStateChange()==ItemEvent.DESELECTED) {
            _getToolManager().disengage(this);
            _updateDisplay();
        }
        // Repaints on every item event, including those from other sources.
        _getImageDisplay().repaint();
    }
    /**
     * Update the number of saturated pixels
     */
    private void _updateDisplay() {
        _dispLbl.setText(String.format("Saturated Pixels: %d", _count));
    }
    private JLabel _dispLbl;
    private JToggleButton _tbtn;
    private int _count;
}
