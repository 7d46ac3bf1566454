/*
 * Stores and reads the app's local SQLite data through one shared adapter: received messages and
 * their attachments, submission infos with their meta info, folder tree and initial items, and
 * locally captured bills with their photographed pages. Callers get the singleton with getInstance
 * or initDBAdapter and must have open() run before any other method, because every query goes
 * through mDb, which open fills from a lazily built DatabaseHelper. Server-encrypted content is
 * first unwrapped with an RSA-decrypted session key and AES, then re-encrypted with the app's
 * Crypto instance before it is written, and the fetch methods decrypt it again on the way out.
 * Rows are linked by plain id columns (correlation ids, message IDs, parent row ids), so create
 * methods insert parents first and pass the new _id down, delete methods remove children before
 * parents, and fetch methods rebuild nested objects with one query per level.
 */
package com.ibm.de.ish.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.ibm.de.ish.app.R;
import com.ibm.de.ish.app.activity.Bill;
import com.ibm.de.ish.app.activity.RegistrierungActivity3;
import com.ibm.de.ish.app.bo.Page;
import com.ibm.de.ish.app.crypto.Crypto;
import com.ibm.de.ish.app.messageobjects.Attachment;
import com.ibm.de.ish.app.messageobjects.Brief;
import com.ibm.de.ish.app.messageobjects.EncryptedKey;
import com.ibm.de.ish.app.messageobjects.Folder;
import com.ibm.de.ish.app.messageobjects.InitialItem;
import com.ibm.de.ish.app.messageobjects.InitialItemPage;
import com.ibm.de.ish.app.messageobjects.Item;
import com.ibm.de.ish.app.messageobjects.Message;
import com.ibm.de.ish.app.messageobjects.MetaInfo;
import com.ibm.de.ish.app.messageobjects.PageResponse;
import com.ibm.de.ish.app.messageobjects.SessionKeyHelper;
import com.ibm.de.ish.app.messageobjects.SubmissionInfo;
import com.ibm.de.ish.app.messageobjects.SupportingDocument;

import ish.de.ibm.com.bluepostboxsdk.security.KeysHandler;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityCore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Only one instance exists per process: the constructor is private and getInstance caches it in
 * mDbAdapterInstance, while the helper and its open database are shared through mDbHelperInstance.
 */
public class DbAdapter {

	/**
	 * App-local cipher obtained once in the constructor, used to encrypt text before it is stored
	 * and to decrypt it when rows are read back; several methods fetch their own reference through
	 * Crypto.getInstance(mCtx) instead.
	 */
	private Crypto crypto;
	
	/**
	 * Column names of the bills table; each value must match a column in
	 * DATABASE_CREATE_BILL_TABLE exactly, because the constants serve both as ContentValues keys
	 * and as the case labels in updateBillItem.
	 */
	public static final String KEY_BILL_ITEM_ID = "billItemId";

	public static final String KEY_BILL_BATCH_ID = "billBatchId";
	public static final String KEY_BILL_TITLE = "billTitle";
	public static final String KEY_BILL_SENT_TS = "billSentTs";
	public static final String KEY_BILL_PARENT_BILL_ID = "parentBillID";
	/**
	 * Column names of the pages table; that table also reuses KEY_INV_ITEMID and
	 * KEY_INV_CORRELATIONID, and its corrID column holds the batch id that deletePage and
	 * fetchAllPagesInBatch match on.
	 */
	public static final String KEY_BILL_READY_FOR_UPLOAD = "readyForUpload";
	public static final String KEY_BILL_PAGE_SENT_TO_SERVER = "pageSentToServer";
	public static final String KEY_BILL_SENT_DATE = "sentDate";
	public static final String KEY_BILL_SEND_REQUESTED = "sendRequested";
	public static final String KEY_BILL_RECEIVE_DATE = "receiveDate";

	public static final String KEY_BILL_BARCODE_NUMBER = "billBarcodeNumber";
	public static final String KEY_BILL_BARCODE_NUMBER_TYPE = "billBarcodeNumberType";
	/**
	 * photoPath is the per-page column of the pages table, while billPhotoPaths is a column of the
	 * bills table written only by updateBillPhotoPath; the two are stored separately.
	 */
	public static final String KEY_BILL_PHOTO_PATH = "photoPath";
	public static final String KEY_BILL_PHOTO_PATHS = "billPhotoPaths";
	public static final String KEY_BILL_PHOTO_TAKEN = "billPhotoTaken";
	public static final String KEY_BILL_PHOTO_TAKEN_NOT_CONFIRMED = "billPhotoTakenNotConfirmed";
	public static final String KEY_BILL_PHOTO_TAKEN_SENT = "billPhotoTakenSent";
	public static final String KEY_BILL_EA_BARCODE_TAKEN = "billEaBarcodeTaken";
	public static final String KEY_BILL_EP_BARCODE_TAKEN = "billEpBarcodeTaken";
	public static final String KEY_BILL_EA_VALUE = "billBarcodeEaValue";
	public static final String KEY_BILL_EP_VALUE = "billBarcodeEpValue";
	public static final String KEY_BILL_BARCODE_NOT_CONFIRMED = "billBarcodeNotConfirmed";
	public static final String KEY_BILL_BARCODE_SENT = "billBarcodeSent";
	/**
	 * Blob column of bills that updateBillEncryptedKey fills with key bytes already encrypted by
	 * the local Crypto.
	 */
	public static final String ENCRYPTED_KEY = "encryptedKey";

	/**
	 * The only data column of inv_response; it holds the whole server response text, which
	 * deleteInvoiceResponseByCorrId searches by substring.
	 */
	public static final String KEY_INV_RESPONSE = "responseFromServer";

	public static final String KEY_INV_ITEMID = "itemID";
	public static final String KEY_INV_CORRELATIONID = "corrID";
	

	/**
	 * Primary key column of every table here; each is declared integer primary key autoincrement,
	 * so SQLite never reuses a row id after its row is deleted.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String TABLE_MESSAGES2 = "messages2";

	private static final String TAG = "DbAdapter";

	/**
	 * File name SQLiteOpenHelper uses for the database in the app's private database directory.
	 */
	public static final String DATABASE_NAME = "ISHdata";
	private static final String DATABASE_TABLE_MESSAGES = "messages";
	private static final String DATABASE_TABLE_BILLS = "bills";
	private static final String DATABASE_TABLE_INVOICES = "invoices";
	private static final String DATABASE_TABLE_INV_RESPONSE = "inv_response";
	/**
	 * Schema version passed to SQLiteOpenHelper; a device holding a lower version runs onUpgrade,
	 * whose only branch handles versions below 5, so raising this number without a new branch
	 * there would change the stored version without altering any table.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Database creation sql statements
	 */

	private static final String DATABASE_CREATE_MSG2_TABLE = "create table "
			+ TABLE_MESSAGES2
			+ " ( _id integer primary key autoincrement, subject text, shortMsg text, detailMsg text, highImportance boolean, type integer, contextIdentifierType integer, contextIdentifier text, encrypted boolean, ID integer, sentTS timestamp, batchTS timestamp, addressType integer, read boolean, address text, encryptedKey text, initializationVector text);";

	/**
	 * bills holds one row per captured bill; barcode number, EA and EP values are stored encrypted
	 * by createBillItem and updateBillItem, the flag columns hold integers, and billSentTs is
	 * plain text.
	 */
	private static final String DATABASE_CREATE_BILL_TABLE = "create table "
			+ DATABASE_TABLE_BILLS
			+ " ( _id integer primary key autoincrement, billItemId text, billBatchId text, billTitle text, billBarcodeNumber text, billBarcodeNumberType integer, billPhotoTaken integer, billPhotoTakenNotConfirmed integer, billPhotoTakenSent integer, billEaBarcodeTaken integer, billEpBarcodeTaken integer, billBarcodeEaValue text, billBarcodeEpValue text, billSentTs text, billBarcodeNotConfirmed integer, billPhotoPaths text, encryptedKey blob, billBarcodeSent integer);";

	/*
	 * Invoice response table
	 */
	private static final String DATABASE_CREATE_MOBILE_INVOICE_RESPONSE_TABLE = "create table "
			+ DATABASE_TABLE_INV_RESPONSE
			+ " ( _id integer primary key autoincrement, responseFromServer text );";

	/******************* database structure *************/
	private static final String DATABASE_CREATE_ATTACHMENT_TABLE = "create table attachment ( _id integer primary key autoincrement, contentType text, fileName text, content blob, address  text,contentId text);";
	/**
	 * Each create statement is also the source of its table's name: code elsewhere takes split("
	 * ")[2], so "create table submissionInfo ( ..." splits into create, table, submissionInfo and
	 * index 2 is the name; the text before the name must keep single spaces for this to hold.
	 */
	private static final String DATABASE_CREATE_SUBMISSION_INFO_TABLE = "create table submissionInfo ( _id integer primary key autoincrement, batchCorrelationID text, batchTS text , timestamp_field timestamp);";
	/**
	 * metainfo rows belong to a submission through batchCorrelationID; description and value hold
	 * locally encrypted text, and encrypted and hidden hold 1 or 0 written from Java booleans.
	 */
	private static final String DATABASE_CREATE_METAINFO_TABLE = "create table metainfo ( _id integer primary key autoincrement, encrypted boolean, description text, key text, importance integer, referenceType integer, value text, sequenceNo integer, type integer, hidden boolean, reference text, batchCorrelationID text);";
	/**
	 * Folder tree: folder rows are keyed by batchCorrelationID, supportingDocument rows by
	 * parentFolderId (a folder _id), and item and page_response rows by parentSupportingDocumentId
	 * (a supportingDocument _id).
	 */
	private static final String DATABASE_CREATE_FOLDER_TABLE = "create table folder ( _id integer primary key autoincrement, name text, encrypted boolean, ID text, sequenceNo integer, batchCorrelationID text);";
	private static final String DATABASE_CREATE_SUPPORTING_DOCUMENT = "create table supportingDocument ( _id integer primary key autoincrement, ID text, name text, sequenceNo integer, parentFolderId integer);";
	private static final String DATABASE_CREATE_ITEM_TABLE = "create table item ( _id integer primary key autoincrement, itemID text, sequenceNo integer, parentSupportingDocumentId integer);";
	private static final String DATABASE_CREATE_PAGE_RESPONSE_TABLE = "create table page_response ( _id integer primary key autoincrement, ID text, partID text, sequenceNo integer, parentSupportingDocumentId integer);";
	/**
	 * pages holds the photographed pages of a bill, linked by parentBillID to a bills _id
	 * (declared text, filtered with an unquoted number), with sentDate and receiveDate read back
	 * as longs.
	 */
	private static final String DATABASE_CREATE_PAGES_TABLE = "create table pages ( _id integer primary key autoincrement, parentBillID text, itemID text, readyForUpload integer, pageSentToServer integer, corrID text, photoPath text, sentDate timestamp, sendRequested integer, receiveDate timestamp);";

	/*********** InitialItem ******************************/
	private static final String DATABASE_CREATE_INITIAL_ITEM = "create table initialItem ( _id integer primary key autoincrement, sendDate text ,batchCorrelationID text, type integer, itemID text, docNoOfParts integer, docNoOfStreams integer, docInfoType integer );";
	/**
	 * initialItemPage rows point at an initialItem _id through parentInitialItemId, and the
	 * foreign key clause declares cascading deletes from initialItem.
	 */
	private static final String DATABASE_CREATE_INITIAL_ITEM_PAGE = "create table initialItemPage (_id integer primary key autoincrement, partID text, parentInitialItemId integer, FOREIGN KEY( parentInitialItemId) REFERENCES initialItem(_id) ON DELETE CASCADE)";

	/**
	 * Drop statements for the tables of schema versions below 5, run only from onUpgrade after the
	 * current tables have been created.
	 */
	private static final String DROP_MESSAGES_TABLE = "drop table " + DATABASE_TABLE_MESSAGES;
	private static final String DROP_INVOICES_TABLE = "drop table " + DATABASE_TABLE_INVOICES;

	/**
	 * Writable database handle set by open(); it stays null until then, so every query method
	 * assumes open() ran first, and updateMessageRead is the only one that checks for null.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Application context given by getInstance; used to build the helper and to reach Crypto,
	 * string resources and KeysHandler.
	 */
	private Context mCtx = null;

	/**
	 * Process-wide singletons: the adapter is created once by getInstance and the helper once by
	 * open(), so every caller shares one database connection.
	 */
	private static DbAdapter mDbAdapterInstance = null;
	private static DatabaseHelper mDbHelperInstance = null;

	/**
	 * Preferences store assigned by the DatabaseHelper constructor, not by the adapter; it is null
	 * until open() first builds the helper, and onUpgrade writes a flag into it.
	 */
	SharedPreferences sharedPreferences;

	/**
	 * Inner, non-static helper so that its constructor can reach the enclosing adapter's
	 * sharedPreferences; SQLiteOpenHelper calls onCreate or onUpgrade the first time
	 * getWritableDatabase opens the file.
	 */
	public class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// The preferences are fetched here, before any database open, because onUpgrade needs
			// them while getWritableDatabase is still running inside open().
			sharedPreferences = context.getSharedPreferences("DataStore", Context.MODE_PRIVATE);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh install builds the whole version-5 schema directly; the messages and
			// invoices tables of older versions are never created on this path.
			db.execSQL(DATABASE_CREATE_MSG2_TABLE);
			db.execSQL(DATABASE_CREATE_BILL_TABLE);
			db.execSQL(DATABASE_CREATE_MOBILE_INVOICE_RESPONSE_TABLE);
			db.execSQL(DATABASE_CREATE_ATTACHMENT_TABLE);
			db.execSQL(DATABASE_CREATE_SUBMISSION_INFO_TABLE);
			db.execSQL(DATABASE_CREATE_METAINFO_TABLE);
			db.execSQL(DATABASE_CREATE_FOLDER_TABLE);
			db.execSQL(DATABASE_CREATE_SUPPORTING_DOCUMENT);
			db.execSQL(DATABASE_CREATE_ITEM_TABLE);
			db.execSQL(DATABASE_CREATE_PAGE_RESPONSE_TABLE);
			db.execSQL(DATABASE_CREATE_PAGES_TABLE);
			db.execSQL(DATABASE_CREATE_INITIAL_ITEM);
			db.execSQL(DATABASE_CREATE_INITIAL_ITEM_PAGE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// For any stored version below 5 the upgrade creates the full current schema and then
			// drops the old messages and invoices tables; rows of those old tables are not copied
			// into the new ones, and a stored version of 5 or more changes no table.
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will alter the DB but trying to conserve the data");
				// commit() writes synchronously, so the CLICKED_ENTER_APP flag is set to true on
				// disk before the schema work begins, on every upgrade regardless of the old
				// version.
				sharedPreferences.edit().putBoolean(RegistrierungActivity3.CLICKED_ENTER_APP, true).commit();

				if (oldVersion < 5) {
					db.execSQL(DATABASE_CREATE_MSG2_TABLE);
					db.execSQL(DATABASE_CREATE_BILL_TABLE);
					db.execSQL(DATABASE_CREATE_MOBILE_INVOICE_RESPONSE_TABLE);
					db.execSQL(DATABASE_CREATE_ATTACHMENT_TABLE);
					db.execSQL(DATABASE_CREATE_SUBMISSION_INFO_TABLE);
					db.execSQL(DATABASE_CREATE_METAINFO_TABLE);
					db.execSQL(DATABASE_CREATE_FOLDER_TABLE);
					db.execSQL(DATABASE_CREATE_SUPPORTING_DOCUMENT);
					db.execSQL(DATABASE_CREATE_ITEM_TABLE);
					db.execSQL(DATABASE_CREATE_PAGE_RESPONSE_TABLE);
					db.execSQL(DATABASE_CREATE_PAGES_TABLE);
					db.execSQL(DATABASE_CREATE_INITIAL_ITEM);
					db.execSQL(DATABASE_CREATE_INITIAL_ITEM_PAGE);
					
					// The drops run after the creates and inside their own try, so a missing old
					// table, which makes drop table throw, does not abort the upgrade; the
					// invoices drop is attempted only if the messages drop succeeded.
					try {
						db.execSQL(DROP_MESSAGES_TABLE);
						db.execSQL(DROP_INVOICES_TABLE);
					} catch (Exception e) {

					}

				}
			
			
		}

