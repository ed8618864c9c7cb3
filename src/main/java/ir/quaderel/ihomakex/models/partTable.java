package ir.quaderel.ihomakex.models;

/**
 * One row of the parts table. number holds the id of the building the part belongs to, system the
 * part's systems string as the controller reports it, and isConfig its configuration flag.
 */
public class partTable {
    private long id;
    private String name;
    private String number;
    private String system;
    private String isConfig;

    public partTable(long id, String name, String number, String system, String isConfig) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.system = system;
        this.isConfig = isConfig;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSystem() {
        return system;
    }

    public String getIsConfig() {
        return isConfig;
    }
}
