/*
 * Logbook kind with logType 1 that reads its categories and tags as XML-like text from a fixed ECL
 * web host, matching one element per line with regular expressions instead of parsing XML.
 * Categories become ElogCategoryECL objects, while tags are plain strings shared by every category
 * of the logbook. Failures are swallowed, with a stack trace only in debug mode, and the label is
 * returned anyway.
 */
package gov.velvetro.controls.tools.sendpost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElogObjectECL extends ElogObject  {
    String hostname = "elog.example:8080";
    String URLROOT = "/ECL";
    /**
     * matches() must cover the whole line, so a line needs leading whitespace and nothing after
     * the closing />; for example, '  <category path="Ops/Shift"/>' captures Ops/Shift.
     */
    static Pattern patCategory = Pattern.compile("\\s+<category path=\"(.*)\"\\/>");
    static Pattern patTag      = Pattern.compile("\\s+<tag name=\"(.*)\"\\/>");
    
    public ElogObjectECL(String shortName, String name) {
        super(shortName,name);
        logType=1;
    }
    
    public String getCategories() {
        URL url=null;
        BufferedReader br=null;
        
        categories.clear();
        
        try {
            url = new URL ("http://"+hostname+URLROOT+"/"+shortName+"/A/xml_category_list");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            String currentLine=null;
            
            // A failure partway through keeps the categories already added.
            while ((currentLine=br.readLine()) != null) {
                Matcher catmatch = patCategory.matcher(currentLine);
                if (catmatch.matches()){
                    ElogCategoryECL cat = new ElogCategoryECL(this,catmatch.group(1));
                    categories.add(cat);
                }
            }
            
            br.close();
            
        } catch (MalformedURLException e) {
            if (SendPostUtil.debug)e.printStackTrace();
            
        } catch(Exception e){
            if (SendPostUtil.debug)e.printStackTrace();
        }
        
        
        
        return "Categories";
    }
    
    public String getSubCategories(Object category)  {
        // Tags are fetched once per logbook and the category argument is ignored; an empty result
        // makes the next call download again.
        if (subCategories.size()>0) return "Tags"; // already initialised
        
        subCategories.clear();
        URL url=null;
        BufferedReader br=null;
        
        try {
            // Same host and root as the categories, with xml_tag_list as the last path segment.
            url = new URL ("http://"+hostname+URLROOT+"/"+shortName+"/A/xml_tag_list");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            
            String currentLine=null;
            
            while ((currentLine=br.readLine()) != null) {
                Matcher tagmatch = patTag.matcher(currentLine);
                if (tagmatch.matches()){
                    // Duplicate tag names are kept as separate entries.
                    subCategories.add(tagmatch.group(1));
                }
            }
            
            br.close();
            
        } catch (MalformedURLException e) {
            if (SendPostUtil.debug)e.printStackTrace();
            
        } catch(Exception e){
            if (SendPostUtil.debug)e.printStackTrace();
        }        
        return "Tags";
    }
    

}
