/*
 * Keeps an Android app's books, bookmarks and bookshelves in one private SQLite file, reached
 * through a single lazily created instance. The constructor opens the file and brings its schema
 * to version 2 before any other call can run. Writes go through SQLiteStatements that are compiled
 * on first use, cached in fields and rebound on every call, while reads use rawQuery and copy each
 * row into BookInfo, BookmarkInfo or BookshelfInfo objects. Many list reads do not return their
 * rows: they replace the static lists in BookInfoList, BookshelfInfoList or BookmarkInfoList, and
 * the return value only tells the caller whether that happened. bookSortBy also reads its genre
 * and shelf filters from static fields of TabMenu, so those must be set before it is called.
 */
package com.fenvovik.ebook.common.b2c.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.tab.TabMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Holds one open database handle and the compiled statements built on it; each statement field
 * stays null until its method first runs.
 */
public class SQLiteBooksDatabase
{

	/**
	 * File name passed to openOrCreateDatabase, so the file sits in the app's private database
	 * directory and is created on first open.
	 */
	static final String DB_NAME = "books.db";

	/**
	 * The one handle every query uses; it stays null if the constructor's open threw, which is why
	 * several read methods try to open it again before querying.
	 */
	private SQLiteDatabase myDatabase;
	/**
	 * Set once by getInstance and then returned to every caller.
	 */
	private static SQLiteBooksDatabase instance;
	/**
	 * Insert for a new books row, compiled on the first insertBookInfo call; every placeholder is
	 * rebound on each call, so values from an earlier call never leak into the next.
	 */
	private SQLiteStatement myInsertBookInfoStatement;
	private SQLiteStatement myUpdateBookInfoReadPositionStatement;
	private SQLiteStatement myUpdateBookInfoReadPositionPercentStatement;
	private SQLiteStatement myUpdateBookInfoReadPercentStatement;
	private SQLiteStatement myDeleteBookInfoStatement;
	private SQLiteStatement myInsertBookmarkInfoStatement;
	private SQLiteStatement myDeleteBookmarkInfoStatement;
	private SQLiteStatement myDeleteBookmarkInfoStatementByStartPer;

	/**
	 * Statements for bookshelf rows and for moving books between shelves, each compiled lazily by
	 * its own method and then reused.
	 */
	private SQLiteStatement myInsertBookShelfStatement;
	private SQLiteStatement myUpdateBookShelfInfoStatement;
	private SQLiteStatement myDeleteBookShelfInfoStatement;
	private SQLiteStatement myUpdateBookInfoByDeleteBookShelfOid;
	private SQLiteStatement myUpdateBookInfoByBookShelfOid;
	private SQLiteStatement myUpdateBookmarkInfoNameStatement;
	/**
	 * Private, so the only way in is getInstance; opening and migrating happen here, once per
	 * instance, before any statement is compiled.
	 */
	private SQLiteBooksDatabase()
	{
		try
		{
			// MODE_PRIVATE keeps the file readable only by this app; the call creates an empty
			// database at version 0 when the file does not exist yet.
			myDatabase = EBookCaseApplication.Instance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			// Asks SQLiteDatabase to guard its critical sections with locks, because the same
			// handle and cached statements are shared by every caller of the singleton.
			myDatabase.setLockingEnabled(true);

			// Migration must finish before the statements are compiled, since those statements
			// name columns such as sub_barcode that only version 2 has.
			migrate();
		}
		catch (SQLiteException e)
		{
			// On failure only a log line is written and myDatabase stays null; later calls that
			// use it without the reopen check would then fail.
			DebugSet.Error("KYB_EB", "SQLiteBooksDatabase.SQLiteBooksDatabase() " + e.getMessage());
		}
	}

	/**
	 * Returns the shared instance, building it on the first call; the build opens the database and
	 * may run the whole migration on the calling thread.
	 */
	public static SQLiteBooksDatabase getInstance()
	{
		if (instance == null)
		{
			// Construction runs while holding the class lock, so two threads cannot run the
			// constructor body at the same moment.
			synchronized (SQLiteBooksDatabase.class)
			{
				instance = new SQLiteBooksDatabase();

			}
		}
		return instance;
	}

	// Version 0 is a fresh database, version 1 lacks the columns and the bookshelf table added in version 2
	private void migrate()
	{
		// getVersion reads SQLite's user_version, which is 0 for a new file and 2 once migrate has
		// finished before.
		int currentVersion = myDatabase.getVersion();

		// A version of 2 or more skips all work, so opening an up-to-date database costs only this
		// one read.
		if (currentVersion < 2)
		{
			// All schema steps for the chosen case run in one transaction, so they commit
			// together.
			myDatabase.beginTransaction();

			// Version 0 builds every table from scratch; version 1 only adds what is missing; any
			// other value below 2 runs neither branch but still commits and gets version 2.
			switch (currentVersion)
			{
				case 0:
					// A fresh file gets the full version 2 layout directly, so no ALTER steps are
					// needed.
					createTables();

					break;

				case 1:
					// A version 1 file already has books and bookmarks, so only the new columns
					// and the bookshelf table are added.
					migrationTables();
					break;
			}
			// Marking success before endTransaction is what makes endTransaction commit rather
			// than roll back.
			myDatabase.setTransactionSuccessful();
			myDatabase.endTransaction();

			// VACUUM rebuilds the file to reclaim space; SQLite refuses to run VACUUM inside a
			// transaction, so it has to come after endTransaction.
			myDatabase.execSQL("VACUUM");
			// The version is raised only after the schema work has committed and the file was
			// compacted, so the steps above do not run again on the next open.
			myDatabase.setVersion(2);
		}
	}

	/**
	 * Creates the three tables of the version 2 layout and then the first shelf row.
	 */
	private void createTables()
	{
		// Every column a new insert leaves out has a default: access_date, read_position,
		// read_percent and mysort start at 0, the text columns at an empty string, and
		// bookshelf_oid at 1, the first shelf row created below.
		myDatabase.execSQL("CREATE TABLE books(" + "oid INTEGER PRIMARY KEY AUTOINCREMENT," + "barcode TEXT NOT NULL," + "title TEXT NOT NULL," + "author TEXT NOT NULL," + "publisher TEXT NOT NULL," + "genre TEXT NOT NULL," + "totalpage INTEGER NOT NULL DEFAULT 0,"
									   + "category TEXT NOT NULL DEFAULT ''," + "import_date INTEGER NOT NULL," + "root_path TEXT NOT NULL," + "access_date INTEGER NOT NULL DEFAULT 0," + "read_position REAL NOT NULL DEFAULT 0,"
									   + "read_percent REAL NOT NULL DEFAULT 0," + "mysort INTEGER NOT NULL DEFAULT 0," + "publish_date TEXT NOT NULL DEFAULT ''," + "expire_date TEXT NOT NULL DEFAULT ''," + "bookshelf_oid INTEGER NOT NULL DEFAULT 1," + "lockpw TEXT NOT NULL DEFAULT ''," + "sub_barcode TEXT NOT NULL DEFAULT '' )");
		// start and end are REAL positions within a book; book_oid holds a books oid, but no
		// foreign key ties them, so deleting a book does not remove its bookmarks here.
		myDatabase.execSQL("CREATE TABLE bookmarks(" +

						   "oid INTEGER PRIMARY KEY AUTOINCREMENT," +

						   "book_oid INTEGER NOT NULL," +

						   "name TEXT NOT NULL," +

						   "title TEXT NOT NULL," +

						   "start REAL NOT NULL," +

						   "end REAL NOT NULL," +

						   "import_date INTEGER NOT NULL)");

		// parent_oid is the only nullable column; insertBookShelf never sets it, so new shelves
		// start with NULL there.
		myDatabase.execSQL("CREATE TABLE bookshelf(" +

						   "oid INTEGER PRIMARY KEY AUTOINCREMENT," +

						   "parent_oid INTEGER NULL," + "name TEXT NOT NULL," + "seq INTEGER NOT NULL DEFAULT 0," + "import_date INTEGER NOT NULL)");
		// The first shelf is built with seq 0 and 0 as its third constructor argument; its name is
		// the literal shown.
		BookshelfInfo bookshelfInfo = new BookshelfInfo("기본책장", 0, 0);
		// This is the first row of a newly created AUTOINCREMENT table, so it receives oid 1, the
		// value the books.bookshelf_oid default and updateBookInfoByDeleteBookShelfOid rely on.
		insertBookShelf(bookshelfInfo);

	}

