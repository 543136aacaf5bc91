package com.lanvivan.coldjoke.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseDisplayManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.ui.zoomview.ImageZoomView;
import com.lanvivan.base.ui.zoomview.SimpleZoomListener;
import com.lanvivan.base.ui.zoomview.ZoomState;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.util.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Full-screen viewer for the image named by extra "imgUrl". The image loader brings the picture
 * into its disc cache. showImage then decodes the cached file, connects the ImageZoomView and a
 * SimpleZoomListener to one new ZoomState, and resets it to a centred fit. Drags pan the image,
 * the zoom buttons change the zoom by 0.25 per tap, and the save button copies the cached file
 * into the storage manager's save directory. Until the load completes, imgPath and zoomState are
 * null, so the save button reports an error.
 */
public class ViewImageActivity extends BaseActivity {
	private ImageButton backBtn;
	private ImageButton saveBtn;
	private ImageZoomView imageZoomView;
	private ZoomControls zoomControls;
	private ZoomState zoomState;
	private SimpleZoomListener simpleZoomListener;
	private String imgPath;
	private Bitmap bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_view_img_activity);
		setUpView();
		setUpListener();
		Bundle bundle = getIntent().getExtras();
		// Without the extra, nothing is loaded and the view stays empty.
		if(bundle != null && bundle.containsKey("imgUrl")){
			// the image loader fetches the picture into its disc cache, and the cached file is shown
			ImageLoader.getInstance().loadImage(bundle.getString("imgUrl"), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// By the time loading completes, the file is in the disc cache, so the viewer
					// works from the file path rather than the bitmap delivered to this callback.
					showImage(DiscCacheUtil.findInCache(imageUri, ImageLoader.getInstance().getDiscCache()).getAbsolutePath());
				}
			});
		}
		
	}
	private void showImage(String path){
		BaseDisplayManager dm = BaseDisplayManager.getInstance();
		imgPath = path;
		File file = new File(imgPath);
		bitmap = BaseBitmapManager.getInstance().
				getBitmapByFile(ctx, file, 
						BaseBitmapManager.getInstance().getOptions(file), 
						dm.getDisplayWidth(ctx), dm.getDisplayHeight(ctx), true);
		
		bitmap = BitmapFactory.decodeFile(imgPath);
		imageZoomView.setImage(bitmap);
		zoomState = new ZoomState();
		// The view must observe the state before resetZoomState notifies, or the first redraw
		// would be missed.
		imageZoomView.setZoomState(zoomState);
		simpleZoomListener = new SimpleZoomListener();
		simpleZoomListener.setZoomState(zoomState);
		// PAN mode makes drags move the image, leaving zoom to the ZoomControls buttons.
		simpleZoomListener.setControlType(SimpleZoomListener.ControlType.PAN);
		imageZoomView.setOnTouchListener(simpleZoomListener);
		resetZoomState();
	}
	private void resetZoomState(){
		// A pan of 0.5 on both axes centres the image, and zoom 1 fits the whole picture in the
		// view.
		zoomState.setPanX(0.5f);
		zoomState.setPanY(0.5f);
		zoomState.setZoom(1f);
		// One notification covers all three changes and triggers a single redraw.
		zoomState.notifyObservers();
	}
	private void setUpView(){
		backBtn = (ImageButton)findViewById(R.id.btn_back);
		saveBtn = (ImageButton)findViewById(R.id.btn_save);
		zoomControls = (ZoomControls)findViewById(R.id.zoomCtrl);
		imageZoomView = (ImageZoomView)findViewById(R.id.view_img);
	}
	private void setUpListener(){
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					InputStream in = new FileInputStream(imgPath);
					OutputStream out = null;
					String imgName = ImageUtil.getImgName(imgPath);
					// The cached bytes are copied unchanged, so the saved file keeps whatever
					// format the image was downloaded in.
					out = new FileOutputStream(BaseStorageManager.getInstance().getSaveDir() + File.separator + imgName);
					byte[] buf = new byte[1024];
					int len;
					// read returns -1 at end of stream, which ends the copy.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					Toast.makeText(ViewImageActivity.this, R.string.view_img_save_succ, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					// Any failure, such as a missing save directory or no image yet, ends in the
					// error toast.
					LOG.e(e);
					Toast.makeText(ViewImageActivity.this, R.string.view_img_save_err, Toast.LENGTH_LONG).show();
				}
			}
		});
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Additive steps: from 1, taps give 1.25, then 1.5. The view multiplies this value
				// by the fitting scale.
				float zoom = zoomState.getZoom() + 0.25f;
				zoomState.setZoom(zoom);
				zoomState.notifyObservers();
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float zoom = zoomState.getZoom() - 0.25f;
				zoomState.setZoom(zoom);
				zoomState.notifyObservers();
			}
		});
	}
}
