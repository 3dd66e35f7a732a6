/*
 * Builds a music preview screen section with a header for the current track and a two-column grid
 * of earlier tracks for one stream. prepareView reads the UI attributes, builds the header and
 * grid, then opens three feeds: a topic subscription, live track updates and the track history.
 * Live updates and history both go through customizeHeader, which records the header track. That
 * record lets a later live update push the old track into the grid. The header play button follows
 * player events for the stream, and clean closes every feed.
 */
package com.fenvitor.player.library.ui.engine.views.music;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.photos.ItemOffsetDecoration;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.playerlibrary.model.MusicTrack;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import rx.Subscription;
import rx.functions.Action1;

/**
 * This is the Player Music Preview
 * It has the last music tracks in a Grid list and the currently playing song
 */
public class MusicPreview extends Preview {
    /**
     * Type key returned by getTYPENAME.
     */
    public static final String TYPENAME = "music_preview";

    /**
     * Read from the "stream_id" attribute and may be null; it is passed to the track managers and
     * channel lookup even when null.
     */
    private String streamId;
    /**
     * Each subscription is opened in prepareView or setupHeader and is unsubscribed and nulled in
     * clean.
     */
    private Subscription musicTracksSubscription;
    private Subscription playerSubscription;
    private Subscription updateLiveSubscription;
    private MusicTracksAdapter adapter;
    /**
     * Track now shown in the header; a live update with a different id moves it into the grid.
     */
    private MusicTrack currentHeaderMusicTrack;
    /**
     * Built from the header gradient colors and shared with the adapter.
     */
    private GradientDrawable gradientBg;

    private PlayButtonStream play;

    /**
     * Number of grid columns.
     */
    private static final int SPAN_COUNT = 2;
    /**
     * Grid size used when the "count" attribute is absent.
     */
    private static final int DEFAULT_HISTORY_COUNT = 8;


    public MusicPreview(AppCompatActivity context, UIComponent component, FragmentManager fragmentManager, UIObject title, UIObject openBtnText) {
        super(context, component, fragmentManager, title, openBtnText);
    }

