// Stand-in for the platform's data permission service: org ids granted per user.
package kd.wtc.wtbs.business.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class WTCDataPermissionServiceImpl {

    private static final WTCDataPermissionServiceImpl INSTANCE = new WTCDataPermissionServiceImpl();

    private final Map<Long, Set<Long>> orgIdsByUser = new HashMap<>();

    public static WTCDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    public void grantOrgs(long userId, Set<Long> orgIds) {
        orgIdsByUser.put(userId, orgIds);
    }

    /**
     * This stub ignores appId, entityName, permItemId and params, which the platform's service
     * uses.
     */
    public QFilter getDataRule(long userId, String appId, String entityName, String property, String permItemId,
                               Map<String, Object> params) {
        Set<Long> orgIds = orgIdsByUser.get(userId);
        return null == orgIds ? null : new QFilter(property, "in", orgIds);
    }
}
