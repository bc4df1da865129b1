/*
 * Copies XML files to a web service: each command-line path is opened as a file URL, parsed,
 * rewritten against a DTD named after its doctype, validated, and sent by HTTP PUT under its own
 * file name. The files are handled in order in one pass, and the process exits 0 when done or -1
 * at the first exception, leaving later files unsent.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ImportConfig {
    public static String out_base =
        "http://views.example/SDA_Viewer/save_views?url=";
    public static void main(String[] argv) {
        ImportConfig x=new ImportConfig();
        x.test(argv);
    }
    public void test(String[] argv) {
        try {
            String out_path = "http://views.example/javaapplications/xml_write/sda_views/test/test/";
            String out_hack = out_base + out_path;
            for (int i = 0; i < argv.length; i++) {
                String udir = System.getProperty("user.dir") + "/";
                // The target name is the text after the last slash, so "conf/view.xml" is sent as
                // "view.xml".
                int idx = argv[i].lastIndexOf('/');
                String name = argv[i];
                if (idx > -1) name = argv[i].substring(idx + 1);
                System.out.println(argv[i]);
                // A path with any slash is used as written; a bare name such as "view.xml" is
                // resolved against the working directory.
                if (argv[i].indexOf('/') > -1) udir = "";
                URL url = new URL("file:" + udir + argv[i]);
                System.out.println(">>" + url);
                InputStream is = url.openStream();
                InputSource source = new InputSource(is);
                QValidate erH2 = new QValidate(source);
                erH2.parse();
                Document doc = erH2.getDocument();
                String dtdBase = "http://dtd.example/controls/dtd/";
                if (doc != null) {
                    // A doctype named "view" selects "view.dtd" under the DTD base for validation.
                    String dtdName = doc.getDoctype().getName() + ".dtd";
                    QXMLWriter writer = new QXMLWriter(doc, "a.tmp", dtdBase + dtdName);
                    writer.buildXMLString();
                    boolean valid = writer.validateXMLString();
                    if (valid) {
                        String xmlString = writer.getXMLString();
                        // The destination folder and the file name are appended to out_base as the
                        // value of its url query parameter.
                        String out_loc = out_hack + name;
                        // write to URL
                        System.out.println("Will copy file to url: " + out_loc);

                        URL url_out = new URL(out_loc);
                        HttpURLConnection conn_out = (HttpURLConnection) url_out.openConnection();
                        conn_out.setRequestMethod("PUT");
                        conn_out.setDoOutput(true);
                        conn_out.setDoInput(true);
                        conn_out.connect();
                        PrintWriter out = new PrintWriter(new OutputStreamWriter(conn_out.getOutputStream()));
                        out.println(xmlString);
                        out.flush();
                        out.close();
                        // Reading the response code waits for the server's reply; the code is only
                        // printed, so a failed PUT does not stop later files.
                        int response = conn_out.getResponseCode();
                        System.out.println("Put response is " + response);
                        conn_out.disconnect();
                    } else {
                        System.err.println("Invalid XML string!");
                    }
                }
            }
            System.exit(0);
        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
            e.printStackTrace();
            System.exit(-1);
        }
    }// end method test
}// end class
