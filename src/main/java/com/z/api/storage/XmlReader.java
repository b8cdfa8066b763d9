/*
 * Reads attribute values from an XML file. A copy under the app's xml storage directory is
 * preferred, and the bundled asset of the same name is the fallback.
 */
package com.z.api.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.z.api.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlReader {
	private String fileName;
	private String xmlDir = StoragePaths.getPath("xml");
	private Context context;

	public XmlReader(String fileName, Context context) {
		this.fileName = fileName;
		this.context = context;
	}

	private InputStream openStream() {
		InputStream ret = null;

		try {
			AssetManager mng = context.getAssets();
			// The directory path and file name are joined with no separator, so the directory path
			// must already end with one.
			File file = new File(xmlDir + fileName);

			// 优先从文件读取，如果没有则从asset读取
			if (!file.exists()) {
				ret = mng.open(fileName);
			} else {
				ret = new FileInputStream(file);
			}
		} catch (Exception e) {

		}

		// Any failure while opening leaves this null.
		return ret;
	}

	/**
	 * 从XML文件读取指定标签的第indexof个属性值
	 * 
	 * @param tagName
	 * @param indexof
	 * @return
	 */
	public ArrayList<String> readAttributes(String tagName, int indexof) {
		// For each start tag named tagName, takes the attribute at position indexof and skips tags
		// with too few attributes. For <sqlExec a="x" b="y"/> and indexof 0, the list gets "x".
		ArrayList<String> ret = new ArrayList<String>();

		try {
			InputStream is = openStream();

			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(is, "UTF-8");
			int evtType = xmlReader.getEventType();

			// 一直循环，直到文档结束
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tagName.equals(xmlReader.getName())) {
						if (xmlReader.getAttributeCount() > indexof) {
							String val = xmlReader.getAttributeValue(indexof);
							ret.add(val);
						}
					}
					break;
				}

				evtType = xmlReader.next(); // 进入下一个元素
			}
		} catch (Exception e) {
			// On a read or parse error, the values collected so far are returned.
			e.printStackTrace();
		}

		return ret;
	}
}
