/*
 * Contract for a processor registered per request name. Receipts are ignored unless receiveReceipt
 * is overridden.
 */
package com.calnelor.pscc.common.janus;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.pscc.common.dto.CommonResponse;

public interface MessageHandler {

  String getRequestName();

  CommonResponse handle(SealedMessage sealedMessage);

  default void receiveReceipt(SealedMessage sealedMessage) {
  }

}
