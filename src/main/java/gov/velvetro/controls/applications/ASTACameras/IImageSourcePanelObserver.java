package gov.velvetro.controls.applications.ASTACameras;

/**
 * The possible values come from ImageSourcePanel.Action and ActiveImageAnalysis.Source.
 */
public interface IImageSourcePanelObserver {
	// raised when one of the actions on the image source panel is clicked
	public void doImageSourceAction(ImageSourcePanel.Action action);

	// raised when one of the sources is selected
	public void selectAnalysisSource(ActiveImageAnalysis.Source source);
}
