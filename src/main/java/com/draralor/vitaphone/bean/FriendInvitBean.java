/*
 * Turns an XML friend-invitation message into a plain FriendInvitBean by walking it with a pull
 * parser. A vitacat tag creates the bean, and the type, from and to tags fill the message type,
 * inviter account and own account. Each entry inside data holds a key string and a value string
 * that fill the name, relation or icon. Three local flags carry a key read from one string tag
 * over to the next string tag, which is how each value is matched to its key.
 */
package com.draralor.vitaphone.bean;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class FriendInvitBean
{
	/** 消息类型 */
	private int msgType;
	/** 邀请人帐号 */
	private String invitAccount;
	/** 邀请人姓名 */
	private String invitName;
	/** 关系 */
	private String relation;
	/** 头像 */
	private String icon;
	/** 我的帐号 */
	private String myAccount;
	
	
	

	/**
	 * Returns null for null input or when no vitacat tag appears. Any exception, such as a
	 * non-numeric type or a string tag whose text comes back null, is printed and the bean is
	 * returned as far as it was filled.
	 */
	public static FriendInvitBean createBeanFromXml(String xmlString)
	{
		XmlPullParser xmlParser;
		int eventType;
		FriendInvitBean model = null;
		if(xmlString != null)
		{
    		InputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
    		xmlParser = Xml.newPullParser();
    		// Each flag holds "have" from the moment its key string is read until the next value
    		// string is stored; the closing entry tag does not clear them.
    		String nameFlag = "";
    		String relationFlag = "";
    		String iconFlag = "";
    		
    		try
    		{
    			xmlParser.setInput(inputStream, "UTF-8");
    			eventType = xmlParser.getEventType();
    			// true while inside an <entry> element
    			boolean inEntry = false;
    			while (eventType != XmlPullParser.END_DOCUMENT)
    			{
    				switch (eventType)
    				{
    				case XmlPullParser.START_DOCUMENT:
    					break;
    				case XmlPullParser.START_TAG:
    					String tagName = xmlParser.getName();
    					if ("vitacat".equals(tagName))
    					{
    						model = new FriendInvitBean();
    					}
    					else if (tagName.equals("type"))
    					{
    						// A null text is skipped by the check below, but a non-numeric one
    						// makes parseInt throw and ends the parse.
    						xmlParser.next();
    						String type = xmlParser.getText();
    						if(type!=null)
    						{
    						    model.setMsgType(Integer.parseInt(type));
    						}
    					}
    					else if (tagName.equals("from"))
    					{
    						xmlParser.next();
    						String fromValue = xmlParser.getText();
    						if(fromValue !=null)
    						{
        						model.setInvitAccount(fromValue);
    						}
    					}
    					else if(tagName.equals("to"))
    					{
    						xmlParser.next();
    						String toValue = xmlParser.getText();
    						if(toValue !=null)
    						{
        						model.setMyAccount(toValue);
    						}
    					}
    					else if("data".equals(tagName))
    					{
    					}
    					else if("entry".equals(tagName))
    					{
    						inEntry = true;
    					}else if(inEntry && "string".equals(tagName))
    					{
    						// Inside an entry a string tag is either a key or a value. For
    						// <entry><string>simplename</string><string>Li</string></entry> the
    						// first tag sets nameFlag, and the second stores Li as invitName and
    						// clears the flag.
    						xmlParser.next();
    						String strValue = xmlParser.getText();
    						
    						// Key words are tested before the flags, so a value spelled
    						// simplename, relation or icode is taken as a key. When several flags
    						// are set at once, name is served before relation and relation before
    						// icon.
    						if(strValue.equals("simplename"))
    						{
    							nameFlag = "have";
    						}else if(strValue.equals("relation"))
    						{
    							relationFlag = "have";
    						}else if(strValue.equals("icode"))
    						{
                                iconFlag = "have";
                            }else if(nameFlag .equals("have"))
                            {
                            	// Clearing the flag means only the first string after a key is
                            	// stored for it.
                            	nameFlag = "";
                            	model.setInvitName(strValue);
                            }else if(relationFlag.equals("have"))
                            {
                            	relationFlag = "";
                            	model.setRelation(strValue);
                            }else if(iconFlag.equals("have"))
                            {
                            	iconFlag = "";
                            	model.setIcon(strValue);
                            }
    					}
    					break;
    				case XmlPullParser.END_TAG:
    				    // Leaving an entry stops string tags outside entries from being read as
    				    // keys or values.
    				    if ("entry".equals(xmlParser.getName()) )
                        {
                            inEntry = false;
                        }

    					break;
    				}
    				eventType = xmlParser.next();
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		} 			
		}
		

		return model;
	}
	
	
	public String getIcon()
	{
		return icon;
	}
	public String getInvitAccount()
	{
		return invitAccount;
	}
	public String getInvitName()
	{
		return invitName;
	}
	public int getMsgType()
	{
		return msgType;
	}
	public String getMyAccount()
	{
		return myAccount;
	}
	public String getRelation()
	{
		return relation;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}
	
	public void setInvitAccount(String invitAccount)
	{
		this.invitAccount = invitAccount;
	}
	public void setInvitName(String invitName)
	{
		this.invitName = invitName;
	}
	public void setMsgType(int msgType)
	{
		this.msgType = msgType;
	}
	public void setMyAccount(String myAccount)
	{
		this.myAccount = myAccount;
	}
	public void setRelation(String relation)
	{
		this.relation = relation;
	}


	/**
	 * Prints all six fields, with unset strings shown as null and an unset msgType as 0.
	 */
	@Override
	public String toString()
	{
		return "FriendInvitBean [msgType=" + msgType + ", invitAccount=" + invitAccount + ", invitName=" + invitName
				+ ", relation=" + relation + ", icon=" + icon + ", myAccount=" + myAccount + "]";
	}
	
	
}
