/*
 * Response holder for deleting a signature; Jackson reads DeletedTime as a plain string and does
 * not parse it.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class DeleteSmsSignResult extends BaseResult {

    /**
     * 签名停用时间
     */
    @JsonProperty("DeletedTime")
    private String deletedTime;
}
