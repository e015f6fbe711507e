/*
 * Collects the email address and, when the step config turns them on, the phone number, first and
 * last name, birth date and postal address for one registration step. newInstance packs the
 * registration data and the step config into the arguments. onCreate reads them back, and
 * onCreateView binds the views, shows or hides each field group from the config flags, and
 * pre-fills fields from the cached data. Text edits and date-picker changes re-run validate and
 * validateName, and the Next button is enabled only when both pass. Tapping Next builds a fresh
 * RegistrationData from the visible fields and hands it to the host activity, which must implement
 * RegistrationWorkflowListener.
 */
package com.belravel.nba.mobile.accounts.register;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobileapp.R;

import java.text.ParseException;
import java.util.Calendar;

/**
 * A fragment for obtaining user's name, dob, address, phone number etc
 *
 */

public class EmailFragment extends Fragment
{
    /**
     * Bundle keys for the arguments; ARGUMENT_REG_DATA is also the key onCreate looks up in the
     * saved-instance bundle.
     */
    public static final String ARGUMENT_REG_DATA = "email fragment registration data";
    public static final String ARGUMENT_CONFIG = "email fragment config data";

    @BindView(R.id.next_button) View buttonNext;

    @BindView(R.id.register_input_email) EditText emailEdit;
    @BindView(R.id.register_input_phone) EditText phoneEdit;
    @BindView(R.id.register_input_fName) EditText fName;
    @BindView(R.id.register_input_LName) EditText lName;

    @BindView(R.id.register_input_street) EditText street;
    @BindView(R.id.register_input_unit) EditText address2;
    @BindView(R.id.register_input_city) EditText city;
    @BindView(R.id.register_input_state) EditText state;
    @BindView(R.id.register_input_postal) EditText zip;
    @BindView(R.id.register_input_date_picker) DatePicker dob;

    @BindView(R.id.input_fullname_group) View nameGroup;
    @BindView(R.id.input_phone_group) View phoneGroup;
    @BindView(R.id.register_input_dob_group) View dobGroup;
    @BindView(R.id.register_input_address_group) View addressGroup;
    private View tooltipOverlayButton;
    private View emailTooltip;
    private View phoneTooltip;

    private Unbinder unbinder;

    /**
     * Last result of validate() && validateName(); it outlives the view, so onCreateView can
     * reapply it to the newly bound button.
     */
    private boolean nextEnabled = false;

    /**
     * Used only to pre-fill the inputs and never written back; completeEmailStep sends a new
     * RegistrationData instead.
     */
    private RegistrationData cachedData = null;

    private RegistrationWorkflowListener listener;

    /**
     * Its extraData holds the show_* flags and birthday settings. It is set in onCreate, so
     * onCreateView, the is*Required checks and the validators all depend on onCreate having run
     * first.
     */
    private SSOConfigData.WorkflowStepConfig config;

    /**
     * Fade length in milliseconds, shared by showTooltip and hideTooltip.
     */
    private static final int OVERLAY_FADE_DURATION = 250;

    @BindView(R.id.register_tooltip_overlay) View tooltipOverlay;
    @BindView(R.id.register_tooltip_text) TextView tooltipText;
    public static String EMAIL_TOOLTIP_TEXT;
    public static String PHONE_TOOLTIP_TEXT;

    /**
     * Set by showTooltip, cleared by hideTooltip, and reported by isTooltipShowing.
     */
    private boolean tooltipVisible = false;

