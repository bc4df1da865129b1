/*
 * Logging contract: plain or exception messages, plus flush and close.
 */
package gov.velvetro.controls.tools.errors;

public interface ExceptionLog {
   public void println(String message);   
    
   public void println(String message, Exception e);    
    
   public void close();
   
   public void flush();

}
