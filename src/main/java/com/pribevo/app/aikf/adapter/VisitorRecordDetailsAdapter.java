/*
 * Shows one visitor's chat record in a RecyclerView. Position 0 is a header summarising the
 * session from the VisitorRecord.ListItem given to the constructor. The positions after it hold
 * the messages in the inherited mList, shifted down by one. getItemCount adds the header slot,
 * getItemViewType reports 10 for the header and the message owner code otherwise,
 * onCreateViewHolder picks a layout from that code, and onBindViewHolder repeats the lookup to
 * cast the holder and fill it. The Activity is used to convert the 16dp side margin to pixels.
 */
package com.pribevo.app.aikf.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.model.VisitorRecord;
import com.pribevo.app.aikf.model.VisitorRecordDetails;
import com.pribevo.app.aikf.util.CacheUtils;

/**
 * 描述：聊天记录详情的recyclerview适配器
 */
public class VisitorRecordDetailsAdapter extends BaseRecyclerViewAdapter<VisitorRecordDetails.ListItem, RecyclerView.ViewHolder> {
	private VisitorRecord.ListItem visitorRecord;
	private Activity activity;

	public VisitorRecordDetailsAdapter(VisitorRecord.ListItem itemData, Activity activity) {
		visitorRecord = itemData;
		this.activity = activity;
	}

	/**
	 * Caches the list size in the inherited mLength and adds one for the header. For 3 messages
	 * the count is 4, and position 3 binds mList.get(2). With mList null, mLength keeps whatever
	 * value it last held.
	 */
	@Override
	public int getItemCount() {
		if (mList != null) {
			mLength = mList.size();
		}
		return mLength + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// With no messages every position, the header slot included, reports type 0.
		if (mList == null || mList.size() == 0) {
			return type;
		}

		// When messages exist, position 0 is the header and position 1 reads mList.get(0).
		if (position == 0) {
			type = 10;
		} else {//每一条消息item都需要上位移一个
			type = mList.get(position - 1).getMsgOwner();
		}

		return type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// These params are built fresh on each call and applied to the message row, giving it 16dp
		// side margins. The header row keeps the params its layout inflates with.
		int margin = CacheUtils.dip2px(activity, 16);
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, 0, margin, 0);

