/*
 * Binds work orders to item_jobfragment_comm rows, showing each order's name, its bracketed code,
 * a priority icon, and a status icon with the update date. The status comes from the constructor
 * rather than from the items, so one adapter instance serves a list of a single status and every
 * row shows the same status icon. getView reuses rows through a ViewHolder kept in the view's tag
 * and reads each field from the item at that position in the inherited mList.
 */
package com.pribevo.app.aikf.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.model.WorkOrderBean;

public class WorkOrderListAdapter extends BaseListViewAdapter<WorkOrderBean.WorkOrder.WorkOrderItem> {
    /**
     * Set once by the constructor and never changed; getView compares it against "1", "2" and "3".
     */
    private String handleStatus;

    /**
     * The handleStatus chosen here applies to every row this adapter binds.
     */
    public WorkOrderListAdapter(String handleStatus) {
        this.handleStatus = handleStatus;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without attaching, since the list adds the returned row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jobfragment_comm, parent, false);
            holder.item_title_job = (TextView) convertView.findViewById(R.id.item_title_job);
            holder.item_id_job = (TextView) convertView.findViewById(R.id.item_id_job);
            holder.item_date_job = (TextView) convertView.findViewById(R.id.item_date_job);
            holder.item_priority_job= (ImageView) convertView.findViewById(R.id.item_priority_job);
            holder.item_iv_pro= (ImageView) convertView.findViewById(R.id.item_iv_pro);
            // The tag carries the holder so the reuse branch can cast it back instead of looking
            // the views up again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item_title_job.setText(mList.get(position).getWorkOrderName());
        // The code is wrapped in a fixed frame; code 105 displays as "[ ID:105 ]".
        holder.item_id_job.setText("[ ID:" + mList.get(position).getCode() + " ]");
        // Priorities "0" to "3" map to pro_l, pro_m, pro_h and imgmm in that order; any other
        // value clears the priority icon.
        if ("0".equals(mList.get(position).getPriority())) {
            holder.item_priority_job.setImageResource(R.drawable.pro_l);
        } else if ("1".equals(mList.get(position).getPriority())) {
            holder.item_priority_job.setImageResource(R.drawable.pro_m);
        } else if ("2".equals(mList.get(position).getPriority())) {
            holder.item_priority_job.setImageResource(R.drawable.pro_h);
        } else if ("3".equals(mList.get(position).getPriority())) {
            holder.item_priority_job.setImageResource(R.drawable.imgmm);
        } else {
            holder.item_priority_job.setImageDrawable(null);
        }

        // The three checks are separate ifs on one fixed value, so at most one matches. For
        // example, "2" shows icongongdanyijiejue and the item's update date.
        if("1".equals(handleStatus)){
            holder.item_iv_pro.setImageResource(R.drawable.iconshoulizhong);
            holder.item_date_job.setText(mList.get(position).getUpdateDate());
        }
        if("2".equals(handleStatus)){
            holder.item_iv_pro.setImageResource(R.drawable.icongongdanyijiejue);
            holder.item_date_job.setText(mList.get(position).getUpdateDate());
        }
        if("3".equals(handleStatus)){
            holder.item_iv_pro.setImageResource(R.drawable.icongongdanguanbi);
            holder.item_date_job.setText(mList.get(position).getUpdateDate());
        }
        return convertView;
    }

    /**
     * Cached child views for one row, filled once when the row is inflated.
     */
    private class ViewHolder {
        TextView item_title_job;
        TextView item_id_job;
        TextView item_date_job;
        ImageView item_priority_job;
        ImageView item_iv_pro;
    }
}
