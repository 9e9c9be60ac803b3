/*
 * Builds entity-type metadata for tests through a fluent builder. Each add method creates its
 * property objects at once but only queues a Consumer that registers them. build() then creates
 * the requested DynamicObjectType subclass by reflection, names it, and replays the queue in the
 * order the calls were made. Entry methods return a child builder whose own queue is replayed
 * inside the parent's queued action, so fields added to the child still count as long as they are
 * added before the top-level build(). Base data references get a small generated
 * BasedataEntityType from buildBaseDataType. The static getters read a built type back by property
 * name.
 */
package kd.bos.nocode.ext.testtools;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Consumer;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityItemTypes;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.JsonSubEntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.SubEntryTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.nocode.ext.property.NoCodeMulRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillProp;
import kd.bos.nocode.ext.property.NoCodeRefBillTableProp;
import kd.bos.nocode.ext.property.NoCodeTextProp;
import kd.bos.util.StringUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Fluent contract in which every add method returns a builder for chaining. The entry methods
 * return a child builder, so later adds go into that entry until getHeader() climbs back to the
 * enclosing builder.
 */
public interface NoCodeEntityTypeBuilder {
    /**
     * The class given here is created later in build() through its no-argument constructor, so a
     * class without one only fails when build() is called, wrapped in a RuntimeException.
     */
    static NoCodeEntityTypeBuilder builder(String name, Class<? extends DynamicObjectType> entityTypeCls) {
        return new EntityTypeBuilderImpl(name, entityTypeCls);
    }

    /**
     * Nothing is registered until build(). Because the queued closures capture property instances
     * created at add time, building twice hands the same property instances to two new types.
     */
    static class EntityTypeBuilderImpl implements NoCodeEntityTypeBuilder {
        static {
            // Runs once, when the class is first initialized, before any builder instance exists.
            EntityItemTypes.register(DynamicSimpleProperty.class);
        }

        private final Class<? extends DynamicObjectType> entityTypeCls;
        /**
         * Ordered registration actions, replayed front to back by build(). Helpers append a ref-id
         * action before its complex property. addMulBaseData relies on setBaseDataProp adding
         * exactly two entries so it can remove them again.
         */
        private final List<Consumer<DynamicObjectType>> propertyList = new ArrayList<>();
        /**
         * Used as the type's name and display name, and in its alias "t_test_" + name.
         */
        private final String name;

        public EntityTypeBuilderImpl(String name, Class<? extends DynamicObjectType> entityTypeCls) {
            this.entityTypeCls = entityTypeCls;
            this.name = name;
        }

        @Override
        public NoCodeEntityTypeBuilder addText(String name) {
            NoCodeTextProp textProp = new NoCodeTextProp();
            textProp.setName(name);
            textProp.setAlias(name);
            textProp.setDbIgnore(false);
            // This replaces the alias set two lines above, so a field named "title" ends up with
            // the alias "ftitle".
            textProp.setAlias("f" + name);
            textProp.setDisplayName(new LocaleString(name));
            propertyList.add(type -> type.registerSimpleProperty(textProp));
            return this;
        }

