/*
 * Shows one gathered joke article with its comment list, and lets the user quote a floor or post a
 * new comment. On create it builds the views, starts two network loads and prepares a popup.
 * GetGatherOneTask fetches the article on a background thread, fills the shared TopicModel, and
 * posts to a main-thread Handler. That Handler splits the content into text paragraphs and images
 * and adds them to the list header. FetchRepliesTask loads up to 100 comments into the list the
 * adapter shows. MySpan links like "3L" look up that floor in the same list and show it in the
 * popup through atFloor.
 */
package com.lanvivan.coldjoke.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.BaseThread;
import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseDisplayManager;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.ReplyModel;
import com.lanvivan.coldjoke.model.ShareMessage;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.task.TopicReplyTask;
import com.lanvivan.coldjoke.ui.JokeCommentBarView;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.JokeTextUtil;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.SmileyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryColddetailActivity extends BaseActivity{
 private LinearLayout headerContent;
 private TopicModel gatherJoke;
 private List<String> paragraphList;
 private List<String> imgsList;
 /**
  * Index just after the last image marker matched in doTopicCotent; the next paragraph starts
  * here.
  */
 private int paragraphStart;
 private final int  IMAGE_BY_ID=0;
 private final int  IMAGE_BY_URL=1;
 /**
  * Set by doTopicCotent and read by showTopicView. It is IMAGE_BY_URL as soon as any marker fails
  * the underscore test, so one such marker switches every image in the article.
  */
 private int imageSource;
 private JokeCommentBarView topicCommentBarView;
 private ListView listview;
 /**
  * Shared by the adapter, FetchRepliesTask, comment() and MySpan. Floor n is always the entry at
  * index n-1.
  */
 private List<ReplyModel> list=null;
 private JokeReplyListAdapter adapter;
 private TextView atfloor;
 private ImageView left_selected;
 private ImageView right_selected;
 private RelativeLayout relativelayout;
 private PopupWindow mPopupWindow;
 private SmileyParser parser;
 private EditText editText;
 private ImageView back_iv;
	private ImageView share_iv;
 private float y;//点击评论时点击处距顶部的距离
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.everycolddetailayout);
  // Order matters: initView reads the intent and finds listview, initData needs both, and
  // initListener needs the buttons that initView found.
  initView();
  initData();
  initListener();
  // Creates atfloor and mPopupWindow. atFloor depends on them, and it only runs later from a
  // click.
  popupWindow();
 }

 private void initListener() {
  // Pressed-state feedback for the back button: its highlight is drawn on the separate
  // left_selected view and cleared on release or cancel.
  back_iv.setOnTouchListener(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
     left_selected.setBackgroundDrawable(ResUtil.getDrawable(
       EveryColddetailActivity.this, R.attr.title_left_background));
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
     left_selected.setBackgroundResource(0);
    }
    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
     left_selected.setBackgroundResource(0);
    }
       // Returning false leaves the event unconsumed, so the click listener below still fires.
       return false;
      }
    });
  share_iv.setOnTouchListener(new View.OnTouchListener() {
   @Override
   public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
     right_selected.setBackgroundDrawable(ResUtil.getDrawable(
       EveryColddetailActivity.this, R.attr.title_right_background));
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {
     right_selected.setBackgroundResource(0);
    }
    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
     right_selected.setBackgroundResource(0);
    }
       return false;
      }
    });
  back_iv.setOnClickListener(new View.OnClickListener() {
   @Override
         public void onClick(View v) {
    // Frees decoded images held in memory, such as the rescaled article bitmaps, before leaving.
    // onBackPressed does the same.
    ImageLoader.getInstance().clearMemoryCache();
      ActivityUtils.finishActivity(EveryColddetailActivity.this);
   }
  });
  share_iv.setOnClickListener(new View.OnClickListener() {
   @Override
     public void onClick(View v) {
    Bundle bundle = new Bundle();
    ShareMessage shareMessage = new ShareMessage();
    shareMessage.joke_id= gatherJoke.getGatherId();
    shareMessage.joke_title = gatherJoke.getTitle();
    // The share link is built from the gather id. Title, image and summary come from gatherJoke,
    // so they are only complete after GetGatherOneTask has filled them.
    shareMessage.joke_share_url = "http://jokesite.example/p/gather/"+shareMessage.joke_id;
    shareMessage.isTopicJoke = true;
    shareMessage.joke_small_img_url = gatherJoke.getImgUrl();
    shareMessage.joke_summary = gatherJoke.getSummary();
    bundle.putSerializable("shareMessage", shareMessage);
    bundle.putSerializable("topicmodel", gatherJoke);
    ActivityUtils.startActivityWithExtrasWithBottomAnimationIn(EveryColddetailActivity.this,
     ShareActivity.class, bundle);
     
   }
  });
  topicCommentBarView
    .setOnCommentBarListener(new JokeCommentBarView.OnCommentBarListener() {
     @Override
     public void onFinishEdit(String comment) {
      // A logged-out user is sent to LoginActivity and the typed comment is not posted.
      if (UserManager
        .isLogin(EveryColddetailActivity.this)) {
       comment(comment);
          topicCommentBarView.hideIMM();
      } else {
       startActivity(new Intent(getApplicationContext(),
         LoginActivity.class));
      }
     }
    });
 }

 private void initView() {
  // The caller must pass a serialized TopicModel under "topicmodel". Its title and time fill the
  // header at once, before the full article arrives.
  gatherJoke=(TopicModel) getIntent().getExtras().get("topicmodel");
  topicCommentBarView=(JokeCommentBarView)findViewById(R.id.topic_joke_comment_bar);
  editText=(EditText)topicCommentBarView.findViewById(R.id.joke_comment_bar_editer);
  relativelayout=(RelativeLayout)findViewById(R.id.relativelayout);
  listview=(ListView)findViewById(R.id.listview);
  View view = LayoutInflater.from(this)
        .inflate(R.layout.everycolddetailistview_head, null);
  listview.setHorizontalFadingEdgeEnabled(false);
  // Over-scroll mode exists only from API 9 on, so it is set only on those versions.
  if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
   listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }
  listview.setScrollingCacheEnabled(false);
  listview.setItemsCanFocus(false);
  // The header must be added before setAdapter in initData. headerContent inside it later receives
  // the article paragraphs and images.
  listview.addHeaderView(view);
  headerContent=(LinearLayout)view.findViewById(R.id.topic_content);
  TextView title=(TextView)view.findViewById(R.id.title);
  title.setText(gatherJoke.getTitle());
  TextView time=(TextView)view.findViewById(R.id.time);
  time.setText(gatherJoke.getTimeCreated());
  left_selected = (ImageView) findViewById(R.id.left_selected);
      right_selected = (ImageView) findViewById(R.id.right_selected);
  back_iv = (ImageView)findViewById(R.id.gather_joke_bt_back);
  share_iv = (ImageView)findViewById(R.id.gather__bt_share);
  back_iv.setLongClickable(true);
  share_iv.setLongClickable(true);
 }

 private void initData() {
  paragraphList=new ArrayList<String>();
  imgsList=new ArrayList<String>();
  list=new ArrayList<ReplyModel>();
  adapter = new JokeReplyListAdapter(this, list);
        listview.setAdapter(adapter);
  // The article and the comments load at the same time. The article task shows a progress dialog
  // right away in its constructor, and the comments task fills list when it finishes.
  new GetGatherOneTask(this,gatherJoke.getGatherId()).start();
  new FetchRepliesTask(this, adapter, gatherJoke.getGatherId(), list,
    "gather").execute();
 }
 /**
  * Splits content at every match of CONST.PRE_IMG_PATTERN. The text before each match goes to
  * paragraphList and the reference inside it to imgsList, so paragraph i always comes before image
  * i. There is always one more paragraph than images.
  */
 public void doTopicCotent(List<String> paragraphList,List<String> imgsList,String content) {
     Matcher matcher = CONST.PRE_IMG_PATTERN.matcher(content);
  paragraphStart = 0;
  imageSource=IMAGE_BY_ID;
    while(matcher.find()) {
     String temp;
     paragraphList.add(content.substring(paragraphStart, matcher.start()));
     paragraphStart=matcher.end();
     temp=matcher.group();
     // If the seventh character of a match is not an underscore, the references are treated as
     // direct URLs, not ids.
     if(temp.charAt(6)!= '_'){
      imageSource=IMAGE_BY_URL;
     }
     // Drops the first seven characters and the last one of the match. For example, a 20-character
     // match gives characters 7 to 18.
     imgsList.add(temp.substring(7,temp.length()-1));
    }
    // The text after the last marker is the final paragraph. It is the whole content when nothing
    // matched.
    paragraphList.add(content.substring(paragraphStart));
    if(paragraphList.size()==0)
     paragraphList.add(content);
 }
 /**
  * Adds views to headerContent in reading order: paragraph i, then image i if there is one. The
  * trailing paragraph gets no image.
  */
 private void showTopicView(List<String> paragraphList,List<String> imgsList,int imageSource) {
  for (int i = 0; i < paragraphList.size(); i++) {
   TextView textView = new TextView(this);
   textView.setLayoutParams(new LinearLayout.LayoutParams(
     LinearLayout.LayoutParams.FILL_PARENT,
     LinearLayout.LayoutParams.WRAP_CONTENT));
   textView.setTextColor(ResUtil.getColor(this,
     R.attr.topic_joke_detail_content_textColor,
     R.color.topic_joke_detail_content_textColor_night));
   textView.setText(paragraphList.get(i));
   textView.setLineSpacing(1.0f,1.3f);
   textView.setTextSize(17);
   headerContent.addView(textView);

   if (i < imgsList.size()) {
    ImageView imageView = new ImageView(this);
    headerContent.addView(imageView);
    String url;
    // With ids, getImgUrl resolves each one through the article's images JSON. With URLs, the
    // reference is only trimmed.
    if(imageSource==IMAGE_BY_ID){
     url=getImgUrl(imgsList.get(i));
    }else{
     url=imgsList.get(i).trim();
    }
    ImageLoader.getInstance().displayImage(url, imageView,
      new ImageLoadingListener() {
       @Override
       public void onLoadingStarted(String imageUri, View view) {
       }
       @Override
       public void onLoadingFailed(String imageUri, View view,
         FailReason failReason) {
       }
       @Override
       public void onLoadingComplete(String imageUri, View view,
         Bitmap loadedImage) {
        // Scales the bitmap so its width fills the screen minus 40dp, using the same factor for
        // height to keep the aspect ratio. For example, on a 1080px screen at 3x density, 40dp is
        // 120px and the target is 960px, so a 480x300 image becomes 960x600.
        int width = loadedImage.getWidth();
        int height = loadedImage.getHeight();
        WindowManager wm = EveryColddetailActivity.this.getWindowManager(); 
        int screenwidth=wm.getDefaultDisplay().getWidth();
        int viewwidth = screenwidth - BaseDisplayManager.dip2px(EveryColddetailActivity.this, 40);
        float scaleWidth =(float)viewwidth/ width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
           Bitmap newbm = Bitmap.createBitmap(loadedImage, 0, 0, width,
             height, matrix, true);
           ((ImageView) view).setImageBitmap(newbm);
       }
       @Override
       public void onLoadingCancelled(String imageUri, View view) {
       }
      });
   }
  }
 }
