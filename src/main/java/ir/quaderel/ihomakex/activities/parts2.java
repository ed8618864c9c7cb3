/*
 * Shows one building's parts and the devices not yet placed in a part, and lets the user place
 * each device into a part. Parts come from partDb through checkParts and readParts. Devices come
 * either from a received message body, which parseMsg turns into new expansion rows in systemDbs
 * and sensor rows in systemDb, or, when body is "no", from readExpansions, which lists stored
 * devices still unassigned. Both paths fill the parallel arrays sdv, code, sysids and simage
 * behind the four-column device grid, while data, ids and systems back the two-column part grid.
 * Adding, renaming or deleting a part and assigning a device each write to the databases and then
 * restart this activity with body "no", so changes appear by reloading rather than by updating the
 * adapters.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import ir.hamsaa.RtlMaterialSpinner;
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
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Both grids report clicks through one pair of listener methods, which tell them apart by the id
 * of the RecyclerView holding the clicked view.
 */
public class parts2 extends AppCompatActivity implements partsRecyclerViewAdapter.ItemClickListener , partsRecyclerViewAdapter.ItemLongClickListener {
    private noteDb msgDb ;
    public static Boolean flag;

    public static List<SubscriptionInfo> subscriptionInfos;
    partsRecyclerViewAdapter adapter  , devicesAdapter ;
    /**
     * Display size in pixels, written by each instance in initViews; being static, the last values
     * stay readable after the activity finishes.
     */
    public static int width , height ;

    TextView  noparts;
    private partDb partsDb  ;
    private buldingDb buildingdb ;
    /**
     * Expansion rows, whose codes start with EX, EI or EG, live in systemDbs and sensor rows live
     * in systemDb; both keep the building number and a 1-based part number as strings.
     */
    private systemDbs systemDbs ;
    private systemDb systemDb ;
    /**
     * Building number from the "building" extra, 0 when absent. Stored rows keep it as text, so
     * every match parses the stored value with Integer.valueOf and throws on non-numeric text.
     */
    int building;
    /**
     * Every part of every building, filled once by checkParts; readParts picks this building's
     * rows from it, and count maps each row back to its index here.
     */
    private List<partTable> partList = new ArrayList<partTable>();
    /**
     * data, part, systems and isconfigs hold one entry per part of this building in partList order
     * and stay null when there is none; code and sdv hold one entry per listed device in grid
     * order.
     */
    String[] data , part , systems , isconfigs , code , sdv ;
    String  kind  , number  ;
    /**
     * ids are the part database ids by row; sysids are the device database ids by grid position,
     * used to update the right row when a device is assigned.
     */
    long ids [] , sysids[] ;
    RtlMaterialSpinner partchooseSpnr , typeChooser ;
    private ArrayAdapter<String> adapterpart , adaptertype ;
    private static final int REQUEST_SMS = 0;
    public Context context;
    Dialog progressDialog ;
    SpotsDialog.Builder progressBuilder ;
    int selectedImage , simNumber  ;
    private List<SystemTableDbs> systemList = new ArrayList<>()  ;
    private List<buildingTableDb>buildingList = new ArrayList<>();
    private systemDb sensorDb  ;
    private List<SystemTableDb>sensorList = new ArrayList<>() ;
    /**
     * simage keeps a drawable id per device and is filled only for sensors; count is sized to the
     * whole partList but only its first rows are written.
     */
    int[] simage , count;
    /**
     * Stays "no" while this building has parts; readParts sets "noparts" otherwise, and setView
     * then leaves the part grid without an adapter.
     */
    String nopart ="no" ;
    boolean isExist = false ;

    ImageView aboutusimg ;
    SharedPreferences prefs  ;
    SharedPreferences.Editor editor ;
    boolean firstget = false ;
    /**
     * Written by the spinner listeners in the assign dialogs. They are fields and are not cleared
     * when a dialog opens, so a choice from an earlier dialog stays until a new one is made.
     */
    String selectedPart, selectedType ;
    boolean exit = false;

