/*
 * Keeps messages with their topic in the UnprocessedMessages table so they can be read back and
 * deleted later. addMessage2 inserts a row and returns its generated id or -1, findMessageId
 * recovers that id by exact topic and message, deleteMessage2 removes a row by id, and
 * getAllMessages loads every row through readFromCursor. Each of these methods fetches the shared
 * database with openDatabase before touching it.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database.schema.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database.schema.UnprocessedMessagesContract;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

public class UnprocessedMessageDao extends DatabaseController implements UnprocessedMessagesContract {


	private static UnprocessedMessageDao instance = null;
	
	private static final String TAG = UnprocessedMessageDao.class.getName();
	
	
	private UnprocessedMessageDao(){
		
	}
	
	
	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public synchronized static UnprocessedMessageDao getInstance(){
		if(instance==null){
			instance = new UnprocessedMessageDao();
		}
		return instance;
	}
	
	
	/**
	 * Copies the topic, message and _id of the cursor's current row; the id is read with getInt.
	 */
	private UnprocessedMessage readFromCursor(Cursor cursor){
		
		UnprocessedMessage um = new UnprocessedMessage();
		
		String topic = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_TOPIC));
		String message = cursor.getString(cursor.getColumnIndexOrThrow(DB_COLUMNS_MESSAGE));
		int id = cursor.getInt(cursor.getColumnIndexOrThrow(DB_COLUMNS_ID));

        um.setTopic(topic);
		um.setMessage(message);
		um.setId(id);
		
		return um;
	}
	
	/**
	 * Only topic and message are set; SQLite assigns the _id column on insert.
	 */
	private ContentValues toContentValues(UnprocessedMessage um){
		
		ContentValues cv = new ContentValues();
		
		cv.put(DB_COLUMNS_TOPIC, um.getTopic());
		cv.put(DB_COLUMNS_MESSAGE, um.getMessage());
		return cv;
	}
	
	
	public long addMessage2(UnprocessedMessage um){
		
		LoggingUtil.debug(TAG, ".addMessage() topic :"+um.getTopic()+" topic:"+um.getMessage());
		
		openDatabase();
		
		ContentValues cv = toContentValues(um);
		// insert returns -1 instead of throwing when the row cannot be written, which is checked
		// below.
		long id = database.insert(DB_TABLE_NAME, null, cv);
		
		closeDatabase();
		
		
		LoggingUtil.debug(TAG, ".addMessage() inserted messageId:"+id);
		
		if(id==-1){
			LoggingUtil.error(TAG, ".addMessage() error occurred when try to insert message id");
		}
		
		return id;
	}
	
	public void deleteMessage2(long messageId){
		
		openDatabase();
		
		long affectedNrOfRows = database.delete(DB_TABLE_NAME, DB_COLUMNS_ID+" = ?", new String[]{String.valueOf(messageId)});
		
		closeDatabase();
		
		LoggingUtil.debug(TAG, ".deleteMessage(); affected nr of rows:"+affectedNrOfRows);
	}
	
	
	/**
	 * Returns the id of the first row that matches both topic and message, or -1 when none does; a
	 * message stored twice with the same topic yields just one id.
	 */
	public long findMessageId(UnprocessedMessage um){
		
		long id=-1;
		openDatabase();
		Cursor cursor = database.query(DB_TABLE_NAME, null, DB_COLUMNS_TOPIC+"=? and "+DB_COLUMNS_MESSAGE+"=?", new String[]{um.getTopic(),um.getMessage()}, null, null, null);
		if(cursor!=null&&cursor.moveToFirst()){
			id = readFromCursor(cursor).getId();
		}
		if(cursor!=null) cursor.close();
		closeDatabase();
		
		return id;
	}
	
	@Override
	protected String getTableName() {
		return DB_TABLE_NAME;
	}
	
	
	
	/**
	 * @return a list with all messages
	 * <br>an empty list if no messages in db
	 */
	public List<UnprocessedMessage> getAllMessages(){
		List<UnprocessedMessage> list = new ArrayList<UnprocessedMessage>();
		
		openDatabase();
		// queryAllRows reads the database field, so openDatabase must have run just before it.
		Cursor cursor = queryAllRows();
		if(cursor!=null&&cursor.getCount()>0){
			if(cursor.moveToFirst()){
				do {
					list.add(readFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		}
		if(cursor!=null) cursor.close();
		closeDatabase();
		
		return list;
	}
	

}
