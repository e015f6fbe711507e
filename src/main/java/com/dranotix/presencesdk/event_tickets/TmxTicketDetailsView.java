/*
 * Shows one ticket's details as a full-screen, untitled white dialog with a toolbar and a list.
 * newInstance puts the ticket and a column count into the fragment's arguments; onCreate reads the
 * column count and creates a presenter that lives as long as the fragment. Each time the view is
 * built, the list is configured and the presenter is given the fragment. The presenter reads the
 * ticket from the same arguments and calls populateEventList back with a filled adapter.
 * onDestroyView detaches the presenter so it no longer uses the destroyed view.
 */
package com.dranotix.presencesdk.event_tickets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.eventanalytic.PresenceEventAnalytics;
import com.dranotix.presencesdk.util.PresenceSdkBrandingColor;
import com.dranotix.presencesdk.util.PresenceSdkTheme;
import com.dranotix.presencesdk.util.PresenceSdkThemeUtil;

/**
 * A fragment for ticket details with a ticket detail item.
 */
@SuppressWarnings("WeakerAccess")
public class TmxTicketDetailsView extends DialogFragment
{
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Argument key shared with the presenter, which reads the serialized ticket back under it.
     */
    static final String TICKET_DETAILS_INFO_KEY = "ticket_details_info_key";
    private RecyclerView m_rvTicketDetails;
    private TmxTicketDetailsPresenter mPresenter;
    /**
     * Defaults to 1, a single-column list, when no arguments are set.
     */
    private int mColumnCount = 1;
    
    public TmxTicketDetailsView()
    {
    }
    
    /**
     * Both values go into the arguments bundle rather than into fields, so they survive the
     * fragment being recreated by the system.
     */
    public static TmxTicketDetailsView newInstance(int columnCount,
                                                   TmxEventTicketsResponseBody.EventTicket eventTicket)
    {
        TmxTicketDetailsView fragment = new TmxTicketDetailsView();
        
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putSerializable(TICKET_DETAILS_INFO_KEY, eventTicket);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null)
        {
            // getInt yields 0 when the key is absent, which still leads to the single-column
            // layout below.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        
        mPresenter = new TmxTicketDetailsPresenter();
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // The dialog has no title bar, and its window is stretched to full screen over a white
        // background. The null check guards getWindow.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        
        if (dialog.getWindow() != null)
        {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        
        return dialog;
    }
    
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.presence_sdk_fragment_ticketdetailsitem_list,
                container, false);
        
        Toolbar toolbar = rootView.findViewById(R.id.presence_sdk_tb_ticket_details);
        // The background uses the branding color, and the title uses the theme's color.
        toolbar.setBackgroundColor(PresenceSdkBrandingColor.getBrandingColor(getContext()));
        toolbar.setTitleTextColor(PresenceSdkThemeUtil.getTheme(getContext()).getColor());
        
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        
        // The dark theme gets the black cancel icon and any other theme gets the white one.
        // Tapping the icon dismisses the dialog.
        toolbar.setNavigationIcon(PresenceSdkThemeUtil.getTheme(getActivity()) == PresenceSdkTheme.DARK
                ? ContextCompat.getDrawable(getActivity(), R.drawable.presence_sdk_ic_cancel_black) : ContextCompat.getDrawable(getActivity(), R.drawable.presence_sdk_ic_cancel_white));
        
        // Set up the ticket details list
        Context context = rootView.getContext();
        
        m_rvTicketDetails =
                (RecyclerView) rootView.findViewById(R.id.presence_sdk_ticket_details_list);
        // Column counts of 0 or 1 give a vertical list; larger counts give a grid with that many
        // columns.
        if (mColumnCount <= 1)
        {
            m_rvTicketDetails.setLayoutManager(new LinearLayoutManager(context));
        }
        else
        {
            m_rvTicketDetails.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        
        m_rvTicketDetails.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));
        
        m_rvTicketDetails.setHasFixedSize(true);
        
        // Must come after the list field is assigned, because the presenter immediately calls
        // populateEventList, which sets the adapter on that list.
        mPresenter.onTakeView(this);
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Constructed with the fragment and its root view; the instance is not kept in a field.
        new TmxTicketDetailsActions(this, view);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Sends the screen-shown analytics event on every resume, not only the first.
        PresenceEventAnalytics.sendAnalyticEvent(getContext(),
                "com.dranotix.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED");
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the presenter's view reference. The presenter itself survives, and the next
        // onCreateView rebuilds its rows.
        mPresenter.onDestroy();
    }
    
    void populateEventList(TmxTicketDetailsAdapter adapter)
    {
        m_rvTicketDetails.setAdapter(adapter);
    }
}
