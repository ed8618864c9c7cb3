/*
 * Lists saved notes for one building, and optionally one part, passed in by the starting intent.
 * onCreate loads every note from noteDb, and filterNotes copies the matching ones into
 * filteredNotes. The adapter and the empty view both use that filtered list. A back press rebuilds
 * a partSetting screen with the same building, number, part, kind and SIM extras.
 */
package ir.quaderel.ihomakex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.MyDividerItemDecoration;
import ir.quaderel.ihomakex.models.database.noteDb;
import ir.quaderel.ihomakex.models.messagetable;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.ArrayList;
import java.util.List;

public class partMsg extends AppCompatActivity {
    private NotesAdapter mAdapter;
    private TextView noNotesView;
    private noteDb db;
    private List<messagetable> notesList = new ArrayList<>();
    /**
     * filterNotes appends to this list without clearing it, and it is filled once in onCreate.
     */
    private List<messagetable> filteredNotes = new ArrayList<>();
    String number;
     int simNumber;
    private RecyclerView recyclerView;
    String part;
    int building;
    String kind;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_msg);

        db = new noteDb(this);
        Intent i=getIntent();
        // building and simNumber default to 0 when their extras are missing, and both are passed
        // back unchanged on a back press.
        building=i.getIntExtra("building",0);
        part=i.getStringExtra("part");
        number=i.getStringExtra("number");
        simNumber = i.getIntExtra("simnum",0);
        kind=i.getStringExtra("kind");
        try {
            // Every note is loaded here, and filterNotes copies only the matching ones into
            // filteredNotes, which is the list the adapter shows.
            notesList.addAll(db.getAllNotes());
            noNotesView = findViewById(R.id.empty_notes_part);

            recyclerView = findViewById(R.id.recycler_viewmsg_part);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 16));
            filterNotes();
            // Visibility follows the filtered list, the notes of this building (and part).
            toggleEmptyNotes();
            mAdapter = new NotesAdapter(this, filteredNotes);
            recyclerView.setAdapter(mAdapter);


        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();

        }


    }



    private void toggleEmptyNotes() {
        if (filteredNotes.size() > 0) {
            noNotesView.setVisibility(View.GONE);
        } else {
            noNotesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Part "0" selects every note of the building, and any other part also needs an exact part
     * match. Buildings are compared as text, so building 3 matches a note whose building is "3".
     */
    private void filterNotes() {
            if(part.equals("0")){
                for(int i=0;i<notesList.size();i++){
                    if(notesList.get(i).getBuilding().equals(String.valueOf(building)))
                        filteredNotes.add(notesList.get(i));
                }
            }else{
                for(int i=0;i<notesList.size();i++){
                    if(notesList.get(i).getBuilding().equals(String.valueOf(building))&&notesList.get(i).getPart().equals(part))
                        filteredNotes.add(notesList.get(i));
                }
            }

    }

    /**
     * This finishes this screen and starts a new partSetting with body "no" instead of calling
     * super.
     */
    @Override
    public void onBackPressed() {
        Intent i=new Intent(this,partSetting.class);
        i.putExtra("body","no");
        i.putExtra("building",building);
        i.putExtra("number", number);
        i.putExtra("part", part);
        i.putExtra("kind", kind);
        i.putExtra("simnum", simNumber);
        // Finishing removes this screen from the back stack, so the new partSetting takes its
        // place.
        finish();
        startActivity(i);
    }
}
