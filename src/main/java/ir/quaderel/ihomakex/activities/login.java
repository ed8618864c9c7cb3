/*
 * Collects a device code, its kind, a phone number, a user role and, for the manager role, a
 * password. It stores them in the "parts" preferences and sends them by SMS through SimUtil,
 * either to sign in or to request a device's parts. initView first checks whether the phone has
 * two SIM slots and asks for SMS permissions. Unless the starting intent says the number is new,
 * it then shows the reconnect dialog built from values saved earlier. Spinner listeners keep
 * samaneKinds, karbari and simNumber current, and the send button runs confirm, which validates,
 * saves and calls sendSms. Each send shows a progress dialog and starts a 25-second timer that
 * closes it with an error toast while the screen is shown.
 */
package ir.quaderel.ihomakex.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import dmax.dialog.SpotsDialog;

import ir.hamsaa.RtlMaterialSpinner;
import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.services.SimUtil;
import ir.quaderel.ihomakex.view.typeface.Button;
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class login extends AppCompatActivity {
    public Context context;
    Button send;
    RtlMaterialSpinner userTypeSpinner;
    EditText numberTxt, samaneEtx;
    /**
     * karbari holds the chosen role: "nouser" until one is picked, then "M", "*1" or "*2".
     */
    String number, samane, karbari;
    private ArrayAdapter<String> userTypeAdapter;
    RtlMaterialSpinner simcardSpnr;
    /**
     * Zero-based SIM slot handed to SimUtil, 0 for the first SIM and 1 for the second.
     */
    int simNumber = 0;
    SharedPreferences prefs;
    private buldingDb buildingDb;
    private List<buildingTableDb> buildingList = new ArrayList<>();
    private static final int REQUEST_SMS = 0;
    /**
     * Set by samsungTwoSims before the views are built, and decides whether the SIM picker is
     * shown.
     */
    boolean dualsim;
    /**
     * Labels for the SIM picker, filled from string resources in initView.
     */
    String[] simNumbers = new String[2];
    boolean exit = false;
    /**
     * Building index read from prefs, sent as text with each note saved to msgDb.
     */
    int building;
    EditText passEtx;
    String pass;
    private noteDb msgDb;
    /**
     * Device kind as text: "no" until a kind is picked, then "1", "2" or "3". Kinds "2" and "3"
     * make the request body "Sys", and the others make it "Seg".
     */
    String samaneKinds;
    RtlMaterialSpinner samanekind;
    private ArrayAdapter<String> smnkindAdapter;
    private ArrayAdapter<String> simAdapter;
    /**
     * Always the dialog from the latest showPrDialog call, dismissed by the timer and by the
     * failure paths.
     */
    Dialog progressDialog;
    public static List<SubscriptionInfo> subscriptionInfos;


    SpotsDialog.Builder progressBuilder;
    SharedPreferences.Editor editor ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context=this;
        // Any exception while building the screen is shown as a long toast instead of closing the
        // activity.
        try {
          initView();
        } catch (Exception ex) {
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Order matters here: dualsim must be known before the SIM picker is set up, and prefs must
     * exist before connectToSystem reads the stored code and number.
     */
    private void initView() {

        samsungTwoSims(this);
        Intent i = getIntent();

        checkPermission();

        buildingDb = new buldingDb(this);
        samaneKinds = "no";

        // The whole window is laid out right to left.
        getWindow().getDecorView().setLayoutDirection( View.LAYOUT_DIRECTION_RTL);

        msgDb = new noteDb(this);
        simNumbers[0] = getResources().getString(R.string.simOne);
        simNumbers[1] = getResources().getString(R.string.simTwo);
        // This same "parts" file is read back by sendSms and
        // connectToSystem.
        prefs = getSharedPreferences("parts", Context.MODE_PRIVATE);

        editor = prefs.edit();

        // A missing extra gives null, and "ok".equals(null) is false, so the reconnect dialog
        // appears unless the caller passes new=ok.
        if (!"ok".equals(i.getStringExtra("new"))) {
            connectToSystem();
        }

        // The stored SIM and building are loaded before the pickers, so a saved SIM choice stays
        // in effect until the user picks a slot again.
        simNumber = prefs.getInt("simcard", 0);
        building = prefs.getInt("building", 0);
        karbari = "nouser";

        userTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,this.getResources().getStringArray(R.array.userlist));
        simAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, simNumbers);
        smnkindAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.getResources().getStringArray(R.array.samaneGen));

        samanekind = findViewById(R.id.spnsamanekind);
        samanekind.setAdapter(smnkindAdapter);
        samanekind.setPaddingSafe(0, 0, 0, 0);
        // Position 0 changes nothing, so samaneKinds keeps its earlier value and confirm still
        // rejects an untouched picker through its "no" value.
        samanekind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                int selected=parent.getSelectedItemPosition();

                if (selected==1) {
                    samaneKinds="1";

                } else if (selected==2) {
                    samaneKinds="2";

                } else if(selected==3){
                    samaneKinds="3";

                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        userTypeSpinner = findViewById(R.id.users);
        userTypeSpinner.setAdapter(userTypeAdapter);
        userTypeSpinner.setPaddingSafe(0, 0, 0, 0);
        // Position 1 is the manager ("M") and needs a password. Positions 2 and 3 give "*1" and
        // "*2", and the '*' sends sendSms down the request branch. passEtx is only looked up
        // further below, so that lookup has to stay in initView.
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                int selected=parent.getSelectedItemPosition();

                if (selected==1) {
                    karbari = "M";
                    passEtx.setVisibility(View.VISIBLE);
                } else if (selected==2) {
                    karbari = "*1";
                    passEtx.setVisibility(View.INVISIBLE);
                } else if(selected==3){
                    karbari = "*2";
                    passEtx.setVisibility(View.INVISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        samaneEtx = findViewById(R.id.samaneETx);
        simcardSpnr = findViewById(R.id.simcard);
        // On single-SIM phones the picker is hidden, its row gets zero height so it takes no
        // space, and the first slot is forced.
        if (dualsim) {
            simcardSpnr.setAdapter(simAdapter);
            simcardSpnr.setPaddingSafe(0, 0, 0, 0);
            simcardSpnr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    int selected=parent.getSelectedItemPosition();

                    // The spinner position is one above the slot: position 1 gives slot 0,
                    // position 2 gives slot 1, and position 0 keeps the current value.
                    if (selected==1) {
                        simNumber = 0;
                    } else if (selected==2) {
                        simNumber = 1;
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

        } else {
            simNumber = 0;
            LinearLayout linearLayout=findViewById(R.id.linLsim);
            simcardSpnr.setVisibility(View.INVISIBLE);
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0,0));
        }

        numberTxt = findViewById(R.id.samaneNumberTxt);
        passEtx = findViewById(R.id.passEtx);
          send = this.findViewById(R.id.sendBtn);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                confirm();
            }
        });

    }

    /**
     * Each call builds a new dialog and replaces progressDialog, so later dismiss calls only reach
     * the most recent one.
     */
    private void showPrDialog() {
        progressBuilder=new SpotsDialog.Builder().setContext(this);
        progressBuilder.setTheme(R.style.Custom);
        progressDialog=progressBuilder.build();
        progressDialog.show();
    }






    /**
     * Checks the fields in a fixed order and marks only the first one that fails, so each tap
     * reports one error. A manager password shorter than four characters fails here, which is what
     * lets sendSms cut it to exactly four. Values are saved to prefs before sendSms because the
     * request branch reads the kind and SIM back from prefs, not from the fields.
     */
    public void confirm() {

        try {
            if (samaneEtx.getText().toString().isEmpty()){
                samaneEtx.setError(" " + getResources().getString(R.string.fillSamane));
            } else if (samaneKinds.equals("no")) {
                samanekind.setError(this.getResources().getString(R.string.samanekind));
            } else if (numberTxt.getText().toString().isEmpty()) {
                numberTxt.setError(" " + getResources().getString(R.string.fillNumber));
            } else if (karbari.equals("nouser")) {
                userTypeSpinner.setError(" " + getResources().getString(R.string.selectUser));
            }  else if (karbari.equals("M") && passEtx.getText().toString().length() < 4) {
                passEtx.setError(" " + getResources().getString(R.string.selectUser));
            } else {
                if (karbari.equals("M")) {
                    if (passEtx.getText().toString().isEmpty()){
                        passEtx.setError(" " + getResources().getString(R.string.fillPass));
                    } else {
                        samane = samaneEtx.getText().toString();
                        number = numberTxt.getText().toString();
                        pass = passEtx.getText().toString();

                        editor.putString("number", number);
                        editor.putString("samane", samane);
                        editor.putString("karbari", karbari);
                        editor.putInt("simcard", simNumber);
                        editor.putString("samanekind",samaneKinds);
                        // apply() updates the in-memory preferences at once, so sendSms can read
                        // samanekind and simcard straight back from prefs.
                        editor.apply();
                        sendSms();
                    }
                } else {
                    samane = samaneEtx.getText().toString();
                    number = numberTxt.getText().toString();

                    editor.putString("number", number);
                    editor.putString("samane", samane);
                    editor.putString("karbari", karbari);
                    editor.putInt("simcard", simNumber);
                    editor.putString("samanekind",samaneKinds);
                    editor.apply();
                    sendSms();
                }
                // Runs after either branch and marks the stored number as set. Any exception in
                // the whole flow ends in a toast.
                editor.putString("newNum","ok");
                editor.putString("number", number);
                editor.apply();
            }
        }catch (Exception ex){
            Toast.makeText(this,ex.toString(),Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Does nothing below API 23, where permissions come with installation, or when SEND_SMS is
     * already granted. READ_PHONE_STATE and RECEIVE_SMS are requested in the same call under
     * REQUEST_SMS.
     */
    private void checkPermission() {
        // check permission is given
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.SEND_SMS)
                    != PackageManager.PERMISSION_GRANTED) {

                // When the system wants a rationale, the request goes out straight away. Otherwise
                // an OK/Cancel dialog explains first, and Cancel requests nothing.
                if(shouldShowRequestPermissionRationale(android.Manifest.permission.SEND_SMS)){
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.RECEIVE_SMS},
                            REQUEST_SMS);
                }else {
                    showMessageOKCancel(getResources().getString(R.string.smsPermission),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(new String[]{Manifest.permission.SEND_SMS,Manifest.permission.READ_PHONE_STATE,Manifest.permission.RECEIVE_SMS},
                                                REQUEST_SMS);
                                    }
                                }
                            });
                }


            }
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok_title), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel_title), null)
                .create()
                .show();
    }


    /**Start sms*/
    private void sendSms() {
        showPrDialog();
        // Roles "*1" and "*2" take the request branch, and "M" takes the manager login branch.
        if (karbari.contains("*")) {
            try {
                if (prefs.getString("samanekind", "no").equals("2") || prefs.getString("samanekind", "no").equals("3")) {
                    // The body "Sys" goes to the typed number for kinds 2 and 3, and "Seg" for any
                    // other kind, including kind 1.
                    checkPermSms(prefs.getInt("simcard", 0), "Sys", number);
                } else {
                    checkPermSms(prefs.getInt("simcard", 0), "Seg", number);
                }
                // The request is also recorded as a note for the current building, with "no" as
                // its third value.
                msgDb.insertNote(this.getResources().getString(R.string.partReq), String.valueOf(building), "no", number);

            } catch (Exception ex) {

                progressDialog.dismiss();
                Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();

            }
        } else {
            // confirm guarantees at least four characters, so this keeps the first four: "123456"
            // becomes "1234", and the body sent is "M1234".
            pass = pass.substring(0, 4);
            String msgPhrase = this.getResources().getString(R.string.manager);
            try {
                msgDb.insertNote(this.getResources().getString(R.string.userlogin, msgPhrase, pass) + msgPhrase, String.valueOf(building), "no", number);
                // The destination is read from prefs, which confirm has just updated with the
                // typed number.
                checkPermSms(simNumber, karbari + pass, prefs.getString("number", "0"));
            } catch (Exception ex) {
                // On failure the dialog is closed at once rather than waiting for the timer.
                progressDialog.dismiss();
                Toast.makeText(this, this.getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Starts the timeout before handing the SIM slot, destination and body to SimUtil, so the
     * progress dialog is closed even when no reply arrives.
     */
    public void checkPermSms(int sim, String sms, String number) {
        startTimeout();
        SimUtil.sendMySMS(this, sim, number, sms);


    }



    private void startTimeout() {
        // Runs for 25 seconds with one-second ticks. The ticks do nothing, and only onFinish acts.
        new CountDownTimer(25000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Dismisses and warns only while this screen is still visible, so a timer that
                // outlives navigation stays silent.
                if (getWindow().getDecorView().getRootView().isShown()) {
                    progressDialog.dismiss();
                    Toast.makeText(login.this, login.this.getResources().getString(R.string.errorTry), Toast.LENGTH_LONG).show();

                }
            }
        }.start();
    }



    /**
     * Builds a dialog on the change-name layout and reuses its button to resend the parts request
     * for the saved code and number. The name field and exit icon are hidden.
     */
    private void connectToSystem() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        View alertLayout = LayoutInflater.from(this).inflate(R.layout.alert_change_partname, null);
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(alertLayout);
        TextView partChange = alertLayout.findViewById(R.id.partchangeNameBtn);
        TextView alertTitle = alertLayout.findViewById(R.id.alertTitle);
        // The title shows the saved device code, or an empty code if none was saved.
        alertTitle.setText( this.getResources().getString(R.string.enterSamane, prefs.getString("samane", "")));

        ImageView partExit = alertLayout.findViewById(R.id.exitPartChangenamebtn);
        EditText partName=alertLayout.findViewById(R.id.partchangeNameEtxt);
        partName.setVisibility(View.INVISIBLE);
        partExit.setVisibility(View.INVISIBLE);


        partChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrDialog();
                try {
                    if (prefs.getString("samanekind","no").equals("2")||prefs.getString("samanekind","no").equals("3")) {
                        checkPermSms(prefs.getInt("simcard", 0), "Sys", prefs.getString("number", "0"));
                    }else {
                        checkPermSms(prefs.getInt("simcard", 0), "Seg", prefs.getString("number", "0"));
                    }
                    msgDb.insertNote(login.this.getResources().getString(R.string.partReq), String.valueOf(building), "no",prefs.getString("number", "0"));
                } catch (Exception ex) {
                    progressDialog.dismiss();

                    Toast.makeText(login.this, ex.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialog.show();
        // The dialog is not cancelable, so back presses and outside taps leave it open.
        alertDialog.setCancelable(false);
    }


    /**
     * The context parameter is unused, and the activity itself queries the telephony service.
     */
    public void samsungTwoSims(Context context){

        if(Build.VERSION.SDK_INT>=23){
            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            Log.i("OmSai ", "Single or Dula Sim " + telephonyManager.getPhoneCount());
            // From API 23 the slot count decides: exactly two slots means dual SIM.
            if (telephonyManager.getPhoneCount() == 2) { /// Dual Sim
                dualsim = true;
            }
            else {
                dualsim = false;
            }
        }else {

            // two slots reporting the same device id means a single sim device
            try {
                TelephonyManager phoneServices = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // Below API 23 the hidden getDeviceId(int) is looked up by reflection and called
                // for slots 0 and 1.
                Method getSimID = Class.forName(phoneServices.getClass().getName()).getMethod("getDeviceId", int.class);
                Log.d("SimData", getSimID.toString());
                String deviceId0 = (String) getSimID.invoke(phoneServices, 0);
                String deviceId1 = (String) getSimID.invoke(phoneServices, 1);
                // Two different ids mean two slots. If the lookup throws, the toast shows the
                // error and dualsim keeps its default false.
                if (deviceId1.equals(deviceId0)){
                    dualsim=false;
                }else {
                    dualsim=true;
                }

            } catch (Exception e) {
                Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
            }


        }
    }


}
