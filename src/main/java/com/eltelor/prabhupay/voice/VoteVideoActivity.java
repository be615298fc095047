/*
 * Shows a grid of a voting program's videos and plays a video chosen through the launching intent
 * in the embedded YouTube player. onCreate lays out the views and starts player setup, then
 * requests the program's video list and reads the starting video's id, title and date from the
 * extras. The player setup callback uses those fields to show and load that video. Taps in the
 * grid store the tapped video in the same fields and hand it to an external YouTube handler. A
 * fullscreen flag set by the player's listener decides what the back button does.
 */
package com.eltelor.prabhupay.voice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.contracts.UriContracts;
import com.eltelor.prabhupay.R;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * Receives the player setup result and implements the playback and state listener interfaces,
 * whose callbacks here are all empty.
 */
public class VoteVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {


    public static final String TAG = "VotingVideos";

    Context context;

    private YouTubePlayerView playerView;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LinearLayout rootLayout;
    private LinearLayout currentVideoLayout;
    private TextView videoTitle,videoDate;
    private ProgressBar progressBar;

    private VideoListAdapter adapter;


    /**
     * Stays null until the video request emits, and the grid adapter is built only from it.
     */
    private List<VotingVideos.Video> videoList; //list of program videos
    private YouTubePlayer youTubePlayer;
    /**
     * Shared by the extras, the player callback and grid taps; an empty id means nothing is loaded
     * on startup.
     */
    String currentVideoId="";
    String currentVideoTitle="";
    String currentVideoDate="";

    /**
     * Mirrors the player's fullscreen state and is updated only by the fullscreen listener.
     */
    private boolean isYFullScreen=false;

    /**
     * While fullscreen and playing, back leaves fullscreen and reloads the current video instead
     * of closing the screen. In every other case, including a missing player or any exception, the
     * default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        try {
            if(youTubePlayer!=null)
            {
                if(isYFullScreen)
                {
                    if(youTubePlayer.isPlaying())
                    {
                        youTubePlayer.setFullscreen(false);
                        youTubePlayer.loadVideo(currentVideoId);
                        youTubePlayer.play();
                    }
                    else
                    {
                        super.onBackPressed();
                    }
                }
                else
                {
                    super.onBackPressed();
                }
            }
            else
            {
                super.onBackPressed();
            }
        }
        catch (Exception e)
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voting_videos);

        // The application context outlives this activity, so it is used for the request, the toast
        // and the grid layout manager.
        context = getApplicationContext();

        initViews();

        // The request is sent before the extras are read; the video id only matters once the
        // player callback arrives.
        requestProgramVideos();

        //extract video id if any from bundle
        Bundle b = getIntent().getExtras();

        // With no extras the bundle is null, the call throws, and the id falls back to empty so no
        // video is auto-loaded.
        try{
            currentVideoId = b.getString("videoId");
            currentVideoTitle = b.getString("videoTitle");
            currentVideoDate = b.getString("videoDate");
        }catch (Exception e){
            currentVideoId = "";
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        // Setup is asynchronous, and the result comes back through onInitializationSuccess or
        // onInitializationFailure on this activity.
        playerView.initialize("", this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootLayout = (LinearLayout) findViewById(R.id.parent_layout);

        currentVideoLayout = (LinearLayout) findViewById(R.id.current_video_layout);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoDate = (TextView) findViewById(R.id.video_date);

        // Hidden until a starting video is known, so an empty header is never shown.
        currentVideoLayout.setVisibility(View.GONE);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
            // Takes its title from a static field on another screen, so that value must be set
            // before this activity opens.
            toolbar.setTitle(VoteTimerFragment.toolbarTitle);
        }
    }

    /**
     * Builds the adapter from the parsed list, so it must run only after the list has been
     * assigned.
     */
    private void initRecycler(){
        adapter = new VideoListAdapter(videoList);
        recyclerView.setAdapter(adapter);

        // Two columns of video cards.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    private void requestProgramVideos() {
        JsonObject params = new JsonObject();
        params.addProperty("programId", VoteActivity.PROGRAM_ID);

       // The cast is unchecked; the repository call is expected to return a stream of JSON arrays
       // for this method name.
       @SuppressWarnings("unchecked")
        Observable<JsonArray> obs = (Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_VOTING_REPO, "GetProgramVideos", context, params);

        obs.subscribe(new DisposableObserver<JsonArray>() {
            @Override
            public void onNext(JsonArray response) {

                // Each emission replaces the whole list with the parsed videos.
                videoList = JsonUtils.gson.fromJson(response.getAsJsonArray(),
                        new TypeToken<List<VotingVideos.Video>>() {
                        }.getType());
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the error message is shown and the grid is never built.
                QuickUI.showToast(context, e.getMessage());
            }

            @Override
            public void onComplete() {
                // The grid is created on completion rather than per emission, so it shows the last
                // list received.
                initRecycler();
            }
        });

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        // Kept so onBackPressed and the fullscreen listener can control playback later.
        this.youTubePlayer = youTubePlayer;

        // Only a video passed in through the extras is loaded here; grid taps do not reach the
        // embedded player.
        if(!currentVideoId.isEmpty()){
            videoDate.setText(currentVideoDate);
            videoTitle.setText(currentVideoTitle);
            currentVideoLayout.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.VISIBLE);
            youTubePlayer.loadVideo(currentVideoId);
            // Called after the visibility changes so the header and player appearing is animated
            // on the next layout pass.
            animate();
        }

