package gov.velvetro.controls.webapps.EnclosureStatus;

/**
 * Base of the Enclosure Status background threads. EnclosureStatusThreadsServlet submits them to
 * an ExecutorService under their name; run() gives that name to the pool thread running it.
 */
abstract class EnclosureStatusThread extends Thread {

    EnclosureStatusThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        currentThread().setName(getName());
    }
}
