/*
 * Lists the systems of one type in one part of a building, stores their state in local database
 * tables and controls them by SMS. onCreate calls initView, which reads the intent extras. When
 * the type extra is longer than three characters it is an incoming reply, parsed inline or by
 * parsesens into row updates. readSystems then loads the matching rows into parallel arrays (data,
 * images, state, onOff, mode, lowlevel, highlevel, ids, codes) that share one index per listed
 * system. A row tap opens systemSetting, which leads to manual on/off, monthly or daily calendar
 * mode, auto mode, restoring a saved setting, or renaming and moving; every sending path shows a
 * progress dialog, starts a 25-second timeout, sends through SimUtil and logs a note, and the
 * mode-setting paths also save their encoded setting in the row's low-level column. After any
 * database change, readSystems or a restart of this activity must run before the arrays are
 * indexed again.
 */
package ir.quaderel.ihomakex.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mohamadian.persianhorizontalexpcalendar.PersianHorizontalExpCalendar;
import com.mohamadian.persianhorizontalexpcalendar.enums.PersianViewPagerType;
import com.mohamadian.persianhorizontalexpcalendar.model.CustomGradientDrawable;

import dmax.dialog.SpotsDialog;

import ir.hamsaa.RtlMaterialSpinner;
import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.DateConverter;
import ir.quaderel.ihomakex.models.SystemTableDb;
import ir.quaderel.ihomakex.models.SystemTableDbs;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.database.systemDb;
import ir.quaderel.ihomakex.models.database.systemDbs;
import ir.quaderel.ihomakex.models.partTable;
import ir.quaderel.ihomakex.services.SimUtil;
import ir.quaderel.ihomakex.view.typeface.Button;
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.PersianChronologyKhayyam;

/**
 * Receives row taps from systemAdapter through onItemClick. The position it passes is used
 * unchanged as the index into the parallel arrays that readSystems or parsesens filled, so those
 * arrays must still describe the rows the adapter shows.
 */
public class systems extends AppCompatActivity implements systemAdapter.ItemClickListener {
    private static final int REQUEST_SMS = 0;
    public static Boolean flag;
    public static List<SubscriptionInfo> subscriptionInfos;
    systemAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * building, part and type are the keys every lookup filters rows by, compared as strings with
     * equals. Once initView has finished, part is the one-based part number as decimal text and
     * type is a single letter. kind "2" or "3" unlocks auto mode and the full edit dialog. number
     * is passed to SimUtil.sendMySMS with every command and is also the key getBuildingName
     * matches on.
     */
    String building, part, number, type, msg, partName, partSystems, isConfig, kind;
    /**
     * Per-system arrays indexed by list position: data holds names, state the current mode text,
     * onOff the on/off or open/close text, mode the offered mode letters, lowlevel the saved
     * setting text or "no", and codes a per-system code or null. readSystems and the listing
     * branch of parsesens replace them with new arrays. sensorName and sensorType come from
     * readSensors. partsNames, allPartSystems and isconfigs hold one entry per part once getPartId
     * has run.
     */
    String[] data, sensorName, partsNames, allPartSystems, lowlevel, highlevel, state, mode, sensorType, onOff, codes, isconfigs;
    int[] images;
    public Context context;
    private noteDb msgDb;
    private systemDbs systemDbs;
    private systemDb sensorDb;
    private buldingDb buldingDb;
    private partDb partDb;
    private List<buildingTableDb> buildingList = new ArrayList<>();
    private List<SystemTableDb> sensorList = new ArrayList<>();
    private List<partTable> partList = new ArrayList<>();
    /**
     * ids holds the database row id of each listed system, and 0 for a system not yet inserted,
     * which parsesens tests on ids[0]. partIds holds part row ids, indexed like partsNames once
     * getPartId has run.
     */
    long[] ids, partIds;
    /**
     * "25" marks a time not yet picked, and the monthly confirm refuses to send while either field
     * still holds it. A picked time is four digits HHMM, so 8:05 becomes "0805".
     */
    String timefrom = "25", timeto = "25";
    /**
     * Gregorian day-of-month flags that convertDate derives from the Persian days in
     * selectedDates. Index 0 is unused, so day d is miladi[d].
     */
    boolean[] miladi = new boolean[32];
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * initView saves the type and part it opens here, under "lastexpantion" and "lastPart" in the
     * "parts" preferences. The reply branches read them back to choose the type letter a reply
     * applies to.
     */
    String lastExpansion = "", lastPart = "";
    String manualst, modmsgSAve, systems_2;
    RtlMaterialSpinner repeatiatianspnr;
    private ArrayAdapter<String> sensorchooseAdapter;


    boolean check = false;
    /**
     * Type spinner position of the current type, set by setpageTitle and used by editSystem to
     * preselect it. Values 1 to 14 follow the same letter order as the type spinner's listener.
     */
    int selection = 0;

    /**
     * Set by editSystem. Once it is true, readSystems answers a part and type with no remaining
     * rows by emptying data, images and ids, so editSystem can test data.length == 0 to see that
     * the last system has left.
     */
    boolean isChangeName = false;
    /**
     * Scratch copy of the systems table. readSystems and the reply loops clear and refill it,
     * while storedSystemName and the listing branch of parsesens append to it without clearing.
     */
    private List<SystemTableDbs> systemList = new ArrayList<>();

