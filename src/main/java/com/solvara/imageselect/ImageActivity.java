package com.solvara.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageActivity extends Activity {

	// 请求码
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	private static int inputSize = 128;
	private static int quality = 75;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);// 打开相册
	}

	public static void ImageSelect(Activity activity, int size, int qualityt) {
		if (size != 0)
			inputSize = size;
		if (qualityt != 0)
			quality = qualityt;
		Intent intent = new Intent(activity, ImageActivity.class);
		activity.startActivity(intent);

	}

	// 裁剪
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", inputSize);
		intent.putExtra("outputY", inputSize);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				crop(uri);
			} else {
				finish();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// 从剪切图片返回
			if (data != null) {
				try {
					Bitmap photoCrop = data.getParcelableExtra("data");

					if (!photoCrop.isMutable()) {
						photoCrop = photoCrop.copy(Bitmap.Config.ARGB_8888, true);
					}
					Canvas canvas = new Canvas(photoCrop);
					Paint paint = new Paint();
					Rect rect = new Rect(0, 0, photoCrop.getWidth(),
							photoCrop.getHeight());
					RectF rectF = new RectF(rect);
					paint.setColor(Color.WHITE);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
					canvas.drawRect(rectF, paint);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					photoCrop.compress(Bitmap.CompressFormat.JPEG, quality,
							baos);

					UnityPlayer.UnitySendMessage("UploadHeadBackObject",
							"ImageSelectBack",
							Base64.encodeToString(baos.toByteArray(), 0));
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage("UploadHeadBackObject",
							"ImageSelectBack", "ImageSelectBackError");
				}
				this.finish();
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);// 打开相册
			}

		} else {
			// 取消当前选择图片
			finish();
		}

	}

	public static void saveImage(Activity activity, byte[] imgData, String dir,
			String fileName) {
		Bitmap imgBitmap = BitmapFactory.decodeByteArray(imgData, 0,
				imgData.length);
		if (imgBitmap == null) {
			UnityPlayer.UnitySendMessage("UploadHeadBackObject",
					"ImageSaveBack", "2");
			return;
		}
		String saveDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + dir;
		File dirFile = new File(saveDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File file = new File(dirFile, fileName + ".jpg");
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);

			imgBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);

			fileOutputStream.flush();
			fileOutputStream.close();

			try {
				String path = file.getAbsolutePath();
				Uri uri = Uri.parse("file://" + path);
				Intent localIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				activity.sendBroadcast(localIntent);
			} catch (Exception exception) {

			}

			UnityPlayer.UnitySendMessage("UploadHeadBackObject",
					"ImageSaveBack", "3");
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("UploadHeadBackObject",
					"ImageSaveBack", "2");
		}

	}
}