        /**
         * Builds a nested "locale" row type with a pkid key, a localeid column and a text column,
         * then queues two registrations: first the "multilanguagetext" collection, then the
         * multi-language property that points at it. The collection name is fixed, so calling this
         * twice queues two collections with the same name.
         */
        public EntityTypeBuilderImpl addMuliLangText(String name) {
            MuliLangTextProp muliLangProp = new MuliLangTextProp();
            muliLangProp.setName(name);
            muliLangProp.setAlias(name);
            muliLangProp.setAlias("");

            // 多语本地化类型
            DynamicObjectType localeDt = new DynamicObjectType("locale");
            String pkName = "pkid";
            // Primary key of each locale row, with alias "Fpkid" and a null default.
            DynamicSimpleProperty prop = new DynamicSimpleProperty("pkid", String.class, null);
            prop.setName(pkName);
            prop.setPrimaryKey(true);
            prop.setAlias("F" + pkName);
            localeDt.registerSimpleProperty(prop);

            // Each locale row defaults to "zh_CN" when no locale is set.
            prop = new DynamicSimpleProperty("localeid", String.class, "zh_CN");
            prop.setName("localeid");
            prop.setAlias("FLocaleId");
            localeDt.registerSimpleProperty(prop);
            //文本 字段
            DynamicCollectionProperty cp =
                    new DynamicLocaleProperty("multilanguagetext", localeDt);
            // Queued before the multi-language property, so the collection already exists on the
            // type when that property is registered.
            propertyList.add(type -> type.registerCollectionProperty(cp));

            // Holds the text of one locale row. It is registered directly into localeDt rather
            // than queued, so it is part of the row type as soon as this method returns.
            TextProp muliLange_textProp = new TextProp();
            muliLange_textProp.setName(name);
            muliLange_textProp.setDbIgnore(true);
            muliLange_textProp.setDisplayName(new LocaleString(ResManager.loadKDString("名称", "NoCodeEntityTypeBuilder_2", "bos-nocode-ext", new Object[0])));
            muliLange_textProp.setAlias("");
            localeDt.registerSimpleProperty(muliLange_textProp);

            // Ties the multi-language property to both the collection and the column inside each
            // row that carries the translated text.
            muliLangProp.setLocaleProperty(cp, muliLange_textProp);
            propertyList.add(type -> type.registerSimpleProperty(muliLangProp));

            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addAmount(String amountPropName, String currencyPropName) {
            AmountProp amountProp = new AmountProp();
            amountProp.setName(amountPropName);
            amountProp.setControlPropName(currencyPropName);
            amountProp.setAlias(amountPropName);
            propertyList.add(type -> type.registerSimpleProperty(amountProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addDecimal(String decimalPropName) {
            DecimalProp decimalProp = new DecimalProp();
            decimalProp.setName(decimalPropName);
            decimalProp.setAlias(decimalPropName);
            propertyList.add(type -> type.registerSimpleProperty(decimalProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addGeoPoint(String geoPointPropName) {
            GeoPointProp geoPointProp = new GeoPointProp();
            geoPointProp.setName(geoPointPropName);
            geoPointProp.setAlias(geoPointPropName);
            propertyList.add(type -> type.registerSimpleProperty(geoPointProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addUnit(String unitPropName, String materielFieldId) {
            UnitProp unitProp = new UnitProp();
            if (StringUtils.isNotEmpty(materielFieldId)) {
                unitProp.setMaterielField(materielFieldId);
            }
            setBaseDataProp(unitPropName, "unit", unitProp);
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addMateriel(String materielPropName) {
            MaterielProp materielProp = new MaterielProp();
            setBaseDataProp(materielPropName, "materiel", materielProp);
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addCurrency(String currencyPropName) {
            CurrencyProp currencyProp = new CurrencyProp();
            setBaseDataProp(currencyPropName, "currency", currencyProp);
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addBaseData(String baseDataName, String baseEntityTypeName) {
            BasedataProp basedataProp = new BasedataProp();
            setBaseDataProp(baseDataName, baseEntityTypeName, basedataProp);
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addBaseData(String baseDataPropName, BasedataEntityType baseEntityType) {
            BasedataProp basedataProp = new BasedataProp();
            baseEntityType.setPermissionControlType(new PermissionControlType());
            basedataProp.setName(baseDataPropName);
            basedataProp.setComplexType(baseEntityType);
            basedataProp.setBaseEntityId(baseEntityType.getName());
            basedataProp.setAlias(baseDataPropName);
            // The ref id is named after the field, so "customer" gives "customer_id". It is queued
            // before the base data property that references it.
            LongProp refIdProp = new LongProp();
            refIdProp.setName(baseDataPropName + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            basedataProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(basedataProp));

            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addItemClassProp(String baseDataPropName, String typePropName) {
            ItemClassProp itemClassProp = new ItemClassProp();
            itemClassProp.setTypePropName(typePropName);
            itemClassProp.setName(baseDataPropName);
            itemClassProp.setAlias(baseDataPropName);
            itemClassProp.setDisplayName(new LocaleString(ResManager.loadKDString("多类别基础资料", "NoCodeEntityTypeBuilder_3", "bos-nocode-ext", new Object[0])));

            DynamicSimpleProperty pRefId = new LongProp(true);
            // The alias was just set to the field name, so this branch is reached only for a blank
            // or null field name. Otherwise the ref id shares the field's alias and table group.
            if (kd.bos.dataentity.utils.StringUtils.isBlank(itemClassProp.getAlias())) {
                pRefId.setDbIgnore(true);
            } else {
                pRefId.setAlias(itemClassProp.getAlias());
                pRefId.setTableGroup(itemClassProp.getTableGroup());
            }

            pRefId.setPrimaryKey(false);
            pRefId.setName(itemClassProp.getName() + "_id");
            // The ref-id name and the ref-id property's own name are both name + "_id", keeping
            // the two in step.
            itemClassProp.setRefIdPropName(itemClassProp.getName() + "_id");
            itemClassProp.setRefIdProp(pRefId);

            propertyList.add(type -> type.addProperty(itemClassProp));

            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addItemClassTypeProp(String baseDataPropName, List<String> baseEntityTypeNames) {
            ItemClassTypeProp itemClassTypeProp = new ItemClassTypeProp();
            itemClassTypeProp.setName(baseDataPropName);
            itemClassTypeProp.setAlias(baseDataPropName);
            itemClassTypeProp.setDbType(-5);

            List<ValueMapItem> comboItems = new ArrayList<>(2);
            // setItemType runs on every pass, so only the last name's generated type is kept. For
            // ["a","b"] the item type is the one built for "b". An empty list leaves no combo
            // items and never sets an item type.
            for (String baseEntityTypeName : baseEntityTypeNames) {
                comboItems.add(new ValueMapItem("", baseEntityTypeName, new LocaleString(baseEntityTypeName)));
                itemClassTypeProp.setItemType(buildBaseDataType(baseEntityTypeName));
            }

            itemClassTypeProp.setBaseEntityIds(baseEntityTypeNames);
            itemClassTypeProp.setComboItems(comboItems);
            propertyList.add((o) -> o.registerSimpleProperty(itemClassTypeProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addMulBaseData(String baseDataPropName, BasedataEntityType baseEntityType) {
            DynamicObjectType dynamicObjectType = new DynamicObjectType(baseDataPropName);
            dynamicObjectType.setAlias(baseDataPropName);
            dynamicObjectType.setDbIgnore(false);
            String pkName = "id";
            DynamicSimpleProperty pkProp = new LongProp();
            pkProp.setName(pkName);
            pkProp.setPrimaryKey(true);
            pkProp.setAlias("F" + pkName);
            // Row key "id" with alias "Fid".
            dynamicObjectType.registerSimpleProperty(pkProp);

            BasedataProp baseProp = new BasedataProp();
            baseProp.setBaseEntityId(baseEntityType.getName());
            baseProp.setAlias("FBasedataId");
            baseProp.setName("fbasedataid");
            // Queue size before the helper runs. The helper appends exactly two actions, the ref
            // id and the base data property.
            int queued = propertyList.size();
            setBaseDataProp("fbasedataid", baseEntityType, baseProp);
            // The link and its ref id belong to the row type, not to the type being built.
            propertyList.subList(queued, propertyList.size()).clear();
            baseProp.setDbIgnore(true);
            // Registered straight into the row type with dbIgnore set, rather than queued for the
            // outer type.
            dynamicObjectType.registerComplexProperty(baseProp);

            LongProp longProp = new LongProp();
            longProp.setName(baseProp.getName() + "_id");
            longProp.setDbIgnore(true);
            // The row type gets its own "fbasedataid_id" long property, also with dbIgnore set.
            dynamicObjectType.registerSimpleProperty(longProp);
            MulBasedataProp mulBasedataProp = new MulBasedataProp(baseDataPropName, dynamicObjectType);
            mulBasedataProp.setBaseEntityId(baseEntityType.getName());

            propertyList.add(type -> type.registerCollectionProperty(mulBasedataProp));

            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addMulBaseData(String baseDataPropName, String baseEntityTypeName) {
            DynamicObjectType dynamicObjectType = new DynamicObjectType(baseDataPropName);
            dynamicObjectType.setAlias(baseDataPropName);
            dynamicObjectType.setDbIgnore(false);
            String pkName = "id";
            DynamicSimpleProperty pkProp = new LongProp();
            pkProp.setName(pkName);
            pkProp.setPrimaryKey(true);
            pkProp.setAlias("F" + pkName);
            dynamicObjectType.registerSimpleProperty(pkProp);

            BasedataProp baseProp = new BasedataProp();
            baseProp.setBaseEntityId(baseEntityTypeName);
            baseProp.setAlias("FBasedataId");
            baseProp.setName("fbasedataid");
            int queued = propertyList.size();
            setBaseDataProp("fbasedataid", baseEntityTypeName, baseProp);
            // The link and its ref id belong to the row type, not to the type being built.
            propertyList.subList(queued, propertyList.size()).clear();
            baseProp.setDbIgnore(true);
            dynamicObjectType.registerComplexProperty(baseProp);

            LongProp longProp = new LongProp();
            longProp.setName(baseProp.getName() + "_id");
            longProp.setDbIgnore(true);
            dynamicObjectType.registerSimpleProperty(longProp);
            MulBasedataProp mulBasedataProp = new MulBasedataProp(baseDataPropName, dynamicObjectType);
            mulBasedataProp.setBaseEntityId(baseEntityTypeName);

            propertyList.add(type -> type.registerCollectionProperty(mulBasedataProp));

            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addUser(String userPropName) {
            UserProp userProp = new UserProp();
            userProp.setDisplayName(new LocaleString(ResManager.loadKDString("用户", "NoCodeEntityTypeBuilder_4", "bos-nocode-ext", new Object[0])));
            setBaseDataProp(userPropName, "bos_user", userProp);
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addMainOrg(String mainOrgPropName) {
            MainOrgProp mainOrgProp = new MainOrgProp();
            mainOrgProp.setDisplayName(new LocaleString(ResManager.loadKDString("组织", "NoCodeEntityTypeBuilder_5", "bos-nocode-ext", new Object[0])));
            setBaseDataProp(mainOrgPropName, "bos_org", mainOrgProp);
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addMainOrg(String mainOrgPropName, BasedataEntityType baseEntityType) {
            MainOrgProp mainOrgProp = new MainOrgProp();
            mainOrgProp.setDisplayName(new LocaleString(ResManager.loadKDString("组织", "NoCodeEntityTypeBuilder_5", "bos-nocode-ext", new Object[0])));

            baseEntityType.setPermissionControlType(new PermissionControlType());
            mainOrgProp.setName(mainOrgPropName);
            mainOrgProp.setComplexType(baseEntityType);
            mainOrgProp.setBaseEntityId(baseEntityType.getName());
            mainOrgProp.setAlias(mainOrgPropName);

            LongProp refIdProp = new LongProp();
            refIdProp.setName(mainOrgPropName + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            mainOrgProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(mainOrgProp));

            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addRefBillProp(String refBillPropName, String baseEntityTypeName) {

            NoCodeRefBillProp refBillProp = new NoCodeRefBillProp();
            refBillProp.setName(refBillPropName);
            refBillProp.setAlias(refBillPropName);
            refBillProp.setBillEntityId(baseEntityTypeName);

            NoCodeEntityTypeBuilder billType = builder(baseEntityTypeName, RefEntityType.class);
            billType.addPKProp("id");
            //非全量构造，仅构建主键部分
            refBillProp.setComplexType(billType.build());

            LongProp refIdProp = new LongProp();
            refIdProp.setName(refBillPropName + "_id");
            refIdProp.setPrimaryKey(false);
            // Ref id "<field>_id" is queued first, then the reference property, matching the base
            // data helpers.
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            refBillProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(refBillProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addMulRefBillProp(String refBillPropName, String baseEntityTypeName) {
            NoCodeMulRefBillProp refBillProp = new NoCodeMulRefBillProp();
            refBillProp.setName(refBillPropName);
            refBillProp.setAlias(refBillPropName);
            refBillProp.setBillEntityId(baseEntityTypeName);
            refBillProp.setDbIgnore(false);
            refBillProp.setAlias("f" + refBillPropName);
            refBillProp.setDisplayName(new LocaleString(refBillPropName));
            propertyList.add(type -> type.registerSimpleProperty(refBillProp));

            return this;
        }


        /**
         * Shared by several add methods. It fills in name, alias, complex type and base entity id,
         * then appends exactly two actions, the ref id and then the property, which addMulBaseData
         * counts on. The supplied type's permission control type is replaced.
         */
        private void setBaseDataProp(String baseDataName, BasedataEntityType baseEntityType, BasedataProp basedataProp) {
            baseEntityType.setPermissionControlType(new PermissionControlType());
            basedataProp.setName(baseDataName);
            basedataProp.setComplexType(baseEntityType);
            basedataProp.setBaseEntityId(baseEntityType.getName());
            basedataProp.setAlias(baseDataName);

            LongProp refIdProp = new LongProp();
            refIdProp.setName(baseDataName + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            basedataProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(basedataProp));
        }

        /**
         * Generates the referenced base type from its name on every call. Like the overload above,
         * it appends exactly two actions in the same order.
         */
        private void setBaseDataProp(String baseDataName, String baseEntityTypeName, BasedataProp basedataProp) {
            BasedataEntityType baseEntityType = buildBaseDataType(baseEntityTypeName);
            baseEntityType.setPermissionControlType(new PermissionControlType());
            basedataProp.setName(baseDataName);
            basedataProp.setComplexType(baseEntityType);
            basedataProp.setBaseEntityId(baseEntityTypeName);
            basedataProp.setAlias(baseDataName);

            LongProp refIdProp = new LongProp();
            refIdProp.setName(baseDataName + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            basedataProp.setRefIdProp(refIdProp);
            propertyList.add(type -> type.registerComplexProperty(basedataProp));
        }

        @Override
        public NoCodeEntityTypeBuilder addEntry(String fieldName, String entryEntityName) {
            return createEntryEntityTypeBuilder(fieldName, entryEntityName,
                    new NoCodeRefBillTableProp(), EntryType.class);
        }

        @Override
        public NoCodeEntityTypeBuilder addLinkEntry(String propName, String linkEntryEntityName) {
            return createEntryEntityTypeBuilder(propName, linkEntryEntityName,
                    new LinkEntryProp(), LinkEntryType.class);
        }

        @Override
        public NoCodeEntityTypeBuilder addAttachmentProp(DynamicCollectionProperty attachmentProp) {
            propertyList.add(type -> type.registerCollectionProperty(attachmentProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addSubEntry(String fieldName, String subEntryEntityName) {
            return createEntryEntityTypeBuilder(fieldName, subEntryEntityName,
                    new SubEntryProp(), SubEntryType.class);
        }

        /**
         * The child builder is created now, but its type is built only when the parent's queued
         * action runs. Fields added to the child after this returns are therefore still included.
         */
        @NotNull
        private EntryEntityTypeBuilderImpl createEntryEntityTypeBuilder(String fieldName,
                                                                        String entryEntityName,
                                                                        EntryProp property,
                                                                        Class<? extends EntryType> entryTypeClaz) {
            EntryEntityTypeBuilderImpl entryTypeBuilder = new EntryEntityTypeBuilderImpl(entryEntityName,
                    entryTypeClaz, fieldName, this);
            propertyList.add(type -> {
                // Replays the child's own queue, including any nested entries, into a new entry
                // type.
                EntryType entryType = entryTypeBuilder.innerBuild();
                // Replaces the "t_test_" alias set by innerBuild, so an entry named "items" gets
                // the alias "items".
                entryType.setAlias(entryEntityName);
                property.setName(entryTypeBuilder.getFieldName());

                DynamicSimpleProperty pk;
                String pkName = "id";
                // A fresh key is made on each build. It is added after the child's own fields,
                // with alias "fentryid".
                pk = new LongProp();
                pk.setName(pkName);
                pk.setAlias("fentryid");
                pk.setPrimaryKey(true);

                entryType.addProperty(pk);

                // Row sequence field with alias "fseq", marked as a system field.
                IntegerProp seqProp = new IntegerProp();
                seqProp.setName("seq");
                LocaleString seqDisplayName = new LocaleString(ResManager.loadKDString("分录行号", "NoCodeEntityTypeBuilder_6", "bos-nocode-ext", new Object[0]));
                seqProp.setDisplayName(seqDisplayName);
                seqProp.setDbType(4);
                seqProp.setAlias("fseq");
                seqProp.setSysField(true);
                entryType.addProperty(seqProp);
                // Makes seq the sort property, so rows are ordered by their sequence number.
                entryType.getSortProperties().add(seqProp);

                property.setItemType(entryType);
                // The same EntryProp instance is reused on every build; each build only gives it
                // the newly built item type.
                type.registerCollectionProperty(property);

            });
            return entryTypeBuilder;
        }


        @Override
        public NoCodeEntityTypeBuilder addDate(String datePropName) {
            DateProp prop = new DateProp();
            prop.setName(datePropName);
            prop.setAlias(datePropName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addDateTime(String dateTimePropName) {
            DateTimeProp prop = new DateTimeProp();
            prop.setName(dateTimePropName);
            prop.setAlias(dateTimePropName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addModifyTime(String modifyTimeName) {
            ModifyDateProp prop = new ModifyDateProp();
            prop.setName(modifyTimeName);
            prop.setAlias(modifyTimeName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addLong(String longPropName) {
            LongProp prop = new LongProp();
            prop.setName(longPropName);
            prop.setAlias(longPropName);
            prop.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addFlexProp(String flexPropName) {
            FlexProp flexProp = new FlexProp();
            flexProp.setName(flexPropName);
            flexProp.setAlias(flexPropName);

            //构造2个字段，1个flexProp + 1个baseDataProp
            String baseDataName = flexPropName + "_basedata";
            String baseEntityTypeName = flexPropName + "_testbasedata";
            BasedataProp basedataProp = new BasedataProp();
            BasedataEntityType baseEntityType = buildBaseDataType(baseEntityTypeName);
            baseEntityType.setPermissionControlType(new PermissionControlType());
            basedataProp.setName(baseDataName);
            basedataProp.setComplexType(baseEntityType);
            basedataProp.setBaseEntityId(baseEntityTypeName);
            basedataProp.setAlias(baseDataName);
            LongProp refIdProp = new LongProp();
            refIdProp.setName(baseDataName + "_id");
            refIdProp.setPrimaryKey(false);
            propertyList.add(type -> type.registerSimpleProperty(refIdProp));
            propertyList.add(type -> type.registerComplexProperty(basedataProp));
            basedataProp.setRefIdProp(refIdProp);
            flexProp.setBasePropertyKey(baseDataName);
            flexProp.setComplexType(baseEntityType);
            flexProp.setFlexTypeId(1);
            DynamicSimpleProperty pRefId = new LongProp(true);
            // The alias equals the field name, so this branch runs only for a blank or null name.
            // Otherwise the flex ref id shares the flex field's alias and table group.
            if (kd.bos.dataentity.utils.StringUtils.isBlank(flexProp.getAlias())) {
                pRefId.setDbIgnore(true);
            } else {
                pRefId.setAlias(flexProp.getAlias());
                pRefId.setTableGroup(flexProp.getTableGroup());
            }

            pRefId.setPrimaryKey(false);
            pRefId.setName(flexProp.getName() + "_id");
            flexProp.setRefIdPropName(flexProp.getName() + "_id");
            flexProp.setRefIdProp(pRefId);

            // Unlike addItemClassProp, the flex ref id is queued as its own simple property ahead
            // of the flex property.
            propertyList.add(type -> type.registerSimpleProperty(pRefId));

            propertyList.add(type -> type.registerComplexProperty(flexProp));

            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addPKProp(String idPropName) {
            LongProp pkProp = new LongProp();
            pkProp.setName(idPropName);
            pkProp.setAlias("fid");
            pkProp.setPrimaryKey(true);
            propertyList.add(type -> type.registerSimpleProperty(pkProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addInteger(String propName) {
            IntegerProp prop = new IntegerProp();
            prop.setName(propName);
            prop.setAlias(propName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addFlexProp(String flexPropName, DynamicObjectType flexDataType) {
            FlexProp flexProp = new FlexProp();
            flexProp.setName(flexPropName);
            flexProp.setAlias(flexPropName);
            flexProp.setComplexType(flexDataType);
            propertyList.add(type -> type.registerComplexProperty(flexProp));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addSubEntryTextProp(String propName, String subEntryPropName) {
            // Stored with alias "f" + name; the sub-entry property name is not used here.
            SubEntryTextProp prop = new SubEntryTextProp();
            prop.setName(propName);
            prop.setAlias("f" + propName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addJsonSubEntry(String fieldName, String subEntryEntityName) {
            EntryProp entryProp = new SubEntryProp();
            EntryEntityTypeBuilderImpl entryTypeBuilder = new EntryEntityTypeBuilderImpl(subEntryEntityName,
                    JsonSubEntryType.class, fieldName, this);
            propertyList.add(type -> {
                EntryType entryType = entryTypeBuilder.innerBuild();
                entryType.setDbIgnore(false);
                entryProp.setName(entryTypeBuilder.getFieldName());
                entryProp.setItemType(entryType);
                type.registerCollectionProperty(entryProp);

            });
            return entryTypeBuilder;
        }

        @Override
        public NoCodeEntityTypeBuilder getHeader() {
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addCheck(String propName) {
            BooleanProp prop = new BooleanProp();
            prop.setName(propName);
            prop.setAlias(propName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addCombo(String propName, List<ValueMapItem> comboItems) {
            ComboProp prop = new ComboProp();
            prop.setName(propName);
            prop.setAlias(propName);
            prop.setComboItems(comboItems);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addMulCombo(String propName, List<ValueMapItem> comboItems) {
            MulComboProp prop = new MulComboProp();
            prop.setName(propName);
            prop.setAlias(propName);
            prop.setComboItems(comboItems);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addVarcharPKProp(String idPropName) {
            VarcharProp prop = new VarcharProp();
            prop.setName(idPropName);
            prop.setAlias("fid");
            prop.setPrimaryKey(true);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addCreatorProp(String propName) {
            CreaterProp prop = new CreaterProp();
            prop.setName(propName);
            prop.setAlias(propName);
            this.setBaseDataProp(propName, "creater", prop);
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addBillStatusProp(String propName) {
            BillStatusProp prop = new BillStatusProp();
            prop.setName(propName);
            prop.setAlias(propName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        @Override
        public NoCodeEntityTypeBuilder addBoolean(String propName) {
            BooleanProp prop = new BooleanProp();
            prop.setName(propName);
            prop.setAlias(propName);
            propertyList.add(type -> type.registerSimpleProperty(prop));
            return this;
        }

        /**
         * The cast to T is unchecked, so a mismatch between the requested type and entityTypeCls
         * surfaces where the caller assigns the result. Each call creates a new instance.
         */
        public <T extends EntityType> T build() {
            try {
                T entityType = (T) entityTypeCls.getDeclaredConstructor().newInstance();
                entityType.setAlias("t_test_" + name);
                entityType.setName(name);
                // Every built type is routed to the base DB route.
                entityType.setDBRouteKey(DBRoute.base.getRouteKey());
                entityType.setDisplayName(new LocaleString(name));

                // Errors thrown while replaying, for example inside an entry's nested build, are
                // caught below and wrapped in a RuntimeException together with reflection errors.
                propertyList.forEach(o -> o.accept(entityType));

                return entityType;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Child builder for an entry. Its adds go into its own queue, which is replayed only when the
     * parent's queued action calls innerBuild.
     */
    static class EntryEntityTypeBuilderImpl extends EntityTypeBuilderImpl {
        /**
         * The builder that created this entry: the header, or an enclosing entry for nested ones.
         */
        private final NoCodeEntityTypeBuilder root;
        /**
         * Becomes the name of the collection property in the parent type. The constructor's name
         * argument becomes the entry type's name.
         */
        private final String fieldName;

        public EntryEntityTypeBuilderImpl(String name, Class<? extends EntryType> entityTypeCls,
                                          String fieldName, NoCodeEntityTypeBuilder root) {
            super(name, entityTypeCls);
            this.root = root;
            this.fieldName = fieldName;
        }

        /**
         * Builds this entry's own type. Only the parent's queued action calls it.
         */
        protected <T extends EntityType> T innerBuild() {
            return super.build();
        }

        @Override
        public <T extends EntityType> T build() {
            // Climbs through the roots, so ending a chain with build() inside an entry still
            // returns the top-level type, not the entry.
            return root.build();
        }

        /**
         * Read by the parent's queued action when it names the collection property.
         */
        public String getFieldName() {
            return fieldName;
        }

        @Override
        public NoCodeEntityTypeBuilder getHeader() {
            return root;
        }
    }

    NoCodeEntityTypeBuilder addText(String name);

    /**
     * The only add method declared to return the concrete implementation type.
     */
    EntityTypeBuilderImpl addMuliLangText(String name);

    <T extends EntityType> T build();

    NoCodeEntityTypeBuilder addAmount(String name, String currency);

    NoCodeEntityTypeBuilder addDecimal(String name);

    NoCodeEntityTypeBuilder addGeoPoint(String name);

    NoCodeEntityTypeBuilder addUnit(String name, String materielField);

    NoCodeEntityTypeBuilder addMateriel(String name);

    NoCodeEntityTypeBuilder addCurrency(String name);

    NoCodeEntityTypeBuilder addBaseData(String name, String baseEntityTypeName);

    NoCodeEntityTypeBuilder addBaseData(String baseDataPropName, BasedataEntityType baseEntityType);

    NoCodeEntityTypeBuilder addItemClassProp(String baseDataPropName, String typePropName);

    NoCodeEntityTypeBuilder addItemClassTypeProp(String baseDataPropName, List<String> baseEntityTypeNames);

    NoCodeEntityTypeBuilder addMulBaseData(String baseDataPropName, BasedataEntityType baseEntityType);

    NoCodeEntityTypeBuilder addMulBaseData(String baseDataPropName, String baseEntityTypeName);

    NoCodeEntityTypeBuilder addUser(String userPropName);

    NoCodeEntityTypeBuilder addMainOrg(String mainOrgPropName);

    NoCodeEntityTypeBuilder addMainOrg(String mainOrgPropName, BasedataEntityType baseEntityType);

    NoCodeEntityTypeBuilder addRefBillProp(String refBillPropName, String baseEntityTypeName);

    NoCodeEntityTypeBuilder addMulRefBillProp(String refBillPropName, String baseEntityTypeName);

    NoCodeEntityTypeBuilder addEntry(String fieldName, String entryEntityName);

    NoCodeEntityTypeBuilder addSubEntry(String fieldName, String subEntryEntityName);

    NoCodeEntityTypeBuilder addDate(String datePropName);

    NoCodeEntityTypeBuilder addDateTime(String dateTimePropName);

    NoCodeEntityTypeBuilder addModifyTime(String modifyTimeName);

    NoCodeEntityTypeBuilder addLong(String longPropName);

    NoCodeEntityTypeBuilder addFlexProp(String flexPropName);

    NoCodeEntityTypeBuilder addPKProp(String idPropName);

    NoCodeEntityTypeBuilder addInteger(String propName);

    NoCodeEntityTypeBuilder addFlexProp(String flexPropName, DynamicObjectType flexDataType);

    NoCodeEntityTypeBuilder getHeader();

    NoCodeEntityTypeBuilder addCheck(String propName);

    NoCodeEntityTypeBuilder addCombo(String propName, List<ValueMapItem> comboItems);

    NoCodeEntityTypeBuilder addMulCombo(String propName, List<ValueMapItem> comboItems);

    NoCodeEntityTypeBuilder addVarcharPKProp(String idPropName);

    NoCodeEntityTypeBuilder addSubEntryTextProp(String propName, String subEntryPropName);

    NoCodeEntityTypeBuilder addJsonSubEntry(String fieldName, String subEntryEntityName);

    NoCodeEntityTypeBuilder addCreatorProp(String propName);

    NoCodeEntityTypeBuilder addBillStatusProp(String propName);

    NoCodeEntityTypeBuilder addBoolean(String propName);

    NoCodeEntityTypeBuilder addLinkEntry(String propName, String linkEntryEntityName);

    NoCodeEntityTypeBuilder addAttachmentProp(DynamicCollectionProperty attachmentProp);

    /**
     * Generates a minimal base data type: "id" key with alias "fid", texts "number" and "name"
     * with aliases "fnumber" and "fname", and a "masterid" long. Its alias is "t_test_" + name,
     * and each call returns a new instance.
     */
    static BasedataEntityType buildBaseDataType(String name) {
        BasedataEntityType type = builder(name, BasedataEntityType.class)
                .addPKProp("id")
                .addText("number")
                .addText("name")
                .addLong("masterid")
                .build();
        type.setMasteridType(1);
        // Points the master id at the "masterid" field added above.
        type.setMasteridPropName("masterid");
        return type;
    }

    /**
     * Looks the field up by name. A missing field, or one that is not a BasedataProp, throws a
     * RuntimeException with a localized message naming the field.
     */
    static BasedataEntityType getBaseDataType(EntityType type, String basedatafield) {
        DynamicProperty property = type.getProperty(basedatafield);
        if (property instanceof BasedataProp) {
            return (BasedataEntityType) ((BasedataProp) property).getComplexType();
        } else {
            throw new RuntimeException(ResManager.loadKDString("没有该基础资料类型%s", "NoCodeEntityTypeBuilder_0", "bos-nocode-ext", new Object[]{basedatafield}));
        }
    }


    /**
     * Returns the item type of an entry collection by field name. This covers every entry kind
     * this builder queues, since all of them register an EntryProp subclass. Anything else throws
     * a RuntimeException naming the field.
     */
    static EntryType getEntry(EntityType type, String entryProp) {
        DynamicProperty property = type.getProperty(entryProp);
        if (property instanceof EntryProp) {
            return (EntryType) ((EntryProp) property).getItemType();
        } else {
            throw new RuntimeException(ResManager.loadKDString("没有该分录类型%s", "NoCodeEntityTypeBuilder_1", "bos-nocode-ext", new Object[]{entryProp}));
        }
    }

}
