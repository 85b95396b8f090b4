/*
 * Part of the server stand-in: the accounts it keeps in memory, shared by the channel server's
 * login routes and the aggregation server's token check.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Users {

    public static class User {
        public String uid;
        public String userName;
        public String password;
        public String token;
        public String mobile = "";
        public long createdTime;
        public long activeTime;
        /** 0 not verified, 1 adult, 2 minor. */
        public int realNameStatus;
    }

    private static final AtomicLong nextUid = new AtomicLong(100001);
    private static final Map<String, User> byName = new ConcurrentHashMap<>();
    private static final Map<String, User> byToken = new ConcurrentHashMap<>();

    /** A new account, or null when the name is taken. */
    public static synchronized User create(String userName, String password) {
        if (byName.containsKey(userName)) {
            return null;
        }
        User user = new User();
        user.uid = String.valueOf(nextUid.getAndIncrement());
        user.userName = userName;
        user.password = password;
        user.createdTime = System.currentTimeMillis() / 1000;
        user.activeTime = user.createdTime;
        byName.put(userName, user);
        return user;
    }

    public static User byName(String userName) {
        return userName == null ? null : byName.get(userName);
    }

    public static User byUid(String uid) {
        for (User user : byName.values()) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    public static User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public static List<User> byMobile(String mobile) {
        List<User> users = new ArrayList<>();
        for (User user : byName.values()) {
            if (!mobile.isEmpty() && mobile.equals(user.mobile)) {
                users.add(user);
            }
        }
        return users;
    }

    /** Logs the user in: a new token replaces the old one, and the active time moves on. */
    public static synchronized String issueToken(User user) {
        if (user.token != null) {
            byToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.activeTime = System.currentTimeMillis() / 1000;
        byToken.put(user.token, user);
        return user.token;
    }
}
