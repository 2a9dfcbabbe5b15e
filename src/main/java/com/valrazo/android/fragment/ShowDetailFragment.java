/*
 * Shows one video item. It plays the item's video on a SurfaceView through a MediaPlayer, and
 * loads the cook's info, the step list and the top comments with three separate requests. The
 * fragment implements the controller's MediaPlayerControl, so the VideoControllerView drives
 * playback through start, pause, seekTo and the query methods here. Those methods consult
 * mCurrentState, which moves from IDLE to PREPARING in startPlayVideo, to PREPARED and then
 * PLAYING in onPrepared, to PAUSED in pause, and to ERROR on setup exceptions or player errors.
 * Playback starts while initViews builds the views. The surface may arrive before or after the
 * player exists, so both surfaceCreated and startPlayVideo attach the display. onViewCreated sizes
 * the video area for the current orientation and adds a collect button.
 */
package com.valrazo.android.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiCommentList;
import com.valrazo.android.model.ApiCooker;
import com.valrazo.android.model.ApiShowStepList;
import com.valrazo.android.model.ItemShow;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;
import com.valrazo.android.view.ShowStepView;
import com.valrazo.android.view.TopCommentsView;
import com.valrazo.android.view.VideoControllerView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShowDetailFragment extends BaseValrazoFragment implements
        SurfaceHolder.Callback, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {

    public static final String ARG_KEY_SHOW = "key_show";
    /**
     * Read once from the arguments in onCreate. Every loader and click handler below reads it
     * without a null check.
     */
    private ItemShow mItemShow;
    private MediaPlayer mediaPlayer;
    /**
     * Cached full-screen flag. isFullScreen refreshes it from the requested orientation while
     * attached, and toggleFullScreen reads the cached value.
     */
    private boolean isFullScrenen;
    private Display currDisplay;
    private SurfaceView surfaceView;
    /**
     * Current surface, or null once it is destroyed. startPlayVideo attaches it only when it is
     * non-null.
     */
    private SurfaceHolder mSurfaceHolder;
    private FrameLayout videoSurfaceContainer;
    VideoControllerView controller;
    private ShowStepView mShowStepView;
    /**
     * Tap counter for the video area: odd values show the controller and even values hide it.
     * Starting at 1 makes the first tap show it.
     */
    private int clickCount = 1;
    // all possible internal states
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    /**
     * Only PREPARED, PLAYING and PAUSED count as playback states in isInPlaybackState.
     */
    private int mCurrentState = STATE_IDLE;
    private View llAllCom;
    private View llContent;
    View rootView;
    ProgressBar videoProgress;
    TextView videoTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemShow = (ItemShow) getArguments().getSerializable(ARG_KEY_SHOW);
        controller = new VideoControllerView(getActivity());
        currDisplay = getActivity().getWindowManager().getDefaultDisplay();
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        // The views are located before the update methods run. updateShowInfo also assigns
        // videoSurfaceContainer, which onViewCreated later resizes.
        rootView = inflater.inflate(R.layout.show_detial, null);
        llAllCom = rootView.findViewById(R.id.ll_all_com);
        llContent = rootView.findViewById(R.id.ll_content);
        videoProgress = (ProgressBar) rootView.findViewById(R.id.video_progress);
        videoTxt = (TextView) rootView.findViewById(R.id.video_error);
        videoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = startPlayVideo();
                // Retrying from the error text shows the spinner if setup restarted, or shows the
                // error text again if it threw.
                updateVideoProgresOrError(b ? 0 : -1);
            }
        });
        updateShowInfo(rootView);
        updateTopComments(rootView);
        updateCookInfo(rootView);
        updateStepInfo(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获得设备的宽度和高度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        Configuration configuration = getResources().getConfiguration();
        // Landscape hides the info and comment sections and gives the video container the full
        // display width and height.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (llAllCom != null) {
                llAllCom.setVisibility(View.GONE);
            }
            if (llContent != null) {
                llContent.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoSurfaceContainer.getLayoutParams();
            params.height = height;
            params.width = width;
            videoSurfaceContainer.setLayoutParams(params);
            hideActionBarAndStatusBar();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (llAllCom != null) {
                llAllCom.setVisibility(View.VISIBLE);
            }
            if (llContent != null) {
                llContent.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoSurfaceContainer.getLayoutParams();
            // Portrait uses a 4:3 box across the full width. Example: a width of 1080 gives a
            // height of 810.
            params.height = width * 3 / 4;
            params.width = width;
            videoSurfaceContainer.setLayoutParams(params);

            showActionBarAndStatusBar();
            setTitle("食秀");
        }
        addExtraButton(R.drawable.collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collecting is skipped when no item is loaded or the user is not logged in.
                if (mItemShow != null && UserManager.getInstance().isLogined()) {
                    String userId = String.valueOf(UserManager.getInstance().getUid());
                    Map<String, Object> param = new HashMap<>();
                    param.put("id", mItemShow.vid);
                    param.put("type", "3");
                    param.put("uid", userId);
                    VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(BaseRequest.buildPost("http://203.0.113.1:3005/api/user/collect", param, new BaseCallback() {
                        @Override
                        public void onSuccess(ApiBase result) {
                            ToastManager.show(getActivity(), "收藏成功!");
                        }

                        @Override
                        public void onFail() {
                            ToastManager.show(getActivity(), "收藏失败!");
                        }

                        @Override
                        public Class getResultClass() {
                            return ApiBase.class;
                        }
                    }));
                }
            }
        });
    }

    /**
     * Maps a status code to the indicators: 0 is loading (spinner), 1 is ready (neither shown),
     * and -1 is error (tappable error text). Any other value changes nothing.
     */
    private void updateVideoProgresOrError(int ret) {
        if (videoProgress == null || videoTxt == null) {
            return;
        }
        if (ret == 0) {
            videoProgress.setVisibility(View.VISIBLE);
            videoTxt.setVisibility(View.GONE);
        } else if (ret == 1) {
            videoProgress.setVisibility(View.GONE);
            videoTxt.setVisibility(View.GONE);
        } else if (ret == -1) {
            videoProgress.setVisibility(View.GONE);
            videoTxt.setVisibility(View.VISIBLE);
        }
    }

    private void updateShowInfo(View root) {
        videoSurfaceContainer = (FrameLayout) root.findViewById(R.id.videoSurfaceContainer);
        videoSurfaceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCount % 2 == 1) {
                    controller.show();
                } else {
                    controller.hide();
                }
                clickCount++;
            }
        });

        surfaceView = (SurfaceView) root.findViewById(R.id.video);
        SurfaceHolder videoHolder = surfaceView.getHolder();
        videoHolder.addCallback(this);
        // Playback is started as the views are built. Its return value picks between the spinner
        // and the error text.
        boolean b = startPlayVideo();
        updateVideoProgresOrError(b ? 0 : -1);
        TextView showName = (TextView) root.findViewById(R.id.show_name);
        TextView showInfo = (TextView) root.findViewById(R.id.show_info);
        showName.setText(mItemShow.title);
        showInfo.setText(mItemShow.info);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("key_recipe_id", mItemShow.reid);
                // Tapping the title or description opens RecipeDetailFragment with the item's
                // reid.
                FragmentContainerActivity.startFragment(ShowDetailFragment.this, RecipeDetailFragment.class.getName(), args);
            }
        };
        showInfo.setOnClickListener(listener);
        showName.setOnClickListener(listener);
    }

    /**
     * Rebuilds the player from scratch on every call. Any existing player is stopped if playing,
     * released and dropped, and a new one is prepared asynchronously; onPrepared then starts it.
     * Returns true once preparation has begun. Any of the caught exceptions sets STATE_ERROR and
     * returns false.
     */
    private boolean startPlayVideo() {
        boolean ret = false;
        // isPlaying is true only in a playback state, so stop is called only on a player that was
        // prepared.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            mCurrentState = STATE_IDLE;
        }
        try {
            Uri uri = Uri.parse(ApiUrls.getVideoUrl(mItemShow.url));
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getActivity(), uri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
            }
            mediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            ret = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
        } catch (SecurityException e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
        } catch (IOException e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
        }
        return ret;
    }

    /**
     * Connects the controller to this fragment and anchors it to the video container, leaving it
     * hidden. It dereferences mediaPlayer directly, so it expects a live player.
     */
    private void initStartPlayer() {
        mediaPlayer.getVideoWidth();
        mediaPlayer.getVideoHeight();
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) rootView.findViewById(R.id.videoSurfaceContainer));
        controller.hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer != null && isPlaying()) {
            pause();
        }
    }

    private void updateCookInfo(View root) {
        final ImageView cookAvatar = (ImageView) root.findViewById(R.id.cook_avatar);
        final TextView cookName = (TextView) root.findViewById(R.id.cook_name);
        Map<String, Object> params = new HashMap<>();
        // The cook id is sent as a string. A failure leaves the name and avatar unchanged.
        params.put("cid", "" + mItemShow.cid);
        sendRequest(new BaseRequest("http://203.0.113.1:3005/api/cook/info", params, new BaseCallback<ApiCooker>() {
            @Override
            public void onSuccess(ApiCooker result) {
                cookName.setText(result.dat.name);
                ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(result.dat.pic), cookAvatar, ValrazoApplication.getInstance().get60AvatarOptions());
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiCooker.class;
            }
        }));
        cookAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putLong("key_cid", mItemShow.cid);
                // Opens CookInfoFragment with the item's cid under key_cid.
                FragmentContainerActivity.startFragment(ShowDetailFragment.this, CookInfoFragment.class.getName(), args);
            }
        });
    }

    private void updateStepInfo(View root) {
        final ShowStepView stepView = (ShowStepView) root.findViewById(R.id.show_step);
        Map<String, Object> params = new HashMap<>();
        // A failed step request leaves the step view without steps.
        params.put("vid", "" + mItemShow.vid);
        sendRequest(new BaseRequest("http://203.0.113.1:3005/api/video/step", params, new BaseCallback<ApiShowStepList>() {
            @Override
            public void onSuccess(ApiShowStepList result) {
                stepView.setSteps(result.getData());
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiShowStepList.class;
            }
        }));
    }


    private void updateTopComments(View root) {
        ((TextView) root.findViewById(R.id.com_count_extra)).setText(getContext().getString(R.string.f_com_count, mItemShow.com_count));
        final TopCommentsView commentsView = (TopCommentsView) root.findViewById(R.id.top_comments);
        Map<String, Object> params = new HashMap<>();
        params.put("vid", "" + mItemShow.vid);
        // The comment count above is filled from the item right away. This request only fills the
        // top comments, and a failure is ignored.
        sendRequest(new BaseRequest("http://203.0.113.1:3005/api/video/com", params, new BaseCallback<ApiCommentList>() {
            @Override
            public void onSuccess(ApiCommentList result) {
                commentsView.setData(result.getData());
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiCommentList.class;
            }
        }));
        root.findViewById(R.id.all_com).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The full comment list is opened in show mode and keyed by the item's vid.
                args.putInt("comment_type", CommentListFragment.TYPE_SHOW);
                args.putLong("type_id", mItemShow.vid);
                FragmentContainerActivity.startFragment(ShowDetailFragment.this, CommentListFragment.class.getName(), args);
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The player is started, so the state ends at PLAYING. The controller is then wired and
        // the loading indicators are hidden.
        mCurrentState = STATE_PREPARED;
        start();
        initStartPlayer();
        updateVideoProgresOrError(1);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Kept so that a player created later can be attached in startPlayVideo.
        mSurfaceHolder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mSurfaceHolder = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rewires and re-anchors the controller after a rotation, since the container's layout may
        // have changed.
        initStartPlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int position = getCurrentPosition();
        // Stores the current playback position, or 0 with no player, under position.
        outState.putInt("position", position);
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        // The state is set even when there is no player.
        mCurrentState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        mCurrentState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        // Short-circuits, so mediaPlayer.isPlaying is never called on a null player or while it is
        // idle, preparing or in error.
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported; the controller always sees 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        if (getActivity() != null) {
            int orientation = getActivity().getRequestedOrientation();
            // Only an explicit landscape request counts as full screen. When detached, the last
            // cached value is returned.
            isFullScrenen = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return isFullScrenen;
    }

    @Override
    public void toggleFullScreen() {
        // Uses the cached flag and only hides or shows the comment section here. The rest of the
        // layout change follows from the orientation request.
        if (isFullScrenen) {
            if (llAllCom != null) {
                llAllCom.setVisibility(View.VISIBLE);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (llAllCom != null) {
                llAllCom.setVisibility(View.GONE);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error text is shown first, then the player is dropped, so the next tap on that text
        // builds a fresh one.
        updateVideoProgresOrError(-1);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // the released player must not be queried as playing afterwards
        mCurrentState = STATE_ERROR;
        // Returning false makes the platform call the completion listener, and none is set here.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same guard as in startPlayVideo: stop only a prepared player, then release and drop it.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mCurrentState = STATE_IDLE;
        }
        mediaPlayer = null;
    }

    /**
     * True only for a live player that is PREPARED, PLAYING or PAUSED.
     */
    protected boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }
}
