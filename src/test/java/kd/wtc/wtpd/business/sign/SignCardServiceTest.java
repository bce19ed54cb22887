/*
 * Checks SignCardService through the data helpers: import messages, invalidation with history,
 * queries that drop invalid cards and other files' cards, and inclusive date bounds under the org
 * check. Saved rows, the current user and org grants are static and shared by all tests. Each test
 * therefore uses its own file boIds and sets the user it asserts on.
 */
package kd.wtc.wtpd.business.sign;

import static kd.wtc.wtpd.example.SignCardExample.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtpd.common.sign.constants.SignCardKDString;

class SignCardServiceTest {

    private static final String SIGN_TIME = "2026-12-01T09:00";

    private final SignCardService service = new SignCardService();

    @Test
    void importSavesGoodCardsAndReportsTheRest() {
        DynamicObject file = attFile(1L);
        // The null element is reported under key 0 with the sign-point message, as is card 3,
        // which has no time; card 2 lacks a person, so only card 1 is saved.
        assertEquals(Map.of(2L, "attPersonId is not set", 0L, "signPoint is not set", 3L, "signPoint is not set"),
                service.batchImportSignCards(Arrays.asList(card(1L, 5L, file, 9L, SIGN_TIME),
                        card(2L, null, file, 9L, SIGN_TIME), null, card(3L, 5L, file, 9L, null))));
        List<DynamicObject> rows = service.querySignCards(Set.of(1L), null);
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        // timeDiff 8 from card() puts the UTC point 8 hours before the local one, so 09:00 becomes
        // 01:00; status "1" marks a valid card.
        assertEquals(List.of(5L, 9L, "1", date(SIGN_TIME), date("2026-12-01T01:00")), List.of(row.get("attperson"),
                row.get("org"), row.get("status"), row.get("signpoint"), row.get("signpointutc")));
        // An empty batch gives an empty map.
        assertEquals(Map.of(), service.batchImportSignCards(List.of()));
    }

    @Test
    void invalidateMarksEveryCardOfTheFilesAndWritesHistory() {
        RequestContext.get().setCurrUserId(42L);
        service.batchImportSignCards(List.of(card(1L, 5L, attFile(2L), 9L, SIGN_TIME),
                card(2L, 5L, attFile(3L), 9L, SIGN_TIME)));
        // An empty set must pass without throwing.
        service.invalidSignCards(Set.of());
        service.invalidSignCards(Set.of(2L));
        String remark = SignCardKDString.attFileInvalid();
        DynamicObject card = find("wtpd_signcard", "attfile.boid", 2L);
        assertEquals(List.of("0", remark, "0"), List.of(card.get("status"), card.get("remark"), card.get("modifytype")));
        // History links back by signcardid and records user 42 as creator, with type "2".
        DynamicObject history = find("wtpd_signnotehis", "signcardid", card.get("id"));
        assertEquals(List.of(42L, "2", remark), List.of(history.get("creator"), history.get("type"), history.get("remark")));
        // A file that was not passed in keeps its card valid.
        assertEquals("1", find("wtpd_signcard", "attfile.boid", 3L).get("status"));
    }

    @Test
    void queryLeavesOutInvalidAndOtherFilesCards() {
        DynamicObject file = attFile(4L);
        service.batchImportSignCards(List.of(card(1L, 5L, file, 9L, SIGN_TIME),
                card(2L, 6L, attFile(5L), 9L, SIGN_TIME), card(3L, 7L, attFile(6L), 9L, SIGN_TIME)));
        service.invalidSignCards(Set.of(6L));
        // File 5 was not asked for and file 6's card is invalid; only the named field comes back.
        assertEquals("[wtpd_signcard{attperson=5}]", service.querySignCards(Set.of(4L, 6L), "attperson").toString());
        // An empty field list returns all fields; attfile holds the file's id.
        assertEquals(file.get("id"), service.querySignCards(Set.of(4L, 6L), "").get(0).get("attfile"));
    }

    @Test
    void getKeepsInclusiveDateBoundsAndGrantedOrgs() {
        RequestContext.get().setCurrUserId(43L);
        WTCDataPermissionServiceImpl.getInstance().grantOrgs(43L, Set.of(9L));
        DynamicObject file = attFile(7L);
        Date day2 = date("2026-12-02T09:00");
        service.batchImportSignCards(List.of(card(1L, 5L, file, 9L, SIGN_TIME),
                card(2L, 5L, file, 8L, "2026-12-02T09:00"), card(3L, 5L, file, 9L, "2026-12-03T09:00")));
        // From 12-02 09:00 with no end gives the 12-02 and 12-03 cards, so the lower bound is
        // inclusive.
        assertEquals(2, service.getSignCards(Set.of(7L), day2, null, false, "id").size());
        // A null start up to 12-02 09:00 gives the 12-01 and 12-02 cards, so the upper bound is
        // inclusive too.
        assertEquals(2, service.getSignCards(Set.of(7L), null, day2, false, "id").size());
        // The check drops the org 8 card, as user 43 holds only org 9.
        assertEquals("[wtpd_signcard{org=9}, wtpd_signcard{org=9}]", service.getSignCards(Set.of(7L), null, null, true, "org").toString());
    }

    private static DynamicObject find(String entityName, String property, Object value) {
        DynamicObject[] rows = new HRBaseServiceHelper(entityName).loadDynamicObjectArray(
                new QFilter[]{new QFilter(property, "in", Set.of(value))});
        assertEquals(1, rows.length);
        return rows[0];
    }
}
