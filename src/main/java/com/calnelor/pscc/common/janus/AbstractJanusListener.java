/*
 * Base class for listeners of sealed message events, where subclasses supply the business logic
 * through handle. onEvent puts the message id into TraceContext, logs the request and then either
 * calls handle directly or hands the message to the janus thread pool, depending on
 * ThreadPoolConfiguration. Exceptions are mapped to an AckTuple: JanusFaultException and a
 * rejected submission give false, while BusinessException and other errors give true with a
 * message. In the async path the synchronous ack carries an empty result, and the real outcome is
 * sent later as a receipt message through MCFactory, using the same exception mapping.
 */
package com.calnelor.pscc.common.janus;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.janus.framework.event.AckTuple;
import com.calnelor.janus.framework.event.ISealedMessageEventListener;
import com.calnelor.janus.framework.event.SealedMessageEvent;
import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.exception.BusinessException;
import com.calnelor.pscc.common.exception.JanusFaultException;
import com.calnelor.pscc.common.intercept.TraceContext;
import com.calnelor.pscc.common.starter.ThreadPoolConfiguration;

import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 功能描述 统一处理图灵消息
 *
 */
public abstract class AbstractJanusListener implements ISealedMessageEventListener {
    
    private static final Logger log = LoggerFactory.getLogger(AbstractJanusListener.class);

    @Autowired
    ThreadPoolConfiguration threadPoolConfiguration;
    @Autowired
    private ExceptionWarning exceptionWarning;

    /**
     * The returned string becomes the ack result or the receipt body. Throwing JanusFaultException
     * marks the message as failed, while throwing BusinessException still reports success but
     * carries the exception message.
     */
    public abstract String handle(SealedMessage sealedMessage);

    /**
     * 异步处理，处理结果通过回执消息发送
     *
     * @param sealedMessage
     * @param msgId
     * @return
     */
    private String handleAsync(SealedMessage sealedMessage,String msgId) {
        // With AbortPolicy, execute throws RejectedExecutionException when all threads are busy
        // and the queue is full; that exception reaches onEvent, which acks false.
        threadPoolConfiguration.getJanusThreadPool().execute(() -> {
            // Read before handling so it can be copied onto the receipt header, which the sender
            // sees.
            String businessNo = (String) sealedMessage.getHeader().getOthers().get("");
            String requestName = sealedMessage.getHeader().getRequestName();
            // The worker thread sets the trace context from msgId itself, and removes it only
            // after the receipt has been sent.
            String traceId = TraceContext.putContextTraceId(msgId);
            SealedMessage receipt;
            try {
                String responseMsg = handle(sealedMessage);
                receipt =  SealedMessageBuilder.buildReceiptMessage(sealedMessage, true,responseMsg);
            } catch (JanusFaultException jfe) {
                log.info("",
                        jfe.getMessage());
                exceptionWarning.januxWarn(jfe, requestName);
                //处理失败,用false返回
                receipt =  SealedMessageBuilder.buildReceiptMessage(sealedMessage, false,jfe.getMessage());
            } catch (BusinessException be) {
                log.info("",
                        be.getMessage());
                //业务异常，用true返回
                receipt =  SealedMessageBuilder.buildReceiptMessage(sealedMessage, true,be.getMessage());
            } catch (Exception ex) {
                log.error("",
                        ex);
                //服务内部错误,发送告警
                exceptionWarning.januxWarn(ex, requestName);
                // Unexpected errors still yield a successful receipt, with the trace id prefixed
                // to the message so it can be matched to the logs.
                receipt =  SealedMessageBuilder.buildReceiptMessage(sealedMessage, true,traceId + "" + ex.getMessage());
            }
            //将businessNo返回
            receipt.getHeader().getOthers().put("", businessNo);
            // A failed send is only logged; the receipt is not retried and no exception leaves the
            // task.
            try {
                MCFactory.getInstance().sendMessage(receipt);
            } catch (Exception e) {
                log.error( ""
                        + requestName, e);
            }
            TraceContext.removeContextTraceId();
        });
        // Returned at once while the task may still be queued, so onEvent acks true with an empty
        // result before handle has run.
        return "";
    }

    @Override
    public AckTuple<Boolean, String> onEvent(SealedMessageEvent sealedMessageEvent) {

        SealedMessage sealedMessage = sealedMessageEvent.getSealedMessage();
        SealedMessage.Header header = sealedMessage.getHeader();

        String playLoadId = header.getPayLoadId();
        String msgId = header.getMsgId();
        String requestName = header.getRequestName();
        // Kept so error acks can prefix the trace id to the exception message.
        String traceId = TraceContext.putContextTraceId(msgId);

        AckTuple<Boolean,String> ackTuple;
        try {
            Object obj = sealedMessage.getPayload().getObj();
            // A null payload object throws NullPointerException here, which falls into the generic
            // Exception branch and acks true with the trace id prefix.
            String body = obj.toString();

            log.info("",requestName,playLoadId,msgId);
            log.info("", body);
            String result;
            // The Boolean flag is unboxed here and is set by ThreadPoolConfiguration during its
            // PostConstruct step.
            if(threadPoolConfiguration.getJanusThreadPoolEnable()){
                result = handleAsync(sealedMessage,msgId);
            }else {
                result = handle(sealedMessage);
            }
            // Acks true in both modes; in async mode it only confirms that the task was queued.
            ackTuple = new AckTuple(true, result);
        } catch (JanusFaultException jfe) {
            log.info("",
                    jfe.getMessage());
            exceptionWarning.januxWarn(jfe, requestName);
            ackTuple = new AckTuple(false, jfe.getMessage());
        } catch (RejectedExecutionException ree) {
            log.info("",
                    ree.getMessage());
            exceptionWarning.exceptionWarn(ree, "");
            ackTuple = new AckTuple(false, "");
        } catch (BusinessException be) {
            log.info("",
                    be.getMessage());
            ackTuple = new AckTuple(true, be.getMessage());
        } catch (Exception ex) {
            log.error( ""
                    + requestName, ex);
            exceptionWarning.januxWarn(ex, requestName);
            ackTuple = new AckTuple(true, traceId + "" + ex.getMessage());
        }
        // Every Exception branch above assigns ackTuple, so the removal runs on each of those
        // paths before returning.
        TraceContext.removeContextTraceId();
        return ackTuple;
    }
}
