/*
 * Shows a league table built from mock rows. onCreateView loads the mock list and sorts it in
 * place by numeric team position. Each row is then converted into a
 * FragmentDEventsTable.PointTable for the TableRecyclerAdapter, so rows appear in ascending
 * position order. The sort must come before initRecyclerComponents, because the adapter list
 * copies whatever order tablemock has at that moment.
 */
package com.eltelor.prabhupay.sportsevent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.prabhupay.R;
import com.eltelor.prabhupay.sportsevent.adapter.TableRecyclerAdapter;
import com.eltelor.prabhupay.sportsevent.mocks.MockData;
import com.eltelor.prabhupay.sportsevent.model.MockTable;
import com.eltelor.ui.devents.FragmentDEventsTable;
import com.eltelor.utils.ui.CoordinatedFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentSportsEventTable extends CoordinatedFragment {
    private RecyclerView recyclerView;
    /**
     * Mock rows, reordered in place by position before they are converted into adapter rows.
     */
    private ArrayList<MockTable> tablemock;
    private TableRecyclerAdapter adapter;

    public static FragmentSportsEventTable newInstance() {
        return new FragmentSportsEventTable();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_table, container, false);
        tablemock = MockData.getTableList();
        initViewComponents(view);
        // Positions are strings, so they are parsed before comparing; a lexical sort would put
        // "10" before "2". A non-numeric position throws NumberFormatException and makes view
        // creation fail.
        Collections.sort(tablemock, new Comparator<MockTable>() {
            @Override
            public int compare(MockTable o1, MockTable o2) {
                return Integer.compare(Integer.parseInt(o1.teamPosition), Integer.parseInt(o2.teamPosition));
            }
        });
        tablemock.toString();
        initRecyclerComponents();
        return view;
    }

    private void initViewComponents(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }
    private void initRecyclerComponents() {
        // The adapter binds point-table rows, so each sorted mock row becomes one: its position is
        // the rank, its name the shown name, and played, goal difference and points its stats.
        List<FragmentDEventsTable.PointTable> tables = new ArrayList<>();
        // PointTable is an inner class, so creating it needs an enclosing FragmentDEventsTable
        // instance. Points likewise needs its PointTable, which is why it is created with
        // table.new.
        FragmentDEventsTable pointTableOwner = new FragmentDEventsTable();
        for (MockTable mock : tablemock) {
            FragmentDEventsTable.PointTable table = pointTableOwner.new PointTable();
            table.rank = mock.teamPosition;
            // The mock row has only one name, so it fills both the full and the abbreviated name;
            // the adapter shows the abbreviated one.
            table.teamName = table.teamAbbName = mock.teamName;
            // Points is created before its fields are set, because the adapter dereferences it for
            // every row. Wins, draws, losses and goal counts are not assigned here.
            table.points = table.new Points();
            table.points.Pl = mock.teamGamesPlayed;
            table.points.GD = mock.teamGoalDifference;
            table.points.Pts = mock.teamPoints;
            tables.add(table);
        }
        adapter = new TableRecyclerAdapter(tables, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public String getTitle() {
        return "Table";
    }
}
