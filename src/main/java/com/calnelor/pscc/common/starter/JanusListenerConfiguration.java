/*
 * Builds the JanusListener on the MCFactory singleton, registers each MessageHandler bean under
 * its request name in the beans' order, and then installs the listener on MCFactory so that
 * delivered messages reach it.
 */
package com.calnelor.pscc.common.starter;

import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.pscc.common.bot.task.ExceptionWarning;
import com.calnelor.pscc.common.janus.JanusListener;
import com.calnelor.pscc.common.janus.MessageHandler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Routes incoming messages to the service's MessageHandler beans, by their request names.
 */
@Configuration
public class JanusListenerConfiguration {

    @Bean
    public JanusListener janusListener(ExceptionWarning exceptionWarning, ObjectProvider<MessageHandler> messageHandlers) {
        JanusListener janusListener = new JanusListener(MCFactory.getInstance(), exceptionWarning);
        // orderedStream follows the beans' @Order or Ordered ranking when it feeds them to
        // putHandleMap.
        messageHandlers.orderedStream().forEach(handler -> janusListener.putHandleMap(handler.getRequestName(), handler));
        // The listener is installed only after every handler has been registered.
        MCFactory.getInstance().setListener(janusListener);
        return janusListener;
    }
}
