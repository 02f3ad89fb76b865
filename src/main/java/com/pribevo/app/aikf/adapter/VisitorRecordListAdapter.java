/*
 * Binds each visitor record to a row of the item_my_record layout. getView inflates the layout
 * only when the list offers no recycled view, keeps the five child views in a ViewHolder stored as
 * the view's tag, and reads them back from the tag on reuse. Each bind fills in the name, talk
 * time and creation time from the item at that position in the inherited mList. It then picks the
 * evaluation and channel icons by exact string match. getItem hands back the stored element and
 * getItemId reports 0 for every row.
 */
package com.pribevo.app.aikf.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.model.VisitorRecord;

/**
 * 访客记录listview的适配器
 *
 */

public class VisitorRecordListAdapter extends BaseListViewAdapter<VisitorRecord.ListItem> {

    /**
     * Returns the record at position exactly as held in mList.
     */
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its views are looked up once; later binds of this row skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row's layout params resolve against
            // the list without adding the view to it here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_record, parent, false);
            holder.record_item_visitor_name = (TextView) convertView.findViewById(R.id.record_item_visitor_name);
            holder.record_access_times = (TextView) convertView.findViewById(R.id.record_access_times);
            holder.record_begin_time = (TextView) convertView.findViewById(R.id.record_begin_time);
            holder.iv_myrecord_evaluation = (ImageView) convertView.findViewById(R.id.iv_myrecord_evaluation);
            holder.record_iv_origin = (ImageView) convertView.findViewById(R.id.record_iv_origin);
            // The holder rides on the view's tag so that the reuse branch below can cast it back.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //适配数据
        holder.record_item_visitor_name.setText(mList.get(position).getVisitorName());
        // The talk time is concatenated as is, so a null value shows as "null" after the label.
        holder.record_access_times.setText("接入时长 :" + mList.get(position).getTalkTime());
        holder.record_begin_time.setText(mList.get(position).getCreateTime());
        // Only the exact strings "满意" and "不满意" pick an evaluation icon; any other value,
        // including null, clears the icon a reused row may still show.
        holder.iv_myrecord_evaluation.setImageDrawable(null);
        if ("满意".equals(mList.get(position).getCommentLevel())) {
            holder.iv_myrecord_evaluation.setImageResource(R.drawable.manyi);
        }
        // These are separate ifs, but a level can equal only one of the two strings, so at most
        // one sets the icon.
        if ("不满意".equals(mList.get(position).getCommentLevel())) {
            holder.iv_myrecord_evaluation.setImageResource(R.drawable.bumanyi);
        }
        // Channel values are compared exactly and at most one of these matches; an unmatched
        // channel clears the icon.
        holder.record_iv_origin.setImageDrawable(null);
        if ("网页".equals(mList.get(position).getChannel())) {
            holder.record_iv_origin.setImageResource(R.drawable.channel_pc);
        }
        if ("微信".equals(mList.get(position).getChannel())) {
            holder.record_iv_origin.setImageResource(R.drawable.channel_wechat);
        }
        if ("融云".equals(mList.get(position).getChannel())) {
            holder.record_iv_origin.setImageResource(R.drawable.channel_rongyun);
        }
        if ("QQ".equals(mList.get(position).getChannel())) {
            holder.record_iv_origin.setImageResource(R.drawable.channel_qq);
        }
        return convertView;
    }

    /**
     * Filled once when the row is inflated and reused for every later bind of that row.
     */
    private class ViewHolder {
        TextView record_item_visitor_name, record_access_times, record_begin_time;
        ImageView iv_myrecord_evaluation, record_iv_origin;
    }

}
