/*
 * Shows the parts of one building as a two-column grid and sends the user on from a tapped part.
 * At start every stored part is loaded. Then either a device reply in the "body" extra creates a
 * fresh numbered set of parts, one database row each, or the arrays are rebuilt from this
 * building's stored rows. The parallel arrays data, ids, part, systems and isconfigs, indexed by
 * grid position, carry that state to the click handlers. A tap either sends an SMS request with a
 * progress dialog and a 25-second timeout, or opens segments with the part's stored system text; a
 * long tap renames the part.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.partTable;
import ir.quaderel.ihomakex.services.SimUtil;
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives grid taps and long taps from partsRecyclerViewAdapter; the position it gets is the
 * index into the parallel arrays below.
 */
public class parts extends AppCompatActivity implements partsRecyclerViewAdapter.ItemClickListener, partsRecyclerViewAdapter.ItemLongClickListener {
    /**
     * data holds the grid labels and is passed by reference to the adapter; part holds 1-based
     * part numbers as strings, used when notes are written.
     */
    String[] data, part;
    /**
     * Database row ids by grid position, needed to update the right row when renaming.
     */
    long[] ids;
    /**
     * Building number from the intent; it is compared with each stored part's number, parsed as an
     * integer.
     */
    int building;
    /**
     * Set from the display metrics in initView and read by partsRecyclerViewAdapter to size each
     * cell, so they are shared by all instances.
     */
    public static int width, height;
    ImageView aboutusimg;
    private noteDb msgDb;
    private partDb partsDb;
    public Context context;
    SharedPreferences.Editor editor;
    /**
     * Maps a grid position to the index of its row in partList; only readParts fills it.
     */
    int[] count;
    LinearLayout home;
    private buldingDb buildingdb;
    private List<partTable> partList = new ArrayList<>();
    private List<buildingTableDb> buildingList = new ArrayList<>();
    /**
     * Set by checkParts when any stored part belongs to this building, which blocks rebuilding
     * parts from a reply.
     */
    boolean isExist = false;
    /**
     * True only after parseMsg created parts during this run; getSensors then always requests data
     * by SMS.
     */
    boolean firstget = false;
    boolean exit = false;
    Dialog progressDialog;
    private static final int REQUEST_SMS = 0;
    String[] systems, isconfigs;
    public static java.util.List<SubscriptionInfo> subscriptionInfos;
    SharedPreferences prefs;
    public static Boolean flag;
    partsRecyclerViewAdapter adapter;
    SpotsDialog.Builder progressBuilder;
    String number;
    String kind;
    int simNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parts);
        // Any exception during setup is shown as a toast instead of ending the activity.
        try {
            initView();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    private void initView() {

        context = this;
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; simnum below defaults the same way.
        building = intent.getIntExtra("building", 0);
        prefs = getSharedPreferences("parts", MODE_PRIVATE);

        simNumber = intent.getIntExtra("simnum", 0);
        number = intent.getStringExtra("number");
        kind = intent.getStringExtra("kinds");
        editor = prefs.edit();

        //home btn
        home = findViewById(R.id.homebtnparts);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(parts.this, samane.class));
            }
        });

        //get height and width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        //initial database
        msgDb = new noteDb(this);
        partsDb = new partDb(this);
        buildingdb = new buldingDb(this);
        // Must run before the branch, because it sets isExist and fills partList, which readParts
        // reads.
        checkParts();
        // A "body" other than "no" is a device reply that defines the parts from scratch, unless
        // this building's parts are stored already. Otherwise the parts are rebuilt from the
        // database.
        if (!intent.getStringExtra("body").equals("no") && !isExist) {
            parseMsg(intent.getStringExtra("body"));
            setView();
        } else {
            readParts();
            setView();
        }
    }

    /**
     * Appends every stored part to partList and stops at the first row whose number equals
     * building; a number that is not an integer throws NumberFormatException.
     */
    private void checkParts() {
        partList.addAll(partsDb.getAllParts());
        for (int i = 0; i < partList.size(); i++)
            if (Integer.valueOf(partList.get(i).getNumber()).equals(building)) {
                isExist = true;
                break;
            }
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            // Errors from getSensors appear in a toast with the phone number appended.
            getSensors(position);
        } catch (Exception e) {
            Toast.makeText(this, e.toString()+"number"+number, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        try {
            // Any failure while opening the rename dialog is swallowed without notice.
            changePartName(position);
        } catch (Exception e) {

        }
    }

    /**
     * Wires the side-menu button to partSetting and passes on this screen's state; partSetting
     * gets the kind under "kind", while this screen reads it from "kinds".
     */
    private void items() {

        LinearLayout mainSettingimg = findViewById(R.id.mainsettingImgparts);
        mainSettingimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parts.this, partSetting.class);
                intent.putExtra("body", "no");
                intent.putExtra("building", building);
                intent.putExtra("number", number);
                intent.putExtra("part", part);
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                // Finishing first keeps this screen off the back stack.
                finish();
                startActivity(intent);
            }
        });

    }

    /**
     * Takes the part count from the text after the first three characters; for example, a body
     * whose tail is "4" gives four parts, labelled with the part string plus 1 to 4. Each is
     * inserted with this building's number and empty system and config text, and its row id is
     * kept. A non-numeric tail throws NumberFormatException. The count array stays all zeros on
     * this path.
     */
    private void parseMsg(String msg) {

        int nums = Integer.valueOf(msg.substring(3));
        ids = new long[nums];
        data = new String[nums];
        count = new int[nums];
        part = new String[nums];
        systems = new String[nums];
        isconfigs = new String[nums];
        for (int i = 0; i < nums; i++) {
            data[i] = getResources().getString(R.string.part) + " " + (i + 1);
            ids[i] = partsDb.insertPart(getResources().getString(R.string.part) + " " + (i + 1), String.valueOf(building), "", "");
            part[i] = String.valueOf((i + 1));
            systems[i] = "";
            isconfigs[i] = "";
        }

        firstget = true;
    }

    /**
     * Must run after data is filled, since the adapter keeps the array as given.
     */
    private void setView() {

        // Lays out the whole screen right to left.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        ImageView setting = findViewById(R.id.setting2);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parts.this, setting.class);
                intent.putExtra("body", "no");
                startActivity(intent);
            }
        });
        aboutusimg = findViewById(R.id.aboutusimg);
        aboutusimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(parts.this, aboutus.class));
            }
        });


        //mainSettingimg click side menu
        items();

        RecyclerView recyclerView = findViewById(R.id.recyclerViewparts);
        // Two columns; each cell is also given a minimum width of half the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new partsRecyclerViewAdapter(this, data);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);

        recyclerView.setAdapter(adapter);

        TextView samaneName = findViewById(R.id.samaneNamepart);
        // The title is looked up by the phone number extra, not by building.
        samaneName.setText(getBuildingName());
    }

    /**
     * Opens a dialog to rename the part at this grid position. An empty name sets an error and
     * keeps the dialog open. Otherwise the row is updated with its existing system and config
     * text, and the screen restarts with body "no" so the new name is read back from the database.
     */
    private void changePartName(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.alert_change_partname, null);
        // A transparent window lets the inflated layout's own background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setView(view);
        final EditText name = view.findViewById(R.id.partchangeNameEtxt);
        ImageView closeBtn = view.findViewById(R.id.exitPartChangenamebtn);
        TextView changeBtn = view.findViewById(R.id.partchangeNameBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (name.getText().toString().isEmpty())
                    name.setError(getResources().getString(R.string.emptyName));
                else {
                    partsDb.updatePart(new partTable(ids[position], name.getText().toString(),
                            String.valueOf(building), systems[position], isconfigs[position]));
                    Intent intent = new Intent(parts.this, parts.class);
                    intent.putExtra("body", "no");
                    intent.putExtra("building", building);
                    intent.putExtra("number", number);
                    intent.putExtra("kinds", kind);
                    intent.putExtra("simnum", simNumber);
                    finish();
                    startActivity(intent);

                }

            }
        });
        alertDialog.show();

    }

    /**
     * Starts the timeout before the SMS goes out through SimUtil on the chosen SIM.
     */
    public void checkPermSms(int simnum, String body, String number) {

        startTimeout();

        SimUtil.sendMySMS(this, simnum, number, body);

    }

    private void startTimeout() {
        // Runs 25 seconds with one-second ticks that do nothing; only onFinish matters.
        CountDownTimer countDownTimer = new CountDownTimer(25000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // Only when this window is still shown does it dismiss the progress dialog and
                // report an error.
                if (getWindow().getDecorView().getRootView().isShown()) {
                    progressDialog.dismiss();
                    Toast.makeText(parts.this, getResources().getString(R.string.errorTry), Toast.LENGTH_LONG).show();
                }
            }
        };
        countDownTimer.start();
    }

    private void showPrDialog() {

        // A new dialog is built on each call and kept in progressDialog so the timeout and the
        // error paths can dismiss it.
        progressBuilder = new SpotsDialog.Builder()
                .setContext(this);
        progressBuilder.setTheme(R.style.Custom);

        progressDialog = progressBuilder.build();
        progressDialog.show();

    }

    /**
     * Picks one of three cases. If parts were just created, or the tapped part has no stored
     * system data, it sends "<position+1>Sys" by SMS and logs a note; tapping position 2, for
     * example, sends "3Sys". Otherwise it opens segments with the stored system text.
     */
    private void getSensors(int position) {
        if (firstget) {
            try {

                Toast.makeText(parts.this, "fff " + part[position], Toast.LENGTH_LONG).show();
                showPrDialog();

                checkPermSms(simNumber, (position + 1) + "Sys", number);
                msgDb.insertNote(getResources().getString(R.string.sysAndSensReq, "" + (position + 1)), String.valueOf(building), part[position], number);
            } catch (
                    Exception e) {
                progressDialog.dismiss();
                Toast.makeText(parts.this, getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
            }

        } else if (!hasSensors(position)) {
            try {

                Toast.makeText(parts.this, "fff " + part[position], Toast.LENGTH_LONG).show();
                showPrDialog();
                checkPermSms(simNumber, (position + 1) + "Sys", number);
                msgDb.insertNote(getResources().getString(R.string.sysAndSensReq, data[position]), String.valueOf(building), part[position], number);

            } catch (
                    Exception e) {
                progressDialog.dismiss();
            }
        } else {
            try {
                // count maps the grid position to the part's row in partList.
                String body = partList.get(count[position]).getSystem();
                Intent intent = new Intent(this, segments.class);
                intent.putExtra("body", body);
                intent.putExtra("building", building);
                intent.putExtra("number", number);
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }

        }


    }

    //true if the part already has its system data stored
    private boolean hasSensors(int pos) {
        // A system text of four characters or more counts as stored, so an empty string leads to a
        // request.
        return partList.get(count[pos]).getSystem().length() >= 4;

    }

    /**
     * Makes two passes over partList. The first counts this building's rows to size the arrays;
     * the second fills them in list order. Example: stored numbers [1, 2, 1] with building 1 give
     * two entries, count = [0, 2, …], and part = "1", "2".
     */
    private void readParts() {
        int count = 0;
        int counter = 0;
        for (int i = 0; i < partList.size(); i++) {
            if (Integer.valueOf(partList.get(i).getNumber()) == building)
                count++;
        }
        data = new String[count];
        ids = new long[count];
        systems = new String[count];
        isconfigs = new String[count];
        part = new String[count];
        // Sized by the whole list rather than by this building's rows; only the first entries are
        // filled.
        this.count = new int[partList.size()];

        for (int i = 0; i < partList.size(); i++) {
            if (Integer.valueOf(partList.get(i).getNumber()) == building) {
                data[counter] = partList.get(i).getName();
                ids[counter] = partList.get(i).getId();
                this.count[counter] = i;
                systems[counter] = partList.get(i).getSystem();
                isconfigs[counter] = partList.get(i).getIsConfig();
                part[counter] = String.valueOf(counter + 1);
                counter++;
            }
        }
    }

    //get building name
    private String getBuildingName() {
        buildingList = buildingdb.getAllBuildings();
        String name = "";
        for (int i = 0; i < buildingList.size(); i++) {
            if (buildingList.get(i).getNumber().equals(number))
                name = buildingList.get(i).getName();
        }
        return name;
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, samane.class));
    }


}
