/*
 * Holds one BD notebook's table of contents as a list of NotebookListInfo pages. The constructor
 * takes the title from the logbook registered under the same name in SendPostUtil.notebookList, so
 * that entry must exist before construction. getInfo downloads index.lst from the SendPostUtil
 * host and passes each line to parseTOCLine, which filters the line, converts it into a page and
 * inserts it into toc. On a URL or read failure getInfo returns early, showing a dialog in GUI
 * mode.
 */
package gov.velvetro.controls.tools.sendpost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class NotebookObject {
        String name;
        String title;
        /**
         * Cleared at the start of each getInfo, so it reflects only the last download, including a
         * partial one if reading failed midway.
         */
        ArrayList toc = new ArrayList();
        static Pattern patspace = Pattern.compile(" ");

        NotebookObject(String name) {
            this.name=name;
            this.title=((ElogObject) SendPostUtil.notebookList.get(this.name)).name;
        }
        public void getInfo() {
            URL url=null;
            InputStream is = null;
            InputStreamReader isr = null; 
            BufferedReader br=null;
            
            toc.clear();
            
            // Get the Table of contents
            
            try {
                url = new URL ("http://"+SendPostUtil.hostname+"/MCRlog/notebooks/"+name+"/index.lst");
                is = url.openStream();
            } catch (MalformedURLException e) {
                System.out.println ("Couldn't get the TOC for '"+"name"+"'");
                if (SendPostUtil.debug)e.printStackTrace();
                if (SendPostUtil.guiMode) JOptionPane.showMessageDialog(null, "Can't find '"+url.toString()+"'");
                return;
            } catch (IOException e) {
                System.out.println ("Couldn't open stream to url");
                if (SendPostUtil.debug)e.printStackTrace();
                if (SendPostUtil.guiMode) JOptionPane.showMessageDialog(null, "Can't open '"+url.toString()+"'");
                return;
            }
            
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            
            // Pages are put at the head of the list so that the latest ones show at the top,
            // except for the "ctrl" notebook, where they keep the order of the table
            
            boolean putAtHead=true;
            
            // Only the notebook named exactly ctrl keeps file order; every other one is reversed,
            // so index lines for pages 5, 6, 7 give a toc of 7, 6, 5.
            if (name.equals("ctrl")) {
                putAtHead=false;
            }
            
            try {
                String currentLine;
                
                while ((currentLine=br.readLine()) != null) {
                    
                    parseTOCLine(currentLine,putAtHead);
                    
                }
            } catch (IOException e) {
                System.out.println ("Can't read ");
                if (SendPostUtil.debug)e.printStackTrace();
                if (SendPostUtil.guiMode) JOptionPane.showMessageDialog(null, "Can't read '"+url.toString()+"'");
                return;
            }
            
            
            try {
                is.close();
                isr.close();
                // A close failure is only printed, and toc stays filled.
                br.close();
                
            }catch (IOException e) {
                System.out.println ("Can't close");
                if (SendPostUtil.debug)e.printStackTrace();
            }
            
            
            
            return;
        }
        
        public void parseTOCLine(String currentLine, boolean putAtHead){
            
            // Splitting on single spaces with a limit of five leaves any further spaces inside the
            // fifth field, which becomes the page title.
            String [] tmp = patspace.split(currentLine.trim(),5);
            
            // Lines with fewer than four fields, such as blank lines, are skipped.
            if (tmp.length < 4) {
                return;
            }
            
            // A non-numeric first field throws NumberFormatException out of getInfo, because only
            // IOException is caught there.
            int pageNum = Integer.parseInt(tmp[0]);
            
            // Negative page numbers are dropped from the table.
            if (pageNum < 0) {
                return;
            }
            
            NotebookListInfo nli;
            
            if (tmp.length >= 5) {
                
                // tmp[2] and tmp[3] count toward the length check but are not stored.
                nli = new NotebookListInfo(pageNum,tmp[1], tmp[4],name);
            } else {
                
                // Without a fifth field the title comes from the file name: .log is removed and
                // underscores become spaces, so 'a_b_c_d_e.log' gives parts a, b, c, d, e and the
                // title 'e b c d'; fewer than five parts throws ArrayIndexOutOfBoundsException.
                String [] parts = tmp[1].replaceAll(".log","").replaceAll("_"," ").split(" ");
                //  month is parts[4], year is parts[1] day is parts[2] time is parts[3]
                String title= parts[4] + " " + parts[1]+" " +parts[2] + " " + parts[3];
                
                nli = new NotebookListInfo(pageNum,tmp[1],title,name);
            }
            
            if (putAtHead) toc.add(0,nli);
            else toc.add(nli);
            
        }
        
        public String toString() {
            return title;
        }
    }
