/*
 * Shows a list of image URLs as swipeable full-screen pages with an "n / total" indicator.
 * onCreate reads the URL list and the start index from the intent, installs ImagePagerAdapter,
 * then moves the pager to the start page. Both the page-change listener and the direct call at the
 * end go through showIndicator, so the text stays in step with the pager. The adapter builds each
 * page on demand, starts an asynchronous load through the shared ImageLoader, and hides that
 * page's loading view when the load completes or fails.
 */
package com.example.imagedemo;

import java.util.List;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renlerex.app.projectq.R;

/**
 * 左右翻看图片：extra "image_urls" 为图片地址，"image_index" 为先显示的一张
 */
public class ImagePagerActivity extends FragmentActivity {
	private ViewPager mPager;
	private TextView mIndicator;
	private List<String> mUrls;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		mUrls = (List<String>) getIntent().getSerializableExtra("image_urls");
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		mPager.setCurrentItem(index);
		// Called directly after setCurrentItem so the indicator shows the start position as soon
		// as the screen opens.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		// Positions are zero-based, so one is added: position 2 with 5 URLs passes 3 and 5 to the
		// format string.
		mIndicator.setText(getString(R.string.viewpager_indicator, position + 1, mUrls.size()));
	}

	/**
	 * Each page is a plain inflated view that also serves as the page's key object.
	 * isViewFromObject compares it by identity, and destroyItem removes it.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// page is final because both listener callbacks below reach back into it to hide its
			// loading view.
			final View page = View.inflate(ImagePagerActivity.this, R.layout.image_detail_fragment, null);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(mUrls.get(position), image, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					page.findViewById(R.id.loading).setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					page.findViewById(R.id.loading).setVisibility(View.GONE);
				}
			});
			// The pager expects instantiateItem to add the view to the container itself before
			// returning it.
			container.addView(page);
			return page;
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
