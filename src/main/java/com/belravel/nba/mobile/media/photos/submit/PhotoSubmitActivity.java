/*
 * Runs a screen where the user chooses a photo from the library or the camera, optionally fills in
 * name, email and description fields, and sends the photo either through an email chooser or as an
 * HTTP POST. The State enum drives the button labels, which buttons are enabled and whether the
 * thumbnail shows: click handlers, activity results, the save worker and the submit worker set
 * state and then call populateState, directly on the UI thread or through runOnUiThread.
 * Configuration comes from loadWithNode, which keeps the first Destination, and populate shows the
 * screen only once that exists. Camera shots are decoded from a temporary file with growing sample
 * sizes, rotated by their EXIF tag and re-saved as a JPEG whose file URI becomes userPhotoURI.
 * Library picks are decoded from the content stream and scaled down to a width of at most 1000
 * pixels.
 */
package com.belravel.nba.mobile.media.photos.submit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.MediaFileScanner;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.keepsake.KeepsakeActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PhotoSubmitActivity extends LoadingActivity implements View.OnClickListener{

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these two values to
	 * choose the camera path or the picker path.
	 */
	private static final int REQUESET_TAKE_USER_PHOTO = 1, REQUESET_PICK_USER_PHOTO = 2;
    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult handles both codes
     * the same way, so either one retries whichever action was flagged in takePhoto or pickPhoto.
     */
    public static final int EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE = 1;
    private static final int EDIT_FRAGMENT_CAMERA = 2;

	/**
	 * Width cap used by compressUserPhoto for library picks. An image narrower than this is
	 * returned unchanged, and a wider one is scaled to exactly this width.
	 */
	private static final int MAX_IMAGE_WIDTH = 1000;

    /**
     * Popup titles paired with the MSG_ constants below; TAKE names the camera path and PICK names
     * the library path.
     */
    private static final String TITLE_TAKE_ERROR = "Unable to take picture";
    private static final String TITLE_PICK_ERROR = "Unable to load picture";
    private static final String TITLE_SAVE_ERROR = "Unable to save picture";
    private static final String TITLE_TAKE_RETRIEVE_ERROR = "Error Retrieving Photo";
    private static final String TITLE_PICK_RETRIEVE_ERROR = "Error Retrieving Photo";
    private static final String TITLE_TAKE_MEM_ERROR = "Unable to use picture";
    private static final String TITLE_PICK_MEM_ERROR = "Unable to load picture";

    private static final String MSG_TAKE_ERROR = "An error occured while taking a picture.  Please pick a photo from your library or try again";
    private static final String MSG_PICK_ERROR = "An error occured while loading your picture.  Please take a photo with your camera or try again";
    private static final String MSG_SAVE_ERROR = "An error occured while saving your picture.  Please try again later.";
    private static final String MSG_TAKE_RETRIEVE_ERROR = "There was a problem retrieving the photo just taken.  You can retrieve it by choosing \"Pick Image\" and navigating to the photo, or you can try taking another one.";
    private static final String MSG_PICK_RETRIEVE_ERROR = "Error Retrieving Photo";
    private static final String MSG_TAKE_MEM_ERROR = "The picture taken is too large for this app to import. Try reducing your camera's resolution settings and try again.";
    private static final String MSG_PICK_MEM_ERROR = "The chosen photo is too large for this app to import. Please choose a photo with a smaller file size, or take a picture with your camera on a lower resolution setting.";

	/**
	 * S0 has no photo, so only select is enabled; S1 has a photo and enables submit; S2 shows the
	 * thumbnail with submit disabled; S3 clears the form and drops back to S0 inside populateState
	 * itself.
	 */
	private enum State {S0_NEED_PHOTO, S1_WAIT_SUBMIT, S2_SUBMITTING, S3_POST_SUBMIT};

	private byte[] resultPhotoBytes;

	private Uri userPhotoURI;

	private View rootView;
	private Button buttonSubmit;
	private Button buttonSelect;
	private TextView text;
	private TextView title;

	private View inputFrame;
	private EditText inputFirstName;
	private EditText inputLastName;
	private EditText inputEmail;
	private EditText inputComments;

	/**
	 * Decoded image shown in the thumbnail and re-encoded for the network upload; clearUserPhoto
	 * drops it.
	 */
	private Bitmap userPhoto;
	private ImageView userThumb;

	/**
	 * First Destination parsed from the loaded XML; while it is null, populate leaves the screen
	 * hidden. Inside onActivityResult the Intent parameter, also named data, shadows this field.
	 */
	private Destination data;

	private State state;

	/**
	 * File URI given to the camera as EXTRA_OUTPUT; the camera branch of onActivityResult decodes
	 * this file and then deletes it.
	 */
	private Uri userPhotoTemporaryPath;

    /**
     * Field used to store whether a pick photo action was attempted.
     */
    boolean pickPhoto = false;

    /**
     * Field used to store whether the take photo action was attempted.
     */
    boolean takePhoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// State is set before super.onCreate so that any populateState reached during the base
		// class setup switches on S0 rather than on null, which would throw.
		state = State.S0_NEED_PHOTO;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void populateViews() {
		// Widgets start hidden or disabled; populate reveals them only after a destination has
		// loaded.
		setContentView(R.layout.photo_submit_activity);

		rootView = (View)this.findViewById(R.id.feature_root);
		rootView.setVisibility(View.INVISIBLE);

		buttonSelect = (Button) this.findViewById(R.id.photo_submit_button_select_photo);
		buttonSelect.setOnClickListener(this);
		buttonSelect.setEnabled(false);

		buttonSubmit = (Button) this.findViewById(R.id.photo_submit_button_submit);
		buttonSubmit.setOnClickListener(this);
		buttonSubmit.setEnabled(false);

		title = (TextView)this.findViewById(R.id.photo_submit_title);
		text = (TextView)this.findViewById(R.id.photo_submit_text);

		inputFrame = (View)this.findViewById(R.id.input_fields_frame);
		inputFrame.setVisibility(View.GONE);

		inputEmail = (EditText)this.findViewById(R.id.input_email);
		inputFirstName = (EditText)this.findViewById(R.id.input_first_name);
		inputLastName = (EditText)this.findViewById(R.id.input_last_name);
		inputComments = (EditText)this.findViewById(R.id.input_comments);

		userThumb = (ImageView)this.findViewById(R.id.photo_submit_user_thumb);
		userThumb.setVisibility(View.GONE);
	}

	@Override
	protected void loadWithNode(Node root) {
		// Only the first destination is used; an empty list leaves data null and the screen stays
		// invisible.
		Destinations d = new Destinations(root);
		if(d.size() > 0) {
			data = d.get(0);
		}
	}

	@Override
	protected void populate() {
		// With no destination the root stays invisible and both buttons stay disabled, as
		// populateViews left them.
		if(data == null) {return;}

		populateTitlebar();

		rootView.setVisibility(View.VISIBLE);

		title.setText(data.title);
		text.setText(data.description);
		// The input fields are shown only when the destination asks for them; inputsValid skips
		// all checks otherwise.
		inputFrame.setVisibility(data.showInputFields?View.VISIBLE:View.GONE);

		populateState();
	}

	@Override
	protected void populateTitlebar() {
		if(data != null){
			this.setTitle(data.titlebar);
		}
	}

	/**
	 * Maps the current state onto the widgets. It touches views, so it must run on the UI thread;
	 * worker threads go through postPopulateState or runOnUiThread.
	 */
	private void populateState(){
		switch(state){
		case S0_NEED_PHOTO:{
			buttonSelect.setText(R.string.photo_submit_text_button_select_s0);
			buttonSelect.setEnabled(true);
			buttonSubmit.setText(R.string.photo_submit_text_button_submit_s0);
			buttonSubmit.setEnabled(false);
			userThumb.setVisibility(View.GONE);
			break;
		}case S1_WAIT_SUBMIT:{
			buttonSelect.setText(R.string.photo_submit_text_button_select_s1);
			buttonSubmit.setText(R.string.photo_submit_text_button_submit_s0);
			buttonSubmit.setEnabled(true);
			userThumb.setImageBitmap(userPhoto);

			//just print log
			if(userPhoto == null) {
                DLog.v("Just set user thumb to null because userPhoto is null");
            } else {
                userThumb.setVisibility(View.VISIBLE);
            }
			break;
		}case S2_SUBMITTING:{
			buttonSelect.setText(R.string.photo_submit_text_button_select_s1);
			buttonSubmit.setText(R.string.photo_submit_text_button_submit_s0);
			buttonSubmit.setEnabled(false);
			userThumb.setImageBitmap(userPhoto);
			userThumb.setVisibility(View.VISIBLE);
			break;
		}case S3_POST_SUBMIT:{
			inputFirstName.setText("");
			inputLastName.setText("");
			inputEmail.setText("");
			inputComments.setText("");

			inputFirstName.setHint(R.string.acc_photo_submit_first_name_hint);
			inputLastName.setHint(R.string.acc_photo_submit_last_name_hint);
			inputEmail.setHint(R.string.acc_photo_submit_email_hint);
			inputComments.setHint(R.string.acc_photo_submit_description);

			buttonSelect.setText(R.string.photo_submit_text_button_select_s0);
			buttonSelect.setOnClickListener(this);
			buttonSelect.setEnabled(true);
			buttonSubmit.setText(R.string.photo_submit_text_button_submit_s0);
			buttonSubmit.setOnClickListener(this);
			buttonSubmit.setEnabled(false);
			userThumb.setVisibility(View.GONE);
			state = State.S0_NEED_PHOTO;
			break;
		}}
	}

	/**
	 * Queues populateState onto the UI thread so worker threads can repaint after changing state.
	 */
	private void postPopulateState(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				populateState();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The select button and any other clicked view both open the image-source dialog, but only
		// in S0 or S1. super.onClick runs after every branch, except when invalid input returns
		// early.
		if(v.equals(buttonSelect)){
			switch(state){
			case S0_NEED_PHOTO:
			case S1_WAIT_SUBMIT:{
				getUserPhoto();
				break;
			}case S2_SUBMITTING:
			case S3_POST_SUBMIT:
			default:{
				break;
			}
			}
		} else if(v.equals(buttonSubmit)){
			switch(state){
			case S1_WAIT_SUBMIT:{
				// Returning here skips the analytics request, the worker thread and super.onClick,
				// leaving the state at S1.
				if(!inputsValid()){return;}

				String label = getResources().getString(R.string.analytics_event_minor_photo_submit);
				analyticsKeyRequest = AnalyticsManager.startRequest(getAnalyticsMajorString(), getAnalyticsMinorString(), label);

				// A worker thread carries the submission because the network path blocks on the
				// upload. When a disclaimer is enabled, submission waits until the user taps
				// Submit in that popup.
				final Thread t = new Thread(){
					@Override
					public void run() {
						if(data.disclaimer_enabled){
							showDisclaimer();
						} else {
							submit();
						}
					}
				};

				t.start();

				break;
			}case S0_NEED_PHOTO:
			case S2_SUBMITTING:
			case S3_POST_SUBMIT:
			default:{
				break;
			}
			}
		} else{
			switch(state){
			case S0_NEED_PHOTO:
			case S1_WAIT_SUBMIT:{
				getUserPhoto();
				break;
			}case S2_SUBMITTING:
			case S3_POST_SUBMIT:
			default:{
				break;
			}
			}
		}
		super.onClick(v);
	}

	/**
	 * Checks run in order: first name, last name, email, then description. The first empty one
	 * shows a popup and stops the check. Only emptiness is tested, so a single space counts as
	 * filled in and the email format is not checked.
	 */
	private boolean inputsValid(){
		if(!data.showInputFields){return true;}

		String firstName = inputFirstName.getText().toString();
		String lastName = inputLastName.getText().toString();
		String email = inputEmail.getText().toString();
		String comments = inputComments.getText().toString();


		if(firstName.length() == 0){
			Popup.popup(this, "First Name Required", "Please input your first name.");
			return false;
		}
		if(lastName.length() == 0){
			Popup.popup(this, "Last Name Required", "Please input your last name.");
			return false;
		}
		if(email.length() == 0){
			Popup.popup(this, "Email Required", "Please input your email address.");
			return false;
		}
		if(comments.length() == 0){
			Popup.popup(this, "Description Required", "Please input a description.");
			return false;
		}

		//valid
		return true;
	}

	/**
	 * Runs on a worker thread. The email path starts a chooser; the other path shows a spinner and
	 * uploads synchronously. The S3 runnable queued last runs after the ones queued by
	 * submitUserPhotoNetwork, so the form ends cleared and in S0 whatever the outcome.
	 */
	private void submit(){
		if(userPhotoURI == null){return;}

		if (data.type == Destination.Type.EMAIL) {
			submitUserPhotoEmail(userPhotoURI);
		} else {
			postShowSpinner();
			submitUserPhotoNetwork();
		}

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				state = State.S3_POST_SUBMIT;
				populateState();
			}

		});
	}

	/**
	 * Submit starts submit on a new thread; Cancel does nothing, so the state stays S1 and the
	 * photo stays selected.
	 */
	private void showDisclaimer() {
		Popup.actionPopup(this, "Submit photo", data.disclaimer, new Runnable(){
			@Override
			public void run() {
				final Thread t = new Thread(){
					@Override
					public void run() {
						submit();
					}
				};
				t.start();
			}
		}, "Submit", new Runnable(){
			@Override
			public void run() {
				// don't care
			}
		}, "Cancel");
	}

	/**
	 * When Config.CANNED is set or there is no camera, only the library picker is offered;
	 * otherwise the dialog offers picker, camera or cancel.
	 */
	private void getUserPhoto(){
		if(Config.CANNED || !Config.HAS_CAMERA){
			//picker only
			Popup.actionPopup(this, "Choose an image",
					"Select a photo from your phone library.",
					new Runnable(){
				@Override
				public void run() {
					pickUserPhoto();
				}
			}, "Pick Image", new Runnable(){
				@Override
				public void run() {
					//do nothing
				}
			}, "Cancel");

		} else{
			Popup.actionPopup(this, "Choose an image source",
					"Would you like to take a new picture or select one from your phone library?",
					new Runnable(){
				@Override
				public void run() {
					pickUserPhoto();
				}
			}, "Pick Image", new Runnable(){
				@Override
				public void run() {
					takeUserPhoto();
				}
			}, "Take image", new Runnable(){
				@Override
				public void run() {
					//do nothing
				}
			}, "Cancel");
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
        case EDIT_FRAGMENT_CAMERA:
        case EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE:
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (takePhoto) {
                    takeUserPhoto();
                } else if (pickPhoto) {
                    pickUserPhoto();
                }
            }
            break;
        }
    }

    @SuppressLint("NewApi")
	private void pickUserPhoto() {
        int hasWriteStorage = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStorage != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoSubmitActivity.this);
                builder.setMessage("Files access is required to save your images.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE);
                    }
                });
                builder.create().show();
            }
            // Store the action to take if success
            pickPhoto = true;
            takePhoto = false;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE);

        } else {
            clearUserPhoto();

            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.setType("image/*");
            this.startActivityForResult(photoPickerIntent, REQUESET_PICK_USER_PHOTO);
        }
    }

    @SuppressLint("NewApi")
	private void takeUserPhoto() {
        int hasCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoSubmitActivity.this);
                builder.setMessage("Files access is required to save your images.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE);
                    }
                });
                builder.create().show();
            }
            // Store the action to take if success
            takePhoto = true;
            pickPhoto = false;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE);
            return;
        }
        hasCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PhotoSubmitActivity.this);
                builder.setMessage("Camera access is required to take a picture.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE);
                    }
                });
                builder.create().show();
            }
            // Store the action to take if success
            takePhoto = true;
            pickPhoto = false;
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    EDIT_FRAGMENT_CAMERA);
            return;
        }

		// The temporary name is the current time in milliseconds plus .jpg; KeepsakeActivity turns
		// it into the URI the camera writes to.
		userPhotoTemporaryPath = KeepsakeActivity.getOutputMediaFileUri(this, System.currentTimeMillis()+".jpg");

		DLog.v("creating temporary filepath: " + userPhotoTemporaryPath);

		// The old photo is cleared before launching, so cancelling the camera leaves the screen in
		// S0 with no thumbnail.
		clearUserPhoto();

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, userPhotoTemporaryPath);
		this.startActivityForResult(takePictureIntent, REQUESET_TAKE_USER_PHOTO);
	}

	private void clearUserPhoto(){
		userPhoto = null;
		System.gc();
		state = State.S0_NEED_PHOTO;
		postPopulateState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			userPhotoURI = data.getData();
		}
		DLog.v("URI retrieved: " + userPhotoURI);

		final Activity activity = this;

		File f;

		switch(requestCode){
		case REQUESET_TAKE_USER_PHOTO:{
			if (resultCode != Activity.RESULT_OK) {
				return; //Cancelled
			}
			if (userPhotoTemporaryPath == null) {
				// The error popup is posted one second later through mainHandler instead of being
				// shown at once.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						final String title = "Problem retrieving image";
						final String message = "There was a problem retrieving the image.  Try reducing your camera's resolution.";
						Popup.popup(activity, title, message);
					}
				}, 1000);

				return;
			}
			// Handle on the temporary camera file, deleted in the finally block once decoding has
			// finished.
			f = new File(userPhotoTemporaryPath.getPath());

			// Up to three decodes run at sample sizes 1, 2 and 4; each step halves both
			// dimensions. Example: a 4000x3000 shot is 1000x750 at scale 4. A break inside a try
			// still runs the finally block before the case exits.
			try {
				// start at full size and fall back to larger sample sizes when memory runs out
				int scale = 1;

				try{
					DLog.v("Trying scale " + scale);
					// A decode that returns null instead of throwing still sets S1 and breaks; the
					// finally block then sees no bitmap and resets to S0 with an error popup.
					userPhoto = decodeFile(userPhotoTemporaryPath.getPath(), scale);
					state = State.S1_WAIT_SUBMIT;
					populateState();
					break;
				} catch(OutOfMemoryError m){
					//fail
				}

				try{
					scale = 2;
					DLog.v("Trying scale " + scale);
					userPhoto = decodeFile(userPhotoTemporaryPath.getPath(), scale);
					state = State.S1_WAIT_SUBMIT;
					populateState();
					break;
				} catch(OutOfMemoryError m){
					//fail
				}

				try{
					scale = 4;
					DLog.v("Trying scale " + scale);
					userPhoto = decodeFile(userPhotoTemporaryPath.getPath(), scale);
					state = State.S1_WAIT_SUBMIT;
					populateState();
				} catch(OutOfMemoryError m){
					DLog.v("Out of memory loading taken photo");
					DLog.e("Out of memory loading taken photo", m);
					Popup.popup(activity, TITLE_TAKE_MEM_ERROR, MSG_TAKE_MEM_ERROR);
				}
			} finally{
				// This runs on every path out of the try, including the scale-4 OOM path where
				// userPhoto stays null. The save is skipped when no bitmap was decoded.
				if(userPhoto != null){
					// The save runs asynchronously, writes a new JPEG from the bitmap in memory,
					// sets userPhotoURI and sets the state again when it finishes. Deleting the
					// temporary file next does not affect it.
					saveResultImage(userPhoto);
				}
				f.delete();
				// When all three scales ran out of memory this also runs, so the memory popup is
				// followed by this retrieval popup.
				if(userPhoto == null){
					userPhotoURI = null;
					Popup.popup(activity, TITLE_TAKE_RETRIEVE_ERROR, MSG_TAKE_RETRIEVE_ERROR);
					state = State.S0_NEED_PHOTO;
					populateState();
				}
				System.gc();
			}

			break;
		}case REQUESET_PICK_USER_PHOTO:{
			if (resultCode != Activity.RESULT_OK) {
				return; //Cancelled
			}

			try {
				int scale = 1;

				try{
					DLog.v("Trying scale " + scale);
					// Here data is the result Intent, not the Destination field.
					userPhoto = compressUserPhoto(decodeFileStream(getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream(), scale));
					break;
				} catch (FileNotFoundException e) {
					DLog.e("Cannot find picked image", e);
					Popup.popup(activity, TITLE_PICK_ERROR, MSG_PICK_ERROR);
					break;
				} catch (IOException e) {
					DLog.e("Error loading picked image", e);
					Popup.popup(activity, TITLE_PICK_ERROR, MSG_PICK_ERROR);
					break;
				} catch(OutOfMemoryError m){
					//keep trying
				}

				try{
					scale = 2;
					DLog.v("Trying scale " + scale);
					userPhoto = compressUserPhoto(decodeFileStream(getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream(), scale));
					break;
				} catch (FileNotFoundException e) {
					DLog.e("Cannot find picked image", e);
					Popup.popup(activity, TITLE_PICK_ERROR, MSG_PICK_ERROR);
					break;
				} catch (IOException e) {
					DLog.e("Error loading picked image", e);
					Popup.popup(activity, TITLE_PICK_ERROR, MSG_PICK_ERROR);
					break;
				} catch(OutOfMemoryError m){
					//keep trying
				}

				try{
					scale = 4;
					DLog.v("Trying scale " + scale);
					userPhoto = compressUserPhoto(decodeFileStream(getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream(), scale));
					break;
				} catch (FileNotFoundException e) {
					DLog.e("Cannot find picked image", e);
					Popup.popup(activity, TITLE_PICK_ERROR, MSG_PICK_ERROR);
					break;
				} catch (IOException e) {
					DLog.e("Error loading picked image", e);
					Popup.popup(activity, TITLE_PICK_ERROR, MSG_PICK_ERROR);
					break;
				} catch(OutOfMemoryError m) {
					DLog.v("Out of memory loading picked image");
					DLog.e("Out of memory loading picked image",
							m);
					Popup.popup(activity, TITLE_PICK_MEM_ERROR,
							MSG_PICK_MEM_ERROR);
				}

			} finally{
				// Any path that left no bitmap, including a missing file or a read error, ends in
				// S0 with this popup. A successful decode moves to S1, and userPhotoURI stays the
				// content URI from the picker.
				if(userPhoto == null){
					Popup.popup(activity, TITLE_PICK_RETRIEVE_ERROR, MSG_PICK_RETRIEVE_ERROR);
					state = State.S0_NEED_PHOTO;
				} else {
					state = State.S1_WAIT_SUBMIT;
				}
				populateState();
				System.gc();
			}
		}}
	}


	/**
	 * Converts the EXIF orientation tag into clockwise degrees: 90, 180 or 270. Normal, flipped or
	 * unknown tags, and any exception while reading, give 0.
	 */
	public static int getCameraPhotoOrientation(Context context, String imagePath){
		int rotate = 0;
		try {
			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Decodes at the given sample size and then rotates by the EXIF angle with filtering. Example:
	 * a 1000x750 decode tagged ROTATE_90 comes back 750x1000. A null from the decoder is returned
	 * before any rotation.
	 */
	private Bitmap decodeFile(String path, int scale){

		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if(bitmap == null){
			return null;
		}

        int orientation = getCameraPhotoOrientation(getBaseContext(), path);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	   }

	/**
	 * Stream variant without EXIF rotation; the caller owns the stream.
	 */
	private Bitmap decodeFileStream(FileInputStream fis, int scale){

		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeStream(fis, null, options);
	}

	/**
	 * Decodes a whole byte array at the given sample size; the array must not be null because its
	 * length is read.
	 */
	private Bitmap decodeByteArray(byte[] bytes, int scale){

		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inSampleSize = scale;

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * Opens a chooser for an ACTION_SEND intent carrying the destination's address, subject and
	 * body, with the URI attached as EXTRA_STREAM. Setting S0 here is later replaced by the S3
	 * reset queued in submit.
	 */
	private void submitUserPhotoEmail(Uri uri){
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{data.email_address});
		email.putExtra(Intent.EXTRA_SUBJECT, data.email_subject);
		email.putExtra(Intent.EXTRA_TEXT, data.email_body);

		email.setType("image/*");
        email.putExtra(Intent.EXTRA_STREAM, uri);
    	email.putExtra(Intent.EXTRA_TEXT   , data.email_body);

		startActivity(Intent.createChooser(email, "Email with: "));

		state = State.S0_NEED_PHOTO;
	}

	/**
	 * Runs on the submit worker thread. It re-encodes the bitmap as JPEG at quality 50 and posts
	 * it to image_base_url plus the upload path plus the destination id. The form fields travel as
	 * HTTP headers, not in the body. Only status 200 counts as success.
	 */
	private void submitUserPhotoNetwork(){
		String firstName = inputFirstName.getText().toString();
		String lastName = inputLastName.getText().toString();
		String email = inputEmail.getText().toString();
		String comments = inputComments.getText().toString();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean compressed = userPhoto.compress(Bitmap.CompressFormat.JPEG, 50, baos);

		if(compressed){
			byte [] byte_arr = baos.toByteArray();
			String url =  getResources().getString(R.string.image_base_url) +
						  getResources().getString(R.string.LOADING_PATH_PHOTO_UPLOAD) +
						  data.id;

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "image/jpeg");
			headers.put("FirstName", firstName);
			headers.put("LastName", lastName);
			headers.put("Email", email);
			headers.put("Description", comments);

			Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.POST, byte_arr, headers, null,  true, true, false);


			if(connection.code == 200){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						onSendSuccess();
					}
				});
			}else{
				final int code = connection.code;
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						onSendFailure();
					}
				});
			}
		} else {
			// When the JPEG encode fails no request is made; the state is recorded as S1 before
			// the repaint below.
			Popup.popup(this, "Error submitting photo", "Unable to send your photo.  Please try another photo or try again later.");
			state = State.S1_WAIT_SUBMIT;
		}

		// The repaint and the spinner hide are queued whatever the result, after the success or
		// failure runnable.
		postPopulateState();
		super.postHideSpinner();
	}

	/**
	 * Runs on the UI thread after an HTTP 200 response.
	 */
	private void onSendSuccess(){
		Popup.popup(this, "Photo sent", "Thank you for submitting your photo!");
		endSend();
	}

	/**
	 * Runs on the UI thread for any status other than 200.
	 */
	private void onSendFailure(){
		Popup.serverError(this);
		endSend();
	}

	/**
	 * Sets S0 without repainting; the populateState calls queued by the callers apply it.
	 */
	private void endSend(){
		postHideSpinner();

		state = State.S0_NEED_PHOTO;
	}

	/**
	 * Keeps the aspect ratio when it scales. Example: 3000x2000 gives a ratio of 0.6667, so the
	 * result is 1000x666 after truncation. A null source, or a width below 1000, is returned as
	 * is; a width of exactly 1000 is rebuilt at the same size.
	 */
	private static Bitmap compressUserPhoto(Bitmap source){
		if(source == null || source.getWidth() < MAX_IMAGE_WIDTH)
			return source;
		float ratio = (float)source.getHeight() / (float)source.getWidth();

		int newWidth = Math.min(source.getWidth(), MAX_IMAGE_WIDTH);
		int newHeight = (int)(ratio * newWidth);

		return Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
	}

	/**
	 * Shows the spinner on the calling thread and writes the file on a new thread, so
	 * onActivityResult returns before the save finishes.
	 */
	private void saveResultImage(final Bitmap image){
        super.showSpinner();

		Thread t = new Thread(){
			@Override
			public void run() {
				saveResultImageSync(image);
			}
		};
		t.start();
	}

	/**
	 * Re-encodes as JPEG at quality 50 and writes image_<millis>.jpg only when storage is
	 * MEDIA_MOUNTED; a read-only mount counts as unavailable. On success the file URI becomes
	 * userPhotoURI, the media scanner is told about the file and the state becomes S1. A write
	 * error, missing storage or a failed encode sets S0, with a popup in the last two cases only.
	 */
	private void saveResultImageSync(Bitmap image){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		boolean compressed = false;
		compressed = image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		if (compressed) {
			String externalStorageState = Environment.getExternalStorageState();
			DLog.v("...External Storage state: " + externalStorageState);
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState)) {
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} else {
				// Something else is wrong. It may be one of many other states, but all we need
				//  to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}

			if (mExternalStorageAvailable && mExternalStorageWriteable) {
				File file = KeepsakeActivity.getOutputMediaFile(this, "image_" + System.currentTimeMillis() + ".jpg");
				OutputStream fos;
				try {
					DLog.v("...Attempting to save file to : " + file.getAbsolutePath());
					fos = new FileOutputStream(file);
					fos.write(baos.toByteArray());
					fos.close();
					DLog.v("Setting uri for saved image: "+ "file://" +file.getAbsolutePath());
					userPhotoURI = Uri.parse("file://" +file.getAbsolutePath());
					new MediaFileScanner(this, file).scanFile();
					state = State.S1_WAIT_SUBMIT;
				} catch (IOException e) {
					DLog.v("ExternalStorage Error writing " + file + ": " + e.getMessage());
					// no alert is shown to the user here
					state = State.S0_NEED_PHOTO;
				}
			} else {
				DLog.v("Device storage media unavailable: state:" + externalStorageState);
				Popup.popup(this, "Unable to Save Image", "Device storage media is currently unavailable.  Please check your removable media card and try again.");
				state = State.S0_NEED_PHOTO;
			}
		} else {
			DLog.v("Compress not successful:");
			Popup.popup(this, "Unable to Save Image", "There was a problem saving the image.");
			state = State.S0_NEED_PHOTO;
		}

        // The spinner is hidden and the screen repainted on every outcome, so the state chosen
        // above takes effect on the UI thread.
        super.postHideSpinner();

		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				populateState();
			}
		});
	}

	/**
	 * Formats the calendar's time with the given SimpleDateFormat pattern in the default locale.
	 */
	private String getDateString(Calendar cal, String fmt) {
		SimpleDateFormat sdf = new SimpleDateFormat(fmt);
		return sdf.format(cal.getTime());
	}

	@Override
	protected int getAnalyticsMajorResource(){
		return R.string.analytics_res_major_photo_submit;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_PHOTO_UPLOADS;
	}

	@Override
	protected boolean shouldRefreshOnResume() {
		return false;
	}
}
