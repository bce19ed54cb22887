// Stand-in for the platform's data row: its entity type and its field values.
package kd.bos.dataentity.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final DataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DataEntityType type) {
        this.type = type;
    }

    public DataEntityType getDataEntityType() {
        return type;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return values.get(name);
    }

    public long getLong(String name) {
        Object value = get(name);
        return null == value ? 0L : ((Number) value).longValue();
    }

    public DynamicObject copyTo(DynamicObject target, Collection<String> names) {
        values.forEach((name, value) -> {
            if (null == names || names.contains(name)) {
                target.set(name, value);
            }
        });
        return target;
    }

    @Override
    public String toString() {
        return type.name() + values;
    }
}
