/*
 * Adapts a FileType to a Swing file filter. It shows directories and any file whose lower-cased
 * name ends with the type's extension, and it can rewrite a file's extension to that type.
 */
package gov.velvetro.controls.applications.autotune;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtFileFilter extends FileFilter
{
	private final FileType fileType;

	public ExtFileFilter(FileType fileType)
	{
		this.fileType = fileType;
	}

	public boolean accept(File pathname)
	{
		if (pathname.isDirectory()) return true;
		String name = pathname.getName().toLowerCase();
		return name.endsWith(fileType.getExtension());
	}

	public String getDescription()
	{
		return fileType.getDescription();
	}

	public File updateExt(File pathname)
	{
		String fn = pathname.getName();
		// update the extension
		fn = fn.replaceAll("\\.[^.]+$", fileType.getExtension());
		return new File(pathname.getParent(), fn);
	}

	public String toString()
	{
		return fileType.getDescription();
	}

	public FileType getFileType()
	{
		return fileType;
	}
}
