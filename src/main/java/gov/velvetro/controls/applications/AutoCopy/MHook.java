package gov.velvetro.controls.applications.AutoCopy;

/*
 * Mouse hook. Stand-in: the original installs a native (Windows) low-level mouse hook that posts
 * each mouse message to AutoCopy.MousePost(action, x, y). No native hook is available here, so
 * SetHook installs nothing and returns; Hook is the on/off flag AutoCopy reads and sets.
 */
public class MHook {

  public volatile boolean Hook = false;
  private volatile boolean installed = false;

  public void SetHook() {
    installed = false;
  }

  public String toString() {
    return "MHook[hook=" + Hook + ", native=" + installed + "]";
  }
}
