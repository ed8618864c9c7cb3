/*
 * Holds one row's values with no checks. Either the full constructor fills every column at once,
 * or the empty one leaves the strings null and id and image at 0 for the setters to fill. Getters
 * return exactly what was last stored. SystemTableDb reuses every field and passes its arguments
 * in the same constructor order.
 */
package ir.quaderel.ihomakex.models;

/**
 * One row of the systems table (systems_db): a controlled system or an expansion channel of a building's part, with its mode, state and stored settings.
 */
public class SystemTableDbs {
    private long id;
    private String building;
    private String part;
    private String type;
    private String name;
    /**
     * The only column besides id that is kept as a number; all the others are text.
     */
    private int image;
    private String modes;
    private String currentState;
    private String onOff;
    private String lowLevel;
    private String highLevel;
    private String code;
    private String timestamp;

    public SystemTableDbs() {
    }

    /**
     * Arguments are positional and almost all are String, so swapping two, such as lowLevel and
     * highLevel, compiles without error and stores them in the wrong fields.
     */
    public SystemTableDbs(long id, String building, String part, String type, String name, int image, String modes, String currentState, String onOff, String lowLevel, String highLevel, String code, String timestamp) {
        this.id = id;
        this.building = building;
        this.part = part;
        this.type = type;
        this.name = name;
        this.image = image;
        this.modes = modes;
        this.currentState = currentState;
        this.onOff = onOff;
        this.lowLevel = lowLevel;
        this.highLevel = highLevel;
        this.code = code;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    /**
     * Only the field changes; no table is touched here.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getModes() {
        return modes;
    }

    public void setModes(String modes) {
        this.modes = modes;
    }

    public String getCurrentState() {
        return currentState;
    }

    public void setCurrentState(String currentState) {
        this.currentState = currentState;
    }

    public String getOnOff() {
        return onOff;
    }

    public void setOnOff(String onOff) {
        this.onOff = onOff;
    }

    public String getLowLevel() {
        return lowLevel;
    }

    /**
     * Any string is accepted, including null, and no relation to highLevel is enforced.
     */
    public void setLowLevel(String lowLevel) {
        this.lowLevel = lowLevel;
    }

    public String getHighLevel() {
        return highLevel;
    }

    public void setHighLevel(String highLevel) {
        this.highLevel = highLevel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The timestamp is kept as text, in whatever form the caller gives.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
