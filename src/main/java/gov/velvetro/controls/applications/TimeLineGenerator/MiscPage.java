package gov.velvetro.controls.applications.TimeLineGenerator;

/**
 * This class implements a miscellaneous timeline configuration page.
 *
 */
public class 
MiscPage extends GenericPanel 
{
}
