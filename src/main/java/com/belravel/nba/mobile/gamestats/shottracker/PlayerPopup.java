/*
 * Lists a team's players in a single-choice dialog, headed by an "All" entry for the whole team,
 * and hands the tapped choice to a listener before dismissing the dialog. Building happens on the
 * calling thread, while showing is posted to the activity's UI thread.
 */
package com.belravel.nba.mobile.gamestats.shottracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerPlayer;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerTeam;

public class PlayerPopup {

	public static void popup(final Activity parent, final ShotTrackerTeam team, final PlayerSelectionListener listener)
	{
		// Both arrays are one longer than the key set so slot 0 can hold the whole-team entry, and
		// the loop fills them in step so a row's name and id share an index.
		CharSequence[] playerNames = new CharSequence[team.keySet().size() + 1];
		final CharSequence[] playerIds = new CharSequence[team.keySet().size() + 1];

		playerNames[0] = "All "+ShotTrackerActivity.upperCaseToInitialCase(team.name);
		playerIds[0] = "0";

		int index = 1;
		for (String key : team.keySet()) {
			ShotTrackerPlayer player = team.get(key);
			playerNames[index] = player.name;
			playerIds[index] = player.id;
			index++;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle("Select Player");
		builder.setSingleChoiceItems(playerNames, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row 0 reports null to mean the whole team; any other row looks the team up by
				// the id stored at that row.
				ShotTrackerPlayer selectedPlayer = which == 0? null : team.get(playerIds[which]);
				if (listener != null) {
					listener.onPlayerSelected(selectedPlayer);
				}
				dialog.dismiss();
			}
		});

		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					builder.show();
				} catch (WindowManager.BadTokenException ignored) {
					// the activity window is gone; skip showing the dialog
				}
			}
		});
	}

	public interface PlayerSelectionListener {
		public void onPlayerSelected(ShotTrackerPlayer player);
	}
}
