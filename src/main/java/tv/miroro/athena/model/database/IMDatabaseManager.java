/*
 * Stores instant-messaging conversations and messages per user in one SQLite database, through a
 * lazily created singleton. conversation_<user>_<parent> tables each hold one level of the
 * conversation tree, and message_<user>_<talker> tables hold the messages with one talker. Each
 * table is created on first write through IMDatabaseHelper.createTable. saveAll and
 * clearConversations run in one transaction that is rolled back when it fails. Reads check
 * sqlite_master first, so a missing table gives an empty result. loadConversations rebuilds the
 * tree by recursing into composite conversations and attaching each leaf's newest messages.
 */
package tv.miroro.athena.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.model.im.AbstractConversation;
import tv.miroro.athena.model.im.ConversationComposite;
import tv.miroro.athena.model.im.ConversationLeaf;
import tv.miroro.athena.model.im.KasImContact;
import tv.miroro.athena.model.im.KasImMessage;
import tv.miroro.athena.model.messagebody.EmojiMessageBody;
import tv.miroro.athena.model.messagebody.ImageMessageBody;
import tv.miroro.athena.model.messagebody.MessageBody;
import tv.miroro.athena.model.messagebody.ShareMessageBody;
import tv.miroro.athena.model.messagebody.SystemMessageBody;
import tv.miroro.athena.model.messagebody.TencentMessageBody;
import tv.miroro.athena.model.messagebody.TextMessageBody;
import tv.miroro.athena.model.messagebody.VoiceMessageBody;
import tv.miroro.athena.utils.IMUtils;
import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

