/*
 * Fetches XML config files from the server in the background, caches each response in a private
 * SharedPreferences file keyed by its url, and serves parsed configs back, with a bundled raw
 * resource as fallback. init must run first: it supplies the Context that getPreferences and the
 * resource fallback need, and the batches that define each file's url as directory plus name plus
 * ".xml". loadConfigs starts one thread per file, each running loadConfigSync, and returns at
 * once. retrieveConfig and saveConfig find entries through preferenceKey, and in merged mode
 * retrieveConfig reads a named child of the merged file.
 */
package com.belravel.common.android.util.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads dynamic config files from the server and caches them in shared preferences.
 */
public class ConfigLoader {

    public static final String AdobeConfigName = "adobe_config";
    public static final String AudioConfigName = "audio_config";
    public static final String SocialConfigName = "social_config";
    public static final String ScoresConfigName = "scores_config";
    public static final String TMManagerConfigName = "ticketmaster_manager_config";
    public static final String TeamConfigName = "team_config";
    public static final String LiveConfigName = "live_config";
    public static final String AppSettingsConfigName = "app_settings_config";
    public static final String CategoriesConfigName = "categories";
    public static final String ProblemReportingConfigName = "problem_reporting_config";
    public static final String IssuesConfigName = "issues";
    public static final String HomeConfigName = "home_config";
    public static final String DraftConfigName = "draft_config";
    public static final String SortRosterConfigName = "sort_roster_config";
    public static final String GoogleMapsLocatorConfigName = "google_maps_locator_config";
    public static final String SobekConfigName = "sobek_config";
    public static final String OnboardingConfigName = "onboarding";
    
    /**
     * Child element names inside the merged config; FileNodeHash pairs each config name with one
     * of these.
     */
    private static final String AudioConfigNode = "AudioConfig";
    private static final String SocialConfigNode = "SocialConfig";
    private static final String ScoresConfigNode = "ScoresConfig";
    private static final String TMManagerConfigNode = "Ticketmaster";
    private static final String TeamConfigNode = "TeamConfig";
    private static final String LiveConfigNode = "LiveConfig";
    private static final String AppSettingsConfigNode = "SettingsConfig";
    private static final String CategoriesConfigNode = "Categories";
    private static final String ProblemReportingConfigNode = "ProblemReporting";
    private static final String IssuesConfigNode = "Issues";
    private static final String HomeConfigNode = "Home";
    private static final String DraftConfigNode = "Draft";
    private static final String SortRosterConfigNode = "SortRosterConfig";
    private static final String GoogleMapsLocatoreConfigNode = "MapsLocator";
    private static final String SobekConfigNode = "SobekConfig";
    private static final String OnboardingConfigNode = "OnboardingItems";
    
    /**
     * Filled only by loadConfigs when USE_MERGED_CONFIG is set; until then retrieveConfig treats
     * every config as a standalone file.
     */
    private static HashMap<String, String> FileNodeHash = new HashMap<String,String>();   
    
    /**
     * In merged mode, every mapped config is read from this file's cache entry, so the file must
     * be listed in a batch for loadConfigs to fetch it.
     */
    public static String MERGED_CONFIG_NAME;
    
    public static boolean USE_MERGED_CONFIG;
    
    private static final String PREFS_FILE = "Config Loader shared prefs file";
    
    /**
     * init replaces this list rather than adding to it; while it is empty, loadConfigs fetches
     * nothing and every key falls back to the plain name.
     */
    private static ArrayList<Batch> config_batches = new ArrayList<Batch>();
    
    private static Context context;
    
    private static SharedPreferences preferences;

    /**
     * Initialize the Config Loader
     * 
     * @param context
     *            The packages's Context object
     * @param config_batches
     *            An array list of config batches. Ignored if null.
     */
    public static void init(Context context, ArrayList<Batch> config_batches) {
            
        // Kept for getPreferences and the raw-resource fallback; the preferences instance itself
        // is created lazily on first use.
        ConfigLoader.context = context;
        
        if (config_batches != null)
            ConfigLoader.config_batches = config_batches;
    }
    
