package ir.quaderel.ihomakex.activities;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.quaderel.ihomakex.R;
import ir.quaderel.ihomakex.models.messagetable;
import ir.quaderel.ihomakex.view.typeface.TextView;

import java.util.List;

/**
 * One row per stored note: its text and the time it was stored. A note that the receiver
 * stored from an incoming SMS starts with the RECEIVED marker; it is shown without it, on the
 * other side of the row.
 */
public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {

    private static final String RECEIVED = "JDOENOTE";
    private List<messagetable> notesList;
    private LayoutInflater mInflater;

    public NotesAdapter(Context context, List<messagetable> notesList) {
        this.mInflater = LayoutInflater.from(context);
        this.notesList = notesList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.note_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        messagetable note = notesList.get(position);
        boolean received = note.getNote().startsWith(RECEIVED);
        int side = received ? Gravity.END : Gravity.START;
        holder.note.setText(received ? note.getNote().substring(RECEIVED.length()) : note.getNote());
        holder.note.setGravity(side);
        holder.timestamp.setText(String.valueOf(note.getTimestamp()));
        holder.timestamp.setGravity(side);
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView note;
        TextView timestamp;

        ViewHolder(View itemView) {
            super(itemView);
            note = itemView.findViewById(R.id.noteRowText);
            timestamp = itemView.findViewById(R.id.noteRowTime);
        }
    }
}
