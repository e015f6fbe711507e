/*
 * Shows a wheel of level names and reports the confirmed level to a registered listener. The level
 * list travels through AppUtil's shared data store under the levels key, while only the optional
 * title goes into the fragment arguments. The selected index lives in one field: the wheel's
 * changing listener updates it, saved state and pending arguments seed it when the view is built,
 * and selectLevel can set it before or after the view exists. The confirm button disables itself
 * on click, and onResume enables it again.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.R;
import com.valtetro.android.data.Level;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelHighlightTextAdapter;

/**
 * Fragment allows to pick level with wheel.
 */
public class PickLevelFragment extends Fragment {

    private static final String TAG = "PickLevelFragment";

    public static final String ARGUMENT_LEVELS_LIST = "ARGUMENT_LEVELS_LIST";
    private static final String ARGUMENT_LEVELS_TITLE = "ARGUMENT_LEVELS_TITLE";

    /**
     * Key used both in saved instance state and, for a selection made while the view is hidden, in
     * the arguments bundle.
     */
    private static final String STATE_SELECTED_INDEX = "STATE.selectedIndex";

    private WheelView mWheel;
    private LevelAdapter mAdapter;
    /**
     * Index into the adapter's level list; it starts at 0, the first level.
     */
    private int selectedIndex;

