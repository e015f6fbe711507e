package com.valtetro.android.managers.cache;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Provides an interface to an on-disk cache of text-based data items.
 *
 * The cache is stored in a dedicated folder that is created
 * as a child of the folder supplied during the init() method.
 *
 * The purpose of this class is to be able to retrieve items
 * of text-based data rapidly. It allows for the creation,
 * update, and deletion of original-source data items
 * using plain text.
 *
 *
 * @param <T> a class implementing the ITextCachable interface.
 */
public class TextDiskCache<T extends ITextCachable>
        implements ITextCache<T> {
    
    /**
     * Shared by every caller; each getInstance call overwrites it with the folder from the context
     * passed in.
     */
    private static String cacheFolderLocation;
    
    private static String cacheSubfolderName = "appTechCache";
    
    private static String cachedItemFileExtension = "tmp";
    
    //#region Singleton properties & methods
    
    @SuppressWarnings("rawtypes")
    private static TextDiskCache theInstance;
    
    @SuppressWarnings("unchecked")
    public static TextDiskCache getInstance(final Context appContext) {
        // init runs on every call, so the folder path and mkdirs are redone each time, and a null
        // context falls back to the current directory.
        init(appContext != null ?
                appContext.getCacheDir().getAbsolutePath() : "."
        );
    
        // init already throws on an empty path, so this check only matters if init changes.
        if (cacheFolderLocation == null ||
                cacheFolderLocation.length() < 1 ) {
            throw new IllegalArgumentException(
                    "The init method must be called at least once " +
                            "before the instances can be accessed"
            );
        }
        
        // Lazy creation is not synchronized; concurrent first calls may create more than one
        // instance.
        if (theInstance == null) {
            theInstance = new TextDiskCache();
        }
        
        return theInstance;
    }
    
    private TextDiskCache() {
        // default constructor
    }
    
    /**
     * The returned value is always true; failures surface as an exception or a failed later read
     * or write.
     */
    private static boolean init(final String folderLocation) {
        if (folderLocation == null || folderLocation.length() < 1) {
            throw new IllegalArgumentException(
                    "Param 'item' must not be null or empty"
            );
        }
        
        cacheFolderLocation =
                folderLocation + File.separator + cacheSubfolderName;
        
        // make sure the cache directory has been created,
        // if not, create it
        File cacheFolderFile = new File(cacheFolderLocation);
        // The mkdirs result is ignored; it also returns false when the folder already exists.
        cacheFolderFile.mkdirs();
        // if there's an issue, any cache attempt will be unsuccessful
        // and we'll see the failure at that point
        
        return true;
    }
    
    //#endregion Singleton properties & methods
    
    //#region ITextCache implementation
    
    /**
     * Gets text-based data of the passed item from the cache if it
     * exists and populates the passed item with that data.
     *
     * If no data exists in the cache that uses this item's unique key,
     * the passed item is populated with an empty string and the method
     * returns false.
     *
     * If none, one, or many exceptions occur during the attempt to get the
     * data the result will be silent back to the caller, which will only
     * receive a true/false result (with the implication that if the call
     * returns false there was no stored text for this object
     *
     * @param item An object implementing ITextCachable
     *             which contains the unique identifier for the item
     *             whose data we wish to retrieve (or create, if none
     *             exists yet.
     * @return true if successful, false otherwise
     */
    @Override
    public boolean getItemData(final T item) {
        if (item == null) {
            throw new IllegalArgumentException(
                    "Param 'item' must not be null"
            );
        }
        
        boolean cachedItemFound = false;
        final String itemUniqueKey = item.getUniqueKey();
        // An empty or null key gives a null file name, making the path end in "null".
        final String cachedItemFileName =
                createFileNameFromKey(itemUniqueKey);
        final String cachedItemFileLocation =
                cacheFolderLocation + File.separator + cachedItemFileName;
        final File cachedItemFile = new File(cachedItemFileLocation);
        // An existing file whose read fails still counts as found; the item then receives null
        // from loadText.
        if (cachedItemFile.exists()) {
            cachedItemFound = true;
            final String cachedItemData =
                    loadText(cachedItemFileLocation);
    
            // The result of loadFromText is ignored, so a parse failure still returns true.
            item.loadFromText(cachedItemData);
        }
        else {
            // Items are always loaded, with an empty string when nothing is cached.
            item.loadFromText("");
        }
        return cachedItemFound;
    }
    
    /**
     * Iterate the list of items in the cache and (attempt to) remove them.
     *
     * No guarantee of success for removing any individual file.
     */
    @Override
    public void purge() {
        if (cacheFolderLocation == null) {
            return;
        }
        
        final File cacheFolder = new File(cacheFolderLocation);
        if (!cacheFolder.exists()) {
            return;
        }
        
        // list returns null if the folder cannot be read.
        final String[] theFiles = cacheFolder.list();
        if (theFiles == null) {
            return;
        }
        
        final String cacheFolderLocation = cacheFolder.getAbsolutePath();
        
        for (String theFile : theFiles) {
            try {
                final File fileToDelete = new File(cacheFolderLocation + File.separator + theFile);
                // Only plain files are deleted; subfolders and their contents stay.
                if (fileToDelete.exists() && fileToDelete.isFile()) {
                    fileToDelete.delete();
                }
            }
            catch(Exception sysEx) {
                // ignore
            }
        }
    }
    
    /**
     * Puts the data contained in the passed item into a cache.
     *
     * @param item An object implementing ITextCachable
     *             which contains the unique identifier for the item
     *             whose data we wish to store in the cache (either as
     *             a new cache item or overwriting an existing cache item)
     * @return true if successful, false otherwise
     */
    @Override
    public boolean putItemData(final T item) {
        if (item == null) {
            throw new IllegalArgumentException(
                    "Param 'item' must not be null"
            );
        }
        
        boolean result = false;
        
        final String cachedItemData = item.getDataAsText();
        // Empty data is never written, so an item with no data cannot be cached and any older file
        // for it stays.
        if (cachedItemData == null || cachedItemData.length() <= 0) {
            return result;
        }
    
        final String itemUniqueKey = item.getUniqueKey();
        final String cachedItemFileName =
                createFileNameFromKey(itemUniqueKey);
        final String cachedItemFileLocation =
                cacheFolderLocation + File.separator + cachedItemFileName;
    
        // An existing file for the same key is overwritten.
        result =
                saveText(cachedItemFileLocation, cachedItemData);
        
        return result;
    }
    
    /**
     * Attempts to remove the item from the cache but will not
     * report if it was successful.
     *
     * @param item An object implementing ITextCachable
     *             which contains the unique identifier for the item
     *             whose data we wish to remove from the cache.
     */
    @Override
    public void removeItemData(final T item) {
        if (item == null) {
            throw new IllegalArgumentException(
                    "Param 'item' must not be null"
            );
        }
        
        final String itemUniqueKey = item.getUniqueKey();
        final String cachedItemFileName =
                createFileNameFromKey(itemUniqueKey);
        final String cachedItemFileLocation =
                cacheFolderLocation + File.separator + cachedItemFileName;
    
        final File cachedItemFile = new File(cachedItemFileLocation);
        // The null check never fails because new always returns an object.
        if (cachedItemFile != null &&
                cachedItemFile.exists() &&
                !cachedItemFile.isDirectory()) {
            cachedItemFile.delete();
        }
    }
    
    //#endregion ITextCache implementation
    
    //#region utility methods
    
    private String createFileNameFromKey(final String key) {
        if (key == null || key.length() < 1) {
            return null;
        }
        // Example: key "abc" becomes "abc.tmp". The key is not escaped, so separator characters in
        // it make nested paths.
        return key + "." + cachedItemFileExtension;
    }
    
    private String loadText(final String fileLocation) {
        String result = null;
    
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileLocation);
            FileChannel fc = fis.getChannel();
            // Maps the whole file; files larger than Integer.MAX_VALUE bytes make map throw and
            // the result is null.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            // Reads with the platform default charset; FileWriter in saveText uses the same
            // default, so both sides match only on the same platform.
            result = Charset.defaultCharset().decode(bb).toString();
        }
        catch (Exception e) {
            result = null;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    // nothing left to be done
                }
            }
        }
        
        return result;
    }
    
    private boolean saveText(final String fileLocation, final String source) {
        boolean saved = true;
        final File destinationFile = new File(fileLocation);
        Writer bufferedWriter = null;
        try {
            // FileWriter truncates an existing file before writing.
            bufferedWriter = new BufferedWriter(new FileWriter(destinationFile));
            bufferedWriter.write(source);
        }
        catch (IOException e) {
            saved = false;
        }
        finally {
            if (bufferedWriter != null) {
                try {
                    // Closing flushes the buffer; a failure here is swallowed, so a partial write
                    // can still report success.
                    bufferedWriter.close();
                }
                catch (IOException e) {
                    // nothing left to be done
                }
            }
        }
        return saved;
    }
    
    //#endregion utility methods
    
    
}
