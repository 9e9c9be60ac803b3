/*
 * Builds an inequality condition that excludes the id of the user bound to the current
 * RequestContext, so each caller gets a condition naming their own id. The remaining arguments are
 * ignored.
 */
package kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.filter.FilterField;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;

/**
 * 非当前用户 processor
 */
public class NotCurrentUserProcessor implements NoCodeFilterMetadataProcessor {

    @Override
    public String process(String fieldKey, FilterField parseFilterField, CompareType compareType, List<FilterValue> filterValueList) {
        long userId = RequestContext.get().getCurrUserId();
        return String.format("('%s' <> '%s')", fieldKey, userId);
    }
}
