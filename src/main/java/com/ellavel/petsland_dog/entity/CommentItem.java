/*
 * Comment entry on top of Items: reply time, reply text and an ishead flag kept as a string.
 */
package com.ellavel.petsland_dog.entity;

import com.ellavel.entity.Items;

/**
 * 评论实体
 * 
 */
public class CommentItem extends Items {
	public String reply_time;  //评论时间
	public String reply_des;   //评论内容
	public String ishead="false";
}