    public static EmailFragment newInstance()
    {
        EmailFragment fragment = new EmailFragment();
        Bundle args = new Bundle();
        // An empty step config, as the registration screen uses when the workflow has none: the
        // optional field groups stay hidden.
        args.putSerializable(ARGUMENT_CONFIG, new SSOConfigData.WorkflowStepConfig(new Node()));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both values must be Serializable. onCreateView reads config.extraData with no null check, so
     * stepConfig must not be null.
     */
    public static EmailFragment newInstance(RegistrationData data, SSOConfigData.WorkflowStepConfig stepConfig)
    {
        EmailFragment fragment = new EmailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_REG_DATA, data);
        args.putSerializable(ARGUMENT_CONFIG, stepConfig);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A saved-instance bundle takes precedence over the arguments for the registration data,
        // which may be null either way.
        if (savedInstanceState != null)
        {
            cachedData = (RegistrationData) savedInstanceState.getSerializable(ARGUMENT_REG_DATA);
        }
        else
        {
            cachedData = (RegistrationData) getArguments().getSerializable(ARGUMENT_REG_DATA);
        }
        // The config always comes from the arguments, even when the state is restored.
        config = (SSOConfigData.WorkflowStepConfig) getArguments().getSerializable(ARGUMENT_CONFIG);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View returnView = inflater.inflate(R.layout.yc_register_email_fragment, container, false);
        // Binding attaches the text watchers and fills every @BindView field, so it must come
        // before any use of those fields below.
        unbinder = ButterKnife.bind(this, returnView);

        //read dob settings if present
        String birthdayTitle = (String) config.extraData.get("birthday_title");

        // Kept as a string and parsed by getBirthdayOffset only when a default date is needed.
        String birthdayYearOffsetString = (String) config.extraData.get("birthday_default_date_year_offset");

        //configure fields based on org settings
        phoneGroup.setVisibility(isPhoneRequired() ? View.VISIBLE : View.GONE);
        // An absent flag hides its group, so with the empty config from newInstance() only the
        // email input is shown.
        nameGroup .setVisibility(isNameRequired() ? View.VISIBLE : View.GONE);
        dobGroup.setVisibility(isDOBRequired() ? View.VISIBLE : View.GONE);
        addressGroup.setVisibility(isAddressRequired() ? View.VISIBLE : View.GONE);


        // Each setText below fires the bound afterTextChanged watcher, so onInputChanged
        // recomputes nextEnabled from the restored text before the button is themed.
        if (cachedData != null)
        {
            if (cachedData.getEmail() != null)
            {
                DLog.v("SSO", "Found data in email frag and setting email: " + cachedData.getEmail());
                // An empty stored email is skipped, leaving the input as inflated.
                if(cachedData.getEmail().length()>0){
                    emailEdit.setText(cachedData.getEmail());
                }
            }
            if (cachedData.getPhoneNo() != null)
            {
                phoneEdit.setText(cachedData.getPhoneNo());
            }
            if (cachedData.getFirst() != null)
            {
                fName.setText(cachedData.getFirst());
            }
            if (cachedData.getLast() != null)
            {
                lName.setText(cachedData.getLast());
            }

            // The calendar starts at the current date; only a stored DOB that parses replaces it
            // outright.
            Calendar cal = Calendar.getInstance();
            if (cachedData.getDob() != null)
            {
                try
                {
                    cal.setTime(DateFormatter.parseIso8601(cachedData.getDob()));
                }
                catch (ParseException pe)
                {
                    // An unparseable DOB falls back to the default date: with offset "-18", a
                    // current year of Y becomes Y - 18, keeping today's month and day.
                    cal.add(Calendar.YEAR, this.getBirthdayOffset(birthdayYearOffsetString));
                }
            }
            else
            {
                cal.add(Calendar.YEAR, this.getBirthdayOffset(birthdayYearOffsetString));
            }
            // Calendar.MONTH and the DatePicker month are both zero-based (January is 0), so the
            // values pass straight through.
            dob.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener()
            {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth)
                {
                    // The date itself is never checked; a change only re-runs the same checks the
                    // text inputs use.
                    nextEnabled = validate() && validateName();
                    setNextButtonEnabled(nextEnabled);
                }
            });

