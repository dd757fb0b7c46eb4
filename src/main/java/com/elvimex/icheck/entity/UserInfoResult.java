/*
 * Holds the member profile reply. Only the nested content bean carries data: the nickname, sex
 * code, phone, birthday, avatar link, registration time and the invitation code the member came
 * from.
 */
package com.elvimex.icheck.entity;

import java.util.Date;

/**
 * Reply of VIP_INFO as UserBasicInfo reads it with Gson.
 */
public class UserInfoResult {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String nickName;
        /** 1 male, 2 female */
        private int sex;
        private String phone;
        /**
         * The birthday is kept as the raw string from the reply and is not parsed. regTime, below,
         * is turned into a Date when the reply is read.
         */
        private String birthday;
        private String headUrl;
        private Date regTime;
        private String fromInvitationCode;

        public String getNickName() {
            return nickName;
        }

        public int getSex() {
            return sex;
        }

        public String getPhone() {
            return phone;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public Date getRegTime() {
            return regTime;
        }

        public String getFromInvitationCode() {
            return fromInvitationCode;
        }
    }
}
