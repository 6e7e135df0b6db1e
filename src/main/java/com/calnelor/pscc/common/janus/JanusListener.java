/*
 * Routes each incoming sealed message to a handler registered under its request name and, for
 * ordinary requests, replies with a success or failure receipt. The header's message id is set as
 * the trace id for the duration of processing, and it is cleared again on every exit path.
 * Handlers are kept in a static map, so a registration made through any instance applies to all of
 * them. Receipt messages are sent to the handler named by the "sourceRequestName" header entry,
 * and they are never answered.
 */
package com.calnelor.pscc.common.janus;

import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.dto.CommonResponse;
import com.calnelor.pscc.common.exception.ApplicationException;
import com.calnelor.pscc.common.exception.BusinessException;
import com.calnelor.pscc.common.intercept.TraceContext;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class JanusListener implements IMessageListener {

  private static final Logger log = LoggerFactory.getLogger(JanusListener.class);

  private MCFactory mcFactory;

  private ExceptionWarning exceptionWarning;

  private static JanusListener instance;

  /**
   * Shared by every instance, because it is static.
   */
  private static final Map<String, MessageHandler> handleMap = new HashMap<>();

  public JanusListener(MCFactory mcFactory, ExceptionWarning exceptionWarning) {
    this.mcFactory = mcFactory;
    this.exceptionWarning = exceptionWarning;
    // Each construction overwrites the static reference. getInstance therefore returns the most
    // recently built listener, or null before any is built.
    instance = this;
  }

  public static JanusListener getInstance() {
    return instance;
  }

  public void putHandleMap(String name, MessageHandler handler) {
    handleMap.put(name, handler);
  }

  @Override
  public boolean onMessage(SealedMessage sealedMessage) {
    boolean flag = true;
    SealedMessage msg = null;

    SealedMessage.Header header = sealedMessage.getHeader();
    String playLoadId = header.getPayLoadId();
    String msgId = header.getMsgId();
    // The returned trace id prefixes the receipt text. For example, a trace id "t1" and a response
    // message "ok" give "t1:ok".
    String traceId = TraceContext.putContextTraceId(msgId);
    String requestName = header.getRequestName();

    try {
      String body = sealedMessage.getPayload().getObj().toString();
      log.info("消息队列监听器接收到【{}】队列,payLoadId【{}】,msgId【{}】", requestName, playLoadId, msgId);
      log.info("消息内容：{}", body);
      CommonResponse response = null;
      if ("request_receipt".equals(requestName)) {
        // plain acknowledgement receipts need no further handling
        if ("属地已接收".equals(body)) {
          TraceContext.removeContextTraceId();
          return true;
        }

        MessageHandler messageHandler = handleMap
            .get(header.getOthers().get("sourceRequestName"));
        if (messageHandler != null) {
          messageHandler.receiveReceipt(sealedMessage);
        } else {
          log.info("回执无需处理!");
        }
      } else {
        MessageHandler messageHandler = handleMap.get(requestName);
        if (messageHandler == null) {
          // The exception is caught below, so the sender still gets a failure receipt carrying
          // this message.
          throw new ApplicationException("无法找到【{}】队列处理规则，无法进行处理！！！", requestName);
        }
        response = messageHandler.handle(sealedMessage);
      }
      // The response stays null for receipts and when a handler returns null, and in that case no
      // receipt is sent.
      if (response != null) {
        msg = SealedMessageBuilder
            .buildReceiptMessage(sealedMessage, true, traceId + ":" + response.getMessage());
      }
    } catch (Exception e) {
      flag = false;
      msg = SealedMessageBuilder
          .buildReceiptMessage(sealedMessage, flag, traceId + ":" + e.getMessage());
      // A BusinessException is still logged and still answered with a failure receipt; only the
      // warning is skipped.
      if (!(e instanceof BusinessException)) {
        exceptionWarning.januxWarn(e, requestName);
      }
      log.error("ReceiveMsgListener.onMessage() error! --- netty消息处理异常！", e);
    }

    try {
      // A receipt is never answered with another receipt.
      if (msg != null && !("request_receipt".equals(requestName))) {
        mcFactory.sendMessage(msg);
      }
    } catch (Exception e) {
      exceptionWarning.januxWarn(e, requestName);
      log.error("ReceiveMsgListener.onMessage() error! --- netty发送回执异常！", e);
    }
    TraceContext.removeContextTraceId();
    return flag;
  }
}
