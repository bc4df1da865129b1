package gov.velvetro.controls.applications.AutoCopy;

/*
 * Keyboard hook. Stand-in: the original installs a native (Windows) low-level keyboard hook that
 * posts each key message to AutoCopy.KeyPost(action, code). No native hook is available here, so
 * SetHook installs nothing and returns; Hook is the on/off flag AutoCopy reads and sets.
 */
public class KHook {

  public volatile boolean Hook = false;
  private volatile boolean installed = false;

  public void SetHook() {
    installed = false;
  }

  public String toString() {
    return "KHook[hook=" + Hook + ", native=" + installed + "]";
  }
}
