/*
 * Shows one building part's sensors and systems as a two-column grid built from the intent's body
 * string, and opens a detail screen or sends a query for the tapped entry. initView reads the
 * extras, wires the navigation buttons, finds the part record with getPartId, then calls setView,
 * whose parseMsg turns each two-character pair of body into a label and an image. goToSensors
 * opens the sensors or systems screen when a local record matches building, part and letter;
 * otherwise getsensors sends a query. Each send shows a progress dialog, starts a 25-second timer,
 * then calls SimUtil.sendMySMS.
 */
package ir.quaderel.ihomakex.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import ir.quaderel.ihomakex.R;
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
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the grid's ItemClickListener, so every tap arrives through onItemClick with the
 * adapter position, which indexes the data array filled by parseMsg.
 */
public class segments extends AppCompatActivity implements MyRecyclerViewAdapter.ItemClickListener {
    /**
     * number, body and kind come from the intent extras in initView; partName is copied by
     * getPartId from the matching part record and stays null when none matches.
     */
    String number, body, kind, partName;
    /**
     * part is the digit at the start of body; simNumber and buildingNum default to 0 when their
     * extras are absent.
     */
    int simNumber, part, buildingNum;
    /**
     * data and isConfigables run parallel to images, with one slot per two-character pair in body;
     * parseMsg reallocates all three each time it runs.
     */
    String[] data, isConfigables;
    int [] images;
    MyRecyclerViewAdapter adapter;
    TextView namePart;
    /**
     * Static, so each new instance overwrites them in initView with the current display's pixel
     * size.
     */
    public static int width;
    public static int height;
    private static final int REQUEST_SMS = 0;
    private partDb partDb;
    /**
     * Filled by appending only; getPartId reads it while it holds a single copy of the part table,
     * before parseMsg appends the table again.
     */
    private List<partTable> partList = new ArrayList<>();
    long partId;
    ImageView refreshcontents;
    private systemDb sensorDb;
    /**
     * Grows on every isSystemExist call because rows are appended without clearing, so a record
     * found once stays found for the life of this screen.
     */
    private List<SystemTableDb> systemList = new ArrayList<>();
    private buldingDb buildingdb;
    private systemDbs systemDbs;
    /**
     * Same accumulation as systemList, fed from systemDbs by isSystemsExist.
     */
    private List<SystemTableDbs> systemsList = new ArrayList<>();
    /**
     * Set in parseMsg: true when body contains "tt" or kind is "2" or "3"; it is saved with the
     * part record and copied into every isConfigables slot.
     */
    boolean isConfigable;
    /**
     * Backed by the private "parts" preferences file; parseMsg stores each parsed body under a key
     * ending in the part digit.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    public  Context context;
    public static List<SubscriptionInfo> subscriptionInfos;
    /**
     * Holds only the latest dialog built by showPrDialog and stays null until the first send.
     */
    Dialog progressDialog;
    SpotsDialog.Builder progressBuilder;
    private noteDb msgDb;
    private List<buildingTableDb> buildingList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_segments);


        // Any setup exception, such as a null body or one that does not start with a digit, is
        // shown as a toast; the screen stays open with whatever views were set up before the
        // failure.
        try {
            initView();
        }catch (Exception e){
            Toast.makeText(this, e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position is used directly as an index into data, so the grid must have been built
        // from that same array.
        goToSensors(position);
    }
    private void  initView(){
        // These helpers are created once here; sensorDb is not, because isSystemExist builds a new
        // one on each lookup.
        msgDb = new noteDb(this);

        partDb = new partDb(this);
        buildingdb = new buldingDb(this);
        systemDbs = new systemDbs(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        prefs = getSharedPreferences("parts", MODE_PRIVATE);
        editor = prefs.edit();
        // Kept in the static fields, so anything reading segments.width or segments.height sees
        // the size recorded by the most recent instance.
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        refreshcontents = findViewById(R.id.refreshcontents);
        // Forces right-to-left layout on the whole window's view tree, whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        context = this;
        Intent intent = getIntent();
        simNumber = intent.getIntExtra("simnum", 0);
        body = intent.getStringExtra("body");
        // Reads only the first character of body, so a body starting "3" gives part 3; a non-digit
        // throws NumberFormatException, which onCreate reports.
        part = Integer.valueOf(body.substring(0, 1));
        number = intent.getStringExtra("number");
        buildingNum = intent.getIntExtra("building", 0);
        kind = intent.getStringExtra("kind");
        // Order matters: getPartId must fill partId and partName before setView, because parseMsg
        // writes both into the part record and the title shows partName.
        items();
        getPartId();
        setView();
        LinearLayout samane = findViewById(R.id.homebtnsegment);
        samane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens samane without finishing this screen and without passing any extras.
                Intent intent = new Intent(segments.this, samane.class);
                startActivity(intent);
            }
        });

    }
    private void  setView() {
        try {
            parseMsg(body);
            // set up the RecyclerView
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            // Two columns; each cell shows one label from data with the image at the same index.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            adapter = new MyRecyclerViewAdapter(this, data, images);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
            namePart = findViewById(R.id.partnameSegment);
            // The title formats partName into the partSensAnds string; a part that getPartId did
            // not find passes null here.
            namePart.setText(getResources().getString(R.string.partSensAnds, partName));
        }catch (Exception e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        // kind is read outside the try, so a null kind throws here and goes to onCreate's catch,
        // leaving the building name unset.
        if (kind.equals("2") || kind.equals("3")) {
            // Kinds "2" and "3" get no refresh action; the button keeps its place in the layout
            // but is invisible.
            refreshcontents.setVisibility(View.INVISIBLE);
        }
        else {
            refreshcontents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The dialog must exist before sending, because the timeout in startTimeout()
                        // dismisses it. Part 3 sends "3Sys".
                        showPrDialog();
                        checkPermSms(simNumber, part + "Sys", number);
                        // The note is stored only when the send call returns without throwing; it
                        // records the part name, the building number as a string, the part digit
                        // and the device number.
                        msgDb.insertNote(getResources().getString(R.string.partSensAndSys, partName), String.valueOf(buildingNum), "" + part, number);
                    }catch (Exception e){
                        // startTimeout() has already started its timer when the send throws, so the
                        // timeout toast can still follow this one.
                        progressDialog.dismiss();
                        // Shows the exception text itself, not a fixed message.
                        Toast.makeText(segments.this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        final TextView building = findViewById(R.id.SamanenameSegment);
        // The name is looked up by the device number, not by buildingNum; see getBuildingName.
        building.setText(getBuildingName());


    }
    private void items() {
        LinearLayout setting = findViewById(R.id.settingmain2);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes part and building as ints, while goToSensors sends them to the detail
                // screens as strings.
                Intent intent = new Intent(segments.this, partSetting.class);
                intent.putExtra("body", "no");
                intent.putExtra("building", buildingNum);
                intent.putExtra("number", number);
                intent.putExtra("part", part);
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                // finish() runs before startActivity, so this screen is removed and leaving
                // partSetting does not come back here.
                finish();
                startActivity(intent);
            }
        });
        LinearLayout partBtn = findViewById(R.id.partMain2);
        partBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                Intent intent = new Intent(segments.this, parts.class);
                // Kinds "2" and "3" go to parts2 instead of parts.
                if (kind.equals("2") || kind.equals("3")){
                    intent = new Intent(segments.this, parts2.class);
                }
                 intent.putExtra("building", buildingNum);
                 intent.putExtra("number", number);
                 intent.putExtra("body", "no");
                // These screens receive the kind under the key "kinds", and no part number, unlike
                // partSetting.
                intent.putExtra("kinds", kind);
                 intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
        });
    }
    private void parseMsg(String body)
    {
        // the part record keeps the message as received, including the "tt" suffix
        String original = body;
        // contains() matches "tt" anywhere, but the next line always removes the last two
        // characters: "1abc0T0Htt" becomes "1abc0T0H".
        if (body.contains("tt")){
            isConfigable = true;
            body = body.substring(0, body.length() - 2);
        }
        else {
            // Without the suffix, only kinds "2" and "3" count as configurable.
            if (kind.equals("2") || kind.equals("3")){
                isConfigable = true;
            }else {
                isConfigable = false;
            }
        }
        //parse message
        try {
            // A failure here is shown as a toast and parsing goes on; if getPartId found no match,
            // the update carries id 0 and a null name.
            partDb.updatePart(new partTable(partId, partName, String.valueOf(buildingNum), original, String.valueOf(isConfigable)));
            partList.addAll(partDb.getAllParts());
        }catch (Exception e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        // The key uses the first character of the stripped body, which is the part digit, so each
        // part keeps only its latest body: "1abc0T0H" is saved under "sensors1".
        editor.putString("sensors"+body.substring(0,1),body);
        editor.apply();
        // Drops the first four characters; if fewer remain, substring throws, setView's catch
        // shows a toast, and the grid is never set up.
        body = body.substring(4);
        // Each entry takes two characters, so a trailing odd character is ignored: "0T0H" and
        // "0T0H0" both give 2 entries.
        int len;
        //counter of sensors
        len = body.length()/2;
        //define sensors in strings
        data = new String[len];
        images = new int[len];
        isConfigables = new String[len];
        // Walks body two characters at a time and reads only the second character of each pair:
        // with "0T0H", pass 0 reads "T" (temperature) and pass 1 reads "H" (humidity).
        for (int i= 0; len > i; i++){
            // A letter that matches no branch leaves data[i] null and images[i] 0.
            String type = body.substring(1, 2);
            if (type.equals("T")){
                data[i] = getResources().getString(R.string.temperatureSensor);
                images[i] = R.drawable.temperture;
            }
            else if (type.equals("H")){
                data[i] = getResources().getString(R.string.humiditySensor);
                images[i] = R.drawable.humidity;
            }
            else if (type.equals("L")){
                data[i] = getResources().getString(R.string.lightSensor);
                images[i] = R.drawable.lightsensor;
            }
            else if (type.equals("I")){
                data[i] = getResources().getString(R.string.errigationSystem);
                images[i] = R.drawable.iz;
            }
            else if (type.equals("F")){
                data[i] = getResources().getString(R.string.smogSensor);
                images[i] = R.drawable.fz;
            }
            else if(type.equals("V")){
                data[i] = getResources().getString(R.string.windSensor);
                images[i] = R.drawable.wind;
            }
            else if (type.equals("J")){
                data[i] = getResources().getString(R.string.nutritionSystm);
                images[i] = R.drawable.jz;
            }
            else if (type.equals("Y")){
                data[i] = getResources().getString(R.string.fans);
                images[i] = R.drawable.yz;
            }
            else if (type.equals("R")){
                data[i] = getResources().getString(R.string.flame);
                images[i] = R.drawable.rz;
            }
            else if (type.equals("C")){
                data[i] = getResources().getString(R.string.airCond);
                images[i] = R.drawable.cz;
            }
            else if (type.equals("D")){
                data[i] = getResources().getString(R.string.doorsSe);
                images[i] = R.drawable.door;
            }
            else if (type.equals("G")){
                data[i] = getResources().getString(R.string.windowsSe);
                images[i] = R.drawable.gz;
            }
            else if (type.equals("Q")){
                data[i] = getResources().getString(R.string.shadow);
                images[i] = R.drawable.qz;
            }
            else if (type.equals("B")){
                data[i] = getResources().getString(R.string.illustratesystem);
                images[i] = R.drawable.bz;
            }
            else if (type.equals("W")){
                data[i] = getResources().getString(R.string.flameFan);
                images[i] = R.drawable.wz;
            }
            else if (type.equals("N")){
                data[i] = getResources().getString(R.string.co2Sensor);
                images[i] = R.drawable.nz;
            }
            else if (type.equals("E")){
                data[i] = getResources().getString(R.string.coSensor);
                images[i] = R.drawable.ez;
            }
            else if (type.equals("A")){
                data[i] = getResources().getString(R.string.seloPad);
                images[i] = R.drawable.az;
            }
            else if(type.equals("S")){
                data[i] = getResources().getString(R.string.ecSensor);
                images[i] = R.drawable.ec;
            }
            else if(type.equals("K")){
                data[i] = getResources().getString(R.string.phSensor);
                images[i] = R.drawable.ph;
            }
            else if(type.equals("P")){
                data[i] = getResources().getString(R.string.deplSystem);
                images[i] = R.drawable.pz;
            }
            else if(type.equals("X")){
                data[i] = getResources().getString(R.string.co2Gen);
                images[i] = R.drawable.xz;
            }
            else if(type.equals("M")){
                data[i] = getResources().getString(R.string.sunSensor);
                images[i] = R.drawable.m;
            }
            else if (type.equals("O")){
                data[i] = getResources().getString(R.string.securitysustem);
                images[i] = R.drawable.oz;
            }
            else if(type.equals("Z")){
                data[i] = getResources().getString(R.string.poisonSystem);
                images[i] = R.drawable.zz;
            }
            else if(type.equals("U")){
                data[i] = getResources().getString(R.string.heightSensor);
                images[i] = R.drawable.xz;
            }
            else if (type.equals("@")){
                data[i] = getResources().getString(R.string.bedhuSensor);
                images[i] = R.drawable.xzz;
            }
            // Every slot gets the same flag, so configurability is decided per part, not per
            // entry.
            isConfigables[i] = "" + isConfigable;
            // The last pair is never cut off, which keeps substring(1, 2) in range; the loop
            // count, not the string length, ends the walk.
            if (body.length()> 2)
            body = body.substring(2);
        }
    }
    /**
     * Picks the part-th record, counting from 1, among records whose number equals buildingNum, in
     * table order: part 2 and building 5 select the second record numbered "5".
     */
    private void getPartId(){
        partList.addAll(partDb.getAllParts());
        int j = 1;
        for (int i = 0; partList.size() > i; i++){
            if (partList.get(i).getNumber().equals(String.valueOf(buildingNum))){
                // j counts only records of this building, so records of other buildings in between
                // do not shift the position.
                if (j == part){
                    partId = partList.get(i).getId();
                    partName = partList.get(i).getName();
                    break;
                }
                else {
                    j++;
                }
            }
        }
    }
    /**
     * Matches the tapped label against string resources, so every label must be distinct. Letters
     * T, N, S, K, M, U, E, H, V, D, L, @ and Q open sensors after a sensorDb check. The rest open
     * systems after a systemDbs check. Without a matching record, the device is queried instead.
     * part and building go out as strings here, unlike the ints passed from items().
     */
    private void goToSensors(int position){
        // intent serves the sensor letters and intent1 the system letters; each branch fills the
        // same six extras before starting its screen.
        Intent intent = new Intent(this, sensors.class);
        Intent intent1 = new Intent(this, systems.class);
        intent1.putExtra("msg", "");
        // Every if below is tested on each tap; a null label left by an unrecognised letter throws
        // NullPointerException at this first equals.
        if (data[position].equals(getResources().getString(R.string.temperatureSensor))){
            if (isSystemExist("T")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "T");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                // Only this branch guards startActivity, and its toast shows the editor's string
                // form followed by " is".
                try {
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(this, editor.toString()+" is", Toast.LENGTH_LONG).show();
                }
            }
            else {
                getsensors("T", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.co2Sensor))){
            if (isSystemExist("N")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "N");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("N", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.ecSensor))){
            if (isSystemExist("S")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "S");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("S", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.phSensor))){
            if (isSystemExist("K")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "K");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("K", data[position]);
            }
        }
        // M follows the same pattern as the branches above; only the letter in the type extra and
        // in the lookup changes.
        if (data[position].equals(getResources().getString(R.string.sunSensor))) {
            if (isSystemExist("M")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "M");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("M", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.heightSensor))){
            if (isSystemExist("U")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "U");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("U", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.coSensor))){
            if (isSystemExist("E")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "E");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("E", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.humiditySensor))){
            if (isSystemExist("H")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "H");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("H", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.windSensor))){
            if (isSystemExist("V")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "V");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("V", data[position]);
            }
        }
        // Doors go through sensorDb and the sensors screen, the same as temperature.
        if (data[position].equals(getResources().getString(R.string.doorsSe))){
            if (isSystemExist("D")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "D");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("D", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.lightSensor))){
            if (isSystemExist("L")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "L");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("L", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.bedhuSensor))){
            // The "@" letter is passed unchanged in the type extra and in the query, so part 1
            // sends "1@?".
            if (isSystemExist("@")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "@");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("@", data[position]);
            }
        }
        // From here the lookups use systemDbs through isSystemsExist and launch intent1, whose msg
        // extra was set empty above.
        if (data[position].equals(getResources().getString(R.string.errigationSystem))){
            if (isSystemsExist("I")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "I");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("I", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.smogSensor))){
            if (isSystemsExist("F")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "F");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("F", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.nutritionSystm))){
            if (isSystemsExist("J")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "J");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("J", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.deplSystem))){
            if (isSystemsExist("P")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "P");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("P", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.co2Gen))){
            if (isSystemsExist("X")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "X");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("X", data[position]);
            }
        }
        // On a missing record the tapped label goes to getsensors, which puts it into the stored
        // note.
        if (data[position].equals(getResources().getString(R.string.securitysustem))){
            if (isSystemsExist("O")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "O");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("O", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.poisonSystem))){
            if (isSystemsExist("Z")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "Z");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("Z", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.fans))){
            if (isSystemsExist("Y")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "Y");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("Y", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.flame))){
            if (isSystemsExist("R")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "R");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("R", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.airCond))){
            if (isSystemsExist("C")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "C");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("C", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.windowsSe))){
            if (isSystemsExist("G")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "G");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("G", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.shadow))){
            // Q goes through sensorDb and the sensors screen, unlike the system entries around it.
            if (isSystemExist("Q")){
                intent.putExtra("number", number);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", String.valueOf(buildingNum));
                intent.putExtra("type", "Q");
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);
            }
            else {
                getsensors("Q", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.illustratesystem))){
            if (isSystemsExist("B")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "B");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("B", data[position]);
            }
        }
        if (data[position].equals(getResources().getString(R.string.flameFan))){
            if (isSystemsExist("W")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "W");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("W", data[position]);
            }
        }
        // This is the last branch; a label that matches none of these strings does nothing.
        if (data[position].equals(getResources().getString(R.string.seloPad))){
            if (isSystemsExist("A")){
                intent1.putExtra("number", number);
                intent1.putExtra("part", String.valueOf(part));
                intent1.putExtra("building", String.valueOf(buildingNum));
                intent1.putExtra("type", "A");
                intent1.putExtra("kind", kind);
                intent1.putExtra("simnum", simNumber);
                startActivity(intent1);
            }
            else {
                getsensors("A", data[position]);
            }
        }
    }
    /**
     * True if any sensorDb record matches this building, part and type letter, all compared as
     * strings. systemList grows on every call, but repeated rows do not change the result.
     */
    private boolean isSystemExist(String type){
        boolean exist = false;
        // A new helper is created on each call and replaces the previous one in sensorDb.
        sensorDb =  new systemDb(this);
        systemList.addAll(sensorDb.getAllSystems());
        for (int i = 0 ; systemList.size()>i; i++){
            // Building and part are compared as strings built by String.valueOf, so a record must
            // hold them as plain decimals such as "5" and "2" to match.
            if (systemList.get(i).getBuilding().equals(String.valueOf(buildingNum)) && systemList.get(i).getPart().equals(String.valueOf(part))){

                if (systemList.get(i).getType().equals(type)){
                    exist = true;
                }
            }

        }
        return exist;
    }
    /**
     * Same check as isSystemExist, but against systemDbs, the helper created once in initView; the
     * loop keeps scanning after a match and returns true if any record fits building, part and
     * type.
     */
    private boolean isSystemsExist(String type){
        boolean exist = false;
        systemsList.addAll(systemDbs.getAllSystems());
        for (int i = 0 ; systemsList.size()>i; i++){
            if (systemsList.get(i).getBuilding().equals(String.valueOf(buildingNum)) && systemsList.get(i).getPart().equals(String.valueOf(part))){

                if (systemsList.get(i).getType().equals(type)){
                    exist = true;
                }
            }

        }
        return exist;
    }
    /**
     * Sends the part digit, the letter and "?", so part 2 with "T" gives "2T?". Logs a note built
     * from the label and the part name.
     */
    private  void getsensors(String type, String label){
        showPrDialog();
        try {
            checkPermSms(simNumber, part + type + "?", number);
            msgDb.insertNote(getResources().getString(R.string.partinfo, label+" "+ partName), String.valueOf(buildingNum), part + "", number);
        } catch (Exception e) {
            progressDialog.dismiss();
            // This path shows the fixed smsSendError string, while the refresh button shows the
            // exception text.
            Toast.makeText(this, getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
        }
    }
    public void checkPermSms(int sim, String message, String number) {
        // Each call starts its own timer and keeps no reference to it, so nothing here can cancel
        // it; two quick sends give two timeouts.
        startTimeout();
        // sim and number are passed through unchanged; simNumber comes from the intent and is 0
        // when the extra is absent.
        SimUtil.sendMySMS(this, sim, number, message);

    }
    private void startTimeout(){
        // 25000 ms in total with 1000 ms ticks; onTick is empty, so only onFinish has an effect.
        new CountDownTimer(25000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Reports the timeout only while this window's decor view is still shown.
                // progressDialog must have been set by showPrDialog before the timer ends.
                if (getWindow().getDecorView().getRootView().isShown()) {

                    progressDialog.dismiss();
                    Toast.makeText(segments.this, getResources().getString(R.string.errorTry), Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }
    /**
     * Builds a new dialog on each call. progressDialog refers only to the latest one, so an earlier
     * dialog still open can no longer be dismissed through it.
     */
    private void showPrDialog(){
        progressBuilder = new SpotsDialog.Builder().setContext(segments.this);
        // The Custom style sets the dialog's look; the builder field is replaced on every call.
        progressBuilder.setTheme(R.style.Custom);
        progressDialog = progressBuilder.build();
        progressDialog.show();
    }
    @Override
    public void onBackPressed(){

            // Opens parts, or parts2 for kinds "2" and "3", with the same extras as the part
            // button; neither super nor finish() is called, so this screen stays below the new
            // one.
            Intent intent = new Intent(this, parts.class);
            if (kind.equals("2") || kind.equals("3")) {
                intent = new Intent(this, parts2.class);
            }
            intent.putExtra("building", buildingNum);
            intent.putExtra("body", "no");
            intent.putExtra("number", number);
            intent.putExtra("kinds", kind);
            intent.putExtra("simnum", simNumber);
            startActivity(intent);

    }
    private String getBuildingName() {
        // Returns "" when no building matches; when several match, the last one in the list wins.
        String building = "";
        buildingList = buildingdb.getAllBuildings();
        for (int i = 0; buildingList.size() > i; i++) {

            // Compares each record's number with the device number extra, not with buildingNum.
            if (buildingList.get(i).getNumber().equals(number)) {

                building = buildingList.get(i).getName();
            }
        }
        return building;
    }
}
