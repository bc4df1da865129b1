/*
 * Thread that splits the frame's text into lines and each line into space-separated tokens,
 * printing every token with its zero-based position within the line to standard output.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import java.io.File;
import java.util.StringTokenizer;

public class BuildBinary extends Thread
{
	ADescFrame frame;
	File file;
	int tableSize;
	
	public BuildBinary(ADescFrame frame, File file, int tableSize)
	{
		this.frame = frame;
		this.file = file;
		this.tableSize = tableSize;
	}
	
	public void run()
	{
		StringTokenizer st = new StringTokenizer(frame.getText(), "\n");
		while(st.hasMoreTokens())
		{
			StringTokenizer l = new StringTokenizer(st.nextToken(), " ");
			int i=0;
			while(l.hasMoreTokens())
			{
				System.out.println(i++ + " " + l.nextToken());
			}
		}
	}
}
