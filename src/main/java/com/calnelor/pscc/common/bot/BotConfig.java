/*
 * Binds settings under the pscc.common.bot prefix into a Spring configuration bean with
 * Lombok-generated accessors; DingdingWarning reads its throttling thresholds, window length and
 * stack-trace length limit from it.
 */
package com.calnelor.pscc.common.bot;

import java.util.List;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "pscc.common.bot")
@Data
public class BotConfig {

    /**
     * Default base address, replaced whenever the property is set.
     */
    private String dingBotUrl = "https://oapi.dingtalk.com/robot";

    private String dingBotToken;

    private String dingBotKey;

    private List<String> warningCall;

    /**
     * 钉钉预警模式默认为 1
     */
    private Integer warningType = 1;

    /**
     * warningType模式下，总计阈值
     */
    private Integer warningCountThres;

    /**
     * warningType模式下，单独阈值
     */
    private Integer warningCountThresByOne = 2;

    /**
     * warningType模式下，总阈值重置间隔
     */
    private Integer warningMinutesThres = 20;

    /**
     * 异常详情读取字数
     */
    private Integer limitChars = 500;

}
