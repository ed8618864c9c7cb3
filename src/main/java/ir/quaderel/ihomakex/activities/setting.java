/*
 * Settings screen that opens the lock setup and home screens, wipes all app data, and backs up or
 * restores the app's databases and its "parts" preferences as zip archives. Backup goes from
 * chooseDirectory through FileChooserActivity to onActivityResult under REQUEST_DIRECTORY. There
 * it asks for a name, copies five databases and parts.xml into a timestamped folder, zips that
 * folder and deletes it. Restore goes from chooseDirectoryAndFile to onActivityResult under
 * REQUEST_FILE, then to unZip and upZipFile, which extract into databases/, move parts.xml to
 * shared_prefs/ and relaunch splash. The context field is set in initView and read by the export
 * calls and upZipFile.
 */
package ir.quaderel.ihomakex.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SubscriptionInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mohamadian.persianhorizontalexpcalendar.PersianHorizontalExpCalendar;

import dmax.dialog.SpotsDialog;

import ir.hamsaa.RtlMaterialSpinner;
import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.buildingTableDb;
import ir.quaderel.ihomakex.models.database.buldingDb;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.view.typeface.Button;
import ir.quaderel.ihomakex.view.typeface.EditText;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.joda.time.Chronology;

import static android.content.ContentValues.TAG;

/**
 * Every flow starts from a click wired in initView; backup and restore then resume in
 * onActivityResult once the chooser replies.
 */
public class setting extends AppCompatActivity {
    public static List<SubscriptionInfo> subscriptionInfos;
    SharedPreferences.Editor editor;
    int building;
    int buildingId;
    String buildingName,number,sdPath;
    RtlMaterialSpinner init,finit;
    int simNumber=0;
    int selectedYear;
    String selectedDay="0";
    int dayofmonth,mothofyear,dayofweek,dayofweeks,year;
    String timeto,numberm,selectedMonth,pass="";

    private noteDb msgDb;
    private buldingDb buildingDb;
    SharedPreferences prefs;
    SpotsDialog.Builder progressBuilder;
    Context context;
    String user="";

    TextView tolock,msgs,backup,restore,timeset,simChange,reset,userss;
    EditText passtxt;
    String act="";
    String userx="";

    private List<buildingTableDb> buildingList = new ArrayList<>();
    Dialog progressDialog;

    /**
     * Request codes that tell backup and restore replies apart in onActivityResult; REQUEST_FILE
     * is also the code passed with the storage permission request.
     */
    private static final int REQUEST_DIRECTORY = 1;
    private static final int REQUEST_FILE = 2;
    private ArrayAdapter<String> adapterx,adapterx2;
    TimePickerDialog picker;
    PersianHorizontalExpCalendar persianHorizontalExpCalendar;
    int hour,minute,second;

