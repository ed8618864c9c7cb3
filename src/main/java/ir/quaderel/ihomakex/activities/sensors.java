/*
 * Shows the readings of one kind of sensor in one part of a building and keeps them in the local
 * systems table. It starts in one of two ways. When the part extra is "new", the type extra is a
 * full reply string: parsesens splits it into readings and inserts or updates rows. Otherwise
 * readSensors loads the stored rows. Both ways fill the parallel arrays ids, data, images, values
 * and code, which back the list adapter. getPartId loads this building's parts for the title, for
 * moving sensors and for the system strings. Renames and moves write to the database and then
 * restart the activity so the list is rebuilt from stored rows.
 */
package ir.quaderel.ihomakex.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import ir.hamsaa.RtlMaterialSpinner;
import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.SystemTableDb;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.database.systemDb;
import ir.quaderel.ihomakex.models.partTable;
import ir.quaderel.ihomakex.services.SimUtil;
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class sensors extends AppCompatActivity implements sensorAdapter.ItemClickListener {
    /**
     * Building number, 1-based part number as text, and one-letter sensor type. All three are
     * matched as strings against stored rows, so "1" and "01" count as different parts.
     */
    String building, part, type, systems;
    String number, kind;
    /**
     * Set only by editSensor. While it is true, readSensors empties the arrays when no rows match,
     * and editSensor uses that empty list to tell that the source part has lost its last sensor of
     * this type.
     */
    boolean isChangeName = false;
    String isAny = "0";
    sensorAdapter adapter;
    private RecyclerView recyclerView;
    public Context context;
    String partName;
    private noteDb msgDb;
    private systemDb sensorDb;
    /**
     * Either the raw reply (part char, type char, readings) or "0" plus the type. Character 1
     * always holds the type letter, and setpageTitle and parsesens read it from there.
     */
    String sensorsStr;
    private static final int REQUEST_SMS = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * ids, data, values and code share one index with images: one slot per list row. The adapter
     * and the click handlers look up the same position in each of them.
     */
    long ids[];
    String data[], values[], code[];
    long partIds[];
    private partDb partDb;
    /**
     * One entry per part of this building, in stored order, filled by getPartId. Index n - 1
     * refers to part n, and allSystems holds each part's system string.
     */
    String isconfigs[];
    String partsNames[];
    String[] allSystems;
    private ArrayAdapter<String> adapterpart;
    RtlMaterialSpinner partchooseSpnr;
    /**
     * Spinner position as text. editSensor treats it as a 1-based part number when it indexes the
     * part arrays.
     */
    String selectedPart;
    /**
     * Replaced on each showPrDialog call. The timeout and the send-error path dismiss whichever
     * dialog was built last.
     */
    Dialog progressDialog;
    SpotsDialog.Builder progressBuilder;
    private List<partTable> partList = new ArrayList<partTable>();
    /**
     * readSensors clears and refills this list from the database, while parsesens and
     * storedSensorName add to it. That is why its size stays zero only when the table itself is
     * empty.
     */
    private List<SystemTableDb> systemList = new ArrayList<SystemTableDb>();
    String Systems;
    /**
     * Localized name of the sensor kind, set by setpageTitle and reused in the note text that
     * getSensors logs.
     */
    String snsName = "";
    private buldingDb buldingDb;
    public static Boolean flag;
    public static List<SubscriptionInfo> subscriptionInfos;
    private List<ir.quaderel.ihomakex.models.buildingTableDb> buildingList = new ArrayList<ir.quaderel.ihomakex.models.buildingTableDb>();
    /**
     * SIM slot used to send the request SMS. It defaults to 0 when the extra is absent.
     */
    int simNumber;
    public Boolean isRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensors);
        // Any exception during setup is shown as a toast instead of ending the activity, so a
        // screen with a failed step may stay partly filled.
        try {
            initView();
        } catch (Exception ex) {
            Toast.makeText(this, "init view \n" + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the extras, fills the sensor arrays from the reply or from storage, then loads the
     * parts and builds the UI. The order matters: getPartId must run before setpageTitle because
     * the title appends partName, and the arrays must exist before initializeAdapter hands them to
     * the adapter.
     */
    private void initView() {
        Window window = this.getWindow();
        Intent intent = getIntent();
        msgDb = new noteDb(this);
        sensorDb = new systemDb(this);
        partDb = new partDb(this);
        buldingDb = new buldingDb(this);
        // Forces left-to-right layout for this window, whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        building = intent.getStringExtra("building");
        part = intent.getStringExtra("part");
        type = intent.getStringExtra("type");
        kind = intent.getStringExtra("kind");
        number = intent.getStringExtra("number");
        simNumber = intent.getIntExtra("simnum", 0);
        // The part extra must be present, since a null value throws here and onCreate catches it
        // as a setup failure.
        if (part.equals("new")) {
            sensorsStr = type;
            // The part and type come from the first two characters of the reply. For example, a
            // reply starting "2H" gives part "2" and type "H".
            type = sensorsStr.substring(1, 2);
            part = sensorsStr.substring(0, 1);
            try {
                parsesens(sensorsStr);
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString() + "parsesens sensor is", Toast.LENGTH_LONG).show();
            }
        } else {
            // The "0" prefix only pads the string so that the type sits at character 1, where
            // setpageTitle looks for it.
            sensorsStr = "0" + type;
            try {
                readSensors();
            } catch (Exception ex) {
                Toast.makeText(this, ex.toString() + "read sensor is", Toast.LENGTH_LONG).show();

            }
        }
        // Sets partName, systems and the per-part arrays. The building extra must be numeric, and
        // the part must be numeric at this point.
        try {
            getPartId();
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString() + " getPartId is", Toast.LENGTH_LONG).show();
        }
        prefs = getSharedPreferences("parts", MODE_PRIVATE);
        editor = prefs.edit();
        recyclerView = findViewById(R.id.sensorlist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        setpageTitle(sensorsStr);
        ((ir.quaderel.ihomakex.view.typeface.TextView) findViewById(R.id.SamanenameSensor)).setText(getBuildingName());
        try {
            initializeAdapter();
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString() + " is" , Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Wires the navigation buttons and the refresh button, then binds the adapter to the current
     * arrays. The adapter receives the arrays as they stand at this moment, so later changes show
     * up only after a restart of the activity.
     */
    private void initializeAdapter() {
        LinearLayout sensorBtn = findViewById(R.id.partsensor);
        LinearLayout allsensorBtn = findViewById(R.id.sensorhome);
        LinearLayout segment = findViewById(R.id.segmentsensor);
        ImageView refreshsens = findViewById(R.id.sensor_refresh);
        sensorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This screen is finished before the parts list opens, so back from there does not
                // return here.
                finish();
                Intent intent = new Intent(sensors.this, parts.class);
                // Kinds "2" and "3" use the second parts screen. Every other kind uses the first.
                if (kind.equals("2") || kind.equals("3")) {
                    intent = new Intent(sensors.this, parts2.class);
                }
                intent.putExtra("building", Integer.valueOf(building));
                intent.putExtra("body", "no");
                intent.putExtra("number", number);
                // The kind is passed under the key "kinds" here, while the segments screen and
                // this screen read "kind".
                intent.putExtra("kinds", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);

            }
        });

        allsensorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the home list with no extras.
                Intent intent = new Intent(sensors.this, samane.class);
                finish();
                startActivity(intent);
            }
        });
        segment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(sensors.this, segments.class);
                // systems is the current part's system string that getPartId loaded, passed on as
                // the body of the segments screen.
                intent.putExtra("body", systems);
                intent.putExtra("building", Integer.valueOf(building));
                intent.putExtra("number", number);
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);

            }
        });

        refreshsens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the SMS request and shows progress. The reply itself is not read here.
                getSensors();
            }
        });

        // Positions in the list match indexes in data, images and values, and onItemClick relies
        // on that to find the tapped row.
        adapter = new sensorAdapter(this, data, images, values, type);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Kinds "2" and "3" open the dialog that can also move a sensor to another part. Every other
     * kind can only rename.
     */
    @Override
    public void onItemClick(View view, int position) {

        try {
            if (kind.equals("2") || kind.equals("3")) {
                editSensor(position);
            } else {
                changeName(position);
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Drawable resource ids, one per row, in step with data and values.
     */
    int[] images;

    /**
     * Renames the row at position. An empty name is rejected with a field error, and the dialog
     * stays open.
     */
    private void changeName(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View changename = inflater.inflate(R.layout.alert_change_partname, null);
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(changename);
        final EditText name = changename.findViewById(R.id.partchangeNameEtxt);
        // The dialog starts with the current label so the user edits it rather than retyping.
        name.setText(data[position]);
        ImageView closeBtn = changename.findViewById(R.id.exitPartChangenamebtn);
        TextView changeBtn = changename.findViewById(R.id.partchangeNameBtn);
        TextView title = changename.findViewById(R.id.alertTitle);
        title.setText(getResources().getString(R.string.sensorChName));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (name.getText().toString().isEmpty()) {
                    name.setError(getResources().getString(R.string.emptyName));
                } else {

                    // Only the name changes. Id, image and value are copied from the arrays at the
                    // same position, so those arrays must still match the list the adapter shows.
                    // These kinds store an empty code (code is unset after a fresh reply).
                    SystemTableDb renamedSystem = new SystemTableDb(ids[position], building, part, type, name.getText().toString(), images[position], "", "", values[position], "", "", "", "");
                    sensorDb.updateSystem(renamedSystem);
                    // Restarts the activity with the same extras. Because part is not "new", the
                    // new instance reloads the rows from the database, which brings in the new
                    // name.
                    Intent intent = new Intent(sensors.this, sensors.class);
                    intent.putExtra("building", building);
                    intent.putExtra("part", part);
                    intent.putExtra("type", type);
                    intent.putExtra("kind", kind);
                    intent.putExtra("number", number);
                    intent.putExtra("simnum", simNumber);
                    finish();
                    startActivity(intent);
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Lets the user rename the sensor at position and reassign it to another part of the same
     * building. After saving the row, it updates the target part's and the source part's system
     * strings, then restarts on whichever part still has sensors of this type.
     */
    private void editSensor(final int position) {
        // Makes readSensors empty the arrays when the source part has no rows left, which the
        // data.length checks below depend on.
        isChangeName = true;
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View changename = inflater.inflate(R.layout.sensor_setting, null);
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(changename);
        adapterpart = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, partsNames);
        partchooseSpnr = changename.findViewById(R.id.spnpartchooser);
        partchooseSpnr.setAdapter(adapterpart);
        partchooseSpnr.setPaddingSafe(0, 0, 0, 0);
        // The spinner position is set to the part number itself, so part "2" selects position 2.
        partchooseSpnr.setSelection(Integer.valueOf(part));
        partchooseSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int slotnumber, long id) {
                // Filled from the spinner position, which makes the index-minus-one lookups below
                // work on it as a part number.
                selectedPart = String.valueOf(parent.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final EditText name = changename.findViewById(R.id.partchangeNameEtxts);

        name.setText(data[position]);
        ImageView closeBtn = changename.findViewById(R.id.exitPartChangenamesbtn);
        TextView changeBtn = changename.findViewById(R.id.partchangesNameBtns);
        TextView title = changename.findViewById(R.id.alertTitles);
        title.setText(getResources().getString(R.string.sensorsetting));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (name.getText().toString().isEmpty()) {
                        name.setError(getResources().getString(R.string.emptyName));
                    } else {

                        // The row keeps its id, image, value and stored code. Only its part and
                        // name change.
                        SystemTableDb movedSystem = new SystemTableDb(ids[position], building, selectedPart, type, name.getText().toString(), images[position], "", "", values[position], "", "", code[position], "");
                        sensorDb.updateSystem(movedSystem);
                        // Reloads the per-part arrays so the system strings below reflect the
                        // parts as stored now.
                        getPartId();
                        // allSystems, partIds, partsNames and isconfigs hold this building's parts
                        // in stored order, so index selectedPart - 1 is the target part.
                        if (!allSystems[Integer.valueOf(selectedPart) - 1].isEmpty()) {

                            // The "tt" suffix is kept at the end. For example, with target part 2
                            // and type "T", "2Sys2Htt" becomes "2Sys2H", has "2T" appended and the
                            // suffix restored, giving "2Sys2H2Ttt". A string that already contains
                            // the part-and-type pair is left unchanged.
                            if (allSystems[Integer.valueOf(selectedPart) - 1].contains("tt")) {
                                allSystems[Integer.valueOf(selectedPart) - 1] = allSystems[Integer.valueOf(selectedPart) - 1].replace("tt", "");
                                if (!allSystems[Integer.valueOf(selectedPart) - 1].contains(selectedPart + type)) {
                                    partTable targetPart = new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), allSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + type + "tt", isconfigs[Integer.valueOf(selectedPart) - 1]);
                                    partDb.updatePart(targetPart);
                                }
                            } else {
                                if (!allSystems[Integer.valueOf(selectedPart) - 1].contains(selectedPart + type)) {
                                    partTable targetPart = new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), allSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + type, isconfigs[Integer.valueOf(selectedPart) - 1]);
                                    partDb.updatePart(targetPart);
                                }
                            }
                            // Part still names the source part, so this counts what remains there
                            // of this type.
                            readSensors();
                            if (data.length == 0) {
                                // Once the source part has no sensors of this type, its
                                // part-and-type pair is removed from its system string.
                                partTable sourcePart = new partTable(partIds[Integer.valueOf(part) - 1], partsNames[Integer.valueOf(part) - 1], String.valueOf(building), allSystems[Integer.valueOf(part) - 1].replace(part + type, ""), isconfigs[Integer.valueOf(part) - 1]);
                                partDb.updatePart(sourcePart);
                            }
                        } else {
                            if (allSystems[Integer.valueOf(part) - 1].contains("tt")) {
                                // An empty target string gets a fresh one, part + "Sys" + part +
                                // type. For part 3 and type "H" that is "3Sys3H". The "tt" suffix
                                // is added when the source part's string has it.
                                partTable targetPart = new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), selectedPart + "Sys" + selectedPart + type + "tt", isconfigs[Integer.valueOf(selectedPart) - 1]);
                                partDb.updatePart(targetPart);
                            } else {
                                partTable targetPart = new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), selectedPart + "Sys" + selectedPart + type, isconfigs[Integer.valueOf(selectedPart) - 1]);
                                partDb.updatePart(targetPart);
                            }
                            readSensors();
                            if (data.length == 0) {
                                // A source string of exactly four characters is cleared outright.
                                // Any other length has only its part-and-type pair removed.
                                if (allSystems[Integer.valueOf(part) - 1].length() == 4) {
                                    allSystems[Integer.valueOf(part) - 1] = "";
                                } else {
                                    allSystems[Integer.valueOf(part) - 1] = allSystems[Integer.valueOf(part) - 1].replace(part + type, "");
                                }
                                partTable sourcePart = new partTable(partIds[Integer.valueOf(part) - 1], partsNames[Integer.valueOf(part) - 1], String.valueOf(building), allSystems[Integer.valueOf(part) - 1], isconfigs[Integer.valueOf(part) - 1]);
                                partDb.updatePart(sourcePart);
                            }
                        }
                        // If the source part is now empty, the screen reopens on the target part.
                        // Otherwise it stays on the source part.
                        if (data.length == 0) {
                            Intent intent = new Intent(sensors.this, sensors.class);
                            intent.putExtra("building", building);
                            intent.putExtra("part", selectedPart);
                            intent.putExtra("type", type);
                            intent.putExtra("kind", kind);
                            intent.putExtra("number", number);
                            intent.putExtra("simnum", simNumber);
                            finish();
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(sensors.this, sensors.class);
                            intent.putExtra("building", building);
                            intent.putExtra("part", part);
                            intent.putExtra("type", type);
                            intent.putExtra("kind", kind);
                            intent.putExtra("number", number);
                            intent.putExtra("simnum", simNumber);
                            finish();
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(sensors.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Splits a reply into labels, values and images, then saves them as rows. Stored names are
     * reused by position through storedSensorName. Types "T" and "H" locate readings by their
     * marker letter, and every other type reads fixed 8-character chunks. Afterwards, ids and code
     * are resized to the number of readings before rows are inserted or updated.
     */
    private void parsesens(String sensorsStr) {
        // Sets the fields again from the argument, so the parsing below matches the string it is
        // given.
        type = sensorsStr.substring(1, 2);
        part = sensorsStr.substring(0, 1);
        String readings;
        int sensorCount = 0;
        systemList.addAll(sensorDb.getAllSystems());
        // The first pass only counts readings in order to size ids. A "T" at character 3 means the
        // readings start after the first two characters, and only that tail is scanned.
        if (type.equals("T")) {

            // Otherwise the whole string is scanned, including the type letter at character 1, so
            // for type "T" that letter is counted as well.
            if (sensorsStr.substring(3, 4).equals("T")) {
                readings = sensorsStr.substring(2);
                int sensorLength = readings.length();
                for (int index = 0; index < sensorLength; index++) {
                    if (readings.substring(index, index + 1).equals("T")) {
                        sensorCount++;
                    }
                }
                ids = new long[sensorCount];
            } else {
                int sensorLength = sensorsStr.length();
                for (int index = 0; index < sensorLength; index++) {
                    if (sensorsStr.substring(index, index + 1).equals("T")) {
                        sensorCount++;
                    }
                }
                ids = new long[sensorCount];
            }
        } else if (type.equals("H")) {

            if (sensorsStr.substring(3, 4).equals("T")) {
                readings = sensorsStr.substring(2);
                int sensorLength = readings.length();
                for (int index = 0; index < sensorLength; index++) {
                    if (readings.substring(index, index + 1).equals("H")) {
                        sensorCount++;
                    }
                }
                ids = new long[sensorCount];
            } else {
                int sensorLength = sensorsStr.length();
                for (int index = 0; index < sensorLength; index++) {
                    if (sensorsStr.substring(index, index + 1).equals("H")) {
                        sensorCount++;
                    }
                }
                ids = new long[sensorCount];
            }
        } else {
            // Fixed-width types take one reading per 8 characters. A 24-character string, for
            // example, gives 3 slots.
            ids = new long[sensorsStr.length() / 8];
        }

        // A zero here makes the id test further down choose inserts, unless readSensors replaces
        // ids with the ids of stored rows.
        ids[0] = 0;
        // code is filled by readSensors. The T/H branches below rebuild data, values and images
        // but leave code as readSensors left it, until it is sized to the readings below.
        if (systemList.size() != 0)
            readSensors();

        // The second pass builds the rows. Each marker letter starts one reading, and the count of
        // markers seen so far gives both the array slot and the 1-based number used to look up a
        // stored name.
        if (type.equals("T")) {
            int sensorLength;
            data = new String[sensorCount];
            values = new String[sensorCount];
            images = new int[sensorCount];
            sensorLength = sensorsStr.length();
            int countsen = 0;
            // When the tail is used, sensorLength is cut by 2 so the loop stays within readings.
            if (sensorsStr.substring(3, 4).equals("T")) {
                readings = sensorsStr.substring(2);
                sensorLength = sensorLength - 2;
                for (int index = 0; index < sensorLength; index++) {
                    if (readings.substring(index, index + 1).equals("T")) {
                        countsen++;
                        if (!storedSensorName(String.valueOf(countsen)).equals("false")) {
                            data[countsen - 1] = storedSensorName(String.valueOf(countsen));
                        } else {
                            // With no stored name, the label is a fixed prefix followed by the
                            // reading's number. The third reading, for example, gets prefix plus "
                            // 3".
                            data[countsen - 1] = "سنسور " + countsen;
                        }
                        // The value is the four characters that start three places after the
                        // marker. A marker at index 0, for example, yields characters 3 to 6.
                        values[countsen - 1] = readings.substring(index + 3, index + 7);
                        images[countsen - 1] = R.drawable.temperture;
                    }
                }
            } else {
                for (int index = 0; index < sensorLength; index++) {
                    if (sensorsStr.substring(index, index + 1).equals("T")) {
                        countsen++;
                        if (!storedSensorName(String.valueOf(countsen)).equals("false")) {
                            data[countsen - 1] = storedSensorName(String.valueOf(countsen));
                        } else {
                            data[countsen - 1] = getResources().getString(R.string.sensor) + " " + countsen;
                        }
                        values[countsen - 1] = sensorsStr.substring(index + 3, index + 7);
                        images[countsen - 1] = R.drawable.temperture;
                    }
                }
            }
        } else if (type.equals("H")) {
            data = new String[sensorCount];
            values = new String[sensorCount];
            images = new int[sensorCount];
            int sensorLength = sensorsStr.length();
            int countsen = 0;
            if (sensorsStr.substring(3, 4).equals("T")) {
                readings = sensorsStr.substring(2);
                sensorLength = sensorLength - 2;
                for (int index = 0; index < sensorLength; index++) {
                    if (readings.substring(index, index + 1).equals("H")) {
                        countsen++;
                        if (!storedSensorName(String.valueOf(countsen)).equals("false")) {
                            data[countsen - 1] = storedSensorName(String.valueOf(countsen));
                        } else {
                            data[countsen - 1] = getResources().getString(R.string.sensor) + " " + countsen;
                        }
                        values[countsen - 1] = readings.substring(index + 3, index + 7);
                        images[countsen - 1] = R.drawable.humidity;
                    }
                }
            } else {
                for (int index = 0; index < sensorLength; index++) {
                    if (sensorsStr.substring(index, index + 1).equals("H")) {
                        countsen++;
                        if (!storedSensorName(String.valueOf(countsen)).equals("false")) {
                            data[countsen - 1] = storedSensorName(String.valueOf(countsen));
                        } else {
                            data[countsen - 1] = getResources().getString(R.string.sensor) + " " + countsen;
                        }
                        values[countsen - 1] = sensorsStr.substring(index + 3, index + 7);
                        images[countsen - 1] = R.drawable.humidity;
                    }
                }
            }
        } else {
            // Each chunk's value field is characters 4 to 7. The label number is the chunk index
            // plus one.
            data = new String[sensorsStr.length() / 8];
            values = new String[sensorsStr.length() / 8];
            images = new int[sensorsStr.length() / 8];
            int sensorLength = sensorsStr.length();
            // each sensor reading takes 8 characters
            String restSensors = sensorsStr;
            // The counter advances at the bottom of the loop, after restSensors drops the chunk
            // just read.
            for (int index = 0; index < sensorLength / 8; ) {
                int countsen = index;
                String allsensor = restSensors.substring(4, 8);
                countsen++;
                if (!storedSensorName(String.valueOf(countsen)).equals("false")) {
                    data[index] = storedSensorName(String.valueOf(countsen));
                } else {
                    data[index] = getResources().getString(R.string.sensor) + " " + countsen;
                }
                // Wind values put the first two characters, as km/h, in front of a localized
                // direction. For example, "120N" gives "12 km/h " plus the north label, and "07NE"
                // gives "07 km/h " plus the north-east label. The "0X" endings are checked first,
                // so single directions win over the two-letter ones.
                if (sensorsStr.substring(1, 2).equals("V")) {
                    if (allsensor.endsWith("0N")) {

                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.northdir));


                    } else if (allsensor.endsWith("0E")) {
                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.eastdir));

                    } else if (allsensor.endsWith("0S")) {
                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.soutdir));

                    } else if (allsensor.endsWith("0W")) {
                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.westdir));

                    } else if (allsensor.contains("NE")) {
                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.northEast));

                    } else if (allsensor.contains("NW")) {
                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.northWest));

                    } else if (allsensor.contains("SE")) {
                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.soutEast));

                    } else if (allsensor.contains("SW")) {
                        values[index] = (allsensor.substring(0, 2) + " km/h " + getResources().getString(R.string.soutWest));

                    } else {
                        values[index] = (allsensor.substring(0, 2) + " km/h ");

                    }
                } else if (sensorsStr.substring(1, 2).equals("D")) {
                    // Door rows always use the door label with their number, even when a stored
                    // name exists. A value field containing "0O" shows as open, and anything else
                    // shows as closed.
                    data[index] = getResources().getString(R.string.door) + " " + (index + 1);
                    if (allsensor.contains("0O")) {
                        values[index] = getResources().getString(R.string.open);
                    } else {
                        values[index] = getResources().getString(R.string.close);
                    }
                } else {
                    values[index] = allsensor;
                }
                // Picks the icon by the type letter of the field sensorsStr. A letter not listed
                // here leaves the image at 0.
                if (this.sensorsStr.substring(1, 2).equals("L")) {
                    images[index] = R.drawable.lightsensor;
                } else if (this.sensorsStr.substring(1, 2).equals("V")) {
                    images[index] = R.drawable.wind;
                } else if (this.sensorsStr.substring(1, 2).equals("D")) {
                    images[index] = R.drawable.door;
                } else if (this.sensorsStr.substring(1, 2).equals("N")) {
                    images[index] = R.drawable.nz;
                } else if (this.sensorsStr.substring(1, 2).equals("E")) {
                    images[index] = R.drawable.ez;
                } else if (this.sensorsStr.substring(1, 2).equals("S")) {
                    images[index] = R.drawable.ec;
                } else if (this.sensorsStr.substring(1, 2).equals("K")) {
                    images[index] = R.drawable.ph;
                } else if (this.sensorsStr.substring(1, 2).equals("M")) {
                    images[index] = R.drawable.m;
                } else if (this.sensorsStr.substring(1, 2).equals("U")) {
                    images[index] = R.drawable.xz;
                } else if (this.sensorsStr.substring(1, 2).equals("&")) {
                    images[index] = R.drawable.xzz;
                } else if (this.sensorsStr.substring(1, 2).equals("@")) {
                    images[index] = R.drawable.pez;
                }
                // Drops the chunk just read so the next one starts at position 0.
                restSensors = restSensors.substring(8);
                index++;
            }
        }
        // ids and code take one slot per reading. Readings past the stored rows keep id 0 and an
        // empty code, and are inserted below.
        ids = Arrays.copyOf(ids, images.length);
        code = Arrays.copyOf(code == null ? new String[0] : code, images.length);
        for (int index = 0; index < images.length; index++) if (code[index] == null) code[index] = "";
        try{
        // The choice depends on the database and the ids. An empty table inserts every reading. A
        // first id other than zero means stored rows matched, so those are updated and extra
        // readings are inserted. Any other case inserts every reading. Kinds "2" and "3" also
        // store the code, and the others store an empty code.
        if (systemList.size() == 0) {
            if (kind.equals("3") || kind.equals("2")) {
                for (int index = 0; index < images.length; index++) {
                    ids[index] = sensorDb.insertSystem(building, part, type, data[index], images[index], "", "", values[index], "", "", code[index]);
                }
            } else {
                for (int index = 0; index < images.length; index++) {
                    ids[index] = sensorDb.insertSystem(building, part, type, data[index], images[index], "", "", values[index], "", "", "");
                }
            }

        } else if (ids[0] != 0) {
            if (kind.equals("3") || kind.equals("2")) {
                for (int index = 0; index < images.length; index++) {
                    SystemTableDb updatedSystem = new SystemTableDb(ids[index], building, part, type, data[index], images[index], "", "", values[index], "", "", code[index], "");
                    if (ids[index] == 0)
                        ids[index] = sensorDb.insertSystem(building, part, type, data[index], images[index], "", "", values[index], "", "", code[index]);
                    else sensorDb.updateSystem(updatedSystem);
                }
            } else {
                for (int index = 0; index < images.length; index++) {
                    SystemTableDb updatedSystem = new SystemTableDb(ids[index], building, part, type, data[index], images[index], "", "", values[index], "", "", "", "");
                    if (ids[index] == 0)
                        ids[index] = sensorDb.insertSystem(building, part, type, data[index], images[index], "", "", values[index], "", "", "");
                    else sensorDb.updateSystem(updatedSystem);
                }
            }
        } else {
            // The table has rows, but none for this building, part and type, so each reading
            // becomes a new row.
            for (int index = 0; index < images.length; index++) {
                long id;
                if (kind.equals("3") || kind.equals("2")) {
                    id = sensorDb.insertSystem(building, part, type, data[index], images[index], "", "", values[index], "", "", code[index]);
                } else {
                    id = sensorDb.insertSystem(building, part, type, data[index], images[index], "", "", values[index], "", "", "");
                }
                ids[index] = id;
            }
        }
        }catch (Exception e){
            Toast.makeText(this, e.toString()+"\n iiii parsesens sensor is", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends the request SMS and logs a note in the message table. The progress dialog stays until
     * the timeout ends or a send error occurs, and on error it is dismissed with a toast that
     * shows the part, number and SIM slot.
     */
    private void getSensors() {
        showPrDialog();
        try {
            System.out.println("sensor req is:" + type + "?" + "with simnum " + simNumber + " and number " + number);
            // Kinds "2" and "3" send just the type and "?". Other kinds put the part number in
            // front, so part "1" with type "T" sends "1T?".
            if (kind.equals("2") || kind.equals("3")) {
                checkPermSms(simNumber, type + "?", number);
                // The note text is the localized request string, formatted with the sensor name
                // plus the part number.
                msgDb.insertNote(getResources().getString(R.string.getSensors, snsName + part), String.valueOf(building), "" + part, number);
            } else {
                checkPermSms(simNumber, part + type + "?", number);
                msgDb.insertNote(getResources().getString(R.string.getSensors, snsName + part), String.valueOf(building), "" + part, number);
            }
            System.out.println("sensor req is:" + type + "?");
        } catch (Exception ex) {
            progressDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.smsSendError) + "\n" + ex.toString() + "\n" + part + "\n" + number + "  " + simNumber, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The timer starts before the send, so the 25-second window also covers time spent sending.
     */
    public void checkPermSms(int simSlot, String message, String phoneNumber) {
        startTimeout();
        SimUtil.sendMySMS(this, simSlot, phoneNumber, message);

    }

    /**
     * After 25 seconds it closes the progress dialog and shows the retry message, but only while
     * this window is still shown. The timer is not tied to any reply.
     */
    private void startTimeout() {
        new CountDownTimer(25000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (getWindow().getDecorView().getRootView().isShown()) {
                    progressDialog.dismiss();
                    Toast.makeText(sensors.this, getResources().getString(R.string.errorTry), Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }

    /**
     * Builds a new spots dialog in the custom style and keeps it in progressDialog, which
     * getSensors and startTimeout dismiss later.
     */
    private void showPrDialog() {
        progressBuilder = new SpotsDialog.Builder().setContext(this);
        progressBuilder.setTheme(R.style.Custom);
        progressDialog = progressBuilder.build();
        progressDialog.show();
    }

    /**
     * Returns the name of the n-th stored row for this building, part and type, counting from 1 in
     * table order. It returns the text "false" when fewer rows match. For example, with two
     * matching rows, "2" gives the second name and "3" gives "false".
     */
    private String storedSensorName(String sensorname) {
        systemList.addAll(sensorDb.getAllSystems());
        int count = 1;
        String str = "false";
        for (int index = 0; index < systemList.size(); index++) {
            if (systemList.get(index).getBuilding().equals(building) && systemList.get(index).getPart().equals(part) && systemList.get(index).getType().equals(type)) {
                // The position counter rises only on matching rows, so rows of other parts or
                // types do not shift the numbering.
                if (String.valueOf(count).equals(sensorname)) {
                    str = systemList.get(index).getName();
                }
                count++;
            }
        }
        return str;
    }


    /**
     * Reloads the table and copies the rows matching this building, part and type, in table order,
     * into the five parallel arrays. If nothing matches, the arrays are replaced only while
     * isChangeName is set.
     */
    private void readSensors() {
        int count = 0;
        systemList.clear();
        systemList.addAll(sensorDb.getAllSystems());
        for (int index = 0; index < systemList.size(); index++) {
            if (systemList.get(index).getBuilding().equals(building) && systemList.get(index).getPart().equals(part) && systemList.get(index).getType().equals(type)) {
                count++;
            }
        }
        // With no matching rows, the arrays are emptied only during a move. That lets editSensor
        // see an emptied part through data.length == 0. Otherwise the previous arrays are kept.
        if (count != 0) {
            data = new String[count];
            images = new int[count];
            values = new String[count];
            code = new String[count];
            ids = new long[count];
        } else if (isChangeName) {
            data = new String[0];
            images = new int[0];
            values = new String[0];
            code = new String[0];
            ids = new long[0];
        }
        int num = 0;
        if (count != 0) {
            // Marks that at least one row was found.
            isAny = "ok";
            for (int index = 0; index < systemList.size(); index++) {
                if (systemList.get(index).getBuilding().equals(building) && systemList.get(index).getPart().equals(part) && systemList.get(index).getType().equals(type)) {
                    data[num] = systemList.get(index).getName();
                    images[num] = systemList.get(index).getImage();
                    values[num] = systemList.get(index).getOnOff();
                    ids[num] = systemList.get(index).getId();
                    code[num] = systemList.get(index).getCode();
                    num++;
                }
            }
        }
    }

    /**
     * Maps the type letter at character 1 to a localized kind name. Letters not listed, such as
     * "&", keep the previous snsName, which starts out empty.
     */
    private void setpageTitle(String sensorsStr) {
        ir.quaderel.ihomakex.view.typeface.TextView title = findViewById(R.id.sensortitletxt);
        if (sensorsStr.substring(1, 2).equals("T")) {
            snsName = getResources().getString(R.string.tempSensors);
        } else if (sensorsStr.substring(1, 2).equals("H")) {
            snsName = getResources().getString(R.string.huSensors);
        } else if (sensorsStr.substring(1, 2).equals("L")) {
            snsName = getResources().getString(R.string.lightSensors0);
        } else if (sensorsStr.substring(1, 2).equals("V")) {
            snsName = getResources().getString(R.string.windSensors);
        } else if (sensorsStr.substring(1, 2).equals("D")) {
            snsName = getResources().getString(R.string.doors);
        } else if (sensorsStr.substring(1, 2).equals("N")) {
            snsName = getResources().getString(R.string.co2Sensors);
        } else if (sensorsStr.substring(1, 2).equals("E")) {
            snsName = getResources().getString(R.string.coSensors);
        } else if (sensorsStr.substring(1, 2).equals("S")) {
            snsName = getResources().getString(R.string.ecSensors);
        } else if (sensorsStr.substring(1, 2).equals("K")) {
            snsName = getResources().getString(R.string.phSensors);
        } else if (sensorsStr.substring(1, 2).equals("M")) {
            snsName = getResources().getString(R.string.sunBatSensors);
        } else if (sensorsStr.substring(1, 2).equals("@")) {
            snsName = getResources().getString(R.string.bedHusensors);
        } else if (sensorsStr.substring(1, 2).equals("U")) {
            snsName = getResources().getString(R.string.heightSensors);
        }


        // partName comes from getPartId. It stays null if that lookup found no part, and the title
        // then ends in "null".
        title.setText(snsName + " " + partName);
    }

    /**
     * Walks all parts and keeps only those whose number equals the building. The part-th of them
     * (counting from 1) supplies partName and systems. All of them, in the same order, fill
     * partsNames, allSystems, partIds and isconfigs, so index n - 1 is part n.
     */
    private void getPartId() {
        partList.addAll(partDb.getAllParts());
        int num = 1;
        for (int index = 0; index < partList.size(); index++) {
            if (partList.get(index).getNumber().equals(String.valueOf(building))) {
                // Part must parse as an integer. Otherwise this throws, and initView reports it in
                // a toast.
                if (num == Integer.valueOf(part)) {
                    partName = partList.get(index).getName();
                    systems = partList.get(index).getSystem();
                    break;

                }
                num++;
            }
        }
        // The second pass counts this building's parts to size the arrays. The third pass fills
        // them.
        num = 0;
        for (int index = 0; index < partList.size(); index++) {
            if (partList.get(index).getNumber().equals(String.valueOf(building))) {
                num++;
            }
        }
        partsNames = new String[num];
        allSystems = new String[num];
        partIds = new long[num];
        isconfigs = new String[num];
        System.out.println(num);
        num = 0;
        for (int index = 0; index < partList.size(); index++) {
            if (partList.get(index).getNumber().equals(String.valueOf(building))) {
                partsNames[num] = partList.get(index).getName();
                allSystems[num] = partList.get(index).getSystem();
                partIds[num] = partList.get(index).getId();
                isconfigs[num] = partList.get(index).getIsConfig();
                System.out.println(partsNames[num]);
                num++;
            }
        }
    }

    /**
     * Replaces the default back handling: it opens the segments screen with this part's system
     * string and does not finish this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(sensors.this, segments.class);
        intent.putExtra("body", systems);
        intent.putExtra("building", Integer.valueOf(building));
        intent.putExtra("number", number);
        intent.putExtra("kind", kind);
        intent.putExtra("simnum", simNumber);
        startActivity(intent);
    }

    /**
     * Matches buildings on the phone number extra. When several match, the last one wins, and it
     * returns "" when none match.
     */
    private String getBuildingName() {
        String str = "";
        buildingList = buldingDb.getAllBuildings();
        for (int index = 0; index < buildingList.size(); index++) {
            if (buildingList.get(index).getNumber().equals(number)) {
                str = buildingList.get(index).getName();
            }
        }
        return str;
    }
}
