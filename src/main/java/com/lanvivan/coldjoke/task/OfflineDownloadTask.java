/*
 * Downloads one page of jokes for three sort orders (new, popular, shit), plus their images, for
 * offline reading, and shows progress in a cancelable dialog. The constructor builds the three
 * list queries from each JokesManager's current page start. doInBackground fetches the lists
 * through getList, downloads every joke image, drops jokes whose image failed, and merges each
 * remaining list into its manager. onPostExecute closes the dialog and refreshes the fragment when
 * at least one image was saved, using count for the final toast.
 */
package com.lanvivan.coldjoke.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvivan.base.manager.BaseNetworkManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.manager.CookieManager;
import com.lanvivan.coldjoke.manager.JokesManager;
import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.navigation.fragment.FragmentHome;
import com.lanvivan.coldjoke.util.ImageUtil;
import com.lanvivan.coldjoke.util.NetworkUtil;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class OfflineDownloadTask extends AsyncTask<Void, Integer, Integer> {

	private String urlNew;
	private String urlPopular;
	private String urlShit;
	
	private Context context;
	private FragmentHome currentFragment;
	private ProgressDialog downPrg;

	private JokesManager newManager;
	private JokesManager popularManager;
	private JokesManager shitManager;
	
	private List<JokeInfo>listNew;
	private List<JokeInfo>listPopular;
	private List<JokeInfo>listShit;
	private int count;
	private int total;

	public OfflineDownloadTask (Context context, JokesManager newManager,
	        JokesManager popularManager, JokesManager shitManager, FragmentHome currentFragment) {
		this.context = context;
		this.currentFragment = currentFragment;
		// Each query asks for 20 jokes of type text or image, starting at the manager's page
		// start; %7C is the encoded pipe between the two types. With a page start of 40, the new
		// query contains start=40&limit=20.
		urlNew = "http://service.example/api/joke?action=getJokes&sort=new&start="+newManager.getPageStart()+"&limit=20&type=text%7Cimage";
		urlPopular = "http://service.example/api/joke?action=getJokes&sort=popular&start="+popularManager.getPageStart()+"&limit=20&type=text%7Cimage";
		urlShit = "http://service.example/api/joke?action=getJokes&sort=shit&start="+shitManager.getPageStart()+"&limit=20&type=text%7Cimage";
		this.newManager = newManager;
		this.popularManager = popularManager;
		this.shitManager = shitManager;
		count = 0;
		// total starts at -1, and onProgressUpdate checks it against that value.
		total = -1;
		downPrg = new ProgressDialog(context);
	}

	protected void onPreExecute(){
		downPrg.setIndeterminate(false);
		downPrg.setMessage(context.getString(R.string.offline_fetching_list));
		downPrg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The back key and the cancel button can both close the dialog. The button also calls
		// cancel(true), which interrupts the worker and is picked up by the isCancelled checks.
		downPrg.setCancelable(true);
		//初始化取消按钮
		downPrg.setButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downPrg.dismiss();
				cancel(true);
			}
		});
		//设置最大进度
		downPrg.setMax(60);
		//初始化进度
		downPrg.setProgress(0);
        downPrg.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		// This -1 reaches onProgressUpdate while total is still -1.
		publishProgress(-1);
		// The three lists are fetched one after another, and cancellation is checked only once all
		// three requests are done.
		listNew = getList(urlNew);
		listPopular = getList(urlPopular);
		listShit = getList (urlShit);
		if (this.isCancelled()) {
         LOG.i(this, "run", "cancelled");
         return 274;
		}
		// a list could not be fetched
		if (listNew == null || listPopular == null || listShit == null) {
			return 258;
		}
		for (int i = 0; i < listNew.size();i++) {
			//如果下载失败，从页列表中删除此项
			if (ImageUtil.downloadBitmap(context, "http://service.example" + listNew.get(i).getImgUrl(), BaseStorageManager.getInstance().getImgDir()) ) {
				count++;
				publishProgress(count);
				if (this.isCancelled()) {
					LOG.i(this, "run", "cancelled");
					return 274;
				}
			} else {listNew.remove(i--);}
		}
		// Only jokes whose image download reported success are merged into the manager.
		newManager.mergeListOlder(listNew);
		newManager.setState(listNew.size());
		for (int i = 0; i < listPopular.size();i++) {
			//如果下载失败，从页列表中删除此项
			if (ImageUtil.downloadBitmap(context , "http://service.example" + listPopular.get(i).getImgUrl(), BaseStorageManager.getInstance().getImgDir())) {					
				count++;
				publishProgress(count);
				if (this.isCancelled()) {
					LOG.i(this, "run", "cancelled");
					return 274;
				}
			} else {listPopular.remove(i--);}
		}
		popularManager.mergeListOlder(listPopular);
		popularManager.setPageStart(listPopular.size());
		for (int i = 0; i < listShit.size(); i++) {
			//如果下载失败，从页列表中删除此项
			if (ImageUtil.downloadBitmap(context, "http://service.example" + listShit.get(i).getImgUrl(), BaseStorageManager.getInstance().getImgDir())) {					
				count++;
				publishProgress(count);
				if (this.isCancelled()) {
					LOG.i(this, "run", "cancelled");
					return 274;
				}
			} else {listShit.remove(i--);};
		}
		shitManager.mergeListOlder(listShit);
		shitManager.setPageStart(listShit.size());
		// 273 requires at least one saved image across all three lists. If every download failed,
		// the run reports 258 even though the lists were fetched.
		if (count != 0)	return 273;
		else return 258;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// While total is still -1, the update only switches the dialog text to the downloading
		// message and reattaches the cancel button, then returns without moving the bar.
		if(total == -1){
			total = values[0];
			downPrg.setMessage(context.getString(R.string.offline_downloading));
			//continue the progress bar
			downPrg.setCancelable(true);
			downPrg.setIndeterminate(false);
			downPrg.setButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downPrg.dismiss();
					cancel(true);
				}
			});
			LOG.i(this, "step", "progress bar begin");
			return;
		}
		if (downPrg != null) {
			// values[0] is the running count of saved images, so the bar moves from 0 toward the
			// maximum of 60.
			downPrg.setProgress(values[0]);
		}	
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (downPrg != null)
			downPrg.dismiss();
		switch (result) {
		// On success the fragment is told to refresh, and a toast reports how many jokes were
		// saved, using count.
		case 273:
			currentFragment.notifyDataChanged();
			Toast.makeText(context, "成功共离线下载" + String.valueOf(count) + "则笑话", Toast.LENGTH_LONG).show();
			break;
		case 258:
			Toast.makeText(context, R.string.err_connecting, Toast.LENGTH_LONG).show();
			break;
		default: break;
		}
	}
	
	/**
	 * Returns null on a non-200 status, an unparsable body or any exception. Otherwise it returns
	 * the list that JokesManager.getListData builds from the JSON. doInBackground treats null as a
	 * failed list.
	 */
	private List<JokeInfo> getList (String getUrl) {
		HttpGet httpGet = new HttpGet(getUrl);
		DefaultHttpClient httpClient = BaseNetworkManager
				.getInstance().createHttpClient(context);
		List<JokeInfo> list = null;
		try {
			String cookie = CookieManager.getInstance(context).getSessionId();
			httpGet.setHeader("COOKIE", "webpy_session_id=" + cookie);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	JSONObject jsonObject = null;
            	Header header = httpResponse.getFirstHeader(HTTP.CONTENT_ENCODING);
            	if (header != null  && header.getValue().equalsIgnoreCase("gzip")) {
			    jsonObject = NetworkUtil.getInstance().getJsonObjectByGzip(httpResponse.getEntity().getContent());
            	} else {
                jsonObject = NetworkUtil.getInstance().getJSONObject(httpResponse.getEntity().getContent());
            	} 
				if (jsonObject != null) {
					list = JokesManager.getListData(jsonObject);
				}
			} 
		} catch (Exception e) {
			LOG.e(e);
		}
		return list;
	}
}
