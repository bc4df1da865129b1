package gov.velvetro.controls.applications.ASTACameras;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

/**
 * Toggle tool that rotates the displayed image while its button is selected; the angle is entered
 * when the button is turned on.
 */
public class RotateImageTool extends Tool
    implements ItemListener, ActionListener
{
    public RotateImageTool(ToolManager ToolMgr) {
        super(ToolMgr);
        _tbtn.setToolTipText("Rotate Image");
        _tbtn.addItemListener(this);
        _tbtn.addActionListener(this);
        _toolPanelComponent = _tbtn;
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
        if (itemEvent.getSource() != _tbtn)
            return;
    }
    public BufferedImage render(BufferedImage image) {
        // Rotation is applied only while selected; otherwise the image passes through unchanged.
        return isEnabled() ? _renderer.render(image) : image;
    }
    @Override
    /**
     * An <code>ActionEvent</code> has been heard.  When the toggle
     * button is selected the rotation angle is asked for; the image
     * display is then refreshed.
     *
     * @param actionEvent the ActionEvent
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // The angle is only asked for on selection; deselecting just refreshes so the unrotated
        // image is shown again.
        if (_tbtn.isSelected()) {
            String res =
                JOptionPane.showInputDialog("Angle (deg):");
            if (res != null) {
                try {
                    _renderer.setAngle(Double.parseDouble(res.trim()));
                } catch (NumberFormatException e) {
                    // Non-numeric input: the previous angle is kept.
                }
            }
        }
        _getImageDisplay().refresh();
    }
    Double _angle = null;
    private RotateImageRenderer _renderer = new RotateImageRenderer();
    private JToggleButton _tbtn = new JToggleButton("Rotate");
}
