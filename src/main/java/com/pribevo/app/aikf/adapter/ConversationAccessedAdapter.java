/*
 * Lists conversations from the inherited mList, one row each. onBindViewHolder fills in the target
 * name, the unread badge, the time elapsed since creation, a channel icon and a preview of the
 * last message. A conversation flagged needRemove is shown dimmed, with a different avatar and
 * fixed text in place of the time and the preview. ItemViewHolder wires row clicks to the
 * inherited item-click listener, which must be set before rows are created.
 */
package com.pribevo.app.aikf.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;
import com.pribevo.app.aikf.im.messagecontent.EndConversationTag;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;
import com.pribevo.app.aikf.im.messagecontent.StartConversationTag;
import com.pribevo.app.aikf.im.messagecontent.StartJobTag;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.im.messagecontent.TransferConversationTag;
import com.pribevo.app.aikf.util.DateUtil;

public class ConversationAccessedAdapter extends BaseRecyclerViewAdapter<HLConversation, ConversationAccessedAdapter.ItemViewHolder> {


    public ConversationAccessedAdapter() {
        mLength = 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation_accessed, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // A null entry leaves the recycled row showing whatever it last bound.
        HLConversation conversation = mList.get(position);
        if (conversation != null) {
            // needRemove dims the whole row to half opacity; the else branch restores full
            // opacity, which recycled rows need.
            if (conversation.getBoolean("needRemove")) {
                holder.itemView.setAlpha(0.5f);
            } else {
                holder.itemView.setAlpha(1f);
            }
            int unreadMsgCount = conversation.getUnreadMsgCount();
            holder.targetName.setText(conversation.getTargetName());
            HLMessage lastMessage = conversation.getLastMessage();

            // INVISIBLE rather than GONE keeps the badge's space in the layout when there are no
            // unread messages.
            if (unreadMsgCount == 0) {
                holder.unreadCount.setVisibility(View.INVISIBLE);
            } else {
                holder.unreadCount.setText(String.valueOf(unreadMsgCount));
                holder.unreadCount.setVisibility(View.VISIBLE);
            }
            if (conversation.getBoolean("needRemove")) {

                holder.time.setText("对话已结束");
                holder.avatar.setImageResource(R.drawable.user_default2);
            } else {
                holder.avatar.setImageResource(R.drawable.user_default);
                String createTime = conversation.getCreateTime();
                // createTime is a millisecond timestamp string. The elapsed time is capped at
                // 3,599,000, just under an hour, so a conversation created two hours ago
                // (7,200,000) shows the same as one that is 59 minutes 59 seconds old.
                long elapsedMillis = System.currentTimeMillis() - Long.valueOf(createTime);
                if (elapsedMillis > 3599 * 1000) {
                    elapsedMillis = 3599 * 1000;
                }
                String intervalTime = DateUtil.getIntervalTime(elapsedMillis);
                holder.time.setText(intervalTime);
            }

            String channel = conversation.getString("channel");
            // The icon is cleared first so a recycled row does not keep an earlier conversation's
            // icon; codes 3, 4 and 5 and any unlisted code leave it empty.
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
            // Cleared first so a null last message, or content of an unlisted class, shows an
            // empty preview instead of stale text; the needRemove text takes precedence over the
            // real last message.
            holder.lastMessage.setText("");
            if (conversation.getBoolean("needRemove")) {
                holder.lastMessage.setText("有未完成工单需要处理");
            } else if (lastMessage != null) {
                HLMessageContent content = lastMessage.getContent();
                if (content instanceof TextMessageContent) {
                    // Text previews are parsed as HTML, image messages get a fixed label, and
                    // status markers show their own text.
                    holder.lastMessage.setText(Html.fromHtml(((TextMessageContent) content).getText()));
                } else if (content instanceof ImageMessageContent) {
                    holder.lastMessage.setText("[图片消息]");
                } else if (content instanceof StartConversationTag) {
                    holder.lastMessage.setText(((StartConversationTag) content).getText());
                } else if (content instanceof EndConversationTag) {
                    holder.lastMessage.setText(((EndConversationTag) content).getText());
                } else if (content instanceof TransferConversationTag) {
                    holder.lastMessage.setText(((TransferConversationTag) content).getText());
                } else if (content instanceof StartJobTag) {
                    holder.lastMessage.setText(((StartJobTag) content).getText());
                }

            }
        }
    }

    /**
     * Inner class so it can read the adapter's mOnItemClickListener.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView targetName;
        public TextView lastMessage;
        public ImageView channel;
        public TextView time;
        public TextView unreadCount;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.conversation_avatar);
            targetName = (TextView) itemView.findViewById(R.id.conversation_targetname);
            lastMessage = (TextView) itemView.findViewById(R.id.conversation_last_message);
            channel = (ImageView) itemView.findViewById(R.id.conversation_channel);
            time = (TextView) itemView.findViewById(R.id.conversation_time);
            unreadCount = (TextView) itemView.findViewById(R.id.conversation_unread_num);

            // The listener is checked when the holder is built, so a listener set after rows exist
            // never reaches them. getAdapterPosition reports the row's current position at the
            // moment of the click.
            if (null != mOnItemClickListener) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                });
            }
        }
    }

}
