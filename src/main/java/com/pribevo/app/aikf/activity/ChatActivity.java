/*
 * Drives one customer-service chat screen. It loads a conversation by the target id passed in the
 * intent, shows its messages in a list, and lets the agent send text, recognized speech, picked or
 * captured images, and quick replies. Each send appends the message to the conversation, refreshes
 * the adapter and scrolls, then hands it to the IM singleton, whose callbacks only show a failure
 * tip. Incoming messages arrive as main-thread events; an end-of-conversation tag from the other
 * side closes the screen, either at once or after the agent returns from a launched activity. Work
 * order, transfer, photo, camera and quick reply flows are started for a result and completed in
 * onActivityResult, keyed by request code.
 */
package com.pribevo.app.aikf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevo.app.aikf.GlobalParams;
import com.pribevo.app.aikf.R;
import com.pribevo.app.aikf.adapter.ChatAdapter;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLCallback;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.messagecontent.EndConversationTag;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.util.LogUtil;
import com.pribevo.app.aikf.view.ChatExtendView;
import com.pribevo.app.aikf.view.TipAlertDialog;
import com.pribevo.speechrecgonition.AsrListenerAdapter;
import com.pribevo.speechrecgonition.ui.HLAsrDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, ChatExtendView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Panel holding the photo and camera items; showExtraArea(1) shows it, and it is hidden
     * whenever the other panel opens.
     */
    @ViewInject(R.id.layout_chat_func)
    private ChatExtendView mFunctionLayout;//更多布局
    /**
     * Panel holding the work order, transfer and quick reply items; showExtraArea(2) shows it.
     */
    @ViewInject(R.id.layout_chat_extend)
    private ChatExtendView mExtendLayout;//拓展布局

    @ViewInject(R.id.order_back)
    private ImageButton mBack;//返回
    @ViewInject(R.id.chat_username)
    private TextView mUsernameTextView;//用户昵称
    @ViewInject(R.id.chat_channel)
    private ImageView mChannel;//渠道

    @ViewInject(R.id.chat_extend)
    private ImageButton mExtend;//拓展按钮
    /**
     * Ends the conversation: a removable one is dropped locally, and any other first sends an end
     * tag.
     */
    @ViewInject(R.id.chat_finish)
    private TextView mFinish;//结束按钮

    @ViewInject(R.id.chat_input_type)
    private ImageButton mInputType;//输入切换按钮
    @ViewInject(R.id.chat_input)
    private EditText mInput;//输入框
    /**
     * Hold-to-talk label, visible only in voice mode; while it is pressed, its text says whether
     * releasing will send or cancel.
     */
    @ViewInject(R.id.chat_voice)
    private TextView mVoice;//按住说话

    @ViewInject(R.id.chat_func)
    private ImageButton mFunction;//功能按钮
    @ViewInject(R.id.chat_send_btn)
    private Button mSend;//发送按钮
    /**
     * Container of the function and extend buttons; it swaps places with mSend depending on
     * whether the input is empty.
     */
    @ViewInject(R.id.chat_func_ext)
    private LinearLayout mFuncAndExt;//功能按钮&拓展按钮

    @ViewInject(R.id.chat_chatList)
    private RecyclerView mRecyclerView;//聊天消息列表

    private InputMethodManager mInputService;//输入服务

    private static final int INPUT_KEYBOARD = 0;//键盘输入
    private static final int INPUT_VOICE = 1;//语音输入

    /**
     * Starts as 0, so the screen opens in keyboard mode; changeInputType keeps it in step with
     * which of mInput and mVoice is visible.
     */
    private int mInputMethod;//输入法

    /**
     * The conversation's message list, also given to the adapter; it stays null if no conversation
     * matched the target id.
     */
    private List<HLMessage> mMessages;//消息列表

    private HLConversation mConversation;//会话

    private ChatAdapter mChatAdapter;//聊天适配器

    /**
     * Path of the file the camera was told to write; set when the camera is launched and read when
     * request 400 returns.
     */
    private String mPicPath;//图片路径

    /**
     * True from the launch of any result activity until onActivityResult runs; an end tag that
     * arrives in between is deferred through mIsFinished instead of closing the screen beneath the
     * other activity.
     */
    private boolean mAtOtherActivity;//是否在其他Activity

    /**
     * Set when the other side ended the conversation while mAtOtherActivity was true;
     * onActivityResult then shows the ended tip and closes instead of handling photo, camera or
     * quick reply results.
     */
    private boolean mIsFinished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called first so the injected views are in place before the panels and listeners below
        // use them.
        super.onCreate(savedInstanceState);

        // Both panels are filled before any listener can open them.
        initExtend();
        initFunc();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        //设置监听，View点击&输入框回车
        mBack.setOnClickListener(this);
        mExtend.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        mFunction.setOnClickListener(this);
        mSend.setOnClickListener(this);
        mInput.setOnClickListener(this);
        mInputType.setOnClickListener(this);
        mInput.setOnEditorActionListener(this);

        // The conversation is looked up by the target id extra; only a match gets messages,
        // header, channel icon and adapter.
        String targetId = getIntent().getStringExtra("conversation_targetId");
        mConversation = AikfIMImp.getInstance().getConversation(targetId);
        if (mConversation != null) {
            mMessages = mConversation.getAllMessages();
            mUsernameTextView.setText(mConversation.getTargetName());
            String channel = mConversation.getString("channel");
            // The channel string picks one of three icons; any other value, null included, falls
            // to the last icon, because equals is called on the literal.
            if ("2".equals(channel)) {
                mChannel.setImageResource(R.drawable.channel_wechat);
            } else if ("7".equals(channel)) {
                mChannel.setImageResource(R.drawable.channel_rongyun);
            } else {
                mChannel.setImageResource(R.drawable.channel_pc);
            }
            // A removable conversation is read-only here: every extend item except work order, all
            // function items, the input field and the input-type toggle are disabled, so typing
            // and voice are both unavailable.
            if (mConversation.getBoolean("needRemove")) {//如果是可移除会话，只保留转工单可用
                mExtendLayout.setAllEnable(false);
                mExtendLayout.setEnable("转工单", true);
                mFunctionLayout.setAllEnable(false);
                mInput.setEnabled(false);
                mInputType.setEnabled(false);
                mInputType.setClickable(false);
            }

            mChatAdapter = new ChatAdapter();
            mChatAdapter.setList(mMessages);
            mRecyclerView.setAdapter(mChatAdapter);
            // Touching the list closes the keyboard and panels; returning false lets the list
            // still scroll.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) { //触摸消息列表时隐藏键盘和扩展区域
                    mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                    showExtraArea(0);
                    return false;
                }
            });

            // Opens at the newest message, which is the last in the list.
            mRecyclerView.scrollToPosition(mMessages.size() - 1);
        }

        mInput.addTextChangedListener(new MyTextWatcher());

        // Assigned after the list touch listener is set; that listener reads it only when a touch
        // arrives, by which time this line has run.
        mInputService = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        final HLAsrDialog hlAsrDialog = new HLAsrDialog(this);
        hlAsrDialog.setBosAndEos("10000", "10000");
        // Press-and-hold speech input: down opens the recognizer dialog, up inside the label stops
        // listening so the result is sent as text through onResult, and up outside cancels.
        // Returning true claims the whole gesture, so move and up events keep coming to this
        // listener.
        mVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mVoice.setText("松手识别并发送");
                        hlAsrDialog.show(new AsrListenerAdapter() {
                            @Override
                            public void onResult(String recognized) {
                                sendTextMessage(recognized);
                            }
                        });
                        break;
                    case MotionEvent.ACTION_UP:
                        // Bounds are checked in the label's own coordinates, so a release at x=-5
                        // or x=width+1 counts as outside and cancels.
                        if (event.getX() > 0 && event.getX() < mVoice.getWidth()
                                && event.getY() > 0 && event.getY() < mVoice.getHeight()) {
                            hlAsrDialog.stopListening();
                        } else {
                            hlAsrDialog.cancel();
                        }
                        mVoice.setText("按住说话");
                        break;
                    // Moving only changes the label; the dialog keeps listening until the finger
                    // lifts.
                    case MotionEvent.ACTION_MOVE:
                        if (event.getX() > 0 && event.getX() < mVoice.getWidth()
                                && event.getY() > 0 && event.getY() < mVoice.getHeight()) {
                            mVoice.setText("松手识别并发送");
                        } else {
                            mVoice.setText("松手取消");
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 初始化拓展布局
     */
    private void initExtend() {
        // Name and tag are the same text here; onItemClick switches on the tag and setEnable is
        // called with this same text, so renaming one means renaming the others.
        mExtendLayout.addItem("转工单", R.drawable.chat_extend_relay, "转工单");
        mExtendLayout.addItem("转接", R.drawable.chat_extend_transfer, "转接");
        mExtendLayout.addItem("快捷回复", R.drawable.chat_extend_anwser, "快捷回复");
        mExtendLayout.setOnItemClickListener(this);
    }

    /**
     * 初始化功能布局
     */
    private void initFunc() {
        // These tags must match the photo and camera cases in onItemClick.
        mFunctionLayout.addItem("照片", R.drawable.chat_func_pic, "照片");
        mFunctionLayout.addItem("拍照", R.drawable.chat_func_takepic, "拍照");
        mFunctionLayout.setOnItemClickListener(this);
    }


    /**
     * Shows the send button only while the input holds text; an empty input brings back the
     * function and extend buttons.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing one character shows the send button, and clearing the field after a
            // send restores the two buttons.
            showSendButton(!"".equals(mInput.getText().toString()));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        private void showSendButton(boolean show) {
            if (show) {
                mFuncAndExt.setVisibility(View.GONE);
                mSend.setVisibility(View.VISIBLE);
            } else {
                mFuncAndExt.setVisibility(View.VISIBLE);
                mSend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 输入方式切换
     *
     * @param method 0表示键盘，1表示语音
     */
    private void changeInputType(int method) {
        // Any value other than INPUT_KEYBOARD is treated as voice.
        if (method == INPUT_KEYBOARD) {
            mInputMethod = INPUT_KEYBOARD;
            mInputType.setImageResource(R.drawable.chat_inputtype_voice);
            mInput.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
        } else {
            // The soft keyboard is closed before the field is hidden and the voice label takes its
            // place.
            mInputService.hideSoftInputFromWindow(this.mInput.getWindowToken(), 0);
            mInputMethod = INPUT_VOICE;
            mInputType.setImageResource(R.drawable.chat_inputtype_keyboard);
            mInput.setVisibility(View.GONE);
            mVoice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Marks the conversation read on an explicit close; onDestroy repeats it for destruction
        // that does not go through this method.
        AikfIMImp.getInstance().markAllMessagesRead(mConversation);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        AikfIMImp.getInstance().markAllMessagesRead(mConversation);
        super.onDestroy();
    }

    /**
     * Receives every HLMessage posted on the bus, for any conversation, on the main thread. The
     * list is redrawn each time, but only an end tag from this screen's target closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//指定在主线程中运行
    public void onEvent(HLMessage message) {
        LogUtil.i(this, "HLMessage=" + message);
        mChatAdapter.notifyDataSetChanged();
        if (mMessages != null) {
            mRecyclerView.smoothScrollToPosition(mMessages.size());
        }
        if (message.getContent() instanceof EndConversationTag) {
            String targetId = message.getFrom();
            // End tags from other conversations are ignored here.
            if (targetId.equals(mConversation.getTargetId())) {//如果对方结束了Conversation
                if (!mAtOtherActivity) {//不在拍照、图片等Activity中
                    final TipAlertDialog tipAlertDialog = new TipAlertDialog(this);
                    tipAlertDialog.showFailureTip("对话已结束");
                    // The tip stays for 3000 ms before the screen closes; it is posted on the
                    // list's handler so it runs on the main thread.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipAlertDialog.dismiss();
                            finish();
                        }
                    }, 3000);
                } else {

                    // Closing now would happen beneath the launched activity, so onActivityResult
                    // checks this flag on return.
                    mIsFinished = true;
                }
            }
        }
    }

    /**
     * 根据路径发送图片
     */
    public void sendImageMessage(String path) {
        final HLMessage hlMessage = new HLMessage();
        ImageMessageContent imageMessageContent = new ImageMessageContent();
        imageMessageContent.setImagePath(path);
        // The subject joins the conversation openid and the agent nickname with a bar: openid o1
        // and nickname N give o1|N. Text and end messages use the same format.
        imageMessageContent.setSubject(mConversation.getString("openid") + "|" + GlobalParams.loginResult.getNickName());
        hlMessage.setDirection(HLMessage.Direction.SEND);
        hlMessage.setContent(imageMessageContent);
        hlMessage.setTo(mConversation.getTargetId());
        hlMessage.setSentTime("" + System.currentTimeMillis());
        LogUtil.i("sendImageMessage=" + hlMessage);
        // The message is added and shown before the upload, so it appears at once even though
        // sending waits for the upload to succeed.
        mConversation.addMessage(hlMessage);
        mChatAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(mMessages.size());

        imageMessageContent.uploadImage(getApplicationContext(), path, new ImageMessageContent.OnUploadImageListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onSuccess() {
                // Sending is posted to the UI thread, where the failure dialog in onError can be
                // created.
                ChatActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AikfIMImp.getInstance().sendMessage(hlMessage, new HLCallback<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                            }

                            @Override
                            public void onError(int errCode, String message) {
                                new TipAlertDialog(ChatActivity.this).showFailureTip("发送失败", 2000);
                            }
                        });
                    }
                });

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 发送文本消息
     *
     * @param text 文本内容
     */
    private void sendTextMessage(String text) {
        final HLMessage hlMessage = new HLMessage();
        TextMessageContent textMessageContent = new TextMessageContent();
        textMessageContent.setSubject(mConversation.getString("openid") + "|" + GlobalParams.loginResult.getNickName());
        textMessageContent.setText(text);
        hlMessage.setDirection(HLMessage.Direction.SEND);
        hlMessage.setContent(textMessageContent);
        hlMessage.setTo(mConversation.getTargetId());
        hlMessage.setSentTime("" + System.currentTimeMillis());
        LogUtil.i("sendTextMessage=" + hlMessage);
        mConversation.addMessage(hlMessage);
        mChatAdapter.notifyDataSetChanged();
        // Clearing the field also fires MyTextWatcher, which swaps the send button back out.
        mInput.setText("");
        mRecyclerView.smoothScrollToPosition(mMessages.size());

        // The message stays in the list whatever the result; a failure only shows a two-second
        // tip.
        AikfIMImp.getInstance().sendMessage(hlMessage, new HLCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(int errCode, String message) {
                new TipAlertDialog(ChatActivity.this).showFailureTip("发送失败", 2000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel; only when both are closed does it leave the screen.
        if (mFunctionLayout.getVisibility() == View.VISIBLE || mExtendLayout.getVisibility() == View.VISIBLE) {
            showExtraArea(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 结束Conversation
     */
    private void finishConversation() {
        // Sends an end tag to the other side and only then removes the conversation and closes. If
        // the send fails, the tip shows and the screen stays, with the tag already in the list.
        final HLMessage hlMessage = new HLMessage();
        EndConversationTag endConversationTag = new EndConversationTag();
        endConversationTag.setSubject(mConversation.getString("openid") + "|" + GlobalParams.loginResult.getNickName());
        hlMessage.setContent(endConversationTag);
        hlMessage.setDirection(HLMessage.Direction.SEND);
        hlMessage.setTo(mConversation.getTargetId());
        hlMessage.setSentTime("" + System.currentTimeMillis());
        mConversation.addMessage(hlMessage);
        mChatAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(mMessages.size());

        AikfIMImp.getInstance().sendMessage(hlMessage, new HLCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                AikfIMImp.getInstance().removeConversation(mConversation);
                finish();
            }

            @Override
            public void onError(int errCode, String message) {
                new TipAlertDialog(ChatActivity.this).showFailureTip("结束失败", 2000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_back://返回按钮
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                finish();
                break;
            case R.id.chat_finish://结束按钮
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                // A removable conversation is dropped locally and closed without sending an end
                // tag.
                if (mConversation.getBoolean("needRemove")) {//可移除对话，直接退出
                    AikfIMImp.getInstance().removeConversation(mConversation);
                    finish();
                } else {
                    finishConversation();
                }

                break;
            case R.id.chat_input_type://切换输入方式
                if (mInputMethod == INPUT_KEYBOARD) {//如果是键盘输入
                    changeInputType(INPUT_VOICE);
                } else {
                    changeInputType(INPUT_KEYBOARD);
                }
                break;
            case R.id.chat_input://输入框被点击
                showExtraArea(0);
                // Clicking the field can bring up the keyboard, which lays out the screen again.
                // This one-shot layout listener scrolls to the end after that pass and removes
                // itself so later layouts don't scroll.
                mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mRecyclerView.smoothScrollToPosition(mMessages.size());
                        mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                break;
            case R.id.chat_extend:
                // The keyboard and a panel are not shown together, so the keyboard is closed
                // before the panel opens.
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                // Pressing again while this panel is open falls through to showExtraArea's last
                // branch and closes it.
                showExtraArea(2);
                break;
            case R.id.chat_func:
                mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
                showExtraArea(1);
                break;
            case R.id.chat_send_btn:
                // The send button is visible only while the field has text, so this path skips the
                // empty check that onEditorAction makes.
                sendTextMessage(mInput.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, cancel included, means the agent is back on this screen.
        mAtOtherActivity = false;//表明目前已经在当前Activity中了
        // Request codes pair with onItemClick: 100 transfer, 200 quick reply, 300 photo pick, 400
        // camera, 500 work order on a normal conversation, 600 work order on a removable one. The
        // result codes checked here are those the launched activities return on success.
        if (requestCode == 100 && resultCode == 100) {//处理转接
            finish();
        } else {
            if (requestCode == 500 && resultCode == 500) {//处理普通会话转工单成功
                mConversation.getBoolean("cannotRemove");
                // Clears the cannotRemove flag that was set before the work order screen opened.
                mConversation.putBoolean("cannotRemove", false);
                AikfIMImp.getInstance().updateConversation(mConversation);

                boolean needRemove = mConversation.getBoolean("needRemove");
                // Request 500 is used only when needRemove was false at launch, so this branch
                // runs only if the flag changed while the agent was away.
                if (needRemove) {//如果可移除
                    AikfIMImp.getInstance().removeConversation(mConversation);
                    final TipAlertDialog tipAlertDialog = new TipAlertDialog(this);
                    tipAlertDialog.showFailureTip("对话已结束");

                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tipAlertDialog.dismiss();
                            finish();
                        }
                    }, 3000);
                    // Returning skips the mIsFinished check below, so the tip is not shown twice.
                    return;
                } else {
                    mChatAdapter.notifyDataSetChanged();
                    mRecyclerView.smoothScrollToPosition(mMessages.size());
                }
            }
            // A removable conversation closes at once after a work order, with no tip.
            if (requestCode == 600 && resultCode == 500) {//处理可移除会话转工单成功
                mConversation.getBoolean("cannotRemove");
                mConversation.putBoolean("cannotRemove", false);
                AikfIMImp.getInstance().updateConversation(mConversation);

                boolean needRemove = mConversation.getBoolean("needRemove");
                if (needRemove) {
                    AikfIMImp.getInstance().removeConversation(mConversation);
                    finish();
                    return;
                }
            }
            // A deferred end tag overrides any pending photo, camera or quick reply result: the
            // screen shows the tip and closes after 3000 ms.
            if (mIsFinished) {
                final TipAlertDialog tipAlertDialog = new TipAlertDialog(this);
                tipAlertDialog.showFailureTip("对话已结束");
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipAlertDialog.dismiss();
                        finish();
                    }
                }, 3000);
            } else {
                if (requestCode == 300 && resultCode == Activity.RESULT_OK) {//选择照片成功
                    showExtraArea(0);
                    String path = "";
                    // A content uri is resolved to a file path through the media DATA column, and
                    // a file uri gives its path directly; any other scheme leaves path empty.
                    Uri uri = data.getData();
                    String scheme = uri.getScheme();
                    if ("content".equals(scheme)) {//"content://"类型
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(column_index);
                    } else if ("file".equals(scheme)) {//"file://"类型
                        path = uri.getPath();
                    }
                    final String finalPath = path;
                    // The send is posted on the list's handler with a 100 ms delay rather than
                    // made inside this callback.
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendImageMessage(finalPath);
                        }
                    }, 100);
                }
                if (requestCode == 400 && resultCode == Activity.RESULT_OK) {//拍照成功
                    showExtraArea(0);
                    // mPicPath was set when the camera was launched; the returned intent is not
                    // read, because the camera wrote to that file.
                    if (mPicPath != null) {
                        mRecyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendImageMessage(mPicPath);
                            }
                        }, 100);
                    }
                }
                if (requestCode == 200 && resultCode == 200) {//快捷回复
                    // The chosen text comes back in the choosevalue extra and is sent as a plain
                    // text message.
                    String quickReply = data.getStringExtra("choosevalue");
                    sendTextMessage(quickReply);
                }
            }
        }
    }

    /**
     * 控制功能按钮区域，参数为0-全部隐藏；参数为1-显示功能，隐藏扩展；参数为2-显示扩展，隐藏功能
     */
    private void showExtraArea(int type) {
        // Each type opens its panel only if that panel was hidden; otherwise it falls to the last
        // branch and closes both, so the same button toggles (type 1 with the function panel
        // visible hides it). The list is scrolled by the opened panel's height to keep the newest
        // messages in view.
        if (type == 1 && mFunctionLayout.getVisibility() == View.GONE) {
            mFunctionLayout.setVisibility(View.VISIBLE);
            mExtendLayout.setVisibility(View.GONE);
            mRecyclerView.scrollBy(0, mFunctionLayout.getHeight());
        } else if (type == 2 && mExtendLayout.getVisibility() == View.GONE) {
            mFunctionLayout.setVisibility(View.GONE);
            mExtendLayout.setVisibility(View.VISIBLE);
            mRecyclerView.scrollBy(0, mExtendLayout.getHeight());
        } else {
            mFunctionLayout.setVisibility(View.GONE);
            mExtendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the list's touch handler: it closes the keyboard and panels and returns false so the
     * touched view still handles the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mInputService.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        showExtraArea(0);
        return false;
    }

    @Override
    public void onItemClick(String tag) {
        switch (tag) {
            case "转工单":
                // Marked cannotRemove before leaving; onActivityResult clears it after a
                // successful work order.
                mConversation.putBoolean("cannotRemove", true);
                AikfIMImp.getInstance().updateConversation(mConversation);

                Intent intent = new Intent(ChatActivity.this, WorkOrderNewActivity.class);
                intent.putExtra("openId", mConversation.getString("openid"));
                intent.putExtra("converId", mConversation.getString("converid"));
                intent.putExtra("uid", mConversation.getUid());
                intent.putExtra("title", "与" + mConversation.getTargetName() + "的对话");
                intent.putExtra("createUserId", "11");
                intent.putExtra("nickName", "");
                intent.putExtra("phone", "");
                intent.putExtra("targetId", mConversation.getTargetId());

                // The request code records whether the conversation was removable at launch, so
                // the result handler can close it directly for 600.
                boolean canRemove = mConversation.getBoolean("needRemove");
                if (canRemove) {//如果是可移除会话
                    startActivityForResult(intent, 600);
                } else {
                    startActivityForResult(intent, 500);
                }
                // Set after each launch so that an end tag arriving in the meantime is deferred.
                mAtOtherActivity = true;
                break;
            case "转接":
                Intent transferIntent = new Intent(ChatActivity.this, OtherCSActivity.class);
                transferIntent.putExtra("openId", mConversation.getString("openid"));
                transferIntent.putExtra("targetId", mConversation.getTargetId());
                startActivityForResult(transferIntent, 100);
                mAtOtherActivity = true;
                break;
            case "照片":
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, 300);
                mAtOtherActivity = true;
                break;
            case "拍照":
                Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is the current time, so each capture gets its own file in the
                // public pictures folder unless two fall in the same second.
                String picName = DateFormat.format("yyyyMMdd_kkmmss",
                        Calendar.getInstance(Locale.CHINA)) + ".jpg";
                File photoFile = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), picName);
                // The path is kept in a field because the camera writes to the given uri and
                // onActivityResult needs that path later.
                mPicPath = photoFile.getAbsolutePath();
                takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePicIntent, 400);
                mAtOtherActivity = true;
                break;
            case "快捷回复":
                Intent quickReplyIntent = new Intent(getApplicationContext(), QuickReplyActivity.class);
                startActivityForResult(quickReplyIntent, 200);
                mAtOtherActivity = true;
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME send action with non-empty text sends; returning false leaves the event to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String text = mInput.getText().toString();
            if (!"".equals(text)) {
                sendTextMessage(text);
            }
        }
        return false;
    }
}
