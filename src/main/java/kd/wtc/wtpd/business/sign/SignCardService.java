/*
 * Creates, invalidates and reads punch-card records of the "wtpd_signcard" entity through
 * HRBaseServiceHelper. batchImportSignCards maps incoming DTOs to new records and returns error
 * text for the entries it rejects. invalidSignCards sets the cards of the given archive business
 * ids to status "0" and writes one history note per card to "wtpd_signnotehis". Both query methods
 * filter on those same archive ids and leave out status "0" rows, so invalidated cards drop out of
 * their results. getSignCards also adds an optional data-permission rule and inclusive date
 * bounds; apart from the logger, nothing is kept between calls.
 */
package kd.wtc.wtpd.business.sign;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.common.model.sign.SignCardDTO;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtpd.common.sign.constants.SignCardConstants;
import kd.wtc.wtpd.common.sign.constants.SignCardKDString;

/**
 * @Description 刷卡
 */
public class SignCardService implements SignCardConstants {

    private static final Log LOG = LogFactory.getLog(SignCardService.class);

    /**
     * 打卡记录保存
     *
     * @param signCards 打卡记录
     * @return 错误信息
     */
    public Map<Long, String> batchImportSignCards(List<SignCardDTO> signCards) {
        // Holds only rejected entries, keyed by DTO id, so two rejected DTOs that share an id keep
        // only the last message; it comes back empty when the input is empty or every entry was
        // accepted.
        Map<Long, String> message = new HashMap<>(16);
        if (CollectionUtils.isEmpty(signCards)) {
            return message;
        }
        LOG.info("batchImportSignCards, requestSize:{}", signCards.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtpd_signcard");
        // Sized for the case where every entry is accepted; num counts the filled slots, so
        // result[0..num) holds the accepted records in input order.
        DynamicObject[] result = new DynamicObject[signCards.size()];
        int num = 0;
        for (SignCardDTO signCard : signCards) {
            if (null != signCard && null != signCard.getSignDateTime()) {
                DynamicObject data = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtpd_signcard"));
                // An entry that has a sign time but no person is rejected and never placed in
                // result.
                if (null == signCard.getAttPersonId()) {
                    LOG.info("batchImportSignCards, attPersonId is not set");
                    message.put(signCard.getId(), "attPersonId is not set");
                    continue;
                }
                data.set("attperson", signCard.getAttPersonId());
                data.set("attfilebo", signCard.getAttFileBoId());
                data.set("attfile", signCard.getAttFileId());
                data.set("org", signCard.getOrgId());
                data.set("attcard", signCard.getAttCard());
                data.set("signpoint", signCard.getSignDateTime());
                data.set("source", signCard.getSource());
                data.set("device", signCard.getDeviceId());
                // New cards start at status "1"; invalidSignCards later sets status "0", which the
                // queries exclude.
                data.set("status", "1");
                data.set("accesstag", signCard.getAccessTag());
                data.set("timezone", signCard.getTimeZoneId());
                //设置地点utc时间
                LocalDateTime signPoint = signCard.getSignDateTime().toInstant().atZone(KDDateUtils.getSysTimeZone().toZoneId()).toLocalDateTime();
                LocalDateTime signPointUtc = signPoint.minusHours(signCard.getTimeDiff());
                data.set("signpointutc", Date.from(signPointUtc.atZone(KDDateUtils.getSysTimeZone().toZoneId()).toInstant()));

                data.set("presetbiz1", signCard.getPresetBiz1());
                data.set("presetbiz2", signCard.getPresetBiz2());
                result[num] = data;
                num++;
            } else {
                LOG.info("batchImportSignCards, signPoint is not set");
                // A null entry has no id, so it is reported under key 0, and several null entries
                // collapse into one message.
                message.put((null == signCard) ? Long.valueOf(0L) : signCard.getId(), "signPoint is not set");
            }
        }
        // 只保存已填充的记录，跳过的记录不留空位
        helper.save(Arrays.copyOf(result, num));
        return message;
    }

    public void invalidSignCards(Set<Long> attFileBoIds) {
        if (HRCollUtil.isEmpty(attFileBoIds)) {
            LOG.info("invalidSignCards, request is empty");
            return;
        }
        LOG.info("invalidSignCards, requestSize:{}", attFileBoIds.size());
        HRBaseServiceHelper signCardServiceHelper = new HRBaseServiceHelper("wtpd_signcard");
        // Every matching card is updated whatever its current status, including cards that are
        // already "0".
        DynamicObject[] data = signCardServiceHelper.query("id,status,source,remark,modifytype", new QFilter[]{new QFilter("attfile.boid", "in", attFileBoIds)});
        HRBaseServiceHelper noteHisHelper = new HRBaseServiceHelper("wtpd_signnotehis");
        // The user and the time are read once, so every history row from this call has the same
        // creator and createtime.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        DynamicObject[] noteHisDys = new DynamicObject[data.length];
        String note = SignCardKDString.attFileInvalid();
        // data and noteHisDys share index i, so history row i points to card i through its id.
        for (int i = 0; i < data.length; i++) {
            DynamicObject row = data[i];
            row.set("status", "0");
            row.set("remark", note);
            row.set("modifytype", "0");
            DynamicObject noteHisDy = noteHisHelper.generateEmptyDynamicObject();
            noteHisDy.set("creator", currUserId);
            noteHisDy.set("createtime", now);
            noteHisDy.set("signcardid", row.getLong("id"));
            noteHisDy.set("remark", note);
            noteHisDy.set("type", "2");
            noteHisDys[i] = noteHisDy;
        }
        // Cards are saved before their history rows; when nothing matches, both saves receive
        // empty arrays.
        signCardServiceHelper.save(data);
        noteHisHelper.save(noteHisDys);
    }

    /**
     *  查询刷卡记录
     *
     * @param attFileBoIds 档案boId
     * @param selectProperties 需要查询的字段
     * @return 刷卡记录
     */
    public List<DynamicObject> querySignCards(Set<Long> attFileBoIds, String selectProperties) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtpd_signcard");
        QFilter qFilter = new QFilter("attfile.boid", "in", attFileBoIds);
        QFilter statusQFilter = new QFilter("status", "!=", "0");
        QFilter[] filters = new QFilter[]{ qFilter, statusQFilter};
        // With no field list the full objects are loaded; otherwise only the named fields are
        // queried, so callers must name every field they later read.
        if (WTCStringUtils.isEmpty(selectProperties)) {
            DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(filters);
            return Arrays.stream(dynamicObjects).collect(Collectors.toList());
        } else {
            DynamicObject[] data = hrBaseServiceHelper.query(selectProperties, filters);
            return Arrays.stream(data).collect(Collectors.toList());
        }
    }

