/*
 * A fragment that gets a user photo from the camera or the gallery, shows it under a downloaded
 * keepsake overlay in a pan/zoom view, and on submit merges the two into a JPEG written to a
 * temporary file. onActivityCreated starts the pick or capture on a fresh launch, with permission
 * checks first; onRequestPermissionsResult re-enters those launchers. onActivityResult sets state
 * to S1_EDIT and posts populateState, which sets the background and requests the overlay;
 * onImageRetreived then installs it. Submit merges on a worker thread and reports a result code to
 * KeepsakeActivity. The shared fields state, mode, userPhotoTemporaryPath, pickedPhotoPathString
 * and write_success carry data between these steps.
 */
package com.belravel.nba.mobile.keepsake;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.WallpaperCache;
import com.belravel.nba.mobileapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class KeepsakeEditFragment extends LoadingFragment implements View.OnClickListener, ImageCache.ImageCacheListener
{
	private static final String TAG = KeepsakeEditFragment.class.getSimpleName();

	/**
	 * Argument keys; ARG_KEEPSAKE_SELECTED and ARG_KEEPSAKE_FILE_URI are also used as extras in
	 * the result intent built by setResultAndNotifyFinished.
	 */
	public static final String ARG_KEEPSAKE_PHOTO_MODE = "Keepsake Edit Activity extra photo mode";
	public static final String ARG_KEEPSAKE_SELECTED = "Keepsake Edit Activity extra selected keepsake";
	public static final String ARG_KEEPSAKE_FILE_URI = "Keepsake Edit Activity extra keepsake file uri";

	/**
	 * Saved-instance keys, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String BUNDLE_STATE = "Keepsake Edit Activity extra state";
	private static final String BUNDLE_PHOTO_TEMP_PATH = "BUNDLE_PHOTO_TEMP_PATH";
	private static final String BUNDLE_NEW_EDIT_LAUNCH = "BUNDLE_NEW_EDIT_LAUNCH";
	
	public static final String MSG_TAKE_MEM_ERROR = "The picture taken is too large for this app to import. Try reducing your camera's resolution settings and try again.";
	public static final String MSG_PICK_RETRIEVE_ERROR = "Error Retrieving Photo";
	public static final String MSG_PICK_MEM_ERROR = "The chosen photo is too large for this app to import. Please choose a photo with a smaller file size, or take a picture with your camera on a lower resolution setting.";
	public static final String MSG_PICK_ERROR = "An error occured while loading your picture.  Please take a photo with your camera or try again";
	public static final String TITLE_PICK_RETRIEVE_ERROR = "Error Retrieving Photo";
	public static final String TITLE_TAKE_MEM_ERROR = "Unable to use picture";
	public static final String TITLE_PICK_MEM_ERROR = "Unable to load picture";
	public static final String TITLE_PICK_ERROR = "Unable to load picture";
	public static final String TEMP_FILE_NAME = "temp.jpg";
	
	/**
	 * The EDIT_FRAGMENT_ codes go to onRequestPermissionsResult and the REQUEST_ codes go to
	 * onActivityResult, so the two sets can reuse the values 1 and 2.
	 */
	public static final int EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE = 1;
	private static final int EDIT_FRAGMENT_CAMERA = 2;
	private static final int REQUEST_TAKE_USER_PHOTO = 1;
	private static final int REQUEST_PICK_USER_PHOTO = 2;

	public enum SelectMode
	{
		TAKE_PHOTO, PICK_PHOTO;

		/**
		 * A null string throws NullPointerException here, so the mode argument must be present
		 * whenever arguments are given.
		 */
		public static SelectMode fromString( String selectMode )
		{
			if ( selectMode.equals( TAKE_PHOTO.name() ) )
			{
				return TAKE_PHOTO;
			}
			else
			{
				// anything other than TAKE_PHOTO is treated as PICK_PHOTO
				return PICK_PHOTO;
			}
		}
	}
	
	/**
	 * Read from the arguments; its type picks the populateState branch and its preview_url names
	 * the overlay image to fetch.
	 */
	private Keepsake selectedKeepsake;
	private Bitmap overlayPhoto, userPhoto;
	/**
	 * Stays S0_NEED_PHOTO until a photo result arrives; onClick only submits in S1_EDIT.
	 */
	private KeepsakeActivity.State state = KeepsakeActivity.State.S0_NEED_PHOTO;
	/**
	 * File system path resolved from the gallery URI, used as the decode source in PICK_PHOTO
	 * mode.
	 */
	private String pickedPhotoPathString;
	private SelectMode mode;
	private FileInputStream userPhotoFileStream;
	private PanZoomOverlayImageView keepsakeView;
	/**
	 * One file serves as the camera output target, the decode scratch path and the final keepsake
	 * output, and it is kept across recreation.
	 */
	private Uri userPhotoTemporaryPath;
	private View submitButton;
	private byte[] resultPhotoBytes;
	/**
	 * Result of the latest file write, set on the submit worker thread and read afterwards by the
	 * UI-thread runnable.
	 */
	private boolean write_success;
	/**
	 * True only on first creation, so the picker or camera is opened once and not again after
	 * recreation.
	 */
	private boolean new_edit_launch;
	private View rootView;
	/**
	 * Blocks a second submit while the worker thread is still running.
	 */
	private boolean submitting;

	@Override
	protected int getLayoutId()
	{
		return R.layout.keepsake_edit_fragment;
	}

	/**
	 * The bundle should carry ARG_KEEPSAKE_PHOTO_MODE and ARG_KEEPSAKE_SELECTED, which onCreate
	 * reads.
	 */
	public static KeepsakeEditFragment newInstance( Bundle args )
	{
		KeepsakeEditFragment fragment = new KeepsakeEditFragment();
		fragment.setArguments( args );
		return fragment;
	}

	@Override
	public void onCreate( Bundle bundle )
	{
		super.onCreate( bundle );
		BitmapUtils.memoryCheck();

		final Bundle args = getArguments();

		// Without arguments, mode and selectedKeepsake stay null.
		if ( args != null )
		{
			mode = SelectMode.fromString( args.getString( ARG_KEEPSAKE_PHOTO_MODE ) );
			selectedKeepsake = ( Keepsake ) args.getSerializable( ARG_KEEPSAKE_SELECTED );
		}

		// A null bundle means a fresh creation, not a restore.
		if ( bundle == null )
		{
			new_edit_launch = true;
			state = KeepsakeActivity.State.S0_NEED_PHOTO;
		}
		else
		{
			userPhotoTemporaryPath = bundle.getParcelable( BUNDLE_PHOTO_TEMP_PATH );
			// Restored from the name that onSaveInstanceState wrote with toString.
			state = KeepsakeActivity.State.valueOf( bundle.getString( BUNDLE_STATE ) );
			new_edit_launch = bundle.getBoolean( BUNDLE_NEW_EDIT_LAUNCH );
		}

		Log.d( TAG, "onCreate: mode:" + mode + " selectedKeepsake:" + selectedKeepsake + " state: " + state + " new_edit_launch: " + new_edit_launch );
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		Log.d( TAG, "onSaveInstanceState" );
		super.onSaveInstanceState( outState );

		outState.putString( BUNDLE_STATE, state.toString() );
		outState.putParcelable( BUNDLE_PHOTO_TEMP_PATH, userPhotoTemporaryPath );
		outState.putBoolean( BUNDLE_NEW_EDIT_LAUNCH, new_edit_launch );
	}

	@SuppressLint( "NewApi" )
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{

		super.onActivityCreated( savedInstanceState );

		if ( new_edit_launch )
		{
			// Cleared before launching, and saved as false, so a recreation goes to populateState
			// instead of reopening the picker.
			new_edit_launch = false;

			// Any mode other than PICK_PHOTO, a null one included, opens the camera.
			if ( mode == SelectMode.PICK_PHOTO )
			{
				pickUserPhoto();
			}
			else
			{
				takeUserPhoto();
			}
		}
		else
		{
			this.populateState();
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		rootView = inflater.inflate( R.layout.keepsake_edit_fragment, container, false );

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The cast requires the host to be a KeepsakeActivity; the submit button belongs to the
		// activity and is rewired on every resume.
		final KeepsakeActivity activity = ( KeepsakeActivity ) this.getActivity();

		if ( activity != null )
		{
			activity.showSubmitButton( true );

			submitButton = activity.getSubmitButton();

			if ( submitButton != null )
			{
				submitButton.setOnClickListener( this );
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Drops this fragment's reference to the decoded bitmap before asking for garbage
		// collection.
		userPhoto = null;
		System.gc();
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
	{
		switch ( requestCode ){
			case EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE:
			case EDIT_FRAGMENT_CAMERA:
			{
				// Only the first grant result is checked; on denial nothing is launched and state
				// stays as it was.
				if ( grantResults.length > 0
						&& grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED )
				{
					// A grant re-enters the launcher, which checks permissions again. In
					// TAKE_PHOTO mode a storage grant leads to the camera check and request under
					// EDIT_FRAGMENT_CAMERA, and that grant finally opens the camera.
					if ( requestCode == EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE && mode == SelectMode.PICK_PHOTO )
					{
						pickUserPhoto();
					}
					else
					{
						takeUserPhoto();
					}
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void populateViews()
	{
		DLog.v( "Keepsake", "Calling populateViews() in EditFragment" );

		// rootView is set in onCreateView, so this lookup must run after it; populateState needs
		// keepsakeView to be set.
		keepsakeView = ( PanZoomOverlayImageView ) rootView.findViewById( R.id.keepsake_edit_frame );

		DLog.v( "Keepsake", "keepsakeView is null: " + ( keepsakeView == null ) );
	}

	/**
	 * Decides what to populate views based on Activity state called in onActivityCreated
	 */
	private void populateState()
	{
		DLog.v( "Keepsake", "Calling populateState() in EditFragment for state: " + state.name() );

		switch ( state )
		{

			case S0_NEED_PHOTO:

				// No photo yet, so only a redraw is requested.
				keepsakeView.postInvalidate();

				break;

			case S1_EDIT:

				// Overlay keepsakes go to the editor: the background comes from the camera file or
				// the picked path, depending on mode.
				if ( Keepsake.Type.OVERLAY == selectedKeepsake.type )
				{
					if ( mode == SelectMode.TAKE_PHOTO )
					{
						if ( userPhotoTemporaryPath != null )
						{
							keepsakeView.setBackgroundFromUri( userPhotoTemporaryPath );
						}
						else
						{
							DLog.v( "Keepsake", "DID NOT SET BACKGROUND DATA" );
						}

					}
					else
					{
						if ( pickedPhotoPathString != null )
						{
							keepsakeView.setBackgroundFromPath( pickedPhotoPathString );
						}
						else
						{
							DLog.v( "Keepsake", "DID NOT SET BACKGROUND DATA" );
						}
					}

					DLog.v( "Retrvieng keepsake preview from url: " + selectedKeepsake.preview_url );

					// Fetches the overlay asynchronously; onImageRetreived receives it and
					// completes the move into editing.
					WallpaperCache.retreiveImage( handler, selectedKeepsake.preview_url, this, selectedKeepsake );
				}
				else
				{
					DLog.v( "Keepsake", "Calling back for keepsake type: "	+ selectedKeepsake.type.name() );

					// Other keepsake types skip editing: the photo is decoded, re-encoded as JPEG
					// at quality 50, written over the temporary file and reported at once.
					this.userPhoto = userPhotoForSelectMode( mode );
					if ( userPhoto != null )
					{
						resultPhotoBytes = BitmapUtils.bytesFromBitmap( userPhoto, Bitmap.CompressFormat.JPEG, 50 );
						write_success = writeBitmapToFile( userPhotoTemporaryPath, resultPhotoBytes );
						this.setResultAndNotifyFinished( true, write_success );
					}
					else
					{
						// write_success still holds whatever an earlier write left, which is false
						// if nothing has been written yet; memSuccess false makes the result
						// RESULT_MEMORY_ERROR regardless.
						this.setResultAndNotifyFinished( false, write_success );
					}
				}
				break;

			default:

				break;
		}
	}

	private void postPopulateState()
	{
		// Posting keeps the view updates in populateState on the UI thread and delays them until
		// onActivityResult has returned.
		postOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				populateState();
			}
		} );
	}

	@Override
	public void onImageRetreived( String url, final Bitmap image, final Object extra )
	{
		// Results for any other URL are ignored.
		if ( url.equals( selectedKeepsake.preview_url ) )
		{
			DLog.v( "Keepsake", "Retrived keepsake preview and setting overlay" );
			overlayPhoto = image;
			state = KeepsakeActivity.State.S1_EDIT;

			// Setting the overlay and hiding the spinner are posted to the UI thread.
			postOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					keepsakeView.setOverlay( image );
					hideSpinner();
				}
			} );
		}
	}

	public static Uri getTemporaryImageFilePath( Context context )
	{
		// The same TEMP_FILE_NAME is passed every time, so each pick or capture reuses one file
		// location.
		return KeepsakeActivity.getOutputMediaFileUri( context, TEMP_FILE_NAME );
	}

	@SuppressLint( "NewApi" )
	protected void pickUserPhoto()
	{
		final Activity activity = getActivity();

		if ( activity == null )
		{
			return;
		}

		// Without storage permission, this requests it and returns; onRequestPermissionsResult
		// calls this method again once it is granted.
		if ( ContextCompat.checkSelfPermission( this.getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) !=
				PackageManager.PERMISSION_GRANTED )
		{
			if ( shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
			{
				// The rationale dialog's OK button sends the same request again.
				new AlertDialog.Builder( getActivity() )
						.setMessage( "Files access is required to save your images." )
						.setPositiveButton( "OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								requestPermissions( new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE );
							}
						} )
						.create()
						.show();
			}
			requestPermissions( new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE );
			return;
		}

		// The temporary path is set before the picker opens because onActivityResult and the
		// decoders rely on it.
		userPhotoTemporaryPath = getTemporaryImageFilePath( activity );
		clearUserPhoto();
		// The chosen image returns to onActivityResult under REQUEST_PICK_USER_PHOTO.
		Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
		intent.setType( "image/*" );
		startActivityForResult( intent, REQUEST_PICK_USER_PHOTO );
	}

	@SuppressLint( "NewApi" )
	protected void takeUserPhoto()
	{
		final Activity activity = getActivity();

		if ( activity == null )
		{
			return;
		}

		// Two permissions are checked in turn, storage first and then camera, and each missing one
		// ends the call with a request, so a user missing both goes through two rounds.
		if ( ContextCompat.checkSelfPermission( activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE ) !=
				PackageManager.PERMISSION_GRANTED )
		{
			if ( shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
			{
				new AlertDialog.Builder( getActivity() )
						.setMessage( "Files access is required to save your images." )
						.setPositiveButton( "OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								requestPermissions( new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE );
							}
						} )
						.create()
						.show();

			}
			requestPermissions( new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE );
			return;
		}
		if ( ContextCompat.checkSelfPermission( activity.getApplicationContext(), Manifest.permission.CAMERA )
				!= PackageManager.PERMISSION_GRANTED )
		{
			if ( shouldShowRequestPermissionRationale( Manifest.permission.CAMERA ) )
			{
				new AlertDialog.Builder( getActivity() )
						.setMessage( "Camera access is required to take a picture." )
						.setPositiveButton( "OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which )
							{
								// In TAKE_PHOTO mode, onRequestPermissionsResult handles this code
								// like EDIT_FRAGMENT_CAMERA, so either code leads back to
								// takeUserPhoto.
								requestPermissions( new String[]{ Manifest.permission.CAMERA }, EDIT_FRAGMENT_WRITE_EXTERNAL_STORAGE );
							}
						} )
						.create()
						.show();
			}
			requestPermissions( new String[]{ Manifest.permission.CAMERA }, EDIT_FRAGMENT_CAMERA );
			return;
		}

		userPhotoTemporaryPath = getTemporaryImageFilePath( activity );
		clearUserPhoto();

		Log.d( TAG, "Launching camera intent." );

		Intent takePhotoIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		// EXTRA_OUTPUT makes the camera write the full image to the temporary file, which is where
		// onActivityResult and the decoders read it.
		takePhotoIntent.putExtra( MediaStore.EXTRA_OUTPUT, userPhotoTemporaryPath );

		startActivityForResult( takePhotoIntent, REQUEST_TAKE_USER_PHOTO );
	}

	protected void clearUserPhoto()
	{
		// Drop the current user photo and go back to needing one
		userPhoto = null;
		System.gc();
		// The state goes back to S0 before launching, so a cancelled pick or capture leaves the
		// fragment in S0_NEED_PHOTO.
		state = KeepsakeActivity.State.S0_NEED_PHOTO;
	}

	@Override
	public void onClick( View v )
	{
		// Clicks from other views and clicks during a running submit are ignored.
		if ( v.equals( submitButton ) && !submitting )
		{
			if ( state != KeepsakeActivity.State.S1_EDIT )
			{
				return;
			}
			// Submitting needs the editor view and a downloaded overlay; until onImageRetreived
			// has run, the click does nothing.
			if ( keepsakeView == null || overlayPhoto == null )
			{
				return;
			}

			submitting = true;
			showSpinner();

			// Decoding and merging full-size bitmaps runs off the UI thread; the outcome is posted
			// back, where the flag is cleared and the result reported.
			new Thread()
			{
				@Override
				public void run()
				{
					final boolean mem_success = setKeepsakeResultBytes();

					postOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							submitting = false;
							hideSpinner();
							setResultAndNotifyFinished( mem_success, write_success );
						}
					} );
				}
			}.start();
		}
	}

	/**
	 * Builds the result intent from the stored data and hands it to the activity
	 */
	private void setResultAndNotifyFinished( boolean memSuccess, boolean writeSuccess )
	{
		Intent returnIntent = new Intent();

		DLog.v( "Keepsake", " setResultAndNotifyFinished in EditFragment: "	+ " mem success: " + memSuccess + " write success: " + writeSuccess );
		// Requires userPhotoTemporaryPath to be non-null, since getPath is called on it.
		returnIntent.putExtra( ARG_KEEPSAKE_FILE_URI, userPhotoTemporaryPath.getPath() );
		returnIntent.putExtra( ARG_KEEPSAKE_SELECTED, selectedKeepsake );

		int result;

		// Result codes: RESULT_MEMORY_ERROR when the bitmap could not be built, RESULT_WRITE_ERROR
		// when it was built but the file write failed, RESULT_OK otherwise; memory failure takes
		// priority over write failure.
		if ( !memSuccess )
		{
			// memory failure
			result = KeepsakeActivity.RESULT_MEMORY_ERROR;
		}
		else
		{
			// Example: memSuccess true with writeSuccess false yields RESULT_WRITE_ERROR.
			if ( !writeSuccess )
			{
				// write failure
				result = KeepsakeActivity.RESULT_WRITE_ERROR;
			}
			else
			{
				result = Activity.RESULT_OK;
			}
		}

		KeepsakeActivity keepsakeActivity = ( KeepsakeActivity ) getActivity();

		if ( keepsakeActivity != null )
		{
			// When the fragment is detached, the result is dropped.
			keepsakeActivity.onFragmentResult( KeepsakeActivity.REQUEST_EDIT_KEEPSAKE, result, returnIntent );
		}
	}

	/**
	 * Combines {@link #userPhoto} and {@link #overlayPhoto} using the preview matrix and writes the result to the temporary file
	 *
	 * @return false if the keepsake bitmap could not be created.
	 */
	private boolean setKeepsakeResultBytes()
	{
		Matrix mat;

		try
		{
			// A missing view or matrix is reported like a memory failure, so it reaches the
			// activity as RESULT_MEMORY_ERROR.
			mat = this.keepsakeView.getKeepsakeMatrix();
		}
		catch ( NullPointerException e )
		{
			return false;
		}

		Bitmap mBmp = generateKeepsakeFromMatrix( mat );

		DLog.v( "Keepsake", "Final Keepsake Memory: " );
		BitmapUtils.memoryCheck( mBmp );

		// A failed write does not change the return value; it travels in write_success instead.
		// Example: merge succeeds and the write fails, so this returns true, write_success is
		// false and the result is RESULT_WRITE_ERROR.
		if ( mBmp != null )
		{
			resultPhotoBytes = BitmapUtils.bytesFromBitmap( mBmp, Bitmap.CompressFormat.JPEG, 50 );
			write_success = writeBitmapToFile( userPhotoTemporaryPath, resultPhotoBytes );
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Called to generate bitmap to save based on preview Matrix object and globals {@link #userPhoto} and {@link #overlayPhoto}
	 *
	 * @return Generated Bitmap, or null if the photo could not be loaded or memory is unavailable
	 */
	private Bitmap generateKeepsakeFromMatrix( Matrix mat )
	{
		try
		{
			DLog.v( "Keepsake", "***Creating keepsake, initial memory check: " );
			BitmapUtils.memoryCheck();

			// The photo is decoded again from file, and the overlay is drawn onto that bitmap in
			// place, so the returned bitmap is the same object as userPhoto.
			userPhoto = userPhotoForSelectMode( mode );
			if ( userPhoto == null )
			{
				return null;
			}
			else
			{
				DLog.v( "Keepsake", "***User photo loaded, memory check: " );
				BitmapUtils.memoryCheck( userPhoto );
			}
			BitmapFactory.Options mOpts = new BitmapFactory.Options();
			mOpts.outWidth = userPhoto.getWidth();
			mOpts.outHeight = userPhoto.getHeight();

			Canvas canv = new Canvas();

			// The decode must return a mutable bitmap, because Canvas.setBitmap rejects immutable
			// ones.
			canv.setBitmap( userPhoto );
			// The matrix from the pan/zoom view places the overlay onto the photo's pixels.
			canv.drawBitmap( overlayPhoto, mat, null );

			return userPhoto;
		}
		catch ( OutOfMemoryError e )
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return {@link Bitmap} based on photosource mode, - will return null if oom error occurs
	 */
	private Bitmap userPhotoForSelectMode( SelectMode mode )
	{
		Bitmap bmp;
		// Both branches pass userPhotoTemporaryPath as the second argument, so it must be non-null
		// in either mode.
		if ( mode == SelectMode.TAKE_PHOTO )
		{
			try
			{
				bmp = BitmapUtils.decodeFileFromCameraMutable( userPhotoTemporaryPath.getPath(), userPhotoTemporaryPath.getPath(), 1 );
			}
			catch ( OutOfMemoryError e )
			{
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			try
			{
				bmp = BitmapUtils.decodeFileFromCameraMutable( pickedPhotoPathString, userPhotoTemporaryPath.getPath(), 1 );
			}
			catch ( OutOfMemoryError e )
			{
				e.printStackTrace();
				return null;
			}
		}
		return bmp;
	}

	private boolean writeBitmapToFile( Uri file_uri, byte[] data_bytes )
	{
		// The file at the URI path is overwritten with the given bytes.
		File outputFile = new File( file_uri.getPath() );
		FileOutputStream outstream;

		try
		{
			outstream = new FileOutputStream( outputFile );
			outstream.write( data_bytes );
			outstream.close();
		}
		catch ( FileNotFoundException e )
		{
			DLog.v( "Keepsake", "***File Not Found Exception writing bitmap to file" );
			// Either exception makes this return false, which setResultAndNotifyFinished turns
			// into RESULT_WRITE_ERROR when the bitmap was built.
			return false;
		}
		catch ( IOException e )
		{
			DLog.v( "Keepsake", "***IO Exception writing bitmap to file" );
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		DLog.v( "Keepsake", "Returned to onActivityResult() in EditFragment : requestCode: " + requestCode
				+ " resultCode: " + resultCode );

		final Activity activity = getActivity();

		if ( activity == null )
		{
			DLog.v( "Keepsake", "Null activity" );
			return;
		}

		switch ( requestCode )
		{

			// Taking photo with camera
			case REQUEST_TAKE_USER_PHOTO:

				// The camera is launched with EXTRA_OUTPUT set to userPhotoTemporaryPath, so a
				// result of Activity.RESULT_OK means the picture was written to that file and
				// no bitmap comes back in data.
				if ( resultCode == Activity.RESULT_OK )
				{
					DLog.v( "Keepsake", "retrieving photo from filepath: " + userPhotoTemporaryPath );

					// Without a temporary path there is no image to read, so a popup is shown
					// after 1000 ms and the view returns to the S0_NEED_PHOTO display.
					if ( userPhotoTemporaryPath == null )
					{
						handler.postDelayed( new Runnable()
						{
							@Override
							public void run()
							{
								Popup.popup( activity, "Problem retrieving image",
										"There was a problem retrieving the image.  Try reducing your camera's resolution." );
							}
						}, 1000 );

						state = KeepsakeActivity.State.S0_NEED_PHOTO;
						postPopulateState();

						return;
					}

					// postPopulateState only posts a Runnable, so the decoding inside
					// populateState runs later on the UI thread, outside these try blocks.
					try
					{
						DLog.v( "Keepsake", "Trying scale 1" );
						state = KeepsakeActivity.State.S1_EDIT;
						postPopulateState();
					}
					catch ( OutOfMemoryError e )
					{

						state = KeepsakeActivity.State.S0_NEED_PHOTO;

						try
						{
							DLog.v( "Keepsake", "Trying scale 2" );
							state = KeepsakeActivity.State.S1_EDIT;
							postPopulateState();
						}
						catch ( OutOfMemoryError e2 )
						{

							state = KeepsakeActivity.State.S0_NEED_PHOTO;

							try
							{
								DLog.v( "Keepsake", "Trying scale 4" );
								state = KeepsakeActivity.State.S1_EDIT;
								postPopulateState();
							}
							catch ( OutOfMemoryError e3 )
							{

								state = KeepsakeActivity.State.S0_NEED_PHOTO;

								DLog.v( "Keepsake", "Out of memory loading taken photo" );
								DLog.e( "Out of memory loading taken photo", e3 );
								Popup.popup( activity, TITLE_TAKE_MEM_ERROR, MSG_TAKE_MEM_ERROR );
								return;
							}
						}
					}
					finally
					{
						// Runs on every exit path, including the inner return.
						System.gc();
					}
				}

				break;

			// Picking Photo from library
			case REQUEST_PICK_USER_PHOTO:

				// Any result code other than RESULT_OK does nothing, leaving state as
				// clearUserPhoto set it.
				if ( resultCode == Activity.RESULT_OK )
				{
					// Without a temporary file (no media folder) a picked photo cannot be edited either.
					if ( userPhotoTemporaryPath == null )
					{
						state = KeepsakeActivity.State.S0_NEED_PHOTO;
						Popup.popup( activity, TITLE_PICK_ERROR, MSG_PICK_ERROR );
						return;
					}
					// retreive the photo
					try
					{
						DLog.v( "Keepsake", "Trying scale 1" );

						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
						{
							// On API 19 and later, document URIs need getPathKitKat; older
							// versions can query the DATA column directly.
							pickedPhotoPathString = getPathKitKat( activity, selectedImage );
						}
						else
						{
							// Get the cursor
							Cursor cursor = activity.managedQuery( selectedImage, filePathColumn, null, null, null );
							// Move to first row
							int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
							cursor.moveToFirst();
							pickedPhotoPathString = cursor.getString( column_index );
						}

						DLog.v( "Keepsake", "PICKED photo file path found: " + selectedImage.getPath() );

						// Opening a stream checks that the URI can be read; an unreadable URI
						// throws FileNotFoundException here.
						userPhotoFileStream = activity.getContentResolver()
								.openAssetFileDescriptor( data.getData(), "r" ).createInputStream();

						state = KeepsakeActivity.State.S1_EDIT;

						postPopulateState();

					}
					catch ( FileNotFoundException e )
					{
						state = KeepsakeActivity.State.S0_NEED_PHOTO;
						DLog.e( "Cannot find picked image", e );
						Popup.popup( activity, TITLE_PICK_ERROR, MSG_PICK_ERROR );
					}
					catch ( IOException e )
					{
						state = KeepsakeActivity.State.S0_NEED_PHOTO;
						DLog.e( "Error loading picked image", e );
						Popup.popup( activity, TITLE_PICK_ERROR, MSG_PICK_ERROR );
						return;
					}
					catch ( OutOfMemoryError e )
					{

						state = KeepsakeActivity.State.S0_NEED_PHOTO;

						try
						{
							DLog.v( "Keepsake", "Trying scale 2" );

							userPhotoFileStream = activity.getContentResolver()
									.openAssetFileDescriptor( data.getData(), "r" ).createInputStream();

							state = KeepsakeActivity.State.S1_EDIT;

							postPopulateState();

						}
						catch ( FileNotFoundException e2 )
						{
							state = KeepsakeActivity.State.S0_NEED_PHOTO;
							DLog.e( "Cannot find picked image", e2 );
							Popup.popup( activity, TITLE_PICK_ERROR, MSG_PICK_ERROR );
							return;
						}
						catch ( IOException e2 )
						{
							state = KeepsakeActivity.State.S0_NEED_PHOTO;
							DLog.e( "Error loading picked image", e2 );
							Popup.popup( activity, TITLE_PICK_ERROR, MSG_PICK_ERROR );
							return;
						}
						catch ( OutOfMemoryError e2 )
						{

							state = KeepsakeActivity.State.S0_NEED_PHOTO;

							try
							{
								DLog.v( "Keepsake", "Trying scale 4" );

								userPhotoFileStream = activity.getContentResolver()
										.openAssetFileDescriptor( data.getData(), "r" ).createInputStream();

								state = KeepsakeActivity.State.S1_EDIT;

								postPopulateState();

							}
							catch ( FileNotFoundException e3 )
							{
								state = KeepsakeActivity.State.S0_NEED_PHOTO;
								DLog.e( "Cannot find picked image", e3 );
								Popup.popup( activity, TITLE_PICK_ERROR, MSG_PICK_ERROR );
								return;
							}
							catch ( IOException e3 )
							{
								state = KeepsakeActivity.State.S0_NEED_PHOTO;
								DLog.e( "Error loading picked image", e3 );
								Popup.popup( activity, TITLE_PICK_ERROR, MSG_PICK_ERROR );
								return;
							}
							catch ( OutOfMemoryError e3 )
							{

								state = KeepsakeActivity.State.S0_NEED_PHOTO;

								DLog.v( "Keepsake", "Out of memory loading picked image" );
								DLog.e( "Out of memory loading picked image", e3 );
								Popup.popup( activity, TITLE_PICK_MEM_ERROR, MSG_PICK_MEM_ERROR );
								return;

							}
						}
					}
					finally
					{
						// This finally block also runs after the catch blocks, including those
						// that return; when no stream has been opened, a further popup is shown
						// and the S0 view is restored.
						if ( userPhotoFileStream == null )
						{
							Popup.popup( activity, TITLE_PICK_RETRIEVE_ERROR, MSG_PICK_RETRIEVE_ERROR );

							state = KeepsakeActivity.State.S0_NEED_PHOTO;
							postPopulateState();
						}
						System.gc();
					}
				}

				break;

			default:
				break;
		}

		DLog.v( "Keepsake", "User Photo Memory:" );
		// Logs memory after every result, whichever case ran.
		BitmapUtils.memoryCheck( userPhoto );
	}

	@SuppressLint( "NewApi" )
	public static String getPathKitKat( Context context, Uri uri )
	{

		// DocumentProvider
		if ( DocumentsContract.isDocumentUri( context, uri ) )
		{
			// ExternalStorageProvider
			if ( isExternalStorageDocument( uri ) )
			{
				final String docId = DocumentsContract.getDocumentId( uri );
				// External storage document ids have the form volume:relative-path; for example
				// primary:DCIM/a.jpg becomes the external storage directory plus /DCIM/a.jpg.
				// Other volumes fall through to the final return of null.
				final String[] split = docId.split( ":" );
				final String type = split[ 0 ];

				if ( "primary".equalsIgnoreCase( type ) )
				{
					return Environment.getExternalStorageDirectory() + "/" + split[ 1 ];
				}

				// TODO handle non-primary volumes
			}
			// DownloadsProvider
			else if ( isDownloadsDocument( uri ) )
			{

				final String id = DocumentsContract.getDocumentId( uri );
				final Uri contentUri;
				try
				{
					// Downloads document ids must parse as a long; otherwise the method returns
					// null.
					contentUri = ContentUris.withAppendedId(
							Uri.parse( "content://downloads/public_downloads" ), Long.valueOf( id ) );
				}
				catch ( NumberFormatException e )
				{
					return null;
				}

				return getDataColumn( context, contentUri, null, null );
			}
			// MediaProvider
			else if ( isMediaDocument( uri ) )
			{
				final String docId = DocumentsContract.getDocumentId( uri );
				// Media document ids have the form type:row-id; for example image:42 queries the
				// images table with _id=42. Types other than image, video or audio leave
				// contentUri null.
				final String[] split = docId.split( ":" );
				final String type = split[ 0 ];

				Uri contentUri = null;
				if ( "image".equals( type ) )
				{
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				else if ( "video".equals( type ) )
				{
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				else if ( "audio".equals( type ) )
				{
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				final String selection = "_id=?";
				final String[] selectionArgs = new String[]{ split[ 1 ] };

				return getDataColumn( context, contentUri, selection, selectionArgs );
			}
		}
		// MediaStore (and general)
		else if ( "content".equalsIgnoreCase( uri.getScheme() ) )
		{
			// Plain content URIs are queried directly for the _data column.
			return getDataColumn( context, uri, null, null );
		}
		// File
		else if ( "file".equalsIgnoreCase( uri.getScheme() ) )
		{
			return uri.getPath();
		}

		return null;
	}

	/**
	 * Returns the _data value of the first matching row, or null when the query returns no cursor
	 * or no rows; the cursor is closed in every case.
	 */
	public static String getDataColumn( Context context, Uri uri, String selection, String[] selectionArgs )
	{

		Cursor cursor = null;
		final String column = "_data";
		final String[] projection = { column };

		try
		{
			cursor = context.getContentResolver().query( uri, projection, selection, selectionArgs,
					null );
			if ( cursor != null && cursor.moveToFirst() )
			{
				final int column_index = cursor.getColumnIndexOrThrow( column );
				return cursor.getString( column_index );
			}
		}
		finally
		{
			if ( cursor != null )
			{
				cursor.close();
			}
		}
		return null;
	}

	public static boolean isExternalStorageDocument( Uri uri )
	{
		// These three checks compare the URI authority exactly with the provider's authority
		// string.
		return "com.android.externalstorage.documents".equals( uri.getAuthority() );
	}

	public static boolean isDownloadsDocument( Uri uri )
	{
		return "com.android.providers.downloads.documents".equals( uri.getAuthority() );
	}

	public static boolean isMediaDocument( Uri uri )
	{
		return "com.android.providers.media.documents".equals( uri.getAuthority() );
	}

	private void showSpinner()
	{
		// Requires the host to be a YinzMenuActivity; the call does nothing when the fragment is
		// detached.
		YinzMenuActivity activity = ( YinzMenuActivity ) getActivity();

		if ( activity != null )
		{
			activity.showSpinner();
		}
	}

	private void hideSpinner()
	{
		YinzMenuActivity activity = ( YinzMenuActivity ) getActivity();

		if ( activity != null )
		{
			activity.hideSpinner();
		}
	}
}
