/*
 * Location lookup reply: Data holds a list of MobileLocation entries, each pairing a number with
 * its place text, beside the inherited code and message.
 */
package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

import java.util.List;

@Data
@ToString
public class MobileLocationResult extends BaseResult {

    @JsonProperty("Data")
    private List<MobileLocation> data;

    @Data
    public static class MobileLocation {

        @JsonProperty("Mobile")
        private String mobile;

        /**
         * 归属地
         */
        @JsonProperty("Location")
        private String location;
    }
}
