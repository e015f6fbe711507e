/*
 * Shows the loaded member's name, group icon and the group's perks in an expandable list. All of
 * it is read once from MemberDataSingleton in onCreate. ButterKnife binds the annotated views
 * right after setContentView, so they can be used only after that. The chat button and welcome
 * text are hidden on this screen.
 */
package com.belravel.nba.mobile.custom.msg.hub.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.custom.msg.hub.adapter.STMPerksListAdapter;
import com.belravel.nba.mobile.custom.msg.hub.data.MemberDataSingleton;
import com.belravel.nba.mobile.custom.msg.hub.data.STMPerk;
import com.belravel.nba.mobileapp.R;

import java.util.List;

public class STMHubPerksActivity extends YinzMenuActivity
{

    /**
     * An optional extra; without it the screen keeps its default title.
     */
    public static final String EXTRA_TITLE = "WGU perks title intent extra";
    @BindView(R.id.wgu_perks_list)
    ExpandableListView perkList;
    @BindView(R.id.wgu_member_level_icon)
    ImageView memberLevelIcon;
    @BindView(R.id.chat_button)
    LinearLayout chatButton;
    @BindView(R.id.wgu_user_name)
    TextView userName;
    @BindView(R.id.wgu_member_level)
    TextView wguMemberLevel;
    @BindView(R.id.welcome_text)
    TextView welcomeText;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perks_activity);
        ButterKnife.bind(this);

        if(getIntent().getExtras().containsKey(EXTRA_TITLE))
        {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            setTitle(title);
        }

        // Hidden in code, so the shared layout can keep these views for other screens.
        chatButton.setVisibility(View.GONE);
        welcomeText.setVisibility(View.GONE);

        // With no member loaded, or a member without a group, there are no perks.
        List<STMPerk> perkList = MemberDataSingleton.INSTANCE.getMember() != null && MemberDataSingleton.INSTANCE.getMember().Group != null ? MemberDataSingleton.INSTANCE.getMember().Group.Perks : null;

        // Picasso loads the image off the main thread and sets it into the view when it arrives.
        Picasso picasso = Picasso.with(this);

        STMPerksListAdapter adapter = new STMPerksListAdapter(this, perkList);
        this.perkList.setAdapter(adapter);
        if(MemberDataSingleton.INSTANCE.getMember() != null && MemberDataSingleton.INSTANCE.getMember().Group != null)
        {
            // Without a group, the icon view keeps whatever the layout gives it.
            picasso.load(MemberDataSingleton.INSTANCE.getMember().Group.IconUrl).into(memberLevelIcon);
        }
        if(MemberDataSingleton.INSTANCE.getMember() != null)
        {
            // Without a member, the name view keeps its layout text.
            this.userName.setText(MemberDataSingleton.INSTANCE.getMember().FullName);
        }
    }

}
