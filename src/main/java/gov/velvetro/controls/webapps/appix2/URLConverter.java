/*
 * Turns resource paths into absolute URLs, using the scheme-and-host part of a request URL.
 */
package gov.velvetro.controls.webapps.appix2;

public class URLConverter {
    private final String baseUrl;
    private final String contextPath;
    
    public URLConverter( String reqUrl, String contextPath){
        
        this.contextPath = contextPath.isEmpty() || contextPath.startsWith("/") ? contextPath : "/" + contextPath;
        baseUrl = reqUrl.substring(0, reqUrl.indexOf(this.contextPath.isEmpty() ? "/" : this.contextPath, reqUrl.indexOf("//") + 2));
    }
    
    public String convert( String path){
        
        String pc = path.trim().toLowerCase();
        // Absolute http(s) URLs are returned unchanged; a leading "/" is relative to the server
        // root; anything else goes under the context path.
        if( pc.startsWith("http://") || pc.startsWith("https://")) return path;
        if( path.startsWith("/")) return baseUrl+path;
        return baseUrl+this.contextPath+"/"+path; 
    }
}
