/*
 * Image message content that uploads a local file to an OSS bucket and then sends an HTML img tag
 * pointing at it. uploadImage sets imageUrl before the upload starts and reports progress and
 * outcome to two listeners: one passed per call, and one held by a view. On success it builds
 * imageName and imageHtml. encode puts that HTML into the XMPP body, and decode reads it back and
 * extracts the src URL. uploadState moves from 1 to 2 or 3 as the callbacks fire, so a view can
 * show the upload status.
 */
package com.pribevo.app.aikf.im.messagecontent;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pribevo.app.aikf.im.AikfIMImp;
import com.pribevo.app.aikf.im.HLConversation;
import com.pribevo.app.aikf.im.HLMessage;
import com.pribevo.app.aikf.im.HLMessageContent;
import com.pribevo.app.aikf.view.UploadImageView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;

public class ImageMessageContent extends HLMessageContent {

    private String imageName;

    private String imagePath;

    private String imageUrl;

    private String imageHtml;

    private String subject;

    // 1 上传中，2 上传成功，3 上传失败
    private int uploadState = 1;

    /**
     * The fraction of bytes sent so far, from 0 to 1, written by the progress callback.
     */
    private float uploadProgress;

    /**
     * Marked transient so the attached view listener is not serialized with the content.
     */
    private transient ImageMessageContent.OnUploadImageListener mOnUploadImageListener;

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public float getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(float uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageHtml() {
        return imageHtml;
    }

    public void setImageHtml(String imageHtml) {
        this.imageHtml = imageHtml;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Starts an asynchronous put and returns at once. imageUrl is set before the request, so a
     * caller can tag a view with it while the upload runs. The listener argument hears only
     * success and failure; progress goes only to the listener set through
     * setOnUploadImageListener.
     */
    public void uploadImage(Context context, final String imagePath, final OnUploadImageListener onUploadImageListener) {
        String bucket = "aikf";
        String accessKeyId = "YOUR_ACCESS_KEY_ID";
        String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        OSS oss = new OSSClient(context, "http://oss-cn-beijing.aliyuncs.com/", credentialProvider);
        // The object key is the current milliseconds followed by the file name; a clock of 123 and
        // file a.jpg give the key 123a.jpg. Repeated uploads of one file therefore get distinct
        // keys.
        String path = System.currentTimeMillis() + new File(imagePath).getName();
        // The public URL is the bucket host plus the same key that the put below writes.
        imageUrl = "http://aikf.oss-cn-beijing.aliyuncs.com/" + path;
        PutObjectRequest put = new PutObjectRequest(bucket, path, imagePath);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // For example, 512 of 2048 bytes gives 0.25.
                uploadProgress = (float) currentSize / (float) (totalSize);
                if (mOnUploadImageListener != null) {
                    // The held listener is cast to UploadImageView, so it must be one. Its tag is
                    // compared with imageUrl, so a view now showing another image ignores this
                    // upload's progress.
                    String tag = ((UploadImageView) mOnUploadImageListener).getTag();
                    if (imageUrl.equals(tag)) {
                        mOnUploadImageListener.onProgress((float) currentSize / (float) (totalSize));
                    }
                }
            }
        });

        // State is reset to uploading before the put, so a repeated upload on the same object
        // starts again from 1.
        uploadState = 1;
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // imageName and imageHtml are set only here, so imageHtml stays null until an
                // upload succeeds. For example, a.jpg gives <img alt="a.jpg" src="..."> with the
                // URL set above.
                imageName = new File(imagePath).getName();
                imageHtml = "<img alt=\"" + imageName + "\" src=\"" + imageUrl + "\">";
                uploadState = 2;
                if (onUploadImageListener != null) {
                    onUploadImageListener.onSuccess();
                }

                if (mOnUploadImageListener != null) {
                    String tag = ((UploadImageView) mOnUploadImageListener).getTag();
                    if (imageUrl.equals(tag)) {
                        mOnUploadImageListener.onSuccess();
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                // Failure notifies the held listener without the tag check used for progress and
                // success.
                uploadState = 3;
                if (onUploadImageListener != null) {
                    onUploadImageListener.onFailure();
                }
                if (mOnUploadImageListener != null) {
                    mOnUploadImageListener.onFailure();
                }
            }
        });
    }

    @Override
    public boolean isNeedCount() {
        return true;
    }

    @Override
    public boolean isNeedStorage() {
        return true;
    }

    @Override
    public void encode(Message xmppMessage) {
        // The body comes from the HTML built on upload success, passed through the inherited html
        // method; the subject is sent alongside it.
        imageHtml = html(imageHtml);
        xmppMessage.setBody(html(imageHtml));
        xmppMessage.setSubject(subject);
    }

    @Override
    public void decode(Message xmppMessage) {
        imageHtml = xmppMessage.getBody();
        // The greedy group takes everything from the first src=" up to the last "/>; for example,
        // <img src="u"/> yields u. If nothing matches, imageUrl keeps its previous value.
        Pattern srcPattern = Pattern.compile("src=\"(.*)\"/>");
        Matcher srcMatcher = srcPattern.matcher(imageHtml);
        if (srcMatcher.find()) {
            imageUrl = srcMatcher.group(1);
        }
    }

    @Override
    public void forConversation(HLMessage message) {
        // 获取对应的会话
        HLConversation conversation = AikfIMImp.getInstance().getConversation(message.getFrom());
        // A message from a sender with no conversation is neither attached nor given a display
        // name.
        if (conversation != null) {
            conversation.addMessage(message);
            message.setFromName(conversation.getTargetName());
        }
    }

    @Override
    public String toString() {
        return "ImageMessageContent{" +
                "imageName='" + imageName + '\'' +
                ", subject='" + subject + '\'' +
                ", imageHtml='" + imageHtml + '\'' +
                '}';
    }

    public ImageMessageContent.OnUploadImageListener getOnUploadImageListener() {
        return mOnUploadImageListener;
    }

    public void setOnUploadImageListener(ImageMessageContent.OnUploadImageListener onUploadImageListener) {
        mOnUploadImageListener = onUploadImageListener;
    }

    /**
     * Callbacks for one upload: onProgress receives the fraction sent, and onSuccess or onFailure
     * ends it.
     */
    public interface OnUploadImageListener {

        void onSuccess();

        void onFailure();

        void onProgress(float progress);

    }
}
