// Stand-in for the platform's entity data service: every entity's rows, in memory.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class HRBaseServiceHelper {

    /**
     * Rows are kept only in this static map for the life of the JVM and are shared by every entity
     * name, unlike the platform helper, which stores them in the database.
     */
    private static final Map<Long, DynamicObject> ROWS = new LinkedHashMap<>();
    private static long lastId;

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }

    public void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (null == row.get("id")) {
                row.set("id", ++lastId);
            }
            row.copyTo(ROWS.computeIfAbsent(row.getLong("id"), id -> generateEmptyDynamicObject()), null);
        }
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return find(Arrays.stream(fields.split(",")).collect(Collectors.toSet()), filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return find(null, filters);
    }

    private DynamicObject[] find(Collection<String> fields, QFilter[] filters) {
        return ROWS.values().stream()
                .filter(row -> entityName.equals(row.getDataEntityType().name()))
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row, ROWS::get)))
                .map(row -> row.copyTo(generateEmptyDynamicObject(), fields))
                .toArray(DynamicObject[]::new);
    }
}
