/*
 * Feeds a list view with topic rows, each showing a bold title, a summary and a picture fetched
 * through LoadImgTask. getView recycles rows with a holder kept in the view tag, resets the
 * picture to the placeholder, tags the image view with the topic's URL and then asks for the
 * picture. A picture returned right away is set at once; one delivered later through the callback
 * is set only if the tag still matches. The LOG calls record the bitmap before and after the
 * callback and a null immediate result.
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

import com.lanvivan.base.manager.BaseStorageManager;
import com.lanvivan.base.util.LOG;
import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.model.TopicModel;
import com.lanvivan.coldjoke.task.LoadImgTask;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private Context context;
    private List<TopicModel> list;

    public TopicAdapter(Context context, List<TopicModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list without redrawing; notifyDataSetChanged must follow for the view to
     * update.
     */
    public void setList(List<TopicModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null: size() is called on it directly.
        return list.size();
    }

    @Override
    public TopicModel getItem(int position) {
        // Returns the model at the position; an index outside 0 to getCount()-1 throws from
        // List.get.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GatherViewHolder gatherViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.topic_list_item, null);
            gatherViewHolder = new GatherViewHolder();
            gatherViewHolder.topicTitle = (TextView) convertView
                    .findViewById(R.id.topic_title);
            gatherViewHolder.topicText = (TextView) convertView
                    .findViewById(R.id.topic_summary);
            gatherViewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.ic_user);

            convertView.setTag(gatherViewHolder);
        } else {

            gatherViewHolder = (GatherViewHolder) convertView.getTag();
        }
        LoadImgTask asyncImageLoader = new LoadImgTask(context);
        TopicModel topicInfo = list.get(position);
        if (topicInfo != null) {
            gatherViewHolder.topicText.setText(topicInfo.getSummary());
            gatherViewHolder.topicTitle.setText(topicInfo.getTitle());
            // Titles are drawn bold through the text paint instead of a bold typeface.
            gatherViewHolder.topicTitle.getPaint().setFakeBoldText(true);
        }
        String imgUrl = topicInfo.getImgUrl();
        // The placeholder is set on every bind, with or without a picture, because rows are
        // recycled and may carry an older picture; the tag names the picture this row waits for.
        gatherViewHolder.imageView.setBackgroundResource(R.drawable.ic_photo);
        gatherViewHolder.imageView.setImageBitmap(null);
        gatherViewHolder.imageView.setTag(imgUrl);
        // Only topics with a non-empty URL start a load; the others keep the placeholder set just
        // above.
        if (!topicInfo.getImgUrl().equals("")) {
            Bitmap cachedImage = asyncImageLoader.loadDrawable(imgUrl,
                    gatherViewHolder.imageView, new LoadImgTask.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageDrawable,
                                ImageView imageView, String imageUrl) {
                            LOG.i(context, "test1", imageDrawable + "");
                            // A row recycled while loading now waits for another picture.
                            if (imageUrl.equals(imageView.getTag())) {
                                imageView.setImageBitmap(imageDrawable);
                            }
                            LOG.i(context, "test2", imageDrawable + "");
                        }
                    }, BaseStorageManager.getInstance().getImgDir(), false);
            // A non-null result is shown at once, without waiting for the callback.
            if (cachedImage != null) {
                gatherViewHolder.imageView.setImageBitmap(cachedImage);
            } else {
                LOG.i(context, "test3", "");
            }
        }
        return convertView;
    }

    /**
     * Caches the title, summary and picture views of one row.
     */
    static class GatherViewHolder {
        TextView topicText;
        TextView topicTitle;
        ImageView imageView;
    }

}
