/*
 * Lets the user add a campus card (school, ID number, email, card number) and store it encrypted,
 * or open a stored card whose id arrives in EXTRA_CAMPUS_CARD, decrypt it and fill the fields. The
 * school field autocompletes from a university list that comes from VenueApiCache or from the
 * venue API, cut down to one university when EXTRA_CAMPUS_ID is given. Loading and saving both
 * call SecureStorageManager.authenticateManager first; when it returns true the work is put off,
 * and onActivityResult repeats it, with mRepeatLoadingCampusCardData choosing which one. Saving
 * writes the four fields as UTF strings, then SaveDataAsyncTask encrypts them, fetches the school
 * icon and hands both to CampusCardsStorage off the main thread.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.data.CampusCardsStorage;
import com.valtetro.android.data.CombineAuthStadium;
import com.valtetro.android.data.University;
import com.valtetro.android.data.User;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.rest.api.VenueApiCache;
import com.valtetro.android.security.SecureStorageManager;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.ProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Response;

/**
 * Ends with RESULT_OK and the saved card id after a save, or with RESULT_FIRST_USER after a
 * corrupted card has been removed.
 */
public class EditCampusCardActivity extends BaseActivity {

    /**
     * Intent extra naming a stored card to open; also the result extra that carries the id of a
     * newly saved card.
     */
    public static final String EXTRA_CAMPUS_CARD = "EditCampusCardActivity.EXTRA_CAMPUS_CARD";
    /**
     * Intent extra with a university id, read with a default of -1 and only when no card is being
     * opened.
     */
    public static final String EXTRA_CAMPUS_ID = "EditCampusCardActivity.EXTRA_CAMPUS_ID";

