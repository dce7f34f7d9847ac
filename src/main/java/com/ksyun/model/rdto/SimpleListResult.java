package com.ksyun.model.rdto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.ToString;

import java.util.List;

/**
 * Pull and query replies carry their list in Data, ListTemplates in Templates.
 */
@Data
@ToString
public class SimpleListResult<T> extends BaseResult {

    @JsonProperty("Data")
    private List<T> data;

    @JsonProperty("Templates")
    private List<T> templates;
}