// 获取完整imgUrl方法
 private String getImgUrl(String id) {
  // Looks up the images JSON array stored by GetGatherOneTask for the entry whose UserImageid
  // equals id, and returns its uri. A relative uri gets the site host put in front, and an empty
  // uri stays empty.
  try {
   JSONArray imgJsonArray = new JSONArray(gatherJoke.getImages());
   for (int i = 0; i < imgJsonArray.length(); i++) {
    if (id.equals(imgJsonArray.getJSONObject(i).getString(
      "UserImageid"))) {
     String url = imgJsonArray.getJSONObject(i).getString("uri");
     if (!url.equals("") && !url.startsWith("http")) {
        url = "http://jokesite.example" + url;
     }
     Logger.i(TAG, "主题笑话图片url" + url);
     return url;
    }
   }
  } catch (JSONException e) {
  }
  // When nothing matches, or the JSON cannot be parsed, the id itself is returned as the URL.
  return id;
 }
 /**
  * Caches the row's child views in the convertView tag, so recycled rows skip the findViewById
  * calls.
  */
 static class ReplyViewHolder {
  TextView floorText;
  TextView joke_reply_num_tv;
  TextView userNameText;
  TextView replyContentText;
  RelativeLayout listitem;
  LinearLayout line;
  ImageView reply_user_icon;
 }
