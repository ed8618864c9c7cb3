/*
 * Runs an Android screen for one part of a building's device that sends control commands by SMS
 * and opens the related screens. initView reads the building id, part position, phone number, SIM
 * value and kind from the launching intent, and every later handler depends on those fields, so
 * initView must run before any button is used. Each send goes through showPrDialog, then
 * checkPermSms, then SimUtil.sendMySMS, and a 25-second timer closes the progress dialog. Most
 * sends also log a note through noteDb. Leaving the screen rebuilds a parts or parts2 intent with
 * the same extras instead of just popping the stack.
 */
package ir.quaderel.ihomakex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.mohamadian.persianhorizontalexpcalendar.PersianHorizontalExpCalendar;
import com.mohamadian.persianhorizontalexpcalendar.enums.PersianViewPagerType;
import com.mohamadian.persianhorizontalexpcalendar.model.CustomGradientDrawable;

import dmax.dialog.SpotsDialog;

import ir.hamsaa.RtlMaterialSpinner;
import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.DateConverter;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.partTable;
import ir.quaderel.ihomakex.services.SimUtil;
import ir.quaderel.ihomakex.view.typeface.Button;
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.chrono.PersianChronologyKhayyam;

/**
 * Settings screen for one part of a building. It opens the alert, message and user screens,
 * changes the building's phone number, and sends a clock-set command by SMS. Every command goes
 * through checkPermSms and is also logged with msgDb.insertNote under the building id.
 */
public class partSetting extends AppCompatActivity {
    private static final int REQUEST_FILE = 2;
    private static final int REQUEST_DIRECTORY = 1;
    /**
     * Request code passed to both SEND_SMS permission requests in checkPermSms.
     */
    private static final int REQUEST_SMS = 0;
    /**
     * Replaced by each showPrDialog call, so the timers and catch blocks always dismiss the most
     * recently built progress dialog.
     */
    Dialog progressDialog;
    SpotsDialog.Builder progressBuilder;
    private ArrayAdapter<String> userAdapter;
    private ArrayAdapter<String> actionAdapter;
    RtlMaterialSpinner userSpinner, actionSpinner;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    EditText passtxt;
    /**
     * user holds the "#" form of the chosen account (#M, #1, #2) for add and remove commands, and
     * act holds the chosen action code. users() clears both each time it opens, and an empty value
     * blocks the confirm button.
     */
    String user = "", act = "", pass = "";
    Context context;
    /**
     * Holds the "*" form of the same account (*M, *1, *2) and prefixes the OK and ZK commands.
     */
    String userx = "";
    TimePickerDialog picker;
    TextView simChange, timeset, tolock;
    /**
     * Set from the building row that matches building in initView, and written back with a new
     * number by changeSim.
     */
    int buildingId;
    String buildingName;
    String newNumber;
    PersianHorizontalExpCalendar persianHorizontalExpCalendar;
    /**
     * Two-digit strings cut from the picked Persian date in setTime, then handed to the converter.
     */
    String selectedDay = "0";
    Chronology perChr;
    String selectedMonth;
    TextView alert, messages, restore, backup, reset, userss;
    private List<partTable> partList = new ArrayList<>();
    private List<buildingTableDb> buildingList = new ArrayList<>();
    private noteDb msgDb;
    private partDb partsDb;
    private buldingDb buildingDb;
    String sdPath;
    /**
     * part is the 1-based position of this part among the building's parts, as counted in
     * getPartId. building is the building id.
     */
    int part, building;
    String body, kind;
    /**
     * Phone number of the device that receives the commands; changeSim replaces it in memory and
     * in the database.
     */
    String number;
    /**
     * SIM value passed to SimUtil.sendMySMS and forwarded to every screen this one opens.
     */
    int simNumber;
    /**
     * partNum is the part's name from getPartId and stays null when no part matches. timeto is the
     * picked time as HHmm.
     */
    String partNum, timeto;
    /**
     * dayofweek counts Saturday = 1 and is only an intermediate value in setTime. dayofweeks
     * counts Sunday = 1 and is the value the clock command sends.
     */
    int year, monthofyear, minute, second, hour, dayofweeks, dayofmonth, dayofweek, selectedYear;
    String monthofyearS, minuteS, secondS, hourS, dayofweekS, dayofmonthS;
    TextView msgs;

