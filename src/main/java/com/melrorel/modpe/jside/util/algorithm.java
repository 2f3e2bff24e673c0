/*
 * Holds one shared algorithm entry as a Bmob object: title, author, introduce, content, a
 * recommend flag and a permission number. The local favourites database also fills in _id.
 * permission encodes rights by divisibility, e.g. 6 allows saving (divisible by 3) and copying
 * (divisible by 2), 3 allows saving only and 1 allows neither. getSubCode derives a one-line
 * preview from introduce.
 */
package com.melrorel.modpe.jside.util;

import cn.bmob.v3.BmobObject;

public class algorithm extends BmobObject{
	private int _id;
	private String title;
	private String author;
	private String introduce;
	private String content;
	private boolean recommend;
	private int permission;
	
	/**
	 * _id is the local database row id, separate from the Bmob objectId.
	 */
	public void setId(int _id){
		this._id=_id;
	}
	
	public int getId(){
		return _id;
	}
	
	/**
	 * @return 当前用户是否可以保存该算法
	 */
	public boolean canSave(){
		// permission可以被3整除吗？
		return permission%3==0;
	}
	
	/**
	 * @return 当前用户是否可以复制该算法
	 */
	public boolean canCopy(){
		// permission可以被2整除吗？
		return permission%2==0;
	}
	public CharSequence getSubCode() {
		
		// introduce must be set first, because a null value throws NullPointerException here. Line
		// breaks become spaces so the preview stays on one line.
		String con=introduce.replace('\n',' ').replace('\r',' ');
		// Text of 81 chars or more is cut to 76 chars plus " ...", which gives 80. An 80-char text
		// is kept whole, so a preview is never longer than 80 chars.
		if(con.length()>=81){
			con=con.substring(0,76)+" ...";
		}
		
		return con;
	}
	
	// 设置标题
	public void setTitle(String title)
	{
		this.title = title;
	}

	// 获取标题
	public String getTitle()
	{
		return title;
	}

	// 设置作者
	public void setAuthor(String author)
	{
		this.author = author;
	}

	// 获取作者
	public String getAuthor()
	{
		return author;
	}

	// 设置内容
	public void setContent(String content)
	{
		this.content = content;
	}

	// 获取内容
	public String getContent()
	{
		return content;
	}
	
	public void setRecommend(boolean isRecommend){
		recommend=isRecommend;
	}
	
	public boolean isRecommend(){
		return recommend;
	}
	
	public void setPermission(int p){
		permission=p;
	}
	public int getPermission(){
		return permission;
	}
	public void setIntroduce(String introduce){
		this.introduce=introduce;
	}
	public String getIntroduce(){
		return introduce;
	}
}
