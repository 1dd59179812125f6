/*
 * Shows one article in a web view and wires up its side actions: favorite state, a comment-count
 * badge, a check-in button with a rising +1 animation, buy and apply buttons, and a full-screen
 * popup for tapped images. onCreate picks the article endpoint from the item's cid before the
 * parent's setup runs. initData then loads either a cached HTML file or the remote page,
 * registering the user on a background thread first when no set_user preference is stored. Worker
 * threads report back through the Handlers mHand (page load, network error) and h (comment count,
 * check-in result), which run on the main thread.
 */
package com.ellavel.petsland_dog.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.SetApptime;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.ShareURL;
import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.utli.Log;
import com.ellavel.ui.AbsArticleActivity;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.zoom.GestureImageView;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONObject;

/**
 * 新闻内容页的界面
 */
public class ArticleActivity extends AbsArticleActivity {

    /**
     * 获取评论总数的url
     */
    String comment_count_url = "";
    /**
     * 文章接口地址，后接文章ID
     */
    public String url = "http://content-api.example/api_v2.php?action=article&id=";
    /**
     * Runs on the main thread. Message 1 builds the shared query suffix (user id, key, platform,
     * pid, URL-encoded device model) into ShareApplication.mainurl, then loads url + nid + font
     * size + that suffix. Message 4 only shows the network-error toast. initData sends 1 directly,
     * or after user registration succeeds; it sends 4 when registration throws.
     */
    public Handler mHand = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ShareApplication.mainurl = "&uid=" + PerfHelper.getStringData("set_user") + "&e=" + JniUtils.getkey() + "&platform=a&pid=" + FinalVariable.pid + "&mobile=" + URLEncoder.encode(android.os.Build.MODEL);
                    wv.loadUrl(
                            url + current_item.nid + "&fontsize=" + PerfHelper.getStringData("set_text") + ShareApplication.mainurl);
                    System.out.println("===========" + url + current_item.nid  + "&fontsize=" + PerfHelper.getStringData("set_text") + ShareApplication.mainurl);
                    break;
                case 4:
                    Utils.showToast(R.string.network_error);
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * 评论
     */
    View comments;
    /**
     * 购买/报名
     */
    View apply, buy;
    /**
     * 评论标记
     */
    TextView comm_count;
    /**
     * 大图弹窗中已下载的图片
     */
    Bitmap pop_img;
    /**
     * 评论数量
     */
    String count_str = "0";
    /**
     * 签到图标
     */
    ImageView qiandao_btn = null;
    /**
     * +1动画View
     */
    View jiayi=null;
    /**
     * +1动画：上移、渐隐、渐显
     */
    TranslateAnimation top_ta_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
    /**
     * Durations are set in qiandao_click. xiaoshi fades out from 500 to 1000 ms, which is the
     * second half of the 1000 ms rise. xianshi fades in from 0 to 500 ms.
     */
    AlphaAnimation xiaoshi = new AlphaAnimation(1.0F, 0.0F);
    AlphaAnimation xianshi = new AlphaAnimation(0.0F, 1.0F);
    /**
     * 显示评论数及签到结果
     */
    Handler h = new Handler() {
        // what 1 shows the comment count, what 0 hides the badge after a failed fetch, what 2
        // marks check-in done, and what 3 re-enables the button so the user can retry.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // obj is the Integer produced by the worker, so toString and parseInt round-trip
                // it. Counts above 999 are clamped only on screen, while count_str keeps the exact
                // value. For example, 1500 shows "999+", but "1500" is passed to the comments
                // page.
                int i = Integer.parseInt(msg.obj.toString());
                if (i > 999) {
                    comm_count.setText("999+");
                } else {
                    comm_count.setText(i + "");
                }
                count_str = i + "";
                comm_count.setVisibility(View.VISIBLE);
            } else if (msg.what == 0) {
                Utils.showToast("获取文章评论总数失败");
                comm_count.setVisibility(View.INVISIBLE);
            } else if (msg.what == 2) {
                Utils.showToast("签到成功");
                qiandao_btn.setClickable(false);
                qiandao_btn.setImageResource(R.drawable.yiqiandao);
            } else if (msg.what == 3) {
                Utils.showToast("签到失败");
                qiandao_btn.setClickable(true);
            }
        }
    };
    String type ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // current_item and url are set before super.onCreate, so they are ready for any code the
        // parent runs from its own onCreate. cid "zhuanlanlist" selects the zhuanlan action, the
        // four listed store cids select the store host, and every other cid keeps the default
        // article action.
        type = getIntent().getStringExtra("type");
        current_item = (Listitem) getIntent().getSerializableExtra("item");
        if("zhuanlanlist".equals(current_item.cid)){
            url = "http://content-api.example/api_v2.php?action=zhuanlan&id=";
        }else if("tuijieretui".equals(current_item.cid) || "chaoliugouwu".equals(current_item.cid) || "gouxinggouxiu".equals(current_item.cid)|| "yanjiushi".equals(current_item.cid)){
            url = "http://store-api.example/api_v2.php?action=article&id=";
        }else{
            url = "http://content-api.example/api_v2.php?action=article&id=";
        }
        super.onCreate(savedInstanceState);
    }
    
    /**
     * 初始化数据
     */
    public void initData() {
        // 收藏
        Object obj = null;
        try {
            // A row in listitemfa with this nid means the article is a favorite. If the lookup
            // throws, obj stays null and the not-favorited icon is shown.
            obj = db.select_Obj_1("listitemfa", Listitem.class, "nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(current_item.nid)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj == null) {
            favorite_image.setImageResource(R.drawable.article_favorites_btn);
        } else {
            favorite_image.setImageResource(R.drawable.article_faved_btn);
        }

        Object sobj = null;
        try {
            // This lookup is keyed by n_mark rather than nid. When a row exists, its share_image
            // becomes shareURL; otherwise shareURL keeps its previous value.
            sobj = db.select_Obj("readitem", ShareURL.class, "nid=" + DatabaseUtils.sqlEscapeString(String.valueOf(current_item.n_mark)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sobj != null) {
            ShareURL s = (ShareURL) sobj;
            shareURL = s.share_image;
        }
        try {
            // The short id arrives later through the parent's handler. Failures here are only
            // logged and do not stop the page load.
            WeiboDao.weibo_get_shortid(current_item.nid, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A cached file at sdPath/html/<nid>.html takes priority over the network, and SetApptime
        // records which source ("cache" or "net") was used.
        File file = new File(FileUtils.sdPath + "html/" + current_item.nid + ".html");
        start_time = new Date();
        if (file.exists()) {
            time = new SetApptime(start_time, "article", current_item.nid, "cache");
            wv.loadUrl("file://" + file.getAbsolutePath() + "?&fontsize=" + PerfHelper.getStringData("set_text"));
        } else {
            // With no cache and no network, the bundled error page is shown. The early return also
            // skips the comment-count request below.
            if (!Utils.isNetworkAvailable(this)) {
                wv.loadUrl("file:///android_asset/errorzh.html");
                time = new SetApptime(start_time, "article", current_item.nid, "net");
                return;
            }
            time = new SetApptime(start_time, "article", current_item.nid, "net");
            // With no stored user, registration must finish before message 1 so that mainurl
            // carries a uid. db.initparts runs after message 1 is posted. If registration throws,
            // message 4 is sent and the page is not loaded.
            if ("".equals(PerfHelper.getStringData("set_user"))) {
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            ClientInfo.sendClient_UserInfo(FinalVariable.pid, ArticleActivity.this);
                            mHand.sendEmptyMessage(1);
                            db.initparts();
                        } catch (Exception e1) {
                            mHand.sendEmptyMessage(4);
                            e1.printStackTrace();
                        }
                    }
                }).start();
            } else {
                mHand.sendEmptyMessage(1);
            }
        }
        // 请求获得评论次数
        new Thread(new Runnable() {
            public void run() {
                Message msg = h.obtainMessage();
                try {
                    String commentCount = JsonDao.getComments_count(comment_count_url);
                    msg.what = 1;
                    // parsed here, so a count that is no number is reported as a failure (0)
                    msg.obj = Integer.valueOf(commentCount);
                    h.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 0;
                    h.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 初始化控件
     */
    @Override
    public void onfindView() {
        super.onfindView();
        jiayi=findViewById(R.id.jiayi);
        qiandao_btn = (ImageView) findViewById(R.id.qiandao_btn);
        comments = findViewById(R.id.article_comments_btn);
        comm_count = (TextView) findViewById(R.id.comments_count);
        apply = findViewById(R.id.apply_btn);
        buy = findViewById(R.id.article_buy_btn);
        // The buy button appears when other is non-empty, is not the text "null", and does not
        // start with "qiandao".
        if (current_item.other != null && !"".equals(current_item.other) && !"null".equals(current_item.other) && !current_item.other.startsWith("qiandao")) {// 是否显示可以购买商品
            buy.setVisibility(View.VISIBLE);
        }
        // A stored preference of nid + "qiandao" marks a check-in made earlier, so the button
        // opens in its done, unclickable state. A non-empty other that is not a check-in shows
        // both buy and apply.
        if (current_item.other != null && current_item.other.startsWith("qiandao")) {
            if ("qiandao".equals(PerfHelper.getStringData(current_item.nid + "qiandao"))) {
                qiandao_btn.setImageResource(R.drawable.yiqiandao);
                qiandao_btn.setClickable(false);
            }
            qiandao_btn.setVisibility(View.VISIBLE);
        } else if (current_item.other != null && !"".equals(current_item.other) && !"null".equals(current_item.other)) {// 是否显示可以报名
            buy.setVisibility(View.VISIBLE);
            apply.setVisibility(View.VISIBLE);
            System.out.println("报名");
        }

        // The comment-count endpoint follows the same cid split as url. The two feedback-style
        // cids also show apply and use plcount, which carries no id.
        if ("xunquanbaodian".equals(current_item.cid) || "jiankangshouce".equals(current_item.cid)) {// 报名
            apply.setVisibility(View.VISIBLE);
            comment_count_url = "http://content-api.example/api_v2.php?action=plcount";
        }else if("tuijieretui".equals(current_item.cid) || "chaoliugouwu".equals(current_item.cid) || "gouxinggouxiu".equals(current_item.cid)|| "yanjiushi".equals(current_item.cid)){
            comment_count_url = "http://store-api.example/api_v2.php?action=commentcount&id="+current_item.nid;
        }else {
            comment_count_url = "http://content-api.example/api_v2.php?action=commentcount&id="+current_item.nid;
        }
    }

    /**
     * The button is disabled at once so repeated taps cannot send more requests; h re-enables it
     * only on failure (message 3). Server code 1 stores the per-article preference that onfindView
     * reads on later visits, then sends 2. Any other code or any exception sends 3.
     */
    public void qiandao_click(View v){
        qiandao_btn.setClickable(false);
        top_ta_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                jiayi.setVisibility(View.VISIBLE);
            }          
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                jiayi.setVisibility(View.INVISIBLE);
            }
        });
        top_ta_out.setDuration(1000);
        xiaoshi.setDuration(500);
        xiaoshi.setStartOffset(500);
        xianshi.setDuration(500);
        // AnimationSet(true) shares one interpolator across the three parts. Over 1000 ms, jiayi
        // moves up by its own height while fading in, then fading out. The listener keeps it
        // visible only while the animation runs.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(top_ta_out);
        animationSet.addAnimation(xiaoshi);
        animationSet.addAnimation(xianshi);
        jiayi.setAnimation(animationSet);
        animationSet.start();
        new Thread(){
            public void run() {
                try {
                String strs=com.ellavel.dao.JsonDao.getInfo("http://content-api.example/api_v2.php?action=qiandao&id="+current_item.nid);
                JSONObject obj = new JSONObject(strs);
                int code = obj.getInt("code");
                if(1 == code){
                    PerfHelper.setInfo(current_item.nid+"qiandao", "qiandao");
                    h.sendEmptyMessage(2);
                }else{
                    h.sendEmptyMessage(3);
                }
                } catch (Exception e) {
                    h.sendEmptyMessage(3);
                    e.printStackTrace();
                }
                
            }
        }.start();
    }
    /**
     * 点击文章中的图片跳转到这里
     */
    @Override
    public boolean onClickLink(final String murl) {
        // Opens a full-screen popup for the tapped image. Any popup already showing is dismissed
        // first, so at most one is open. Tapping the background or the image closes it and clears
        // pop_img.
        Log.i("clcik");
        System.out.println("article_img_url" + murl);
        View v = LayoutInflater.from(this).inflate(R.layout.article_bigimage, null);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop != null) {
                    pop.dismiss();
                    pop_img = null;
                    pop = null;
                }
            }
        });
        if (pop != null) {
            pop.dismiss();
            pop_img = null;
            pop = null;
        }
        pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(getResources().getDrawable(R.color.translucent));
        final GestureImageView bigimage = (GestureImageView) v.findViewById(R.id.articl_big_image);
        bigimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pop != null) {
                    pop.dismiss();
                    pop_img = null;
                    pop = null;
                }
            }
        });
        final ImageView download = (ImageView) v.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pop_img is set only after the download finishes. Until then, the save button
                // only shows a toast.
                if (pop_img == null) {
                    Utils.showToast("图片正在下载...");
                } else {
                    FileUtils.writeToFile(pop_img, murl);
                }
            }
        });
        // This local h shadows the field h within this method. ImageLoadUtils.downloadFile posts a
        // DataTransport to it, and the handler shows the bitmap and reveals the download button.
        final Handler h = new Handler() {

            public void handleMessage(Message msg) {

                if (bigimage != null) {
                    DataTransport dt = (DataTransport) msg.obj;
                    BitmapDrawable bd = (BitmapDrawable) dt.bit;
                    // If no drawable arrived, the popup keeps its current content and pop_img
                    // stays null, so saving keeps showing the toast.
                    if (bd != null) {
                        bigimage.setImageBitmap(bd.getBitmap());
                        pop_img = bd.getBitmap();
                        download.setVisibility(View.VISIBLE);
                    }
                }

            }
        };

        new Thread() {

            public void run() {

                ImageLoadUtils.downloadFile(murl, h);
            };
        }.start();
        // The popup is anchored to its own content view and sized to match the parent.
        pop.showAsDropDown(v);
        return true;
    }

    public void apply_click(View v) {
        Intent i = new Intent();
        i.setClass(ArticleActivity.this, ApplyActivity.class);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // Refetches the comment count each time the screen returns to the foreground, so comments
        // added on the comments page are reflected in the badge.
        super.onResume();
        // 请求获得评论次数
        new Thread(new Runnable() {
            public void run() {
                Message msg = h.obtainMessage();
                try {
                    String commentCount = JsonDao.getComments_count(comment_count_url);
                    msg.what = 1;
                    // parsed here, so a count that is no number is reported as a failure (0)
                    msg.obj = Integer.valueOf(commentCount);
                    h.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 0;
                    h.sendMessage(msg);
                }
            }
        }).start();

    }

    @Override
    public void addListener() {
        super.addListener();
        // Passes nid, the exact unclamped count_str, and the cid as type. ArticleCommentsActivity
        // uses the type to choose its own count endpoint.
        comments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(ArticleActivity.this, ArticleCommentsActivity.class);
                i.putExtra("id", current_item.nid);
                i.putExtra("count", count_str);
                i.putExtra("type", current_item.cid);
                startActivity(i);
            }
        });
    }
    @Override
    public void onArticle_Click(View view) {
        // The buy button opens BuyActivity with other as its path. Every click, including this
        // one, is still passed on to the parent.
        if (view.getId() == R.id.article_buy_btn) {
            Intent i = new Intent();
            i.putExtra("path", current_item.other);
            i.setClass(this, BuyActivity.class);
            startActivity(i);
        }
        super.onArticle_Click(view);
    }


    @Override
    public boolean onKeyReturn() {
        // A back press first closes an open image popup and returns false. Only when no popup is
        // showing does it fall through to the parent's handling.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            return false;
        }
        return super.onKeyReturn();
    }
}