    /**
     * Loads all config files from the server
     * <p>
     * Make sure any config directories have been added before calling
     */
    public static void loadConfigs()
    {
    	// The map is filled here rather than at class load, so USE_MERGED_CONFIG must be set
    	// before this call. The Adobe and onboarding names get no entry, so they stay standalone
    	// even in merged mode.
    	if(USE_MERGED_CONFIG)
    	{
    		FileNodeHash.put(AppSettingsConfigName,AppSettingsConfigNode);
			FileNodeHash.put(LiveConfigName,LiveConfigNode);			
			FileNodeHash.put(TeamConfigName,TeamConfigNode);			
			FileNodeHash.put(ScoresConfigName,ScoresConfigNode);			
			FileNodeHash.put(AudioConfigName,AudioConfigNode);			
			FileNodeHash.put(ProblemReportingConfigName,ProblemReportingConfigNode);			
			FileNodeHash.put(HomeConfigName,HomeConfigNode);			
			FileNodeHash.put(DraftConfigName, DraftConfigNode);			
			FileNodeHash.put(IssuesConfigName,IssuesConfigNode);			
			FileNodeHash.put(CategoriesConfigName,CategoriesConfigNode);
			FileNodeHash.put(SortRosterConfigName, SortRosterConfigNode);
			FileNodeHash.put(GoogleMapsLocatorConfigName, GoogleMapsLocatoreConfigNode);
			FileNodeHash.put(SocialConfigName,SocialConfigNode);
			FileNodeHash.put(TMManagerConfigName,TMManagerConfigNode);
			FileNodeHash.put(SobekConfigName,SobekConfigNode);
    	}
    
        for (Batch batch : config_batches)
        {
            for (String file : batch.files)
            {
                final String url = urlForFile(batch, file);
                // One thread per file, never joined, so this method returns before any download
                // finishes; a retrieveConfig call made in the meantime sees the previously cached
                // value or the fallback.
                new Thread() {

                    public void run() {

                        loadConfigSync(url, context);

                    }

                }.start();
            }
        }
    }
    
    
    /**
     * Stores the node's network-string form: with a batch directory of "cfg/", a config
     * "team_config" is saved under "cfg/team_config.xml", and commit writes synchronously.
     */
    public static void saveConfig(Node node, String fileName)
    {
    	// Keyed the same way retrieveConfig looks it up.
    	getPreferences().edit().putString(preferenceKey(fileName), node.toNetworkString()).commit();
    }

    /** A config's key in the preferences: the url of its file, or its name when the file is in no batch. */
    private static String preferenceKey(String fileName)
    {
    	// When a name appears in several batches, the first batch listing it decides the url.
    	String url = urlForFile(fileName);
    	return url != null ? url : fileName;
    }
    
    public static Node retrieveConfig(String ConfigName) {
    	Node mNode = null;
    	DLog.v("ConfgLoader", "Retrieving config file: " + ConfigName);
    	
    	SharedPreferences prefs = getPreferences();
    	// In merged mode a mapped config is read from the merged file's entry; a file in no batch
    	// is read from the entry saveConfig keeps under its name.
    	String url = preferenceKey(USE_MERGED_CONFIG && FileNodeHash.containsKey(ConfigName) ? MERGED_CONFIG_NAME : ConfigName);
    	
        try {

            // Locks the same object that loadConfigSync holds while writing, so lookups and
            // removals here do not interleave with a download being stored.
            synchronized (getPreferences()) {


                // A missing or empty key, or no entry yet, skips straight to the fallback below.
                if (url != null && url.length() > 0 && prefs != null && prefs.contains(url )) {

                    String tmp = prefs.getString(url , null);

                    if (tmp != null && !"".equals(tmp)) {

                        DLog.v("ConfgLoader", "Loaded config found in Prefs: " + tmp);

                        // Parse exceptions are caught below and also lead to the fallback.
                        Node parsedNode = NodeFactory.nodeFromString(tmp);
                        
                        // In merged mode the requested config is a child of the merged document
                        mNode = USE_MERGED_CONFIG && FileNodeHash.containsKey(ConfigName)
                                ? parsedNode.getChildWithName(FileNodeHash.get(ConfigName)) : parsedNode;
                     
                        // An unparseable or childless entry is deleted so later calls stop reading
                        // it; a later download can store it again.
                        if (parsedNode == null || parsedNode.getAllChildren().isEmpty()) 
                        {
                        	DLog.v(
                                    "ConfgLoader",
                                    "Node parsing failed.  Removing empty or corrupted pref for key: " + url);
                            removePrefsEntry(prefs, url);
                        }
                    } else {

                        DLog.v("ConfgLoader", "Removing empty or corrupted pref for key: " + url);
                        removePrefsEntry(prefs, url);
                    }
                }
            }
        }

        catch (Exception e) {

            // Any exception, including a null parse result in merged mode, leaves mNode null, so
            // execution falls through to the bundled copy.
            DLog.e("Error loading config file from: " + url, e);
        }

        if (mNode == null) {
            DLog.v(
                    "ConfigLoader",
                    "No loaded config found for " + ConfigName + ". Returning static config");

            // The fallback looks for a raw resource with the config's own name; if there is none,
            // an empty Node is returned rather than null.
            int resourceId = ResourceCache.retrieveRawResourceId(context, ConfigName);

            if (resourceId != 0) {
                mNode = NodeFactory.nodeFromRawXmlResource(context, resourceId);
            } else {
                mNode = new Node();
            }
        }

        return mNode;
    }

