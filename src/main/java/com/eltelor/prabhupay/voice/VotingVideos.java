/*
 * Shows the voting program's videos as a two-column grid of thumbnails and opens a tapped video's
 * URL in WebActivity. The list is fetched through Reflect.repoGet from the voting repo URI and
 * parsed with Gson into Video objects, and the adapter is built only when the request completes.
 * Each cast of the stored context assumes the host is VoteActivity, and these casts drive that
 * activity's busy indicator around each request. Requests are held in a CompositeDisposable that
 * is cleared when the view goes away.
 */
package com.eltelor.prabhupay.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eltelor.common.activities.WebActivity;
import com.eltelor.contracts.UriContracts;
import com.eltelor.core.api.errors.UnNeededException;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.core.repo.UserRepo;
import com.eltelor.utils.JsonUtils;
import com.eltelor.utils.reflection.Reflect;
import com.eltelor.utils.ui.QuickUI;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

public class VotingVideos extends Fragment {

    public static final String TAG = "VotingVideos";
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Set in onAttach; every cast to VoteActivity relies on this being the host.
     */
    private Context context;
    /**
     * Each completed request replaces this list rather than adding to it.
     */
    private List<Video> videoList;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static VotingVideos newInstance() {
        return new VotingVideos();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vote_video, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        requestProgramVideos();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        // clear, unlike dispose, leaves the container usable for requests made after the view is
        // created again; the busy state is reset here because the cleared callbacks no longer
        // will.
        disposables.clear();
        ((VoteActivity) context).setBusy(false);
        super.onDestroyView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // onViewCreated also requests the videos, so the first display sends two requests, and
        // each completion rebuilds the adapter.
        requestProgramVideos();
        ((VoteActivity) context).setBusy(true);
        // The refresh result is not used here, and neither callback changes the busy state. This
        // subscription is not added to disposables, so clearing them does not stop it.
        UserRepo.lightRefresh(context)
                .subscribe(new DisposableCompletableObserver() {
                    @Override
                    public void onError(Throwable e) {
                        boolean unneeded = e instanceof UnNeededException;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Creates a new adapter around the current videoList each time, so a later completion replaces
     * the grid contents.
     */
    private void initRecycler() {
        adapter = new VideoListAdapter(videoList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }

    private void requestProgramVideos() {
        ((VoteActivity) context).setBusy(true);
        JsonObject data = new JsonObject();
        data.addProperty("programId", VoteActivity.PROGRAM_ID);
        // The repo method is looked up by name at runtime and its result is cast without a check,
        // so it must emit a JsonArray.
        Observable<JsonArray> videosObservable = (Observable<JsonArray>) Reflect.repoGet(UriContracts.URI_VOTING_REPO, "GetProgramVideos", context, data);
        disposables.add(videosObservable.subscribeWith(new DisposableObserver<JsonArray>() {
                                       @Override
                                       public void onNext(JsonArray response) {
                                           // Gson fills Video fields by name, so the JSON keys
                                           // must be Name, YtURL and ProgramDate; if several
                                           // arrays are emitted, the last one before completion is
                                           // shown.
                                           videoList = JsonUtils.gson.fromJson(response.getAsJsonArray(), new TypeToken<List<Video>>() {
                                           }.getType());
                                       }

                                       @Override
                                       public void onError(Throwable e) {
                                           // Errors only show a toast; the grid stays as before,
                                           // because initRecycler runs only on completion.
                                           QuickUI.showToast(context, e.getMessage());
                                           ((VoteActivity) context).setBusy(false);
                                       }

                                       @Override
                                       public void onComplete() {
                                           initRecycler();
                                           ((VoteActivity) context).setBusy(false);
                                       }
                                   }
                ));
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    /**
     * The id is the text after the first "v=". For example, ".../watch?v=abc123" gives "abc123",
     * and trailing parameters such as "&t=5" stay attached. A URL without "v=" uses the text after
     * its last "/" instead.
     */
    public static String videoId(String url) {
        String[] urlParts = url.split("v=");
        return urlParts.length > 1 ? urlParts[1] : url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Only the three string fields are set; the fourth constructor argument is not stored.
     */
    public class Video {
        public String Name;
        public String YtURL;
        public String ProgramDate;

        public Video(String name, String ytURL, String programDate, String requestFromFlag) {
            Name = name;
            YtURL = ytURL;
            ProgramDate = programDate;
        }
    }

    private class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

        private List<Video> mList;

        public VideoListAdapter(List<Video> mList) {
            this.mList = mList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.voice_video_unit, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String video_url = mList.get(position).YtURL;
            String video_id = videoId(video_url);
            // The thumbnail comes from YouTube's image host using the id from videoId, so "abc123"
            // gives ".../vi/abc123/mqdefault.jpg".
            String thumbnail = "http://img.youtube.com/vi/" + video_id + "/mqdefault.jpg";

            holder.videoTitle.setText(mList.get(position).Name);
            holder.videoDate.setText(mList.get(position).ProgramDate);
            Glide.with(context)
                    .load(thumbnail)
                    .into(holder.videoImage);


            // A tap anywhere on the card opens the full stored URL, not the extracted id, in
            // WebActivity with its toolbar shown.
            holder.layout.setOnClickListener(v -> {
                Intent intent = new Intent(context, WebActivity.class);
                Bundle b = new Bundle();
                b.putString("EXTRA_URL", video_url);
                b.putString(Intent.EXTRA_TITLE, "WalletApp");
                b.putBoolean("TOOLBAR_VISIBLE", true);
                intent.putExtras(b);
                context.startActivity(intent);
            });

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView videoTitle;
            TextView videoDate;
            Button videoWatch;
            ImageView videoImage;
            CardView layout;

            public ViewHolder(View itemView) {
                super(itemView);
                videoTitle = itemView.findViewById(R.id.video_title);
                videoDate = itemView.findViewById(R.id.video_date);
                videoWatch = itemView.findViewById(R.id.watch_now);
                videoImage = itemView.findViewById(R.id.video_image);
                layout = itemView.findViewById(R.id.layout);
            }
        }
    }
}
