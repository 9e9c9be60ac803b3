/*
 * Builds a filter fragment that matches records whose organization field id equals the main
 * organization of the user in the current request; the compare type and the value list are
 * ignored.
 */
package kd.bos.nocode.ext.metadata.entity.filter.formula.processor;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.filter.FilterField;
import kd.bos.nocode.ext.metadata.entity.filter.CompareType;
import kd.bos.nocode.ext.metadata.entity.filter.NoCodeFilterMetadataProcessor;
import kd.bos.nocode.ext.metadata.entity.filter.pojo.FilterValue;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * @description 〈当前用户组织 〉
 */
public class CurrentUserOrgProcessor implements NoCodeFilterMetadataProcessor {

    @Override
    public String process(String fieldName, FilterField filterField, CompareType compareType, List<FilterValue> valueList) {
        long orgId = UserServiceHelper.getUserMainOrgId(RequestContext.get().getCurrUserId());
        // Appends .id to the field name and quotes the id, so field org with id 100 gives (org.id
        // = '100'), and the text differs per caller.
        return String.format("(%s = '%s')", fieldName + ".id", orgId);
    }
}
