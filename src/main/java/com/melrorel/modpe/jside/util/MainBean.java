/*
 * Describes menu entries read from XML. Every element after the root becomes one immutable
 * `MainBean` built from its attributes. Entries can be parsed from a compiled XML resource or from
 * an asset file. They can be passed between components as a `Parcelable`, whose write and read
 * order must stay in step.
 */
package com.melrorel.modpe.jside.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainBean implements Parcelable{

	/**
	 * Used by Android to rebuild instances from a `Parcel`.
	 */
	public static final Parcelable.Creator<MainBean> CREATOR = new Creator<MainBean>();
	
	public final String title;
	public final String desc;
	public final String demo;
	public final boolean hot;
	public final boolean nw;
	public final String id;
	
	public MainBean(String t,String d,String dm,boolean h,boolean n,String i){
		title = t;
		desc = d;
		demo = dm;
		hot = h;
		nw = n;
		id = i;
	}
	
public static List<MainBean> decodeXmlResource(XmlPullParser parser){
		List<MainBean> list = new ArrayList<>();
		try {
			parser.getEventType();
			// This advance passes the document start to the root start tag. The loop advances
			// before checking, so the root never becomes an entry, and the event right after it,
			// the first child's start tag in compact or compiled XML, is checked.
			int event_type = parser.next();
			while(event_type != XmlPullParser.END_DOCUMENT){
				event_type = parser.next();
				// Every start tag after the root becomes an entry, nested ones included; `hot` and
				// `new` are true whenever the attribute is present, whatever its value, so
				// hot="false" still counts as hot.
				if(event_type == XmlPullParser.START_TAG){
					final String attr_title = parser.getAttributeValue(null, "title");
					final String attr_desc = parser.getAttributeValue(null, "desc");
					final String attr_demo = parser.getAttributeValue(null, "demo");
					final boolean attr_hot = parser.getAttributeValue(null, "hot") != null;
					final boolean attr_new = parser.getAttributeValue(null, "new") != null;
					final String attr_id = parser.getAttributeValue(null, "id");
					
					list.add(new MainBean(attr_title, attr_desc, attr_demo, attr_hot, attr_new,attr_id));
				}
			}
		} catch(XmlPullParserException xppe){
			throw new RuntimeException(String.format("exception while decode xml(line:%d):%s",
					xppe.getLineNumber(), xppe.getLocalizedMessage()), xppe);
		} catch(Exception e){
			throw new RuntimeException(String.format("exception while decode xml(tag:%s)", parser.getName()), e);

		}
		return list;
	}
	
	public static List<MainBean> decodeXmlResource(Context context,int id){
		// Compiled resources skip the factory and stream handling and go straight to the shared
		// parser loop.
		return decodeXmlResource(context.getResources().getXml(id));
	}
	
	public static List<MainBean> decodeXmlResource(Context context,String file){
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream in = context.getAssets().open(file);
			parser.setInput(in, "utf-8");
			try {
				return decodeXmlResource(parser);
			} finally {
				in.close();
			}
		} catch(Exception e){
		
			// Parse errors from the parser loop are already `RuntimeException`s, so they are
			// rethrown unchanged instead of being wrapped a second time.
			if(e instanceof RuntimeException)
				throw (RuntimeException)e;
			
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public int describeContents(){
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p,int f){
		p.writeString(title);
		p.writeString(desc);
		p.writeString(demo);
		// Both flags travel as one two-element array, `hot` first; `createFromParcel` reads
		// strings and the array in this same order.
		p.writeBooleanArray(new boolean[]{hot,nw});
		p.writeString(id);
	}
	
	private static class Creator<T extends MainBean> implements Parcelable.Creator<T>{

		@Override
		public T createFromParcel(Parcel p){
			final String title = p.readString();
			final String desc = p.readString();
			final String demo = p.readString();
			// The array must be pre-sized to 2 because `readBooleanArray` fills an existing array.
			boolean[] flags = new boolean[2];
			p.readBooleanArray(flags);
			final String id = p.readString();
			return (T)new MainBean(title,desc,demo,flags[0],flags[1],id);
		}

		@Override
		public T[] newArray(int i){
			return (T[])(new MainBean[i]);
		}
		
	}
	
}
