/*
 * Receives incoming SMS, keeps only those whose sender matches a saved building or the pending
 * number in the "parts" preferences, turns the device's terse reply into readable text and opens
 * the matching app screen. onReceive resolves the sender with getNumber and picks a target screen
 * from the body's markers and the building's kind. It calls translateMsg, which looks up device
 * and part names through readSensors, readSystems, readExpansions, readnewSensors and getPartId.
 * These helpers share state through instance fields: building, part and kind must be set before a
 * name lookup runs, and the parallel arrays they fill are then read by translateMsg. When
 * pkgManager reports the app running, the screen opens directly; otherwise a notification carries
 * it. In both cases the broadcast is then aborted and the text is saved as a note.
 */
package ir.quaderel.ihomakex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.activities.login;
import ir.quaderel.ihomakex.activities.partMsg;
import ir.quaderel.ihomakex.activities.partSetting;
import ir.quaderel.ihomakex.activities.parts;
import ir.quaderel.ihomakex.activities.parts2;
import ir.quaderel.ihomakex.activities.segments;
import ir.quaderel.ihomakex.activities.sensors;
import ir.quaderel.ihomakex.activities.systems;
import ir.quaderel.ihomakex.models.SystemTableDb;
import ir.quaderel.ihomakex.models.SystemTableDbs;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.database.partDb;
import ir.quaderel.ihomakex.models.database.systemDb;
import ir.quaderel.ihomakex.models.database.systemDbs;
import ir.quaderel.ihomakex.models.partTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * State for one message lives in instance fields that onReceive and the helpers set and read in
 * turn, so the order in which the helpers run decides which values each one sees.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * building is the id of the saved building whose number matched the sender, and stays 0 when
     * none matched. simnum starts from the "simcard" preference and is replaced by that building's
     * stored SIM number. Both go into launch extras, and building is the first piece of every name
     * lookup key.
     */
    int building, simnum;
    /**
     * kind chooses the message layout: "2" and "3" against all others. part is the one-character
     * part number taken from the message, or "no"/"0". senName/senCode and sdv/code/tps are
     * parallel arrays whose index i describes the same device.
     */
    String kind, number, part, senName[], senCode[], code[], sdv[],tps[], snsName, partName;
    /**
     * expIdis holds database ids in step with sdv and code. buildingId is set by isBuildingexist
     * or by a fresh insert, and partId by getPartId.
     */
    long expIdis[], buildingId,partId;
    Context context;
    SmsMessage message;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private systemDb sensorDb;
    private systemDbs systemDbs;
    /**
     * getNumber and isBuildingexist append to this list without clearing it. Each lookup stops at
     * the first matching number, so repeated rows do not change the result.
     */
    private List<buildingTableDb> buildingList = new ArrayList<>();
    /**
     * Rows from sensorDb, used by readSensors and readnewSensors; the next field holds rows from
     * systemDbs for readSystems and readExpansions. Each reader clears its list before reloading
     * it.
     */
    private List<SystemTableDb> systemList = new ArrayList<>();
    private List<SystemTableDbs> systemLists = new ArrayList<>();
    partDb partDb;
    NotificationManager notifManager;
    PendingIntent mpIntent;
    /**
     * Channel id shared by createNotifChannel and both notification builders. The two must agree
     * for notifications to show on API 26 and later.
     */
    String offerChannelId = "Offers";
    /**
     * result holds the latest translated text: translateMsg starts from it and writes its output
     * back, and the notification and stored note read it. buildingName becomes the suffix of the
     * notification title.
     */
    String result,buildingName;
    private buldingDb buildingDb;
    boolean goNotif = true;
    private noteDb msgDb;
    Random random = new Random();
    /**
     * random.nextInt(8999) returns 0 to 8998, so the id lies between 1000 and 9998. It is drawn
     * once per receiver instance, and every notification that instance posts reuses it.
     */
    int notifId = random.nextInt(9999 - 1000) + 1000;

    public SmsBroadcastReceiver() {
    }

    /**
     * Handles one incoming SMS: filters it by sender, chooses a target screen and a translated
     * text, then opens the screen or posts a notification, and finally stores the text. An
     * exception anywhere in the flow ends in the catch at the bottom, so the steps after the
     * failing one do not run.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // Only the first PDU is decoded, so a message split across several PDUs is handled
            // from its first segment alone.
            Object[] pdus = (Object[]) bundle.get("pdus");
            message = SmsMessage.createFromPdu((byte[]) pdus[0]);
            this.context = context;
            // Fallback text: translateMsg returns it unchanged when no rule matches the body.
            result=context.getResources().getString(R.string.unknownMessage);

            // Preferences supply kind and SIM slot for a sender that is not yet saved as a
            // building. getNumber overwrites both when the sender matches a saved building.
            prefs = this.context.getSharedPreferences("parts", Context.MODE_PRIVATE);
            kind = prefs.getString("samanekind", "");
            simnum = prefs.getInt("simcard", 0);

            // The editor is used to reset the "newNum" flag and the pending "number" once they
            // have been consumed.
            editor = prefs.edit();
            // Database helpers are created anew for each message and are read by the lookup
            // methods further down.
            partDb = new partDb(context);
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            buildingDb = new buldingDb(context);
            msgDb = new noteDb(context);
            // The sender address is used to match saved buildings, and is passed on in every
            // intent and in the stored note.
            number = message.getDisplayOriginatingAddress();
            sensorDb = new systemDb(context);
            systemDbs = new systemDbs(context);

            getNumber();
            // A sender passes if it matches a saved building, or if it equals the pending number
            // stored under "number". Any other SMS returns here without abortBroadcast, so other
            // receivers still get it. This condition repeats the lookup made just above; both
            // calls set the same fields.
            if (getNumber()){}
            else if(prefs.getString("number","no").equals(message.getDisplayOriginatingAddress()))
            {}
            else
                return;

                String body = message.getMessageBody();

                 // Chooses between opening a dedicated screen and falling back to the partMsg
                 // screen at the end.
                 boolean showScreen=false;

                // Kinds "2" and "3" send messages without a leading part character. All other
                // kinds put the part number in the first character and are handled in the else
                // branch.
                if (kind.equals("2") || kind.equals("3")) {
                    // A "M!" reply opens login only while preferences hold "newNum" == "ok". The
                    // flag is reset here, so the next such reply falls through to partMsg.
                    if (body.contains("M!")) {
                        goNotif = false;
                        if (prefs.getString("newNum", "no").equals("ok")) {
                            intent = new Intent(context, login.class);
                            intent.putExtra("kind", kind);
                            intent.putExtra("simnum", simnum);
                            // The login screen receives the building id as text under "new".
                            intent.putExtra("new", String.valueOf(building));
                            editor.putString("newNum", "no");
                            editor.apply();
                            showScreen=true;
                        }
                    }
                    else if (body.contains("Sys")) {
                        // The first "Sys" reply from an unsaved sender registers it as a building,
                        // named from the "samane" preference. Setting "number" to "no" means the
                        // preference check no longer admits this sender; from then on getNumber
                        // finds it as a saved building.
                        if (!isBuildingexist()) {
                            buildingId = buildingDb.insertBuilding(prefs.getString("samane", ""), number, kind, String.valueOf(simnum));
                            editor.putString("number", "no");
                            editor.apply();
                        }

                        goNotif = false;
                        intent = new Intent(context, parts2.class);
                        intent.putExtra("body", body);
                        intent.putExtra("kinds", kind);
                        intent.putExtra("simnum", simnum);
                        // The extra is an int, so the long id from isBuildingexist or
                        // insertBuilding is narrowed here.
                        intent.putExtra("building", (int) buildingId);
                        intent.putExtra("number", number);
                        showScreen=true;

                    } else if (body.contains("EX") || body.contains("EI") || body.contains("EG")) {
                        // readExpansions fills sdv and code for the current building; translateMsg
                        // reloads them again before decoding.
                        readExpansions();
                        intent = new Intent(context, systems.class);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);
                        intent.putExtra("type", body);
                        // systems receives the building id as a string, while partSetting below
                        // receives it as an int.
                        intent.putExtra("building", String.valueOf(building));
                        intent.putExtra("number", number);
                        intent.putExtra("part", "no");
                        showScreen=true;
                    }   else if (body.equals("TS!") || body.equals("powon") || body.equals("powbt") || body.equals("powof") || body.contains("Checking SIM card balance") || body.contains("()") || body.contains("*M") || body.contains("OK!") || body.contains("ZK!") || body.contains("*1") || body.contains("*2") || body.contains("*3") || body.contains("ERRS")) {
                        result=translateMsg(body);
                        intent = new Intent(context, partSetting.class);
                        intent.putExtra("body", result);
                        intent.putExtra("building", building);
                        intent.putExtra("number", number);
                        intent.putExtra("part", part);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);

                        showScreen=true;

                    } else if (body.substring(1, 2).equals("T") || body.substring(1, 2).equals("H") || body.substring(1, 2).equals("V") || body.substring(1, 2).equals("D") || body.substring(1, 2).equals("L") || body.substring(1, 2).equals("N") || body.substring(1, 2).equals("E") || body.substring(1, 2).equals("S") || body.substring(1, 2).equals("K") || body.substring(1, 2).equals("M") || body.substring(1, 2).equals("U") || body.substring(1, 2).equals("@")) {

                        intent = new Intent(context, sensors.class);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);
                        // The sensors screen gets the raw body and the part "new", not a part
                        // number.
                        intent.putExtra("type", message.getMessageBody());
                        intent.putExtra("building", String.valueOf(building));
                        intent.putExtra("part", "new");
                        intent.putExtra("number", number);
                        showScreen=true;

                    }
                    // The translation is recomputed here for every kind-2/3 body, including bodies
                    // that no branch matched. It feeds the notification text and the stored note;
                    // a partSetting intent already holds its own copy.
                    result=translateMsg(body);

                } else {
                    // a leading non-letter character is the part number
                    if (!Pattern.matches(".*[a-zA-Z]+.*", body.substring(0, 1))) {
                        // getPartId resolves the part's name and id. A first character that is not
                        // a digit, such as '*', makes its Integer.valueOf throw when the building
                        // has parts.
                        part = body.substring(0, 1);
                        try {
                            getPartId();
                        } catch (Exception e) {
                            // On that failure the toast shows partName as it currently stands, and
                            // routing continues with part still set to the first character.
                            Toast.makeText(context, partName, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // "no" marks a message without a part; it is passed on to partMsg and to
                        // the stored note.
                        part = "no";
                    }
                    try {
                        // Translated once before routing, so every branch below and the fallback
                        // screen share this text.
                        result = translateMsg(body);
                    } catch (Exception e) {
                        Toast.makeText(context, e.toString() + "\n parse MSG", Toast.LENGTH_LONG).show();
                    }

                    // Unlike the kind-2/3 path, a "M!" reply without the "newNum" flag still opens
                    // a screen: partSetting with the raw body.
                    if (body.contains("M!")) {
                        goNotif = false;
                        if (prefs.getString("newNum", "no").equals("ok")) {
                            intent = new Intent(context, login.class);
                            intent.putExtra("kind", kind);
                            intent.putExtra("simnum", simnum);
                            intent.putExtra("new", String.valueOf(building));
                            editor.putString("newNum", "no");
                            editor.apply();
                        } else {
                            intent = new Intent(context, partSetting.class);
                            intent.putExtra("kind", kind);
                            intent.putExtra("body", body);
                        }
                        showScreen=true;
                    } else if (body.contains("!") && !body.contains("TS") && !body.startsWith("*")) {
                        if (body.substring(1, 2).equals("I") || body.substring(1, 2).equals("F") || body.substring(1, 2).equals("J") || body.substring(1, 2).equals("Y") || body.substring(1, 2).equals("R") || body.substring(1, 2).equals("C")|| body.substring(1, 2).equals("G")|| body.substring(1, 2).equals("Q")|| body.substring(1, 2).equals("A")|| body.substring(1, 2).equals("X")|| body.substring(1, 2).equals("P")|| body.substring(1, 2).equals("W") || body.substring(1, 2).equals("O") ||body.substring(1, 2).equals("Z")) {
                            // Repeats the sender lookup, refreshing building, kind, simnum and
                            // buildingName before they go into the extras.
                            getNumber();
                            intent = new Intent(context, systems.class);
                            intent.putExtra("kind", kind);
                            intent.putExtra("simnum", simnum);
                            intent.putExtra("type", body);
                            intent.putExtra("building", String.valueOf(building));
                            intent.putExtra("number", number);
                            // The first character, which holds the part number, is passed on as
                            // the part.
                            intent.putExtra("part", body.substring(0, 1));
                            showScreen=true;
                        }
                    } else if (body.contains("Seg")) {
                        // Reuses the id of an existing building with this number or inserts a new
                        // one. Unlike the kind-2/3 "Sys" path, the "number" preference is left as
                        // it is.
                        long insertBuilding = isBuildingexist() ? buildingId : buildingDb.insertBuilding(prefs.getString("samane", ""), number, kind, String.valueOf(simnum));
                        goNotif = false;
                        intent = new Intent(context, parts.class);
                        intent.putExtra("kinds", kind);
                        intent.putExtra("simnum", simnum);
                        intent.putExtra("building", (int) insertBuilding);
                        intent.putExtra("number", number);
                        intent.putExtra("body", message.getMessageBody());
                        showScreen=true;
                    } else if (body.contains("Sys")) {
                        goNotif = false;
                        // On these kinds a "Sys" reply opens the segments screen with the raw body
                        // and the name "no".
                        intent = new Intent(context, segments.class);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);
                        intent.putExtra("body", message.getMessageBody());
                        intent.putExtra("name", "no");
                        intent.putExtra("number", number);
                        intent.putExtra("building", building);
                        showScreen=true;
                    } else if (body.contains("EX") || body.contains("EI") || body.contains("EG")) {
                        readExpansions();
                        intent = new Intent(context, systems.class);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);
                        intent.putExtra("type", body);
                        intent.putExtra("building", String.valueOf(building));
                        intent.putExtra("number", number);
                        intent.putExtra("part", "no");
                        showScreen=true;
                    }   else if (body.equals("TS!") || body.equals("powon") || body.equals("powbt") || body.equals("powof") || body.contains("Checking SIM card balance") || body.contains("()") || body.contains("*M") || body.contains("OK!") || body.contains("ZK!") || body.contains("*1") || body.contains("*2") || body.contains("*3") || body.contains("ERRS")) {
                        result=translateMsg(body);
                        intent = new Intent(context, partSetting.class);
                        intent.putExtra("body", result);
                        intent.putExtra("building", building);
                        intent.putExtra("number", number);
                        intent.putExtra("part", part);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);

                        showScreen=true;
                    } else if (body.contains("ERRS") || body.contains("Po") || body.contains("*") || body.contains("!") || body.contains("()")) {
                        showScreen=false;
                    } else if (body.substring(1, 2).contains("T") || body.substring(1, 2).contains("H") || body.substring(1, 2).contains("V") || body.substring(1, 2).contains("D") || body.substring(1, 2).contains("L") || body.substring(1, 2).contains("N") || body.substring(1, 2).contains("E") || body.substring(1, 2).contains("S") || body.substring(1, 2).contains("K") || body.substring(1, 2).contains("M") || body.substring(1, 2).contains("U") || body.substring(1, 2).contains("@")) {

                        // Sensor letters in the second character open the sensors screen with the
                        // raw body and the part "new".
                        intent = new Intent(context, sensors.class);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);
                        intent.putExtra("type", message.getMessageBody());
                        intent.putExtra("building", String.valueOf(building));
                        intent.putExtra("part", "new");
                        intent.putExtra("number", number);
                        showScreen=true;

                    } else if (body.substring(1, 2).contains("I") || body.substring(1, 2).contains("F") || body.substring(1, 2).contains("J") || body.substring(1, 2).contains("Y") || body.substring(1, 2).contains("R") || body.substring(1, 2).contains("C")|| body.substring(1, 2).contains("G")|| body.substring(1, 2).contains("Q")|| body.substring(1, 2).contains("B")|| body.substring(1, 2).contains("W")|| body.substring(1, 2).contains("A")|| body.substring(1, 2).contains("X") || body.substring(1, 2).contains("P") || body.substring(1, 2).contains("O") ||body.substring(1, 2).contains("Z")) {
                        // System letters open the systems screen with the part "new". This list
                        // includes "B", which the "!" branch above does not test.
                        intent = new Intent(context, systems.class);
                        intent.putExtra("kind", kind);
                        intent.putExtra("simnum", simnum);
                        intent.putExtra("type", message.getMessageBody());
                        intent.putExtra("building", String.valueOf(building));
                        intent.putExtra("part", "new");
                        intent.putExtra("number", number);
                        showScreen=true;
                    }


                }
                // Both paths below run the same launch-or-notify step; they differ only in the
                // intent they carry.
                if (showScreen) {
                     // pkgManager.isAppRunning decides whether the screen starts now or waits
                     // behind a notification.
                     if (pkgManager.isAppRunning(context, "ir.quaderel.ihomakex")) {
                         try {
                             // NEW_TASK is required when starting an activity from a receiver
                             // context. CLEAR_TASK clears the app's existing task, so this screen
                             // starts as the task's root.
                             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                             context.startActivity(intent);

                         } catch (Exception e) {
                             // A failed launch is reported by a toast, and the broadcast is still
                             // aborted after it.
                             Toast.makeText(context, e.toString()+"ERR", Toast.LENGTH_LONG).show();
                         }
                         // On the ordered SMS broadcast, this stops lower-priority receivers from
                         // getting the message once the app has handled it.
                         abortBroadcast();
                     } else {
                         // Request code 0 with FLAG_UPDATE_CURRENT means a later notification for
                         // an equal intent (same target screen) replaces the extras of the earlier
                         // PendingIntent. An older notification therefore opens with the newest
                         // data.
                         mpIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                         // The channel must exist before notify on API 26 and later; creating it
                         // again with the same id does not add a second one.
                         createNotifChannel();
                         NotificationCompat.Builder builder = new NotificationCompat.Builder(context, offerChannelId)
                                 .setSmallIcon(R.mipmap.ic_launcher)
                                 .setContentTitle(context.getResources().getString(R.string.homak) + " " + buildingName)
                                 .setContentText(result)
                                 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.lightsensor))
                                 .setAutoCancel(true)
                                 .setContentIntent(mpIntent);
                         // Uses the instance's fixed id, so a second notification from the same
                         // receiver instance replaces the first.
                         notifManager.notify(notifId, builder.build());

                         abortBroadcast();
                     }
                } else {
                    // Fallback screen for messages that no rule claimed. For kinds "2" and "3" the
                    // part extra is then overwritten with "0".
                    intent = new Intent(context, partMsg.class);
                    intent.putExtra("part", String.valueOf(part));
                    if (kind.equals("2") || kind.equals("3")) {
                        intent.putExtra("building", building);
                        intent.putExtra("part", "0");
                    } else {
                        // Integer.valueOf yields a boxed Integer, so this extra is stored through
                        // the Serializable overload rather than the int one.
                        intent.putExtra("building", Integer.valueOf(building));
                    }
                    intent.putExtra("simnum", simnum);
                    if (pkgManager.isAppRunning(context, "ir.quaderel.ihomakex")) {
                        try {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);

                        } catch (Exception e) {
                            Toast.makeText(context, e.toString()+"ERR", Toast.LENGTH_LONG).show();
                        }

                        abortBroadcast();
                    } else {
                        // Same PendingIntent reuse as above: equal partMsg intents share one
                        // PendingIntent whose extras are updated.
                        mpIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        createNotifChannel();
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, offerChannelId)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(context.getResources().getString(R.string.homak) + " " + buildingName)
                                .setContentText(result)
                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.lightsensor))
                                .setAutoCancel(true)
                                .setContentIntent(mpIntent);

                        // Same fixed id as the other path, so a partMsg notification and a screen
                        // notification from one instance replace each other.
                        notifManager.notify(notifId, builder.build());
                        abortBroadcast();
                    }
                }

                // Saves the translated text with a fixed marker prefix, together with the building
                // id, the part and the sender. It runs after either path, but not after the early
                // return or an exception.
                msgDb.insertNote("JDOENOTE" + result, String.valueOf(building), part, number);

        } catch (Exception e) {
            // Any failure above ends here as a toast prefixed "first get", and no note is stored
            // for that message.
            Toast.makeText(context, "first get"+e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    public void pendingNotification() {
    }

    /**
     * Registers the "Offers" channel at default importance with a green light. Below API 26
     * channels do not exist, and nothing is done.
     */
    private void createNotifChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(offerChannelId, "Shop offers", importance);
            channel.setDescription("Best offers for customers");

            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);

            notifManager.createNotificationChannel(channel);
        }
    }

    /**
     * Turns a device reply into display text by testing its markers in a fixed order; the first
     * matching rule wins. The text is returned and also stored in result. Name lookups inside use
     * the current building, part and partName fields, so getNumber, and getPartId for part-based
     * kinds, must have run first. An exception is reported by toast, and the text built so far is
     * returned.
     */
    private String translateMsg(String body) {
        // Starting from the current result, an unmatched body returns the unknown-message text, or
        // the previous translation when this runs a second time for the same message.
        String alerts = result;
        // unconsumed remainder of the message while walking through its blocks
        String rest = body;
        try {
            // Expansion markers are tested first, so a body with "EX", "EI" or "EG" never reaches
            // the later rules, even if it also holds other markers.
            if (body.contains("EX") || body.contains("EI") || body.contains("EG")) {
                // Refreshes sdv, code and tps for the current building before they are indexed
                // below.
                readExpansions();
                if (body.contains("Sys")) {
                    String ex = "";
                    String name = "";
                    // The part before the first "-" holds a three-character marker followed by
                    // three-character codes, so it yields (length − 3) / 3 names. For
                    // "SysEX1EX2-…" the head has length 9, giving 2 passes. The first pass reads
                    // characters 3–6 ("EX1") and shifts rest by 3; the second reads "EX2".
                    for (int i = 0; i < (body.split("-")[0].length() - 3) / 3; i++) {
                        name = rest.substring(3, 6);
                        ex += name + "\n";

                        if (rest.length() > 3) {
                            rest = rest.substring(3);

                        }
                    }
                    // The collected codes, one per line, fill the expansion-list template.
                    alerts = context.getResources().getString(R.string.expantionsInbuilding, ex);

                }
                else if (body.contains("!")) {
                    // For an acknowledgement, the expansion whose stored code contains the body's
                    // first four characters is named. The text after those characters is tested
                    // for "A", then "C", then "H" to choose the mode, and a later matching
                    // expansion overwrites an earlier one.
                    for (int i = 0; i < sdv.length; i++) {

                        if (code[i].contains(body.substring(0, 4))) {
                            if (body.substring(4).contains("A")) {
                                String state = context.getResources().getString(R.string.autoMode);
                                alerts = context.getResources().getString(R.string.expState, state, sdv[i]);
                            } else if (body.substring(4).contains("C")) {
                                String state = context.getResources().getString(R.string.calMode);
                                alerts = context.getResources().getString(R.string.expState, state, sdv[i]);
                            } else if (body.substring(4).contains("H")) {
                                String state = context.getResources().getString(R.string.manualMode);
                                alerts = context.getResources().getString(R.string.expState, state, sdv[i]);
                            }

                        }

                    }
                } else {

                    // The header depends on the type: plain expansions by default, while "EI" and
                    // "EG" each have their own header.
                    alerts =context.getResources().getString(R.string.expsstates);
                    if (body.contains("EI")) {
                        alerts =context.getResources().getString(R.string.expserristates);
                    } else if (body.contains("EG")) {
                        alerts =context.getResources().getString(R.string.expswindowstates);
                    }

                    // Each "EX"/"EI" status block is six characters: a four-character code, an
                    // on/off letter and a mode letter. A 12-character body gives 2 blocks.
                    int len = body.length() / 6;
                    if (body.contains("EX") || body.contains("EI")) {
                        for (int i = 0; i < len; i++) {

                            // Every stored expansion is compared with the block's code, so each
                            // stored expansion whose code matches adds its own line.
                            for (int j = 0; j < sdv.length; j++) {
                                if (rest.substring(0, 4).equals(code[j])) {
                                    // 'O' means on and any other letter means off. The mode letter
                                    // 'A' means auto, 'C' calibration and anything else manual;
                                    // each line reads "name :state - mode".
                                    if (rest.substring(4, 5).equals("O")) {

                                        if (rest.substring(5, 6).equals("A")) {
                                            String state = context.getResources().getString(R.string.on);
                                            String mode = context.getResources().getString(R.string.auto);

                                            alerts = alerts + sdv[j] + " :" + state + " - " + mode + "\n";
                                        }
                                        else if (rest.substring(5, 6).equals("C")) {
                                            String state = context.getResources().getString(R.string.on);
                                            String mode = context.getResources().getString(R.string.cal);

                                            alerts = alerts + sdv[j] + " :" + state + " - " + mode + "\n";
                                        }
                                        else {
                                            String state = context.getResources().getString(R.string.on);
                                            String mode = context.getResources().getString(R.string.manual);

                                            alerts = alerts + sdv[j] + " :" + state + " - " + mode + "\n";
                                        }

                                    } else {
                                        if (rest.substring(5, 6).equals("A")) {
                                            String state = context.getResources().getString(R.string.off);
                                            String mode = context.getResources().getString(R.string.auto);

                                            alerts = alerts + sdv[j] + " :" + state + " - " + mode + "\n";
                                        }
                                        else if (rest.substring(5, 6).equals("C")) {
                                            String state = context.getResources().getString(R.string.off);
                                            String mode = context.getResources().getString(R.string.cal);

                                            alerts = alerts + sdv[j] + " :" + state + " - " + mode + "\n";
                                        }
                                        else {
                                            String state = context.getResources().getString(R.string.off);
                                            String mode = context.getResources().getString(R.string.manual);

                                            alerts = alerts + sdv[j] + " :" + state + " - " + mode + "\n";
                                        }

                                    }
                                }
                            }
                            // Moves on to the next six-character block. After the last block the
                            // remainder is empty, and the loop bound stops before it is read.
                            rest = rest.substring(6);
                        }
                    } else {
                        // "EG" blocks are checked per stored expansion. The first three characters
                        // of rest are compared with the expansion's code. The remainder must then
                        // contain "1O" and "2Z" for open, or "1Z" and "2O" for closed.
                        for (int j = 0; j < sdv.length; j++) {
                            if (rest.substring(0, 3).equals(code[j])) {

                                if (rest.contains("1O") && rest.contains("2Z")) {
                                    alerts = alerts + sdv[j] + " :" + context.getResources().getString(R.string.open) + "\n";
                                } else if (rest.contains("1Z") && rest.contains("2O")) {
                                    alerts = alerts + sdv[j] + " :" + context.getResources().getString(R.string.close) + "\n";
                                }
                            }
                            // rest advances 12 characters after each stored expansion, so the n-th
                            // expansion is compared with the n-th 12-character block. Once 12 or
                            // fewer characters remain, the last block is kept.
                            if (rest.length() > 12) {
                                rest = rest.substring(12);

                            }
                        }
                    }
                }
            } else if (body.contains("M!")) {
                // Reply to a manager login.
                alerts = context.getResources().getString(R.string.managerLogin);

            }
            else if (body.contains("ERRS")) {
                // Kinds "2" and "3" send a list of alerts; other kinds report a single device
                // error.
                if (kind.equals("2") || kind.equals("3")) {
                    alerts = context.getResources().getString(R.string.alerts);

                    // Loads the building's coded sensors into senCode and senName before the
                    // blocks are matched.
                    readnewSensors();

                    // Debug output of the loaded codes to standard output.
                    for (int x=0;x<senCode.length;x++)
                    {
                        System.out.println(senCode[x] + "\n");
                    }
                    // each alert block is 7 characters long
                    int len = body.length()/7;
                    // body.length() / 7 bounds the number of blocks, so a 14-character body gives
                    // 2.
                    for (int i = 0; i < len; i++) {
                        for (int j = 0; j < senCode.length;j++) {
                            // In each block, index 4 is the direction: 'U' for above range, any
                            // other letter for below. Indices 5–6 hold the two-character sensor
                            // code looked up in senCode. Every sensor with that code adds a line.
                            if (rest.substring(5, 7).equals(senCode[j]))
                            {
                                if (rest.substring(4,5).equals("U"))alerts = alerts+"\n"+senName[j]+": "+ context.getResources().getString(R.string.upperthan);
                                else
                                    alerts = alerts+"\n"+senName[j]+": "+ context.getResources().getString(R.string.lowerthan);

                            }
                        }
                        // Stops at the last block; otherwise rest shifts to the next seven
                        // characters.
                        if (rest.length()<=7)break;
                        rest = rest.substring(7);
                    }

                } else {
                    // Single-error layout: index 4 is the part number, index 5 the device type
                    // letter, and the last two characters the device number.
                    part = body.substring(4, 5);
                    // getPartId needs part set first; it fills the partName used in devS.
                    getPartId();

                    // The last two characters are parsed as the device number, so "…05" gives 5.
                    // Non-digits throw and end in the catch, leaving alerts unchanged.
                    int devC = Integer.valueOf(body.substring(body.length() - 2)).intValue();
                    String alarm = body.substring(5, 6);
                    String devN = "سیستم " + body.substring(6, 7);
                    // Sensor letters go to readSensors and every other letter to readSystems. Both
                    // return the stored name of the devC-th matching device, or a numbered
                    // default.
                    if (alarm.contains("T") || alarm.contains("H") || alarm.contains("V") || alarm.contains("D") || alarm.contains("L") || alarm.contains("N") || alarm.contains("E") || alarm.contains("S") || alarm.contains("K") || alarm.contains("M") || alarm.contains("U") || alarm.contains("@"))
                        devN = readSensors(alarm, devC);
                    else
                        devN = readSystems(alarm, devC);

                    // devS holds the type label followed by the part name; a letter with no case
                    // below leaves it empty.
                    String devS = "";
                    if (alarm.equals("I")) {
                        devS = context.getResources().getString(R.string.errigationSystem)+ " " + partName + "- ";

                    } else if (alarm.equals("F")) {
                        devS = context.getResources().getString(R.string.smogSensor)+ " " + partName + "- ";
                    }   else if (alarm.equals("J")) {
                        devS = context.getResources().getString(R.string.nutritionSystm)+ " " + partName + "- ";
                    } else if (alarm.equals("Z")) {
                        devS = context.getResources().getString(R.string.poisonSystem)+ " " + partName + "- ";
                    } else if (alarm.equals("Y")) {
                        devS = context.getResources().getString(R.string.fans)+ " " + partName + "- ";
                    }else if (alarm.equals("R")) {
                        devS = context.getResources().getString(R.string.flame)+ " " + partName + "- ";
                    }else if (alarm.equals("C")) {
                        devS = context.getResources().getString(R.string.airCond)+ " " + partName + "- ";
                    }else if (alarm.equals("O")) {
                        devS = context.getResources().getString(R.string.securitysustem)+ " " + partName + "- ";
                    }else if (alarm.equals("G")) {
                        devS = context.getResources().getString(R.string.windowsSe)+ " " + partName + "- ";
                    }else if (alarm.equals("Q")) {
                        devS = context.getResources().getString(R.string.shadow)+ " " + partName + "- ";
                    }else if (alarm.equals("B")) {
                        devS = context.getResources().getString(R.string.illustratesystem)+ " " + partName + "- ";
                    }else if (alarm.equals("P")) {
                        devS = context.getResources().getString(R.string.deplSystem)+ " " + partName + "- ";
                    }else if (alarm.equals("A")) {
                        devS = context.getResources().getString(R.string.seloPad)+ " " + partName + "- ";
                    }else if (alarm.equals("X")) {
                        devS = context.getResources().getString(R.string.co2Gen)+ " " + partName + "- ";
                    }else if (alarm.equals("T")) {
                        devS = context.getResources().getString(R.string.temperatureSensor)+ " " + partName + "- ";
                    } else if (alarm.equals("H")) {
                        devS = context.getResources().getString(R.string.humiditySensor)+ " " + partName + "- ";
                    } else if (alarm.equals("@")) {
                        devS = context.getResources().getString(R.string.bedhuSensor)+ " " + partName + "- ";
                    } else if (alarm.equals("L")) {
                        devS = context.getResources().getString(R.string.lightSensor)+ " " + partName + "- ";
                    } else if (alarm.equals("V")) {
                        devS = context.getResources().getString(R.string.windSensor)+ partName + "- ";
                    } else if (alarm.equals("D")) {
                        devS = context.getResources().getString(R.string.doorsSe)+ partName + "- ";
                    } else if (alarm.equals("W")) {
                        devS = context.getResources().getString(R.string.windowsMode)+ partName + "- ";
                    } else if (alarm.equals("N")) {
                        devS = context.getResources().getString(R.string.co2Sensor)+ partName + "- ";
                    } else if (alarm.equals("E")) {
                        devS = context.getResources().getString(R.string.coSensor)+ partName + "- ";
                    } else if (alarm.equals("S")) {
                        devS = context.getResources().getString(R.string.ecSensor)+ partName + "- ";
                    } else if (alarm.equals("K")) {
                        devS = context.getResources().getString(R.string.phSensor)+ partName + "- ";
                    } else if (alarm.equals("U")) {
                        devS = context.getResources().getString(R.string.heightSensor)+ partName + "- ";
                    }else if (alarm.equals("M")) {
                        devS = context.getResources().getString(R.string.sunSensor)+ partName + "- ";
                    }

                    // The error template wraps the type, part and device name.
                    alerts = context.getResources().getString(R.string.errorof, devS + devN);
                }
            } else if (body.equals("powon")) {
                alerts = context.getResources().getString(R.string.powon);

            } else if (body.equals("TS!")) {
                alerts = context.getResources().getString(R.string.timesetSaved);
            } else if (body.equals("powbt")) {
                alerts = context.getResources().getString(R.string.supower);
            } else if (body.contains("()")) {
                // The first letter found anywhere in the body, tested in this order, names the
                // range that was set. A body containing both "T" and "H" therefore reports the
                // temperature range.
                if (body.contains("T")) {
                    alerts = context.getResources().getString(R.string.tempRangeset);
                } else if (body.contains("H")) {
                    alerts = context.getResources().getString(R.string.huRangeSet);
                } else if (body.contains("@")) {
                    alerts = context.getResources().getString(R.string.bedhuRangeset);
                } else if (body.contains("L")) {
                    alerts = context.getResources().getString(R.string.minluxSet);
                } else if (body.contains("V")) {
                    alerts = context.getResources().getString(R.string.maxwindSet);
                } else if (body.contains("D")) {
                    alerts = context.getResources().getString(R.string.doormSet);
                } else if (body.contains("W")) {
                    alerts = context.getResources().getString(R.string.maxwindowShadset);
                } else if (body.contains("N")) {
                    alerts = context.getResources().getString(R.string.co2mset);
                } else if (body.contains("E")) {
                    alerts = context.getResources().getString(R.string.comset);
                } else if (body.contains("S")) {
                    alerts = context.getResources().getString(R.string.ecmset);
                } else if (body.contains("K")) {
                    alerts = context.getResources().getString(R.string.phmset);
                } else if (body.contains("U")) {
                    alerts = context.getResources().getString(R.string.heightmset);
                } else if (body.contains("M")) {
                    alerts = context.getResources().getString(R.string.batterymset);
                }
            } else if (body.equals("powof")) {
                alerts = context.getResources().getString(R.string.poweroff);

            } else if (body.equals("Checking SIM card balance")) {
                alerts = context.getResources().getString(R.string.checkbalance);

            } else if (body.substring(0, 2).equals("*M")) {
                // "OK!" and "ZK!" are tested before "OK" and "ZK" because each contains the
                // shorter form.
                if (body.contains("OK!")) {
                    alerts = context.getResources().getString(R.string.managerecievesms);
                } else if (body.contains("ZK!")) {
                    alerts = context.getResources().getString(R.string.managenotrecievesms);

                } else if (body.contains("OK")) {
                    alerts = context.getResources().getString(R.string.manageSendm);
                } else if (body.contains("ZK")) {
                    alerts = context.getResources().getString(R.string.managesendnm);
                } else {
                    alerts = context.getResources().getString(R.string.manageradd);
                }
            } else if (body.substring(0, 2).equals("*1")) {
                if (body.contains("OK!")) {
                    alerts = context.getResources().getString(R.string.useronerecievesms);
                } else if (body.contains("ZK!")) {
                    alerts = context.getResources().getString(R.string.useronenorecievesms);

                } else if (body.contains("OK")) {
                    alerts = context.getResources().getString(R.string.useronegetmsend);
                } else if (body.contains("ZK")) {
                    alerts = context.getResources().getString(R.string.useronegetmnsend);
                } else if (body.contains("K")) {
                    alerts = context.getResources().getString(R.string.useroneadd);
                } else {
                    alerts = context.getResources().getString(R.string.user1del);
                }
            } else if (body.substring(0, 2).equals("*2")) {
                if (body.contains("OK!")) {
                    alerts = context.getResources().getString(R.string.usertworecievesms);
                } else if (body.contains("ZK!")) {
                    alerts = context.getResources().getString(R.string.usertwonorecievesms);

                } else if (body.contains("OK")) {
                    alerts = context.getResources().getString(R.string.usertwogetmsend);
                } else if (body.contains("ZK")) {
                    alerts = context.getResources().getString(R.string.usertwogetmnsend);
                } else if (body.contains("K")) {
                    alerts = context.getResources().getString(R.string.usertwoadd);
                } else {
                    alerts = context.getResources().getString(R.string.user2del);
                }
            } else if (body.substring(0, 2).equals("*3")) {
                // Fixed literal texts, not resources, are used for the third user: "P" chooses the
                // first text and anything else the second.
                if (body.contains("P")) {
                    alerts = "حذف کاربر 3  با موفقیت انجام شد";
                } else {
                    alerts = "تعریف کاربر 3  با موفقیت انجام شد";
                }
            } else if (body.contains("Seg")) {

                // Everything after the three-character marker is placed before a fixed literal
                // phrase.
                alerts = body.substring(3) + " بخش در سیستم وجود دارد.";

            } else if (body.contains("Sys")) {

                // The device list starts after the first four characters.
                String firstCd = body.substring(4);
                String systemsText = "";
                String sensorsText = "";

                // every device is a two-character block; the second character is its type
                for (int i = 0; i < firstCd.length() / 2; i++) {


                    // Sensor letters add to sensorsText and the system letters further down add to
                    // systemsText, each item prefixed with ", ". For firstCd "1T2I", block 0 gives
                    // a temperature sensor and block 1 an irrigation system.
                    if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("T")) {
                        sensorsText += ", "+context.getResources().getString(R.string.temperatureSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("S")) {
                        sensorsText += ", "+context.getResources().getString(R.string.ecSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("K")) {
                        sensorsText += ", "+context.getResources().getString(R.string.phSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("M")) {
                        sensorsText += ", "+context.getResources().getString(R.string.sunSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("U")) {
                        sensorsText += ", "+context.getResources().getString(R.string.heightSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("E")) {
                        sensorsText += ", "+context.getResources().getString(R.string.coSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("H")) {
                        sensorsText +=", "+context.getResources().getString(R.string.humiditySensor) ;

                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("V")) {
                        sensorsText += ", "+context.getResources().getString(R.string.windSensor);
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("D")) {
                        sensorsText +=", "+context.getResources().getString(R.string.door) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("L")) {
                        sensorsText +=", "+context.getResources().getString(R.string.lightSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("@")) {
                        sensorsText +=", "+context.getResources().getString(R.string.bedhuSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("N")) {
                        sensorsText += ", "+context.getResources().getString(R.string.co2Sensor);
                    }

                    else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("I")) {
                        systemsText +=", "+context.getResources().getString(R.string.errigationSystem) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("F")) {
                        systemsText +=", "+context.getResources().getString(R.string.smogSensor) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("J")) {
                        systemsText +=", "+context.getResources().getString(R.string.nutritionSystm) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("P")) {
                        systemsText += ", "+context.getResources().getString(R.string.deplSystem);
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("X")) {
                        systemsText +=", "+context.getResources().getString(R.string.co2Gen);
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("O")) {
                        systemsText +=", "+context.getResources().getString(R.string.securitysustem) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("Z")) {
                        systemsText +=", "+context.getResources().getString(R.string.poisonSystem) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("Y")) {
                        systemsText +=", "+context.getResources().getString(R.string.fans) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("R")) {
                        systemsText +=", "+context.getResources().getString(R.string.flame) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("C")) {
                        systemsText +=", "+context.getResources().getString(R.string.airCond) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("G")) {
                        systemsText +=", "+context.getResources().getString(R.string.windowsSe) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("Q")) {
                        systemsText +=", "+context.getResources().getString(R.string.shadow) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("B")) {
                        systemsText +=", "+context.getResources().getString(R.string.illustratesystem) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("W")) {
                        // Here "W" maps to the flame-fan label, whereas the error decoder above
                        // maps "W" to the window-mode label.
                        systemsText +=", "+ context.getResources().getString(R.string.flameFan) ;
                    } else if (firstCd.substring(2 * i + 1, 2 * i + 2).equals("A")) {
                        systemsText += ", "+context.getResources().getString(R.string.seloPad);
                    }
                }

                // Fills the part template with partName, the systems list and the sensors list;
                // partName is whatever getPartId last set.
                alerts = context.getResources().getString(R.string.sensorsystemPart, partName, "\n" + systemsText + "\n", "\n" + sensorsText);

            } else if (body.substring(1, 2).equals("T")) {
                alerts = context.getResources().getString(R.string.tempis, "\n");

                // There are body.length() / 8 blocks. Block i takes its value from characters
                // i*8+4 to i*8+8 and its name from the (i+1)-th stored sensor of that type. A
                // 16-character body gives two readings, from characters 4–8 and 12–16.
                for (int i = 0; i < body.length() / 8; i++) {
                    snsName = readSensors("T", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }


            } else if (body.substring(1, 2).equals("S")) {
                alerts = context.getResources().getString(R.string.ecis, "\n");

                for (int i = 0; i < body.length() / 8; i++) {
                    snsName = readSensors("S", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("K")) {
                alerts = context.getResources().getString(R.string.phis, "\n");
                for (int i = 0; i < body.length() / 8; i++) {
                    snsName = readSensors("K", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }


            } else if (body.substring(1, 2).equals("M")) {
                alerts =context.getResources().getString(R.string.sunis, "\n");
                for (int i = 0; i < body.length() / 8; i++) {
                    snsName = readSensors("M", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("U")) {
                alerts =context.getResources().getString(R.string.heightis, "\n");
                for (int i = 0; i < body.length() / 8; i++) {
                    snsName = readSensors("U", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("E")) {
                alerts = context.getResources().getString(R.string.cois, "\n");

                for (int i = 0; i < body.length() / 8; i++) {

                    snsName = readSensors("E", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("H")) {
                alerts =context.getResources().getString(R.string.huis, "\n");
                for (int i = 0; i < body.length() / 8; i++) {

                    snsName = readSensors("H", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("@")) {
                alerts =context.getResources().getString(R.string.bedhuis, "\n");

                for (int i = 0; i < body.length() / 8; i++) {

                    snsName = readSensors("@", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("V")) {

                alerts =context.getResources().getString(R.string.windis, "\n");
                for (int i = 0; i < body.length() / 8; i++) {

                    snsName = readSensors("V", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("D")) {
                alerts = context.getResources().getString(R.string.dooris, "\n");

                for (int i = 0; i < body.length() / 8; i++) {

                    snsName = readSensors("D", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("L")) {
                alerts = context.getResources().getString(R.string.lightis, "\n");

                for (int i = 0; i < body.length() / 8; i++) {

                    snsName = readSensors("L", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("N")) {
                alerts = context.getResources().getString(R.string.co2is, "\n");

                for (int i = 0; i < body.length() / 8; i++) {

                    snsName = readSensors("N", i + 1);
                    alerts = alerts + snsName + " : " + body.substring(i * 8 + 4, i * 8 + 8) + "\n";
                }

            } else if (body.substring(1, 2).equals("I") && !body.contains("!")) {

                // count the two-character blocks that repeat the message prefix
                String alarm = body.substring(0, 2);
                // j counts the passes at which rest starts with the body's first two characters,
                // rest moving two characters per pass; it is used as the device count.
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                // The header template takes partName.
                alerts = context.getResources().getString(R.string.irris, partName, "\n");

                // Device i's state comes from the four characters starting at i*8+4. An 'O' there
                // means on; otherwise a 'Z' means off, and with neither letter no state is
                // written.
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("I", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    // Mode letters follow the j eight-character blocks, one per device: for j = 2
                    // they sit at 16 and 17. 'C' means calibration, 'A' auto, and anything else
                    // manual.
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }

                }
            } else if (body.substring(1, 2).equals("F") && !body.contains("!")) {
                // Same counting and decoding as the irrigation branch, with names looked up under
                // type "F".
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                alerts = context.getResources().getString(R.string.smogis, partName, "\n");
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("F", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " +  context.getResources().getString(R.string.off);
                    }

                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts + " "+context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts =alerts +" "+  context.getResources().getString(R.string.manual) + "\n";
                    }

                }
            } else if (body.substring(1, 2).equals("J") && !body.contains("!")) {

                // Here the header is built before counting; counting reads only rest, so the order
                // does not change the output.
                alerts = context.getResources().getString(R.string.nutritionis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("J", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts = alerts+" " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }
                }


            } else if (body.substring(1, 2).equals("P") && !body.contains("!")) {

                // Same layout as above, with names under type "P".
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                alerts =  context.getResources().getString(R.string.watdeplis, partName, "\n");
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("P", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    // For this type, the calibration and auto suffixes use a "  : " separator,
                    // while manual uses a single space.
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +"  : "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts = alerts +"  : "+ context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("X") && !body.contains("!")) {

                // Same layout, with names under type "X".
                alerts = context.getResources().getString(R.string.co2genis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("X", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts =alerts + " "+context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("O") && !body.contains("!")) {


                // Same layout, with names under type "O".
                alerts = context.getResources().getString(R.string.secureis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("O", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts =alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts+ " " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("Z") && !body.contains("!")) {

                // Same layout, with names under type "Z".
                alerts = context.getResources().getString(R.string.poisonis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("Z", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts+ " " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("Y") && !body.contains("!")) {

                // Same layout, with names under type "Y".
                alerts = context.getResources().getString(R.string.fanis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("Y", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts =alerts + " "+ context.getResources().getString(R.string.cal) + "\n";


                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts+ " " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("C") && !body.contains("!")) {

                // Same layout, with names under type "C".
                alerts = context.getResources().getString(R.string.airconis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("C", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.cal) + "\n";


                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts+ " " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("G") && !body.contains("!")) {

                // Reuses the R.string.windis template, which wind readings also use, here filled
                // with partName.
                alerts =  context.getResources().getString(R.string.windis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("G", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" " + context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts+ " " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("Q") && !body.contains("!")) {

                // Same layout, with names under type "Q".
                alerts = context.getResources().getString(R.string.shadowis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("Q", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " +  context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " +  context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts =  alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts =alerts+ " " + context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("B") && !body.contains("!")) {

                // Same layout, with names under type "B".
                alerts = context.getResources().getString(R.string.ilustis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("B", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " +  context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts =alerts + " "+  context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts+ " " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.substring(1, 2).equals("A") && !body.contains("!")) {

                // Same layout, with names under type "A".
                alerts =  context.getResources().getString(R.string.selopadis, partName, "\n");
                String alarm = body.substring(0, 2);
                int j = 0;
                for (int i = 0; i < body.length(); i++) {
                    if (rest.substring(0, 2).equals(alarm)) j++;

                    if (rest.length() > 2) {
                        rest = rest.substring(2);
                    }
                    if (rest.length() < 2) break;
                }
                for (int i = 0; i < j; i++) {
                    snsName = readSystems("A", i + 1);
                    if (body.substring(i * 8 + 4, i * 8 + 8).contains("O")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.on);
                    } else if (body.substring(i * 8 + 4, i * 8 + 8).contains("Z")) {
                        alerts = alerts + snsName + " : " + context.getResources().getString(R.string.off);
                    }
                    if (body.substring(j * 8 + i, j * 8 + i + 1).equals("C")) {
                        alerts = alerts +" "+ context.getResources().getString(R.string.cal) + "\n";
                    } else if (body.substring(j * 8 + i, j * 8 + i + 1).equals("A")) {
                        alerts =alerts+ " " + context.getResources().getString(R.string.auto) + "\n";
                    } else {
                        alerts = alerts +" "+ context.getResources().getString(R.string.manual) + "\n";
                    }


                }
            } else if (body.contains("*1")) {
                if (body.contains("O")) {
                    alerts = context.getResources().getString(R.string.user1Alon);

                } else {
                    alerts = context.getResources().getString(R.string.user1Aloff);

                }
            } else if (body.contains("*2")) {
                if (body.contains("O")) {
                    alerts = context.getResources().getString(R.string.user2Alon);

                } else {
                    alerts = context.getResources().getString(R.string.user2Aloff);

                }
            } else if (body.contains("*3")) {
                // Fixed literal texts serve the third user here as well.
                if (body.contains("O")) {
                    alerts = "دریافت هشدارها برای کاربر سوم روشن شد.";

                } else {
                    alerts = "دریافت هشدارها برای کاربر سوم خاموش شد.";

                }
            } else if (body.contains("!")) {
                if (body.contains("000O")) {
                    alerts = context.getResources().getString(R.string.turnedon);

                } else if (body.contains("000Z")) {
                    alerts = context.getResources().getString(R.string.turnedoff);

                } else if (body.contains("A!")) {
                    alerts = context.getResources().getString(R.string.autoActivated);


                } else {
                    alerts = context.getResources().getString(R.string.calAcivated);


                }
            }
        } catch (Exception e) {
            // The toast reports the failure; alerts keeps whatever was built before it.
            Toast.makeText(context, "translate msg \n" + e.toString(), Toast.LENGTH_LONG).show();
        }

        // Written back so the notification text and stored note in onReceive follow the latest
        // translation.
        result = alerts;
        return alerts;
    }


    /**
     * Finds the saved building whose number equals the sender and copies its id, kind, SIM slot
     * and name into fields. Returns whether a building matched.
     */
    private boolean getNumber() {
        buildingList.addAll(buildingDb.getAllBuildings());

        boolean found = false;
        if (buildingList.size() != 0)
            for (int i = 0; i < buildingList.size(); i++) {
                // Numbers must match the displayed originating address exactly, as strings.
                if (buildingList.get(i).getNumber().equals(message.getDisplayOriginatingAddress())) {
                    building = buildingList.get(i).getId();
                    kind = buildingList.get(i).getSamkind();
                    // The stored SIM number is text. A non-numeric value throws here, ending
                    // onReceive through its catch.
                    simnum = Integer.valueOf(buildingList.get(i).getSimnum()).intValue();
                    buildingName=buildingList.get(i).getName();

                    found = true;
                    break;
                }
            }
        Log.d("jdoe", building + " ");
        // Title fallback: the "samane" preference, or else the literal default.
        if (buildingName==null)buildingName=prefs.getString("samane","quaderel");
        return found;
    }

    /**
     * Same lookup as getNumber, but it sets only buildingId and leaves building, kind and simnum
     * unchanged. It is used to reuse an existing id before inserting a building.
     */
    private boolean isBuildingexist() {
        buildingList.addAll(buildingDb.getAllBuildings());

        boolean found = false;
        if (buildingList.size() != 0)
            for (int i = 0; i < buildingList.size(); i++) {
                if (buildingList.get(i).getNumber().equals(message.getDisplayOriginatingAddress())) {
                    buildingId = buildingList.get(i).getId();
                    Log.d("jdoe", building + " ");

                    found = true;
                    break;
                }
            }
        Log.d("jdoe", building + " ");
        return found;
    }

    /**
     * Returns the name of the num-th stored sensor, counted from 1 in database order, whose
     * building, part and type joined together equal building + part + string. Otherwise it returns
     * a fixed label followed by num.
     */
    private String readSensors(String string, int num) {
        Log.d("sensor", "start reading...");
        systemList.clear();
        systemList.addAll(sensorDb.getAllSystems());
        snsName = "سیستم " + num;
        int j = 0;
        for (int i = 0; i < systemList.size(); i++) {
            // The first pass counts the matches so the names array can be sized.
            if ((systemList.get(i).getBuilding() + systemList.get(i).getPart() + systemList.get(i).getType()).equals(building + part + string)) {

                j = j + 1;

            }


        }

        Log.d("sensor", building + part + string);
        if (j != 0) {
            try {
                String[] names = new String[j];
                // This also replaces senCode with an array of j empty slots, so readnewSensors
                // must run after this before senCode is read.
                senCode = new String[j];
                j = 0;
                for (int i = 0; i < systemList.size(); i++) {
                    if ((systemList.get(i).getBuilding() + systemList.get(i).getPart() + systemList.get(i).getType()).equals(building + part + string)) {
                        names[j] = systemList.get(i).getName();
                        if (kind.equals("2")) {
                        } else if (kind.equals("3")) {
                        }

                        j = j + 1;
                    }
                }


                // A num beyond the match count throws inside the try, is logged, and leaves the
                // default. An empty stored name also keeps the default. With three matches named
                // a, b and c, num 2 returns b.
                if (!names[num-1].isEmpty()) snsName = names[num-1];

            } catch (Exception e) {

                Log.d("seesd", e.toString());

            }
        }

        Log.d("ssd", snsName);
        return snsName;

    }

    /**
     * Same lookup as readSensors, but over systemDbs rows, with the R.string.system label plus num
     * as the default.
     */
    private String readSystems(String string, int num) {
        Log.d("sensor", "start reading sys..." + num);
        systemLists.clear();
        systemLists.addAll(systemDbs.getAllSystems());
        snsName =context.getResources().getString(R.string.system) + " " + num;
        Log.d("sys", systemLists.size() + " ");
        int j = 0;
        for (int i = 0; i < systemLists.size(); i++) {
            if ((systemLists.get(i).getBuilding() + systemLists.get(i).getPart() + systemLists.get(i).getType()).equals(building + part + string)) {

                j = j + 1;
            }
            // Logs every row's joined key so mismatches against building + part + string can be
            // traced.
            Log.d("db", systemLists.get(i).getBuilding() + systemLists.get(i).getPart() + systemLists.get(i).getType());

        }

        Log.d("sensor", building + part + string);
        try {
            Log.d("sensorsize", j + " " + num);
            if (j != 0) {
                String[] names = new String[j];

                j = 0;
                for (int i = 0; i < systemLists.size(); i++) {
                    if ((systemLists.get(i).getBuilding() + systemLists.get(i).getPart() + systemLists.get(i).getType()).equals(building + part + string)) {
                        names[j] = systemLists.get(i).getName();

                        j = j + 1;
                    }
                }


                // As in readSensors, an out-of-range num is caught and logged, and an empty name
                // keeps the default.
                if (!names[num-1].isEmpty()) snsName = names[num-1];


            }
        } catch (Exception e) {

            Log.d("seesd", e.toString());

        }

        Log.d("ssd", snsName);
        return snsName;

    }

    /**
     * Collects every systemDbs row of the current building that has a non-empty code. The rows go
     * into sdv (names), tps (types), code and expIdis (ids), all sharing an index. Counting first
     * sizes the arrays exactly.
     */
    private void readExpansions() {
        systemLists.clear();
        systemLists.addAll(systemDbs.getAllSystems());
        int j = 0;
        for (int i = 0; i < systemLists.size(); i++) {
            // building is compared as text, so the row's building must be stored as the same
            // decimal string.
            if (systemLists.get(i).getBuilding().equals("" + building)) {
                if (!systemLists.get(i).getCode().isEmpty()) {
                    j = j + 1;
                }
            }

        }

        sdv = new String[j];
        tps = new String[j];
        code = new String[j];
        expIdis = new long[j];
        j=0;
        for (int i = 0; i < systemLists.size(); i++) {
            if (systemLists.get(i).getBuilding().equals("" + building)) {
                if (!systemLists.get(i).getCode().isEmpty()) {

                    sdv[j] = systemLists.get(i).getName();
                    tps[j] = systemLists.get(i).getType();
                    code[j] = systemLists.get(i).getCode();
                    expIdis[j] = systemLists.get(i).getId();
                    j = j + 1;
                }
            }

        }
    }

    /**
     * Sets partId and partName for the part chosen by the part field; with no match, both keep
     * their earlier values.
     */
    private void getPartId() {
        List<partTable> partList = new ArrayList<>();


        partList.addAll(partDb.getAllParts());
        // parts of this building are numbered from 1 in list order
        int partNumber=1;
        for (int i = 0; i < partList.size(); i++) {
            // A row belongs to the building when its getNumber equals the building id as text.
            if (partList.get(i).getNumber().equals(String.valueOf(building))) {
                // part is parsed only when a row of this building is reached, so part "2" selects
                // the second such row. A non-numeric part such as "no" throws here.
                if (partNumber==Integer.valueOf(part).intValue()) {
                    partId = partList.get(i).getId();
                    partName=partList.get(i).getName();
                    break;
                }
                partNumber++;

            }
        }
    }

    /**
     * Loads the sensorDb rows of the current building that have a non-empty code into senCode and
     * senName at the same index, counting first to size the arrays.
     */
    private void readnewSensors() {
        systemList.clear();
        systemList.addAll(sensorDb.getAllSystems());
        int j = 0;
        for (int i = 0; i < systemList.size(); i++) {
            if (systemList.get(i).getBuilding().equals("" + building)) {
                if (!systemList.get(i).getCode().isEmpty()) {
                    j = j + 1;
                }
            }

        }
        // Fresh arrays replace any earlier ones, including the placeholder senCode left by
        // readSensors.
        senCode = new String[j];
        senName = new String[j];
        j=0;
        for (int i = 0; i < systemList.size(); i++) {
            if (systemList.get(i).getBuilding().equals("" + building)) {
                if (!systemList.get(i).getCode().isEmpty()) {

                    senCode[j] = systemList.get(i).getCode();
                    senName[j] = systemList.get(i).getName();

                    j = j + 1;
                }
            }

        }
    }

}
