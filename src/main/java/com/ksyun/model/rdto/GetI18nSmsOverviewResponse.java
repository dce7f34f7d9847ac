/*
 * Overview reply carrying the statistics item under Data beside the inherited code and message.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class GetI18nSmsOverviewResponse extends BaseResult {

    @JsonProperty("Data")
    private GetI18nSmsOverviewItem data;
}
