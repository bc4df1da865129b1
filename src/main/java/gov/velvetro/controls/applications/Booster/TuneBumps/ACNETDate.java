/*
 * Holds one fixed Date, taken either from the current clock or by parsing text in the "MM/dd/yyyy
 * HH:mm " pattern. toString prints it back in that same pattern.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ACNETDate {
	
			// Embedded date format
  		private String pattern = ("MM/dd/yyyy HH:mm ");
  		private final SimpleDateFormat composeDate = new SimpleDateFormat(pattern);
  		private final Date dateACNET;
  		
  		public ACNETDate(){
  			dateACNET = Calendar.getInstance().getTime();
  		}
  		
  		public ACNETDate(String format) throws ParseException{
  			// Throws ParseException when the start of the text does not match the pattern.
  			dateACNET = composeDate.parse(format);
  		}
  		
  		public Date getDate(){
  			return dateACNET;
  		}
  
  		public String toString(){
  			StringBuilder ansString = new StringBuilder();
  			// The pattern ends in a space, so every string produced here ends with a trailing
  			// space.
  			ansString.append(composeDate.format(dateACNET));
  			return ansString.toString();
  		}

}
