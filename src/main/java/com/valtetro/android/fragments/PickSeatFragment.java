/*
 * Lets the user pick a seat with three linked wheels for sections, rows and seats, and reports the
 * confirmed triple to a listener. Section data comes from AppUtil's shared store under the
 * sections key, and setSections replaces it; only the three column titles go into the arguments.
 * The wheels cascade: choosing a section reloads the rows at index 0, which in turn reloads the
 * seats at index 0. The changing listeners and the update methods both drive this.
 * selectSectionRowAndSeat either moves the wheels directly or, while the view is not shown, parks
 * indexes in the arguments for onViewCreated to apply.
 */
package com.valtetro.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.R;
import com.valtetro.android.configuration.styles.LevelAndSeatStyle;
import com.valtetro.android.data.RowNew;
import com.valtetro.android.data.SeatNew;
import com.valtetro.android.data.SectionNew;
import com.valtetro.android.widget.RowWheelAdapter;
import com.valtetro.android.widget.SeatWheelAdapter;
import com.valtetro.android.widget.SectionWheelAdapter;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * Fragment allows to pick seat from sections, rows and seats.
 */
public class PickSeatFragment extends Fragment {

    /**
     * Keys used both in saved state and, for a selection made while the view is hidden, in the
     * arguments bundle.
     */
    private static final String STATE_SELECTED_SECTION_INDEX = "state.selected_section";
    private static final String STATE_SELECTED_ROW_INDEX = "state.selected_row";
    private static final String STATE_SELECTED_SEAT_INDEX = "state.selected_seat";

    private static final String ARGUMENT_SECTIONS_TITLE = "sections_title";
    private static final String ARGUMENT_ROWS_TITLE = "rows_title";
    private static final String ARGUMENT_SEATS_TITLE = "seats_title";
    private WheelView mSectionsWheel;
    private WheelView mRowsWheel;
    private WheelView mSeatsWheel;
    private SectionWheelAdapter mSectionsAdapter;
    private RowWheelAdapter mRowsAdapter;
    private SeatWheelAdapter mSeatsAdapter;
    /**
     * Current section list, mirrored in the shared store by setSections.
     */
    private ArrayList<SectionNew> mSeatsData;
    private OnSeatSelectedListener mOnSeatSelectedListener;