    /**
     * Filled by getSimInfo on API 22 and above with the active subscriptions. Because it is
     * static, it outlives this activity.
     */
    public static List<SubscriptionInfo> subscriptionInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_setting);

        // Must come before perChr is built, because DateTimeZone.forID needs the time zone data
        // that JodaTimeAndroid.init registers.
        JodaTimeAndroid.init(this);
        perChr = PersianChronologyKhayyam.getInstance(DateTimeZone.forID("Asia/Tehran"));

        // An exception during setup, such as a missing "body" extra or a stored SIM value that is
        // not a number, ends initView at the failing line and only shows a toast. Listeners after
        // that line are then never attached.
        try {
            initView();
        } catch (Exception e) {
            Toast.makeText(this, "part setting err \n" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        // The "parts" preferences hold the "karbari" value checked by the users button.
        prefs = getSharedPreferences("parts", Context.MODE_PRIVATE);
        editor = prefs.edit();
        msgDb = new noteDb(this);
        partsDb = new partDb(this);
        buildingDb = new buldingDb(this);

        Intent intent = getIntent();
        part = intent.getIntExtra("part", 0);
        building = intent.getIntExtra("building", 0);
        buildingList.addAll(buildingDb.getAllBuildings());
        if (buildingList.size() > 0) {
            for (int i = 0; i < buildingList.size(); i++) {
                // The building extra is the building's id. The number and simNumber found here
                // are replaced by the intent extras read below.
                if (buildingList.get(i).getId() == building) {
                    buildingId = buildingList.get(i).getId();
                    buildingName = buildingList.get(i).getName();
                    number = buildingList.get(i).getNumber();
                    simNumber = Integer.valueOf(buildingList.get(i).getSimnum());
                }
            }
        }

        number = intent.getStringExtra("number");
        body = intent.getStringExtra("body");
        simNumber = intent.getIntExtra("simnum", 0);
        // kind decides whether going back opens parts or parts2 ("2" or "3" give parts2), and
        // changeSim saves it back unchanged.
        kind = intent.getStringExtra("kind");

        alert = findViewById(R.id.alertsetbtn);
        // A body of "no" means there is nothing to show. Any other text becomes the message of a
        // dialog whose confirm button jumps to partMsg.
        if (!intent.getStringExtra("body").equals("no")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.onoff, null);
            final AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final ImageView exitButton = dialogView.findViewById(R.id.exitalertonoff);
            final TextView title = dialogView.findViewById(R.id.onofftitle);
            title.setText(getResources().getString(R.string.alert));
            final TextView msg = dialogView.findViewById(R.id.txtrestoresetting);
            msg.setText(body);

            final Button confirm = dialogView.findViewById(R.id.onoffconfirm);

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // partMsg receives part as a String, while AlertRangeSetting receives it as an
                    // int. finish() runs before startActivity, so this screen leaves the back
                    // stack.
                    Intent intent = new Intent(partSetting.this, partMsg.class);
                    intent.putExtra("part", String.valueOf(part));
                    intent.putExtra("building", building);
                    intent.putExtra("kind", kind);
                    intent.putExtra("number", number);
                    intent.putExtra("simnum", simNumber);
                    finish();
                    startActivity(intent);
                }
            });

            alertDialog.setView(dialogView);
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
        context = this;
        alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // AlertRangeSetting opens on top without finishing this screen, so returning
                    // from it lands back here.
                    Intent intent = new Intent(partSetting.this, AlertRangeSetting.class);
                    intent.putExtra("building", building);
                    intent.putExtra("part", part);
                    intent.putExtra("number", number);
                    intent.putExtra("simnum", simNumber);
                    intent.putExtra("kind", kind);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(partSetting.this, "this is partsetting err \n" + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        messages = findViewById(R.id.msgpart);
        messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(partSetting.this, partMsg.class);
                intent.putExtra("part", String.valueOf(part));
                intent.putExtra("building", building);
                intent.putExtra("number", number);
                intent.putExtra("kind", kind);
                intent.putExtra("simnum", simNumber);
                finish();
                startActivity(intent);
            }
        });
        simChange = findViewById(R.id.changesimNumber);
        simChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSim();
            }
        });
        timeset = findViewById(R.id.timeset);
        timeset.setOnClickListener(new View.OnClickListener() {
            // Same API level as setTime requires. The try turns any failure while building the
            // time dialog into a toast.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                try {
                    setTime();
                } catch (Exception e) {
                    Toast.makeText(partSetting.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });


        final LinearLayout homebtn = findViewById(R.id.homebtnsettingpartset);
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // samane opens on top without finishing this screen, unlike the back navigation
                // buttons.
                Intent intent = new Intent(partSetting.this, samane.class);
                startActivity(intent);
            }
        });
        userss = findViewById(R.id.userstxt);
        userss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored "karbari" value containing "U" blocks the users dialog with a toast. A
                // missing value defaults to "no", which contains no "U", so the dialog opens.
                if (prefs.getString("karbari", "no").contains("U")) {

                    Toast.makeText(partSetting.this, getResources().getString(R.string.managerAllowence), Toast.LENGTH_LONG).show();
                } else {
                    users();
                }
            }
        });
        final LinearLayout back = findViewById(R.id.partsettingsa);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the parts list for the same building. The kind goes under the key
                // "kinds", not "kind", and body is set to "no", the value this screen treats as no
                // message.
                Intent i = new Intent(partSetting.this, parts.class);
                if (kind.equals("2") || kind.equals("3"))
                    i = new Intent(partSetting.this, parts2.class);
                i.putExtra("building", building);
                i.putExtra("body", "no");
                i.putExtra("number", number);
                i.putExtra("kinds", kind);
                i.putExtra("simnum", simNumber);

                finish();
                startActivity(i);
            }
        });
        // Needs building and part, which are read from the intent above.
        getPartId();
    }

    @Override
    public void onBackPressed() {
        // Repeats the back button's navigation, so the hardware back key also returns to parts or
        // parts2 with the same extras.
        Intent i = new Intent(this, parts.class);
        if (kind.equals("2") || kind.equals("3"))
            i = new Intent(this, parts2.class);
        i.putExtra("building", building);
        i.putExtra("body", "no");
        i.putExtra("number", number);
        i.putExtra("kinds", kind);
        i.putExtra("simnum", simNumber);
        finish();
        startActivity(i);
    }

    private void getPartId() {
        // Only parts whose getNumber equals the building id as text are counted, and the part-th
        // of them (1-based) is taken. Example: if list positions 0, 3 and 4 belong to building 5
        // and part is 2, the name at position 3 is used. With part 0, or a part larger than the
        // count, partNum stays null.
        partList.addAll(partsDb.getAllParts());
        int j = 1;
        for (int i = 0; i < partList.size(); i++) {
            if (partList.get(i).getNumber().equals(String.valueOf(building))) {
                if (j == part) {
                    partNum = partList.get(i).getName();
                    break;
                }
                j++;
            }
        }
    }

    private void users() {
        // Cleared so that confirming before both spinners are picked fails the empty checks,
        // instead of reusing choices from an earlier dialog.
        user = "";
        act = "";
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_remove_user, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView exitButton = dialogView.findViewById(R.id.exitalertuser);

        userAdapter = new ArrayAdapter<>(this, R.layout.spinnerdropdown, getResources().getStringArray(R.array.userlist));

        passtxt = dialogView.findViewById(R.id.userpasstxt);
        TextView confirm = dialogView.findViewById(R.id.userconfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pass = passtxt.getText().toString();
                SmsManager.getDefault();
                // Checks run in this order: account, then action, then, for add only, the text
                // field.
                if (user.isEmpty()) {
                    userSpinner.setError("    " + getResources().getString(R.string.selectUser));
                } else if (act.isEmpty()) {
                    actionSpinner.setError("  " + getResources().getString(R.string.selOPeration));
                } else {
                    String userLabel;
                    // The label is used only for the logged note: "#1" and "#2" map by their
                    // digit, and "#M" falls through to manager.
                    if (user.contains("1")) {
                        userLabel = getResources().getString(R.string.userOne);
                    } else if (user.contains("2")) {
                        userLabel = getResources().getString(R.string.userTwo);

                    } else {
                        userLabel = getResources().getString(R.string.manager);
                    }
                    if (act.equals("add")) {
                        if (pass.isEmpty()) {
                            passtxt.setError(" " + getResources().getString(R.string.enUserNum));

                        } else {

                            try {

                                showPrDialog();
                                // The manager account sends "#M" plus the text. Other accounts
                                // also get a trailing "K"; for example, user #1 with text 1234
                                // sends "#11234K".
                                if (user.equals("#M")) {
                                    checkPermSms(simNumber, user + passtxt.getText().toString(), number);
                                } else
                                    checkPermSms(simNumber, user + passtxt.getText().toString() + "K", number);
                                // Inside the try, so this note is logged only when sending did not
                                // throw. The other branches log after their try whatever happened.
                                msgDb.insertNote(getResources().getString(R.string.creatuser, userLabel, pass), String.valueOf(building), "no",number);


                            } catch (Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(partSetting.this, getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else if (act.equals("P")) {
                        try {
                            showPrDialog();
                            // Removal sends ten zeros in place of a number, for example
                            // "#20000000000K" for user #2.
                            checkPermSms(simNumber, user + "0000000000K", number);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(partSetting.this, getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
                        }
                        msgDb.insertNote(getResources().getString(R.string.deluserReq, userLabel), String.valueOf(building), "no", number);

                    } else if (act.equals("OK")) {
                        try {
                            showPrDialog();
                            // Uses the "*" prefix, giving for example "*1OK". The else branch
                            // below sends "*1ZK" the same way for the ZK action.
                            checkPermSms(simNumber, userx + act, number);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(partSetting.this, getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
                        }
                        msgDb.insertNote(getResources().getString(R.string.recAlertReq, userLabel), String.valueOf(building), "no", number);

                    } else {
                        try {
                            showPrDialog();
                            checkPermSms(simNumber, userx + act, number);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(partSetting.this, getResources().getString(R.string.smsSendError), Toast.LENGTH_LONG).show();
                        }
                        msgDb.insertNote(getResources().getString(R.string.norecAlertReq, userLabel), String.valueOf(building), "no", number);

                    }
                }

            }
        });
        userAdapter.setDropDownViewResource(R.layout.spinnerdropdown);
        userSpinner = dialogView.findViewById(R.id.userchoose);
        userSpinner.setAdapter(userAdapter);
        userSpinner.setPaddingSafe(0, 0, 0, 0);
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 sets nothing, so user stays empty until a real entry is chosen.
                // Positions 1 to 3 must stay in step with the order of R.array.userlist.
                int ins = adapterView.getSelectedItemPosition();
                if (ins == 1) {
                    user = "#M";
                    userx = "*M";
                } else if (ins == 2) {
                    user = "#1";
                    userx = "*1";
                } else if (ins == 3) {
                    user = "#2";
                    userx = "*2";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        actionAdapter = new ArrayAdapter<>(this, R.layout.spinnerdropdown, getResources().getStringArray(R.array.useract));
        actionAdapter.setDropDownViewResource(R.layout.spinnerdropdown);
        actionSpinner = dialogView.findViewById(R.id.actuser);
        actionSpinner.setAdapter(actionAdapter);
        actionSpinner.setPaddingSafe(0, 0, 0, 0);
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 1 to 4 map to P, add, OK and ZK, in the order of R.array.useract. The
                // text field is visible only for add.
                int ins = adapterView.getSelectedItemPosition();
                if (ins == 1) {
                    act = "P";
                    passtxt.setVisibility(View.INVISIBLE);
                } else if (ins == 2) {
                    act = "add";
                    passtxt.setVisibility(View.VISIBLE);
                    // The hint follows the account picked at the moment the action is chosen: a
                    // password for the manager, a number otherwise.
                    if (user.equals("#M"))
                        passtxt.setHint(getResources().getString(R.string.enterPass));
                    else
                        passtxt.setHint(getResources().getString(R.string.enterNumW0));
                } else if (ins == 3) {
                    act = "OK";
                    passtxt.setVisibility(View.INVISIBLE);

                } else if (ins == 4) {
                    act = "ZK";
                    passtxt.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    private void showPrDialog() {
        // A new dialog is built on each call and stored in progressDialog, replacing the reference
        // to any earlier one.
        progressBuilder = new SpotsDialog.Builder().setContext(this);
        progressBuilder.setTheme(R.style.Custom);
        progressDialog = progressBuilder.build();
        progressDialog.show();
        // checkPermSms also calls startTimeout, so a send that goes through showPrDialog runs two
        // 25-second timers, and both reach onFinish.
        startTimeout();
    }

    private void startTimeout() {
        // Counts 25000 ms in 1000 ms ticks; onTick does nothing, and only onFinish acts.
        new CountDownTimer(25000, 1000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Dismisses the dialog and shows errorTry only while this activity's window is
                // shown; otherwise onFinish does nothing.
                if (getWindow().getDecorView().getRootView().isShown()) {
                    progressDialog.dismiss();
                    Toast.makeText(partSetting.this, getResources().getString(R.string.errorTry), Toast.LENGTH_LONG).show();
                }
            }
        }.start();
    }


    /**
     * Sends message to number through SimUtil.sendMySMS with the SIM value simid. On API 23 and
     * above without SEND_SMS, this call only asks for the permission and returns without sending.
     */
    public void checkPermSms(int simid, String message, String number) {
        startTimeout();
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

                // shouldShowRequestPermissionRationale is false both before the first request and
                // after the user chose not to be asked again. In that case an explanation dialog
                // comes first, and its OK button makes the request.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS)) {
                    showMessageOKCancel("You need to allow access to Send SMS",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(new String[]{Manifest.permission.SEND_SMS},
                                                REQUEST_SMS);
                                    }
                                }
                            });
                } else {
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS},
                            REQUEST_SMS);
                }
            } else {
                SimUtil.sendMySMS(this, simid, number, message);
            }
        } else {
            // Below API 23, SEND_SMS is granted at install time, so no runtime check is made.
            SimUtil.sendMySMS(this, simid, number, message);
        }

    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

        // Cancel has no listener: it only closes the dialog, and no permission request is made.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Returns a SIM-related string for slotID, or null. Below API 22 it scans TelephonyManager's
     * public methods for a name containing predictedMethodName that takes one int, keeping the
     * last match, and calls it through getOpByReflection. From API 22 it returns the carrier name
     * of the slotID-th active subscription.
     */
    private static String getSimInfo(Context context, String predictedMethodName, int slotID) {
        String toReturn = null;
        Method[] methods;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> telephonyClass;

            try {
                telephonyClass = Class.forName(telephony.getClass().getName());
                methods = telephonyClass.getMethods();
                for (Method method : methods) {
                    String name = method.getName();
                    if (name.contains(predictedMethodName)) {
                        Class<?>[] params = method.getParameterTypes();
                        // For the primitive parameter type int, Class.getName returns "int", so
                        // this test keeps only methods taking a single primitive int.
                        if (params.length == 1 && params[0].getName().equals("int")) {
                            toReturn = name;
                        }
                    }
                }
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }

            if (toReturn != null) {
                try {
                    // isPrivate is false, so getMethod is used, which matches the public methods
                    // scanned by getMethods above.
                    return getOpByReflection(telephony, toReturn, slotID, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            SubscriptionManager localSubscriptionManager = SubscriptionManager.from(context);
            subscriptionInfos = localSubscriptionManager.getActiveSubscriptionInfoList();
            // slotID is used as an index into the active subscription list, so an index at or past
            // its size returns null.
            if (slotID < subscriptionInfos.size()) {
                SubscriptionInfo mSubscriptionInfo = subscriptionInfos.get(slotID);

                Log.d("SimInfo ", "getNumber " + mSubscriptionInfo.getNumber());
                Log.d("SimInfo", "network name : " + mSubscriptionInfo.getCarrierName());
                Log.d("SimInfo ", "getCountryIso " + mSubscriptionInfo.getCountryIso());

                return mSubscriptionInfo.getCarrierName().toString();
            }


        }
        return null;
    }

    /**
     * A slotID of -1 selects a no-argument method and calls it without arguments; any other value
     * selects a one-int method and passes slotID. isPrivate picks getDeclaredMethod (declared on
     * the runtime class itself, any access) over getMethod (public, including inherited). The
     * result is the return value's toString, or null when the method returns null or any step
     * throws.
     */
    private static String getOpByReflection(TelephonyManager telephony, String predictedMethodName, int slotID, boolean isPrivate) {

        String toReturn = null;

        Log.i("Reflection", "Method: " + predictedMethodName + " " + slotID);
        Class<?> telephonyClass;
        try {
            telephonyClass = Class.forName(telephony.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;

            Method getSimID;
            if (slotID != -1) {
                if (isPrivate) {
                    getSimID = telephonyClass.getDeclaredMethod(predictedMethodName, parameter);
                } else {
                    getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
                }
            } else {
                if (isPrivate) {
                    getSimID = telephonyClass.getDeclaredMethod(predictedMethodName);
                } else {
                    getSimID = telephonyClass.getMethod(predictedMethodName);
                }
            }

            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            // getMethod and getDeclaredMethod throw rather than return null when nothing matches,
            // so a failed lookup ends in the catch with null.
            if (getSimID != null) {
                Object ob_phone;
                if (slotID != -1) {
                    ob_phone = getSimID.invoke(telephony, obParameter);
                } else {
                    ob_phone = getSimID.invoke(telephony);
                }

                if (ob_phone != null) {
                    toReturn = ob_phone.toString();

                }
            }
        } catch (Exception ignored) {
            return toReturn;
        }
        Log.i("Reflection", "Result: " + toReturn);
        return toReturn;
    }

    /**
     * Stores type under "flag" in the "mypref" preferences. commit writes synchronously, unlike
     * apply.
     */
    private void changeFlag(String type) {
        SharedPreferences flagPrefs = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        SharedPreferences.Editor flagEditor = flagPrefs.edit();
        flagEditor.putString("flag", type);
        flagEditor.commit();
    }

    /**
     * Dialog to replace the building's phone number. The number must contain "+98" anywhere. It is
     * saved to the building row whose id is building.
     */
    private void changeSim() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_change_partname, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageView exitButton = dialogView.findViewById(R.id.exitPartChangenamebtn);

        final TextView title = dialogView.findViewById(R.id.alertTitle);

        title.setText(getResources().getString(R.string.chsimNum));

        final EditText newNum = dialogView.findViewById(R.id.partchangeNameEtxt);
        newNum.setHint(getResources().getString(R.string.enterNewNum));
        // The field starts with the current number so it can be edited in place.
        newNum.setText(number);
        final TextView confirm = dialogView.findViewById(R.id.partchangeNameBtn);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!newNum.getText().toString().isEmpty()) {

                    // A number written without "+98", such as one with only a leading 0, is
                    // rejected with wrongNum.
                    if (newNum.getText().toString().contains("+98")) {
                        newNumber = newNum.getText().toString();
                        // If no row matches, buildingId and buildingName keep the values found in initView.
                        for (int i = 0; i < buildingList.size(); i++) {
                            if (buildingList.get(i).getId() == building) {
                                buildingId = buildingList.get(i).getId();
                                buildingName = buildingList.get(i).getName();
                            }
                        }
                        // The row keeps kind and simNumber from the intent; only the number
                        // changes.
                        buildingDb.updateBuilding(new buildingTableDb(buildingId, buildingName, newNumber, kind, String.valueOf(simNumber)));
                        // Updates the in-memory number so that later commands and navigation from
                        // this screen use it without reloading the building list.
                        number = newNumber;
                        alertDialog.dismiss();
                        Toast.makeText(partSetting.this, getResources().getString(R.string.numChanged), Toast.LENGTH_LONG).show();
                    } else {
                        newNum.setError(getResources().getString(R.string.wrongNum));
                    }

                } else {
                    newNum.setError(getResources().getString(R.string.enternewNum1));

                }

            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }

    /**
     * Sends the device a clock-set command built from the time read on opening or picked, and an
     * optional picked date.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setTime() {
        // The clock is read again each time the dialog opens, so a date or time picked in an
        // earlier dialog is discarded.
        Calendar cldr = Calendar.getInstance();
        minute = cldr.get(Calendar.MINUTE);
        second = cldr.get(Calendar.SECOND);
        hour = cldr.get(Calendar.HOUR_OF_DAY);
        year = cldr.get(Calendar.YEAR);
        // Calendar numbers days from Sunday = 1. If no date is picked, this value is sent as is;
        // onDateSelected maps a picked date to the same numbering.
        dayofweeks = cldr.get(Calendar.DAY_OF_WEEK);
        dayofmonth = cldr.get(Calendar.DAY_OF_MONTH);
        monthofyear = cldr.get(Calendar.MONTH) + 1;//For some reason january starts from 0

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.settime, null);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final ImageButton exitButton = dialogView.findViewById(R.id.exitTimeset);
        persianHorizontalExpCalendar = dialogView.findViewById(R.id.persianCalendartimeset);
        // Highlights today's date in Tehran time when the dialog opens.
        persianHorizontalExpCalendar.markDate(new DateTime(perChr), new CustomGradientDrawable(1, new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"), Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00")).setTextColor(Color.parseColor("#E88C02")));
        persianHorizontalExpCalendar.setPersianHorizontalExpCalListener(new PersianHorizontalExpCalendar.PersianHorizontalExpCalListener() {
            @Override
            public void onDateSelected(DateTime dateTime) {
                // A Persian DateTime prints in ISO form "yyyy-MM-dd…", so characters 5 to 7 are
                // the month and 8 to 10 the day, each two digits.
                selectedMonth = dateTime.toString().substring(5, 7);
                selectedDay = dateTime.toString().substring(8, 10);
                // Joda counts from Monday = 1; this counts from Saturday = 1.
                dayofweek = (dateTime.getDayOfWeek() + 1) % 7 + 1;
                DateConverter converter = new DateConverter();
                // The pick is converted in its own Persian year; the year sent later comes from
                // the device clock.
                converter.persianToGregorian(dateTime.getYear(), Integer.valueOf(selectedMonth), Integer.valueOf(selectedDay));
                // The month and day become the Gregorian values from the converter; the year field
                // is left as read from the clock.
                dayofmonth = converter.getDay();
                monthofyear = converter.getMonth();
                // Maps the day from Saturday = 1 to Calendar's numbering, Sunday = 1, as sent when
                // no date is picked.
                switch (dayofweek) {
                    // Example: Saturday gives dayofweek (6+1)%7+1 = 1, which maps to 7; Sunday
                    // gives 2, which maps to 1. The formula only yields 1 to 7, so the default
                    // case is not reached.
                    case 1:
                        dayofweeks = 7;
                        break;
                    case 2:
                        dayofweeks = 1;
                        break;
                    case 3:
                        dayofweeks = 2;
                        break;
                    case 4:
                        dayofweeks = 3;
                        break;
                    case 5:
                        dayofweeks = 4;
                        break;
                    case 6:
                        dayofweeks = 5;
                        break;
                    case 7:
                        dayofweeks = 6;
                        break;
                    default:
                        break;
                }
                // Clears today's mark or an earlier pick first, so only the chosen date stays
                // highlighted.
                persianHorizontalExpCalendar.clearMarks().updateMarks();
                persianHorizontalExpCalendar.markDate(new DateTime(dateTime), new CustomGradientDrawable(1, new int[]{Color.parseColor("#55fefcea"), Color.parseColor("#55f1da36"), Color.parseColor("#55fefcea")}).setstroke(2, Color.parseColor("#EFCF00")).setTextColor(Color.parseColor("#E88C02")));
                persianHorizontalExpCalendar.updateMarks();

            }

            @Override
            public void onCalendarScroll(DateTime dateTime) {
                //we dont use this feature
            }

            @Override
            public void onChangeViewPager(PersianViewPagerType persianViewPagerType) {
                //we dont use this feature
            }
        });
        final EditText time = dialogView.findViewById(R.id.settimefromEtxt);
        // Pads each value below 10 with a leading zero, so the field shows HH:mm:ss.
        minuteS = String.valueOf(minute);
        if (minuteS.length() < 2) {
            minuteS = "0" + minuteS;
        }
        secondS = String.valueOf(second);
        if (secondS.length() < 2) {
            secondS = "0" + secondS;
        }
        hourS = String.valueOf(hour);
        if (hourS.length() < 2) {
            hourS = "0" + hourS;
        }
        time.setText(hourS + ":" + minuteS + ":" + secondS);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar cldr = Calendar.getInstance();
                // The picker starts at the current time, not at a time picked earlier.
                int hour = cldr.get(Calendar.HOUR_OF_DAY);
                int minutes = cldr.get(Calendar.MINUTE);
                // time picker dialog
                picker = new TimePickerDialog(partSetting.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker tp, int sHour, int sMinute) {
                                // The picked hour and minute are the ones sent on confirm; the
                                // second stays as read when the dialog opened.
                                String hours = sHour < 10 ? "0" + sHour : sHour + "";
                                String minutes = sMinute < 10 ? "0" + sMinute : sMinute + "";
                                String second = partSetting.this.second < 10 ? "0" + partSetting.this.second : partSetting.this.second + "";
                                // Stores the pick as HHmm; the hour and minute fields carry the
                                // pick to the confirm button.
                                timeto = hours + minutes;
                                partSetting.this.hour = sHour;
                                partSetting.this.minute = sMinute;
                                time.setText(hours + ":" + minutes + ":" + second);
                            }
                        }, hour, minutes, true);
                picker.show();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        Button confirm = dialogView.findViewById(R.id.setTimeconfirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrDialog();

                // Formats the fields again because a pick may have changed them since the dialog
                // opened; every part except the year is padded to two digits.
                minuteS = String.valueOf(minute);
                if (minuteS.length() < 2) {
                    minuteS = "0" + minuteS;
                }
                secondS = String.valueOf(second);
                if (secondS.length() < 2) {
                    secondS = "0" + secondS;
                }
                hourS = String.valueOf(hour);
                if (hourS.length() < 2) {
                    hourS = "0" + hourS;
                }
                monthofyearS = String.valueOf(monthofyear);
                if (monthofyearS.length() < 2) {
                    monthofyearS = "0" + monthofyearS;
                }
                dayofmonthS = String.valueOf(dayofmonth);
                if (dayofmonthS.length() < 2) {
                    dayofmonthS = "0" + dayofmonthS;
                }
                // Command layout: "T", HHmmss, one digit for dayofweeks, two-digit day and month,
                // then year minus 2000 unpadded, then "S". Example: 09:05:07 with dayofweeks 3,
                // day 7 and month 3 gives "T09050730703", then the year part and "S".
                checkPermSms(simNumber, "T" + hourS + minuteS + secondS + dayofweeks + dayofmonthS + monthofyearS + (year-2000) + "S", number);
                // The note is logged even when checkPermSms only asked for permission and sent
                // nothing.
                msgDb.insertNote(getResources().getString(R.string.timeSetSend, hourS + ":" + minuteS + " " + dayofmonthS + "/" + monthofyearS), String.valueOf(building), "no", number);

                // Closes only the time dialog; the progress dialog stays until a timer ends it.
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
    }
}
