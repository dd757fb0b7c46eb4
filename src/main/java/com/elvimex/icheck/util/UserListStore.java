/*
 * Converts the locally saved account list to and from the JSON array kept in prefs, and edits it
 * in memory. parseUserList and serializeUsers are the two directions. markCurrentUser changes the
 * given list in place, while removeByAccount builds a new one.
 */
package com.elvimex.icheck.util;

import com.elvimex.icheck.entity.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的账号列表，在 prefs 中存为 JSON 数组（PrefKeys.userJsonKey）
 */
public class UserListStore {

    /**
     * JSON 转成账号列表；空串或格式不对时为空列表
     */
    public static List<User> parseUserList(String json) {
        // Stays null on null or empty input, on a parse error, and when Gson returns null for the
        // JSON literal null. The check below turns all of these cases into an empty list, so
        // callers never get null.
        List<User> users = null;
        if (json != null && !json.isEmpty()) {
            try {
                users = new Gson().fromJson(json, new TypeToken<ArrayList<User>>() {
                }.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        if (users == null) {
            users = new ArrayList<User>();
        }
        return users;
    }

    public static String serializeUsers(List<User> users) {
        return new Gson().toJson(users);
    }

    /**
     * 设置当前用户：账号相同的为当前，其余不是
     */
    public static List<User> markCurrentUser(List<User> users, String account) {
        // Exactly the accounts equal to the given one are marked. A null account clears the mark
        // on every user, and if two entries share the account, both are marked.
        for (User user : users) {
            user.setIscur(account != null && account.equals(user.getAccount()));
        }
        return users;
    }

    public static List<User> removeByAccount(List<User> users, String account) {
        // Returns a new list and leaves the input list unchanged. Every entry whose account
        // matches is dropped, including duplicates. A null account keeps all entries.
        List<User> result = new ArrayList<User>();
        for (User user : users) {
            if (account == null || !account.equals(user.getAccount())) {
                result.add(user);
            }
        }
        return result;
    }
}
