/*
 * Builds a horizontal bottom tab bar from the bottom_labels text array in the layout attributes,
 * inflating one item_tab view per label with the icon at the same position in mDrawableIds. The
 * first tab starts checked. Clicking a tab runs setTabsDisplay to check only that tab, then passes
 * its index to the registered OnTabSelectedListener. Three lists hold each tab's text view, item
 * view and indicator image in the same order, so one position refers to the same tab in all three.
 * setIndicateDisplay shows or hides a tab's indicator image.
 */
package com.renlerex.app.projectq.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlerex.app.projectq.R;
import com.renlerex.app.projectq.common.CommonAPI;
import com.renlerex.app.projectq.excetion.CustomException;

import java.util.ArrayList;
import java.util.List;

public class MyTabWidget extends LinearLayout{
	
	private static final String TAG = "MyTabWidget";
	private CharSequence[] mLabels;
	/**
	 * Icons are matched to labels by position, so label i gets mDrawableIds[i].
	 */
	private int[] mDrawableIds = {R.drawable.label_proq,R.drawable.label_buildpro,
			R.drawable.label_messagebox,R.drawable.label_personalcenter,R.drawable.label_more};
	/**
	 * Filled in step with mViewList and mIndicateImgs inside init, so index i names the same tab
	 * in all three lists.
	 */
	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	private List<View> mViewList = new ArrayList<View>();
	private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();
	private OnTabSelectedListener mTabListener;
	
	public MyTabWidget(Context context) {
		super(context);
		// 代码创建时没有布局给的标签，先是空的标签栏
		mLabels = new CharSequence[0];
		init(context);
	}
	
	public MyTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	@SuppressLint("NewApi") 
	public MyTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget, 
                defStyle, 0);
		mLabels = a.getTextArray(R.styleable.TabWidget_bottom_labels);
		// If the attribute is missing or empty, init is skipped and the bar has no tabs at all.
		// The TypedArray is recycled in both branches.
		if(mLabels != null && mLabels.length > 0){
			a.recycle();
			init(context);
		}else{
			try {
				// The exception is thrown and caught at once, only so that its hint text is
				// printed as a stack trace. The finally block then shows a generic error toast.
				throw new CustomException(context.getResources().getString(R.string.tab_bottom_none_font_hint));
			} catch (CustomException e) {
				e.printStackTrace();
			}finally{
				CommonAPI.getInstance(context).showToast(context, context.getResources().getString(R.string.error));
			}
			a.recycle();
		}
	}
	
	
	private void init(final Context context){
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.index_bottom_bar);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// With WRAP_CONTENT width and weight 1 on every tab, any spare width is split evenly among
		// the tabs.
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		for(int i=0,size = mLabels.length;i<size;i++){
			// The loop index is copied to a final local so each click listener keeps its own tab's
			// position.
			final int index = i;
			View view = inflater.inflate(R.layout.item_tab, null);
			CheckedTextView tv = (CheckedTextView)view.findViewById(R.id.tab_name);
			tv.setCompoundDrawablesWithIntrinsicBounds(null,context.getResources().getDrawable(mDrawableIds[i]), null, null);
			tv.setText(mLabels[i]);
			ImageView indicateimg = (ImageView)view.findViewById(R.id.indicate_img);
			addView(view, params);
			// The tag stores the position, which setTabsDisplay compares against the requested
			// index.
			tv.setTag(index);
			mCheckedList.add(tv);
			mIndicateImgs.add(indicateimg);
			mViewList.add(view);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setTabsDisplay(context, index);
					if(mTabListener != null){
						mTabListener.onTabSelected(index);
					}
				}
			});
			// Only the first tab starts checked. Both branches set the same gray background.
			if(i == 0){
				tv.setChecked(true);
				tv.setTextColor(context.getResources().getColor(R.color.tab_font_color_selected));
				tv.setBackgroundColor(context.getResources().getColor(R.color.gray));
			}else{
				tv.setChecked(false);
				tv.setTextColor(context.getResources().getColor(R.color.tab_font_color_unselected));
				tv.setBackgroundColor(context.getResources().getColor(R.color.gray));
			}
		}
	}
	public void setIndicateDisplay(Context context,int position,boolean showIndicate){
		int size = mIndicateImgs.size();
		// A position at or beyond the number of tabs is ignored.
		if(size>position){
			ImageView img = mIndicateImgs.get(position);
			int visibility = showIndicate?View.VISIBLE:View.GONE;
			img.setVisibility(visibility);
		}
	}
	
	public void setTabsDisplay(Context context,int index) {
		for(int i=0,size = mCheckedList.size();i<size;i++){
			CheckedTextView ctx = mCheckedList.get(i);
			// The cast unboxes the tag, so the comparison is by int value.
			if(((Integer)(ctx.getTag()) == index)){
				CommonAPI.printLog(TAG, mLabels[index] +" is selected...");
				ctx.setChecked(true);
				ctx.setTextColor(context.getResources().getColor(R.color.tab_font_color_selected));
				mViewList.get(i).setBackgroundColor(context.getResources().getColor(R.color.gray));
			}else{
				ctx.setChecked(false);
				ctx.setTextColor(context.getResources().getColor(R.color.tab_font_color_unselected));
				mViewList.get(i).setBackgroundColor(context.getResources().getColor(R.color.gray));
			}
		}
	}
	
	/**
	 * Width is the exact spec size, or 0 when the mode is not EXACTLY, raised to super's measured
	 * width. Height follows the same rule but is raised to the background's intrinsic height. For
	 * example, AT_MOST 500 with a 98px background gives 98, while EXACTLY 120 gives 120.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    int measureWidth = (widthMode == MeasureSpec.EXACTLY) ? widthSize : 0;
	    int measureHeight = (heightMode == MeasureSpec.EXACTLY) ? heightSize : 0;
	    measureWidth = Math.max(getMeasuredWidth(), measureWidth);
	    measureHeight = Math.max(getBackground().getIntrinsicHeight(), measureHeight);
	    setMeasuredDimension(measureWidth, measureHeight);
	}
	
	/**
	 * Only one listener is kept, and each call replaces the previous one. Passing null stops
	 * notifications.
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener){
		mTabListener = listener;
	}
	
	public interface OnTabSelectedListener{
		/**
		 * Receives the zero-based position of the clicked tab.
		 */
		public void onTabSelected(int selected);
	}
}
