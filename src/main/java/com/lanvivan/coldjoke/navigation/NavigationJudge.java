/*
 * Screen for voting on jokes that are not yet released, one joke at a time. Funny and not-funny
 * send a vote and start a fetch of the next joke, and skip only fetches. Every task gets the
 * activity's single jokeInfo and delegateJudge; DelegateJudge forwards setViewData and
 * setViewEmpty to RealJudge, which fills the views or shows the empty state. Leaving the screen is
 * done by sending message 304 (back button) or 306 (back key) to the ClientHandler from the
 * starting intent, not by finishing the activity. The id of the shown joke is kept in the
 * "JOKE_ID" pref and sent to the report screen.
 */
package com.lanvivan.coldjoke.navigation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.manager.BasePrefManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.task.FetchJokeUnreleasedTask;
import com.lanvivan.coldjoke.task.JudgeJokeTask;
import com.lanvivan.coldjoke.task.LoadImgTask;
import com.lanvivan.coldjoke.util.ClientHandler;
import com.lanvivan.coldjoke.util.ImageUtil;
import com.lanvivan.coldjoke.activity.ViewImageActivity;
import com.lanvivan.coldjoke.view.ViewReportActivity;

import java.io.File;

public class NavigationJudge extends BaseActivity
{
    private ImageView     backBtn;
    private LinearLayout  funnyBtn;
    private LinearLayout  unfunnyBtn;
    private LinearLayout  reportBtn;
    private LinearLayout  skipBtn;

    private ImageView     jokeImgView;
    private TextView      jokeTextView;
    private TextView      timeTextView;
    private ScrollView    jokeScrollView;
    private ImageView     noJokeImageView;

