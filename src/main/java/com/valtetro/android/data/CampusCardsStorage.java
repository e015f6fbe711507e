/*
 * Keeps campus card records in a local SQLite database. Each card row is keyed by card and user
 * and holds the masked number, an encrypted blob and a university id. Icons are stored once per
 * university and shared by all cards of that university. Every public static method either calls
 * initInstance first, which lazily builds the single shared helper, or delegates to one that does.
 * Reads go through a view that left-joins each card to its university's icon and come back as
 * CampusCardDataWrapper objects. storeCampusCardData rewrites an icon only when its hash changes,
 * and removeCampusCard deletes a card and then any icon no card still refers to.
 */
package com.valtetro.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class CampusCardsStorage {

    private static final String TAG = "CampusCardStorage";

    private static final String CAMPUS_CARD_DATA_PREFIX = "com.valtetro.android.data.CARD_DATA";
    private static final String CAMPUS_CARD_UNIVERSITY_ID_PREFIX = "com.valtetro.android.data.CARD_UNIVERSITY_ID";
    private static final String CAMPUS_CARD_ICON_PREFIX = "com.valtetro.android.data.CARD_ICON";
    private static final String CARD_IDS_PREFIX = "com.valtetro.android.data.CARD_IDS";

    private static final String CAMPUS_CARDS_STORAGE_NAME = "com.valtetro.android.data.CAMPUS_CARDS";

    /**
     * Shared by all the static methods; created on the first initInstance call and kept for the
     * life of the process.
     */
    private static CampusCardsStorage currentInstance;

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both passed the outer test from each creating a helper. getWritableDatabase
     * opens the database at once, so onCreate runs on first use and the tables and view exist
     * before any query.
     */
    private static void initInstance(final Context context){
        if(currentInstance == null){
            synchronized (CampusCardsStorage.class){
                if(currentInstance == null){
                    currentInstance = new CampusCardsStorage(context);
                    //noinspection ResultOfMethodCallIgnored
                    currentInstance.databaseHelper.getWritableDatabase();
                }
            }
        }
    }

    private final CampusCardsDatabaseHelper databaseHelper;

    private CampusCardsStorage(final Context context){
        // The helper is built from the application context, so the static instance keeps no
        // reference to the caller's Context.
        this.databaseHelper = new CampusCardsDatabaseHelper(context.getApplicationContext());
    }

    /**
     * Returns every card stored for userId, each with its icon bytes from the view, or an empty
     * set when there are none. Null and empty ids are rejected before the database is touched. The
     * wrapper keeps Object identity for equals, so the set holds one entry per row. The table's
     * primary key allows at most one row per masked number for a user.
     */
    public static Set<CampusCardDataWrapper> getCampusCardIdsForUser(@NonNull final Context context,
                                                                     @NonNull final String userId){
        if(userId == null){
            throw new NullPointerException("User id cannot be null");
        }else if(TextUtils.isEmpty(userId)){
            throw new IllegalArgumentException("User id cannot be empty");
        }
        initInstance(context);
        final Cursor cardsDataCursor = currentInstance.databaseHelper.getReadableDatabase()
                .query(CampusCardsDatabaseHelper.CampusCardsDataView.VIEW_NAME,
                        CampusCardsDatabaseHelper.CampusCardsDataView.ALL_COLUMNS,
                        CampusCardsDatabaseHelper.CampusCardsDataView.USER_ID + " = ?", new String[]{userId},
                        null, null, null);
        final Set<CampusCardDataWrapper> cardUserPairs = new HashSet<>();
        // The cursor is closed in finally even if reading a column throws; when moveToFirst
        // returns false the set stays empty.
        if(cardsDataCursor != null){
            try{
                if(cardsDataCursor.moveToFirst()){
                    do{
                        final CampusCardDataWrapper card = new CampusCardDataWrapper();
                        card.cardId = cardsDataCursor.getString(CampusCardsDatabaseHelper.CampusCardsDataView.MASKED_NUMBER_COLUMN_INDEX);
                        card.universityId = cardsDataCursor.getLong(CampusCardsDatabaseHelper.CampusCardsDataView.UNIVERSITY_ID_COLUMN_INDEX);
                        card.encodedCardData = cardsDataCursor.getBlob(CampusCardsDatabaseHelper.CampusCardsDataView.ENCRYPTED_DATA_COLUMN_INDEX);
                        // The icon column is NULL when no icon row exists for the card's
                        // university, because the view uses a left outer join.
                        card.iconData = cardsDataCursor.getBlob(CampusCardsDatabaseHelper.CampusCardsDataView.ICON_CONTENT_COLUMN_INDEX);
                        card.userId = cardsDataCursor.getString(CampusCardsDatabaseHelper.CampusCardsDataView.USER_ID_COLUMN_INDEX);
                        cardUserPairs.add(card);
                    }while(cardsDataCursor.moveToNext());
                }
            }finally {
                cardsDataCursor.close();
            }
        }

        return cardUserPairs;
    }

    /**
     * Builds a lookup key from userId and cardId and delegates to the wrapper overload; only
     * cardId is checked for null or empty here.
     */
    public static CampusCardDataWrapper readCampusCardDataForId(@NonNull final Context context,
                                                                @NonNull final String userId,
                                                                @NonNull final String cardId){
        if(cardId == null){
            throw new NullPointerException("Campus card id cannot be null");
        }else if(TextUtils.isEmpty(cardId)){
            throw new IllegalArgumentException("Campus card id cannot be empty");
        }
        final CampusCardDataWrapper card = new CampusCardDataWrapper();
        card.cardId = cardId;
        card.userId = userId;
        return readCampusCardDataForId(context, card);
    }

    /**
     * Looks up one card by masked number and user id. Returns a new wrapper filled from the view,
     * not the one passed in, or null when no row matches. Under the composite primary key at most
     * one row can match, so only the first row is read.
     */
    public static CampusCardDataWrapper readCampusCardDataForId(@NonNull final Context context,
                                                                @NonNull final CampusCardDataWrapper card){
        if(card == null){
            throw new NullPointerException("Campus card wrapper cannot be null");
        }
        initInstance(context);
        final Cursor dataCursor = currentInstance.databaseHelper.getReadableDatabase()
                .query(CampusCardsDatabaseHelper.CampusCardsDataView.VIEW_NAME,
                        CampusCardsDatabaseHelper.CampusCardsDataView.ALL_COLUMNS,
                        CampusCardsDatabaseHelper.CampusCardsDataView.MASKED_NUMBER + " = ?" + " AND " + CampusCardsDatabaseHelper.CampusCardsDataView.USER_ID + " = ?",
                        new String[]{card.cardId, card.userId},
                        null, null, null);
        if(dataCursor != null){
            try{
                if(dataCursor.moveToFirst()){
                    final CampusCardDataWrapper result = new CampusCardDataWrapper();
                    result.cardId = dataCursor.getString(CampusCardsDatabaseHelper.CampusCardsDataView.MASKED_NUMBER_COLUMN_INDEX);
                    result.universityId = dataCursor.getLong(CampusCardsDatabaseHelper.CampusCardsDataView.UNIVERSITY_ID_COLUMN_INDEX);
                    result.encodedCardData = dataCursor.getBlob(CampusCardsDatabaseHelper.CampusCardsDataView.ENCRYPTED_DATA_COLUMN_INDEX);
                    result.iconData = dataCursor.getBlob(CampusCardsDatabaseHelper.CampusCardsDataView.ICON_CONTENT_COLUMN_INDEX);
                    result.userId = dataCursor.getString(CampusCardsDatabaseHelper.CampusCardsDataView.USER_ID_COLUMN_INDEX);
                    return result;
                }
            }finally {
                dataCursor.close();
            }
        }
        return null;
    }


    /**
     * Upserts a card, then brings the university icon in line. The table's primary key is
     * (masked_number, user_id) with replace on conflict, so storing the same card for the same
     * user again overwrites its blob and university id. Only encryptedData is checked for null.
     */
    public static void storeCampusCardData(@NonNull final Context context, @NonNull final String userId, @NonNull final String cardId,
                                           final long universityId, @NonNull final byte[] encryptedData, @NonNull final byte[] iconContent){
        if(encryptedData == null){
            throw new NullPointerException("Campus card data cannot be null");
        }
        initInstance(context);
        final SQLiteDatabase database = currentInstance.databaseHelper.getWritableDatabase();
        final ContentValues cardContentValues = new ContentValues();
        cardContentValues.put(CampusCardsDatabaseHelper.CampusCardsTableColumns.MASKED_NUMBER, cardId);
        cardContentValues.put(CampusCardsDatabaseHelper.CampusCardsTableColumns.USER_ID, userId);
        cardContentValues.put(CampusCardsDatabaseHelper.CampusCardsTableColumns.UNIVERSITY_ID, universityId);
        cardContentValues.put(CampusCardsDatabaseHelper.CampusCardsTableColumns.ENCRYPTED_DATA, encryptedData);
        //noinspection ResultOfMethodCallIgnored
        database.insertWithOnConflict(CampusCardsDatabaseHelper.CampusCardsTableColumns.TABLE_NAME, null,
                cardContentValues, SQLiteDatabase.CONFLICT_REPLACE);
        // Icons are compared by Arrays.hashCode alone: for content {1, 2} the hash is 31 * (31 * 1
        // + 1) + 2 = 994. A null icon hashes to 0.
        final int dataHash = Arrays.hashCode(iconContent);
        // Three outcomes. With no icon row yet, the icon is inserted. A row with the same hash is
        // left alone. A row with a different hash is updated in place.
        boolean writeData = true, updateExisting = false;
        final Cursor iconCursor = database.query(CampusCardsDatabaseHelper.UniversityIconsColumns.TABLE_NAME,
                new String[]{CampusCardsDatabaseHelper.UniversityIconsColumns.ICON_CONTENT_HASH},
                CampusCardsDatabaseHelper.UniversityIconsColumns.UNIVERSITY_ID + " = ?",
                new String[]{Long.toString(universityId)}, null, null, null);
        if(iconCursor != null){
            try{
                if(iconCursor.moveToFirst()){
                    if(dataHash == iconCursor.getInt(0)){
                        writeData = false;
                    }else{
                        updateExisting = true;
                    }
                }
            }finally{
                iconCursor.close();
            }
        }
        if(writeData){
            final ContentValues iconValues = new ContentValues();
            iconValues.put(CampusCardsDatabaseHelper.UniversityIconsColumns.ICON_CONTENT, iconContent);
            iconValues.put(CampusCardsDatabaseHelper.UniversityIconsColumns.ICON_CONTENT_HASH, dataHash);
            if(updateExisting){
                // simple update
                database.update(CampusCardsDatabaseHelper.UniversityIconsColumns.TABLE_NAME, iconValues,
                        CampusCardsDatabaseHelper.UniversityIconsColumns.UNIVERSITY_ID + " = ?",
                        new String[]{Long.toString(universityId)});
            }else{
                // insert new
                iconValues.put(CampusCardsDatabaseHelper.UniversityIconsColumns.UNIVERSITY_ID, universityId);
                // UNIVERSITY_ID is added only on the insert path; the update path matches the row
                // by it in the WHERE clause instead.
                database.insert(CampusCardsDatabaseHelper.UniversityIconsColumns.TABLE_NAME, null, iconValues);
            }
        }
    }

    /**
     * Takes userId and cardId from the wrapper; the masked number is validated in the overload
     * below.
     */
    public static void removeCampusCard(@NonNull final Context context, @NonNull final CampusCardDataWrapper card){
        removeCampusCard(context, card.userId, card.cardId);
    }

    /**
     * Deletes the card matching both userId and maskedNumber, then sweeps the icons table, so a
     * university's icon goes away with its last card. Removing a card that is not stored changes
     * nothing except running the sweep.
     */
    public static void removeCampusCard(@NonNull final Context context, @NonNull final String userId, @NonNull final String maskedNumber){
        if(maskedNumber == null){
            throw new NullPointerException("Campus card id cannot be null");
        }else if(TextUtils.isEmpty(maskedNumber)){
            throw new IllegalArgumentException("Campus card id cannot be empty");
        }
        initInstance(context);
        final SQLiteDatabase database = currentInstance.databaseHelper.getWritableDatabase();
        //noinspection ResultOfMethodCallIgnored
        database.delete(CampusCardsDatabaseHelper.CampusCardsTableColumns.TABLE_NAME,
                CampusCardsDatabaseHelper.CampusCardsTableColumns.USER_ID + " = ? AND " + CampusCardsDatabaseHelper.CampusCardsTableColumns.MASKED_NUMBER + " = ?",
                new String[]{userId, maskedNumber});

        // drop icons no longer referenced by any card
        //noinspection ResultOfMethodCallIgnored
        database.delete(CampusCardsDatabaseHelper.UniversityIconsColumns.TABLE_NAME,
                CampusCardsDatabaseHelper.UniversityIconsColumns.UNIVERSITY_ID + " NOT IN " +
                        "(SELECT DISTINCT " + CampusCardsDatabaseHelper.UniversityIconsColumns.UNIVERSITY_ID + " FROM " + CampusCardsDatabaseHelper.CampusCardsTableColumns.TABLE_NAME + ")",
                null);
    }

    /**
     * Returns the passed wrapper unchanged when it already holds icon bytes. Otherwise it re-reads
     * the whole card by card id and user id, which yields a new wrapper, or null if the card is no
     * longer stored. A card whose university has no icon is re-read on every call, since its
     * iconData stays null.
     */
    public static CampusCardDataWrapper readCampusCardIcon(@NonNull final Context context,
                                                           @NonNull final CampusCardDataWrapper card){
        if(card == null){
            throw new NullPointerException("Campus card id cannot be null");
        }
        if(card.iconData != null){
            return card;
        }
        return readCampusCardDataForId(context, card);
    }

    /**
     * Read-only snapshot of one view row; the private constructor means only this class fills it,
     * and it does not override equals or hashCode.
     */
    public static final class CampusCardDataWrapper implements Comparable<CampusCardDataWrapper>{
        private String cardId;
        private long universityId;
        private String userId;
        private byte[] encodedCardData;
        private byte[] iconData;

        private CampusCardDataWrapper(){}

        public String getCardId(){
            return cardId;
        }

        public byte[] getEncodedCardData(){
            return encodedCardData;
        }

        public byte[] getIconData(){
            return iconData;
        }

        public long getUniversityId(){
            return universityId;
        }

        @Override
        public int compareTo(final CampusCardDataWrapper another){
            // Orders by the masked number string. A null argument makes the method return 1, so
            // this card sorts after the null.
            return another != null ? cardId.compareTo(another.cardId) : 1;
        }

        public String getUserId(){
            return userId;
        }
    }

    /**
     * Owns the schema: the cards table, the per-university icons table and the view that joins
     * them.
     */
    private static final class CampusCardsDatabaseHelper extends SQLiteOpenHelper{

        private static final String CAMPUS_CARDS_DATABASE_NAME = "CampusCards";
        /**
         * onUpgrade is empty. Raising this number would therefore open existing databases without
         * changing their tables, because onCreate runs only for a new database.
         */
        private static final int CAMPUS_CARDS_DATABASE_VERION = 1;

        private CampusCardsDatabaseHelper(final Context context){
            super(context, CAMPUS_CARDS_DATABASE_NAME, null, CAMPUS_CARDS_DATABASE_VERION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db){
            // The composite key with ON CONFLICT REPLACE makes a second row for the same masked
            // number and user replace the first, matching the CONFLICT_REPLACE used on insert.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + CampusCardsTableColumns.TABLE_NAME + "(" +
                    CampusCardsTableColumns.MASKED_NUMBER + " TEXT NOT NULL, " +
                    CampusCardsTableColumns.ENCRYPTED_DATA + " BLOB, " +
                    CampusCardsTableColumns.UNIVERSITY_ID + " INTEGER, " +
                    CampusCardsTableColumns.USER_ID + " TEXT NOT NULL, " +
                    "PRIMARY KEY (" + CampusCardsTableColumns.MASKED_NUMBER + ", " + CampusCardsTableColumns.USER_ID + " ) ON CONFLICT REPLACE " +
                    ");");

            // UNIQUE on university_id allows one icon row per university, which
            // storeCampusCardData relies on when it reads only the first matching hash.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + UniversityIconsColumns.TABLE_NAME + "(" +
                    UniversityIconsColumns.UNIVERSITY_ID + " INTEGER UNIQUE, " +
                    UniversityIconsColumns.ICON_CONTENT + " BLOB, " +
                    UniversityIconsColumns.ICON_CONTENT_HASH + " INTEGER" +
                    ");");

            // Uses a left outer join, so cards with no icon row still appear with a NULL content
            // column; the view's columns keep the table column names.
            db.execSQL("CREATE VIEW IF NOT EXISTS " + CampusCardsDataView.VIEW_NAME + " AS " +
                    "SELECT " +
                    CampusCardsTableColumns.TABLE_NAME + "." + CampusCardsTableColumns.MASKED_NUMBER + " AS " + CampusCardsDataView.MASKED_NUMBER + ", " + // selecting data
                    CampusCardsTableColumns.TABLE_NAME + "." + CampusCardsTableColumns.ENCRYPTED_DATA + " AS " + CampusCardsDataView.ENCRYPTED_DATA + ", " +
                    CampusCardsTableColumns.TABLE_NAME + "." + CampusCardsTableColumns.UNIVERSITY_ID + " AS " + CampusCardsDataView.UNIVERSITY_ID + ", " +
                    CampusCardsTableColumns.TABLE_NAME + "." + CampusCardsTableColumns.USER_ID + " AS " + CampusCardsDataView.USER_ID + ", " +
                    UniversityIconsColumns.TABLE_NAME + "." + UniversityIconsColumns.ICON_CONTENT + " AS " + CampusCardsDataView.ICON_CONTENT + " " +
                    "FROM " + CampusCardsTableColumns.TABLE_NAME + " LEFT OUTER JOIN " + UniversityIconsColumns.TABLE_NAME + " " +
                    "ON " + CampusCardsTableColumns.TABLE_NAME + "." + CampusCardsTableColumns.UNIVERSITY_ID + " = " + UniversityIconsColumns.TABLE_NAME + "." + UniversityIconsColumns.UNIVERSITY_ID + ";");

        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion){

        }

        private interface CampusCardsTableColumns{

            String TABLE_NAME = "campus_cards";
            String MASKED_NUMBER = "masked_number";
            String UNIVERSITY_ID = "university_id";
            String USER_ID = "user_id";
            String ENCRYPTED_DATA = "encrypted_data";

        }

        private interface UniversityIconsColumns{

            String TABLE_NAME = "university_icons";
            String UNIVERSITY_ID = "university_id";
            String ICON_CONTENT = "content";
            String ICON_CONTENT_HASH = "hash"; // used for checking if different

        }

        private interface CampusCardsDataView{

            String MASKED_NUMBER = "masked_number";
            String UNIVERSITY_ID = "university_id";
            String ENCRYPTED_DATA = "encrypted_data";
            String USER_ID = "user_id";
            String ICON_CONTENT = "content";

            String VIEW_NAME = "campus_cards_view";
            String[] ALL_COLUMNS = new String[]{
                    MASKED_NUMBER, // 0 -> masked_number
                    ENCRYPTED_DATA, // 1 -> encrypted_data
                    UNIVERSITY_ID, // 2 -> university_id
                    USER_ID, // 3 -> user_id
                    ICON_CONTENT // 4 -> content
            };

            /**
             * These indexes must match the order of ALL_COLUMNS, since every query here passes
             * ALL_COLUMNS as the projection and reads columns by position.
             */
            int MASKED_NUMBER_COLUMN_INDEX = 0;
            int ENCRYPTED_DATA_COLUMN_INDEX = 1;
            int UNIVERSITY_ID_COLUMN_INDEX = 2;
            int USER_ID_COLUMN_INDEX = 3;
            int ICON_CONTENT_COLUMN_INDEX = 4;

        }

    }

}
