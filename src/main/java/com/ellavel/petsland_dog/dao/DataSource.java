/*
 * Builds list data for each screen in one of two ways: it adds offset and count paging parameters
 * to a base URL and passes it to JsonDao, or it reads local DBHelper tables. A category id
 * beginning with "AbsFavoritesActivity" switches most methods to local favorites, where the rest
 * of the id names the table to read. list_fromDB and list_fromDB_shop read cached rows instead,
 * and callers get null when nothing is found. Cached shop rows get a distance from the saved user
 * location and are sorted nearest first.
 */
package com.ellavel.petsland_dog.dao;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.petsland_dog.entity.Shop;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据源——统一管理数据操作
 */
public class DataSource {
    
	/*获取实时列表*/
	public static Data getXmlHomeDataByNet(String listUrl,int cp,int PageSize,boolean isLoadImage,int adcount) throws Exception{
	    // The offset subtracts the advert count so that items already shown as adverts are not
	    // skipped; with cp=2, PageSize=10 and adcount=3 the request asks for offset=17&count=10.
	    return JsonDao.getJsonHomeString(listUrl+"&offset="+(cp*PageSize-adcount)+"&count="+PageSize,isLoadImage);
	}
	
	/* 获取指定分类的列表数据（直接从网络加载最新数据，或从网络加载指定页码后继的内容）*/
	public static Data list_Fromnet(String listUrl,String cid,int cp,int PageSize,boolean isLoadImage) throws Exception{
		Data ld = null;
		// Favorites come from two local tables: header rows keyed by the full id (the first page,
		// at most 5 rows) and item rows from the table named by the id without its prefix, paged
		// by cp.
		if(cid.startsWith("AbsFavoritesActivity")){ //查询收藏列表
        	DBHelper localDB = DBHelper.getDBHelper();
        	ArrayList list_h = localDB.select("listitemhead", Listitem.class, "cid='"+cid+"'", 0, 5);
        	ArrayList list_a = localDB.select(cid.replace("AbsFavoritesActivity", ""), Listitem.class, null, cp, PageSize);
        	ld = new Data();
        	ld.list = list_a;
        	ld.obj = list_h;
        }else{
		  // Only the "zhuliugou" category is parsed through getJsonString2, and every other id
		  // uses getJsonString. Both get offset cp*PageSize, so cp=3 with PageSize=20 gives
		  // offset=60.
		  if(cid.equals("zhuliugou"))
		  {
			  ld = JsonDao.getJsonString2(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid,isLoadImage);

		  }
		  else{
			  ld = JsonDao.getJsonString(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid,isLoadImage);
		  }	
        }
		return ld;
	}
		

	/* 从本地数据库加载指定分类指定页码的数据 */
	public static Data list_fromDB(String cid,int cp,int PageSize) throws Exception{
		Data ld = null;
		// Favorites return null here. So does any category whose article page is empty, even when
		// header rows exist.
		if(cid.startsWith("AbsFavoritesActivity")){ //收藏列表不从本地缓存加载
        	
        }else{
		        DBHelper localDB = DBHelper.getDBHelper();
		        // Up to 100 header rows are read from the start whatever cp is, so every page
		        // carries the same header set.
		        ArrayList list_h = localDB.select("listitemhead", Listitem.class, "cid='"+cid+"'", 0, 100);
		        ArrayList list_a = localDB.select("listitemarticle", Listitem.class, "cid='"+cid+"'", cp, PageSize);
		        if(list_a.size()!=0){
			        ld = new Data();
			        ld.list = list_a;
		            if(list_h !=null&&list_h.size()>0)
	                    ld.obj = list_h;
		            else
		              ld.obj = null;
		
		        }
        }
        return ld;
	}
	/* 获取指定分类的图片列表数据（直接从网络加载最新数据，或从网络加载指定页码后继的内容）*/
	public static Data getPicListByNet(String listUrl, String cid, int cp,int PageSize, boolean isLoadImage) throws Exception{
		Data ld = null;
		if(cid.startsWith("AbsFavoritesActivity")){ //查询收藏列表
			DBHelper localDB = DBHelper.getDBHelper();
			// Unlike list_Fromnet, this favorites branch reads no header rows, so ld.obj stays
			// unset.
			ArrayList list_a = localDB.select(cid.replace("AbsFavoritesActivity", ""), PicItem.class, null, cp, PageSize);
			ld = new Data();
			ld.list = list_a;
		}else{
	        ld = JsonDao.getJsonPic(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid,isLoadImage);           
        }
        return ld;		
	}
	
