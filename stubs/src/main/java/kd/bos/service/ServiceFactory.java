// Stand-in for the host's ServiceFactory: hands out platform services by interface; the code rule and language services read the business store.
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.coderule.api.ICoreCodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public final class ServiceFactory {

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == ICoreCodeRuleService.class) {
            return (T) new CodeRuleService();
        }
        if (serviceClass == IInteService.class) {
            return (T) new InteService();
        }
        throw new IllegalArgumentException("No service for " + serviceClass.getName());
    }

    /** A rule exists when a bos_coderule row names the entity in "bizobject" (and, if it has an org, the same org). */
    private static final class CodeRuleService implements ICoreCodeRuleService {
        @Override
        public boolean isExist(String entityKey, DynamicObject dataEntity, String orgId) {
            for (DynamicObject rule : BusinessDataServiceHelper.load("bos_coderule", "bizobject",
                    new QFilter[] {new QFilter("bizobject", "=", entityKey)})) {
                Object org = rule.containsProperty("org") ? rule.get("org") : null;
                if (org instanceof DynamicObject) {
                    org = ((DynamicObject) org).getPkValue();
                }
                if (org == null || orgId == null || org.toString().equals(orgId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The languages of the inte_enabledlang rows ("number"); the request's language when there are none. */
    private static final class InteService implements IInteService {
        @Override
        public List<EnabledLang> getEnabledLang() {
            List<EnabledLang> langs = new ArrayList<>();
            if (QueryServiceHelper.exists("inte_enabledlang", null)) {
                for (DynamicObject row : BusinessDataServiceHelper.load("inte_enabledlang", "number", null)) {
                    langs.add(new EnabledLang(row.getString("number")));
                }
            } else {
                langs.add(new EnabledLang(RequestContext.get().getLang().toString()));
            }
            return langs;
        }
    }
}
