/*
 * Maps the os.arch system property onto a coarse architecture: i386 and x86 give I386, x86_64 and
 * amd64 give X86_64, and anything else gives UNKNOWN.
 */
package gov.velvetro.controls.kerberos.login;

public enum Architecture
{
  I386,
  X86_64,
  UNKNOWN;

   public static Architecture getCurrent()
   {
     String sArch = System.getProperty("os.arch");
     if ("i386".equals(sArch)) {
       return I386;
     }
     else if ("x86".equals(sArch)) {
       return I386;
     }
     else if ("x86_64".equals(sArch)) {
       return X86_64;
     }
     else if ("amd64".equals(sArch)) {
       return X86_64;
     }
     else {
       return UNKNOWN;
     }
  }
}
