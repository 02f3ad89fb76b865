/*
 * Shows a chat history list in a RecyclerView, choosing one of three row layouts for each message
 * from its numeric owner code. getItemViewType parses each item's owner string. onCreateViewHolder
 * turns that type into a sent, status or received holder. onBindViewHolder repeats the same
 * grouping to cast the holder and fill it. Items come from the inherited mList, and each holder
 * looks up its views once, so binding only updates text.
 */
package com.pribevo.app.aikf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.model.HistoryMessageNetBean;

/**
 * 历史消息Adapter
 *
 */
public class HistoryMessageAdapter extends BaseRecyclerViewAdapter<HistoryMessageNetBean.ListItem, RecyclerView.ViewHolder> {

    /**
     * Parses the owner string as a decimal int, so "9" gives type 9. A value that is not a decimal
     * integer makes parseInt throw NumberFormatException. With a null or empty list every position
     * reports 0, the received type.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (mList != null && mList.size() != 0) {
            type = Integer.parseInt(mList.get(position).getMsgowner());
        }
        return type;
    }

    /**
     * Types 1, 2 and 9 share the sent layout, 8 uses the status tag layout, and 0 and any other
     * type the received layout. These groupings must match the casts in onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
            case 2:
            case 9:
                View sentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sent_text, parent, false);
                viewHolder = new HistorySentViewHolder(sentView);
                break;
            case 8:
                View statusView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_tag, parent, false);
                viewHolder = new HistoryStatusViewHolder(statusView);
                break;
            case 0:
            default:
                View receivedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_received_text, parent, false);
                viewHolder = new HistoryReceivedViewHolder(receivedView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type;
        // Returns early on a missing or empty list, matching the 0 fallback in getItemViewType.
        if (mList == null || mList.size() == 0) {
            return;
        }
        // Recomputes the type the holder was created for, so the cast below matches the holder
        // class chosen in onCreateViewHolder.
        type = getItemViewType(position);

        switch (type) {
            case 1:
            case 2:
            case 9:
                HistorySentViewHolder sentViewHolder = (HistorySentViewHolder) holder;
                sentViewHolder.text.setText(mList.get(position).getMsgcontext());
                sentViewHolder.time.setText(mList.get(position).getMsgtime());
                break;
            // default sits before case 8 but only catches values that no case names, so type 8
            // still reaches the status branch.
            case 0:
            default:
                HistoryReceivedViewHolder receivedViewHolder = (HistoryReceivedViewHolder) holder;
                receivedViewHolder.text.setText(mList.get(position).getMsgcontext());
                receivedViewHolder.time.setText(mList.get(position).getMsgtime());
                break;
            case 8:
                HistoryStatusViewHolder statusViewHolder = (HistoryStatusViewHolder) holder;
                // Status rows show only the message content; they have no time view.
                statusViewHolder.status.setText(mList.get(position).getMsgcontext());
                break;
        }
    }

    /**
     * 传递/主动推送ViewHolder
     */
    class HistoryStatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView status;

        public HistoryStatusViewHolder(View view) {
            super(view);
            status = (TextView) view.findViewById(R.id.item_chat_status);
        }
    }

    /**
     * 发送消息ViewHolder
     */
    class HistorySentViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView text, time;

        /**
         * Views are found once when the holder is created, so rebinding a recycled row only swaps
         * text.
         */
        public HistorySentViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_chat_avatar);//头像
            text = (TextView) view.findViewById(R.id.item_chat_text);//文字
            time = (TextView) view.findViewById(R.id.item_chat_time);//时间
        }
    }

    /**
     * 接收消息ViewHolder
     */
    class HistoryReceivedViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView text, time;

        public HistoryReceivedViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.item_chat_avatar);//头像
            text = (TextView) view.findViewById(R.id.item_chat_text);//文字
            time = (TextView) view.findViewById(R.id.item_chat_time);//时间
        }
    }
}
