/*
 * Writes a responder as a Responder XML element whose Name, Index and Display attributes come from
 * fields inherited from Device. It returns false after logging any IOException, and true
 * otherwise.
 */
package gov.velvetro.controls.applications.studies;

import java.io.FileOutputStream;
import java.io.IOException;

public class Responder extends Device {
    
    public boolean writeXML(FileOutputStream output) {
        try {
            String out = "  <Responder Name=\"" + name + "\" Index=\"" + arrayIndex + "\" Display=\"" + display +
                         "\">\n";
            output.write(out.getBytes());

            out = "  </Responder>\n";
            output.write(out.getBytes());
        } catch(IOException e) {
        	Log.warning(e);
            return(false);
        }

        return(true);
    }
}
