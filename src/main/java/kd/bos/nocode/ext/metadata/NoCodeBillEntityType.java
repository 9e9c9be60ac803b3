/*
 * Bill entity type for no-code forms. Before running the base initialisation it drops reference
 * types whose target form is gone. It also turns the base class's missing-metadata error into a
 * localised business exception.
 */
package kd.bos.nocode.ext.metadata;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.nocode.utils.NcEntityTypeUtil;

public class NoCodeBillEntityType extends BillEntityType {

	private static final long serialVersionUID = -2090666570310004849L;

	@Override
	public synchronized void endInit() {
		// 去掉引用的表单已不存在（且未软删除）的引用类型
		if (refPropTypes != null && !refPropTypes.isEmpty()) {
			// A reference type is removed only when its form id is neither soft-deleted nor an
			// existing form, so the base endInit does not try to resolve it.
			refPropTypes.removeIf(r -> !NcEntityTypeUtil.isSoftDeleted(r.getId())
					&& !NcEntityTypeUtil.isFormExist(r.getId()));
		}
		try {
			super.endInit();
		} catch (KDException ex) {
			// Only the error code bos.metaNotFound becomes a user-facing message; every other
			// KDException is rethrown unchanged.
			if (ex.getErrorCode().getCode().equals("bos.metaNotFound")) {
				throw new KDBizException(ResManager.loadKDString("表单不存在，可能已经被删除", "NoCodeBillEntityType_0", "bos-nocode-ext", new Object[0]));
			} else {
				throw ex;
			}
		}

	}

	@Override
	protected void fillRefType(DynamicObjectType type, Map<String, DynamicObjectType> dependencys) {
		super.fillRefType(type, dependencys);
	}

}
