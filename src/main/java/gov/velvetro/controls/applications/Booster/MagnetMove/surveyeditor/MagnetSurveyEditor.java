package gov.velvetro.controls.applications.Booster.MagnetMove.surveyeditor;

/**
 * Opens the magnet survey editor. Its window is kept in the frame field, where the survey
 * calculations read the survey data set from.
 */
public class MagnetSurveyEditor
{
    public EditorFrame frame;

    public MagnetSurveyEditor()
    {
        // The frame shows itself once its layout is built.
        frame = new EditorFrame();
    }
}
