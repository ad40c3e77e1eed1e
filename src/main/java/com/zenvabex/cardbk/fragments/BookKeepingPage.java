/*
 * Shows one month's bookkeeping entries in a list and folds the header card as the list scrolls.
 * onCreateView reads the JSON list stored under "BK" in the "DATA" preferences, keeps only entries
 * whose month equals this page's month, and hands them to BookKeepingAdapter; insertData lets a
 * host add entries later. After first layout, the card's starting radius and margin are saved as
 * view tags. The scroll listener reads the cardEx tag, and playAnim flips it to square or restore
 * the card. isPage reports whether the page has at least one entry.
 */
package com.zenvabex.cardbk.fragments;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.zenvabex.cardbk.R;
import com.zenvabex.cardbk.adapters.BookKeepingAdapter;
import com.zenvabex.cardbk.datas.DataArray;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Objects;

public class BookKeepingPage extends Fragment {
    /**
     * Backing list given to the adapter; entries reach it only through the adapter's insertData.
     */
    private ArrayList<DataArray> dataArrays = new ArrayList<>();
    private BookKeepingAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set once any entry for this month is loaded or inserted, and never cleared afterwards.
     */
    private boolean isPage = false;
    private double Spent = 0;
    private double Income = 0;
    private int month; //定义月份

    public BookKeepingPage() {
    }


    /**
     * The month is kept in the arguments too, so a page rebuilt through the no-argument constructor
     * finds it again.
     */
    public BookKeepingPage(int month) {
        this.month = month;
        Bundle args = new Bundle();
        args.putInt("month", month);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The argument overrides the field, so a page built with the month constructor and one
        // rebuilt by the system end up with the same month; with no arguments at all, month stays
        // 0.
        if (getArguments() != null)
            month = getArguments().getInt("month");
        View view = inflater.inflate(R.layout.bk_page, container, false);
        recyclerView = view.findViewById(R.id.bk_page_recyclerview);
        adapter = new BookKeepingAdapter(recyclerView, dataArrays);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CardView cardView = view.findViewById(R.id.bkpage_card);
        // Reacts only when the scroll state changes, not on every scrolled pixel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private CardView card;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Looked up once from the inflated view and kept for later events.
                if (card == null)
                    card = view.findViewById(R.id.bkpage_card);

                Object tag = card.getTag(R.id.cardEx);//判断卡片是否已展开
                // The tags are set in the posted block below; until it has run there is nothing to
                // restore, so the event is ignored.
                if (tag == null) return;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager != null && manager.canScrollVertically()) {
                    // true means the card is currently squared. It is restored once item 0 is
                    // fully visible again, which means the list is back at the top. It is squared
                    // as soon as item 0 is no longer fully visible.
                    if ((Boolean) tag) {
                        if (manager.findFirstCompletelyVisibleItemPosition() == 0)
                            playAnim(true, card);
                    } else {
                        if (manager.findFirstCompletelyVisibleItemPosition() != 0)
                            playAnim(false, card);
                    }
                }

            }
        });
        // Posted so the values are read after the card's first layout. Only the left margin is
        // stored, and playAnim later applies it to all four sides.
        cardView.post(() -> {
            cardView.setTag(R.id.cardEx, false);
            cardView.setTag(R.id.cardRadius, cardView.getRadius());
            cardView.setTag(R.id.cardMargin, ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).leftMargin);
        });


        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("DATA", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("BK", "");
        Gson gson = new Gson();
        ArrayList<DataArray> Data = gson.fromJson(data, new TypeToken<ArrayList<DataArray>>() {
        }.getType());
        // Gson gives null for the empty default string, so with nothing stored the page stays
        // empty and isPage stays false.
        if (Data == null)
            return view;
        // Each match is inserted at position 0, so stored order is reversed (newest first). isPage
        // tells whether any entry matched.
        for (DataArray dataArray : Data) {
            if (dataArray.month == month) {
                isPage = true;
                adapter.insertData(0, dataArray);
            }
        }
        return view;
    }

    /**
     * The position goes straight to the adapter, and the page counts as non-empty from here on.
     */
    public void insertData(int position, DataArray dataArray) {
        adapter.insertData(position, dataArray);
        isPage = true;
    }

    /**
     * expand=true restores the saved radius and margins and shows hope_card; expand=false squares
     * the card to the screen edges and hides hope_card. The transition is begun before the changes
     * so they animate.
     */
    private void playAnim(boolean expand, CardView card) {
        ViewGroup rootView = (ViewGroup) card.getRootView();
        // Both excluded views skip the automatic transition; hope_card gets its own slide
        // animation below.
        TransitionManager.beginDelayedTransition(rootView,
                new AutoTransition()
                        .excludeTarget(R.id.hope_card, true)
                        .excludeTarget(R.id.main_appBarLayout, true));

        ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        AnimatorSet animSet = new AnimatorSet();
        if (expand) {

            card.setRadius((float) card.getTag(R.id.cardRadius));
            int margin = (int) card.getTag(R.id.cardMargin);
            ll.setMargins(margin, margin, margin, margin);
            card.setTag(R.id.cardEx, false);
            MaterialCardView cardView = rootView.findViewById(R.id.hope_card);
            cardView.startAnimation(AnimationUtils.loadAnimation(card.getContext(), R.anim.slide_top));
            cardView.setVisibility(View.VISIBLE);

        } else {

            card.setRadius(0);
            ll.setMargins(0, 0, 0, 0);
            card.setTag(R.id.cardEx, true);
            MaterialCardView cardView = rootView.findViewById(R.id.hope_card);
            cardView.startAnimation(AnimationUtils.loadAnimation(card.getContext(), R.anim.slide_bottom));
            cardView.setVisibility(View.GONE);

        }
        // Setting the params again makes the new margins take effect within the pending
        // transition.
        card.setLayoutParams(ll);
        animSet.start();
    }


    public BookKeepingAdapter getAdapter() {
        return adapter;
    }

    public int getMonth() {
        return month;
    }


    /**
     * Lets the host tell whether this month has any entries.
     */
    public boolean isPage() {
        return isPage;
    }


}
