/*
 * Turns a list of standings rows into list cells, choosing the cell by each row's type: conference
 * or division headers, team standing lines, or dividers. The view type count and item view type
 * both come from the row type enum, so a recycled view passed back always belongs to the same row
 * type as the item it is reused for. Header cells get the shared header listener and the
 * conference or division object they stand for. The rowsAreClickable flag decides both whether
 * standing rows are enabled and which background they draw.
 */
package com.belravel.nba.mobile.standings.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.ui.StatGroupHeaderCell;
import com.belravel.common.android.ui.StatGroupStatCell;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FontService;
import com.belravel.nba.mobileapp.R;

public class StandingAdapter extends ArrayListAdapter<StandingRow> {

    /**
     * Handed to every header cell so that header interactions reach the owner of this adapter.
     */
    private StatGroupHeaderCell.StatsGroupHeaderCellListener _listener;
    private boolean rowsAreClickable;

    public StandingAdapter(Context context, StatGroupHeaderCell.StatsGroupHeaderCellListener listener, boolean rowsAreClickable) {
        super(context);
        this.rowsAreClickable = rowsAreClickable;
        _listener = listener;
    }

    @Override
    protected View getView(View convertView, StandingRow item, int position) {
        // The HEADER_CONF and HEADER_DIV rows share one builder, and getHeaderView branches on the
        // type again to fill in the right data. Any type not listed yields null.
        switch (item.type) {
            case HEADER_CONF: return getHeaderView(convertView, item);
            case HEADER_DIV: return getHeaderView(convertView, item);
            case STANDING: return getStandingView(convertView, item);
            case DIVIDER: return getDividerView(convertView, item);
            default: return null;
        }
    }

    @Override
    public int getViewTypeCount() {
        return StandingRow.Type.values().length;
    }

    @Override
    public int getItemViewType(StandingRow row) {
        // Uses the enum ordinal so that every value from 0 to getViewTypeCount() - 1 is used. The
        // casts in the builders rely on views being recycled only within one type.
        return row.type.ordinal();
    }

    @Override
    public boolean isEnabled(StandingRow row) {
        // Only standing rows can be enabled, and only when the adapter was built with clickable
        // rows. Headers and dividers are never selectable.
        switch (row.type) {
            case HEADER_CONF: return false;
            case HEADER_DIV: return false;
            case STANDING: return this.rowsAreClickable;
            default: return false;
        }
    }

    // --- Views

    private View getHeaderView(View convertView, StandingRow row) {
        // Builds a new header cell only when nothing was recycled. Otherwise the recycled view is
        // rebound in place, so every field it shows must be set again below.
        convertView = (convertView == null) ? new StatGroupHeaderCell(this.context) : convertView;
        StatGroupHeaderCell cell = (StatGroupHeaderCell)convertView;
        switch (row.type) {
            case HEADER_CONF: {
                DLog.v("Conference size: " + row.conf.size());
                cell.header.setText(row.conf.name);
                cell.listener = this._listener;
                // The cell carries the conference object itself, so a listener can tell which
                // group was acted on.
                cell.object = row.conf;
                break;
            }
            case HEADER_DIV: {
                cell.header.setText(row.div.heading);
                cell.listener = this._listener;
                cell.object = row.div;
                break;
            }
            default: {
                break;
            }
        }

        return convertView;
    }

    private View getStandingView(View convertView, StandingRow row) {
        convertView = (convertView == null) ? new StatGroupStatCell(this.context) : convertView;
        StatGroupStatCell cell = (StatGroupStatCell)convertView;

        // The background has to be set on every bind because a recycled cell may come from an
        // adapter state with the other clickability.
        cell.row_view.setBackgroundResource(this.rowsAreClickable ? R.drawable.list_item_state : R.drawable.list_item_blank);

        cell.name.setText(row.standing.team);
        // The client's own team is shown in bold. The else branch resets recycled cells that last
        // showed the client team.
        if (row.standing.is_client_team) {
            cell.name.setTypeface(FontService.primaryBold());
        } else {
            cell.name.setTypeface(FontService.primaryRegular());
        }

        cell.number.setText(String.valueOf(row.standing.conf_rank));
        cell.number.setVisibility((row.type == StandingRow.Type.HEADER_CONF) ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    private View getDividerView(View convertView, StandingRow item) {
        convertView = (convertView == null) ? new ImageView(this.context) : convertView;
        ImageView imageView = (ImageView)convertView;
        imageView.setBackgroundResource(R.drawable.list_divider);
        return imageView;
    }
}
