/*
 * Keeps the app's accounts in step between a remote user service and a local SQLite table. Each
 * remote call serializes a User or AuthInfo to JSON, posts it as one "json" form field and parses
 * the reply. On a SUCCESS code the login-style methods share one order: findUser looks for an
 * existing row, insertUser or saveUser writes it with isAutoLogon set to 1, clearAutoLogonExcept
 * zeroes that flag on every other row, and saveSession stores the server uuid and local id in
 * shared preferences. getSavedUser reads back the flagged row, isLoggedIn checks the uuid, and
 * logout clears both.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.braberel.mobile.App;
import com.braberel.mobile.thousandsunny.BaseEntity;
import com.braberel.mobile.thousandsunny.ResultCode;
import com.braberel.mobile.thousandsunny.beans.user.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class UserManager extends BaseDao implements UserService,RowMapper<UserAccount> {
    /**
     * Table name used both by the dao calls and by the hand-built UPDATE statements; the columns
     * named directly in this class are _id, isAutoLogon, email, uniqueness and AccountType.
     */
    private static final String USER_TABLE = "m_user";
    private Context context;
    /**
     * Every read and write of USER_TABLE in this class goes through this template.
     */
    private SqliteTemplate dao;

    @Inject
    public UserManager(Context cxt) {
        this.context = cxt;
        // The database handle for USER_TABLE is fetched once here at construction, not per call.
        dao = new SqliteTemplate(DbManager.getDatabase(cxt, USER_TABLE));
    }

    /**
     * Builds a UserAccount from the cursor's current row by handing a fresh instance to fillRow;
     * mapRow forwards here, so this is what queryOne produces for each row.
     */
    public UserAccount cursorToUser(Cursor c, int rowNum) {
        return fillRow(c, rowNum, new UserAccount());
    }

    /**
     * Sends a password login for brabeRel and a third-party login for every other type, then
     * mirrors a successful result into the local table. Returns the local account with the server
     * code on SUCCESS, and an account carrying only the code on any other parsed reply. It returns
     * null when the reply parses to null.
     */
    @Override
    public UserAccount login(String username, String password, LoginType accountType) throws Exception {
        LogUtils.write("param : ", username);
        // The password value is not passed to the log call; the mask is the same whatever its
        // length.
        LogUtils.write("password : ", "******");
        LogUtils.write("type : ", accountType);
        // user stays null unless a reply object is available below, which is how the null return
        // arises.
        UserAccount user = null;
        User remoteUser = null;
        String jsonReq = null;
        String jsonRes = null;
        List<NameValuePair> compactValuePairs = null;
        try {
            switch (accountType) {
                case brabeRel: {
                    remoteUser = new User();
                    if (username.indexOf("@") != -1) {
                        remoteUser.setEmail(Crypto.encrypt(AppConfig.DEFAULT_KEY, username));
                    } else {
                        remoteUser.setTel(Crypto.encrypt(AppConfig.DEFAULT_KEY, username));
                    }
                    remoteUser.setPassword(Crypto.encrypt(AppConfig.DEFAULT_KEY, password));
                    // The city id comes from preferences, with "101" as the fallback when none has
                    // been stored.
                    remoteUser.setCityId(App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
                    jsonReq = InstanceHolder.getInstance().toJson(remoteUser);
                    LogUtils.debug("请求服务端:" + jsonReq);
                    compactValuePairs = new ArrayList<NameValuePair>();
                    compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
                    // If the post returns null, remoteUser stays the request object built above,
                    // so the checks below run against that object's code rather than a server
                    // reply.
                    HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/login", compactValuePairs);
                    if (res != null) {
                        try {
                            jsonRes = res.getBody();
                            LogUtils.debug("返回：" + jsonRes);
                            remoteUser = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                        } catch (JsonException e) {
                            // Parse failures are rethrown unchecked, which skips the local update
                            // below but still runs the finally block.
                            throw new RuntimeException("Json转换Bean异常", e);
                        }
                    }
                }
                break;
                // Every type other than brabeRel goes to the third-party endpoint, with the
                // encrypted username as openid and the enum constant's name as pr.
                default: {
                    remoteUser = new User();
                    remoteUser.setOpenid(Crypto.encrypt(AppConfig.DEFAULT_KEY, username));
                    remoteUser.setPr(accountType.name());
                    remoteUser.setCityId(App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
                    jsonReq = InstanceHolder.getInstance().toJson(remoteUser);
                    LogUtils.debug("请求服务端:" + jsonReq);
                    compactValuePairs = new ArrayList<NameValuePair>();
                    compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
                    HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/third", compactValuePairs);
                    if (res != null) {
                        try {
                            jsonRes = res.getBody();
                            LogUtils.debug("返回：" + jsonRes);
                            remoteUser = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                        } catch (JsonException e) {
                            throw new RuntimeException("Json转换Bean异常", e);
                        }
                    }
                }
            }
            // 登陆成功
            if (remoteUser != null && ResultCode.SUCCESS.equals(remoteUser.getCode())) {
                // brabeRel accounts are matched on the email column and others on uniqueness, each
                // together with the account type. The raw username is used, so a phone-number
                // login only matches a row whose email column holds that number, as
                // registerByMobile writes it.
                user = findUser(username, accountType);
                if (user == null) {
                    user = new UserAccount();
                    // 网络的用户名如果不为空，则存
                    if (!TextUtils.isEmpty(remoteUser.getEmail())) {
                        user.setEmail(Crypto.decrypt(AppConfig.DEFAULT_KEY, remoteUser.getEmail()));
                    }
                    if (!TextUtils.isEmpty(remoteUser.getTel())) {
                        user.setMobile(Crypto.decrypt(AppConfig.DEFAULT_KEY, remoteUser.getTel()));
                    }
                    switch (accountType) {
                        case brabeRel: {
                            // The plain password is stored on the object here because insertUser
                            // encrypts any non-empty password before writing.
                            user.setPassword(password);
                        }
                        break;
                         default:
                            user.setUniqueness(username);
                    }
                    user.setAccountType(accountType.getType());
                    // insertUser flags the new row for auto logon and returns its id. -1 is
                    // treated as failure: no other rows are cleared and no session is saved, but
                    // the account is still returned with the server code.
                    int id = insertUser(user);
                    if (id != -1) {
                        // 清除其用户的自动登录状态
                        this.clearAutoLogonExcept(id);
                        // The id is only known after the insert, so clearing the other rows' flag
                        // and saving the session have to follow it.
                        this.saveSession(remoteUser.getUuid(), id);
                    }
                } else {
                    // login用户名按理是唯一的。
                    if (!TextUtils.isEmpty(remoteUser.getEmail())) {
                        user.setEmail(Crypto.decrypt(AppConfig.DEFAULT_KEY, remoteUser.getEmail()));
                    }
                    if (!TextUtils.isEmpty(remoteUser.getTel())) {
                        user.setMobile(Crypto.decrypt(AppConfig.DEFAULT_KEY, remoteUser.getTel()));
                    }
                    switch (accountType) {
                        case brabeRel: {
                            // Unlike the insert path, the password is encrypted here because
                            // saveUser writes the account as given.
                            user.setPassword(Crypto.encrypt(AppConfig.DEFAULT_KEY, password));
                        }
                        break;
                        default:
                            user.setUniqueness(username);
                    }
                    // 因此我们仍然根据AccountType去更新该类型的用户数据。
                    user.setAccountType(accountType.getType());
                    // saveUser sets isAutoLogon to 1 before updating. clearAutoLogonExcept
                    // excludes this row's id, so when both succeed this is the only flagged row.
                    this.saveUser(user);
                    // 1.设置为自动登录状态
                    // 2.清除其用户的自动登录状态
                    this.clearAutoLogonExcept(user.getUserId());
                    // 3.保存uuid到本地文件---SharedPreferences。
                    this.saveSession(remoteUser.getUuid(), user.getUserId());
                }
                // The server code is copied onto the local account so callers can read the outcome
                // from the returned object.
                user.setCode(remoteUser.getCode());
            }
            else if (remoteUser != null) {
                // A parsed reply without SUCCESS yields a fresh account holding only the code;
                // nothing is written locally.
                user = new UserAccount();
                user.setCode(remoteUser.getCode());
            }
            return user;
        } finally {
            // Every local, including the return value, is handed to Sink.release. finally runs
            // after the return value is computed, both on normal return and on exception.
            Sink.release(jsonRes, jsonReq, remoteUser, compactValuePairs, user);
        }
    }

    /**
     * A non-empty mobile takes precedence over email; when both are empty no User is built and
     * null is what gets serialized. Returns true only when the server answers SUCCESS, false when
     * the post returns null, and rethrows any other failure unchecked.
     */
    @Override
    public boolean isAccountFree(String email, String mobile) throws Exception {
        User user = null;
        String jsonReq = null;
        String jsonRes = null;
        List<NameValuePair> compactValuePairs = null;
        if (!TextUtils.isEmpty(mobile)) {
            user = new User();
            user.setTel(Crypto.encrypt(AppConfig.DEFAULT_KEY, mobile));
        } else if (!TextUtils.isEmpty(email)) {
            user = new User();
            user.setEmail(Crypto.encrypt(AppConfig.DEFAULT_KEY, email));
        }
        try {
            // This catch wraps every exception, including the RuntimeException thrown for a parse
            // failure, so callers see a RuntimeException whose cause chain holds the original.
            try {
                jsonReq = InstanceHolder.getInstance().toJson(user);
                LogUtils.write("请求的数据：", jsonReq);
                compactValuePairs = new ArrayList<NameValuePair>();
                compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
                HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/check", compactValuePairs);
                if (res != null) {
                    try {
                        jsonRes = res.getBody();
                        LogUtils.debug("服务器返回：" + jsonRes);
                        BaseEntity msg = InstanceHolder.getInstance().fromJson(jsonRes, BaseEntity.class);
                        // Only the code field is read, so parsing into BaseEntity is enough for
                        // this check.
                        return ResultCode.SUCCESS.equals(msg.getCode());
                    } catch (JsonException e) {
                        throw new RuntimeException("Json转换Bean异常", e);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return false;
        } finally {
            Sink.release(user, jsonReq, jsonRes, compactValuePairs);
        }
    }

    /**
     * Registers a phone account using the verification code vcode. On SUCCESS it mirrors the
     * account into the local table as the current auto-logon account and returns true. Any other
     * parsed code throws ServiceException with the message ErrorMessages gives for it. A null post
     * result or a reply that parses to null returns false.
     */
    @Override
    public boolean registerByMobile(String mobile, String password, String vcode)
            throws Exception {
        User user = new User();
        user.setTel(Crypto.encrypt(AppConfig.DEFAULT_KEY, mobile));
        user.setPassword(Crypto.encrypt(AppConfig.DEFAULT_KEY, password));
        user.setCityId(App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
        user.setMcode(vcode);
        String jsonReq = null;
        String jsonRes = null;
        UserAccount localUser = null;
        List<NameValuePair> compactValuePairs = null;
        try {
            jsonReq = InstanceHolder.getInstance().toJson(user);
            LogUtils.debug("[手机注册]请求： " + jsonReq);
            // The request object is dropped once serialized, so user can hold the parsed reply and
            // be released in finally.
            user = null;
            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/mobile_reg_v2",
                    compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);
                    user = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                    // 先判断该用户是否存在本地，而不是直接插入。
                    if (user != null && ResultCode.SUCCESS.equals(user.getCode())) {
                        localUser = this.findUser(mobile,
                                LoginType.brabeRel);
                        if (localUser != null) {
                            // 仅仅更新很有限的数据
                            localUser.setEmail(mobile);
                            localUser.setMobile(mobile);
                            // saveUser does not encrypt, so the password is encrypted here; the
                            // insert branch below passes it plain because insertUser encrypts it.
                            localUser.setPassword(Crypto.encrypt(AppConfig.DEFAULT_KEY,
                                    password));
                            this.saveUser(localUser);
                            // 切换账户
                            this.clearAutoLogonExcept(localUser.getUserId());
                            this.saveSession(user.getUuid(),
                                    localUser.getUserId());
                        } else {
                            localUser = new UserAccount();
                            localUser.setEmail(mobile);
                            localUser.setMobile(mobile);
                            localUser.setPassword(password);
                            localUser.setAccountType(LoginType.brabeRel
                                    .getType());
                            int id = insertUser(localUser);
                            if (id != -1) {
                                // 切换账户
                                this.clearAutoLogonExcept(id);
                                this.saveSession(user.getUuid(), id);
                                LogUtils.debug("保存注册成功后的用户入库...OK");
                            }
                        }
                        return true;
                    } else if (user != null) {
                        // ServiceException is not a JsonException, so it passes the catch below
                        // and reaches the caller carrying the server code.
                        throw new  ServiceException(user.getCode(), ErrorMessages.getMessage(user.getCode()));
                    }
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            return false;
        } finally {
            Sink.release(user, jsonReq, jsonRes, localUser, compactValuePairs);
        }
    }

    /**
     * Same flow as registerByMobile, against the old-mobile login endpoint and without a
     * verification code. On SUCCESS the phone account is updated or inserted and made the
     * auto-logon account. Any other parsed code becomes a ServiceException, and a missing or null
     * reply gives false.
     */
    @Override
    public boolean loginOldMobile(String mobile, String password)
            throws Exception {
        User user = new User();
        user.setTel(Crypto.encrypt(AppConfig.DEFAULT_KEY, mobile));
        user.setPassword(Crypto.encrypt(AppConfig.DEFAULT_KEY, password));
        user.setCityId(App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
        String jsonReq = null;
        String jsonRes = null;
        UserAccount localUser = null;
        List<NameValuePair> compactValuePairs = null;
        try {
            jsonReq = InstanceHolder.getInstance().toJson(user);
            LogUtils.debug("[老手机用户登陆]请求： " + jsonReq);
            // Cleared after serialization so the variable can hold the parsed reply for the checks
            // and for the release in finally.
            user = null;
            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post(
                    "https://mobile.example/thousandsunny/thousandsunny/user/old_mobile_login", compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);
                    user = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                    if (user != null && ResultCode.SUCCESS.equals(user.getCode())) {
                        // 先判断该用户是否存在本地，而不是直接插入。
                        localUser = this.findUser(mobile,
                                LoginType.brabeRel);
                        if (localUser != null) {
                            // 仅仅更新很有限的数据
                            localUser.setEmail(mobile);
                            localUser.setMobile(mobile);
                            localUser.setPassword(Crypto.encrypt(AppConfig.DEFAULT_KEY,
                                    password));
                            // The existing row keeps its stored account type; only email, mobile
                            // and the encrypted password are rewritten before it becomes the
                            // auto-logon row.
                            this.saveUser(localUser);
                            // 切换账户
                            this.clearAutoLogonExcept(localUser.getUserId());
                            this.saveSession(user.getUuid(),
                                    localUser.getUserId());
                        } else {
                            localUser = new UserAccount();
                            localUser.setEmail(mobile);
                            localUser.setMobile(mobile);
                            localUser.setPassword(password);
                            localUser.setAccountType(LoginType.brabeRel
                                    .getType());
                            int id = insertUser(localUser);
                            if (id != -1) {
                                // 切换账户
                                this.clearAutoLogonExcept(id);
                                this.saveSession(user.getUuid(), id);
                                LogUtils.debug("保存登陆成功后的用户入库...OK");
                            }
                        }
                        return true;
                    } else if (user != null) {
                        throw new  ServiceException(user.getCode(), ErrorMessages.getMessage(user.getCode()));
                    }
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            return false;
        } finally {
            Sink.release(user, jsonReq, jsonRes, localUser, compactValuePairs);
        }
    }

    /**
     * Signs in or registers a third-party account by sending openid, the encrypted nick and the
     * city. On SUCCESS the decrypted name, email and mobile are copied onto the local row found by
     * uniqueness and account type, or onto a new row. Returns that local account marked SUCCESS.
     * Other parsed codes throw ServiceException, and null is returned when no reply arrives or it
     * parses to null.
     */
    @Override
    public UserAccount loginWithProvider(String username, String nick,
                                LoginType accountType) throws Exception {
        User user = new User();
        user.setOpenid(Crypto.encrypt(AppConfig.DEFAULT_KEY, username));
        user.setName(Crypto.encrypt(AppConfig.DEFAULT_KEY, nick));
        user.setPr(accountType.name());
        user.setCityId(App.getPreferences().getString(PrefKeys.CITY_ID_KEY, "101"));
        String jsonReq = null;
        String jsonRes = null;
        UserAccount localUser = null;
        List<NameValuePair> compactValuePairs = null;
        String cleanName = null;
        String cleanMobile = null;
        String cleanEmail = null;
        try {
            jsonReq = InstanceHolder.getInstance().toJson(user);
            LogUtils.debug("[第三方快速登陆、注册]请求： " + jsonReq);
            user = null;
            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post(
                    "https://mobile.example/thousandsunny/thousandsunny/user/third_reg_v2", compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);
                    user = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                    if (user != null && ResultCode.SUCCESS.equals(user.getCode())) {
                        // Each server field is decrypted only when non-empty, so the clean values
                        // stay null for fields the server leaves out.
                        if (!TextUtils.isEmpty(user.getEmail())) {
                            cleanEmail = Crypto.decrypt(AppConfig.DEFAULT_KEY,
                                    user.getEmail());
                        }
                        if (!TextUtils.isEmpty(user.getTel())) {
                            cleanMobile = Crypto.decrypt(AppConfig.DEFAULT_KEY,
                                    user.getTel());
                        }
                        if (!TextUtils.isEmpty(user.getName())) {
                            cleanName = Crypto.decrypt(AppConfig.DEFAULT_KEY,
                                    user.getName());
                        }
                        // 先判断该用户是否存在本地，而不是直接插入。
                        localUser = this.findUser(username, accountType);
                        if (localUser != null) {
                            // 仅仅更新很有限的数据
                            if (user.getName() != null) {
                                localUser.setName(cleanName);
                                localUser.setEmail(cleanName);
                            } else {
                                localUser.setName(cleanEmail);
                                localUser.setEmail(cleanEmail);
                            }
                            // A mobile is written only when the server sent one, so an existing
                            // row otherwise keeps its stored number.
                            if (cleanMobile != null) {
                                localUser.setMobile(cleanMobile);
                            }
                            localUser.setAccountType(accountType.getType());
                            this.saveUser(localUser);
                            // 切换账户
                            this.clearAutoLogonExcept(localUser.getUserId());
                            this.saveSession(user.getUuid(),
                                    localUser.getUserId());
                        } else {
                            localUser = new UserAccount();
                            if (user.getName() != null) {
                                localUser.setName(cleanName);
                                localUser.setEmail(cleanName);
                            } else {
                                localUser.setName(cleanEmail);
                                localUser.setEmail(cleanEmail);
                            }
                            if (cleanMobile != null) {
                                localUser.setMobile(cleanMobile);
                            }
                            // Storing the raw username as uniqueness is what lets the findUser
                            // call above match this row on the next sign-in.
                            localUser.setUniqueness(username);
                            localUser.setAccountType(accountType.getType());
                            int id = insertUser(localUser);
                            if (id != -1) {
                                // 切换账户
                                this.clearAutoLogonExcept(id);
                                this.saveSession(user.getUuid(), id);
                            }
                        }
                        // Set locally rather than copied from the reply, since only the SUCCESS
                        // branch reaches this point.
                        localUser.setCode(ResultCode.SUCCESS); // 用户标记
                        return localUser;
                    } else if (user != null) {
                        throw new  ServiceException(user.getCode(), ErrorMessages.getMessage(user.getCode()));
                    }
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            return null;
        } finally {
            Sink.release(user, jsonReq, jsonRes, localUser, compactValuePairs, cleanMobile, cleanName, cleanEmail);
        }
    }

    /**
     * 清除其他用户的自动登录状态
     */
    private void clearAutoLogonExcept(int localId) {
        SQLiteDatabase db = null;
        try {
            // Any failure here is logged and swallowed, so a login still goes on to save its
            // session even if other rows keep their flag. localId is an int appended into the SQL
            // text; for example 7 gives UPDATE m_user SET isAutoLogon = 0 WHERE _id <> 7.
            db = dao.getDatabase(true);
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE ").append(USER_TABLE)
                    .append(" SET isAutoLogon = 0 WHERE _id <> ").append(localId);
            db.execSQL(sql.toString());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Encrypts a non-empty password in place on the given account, so the caller's object holds
     * the encrypted value afterwards; passing the same object in twice would encrypt it twice. The
     * row is always inserted with isAutoLogon 1, and callers treat a returned id of -1 as failure.
     */
    public int insertUser(UserAccount user) {
        if (!TextUtils.isEmpty(user.getPassword())) {
            user.setPassword(Crypto.encrypt(AppConfig.DEFAULT_KEY, user.getPassword()));
        }
        user.setAutoLogon(1);
        return dao.insertAndGetId(USER_TABLE, user);
    }

    /**
     * Writes the account as given, with no encryption, after forcing isAutoLogon to 1. Callers
     * therefore encrypt the password themselves, and every save makes the row a match for
     * getSavedUser until clearAutoLogonExcept or logout resets it.
     */
    @Override
    public boolean saveUser(UserAccount user) {
        user.setAutoLogon(1);
        return dao.update(USER_TABLE, user);
    }

    /**
     * Builds the WHERE clause from the account type. brabeRel matches the email column, any other
     * type matches uniqueness, and both add an AccountType filter; a null type matches email alone
     * across all account types. For example findUser(x, brabeRel) queries "email = ? AND
     * AccountType = ? " with x and the type's number. The limit "1" means that with duplicate
     * matches only one row is mapped.
     */
    public UserAccount findUser(String mail, LoginType type) {
        StringBuilder where = new StringBuilder();

        String[] selectArgs;
        if (type != null) {
            switch (type) {
                case brabeRel: {
                    where
                            .append("email")
                            .append(" = ? ");
                    selectArgs = new String[]{mail,String.valueOf(type.getType())};
                } break;
                default:
                    where
                            .append("uniqueness")
                            .append(" = ? ");
                    selectArgs = new String[]{mail, String.valueOf(type.getType())};
            }
            where.append("AND AccountType = ? ");
        } else {
            where.append("email").append(" = ? ");
            selectArgs = new String[]{mail};
        }
        return dao.queryOne(this, USER_TABLE,
                null, where.toString(), selectArgs, null, null, null, "1");
    }

    /**
     * Returns the first row whose isAutoLogon is 1. Because the login paths flag their own row and
     * clear all others, this is normally the account of the last successful login; after logout no
     * row matches.
     */
    @Override
    public UserAccount getSavedUser()  {
        UserAccount user = null;
        StringBuilder selection = new StringBuilder();
        selection.append("isAutoLogon").append(" = ?");
        user = dao.queryOne(this, USER_TABLE,
                null, selection.toString(), new String[]{"1"}, null, null, null, "1");

        return user;
    }

    /**
     * synchronized, so two logouts on this instance do not interleave. It zeroes isAutoLogon on
     * every row, so getSavedUser finds nothing, and removes the uuid, login time, local id and
     * my_show_order keys, so isLoggedIn turns false. The preference edit runs only after the
     * UPDATE succeeds, and any failure is rethrown unchecked.
     */
    @Override
    public synchronized void logout() {
        SQLiteDatabase db = null;
        StringBuilder sql = null;
        try {
            db = dao.getDatabase(true);
            sql = new StringBuilder();
            sql.append("UPDATE ").append(USER_TABLE).append(" SET isAutoLogon = 0");
            db.execSQL(sql.toString());
            // 清除SharedPreferences
            App.getPreferences().edit().remove("uuid")
                    .remove("last_login_time")
                    .remove(PrefKeys.LOCAL_USER_ID_KEY)
                    .remove("my_show_order")
                    .commit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
           Sink.release(db, sql);
        }
    }

    /**
     * Logged-in state depends only on whether saveSession has stored a uuid. The local table is
     * not consulted, so a stored uuid with no flagged row still counts as logged in.
     */
    @Override
    public boolean isLoggedIn() {
        String uuid = App.getPreferences().getString("uuid", null);
        if (uuid != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests a phone verification code, sending the encrypted number with the stored uuid, or an
     * empty string when none is stored. Returns a BaseEntity carrying only the reply's code, or
     * null when the post returns null or the reply parses to null.
     */
    @Override
    public BaseEntity sendCode(String mobile) {
        User user = new User();
        user.setTel(Crypto.encrypt(AppConfig.DEFAULT_KEY, mobile));
        user.setUuid(App.getPreferences().getString("uuid", ""));
        String jsonReq = null;
        String jsonRes = null;
        BaseEntity msg = null;
        List<NameValuePair> compactValuePairs = null;
        try {
            jsonReq = InstanceHolder.getInstance().toJson(user);
            LogUtils.debug("[获取手机验证码]请求： " + jsonReq);
            user = null;
            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/verify", compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);
                    user = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            if (user != null) {
                msg = new BaseEntity();
                msg.setCode(user.getCode());
            }
            return msg;
        } finally {
            Sink.release(user, jsonReq, jsonRes, msg, compactValuePairs);
        }
    }

    /**
     * Binds a phone number to the session's account, sending validateCode as auth. Any parsed
     * reply yields an account carrying the server code: the saved auto-logon account when one
     * exists, else a new unsaved one. On SUCCESS the plain mobile is set and the account saved.
     * Returns null when no reply arrives.
     */
    @Override
    public BaseEntity bindMobile(String mobile, String validateCode) {
        User user = new User();
        user.setTel(Crypto.encrypt(AppConfig.DEFAULT_KEY, mobile));
        user.setAuth(validateCode);
        user.setUuid(App.getPreferences().getString("uuid", ""));
        String jsonReq = null;
        String jsonRes = null;
        UserAccount localuser = null;
        List<NameValuePair> compactValuePairs = null;
        try {
            jsonReq = InstanceHolder.getInstance().toJson(user);
            LogUtils.debug("请求手机服务器[绑定手机验]：" + jsonReq);
            user = null;
            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/bind", compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);
                    user = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            if (user != null) {
                // getSavedUser is called twice here, once for the test and once for the value, so
                // the table is read twice.
                localuser = this.getSavedUser() != null ? this.getSavedUser() : new UserAccount();
                localuser.setCode(user.getCode());
                if (ResultCode.SUCCESS.equals(user.getCode())) {
                    localuser.setMobile(mobile);
                    this.saveUser(localuser);
                }
            }
            return localuser;
        } finally {
            Sink.release(user, jsonReq, jsonRes, localuser, compactValuePairs);
        }
    }

    /**
     * Stores the server uuid, the current time in milliseconds and the local row id in one edit.
     * commit writes synchronously, so isLoggedIn sees the uuid as soon as this returns.
     */
    private void saveSession(String uuid, int localId) {
        App.getPreferences().edit().putString("uuid", uuid)
                .putLong("last_login_time", System.currentTimeMillis())
                .putInt(PrefKeys.LOCAL_USER_ID_KEY, localId).commit();
    }

    /**
     * Requires the network flag and a stored uuid, and throws RuntimeException before any request
     * otherwise. It fetches the account behind the uuid and merges the decrypted email, mobile and
     * sum into the local row found by email across all account types. When no row matches, a new
     * unsaved account is returned instead and an error is logged. Non-SUCCESS replies give an
     * account carrying only the code.
     */
    @Override
    public UserAccount getCurrentUser() throws Exception {
        if (!AppConfig.networkAvailable) {
            throw new RuntimeException("网络未联接");
        }
        if (!isLoggedIn()) {
            throw new RuntimeException("用户未登录");
        }
        User user = null;
        UserAccount localUser = null;
        String jsonReq = null;
        String jsonRes = null;
        List<NameValuePair> compactValuePairs = null;
        String cleanEmail = null;
        String cleanMobile = null;
        try {
            user = new User();
            user.setUuid(App.getPreferences().getString("uuid", ""));
            jsonReq = InstanceHolder.getInstance().toJson(user);
            LogUtils.debug("请求服务端:" + jsonReq);
            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/info", compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);
                    user = InstanceHolder.getInstance().fromJson(jsonRes, User.class);
                    if (user != null && ResultCode.SUCCESS.equals(user.getCode())) {
                      if (!TextUtils.isEmpty(user.getEmail())) {
                        cleanEmail = Crypto.decrypt(AppConfig.DEFAULT_KEY, user.getEmail());
                      }
                      if (!TextUtils.isEmpty(user.getTel())) {
                        cleanMobile = Crypto.decrypt(AppConfig.DEFAULT_KEY, user.getTel());
                      }
                      // The lookup needs an email. With none from the server the local table is
                      // not consulted and the unsaved branch below is taken.
                      localUser = cleanEmail != null ? this.findUser(cleanEmail, null) : null;
                      if (localUser == null) {
                        localUser = new UserAccount();
                        localUser.setEmail(cleanEmail);
                        if (cleanMobile != null) {
                          localUser.setMobile(cleanMobile);
                        }
                        localUser.setSum(user.getSum());
                        LogUtils.error("注意！此逻辑是如何呈现的，请查明...");
                      } else {
                        if (cleanEmail != null) {
                          localUser.setEmail(cleanEmail);
                        }
                        if (cleanMobile != null) {
                          localUser.setMobile(cleanMobile);
                        }
                        // sum is copied on both branches, but only a matched row is written back;
                        // saveUser also sets its isAutoLogon to 1 without clearing other rows.
                        localUser.setSum(user.getSum());
                        // isAutoLogon = 1
                        this.saveUser(localUser);
                      }
                    } else if (user != null) {
                      localUser = new UserAccount();
                      localUser.setCode(user.getCode());
                    }
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            return localUser;
        } finally {
            Sink.release(user, jsonReq, jsonRes, localUser, compactValuePairs);
        }
    }

    /**
     * Asks the server for a password-reset code for the phone number, which is placed in AuthInfo
     * as given rather than encrypted. Returns the reply's code field read straight from the JSON
     * object, or null when the post returns null.
     */
    @Override
    public String sendResetCode(String phoneNumber) throws Exception {
        AuthInfo token = new AuthInfo();
        token.tel = phoneNumber;
        String jsonReq = null;
        String jsonRes = null;
        BaseEntity entity = null;
        List<NameValuePair> compactValuePairs = null;
        String code = null;
        try {
            jsonReq = InstanceHolder.getInstance().toJson(token);
            LogUtils.debug("[找回密码  获取手机验证码]请求： " + jsonReq);
            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/forget_code", compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);
                    JSONObject obj = new JSONObject(jsonRes);
                    // The cast expects code as a JSON string; a numeric code would fail with
                    // ClassCastException.
                    code = (String) obj.get("code");
                    return code;
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            return null;
        } finally {
            Sink.release(jsonReq, jsonRes, entity, compactValuePairs);
        }
    }

    /**
     * Submits the phone number and authCode to the reset endpoint. Returns true only when the
     * reply's code equals ResultCode.SUCCESS, and false for any other code or when the post
     * returns null.
     */
    @Override
    public boolean sendNewPassword(String phoneNumber, String authCode)
            throws Exception {
        AuthInfo pwd = new AuthInfo();
        pwd.tel = phoneNumber;
        pwd.auth = authCode;
        String jsonReq = null;
        String jsonRes = null;
        BaseEntity entity = null;
        List<NameValuePair> compactValuePairs = null;
        try {
            jsonReq = InstanceHolder.getInstance().toJson(pwd);
            LogUtils.debug("[找回密码  获取手机验证码]请求： " + jsonReq);

            compactValuePairs = new ArrayList<NameValuePair>();
            compactValuePairs.add(new BasicNameValuePair("json", jsonReq));
            HttpResult res = HttpHelper.post("https://mobile.example/thousandsunny/thousandsunny/user/forget_pwd", compactValuePairs);
            if (res != null) {
                try {
                    jsonRes = res.getBody();
                    LogUtils.debug("服务器返回：" + jsonRes);

                    JSONObject obj = new JSONObject(jsonRes);
                    String code = (String) obj.get("code");
                    if (ResultCode.SUCCESS.equals(code)) {
                        return true;
                    }
                } catch (JsonException e) {
                    throw new RuntimeException("Json转换Bean异常", e);
                }
            }
            return false;
        }finally {
            Sink.release(jsonReq, jsonRes, entity, compactValuePairs);
        }
    }

    /**
     * 根据表头找到对应的列的值
     */
    @Override
    public UserAccount mapRow(Cursor cursor, int rowNum) {
        // This is the RowMapper hook that findUser and getSavedUser rely on when they pass this to
        // queryOne.
        return cursorToUser(cursor, rowNum);
    }
}
