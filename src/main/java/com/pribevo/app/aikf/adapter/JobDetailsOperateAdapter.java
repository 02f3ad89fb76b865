/*
 * Fills a ListView of work-order history entries, one row for each WorkOrderHistory item in the
 * inherited mList. getView inflates a row and caches its child views in a ViewHolder stored as the
 * row's tag. On every call it resets each view's image, visibility and text from the item at that
 * position. Rows are reused, so the branches below set a value for both outcomes and nothing from
 * a previous item survives.
 */
package com.pribevo.app.aikf.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.model.WorkOrderDetails;

public class JobDetailsOperateAdapter extends BaseListViewAdapter<WorkOrderDetails.Master.WorkOrderHistory> {
	private WorkOrderDetails mWorkOrderDetails;

	public JobDetailsOperateAdapter(WorkOrderDetails workOrderDetails) {
		super();
		mWorkOrderDetails = workOrderDetails;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its views; a recycled convertView brings its holder
		// back through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jobdetails_oprhis, parent, false);
			viewHolder.tv_ophis_group = (TextView) convertView.findViewById(R.id.tv_ophis_group);
			viewHolder.item_jobdetails_line = convertView.findViewById(R.id.item_jobdetails_line);
			viewHolder.iv_item_handleStatus = (ImageView) convertView.findViewById(R.id.iv_item_handleStatus);
			viewHolder.iv_arrow_ophis = (ImageView) convertView.findViewById(R.id.iv_arrow_ophis);
			viewHolder.ll_remark = (LinearLayout) convertView.findViewById(R.id.ll_remark);
			viewHolder.tv_ophis_cus = (TextView) convertView.findViewById(R.id.tv_ophis_cus);
			viewHolder.tv_ophis_priority = (TextView) convertView.findViewById(R.id.tv_ophis_priority);
			viewHolder.tv_remark_content = (TextView) convertView.findViewById(R.id.tv_remark_content);
			viewHolder.tv_ophis_type = (TextView) convertView.findViewById(R.id.tv_ophis_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Handle status "1", "2" and "3" each pick an icon. Any other value, null included, clears
		// the icon so a recycled row drops the previous item's image.
		if ("1".equals(mList.get(position).getHandleStatus())) {
			viewHolder.iv_item_handleStatus.setImageResource(R.drawable.iconshoulizhong);
		} else if ("2".equals(mList.get(position).getHandleStatus())) {
			viewHolder.iv_item_handleStatus.setImageResource(R.drawable.icongongdanyijiejue);
		} else if ("3".equals(mList.get(position).getHandleStatus())) {
			viewHolder.iv_item_handleStatus.setImageResource(R.drawable.icongongdanguanbi);
		} else {
			viewHolder.iv_item_handleStatus.setImageDrawable(null);
		}

		// The last entry hides the arrow and the connecting line, so the sequence ends at the
		// final record. For example, with 4 entries only position 3 takes this branch. The type
		// label is handled the same way in both branches.
		if (position == mList.size() - 1) {
			viewHolder.iv_arrow_ophis.setVisibility(View.INVISIBLE);
			viewHolder.item_jobdetails_line.setVisibility(View.INVISIBLE);

			if (mList.get(position).getWorkOrderTypeCn() != null) {
				viewHolder.tv_ophis_type.setVisibility(View.VISIBLE);
				viewHolder.tv_ophis_type.setText("类型 :" + mList.get(position).getWorkOrderTypeCn());
			} else {
				// INVISIBLE rather than GONE keeps the label's space in the row when the type is
				// missing.
				viewHolder.tv_ophis_type.setVisibility(View.INVISIBLE);
			}

		} else {
			viewHolder.iv_arrow_ophis.setVisibility(View.VISIBLE);
			viewHolder.item_jobdetails_line.setVisibility(View.VISIBLE);

			if (mList.get(position).getWorkOrderTypeCn() != null) {
				viewHolder.tv_ophis_type.setVisibility(View.VISIBLE);
				viewHolder.tv_ophis_type.setText("类型 :" + mList.get(position).getWorkOrderTypeCn());
			} else {
				viewHolder.tv_ophis_type.setVisibility(View.INVISIBLE);
			}
		}

		// A reply is shown only when it has content and its reply type is "1". Otherwise GONE
		// removes its space from the row.
		if (mList.get(position).getReplyContent() != null && "1".equals(mList.get(position).getReplyType())) {
			viewHolder.tv_remark_content.setVisibility(View.VISIBLE);
			viewHolder.tv_remark_content.setText(mList.get(position).getReplyContent());
		} else {
			viewHolder.tv_remark_content.setVisibility(View.GONE);
		}


		viewHolder.tv_ophis_group.setText("受理分组 :" + mList.get(position).getReseiveGroupName());

		// A null user name leaves just the label, instead of appending the text "null" through
		// string concatenation.
		if (mList.get(position).getReseiveUserName() != null) {
			viewHolder.tv_ophis_cus.setText("受理客服 :" + mList.get(position).getReseiveUserName());
		} else {
			viewHolder.tv_ophis_cus.setText("受理客服 :");
		}

		// Priority "0" to "3" maps to 低, 中, 高, 紧急. Any other value, null included, shows the
		// label with nothing after it.
		if (mList.get(position).getPriority() != null) {
			String priorityText = "";
			if ("0".equals(mList.get(position).getPriority())) {
				priorityText = "低";
			}
			if ("1".equals(mList.get(position).getPriority())) {
				priorityText = "中";
			}
			if ("2".equals(mList.get(position).getPriority())) {
				priorityText = "高";
			}
			if ("3".equals(mList.get(position).getPriority())) {
				priorityText = "紧急";
			}
			viewHolder.tv_ophis_priority.setText("优先级 :" + priorityText);
		} else {
			viewHolder.tv_ophis_priority.setText("优先级 :");
		}

		viewHolder.tv_ophis_group.setText(mList.get(position).getReseiveGroupName());

		return convertView;
	}

	class ViewHolder {
		TextView tv_ophis_group;
		View item_jobdetails_line;
		ImageView iv_item_handleStatus, iv_arrow_ophis;
		LinearLayout ll_remark;
		TextView tv_ophis_cus, tv_ophis_priority;
		TextView tv_remark_content;
		TextView tv_ophis_type;//类型
	}

}
