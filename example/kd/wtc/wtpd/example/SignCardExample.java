/*
 * Scripts a session on SignCardService: as user 7 with org 100 granted, it saves two attendance
 * files, imports five cards and prints the rejection messages, then queries by file boId, reads a
 * date range with and without the permission check, invalidates file 500 and prints the result and
 * the history rows. Files are saved before the cards because card() copies each file's generated
 * id.
 */
package kd.wtc.wtpd.example;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtpd.business.sign.SignCardService;

/** Does the host's part on the stand-ins in stubs/, then runs the four jobs of SignCardService. */
public class SignCardExample {

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(7L);
        WTCDataPermissionServiceImpl.getInstance().grantOrgs(7L, Set.of(100L));
        DynamicObject fileA = attFile(500L);
        DynamicObject fileB = attFile(600L);
        SignCardService service = new SignCardService();
        // 904 lacks a person and 905 a sign time, so both come back as messages; 902 uses org 200,
        // which user 7 is not granted.
        System.out.println("import messages: " + service.batchImportSignCards(List.of(
                card(901L, 11L, fileA, 100L, "2026-12-01T09:00"),
                card(902L, 11L, fileA, 200L, "2026-12-02T09:00"),
                card(903L, 12L, fileB, 100L, "2026-12-03T18:00"),
                card(904L, null, fileB, 100L, "2026-12-04T09:00"),
                card(905L, 12L, fileB, 200L, null))));
        Set<Long> boIds = Set.of(500L, 600L);
        print("query", service.querySignCards(boIds, "id,attperson,org,signpoint"));
        print("query all fields", service.querySignCards(boIds, null));
        // Both bounds are inclusive, so 903 at exactly 18:00 joins 902; with the check on, 902 is
        // dropped because its org 200 is not granted.
        for (boolean checkAuth : new boolean[]{true, false}) {
            print("get 12-02 to 12-03 18:00, checkAuth " + checkAuth, service.getSignCards(boIds, date("2026-12-02T00:00"),
                    date("2026-12-03T18:00"), checkAuth, "id,org,signpoint"));
        }
        service.invalidSignCards(Set.of(500L));
        // Only 903 is left: 901 and 902 were on file 500, and the rejected cards were never saved.
        print("query after invalidating 500", service.querySignCards(boIds, "id,attperson"));
        print("wtpd_signnotehis", List.of(new HRBaseServiceHelper("wtpd_signnotehis").loadDynamicObjectArray(new QFilter[0])));
    }

    public static DynamicObject attFile(long boId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfile");
        DynamicObject file = helper.generateEmptyDynamicObject();
        file.set("boid", boId);
        helper.save(new DynamicObject[]{file});
        return file;
    }

    public static SignCardDTO card(Long id, Long attPersonId, DynamicObject file, Long orgId, String signTime) {
        SignCardDTO card = new SignCardDTO();
        card.setId(id);
        card.setAttPersonId(attPersonId);
        card.setAttFileId(file.getLong("id"));
        card.setAttFileBoId(file.getLong("boid"));
        card.setOrgId(orgId);
        // A null sign time stays null so that import rejects the card; every card gets timeDiff 8.
        card.setSignDateTime(null == signTime ? null : date(signTime));
        card.setTimeDiff(8);
        return card;
    }

    public static Date date(String text) {
        return Date.from(LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant());
    }

    private static void print(String title, List<DynamicObject> rows) {
        System.out.println(title + ":");
        rows.forEach(row -> System.out.println("  " + row));
    }
}
