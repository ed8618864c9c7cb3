/*
 * Shows the stored buildings as a tappable list, opens parts or parts2 for the chosen one, and
 * lets the user rename or delete a building through stacked dialogs. initView loads every
 * buildingTableDb row from buldingDb into buildingList. It then copies name, kind, number, id and
 * simnum into parallel arrays indexed by list position, and the click, rename and delete handlers
 * all read those arrays by that same position. Rename and delete write through the database
 * helpers, then finish and relaunch this activity so the arrays are rebuilt from the database. It
 * also requests SMS and phone-state permissions on start and needs a double back press to leave
 * the app.
 */
package ir.quaderel.ihomakex.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.database.systemDb;
import ir.quaderel.ihomakex.models.database.systemDbs;
import ir.quaderel.ihomakex.view.typeface.Button;
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.ArrayList;
import java.util.List;

public class samane extends AppCompatActivity {
    ListView buildingsList;

    /**
     * Parallel arrays filled in initView, one entry per building in list order; they stay null
     * when there are no buildings, and the list handlers that read them are only installed when at
     * least one building exists.
     */
    String[] kinds;
    String[] numbers;
    int[] ids;
    int[] simnum;
    /**
     * Rows in the order getAllBuildings returns them; position i here is position i in the arrays
     * and in the list view.
     */
    private List<buildingTableDb> buildingList = new ArrayList<>();

