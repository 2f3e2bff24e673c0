/*
 * Turns an asset XML lesson file into an ordered list of steps. Each `step` start tag creates a
 * bean. The following `text`, `except`, `success`, `fail`, `tip` and `source` tags fill fields on
 * that most recent bean. The `except`, `tip` and `source` fields can instead be loaded from a
 * separate asset file.
 */
package com.melrorel.modpe.jside.util;

import android.content.Context;

import com.melrorel.modpe.jside.ui.MainApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LessonBean {
	
	public String text;//教程内容
	public boolean run;//执行句柄
	public String except;//预期输出
	public String success,fail;//成功/失败
	public String tip;//提示代码
	public String source;//原始代码
	
	/**
	 * Opens the asset as UTF-8, parses it, and closes the stream whether or not parsing succeeds;
	 * any failure is rethrown wrapped in a `RuntimeException`.
	 */
	public static List<LessonBean> decodeXmlResource(Context context, String file){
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
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static List<LessonBean> decodeXmlResource(XmlPullParser parser){
		List<LessonBean> list = new ArrayList<>();
		try {
			int event_type = parser.getEventType();
			LessonBean bean = null;
			// `next()` is called before each check, so the event read when the loop is entered is
			// never examined; a child tag that appears before any `step` has a null `bean`, and
			// the resulting exception is rethrown with the current tag name.
			while(event_type != XmlPullParser.END_DOCUMENT){
				event_type = parser.next();
				switch(event_type){
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if(tag.equals("step")){
							bean = new LessonBean();
							// Only the exact value "true" sets `run`; a missing attribute gives
							// false.
							bean.run = "true".equals(parser.getAttributeValue(null, "run"));
							list.add(bean);
						}else if(tag.equals("text")){
							// The body is passed through `String.format` with no arguments, so
							// sequences such as "%n" become a line separator and "%%" becomes "%".
							bean.text = String.format(parser.nextText());
						}else if(tag.equals("except")){
							String val = parser.getAttributeValue(null, "file");
							if(val != null){
								// With file="intro" this reads "lesson/source/intro.txt"; the
								// element body is then not read.
								bean.except = MainApplication.readAssetsFile("lesson/source/" + val + ".txt");
							}else
								bean.except = String.format(parser.nextText());
						}else if(tag.equals("success")){
							bean.success = parser.nextText();
						}else if(tag.equals("fail")){
							bean.fail = parser.nextText();
						}else if(tag.equals("tip")){
							String val = parser.getAttributeValue(null, "file");
							if(val != null){
								bean.tip = MainApplication.readAssetsFile("lesson/source/" + val + ".js");
							}else
								bean.tip = String.format(parser.nextText());
						}else if(tag.equals("source")){
							String val = parser.getAttributeValue(null, "file");
							if(val != null){
								bean.source = MainApplication.readAssetsFile("lesson/source/" + val + ".js");
							}else 
								bean.source = String.format(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
						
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
	
}
