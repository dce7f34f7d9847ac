/*
 * Holds one row of international SMS overview statistics, which Jackson fills from PascalCase JSON
 * keys; the chained setters return this, so several values can be set in one expression.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Counts are Integer rather than int, so an absent key leaves null instead of zero, and the
 * success rate is kept as the received text.
 */
@Getter
@Setter
@Accessors(chain = true)
public class GetI18nSmsOverviewItem {

    /**
     * 发送量
     */
    @JsonProperty("SendAmount")
    private Integer sendAmount;

    /**
     * 成功量
     */
    @JsonProperty("SuccessAmount")
    private Integer successAmount;

    /**
     * 计费量
     */
    @JsonProperty("ChargingAmount")
    private Integer chargingAmount;

    /**
     * 失败量
     */
    @JsonProperty("FailAmount")
    private Integer failAmount;

    /**
     * 成功率
     */
    @JsonProperty("SuccessRate")
    private String successRate;


}
