/*
 * Shows the comment list for one article; the id, the starting count and the type come from the
 * intent. A MyArticleCommentListFragment renders the list, and the compose button opens
 * AritcleCommentActivity. The count label starts with the passed count and is replaced by the
 * server count on each onResume through h. mOnReflashTotal raises the label whenever the fragment
 * reports more items than its tag holds.
 */
package com.ellavel.petsland_dog.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.petsland_dog.R;
import com.ellavel.petsland_dog.dao.JsonDao;
import com.ellavel.petsland_dog.fragment.MyArticleCommentListFragment;
import com.utils.Utils;

import java.util.List;

/**
 * 文章评论页
 */
public class ArticleCommentsActivity extends FragmentActivity{
    /**
     * 评论按钮
     */
    public ImageView comment_view;
    /**
     * 评论条数
     */
    public TextView how_text;
    /**
     * 标题
     */
    TextView title;
    /**
     * FragmentManager
     */
    public FragmentManager fragmentManager = null;
    private String mId;
    /**
     * 评论总数
     */
    String count = "";
    String type ;
    
    String comment_count_url ="";
    /**
     * 显示获取到的评论总数
     */
    Handler h = new Handler() {
        // what 1 stores the raw server value as the label's tag; onReflash later reads that tag as
        // the current total.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                how_text.setTag(msg.obj);
                how_text.setText(msg.obj.toString() + "条");
                how_text.setVisibility(View.VISIBLE);
            }else if(msg.what == 0){
                Utils.showToast("获取评论总数失败");
                how_text.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mId = getIntent().getStringExtra("id");
        count = getIntent().getStringExtra("count");
        setContentView(R.layout.article_comments);
        comment_view = (ImageView) findViewById(R.id.article_comment_img);
        how_text = (TextView) findViewById(R.id.how_comments);
        how_text.setText(count + "条");
        title = (TextView) findViewById(R.id.title);
        type = getIntent().getStringExtra("type");
        // The type follows the same split as ArticleActivity. The two feedback types retitle the
        // screen and use plcount, which carries no id.
        if ("xunquanbaodian".equals(type) || "jiankangshouce".equals(type)) {// 反馈
            title.setText("反馈");
            comment_count_url = "http://content-api.example/api_v2.php?action=plcount";
        }else if("tuijieretui".equals(type) || "chaoliugouwu".equals(type) || "gouxinggouxiu".equals(type)|| "yanjiushi".equals(type)){
            comment_count_url = "http://store-api.example/api_v2.php?action=commentcount&id="+mId;
        }else {
            comment_count_url = "http://content-api.example/api_v2.php?action=commentcount&id="+mId;
        }
        comment_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("id", mId);
                intent.putExtra("type", type);
                intent.setClass(ArticleCommentsActivity.this, AritcleCommentActivity.class);
                startActivity(intent);
            }
        });
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        MyArticleCommentListFragment fragment = MyArticleCommentListFragment.newInstance(mId, type);
        fragment.setOnReflashTotal(mOnReflashTotal);
        fragmentTransaction.add(R.id.content, fragment);
        fragmentTransaction.commit();
    }
    /**
     * 刷新评论个数
     */
    private MyArticleCommentListFragment.OnReflashTotal mOnReflashTotal = new MyArticleCommentListFragment.OnReflashTotal() {

        @Override
        public void onReflash(List data) {
            // size stays 0 when the tag is missing or not a number, so any non-empty list raises
            // the label. The label only ever grows. For example, tag "12" with 20 loaded items
            // becomes "20条", while 5 loaded items leave it at 12.
            int size = 0;
            try {
                size = Integer.parseInt(how_text.getTag().toString());
            } catch (Exception e) {
            }
            if (size < data.size()) {
                how_text.setTag(data.size() + "");
                how_text.setText(data.size() + "条");
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // 请求获得评论次数
        new Thread(new Runnable() {
            public void run() {
                Message msg = h.obtainMessage();
                try {
                    String commentCount = JsonDao.getComments_count(comment_count_url);
                    msg.what = 1;
                    // The count string is passed unparsed, so any server reply is shown with what
                    // 1 rather than reported as a failure.
                    msg.obj = commentCount;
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
     * 控件点击事件
     */
    public void onClick(View v) {
        // Only comment_back is handled, and it closes this screen.
        switch (v.getId()) {
            case R.id.comment_back:
                finish();
                break;
            default:
                break;
        }
    }

}
