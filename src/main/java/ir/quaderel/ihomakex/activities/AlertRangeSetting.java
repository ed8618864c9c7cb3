/*
 * Shows the sensors of one building or part and lets the user send each one an alert range or
 * setting by SMS. onCreate calls initView, which reads the intent extras and opens the note, part
 * and building databases. It then calls getPartId, which pulls the sensor code letters out of the
 * matching part records and hands them to parseMsg. parseMsg fills the parallel arrays data,
 * images and type that back the RecyclerView. Tapping a row opens a dialog built for that row's
 * type letter; confirming shows a progress dialog, starts a 25-second failure timer, sends "S"
 * plus the letter plus the entered values through SimUtil, and logs a note in noteDb. getPartId
 * must finish before the adapter is built, because the arrays exist only after parseMsg has run.
 */
package ir.quaderel.ihomakex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import ir.hamsaa.RtlMaterialSpinner;
import ir.quaderel.ihomakex.R;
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
 * Implements alertAdapter.ItemClickListener so the adapter can pass row taps, with the row
 * position, to onItemClick; that position indexes type and data.
 */
public class AlertRangeSetting extends AppCompatActivity  implements alertAdapter.ItemClickListener {
    /**
     * Every confirmed setting is also written here as a readable note, tagged with the building
     * and the phone number.
     */
    private   noteDb msgDb;
    private RecyclerView sensorList;
    alertAdapter adapter;
    SharedPreferences prefs;
    /**
     * building comes from the "building" extra (default 0), is compared with each part's number in
     * getPartId and is stored with every note; buildingNum is sent with each note as text.
     */
    int building,buildingNum;
    /**
     * number is the phone number the SMS goes to. kind decides whether getPartId appends the "tt"
     * flag and which activity the back button opens. dopentxt holds the label of the chosen door
     * mode for the note.
     */
    String number,kind,dopentxt;
    private buldingDb buildingdb;
    private partDb partsDb;
    /**
     * Kept as the text "true" or "false". It is set in getPartId and decides whether parseMsg
     * builds the list and whether initView attaches an adapter.
     */
    String isConfig="false";
    /**
     * Raw system string of a matching part. getPartId trims it in place, and parseMsg receives a
     * separate argument with the same name.
     */
    String partSystems;
    private List<partTable> partList = new ArrayList<>();
    /**
     * Drawable ids, one per listed sensor, in the same order as data and type.
     */
    int[] images;
    RtlMaterialSpinner doorSpinner;
    /**
     * "no" until a door mode is picked; otherwise "000O" or "000Z", which is appended to the door
     * SMS.
     */
    String dopen="no";
    /**
     * Parallel arrays built by parseMsg: type[i] is the one-letter sensor code and data[i] its
     * display name for row i.
     */
    String [] type,data;
    SpotsDialog.Builder progressBuilder;
    /**
     * Holds the most recent progress dialog; the failure timer dismisses whatever this field holds
     * when it fires.
     */
    Dialog progressDialog;
    Context context;
    /**
     * SIM index from the "simnum" extra (default 0), passed to SimUtil for every send.
     */
    int simNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_range_setting);

        // Any exception while loading parts or building the list is shown as a toast instead of
        // closing the activity. The screen stays with whatever was set up before the failure.
        try{
            initView();
        }catch (Exception ex){
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onItemClick(View view, final int position) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rangeView = inflater.inflate(R.layout.alert_range, null);
        // The dialog is created before its content exists; the inflated view is attached with
        // setView just before show at the end of this method.
        final AlertDialog rangeDialog = alertDialog.create();
        // A transparent window background leaves only the inflated layout visible, not the default
        // dialog frame.
        rangeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView exitButton = rangeView.findViewById(R.id.exitalertRangebtn);
        final EditText low = rangeView.findViewById(R.id.lowValue);
        final EditText high = rangeView.findViewById(R.id.highvalue);
        final TextView confirm = rangeView.findViewById(R.id.alertConfirmBtn);
        final TextView highLabel = rangeView.findViewById(R.id.hightxtsensor);
        final TextView lowLabel = rangeView.findViewById(R.id.lowtxtsensor);
        // doorSpinner is a field and is replaced on each tap, so the door listeners below always
        // act on the spinner of the dialog being shown.
        doorSpinner = rangeView.findViewById(R.id.doorchoose);

        // Branches are chained as T/H, then single ifs for @, L, V, W, N and E, then S/K/U/M/D.
        // type holds only one letter, so exactly one branch sets up the fields and the confirm
        // listener. Every letter parseMsg stores has a branch here.
        if(type[position].equals("T")){
            doorSpinner.setVisibility(View.INVISIBLE);
            // INVISIBLE alone would keep the spinner's space. Setting the height to 0 collapses
            // it, and this works without requestLayout because the view has not been laid out yet.
            doorSpinner.getLayoutParams().height=0;

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The low value is checked before the high value, so only one error is shown
                    // per press. Nothing checks that the text is numeric or that low is below
                    // high.
                    if(low.getText().toString().isEmpty()){
                        low.setError(getResources().getString(R.string.interlowlevel));
                    }else if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.interhighlevel));
                    }else{

                        // The progress dialog is shown first, then the SMS is sent and the note
                        // written. The range dialog closes, but the progress dialog stays until
                        // the 25-second timer fires.
                        showPrDialog();

                        // The values are joined with no separator; for example low "18" and high
                        // "26" give "ST1826".
                        checkPermSms(simNumber,("S"+type[position]+low.getText()+high.getText()),number);
                            // The note records the range in readable form with the sensor name
                            // from data[position]. It is written whether or not the SMS is later
                            // delivered.
                            msgDb.insertNote(getResources().getString(R.string.safeRange) + "   "+low.getText()+getResources().getString(R.string.to)+" " +high.getText()+data[position]+ getResources().getString(R.string.isdefined)+" ", String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }else if(type[position].equals("H")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(low.getText().toString().isEmpty()){
                        low.setError(getResources().getString(R.string.interlowlevel));
                    }else if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.interhighlevel));
                    }else{
                        showPrDialog();

                        // Same format as the temperature case; for example "SH4070" for 40 and 70.
                        checkPermSms(simNumber,("S"+type[position]+low.getText()+high.getText()),number);
                        msgDb.insertNote(getResources().getString(R.string.humRangef)+" "+low.getText()+getResources().getString(R.string.to)+" " +high.getText()+data[position]+ getResources().getString(R.string.humper)+" ", String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }
        // This case sends "S@" plus low and high, for example "S@2030".
        if(type[position].equals("@")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(low.getText().toString().isEmpty()){
                        low.setError(getResources().getString(R.string.interlowlevel));
                    }else if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.interhighlevel));
                    }else{
                        showPrDialog();
                        checkPermSms(simNumber,("S"+type[position]+low.getText()+high.getText()),number);
                        msgDb.insertNote(getResources().getString(R.string.humb)+" "+low.getText()+getResources().getString(R.string.to)+" " +high.getText()+data[position]+ getResources().getString(R.string.humper)+" ", String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }
        // Light takes only a minimum, so the high field and its label are hidden and collapsed and
        // the low field gets the light hint.
        if(type[position].equals("L")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;
            high.setVisibility(View.INVISIBLE);
            highLabel.setVisibility(View.INVISIBLE);
            high.getLayoutParams().height=0;
            highLabel.getLayoutParams().height=0;
            low.setHint(getResources().getString(R.string.lightmin));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(low.getText().toString().isEmpty()){
                        low.setError(getResources().getString(R.string.interLightMin));
                    }else{
                        showPrDialog();
                        // Sends "SL" plus the minimum only; for example "40" gives "SL40".
                        checkPermSms(simNumber,("S"+type[position]+low.getText().toString()),number);
                        msgDb.insertNote(getResources().getString(R.string.lightmin)+" "+low.getText()+getResources().getString(R.string.lightdef)+" ", String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }
        // From here to M, each case hides the low field and sends "S" plus the letter plus the
        // high value, for example "SV" followed by the maximum for V.
        if(type[position].equals("V")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;
            low.setVisibility(View.INVISIBLE);
            lowLabel.setVisibility(View.INVISIBLE);
            low.getLayoutParams().height=0;
            lowLabel.getLayoutParams().height=0;
            high.setHint(getResources().getString(R.string.maxwind));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.enterMaxwind));
                    }else{
                        showPrDialog();
                        checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                        msgDb.insertNote(getResources().getString(R.string.maxwind)+" "+high.getText()+getResources().getString(R.string.windDeg)+" ", String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }
        // For W, the value typed in high is sent as "SW" plus that value and logged with the
        // maxdoor text.
        if(type[position].equals("W")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;
            low.setVisibility(View.INVISIBLE);
            lowLabel.setVisibility(View.INVISIBLE);
            low.getLayoutParams().height=0;
            lowLabel.getLayoutParams().height=0;
            high.setHint(getResources().getString(R.string.maxdoor));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.enterMaxdoor));
                    }else{
                        showPrDialog();
                        checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                        msgDb.insertNote(getResources().getString(R.string.maxdoor)+" "+high.getText()+" "+getResources().getString(R.string.defined), String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }
        if(type[position].equals("N")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;
            low.setVisibility(View.INVISIBLE);
            lowLabel.setVisibility(View.INVISIBLE);
            low.getLayoutParams().height=0;
            lowLabel.getLayoutParams().height=0;
            high.setHint(getResources().getString(R.string.co2Range));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.enterCo2Range));
                    }else{
                        showPrDialog();
                        checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                        // Unlike the other cases, no space is added between the label and the
                        // value in this note.
                        msgDb.insertNote(getResources().getString(R.string.co2Range)+high.getText()+" "+getResources().getString(R.string.defined), String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }
        if(type[position].equals("E")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;
            low.setVisibility(View.INVISIBLE);
            lowLabel.setVisibility(View.INVISIBLE);
            low.getLayoutParams().height=0;
            lowLabel.getLayoutParams().height=0;
            high.setHint(getResources().getString(R.string.coRange));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.enterCoRange));
                    }else{
                        showPrDialog();
                        checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                        msgDb.insertNote(getResources().getString(R.string.coRange)+" "+high.getText()+" "+getResources().getString(R.string.defined), String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }
        // S, K, U, M and D form one else-if chain; the earlier cases are separate ifs, which is
        // harmless because only one letter can match.
        if(type[position].equals("S")){
            doorSpinner.setVisibility(View.INVISIBLE);
            doorSpinner.getLayoutParams().height=0;
            low.setVisibility(View.INVISIBLE);
            lowLabel.setVisibility(View.INVISIBLE);
            low.getLayoutParams().height=0;
            lowLabel.getLayoutParams().height=0;
            high.setHint(getResources().getString(R.string.eCRange));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(high.getText().toString().isEmpty()){
                        high.setError(getResources().getString(R.string.enterECRange));
                    }else{
                        showPrDialog();
                        checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                        // ecDef is a format string, and the entered value fills its placeholder.
                        msgDb.insertNote(getResources().getString(R.string.ecDef,high.getText()), String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }else if(type[position].equals("K")){
        doorSpinner.setVisibility(View.INVISIBLE);
        doorSpinner.getLayoutParams().height=0;
        low.setVisibility(View.INVISIBLE);
        lowLabel.setVisibility(View.INVISIBLE);
        low.getLayoutParams().height=0;
        lowLabel.getLayoutParams().height=0;
        high.setHint(getResources().getString(R.string.phtitle));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(high.getText().toString().isEmpty()){
                    high.setError(getResources().getString(R.string.enterPh));
                }else{
                    showPrDialog();
                    checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                    msgDb.insertNote(getResources().getString(R.string.phdefine,high.getText()), String.valueOf(building), buildingNum + "",number);
                    rangeDialog.dismiss();
                }
            }
        });
    }else if(type[position].equals("U")){
        doorSpinner.setVisibility(View.INVISIBLE);
        doorSpinner.getLayoutParams().height=0;
        low.setVisibility(View.INVISIBLE);
        lowLabel.setVisibility(View.INVISIBLE);
        low.getLayoutParams().height=0;
        lowLabel.getLayoutParams().height=0;
        high.setHint(getResources().getString(R.string.resevtitle));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(high.getText().toString().isEmpty()){
                    high.setError(getResources().getString(R.string.enterRes));
                }else{
                    showPrDialog();
                    checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                    msgDb.insertNote(getResources().getString(R.string.resDef,high.getText()), String.valueOf(building), buildingNum + "",number);
                    rangeDialog.dismiss();
                }
            }
        });
    }else if(type[position].equals("M")){
        doorSpinner.setVisibility(View.INVISIBLE);
        doorSpinner.getLayoutParams().height=0;
        low.setVisibility(View.INVISIBLE);
        lowLabel.setVisibility(View.INVISIBLE);
        low.getLayoutParams().height=0;
        lowLabel.getLayoutParams().height=0;
        high.setHint(getResources().getString(R.string.battery));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(high.getText().toString().isEmpty()){
                    high.setError(getResources().getString(R.string.enterbattery));
                }else{
                    showPrDialog();
                    checkPermSms(simNumber,("S"+type[position]+high.getText().toString()),number);
                    msgDb.insertNote(getResources().getString(R.string.batterydef,high.getText()), String.valueOf(building), buildingNum + "",number);
                    rangeDialog.dismiss();
                }
            }
        });
    }else if(type[position].equals("D")){
        // The door case has no text fields; the mode comes from the spinner. Any exception while
        // setting it up becomes a toast, and the dialog is still shown.
        try {
            // Each door dialog starts with no mode chosen.
            dopen="no";
            // The modes come from R.array.doormode, and the same layout is used for the closed
            // spinner and the drop-down rows.
            ArrayAdapter doorModeAdapter = new ArrayAdapter(this, R.layout.spinnerdropdown, this.getResources().getStringArray(R.array.doormode));
            doorModeAdapter.setDropDownViewResource(R.layout.spinnerdropdown);
            doorSpinner.setAdapter(doorModeAdapter);
            doorSpinner.setPaddingSafe(0, 0, 0, 0);

            doorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Only positions 1 and 2 set a mode. Any other position, including 0, leaves
                    // dopen and dopentxt as they were, so the confirm check still rejects the
                    // press.
                    int sel = adapterView.getSelectedItemPosition();
                    if (sel == 1) {
                        dopen = "000O";
                        dopentxt=getResources().getString(R.string.open);
                    } else if (sel == 2) {
                        dopen = "000Z";
                        dopentxt=getResources().getString(R.string.close);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Both text fields and both labels are hidden and collapsed, so only the spinner and
            // the buttons remain.
            low.setVisibility(View.INVISIBLE);
            lowLabel.setVisibility(View.INVISIBLE);
            low.getLayoutParams().height=0;
            lowLabel.getLayoutParams().height=0;
            high.setVisibility(View.INVISIBLE);
            highLabel.setVisibility(View.INVISIBLE);
            high.getLayoutParams().height=0;
            highLabel.getLayoutParams().height=0;

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While no mode is picked, the error is shown on the spinner and nothing is
                    // sent.
                    if(dopen.equals("no")){
                            doorSpinner.setError(getResources().getString(R.string.choosedoormode));
                    }else{
                        showPrDialog();
                        // Sends "SD000O" for position 1 or "SD000Z" for position 2.
                        checkPermSms(simNumber,("S"+type[position]+dopen),number);
                        // dopentxt fills the placeholder of the batterydef format string for this
                        // note.
                        msgDb.insertNote(getResources().getString(R.string.batterydef,dopentxt), String.valueOf(building), buildingNum + "",number);
                        rangeDialog.dismiss();
                    }
                }
            });
        }catch(Exception ex){
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
        }
    }
        // The exit button only closes the range dialog; nothing is sent and nothing is logged.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rangeDialog.dismiss();
            }
        });

        // The view is attached only after every branch has finished configuring it, so the dialog
        // opens in its final layout.
        rangeDialog.setView(rangeView);
        rangeDialog.show();
    }

    /**
     * setContentView must already have run, because this method looks up views and parseMsg,
     * reached through getPartId, needs noAlertTxt.
     */
    private void initView() {
        context=this;
        prefs = getSharedPreferences("parts", MODE_PRIVATE);
        msgDb=new noteDb(this);
        partsDb=new partDb(this);
        buildingdb=new buldingDb(this);
        Intent intent=getIntent();
        // Missing extras give building 0 and simNumber 0, while number and kind stay null.
        building=intent.getIntExtra("building",0);
        number=intent.getStringExtra("number");
        simNumber=intent.getIntExtra("simnum",0);
        kind=intent.getStringExtra("kind");


        // getPartId fills isConfig and, through parseMsg, the data, images and type arrays; the
        // adapter below depends on both.
        getPartId();
        // isConfig stays "false" unless getPartId finds a part of this building with sensors.
        if(isConfig.equals("true")){
            // With no configured part the RecyclerView gets no adapter and stays empty, while
            // parseMsg has already made the no-alert text visible.
            sensorList=findViewById(R.id.sensorlistalert);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            sensorList.setLayoutManager(mLayoutManager);
            sensorList.setHasFixedSize(true);
            // The adapter gets names and icons only. type stays in this activity and is looked up
            // by the clicked position in onItemClick.
            adapter=new alertAdapter(this,data,images);

            adapter.setClickListener(this);
            sensorList.setAdapter(adapter);
        }

        // The home row opens samane with no extras.
        LinearLayout shome=findViewById(R.id.shomealert);
        shome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlertRangeSetting.this, samane.class));
            }
        });
        // The back row opens parts, or parts2 when kind is "2" or "3". It passes building, number,
        // simnum, body "no" and kind under the key "kinds".
        LinearLayout back=findViewById(R.id.alertpart);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent  intent = new Intent(AlertRangeSetting.this, parts.class);
                if(kind.equals("2") || kind.equals("3")){
                    intent = new Intent(AlertRangeSetting.this, parts2.class);
                }
                intent.putExtra("building" , building);
                intent.putExtra("body" , "no");
                intent.putExtra("number" , number);
                intent.putExtra("kinds", kind);
                intent.putExtra("simnum",simNumber);

                startActivity(intent);
            }
        });
    }
    // Builds the sensor list (names, icons, type codes) from a string of sensor code letters
    private void parseMsg(String partSystems){
        // Shown when no sensor list is built and hidden when one is.
        final TextView noAlert=findViewById(R.id.noAlertTxt);
        String headerSSId=partSystems;
        if(isConfig.equals("true")){
            // The "tt" end flag is removed only from headerSSId, which drives the counting pass
            // and the length of both passes.
            if(partSystems.contains("tt")){
                headerSSId=partSystems.substring(0,partSystems.length()-2);//extract end flag
            }

            // The first pass only counts recognised letters so the three arrays can be sized
            // exactly. For example "THxL" counts 3 and skips "x".
            int cntSensorRow=0;
            int allSensorNumber=headerSSId.length();
            for(int j=0;j<allSensorNumber;j++){

                String row=headerSSId.substring(0,1);
                if(row.equals("T") || row.equals("H") || row.equals("L")|| row.equals("V")|| row.equals("N")|| row.equals("E")|| row.equals("S")|| row.equals("K")|| row.equals("M")|| row.equals("U")|| row.equals("@")|| row.equals("D")|| row.equals("W")){
                    cntSensorRow++;
                }
                // The last character is never cut off, so headerSSId never becomes empty and
                // substring(0,1) cannot fail while the loop runs.
                if(headerSSId.length()>1){
                    headerSSId = headerSSId.substring(1);
                }
            }
            // All three arrays share one length and index; every recognised letter in the second
            // pass writes one slot in each.
            data=new String[cntSensorRow];
            images=new int[cntSensorRow];
            type=new String[cntSensorRow];
            int cntNumberRow=0;
            // The second pass walks partSystems with "tt" still on, but only for as many characters as
            // headerSSId had, so the flag letters are never reached.
            int rowNumber=allSensorNumber;

            // This loop must accept exactly the same letters as the counting list above. A letter
            // added in only one place would either overflow the arrays or leave null slots.
            for(int k=0;k<rowNumber;k++){
                String tempsubSensorList=partSystems.substring(0,1);
                // An unrecognised character falls through every branch and leaves cntNumberRow
                // unchanged, so rows stay packed in the order the letters appear.
                if(tempsubSensorList.equals("T") ){
                    data[cntNumberRow]=getResources().getString(R.string.temperatureSensor);
                    images[cntNumberRow]=R.drawable.temperture;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("H") ){
                    data[cntNumberRow]=getResources().getString(R.string.humiditySensor);
                    images[cntNumberRow]=R.drawable.humidity;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("L")){
                    data[cntNumberRow]=getResources().getString(R.string.lightSensor);
                    images[cntNumberRow]=R.drawable.lightsensor;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("V")){
                    data[cntNumberRow]=getResources().getString(R.string.windSensor);
                    images[cntNumberRow]=R.drawable.wind;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("N")){
                    data[cntNumberRow]=getResources().getString(R.string.co2Sensor);
                    images[cntNumberRow]=R.drawable.nz;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("E")){
                    data[cntNumberRow]=getResources().getString(R.string.coSensor);
                    images[cntNumberRow]=R.drawable.ez;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("S")){
                    data[cntNumberRow]=getResources().getString(R.string.ecSensor);
                    images[cntNumberRow]=R.drawable.ec;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("K")){
                    data[cntNumberRow]=getResources().getString(R.string.phSensor);
                    images[cntNumberRow]=R.drawable.ph;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("M")){
                    data[cntNumberRow]=getResources().getString(R.string.sunSensor);
                    images[cntNumberRow]=R.drawable.m;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("U")){
                    data[cntNumberRow]=getResources().getString(R.string.heightSensor);
                    images[cntNumberRow]=R.drawable.xz;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("@")){
                    data[cntNumberRow]=getResources().getString(R.string.bedhuSensor);
                    images[cntNumberRow]=R.drawable.xzz;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("W")){
                    data[cntNumberRow]=getResources().getString(R.string.windowsSe);
                    images[cntNumberRow]=R.drawable.xzz;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }else if(tempsubSensorList.equals("D")){
                    data[cntNumberRow]=getResources().getString(R.string.doorsSe);
                    images[cntNumberRow]=R.drawable.xzz;
                    type[cntNumberRow]=tempsubSensorList;
                    cntNumberRow++;
                }


                // Stops at the last character instead of cutting partSystems to an empty string.
                if(partSystems.length()>1){
                    partSystems = partSystems.substring(1);
                }else{
                    break;
                }
            }

            // The list is already built, so the no-alert text is removed from the layout.
            noAlert.setVisibility(View.GONE);
        }else{
            noAlert.setVisibility(View.VISIBLE);
        }
    }

    /**
     * startTimeout starts the failure timer before the message is handed to SimUtil.
     */
    public void checkPermSms(int simnum, String msg, String number) {

        // The timer starts before the send call, so it runs even if sendMySMS throws or returns at
        // once.
        startTimeout();

        // SimUtil gets the context, the SIM index from the intent, the target number and the
        // composed message.
        SimUtil.sendMySMS(this, simnum, number, msg);
    }

    private void startTimeout() {
        // The failure timeout in seconds; it is multiplied by 1000 below because CountDownTimer
        // works in milliseconds.
        int mainTime = 25;

        // Runs for 25000 ms with a tick every 1000 ms. The ticks do nothing, so only onFinish
        // matters.
        final CountDownTimer errorTimer = new CountDownTimer((mainTime * 1000), 1000) {
            @Override
            public void onTick(long l) {


            }

            @Override
            public void onFinish() {
                // The error appears only while this window is shown. It dismisses whichever dialog
                // progressDialog holds when the timer fires.
                if (getWindow().getDecorView().getRootView().isShown()) {
                    progressDialog.dismiss();
                    Toast.makeText(AlertRangeSetting.this, "خطا . لطفا دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                }
            }
        };
        errorTimer.start();
    }


    /**
     * A new dialog is built on every call and replaces progressDialog, so a timer only ever
     * dismisses the latest one.
     */
    private void showPrDialog() {
        progressBuilder = new SpotsDialog.Builder().setContext(AlertRangeSetting.this);
        // The custom style sets the spots dialog's look; build() returns a Dialog that is stored
        // so the timer can dismiss it.
        progressBuilder.setTheme(R.style.Custom);
        progressDialog = progressBuilder.build();
        progressDialog.show();
    }

    private void getPartId(){
        // partList starts empty on each activity instance, and this method runs once from
        // initView, so the list holds one copy of every part row.
        partList.addAll(partsDb.getAllParts());
        // result collects sensor letters from every matching part, not just the first one.
        String result="";
        boolean configFound=false;
        for(int i=0;i<partList.size();i++){
            // Parts are matched by comparing their number text with building written as a decimal
            // string.
            if(partList.get(i).getNumber().equals(String.valueOf(building))){
                partSystems = partList.get(i).getSystem();
                // Parts with an empty system string are skipped and leave isConfig unchanged.
                if(!partSystems.isEmpty()){
                    try{
                        // The "tt" flag is added only for kind "2" or "3". A null kind throws
                        // here, is caught and shown as a toast, and the part is then treated as
                        // not configured.
                        if(kind.equals("2") || kind.equals("3")){
                            partSystems+="tt";
                        }
                    }catch (Exception ex){
                        Toast.makeText(this, "err is \n"+ex.toString(), Toast.LENGTH_LONG).show();

                    }
                    // The first four characters are dropped. A string shorter than four
                    // characters, counting the added flag, throws here, and the exception reaches
                    // the toast in onCreate.
                    partSystems=partSystems.substring(4);
                    // For example, "0000aTbHcL" with kind "2" becomes "0000aTbHcLtt", then
                    // "aTbHcLtt" after the cut, then "aTbHcL" once the flag is removed.
                    if(partSystems.contains("tt")){
                        partSystems=partSystems.substring(0,partSystems.length()-2);//extract end flag
                        configFound=true;
                        isConfig="true";
                    }else{
                        // A later matching part without the flag sets this back to "false", even
                        // though configFound stays true; parseMsg then shows the no-alert text.
                        isConfig="false";
                    }
                    // collect each distinct sensor code found at the odd positions
                    for(int j=1;j<=partSystems.length()/2;j++){
                        if(!result.contains(partSystems.substring((j*2)-1,j*2))) {
                            result += partSystems.substring((j * 2) - 1, j * 2);
                        }
                    }

                }

            }
        }
        // The flag is added back for parseMsg, which strips it again before counting; in the
        // example parseMsg receives "THLtt".
        if(configFound){
            parseMsg(result+"tt");
        }


    }

}
