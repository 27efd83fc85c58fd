/*
 * Keeps the block list and a log of blocked events in a local SQLite database, and answers the
 * lookup made when a call arrives. tb_Contact holds blocked numbers with call and SMS flags.
 * tb_history logs events per phone, with a seen flag in its total column, and tb_sms is created
 * alongside them. Each public method gets the database from the helper, maps cursor rows to
 * BlockRecord objects and closes the helper in a finally block, so every call reopens the
 * connection. Exceptions are printed, not thrown, leaving the default result: false, 0, an empty
 * list or null.
 */
package com.drarilor.blockcall.blocksms.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.drarilor.blockcall.blocksms.content.BlockRecord;
import com.drarilor.blockcall.blocksms.utils.settings.PhoneNumberFormatter;
import com.drarilor.blockcall.blocksms.utils.settings.Utils;

import java.util.ArrayList;

public final class BlockDatabase extends SQLiteOpenHelper {

	public BlockDatabase(Context c) {
		// Database file name and schema version 1; raising the version runs onUpgrade.
		super(c, "tuvan", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// blogcall and blogsms hold the call and SMS block flags; findBlockedContact treats a
		// blogcall of 1 as blocked. total stores the record's seen value.
		String s = "" + "CREATE TABLE tb_Contact ( " + "id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , "
				+ "name  VARCHAR, " + "phone VARCHAR, " + "blogcall  INTEGER, " + "blogsms INTEGER, " + "notify INTEGER, "
				+ "date DATETIME, " + "data INTEGER," + "total INTEGER," + "content TEXT)";
		db.execSQL(s);

		s = "" + "CREATE TABLE tb_sms (" + "sms_id INTEGER PRIMARY KEY  NOT NULL , " + "contact_id INTEGER, "
				+ "address VARCHAR, " + "name VARCHAR, " + "body TEXT, " + "date DATETIME)";
		db.execSQL(s);

		// ---history---
		s = "" + "CREATE TABLE tb_history ( " + "id INTEGER PRIMARY KEY  NOT NULL , " + "name  VARCHAR, "
				+ "phone VARCHAR, " + "date DATETIME," + "data INTEGER, " + "total INTEGER," + "inbox INTEGER, "
				+ "call INTEGER," + "sms INTEGER, " + "content TEXT, " + "contentphone TEXT)";
		// In tb_history, id is supplied by insertHistory rather than generated. total is the seen
		// flag: 0 for unseen, 1 once markHistorySeen runs.
		db.execSQL(s);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table, including the block list, and recreates the version-1 schema, so any
		// upgrade discards all stored contacts and history.
		db.execSQL("DROP TABLE IF EXISTS tb_sms");
		db.execSQL("DROP TABLE IF EXISTS tb_Contact");
		db.execSQL("DROP TABLE IF EXISTS tb_history");
		onCreate(db);
	}

	// ----History----

	public boolean insertHistory(BlockRecord history) {
		boolean createSuccessful = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues cv = new ContentValues();
			// The id comes from the record, so an id that already exists breaks the primary key.
			// insert then returns -1 and the method returns false.
			cv.put("id", history.getHistoryId());
			cv.put("name", history.getName());
			cv.put("phone", history.getPhone());
			cv.put("date", history.getDate());
			cv.put("data", history.getData());
			// Seen goes into total and unread into inbox. getHistory, countUnreadByPhone and
			// countUnreadHistory filter on total = 0.
			cv.put("total", history.getSeen());
			cv.put("inbox", history.getUnread());
			cv.put("call", history.getBlockCall());
			cv.put("sms", history.getBlockSms());
			cv.put("content", history.getContent());
			cv.put("contentphone", history.getContentPhone());

			createSuccessful = (db.insert("tb_history", null, cv) != -1);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return createSuccessful;
	}

	public ArrayList<BlockRecord> getHistory() {
		ArrayList<BlockRecord> listHistory = new ArrayList<BlockRecord>();

		Cursor cursor;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// The distinct query grouped by phone returns one row per phone. MAX(date) puts the
			// latest date in column 3, and SQLite takes the other bare columns from the row
			// holding that maximum. Example: three rows for one phone collapse into one entry
			// built from the newest row. Entries are ordered by date, descending.
			cursor = db.query(true, "tb_history", new String[] { "id", "phone", "name", "MAX(date)", "data", "total",
					"inbox", "call", "sms", "content", "contentphone" }, null, null, "phone", null, "date DESC", null);

			while (cursor.moveToNext()) {
				BlockRecord entry = new BlockRecord();
				entry.setHistoryId(cursor.getInt(0));
				entry.setPhone(cursor.getString(1));
				entry.setName(cursor.getString(2));
				entry.setDate(cursor.getString(3));
				entry.setData(cursor.getInt(4));
				entry.setSeen(cursor.getInt(5));
				// The inbox column (index 6) is not read here. Unread is filled below only for
				// unseen phones.
				entry.setBlockCall(cursor.getInt(7));
				entry.setBlockSms(cursor.getInt(8));
				entry.setContent(cursor.getString(9));
				entry.setContentPhone(cursor.getString(10));

				// A total of 0 marks an unseen row. For such a phone, unread becomes the number
				// of its unseen rows.
				if (entry.getSeen() == 0) {
					int i = countUnreadByPhone(entry);
					entry.setUnread(i);
				}

				listHistory.add(entry);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return listHistory;
	}

	public int deleteHistory(BlockRecord history) {
		int i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Removes only the one row with this id; deleteHistoryByPhone removes every row for a
			// number.
			i = db.delete("tb_history", "id =?", new String[] { Integer.toString(history.getHistoryId()) });
		} catch (Exception e) {
			Log.e("delete Contact", "Error");
			e.printStackTrace();
		} finally {
			Log.e("delete Contact", "Error");
			this.close();
		}
		return i;
	}

	public ArrayList<BlockRecord> getHistoryByPhone(BlockRecord history) {
		ArrayList<BlockRecord> list = new ArrayList<BlockRecord>();
		Cursor cursor;

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// Unlike getHistory, this returns every row for the exact phone string in ascending
			// date order, with inbox read into unread.
			cursor = db.query("tb_history", new String[] { "id", "phone", "name", "date", "data", "total", "inbox",
					"call", "sms", "content", "contentphone" }, "phone = ?", new String[] { history.getPhone() }, null,
					null, "date");
			// If a row's date is null, the empty-date check below throws. The catch then returns
			// only the rows added before it.
			while (cursor.moveToNext()) {
				BlockRecord entry = new BlockRecord();
				entry.setHistoryId(cursor.getInt(0));
				entry.setPhone(cursor.getString(1));
				entry.setName(cursor.getString(2));
				entry.setDate(cursor.getString(3));
				entry.setData(cursor.getInt(4));
				entry.setSeen(cursor.getInt(5));
				entry.setUnread(cursor.getInt(6));
				entry.setBlockCall(cursor.getInt(7));
				entry.setBlockSms(cursor.getInt(8));
				entry.setContent(cursor.getString(9));
				entry.setContentPhone(cursor.getString(10));

				// An empty date sets blockCall to 1; any other date sets blockSms to 1. This
				// overrides the values read from the call and sms columns.
				if (cursor.getString(3).equalsIgnoreCase(""))
					entry.setBlockCall(1);
				else
					entry.setBlockSms(1);

				list.add(entry);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return list;
	}

	public boolean markHistorySeen(BlockRecord history) {
		boolean return_value = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("total", 1);
			// Marks every row for this exact phone as seen by setting total to 1. getHistory then
			// stops computing unread for it, and countUnreadHistory drops the phone. Returns true
			// when at least one row changed.
			return_value = db.update("tb_history", cv, "phone = ?", new String[] { history.getPhone() }) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}

		if (return_value)
			this.getContacts();

		return return_value;
	}

	private int countUnreadByPhone(BlockRecord history) {
		int count = 0;

		Cursor cursor;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// Counts rows for the exact phone that still have total = 0. Example: five rows for a
			// number, two already seen, gives 3.
			cursor = db.query("tb_history", new String[] { "id", "name", "phone", "date", "data", "total", "inbox",
					"call", "sms", "content", "contentphone" }, "phone = ? AND total = 0",
					new String[] { history.getPhone() }, null, null, null);

			count = cursor.getCount();

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// getHistory calls this while its own cursor reads on, and closes the database itself.
		return count;
	}

	public int countUnreadHistory() {
		int count = 0;
		Cursor cursor;

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// Distinct with group by phone yields one row per phone that has at least one unseen
			// row, so the result counts phones, not events. Example: phone A with three unseen
			// rows and phone B with one gives 2.
			cursor = db.query(true, "tb_history", new String[] { "id", "name", "phone", "date", "data", "total", "inbox",
					"call", "sms", "content", "contentphone" },

					"total = 0", null, "phone", null, "data DESC", null);

			count = cursor.getCount();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}

		return count;
	}