    @Override
    protected void prepareView(View view) {
        // Four two-color pairs form the default placeholder gradients, used unless
        // "gradient_placeholder_colors" overrides them.
        List<String> defaultGradientColorsArray = Arrays.asList("#00D3FF", "#DB00FF");
        ArrayList<String> defaultColors = new ArrayList<>(defaultGradientColorsArray);

        List<String> defaultGradientColorsArray2 = Arrays.asList("#FFEB00", "#14D57E");
        ArrayList<String> defaultColors2 = new ArrayList<>(defaultGradientColorsArray2);

        List<String> defaultGradientColorsArray3 = Arrays.asList("#FF3B82", "#FF1A02");
        ArrayList<String> defaultColors3 = new ArrayList<>(defaultGradientColorsArray3);

        List<String> defaultGradientColorsArray4 = Arrays.asList("#11F7FF", "#38ABFE");
        ArrayList<String> defaultColors4 = new ArrayList<>(defaultGradientColorsArray4);

        List<ArrayList<String>> defaultPlaceholderGradientColors = Arrays.asList(defaultColors, defaultColors2, defaultColors3, defaultColors4);
        ArrayList<ArrayList<String>> defaultPlaceholderColors = new ArrayList<>(defaultPlaceholderGradientColors);

        // Default header gradient, used unless "gradient_colors" overrides it.
        List<String> gradientColorsArray = Arrays.asList("#11F7FF", "#38ABFE");
        ArrayList<String> gradientColors = new ArrayList<>(gradientColorsArray);

        ArrayList<String> headerGradientColors = getUIAttributeStringListValue("gradient_colors", gradientColors);
        ArrayList<ArrayList<String>> placeholderGradientColors = getUIAttributeStringMatrixValue("gradient_placeholder_colors", defaultPlaceholderColors);
        gradientBg = MusicTracksManager.getInstance().getGradientDrawable(headerGradientColors);

        streamId = getUIAttributeStringValue("stream_id", null);

        // Must run after streamId is assigned, because setupHeader looks up the stream by that id.
        setupHeader(headerGradientColors);

        RecyclerView tracksList = (RecyclerView) view.findViewById(R.id.tracks_list);
        tracksList.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));

        int backgroundColor = getColorUIAttribute("content_background", Color.TRANSPARENT);
        // The default text color comes from the first header gradient color, so that list must
        // have at least one entry. A dark color gives white text and a light one gives black.
        int trackTextColor = getColorUIAttribute("card_text_color", getDefaultTextColor(Color.parseColor(headerGradientColors.get(0))));
        adapter = new MusicTracksAdapter(this, getLayoutInflater(), placeholderGradientColors, trackTextColor, gradientBg);
        tracksList.setAdapter(adapter);
        tracksList.setBackgroundColor(backgroundColor);

        tracksList.addItemDecoration(new ItemOffsetDecoration(getContext(), R.dimen.an_padding_standard));

        // The topic subscription needs a stream id, yet clean unsubscribes from the topic without
        // that check.
        if (streamId != null) {
            TopicsManager.getInstance().subscribe(streamId, subscribed -> {
                Log.d(TAG, "Subscribed to: " + streamId);
            });
        }

        //Subscribe to LiveTrack updates
        updateLiveSubscription = MusicTracksManager.getInstance().subscribeToLiveMusicTrack(streamId, value -> {
            Log.d(TAG, "Live music track updated");
            // The first live track only fills the header. A later track with a different id first
            // inserts the previous header track into the grid, then replaces the header and plays
            // the triangle animation. A track with the same id is ignored.
            if(currentHeaderMusicTrack == null) {
                customizeHeader(value);
            } else {
                if(!currentHeaderMusicTrack.getId().equals(value.getId())) {
                    adapter.insertMusicTrack(currentHeaderMusicTrack);
                    customizeHeader(value);
                    animateHeaderTriangle();
                }
            }
        });

        //Subscribe to MusicTracks (songs played history and put songs into list adapter)
        musicTracksSubscription = MusicTracksManager.getInstance().subscribeToMusicTracks(streamId, value -> {
            Log.d(TAG, "Got " + value.size() + " music tracks");
            //Get the first one and put it in the header
            if (value.size() > 0) {

                // Removing index 0 changes the received list so that the rest is history. With 12
                // tracks and count 8, one goes to the header and 8 of the remaining 11 fill the
                // grid. An empty list leaves both header and grid unchanged.
                customizeHeader(value.remove(0));

                int count = getUIAttributeIntValue("count", DEFAULT_HISTORY_COUNT);

                // Clamps count so subList stays in range. With 5 tracks, 4 remain after the
                // header, so count becomes 4.
                if (value.size() < count) {
                    count = value.size();
                }
                adapter.setMusicTracks(value.subList(0, count));
            }
        });
    }

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_music_preview;
    }

    /**
     * The stream is resolved once here and captured by all three click handlers and the player
     * subscription. If it is null, clicks do nothing and the button never changes state.
     */
    private void setupHeader(ArrayList<String> gradientColors) {
        View headerView = view.findViewById(R.id.header);
        Stream stream = ChannelsManager.getInstance().getStream(streamId);

        subscribeToPlayer(stream);

        // The header, the "live now" label and the play button all run the same toggle.
        headerView.setOnClickListener(v -> {
            onPlayClicked(stream);
        });

        TextView liveNow = (TextView) view.findViewById(R.id.live_now);

        liveNow.setBackgroundColor(getContext().getResources().getColor(R.color.an_accent_background));
        liveNow.setTextColor(Color.WHITE);
        liveNow.setOnClickListener(v -> {
            onPlayClicked(stream);
        });

        this.play = (PlayButtonStream)view.findViewById(R.id.play);
        this.play.setBgColor(getContext().getResources().getColor(R.color.an_accent_background));
        this.play.setColor(Color.WHITE);

        this.play.setOnClickListener(v -> {
            onPlayClicked(stream);
        });
    }

    /**
     * Pressing play toggles: it pauses only when the last player event is for this same stream and
     * in STARTED state; any other case, including no event yet, starts playback. Without a known
     * stream it does nothing.
     */
    private void onPlayClicked(Stream stream) {
        if (stream == null) {
            return;
        }
        EntryEvent event = PlayerManager.getInstance().getLastEvent();
        if (event != null && event.getEntry() != null && Objects.equals(event.getEntry().getId(), stream.getId()) && event.getState() == EntryEvent.State.STARTED) {
            PlayerManager.getInstance().triggerPause(stream);
        } else {
            PlayerManager.getInstance().triggerPlay(stream);
        }
    }

    /**
     * The animator runs 0→H+T over 1500 ms, where H and T are the header and triangle heights read
     * now. If the view is not laid out yet, both are 0 and nothing moves. The anticipate-overshoot
     * interpolator can push values slightly below 0 or above H+T.
     */
    private void animateHeaderTriangle() {

        final View headerView = view.findViewById(R.id.header);
        final View triangle = view.findViewById(R.id.triangle);

        float headerHeight = headerView.getHeight();
        float triangleHeight = triangle.getHeight();

        ValueAnimator animate = ValueAnimator.ofFloat(0, headerHeight + triangleHeight);
        animate.setDuration(1500);
        animate.setInterpolator(new AnticipateOvershootInterpolator(1));
        float initialPosition = triangle.getY();
        animate.addUpdateListener( valueAnimator -> {
            float value = (float)valueAnimator.getAnimatedValue();
            float positionY;
            // In the first half the triangle slides down from its start. Past the midpoint it
            // jumps to y = value − (H+3T)/2. For H=200 and T=20 that is −20 at the midpoint and 90
            // = (H−T)/2 at the end. A triangle starting at y=90 thus exits the bottom, re-enters
            // from above and ends where it began.
            if(value < (headerHeight + triangleHeight) / 2) {
                positionY = initialPosition + value;
            } else {
                positionY = ((-headerHeight - triangleHeight * 3) / 2) + value;
            }

            triangle.setY(positionY);
            triangle.requestLayout();
        });
        animate.start();
    }

    /**
     * The poster source is chosen in priority order: track image, stream image, channel image,
     * station poster, then the placeholder drawable. Every Glide load also falls back to the
     * placeholder on error.
     */
    private void customizeHeader(MusicTrack track) {

        ImageView posterView = (ImageView) view.findViewById(R.id.poster);
        // The stream is looked up by the track's id, not by streamId, so it is null whenever no
        // stream has that id.
        Stream stream = ChannelsManager.getInstance().getStream(track.getId());

        //Priority song image
        if (track.getImage() != null) {
            // The track image URL is passed as-is, while the stream, channel and station URLs go
            // through Util.getEncodedUrl.
            GlideManager.getGlide(view.getContext(), track.getImage())
                    .error(R.drawable.song_padding)
                    .into(posterView);
        } else if (stream != null && stream.getImage() != null) { //Try to get stream image
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(stream.getImage()))
                    .error(R.drawable.song_padding)
                    .into(posterView);
        } else if (stream != null && stream.getChannel() != null && stream.getChannel().getImage() != null) { //Try to get channel image
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(stream.getChannel().getImage()))
                    .error(R.drawable.song_padding)
                    .into(posterView);
        } else if (getStation() != null && getStation().getImages() != null && getStation().getImages().getPoster() != null) {
            //Try to get station image
            GlideManager.getGlide(getContext(), Util.getEncodedUrl(getStation().getImages().getPoster()))
                    .error(R.drawable.song_padding)
                    .into(posterView);
        } else {
            posterView.setImageResource(R.drawable.song_padding);
        }

        String titleText = track.getName();

        // An empty track name falls back to the stream name, then the channel name, then the
        // station name. If all are missing, the title stays null or empty.
        if (titleText == null || titleText.isEmpty()) {
            if (stream != null && stream.getName() != null && !stream.getName().isEmpty()) {
                titleText = stream.getName();
            } else if (stream != null && stream.getChannel() != null
                    && stream.getChannel().getName() != null && !stream.getChannel().getName().isEmpty()) {
                titleText = stream.getChannel().getName();
            } else if (getStation() != null && getStation().getName() != null && !getStation().getName().isEmpty()) {
                titleText = getStation().getName();
            }
        }

        ((TextView) view.findViewById(R.id.content_view).findViewById(R.id.title)).setText(titleText);
        ((TextView) view.findViewById(R.id.description)).setText(track.getArtist());

        // Set last so the live-update comparison sees the track now on screen.
        currentHeaderMusicTrack = track;
    }


    @Override
    public String getTYPENAME() {
        return MusicPreview.TYPENAME;
    }

    @Override
    protected int getContentViewId() {
        return R.id.content_view;
    }

    @Override
    public String getTitle() {
        // Title comes from the "title" attribute, or null when absent.
        return getUIAttributeStringValue("title", null);
    }

    /**
     * Header clicks are handled by the listeners installed in setupHeader instead.
     */
    @Override
    protected void onHeaderClicked() {
        // ignore
    }

    /**
     * Return White for dark bgs and dark for light bgs
     */
    private int getDefaultTextColor(int color) {
        // For example, a dark first gradient color yields white text.
        return ColorUtil.isColorDark(color) ? Color.WHITE : Color.BLACK;
    }

    /**
     * Only events whose entry id matches the stream's id update the button; all others are
     * dropped.
     */
    private void subscribeToPlayer(Stream stream) {
        playerSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {
                // The id is checked for null first because matchingEventForEntry calls equals on
                // it.
                if (event.getEntry() != null && event.getEntry().getId() != null && matchingEventForEntry(event, stream)) {
                    setPlayStateForEntry(event.getState());
                }
            }
        });
    }

    private boolean matchingEventForEntry(EntryEvent event, Stream stream) {
        // Returns false when the stream is null, so a missing stream never matches.
        return (event != null) && (event.getEntry() != null) && (stream != null) && (event.getEntry().getId().equals(stream.getId()));
    }

    private void setPlayStateForEntry(EntryEvent.State state) {
        // post queues the change on the button's message queue so the view is updated on the UI
        // thread.
        play.post(() -> {
            Log.d(TAG, "setPlayStateForEntry - state: " + state);
            // PREPARING shows loading and STARTED shows playing; every other state shows paused.
            switch (state) {
                case PREPARING:
                    play.setState(PlayButtonStream.State.LOADING);
                    break;
                case STARTED:
                    play.setState(PlayButtonStream.State.PLAYING);
                    break;
                default:
                    play.setState(PlayButtonStream.State.PAUSED);
                    break;
            }
        });
    }

    @Override
    public void clean() {
        // Stops all three feeds so their callbacks no longer touch the header, grid or button.
        super.clean();
        if (musicTracksSubscription != null) {
            musicTracksSubscription.unsubscribe();
            musicTracksSubscription = null;
        }
        if (updateLiveSubscription != null) {
            updateLiveSubscription.unsubscribe();
            updateLiveSubscription = null;
        }
        if (playerSubscription != null) {
            playerSubscription.unsubscribe();
            playerSubscription = null;
        }

        // Called even when streamId is null, unlike the matching subscribe.
        TopicsManager.getInstance().unsubscribe(streamId, null);
    }
}
