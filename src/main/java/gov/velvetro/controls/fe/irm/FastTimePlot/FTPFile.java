package gov.velvetro.controls.fe.irm.FastTimePlot;

import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
* Used to contain methods and a constructor. <br>
* The methods will save and retrieve the file to disc.
*/
public class FTPFile implements DbServer.Constants
{
	FTPFrame ftpFrame;
	Color[]colors=FTPConstants.colors;
	String backgroundText;

	/**
	* Constructor which only keeps the main frame.
	* @param ftpFrame Reference to main frame.
	*/
	public FTPFile(FTPFrame ftpFrame)
	{
		this.ftpFrame=ftpFrame;
	}

	/**
	* Method that will open the file and read the data saved to disc.
	*/
	void openFile(File f)
	{
		// A missing or unreadable file returns silently, without a message.
		BufferedReader in=null;
		try{ in=new BufferedReader(new FileReader(f)); }
		catch(Exception err){ return; }

		String temp;
		int event;
		double frequency;

		try
		{
			// The reading order must mirror saveFile: header, server (1.02 files only), rate,
			// ncycles, plot type, plot option, event, xMax, xMin, then devices up to "---", then
			// the background.
			temp=in.readLine();
			// a version 1.02 header is followed by the server name
			if(temp.indexOf("1.02")!=-1)
			{
				temp=in.readLine();
				ftpFrame.server=temp;
			}

			temp=in.readLine();
			frequency=new Double(temp).doubleValue();
			ftpFrame.rate=frequency;
			temp=in.readLine();
			ftpFrame.ncycles=new Integer(temp).intValue();
			String plotType=in.readLine();
			ftpFrame.setPlotType(plotType);
			plotType=in.readLine();
			ftpFrame.setPlotOptionType(plotType);
			// The event is stored in hex. A nonzero event replaces the rate and cycle count with
			// 0.
			event=Integer.parseInt(in.readLine(),16);
			if(event!=0)
			{
				ftpFrame.rate=0.0;
				ftpFrame.ncycles=0;
				ftpFrame.setEvent(event);
			}
			// now get the time variables
			temp=in.readLine();
			ftpFrame.xMax=Float.parseFloat(temp);
			ftpFrame.xMaxTextField.setText(temp);
			temp=in.readLine();
			ftpFrame.xMin=Float.parseFloat(temp);
			ftpFrame.xMinTextField.setText(temp);
			// read in the names and scales.
			String temp1;
			// Every slot is counted before any device is read; at most colors.length devices are
			// loaded.
			ftpFrame.plotAdapter.setCount(colors.length);
			// now read devices
			for(int i=0;i<colors.length;i++)
			{
				temp=in.readLine();
				if(temp.compareTo("---")==0) break;
				ftpFrame.deviceTextField[i].setText(temp);
				ftpFrame.oldNames.setElementAt(temp,i);
				temp=in.readLine();
				StringTokenizer tokens=new StringTokenizer(temp);
				temp1=tokens.nextToken();
				// The first number on the line is the final scale, because saveFile writes the
				// final scale before the initial one.
				float scale1=new Float(temp1).floatValue();
				temp1=tokens.nextToken();
				float scale2=new Float(temp1).floatValue();
				ftpFrame.plotAdapter.setScale(scale1,scale2,i);
			}
		}
		catch(Exception err)
		{
			// After a read error the stream is closed and the error shown. The background read
			// below then fails and is ignored.
			try{ in.close(); }
			catch(Exception ex)
			{
				JOptionPane.showMessageDialog(ftpFrame,
					new String("File close Err: "+ex),"Error",
					JOptionPane.ERROR_MESSAGE);
			}
			JOptionPane.showMessageDialog(ftpFrame,
				new String("File LOAD Err: "+err),"Error",
				JOptionPane.ERROR_MESSAGE);
		}
		try
		{
			// now set background color
			backgroundText=in.readLine();
			// The color is the signed int from getRGB, e.g. opaque white is -1. new Color(int)
			// drops the alpha.
			ftpFrame.plotAdapter.setBackground(new Color(
				new Integer(backgroundText).intValue()));
			in.close();
		}
		catch(Exception err){ }
	}

	/**
	* Method that will save data to disc.
	* @param f The file used to save data..
	*/
	void saveFile(File f)
	{
		// Without a file a chooser is shown; cancelling it saves nothing.
		if(f==null)
		{
			JFileChooser fc=new JFileChooser();
			int returnVal=fc.showSaveDialog(ftpFrame);

			if(returnVal==JFileChooser.APPROVE_OPTION)
				f=fc.getSelectedFile();
			if(returnVal==JFileChooser.CANCEL_OPTION)return;
		}
		BufferedWriter out;
		out=null;
		String temp=null;
		try
		{
			out=new BufferedWriter(new FileWriter(f));
			// The header contains "1.02", so openFile expects the server line next.
			out.write("// FastTimePlot Version1.02");
			out.newLine();
			out.write(ftpFrame.server);
			out.newLine();
			out.write(new Double(ftpFrame.rate).toString());
			out.newLine();
			out.write(new Integer(ftpFrame.ncycles).toString());
			out.newLine();
			out.write(ftpFrame.plotAdapter.toString());
			out.newLine();
			out.write(ftpFrame.plotAdapter.getPlotOption().toString());
			out.newLine();
			// The event is written in hex, e.g. 31 becomes "1f".
			out.write(Integer.toHexString(ftpFrame.getEvent()));
			out.newLine();
			temp=new Float(ftpFrame.xMax).toString();
			out.write(temp);
			out.newLine();
			temp=new Float(ftpFrame.xMin).toString();
			out.write(temp);
			out.newLine();
			for(int i=0;i<ftpFrame.deviceCount;i++)
			{
				temp=ftpFrame.deviceTextField[i].getText();
				// Saving stops at the first empty device field and keeps only the first word of
				// each name.
				if(temp.compareTo("")==0) break;
				out.write(temp.split(" ")[0]+"\n");
				out.write(new Float(ftpFrame.plotAdapter.getFinalScale(i)).toString()+" ");
				out.write(new Float(ftpFrame.plotAdapter.getInitScale(i)).toString());
				out.newLine();
			}
			// "---" ends the device list, so the reader can stop before colors.length.
			out.write("---");
			out.newLine();
			// now save background color.
			java.awt.Color backColor=ftpFrame.plotAdapter.getBackground();
			out.write(new Integer(backColor.getRGB()).toString());
			out.newLine();
			out.close();
		}
		catch(Exception err)
		{
			JOptionPane.showMessageDialog(ftpFrame,
				new String("File Save Err: "+err),"Error",
				JOptionPane.ERROR_MESSAGE);
		}
	}
}
