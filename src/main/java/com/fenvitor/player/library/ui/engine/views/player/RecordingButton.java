/*
 * A custom view that draws the recording control on the player screen and starts or stops a
 * personal recording when tapped. While attached to a window it subscribes to RecordingsManager's
 * status stream on the main thread, stores the latest status and redraws; on detach it
 * unsubscribes. The drawing shows a red circle and "REC" when stopped, or a square and the
 * formatted progress while recording. A tap while stopped shows RecordingDialog if the manager
 * asks for it and a FragmentManager is still held, otherwise it starts recording directly; any
 * other status stops it.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/***
 * Used to display recording progress on player screen
 */
public class RecordingButton extends View {
    private static final String TAG = RecordingButton.class.getSimpleName();

    /**
     * Used for both the border and the label.
     */
    private int textColor = Color.BLACK;
    private float borderSize = 0;
    private float borderRadius = 0;
    private float iconMargin = 0;
    private float iconSize = 0;
    private float textSize = 0;
    private float textSizeSmall = 0;
    private Subscription subscription = null;
    private final Rect textBounds = new Rect();

    /**
     * Starts as a stop status, so the view shows "REC" until the first update arrives.
     */
    private RecordingsManager.PersonalRecordingStatus recordingStatus = RecordingsManager.PersonalRecordingStatus.newStop();
    /**
     * Whether the previous status was not STOP; used to show the stop toast only on a
     * recording-to-stop transition.
     */
    private boolean recording = false;
    /**
     * Weak, so this view does not keep the fragment manager alive; the dialog is skipped once it
     * is cleared.
     */
    private WeakReference<FragmentManager> fragmentManager;

    public RecordingButton(Context context) {
        super(context);
        init(context);
    }

    public RecordingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RecordingButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor funnels here to load sizes from dimension resources and install the click
     * handler.
     */
    private void init(Context context) {
        borderSize = context.getResources().getDimension(R.dimen.an_default_button_stroke_size);
        borderRadius = context.getResources().getDimension(R.dimen.an_recording_button_radius);
        iconMargin = context.getResources().getDimension(R.dimen.an_recording_button_icon_margin);
        iconSize = context.getResources().getDimension(R.dimen.an_recording_button_icon_size);
        textSize = context.getResources().getDimension(R.dimen.an_recording_button_text_size);
        textSizeSmall = context.getResources().getDimension(R.dimen.an_recording_button_text_size_small);


        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) {
                    FragmentManager fm = null;
                    if(fragmentManager != null)
                        fm = fragmentManager.get();

                    if (RecordingsManager.getInstance().isShowRecordingDialog() && fm != null)
                        new RecordingDialog().show(fm, "dialog");
                    else
                        PlayerManager.getInstance().startRecording();
                } else {
                    PlayerManager.getInstance().stopRecording();
                }
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Log.d(TAG, "draw");
        // Nothing is drawn until the view has been laid out with a width.
        if (getWidth() == 0) return; // don't draw

        Paint bg = new Paint();
        bg.setStyle(Paint.Style.FILL);
        bg.setAntiAlias(true);
        bg.setStrokeWidth(borderSize);
        bg.setColor(Util.parseColor("#502A2A2A"));

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(textColor);
        borderPaint.setAntiAlias(true);

        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, bg);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, borderRadius, borderPaint);

        Paint iconPaint = new Paint();
        iconPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        iconPaint.setColor(Util.parseColor("#F24C56"));
        iconPaint.setAntiAlias(true);
        // Stopped shows a circle; any other action shows a square of the same size, both
        // vertically centred after iconMargin.
        if (recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) {
            canvas.drawCircle(iconMargin + iconSize / 2, getHeight() / 2, iconSize / 2, iconPaint);
        } else {
            canvas.drawRect(iconMargin, (getHeight() - iconSize) / 2, iconMargin + iconSize, (getHeight() - iconSize) / 2 + iconSize, iconPaint);
        }

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);

        float marginScale = 2;
        float textSize = this.textSize;
        // Check if time is larger than 1 hour
        if (recordingStatus.action != RecordingsManager.PersonalRecordingStatus.Action.STOP && recordingStatus.progress >= 60 * 60) {
            textSize = textSizeSmall;
            marginScale = 1.5f;
        }

        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.MONOSPACE);
        // The same text bounds set the baseline in both branches: subtracting exactCenterY from
        // half the height centres the glyphs vertically.
        textPaint.getTextBounds("REC", 0, 2, this.textBounds);
        if (recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) {
            canvas.drawText("REC", iconMargin * 2 + iconSize, (getHeight() / 2) - this.textBounds.exactCenterY(), textPaint);
        } else {
            canvas.drawText(TimeUtil.formatTime(recordingStatus.progress), iconMargin * marginScale + iconSize, (getHeight() / 2) - this.textBounds.exactCenterY(), textPaint);
        }
    }

    /**
     * Redraws at once with the new colour.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /**
     * Ending the subscription here stops updates while off screen; nulling it lets
     * onAttachedToWindow subscribe again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow");
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        // Guard prevents a second subscription if attach runs again without a detach.
        if (this.subscription == null) {
            this.subscription = RecordingsManager.getInstance().getRecordingStatusObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RecordingsManager.PersonalRecordingStatus>() {
                @Override
                public void call(RecordingsManager.PersonalRecordingStatus personalRecordingStatus) {
                    recordingStatus = personalRecordingStatus;
                    postInvalidate();
                    // Toast only if the previous status was recording, then record the new state
                    // for the next update.
                    if (recordingStatus.action == RecordingsManager.PersonalRecordingStatus.Action.STOP) {
                        if (recording) {
                            // The message's %@ placeholder is replaced by the recordings tab
                            // title.
                            Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_audio_recording_stop_toast_message).replace("%@", StringsManager.getInstance().getString(R.string.an_programs_audio_recordings_tab_title)), Toast.LENGTH_LONG).show();
                        }
                        recording = false;
                    } else {
                        recording = true;
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Needed for the confirmation dialog; without it taps start recording directly.
     */
    public void setFragmentManager(FragmentManager fm) {
        this.fragmentManager = new WeakReference<FragmentManager>(fm);
    }
}