//精彩评论adapter
 public class JokeReplyListAdapter extends BaseAdapter {
  private String TAG = "JokeReplyListAdapter";
  private List<ReplyModel> replys;
  private Context context;
  /**
   * Avatars are cut to circles and cached on disk. The default icon shows while loading, on
   * failure and for an empty URL.
   */
  private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
  .resetViewBeforeLoading(true)
  .cacheOnDisc(true)
  .showStubImage(R.drawable.default_user_icon)
  .showImageOnFail(R.drawable.default_user_icon)
  .showImageForEmptyUri(R.drawable.default_user_icon)
  .displayer(new CircleBitmapDisplayer())
  .build();
  public JokeReplyListAdapter(Context context, List<ReplyModel> list) {
   this.replys = list;
   this.context = context;
   // init must run before getInstance. The result is stored in the activity's parser field, which
   // atFloor also uses.
   SmileyParser.init(context);
   parser = SmileyParser.getInstance();
  }
  public void setList(List<ReplyModel> list) {
   this.replys = list;
  }
  @Override
  public int getCount() {
   return replys.size();
  }
  @Override
  public Object getItem(int position) {
   return replys.get(position);
  }
  @Override
  public long getItemId(int position) {
   return position;
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
   ReplyViewHolder holder = null;
   if (convertView == null) {
    convertView = LayoutInflater.from(context).inflate(
      R.layout.everycoldcomment_item, null);
    holder = new ReplyViewHolder();
    holder.userNameText = (TextView) convertView
      .findViewById(R.id.reply_user_name);
    holder.joke_reply_num_tv = (TextView)convertView
    .findViewById(R.id.joke_reply_num_tv);
    holder.replyContentText = (TextView) convertView
      .findViewById(R.id.reply_content);
    holder.floorText = (TextView) convertView
      .findViewById(R.id.reply_floor);
    holder.listitem = (RelativeLayout) convertView.
    findViewById(R.id.listitem);
    holder.line=(LinearLayout)convertView.findViewById(R.id.line);
    holder.reply_user_icon = (ImageView) convertView
      .findViewById(R.id.reply_user_icon);
    convertView.setTag(holder);
   } else {
    holder = (ReplyViewHolder) convertView.getTag();
   }
   final ReplyModel replyModel = (ReplyModel) replys
     .get(position);
   // Only the first row shows the count header, for example "5条精彩评论" when five replies are loaded.
   if(position==0){
    holder.joke_reply_num_tv.setVisibility(0);
    holder.joke_reply_num_tv.setText(replys.size()+"条精彩评论");
   }else{
    holder.joke_reply_num_tv.setVisibility(View.GONE);
   }
   // A single reply gets the bottom-item background and no divider. The last of several also gets
   // 10dp of bottom padding. Every other row gets the plain color and a visible divider.
   if(replys.size()==1){
    holder.listitem.setBackgroundDrawable(ResUtil.getDrawable(
      EveryColddetailActivity.this, R.attr.joke_reply_list_bottom_item_bg));
    holder.line.setVisibility(View.GONE);
   }else if(position==replys.size()-1){
    convertView.setPadding(BaseDisplayManager.dip2px(EveryColddetailActivity.this, 6), 0, BaseDisplayManager.dip2px(EveryColddetailActivity.this, 6), BaseDisplayManager.dip2px(EveryColddetailActivity.this, 10));
    holder.listitem.setBackgroundDrawable(ResUtil.getDrawable(
      EveryColddetailActivity.this, R.attr.joke_reply_list_bottom_item_bg));
    holder.line.setVisibility(View.GONE);
   }else{
    convertView.setPadding(BaseDisplayManager.dip2px(EveryColddetailActivity.this, 6), 0, BaseDisplayManager.dip2px((EveryColddetailActivity.this), 6), 0);
    holder.listitem.setBackgroundColor(ResUtil.getColor(
      EveryColddetailActivity.this, R.attr.joke_reply_list_item_bg_color,
      R.color.white));
    holder.line.setVisibility(View.VISIBLE);
   }
   if (replyModel != null) {
    holder.userNameText.setText(replyModel.getUserName().trim());
    final String replyContentText = replyModel.getReplyContent();
    CharSequence replyParseContentText 
    = parser.addSmileySpans(JokeTextUtil.stringBlankFilter(replyContentText.trim()));
    holder.replyContentText.setText(replyParseContentText);
    holder.floorText.setText(String.valueOf(position+1)+"F");
    //楼层点击事件
        String check = "(\\d){1,4}[l|L|楼]";
        // Finds floor references of one to four digits followed by l, L, 楼 or '|' inside the
        // character class. In "see 12L", the span covers "12L".
        java.util.regex.Pattern regex = java.util.regex.Pattern.compile(check);
        java.util.regex.Matcher matcher = regex.matcher(replyParseContentText);
        SpannableStringBuilder builder = new SpannableStringBuilder(replyParseContentText);
        holder.replyContentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Each match becomes a clickable MySpan. LinkMovementMethod, set just above, is what sends
        // touches to it.
        while(matcher.find()) {
         MySpan mySpan = new MySpan(matcher.group());
         builder.setSpan(mySpan, matcher.start(), matcher.end(),
           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Clearing the text and then appending the builder puts the spanned text in place of the
        // plain text set a few lines earlier.
        holder.replyContentText.setText("");
        holder.replyContentText.append(builder);
        // The row's final floor label is its 1-based position followed by "L", for example "3L" at
        // position 2.
        final String floor=String.valueOf(position+1) + "L";
        holder.floorText.setText(floor);
    ImageLoader.getInstance().displayImage(
      replyModel.getUserIcon(), holder.reply_user_icon,
      imageOptions);
    // Tapping an avatar appends that floor label to the comment box, so the new comment refers
    // back to that floor.
    holder.reply_user_icon.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
      editText.append(floor);
     }
    });
   }
   return convertView;
  }
 }
