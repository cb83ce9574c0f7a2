/*
 * STAND-IN for the Dorratia SDK's role report (a service that is not rebuilt): it keeps the
 * values the project sets, in order, so that the stand-in SDK can log what reached it.
 */
package com.dorratia.cdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class RoleInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setOpenId(String openId) { values.put("openId", openId); }
    public void setSnOpenId(String snOpenId) { values.put("snOpenId", snOpenId); }
    public void setAreaId(String areaId) { values.put("areaId", areaId); }
    public void setAreaName(String areaName) { values.put("areaName", areaName); }
    public void setRoleName(String roleName) { values.put("roleName", roleName); }
    public void setCreateTime(String createTime) { values.put("createTime", createTime); }
    public void setFamilyID(String familyID) { values.put("familyID", familyID); }
    public void setFamilyName(String familyName) { values.put("familyName", familyName); }
    public void setRoleId(String roleId) { values.put("roleId", roleId); }
    public void setRoleLevel(int roleLevel) { values.put("roleLevel", roleLevel); }
    public void setVipGrade(int vipGrade) { values.put("vipGrade", vipGrade); }
    public void setMoneyNum(String moneyNum) { values.put("moneyNum", moneyNum); }
    public void setRoleTurnup(int roleTurnup) { values.put("roleTurnup", roleTurnup); }

    @Override
    public String toString() {
        return "RoleInfo" + values;
    }
}
