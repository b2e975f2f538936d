/*
 * Response listing home members, each of which can turn its permissions code into a role label.
 */
package com.ds.dsll.module.http.bean.response;

import java.util.List;

public class FamilyMemberBean extends BaseResponse{

    public List<Member> data;

    /**
     * Member is an inner, non-static class, so each instance needs an enclosing FamilyMemberBean.
     */
    public class Member{
        public String permissions;
        public int homeId;
        public String userId;
        public String nickName;
        public String mobile;
        public String pic;

        /**
         * Calls equals on the literal, so a null permissions gives 普通成员 without an exception; "1"
         * gives 拥有者, "2" gives 管理员, and anything else gives 普通成员.
         */
        public String getHomeTag(){
            if ("1".equals(permissions)) {
                return "拥有者";
            } else if ("2".equals(permissions)) {
                return "管理员";
            } else {
                return "普通成员";
            }
        }
    }
}
