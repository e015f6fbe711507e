/*
 * Wraps a bio string in a dialog fragment. newInstance stores the text in the fragment's
 * arguments, and onCreateDialog reads it back into an alert with a title and a single OK button.
 */
package com.belravel.nba.mobile.statistics.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belravel.nba.mobileapp.R;

/**
 * Shows the player's long bio, opened from the bio card's read more label.
 */
public class PlayerBioDialogFragment extends DialogFragment
{
	private static final String ARG_BIO = "player bio dialog bio";

	public static PlayerBioDialogFragment newInstance(String bio)
	{
		PlayerBioDialogFragment fragment = new PlayerBioDialogFragment();
		Bundle args = new Bundle();
		// Passing the bio through arguments rather than a field lets the platform restore it when
		// the fragment is recreated.
		args.putString(ARG_BIO, bio);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.player_bio)
				.setMessage(getArguments().getString(ARG_BIO))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