	/**
	 * Upgrades a version 1 file: it adds six books columns and the bookshelf table, then inserts
	 * the first shelf just as createTables does.
	 */
	private void migrationTables()
	{
		{
			DebugSet.Debug("", "****************************** Database migrateTables start");
			{
				DebugSet.Debug("", "* books - mysort ADD COLUMN");
				// SQLite only lets ALTER TABLE ADD COLUMN add a NOT NULL column that has a
				// non-null default, so each new column carries one, and existing rows take that
				// default.
				myDatabase.execSQL("ALTER TABLE books ADD COLUMN mysort INTEGER NOT NULL DEFAULT 0");
				DebugSet.Debug("", "* books - publish_date ADD COLUMN");

				myDatabase.execSQL("ALTER TABLE books ADD COLUMN publish_date TEXT NOT NULL DEFAULT ''");
				DebugSet.Debug("", "* books - expire_date ADD COLUMN");

				myDatabase.execSQL("ALTER TABLE books ADD COLUMN expire_date TEXT NOT NULL DEFAULT ''");
				DebugSet.Debug("", "* books - bookshelf_oid ADD COLUMN");

				// Existing books get bookshelf_oid 1, which points at the shelf row inserted at
				// the end of this method.
				myDatabase.execSQL("ALTER TABLE books ADD COLUMN bookshelf_oid INTEGER NOT NULL DEFAULT 1");
				DebugSet.Debug("", "* books - lockpw ADD COLUMN");

				myDatabase.execSQL("ALTER TABLE books ADD COLUMN lockpw TEXT NOT NULL DEFAULT ''");
				DebugSet.Debug("", "* books - subBarcode ADD COLUMN");
				myDatabase.execSQL("ALTER TABLE books ADD COLUMN sub_barcode TEXT NOT NULL DEFAULT ''");

				DebugSet.Debug("", "* bookshelf CREATE TABLE");

				// The same bookshelf layout as in createTables, so upgraded and fresh databases
				// have matching tables.
				myDatabase.execSQL("CREATE TABLE bookshelf(" +

								   "oid INTEGER PRIMARY KEY AUTOINCREMENT," +

								   "parent_oid INTEGER NULL," + "name TEXT NOT NULL," + "seq INTEGER NOT NULL DEFAULT 0," + "import_date INTEGER NOT NULL)");
			}
			DebugSet.Debug("", "****************************** Database migrateTables complete");
		}
		// The bookshelf table was created empty just above, so this row also receives oid 1 and
		// matches the default given to old books.
		BookshelfInfo bookshelfInfo = new BookshelfInfo("기본책장", 0, 0);
		insertBookShelf(bookshelfInfo);
	}

	/**
	 * Adds one book with the ten values shown and returns the new row's oid; the remaining columns
	 * take their table defaults, such as shelf 1 and a read position of 0.
	 */
	public long insertBookInfo(BookInfo bookInfo)
	{
		// Compiled on the first call only; later calls reuse the same statement and just rebind
		// it.
		if (myInsertBookInfoStatement == null)
		{
			myInsertBookInfoStatement = myDatabase.compileStatement("INSERT INTO books (barcode,title,author,publisher,genre,totalpage,category,import_date,root_path, sub_barcode) VALUES (?,?,?,?,?,?,?,?,?,?)");
		}

		// SQLiteStatement.bindString throws IllegalArgumentException for null, so every text field
		// bound here must be non-null, and importDate must be non-null for getTime.
		myInsertBookInfoStatement.bindString(1, bookInfo.barCode);

		myInsertBookInfoStatement.bindString(2, bookInfo.title);

		myInsertBookInfoStatement.bindString(3, bookInfo.author);

		myInsertBookInfoStatement.bindString(4, bookInfo.publisher);

		myInsertBookInfoStatement.bindString(5, bookInfo.genre);

		myInsertBookInfoStatement.bindLong(6, bookInfo.totalPage);

		myInsertBookInfoStatement.bindString(7, bookInfo.category);

		// Dates are stored as epoch milliseconds in an INTEGER column, and the reads turn them
		// back into Date objects the same way.
		myInsertBookInfoStatement.bindLong(8, bookInfo.importDate.getTime());

		myInsertBookInfoStatement.bindString(9, bookInfo.rootPath);
		myInsertBookInfoStatement.bindString(10, bookInfo.subBarcode);

		// executeInsert returns the row id of the new row, which is the books oid, or -1 if the
		// insert failed.
		return myInsertBookInfoStatement.executeInsert();
	}

	/**
	 * Adds one bookmark and returns its new oid; start and end are stored as doubles exactly as
	 * given, and the two debug lines only log them.
	 */
	public long insertBookmarkInfo(BookmarkInfo bookmarkInfo)
	{
		if (myInsertBookmarkInfoStatement == null)
		{
			myInsertBookmarkInfoStatement = myDatabase.compileStatement("INSERT INTO bookmarks (book_oid,name,title,start,end,import_date) VALUES (?,?,?,?,?,?)");
		}
		DebugSet.Debug("KYB_EB_COMMON", "SQLiteBooksDatabase.insertBookmarkInfo() bookmarkInfo.start:" + bookmarkInfo.start);
		DebugSet.Debug("KYB_EB_COMMON", "SQLiteBooksDatabase.insertBookmarkInfo() bookmarkInfo.end:" + bookmarkInfo.end);

		// bookID is the books oid that the bookmark belongs to; the insert does not check that
		// such a book exists.
		myInsertBookmarkInfoStatement.bindLong(1, bookmarkInfo.bookID);

		myInsertBookmarkInfoStatement.bindString(2, bookmarkInfo.name);

		myInsertBookmarkInfoStatement.bindString(3, bookmarkInfo.title);

		myInsertBookmarkInfoStatement.bindDouble(4, bookmarkInfo.start);

		myInsertBookmarkInfoStatement.bindDouble(5, bookmarkInfo.end);

		myInsertBookmarkInfoStatement.bindLong(6, bookmarkInfo.importDate.getTime());

		return myInsertBookmarkInfoStatement.executeInsert();
	}

