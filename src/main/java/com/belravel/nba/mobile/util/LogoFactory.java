/*
 * Builds team logo URLs and looks up team colors by tri-code or logo id, all through static state
 * that init fills from the app's league config and string resources. In single-league mode, colors
 * come from maps filled by loadColorHashesFromNode, and URLs join RESOURCE_URL, FILE_PREFIX, the
 * lowercased code, a background suffix and .png. After multiLeagueInit, each addLeague registers a
 * LeagueLogoConfig with its own color maps and URL parts. Lookups then pick one by
 * Config.getCurrentOverrideLeague and fall back to the init state when no override league is set.
 * Color lookups that miss return a fixed default string or int.
 */
package com.belravel.nba.mobile.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class LogoFactory
{
    /**
     * Set only by multiLeagueInit and never reset here; most lookups branch on it.
     */
    private static boolean isMultiLeague=false;
    /**
     * League code to its logo config; created only by multiLeagueInit, so addLeague and the league
     * lookups need that call first.
     */
    private static HashMap<String, LeagueLogoConfig> leagueTeamMap;
    private static final String NFL_RESOURCE_URL = "http://assets.example/nfl/logos/nfl_";
    private static final String MLS_RESOURCE_URL = "http://assets.example/mls/shared/logos/mls_";
    private static final String NHL_RESOURCE_URL = "http://assets.example/nhl/shared/logos/nhl_";
    private static final String WNBA_RESOURCE_URL = "http://assets.example/wnba/shared/logos/wnba_";
    private static final String NBA_RESOURCE_URL = "http://assets.example/nba/shared/logos/nba_";
    private static final String NBAD_RESOURCE_URL = "http://assets.example/nba/shared/logos/nbad_";

    private static final String RU_RESOURCE_URL = "https://assets-au.example/ru/shared/logos/";

    private static final String NRL_RESOURCE_URL = "http://resources-nrl.example/shared/logos/nrl_";
    private static final String NRL_VODWAR_RESOURCE_URL = "http://resources-nrl.example/shared/logos/vod_";

    private static final String CFL_RESOURCE_URL = "http://assets.example/cfl/logos/cfl_";

    private static final String NBL_RESOURCE_URL = "http://resources-nbl.example/shared/logos/nbl_";

    private static final String ALF_RESOURCE_URL = "https://resources-afl.example/shared/logos/afl_";

    /**
     * Set by init from a string resource and read by assembleUrl, so init must run before any URL
     * is built.
     */
    private static String FILE_PREFIX;
    /**
     *  This is the full forward slash terminated url path to your logo directory.  Files will be looked up based on
     *  RESOURCE_URL, FILE_PREFIX, teamTag, BACKGROUND_TYPE, FILE_POSTFIX
     */
    private static String RESOURCE_URL;
    private static final String FILE_POSTFIX = ".png";
    /**
     * The color maps are keyed by upper-cased tri-code or logo id and hold hex strings without
     * '#'; init replaces all four.
     */
    private static HashMap<String, String> primaryColors;
    private static HashMap<String, String> primaryColorsLogoId;
    private static HashMap<String, String> secondaryColors;
    private static HashMap<String, String> secondaryColorsLogoId;

    /**
     * Logo variant; toFileNameString maps each value to the file-name suffix placed before .png,
     * e.g. DARK gives "_dark".
     */
    public enum BackgroundType {
        LIGHT, DARK, FLAG, WORDMARK, ALT;

        public static String toFileNameString(BackgroundType type) {
            String backgroundString;

            switch (type) {
                case LIGHT:
                    backgroundString = "_light";
                    break;
                case DARK:
                    backgroundString = "_dark";
                    break;
                case FLAG:
                    backgroundString = "_flag";
                    break;
                case WORDMARK:
                    backgroundString = "_word";
                    break;
                case ALT:
                    backgroundString = "_alt";
                    break;
                default:
                    backgroundString = "_light";
                    break;
            }

            return backgroundString;
        }
    }

    public static String getTeamTricode(String logoID)
    {
    	// Only the NFL and NBA prefixes are stripped: "NBALAL" gives "LAL", and any other id gives
    	// an empty string.
    	if(logoID.startsWith("NFL") || logoID.startsWith("NBA"))
    		return logoID.substring(3);
    	else
    		return "";
    }
    
    public static void multiLeagueInit()
    {
    	// Replaces the league map, so leagues added earlier are dropped; call it before any
    	// addLeague.
    	isMultiLeague = true;
    	leagueTeamMap = new HashMap<String, LogoFactory.LeagueLogoConfig>();
    }
    
    public static void addLeague(String league, String configName, String resUrl, String fileName)
    {
    	// init loads the league's color maps from its named config at once, so that config must be
    	// retrievable when the league is added.
    	LeagueLogoConfig leagueConfig = new LeagueLogoConfig(league, configName, resUrl, fileName);
    	leagueConfig.init();
    	// A second league with the same code replaces the first.
    	leagueTeamMap.put(league, leagueConfig);
    }

    /**
     * This method loads in a team configuration file that contains all possible team
     * tri-codes and their associated primary and secondary team colors.  The file can
     * be provided a general Division tag and child Team tags with the TriCode, PrimaryColor,
     * SecondaryColor and LogoId attributes set.
     * <p/>
     * <Team TriCode="DAL" PrimaryColor="#002244" SecondaryColor="#A5ACAF" />
     */
    private static void loadColorHashesFromNode(Node divisionsNode, HashMap<String, String> primaryColorsHash, HashMap<String, String> secondaryColorsHash, HashMap<String, String> primaryColorsLogoHash, HashMap<String, String> secondaryColorsLogoHash)
    {
        // With Division children, teams are read one level deeper and only the tri-code maps are
        // filled; the logo id maps are written only in the flat layout below.
        if(divisionsNode.hasChildWithName("Division"))
        {
            ArrayList<Node> divisions = divisionsNode.getChildrenWithName("Division");
            for(Node division : divisions)
            {
                ArrayList<Node> teams = division.getChildrenWithName("Team");
                for (Node team : teams)
                {
                    // Keys are upper-cased in the US locale and every '#' is removed, so "#002244"
                    // is stored as "002244"; a repeated tri-code overwrites the earlier entry.
                    primaryColorsHash.put(team.getAttributeWithName("TriCode").toUpperCase(Locale.US), team.getAttributeWithName("PrimaryColor").replaceAll("#", ""));
                    secondaryColorsHash.put(team.getAttributeWithName("TriCode").toUpperCase(Locale.US), team.getAttributeWithName("SecondaryColor").replaceAll("#", ""));
                }
            }
        }
        else
        {
            ArrayList<Node> teams = divisionsNode.getChildrenWithName("Team");
            for (Node team : teams)
            {
                primaryColorsHash.put(team.getAttributeWithName("TriCode").toUpperCase(Locale.US), team.getAttributeWithName("PrimaryColor").replaceAll("#", ""));
                secondaryColorsHash.put(team.getAttributeWithName("TriCode").toUpperCase(Locale.US), team.getAttributeWithName("SecondaryColor").replaceAll("#", ""));

                // The same colors keyed by logo id; league configs pass no logo id maps.
                if (primaryColorsLogoHash != null) {
                    primaryColorsLogoHash.put(team.getAttributeWithName("LogoId").toUpperCase(Locale.US), team.getAttributeWithName("PrimaryColor").replace("#", ""));
                }
                if (secondaryColorsLogoHash != null) {
                    secondaryColorsLogoHash.put(team.getAttributeWithName("LogoId").toUpperCase(Locale.US), team.getAttributeWithName("SecondaryColor").replace("#", ""));
                }
            }
        }
    }

    /**
     * Must run before any lookup or URL call: it rebuilds the four single-league color maps, then
     * sets the URL directory in rising priority: the directory resource, then an optional
     * logo_base_url resource, then NBAD_RESOURCE_URL when Config.isNBADLeagueApp is true.
     */
    public static void init(Context appContext)
    {
        //Load the colors that relate to each team.
            primaryColors = new HashMap<String, String>();
            secondaryColors = new HashMap<String, String>();
            primaryColorsLogoId = new HashMap<String, String>();
            secondaryColorsLogoId = new HashMap<String, String>();

            LogoFactory.loadColorHashesFromNode(ConfigLoader.retrieveConfig(appContext.getString(R.string.league_teams_config_name)), primaryColors, secondaryColors, primaryColorsLogoId, secondaryColorsLogoId);
            DLog.v(primaryColors.keySet().toString());

        RESOURCE_URL = appContext.getString(R.string.league_logo_directory);
        FILE_PREFIX = appContext.getString(R.string.league_logo_file_prefix);

        // Override with a resource, if necessary.
        final int baseUrlStringResourceId = ResourceCache.retrieveStringResourceId(appContext, "logo_base_url");

        // A zero id is taken to mean no such resource, which keeps the directory from the step
        // before.
        if(baseUrlStringResourceId != 0)
        {
            RESOURCE_URL = appContext.getString(baseUrlStringResourceId);
        }

        if(Config.isNBADLeagueApp())
        {
            RESOURCE_URL = LogoFactory.NBAD_RESOURCE_URL;
        }

        // Must follow the URL setup. Lowercasing leaves "%s" unchanged, giving RESOURCE_URL +
        // FILE_PREFIX + "%s_dark.png", a format string with %s where the tri-code goes.
        ExpandableNavigationMenu.teamIconUrlFormatString = logoUrl("%s", BackgroundType.DARK);
    }

    /**
     * Example: RESOURCE_URL "x/", FILE_PREFIX "nba_", code "lal" and LIGHT give
     * "x/nba_lal_light.png"; the code is used as given, so callers lowercase it first.
     */
    private static String assembleUrl(String triCode, BackgroundType background){
        StringBuilder builder = new StringBuilder(100);

        builder.append(RESOURCE_URL);
        builder.append(FILE_PREFIX);
        builder.append(triCode);
        builder.append(BackgroundType.toFileNameString(background));
        builder.append(FILE_POSTFIX);


        return builder.toString();
    }

    /**
     * Requests the imageUrl for a certain triCode for a dark or light background.  If the image is in the
     * ThumbnailCache it will be load otherwise it will be downloaded into the cache.
     *
     * @param triCode the tri code for the desired logo.
     * @param type whether the logo is for a dark or light background
     */
    public static void logoForTriCode(String triCode, BackgroundType type, Handler handler, ImageCache.ImageCacheListener listener, Object tag)
    {
    	String imageUrl = null;
    	
    	// The code is lowercased on both paths; the single-league branch repeats assembleUrl's
    	// steps inline.
    	if(LogoFactory.isMultiLeague == true)
    	{
    		imageUrl = leageLogoUrl(triCode.toLowerCase(Locale.US), type);    		
    	}
    	else
    	{
	        StringBuilder builder = new StringBuilder(100);
	
	        builder.append(RESOURCE_URL);
	        builder.append(FILE_PREFIX);
	        builder.append(triCode.toLowerCase(Locale.US));
	        builder.append(BackgroundType.toFileNameString(type));
	        builder.append(FILE_POSTFIX);
	
	        imageUrl = builder.toString();
    	}
        // A cached bitmap reaches the listener before this method returns; otherwise delivery is
        // left to ThumbnailCache.retreiveImage with the same listener and tag.
        if(ThumbnailCache.containsImageForUrl(imageUrl)){
            listener.onImageRetreived(imageUrl, ThumbnailCache.cachedImageForUrl(imageUrl), tag);
        }else{
            ThumbnailCache.retreiveImage(handler, imageUrl, listener, tag);
        }
    }

    /**
     * Convenience method that returns the properly formatted url for a get request to the
     * configured logo location.
     *
     * @param triCode the tri code for the desired logo.
     * @param type whether the logo is for a dark or light background
     */
    public static String logoUrl(String triCode, BackgroundType type){
        // An empty code is swapped for "blank", so the blank logo file is requested, e.g. ending
        // in "blank_light.png".
        if(triCode.isEmpty() || triCode.equalsIgnoreCase("")){
            triCode = "blank";
        }
        
        // In multi-league mode the result is empty when an override league is set but was never
        // added.
        if(isMultiLeague == true)
        	return leageLogoUrl(triCode.toLowerCase(Locale.US), type);
        else if(!TextUtils.isEmpty(triCode))
        	return assembleUrl(triCode.toLowerCase(Locale.US), type);
        else
        	return "";
    }
    /**
     * The drawable is cast, so the ImageView must hold a BitmapDrawable or this throws
     * ClassCastException; a view with no drawable is ignored.
     */
    public static void antiAliasLogo(ImageView theLogo)
    {
        // This will smooth out the logo a little bit
        BitmapDrawable drawable = (BitmapDrawable)theLogo.getDrawable();
        if( drawable != null )
        {
            drawable.setAntiAlias(true);
        }
    }

    /**
     * Tests whether there is stored primary color for a given tricode.
     *
     * @param triCode the tri code for the desired logo.
     * @return true if the primary colors map has an key for tricode
     */
    public static boolean hasPrimaryColorForTriCode(String triCode){
    	
    	if(isMultiLeague == true)
    	{
    		return hasLeaguePrimaryColorForTricode(triCode);
    	}
    	else
		{
    		// This check uses the code as given against upper-cased keys, so "dal" returns false
    		// while primaryColorForTriCode("dal") finds the DAL entry.
    		return primaryColors.containsKey(triCode);
    	}
    }

    /**
     * Also matched as given against upper-cased keys, and read only from the logo id maps, which
     * are filled only for configs without Division elements.
     */
    public static boolean hasPrimaryColorForLogoId(String logoId)
    {
        return primaryColorsLogoId.containsKey(logoId);
    }

    public static boolean hasSecondaryColorForLogoId(String logoId)
    {
        return secondaryColorsLogoId.containsKey(logoId);
    }

    /**
     * Returns a hex string for the primary color.
     *
     * @param triCode the tri code for the desired logo.
     * @return hex string for the primary color
     */
    public static String primaryColorForTriCode(String triCode)
    {

        // Returns hex without '#', or "000000" when the code is unknown.
        if(isMultiLeague == true)
            return leaguePrimaryColorForTricode(triCode);
        else{
            return colorForTriCodeInternal(triCode, primaryColors);
        }
    }


    /**
     * The stored hex is parsed into an int via Color.parseColor; a missing or unparsable entry
     * yields the fallback int.
     */
    public static int primaryColorIntForTriCode(String triCode)
    {
        if(isMultiLeague == true)
            return leaguePrimaryColorIntForTricode(triCode);
        else{
            return colorIntForTricodeInternal(triCode, primaryColors);
        }
    }

    public static String primaryColorForLogoId(String logoId)
    {
        // In multi-league mode the logo id is looked up as a tri-code in the league maps.
        if (isMultiLeague) {
            return leaguePrimaryColorForTricode(logoId);
        } else {
            return colorForTriCodeInternal(logoId, primaryColorsLogoId);
        }
    }

    public static int primaryColorIntForLogoId(String logoId)
    {
        if (isMultiLeague) {
            return leaguePrimaryColorIntForTricode(logoId);
        } else {
            return colorIntForTricodeInternal(logoId, primaryColorsLogoId);
        }
    }

    /**
     * Behaves exactly like primaryColorForLogoId.
     */
    public static String primarColorForLogoId(String logoId)
    {
        if (isMultiLeague) {
            return leaguePrimaryColorForTricode(logoId);
        } else {
            return colorForTriCodeInternal(logoId, primaryColorsLogoId);
        }
    }

    public static String secondaryColorForLogoId(String logoId)
    {
        if (isMultiLeague) {
            return leagueSecondaryColorForTricode(logoId);
        } else {
            return colorForTriCodeInternal(logoId, secondaryColorsLogoId);
        }
    }

    /**
     * Returns a hex string for the secondary color.
     *
     * @param triCode the tri code for the desired logo.
     * @return hex string for the secondary color
     */
    public static String secondaryColorForTriCode(String triCode)
    {
        if(isMultiLeague == true)
            return leagueSecondaryColorForTricode(triCode);
        else
            return colorForTriCodeInternal(triCode, secondaryColors);
    }

    public static int secondaryColorIntForTriCode(String triCode)
    {
    	if(isMultiLeague == true)
            return leagueSecondaryColorIntForTricode(triCode);
    	else
    		return colorIntForTricodeInternal(triCode, secondaryColors);
    }
    
    /**
     * Without an override league this falls back to the single-league URL. With one, that league's
     * resUrl and filePrefix replace RESOURCE_URL and FILE_PREFIX, e.g. resUrl "y/", prefix "nrl_",
     * name "abc", DARK give "y/nrl_abc_dark.png". An empty name, or an override league that was
     * never added, gives an empty string.
     */
    private static String leageLogoUrl(String imageFileName, BackgroundType type) {
    	String leagueCode = Config.getCurrentOverrideLeague();
        String imageUrl = "";
        
        if(!TextUtils.isEmpty(imageFileName))
        {
            if(TextUtils.isEmpty(leagueCode))
            {
                imageUrl = assembleUrl(imageFileName, type);
            }
            else if(leagueTeamMap.containsKey(leagueCode))
            {
                LeagueLogoConfig leagueConfig = leagueTeamMap.get(leagueCode);

                StringBuilder builder = new StringBuilder(100);

                builder.append(leagueConfig.resUrl);
                builder.append(leagueConfig.filePrefix);
                builder.append(imageFileName);
                builder.append(BackgroundType.toFileNameString(type));
                builder.append(FILE_POSTFIX);

                imageUrl = builder.toString();
            }
        }

        return imageUrl;
    }
    
    private static boolean hasLeaguePrimaryColorForTricode(String tricode)
    {
    	String leagueCode = Config.getCurrentOverrideLeague();
    	
    	if(TextUtils.isEmpty(leagueCode))
    	{
    		return secondaryColors.containsKey(tricode);
    	}
    	else
    	{
    		// With an override league, the registered league's primary map is checked using the
    		// code exactly as given; an unregistered league gives false.
    		if(leagueTeamMap.containsKey(leagueCode))
    		{
    			LeagueLogoConfig leagueConfig = leagueTeamMap.get(leagueCode);
    			return leagueConfig.leaguePrimaryColors.containsKey(tricode);
    		}
    	}
    	return false;
    }
    
    private static String leaguePrimaryColorForTricode(String tricode)
    {
    	String leagueCode = Config.getCurrentOverrideLeague();
    	// "000000" stays the result when the override league is set but not registered.
    	String colorString = "000000";
    	if(TextUtils.isEmpty(leagueCode))
    	{
    		colorString = colorForTriCodeInternal(tricode, secondaryColors);
    	}
    	else
    	{
    		if(leagueTeamMap.containsKey(leagueCode))
    		{
    			LeagueLogoConfig leagueConfig = leagueTeamMap.get(leagueCode);
                colorString = colorForTriCodeInternal(tricode, leagueConfig.leaguePrimaryColors);
    		}
    	}
    	return colorString;
    }

    private static int leaguePrimaryColorIntForTricode(String tricode)
    {
        String leagueCode = Config.getCurrentOverrideLeague();
        // Kept as the result when the override league is set but not registered.
        int colorInt = -16777216;

        if(TextUtils.isEmpty(leagueCode))
        {
            colorInt = colorIntForTricodeInternal(tricode, secondaryColors);
        }
        else
        {
            if(leagueTeamMap.containsKey(leagueCode))
            {
                LeagueLogoConfig leagueConfig = leagueTeamMap.get(leagueCode);
                colorInt = colorIntForTricodeInternal(tricode, leagueConfig.leaguePrimaryColors);
            }
        }

        return colorInt;
    }

    private static String leagueSecondaryColorForTricode(String tricode)
    {
    	String leagueCode = Config.getCurrentOverrideLeague();
    	String colorString = "000000";
    	if(TextUtils.isEmpty(leagueCode))
    	{
    		colorString = colorForTriCodeInternal(tricode, secondaryColors);
    	}
    	else
    	{
    		if(leagueTeamMap.containsKey(leagueCode))
    		{
    			LeagueLogoConfig leagueConfig = leagueTeamMap.get(leagueCode);
                colorString = colorForTriCodeInternal(tricode, leagueConfig.leagueSecondaryColors);
    		}
    	}
    	return colorString;
    }

    private static int leagueSecondaryColorIntForTricode(String tricode)
    {
        String leagueCode = Config.getCurrentOverrideLeague();
        int retColor = -16777216;

        if(TextUtils.isEmpty(leagueCode))
        {
            retColor = colorIntForTricodeInternal(tricode, secondaryColors);
        }
        else
        {
            if(leagueTeamMap.containsKey(leagueCode))
            {
                LeagueLogoConfig leagueConfig = leagueTeamMap.get(leagueCode);
                retColor = colorIntForTricodeInternal(tricode, leagueConfig.leagueSecondaryColors);
            }
        }

        return retColor;
    }

    /**
     * Looks up the upper-cased code, so "dal" and "DAL" match the same entry; a missing key, a
     * null map or a null code all end in "000000" rather than an exception.
     */
    private static String colorForTriCodeInternal(String triCode, HashMap<String, String> colorHash){
        String color = null;

        try {
            if(!colorHash.containsKey(triCode.toUpperCase(Locale.US))) {
                return "000000";
            }

            color = colorHash.get(triCode.toUpperCase(Locale.US));
        } catch (Exception e) {
            color = "000000";
            DLog.e("Error looking up primary color for tri: " + triCode, e);
        }

        return color != null ? color : "000000";
    }

    /**
     * Returns the color int stored for the tri code in the given map, or black if none is found.
     *
     * @param triCode the tri code for the desired logo.
     * @return color int for the tri code
     */
    private static int colorIntForTricodeInternal(String triCode, HashMap<String, String> colorHash)
    {
        String color = null;

        try {
            if(!colorHash.containsKey(triCode.toUpperCase(Locale.US)))
            {
                return -16777216;
            }

            // Stored values lack '#', so one is prepended, turning "002244" into "#002244";
            // Color.parseColor reads six hex digits as opaque, and a malformed value throws
            // IllegalArgumentException, caught below.
            color = colorHash.get(triCode.toUpperCase(Locale.US)).toUpperCase(Locale.US);

            if(!color.startsWith("#")){
                color = "#" + color;
            }

            return Color.parseColor(color);
        } catch (Exception e) {
            DLog.e("Error looking up primary color for tri: " + triCode, e);
            return -16777216;
        }
    }
    
    /**
     * Picks the logo variant for a backdrop color: DARK when the score exceeds 186, otherwise
     * LIGHT; alpha is ignored.
     */
    public static BackgroundType backgroundTypeForColor(int color){

        BackgroundType backgroundType = BackgroundType.LIGHT;

        int red, green, blue;

        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);

        // Only red carries a weight: red 255 alone scores 76.2 and gives LIGHT, while green 100
        // with blue 100 scores 200 and gives DARK.
        double brightness = (red * .299) + green + blue;

        if(brightness > 186){
            backgroundType = BackgroundType.DARK;
        }

        return backgroundType;
    }

    /**
     * One registered league: the URL parts used by leageLogoUrl, plus color maps that stay empty
     * until init runs.
     */
    private static class LeagueLogoConfig
    {
    	public final String league;
    	public final String configName;
    	public final String resUrl;
    	public final String filePrefix;
    	public final HashMap<String, String>	leaguePrimaryColors;
    	public final HashMap<String, String>	leagueSecondaryColors;
    	
    	public LeagueLogoConfig(String lg, String cfgName, String url, String fileName)
    	{
    		league = lg;
    		configName = cfgName;
    		resUrl = url;
    		filePrefix = fileName;
    		
    		leaguePrimaryColors = new HashMap<String, String>();
    		leagueSecondaryColors = new HashMap<String, String>();
    	}
    	
    	public void init()
    	{
    		// Null logo id maps are passed, so league configs keep colors by tri-code only.
    		LogoFactory.loadColorHashesFromNode(ConfigLoader.retrieveConfig(configName), leaguePrimaryColors, leagueSecondaryColors, null, null);
    	}
    }
}
