package ir.quaderel.ihomakex.models;

/**
 * One row of the sensors table (system_db): a sensor of a building's part, with its last reading in onOff and its code for kinds 2 and 3.
 * Its columns are those of a systems row.
 */
public class SystemTableDb extends SystemTableDbs {

    public SystemTableDb() {
    }

    public SystemTableDb(long id, String building, String part, String type, String name, int image, String modes, String currentState, String onOff, String lowLevel, String highLevel, String code, String timestamp) {
        super(id, building, part, type, name, image, modes, currentState, onOff, lowLevel, highLevel, code, timestamp);
    }
}