            if (cachedData.getAddress1() != null)
            {
                street.setText(cachedData.getAddress1());
            }
            if (cachedData.getAddress2() != null)
            {
                address2.setText(cachedData.getAddress2());
            }
            if (cachedData.getCity() != null)
            {
                city.setText(cachedData.getCity());
            }
            if (cachedData.getState() != null)
            {
                state.setText(cachedData.getState());
            }
            if (cachedData.getPostalCode() != null)
            {
                zip.setText(cachedData.getPostalCode());
            }

        }


        //Theme the Next Button
        ((YinzActivity) getActivity()).getAppCustomizations().overrideTextColor((TextView) buttonNext.findViewById(R.id.button_text));
        ((TextView) buttonNext.findViewById(R.id.button_text)).setText("NEXT");
        // Reapplies the current validation result to the button just bound, so it is disabled
        // until the inputs pass.
        setNextButtonEnabled(nextEnabled);

        return returnView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Guards against unbinding twice, since the Unbinder throws when its bindings are already
        // cleared.
        if (unbinder != null)
        {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnTextChanged(value = {R.id.register_input_email,
                            R.id.register_input_phone,
                            R.id.register_input_fName,
                            R.id.register_input_LName,
                            R.id.register_input_street,
                            R.id.register_input_unit,
                            R.id.register_input_city,
                            R.id.register_input_state,
                            R.id.register_input_postal },
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onInputChanged(Editable changeEditable)
    {
        DLog.v("SSO", "after text changed");
        // Re-checks all inputs rather than only the one that changed; the Editable argument is not
        // used.
        nextEnabled = validate() && validateName();
        setNextButtonEnabled(nextEnabled);
    }

    @OnClick(R.id.next_button)
    void onNextClicked()
    {
        completeEmailStep();

    }


    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so a
     * missing key or a value like "abc" gives 0, while "-18" gives -18.
     */
    private int getBirthdayOffset(String birthdayOffset)
    {
        int offset = 0;
        try
        {
            offset = Integer.parseInt(birthdayOffset);
        } catch (NumberFormatException ex)
        {
        }
        return offset;
    }

    private boolean isNameRequired()
    {
        // A missing key means false. A present value is cast to Boolean, so it must be stored as a
        // Boolean and not as a string.
        return config.extraData.containsKey("show_name") ? (Boolean) config.extraData.get("show_name") : false;
    }

    private boolean isPhoneRequired()
    {
        return config.extraData.containsKey("show_phone") ? (Boolean) config.extraData.get("show_phone") : false;
    }
    private boolean isDOBRequired()
    {
        return config.extraData.containsKey("show_birthday") ? (Boolean) config.extraData.get("show_birthday") : false;
    }
    private boolean isAddressRequired()
    {
        return config.extraData.containsKey("show_address") ? (Boolean) config.extraData.get("show_address") : false;
    }

    /**
     * tooltipOverlay and tooltipText are bound with the view, so these calls need the view to be
     * built. Visibility is set right after the fade starts, so the view stays visible for the
     * fade-in.
     */
    public void showTooltip(String tooltipCopy){
        tooltipText.setText(tooltipCopy);
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(OVERLAY_FADE_DURATION);
        anim.setRepeatCount(0);
        tooltipOverlay.startAnimation(anim);
        tooltipOverlay.setVisibility(View.VISIBLE);
        tooltipVisible = true;
    }

    /**
     * Fades from fully opaque to transparent over the same duration and clears the flag that
     * isTooltipShowing reports.
     */
    public void hideTooltip(){
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(OVERLAY_FADE_DURATION);
        anim.setRepeatCount(0);
        tooltipOverlay.startAnimation(anim);
        tooltipOverlay.setVisibility(View.GONE);
        tooltipVisible = false;
    }

    /**
     * Reports the flag only, not the overlay's actual visibility.
     */
    public boolean isTooltipShowing(){
        return tooltipVisible;
    }

    private void setNextButtonEnabled(boolean enabled)
    {
        // The button is null before binding and after onDestroyView unbinds, when text watchers
        // may still report edits.
        if (buttonNext == null)
        {
            return;
        }
        buttonNext.setEnabled(enabled);
        ((TextView) buttonNext.findViewById(R.id.button_text)).setEnabled(enabled);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that does not implement RegistrationWorkflowListener fails at attach time instead
        // of when Next is tapped.
        if (activity instanceof RegistrationWorkflowListener)
        {
            listener = (RegistrationWorkflowListener) activity;
        }
        else
        {
            throw new ClassCastException(activity.toString() + " must implement MyListFragment.OnItemSelectedListener");
        }
    }


    public void completeEmailStep()
    {
        // Starts from an empty object, so fields in hidden groups stay unset instead of carrying
        // values over from cachedData.
        RegistrationData registrationData = new RegistrationData();
        registrationData.setEmail(emailEdit.getText().toString());

        if(isPhoneRequired()){
            registrationData.setPhoneNo(phoneEdit.getText().toString());
        }

        if(isNameRequired()){
            registrationData.setFirst(fName.getText().toString());
            registrationData.setLast(lName.getText().toString());
        }
        if(isDOBRequired()){
            //DOB in iso8601 format
            Calendar selected = Calendar.getInstance();
            // Copies the picker's date onto the current time of day; picking 5 March 1990 sets
            // year 1990, month 2 and day 5.
            selected.set(Calendar.YEAR, dob.getYear());
            selected.set(Calendar.MONTH, dob.getMonth());
            selected.set(Calendar.DAY_OF_MONTH, dob.getDayOfMonth());

            // The date goes out in the same ISO 8601 form that onCreateView parses when it
            // pre-fills the picker.
            registrationData.setDob(DateFormatter.DATE_FORMATTER_ISO_8601.format(selected.getTime()));
        }

        if(isAddressRequired()){
            registrationData.setAddress1(street.getText().toString());
            // An empty unit line is left unset, while street, city, state and postal code are sent
            // even when empty.
            if(address2.getText().length()>0){
                registrationData.setAddress2(address2.getText().toString());
            }
            registrationData.setCity(city.getText().toString());
            registrationData.setState(state.getText().toString());
            registrationData.setPostalCode(zip.getText().toString());
        }

        // The listener is set only between onAttach and onDetach, so this call needs the fragment
        // to be attached.
        listener.onStepCompleted(YCRegisterAccountActivity.RegistrationState.EMAIL, registrationData);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the reference to the activity once the fragment leaves it.
        listener = null;
    }

    public boolean validate()
    {
        String enteredEmail = emailEdit.getText().toString();
        boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(enteredEmail).matches();

        if(!emailValid){
            DLog.v("SSO", "Email not valid: " + enteredEmail);
            return false;
        }
        //no validation on the date picker, it always holds a date
        if(this.isDOBRequired()){
        }
        if (!isAddressRequired())
        {
            return emailValid;
        }
        else
        {
            // When the address group is shown, every address line except the unit must be
            // non-empty; for example, a valid email with a blank city still fails.
            return emailValid && (street.getText().length() > 0
                    && city.getText().length() > 0
                    && state.getText().length() > 0
                    && zip.getText().length() > 0);
        }
    }

    public boolean validateName(){
        if(!isNameRequired()){
            return true;
        }

        if(fName != null && lName != null){
            // Each name must be one or more ASCII letters, hyphens, apostrophes or spaces.
            // "O'Neil" and "Anne-Marie" pass, while an empty name or an accented letter such as
            // "é" fails.
            return fName.getText().toString().matches("[a-zA-Z-' ]+") && lName.getText().toString().matches("[a-zA-Z-' ]+");
        }

        return false;
    }
}