		/**
		 * Runs arbitrary SQL text on the writable database and returns two cursors: index 0 holds
		 * the result rows and stays null when the query yields no rows or fails, index 1 is a
		 * one-column cursor (column "mesage") with a single row holding "Success" or the exception
		 * message. Example: a select with three hits gives [cursor on row 0, {"Success"}], a
		 * syntax error gives [null, {error text}].
		 */
		public ArrayList<Cursor> getData(String Query) {
			// get writable database
			SQLiteDatabase sqlDB = this.getWritableDatabase();
			String[] columns = new String[] { "mesage" };
			// an array list of cursor to save two cursors one has results from
			// the query
			// other cursor stores error message if any errors are triggered
			ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
			MatrixCursor Cursor2 = new MatrixCursor(columns);
			// Both slots are filled with null first because ArrayList.set only works on indices
			// that already exist.
			alc.add(null);
			alc.add(null);

			try {
				String maxQuery = Query;
				// execute the query results will be save in Cursor c
				Cursor c = sqlDB.rawQuery(maxQuery, null);

				// add value to cursor2
				Cursor2.addRow(new Object[] { "Success" });

				alc.set(1, Cursor2);
				// A query with zero rows leaves slot 0 null rather than holding an empty cursor,
				// so callers must test it for null before reading results.
				if (null != c && c.getCount() > 0) {

					alc.set(0, c);
					c.moveToFirst();
				}
				return alc;
			} catch (SQLException sqlEx) {
				Log.d("printing exception", sqlEx.getMessage());
				// if any exceptions are triggered save the error message to
				// cursor an return the arraylist
				Cursor2.addRow(new Object[] { "" + sqlEx.getMessage() });
				alc.set(1, Cursor2);
				return alc;
			} catch (Exception ex) {

				Log.d("printing exception", ex.getMessage());

				// if any exceptions are triggered save the error message to
				// cursor an return the arraylist
				Cursor2.addRow(new Object[] { "" + ex.getMessage() });
				alc.set(1, Cursor2);
				return alc;
			}

		}
	}

	/**
	 * Create a page with the provided information
	 * 
	 * @param page
	 * @return rowId or -1 if failed
	 */
	public long createPage(Page page) {
		// Inserts one pages row from the Page fields, with the two booleans stored as 1 or 0;
		// SQLiteDatabase.insert reports a failed insert as -1 instead of throwing.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_BILL_PARENT_BILL_ID, page.getParentBillId());
		initialValues.put(KEY_BILL_SENT_DATE, page.getSentDate());
		initialValues.put(KEY_INV_CORRELATIONID, page.getCorrId());
		initialValues.put(KEY_INV_ITEMID, page.getItemId());
		initialValues.put(KEY_BILL_SEND_REQUESTED, page.getSentDate());
		initialValues.put(KEY_BILL_RECEIVE_DATE, page.getReceiveDate());
		initialValues.put(KEY_BILL_READY_FOR_UPLOAD, page.isReadyForUpload() ? 1 : 0);
		initialValues.put(KEY_BILL_PAGE_SENT_TO_SERVER, page.isPageSentToServer() ? 1 : 0);
		initialValues.put(KEY_BILL_PHOTO_PATH, page.getPhotoPath());
		return mDb.insert("pages", null, initialValues);
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	private DbAdapter(Context ctx) {

		// getInstance always passes the application context, so the adapter never holds on to an
		// activity; the Crypto instance is fetched once here and reused by most methods.
		this.mCtx = ctx;
		crypto = Crypto.getInstance(ctx);
	}

	public static DbAdapter getInstance(Context ctx) {

		// Lazy creation without locking: the first caller's context builds the instance and later
		// calls ignore their argument.
		if (null == mDbAdapterInstance) {

			mDbAdapterInstance = new DbAdapter(ctx.getApplicationContext());
		}
		return mDbAdapterInstance;
	}

	/**
	 * This method returns the DbAdapter and opens its connection to the data
	 * base. If that fails it logs an error message.
	 * 
	 * @param context
	 *            Our application context.
	 * @return the DbAdapter, or null if it couldn't be created
	 */
	public static DbAdapter initDBAdapter(Context context) {

		// Exceptions are logged with the resource text and swallowed; the adapter reference is
		// assigned before open() runs, so it is returned even when opening throws, and null comes
		// back only if getInstance itself fails.
		DbAdapter dbAdapter = null;
		try {
			dbAdapter = DbAdapter.getInstance(context);
			dbAdapter.open();
		} catch (Exception e) {
			String msg = context.getResources().getString(R.string.database_unknown_error);
			Log.d(TAG, msg);
		}
		return dbAdapter;
	}

	public DbAdapter open() throws SQLException {

		// The helper is built only once; SQLiteOpenHelper hands back its already open database on
		// later getWritableDatabase calls, so repeated open() calls keep mDb on the same handle.
		if (mDbHelperInstance == null) {

			mDbHelperInstance = new DatabaseHelper(mCtx);
		}
		this.mDb = mDbHelperInstance.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the shared helper's database for every user of the singleton; mDb keeps its old
	 * reference, so open() must run again before further queries.
	 */
	public void close() {
		mDbHelperInstance.close();
	}

	// #########################################
	// # Native Invoices Table
	// #########################################

	/**
	 * Create an invoice response
	 * 
	 * @param responseFromServer
	 * @return rowId or -1 if failed
	 */
	public long createInvoiceResponse(String responseFromServer) {
		// Stores one raw response string in inv_response; the table has no correlation id column,
		// so later lookups search inside this text.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_INV_RESPONSE, responseFromServer);
		return mDb.insert(DATABASE_TABLE_INV_RESPONSE, null, initialValues);
	}

	/**
	 * Delete the invoice responses containing the given correlation ID
	 * 
	 * @param correlationId
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteInvoiceResponseByCorrId(String correlationId) {

		// Matches by substring with LIKE '%id%': an id "42" also removes rows whose response
		// contains "142" or "420", any % or _ inside the id acts as a wildcard, and SQLite's LIKE
		// ignores ASCII case. Returns true when at least one row went.
		return mDb.delete(DATABASE_TABLE_INV_RESPONSE, KEY_INV_RESPONSE + " LIKE ?",
				new String[] { "%" + correlationId + "%" }) > 0;
	}

	/**
	 * Return the list of all responses
	 * 
	 * @param responseFromServer
	 * @return all responses
	 */
	public ArrayList<String> getInvoiceResponses(String responseFromServer) {
		// Reads every inv_response row in no defined order and returns only the response text; the
		// distinct flag also covers _id, so no two rows are merged, and an empty table yields an
		// empty list.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_INV_RESPONSE, new String[] { KEY_ROWID, KEY_INV_RESPONSE }, null, null, null, null, null, null);

		ArrayList<String> values = new ArrayList<String>();

		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				String response = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INV_RESPONSE));
				values.add(response);
			} while (mCursor.moveToNext());
		}
		return values;
	}

	/**
	 * Adds one page_response row under the supportingDocument whose _id is given; an insertOrThrow
	 * failure is logged and reported as -1 instead of propagating.
	 */
	public long createFolderSupportingDocumentPage(PageResponse pageResponse, int parentSupportingDocumentID) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("ID", pageResponse.getID());
		initialValues.put("partID", pageResponse.getPartID());
		initialValues.put("sequenceNo", pageResponse.getSequenceNo());
		initialValues.put("parentSupportingDocumentId", parentSupportingDocumentID);
		long mCursor = -1;
		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_PAGE_RESPONSE_TABLE.split(" ")[2], null, initialValues);
		} catch (SQLException sqlEx) {
			Log.d("SQLEX", sqlEx + "");
		}

		return mCursor;

	}
	
/**
 * True when at least one initialItem row has this batchCorrelationID and itemID;
 * createMessageSubmissionInfo uses it to skip items already stored, and only the row count is
 * read.
 */
