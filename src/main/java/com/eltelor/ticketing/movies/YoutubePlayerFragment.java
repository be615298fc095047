/*
 * Plays a YouTube link passed in the "PLAYERID" extra. onCreate pulls the video id out of the link
 * with a regex, shows a blocking progress dialog and starts initializing the hidden player view.
 * Success dismisses the dialog, shows the player and starts the video full screen, while failure
 * shows an alert that closes the screen. If initialize throws, the link is opened in WebActivity
 * and in the YouTube app instead, and this screen finishes.
 */
package com.eltelor.ticketing.movies;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.eltelor.R;
import com.eltelor.common.activities.WebActivity;
import com.eltelor.utils.ui.AlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubePlayerFragment extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,
		YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

	public String TAG = "YoutubePlayer";
	private YouTubePlayerView playerView;
	String videoId = "";
	private YouTubePlayer youTubePlayer;
	private boolean isYFullScreen = false;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.youtube_player_fragment);
		playerView = findViewById(R.id.play_video);

		String linkUrl = getIntent().getStringExtra("PLAYERID");
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Please Wait");
		progressDialog.show();
		// Takes the characters after "watch?v=", "/videos/" or "embed/" up to the next #, & or ?,
		// so a link ending in watch?v=abc123&t=5 gives abc123. With no match the id stays empty.
		Pattern compiledPattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
		Matcher matcher = compiledPattern.matcher(linkUrl);
		if (matcher.find()){
			Log.e(TAG, "onCreate: "+matcher.group() );
			videoId = matcher.group();
		}else{
			videoId = "";
		}
		// Hidden until onInitializationSuccess shows it.
		playerView.setVisibility(View.GONE);
		try {
			playerView.initialize("", this);
		}catch (Exception e){
			// Fall back to the web page and the YouTube app
			Intent intent = new Intent(this, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("EXTRA_URL", linkUrl);
			bundle.putString(Intent.EXTRA_TITLE, "PrabhuPAY");
			bundle.putBoolean("TOOLBAR_VISIBLE", true);
			intent.putExtras(bundle);
			startActivity(intent);
			// Uses the link's v query parameter rather than the id found by the regex.
			Uri uri = Uri.parse("vnd.youtube:" + Uri.parse(linkUrl).getQueryParameter("v"));
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException ex) {
				Log.e(TAG, "onCreate: no app to open the video", ex);
			}
			progressDialog.dismiss();
			finish();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
		Log.e(TAG, "onInitializationSuccess: ");
		progressDialog.dismiss();
		this.youTubePlayer = youTubePlayer;
		playerView.setVisibility(View.VISIBLE);
		// Only a fresh, non-restored player is put full screen and told to load and play the
		// video.
		if (!wasRestored) {
			youTubePlayer.setFullscreen(true);
			isYFullScreen = true;
			youTubePlayer.loadVideo(videoId);
			youTubePlayer.play();
		}
		if (youTubePlayer != null) {
			// Entering full screen resumes playback if it has stopped, and leaving full screen
			// reloads the video and plays it again.
			youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
				@Override
				public void onFullscreen(boolean b) {
					isYFullScreen = b;
					if (isYFullScreen) {
						if (!youTubePlayer.isPlaying()) youTubePlayer.play();
					} else {
						youTubePlayer.loadVideo(videoId);
						youTubePlayer.play();
					}
				}
			});
		}
	}

	/**
	 * These empty callbacks satisfy the player-state and playback listener interfaces.
	 */
	@Override
	public void onAdStarted() {
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void onVideoEnded() {
	}

	/**
	 * The alert can't be dismissed without pressing OK, which leaves through onBackPressed and
	 * then finish.
	 */
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
		Log.e(TAG, "onInitializationFailure: ");
		progressDialog.dismiss();
		new AlertDialog.Builder(this)
				.setTitle("Ops")
				.setMessage("Unable to open video. Please try again later.")
				.setCancellable(false)
				.setPositiveButton("OK", (dialog, which) -> {
					onBackPressed();
					finish();
				}).show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();


	}

	@Override
	public void onPlaying() {
	}

	@Override
	public void onPaused() {
	}

	@Override
	public void onStopped() {
	}

	@Override
	public void onBuffering(boolean b) {
	}

	@Override
	public void onSeekTo(int i) {
	}

	@Override
	public void onLoaded(String s) {
	}

	@Override
	public void onError(YouTubePlayer.ErrorReason errorReason) {
	}

	@Override
	public void onVideoStarted() {
	}
}