	public int deleteHistoryByPhone(BlockRecord history) {
		int i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// Numbers longer than five characters go through
			// PhoneNumberFormatter.normalizePhoneNumber and are matched as a substring, so every
			// stored phone containing the result is deleted. Numbers of five characters or fewer,
			// such as "12345", must match exactly. A null phone throws here and the method returns
			// 0.
			int phoneNumberLength = history.getPhone().length();

			if (phoneNumberLength > 5) {
				String number = PhoneNumberFormatter.normalizePhoneNumber(history.getPhone());
				i = db.delete("tb_history", "phone LIKE ?", new String[] { "%" + number + "%" });
			} else {
				i = db.delete("tb_history", "phone = ?", new String[] { history.getPhone() });
			}
		} catch (Exception e) {
			Log.e("delete Contact Sms", "Error");
			e.printStackTrace();
		} finally {
			Log.e("delete Contact Sms", "Error");
			this.close();
		}
		return i;
	}

	// insert.Contact
	public boolean insertContact(BlockRecord contact) {
		boolean createSuccessful = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues cv = new ContentValues();

			// No id is put, so AUTOINCREMENT assigns one and the record's own id is ignored. The
			// schema has no unique constraint on phone, so the same number can be inserted twice.
			cv.put("name", contact.getName());
			cv.put("phone", contact.getPhone());
			cv.put("blogcall", contact.getBlockCall());
			cv.put("blogsms", contact.getBlockSms());
			cv.put("notify", contact.getNotify());
			cv.put("date", contact.getDate());
			cv.put("data", contact.getData());
			cv.put("total", contact.getSeen());
			cv.put("content", contact.getContent());

			createSuccessful = db.insert("tb_Contact", null, cv) != -1;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}

		return createSuccessful;
	}

	// update.Block

	public boolean updateContact(BlockRecord contact) {
		boolean result = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("name", contact.getName());
			cv.put("phone", contact.getPhone());
			cv.put("notify", contact.getNotify());
			cv.put("blogcall", contact.getBlockCall());
			cv.put("blogsms", contact.getBlockSms());

			// getId() holds the row id, as getContacts sets it. Date, data, total and content
			// are left unchanged.
			result = db.update("tb_Contact", cv, "id=?", new String[] { Integer.toString(contact.getId()) }) != 0;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return result;
	}

	/**
	 * Changes only phone, content and notify of the row with getId(); name and block flags stay as
	 * stored.
	 */
	public boolean updateContactContent(BlockRecord contact) {
		boolean result = false;

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("phone", contact.getPhone());
			cv.put("content", contact.getContent());
			cv.put("notify", contact.getNotify());

			result = db.update("tb_Contact", cv, "id=?", new String[] { Integer.toString(contact.getId()) }) != 0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.wtf("updateDATA", "Error");
		} finally {
			this.close();
		}

		return result;
	}

	/**
	 * Writes only the data column of the row whose id equals getId().
	 */
	public boolean updateContactData(BlockRecord contact) {
		boolean createSuccessful = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("data", contact.getData());

			createSuccessful = db.update("tb_Contact", cv, "id = ?",
					new String[] { Integer.toString(contact.getId()) }) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return createSuccessful;
	}

	// select.Block
	public ArrayList<BlockRecord> getContacts() {
		ArrayList<BlockRecord> list = new ArrayList<BlockRecord>();
		Cursor cursor;

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			// Reads every block-list row. Date and total are not loaded, so those fields are not
			// set on the returned records.
			cursor = db.query("tb_Contact",
					new String[] { "id", "name", "phone", "blogcall", "blogsms", "notify", "data", "content" }, null,
					null, null, null, null);

			while (cursor.moveToNext()) {
				BlockRecord contact = new BlockRecord();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhone(cursor.getString(2));
				contact.setBlockCall(cursor.getInt(3));
				contact.setBlockSms(cursor.getInt(4));
				contact.setNotify(cursor.getInt(5));
				contact.setData(cursor.getInt(6));
				contact.setContent(cursor.getString(7));
				list.add(contact);
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}

		return list;
	}

	/**
	 * Returns the first row whose phone equals the string exactly, or null when none matches or
	 * the query fails. It closes the helper before returning.
	 */
	private BlockRecord getContactByPhone(String phone) {
		BlockRecord contact = null;
		Cursor cursor;

		try {
			SQLiteDatabase db = this.getReadableDatabase();

			cursor = db.query("tb_Contact",
					new String[] { "id", "name", "phone", "blogcall", "blogsms", "notify", "data", "content" },
					"phone =?", new String[] { phone }, null, null, null);

			if (cursor.moveToNext()) {

				contact = new BlockRecord();
				contact.setId(cursor.getInt(0));
				contact.setName(cursor.getString(1));
				contact.setPhone(cursor.getString(2));
				contact.setBlockCall(cursor.getInt(3));
				contact.setBlockSms(cursor.getInt(4));
				contact.setNotify(cursor.getInt(5));
				contact.setData(cursor.getInt(6));
				contact.setContent(cursor.getString(7));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}
		return contact;
	}

	public BlockRecord findBlockedContact(Context context, String phone) {
		BlockRecord contact = null;
		Cursor cursor;
		boolean isBlocked 	= false;
		int result 			= 0;

		try {

			SQLiteDatabase db = this.getReadableDatabase();

			// Matches the incoming number against every stored number with
			// PhoneNumberUtils.compare, which allows for formatting differences, instead of SQL
			// equality.
			cursor = db.query("tb_Contact", new String[] { "phone", "blogcall" }, null, null, null,
					null, null);
			// My Phone vs Phone in database; only the first matching entry counts

			while (cursor.moveToNext()) {
				if (PhoneNumberUtils.compare(phone, cursor.getString(0))) {
					result = cursor.getInt(1);
					// A matching number whose blogcall is not 1 stops the search and leads to
					// null. With 1, Utils.endCall runs and the full row is fetched by the stored
					// phone string, so the lookup uses the exact stored form.
					if (result == 1) {
						isBlocked = true;
						Utils.endCall(context);
						contact = getContactByPhone(cursor.getString(0));
					}
					break;
				}
			}
			cursor.close();

			if (!isBlocked) {
				contact = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.close();
		}

		return contact;
	}

	public int deleteContact(BlockRecord contact) {
		int i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Deletes by row id, so the record must come from a read that set its id, such as
			// getContacts.
			i = db.delete("tb_Contact", "id = ?", new String[] { Integer.toString(contact.getId()) });
		} catch (Exception e) {
			Log.wtf("delete Contact", "Error");
			e.printStackTrace();
		} finally {
			Log.wtf("delete Contact", "Error");
			this.close();
		}
		return i;
	}
}
