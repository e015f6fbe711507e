/*
 * Renders a two-part stats table: the columns up to the primary column go into a left frame and
 * the rest into a right frame, with a header row and then one row per item in each frame. setData
 * draws player stat groups that can be re-sorted by clicking header cells. setStandingsData draws
 * standings rows ranked by conference or division, with an optional divider line. Each redraw
 * clears both frames and rebuilds them. Size reports sent to onSizeReported are counted, and once
 * every row has reported, the widest width is applied to the primary cell of each left-frame row
 * so the rows line up.
 */
package com.belravel.nba.mobile.gamestats.player.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.ui.tablet.StatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;
import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerPlayer;
import com.belravel.nba.mobile.standings.data.Standing;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Serves as the click listener for its own header and stat rows and as the size-report listener
 * handed to them when they are populated.
 */
public class StatsGroupView extends FrameLayout implements View.OnClickListener, SizeReportingView.SizeReportListener {

	private View root;
	private Context context;
	
	private LinearLayout primaryFrame, statsFrame;
	
	private ArrayList<Standing> standingRows;
	private ArrayList<? extends StatsGroups> childRows;
	private StatsGroups section;
	private StatsGroupStatRow.StatType type;
	/**
	 * -1 means no column is selected for sorting. primaryColumn is the last column index drawn in
	 * the left frame; the columns after it go to the right frame.
	 */
	private int selectedColumn = -1,primaryColumn=-1;
	/**
	 * Conference rank after which a divider line is drawn in standings mode; -1 by default.
	 */
	private int divider_row = -1;
	/**
	 * Widest primary-cell width reported so far; it only grows, because onSizeReported keeps the
	 * maximum.
	 */
	private int primaryWidth;
	private int primaryFrameWidth;
	private boolean ascending,
					isSortable,
					clickableRows;
	
	private OnClickListener listener;
	/**
	 * Number of size reports since the last populate, compared against the row count plus one for
	 * the header.
	 */
	private int report_count;

	/**
	 * Selects div_rank instead of conf_rank for standings rows and turns off divider lines.
	 */
	private boolean isDivision;
	
	public StatsGroupView(Context context) {
		this(context, false);
	}
	
	public StatsGroupView(Context context, boolean isDivision) {
		this(context, null, isDivision);
	}
	
	public StatsGroupView(Context context, AttributeSet attrs, boolean isDivision) {
		this(context, attrs, 0,isDivision);
	}
	

	public StatsGroupView(Context context, AttributeSet attrs, int defStyle, boolean isDivision) {
		super(context, attrs, defStyle);
    	this.context = context;
    	this.isDivision = isDivision;
    	init(context);

	}

	private void init(Context context) {
		// Inflated without a parent and then added, so the inflated layout becomes this view's
		// child.
		root = inflate(context, R.layout.stats_group_stat_view, null);
		super.addView(root);
		primaryFrame = (LinearLayout) root.findViewById(R.id.primary_frame);
		statsFrame = (LinearLayout) root.findViewById(R.id.stats_frame);
	}

	public void setRowClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	public boolean isAscending() {
		return ascending;
	}

	private static final String 
								BUTTON_LABEL_REC = "REC",
								BUTTON_LABEL_RUSH = "RUSH",
								BUTTON_LABEL_PASS = "PASS";

	
	/**
	 * Clears both frames and rebuilds them from the given rows, which may be a sorted copy rather
	 * than childRows. Nothing is drawn if section or rows is null. Resetting report_count restarts
	 * the size-report tally for the new rows.
	 */
	private void populate(ArrayList<? extends StatsGroups> rows) {
		if(section == null || rows == null) {
			
			DLog.v("FOund null: sec:"+(section==null)+" rows: "+ (childRows==null));
			return;
		}
		
		primaryFrame.removeAllViews();
		statsFrame.removeAllViews();
		
		report_count = 0;
		populateRows(section, rows);
		root.setVisibility(View.VISIBLE);
	}

	/**
	 * Standings counterpart of populate; unlike populate, it does not reset report_count.
	 */
	private void populateStandings() {
		if(section == null || standingRows == null) {
			
			return;
		}
		
		primaryFrame.removeAllViews();
		statsFrame.removeAllViews();
		populateStandingsRows(section, standingRows,clickableRows,divider_row);
		root.setVisibility(View.VISIBLE);
	}