		// Type 10 takes the header layout. Message types 1 and 2 share the sent layout, 8 uses the
		// status layout and 0 the received layout.
		if (viewType == 10) {
			View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_record, parent, false);
			viewHolder = new HistoryAbove(headerView);
		} else {
			switch (viewType) {
				case 1:
				case 2:
					View sentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sent_text, parent, false);
					sentView.setLayoutParams(layoutParams);
					viewHolder = new HistoryDetailsSentViewHolder(sentView);
					break;
				case 8:
					View statusView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_tag, parent, false);
					statusView.setLayoutParams(layoutParams);
					viewHolder = new HistoryDetailsStatusViewHolder(statusView);
					break;
				case 0:
					View receivedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_received_text, parent, false);
					receivedView.setLayoutParams(layoutParams);
					viewHolder = new HistoryDetailsReceivedViewHolder(receivedView);
					break;
				default:
					break;
			}
		}

		return viewHolder;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type;
		// With no messages nothing is bound, the header included.
		if (mList == null || mList.size() == 0) {
			return;
		}

		type = getItemViewType(position);

		if (type == 10) {
			HistoryAbove historyAbove = (HistoryAbove) holder;
			historyAbove.record_item_visitor_name.setText(visitorRecord.getVisitorName());
			historyAbove.record_access_times.setText("接入时长 :" + visitorRecord.getTalkTime());
			historyAbove.record_begin_time.setText(visitorRecord.getCreateTime());
			// Comment levels other than 满意 and 不满意 leave the evaluation image as the layout or an
			// earlier bind left it. Channels other than the four listed do the same for the origin
			// icon.
			if ("满意".equals(visitorRecord.getCommentLevel())) {
				historyAbove.iv_myrecord_evaluation.setImageResource(R.drawable.manyi);
			}
			if ("不满意".equals(visitorRecord.getCommentLevel())) {
				historyAbove.iv_myrecord_evaluation.setImageResource(R.drawable.bumanyi);
			}
			if ("网页".equals(visitorRecord.getChannel())) {
				historyAbove.record_iv_origin.setImageResource(R.drawable.channel_pc);
			}
			if ("微信".equals(visitorRecord.getChannel())) {
				historyAbove.record_iv_origin.setImageResource(R.drawable.channel_wechat);
			}
			if ("融云".equals(visitorRecord.getChannel())) {
				historyAbove.record_iv_origin.setImageResource(R.drawable.channel_rongyun);
			}
			if ("QQ".equals(visitorRecord.getChannel())) {
				historyAbove.record_iv_origin.setImageResource(R.drawable.channel_qq);
			}

		}


		// The header type 10 matches no case here. Message types read index position - 1 to skip
		// the header slot.
		switch (type) {
			case 1:
			case 2:
				HistoryDetailsSentViewHolder sentViewHolder = (HistoryDetailsSentViewHolder) holder;
				sentViewHolder.text.setText(mList.get(position - 1).getContent());
				sentViewHolder.time.setText(mList.get(position - 1).getMsgTime());
				break;
			case 0:
				HistoryDetailsReceivedViewHolder receivedViewHolder = (HistoryDetailsReceivedViewHolder) holder;
				receivedViewHolder.text.setText(mList.get(position - 1).getContent());
				receivedViewHolder.time.setText(mList.get(position - 1).getMsgTime());
				break;
			// Status rows carry content only, with no time.
			case 8:
				HistoryDetailsStatusViewHolder statusViewHolder = (HistoryDetailsStatusViewHolder) holder;
				statusViewHolder.status.setText(mList.get(position - 1).getContent());
				break;
		}
	}

	/**
	 * 传递/主动推送ViewHolder
	 */
	class HistoryDetailsStatusViewHolder extends RecyclerView.ViewHolder {
		public final TextView status;

		public HistoryDetailsStatusViewHolder(View view) {
			super(view);
			status = (TextView) view.findViewById(R.id.item_chat_status);
		}
	}

	/**
	 * 发送消息ViewHolder
	 */
	class HistoryDetailsSentViewHolder extends RecyclerView.ViewHolder {

		public final ImageView image;
		public final TextView text, time;

		public HistoryDetailsSentViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.item_chat_avatar);//头像
			text = (TextView) view.findViewById(R.id.item_chat_text);//文字
			time = (TextView) view.findViewById(R.id.item_chat_time);//时间
		}
	}

	/**
	 * 接收消息ViewHolder
	 */
	class HistoryDetailsReceivedViewHolder extends RecyclerView.ViewHolder {

		public final ImageView image;
		public final TextView text, time;

		public HistoryDetailsReceivedViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.item_chat_avatar);//头像
			text = (TextView) view.findViewById(R.id.item_chat_text);//文字
			time = (TextView) view.findViewById(R.id.item_chat_time);//时间
		}
	}

	/**
	 * Holder for the position-0 summary row: visitor name, talk time, start time, and the
	 * evaluation and channel icons.
	 */
	class HistoryAbove extends RecyclerView.ViewHolder {
		public final TextView record_item_visitor_name, record_access_times, record_begin_time;
		public final ImageView iv_myrecord_evaluation;
		public final ImageView record_iv_origin;

		public HistoryAbove(View view) {
			super(view);
			record_item_visitor_name = (TextView) view.findViewById(R.id.record_item_visitor_name);
			record_access_times = (TextView) view.findViewById(R.id.record_access_times);
			record_begin_time = (TextView) view.findViewById(R.id.record_begin_time);
			iv_myrecord_evaluation = (ImageView) view.findViewById(R.id.iv_myrecord_evaluation);
			record_iv_origin = (ImageView) view.findViewById(R.id.record_iv_origin);
		}
	}
}
