/*
 * Caches chat conversations and their messages in SQLite, with one conversation table per user and
 * group and one message table per user and conversation. A single lazily created instance opens
 * one writable database through PlayDbHelper, and every method works on that same connection.
 * Reads first look the table up in sqlite_master and return an empty result when it is absent.
 * Writes create tables on demand and group their work in one transaction. Message rows keep
 * sender, recipient and body as JSON text, which cursorToMessage turns back into objects using the
 * stored chat type and body type codes.
 */
package tv.miroro.play.ui.im.core

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.support.v4.util.ArrayMap
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject
import tv.miroro.athena.model.im.AbstractConversation
import tv.miroro.athena.model.im.ConversationComposite
import tv.miroro.athena.model.im.ConversationLeaf
import tv.miroro.athena.model.im.KasImContact
import tv.miroro.athena.model.im.KasImMessage
import tv.miroro.athena.model.im.KasImUser
import tv.miroro.athena.model.messagebody.EmojiMessageBody
import tv.miroro.athena.model.messagebody.ImageMessageBody
import tv.miroro.athena.model.messagebody.MessageBody
import tv.miroro.athena.model.messagebody.PlayMessageBody
import tv.miroro.athena.model.messagebody.TextMessageBody
import tv.miroro.athena.model.messagebody.VoiceMessageBody
import tv.miroro.athena.utils.IMUtils
import tv.miroro.basis.router.Router
import tv.miroro.zues.utils.Utils

/**
 * The private constructor means instances come only from getInstance, so all callers share one
 * open database handle.
 */
class PlayDbManger private constructor() {
    private val dbHelper: PlayDbHelper // 数据库帮助类
    private val database: SQLiteDatabase // 数据库操作类

    init {
        dbHelper = PlayDbHelper(Utils.application())
        // The writable handle is opened once here and is not closed anywhere in this class; every
        // read and write below goes through it.
        database = dbHelper.writableDatabase
    }

    /**
     * 获取[指定分组]中的[聊天列表]
     * 并且其中每个[ConversationLeaf]都包含部分[消息]
     *
     * @param uid               当前用户id
     * @param conversationGroup 会话分组
     * @param limit        　　　限制条数, <0表示所有
     * @return 指定分组的聊天列表
     */
    fun getConversationList2(uid: String, conversationGroup: String, limit: Int): ArrayList<AbstractConversation> {
        // queryConversations builds only ConversationLeaf objects, so each entry here gets its own
        // message list; every leaf costs one sqlite_master scan plus one message query.
        val conversationList = queryConversations(database, uid, conversationGroup)
        val size = conversationList.size
        for (i in 0 until size) {
            val conversation = conversationList[i]
            if (conversation is ConversationLeaf) {
                // A null beforeMsgId asks for the newest messages, and a negative limit asks for
                // all of them.
                val msgList = getMessageList(uid, conversation.mId, limit, null)
                (conversation as ConversationLeaf).messages = msgList
            }
        }
        return conversationList
    }

