/*
 * Walks the display repository from its root and rebuilds the synoptic summary tables. run clears
 * the tables, then processPath loads a path: a repository document is a listing of directories and
 * displays, and a display document is handed to a DisplayChecker. processDirectory recurses
 * through nested directory elements of one listing and loads each display by its path. The counts
 * of processed displays are summed back up for the timing line.
 */
package gov.velvetro.controls.applications.synoptix.repository;

import gov.velvetro.controls.applications.syndi.repository.FileRepositoryAccess;
import gov.velvetro.controls.applications.syndi.repository.RepositoryAccess;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Crawler implements Runnable {

    private final RepositoryAccess repo;

    public Crawler() {
        // Defaults to file-based repository access.
        this(new FileRepositoryAccess());
    }

    public Crawler(RepositoryAccess repo) {
        if (repo == null) {
            throw new NullPointerException();
        }
        this.repo = repo;
    }

    @Override
    public void run() throws RuntimeException {
        final long start = System.currentTimeMillis();
        DisplayChecker.clearDatabase();
        final int num = processPath("/");
        final long stop = System.currentTimeMillis();
        // Elapsed time is whole seconds by integer division, e.g. 2500 ms prints 2 sec.
        System.out.println("Processed " + num + " display" + (num == 1 ? "" : "s") + " in " + (stop - start)/1000 + " sec.");
    }
    
    private int processPath(String path) {
        try {
            final Element root = repo.load(path).getDocument().getDocumentElement();
            final String name = root.getTagName();
            if ("repository".equals(name)) {
                // A missing context attribute reads as an empty string, so the listing's base path
                // is then just /.
                final String context = root.getAttribute("context");
                return processDirectory(root, "/" + context);
            } else if ("element".equals(name)) {
                return processDisplay(root, path);
            } else {
                System.out.println(path + ": Illegal root element: " + name);
            }
        } catch (IOException e) {
            // A load failure is reported and counts as zero displays, so the crawl continues with
            // the sibling entries.
            System.out.println("Cannot load " + path + ": " + e.getMessage());
        }
        return 0;
    }

    private int processDirectory(Element dir, String path) {
        int num = 0;
        Node node = dir.getFirstChild();
        while (node != null) {
            if (node instanceof Element) {
                final Element e = (Element)node;
                final String name = e.getTagName();
                final String attr = e.getAttribute("name");
                // Avoids a double slash at the top: / plus ops gives /ops, while /ops plus main
                // gives /ops/main.
                final String nextPath = "/".equals(path) ? ("/" + attr) : (path + "/" + attr);
                if ("directory".equals(name)) {
                    num += processDirectory(e, nextPath);
                } else if ("display".equals(name)) {
                    num += processPath(nextPath);
                } else {
                    System.out.println(path + ": Illegal element: " + name);
                }
            }
            node = node.getNextSibling();
        }
        return num;
    }
    
    private int processDisplay(Element display, String path) {
        new DisplayChecker(display, path).run();
        return 1;
    }

    public static void main(String[] av) {
        Crawler c = new Crawler();
        c.run();
    }

}
