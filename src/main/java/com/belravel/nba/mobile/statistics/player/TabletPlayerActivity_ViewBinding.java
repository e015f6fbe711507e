/*
 * Binds the views of a TabletPlayerActivity found under a root view into the activity's fields,
 * and later clears them. The constructor looks up each view by id through optional lookups, so a
 * layout without one of these views leaves that field null instead of failing. The read-more label
 * is found with a plain findViewById and, when present, gets a debounced click listener that
 * forwards to the activity's PlayerBioButtonClick. unbind can run only once after construction; it
 * nulls every bound field and detaches the listener.
 */
package com.belravel.nba.mobile.statistics.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

public class TabletPlayerActivity_ViewBinding<T extends TabletPlayerActivity> implements Unbinder {
	protected T target;

	/**
	 * Keeps the label that received the click listener so unbind can detach it; stays null when
	 * the layout has no such label.
	 */
	private View view2131925467;

	@UiThread
	public TabletPlayerActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.playerActivityBioCardText = Utils.findOptionalViewAsType(source, R.id.player_activity_bio_card_text, "field 'playerActivityBioCardText'", TextView.class);
		view = source.findViewById(R.id.player_read_more_label);
		target.playerReadMoreLabel = Utils.castView(view, R.id.player_read_more_label, "field 'playerReadMoreLabel'", TextView.class);
		// The label is optional, so the listener is attached only when the view was found.
		if (view != null) {
			view2131925467 = view;
			view.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View p0) {
					target.PlayerBioButtonClick(p0);
				}
			});
		}
		target.playerBioCard = Utils.findOptionalViewAsType(source, R.id.player_activity_bio_card, "field 'playerBioCard'", CardView.class);
		target.playerTwitterLabel = Utils.findOptionalViewAsType(source, R.id.player_twitter_label, "field 'playerTwitterLabel'", TextView.class);
		target.playerActivityBioCardLayout = Utils.findOptionalViewAsType(source, R.id.player_activity_bio_card_layout, "field 'playerActivityBioCardLayout'", RelativeLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second call throws, because the first call set target to null at its end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.playerActivityBioCardText = null;
		target.playerReadMoreLabel = null;
		target.playerBioCard = null;
		target.playerTwitterLabel = null;
		target.playerActivityBioCardLayout = null;

		// Detaching the listener drops the anonymous listener's reference to target, so the view
		// no longer keeps the activity reachable.
		if (view2131925467 != null) {
			view2131925467.setOnClickListener(null);
			view2131925467 = null;
		}

		this.target = null;
	}
}
