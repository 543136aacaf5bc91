/*
 * Lets the user send a report about one joke. The activity reads the joke id from its launching
 * intent, wires a back button and a report button, and each report click starts a ReportTask. The
 * task shows a cancelable progress dialog and posts a form-encoded judge request with the session
 * cookie on a background thread. It maps the outcome to an integer code, which onPostExecute turns
 * into a toast or a log line. Views must be looked up before listeners are attached, because
 * setUpListener dereferences the fields that setUpView fills.
 */
package com.lanvivan.coldjoke.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lanvivan.base.BaseActivity;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewReportActivity extends BaseActivity {

    private ImageButton backBtn;
    private EditText reportEditText;
    private Button reportBtn;
    /**
     * Taken from the "jokeId" intent extra, so it is null when that extra is absent; it is passed
     * unchanged into every task.
     */
    private String jokeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is logged and swallowed, so the screen can still open with
        // buttons that were never wired.
        try {
            setContentView(R.layout.judge_report_activity);
            jokeId = getIntent().getStringExtra("jokeId");
            setUpView();
            setUpListener();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void setUpView() {
        reportEditText = (EditText) findViewById(R.id.report_text);
        reportBtn = (Button) findViewById(R.id.report_action);
        backBtn = (ImageButton) findViewById(R.id.btn_back);
    }

    private void setUpListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is built per click because an AsyncTask instance can execute only
                // once; opinion is always "report" and content is the editor text at click time,
                // which may be empty.
                new ReportTask(ViewReportActivity.this, jokeId, "report", reportEditText.getText().toString()).execute();
            }
        });
    }


    // Result codes: 273 success, 272 failed, 258 network error
    class ReportTask extends AsyncTask<Void, Integer, Integer> {

        private Context context;
        private String jokeId;
        private String opinion;
        private String content;

        /**
         * Created in onPreExecute on the UI thread and dismissed in onPostExecute.
         */
        private ProgressDialog downPrg;

        private List<NameValuePair> param;

        public ReportTask(Context context, String jokeId, String opinion, String content) {
            this.context = context;
            this.jokeId = jokeId;
            this.opinion = opinion;
            this.content = content;
        }

        @Override
        protected void onPreExecute() {
            downPrg = new ProgressDialog(context);
            downPrg.setIndeterminate(true);
            downPrg.setCancelable(true);
            downPrg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // cancel(true) interrupts the background work, and a cancelled AsyncTask skips
                    // onPostExecute, so no result toast or log follows.
                    cancel(true);
                }
            });
            downPrg.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            HttpPost httpPost = new HttpPost("http://jokes.example/api/judge");

            try {
                String sessionId = CookieManager.getInstance(ctx).getSessionId();

                // Rebuilt on every run; the form carries action=judge, Jokeid, opinion and
                // content, encoded as UTF-8.
                param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("action", "judge"));
                param.add(new BasicNameValuePair("Jokeid", jokeId));
                param.add(new BasicNameValuePair("opinion", opinion));
                param.add(new BasicNameValuePair("content", content));

                httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
                // The session id goes in a webpy_session_id cookie so the server ties the report
                // to the current session.
                httpPost.setHeader("Cookie", "webpy_session_id=" + sessionId);

                HttpResponse response = new DefaultHttpClient().execute(httpPost);
                // Only status 200 is parsed; any other status is logged and returned as 272.
                if (response.getStatusLine().getStatusCode() == 200) {
                    JSONObject json = NetworkUtil.getInstance().getJSONObject(response.getEntity().getContent());
                    if (json != null) {
                        // A body without a "success" field throws JSONException, which is also
                        // caught and turned into 272.
                        if (json.getString("success").equals("true")) {
                            return 273;
                        } else {
                            LOG.i(context, "json result", json.toString());
                            return 272;
                        }
                    }
                } else {
                    LOG.i(context, "status", String.valueOf(response.getStatusLine().getStatusCode()));
                    return 272;
                }
            } catch (ClientProtocolException e) {
                // Transport and protocol failures both map to 258.
                LOG.e(e);
                return 258;
            } catch (IOException e) {
                LOG.e(e);
                return 258;
            } catch (JSONException e) {
                LOG.e(e);
                return 272;
            }
            // Reached only when a 200 response yields a null JSON object, which also counts as
            // 272.
            return 272;
        }

        @Override
        protected void onPostExecute(Integer i) {

            if (downPrg != null) {
                downPrg.dismiss();
            }
            // Only 273 gives the user visible feedback; 272 and 258 are just logged, so a failed
            // report shows nothing beyond the dialog closing.
            switch (i) {
                case 273:
                    LOG.i(context, "judge", "success");
                    Toast.makeText(context, R.string.judge_report_succ, Toast.LENGTH_LONG).show();
                    break;
                case 272:
                    LOG.i(context, "judge", "failed");
                    break;
                case 258:
                    LOG.i(context, "judge", "error net");
            }
        }
    }
}
