/*
 * Backs an ExpandableListView of quick replies. Each group is a ListBean from the list given to
 * setList, and its children come from getChildren. Group rows show the name and an arrow that
 * matches the expanded state. Child rows show the reply name with the first match of the text
 * passed to setSearchText highlighted. Neither setter refreshes the list, so a caller changes the
 * data or search text and then refreshes the view for the change to show.
 */
package com.pribevo.app.aikf.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.model.QuickReplyNetBean;

import java.util.List;

/**
 * 描述：ExpandableListView适配器
 */
public class QuickReplyExpandableAdapter extends BaseExpandableListAdapter {
	private List<QuickReplyNetBean.ResultBean.ListBean> mQuickReplyList;
	/**
	 * Search text read by getChildView. It must not be null, since indexOf(null) throws.
	 */
	private String mQuestion = "";

	public void setSearchText(String question) {
		this.mQuestion = question;
	}

	public void setList(List<QuickReplyNetBean.ResultBean.ListBean> list) {
		mQuickReplyList = list;
	}

	@Override
	public int getGroupCount() {
		return mQuickReplyList == null ? 0 : mQuickReplyList.size();
	}

	/**
	 * Unlike getGroupCount, this assumes the list and each group's children list are non-null.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return mQuickReplyList.get(groupPosition).getChildren().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mQuickReplyList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mQuickReplyList.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids restart at 0 in each group, so they are unique only within a group, and
	 * hasStableIds reports false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reply_groupitem, parent, false);
			groupViewHolder.tv_reply_group = (TextView) convertView.findViewById(R.id.tv_reply_group);
			groupViewHolder.iv_reply = (ImageView) convertView.findViewById(R.id.iv_reply);

			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}

		// The row may be reused, so the name and the arrow are both reset on every call.
		groupViewHolder.tv_reply_group.setText(mQuickReplyList.get(groupPosition).getName());
		if (isExpanded) {// true is expanded, false is collapsed
			groupViewHolder.iv_reply.setImageResource(R.drawable.iconarrow01);
		} else {
			groupViewHolder.iv_reply.setImageResource(R.drawable.hismes_back);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_reply_childitem, parent, false);
			childViewHolder.tv_reply_childitem = (TextView) convertView.findViewById(R.id.tv_reply_childitem);

			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		String replyName = mQuickReplyList.get(groupPosition).getChildren().get(childPosition).getName();
		// Only the first occurrence is highlighted. For a reply "退款流程" and search "款", startPos is
		// 1 and both spans cover index 1 up to 2, the single matched character.
		int startPos = replyName.indexOf(mQuestion);
		if (startPos >= 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder(replyName);
			//设置高亮样式一：设置背景色
			BackgroundColorSpan colorSpan = new BackgroundColorSpan(0xffe9646e);
			builder.setSpan(colorSpan, startPos, startPos + mQuestion.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			//设置高亮样式二：设置前景色为白色
			ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
			builder.setSpan(whiteSpan, startPos, startPos + mQuestion.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			childViewHolder.tv_reply_childitem.setText(builder);
		} else {
			childViewHolder.tv_reply_childitem.setText(mQuickReplyList.get(groupPosition).getChildren().get(childPosition).getName());
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events.
		return true;
	}

	class GroupViewHolder {
		TextView tv_reply_group;
		ImageView iv_reply;
	}

	class ChildViewHolder {
		TextView tv_reply_childitem;
	}
}