	public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows) {
		setData(type,section,rows,true,false);
	}

	public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows,
						boolean clickableRows,boolean isSortable) {
		// The section's primary column serves as the default sort column, and the order defaults
		// to ascending.
		setData(type,section,rows,clickableRows,isSortable,section.getPrimaryColumn(),true);
	}

	public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows,
						boolean clickableRows,boolean isSortable,int sortCol,boolean ascending) {
		this.section = section;
		childRows = rows;
		// Stored inverted because sort() flips it when the column matches the selected one. For
		// example, with ascending true on a fresh sortable view, the field becomes false,
		// selectedColumn becomes sortCol, and sort(sortCol) flips the field back to true and sorts
		// ascending.
		this.ascending = !ascending;
		this.isSortable = isSortable;
		this.clickableRows = clickableRows;
		this.type = type;
		primaryColumn = section.getPrimaryColumn();


		// sortCol only applies while no column is selected; later calls keep the earlier column,
		// and non-sortable data clears the selection.
		if(this.isSortable && this.selectedColumn == -1)//if view is not yet sorted...
			this.selectedColumn = sortCol;
		else
		if(!this.isSortable)
			this.selectedColumn = -1;


		// Non-sortable data is drawn in the order given.
		if(this.isSortable)
			populate(sort(selectedColumn));
		else
			populate(childRows);
	}

	/**
	 * In standings mode, sortCol is used as the split column between the frames, the left frame is
	 * fixed to primaryFrameWidth pixels, and sorting is turned off.
	 */
	public void setStandingsData(StatsGroups section, ArrayList<Standing> standingRows, int sortCol,
								 int primaryFrameWidth, boolean clickableRows,int divider_row) {
		this.section = section;
		this.standingRows = standingRows;
		this.clickableRows = clickableRows;
		this.divider_row = divider_row;

		this.primaryFrameWidth = primaryFrameWidth;
		primaryFrame.setLayoutParams(new LinearLayout.LayoutParams(this.primaryFrameWidth,LinearLayout.LayoutParams.WRAP_CONTENT));
		primaryColumn = sortCol;
		selectedColumn = -1;
		this.isSortable = false;

		populateStandings();
	}

	/**
	 * Builds the header pair from the section's first group, then one pair per row from each row's
	 * first group. The left row covers columns 0 to primaryColumn and the right row covers
	 * primaryColumn + 1 to the last column; with primaryColumn 1 and six columns, the left gets
	 * 0–1 and the right 2–5.
	 */
	private void populateRows(StatsGroups section, ArrayList<? extends StatsGroups> rows ){
		
		StatsGroup columnLabels = section.get(0);

		StatsGroupHeaderRow snapRow = new StatsGroupHeaderRow(context);
        snapRow.populateRow(type,columnLabels,0,primaryColumn,primaryColumn,clickableRows,selectedColumn,ascending,this,this);

        if(clickableRows) {
			snapRow.setOnClickListener(this);
		}
        
        StatsGroupHeaderRow statsRow = new StatsGroupHeaderRow(context);
        statsRow.populateRow(type,columnLabels,primaryColumn + 1,columnLabels.size()-1,primaryColumn,clickableRows,
							 selectedColumn,ascending,
							 this,this);


		if(clickableRows) {
			statsRow.setOnClickListener(this);
		}
        
        primaryFrame.addView(snapRow);
        statsFrame.addView(statsRow);
        
		DLog.v("Populating rows: rows count: "+rows.size());
        for(int i=0; i<rows.size(); i++){
            StatsGroups player = rows.get(i);
        	StatsGroup data = player.get(0);

			StatsGroupStatRow childRow = new StatsGroupStatRow(context);

			if(clickableRows) {
				childRow.setOnClickListener(this);
			}

			childRow.populateRow(type,data,0,primaryColumn,primaryColumn,clickableRows,selectedColumn,ascending,this);

            StatsGroupStatRow statRow = new StatsGroupStatRow(context);

			if(clickableRows) {
				statRow.setOnClickListener(this);
			}

			statRow.populateRow(type,data,primaryColumn + 1,data.size()-1, primaryColumn,clickableRows,
								selectedColumn,ascending,this);
            
            // Both halves share one StatRow tag carrying the player id, so a click on either half
            // can reach the other half and the id. Rows of any other type get no tag.
            if(player instanceof StatisticsPlayer){
            	String tag = ((StatisticsPlayer) player).id;
            	StatRow row = new StatRow(childRow,statRow,tag);
            	childRow.setTag(row);
				statRow.setTag(row);
            }
            else
            	if(player instanceof GamePlayerPlayer){
            		String tag = ((GamePlayerPlayer)player).id;

            	StatRow row = new StatRow(childRow,statRow,tag);
            	childRow.setTag(row);
				statRow.setTag(row);
            	}
            	
            primaryFrame.addView(childRow);
        	statsFrame.addView(statRow);
        }
	}


	/**
	 * Same left/right split as populateRows, but the rows are Standing entries. is_client_team is
	 * passed to each row, and the rank given is the conference rank, or the division rank when
	 * isDivision is set.
	 */
	private void populateStandingsRows(StatsGroups section, ArrayList<Standing> rows,
									   boolean clickableRows,int divider_row){



		StatsGroup columnLabels = section.get(0);

		StatsGroupHeaderRow snapRow = new StatsGroupHeaderRow(context);
		snapRow.populateStandingsRow(columnLabels, 0, primaryColumn, primaryColumn, clickableRows, selectedColumn,
				ascending);

		StatsGroupHeaderRow statsRow = new StatsGroupHeaderRow(context);
		statsRow.populateStandingsRow(columnLabels, primaryColumn + 1, columnLabels.size() - 1,
				primaryColumn, clickableRows, selectedColumn, ascending);

		primaryFrame.addView(snapRow);
		statsFrame.addView(statsRow);


		for(int i=0; i<rows.size(); i++){
			Standing standing = rows.get(i);
			StatsGroup data = standing.get(0);

			StatsGroupStatRow childRow = new StatsGroupStatRow(context);
			StatsGroupStatRow statRow = new StatsGroupStatRow(context);

			if(!isDivision) {
				childRow.populateStandingsRow(data, 0, primaryColumn, primaryColumn
						, standing.is_client_team, clickableRows, selectedColumn, ascending, standing.conf_rank);

				statRow.populateStandingsRow(data, primaryColumn + 1, data.size() - 1, primaryColumn,
						standing.is_client_team, clickableRows, selectedColumn, ascending, standing.conf_rank);
			}
			else
			{
				childRow.populateStandingsRow(data, 0, primaryColumn, primaryColumn
						, standing.is_client_team, clickableRows, selectedColumn, ascending, standing.div_rank);

				statRow.populateStandingsRow(data, primaryColumn + 1, data.size() - 1, primaryColumn,
						standing.is_client_team, clickableRows, selectedColumn, ascending, standing.div_rank);
			}

			primaryFrame.addView(childRow);
			statsFrame.addView(statRow);

			// The divider is inflated into both frames so the left and right rows stay aligned. It
			// follows the team whose conference rank equals divider_row and is never added in
			// division mode.
			if(standing.conf_rank == divider_row &&  !isDivision ){
				DLog.v("Adding divider row");
				inflate(this.context, R.layout.stats_group_divider_row, primaryFrame);
				inflate(this.context, R.layout.stats_group_divider_row, statsFrame);

			}


		}
	}


	/**
	 * Only records whether rows built later get click handling. It does not change this view's own
	 * clickable state or any row already drawn.
	 */
	@Override
	public void setClickable(boolean clickable) {
		this.clickableRows = clickable;
	}

    /**
     * Clicks on stat row halves go to the external row listener. Any other view with an Integer
     * tag is treated as a header cell holding its column index and triggers a re-sort when sorting
     * is enabled.
     */
    @Override
	public void onClick(View v) {
		DLog.v("Calling onCLick()");

		Object tag = v.getTag();
        
		if(v instanceof StatsGroupStatRow){
			if(listener!=null)
				listener.onClick(v);
		}
		else if(tag instanceof Integer && isSortable)
			populate(sort((Integer) tag));
    }
	
	/**
	 * Clicking the selected column again flips the direction, while a new column keeps the current
	 * direction. For example, if column 3 is sorted descending, a click on column 5 sorts column 5
	 * descending, and a second click on column 5 sorts it ascending.
	 */
	private ArrayList<? extends StatsGroups> sort(int column) {
		if(column == selectedColumn){
			if(ascending) {
				ascending = false;
				return sortDescending(column);
			} else {
				ascending = true;
				return sortAscending(column);
			}
		} else {
			selectedColumn = column;
			if(ascending)
				return sortAscending(column);
			else
				return sortDescending(column);
		}
	}
	
	/**
	 * Sorts a shallow clone, so childRows keeps its original order and every later sort starts
	 * from that order. Rows are compared by the rank of the given column in each row's current
	 * group.
	 */
	private ArrayList<? extends StatsGroups> sortAscending(final int column){
		@SuppressWarnings("unchecked")
		ArrayList<StatsGroups> sortedList = (ArrayList<StatsGroups>) childRows.clone();
		
		Collections.sort(sortedList,
				new Comparator<StatsGroups>(){
					@Override
					public int compare(StatsGroups r1, StatsGroups r2) {
						SortStat r1Stat = r1.getCurrentGroup().get(column);
						SortStat r2Stat = r2.getCurrentGroup().get(column);
						return r1Stat.rank.compareTo(r2Stat.rank);
					}
		});
		
		return sortedList;
	}
	
	/**
	 * Reverses the same rank comparison. Collections.sort is stable, so rows with equal ranks keep
	 * their original relative order in both directions.
	 */
	private ArrayList<? extends StatsGroups> sortDescending(final int column){
		@SuppressWarnings("unchecked")
		ArrayList<StatsGroups> sortedList = (ArrayList<StatsGroups>) childRows.clone();
		
		Collections.sort(sortedList, Collections.reverseOrder(
				new Comparator<StatsGroups>(){
					@Override
					public int compare(StatsGroups r1, StatsGroups r2) {
						SortStat r1Stat = r1.getCurrentGroup().get(column);
						SortStat r2Stat = r2.getCurrentGroup().get(column);
						return r1Stat.rank.compareTo(r2Stat.rank);
					}
		}));
		
		return sortedList;
	}

    /**
     * Keeps the widest reported width and resizes the left column once the reports equal the row
     * count plus one for the header; for five rows, that is the sixth report. Further reports do
     * not resize again until populate resets the count.
     */
    @Override
	public void onSizeReported(int width, int height, int widthSpec, int heightSpec) {
		primaryWidth = Math.max(width, primaryWidth);
		
		report_count++;
		if(report_count==(childRows.size()+1))
			resizePrimaryColumn(primaryWidth);
	}
	
	/**
	 * Applies the width to the cell at primaryColumn in each header and stat row of the left
	 * frame, with full row height and vertical centering. Other children, such as divider views,
	 * are skipped.
	 */
	private void resizePrimaryColumn(int width){
		for(int i=0; i<primaryFrame.getChildCount(); i++){
			View child = primaryFrame.getChildAt(i);
			if(child instanceof StatsGroupHeaderRow){
				StatsGroupHeaderRow headerRow = (StatsGroupHeaderRow) child;
				SizeReportingView cell = (SizeReportingView) headerRow.getChildCells().get(primaryColumn);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width,
						LinearLayout.LayoutParams.MATCH_PARENT
				);
				
				params.gravity = Gravity.CENTER_VERTICAL;
				cell.setLayoutParams(params);
			} else if(child instanceof StatsGroupStatRow){
				StatsGroupStatRow statsRow = (StatsGroupStatRow) child;
				SizeReportingView cell = (SizeReportingView) statsRow.getChildCells().get(primaryColumn);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						width,
						LinearLayout.LayoutParams.MATCH_PARENT
				);
				params.gravity = Gravity.CENTER_VERTICAL;
				cell.setLayoutParams(params);
			}
		}
	}
	
	//Small hack to group left and right row for onClick() purposes
	
	@SuppressWarnings("unused")
	public static class StatRow {
		/**
		 * left and right are the two halves of one row, in the left and right frames; tag holds
		 * the player id.
		 */
		public View left;
		public View right;
		public String tag;
		
		public StatRow(View left, View right, String tag){
			this.left = left;
			this.right = right;
			this.tag = tag;
		}
	}
	 /**
	  * Returns -1 when no column is selected, as in standings mode or for non-sortable data.
	  */
	 public int getSelectedColumn() {
		 return selectedColumn;
	 }
}
