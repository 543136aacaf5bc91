/*
 * Shows two pull-to-refresh joke lists, popular and new, as the pages of a ViewPager under a title
 * bar that has a left button, a right button and two tab labels. onCreate builds one JokeManager
 * per sort URL, onCreateView inflates the layout and wires views and listeners, and
 * onActivityCreated binds each manager's shown list to an adapter, so this order of lifecycle
 * calls is needed. The popular page is filled from the local cache or the network at start, while
 * the new page is filled only when it is first selected. Pull-down and load-more ask the matching
 * manager for newer or older jokes and notify the adapter on success, and onDestroy saves both
 * managers to the cache and releases them.
 */
package com.lanvivan.coldjoke.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivan.base.BaseFragment;
import com.lanvivan.base.util.ACache;
import com.lanvivan.base.util.Logger;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.activity.MainActivity;
import com.lanvivan.coldjoke.activity.PostJokeActivity;
import com.lanvivan.coldjoke.adapter.JokeBaseAdapter;
import com.lanvivan.coldjoke.adapter.MyViewPagerAdapter;
import com.lanvivan.coldjoke.manager.JokeManager;
import com.lanvivan.coldjoke.manager.RefreshListCallback;
import com.lanvivan.coldjoke.model.JokeModel;
import com.lanvivan.coldjoke.ui.XListView;
import com.lanvivan.coldjoke.util.CONST;
import com.lanvivan.coldjoke.util.ResUtil;
import com.lanvivan.coldjoke.util.UrlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    protected static final String TAG = "HomeFragment";

    /**
     * Pages are the two XListViews in xListViews: page 0 is popular and page 1 is new, fixed by
     * the order they are added in initView.
     */
    private ViewPager home_vp;

    private TextView img_popular_tv, img_new_tv;
    private ImageView left_bt, right_bt, left_selected, right_selected;

    private View homeView;

    /**
     * Each adapter wraps the list its manager returned from getListShow; later updates only call
     * notifyDataSetChanged and never hand an adapter a new list.
     */
    private JokeBaseAdapter newAdapter, popularAdapter;
    private List<XListView> xListViews;
    private XListView popularXListView,newXListView;

    private ArrayList<JokeModel> popularList, newList;

    /**
     * Built in onCreate, one for the "new" sort URL and one for "popular"; onDestroy sets both to
     * null.
     */
    private JokeManager newJokeManager, popularJokeManager;

    private Object object;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root is not attached to or measured against
        // container here.
        homeView = inflater.inflate(R.layout.fragment_home, null);
        // initView must run before setListener, because setListener attaches listeners to the
        // views and XListViews that initView creates.
        initView();
        setListener();
        return homeView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Managers are built here because onCreate runs before onCreateView and onActivityCreated,
        // and initData reads their lists.
        newJokeManager = new JokeManager(getActivity().getApplicationContext(),UrlUtil.getSortJokesUrl("new"));
        popularJokeManager = new JokeManager(getActivity().getApplicationContext(),UrlUtil.getSortJokesUrl("popular"));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now both the managers from onCreate and the XListViews from initView exist, which
        // initData needs.
        initData();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        //数据保存到本地
        newJokeManager.saveCacheData("NEW_JOKE_CacheData");
        // Each key is the one setPopularListData or setNewListData reads back, so a later start
        // can show the saved jokes without a network load.
        popularJokeManager.saveCacheData("POPULAR_CacheData");
        //清空显示列表和图片内存缓存
        popularList.clear();
        newList.clear();
        // Clears the memory cache of the shared ImageLoader singleton, which holds every image it
        // loaded, not only this fragment's.
        ImageLoader.getInstance().clearMemoryCache();

        // Stops any running fetch on both managers before their references are dropped below.
        newJokeManager.cancleGetJokeTask();
        popularJokeManager.cancleGetJokeTask();

        //置空JokeManager
        newJokeManager = null;
        popularJokeManager = null;
    }

    @Override
    public void initView() {
        home_vp = (ViewPager)homeView.findViewById(R.id.home_vp);


        img_popular_tv = (TextView)homeView.findViewById(R.id.img_home_popular);
        img_new_tv = (TextView)homeView.findViewById(R.id.img_home_new);
        left_bt = (ImageView)homeView.findViewById(R.id.bt_left);
        right_bt = (ImageView)homeView.findViewById(R.id.bt_right);
        left_selected = (ImageView)homeView.findViewById(R.id.left_selected);
        right_selected = (ImageView)homeView.findViewById(R.id.right_selected);




        //初始化两个XListView
        xListViews = new ArrayList<XListView>();

        // The lists are built in code rather than found in the layout, and are handed to the pager
        // adapter below.
        newXListView = new XListView(getActivity());
        popularXListView = new XListView(getActivity());

        // Both lists share the listener field, which is not declared in this class.
        newXListView.setOnScrollListener(listener);
        popularXListView.setOnScrollListener(listener);

        newXListView.setPullRefreshEnable(true);
        newXListView.setPullLoadEnable(true);
        popularXListView.setPullRefreshEnable(true);
        popularXListView.setPullLoadEnable(true);

        // Add order fixes the page index: popular is page 0 and new is page 1, matching the tab
        // clicks and the cases in onPageSelected.
        xListViews.add(popularXListView);
        xListViews.add(newXListView);

        //初始化ViewPager
        home_vp.setAdapter(new MyViewPagerAdapter(xListViews));

        //必须设置，否则长按无效
        left_bt.setLongClickable(true);
        right_bt.setLongClickable(true);

    }

    public void initData(){
        // Both adapters must be set before setPopularListData, because it calls
        // notifyDataSetChanged on popularAdapter.
        newList = newJokeManager.getListShow();
        popularList = popularJokeManager.getListShow();


        newAdapter = new JokeBaseAdapter(getActivity(), newList);
        newXListView.setAdapter(newAdapter);

        popularAdapter = new JokeBaseAdapter(getActivity(), popularList);
        popularXListView.setAdapter(popularAdapter);

        // Only the popular page loads here; the new page waits for its first selection in
        // onPageSelected.
        setPopularListData();
    }


    @Override
    public void setListener() {
        // The cast to MainActivity throws ClassCastException if this fragment is hosted by any
        // other activity.
        left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).sm.toggle();
            }
        });
        // Shows the pressed highlight on ACTION_DOWN and clears it on ACTION_UP or ACTION_CANCEL,
        // so a press that slides off the button does not leave it lit; returning false lets the
        // click and long-click listeners still get the event.
        left_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    left_selected.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.title_left_background));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    left_selected.setBackgroundResource(0);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    left_selected.setBackgroundResource(0);
                }
                return false;
            }
        });

        // Same pressed highlight as the left button, shown on right_selected.
        right_bt.setOnTouchListener(new View.OnTouchListener() {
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
        right_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PostJokeActivity.class));
            }
        });

        img_popular_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                home_vp.setCurrentItem(0);
            }
        });
        img_new_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i(TAG, "最新被点击");
                home_vp.setCurrentItem(1);
            }
        });

        // Pull-down asks for newer jokes; stopRefresh runs on every status so the header stops on
        // failure too, while the adapter is notified only on REFRESH_SUCC.
        newXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                Logger.i(TAG, "下拉刷新被触发");
                newJokeManager.getNewJokes(new RefreshListCallback() {
                    @Override
                    public void refreshDone(int status) {
                        newXListView.stopRefresh();
                        if(status == JokeManager.REFRESH_SUCC){
                            newAdapter.notifyDataSetChanged();

                        }
                    }
                }
                );
            }

            @Override
            public void onLoadMore() {
                Logger.i(TAG, "更多被点击");
                // Load-more asks for older jokes with the same pattern: the footer stops whatever
                // the status, and only a success refreshes the adapter.
                newJokeManager.getOldJokes(new RefreshListCallback() {
                    @Override
                    public void refreshDone(int status) {
                        newXListView.stopLoadMore();
                        if(status == JokeManager.REFRESH_SUCC){
                            newAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, CONST.XListViewID.NEW_JOKE_XLISTVIEW);
        // Mirrors the new list's listener, using popularJokeManager, popularXListView and
        // popularAdapter.
        popularXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                Logger.i(TAG, "下拉刷新被触发");
                popularJokeManager.getNewJokes(new RefreshListCallback() {
                    @Override
                    public void refreshDone(int status) {
                        popularXListView.stopRefresh();
                        if(status == JokeManager.REFRESH_SUCC){
                            popularAdapter.notifyDataSetChanged();

                        }

                    }
                });
            }

            @Override
            public void onLoadMore() {
                Logger.i(TAG, "更多被点击");
                popularJokeManager.getOldJokes( new RefreshListCallback() {
                    @Override
                    public void refreshDone(int status) {
                        popularXListView.stopLoadMore();
                        if(status == JokeManager.REFRESH_SUCC){
                            popularAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, CONST.XListViewID.POPULAR_JOKE_XLISTVIEW);



        home_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is popular and 1 is new, per the order of xListViews; the selected
                // tab gets the _select background and the selected text color, the other tab the
                // plain pair.
                switch (position) {
                    case 0:
                        //当热门被选择时，SlidingMenu可全屏滑出
                        ((MainActivity) getActivity()).sm.setTouchModeAbove(1);

                        img_popular_tv.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.tab_left_background_select));
                        img_new_tv.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.tab_right_background));

                        img_popular_tv.setTextColor(ResUtil.getColor(getActivity(), R.attr.tab_text_color_selected, R.color.white));
                        img_new_tv.setTextColor(ResUtil.getColor(getActivity(), R.attr.tab_text_color, R.color.tab_text_color_light));

                        break;
                    case 1:
                        img_popular_tv.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.tab_left_background));
                        img_new_tv.setBackgroundDrawable(ResUtil.getDrawable(getActivity(), R.attr.tab_right_background_select));

                        img_popular_tv.setTextColor(ResUtil.getColor(getActivity(), R.attr.tab_text_color, R.color.tab_text_color_light));
                        img_new_tv.setTextColor(ResUtil.getColor(getActivity(), R.attr.tab_text_color_selected, R.color.white));


                        //当最新被选择时，SlidingMenu只能从边缘滑出，以便ViewPager滑动
                        ((MainActivity) getActivity()).sm.setTouchModeAbove(0);

                        //当最新被选择时，去加载数据
                        setNewListData();
                        break;
                    default:
                        ((MainActivity) getActivity()).sm.setTouchModeAbove(0);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置热门列表的数据，本地没有缓存就加载网络
     */
    public void setPopularListData(){
        // Reads the key onDestroy writes; when the cache gives null, the else branch fetches from
        // the network instead.
        Object popular_object = ACache.get(getActivity()).getAsObject("POPULAR_CacheData");
        if(popular_object!=null){
            //设置mlist，刷新Adapter就可以
            popularJokeManager.resetList((ArrayList<JokeModel>) popular_object);
            popularAdapter.notifyDataSetChanged();
        }else{
            //如果不存在本地缓存，则拉取数据
            popularXListView.startLoadMore();
            // startLoadMore shows the loading state while this first fetch runs; the callback
            // stops it whatever the status, and only a success notifies the adapter.
            popularJokeManager.getNewJokes( new RefreshListCallback() {
                @Override
                public void refreshDone(int status) {
                    popularXListView.stopLoadMore();
                    if(status == JokeManager.REFRESH_SUCC){
                        popularAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Runs on every selection of page 1, but the hasLocalData check makes all selections after a
     * successful fill do nothing.
     */
    public void setNewListData() {
        //设置最新列表数据，本地没有就加载网络
        Object new_object = null;
        // The page is filled at most once: hasLocalData is set when the cache or the network gave
        // it jokes, so later selections of page 1 keep them and the ones loaded since.
        if(!newJokeManager.hasLocalData){
            // Example: on the first selection with a cached entry, hasLocalData is set at once;
            // with no entry it fetches, and a failed fetch leaves hasLocalData false, so the next
            // selection of page 1 tries the cache and then the network again.
            new_object = ACache.get(getActivity()).getAsObject("NEW_JOKE_CacheData");
            if(new_object!=null){
                //设置mlist，刷新Adapter就可以
                newJokeManager.hasLocalData = true;
                newJokeManager.resetList((ArrayList<JokeModel>) new_object);
                newAdapter.notifyDataSetChanged();
            }else{
                newXListView.startLoadMore();
                newJokeManager.getNewJokes( new RefreshListCallback() {
                    @Override
                    public void refreshDone(int status) {
                        newXListView.stopLoadMore();
                        if(status == JokeManager.REFRESH_SUCC){
                            newJokeManager.hasLocalData = true;
                            newAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

        }
    }
}