    /**
     * Joda's time-zone data must be initialised before the Persian chronology is created, and
     * initView needs perChr to set now. Any exception during setup is shown as a toast instead of
     * ending the activity, so the screen can be left with only part of its wiring done.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systems);
        try {
            JodaTimeAndroid.init(this);
            perChr = PersianChronologyKhayyam.getInstance(DateTimeZone.forID("Asia/Tehran"));
            initView();
        } catch (Exception ex) {
            Toast.makeText(this, "init view err \n" + ex.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Works in two modes, chosen by the length of the type extra. One to three characters are a
     * type letter to list; longer text is a reply that updates stored rows first. Either way
     * readSystems leaves the arrays filled for the final type letter. The title, list and buttons
     * are then set up in that order because each step reads fields the previous one filled.
     */
    private void initView() {
        Window window = getWindow();
        Intent intent = getIntent();
        building = intent.getStringExtra("building");
        part = intent.getStringExtra("part");
        type = intent.getStringExtra("type");
        lastExpansion = type;
        // A part of "no" asks for the part last saved in preferences, defaulting to "1". The extra
        // must be present, because equals is called on it.
        prefs = getSharedPreferences("parts", MODE_PRIVATE);
        editor = prefs.edit();
        if (part.equals("no")) {
            lastPart = prefs.getString("lastPart", "1");
            part = lastPart;
        } else {
            lastPart = part;
        }
        kind = intent.getStringExtra("kind");
        // SIM slot passed to SimUtil with every command; it is 0 when the extra is missing.
        simNumber = intent.getIntExtra("simnum", 0);
        System.out.println("part is: " + part);
        number = intent.getStringExtra("number");
        // Built once here and reused by every monthly calendar dialog that setSystemmodeCal opens.
        repeatAdapter = new ArrayAdapter<>(this, R.layout.spinnerdropdown, getResources().getStringArray(R.array.repeat));
        msgDb = new noteDb(this);
        systemDbs = new systemDbs(this);
        partDb = new partDb(this);
        sensorDb = new systemDb(this);
        buldingDb = new buldingDb(this);
        // A reply without "!" goes to parsesens. With "!", EX or EI marks an expansion reply, EG a
        // window reply, and anything else a single-system status. Each branch replaces type with
        // one letter before readSystems runs.
        if (type.length() > 3) {
            if (!type.contains("!")) {
                sensorsStr = type;
                parsesens(sensorsStr);
            } else if (type.contains("EX") || type.contains("EI")) {
                // feedback keeps the raw reply because type is overwritten with the expansion
                // letter: the last saved one (default "R") for EX, or "I" for EI.
                String feedback = type;
                if (type.contains("EX"))
                    lastExpansion = prefs.getString("lastexpantion", "R");
                else if (type.contains("EI")) {
                    lastExpansion = "I";
                }
                lastPart = prefs.getString("lastPart", "1");

                type = lastExpansion;
                System.out.println("part is: " + part);
                // Loads the arrays for this building, this part and the letter just chosen, so the
                // loop below can compare the reply against each stored code.
                readSystems();
                System.out.println("feedback " + type);
                for (int j = 0; j < this.data.length; j++) {
                    // The first four reply characters are compared with each stored code. The text
                    // from index 4 on sets the row. A, C or H select auto, calendar or manual
                    // mode, tested in that order. O or Z selects on or off (open or close for type
                    // G) and the drawable named by the lower-case type letter plus "o" or "z"; for
                    // example, type "R" with O gives "ro".
                    if (codes[j].contains(feedback.substring(0, 4))) {
                        if (feedback.substring(4).contains("A")) {
                            state[j] = getResources().getString(R.string.autoMode);
                        } else if (feedback.substring(4).contains("C")) {
                            state[j] = getResources().getString(R.string.calMode);
                        } else if (feedback.substring(4).contains("H")) {
                            state[j] = getResources().getString(R.string.manualMode);
                        }
                        if (feedback.substring(4).contains("O")) {
                            onOff[j] = getResources().getString(R.string.on);
                            if (type.equals("G"))
                                onOff[j] = getResources().getString(R.string.open);
                            images[j] = getResources().getIdentifier(type.toLowerCase() + "o", "drawable", "ir.quaderel.ihomakex");
                        } else if (feedback.substring(4).contains("Z")) {
                            images[j] = getResources().getIdentifier(type.toLowerCase() + "z", "drawable", "ir.quaderel.ihomakex");
                            onOff[j] = getResources().getString(R.string.off);
                            if (type.equals("G"))
                                onOff[j] = getResources().getString(R.string.close);
                        }
                        // Writes the row back from the current arrays. The high-level column is
                        // written as empty, and a setting that readSystems turned into "no" is
                        // written back as "no".
                        systemDbs.updateSystem(new SystemTableDbs(ids[j], building, part, type, this.data[j], images[j], mode[j], state[j], onOff[j], lowlevel[j], "", codes[j], ""));
                        check = true;
                    }
                }

            } else if (type.contains("EG")) {
                // Window replies match stored codes on their first three characters rather than
                // four, while the mode and state letters are still read from index 4 on. Any error
                // in this branch is only printed.
                try {
                    lastExpansion = "G";
                    lastPart = prefs.getString("lastPart", "1");
                    String feedback = type;
                    type = lastExpansion;
                    System.out.println("part is: " + part);
                    readSystems();
                    System.out.println("feedback " + type + "\n nn " + this.data.length);
                    for (int j = 0; j < this.data.length; j++) {
                        if (codes[j].contains(feedback.substring(0, 3))) {
                            if (feedback.substring(4).contains("A")) {
                                state[j] = getResources().getString(R.string.autoMode);
                            } else if (feedback.substring(4).contains("C")) {
                                state[j] = getResources().getString(R.string.calMode);
                            } else if (feedback.substring(4).contains("H")) {
                                state[j] = getResources().getString(R.string.manualMode);
                            }
                            if (feedback.substring(4).contains("O")) {
                                onOff[j] = getResources().getString(R.string.on);
                                if (type.equals("G"))
                                    onOff[j] = getResources().getString(R.string.open);
                                images[j] = getResources().getIdentifier(type.toLowerCase() + "o", "drawable", "ir.quaderel.ihomakex");
                            } else if (feedback.substring(4).contains("Z")) {
                                images[j] = getResources().getIdentifier(type.toLowerCase() + "z", "drawable", "ir.quaderel.ihomakex");
                                onOff[j] = getResources().getString(R.string.off);
                                if (type.equals("G"))
                                    onOff[j] = getResources().getString(R.string.close);
                            }
                            systemDbs.updateSystem(new SystemTableDbs(ids[j], building, part, type, this.data[j], images[j], mode[j], state[j], onOff[j], lowlevel[j], "", codes[j], ""));
                            check = true;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(ex.toString());
                }
            } else {
                // Single-system status. Index 1 is the type letter and indices 2-3 are the
                // one-based system number, so "1I05…" addresses system 5 of type I, which is array
                // slot 4. Only the mode is taken from the rest: A is auto, C is calendar, and
                // anything else is manual.
                sensorsStr = type;
                type = sensorsStr.substring(1, 2);
                readSystems();
                // The success toast is shown before the number is parsed, so it appears even if
                // the later steps throw.
                Toast.makeText(this, getResources().getString(R.string.successfuldone), Toast.LENGTH_LONG).show();

                int m = 0;
                // A leading zero is dropped before parsing, so "05" becomes 5 and "12" stays 12.
                if (sensorsStr.substring(2, 4).substring(0, 1).equals("0")) {
                    m = Integer.valueOf(sensorsStr.substring(2, 4).substring(1));
                } else {
                    m = Integer.valueOf(sensorsStr.substring(2, 4));

                }
                if (sensorsStr.substring(4).contains("A")) {
                    state[m - 1] = getResources().getString(R.string.autoMode);

                } else if (sensorsStr.substring(4).contains("C")) {
                    state[m - 1] = getResources().getString(R.string.calMode);

                } else
                    state[m - 1] = getResources().getString(R.string.manualMode);
                int k = m - 1;
                // Only state[k] has changed. The row is written back with its other loaded values
                // and an empty high-level column.
                systemDbs.updateSystem(new SystemTableDbs(ids[k], building, part, type, data[k], images[k], mode[k], state[k], onOff[k], lowlevel[k], "", codes[k], ""));
                check = true;

            }


        } else {
            // A plain type was opened, so it and the part become the remembered ones that later
            // replies fall back on.
            editor.putString("lastexpantion", lastExpansion);
            editor.putString("lastPart", lastPart);
            editor.apply();
            readSystems();
        }
        // Lays the whole window out right to left.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Index 0 is unused, so Persian day d of the month is selectedDates[d].
        selectedDates = new boolean[32];
        // The current time in the Persian chronology. Its month and day text drive the calendar
        // checks and mark offsets in setSystemmodeCal, and its year feeds convertDate.
        now = new DateTime(perChr);
        context = this;
        // getPartId must run before setpageTitle, which appends partName to the title. It must
        // also run after readSystems, which reallocates partIds and isconfigs at the system count;
        // getPartId sizes and fills them per part again.
        getPartId();
        setpageTitle(type);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        recyclerView = findViewById(R.id.sytemlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Must come after readSystems and the reply branches, because the adapter is handed the
        // array objects as they stand at this point.
        initializeAdapter();
        TextView title;
        title = findViewById(R.id.SamaneNameSysytem);
        // The heading is the building name, looked up by the number extra.
        title.setText(getBuildingName());

    }

    public Boolean isRegistered;
    int selectedImage, simNumber;

    /**
     * Opens the settings dialog for the tapped row. Any exception while building it is shown as a
     * toast.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            systemSetting(position);

        } catch (Exception ex) {
            Toast.makeText(this, "on klick err" + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wires the four header controls, then creates the list adapter from data, images and state.
     * When readSystems found no rows, these fields keep their earlier values, which on a fresh
     * screen are null.
     */
    private void initializeAdapter() {
        LinearLayout backBtn, segment;
        backBtn = findViewById(R.id.partsystem);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the part list: kinds "2" and "3" use parts2, all others use parts.
                // building is sent as an Integer and body as "no". building must hold decimal text
                // here, or valueOf throws before the screen starts.
                finish();
                Intent intent = new Intent(systems.this, parts.class);
                if (kind.equals("2") || kind.equals("3"))
                    intent = new Intent(systems.this, parts2.class);

                intent.putExtra("building", Integer.valueOf(building));
                intent.putExtra("body", "no");
                intent.putExtra("kinds", kind);
                intent.putExtra("number", number);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
        });
        LinearLayout backtomain;
        backtomain = findViewById(R.id.systemhome);
        backtomain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home opens samane with no extras, after closing this screen.
                Intent intent = new Intent(systems.this, samane.class);
                finish();
                startActivity(intent);

            }
        });

        segment = findViewById(R.id.segmentsystems);
        segment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The segment screen receives this part's system list text as body. The extra key
                // is "kind" here but "kinds" for the part screens.
                Intent intent = new Intent(systems.this, segments.class);
                intent.putExtra("building", Integer.valueOf(building));
                intent.putExtra("body", partSystems);
                intent.putExtra("kind", kind);
                intent.putExtra("number", number);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
        });
        ImageView refresh = findViewById(R.id.system_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the controller by SMS for the current status of this part and type.
                requestSystems();
            }
        });

        // The adapter gets names, drawables and mode text; onOff is not passed to it.
        adapter = new systemAdapter(systems.this, data, images, state);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Raw reply text. parsesens reads the type letter from it when it names drawables for the
     * listing format.
     */
    String sensorsStr;

    /**
     * Applies a reply without "!" in one of three formats: EX or EI expansion groups of 6
     * characters, EG window groups of 12, or a full status listing of 8-character system blocks.
     * The first two only update existing rows found by code, in any part of this building. The
     * listing builds the arrays itself and inserts or updates rows for its part and type. Each
     * path ends with readSystems so the arrays reflect the database.
     */
    private void parsesens(String msgs) {
        // The default differs from initView's EX branch: a missing remembered expansion means "I"
        // here.
        lastExpansion = prefs.getString("lastexpantion", "I");
        lastPart = prefs.getString("lastPart", "1");

        type = lastExpansion;
        String msg = msgs;
        // Drawable id for the on-state icon of the remembered type. getIdentifier returns 0 when
        // no drawable has that name.
        int image = getResources().getIdentifier(type.toLowerCase() + "o", "drawable", "ir.quaderel.ihomakex");
        if (msgs.contains("EX") || msgs.contains("EI")) {
            if (msgs.contains("EI"))
                lastExpansion = "I";
            type = lastExpansion;
            image = getResources().getIdentifier(type.toLowerCase() + "o", "drawable", "ir.quaderel.ihomakex");
            // expansion feedback: 6 characters per system
            int a = msg.length() / 6;
            String conf = "";
            String modes;
            // Runs once per complete 6-character group, so a 13-character reply gives two groups
            // and its last character is ignored. Each group is matched against a fresh copy of all
            // systems. Every row of this building whose code equals the group's first four
            // characters is rewritten, whatever its part or type.
            for (int i = 0; i < a; i++) {
                systemList.clear();
                systemList.addAll(systemDbs.getAllSystems());
                for (int j = 0; j < systemList.size(); j++) {
                    if (systemList.get(j).getBuilding().equals(building)) {
                        if (systemList.get(j).getCode().equals(msg.substring(0, 4))) {
                            // Character 5 is the mode: A is auto, C is calendar, and H or anything
                            // else is manual. Character 4, tested below, is the state.
                            if (msg.substring(5, 6).equals("A")) {
                                modes = getResources().getString(R.string.autoMode);
                            } else if (msg.substring(5, 6).equals("C")) {
                                modes = getResources().getString(R.string.calMode);
                            } else if (msg.substring(5, 6).equals("H")) {
                                modes = getResources().getString(R.string.manualMode);
                            } else {
                                modes = getResources().getString(R.string.manualMode);
                            }
                            // With any other state character, conf and image keep the values from
                            // the previous group.
                            if (msg.substring(4, 5).equals("O")) {
                                conf = getResources().getString(R.string.on);
                                image = getResources().getIdentifier(systemList.get(j).getType().toLowerCase() + "o", "drawable", "ir.quaderel.ihomakex");
                            } else if (msg.substring(4, 5).equals("Z")) {
                                conf = getResources().getString(R.string.off);
                                image = getResources().getIdentifier(systemList.get(j).getType().toLowerCase() + "z", "drawable", "ir.quaderel.ihomakex");
                            }
                            // Keeps the row's own part, type, name, offered modes and both level
                            // columns, and changes only the image, the mode text and the on/off
                            // text.
                            systemDbs.updateSystem(new SystemTableDbs(systemList.get(j).getId(), building, systemList.get(j).getPart(), systemList.get(j).getType(), systemList.get(j).getName(), image, systemList.get(j).getModes(), modes, conf, systemList.get(j).getLowLevel(), systemList.get(j).getHighLevel(), systemList.get(j).getCode(), ""));
                        }
                    }
                }
                // Drops the group just handled. The final group is not removed, but the loop has
                // ended by then.
                if (msg.length() > 6)
                    msg = msg.substring(6);

            }
            // Reloads the arrays for the expansion letter, then returns so the listing path below
            // is skipped.
            readSystems();
            return;

        } else if (msgs.contains("EG")) {
            // Window groups are 12 characters, with a three-character code first. The first 11
            // characters are searched for both "1Z" and "2O", meaning closed, or both "1O" and
            // "2Z", meaning open. Any other mix keeps the previous group's text and image; before
            // the first match the image is the open one and the text is empty.
            lastExpansion = "G";
            type = lastExpansion;
            image = getResources().getIdentifier("go", "drawable", "ir.quaderel.ihomakex");
            // window feedback: 12 characters per system
            int m = msg.length() / 12;
            String conf = "";
            String modes;
            for (int i = 0; i < m; i++) {
                if (msg.substring(0, 11).contains("1Z") && msg.substring(0, 11).contains("2O")) {
                    conf = getResources().getString(R.string.close);
                    image = getResources().getIdentifier("gz", "drawable", "ir.quaderel.ihomakex");
                } else if (msg.substring(0, 11).contains("1O") && msg.substring(0, 11).contains("2Z")) {
                    conf = getResources().getString(R.string.open);
                    image = getResources().getIdentifier("go", "drawable", "ir.quaderel.ihomakex");
                }
                // Character 5 is the mode letter: A is auto, C is calendar, and anything else is
                // manual.
                if (msg.substring(5, 6).equals("A")) {
                    modes = getResources().getString(R.string.autoMode);
                } else if (msg.substring(5, 6).equals("C")) {
                    modes = getResources().getString(R.string.calMode);
                } else {
                    modes = getResources().getString(R.string.manualMode);
                }
                // The list is reloaded for each group after its text and image were chosen, so
                // every update sees the rows as the previous group left them.
                systemList.clear();
                systemList.addAll(systemDbs.getAllSystems());
                for (int j = 0; j < systemList.size(); j++) {
                    if (systemList.get(j).getBuilding().equals(building)) {
                        if (systemList.get(j).getCode().equals(msg.substring(0, 3))) {
                            systemDbs.updateSystem(new SystemTableDbs(systemList.get(j).getId(), building, systemList.get(j).getPart(), systemList.get(j).getType(), systemList.get(j).getName(), image, systemList.get(j).getModes(), modes, conf, systemList.get(j).getLowLevel(), systemList.get(j).getHighLevel(), systemList.get(j).getCode(), ""));
                        }
                    }
                }
                // Drops the group just handled; as in the expansion loop, the final group stays,
                // but the loop has ended.
                if (msg.length() > 12)
                    msg = msg.substring(12);
            }
            readSystems();
            return;
        } else {
            // Full listing. Character 0 is the part and character 1 the type, and they replace the
            // current part and type. Each system has an 8-character block that starts with part
            // and type. After all blocks comes one mode letter per system, optionally followed by
            // two offered-mode letters per system.
            type = msgs.substring(1, 2);
            part = msgs.substring(0, 1);
            msg = msgs;
            int systemCount = 0;
            try {
                // Counts systems by stepping through the text two characters at a time and
                // counting pairs equal to part plus type. For "1I01000O1I02000ZCA" the pairs are
                // 1I, 01, 00, 0O, 1I, 02, 00, 0Z, CA, so systemCount is 2. The loop stops early
                // once fewer than three characters are left before a step, or fewer than two after
                // it.
                for (int i = 0; i < Math.abs(msgs.length() / 2); i++) {

                    if (msg.substring(0, 2).equals(part + type)) {
                        systemCount++;
                    }
                    if (msg.length() < 3) {
                        break;
                    } else {
                        msg = msg.substring(2);
                        if (msg.length() < 2) {
                            break;
                        }
                    }


                }
                System.out.println("counter is:" + systemCount);

                // New arrays of the counted size. codes starts all null, so systems set up from a
                // listing use the part-type-number command form. lowlevel is not reallocated here.
                data = new String[systemCount];
                mode = new String[systemCount];
                onOff = new String[systemCount];
                state = new String[systemCount];
                images = new int[systemCount];
                ids = new long[systemCount];
                codes = new String[systemCount];
                for (int i = 0; i < systemCount; i++) {
                    ids[i] = 0;
                }
            } catch (Exception ex) {
                Toast.makeText(this, "parse msg err" + ex.toString(), Toast.LENGTH_LONG).show();
            }
            // msg restarts from the full reply for the per-block pass below.
            msg = msgs;

            // Any stored system at all triggers readSystems. When rows for this part and type
            // exist, the arrays just made are replaced by the stored ones, with their ids, names
            // and codes, and the pass below overwrites their on/off, image and mode values.
            systemList.addAll(systemDbs.getAllSystems());

            if (systemList.size() != 0) {
                readSystems();
            }
            for (int i = 1; i <= systemCount; i++) {
                // Characters 4-7 of each block are the state: "000O" means on (open for G) and
                // "000Z" means off (close for G). Any other value leaves onOff and the image as
                // they were, which is null and 0 in new arrays. In the example above the first
                // system is on and the second off. The drawable name uses the type letter from
                // sensorsStr, such as "io" or "iz" for type I.
                String add = msg.substring(4, 8);
                // A stored name for the i-th system of this part and type wins. Otherwise the name
                // is the systemNumber text, a space and i.
                if (storedSystemName(String.valueOf(i)).equals("false")) {
                    data[i - 1] = getResources().getString(R.string.systemNumber) + " " + i;
                } else data[i - 1] = storedSystemName(String.valueOf(i));

                if ((add.equals("000O"))) {
                    onOff[i - 1] = getResources().getString(R.string.on);
                    if (type.equals("G"))
                        onOff[i - 1] = getResources().getString(R.string.open);
                    images[i - 1] = getResources().getIdentifier(sensorsStr.substring(1, 2).toLowerCase() + "o", "drawable", "ir.quaderel.ihomakex");
                } else if ((add.equals("000Z"))) {
                    onOff[i - 1] = getResources().getString(R.string.off);
                    if (type.equals("G"))
                        onOff[i - 1] = getResources().getString(R.string.close);
                    images[i - 1] = getResources().getIdentifier(sensorsStr.substring(1, 2).toLowerCase() + "z", "drawable", "ir.quaderel.ihomakex");
                }

                msg = msg.substring(8);
            }


            // Mode letters start right after the blocks, one per system. In the example,
            // characters 16 and 17 are "C" and "A", so system 1 is in calendar mode and system 2
            // in auto mode; any letter other than C or A means manual.
            String modes = msgs.substring(8 * systemCount).substring(0, systemCount);
            for (int s = 0; s < modes.length(); s++) {
                if (modes.substring(s, s + 1).equals("C")) {
                    state[s] = getResources().getString(R.string.calMode);
                } else if (modes.substring(s, s + 1).equals("A")) {
                    state[s] = getResources().getString(R.string.autoMode);
                } else
                    state[s] = getResources().getString(R.string.manualMode);
            }
            // Two characters per system may follow, the modes each one offers; without them every
            // system offers "CA".
            String offeredModes;
            // With 2 systems, a 22-character reply has characters 18-21 left over. They are split
            // into mode[0] from characters 18-19 and mode[1] from characters 20-21.
            if (msgs.length() > 9 * systemCount) {
                offeredModes = msgs.substring(9 * systemCount);
            } else offeredModes = "nn";
            if (offeredModes.equals("nn")) {
                for (int s = 0; s < modes.length(); s++) {
                    mode[s] = "CA";

                }
            } else {
                for (int s = 0; s < modes.length(); s++) {
                    mode[s] = offeredModes.substring(s * 2, (s + 1) * 2);
                }
            }

            try {

                // With no rows stored at all, every system is inserted and its new row id kept.
                // Otherwise ids[0] tells whether readSystems supplied stored rows, which are then
                // updated in place (non-zero), or the new arrays are still in use, which are then
                // inserted (zero).
                if (systemList.size() == 0) {
                    for (int j = 0; j < images.length; j++) {
                        // New rows get empty low-level and high-level columns, which getRestore
                        // treats as no saved setting.
                        ids[j] = systemDbs.insertSystem(building, part, type, data[j], images[j], mode[j], state[j], onOff[j], "", "", codes[j]);
                    }

                } else {
                    if (ids[0] != 0) {
                        for (int j = 0; j < images.length; j++) {
                            systemDbs.updateSystem(new SystemTableDbs(ids[j], building, part, type, data[j], images[j], mode[j], state[j], onOff[j], lowlevel[j], "", codes[j], ""));
                        }
                    } else {
                        for (int j = 0; j < images.length; j++) {
                            ids[j] = systemDbs.insertSystem(building, part, type, data[j], images[j], mode[j], state[j], onOff[j], "", "", codes[j]);
                        }


                    }

                }
                readSystems();
            } catch (Exception ex) {
                Toast.makeText(this, "parse msg err" + ex.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Sends a status query: the first two characters of the first system's code plus "?", or part
     * plus type plus "?" when that code is null, so part "1" and type "I" give "1I?". The note
     * records the type name from setpageTitle and the part name. Any exception ends in the
     * send-error toast.
     */
    private void requestSystems() {
        try {
            showPrDialog();
            if (codes[0] != null)
                checkPermSms(simNumber, codes[0].substring(0, 2) + "?", number);
            else
                checkPermSms(simNumber, part + type + "?", number);
            msgDb.insertNote(getResources().getString(R.string.partinfo, (" " + snsName + " ,") + partName), building, part, number);


        } catch (Exception ex) {
            Toast.makeText(this, getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the dialog for one system. mode[index] decides which button row stays: text
     * containing both A and C keeps the combined row, only A keeps the auto row, and anything else
     * keeps the calendar row. The other rows are hidden and given height 0 so they take no space.
     * The dialog is not cancelable, so only its exit button closes it.
     */
    private void systemSetting(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
        View alertlayout = LayoutInflater.from(systems.this).inflate(R.layout.alert_system_setting, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView exit = alertlayout.findViewById(R.id.exitalert_sysytem_setting);

        TextView onOffText;
        onOffText = alertlayout.findViewById(R.id.HMoff);
        LinearLayout alls = alertlayout.findViewById(R.id.alls);
        LinearLayout mAuto = alertlayout.findViewById(R.id.mAuto);
        LinearLayout mCal = alertlayout.findViewById(R.id.mcal);
        TextView restores = alertlayout.findViewById(R.id.restoreSetting);


        // Restore reopens the dialog that matches the setting saved in lowlevel[index].
        restores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRestore(index);
            }
        });
        Button manualBtn;
        if (mode[index].contains("A") && mode[index].contains("C")) {
            mAuto.setVisibility(View.INVISIBLE);
            mCal.setVisibility(View.INVISIBLE);
            mAuto.getLayoutParams().height = 0;
            mCal.getLayoutParams().height = 0;

            Button automode = alertlayout.findViewById(R.id.HMAutoalls);
            Button calmode = alertlayout.findViewById(R.id.HMCalalls);
            manualBtn = alertlayout.findViewById(R.id.HMManualalls);

            calmode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A system with a code always gets the daily-or-monthly choice. Without a code
                    // the type decides. I, P, X and J get the choice when the part is configured,
                    // and the monthly dialog otherwise. Y, A, R, Z, C, O and L go straight to
                    // monthly, and F, G and Q to daily. Other letters do nothing.
                    if (codes[index] != null) {
                        chooseCalmode(index);
                    } else {
                        if (isConfig.equals("true")) {
                            if (type.equals("I") || type.equals("P") || type.equals("X") || type.equals("J")) {
                                chooseCalmode(index);
                            }
                        } else {
                            if (type.equals("I") || type.equals("P") || type.equals("X") || type.equals("J"))
                                setSystemmodeCal(index, "no");
                        }
                        if (type.equals("Y") || type.equals("A") || type.equals("R") || type.equals("Z") || type.equals("C") || type.equals("O") || type.equals("L"))
                            setSystemmodeCal(index, "no");

                        if (type.equals("F") || type.equals("G") || type.equals("Q"))
                            dailyCalmode(index, "no");
                    }

                }
            });
            automode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Auto mode is offered only for kinds "2" and "3"; other kinds get the
                        // noAuto message.
                        if (kind.equals("2") || kind.equals("3")) {
                            autoset(index, "no");
                        } else
                            Toast.makeText(systems.this, getResources().getString(R.string.noAuto), Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toast.makeText(systems.this, "auto err " + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Highlights the button for the current mode with the selected drawable. "#00aeacac"
            // has alpha 00, so the other buttons get a fully transparent background.
            if (state[index].equals(getResources().getString(R.string.autoMode))) {
                automode.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                calmode.setBackgroundColor(Color.parseColor("#00aeacac"));
                manualBtn.setBackgroundColor(Color.parseColor("#00aeacac"));
            } else if (state[index].equals(getResources().getString(R.string.calMode))) {
                calmode.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                manualBtn.setBackgroundColor(Color.parseColor("#00aeacac"));
                automode.setBackgroundColor(Color.parseColor("#00aeacac"));
            } else {
                manualBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                calmode.setBackgroundColor(Color.parseColor("#00aeacac"));
                automode.setBackgroundColor(Color.parseColor("#00aeacac"));
            }
        } else if (mode[index].contains("A")) {
            // Auto-only systems. A calendar state leaves both buttons unhighlighted, because this
            // row has no calendar button.
            mCal.setVisibility(View.INVISIBLE);
            alls.setVisibility(View.INVISIBLE);
            mCal.getLayoutParams().height = 0;
            alls.getLayoutParams().height = 0;

            manualBtn = alertlayout.findViewById(R.id.HMManualauto);
            Button automode = alertlayout.findViewById(R.id.HMAutoauto);
            automode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (kind.equals("2") || kind.equals("3")) {
                            autoset(index, "no");
                        } else
                            Toast.makeText(systems.this, "auto err 2 ", Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        Toast.makeText(systems.this, "auto err 2 " + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            if (state[index].equals(getResources().getString(R.string.autoMode))) {
                automode.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                manualBtn.setBackgroundColor(Color.parseColor("#00aeacac"));
            } else if (state[index].equals(getResources().getString(R.string.calMode))) {
                manualBtn.setBackgroundColor(Color.parseColor("#00aeacac"));
                automode.setBackgroundColor(Color.parseColor("#00aeacac"));
            } else {
                manualBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                automode.setBackgroundColor(Color.parseColor("#00aeacac"));
            }

        } else {
            // Calendar-only systems. Here the calendar button looks only at the part's configured
            // flag, not at the code or type as the combined row does.
            alls.setVisibility(View.INVISIBLE);
            alls.getLayoutParams().height = 0;
            mAuto.setVisibility(View.INVISIBLE);
            mAuto.getLayoutParams().height = 0;
            Button calmode = alertlayout.findViewById(R.id.HMCalcal);
            manualBtn = alertlayout.findViewById(R.id.HMManualcal);
            calmode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isConfig.equals("true")) {
                        chooseCalmode(index);
                    } else {
                        setSystemmodeCal(index, "no");
                    }
                }
            });
            if (state[index].equals(getResources().getString(R.string.calMode))) {
                calmode.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                manualBtn.setBackgroundColor(Color.parseColor("#00aeacac"));
            } else {
                manualBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                calmode.setBackgroundColor(Color.parseColor("#00aeacac"));
            }
        }
        // Colours the on/off label green for on or open and red for off or close, tested with
        // contains in that order. Any other text leaves the label as laid out.
        if (onOff[index].contains(getResources().getString(R.string.on))) {
            onOffText.setBackgroundColor(Color.parseColor("#6FD553"));
            onOffText.setText(onOff[index]);
        } else if (onOff[index].contains(getResources().getString(R.string.off))) {
            onOffText.setBackgroundColor(Color.parseColor("#D65353"));
            onOffText.setText(onOff[index]);
        } else if (onOff[index].contains(getResources().getString(R.string.open))) {
            onOffText.setBackgroundColor(Color.parseColor("#6FD553"));
            onOffText.setText(onOff[index]);

        } else if (onOff[index].contains(getResources().getString(R.string.close))) {
            onOffText.setBackgroundColor(Color.parseColor("#D65353"));
            onOffText.setText(onOff[index]);

        }
        TextView changename = alertlayout.findViewById(R.id.systemChangeName);

                // Manual opens a second dialog whose on and off buttons each lead to a confirm
                // dialog that cannot be cancelled. Closing a confirm dialog with its exit button
                // shows the manual dialog again.
                manualBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                        View manualset = LayoutInflater.from(systems.this).inflate(R.layout.manual_setting, null);
                        AlertDialog alertDialogm = builder.create();
                        alertDialogm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageView exitmanual = manualset.findViewById(R.id.exitalert_manual_sysytem_setting);
                        exitmanual.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogm.dismiss();

                            }
                        });
                        Button on = manualset.findViewById(R.id.SysyManualon);
                        Button off = manualset.findViewById(R.id.SysyManualoff);
                        // The current choice is highlighted: off or close highlights the off
                        // button, and any other text highlights on.
                        if (onOff[index].equals(getResources().getString(R.string.off)) || onOff[index].equals(getResources().getString(R.string.close))) {
                            off.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                            on.setBackgroundColor(Color.parseColor("#00aeacac"));

                        } else {
                            on.setBackgroundDrawable(getResources().getDrawable(R.drawable.switchselected));
                            off.setBackgroundColor(Color.parseColor("#00aeacac"));
                        }
                        on.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogm.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                                View onofff = LayoutInflater.from(systems.this).inflate(R.layout.onoff, null);
                                TextView title = onofff.findViewById(R.id.onofftitle);
                                AlertDialog alertDialogonff = builder.create();
                                title.setText(getResources().getString(R.string.turningOn));
                                alertDialogonff.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                ImageView exitalert = onofff.findViewById(R.id.exitalertonoff);
                                Button confirm = onofff.findViewById(R.id.onoffconfirm);
                                exitalert.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialogonff.dismiss();
                                        alertDialogm.show();
                                    }
                                });
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPrDialog();

                                        String st;
                                        try {
                                            // With a code, the command is the code plus "O", or
                                            // plus "1O" when the code contains G. Without a code
                                            // it is part, type, the one-based number as two digits
                                            // and "O"; index 4 in part "1" of type "Y" gives
                                            // "1Y05O". Integer division supplies the tens digit,
                                            // so the number stays two digits up to 99.
                                            if (codes[index] != null) {
                                                if (codes[index].contains("G")) {
                                                    st = codes[index] + ("1O");
                                                    checkPermSms(simNumber, st, number);
                                                } else {
                                                    st = codes[index] + ("O");
                                                    checkPermSms(simNumber, st, number);
                                                }
                                            } else {
                                                st = part + type + Math.abs((index + 1) / 10) + ((index + 1) % 10) + "O";
                                                checkPermSms(simNumber, st, number);
                                            }
                                            msgDb.insertNote(getResources().getString(R.string.turningOnReq, ((snsName + " " + data[index]))), building, part, number);
                                            // The row is rewritten with its current values.
                                            // onOff[index] is not changed here; in this activity
                                            // it changes only when a reply is parsed.
                                            systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], lowlevel[index], "", codes[index], ""));


                                        } catch (Exception ex) {
                                            // A failed send closes the progress dialog at once
                                            // instead of waiting for the timeout.
                                            progressDialog.dismiss();
                                            Toast.makeText(systems.this, ex.toString() + "\n" + getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });


                                alertDialogonff.setView(onofff);
                                alertDialogonff.show();
                                alertDialogonff.setCancelable(false);

                            }
                        });
                        off.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialogm.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                                View onofff = LayoutInflater.from(systems.this).inflate(R.layout.onoff, null);
                                TextView title = onofff.findViewById(R.id.onofftitle);
                                AlertDialog alertDialogonff = builder.create();
                                title.setText(getResources().getString(R.string.turningOff));
                                alertDialogonff.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                ImageButton exitalert = onofff.findViewById(R.id.exitalertonoff);
                                Button confirm = onofff.findViewById(R.id.onoffconfirm);
                                exitalert.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialogonff.dismiss();
                                        alertDialogm.show();

                                    }
                                });
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showPrDialog();
                                        String st;
                                        try {
                                            // Off mirrors on: the code plus "2O" for codes
                                            // containing G, the code plus "Z" otherwise, or the
                                            // part-type-number form ending in "Z".
                                            if (codes[index] != null) {
                                                if (codes[index].contains("G")) {
                                                    st = codes[index] + ("2O");
                                                    checkPermSms(simNumber, st, number);
                                                } else {
                                                    st = codes[index] + ("Z");
                                                    checkPermSms(simNumber, st, number);
                                                }
                                            } else {
                                                st = part + type + Math.abs((index + 1) / 10) + ((index + 1) % 10) + "Z";
                                                checkPermSms(simNumber, st, number);
                                            }
                                            msgDb.insertNote(getResources().getString(R.string.turningOffReq, ((snsName + " " + data[index]))), building, part, number);
                                            systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], lowlevel[index], "", codes[index], ""));


                                        } catch (Exception ex) {
                                            progressDialog.dismiss();
                                            Toast.makeText(systems.this, ex.toString() + "\n" + getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });


                                alertDialogonff.setView(onofff);
                                alertDialogonff.show();
                                alertDialogonff.setCancelable(false);

                            }
                        });
                        alertDialogm.setView(manualset);
                        alertDialogm.show();
                        alertDialogm.setCancelable(false);


                    }
                });
        // Kinds "2" and "3" get the full edit dialog, which can also move the system to another
        // part or type; other kinds can only rename it.
        changename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (kind.equals("2") || kind.equals("3")) {
                        editSystem(index);
                    } else
                        changeSystemName(index);
                } catch (Exception ex) {
                    Toast.makeText(systems.this, " is err" + ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(alertlayout);
        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    /**
     * Starts the 25-second timeout, then hands the text, SIM slot and number to SimUtil.sendMySMS.
     * No permission check happens in this method.
     */
    public void checkPermSms(int simNumber, String s, String number) {
        startTimeout();
        SimUtil.sendMySMS(systems.this, simNumber, number, s);

    }


    /**
     * Each call starts a new 25-second timer and keeps no reference to it, so it runs to the end
     * even if a reply comes sooner. When it finishes and this window's root view is still shown,
     * it dismisses whatever dialog progressDialog refers to at that moment and shows the retry
     * message. It relies on showPrDialog having run at least once.
     */
    private void startTimeout() {
        CountDownTimer timer = new CountDownTimer(25000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (getWindow().getDecorView().getRootView().isShown()) {
                    progressDialog.dismiss();
                    Toast.makeText(systems.this, getResources().getString(R.string.errorTry), Toast.LENGTH_LONG).show();
                }

            }
        };
        timer.start();
    }

    /**
     * The progress dialog shown most recently. Timeouts and failed sends dismiss it through this
     * field.
     */
    Dialog progressDialog;
    SpotsDialog.Builder progressBuilder;

    /**
     * A new dialog is built on every call, and progressDialog always refers to the latest one.
     */
    private void showPrDialog() {

        progressBuilder = new SpotsDialog.Builder().setContext(this);
        progressBuilder.setTheme(R.style.Custom);
        progressDialog = progressBuilder.build();
        progressDialog.show();

    }

    /**
     * Returns the name of the s-th system of this building, part and type, counting from 1 over
     * systemList, or "false" when there are fewer matches. The whole table is appended to
     * systemList on each call, so matches are counted over the list as it stands after that
     * append.
     */
    private String storedSystemName(String s) {
        int counter = 1;
        String name = "false";
        systemList.addAll(systemDbs.getAllSystems());
        for (int j = 0; j < systemList.size(); j++) {
            if (systemList.get(j).getBuilding().equals(building)) {
                if (systemList.get(j).getPart().equals(part)) {
                    if (systemList.get(j).getType().equals(type)) {
                        if (String.valueOf(counter).equals(s)) {
                            name = systemList.get(j).getName();
                        }
                        counter++;
                    }
                }
            }
        }
        return name;
    }

    /**
     * Name-only edit. An empty name shows an error and keeps the dialog open. Otherwise the row is
     * rewritten with the new name and this activity restarts with the same building, part, type
     * and kind, which reloads the arrays from the database.
     */
    private void changeSystemName(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View alertlayout = LayoutInflater.from(this).inflate(R.layout.alert_change_partname, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertlayout);
        final EditText name = alertlayout.findViewById(R.id.partchangeNameEtxt);

        ImageView exit;
        TextView sabtnam;
        exit = alertlayout.findViewById(R.id.exitPartChangenamebtn);
        sabtnam = alertlayout.findViewById(R.id.partchangeNameBtn);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView title = alertlayout.findViewById(R.id.alertTitle);
        title.setText(getResources().getString(R.string.nameCh));
        sabtnam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (name.getText().toString().isEmpty()) {
                    name.setError(getResources().getString(R.string.emptyName));
                } else {
                    systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, name.getText().toString(), images[index], mode[index], state[index], onOff[index], lowlevel[index], "", codes[index], ""));
                    // building is put as a String here because initView reads it with
                    // getStringExtra; an Integer extra, as sent to the other screens, would read
                    // back as null.
                    Intent intent = new Intent(systems.this, systems.class);
                    intent.putExtra("type", type);
                    intent.putExtra("part", part);
                    intent.putExtra("number", number);
                    intent.putExtra("building", building);
                    intent.putExtra("kind", kind);
                    intent.putExtra("msg", "");
                    intent.putExtra("simnum", simNumber);
                    finish();
                    startActivity(intent);
                }
            }
        });

        alertDialog.show();

    }

    /**
     * Lets the user rename a system and move it to another part or type, keeping each part's
     * system list text in step. isChangeName is set first so readSystems empties the arrays when
     * the old part and type have no rows left.
     */
    private void editSystem(int index) {
        isChangeName = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View alertlayout = LayoutInflater.from(this).inflate(R.layout.systemnewsetting, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertlayout);
        // The part spinner lists this building's part names. Selecting position
        // Integer.valueOf(part) relies on position 0 not being a list entry, as the sensor spinner
        // listeners in autoset also assume, so part N sits at position N.
        adapterpart = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, partsNames);
        adaptertype = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.systems));
        partchooseSpnr = alertlayout.findViewById(R.id.spnpartchoosersys);
        partchooseSpnr.setAdapter(adapterpart);
        partchooseSpnr.setPaddingSafe(0, 0, 0, 0);
        partchooseSpnr.setSelection(Integer.valueOf(part));
        partchooseSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int index = parent.getSelectedItemPosition();
                // selectedPart is the spinner position as text, which by the same rule is the
                // one-based part number.
                selectedPart = String.valueOf(index);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        typeChooser = alertlayout.findViewById(R.id.spnpartchooserType);
        typeChooser.setAdapter(adaptertype);
        typeChooser.setPaddingSafe(0, 0, 0, 0);
        // Preselects the current type using the position that setpageTitle stored.
        typeChooser.setSelection(selection);
        typeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int typeIndex = parent.getSelectedItemPosition();
                // Maps spinner positions 1-14 to type letters in the same order setpageTitle
                // assigns to selection, each with its off-state drawable. Position 0 leaves the
                // earlier choice in place.
                if (typeIndex == 1) {
                    selectedType = "I";
                    selectedImage = R.drawable.iz;
                } else if (typeIndex == 2) {
                    selectedType = "F";
                    selectedImage = R.drawable.fz;
                } else if (typeIndex == 3) {
                    selectedType = "J";
                    selectedImage = R.drawable.jz;
                } else if (typeIndex == 4) {
                    selectedType = "Y";
                    selectedImage = R.drawable.yz;
                } else if (typeIndex == 5) {
                    selectedType = "R";
                    selectedImage = R.drawable.rz;
                } else if (typeIndex == 6) {
                    selectedType = "C";
                    selectedImage = R.drawable.cz;
                } else if (typeIndex == 7) {
                    selectedType = "Q";
                    selectedImage = R.drawable.qz;
                } else if (typeIndex == 8) {
                    selectedType = "B";
                    selectedImage = R.drawable.bz;
                } else if (typeIndex == 9) {
                    selectedType = "A";
                    selectedImage = R.drawable.az;
                } else if (typeIndex == 10) {
                    selectedType = "P";
                    selectedImage = R.drawable.pz;
                } else if (typeIndex == 11) {
                    selectedType = "X";
                    selectedImage = R.drawable.xz;
                } else if (typeIndex == 12) {
                    selectedType = "O";
                    selectedImage = R.drawable.oz;
                } else if (typeIndex == 13) {
                    selectedType = "Z";
                    selectedImage = R.drawable.zz;
                } else if (typeIndex == 14) {
                    selectedType = "G";
                    // Choosing the window type relabels onOff[index] from on/off to open/close at
                    // once, before anything is saved.
                    if (onOff[index].contains(getResources().getString(R.string.off))) {
                        onOff[index] = getResources().getString(R.string.close);

                    } else if (onOff[index].contains(getResources().getString(R.string.on))) {
                        onOff[index] = getResources().getString(R.string.open);

                    }
                    selectedImage = R.drawable.gz;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final EditText name = alertlayout.findViewById(R.id.syschangeNameEtxts);
        name.setText(data[index]);
        ImageView exit;
        TextView sabtnam;
        exit = alertlayout.findViewById(R.id.exitnewsyssetbtn);
        sabtnam = alertlayout.findViewById(R.id.syschangesNameBtns);
        TextView title = alertlayout.findViewById(R.id.alertTitles);
        title.setText(getResources().getString(R.string.sensorsetting));
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        sabtnam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (name.getText().toString().isEmpty()) {
                        name.setError(getResources().getString(R.string.emptyName));
                    } else {

                        // Writes the chosen part, type and drawable; this is the one update in the
                        // activity that keeps highlevel[index].
                        systemDbs.updateSystem(new SystemTableDbs(ids[index], building, selectedPart, selectedType, name.getText().toString(), selectedImage, mode[index], state[index], onOff[index], lowlevel[index], highlevel[index], codes[index], ""));
                        // Refreshes the per-part arrays so the system list text edited below is
                        // current.
                        getPartId();
                        // The target part's list text is searched, after its first three
                        // characters, for the pair selectedPart plus selectedType, and the pair is
                        // appended when absent. A trailing "tt" is removed first and put back
                        // after the pair. For example, "1Sys1I" with type F moved into part 1
                        // becomes "1Sys1I1F".
                        if (!allPartSystems[Integer.valueOf(selectedPart) - 1].isEmpty()) {
                            if (allPartSystems[Integer.valueOf(selectedPart) - 1].contains("tt")) {
                                allPartSystems[Integer.valueOf(selectedPart) - 1] = allPartSystems[Integer.valueOf(selectedPart) - 1].replace("tt", "");
                                if (!allPartSystems[Integer.valueOf(selectedPart) - 1].substring(3).contains(selectedPart + selectedType)) {
                                    partDb.updatePart(new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), allPartSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + selectedType + "tt", isconfigs[Integer.valueOf(selectedPart) - 1]));
                                    allPartSystems[Integer.valueOf(selectedPart) - 1] = allPartSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + selectedType + "tt";
                                }
                                System.out.println("first is " + allPartSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + selectedType);
                            } else {
                                if (!allPartSystems[Integer.valueOf(selectedPart) - 1].substring(3).contains(selectedPart + selectedType)) {
                                    partDb.updatePart(new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), allPartSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + selectedType, isconfigs[Integer.valueOf(selectedPart) - 1]));
                                    allPartSystems[Integer.valueOf(selectedPart) - 1] = allPartSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + selectedType;


                                }
                                System.out.println("second is " + allPartSystems[Integer.valueOf(selectedPart) - 1] + selectedPart + selectedType);
                            }
                            // Reloads the current part and type. If nothing is left there, the
                            // pair part plus type is removed from the old part's list text.
                            readSystems();
                            if (data.length == 0) {
                                partDb.updatePart(new partTable(partIds[Integer.valueOf(part) - 1], partsNames[Integer.valueOf(part) - 1], String.valueOf(building), allPartSystems[Integer.valueOf(part) - 1].replace(part + type, ""), isconfigs[Integer.valueOf(part) - 1]));
                                System.out.println("third is " + allPartSystems[Integer.valueOf(part) - 1].replace(part + type, ""));

                            }
                        } else {
                            // An empty target list is started as the part number, "Sys", the part
                            // number again and the type, such as "3Sys3G". "tt" is appended when
                            // the current part's list text contains it.
                            if (allPartSystems[Integer.valueOf(part) - 1].contains("tt")) {
                                partDb.updatePart(new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), selectedPart + "Sys" + selectedPart + selectedType + "tt", isconfigs[Integer.valueOf(selectedPart) - 1]));
                                allPartSystems[Integer.valueOf(selectedPart) - 1] = selectedPart + "Sys" + selectedPart + selectedType + "tt";
                            } else {
                                partDb.updatePart(new partTable(partIds[Integer.valueOf(selectedPart) - 1], partsNames[Integer.valueOf(selectedPart) - 1], String.valueOf(building), selectedPart + "Sys" + selectedPart + selectedType, isconfigs[Integer.valueOf(selectedPart) - 1]));
                                allPartSystems[Integer.valueOf(selectedPart) - 1] = selectedPart + "Sys" + selectedPart + selectedType;
                            }
                            readSystems();
                            if (data.length == 0) {
                                // A list of exactly four characters is cleared when its last
                                // system leaves; otherwise only the old pair is removed.
                                if (allPartSystems[Integer.valueOf(part) - 1].length() == 4)
                                    allPartSystems[Integer.valueOf(part) - 1] = "";
                                else
                                    allPartSystems[Integer.valueOf(part) - 1] = allPartSystems[Integer.valueOf(part) - 1].replace(part + type, "");

                                partDb.updatePart(new partTable(partIds[Integer.valueOf(part) - 1], partsNames[Integer.valueOf(part) - 1], String.valueOf(building), allPartSystems[Integer.valueOf(part) - 1], isconfigs[Integer.valueOf(part) - 1]));
                            }

                        }
                        // When the old part and type are now empty, the screen reopens on the
                        // target part and type; otherwise it reopens where it was.
                        if (data.length == 0) {
                            Intent intent = new Intent(systems.this, systems.class);
                            intent.putExtra("building", building);
                            intent.putExtra("part", selectedPart);
                            intent.putExtra("type", selectedType);
                            intent.putExtra("kind", kind);
                            intent.putExtra("number", number);
                            intent.putExtra("simnum", simNumber);
                            finish();
                            startActivity(intent);
                        } else {

                            Intent intent = new Intent(systems.this, systems.class);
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
                    Toast.makeText(systems.this, "change name err " + ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Counts stored rows that match building, part and type, allocates every per-system array at
     * that size, and fills them in table order, so slot k is the k-th match. When nothing matches,
     * the arrays keep their old contents unless isChangeName is set; then data, images and ids
     * become empty and the rest stay as they were. Errors only produce a toast.
     */
    private void readSystems() {
        try {
            systemList.clear();
            systemList.addAll(systemDbs.getAllSystems());
            int a = 0;
            for (int j = 0; j < systemList.size(); j++) {
                if (systemList.get(j).getBuilding().equals(building)) {
                    if (systemList.get(j).getPart().equals(part)) {
                        if (systemList.get(j).getType().equals(type)) {
                            a++;
                        }
                    }
                }
            }
            for (int j = 0; j < partList.size(); j++) {
                partList.get(j).getNumber().equals(String.valueOf(building));
            }

            if (a != 0) {
                data = new String[a];
                images = new int[a];
                onOff = new String[a];
                mode = new String[a];
                lowlevel = new String[a];
                highlevel = new String[a];
                state = new String[a];
                ids = new long[a];
                // partIds and isconfigs are reallocated here at the system count but not filled;
                // getPartId sizes and fills them per part again.
                partIds = new long[a];
                isconfigs = new String[a];
                codes = new String[a];
                isAny = "ok";
                int k = 0;
                for (int j = 0; j < systemList.size(); j++) {
                    if (systemList.get(j).getBuilding().equals(building)) {
                        if (systemList.get(j).getPart().equals(part)) {
                            if (systemList.get(j).getType().equals(type)) {
                                data[k] = systemList.get(j).getName();
                                images[k] = systemList.get(j).getImage();
                                onOff[k] = systemList.get(j).getOnOff();
                                mode[k] = systemList.get(j).getModes();
                                state[k] = systemList.get(j).getCurrentState();
                                // An empty saved setting becomes "no" in the array, the marker
                                // getRestore tests for.
                                if (systemList.get(j).getLowLevel().isEmpty()) {
                                    lowlevel[k] = "no";
                                } else lowlevel[k] = systemList.get(j).getLowLevel();
                                highlevel[k] = systemList.get(j).getHighLevel();
                                ids[k] = systemList.get(j).getId();
                                codes[k] = systemList.get(j).getCode();
                                k++;
                            }
                        }
                    }
                }
            } else if (isChangeName) {
                data = new String[0];
                images = new int[0];
                ids = new long[0];

            }
        } catch (Exception ex) {
            Toast.makeText(this, "read sensors err \n" + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    String isAny = "0";

    /**
     * Loads the sensors of this building and part from sensorDb: sensorName gets their names and
     * sensorType their codes, in table order. With no sensors, both arrays keep their earlier
     * values.
     */
    private void readSensors() {

        sensorList.clear();
        sensorList.addAll(sensorDb.getAllSystems());
        int a = 0;
        for (int j = 0; j < sensorList.size(); j++) {
            if (sensorList.get(j).getBuilding().equals(building)) {
                if (sensorList.get(j).getPart().equals(part)) {
                    a++;
                }
            }
        }
        if (a != 0) {
            sensorName = new String[a];
            sensorType = new String[a];
        }

        if (a != 0) {
            int k = 0;
            for (int j = 0; j < sensorList.size(); j++) {
                if (sensorList.get(j).getBuilding().equals(building)) {
                    if (sensorList.get(j).getPart().equals(part)) {
                        sensorName[k] = sensorList.get(j).getName();
                        sensorType[k] = sensorList.get(j).getCode();
                        k++;
                    }
                }
            }

        }
    }


    /**
     * Type name set by setpageTitle and used in the note texts.
     */
    String snsName = "";
    /**
     * Setting text saved by the two-limit auto form, holding part, type, number, "A", both limits
     * and the chosen sensor code.
     */
    String regSetting = "", imgName;
    /**
     * Light-schedule times as HHMM text, set by the B auto dialog's pickers or restored from a
     * saved setting; the command reads them, not the fields' text.
     */
    String lightsysTimes1 = "", lightsysTimes2 = "";

    /**
     * Monthly calendar dialog. The user picks days of the current Persian month, or every day,
     * plus a start and end time and a repetition. On confirm the days are converted to Gregorian
     * day numbers for the command, while the saved text keeps the Persian days. s is "no" for a
     * fresh dialog or a saved setting text to prefill.
     */
    private void setSystemmodeCal(int index, String s) {

        // Each opening starts with no day chosen, the every-day box off and both times unset.
        for (int i = 1; i < 32; i++) {
            selectedDates[i] = false;
        }
        alldays = false;
        timefrom = "25";
        timeto = "25";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View persianmode = LayoutInflater.from(this).inflate(R.layout.cal_mode, null);

        AlertDialog alertDialog = builder.create();

        // The shared adapter from initView; its drop-down layout is set again on each opening.
        repeatAdapter.setDropDownViewResource(R.layout.spinnerdropdown);
        RtlMaterialSpinner repeatsp = persianmode.findViewById(R.id.caltimespnr);

        repeatsp.setAdapter(repeatAdapter);
        repeatsp.setPaddingSafe(0, 0, 0, 0);
        // Positions 1-4 set the repetition digit "0" to "3". Position 0 leaves the previous value,
        // which starts as an empty string.
        repeatsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int index = parent.getSelectedItemPosition();
                if (index == 1) {
                    repeatition = "0";
                } else if (index == 2) {
                    repeatition = "1";
                } else if (index == 3) {
                    repeatition = "2";
                } else if (index == 4) {
                    repeatition = "3";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton exitbtn = persianmode.findViewById(R.id.exitCalMode);

        // The Persian calendar view. Tapping a date in the current month toggles it in
        // selectedDates and its mark.
        persianHorizontalExpCalendar = persianmode.findViewById(R.id.persianCalendar);
        persianHorizontalExpCalendar.setPersianHorizontalExpCalListener(new PersianHorizontalExpCalendar.PersianHorizontalExpCalListener() {
            @Override
            public void onDateSelected(DateTime dateTime) {
                // DateTime.toString() gives ISO text "yyyy-MM-dd...", so characters 5-6 are the
                // month and 8-9 the day. A date whose month differs from today's is rejected.
                if (!dateTime.toString().substring(5, 7).equals(now.toString().substring(5, 7))) {
                    Toast.makeText(systems.this, getResources().getString(R.string.currentMonth), Toast.LENGTH_LONG).show();

                } else {
                    selectedMonth = dateTime.toString().substring(5, 7);
                    // Tapping a chosen day unselects it and redraws all remaining marks from
                    // scratch. Marks are placed relative to today, so day i sits at today plus (i
                    // minus today's day) days; with today the 10th, day 14 is marked at
                    // plusDays(4) and day 3 at minusDays(7).
                    if (selectedDates[Integer.valueOf(dateTime.toString().substring(8, 10))] == true) {
                        selectedDates[Integer.valueOf(dateTime.toString().substring(8, 10))] = false;
                        persianHorizontalExpCalendar.clearMarks().updateMarks();
                        for (int i = 1; i < 32; i++) {
                            if (selectedDates[i]) {
                                if (i > Integer.valueOf(now.toString().substring(8, 10))) {


                                    persianHorizontalExpCalendar.markDate(new DateTime(perChr).plusDays(i - Integer.valueOf(now.toString().substring(8, 10))), new CustomGradientDrawable(1,
                                            new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"),
                                                    Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00"))
                                            .setTextColor(Color.parseColor("#E88C02")));
                                } else if (i < Integer.valueOf(now.toString().substring(8, 10))) {
                                    persianHorizontalExpCalendar.markDate(new DateTime(perChr).minusDays(Integer.valueOf(now.toString().substring(8, 10)) - i), new CustomGradientDrawable(1,
                                            new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"),
                                                    Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00"))
                                            .setTextColor(Color.parseColor("#E88C02")));
                                } else
                                    persianHorizontalExpCalendar.markDate(new DateTime(perChr), new CustomGradientDrawable(1,
                                            new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"),
                                                    Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00"))
                                            .setTextColor(Color.parseColor("#E88C02")));
                                persianHorizontalExpCalendar.updateMarks();
                            }
                        }

                    } else {

                        // A newly chosen day is marked on the tapped date itself.
                        selectedDates[Integer.valueOf(dateTime.toString().substring(8, 10))] = true;
                        persianHorizontalExpCalendar.markDate(new DateTime(dateTime), new CustomGradientDrawable(1,
                                new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"),
                                        Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00"))
                                .setTextColor(Color.parseColor("#E88C02"))).updateMarks();
                    }

                }
            }

            @Override
            public void onCalendarScroll(DateTime dateTime) {
            }

            @Override
            public void onChangeViewPager(PersianViewPagerType persianViewPagerType) {

            }
        });
        CheckBox checkBox = persianmode.findViewById(R.id.chboxChekEvDay);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Every day hides the calendar and collapses its height to 0; unchecking shows
                    // it again at height 300.
                    alldays = true;
                    persianHorizontalExpCalendar.setVisibility(View.INVISIBLE);
                    persianHorizontalExpCalendar.setHeightToCenterContainer(0);
                } else {
                    persianHorizontalExpCalendar.setVisibility(View.VISIBLE);
                    persianHorizontalExpCalendar.setClickable(true);
                    persianHorizontalExpCalendar.setHeightToCenterContainer(300);
                    alldays = false;

                }
            }
        });
        final EditText timefromEtxt = persianmode.findViewById(R.id.timefromEtxt);
        Button calConfirm = persianmode.findViewById(R.id.calconfirm);
        calConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Days are converted only when every day is off. A conversion error is shown
                    // as a toast, but confirming continues with whatever miladi holds.
                    if (!alldays) {
                        convertDate();
                    }
                } catch (Exception ex) {
                    Toast.makeText(systems.this, "date err " + ex.toString(), Toast.LENGTH_LONG).show();
                }
                showPrDialog();
                try {
                    String cal;
                    if (alldays) {
                        // Every day: the month is now's month of year in two digits, and the day
                        // list is all 31 days, "0102…31", 62 characters.
                        int month = now.getMonthOfYear();
                        if (month < 10) {
                            selectedMonth = "0" + month;
                        } else
                            selectedMonth = String.valueOf(month);

                        cal = "";
                        for (int i = 1; i <= 31; i++) {
                            if (i < 10)
                                cal += "0" + i;
                            else cal += i;

                        }
                    } else {
                        cal = "";
                        // Otherwise there are 31 two-digit slots; slot d holds d when Gregorian
                        // day d is chosen and "00" when not. Choosing only day 5 gives eight
                        // zeros, "05", then 52 zeros.
                        for (int i = 1; i <= 31; i++) {
                            if (miladi[i]) {
                                if (i < 10)
                                    cal += ("0" + i);
                                else cal += i;
                            } else
                                cal += "00";

                        }
                    }
                    // Whether any day was chosen is read from miladi, the converted flags, not
                    // from selectedDates.
                    boolean isSelected = false;
                    for (int i = 1; i < 32; i++) {
                        if (miladi[i]) {
                            isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected && !alldays) {
                        progressDialog.dismiss();
                        Toast.makeText(systems.this, getResources().getString(R.string.errNoDay), Toast.LENGTH_LONG).show();
                    } else {
                        String days = "";
                        // Both times must have been picked; "25" still means not yet.
                        if (timefrom.equals("25")) {
                            progressDialog.dismiss();
                            Toast.makeText(systems.this, getResources().getString(R.string.errInitTime), Toast.LENGTH_LONG).show();
                        } else if (timeto.equals("25")) {
                            progressDialog.dismiss();
                            Toast.makeText(systems.this, getResources().getString(R.string.errFintTime), Toast.LENGTH_LONG).show();
                        } else {

                            if (alldays) {
                                days = " " + getResources().getString(R.string.everyDay) + " ";
                            } else {
                                // Chosen Persian days for the note, each after a comma, such as
                                // ",3,17".
                                for (int i = 1; i < 32; i++) {
                                    if (selectedDates[i]) {
                                        days += "," + i;
                                    }
                                }

                            }
                            // The command is part, type, two-digit system number, "C", start HHMM,
                            // end HHMM, the 62-character day list and the repetition digit. For
                            // the first system of type "I" in part "1", from 08:00 to 17:30 with
                            // repetition "2", it begins "1I01C08001730" and ends "2". A code, when
                            // present, replaces the part, type and number.
                            calSt = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "C" + timefrom + timeto + cal + repeatition;
                            if (codes[index] != null) {
                                calSt = codes[index] + ("C") + timefrom + timeto + cal + repeatition;
                            }
                            checkPermSms(simNumber, calSt, number);
                            System.out.println("days are: " + cal);
                            System.out.println("rep: " + calSt);
                            String recSt = "";
                            // Saved text: the two-digit month first, then the same prefix and
                            // times, then the Persian days in the same 31-slot form and the
                            // repetition. The month puts "C" at index 6, which is how getRestore
                            // recognises a monthly setting.
                            recSt = selectedMonth + part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "C" + timefrom + timeto;
                            if (alldays) {
                                for (int i = 1; i < 32; i++) {
                                    if (i < 10)
                                        recSt += "0" + i;
                                    else recSt += i;
                                }
                            } else {
                                for (int i = 1; i < 32; i++) {
                                    if (selectedDates[i]) {
                                        if (i < 10)
                                            recSt += "0" + i;
                                        else recSt += i;
                                    } else {
                                        recSt += "00";
                                    }
                                }
                            }
                            recSt += repeatition;

                            String timeFromText, timeToText;
                            timeFromText = timefrom.substring(0, 2) + ":" + timefrom.substring(2);
                            timeToText = timeto.substring(0, 2) + ":" + timeto.substring(2);
                            // The saved text goes into the low-level column, the tenth constructor
                            // argument.
                            systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], recSt, "", codes[index], ""));

                            msgDb.insertNote(getResources().getString(R.string.calmodemonthly, data[index], days, timeFromText, timeToText), building, part, number);

                        }
                    }
                } catch (Exception ex) {
                    progressDialog.dismiss();
                    Toast.makeText(systems.this, ex.toString() + "\n" + getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
                }
            }
        });

        // No keyboard: tapping the field opens a 24-hour time picker instead.
        timefromEtxt.setInputType(InputType.TYPE_NULL);
        timefromEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                picker = new TimePickerDialog(systems.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {

                        // The field shows the time unpadded, such as "8:5", while timefrom gets
                        // "0805".
                        timefromEtxt.setText(sHour + ":" + sMinute);
                        String h = "";
                        if (sHour < 10) {
                            h += "0";
                        }
                        h += sHour;

                        String m = "";
                        if (sMinute < 10) {
                            m += "0";
                        }
                        m += sMinute;
                        timefrom = h + m;
                    }
                }, hour, minutes, true);

                picker.show();


            }
        });
        final EditText timetoEtxt = persianmode.findViewById(R.id.timetoEtxt);
        timetoEtxt.setInputType(InputType.TYPE_NULL);
        timetoEtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                picker = new TimePickerDialog(systems.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        timetoEtxt.setText(sHour + ":" + sMinute);
                        String h = "";
                        if (sHour < 10) {
                            h += "0";
                        }
                        h += sHour;

                        String m = "";
                        if (sMinute < 10) {
                            m += "0";
                        }
                        m += sMinute;
                        timeto = h + m;

                    }
                }, hour, minutes, true);

                picker.show();

            }
        });

