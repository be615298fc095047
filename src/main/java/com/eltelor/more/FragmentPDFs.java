/*
 * Shows a two-column grid of items, each with a title and a cover image address. initImages()
 * refills two parallel lists, and PdfRecyclerAdapter receives them together with the context.
 */
package com.eltelor.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.R;

import java.util.ArrayList;

public class FragmentPDFs extends Fragment {
    /**
     * Parallel raw lists: the title at index i belongs to the image address at the same index, so
     * entries must be added in pairs.
     */
    private ArrayList mNames = new ArrayList<>();
    private ArrayList mImageUrl = new ArrayList<>();

    private RecyclerView recyclerView;

    public FragmentPDFs() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_financial_pdf, container, false);
        // Must run before the adapter is built, because the adapter receives these lists.
        initImages();
        recyclerView = view.findViewById(R.id.financial_pdf_recycler_view);
        PdfRecyclerAdapter adapter = new PdfRecyclerAdapter(mNames, mImageUrl, getContext());
        recyclerView.setAdapter(adapter);
        // A span count of 2 lays the items out in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        return view;
    }

    private void initImages(){
        // The lists are fields that outlive the view, so clearing them first keeps entries from
        // doubling when onCreateView runs again.
        mNames.clear();
        mImageUrl.clear();
        mNames.add("विद्यार्थीसँग नेपाल राष्ट्र बैंक ");
        mImageUrl.add("https://www.nrb.org.np/contents/uploads/2020/01/nrbwithstudents_cover_tmb.jpg");

        mNames.add("NRB Then Now and Ahead");
        mImageUrl.add("https://www.nrb.org.np/contents/uploads/2020/02/NRB_Then_And_Now_2016.png");

        mNames.add("पैसाको बोट");
        mImageUrl.add("https://www.nrb.org.np/contents/uploads/2020/01/paisakobot_tmb.jpg");

        mNames.add("वित्तीय साक्षरता: सन्दर्भ पुस्तक");
        mImageUrl.add("https://www.nrb.org.np/contents/uploads/2019/12/Bittiya_Saksharta_sandarbha_Pustak_NRB_tmb.png");

        mNames.add("समृद्धितिर");
        mImageUrl.add("https://www.nrb.org.np/contents/uploads/2020/02/Sambridhhitira_tmb.jpg");

        mNames.add("Financial Literacy Framework");
        mImageUrl.add("https://www.nrb.org.np/contents/uploads/2020/04/financial_literacy_framework_20200426.png");
    }
}
