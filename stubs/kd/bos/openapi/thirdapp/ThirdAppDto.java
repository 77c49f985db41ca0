// Stand-in of the kd.bos platform: a third-party app of the open API.
package kd.bos.openapi.thirdapp;

import java.sql.Timestamp;

public class ThirdAppDto {
    private String number;
    private String name;
    private String status;
    private String accessToken;
    private String digestSignKey;
    private Long digestSignType;
    private Long creator;
    private Long modifier;
    private Timestamp createTime;
    private Timestamp modifytime;
    private boolean enable;
    private boolean hasRight;
    private boolean basicAuthEnable;
    private boolean signAuthEnable;
    private boolean jwtAuthEnable;
    private boolean digestAuthEnable;
    private boolean allowip;
    private boolean allowallapi;
    private int sense;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setDigestSignKey(String digestSignKey) {
        this.digestSignKey = digestSignKey;
    }

    public void setDigestSignType(Long digestSignType) {
        this.digestSignType = digestSignType;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public void setModifytime(Timestamp modifytime) {
        this.modifytime = modifytime;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setBasicAuthEnable(boolean basicAuthEnable) {
        this.basicAuthEnable = basicAuthEnable;
    }

    public void setSignAuthEnable(boolean signAuthEnable) {
        this.signAuthEnable = signAuthEnable;
    }

    public void setJwtAuthEnable(boolean jwtAuthEnable) {
        this.jwtAuthEnable = jwtAuthEnable;
    }

    public void setDigestAuthEnable(boolean digestAuthEnable) {
        this.digestAuthEnable = digestAuthEnable;
    }

    public void setAllowip(boolean allowip) {
        this.allowip = allowip;
    }

    public void setAllowallapi(boolean allowallapi) {
        this.allowallapi = allowallapi;
    }

    public int getSense() {
        return sense;
    }

    public void setSense(int sense) {
        this.sense = sense;
    }
}
