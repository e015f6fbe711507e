package com.belravel.common.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FileSystemUtils {
	/** Create a file Uri for saving an image or video */
	public static Uri getOutputMediaFileUri(Context context, String media_folder, String file_name){
		// The authority is the application package name plus ".fileprovider" and must match the
		// provider declared for this app.
		File mediaFile = FileSystemUtils.getOutputMediaFile(context, media_folder, file_name);
		if (mediaFile == null){
			return null;
		}
		return FileProvider.getUriForFile(
				context,
				context.getApplicationContext().getPackageName() + ".fileprovider",
				mediaFile);
	}

	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(Context context, String media_folder, String file_name){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), media_folder);

		// The file itself is not created here; only its parent directory is.
		File mediaFile = new File(mediaStorageDir, file_name);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
			// Returns null when the directory cannot be created, so callers, including
			// getOutputMediaFileUri, must handle a null File.
			if (!mediaStorageDir.mkdirs()){
				return null;
			}
		}

		return mediaFile;
	}
	
	public static Uri getApplicationFileDirectoryUri(Context context, String folder) {
		return Uri.fromFile(getApplicationFileDirectory(context, folder));
    }
	
    /** Returns the app's private directory with the given name, creating it if needed */
    public static File getApplicationFileDirectory(Context context, String folder){
        File mediaStorageDir = context.getDir(folder, Context.MODE_PRIVATE);
        return mediaStorageDir;
    }
	
	/**
	 * Reads a whole file into memory in 2048-byte blocks; returns null when the file cannot
	 * be opened or read.
	 */
	public static byte[] bytesFromFile(String file_path){
		File file = new File(file_path);
		FileInputStream fin;
		try {
			fin = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
        
        
        ArrayList<byte[]> blocks = new ArrayList<byte[]>();
        ArrayList<Integer> block_lengths = new ArrayList<Integer>();
        int total_bytes = 0;
        int bytes_read = 0;
        
        do{
        	try{
        		int block_size = 2048;
    	        byte[] buf = new byte[block_size];
    			// A fresh buffer per read is needed because each block is kept; a short read
    			// records its real length so unused tail bytes are skipped when copying.
    			bytes_read = fin.read(buf);
    			if (bytes_read >= 0){
    				block_lengths.add(bytes_read);
    				total_bytes += bytes_read;
    				blocks.add(buf);
    			}
    			
        	}
        	catch (IOException e){
        		// An IOException ends the read; the stream is closed and null is returned.
        		e.printStackTrace();
        		closeQuietly(fin);
        		return null;
        	}
        }
        while (bytes_read >= 0);
        closeQuietly(fin);
        
        // Example: 5000 bytes read as 2048 + 2048 + 904 gives three blocks copied in order into a
        // 5000-byte array.
        byte[] bytes = new byte[total_bytes];

        int byte_index = 0;
        for (int block_index = 0 ; block_index < blocks.size() ; block_index++){
        	int block_length = block_lengths.get(block_index);
        	byte[] block = blocks.get(block_index);
        	
        	for (int block_byte_index = 0 ; byte_index < total_bytes && block_byte_index < block_length ; block_byte_index++, byte_index++){
        		bytes[byte_index] = block[block_byte_index];
        	}
        }
        
        return bytes;
	}

	private static void closeQuietly(FileInputStream fin){
		try {
			fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
