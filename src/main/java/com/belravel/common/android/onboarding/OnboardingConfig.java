package com.belravel.common.android.onboarding;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Singleton class to hold Onboarding config information and handle which
 * pages have been viewed already. Should be initialized on startup passing in
 * a flag that determines whether the onboarding pages should be loaded
 */
public class OnboardingConfig {
    private static final String TAG = "OnboardingConfig";

    private static final String SHARED_PREFS_NAME = "OnboardingSharedPrefs";
    private static final String VIEWED_PAGES = "OnboardingConfig.VIEWED_PAGES";
    /**
     * Pages that passed the platform and form factor filters and that this run will show. With
     * only unacked pages loaded, viewed and opted-in pages are left out.
     */
    private List<OnboardingPage> mOnboardingPages = new ArrayList<>();
    /**
     * Every page that passed the platform and form factor filters, whether viewed or not. hasPage
     * consults this list so an action type counts even after its page was acknowledged.
     */
    private List<OnboardingPage> mAllPages = new ArrayList<>();

    private boolean mHasOnboardingPagestoShow;
    private static OnboardingConfig instance;
    private int mTotalNumberOfPages;

    private OnboardingPageActionFactory mPageActionFactory;
    private boolean mLoadOnlyUnackedPages;

    //set to true if the app adds its onboarding screens itself
    private boolean usesCustomOnboarding = false;

    /**
     * Returns null until one of the init methods has run, so callers must initialize on startup
     * first.
     */
    public static OnboardingConfig getInstance() {
        return instance;
    }

    public boolean hasOnBoardingPagesToShow() {
        return mHasOnboardingPagestoShow;
    }

    /**
     * Init the config and load the onboarding pages from the config server
     * @param context the application context
     * @param shouldLoad whether the onboarding pages should be loaded
     * @param config_server_url the server url to pull the onboarding screen nodes from
     * @param optInChecker an object meant to check if a user has opted in to something to decide if they should be shown a page or not
     */
    public static void init(final Context context, final boolean shouldLoad,
                            String config_server_url,
                            final OnboardingSettingsChecker optInChecker,
                            OnboardingPageActionFactory actionFactory) {
        init(context, shouldLoad, config_server_url, optInChecker, actionFactory, true);
    }

    /**
     * Init the config and load the onboarding pages from the config server
     * @param context the application context
     * @param shouldLoad whether the onboarding pages should be loaded
     * @param config_server_url the server url to pull the onboarding screen nodes from
     * @param optInChecker an object meant to check if a user has opted in to something to decide if they should be shown a page or not
     * @param loadOnlyUnAckedPages if true only load pages that the user has not viewed or opted in to yet
     */
    public static void init(final Context context, final boolean shouldLoad,
                            String config_server_url,
                            final OnboardingSettingsChecker optInChecker,
                            OnboardingPageActionFactory actionFactory,
                            final boolean loadOnlyUnAckedPages) {
        // Only the first init call creates the instance and starts loading. Later calls only
        // overwrite the unacked flag and the action factory, and never reload pages.
        if(instance == null) {
            instance = new OnboardingConfig();
            if(shouldLoad) {
                // The request runs on the io scheduler and the result is delivered on the main
                // thread. Until it arrives the page lists stay empty and hasOnBoardingPagesToShow
                // returns false.
                getOnboardingConfigNodeObservable(config_server_url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Node>() {
                            @Override
                            public void call(Node node) {
                                // A null node means the request failed or returned a non-success
                                // status. In that case no pages are loaded and the lists stay
                                // empty.
                                if (node == null) return;
                                loadOnBoardingPages(context, node, optInChecker,
                                        loadOnlyUnAckedPages);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On an error no pages are loaded and the lists stay empty.
                                DLog.v(TAG, "Onboarding config load failed: " + throwable);
                            }
                        });
            }
        }
        // These assignments run even when the instance already existed, so the latest caller's
        // factory wins. The loaded pages were filtered with the first caller's flag, though.
        instance.mLoadOnlyUnackedPages = loadOnlyUnAckedPages;
        instance.mPageActionFactory = actionFactory;
    }


