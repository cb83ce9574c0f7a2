/*
 * STAND-IN for the Dorratia SDK's order (a billing service that is not rebuilt): it keeps the
 * values the project sets, in order, so that the stand-in SDK can log what reached it.
 */
package com.dorratia.cdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayOrder {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setGameId(String gameId) { values.put("gameId", gameId); }
    public void setSnKey(String snKey) { values.put("snKey", snKey); }
    public void setOpenId(String openId) { values.put("openId", openId); }
    public void setAreaId(String areaId) { values.put("areaId", areaId); }
    public void setAreaName(String areaName) { values.put("areaName", areaName); }
    public void setRoleLevel(int roleLevel) { values.put("roleLevel", roleLevel); }
    public void setRoleName(String roleName) { values.put("roleName", roleName); }
    public void setRoleId(String roleId) { values.put("roleId", roleId); }
    public void setProductId(String productId) { values.put("productId", productId); }
    public void setProductName(String productName) { values.put("productName", productName); }
    public void setProductDescribe(String productDescribe) { values.put("productDescribe", productDescribe); }
    public void setVipGrade(int vipGrade) { values.put("vipGrade", vipGrade); }
    public void setAmount(int amount) { values.put("amount", amount); }
    public void setExtension(String extension) { values.put("extension", extension); }
    public void setCallbackUrl(String callbackUrl) { values.put("callbackUrl", callbackUrl); }
    public void setTimestamp(int timestamp) { values.put("timestamp", timestamp); }
    public void setGameOrderNo(String gameOrderNo) { values.put("gameOrderNo", gameOrderNo); }
    public void setSign(String sign) { values.put("sign", sign); }

    @Override
    public String toString() {
        return "PayOrder" + values;
    }
}