    /**
     * Database helpers created in initView with this activity as context; the delete handler uses
     * all five to remove a building and the records tied to its id.
     */
    private buldingDb db;
    private systemDbs systemDbs;
    private partDb prtdb;
    private noteDb notedb;
    private systemDb sensorDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samane);
        // initView looks up views from the inflated layout, so it must run after setContentView.
        initView();
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewSamane();
            }
        });
    }

    /**
     * Wires the settings icon, creates the database helpers and requests permissions, then shows
     * either the empty-state text or the list. If loading rows throws, the exception text appears
     * in a toast and buildingList stays empty, so the empty-state path runs.
     */
    public void initView() {
        ImageView imageView = findViewById(R.id.settingSamane);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(samane.this, setting.class));
            }
        });
        db = new buldingDb(this);
        systemDbs = new systemDbs(this);
        sensorDb = new systemDb(this);
        prtdb = new partDb(this);
        notedb = new noteDb(this);
        // The permission request is asynchronous, so loading continues while any permission dialog
        // is open.
        checkPermission();
        try {
            buildingList.addAll(db.getAllBuildings());
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }


        if (buildingList.size() == 0) {
            // age smanei dar dar dastgah nabod matn neshan dade shavad
            TextView noBuilding = findViewById(R.id.isAnyBuilding);
            noBuilding.setText(getResources().getString(R.string.addNewSum));
        } else {
            // Any exception here is shown as a toast, and the adapter and listeners are then never
            // set. One example is a simnum that is not numeric text, which makes Integer.valueOf
            // throw NumberFormatException.
            try {
                String[] items = new String[buildingList.size()];
                numbers = new String[buildingList.size()];
                kinds = new String[buildingList.size()];
                ids = new int[buildingList.size()];
                simnum = new int[buildingList.size()];
                for (int i = 0; i < buildingList.size(); i++) {
                    items[i] = buildingList.get(i).getName();
                    kinds[i] = buildingList.get(i).getSamkind();
                    numbers[i] = buildingList.get(i).getNumber();
                    ids[i] = buildingList.get(i).getId();
                    // simnum is stored as text and parsed here, so "2" becomes 2; the rename path
                    // turns it back into text with String.valueOf.
                    simnum[i] = Integer.valueOf(buildingList.get(i).getSimnum());
                }
                // Each row shows only the building name, drawn with the building_item layout.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(samane.this, R.layout.building_item, items);
                buildingsList = findViewById(R.id.buildingList);
                buildingsList.setAdapter(adapter);
                buildingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent parts = new Intent(samane.this, ir.quaderel.ihomakex.activities.parts.class);
                        // Kind text "2" or "3" opens parts2, and every other kind opens parts.
                        // Both receive the same extras: the database id, kind, number, parsed
                        // simnum, and body set to "no".
                        if (kinds[i].equals("2") || kinds[i].equals("3")) {
                            parts = new Intent(samane.this, parts2.class);
                        }
                        parts.putExtra("building", ids[i]);
                        parts.putExtra("body", "no");
                        parts.putExtra("kinds", kinds[i]);
                        parts.putExtra("number", numbers[i]);
                        parts.putExtra("simnum", simnum[i]);
                        startActivity(parts);
                    }
                });
                buildingsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Returning true consumes the long press, so a normal item click does not
                        // also fire for the same touch.
                        setting(i);
                        return true;
                    }
                });
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Starts login with the extra new set to "ok" to begin adding a building.
     */
    public void addNewSamane() {
        Intent newSamane = new Intent(this, login.class);
        newSamane.putExtra("new", "ok");
        startActivity(newSamane);
    }

    /**
     * Set by the first back press and cleared by a delayed task three seconds later; a second
     * press while it is true calls quit.
     */
    boolean exit = false;

    @Override
    public void onBackPressed() {
        if (exit) {
            quit();
        } else {
            Toast.makeText(this, "برای خروج بار دیگر روی دکمه بازگشت کلیک کنید!", Toast.LENGTH_LONG).show();
            exit = true;
            // The Handler binds to the main looper because onBackPressed runs on the UI thread;
            // the delay of 3 * 1000 is in milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }

    /**
     * Finishes this screen and brings up the home screen in a new task. It then kills the whole
     * process by its own pid, so any other activities of the app go with it.
     */
    public void quit() {
        finish();
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * id is a list position, not a database id. It indexes the parallel arrays to rebuild the full
     * row, keeping number, kind and simnum and replacing only the name. An empty name leaves the
     * dialog open with an error on the field.
     */
    private void changeBuildingName(final int id) {
        final androidx.appcompat.app.AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View dialog = View.inflate(this, R.layout.alert_change_partname, null);
        // A transparent window background means only the inflated layout is drawn, without the
        // dialog's default frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(dialog);

        final EditText name = dialog.findViewById(R.id.partchangeNameEtxt);
        ImageView exit = dialog.findViewById(R.id.exitPartChangenamebtn);
        ir.quaderel.ihomakex.view.typeface.TextView confirm = dialog.findViewById(R.id.partchangeNameBtn);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (name.getText().toString().isEmpty()) {
                    name.setError(getResources().getString(R.string.emptyName));
                } else {
                    db.updateBuilding(new buildingTableDb(ids[id], name.getText().toString(), numbers[id], kinds[id], String.valueOf(simnum[id])));
                    // Instead of updating the adapter, the activity finishes and starts a fresh
                    // copy of itself, so initView reloads everything from the database.
                    Intent samYar = new Intent(samane.this, samane.class);
                    finish();
                    startActivity(samYar);
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Shows the settings dialog for list position i, offering rename and delete; i indexes the
     * same parallel arrays as the list.
     */
    private void setting(final int i) {
        final androidx.appcompat.app.AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final View dialog = View.inflate(this, R.layout.samane_setting, null);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setView(dialog);
        ImageView exit = dialog.findViewById(R.id.exitalertsamsetting);
        TextView changename = dialog.findViewById(R.id.samChangeName);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        changename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    changeBuildingName(i);
                } catch (Exception e) {
                    Toast.makeText(samane.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
        final TextView del = dialog.findViewById(R.id.samDelete);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings dialog is dismissed first and shown again if the delete
                // confirmation is closed, so the user returns to it.
                alertDialog.dismiss();
                final androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(samane.this);
                View onof = LayoutInflater.from(samane.this).inflate(R.layout.onoff, null);
                final androidx.appcompat.app.AlertDialog deleteDialog = builder.create();

                TextView title = onof.findViewById(R.id.onofftitle);
                title.setText(getResources().getString(R.string.delSam));

                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView closeBtn = onof.findViewById(R.id.exitalertonoff);
                Button btn = onof.findViewById(R.id.onoffconfirm);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();
                        alertDialog.show();
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Child records are removed by building id before the building row
                            // itself: systems from both system helpers, then notes, then parts.
                            // The list is reloaded and the toast shown only when deleteBuilding
                            // reports success.
                            systemDbs.deleteBuildingSystems(ids[i]);
                            sensorDb.deleteBuildingSystems(ids[i]);
                            notedb.deleteBuildingNotes(ids[i]);
                            // part haye samane pak misavad
                            prtdb.deleteBuildingParts(ids[i]);
                            if (db.deleteBuilding(ids[i])) {
                                Toast.makeText(samane.this, getResources().getString(R.string.samDeleted), Toast.LENGTH_LONG).show();
                                finish();
                                startActivity(new Intent(samane.this, samane.class));
                            }
                        } catch (Exception e) {
                            Toast.makeText(samane.this, e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                deleteDialog.setView(onof);
                deleteDialog.show();
                // After this, back presses and taps outside do not close the confirmation; only
                // the close icon or the confirm button ends it.
                deleteDialog.setCancelable(false);
            }
        });
        alertDialog.show();

    }


    private static final int REQUEST_SMS = 0;

    /**
     * Runs only on API 23 and above, where runtime permissions exist. Only SEND_SMS is checked,
     * but each request also asks for READ_PHONE_STATE and RECEIVE_SMS. When
     * shouldShowRequestPermissionRationale is false, an explanation dialog appears whose OK button
     * makes the request. When it is true, the request is made directly.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(Manifest.permission.SEND_SMS);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS)) {
                    showMessageOKCancel(getResources().getString(R.string.smsPermission),
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.M)
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                                                REQUEST_SMS);
                                }
                            });
                    // Returning here stops the direct request below while the explanation dialog
                    // is still waiting for an answer.
                    return;
                }

                requestPermissions(new String[]{Manifest.permission.SEND_SMS,
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                        REQUEST_SMS);
            }

        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog and no permission request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok_title), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel_title), null)
                .create()
                .show();
    }


}
