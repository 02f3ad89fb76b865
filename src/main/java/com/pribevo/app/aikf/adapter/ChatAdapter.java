/*
 * Renders a chat transcript in a RecyclerView, turning each HLMessage in the inherited mList into
 * one of five row layouts. getItemViewType picks the layout from the content class and the message
 * direction. onCreateViewHolder inflates the matching row and holder. onBindViewHolder fills that
 * row, first deciding whether to show a timestamp by comparing the message's time with the
 * previous row's. Sent text is parsed as HTML, with MyImageGetter loading inline images through
 * xUtils, while image rows bind their picture through xUtils and show upload progress through
 * listeners registered on the message content.
 */
package com.pribevo.app.aikf.adapter;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;
import com.pribevo.app.aikf.im.messagecontent.EndConversationTag;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;
import com.pribevo.app.aikf.im.messagecontent.StartConversationTag;
import com.pribevo.app.aikf.im.messagecontent.StartJobTag;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.im.messagecontent.TransferConversationTag;
import com.pribevo.app.aikf.util.DateUtil;
import com.pribevo.app.aikf.view.UploadImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ChatAdapter extends BaseRecyclerViewAdapter<HLMessage, RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; each must
     * stay distinct and have a branch there, or no holder is created for it.
     */
    public final static int type_r_text = 0;
    public final static int type_r_image = 1;
    public final static int type_s_text = 2;
    public final static int type_s_image = 3;
    public final static int type_tag = 4;


    public ChatAdapter() {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType that matches no branch, such as the -1 that getItemViewType
        // returns for unrecognised content.
        RecyclerView.ViewHolder holder = null;
        if (viewType == type_s_text) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sent_text, parent, false);
            holder = new ChatSentTextViewHolder(view);

        } else if (viewType == type_s_image) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_sent_image, parent, false);
            holder = new ChatSentImageViewHolder(view);

        } else if (viewType == type_r_text) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_received_text, parent, false);
            holder = new ChatReceivedTextViewHolder(view);

        } else if (viewType == type_r_image) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_received_image, parent, false);
            holder = new ChatReceivedImageViewHolder(view);

        } else if (viewType == type_tag) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_tag, parent, false);
            holder = new ChatStatusViewHolder(view);

        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Status markers of the four tag classes share one row type, while text and image content
        // split by direction: SEND maps to the sent layout and any other direction to the received
        // one.
        HLMessage message = mList.get(position);
        HLMessageContent content = message.getContent();
        if (content instanceof StartConversationTag || content instanceof EndConversationTag
                || content instanceof TransferConversationTag || content instanceof StartJobTag) {
            return type_tag;
        } else if (content instanceof TextMessageContent) {
            return message.getDirection() == HLMessage.Direction.SEND ? type_s_text : type_r_text;
        } else if (content instanceof ImageMessageContent) {
            return message.getDirection() == HLMessage.Direction.SEND ? type_s_image : type_r_image;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first row always shows its time. A later row shows it only when more than a minute
        // has passed since the previous row, and keeps it hidden when either timestamp is null or
        // empty.
        boolean showTime = false;
        if (position == 0) {
            showTime = true;
        } else {
            HLMessage hlMessage = mList.get(position);
            HLMessage preHlMessage = mList.get(position - 1);
            // A message's time is its received time when it arrived and its sent time otherwise,
            // so adjacent rows of different directions can still be compared.
            String preTimeText = preHlMessage.getDirection() == HLMessage.Direction.RECEIVE ?
                    preHlMessage.getReceivedTime() : preHlMessage.getSentTime();
            String timeText;
            if (hlMessage.getDirection() == HLMessage.Direction.RECEIVE) {
                timeText = hlMessage.getReceivedTime();
            } else {
                timeText = hlMessage.getSentTime();
            }

            if (timeText != null && !timeText.equals("") && preTimeText != null && !preTimeText.equals("")) {
                // Timestamps are numeric strings compared in milliseconds; text that is not a
                // plain integer makes Long.valueOf throw NumberFormatException.
                long preTime = Long.valueOf(preTimeText);
                long time = Long.valueOf(timeText);
                // Example: a previous time of 1,000,000 and a current time of 1,065,000 differ by
                // 65,000, which is above 60,000, so the time shows; a 30,000 gap hides it. The
                // difference is signed, so a time earlier than the previous row's also hides it.
                if (time - preTime > 60*1000l) {
                    showTime = true;
                } else {
                    showTime = false;
                }
            }
        }


        // The type is recomputed here so the holder casts below match the holder that
        // onCreateViewHolder built for this position.
        int type = getItemViewType(position);
        HLMessage message = mList.get(position);
        HLMessageContent content = message.getContent();
        // A per-message flag that chooses the robot avatar over the default one; only the two sent
        // layouts read it.
        boolean fromRobot = message.getBoolean("fromRobot");
        if (type == type_tag) {

            if (content instanceof StartConversationTag) {
                ((ChatStatusViewHolder) holder).status.setText(((StartConversationTag) content).getText());
            } else if (content instanceof EndConversationTag) {
                ((ChatStatusViewHolder) holder).status.setText(((EndConversationTag) content).getText());
            } else if (content instanceof TransferConversationTag) {
                ((ChatStatusViewHolder) holder).status.setText(((TransferConversationTag) content).getText());
            } else if (content instanceof StartJobTag) {
                ((ChatStatusViewHolder) holder).status.setText(((StartJobTag) content).getText());
            }

        } else if (type == type_s_text) {

            ChatSentTextViewHolder sent = (ChatSentTextViewHolder) holder;
            String text = ((TextMessageContent) content).getText();
            // Sent text is HTML whose img tags are fetched through a MyImageGetter bound to this
            // TextView, so the view can redraw once each image arrives.
            sent.text.setText(Html.fromHtml(text, new MyImageGetter(sent.text), null));
            if (showTime) {
                sent.time.setText(DateUtil.getFullTime(message.getSentTime()));
                sent.time.setVisibility(View.VISIBLE);
            } else {
                sent.time.setVisibility(View.GONE);
            }
            if (fromRobot) {
                sent.avatar.setImageResource(R.drawable.aikf_robot);
            } else {
                sent.avatar.setImageResource(R.drawable.aikf_default);
            }

        } else if (type == type_s_image) {
            ChatSentImageViewHolder sent = (ChatSentImageViewHolder) holder;
            ImageMessageContent imageContent = (ImageMessageContent) content;
            float uploadProgress = imageContent.getUploadProgress();
            int uploadState = imageContent.getUploadState();
            sent.uploadImageView.setTag(imageContent.getImageUrl());
            // State 1 shows live progress: a fraction such as 0.42 becomes 42, and the upload view
            // is registered as the content's listener so later callbacks move its bar. States 2
            // and 3 detach the listener before marking success or failure, so the content stops
            // calling back into this view.
            if (uploadState == 1) {
                sent.uploadImageView.setProgress((int) (uploadProgress * 100));
                imageContent.setOnUploadImageListener(sent.uploadImageView);
            } else if (uploadState == 2) {
                imageContent.setOnUploadImageListener(null);
                sent.uploadImageView.success();
            } else if (uploadState == 3) {
                imageContent.setOnUploadImageListener(null);
                sent.uploadImageView.failure();
            }

            // The picture comes from the local image path, not the URL, and xUtils loads it at 300
            // by 300.
            String imagePath = imageContent.getImagePath();

            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.setSize(300, 300);
            x.image().bind(sent.uploadImageView.getImageView(), imagePath, builder.build());
            if (showTime) {
                sent.time.setText(DateUtil.getFullTime(message.getSentTime()));
                sent.time.setVisibility(View.VISIBLE);
            } else {
                sent.time.setVisibility(View.GONE);
            }
            if (fromRobot) {
                sent.avatar.setImageResource(R.drawable.aikf_robot);
            } else {
                sent.avatar.setImageResource(R.drawable.aikf_default);
            }

        } else if (type == type_r_text) {
            ChatReceivedTextViewHolder received = (ChatReceivedTextViewHolder) holder;

            // Received text is parsed without an ImageGetter, so inline images are not fetched
            // here.
            received.text.setText(Html.fromHtml(((TextMessageContent) content).getText()));
            if (showTime) {
                received.time.setVisibility(View.VISIBLE);
                received.time.setText(DateUtil.getFullTime(message.getReceivedTime()));
            } else {
                received.time.setVisibility(View.GONE);
            }

        } else if (type == type_r_image) {
            final ChatReceivedImageViewHolder received = (ChatReceivedImageViewHolder) holder;
            ImageMessageContent imageContent = (ImageMessageContent) content;
            // A new listener is attached at every bind and captures this final holder, so
            // progress, success and failure callbacks update the row that is currently showing
            // this message.
            imageContent.setOnUploadImageListener(new ImageMessageContent.OnUploadImageListener() {
                @Override
                public void onProgress(float percent) {
                    received.uploadImageView.setProgress((int) (percent * 100));
                }

                @Override
                public void onSuccess() {
                    received.uploadImageView.success();
                }

                @Override
                public void onFailure() {
                    received.uploadImageView.failure();
                }
            });
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.setSize(300, 300);
            // CENTER_INSIDE keeps the whole picture within the 300 by 300 box; binding is skipped
            // while the URL is null.
            builder.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (imageContent.getImageUrl() != null) {
                x.image().bind(received.uploadImageView.getImageView(), imageContent.getImageUrl(), builder.build());
            }
            if (showTime) {
                received.time.setText(DateUtil.getFullTime(message.getReceivedTime()));
                received.time.setVisibility(View.VISIBLE);
            } else {
                received.time.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Computes a BitmapFactory subsample factor from outWidth and outHeight, so the options must
     * come from a decode that filled those fields. The factor stays 1 when the image fits within
     * the requested size. Otherwise each side's ratio is rounded and the smaller one taken: 1200
     * by 800 against 300 by 300 gives ratios 4 and 3 and returns 3.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * Html.ImageGetter that at once returns an empty LevelListDrawable as a placeholder and fills
     * it in when xUtils delivers the image.
     */
    class MyImageGetter implements Html.ImageGetter {

        private final TextView mTextView;

        MyImageGetter(TextView textView) {
            mTextView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // The image is loaded off the main thread; the returned holder shows it once loaded.
            final LevelListDrawable holder = new LevelListDrawable();
            x.image().loadDrawable(source, ImageOptions.DEFAULT, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    // Level 1 holds the loaded image, and the bounds take its intrinsic size.
                    // Until then, level 0 has no drawable and zero bounds, so nothing is drawn. An
                    // error or a cancellation leaves the placeholder empty.
                    holder.addLevel(1, 1, drawable);
                    holder.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                            .getIntrinsicHeight());
                    holder.setLevel(1);
                    // Setting the same text again makes the TextView rebuild its layout, so the
                    // image span takes the new size.
                    mTextView.setText(mTextView.getText());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
            return holder;
        }
    }


    /**
     * Row for conversation status markers; one TextView holds the marker text.
     */
    class ChatStatusViewHolder extends RecyclerView.ViewHolder {

        public final TextView status;

        public ChatStatusViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.item_chat_status);
        }
    }


    /**
     * Holds the avatar, time and upload view found in the received-image layout.
     */
    class ChatReceivedImageViewHolder extends RecyclerView.ViewHolder{

        public final ImageView avatar;
        public final UploadImageView uploadImageView;
        public final TextView time;

        public ChatReceivedImageViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_chat_avatar);
            time = (TextView) itemView.findViewById(R.id.item_chat_time);
            uploadImageView = (UploadImageView) itemView.findViewById(R.id.item_chat_uploadImageView);
        }
    }


    /**
     * Uses the same view IDs as the received-image holder, resolved from the sent-image layout.
     */
    class ChatSentImageViewHolder extends RecyclerView.ViewHolder {

        public final ImageView avatar;
        public final UploadImageView uploadImageView;
        public final TextView time;

        public ChatSentImageViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_chat_avatar);
            time = (TextView) itemView.findViewById(R.id.item_chat_time);
            uploadImageView = (UploadImageView) itemView.findViewById(R.id.item_chat_uploadImageView);
        }
    }


    /**
     * Holds the avatar, HTML text and time views of the sent-text layout.
     */
    class ChatSentTextViewHolder extends RecyclerView.ViewHolder {

        public final ImageView avatar;
        public final TextView time;
        public final TextView text;

        public ChatSentTextViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_chat_avatar);
            text = (TextView) itemView.findViewById(R.id.item_chat_text);
            time = (TextView) itemView.findViewById(R.id.item_chat_time);
        }
    }

    class ChatReceivedTextViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView text;
        public final TextView time;

        public ChatReceivedTextViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.item_chat_avatar);
            text = (TextView) itemView.findViewById(R.id.item_chat_text);
            time = (TextView) itemView.findViewById(R.id.item_chat_time);

            // LinkMovementMethod makes links in the parsed HTML clickable. It is set once here
            // because the holder is reused across rows.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