        if(youTubePlayer!=null)
        {
            youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                    isYFullScreen = b;

                    // Entering fullscreen resumes playback if paused; leaving it reloads the
                    // current video and plays it again.
                    if(b)
                    {
                        if (!youTubePlayer.isPlaying()) {
                            youTubePlayer.play();
                        }
                    }
                    else
                    {
                        youTubePlayer.loadVideo(currentVideoId);
                        youTubePlayer.play();
                    }
                }
            });
        }

    }

    /**
     * Animates size and position changes in the root layout over 400 ms. Children of the grid are
     * excluded, so only the surrounding layout animates and not each card.
     */
    private void animate() {
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setDuration(400);
        changeBounds.excludeChildren(recyclerView, true);
        TransitionManager.beginDelayedTransition(rootLayout, changeBounds);
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onBuffering(boolean arg0) {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason arg0) {
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    public void onLoaded(String arg0) {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onSeekTo(int arg0) {

    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onVideoEnded() {
    }

    @Override
    public void onVideoStarted() {
    }

    /**
     * Plain holder for a video's name, YouTube link and program date in public fields.
     */
    public class Video{
        public String Name;
        public String YtURL;
        public String ProgramDate;

        public Video(String name, String ytURL, String programDate,String requestFromFlag) {
            this.Name = name;
            this.YtURL = ytURL;
            this.ProgramDate = programDate;
        }

    }

    // This is the adapter class of our RecyclerView
    private class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
        private List<VotingVideos.Video> mList;

        public VideoListAdapter(List<VotingVideos.Video> list) {
            mList = list;
        }

        @Override
        public VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.voice_video_unit,
                    parent,
                    false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideoListAdapter.ViewHolder holder, int position) {

            String url = mList.get(position).YtURL;
            // The thumbnail address is built from YouTube's public medium-quality image path for
            // this id.
            String videoId = VotingVideos.videoId(url);
            String thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg";

            holder.videoTitle.setText(mList.get(position).Name);
            holder.videoDate.setText(mList.get(position).ProgramDate);

            // Glide is given the application context, so image loading is not tied to this
            // activity's lifecycle.
            Glide.with(getApplicationContext()).load(thumbnailUrl).into(holder.videoImage);


            // The tapped video is stored as current before launching, so the fields reflect the
            // last tap.
            holder.layout.setOnClickListener(view->{
                currentVideoId = videoId;
                currentVideoTitle = mList.get(position).Name;
                currentVideoDate = mList.get(position).ProgramDate;
               try{
                   // The first attempt uses the id parsed by the helper. If that throws, the
                   // second uses the link's "v" query parameter. If no app can open that either,
                   // the tap does nothing.
                   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + currentVideoId));
                   startActivity(intent);

               }
               catch (Exception ex)
               {
                   Uri uri = Uri.parse("vnd.youtube:" + Uri.parse(url).getQueryParameter("v"));
                   try{
                       startActivity(new Intent(Intent.ACTION_VIEW, uri));
                   }catch (ActivityNotFoundException e){
                       // No app on the device opens the video.
                   }
               }
            });

        }

        @Override
        public int getItemCount() {
            // Requires the list to be non-null, which holds because the adapter is built only
            // after parsing.
            return mList.size();
        }

        /**
         * Caches the card's views so binding doesn't search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView videoTitle;
            TextView videoDate;
            Button videoWatch;
            ImageView videoImage;
            CardView layout;

            public ViewHolder(View itemView) {
                super(itemView);

                videoTitle = (TextView) itemView.findViewById(R.id.video_title);
                videoDate = (TextView) itemView.findViewById(R.id.video_date);
                videoWatch = (Button) itemView.findViewById(R.id.watch_now);
                videoImage = (ImageView) itemView.findViewById(R.id.video_image);
                layout = (CardView) itemView.findViewById(R.id.layout);

            }
        }
    }
}
