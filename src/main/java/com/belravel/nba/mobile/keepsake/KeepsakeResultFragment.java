/*
 * Runs the first keepsake screen: it loads the keepsakes on offer, lets the user start a new one,
 * and shows the finished image with save and share buttons. A DataLoader fetches the list, and
 * loadWithNode turns the Keepsake nodes into objects. populate tells the activity whether exactly
 * one exists and enables the create button. Create goes straight to the user's photo for a single
 * keepsake and otherwise asks the activity for the pick screen. The finished file's path comes
 * back through onResult, which stores it in resultPath and redraws through showResult; showResult
 * does nothing until the view exists.
 */
package com.belravel.nba.mobile.keepsake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.util.MediaFileScanner;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * First screen of the keepsake feature: loads the keepsakes on offer, starts making one (through
 * the pick screen, or straight to the photo when there is only one), and shows the finished
 * keepsake with save and share.
 */
public class KeepsakeResultFragment extends LoadingFragment implements View.OnClickListener
{
    /**
     * The loader callbacks receive this id as loaderId; this screen has only this one loader.
     */
    private static final int LOADER_KEEPSAKES = 1;

    private DataLoader keepsakeLoader;
    private ArrayList<Keepsake> keepsakes;
    private View rootView;
    private ImageView resultImage;
    private View createButton;
    private View saveButton;
    private View shareButton;
    private String resultPath;

    public static KeepsakeResultFragment newInstance()
    {
        return new KeepsakeResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.keepsake_result_fragment, container, false);
        resultImage = (ImageView) rootView.findViewById(R.id.keepsake_result_image);
        createButton = rootView.findViewById(R.id.keepsake_create_button);
        saveButton = rootView.findViewById(R.id.keepsake_save_button);
        shareButton = rootView.findViewById(R.id.keepsake_share_button);
        createButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        showResult();
        return rootView;
    }

    @Override
    protected void initLoaders()
    {
        // loadRequired reports a load as needed only while no list has been parsed yet.
        keepsakeLoader = new DataLoader(LOADER_KEEPSAKES, this) {
            @Override
            protected int getLoadingPath() {
                return R.string.LOADING_PATH_KEEPSAKE;
            }

            @Override
            protected boolean loadRequired() {
                return keepsakes == null;
            }
        };
    }

    @Override
    protected void dispatchLoaders()
    {
        super.dispatchLoaders();
        keepsakeLoader.dispatchLoad(true);
    }

    @Override
    public boolean isLoading()
    {
        return keepsakeLoader.isLoading();
    }

    @Override
    protected void loadWithNode(int loaderId, Node n)
    {
        // The list is built apart and assigned at the end, so if a Keepsake constructor throws,
        // keepsakes stays null and a load still counts as required. A feed with no Keepsake nodes
        // gives an empty list instead, which leaves create disabled.
        ArrayList<Keepsake> list = new ArrayList<Keepsake>();
        for (Node k : n.getChildrenWithName("Keepsake"))
            list.add(new Keepsake(k));
        keepsakes = list;
    }

    @Override
    protected void populate(int loaderId)
    {
        super.populate(loaderId);
        // The activity hears true only for exactly one keepsake; an empty list gives false, as
        // several do.
        KeepsakeActivity activity = (KeepsakeActivity) getActivity();
        if (activity != null && keepsakes != null)
            activity.setSingleKeepsake(keepsakes.size() == 1);
        // createButton is null until onCreateView runs; an empty or unloaded list keeps creating
        // disabled.
        if (createButton != null)
            createButton.setEnabled(keepsakes != null && !keepsakes.isEmpty());
    }

    @Override
    public void onClick(View v)
    {
        KeepsakeActivity activity = (KeepsakeActivity) getActivity();
        if (activity == null)
            return;
        if (v == createButton && keepsakes != null && !keepsakes.isEmpty())
        {
            // With one keepsake the pick screen is skipped. For example, a feed of 1 calls
            // getUserPhoto with keepsakes.get(0), while a feed of 3 opens the pick screen with all
            // three.
            if (keepsakes.size() == 1)
            {
                KeepsakePickFragment.getUserPhoto(activity, keepsakes.get(0));
            }
            else
            {
                Bundle args = new Bundle();
                // ArrayList is Serializable, so the whole list fits into putSerializable as it is.
                args.putSerializable(KeepsakePickFragment.ARG_KEEPSAKE_DATA, keepsakes);
                activity.requestFragmentForResult(KeepsakeActivity.REQUEST_PICK_KEEPSAKE, args);
            }
        }
        else if (v == saveButton && resultPath != null)
        {
            // save and share both need resultPath, so before a finished keepsake exists these taps
            // do nothing; showResult also hides those buttons then.
            save(activity);
        }
        else if (v == shareButton && resultPath != null)
        {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            // The image is shared as a file Uri built directly from resultPath.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(resultPath)));
            activity.startActivityForResult(Intent.createChooser(share, getString(R.string.keepsake_share_title)), KeepsakeActivity.TWEET_COMPOSER_REQUEST_CODE);
        }
    }

    /** The finished keepsake (RESULT_OK from the editor) is shown; a failed one is reported. */
    protected void onResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code, including the share chooser's, are ignored here.
        if (requestCode != KeepsakeActivity.REQUEST_PICK_KEEPSAKE && requestCode != KeepsakeActivity.REQUEST_EDIT_KEEPSAKE)
            return;
        // RESULT_OK with no data intent falls through to the branch below and shows the error
        // popup; only RESULT_CANCELED stays silent.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            // If the extra is missing, resultPath becomes null and showResult hides save and
            // share.
            resultPath = data.getStringExtra(KeepsakeEditFragment.ARG_KEEPSAKE_FILE_URI);
            showResult();
        }
        else if (resultCode != Activity.RESULT_CANCELED && getActivity() != null)
        {
            Popup.popup(getActivity(), "Unable to Create Keepsake", "There was a problem creating the keepsake.  Please try again.");
        }
    }

    private void showResult()
    {
        if (rootView == null)
            return;
        // The path counts as a result only while the file still exists, so a deleted file hides
        // save and share instead of leaving them usable.
        boolean hasResult = resultPath != null && new File(resultPath).isFile();
        // If decoding fails, decodeFile returns null and the image area is left empty.
        resultImage.setImageBitmap(hasResult ? BitmapFactory.decodeFile(resultPath) : null);
        saveButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(hasResult ? View.VISIBLE : View.GONE);
    }

    /** Copies the keepsake into the device's pictures and has the media scanner index it. */
    private void save(Activity activity)
    {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond time in the name gives each save its own file, so earlier saves are not
        // overwritten.
        File target = new File(dir, "keepsake_" + System.currentTimeMillis() + ".jpg");
        try
        {
            // If the folder cannot be created, opening the output below throws IOException and the
            // failure popup is shown.
            dir.mkdirs();
            InputStream in = new FileInputStream(resultPath);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                // Copies in 8 KB blocks until read returns -1 at the end of the file.
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            } finally {
                in.close();
                out.close();
            }
            // Scanning adds the new file to the media index, so gallery apps can find it.
            new MediaFileScanner(activity, target).scanFile();
            Popup.popup(activity, "Keepsake Saved", "The keepsake was saved to your pictures.");
        }
        catch (IOException e)
        {
            Popup.popup(activity, "Unable to Save Keepsake", "There was a problem saving the keepsake.  Please try again.");
        }
    }
}
