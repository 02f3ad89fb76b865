/*
 * Builds a title bar with a back button, a title and a row of function icons, taking every size,
 * color and image from the shared Theme instance. Functions marked separate take row slots while
 * the row has fewer than mMaxSeparateNum children. The rest collect in mFunctions, which a popup
 * ListView shows when the menu button is tapped. Construction inflates the layout and posts a step
 * that runs after the caller has added functions. If anything overflowed, that step appends the
 * menu button and builds the popup, then centers the title when the row holds at most one child.
 * setFunctions rebuilds the row in place later.
 */
package com.pribevo.titleset.backmenutitle;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribevo.titleset.R;

import java.util.ArrayList;
import java.util.List;

public class BackMenuTitle extends RelativeLayout implements View.OnClickListener {


    private FrameLayout mBackmenu_back;
    private LinearLayout mBackmenu_menu_root;
    private TextView mBackmenu_title;
    private Function mMenu;
    private PopupWindow mMenuList;
    /**
     * Limit on children in the icon row, checked at each addFunction call; once added, the menu
     * button also counts as a child. Changing it affects only later additions.
     */
    private int mMaxSeparateNum = 3;


    private List<Function> mFunctions;
    private ImageView backmenu_back_image;//返回按钮的图片
    /**
     * Icon size for row items and the back image, read when each item is created, so
     * setFunctionImageSizeWhenSeparate affects only items added afterwards.
     */
    private int mImageWidth_s;
    private int mImageHeight_s;
    /**
     * Icon size for popup list rows, read each time the adapter builds a row.
     */
    private int mImageWidth;
    private int mImageHeight;
    private int mFuncTextSize;
    private int mTitleHeight;
    private int mBackmenuBackImage;
    private int mBackmenuMenuImage;


    private void init() {
        mImageWidth_s = Theme.getInstance(getContext()).def_imageWidth_s;
        mImageHeight_s = Theme.getInstance(getContext()).def_imageHeight_s;
        mImageWidth = Theme.getInstance(getContext()).def_imageWidth;
        mImageHeight = Theme.getInstance(getContext()).def_imageHeight;
        mFuncTextSize = Theme.getInstance(getContext()).def_func_text_size;
        mTitleHeight = Theme.getInstance(getContext()).def_title_height;
        mBackmenuBackImage = Theme.getInstance(getContext()).def_back_image;
        mBackmenuMenuImage = Theme.getInstance(getContext()).def_menu_image;




        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below resolve against them.
        inflate(getContext(), R.layout.ts_layout_backmenu, this);


        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTitleHeight);
        setLayoutParams(layoutParams);
        setBackgroundColor(Theme.getInstance(getContext()).def_bg_color);
        mBackmenu_back = (FrameLayout) findViewById(R.id.backmenu_back);
        backmenu_back_image = (ImageView) findViewById(R.id.backmenu_back_image);//返回按钮的图标
        FrameLayout.LayoutParams backImageParams = new FrameLayout.LayoutParams(mImageWidth_s, mImageHeight_s);


