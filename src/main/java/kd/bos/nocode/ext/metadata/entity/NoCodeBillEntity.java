/*
 * Bill entity metadata for no-code forms. It builds its runtime type as NoCodeBillEntityType.
 * While collecting which properties of referenced forms must be loaded, it adds entries for each
 * multi-select reference field. For such a field, it resolves the target form id, loads that
 * form's designer metadata in the current request language and takes all its field keys, then
 * appends the field's display properties. User and organisation targets skip the metadata load and
 * contribute only display properties. Results accumulate in the caller's map, keyed by target form
 * id.
 */
package kd.bos.nocode.ext.metadata.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.NameVersionEntryProp;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.nocode.ext.metadata.NoCodeBillEntityType;
import kd.bos.nocode.ext.metadata.entity.field.NoCodeMulRefBillField;
import kd.bos.nocode.property.INoCodeGraphicDisplayProp;
import kd.bos.nocode.property.INoCodeRichTextProp;
import kd.bos.nocode.utils.NcEntityTypeUtil;

@SuppressWarnings("restriction")
public class NoCodeBillEntity extends BillEntity {
	
	private static final long serialVersionUID = -8150668557852523899L;

	@Override
	protected MainEntityType createDataEntityType() {
		// Supplying this subclass makes endInit's pruning of vanished reference targets and its
		// error translation apply to this entity.
		return new NoCodeBillEntityType();
	}

    @SuppressWarnings("rawtypes")
    @Override
    public void addRefPropTypes(Map<String, Set<String>> refObjectProps) {
		// The base entries are filled first; the step below only adds to the sets it finds, so
		// existing entries are merged rather than replaced.
		super.addRefPropTypes(refObjectProps);
        // 处理被多选基础数据字段关联的字段
        attatchRefPropTypes2MulRefBill(refObjectProps);
    }
    
    /**
     * 处理被多选基础数据字段关联的字段
     */
    private void attatchRefPropTypes2MulRefBill(Map<String, Set<String>> refObjectProps) {
        for (EntityItem item : this.entityMetadata.getItems()) {
            // Only multi-select reference fields contribute; every other entity item is skipped.
            if(!(item instanceof NoCodeMulRefBillField)) {
                continue;
            }
            
            NoCodeMulRefBillField mulRefBillField = (NoCodeMulRefBillField) item;
            // The stored id is mapped through getRealBillEntityId; a blank result means there is
            // no target to register, and the field is skipped.
            String billEntityId = NcEntityTypeUtil.getRealBillEntityId(mulRefBillField.getBillEntityId());
            if(StringUtils.isBlank(billEntityId)) {
                continue;
            }
            
            boolean isRefBillOfUser = NcEntityTypeUtil.isRefBillOfUser(billEntityId);
            boolean isRefBillOfOrg = NcEntityTypeUtil.isRefBillOfOrg(billEntityId);

            List<String> allProps = new ArrayList<>(10);
            // For user and organisation targets allProps stays empty, so only the display
            // properties listed on the field are registered.
            if(!isRefBillOfUser && !isRefBillOfOrg) {
            	Map<String, Object> content = MetadataDao.loadDesignerMetadata(billEntityId, RequestContext.get().getLang().toString());
    			// When the loaded designer metadata is blank, the whole field is skipped,
    			// including its display properties.
    			if(StringUtils.isBlank(content)) {
    				continue;
    			}
            	FormMetadataConverter converter = new FormMetadataConverter();
        		FormMetadata formMeta = (FormMetadata)converter.convertTo(content);
        		
                for(EntityItem<?> entityItem : formMeta.getEntityMetadata().getItems()) {
                	// Only items that are Field instances count; other kinds of entity item are
                	// not added as property keys.
                	if(entityItem instanceof Field) {
                		allProps.add(entityItem.getKey());
                	}
                }
            }

            // Sets are shared per target id, so two fields pointing at the same form merge into
            // one set, and the HashSet drops repeated keys.
            Set<String> refProps = refObjectProps.computeIfAbsent(billEntityId, k -> new HashSet<>(allProps.size()));
            
            String displayProp = mulRefBillField.getPropsDisplay();
            // Display properties are a comma-separated list; for example "name,number" adds the
            // keys name and number.
            String[] array = displayProp.split(",");
            allProps.addAll(Arrays.asList(array));

            refProps.addAll(allProps);
        }
    }

    @SuppressWarnings("unused")
	private boolean isValidColumn(IDataEntityProperty property) {
        if (property instanceof BillNoField
                || property instanceof IAttachmentProp
                || property instanceof IPictureProp
                || property instanceof GeoPointProp
                || property.getParent() instanceof EntryType
                || property instanceof INoCodeRichTextProp
                || property instanceof NameVersionEntryProp 
                || property instanceof INoCodeGraphicDisplayProp ) {
            return false;
        }

        return true;
    }
}
