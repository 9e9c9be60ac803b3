/*
 * Builds an inequality condition that excludes the main organization of the user in the current
 * request, fetched through UserServiceHelper by the RequestContext user id. The compare type and
 * filter values are not read.
 */
package kd.bos.nocode.ext.metadata.entity.filter.wf.processor.v2;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.filter.FilterField;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 非当前用户组织 processor
 */
public class NotCurrentUserOrgProcessor implements NoCodeFilterMetadataProcessor {

    @Override
    public String process(String fieldKey, FilterField parseFilterField, CompareType compareType, List<FilterValue> filterValueList) {
        long orgId = UserServiceHelper.getUserMainOrgId(RequestContext.get().getCurrUserId());
        // The org id is inserted as a quoted decimal string.
        return String.format("('%s' <> '%s')", fieldKey, orgId);
    }
}
