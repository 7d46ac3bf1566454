/*
 * Names the UnprocessedMessages table, which holds one topic and one message text per row with an
 * autoincrement _id.
 */
package ish.de.ibm.com.bluepostboxsdk.database.schema;

import android.provider.BaseColumns;

public interface UnprocessedMessagesContract extends BaseColumns {

    public static final String DB_TABLE_NAME = "UnprocessedMessages";

    // table column names
    public static final String DB_COLUMNS_ID = "_id";
    public static final String DB_COLUMNS_TOPIC = "topic";
    public static final String DB_COLUMNS_MESSAGE = "message";
}
