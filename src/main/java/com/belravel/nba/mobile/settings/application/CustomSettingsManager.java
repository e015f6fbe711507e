/*
 * Keeps a process-wide registry of CustomSetting rows in static fields that start null and are
 * created together on the first add. Settings go in through addCustomSetting(id, setting), which
 * appends to the ordered list, indexes the setting by id and releases any thread blocked in
 * waitForSetting. After that, enable, disable, isEnabled and loadSetting look rows up by id;
 * before the first add they do nothing or report false. The nested row types each build their own
 * settings-screen row: a header row by default, a two-checkbox on/off row, and a labelled button
 * row.
 */
package com.belravel.nba.mobile.settings.application;

import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.util.FontService;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Manages the custom settings within the application.
 */
public class CustomSettingsManager
{
    
    /**
     * Ordered list of distinct settings; it is null until the first add, which callers of
     * getCustomSettings must allow for.
     */
    private static ArrayList<CustomSetting> customSettings;
    /**
     * Set only by initialize; the id lookups test it first because the maps are null until then.
     */
    private static boolean init = false;
    private static HashMap<View, CustomSetting> settingViewMap;
    /**
     * Maps caller-given ids to settings; a later add with the same id replaces the earlier entry.
     */
    private static Map<String, CustomSetting> customSettingMap;
	private static final String TAG = CustomSettingsManager.class.getSimpleName();
	public static final String VIDEO_AUTO_DOWNLOAD = "VIDEO_AUTO_DOWNLOAD";
	public static final String VIDEO_PUSH = "VIDEO_PUSH";

	public static final String LOCATION = "LOCATION";

	/**
	 * Latches for threads in waitForSetting; both that method and addCustomSetting(id, setting)
	 * use only the LOCATION key, and both touch this map while holding the class lock.
	 */
	private static Map<String, CountDownLatch> settingsLocks = new HashMap<>();
    
    public static ArrayList<CustomSetting> getCustomSettings()
    {
        return customSettings;
    }
    
    public static boolean hasCustomSettings()
    {
        return customSettings != null && customSettings.size() > 0;
    }
    
    /**
     * Holds the class lock so the add and the latch release cannot interleave with
     * waitForSetting's map check; once counted down, the count-1 latch stays open, so later waits
     * on it return true at once.
     */
    public static void addCustomSetting(String id, CustomSetting setting)
    {
    	synchronized (CustomSettingsManager.class) {
    	addCustomSetting(setting);
    	// The id entry is stored even when the list already holds an equal setting, because list
    	// uniqueness goes by header and type rather than by id.
    	customSettingMap.put(id, setting);
		if (settingsLocks.containsKey(LOCATION)) {
			settingsLocks.get(LOCATION).countDown();
		}
    	}
    }
    
    public static void addCustomSetting(CustomSetting setting)
    {
        // Lazily creates the collections on the first add through either overload; the uniqueness
        // test below uses equals, so two rows with the same label and type keep only the first in
        // the list.
        if(!init)
            initialize();
        
        //custom setting must be unique
        if(!customSettings.contains(setting))
            customSettings.add(setting);
    }
    
    public static boolean isCustomSettingView(View view)
    {
        return settingViewMap != null && settingViewMap.containsKey(view);
    }
    
    public static void enable(String id)
    {
        if(init && customSettingMap.containsKey(id))
            customSettingMap.get(id).enable();
    }
    
    public static void disable(String id)
    {
        if(init && customSettingMap.containsKey(id))
            customSettingMap.get(id).disable();
    }
    
    public static boolean isEnabled(String id)
    {
        if(init && customSettingMap.containsKey(id))
            return customSettingMap.get(id).isEnabled();
        
        return false;
    }
    
    private static void initialize()
    {
        customSettings = new ArrayList<CustomSetting>();
        settingViewMap = new HashMap<View, CustomSettingsManager.CustomSetting>();
        customSettingMap = new HashMap<String, CustomSettingsManager.CustomSetting>();
        init = true;
    }
    
    
    
    /**
     * loads the setting data from its saved location
     * @param id
     */
    public static void loadSetting(String id)
    {
        if(init && customSettingMap.containsKey(id))
            customSettingMap.get(id).loadSetting();
    }

	/**
	 * Used to lock activity execution until a setting has been loaded.
	 * @param id
	 * @return true if the setting was already loaded or a setting was added before the timeout; false otherwise
	 */
	public static boolean waitForSetting(String id, int timeoutMs) {
		CountDownLatch latch;
		// The check and the latch creation share the lock that addCustomSetting(id, setting)
		// takes, so an add between them cannot be missed; the wait itself runs outside the lock so
		// the adding thread can take it.
		synchronized (CustomSettingsManager.class) {
			if (init && customSettingMap.containsKey(id)) {
				return true;
			}
			Log.d(TAG, "Waiting for setting: " + id);
			if (!settingsLocks.containsKey(LOCATION)) {
				latch = new CountDownLatch(1);
				settingsLocks.put(LOCATION, latch);
			} else {
				latch = settingsLocks.get(LOCATION);
			}
		}

		try {
			// Example: with nothing added yet, waitForSetting("LOCATION", 500) blocks up to 500 ms
			// and returns true if another thread adds any setting by id in that time, false
			// otherwise.
			return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// An interrupt is logged and reported as false, the same as a timeout.
			Log.w(TAG, "Interrupted waiting for " + TAG + " setting.", e);
		}
		return false;
	}

    
    /**
     * Base row type; enable, disable and isEnabled default to no-ops and false, so only subclasses
     * that override them respond to the manager's id calls.
     */
    public static abstract class CustomSetting extends  ApplicationSettingsActivity.ApplicationSettingsRow
    {
       
