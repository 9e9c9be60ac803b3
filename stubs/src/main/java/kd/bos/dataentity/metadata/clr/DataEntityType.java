// Stand-in for the host's DataEntityType: the DC type of an annotated bean class, its properties taken from the annotated getters.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityType implements IDataEntityType {
    private final Class<?> objectType;
    private final String name;
    private final String alias;
    private final String dbRouteKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DataEntityType(Class<?> objectType) {
        this.objectType = objectType;
        DataEntityTypeAttribute attr = objectType.getAnnotation(DataEntityTypeAttribute.class);
        this.name = attr != null && !attr.name().isEmpty() ? attr.name() : objectType.getSimpleName();
        this.alias = attr != null && !attr.tableName().isEmpty() ? attr.tableName() : null;
        this.dbRouteKey = attr != null && !attr.dbRouteKey().isEmpty() ? attr.dbRouteKey() : null;
        buildProperties();
    }

    private void buildProperties() {
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = objectType; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        // property name -> getter, base class first; a subclass getter replaces the inherited one
        Map<String, Method> getters = new LinkedHashMap<>();
        Map<String, Method> annotated = new LinkedHashMap<>();
        for (Class<?> c : chain) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isBridge() || m.isSynthetic() || Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0) {
                    continue;
                }
                String key = m.getName();
                if (hasDcAnnotation(m)) {
                    annotated.put(key, m);
                    getters.put(key, m);
                } else if (annotated.containsKey(key)) {
                    getters.put(key, m);
                }
            }
        }
        for (Map.Entry<String, Method> e : getters.entrySet()) {
            Method getter = e.getValue();
            Method ann = annotated.get(e.getKey());
            getter.setAccessible(true);
            Method setter = findSetter(getter);
            IDataEntityProperty p = createProperty(ann, getter, setter);
            properties.removeIf(old -> old.getName().equals(p.getName()));
            properties.add(p);
        }
    }

    private static boolean hasDcAnnotation(Method m) {
        return m.isAnnotationPresent(SimplePropertyAttribute.class) || m.isAnnotationPresent(ComplexPropertyAttribute.class)
                || m.isAnnotationPresent(CollectionPropertyAttribute.class);
    }

    private static String beanName(Method getter) {
        String n = getter.getName();
        String s = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : n;
        return s.isEmpty() ? n : Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private Method findSetter(Method getter) {
        String n = getter.getName();
        String suffix = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : n;
        for (Method m : objectType.getMethods()) {
            if (m.getName().equals("set" + suffix) && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(getter.getReturnType())) {
                return m;
            }
        }
        return null;
    }

    private IDataEntityProperty createProperty(Method ann, Method getter, Method setter) {
        SimplePropertyAttribute simple = ann.getAnnotation(SimplePropertyAttribute.class);
        if (simple != null) {
            String n = simple.name().isEmpty() ? beanName(getter) : simple.name();
            return new SimpleProperty(n, getter, setter, this, simple.isPrimaryKey());
        }
        ComplexPropertyAttribute complex = ann.getAnnotation(ComplexPropertyAttribute.class);
        if (complex != null) {
            String n = complex.name().isEmpty() ? beanName(getter) : complex.name();
            Class<?> cls = complex.complexType() == Object.class ? getter.getReturnType() : complex.complexType();
            return new ComplexProperty(n, getter, setter, this, cls);
        }
        CollectionPropertyAttribute coll = ann.getAnnotation(CollectionPropertyAttribute.class);
        String n = coll.name().isEmpty() ? beanName(getter) : coll.name();
        Class<?> item = coll.collectionItemPropertyType();
        if (item == Object.class) {
            Type t = getter.getGenericReturnType();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
                item = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return new CollectionProperty(n, getter, setter, this, item);
    }

    public Class<?> getObjectType() {
        return objectType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public LocaleString getDisplayName() {
        return null;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    @Override
    public IDataEntityProperty getPrimaryKey() {
        for (IDataEntityProperty p : properties) {
            if (p instanceof ISimpleProperty && ((ISimpleProperty) p).isPrimaryKey()) {
                return p;
            }
        }
        return null;
    }

    @Override
    public String getDBRouteKey() {
        return dbRouteKey;
    }

    @Override
    public Object createInstance() {
        try {
            Constructor<?> c = objectType.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + objectType.getName(), e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