    /**
     * Prefix of the stored card id, followed by the card's last four digits, so card 1234567890 is
     * stored as XXXX7890.
     */
    private static final String CAMPUS_CARD_NUMBER_MASK_PREFIX = "XXXX";
    /**
     * Holds the full university list that the validator and storeCampusCardData search when
     * checking the chosen school.
     */
    private SchoolHintAdapter adapter;
    private AutoCompleteTextView mSchool;
    private TextView mCardNumber;
    private TextView mEmail;
    private TextView mIDNumber;
    /**
     * Progress dialog set by SaveDataAsyncTask.handleMessage and cancelled in onPostExecute; null
     * while none is showing.
     */
    private Dialog dialog;
    private SecureStorageManager mSecurityManager;
    /**
     * True when a load was put off for authentication, so onActivityResult repeats the load; false
     * means a save is repeated.
     */
    private boolean mRepeatLoadingCampusCardData = false;
    /**
     * University id from EXTRA_CAMPUS_ID; -1 leaves the school list unfiltered.
     */
    private long campusId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mSecurityManager == null) {
            mSecurityManager = new SecureStorageManager(this);
        }

        setContentView(R.layout.activity_edit_campus_card);

        // Only below Android O is the screen forced to portrait here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mSchool = findViewById(R.id.campus_card_school);
        adapter = new SchoolHintAdapter(this);
        mSchool.setAdapter(adapter);
        // Keeps the school field to a known name whenever the AutoCompleteTextView runs
        // validation.
        mSchool.setValidator(new AutoCompleteTextView.Validator() {

            @Override
            public boolean isValid(CharSequence text) {
                // Accepts text equal to any loaded university name, ignoring case; while the list
                // is still empty, no text is valid.
                String typedUniversityName = text.toString();
                for (University high : adapter.mHighSchools) {
                    if (high.getName().equalsIgnoreCase(typedUniversityName)) {
                        return true;
                    }
                }
                return false;

            }

            @Override
            public CharSequence fixText(CharSequence invalidText) {
                // Replaces invalid text with the one school whose name contains it, ignoring case,
                // so "tech" with a single matching school becomes that school's full name; with
                // zero or several matches null is returned and the field is cleared.
                List<University> hint = adapter.getFilteredResults(invalidText);
                if (hint.size() == 1) {
                    return hint.get(0).getName();
                }
                return null;
            }
        });

        mIDNumber = findViewById(R.id.campus_card_id_number);
        mEmail = findViewById(R.id.campus_card_email);
        mCardNumber = findViewById(R.id.campus_card_number);

        // The ID number takes digits only and has no length limit.
        InputFilter[] filtersIdNumber = new InputFilter[1];
        filtersIdNumber[0] = new DigitsKeyListener();
        mIDNumber.setFilters(filtersIdNumber);

        // The card number takes digits only, at most 16 of them; storeCampusCardData also requires
        // at least 5.
        InputFilter[] filtersCardNumber = new InputFilter[2];
        filtersCardNumber[0] = new DigitsKeyListener();
        filtersCardNumber[1] = new InputFilter.LengthFilter(16);
        mCardNumber.setFilters(filtersCardNumber);

        findViewById(R.id.campus_card_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                storeCampusCardData();
            }
        });

        // With a card id the form edits that card; without one it adds a new card and may take a
        // university filter from the intent.
        String campusCardValue = getIntent().getStringExtra(EXTRA_CAMPUS_CARD);

        // Cleared before loading; loadCampusCardData sets it again if it has to wait for
        // authentication.
        mRepeatLoadingCampusCardData = false;
        if (!TextUtils.isEmpty(campusCardValue)) {
            loadCampusCardData(campusCardValue);
        } else {
            campusId = getIntent().getLongExtra(EXTRA_CAMPUS_ID, -1);
        }

        initActionBar();
        obtainUniversitiesData();
    }

    /**
     * Fills the school adapter from the cache or, when the cache returns null, from the venue API,
     * then prepares the school field for input.
     */
    private void obtainUniversitiesData() {
        final View progress = findViewById(R.id.campus_card_school_loading);
        // Only for a new card (no EXTRA_CAMPUS_CARD) does it focus the school field, open the
        // keyboard and show the drop-down, so an opened card is not covered by the list.
        final Runnable focusRequestRunnable = new Runnable() {
            @Override
            public void run() {
                String campusCard = getIntent().getStringExtra(EXTRA_CAMPUS_CARD);
                if (TextUtils.isEmpty(campusCard)) {
                    mSchool.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSchool, InputMethodManager.SHOW_IMPLICIT);
                    mSchool.showDropDown();
                }
            }

        };
        List<University> cachedUniversities = VenueApiCache.INSTANCE.getUniversities();
        if (cachedUniversities == null) {
            progress.setVisibility(View.VISIBLE);
            // The progress view stays visible until the call returns; on failure the adapter stays
            // empty, so no school matches and saving stops at the school check.
            RestClient.getVenueApi(this).getVenues(
                    AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken(), null,
                    null).enqueue(new RestCallback<CombineAuthStadium>() {
                @Override
                public void success(CombineAuthStadium venues, Response response) {
                    progress.setVisibility(View.GONE);
                    // Venues become universities and pass the campus filter before the adapter
                    // sees them.
                    List<University> highSchoolList = University.universitiesFromVenuesList(
                            venues.getVenues());
                    highSchoolList = filterUniversitiesByCampus(highSchoolList);
                    adapter.setHighSchools(highSchoolList);
                    // Posted to the view so focus and the drop-down are handled after the adapter
                    // has its data.
                    mSchool.post(focusRequestRunnable);
                }

                @Override
                public void failure(String errorString, boolean sessionExpired) {
                    progress.setVisibility(View.GONE);
                    DialogUtil.showErrorDialog(EditCampusCardActivity.this, errorString);
                }
            });

        } else {
            progress.setVisibility(View.GONE);
            List<University> highSchoolList = filterUniversitiesByCampus(cachedUniversities);
            adapter.setHighSchools(highSchoolList);
            // Data is ready at once on the cached path, but the focus request still waits 200 ms
            // instead of running during onCreate.
            mSchool.postDelayed(focusRequestRunnable, 200L);
        }
    }

    /**
     * Returns the list unchanged when campusId is -1, otherwise a new list of universities with
     * that id; campusId 7 keeps only the university with id 7, or gives an empty list if there is
     * none.
     */
    private List<University> filterUniversitiesByCampus(List<University> originalList) {
        if (campusId == -1) {
            return originalList;
        }
        List<University> filteredList = new ArrayList<>();
        for (University university : originalList) {
            if (university.getId() == campusId) {
                filteredList.add(university);
            }
        }
        return filteredList;
    }

    /**
     * Reads the current user's stored card with the given id, decrypts it and fills the four
     * fields in the order storeCampusCardData wrote them.
     */
    private void loadCampusCardData(String campusCard) {
        // A true result puts the load off: the flag is set so onActivityResult calls this method
        // again after a successful authentication.
        if (!mSecurityManager.authenticateManager(
                getString(R.string.title_authorization_request),
                getString(R.string.label_authorization_request_for_reading_reasoning))) {
            // Cleared so that a later authentication result repeats a save, not this load.
            mRepeatLoadingCampusCardData = false;
            final CampusCardsStorage.CampusCardDataWrapper campusCardDataWrapper = CampusCardsStorage.readCampusCardDataForId(
                    this, new User(this).getId(), campusCard);
            byte[] encodedCampusCardData = campusCardDataWrapper.getEncodedCardData();
            // Null encoded data means no card exists for this id; a toast is shown and the empty
            // form stays open.
            if (encodedCampusCardData != null) {
                try {
                    byte[] data = mSecurityManager.decryptData(encodedCampusCardData);
                    DataInputStream dataInputStream = new DataInputStream(
                            new ByteArrayInputStream(data));
                    try {
                        // The readUTF order must match the writeUTF order in storeCampusCardData:
                        // school, ID number, email, card number.
                        mSchool.setText(dataInputStream.readUTF());
                        mIDNumber.setText(dataInputStream.readUTF());
                        mEmail.setText(dataInputStream.readUTF());
                        mCardNumber.setText(dataInputStream.readUTF());
                        // The card number is locked because the stored card id is built from its
                        // last four digits.
                        mCardNumber.setEnabled(false);
                        mCardNumber.setTextColor(getResources().getColor(R.color.gray_user_info));
                    } catch (IOException e) {
                        // On a read error, fields already read stay filled, the rest stay empty,
                        // and no dialog is shown.
                        Log.e(TAG, "loadCampusCardData: ", e);
                    } finally {
                        try {
                            dataInputStream.close();
                        } catch (IOException e) {
                            // no handle finally exception
                        }
                    }
                } catch (CertificateException | UnrecoverableEntryException
                        | NoSuchAlgorithmException | KeyStoreException | InvalidAlgorithmParameterException | NoSuchPaddingException | IOException
                        | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | RuntimeException e) {
                    // Any decryption failure, runtime exceptions included, is treated as corrupted
                    // data: after the dialog's button or its dismissal, the card is removed from
                    // storage and the activity ends with RESULT_FIRST_USER.
                    Log.w(TAG, "loadCampusCardData: Error reading data", e);
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error)
                            .setMessage(R.string.dialog_corrupted_campus_card_data_message)
                            .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CampusCardsStorage.removeCampusCard(EditCampusCardActivity.this,
                                            campusCardDataWrapper);
                                    setResult(RESULT_FIRST_USER);
                                    finish();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            CampusCardsStorage.removeCampusCard(EditCampusCardActivity.this,
                                    campusCardDataWrapper);
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    }).show();
                }
            } else {
                Toast.makeText(this, R.string.campus_card_not_found_message,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            mRepeatLoadingCampusCardData = true;
        }
    }

    private void initActionBar() {
        actionBarSetupHelper.showAppLogo();
        actionBarSetupHelper.showBack();
    }

    /**
     * Checks the form, then serializes and saves it; called by the save button and again by
     * onActivityResult after authentication.
     */
    private void storeCampusCardData() {
        String cardNumber = mCardNumber.getText().toString();
        // At least 5 digits are required before the last four are taken for the mask, so 12345
        // gives XXXX2345.
        if (cardNumber.length() < 5) {
            Toast.makeText(this, R.string.campus_card_number_too_short_message,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The school must equal a loaded university name exactly, with case, which is stricter
        // than the validator's case-insensitive check.
        String schoolName = mSchool.getText().toString();
        University selectedUniversity = null;
        for (University university : adapter.mHighSchools) {
            if (university.getName().equals(schoolName)) {
                selectedUniversity = university;
                break;
            }
        }
        if (selectedUniversity == null) {
            Toast.makeText(this, R.string.campus_card_school_not_selected,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // As with loading, a true result means the save waits for onActivityResult; the flag stays
        // false, so the save is the step that gets repeated.
        if (!mSecurityManager.authenticateManager(
                getString(R.string.title_authorization_request),
                getString(R.string.label_authorization_request_for_saving_reasoning))) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
            // The masked id under which the card is stored and which is returned to the caller.
            String cardNumberMask = CAMPUS_CARD_NUMBER_MASK_PREFIX + cardNumber
                    .substring(cardNumber.length() - 4);

            try {
                // This field order is the format that loadCampusCardData reads back.
                out.writeUTF(schoolName);
                out.writeUTF(mIDNumber.getText().toString());
                out.writeUTF(mEmail.getText().toString());
                out.writeUTF(cardNumber);
                // Closing flushes the DataOutputStream before its bytes are taken from the buffer.
                out.close();
                byte[] data = byteArrayOutputStream.toByteArray();
                // The icon URL may be null; in that case the task stores the card without an
                // image.
                String incon = selectedUniversity.getIconUrl();

                // Encryption, icon download and storage run off the main thread; the activity
                // finishes in onPostExecute only after a successful save.
                new SaveDataAsyncTask(this, mSecurityManager, cardNumberMask,
                        selectedUniversity.getId(), incon).execute(data);
            } catch (IOException e) {
                Log.e(TAG, "storeCampusCardData: ", e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // no handle finally exception
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSecurityManager.onActivityResult(requestCode, resultCode, data)) {
            if (mRepeatLoadingCampusCardData) {
                loadCampusCardData(getIntent().getStringExtra(EXTRA_CAMPUS_CARD));
            } else {
                storeCampusCardData();
            }
        } else { //user not authorized device
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_authorization_failed)
                    .setMessage(R.string.label_authorization_failed)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            }).show();
        }
    }

    // Async task to save user's campus card data
    private static class SaveDataAsyncTask extends AsyncTask<byte[], Void, Exception> implements
            Handler.Callback {

        /**
         * Message code for showing the progress dialog once the delay has passed.
         */
        private static final int SHOW_PROGRESS = 1;
        /**
         * Held weakly so the task does not keep a finished activity alive; every use checks for
         * null.
         */
        private final WeakReference<EditCampusCardActivity> mActivity;
        private final SecureStorageManager mSecurityManager;
        private final String mCampusCardId;
        private final String mUniversityIconUrl;
        private final long mUniversityId;
        /**
         * Created in onPreExecute on the main thread, so handleMessage also runs there.
         */
        private Handler mHandler;

        SaveDataAsyncTask(@NonNull EditCampusCardActivity activity,
                          @NonNull SecureStorageManager securityManager,
                          @NonNull String campusCardId, long universityId,
                          @NonNull String universityIconUrl) {
            mSecurityManager = securityManager;
            mActivity = new WeakReference<>(activity);
            mCampusCardId = campusCardId;
            mUniversityIconUrl = universityIconUrl;
            mUniversityId = universityId;
        }

        @Override
        protected Exception doInBackground(byte[]... data) {
            try {
                mSecurityManager.generateKey();
                byte[] encodedData = mSecurityManager.encryptData(data[0]);

                byte[] imageBytes = null;
                EditCampusCardActivity activity = mActivity.get();
                if (activity != null && mUniversityIconUrl != null) {
                    // Picasso's get() loads the image synchronously, which is allowed here because
                    // this runs on the background thread.
                    Bitmap bitmapToSave = Picasso.with(activity)
                            .load(mUniversityIconUrl)
                            .resizeDimen(R.dimen.account_info_btn_card_icon_size,
                                    R.dimen.account_info_btn_card_icon_size)
                            .centerCrop()
                            .get();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 80 has no effect.
                    bitmapToSave.compress(Bitmap.CompressFormat.PNG, 80, baos);
                    imageBytes = baos.toByteArray();
                    baos.close();
                }

                // Read again because the activity may have gone while the icon loaded; if it has
                // gone, nothing is stored.
                activity = mActivity.get();
                if (activity != null) {
                    CampusCardsStorage.storeCampusCardData(activity,
                            new User(activity).getId(), mCampusCardId, mUniversityId,
                            encodedData, imageBytes);
                }
                // A null result tells onPostExecute that the save succeeded.
                return null;
            } catch (CertificateException | NoSuchAlgorithmException
                    | KeyStoreException | NoSuchProviderException | InvalidAlgorithmParameterException | NoSuchPaddingException
                    | UnrecoverableEntryException | InvalidKeyException | BadPaddingException
                    | IllegalBlockSizeException | IOException e) {
                return e;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears only if the save takes longer than 250 ms; a faster save
            // removes the pending message before it fires.
            mHandler = new Handler(this);
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 250);

        }

        @Override
        protected void onPostExecute(Exception e) {
            // Drops a progress message that is still pending, then closes a dialog that is already
            // showing.
            mHandler.removeMessages(SHOW_PROGRESS);
            EditCampusCardActivity activity = mActivity.get();
            if (activity != null && activity.dialog != null) {
                activity.dialog.cancel();
                activity.dialog = null;
            }
            super.onPostExecute(e);
            // On success the card id goes back to the caller with RESULT_OK; on failure an error
            // dialog is shown and the form stays open.
            if (e == null) {
                if (activity != null) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_CAMPUS_CARD, mCampusCardId);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else {
                if (activity != null) {
                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.encryption_failure_message)
                            .setTitle(R.string.error).show();
                }
            }
        }

        @Override
        public boolean handleMessage(@android.support.annotation.NonNull Message msg) {
            EditCampusCardActivity activity = mActivity.get();
            if (activity != null) {
                activity.dialog = ProgressDialog.show(activity,
                        activity.getString(R.string.dialog_saving_campus_card));
            }
            return true;
        }
    }

    // Adapter to show autocomplete hints
    private static class SchoolHintAdapter extends BaseAdapter implements Filterable {

        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        /**
         * The full list from setHighSchools, read directly by the validator and by
         * storeCampusCardData; filtering never changes it.
         */
        protected List<University> mHighSchools = new ArrayList<>();
        /**
         * The subset shown in the drop-down, replaced by each filter result.
         */
        private List<University> mShownHighSchools = new ArrayList<>();
        private Filter mInnerFilter;

        private SchoolHintAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mShownHighSchools.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the name rather than the University, because AutoCompleteTextView puts the
            // item's string form into the field when a row is picked.
            return mShownHighSchools.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which shift with each filter, so hasStableIds returns false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses row views through the ViewHolder tag and loads the icon only when the university
         * has an icon URL, using a placeholder and a square crop.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(
                        R.layout.simple_text_with_image_dropdown_item_1line, parent, false);
                viewHolder.schoolName = (TextView) convertView.findViewById(android.R.id.text1);
                viewHolder.schoolImage = (ImageView) convertView.findViewById(android.R.id.icon);
                convertView.setTag(viewHolder);
            }
            University item = mShownHighSchools.get(position);
            String schoolName = item.getName();
            String universityIcon = item.getIconUrl();
            viewHolder.schoolName.setText(schoolName);
            if (universityIcon != null) {
                MImageLoader.displayImage(mContext, universityIcon, viewHolder.schoolImage,
                        R.drawable.school_placeholder, null,
                        new MImageLoader.CropSquareTransformation());
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Built on first request and reused after that.
            if (mInnerFilter == null) {
                mInnerFilter = new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        List<University> filteredList = getFilteredResults(constraint);
                        FilterResults filterResults = new FilterResults();
                        filterResults.count = filteredList.size();
                        filterResults.values = filteredList;
                        return filterResults;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        //noinspection unchecked
                        mShownHighSchools = (List<University>) results.values;
                        notifyDataSetChanged();
                    }
                };
            }
            return mInnerFilter;
        }

        /**
         * An empty constraint gives a copy of every school; otherwise the match is a
         * case-insensitive substring, so "state" keeps "Northern State College". The validator's
         * fixText also uses this.
         */
        private List<University> getFilteredResults(CharSequence constraint) {
            List<University> resultList = new ArrayList<>();
            if (TextUtils.isEmpty(constraint)) {
                resultList.addAll(mHighSchools);
            } else {
                String constraintString = constraint.toString().toLowerCase();
                for (University university : mHighSchools) {
                    if (university.getName().toLowerCase().contains(constraintString)) {
                        resultList.add(university);
                    }
                }
            }
            return resultList;
        }

        /**
         * Keeps the given list as the full list and a copy as the shown list, so filtering never
         * changes mHighSchools.
         */
        public void setHighSchools(List<University> schools) {
            mHighSchools = schools;
            mShownHighSchools = new ArrayList<>(mHighSchools);
            notifyDataSetChanged();
        }

        /**
         * Stored as the row's tag so getView skips findViewById when it reuses a row.
         */
        private static class ViewHolder {

            public ImageView schoolImage;
            private TextView schoolName;
        }
    }
}
