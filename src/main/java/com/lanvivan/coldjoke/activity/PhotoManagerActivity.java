/*
 * Dialog-style screen that obtains an image path either from the camera or from a gallery pick.
 * Both paths return through onActivityResult, keyed by the request code. For the camera, the path
 * is the file named before launch. For the gallery, the returned URI is resolved through getPath.
 * A resolved path is returned to the caller as extra "photo_path". Failure shows a toast and keeps
 * the screen open.
 */
package com.lanvivan.coldjoke.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.coldjoke.R;

import java.io.File;

/**
 * 选择图片：拍照或从相册选取，结果以extra "photo_path"（本地文件路径）返回
 */
public class PhotoManagerActivity extends BaseActivity implements View.OnClickListener {

	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic_dialog);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.pop_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// The camera writes to the file given in EXTRA_OUTPUT and returns no data, so its path
			// has to be kept in photoFile for onActivityResult. The timestamp name keeps separate
			// shots from overwriting each other.
			photoFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, SELECT_PIC_BY_TACK_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.setType("image/*");
			startActivityForResult(album, SELECT_PIC_BY_PICK_PHOTO);
			break;
		default:
			// Any other click, including on the outer pop_layout, closes the screen without a
			// result.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// On cancel nothing is set, so the caller receives RESULT_CANCELED.
			return;
		}
		String path = null;
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			path = photoFile.getAbsolutePath();
		} else if (data != null && data.getData() != null) {
			// For a gallery pick, the selected item arrives as the Intent's data URI.
			path = getPath(data.getData());
		}
		if (path == null) {
			Toast.makeText(this, "选择图片失败请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("photo_path", path));
		finish();
	}

	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			// A file URI already carries the path.
			return uri.getPath();
		}
		// Content URIs are resolved through the media DATA column. A provider that returns no row
		// gives null, which leads to the failure toast.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
