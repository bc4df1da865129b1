/*
 * Base for the MIBLMS workers: it holds a name and a heartBeat counter that subclasses advance,
 * and run() renames the executing thread to that name.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

public abstract class MIBLMSThread implements Runnable
{
   protected String name;
   protected int heartBeat;
   
   // Public constructors

   public MIBLMSThread(String name)
   {
      this.name = name;
   }

   // Protected instance methods

   protected String getName()
   {
      return name;
   }

   protected int getHeartBeat()
   {
      return heartBeat;
   }

   //  Public instance methods

   @Override
   public void run()
   {
      Thread.currentThread().setName(name);
   }
}
