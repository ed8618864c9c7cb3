package ir.quaderel.ihomakex.models;

/**
 * One row of the notes table: the text of a request or reply, the building id and part it
 * belongs to, the controller's phone number, and when it was stored.
 */
public class messagetable {
    private int id;
    private String note;
    private String building;
    private String part;
    private String number;
    private String timestamp;

    public messagetable(int id, String note, String building, String part, String number, String timestamp) {
        this.id = id;
        this.note = note;
        this.building = building;
        this.part = part;
        this.number = number;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getBuilding() {
        return building;
    }

    public String getPart() {
        return part;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The time the row was stored, as SQLite's CURRENT_TIMESTAMP writes it (UTC,
     * "yyyy-MM-dd HH:mm:ss").
     */
    public String getTimestamp() {
        return timestamp;
    }
}
