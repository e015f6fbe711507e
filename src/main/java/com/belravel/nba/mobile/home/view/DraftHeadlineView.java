/*
 * A LinearLayout that lists draft picks in a nested RecyclerView. onFinishInflate finds the
 * recycler among the inflated children, and populate must run after that to attach a layout
 * manager and an adapter over the given HomeDraftData. The adapter picks one of two row layouts
 * from each pick's showClock flag, and the holder fills in logo, title, description and, for
 * non-clock rows, round and overall pick. During a drag, a touch listener stops any
 * CollapsingToolbarLayout or AppBarLayout ancestor from intercepting the gesture. Tapping a row
 * opens DraftResultsActivity.
 */
package com.belravel.nba.mobile.home.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.belravel.nba.mobile.draft.results.DraftResultsActivity;
import com.belravel.nba.mobile.draft.results.data.HomeDraftData;
import com.belravel.nba.mobile.draft.results.data.Pick;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobileapp.R;

public class DraftHeadlineView extends LinearLayout {

    /**
     * Assigned only in onFinishInflate, so it stays null for an instance that was never inflated
     * from XML, and populate would then fail on its first line.
     */
    private RecyclerView recycler;

    public DraftHeadlineView(Context context) {
        super(context);
    }

    public DraftHeadlineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DraftHeadlineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces the adapter with one over the given data. A null data shows zero rows,
     * because getItemCount checks for null before anything else is read.
     */
    public void populate(HomeDraftData data) {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(new DraftPicksAdapter(data));

        recycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // On each move event the loop walks every ancestor up to the root and asks the app
                // bar containers not to intercept, so a vertical drag scrolls this list instead of
                // collapsing the toolbar.
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    ViewParent p = rv.getParent();
                    while (p != null)
                    {
                        if (p instanceof CollapsingToolbarLayout)
                            p.requestDisallowInterceptTouchEvent(true);

                        if (p instanceof AppBarLayout)
                            p.requestDisallowInterceptTouchEvent(true);
                        p = p.getParent();
                    }
                }
                // Returning false never claims the gesture for this listener, so the RecyclerView
                // keeps handling the touches itself and the empty onTouchEvent below receives none
                // of them.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.recycler = (RecyclerView) this.findViewById(R.id.draft_item_recycler_view);
    }

    private static class DraftPicksAdapter extends RecyclerView.Adapter<DraftItemHolder> {


        /**
         * These values come back as viewType in onCreateViewHolder, where they choose between the
         * clock and no-clock layouts.
         */
        private static final int CLOCK_ITEM = 1;
        private static final int NO_CLOCK_ITEM = 2;

        HomeDraftData data;

        DraftPicksAdapter(HomeDraftData data) {
            this.data = data;
        }

        @Override
        public DraftItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null root means the XML root's layout_ attributes are not applied
            // to the row.
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == CLOCK_ITEM ? R.layout.home_draft_list_item_clock : R.layout.home_draft_list_item_no_clock
                    , null);
            return new DraftItemHolder(v);
        }

        @Override
        public void onBindViewHolder(DraftItemHolder holder, int position) {

            holder.bind(this.data.get(position));
        }

        @Override
        public int getItemCount() {
            return this.data != null ? data.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, a pick with showClock true gets CLOCK_ITEM and the
            // home_draft_list_item_clock layout; every other pick gets the no-clock layout.
            return this.data.get(position).showClock ? CLOCK_ITEM : NO_CLOCK_ITEM;
        }
    }

    private static class DraftItemHolder extends RecyclerView.ViewHolder {

        final TextView team;
        final TextView desc;
        final TextView round;
        final TextView pick;
        final ImageView logo;

        TextView clock;

        DraftItemHolder(View itemView) {
            super(itemView);

            this.team = (TextView) ButterKnife.findById(this.itemView, R.id.home_draft_list_item_team);
            this.desc = (TextView) ButterKnife.findById(this.itemView, R.id.home_draft_list_item_line2);
            this.round = (TextView) ButterKnife.findById(this.itemView, R.id.home_draft_list_item_round);
            this.pick = (TextView) ButterKnife.findById(this.itemView, R.id.home_draft_list_item_pick);
            this.logo = (ImageView) ButterKnife.findById(this.itemView, R.id.home_draft_list_item_logo);


            // The listener is set once per holder and starts DraftResultsActivity with no extras,
            // so every row leads to the same screen whichever pick it shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DraftItemHolder.this.itemView.getContext(), DraftResultsActivity.class);
                    DraftItemHolder.this.itemView.getContext().startActivity(i);
                }
            });

        }

        public void bind(Pick pick) {

            // The logo URL is built from the team tricode on a light background; when the tricode
            // is null or empty, the image view is left as it was.
            if (!TextUtils.isEmpty(pick.tricode)) {
                String url = LogoFactory.logoUrl(pick.tricode, LogoFactory.BackgroundType.LIGHT);
                Picasso.with(this.itemView.getContext()).load(url).into(this.logo);
            }

            this.team.setText(pick.title);

            // The else branch sets VISIBLE again because holders are reused, and an earlier bind
            // may have hidden this line.
            if (TextUtils.isEmpty(pick.description)) {
                this.desc.setVisibility(View.GONE);
            } else {
                this.desc.setText(pick.description);
                this.desc.setVisibility(View.VISIBLE);
            }


            // Round and overall text are set only for non-clock rows; clock rows use the other
            // layout and skip these fields.
            if (!pick.showClock) {
                this.round.setText(pick.round);
                this.pick.setText(pick.overall);
            }

        }
    }
}
