/*
 * Feeds a list view with the replies to a joke, one row per ReplyModel showing the user name, a
 * floor label and the reply text. Rows are recycled through a holder in the view tag, and setList
 * replaces the list without telling the view to redraw.
 */
package com.lanvivan.coldjoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvivan.coldjoke.R;
import com.lanvivan.coldjoke.model.ReplyModel;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    private List<ReplyModel> list;
    private Context context;

    public ReplyAdapter(Context context, List<ReplyModel> replyList) {
        this.context = context;
        this.list = replyList;
    }

    public void setList(List<ReplyModel> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null here, since size() is called on it directly.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder replyViewHolder;
        // New rows are inflated and their views cached in a holder; recycled rows reuse that
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.reply_item, null);
            replyViewHolder = new ReplyViewHolder();
            replyViewHolder.userNameText = (TextView) convertView
                    .findViewById(R.id.user_name);
            replyViewHolder.userFloorText = (TextView) convertView
                    .findViewById(R.id.user_floor);
            replyViewHolder.replyContentText = (TextView) convertView
                    .findViewById(R.id.reply_content);
            convertView.setTag(replyViewHolder);
        } else {
            replyViewHolder = (ReplyViewHolder) convertView.getTag();
        }

        ReplyModel jokeReplyInfo = list.get(position);
        if (jokeReplyInfo != null) {
            replyViewHolder.userNameText.setText(jokeReplyInfo.getUserName());
            // The floor is the 1-based row position, not a value from the model: the first reply,
            // at position 0, shows "1F".
            replyViewHolder.userFloorText.setText(String.valueOf(position + 1)
                    + "F");
            replyViewHolder.replyContentText.setText(jokeReplyInfo
                    .getReplyContent());
        }
        return convertView;
    }

    static class ReplyViewHolder {
        TextView userNameText;
        TextView userFloorText;
        TextView replyContentText;
    }
}
