/*
 * Shop record extending Listitem with plain string fields for name, address, phone, images and
 * rating, plus an int distance that stays -1 until set.
 */
package com.ellavel.petsland_dog.entity;

import com.ellavel.entity.Listitem;

/**
 * 商家实体
 * 
 */
public class Shop extends Listitem {
	/**
	 * 商店介绍
	 */
	public String shop_des;
	/**
	 * 商店类型
	 * 宠物医院，宠物中心，养犬中心等。
	 */
	public String shop_type;
	/**
	 * 商店地址
	 */
	public String shop_addr;
	/**
	 * 商店地址经纬度
	 */
	public String shop_location;
	/**
	 * 商店电话
	 */
	public String shop_phone;
	/**
	 * 图片
	 */
	public String shop_icon;
	/**
	 * 商店名称
	 */
	public String shop_name;
	/**
	 * 商店的星级水平
	 */
	public String shop_starts;
	/**
	 * 商店图片组
	 */
	public String shop_imgs;
	/**
	 * 商店跳转链接
	 */
	public String shop_url;
	/**
	 * 商店与用户之间的距离（备用）
	 */
	public int shop_range=-1;
	
	/**
	 * Writes the inherited n_mark as nid, an underscore and cid (nid "12", cid "3" gives "12_3");
	 * it returns nothing, so callers must invoke it before reading n_mark.
	 */
	public void getMark(){
		n_mark = nid + "_" + cid;
	}
}
