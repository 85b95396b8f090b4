/*
 * A full-screen image viewer that pages through a list of image URLs, starts at a given index,
 * shows an "n/total" counter and can download the current image. onCreate sets full-screen and
 * no-title before the content view, then init builds the pager. mPhotoPosition follows the visible
 * page, so the download button saves that image. Tapping the pager or an image closes the dialog,
 * and every dismissal clears the shared UConfigs.isClick flag.
 */
package com.solnevio.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import uk.co.senab.photoview.PhotoView;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PhotoShowDialog extends Dialog {

	private ViewPager vp;
	private Context mContext;
	private TextView tv;
	private List<String> mPhotoLists;
	private int mPosition;
	/**
	 * Index of the page on screen; it is set from the pager once the start page is applied and
	 * again on each page change, and the download reads it.
	 */
	private int mPhotoPosition;
	private ImageView download;

	public PhotoShowDialog(@NonNull Context context) {
		super(context);
		mContext = context;
	}

	public PhotoShowDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	public PhotoShowDialog(@NonNull Context context, List<String> photoList, int postion) {
		// This is the constructor that supplies mPhotoLists and the start index that init relies
		// on.
		this(context, ResourceUtils.getStyleId(PJSDK.getContext(), "Pic_Dialog"));
		mPhotoLists = photoList;
		mPosition = postion;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, which is why the content view is
		// set only after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtils.getLayoutId(mContext, "photo_dialog"));
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// 系统栏重新出现时再次进入沉浸式全屏
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// IMMERSIVE_STICKY makes bars that are swiped in hide again by themselves, and the
				// layout flags keep the content from resizing when the bars come and go.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		});
		vp = (ViewPager) findViewById(ResourceUtils.getId(mContext, "vp"));
		tv = (TextView) findViewById(ResourceUtils.getId(mContext, "tv"));
		download = (ImageView) findViewById(ResourceUtils.getId(mContext, "download"));
		vp.setAdapter(new VpAdapter());
		vp.setCurrentItem(mPosition);
		// Read back from the pager rather than taken from mPosition because ViewPager clamps an
		// out-of-range start index; for example, 5 photos and position 2 give item 2 and the text
		// "3/5".
		mPhotoPosition = vp.getCurrentItem();
		tv.setText((vp.getCurrentItem() + 1) + "/" + mPhotoLists.size());
		// INVISIBLE rather than GONE hides the counter for a single photo but keeps its space in
		// the layout.
		tv.setVisibility(mPhotoLists.size() == 1 ? View.INVISIBLE : View.VISIBLE);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mPhotoPosition = position;
				tv.setText((position + 1) + "/" + mPhotoLists.size());
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		download.setOnClickListener(mDownloadListener);
		vp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	View.OnClickListener mDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The download runs on a new thread because it opens a network connection.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Looper.prepare gives this worker thread a Looper before the toast call, and
					// Looper.loop at the end then runs that thread's message queue.
					Looper.prepare();
					Utils.showToast("开始下载");
					// Read when the thread runs, so it picks the page showing at that moment.
					String photoUrl = mPhotoLists.get(mPhotoPosition);
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(photoUrl).openConnection();
						connection.setRequestMethod("GET");
						connection.setReadTimeout(5000);
						connection.setDoInput(true);
						// Only a 200 response is decoded and saved; other codes are just logged,
						// and IOExceptions, such as a read that gets no data for 5000 ms, are
						// printed.
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = connection.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							Utils.saveImageToGallery(mContext, bitmap);
							is.close();
						} else {
							Log.e("solnevio", "服务器发生错误");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					Looper.loop();
				}
			}).start();
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every close path (a pager tap, an image tap or a caller's dismiss), so the
		// shared flag is reset whichever way the viewer closes.
		UConfigs.isClick = false;
	}

	class VpAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPhotoLists.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View inflate = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "item"), null);
			PhotoView ImgView = (PhotoView) inflate.findViewById(ResourceUtils.getId(mContext, "item_photo"));
			String url = mPhotoLists.get(position);
			// Any URL containing ".gif" anywhere, including in a query string, takes the animated
			// branch; all others load as a still bitmap.
			if (url.contains(".gif")) {
				Glide.with(mContext)
						.load(url)
						.asGif()
						.placeholder(ResourceUtils.getDrawableId(mContext, "loading"))
						.error(ResourceUtils.getDrawableId(mContext, "zanwutupian"))
						.crossFade()
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.into(ImgView);

			} else {
				Glide.with(mContext)
						.load(url)
						.asBitmap()
						.placeholder(ResourceUtils.getDrawableId(mContext, "loading"))
						.error(ResourceUtils.getDrawableId(mContext, "zanwutupian"))
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.into(ImgView);
			}
			// Each page's image closes the viewer when tapped, just like the pager's own listener.
			ImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// The inflated page itself serves as the key object, which is why isViewFromObject
			// compares by identity and destroyItem removes that same view.
			container.addView(inflate);
			return inflate;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
