package gov.velvetro.controls.applications.crg;

/**
 * The CRG application's current selection: the file, the sequence within it and the group
 * the displays work on. The file is the active file, read from the database on first use.
 */
public class CRG implements CrgConstants
{
    private static File currentFile;
    private static Sequence currentSequence;
    private static Group currentGroup;

    public static File getCurrentFile()
    {
	if (currentFile == null)
	    currentFile = File.getActiveFile();
	return currentFile;
    }

    public static Sequence getCurrentSequence()
    {
	if (currentSequence == null)
	    currentSequence = getCurrentFile().getSequenceIndex(0);
	return currentSequence;
    }

    public static Group getCurrentGroup()
    {
	if (currentGroup == null)
	    currentGroup = getCurrentFile().getGroup(getCurrentSequence().currentGroupId);
	return currentGroup;
    }
}