    	public enum CustomType { ONOFF, PICKLIST, TEXT, BUTTON};
    	
    	public CustomType customType;
    	
      
        /**
         * CTOR used for header rows.  
         * @param text
         */
        public CustomSetting(String text)
        {
            super(text, Type.HEADER);
        }
        
        /**
         * CTOR for custom type
         * @param text
         */
        public CustomSetting(String text, CustomType type)
        {
            super(text, Type.CUSTOM);
        }
       
        public void enable() { };
        public void disable() { };
        public boolean isEnabled() { return false; };
        public abstract void loadSetting();
        protected View rowView;
        public abstract void saveSetting();
        public View getSettingsRow(LayoutInflater inflater, ViewFormatter vf)
        {
            rowView = inflater.inflate(R.layout.table_header_row, null);
            vf.formatTextView(rowView, R.id.table_header_row_text, header );
            return rowView;
        }
        
        @Override
        public boolean equals(Object o)
        {
            boolean b=false;
            if(o != null & o instanceof CustomSetting)
            {
                CustomSetting setting = (CustomSetting) o;
                // Equality and hashCode both go through getIdString, so they agree, and the list's
                // contains check treats rows with the same label and type as one.
                b = getIdString().equals(setting.getIdString());
            }
            
            return b;
        }
        
        private String getIdString()
        {
            // Example: header "Alerts" with type ONOFF gives "Alerts::ONOFF"; a null header and a
            // null type give "NOLABEL::NOTYPE".
            return (header != null ? header: "NOLABEL")+"::"+ (customType != null ? customType.name(): "NOTYPE");
        }
        
        public int hashCode()
        {
            return getIdString().hashCode();
        }
        
        public void onClick(View view) {};
    };
        
    /**
     * On/off row backed by currentSettingValue; enable and disable set it and persist it through
     * the subclass's saveSetting.
     */
    public static abstract class CustomBooleanSetting extends CustomSetting
    {
       
        protected boolean currentSettingValue;
        private CheckBox enabled;
        private CheckBox disabled;
        
        public CustomBooleanSetting(String text)
        {
            super(text, CustomSetting.CustomType.ONOFF);
        }
        
        public CustomBooleanSetting(String text, CustomType type)
        {
            super(text, type);
        }
        
        public void enable() 
        {
         currentSettingValue=true;
         saveSetting();
        };
        public void disable()
        {
            currentSettingValue=false;
            saveSetting();
        };
        public boolean isEnabled() { return currentSettingValue; };
       
        public View getSettingsRow(LayoutInflater inflater, ViewFormatter vf)
        {
            // Loads first so that currentSettingValue holds the stored value before the checkboxes
            // are set from it below.
            loadSetting();        
            rowView = inflater.inflate(R.layout.settings_item_enable, null);
            vf.formatTextView(rowView, R.id.setting_label, header );
            enabled = (CheckBox)rowView.findViewById(R.id.setting_enabled_checkbox);
            enabled.setTypeface(FontService.primaryRegular(), Typeface.NORMAL);
            
            disabled = (CheckBox)rowView.findViewById(R.id.setting_disabled_checkbox);
            disabled.setTypeface(FontService.primaryRegular(), Typeface.NORMAL);
            
            // The two checkboxes act as a radio pair: a click stores the value, saves it, and
            // forces the pair into opposite states, so tapping an already-checked box leaves it
            // checked.
            enabled.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    currentSettingValue = true;
                    saveSetting();
                    disabled.setChecked(false);
                    enabled.setChecked(true);
                }
            });
            
            disabled.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    currentSettingValue = false;
                    saveSetting();
                    enabled.setChecked(false);
                    disabled.setChecked(true);
                }
            });
            
            // setChecked does not fire the click listeners, so setting the initial state here
            // saves nothing.
            enabled.setChecked(currentSettingValue);
            disabled.setChecked(!currentSettingValue);
            return rowView;
        }
    };
    
    /**
     * Button row: the button shows the title and runs the caller's listener, and the text becomes
     * the row label; loadSetting still runs each time the row is built.
     */
    public static abstract class CustomButtonSetting extends  CustomSetting {

        private View.OnClickListener listener;
        private String btnText;
        private TextView button;

        public CustomButtonSetting(String text, String title, View.OnClickListener listener) {
            super(text, CustomType.BUTTON);
            this.listener = listener;
            this.btnText = title;
        }


        public View getSettingsRow(LayoutInflater inflater, ViewFormatter vf) {
            loadSetting();
            rowView = inflater.inflate(R.layout.settings_item_button, null);
            button = (TextView) rowView.findViewById(R.id.button);
            button.setText(btnText);
            button.setOnClickListener(listener);
            vf.formatTextView(rowView, R.id.setting_label, header);
            return rowView;
        }

    };
    
    
}
