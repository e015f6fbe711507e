/*
 * Writes one Serializable object, using Java serialization, to a named file in the app's files
 * directory. Each write replaces any earlier copy.
 */
package com.dranotix.presencesdk.login;

import android.content.Context;

import com.dranotix.presencesdk.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializes the latest copy of an SDK object into a file of the app's private files.
 */
class TmxLoginSdkDataStore<T extends Serializable> {
    private final Context context;

    TmxLoginSdkDataStore(Context context) {
        this.context = context;
    }

    /**
     * On any IOException it logs and returns false. The stream is closed in every case, and a
     * failed write may leave a partial file.
     */
    boolean storeLatestDataToLocalFile(T data, String fileName) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)))) {
            out.writeObject(data);
            return true;
        } catch (IOException e) {
            Log.e("TmxLoginSdkDataStore", "Failed to store " + fileName + ": " + e.getMessage());
            return false;
        }
    }
}
