/*
 * Runs on its own thread to dump name, setting and reading values to a tab-separated file at
 * C:/Pages/tabData/tabData.xls after a header line. Values come from the three text field arrays
 * when no table is given, otherwise from table columns 1, 4 and 6.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JTable;
import javax.swing.JTextField;

public class  TabData extends Thread
{
	JTable table;
	JTextField[] name, setting, reading;
	int nLines;
	/**
	 * Set true while writing and false once the file is closed.
	 */
	boolean block;
	String path;
	String nameVal, readingVal, settingVal;
	  
  public TabData(JTable t, JTextField[] nJTF, JTextField[] sJTF, JTextField[] rJTF, int _nLines, boolean _block)
  {
  	table = t;
  	name = nJTF;
  	setting = sJTF;
  	reading = rJTF;
	nLines = _nLines;
	block = _block;
  }
  
  public  void run() 
  {
    try 
    {
    	block = true;
    	File dir = new File("C:/Pages/tabData");
    	if(!dir.exists()) 
    	{
    	     dir.mkdir();
    	}
    	File tabDataFile = new File("C:/Pages/tabData/tabData.xls");
		FileWriter fw = new FileWriter(tabDataFile);
		fw.write("Name\tSetting\tReading\n");
      
		// Unnamed rows are skipped; a row named A with setting 5 and reading 4.9 writes A, 5 and
		// 4.9 joined by tabs.
		for(int i = 0; i < nLines; i++)
		{
			if(table==null)
			{
			 	nameVal = name[i].getText();
			 	if(nameVal.compareTo("") != 0)
			 	{
			 	 	readingVal = reading[i].getText();
				 	settingVal = setting[i].getText();
				}
				else continue;
			}
			else
			{
				nameVal = (String)table.getValueAt(i,1);
				if(nameVal.compareTo("") != 0)
				{
				 	readingVal = table.getValueAt(i,6).toString();
					settingVal = table.getValueAt(i,4).toString();				
				}
				else continue;
			}
			fw.write(nameVal + "\t" + settingVal + "\t" + readingVal +"\n");
		}
		fw.close();
		block = false;
    } 
    catch (Exception ex) 
    {
      ex.printStackTrace();
    }
  }
}