    /**
     * {@link OnWheelChangedListener} Wheel changed listener remembers the newly selected index.
     */
    private OnWheelChangedListener mOnChangingListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Tracking every change keeps selectedIndex in step with scrolling, so the confirm
            // handler and onSaveInstanceState read the level that is shown.
            selectedIndex = newValue;
        }
    };
    /**
     * Null until setOnLevelChosenListener is called; a confirm click with no listener only
     * disables the button.
     */
    private OnLevelSelectedListener mOnLevelSelectedListener = null;

    public static PickLevelFragment newInstance(ArrayList<Level> levels) {
        return newInstance(levels, null);
    }

    public static PickLevelFragment newInstance(ArrayList<Level> levels, CharSequence title) {
        // The list goes into AppUtil's shared store rather than the Bundle, so onViewCreated and
        // selectLevel read it back from there.
        AppUtil.putIntentExtraData(AppUtil.enDataKey.levels, levels);

        Bundle args = new Bundle();
        args.putCharSequence(ARGUMENT_LEVELS_TITLE, title);

        PickLevelFragment fragment = new PickLevelFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pick_level, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(STATE_SELECTED_INDEX, 0);
        }
        // A pending index written by selectLevel while the view was hidden overrides the saved
        // one. Removing it afterwards stops it from being applied again when the view is rebuilt.
        // Example: saved 2 and pending 4 gives 4; with no pending key the saved 2 stays.
        selectedIndex = getArguments().getInt(STATE_SELECTED_INDEX, selectedIndex);
        getArguments().remove(STATE_SELECTED_INDEX);

        mWheel = (WheelView) view.findViewById(R.id.wheel);
        mWheel.setVisibleItems(6);
        mWheel.addChangingListener(mOnChangingListener);

        // prepare adapter for levels
        @SuppressWarnings("unchecked")
        ArrayList<Level> levels = (ArrayList<Level>) AppUtil.getIntentExtraData(AppUtil.enDataKey.levels);
        // A null or empty list gives zero items, and confirming then does nothing.
        mAdapter = new LevelAdapter(getActivity(), mWheel, levels);
        mAdapter.setItemResource(R.layout.wheel_text);
        AppUtil.configHighlitedText(getActivity(), mAdapter);
        mWheel.setViewAdapter(mAdapter);//set adapter       
        // Set after the adapter is attached, so the index is applied against the loaded levels.
        mWheel.setCurrentItem(selectedIndex);//current item

        final Button confirmationButton = (Button) view.findViewById(R.id.btn_confirm_level);
        confirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter.getItemsCount() == 0) {
                    return;
                }
                // Disabled before notifying, so repeated taps cannot report the level twice;
                // onResume enables it again.
                confirmationButton.setEnabled(false);
                Log.d(TAG, "onClick: btn_confirm_level" + selectedIndex);
                Level mLevel = mAdapter.getItem(selectedIndex);
                if (mOnLevelSelectedListener != null)
                    mOnLevelSelectedListener.onLevelSelected(selectedIndex, mLevel);
            }
        });

        final TextView levelTitleView = (TextView) view.findViewById(R.id.level_title);
        levelTitleView.setTextColor(
                AppetizeSession.getInstance(getActivity())
                        .getColorConfigurator()
                        .getLevelAndSeat()
                        .getLevelTitleTextColor()
        );
        // A missing or null title argument falls back to the R.string.level text.
        levelTitleView.setText(getArguments().getCharSequence(
                ARGUMENT_LEVELS_TITLE,
                getString(R.string.level))
        );

        // Styles the confirm button with the configured background and the general button text
        // colour.
        AppUtil.setBtnBackgroundProgramatically((Button) view.findViewById(R.id.btn_confirm_level), getActivity());
        ((Button) view.findViewById(R.id.btn_confirm_level)).setTextColor(
                AppetizeSession.getInstance(getActivity())
                        .getColorConfigurator()
                        .getGeneral()
                        .getBasicButtonTextColor()
        );
    }

    @Override
    public void onResume() {
        // Re-enables confirm after the click handler disabled it, for example when the user comes
        // back to this screen.
        super.onResume();
        ((Button) getView().findViewById(R.id.btn_confirm_level)).setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated when the fragment is recreated.
        outState.putInt(STATE_SELECTED_INDEX, selectedIndex);
    }

    public void setOnLevelChosenListener(OnLevelSelectedListener listener) {
        this.mOnLevelSelectedListener = listener;
    }

    /**
     * Adapter for levels.
     */
    public static class LevelAdapter extends AbstractWheelHighlightTextAdapter {
        /**
         * May be null; the count and text methods treat null like an empty list.
         */
        ArrayList<Level> levelList;

        /**
         * This constructor leaves levelList null, so the adapter reports zero items.
         */
        public LevelAdapter(Context context) {
            super(context);
        }

        public LevelAdapter(Context context, WheelView wheel, ArrayList<Level> levelList) {
            super(context, wheel);
            this.levelList = levelList;
        }

        @Override
        public int getItemsCount() {
            if (levelList != null && levelList.size() > 0) {
                return levelList.size();
            }
            return 0;
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (levelList != null && levelList.size() > 0) {
                return levelList.get(index).getName();
            }
            return "";
        }

        public Level getItem(int index) {
            // Has no bounds or null check, unlike the methods above, so callers check
            // getItemsCount first, as the confirm handler does.
            return levelList.get(index);
        }

    }


    public interface OnLevelSelectedListener {
        /**
         * index is the wheel position and level is the Level at that position.
         */
        void onLevelSelected(int index, Level level);
    }

    /**
     * Manipulates programmatically the currently displayed level
     * If the view has not been rendered yet, it just stores the selected index to activate on rendering
     *
     * @param idSelected level id to select
     */
    public void selectLevel(long idSelected) {
        // Searches the shared list for the first level with the given id; an unknown id or a
        // missing list leaves the selection unchanged.
        ArrayList<Level> levels = (ArrayList<Level>) AppUtil.getIntentExtraData(AppUtil.enDataKey.levels);
        if (levels != null) {
            for (int i = 0; i < levels.size(); i++) {
                if (levels.get(i).getId() == idSelected) {
                    selectedIndex = i;
                    // When the view is shown the wheel moves at once; otherwise the index waits in
                    // the arguments for onViewCreated, which needs the arguments bundle created by
                    // newInstance.
                    if (isVisible()) {
                        mWheel.setCurrentItem(selectedIndex);
                    }
                    else {
                        getArguments().putInt(STATE_SELECTED_INDEX, selectedIndex);
                    }
                    return;
                }
            }
        }
    }
}