    /**
     * {@link OnWheelChangedListener} Sections wheel changed listener checks if current item was changed and if so
     * updates rows and seats wheels.
     */
    private OnWheelChangedListener mSectionsOnWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Skipping equal values avoids reloading the rows, which would reset the row and seat
            // wheels to 0.
            if (newValue != oldValue) {
                updateRowsWheel(mSectionsAdapter.getItem(newValue).getRows());
            }
        }
    };

    /**
     * {@link OnWheelChangedListener} Rows change listener updates the seats wheel.
     */
    private OnWheelChangedListener mRowsOnWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Only a real row change reloads the seats.
            if (newValue != oldValue) {
                updateSeatsWheel(mRowsAdapter.getItem(newValue).getSeats());
            }
        }
    };

    public static PickSeatFragment newInstance(ArrayList<SectionNew> sections) {
        return newInstance(sections, null, null, null);
    }

    public static PickSeatFragment newInstance(ArrayList<SectionNew> sections, CharSequence sectionsTitle,
                                               CharSequence rowsTitle, CharSequence seatsTitle) {
        // Sections go through the shared store, not the Bundle. Titles may be null and then fall
        // back to string resources in onViewCreated.
        AppUtil.putIntentExtraData(AppUtil.enDataKey.sections, sections);

        Bundle args = new Bundle();
        args.putCharSequence(ARGUMENT_SECTIONS_TITLE, sectionsTitle);
        args.putCharSequence(ARGUMENT_ROWS_TITLE, rowsTitle);
        args.putCharSequence(ARGUMENT_SEATS_TITLE, seatsTitle);

        PickSeatFragment fragment = new PickSeatFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_seat, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();

        mSeatsData = (ArrayList<SectionNew>) AppUtil.getIntentExtraData(AppUtil.enDataKey.sections);

        mSectionsWheel = (WheelView) view.findViewById(R.id.sections);
        mSectionsWheel.setVisibleItems(5);
        // The adapters start with a null list; updateSectionsWheel fills all three once the wheels
        // and listeners are wired.
        mSectionsAdapter = new SectionWheelAdapter(getActivity(), mSectionsWheel, null);
        mSectionsAdapter.setItemResource(R.layout.wheel_text);
        AppUtil.configHighlitedText(getActivity(), mSectionsAdapter);
        mSectionsWheel.setViewAdapter(mSectionsAdapter);
        mSectionsWheel.addChangingListener(mSectionsOnWheelChangedListener);

        mRowsWheel = (WheelView) view.findViewById(R.id.rows);
        mRowsWheel.setVisibleItems(5);
        mRowsAdapter = new RowWheelAdapter(getActivity(), mRowsWheel, null);
        mRowsAdapter.setItemResource(R.layout.wheel_text);
        AppUtil.configHighlitedText(getActivity(), mRowsAdapter);
        mRowsWheel.setViewAdapter(mRowsAdapter);
        mRowsWheel.addChangingListener(mRowsOnWheelChangedListener);

        mSeatsWheel = (WheelView) view.findViewById(R.id.seats);
        mSeatsWheel.setVisibleItems(5);
        mSeatsAdapter = new SeatWheelAdapter(getActivity(), mSeatsWheel, null);
        mSeatsAdapter.setItemResource(R.layout.wheel_text);
        AppUtil.configHighlitedText(getActivity(), mSeatsAdapter);
        // The seats wheel gets no changing listener, since nothing depends on the seat.
        mSeatsWheel.setViewAdapter(mSeatsAdapter);

        // configure titles
        ((TextView) view.findViewById(R.id.section_title)).setText(
                getArguments().getCharSequence(ARGUMENT_SECTIONS_TITLE, activity.getString(R.string.section))
        );
        ((TextView) view.findViewById(R.id.row_title)).setText(
                getArguments().getCharSequence(ARGUMENT_ROWS_TITLE, activity.getString(R.string.row))
        );
        ((TextView) view.findViewById(R.id.seat_title)).setText(
                getArguments().getCharSequence(ARGUMENT_SEATS_TITLE, activity.getString(R.string.seat))
        );

        final Button confirmSeat = (Button) view.findViewById(R.id.btn_confirm_seat);
        confirmSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing, not even disabling the button; with
                // one, the button stays disabled until onResume.
                if (mOnSeatSelectedListener != null) {
                    confirmSeat.setEnabled(false);
                    // Reads each wheel's current item, so the values match what is shown rather
                    // than a cached index.
                    SectionNew section = mSectionsAdapter.getItem(mSectionsWheel.getCurrentItem());
                    RowNew row = mRowsAdapter.getItem(mRowsWheel.getCurrentItem());
                    SeatNew seat = mSeatsAdapter.getItem(mSeatsWheel.getCurrentItem());

                    mOnSeatSelectedListener.onSeatSelected(section, row, seat);
                }
            }
        });
        AppUtil.setBtnBackgroundProgramatically(confirmSeat, getActivity());
        confirmSeat.setTextColor(
                AppetizeSession.getInstance(getActivity())
                        .getColorConfigurator()
                        .getGeneral()
                        .getBasicButtonTextColor()
        );

        // Fills the wheels at section 0, row 0 and seat 0 before any pending selection is applied
        // over them.
        updateSectionsWheel(mSeatsData);
        Bundle arguments = getArguments();
        // Applied parent first because moving the section wheel reloads the rows and seats at 0
        // through the listeners, which would undo a row or seat set earlier. If only the section
        // key was stored, getInt returns 0 for the missing row and seat keys. Removing each key
        // stops a later rebuild from reapplying it.
        if (arguments.containsKey(STATE_SELECTED_SECTION_INDEX)) {
            mSectionsWheel.setCurrentItem(arguments.getInt(STATE_SELECTED_SECTION_INDEX));
            arguments.remove(STATE_SELECTED_SECTION_INDEX);

            mRowsWheel.setCurrentItem(arguments.getInt(STATE_SELECTED_ROW_INDEX));
            arguments.remove(STATE_SELECTED_ROW_INDEX);

            mSeatsWheel.setCurrentItem(arguments.getInt(STATE_SELECTED_SEAT_INDEX));
            arguments.remove(STATE_SELECTED_SEAT_INDEX);
        }

        LevelAndSeatStyle style = AppetizeSession.getInstance(activity).getColorConfigurator().getLevelAndSeat();
        ((TextView) view.findViewById(R.id.section_title)).setTextColor(style.getSectionTitleTextColor());
        ((TextView) view.findViewById(R.id.row_title)).setTextColor(style.getRowTitleTextColor());
        ((TextView) view.findViewById(R.id.seat_title)).setTextColor(style.getSeatTitleTextColor());
    }

    @Override
    public void onResume() {
        // Re-enables confirm after the click handler disabled it.
        super.onResume();
        ((Button) getView().findViewById(R.id.btn_confirm_seat)).setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the three wheel positions, not the ids.
        outState.putInt(STATE_SELECTED_SECTION_INDEX, mSectionsWheel.getCurrentItem());
        outState.putInt(STATE_SELECTED_ROW_INDEX, mRowsWheel.getCurrentItem());
        outState.putInt(STATE_SELECTED_SEAT_INDEX, mSeatsWheel.getCurrentItem());
    }

    /**
     * Updates the sections wheel
     */
    private void updateSectionsWheel(ArrayList<SectionNew> sections) {
        // Expects at least one section, with a first row, because the item at the current index is
        // dereferenced. Chain example: section 0, then its rows with row 0, then that row's seats
        // with seat 0.
        mSectionsAdapter.setList(sections);
        mSectionsWheel.setCurrentItem(0);
        updateRowsWheel( mSectionsAdapter.getItem(mSectionsWheel.getCurrentItem()).getRows());
    }

    /**
     * Updates the rows wheel
     */
    private void updateRowsWheel(ArrayList<RowNew> rows) {
        // Resetting to 0 keeps the index valid for the new, possibly shorter list before the seats
        // of row 0 are loaded.
        mRowsAdapter.setList(rows);
        mRowsWheel.setCurrentItem(0);
        updateSeatsWheel( mRowsAdapter.getItem(mRowsWheel.getCurrentItem()).getSeats());
    }

    /**
     * Updates the seats wheel
     */
    private void updateSeatsWheel(ArrayList<SeatNew> seats) {
        mSeatsAdapter.setList(seats);
        mSeatsWheel.setCurrentItem(0);
    }

    public void setOnSeatSelectedListener(OnSeatSelectedListener listener) {
        this.mOnSeatSelectedListener = listener;
    }

    public interface OnSeatSelectedListener {
        void onSeatSelected(SectionNew section, RowNew row, SeatNew seat);
    }

    /**
     * Manipulates programmatically the currently displayed section, row and seat
     * If the view has not been rendered yet, it just stores the selected indexes to activate on rendering
     *
     * @param sectionId id of the section to be selected
     * @param rowId     id of the row to be selected
     * @param seatId    id of the seat to be selected
     */
    public void selectSectionRowAndSeat(long sectionId, long rowId, long seatId) {
        // Reads the sections from the shared store rather than mSeatsData. When the view is
        // hidden, it needs the arguments bundle created by newInstance.
        Bundle arguments = getArguments();
        @SuppressWarnings("unchecked")
        ArrayList<SectionNew> sections = (ArrayList<SectionNew>) AppUtil.getIntentExtraData(AppUtil.enDataKey.sections);
        // Checked once, so all three levels either move wheels or record indexes in the same way.
        boolean isViewVisible = isVisible();
        for (int i = 0; i < sections.size(); i++) {
            SectionNew section = sections.get(i);
            long idSection = section.getSectionId();
            if (idSection == sectionId) {
                if (isViewVisible) {
                    // Moving the section wheel reloads that section's rows, so j below indexes the
                    // list the rows wheel now holds.
                    mSectionsWheel.setCurrentItem(i);
                }
                else{
                    arguments.putInt(STATE_SELECTED_SECTION_INDEX, i);
                }
                // If no row or seat matches, the section is still selected or recorded, and the
                // outer search continues with later sections; only a full match returns early.
                for (int j = 0; j < section.getRows().size(); j++) {
                    RowNew row = section.getRows().get(j);
                    long idRow = row.getRowId();
                    if (idRow == rowId) {
                        if (isViewVisible) {
                            mRowsWheel.setCurrentItem(j);
                        }
                        else{
                            arguments.putInt(STATE_SELECTED_ROW_INDEX, j);
                        }
                        for (int k = 0; k < row.getSeats().size(); k++) {
                            SeatNew seat = row.getSeats().get(k);
                            long idSeat = seat.getSeatId();
                            if (idSeat == seatId) {
                                if (isViewVisible) {
                                    mSeatsWheel.setCurrentItem(k);
                                }
                                else{
                                    arguments.putInt(STATE_SELECTED_SEAT_INDEX, k);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set sections data to show in the fragment
     *
     * @param sections sections to show
     */
    public void setSections(ArrayList<SectionNew> sections) {
        // The field and the store are updated first, so a hidden fragment picks up the list in
        // onViewCreated; a shown one rebuilds the wheels at index 0 at once.
        this.mSeatsData = sections;
        AppUtil.putIntentExtraData(AppUtil.enDataKey.sections, sections);
        if (isVisible()) {
            updateSectionsWheel(this.mSeatsData);
        }
    }
}
