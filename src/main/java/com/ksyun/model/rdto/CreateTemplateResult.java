/*
 * Template creation reply: shared result fields plus a boxed id, null when the reply lacks it.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CreateTemplateResult extends BaseResult {

    /**
     * 新模板的 Id
     */
    @JsonProperty("TemplateId")
    private Integer templateId;
}