    private static synchronized void removePrefsEntry(SharedPreferences prefs, String key) 
    {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.remove(key);
    	// commit writes the removal to disk before returning.
    	editor.commit();
    }

    /**
     * Calculates and returns the url for a given config file
     * 
     * @param file
     *            The name of the config file to the desired URL
     * @return The URL of the config file, as a String object.
     */
    private static String urlForFile(String file)
    {
        // Batches are scanned in order, and the first exact, case-sensitive name match wins; null
        // means the file is in no batch.
        for (Batch batch : config_batches)
        {
            for (String batch_file : batch.files)
            {
                if (batch_file.equals(file))
                    return urlForFile(batch, batch_file);
            }
        }
        
        return null;
    }

    private static String urlForFile(Batch batch, String file)
    {
        return urlForFile(batch, file, ".xml");
    }

    private static String urlForFile(Batch batch, String file, String extension)
    {
            // No separator is added here, because Batch ensures the directory already ends in "/".
            return batch.directory + file + extension;
    }

    

    
    private static void loadConfigSync(String url, Context context)
    {
        
        DLog.v("ConfigLoader", "Loading config file: url: " + url);

        Connection conn = ConnectionFactory.getConnection(
                    url,
                    ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);

        boolean success = false;
        // Both a 200 code and successfulResponse are required; on any failure the cached entry is
        // left untouched, so the last good copy is still served.
        if (conn.code == 200) {

            if (conn.successfulResponse()) {
                success = true;
            }
        }

        if (success) {

            DLog.v("ConfgLoader", "Succesfully loaded " + url + ".  Storing to prefs");

            synchronized (getPreferences()) 
            {                        
                SharedPreferences.Editor editor = getPreferences().edit();
                // The body is stored as text decoded with the platform default charset, under the
                // full url, which is the same key preferenceKey builds.
                editor.putString(url, new String(conn.data));
                editor.commit();
            }
             
        } else {

            if (conn.code != 200)
                DLog.v("ConfigLoader", "Loading " + url + " failed: response code: "
                        +
                        conn.code);
            else
                DLog.v("ConfigLoader", "Loading " + url + " failed: connection data not valid");
            
        }
    }
    
    private static SharedPreferences getPreferences()
    {
    	// Lazy creation relies on the Context from init; before init the context is null and this
    	// call throws.
    	if (preferences == null) {
    		
    		preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);            		
    	}
    	
    	return preferences;
    }

    /**
     * A class which represents a batch of config files
     */
    public static class Batch
    {

        /**
         * The directory all files are contained in, in the form "this/is/a/directory/" if "/" is
         * needed, or "thisisadir/" for no slashes.
         */
        public String directory;

        /**
         * An array list of config files, represented as a string. This should not include a
         * directory or file extension. For instance: "app_settings_config"
         */
        public ArrayList<String> files = new ArrayList<String>();

        public Batch(String directory, ArrayList<String> files)
        {
            // Normalises the directory so "cfg" and "cfg/" both become "cfg/"; a null directory
            // throws.
            this.directory = directory.endsWith("/") ? directory : directory + "/";

            // A null list keeps the empty default, so the batch contributes no files.
            if (files != null)
                this.files = files;
        }
    }
}
