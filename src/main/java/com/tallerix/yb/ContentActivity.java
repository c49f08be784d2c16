/*
 * Displays one article: header fields come from the launching intent's extras and are rendered
 * into the WebView at once, while a background thread fetches the body. The thread first tries the
 * locally cached copy, which also marks the article as favorited, and otherwise fetches it through
 * ArticleBiz.getContent. It stores the parsed fields on the activity, then posts a "regMsg" string
 * to the handler, which renders the page on success or shows the text otherwise. Tapping waitLay
 * reruns the same load, and the favorite toggle works only after a successful load because it
 * saves the fetched JSON.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tallerix.yb.biz.ArticleBiz;
import com.tallerix.yb.helper.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

//文章详情Activity
public class ContentActivity extends Activity {
    private String id; //文章ID
    private String cid; //文章类别
    private String title;
    private String image; //图片
    private String publish; //发表
	private String source; //来源
    private String summary;
    private String content; //内容
    private String comment; //评论数
    private String path;
    /**
     * Template whose placeholder words title, source and publish are replaced with the intent's
     * values in onCreate; the finished header is shown alone first and later placed before the
     * article body.
     */
    private String head = "<div style='color:#000000;font-size:20px;margin-top:20px'>title</div><div style='color:#868686;margin-top:10px;margin-bottom:10px;font-size:12px'>source&nbsp;&nbsp;publish</div><hr/>";
    private ProgressBar searchprogressBar;
    private Button commentCmd; //查看评论
    private ImageButton favoritesCmd; //显示收藏按钮显示状态
    private LinearLayout backLay;
    private LinearLayout shareLay;
    private LinearLayout favoritesLay;
    private LinearLayout commentLay;
    private LinearLayout waitLay;
    private WebView web;
    private TextView loadTxt;
    /**
     * Full response with "state" and "result", kept so that favoriting can store it in the cache
     * under the article id.
     */
    private JSONObject obj;
    /**
     * Set true whenever a cached copy exists for this id, since favoriting is what writes that
     * copy here.
     */
    private boolean isF = false; //文章收藏状态
    /**
     * Set only on the success path of the handler; the favorite toggle refuses to act until then.
     */
    private boolean isLoad = false; //文章是否加载完成

    // 数据更新信号
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String regMsg = msg.getData().getString("regMsg");
            searchprogressBar.setVisibility(View.GONE);
            if (regMsg.equals("0")) {
                //解析内容
                commentCmd.setText(comment);
                // 加载Html格式内容
                web.getSettings().setDefaultTextEncodingName("UTF-8");
                // The head is prepended again because this call replaces the head-only page loaded
                // in onCreate. The data is given as UTF-8 text, so its '#' and '%' stay as written.
                web.loadDataWithBaseURL(null, head + content, "text/html; charset=UTF-8", "UTF-8", null);
                web.reload();
                // The icon follows isF as decided by the loader: cached means favorited.
                if (isF) //收藏图标显示状态
                    favoritesCmd.setImageResource(R.drawable.favorites_f);
                else
                    favoritesCmd.setImageResource(R.drawable.favorites);
                isLoad = true;
                // Hiding waitLay also removes the retry tap target, so a successful load cannot be
                // restarted.
                waitLay.setVisibility(View.GONE);
            } else {
                loadTxt.setText(regMsg);//显示信息
            }
        }
    };

    // 页面切换控制
    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by comparing the clicked view with the stored view fields, so each
            // listened view must be assigned before a click can arrive.
            if (v == backLay) {
                finish();
            } else if (v == commentLay) {
                //发表评论
                Intent it = new Intent();
                // Posting a comment and viewing the comment list both receive the same three
                // extras: id, cid and title.
                it.setClass(ContentActivity.this, CommentActivity.class);
                Bundle bunde = new Bundle();
                bunde.putString("id", id);
                bunde.putString("cid", cid);
                bunde.putString("title", title);
                it.putExtras(bunde);
                startActivity(it);
            } else if (v == web) {

            } else if (v == shareLay) {//分享
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                // path is assigned by the loader started in onCreate or by the retry loader.
                intent.putExtra(Intent.EXTRA_TEXT, title + " -- 中国福利彩票官方网站 " + " http://www.cwl.gov.cn/" + path + id + ".shtml");
                // Makes the chooser start in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
            } else if (v == favoritesLay) {//收藏
                // Favoriting needs obj and the article fields from a finished load, so it is
                // blocked before that.
                if (isLoad) {
                    if (isF) {//收藏状态(减一)
                        CacheHelper.clearData(ContentActivity.this, id);//删除收藏内容
                        // Built from the same fields in the same order as when adding, so the
                        // removal entry has the same text as the entry added.
                        String str = "{\"id\":\"" + id + "\",\"catalogid\":\"" + cid + "\",\"title\":\"" + title + "\",\"source\":\"" + source + "\",\"image\":\"" + image + "\",\"publish\":\"" + publish + "\",\"summary\":\"" + summary + "\"}";
                        CacheHelper.writeFavorites(ContentActivity.this, str, false);//删除收藏列表
                        isF = false;
                        Toast.makeText(ContentActivity.this, "文章已取消收藏", Toast.LENGTH_LONG).show();
                        favoritesCmd.setImageResource(R.drawable.favorites);
                    } else {
                        // Caching the whole response means the next open of this article reads it
                        // locally and starts as favorited.
                        CacheHelper.writeData(ContentActivity.this, id, obj);//保存收藏内容
                        String str = "{\"id\":\"" + id + "\",\"catalogid\":\"" + cid + "\",\"title\":\"" + title + "\",\"source\":\"" + source + "\",\"image\":\"" + image + "\",\"publish\":\"" + publish + "\",\"summary\":\"" + summary + "\"}";
                        CacheHelper.writeFavorites(ContentActivity.this, str, true);//写入收藏列表
                        isF = true;
                        Toast.makeText(ContentActivity.this, "文章已收藏", Toast.LENGTH_LONG).show();
                        favoritesCmd.setImageResource(R.drawable.favorites_f);
                    }

                } else {
                    Toast.makeText(ContentActivity.this, "文章未加载无法收藏", Toast.LENGTH_LONG).show();
                }
            } else if (v == commentCmd) {
                //查看评论
                Intent it = new Intent();
                it.setClass(ContentActivity.this, CommentListActivity.class);
                Bundle bunde = new Bundle();
                bunde.putString("id", id);
                bunde.putString("cid", cid);
                bunde.putString("title", title);
                it.putExtras(bunde);
                startActivity(it);
            } else if (v == waitLay) {
                // 更新数据
                searchprogressBar.setVisibility(View.VISIBLE);
                // The retry starts from the same visible state as the first load: spinner on,
                // status text reset.
                loadTxt.setText("正在加载...");
                // This is the retry loader, started by tapping waitLay. It mirrors the onCreate
                // loader.
                new Thread() {
                    public void run() {
                        String msg = "1";
                        // The worker assigns obj, isF, content, comment and path before sending
                        // the message, so the handler sees them filled when it runs.
                        obj = CacheHelper.readData(ContentActivity.this, id);//读取缓存
                        if (obj == null) {
                            obj = ArticleBiz.getContent(id); //无缓存
                            isF = false;//收藏状态为false
                        } else {
                            isF = true;
                        }
                        if (obj != null) {
                            try {
                                // A state of 0 means success, with the body, comment count and
                                // link path under "result"; any other state carries a displayable
                                // "message".
                                int state = obj.getInt("state");
                                if (state == 0) {
                                    JSONObject params = obj.getJSONObject("result");
                                    content = params.getString("content");
                                    comment = params.getString("comment");
                                    path = params.getString("path");
                                    msg = "0";
                                } else {
                                    msg = obj.getString("message");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // A null obj here means there was neither a cached copy nor a fetched
                            // response.
                            msg = "载入失败，点击重试";
                        }

                        // obtainMessage takes a pooled Message already targeted at this handler.
                        Message m = handler.obtainMessage();
                        Bundle b = new Bundle();
                        b.putString("regMsg", msg);
                        m.setData(b);
                        handler.sendMessage(m);
                    }
                }.start();
            }
        }
    };

    // 页面创建
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or they return null.
        setContentView(R.layout.content);
        //加载状态提示
        loadTxt = (TextView) findViewById(R.id.loadTxt);

        //返回上一界面
        backLay = (LinearLayout) findViewById(R.id.backLay);
        backLay.setOnClickListener(onClick);

        //分享
        shareLay = (LinearLayout) findViewById(R.id.shareLay);
        shareLay.setOnClickListener(onClick);

        //收藏
        favoritesLay = (LinearLayout) findViewById(R.id.favoritesLay);
        favoritesLay.setOnClickListener(onClick);

        //评论
        commentLay = (LinearLayout) findViewById(R.id.commentLay);
        commentLay.setOnClickListener(onClick);

        waitLay = (LinearLayout) findViewById(R.id.waitLay);
        waitLay.setOnClickListener(onClick);
        commentCmd = (Button) findViewById(R.id.commentCmd);
        commentCmd.setOnClickListener(onClick);
        favoritesCmd = (ImageButton) findViewById(R.id.favoritesCmd);
        web = (WebView) findViewById(R.id.webView1);
        web.setOnClickListener(onClick);


        // The caller must supply id, catalogid, title, summary, source, publish and image.
        Bundle bunde = this.getIntent().getExtras();
        id = bunde.getString("id");
        cid = bunde.getString("catalogid");
        title = bunde.getString("title");
        summary = bunde.getString("summary"); //文章简介
        source = bunde.getString("source");
        publish = bunde.getString("publish");
        image = bunde.getString("image");

        head = head.replace("title", bunde.getString("title"));
        head = head.replace("source", "" + bunde.getString("source"));
        // Keeps only the first 10 characters of publish, e.g. a 19-character timestamp is cut to
        // its first 10; a shorter value makes substring throw.
        head = head.replace("publish", "" + bunde.getString("publish").substring(0, 10)); //截取前10位
        // 加载默认内容
        web.getSettings().setDefaultTextEncodingName("UTF-8");
        // Shows just the header while the body loads in the background.
        web.loadDataWithBaseURL(null, head, "text/html; charset=UTF-8", "UTF-8", null);

        searchprogressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Stays visible until the handler hides it, whatever the load outcome.
        searchprogressBar.setVisibility(View.VISIBLE);
        // 线程读取数据
        new Thread() {
            public void run() {
                String msg = "1";
                // Same steps as the retry loader: cache first, then network, then parse and signal
                // the handler.
                obj = CacheHelper.readData(ContentActivity.this, id); //是否为收藏得缓存内容
                if (obj == null) {
                    obj = ArticleBiz.getContent(id);
                    isF = false;
                } else
                    isF = true;
                if (obj != null) {
                    try {
                        int state = obj.getInt("state");
                        if (state == 0) {
                            JSONObject params = obj.getJSONObject("result");
                            content = params.getString("content");
                            comment = params.getString("comment");
                            path = params.getString("path");
                            msg = "0";
                        } else {
                            msg = obj.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    msg = "载入失败，点击重试";
                }

                Message m = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("regMsg", msg); //返回信息
                m.setData(b);
                handler.sendMessage(m);
            }
        }.start();
    }
}
