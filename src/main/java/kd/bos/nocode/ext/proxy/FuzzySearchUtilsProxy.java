package kd.bos.nocode.ext.proxy;

import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

/**
 * 模糊搜索工具代理
 */
public class FuzzySearchUtilsProxy {

    private FuzzySearchUtilsProxy() {
    }

    /**
     * An OR of "like %searchKey%" over the given properties. Never null: with no property to search
     * the filter matches no row ("id in ()"), so callers can still add conditions with or(...).
     */
    public static QFilter getSearchQFilter(String entityName, Collection<IDataEntityProperty> props,
                                           String searchKey) {
        String pattern = "%" + (searchKey == null ? "" : searchKey.trim()) + "%";
        QFilter filter = null;
        if (props != null) {
            for (IDataEntityProperty prop : props) {
                QFilter like = new QFilter(prop.getName(), "like", pattern);
                filter = filter == null ? like : filter.or(like);
            }
        }
        if (filter == null) {
            filter = new QFilter("id", "in", new Object[0]);
        }
        return filter;
    }
}