        backImageParams.gravity = Gravity.CENTER;
        backmenu_back_image.setLayoutParams(backImageParams);
        backmenu_back_image.setImageResource(mBackmenuBackImage);
        mBackmenu_title = (TextView) findViewById(R.id.backmenu_title);
        mBackmenu_title.setTextColor(Theme.getInstance(getContext()).def_text_color);
        mBackmenu_menu_root = (LinearLayout) findViewById(R.id.backmenu_menu_root);
        mBackmenu_back.setOnClickListener(this);
        // Posted so that functions added after construction are seen. If some functions overflowed,
        // the menu button is added unless one exists yet, and the popup list is built.
        post(new Runnable() {
            @Override
            public void run() {
                // mFunctions is non-null once any function has gone to the overflow list.
                if (mFunctions != null) {
                    if (mMenu == null) {
                        mMenu = new Menu().showSeparate();
                        addMenuItem(mMenu, mBackmenu_menu_root.getChildCount());
                    }
                    //把其余的功能按钮放入弹出菜单
                    initMenu();
                }

                // With at most one child the row carries no more than a single icon, so the title
                // is centered; otherwise the layout's own gravity stays.
                if (mBackmenu_menu_root.getChildCount() <= 1) {
                    mBackmenu_title.setGravity(Gravity.CENTER);
                }

                // The title is made visible only once its gravity is settled.
                mBackmenu_title.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * The adapter is given the outer mFunctions list object itself, so it reads whatever that list
     * holds when rows are built. The popup is focusable so it can receive key input.
     */
    private void initMenu() {
        ListView listView = new ListView(getContext());
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        MenuListAdapter menuListAdapter = new MenuListAdapter(getContext(), mFunctions);
        listView.setAdapter(menuListAdapter);
        // Width comes from a dimension resource; height wraps the list content.
        mMenuList = new PopupWindow(getResources().getDimensionPixelSize(R.dimen.ts_def_menulist_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuList.setBackgroundDrawable(new ColorDrawable(Theme.getInstance(getContext()).def_func_bg_color));
        mMenuList.setContentView(listView);
        mMenuList.setFocusable(true);
    }


    public BackMenuTitle(Context context) {
        super(context);
        init();
    }

    public BackMenuTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackMenuTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void addFunction(Function function) {
        // Example with the default limit of 3: four separate functions A to D fill child slots 0,
        // 1 and 2 with A, B and C, while D finds three children and goes to mFunctions. Functions
        // without the separate flag always go to the list.
        if (function.isShowSeparate() && mBackmenu_menu_root.getChildCount() < mMaxSeparateNum) {
            addMenuItem(function, mBackmenu_menu_root.getChildCount());
        } else {
            if (mFunctions == null) {
                mFunctions = new ArrayList<>();
            }
            mFunctions.add(function);
        }
    }

    public View getBackButton() {
        return mBackmenu_back;
    }


    @Override
    public void onClick(View v) {
        // The listener runs first and a Back key press is injected afterwards, so the listener
        // cannot stop the default back handling. Instrumentation's synchronous key methods refuse
        // the main thread, hence the worker thread.
        if (v.getId() == R.id.backmenu_back) {
            if (mOnBackClickListener != null) {
                mOnBackClickListener.onBackClick();
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }
            }).start();
        }
    }

    /**
     * Clears the bar, the menu button and the popup list's functions before re-adding. The menu
     * button comes back here only when a menu listener has been set.
     */
    public void setFunctions(List<Function> functions) {
        // mMenu is reset along with the views, so showSlidingMenu below can add a fresh menu
        // button.
        mBackmenu_menu_root.removeAllViews();
        mMenu = null;
        if (mFunctions != null) {
            // Clearing rather than replacing keeps the list object that an already built popup
            // adapter references.
            mFunctions.clear();
        }
        if (functions != null) {
            for (Function function : functions) {
                addFunction(function);
            }
        }
        // If no popup was built during construction, mMenuList stays null, so the re-added menu
        // button hands taps to this listener instead.
        if (mOnMenuClickListener != null) {
            showSlidingMenu(mOnMenuClickListener);
        }
        // Unlike the posted step, this also resets gravity to LEFT when the row holds two or more
        // children.
        if (mBackmenu_menu_root.getChildCount() <= 1) {
            mBackmenu_title.setGravity(Gravity.CENTER);
        } else {
            mBackmenu_title.setGravity(Gravity.LEFT);
        }

    }

    private OnBackClickListener mOnBackClickListener;

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
    }

    public void setMaxSeparateNum(int maxSeparateNum) {
        mMaxSeparateNum = maxSeparateNum;
    }

    public void setTitle(CharSequence title) {
        if (title != null) {
            mBackmenu_title.setText(title);
        }
    }

    /**
     * false uses INVISIBLE, so the back button keeps its space and the title does not shift.
     */
    public void setBackButtonVisibility(boolean visibility) {
        if (visibility) {
            mBackmenu_back.setVisibility(View.VISIBLE);
        } else {
            mBackmenu_back.setVisibility(View.INVISIBLE);
        }
    }

    private OnMenuClickListener mOnMenuClickListener;

    /**
     * The button goes after the existing icons, at the current child count; a later call only
     * replaces the listener.
     */
    public void showSlidingMenu(@NonNull OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
        if (mMenu == null) {
            mMenu = new Menu().showSeparate();
            addMenuItem(mMenu, mBackmenu_menu_root.getChildCount());
        }
    }

    /**
     * Row items hide their text and take the separate icon size and text size that are current at
     * this call. initFunction runs before insertion so the function can set its drawables and text
     * first. Taps pass the tapped FunctionItem back to its own Function.
     */
    private void addMenuItem(final Function function, int index) {
        FunctionItem functionItem = new FunctionItem(getContext());
        functionItem.getFunctionTextView().setVisibility(View.GONE);
        functionItem.setFunctionImageSize(mImageWidth_s, mImageHeight_s);
        functionItem.setFunctionTextSize(mFuncTextSize);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        functionItem.setLayoutParams(layoutParams);
        function.initFunction(functionItem);
        mBackmenu_menu_root.addView(functionItem, index);
        functionItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                function.onClick((FunctionItem) v);
            }
        });

    }

    private void addMenuItem(Function function) {
        addMenuItem(function, 0);
    }

    public void setFunctionImageSizeWhenSeparate(int width, int height) {
        mImageWidth_s = width;
        mImageHeight_s = height;
    }

    public void setFunctionTextSize(int size) {
        mFuncTextSize = size;
    }

    public void setFunctionImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }


    /**
     * Menu button: shows the popup when one was built, otherwise hands the tap to the menu
     * listener; with neither, the tap does nothing.
     */
    private class Menu extends Function {
        @Override
        public void initFunction(FunctionItem functionItem) {
            // The same image serves both checked states, so checking never changes its look.
            functionItem.setFunctionDrawableRes(mBackmenuMenuImage, mBackmenuMenuImage);
        }

        @Override
        public void onClick(FunctionItem functionItem) {
            if (mMenuList != null) {
                mMenuList.showAsDropDown(BackMenuTitle.this, 1000, 0);
            } else if (mOnMenuClickListener != null) {
                mOnMenuClickListener.onMenuClick();
            }
        }
    }


    /**
     * Holds the same list object as the outer mFunctions, not a copy; getCount treats null as
     * empty.
     */
    private class MenuListAdapter extends BaseAdapter {
        private Context mContext;
        private List<Function> mFunctions;


        public MenuListAdapter(Context context, List<Function> functions) {
            mContext = context;
            mFunctions = functions;
        }

        @Override
        public int getCount() {
            return mFunctions == null ? 0 : mFunctions.size();
        }

        @Override
        public Object getItem(int position) {
            return mFunctions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call builds a new item, lets its Function configure it, hides the text layer
            // and applies the list icon size.
            final FunctionItem functionItem = new FunctionItem(mContext);
            mFunctions.get(position).initFunction(functionItem);
            functionItem.invisibleTextLayer();
            functionItem.setFunctionImageSize(mImageWidth, mImageHeight);
            functionItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The function is looked up by position at click time and receives this row's
                    // item.
                    mFunctions.get(position).onClick(functionItem);
                }
            });
            functionItem.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.ts_bm_itemlist_padding),
                    0, getResources().getDimensionPixelOffset(R.dimen.ts_bm_itemlist_padding));
            return functionItem;
        }
    }

    public interface OnMenuClickListener {
        public void onMenuClick();
    }

    public interface OnBackClickListener {
        public void onBackClick();
    }
}
