/*
 * Hosts the home screen: a ViewPager of three FragmentHome pages, each driven by its own
 * JokesManager for the "popular", "new" and "shit" sorts, plus a radio bar that mirrors the page
 * shown. onCreate finds the views first, because the listeners and the data setup both use them,
 * then attaches the listeners, then builds the managers and the adapter. Swiping checks the
 * matching radio button and tapping a button moves the pager, so each control keeps the other in
 * step. The logo toggle shows or hides the sort bar, and the post button opens PostJokeActivity.
 */
package com.lanvivan.coldjoke.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.lanvivan.base.BaseFragmentActivity;
import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.JokesManager;
import com.lanvivan.coldjoke.navigation.fragment.FragmentHome;
import com.lanvivan.coldjoke.navigation.fragment.FragmentHomeAdapter;
import com.lanvivan.coldjoke.activity.PostJokeActivity;

import java.util.ArrayList;
import java.util.List;

public class NavigationHome extends BaseFragmentActivity
{
    private ViewPager               mPager                = null;
    private RadioGroup              sortBar;
    private ToggleButton            logo;
    private ImageButton             postBtn;

    private JokesManager            jokesManagerNew;
    private JokesManager            jokesManagerPopular;
    private JokesManager            jokesManagerShit;

    private List<FragmentHome>      list;
    private FragmentHomeAdapter     fragmentHomeAdapter;

    private FragmentHome            fragmentHome;
    /**
     * Set once in initData from the network type at creation and passed unchanged to all three
     * managers.
     */
    private String                  jokeType         = null;

    /**
     * Index of the selected page, following the order of pages built in initData: 0 popular, 1
     * new, 2 shit.
     */
    private int                     currentPage           = 0;
    private boolean[]               changeType       = new boolean[3];

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged and swallowed, leaving the screen with whatever was
        // built before it.
        try
        {
            LOG.i(this, "onCreate", "start");
    
            setContentView(R.layout.home_fragment_activity);
            setUpView();
            setUpListener();
            initData();
                    
        }
        catch(Exception e)
        {
            LOG.e(e);
        }
    }

    private void setUpView()
    {
        sortBar      = (RadioGroup) findViewById(R.id.sort_bar);
        logo         = (ToggleButton) findViewById(R.id.btn_logo);
        postBtn      = (ImageButton) findViewById(R.id.btn_publish);
        mPager       = (ViewPager) findViewById(R.id.pager);
    }

    private void initData()
    {
        // The checked-change listener is already attached, so if the logo was unchecked this call
        // fires it and makes the sort bar visible.
        logo.setChecked(true);

        // On Wi-Fi, both text and image jokes are requested. "%7C" is the percent-encoded "|", so
        // the value is already URL-encoded. jokeType is fixed for the life of the activity.
        if ("WIFI".equals(BaseNetworkManager.getInstance().getNetworkType(context)))
        {
            jokeType = "text%7Cimage";
        }
        else
        {
            jokeType = "text";
        }

        // "new" is built with null as its third argument, while the two other sorts pass "weekly".
        jokesManagerNew     = new JokesManager(context, "new", null, jokeType);
        jokesManagerPopular = new JokesManager(context, "popular", "weekly", jokeType);
        jokesManagerShit    = new JokesManager(context, "shit", "weekly", jokeType);

        // Page order fixes the indexes that onPageSelected and the sort bar listener both
        // hard-code. Reordering here means changing both switches.
        list = new ArrayList<FragmentHome>();
        list.add(new FragmentHome(jokesManagerPopular));
        list.add(new FragmentHome(jokesManagerNew));
        list.add(new FragmentHome(jokesManagerShit));

        fragmentHomeAdapter = new FragmentHomeAdapter(getSupportFragmentManager(), list);

        mPager.setAdapter(fragmentHomeAdapter);
    }

    private void setUpListener()
    {
        logo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    sortBar.setVisibility(View.VISIBLE);
                else
                    sortBar.setVisibility(View.GONE);
            }
        });

        postBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(NavigationHome.this, PostJokeActivity.class));
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Only three pages exist, so positions 0 to 2 are the only ones handled.
                switch (position)
                {
                case 0:
                    sortBar.check(R.id.btn_popular);
                    currentPage = 0;
                    break;

                case 1:
                    sortBar.check(R.id.btn_new);
                    currentPage = 1;
                    break;

                case 2:
                    sortBar.check(R.id.btn_shit);
                    currentPage = 2;
                    break;
                }
            }

        });

        sortBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // A tap moves the pager. If the page changes, onPageSelected calls check with the
                // id that is already checked, and RadioGroup ignores that, so the exchange ends
                // there.
                if (checkedId == R.id.btn_popular)
                {
                    mPager.setCurrentItem(0);
                }
                else if (checkedId == R.id.btn_new)
                {
                    mPager.setCurrentItem(1);
                }
                else if (checkedId == R.id.btn_shit)
                {
                    mPager.setCurrentItem(2);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A first back press skips super.onKeyDown and reports the key as not handled. Held
        // repeats and all other keys go to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LOG.i(this, "onResume", "done");
    }
}
