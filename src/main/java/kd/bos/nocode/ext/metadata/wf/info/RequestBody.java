package kd.bos.nocode.ext.metadata.wf.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The body of an API call: its content type and the raw content, or its form parameters.
 */
@DataEntityTypeAttribute(name = "RequestBody")
public class RequestBody {

    private String contentType;
    private String content;
    private List<ParameterSetting> params = new ArrayList<>();

    @SimplePropertyAttribute(name = "contentType")
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @SimplePropertyAttribute(name = "content")
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @CollectionPropertyAttribute(name = "params", collectionItemPropertyType = ParameterSetting.class)
    public List<ParameterSetting> getParams() {
        return params;
    }
}