	   /* 获取指定项目的列表数据，按 project 缓存 */
    public static Data getListDataByNet_zlglist(String listUrl, String cid, int cp, int PageSize, boolean isLoadImage,String project) throws Exception{
        // The project string, not cid, is passed as JsonDao's second argument, while cid still
        // forms part of the URL.
        return  JsonDao.getJsonString(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,project,isLoadImage);
    }
    /*photo*/
    public static Data getListDataByNet_photo(String listUrl, String cid, int cp, int PageSize, boolean isLoadImage) throws Exception{
        return  JsonDao.getJsonString_photo(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid,isLoadImage);
    }
    /*author*/
    public static Data getListDataByNet_author(String listUrl, String cid, int cp, int PageSize, boolean isLoadImage) throws Exception{
        return  JsonDao.getJsonString_author(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid,isLoadImage);
    }
    /*weibo*/
    public static Data getListDataByNet_weibo(String listUrl, String cid, int cp, int PageSize, boolean isLoadImage) throws Exception{
        return  JsonDao.getJsonString_weibo(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid,isLoadImage);
    }
    /*shop*/
    public static Data getListDataByNet_shop(String listUrl, String cid,String city, int cp, int PageSize, boolean isLoadImage) throws Exception{
    	Data ld = null;
    	
        if(cid.startsWith("AbsFavoritesActivity")){ //查询收藏列表
			DBHelper localDB = DBHelper.getDBHelper();
			ArrayList list_a = localDB.select(cid.replace("AbsFavoritesActivity", ""), Shop.class, null, cp, PageSize);
			ld = new Data();
			ld.list = list_a;
		}else{
			// The second argument joins category and city with an underscore, so cid "food" with
			// city "beijing" gives "food_beijing".
			ld = JsonDao.getJsonString_shop(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid+"_"+city,isLoadImage);
		}
       return ld;
    }
    
    
    /*url*/
    public static Data getListDataByNet_url(String listUrl, String cid, int cp, int PageSize, boolean isLoadImage) throws Exception{
        return  JsonDao.getJsonString_url(listUrl+cid+"&offset="+(cp*PageSize)+"&count="+PageSize,cid,isLoadImage);
    }
    
    
    /* 从本地数据库加载指定分类指定页码的商家数据，并按距离排序 */
	public static Data list_fromDB_shop(String cid,int cp,int PageSize) throws Exception{
		Data ld = null;
		if(cid.startsWith("AbsFavoritesActivity")){ //收藏列表不从本地缓存加载
        	
        }else{
		        DBHelper localDB = DBHelper.getDBHelper();
		        ArrayList list = localDB.select("shoparticle", Shop.class, "cid='"+cid+"'", cp, PageSize);
		        List shop_list = new ArrayList();
		        if(list.size()!=0){
				        for(int i=0;i<list.size();i++)
				        {
				        	Shop s=(Shop)list.get(i);
				           	// Shops whose name contains "发布" skip the distance calculation and get
				           	// range -1, which the ascending sort places ahead of every real
				           	// distance.
				           	if(s.shop_name.indexOf("发布")!=-1){
							      s.shop_range=-1;
							      shop_list.add(s);
							      continue;
				           	}
				            String location=MyPerfHelper.getStringData("location");
				            // A shop with no stored location is dropped from the result rather
				            // than listed without a distance. When no user location is saved,
				            // every such shop is dropped.
				            if(s.shop_location==null||location==null){
				       	    
				       	    continue;
				       	    
				       }else{
				       	       
				       	       try{
				               String[] _to=s.shop_location.split(",");
				               String[] _me=location.split(",");
				               
				       	       // Stored locations are "longitude,latitude", for both the user and
				       	       // the shop.
				       	       getDistance(s,Double.parseDouble(_me[0]),Double.parseDouble(_me[1]),Double.parseDouble(_to[0]),Double.parseDouble(_to[1]));
				                shop_list.add(s);
				       	       }catch(Exception e){
				       	    	 continue;
				       	       }
				        }
				       
				        }
				        
				        // If every row was dropped, a Data with an empty list is returned, unlike
				        // the null returned when the table page itself is empty.
				        ld = new Data();
				        ld.list = shop_list;
				        java.util.Comparator comps=new java.util.Comparator(){
				    		@Override
				    		public int compare(Object arg0, Object arg1) {
				    			Shop one=(Shop)arg0;
				    			Shop two=(Shop)arg1;
				    			// Sorts by distance ascending and breaks ties by comparing nid.
				    			if(one.shop_range>two.shop_range)
				    			{
				    				return 1;
				    			}else if(one.shop_range==two.shop_range){
				    				return one.nid.compareTo(two.nid);
				    			}else
				    			return -1;
				    		}
				    		
				    	};
				    	java.util.Collections.sort(shop_list,comps);
		
		        }
        }
        return ld;
	}
/**
 * 取两经纬度间距离，结果写入 tshop.shop_range
 * @param tshop
 * @param lng1	经度1
 * @param lat1	纬度1
 * @param lng2	经度2
 * @param lat2	纬度2
 */
   public static void getDistance(Shop tshop,double lng1,double lat1,double lng2,double lat2) {
	    double earthRadius = 6366707.209161459;  /* 地球半径 (米)*/
	    
	    // 0.017453292 approximates π/180 and converts degrees to radians.
	    lat1 = 0.017453292 * (lat1);
	    lng1 = 0.017453292 * lng1;
	    lat2 = 0.017453292 * (lat2);
	    lng2 = 0.017453292 * lng2;

	    // This is the spherical law of cosines. Two equator points one degree of longitude apart
	    // give about 6366707 × 0.017453292 ≈ 111120 m, and identical points give acos(1)=0.
	    double dblDistance = earthRadius
	    * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng2 - lng1));
	    // The cast truncates toward zero to whole meters.
	    tshop.shop_range=(int)dblDistance;

	}
	
}