public boolean isInitialItemInDatabase(String batchID, String itemID)
	{
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_INITIAL_ITEM.split(" ")[2], new String[]{},"batchCorrelationID=? AND itemID=?" , new String[] { String.valueOf(batchID), String.valueOf(itemID) }, null, null, null, null);
		return mCursor.getCount() == 0 ? false : true;
	}

	/**
	 * Deletes initialItem rows matching both submission and item id; returns true if any row went.
	 */
	public boolean deleteInitialItem(String submissionID, String itemID) {
		return mDb.delete(DATABASE_CREATE_INITIAL_ITEM.split(" ")[2], "batchCorrelationID=? AND itemID=?", new String[] { submissionID, itemID }) > 0;
	}

	/**
	 * Loads every initialItem of a submission and, per item, runs a second query for its
	 * initialItemPage rows by the item's _id, so a submission with n items costs n+1 queries; an
	 * item without pages gets an empty list, never null.
	 */
	public ArrayList<InitialItem> fetchInitialItems(final String submissionID) {
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_INITIAL_ITEM.split(" ")[2], new String[] { "_id", "batchCorrelationID", "type", "docNoOfParts", "docNoOfStreams", "docInfoType", "sendDate", "itemID" },
				"batchCorrelationID = ?", new String[] { String.valueOf(submissionID) }, null, null, null, null);

		ArrayList<InitialItem> initialItems = new ArrayList<InitialItem>();

		if (mCursor.moveToFirst()) {
			do {
				InitialItem initialItem = new InitialItem();
				initialItem.setBatchCorrelationID(mCursor.getString(mCursor.getColumnIndex("batchCorrelationID")));
				initialItem.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
				initialItem.setDocInfoType(mCursor.getInt(mCursor.getColumnIndex("docInfoType")));
				initialItem.setDocNoOfParts(mCursor.getInt(mCursor.getColumnIndex("docNoOfParts")));
				initialItem.setDocNoOfStreams(mCursor.getInt(mCursor.getColumnIndex("docNoOfStreams")));
				initialItem.setItemID(mCursor.getString(mCursor.getColumnIndex("itemID")));
				initialItem.setRowID(mCursor.getInt(mCursor.getColumnIndex("_id")));
				initialItem.setSendDate(mCursor.getString(mCursor.getColumnIndex("sendDate")));

				// The parent id is concatenated as an int, so the filter reads for example
				// parentInitialItemId=7.
				Cursor mCursor1 = mDb.query(true, DATABASE_CREATE_INITIAL_ITEM_PAGE.split(" ")[2], new String[] { "partID" }, "parentInitialItemId=" + initialItem.getRowID(), null, null, null, null, null);
				Log.d("Cursor", mCursor1.getCount() + " ll " + initialItem.getRowID());
				ArrayList<InitialItemPage> initialItemPages = new ArrayList<InitialItemPage>();
				if (mCursor1.moveToFirst()) {
					do {
						InitialItemPage initialItemPage = new InitialItemPage();
						initialItemPage.setPartID(mCursor1.getString(mCursor1.getColumnIndex("partID")));
						initialItemPages.add(initialItemPage);
					} while (mCursor1.moveToNext());
				}
				initialItem.setInitialItemPages(initialItemPages);

				initialItems.add(initialItem);
			} while (mCursor.moveToNext());
		}

		return initialItems;
	}

	/**
	 * Inserts the initialItem first because its new _id is the parent id of every page row created
	 * next; sendDate is stored exactly as passed. Returns the item's _id, or -1 if its own insert
	 * throws, in which case no page rows are written; page insert failures are only logged inside
	 * createInitialItemPage and leave the result unchanged.
	 */
	public long createInitialItem(InitialItem initialItem, String batchCorrelationID, String sendDate) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("batchCorrelationID", batchCorrelationID);
		initialValues.put("type", initialItem.getType());
		initialValues.put("docNoOfParts", initialItem.getDocNoOfParts());
		initialValues.put("docNoOfStreams", initialItem.getDocNoOfStreams());
		initialValues.put("docInfoType", initialItem.getDocInfoType());
		initialValues.put("itemID", initialItem.getItemID());
		initialValues.put("sendDate", sendDate);

		long mCursor = -1;
		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_INITIAL_ITEM.split(" ")[2], null, initialValues);

			if (initialItem.getPartID() != null && initialItem.getPartID().size() > 0) {
				for (String initialPage : initialItem.getPartID()) {
					// The long row id is narrowed to int for the parent column, so ids above
					// Integer.MAX_VALUE would wrap to a different value.
					createInitialItemPage(initialPage, (int) mCursor);
				}
			}

		} catch (SQLException sqlEx) {

			Log.d("SQLEX INITIAL ITEM", sqlEx + " ");
			mCursor = -1;
		}

		return mCursor;

	}

	/**
	 * Adds one partID under the given initialItem _id; returns the new row id or -1 after logging
	 * a failure.
	 */
	public long createInitialItemPage(String partID, int initialItemId) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("parentInitialItemId", initialItemId);
		initialValues.put("partID", partID);
		long mCursor = -1;

		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_INITIAL_ITEM_PAGE.split(" ")[2], null, initialValues);
		} catch (SQLException sqlEx) {
			Log.d("SQL INITIAL PAGE", sqlEx + " ");
		}
		return mCursor;

	}

	/**
	 * Adds one item row under a supportingDocument _id; returns -1 after logging a failed insert.
	 */
	public long createFolderSupportingDocumentItem(Item item, int parentSupportingDocumentID) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("itemID", item.getItemID());
		initialValues.put("sequenceNo", item.getSequenceNo());
		initialValues.put("parentSupportingDocumentId", parentSupportingDocumentID);
		long mCursor = -1;
		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_ITEM_TABLE.split(" ")[2], null, initialValues);
		} catch (SQLException sqlEx) {
			Log.d("SQLEX", sqlEx + "");
		}

		return mCursor;

	}

	/**
	 * Stores the document with its name encrypted by the local Crypto, then, only when that insert
	 * produced a row, adds every Item and PageResponse with the new _id as their parent. The
	 * result is the document's _id even when some child inserts fail, and -1 only when the
	 * document insert itself throws.
	 */
	public long createFolderSupportingDocument(SupportingDocument supportingDocument, int parentFolderId) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("ID", supportingDocument.getID());
		// When reached through createMessageSubmissionInfo, the name has already been decrypted
		// from its server form if its folder was encrypted; here it is encrypted with the local
		// key, and fetchFolders decrypts it again.
		initialValues.put("name", crypto.stringEncrypt(supportingDocument.getName()));
		initialValues.put("sequenceNo", supportingDocument.getSequenceNo());
		initialValues.put("parentFolderId", parentFolderId);

		long mCursor = -1;

		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_SUPPORTING_DOCUMENT.split(" ")[2], null, initialValues);
			if (mCursor != -1) {

				if (supportingDocument.getItem() != null) {
					for (int i = 0; i < supportingDocument.getItem().size(); i++) {

						Item item = supportingDocument.getItem().get(i);

						createFolderSupportingDocumentItem(item, (int) mCursor);

					}
				}
				if (supportingDocument.getPage() != null) {
					for (int i = 0; i < supportingDocument.getPage().size(); i++) {

						PageResponse pageResponse = supportingDocument.getPage().get(i);

						createFolderSupportingDocumentPage(pageResponse, (int) mCursor);
					}
				}

			}
		} catch (SQLException sqlEx) {
			Log.d("SQLEX", sqlEx + "");
			mCursor = -1;
		}

		return mCursor;

	}

	/**
	 * Stores one folder of a submission with its name locally encrypted, then passes the folder's
	 * new _id to createFolderSupportingDocument for each supporting document. Returns the folder
	 * _id, or -1 when the folder insert throws; child failures leave it unchanged.
	 */
	public long createSubmissionInfoFolder(Folder folder, String batchCorrelationID) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("name", crypto.stringEncrypt(folder.getName()));
		initialValues.put("encrypted", folder.isEncrypted());
		initialValues.put("ID", folder.getID());
		initialValues.put("sequenceNo", folder.getSequenceNo());
		initialValues.put("batchCorrelationID", batchCorrelationID);

		long mCursor = -1;

		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_FOLDER_TABLE.split(" ")[2], null, initialValues);
			if (mCursor != -1) {

				if (folder.getSupportingDocument() != null) {
					for (int i = 0; i < folder.getSupportingDocument().size(); i++) {

						SupportingDocument supportingDocument = folder.getSupportingDocument().get(i);

						createFolderSupportingDocument(supportingDocument, (int) mCursor);

					}
				}

			}
		} catch (SQLException sqlEx) {
			Log.d("SQLEX", sqlEx + "");
			mCursor = -1;
		}

		return mCursor;

	}

	/**
	 * Removes locally stored data for one submission id by matching it against each table's
	 * linking column: messages2.address, submissionInfo.batchCorrelationID, bills.billBatchId,
	 * metainfo.batchCorrelationID, pages.corrID and the folder tree. The boolean results of the
	 * individual deletes are ignored, and attachment and initialItem rows are not deleted by this
	 * method.
	 */
	public void deleteSubmission(String archiveSubmissionID) {
		deleteMessage(archiveSubmissionID);
		deletesubmissionInfo(archiveSubmissionID);
		deleteBillByBatchID(archiveSubmissionID);
		deleteMetaInfo(archiveSubmissionID);
		deletePage(archiveSubmissionID);
		deleteSubmissionRestructuredData(archiveSubmissionID);
		
		
	}
	
	/**
	 * Deletes the type-2 messages grouped under one contextIdentifier, the grouping that
	 * fetchBriefs uses to form one Brief.
	 */
	public boolean deleteBrief(String contextIdentifier) {
		return mDb.delete(TABLE_MESSAGES2, "contextIdentifier=? AND contextIdentifierType = 2 ", new String[] { contextIdentifier }) > 0;
	}

	/**
	 * The parameter is matched against folder.batchCorrelationID. Deletes run leaf first,
	 * page_response and item, then supportingDocument, then folder, because the first three find
	 * their rows through subqueries on folder and supportingDocument and would match nothing once
	 * those parents were gone. Each step has its own try, so a failure is logged and the remaining
	 * steps still run.
	 */
	public void deleteSubmissionRestructuredData(String batchTS) {
		String DELETE_QUERY1 = "DELETE  FROM page_response WHERE parentSupportingDocumentId IN ( SELECT _id FROM supportingDocument WHERE parentFolderId IN (SELECT _id FROM folder WHERE batchCorrelationID = ?));";
		try {
			mDb.execSQL(DELETE_QUERY1, new Object[] { batchTS });
		} catch (SQLException sqlEx) {
			Log.d("SQLEX PAGE", sqlEx + "");
		}

		String DELETE_QUERY2 = "DELETE FROM item WHERE parentSupportingDocumentId IN ( SELECT _id FROM supportingDocument WHERE parentFolderId IN (SELECT _id FROM folder WHERE batchCorrelationID = ?));";
		try {
			mDb.execSQL(DELETE_QUERY2, new Object[] { batchTS });
		} catch (SQLException sqlEx) {
			Log.d("SQLEX ITEM", sqlEx + "");
		}

		String DELETE_QUERY3 = "DELETE FROM supportingDocument WHERE parentFolderId IN (SELECT _id FROM folder WHERE batchCorrelationID = ?);";
		try {
			mDb.execSQL(DELETE_QUERY3, new Object[] { batchTS });
		} catch (SQLException sqlEx) {
			Log.d("SQLEX SUPPORTDOCUMENT", sqlEx + "");
		}

		String DELETE_QUERY4 = "DELETE FROM folder WHERE batchCorrelationID = ?;";
		try {
			mDb.execSQL(DELETE_QUERY4, new Object[] { batchTS });
		} catch (SQLException sqlEx) {
			Log.d("SQLEX DELETE FOLDER", sqlEx + "");
		}

	}

	/**
	 * Deletes every page whose corrID equals the given batch id; returns true if any row went.
	 */
	public boolean deletePage(String batchTS) {
		return mDb.delete("pages", "corrID=?", new String[] { batchTS }) > 0;
	}

	/**
	 * Deletes every message whose address equals the given batch id; returns true if any row went.
	 */
	public boolean deleteMessage(String batchTS) {
		return mDb.delete("messages2", "address=?", new String[] { batchTS }) > 0;
	}

	/**
	 * Delete the submission info with the given batch correlation ID
	 * 
	 * @param batchTS
	 * @return true if deleted, false otherwise
	 */
	public boolean deletesubmissionInfo(String batchTS) {

		return mDb.delete("submissionInfo", "batchCorrelationID=?", new String[] { batchTS }) > 0;

	}

	/**
	 * Deletes all bills whose billBatchId equals the given id; the pages of those bills are
	 * removed separately by deletePage through their corrID.
	 */
	public boolean deleteBillByBatchID(String batchTS) {
		return mDb.delete(DATABASE_TABLE_BILLS, "billBatchId=?", new String[] { batchTS }) > 0;

	}

	/**
	 * Removes every metainfo row of a submission, including those with referenceType 8 that
	 * delateMetaInfoInsertFirst keeps.
	 */
	public boolean deleteMetaInfo(String batchTS) {
		return mDb.delete(DATABASE_CREATE_METAINFO_TABLE.split(" ")[2], "batchCorrelationID=?", new String[] { batchTS }) > 0;
	}

	/**
	 * Clears a submission's meta info before a fresh list is inserted but keeps rows whose
	 * referenceType is 8, so those survive a refresh by createMessageSubmissionInfo and sit
	 * alongside the newly inserted rows.
	 */
	public boolean delateMetaInfoInsertFirst(String batchTS) {
		return mDb.delete(DATABASE_CREATE_METAINFO_TABLE.split(" ")[2], "batchCorrelationID=? AND referenceType != 8 ", new String[] { batchTS }) > 0;
	}

	/**
	 * Stores one attachment including its content bytes; address holds the owning message's ID as
	 * text, which is how the fetch methods find attachments with "address = <ID>".
	 */
	public long createMessageAttachment(Attachment attachment, String address) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("fileName", attachment.getFileName());
		initialValues.put("content", attachment.getContentByte());
		initialValues.put("contentType", attachment.getContentType());
		initialValues.put("address", address);
		initialValues.put("contentId", attachment.getContentId());

		long mCursor = -1;

		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_ATTACHMENT_TABLE.split(" ")[2], null, initialValues);

		} catch (SQLException sqlEx) {
			Log.d("SQLEX", sqlEx + "");
		}

		return mCursor;

	}

	/**
	 * Stores one meta info row with description and value encrypted by the local Crypto and the
	 * booleans as 1 or 0; returns the row id or -1 after a logged insert failure.
	 * createMessageSubmissionInfo decrypts any server-side encryption before calling, so the text
	 * encrypted here is the readable form.
	 */
	public long createMetaInfo(MetaInfo metaInfo, String batch_corralation_ID) {
		Crypto mCrypto = Crypto.getInstance(mCtx);
		ContentValues initialValues = new ContentValues();
		initialValues.put("encrypted", metaInfo.isEncrypted());
		initialValues.put("description", mCrypto.stringEncrypt(metaInfo.getDescription()));
		initialValues.put("key", metaInfo.getKey());
		initialValues.put("importance", metaInfo.getImportance());
		initialValues.put("referenceType", metaInfo.getReferenceType());
		initialValues.put("value", mCrypto.stringEncrypt(metaInfo.getValue()));
		initialValues.put("sequenceNo", metaInfo.getSequenceNo());
		initialValues.put("type", metaInfo.getType());
		initialValues.put("hidden", metaInfo.isHidden());
		initialValues.put("reference", metaInfo.getReference());
		initialValues.put("batchCorrelationID", batch_corralation_ID);

		long mCursor = -1;

		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_METAINFO_TABLE.split(" ")[2], null, initialValues);

		} catch (SQLException sqlEx) {
			Log.d("SQLEX", sqlEx + "");
		}

		return mCursor;

	}

	/**
	 * Check whether a submission info with the given batch correlation ID and
	 * batch timestamp is stored
	 * 
	 * @param batchTs
	 * @return true if stored, false otherwise
	 */
	public boolean isSubmmissionInfoInDatabase(String batchTs, String timeStamp) {
		// Unlike getSubmissionInfoByBatchID, this requires both the correlation id and the batch
		// timestamp to match, so the same submission stored under another timestamp counts as
		// absent; only the row count is read.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_SUBMISSION_INFO_TABLE.split(" ")[2], new String[]{},"batchCorrelationID=? AND batchTS=?" , new String[] { String.valueOf(batchTs), String.valueOf(timeStamp) }, null, null, null, null);
		return mCursor.getCount() == 0 ? false : true;
	}
	
	/**
	 * Persists a submission info and everything it carries. Order: unwrap each encrypted session
	 * key, decrypt the server-encrypted meta info and folder texts in place on the passed objects,
	 * insert the submissionInfo row, replace the submission's meta info and folder tree, then add
	 * initial items not yet stored. Returns the submissionInfo _id, or -1 if an insert threw; a
	 * failed decryption is only logged, and that field is then stored as it arrived.
	 */
	public long createMessageSubmissionInfo(SubmissionInfo submissionInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("timestamp_field", submissionInfo.getTimestamp());
		initialValues.put("batchTS", submissionInfo.getBatchTS());
		initialValues.put("batchCorrelationID", submissionInfo.getBatchCorrelationID());
		
		
		// Session keys by EncryptedKey ID; meta info and folders refer to them through
		// getEncryptedKeyId, and an id without an entry leaves that object's texts undecrypted.
		Map<Integer, SessionKeyHelper> encryptedKeysMap = new HashMap<Integer, SessionKeyHelper>();
		
		if(submissionInfo.getEncryptedKeys() != null && submissionInfo.getEncryptedKeys().size() > 0){
			for (EncryptedKey encryptedKey : submissionInfo.getEncryptedKeys()) {
				SessionKeyHelper shelper = new SessionKeyHelper();
				// Each session key arrives RSA-encrypted and is unwrapped with the app private key
				// that KeysHandler returns for the identifier read from the string resource
				// R.string._IKNR.
				byte[] decryptedSessionKey = SecurityCore.getInstance().byteDecryptRSA(encryptedKey.getValue(), 
						KeysHandler.getInstance().getAppPrivateKey(mCtx.getString(R.string._IKNR)));
				shelper.setKey(decryptedSessionKey);
				
				// The IV is optional; without one the helper's IV is never set before it is passed
				// to Crypto.decryptAES.
				if(encryptedKey.getInitializationVector() != null) {
					shelper.setIv(Base64.decode(encryptedKey.getInitializationVector(), Base64.NO_WRAP));
				}
				
				encryptedKeysMap.put(encryptedKey.getID(), shelper);
			}
		}
		if(submissionInfo.getMetaInfo() != null){
			for (MetaInfo metaInfo : submissionInfo.getMetaInfo()) {
				// Only objects flagged encrypted are touched: each field is Base64-decoded,
				// AES-decrypted with the mapped key and IV and read as UTF-8, and the result
				// replaces the encrypted text on the same MetaInfo object.
				if(metaInfo.isEncrypted()){
					SessionKeyHelper sessionKeyHelper = encryptedKeysMap.get(metaInfo.getEncryptedKeyId());
					if(sessionKeyHelper != null){
						if(metaInfo.getValue() != null){
							try {
								metaInfo.setValue(new String(Crypto.decryptAES(Base64.decode(metaInfo.getValue(), Base64.NO_WRAP), 
										sessionKeyHelper.getKey(), sessionKeyHelper.getIv()),"utf-8"));
							} catch (Exception e) {
								Log.d("Encryption LOGS", "DEcrypt Error MetaInfo");
								e.printStackTrace();
							}
						}
						if(metaInfo.getDescription() != null){
							try {
								metaInfo.setDescription(new String(Crypto.decryptAES(Base64.decode(metaInfo.getDescription(), Base64.NO_WRAP), 
										sessionKeyHelper.getKey(), sessionKeyHelper.getIv()),"utf-8"));
							} catch (Exception e) {
								Log.d("Encryption LOGS", "DEcrypt Error MetaInfo");
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		if(submissionInfo.getRestructureInfo() != null && submissionInfo.getRestructureInfo().getFolder() != null){
			for (Folder folder : submissionInfo.getRestructureInfo().getFolder()) {
				// Folder names and the names of all the folder's supporting documents are
				// decrypted with the folder's session key; item and page data are left as
				// received.
				if(folder.isEncrypted()){
					SessionKeyHelper sessionKeyHelper = encryptedKeysMap.get(folder.getEncryptedKeyId());
					if(sessionKeyHelper != null){
						if(folder.getName() != null){
							try {
								folder.setName(new String(Crypto.decryptAES(Base64.decode(folder.getName(), Base64.NO_WRAP), 
										sessionKeyHelper.getKey(), sessionKeyHelper.getIv()),"utf-8"));
							} catch (Exception e) {
								Log.d("Encryption LOGS", "DEcrypt Error Folder");
								e.printStackTrace();
							}
						}
						if(folder.getSupportingDocument() != null){
							for (SupportingDocument supDoc : folder.getSupportingDocument()) {
								if(supDoc.getName() != null){
									try {
										supDoc.setName(new String(Crypto.decryptAES(Base64.decode(supDoc.getName(), Base64.NO_WRAP), 
												sessionKeyHelper.getKey(), sessionKeyHelper.getIv()),"utf-8"));
									} catch (Exception e) {
										Log.d("Encryption LOGS", "DEcrypt Error SupportingDocument");
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		}

		long mCursor = -1;

		try {
			mCursor = mDb.insertOrThrow(DATABASE_CREATE_SUBMISSION_INFO_TABLE.split(" ")[2], null, initialValues);
			if (mCursor != -1) {

				// Meta info is replaced only when the new list is non-empty: the old rows, except
				// referenceType 8, are deleted first and each entry is then inserted under the
				// submission's correlation id, so repeating the call with the same data does not
				// duplicate them; an empty or null list keeps the stored rows.
				if (submissionInfo.getMetaInfo() != null && submissionInfo.getMetaInfo().size() != 0) {
					
					delateMetaInfoInsertFirst(submissionInfo.getBatchCorrelationID());
					
					for (int i = 0; i < submissionInfo.getMetaInfo().size(); i++) {
						createMetaInfo(submissionInfo.getMetaInfo().get(i), submissionInfo.getBatchCorrelationID());
					}
				}

				// The folder tree is rebuilt from scratch: the stored tree for this correlation id
				// is deleted before the new folders are inserted, so only the latest restructure
				// info remains; with an empty folder list the delete loop never runs and the
				// stored tree is kept.
				if (submissionInfo.getRestructureInfo() != null && submissionInfo.getRestructureInfo().getFolder() != null) {
					ArrayList<Folder> folder = submissionInfo.getRestructureInfo().getFolder();
					for (int i = 0; i < folder.size(); i++) {
						deleteSubmissionRestructuredData(submissionInfo.getBatchCorrelationID());
					}

					for (int i = 0; i < folder.size(); i++) {
						createSubmissionInfoFolder(folder.get(i), submissionInfo.getBatchCorrelationID());
					}
				}

			}
			
			// Initial items are stored even outside the row-id check above, and only when
			// isInitialItemInDatabase finds no row with the same correlation id and itemID, so
			// each item is kept once per submission; the batch timestamp becomes its sendDate.
			if (null != submissionInfo.getInitialItems() && submissionInfo.getInitialItems().size() > 0) {
				for (InitialItem initialItem : submissionInfo.getInitialItems()) {
					if(!isInitialItemInDatabase(submissionInfo.getBatchCorrelationID(), initialItem.getItemID()))
					{
					createInitialItem(initialItem, submissionInfo.getBatchCorrelationID(), submissionInfo.getBatchTS());
					}
				}
			}
			
			
		} catch (SQLException sqlEx) {
			Log.d("SQLEX", sqlEx + "");
			mCursor = -1;
		}

		return mCursor;
	}

	/**
	 * Return the batch timestamps of the submission infos with the given batch
	 * correlation ID
	 * 
	 * @param batchTs
	 * @return list of batch timestamps
	 */
	public ArrayList<String> getSubmissionInfoByBatchID(String batchTs) {
		ArrayList<String> batchTsArr = new ArrayList<String>();

		// The argument is compared with batchCorrelationID and the result holds each matching
		// row's batchTS; DISTINCT covers all three selected columns, so rows differing only in
		// timestamp_field give repeated batchTS values.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_SUBMISSION_INFO_TABLE.split(" ")[2], new String[] { "timestamp_field", "batchTS", "batchCorrelationID" }, "batchCorrelationID=?", new String[] { String.valueOf(batchTs) }, null, null,
				null, null);

		if (mCursor.moveToFirst()) {
			do {
				batchTsArr.add(mCursor.getString(mCursor.getColumnIndex("batchTS")));
			} while (mCursor.moveToNext());
		}
		return batchTsArr;
	}
	
	
	/**
	 * ID is an integer column and SQLite applies that affinity to the quoted literal, so ID='42'
	 * matches the stored number 42; only the row count is read.
	 */
	public boolean isMessageInDatabase(long ID)
	{
		Cursor mCursor = mDb.query(true, TABLE_MESSAGES2, new String[]{},"ID='"+ID+"'" , null, null, null, null, null);
		return mCursor.getCount() == 0 ? false : true;
	}

	/**
	 * Create a message with the provided information
	 * 
	 * @param message
	 * @return rowId or -1 if failed
	 */
	public long createMessage2(Message message) throws Exception {
		// For an encrypted message, subject and detailed text are decrypted in place with the
		// RSA-unwrapped AES key while the short message stays as received, and then all three
		// texts are encrypted with the local Crypto for storage. Only SQLException and
		// ParseException are caught in this method, so any exception from key unwrapping, Base64
		// decoding or AES decryption reaches the caller, whereas a failed insert returns -1.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
		Calendar calendar = Calendar.getInstance();

		if (message.isEncrypted()) {
			SecurityCore mSecurityCore = SecurityCore.getInstance();
			byte[] aesKey = mSecurityCore.byteDecryptRSA(message.getEncryptedKey(), KeysHandler.getInstance().getAppPrivateKey(mCtx.getString(R.string._IKNR)));
			
			byte[] ivByte = null;
			if(message.getInitializationVector() != null) {
				ivByte = Base64.decode(message.getInitializationVector(), Base64.NO_WRAP);
			}
			//decrypt
			if (message.getSubject() != null) {
				// Each field is Base64 text on the wire: decode it, AES-decrypt with the unwrapped
				// key and the optional IV, then read the bytes as UTF-8.
				message.setSubject(new String(Crypto.decryptAES(Base64.decode(message.getSubject(), Base64.NO_WRAP), aesKey, ivByte),"utf-8"));
			}
			if (message.getDetailedMsg() != null) {
				String s = null;
				s = new String(Crypto.decryptAES(Base64.decode(message.getDetailedMsg(), Base64.NO_WRAP), aesKey, ivByte),"utf-8");
				message.setDetailedMsg(s);
			}
			
		}
	
		ContentValues initialValues = new ContentValues();

		initialValues.put("subject", crypto.stringEncrypt(message.getSubject()));
		initialValues.put("shortMsg", crypto.stringEncrypt(message.getShortMsg()));
		initialValues.put("detailMsg", crypto.stringEncrypt(message.getDetailedMsg()));
		initialValues.put("highImportance", message.isHighImportance());
		// type is written as its decimal string and read back with Integer.valueOf by the fetch
		// methods, so the stored value must stay numeric text.
		initialValues.put("type", Integer.toString(message.getType()));
		initialValues.put("contextIdentifierType", message.getContextIdentifierType());
		initialValues.put("contextIdentifier", message.getContextIdentifier());
		initialValues.put("encrypted", message.isEncrypted());
		initialValues.put("ID", message.getID());
		initialValues.put("read", message.isRead());
		

		// Timestamps arrive as "yyyy-MM-dd HH:mm:ss" text and are stored as epoch milliseconds in
		// the device's default time zone; a value that fails to parse is only printed and its
		// column stays null. The same Calendar serves both fields because setTime replaces its
		// whole state.
		if (message.getSentTS() != null) {
			try {
				calendar.setTime(formatter.parse(message.getSentTS()));
				initialValues.put("sentTS", calendar.getTimeInMillis());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		if (message.getBatchTS() != null) {
			try {
				calendar.setTime(formatter.parse(message.getBatchTS()));
				initialValues.put("batchTS", calendar.getTimeInMillis());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		
		initialValues.put("addressType", message.getAddressType());
		initialValues.put("address", message.getAddress());
		// The RSA-wrapped key and the IV are kept on the row exactly as received, next to the
		// locally encrypted texts.
		initialValues.put("encryptedKey", message.getEncryptedKey());
		initialValues.put("initializationVector", message.getInitializationVector());
		long mCursor = -1;

		try {
			mCursor = mDb.insertOrThrow(TABLE_MESSAGES2, null, initialValues);
			// Attachments are written only after the message row exists, each keyed by the message
			// ID as text; an attachment insert failure is logged inside createMessageAttachment
			// and does not change the returned row id.
			if (mCursor != -1 && message.getAttachments() != null) {

				for (int i = 0; i < message.getAttachments().size(); i++) {
					createMessageAttachment(message.getAttachments().get(i), String.valueOf(message.getID()));
				}
			}
		} catch (SQLException e) {
			Log.d("SQLEx", e.toString());
			mCursor = -1;
		}
		return mCursor;
	}

	/**
	 * Removes the single pages row whose _id is given, together with the photo path stored on it;
	 * the bill row is not changed.
	 */
	public boolean deleteBillPhotoPath(int pageRowId) {
		return mDb.delete(DATABASE_CREATE_PAGES_TABLE.split(" ")[2], KEY_ROWID + " =?", new String[] { String.valueOf(pageRowId) }) > 0;
	}

	/**
	 * Return a Cursor over the list of all pages of a bill
	 * 
	 * @param parentBillId
	 * @return Cursor over all pages
	 */
	public Cursor fetchAllPages(int parentBillId) {
		// Cursor over one bill's pages, moved to its first row with the result of moveToFirst
		// ignored, so callers must check getCount before reading; the caller owns the cursor and
		// must close it.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_PAGES_TABLE.split(" ")[2], new String[] { KEY_ROWID, KEY_BILL_PARENT_BILL_ID, KEY_INV_ITEMID, KEY_BILL_READY_FOR_UPLOAD, KEY_BILL_PAGE_SENT_TO_SERVER,
				KEY_INV_CORRELATIONID, KEY_BILL_PHOTO_PATH, KEY_BILL_SENT_DATE, KEY_BILL_SEND_REQUESTED, KEY_BILL_RECEIVE_DATE }, KEY_BILL_PARENT_BILL_ID + "=" + parentBillId, null, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Return a Cursor over the list of all pages in a batch
	 * 
	 * @param batchTs
	 * @return Cursor over all pages
	 */
	public Cursor fetchAllPagesInBatch(String batchTs) {
		// Same projection as fetchAllPages but filtered by corrID, so it covers the pages of every
		// bill in one batch.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_PAGES_TABLE.split(" ")[2], new String[] { KEY_ROWID, KEY_BILL_PARENT_BILL_ID, KEY_INV_ITEMID, KEY_BILL_READY_FOR_UPLOAD, KEY_BILL_PAGE_SENT_TO_SERVER,
				KEY_INV_CORRELATIONID, KEY_BILL_PHOTO_PATH, KEY_BILL_SENT_DATE, KEY_BILL_SEND_REQUESTED, KEY_BILL_RECEIVE_DATE }, KEY_INV_CORRELATIONID + "=?", new String[] { batchTs }, null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Return the meta info references of a batch, ordered by sequence number
	 * 
	 * @param batchTS
	 * @return list of references
	 */
	public ArrayList<String> fetchMetaInfoReferenceByBatchID(String batchTS) {
		// Distinct non-null references of a submission's meta info, ordered by ascending
		// sequenceNo; a reference found on several rows is listed once.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_METAINFO_TABLE.split(" ")[2],
				new String[] { "reference" }, 
				"batchCorrelationID=?",
				new String[] { String.valueOf(batchTS) }, null, null, "sequenceNo" + " ASC", null);
		ArrayList<String> batchTsArr = new ArrayList<String>();

		if (mCursor.moveToFirst()) {
			do {
				if (mCursor.getString(mCursor.getColumnIndex("reference")) != null) {
					batchTsArr.add(mCursor.getString(mCursor.getColumnIndex("reference")));
				}
			} while (mCursor.moveToNext());
		}
		return batchTsArr;
	}

	/**
	 * Check whether visible meta info exists for the given reference
	 * 
	 * @param address
	 * @return true if meta info exists, false otherwise
	 */
	public boolean hasMetaInfo(String address, String batchTs, int contextIdentifierType) {

		// A row must match the reference type, submission id and reference and have hidden stored
		// as 0; for type 3 the text becomes referenceType='3' AND ..., and SQLite's numeric column
		// affinity lets the quoted '3' match the stored integer 3. The cursor is closed on both
		// paths.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_METAINFO_TABLE.split(" ")[2], new String[] { "encrypted", "description", "key", "importance", "referenceType",
				"value", "sequenceNo", "type", "hidden", "reference", "batchCorrelationID" },
				"referenceType='" + Integer.toString(contextIdentifierType) + "' AND batchCorrelationID=?" + " AND " + "reference=?" + " AND "
						+ "hidden='0'", new String[] { String.valueOf(batchTs), String.valueOf(address) }, null, null, null, null);

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return false;
		}
		mCursor.close();
		return true;
	}

	/**
	 * Return the visible meta info for the given reference
	 * 
	 * @param address
	 * @return list of meta info
	 */
	public ArrayList<MetaInfo> fetchMetaInfoMessage(String address, String batchTs, int contextIdentifierType, boolean isImportent) {
		// Same filter as hasMetaInfo; with isImportent the condition importance='1' is put in
		// front and the sort turns to descending sequenceNo, otherwise rows come in ascending
		// sequenceNo.
		String IMPORTANT = "";
		String order = " ASC";
		Crypto mCrypto = Crypto.getInstance(mCtx);
		if (isImportent) {
			IMPORTANT = "importance='1' AND ";
			order = " DESC";

		}

		Cursor mCursor = mDb.query(true, DATABASE_CREATE_METAINFO_TABLE.split(" ")[2], new String[] { "encrypted", "description", "key", "importance", "referenceType",
				"value", "sequenceNo", "type", "hidden", "reference", "batchCorrelationID" },
				IMPORTANT + "referenceType='" + Integer.toString(contextIdentifierType) + "'" + " AND " + "batchCorrelationID=?" + " AND " + "reference=?"
						+ " AND " + "hidden='0'", new String[] { String.valueOf(batchTs), String.valueOf(address) }, null, null, "sequenceNo" + order, null);
		ArrayList<MetaInfo> metaInfoArr = new ArrayList<MetaInfo>();

		if (mCursor.moveToFirst()) {
			do {
				MetaInfo metaInfo = new MetaInfo();
				metaInfo.setEncrypted(mCursor.getInt(mCursor.getColumnIndex("encrypted")) != 0);

				try {
					// The description is decrypted with the local Crypto and then URL-decoded as
					// UTF-8, so "a%20b+c" becomes "a b c"; the value is decrypted but not
					// URL-decoded, and an unsupported-encoding error leaves the description unset.
					metaInfo.setDescription(URLDecoder.decode(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("description"))), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				metaInfo.setKey(mCursor.getString(mCursor.getColumnIndex("key")));
				metaInfo.setImportance(mCursor.getInt(mCursor.getColumnIndex("importance")));
				metaInfo.setReferenceType(mCursor.getString(mCursor.getColumnIndex("referenceType")));
				metaInfo.setValue(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("value"))));
				metaInfo.setSequenceNo(mCursor.getString(mCursor.getColumnIndex("sequenceNo")));
				metaInfo.setType(mCursor.getInt(mCursor.getColumnIndex("type")));
				metaInfo.setHidden(mCursor.getInt(mCursor.getColumnIndex("hidden")) != 0);
				metaInfo.setReference(mCursor.getString(mCursor.getColumnIndex("reference")));
				metaInfo.setBatchCorrelationID(mCursor.getString(mCursor.getColumnIndex("batchCorrelationID")));

				metaInfoArr.add(metaInfo);

			} while (mCursor.moveToNext());
		}

		mCursor.close();

		return metaInfoArr;
	}

	/**
	 * Return whether the message with the given ID has been read
	 * 
	 * @param ID
	 * @return true if read, false otherwise
	 */
	public boolean fetchMessagesRead(Long ID) {
		// Reads the read flag of the first row with this ID in sentTS order; an ID with no row
		// counts as unread and gives false.
		Cursor mCursor = mDb.query(true, TABLE_MESSAGES2, new String[] { "ID", "address", "read" }, "ID='" + Long.toString(ID) + "'", null, null, null, "sentTS",
				null);
		boolean read = false;
		if (mCursor.moveToFirst()) {
			read = mCursor.getInt(mCursor.getColumnIndex("read")) == 0 ? false : true;

		}
		mCursor.close();
		return read;
	}

	public int fetchUnReadMessages() {
		// Counts distinct (ID, contextIdentifier) pairs among unread messages that either have an
		// address or belong to context type 2, so two stored rows sharing both values count once.
		String countQuery = "SELECT DISTINCT ID,contextIdentifier  FROM messages2 WHERE read = 0 AND ((address IS NOT NULL) OR ( contextIdentifierType = 2 ))";
		int counter = 0;

		Cursor mCursor = mDb.rawQuery(countQuery, null);
		counter = mCursor.getCount();
		mCursor.close();
		return counter;
	}

	/**
	 * Folds all type-2 messages with one contextIdentifier into a Brief: read stays true only if
	 * every row is read, while sentTs, importance and type come from the last row in ascending
	 * sentTS order. Example: rows at t1 (unread) and t2 (read, high importance) give read=false,
	 * sentTs=t2, importance=true, numberOfNews=2; with no rows the Brief is marked read and
	 * nothing else is set.
	 */
	public Brief checkBriefRead(String contextIdentifier) {
		Brief brief = new Brief(mCtx);
		brief.setRead(true);
		Cursor mCursor = mDb.query(false, TABLE_MESSAGES2,
				new String[] { "highImportance", "type", "read", "contextIdentifier", "sentTS" }, "contextIdentifierType = 2 AND  contextIdentifier = ?", new String[] { String.valueOf(contextIdentifier) }, null, null, "sentTS", null);

		if (mCursor.moveToFirst()) {
			do {
				if (mCursor.getInt(mCursor.getColumnIndex("read")) == 0) {
					brief.setRead(false);
				}

				if (mCursor.isLast()) {
					brief.setSentTs(mCursor.getString(mCursor.getColumnIndex("sentTS")));
					if (mCursor.getInt(mCursor.getColumnIndex("highImportance")) != 0) {
						brief.setImportance(true);
					}
					brief.setType(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("type"))));
				}
				// getCount is the same on every pass, so setting it inside the loop leaves the
				// total number of rows.
				brief.setNumberOfNews(mCursor.getCount());

			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return brief;
	}

	/**
	 * Return the list of all received Briefs
	 * 
	 * @return list of Briefs
	 */
	public ArrayList<Brief> fetchBriefs(Context context) {

		// First groups type-2 messages by contextIdentifier to get one Brief per identifier, then
		// applies the same fold as checkBriefRead to each, so n identifiers cost n+1 queries;
		// Briefs are built with the passed context rather than mCtx.
		Cursor mCursor = mDb.query(false, TABLE_MESSAGES2, new String[] { "contextIdentifier", "sentTS" }, "contextIdentifierType = 2", null, "contextIdentifier", null, "sentTS", null);

		ArrayList<Brief> briefArr = new ArrayList<Brief>();
		if (mCursor.moveToFirst()) {
			do {
				Brief brief = new Brief(context);
				brief.setContextIdentifier(mCursor.getString(mCursor.getColumnIndex("contextIdentifier")));
				briefArr.add(brief);

			} while (mCursor.moveToNext());
		}
		mCursor.close();

		for (Brief brief : briefArr) {

			brief.setRead(true);
			Cursor mCursor1 = mDb.query(false, TABLE_MESSAGES2,
					new String[] { "highImportance", "type", "read", "contextIdentifier", "sentTS" }, "contextIdentifierType = 2 AND  contextIdentifier = ?", new String[] { String.valueOf(brief.getContextIdentifier()) }, null, null, "sentTS",
					null);

			if (mCursor1.moveToFirst()) {
				do {
					if (mCursor1.getInt(mCursor1.getColumnIndex("read")) == 0) {
						brief.setRead(false);
					}

					if (mCursor1.isLast()) {
						brief.setSentTs(mCursor1.getString(mCursor1.getColumnIndex("sentTS")));
						if (mCursor1.getInt(mCursor1.getColumnIndex("highImportance")) != 0) {
							brief.setImportance(true);
						}
						brief.setType(Integer.valueOf(mCursor1.getString(mCursor1.getColumnIndex("type"))));
					}
					brief.setNumberOfNews(mCursor1.getCount());

				} while (mCursor1.moveToNext());
			}

			mCursor1.close();

		}

		return briefArr;
	}

	/**
	 * Return whether all messages with the given address have been read
	 * 
	 * @param address
	 * @return true if all are read, false otherwise
	 */
	public boolean fetchAllMessagesReadByBatchID(String address) {

		// True when every message with this address is read, and also when there is none.
		Cursor mCursor = mDb.query(true, TABLE_MESSAGES2, new String[] { "read" }, "address=?", new String[] { String.valueOf(address) }, null, null, "sentTS", null);

		boolean read = true;

		if (mCursor.moveToFirst()) {
			do {
				if (mCursor.getInt(mCursor.getColumnIndex("read")) == 0) {

					read = false;
				}
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return read;
	}

	/**
	 * Return the context identifiers of all messages with the given address
	 * 
	 * @param address
	 * @return list of context identifiers
	 */
	public ArrayList<String> fetchContextIdentifierForMessagesByBatchID(String address) {

		// Distinct non-null context identifiers of the messages with this address, sorted by
		// sentTS.
		Cursor mCursor = mDb.query(true, TABLE_MESSAGES2, new String[] { "contextIdentifier" }, "address=?", new String[] { String.valueOf(address) }, null, null, "sentTS", null);

		ArrayList<String> contextIdentifierAr = new ArrayList<String>();

		if (mCursor.moveToFirst()) {
			do {
				if (mCursor.getString(mCursor.getColumnIndex("contextIdentifier")) != null) {
					contextIdentifierAr.add(mCursor.getString(mCursor.getColumnIndex("contextIdentifier")));
				}
			} while (mCursor.moveToNext());
		}
		return contextIdentifierAr;
	}

	public ArrayList<String> fetchSubmmissionInfoBatchID() {

		// Every distinct correlation id present in submissionInfo, in no defined order.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_SUBMISSION_INFO_TABLE.split(" ")[2], new String[] { "batchCorrelationID" }, null, null, null, null, null, null);

		ArrayList<String> batchCorrelationIDAr = new ArrayList<String>();

		if (mCursor.moveToFirst()) {
			do {
				batchCorrelationIDAr.add(mCursor.getString(mCursor.getColumnIndex("batchCorrelationID")));
			} while (mCursor.moveToNext());
		}
		return batchCorrelationIDAr;
	}
	
	public ArrayList<String> fetchAllMessages()
	{
		// Distinct addresses of all messages whose context type is not 2; messages without address
		// add one null entry.
		Cursor mCursor = mDb.query(true, TABLE_MESSAGES2, new String[] { "address" }, "contextIdentifierType!='2'", null, null, null , null, null);

		ArrayList<String> batchCorrelationIDAr = new ArrayList<String>();

		if (mCursor.moveToFirst()) {
			do {
				batchCorrelationIDAr.add(mCursor.getString(mCursor.getColumnIndex("address")));
			} while (mCursor.moveToNext());
		}
		return batchCorrelationIDAr;
	}

	/**
	 * Builds the filter from which arguments are null: a null contextIdentifier with an address
	 * matches that address and requires contextIdentifier IS NULL, both given matches both, and a
	 * null address matches the type and address IS NULL alone, whatever contextIdentifier holds.
	 * Example: ("X", 1, "B") gives contextIdentifierType='1' AND address=? AND contextIdentifier=?
	 * with args [B, X]. Returns whether any row matches.
	 */
	public boolean hasMessages(String contextIdentifier, int contextIdentifierType, String address) {
		String criteria = "";
		String[] selectionArgs = null;

		if (contextIdentifier == null && address != null) {
			criteria = "contextIdentifierType='" + contextIdentifierType + "'" + " AND "
					+ "address=?" + " AND "
					+ "contextIdentifier IS NULL";
			selectionArgs = new String[] { address };
		} else {
			if (contextIdentifier != null && address != null) {
				criteria = "contextIdentifierType='" + contextIdentifierType + "'" + " AND "
						+ "address=?" + " AND "
						+ "contextIdentifier=?";
				selectionArgs = new String[] { address, contextIdentifier };
			} else {
				if (address != null) {
					criteria = "contextIdentifierType='"
							+ contextIdentifierType + "'";
				} else {
					criteria = "contextIdentifierType='"
							+ contextIdentifierType + "'" + " AND "
							+ "address  IS NULL";

				}

			}
		}

		Cursor mCursor = mDb.query(true, TABLE_MESSAGES2, new String[] { "read" }, criteria, selectionArgs, null, null, null, null);

		if (mCursor.getCount() == 0) {
			mCursor.close();
			return false;
		}
		mCursor.close();
		return true;
	}

	/**
	 * Return whether all matching messages have been read
	 * 
	 * @param contextIdentifier
	 * @param contextIdentifierType
	 * @param address
	 * @return true if all are read, false otherwise
	 */
	public boolean fetchMessagesCircle(String contextIdentifier, int contextIdentifierType, String address) {
		// Same filter as hasMessages; returns true only if no matching message is unread, so an
		// empty match also gives true.
		String criteria = "";
		String[] selectionArgs = null;

		if (contextIdentifier == null && address != null) {
			criteria = "contextIdentifierType='" + contextIdentifierType + "'" + " AND "
					+ "address=?" + " AND "
					+ "contextIdentifier IS NULL";
			selectionArgs = new String[] { address };
		} else {
			if (contextIdentifier != null && address != null) {
				criteria = "contextIdentifierType='" + contextIdentifierType + "'" + " AND "
						+ "address=?" + " AND "
						+ "contextIdentifier=?";
				selectionArgs = new String[] { address, contextIdentifier };
			} else {
				if (address != null) {
					criteria = "contextIdentifierType='"
							+ contextIdentifierType + "'";
				} else {
					criteria = "contextIdentifierType='"
							+ contextIdentifierType + "'" + " AND "
							+ "address  IS NULL";

				}

			}
		}

		Cursor mCursor = mDb.query(true, TABLE_MESSAGES2, new String[] { "read" }, criteria, selectionArgs, null, null, null, null);

		boolean read = true;

		if (mCursor.moveToFirst()) {
			do {
				if (mCursor.getInt(mCursor.getColumnIndex("read")) == 0) {

					read = false;
				}
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return read;
	}

	/**
	 * Return the number of unread basic messages without address
	 * 
	 * @return number of unread messages
	 */
	public int hanseUnreadMessages() {

		// Counts unread rows, not distinct IDs, among messages with addressType 0, context type 0
		// and no address, the same set fetchNachrichtenHanse lists.
		String criteria = "addressType='0' AND contextIdentifierType='0' AND address IS NULL";

		Cursor mCursor = mDb.query(false, TABLE_MESSAGES2, new String[] { "read" }, criteria, null, null, null, null, null);

		int number_of_messages = 0;

		if (mCursor.moveToFirst()) {
			do {
				if (mCursor.getInt(mCursor.getColumnIndex("read")) == 0) {
					number_of_messages++;
				}
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return number_of_messages;
	}

	/**
	 * Return the list of all basic messages without address, newest first
	 * 
	 * @return list of messages
	 */
	public ArrayList<Message> fetchNachrichtenHanse() {

		// Lists those messages newest first with subject, short and detailed text decrypted by the
		// local Crypto; sentTS and batchTS come back as strings of the stored epoch milliseconds,
		// and each message gets only its attachments' metadata, never the content bytes.
		String criteria = "addressType='0' AND contextIdentifierType='0' AND address IS NULL";
		Crypto mCrypto = Crypto.getInstance(mCtx);
		
		Cursor mCursor = mDb.query(false, TABLE_MESSAGES2,
				new String[] { "subject", "shortMsg", "detailMsg", "highImportance", "type", "contextIdentifierType",
						"contextIdentifier", "encrypted", "ID", "sentTS", "batchTS", "addressType", "address", "read", "encryptedKey", "initializationVector" }, criteria, null, null, null, "sentTS DESC",
				null);
		
		ArrayList<Message> messageArr = new ArrayList<Message>();

		if (mCursor.moveToFirst()) {
			do {
				Message message = new Message();
				// decrypt
				message.setSubject(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("subject"))));
				message.setShortMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("shortMsg"))));
				message.setDetailedMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("detailMsg"))));
				message.setHighImportance(mCursor.getInt(mCursor.getColumnIndex("highImportance")) != 0);
				message.setType(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("type"))));
				message.setContextIdentifierType(mCursor.getInt(mCursor.getColumnIndex("contextIdentifierType")));
				message.setEncrypted(mCursor.getInt(mCursor.getColumnIndex("encrypted")) != 0);
				message.setID(mCursor.getLong(mCursor.getColumnIndex("ID")));
				message.setContextIdentifier(mCursor.getString(mCursor.getColumnIndex("contextIdentifier")));
				message.setSentTS(mCursor.getString(mCursor.getColumnIndex("sentTS")));
				message.setBatchTS(mCursor.getString(mCursor.getColumnIndex("batchTS")));
				message.setAddressType(mCursor.getInt(mCursor.getColumnIndex("addressType")));
				message.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				message.setEncryptedKey(mCursor.getString(mCursor.getColumnIndex("encryptedKey")));
				message.setInitializationVector(mCursor.getString(mCursor.getColumnIndex("initializationVector")));
				message.setRead(mCursor.getInt(mCursor.getColumnIndex("read")) != 0);

				// Attachments were stored with address set to the message ID as text; the unquoted
				// number here takes the column's text affinity, so address = 42 matches '42'.
				String criteriaAttachment = "address = " + message.getID();
				Cursor mCursorAttachment = mDb.query(true, DATABASE_CREATE_ATTACHMENT_TABLE.split(" ")[2], new String[] { "fileName", "contentType", "contentId", "address" }, criteriaAttachment, null, null, null, null, null);
				ArrayList<Attachment> attachmentArr = new ArrayList<Attachment>();
				if (mCursorAttachment.moveToFirst()) {
					do {
						Attachment attachment = new Attachment();
						attachment.setContentId(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentId")));
						attachment.setContentType(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentType")));
						attachment.setFileName(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("fileName")));

						attachmentArr.add(attachment);
					} while (mCursorAttachment.moveToNext());

				}

				mCursorAttachment.close();

				message.setAttachments(attachmentArr);

				messageArr.add(message);

			} while (mCursor.moveToNext());
		}

		mCursor.close();

		return messageArr;
	}

	/**
	 * Return the list of all messages of a Brief
	 * 
	 * @param batchCorrelationID
	 * @return list of messages
	 */
	public ArrayList<Message> fetchBriefMessages(String batchCorrelationID) {
		// Messages of one Brief, meaning context type 2, no address and the given
		// contextIdentifier, oldest first, with decrypted texts and attachment metadata.
		Crypto mCrypto = Crypto.getInstance(mCtx);

		Cursor mCursor = mDb.query(false, TABLE_MESSAGES2,
				new String[] { "subject", "shortMsg", "detailMsg", "highImportance", "type", "contextIdentifierType",
						"contextIdentifier", "encrypted", "ID", "sentTS", "batchTS", "addressType", "address", "read", "encryptedKey", "initializationVector" }, "contextIdentifierType='2' AND address  IS NULL AND contextIdentifier='" + batchCorrelationID + "'", null,
				null, null, "sentTS", null);

		ArrayList<Message> messageArr = new ArrayList<Message>();

		if (mCursor.moveToFirst()) {
			do {
				Message message = new Message();
				// decrypt
				message.setSubject(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("subject"))));
				message.setShortMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("shortMsg"))));
				message.setDetailedMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("detailMsg"))));
				message.setHighImportance(mCursor.getInt(mCursor.getColumnIndex("highImportance")) != 0);
				message.setType(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("type"))));
				message.setContextIdentifierType(mCursor.getInt(mCursor.getColumnIndex("contextIdentifierType")));
				message.setContextIdentifier(mCursor.getString(mCursor.getColumnIndex("contextIdentifier")));
				message.setEncrypted(mCursor.getInt(mCursor.getColumnIndex("encrypted")) != 0);
				message.setID(mCursor.getLong(mCursor.getColumnIndex("ID")));
				message.setSentTS(mCursor.getString(mCursor.getColumnIndex("sentTS")));
				message.setBatchTS(mCursor.getString(mCursor.getColumnIndex("batchTS")));
				message.setAddressType(mCursor.getInt(mCursor.getColumnIndex("addressType")));
				message.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				message.setEncryptedKey(mCursor.getString(mCursor.getColumnIndex("encryptedKey")));
				message.setInitializationVector(mCursor.getString(mCursor.getColumnIndex("initializationVector")));
				message.setRead(mCursor.getInt(mCursor.getColumnIndex("read")) != 0);

				// Attachments
				String criteriaAttachment = "address = " + message.getID();
				Cursor mCursorAttachment = mDb.query(true, DATABASE_CREATE_ATTACHMENT_TABLE.split(" ")[2], new String[] { "fileName", "contentType", "contentId", "address" }, criteriaAttachment, null, null, null,
						null, null);
				ArrayList<Attachment> attachmentArr = new ArrayList<Attachment>();
				if (mCursorAttachment.moveToFirst()) {
					do {
						Attachment attachment = new Attachment();
						attachment.setContentId(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentId")));
						attachment.setContentType(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentType")));
						attachment.setFileName(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("fileName")));

						attachmentArr.add(attachment);
					} while (mCursorAttachment.moveToNext());
				}

				mCursorAttachment.close();

				message.setAttachments(attachmentArr);

				messageArr.add(message);

			} while (mCursor.moveToNext());
		}

		mCursor.close();

		return messageArr;
	}

	/**
	 * Return the list of all messages with the given context identifier type
	 * and address
	 * 
	 * @param contextIdentifierType
	 * @param address
	 * @return list of messages
	 */
	public ArrayList<Message> fetchMessagesFolder(int contextIdentifierType, String address) {

		// Messages of one context type stored under one address, oldest first, with decrypted
		// texts and attachment metadata.
		Crypto mCrypto = Crypto.getInstance(mCtx);

		Cursor mCursor = mDb.query(false, TABLE_MESSAGES2,
				new String[] { "subject", "shortMsg", "detailMsg", "highImportance", "type", "contextIdentifierType",
						"contextIdentifier", "encrypted", "ID", "sentTS", "batchTS", "addressType", "address", "read", "encryptedKey", "initializationVector" }, "contextIdentifierType='"
						+ contextIdentifierType + "'" + " AND " + "address=?", new String[] { String.valueOf(address) }, null, null, "sentTS", null);

		ArrayList<Message> messageArr = new ArrayList<Message>();

		if (mCursor.moveToFirst()) {
			do {
				Message message = new Message();
				message.setSubject(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("subject"))));
				message.setShortMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("shortMsg"))));
				message.setDetailedMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("detailMsg"))));
				message.setHighImportance(mCursor.getInt(mCursor.getColumnIndex("highImportance")) != 0);
				message.setType(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("type"))));
				message.setContextIdentifierType(mCursor.getInt(mCursor.getColumnIndex("contextIdentifierType")));
				message.setContextIdentifier(mCursor.getString(mCursor.getColumnIndex("contextIdentifier")));
				message.setEncrypted(mCursor.getInt(mCursor.getColumnIndex("encrypted")) != 0);
				message.setID(mCursor.getLong(mCursor.getColumnIndex("ID")));
				message.setSentTS(mCursor.getString(mCursor.getColumnIndex("sentTS")));
				message.setBatchTS(mCursor.getString(mCursor.getColumnIndex("batchTS")));
				message.setAddressType(mCursor.getInt(mCursor.getColumnIndex("addressType")));
				message.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				message.setEncryptedKey(mCursor.getString(mCursor.getColumnIndex("encryptedKey")));
				message.setInitializationVector(mCursor.getString(mCursor.getColumnIndex("initializationVector")));
				message.setRead(mCursor.getInt(mCursor.getColumnIndex("read")) != 0);

				// Attachments
				String criteriaAttachment = "address = " + message.getID();
				Cursor mCursorAttachment = mDb.query(true, DATABASE_CREATE_ATTACHMENT_TABLE.split(" ")[2], new String[] { "fileName", "contentType", "contentId", "address" }, criteriaAttachment, null, null, null,
						null, null);
				ArrayList<Attachment> attachmentArr = new ArrayList<Attachment>();
				if (mCursorAttachment.moveToFirst()) {
					do {
						Attachment attachment = new Attachment();
						attachment.setContentId(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentId")));
						attachment.setContentType(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentType")));
						attachment.setFileName(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("fileName")));

						attachmentArr.add(attachment);
					} while (mCursorAttachment.moveToNext());

				}

				mCursorAttachment.close();

				message.setAttachments(attachmentArr);

				messageArr.add(message);

			} while (mCursor.moveToNext());
		}

		mCursor.close();

		return messageArr;
	}

	/**
	 * Return the list of all matching messages
	 * 
	 * @return list of messages
	 */
	public ArrayList<Message> fetchMessages(String contextIdentifier, int contextIdentifierType, String address) {
		// Same four-way filter as hasMessages, then the same row-to-Message mapping as
		// fetchMessagesFolder, oldest first.
		String criteria = "";
		String[] selectionArgs = null;

		if (contextIdentifier == null && address != null) {
			criteria = "contextIdentifierType='" + contextIdentifierType + "'" + " AND "
					+ "address=?" + " AND "
					+ "contextIdentifier IS NULL";
			selectionArgs = new String[] { address };
		} else {
			if (contextIdentifier != null && address != null) {
				criteria = "contextIdentifierType='" + contextIdentifierType + "'" + " AND "
						+ "address=?" + " AND "
						+ "contextIdentifier=?";
				selectionArgs = new String[] { address, contextIdentifier };
			} else {
				if (address != null) {
					criteria = "contextIdentifierType='"
							+ contextIdentifierType + "'";
				} else {
					criteria = "contextIdentifierType='"
							+ contextIdentifierType + "'" + " AND "
							+ "address  IS NULL";

				}

			}
		}

		Crypto mCrypto = Crypto.getInstance(mCtx);

		Cursor mCursor = mDb.query(false, TABLE_MESSAGES2,
				new String[] { "subject", "shortMsg", "detailMsg", "highImportance", "type", "contextIdentifierType",
						"contextIdentifier", "encrypted", "ID", "sentTS", "batchTS", "addressType", "address", "read", "encryptedKey", "initializationVector" }, criteria, selectionArgs, null, null, "sentTS",
				null);

		ArrayList<Message> messageArr = new ArrayList<Message>();

		if (mCursor.moveToFirst()) {
			do {
				Message message = new Message();
				// decrypt
				message.setSubject(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("subject"))));
				message.setShortMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("shortMsg"))));
				message.setDetailedMsg(mCrypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex("detailMsg"))));
				message.setHighImportance(mCursor.getInt(mCursor.getColumnIndex("highImportance")) != 0);
				message.setType(Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("type"))));
				message.setContextIdentifierType(mCursor.getInt(mCursor.getColumnIndex("contextIdentifierType")));
				message.setContextIdentifier(mCursor.getString(mCursor.getColumnIndex("contextIdentifier")));
				message.setEncrypted(mCursor.getInt(mCursor.getColumnIndex("encrypted")) != 0);
				message.setID(mCursor.getLong(mCursor.getColumnIndex("ID")));
				message.setSentTS(mCursor.getString(mCursor.getColumnIndex("sentTS")));
				message.setBatchTS(mCursor.getString(mCursor.getColumnIndex("batchTS")));
				message.setAddressType(mCursor.getInt(mCursor.getColumnIndex("addressType")));
				message.setAddress(mCursor.getString(mCursor.getColumnIndex("address")));
				message.setEncryptedKey(mCursor.getString(mCursor.getColumnIndex("encryptedKey")));
				message.setInitializationVector(mCursor.getString(mCursor.getColumnIndex("initializationVector")));
				message.setRead(mCursor.getInt(mCursor.getColumnIndex("read")) != 0);

				// Attachments
				String criteriaAttachment = "address = " + message.getID();
				Cursor mCursorAttachment = mDb.query(true, DATABASE_CREATE_ATTACHMENT_TABLE.split(" ")[2], new String[] { "fileName", "contentType", "contentId", "address" }, criteriaAttachment, null, null, null,
						null, null);
				ArrayList<Attachment> attachmentArr = new ArrayList<Attachment>();
				if (mCursorAttachment.moveToFirst()) {
					do {
						Attachment attachment = new Attachment();
						attachment.setContentId(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentId")));
						attachment.setContentType(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("contentType")));
						attachment.setFileName(mCursorAttachment.getString(mCursorAttachment.getColumnIndex("fileName")));

						attachmentArr.add(attachment);
					} while (mCursorAttachment.moveToNext());

				}

				mCursorAttachment.close();

				message.setAttachments(attachmentArr);

				messageArr.add(message);

			} while (mCursor.moveToNext());
		}

		mCursor.close();

		return messageArr;
	}

	/**
	 * Mark the message with the given ID as read
	 * 
	 * @param ID
	 * @return true if a row was updated, false otherwise
	 */
	public boolean updateMessageRead(long ID) {
		// Sets read to 1 on every row with this ID, so duplicate rows of one message are all
		// marked; returns false when no row matched or mDb is still null because the adapter was
		// never opened.
		ContentValues updateValues = new ContentValues();
		boolean updated = true;

		updateValues.put("read", true);
		if (mDb != null) {
			updated = mDb.update(TABLE_MESSAGES2, updateValues, "ID='" + ID + "'", null) > 0;

		} else {
			updated = false;
		}

		return updated;
	}

	/**
	 * Return the list of all pages of a bill
	 * 
	 * @param parentBillId
	 * @return list of pages
	 */
	public ArrayList<Page> fetchAllPagesInList(int parentBillId) {
		// Page objects for one bill in no defined order; a failure reading either upload flag
		// falls back to false instead of aborting the list, and sendRequested is true for any
		// non-zero value.
		Cursor mCursor = mDb.query(true, DATABASE_CREATE_PAGES_TABLE.split(" ")[2], new String[] { KEY_ROWID, KEY_BILL_PARENT_BILL_ID, KEY_BILL_READY_FOR_UPLOAD, KEY_BILL_PAGE_SENT_TO_SERVER, KEY_INV_ITEMID,
				KEY_INV_CORRELATIONID, KEY_BILL_PHOTO_PATH, KEY_BILL_SENT_DATE, KEY_BILL_SEND_REQUESTED, KEY_BILL_RECEIVE_DATE }, KEY_BILL_PARENT_BILL_ID + "=" + parentBillId, null, null, null, null, null);

		ArrayList<Page> pageArray = new ArrayList<Page>();

		if (mCursor.moveToFirst()) {
			do {
				Page pageHolder = new Page();
				pageHolder.setPageId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
				pageHolder.setItemId(mCursor.getString(mCursor.getColumnIndex(KEY_INV_ITEMID)));
				pageHolder.setCorrId(mCursor.getString(mCursor.getColumnIndex(KEY_INV_CORRELATIONID)));
				try {
					pageHolder.setReadyForUpload(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_READY_FOR_UPLOAD)) != 0);
				} catch (Exception e) {
					pageHolder.setReadyForUpload(false);
				}
				try {
					pageHolder.setPageSentToServer(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_PAGE_SENT_TO_SERVER)) != 0);
				} catch (Exception e) {
					pageHolder.setPageSentToServer(false);
				}
				pageHolder.setPhotoPath(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_PHOTO_PATH)));
				pageHolder.setReceiveDate(mCursor.getLong(mCursor.getColumnIndex(KEY_BILL_RECEIVE_DATE)));
				pageHolder.setParentBillId(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_PARENT_BILL_ID)));
				pageHolder.setSendRequested(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_SEND_REQUESTED)) != 0);
				pageHolder.setSentDate(mCursor.getLong(mCursor.getColumnIndex(KEY_BILL_SENT_DATE)));
				pageArray.add(pageHolder);
			} while (mCursor.moveToNext());

		}

		return pageArray;

	}

	/**
	 * Create a bill with the provided information
	 * 
	 * @return rowId or -1 if failed
	 */
	public Long createBillItem(String billItemID, String billBatchID, String billTitle, String billBarcodeNumber, Long billBarcodeNumberType, Long billPhotoTaken, Long billPhotoTakenNotConfirmed,
			Long billPhotoTakenSent, Long billEaBarcodeTaken, Long billEpBarcodeTaken, String billEaValue, String billEpValue, Long mBillBarcodeNotConfirmed, ArrayList<Page> billPhotoPaths,
			Long billBarcodeSent, String billSendDate) {
		// Inserts one bill row: barcode number, EA and EP values are encrypted with the local
		// Crypto, and if encryption throws the column gets an empty string so the insert still
		// happens. The Long flags are stored as given, null included, and the result is the new
		// _id or -1 when insertOrThrow throws.
		ContentValues initialValues = new ContentValues();
		Long mCursor;
		initialValues.put(KEY_BILL_ITEM_ID, billItemID);
		initialValues.put(KEY_BILL_BATCH_ID, billBatchID);
		initialValues.put(KEY_BILL_TITLE, billTitle);
		initialValues.put(KEY_BILL_SENT_TS, billSendDate);
		try {
			initialValues.put(KEY_BILL_BARCODE_NUMBER, Crypto.getInstance(mCtx).stringEncrypt(billBarcodeNumber));
		} catch (Exception e) {
			initialValues.put(KEY_BILL_BARCODE_NUMBER, "");
			e.printStackTrace();
		}
		initialValues.put(KEY_BILL_BARCODE_NUMBER_TYPE, billBarcodeNumberType);
		initialValues.put(KEY_BILL_PHOTO_TAKEN, billPhotoTaken);
		initialValues.put(KEY_BILL_PHOTO_TAKEN_NOT_CONFIRMED, billPhotoTakenNotConfirmed);
		initialValues.put(KEY_BILL_PHOTO_TAKEN_SENT, billPhotoTakenSent);
		initialValues.put(KEY_BILL_EA_BARCODE_TAKEN, billEaBarcodeTaken);
		initialValues.put(KEY_BILL_EP_BARCODE_TAKEN, billEpBarcodeTaken);
		try {
			initialValues.put(KEY_BILL_EA_VALUE, Crypto.getInstance(mCtx).stringEncrypt(billEaValue));
		} catch (Exception e) {
			initialValues.put(KEY_BILL_EA_VALUE, "");
			e.printStackTrace();
		}
		try {
			initialValues.put(KEY_BILL_EP_VALUE, Crypto.getInstance(mCtx).stringEncrypt(billEpValue));
		} catch (Exception e) {
			initialValues.put(KEY_BILL_EP_VALUE, "");
			e.printStackTrace();
		}
		initialValues.put(KEY_BILL_BARCODE_NOT_CONFIRMED, mBillBarcodeNotConfirmed);
		initialValues.put(KEY_BILL_BARCODE_SENT, billBarcodeSent);
		try {
			mCursor = mDb.insertOrThrow(DATABASE_TABLE_BILLS, null, initialValues);
			Log.d("ISH_DB", "Insert for message with ID:" + billTitle + " returned " + mCursor);
		} catch (SQLException sqlEx) {
			Log.d("ISH_DB", "Exception while inserting message with ID:" + billTitle, sqlEx);
			mCursor = (long) -1;
		}

		return mCursor;
	}

	/**
	 * Encrypts the key bytes with the local Crypto before writing them to the bill's blob column;
	 * returns false when no row has that _id or the update throws.
	 */
	public boolean updateBillEncryptedKey(int rowId, byte[] encryptedKey) {
		ContentValues updateValues = new ContentValues();
		boolean updated = false;
		updateValues.put(ENCRYPTED_KEY, Crypto.getInstance(mCtx).byteEncrypt(encryptedKey));
		try {
			updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
		
		} catch (SQLException sqlEx) {
			Log.d("ISH_DB", "Exception while updating ID:" + rowId, sqlEx);
		}

		return updated;
	}

	/**
	 * Method to update the given column of the bill with the given rowId.
	 * 
	 * @param rowId
	 * @param propertyCode
	 * @param providedValue
	 * @return true if a row was updated, false otherwise
	 */

	public boolean updateBillItem(int rowId, String propertyCode, String providedValue) {
		// Updates one bills column chosen by propertyCode, which must be one of the KEY_BILL_*
		// names: any other code updates nothing and returns false, and a null code makes the
		// String switch throw NullPointerException. Numeric columns parse providedValue with
		// Integer.parseInt, so "1" stores 1 while "yes" throws NumberFormatException out of the
		// method; barcode number, EA and EP values are encrypted before storing.
		ContentValues updateValues = new ContentValues();
		boolean updated = false;
		switch (propertyCode) {

		case KEY_BILL_BATCH_ID:
			updateValues.put(KEY_BILL_BATCH_ID, providedValue);
			

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while updating ID:" + rowId, sqlEx);
			}
			break;
			
		case KEY_BILL_SENT_TS:
			updateValues.put(KEY_BILL_SENT_TS, providedValue);
			

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while updating ID:" + rowId, sqlEx);
			}
			break;

		case KEY_BILL_ITEM_ID:
			updateValues.put(KEY_BILL_ITEM_ID, providedValue);

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while updating ID:" + rowId, sqlEx);
			}
			break;

		case KEY_BILL_TITLE:
			updateValues.put(KEY_BILL_TITLE, providedValue);
			

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_BARCODE_NUMBER:
			updateValues.put(KEY_BILL_BARCODE_NUMBER, Crypto.getInstance(mCtx).stringEncrypt(providedValue));
			

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_BARCODE_NUMBER_TYPE:
			updateValues.put(KEY_BILL_BARCODE_NUMBER_TYPE, Integer.parseInt(providedValue));
			

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_PHOTO_TAKEN:
			updateValues.put(KEY_BILL_PHOTO_TAKEN, Integer.parseInt(providedValue));
			

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_PHOTO_TAKEN_NOT_CONFIRMED:
			updateValues.put(KEY_BILL_PHOTO_TAKEN_NOT_CONFIRMED, Integer.parseInt(providedValue));
			

			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_PHOTO_TAKEN_SENT:
			updateValues.put(KEY_BILL_PHOTO_TAKEN_SENT, Integer.parseInt(providedValue));
			
			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_EA_BARCODE_TAKEN:
			updateValues.put(KEY_BILL_EA_BARCODE_TAKEN, Integer.parseInt(providedValue));
			
			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_EP_BARCODE_TAKEN:
			updateValues.put(KEY_BILL_EP_BARCODE_TAKEN, Integer.parseInt(providedValue));
			
			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_EA_VALUE:
			try {
				// If encryption throws, an empty string is written, replacing the previous value
				// rather than keeping it.
				updateValues.put(KEY_BILL_EA_VALUE, Crypto.getInstance(mCtx).stringEncrypt(providedValue));
			} catch (Exception e) {
				updateValues.put(KEY_BILL_EA_VALUE, "");
				e.printStackTrace();
			}
			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_EP_VALUE:
			try {
				updateValues.put(KEY_BILL_EP_VALUE, Crypto.getInstance(mCtx).stringEncrypt(providedValue));
			} catch (Exception e) {
				updateValues.put(KEY_BILL_EP_VALUE, "");
				e.printStackTrace();
			}
			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_BARCODE_NOT_CONFIRMED:
			updateValues.put(KEY_BILL_BARCODE_NOT_CONFIRMED, Integer.parseInt(providedValue));
			
			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;
		case KEY_BILL_BARCODE_SENT:
			updateValues.put(KEY_BILL_BARCODE_SENT, Integer.parseInt(providedValue));
			
			try {
				updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
			}
			break;

		}

		return updated;
	}

	/**
	 * Writes the bill row's billPhotoPaths column as one string; the per-page paths are kept in
	 * the pages table by createPage instead.
	 */
	public boolean updateBillPhotoPath(String photoPath, int rowId) {
		ContentValues updateValues = new ContentValues();
		boolean updated = false;

		updateValues.put(KEY_BILL_PHOTO_PATHS, photoPath);

		try {
			updated = mDb.update(DATABASE_TABLE_BILLS, updateValues, KEY_ROWID + "=" + "'" + rowId + "'", null) > 0;
		} catch (SQLException sqlEx) {
			Log.d("ISH_DB", "Exception while inserting bill with ID:" + rowId, sqlEx);
		}

		return updated;
	}

	/**
	 * Method to update the given column of a page of the given bill.
	 * 
	 * @param parentBillId
	 * @param pageId
	 * @param propertyCode
	 * @param providedValue
	 * @return true if a row was updated, false otherwise
	 */

	public boolean updatePageItem(int parentBillId, int pageId, String propertyCode, String providedValue) {
		// Updates one pages column: item id and the two upload flags change only the row matching
		// both parent bill and page _id, while a correlation id is written to every page of the
		// bill and pageId is ignored. Values are stored as given, and integer affinity turns "1"
		// into 1 for the flag columns; unknown codes return false.
		ContentValues updateValues = new ContentValues();
		boolean updated = false;
		switch (propertyCode) {

		case KEY_INV_ITEMID:
			updateValues.put(KEY_INV_ITEMID, providedValue);

			try {
				updated = mDb.update(DATABASE_CREATE_PAGES_TABLE.split(" ")[2], updateValues, KEY_BILL_PARENT_BILL_ID + "=" + "'" + parentBillId + "'" + " AND " + KEY_ROWID + "=" + "'" + pageId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while updating ID:" + parentBillId, sqlEx);
			}
			break;

		case KEY_INV_CORRELATIONID:

			updateValues.put(KEY_INV_CORRELATIONID, providedValue);

			try {
				updated = mDb.update(DATABASE_CREATE_PAGES_TABLE.split(" ")[2], updateValues, KEY_BILL_PARENT_BILL_ID + "=" + "'" + parentBillId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while updating ID:" + parentBillId, sqlEx);
			}
			break;

		case KEY_BILL_READY_FOR_UPLOAD:

			updateValues.put(KEY_BILL_READY_FOR_UPLOAD, providedValue);
			
			try {
				updated = mDb.update(DATABASE_CREATE_PAGES_TABLE.split(" ")[2], updateValues, KEY_BILL_PARENT_BILL_ID + "=" + "'" + parentBillId + "'" + " AND " + KEY_ROWID + "=" + "'" + pageId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while updating ID:" + parentBillId, sqlEx);
			}
			break;

		case KEY_BILL_PAGE_SENT_TO_SERVER:

			updateValues.put(KEY_BILL_PAGE_SENT_TO_SERVER, providedValue);

			try {
				updated = mDb.update(DATABASE_CREATE_PAGES_TABLE.split(" ")[2], updateValues, KEY_BILL_PARENT_BILL_ID + "=" + "'" + parentBillId + "'" + " AND " + KEY_ROWID + "=" + "'" + pageId + "'", null) > 0;
			
			} catch (SQLException sqlEx) {
				Log.d("ISH_DB", "Exception while updating ID:" + parentBillId, sqlEx);
			}
			break;

		}

		return updated;
	}

	/**
	 * Return a Cursor over the list of all bills
	 * 
	 * @return Cursor over all bills
	 */
	public Cursor fetchAllBills() {
		// Cursor over every bill moved to its first row; the encrypted columns come back
		// undecrypted and the caller must close the cursor.
		Cursor mCursor = mDb.query(DATABASE_TABLE_BILLS,
				new String[] { KEY_ROWID, KEY_BILL_ITEM_ID, KEY_BILL_BATCH_ID, KEY_BILL_TITLE, KEY_BILL_BARCODE_NUMBER, KEY_BILL_BARCODE_NUMBER_TYPE, KEY_BILL_PHOTO_TAKEN, KEY_BILL_PHOTO_TAKEN_NOT_CONFIRMED,
						KEY_BILL_PHOTO_TAKEN_SENT, KEY_BILL_EA_BARCODE_TAKEN, KEY_BILL_EP_BARCODE_TAKEN, KEY_BILL_EA_VALUE, KEY_BILL_SENT_TS, KEY_BILL_EP_VALUE, KEY_BILL_BARCODE_NOT_CONFIRMED, KEY_BILL_PHOTO_PATHS,
						ENCRYPTED_KEY, KEY_BILL_BARCODE_SENT }, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;
	}

	/**
	 * Deletes only the bills row with this _id; pages rows pointing to it through parentBillID are
	 * not removed by this call.
	 */
	public boolean deleteBill(long rowId) {
		return mDb.delete(DATABASE_TABLE_BILLS, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/*
	 * DB Folder Supporting document
	 */

	public ArrayList<Folder> fetchFolders(String batchTs) {

		// Rebuilds a submission's folder tree with one query per level: folders ordered by
		// sequenceNo, then per folder its supporting documents, and per document its items and
		// page responses, all ordered by sequenceNo. Folder and document names are decrypted with
		// the local Crypto.
		Cursor mCursorFolder = mDb.query(true, DATABASE_CREATE_FOLDER_TABLE.split(" ")[2], new String[] { "ID", "encrypted", "name", "sequenceNo", KEY_ROWID }, "batchCorrelationID=?", new String[] { String.valueOf(batchTs) }, null,
				null, "sequenceNo", null);

		ArrayList<Folder> folderArr = new ArrayList<Folder>();
		if (mCursorFolder.moveToFirst()) {
			do {
				Folder folder = new Folder();
				folder.setRowId(mCursorFolder.getInt(mCursorFolder.getColumnIndex(KEY_ROWID)));
				folder.setEncrypted(mCursorFolder.getInt(mCursorFolder.getColumnIndex("encrypted")) != 0);
				folder.setID(mCursorFolder.getString(mCursorFolder.getColumnIndex("ID")));
				folder.setName(crypto.stringDecrypt(mCursorFolder.getString(mCursorFolder.getColumnIndex("name"))));
				folder.setSequenceNo(mCursorFolder.getInt(mCursorFolder.getColumnIndex("sequenceNo")));

				Cursor mCursorSupportingDocument = mDb.query(true, DATABASE_CREATE_SUPPORTING_DOCUMENT.split(" ")[2], new String[] { "ID", "name", "sequenceNo", "parentFolderId", KEY_ROWID }, "parentFolderId='"
						+ folder.getRowId() + "'", null, null, null, "sequenceNo", null);

				ArrayList<SupportingDocument> supportingDocumentArr = new ArrayList<SupportingDocument>();

				if (mCursorSupportingDocument.moveToFirst()) {
					do {
						SupportingDocument supportingDocument = new SupportingDocument();
						supportingDocument.setID(mCursorSupportingDocument.getString(mCursorSupportingDocument.getColumnIndex("ID")));
						supportingDocument.setName(crypto.stringDecrypt(mCursorSupportingDocument.getString(mCursorSupportingDocument.getColumnIndex("name"))));
						supportingDocument.setSequenceNo(mCursorSupportingDocument.getInt(mCursorSupportingDocument.getColumnIndex("sequenceNo")));
						supportingDocument.setRowId(mCursorSupportingDocument.getInt(mCursorSupportingDocument.getColumnIndex(KEY_ROWID)));

						// item
						Cursor mCursorItem = mDb.query(true, DATABASE_CREATE_ITEM_TABLE.split(" ")[2], new String[] { "itemID", "sequenceNo" }, "parentSupportingDocumentId='" + supportingDocument.getRowId() + "'",
								null, null, null, "sequenceNo", null);

						ArrayList<Item> itemArr = new ArrayList<Item>();
						if (mCursorItem.moveToFirst()) {
							do {
								Item item = new Item();
								item.setItemID(mCursorItem.getString(mCursorItem.getColumnIndex("itemID")));
								item.setSequenceNo(mCursorItem.getInt(mCursorItem.getColumnIndex("sequenceNo")));
								itemArr.add(item);
							} while (mCursorItem.moveToNext());
						}
						supportingDocument.setItem(itemArr);

						// page
						Cursor mCursorPageResponse = mDb.query(true, DATABASE_CREATE_PAGE_RESPONSE_TABLE.split(" ")[2], new String[] { "partID", "ID", "sequenceNo" },
								"parentSupportingDocumentId='" + supportingDocument.getRowId() + "'", null, null, null, "sequenceNo", null);

						ArrayList<PageResponse> pageResponseArr = new ArrayList<PageResponse>();

						// moveToNext on a fresh cursor steps from before the first row onto it, so
						// this behaves like moveToFirst.
						if (mCursorPageResponse.moveToNext()) {
							do {
								PageResponse pageResponse = new PageResponse();
								pageResponse.setID(mCursorPageResponse.getString(mCursorPageResponse.getColumnIndex("ID")));
								pageResponse.setPartID(mCursorPageResponse.getString(mCursorPageResponse.getColumnIndex("partID")));
								pageResponse.setSequenceNo(mCursorPageResponse.getInt(mCursorPageResponse.getColumnIndex("sequenceNo")));
								pageResponseArr.add(pageResponse);

							} while (mCursorPageResponse.moveToNext());
						}

						supportingDocument.setPage(pageResponseArr);

						supportingDocumentArr.add(supportingDocument);
					} while (mCursorSupportingDocument.moveToNext());

				}
				folder.setSupportingDocument(supportingDocumentArr);
				folderArr.add(folder);
			} while (mCursorFolder.moveToNext());
		}

		return folderArr;
	}

	public ArrayList<Bill> fetchDocumentHistoryBill(String batchID) throws SQLException {
		// All bills of a batch with decrypted number, EA and EP values, number type and scan
		// flags, plus their pages through one extra query per bill; unlike fetchBill, sentTs is
		// not set here.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_BILLS,
				new String[] { KEY_ROWID, KEY_BILL_ITEM_ID, KEY_BILL_BATCH_ID, KEY_BILL_TITLE, KEY_BILL_BARCODE_NUMBER, KEY_BILL_BARCODE_NUMBER_TYPE, KEY_BILL_PHOTO_TAKEN, KEY_BILL_PHOTO_TAKEN_NOT_CONFIRMED,
						KEY_BILL_PHOTO_TAKEN_SENT, KEY_BILL_EA_BARCODE_TAKEN, KEY_BILL_EP_BARCODE_TAKEN, KEY_BILL_EA_VALUE, KEY_BILL_SENT_TS, KEY_BILL_EP_VALUE, KEY_BILL_BARCODE_NOT_CONFIRMED, KEY_BILL_BARCODE_SENT },
				KEY_BILL_BATCH_ID + "=?", new String[] { String.valueOf(batchID) }, null, null, null, null);
		ArrayList<Bill> billsArray = new ArrayList<Bill>();

		if (mCursor.moveToFirst()) {
			do {
				Bill bill = new Bill();
				bill.setRowId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
				bill.setItemId(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_ITEM_ID)));
				bill.setBatchID(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_BATCH_ID)));
				bill.setBillNumber(crypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_BARCODE_NUMBER))));
				bill.setBillNumberType(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_BARCODE_NUMBER_TYPE)));
				bill.setBillTitle(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_TITLE)));
				bill.setEaValue(crypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_EA_VALUE))));
				bill.setEpValue(crypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_EP_VALUE))));
				Cursor mCursor2 = mDb.query(true, DATABASE_CREATE_PAGES_TABLE.split(" ")[2], new String[] { KEY_ROWID, KEY_BILL_PARENT_BILL_ID, KEY_INV_ITEMID, KEY_INV_CORRELATIONID, KEY_BILL_PHOTO_PATH,
						KEY_BILL_READY_FOR_UPLOAD, KEY_BILL_PAGE_SENT_TO_SERVER, KEY_BILL_SENT_DATE, KEY_BILL_SEND_REQUESTED, KEY_BILL_RECEIVE_DATE }, KEY_BILL_PARENT_BILL_ID + "=" + bill.getRowId(), null, null,
						null, null, null);
				ArrayList<Page> pages = new ArrayList<Page>();
				if (mCursor2.moveToFirst()) {
					do {
						Page pagePathHolder = new Page();
						pagePathHolder.setPageId(mCursor2.getInt(mCursor2.getColumnIndex(KEY_ROWID)));
						pagePathHolder.setItemId(mCursor2.getString(mCursor2.getColumnIndex(KEY_INV_ITEMID)));
						pagePathHolder.setCorrId(mCursor2.getString(mCursor2.getColumnIndex(KEY_INV_CORRELATIONID)));
						pagePathHolder.setPhotoPath(mCursor2.getString(mCursor2.getColumnIndex(KEY_BILL_PHOTO_PATH)));
						pagePathHolder.setReceiveDate(mCursor2.getLong(mCursor2.getColumnIndex(KEY_BILL_RECEIVE_DATE)));
						pagePathHolder.setParentBillId(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_PARENT_BILL_ID)));
						pagePathHolder.setSendRequested(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_SEND_REQUESTED)) != 0);

						try {
							// If reading the ready flag throws, the page keeps its Page default,
							// while the sent flag falls back to false explicitly.
							pagePathHolder.setReadyForUpload(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_READY_FOR_UPLOAD)) != 0);
						} catch (Exception e) {
						}
						;
						try {
							pagePathHolder.setPageSentToServer(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_PAGE_SENT_TO_SERVER)) != 0);
						} catch (Exception e) {
							pagePathHolder.setPageSentToServer(false);
						}
						pagePathHolder.setSentDate(mCursor2.getLong(mCursor2.getColumnIndex(KEY_BILL_SENT_DATE)));
						pages.add(pagePathHolder);
					} while (mCursor2.moveToNext());
				}
				mCursor2.close();
				bill.setChildPaths(pages);

				bill.setIsEaScanned(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_EA_BARCODE_TAKEN)) != 0);
				bill.setIsEpScanned(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_EP_BARCODE_TAKEN)) != 0);
				billsArray.add(bill);

			} while (mCursor.moveToNext());
		}

		mCursor.close();

		return billsArray;
	}

	/**
	 * Returns the billItemId of the bill with this _id, or null when no such bill exists.
	 */
	public String getBillItemIdByPageParentBillRowId(long rowId) throws SQLException {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_BILLS, new String[] { KEY_ROWID, KEY_BILL_ITEM_ID }, KEY_ROWID + "=" + rowId, null, null, null, null, null);
		String itemId = null;
		if (mCursor != null) {
			boolean no = mCursor.moveToFirst();
			if (!no) {
				return itemId;
			}
		}
		itemId = mCursor.getString(mCursor.getColumnIndex(KEY_BILL_ITEM_ID));
		return itemId;
	}

	/**
	 * Return a particular bill with its pages
	 * 
	 * @return the bill, or null if not found
	 */
	public Bill fetchBill(long rowId) throws SQLException {
		// Loads the bill row first and returns null if it is absent, then loads its pages by
		// parentBillID; number, EA and EP values are decrypted, a failure reading billSentTs
		// yields an empty string, and both cursors are closed before the bill is returned.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_BILLS,
				new String[] { KEY_ROWID, KEY_BILL_ITEM_ID, KEY_BILL_BATCH_ID, KEY_BILL_TITLE, KEY_BILL_BARCODE_NUMBER, KEY_BILL_BARCODE_NUMBER_TYPE, KEY_BILL_PHOTO_TAKEN, KEY_BILL_PHOTO_TAKEN_NOT_CONFIRMED,
						KEY_BILL_PHOTO_TAKEN_SENT, KEY_BILL_EA_BARCODE_TAKEN, KEY_BILL_EP_BARCODE_TAKEN, KEY_BILL_EA_VALUE, KEY_BILL_EP_VALUE, KEY_BILL_SENT_TS, KEY_BILL_BARCODE_NOT_CONFIRMED, KEY_BILL_BARCODE_SENT }, KEY_ROWID
						+ "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			boolean no = mCursor.moveToFirst();
			if (!no) {
				return null;
			}
		}

		// Now query the bill's child pages
		Cursor mCursor2 = mDb.query(true, DATABASE_CREATE_PAGES_TABLE.split(" ")[2], new String[] { KEY_ROWID, KEY_BILL_PARENT_BILL_ID, KEY_INV_ITEMID, KEY_INV_CORRELATIONID, KEY_BILL_READY_FOR_UPLOAD,
				KEY_BILL_PAGE_SENT_TO_SERVER, KEY_BILL_PHOTO_PATH, KEY_BILL_SENT_DATE, KEY_BILL_SEND_REQUESTED, KEY_BILL_RECEIVE_DATE }, KEY_BILL_PARENT_BILL_ID + "=" + rowId, null, null, null, null, null);

		Bill bill = new Bill();
		bill.setRowId(mCursor.getInt(mCursor.getColumnIndex(KEY_ROWID)));
		bill.setItemId(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_ITEM_ID)));
		bill.setBatchID(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_BATCH_ID)));
		bill.setBillNumber(crypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_BARCODE_NUMBER))));
		bill.setBillTitle(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_TITLE)));
		ArrayList<Page> pages = new ArrayList<Page>();

		if (mCursor2.moveToFirst()) {
			do {
				Page pagePathHolder = new Page();
				pagePathHolder.setPageId(mCursor2.getInt(mCursor2.getColumnIndex(KEY_ROWID)));
				pagePathHolder.setItemId(mCursor2.getString(mCursor2.getColumnIndex(KEY_INV_ITEMID)));
				pagePathHolder.setCorrId(mCursor2.getString(mCursor2.getColumnIndex(KEY_INV_CORRELATIONID)));
				try {
					pagePathHolder.setReadyForUpload(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_READY_FOR_UPLOAD)) != 0);
				} catch (Exception e) {
					pagePathHolder.setReadyForUpload(false);
				}
				;
				try {
					pagePathHolder.setPageSentToServer(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_PAGE_SENT_TO_SERVER)) != 0);
				} catch (Exception e) {
					pagePathHolder.setPageSentToServer(false);
				}
				pagePathHolder.setPhotoPath(mCursor2.getString(mCursor2.getColumnIndex(KEY_BILL_PHOTO_PATH)));
				pagePathHolder.setReceiveDate(mCursor2.getLong(mCursor2.getColumnIndex(KEY_BILL_RECEIVE_DATE)));
				pagePathHolder.setParentBillId(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_PARENT_BILL_ID)));
				pagePathHolder.setSendRequested(mCursor2.getInt(mCursor2.getColumnIndex(KEY_BILL_SEND_REQUESTED)) != 0);
				pagePathHolder.setSentDate(mCursor2.getLong(mCursor2.getColumnIndex(KEY_BILL_SENT_DATE)));
				pages.add(pagePathHolder);
			} while (mCursor2.moveToNext());
		}
		bill.setChildPaths(pages);
		try {
			bill.setSentTs(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_SENT_TS)));
		} catch (Exception e) {
			bill.setSentTs("");

		}
		bill.setEaValue(crypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_EA_VALUE))));
		bill.setEpValue(crypto.stringDecrypt(mCursor.getString(mCursor.getColumnIndex(KEY_BILL_EP_VALUE))));
		bill.setIsEaScanned(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_EA_BARCODE_TAKEN)) != 0);
		bill.setIsEpScanned(mCursor.getInt(mCursor.getColumnIndex(KEY_BILL_EP_BARCODE_TAKEN)) != 0);

		mCursor2.close();
		mCursor.close();
		return bill;

	}

}
