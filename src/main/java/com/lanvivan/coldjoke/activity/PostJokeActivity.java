/*
 * Lets a logged-in user write a joke, optionally attach a photo from the camera or the gallery,
 * and post it to the server, keeping unfinished text as a draft in preferences. onCreate reads the
 * login state, binds views, wires listeners, then initData restores any draft text and image path.
 * A photo comes back through onActivityResult, doPhoto and setResalut, which check it, rotate it
 * by its EXIF tag, recompress it to a temp file and set jokeImagePath and Is_ImageJoke. The send
 * button runs postJoke, which checks the length and starts a form-encoded text task or a multipart
 * image task; both share progressDialog and bt_send's clickable state and clear the draft on
 * success. Back paths go through my_finish and saveData, which ask whether to keep a draft.
 */
package com.lanvivan.coldjoke.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseDisplayManager;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.util.ActivityUtils;
import com.lanvivan.coldjoke.util.NetworkUtil;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************
 * 
 * 笑话发布界面
 ************************************************************************/
public class PostJokeActivity extends BaseActivity {
	ImageView bt_back;     //后退按钮
	ImageView bt_send;     //发布按键
	EditText post_joke_content_et;
	/**
	 * Read in onCreate and again in onResume, so a login finished in LoginActivity is seen by
	 * postJoke on return.
	 */
	private boolean isLogin=false;
	ImageView post_joke_pnoto_from_album;   //从相册上传笑话
	ImageView post_joke_pnoto_from_camera;  //用相机拍摄之后上传笑话
	ImageView post_joke_photo_iv;
	private RelativeLayout post_joke_img_bg_rl;
	private ImageView post_joke_img_delete;
	private ProgressDialog progressDialog;
	private ImageView left_selected;
	private ImageView right_selected;
	private ImageView post_joke_img_tab;
	
	
	/**
	 * Request codes handed to startActivityForResult and matched again in doPhoto.
	 */
	public final static int SELECT_PIC_BY_TACK_PHOTO = 1;   //选择图片根据照相的方式
	public final static int SELECT_PIC_BY_PICK_PHOTO = 2;   //根据相册取照片的方式
	public final static int PHOTORESOULT = 3;               //结果
	/**
	 * Also passed to setBackgroundResource, where resource id 0 removes the highlight background.
	 */
	public final static int NONE = 0;
	public final static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Set by takePhoto to the new MediaStore row the camera writes into, or by getPicPathByAlbum
	 * to the URI the picker returned.
	 */
	private Uri jokeImageUri;    //照片的uri
	/**
	 * Null or empty means no image; after setResalut it points at the recompressed temp file, not
	 * at the picked original.
	 */
	private String jokeImagePath;   //照片的路径
	private PostTextJokeTask postTextJokeTask;
	private String jokeContent;    //文字笑话的内容
	/**
	 * Decides which upload task postJoke starts; set by initData and setResalut, cleared when the
	 * image task finishes.
	 */
	private boolean Is_ImageJoke=false;//是否是带照片的文字笑话
	
