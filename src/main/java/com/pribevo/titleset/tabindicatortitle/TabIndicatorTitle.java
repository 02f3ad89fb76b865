/*
 * Builds a scrollable tab strip whose text items follow either a ViewPager's page titles or a
 * plain title list, with an indicator bar that slides and resizes under the selected item.
 * setViewPager or setTitleList creates one TextView per title; updateView then sizes the items
 * and, after layout, the indicator. ViewPager callbacks and item clicks move the indicator by
 * scrolling IndicatorContainer by an offset made of the item widths. When a move ends, the strip
 * itself is auto-scrolled after a short delay through an OverScroller placed inside the
 * HorizontalScrollView. mCurrPosition, mScrollViewLeft and mWidth are shared by every positioning
 * step.
 */
package com.pribevo.titleset.tabindicatortitle;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import com.pribevo.titleset.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 一个可以滑动的、带游标、能设置标题滚动类型以及指示条颜色、高度的TableLayout
 * 需要配合ViewPager使用，在ViewPagerAdapter实现了PagerAdapter.getPageTitle(int
 * position)方法后，用setViewPager() 方法传递ViewPager进来即可<p>
 * (不实现就需要手动setTitleList()) <b>你也可以根据<p>
 * {@link #setItemTextColor(int textColor)}<p>
 * {@link #setItemTextSize(int size)} <p>
 * {@link #setTitleAutoScrollType(TitleAutoScrollType titleAutoScrollType)}和其他方法去自定义属性。
 * <p>
 * titleAutoScrollType可以使用 CLOSE（自动滚动关闭） 、 CENTER（滚动到中心，默认） 、
 * BEHIND_BORDER（达到边界才滚动）<p>
 **/
public class TabIndicatorTitle extends LinearLayout implements ItemsContainer.OnScrollListener,
		IndicatorContainer.OnScrollFinishedListener {
	/**
	 * The horizontal scroll view that holds the item row; it reports its scrolls back through
	 * onScroll.
	 */
	private ItemsContainer mItemsContainer;
	private View mIndicator;
	/**
	 * Scrolled with negative x values so its indicator child sits under the selected item, shifted
	 * by the strip's own scroll.
	 */
	private IndicatorContainer mIndicatorContainer;
	/**
	 * 默认字体颜色
	 */
	private int default_textColor = Theme.getInstance(getContext()).def_text_color;
	/**
	 * 默认游标颜色
	 */
	private int default_indicatorColor = Theme.getInstance(getContext()).def_indicator_color;
	/**
	 * 字体尺寸默认大小
	 */
	private int default_textSize = 16;
	/**
	 * Set by reflection in initView as the scroll view's scroller, so smoothScrollBy can choose
	 * the duration; it stays null if the field lookup fails, and then smooth scrolls do nothing.
	 */
	private OverScroller mOverScroller;
	/**
	 * Visible width of this view, updated in onSizeChanged; the centring and border checks measure
	 * against it.
	 */
	private int mWidth;
	/**
	 * Last horizontal scroll offset of the strip, used to turn an item's left edge into a position
	 * inside the visible area.
	 */
	private int mScrollViewLeft;

	private PagerAdapter mAdapter;
	private ViewPager mViewPager;
	private LinearLayout mItemContainer;
	private OnTitleClickListener mOnTitleClickListener;
	private InternalOnPageChangeListener mOnPageChangeListener = new InternalOnPageChangeListener();
	private ArrayList<String> mTitleList;
	/**
	 * Index of the selected item; click handlers, page callbacks and the indicator sizing all read
	 * it.
	 */
	private int mCurrPosition;
	private int mScrollDuration = 800;// 选取动画时间，默认800
	private TitleAutoScrollType mTitleAutoScrollType = TitleAutoScrollType.CENTER;
	private Drawable mRippleBackground;
	private int mIndicatorHeight = Theme.getInstance(getContext()).def_indicator_height;// 指示条高度
	private boolean mIsSameColor = true;// 切换时选中的为mIndicatorColer
	private boolean smoothScroll;
	/**
	 * FIXED_SPACING pads each item by mFixedSpacing / 2 on both sides; FIXED_WIDTH gives every
	 * item mFixedWidth.
	 */
	private IndicatorMode mIndicatorMode = IndicatorMode.FIXED_SPACING;// 默认为间距法
	/**
	 * 宽度方法指示条尺寸
	 */
	private int mFixedWidth = this.getResources().getDimensionPixelOffset(R.dimen.ts_def_fixedwidth);
	/**
	 * 间距法指示条尺寸
	 */
	private int mFixedSpacing = this.getResources().getDimensionPixelOffset(R.dimen.ts_def_fixedspacing);

	/**
	 * Field initializers run after the super constructor, so getContext() is already usable by the
	 * Theme lookups above.
	 */
	public TabIndicatorTitle(Context context) {
		super(context);
		initView();
	}

	public TabIndicatorTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 该构造方法在API11及以上才有
	 **/
	@TargetApi(11)
	public TabIndicatorTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stored so later centring works with the real width rather than 0.
		mWidth = w;
	}

	/**
	 * 更新标题栏
	 **/
	public void updateView() {
		// Item sizes change right away; the indicator width is measured from item widths, so it
		// waits for the posted run after the next layout.
		setItemsSize();
		post(new Runnable() {

			@Override
			public void run() {
				setIndicatorSize();
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	/**
	 * 如果你改变了Adapter的数据该方法将更新
	 **/
	public void notifyDataSetChanged() {
		// Rebuilds all items through setViewPager, which also resets the selection to 0.
		if (mViewPager != null && mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().notifyDataSetChanged();
			setViewPager(mViewPager);
		}
	}

	/**
	 * Called by ItemsContainer on each strip scroll, keeping the indicator under the selected item
	 * as the strip moves.
	 */
	public void onScroll(int l, int t, int oldl, int oldt) {
		syncIndicator();
		mScrollViewLeft = l;
	}

	/**
	 * 当指示条滑到了该移动的位置，本方法将被执行
	 */
	public void onScrollFinished() {
		// The 100 ms delay lets the last scroll settle before the strip is moved to show the
		// selected item.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				autoScroll(true);
			}
		}, 100);
	}

	/**
	 * 设置指示条颜色
	 **/
	public void setIndicatorColor(int color) {
		default_indicatorColor = color;
		// The selected item's text colour is not changed here; it picks up the new colour on its
		// next recolouring.
		mIndicator.setBackgroundColor(color);
	}

	public void setIndicatorHeight(int height) {
		mIndicatorHeight = height;
		ViewGroup.LayoutParams layoutParams = mIndicator.getLayoutParams();
		// Only the height is changed; the width is still set by setIndicatorSize.
		layoutParams.height = mIndicatorHeight;
		mIndicator.setLayoutParams(layoutParams);
	}

	/**
	 * 设置指示条类型
	 * 
	 * @param indicatorMode
	 *            可以FIXED_WIDTH 、 FIXED_SPACING 当指示条为FIXED_WIDTH时是宽度法，当为
	 *            FIXED_SPACING时是间距法
	 * @param width
	 *            指示条具体尺寸
	 **/
	public void setIndicatorMode(IndicatorMode indicatorMode, int width) {
		// Only the stored size changes; items are resized on the next updateView.
		mIndicatorMode = indicatorMode;
		switch (indicatorMode) {
		case FIXED_SPACING:
			mFixedSpacing = width;
			break;
		case FIXED_WIDTH:
			mFixedWidth = width;
			break;
		default:
			break;
		}
	}

	/**
	 * 设置点击指标项的监听器
	 */
	public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
		mOnTitleClickListener = onTitleClickListener;
	}

	public void setItemBackground(Drawable background) {
	}

	/**
	 * 设置默认位置，该方法很少用
	 * 
	 * @param position
	 * @param viewPagerSmoothScroll
	 *            true, 需要滚动到该位置 <br>
	 *            false,直接到该位置
	 * @param titleSmoothScroll
	 *            是否需要动画移动
	 */
	public void setPosition(int position, boolean viewPagerSmoothScroll, boolean titleSmoothScroll) {

		if (mViewPager != null) {
			mViewPager.setCurrentItem(position, viewPagerSmoothScroll);
		}
		// Set before the posted run, which reads it after layout so widths are known.
		mCurrPosition = position;
		post(new Runnable() {

			public void run() {
				changeTextColor(mCurrPosition);
				indicatorScrollToPosition(mCurrPosition);
				autoScroll(titleSmoothScroll);
				setIndicatorSize();
			}
		});
	}

	/**
	 * 等同于 setPosition(position, false, titleSmoothScroll);<br>
	 * 推荐使用
	 **/
	public void setPosition(int position, boolean titleSmoothScroll) {
		setPosition(position, false, titleSmoothScroll);
	}

	/**
	 * 设置滚动时间
	 * 
	 * @see #setPosition(int position, boolean titleSmoothScroll)
	 **/
	public void setScrollDuration(int scrollDuration) {
		this.mScrollDuration = scrollDuration;
	}

	/**
	 * 设置文本颜色
	 **/
	public void setItemTextColor(int textColor) {
		this.default_textColor = textColor;

		// The selected item takes the indicator colour when mIsSameColor is set; every other item
		// takes the new text colour.
		for (int i = 0; i < mItemContainer.getChildCount(); i++) {
			TextView textView = getItemAtPosition(i);
			if (i == mCurrPosition && mIsSameColor) {
				textView.setTextColor(default_indicatorColor);
			} else {
				textView.setTextColor(default_textColor);
			}
		}
	}
	/*	
	 * mIsSameColor确身是否启用文本选中时的颜色为默认的下标颜色的功能
	 * */
	public void setTextColorSameWithIndicatorColor(boolean isTcSameWithIc) {
		mIsSameColor = isTcSameWithIc;

		for (int i = 0; i < mItemContainer.getChildCount(); i++) {
			TextView textView = getItemAtPosition(i);
			if (i == mCurrPosition && isTcSameWithIc)
				textView.setTextColor(default_indicatorColor);
			else
				textView.setTextColor(default_textColor);
		}
	}

	/**
	 * 设置字体尺寸
	 **/
	public void setItemTextSize(int size) {
		this.default_textSize = size;
		for (int i = 0; i < mItemContainer.getChildCount(); i++) {
			getItemAtPosition(i).setTextSize(size);
		}
	}

	public void setTitleAutoScrollType(TitleAutoScrollType titleAutoScrollType) {
		this.mTitleAutoScrollType = titleAutoScrollType;
	}

	/**
	 * 设置链表或者数组作为指标内容 （两种方式选其一, 不实现PagerAdapter.getPageTitle(int
	 * position)方法的话就一定要使用此方法） 只要你设置了setViewPager()该方法将无效
	 */
	public void setTitleList(ArrayList<String> list) {
		// Ignored once a ViewPager is attached, since titles then come from its adapter.
		if (mViewPager == null) {
			mTitleList = list;
			initItemsForList(mTitleList.size());
			updateView();
		}
	}

	public void setTitleList(String[] titles) {
		// Copies the array into a new list and reuses the list overload.
		mTitleList = new ArrayList<String>();
		Collections.addAll(mTitleList, titles);
		setTitleList(mTitleList);
	}

	/**
	 * 设置ViewPager以与TableLayout联动
	 **/
	public void setViewPager(ViewPager viewPager) {
		// An adapter is required because both the item count and the titles are read from it;
		// without one a RuntimeException is thrown.
		if (viewPager.getAdapter() != null) {
			mAdapter = viewPager.getAdapter();
			mViewPager = viewPager;
			// Selection restarts at the first page whenever the pager is set or reset.
			mCurrPosition = 0;
			initItemsForViewPager(mAdapter.getCount());

			updateView();
		} else {
			throw new RuntimeException("the ViewPager you set must had an mAdapter");
		}
	}

	/**
	 * 设置ViewPager点击指标项是否平滑移动过去，默认false
	 */
	public void setViewPagerSmoothScroll(boolean smoothScroll) {
		this.smoothScroll = smoothScroll;
	}

	private void autoScroll(boolean smooth) {
		// A running strip animation is not interrupted; CLOSE matches neither branch, so no
		// auto-scroll happens.
		if (mOverScroller == null || mOverScroller.isFinished()) {
			if (mTitleAutoScrollType == TitleAutoScrollType.CENTER) {
				setCurrPosition2Center(smooth);
			} else if (mTitleAutoScrollType == TitleAutoScrollType.BEHIND_BORDER) {
				setCurrPositionInside(smooth);
			}
		}
	}

	private void changeTextColor(int position) {
		for (int i = 0; i < mItemContainer.getChildCount(); i++) {
			TextView textView = getItemAtPosition(i);
			// Stops at the first missing child instead of failing.
			if (textView == null) {
				break;
			}
			if (i == position && mIsSameColor) {
				textView.setTextColor(default_indicatorColor);
			} else {
				textView.setTextColor(default_textColor);
			}
		}
	}

	private TextView getItemAtPosition(int position) {
		return ((TextView) mItemContainer.getChildAt(position));
	}

	private LayoutParams getItemsLayoutParams() {
		LayoutParams layoutParams = null;

		switch (mIndicatorMode) {
		case FIXED_SPACING:
			// Width wraps the text; the gap between items comes from the padding set in
			// setItemsSize.
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			break;
		case FIXED_WIDTH:
			layoutParams = new LayoutParams(mFixedWidth, LayoutParams.MATCH_PARENT);
			break;
		default:
			break;
		}
		return layoutParams;
	}

	/**
	 * Negative scroll moves the indicator right. Example: widths 100 and 120, position 2, strip
	 * scrolled 30 → scrollTo(30 - 220 = -190), placing it 190 px in, under item 2's left edge of
	 * 220 minus the 30 scrolled away.
	 */
	private void indicatorScrollToPosition(int position) {
		int sumWidth = 0;
		for (int i = 0; i < position; i++) {
			sumWidth += getItemAtPosition(i).getWidth();
		}
		mIndicatorContainer.scrollTo(mItemsContainer.getScrollX() - sumWidth, 0);
	}

	private void initItemsForViewPager(int count) {
		mItemContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(default_textSize);
			textView.setClickable(true);
			textView.setText(mAdapter.getPageTitle(i));
			if (i == mCurrPosition) {
				textView.setTextColor(default_indicatorColor);
			} else {
				textView.setTextColor(default_textColor);
			}
			textView.setOnClickListener(new ItemOnClickListener());
			mItemContainer.addView(textView);
			// The tag stores the index that ItemOnClickListener reads back as the clicked
			// position.
			textView.setTag(i);
			// Called per item, but setListener removes before adding, so the pager keeps a single
			// registration.
			setListener();
		}

	}

	private void initItemsForList(int count) {
		mItemContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			TextView textView = new TextView(getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(default_textSize);
			textView.setClickable(true);
			textView.setText(mTitleList.get(i));
			if (i == mCurrPosition) {
				textView.setTextColor(default_indicatorColor);
			} else {
				textView.setTextColor(default_textColor);
			}
			textView.setOnClickListener(new ItemOnClickListener());
			mItemContainer.addView(textView);
			textView.setTag(i);
			setListener();
		}
	}

	@SuppressWarnings("deprecation")
	private void setRippleBackground(Context context, View... views) {
		for (View view : views) {
			// Each view gets its own copy from the constant state, so the views do not share
			// drawable state.
			view.setBackgroundDrawable(mRippleBackground != null ? mRippleBackground.getConstantState().newDrawable() : null);
		}
	}

	private void initView() {
		inflate(getContext(), R.layout.ts_layout_tabindicator, this);

		mItemsContainer = (ItemsContainer) findViewById(R.id.tabindicator_horizontalscrollview);
		// HorizontalScrollView's own scroll animation runs on its private mScroller; replacing it
		// lets smoothScrollBy pick the duration.
		try {
			// 替换HorizontalScrollView内部的滚动器，以便控制平滑滚动
			Field scrollerField = HorizontalScrollView.class.getDeclaredField("mScroller");
			mOverScroller = new OverScroller(getContext());
			scrollerField.setAccessible(true);
			scrollerField.set(mItemsContainer, mOverScroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// Overscroll glow and fading edges are turned off so the strip shows no edge effects.
		mItemsContainer.setOverScrollMode(OVER_SCROLL_NEVER);
		mItemsContainer.setFadingEdgeLength(0);
		mItemsContainer.setOnScrollListener(this);
		mIndicator = findViewById(R.id.tabindicator_indicator);
		mIndicator.setBackgroundColor(default_indicatorColor);
		mIndicatorContainer = (IndicatorContainer) findViewById(R.id.tabindicator_indicator_containner);
		mIndicatorContainer.setOnScrollFinishedListener(this);
		mItemContainer = (LinearLayout) findViewById(R.id.tabindicator_item_container);

		// Reads the theme's selectableItemBackground so items can get the platform's touch
		// feedback.
		int[] attrs = new int[] { R.attr.selectableItemBackground };
		TypedArray a = getContext().obtainStyledAttributes(attrs);
		mRippleBackground = a.getDrawable(0);
		a.recycle();
	}

	private void setCurrPosition2Center(boolean smooth) {
		TextView itemAtPosition;
		if ((itemAtPosition = getItemAtPosition(mCurrPosition)) != null) {
			// left is the item's x inside the visible area.
			int left = itemAtPosition.getLeft() - mScrollViewLeft;
			if (smooth) {
				// Moves the item's centre to the middle. Example: mWidth 400, item left 500,
				// mScrollViewLeft 100, width 80 → left 400, dx = 400 - 200 + 40 = 240, so the
				// centre goes from 440 to 200.
				smoothScrollBy(left - mWidth / 2 + itemAtPosition.getWidth() / 2, 0, mScrollDuration);
			} else {
				mItemsContainer.scrollBy(left - mWidth / 2 + itemAtPosition.getWidth() / 2, 0);
			}
		}
	}

	private void setCurrPositionInside(boolean smooth) {
		TextView itemAtPosition;
		if ((itemAtPosition = getItemAtPosition(mCurrPosition)) != null) {
			int left = itemAtPosition.getLeft() - mScrollViewLeft;
			// Item cut off on the left: scroll back by that amount so its left edge meets the
			// border.
			if (left < 0) {
				smoothScrollBy(left, 0, mScrollDuration);
			} else if (getItemAtPosition(mCurrPosition).getWidth() + left > mWidth) {
				// Item sticks out on the right: scroll by the overflow. Example: left 350, width
				// 80, mWidth 400 → dx 30.
				smoothScrollBy(getItemAtPosition(mCurrPosition).getWidth() + left - mWidth, 0, mScrollDuration);
			}
		}
	}

	/**
	 * The indicator width moves linearly from the current item's width toward its neighbour's as
	 * the indicator leaves the current item. Example: current 100, next 140, moved 50 → fraction = 0.5,
	 * width 120. At the first or last item fraction stays 0, so the width equals the current item's
	 * width.
	 */
	private void setIndicatorSize() {
		TextView start;
		int width = 0;
		float fraction = 0;

		if ((start = getItemAtPosition(mCurrPosition)) != null) {
			int currX = Math.abs(mIndicatorContainer.getScrollX());
			int originX = Math.abs(start.getLeft() - mScrollViewLeft);
			int originWidth = start.getWidth();

			// The indicator is left of the selected item, so it heads for the previous item.
			// Example: previous 80, current 100, moved 40 → fraction 0.5, width 100 - 20 * 0.5 =
			// 90.
			if (currX < originX) {
				if (mCurrPosition > 0) {
					width = getItemAtPosition(mCurrPosition - 1).getWidth();
					fraction = ((float) (originX - currX)) / getItemAtPosition(mCurrPosition - 1).getWidth();
				}
			} else {
				if (mCurrPosition < mItemContainer.getChildCount() - 1) {
					width = getItemAtPosition(mCurrPosition + 1).getWidth();
					fraction = ((float) (currX - originX)) / originWidth;
				}
			}
			int dWidth = width - originWidth;

			ViewGroup.LayoutParams layoutParams = mIndicator.getLayoutParams();
			// With width left at 0 (first or last item), fraction is 0 and the result is the
			// selected item's width.
			layoutParams.width = (int) (originWidth + dWidth * fraction);
			layoutParams.height = mIndicatorHeight;
			mIndicator.setLayoutParams(layoutParams);
		}
	}

	private void setItemsSize() {
		for (int i = 0; i < mItemContainer.getChildCount(); i++) {
			TextView textView = getItemAtPosition(i);
			ViewGroup.LayoutParams itemsLayoutParams = getItemsLayoutParams();
			if (itemsLayoutParams != null) {
				textView.setLayoutParams(itemsLayoutParams);
			}
			if (mIndicatorMode == IndicatorMode.FIXED_SPACING) {
				// Half the spacing on each side gives a gap of mFixedSpacing between neighbouring
				// texts.
				textView.setPadding(mFixedSpacing / 2, 0, mFixedSpacing / 2, 0);
			}
		}
	}

	private void setListener() {
		// Only registers when the pager has pages; removing first avoids adding the same listener
		// twice.
		if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() != 0) {
			mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
			mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		}
	}

	private void smoothScrollBy(int dx, int dy, int duration) {
		if (mOverScroller != null) {
			// Starts from the strip's current scroll; invalidate makes the scroll view step the
			// OverScroller while it draws.
			mOverScroller.startScroll(mItemsContainer.getScrollX(), mItemsContainer.getScrollY(), dx, dy, duration);
			mItemsContainer.invalidate();
		}
	}

	/**
	 * Same offset as indicatorScrollToPosition, rerun on each strip scroll so the indicator moves
	 * with the items.
	 */
	private void syncIndicator() {
		int sumWidth = 0;
		for (int i = 0; i < mCurrPosition; i++) {
			sumWidth += getItemAtPosition(i).getWidth();
		}
		mIndicatorContainer.scrollTo(mItemsContainer.getScrollX() - sumWidth, 0);
	}

	/**
	 * 点击下标时的外部调用接口，可以继承该接口，以此来达到回调的目的
	 */
	public interface OnTitleClickListener {
		/**
		 * 该方法在点击下标样式页时回被调用
		 * 
		 * @param oldPosition
		 *            点击前当前页面的位置
		 * @param newPosition
		 *            被点击下标对应的页面
		 */
		void onTitleClick(int oldPosition, int newPosition);
	}

	private class ItemOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Index taken from the tag set when the items were built.
			int position = (Integer) v.getTag();
			if (mOnTitleClickListener != null) {
				// The listener gets the old position before mCurrPosition is overwritten.
				mOnTitleClickListener.onTitleClick(mCurrPosition, position);
			}
			mCurrPosition = position;
			if (mViewPager != null) {
				// With a pager, its page callbacks recolour the items and move the indicator.
				mViewPager.setCurrentItem(position, smoothScroll);
			} else if (mTitleList != null && mTitleList.size() != 0) {

				// Without a pager, recolouring and indicator movement are done here directly.
				changeTextColor(position);
				indicatorScrollToPosition(position);
				setIndicatorSize();

			}
			// In both cases the strip is auto-scrolled to the clicked item after the delay.
			onScrollFinished();
		}

	}

	private class InternalOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int sumWidth = 0;
			for (int i = 0; i < position; i++) {
				sumWidth += getItemAtPosition(i).getWidth();
			}
			// Adds the part of the current item already passed. Example: widths 100 and 120,
			// position 1, offset 0.5, strip scroll 0 → 100 + 60 = 160, so scrollTo(-160).
			mIndicatorContainer.scrollTo((int) (mItemsContainer.getScrollX() - sumWidth - getItemAtPosition(position).getWidth() * positionOffset), 0);

			// In FIXED_WIDTH mode all items share mFixedWidth, so the width is left unchanged.
			if (mIndicatorMode != IndicatorMode.FIXED_WIDTH) {
				setIndicatorSize();
			}
		}

		public void onPageSelected(int position) {
			changeTextColor(position);
			// The selection is taken from the pager after the recolouring.
			mCurrPosition = mViewPager.getCurrentItem();
		}

		public void onPageScrollStateChanged(int state) {
			// Auto-scroll runs only once the pager is idle; while dragging or settling, any strip
			// animation is stopped so it does not fight the page movement.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				onScrollFinished();
			} else if (mOverScroller != null) {
				mOverScroller.abortAnimation();
			}
		}
	}

	public enum TitleAutoScrollType {
		CLOSE, BEHIND_BORDER, CENTER;
	}

	public enum IndicatorMode {
		FIXED_WIDTH, FIXED_SPACING;
	}

}
