/*
 * Handles the create_order request: the payload's object is printed as text, parsed as a JSON
 * object and stored as a new order through EntityMapper, and the new id, as a decimal string,
 * becomes the reply message.
 */
package example;

import com.alibaba.fastjson2.JSON;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.pscc.common.dto.CommonResponse;
import com.calnelor.pscc.common.janus.MessageHandler;
import com.calnelor.pscc.common.wapper.EntityMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Creates an order from a create_order message's JSON payload, and answers its id.
 */
@Component
public class CreateOrderHandler implements MessageHandler {

    @Autowired
    private EntityMapper entityMapper;

    @Override
    public String getRequestName() {
        return "create_order";
    }

    @Override
    public CommonResponse handle(SealedMessage sealedMessage) {
        // The payload must print as JSON object text; text that does not parse makes
        // JSON.parseObject throw before anything is stored.
        Long id = entityMapper.create(Entities.ORDER, JSON.parseObject(sealedMessage.getPayload().getObj().toString()));
        // If create ever answered null, String.valueOf would give the text "null".
        return new CommonResponse(String.valueOf(id));
    }
}