public class IMDatabaseManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed manager to
     * other threads.
     */
    private static volatile IMDatabaseManager instance = null;

    private final   IMDatabaseHelper helper;
    private final   SQLiteDatabase   database;

    private IMDatabaseManager() {
        helper = new IMDatabaseHelper(Utils.getContext());
        // The writable database is opened once here and shared by every method, so the first
        // getInstance call does the open on its calling thread.
        database = helper.getWritableDatabase();
    }

    public static IMDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (IMDatabaseManager.class) {
                if (instance == null) {
                    instance = new IMDatabaseManager();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Reads sqlite_master on every call; a null name gives false, and matching is exact and
     * case-sensitive.
     */
    private boolean hasTable(String tableName) {
        boolean hasTable = false;
        if (tableName != null) {
            final List<String> tables = queryTableNames(getDatabase());
            for (String table : tables) {
                if (table != null && table.compareTo(tableName) == 0) {
                    hasTable = true;
                    break;
                }
            }
            tables.clear();
        }
        return hasTable;
    }

    private List<String> queryTableNames(SQLiteDatabase db) {
        final List<String> tables = new ArrayList<>();
        // The list also holds SQLite's own tables, such as sqlite_sequence, which AUTOINCREMENT
        // creates; none of them match this class's prefixes.
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type=\"table\"", null, null, null, null);
        if (cursor == null) {
            KasLog.e("IMDatabaseManager","[onQueryTable] fail to query the table sqlite_master");
        } else if (cursor.moveToFirst()) {
            String result;
            do {
                result = cursor.getString(0);
                tables.add(result);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return tables;
    }

    /**
     * Runs the callable on the io scheduler and discards both its result and any error, so the
     * caller gets only the Disposable, for cancelling.
     */
    public static <T> Disposable runAsync(Callable<T> callable) {
        Single<T> single = Single.fromCallable(callable);
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {}, e -> {});
    }

    private static final String SQLITE_KEYWORD_ID         = "_id";

    private static final String MESSAGE_MSG_ID                 = "mmsgid";
    private static final String MESSAGE_CHAT_TYPE              = "mchattype";
    private static final String MESSAGE_CONVERSATION           = "mconversation";
    private static final String MESSAGE_MSG_DIRECT             = "mdirect";
    private static final String MESSAGE_MSG_FROM               = "mfrom";
    private static final String MESSAGE_MSG_TO                 = "mto";
    private static final String MESSAGE_MSG_TYPE               = "mbodytype";
    private static final String MESSAGE_MSG_BODY               = "mbody";
    private static final String MESSAGE_MSG_TIME               = "mtimestamp";
    private static final String MESSAGE_MSG_ALREADY_LISTEN     = "mlistened";
    private static final String MESSAGE_MSG_TIP_ISNEW          = "misnew";
    private static final String MESSAGE_MSG_LOCAL_ID           = "mlocalid";


    /**
     * Saves everything in one transaction: cms messages are inserted into per-talker tables, image
     * bodies from rms update existing rows, and then the conversation tree is written under the
     * "all" root.
     */
    public void saveAll(final String userId, final List<AbstractConversation> c, final ArrayMap<String, List<KasImMessage>> cms, final ArrayMap<String, List<KasImMessage>> rms) {
        if (Utils.isEmpty(userId)) return;
        // Returns before opening a transaction when there is nothing to write.
        if (Utils.isEmpty(c) && (cms == null || cms.size() == 0) && (rms == null || rms.size() == 0)) {
            return;
        }
        final SQLiteDatabase database = getDatabase();
        try {
            database.beginTransaction();

            // save chat messages meanwhile
            if (cms != null && cms.size() > 0) {
                for (int i = 0; i < cms.size(); i++) {
                    String key = cms.keyAt(i);
                    List<KasImMessage> value = cms.valueAt(i);
                    if (Utils.isEmpty(value)) continue;
                    // With userId "42" and key "100", the table is message_42_100, created on
                    // demand before its rows are inserted.
                    final String mtb = messageTableName(userId, key);
                    helper.createTable(database, mtb);
                    for (KasImMessage msg : value) {
                        insertMessage(database, mtb, msg);
                    }
                }
            }

            // save received messages meanwhile
            if (rms != null && rms.size() > 0) {
                // Queried once, after the cms tables above were created in this same transaction,
                // so a table made there counts as existing.
                final List<String> names = queryTableNames(database);
                for (int i = 0; i < rms.size(); i++) {
                    String key = rms.keyAt(i);
                    List<KasImMessage> value = rms.valueAt(i);
                    if (Utils.isEmpty(value)) continue;
                    for (KasImMessage msg : value) {
                        // Only updates rows already stored; tables not yet in names are skipped,
                        // not created.
                        updateImageMessageBody(userId, key, msg, database, names);
                    }
                }
            }

            if (c != null) {
                for (int i = 0; i < c.size(); i++) {
                    // Each top-level conversation gets its list position as cindex in
                    // conversation_<user>_all; composites recurse into their own child tables.
                    insertConversation(database, userId, IMDatabaseManager.CONTACT_INFO_TABLE_NAME_ALL, i, c.get(i));
                }
            }

            // If any step throws, this line is skipped and endTransaction rolls back every write
            // made by this call.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Drops or empties a user's conversation tables and talker message tables in one transaction;
     * includeHistory also removes the root table and the message tables for talkers "100" and
     * "200".
     */
    public void clearConversations(final String userId, final boolean includeHistory) {
        if (Utils.isEmpty(userId)) return;

        final SQLiteDatabase database = getDatabase();
        try {
            database.beginTransaction();
            //query from database
            List<String> names = queryTableNames(database);
            if (!Utils.isEmpty(names)) {
                // For userId "42": cTable "conversation_42", cTableAll "conversation_42_all",
                // privateTable "message_42_100", groupTable "message_42_200", and messageTable
                // "message_42".
                String cTable = CONVERSATION_TABLE_NAME_PREFIX + userId;
                String cTableAll = cTable + "_all";
                String privateTable = messageTableName(userId, "100");
                String groupTable = messageTableName(userId, "200");
                String messageTable = MESSAGE_TABLE_NAME_PREFIX + userId;
                // The exact checks for privateTable and groupTable must run before the
                // messageTable prefix check, since both also start with "message_42_" and would
                // otherwise always be dropped.
                for (String name : names) {
                    if (Utils.isEmpty(name)) continue;
                    // The prefix check includes the trailing "_", so "12" does not match
                    // "conversation_123_all".
                    if (name.startsWith(cTable + "_")) {
                        if (name.equals(cTableAll)) {
                            if (includeHistory) {
                                database.execSQL("DROP TABLE IF EXISTS " + name);
                            } else {
                                // Keeps the rows with cid 100 or cid 200 and deletes the rest.
                                database.execSQL("DELETE FROM " + name + " WHERE cid <> 100 AND cid <> 200");
                            }
                        } else {
                            // Child conversation tables under the root are always dropped.
                            database.execSQL("DROP TABLE IF EXISTS " + name);
                        }
                    } else if (name.equals(privateTable) || name.equals(groupTable)) {
                        if (includeHistory) {
                            database.execSQL("DROP TABLE IF EXISTS " + name);
                        }
                    } else if (name.startsWith(messageTable + "_")) {
                        // Any other talker's message table is always dropped, whatever
                        // includeHistory is.
                        database.execSQL("DROP TABLE IF EXISTS " + name);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Only SQLException is caught; when one is caught, setTransactionSuccessful was not
            // reached, so the drops and deletes are rolled back.
            database.endTransaction();
        }
    }

    /*
     * Table name with prefix "conversation_"
     */
    private static final String CONVERSATION_TABLE_NAME_PREFIX = "conversation_";
    private static final String CONVERSATION_CTYPE             = "ctype";
    private static final String CONVERSATION_CID               = "cid";
    private static final String CONVERSATION_CIMAGE            = "cimage";
    private static final String CONVERSATION_CNAME             = "cname";
    private static final String CONVERSATION_ORDER_INDEX       = "cindex";
    private static final String CONVERSATION_UNREAD_COUNT      = "cunread";
    private static final String CONVERSATION_CONFIG            = "csettings";
    private static final String CONVERSATION_PARENT_CONVERSATION      = "cparent";

    /**
     * An empty parentId maps to the root: ("42", null) gives conversation_42_all, and ("42", "7")
     * gives conversation_42_7.
     */
    private static String conversationTableName(String userId, String parentId) {
        return CONVERSATION_TABLE_NAME_PREFIX + userId + "_" + (Utils.isEmpty(parentId) ? CONTACT_INFO_TABLE_NAME_ALL : parentId);
    }

    /**
     * 本地数据库查询会话列表，并加载其消息和子会话
     *
     * @return list linked to database cache
     */
    public ArrayList<AbstractConversation> loadConversations(String userId, String parentId, int fetchLimit) {
        // Reads one level, then fills it in: leaves get their newest fetchLimit messages, and
        // composites recurse into the child table named by their own id.
        final ArrayList<AbstractConversation> result = queryConversations(getDatabase(), userId, parentId);
        for (AbstractConversation current : result) {
            if (current instanceof ConversationLeaf) {
                // A leaf's id is used as the talker, so its messages come from
                // message_<user>_<id>; a null beforeTime means the latest page.
                ArrayList<KasImMessage> messages = loadMessages(userId, current.id, fetchLimit, null);
                ((ConversationLeaf) current).setMessages(messages);
            } else if (current instanceof ConversationComposite) {
                ConversationComposite composite = (ConversationComposite) current;
                ArrayList<AbstractConversation> conversations = loadConversations(userId, composite.id, fetchLimit);
                composite.setChildren(conversations);
            }
        }
        return result;
    }

    public void deleteConversation(String userId, String parentId, final String conversationId) {
        // Returns without error when ids are empty or the table does not exist, so deleting
        // something missing is a no-op.
        if (Utils.isEmpty(userId) || Utils.isEmpty(conversationId)) return;
        final String cTable = conversationTableName(userId, parentId);
        // The existence check prevents the exception delete would throw on a missing table.
        if (!hasTable(cTable)) return;
        final SQLiteDatabase database = getDatabase();
        database.delete(cTable, CONVERSATION_CID + "=?", new String[]{ conversationId });
    }

    /**
     * 清除本地缓存
     *
     * @param userId             userId
     * @param parentId conversationId or contactId
     */
    public void dropConversationTable(String userId, String parentId) {
        if (Utils.isEmpty(userId)) return;
        final String cTable = conversationTableName(userId, parentId);
        // Child tables of this conversation are not removed; only the one named table is dropped.
        if (!hasTable(cTable)) return;
        final SQLiteDatabase database = getDatabase();
        try {
            database.execSQL("DROP TABLE IF EXISTS " + cTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one row per conversation, keyed by cid, into the table for its parent, then recurses
     * so a composite's children go into conversation_<user>_<compositeId>.
     */
    private void insertConversation(SQLiteDatabase db, String userId, String parentId, int index, AbstractConversation c) {
        if (c == null || Utils.isEmpty(userId) || db == null) return;
        final String tableName = conversationTableName(userId, parentId);
        helper.createTable(db, tableName);

        final ContentValues cv = new ContentValues();
        cv.put(CONVERSATION_CTYPE, c.kind);
        cv.put(CONVERSATION_CID, c.id);
        // The cimage column stores title and cname stores senderName; queryConversations reads
        // them back in the same pairing.
        cv.put(CONVERSATION_CIMAGE, c.title);
        cv.put(CONVERSATION_CNAME, c.senderName);
        cv.put(CONVERSATION_ORDER_INDEX, index);
        cv.put(CONVERSATION_UNREAD_COUNT, c.unreadCount);
        cv.put(CONVERSATION_CONFIG, c.foldState);
        cv.put(CONVERSATION_PARENT_CONVERSATION, c.parentId);
        // CONFLICT_REPLACE on the cid primary key overwrites an existing row with the same id
        // instead of failing.
        db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        if (c instanceof ConversationComposite) {
            ConversationComposite composite = (ConversationComposite) c;
            List<AbstractConversation> current;
            // Copies the children under the list's own lock, so the recursion below walks a
            // snapshot that other threads holding that lock cannot change.
            synchronized (composite.getChildren()) {
                current = new ArrayList<>(composite.getChildren());
            }
            for (int i = 0; i < current.size(); i++) {
                insertConversation(db, userId, composite.id, i, current.get(i));
            }
        }
    }

    /**
     * Query local session cache
     *
     * @param userId   id of current user
     * @param parentId parent conversation id
     * @return the list without including its child nodes
     */
    private ArrayList<AbstractConversation> queryConversations(SQLiteDatabase db, String userId, String parentId) {
        KasLog.debug("IMDatabaseManager", "getConversationList()<----");
        final ArrayList<AbstractConversation> conversations = new ArrayList<>();
        if (Utils.isEmpty(userId)) return conversations;
        final String cTable = conversationTableName(userId, parentId);
        if (!hasTable(cTable)) return conversations;

        // cindex DESC returns rows in reverse save order: a list [A, B, C] saved with cindex 0, 1,
        // 2 loads back as C, B, A.
        final Cursor item = db.query(cTable, null, null, null, null, null, CONVERSATION_ORDER_INDEX + " DESC");
        if (item != null && item.moveToFirst()) {
            do {
                try {
                    AbstractConversation result = null;
                    int type = item.getInt(item.getColumnIndexOrThrow(CONVERSATION_CTYPE));
                    String id = item.getString(item.getColumnIndexOrThrow(CONVERSATION_CID));
                    // Only ctype 1 (leaf) and 2 (composite) become objects; rows with any other
                    // ctype are skipped.
                    if (type == 1) {
                        result = new ConversationLeaf(id);
                    } else if (type == 2){
                        result = new ConversationComposite(id);
                    }
                    if (result != null) {
                        result.parentId = (item.getString(item.getColumnIndexOrThrow(CONVERSATION_PARENT_CONVERSATION)));
                        result.senderName = (item.getString(item.getColumnIndexOrThrow(CONVERSATION_CNAME)));
                        result.title = (item.getString(item.getColumnIndexOrThrow(CONVERSATION_CIMAGE)));
                        result.unreadCount = (item.getInt(item.getColumnIndexOrThrow(CONVERSATION_UNREAD_COUNT)));
                        result.foldState = item.getInt(item.getColumnIndexOrThrow(CONVERSATION_CONFIG));
                        conversations.add(result);
                    }
                    if (!item.moveToNext()) break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A bad row stops the scan, but the conversations read so far are still
                    // returned.
                    break;
                }
            } while (true);
        }
        if (item != null) item.close();
        KasLog.debug("IMDatabaseManager", "---->getConversationList()");
        return conversations;
    }

    /*
     * Table name with prefix "message_"
     * save the message of actual user with another one
     */
    private static final String MESSAGE_TABLE_NAME_PREFIX  = "message_";

    /**
     * With userId "42" and talker "100", the name is message_42_100.
     */
    private static String messageTableName(String userId, String talker) {
        return MESSAGE_TABLE_NAME_PREFIX + userId + "_" + talker;
    }

    /**
     * DROP TABLE IF EXISTS makes a missing table harmless, so no existence check is needed.
     */
    public void dropMessageTable(String userId, String talker) {
        if (Utils.isEmpty(userId) || Utils.isEmpty(talker)) return;
        final String mTable = messageTableName(userId, talker);
        final SQLiteDatabase database = getDatabase();
        try {
            database.execSQL("DROP TABLE IF EXISTS " + mTable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param userId    id of current user
     * @param talker    与聊者
     * @param fetchSize 单次加载布长
     * @param beforeTime query message before that
     * @return messages，is not contain the previous page's messages
     */
    public ArrayList<KasImMessage> loadMessages(String userId, String talker, int fetchSize, String beforeTime) {
        // Returns a page of messages in ascending time order, ending at the newest stored message,
        // or at the newest one before beforeTime.
        ArrayList<KasImMessage> messages = new ArrayList<>();
        if (Utils.isEmpty(userId) || Utils.isEmpty(talker)) return messages;
        final String tableName = messageTableName(userId, talker);
        if (!hasTable(tableName)) return messages;
        final SQLiteDatabase database = getDatabase();

        String whereClause = null;
        // beforeTime is bound as a string and compared with the stored mtimestamp text using "<".
        if (beforeTime != null) {
            whereClause = MESSAGE_MSG_TIME + "<?";
        }
        // A negative fetchSize means no LIMIT; zero gives LIMIT 0 and so an empty page.
        final String query = fetchSize >= 0 ? String.valueOf(fetchSize) : null;
        Cursor item;
        if (whereClause != null) {
            item = database.query(tableName, null, whereClause, new String[]{beforeTime}, null, null, MESSAGE_MSG_TIME + " DESC", query);
        } else {
            item = database.query(tableName, null, null, null, null, null, MESSAGE_MSG_TIME + " DESC", query);
        }
        if (item != null && item.moveToFirst()) {
            do {
                KasImMessage message;
                try {
                    message = cursorToMessage(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    // continue in a do-while jumps to moveToNext, so one unreadable row is skipped
                    // and the loop goes on.
                    continue;
                }
                if (message != null && message.mMessageBody != null) {
                    messages.add(message);
                }
            } while (item.moveToNext());
        }
        if (item != null) item.close();
        // The query returns rows newest first to apply the limit; reversing gives oldest-first
        // order, so for times 30, 20, 10 the result is 10, 20, 30.
        if (messages.size() > 0) Collections.reverse(messages);
        return messages;
    }

    /**
     * Rebuilds a message from one row. It returns null for an unknown chat or body type, a
     * rejected share body, or a contact that fails to parse. Malformed JSON or ids throw, and
     * loadMessages catches that and skips the row.
     */
    private KasImMessage cursorToMessage(Cursor cursor) throws Exception {
        if (cursor == null) return null;

        final int msgType = cursor.getInt(cursor.getColumnIndexOrThrow(MESSAGE_MSG_TYPE));
        final int chatType = cursor.getInt(cursor.getColumnIndexOrThrow(MESSAGE_CHAT_TYPE));

        String fJson = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_MSG_FROM));
        String tJson = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_MSG_TO));
        String bJson = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_MSG_BODY));
        JSONObject fjo = new JSONObject(fJson);
        JSONObject tjo = new JSONObject(tJson);
        JSONObject bjo = new JSONObject(bJson);

        // Only chat types 1 and 2 are accepted, and this check runs after the three JSON columns
        // are parsed.
        if (chatType != 1 && chatType != 2) {
            return null;
        }
        KasImContact fContact = KasImContact.fromJson(fjo);
        KasImContact tContact = KasImContact.fromJson(tjo);

        MessageBody body;
        switch (msgType) {
            case 5:
            case 9:
                body = SystemMessageBody.fromJson(bjo);
                break;
            case 1:
            case 6:
                body = TextMessageBody.fromJson(bjo);
                break;
            case 7:
                body = ImageMessageBody.fromJson(bjo);
                break;
            case 3:
                body = VoiceMessageBody.fromJson(bjo);
                break;
            case 4:
                body = ShareMessageBody.fromJson(bjo);
                if (body == null) return null;
                // A share message is dropped when its body fails to parse or IMUtils marks its
                // item invalid.
                if (IMUtils.isInvalidItem(((ShareMessageBody) body).mItem)) return null;
                break;
            case 2:
                body = EmojiMessageBody.fromJson(bjo);
                break;
            case 8:
                body = TencentMessageBody.fromJson(bjo);
                break;
            default:
                // Any unlisted body type leaves body null, so the row is rejected below.
                body = null;
                break;
        }
        if (fContact != null && tContact != null && body != null) {
            KasImMessage result = new KasImMessage(msgType);
            result._id = cursor.getLong(cursor.getColumnIndexOrThrow(SQLITE_KEYWORD_ID));
            // mmsgid and mtimestamp are stored as text; a value that is not a number throws
            // NumberFormatException here.
            result.mMsgId = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_MSG_ID)));
            result.mTime = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_MSG_TIME)));
            result.mChatType = chatType;
            result.mConversation = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_CONVERSATION));
            result.mMsgDirect = cursor.getInt(cursor.getColumnIndexOrThrow(MESSAGE_MSG_DIRECT));
            result.mFrom = fContact;
            result.mTo = tContact;
            result.mMessageBody = body;
            result.mListened = IMUtils.toBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(MESSAGE_MSG_ALREADY_LISTEN)));
            result.misNew = IMUtils.toBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(MESSAGE_MSG_TIP_ISNEW)));
            result.mLocalId = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE_MSG_LOCAL_ID));
            return result;
        } else {
            return null;
        }
    }

    /**
     * Serialises the contacts and body as JSON text. A message with a negative _id is inserted,
     * replacing any row with the same mmsgid; any other message updates the row whose _id matches.
     */
    private void insertMessage(SQLiteDatabase database, String mtb, KasImMessage item) {
        if (Utils.isEmpty(mtb) || item == null || database == null) return;
        ContentValues values = new ContentValues();
        values.put(MESSAGE_MSG_ID, String.valueOf(item.mMsgId));
        values.put(MESSAGE_CHAT_TYPE, item.mChatType);
        values.put(MESSAGE_CONVERSATION, item.mConversation);
        values.put(MESSAGE_MSG_DIRECT, item.mMsgDirect);
        values.put(MESSAGE_MSG_TYPE, item.mMsgType);

        try {
            JSONObject fjo = item.mFrom.toBaseJson();
            JSONObject tjo = item.mTo.toBaseJson();
            JSONObject bjo = item.mMessageBody.toJson();
            values.put(MESSAGE_MSG_FROM, fjo.toString());
            values.put(MESSAGE_MSG_TO, tjo.toString());
            values.put(MESSAGE_MSG_BODY, bjo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If any JSON conversion fails, nothing is written for this message.
            return;
        }
        // mtimestamp is declared TEXT, so this long is stored as its text form.
        values.put(MESSAGE_MSG_TIME, item.mTime);
        values.put(MESSAGE_MSG_ALREADY_LISTEN, IMUtils.toInt(item.mListened));
        values.put(MESSAGE_MSG_TIP_ISNEW, IMUtils.toInt(item.misNew));
        values.put(MESSAGE_MSG_LOCAL_ID, item.mLocalId);
        if (item._id < 0) {
            database.insertWithOnConflict(mtb, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            database.update(mtb, values, SQLITE_KEYWORD_ID + "=?", new String[]{String.valueOf(item._id)});
        }
    }

    /**
     * Only type-7 messages are handled, and their body is cast to ImageMessageBody. It rewrites
     * mmsgid and mbody on the row whose body type is 7, direction 1 and local id match.
     */
    private void updateImageMessageBody(String userId, String key, KasImMessage item, SQLiteDatabase database, List<String> names) {
        if (item.mMsgType != 7) {
            return;
        }
        ImageMessageBody body = (ImageMessageBody) item.mMessageBody;
        ContentValues values = new ContentValues();
        values.put(MESSAGE_MSG_ID, item.mMsgId);
        String bJson;
        try {
            bJson = body.toJson().toString();
        } catch (JSONException e) {
            // A body that cannot be converted to JSON leaves the stored row as it is.
            return;
        }
        values.put(MESSAGE_MSG_BODY, bJson);
        // A null key skips the update, since no table name can be built from it.
        if (null != key) {
            String mtb = messageTableName(userId, key);
            //update
            if (names.contains(mtb)) {
                database.update(mtb, values, MESSAGE_MSG_TYPE + " =? "
                        + " and " + MESSAGE_MSG_DIRECT + " =? "
                        + " and " + MESSAGE_MSG_LOCAL_ID + " =? ", new String[]{String.valueOf(7)
                        , String.valueOf(1)
                        , item.mLocalId
                });
            }
        }
    }

    /**
     * Default parent id for the root level, giving the root table conversation_<user>_all.
     */
    private static final String CONTACT_INFO_TABLE_NAME_ALL      = "all";

}
