package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * The station's player: what plays, its controls, video, ads and cast. It is open (expanded) or
 * not (mini); its parts are built once its view is.
 */
public class PlayerView extends UIComponent {
    public static final String TYPENAME = "player";

    /**
     * The logo the player shows: the station's, or the track's cover art.
     */
    public class ColorUtil {
        public String getDefaultLogo() {
            // Null when the "logo" attribute is unset.
            return getUIAttributeStringValue("logo", null);
        }

        public void loadLogo(String url) {
            // a cover art that comes after the player has gone has nowhere to show
            if (view != null) {
                GlideManager.getGlide(getContext(), url).into((ImageView) view.findViewById(R.id.player_logo));
            }
        }
    }

    /**
     * Moves and resizes the panel around the video; this player's panel keeps its layout.
     */
    public interface TransformerUtil {
        void updateVideoSize(int width, int height);

        void hideVideoPlayer();

        void showVideoPlayer(boolean isYouTube);
    }

    private final ColorUtil colorUtil = new ColorUtil();
    private PlayerViewVideoUtil videoUtil;
    private PlayerViewEntryStatusUtil entryStatusUtil;
    private PlayerViewAdUtils adUtils;
    private PlayerViewCastUtil castUtil;
    private Stream currentStream;
    /**
     * Starts open; nothing in this class changes it.
     */
    private boolean opened = true;

    public PlayerView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        return getLayoutInflater().inflate(R.layout.an_player_view, null);
    }

    @Override
    protected void onViewCreated() {
        // Built here because they need the view; all four are created together, which clean relies
        // on.
        videoUtil = new PlayerViewVideoUtil(this);
        entryStatusUtil = new PlayerViewEntryStatusUtil(this);
        adUtils = new PlayerViewAdUtils(this);
        castUtil = new PlayerViewCastUtil(this);
        RecordingButton recordingButton = view.findViewById(R.id.recording_button);
        recordingButton.setFragmentManager(getFragmentManager());
        recordingButton.setTextColor(ContextCompat.getColor(getContext(), R.color.an_text_color));
        // The station's logo shows first; a cover art later replaces it through loadLogo.
        colorUtil.loadLogo(colorUtil.getDefaultLogo());
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Needs onViewCreated to have run, since it uses both the view and videoUtil.
     */
    public void showStream(Stream stream) {
        currentStream = stream;
        // the logo shows in the video's place while no video shows
        view.findViewById(R.id.player_logo).setVisibility(Util.isVideo(stream) ? View.INVISIBLE : View.VISIBLE);
        videoUtil.showStream(stream);
    }

    public Stream getCurrentStream() {
        return currentStream;
    }

    public PlayerViewVideoUtil getVideoUtil() {
        return videoUtil;
    }

    public View getContentView() {
        return view;
    }

    public boolean getHideBanner() {
        return getUIAttributeBooleanValue("hide_banner", false);
    }

    public ColorUtil getColorUtil() {
        return colorUtil;
    }

    public TransformerUtil getTransformerUtil() {
        // Always null here; callers must cope with having no transformer, and the panel keeps its
        // layout.
        return null;
    }

    @Override
    public void clean() {
        // Checking videoUtil stands for all four, since onViewCreated sets them together.
        if (videoUtil != null) {
            videoUtil.clean();
            entryStatusUtil.clean();
            adUtils.clean();
            castUtil.clean();
        }
        // The parts are cleaned before the component itself.
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
