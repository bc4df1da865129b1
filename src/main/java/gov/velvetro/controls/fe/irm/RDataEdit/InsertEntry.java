/*
 * Builds a template line for one entry type from the SystemTables format list and inserts it at
 * the caret of the editor text area, all inside the constructor. The template is the type name,
 * then an indented line with the table name and each defined field set to =0.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;

import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class InsertEntry 
	{JFrame f;
	 JTextArea ta;
	 SystemTables entry;
	 RDataTableDialog dialog;

	public InsertEntry(JFrame f, JTextArea ta, String type)
	 {this.f=f;	this.ta=ta;  
	  int n;
	  entry = new SystemTables();  
	  StringBuffer sb=new StringBuffer(type+"\n"+"    ");
	  // The bound is inclusive, so a type that is not found leaves n one past numOfEntryTypes,
	  // which the next test treats as unknown.
	  for (n=0; n<=entry.numOfEntryTypes(); n++)
		{if (type.compareTo(entry.getEntryType(n))==0) break;
		}
	  if (n>entry.numOfEntryTypes()) return; // unknown entry type
	  // A closed choice dialog returns -1, matches no case and leaves only the two spaces after
	  // the indent.
	  if (entry.getEntryFormat(n,0) == null) // multi table
		{switch (JOptionPane.showOptionDialog(f,	"Select", type, -1, JOptionPane.QUESTION_MESSAGE, null, new Object[]{"ADATA", "BBYTE", "Q1553" }, "ADATA"))
		  	{case 0: sb.append("ADATA"); break;
		  	 case 1: sb.append("BBYTE"); break;
		  	 case 2: sb.append("Q1553"); break;
		  	}
		  sb.append("  "); 
		}
	  else
		sb.append(entry.getEntryFormat(n,0)+"  ");
	  // Format columns 1 to 7 hold field names and null columns are skipped, e.g. fields A and B
	  // give "A=0 B=0 ".
	  for (int i=1; i<8; i++) 
		if (entry.getEntryFormat(n,i)!=null) sb.append(entry.getEntryFormat(n,i)+"=0 ");
	  sb.append("\n");  
	  StringTokenizer st=new StringTokenizer(ta.getText(), "\n");
	  int loc=ta.getCaretPosition();
	  ta.insert(sb.toString(), loc);
	 }
  }
