/*
 * Shows a ticket hub screen as a list built from a remote XML item feed, with a welcome row filled
 * from a member record fetched separately. onCreate starts the member request through RxJava on an
 * IO thread and handles its result on the main thread. onStart builds the list adapter and runs an
 * AsyncTask that downloads the hub items, the home data and the game list, to find the row for the
 * current or next game. The two loads run independently, so the list is redrawn when the member
 * arrives, and game rows are dropped when no matching game was found. Each node's STHType
 * attribute picks both the row layout and what a click does.
 */
package com.belravel.nba.mobile.custom.msg.hub.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.custom.msg.hub.data.MemberDataSingleton;
import com.belravel.nba.mobile.custom.msg.hub.data.STMMember;
import com.belravel.nba.mobile.custom.msg.hub.data.STMParent;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.schedule.data.GameSection;
import com.belravel.nba.mobile.schedule.data.ScheduleData;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.home.HomeRow;
import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;
import com.belravel.nba.mobile.ticketmaster.TicketmasterManager;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.veritix.VeritixManager;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Simple Ticket Hub home
 */

public class STMHubActivity extends YinzMenuActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra keys read in onCreate; the service extra is compared case-insensitively, the
     * others are used as given.
     */
    public static final String EXTRA_SERVICE = "Ticket hub home activity extra service";
    public static final String EXTRA_TITLE = "Ticket hub home activity title";
    public static final String EXTRA_HUB_URL = "Ticket hub home url";
    public static final String EXTRA_FEATURE_ID = "Ticket hub home feature id";

    /**
     * Set in onCreate from the service extra; the only thing it changes is which account manager
     * getUserEmail asks.
     */
    private boolean isVeritix = false;

    private ListView listView;
    private String gameId;
    private HomeRow homeRow;
    private ArrayList<Node> ticketHubNodes;
    private BaseAdapter ticketHubAdapter;
    /**
     * Held so onDestroy can cancel the member request if it is still running.
     */
    private Subscription memberSubcription;

    /**
     * Last member record loaded in onNext; the welcome row and the dial button read it, so both
     * show nothing member-specific until the request succeeds.
     */
    private STMMember member;
    private Handler handler;
    private String title;
    /**
     * Source of the hub item XML: the hub URL extra if present, otherwise a string resource.
     */
    public String HUB_CONFIG_URL;
    private String featureId;

    public @interface STMLevel {
    }

    /**
     * Level codes set from the member's group name in onNext and stored in MemberDataSingleton.
     */
    public static final int SeafoamSix = 0;
    public static final int MaddiesCrew = 1;
    public static final int DeltaClub = 2;
    public static final int CourtsideClub = 3;


    /**
     * Starts at the int default 0, so a group name that matches no case keeps SeafoamSix.
     */
    @STMLevel
    private int STMMemberLevel;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Positions match ticketHubNodes because the adapter reads that same list, and welcome
        // rows never arrive here since isEnabled turns them off.
        Node node = ticketHubNodes.get(position);
        Type type = Type.fromNode(node);

        YCUrl ycUrl = new YCUrl(node.getTextForChild("URL"));
        // A BelraVel link on the item wins over the game detail type; a game row without such a
        // link opens game stats for the selected game id.
        if (ycUrl.isYCLink()) {
            YCUrlResolver.get().resolveUrl(ycUrl, this, URLResolver.LaunchType.PUSH_TOP);
        } else if (type.equals(Type.GAME_DETAIL)) {
            // The game id comes from the schedule fetched by HubDataFetcher, not from the clicked
            // node, so every game row opens the same game.
            Intent i1 = new Intent(STMHubActivity.this, GameStatsTabActivity.class);
            i1.putExtra("Game stats tab activity extra game id", gameId);
            startActivity(i1);
        }
    }

    @Override
    protected void onCreate(Bundle b) {

        Intent i = getIntent();
        title = i.getStringExtra(EXTRA_TITLE);
        // Only the exact text of the service extra, ignoring case, sets the flag; any other value,
        // or no extra, leaves it false.
        if (i.hasExtra(EXTRA_SERVICE) && i.getStringExtra(EXTRA_SERVICE).toUpperCase().equals("VERITIX")) {
            isVeritix = true;
        }

        if (i.hasExtra(EXTRA_HUB_URL)) {
            HUB_CONFIG_URL = i.getStringExtra(EXTRA_HUB_URL);
        } else {
            HUB_CONFIG_URL = getString(R.string.stm_hub_fallback_url);
        }

        if (i.hasExtra(EXTRA_FEATURE_ID)) {
            featureId = i.getStringExtra(EXTRA_FEATURE_ID);
        }

        // The Callable runs on an IO thread because of subscribeOn, and observeOn moves onNext and
        // onError to the main thread, where the dialogs and list refresh need to run.
        memberSubcription = getMemberObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<STMParent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // A failed request, such as a network exception or a JSON parse error,
                        // shows a dialog the user can't dismiss by tapping outside it; pressing OK
                        // closes this activity.
                        new AlertDialog.Builder(STMHubActivity.this)
                                .setTitle("Error")
                                .setMessage(R.string.stm_hub_no_data_error)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        STMHubActivity.this.finish();
                                    }
                                }).create().show();
                    }

                    @Override
                    public void onNext(STMParent stmParent) {

                        // getMemberObservable emits null for a non-success HTTP response, so this
                        // guard keeps any member loaded earlier instead of clearing it.
                        if (stmParent != null && stmParent.Member != null) {
                            member = stmParent.Member;
                            MemberDataSingleton.INSTANCE.setMember(member);
                        }
                        if (member != null && member.Group != null && member.Group.Name != null) {

                            // Exact string match; the Maddie case uses a typographic apostrophe,
                            // so a plain apostrophe in the server's name falls to default and
                            // keeps the previous level.
                            switch (member.Group.Name) {
                                case "Seafoam Six":
                                    STMMemberLevel = SeafoamSix;
                                    break;
                                case "Maddie\u2019s Crew":
                                    STMMemberLevel = MaddiesCrew;
                                    break;
                                case "Delta Club":
                                    STMMemberLevel = DeltaClub;
                                    break;
                                case "Courtside Club":
                                    STMMemberLevel = CourtsideClub;
                                    break;
                                default:
                                    break;
                            }

                            // We loaded the member info after we loaded the nodes.. needs to refresh
                            listView.invalidateViews();

                            // The level is stored in the singleton only on this branch, so other
                            // screens keep whatever level they had before when no group is
                            // available.
                            MemberDataSingleton.INSTANCE.setLevel(STMMemberLevel);

                        } else {
                            // With no usable member and group, an error that closes the screen is
                            // shown only when launched with feature id STH_HUB; other launches
                            // just show the list without member details.
                            if (!TextUtils.isEmpty(featureId) && "STH_HUB".equals(featureId)) {
                                new AlertDialog.Builder(STMHubActivity.this)
                                        .setTitle("Error")
                                        .setMessage(getString(R.string.msg_hub_member_error))
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                STMHubActivity.this.finish();
                                            }
                                        }).create().show();
                            }
                        }

                    }
                });
        // super.onCreate runs after the subscription is started, so the request is already under
        // way while the base activity builds its views.
        super.onCreate(b);
    }

    @Override
    protected void onStart() {

        // Created before super.onStart and the adapter, because getGameView passes it to the
        // thumbnail cache so logo callbacks can reach the main thread.
        handler = new Handler();

        super.onStart();

        if (HUB_CONFIG_URL != null) {
            // A fresh empty list and adapter are built on every start, and the fetch below runs
            // again, so returning to the screen reloads all hub data.
            ticketHubNodes = new ArrayList<Node>();

            ticketHubAdapter = new BaseAdapter() {

                @Override
                public int getCount() {
                    // Reads the activity field rather than a captured copy, so onPostExecute can
                    // swap in a filtered list and this count follows it.
                    return ticketHubNodes.size();
                }

                @Override
                public Object getItem(int position) {
                    return ticketHubNodes.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                // Each type inflates its own layout and ignores convertView, except GAME_DETAIL,
                // whose helper inflates a new view in place of the recycled one.
                public View getView(int position, View convertView, ViewGroup parent) {

                    Node node = (Node) getItem(position);
                    Type type = Type.fromNode(node);

                    View v;
                    switch (type) {
                        case WELCOME:

                            v = LayoutInflater.from(STMHubActivity.this).inflate(R.layout.wgu_sth_hub_welcome, parent, false);
                            TextView user = (TextView) v.findViewById(R.id.wgu_user_name);
                            TextView membershipLevel = (TextView) v.findViewById(R.id.wgu_member_level);
                            TextView teamRepName = (TextView) v.findViewById(R.id.wgu_rep_name);
                            ImageView levelIcon = (ImageView) v.findViewById(R.id.wgu_member_level_icon);
                            ImageView repImage = (ImageView) v.findViewById(R.id.wgu_rep_picture);
                            final LinearLayout callChatButton = (LinearLayout) v.findViewById(R.id.chat_button);

                            if (member != null) {

                                // The contact block and call button appear when either a name or a
                                // phone is present; if both are empty, the button is hidden.
                                if (!TextUtils.isEmpty(member.Contact.Name) || !TextUtils.isEmpty(member.Contact.Phone)) {

                                    if (teamRepName != null) {
                                        teamRepName.setText(member.Contact.Name);
                                        teamRepName.setTypeface(null, Typeface.BOLD);
                                    }
                                    if (repImage != null) {
                                        if (!TextUtils.isEmpty(member.Contact.HeadshotUrl)) {
                                            // CircleTransform crops the headshot to a centred
                                            // circle before Picasso puts it in the view.
                                            Picasso.with(STMHubActivity.this).load(member.Contact.HeadshotUrl).transform(new CircleTransform()).into(repImage);
                                        }
                                    }

                                    callChatButton.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {

                                            // Only ACTION_DOWN is consumed; it opens the dialer
                                            // with the contact's number filled in rather than
                                            // placing a call, and every other action returns
                                            // false.
                                            switch (event.getAction()) {
                                                case MotionEvent.ACTION_DOWN:

                                                    if (member != null) {
                                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", member.Contact.Phone, null));
                                                        startActivity(intent);
                                                    }
                                                    return true;
                                            }

                                            return false;
                                        }
                                    });

                                } else {
                                    callChatButton.setVisibility(View.GONE);
                                }

                                if (user != null) {
                                    user.setText(member.FullName);
                                }
                                // Account number followed by the group name when a group exists,
                                // e.g. "12345 - Delta Club", or just "12345" without a group.
                                membershipLevel.setText(member.VeritixAccountNumber + (member.Group != null ? " - " + member.Group.Name : ""));

                                if (levelIcon != null && member.Group != null && !TextUtils.isEmpty(member.Group.IconUrl)) {
                                    Picasso.with(STMHubActivity.this).load(member.Group.IconUrl).into(levelIcon);
                                }
                            }

                            break;
                        case GAME_DETAIL:

                            // homeRow is set by HubDataFetcher; game rows survive filtering only
                            // when it is non-null, so it is set whenever this branch runs.
                            v = getGameView(convertView, homeRow);
                            break;
                        case IMAGE:

                            v = LayoutInflater.from(STMHubActivity.this).inflate(R.layout.hub_image_row, parent, false);

                            ImageView imageView = (ImageView) v.findViewById(R.id.hub_image_row_image);

                            // Image rows expect a BackgroundImageURL child; the text is loaded as
                            // is into the full-row image.
                            String backgroundImageUrl = node.getChildWithName("BackgroundImageURL").text;

                            Picasso.with(STMHubActivity.this)
                                    .load(backgroundImageUrl)
                                    .into(imageView);

                            break;
                        default:

                            // Every other type, including YC_URL, uses the plain row: title and
                            // icon from the Title and IconURL children.
                            v = LayoutInflater.from(STMHubActivity.this).inflate(R.layout.wgu_hub_row, parent, false);
                            TextView title = (TextView) v.findViewById(R.id.exclusive_category_title);
                            ImageView mImageView = (ImageView) v.findViewById(R.id.exclusive_category_icon);

                            title.setText(node.getTextForChild("Title"));

                            String iconUrl = node.getTextForChild("IconURL");
                            String tintColor = node.getTextForChild("Tint");


                            Picasso.with(STMHubActivity.this)
                                    .load(iconUrl)
                                    .into(mImageView);

                            // Tint is parsed by Color.parseColor, e.g. "#FF0000" tints the icon
                            // red and turns the title red and bold; without a Tint the row keeps
                            // its layout colours.
                            if (tintColor != null && !TextUtils.isEmpty(tintColor)) {
                                int color = Color.parseColor(tintColor);
                                mImageView.setColorFilter(color);
                                title.setTextColor(color);
                                title.setTypeface(null, Typeface.BOLD);
                            }
                            break;
                    }
                    return v;
                }

                // Returning false makes ListView ask isEnabled for each position instead of
                // treating every row as clickable.
                public boolean areAllItemsEnabled() {
                    return false;
                }

                // Welcome is not clickable
                public boolean isEnabled(int position) {
                    Node node = ticketHubNodes.get(position);
                    Type type = Type.fromNode(node);
                    return !type.equals(Type.WELCOME);
                }

                public boolean isEmpty() {
                    return ticketHubNodes.size() == 0;
                }
            };

            // The click listener is this activity, so onItemClick gets positions into the same
            // ticketHubNodes list.
            listView.setAdapter(ticketHubAdapter);
            listView.setOnItemClickListener(this);

            HubDataFetcher fetchData = new HubDataFetcher();
            fetchData.execute();
        }
    }

    /**
     * Picks the email source from the service flag; only the flag set in onCreate decides which
     * manager is asked.
     */
    private String getUserEmail() {
        if (isVeritix) {
            return VeritixManager.getUserEmail();
        }
        return TicketmasterManager.getUserEmail();
    }

    private class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the largest centred square: a 200x100 source gives size 100, x 50 and y 0, so
            // the middle 100x100 square is kept.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                // Picasso expects a transformation that returns a new bitmap to recycle the source
                // itself; when the crop is the source itself, it is left alone.
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            // A circle of radius size/2 centred in the square, drawn through a clamped shader,
            // shows the cropped image inside the circle and leaves the corners transparent.
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key, so circular and plain versions of the same
            // URL are cached apart.
            return "circle";
        }
    }


    private class HubDataFetcher extends AsyncTask<Void, Void, ArrayList<Node>> {

        ArrayList<Node> nodes;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // showSpinner and hideSpinner run on the main thread in onPreExecute and
            // onPostExecute, around the background fetches.
            showSpinner();
        }

        @Override
        protected ArrayList<Node> doInBackground(Void... voids) {
            // The hub config, home data and game list are fetched one after another on the
            // background thread; a failed hub fetch leaves nodes null but the game lookup still
            // runs.
            Connection hubFetcher = ConnectionFactory.getConnection(HUB_CONFIG_URL, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);

            if (hubFetcher.successfulResponse()) {

                Node hubFile = NodeFactory.nodeFromBytes(hubFetcher.data);

                if (hubFile.hasChildWithName("Items")) {
                    // Only Item children directly under Items become rows; their order in the XML
                    // is the list order.
                    nodes = hubFile.getChildWithName("Items").getChildrenWithName("Item");
                }
            }

            Connection gameScheduleFetcher = ConnectionFactory.getConnection(BaseConfig.getBaseUrl() + getResources().getString(R.string.LOADING_PATH_HOME),
                    ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            if (gameScheduleFetcher.successfulResponse()) {
                Node homeDataNode = NodeFactory.nodeFromBytes(gameScheduleFetcher.data);

                if (homeDataNode.hasChildWithName("Games")) {

                    Node scheduleNode = homeDataNode.getChildWithName("Games");
                    // A Current game id is preferred over Next; with neither, no game row can be
                    // shown, so the task returns the items without the game list request.
                    if (scheduleNode.hasChildWithName("Current")) {
                        gameId = scheduleNode.getTextForChild("Current");
                    } else if (scheduleNode.hasChildWithName("Next")) {
                        gameId = scheduleNode.getTextForChild("Next");
                    } else {
                        homeRow = null;
                        // An empty item list is returned as null, which onPostExecute treats as
                        // nothing to show and leaves the list empty.
                        return nodes != null && nodes.size() > 0 ? nodes : null;
                    }

                    Connection gameScheduleConnection = ConnectionFactory.getConnection(BaseConfig.getBaseUrl() + getResources().getString(R.string.LOADING_PATH_GAME_HOME_LIST),
                            ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
                    if (gameScheduleConnection.successfulResponse()) {
                        Node schedule = NodeFactory.nodeFromBytes(gameScheduleConnection.data);

                        ScheduleData data = new ScheduleData(schedule);
                        // Labelled so the first game whose id matches breaks out of both loops,
                        // keeping that game with the schedule's team as homeRow.
                        sections:
                        for (GameSection section : data) {
                            for (ScheduleGame sched : section) {
                                if (sched.id.equals(gameId)) {
                                    homeRow = new HomeRow(sched, data.team);

                                    break sections;
                                }
                            }
                        }
                    }
                }
            }
            return nodes != null && nodes.size() > 0 ? nodes : null;
        }

        @Override
        protected void onPostExecute(ArrayList<Node> nodes) {
            super.onPostExecute(nodes);

            hideSpinner();
            if (nodes != null && ticketHubNodes != null && ticketHubAdapter != null) {
                // Rows are removed from a copy while the loop walks the original list, so removing
                // a node doesn't disturb the iteration.
                ArrayList<Node> gameRemovedList = new ArrayList<Node>(nodes);

                for (Node node : nodes) {
                    Type type = Type.fromNode(node);
                    if (type.equals(Type.GAME_DETAIL)) {
                        if (homeRow == null) {
                            gameRemovedList.remove(node);
                        }
                    }

                    // Platforms must equal A ignoring case, e.g. "a" stays and "i" is removed;
                    // continue skips the FormFactors test for a node already removed.
                    if (node.hasAttributeWithName("Platforms") && !node.getAttributeWithName("Platforms").toUpperCase(Locale.ENGLISH).equals("A")) {
                        gameRemovedList.remove(node);
                        continue;
                    }
                    // FormFactors is compared case-sensitively, so only "m" stays; a node without
                    // either attribute is always kept.
                    if (node.hasAttributeWithName("FormFactors") && !node.getAttributeWithName("FormFactors").equals("m")) {
                        gameRemovedList.remove(node);
                    }
                }

                // Replacing the field and notifying the adapter is enough because the adapter
                // reads ticketHubNodes on every call.
                ticketHubNodes = gameRemovedList;
                ticketHubAdapter.notifyDataSetChanged();
            }
        }
    }

    // Game row built from the schedule item layout; the home team goes on the right
    private View getGameView(View v, HomeRow row) {
        // The layout is inflated without a parent and tagged with the game id, so the passed-in
        // view is not reused.
        v = inflate.inflate(R.layout.schedule_item_view, null);
        v.setTag(row.game.id);

        String teamName = row.team.name;
        String teamRecord = row.team.record;
        String teamLogoUrl = LogoFactory.logoUrl(row.team.tricode, LogoFactory.BackgroundType.LIGHT);

        String opponentLogoUrl = LogoFactory.logoUrl(row.game.opponent.tricode, LogoFactory.BackgroundType.LIGHT);

        // When row.game.home is true our team goes on the right and the opponent on the left; for
        // away games the sides swap, and records and logos follow the same rule.
        String rightTeamName = row.game.home ? teamName : row.game.opponent.name;
        String leftTeamName = row.game.home ? row.game.opponent.name : teamName;

        String rightTeamRecord = row.game.home ? teamRecord : row.game.opponent.record;
        String leftTeamRecord = row.game.home ? row.game.opponent.record : teamRecord;

        String rightTeamLogoUrl = row.game.home ? teamLogoUrl : opponentLogoUrl;
        String leftTeamLogoUrl = row.game.home ? opponentLogoUrl : teamLogoUrl;

        if (!ThumbnailCache.containsImageForUrl(rightTeamLogoUrl)) {
            // A logo missing from the cache is fetched asynchronously; the ImageView passed last
            // comes back as obj in the listener, which fills it when the bitmap arrives.
            ThumbnailCache.retreiveImage(handler, rightTeamLogoUrl, new ImageCache.ImageCacheListener() {
                @Override
                public void onImageRetreived(String path, Bitmap bmp, Object obj) {

                    format.formatImageView((ImageView) obj, bmp);
                }
            },
                    (ImageView) v.findViewById(R.id.schedule_item_logo_right));
        } else {
            // A cached logo is applied straight away on this thread.
            format.formatImageView(v, R.id.schedule_item_logo_right, ThumbnailCache.cachedImageForUrl(rightTeamLogoUrl));
        }
        if (!ThumbnailCache.containsImageForUrl(leftTeamLogoUrl)) {
            ThumbnailCache.retreiveImage(handler, leftTeamLogoUrl, new ImageCache.ImageCacheListener() {
                                             @Override
                                             public void onImageRetreived(String path, Bitmap bmp, Object obj) {

                                                 format.formatImageView((ImageView) obj, bmp);
                                             }
                                         },
                    (ImageView) v.findViewById(R.id.schedule_item_logo_left));
        } else {
            format.formatImageView(v, R.id.schedule_item_logo_left, ThumbnailCache.cachedImageForUrl(leftTeamLogoUrl));
        }

        format.formatTextView(v, R.id.schedule_item_right_team, rightTeamName);
        format.formatTextView(v, R.id.schedule_item_left_team, leftTeamName);
        format.formatTextView(v, R.id.schedule_item_left_time, row.game.date_formatted);
        format.formatTextView(v, R.id.schedule_item_right_time, row.game.time_formatted);

        // Home score goes on the right and away score on the left, matching the home-on-the-right
        // layout above.
        format.formatTextView(v, R.id.schedule_item_right_team_score, row.game.home_score);
        format.formatTextView(v, R.id.schedule_item_left_team_score, row.game.away_score);
        format.formatTextView(v, R.id.schedule_item_right_team_record, rightTeamRecord);
        format.formatTextView(v, R.id.schedule_item_left_team_record, leftTeamRecord);

        // Right Team
        format.setViewVisibility(v, R.id.schedule_item_right_team_score, (row.game.type == ScheduleGame.Type.SCHEDULED ? View.GONE : View.VISIBLE));
        format.setViewVisibility(v, R.id.schedule_item_right_team_record, (row.game.type == ScheduleGame.Type.SCHEDULED ? View.VISIBLE : View.GONE));

        // Left Team
        format.setViewVisibility(v, R.id.schedule_item_left_team_score, (row.game.type == ScheduleGame.Type.SCHEDULED ? View.GONE : View.VISIBLE));
        format.setViewVisibility(v, R.id.schedule_item_left_team_record, (row.game.type == ScheduleGame.Type.SCHEDULED ? View.VISIBLE : View.GONE));


        return v;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unsubscribing stops a member response that arrives after destruction from reaching
        // onNext or onError and showing dialogs on a finished activity.
        if (memberSubcription != null && !memberSubcription.isUnsubscribed()) {
            memberSubcription.unsubscribe();
            memberSubcription = null;
        }
    }


    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_exclusive_content;
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();

        // An empty or missing title extra clears the title bar text instead of keeping a default.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle("");
        }

        // The edit button opens application settings and finishes this screen, so leaving settings
        // does not return here.
        View edit = titlebar.setRightIconButton(R.drawable.icon_edit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(STMHubActivity.this, ApplicationSettingsActivity.class);

                startActivity(intent);
                finish();
            }
        }, Config.RESOURCE_VERSION);

        edit.findViewById(R.id.view_button_titlebar_icon).setContentDescription(getString(R.string.acc_titlebar_button_edit));
    }

    protected boolean usesRefreshButton() {
        return false;
    }


    @Override
    protected void populateViews() {

        // The list view is looked up here and used later by onStart and onNext, so it must already
        // be set before either runs.
        this.setContentView(R.layout.ticket_hub_home_activity);
        listView = (ListView) findViewById(R.id.ticket_home_list_view);
    }


    private Observable<STMParent> getMemberObservable() {
        return Observable.fromCallable(new Callable<STMParent>() {
            @Override
            public STMParent call() throws Exception {
                // The member endpoint is the sign-on server URL plus /member, with this app's id
                // as the application query parameter.
                String url = getString(R.string.signon_server_url) + "/member?application=" + Config.APP_ID;

                Request request = new Request.Builder()
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json")
                        .header("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket())
                        .url(url)
                        .build();
                OkHttpClient okHttpClient = OkConnectionFactory.getOkHttpClient();
                // A blocking call, run on the IO thread chosen by subscribeOn; an exception thrown
                // here reaches the subscriber's onError.
                Response response = okHttpClient.newCall(request).execute();

                if (response.isSuccessful()) {
                    // The JSON body is mapped onto STMParent by Gson; a non-success status gives
                    // null instead of an error.
                    return new Gson().fromJson(response.body().string(), STMParent.class);
                }
                return null;

            }
        });
    }

    enum Type {
        WELCOME, GAME_DETAIL, YC_URL, IMAGE;

        /**
         * Exact case-sensitive match on the STHType attribute: "WELCOME" gives WELCOME, while
         * "welcome", any other value, or no attribute gives YC_URL.
         */
        public static Type fromNode(Node node) {
            if (node.hasAttributeWithName("STHType")) {
                String nodeValue = node.getAttributeWithName("STHType");
                if (nodeValue.equals("GAME_DETAIL")) {
                    return GAME_DETAIL;
                } else if (nodeValue.equals("WELCOME")) {
                    return WELCOME;
                } else if (nodeValue.equals("IMAGE")) {
                    return IMAGE;
                } else {
                    return YC_URL;
                }
            } else {
                return YC_URL;
            }
        }
    }
}
