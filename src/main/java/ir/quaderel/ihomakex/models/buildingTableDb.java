package ir.quaderel.ihomakex.models;

/**
 * One row of the buildings table. number is the controller's phone number, samkind the building
 * kind ("1", "2" or "3") and simnum the SIM slot, kept as text.
 */
public class buildingTableDb {
    private int id;
    private String name;
    private String number;
    private String samkind;
    private String simnum;

    public buildingTableDb(int id, String name, String number, String samkind, String simnum) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.samkind = samkind;
        this.simnum = simnum;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getSamkind() {
        return samkind;
    }

    public String getSimnum() {
        return simnum;
    }
}
