/*
 * Shows the file name and five acquisition settings stored with a saved image, as rows of name and
 * value labels. The constructor builds a two-column GroupLayout and sets every value to "n/a".
 * After that the panel changes only through activeImageUpdate, which an ActiveImage calls on its
 * observers. That method skips live frames and absent images, so the values of the last saved
 * image stay on screen while live frames arrive. Each value is looked up by a fixed keyword in the
 * PNG text metadata of the stored image.
 */
package gov.velvetro.controls.applications.ASTACameras;

import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Encapsulates the panel that shows the saved parameters for the
 * stored image.
 *
 */ 
public class SavedParametersPanel extends JPanel 
    implements IActiveImageObserver
{
    /**
     * Width in pixels of the label column. Only the first name label is pinned to it, as its
     * minimum, preferred and maximum size, and the other names share that column's parallel group.
     */
    private static final int LABEL_WIDTH = 100;
    private static final int READING_WIDTH = 100;
    /**
     * The six reading labels are the panel's only state. They are created in _init and rewritten
     * on each non-live update.
     */
    private JLabel _fileNameReadingLbl;
    private JLabel _csReadingLbl;
    private JLabel _pxFormatReadingLbl;
    private JLabel _shutterReadingLbl;
    private JLabel _gainReadingLbl;
    private JLabel _pxCalReadingLbl;


    /**
     * CTOR
     */
    public SavedParametersPanel() {
        // Must run before anything touches the reading labels, because they stay null until _init
        // creates them.
        _init();
    }


    /**
     * Clear all the fields
     */
    private void _clearAll() {
        // "n/a" is the placeholder shown until a saved image has been seen.
        _fileNameReadingLbl.setText("n/a");
        _csReadingLbl.setText("n/a");
        _pxFormatReadingLbl.setText("n/a");
        _shutterReadingLbl.setText("n/a");
        _gainReadingLbl.setText("n/a");
        _pxCalReadingLbl.setText("n/a");
    }

    /**
     * Initialize the panel
     */
    private void _init() {
        JLabel fileNameLbl = 
            new JLabel("File:");
        _fileNameReadingLbl = new JLabel();
        JLabel csNameLbl = 
            new JLabel("Camera Station: ");
        _csReadingLbl = new JLabel();
        JLabel pxFormatNameLbl = 
            new JLabel("Pixel Format: ");
        _pxFormatReadingLbl = new JLabel();
        JLabel shutterNameLbl = 
            new JLabel("Shutter: ");
        _shutterReadingLbl = new JLabel();
        JLabel gainLbl = 
            new JLabel("Gain: ");
        _gainReadingLbl = new JLabel();
        JLabel pxCalLbl = 
            new JLabel("Pixel Cal Const: ");
        _pxCalReadingLbl = new JLabel();

        // Horizontally, the name labels form one left-aligned column and the readings form a
        // second. Vertically, each name shares a baseline row with its reading. GroupLayout needs
        // every component in both the horizontal and the vertical group, so a new row must be
        // added to both.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(fileNameLbl,LABEL_WIDTH,LABEL_WIDTH,LABEL_WIDTH)
                      .addComponent(csNameLbl)
                      .addComponent(pxFormatNameLbl)
                      .addComponent(shutterNameLbl)
                      .addComponent(gainLbl)
                      .addComponent(pxCalLbl))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addComponent(_fileNameReadingLbl)
                      .addComponent(_csReadingLbl)
                      .addComponent(_pxFormatReadingLbl)
                      .addComponent(_shutterReadingLbl)
                      .addComponent(_gainReadingLbl)
                      .addComponent(_pxCalReadingLbl))
            );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(fileNameLbl)
                      .addComponent(_fileNameReadingLbl))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(csNameLbl)
                      .addComponent(_csReadingLbl))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(pxFormatNameLbl)
                      .addComponent(_pxFormatReadingLbl))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(shutterNameLbl)
                      .addComponent(_shutterReadingLbl))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(gainLbl)
                      .addComponent(_gainReadingLbl))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(pxCalLbl)
                      .addComponent(_pxCalReadingLbl))
            );
        // Runs after the layout is built, so every row shows the placeholder from the start.
        _clearAll();
    }
    /**
     * The Active image has been updated.  Do the work necessary to
     * get the fields updated.
     *
     * @param AcImg The active image from which the new image can be
     * found
     */
    public void activeImageUpdate(ActiveImage AcImg) {
        // A null image or a live frame leaves the fields as they were, so they keep describing the
        // last saved image.
        if (AcImg.getImage() == null || AcImg.isLive()) 
            return;
        // The file name is set before the metadata is read, so it stays current even when the
        // metadata read fails.
        _fileNameReadingLbl.setText(AcImg.getFilename());
        try {
            HashMap<String,String> params = 
                AcImg.getImage().getMetaData();
            // A keyword missing from the metadata gives null from the map, which leaves that label
            // without text.
            _csReadingLbl.setText(params.get("image_tool_camera_station"));
            _pxFormatReadingLbl.setText(params.get("image_tool_pixel_format"));
            _shutterReadingLbl.setText(params.get("image_tool_shutter"));
            _gainReadingLbl.setText(params.get("image_tool_gain"));
            _pxCalReadingLbl.setText(params.get("image_tool_pixel_calibration_constant"));
        } catch(Exception e) {
            // Any failure is printed and swallowed. Labels set before the failure keep their new
            // text, and the ones after it keep their old text.
            System.out.println("Failed to read PNG metadata: "+e.getMessage());
            e.printStackTrace();
        }
    }
}