    LinearLayout home ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parts2);
        // A recreated screen reads its devices back from the database instead of storing the
        // message's devices a second time.
        if (savedInstanceState != null) getIntent().putExtra("body", "no");
        // Any exception during setup ends as a toast with its text, leaving the screen partly
        // built instead of closing the activity.
        try {
            initViews();
        }
        catch (Exception e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();

        }

    }
    /**
     * Reads the extras, opens the databases and fills both grids. checkParts must run before
     * readParts because it is what loads partList, and readParts must run before setView because
     * setView hands data to the part grid.
     */
    private  void initViews() {
        context = this  ;
        Intent intent = getIntent();
        building  = intent.getIntExtra("building" , 0) ;
        prefs  = getSharedPreferences("parts" , MODE_PRIVATE);
        // SIM index passed on unchanged to every activity this one starts.
        simNumber = intent.getIntExtra("simnum" , 0) ;


        // Building identifier as text; getBuildingName matches buildings on it, and it is
        // forwarded to the next screens.
        number = intent.getStringExtra("number");
        kind = intent.getStringExtra("kinds");

        editor = prefs.edit();

        home = findViewById(R.id.homebtnparts1) ;
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home opens samane without finishing this activity, unlike the back button.
                startActivity(new Intent(parts2.this, samane.class));
            }
        });


        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        width = display.widthPixels;
        height = display.heightPixels;



        msgDb = new noteDb(parts2.this);
        partsDb = new partDb(parts2.this);
        buildingdb = new buldingDb(parts2.this) ;
        systemDbs = new systemDbs(parts2.this) ;
        systemDb = new systemDb(parts2.this) ;

        checkParts();

        try {
            readParts();
        }
        catch (Exception e){
            Toast.makeText(this, "read part err: \n"+e.toString(), Toast.LENGTH_LONG).show();
        }
        // Expects a "body" extra: anything but "no" is a device list to parse and store, while
        // "no" means the devices are already stored. A missing extra makes getStringExtra return
        // null, which throws here and is reported by onCreate.
        if(!intent.getStringExtra("body").equals("no")){

            try {
                parseMsg(intent.getStringExtra("body"));
            }
            catch (Exception e){
                Toast.makeText(this, "parse msg err: \n"+e.toString(), Toast.LENGTH_LONG).show();
            }



            // setView runs even after a parse error, with the device arrays as far as parseMsg
            // filled them.
            setView();

        } else {
            try {
                readExpansions();
            }catch (Exception e){
                Toast.makeText(this, "readExpantion err: \n"+e.toString(), Toast.LENGTH_LONG).show();
            }
           setView();
        }


    }

    /**
     * Loads every part into partList and sets isExist when any of them belongs to this building.
     * Each stored number is parsed, so an empty or non-numeric one throws, which onCreate reports.
     */
    private void checkParts() {
        partList.addAll(partsDb.getAllParts());
        for(int i = 0 ; i < partList.size() ; i++){
            if((Integer.valueOf(partList.get(i).getNumber())).equals(building)){
                isExist = true ;
                break;
            }
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // The clicked view's parent is the RecyclerView, whose id tells which grid was touched.
        int id = ((RecyclerView)view.getParent()).getId();

        if (id == R.id.recyclerViewdevs){
            try {
                // Sensor codes made by parseMsg are a letter and a digit, such as "T1", so they
                // are shorter than three characters; expansion codes such as "EX11" or "EG2" have
                // three or more and go to assignExpansion.
                if (code[position].length() < 3) {

                    // Only these letters open the sensor dialog; a short code with any other
                    // letter is ignored without a message.
                    if (code[position].contains("T")
                            || code[position].contains("H")
                            || code[position].contains("L")
                            || code[position].contains("V")
                            || code[position].contains("D")
                            || code[position].contains("N")
                            || code[position].contains("E")
                            || code[position].contains("S")
                            || code[position].contains("K")
                            || code[position].contains("M")
                            || code[position].contains("@")
                            || code[position].contains("U")) {

                        // data is null when the building has no parts, since readParts allocates
                        // it only then, and a sensor needs a part to be assigned to.
                        if (data == null) {
                            Toast.makeText(this, getResources().getString(R.string.nopartAddone) , Toast.LENGTH_LONG).show();
                        }
                        else{
                        assignSensor(position, code[position]);}
                    }
                } else {


                    assignExpansion(position);


                }
            } catch (Exception e) {
                Toast.makeText(parts2.this, e.toString() + "change name err \n" + e.toString(), Toast.LENGTH_LONG).show();
            }
        }
        else  if(id == R.id.recyclerViewparts1){
            try {

                // A part whose system string is empty has no devices yet, so there is nothing to
                // open in segments.
                if(systems[position].isEmpty()){
                    Toast.makeText(this, getResources().getString(R.string.nosysSens), Toast.LENGTH_LONG).show();
                }
                else
                    toSegment(position);
                }
                catch (Exception e){
                    Toast.makeText(parts2.this , getResources().getString(R.string.nopartAddone) , Toast.LENGTH_LONG).show();
                }
        }

    }


    /**
     * A long press on any device opens the sensor dialog, without the code-length check used by a
     * plain click; a long press on a part opens the rename and delete dialog.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        int id = ((RecyclerView) view.getParent()).getId();

        if (id == R.id.recyclerViewdevs) {

            if (data == null) {
                Toast.makeText(parts2.this, getResources().getString(R.string.nopartAddone) , Toast.LENGTH_LONG).show();
            }
            else{

            assignSensor(position, code[position]);}

        } else if (id == R.id.recyclerViewparts1) {
            try{
            partset(position);
            }
            catch (Exception e){
                Toast.makeText(parts2.this , getResources().getString(R.string.nopartAddone) , Toast.LENGTH_LONG).show();
            }
        }
    }

  /**
   * Wires the main settings button to partSetting with part 0 and this screen's extras.
   */
  private void items(){

      LinearLayout mainimg = findViewById(R.id.mainsettingImgparts1);
      mainimg.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              Intent intent = new Intent(parts2.this , partSetting.class);
              intent.putExtra("body" , "no") ;
              intent.putExtra("building" , building) ;
              intent.putExtra("number" , number) ;
              intent.putExtra("part" , 0) ;
              intent.putExtra("kind" , kind);
              intent.putExtra("simnum" , simNumber) ;
              // This activity is finished before the next one starts, so back from partSetting
              // does not return to it.
              finish();
              startActivity(intent);
          }
      });


  }

    // Body: 3-char header, 3-char expansion codes, then optionally "-" and sensor letter/count pairs
    private void parseMsg(String body) {

        String def, set;
        // Drops the 3-character header; the rest is split at the first "-" into expansion codes
        // and the sensor pairs kept in def.
        String msgg = body.substring(3);

        if (msgg.contains("-")) {
            def = msgg.substring(msgg.indexOf("-") + 1);
            msgg = msgg.substring(0, msgg.indexOf("-"));
        } else
            def = "";
        // Each expansion code is three characters, so one or two leftover characters at the end
        // are not counted as a code.
        int sys = msgg.length() / 3;
        System.out.println("message is: " + msgg);
        int num = 0;
        // First pass only sizes the arrays: EX and EI codes give four devices each, EG gives one,
        // any other code gives none. For "EX1EG2" num becomes 4 + 1 = 5.
        for (int i = 0; i < sys; i++) {
            if (msgg.substring(0, 2).equals("EX") || msgg.substring(0, 2).equals("EI"))
                num += 4;
            else if (msgg.substring(0, 2).equals("EG"))
                num++;
            // On the last code msgg is left as it is, since the loop ends there anyway.
            if (msgg.length() > 3)
                msgg = msgg.substring(3);
        }
        int si;
        if (!def.isEmpty()) {
            // Sensor pairs are one letter and one digit, so each letter carries 0 to 9 sensors. An
            // odd trailing character is dropped. A non-digit count throws NumberFormatException,
            // which initViews reports as a parse error. "T2H1" adds 2 + 1, so num is 8 in the
            // example.
            si = def.length() / 2;
            set = def;
            for (int i = 0; i < si; i++) {
                num += Integer.valueOf(set.substring(1, 2));
                set = set.substring(2);
            }
        } else
            si = 0;
        // All four arrays share num as their length and cnt as their index, so a device's name,
        // code, id and image sit at the same position.
        sysids = new long[num];
        sdv = new String[num];
        code = new String[num];
        simage = new int[num];
        // Restarts from the full text after the header; the second pass reads only sys codes, so
        // it stops before the "-" and the sensor pairs.
        msgg = body.substring(3);
        System.out.println(msgg + "\n num is" + num);
        int cnt = 0, img;
        // Every expansion row gets the drawable named "iz", found by name at run time;
        // getIdentifier returns 0 when no such drawable exists. simage is not set for expansions.
        img = getResources().getIdentifier("iz", "drawable", "ir.quaderel.ihomakex");

        String rowCode = "";
        for (int i = 0; i < sys; i++) {
            // Second pass: each EX or EI code becomes four rows in systemDbs whose codes end 1 to
            // 4, so "EX1" yields "EX11" to "EX14"; an EG code becomes one row keeping its three
            // characters. The grid name starts equal to the code, and other prefixes make no rows.
            if (msgg.substring(0, 2).equals("EX") || msgg.substring(0, 2).equals("EI")) {
                for (int j = 0; j < 4; j++) {
                    sdv[cnt] = msgg.substring(0, 3) + (j + 1);
                    rowCode = msgg.substring(0, 3) + (j + 1);
                    sysids[cnt] = systemDbs.insertSystem(String.valueOf(building), "", "", sdv[cnt], img, "", "", "", "", "", rowCode);
                    code[cnt] = rowCode;
                    System.out.println("ID is: " + sysids[cnt]);
                    cnt++;
                }
            } else if (msgg.substring(0, 2).equals("EG")) {
                sdv[cnt] = msgg.substring(0, 3);
                sysids[cnt] = systemDbs.insertSystem(String.valueOf(building), "", "", sdv[cnt], img, "", "", "", "", "", msgg.substring(0, 3));
                code[cnt] = msgg.substring(0, 3);
                cnt++;
            }
            if (msgg.length() > 3)
                msgg = msgg.substring(3);

            System.out.println("cnt is: " + (cnt - 1));
            if (cnt > 0)
                System.out.println("sdv is " + sdv[cnt - 1]);
        }
        // Sensor pairs: "T2" inserts two rows into systemDb with codes "T1" and "T2", each named
        // and pictured by its letter, with the letter also stored in the row and the image kept in
        // simage for the grid.
        if (!def.isEmpty()) {
            for (int i = 0; i < si; i++) {
                String letter = def.substring(0, 1);
                // The digit is parsed again on each loop test; it is the same digit the first pass
                // added to num, so cnt ends equal to num.
                for (int j = 0; j < Integer.valueOf(def.substring(1, 2)); j++) {
                    if (letter.equals("T")) {
                        sdv[cnt] = getResources().getString(R.string.temperatureSensor);
                        img = R.drawable.temperture;
                    } else if (letter.equals("H")) {
                        sdv[cnt] = getResources().getString(R.string.humiditySensor);
                        img = R.drawable.humidity;
                    } else if (letter.equals("L")) {
                        sdv[cnt] = getResources().getString(R.string.lightSensor);
                        img = R.drawable.lightsensor;
                    } else if (letter.equals("F")) {
                        sdv[cnt] = getResources().getString(R.string.smogSensor);
                        img = R.drawable.fz;
                    } else if (letter.equals("V")) {
                        sdv[cnt] = getResources().getString(R.string.windSensor);
                        img = R.drawable.wind;
                    } else if (letter.equals("N")) {
                        sdv[cnt] = getResources().getString(R.string.co2Sensor);
                        img = R.drawable.nz;
                    } else if (letter.equals("E")) {
                        sdv[cnt] = getResources().getString(R.string.coSensor);
                        img = R.drawable.ez;
                    } else if (letter.equals("A")) {
                        sdv[cnt] = getResources().getString(R.string.seloPad);
                        img = R.drawable.az;
                    } else if (letter.equals("S")) {
                        sdv[cnt] = getResources().getString(R.string.ecSensor);
                        img = R.drawable.ec;
                    } else if (letter.equals("K")) {
                        sdv[cnt] = getResources().getString(R.string.phSensor);
                        img = R.drawable.ph;
                    } else if (letter.equals("M")) {
                        sdv[cnt] = getResources().getString(R.string.sunSensor);
                        img = R.drawable.m;
                    } else if (letter.equals("U")) {
                        sdv[cnt] = getResources().getString(R.string.heightSensor);
                        img = R.drawable.xz;
                    } else if (letter.equals("@")) {
                        sdv[cnt] = getResources().getString(R.string.bedhuSensor);
                        img = R.drawable.xzz;
                    }
                    // A letter with no branch above leaves sdv null at this slot and reuses img as
                    // last set.
                    sysids[cnt] = systemDb.insertSystem(String.valueOf(building), "", letter, sdv[cnt], img, "", "", "", "", "", letter+(j+1));
                    code[cnt] = letter+(j+1);
                    simage[cnt] = img;
                    cnt++;
                }
                def = def.substring(2);
            }
        }
        firstget = true;

    }


    /**
     * Builds the screen once the arrays are ready: header buttons, the device grid from sdv, the
     * part grid from data only when parts exist, and the building name as title.
     */
    private void setView() {
        ImageView addPartBtn = findViewById(R.id.setting21);
        addPartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        addNewPart();
            }
        });
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        aboutusimg = findViewById(R.id.aboutusimg1) ;
        aboutusimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(parts2.this, aboutus.class));
            }
        });

        items();



        RecyclerView recyclerView = findViewById(R.id.recyclerViewparts1);
        RecyclerView devicesRecyclerView = findViewById(R.id.recyclerViewdevs);

        // Four devices per row. The same adapter class and this activity's listeners serve both
        // grids, which the click handlers separate by grid id.
        devicesRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        devicesAdapter = new partsRecyclerViewAdapter(this, sdv);
        devicesAdapter.setClickListener(this);
        devicesAdapter.setLongClickListener(this);
        devicesRecyclerView.setAdapter(devicesAdapter);

        if (nopart.equals("no")) {

            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            adapter = new partsRecyclerViewAdapter(this, data);
            adapter.setClickListener(this);
            adapter.setLongClickListener(this);
            recyclerView.setAdapter(adapter);
            TextView addPartHint = findViewById(R.id.sysAndSentxt);
            // The hint asking to add a part is hidden only when parts exist; with none it stays
            // visible and the part grid stays empty.
            addPartHint.setVisibility(View.INVISIBLE);
        }


        TextView samaneName = findViewById(R.id.samaneNamepart2);
        samaneName.setText(getBuildingName());
    }



    /**
     * Opens the dialog for one part grid row; its rename and delete actions both act on that row
     * and can end by restarting the activity.
     */
    private void partset(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(parts2.this).create();
        LayoutInflater inflater = LayoutInflater.from(parts2.this);
        View partsettings = inflater.inflate(R.layout.partset,null);
        // A transparent window background lets only the inflated layout's own background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(partsettings);
        ImageView closeBtn = partsettings.findViewById(R.id.exitPartsetbtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView changeNameBtn = partsettings.findViewById(R.id.partchNameBtn);
        changeNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePartName(position);
            }
        });
        TextView delParts = partsettings.findViewById(R.id.partdelBtn);
        delParts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                delpart(position);
            }
        });
        alertDialog.show();
    }

    /**
     * Deletes the part at a grid row and renumbers what follows: the part row goes first, then
     * later parts of this building get new system strings, then the part's devices are removed and
     * devices in later parts move down one number, and finally the activity restarts.
     */
    private void delpart(int position) {

        partsDb.deletePart((int) ids[position]);
        Intent intent ;

        systemList.addAll(systemDbs.getAllSystems());
        sensorList.addAll(systemDb.getAllSystems()) ;
        // Systems store their part as a 1-based row number in this building's part list, not as
        // the database id, so row 0 matches part "1". The parts after it move up one row, so
        // their devices and system strings take the number one lower.
        position += 1 ;
        // Deleting row 0 of three parts makes position 1, so rows 1 and 2 are rewritten with "2"
        // becoming "1" and "3" becoming "2"; "2Sys2I" turns into "1Sys1I". replace changes every
        // occurrence of the digit in the string.
        for (int i = position; i < ids.length; i++)
            partsDb.updatePart(new partTable(ids[i], data[i], String.valueOf(building), systems[i].replace(String.valueOf(i + 1), String.valueOf(i)), isconfigs[i]));

        for(int i = 0 ; i < systemList.size() ; i++){

            // Rows of other buildings are left alone. An empty part is tested before parsing,
            // since Integer.valueOf throws on "". Deleting row 1 makes position 2: devices in part
            // "2" are deleted and those in "3" become "2".
            if(((Integer.valueOf(systemList.get(i).getBuilding())) == building) && systemList.get(i).getPart().equals(String.valueOf(position))){
                System.out.println("deleting sys...");

                systemDbs.deleteSystem((int) systemList.get(i).getId());
            } else if (((Integer.valueOf(systemList.get(i).getBuilding())) == building) && !systemList.get(i).getPart().isEmpty() && Integer.valueOf(systemList.get(i).getPart()) > position) {
                systemList.get(i).setPart(String.valueOf(Integer.valueOf(systemList.get(i).getPart()) - 1));
                systemDbs.updateSystem(systemList.get(i));
            }
            }
            // Same rule for sensors, which live in systemDb.
            for(int i = 0 ; i < sensorList.size() ; i++){
                if(((Integer.valueOf(sensorList.get(i).getBuilding())) == building) && sensorList.get(i).getPart().equals(String.valueOf(position))){
                    systemDb.deleteSystem((int) sensorList.get(i).getId());
                    System.out.println("deleting sys...");
                } else if (((Integer.valueOf(sensorList.get(i).getBuilding())) == building) && !sensorList.get(i).getPart().isEmpty() && Integer.valueOf(sensorList.get(i).getPart()) > position) {
                    sensorList.get(i).setPart(String.valueOf(Integer.valueOf(sensorList.get(i).getPart()) - 1));
                    systemDb.updateSystem(sensorList.get(i));
                }
            }

            // Restart with body "no" so the new instance reloads from the database instead of
            // parsing a message. The key must be "kinds", because initViews reads that one.
            intent = new Intent(parts2.this, parts2.class);
            intent.putExtra("building", building);
            intent.putExtra("kinds", kind);
            intent.putExtra("number", number);
            intent.putExtra("simnum", simNumber);
            intent.putExtra("body", "no");
            finish();
            startActivity(intent);
        }



    /**
     * Renames the part at a grid row, keeping its id and system string and storing "true" as its
     * flag; an empty name only shows an error and leaves the dialog open.
     */
    private void changePartName(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(parts2.this).create();
        LayoutInflater inflater = LayoutInflater.from(parts2.this);
        View changepartName = inflater.inflate(R.layout.alert_change_partname,null);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(changepartName);
        final EditText partName = changepartName.findViewById(R.id.partchangeNameEtxt);
        ImageView closeBtn = changepartName.findViewById(R.id.exitPartChangenamebtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView chName = changepartName.findViewById(R.id.partchangeNameBtn);
        chName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(partName.getText().toString().isEmpty()){
                    partName.setError(getResources().getString(R.string.emptyName));
                }
                else {
                    partsDb.updatePart(new partTable(ids[position] , partName.getText().toString() , String.valueOf(building) , systems[position] , "true"));

                    Intent intent = new Intent(parts2.this, parts2.class);
                    intent.putExtra("body" , "no");
                    intent.putExtra("building", building);
                    intent.putExtra("number" , number);
                    intent.putExtra("kinds" , kind);
                    intent.putExtra("simnum" , simNumber);
                    finish();
                    startActivity(intent);
                }
            }
        });
        alertDialog.show();
    }





    private void addNewPart() {

        final AlertDialog alertDialog = new AlertDialog.Builder(parts2.this).create();
        LayoutInflater inflater = LayoutInflater.from(parts2.this);
        View changepartName = inflater.inflate(R.layout.alert_change_partname,null);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(changepartName);
        final EditText partName = changepartName.findViewById(R.id.partchangeNameEtxt);
        ImageView closeBtn = changepartName.findViewById(R.id.exitPartChangenamebtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        TextView chName = changepartName.findViewById(R.id.partchangeNameBtn);
        chName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(partName.getText().toString().isEmpty()){
                    partName.setError(getResources().getString(R.string.emptyName));
                }
                else {
                    // A new part starts with an empty system string. readParts lists it in the
                    // order getAllParts returns, and its 1-based row there becomes the part number
                    // devices use.
                    partsDb.insertPart(partName.getText().toString() , String.valueOf(building), "", "true" );
                    Intent intent = new Intent(parts2.this, parts2.class);
                    intent.putExtra("body" , "no");
                    intent.putExtra("building", building);
                    intent.putExtra("number" , number);
                    intent.putExtra("kinds" , kind);
                    intent.putExtra("simnum" , simNumber);
                    finish();
                    startActivity(intent);
                }
            }
        });
        alertDialog.show();
    }




    /**
     * Starts the 25-second timeout before handing the command to SimUtil with the given SIM index
     * and destination number.
     */
    public void checkPermSms(int sim , String command , String destination) {
        startTimeout();
            SimUtil.sendMySMS(parts2.this ,sim , destination , command  );

    }


    private void startTimeout() {
        // Counts down 25 s with one-second ticks that do nothing; only the finish acts. The timer
        // is held only in this local variable, not in a field.
        final CountDownTimer  countDownTimer =  new CountDownTimer(25000,1000) {
            @Override
            public void onTick(long l) {



            }

            @Override
            public void onFinish() {

                // Reports the timeout only while this window is still visible. progressDialog must
                // already have been created by showPrDialog by then.
                if (getWindow().getDecorView().getRootView().isShown()) {
                    progressDialog.dismiss();
                    Toast.makeText(parts2.this, getResources().getString(R.string.errorTry), Toast.LENGTH_LONG).show();

                }



            }

        };
        countDownTimer.start();
    }

    /**
     * Builds and shows the spinner dialog and keeps it in progressDialog, which the timeout's
     * finish dismisses.
     */
    private void showPrDialog() {
        progressBuilder = new SpotsDialog.Builder().setContext(this);
        progressBuilder.setTheme(R.style.Custom) ;
        progressDialog = progressBuilder.build();
        progressDialog.show();

    }

    private void toSegment(int position) {
       try{
        // count turns the grid row into a partList index, because partList also holds other
        // buildings' parts. If this building's parts sit at partList 3 and 5, row 1 reads partList
        // 5, and its system string goes to segments as "body".
        String system = partList.get(count[position]).getSystem() ;

            Intent intent = new Intent(this , segments.class );
        intent.putExtra("body" , system);
        intent.putExtra("building" , building);
        intent.putExtra("number" , number);
        intent.putExtra("kind" , kind);


        intent.putExtra("simnum" , simNumber);

        startActivity(intent);


        }
        catch (Exception e){
               Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();

            }
        }


    /**
     * True when the part's system string has four or more characters: an unassigned part has ""
     * and gives false, an assigned one such as "1Sys1I" gives true.
     */
    private boolean hasSensors(int position) {
        if(partList.get(count[position]).getSystem().length() >= 4)
            return true;
        else return false;
    }

    /**
     * Two passes over partList: the first counts this building's parts, the second copies each
     * one's name, id and system string into row j and records in count where it came from.
     */
    private void readParts() {
        noparts = findViewById(R.id.nopatrs);
        int count = 0;
        for (int i = 0; i < partList.size(); i++) {
            if (Integer.valueOf(partList.get(i).getNumber()) == building) {
                count += 1;
            }
        }
        // With no parts every part array stays null, which the click handlers check through data
        // before offering assignment.
        if (count == 0) {
            nopart = "noparts";
        } else {
            noparts.setVisibility(View.INVISIBLE);
            // Zero height as well as invisible, so the empty-state label takes no room above the
            // grid.
            noparts.getLayoutParams().height = 0;
            data = new String[count];
            ids = new long[count];
            systems = new String[count];
            isconfigs = new String[count];
            part = new String[count];
            this.count = new int[partList.size()];
            int j = 0;
            for (int i = 0; i < partList.size(); i++) {
                if (Integer.valueOf(partList.get(i).getNumber()) == building) {
                    data[j] = partList.get(i).getName();
                    ids[j] = partList.get(i).getId();
                    this.count[j] = i;
                    systems[j] = partList.get(i).getSystem();
                    // Every loaded part is marked "true" whatever flag is stored for it.
                    isconfigs[j] = "true";
                    part[j] = j + "1";
                    j++;
                }
            }
        }
    }

    /**
     * Lists the devices not yet placed in a part: expansions from systemDbs with an empty type,
     * and sensors from systemDb with an empty part. assignExpansion sets the type and assignSensor
     * sets the part, so assigned devices drop out of this list.
     */
    private void readExpansions() {
        systemList.addAll(systemDbs.getAllSystems()) ;
        sensorList.addAll(systemDb.getAllSystems()) ;
        // Sizes are read once, and both lists are walked twice, counting first and filling second
        // with the same conditions, so np equals the final j.
        int size = systemList.size() , size2 = sensorList.size() , np = 0 ;
        for (int i = 0 ; i < size ; i++){
            if(((Integer.valueOf(systemList.get(i).getBuilding())) == building) && systemList.get(i).getType().isEmpty()){
                np++ ;
            }
        }
        for(int i = 0 ; i < size2 ; i++){
            if(((Integer.valueOf(sensorList.get(i).getBuilding())) == building) && sensorList.get(i).getPart().isEmpty()){
                np++ ;
            }
        }
        System.out.println("np is: "+np);
        sysids = new long[np] ;
       sdv = new String[np] ;
        code = new String[np];
        simage = new int[np] ;
        // j carries on from the expansion loop into the sensor loop, so expansions come first in
        // the grid and sensors after; simage stays 0 for expansions.
        int j = 0 ;
        for (int i = 0; i < size; i++) {
            if (((Integer.valueOf(systemList.get(i).getBuilding())) == building) && (systemList.get(i).getType().isEmpty())) {
                sysids[j] = systemList.get(i).getId();
                sdv[j] =systemList.get(i).getName();
                code[j] = systemList.get(i).getCode();
                j++;
            }
        }
        for(int i = 0 ; i <size2 ; i++){
            if(((Integer.valueOf(sensorList.get(i).getBuilding())) == building) && (sensorList.get(i).getPart().isEmpty())){
                sysids[j] = sensorList.get(i).getId();
                sdv[j] =sensorList.get(i).getName();
                code[j] = sensorList.get(i).getCode();
                simage[j] = sensorList.get(i).getImage();
                j++;
            }
        }



    }

    /**
     * Back always opens samane as a new activity instead of returning to whatever screen opened
     * this one.
     */
    @Override
    public void onBackPressed() {

        finish();
        startActivity(new Intent(this , samane.class));


    }

    /**
     * Dialog to place an expansion into a part with a type and a name. The part spinner lists data
     * and the type spinner lists R.array.systems; saving writes the system row, adds the part
     * number and type letter to the part's system string, then restarts.
     */
    private void assignExpansion(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(parts2.this).create();
        LayoutInflater inflater = LayoutInflater.from(parts2.this);
        View changepartName = inflater.inflate(R.layout.systemnewsetting,null);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(changepartName);
        adapterpart = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        adaptertype = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.systems));

        partchooseSpnr = changepartName.findViewById(R.id.spnpartchoosersys);
        partchooseSpnr.setAdapter(adapterpart);
        partchooseSpnr.setPaddingSafe(0, 0, 0, 0);
        partchooseSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position2, long id) {

                // selectedPart is the spinner position as text. The save treats "0" as nothing
                // chosen and uses position minus one as the row in data, so position N stands for
                // row N−1 and part number N.
                int selectedPosition = parent.getSelectedItemPosition();
                selectedPart = String.valueOf(selectedPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        typeChooser = changepartName.findViewById(R.id.spnpartchooserType);
        typeChooser.setAdapter(adaptertype);
        typeChooser.setPaddingSafe(0, 0, 0, 0);

        typeChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position3, long id) {

                int selectedPosition = parent.getSelectedItemPosition();
                // Positions 1 to 14 map to a type letter and its drawable; position 0 or any above
                // 14 leaves selectedType and selectedImage as they were.
                if(selectedPosition == 1) {
                    selectedType = "I";
                    selectedImage = R.drawable.iz;
                }
                else if(selectedPosition == 2){
                   selectedType = "F" ;
                    selectedImage = R.drawable.fz ;
                }
                else if (selectedPosition == 3){
                   selectedType = "J" ;
                    selectedImage = R.drawable.jz ;
                }
                else if (selectedPosition == 4){
                   selectedType = "Y" ;
                    selectedImage = R.drawable.yz ;
                }
                else if (selectedPosition == 5){
                   selectedType = "R" ;
                    selectedImage = R.drawable.rz ;
                }
                else if(selectedPosition == 6){
                   selectedType = "C" ;
                    selectedImage = R.drawable.cz ;
                }
                else if (selectedPosition == 7){
                   selectedType = "Q" ;
                    selectedImage = R.drawable.qz ;
                }
                else if (selectedPosition == 8){
                    selectedType = "B" ;
                    selectedImage = R.drawable.bz ;
                }
                else if (selectedPosition == 9){
                    selectedType = "A" ;
                    selectedImage = R.drawable.az ;
                }
                else if (selectedPosition == 10){
                    selectedType = "P" ;
                    selectedImage = R.drawable.pz ;
                }
                else if (selectedPosition == 11){
                    selectedType = "X" ;
                    selectedImage = R.drawable.xz ;
                }
                else if (selectedPosition == 12){
                    selectedType = "O" ;
                    selectedImage = R.drawable.oz ;
                }
                else if (selectedPosition == 13){
                    selectedType = "Z" ;
                    selectedImage = R.drawable.zz ;
                }
                else if (selectedPosition == 14){
                    selectedType = "G" ;
                    selectedImage = R.drawable.gz ;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final EditText systemNameEdt = changepartName.findViewById(R.id.syschangeNameEtxts);
        // The name field starts with the device's current name, which for a freshly parsed
        // expansion is its code.
        systemNameEdt.setText(sdv[position]);

        ImageView closeBtn = changepartName.findViewById(R.id.exitnewsyssetbtn);
        TextView chName = changepartName.findViewById(R.id.syschangesNameBtns);
        TextView txtTitle = changepartName.findViewById(R.id.alertTitles);
        txtTitle.setText(getResources().getString(R.string.sensorsetting));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        chName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                if (systemNameEdt.getText().toString().isEmpty()) {
                    systemNameEdt.setError(getResources().getString(R.string.emptyName));
                } else if (selectedPart == null || selectedPart.equals("0")) {
                    partchooseSpnr.setError(getResources().getString(R.string.partlay_choose_part));
                } else if (selectedType == null) {
                    typeChooser.setError(getResources().getString(R.string.partlay_choose_type));
                } else {
                    // Saves the chosen part, type, image, new name and the device's code with the
                    // manualMode and off strings; a "G" type is saved a second time with the close
                    // string in place of off, so close is what stays.
                    systemDbs.updateSystem(new SystemTableDbs(sysids[position], String.valueOf(building), selectedPart, selectedType, systemNameEdt.getText().toString(), selectedImage, "CA", getResources().getString(R.string.manualMode), getResources().getString(R.string.off), "", "", code[position], ""));
                    if(selectedType.equals("G"))
                        systemDbs.updateSystem(new SystemTableDbs(sysids[position], String.valueOf(building), selectedPart, selectedType, systemNameEdt.getText().toString(), selectedImage, "CA", getResources().getString(R.string.manualMode), getResources().getString(R.string.close), "", "", code[position], ""));

                    if(systems[Integer.valueOf(selectedPart)-1].isEmpty())
                        partsDb.updatePart(new partTable(ids[Integer.valueOf(selectedPart)-1] , data[Integer.valueOf(selectedPart)-1] , String.valueOf(building) , selectedPart+"Sys"+selectedPart+selectedType , "true"));
                    else {
                        if (!systems[Integer.valueOf(selectedPart) - 1].contains(selectedPart + selectedType)) {
                            partsDb.updatePart(new partTable(ids[Integer.valueOf(selectedPart) - 1], data[Integer.valueOf(selectedPart) - 1], String.valueOf(building), systems[Integer.valueOf(selectedPart) - 1] + selectedPart + selectedType, "true"));
                        }
                    }
                    systems[Integer.valueOf(selectedPart)-1] = selectedPart+"Sys"+selectedPart+selectedType ;
                    Intent intent = new Intent(parts2.this, parts2.class);
                    intent.putExtra("building", building);
                    intent.putExtra("kinds", kind);
                    intent.putExtra("number", number);
                    intent.putExtra("simnum", simNumber);
                    intent.putExtra("body", "no");
                    finish();
                    startActivity(intent);

                }
                }
                catch (Exception e){
                    Toast.makeText(parts2.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }

        });
        alertDialog.show();

    }

    /**
     * Dialog to place a sensor into a part. type is the device code, whose first character is the
     * sensor letter stored as the row's type and added to the part's system string.
     */
    private void assignSensor(final int position , String type) {
        final AlertDialog alertDialog = new AlertDialog.Builder(parts2.this).create();
        LayoutInflater inflater = LayoutInflater.from(parts2.this);
        View changepartName = inflater.inflate(R.layout.sensor_setting,null);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(changepartName);
        adapterpart = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        partchooseSpnr = changepartName.findViewById(R.id.spnpartchooser);
        partchooseSpnr.setAdapter(adapterpart);
        partchooseSpnr.setPaddingSafe(0 , 0 , 0 , 0);
        partchooseSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position , long id) {

                // Same spinner rule as in assignExpansion: position N means part number N and row
                // N−1, and 0 means none chosen.
                int selectedPosition = parent.getSelectedItemPosition();
                selectedPart = String.valueOf(selectedPosition);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final EditText systemNameEdt = changepartName.findViewById(R.id.partchangeNameEtxts);
        systemNameEdt.setText(sdv[position]);
        ImageView closeBtn = changepartName.findViewById(R.id.exitPartChangenamesbtn);
        TextView chName = changepartName.findViewById(R.id.partchangesNameBtns);
        TextView txtTitle = changepartName.findViewById(R.id.alertTitles);
        txtTitle.setText(getResources().getString(R.string.sensorsetting));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        chName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                if(systemNameEdt.getText().toString().isEmpty()){
                    systemNameEdt.setError(getResources().getString(R.string.emptyName));
                }
                else if (selectedPart == null || selectedPart.equals("0")) {
                    partchooseSpnr.setError(getResources().getString(R.string.partlay_choose_part));
                }
                else {
                    // Saves the sensor with the chosen part, its letter, the new name, the grid
                    // image from simage, its code and the fixed text "00.0".
                    systemDb.updateSystem(new SystemTableDb(sysids[position],String.valueOf(building), selectedPart, type.substring(0,1),systemNameEdt.getText().toString(),simage[position],"", "","00.0","" ,"",code[position] ,"")

                    );
                    // Same system-string rule as assignExpansion, with the sensor letter as the type.
                    if(systems[Integer.valueOf(selectedPart)-1].isEmpty())
                        partsDb.updatePart(new partTable(ids[Integer.valueOf(selectedPart)-1] , data[Integer.valueOf(selectedPart)-1] , String.valueOf(building) , selectedPart+"Sys"+selectedPart+type.substring(0,1) , "true"));
                    else {
                        if (!systems[Integer.valueOf(selectedPart) - 1].contains(selectedPart + type.substring(0,1))) {

                            partsDb.updatePart(new partTable(ids[Integer.valueOf(selectedPart) - 1], data[Integer.valueOf(selectedPart) - 1], String.valueOf(building), systems[Integer.valueOf(selectedPart) - 1] + selectedPart + type.substring(0,1), "true"));
                        }
                    }
                    Intent intent = new Intent(parts2.this, parts2.class);
                    intent.putExtra("building", building);
                    intent.putExtra("kinds", kind);
                    intent.putExtra("number", number);
                    intent.putExtra("simnum", simNumber);
                    intent.putExtra("body", "no");
                    finish();
                    startActivity(intent);
                }
                }
                catch (Exception e){
                    Toast.makeText(parts2.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }

        });
        alertDialog.show();

    }


    /**
     * Matches on the "number" extra, not on the building int; if several buildings share that
     * number the last one wins, and no match leaves the title empty.
     */
    private String getBuildingName() {
        buildingList = buildingdb.getAllBuildings() ;
        String name = "" ;
        for(int i = 0 ; i < buildingList.size() ; i++){
            if (buildingList.get(i).getNumber().equals(number)){
               name = buildingList.get(i).getName() ;
            }
        }
        return name ;
    }
}
