// Stand-in for the host's MetadataWriter: saves form and entity metadata, with a model type, into the MetadataDao registry.
package kd.bos.metadata.dao;

import java.util.UUID;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataWriter {
    private final String modelType;

    public MetadataWriter(String modelType) {
        this.modelType = modelType;
    }

    /** Saves each form and entity metadata. A form without an id gets a new one; its entity without an id shares it. */
    public void save(Boolean reserved, AbstractMetadata[] metas) {
        for (AbstractMetadata meta : metas) {
            if (meta instanceof FormMetadata) {
                FormMetadata form = (FormMetadata) meta;
                if (isBlank(form.getId())) {
                    form.setId(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                }
                EntityMetadata entity = form.getEntityMetadata();
                if (entity != null && isBlank(entity.getId())) {
                    entity.setId(form.getId());
                }
                MetadataDao.store(MetaCategory.Form, form, modelType);
            }
        }
        for (AbstractMetadata meta : metas) {
            if (meta instanceof EntityMetadata) {
                if (isBlank(meta.getId())) {
                    meta.setId(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                }
                MetadataDao.store(MetaCategory.Entity, meta, modelType);
            }
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
