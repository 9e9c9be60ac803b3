// Stand-in for the host's FieldTreeBuilder: builds the column list of a form from its runtime entity type, with feature and field-type filters.
package kd.bos.nocode.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.mservice.svc.attach.IAttachmentProp;
import kd.bos.mservice.svc.picture.IPictureProp;
import kd.bos.nocode.property.INoCodeGraphicDisplayProp;
import kd.bos.nocode.property.INoCodeRichTextProp;

public class FieldTreeBuilder {

    public enum Feature {
        /** The primary key is listed as a column. */
        IncludePK,
        /** Attachment columns list their file details as child columns. */
        AttachmentDetail
    }

    public enum FieldType {
        NoCodeRichTextField(INoCodeRichTextProp.class),
        NoCodeGraphicDisplayField(INoCodeGraphicDisplayProp.class),
        NoCodeAttachmentUploadField(IAttachmentProp.class),
        NoCodeImageUploadField(IPictureProp.class),
        EntryField(DynamicCollectionProperty.class);

        private final Class<?> propertyClass;

        FieldType(Class<?> propertyClass) {
            this.propertyClass = propertyClass;
        }
    }

    private final String formId;
    private final Set<Feature> features = EnumSet.noneOf(Feature.class);
    private final Set<FieldType> excluded = EnumSet.noneOf(FieldType.class);
    private List<String> selectFields;

    public FieldTreeBuilder(String formId) {
        this.formId = formId;
    }

    public FieldTreeBuilder withFeature(Feature... features) {
        this.features.addAll(Arrays.asList(features));
        return this;
    }

    /** Only these comma-separated fields, in this order. */
    public FieldTreeBuilder withSelectFields(String selectFields) {
        this.selectFields = selectFields == null || selectFields.trim().isEmpty() ? null : Arrays.asList(selectFields.split(","));
        return this;
    }

    public FieldTreeBuilder withoutFieldTypes(FieldType... fieldTypes) {
        this.excluded.addAll(Arrays.asList(fieldTypes));
        return this;
    }

    public List<ShowColumnInfo> build() {
        List<ShowColumnInfo> columns = new ArrayList<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(NcEntityTypeUtil.getRealBillEntityNumber(formId));
        String pkName = type.getPrimaryKey() == null ? null : type.getPrimaryKey().getName();
        List<IDataEntityProperty> props = new ArrayList<>();
        if (selectFields == null) {
            props.addAll(type.getProperties());
        } else {
            for (String name : selectFields) {
                IDataEntityProperty p = type.findProperty(name.trim());
                if (p != null) {
                    props.add(p);
                }
            }
        }
        for (IDataEntityProperty p : props) {
            if (p.getName().equals(pkName) && !features.contains(Feature.IncludePK) || isExcluded(p)) {
                continue;
            }
            ShowColumnInfo column = new ShowColumnInfo(p.getName(),
                p.getDisplayName() == null ? p.getName() : p.getDisplayName().getLocaleValue(), p.getClass().getSimpleName());
            if (p instanceof IAttachmentProp && features.contains(Feature.AttachmentDetail)) {
                column.getChildren().add(new ShowColumnInfo(p.getName() + ".name", "name", "text"));
                column.getChildren().add(new ShowColumnInfo(p.getName() + ".size", "size", "number"));
                column.getChildren().add(new ShowColumnInfo(p.getName() + ".url", "url", "text"));
            }
            columns.add(column);
        }
        return columns;
    }

    private boolean isExcluded(IDataEntityProperty p) {
        for (FieldType fieldType : excluded) {
            if (fieldType.propertyClass.isInstance(p)) {
                return true;
            }
        }
        return false;
    }
}