    /**
     * 查询刷卡记录
     *
     * @param attFileBoIds 档案boId
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @param checkAuth 是否需要校验数据权限
     * @param selectProperties 需要查询的字段
     * @return 刷卡记录
     */
    public List<DynamicObject> getSignCards(Set<Long> attFileBoIds, Date startDate, Date endDate, boolean checkAuth,
                                            String selectProperties){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtpd_signcard");
        QFilter qFilter = new QFilter("attfile.boid", "in", attFileBoIds);
        QFilter statusQFilter = new QFilter("status", "!=", "0");
        if(checkAuth){
            // Builds the current user's data-permission rule on the card's "org" field; a null
            // rule adds no restriction.
            QFilter authFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(RequestContext.get().getCurrUserId(), "wtpm", "wtpd_signcard", "org", "47150e89000000ac", new HashMap<>(0));
            if(null != authFilter){
                qFilter = qFilter.and(authFilter);
            }
        }
        // Each date bound is optional and inclusive, so a null start and a null end return cards
        // of any date.
        if(null != startDate){
            qFilter = qFilter.and(new QFilter("signpoint", ">=", startDate));
        }
        if(null != endDate){
            qFilter = qFilter.and(new QFilter("signpoint", "<=", endDate));
        }
        // The status filter stays a separate array element, which gives the same exclusion of
        // status "0" as querySignCards.
        QFilter[] filters = new QFilter[]{ qFilter, statusQFilter};
        if (WTCStringUtils.isEmpty(selectProperties)) {
            DynamicObject[] dynamicObjects = hrBaseServiceHelper.loadDynamicObjectArray(filters);
            return Arrays.stream(dynamicObjects).collect(Collectors.toList());
        } else {
            DynamicObject[] data = hrBaseServiceHelper.query(selectProperties, filters);
            return Arrays.stream(data).collect(Collectors.toList());
        }
    }
}
