/*
 * Builds a FriendAcceptTable from an XML message using a pull parser. The class is an
 * ActiveAndroid Model whose fields map to columns of FriendAcceptTables, and createFromXml itself
 * does not save anything. A vitacat start tag creates the object. Later type, from and to tags
 * fill it from the text that follows each tag.
 */
package com.draralor.vitaphone.bean;

import android.util.Xml;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.draralor.vitaphone.activity.friends.bean.MessageHistoryTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

@Table(name = "FriendAcceptTables")
public class FriendAcceptTable extends Model
{
	@Column(name = "Type")
	private int type;

	@Column(name = "FriendAcceptFrom")
	private String friendAcceptFrom;

	@Column(name = "FriendAcceptTo")
	private String friendAcceptTo;

	@Column(name = "MessageHistoryTable")
	private MessageHistoryTable messageHistoryTable;

	

	/**
	 * Returns null when no vitacat tag appears. A field tag before vitacat dereferences the
	 * still-null model, and a non-numeric type fails to parse; either exception is printed and
	 * ends parsing, returning the model as built so far.
	 */
	public static FriendAcceptTable createFromXml(String xmlString)
	{
		XmlPullParser xmlParser;
		int eventType;
		FriendAcceptTable model = null;
		// This runs before the try, so a null xmlString throws to the caller instead of returning
		// null.
		InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
		xmlParser = Xml.newPullParser();

		try
		{
			xmlParser.setInput(inputStream, "UTF-8");
			eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xmlParser.getName();
					// Every vitacat tag starts a new object, so only fields read after the last
					// one survive.
					if ("vitacat".equals(tagName))
					{
						model = new FriendAcceptTable();
					}
					else if (xmlParser.getName().equals("type"))
					{
						// This extra next steps onto the element's text so getText returns its
						// content; the loop's own next then continues from there.
						xmlParser.next();

						model.setType(Integer.parseInt(xmlParser.getText()));
					}
					else if (xmlParser.getName().equals("from"))
					{
						xmlParser.next();

						model.setFriendAcceptFrom(xmlParser.getText());
					}
					else if (xmlParser.getName().equals("to"))
					{
						xmlParser.next();

						model.setFriendAcceptTo(xmlParser.getText());
					}

				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlParser.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return model;
	}

	public String getFriendAcceptFrom()
	{
		return friendAcceptFrom;
	}

	public String getFriendAcceptTo()
	{
		return friendAcceptTo;
	}

	public MessageHistoryTable getMessageHistoryTable()
	{
		return messageHistoryTable;
	}

	public int getType()
	{
		return type;
	}

	public void setFriendAcceptFrom(String friendAcceptFrom)
	{
		this.friendAcceptFrom = friendAcceptFrom;
	}

	public void setFriendAcceptTo(String friendAcceptTo)
	{
		this.friendAcceptTo = friendAcceptTo;
	}

	public void setMessageHistoryTable(MessageHistoryTable messageHistoryTable)
	{
		this.messageHistoryTable = messageHistoryTable;
	}

	public void setType(int type)
	{
		this.type = type;
	}

}
