/*
 * Keeps a controller bar in step with a MediaPlayerControl. setMediaPlayer and setAnchorView must
 * come before show(), because show and every button call the player and show attaches the bar to
 * the anchor. show adds the bar and starts a self-reposting runnable on the handler made with the
 * view; hide and detaching from the window remove it. User drags on the seek bar seek the player
 * directly, and mDragging keeps the timer from moving the thumb meanwhile.
 */
package com.valrazo.android.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.utils.TimeUtils;
import com.valrazo.R;

/**
 * Controller bar drawn over the bottom of an anchor view: play/pause, a seek bar with the current
 * and total time, and a full-screen button. show() adds it to the anchor and keeps it there until
 * hide(); while shown the seek bar and times follow the player every half second.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * What the controller drives; ShowDetailFragment implements it around its MediaPlayer.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Seek bar scale: positions are mapped onto 0 to 1000, whatever the video length.
     */
    private static final int PROGRESS_MAX = 1000;
    /**
     * Refresh period of the times and thumb, in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private MediaPlayerControl mPlayer;
    private ViewGroup mAnchor;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mEndTime;
    /**
     * Set while the bar is in the anchor; keeps show and hide from adding or removing it twice.
     */
    private boolean mShowing;
    /**
     * True from touching the thumb until release; the timer skips updates during that time.
     */
    private boolean mDragging;
    private Handler mHandler = new Handler();

    private Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                setProgress();
            }
            // Reposts itself, so the loop runs until its callbacks are removed.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_controller, this);
        mPauseButton = (ImageButton) findViewById(R.id.btn_video_play);
        mFullscreenButton = (ImageButton) findViewById(R.id.btn_video_fullscreen);
        mProgress = (SeekBar) findViewById(R.id.video_seek);
        mCurrentTime = (TextView) findViewById(R.id.video_current_time);
        mEndTime = (TextView) findViewById(R.id.video_total_time);
        mProgress.setMax(PROGRESS_MAX);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
                // Refreshes the icon at once instead of waiting for the next timer tick.
                updatePausePlay();
            }
        });
        mFullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.toggleFullScreen();
                updateFullScreen();
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves seek; the mProgress.setProgress calls in setProgress also fire
                // this listener, with fromUser false.
                if (!fromUser) {
                    return;
                }
                // Each move seeks. With a duration of 90000 ms and progress 250 this gives 22500
                // ms; the long cast keeps duration times progress from overflowing int for long
                // videos.
                int position = (int) ((long) mPlayer.getDuration() * progress / PROGRESS_MAX);
                mPlayer.seekTo(position);
                mCurrentTime.setText(TimeUtils.getDurationString(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                // Resyncs the thumb and times with where the player actually is.
                setProgress();
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * The controller is added to this view (bottom, full width) by show().
     */
    public void setAnchorView(ViewGroup view) {
        // First removes the bar from the old anchor, if it is shown.
        hide();
        mAnchor = view;
    }

    public void show() {
        if (mShowing || mAnchor == null) {
            return;
        }
        // Placed full width at the bottom; the Gravity takes effect when the anchor is a
        // FrameLayout.
        mAnchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mShowing = true;
        // Button and seek bar enablement is read from the player only here, once per show.
        mPauseButton.setEnabled(mPlayer.canPause());
        mProgress.setEnabled(mPlayer.canSeekBackward() || mPlayer.canSeekForward());
        updatePausePlay();
        updateFullScreen();
        // Posted, so the first refresh comes on the handler's next loop.
        mHandler.post(mShowProgress);
    }

    public void hide() {
        if (!mShowing) {
            return;
        }
        mHandler.removeCallbacks(mShowProgress);
        mAnchor.removeView(this);
        mShowing = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the updates once the anchor leaves the window (the screen is gone).
        mHandler.removeCallbacks(mShowProgress);
    }

    private void setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // A duration of 0 or less, as before the media is ready, leaves the thumb where it is
        // instead of dividing by zero. Position 30000 of 120000 gives 250.
        if (duration > 0) {
            mProgress.setProgress((int) ((long) PROGRESS_MAX * position / duration));
        }
        // A 40 percent buffer gives 400 on the 1000 scale.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * PROGRESS_MAX / 100);
        mCurrentTime.setText(TimeUtils.getDurationString(position));
        mEndTime.setText(TimeUtils.getDurationString(duration));
        // Also catches play state changes that did not come from the button.
        updatePausePlay();
    }

    private void updatePausePlay() {
        mPauseButton.setImageResource(mPlayer.isPlaying() ? R.drawable.video_pause : R.drawable.video_play);
    }

    private void updateFullScreen() {
        mFullscreenButton.setImageResource(mPlayer.isFullScreen() ? R.drawable.video_fullscreen_exit : R.drawable.video_fullscreen);
    }
}