//精彩评论task
 public class FetchRepliesTask extends AsyncTask<Void, Void, Integer> {
  private Context context;
  private String url;
  private JokeReplyListAdapter adapter;
  private List<ReplyModel> list;
  /**
   * Parsed comments are collected here on the background thread. They reach the shared list only
   * in onPostExecute, on the main thread.
   */
  private List<ReplyModel> mlist;
  public FetchRepliesTask(Context context, JokeReplyListAdapter adapter,
    String id, List<ReplyModel> list,String from) {
   this.context = context;
   this.adapter = adapter;
      // Always asks for the first 100 comments, with no paging. The from argument is not used.
      this.url = "http://jokesite.example/jokeapi/gather-comment-simple?action=getOneGatherComments"
      +"&gather_id="+id+"&start=0&limit=100";
   mlist=new ArrayList<ReplyModel>();
   this.list = list;
  }
  @Override
  protected Integer doInBackground(Void... params) {
   HttpGet get = new HttpGet(url);
   DefaultHttpClient httpclient = BaseNetworkManager.getInstance()
     .createHttpClient(context);
   try {
    String sessionId = UserManager
      .getSessionId(context);
    // The stored session id is sent as the webpy_session_id cookie, so the server sees the
    // logged-in user.
    get.setHeader("COOKIE", "webpy_session_id=" + sessionId);
    HttpResponse response = httpclient.execute(get);
    // If the task was cancelled after the request, it returns before reading the body.
    if (isCancelled()) {
     return 274;
    } else {
     if (response.getStatusLine().getStatusCode() == 200) {
      JSONObject jsonObject;
      Header contentEncoding = response
        .getFirstHeader("Content-Encoding");
      // Gzip bodies are decoded only when the response says Content-Encoding: gzip. This request
      // does not send Accept-Encoding, unlike GetGatherOneTask.
      if (contentEncoding != null
        && contentEncoding.getValue()
          .equalsIgnoreCase("gzip")) {
       jsonObject = NetworkUtil
            .getInstance()
            .getJsonObjectByGzip(
              response.getEntity()
                .getContent());
      } else {
       jsonObject = NetworkUtil
          .getInstance()
          .getJSONObject(
            response.getEntity()
              .getContent());
      }
      if (jsonObject != null) {
       JSONArray jsonArray = jsonObject
         .getJSONArray("comments");
       for (int i = 0; i < jsonArray.length(); i++) {
        ReplyModel jokeReplyInfo = new ReplyModel();
        JSONObject json = jsonArray.getJSONObject(i);
        jokeReplyInfo.setUserName(json
          .getString("username"));
        String reply_user_icon = json
          .getString("cover_url_100x100");
        jokeReplyInfo.setReplyContent(json
          .getString("content"));
        // Relative icon paths get the site host put in front. Empty and absolute values are kept
        // as they are.
        if (!reply_user_icon.equals("")
          && !reply_user_icon.startsWith("http")) {
         reply_user_icon = "http://jokesite.example"
           + reply_user_icon;
        }
        jokeReplyInfo.setUserIcon(reply_user_icon);
        mlist.add(jokeReplyInfo);
       }
       // 273 means parsed success, 272 means a non-200 status, no JSON body or an IO error, and
       // 258 means a protocol or JSON error. Only 258 shows a toast, and only 273 changes the
       // list.
       return 273;
      } else {
       return 272;
      }
     } else {
      return 272;
     }
    }
   } catch (ClientProtocolException e) {
    return 258;
   } catch (IOException e) {
    return 272;
   } catch (JSONException e) {
    return 258;
   }
  }

  @Override
  protected void onPostExecute(Integer result) {
   super.onPostExecute(result);
   switch (result) {
   case 258:
    Toast.makeText(context, R.string.err_connecting,
      Toast.LENGTH_LONG).show();
    break;
   case 273:
    // Appends rather than replaces. Comments posted through comment() before this point stay at
    // the front of the list.
    list.addAll(mlist);
    adapter.setList(list);
    adapter.notifyDataSetChanged();
    break;
   case 272:
    break;
   }
  }
 }
