/*
 * Runs MakeReportThread once for three recipients and one area, starting the thread so the report
 * runs apart from main.
 */
package gov.velvetro.controls.fe.irm.SendMail;

import java.util.Vector;

class TestReport
{
	 public static void main(String [] args)
	 {
			Vector<String>	vec = new Vector();
			vec.addElement("alice@lab.example");
			vec.addElement("bob@lab.example");
			vec.addElement("carol@lab.example");
			MakeReportThread makeIt = new MakeReportThread("E:java/myclasses/AlarmLogs/",
					"Linac", "091599", vec);	
			makeIt.start();
   }
}
