package ir.quaderel.ihomakex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.view.typeface.Button;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the folders (and, when CHOOSE_FILE_EXTRA is true, the files) of a directory, starting at
 * INIT_DIRECTORY_EXTRA. Tapping a folder enters it and the up button goes to the parent.
 * Choosing folders: the choose button returns result 8 with the current folder's path in
 * RESULT_DIRECTORY_EXTRA. Choosing files: tapping a file returns result 9 with its path in
 * RESULT_FILE_EXTRA, or with the path of its folder when GET_ONLY_DIRECTORY_PATH_FILE_EXTRA is
 * true.
 */
public class FileChooserActivity extends AppCompatActivity {
    public static final String INIT_DIRECTORY_EXTRA = "INIT_DIRECTORY_EXTRA";
    public static final String CHOOSE_FILE_EXTRA = "CHOOSE_FILE_EXTRA";
    public static final String GET_ONLY_DIRECTORY_PATH_FILE_EXTRA = "GET_ONLY_DIRECTORY_PATH_FILE_EXTRA";
    public static final String RESULT_DIRECTORY_EXTRA = "RESULT_DIRECTORY_EXTRA";
    public static final String RESULT_FILE_EXTRA = "RESULT_FILE_EXTRA";

    File current;
    boolean chooseFile;
    boolean onlyDirectoryPath;
    List<File> entries = new ArrayList<>();
    List<String> names = new ArrayList<>();
    ArrayAdapter<String> adapter;
    TextView pathtxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        Intent intent = getIntent();
        String init = intent.getStringExtra(INIT_DIRECTORY_EXTRA);
        chooseFile = intent.getBooleanExtra(CHOOSE_FILE_EXTRA, false);
        onlyDirectoryPath = intent.getBooleanExtra(GET_ONLY_DIRECTORY_PATH_FILE_EXTRA, false);
        current = new File(init == null ? "/" : init);

        pathtxt = findViewById(R.id.chooserPath);
        ListView list = findViewById(R.id.chooserList);
        adapter = new ArrayAdapter<>(this, R.layout.file_chooser_row, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                File picked = entries.get(i);
                if (picked.isDirectory()) {
                    current = picked;
                    showDirectory();
                } else {
                    Intent result = new Intent();
                    result.putExtra(RESULT_FILE_EXTRA, onlyDirectoryPath ? picked.getParent() : picked.getPath());
                    setResult(9, result);
                    finish();
                }
            }
        });

        Button up = findViewById(R.id.chooserUp);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File parent = current.getParentFile();
                if (parent != null) {
                    current = parent;
                    showDirectory();
                }
            }
        });

        Button choose = findViewById(R.id.chooserSelect);
        // When a file is being chosen, only a file tap gives a result.
        if (chooseFile) {
            choose.setVisibility(View.GONE);
        }
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent result = new Intent();
                result.putExtra(RESULT_DIRECTORY_EXTRA, current.getPath());
                setResult(8, result);
                finish();
            }
        });

        showDirectory();
    }

    /**
     * Fills the list with the current directory's folders, then its files when files are chosen,
     * each group by name. An unreadable directory shows an empty list.
     */
    private void showDirectory() {
        pathtxt.setText(current.getPath());
        entries.clear();
        names.clear();
        File[] children = current.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                if (child.isDirectory()) {
                    entries.add(child);
                    names.add(child.getName() + "/");
                } else if (chooseFile) {
                    entries.add(child);
                    names.add(child.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
