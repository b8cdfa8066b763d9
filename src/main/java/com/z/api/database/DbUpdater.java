/*
 * Applies the schema and data changes described in the asset update_db.xml to an SQLite database,
 * one version block at a time. updateDatabase parses the XML and passes the first db element to
 * applyVersions. applyVersions compares each block's ver-code with the version read once in the
 * constructor, then runs each newer block in its own transaction. Inside a block, applyElement
 * sends sqlExec children to executeSql and fun children to handleFunction. executeSql either runs
 * its sql attribute as written or, when it has a nested sqlQuery, runs that query through runQuery
 * and formats the sql once per result row.
 */
package com.z.api.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DbUpdater {

	private final SQLiteDatabase database;
	/**
	 * Version stored before any update ran, as an integer with the dots removed; it is not
	 * refreshed after a block is applied.
	 */
	private final int version;

	public DbUpdater(SQLiteDatabase db) {
		database = db;
		version = readCurrentVersion();
	}

	public static boolean isElement(Node node) {
		return node != null && node.getNodeName() != null && node instanceof Element;
	}

	private boolean isNewerVersion(String ver) {
		// Dotted codes are compared as plain integers, so "2.1.0" becomes 210. A code with other
		// characters, or an absent ver-code that reads as an empty string, throws
		// NumberFormatException, and the catch in updateDatabase then ends the whole update.
		return Integer.parseInt(ver.replace(".", "").trim()) > version;
	}

	private int readCurrentVersion() {
		String version = DbVersionHelper.getDbVersion(1, database);
		// When no version is stored it counts as 0, so every block with a positive code is
		// applied.
		if (version == null || version.length() < 1) {
			return 0;
		} else {
			return Integer.parseInt(version.replace(".", "").trim());
		}
	}

	private void executeSql(Element el) {
		if (el == null) {
			return;
		}

		SQLiteDatabase db = database;
		String sql = el.getAttribute("sql");

		// A sqlExec without children runs its sql attribute exactly as written.
		if (!el.hasChildNodes()) {
			db.execSQL(sql);
			return;
		}

		NodeList children = el.getChildNodes();
		int count = children.getLength();
		Element childEl = null;
		// Only the first element child drives the statement; text and whitespace nodes between
		// tags are skipped.
		for (int i = 0; i < count; i++) {
			Node item = children.item(i);
			if (isElement(item)) {
				childEl = (Element) item;
				break;
			}
		}

		ArrayList<ArrayList<Hashtable<Object, Object>>> retTable = null;
		String name = childEl.getNodeName();

		// The child name is matched case-sensitively here, while applyElement and runQuery ignore
		// case.
		if ("sqlQuery".equals(name)) {
			// 先搜索表
			retTable = runQuery(childEl);
		} else if ("fun".equals(name)) {

		}

		// 拼预处理sql
		if (retTable != null) {
			ArrayList<Hashtable<Object, Object>> header = retTable.get(0);
			ArrayList<Hashtable<Object, Object>> content = retTable.get(1);
			if (header == null || content == null) {
				return;
			}

			int nColumn = header.size();
			int nRow = content.size();
			if (nColumn == 0 || nRow == 0) {
				return;
			}

			String tmpSql = null;

			String key = null;

			// The array is reused for every row; each row overwrites all nColumn slots before
			// formatting.
			Object[] param = new Object[nColumn];
			Hashtable<Object, Object> cells = null;

			for (int i = 0; i < nRow; i++) {
				cells = content.get(i);
				for (int j = 0; j < nColumn; j++) {
					key = (String) header.get(j).get("colume-name");
					param[j] = cells.get(key);
				}

				// The sql attribute is a format string filled in column order. With sql DELETE
				// FROM t WHERE a='%s' AND b=%s and a row holding x and 5, the statement becomes
				// DELETE FROM t WHERE a='x' AND b=5. With any column count other than 2 or 3,
				// tmpSql stays null and no row runs anything.
				if (nColumn == 2) {
					tmpSql = String.format(sql, param[0], param[1]);
				} else if (nColumn == 3) {
					tmpSql = String.format(sql, param[0], param[1], param[2]);
				}

				if (tmpSql != null) {
					db.execSQL(tmpSql);
				}
			}
		}

	}

	private void handleFunction(Element el) {
		if (el == null) {
			return;
		}

		String name = el.getAttribute("name");

		// Only the name clearDiskCache is recognised; other names do nothing.
		if ("clearDiskCache".equals(name)) {
			clearDiskCache();
		}
	}

	private void applyElement(Element el) {
		if (el == null) {
			return;
		}

		NodeList list = el.getChildNodes();
		int count = list.getLength();
		for (int i = 0; i < count; i++) {
			Node node = list.item(i);

			// Tags other than sqlExec and fun are skipped, and matching ignores case.
			if (isElement(node)) {
				Element element = (Element) node;
				String tagName = node.getNodeName();
				if ("sqlExec".equalsIgnoreCase(tagName)) {
					executeSql(element);
				} else if ("fun".equalsIgnoreCase(tagName)) {
					handleFunction(element);
				}
			}
		}
	}

	private void clearDiskCache() {
		// Writes a log entry and nothing else.
		Log.e("DBUpdater", "clearDiskCache");
	}

	/**
	 * Runs the query of a sqlQuery element; returns the column list and the
	 * rows, or null when there is nothing to return.
	 */
	private ArrayList<ArrayList<Hashtable<Object, Object>>> runQuery(
			Element element) {
		if (element == null || !isElement(element)) {
			return null;
		}

		ArrayList<ArrayList<Hashtable<Object, Object>>> retTable = null;
		SQLiteDatabase db = database;
		Cursor cursor = null;
		NodeList children = element.getChildNodes();
		String nodeName = element.getNodeName();

		if (children == null || children.getLength() == 0
				|| !"sqlQuery".equalsIgnoreCase(nodeName)) {
			return null;
		}

		// Index 0 of the result holds the column descriptions and index 1 the rows, which is the
		// layout executeSql reads.
		retTable = new ArrayList<ArrayList<Hashtable<Object, Object>>>(2);

		String sql = element.getAttribute("sql");
		if (sql == null) {
			retTable = null;
			return retTable;
		}

		children = element.getChildNodes();
		int count = children.getLength();
		ArrayList<Hashtable<Object, Object>> header = new ArrayList<Hashtable<Object, Object>>();

		for (int i = 0; i < count; i++) {
			Node node = children.item(i);
			// Each retColume child adds one column description in document order, with its data
			// type taken from the type attribute.
			if ("retColume".equalsIgnoreCase(node.getNodeName())) {
				if (isElement(node)) {
					Element ele = (Element) node;
					Hashtable<Object, Object> table = new Hashtable<Object, Object>();
					String type = ele.getAttribute("type");
					table.put("colume-name", "");
					table.put("data-type", type);
					header.add(table);
				}
			}
		}

		retTable.add(header);

		try {
			cursor = db.rawQuery(sql, null);
			if (cursor == null) {
				retTable = null;
				return retTable;
			}
			// A query with no rows returns null, so executeSql then runs nothing.
			if (!cursor.moveToFirst()) {
				retTable = null;
				return retTable;
			}
			ArrayList<Hashtable<Object, Object>> content = new ArrayList<Hashtable<Object, Object>>();
			Hashtable<Object, Object> cell;
			Hashtable<Object, Object> colume;
			String columeName, dataType;
			int columeCount = header.size();
			do {
				cell = new Hashtable<Object, Object>();
				for (int i = 0; i < columeCount; i++) {
					colume = header.get(i);
					columeName = (String) colume.get("colume-name");
					dataType = (String) colume.get("data-type");
					// String values are stored only when they are not null, because Hashtable
					// rejects null values. Columns whose type is neither String nor Long are left
					// out of the row.
					if (dataType.equalsIgnoreCase("String")) {
						String value = cursor.getString(cursor
								.getColumnIndexOrThrow(columeName));
						if (value != null) {
							cell.put(columeName, value);
						}
					} else if (dataType.equalsIgnoreCase("Long")) {
						cell.put(
								columeName,
								cursor.getLong(cursor
										.getColumnIndexOrThrow(columeName)));
					}
				}
				content.add(cell);
			} while (cursor.moveToNext());

			retTable.add(content);

		} finally {
			// The cursor is closed on every path, including the early returns above.
			if (cursor != null) {
				cursor.close();
			}
		}

		return retTable;
	}

	public void updateDatabase() {
		InputStream stream = null;
		try {
			// Any failure while reading, parsing or applying the file is logged and swallowed, and
			// the stream is closed in finally.
			stream = AppHelper.getContext().getAssets()
					.open("update_db.xml");

			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(stream);
			NodeList dbs = doc.getElementsByTagName("db");
			// Only the first db element in the file is used.
			if (dbs != null && dbs.getLength() > 0) {
				applyVersions(dbs.item(0));
			}
		} catch (Exception e) {
			AppHelper.log("DBUpdater", "update failed!");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void applyVersions(Node root) {
		boolean applied = false;
		if (isElement(root)) {
			NodeList list = root.getChildNodes();
			SQLiteDatabase db = database;
			int nodeCount = list.getLength();
			for (int i = 0; i < nodeCount; i++) {
				Node node = list.item(i);
				if ("version".equalsIgnoreCase(node.getNodeName())) {
					if (isElement(node)) {
						Element ele = (Element) node;
						String verCode = ele.getAttribute("ver-code");

						// once one version is applied, all following ones are applied too
						if (!applied) {
							if (!isNewerVersion(verCode)) {
								continue;
							}
						}

						// The block's statements and the new version record share one transaction.
						// If applyElement throws, endTransaction runs without success and both
						// roll back, and the exception stops all later blocks.
						try {
							db.beginTransaction();
							applyElement(ele);
							DbVersionHelper.setDbVersion(1, verCode, db);
							db.setTransactionSuccessful();
							applied = true;
							AppHelper.log("DBUpdater", "update db, version: "
									+ verCode);
						} finally {
							db.endTransaction();
						}
					}
				}
			}
		}
	}
}
