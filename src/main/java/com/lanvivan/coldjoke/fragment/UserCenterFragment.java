/*
 * Shows the signed-in user's name and avatar above three swipeable joke lists: jokes the user
 * published, commented on and favorited. Each list has its own JokeManager, adapter and XListView.
 * onCreateView runs initView, setListener and initData in that order, so views and lists exist
 * before listeners and adapters are attached. Selecting a page, by swipe or tab click, restyles
 * the tabs and fills that page from its ACache entry, or from a network fetch when nothing is
 * cached. Refresh and load-more callbacks update the page's adapter and one shared empty-list hint
 * image. onDestroy saves each manager's data under the same cache keys.
 */
package com.lanvivan.coldjoke.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.util.ACache;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.PostJokeActivity;
import com.lanvivan.coldjoke.adapter.JokeBaseAdapter;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.adapter.PublishJokeBaseAdapter;
import com.lanvivan.coldjoke.manager.JokeManager;
import com.lanvivan.coldjoke.manager.RefreshListCallback;
import com.lanvivan.coldjoke.manager.UserManager;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.XListView;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心Fragment
 */

public class UserCenterFragment extends BaseFragment {

    /**
     * Root of the inflated layout. initView looks up every child view through it, so it must be
     * assigned before initView runs.
     */
    private LinearLayout view;// 整个View

    private ImageView left_bt;// 左按钮
    private ImageView right_bt;// 右按钮
    private ImageView left_selected; // 左按钮被点击效果
    private ImageView right_selected;// 右按钮被点击效果
    private TextView title;// 标题
    /**
     * One hint view shared by all three pages. Each callback sets the page's own drawable (no_pub,
     * no_com or no_fav) before showing it, so whichever callback finishes last decides what is
     * shown.
     */
    private ImageView usercenter_no_joke_iv; //无笑话提示View

    private LinearLayout my_publish_ll;// 我的发表条目
    private LinearLayout my_comment_ll;// 我评论的条目
    private LinearLayout my_favorite_ll;// 我收藏的条目

    private ImageView usercenter_usericon_iv; // 用户头像
    private TextView usercenter_username_tv; // 用户名

    private TextView my_publish_num_tv;// 我的发表数量
    private TextView my_comment_num_tv;// 我评论的数量
    private TextView my_favorite_num_tv;// 我收藏的数量

    private TextView my_publish_num_lable_tv;// 我的发表标签
    private TextView my_comment_num_lable_tv;// 我评论的标签
    private TextView my_favorite_num_lable_tv;// 我收藏的标签

    private ViewPager usercenter_user_vp;

    /**
     * Holds the three list views in page order: publish, comment, favorite. That order is what
     * makes pager indexes 0, 1 and 2 match the tab click handlers and the onPageSelected cases.
     */
    private List<XListView> xListViews;// 存放XListView的集合

    /**
     * Filled from each manager's getListShow in initData and handed to the adapters. The callbacks
     * test the sizes of these lists to choose between notifying the adapter and showing the empty
     * hint.
     */
    private ArrayList<JokeModel> my_publish_List; // 我的发表 数据列表
    private ArrayList<JokeModel> my_comment_List; // 我的评论 数据列表
    private ArrayList<JokeModel> my_favorite_List; // 我的收藏 数据列表

    private JokeBaseAdapter my_comment_Adapter;// 我评论的笑话
    private JokeBaseAdapter my_favorite_Adapter; // 我收藏的笑话
    private PublishJokeBaseAdapter my_publish_Adapter; // 我发表的笑话

    private XListView my_publish_lv;// 我的发表列表
    private XListView my_comment_lv; // 我评论的列表
    private XListView my_favorite_lv; // 我收藏的列表

    /**
     * Each manager is bound to one user-jokes endpoint in initData and set to null in onDestroy,
     * so nothing may call into them after destruction.
     */
    private JokeManager my_publish_JokeManager;// 我的发表笑话数据控制类
    private JokeManager my_comment_JokeManager;// 我的评论笑话数据控制类
    private JokeManager my_favorite_JokeManager;// 我的收藏笑话数据控制类

