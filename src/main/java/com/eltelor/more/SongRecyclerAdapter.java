/*
 * Fills a list with song names and opens related web pages through ACTION_VIEW intents. Each row's
 * title opens a learn-more page. Its options icon shows a dialog with two choices, one opening the
 * learn-more page and the other the lyrics PDF. Both URL arrays are indexed by the row position,
 * so the song list must line up with their order and hold at most six entries.
 */
package com.eltelor.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

import java.util.ArrayList;

public class SongRecyclerAdapter extends RecyclerView.Adapter<SongRecyclerAdapter.ViewHolder> {

    private ArrayList<String> songName;
    /**
     * Used both to build the AlertDialog and to start activities, so it needs to be an activity
     * context with an AppCompat theme.
     */
    private Context mcontext;

    SongRecyclerAdapter(ArrayList<String> songName, Context context){
        this.songName=songName;
        this.mcontext=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v= LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.financial_song_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        // Indexed by row position; all six entries are the same page, so every row's title tap and
        // "Play Song" choice open one page.
        final String[] LearnMoreUrl = {
                "https://www.nrb.org.np/financial-literacy/",
                "https://www.nrb.org.np/financial-literacy/",
                "https://www.nrb.org.np/financial-literacy/",
                "https://www.nrb.org.np/financial-literacy/",
                "https://www.nrb.org.np/financial-literacy/",
                "https://www.nrb.org.np/financial-literacy/"
        };

        // Entry i is the lyrics PDF for song i; a row index of six or more throws
        // ArrayIndexOutOfBoundsException when clicked.
        final String[] lyricsPDF = {
                "https://www.nrb.org.np/contents/uploads/2020/02/bittiya_sikkshya_hasil_garaun.pdf",
                "https://www.nrb.org.np/contents/uploads/2020/02/note_lai_jatan_garaun.pdf",
                "https://www.nrb.org.np/contents/uploads/2020/02/sambriddhi_ka_lagi_bachat.pdf",
                "https://www.nrb.org.np/contents/uploads/2020/02/karja_sadupayog_garaun.pdf",
                "https://www.nrb.org.np/contents/uploads/2020/02/mahila_karja.pdf",
                "https://www.nrb.org.np/contents/uploads/2020/02/bidesh_ko_kamai.pdf"
        };



        viewHolder.textView.setText(songName.get(i));
        // The bind-time index is what both click handlers later use to pick a URL.
        final int position = i;
        viewHolder.imageView.setOnClickListener(view -> {
            // Option order matters: index 0 is handled as "Play Song" and any other index as "Show
            // Lyrics".
            viewHolder.listItems = new String[]{"Play Song","Show Lyrics" };
            AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);

            // -1 leaves no item preselected; nothing dismisses the dialog when an item is chosen.
            builder.setSingleChoiceItems(viewHolder.listItems, -1,
                    (dialogInterface, i1) -> {
                        if(i1==0){
                            String url = LearnMoreUrl[position];
                            Intent learnMore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mcontext.startActivity(learnMore);
                        }else{
                            String url = lyricsPDF[position];
                            Intent learnMore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mcontext.startActivity(learnMore);

                        }
                    });
            builder.show();
        });

        // A title tap skips the dialog and opens the same page as "Play Song".
        viewHolder.textView.setOnClickListener(view -> {
            String url = LearnMoreUrl[position];
            Intent learnMore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mcontext.startActivity(learnMore);
        });

    }

    @Override
    public int getItemCount() {
        // Row count comes only from songName, not from the URL arrays.
        return songName.size();
    }


    /**
     * Caches the row's title and options icon; listItems is filled on each icon click.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        String[] listItems;
         ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView=itemView.findViewById(R.id.songName);
            imageView=itemView.findViewById(R.id.more_options);

        }
    }


}
