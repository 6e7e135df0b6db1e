/*
 * Answers a Janus event whose payload prints as an order id: the id is parsed as a long, the order
 * is read through EntityMapper and returned as JSON text, and a missing order raises
 * BusinessException instead of answering null.
 */
package example;

import com.alibaba.fastjson2.JSON;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.pscc.common.exception.BusinessException;
import com.calnelor.pscc.common.janus.AbstractJanusListener;
import com.calnelor.pscc.common.wapper.EntityMapper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Answers a janus event whose payload is an order id with that order as JSON.
 */
@Component
public class OrderEventListener extends AbstractJanusListener {

    @Autowired
    private EntityMapper entityMapper;

    @Override
    public String handle(SealedMessage sealedMessage) {
        String id = sealedMessage.getPayload().getObj().toString();
        // Long.parseLong throws NumberFormatException on text that is not a plain decimal number,
        // e.g. "12a".
        Map<String, Object> order = entityMapper.findOne(Entities.ORDER, Long.parseLong(id));
        if (order == null) {
            throw new BusinessException("no order " + id);
        }
        return JSON.toJSONString(order);
    }
}
