/*
 * Shows visitor records in the same row layout as the plain record list and highlights the search
 * text inside the visitor name. setSearchText stores the query in mQuestion, and every getView
 * call reads it. The caller must set the query before rows are drawn, and rows already on screen
 * only change when they are bound again. getView finds the first occurrence of the query in the
 * name and wraps it in background and foreground color spans. The remaining fields and icons are
 * bound by exact string match, as in the plain adapter.
 */
package com.pribevo.app.aikf.adapter;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.model.VisitorRecord;

/**
 * 访客记录搜索的ListViewAdapter
 *
 */

public class VisitorRecordSearchListAdapter extends BaseListViewAdapter<VisitorRecord.ListItem> {

    /**
     * Query last passed to setSearchText; read on each bind to locate the highlight.
     */
    private String mQuestion = "";

    /**
     * Only stores the query; visible rows keep their old highlight until getView runs for them
     * again.
     */
    public void setSearchText(String question) {
        this.mQuestion = question;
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
            // Inflated without attaching; the list view adds the returned row itself.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_record, parent, false);
            holder.record_item_visitor_name = (TextView) convertView.findViewById(R.id.record_item_visitor_name);
            holder.record_access_times = (TextView) convertView.findViewById(R.id.record_access_times);
            holder.record_begin_time = (TextView) convertView.findViewById(R.id.record_begin_time);
            holder.record_evaluation = (ImageView) convertView.findViewById(R.id.iv_myrecord_evaluation);
            holder.record_channel = (ImageView) convertView.findViewById(R.id.record_iv_origin);

            // The holder is stored as the tag so the reuse branch can recover the cached views.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VisitorRecord.ListItem item = mList.get(position);
        String visitorName = item.getVisitorName();
        String channel = item.getChannel();
        // The comment level only selects the evaluation icon.
        String commentLevel = item.getCommentLevel();
        // indexOf finds only the first, case-sensitive occurrence, and later ones stay plain. For
        // name "Zhang Wei" and query "Wei", startIndex is 6 and both spans cover 6 to 9.
        int startIndex = visitorName.indexOf(mQuestion);
        if (startIndex >= 0) {
            // A fresh builder for every bind, so spans from a row's earlier text never carry over.
            SpannableStringBuilder builder = new SpannableStringBuilder(visitorName);
            // The span end is startIndex plus the query length, so exactly the matched characters
            // are colored.
            builder.setSpan(new BackgroundColorSpan(0xffe9646e), startIndex, startIndex + mQuestion.length()
                    , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(0xffffffff), startIndex, startIndex + mQuestion.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.record_item_visitor_name.setText(builder);
        } else {
            // Setting a plain String replaces any spanned text a reused row was still showing.
            holder.record_item_visitor_name.setText(visitorName);
        }
        holder.record_access_times.setText("接入时长 :" + item.getTalkTime());
        holder.record_begin_time.setText(item.getCreateTime());
        // A reused row is cleared first, so an unmatched level or channel shows no icon.
        holder.record_evaluation.setImageDrawable(null);
        holder.record_channel.setImageDrawable(null);
        if ("满意".equals(commentLevel)) {
            holder.record_evaluation.setImageResource(R.drawable.manyi);
        }
        if ("不满意".equals(commentLevel)) {
            holder.record_evaluation.setImageResource(R.drawable.bumanyi);
        }
        if ("网页".equals(channel)) {
            holder.record_channel.setImageResource(R.drawable.channel_pc);
        }
        if ("微信".equals(channel)) {
            holder.record_channel.setImageResource(R.drawable.channel_wechat);
        }
        if ("融云".equals(channel)) {
            holder.record_channel.setImageResource(R.drawable.channel_rongyun);
        }
        if ("QQ".equals(channel)) {
            holder.record_channel.setImageResource(R.drawable.channel_qq);
        }
        return convertView;
    }

    /**
     * Cached child views for one row, filled once at inflation.
     */
    private class ViewHolder {
        TextView record_item_visitor_name;
        TextView record_access_times;
        TextView record_begin_time;
        ImageView record_evaluation, record_channel;
    }
}
