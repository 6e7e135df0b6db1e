/*
 * Chooses the ExceptionWarning bean: a DefaultWarningImpl when no DingTalk token is set, otherwise
 * a DingdingWarning that sends through BotService on its own thread pool, labelled with the
 * application name and the active profiles.
 */
package com.calnelor.pscc.common.starter;

import com.calnelor.pscc.common.bot.BotConfig;
import com.calnelor.pscc.common.bot.BotService;
import com.calnelor.pscc.common.bot.task.DefaultWarningImpl;
import com.calnelor.pscc.common.bot.task.DingdingWarning;
import com.calnelor.pscc.common.bot.task.ExceptionWarning;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * Warnings go to the DingTalk robot when pscc.common.bot.ding-bot-token is set, else nowhere. A
 * service's own ExceptionWarning bean wins over both.
 */
@Configuration
public class WarningConfiguration {

    /**
     * The bean steps aside whenever the context already holds any ExceptionWarning.
     */
    @Bean
    @ConditionalOnMissingBean
    public ExceptionWarning exceptionWarning(BotConfig botConfig, BotService botService,
                                             ThreadPoolConfiguration threadPoolConfiguration, Environment environment) {
        // A blank token, including one that is only whitespace, counts as unset even when the URL
        // or key is configured.
        if (StringUtils.isBlank(botConfig.getDingBotToken())) {
            return new DefaultWarningImpl();
        }
        // Either Environment property is null when unset, and it is passed on as null.
        return new DingdingWarning(botConfig, botService,
            threadPoolConfiguration.buildThreadPool(1, 1, 1000, "dingWarning", true),
            environment.getProperty("spring.application.name"), environment.getProperty("spring.profiles.active"));
    }
}