	/**
	 * Adds a shelf from its name, seq and importDate and returns the new oid; parent_oid is not in
	 * the column list, so it stays NULL.
	 */
	public long insertBookShelf(BookshelfInfo bookshelf)
	{
		if (myInsertBookShelfStatement == null)
		{
			myInsertBookShelfStatement = myDatabase.compileStatement("INSERT INTO bookshelf (name,seq,import_date) VALUES (?,?,?)");
		}
		// name must be non-null for bindString, and importDate must be non-null for getTime.
		myInsertBookShelfStatement.bindString(1, bookshelf.name);

		myInsertBookShelfStatement.bindLong(2, bookshelf.seq);

		myInsertBookShelfStatement.bindLong(3, bookshelf.importDate.getTime());

		return myInsertBookShelfStatement.executeInsert();
	}

	/**
	 * Returns the highest books oid, or 0 when the table is empty; with AUTOINCREMENT this is
	 * normally the most recently inserted book.
	 */
	public long selectLastBookOid()
	{
		// Sorting by oid descending puts the largest oid first, so only the first row is read.
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid FROM books order by oid desc", null);

		long index = 0;

		// If there is at least one row the first one is read; in both branches the cursor is
		// closed before the method returns.
		if ((selectCursor.getCount() > 0) && selectCursor.moveToNext())
		{
			index = selectCursor.getLong(0);
			selectCursor.close();
		}
		else
		{
			selectCursor.close();
		}
		return index;
	}

	/**
	 * Loads one shelf by oid, or returns null when no row matches.
	 */
	public BookshelfInfo selectBookShelfInfoByOid(long bookShelfOid)
	{
		BookshelfInfo bookShelfInfo = null;

		// The oid is passed as text, for example 3 becomes "3"; SQLite gives the bound value
		// numeric affinity when it is compared with the INTEGER oid column, so it still matches
		// row 3.
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid, name, seq, parent_oid, import_date FROM bookshelf where oid= ?", new String[]
		{ bookShelfOid + ""

		});

