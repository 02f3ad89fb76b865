/*
 * Lists other customer-service agents in a RecyclerView, with a name, current and maximum customer
 * counts, and a status icon for each. Taps on each row's transfer button go to the inherited item
 * click listener. onBindViewHolder fills a row from the OtherCustom at that position, while the
 * click wiring happens once per holder in its constructor.
 */
package com.pribevo.app.aikf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.aikf.model.OtherCustom;
import com.pribevo.app.aikf.view.DelayClickButton;

public class OtherCSAdapter extends BaseRecyclerViewAdapter<OtherCustom, OtherCSAdapter.ItemViewHolder> {

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_cs, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        OtherCustom otherCustom = mList.get(position);
        holder.targetName.setText(otherCustom.getName());
        holder.currNum.setText("当前客户数 " + otherCustom.getConnectingNum());
        holder.maxNum.setText("最大客户数 " + otherCustom.getMaxNum());

        // Status 0 shows the busy icon; every other value shows online.
        int status = otherCustom.getStatus();
        if (status == 0) {
            holder.status.setImageResource(R.drawable.home_status_busy);
        } else {
            holder.status.setImageResource(R.drawable.home_status_online);
        }

    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar, status;
        public TextView targetName, currNum, maxNum;

        public ItemViewHolder(final View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.other_cs_avatar);
            targetName = (TextView) itemView.findViewById(R.id.other_cs_targetname);
            currNum = (TextView) itemView.findViewById(R.id.other_cs_curr_num);
            maxNum = (TextView) itemView.findViewById(R.id.other_cs_max_num);
            status = (ImageView) itemView.findViewById(R.id.other_cs_status);
            final DelayClickButton transfer = (DelayClickButton) itemView.findViewById(R.id.other_cs_transfer);
            // The listener is checked when the holder is built, so a listener set after holders
            // exist is not attached to them. The callback passes the whole row and
            // getAdapterPosition, which RecyclerView reports as NO_POSITION (-1) while the item is
            // being removed.
            if (mOnItemClickListener != null) {
                transfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(itemView, getAdapterPosition());
                    }
                });
            }
        }
    }

}
