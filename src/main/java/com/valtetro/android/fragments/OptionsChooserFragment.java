/*
 * Offers a list of text options as checkable rows, in single- or multi-select mode, in one column
 * or a grid, inside a dialog or as an embedded fragment. createInstance packs the options, a copy
 * of the selection flags, the column count and the mode into the fragment arguments. onCreateView
 * picks the layout manager, and onViewCreated builds the adapter whose flag array onOptionClicked
 * edits in place. Pressing button1 passes that array to the host activity if it implements
 * OnOptionsSelectedListener, then closes the fragment.
 */
package com.valtetro.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.valtetro.android.R;

import java.util.Arrays;

public class OptionsChooserFragment extends DialogFragment {
    private static final String KEY_OPTIONS = "OptionsChooserFragment.OPTIONS";
    private static final String KEY_MULTI_SELECTION = "OptionsChooserFragment.MULTI_SELECTION";
    private static final String KEY_SELECTED = "OptionsChooserFragment.SELECTED";
    private static final String KEY_COLUMNS_NUMBER = "OptionsChooserFragment.COLUMNS_NUMBER";

    private boolean mMultiselectMode;

    private RecyclerView mRecyclerView;
    private OptionsAdapter mAdapter;

    /**
     * Defaults to multi-select in a single column.
     */
    public static OptionsChooserFragment createInstance(CharSequence[] options,
            boolean[] selectedOptions) {
        return createInstance(options, selectedOptions, true);
    }

    public static OptionsChooserFragment createInstance(CharSequence[] options,
            boolean[] selectedOptions, boolean multiSelection) {
        return createInstance(options, selectedOptions, 1, multiSelection);
    }

    public static OptionsChooserFragment createInstance(CharSequence[] options,
            boolean[] selectedOptions, int columnNumber, boolean multiSelection) {

        OptionsChooserFragment fragment = new OptionsChooserFragment();
        Bundle args = new Bundle();

        args.putCharSequenceArray(KEY_OPTIONS, options);
        // The flags are copied, so clicks never change the caller's array; selectedOptions must be
        // non-null and as long as options, since rows index both by position.
        args.putBooleanArray(KEY_SELECTED, Arrays.copyOf(selectedOptions, selectedOptions.length));
        args.putInt(KEY_COLUMNS_NUMBER, columnNumber);
        args.putBoolean(KEY_MULTI_SELECTION, multiSelection);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.dialog_title_choose_options);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options_chooser, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.options_recycler_view);
        // A column count above 1 gives a grid; 1, 0 or a negative count gives a plain vertical
        // list.
        if (getArguments().getInt(KEY_COLUMNS_NUMBER, 1) > 1) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(),
                    getArguments().getInt(KEY_COLUMNS_NUMBER)));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        mMultiselectMode = args.getBoolean(KEY_MULTI_SELECTION, true);
        // The adapter works on the flag array taken from the arguments, and every click updates it
        // directly.
        mAdapter = new OptionsAdapter(getLayoutInflater(savedInstanceState),
                args.getCharSequenceArray(KEY_OPTIONS),
                args.getBooleanArray(KEY_SELECTED));
        mRecyclerView.setAdapter(mAdapter);
        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the adapter's own flag array, not a copy.
                if (getActivity() instanceof OnOptionsSelectedListener) {
                    ((OnOptionsSelectedListener) getActivity()).onOptionsSelected(
                            OptionsChooserFragment.this, mAdapter.selectedOptions);
                }

                // When shown as a dialog it is dismissed; when embedded it is removed with a close
                // transition.
                if (getShowsDialog()) {
                    dismiss();
                } else {
                    getFragmentManager().beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                            .remove(OptionsChooserFragment.this)
                            .commit();
                }
            }
        });
    }

    /**
     * In single-select mode the first set flag is cleared and the clicked one is set, for example
     * [F, T, F] with a click on 2 becomes [F, F, T]. In multi-select mode the clicked flag is
     * toggled. Each changed row is redrawn through notifyItemChanged.
     */
    private void onOptionClicked(int position) {

        // TODO: If the user clicks on the same item (in case of single-selection), nothing
        // will change and list updated.
        if (!mMultiselectMode) {

            // Find the selected item and deselect it.
            for (int i = 0; i <  mAdapter.selectedOptions.length; i++) {
                if (mAdapter.selectedOptions[i]) {
                    mAdapter.selectedOptions[i] = false;
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }

            mAdapter.selectedOptions[position] = true;
            mAdapter.notifyItemChanged(position);
        } else {
            mAdapter.selectedOptions[position] = !mAdapter.selectedOptions[position];
            mAdapter.notifyItemChanged(position);
        }
    }

    public interface OnOptionsSelectedListener {
        void onOptionsSelected(OptionsChooserFragment optionsChooser, boolean[] selectedOptions);
    }

    private class OptionsAdapter extends RecyclerView.Adapter<OptionViewHolder> {
        private final LayoutInflater inflater;
        private final CharSequence[] options;
        private final boolean[] selectedOptions;

        private OptionsAdapter(LayoutInflater inflater, CharSequence[] options,
                boolean[] selectedOptions) {
            this.inflater = inflater;
            this.options = options;
            this.selectedOptions = selectedOptions;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(inflater.inflate(R.layout.fragment_options_chooser_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(OptionViewHolder holder, final int position) {
            // The position is captured when the row is bound and used later by the click handler.
            holder.optionTextView.setText(options[position]);
            holder.optionTextView.setChecked(selectedOptions[position]);
            holder.optionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClicked(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.length;
        }
    }

    /**
     * The item layout's root view must itself be a CheckedTextView, since it is cast directly.
     */
    private static class OptionViewHolder extends RecyclerView.ViewHolder {
        private final CheckedTextView optionTextView;

        private OptionViewHolder(View itemView) {
            super(itemView);
            optionTextView = (CheckedTextView) itemView;
        }
    }
}
