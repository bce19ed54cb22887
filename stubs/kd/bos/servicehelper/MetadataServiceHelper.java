// Stand-in for the platform's metadata service: a type that names the entity.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DataEntityType;

public class MetadataServiceHelper {

    public static DataEntityType getDataEntityType(String entityName) {
        return new DataEntityType(entityName);
    }
}