    private JokeInfo      jokeInfo;
    private DelegateJudge delegateJudge;
    private ClientHandler clientHandler;
    private String        currentJokeid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.judge_activity);
            setUpView();
            initData();
            setUpListener();
            // initData must run before this, since the task receives jokeInfo and delegateJudge,
            // which stay null until then.
            new FetchJokeUnreleasedTask(NavigationJudge.this, jokeInfo, delegateJudge).execute();
        }
        catch (Exception e)
        {
            LOG.e(e);
        }
    }

    private void setUpView()
    {
        backBtn        = (ImageView) findViewById(R.id.btn_back);
        funnyBtn       = (LinearLayout) findViewById(R.id.btn_funny);
        unfunnyBtn     = (LinearLayout) findViewById(R.id.btn_not_funny);
        reportBtn      = (LinearLayout) findViewById(R.id.btn_report);
        skipBtn        = (LinearLayout) findViewById(R.id.btn_skip);

        jokeTextView   = (TextView) findViewById(R.id.joke_text);
        jokeImgView    = (ImageView) findViewById(R.id.joke_img);
        timeTextView   = (TextView) findViewById(R.id.post_time);
        jokeScrollView = (ScrollView) findViewById(R.id.joke_main);
        noJokeImageView= (ImageView) findViewById(R.id.no_joke_img);
    }

    private void initData()
    {
        // Last shown joke id, defaulting to "0". setViewData keeps it and the prefs at the shown
        // joke, and the report button sends this field.
        currentJokeid = BasePrefManager.getInstance().getStringFromPrefs(this, "JOKE_ID", "0");

        // Handler for the navigation messages, passed in by the starting code as a Serializable
        // extra named "clientHdl".
        clientHandler = (ClientHandler) getIntent().getSerializableExtra("clientHdl");

        delegateJudge = new DelegateJudge();
        // One JokeInfo, created empty, is handed to every task for the life of the activity, and
        // RealJudge.setViewData reads the shown joke from it.
        jokeInfo      = new JokeInfo();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    private void setUpListener()
    {
        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The back button only sends what=304 to clientHandler; the activity does not
                // finish itself here.
                Message message = new Message();
                message.what = 304;
                message.setTarget(clientHandler);
                message.sendToTarget();
            }
        });

        // Each vote also starts fetching the next joke. Both tasks get the same jokeInfo object, so the
        // vote takes the shown joke's id before the fetch can overwrite it.
        funnyBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new JudgeJokeTask(NavigationJudge.this, jokeInfo, "laugh", delegateJudge).execute();
                new FetchJokeUnreleasedTask(NavigationJudge.this, jokeInfo, delegateJudge).execute();
            }
        });

        unfunnyBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                new JudgeJokeTask(NavigationJudge.this, jokeInfo, "unlaugh", delegateJudge).execute();
                new FetchJokeUnreleasedTask(NavigationJudge.this, jokeInfo, delegateJudge).execute();
            }
        });

        reportBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(NavigationJudge.this, ViewReportActivity.class);
                // Before any joke has been shown, this is the pref value read in initData, or "0"
                // when none was stored.
                intent.putExtra("jokeId", currentJokeid);
                startActivity(intent);
            }
        });

        skipBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Skipping fetches the next joke without sending any vote for the current one.
                new FetchJokeUnreleasedTask(NavigationJudge.this, jokeInfo, delegateJudge).execute();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        // A first back press sends 306 through popNav and consumes the key, so the default back
        // handling never runs; repeats and other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            ret = true;
            popNav();
        }
        else
            ret = super.onKeyDown(keyCode, event);

        return ret;
    }

    private void popNav()
    {
        Message message = new Message();
        message.what = 306;
        message.setTarget(clientHandler);
        message.sendToTarget();
    }

    /**
     * Forwards view updates to a RealJudge. realJudge is always null when the constructor runs, so
     * each DelegateJudge creates its own RealJudge.
     */
    public class DelegateJudge
    {
        private RealJudge realJudge;

        public DelegateJudge()
        {
            if (realJudge == null)
            {
                realJudge = new RealJudge();
            }
        }

        public void setViewData()
        {
            realJudge.setViewData();
        }

        public void setViewEmpty()
        {
            realJudge.setViewEmpty();
        }

        public void setViewDoNothing()
        {

        }
    }

    /**
     * Works directly on the enclosing activity's views and fields. Android allows view changes
     * only on the UI thread, so its methods must be called there.
     */
    class RealJudge
    {
        /**
         * Shows the joke held in jokeInfo. It hides the empty image, shows the scroll view,
         * enables all four buttons, records the id, and sets the text and time. It then resets the
         * image view and loads the picture only when the joke has a URL.
         */
        public void setViewData()
        {
            NavigationJudge.this.noJokeImageView.setVisibility(View.GONE);

            NavigationJudge.this.jokeScrollView.setVisibility(View.VISIBLE);
            NavigationJudge.this.funnyBtn.setEnabled(true);
            NavigationJudge.this.unfunnyBtn.setEnabled(true);
            NavigationJudge.this.reportBtn.setEnabled(true);
            NavigationJudge.this.skipBtn.setEnabled(true);

            // The joke shown is the one a report names, now and the next time this activity is created.
            currentJokeid = String.valueOf(jokeInfo.getJokeId());
            BasePrefManager.getInstance().setStringToPrefs(NavigationJudge.this.ctx, "JOKE_ID", String.valueOf(jokeInfo.getJokeId()));

            NavigationJudge.this.jokeTextView.setText(jokeInfo.getJokeText());
            NavigationJudge.this.timeTextView.setText(jokeInfo.getTime());
            // The image view is first reset to a hidden, wrap-content placeholder, so a text-only
            // joke never shows the previous joke's picture.
            NavigationJudge.this.jokeImgView.setVisibility(View.GONE);
            NavigationJudge.this.jokeImgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));    
            NavigationJudge.this.jokeImgView.setBackgroundResource(R.drawable.ic_photo);

            final String url = jokeInfo.getImgUrl();

            
            // An empty URL marks a text-only joke, and the image view stays hidden.
            if (!url.equals(""))
            {
                NavigationJudge.this.jokeImgView.setVisibility(View.VISIBLE);
                NavigationJudge.this.jokeImgView.setBackgroundDrawable(null);
                LoadImgTask asyncImageLoader = new LoadImgTask(NavigationJudge.this.ctx);
                Bitmap cachedImage = asyncImageLoader.loadDrawable(url, NavigationJudge.this.jokeImgView, new LoadImgTask.ImageCallback()
                    {
                        @Override
                        public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl)
                        {
                            imageView.setBackgroundDrawable(null);
                            imageView.setImageBitmap(imageDrawable);
                        }

                    }, BaseStorageManager.getInstance().getImgDir(), false);

                // A bitmap returned at once is shown full width. On null the placeholder stays;
                // the callback, whenever it runs, sets the bitmap without touching the layout
                // params, so that image keeps wrap-content width.
                if (cachedImage != null)
                {
                    NavigationJudge.this.jokeImgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));    
                    NavigationJudge.this.jokeImgView.setImageBitmap(cachedImage);
                }
                else
                {
                    NavigationJudge.this.jokeImgView.setBackgroundResource(R.drawable.ic_photo);
                }

            }

            // url is captured per call, so a click opens ViewImageActivity with the joke shown
            // when this listener was set. The listener is attached even when the image view is
            // hidden.
            NavigationJudge.this.jokeImgView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    String fileName = ImageUtil.getImgName(url);
                    String imgPath  = BaseStorageManager.getInstance().getImgDir() + File.separator + fileName;

                    Intent intent = new Intent(ctx, ViewImageActivity.class);
                    intent.putExtra("imgUrl", url);
                    ctx.startActivity(intent);
                }

            });
        }

        /**
         * Funny, not-funny and report are disabled, but skip stays enabled, so pressing it still
         * starts another fetch; setViewData enables all four again.
         */
        public void setViewEmpty()
        {
            NavigationJudge.this.noJokeImageView.setVisibility(View.VISIBLE);
            NavigationJudge.this.jokeScrollView.setVisibility(View.GONE);
            NavigationJudge.this.funnyBtn.setEnabled(false);
            NavigationJudge.this.unfunnyBtn.setEnabled(false);
            NavigationJudge.this.reportBtn.setEnabled(false);
        }
    }

}
