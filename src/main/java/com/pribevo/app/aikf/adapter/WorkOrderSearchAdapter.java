/*
 * Shows work order search results and highlights the query in both the order name and the
 * displayed ID text. setSearchText stores the query, and each getView call reads it. For each
 * field, getView builds a spanned copy where the first occurrence is found and colors that range;
 * when there is no match it sets the plain text instead. Unlike the status list adapter, the
 * status icon comes from each item's own handle status and the date shown is the creation date.
 * Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.pribevo.app.aikf.adapter;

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
import com.pribevo.app.aikf.model.WorkOrderBean;

/**
 * 工单搜索的ListViewAdapter
 */
public class WorkOrderSearchAdapter extends BaseListViewAdapter<WorkOrderBean.WorkOrder.WorkOrderItem> {
    /**
     * Query last passed to setSearchText; getView uses it for both the name and the ID highlight.
     */
    private String mQuestion = "";

    /**
     * Only stores the query; rows on screen change only when they are bound again.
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without attaching; the list view adds the returned row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jobfragment_comm, parent, false);
            holder.item_title_job = (TextView) convertView.findViewById(R.id.item_title_job);
            holder.item_id_job = (TextView) convertView.findViewById(R.id.item_id_job);
            holder.item_date_job = (TextView) convertView.findViewById(R.id.item_date_job);
            holder.item_priority_job= (ImageView) convertView.findViewById(R.id.item_priority_job);
            holder.item_iv_pro= (ImageView) convertView.findViewById(R.id.item_iv_pro);

            // The holder is kept as the tag so later binds of this row skip findViewById.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //处理高亮显示；
        String orderName = mList.get(position).getWorkOrderName();
        // The name match is first-occurrence and case-sensitive.
        int startIndex = orderName.indexOf(mQuestion);//获取要匹配的开始点；
        // The ID is matched in its displayed form, so the prefix counts: searching "ID" matches
        // every row at index 2. For example, code "105" and search "05" give idText "[ ID:105 ]", a
        // match at 6, and a span from 6 to 8.
        String idText = "[ ID:" + mList.get(position).getCode() + " ]";
        int idStartIndex = idText.indexOf(mQuestion);
        // Name and ID are highlighted independently, so one query can mark both fields, either
        // one, or neither.
        if (startIndex >= 0) {
            // A new builder for every bind, so no span from the row's previous text survives
            // reuse.
            SpannableStringBuilder builder = new SpannableStringBuilder(orderName);
            builder.setSpan(new BackgroundColorSpan(0xffe9646e), startIndex, startIndex + mQuestion.length()
                    , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(0xffffffff), startIndex, startIndex + mQuestion.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.item_title_job.setText(builder);
        } else {
            holder.item_title_job.setText(orderName);
        }
        if (idStartIndex >= 0) {
            // Spans index into the full bracketed text, matching the idStartIndex computed from
            // that same string.
            SpannableStringBuilder builder = new SpannableStringBuilder(idText);
            builder.setSpan(new BackgroundColorSpan(0xffe9646e), idStartIndex, idStartIndex + mQuestion.length()
                    , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(0xffffffff), idStartIndex, idStartIndex + mQuestion.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.item_id_job.setText(builder);
        } else {
            // Plain text replaces any highlighted ID a reused row was still showing.
            holder.item_id_job.setText(idText);
        }
        // Search rows show the creation date, where the status list shows the update date.
        holder.item_date_job.setText(mList.get(position).getCreateDate());
        // Only "0", "1" and "2" have their own icons; any other priority, including null, falls
        // through to imgmm.
        if ("0".equals(mList.get(position).getPriority())) {
            holder.item_priority_job.setImageResource(R.drawable.pro_l);
        } else if ("1".equals(mList.get(position).getPriority())) {
            holder.item_priority_job.setImageResource(R.drawable.pro_m);
        } else if ("2".equals(mList.get(position).getPriority())) {
            holder.item_priority_job.setImageResource(R.drawable.pro_h);
        } else {
            holder.item_priority_job.setImageResource(R.drawable.imgmm);
        }

        // The status is read per item, so rows of different statuses can appear in one result
        // list.
        if ("1".equals(mList.get(position).getHandleStatus())) {
            holder.item_iv_pro.setImageResource(R.drawable.iconshoulizhong);
        }
        if ("2".equals(mList.get(position).getHandleStatus())) {
            holder.item_iv_pro.setImageResource(R.drawable.icongongdanyijiejue);
        }
        if ("3".equals(mList.get(position).getHandleStatus())) {
            holder.item_iv_pro.setImageResource(R.drawable.icongongdanguanbi);
        }
        return convertView;
    }

    /**
     * Cached child views for one row, filled once when it is inflated.
     */
    class ViewHolder {
        TextView item_title_job;
        TextView item_id_job;
        TextView item_date_job;
        ImageView item_priority_job;
        ImageView item_iv_pro;
    }
}
