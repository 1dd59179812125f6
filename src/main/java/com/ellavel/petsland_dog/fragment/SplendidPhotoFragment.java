/*
 * Shows a list of photo posts, each row with a title, a date, a description, a photo sized from
 * its stored aspect ratio, and controls to reward, share, download and comment. One shared click
 * listener handles most row controls by view id and relies on the tags that getListItemview sets:
 * the share button carries the item, the download button carries the photo view, the comments
 * button carries "commentCount_nid", and the photo carries its icon path. While scrolling, a
 * floating title bar mirrors the first visible row. A reward tap updates the counts in memory at
 * once, marks the item in preferences, and then posts to the server and the local cache on a
 * background thread. When parttype starts with "AbsFavoritesActivity", long-pressing a row deletes
 * it.
 */
package com.ellavel.petsland_dog.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.dao.DataSource;
import com.ellavel.petsland_dog.ui.ArticleCommentsActivity;
import com.ellavel.petsland_dog.utli.MyPerfHelper;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.ellavel.zoom.GestureImageView;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SplendidPhotoFragment extends ListFragment<Listitem> {
	/**
	 * Bundle key under which parttype survives recreation of the fragment; onCreateView reads it
	 * back.
	 */
	private static final String KEY_CONTENT = "SplendidPhotoFragment:parttype";
	String type;
	FrameLayout.LayoutParams headparam;
	RelativeLayout.LayoutParams img_param;
	Drawable defaultimage;
	// 滚动标题条
	View title_h;
	ImageView title_image;
	TextView title_name;
	TextView title_time;
	private AlphaAnimation out;
	private TranslateAnimation up;
	private AnimationSet anims;
	int img_w;
	ColorStateList csl_r;
	ColorStateList csl_n;
	View listhead;
	PopupWindow  pop;
	Bitmap pop_img;
	/**
	 * Sets the local type through the constructor and also passes it to the inherited init, so
	 * both are set before the fragment is shown.
	 */
	public static ListFragment<Listitem> newInstance(String type) {
		SplendidPhotoFragment tf = new SplendidPhotoFragment(type);
		tf.init(type);
		return tf;
	}

	public SplendidPhotoFragment(String type) {
		this.type = type;
	}

	/** Used when the system recreates the fragment; onCreateView restores its type. */
	public SplendidPhotoFragment() {
	}

	@Override
	public View addSecondViewMoveItem(int position) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.list_second_move);
		return iv;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// The value is restored only when parttype is still null, which is the case after the
		// system rebuilds the fragment through the no-argument constructor. type is copied too, so
		// that the reload in onResume uses the right value.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
			type = parttype;
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void onfindView(View view) {
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		title_h = view.findViewById(R.id.photo_title_bar_h);
		title_image = (ImageView) view.findViewById(R.id.photo_wb_img_h);
		title_name = (TextView) view.findViewById(R.id.photo_title_h);
		title_time = (TextView) view.findViewById(R.id.photo_time_h);
		listview.setDivider(null);
		// Favorites mode: rows can be long-pressed to delete them after a confirm/cancel dialog.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					new AlertDialog.Builder(context)
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The list position is one more than the index in
											// datas, so arg2 - 1 picks the pressed record. It is
											// removed from memory and the list is redrawn, then
											// the row with its nid is deleted from the
											// "listitemfa" table.
											Listitem li = list_adapter.datas
													.get(arg2 - 1);
											list_adapter.datas.remove(arg2 - 1);
											list_adapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete_fav(
													"listitemfa",
													"nid=?",
													new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
					return true;
				}
			});
			setSecond(false);
		}
		// The header keeps a 480:263 shape at full screen width, and the photo column is 368/480
		// of the width. For example, a width of 1080 gives a header height of 591 (integer
		// division) and img_w of 828.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 263 / 480;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		img_w = PerfHelper.getIntData(PerfHelper.phone_w) * 368 / 480;

		// Applied in both modes, so the favorites branch's own call is repeated here before the
		// base class finishes the view setup.
		setSecond(false);
		setsecond_Canscroll(false);
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		if (!(current instanceof TextView)) {
		}
	}

	@Override
	public void addListener() {
		super.addListener();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// At position 0 the bar is hidden. Otherwise it shows the item at the first
				// visible position.
				int now_postion = view.getFirstVisiblePosition();
				if (now_postion != 0) {
					Listitem now_item = (Listitem) listview
							.getItemAtPosition(now_postion);
					if (title_h != null && now_item != null) {
						title_h.setVisibility(View.VISIBLE);
						title_name.setText(now_item.title);
						title_time.setText(now_item.u_date);
						// list_type holds the avatar URL, and only values longer than 10
						// characters after trimming are loaded. Shorter or null values clear the
						// image, so the bar never keeps the picture of an earlier row.
						String wb_img = now_item.list_type;
						if (wb_img == null || wb_img.trim().length() <= 10) {
							title_image
									.setImageDrawable(null);
						} else if (wb_img != null && wb_img.trim().length() > 10) {
							ShareApplication.mImageWorker.loadImage(wb_img,
									title_image);
						}
					}
				} else {
					if (title_h != null) {
						title_h.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Caches a row's child views. It is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView photo_time_point;
		ImageView add_one;
		View photo_title_bar;
		ImageView photo_wb_img;
		TextView photo_title;
		TextView photo_time;
		ImageView photo_img;
		RelativeLayout photo_img_rel;
		TextView photo_des;
		View photo_bone;
		View photo_share;
		View photo_down;
		View photo_comments;
		TextView photo_bone_count;
		TextView photo_comments_count;
	}
	/**
	 * Shared by every row. It branches on the clicked view's id and reads its per-row data from
	 * the view's tag.
	 */
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.photo_bone){//打赏
				
			}else 	if(v.getId()==R.id.photo_share){//分享
				// Without a network only a toast is shown. Otherwise the chosen entry's index
				// picks the matching internal name from the parallel array article_wb_list_name_a,
				// and that name goes with the item's nid, icon and text to the share screen.
				if (!Utils.isNetworkAvailable(context)) {
					Utils.showToast(R.string.network_error);
				}else{
				final Listitem item=(Listitem) v.getTag();
				new AlertDialog.Builder(context).setTitle("分享方式")
				.setItems(getResources().getStringArray(R.array.article_wb_list_name), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String sname=getResources().getStringArray(R.array.article_wb_list_name_a)[which];
						Intent i=new Intent();
						i.setClass(context, WeibofenxiangActivity.class);
						i.putExtra("sname", sname);
						i.putExtra("aid", item.nid);
						i.putExtra("shareURL", item.icon);
						i.putExtra("title", item.des+"    @"+item.title);
						i.putExtra("shortID", item.des+"    @"+item.title);
						i.putExtra("ispic", "1");
						startActivity(i);
					}
				}).setNegativeButton("取消", null).show();
				}
			}else 	if(v.getId()==R.id.photo_down){//下载
				// The tag is the row's photo view, and that view's own tag is the icon path used
				// as the file name key. A null drawable means the image has not loaded yet, so the
				// user is told it is still downloading.
				ImageView img=(ImageView) v.getTag();
				Drawable d = img.getDrawable();
				if (d == null)
					Utils.showToast("图片正在下载...");
				else
					FileUtils.writeToFile(((BitmapDrawable) d).getBitmap(), img
							.getTag().toString());
				
			}else if(v.getId()==R.id.photo_comments){//评论
				// The tag has the form "commentCount_nid", so infos[0] is the count and infos[1]
				// is the id.
				String[] infos=v.getTag().toString().split("_");
				Intent i=new Intent();
				i.setClass(context, ArticleCommentsActivity.class);
				i.putExtra("id", infos[1]);
				i.putExtra("count",infos[0]);
				i.putExtra("type", "zhipailist");
				startActivity(i);
			}
			else if(v.getId()==R.id.photo_img){//显示大图
				// Opens a full-screen popup for the tapped photo. The shared pop and pop_img
				// fields are cleared whenever a popup closes, so at most one popup is held at a
				// time.
				final String murl=v.getTag().toString();
				View v2 = LayoutInflater.from(context).inflate(
						R.layout.article_bigimage, null);
				v2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (pop != null) {
							pop.dismiss();
							pop_img=null;
							pop=null;
						}
					}
				});
				// Dismisses any popup still open before the new one replaces it.
				if (pop != null) {
					pop.dismiss();
					pop_img=null;
				pop=null;
				}
				pop = new PopupWindow(v2,ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				pop.setBackgroundDrawable(getResources().getDrawable(R.color.translucent));
				final GestureImageView bigimage = (GestureImageView) v2
						.findViewById(R.id.articl_big_image);
				bigimage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (pop != null) {
							pop.dismiss();
							pop_img=null;
							pop=null;
						}
					}
				});
				final ImageView download = (ImageView) v2.findViewById(R.id.download);
				download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// pop_img stays null until the handler below receives the bitmap, so a
						// save before then only shows a toast.
						if (pop_img==null) {
							Utils.showToast("图片正在下载...");
						} else {
							FileUtils.writeToFile(pop_img, murl);
						}
					}
				});
				// The handler is created inside onClick on the UI thread, so handleMessage runs
				// there and can update views after the background download posts a DataTransport.
				Handler h1 = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (bigimage != null) {
							DataTransport dt = ((DataTransport) msg.obj);
							BitmapDrawable bd = (BitmapDrawable) dt.bit;
							bigimage.setImageBitmap(bd.getBitmap());
							pop_img = bd.getBitmap();
							download.setVisibility(View.VISIBLE);
						}
					};
				};
				new Thread() {
					@Override
					public void run() {
						ImageLoadUtils.downloadFile(murl,h1);
					};
				}.start();
				pop.showAsDropDown(v2);
				
			}
		}
	};
	@Override
	public View getListItemview(View itemView, final Listitem item,int position) {
		final int p=position;
		final ViewHolder mViewHolder;
		final String nid=item.nid;
		// New rows are inflated and their holder cached. Recycled rows reuse the holder, and the
		// item's values are bound below on each call.
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(
					R.layout.listitem_photo, null);
			itemView.setOnClickListener(null);
			mViewHolder = new ViewHolder();
			mViewHolder.photo_time_point=(ImageView) itemView.findViewById(R.id.photo_time_point);
			mViewHolder.add_one=(ImageView) itemView.findViewById(R.id.add_one);
			mViewHolder.photo_title_bar=itemView.findViewById(R.id.photo_title_bar);
			mViewHolder.photo_wb_img=(ImageView) itemView.findViewById(R.id.photo_wb_img);
			mViewHolder.photo_title=(TextView) itemView.findViewById(R.id.photo_title);
			mViewHolder.photo_time=(TextView) itemView.findViewById(R.id.photo_time);
			mViewHolder.photo_img=(ImageView) itemView.findViewById(R.id.photo_img);
			mViewHolder.photo_img_rel=(RelativeLayout) itemView.findViewById(R.id.photo_img_rel);
			mViewHolder.photo_des = (TextView) itemView.findViewById(R.id.photo_des);			
			mViewHolder.photo_bone=itemView.findViewById(R.id.photo_bone);
			mViewHolder.photo_share=itemView.findViewById(R.id.photo_share);
			mViewHolder.photo_down=itemView.findViewById(R.id.photo_down);
			mViewHolder.photo_comments=itemView.findViewById(R.id.photo_comments);
			mViewHolder.photo_bone_count=(TextView) itemView.findViewById(R.id.photo_bone_count);
			mViewHolder.photo_comments_count=(TextView) itemView.findViewById(R.id.photo_comments_count);
			itemView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) itemView.getTag();
		}
		mViewHolder.photo_title.setText(item.title);
		// Keeps only the text before the first space of u_date.
		mViewHolder.photo_time.setText(item.u_date.split(" ")[0]);
		mViewHolder.photo_des.setText(item.des);
		mViewHolder.photo_img.setOnClickListener(click);
		// Each row gets its own listener, which captures that row's nid and position. The
		// preference key "ding_"+nid allows one reward per item on the device.
		mViewHolder.photo_bone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ViewHolder holder=(ViewHolder) v.getTag();
				if(MyPerfHelper.getBooleanData("ding_"+nid)){
					Utils.showToast("亲，已经给过奖励了哦");
				}else{
				// The "+1" badge fades out while moving up by half its own height, then stays
				// hidden because fillAfter is set.
				out= new AlphaAnimation(1f, 0.0f);  
				out.setDuration(1400);
				up = new TranslateAnimation(
						   Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, // transformation to self coordinates
						   0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						   Animation.RELATIVE_TO_SELF, -.5f);
				up.setDuration(1400);
				holder.add_one.setVisibility(View.VISIBLE);
				anims=new AnimationSet(true);
				anims.setDuration(1600);
				anims.addAnimation(out);
				anims.addAnimation(up);
				anims.setFillAfter(true);
				holder.add_one.setAnimation(anims);
				TextView count_tv=holder.photo_bone_count;
				// The exact count is read from the tag, because the text may be capped. It falls
				// back to 0 if the tag is missing or not a number.
				int c=0;
				try {
					c=Integer.parseInt(count_tv.getTag().toString());
				} catch (Exception e) {
				}
				setCount(count_tv, c+1);
				// Rebuilds the "praise_comments" form of item.other, taking the exact comment count
				// from the tag set by setCount (the text caps at "(999+)").
				String t=(c+1)+"_"+holder.photo_comments_count.getTag();
				// The in-memory item gets the new "praise_comments" string, so the row shows the
				// raised count when it is drawn again. submit then stores the same string.
				list_adapter.datas.get(p).other=t;
				MyPerfHelper.setInfo("ding_"+nid, true);
				submit(nid, t);
				}
			}
		});
		// The reward listener reads this tag to reach the row's badge and count views.
		mViewHolder.photo_bone.setTag(mViewHolder);
		mViewHolder.photo_share.setTag(item);
		mViewHolder.photo_share.setOnClickListener(click);
		mViewHolder.photo_down.setOnClickListener(click);
		mViewHolder.photo_down.setTag(mViewHolder.photo_img);
		mViewHolder.photo_comments.setOnClickListener(click);
		final String wb_img=item.list_type;
		if (wb_img != null && wb_img.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(
					wb_img, mViewHolder.photo_wb_img);
		}
		//拍友封面图
		final String show_img=item.icon;
		mViewHolder.photo_img.setTag(show_img);
		// author holds "width_height". The height is img_w*height/width, so img_w 828 with
		// "600_800" gives 1104. A missing part, a non-number or a zero width throws, and the catch
		// uses the default of 286/480 of the screen width.
		String xy=item.author;
		// author 形如 "宽_高"，按比例计算图片高度
		if(!"".equals(xy)&&xy!=null){
			String[] wh=xy.split("_");
			try {
				img_param=new RelativeLayout.LayoutParams(img_w, img_w*Integer.parseInt(wh[1])/Integer.parseInt(wh[0]));
			} catch (Exception e) {
				img_param=new RelativeLayout.LayoutParams(img_w, PerfHelper.getIntData(PerfHelper.phone_w)*286/480);
			}
		}else{
			img_param=new RelativeLayout.LayoutParams(img_w, PerfHelper.getIntData(PerfHelper.phone_w)*286/480);
		}
		// Converts 4dp to pixels with rounding. At density 3.0, 4*3 + 0.5 truncates to 12.
		int param= (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
		img_param.leftMargin=param;
		mViewHolder.photo_img_rel.setLayoutParams(img_param);
		
		if (show_img != null && show_img.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(
					Urls.main + show_img, mViewHolder.photo_img);
		}
		// other has the form "praiseCount_commentCount". After setCount the comments counter's tag
		// holds the exact number, which builds the "count_nid" tag read by the comments branch.
		final String[] counts=item.other.split("_");
		setCount(mViewHolder.photo_bone_count,Integer.parseInt(counts[0]));
		setCount(mViewHolder.photo_comments_count,Integer.parseInt(counts[1]));
		mViewHolder.photo_comments.setTag(mViewHolder.photo_comments_count.getTag()+"_"+item.nid);
		return itemView;
	}
	/**
	 * The tag keeps the exact count while the text is capped. For example, 1500 shows "(999+)" and
	 * 12 shows "(12)".
	 */
	public void setCount(TextView tv,int count){
		tv.setTag(count);
		if(count>999){
			tv.setText("(999+)");
		}else{
			tv.setText("("+count+")");
		}
	}
	/**
	 * Sends the item id to the "topzipai" action on a new thread, then writes d into the "other"
	 * column of the cached "listitemarticle" row. Any exception is caught and dropped, so the
	 * counts already shown stay as they are.
	 */
	public void submit(final String id,final String d){
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("aid", id));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String json=ClientInfo.getinfo(Urls.main+"/api_v2.php?action="+"topzipai",param);
					System.out.println(">>>>>>>>"+json);
					DBHelper db=DBHelper.getDBHelper();
					db.updateac("listitemarticle", id, "other", d);
				} catch (Exception e) {
				}
			}
		}).start();
		
	}

	// 加载Listheader
	@Override
	public View getListHeadview(Listitem item) {
		// The header view is inflated once and reused. Its text and image are refilled from the
		// given item on each call.
		if (listhead == null) {
			listhead = LayoutInflater.from(context).inflate(R.layout.headlist,
					null);
		}
		final  ImageView list_head_image=(ImageView) listhead.findViewById(R.id.head_image);
		final TextView list_head_view=(TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(item.title);
		list_head_image.setTag(item.icon);
		list_head_image.setLayoutParams(headparam);
		ShareApplication.mImageWorker.loadImage(
				Urls.main + item.icon, list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem item, int position) {

	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		// Builds the base action URL and passes it, with oldtype, page, count and isfirst, to the
		// photo loader in DataSource.
		String url = Urls.main + "/api_v2.php?action=";
		return DataSource.getListDataByNet_photo(url, oldtype, page, count,
				isfirst);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "upload_img" preference flag is cleared before reloading, so one set flag causes
		// exactly one reload with type.
		if(MyPerfHelper.getBooleanData("upload_img")){
			MyPerfHelper.setInfo("upload_img", false);
			System.out.println("onresume");
			initData(type);
		}
	}

}