    /**
     * Avatar loading options. The default user icon is shown while loading, on failure and for an
     * empty URI. Images are decoded with integer subsampling and held as RGB_565, which takes 2
     * bytes per pixel instead of 4. They are cached on disk and drawn with corners rounded to a
     * radius of 45 pixels.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()//
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .showStubImage(R.drawable.default_user_icon)// 图片加载过程中显示的图片
            .showImageOnFail(R.drawable.default_user_icon)// 图片加载失败时显示的图片
            .showImageForEmptyUri(R.drawable.default_user_icon)// url为空时显示的图片
            .resetViewBeforeLoading(false)// 图片加载前是否resetView
            .cacheOnDisc(true)// 是否缓存到磁盘
            .bitmapConfig(Bitmap.Config.RGB_565)// 设置最低配置
            .displayer(new RoundedBitmapDisplayer(45))// 设置显示圆角图片
            .build();// 构建完成


    /**
     * The order of the three calls below matters. setListener attaches to the list views and tabs
     * that initView creates, and initData sets adapters on those same list views and styles the
     * tabs, so swapping them would dereference null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 加载用户中心布局
        view = (LinearLayout) inflater.inflate(R.layout.fragment_user_center, null);
        initView(); // 初始化View控件
        setListener(); // 设置点击监听相关
        initData(); // 初始化数据

        return view;// 返回布局
    }

    // ----设置监听相关
    @Override
    public void setListener() {

        // 左按钮 按下和离开时 改变原点图片
        left_bt.setOnTouchListener(new View.OnTouchListener() {

            // Shows the pressed highlight behind the left button on ACTION_DOWN and removes it on
            // ACTION_UP or ACTION_CANCEL. The cancel branch covers gestures taken away mid-press,
            // such as by a parent that intercepts them. Returning false leaves the event
            // unconsumed, so the click listener still fires.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    left_selected.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.title_left_background));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A resource id of 0 clears the background drawable entirely rather than
                    // swapping in another image.
                    left_selected.setBackgroundResource(0);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    left_selected.setBackgroundResource(0);
                }
                return false;
            }

        });
        // 右按钮 按下和离开时 改变原点图片
        right_bt.setOnTouchListener(new View.OnTouchListener() {

            // Same pressed-highlight pattern as the left button, using the right highlight view
            // and the title_right_background attribute.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    right_selected.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.title_right_background));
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

        // 左按钮点击
        left_bt.setOnClickListener(new View.OnClickListener() {

            // Calls toggle on MainActivity's sm field. The cast means this fragment must be hosted
            // by MainActivity, or the click throws a ClassCastException.
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).sm.toggle();
            }
        });

        // 右按钮点击
        right_bt.setOnClickListener(new View.OnClickListener() {

            // Opens PostJokeActivity with an explicit intent and no extras.
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PostJokeActivity.class));
            }
        });
        /**
         * 我的发表Item刷新和更多监听
         */
        my_publish_lv.setXListViewListener(new XListView.IXListViewListener() {


            // Pull-to-refresh on the publish page asks its manager for newer jokes. The result
            // arrives through refreshDone, which stops the refresh animation before checking the
            // state.
            @Override
            public void onRefresh() {
                Logger.i(TAG, "下拉刷新被触发");
                my_publish_JokeManager.getNewJokes(
                        //下拉刷新回调函数
                        new RefreshListCallback() {
                            //刷新完成
                            @Override
                            public void refreshDone(int refreshState) {
                                //停止刷新
                                my_publish_lv.stopRefresh();
                                // Only REFRESH_SUCC updates the list or the empty hint. Every other
                                // state just stops the refresh indicator and leaves the old rows
                                // and hint as they were.
                                if (refreshState == JokeManager.REFRESH_SUCC) {
                                    // The size is read from my_publish_List after the manager's
                                    // fetch, not from a callback argument. An empty list after a
                                    // successful refresh shows the publish-specific hint image
                                    // instead of blank rows.
                                    if (my_publish_List.size() > 0) {
                                        my_publish_Adapter.notifyDataSetChanged();
                                        usercenter_no_joke_iv.setVisibility(View.GONE);
                                    } else {
                                        usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_pub);
                                        usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                );
            }


            // Load-more asks for older jokes through the same manager and reads the same list
            // afterwards.
            @Override
            public void onLoadMore() {
                Logger.i(TAG, "更多被点击");
                my_publish_JokeManager.getOldJokes(
                        //回调函数
                        new RefreshListCallback() {
                            @Override
                            public void refreshDone(int refreshState) {
                                //停止加载更多
                                my_publish_lv.stopLoadMore();
                                // This callback updates the adapter and hint for every
                                // refreshState, not only success. For example, if a request fails
                                // with 10 rows already loaded, size is 10, so the adapter is
                                // notified and the hint stays hidden.
                                if (my_publish_List.size() > 0) {
                                    my_publish_Adapter.notifyDataSetChanged();
                                    usercenter_no_joke_iv.setVisibility(View.GONE);
                                } else {
                                    usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_pub);
                                    usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );

            }
        }, CONST.XListViewID.MY_PUBLISH_JOKE_XLISTVIEW);

        /**
         * 我的评论Item刷新和更多监听
         */
        my_comment_lv.setXListViewListener(new XListView.IXListViewListener() {


            // The comment page refresh follows the publish one but uses its own manager, list
            // view, adapter and the no_com hint image.
            @Override
            public void onRefresh() {
                Logger.i(TAG, "下拉刷新被触发");
                my_comment_JokeManager.getNewJokes(
                        //下拉刷新回调函数
                        new RefreshListCallback() {
                            //刷新完成
                            @Override
                            public void refreshDone(int refreshState) {
                                //停止刷新
                                my_comment_lv.stopRefresh();
                                // Unlike the publish refresh, this callback decides only on the
                                // list size, so it runs the same way for every refreshState.
                                if (my_comment_List.size() > 0) {
                                    my_comment_Adapter.notifyDataSetChanged();
                                    usercenter_no_joke_iv.setVisibility(View.GONE);
                                } else {
                                    usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_com);
                                    usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
            }


            // Load-more for commented jokes. stopLoadMore is called first, so the footer resets
            // even when the list ends up empty.
            @Override
            public void onLoadMore() {
                Logger.i(TAG, "更多被点击");
                my_comment_JokeManager.getOldJokes(
                        //回调函数
                        new RefreshListCallback() {
                            @Override
                            public void refreshDone(int refreshState) {
                                //停止加载更多
                                my_comment_lv.stopLoadMore();
                                // With at least one row, the adapter is notified and the shared
                                // hint hidden. An empty list shows the no_com image.
                                if (my_comment_List.size() > 0) {
                                    my_comment_Adapter.notifyDataSetChanged();
                                    usercenter_no_joke_iv.setVisibility(View.GONE);
                                } else {
                                    usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_com);
                                    usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );

            }
        }, CONST.XListViewID.MY_COMMENT_JOKE_XLISTVIEW);

        /**
         * 我的收藏Item刷新和更多监听
         */
        my_favorite_lv.setXListViewListener(new XListView.IXListViewListener() {


            // The favorite page refresh uses the same flow with its own manager and the no_fav
            // hint image.
            @Override
            public void onRefresh() {
                Logger.i(TAG, "下拉刷新被触发");
                my_favorite_JokeManager.getNewJokes(
                        //下拉刷新回调函数
                        new RefreshListCallback() {
                            //刷新完成
                            @Override
                            public void refreshDone(int refreshState) {
                                //停止刷新
                                my_favorite_lv.stopRefresh();
                                // Decides only on the list size, whatever refreshState the manager
                                // reports.
                                if (my_favorite_List.size() > 0) {
                                    my_favorite_Adapter.notifyDataSetChanged();
                                    usercenter_no_joke_iv.setVisibility(View.GONE);
                                } else {
                                    usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_fav);
                                    usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );
            }


            // Load-more for favorites. It stops the footer, then hides the hint when at least one
            // row is present.
            @Override
            public void onLoadMore() {
                Logger.i(TAG, "更多被点击");
                my_favorite_JokeManager.getOldJokes(
                        //回调函数
                        new RefreshListCallback() {
                            @Override
                            public void refreshDone(int refreshState) {
                                //停止加载更多
                                my_favorite_lv.stopLoadMore();
                                // An empty favorites list after loading more shows the no_fav
                                // image in the shared hint view.
                                if (my_favorite_List.size() > 0) {
                                    my_favorite_Adapter.notifyDataSetChanged();
                                    usercenter_no_joke_iv.setVisibility(View.GONE);
                                } else {
                                    usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_fav);
                                    usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                );

            }
        }, CONST.XListViewID.MY_FAVORITE_JOKE_XLISTVIEW);


        /**
         * ViewPage滚动切换页面
         */
        usercenter_user_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 页面被选中时监听
             */
            @Override
            public void onPageSelected(int index) {
                // The index follows the order the list views were added in initView: 0 publish, 1
                // comment, 2 favorite. Each case sets the touch mode on the activity's sm,
                // restyles the tabs and fills the page from cache or network. Page 0 passes 1 to
                // setTouchModeAbove; every other index passes 0.
                switch (index) {
                    // 选中我的发表
                    case 0:
                        // 设置侧滑菜单触摸模式
                        ((MainActivity) getActivity()).sm
                                .setTouchModeAbove(1);
                        // 按钮被选中 设置
                        set_publish_select();
                        //设置显示笑话列表数据
                        setPublishListData();
                        break;
                    case 1:
                        // 设置侧滑菜单触摸模式
                        ((MainActivity) getActivity()).sm
                                .setTouchModeAbove(0);
                        // 按钮被选中 设置
                        set_comment_select();
                        //设置显示笑话列表数据
                        setCommentListData();
                        break;
                    case 2:
                        // 设置侧滑菜单触摸模式
                        ((MainActivity) getActivity()).sm
                                .setTouchModeAbove(0);
                        // 按钮被选中 设置
                        set_favorite_select();
                        //设置显示笑话列表数据
                        setFavoriteListData();
                        break;
                    // An index outside 0 to 2 only sets the touch mode. No tab styling or data
                    // loading happens for it.
                    default:
                        // 设置侧滑菜单触摸模式
                        ((MainActivity) getActivity()).sm
                                .setTouchModeAbove(0);
                        break;
                }
            }

            // Scroll progress and scroll state changes are ignored; only onPageSelected reacts to
            // paging.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // 我的发表点击时显示对应ViewPage
        my_publish_ll.setOnClickListener(new View.OnClickListener() {

            // When setCurrentItem actually changes the page, ViewPager calls onPageSelected, which
            // restyles the tabs and loads data, so the explicit styling call here runs as well.
            // Clicking the tab of the page already shown does not fire onPageSelected, so no data
            // is reloaded then.
            @Override
            public void onClick(View v) {
                usercenter_user_vp.setCurrentItem(0);
                set_publish_select();
            }
        });
        // 我评论的点击时显示对应ViewPage
        my_comment_ll.setOnClickListener(new View.OnClickListener() {

            // Same behaviour as the publish tab, for page index 1.
            @Override
            public void onClick(View v) {
                usercenter_user_vp.setCurrentItem(1);
                set_comment_select();
            }
        });
        // 我的收藏点击时显示对应ViewPage
        my_favorite_ll.setOnClickListener(new View.OnClickListener() {

            // Same behaviour as the publish tab, for page index 2.
            @Override
            public void onClick(View v) {
                usercenter_user_vp.setCurrentItem(2);
                set_favorite_select();
            }
        });
    }

    /**
     * 我的发表条目被点击时，设置相应的样式
     */
    public void set_publish_select() {
        // Highlights the publish tab with a ColorDrawable whose color ResUtil resolves from the
        // usercenter_tab_bg_color attribute, with usercenter_tab_bg_press as the second argument.
        // The other two tabs get a transparent background.
        my_publish_ll.setBackgroundDrawable(new ColorDrawable(
                ResUtil.getColor(
                        getActivity(),
                        R.attr.usercenter_tab_bg_color,
                        R.color.usercenter_tab_bg_press
                )));
        my_comment_ll.setBackgroundResource(R.color.transparent);
        my_favorite_ll.setBackgroundResource(R.color.transparent);
        // This method also marks the publish number and label as selected and the other four text
        // views as not selected. The other two styling methods change only backgrounds and colors.
        my_publish_num_tv.setSelected(true);
        my_comment_num_tv.setSelected(false);
        my_favorite_num_tv.setSelected(false);
        my_publish_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_press));
        my_comment_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));
        my_favorite_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));

        my_publish_num_lable_tv.setSelected(true);
        my_comment_num_lable_tv.setSelected(false);
        my_favorite_num_lable_tv.setSelected(false);
        my_favorite_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));
        my_publish_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_press));
        my_comment_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));

    }

    /**
     * 我评论的条目被点击时，设置相应的样式
     */
    public void set_comment_select() {
        // Styles the comment tab the same way as set_publish_select: pressed background and press
        // text color on its number and label, transparent background and normal color on the other
        // tabs.
        my_comment_ll.setBackgroundDrawable(new ColorDrawable(
                ResUtil.getColor(
                        getActivity(),
                        R.attr.usercenter_tab_bg_color,
                        R.color.usercenter_tab_bg_press
                )));
        my_publish_ll.setBackgroundResource(R.color.transparent);
        my_favorite_ll.setBackgroundResource(R.color.transparent);
        my_comment_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_press));
        my_publish_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));
        my_favorite_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));

        my_favorite_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));
        my_publish_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));
        my_comment_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_press));

    }

    /**
     * 我的收藏条目被点击时，设置相应的样式
     */
    public void set_favorite_select() {
        // Styles the favorite tab the same way: pressed background and press text color on its
        // number and label, normal styling on the publish and comment tabs.
        my_favorite_ll.setBackgroundDrawable(new ColorDrawable(
                ResUtil.getColor(
                        getActivity(),
                        R.attr.usercenter_tab_bg_color,
                        R.color.usercenter_tab_bg_press
                )));
        my_publish_ll.setBackgroundResource(R.color.transparent);
        my_comment_ll.setBackgroundResource(R.color.transparent);
        my_publish_ll.setBackgroundResource(R.color.transparent);

        my_favorite_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_press));
        my_publish_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));
        my_comment_num_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));

        my_favorite_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_press));
        my_publish_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));
        my_comment_num_lable_tv.setTextColor(getResources().getColor(R.color.usercenter_tab_text_normal));


    }

    // ----初始化View控件
    @Override
    public void initView() {

        //初始化左右按钮
        left_bt = (ImageView) view.findViewById(R.id.bt_left);
        // The title-bar views are looked up in the inflated root. The touch and click listeners in
        // setListener rely on these fields being non-null.
        right_bt = (ImageView) view.findViewById(R.id.bt_right);
        title = (TextView) view.findViewById(R.id.title);
        left_selected = (ImageView) view.findViewById(R.id.left_selected);
        right_selected = (ImageView) view.findViewById(R.id.right_selected);
        //无笑话提示
        usercenter_no_joke_iv = (ImageView) view.findViewById(R.id.usercenter_no_joke_iv);

        // 设置左右按钮可长按
        left_bt.setLongClickable(true);
        right_bt.setLongClickable(true);

        // The title is set from a literal string rather than a string resource.
        title.setText("用户中心");

        // 赋值标题LinearLayout
        my_publish_ll = (LinearLayout) view.findViewById(R.id.my_publish_ll); // 我的发表条目
        my_comment_ll = (LinearLayout) view.findViewById(R.id.my_comment_ll); // 我评论的条目
        my_favorite_ll = (LinearLayout) view.findViewById(R.id.my_favorite_ll); // 我收藏的条目

        //赋值用户头像和用户名
        usercenter_usericon_iv = (ImageView) view.findViewById(R.id.usercenter_usericon_iv); // 用户头像
        usercenter_username_tv = (TextView) view.findViewById(R.id.usercenter_username_tv); // 用户名

        //加载用户头像和用户名
        usercenter_username_tv.setText(UserManager.getUserName(getActivity()));// 加载用户名
        // Loads the avatar URL from UserManager into the image view using imageOptions. Both an
        // empty URI and a failed load fall back to the default icon.
        ImageLoader.getInstance().displayImage(
                UserManager.getUserIcon(getActivity()),
                usercenter_usericon_iv,
                imageOptions
        );

        // 赋值ViewPage
        usercenter_user_vp = (ViewPager) view.findViewById(R.id.usercenter_user_vp);
        // 赋值各个TextView
        my_publish_num_tv = (TextView) view.findViewById(R.id.my_publish_num_tv); //笑话数量（我的发表）
        my_comment_num_tv = (TextView) view.findViewById(R.id.my_comment_num_tv); // 笑话数量（我评论的）
        my_favorite_num_tv = (TextView) view.findViewById(R.id.my_favorite_num_tv); // 笑话数量（我收藏的）

        my_publish_num_lable_tv = (TextView) view.findViewById(R.id.my_publish_num_lable_tv);// 我的发表标签
        my_comment_num_lable_tv = (TextView) view.findViewById(R.id.my_comment_num_lable_tv); // 我评论的标签
        my_favorite_num_lable_tv = (TextView) view.findViewById(R.id.my_favorite_num_lable_tv); //我收藏的标签


        // The three XListViews are created in code rather than found in the layout; they become
        // the pages of the ViewPager.
        xListViews = new ArrayList<XListView>();

        // 实例化笑话列表
        my_publish_lv = new XListView(getActivity()); // 我的发表
        my_comment_lv = new XListView(getActivity()); // 我的评论
        my_favorite_lv = new XListView(getActivity()); // 我的收藏

        // 设置滚动监听
        my_publish_lv.setOnScrollListener(listener);
        // All three lists share the same scroll listener instance, listener.
        my_comment_lv.setOnScrollListener(listener);
        my_favorite_lv.setOnScrollListener(listener);

        // Enabling pull-load on each list lets the onLoadMore handlers registered in setListener
        // be triggered.
        my_publish_lv.setPullLoadEnable(true);
        my_publish_lv.setPullLoadEnable(true);
        my_comment_lv.setPullLoadEnable(true);
        my_comment_lv.setPullLoadEnable(true);
        my_favorite_lv.setPullLoadEnable(true);
        my_favorite_lv.setPullLoadEnable(true);

        // 将三个XListView加入ViewPages
        xListViews.add(my_publish_lv);
        // The add order fixes the page indexes: publish 0, comment 1, favorite 2. The
        // setCurrentItem(0) below runs before setListener registers the page listener, so
        // onPageSelected does not fire for the first page. initData styles and loads page 0 itself
        // instead.
        xListViews.add(my_comment_lv);
        xListViews.add(my_favorite_lv);

        // 设置ViewPages
        usercenter_user_vp.setAdapter(new MyViewPagerAdapter(xListViews));
        // 设置默认选中项
        usercenter_user_vp.setCurrentItem(0);

    }


    /**
     * 控制层初始化、数据和Adapter初始化
     */
    public void initData() {
        //新建三个笑话控制层
        my_publish_JokeManager = new JokeManager(getActivity().getApplicationContext(),
                UrlUtil.getUserJokesUrl("getMyJokes"));//我的发表
        // Each manager is bound to one endpoint name through UrlUtil.getUserJokesUrl and receives
        // the application context rather than the activity.
        my_comment_JokeManager = new JokeManager(getActivity().getApplicationContext(),
                UrlUtil.getUserJokesUrl("getCommentedJokes"));//我评论的
        my_favorite_JokeManager = new JokeManager(getActivity().getApplicationContext(),
                UrlUtil.getUserJokesUrl("getMyFavoriteJokes"));//我收藏的

        // The lists are fetched once here and kept in fields. The adapters and every callback work
        // with these references, so they must be obtained before the adapters are built.
        my_publish_List = my_publish_JokeManager.getListShow(); //获得我的发表笑话数据列表
        my_comment_List = my_comment_JokeManager.getListShow(); //获得我评论的笑话数据列表
        my_favorite_List = my_favorite_JokeManager.getListShow(); //获得我收藏的笑话数据列表

        //新建三个笑话Adapter
        my_publish_Adapter = new PublishJokeBaseAdapter(getActivity(), my_publish_List, true); //我的发表笑话Adapter
        // The publish page uses PublishJokeBaseAdapter with an extra true argument. The other two
        // pages share the JokeBaseAdapter type.
        my_comment_Adapter = new JokeBaseAdapter(getActivity(), my_comment_List); // 我的评论笑话Adapter
        my_favorite_Adapter = new JokeBaseAdapter(getActivity(), my_favorite_List); // 我的收藏笑话Adapter

        //将Adapter设置给对应的XListView
        my_publish_lv.setAdapter(my_publish_Adapter);
        // Adapters are attached before any data arrives, so a later notifyDataSetChanged is enough
        // to show new rows.
        my_comment_lv.setAdapter(my_comment_Adapter);
        my_favorite_lv.setAdapter(my_favorite_Adapter);

        // This does by hand what onPageSelected does for page 0, apart from setting the touch
        // mode, because that listener did not exist when page 0 was first set.
        set_publish_select();
        setPublishListData();

    }

    /**
     * 设置显示我的发表笑话列表
     */
    public void setPublishListData() {
        //检查缓存区的数据
        Object day_object = ACache.get(getActivity())
                .getAsObject("MY_PUBLISH_JOKE_CacheData");
        //缓存区中有数据时直接显示
        ArrayList<JokeModel> day_list = (ArrayList<JokeModel>) day_object;
        // The null check comes first so size() is never called on a missing entry; casting null
        // does not throw. Example: a cached list of 5 jokes hides the hint, loads into the manager
        // through resetList and refreshes the adapter with no network call. A missing entry or an
        // empty cached list falls through to getNewJokes instead.
        if (day_object != null && day_list.size() > 0) {
            usercenter_no_joke_iv.setVisibility(View.GONE);
            // resetList hands the cached jokes to the manager. The adapter is notified right
            // afterwards so it redraws from its list.
            my_publish_JokeManager.resetList(day_list);
            my_publish_Adapter.notifyDataSetChanged();
        } else {
            //缓存区中未有数据时重新获取
            my_publish_JokeManager.getNewJokes(new RefreshListCallback() {
                @Override
                public void refreshDone(int refreshState) {
                    // This first-load callback does not inspect refreshState. It decides only on
                    // whether the list is empty.
                    if (my_publish_List.size() > 0) {
                        usercenter_no_joke_iv.setVisibility(View.GONE);
                        my_publish_Adapter.notifyDataSetChanged();
                    } else {
                        usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_pub);
                        usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 设置显示我评论的笑话列表
     */
    public void setCommentListData() {
        // Same cache-then-fetch flow for commented jokes. The key must match the one onDestroy
        // saves this manager's data under.
        Object week_object = ACache.get(getActivity())
                .getAsObject("MY_COMMENT_JOKE_CacheData");
        ArrayList<JokeModel> week_list = (ArrayList<JokeModel>) week_object;
        if (week_object != null && week_list.size() > 0) {
            usercenter_no_joke_iv.setVisibility(View.GONE);
            my_comment_JokeManager.resetList(week_list);
            my_comment_Adapter.notifyDataSetChanged();
        } else {
            my_comment_JokeManager.getNewJokes(new RefreshListCallback() {
                @Override
                public void refreshDone(int refreshState) {
                    // If the fetch leaves the list empty, the shared hint shows the no_com image;
                    // otherwise the adapter is notified.
                    if (my_comment_List.size() > 0) {
                        usercenter_no_joke_iv.setVisibility(View.GONE);
                        my_comment_Adapter.notifyDataSetChanged();
                    } else {
                        usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_com);
                        usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 设置显示我的收藏的笑话列表
     */
    public void setFavoriteListData() {
        // Favorites follow the same cache-then-fetch flow under their own key, which onDestroy
        // also saves under.
        Object month_object = ACache.get(getActivity())
                .getAsObject("MY_FAVORITE_JOKE_CacheData");
        ArrayList<JokeModel> month_list = (ArrayList<JokeModel>) month_object;
        if (month_object != null && month_list.size() > 0) {
            usercenter_no_joke_iv.setVisibility(View.GONE);
            my_favorite_JokeManager.resetList(month_list);
            my_favorite_Adapter.notifyDataSetChanged();
        } else {
            my_favorite_JokeManager.getNewJokes(new RefreshListCallback() {
                @Override
                public void refreshDone(int refreshState) {
                    // Shows the no_fav hint when the fetch leaves the favorites list empty.
                    if (my_favorite_List.size() > 0) {
                        usercenter_no_joke_iv.setVisibility(View.GONE);
                        my_favorite_Adapter.notifyDataSetChanged();
                    } else {
                        usercenter_no_joke_iv.setBackgroundResource(R.drawable.usercenter_no_fav);
                        usercenter_no_joke_iv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs before the fragment's own cleanup below.
        super.onDestroy();
        // Clears the memory cache of the ImageLoader singleton. That drops cached bitmaps for
        // every user of that instance, not only this fragment's avatar.
        ImageLoader.getInstance().clearMemoryCache();
        // These keys are the ones setPublishListData, setCommentListData and setFavoriteListData
        // read, so renaming one breaks restoring that page. Saving runs before the lists are
        // cleared below.
        my_publish_JokeManager.saveCacheData("MY_PUBLISH_JOKE_CacheData");
        my_comment_JokeManager.saveCacheData("MY_COMMENT_JOKE_CacheData");
        my_favorite_JokeManager.saveCacheData("MY_FAVORITE_JOKE_CacheData");
        // The lists are cleared only after all three saves have been made.
        my_publish_List.clear();
        my_comment_List.clear();
        my_favorite_List.clear();
        //取消加载Task
        my_publish_JokeManager.cancleGetJokeTask();
        // Each manager's load task is cancelled before the manager fields are set to null.
        my_comment_JokeManager.cancleGetJokeTask();
        my_favorite_JokeManager.cancleGetJokeTask();

        // From here on, no listener or callback may call into a manager, because these fields are
        // null.
        my_publish_JokeManager = null;
        my_comment_JokeManager = null;
        my_favorite_JokeManager = null;
    }

}