    /**
     * Init the config and load the options specified in a local config file
     * @param context the application context
     * @param shouldLoad whether the onboarding pages should be loaded
     * @param filename the name of the config file to load, if none is specified "onboarding" is used
     * @param optInChecker an object meant to check if a user has opted in to something to decide if they should be shown a page or not
     */
    public static void initFromConfigFile(final Context context, final boolean shouldLoad,
                            String filename,
                            final OnboardingSettingsChecker optInChecker,
                            OnboardingPageActionFactory actionFactory,
                            final boolean loadOnlyUnAckedPages) {
        // Same first-call-only rule as init. Here the pages load synchronously on the calling
        // thread, before this method returns.
        if(instance == null) {
            instance = new OnboardingConfig();
            if(shouldLoad) {
                if(TextUtils.isEmpty(filename)) {
                    filename = "onboarding";
                }
                // No null check is made before the node is walked in loadOnBoardingPages.
                Node onBoardingNode = ConfigLoader.retrieveConfig(filename);

                loadOnBoardingPages(context, onBoardingNode, optInChecker, loadOnlyUnAckedPages);
            }
        }
        instance.mLoadOnlyUnackedPages = loadOnlyUnAckedPages;
        instance.mPageActionFactory = actionFactory;
    }



    /**
     * The callable returns one of three results: the parsed node on success, an empty Node when
     * the body cannot be read or parsed, and null for a transport failure or a non-2xx status.
     */
    private static Observable<Node> getOnboardingConfigNodeObservable(final String config_server_url) {
        return Observable.fromCallable(new Callable<Node>() {
            @Override
            public Node call() throws Exception {
                OkHttpClient mClient = OkConnectionFactory.getOkHttpClient();
                Request request = new Request.Builder()
                        .url(config_server_url + "/Config/Onboarding")
                        .headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS ))
                        .build();
                try {
                    DLog.v("RxLoad", "Requesting: " + request.url().toString());
                    Response response = mClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        try
                        {
                            return NodeFactory.nodeFromBytes(response.body().bytes());
                        } catch (IOException ioe) {
                            // An empty Node passes the null check in init and yields zero Item
                            // children, so it loads no pages.
                            return new Node();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

        });

    }


    /**
     * Fills both page lists on the instance in config order. pageNumber is the index among all
     * Item nodes, so a filtered-out item leaves a gap (for example 0, 2, 3).
     */
    private static void loadOnBoardingPages(Context context, Node onBoardingNode,
                                            OnboardingSettingsChecker optInChecker,
                                            boolean onlyLoadUnAckedPages) {
        ArrayList<Node> items = onBoardingNode.getChildrenWithName("Item");
        SharedPreferences preferences = getSharedPreferences(context);
        List<String> onBoardingList = loadViewedPages(preferences);
        // The flag becomes true if any page has not been viewed yet, or, in unacked mode, has also
        // not been opted into.
        instance.mHasOnboardingPagestoShow = false;
        for(int i = 0; i < items.size(); i++) {
            Node pageNode = items.get(i);
            String thisFormFactor = BaseConfig.isTABLET ? "t" : "m";

            //check platform and form factor compat
            if(pageNode.hasAttributeWithName("Platforms")
                    && !(pageNode.hasAttributeWithName("Platforms")
                    && (pageNode.getAttributeWithName("Platforms").contains("A")
                    || pageNode.getAttributeWithName("Platforms").contains("a")
                        ))) {
                continue;
            }

            // If a FormFactors attribute is present, it must equal exactly "t" on tablets or "m"
            // otherwise, so a value like "tm" matches neither. Items without the attribute apply
            // everywhere.
            if(pageNode.hasAttributeWithName("FormFactors")
                    && !(pageNode.hasAttributeWithName("FormFactors")
                    && pageNode.getAttributeWithName("FormFactors").equals(thisFormFactor))) {
                continue;
            }

            OnboardingPage onBoardingPage = OnboardingPage.create(pageNode, i);

            instance.mAllPages.add(onBoardingPage);

            if(onlyLoadUnAckedPages) {
                // optInChecker is dereferenced only on this path, so it may be null only when
                // unacked filtering is off.
                if (!onBoardingList.contains(onBoardingPage.id) && !optInChecker.hasOptedIn(onBoardingPage.action)) {
                    instance.mOnboardingPages.add(onBoardingPage);
                    instance.mHasOnboardingPagestoShow = true;
                }
            } else {
                instance.mOnboardingPages.add(onBoardingPage);
                if(!onBoardingList.contains(onBoardingPage.id)) {
                    instance.mHasOnboardingPagestoShow = true;
                }
            }
            // This is set inside the loop, so it is left unchanged when there are no Item nodes or
            // every item is filtered out.
            instance.mTotalNumberOfPages = instance.mOnboardingPages.size();
        }
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Viewed ids are stored as one comma-separated string, so an id containing a comma would be
     * split into two entries.
     */
    private static List<String> loadViewedPages(SharedPreferences prefs) {
        String onBoardingPages = prefs.getString(VIEWED_PAGES, null);
        if (onBoardingPages != null) {
            String[] viewedPaged =  onBoardingPages.split(",");
            return new ArrayList<>(Arrays.asList(viewedPaged));
        }
        return new ArrayList<>();
    }

    /**
     * Mark a page as already viewed, allowing for the storage of comma separated Ids for viewed pages
     * @param context the application context
     * @param viewedPage the page id that has been viewed
     */
    public void viewedPage(Context context, String viewedPage) {
        // Appends without checking for duplicates, so marking the same page twice stores its id
        // twice. Duplicates are harmless for the contains checks.
        List<String> onBoardingPages = loadViewedPages(getSharedPreferences(context));
        StringBuilder builder = new StringBuilder();
        for(String pageId : onBoardingPages) {
            builder.append(pageId).append(",");
        }
        builder.append(viewedPage);
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(VIEWED_PAGES, builder.toString());
        editor.apply();
    }

    /**
     * Mark all pages in the list as viewed
     * @param context the app context
     */
    public void markAllAsViewed(Context context) {
        // This clears only the in-memory flag. mOnboardingPages keeps its pages, so
        // getNumberOfPages does not change.
        mHasOnboardingPagestoShow = false;
        List<String> toAdd = loadViewedPages(getSharedPreferences(context));
        for(OnboardingPage page : mOnboardingPages) {
            toAdd.add(page.id);
        }
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(VIEWED_PAGES, TextUtils.join(",", toAdd));
        editor.apply();
    }

    /**
     * Indexes mOnboardingPages by position and throws if currentItem is out of range.
     */
    public OnboardingPage getPage(int currentItem) {
        return mOnboardingPages.get(currentItem);
    }

    public int getTotalNumberOfPages() {
        return mTotalNumberOfPages;
    }

    public int getNumberOfPages() {
        return mOnboardingPages.size();
    }

    public OnboardingPageActionFactory getPageActionFactory() {
        return mPageActionFactory;
    }


    public OnboardingPage getFirstNonViewedPage(Context context) {
        List<String> alreadyViewed = loadViewedPages(getSharedPreferences(context));
        for(OnboardingPage page : mOnboardingPages) {
            if(!alreadyViewed.contains(page.id)) {
                return page;
            }
        }
        return null;
    }

    /**
     * Compares the string against the name of each page's action enum and returns the first
     * match, or null. A null argument throws.
     */
    public OnboardingPage getPage(String pageScreenId) {
        for(OnboardingPage page : mOnboardingPages) {
            if(page.action != null && pageScreenId.equals(page.action.name())) {
                return page;
            }
        }
        return null;
    }

    public boolean hasPage(OnboardingPage.PageActionType actionType) {
        // Both this flag and an empty mAllPages make every action type report as absent.
        if(!YinzMenuActivity.ONBOARDING_ENABLED) {
            return false;
        }

        if(mAllPages.size() == 0) {
            return false;
        }

        for(OnboardingPage page : mAllPages) {
            if(page.action == actionType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing if an instance already exists, so this must run before any init call for the
     * custom flag to take effect.
     */
    public static void initForCustomOnboarding() {
        if(instance == null) {
            instance = new OnboardingConfig();
            instance.usesCustomOnboarding = true;
        }
    }

    public boolean usesCustomOnboarding() {
        return usesCustomOnboarding;
    }


    private static final String LOCATION_OPT_IN_PREF_FILE = "LOCATION_OPT_IN_PREF_FILE file name";
    private static final String LOCATION_OPT_IN_PREF_NAME = "LOCATION_OPT_IN_PREF_NAME";

    public static boolean preSDK23IsLocationOptedIn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCATION_OPT_IN_PREF_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(LOCATION_OPT_IN_PREF_NAME, false);
    }

    public static void preSDK23OptInLocation(Context context, boolean optedIn) {
        SharedPreferences prefs = context.getSharedPreferences(LOCATION_OPT_IN_PREF_FILE, Context.MODE_PRIVATE);
        // commit writes synchronously, unlike the apply calls used for viewed pages.
        prefs.edit().putBoolean(LOCATION_OPT_IN_PREF_NAME, optedIn).commit();
    }
}
