package com.fenvitor.player.library.ui.engine;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.playerlibrary.model.Stream;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stream checks and string helpers the engine and the player share.
 */
public class Util {
    private static final String TAG = "Util";
    /**
     * MULTILINE lets ^ and $ match at each line, so every FileN= line of the playlist is found.
     */
    private static final Pattern PLS_FILE = Pattern.compile("^File(\\d+)=(.+)$", Pattern.MULTILINE);

    /**
     * Encodes what a URL may not hold (spaces, non-ASCII), keeping its structure.
     */
    public static String getEncodedUrl(String url) {
        // Characters in this list are left as they are, so the URL's separators and any %-escapes
        // it already holds survive. For example, "a b" becomes "a%20b".
        return url == null ? null : Uri.encode(url, ":/?&=#%@+,;~!$'()*[]");
    }

    /**
     * Reads a .pls playlist and gives its first FileN entry, by N, that answers; null when none
     * does. It blocks: call it off the main thread.
     */
    public static String findWorkingUrlForPls(String plsUrl) {
        OkHttpClient client = new OkHttpClient();
        // The TreeMap orders the entries by N, not by where they appear in the file. When an N
        // repeats, its last url wins.
        Map<Integer, String> files = new TreeMap<>();
        try (Response response = client.newCall(new Request.Builder().url(plsUrl).build()).execute()) {
            Matcher matcher = PLS_FILE.matcher(response.body().string());
            while (matcher.find()) {
                files.put(Integer.parseInt(matcher.group(1)), matcher.group(2).trim());
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "could not read " + plsUrl, e);
            return null;
        }
        for (String url : files.values()) {
            // HEAD asks only for the headers, so a live stream's body is not downloaded. A url
            // that cannot be parsed is skipped like one that fails.
            try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
                if (response.isSuccessful()) {
                    return url;
                }
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, url + " does not answer: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * The stream must not be null.
     */
    public static boolean isYouTube(Stream stream) {
        return stream.getType() == Stream.TypeEnum.YOUTUBE;
    }

    public static boolean isDailyMotion(Stream stream) {
        return stream != null && stream.getType() == Stream.TypeEnum.DAILYMOTION;
    }

    /**
     * HTML pages and call-to-listen numbers are not played. A null stream is: playing it stops
     * the current one.
     */
    public static boolean isPlayable(Stream stream) {
        return stream == null || (stream.getType() != Stream.TypeEnum.HTML && stream.getType() != Stream.TypeEnum.CTL);
    }

    /**
     * The stream must not be null.
     */
    public static boolean isAudio(Stream stream) {
        Stream.TypeEnum type = stream.getType();
        return type == Stream.TypeEnum.AAC || type == Stream.TypeEnum.MP3
                || type == Stream.TypeEnum.OPUS || type == Stream.TypeEnum.VORBIS;
    }

    /**
     * The MD5 of the text (null counts as empty), in lower-case hex.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text != null ? text : "").getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads the result back to 32 digits. The
            // signum of 1 keeps a digest whose first bit is set from reading as negative.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isVideo(Stream stream) {
        return stream != null && (stream.getType() == Stream.TypeEnum.MP4 || stream.getType() == Stream.TypeEnum.MPG
                || stream.getType() == Stream.TypeEnum.YOUTUBE || stream.getType() == Stream.TypeEnum.DAILYMOTION);
    }

    public static boolean isCTLStream(Stream stream) {
        return stream != null && stream.getType() == Stream.TypeEnum.CTL;
    }

    public static void setLayoutParamsHeightPixel(View view, int height) {
        // Without existing params, new ones are made that fill the parent's width. The height is
        // set either way.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams() != null ? view.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * A poster's button in the accent colours: its background tinted, its text (or its texts')
     * coloured.
     */
    public static void setPosterButtonColors(View button, int backgroundColor, int textColor) {
        button.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(textColor);
        } else if (button instanceof ViewGroup) {
            // Only direct children are coloured. TextViews nested deeper keep their colour.
            for (int i = 0; i < ((ViewGroup) button).getChildCount(); i++) {
                View child = ((ViewGroup) button).getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(textColor);
                }
            }
        }
    }

    /**
     * The colour with its opacity at the percent given.
     */
    public static int getColorWithOpacity(int color, int percent) {
        // The alpha byte is replaced and the RGB is kept. At 50 percent, round(127.5) = 128 =
        // 0x80, so 0xFF336699 becomes 0x80336699. The percent is expected to be between 0 and 100.
        return (color & 0x00FFFFFF) | (Math.round(255 * percent / 100f) << 24);
    }

    public static int parseColor(String color) {
        // Throws IllegalArgumentException on text it cannot read.
        return Color.parseColor(color);
    }

    public static boolean isTheSameStream(Stream stream, Stream other) {
        // Two streams with null ids are never the same, and neither is a stream compared with
        // null.
        return stream != null && other != null && stream.getId() != null && stream.getId().equals(other.getId());
    }

    /**
     * What the play button says for the state: pause while it plays, play otherwise.
     */
    public static String getPlayImageContentDescription(EntryEvent.State state) {
        // PREPARING counts as playing, so the button offers pause while a stream is still loading.
        return StringsManager.getInstance().getString(state == EntryEvent.State.STARTED || state == EntryEvent.State.PREPARING
                ? R.string.an_pause : R.string.an_play);
    }

    public static boolean isLiveAndSeekable(Stream stream) {
        // Both flags are Boolean objects, and null counts as false.
        return Boolean.TRUE.equals(stream.getLive()) && Boolean.TRUE.equals(stream.getIsSeekable());
    }

    public static boolean isLiveAndNotSeekable(Stream stream) {
        // A null seekable flag counts as not seekable.
        return Boolean.TRUE.equals(stream.getLive()) && !Boolean.TRUE.equals(stream.getIsSeekable());
    }

    /**
     * The stream's index in the list, by id; -1 when it is not there.
     */
    public static int getIndexOfStream(List<Stream> streams, Stream stream) {
        // The list is walked in order, so the first match wins.
        for (int i = 0; i < streams.size(); i++) {
            if (isTheSameStream(streams.get(i), stream)) {
                return i;
            }
        }
        return -1;
    }
}
