/*
 * Walks the document with a pull parser and keeps a stack of open elements. Each closing tag
 * stores its trimmed text, or its map of children, under its name in the parent. For
 * <r><a>1</a><b><c>2</c></b></r> the result is {a="1", b={c="2"}}. A repeated child name keeps
 * only the last value.
 */
package com.bravitec.app.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reads an XML reply into an XmlMap of the root element's children.
 */
public class XmlParser {

	public static final int DEFAULT = 0;

	private static final XmlParser instance = new XmlParser();

	/**
	 * The type is not read. Every caller shares one instance, which keeps no state between parses.
	 */
	public static XmlParser getInstance(int type) {
		return instance;
	}

	public XmlMap parse(byte[] data) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), "utf-8");
		Deque<XmlMap> open = new ArrayDeque<XmlMap>();
		XmlMap root = null;
		StringBuilder text = new StringBuilder();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				XmlMap element = new XmlMap();
				if (root == null) {
					root = element;
				}
				open.push(element);
				text.setLength(0);
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				XmlMap element = open.pop();
				if (!open.isEmpty()) {
					open.peek().put(parser.getName(), element.isEmpty() ? text.toString().trim() : element);
				}
				text.setLength(0);
			}
		}
		// Null when the document contains no element.
		return root;
	}
}