    /**
     * Reads the table named from upid and playId, where an empty playId maps to the "play" suffix.
     * It returns an empty list when uid is null or empty, or when that table does not exist.
     */
    private fun queryConversations(database: SQLiteDatabase, upid: String?, playId: String?): ArrayList<AbstractConversation> {
        Router.logger().d(TAG, "getConversationList()<----")
        val conversationList = java.util.ArrayList<AbstractConversation>()
        val uid = upid
        if (uid.isNullOrEmpty()) {
            return conversationList
        }
        val table = buildConversationTableName(uid, playId)
        if (!tableExists(table)) {
            return conversationList
        }
        // 按索引升序查询
        val cursor = database.query(table, null, null, null, null, null, conversationDescColumns)
        if (null != cursor && cursor.moveToFirst()) {
            do {
                try {
                    var result: AbstractConversation? = null
                    val convType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CONVERSATION_TYPE))
                    val id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONVERSATION_ID))
                    // Only rows of type 1 become objects; rows of any other type, including
                    // composites written by insertConversation, stay null and are skipped.
                    if (convType == 1) {
                        result = ConversationLeaf(id)
                    }
                    if (result != null) {
                        result.mParentGroup = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONVERSATION_PARENT))
                        result.senderName = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONVERSATION_NAME))
                        // The title is read from the cimage column, matching insertConversation,
                        // which writes title into that same column.
                        result.title = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CONVERSATION_THUMBNAIL))
                        result.unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CONVERSATION_UNREAD_COUNT))
                        result.foldState = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CONVERSATION_FOLD_STATE))
                        conversationList.add(result)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failure on one row stops the whole read, so rows before it are returned
                    // and rows after it are dropped.
                    break
                }

            } while (cursor.moveToNext())
        }
        if (cursor != null) {
            cursor.close()
        }
        Router.logger().d(TAG, "---->getConversationList()")
        return conversationList
    }

    /**
     * 获取[指定聊天]的[消息列表]
     *
     * @param upid           　　当前用户
     * @param conversationId 　　会话的id
     * @param limitCount        　　本次查询的上限条数
     * @param beforeMsgId     　　消息的时间戳
     * @return 从指定会话中获取指定数目的消息
     */
    fun getMessageList(upid: String?, conversationId: String?, limitCount: Int, beforeMsgId: String?): ArrayList<KasImMessage> {
        // Queries newest first with an optional LIMIT, then reverses the list so the caller gets
        // oldest first. Example: timestamps 100, 200 and 300 with limit 2 and no beforeMsgId query
        // as 300, 200 and are returned as 200, 300.
        val messageList = ArrayList<KasImMessage>()
        if (upid.isNullOrEmpty() || conversationId.isNullOrEmpty()) {
            return messageList
        }

        val table = buildMessageTableName(upid, conversationId)
        if (!tableExists(table)) {
            return messageList
        }

        var cursor: Cursor? = null
        // beforeMsgId is compared against the timestamp column, not the message id, and only rows
        // strictly earlier than it are selected. This lets a caller page backwards from the oldest
        // message it already holds.
        val selection = if (null == beforeMsgId) null else "$COLUMN_MESSAGE_TIMESTAMP<?"
        // A negative limitCount means no LIMIT clause; a limitCount of 0 becomes "0" and returns
        // no rows.
        val limit = if (limitCount < 0) null else limitCount.toString()
        try {
            if (null != selection) {
                val selectionArgs = arrayOf(beforeMsgId!!)
                cursor = database.query(table, null, selection, selectionArgs, null, null, messageDescColumns, limit)
            } else {
                cursor = database.query(table, null, null, null, null, null, messageDescColumns, limit)
            }

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    try {
                        val msg = cursorToMessage(cursor)
                        // Rows that decode to null or have no body are skipped one by one; an
                        // exception is printed and the loop moves on, unlike queryConversations,
                        // which stops.
                        if (msg?.mMessageBody != null) {
                            messageList.add(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } while (cursor.moveToNext())
            }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        if (messageList.size > 0) {
            messageList.reverse()
        }
        return messageList
    }

    /**
     * 获取聊天消息
     */
    @Throws(Exception::class)
    private fun cursorToMessage(cursor: Cursor?): KasImMessage? {
        if (null == cursor) {
            return null
        }
        val msgType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_BODY_TYPE))
        val chatType = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_CHAT_TYPE))
        val fromJson = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_FROM))
        val toJson = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_TO))
        val msgBodyJson = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_BODY))

        // Malformed JSON text in any of the three columns throws JSONException here.
        val fromObj = JSONObject(fromJson)
        val toObj = JSONObject(toJson)
        val tmpMessageBody = JSONObject(msgBodyJson)

        var messageBody: MessageBody? = null
        when (chatType) {
            1, 2 -> {
                // If a contact parses to something other than KasImUser, the cast throws
                // ClassCastException; if it parses to null, the row returns null below.
                val from = KasImContact.fromJson(fromObj) as KasImUser?
                val to = KasImContact.fromJson(toObj) as KasImUser?
                if (from == null || to == null) {
                    return null
                }
                when (msgType) {
                    1 ->
                        messageBody = TextMessageBody.fromJson(tmpMessageBody)
                    7 ->
                        messageBody = ImageMessageBody.fromJson(tmpMessageBody)
                    3 ->
                        messageBody = VoiceMessageBody.fromJson(tmpMessageBody)
                    2 ->
                        messageBody = EmojiMessageBody.fromJson(tmpMessageBody)
                    10 ->
                        messageBody = PlayMessageBody.fromJson(tmpMessageBody)
                    6 ->
                        messageBody = TextMessageBody.fromJson(tmpMessageBody)
                }

                if (messageBody == null) {
                    return null
                }

                val msg = KasImMessage(msgType)
                msg._id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID))
                // The message id and timestamp are read as strings and parsed with parseLong, so a
                // non-numeric value throws NumberFormatException and the row is skipped.
                msg.mMsgId = java.lang.Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_ID)))
                msg.mTime = java.lang.Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_TIMESTAMP)))
                msg.mChatType = chatType
                msg.mConversation = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_CONVERSATION))
                msg.mMsgDirect = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_DIRECT))
                msg.mFrom = from
                msg.mTo = to
                msg.mMessageBody = messageBody
                // Both flags are stored as integers through IMUtils.boolToInt and read back with
                // intToBool.
                msg.mListened = IMUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_LISTENED)))
                msg.misNew = IMUtils.intToBool(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_IS_NEW)))
                msg.mLocalId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE_LOCAL_ID))
                return msg
            }
            else ->
                return null
        }
    }

    /**
     * 删除指定用户的数据(会话和消息)
     *
     * @param uid 用户id
     */
    fun deleteUserTables(uid: String) {
        // Drops every conversation and message table that belongs to uid inside one transaction.
        // An SQLException skips setTransactionSuccessful, so endTransaction rolls back every drop
        // made by this call.
        if (Utils.isEmpty(uid)) {
            return
        }
        try {
            database.beginTransaction()
            // Table names are read once, inside the transaction, before any drop runs.
            val tables = queryTableNames(database)
            if (!Utils.isEmpty(tables)) {
                for (tableName in tables) {
                    if (Utils.isEmpty(tableName)) {
                        continue
                    }
                    // Tables are matched by name prefix, the table prefix followed by uid and "_".
                    // The message tables of every conversation of the user are caught by the same
                    // prefix.
                    if (tableName.startsWith(TABLE_NAME_CONVERSATION + uid + "_")) {
                        // Example: uid "42" matches "conversation_42_play" and "message_42_c9",
                        // but not "conversation_421_play", because the prefix ends with an
                        // underscore.
                        val dropCmd = String.format("DROP TABLE IF EXISTS %s", tableName)
                        database.execSQL(dropCmd)
                    } else if (tableName.startsWith(TABLE_NAME_MESSAGE + uid + "_")) {
                        val dropCmd = String.format("DROP TABLE IF EXISTS %s", tableName)
                        database.execSQL(dropCmd)
                    }
                }
            }
            database.setTransactionSuccessful()
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * 删除消息表
     */
    fun dropMessageTable(upid: String?, conversationId: String?) {
        // No existence check is needed here because DROP TABLE IF EXISTS does nothing when the
        // table is missing. This method opens no transaction of its own.
        if (upid.isNullOrEmpty() || conversationId.isNullOrEmpty()) {
            return
        }
        val table = buildMessageTableName(upid, conversationId)
        try {
            val dropCmd = String.format("DROP TABLE IF EXISTS %s", table)
            database.execSQL(dropCmd)
        } catch (e: SQLException) {
            e.printStackTrace()
        }

    }

    /**
     * 缓存[会话列表]和[消息列表]到数据库中
     *
     * @param upid            当前用户id
     * @param conversations   会话列表
     * @param messages        消息列表
     * @param messageBodySave 图片更新
     */
    fun saveConversationsAndMessages(upid: String?, conversations: List<AbstractConversation>?, messages: ArrayMap<String, List<KasImMessage>>?,
                                     messageBodySave: ArrayMap<String, List<KasImMessage>>?) {
        // Returns early when upid is empty or when all three inputs are empty. All writes share
        // one transaction; any exception is printed, setTransactionSuccessful is skipped, and
        // everything written in this call is rolled back.
        if (upid.isNullOrEmpty()) {
            return
        }
        if (conversations.isNullOrEmpty() && (messages == null || messages.size == 0)
                && (messageBodySave == null || messageBodySave.size == 0)) {
            return
        }
        try {
            database.beginTransaction()
            /*插入会话列表*/
            if (conversations != null) {
                val conversationCount = conversations.size
                for (i in 0 until conversationCount) {
                    val c = conversations[i]
                    // The list position i becomes the stored index that queryConversations sorts
                    // by. Each conversation goes to the table named by its own mParentGroup, so
                    // one call can fill several group tables.
                    insertConversation(database, upid, c.mParentGroup, i, c)
                }
            }
            /*插入消息列表*/
            if (null != messages && messages.size > 0) {
                val count = messages.size
                for (i in 0 until count) {
                    val conversationId = messages.keyAt(i)
                    val msgs = messages.valueAt(i)
                    if (Utils.isEmpty(msgs)) {
                        continue
                    }
                    // Map keys are conversation ids; each message table is created if needed
                    // before its rows are inserted.
                    val table = buildMessageTableName(upid, conversationId)
                    dbHelper.createTable(database, table)
                    for (msg in msgs!!) {
                        insertMessage(database, table, msg)
                    }
                }
            }
            /*更新图片消息体*/
            if (messageBodySave != null && messageBodySave.size > 0) {
                // Names are read once for the whole update pass. Tables created earlier in this
                // transaction are included because the query runs on the same connection.
                val tables = queryTableNames(database)
                val size = messageBodySave.size
                for (i in 0 until size) {
                    val cid = messageBodySave.keyAt(i)
                    val m = messageBodySave.valueAt(i)
                    if (Utils.isEmpty(m)) {
                        continue
                    }
                    for (msg in m!!) {
                        updateImageMessageBody(upid, cid, msg, database, tables)
                    }
                }
            }
            database.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Acts only on messages of body type 7. In rows with body type 7, direction 1 and the
     * message's local id, it overwrites the message id and the body JSON. Nothing is inserted when
     * no row matches, and a null cid or an unknown table is skipped.
     */
    private fun updateImageMessageBody(upid: String, cid: String?, msg: KasImMessage, database: SQLiteDatabase, tables: List<String>) {
        if (msg.mMsgType == 7) {
            // If the body is not an ImageMessageBody, the cast throws, and the catch in
            // saveConversationsAndMessages rolls back the whole transaction.
            val imageBody = msg.mMessageBody as ImageMessageBody
            val contentValues = ContentValues()
            contentValues.put(COLUMN_MESSAGE_ID, msg.mMsgId)
            try {
                contentValues.put(COLUMN_MESSAGE_BODY, imageBody.toJson().toString())
            } catch (e: JSONException) {
                // A body that fails to serialize skips only this message.
                return
            }

            if (null != cid) {
                val table = buildMessageTableName(upid, cid)
                if (tables.contains(table)) {
                    database.update(table,
                            contentValues,
                            "$COLUMN_MESSAGE_BODY_TYPE =? "
                                    + " and $COLUMN_MESSAGE_DIRECT =? "
                                    + " and $COLUMN_MESSAGE_LOCAL_ID =? ",
                            arrayOf(7.toString(), 1.toString(), msg.mLocalId))
                }
            }
        }
    }

    /**
     * 指定消息id删除消息
     *
     * @param upid           　　当前用户
     * @param conversationId 　　会话的id
     * @param msgId               　　消息的id
     */
    fun deleteMessageById(upid: String?, conversationId: String?, msgId: String?) {
        // Deletes rows whose message id column equals msgId; the value is bound as text. It does
        // nothing when any argument is empty or the table is absent.
        if (upid.isNullOrEmpty() || conversationId.isNullOrEmpty() || msgId.isNullOrEmpty()) {
            return
        }
        val table = buildMessageTableName(upid, conversationId)
        if (!tableExists(table)) {
            return
        }
        database.delete(table, "$COLUMN_MESSAGE_ID=?", arrayOf(msgId))
    }

    /**
     * 从表中删除一条聊天会话
     *
     * @param uid               　　当前用户
     * @param conversationGroup 　　会话所在的分组
     * @param cid               　　被删除会话的id
     */
    fun deleteConversation(uid: String, conversationGroup: String, cid: String) {
        // Removes only the row from the group's conversation table; that conversation's message
        // table stays until dropMessageTable is called for it.
        if (Utils.isEmpty(uid) || Utils.isEmpty(cid)) {
            return
        }
        val tableName = buildConversationTableName(uid, conversationGroup)
        if (!tableExists(tableName)) {
            return
        }
        database.delete(tableName, "$COLUMN_CONVERSATION_ID=?", arrayOf(cid))
    }

    /**
     * 缓存[一条消息]到数据库中的[指定表]
     */
    private fun insertMessage(database: SQLiteDatabase?, table: String?, msg: KasImMessage?) {
        // The caller owns the transaction; this method only writes one row.
        if (table.isNullOrEmpty() || msg == null || database == null) {
            return
        }
        val contentValues = ContentValues()
        // The message id is stored as text, which cursorToMessage parses back with parseLong.
        contentValues.put(COLUMN_MESSAGE_ID, msg.mMsgId.toString())
        contentValues.put(COLUMN_MESSAGE_CHAT_TYPE, msg.mChatType)
        contentValues.put(COLUMN_MESSAGE_CONVERSATION, msg.mConversation)
        contentValues.put(COLUMN_MESSAGE_DIRECT, msg.mMsgDirect)
        contentValues.put(COLUMN_MESSAGE_BODY_TYPE, msg.mMsgType)

        try {
            // If from, to or the body fails to serialize, the message is skipped without writing
            // anything.
            val from = msg.mFrom.toBaseJson()
            val to = msg.mTo.toBaseJson()
            val messageBodyJson = msg.mMessageBody.toJson()
            contentValues.put(COLUMN_MESSAGE_FROM, from.toString())
            contentValues.put(COLUMN_MESSAGE_TO, to.toString())
            contentValues.put(COLUMN_MESSAGE_BODY, messageBodyJson.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }

        contentValues.put(COLUMN_MESSAGE_TIMESTAMP, msg.mTime)
        contentValues.put(COLUMN_MESSAGE_LISTENED, IMUtils.boolToInt(msg.mListened))
        contentValues.put(COLUMN_MESSAGE_IS_NEW, IMUtils.boolToInt(msg.misNew))
        contentValues.put(COLUMN_MESSAGE_LOCAL_ID, msg.mLocalId)
        // A negative _id marks a new row. It is inserted with CONFLICT_REPLACE, so a row that
        // collides on any unique constraint of the table is replaced instead of failing. A
        // non-negative _id updates that row in place.
        if (msg._id < 0) {
            database.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)
        } else {
            database.update(table, contentValues, "$COLUMN_ID=?", arrayOf(msg._id.toString()))
        }
    }

    /**
     * 获取所有的表名称
     * 可以用来实现: 有相应的表才执行进一步的操作
     */
    private fun queryTableNames(database: SQLiteDatabase): MutableList<String> {
        // Returns every table in the database, including tables of other users; callers filter by
        // exact name or by prefix. The list is mutable, and tableExists clears it after use.
        val names = java.util.ArrayList<String>()

        val cursor = database.query("sqlite_master", arrayOf("name"), "type=\"table\"", null, null, null, null)
        if (cursor == null) {
            Router.logger().e(TAG, "[onQueryTable] fail to query the table sqlite_master")
            return names
        }
        if (cursor.moveToFirst()) {
            do {
                names.add(cursor.getString(0))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return names
    }

    /**
     * 将[会话的结构]转化成能被数据库识别的[表名]
     * 对应的字段有[用户id], [会话类型]
     * 结合起来来唯一的标记一个表
     *
     * @param upid   用户id
     * @param type 会话类型, 为空时使用"play"
     * @return 生成的表名
     * @see {TABLE_NAME_CONVERSATION}
     */
    private fun buildConversationTableName(upid: String?, type: String?): String {
        // Example: upid "u1" with type null or "" gives "conversation_u1_play"; type "g2" gives
        // "conversation_u1_g2".
        return TABLE_NAME_CONVERSATION + upid + "_" + if (type.isNullOrEmpty()) "play" else type
    }

    /**
     * 将[消息的结构]转化成能被数据库识别的[表名]
     * 对应的字段有[用户id], [会话id]
     * 结合起来来唯一的标记一个表
     *
     * @param upid   用户id
     * @param cid  会话id
     * @return 生成的表名
     * @see {TABLE_NAME_MESSAGE}
     */
    private fun buildMessageTableName(upid: String, cid: String): String {
        // Example: upid "u1" and cid "c9" give "message_u1_c9"; deleteUserTables relies on this
        // prefix form.
        return TABLE_NAME_MESSAGE + upid + "_" + cid
    }

    /**
     * 插入一条会话
     * 如果该会话有子级会话, 则会一并插入
     *
     * @param database 数据库
     * @param upid     当前用户的id
     * @param type     当前会话所对应的表的后缀
     * @param index    当前会话在当前表的索引
     * @param c        需要被插入的会话
     */
    private fun insertConversation(database: SQLiteDatabase?, upid: String?, type: String, index: Int, c: AbstractConversation?) {
        // Writes c to the table for (upid, type), creating it if needed. For a
        // ConversationComposite it then recurses, storing the children in a table whose suffix is
        // the parent's id, indexed from 0. Example: composite "g1" at index 3 in the play table
        // writes its own row there, and its two children go to "conversation_u1_g1" at indexes 0
        // and 1.
        if (null == c) {
            return
        }
        if (upid.isNullOrEmpty() || database == null) {
            return
        }
        val table = buildConversationTableName(upid, type)
        dbHelper.createTable(database, table)

        val contentValues = ContentValues()
        // kind is stored as the type that queryConversations later reads back, where only type 1
        // is rebuilt.
        contentValues.put(COLUMN_CONVERSATION_TYPE, c.kind)
        contentValues.put(COLUMN_CONVERSATION_ID, c.mId)
        contentValues.put(COLUMN_CONVERSATION_THUMBNAIL, c.title)
        contentValues.put(COLUMN_CONVERSATION_NAME, c.senderName)
        contentValues.put(COLUMN_INDEX, index)
        contentValues.put(COLUMN_CONVERSATION_UNREAD_COUNT, c.unreadCount)
        contentValues.put(COLUMN_CONVERSATION_FOLD_STATE, c.foldState)
        contentValues.put(COLUMN_CONVERSATION_PARENT, c.mParentGroup)
        database.insertWithOnConflict(table, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

        if (c !is ConversationComposite) {
            return
        }
        val psc = c
        // The children are copied while holding the list's lock, so the loop below runs on a
        // snapshot that later changes to the list cannot affect.
        val pscChildren = synchronized(psc.subConversaions) { java.util.ArrayList(psc.subConversaions) }
        val clidren = pscChildren.size
        for (i in 0 until clidren) {
            val c1 = pscChildren[i]
            insertConversation(database, upid, psc.mId, i, c1)
        }
    }

    /**
     * 判断数据库中是否存在指定名称的表
     *
     * @return 存在的话返回true, 否则返回false
     */
    private fun tableExists(table_name: String?): Boolean {
        // Each call queries sqlite_master afresh and looks for an exact, case-sensitive name
        // match.
        var result = false
        if (table_name == null) {
            return false
        }

        val tables = queryTableNames(database)
        for (tableName in tables) {
            if (tableName.compareTo(table_name) == 0) {
                result = true
                break
            }
        }
        tables.clear()
        return result
    }

    companion object {
        private const val TAG = "PlayDbManger"

        /**
         * Table prefixes; what follows them is the user id, an underscore, and then a group name
         * or a conversation id.
         */
        private val TABLE_NAME_CONVERSATION = "conversation_"
        private val TABLE_NAME_MESSAGE = "message_"
        private val COLUMN_CONVERSATION_TYPE = "ctype"
        private val COLUMN_CONVERSATION_ID = "cid"
        private val COLUMN_CONVERSATION_THUMBNAIL = "cimage"
        private val COLUMN_CONVERSATION_NAME = "cname"
        private val COLUMN_CONVERSATION_FOLD_STATE = "csettings"
        private val COLUMN_INDEX = "cindex"
        private val COLUMN_CONVERSATION_UNREAD_COUNT = "cunread"
        private val COLUMN_CONVERSATION_PARENT = "cparent"

        private val COLUMN_MESSAGE_ID = "mmsgid"
        private val COLUMN_MESSAGE_CHAT_TYPE = "mchattype"
        private val COLUMN_MESSAGE_CONVERSATION = "mconversation"
        private val COLUMN_MESSAGE_DIRECT = "mdirect"
        private val COLUMN_MESSAGE_BODY_TYPE = "mbodytype"
        private val COLUMN_MESSAGE_FROM = "mfrom"
        private val COLUMN_MESSAGE_TO = "mto"
        private val COLUMN_MESSAGE_TIMESTAMP = "mtimestamp"
        private val COLUMN_MESSAGE_BODY = "mbody"

        private val COLUMN_MESSAGE_LISTENED = "mlistened"
        private val COLUMN_MESSAGE_LOCAL_ID = "mlocalid"
        private val COLUMN_MESSAGE_IS_NEW = "misnew"

        private val COLUMN_ID = "_id"

        @Volatile
        private var instance: PlayDbManger? = null

        /**
         * 获取全局的SQLite管理器
         *
         * @return SQLite管理器
         */
        fun getInstance(): PlayDbManger
            {
                // The outer check avoids taking the lock once the instance exists; the inner check
                // stops two threads that both saw null from building two managers.
                if (instance == null) {
                    synchronized(PlayDbManger::class.java) {
                        if (instance == null) {
                            instance = PlayDbManger()
                        }
                    }
                }
                return instance!!
            }

        /**
         * Sorts ascending by the stored conversation index.
         */
        private val conversationDescColumns: String?
            get() = COLUMN_INDEX + " ASC"

        /**
         * Sorts newest first by timestamp; getMessageList reverses the result afterwards.
         */
        private val messageDescColumns: String?
            get() = COLUMN_MESSAGE_TIMESTAMP + " DESC"

        /**
         * 在保证UI线程正常运行的前提下
         * 异步执行指定操作
         *
         * @param f　需要被执行的操作
         */
        @SuppressLint("CheckResult")
        fun async(f: ()->kotlin.Unit) {
            // f runs on an IO thread, and completion and errors are delivered on the main thread,
            // where both are ignored. An exception thrown by f is swallowed, and the caller gets
            // no handle to cancel the work.
            Completable.fromAction { f() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ }) { }
        }
    }
}