	private String TAG="PostJokeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_post_joke);	
		isLogin = UserManager.isLogin(getApplicationContext());
		initView();
		setListener();
		initData();
	}
	
   @Override
    protected void onResume() {
        super.onResume();
        isLogin=UserManager.isLogin(getApplicationContext());
       // The image strip follows jokeImagePath, so a photo removed with the delete button stays
       // hidden after returning from another screen.
       if(!TextUtils.isEmpty(jokeImagePath))
       {
           post_joke_img_bg_rl.setVisibility(View.VISIBLE);
           post_joke_img_tab.setVisibility(View.VISIBLE);
       }else
       {
           post_joke_img_bg_rl.setVisibility(View.GONE);
           post_joke_img_tab.setVisibility(View.GONE);
           post_joke_photo_iv.setImageResource(R.drawable.ic_photo);
       }
        showInput();
    }
   /**
    * 初始化页面数据
    */
   public void initData()
   {
       // Same preference keys that saveData writes and the upload tasks clear on success.
       String jokeText=BasePrefManager.getInstance().getStringFromPrefs(this,"JOKE_TEXT","");
       String joke_image_path=BasePrefManager.getInstance().getStringFromPrefs(this,"JOKE_IMAGE_PATH","");
       if(!TextUtils.isEmpty(jokeText))
       {
           post_joke_content_et.setText(jokeText);
       }
       
       if(!TextUtils.isEmpty(joke_image_path))
       {
           post_joke_img_bg_rl.setVisibility(View.VISIBLE);
           post_joke_img_tab.setVisibility(View.VISIBLE);
           // An 80x80 thumbnail is enough for the preview; it is turned upright from the file's
           // EXIF tag before display.
           Bitmap bm=BaseBitmapManager.getInstance().getThumbnailByPath(this, joke_image_path, 80, 80);
           bm=rotaingImageView(joke_image_path, bm);
           post_joke_photo_iv.setImageBitmap(bm);
           // A restored draft path is uploaded as stored, without going through compressImage.
           jokeImagePath=joke_image_path;
           Is_ImageJoke=true;
       }else
       {
           post_joke_img_bg_rl.setVisibility(View.GONE);
           post_joke_img_tab.setVisibility(View.GONE);
           post_joke_photo_iv.setImageResource(R.drawable.ic_photo);
       }
   }
   
   public void saveData(final String imagePath,final String jokeText)
   {
       // Takes the trimmed text from my_finish; only text longer than 5 characters offers a draft,
       // e.g. "haha" (4) just closes and leaves any earlier stored draft as it was.
       if(jokeText.length()>5)
       {
           AlertDialog.Builder dialog = new AlertDialog.Builder(this);
           dialog.setMessage("是否存为草稿");
           dialog.setPositiveButton("是",new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   // The image key is written only for a non-empty path, so a draft saved without
                   // a photo keeps whatever path was stored before.
                   BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_TEXT",jokeText);
                   if(!TextUtils.isEmpty(imagePath))
                   {
                       BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_IMAGE_PATH",imagePath);
                   }
                   Toast.makeText(PostJokeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                   ActivityUtils.finishActivityWithBottomAnimationOut(PostJokeActivity.this);
               }
           });
           
           dialog.setNegativeButton("否",new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   // Choosing "no" wipes both draft keys before closing.
                   dialog.dismiss();
                   BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_TEXT","");
                   BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_IMAGE_PATH","");
                   ActivityUtils.finishActivityWithBottomAnimationOut(PostJokeActivity.this);
               }
           });
           dialog.create().show();
       }else
       {
           ActivityUtils.finishActivityWithBottomAnimationOut(PostJokeActivity.this);
       }
        
   }
