/*
 * A RecyclerView adapter for a MusicPreview's track cards. setMusicTracks replaces the whole list;
 * insertMusicTrack puts a new track at the top and trims the end to the preview's "count". Each
 * card gets its own copy of the shared background. Binding shows the track's image through Glide,
 * with a gradient placeholder. With no image, it shows the gradient alone; the name and artist use
 * the text colour given.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.playerlibrary.model.MusicTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * The music preview's grid of songs played, at most its "count": a card each, its cover or else
 * a gradient of the placeholder colours in turn.
 */
public class MusicTracksAdapter extends RecyclerView.Adapter<MusicTracksAdapter.TrackHolder> {
    static class TrackHolder extends RecyclerView.ViewHolder {
        TrackHolder(View itemView) {
            super(itemView);
        }
    }

    private final MusicPreview preview;
    private final LayoutInflater inflater;
    /**
     * There is one colour list per placeholder gradient, chosen by position modulo the list size.
     * With 3 lists, position 4 uses list 1.
     */
    private final List<ArrayList<String>> placeholderColors;
    private final int textColor;
    /**
     * This is a template only; cards never draw it directly.
     */
    private final Drawable background;
    private final List<MusicTrack> tracks = new ArrayList<>();

    public MusicTracksAdapter(MusicPreview preview, LayoutInflater inflater, List<ArrayList<String>> placeholderColors, int textColor, GradientDrawable background) {
        this.preview = preview;
        this.inflater = inflater;
        this.placeholderColors = placeholderColors;
        this.textColor = textColor;
        this.background = background;
    }

    public void setMusicTracks(List<MusicTrack> musicTracks) {
        tracks.clear();
        // The tracks are copied into the adapter's own list, so later changes to the caller's list
        // do not affect it.
        tracks.addAll(musicTracks);
        notifyDataSetChanged();
    }

    /**
     * Puts the track first; the last goes when there are more than count.
     */
    public void insertMusicTrack(MusicTrack track) {
        tracks.add(0, track);
        notifyItemInserted(0);
        // The count is read on each insert, with a default of 8. With 8 tracks shown, the insert
        // makes 9, and then index 8 is removed.
        int count = preview.getUIAttributeIntValue("count", 8);
        while (tracks.size() > count) {
            tracks.remove(tracks.size() - 1);
            // After the removal, size() equals the removed index, so this notifies the right
            // position.
            notifyItemRemoved(tracks.size());
        }
    }

    @NonNull
    @Override
    public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View card = inflater.inflate(R.layout.an_music_track_item, parent, false);
        // A fresh drawable is built from the shared constant state and mutated, so changing one
        // card's background cannot change the others.
        card.setBackground(background.getConstantState().newDrawable().mutate());
        return new TrackHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
        MusicTrack track = tracks.get(position);
        ImageView poster = holder.itemView.findViewById(R.id.poster);
        // The placeholder serves both as Glide's image while loading and as the final image when
        // the track has none.
        Drawable placeholder = MusicTracksManager.getInstance().getGradientDrawable(placeholderColors.get(position % placeholderColors.size()));
        if (track.getImage() != null) {
            GlideManager.getGlide(poster.getContext(), track.getImage(), placeholder).into(poster);
        } else {
            poster.setImageDrawable(placeholder);
        }
        TextView name = holder.itemView.findViewById(R.id.title);
        name.setText(track.getName());
        name.setTextColor(textColor);
        TextView artist = holder.itemView.findViewById(R.id.description);
        artist.setText(track.getArtist());
        artist.setTextColor(textColor);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }
}
