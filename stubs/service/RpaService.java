// Stand-in of the RPA server: processes, their parameters and robots from its tables, and tenant initialisation with its fixed key pair.
package service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class RpaService {
    /** The private half of the server's fixed key pair; the public half is record 01's isrpapublickey. */
    private static final String PRIVATE_KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCpBSJmKWYz01DpNnJvBWw6wTzFN+qZhzmznLKKb+PZ1RA7EgQ5gA7QVdXymkI4mMykL5D/FxoOPk0Phdb/YkFwvVkBpHpnX2T8Ka88PgqVBOXeQ0k3lEhRpdztLODEOGTD7Jh9SxQz0skOjNgrohIGCwsAcG6d2tXozK1G+Ax6SYDBVTqPISBs0rbndxAEZJtyT2sKswbxXiyFLzsvfcU4uih7teK+z6YmNvz8X67zDTtEiTNK06kQwZJYOQ5AdFGSBoAVMnrOEdJ0yiutCn4ljT6c4tQPIDXNVLZwgsCmNKDAUyayl5ZLUMzI8yPDSCWeCAju9f5IYwuinZjVBSOtAgMBAAECggEAAJvWy91fmJV6X8Tdhls8E+lOcYCAxz0siO++Zfs35SSmZk1UAc3Mn9wE98J+wr8vt7WdJe6vHj92Rj9/pJ31uj8acV8BetqmAqI6YSxItxQG5fiMM0ojLmKFiFLjCrkJboDZBsB/aD97EBVx6RS91ucuCsRFUe52q5U6SwM8CaN/jCOUwKgH0E4jUfBffCbtFjNejVxNht2M7r4hUiOWn45lCutYCxwdhbzM2bc5EvCUojj0zpU6c/wvhMtaAFJbQekhS9NPLzVsmLEdiKrC/D+o/TkyJP8/zuFrNDsPtzpenbYVYqPOMx7FNimx2rG4a/0XxFfhhSI6xodH669GGQKBgQDnTnyiod2zQe5akXIC4Q6D9h6DRASJXNFRcrGWDMd6j63m07DI8+EHg68R3J8y3lRCndNfp6pSKW/3N5id1KcHMMkT9Ox0XiFSOq3paWS7jQrCdRgqINdpe/unUYY3AKS5phMxf6c7n0za0Vd6obwQ69xowwi5lvgAQY5CbcAuFQKBgQC7EGHk6nzP+D23MvKCvkhndnHgUfLP0x08eqtbLcyDCycmL/hpbg7pzPqAYIg3LWZktSPgx+YDvuk6DVhaDoMu4/AQxXDlx+n5/HXGqP2Z/74I+bYHb7vfkhq0bSTeCwTgaFYHkMZuEy5wnqWeAZmZAAsY0CKPaYX4u6jjGxidOQKBgEkmgzgTpL9qHG08Dihm8GY/UcsFmcGvPutZMFxZ0kQqaD7Vt9T1e7caqCUn9pjpwxAGRbC8n5q4TBaM2JEhjWkyvoS3MohitHsC37kvgZHmuv5gdbHtDPLpKN7zY1TFuVKU+QDwc/zhFjcleVrpB0b6sIvZEktPOUMreEf92Yc5AoGAETqNCZxfKnhelsTmeQw1dvH9wv9JMcLr6moR5i/tqhQY4veAFZXBYd8zIyfA4/QWfigAye8fTDEFIgegn4q+ok70CVdl8oPbFN8fqdBeqxRW2FTHYx/zWcAHHZ7/ykORi2mQotm+rNyvZkf2UPssvl62pu5kgHjjkekWwPP57GECgYAA/xuXcBBKLFqoim2mETpPu8PRsTxnbRBRwuaS9N0GNfVoQPwPfCSKoyH7x0Q+9wZdXjZuERgQju56pGph4DEMjcPnfxo9SJrQDkglDIEoR3lJp7n/r4o07uNw7g1i2j6xjjp8v86JKA4oShop8gop1M3fL1n3qs7PYfomvRk2SQ==";

    private static Map<String, Object> pick(DynamicObject row, String... keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, row.get(key));
        }
        return map;
    }

    public List<Map<String, Object>> getProcessList(String userId, Object filter) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : DB.query("rpa_process", new QFilter("userId", "=", userId))) {
            list.add(pick(row, "id", "procCode", "procName", "workStatus", "procVer", "curOrgName", "procDesc", "createTime", "developerUser"));
        }
        return list;
    }

    public List<Map<String, Object>> getProcessParms(String procCode, String procVer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : DB.query("rpa_processparm", new QFilter("procCode", "=", procCode), new QFilter("procVer", "=", procVer))) {
            list.add(pick(row, "Name", "Type", "Desc", "Help", "IsEmpty", "Value", "FileExtName", "ItemPos", "ChildNode"));
        }
        return list;
    }

    public List<Map<String, Object>> getRobotList(String procid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (DynamicObject row : DB.query("rpa_robot")) {
            if (Arrays.asList(String.valueOf(row.get("procIds")).split(",")).contains(procid)) {
                list.add(pick(row, "id", "agentAlias", "agentName", "curOrgName", "dataStatus", "licStatus", "agentOs", "agentNo"));
            }
        }
        return list;
    }

    public String passwordEncrypt(String text) throws Exception {
        RSAPrivateCrtKey key = privateKey();
        Key publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, publicKey, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Registers the tenant whose request is encrypted with the server's public key; answers its appId and appSecret encrypted with the caller's publicKey. */
    public Map<String, Object> init(Map<String, Object> params) {
        Map<String, Object> answer = new HashMap<>();
        try {
            byte[] request = rsa(Cipher.DECRYPT_MODE, privateKey(), Base64.getDecoder().decode(String.valueOf(params.get("encryptRes"))));
            JSONObject tenant = JSON.parseObject(new String(request, StandardCharsets.UTF_8));
            Key callerKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(tenant.getString("publicKey"))));
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("rpa_tenant"));
            row.getValues().putAll(tenant);
            row.set("id", DB.genLongId("rpa_tenant"));
            row.set("rpaAppId", "rpa" + row.getPkValue());
            row.set("rpaAppSecret", UUID.randomUUID().toString().replace("-", ""));
            DB.save(row);
            JSONObject result = new JSONObject();
            result.put("appId", row.get("rpaAppId"));
            result.put("appSecret", row.get("rpaAppSecret"));
            answer.put("code", 0);
            answer.put("msg", "success");
            answer.put("result", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, callerKey, result.toJSONString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            answer.put("code", 1);
            answer.put("msg", "无法读取初始化请求：" + e.getMessage());
        }
        return answer;
    }

    private static RSAPrivateCrtKey privateKey() throws Exception {
        return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    /** RSA/ECB/PKCS1Padding in blocks: key bytes - 11 to encrypt, key bytes to decrypt. */
    private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        int block = 256 - (mode == Cipher.ENCRYPT_MODE ? 11 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