/**
 * page 界面UI初始化
 */
	public void initView() {		
		post_joke_content_et=(EditText)findViewById(R.id.post_joke_content_et);
		post_joke_pnoto_from_album=(ImageView)findViewById(R.id.post_joke_photo_album_iv);
		post_joke_pnoto_from_camera=(ImageView)findViewById(R.id.post_joke_camera_iv);
		post_joke_img_bg_rl=(RelativeLayout)findViewById(R.id.post_joke_img_bg_rl);
		post_joke_photo_iv=(ImageView)findViewById(R.id.post_joke_photo_iv);
		post_joke_img_delete=(ImageView)findViewById(R.id.post_joke_img_delete);
		post_joke_img_tab=(ImageView)findViewById(R.id.post_joke_img_tab);
		// Asks for the keyboard at once; showInput in onResume asks again after a delay.
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    imm.showSoftInput(post_joke_content_et, InputMethodManager.SHOW_FORCED);
		
		bt_back=(ImageView)findViewById(R.id.post_joke_back_bt);
		bt_send=(ImageView)findViewById(R.id.post_joke_send_bt);		
		bt_back.setLongClickable(true);
		bt_send.setLongClickable(true);
		left_selected=(ImageView)findViewById(R.id.left_selected);
		right_selected=(ImageView)findViewById(R.id.right_selected);			
	}
	/**
	 * 发表笑话操作
	 */
	private void postJoke(){
		    // Logged-out users are sent to LoginActivity and nothing is posted.
		    if (isLogin) {
			jokeContent = post_joke_content_et.getText().toString();
			// Lengths are measured on the untrimmed text: empty, under 10 and over 1000 characters
			// are refused, so 9 characters fail and 10 to 1000 pass.
			if(jokeContent.length()==0)
			{
				Toast.makeText(this, "一点都不好笑，来点内容嘛！", Toast.LENGTH_SHORT).show();
			}else if (jokeContent.length()<10) {
              Toast.makeText(this, "内容太少了，冷不起来嘛！", Toast.LENGTH_SHORT).show();			
			}else if(jokeContent.length()>1000)
			{
			  Toast.makeText(this, "内容太长了,看完就真的冷冻了！", Toast.LENGTH_SHORT).show();	
			}else if (!Is_ImageJoke) {
				// A fresh task each time, since an AsyncTask instance can be executed only once.
				postTextJokeTask = new PostTextJokeTask();
				postTextJokeTask.execute();
				Logger.i(TAG,String.valueOf(Is_ImageJoke));
				
			}else
			{
			    // Receives the path and text as they are now; the constructor builds the multipart
			    // body immediately.
			    new PostImageTextJokeTask(jokeImagePath,jokeContent).execute();
			}		
		} 
		    else {
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
		}
	}
	
	public void setListener() {
		// The touch listeners only paint or clear the pressed highlight and return false, so the
		// click listeners below still receive the tap.
		bt_back.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					// The highlight drawable is looked up from a theme attribute through ResUtil.
					left_selected.setBackgroundDrawable(ResUtil.getDrawable(PostJokeActivity.this, R.attr.title_left_background));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					left_selected.setBackgroundResource(NONE);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					left_selected.setBackgroundResource(NONE);
				}
				return false;
			}
		});
		
		bt_send.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if(event.getAction()==MotionEvent.ACTION_DOWN)
			    {
			        right_selected.setBackgroundDrawable(ResUtil.getDrawable(PostJokeActivity.this, R.attr.title_right_background));
			    }
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					right_selected.setBackgroundResource(NONE);
				}
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					right_selected.setBackgroundResource(NONE);
				}
				return false;
			}
		});

		
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				my_finish();
			}
		});
		bt_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				  // Hides the keyboard before validation so any toast is not covered.
				  InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			      imm.hideSoftInputFromWindow(post_joke_content_et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				postJoke();
			}
		});
		 
		post_joke_pnoto_from_album.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				pickPhoto();
			}
		});
		
		post_joke_pnoto_from_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});		
		post_joke_img_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Clearing jokeImagePath makes onResume keep the placeholder and my_finish pass no
			    // image to saveData.
			    if(jokeImagePath!=null&&!TextUtils.isEmpty(jokeImagePath))
			    {
			        post_joke_img_bg_rl.setVisibility(View.GONE);
					post_joke_img_tab.setVisibility(View.GONE);
					post_joke_photo_iv.setImageResource(R.drawable.ic_photo);
					jokeImagePath="";
			    }		    
			}
		});
	}

	

	/**
	 * 启动相机拍照
	 */
	private void takePhoto(){
		// The camera's output goes to external MediaStore storage, so nothing is launched unless
		// that storage is mounted.
		String status=Environment.getExternalStorageState();//判断SD卡状态
		if(status.equals(Environment.MEDIA_MOUNTED)){
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();			 
			// Inserting empty values creates a media row; its URI is handed to the camera as
			// EXTRA_OUTPUT and later resolved to a file path by getPathFromAlbumUri.
			jokeImageUri=getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,jokeImageUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		}else{
			// Duration 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(this,"内存卡不存在", 1).show();
		}
	}
	/**
	 * 打开相册选取
	 */
	private void pickPhoto(){
		Intent intent=new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);   //SELECT_PIC_BY_PICK_PHOTO=2
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled pick, leaves the previous image and flags
		// untouched.
		if (resultCode == -1) {   //resultCode== RESULT_OK=-1;
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	/**
	 * 选择图片后，获取图片的路径
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(int requestCode,Intent data) {
		// The camera result is found through jokeImageUri saved before launch, not through data;
		// the gallery result is read from data.
		switch (requestCode) {
		case SELECT_PIC_BY_TACK_PHOTO:           //等于1

			setResalut(getPathFromAlbumUri(jokeImageUri));
			break;
		case SELECT_PIC_BY_PICK_PHOTO:			//等于2
			setResalut(getPicPathByAlbum(data));
			break;
		default:
			break;
		}
	}
	
	public void setResalut(String photoPath){
		// The extension test is case-sensitive on exactly two spellings each, so ".Jpg" is
		// refused; a null path also ends in the unsupported-format toast.
		if(photoPath!=null&&(photoPath.endsWith(".WebP")||photoPath.endsWith(".webp")||photoPath.endsWith(".BMP")||
				photoPath.endsWith(".bmp")||photoPath.endsWith(".png")||photoPath.endsWith(".PNG")
				||photoPath.endsWith(".jpg")||photoPath.endsWith(".JPG")||photoPath.endsWith(".jpeg")||photoPath.endsWith(".JPEG")))
		{	
		BitmapFactory.Options options=new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		 BitmapFactory.decodeFile(photoPath, options);
		 int height=options.outHeight;
		 int width=options.outWidth;
		 // Height over width must lie in (0.16, 1.8]: 1080x1920 gives 1.78 and passes, 1000x2000
		 // gives 2.0 and 1000x100 gives 0.1, both refused.
		 float scale=(float)height/width;
		 Logger.i(TAG,"高宽比"+scale);
		 if(!(scale<=1.8 && scale>0.16))
		 {
			 Toast.makeText(this, "这图也太长了吧...hold不住了啊喂！", Toast.LENGTH_LONG).show();
		 }else 
		 {	
			// Only an accepted image replaces the chosen one; a refused pick keeps the earlier choice.
			jokeImagePath=photoPath;
			// Read at up to the screen's size: this bitmap is both the preview and the upload.
			Bitmap bm=BaseBitmapManager.getInstance().getThumbnailByPath(this, jokeImagePath,
					BaseDisplayManager.getInstance().getDisplayWidth(this), BaseDisplayManager.getInstance().getDisplayHeight(this));
			bm=rotaingImageView(jokeImagePath, bm);
			// compressImage also repoints jokeImagePath to its temp file, so the upload sends the
			// rotated, recompressed JPEG.
			bm=compressImage(bm);
			post_joke_photo_iv.setImageBitmap(bm);
		    Is_ImageJoke=true;  
		 }	 
		}
		else
		{
			Toast.makeText(this, "该图片格式暂不支持上传", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * 通过媒体uri得到图片地址
	 * @param uri
	 * @return
	 */
	public String getPathFromAlbumUri(Uri uri){
		String imagePath = null;	
		 try {		
			String[] pojo = {MediaStore.Images.Media.DATA};
			// Projecting MediaStore's DATA column yields the file system path behind the URI; any
			// exception here yields null, which setResalut then refuses.
			Cursor cursor = managedQuery(uri, pojo, null, null, null);
			if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(pojo[0]);
			cursor.moveToFirst();
			imagePath = cursor.getString(columnIndex);		
			// The SDK string is parsed as an int; the cursor is closed here only below API level
			// 14.
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				cursor.close();
		        	}
			 }
		        }catch (Exception e) {
			    imagePath = null;
		 }
		return imagePath;
	}
	/**
	 * 调用相册选择照片时，得到图片的路径
	 * @param data
	 */
	public String getPicPathByAlbum(Intent data)
	{
		String image_path=null;
		if (data == null) {
			Toast.makeText(this, "选择图片失败请重试", 1).show();
		}else {
			jokeImageUri=data.getData();  			 
			if (jokeImageUri == null) {
				Toast.makeText(this, "选择图片失败请重试", 1).show();
			} else {
				String scheme=jokeImageUri.getScheme();
				// A file URI already carries the path; any other scheme is resolved through
				// MediaStore.
				if("file".equals(scheme))
				{
				    image_path=jokeImageUri.getPath();
				}else
				{
				    image_path =getPathFromAlbumUri(jokeImageUri);
				}
			}
		}
		return image_path;
	}
	
	/**
	 * Encodes as JPEG at quality 100, then while the bytes exceed 200 KB re-encodes at the current
	 * quality and lowers it by 10. The final bytes go to a temp file that becomes jokeImagePath
	 * and are decoded back, so the preview shows exactly what will be uploaded. Any exception
	 * returns null.
	 */
	private Bitmap compressImage(Bitmap image) {
	        Bitmap bitmap=null;
        try{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        int options = 100;  
            while (baos.toByteArray().length / 1024 > 200) {  //  压缩到不大于200KB
            baos.reset();   
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);   
            options -= 10;   
        }  
            byte[] temp_tm=baos.toByteArray();         
            // The name is fixed, so each accepted photo overwrites the previous temp file.
            File joke_image_file = new File(BaseStorageManager.getInstance().getTempDir(),File.separator+"joke_image");
            jokeImagePath=joke_image_file.getAbsolutePath();
            FileOutputStream fos=new FileOutputStream(joke_image_file);
             fos.write(temp_tm);
             ByteArrayInputStream isBm = new ByteArrayInputStream(temp_tm);
             bitmap =  BitmapFactory.decodeStream(isBm, null, null);
        }catch(Exception e)
        {
            
        }
        return bitmap;  
	 }
	
	/**
	 * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; other tag values, a missing tag
	 * or an IOException give 0.
	 */
	public  int readPictureDegree(String path) {  
        int degree  = 0;  
        try {  
                ExifInterface exifInterface = new ExifInterface(path);  
                int orientation = exifInterface.getAttributeInt(  
                        ExifInterface.TAG_ORIENTATION,   
                        ExifInterface.ORIENTATION_NORMAL);  
                switch (orientation) {  
                case ExifInterface.ORIENTATION_ROTATE_90:  
                        degree = 90;  
                        break;  
                case ExifInterface.ORIENTATION_ROTATE_180:  
                        degree = 180;  
                        break;  
                case ExifInterface.ORIENTATION_ROTATE_270:  
                        degree = 270;  
                        break;  
                }  
        } catch (IOException e) {  
                e.printStackTrace();  
        }  
        return degree;  
	}  
	/**
	 * Rotates the bitmap clockwise by the EXIF angle through a Matrix; with angle 0 it is copied
	 * unrotated. Used for both the draft preview and the upload image.
	 */
	public  Bitmap rotaingImageView(String imagePath,Bitmap bitmap) {   
	        int angle = 0;  
	        //根据图片的filepath读取旋转角度  
	        angle = readPictureDegree(imagePath);  
	        // 旋转图片 动作   
	        Matrix matrix = new Matrix();          
	        matrix.postRotate(angle);   
	        System.out.println("angle2=" + angle);   
	        // 创建新的图片   
	         Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,   
	        		bitmap.getWidth(), bitmap.getHeight(), matrix, true);         
	        return resizedBitmap;   
	}
	
	@Override
	public void onBackPressed() {
		my_finish();
	}
	
	/**
	 * Focuses the text box, then asks for the keyboard after 400 ms on the Timer's own thread.
	 */
	public void showInput() {  
        post_joke_content_et.requestFocus();  
        Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
            @Override  
            public void run() {  
                InputMethodManager inputManager =  
                                        (InputMethodManager)post_joke_content_et.getContext().  
                                             getSystemService(Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput( post_joke_content_et, 0);  
        }  
              
        }, 400);  
    }  
	
	/**
	 * Shared by the back button and the system back key, so both route through the draft prompt in
	 * saveData.
	 */
	public void my_finish(){
		  InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	      imm.hideSoftInputFromWindow(post_joke_content_et.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		// jokeImagePath stays null until a photo is chosen or a draft is restored; saveData keeps
		// the text alone then.
		saveData(jokeImagePath,post_joke_content_et.getText().toString().trim());
	}
	
	
	/**
	 * 纯文本笑话
	 *
	 */
	private class PostTextJokeTask extends AsyncTask<Void, Integer, Integer>{

		/**
		 * Form fields sent URL-encoded; jokeContent is read when the task is built, right after
		 * postJoke set it.
		 */
		private List<NameValuePair> params = new ArrayList<NameValuePair>(); 
		private String msg;
		public PostTextJokeTask() {
			params.add(new BasicNameValuePair("content", jokeContent));   //笑话内容
			params.add(new BasicNameValuePair("type", "text"));   //笑话类型
			params.add(new BasicNameValuePair("action", "post_joke"));  //发布笑话的action
		}
		
		@Override
		protected void onPreExecute() {
			
			// Send stays disabled while the request runs; it is enabled again on cancel or in
			// onPostExecute.
			bt_send.setClickable(false);
			progressDialog = new ProgressDialog(PostJokeActivity.this);
			progressDialog.setMessage(getResources().getString(
					R.string.publish_posting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// After cancel(true) AsyncTask runs onCancelled instead of onPostExecute;
					// doInBackground returns 274 once it sees the flag after the response.
					cancel(true);
					bt_send.setClickable(true);
				}
			});
			progressDialog.show();
		}

		
		@Override
		protected Integer doInBackground(Void... param) {
			
			HttpPost httpPost = new HttpPost(UrlUtil.getPostTextJokeUrl());    //发布笑话地址
			String sessionId;
			try {
				sessionId = UserManager.getSessionId(getApplicationContext());
				// The response is read through the gzip path only when the server labels it with
				// Content-Encoding gzip.
				httpPost.setHeader("Accept-Encoding", "gzip");
				HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		
				httpPost.setEntity(entity);
				// The server identifies the user by this session cookie.
				httpPost.setHeader("Cookie", "webpy_session_id=" + sessionId);
				
				HttpResponse httpResponse = BaseNetworkManager.getInstance().createHttpClient(PostJokeActivity.this).execute(httpPost);
													
				if (isCancelled()){
					return 274;
				}
				
				// Result codes: 273 success, 272 server refusal with msg from error_info, 258 for
				// a non-200 status, a null JSON object or any caught exception. org.json's
				// getString turns a boolean true into "true" for the comparison.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					JSONObject jsonObject;
					Header header = httpResponse.getFirstHeader("Content-Encoding");
					if (header != null
							&& header.getValue().equalsIgnoreCase(
									"gzip")) {
						jsonObject = NetworkUtil.getInstance()
								.getJsonObjectByGzip(
										httpResponse.getEntity()
												.getContent());
					} else {
						jsonObject = NetworkUtil.getInstance()
								.getJSONObject(
										httpResponse.getEntity()
												.getContent());
					}
					if (jsonObject != null) {
						String flag = jsonObject.getString("success");
						if (flag.equals("true")) {
							return 273;
						} else {
							msg = jsonObject.getString("error_info");
							return 272;
						}
					} else {
						return 258;
					}
				}
				return 258;
			} catch (ClientProtocolException e) {
				return 258;
			} catch (UnsupportedEncodingException e) {
				return 258;
			} catch (IOException e) {
				return 258;
			} catch (JSONException e) {
				return 258;
			}
		}
		

		@Override
		protected void onPostExecute(Integer result ) {
					
			// Runs for every outcome that reaches onPostExecute, so the button and dialog are
			// always reset first.
			bt_send.setClickable(true);
			
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			
			switch(result){
				case 258:
					Toast.makeText(PostJokeActivity.this, R.string.err_connecting, Toast.LENGTH_SHORT).show();
					break;
				case 273:		
					Toast.makeText(PostJokeActivity.this, R.string.publish_post_succ, Toast.LENGTH_SHORT).show();
					// the posted joke is no draft any more
					BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_TEXT","");
					BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_IMAGE_PATH","");
					// Emptying the box and finishing via ActivityUtils skips my_finish, so no
					// draft prompt appears after a successful post.
					post_joke_content_et.getText().clear();
					ActivityUtils.finishActivity(PostJokeActivity.this);
					break;
				case 272:	
					Toast.makeText(PostJokeActivity.this, msg, Toast.LENGTH_SHORT).show();
					break;
			}
		}

	}
	   /**
     * 笑话内容+图片发送
     *
     */
    private class PostImageTextJokeTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Text fields become multipart string parts encoded as UTF-8; title is sent empty.
         */
        private Map<String, String> params = new HashMap<String, String>();
        private MultipartEntity mEntity;
        private String msg;
        
        public PostImageTextJokeTask(String imagepath,String jokecontent) {
            params.put("model_name", "Joke");
            params.put("type", "image");
            params.put("content", jokecontent);   // 笑话内容
            params.put("title","");
            try {
                // 设置文本参数（带图片发布笑话）
                mEntity=new MultipartEntity();
                if (params != null && !params.isEmpty())
                {
                    for (Entry<String, String> entry : params.entrySet())
                    {
                        StringBody par=new StringBody(entry.getValue(),Charset.forName(HTTP.UTF_8));
                        mEntity.addPart(entry.getKey(),par);                  
                    }
                }
                // 读取本地文件
                if (!imagepath.equals(""))
                {               
                    // FileBody reads the file when the request body is written, so the temp file
                    // must still exist when the task runs.
                    FileBody fileBody = new FileBody(new File(imagepath));
                    mEntity.addPart("imagefile",fileBody);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            bt_send.setClickable(false);
            progressDialog = new ProgressDialog(PostJokeActivity.this);
            progressDialog.setMessage(getResources().getString(
                    R.string.publish_posting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bt_send.setClickable(true);
                    cancel(true);
                }
            });
            progressDialog.show();
        }

       
        @Override
        protected Integer doInBackground(Void... param) {
            HttpPost httpPost = new HttpPost(UrlUtil.getPostImageTextJokeUrl());
            try {            
                String sessionId = UserManager.getSessionId(getApplicationContext());
                // The multipart entity supplies its own Content-Type with boundary, so only
                // encoding and cookie headers are set here.
                httpPost.setEntity(mEntity);
                httpPost.setHeader("Accept-Encoding", "gzip");                
                httpPost.setHeader("Cookie", "webpy_session_id=" + sessionId);               
                HttpResponse httpResponse = BaseNetworkManager.getInstance().createHttpClient(PostJokeActivity.this).execute(httpPost);  
                if (isCancelled()) {
                    return 274;
                }   
                
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    JSONObject jsonObject;
                    Header header = httpResponse.getFirstHeader("Content-Encoding");

                    if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                        jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(
                                        httpResponse.getEntity().getContent());
                    } else {
                        jsonObject = NetworkUtil.getInstance().getJSONObject(
                                        httpResponse.getEntity().getContent());
                    }

                    if (jsonObject != null) {
                        String flag = jsonObject.getString("success");
                        if (flag.equals("true")) {
                            return 273;
                        } else {
                            msg = jsonObject.getString("error_info");
                            return 272;
                        }
                    } else {
                        return 258;
                    }
                }
                return 258;
            } catch (ClientProtocolException e) {
                return 258;
            } catch (UnsupportedEncodingException e) {
                return 258;
            } catch (IOException e) {
                return 258;
            } catch (JSONException e) {
                return 258;
            }   
        }

        @Override
        protected void onPostExecute(Integer result) {
            bt_send.setClickable(true);
            // The image flag is cleared whatever the result.
            Is_ImageJoke=false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }          
            switch(result){
            // Same result codes as the text task: 258 connection error, 273 success, 272 server
            // message.
            case 258:
                Toast.makeText(PostJokeActivity.this, R.string.err_connecting, Toast.LENGTH_SHORT).show();
                break;
            case 273:       
                Toast.makeText(PostJokeActivity.this, R.string.publish_post_succ, Toast.LENGTH_SHORT).show();
                // the posted joke is no draft any more
                BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_TEXT","");
                BasePrefManager.getInstance().setStringToPrefs(PostJokeActivity.this,"JOKE_IMAGE_PATH","");
                post_joke_content_et.getText().clear();
                ActivityUtils.finishActivity(PostJokeActivity.this);
                break;
            case 272:   
                Toast.makeText(PostJokeActivity.this, msg, Toast.LENGTH_SHORT).show();
                break;
          }
        }
    }
	
}