//       exit calmode view
        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
//        set setting if exist
        if (!s.equals("no")) {
            // Restore. Dropping the two-digit month leaves part, type, number and "C" in
            // characters 0-4, the start time in 5-8, the end time in 9-12, and the day slots from
            // 13. When more than 61 characters follow index 13 once the last character is set
            // aside, that last character is the repetition. Otherwise everything from 13 is days
            // and the repetition counts as 0.
            String st = s.substring(2);
            selectedMonth = s.substring(0, 2);
            String timef = st.substring(5, 9);
            String timet = st.substring(9, 13);
            String dayss;
            int rep = 0;
            if (st.substring(13, st.length() - 1).length() > 61) {
                dayss = st.substring(13, st.length() - 1);
                rep = Integer.valueOf(st.substring(st.length() - 1));
            } else dayss = st.substring(13);

            // A saved repetition of 0 selects spinner position 1 but leaves the repetition text
            // empty, whereas choosing that position by hand sets "0".
            if (rep == 0) {
                repeatsp.setSelection(1);
                repeatition = "";
            } else if (rep == 1) {
                repeatsp.setSelection(2);
                repeatition = "1";
            } else if (rep == 2) {
                repeatsp.setSelection(3);
                repeatition = "2";
            } else if (rep == 3) {
                repeatsp.setSelection(4);
                repeatition = "3";
            }

            String timeFromText = timef.substring(0, 2) + ":" + timef.substring(2);
            String timeToText = timet.substring(0, 2) + ":" + timet.substring(2);
            timefromEtxt.setText(timeFromText);
            timetoEtxt.setText(timeToText);
            timefrom = timef;
            timeto = timet;
            for (int i = 1; i < 32; i++) {
                // Walks the 31 saved slots in order and marks day i when its slot is not "00",
                // placing each mark relative to today as the tap handler does.
                if (!dayss.substring(0, 2).equals("00")) {
                    selectedDates[i] = true;


                    if (selectedDates[i]) {
                        if (i > Integer.valueOf(now.toString().substring(8, 10))) {

                            persianHorizontalExpCalendar.markDate(new DateTime(perChr).plusDays(i - Integer.valueOf(now.toString().substring(8, 10))), new CustomGradientDrawable(1,
                                    new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"),
                                            Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00"))
                                    .setTextColor(Color.parseColor("#E88C02")));
                        } else if (i < Integer.valueOf(now.toString().substring(8, 10))) {
                            persianHorizontalExpCalendar.markDate(new DateTime(perChr).minusDays(Integer.valueOf(now.toString().substring(8, 10)) - i), new CustomGradientDrawable(1,
                                    new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"),
                                            Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00"))
                                    .setTextColor(Color.parseColor("#E88C02")));
                        } else
                            persianHorizontalExpCalendar.markDate(new DateTime(perChr), new CustomGradientDrawable(1,
                                    new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"),
                                            Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00"))
                                    .setTextColor(Color.parseColor("#E88C02")));
                    }

                }

                dayss = dayss.substring(2);

            }


        }

        alertDialog.setView(persianmode);
        alertDialog.show();

    }

    /**
     * Rebuilds miladi from selectedDates. Each chosen Persian day of selectedMonth, in now's
     * Persian year, is converted with DateConverter, and the resulting Gregorian day of month is
     * flagged; the Gregorian month is not kept. selectedMonth must already be set by a date tap,
     * or this throws and the caller reports it.
     */
    private void convertDate() {
        for (int i = 1; i < 32; i++)
            miladi[i] = false;
        DateConverter converter = new DateConverter();
        selectedMonth = selectedMonth.substring(0, 2);
        for (int i = 1; i < 32; i++) {
            // The conversion runs for every day of the month, but only chosen days use its result.
            converter.persianToGregorian(now.getYear(), Integer.valueOf(selectedMonth), i);
            if (selectedDates[i]) {
                int k = converter.getDay();
                miladi[k] = true;
            }
        }
    }

    /**
     * Asks for daily or monthly calendar mode, opens the matching dialog with no saved setting,
     * and closes this chooser.
     */
    private void chooseCalmode(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View alertlayout = LayoutInflater.from(this).inflate(R.layout.alert_cal_mode, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertlayout);
        TextView daily, monthly;
        daily = alertlayout.findViewById(R.id.dailyBtn);
        monthly = alertlayout.findViewById(R.id.monthlyBtn);
        ImageView exit;
        exit = alertlayout.findViewById(R.id.exitَAlertchCalmode);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSystemmodeCal(index, "no");
                alertDialog.dismiss();
            }
        });
        daily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dailyCalmode(index, "no");
                alertDialog.dismiss();
            }
        });
        alertDialog.show();


    }

    /**
     * Sets snsName, used in notes, and selection, which must match the type's position in the type
     * spinner of editSystem.
     */
    private void setpageTitle(String type) {
        // name collects the type's display text; an unknown letter leaves it empty and selection
        // unchanged.
        String name = "";
        TextView titr = findViewById(R.id.systemtitletxt);


        if (type.equals("I")) {
            name += getResources().getString(R.string.erriSystems);
            selection = 1;


        } else if (type.equals("F")) {

            name += getResources().getString(R.string.smogSystems);
            selection = 2;

        } else if (type.equals("J")) {
            name += getResources().getString(R.string.nutSystems);
            selection = 3;

        } else if (type.equals("Y")) {

            name += getResources().getString(R.string.fansS);
            selection = 4;


        } else if (type.equals("R")) {
            name += getResources().getString(R.string.flames);
            selection = 5;

        } else if (type.equals("C")) {

            name += getResources().getString(R.string.airConds);
            selection = 6;

        } else if (type.equals("Q")) {
            name += getResources().getString(R.string.shadows);
            selection = 7;


        } else if (type.equals("B")) {

            name += getResources().getString(R.string.ellimulatSystems);
            selection = 8;


        } else if (type.equals("A")) {

            name += getResources().getString(R.string.seloPads);
            selection = 9;


        } else if (type.equals("P")) {
            name += getResources().getString(R.string.waterDSystems);
            selection = 10;


        } else if (type.equals("X")) {
            name += getResources().getString(R.string.co2Gens);
            selection = 11;

        } else if (type.equals("O")) {
            name += getResources().getString(R.string.securitySsystems);
            selection = 12;

        } else if (type.equals("Z")) {
            name += getResources().getString(R.string.poisonSysytems);
            selection = 13;

        } else if (type.equals("G")) {
            name += getResources().getString(R.string.windowsS);
            selection = 14;

        } else if (type.equals("W")) {
            // W shares position 10 with P, since the type spinner has no W entry.
            name += getResources().getString(R.string.flameFans);
            selection = 10;


        }
        // snsName keeps only the type name; the title adds a space and the part name.
        snsName = name;
        name += " " + partName;
        titr.setText(name);
    }

    /**
     * Spinner position of a restored sensor: one more than its index in sensorType, because
     * position 0 is not a list entry.
     */
    int sensorSelection = 0;

    /**
     * Daily calendar dialog: between a start time and an end time the system runs for a duration
     * in minutes once every period of whole hours. On confirm the runs are spelled out as
     * start-end pairs in one command. old is "no" or a saved daily setting text to prefill.
     */
    private void dailyCalmode(int index, String old) {
        // One-element arrays let the picker listeners and the confirm handler share and change
        // these hours and minutes.
        final int[] Shour1 = new int[1];
        final int[] Shour2 = new int[1];
        final int[] min1 = new int[1];
        final int[] min2 = new int[1];
        // Command prefix: part, type, two-digit number and "CD", or the code and "CD".
        sentTime = (part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "CD");
        if (codes[index] != null) {
            sentTime = codes[index] + ("CD");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View alertlayout = LayoutInflater.from(this).inflate(R.layout.daily_cal_mode, null);
        // The dialog is stored in the alertDialog field, so each opening replaces the one the exit
        // button dismisses.
        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertlayout);
        final EditText initTime = alertlayout.findViewById(R.id.initTime);
        final EditText finalTime = alertlayout.findViewById(R.id.finalTime);
        final EditText duration = alertlayout.findViewById(R.id.durationTime);
        final EditText period = alertlayout.findViewById(R.id.timeRange);
        TextView confirmBtn = alertlayout.findViewById(R.id.confirmdailyBtn);
        if (!old.equals("no")) {
            // Saved text: 6 prefix characters, start HHMM, end HHMM, then the duration in minutes,
            // "X" and the period in hours. For example, "1F03CD0600180030X4" restores 06:00 to
            // 18:00, 30 minutes every 4 hours.
            String cal = old.substring(6);
            Shour1[0] = Integer.valueOf(cal.substring(0, 2));
            min1[0] = Integer.valueOf(cal.substring(2, 4));
            Shour2[0] = Integer.valueOf(cal.substring(4, 6));
            min2[0] = Integer.valueOf(cal.substring(6, 8));
            String setti = cal.substring(8);
            String min = "", timee = "";
            // The first "X" splits duration from period; without an "X" both fields stay empty.
            for (int i = 0; i < setti.length(); i++) {
                if (setti.substring(i, i + 1).equals("X")) {
                    min = setti.substring(0, i);
                    timee = setti.substring(i + 1);
                    break;

                }
            }

            String iTime, fTime;
            iTime = cal.substring(0, 2) + ":" + cal.substring(2, 4);
            fTime = cal.substring(4, 6) + ":" + cal.substring(6, 8);
            initTime.setText(iTime);
            finalTime.setText(fTime);
            period.setText(timee);
            duration.setText(min);
        }
        ImageView exit;
        exit = alertlayout.findViewById(R.id.exitdailyCalmode);
        initTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                picker = new TimePickerDialog(systems.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        // The picked values go into the shared arrays that confirm reads. timefrom
                        // is also written, but the daily confirm does not use it.
                        Shour1[0] = sHour;
                        min1[0] = sMinute;
                        initTime.setText(sHour + ":" + sMinute);
                        String h = "";
                        if (sHour < 10) {
                            h += "0";
                        }
                        h += sHour;

                        String m = "";
                        if (sMinute < 10) {
                            m += "0";
                        }
                        m += sMinute;
                        timefrom = h + m;
                    }
                }, hour, minutes, true);

                picker.show();
            }
        });
        finalTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                picker = new TimePickerDialog(systems.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                        // The end picker also writes timefrom, not timeto; the daily confirm reads
                        // only the arrays.
                        Shour2[0] = sHour;
                        min2[0] = sMinute;
                        finalTime.setText(sHour + ":" + sMinute);
                        String h = "";
                        if (sHour < 10) {
                            h += "0";
                        }
                        h += sHour;

                        String m = "";
                        if (sMinute < 10) {
                            m += "0";
                        }
                        m += sMinute;
                        timefrom = h + m;
                    }
                }, hour, minutes, true);
                picker.show();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in order, stopping at the first empty one.
                if (initTime.getText().toString().isEmpty()) {
                    initTime.setError(getResources().getString(R.string.enerInitTime));
                } else if (finalTime.getText().toString().isEmpty()) {
                    finalTime.setError(getResources().getString(R.string.enerFinitTime));
                } else if (duration.getText().toString().isEmpty()) {
                    duration.setError(getResources().getString(R.string.enterDur));
                } else if (period.getText().toString().isEmpty()) {
                    period.setError(getResources().getString(R.string.enterTimeRange));
                } else {
                    // A period over 24 only shows a warning; the checks below still run and can
                    // lead to sending.
                    if (Integer.valueOf(period.getText().toString()) > 24) {
                        Toast.makeText(systems.this, getResources().getString(R.string.timeRangeError), Toast.LENGTH_LONG).show();
                    }
                    // Only hours are compared here, so equal hours pass. The window in minutes
                    // must then cover at least one period, and the duration must fit within one
                    // period. For example, 06:00 to 18:00 is 720 minutes, which covers a 4-hour
                    // period of 240.
                    if (Shour1[0] > Shour2[0]) {
                        Toast.makeText(systems.this, getResources().getString(R.string.initTimeError), Toast.LENGTH_LONG).show();
                    } else if ((((Shour2[0] - Shour1[0]) * 60) + min2[0] - min1[0]) < (Integer.valueOf(period.getText().toString()) * 60)) {
                        Toast.makeText(systems.this, getResources().getString(R.string.timedurError), Toast.LENGTH_LONG).show();
                    } else if ((Integer.valueOf(period.getText().toString()) * 60) < Integer.valueOf(duration.getText().toString())) {
                        Toast.makeText(systems.this, getResources().getString(R.string.periodError), Toast.LENGTH_LONG).show();
                    } else {

                        showPrDialog();
                        startTimeout();

                        // A second confirm starts again from the prefix.
                        sentTime = sentTime.substring(0, sentTime.indexOf("CD") + 2);
                        // initial is the hour of the current run's start; fixH and inMin keep the
                        // original start for the note and the saved text.
                        int min = Integer.valueOf(duration.getText().toString());
                        int initial = Shour1[0];
                        int fixH = Shour1[0];
                        int inMin = min1[0];
                        try {
                            // each run appends its start and end time as HHMM
                            do {

                                // When the start minute plus the duration reaches 60, whole hours
                                // carry into the end hour and the remainder stays as minutes, so
                                // 06:45 plus 30 gives 07:15. Otherwise only the minutes grow.
                                if (min1[0] + min >= 60) {
                                    if (Shour1[0] < 10) {
                                        sentTime += "0" + Shour1[0];
                                    }

                                    else {
                                        sentTime += Shour1[0];
                                    }
                                    if (min1[0] < 10) {
                                        sentTime += "0" + min1[0];
                                    }
                                    else {
                                        sentTime += min1[0];
                                    }
                                    Shour1[0] = Shour1[0] + Math.abs((min1[0] + min) / 60);
                                    min1[0] = (min1[0] + min) % 60;
                                    if (Shour1[0] < 10) {
                                        sentTime += "0" + Shour1[0];
                                    }

                                    else {
                                        sentTime += Shour1[0];
                                    }
                                    if (min1[0] < 10) {
                                        sentTime += "0" + min1[0];

                                    }
                                    else {
                                        sentTime += min1[0];
                                    }

                                } else {
                                    if (Shour1[0] < 10) {
                                        sentTime += "0" + Shour1[0];

                                    }
                                    else {
                                        sentTime += Shour1[0];
                                    }
                                    if (min1[0] < 10) {
                                        sentTime += "0" + min1[0];

                                    }
                                    else {
                                        sentTime += min1[0];
                                    }
                                    min1[0] += min;
                                    if (Shour1[0] < 10) {
                                        sentTime += "0" + Shour1[0];

                                    }
                                    else {
                                        sentTime += Shour1[0];
                                    }
                                    if (min1[0] < 10) {
                                        sentTime += "0" + min1[0];
                                    }
                                    else {
                                        sentTime += min1[0];
                                    }


                                }
                                // The next run starts at the original minute, one period of hours
                                // later. For prefix "1F03CD", 06:00 to 18:00 and 30 minutes every
                                // 4 hours, the runs appended are 06000630, 10001030 and 14001430;
                                // the next start, 18:00, is not before the end, so the loop stops.
                                Shour1[0] = Integer.valueOf(period.getText().toString()) + initial;
                                min1[0] = inMin;
                                initial += Integer.valueOf(period.getText().toString());
                            } while (((Shour1[0] * 60) + min1[0]) < ((Shour2[0] * 60) + min2[0]) && sentTime.length() <= 78);
                            // In the example the last pair becomes 14001800, so the final run
                            // stretches to the end time. When the loop stopped on the length limit
                            // instead, the text is left unchanged.
                            if (((Shour1[0] * 60) + min1[0]) >= ((Shour2[0] * 60) + min2[0])) {
                                // replace the last end time with the final time
                                sentTime = sentTime.substring(0, sentTime.length() - 4);
                                if (Shour2[0] < 10) {
                                    if (min2[0] < 10) {
                                        sentTime += "0" + Shour2[0] + "0" + min2[0];

                                    }

                                    else sentTime += "0" + Shour2[0] + min2[0];


                                } else {
                                    if (min2[0] < 10) {
                                        sentTime += Shour2[0] + "0" + min2[0];

                                    }

                                    else sentTime = sentTime + Shour2[0] + min2[0];
                                }


                            }

                            // Pads with zeros to 78 characters, so the example's 30 characters get
                            // 48 zeros. The loop stops after a run that takes the text past 78
                            // characters, so a text already longer is sent without padding.
                            while (sentTime.length() < 78) {
                                sentTime += "0";

                            }
                            // Restores the start hour for the note; min1 already holds the
                            // original minute again.
                            Shour1[0] = fixH;

                            checkPermSms(simNumber, sentTime, number);
                            // result is start HHMM followed by end HHMM, the 8 characters the
                            // saved text expects after "CD".
                            String result = "";
                            if (fixH < 10)
                                result += "0" + fixH;
                            else result += fixH;
                            if (inMin < 10)
                                result += "0" + inMin;
                            else result += inMin;
                            if (Shour2[0] < 10)
                                result += "0" + Shour2[0];
                            else result += Shour2[0];
                            if (min2[0] < 10)
                                result += "0" + min2[0];
                            else result += min2[0];
                            // The saved text always begins with part, type and number, even for
                            // systems with a code; its "CD" at index 4 is what getRestore looks
                            // for.
                            systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "CD" + result + min + "X" + period.getText().toString(), "", codes[index], ""));
                            msgDb.insertNote(getResources().getString(R.string.calActive, data[index], Shour1[0] + ":" +
                                    min1[0] + "\n", Shour2[0] + ":" + min2[0] + "\n", period.getText().toString(), duration.getText().toString()), building, part, number);
                        } catch (Exception ex) {
                            Toast.makeText(systems.this, "ddd err" + ex.toString(), Toast.LENGTH_LONG).show();

                        }

                    }

                }
            }


        });
        alertDialog.show();

    }

    /**
     * Reopens the dialog matching the setting saved in lowlevel[index], chosen by where its marker
     * letters fall. "CD" at 4-5 means daily, "C" at 6 (after the two-digit month) means monthly,
     * "A" at 4 means an auto setting saved with part, type and number, and "A" at 3 means one
     * saved after a three-character code. Null, "no", any other shape, or text too short for these
     * checks shows noSetting.
     */
    private void getRestore(int index) {
        try {
            if (lowlevel[index] == null || lowlevel[index].equals("no")) {
                Toast.makeText(this, getResources().getString(R.string.noSetting), Toast.LENGTH_LONG).show();
            } else {
                // Daily is tested first. A monthly text has its month in 0-1, so its characters
                // 4-5 are digits and its "C" is at 6.
                if (lowlevel[index].substring(4, 6).equals("CD")) {
                    try {
                        dailyCalmode(index, lowlevel[index]);
                    } catch (Exception ex) {
                        Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
                    }
                } else if (lowlevel[index].substring(6, 7).equals("C")) {
                    setSystemmodeCal(index, lowlevel[index]);
                } else if (lowlevel[index].substring(4, 5).equals("A")) {
                    autoset(index, lowlevel[index]);
                } else if (lowlevel[index].substring(3, 4).equals("A")) {
                    autoset(index, lowlevel[index]);
                } else
                    Toast.makeText(this, getResources().getString(R.string.noSetting), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString() + getResources().getString(R.string.noSetting), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Auto-mode dialog for one system. Its layout and the encoding of its command and saved text
     * depend on type: windows (G), the shared two-limit form (Y, A, R, C, Q, X), irrigation (I),
     * fog (F), and the light schedule (B, on the fog layout). Other types return without a dialog.
     * old is "no" or a saved setting to prefill; readSensors runs first so the spinners list this
     * part's sensors.
     */
    private void autoset(int index, String old) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View autoSetting;
        readSensors();
        if (type.equals("G")) {
            autoSetting = LayoutInflater.from(this).inflate(R.layout.auto_g, null);
        } else if (type.equals("Y") || type.equals("A") || type.equals("R") || type.equals("C") || type.equals("Q") || type.equals("C") || type.equals("X")) {
            autoSetting = LayoutInflater.from(this).inflate(R.layout.auto_setting, null);
        } else if (type.equals("I")) {
            autoSetting = LayoutInflater.from(this).inflate(R.layout.auto_irrigation, null);

        } else if (type.equals("F")) {
            autoSetting = LayoutInflater.from(this).inflate(R.layout.auto_fog, null);

        } else if (type.equals("B")) {
            autoSetting = LayoutInflater.from(this).inflate(R.layout.auto_fog, null);

        } else
            return;

        AlertDialog alertDialogAuro = builder.create();
        alertDialogAuro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton exit;
        if (type.equals("G")) {
            final EditText moh1, s1, moh2, fr1;
            exit = autoSetting.findViewById(R.id.exitalert_auto_fog_setting1);
            moh1 = autoSetting.findViewById(R.id.humPercentfog1);
            s1 = autoSetting.findViewById(R.id.erriTimefog1);
            moh2 = autoSetting.findViewById(R.id.fogbetween1);
            fr1 = autoSetting.findViewById(R.id.fogFrequent1);

            // Both spinners pick sensors. Their listeners ignore position 0 and take sensorType
            // and sensorName at the position minus 1.
            sensorNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sensorName);
            priorityOne = autoSetting.findViewById(R.id.firstAuthspnr);
            priorityOne.setAdapter(sensorNameAdapter);
            priorityOne.setPaddingSafe(0, 0, 0, 0);
            // A saved window setting is the code, "A", two 2-character sensor codes and four
            // 2-digit values. With a three-character code, the sensors sit at 4-7 and the values
            // at 8-15.
            if (!old.equals("no")) {
                moh1.setText(old.substring(8, 10));
                s1.setText(old.substring(10, 12));
                moh2.setText(old.substring(12, 14));
                fr1.setText(old.substring(14, 16));
                for (int i = 0; i < sensorType.length; i++) {

                    if (old.substring(4, 6).equals(sensorType[i])) {

                        sensorSelection = i + 1;

                        priorityOne.setSelection(sensorSelection);
                    }
                }
            }
            priorityOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int index = parent.getSelectedItemPosition();
                    if (index != 0) {
                        index -= 1;
                        sensorTypestr1 = sensorType[index];
                        sensorName1 = sensorName[index];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            priorityTwo = autoSetting.findViewById(R.id.secondAuthspnr);
            priorityTwo.setAdapter(sensorNameAdapter);
            priorityTwo.setPaddingSafe(0, 0, 0, 0);
            if (!old.equals("no")) {
                for (int i = 0; i < sensorType.length; i++) {

                    if (old.substring(6, 8).equals(sensorType[i])) {

                        sensorSelection = i + 1;

                        priorityTwo.setSelection(sensorSelection);
                    }
                }
            }

            priorityTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int index = parent.getSelectedItemPosition();
                    if (index != 0) {
                        index -= 1;
                        sensorTypestr2 = sensorType[index];
                        sensorName2 = sensorName[index];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Both first fields get the maxhumidity hint and the other two the minhumidity hint.
            moh1.setHint(getResources().getString(R.string.maxhumidity));
            s1.setHint(getResources().getString(R.string.minhumidity));
            moh2.setHint(getResources().getString(R.string.maxhumidity));
            fr1.setHint(getResources().getString(R.string.minhumidity));
            Button limit = autoSetting.findViewById(R.id.autoConfirmlimitFog);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAuro.dismiss();
                }
            });

            limit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (moh1.getText().toString().isEmpty()) {
                            moh1.setError(getResources().getString(R.string.emptyParameter));
                        } else if (s1.getText().toString().isEmpty()) {
                            s1.setError(getResources().getString(R.string.emptyParameter));
                        } else if (moh2.getText().toString().isEmpty()) {
                            moh2.setError(getResources().getString(R.string.emptyParameter));
                        } else if (fr1.getText().toString().isEmpty()) {
                            fr1.setError(getResources().getString(R.string.emptyParameter));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                            View alertlayout = LayoutInflater.from(systems.this).inflate(R.layout.onoff, null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ImageButton exitalert = alertlayout.findViewById(R.id.exitalertonoff);
                            Button confirm = alertlayout.findViewById(R.id.onoffconfirm);
                            exitalert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    alertDialogAuro.show();
                                }
                            });

                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        showPrDialog();
                                        String moh, s, ms, fr;
                                        moh = moh1.getText().toString();
                                        s = s1.getText().toString();
                                        ms = moh2.getText().toString();
                                        fr = fr1.getText().toString();

                                        // Values shorter than two characters get a leading zero;
                                        // longer ones are kept as typed, because this form has no
                                        // range check.
                                        if (moh.length() < 2) {
                                            moh = "0" + moh;
                                        }
                                        if (s.length() < 2) {
                                            s = "0" + s;
                                        }
                                        if (ms.length() < 2) {
                                            ms = "0" + ms;
                                        }
                                        if (fr.length() < 2) {
                                            fr = "0" + fr;
                                        }
                                        // The saved text carries both sensor codes after the code
                                        // and "A".
                                        String setting = codes[index] + "A" + sensorTypestr1 + sensorTypestr2 + moh + s + ms + fr;
                                        // Without a code the command starts with part, type and
                                        // the two-digit number, as the other forms' commands do.
                                        String st = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + moh + s + ms + fr + "A";
                                        // With a code, the command repeats the code's characters
                                        // from index 2 after it, so code "abc" starts "abcc". Then
                                        // come "A", both sensor codes, the four values and a
                                        // closing "A".
                                        if (codes[index] != null) {
                                            String code = codes[index] + codes[index].substring(2);
                                            st = code + "A" + sensorTypestr1 + sensorTypestr2 + moh + s + ms + fr + "A";
                                        }

                                        checkPermSms(simNumber, st, number);
                                        // The saved text, with both sensor codes, goes into the
                                        // low-level column.
                                        systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], setting, "", codes[index], ""));
                                        msgDb.insertNote(getResources().getString(R.string.windowAuto, ((snsName + " " + data[index])), moh, s, sensorName1, ms, fr, sensorName2), building, part, number);


                                    } catch (Exception ex) {
                                        Toast.makeText(systems.this, "auto set 1" + ex.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });


                            alertDialog.setView(alertlayout);
                            alertDialog.show();
                            alertDialog.setCancelable(false);
                        }

                    } catch (Exception ex) {
                        Toast.makeText(systems.this, "auto set 2" + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });


            alertDialogAuro.setView(autoSetting);
            alertDialogAuro.show();
            alertDialogAuro.setCancelable(false);

        } else if (type.equals("Y") || type.equals("A") || type.equals("R") || type.equals("C") || type.equals("Q") || type.equals("C") || type.equals("X")) {
            final EditText low, hight;
            exit = autoSetting.findViewById(R.id.exitalert_auto_sysytem_setting);
            low = autoSetting.findViewById(R.id.lowlimit);
            hight = autoSetting.findViewById(R.id.highlimit);

            sensorNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sensorName);
            sensorchooseSpnr = autoSetting.findViewById(R.id.sensorchoosespnr);
            sensorchooseSpnr.setAdapter(sensorNameAdapter);
            sensorchooseSpnr.setPaddingSafe(0, 0, 0, 0);
            // Saved text for this form is part, type, two-digit number, "A", two 2-digit values
            // and the sensor code at 9-10. R saves low before high and the other types high before
            // low, so the fields are filled back in that order. The positions hold only when both
            // values were saved as two digits.
            if (!old.equals("no")) {
                String sensor = old.substring(5, 7);
                String lowStr = old.substring(7, 9);

                if (type.equals("R")) {
                    low.setText(sensor);
                    hight.setText(lowStr);
                } else {
                    low.setText(lowStr);
                    hight.setText(sensor);
                }
                for (int i = 0; i < sensorType.length; i++) {

                    if (old.substring(9, 11).equals(sensorType[i])) {
                        sensorSelection = i + 1;
                        sensorchooseSpnr.setSelection(sensorSelection);
                    }
                }
            }
            sensorchooseSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int index = parent.getSelectedItemPosition();
                    if (index != 0) {
                        index -= 1;
                        sensorTypestr1 = sensorType[index];
                        sensorName1 = sensorName[index];
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (type.equals("C")) {
                low.setHint(getResources().getString(R.string.tempRangemin));
                hight.setHint(getResources().getString(R.string.tempRangeMax));
            } else if (type.equals("G")) {
                low.setHint(getResources().getString(R.string.huRangemin));
                hight.setHint(getResources().getString(R.string.huRangeMax));
            } else if (type.equals("X")) {
                low.setHint(getResources().getString(R.string.mingasco2));
                hight.setHint(getResources().getString(R.string.maxgasco2));
            } else if (type.equals("J")) {
                low.setHint(getResources().getString(R.string.minParameter));
                hight.setHint(getResources().getString(R.string.maxParameter));

            } else if (type.equals("P")) {
                low.setHint(getResources().getString(R.string.minParameter));
                hight.setHint(getResources().getString(R.string.maxParameter));

            }


            Button limit = autoSetting.findViewById(R.id.autoConfirmlimit);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAuro.dismiss();
                }
            });
            limit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both limits must be non-empty and at most 99. They are sent as typed,
                    // without zero-padding.
                    if (low.getText().toString().isEmpty()) {
                        low.setError(getResources().getString(R.string.emptyParameter));
                    } else if (hight.getText().toString().isEmpty()) {
                        hight.setError(getResources().getString(R.string.emptyParameter));
                    } else if (Integer.parseInt(low.getText().toString()) > 99) {
                        low.setError(getResources().getString(R.string.invalidn));
                    } else if (Integer.parseInt(hight.getText().toString()) > 99) {
                        hight.setError(getResources().getString(R.string.invalidn));
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                        View confirm = LayoutInflater.from(systems.this).inflate(R.layout.onoff, null);
                        AlertDialog alertDialog = builder.create();
                        TextView title = confirm.findViewById(R.id.onofftitle);
                        title.setText(getResources().getString(R.string.setAuto));
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageButton exitalert = confirm.findViewById(R.id.exitalertonoff);
                        Button yes = confirm.findViewById(R.id.onoffconfirm);
                        exitalert.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                alertDialogAuro.show();
                            }
                        });
                        // regSetting is built as high then low here, and rebuilt as low then high
                        // for R when the user confirms.
                        regSetting = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + hight.getText().toString() + low.getText().toString() + sensorTypestr1;

                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPrDialog();
                                String st = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + hight.getText().toString() + low.getText().toString();
                                if (type.equals("R")) {
                                    st = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + low.getText().toString() + hight.getText().toString();
                                    regSetting = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + low.getText().toString() + hight.getText().toString() + sensorTypestr1;

                                }
                                // With a code: the code, "A", the sensor code, the two limits (low
                                // first for R) and a closing "A". Without a code: part, type,
                                // number, "A" and the limits, with no sensor code.
                                if (codes[index] != null) {
                                    if (type.equals("R"))
                                        st = codes[index] + ("A") + sensorTypestr1 + low.getText().toString() + hight.getText().toString() + "A";
                                    else
                                        st = codes[index] + ("A") + sensorTypestr1 + hight.getText().toString() + low.getText().toString() + "A";
                                }
                                checkPermSms(simNumber, st, number);
                                // regSetting holds part, type, number, "A", the limits and the
                                // sensor code, even when the command used the code.
                                systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], regSetting, "", codes[index], ""));
                                msgDb.insertNote(getResources().getString(R.string.autoSet, ((snsName + " " + data[index])), low.getText().toString(), hight.getText().toString(), sensorName1), building, part, number);


                            }
                        });

                        alertDialog.setView(confirm);
                        alertDialog.show();
                        alertDialog.setCancelable(false);
                    }

                }
            });

            alertDialogAuro.setView(autoSetting);
            alertDialogAuro.show();
            alertDialogAuro.setCancelable(false);
        } else if (type.equals("I")) {
            exit = autoSetting.findViewById(R.id.exitalert_auto_irri_setting);
            final EditText hum, timei, offtime;
            hum = autoSetting.findViewById(R.id.humPercent);
            timei = autoSetting.findViewById(R.id.erriTime);
            offtime = autoSetting.findViewById(R.id.offtime);
            sensorNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sensorName);
            autoerrispnr = autoSetting.findViewById(R.id.autoerrispnr);
            autoerrispnr.setAdapter(sensorNameAdapter);
            autoerrispnr.setPaddingSafe(0, 0, 0, 0);
            // Irrigation settings: humidity at 5-6, irrigation time at 7-8, a one-digit off time
            // at 9, and the sensor code at 10-11.
            if (!old.equals("no")) {
                String hu, timee, offtimee;
                hu = old.substring(5, 7);
                timee = old.substring(7, 9);
                offtimee = old.substring(9, 10);
                hum.setText(hu);
                timei.setText(timee);
                offtime.setText(offtimee);
                for (int i = 0; i < sensorType.length; i++) {

                    if (old.substring(10, 12).equals(sensorType[i])) {

                        sensorSelection = i + 1;
                        autoerrispnr.setSelection(sensorSelection);
                    }
                }
            }
            autoerrispnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int index = parent.getSelectedItemPosition();
                    if (index != 0) {
                        index -= 1;
                        sensorTypestr1 = sensorType[index];
                        sensorName1 = sensorName[index];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            Button limit = autoSetting.findViewById(R.id.autoConfirmlimiterr);

            limit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Humidity and time must be at most 99, and the off time at most 9 so it stays
                    // one digit.
                    if (hum.getText().toString().isEmpty()) {
                        hum.setError(getResources().getString(R.string.emptyParameter));
                    } else if (timei.getText().toString().isEmpty()) {
                        timei.setError(getResources().getString(R.string.emptyParameter));
                    } else if (offtime.getText().toString().isEmpty()) {
                        offtime.setError(getResources().getString(R.string.emptyParameter));
                    } else if (Integer.parseInt(hum.getText().toString()) > 99) {
                        hum.setError(getResources().getString(R.string.invalidn));
                    } else if (Integer.parseInt(timei.getText().toString()) > 99) {
                        timei.setError(getResources().getString(R.string.invalidn));
                    } else if (Integer.parseInt(offtime.getText().toString()) > 9) {
                        offtime.setError(getResources().getString(R.string.invalidn));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                        View alertlayout = LayoutInflater.from(systems.this).inflate(R.layout.onoff, null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageButton exitalert = alertlayout.findViewById(R.id.exitalertonoff);
                        Button confirm = alertlayout.findViewById(R.id.onoffconfirm);
                        exitalert.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                alertDialogAuro.show();

                            }
                        });
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showPrDialog();


                                String humi = hum.getText().toString(), timeofIrri = timei.getText().toString(), offString = offtime.getText().toString();
                                // Humidity and irrigation time are padded to two digits.
                                if (humi.length() < 2) {
                                    humi = "0" + humi;
                                }
                                if (timeofIrri.length() < 2) {
                                    timeofIrri = "0" + timeofIrri;
                                }
                                // The saved text adds the sensor code after the values. The
                                // command without a code leaves it out, while the command with a
                                // code puts it right after "A".
                                String setting = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + humi + timeofIrri + offString + sensorTypestr1;

                                String command = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + humi + timeofIrri + offString;
                                if (codes[index] != null) {
                                    command = codes[index] + ("A") + sensorTypestr1 + humi + timeofIrri + offString + "A";
                                }

                                checkPermSms(simNumber, command, number);

                                systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], setting, "", codes[index], ""));

                                msgDb.insertNote(getResources().getString(R.string.huAutoseet, ((snsName + " " + data[index])), humi, sensorName1, timeofIrri, offString), building, part, number);


                            }
                        });


                        alertDialog.setView(alertlayout);
                        alertDialog.show();
                        alertDialog.setCancelable(false);
                    }

                }
            });


            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAuro.dismiss();
                }
            });
            alertDialogAuro.setView(autoSetting);
            alertDialogAuro.show();
            alertDialogAuro.setCancelable(false);

        } else if (type.equals("F")) {
            exit = autoSetting.findViewById(R.id.exitalert_auto_fog_setting);
            final EditText hum, timei, offtime, fro;
            hum = autoSetting.findViewById(R.id.humPercentfog);
            fro = autoSetting.findViewById(R.id.fogFrequent);
            timei = autoSetting.findViewById(R.id.erriTimefog);
            offtime = autoSetting.findViewById(R.id.fogbetween);
            sensorNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sensorName);
            autoerrispnr = autoSetting.findViewById(R.id.fogsensorchoosespnr);
            autoerrispnr.setAdapter(sensorNameAdapter);
            autoerrispnr.setPaddingSafe(0, 0, 0, 0);
            // Fog settings: humidity at 5-6, time at 7-8, off time at 9-10, frequency at 11 and
            // the sensor code at 12-13, matching the saved text built on confirm.
            if (!old.equals("no")) {
                String hu, timee, offtimee, frot;
                hu = old.substring(5, 7);
                timee = old.substring(7, 9);
                offtimee = old.substring(9, 11);
                frot = old.substring(11, 12);
                hum.setText(hu);
                timei.setText(timee);
                offtime.setText(offtimee);
                fro.setText(frot);
                for (int i = 0; i < sensorType.length; i++) {

                    if (old.substring(12, 14).equals(sensorType[i])) {

                        sensorSelection = i + 1;
                        autoerrispnr.setSelection(sensorSelection);
                    }
                }
            }
            autoerrispnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int index = parent.getSelectedItemPosition();
                    if (index != 0) {
                        index -= 1;
                        sensorTypestr1 = sensorType[index];
                        sensorName1 = sensorName[index];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            Button limit = autoSetting.findViewById(R.id.autoConfirmlimitFog);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAuro.dismiss();
                }
            });

            limit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (hum.getText().toString().isEmpty()) {
                            hum.setError(getResources().getString(R.string.emptyParameter));
                        } else if (timei.getText().toString().isEmpty()) {
                            timei.setError(getResources().getString(R.string.emptyParameter));
                        } else if (offtime.getText().toString().isEmpty()) {
                            offtime.setError(getResources().getString(R.string.emptyParameter));
                        } else if (fro.getText().toString().isEmpty()) {
                            fro.setError(getResources().getString(R.string.emptyParameter));
                        } else if (Integer.parseInt(hum.getText().toString()) > 99) {
                            hum.setError(getResources().getString(R.string.invalidn));
                        } else if (Integer.parseInt(timei.getText().toString()) > 99) {
                            timei.setError(getResources().getString(R.string.invalidn));
                        } else if (Integer.parseInt(offtime.getText().toString()) > 99) {
                            offtime.setError(getResources().getString(R.string.invalidn));
                        } else if (Integer.parseInt(fro.getText().toString()) > 9) {
                            fro.setError(getResources().getString(R.string.invalidn));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                            View alertlayout = LayoutInflater.from(systems.this).inflate(R.layout.onoff, null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            ImageButton exitalert = alertlayout.findViewById(R.id.exitalertonoff);
                            Button confirm = alertlayout.findViewById(R.id.onoffconfirm);
                            exitalert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    alertDialogAuro.show();
                                }
                            });


                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        showPrDialog();
                                        String hu, time, off, fr;
                                        hu = hum.getText().toString();
                                        time = timei.getText().toString();
                                        off = offtime.getText().toString();
                                        fr = fro.getText().toString();

                                        // Humidity, time and off time are padded to two digits;
                                        // the frequency is at most 9 and stays one digit.
                                        if (hu.length() < 2) {
                                            hu = "0" + hu;
                                        }
                                        if (time.length() < 2) {
                                            time = "0" + time;
                                        }
                                        if (off.length() < 2) {
                                            off = "0" + off;
                                        }
                                        String setting = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + hu + time + off + fr + sensorTypestr1;
                                        String command = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + hu + time + off + fr;

                                        if (codes[index] != null) {
                                            command = codes[index] + ("A") + sensorTypestr1 + hu + time + off + fr + "A";
                                        }
                                        checkPermSms(simNumber, command, number);
                                        systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], setting, "", codes[index], ""));
                                        msgDb.insertNote(getResources().getString(R.string.autohu2, ((snsName + " " + data[index])), hu, time, off, fr), building, part, number);

                                    } catch (Exception ex) {
                                        Toast.makeText(systems.this, "auto 3" + ex.toString(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            alertDialog.setView(alertlayout);
                            alertDialog.show();
                            alertDialog.setCancelable(false);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(systems.this, "auto 4" + ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });


            alertDialogAuro.setView(autoSetting);
            alertDialogAuro.show();
            alertDialogAuro.setCancelable(false);
        } else if (type.equals("B")) {
            exit = autoSetting.findViewById(R.id.exitalert_auto_fog_setting);
            final EditText hum, timei, offtime, fro;
            hum = autoSetting.findViewById(R.id.humPercentfog);
            fro = autoSetting.findViewById(R.id.fogFrequent);
            timei = autoSetting.findViewById(R.id.erriTimefog);
            offtime = autoSetting.findViewById(R.id.fogbetween);
            sensorNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sensorName);
            autoerrispnr = autoSetting.findViewById(R.id.fogsensorchoosespnr);
            autoerrispnr.setAdapter(sensorNameAdapter);
            autoerrispnr.setPaddingSafe(0, 0, 0, 0);
            // Light settings: active time HHMM at 5-8, inactive time at 9-12, fro's value at
            // 13-14, offtime's value at 15-16 and the sensor code at 17-18. The two times are
            // shown as HH:MM and also put back into lightsysTimes1 and lightsysTimes2, which the
            // command uses.
            if (!old.equals("no")) {
                String hu, timee, offtimee, frot;
                hu = old.substring(5, 7) + ":" + old.substring(7, 9);
                timee = old.substring(9, 11) + ":" + old.substring(11, 13);
                offtimee = old.substring(15, 17);
                frot = old.substring(13, 15);
                lightsysTimes1 = old.substring(5, 9);
                lightsysTimes2 = old.substring(9, 13);
                hum.setText(hu);
                timei.setText(timee);
                offtime.setText(offtimee);
                fro.setText(frot);
                for (int i = 0; i < sensorType.length; i++) {

                    if (old.substring(17, 19).equals(sensorType[i])) {

                        sensorSelection = i + 1;
                        autoerrispnr.setSelection(sensorSelection);
                    }
                }
            }
            autoerrispnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int index = parent.getSelectedItemPosition();
                    if (index != 0) {
                        index -= 1;
                        sensorTypestr1 = sensorType[index];
                        sensorName1 = sensorName[index];
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // For B the four fields get the activeTime, inactiveTime, minlux and maxlux hints in
            // place of the fog ones.
            hum.setHint(getResources().getString(R.string.activeTime));
            timei.setHint(getResources().getString(R.string.inactiveTime));
            offtime.setHint(getResources().getString(R.string.minlux));
            fro.setHint(getResources().getString(R.string.maxlux));
            // The two time fields take no typing. A tap opens a 24-hour picker that stores HHMM in
            // lightsysTimes1 or lightsysTimes2 and shows HH:MM.
            hum.setFocusable(false);
            timei.setFocusable(false);
            hum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar cldr = Calendar.getInstance();
                    int hour = cldr.get(Calendar.HOUR_OF_DAY);
                    int minutes = cldr.get(Calendar.MINUTE);
                    // time picker dialog
                    picker = new TimePickerDialog(systems.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                            lightsysTimes1 = "";
                            if (sHour < 10)
                                lightsysTimes1 += "0" + sHour;
                            else lightsysTimes1 += sHour;
                            if (sMinute < 10)
                                lightsysTimes1 += "0" + sMinute;
                            else lightsysTimes1 += sMinute;
                            hum.setText(lightsysTimes1.substring(0, 2) + ":" + lightsysTimes1.substring(2));

                        }
                    }, hour, minutes, true);
                    picker.show();
                }
            });

            timei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar cldr = Calendar.getInstance();
                    int hour = cldr.get(Calendar.HOUR_OF_DAY);
                    int minutes = cldr.get(Calendar.MINUTE);
                    // time picker dialog
                    picker = new TimePickerDialog(systems.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                            lightsysTimes2 = "";
                            if (sHour < 10)
                                lightsysTimes2 += "0" + sHour;
                            else lightsysTimes2 += sHour;
                            if (sMinute < 10)
                                lightsysTimes2 += "0" + sMinute;
                            else lightsysTimes2 += sMinute;
                            timei.setText(lightsysTimes2.substring(0, 2) + ":" + lightsysTimes2.substring(2));

                        }
                    }, hour, minutes, true);
                    picker.show();
                }
            });

            Button limit = autoSetting.findViewById(R.id.autoConfirmlimitFog);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAuro.dismiss();
                }
            });

            limit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (hum.getText().toString().isEmpty()) {
                        hum.setError(getResources().getString(R.string.emptyParameter));
                    } else if (timei.getText().toString().isEmpty()) {
                        timei.setError(getResources().getString(R.string.emptyParameter));
                    } else if (offtime.getText().toString().isEmpty()) {
                        offtime.setError(getResources().getString(R.string.emptyParameter));
                    } else if (fro.getText().toString().isEmpty()) {
                        fro.setError(getResources().getString(R.string.emptyParameter));
                    } else if (Integer.parseInt(offtime.getText().toString()) > 99) {
                        offtime.setError(getResources().getString(R.string.invalidn));
                    } else if (Integer.parseInt(fro.getText().toString()) > 99) {
                        fro.setError(getResources().getString(R.string.invalidn));
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(systems.this);
                        View alertlayout = LayoutInflater.from(systems.this).inflate(R.layout.onoff, null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ImageButton exitalert = alertlayout.findViewById(R.id.exitalertonoff);
                        Button confirm = alertlayout.findViewById(R.id.onoffconfirm);
                        exitalert.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                alertDialogAuro.show();
                            }
                        });


                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showPrDialog();
                                String hu = "", time = "", off = "", fr = "";
                                hu = hum.getText().toString();
                                time = timei.getText().toString();
                                // Removes the colon for the note, so "07:30" becomes "0730". The
                                // command uses the stored HHMM fields instead.
                                hu = hu.substring(0, 2) + hu.substring(3);
                                time = time.substring(0, 2) + time.substring(3);
                                off = offtime.getText().toString();
                                fr = fro.getText().toString();

                                if (off.length() < 2) {
                                    off = "0" + off;
                                }
                                if (fr.length() < 2) {
                                    fr = "0" + fr;
                                }
                                // Both texts use the order active time, inactive time, fro's
                                // value, then offtime's value, matching the restore positions.
                                String setting = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + lightsysTimes1 + lightsysTimes2 + fr + off + sensorTypestr1;

                                String command = part + type + (Math.abs((index + 1) / 10)) + ((index + 1) % 10) + "A" + lightsysTimes1 + lightsysTimes2 + fr + off;
                                if (codes[index] != null) {
                                    command = codes[index] + ("A") + sensorTypestr1 + lightsysTimes1 + lightsysTimes2 + fr + off + "A";
                                }

                                checkPermSms(simNumber, command, number);

                                systemDbs.updateSystem(new SystemTableDbs(ids[index], building, part, type, data[index], images[index], mode[index], state[index], onOff[index], setting, "", codes[index], ""));

                                msgDb.insertNote(getResources().getString(R.string.setAutolux, ((snsName + " " + data[index])), hu, time, off, fr), building, part, number);


                            }
                        });


                        alertDialog.setView(alertlayout);
                        alertDialog.show();
                        alertDialog.setCancelable(false);
                    }

                }
            });
            alertDialogAuro.setView(autoSetting);
            alertDialogAuro.show();
            alertDialogAuro.setCancelable(false);

        }
    }

    /**
     * part is the one-based position of the part among this building's parts, in database order.
     * Fills partName, partSystems and isConfig for that part, and the per-part arrays for all parts
     * of the building.
     */
    private void getPartId() {
        try {
            partList.addAll(partDb.getAllParts());
            int partNumber = 1;
            for (int j = 0; j < partList.size(); j++) {
                if (partList.get(j).getNumber().equals(String.valueOf(building))) {
                    // part is compared with a running one-based count of this building's parts, so
                    // part "2" selects the second of them in table order.
                    if (partNumber == Integer.valueOf(part)) {
                        partName = partList.get(j).getName();
                        partSystems = partList.get(j).getSystem();
                        isConfig = partList.get(j).getIsConfig();
                        break;
                    }
                    partNumber++;
                }
            }
            // Counts this building's parts, then copies them into the per-part arrays in table
            // order, so index p-1 belongs to part p.
            int a = 0;
            for (int j = 0; j < partList.size(); j++) {
                if (partList.get(j).getNumber().equals(String.valueOf(building))) {
                    a++;
                }
            }
            partsNames = new String[a];
            allPartSystems = new String[a];
            partIds = new long[a];
            isconfigs = new String[a];
            System.out.println(a);
            int k = 0;
            for (int j = 0; j < partList.size(); j++) {
                if (partList.get(j).getNumber().equals(String.valueOf(building))) {
                    partsNames[k] = partList.get(j).getName();
                    allPartSystems[k] = partList.get(j).getSystem();
                    partIds[k] = partList.get(j).getId();
                    isconfigs[k] = partList.get(j).getIsConfig();
                    System.out.println(partsNames[k]);
                    k++;
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "part is " + part + "\n" + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back opens the segment screen with the same extras as the segment button. super is not
     * called and this activity is not finished, so it stays beneath the new screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, segments.class);
        intent.putExtra("building", Integer.valueOf(building));
        intent.putExtra("body", partSystems);
        intent.putExtra("number", number);
        intent.putExtra("kind", kind);
        intent.putExtra("simnum", simNumber);
        startActivity(intent);
    }

    /**
     * Matches buildings on the number extra rather than on building. The last match wins, and "1"
     * is returned when none match.
     */
    private String getBuildingName() {
        buildingList = buldingDb.getAllBuildings();
        String name = "1";
        for (int j = 0; j < buildingList.size(); j++) {
            if (buildingList.get(j).getNumber().equals(number)) {
                name = buildingList.get(j).getName();
            }
        }
        return name;
    }

    /**
     * selectedPart and selectedType are set by the edit dialog's spinners. sentTime is the daily
     * command being built, calSt the last monthly command, and repeatition the monthly repetition
     * digit, empty until one is chosen.
     */
    String selectedPart, selectedType, sentTime, calSt, repeatition = "", Autost1, Autost2;
    private ArrayAdapter<String> repeatAdapter, adapterpart, adaptertype, sensorNameAdapter;
    PersianHorizontalExpCalendar persianHorizontalExpCalendar;
    /**
     * Persian chronology in the Tehran zone, set in onCreate before initView runs.
     */
    Chronology perChr;
    TimePickerDialog picker;
    /**
     * True while the monthly dialog's every-day box is checked.
     */
    boolean alldays = false;
    /**
     * Set once in initView, so the month and day checks use the time the screen was opened.
     */
    DateTime now;
    /**
     * selectedMonth is the two-digit Persian month of the chosen days. sensorTypestr1/2 and
     * sensorName1/2 hold the code and name picked in the auto dialogs' sensor spinners, and they
     * keep their last values between dialogs.
     */
    String selectedMonth, DayModeCal, sensorTypestr1, sensorTypestr2, sensorName1, sensorName2;

    RtlMaterialSpinner partchooseSpnr, typeChooser, autoerrispnr, sensorchooseSpnr, priorityOne, priorityTwo;
    boolean[] selectedDates;
    /**
     * Used by dailyCalmode; the other dialogs use local variables.
     */
    AlertDialog alertDialog;
}
