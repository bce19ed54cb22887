// Stand-in for the base module's sign card DTO.
package kd.wtc.wtbs.common.model.sign;

import java.util.Date;

import lombok.Data;

@Data
public class SignCardDTO {

    private Long id;
    private Long attPersonId;
    private Long attFileBoId;
    private Long attFileId;
    private Long orgId;
    private Long deviceId;
    private Long timeZoneId;
    private String attCard;
    private String source;
    private String accessTag;
    private String presetBiz1;
    private String presetBiz2;
    private Date signDateTime;
    private int timeDiff;
}
