package gov.velvetro.controls.applications.appix.browser.catalog;

/**
 * This class represents the keeper (the person responsible) of an application: the
 * <keeper name="..."/> element inside an app element.
 *
 */
public class KeeperItem {
    private String name;                   // Keeper name

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