		if (selectCursor.getCount() < 1)
		{
			selectCursor.close();
		}
		else
		{
			if (selectCursor.moveToNext())
			{
				// The constructor already receives name, seq and parent_oid, and the same values
				// are then assigned again to the public fields together with the oid and the date.
				bookShelfInfo = new BookshelfInfo(selectCursor.getString(1), selectCursor.getInt(2), selectCursor.getInt(3));

				bookShelfInfo.bookshelfID = selectCursor.getInt(0);
				bookShelfInfo.name = selectCursor.getString(1);

				bookShelfInfo.seq = selectCursor.getInt(2);

				bookShelfInfo.parentOid = selectCursor.getInt(3);

				bookShelfInfo.importDate = new Date(selectCursor.getLong(4));
				selectCursor.close();
			}
			else
			{
				selectCursor.close();
			}
		}
		return bookShelfInfo;
	}

	/**
	 * Reloads every shelf ordered by seq into BookshelfInfoList.bookShelfList; it returns -1 and
	 * leaves that list as it was when the table has no rows.
	 */
	public long selectBookShelfList()
	{
		// Opens the file again when the constructor's open failed; this path does not run migrate,
		// and if it throws only an error is logged.
		if (myDatabase == null)
		{
			try
			{
				myDatabase = EBookCaseApplication.Instance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

				myDatabase.setLockingEnabled(true);

			}
			catch (Exception e)
			{
				DebugSet.Error("Database", "null or error");
			}
		}

		// Ordering by seq sets the order of the published list, so seq controls how shelves are
		// listed; rows with equal seq have no guaranteed order.
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid, name, seq, parent_oid, import_date FROM bookshelf ORDER BY seq", null);

		if (selectCursor.getCount() >= 1)
		{
			Vector<BookshelfInfo> bookShelfInfoList = new Vector<BookshelfInfo>();

			while (selectCursor.moveToNext())
			{
				BookshelfInfo bookShelfInfo = new BookshelfInfo(selectCursor.getString(1), selectCursor.getInt(2), selectCursor.getInt(3));

				bookShelfInfo.bookshelfID = selectCursor.getInt(0);

				bookShelfInfo.name = selectCursor.getString(1);

				bookShelfInfo.seq = selectCursor.getInt(2);

				bookShelfInfo.parentOid = selectCursor.getInt(3);

				bookShelfInfo.importDate = new Date(selectCursor.getLong(4));

				bookShelfInfoList.add(bookShelfInfo);
			}

			selectCursor.close();

			// The static list is replaced with a new Vector, not filled in place, so code still
			// holding the old Vector keeps the old rows.
			BookshelfInfoList.bookShelfList = bookShelfInfoList;

			return selectCursor.getCount();
		}
		else
		{
			selectCursor.close();

			// -1 is the signal that nothing was loaded and the shared shelf list was not touched.
			return -1;
		}
	}

	/**
	 * Counts shelves whose name equals the argument exactly, for example 0 when the name is unused
	 * and 1 when one shelf already has it.
	 */
	public int countBookShelfbyName(String name)
	{
		int shelfCount = 0;

		// Concatenating with "" turns a null name into the text "null", so a null argument
		// searches for that literal name and does not fail.
		Cursor selectCursor = myDatabase.rawQuery("SELECT count(*) FROM bookshelf WHERE name= ? ", new String[]
		{ name + ""

		});

		// count(*) always returns exactly one row, so the loop runs once; the cursor is closed
		// only inside this branch.
		if (selectCursor.getCount() > 0)
		{
			final Vector<BookshelfInfo> bookShelfInfoList = new Vector<BookshelfInfo>();

			while (selectCursor.moveToNext())
			{
				shelfCount = selectCursor.getInt(0);

			}

			selectCursor.close();

			return shelfCount;

		}
		return shelfCount;
	}

	/**
	 * Returns the largest seq among all shelves, for example 5 when the shelves have seq 0, 2 and
	 * 5.
	 */
	public int maxBookShelfbySeq()
	{
		int maxSeq = 0;
		// max over the whole table yields one row; the while loop keeps the last value read, which
		// is that single value.
		Cursor selectCursor = myDatabase.rawQuery("SELECT max(seq) FROM bookshelf", null);

		if (selectCursor.getCount() > 0)
		{
			final Vector<BookshelfInfo> bookShelfInfoList = new Vector<BookshelfInfo>();

			while (selectCursor.moveToNext())
			{
				maxSeq = selectCursor.getInt(0);

			}

			selectCursor.close();

			return maxSeq;
		}
		else
		{

			return maxSeq;
		}
	}

	/**
	 * Deletes the shelf row with the given oid; books on that shelf keep their bookshelf_oid
	 * unless updateBookInfoByDeleteBookShelfOid is called for the same oid.
	 */
	public long DeleteBookShelfInfoStatement(long bookShelfID)
	{
		if (myDeleteBookShelfInfoStatement == null)
		{
			myDeleteBookShelfInfoStatement = myDatabase.compileStatement("DELETE FROM bookshelf WHERE oid = ? ");
		}

		myDeleteBookShelfInfoStatement.bindLong(1, bookShelfID);

		return myDeleteBookShelfInfoStatement.executeInsert();
	}

	/**
	 * Writes a shelf's name, parent_oid and seq to the row whose oid is bookShelfInfo.bookshelfID;
	 * import_date is left unchanged.
	 */
	public long UpdateBookShelfInfoStatement(BookshelfInfo bookShelfInfo)
	{
		if (myUpdateBookShelfInfoStatement == null)
		{
			myUpdateBookShelfInfoStatement = myDatabase.compileStatement("UPDATE bookshelf SET name=?, parent_oid=?, seq=? WHERE oid = ? ");
		}
		myUpdateBookShelfInfoStatement.bindString(1, bookShelfInfo.name);

		// bindLong stores parentOid as a number, so a shelf saved through here gets a numeric
		// parent_oid where insertBookShelf left NULL.
		myUpdateBookShelfInfoStatement.bindLong(2, bookShelfInfo.parentOid);

		myUpdateBookShelfInfoStatement.bindLong(3, bookShelfInfo.seq);

		myUpdateBookShelfInfoStatement.bindLong(4, bookShelfInfo.bookshelfID);

		return myUpdateBookShelfInfoStatement.executeInsert();
	}

	/**
	 * Moves every book on the given shelf to shelf 1, the first shelf row created with the
	 * database.
	 */
	public long updateBookInfoByDeleteBookShelfOid(long bookShelfOid)
	{
		if (myUpdateBookInfoByDeleteBookShelfOid == null)
		{
			// Matching on bookshelf_oid, not on the book oid, lets one statement move all books of
			// the shelf at once.
			myUpdateBookInfoByDeleteBookShelfOid = myDatabase.compileStatement("UPDATE books SET bookshelf_oid = 1 WHERE bookshelf_oid = ?");
		}
		myUpdateBookInfoByDeleteBookShelfOid.bindLong(1, bookShelfOid);
		return myUpdateBookInfoByDeleteBookShelfOid.executeInsert();
	}

	/**
	 * Puts a single book, chosen by its oid, on the given shelf.
	 */
	public long updateBookInfoByBookShelfOid(long bookShelfOid, long bookOid)
	{
		if (myUpdateBookInfoByBookShelfOid == null)
		{
			myUpdateBookInfoByBookShelfOid = myDatabase.compileStatement("UPDATE books SET bookshelf_oid = ? WHERE oid = ?");
		}
		myUpdateBookInfoByBookShelfOid.bindLong(1, bookShelfOid);
		myUpdateBookInfoByBookShelfOid.bindLong(2, bookOid);
		return myUpdateBookInfoByBookShelfOid.executeInsert();
	}

	/**
	 * Loads every book, newest import first, into BookInfoList.bookList and returns -1 when there
	 * are none, in which case that list is left as it was.
	 */
	public long selectBookInfoList()
	{

		// Same fallback open as in selectBookShelfList; again migrate is not run on this path.
		if (myDatabase == null)
		{
			try
			{
				myDatabase = EBookCaseApplication.Instance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

				myDatabase.setLockingEnabled(true);

			}
			catch (Exception e)
			{
				DebugSet.Error("Database", "null or error");
			}
		}
		// Ordering by import_date descending puts the most recently imported book first in the
		// published list.
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books ORDER BY import_date DESC", null);
		if (selectCursor.getCount() >= 1)
		{
			Vector<BookInfo> bookInfoList = new Vector<BookInfo>();
			while (selectCursor.moveToNext())
			{
				// Column indexes follow the select list: 0 oid, 1 barcode, 2 title, 3 author, 4
				// publisher, 5 genre, 6 totalpage, 7 category, 8 import_date, 9 root_path, 10
				// access_date, 11 read_position, 12 read_percent, 13 mysort, 14 publish_date, 15
				// expire_date, 16 bookshelf_oid, 17 lockpw, 18 sub_barcode; the constructor gets
				// barcode, title, author and root_path.
				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));
				bookInfo.bookID = selectCursor.getLong(0);
				bookInfo.genre = selectCursor.getString(5);
				bookInfo.category = selectCursor.getString(7);
				bookInfo.importDate = new Date(selectCursor.getLong(8));
				// A book never opened still has the default access_date 0, so its accessDate
				// becomes the epoch.
				bookInfo.accessDate = new Date(selectCursor.getLong(10));
				bookInfo.readPostion = selectCursor.getDouble(11);
				bookInfo.publisher = selectCursor.getString(4);
				bookInfo.totalPage = selectCursor.getLong(6);
				bookInfo.readPercent = selectCursor.getDouble(12);
				bookInfo.mysort = selectCursor.getLong(13);
				bookInfo.publishDate = selectCursor.getString(14);
				bookInfo.expireDate = selectCursor.getString(15);
				bookInfo.bookshelfOid = selectCursor.getLong(16);
				bookInfo.lockpw = selectCursor.getString(17);
				bookInfo.subBarcode = selectCursor.getString(18);
				bookInfoList.add(bookInfo);
			}
			selectCursor.close();

			// Replaces the shared list with the new Vector, so screens that read
			// BookInfoList.bookList see these rows afterwards.
			BookInfoList.bookList = bookInfoList;

			return selectCursor.getCount();
		}
		else
		{
			selectCursor.close();

			return -1;
		}
	}

	/**
	 * Returns the same rows and order as selectBookInfoList, but as a new ArrayList owned by the
	 * caller; BookInfoList is not touched, and an empty table gives an empty list, not null.
	 */
	public ArrayList<BookInfo> getBookInfoList()
	{
		if (myDatabase == null)
		{
			try
			{
				myDatabase = EBookCaseApplication.Instance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

				myDatabase.setLockingEnabled(true);

			}
			catch (Exception e)
			{
				DebugSet.Error("Database", "null or error");
			}
		}

		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books ORDER BY import_date DESC", null);
		ArrayList<BookInfo> bookInfoList = new ArrayList<BookInfo>();
		if (selectCursor.getCount() >= 1)
		{
			while (selectCursor.moveToNext())
			{
				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));
				bookInfo.bookID = selectCursor.getLong(0);
				bookInfo.genre = selectCursor.getString(5);
				bookInfo.category = selectCursor.getString(7);
				bookInfo.importDate = new Date(selectCursor.getLong(8));
				bookInfo.accessDate = new Date(selectCursor.getLong(10));
				bookInfo.readPostion = selectCursor.getDouble(11);
				bookInfo.publisher = selectCursor.getString(4);
				bookInfo.totalPage = selectCursor.getLong(6);
				bookInfo.readPercent = selectCursor.getDouble(12);
				bookInfo.mysort = selectCursor.getLong(13);
				bookInfo.publishDate = selectCursor.getString(14);
				bookInfo.expireDate = selectCursor.getString(15);
				bookInfo.bookshelfOid = selectCursor.getLong(16);
				bookInfo.lockpw = selectCursor.getString(17);
				bookInfo.subBarcode = selectCursor.getString(18);
				bookInfoList.add(bookInfo);
			}
		}

		// Here the cursor is closed once on both paths because the list is returned whether or not
		// rows were found.
		selectCursor.close();
		return bookInfoList;
	}

	/**
	 * Loads the books of one genre into BookInfoList.bookList; it returns -1 and keeps the
	 * previous list when the genre has no books.
	 */
	public long selectBookInfoByGenre(String genre)
	{
		if (myDatabase == null)
		{
			try
			{
				myDatabase = EBookCaseApplication.Instance().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);

				myDatabase.setLockingEnabled(true);

			}
			catch (Exception e)
			{
				DebugSet.Error("Database", "null or error");
			}
		}
		// There is no ORDER BY, so the order of the published list is whatever SQLite returns.
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where genre= ?", new String[]
		{ genre + ""

		});

		if (selectCursor.getCount() >= 1)
		{

			Vector<BookInfo> bookInfoList = new Vector<BookInfo>();

			while (selectCursor.moveToNext())
			{

				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);

				bookInfoList.add(bookInfo);
			}

			selectCursor.close();

			BookInfoList.bookList = bookInfoList;

			return selectCursor.getCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}
	}

	/**
	 * Counts every row of the books table; unlike most methods it returns 0 when the handle is
	 * null and does not reopen the file.
	 */
	public int countBookShelfAll()
	{
		int countBookAll = 0;

		if (myDatabase == null)
		{
			return countBookAll;
		}
		Cursor selectCursor = myDatabase.rawQuery("SELECT count(*) FROM books", null);

		if (selectCursor.getCount() > 0)
		{
			final Vector<BookInfo> bookInfoList = new Vector<BookInfo>();

			while (selectCursor.moveToNext())
			{
				countBookAll = selectCursor.getInt(0);

			}

			selectCursor.close();

			return countBookAll;

		}
		return countBookAll;
	}

	/**
	 * Counts books whose category equals the argument exactly; a null category becomes the text
	 * "null" through the concatenation.
	 */
	public int countBookInfoByCategory(String category)
	{
		int countCategorybyaAll = 0;
		Cursor selectCursor = myDatabase.rawQuery("SELECT count(*) FROM books where category= ?", new String[]
		{ category + ""

		});
		if (selectCursor.getCount() > 0)
		{
			final Vector<BookInfo> bookInfoList = new Vector<BookInfo>();

			while (selectCursor.moveToNext())
			{
				countCategorybyaAll = selectCursor.getInt(0);

			}

			selectCursor.close();

			return countCategorybyaAll;

		}
		return countCategorybyaAll;

	}

	/**
	 * Counts distinct genres within one category; for example, books in that category with genres
	 * A, A and B give 2.
	 */
	public int countGenreFromCategory(String category)
	{

		int countGenrebyCategory = 0;
		Cursor selectCursor = myDatabase.rawQuery("SELECT count(DISTINCT(genre)) FROM books where category= ?", new String[]
		{ category + ""

		});

		if (selectCursor.getCount() > 0)
		{
			final Vector<BookInfo> bookInfoList = new Vector<BookInfo>();

			while (selectCursor.moveToNext())
			{
				countGenrebyCategory = selectCursor.getInt(0);
			}
			selectCursor.close();
			return countGenrebyCategory;
		}

		return countGenrebyCategory;
	}

	/**
	 * Counts books that match both the category and the genre; both values are compared as exact
	 * text.
	 */
	public int countGenreFromBookShelf(String category, String genre)
	{

		int countGenrebyCategory = 0;
		Cursor selectCursor = myDatabase.rawQuery("SELECT count(*) FROM books WHERE category= ? and genre= ?", new String[]
		{ category + "", genre + "",

		});

		if (selectCursor.getCount() > 0)
		{
			final Vector<BookInfo> bookInfoList = new Vector<BookInfo>();
			while (selectCursor.moveToNext())
			{
				countGenrebyCategory = selectCursor.getInt(0);
			}
			selectCursor.close();
			return countGenrebyCategory;
		}
		return countGenrebyCategory;
	}

	/**
	 * Lists each genre found in one category once, sorted by genre, as BookInfo objects with only
	 * genre and category set; returns null, not an empty list, when the category has no books.
	 */
	public ArrayList<BookInfo> selectCategoryFromBookInfo(String category)
	{

		// The category is fixed by the WHERE clause, so DISTINCT over genre and category gives one
		// row per genre.
		Cursor selectCursor = myDatabase.rawQuery("SELECT DISTINCT(genre), category FROM books WHERE category= ? ORDER BY genre ASC", new String[]
		{ category + "" });

		if (selectCursor.getCount() >= 1)
		{
			ArrayList<BookInfo> genreList = new ArrayList<BookInfo>();

			while (selectCursor.moveToNext())
			{

				BookInfo bookInfo = new BookInfo();

				bookInfo.genre = selectCursor.getString(0);

				bookInfo.category = selectCursor.getString(1);

				genreList.add(bookInfo);
			}

			selectCursor.close();
			return genreList;
		}
		else
		{
			selectCursor.close();
			return null;
		}
	}

	/**
	 * Counts the books whose bookshelf_oid equals the argument, for example after moving books
	 * between shelves.
	 */
	public int countBookInfoByBookShelfOid(long bookShelfOid)
	{

		int countBookShelfbyOid = 0;
		Cursor selectCursor = myDatabase.rawQuery("SELECT count(*) FROM books WHERE bookshelf_oid= ?", new String[]
		{ bookShelfOid + ""

		});

		if (selectCursor.getCount() > 0)
		{
			final Vector<BookInfo> bookInfoList = new Vector<BookInfo>();
			while (selectCursor.moveToNext())
			{
				countBookShelfbyOid = selectCursor.getInt(0);
			}
			selectCursor.close();
			return countBookShelfbyOid;
		}
		return countBookShelfbyOid;
	}

	/**
	 * Loads the books on one shelf into BookInfoList.bookList, in no set order; returns -1 and
	 * keeps the old list when the shelf is empty.
	 */
	public long selectBookInfoByBookShelfOid(long bookShelf_oid)
	{
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where bookshelf_oid= ?", new String[]
		{ bookShelf_oid + ""

		});
		if (selectCursor.getCount() >= 1)
		{
			Vector<BookInfo> bookInfoList = new Vector<BookInfo>();
			while (selectCursor.moveToNext())
			{
				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);

				bookInfoList.add(bookInfo);
			}
			selectCursor.close();

			BookInfoList.bookList = bookInfoList;

			return selectCursor.getCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}
	}

	/**
	 * Lists every distinct genre and category pair except those in the category 'mybook', sorted
	 * by category and then genre; returns null when there are none.
	 */
	public ArrayList<BookInfo> selectCategoryByBoo()
	{
		// DISTINCT covers both columns, so the same genre name in two categories yields two
		// entries; only genre and category are set on each BookInfo.
		Cursor selectCursor = myDatabase.rawQuery("SELECT DISTINCT(genre), category FROM books WHERE category != 'mybook' ORDER BY category ASC, genre ASC", null);

		ArrayList<BookInfo> genreList = null;

		if (selectCursor.getCount() >= 1)
		{
			genreList = new ArrayList<BookInfo>();

			while (selectCursor.moveToNext())
			{
				BookInfo bookInfo = new BookInfo();

				bookInfo.genre = selectCursor.getString(0);

				bookInfo.category = selectCursor.getString(1);

				genreList.add(bookInfo);
			}
			selectCursor.close();
			return genreList;
		}
		else
		{
			selectCursor.close();
			return genreList;
		}

	}

	/**
	 * Loads one book by oid, or returns null when it does not exist.
	 */
	public BookInfo selectBookInfoByOid(long bookOid)
	{

		BookInfo bookInfo = null;

		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where oid= ?", new String[]
		{ bookOid + ""

		});

		if (selectCursor.getCount() < 1)
		{
			selectCursor.close();
		}
		else
		{
			// oid is the primary key, so at most one row can match and only the first row is read.
			if (selectCursor.moveToNext())
			{
				bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);

				selectCursor.close();
			}
			else
			{
				selectCursor.close();
			}

		}

		return bookInfo;
	}

	/**
	 * Loads the book with this barcode, or null; if several rows share the barcode only the first
	 * one returned is used, and that row is not fixed by any ORDER BY.
	 */
	public BookInfo selectBookInfoByBarcode(String barcode)
	{

		BookInfo bookInfo = null;

		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where barcode= ?", new String[]
		{ barcode + ""

		});

		if (selectCursor.getCount() < 1)
		{

			selectCursor.close();
		}
		else
		{
			if (selectCursor.moveToNext())
			{
				bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);
				selectCursor.close();

			}
			else
			{
				selectCursor.close();
			}

		}
		return bookInfo;
	}

	/**
	 * Like the barcode lookup, but a row must match both barcode and sub_barcode exactly.
	 */
	public BookInfo selectBookInfoBySubBarCode(String barcode, String subBarcode)
	{

		BookInfo bookInfo = null;

		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where barcode= ? and sub_barcode= ?", new String[]
		{ barcode + "", subBarcode + ""

		});

		if (selectCursor.getCount() < 1)
		{

			selectCursor.close();
		}
		else
		{
			if (selectCursor.moveToNext())
			{
				bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);
				selectCursor.close();

			}
			else
			{
				selectCursor.close();
			}

		}
		return bookInfo;
	}

	/**
	 * Looks up the rows that match both barcode and sub_barcode; it returns -1 when none match, so
	 * callers can test the result against -1 to see whether such a book exists.
	 */
	public int countBookInfoBySubBarCode(String barcode, String subBarcode)
	{

		BookInfo bookInfo = null;

		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where barcode= ? and sub_barcode= ?", new String[]
		{ barcode + "", subBarcode + ""

		});

		if (selectCursor.getCount() < 1)
		{

			selectCursor.close();
		}
		else
		{
			while (selectCursor.moveToNext())
			{
				bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);
			}
			selectCursor.close();
			return selectCursor.getCount();
		}
		return -1;
	}

	/**
	 * Looks up books by barcode alone; it returns -1 when no row has that barcode, so the result
	 * works as an existence check.
	 */
	public int selectBookInfoByBarcode(String barcode, String filename)
	{

		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where barcode= ?", new String[]
		{ barcode + ""

		});

		if (selectCursor.getCount() >= 1)
		{
			BookInfo bookInfo = null;

			while (selectCursor.moveToNext())
			{
				bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);
			}
			selectCursor.close();
			return selectCursor.getCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}
	}

	/**
	 * Reloads one book from the database and swaps it into BookInfoList.bookList at every index
	 * whose bookID matches, so the shared list shows fresh values without a full reload.
	 */
	public void updateBookInfoByOid(long bookOid)
	{

		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books where oid= ?", new String[]
		{ bookOid + ""

		});

		if (selectCursor.getCount() >= 1)
		{
			BookInfo bookInfo = null;
			while (selectCursor.moveToNext())
			{
				bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);
				// BookInfoList.bookList must be non-null here; if the book is not in the list, the
				// list is left unchanged.
				for (int i = 0; i < BookInfoList.bookList.size(); i++)
				{
					BookInfo info = BookInfoList.bookList.get(i);
					if (info.bookID == bookOid)
					{
						BookInfoList.bookList.set(i, bookInfo);
					}
				}

			}

			selectCursor.close();

		}
		else
		{
			selectCursor.close();
		}
	}

	/**
	 * Reloads every book sorted by title, ascending, into BookInfoList.bookList; returns -1 and
	 * leaves the list alone when the table is empty.
	 */
	public long selctBookInfoByTitle()
	{
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books ORDER BY title ASC", null);

		if (selectCursor.getCount() >= 1)
		{
			Vector<BookInfo> bookList = new Vector<BookInfo>();

			// The old Vector is emptied in place before the field points at the new one, so any
			// other holder of the old reference also sees it cleared; the field must not be null
			// here.
			if (BookInfoList.bookList.size() > 0)
			{
				BookInfoList.bookList.clear();
			}

			while (selectCursor.moveToNext())
			{
				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);
				bookList.add(bookInfo);

			}

			selectCursor.close();

			BookInfoList.bookList = bookList;

			return selectCursor.getColumnCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}

	}

	/**
	 * Same as selctBookInfoByTitle but ordered by author ascending; it also empties the old shared
	 * Vector before replacing it.
	 */
	public long selctBookInfoByAuthor()
	{
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books ORDER BY author ASC", null);

		if (selectCursor.getCount() >= 1)
		{

			Vector<BookInfo> bookList = new Vector<BookInfo>();
			if (BookInfoList.bookList.size() > 0)
			{
				BookInfoList.bookList.clear();
			}
			while (selectCursor.moveToNext())
			{

				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);

				bookList.add(bookInfo);

			}

			selectCursor.close();

			BookInfoList.bookList = bookList;

			return selectCursor.getColumnCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}

	}

	/**
	 * Same reload ordered by import_date descending, so the newest import comes first; it also
	 * empties the old shared Vector first.
	 */
	public long selctBookInfoByImportDate()
	{
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode FROM books ORDER BY import_date DESC", null);

		if (selectCursor.getCount() >= 1)
		{

			Vector<BookInfo> bookList = new Vector<BookInfo>();
			if (BookInfoList.bookList.size() > 0)
			{
				BookInfoList.bookList.clear();
			}
			while (selectCursor.moveToNext())
			{

				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));

				bookInfo.bookID = selectCursor.getLong(0);

				bookInfo.genre = selectCursor.getString(5);

				bookInfo.category = selectCursor.getString(7);

				bookInfo.importDate = new Date(selectCursor.getLong(8));

				bookInfo.accessDate = new Date(selectCursor.getLong(10));

				bookInfo.readPostion = selectCursor.getDouble(11);

				bookInfo.publisher = selectCursor.getString(4);

				bookInfo.totalPage = selectCursor.getLong(6);

				bookInfo.readPercent = selectCursor.getDouble(12);

				bookInfo.mysort = selectCursor.getLong(13);

				bookInfo.publishDate = selectCursor.getString(14);

				bookInfo.expireDate = selectCursor.getString(15);

				bookInfo.bookshelfOid = selectCursor.getLong(16);

				bookInfo.lockpw = selectCursor.getString(17);

				bookInfo.subBarcode = selectCursor.getString(18);

				bookList.add(bookInfo);

			}

			selectCursor.close();

			BookInfoList.bookList = bookList;

			return selectCursor.getColumnCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}

	}

	/**
	 * Counts the bookmarks of one book whose start equals the given position exactly, for example
	 * 1 when a bookmark already sits at that spot.
	 */
	public int selectBookmarkInfoName(long book_oid, double book_startper)
	{

		int countbookmarkinfoname = 0;

		// The numbers are written into the SQL text, for example book 7 at 0.25 gives "book_oid =
		// 7 and start = 0.25"; the comparison is exact, so a stored 0.2500001 does not match.
		Cursor selectCursor = myDatabase.rawQuery("SELECT count(*) FROM bookmarks where book_oid = " + book_oid + " and start = " + book_startper, null);

		if (selectCursor.getCount() > 0)
		{
			final Vector<BookInfo> bookInfoList = new Vector<BookInfo>();

			while (selectCursor.moveToNext())
			{
				countbookmarkinfoname = selectCursor.getInt(0);
			}

			selectCursor.close();

			return countbookmarkinfoname;

		}
		return countbookmarkinfoname;
	}

	/**
	 * Loads one book's bookmarks, newest oid first, into BookmarkInfoList.bookmarkList.
	 */
	public long selectBookmarkInfoListExt(long book_oid)
	{
		// Descending oid puts the most recently inserted bookmark at index 0 of the published
		// list.
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,book_oid,name,title,start,end,import_date FROM bookmarks where book_oid = " + book_oid + " order by oid desc", null);

		if (selectCursor.getCount() >= 1)
		{
			Vector<BookmarkInfo> bookmarkList = new Vector<BookmarkInfo>();
			while (selectCursor.moveToNext())
			{
				// The constructor takes book_oid, name, title, start and end in that order; oid
				// and import_date are set afterwards.
				BookmarkInfo bookmarkInfo = new BookmarkInfo(selectCursor.getLong(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getDouble(4), selectCursor.getDouble(5));

				bookmarkInfo.bookmarkID = selectCursor.getLong(0);

				bookmarkInfo.importDate = new Date(selectCursor.getLong(6));

				bookmarkList.add(bookmarkInfo);
			}
			selectCursor.close();
			BookmarkInfoList.bookmarkList = bookmarkList;

			return selectCursor.getCount();
		}
		else
		{
			selectCursor.close();
			// An empty result returns 0, not -1 as the book methods do, and BookmarkInfoList keeps
			// its previous content.
			return 0;
		}
	}

	/**
	 * Loads all bookmarks of all books, in no set order, into BookmarkInfoList.bookmarkList, and
	 * returns 0 when there are none.
	 */
	public long selectBookmarkInfoList()
	{
		Cursor selectCursor = myDatabase.rawQuery("SELECT oid,book_oid,name,title,start,end,import_date FROM bookmarks", null);
		if (selectCursor.getCount() >= 1)
		{
			Vector<BookmarkInfo> bookmarkList = new Vector<BookmarkInfo>();
			while (selectCursor.moveToNext())
			{
				BookmarkInfo bookmarkInfo = new BookmarkInfo(selectCursor.getLong(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getDouble(4), selectCursor.getDouble(5));

				bookmarkInfo.bookmarkID = selectCursor.getLong(0);

				bookmarkInfo.importDate = new Date(selectCursor.getLong(6));

				bookmarkList.add(bookmarkInfo);
			}
			selectCursor.close();
			BookmarkInfoList.bookmarkList = bookmarkList;

			return selectCursor.getCount();
		}
		else
		{
			selectCursor.close();
			return 0;
		}
	}

	/**
	 * Saves a new reading position for one book and stamps access_date with the current time in
	 * milliseconds.
	 */
	public long UpdateBookInfoReadPosition(long bookID, double readPosition)
	{
		if (myUpdateBookInfoReadPositionStatement == null)
		{
			myUpdateBookInfoReadPositionStatement = myDatabase.compileStatement("UPDATE books SET access_date=?, read_position=? WHERE oid = ? ");

		}

		// Setting access_date on each save is what makes bookSortBy("access_date"), sorted
		// descending, list the most recently read book first.
		myUpdateBookInfoReadPositionStatement.bindLong(1, System.currentTimeMillis());
		myUpdateBookInfoReadPositionStatement.bindDouble(2, readPosition);
		myUpdateBookInfoReadPositionStatement.bindLong(3, bookID);
		return myUpdateBookInfoReadPositionStatement.executeInsert();
	}

	/**
	 * Saves position and percent together in one statement, also stamping access_date with the
	 * current time.
	 */
	public void UpdateBookInfoReadPositionPercent(long bookID, double readPosition, double percent)
	{
		if (myUpdateBookInfoReadPositionPercentStatement == null)
		{
			myUpdateBookInfoReadPositionPercentStatement = myDatabase.compileStatement("UPDATE books SET access_date=?, read_position=?, read_percent=? WHERE oid = ? ");
		}

		myUpdateBookInfoReadPositionPercentStatement.bindLong(1, System.currentTimeMillis());
		myUpdateBookInfoReadPositionPercentStatement.bindDouble(2, readPosition);
		myUpdateBookInfoReadPositionPercentStatement.bindDouble(3, percent);
		myUpdateBookInfoReadPositionPercentStatement.bindLong(4, bookID);
		DebugSet.Debug("KYB_EB_COMMON", "UpdateBookInfoReadPositionPercent 1");
		// execute is used here, so nothing is returned to the caller; an SQL error surfaces as an
		// exception.
		myUpdateBookInfoReadPositionPercentStatement.execute();
		DebugSet.Debug("KYB_EB_COMMON", "UpdateBookInfoReadPositionPercent 2");

	}

	/**
	 * Saves only the read percent and the access time, leaving read_position as it is.
	 */
	public void UpdateBookInfoReadnPercent(long bookID, double readPercent)
	{
		if (myUpdateBookInfoReadPercentStatement == null)
			myUpdateBookInfoReadPercentStatement = myDatabase.compileStatement("UPDATE books SET access_date=?, read_percent=? WHERE oid = ? ");

		myUpdateBookInfoReadPercentStatement.bindLong(1, System.currentTimeMillis());
		myUpdateBookInfoReadPercentStatement.bindDouble(2, readPercent);
		myUpdateBookInfoReadPercentStatement.bindLong(3, bookID);
		myUpdateBookInfoReadPercentStatement.execute();

	}

	/**
	 * Renames one bookmark chosen by its oid; no other bookmark column changes.
	 */
	public long UpdateBookmarkInfoNameStatement(long bookmarkID, String name)
	{
		if (myUpdateBookmarkInfoNameStatement == null)
		{
			myUpdateBookmarkInfoNameStatement = myDatabase.compileStatement("UPDATE bookmarks SET name=? WHERE oid = ? ");
		}
		myUpdateBookmarkInfoNameStatement.bindString(1, name);
		myUpdateBookmarkInfoNameStatement.bindLong(2, bookmarkID);
		return myUpdateBookmarkInfoNameStatement.executeInsert();
	}

	/**
	 * Deletes one books row by oid; bookmarks pointing at that book are not deleted by this
	 * statement.
	 */
	public long DeleteBookInfoStatement(long bookID)
	{
		if (myDeleteBookInfoStatement == null)
		{
			myDeleteBookInfoStatement = myDatabase.compileStatement("DELETE FROM books WHERE oid = ? ");
		}

		myDeleteBookInfoStatement.bindLong(1, bookID);

		return myDeleteBookInfoStatement.executeInsert();
	}

	/**
	 * Deletes one bookmark by its own oid, not by book.
	 */
	public long DeleteBookmarkInfoStatement(long primaryKey)
	{
		if (myDeleteBookmarkInfoStatement == null)
		{
			myDeleteBookmarkInfoStatement = myDatabase.compileStatement("DELETE FROM bookmarks WHERE oid = ? ");
		}

		myDeleteBookmarkInfoStatement.bindLong(1, primaryKey);

		return myDeleteBookmarkInfoStatement.executeInsert();
	}

	/**
	 * Deletes bookmarks of book primaryKey whose start to end range contains either _startPer or
	 * _endPer.
	 */
	public long DeleteBookmarkInfoStatementByStartPer(long primaryKey, double _startPer, double _endPer)
	{
		if (myDeleteBookmarkInfoStatementByStartPer == null)
		{
			// For example, with a range of 15 to 30, a bookmark from 10 to 20 goes because 10 <=
			// 15 <= 20; one from 5 to 8 stays; one from 18 to 19 also stays, because neither 15
			// nor 30 falls inside it.
			myDeleteBookmarkInfoStatementByStartPer = myDatabase.compileStatement("DELETE FROM bookmarks WHERE book_oid = ? AND(( start <= ? AND ? <= end ) OR( start <= ? AND ? <= end ))");
		}

		DebugSet.Debug("KYB_EB_COMMON", "SQLiteBooksDatabase.DeleteBookmarkInfoStatementByStartPer() _startPer:" + _startPer);
		DebugSet.Debug("KYB_EB_COMMON", "SQLiteBooksDatabase.DeleteBookmarkInfoStatementByStartPer() _endPer" + _endPer);

		// Placeholders 2 and 3 both take _startPer and 4 and 5 both take _endPer, matching the two
		// range tests in the SQL.
		myDeleteBookmarkInfoStatementByStartPer.bindLong(1, primaryKey);

		myDeleteBookmarkInfoStatementByStartPer.bindDouble(2, _startPer);

		myDeleteBookmarkInfoStatementByStartPer.bindDouble(3, _startPer);

		myDeleteBookmarkInfoStatementByStartPer.bindDouble(4, _endPer);

		myDeleteBookmarkInfoStatementByStartPer.bindDouble(5, _endPer);

		return myDeleteBookmarkInfoStatementByStartPer.executeInsert();
	}

	/**
	 * Reloads BookInfoList.bookList filtered by TabMenu's selected genre and shelf and ordered by
	 * sortName; returns -1 and keeps the old list when nothing matches.
	 */
	public long bookSortBy(String sortName)
	{
		String isDescString = "";

		// Dates sort newest first, while any other column, such as title or author, sorts
		// ascending.
		if ("import_date".equals(sortName) || "access_date".equals(sortName))
		{
			isDescString = "DESC";
		}
		else
		{
			isDescString = "ASC";
		}

		String genreString = "";
		String[] selectionArgs = null;

		// selectedCategoryGenre must be non-null; an empty value means no genre filter, otherwise
		// the genre is bound as a parameter.
		if (TabMenu.selectedCategoryGenre.length() == 0)
		{
			genreString = "";
		}
		else
		{
			genreString = " WHERE genre = ?";
			selectionArgs = new String[]
			{ TabMenu.selectedCategoryGenre };
		}

		String bookshelfOidString = "";

		// selectedBookShelfOid must be non-null too; when empty, the shelf filter is skipped.
		if (TabMenu.selectedBookShelfOid.length() == 0)
		{
			bookshelfOidString = "";
		}
		else
		{
			// The shelf clause joins with AND when a genre clause exists, otherwise it starts the
			// WHERE, for example " WHERE genre = ? AND bookshelf_oid = 3" or " WHERE bookshelf_oid
			// = 3".
			bookshelfOidString = (genreString.length() == 0 ? " WHERE" : " AND") + " bookshelf_oid = " + TabMenu.selectedBookShelfOid;
		}

		// sortName is placed into ORDER BY as text, so it must be a column name from the books
		// table.
		String sql = "SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode  FROM books "
					 + genreString + bookshelfOidString + " ORDER BY " + sortName + " " + isDescString;
		Log.e("###", "###sort " + sql);
		// selectionArgs stays null when no genre is selected, which matches a query without any ?
		// placeholder.
		Cursor selectCursor = myDatabase.rawQuery(sql, selectionArgs);

		if (selectCursor.getCount() >= 1)
		{
			Vector<BookInfo> bookList = new Vector<BookInfo>();

			// As in the other reloads, the previous shared Vector is cleared in place before being
			// replaced.
			if (BookInfoList.bookList.size() > 0)
			{
				BookInfoList.bookList.clear();
			}

			while (selectCursor.moveToNext())
			{
				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));
				bookInfo.bookID = selectCursor.getLong(0);
				bookInfo.genre = selectCursor.getString(5);
				bookInfo.category = selectCursor.getString(7);
				bookInfo.importDate = new Date(selectCursor.getLong(8));
				bookInfo.accessDate = new Date(selectCursor.getLong(10));
				bookInfo.readPostion = selectCursor.getDouble(11);
				bookInfo.publisher = selectCursor.getString(4);
				bookInfo.totalPage = selectCursor.getLong(6);
				bookInfo.readPercent = selectCursor.getDouble(12);
				bookInfo.mysort = selectCursor.getLong(13);
				bookInfo.publishDate = selectCursor.getString(14);
				bookInfo.expireDate = selectCursor.getString(15);
				bookInfo.bookshelfOid = selectCursor.getLong(16);
				bookInfo.lockpw = selectCursor.getString(17);
				bookInfo.subBarcode = selectCursor.getString(18);

				bookList.add(bookInfo);
			}
			selectCursor.close();
			BookInfoList.bookList = bookList;
			return selectCursor.getColumnCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}
	}

	/**
	 * Searches title, author and publisher for the word, sorts as bookSortBy does, and replaces
	 * BookInfoList.bookList; returns -1 and keeps the old list when nothing matches.
	 */
	public long bookSearchAndSortBy(String searchWord, String sortName)
	{
		String isDescString = "";

		if ("import_date".equals(sortName) || "access_date".equals(sortName))
		{
			isDescString = "DESC";
		}
		else
		{
			isDescString = "ASC";
		}

		// Wrapping in % makes LIKE match anywhere, for example "kim" becomes "%kim%"; a % or _
		// typed in the word also acts as a wildcard.
		String likePattern = "%" + searchWord + "%";
		// A book matches if any of the three columns contains the word; SQLite's LIKE ignores case
		// for ASCII letters by default, and the TabMenu filters are not applied here.
		String sql = "SELECT oid,barcode,title,author,publisher,genre,totalpage,category,import_date,root_path,access_date,read_position,read_percent,mysort,publish_date,expire_date,bookshelf_oid,lockpw,sub_barcode  FROM books " +
					 " WHERE  TITLE LIKE ? OR AUTHOR LIKE ? OR PUBLISHER LIKE ?" +
					 " ORDER BY " + sortName + " " + isDescString;
		Log.e("###", "###search " + sql);
		Cursor selectCursor = myDatabase.rawQuery(sql, new String[]
		{ likePattern, likePattern, likePattern });

		if (selectCursor.getCount() >= 1)
		{
			Vector<BookInfo> bookList = new Vector<BookInfo>();

			if (BookInfoList.bookList.size() > 0)
			{
				BookInfoList.bookList.clear();
			}

			while (selectCursor.moveToNext())
			{
				BookInfo bookInfo = new BookInfo(selectCursor.getString(1), selectCursor.getString(2), selectCursor.getString(3), selectCursor.getString(9));
				bookInfo.bookID = selectCursor.getLong(0);
				bookInfo.genre = selectCursor.getString(5);
				bookInfo.category = selectCursor.getString(7);
				bookInfo.importDate = new Date(selectCursor.getLong(8));
				bookInfo.accessDate = new Date(selectCursor.getLong(10));
				bookInfo.readPostion = selectCursor.getDouble(11);
				bookInfo.publisher = selectCursor.getString(4);
				bookInfo.totalPage = selectCursor.getLong(6);
				bookInfo.readPercent = selectCursor.getDouble(12);
				bookInfo.mysort = selectCursor.getLong(13);
				bookInfo.publishDate = selectCursor.getString(14);
				bookInfo.expireDate = selectCursor.getString(15);
				bookInfo.bookshelfOid = selectCursor.getLong(16);
				bookInfo.lockpw = selectCursor.getString(17);
				bookInfo.subBarcode = selectCursor.getString(18);
				bookList.add(bookInfo);

			}
			selectCursor.close();

			BookInfoList.bookList = bookList;
			return selectCursor.getColumnCount();
		}
		else
		{
			selectCursor.close();
			return -1;
		}
	}

}
