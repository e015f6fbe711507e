/*
 * Lists the draft feed's picks, one row per pick. populateViews sets the layout and attaches a
 * PickAdapter to the list, loadWithNode parses the loaded node into a HomeDraftData, and populate
 * hands that data to the adapter, so populate needs both earlier steps to have run. HomeDraftData
 * is itself a list of Pick, so it serves directly as the adapter's items.
 */
package com.belravel.nba.mobile.draft.results;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.draft.results.data.HomeDraftData;
import com.belravel.nba.mobile.draft.results.data.Pick;
import com.belravel.nba.mobileapp.R;

/**
 * The draft results: every pick of the draft feed in order, with its overall number, round and
 * pick, the player, his position and college, and the team that chose him.
 */
public class DraftResultsActivity extends LoadingActivity {

	private HomeDraftData data;
	private PickAdapter adapter;

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		setTitle(getString(R.string.draft));
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.list_loading_activity);
		adapter = new PickAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_DRAFT;
	}

	@Override
	protected void loadWithNode(Node node) {
		// The loaded node is read as the Draft node itself; HomeDraftData holds no picks when
		// given null.
		data = new HomeDraftData(node);
	}

	@Override
	protected void populate() {
		adapter.setItems(data);
	}

	private static class PickAdapter extends ArrayListAdapter<Pick> {

		PickAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getView(View view, Pick pick, int position) {
			// A row the list passes back for reuse is refilled as it is; only a null view is
			// inflated anew.
			if (view == null)
				view = inflate.inflate(R.layout.draft_pick_row, null);
			format.formatTextView(view, R.id.draft_pick_overall, pick.overall);
			// Round and pick in round are joined as text, e.g. round "2" and pick "5" show as "R2
			// P5".
			format.formatTextView(view, R.id.draft_pick_round, "R" + pick.round + " P" + pick.pick_in_round);
			format.formatTextView(view, R.id.draft_pick_name, pick.title);
			// Position and college share one line, separated by a space, e.g. "G" and "State" give
			// "G State".
			format.formatTextView(view, R.id.draft_pick_detail, pick.position + " " + pick.college);
			format.formatTextView(view, R.id.draft_pick_team, pick.tricode);
			return view;
		}
	}
}
