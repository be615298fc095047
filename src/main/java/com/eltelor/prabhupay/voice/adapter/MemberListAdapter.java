/*
 * A RecyclerView adapter for a JSON array of role groups, where each row shows the group's "Role"
 * and a four-column grid of its members. For each bound row, onBindViewHolder uses Gson to turn
 * the group's "Members" array into MemberList objects and gives them to a new
 * StageMemberRecyclerAdapter. A tap on a member asks the host VoteActivity to move to a
 * VoteStageMemberDetail fragment for that member and role. The context must therefore be a
 * VoteActivity.
 */
package com.eltelor.prabhupay.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.voice.VoteActivity;
import com.eltelor.prabhupay.voice.VoteStageMemberDetail;
import com.eltelor.prabhupay.voice.model.MemberList;
import com.eltelor.utils.ButtonUtils;
import com.eltelor.utils.JsonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public  class MemberListAdapter extends
        RecyclerView.Adapter<MemberListAdapter.ViewHolder> {
    private Context context;

    /**
     * Each element must be an object with a "Role" string and a "Members" array, because
     * onBindViewHolder reads both without checks.
     */
    private JsonArray mList;
    /**
     * Replaced on every bind, so it only refers to the adapter of the row bound last.
     */
    StageMemberRecyclerAdapter adapter;

    public MemberListAdapter(Context context, JsonArray members) {
        this.context = context;
        this.mList = members;
    }

    @Override
    public MemberListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.member_list_item_layout, parent, false);
        return new MemberListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberListAdapter.ViewHolder holder, int i) {

        holder.role.setText(mList.get(i).getAsJsonObject().get("Role").getAsString());
        // The TypeToken subclass keeps the generic ArrayList<MemberList> type, so Gson can build
        // typed members from the JSON array.
        ArrayList<MemberList> teamLists = JsonUtils.gson.fromJson(mList.get(i).getAsJsonObject().get("Members").getAsJsonArray(), new TypeToken<ArrayList<MemberList>>() {
        }.getType());
        // The role string goes into the inner adapter so that each member's detail screen knows
        // which group it came from.
        adapter = new StageMemberRecyclerAdapter(context,teamLists,mList.get(i).getAsJsonObject().get("Role").getAsString());
        holder.recyclerView.setAdapter(adapter);
        // A new four-span grid is set on each bind; six members, for example, fill one row of four
        // and a second row of two.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4));

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

            role = itemView.findViewById(R.id.role);
            recyclerView = itemView.findViewById(R.id.recycler_view);

        }

        TextView role;
        RecyclerView recyclerView;


    }
    /**
     * A non-static inner class, so each instance holds a reference to the enclosing
     * MemberListAdapter.
     */
    public class StageMemberRecyclerAdapter extends
            RecyclerView.Adapter<StageMemberRecyclerAdapter.ViewHolder> {
        private Context context;
        private ArrayList<MemberList> memberLists;
        private String memberRole;


        public StageMemberRecyclerAdapter(Context context, ArrayList<MemberList> memberLists, String memberRole) {
            this.context = context;
            this.memberLists = memberLists;
            this.memberRole = memberRole;
        }

        @Override
        public StageMemberRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.stage_member_list_layout, parent, false);
            return new StageMemberRecyclerAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StageMemberRecyclerAdapter.ViewHolder holder, int position) {


            // Glide loads the member photo into the circular image view.
            Glide.with(context).load(memberLists.get(position).PhotoImg).into(holder.image);
            holder.name.setText(memberLists.get(position).Name);
            holder.title.setText(memberLists.get(position).Title);
            // The position is captured when the row is bound; the detail fragment is added under
            // the tag "VoteContestantDetailFragment".
            ButtonUtils.clickListener(holder.layout, view -> {
                ((VoteActivity) context).transitionFragment(VoteStageMemberDetail.newInstance(memberLists.get(position),memberRole), true, "VoteContestantDetailFragment");

            });

        }

        @Override
        public int getItemCount() {
            // Throws if the parsed member list is null, so every group's "Members" value must be
            // an array.
            return memberLists.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.member_img);
                name = itemView.findViewById(R.id.stage_name);
                title = itemView.findViewById(R.id.stage_title);
                layout = itemView.findViewById(R.id.layout);

            }

            CircleImageView image;
            TextView name;
            TextView title;
            ConstraintLayout layout;


        }

    }
}
