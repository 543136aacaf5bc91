/*
 * Feeds a list view with joke rows, each showing the joke text, its good, bad and reply counts,
 * and an optional picture. getView reuses inflated rows through a holder kept in the view tag and
 * fills the text fields. It then asks LoadImgTask for the picture, whose callback sets the bitmap
 * only while the image view's tag still equals that URL. A GIF badge is shown when
 * BaseBitmapManager reports the URL as a GIF, and setList swaps the joke list shared with the
 * caller.
 */
package com.lanvivan.coldjoke.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvivan.base.manager.BaseBitmapManager;
import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.model.JokeInfo;
import com.lanvivan.coldjoke.task.LoadImgTask;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private Context context;
    private List<JokeInfo> coldJokeList;

    public HomeAdapter(Context context, List<JokeInfo> coldJokeList) {
        this.coldJokeList = coldJokeList;
        this.context = context;
    }

    /**
     * Swaps the backing list without telling the view; the caller must call notifyDataSetChanged
     * for the list to redraw.
     */
    public void setList(List<JokeInfo> list) {
        this.coldJokeList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be built before any data arrives.
        return coldJokeList == null ? 0 : coldJokeList.size();
    }

    @Override
    public JokeInfo getItem(int position) {
        return coldJokeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the joke
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder homeViewHolder;
        // Rows are inflated once and then recycled; the holder stored in the tag saves the
        // findViewById lookups on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.home_list_item, null);
            homeViewHolder = new HomeViewHolder();
            homeViewHolder.jokeText = (TextView) convertView
                    .findViewById(R.id.joke_text);
            homeViewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.joke_img);
            homeViewHolder.goodText = (TextView) convertView
                    .findViewById(R.id.text_good);
            homeViewHolder.badText = (TextView) convertView
                    .findViewById(R.id.text_bad);
            homeViewHolder.replyText = (TextView) convertView
                    .findViewById(R.id.text_reply);
            homeViewHolder.gifLogoView = (ImageView) convertView
                    .findViewById(R.id.gif_title);

            convertView.setTag(homeViewHolder);
        } else {
            // A recycled row may still show the previous joke's picture, so it is cleared back to
            // the placeholder before binding.
            homeViewHolder = (HomeViewHolder) convertView.getTag();
            homeViewHolder.imageView.setBackgroundResource(R.drawable.ic_photo);
            homeViewHolder.imageView.setImageBitmap(null);
        }
        LoadImgTask asyncImageLoader = new LoadImgTask(context);
        JokeInfo coldJokeInfo = coldJokeList.get(position);
        if (coldJokeInfo != null) {
            homeViewHolder.jokeText.setText(coldJokeInfo.getJokeText());
            homeViewHolder.goodText
                    .setText(String.valueOf(coldJokeInfo.getGoodNum()));
            homeViewHolder.badText
                    .setText(String.valueOf(coldJokeInfo.getBadNum()));
            homeViewHolder.replyText.setText(String.valueOf(coldJokeInfo
                    .getReplyNum()));
            // The GIF badge starts hidden and is shown again below only when the picture is a GIF.
            homeViewHolder.gifLogoView.setVisibility(View.GONE);
        }
        String imgUrl = coldJokeInfo.getImgUrl();
        // The picture this row waits for: a load for the joke the row showed before is dropped.
        homeViewHolder.imageView.setTag(imgUrl);
        // An empty URL means the joke has no picture, and the image view is removed from the
        // layout.
        if (!imgUrl.equals("")) {
            if (BaseBitmapManager.getInstance().isGIF(imgUrl)) {
                homeViewHolder.gifLogoView.setVisibility(View.VISIBLE);
            } else {
                homeViewHolder.gifLogoView.setVisibility(View.GONE);
            }
            homeViewHolder.imageView.setVisibility(View.VISIBLE);
            // Only the callback puts a bitmap into the view; the returned value decides only
            // whether the placeholder background is set.
            Bitmap cachedImage = asyncImageLoader.loadDrawable(imgUrl,
                    homeViewHolder.imageView, new LoadImgTask.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageDrawable,
                                ImageView imageView, String imageUrl) {
                            if (imageUrl.equals(imageView.getTag())) {
                                imageView.setImageBitmap(imageDrawable);
                            }
                        }
                    }, BaseStorageManager.getInstance().getImgDir(), true);
            if (cachedImage == null) {
                homeViewHolder.imageView
                        .setBackgroundResource(R.drawable.ic_photo);
            }
        } else {
            homeViewHolder.imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the child views of one row so each bind only sets values.
     */
    static class HomeViewHolder {
        TextView jokeText;
        ImageView imageView;
        TextView goodText;
        TextView badText;
        TextView replyText;
        ImageView gifLogoView;
    }

}
