/*
 * Shows VotingVideos.Video items as cards with title, date and a YouTube thumbnail. The video id
 * is taken from each item's YtURL by VotingVideos.videoId and used both for the thumbnail and as
 * the videoId extra when a card is tapped. Clicks are set on every bind, so each listener captures
 * that row's video.
 */
package com.eltelor.prabhupay.voice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.voice.VoteVideoActivity;
import com.eltelor.prabhupay.voice.VotingVideos;

import java.util.ArrayList;

/**
 * The strip of a programme's videos on the timer page. A tap opens VoteVideoActivity, which plays
 * the tapped video (extras videoId, videoTitle, videoDate) above the whole list.
 */
public class ProgramVideoAdapter extends RecyclerView.Adapter<ProgramVideoAdapter.ViewHolder> {

    /**
     * Used for Glide loads and to start VoteVideoActivity; inflation uses the parent's context
     * instead.
     */
    private final Context context;
    private final ArrayList<VotingVideos.Video> mList;

    public ProgramVideoAdapter(Context context, ArrayList<VotingVideos.Video> list) {
        this.context = context;
        this.mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_video_unit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VotingVideos.Video video = mList.get(position);
        // Derived once per bind and shared by the thumbnail and the click extras, so both refer to
        // the same video.
        String videoId = VotingVideos.videoId(video.YtURL);
        holder.videoTitle.setText(video.Name);
        holder.videoDate.setText(video.ProgramDate);
        // Loads the mqdefault image for this id from YouTube's thumbnail host into the card.
        Glide.with(context).load("http://img.youtube.com/vi/" + videoId + "/mqdefault.jpg").into(holder.videoImage);
        // Set on every bind, so a recycled card opens the video it now shows, not the one it
        // showed before.
        holder.layout.setOnClickListener(v -> {
            Intent intent = new Intent(context, VoteVideoActivity.class);
            intent.putExtra("videoId", videoId);
            intent.putExtra("videoTitle", video.Name);
            intent.putExtra("videoDate", video.ProgramDate);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Views are looked up once per inflated card, so binding does no view search.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView videoTitle;
        TextView videoDate;
        ImageView videoImage;
        CardView layout;

        public ViewHolder(View itemView) {
            super(itemView);
            videoTitle = itemView.findViewById(R.id.video_title);
            videoDate = itemView.findViewById(R.id.video_date);
            videoImage = itemView.findViewById(R.id.video_image);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
