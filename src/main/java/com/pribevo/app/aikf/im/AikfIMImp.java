/*
 * Turns incoming XMPP packets from the Smack library into HLMessage objects for the HLImBase
 * machinery, through one lazily created shared instance. packageMessage first picks a content type
 * from the packet subject. Only for other subjects does it fall back to markers in the body. The
 * chosen content then decodes the packet itself.
 */
package com.pribevo.app.aikf.im;

import com.pribevo.app.aikf.im.messagecontent.AddWaitEvent;
import com.pribevo.app.aikf.im.messagecontent.EndConversationTag;
import com.pribevo.app.aikf.im.messagecontent.ExitWaitEvent;
import com.pribevo.app.aikf.im.messagecontent.ImageMessageContent;
import com.pribevo.app.aikf.im.messagecontent.NewConversationContent;
import com.pribevo.app.aikf.im.messagecontent.StartConversationTag;
import com.pribevo.app.aikf.im.messagecontent.TextMessageContent;
import com.pribevo.app.aikf.im.messagecontent.TransferConversationTag;
import com.pribevo.app.aikf.util.LogUtil;

import org.jivesoftware.smack.packet.Message;

public class AikfIMImp extends HLImBase {
    private static AikfIMImp mAikfIMImp;

    private AikfIMImp() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AikfIMImp getInstance() {
        if (mAikfIMImp == null)
            mAikfIMImp = new AikfIMImp();
        return mAikfIMImp;
    }

    @Override
    protected HLMessage packageMessage(Message message) {
        LogUtil.i(this, "封装消息");
        String subject = message.getSubject();
        String from = message.getFrom();
        String body = message.getBody();
        HLMessageContent content = null;
        HLMessage hlMessage = new HLMessage();
        // Every packaged message starts unread and marked as received, and its received time is
        // the local clock in milliseconds rather than any time carried in the packet.
        hlMessage.setUnread(true);

        hlMessage.setFrom(from);
        hlMessage.setTo(message.getTo());
        hlMessage.setReceivedTime(System.currentTimeMillis() + "");
        hlMessage.setDirection(HLMessage.Direction.RECEIVE);

        // A message without a subject (a plain chat message) goes to the body markers.
        switch (subject == null ? "" : subject) {

            case "aadwaitLine":

                content = new AddWaitEvent();

                break;
            case "exitwaitLine":

                content = new ExitWaitEvent();

                break;

            case "custInfo":

                content = new NewConversationContent();

                break;
            default:
                if (body != null)
                    switch (body) {
                        case "@toindex@":
                            // this control message produces no message at all
                            return null;
                        case "@startConver@":
                            content = new StartConversationTag();
                            break;
                        case "@endConver@":
                            content = new EndConversationTag();
                            break;
                        case "@changeMessage@":
                            content = new TransferConversationTag();
                            break;
                        // These markers, like an empty or null body, leave content null, and the
                        // message is still returned with no content.
                        case "@startJob@":
                        case "@requestmanual@":
                        case "@manualsplit@":

                            break;
                        default:
                            if (!"".equals(body)) {
                                // Image content is chosen only when the whole body is one img tag,
                                // raw or HTML-escaped, such as <img src=a.png> or &lt;img
                                // src=a.png&gt;; anything else, including text that merely
                                // contains a tag, becomes text.
                                if ((body.startsWith("<img") && body.endsWith(">")) || (body.startsWith("&lt;img") && body.endsWith("&gt;"))) {
                                    //都包含图片
                                    content = new ImageMessageContent();
                                } else {
                                    //都包含文字
                                    content = new TextMessageContent();
                                }
                            }
                    }
                break;
        }

        // decode reads whatever fields each content type needs from the original packet.
        if (content != null)
            content.decode(message);
        hlMessage.setContent(content);

        LogUtil.i(this, ",subject=" + subject + ",body=" + body + ",hlMessage" + hlMessage);
        return hlMessage;
    }
}