//文章获取task
 private class GetGatherOneTask extends BaseThread {
  /**
   * Created and shown in the constructor, so the dialog appears on the thread that builds the
   * task, the main thread in initData. It is dismissed in run's finally block.
   */
  private ProgressDialog downPrg;
  private DefaultHttpClient httpclient;
  private Context context;
  private String url;
  private String msg = null;
  public GetGatherOneTask(Context context,String topicId) {
   this.context = context;
      url = "http://jokesite.example/jokeapi/gather?action=getOneGather&Gatherid="
        +topicId;
      downPrg = new ProgressDialog(context);
   downPrg.setMessage(getResources().getString(
     R.string.topic_fetching));
   downPrg.setIndeterminate(true);
   downPrg.setCancelable(true);
   downPrg.setOnCancelListener(new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
     // Cancelling the dialog calls interrupted(), which does not stop the request, so run still
     // completes and posts its result.
     interrupted();
    }
   });
   downPrg.show();
  }
  @Override
  public void run() {
   HttpGet get = new HttpGet(url);
   JSONObject pagination;
   httpclient = BaseNetworkManager.getInstance().createHttpClient(
     context);
   try {
    String sessionId = UserManager.getSessionId(context);
    get.setHeader("COOKIE", "webpy_session_id=" + sessionId);
    // Asks for gzip, and the body is decoded according to the Content-Encoding the server returns.
    get.setHeader("Accept-Encoding", "gzip");
    HttpResponse response = httpclient.execute(get);
    if (response.getStatusLine().getStatusCode() == 200) {
     Header contentEncoding = response
       .getFirstHeader("Content-Encoding");
     if (contentEncoding != null
       && contentEncoding.getValue().equalsIgnoreCase(
         "gzip")) {
      pagination = NetworkUtil.getInstance()
        .getJsonObjectByGzip(
          response.getEntity().getContent());
     } else {
      pagination = NetworkUtil.getInstance().getJSONObject(
        response.getEntity().getContent());
     }
     if (pagination != null) {
      // A JSON body with an "error" key stores the error in msg and reports 258. None of the
      // article fields are updated in that case.
      if (pagination.has("error")) {
       msg = pagination.getString("error");
       handler.sendMessage(handler.obtainMessage(258));
       return;
      }
      // Fills the TopicModel that this screen and ShareActivity share. The images string kept here
      // is what getImgUrl parses later.
      gatherJoke.setTitle(pagination.getString("title"));
      gatherJoke.setContent(pagination.getString("content"));
      String imgUrl = pagination.getString("uri");
      if (!imgUrl.equals("") && !imgUrl.startsWith("http")) {
       imgUrl = "http://jokesite.example" + imgUrl;
      }
      gatherJoke.setImgUrl(imgUrl);
      gatherJoke.setSummary(pagination.getString("summary"));
      gatherJoke.setType(pagination.getString("type"));
      gatherJoke.setImages(pagination.getString("images"));
      gatherJoke.setTimeCreated(pagination.getString("created_cn"));
      // Only the message goes across threads. The Handler reads the article back from gatherJoke
      // on the main thread.
      Message message = handler.obtainMessage(273);
      handler.sendMessage(message);
     } else
      handler.sendMessage(handler.obtainMessage(258));
    } else {
     Message message = handler.obtainMessage(272);
     handler.sendMessage(message);
    }
   } catch (ClientProtocolException e) {
    Message message = handler.obtainMessage(258);
    handler.sendMessage(message);
   } catch (IOException e) {
    Message message = handler.obtainMessage(258);
    handler.sendMessage(message);
   } catch (JSONException e) {
    Message message = handler.obtainMessage(258);
    handler.sendMessage(message);
   } finally {
    // Runs on every path, including the early return for a server error, so the dialog is always
    // dismissed.
    if (downPrg != null) {
     downPrg.dismiss();
    }
   }
  }
  /**
   * Created in a field initializer, so it binds to the Looper of the thread running the
   * constructor. That makes handleMessage run on the main thread, where views may be changed.
   */
  private Handler handler = new Handler() {
   @Override
   public void handleMessage(Message msg) {
    switch (msg.what) {
    // The article header is built only once, on success. The lists are the shared fields, so a
    // second 273 would add the paragraphs again.
    case 273:
     String content=gatherJoke.getContent();
     doTopicCotent(paragraphList, imgsList,  content);
     showTopicView(paragraphList,imgsList,imageSource);
     break;
    case 272:
     Toast.makeText(context, R.string.topic_fetch_err,
       Toast.LENGTH_SHORT).show();
     break;
    case 258:
     // Here msg is the Message parameter, not the task's error field.
     if (msg != null) {
      Toast.makeText(context, R.string.topic_fetch_err,
        Toast.LENGTH_LONG).show();
     }
     break;
    }
   }
  };
 }
 @Override
 public void onBackPressed() {
  super.onBackPressed();
  // Clears the image memory cache the same way the back button does, then finishes with the
  // helper's exit handling.
  ImageLoader.getInstance().clearMemoryCache();
  ActivityUtils.finishActivity(this);
 } 
 /**
  * Shows the quoted floor's text in the popup, with its smiley and floor links made clickable
  * again, so a quote can lead to another quote. It relies on y, set by MySpan just before this
  * call.
  */
 public void atFloor(String floor,String content,String name){
  Rect outRect = new Rect();  
     getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
     // The top of the visible frame is taken as the status bar height and used when choosing the
     // popup position.
     int statusBarHeight = outRect.top;
     CharSequence replyParseContentText 
     =parser.addSmileySpans(JokeTextUtil.stringBlankFilter(content.trim()));
     String check = "(\\d){1,4}[l|L|楼]";
     java.util.regex.Pattern regex = java.util.regex.Pattern.compile(check);
     java.util.regex.Matcher matcher = regex.matcher(replyParseContentText);
     SpannableStringBuilder builder = new SpannableStringBuilder(replyParseContentText);
     atfloor.setMovementMethod(LinkMovementMethod.getInstance());
     while(matcher.find()) {
      MySpan mySpan = new MySpan(matcher.group());
      builder.setSpan(mySpan, matcher.start(), matcher.end(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     }
     atfloor.setText("");
     // Builds the prefix, for example "12L//name说:  ". The red span covers only characters 0 to 1,
     // so it colors "12" here, or "3L" for floor 3.
     SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(floor) + "L//"+name+"说:  ");  
      ssb.setSpan(new ForegroundColorSpan(getResources().
             getColor(R.color.red)), 0,2,  
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      atfloor.append(ssb);
     atfloor.append(builder);
     RelativeLayout.LayoutParams mlp= new RelativeLayout.LayoutParams
     (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mlp.setMargins(30, 0, 30, 0);
     atfloor.setLayoutParams(mlp);
     mPopupWindow.update();
     // Places the popup 20dp above the tapped text. If that point is within the 42dp title height
     // below the status bar, it goes to the title height plus 100px instead. For example, at 3x
     // density with a 75px status bar and y=300: 300-60=240, and 240-75=165, which is more than
     // 126, so it shows at 240.
     int location_y=(int)y-BaseBitmapManager.getInstance().dpToPx(EveryColddetailActivity.this,20);
     int title_height=BaseBitmapManager.getInstance().dpToPx(EveryColddetailActivity.this,42);
     
     if(location_y-statusBarHeight>title_height){
      mPopupWindow.showAtLocation(relativelayout, Gravity.TOP|Gravity.CENTER_HORIZONTAL,0, location_y);
     }else{
      mPopupWindow.showAtLocation(relativelayout, Gravity.TOP|Gravity.CENTER_HORIZONTAL,0, title_height+100);
     }
 }
 /**
  * A clickable floor reference. A click saves the widget's window y into the activity field and
  * opens that floor in the popup.
  */
 private class MySpan extends ClickableSpan {
  private String mfloor;
  MySpan(String  floor) {
   mfloor = floor;
  }
 @Override
 public void onClick(View widget) {
  int location[]=new int[2];
  widget.getLocationInWindow(location);//获取评论处距顶部的距离
  y=location[1];
  // Drops the trailing l, L or 楼. For example, "12L" becomes "12", which maps to list index 11.
  String floorNumb=mfloor.substring(0, mfloor.length() - 1);
  // Floors outside 1 to list.size(), such as "0L" or floors not yet loaded, are ignored.
  if(Integer.valueOf(floorNumb)>=1 && Integer.valueOf(floorNumb)-1<list.size()){
         String content=list.get(Integer.valueOf(floorNumb) - 1).getReplyContent();
         String name=list.get(Integer.valueOf(floorNumb) - 1).getUserName().trim();
   atFloor(floorNumb,content,name);
  }    
 }
  @Override
  public void updateDrawState(TextPaint paint) {
   super.updateDrawState(paint);
   paint.setColor(ResUtil.getColor(EveryColddetailActivity.this,
     R.attr.joke_reply_list_floor_textColor, R.color.red));
   // Floor links are drawn in the theme's floor color, with no underline.
   paint.setUnderlineText(false);
  }
 }
 public void popupWindow(){
         View popupView = LayoutInflater.from(this).inflate(R.layout.comment_atfloor,null);
         atfloor=(TextView)popupView.findViewById(R.id.atfloor);
         // Focusable, and it closes on an outside touch. A background drawable must be set for the
         // outside touch to close it.
         mPopupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true); 
         mPopupWindow.setOutsideTouchable(true);
         mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
      }
 /**
  * Sends the comment through TopicReplyTask and at once appends a local ReplyModel with the user's
  * name and icon. The list shows the new comment without waiting for the server.
  */
 public void comment(String comments){
  String url="http://jokesite.example/jokeapi/gather-comment";
  List<NameValuePair> params = new ArrayList<NameValuePair>(); 
  params.add(new BasicNameValuePair("action","postComment"));
  params.add(new BasicNameValuePair("gather_id",String.valueOf(gatherJoke.getGatherId())));
  // The joke_id field also carries the gather id.
  params.add(new BasicNameValuePair("joke_id",String.valueOf(gatherJoke.getGatherId())));
  params.add(new BasicNameValuePair("content", comments));
  new TopicReplyTask(this, url, params).execute();
  ReplyModel replyInfo=new ReplyModel();
  replyInfo.setReplyContent(comments);
  replyInfo.setUserName(UserManager.getUserName(this));
  replyInfo.setUserIcon(UserManager.getUserIcon(this));
  // Appending to the shared list gives the new comment the next floor number, so MySpan can
  // resolve a link to it right away.
  list.add(replyInfo);
  adapter.notifyDataSetChanged();
 }
}
