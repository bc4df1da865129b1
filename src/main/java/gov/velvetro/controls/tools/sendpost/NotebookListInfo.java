/*
 * Describes one page of a BD notebook: its number, file name, notebook and display title. getInfo
 * downloads the page file from the SendPostUtil host and fills sources with the distinct names
 * found in source comment lines, after a leading empty entry. toString returns the title, so the
 * page displays by its title.
 */
package gov.velvetro.controls.tools.sendpost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class NotebookListInfo {
         int pageNumber;
         String filename;
         String notebookname;
         String title;
         /**
          * Page source names; ElogObjectBDOriginal.getSubCategories hands out this same list as
          * its subCategories.
          */
         ArrayList sources = new ArrayList();
         /**
          * Group 1 is the name without an optional two-digit suffix: '<!-- Source: camera.01 -->'
          * and '<!-- Source: camera -->' both give camera, because the last captured character may
          * not be a digit, dot or parenthesis.
          */
         Pattern patsource = Pattern.compile("^<!-- Source: (.*[^(\\.\\d\\d)])(?:(\\.\\d\\d)?) -->$");
        
        NotebookListInfo(int pageNumber, String filename, String title, String name) {
            this.pageNumber=pageNumber;
            this.filename=filename;
            this.title=title;
            this.notebookname=name;
        }
        
        
        
        public void getInfo() {
            URL url=null;
            InputStream is = null;
            InputStreamReader isr = null; 
            BufferedReader br=null;
            
            sources.clear();
            // Added before the download, so after any call the list starts with "" and is never
            // empty, even when the download fails.
            sources.add("");
            
            // Get the sources of the page
            
            try {
                url = new URL ("http://"+SendPostUtil.hostname+"/MCRlog/notebooks/"+notebookname+"/"+filename);
                is = url.openStream();
            } catch (MalformedURLException e) {
                System.out.println ("Couldn't get info for '"+filename+"'");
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
            
            String currentLine = null;
            
            try {
                
                while ((currentLine=br.readLine()) != null) {
                    
                    Matcher m = patsource.matcher(currentLine);
                    
                    
                    // A line counts only if it matches entirely, the name is not 111default and
                    // the name has not been seen before, so sources keeps first-seen order without
                    // repeats.
                    if ((m != null) && m.matches() && (m.groupCount() > 0) &&
                            !m.group(1).equals("111default") &&
                            (!sources.contains(m.group(1)))) {
                        sources.add(m.group(1));
                    }
                    
                    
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
                br.close();
                
            }catch (IOException e) {
                System.out.println ("Can't close");
                if (SendPostUtil.debug)e.printStackTrace();
            }
            
            
           
            return;
        }
        
        public String toString() {
            return title;
        }   
        
    }
