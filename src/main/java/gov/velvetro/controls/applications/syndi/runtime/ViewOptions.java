/*
 * Keeps antialias settings shared by all display viewers in one place and pushes them to every
 * registered Viewer, both when it registers and whenever the text flag changes. The text flag is
 * read from and written to the user preference node of the given class's package. The line flag is
 * always false.
 */
package gov.velvetro.controls.applications.syndi.runtime;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.prefs.Preferences;

/**
 * Holds viewer options that apply to more than one display view. Option values
 * are also persisted in user preferences.
 *
 */
class ViewOptions {

    private static final boolean DEFAULT_TEXT_ANTIALIAS = true;
    private static final boolean DEFAULT_LINE_ANTIALIAS = false;

    /**
     * A copy-on-write set lets setTextAntialias iterate while viewers register or unregister on
     * other threads, and ignores duplicate registrations.
     */
    private final Set<Viewer> viewers = new CopyOnWriteArraySet<Viewer>();

    private final Preferences prefs;
    private final String keyPrefix;

    private boolean textAntialias;
    private boolean lineAntialias;

    public ViewOptions(Class<?> optionsClass) {

        if (optionsClass == null) {
            throw new NullPointerException();
        }

        // For ViewerPanel.class the stored key becomes "ViewerPanel.antialias.text" in the node
        // for that class's package.
        prefs = Preferences.userNodeForPackage(optionsClass);
        keyPrefix = optionsClass.getSimpleName();
        load();
    }

    public void register(Viewer viewer) {
        if (viewer == null) {
            throw new NullPointerException();
        }
        this.viewers.add(viewer);
        // A newly registered viewer gets the current values at once rather than waiting for the
        // next change.
        viewer.setTextAntialias(textAntialias);
        viewer.setLineAntialias(lineAntialias);
    }

    public synchronized void unregister(Viewer viewer) {
        if (viewer == null) {
            throw new NullPointerException();
        }
        viewers.remove(viewer);
    }

    public void setTextAntialias(boolean flag) {
        // An unchanged value returns early, so no viewer is touched and nothing is written to
        // preferences.
        if (flag == textAntialias) {
            return;
        }
        textAntialias = flag;
        for (Viewer v : viewers) {
            v.setTextAntialias(textAntialias);
        }
        save();
    }

    public boolean getTextAntialias() {
        return textAntialias;
    }

    public void setLineAntialias(boolean flag) {
        // line antialiasing is not a user option
    }

    public boolean getLineAntialias() {
        return lineAntialias;
    }

    private void load() {
        // A missing key yields the default true.
        textAntialias = prefs.getBoolean(keyPrefix + ".antialias.text", DEFAULT_TEXT_ANTIALIAS);
        lineAntialias = false; // not a user option
    }

    private void save() {
        prefs.putBoolean(keyPrefix + ".antialias.text", textAntialias);
        prefs.putBoolean(keyPrefix + ".antialias.line", lineAntialias);
    }
}
