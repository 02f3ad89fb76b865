/*
 * Lists conversations from the inherited mList, each row built from the AddWaitEvent in the
 * conversation's last message: customer name, last words, time waited and a channel icon. Only the
 * access button on each row reports clicks to the inherited item-click listener.
 */
package com.pribevo.app.aikf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.AddWaitEvent;
import com.pribevo.app.aikf.util.DateUtil;

public class ConversationWaitingAdapter extends BaseRecyclerViewAdapter<HLConversation, ConversationWaitingAdapter.ItemViewHolder> {

    public ConversationWaitingAdapter() {
        mLength = 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_waiting, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // A conversation without a last message leaves the recycled row unbound. The last
        // message's content must be an AddWaitEvent, or the casts below throw ClassCastException.
        HLMessage hlMessage = mList.get(position).getLastMessage();
        if (hlMessage != null) {
            String time = hlMessage.getReceivedTime();
            // Waiting time counts from the received time, in milliseconds, and is capped at
            // 3,599,000, just under an hour: a wait of 5,000,000 displays as 3,599,000.
            long elapsedMillis = System.currentTimeMillis() - Long.valueOf(time);

            if (elapsedMillis > 3599 * 1000) {
                elapsedMillis = 3599 * 1000;
            }
            String intervalTime = DateUtil.getIntervalTime(elapsedMillis);
            holder.time.setText(intervalTime);
            holder.targetName.setText(((AddWaitEvent) hlMessage.getContent()).getCustName());
            holder.lastMessage.setText(((AddWaitEvent) hlMessage.getContent()).getLastWord());

            String channel = mList.get(position).getString("channel");
            // Cleared first so a recycled row drops its old icon; codes 3, 4 and 5 and any unknown
            // code show no icon.
            holder.channel.setImageDrawable(null);
            if ("1".equals(channel)) {
                holder.channel.setImageResource(R.drawable.channel_pc);
            } else if ("2".equals(channel)) {
                holder.channel.setImageResource(R.drawable.channel_wechat);
            } else if ("3".equals(channel)) {
            } else if ("4".equals(channel)) {
            } else if ("5".equals(channel)) {
            } else if ("7".equals(channel)) {
                holder.channel.setImageResource(R.drawable.channel_rongyun);
            }


        }
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView targetName;
        public TextView lastMessage;
        public ImageView channel;
        public TextView time;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.conversation_avatar);
            targetName = (TextView) itemView.findViewById(R.id.conversation_targetname);
            lastMessage = (TextView) itemView.findViewById(R.id.conversation_last_message);
            channel = (ImageView) itemView.findViewById(R.id.conversation_channel);
            time = (TextView) itemView.findViewById(R.id.conversation_time);
            Button accessBtn = (Button) itemView.findViewById(R.id.conversation_accessbtn);

            // Only the access button is clickable, and only when a listener is set before the
            // holder is created; the callback passes the whole row view and its current adapter
            // position.
            if (null != mOnItemClickListener) {

                accessBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                });
            }
        }
    }

}