    private static final int REQUEST_SMS = 0;
    Chronology perChr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        msgDb=new noteDb(this);
        // Any exception while wiring the screen is shown as a long toast instead of crashing;
        // views after the failing step are then left without listeners.
        try{
            initView();
        }catch (Exception e){
            Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
        }
    }


    private void initView() {
        // Forces right-to-left layout for the whole window whatever the device locale.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        buildingDb=new buldingDb(this);
        // Loads every stored building so the one matching the selected index can be picked below;
        // the list is appended to, not replaced.
        buildingList.addAll(buildingDb.getAllBuildings());

      if(buildingList.size()>0){
          for (int i=0;i<buildingList.size();i++){
              // The match is one-based: the building whose id equals building+1 supplies buildingId, buildingName
              // and number. With no match these keep their previous values. If several share that
              // id, the last one wins.
              if(buildingList.get(i).getId()==(building+1)){
                  buildingId=buildingList.get(i).getId();
                  buildingName=buildingList.get(i).getName();
                  number=buildingList.get(i).getNumber();
              }
          }
      }

       // The export calls in the backup dialog and upZipFile read this field, so it must be set
       // before either runs.
       context=this;
        // The same "parts" preferences file that cleandata clears and that backup copies as
        // parts.xml.
        prefs=getSharedPreferences("parts",MODE_PRIVATE);

        tolock=findViewById(R.id.tolockbtn);
        tolock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(setting.this,setLock.class));
            }
        });

        reset=findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cleandata();
            }
        });

        backup=findViewById(R.id.backup);
        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDirectory();
            }
        });

        restore=findViewById(R.id.restore);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDirectoryAndFile();
            }
        });

        LinearLayout itemHome=findViewById(R.id.homebtnbasicsettings);
        itemHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(setting.this,samane.class));
            }
        });
    }

    /**
     * Shows a confirmation dialog built from the onoff layout; only the confirm button changes
     * anything, while the exit icon or a cancel just dismisses it.
     */
    private void cleandata() {
        AlertDialog.Builder builder = new AlertDialog.Builder(setting.this);
        View viewAlert = LayoutInflater.from(this).inflate(R.layout.onoff, null);
        final AlertDialog alertDialog = builder.create();
        // Removes the default dialog window background so only the inflated layout is drawn.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView exit = viewAlert.findViewById(R.id.exitalertonoff);
        TextView title = viewAlert.findViewById(R.id.onofftitle);
        title.setText(getResources().getString(R.string.resetSetting));
        TextView text = viewAlert.findViewById(R.id.txtrestoresetting);
        text.setText(getResources().getString(R.string.ifResetSett));

        Button send = viewAlert.findViewById(R.id.onoffconfirm);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit() writes synchronously, so the cleared preferences are on disk before the
                // package data is wiped below.
                getSharedPreferences("parts", MODE_PRIVATE).edit().clear().commit();
                finish();
                // wipe all app data through the package manager
                try {
                    Runtime.getRuntime().exec("pm clear ir.quaderel.ihomakex");
                } catch (Exception e) {
                }
            }
        });
        alertDialog.setView(viewAlert);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * getExternalFilesDirs returns one app folder per storage volume, the first being the primary
     * one. When both the first and the second are available, the second's path is kept in sdPath
     * and true is returned.
     */
    private boolean isSDPresent(Context context) {
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);

        if ((externalFilesDirs.length>1) && (externalFilesDirs[0] != null) && (externalFilesDirs[1] != null) ) {
            sdPath=externalFilesDirs[1].toString();
            return true;
        }

        return false;
    }

    /**
     * Only a non-finishing Activity counts as valid; an application or service context, or null,
     * gives false.
     */
    private boolean isContextValid(Context context){
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing();
        }
        return false;
    }


    /**
     * Copies dataDir/databases/<databaseName> to desPath/desName in one FileChannel transfer,
     * overwriting any file already there. Returns true whenever the context is valid, even when
     * the source is absent and nothing is copied, or when the copy throws and only a toast reports
     * the error.
     */
    public boolean exportDatabase(Context context, String databaseName,String desPath,String desName) {
        if (isContextValid(context)) {
            try {
                File data = new File(context.getApplicationInfo().dataDir + "/databases/", databaseName);
                File backupDB = new File(desPath, desName);
                if (data.exists()) {
                    // try-with-resources closes both channels even when the transfer throws.
                    try (FileChannel src = new FileInputStream(data).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }

                }
            } catch (Exception e) {
                Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
            }

            return true;
        } else {
            Toast.makeText(this, "Export DB: Context is not valid!", Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Same copy as exportDatabase, but the source is dataDir/shared_prefs/<databaseName>, where
     * databaseName is a preferences file name such as parts.xml; the return value follows the same
     * rule.
     */
    public boolean exportPreferences(Context context, String databaseName,String desPath,String desName) {
        if (isContextValid(context)) {
            try {
                File data = new File(context.getApplicationInfo().dataDir + "/shared_prefs/", databaseName);
                File backupDB = new File(desPath, desName);
                if (data.exists()) {

                    try (FileChannel src = new FileInputStream(data).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }

                }
            } catch (Exception e) {
                Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
            }

            return true;
        } else {
            Toast.makeText(this, "Export DB: Context is not valid!", Toast.LENGTH_LONG).show();
        }

        return false;
    }


    /**
     * Backup entry point. When either storage permission is missing, the request is made and this
     * returns without opening the chooser. Otherwise FileChooserActivity opens at the external
     * storage root and replies under REQUEST_DIRECTORY.
     */
    private void chooseDirectory() {
        if (!checkStoragePermissions()) {
            return;
        }

        Intent chooseDirectoryIntent = new Intent(this, FileChooserActivity.class);
        chooseDirectoryIntent.putExtra("INIT_DIRECTORY_EXTRA",
                Environment.getExternalStorageDirectory().getPath());
        chooseDirectoryIntent.putExtra("GET_ONLY_DIRECTORY_PATH_FILE_EXTRA", false);
        startActivityForResult(chooseDirectoryIntent, REQUEST_DIRECTORY);
    }

    /**
     * Restore entry point: the same permission gate and start folder as chooseDirectory, plus
     * CHOOSE_FILE_EXTRA set to true, with the reply arriving under REQUEST_FILE.
     */
    private void chooseDirectoryAndFile() {
        if (!checkStoragePermissions()) {
            return;
        }

        Intent chooseDirectoryIntent = new Intent(this, FileChooserActivity.class);
        chooseDirectoryIntent.putExtra("INIT_DIRECTORY_EXTRA",
                Environment.getExternalStorageDirectory().getPath());
        chooseDirectoryIntent.putExtra("CHOOSE_FILE_EXTRA", true);
        chooseDirectoryIntent.putExtra("GET_ONLY_DIRECTORY_PATH_FILE_EXTRA", false);
        startActivityForResult(chooseDirectoryIntent, REQUEST_FILE);
    }

    /**
     * Returns true only when both read and write external storage are granted; otherwise asks for
     * both in one request and returns false, so the caller stops.
     */
    private boolean checkStoragePermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_FILE);

            return false;
        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_DIRECTORY) {
            // Only result code 8 from the chooser opens the naming dialog; any other code,
            // including a cancel, does nothing.
            if (resultCode == 8) {

                final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
                View viewAlert = LayoutInflater.from(this).inflate(R.layout.alert_change_partname, null);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.setView(viewAlert);
                final EditText name = viewAlert.findViewById(R.id.partchangeNameEtxt);
                name.setHint(getResources().getString(R.string.enFilaName));

                TextView titleDialog = viewAlert.findViewById(R.id.alertTitle);
                titleDialog.setText(getResources().getString(R.string.filaName));

                ImageView exitDialog = viewAlert.findViewById(R.id.exitPartChangenamebtn);
                TextView save = viewAlert.findViewById(R.id.partchangeNameBtn);
                exitDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                // The timestamp is taken when the dialog opens, not when the name is confirmed.
                // MONTH is zero-based, hence +1. HOUR_OF_DAY is 24-hour (0–23). Parts are not
                // zero-padded: name "home" at 15:07 on day 3 of month 5 gives "home - <year>-5-3 ,
                // 15:7".
                Calendar ca = Calendar.getInstance();
                int y=ca.get(Calendar.YEAR);
                int m=ca.get(Calendar.MONTH)+1;
                int d=ca.get(Calendar.DAY_OF_MONTH);
                int h=ca.get(Calendar.HOUR_OF_DAY);
                int mi=ca.get(Calendar.MINUTE);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Names must be one or more ASCII letters: an empty name fails the first
                        // check, and "home1" or "my home" fail the second; only a valid name
                        // starts the export.
                        if(name.getText().toString().isEmpty()){
                            name.setError(getResources().getString(R.string.emptyName));
                        }else if(!name.getText().toString().matches("[a-zA-Z]+")){
                            name.setError(getResources().getString(R.string.validChar));
                        }else {
                            // The chosen folder comes back in RESULT_DIRECTORY_EXTRA; the staging
                            // folder inside it joins the typed name with the timestamp read when
                            // the dialog opened.
                            String  destinationDirectoryPath =data.getStringExtra("RESULT_DIRECTORY_EXTRA")+"/"+name.getText().toString()+" - "+y+"-"+m+"-"+d+" , "+h+":"+mi;
                            File file = new File(destinationDirectoryPath);
                            // mkdir creates only the last level, so the chosen directory itself
                            // has to exist for the folder to appear.
                            if(!file.exists()) { file.mkdir(); }
                            // Each database is copied under its own name; one that is absent on
                            // this device is skipped, because exportDatabase copies only existing
                            // files.
                            exportDatabase(context,"buildings_db",destinationDirectoryPath,"buildings_db");
                            exportDatabase(context,"notes_db",destinationDirectoryPath,"notes_db");
                            exportDatabase(context,"parts_db",destinationDirectoryPath,"parts_db");
                            exportDatabase(context,"system_db",destinationDirectoryPath,"system_db");
                            exportDatabase(context,"systems_db",destinationDirectoryPath,"systems_db");
                            // parts.xml is the file behind the "parts" preferences; on restore
                            // upZipFile moves it from databases/ back to shared_prefs/.
                            exportPreferences(context,"parts.xml",destinationDirectoryPath,"parts.xml");
                            try {
                                // Writes <folder>.zip beside the folder. If a zip with that exact
                                // name already exists, it is left untouched and no new one is
                                // written. A failed write leaves no zip and its error is shown.
                                compressFile(destinationDirectoryPath);
                            } catch (Exception e) {
                                Toast.makeText(setting.this,e.toString(),Toast.LENGTH_LONG).show();
                            }
                            // The staging folder is removed, so only the zip, if written, remains in
                            // the chosen directory.
                            deleteRecursive(file);
                            alertDialog.dismiss();
                        }
                    }
                });
                alertDialog.show();
                // Not cancelable, so only the exit icon or a successful save closes the dialog.
                alertDialog.setCancelable(false);

            }

        } else if (requestCode == REQUEST_FILE) {
            // Result code 9 carries the chosen archive path in RESULT_FILE_EXTRA; other codes do
            // nothing.
            if (resultCode == 9) {
                String destinationFilePath = data.getStringExtra("RESULT_FILE_EXTRA");
                unZip(destinationFilePath);
            }
        }
    }

    /**
     * Deletes children before their parent, since a directory can only be deleted once empty. Each
     * delete's boolean result is ignored, so a file that cannot be removed stays without any
     * error.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Zips the folder at filePath into filePath.zip. A missing folder is created first, which
     * gives an archive with only a root entry. The success toast appears only after the stream
     * closes without an IOException; on failure the partial zip is deleted and the exception
     * rethrown.
     */
    public void compressFile(String filePath) throws IOException{
        File desFile =new File(filePath+".zip");
        File sourceFile=new File(filePath);
        if(!sourceFile.exists()){ sourceFile.mkdirs(); }
        if(desFile.exists()){ return; }
        try (ZipOutputStream zipFile=new ZipOutputStream(new CheckedOutputStream(
                    new FileOutputStream(desFile),new CRC32()
            ))) {
            // Starting from an empty entry name gives a root entry "/" and names such as
            // "/notes_db" for each copied file, the leading slash that getRealFileName handles on
            // restore.
            zip( zipFile, "", new File(filePath));
            zipFile.flush();
        }catch (IOException e){ desFile.delete(); throw e; }
        Toast.makeText(this,getResources().getString(R.string.backupDone),Toast.LENGTH_SHORT).show();
    }

    /**
     * Extracts into the app's databases directory, overwriting same-named files, then relaunches
     * splash. On an IOException its error is shown instead, and there is no relaunch.
     */
    public void unZip(String path){
        // Extraction target is the app's databases directory; parts.xml lands here too and is
        // moved later in upZipFile.
        String destPath=getApplicationInfo().dataDir + "/databases/";
        File unZipFile=new File(path);
        try {
            upZipFile(unZipFile, destPath);
        }catch (IOException e){ e.printStackTrace(); Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show(); return; }
        Toast.makeText(this,getResources().getString(R.string.restoreDone),Toast.LENGTH_SHORT).show();
        startActivity(new Intent(setting.this,splash.class));
    }

    /**
     * Writes targetFile into the open archive recursively. A file becomes one entry holding its
     * bytes, copied in 1024-byte chunks. A directory adds entryName+"/" as an entry and recurses
     * with each child's name appended: from "", a folder holding notes_db and a folder sub with x
     * gives "/", "/notes_db", "/sub/" and "/sub/x".
     */
    private void zip(ZipOutputStream zipFile, String entryName, File targetFile) throws IOException{
        if(!targetFile.isDirectory()){
            System.out.println("The address to be compressed is a file");
            ZipEntry zipEntry=new ZipEntry(entryName);
            zipFile.putNextEntry(zipEntry);
            System.out.println("file name: " + entryName);
            try (FileInputStream in=new FileInputStream(targetFile)) {
                System.out.println("file path: " + targetFile);
                byte[] buffer = new byte[1024];
                int bytes;
                while((bytes=in.read(buffer))!=-1){ zipFile.write(buffer,0,bytes); }
                zipFile.flush();
            }
        }else {
            System.out.println("The address to be compressed is a directory");
            // listFiles gives no guaranteed order, so entry order in the archive can differ
            // between runs.
            File[] fileLs=targetFile.listFiles();
            entryName+= "/";
            ZipEntry zipEntry=new ZipEntry(entryName);
            zipFile.putNextEntry(zipEntry);
            System.out.println("Directory name: " + entryName);
            for (File f:fileLs){
                zip(zipFile, entryName+f.getName(), f);
                System.out.println("table of Contents: " + entryName+f.getName() );
            }
        }
    }

    /**
     * Every entry path is checked with requireInside before it is written. On the first one
     * resolving outside destPath, the archive is closed and the IOException propagates; entries
     * already extracted stay on disk.
     */
    private void upZipFile(File unZipFile, String destPath) throws IOException {
        ZipFile zipFile=new ZipFile(unZipFile);
        Enumeration<? extends ZipEntry> zipEntries=zipFile.entries();
        byte[] bufferBytes=new byte[1024];
        File baseDir=new File(destPath);
        while (zipEntries.hasMoreElements()){
            ZipEntry zipEntry=zipEntries.nextElement();
            try {
                // The raw entry name is checked first, so a name with ".." that leaves databases/
                // fails before anything is created for it. The root "/" entry of a backup resolves
                // to databases/ itself and passes.
                requireInside(baseDir, new File(destPath, zipEntry.getName()));
            } catch (IOException e) {
                zipFile.close();
                throw e;
            }
            if (zipEntry.isDirectory()){
                Log.d(TAG, "ze.getName() = "+zipEntry.getName());
                String unZipDirPath=destPath + zipEntry.getName();
                // The directory path is re-read from ISO-8859-1 bytes as GB2312, so it can differ
                // from the path checked above and is checked again before mkdir.
                unZipDirPath = new String(unZipDirPath.getBytes("8859_1"), "GB2312");
                Log.d(TAG, "str = "+unZipDirPath);
                File unZDir=new File(unZipDirPath);
                try {
                    requireInside(baseDir, unZDir);
                } catch (IOException e) {
                    zipFile.close();
                    throw e;
                }
                // mkdir makes a single level; parents missing for a later file are made by
                // getRealFileName.
                unZDir.mkdir();
                continue;
            }
            Log.d(TAG, "ze.getName() = "+zipEntry.getName());
            // getRealFileName re-decodes each segment and creates the parent folders, so its
            // result is checked once more before writing.
            File outFile = getRealFileName(destPath, zipEntry.getName());
            try {
                requireInside(baseDir, outFile);
            } catch (IOException e) {
                zipFile.close();
                throw e;
            }
            // Each file is overwritten in 1024-byte chunks; the streams close on success or
            // failure, and on failure the archive is closed before rethrowing.
            try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
                 InputStream inputStream=new BufferedInputStream(zipFile.getInputStream(zipEntry))) {
                int readLen;
                while ((readLen=inputStream.read(bufferBytes, 0, 1024))!=-1){
                    outputStream.write(bufferBytes, 0, readLen);
                }
            } catch (IOException e) {
                zipFile.close();
                throw e;
            }
        }
        zipFile.close();
        // the restored preferences file lands in databases/ and is moved to shared_prefs/
        File parts_xml=new File(context.getApplicationInfo().dataDir + "/databases/","parts.xml");
        File pref=new File(context.getApplicationInfo().dataDir + "/shared_prefs/","parts.xml");
        File prefsDir=new File(context.getApplicationInfo().dataDir + "/shared_prefs/");
        // FileOutputStream needs its parent folder, and shared_prefs/ may not exist yet.
        if(!prefsDir.exists()){ prefsDir.mkdir(); }
        // The copy overwrites the current parts.xml in shared_prefs/; when the archive had none,
        // the current preferences file is kept.
        if(parts_xml.exists()) {
            try (FileChannel src = new FileInputStream(parts_xml).getChannel();
                 FileChannel dst = new FileOutputStream(pref).getChannel()) {
                dst.transferFrom(src, 0, src.size());
            }
        }
        // Removes the copy left in databases/; when none was extracted this does nothing.
        deleteRecursive(parts_xml);


    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the comparison. The target
     * passes when it is the base itself or lies below base plus a separator; the separator keeps a
     * sibling such as databases2 from matching the prefix databases. For example
     * "../shared_prefs/x" under databases/ resolves to dataDir/shared_prefs/x and throws.
     */
    private void requireInside(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + target.getPath());
        }
    }

    /**
     * Splits the entry name on "/" and re-decodes each segment. All segments but the last are
     * created as directories under basePath. "a/b/c.db" creates base/a/b and returns
     * base/a/b/c.db. For "/notes_db" the empty first segment maps to base itself, giving
     * base/notes_db. A name without "/", such as "notes_db", also gives base/notes_db.
     */
    public File getRealFileName(String basePath, String abFileName){
        String[] dirPath=abFileName.split("/");
        File ret=new File(basePath);
        if (dirPath.length>1){
            for (int i=0;i<dirPath.length-1;i++){
                String subStr=dirPath[i];
                try {
                    // When the charset is unavailable the segment keeps its raw form and only the
                    // stack trace is printed.
                    subStr = new String(subStr.getBytes("8859_1"), "GB2312");
                }catch (UnsupportedEncodingException e){ e.printStackTrace(); }
                ret=new File(ret, subStr);
            }
            Log.d(TAG, "1ret = "+ret);
            if (!ret.exists()){
                // mkdirs creates every missing level in one call, unlike the single-level mkdir
                // used for directory entries.
                ret.mkdirs();
            }
            String subStr=dirPath[dirPath.length-1];
            try {
                subStr = new String(subStr.getBytes("8859_1"), "GB2312");
                Log.d(TAG, "substr = "+subStr);
            }catch (UnsupportedEncodingException e){ e.printStackTrace(); }
            ret=new File(ret, subStr);
            Log.d(TAG, "2ret = "+ret);
        }else {
            ret=new File(ret, abFileName);
        }
        return ret;
    }



}
