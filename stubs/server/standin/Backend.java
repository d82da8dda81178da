// Part of the stand-in for the app's own backend server (see StandInServer): its passenger methods,
// one per name the app posts to. Each answers in the shape its callers parse: errFlag ("0" done,
// "1" not), errNum, errMsg and the data. A missing or unknown session token gets errNum "6", which
// the app treats as a lost session.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import standin.Store.Booking;
import standin.Store.User;

/**
 * Answers the passenger app's backend methods, each with a reply map of one shape, reading and
 * changing the shared state held in Store and asking Dispatcher for drivers, fares, coupons and
 * booking expiry. call first handles the methods that need no session; for a name in NEEDS_SESSION
 * it looks up the User by ent_sess_token and passes that User to the handler, and it gives null
 * for any other name. Parameters are read through s, which turns absent or JSON-null values into
 * "", and num, whose NaN result handlers treat as a missing value. Verification codes kept in
 * st.codes are checked by checkCode and removed only when login, signup or updatePassword
 * succeeds. Session tokens come from startSession and stop working at logout or at the next
 * sign-in.
 */
final class Backend {
    /**
     * A name must be both in this set and in the second switch of call to be answered; a name
     * missing from this set returns null before any session lookup.
     */
    private static final Set<String> NEEDS_SESSION = new HashSet<>(Arrays.asList("updateSlaveEmail", "logout",
            "getProfile", "updateProfile", "favourateAdresss", "getSlaveAppointments", "cancelAppointmentRequest",
            "cancelAppointment", "updateSlaveReview", "helptext", "addCard", "addMakeModel", "deleteMakeModel",
            "getUserVehicles", "GetWalletHistory", "liveBooking", "cancelAppointmentCheck", "checkCoupon",
            "getWorkplaces", "fareCalculator", "getKeys", "updateDropOff", "getCards", "checkAppointmentNotifyPending",
            "updateAppointmentNotifyPending", "checkZoneTimeforLaterBooking", "updateTip"));

    private final Store st;
    private final Dispatcher disp;
    /**
     * Joined to link paths with no separator, so it must end with the path separator itself.
     */
    private final String base;
    /**
     * Source of the five-digit verification codes and of the session tokens.
     */
    private final SecureRandom random = new SecureRandom();

    Backend(Store st, Dispatcher disp, String base) {
        this.st = st;
        this.disp = disp;
        this.base = base;
    }

    /** Answers one method, or null for a name the backend does not have. */
    Map<String, Object> call(String method, JsonObject p) {
        // Methods open without a session; checkSession does its own token lookup so it can answer
        // with the lost-session reply.
        switch (method) {
            case "checkSession": return checkSession(p);
            case "getLangueages": return languages();
            case "pubnub":
            case "pubnubAppointment": return location(p);
            // The V2 form stores the code under the country-code digits followed by the mobile
            // digits; the older form below uses the mobile digits alone.
            case "getVerificationCodeV2": return sendCode(Store.digits(s(p, "ent_countryCode")), s(p, "ent_mobile"));
            case "getVerificationCode": return sendCode("", s(p, "ent_mobile"));
            case "verifyPhoneV2": return verify(Store.digits(s(p, "country_code")) + Store.digits(s(p, "ent_phone")), p, true);
            case "verifyPhone": return verify(Store.digits(s(p, "ent_phone")), p, false);
            case "slaveLoginV2": return login(p);
            case "slaveLogin": return passwordLogin(p);
            // A null email and password make signup skip the e-mail and password checks and store
            // both as "".
            case "slaveSignupV2": return signup(p, s(p, "ent_first_name").trim(), null, null);
            case "slaveSignup": return signup(p, (s(p, "ent_first_name") + " " + s(p, "ent_last_name")).trim(),
                    s(p, "ent_email").trim(), s(p, "ent_password"));
            case "ForgotPasswordWithOtp": return forgotPassword(p);
            case "updatePassword": return updatePassword(p);
            case "getCancellationReson": return list("getdata", st.backend.get("cancelReasons"));
            case "support": return support();
            case "getYears": return vehicleCatalogue("vehicleYears", null, null);
            case "getMakes": return vehicleCatalogue("vehicleMakes", s(p, "ent_year"), null);
            case "getModels": return vehicleCatalogue("vehicleModels", s(p, "ent_year"), s(p, "ent_make"));
            // Acknowledged with an empty success; nothing is recorded.
            case "updateGooogleCalls": return ok("");
            default:
        }
        if (!NEEDS_SESSION.contains(method)) return null;
        User u = st.session(s(p, "ent_sess_token"));
        // A missing or unknown token gets the lost-session reply for every method in the set.
        if (u == null) return lost();
        switch (method) {
            case "updateSlaveEmail": return updateEmail(u, s(p, "ent_email").trim());
            case "logout": return logout(u);
            case "getProfile": return profile(u);
            case "updateProfile": return updateProfile(u, p);
            case "favourateAdresss": return favourite(u, p);
            case "getSlaveAppointments": return appointments(u, p);
            case "cancelAppointmentRequest": return cancelRequest(u, p);
            case "cancelAppointmentCheck": return cancelCheck(u, p);
            case "cancelAppointment": return cancel(u, p);
            case "updateSlaveReview": return review(u, p);
            case "helptext": return list("helpedTextArray", st.backend.get("help"));
            case "addCard": return addCard(u, s(p, "ent_token"));
            case "addMakeModel": return addVehicle(u, p);
            case "deleteMakeModel": return deleteVehicle(u, s(p, "ent_vehicleid"));
            // The reply holds the user's vehicle list itself, not a copy made here.
            case "getUserVehicles": return with(ok(""), "vehicledata", u.vehicles);
            case "GetWalletHistory": return walletHistory(u, p);
            case "liveBooking": return liveBooking(u, p);
            // The code is lowercased here, in fareCalculator and in liveBooking, so each of them
            // passes a typed code to disp.coupon and usedCoupons in the same form.
            case "checkCoupon": return checkCoupon(u, s(p, "ent_coupon").toLowerCase());
            // Missing coordinates reach disp.types as NaN.
            case "getWorkplaces": return with(ok(""), "types", disp.types(num(p, "ent_lat"), num(p, "ent_long")));
            case "fareCalculator": return fareCalculator(u, p);
            case "getKeys": return keys(s(p, "action"));
            case "updateDropOff": return updateDropOff(u, p);
            case "getCards": return with(with(ok(""), "cards", u.cards), "walletBal", Store.money(u.wallet));
            case "checkAppointmentNotifyPending": return notifyPending(u);
            case "updateAppointmentNotifyPending": return notified(u, s(p, "ent_appointment_id"));
            case "checkZoneTimeforLaterBooking": return laterZone(p);
            case "updateTip": return updateTip(u, p);
            default: return null;
        }
    }

    // ---- replies

    static String s(JsonObject p, String key) {
        // Absent or JSON null gives "", a primitive gives its text (the number 12 gives "12"), and
        // an object or array gives its JSON text.
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Callers treat a NaN result as a value that is missing.
     */
    private static double num(JsonObject p, String key) { return Store.number(s(p, key)); }

    /**
     * A success always carries errFlag "0" and errNum "0"; only a failure carries its own errNum.
     */
    static Map<String, Object> ok(String msg) { return reply("0", "0", msg); }

    static Map<String, Object> fail(String errNum, String msg) { return reply("1", errNum, msg); }

    private static Map<String, Object> reply(String flag, String num, String msg) {
        // An insertion-ordered map keeps errFlag, errNum and errMsg ahead of the keys that
        // handlers add later.
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("errFlag", flag);
        r.put("errNum", num);
        r.put("errMsg", msg);
        return r;
    }

    /** The lost-session answer; cancelAppointmentCheck reads the number as errNo. */
    private static Map<String, Object> lost() {
        // The number is sent under both errNum and errNo, both "6".
        return with(fail("6", "Your session has expired, please log in again"), "errNo", "6");
    }

    /**
     * Changes and returns the same map, so calls can be nested to add several keys.
     */
    private static Map<String, Object> with(Map<String, Object> r, String key, Object value) {
        r.put(key, value);
        return r;
    }

    private Map<String, Object> list(String key, JsonElement data) { return with(ok(""), key, data); }

    private String paymentUrl(User u) { return base + "payment/card?sid=" + u.sid; }

    // ---- session, sign-up and sign-in

    private Map<String, Object> checkSession(JsonObject p) {
        User u = st.session(s(p, "ent_sess_token"));
        if (u == null) return lost();
        Map<String, Object> r = ok("Session is valid");
        r.put("promoCode", u.promo);
        r.put("walletAmt", Store.money(u.wallet));
        r.put("PaymentUrl", paymentUrl(u));
        return r;
    }

    private Map<String, Object> languages() {
        Map<String, Object> r = list("languages", st.backend.get("languages"));
        r.put("versions", st.config.get("versions"));
        return r;
    }

    /** Makes a code for the number and "sends" it: the SMS gateway's stand-in prints it. */
    private Map<String, Object> sendCode(String countryDigits, String mobile) {
        // The mobile part needs at least 6 digits and the whole number with its country code at
        // most 15; a 5-digit mobile fails whatever the country code.
        String digits = countryDigits + Store.digits(mobile);
        if (Store.digits(mobile).length() < 6 || digits.length() > 15)
            return fail("1", "Please enter a valid mobile number");
        // Zero-padded to five digits, so a draw of 427 gives "00427".
        String code = String.format("%05d", random.nextInt(100000));
        // A new code for the same digits replaces the earlier one, so only the latest code sent
        // works.
        st.codes.put(digits, code);
        System.out.println("[stand-in SMS] to +" + digits + ": " + sms(code));
        return ok("A verification code has been sent to +" + digits);
    }

    /** The text of the SMS that carries a code; the app's SMS reader takes the code from its end. */
    static String sms(String code) { return "Your verification code is " + code + "."; }

    /** The key of a code matching the one sent, or null. */
    private String checkCode(String digits, JsonObject p) {
        // The stored code must equal ent_code exactly; the code is left in st.codes, so the caller
        // decides whether to use it up.
        String key = st.codeKey(digits);
        return key != null && st.codes.get(key).equals(s(p, "ent_code")) ? key : null;
    }

    private Map<String, Object> verify(String digits, JsonObject p, boolean v2) {
        // Verification does not remove the code, which lets the same code go on to slaveLoginV2 or
        // a sign-up.
        if (checkCode(digits, p) == null) return fail("9", "The verification code is not correct");
        User u = st.userByPhone(digits);
        // V2 never fails for an unknown number; it answers new_user "1" so the app can go to
        // sign-up.
        if (v2) return with(ok("Your number is verified"), "new_user", u == null ? "1" : "0");
        // The older form rejects an unknown number only when ent_register is "1".
        if (s(p, "ent_register").equals("1") && u == null) return fail("8", "This number is not registered");
        return ok("Your number is verified");
    }

    private Map<String, Object> login(JsonObject p) {
        // The phone is the country-code digits followed by the mobile digits, the same key that
        // getVerificationCodeV2 stored the code under.
        String digits = Store.digits(s(p, "country_code")) + Store.digits(s(p, "ent_mobile"));
        String key = checkCode(digits, p);
        if (key == null) return fail("9", "The verification code is not correct");
        User u = st.userByPhone(digits);
        // The code stays valid here, so the same code can still complete a sign-up.
        if (u == null) return fail("8", "This number is not registered, please sign up");
        st.codes.remove(key);
        return startSession(u, "Welcome back " + u.name);
    }

    /** Sign-in with the phone number and the password given at sign-up (or set by updatePassword). */
    private Map<String, Object> passwordLogin(JsonObject p) {
        User u = st.userByPhone(Store.digits(s(p, "country_code")) + Store.digits(s(p, "ent_mobile")));
        // An account made by V2 sign-up has an empty password, so it can never sign in this way.
        if (u == null || u.password.isEmpty() || !u.password.equals(s(p, "ent_password")))
            return fail("7", "The phone number or the password is not correct");
        return startSession(u, "Welcome back " + u.name);
    }

    private Map<String, Object> signup(JsonObject p, String name, String email, String password) {
        if (name.isEmpty()) return fail("1", "Please enter your name");
        String cc = Store.digits(s(p, "ent_country_code")), mobile = Store.digits(s(p, "ent_mobile"));
        String digits = cc + mobile;
        // The code is checked before the duplicate-number check, so a wrong code always answers
        // errNum "9".
        String key = checkCode(digits, p);
        if (key == null) return fail("9", "The verification code is not correct");
        if (st.userByPhone(digits) != null) return fail("3", "This number is already registered, please sign in");
        if (email != null) {
            Map<String, Object> bad = emailProblem(null, email);
            if (bad != null) return bad;
            // Only the older sign-up, which passes an email, has a password to check.
            if (password.length() < 6) return fail("1", "The password needs at least 6 characters");
        }
        User u = new User();
        // Counts from 1001 by the number of users, so with 3 users stored the new one gets "1004".
        u.sid = String.valueOf(1001 + st.users.size());
        u.countryCode = "+" + cc;
        // The stored mobile is the digit string without the country-code digits; the country code
        // is kept with a leading "+".
        u.mobile = digits.substring(cc.length());
        u.name = name;
        u.email = email == null ? "" : email;
        u.password = password == null ? "" : password;
        u.pic = s(p, "ent_propic");
        u.wallet = st.rule("signupWalletCredit");
        // A positive sign-up credit is also written to the wallet history as entry type "1".
        if (u.wallet > 0) st.walletEntry(u, "1", u.wallet);
        st.users.add(u);
        // The code is used up only once the user has been added.
        st.codes.remove(key);
        return startSession(u, "Welcome " + name);
    }

    /** Issues a new session token (the old one stops working) and answers with the login data. */
    private Map<String, Object> startSession(User u, String msg) {
        // Dropping the old token first means at most one token per user stays in st.sessions.
        st.sessions.remove(u.token);
        // Two random longs in hex; Long.toHexString adds no padding, so the token is at most 32
        // characters and can be shorter.
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        st.sessions.put(u.token, u);
        Map<String, Object> r = ok(msg);
        r.put("token", u.token);
        r.put("sid", u.sid);
        r.put("chn", u.channel());
        r.put("serverChn", "dispatcher");
        r.put("presenseChn", "presence");
        r.put("pub", st.backend.getAsJsonObject("keys").get("pub").getAsString());
        r.put("sub", st.backend.getAsJsonObject("keys").get("sub").getAsString());
        r.put("stipeKey", st.backend.getAsJsonObject("keys").get("stripe").getAsString());
        r.put("name", u.name);
        r.put("email", u.email);
        r.put("phone", u.phone());
        r.put("profilePic", u.pic);
        r.put("PaymentUrl", paymentUrl(u));
        r.put("walletAmt", Store.money(u.wallet));
        r.put("promoCode", u.promo);
        r.put("addresses", u.addresses);
        r.put("cards", u.cards);
        // The whole config object goes to the app with every sign-in.
        r.put("configData", st.config);
        return r;
    }

    private Map<String, Object> forgotPassword(JsonObject p) {
        String id = s(p, "ent_mobile").trim();
        // The field may hold an e-mail address instead of a number.
        if (id.contains("@")) {
            for (User u : st.users)
                if (u.email.equalsIgnoreCase(id)) {
                    System.out.println("[stand-in mail] to " + u.email + ": instructions to reset your password");
                    // The reset mail is reported with errFlag "1" and errNum "61", which carries
                    // the sent message rather than an error.
                    return fail("61", "We have sent the instructions to reset your password to " + u.email);
                }
            return fail("8", "No account uses this e-mail");
        }
        // The typed number is matched as one digit string, so it has to include the country-code
        // digits the same way login builds them.
        User u = st.userByPhone(Store.digits(id));
        if (u == null) return fail("8", "This number is not registered");
        // The code is sent to the stored number, so it is keyed by the country-code digits
        // followed by the mobile digits.
        return sendCode(Store.digits(u.countryCode), u.mobile);
    }

    /** The last step of the password reset: the code sent by ForgotPasswordWithOtp sets a new password. */
    private Map<String, Object> updatePassword(JsonObject p) {
        String digits = Store.digits(s(p, "ent_mobile"));
        String key = checkCode(digits, p);
        if (key == null) return fail("9", "The verification code is not correct");
        User u = st.userByPhone(digits);
        if (u == null) return fail("8", "This number is not registered");
        // The length check comes after the code check, and the code is kept on failure, so the
        // user can retry with the same code.
        if (s(p, "ent_password").length() < 6) return fail("1", "The password needs at least 6 characters");
        u.password = s(p, "ent_password");
        st.codes.remove(key);
        return ok("Your password has been changed");
    }

    private Map<String, Object> emailProblem(User self, String email) {
        // Needs text, an "@", text, a dot and text, none of them containing "@" or whitespace.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("1", "Please enter a valid e-mail address");
        for (User o : st.users)
            if (o != self && o.email.equalsIgnoreCase(email)) return fail("2", "This e-mail is already registered");
        return null;
    }

    private Map<String, Object> updateEmail(User u, String email) {
        Map<String, Object> bad = emailProblem(u, email);
        if (bad != null) return bad;
        u.email = email;
        return ok("Your e-mail has been saved");
    }

    private Map<String, Object> logout(User u) {
        st.sessions.remove(u.token);
        // The user keeps no token, so no session maps to them until they sign in again.
        u.token = "";
        return ok("You have been logged out");
    }

    // ---- profile, addresses, vehicles, cards, wallet

    private Map<String, Object> profile(User u) {
        Map<String, Object> r = ok("");
        r.put("fName", u.name);
        // Names are stored as one string, so the last name is always empty.
        r.put("lName", "");
        r.put("email", u.email);
        r.put("phone", u.phone());
        r.put("walletAmt", Store.money(u.wallet));
        r.put("pPic", u.pic.isEmpty() ? null : u.pic); // no picture: absent (the profile loads any string it gets)
        return r;
    }

    private Map<String, Object> updateProfile(User u, JsonObject p) {
        String name = s(p, "ent_first_name").trim(), email = s(p, "ent_email").trim();
        if (name.isEmpty()) return fail("1", "Please enter your name");
        // An empty e-mail is allowed only when the user had none; a user with an e-mail cannot
        // clear it, because "" fails the pattern in emailProblem.
        if (!email.isEmpty() || !u.email.isEmpty()) {
            Map<String, Object> bad = emailProblem(u, email);
            if (bad != null) return bad;
        }
        u.name = name;
        u.email = email;
        // An empty picture field keeps the current picture.
        if (!s(p, "ent_propic").isEmpty()) u.pic = s(p, "ent_propic");
        return ok("Your profile has been updated");
    }

    private Map<String, Object> favourite(User u, JsonObject p) {
        // Action "1" adds an address, "2" removes one by id, and any other value fails.
        if (s(p, "ent_action").equals("1")) {
            double lat = num(p, "ent_lat"), lng = num(p, "ent_long");
            if (s(p, "ent_address1").trim().isEmpty() || Double.isNaN(lat) || Double.isNaN(lng))
                return fail("1", "The address is missing");
            Map<String, String> a = new LinkedHashMap<>();
            a.put("addressID", st.newId());
            a.put("address1", s(p, "ent_address1"));
            a.put("lat", String.valueOf(lat));
            a.put("lng", String.valueOf(lng));
            a.put("locationType", s(p, "ent_title"));
            u.addresses.add(a);
            // The new address id comes back under data.
            return with(ok("The address has been saved"), "data", a.get("addressID"));
        }
        if (s(p, "ent_action").equals("2"))
            return remove(u.addresses, "addressID", s(p, "ent_aid")) ? ok("The address has been removed")
                    : fail("8", "This address was not found");
        return fail("1", "Unknown action");
    }

    /**
     * Removes only the first entry whose value under the key equals the one given.
     */
    private static boolean remove(List<Map<String, String>> list, String key, String value) {
        for (Iterator<Map<String, String>> it = list.iterator(); it.hasNext(); )
            if (it.next().get(key).equals(value)) {
                it.remove();
                return true;
            }
        return false;
    }

    /** The years of the catalogue, the makes of a year or the models of a make in a year. */
    private Map<String, Object> vehicleCatalogue(String key, String year, String make) {
        // A TreeSet drops duplicates and sorts, so vehicles spanning 2015–2017 and 2016–2018 list
        // each of 2015 to 2018 once.
        Set<String> found = new TreeSet<>();
        // A year that Store.number cannot read casts from NaN to 0 in Java, which matches no
        // vehicle.
        int y = (int) Store.number(year == null ? "0" : year);
        for (JsonElement e : st.fleet.getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            int from = v.get("from").getAsInt(), to = v.get("to").getAsInt();
            // No year lists all years; a year without a make lists makes that cover that year; a
            // year with a make lists its models.
            if (year == null) for (int i = from; i <= to; i++) found.add(String.valueOf(i));
            else if (y >= from && y <= to && (make == null || v.get("make").getAsString().equals(make)))
                found.add(v.get(make == null ? "make" : "model").getAsString());
        }
        return with(ok(""), key, new ArrayList<>(found));
    }

    private Map<String, Object> addVehicle(User u, JsonObject p) {
        String year = s(p, "ent_year"), make = s(p, "ent_make"), model = s(p, "ent_model");
        if (year.trim().isEmpty() || make.trim().isEmpty() || model.trim().isEmpty())
            return fail("1", "Please give the year, make and model of your vehicle");
        Map<String, String> v = new LinkedHashMap<>();
        v.put("key", st.newId());
        v.put("year", year);
        v.put("make", make);
        v.put("model", model);
        v.put("color", s(p, "ent_color"));
        u.vehicles.add(v);
        return with(ok("Your vehicle has been added"), "vehicle_id", v.get("key"));
    }

    private Map<String, Object> deleteVehicle(User u, String key) {
        return remove(u.vehicles, "key", key) ? ok("Your vehicle has been removed") : fail("8", "This vehicle was not found");
    }

    /** A card token from the card form; its brand follows "tok_" and its last four digits end it. */
    private Map<String, Object> addCard(User u, String token) {
        if (token.trim().isEmpty()) return fail("1", "The card could not be read");
        // The token's random part also has digits, but the last four digits of the whole token are
        // still the card's, because the token ends with them.
        String d = Store.digits(token);
        Map<String, String> c = new LinkedHashMap<>();
        c.put("id", token);
        c.put("last4", d.length() >= 4 ? d.substring(d.length() - 4) : d);
        String[] parts = token.split("_");
        // For "tok_American-Express_…" the split gives "American-Express" at index 1, shown as
        // "American Express"; a token with fewer than three parts is typed "Card".
        c.put("type", parts.length > 2 ? parts[1].replace('-', ' ') : "Card");
        u.cards.add(c);
        return ok("Your card has been added");
    }

    /**
     * Ten items per page; a missing, NaN or negative index gives page 0 and a fraction is
     * truncated, so 1.7 reads as page 1.
     */
    private static <T> List<T> page(List<T> all, JsonObject p) {
        double n = Store.number(s(p, "ent_page_index"));
        int page = Double.isNaN(n) || n < 0 ? 0 : (int) n;
        // With 23 items page 2 covers items 20 to 22, and page 5 starts at min(23, 50) and is
        // empty.
        int from = Math.min(all.size(), page * 10);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    private Map<String, Object> walletHistory(User u, JsonObject p) {
        return with(with(ok(""), "walletHistory", page(u.walletHistory, p)), "walletAmt", Store.money(u.wallet));
    }

    private Map<String, Object> keys(String action) {
        Map<String, Object> r = ok("");
        r.put("pub", st.backend.getAsJsonObject("keys").get("pub").getAsString());
        r.put("sub", st.backend.getAsJsonObject("keys").get("sub").getAsString());
        r.put("GoogleKeysArray", st.config.get("GoogleKeysArray"));
        // The reply is built in full and then replaced by a failure when the action is not one of
        // the two known ones.
        return action.equals("PubnubKey") || action.equals("GoogleKey") ? r : fail("1", "Unknown action");
    }

    private Map<String, Object> support() {
        List<Map<String, Object>> items = new ArrayList<>();
        int i = 0;
        for (JsonElement e : st.backend.getAsJsonArray("support")) {
            JsonObject o = e.getAsJsonObject();
            List<Map<String, Object>> childs = new ArrayList<>();
            int j = 0;
            for (JsonElement c : o.getAsJsonArray("childs")) {
                Map<String, Object> child = new LinkedHashMap<>();
                child.put("tag", c.getAsJsonObject().get("tag").getAsString());
                // Links are made from positions: the third child of the second topic gets
                // help/1/2.
                child.put("link", base + "help/" + i + "/" + j++);
                childs.add(child);
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tag", o.get("tag").getAsString());
            // The topic's index goes up only after its own link is made, so its children shared
            // that index.
            item.put("link", base + "help/" + i++);
            item.put("childs", childs);
            items.add(item);
        }
        return with(ok(""), "support", items);
    }

    // ---- location posts

    /** A location post (a=1 or a=3, or the splash's): answered with the a=2 message, also published on the passenger's channel. */
    private Map<String, Object> location(JsonObject p) {
        double lat = num(p, "lt"), lng = num(p, "lg");
        if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("1", "The location is missing");
        // Without a valid session the post's sid is tried, and u may still be null when it reaches
        // disp.nearby.
        User u = st.session(s(p, "ent_sess_token"));
        if (u == null) u = st.userBySid(s(p, "sid"));
        Map<String, Object> m = disp.nearby(u, lat, lng);
        String chn = s(p, "chn");
        // A splash post or a post without a channel is answered but not published.
        if (!s(p, "ent_splash").equals("1") && !chn.isEmpty()) PubNubHub.publish(chn, Store.GSON.toJson(m));
        return m;
    }

    // ---- fares, coupons, bookings

    private JsonObject typeFor(User u, JsonObject p, String... keys) {
        // The first listed parameter that names a known type wins, then the type used last, then
        // the first type of the fleet.
        for (String k : keys) if (st.type(s(p, k)) != null) return st.type(s(p, k));
        if (st.type(u.lastTypeId) != null) return st.type(u.lastTypeId);
        return st.fleet.getAsJsonArray("types").get(0).getAsJsonObject();
    }

    /** The coupon if it exists and this passenger has not used it yet, else "". */
    private String usableCoupon(User u, String code) {
        // An unknown code or one this passenger has already used turns into "", which the fare
        // code treats as having no coupon.
        return !code.isEmpty() && disp.coupon(code) != null && !u.usedCoupons.contains(code) ? code : "";
    }

    /** An empty code takes the passenger's coupon off. */
    private Map<String, Object> checkCoupon(User u, String code) {
        if (code.isEmpty()) {
            // Setting promo only marks the coupon as chosen; nothing here adds it to usedCoupons.
            u.promo = "";
            return ok("The coupon has been removed");
        }
        if (disp.coupon(code) == null) return fail("1", "This coupon code is not valid");
        if (u.usedCoupons.contains(code)) return fail("1", "You have already used this coupon");
        u.promo = code;
        return ok("The coupon has been applied");
    }

    private Map<String, Object> fareCalculator(User u, JsonObject p) {
        JsonObject type = typeFor(u, p, "ent_type_id");
        // The type is remembered even when the fare then fails.
        u.lastTypeId = type.get("serviceId").getAsString();
        double fromLat = num(p, "ent_from_lat"), fromLng = num(p, "ent_from_long");
        double toLat = num(p, "ent_to_lat"), toLng = num(p, "ent_to_long");
        // One sum is enough because NaN in any of the four coordinates makes the sum NaN.
        if (Double.isNaN(fromLat + fromLng + toLat + toLng)) return fail("1", "Pickup and drop-off are needed for a fare");
        // Only the drop-off is checked against the served area here.
        if (!st.served(toLat, toLng)) return fail("1", "Sorry, we do not go to this drop-off yet");
        double fare = disp.estimate(type, fromLat, fromLng, toLat, toLng);
        double discount = disp.discount(usableCoupon(u, s(p, "ent_coupon").toLowerCase()), fare);
        Map<String, Object> r = ok("");
        // fare is after the discount and actual_fare before it.
        r.put("fare", Store.money(fare - discount));
        r.put("actual_fare", Store.money(fare));
        r.put("outstandings", Dispatcher.outstanding(u));
        return r;
    }

    private Map<String, Object> liveBooking(User u, JsonObject p) {
        JsonObject type = typeFor(u, p, "ent_type_id", "ent_wrk_type", "ent_service");
        String typeId = type.get("serviceId").getAsString();
        double lat = num(p, "ent_lat"), lng = num(p, "ent_long");
        if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("1", "The pickup location is missing");
        if (!st.served(lat, lng)) return fail("1", "Sorry, we do not serve this area yet");
        String later = s(p, "ent_later_dt");
        long now = System.currentTimeMillis();
        if (!later.isEmpty()) {
            // A time that cannot be read gives a negative value, which is earlier than now and so
            // fails as a past time.
            long when = Store.parseTime(later);
            if (when < now) return fail("1", "Please choose a time in the future");
            // A passenger may hold one waiting later booking, that is status 1 with apptType "2".
            for (Booking b : st.bookings)
                if (b.user == u && b.status == 1 && b.apptType.equals("2"))
                    return fail("1", "Later booking already exists");
        } else {
            // An immediate booking needs no booking already in progress and at least one free
            // driver of the type near the pickup.
            if (disp.current(u) != null) return fail("1", "You already have a booking in progress");
            if (disp.freeDrivers(typeId, lat, lng).isEmpty()) return fail("1", "No driver is free near you right now");
        }
        // Payment type defaults to "2"; type "1" needs at least one saved card.
        String pay = s(p, "ent_payment_type").isEmpty() ? "2" : s(p, "ent_payment_type");
        if (pay.equals("1") && u.cards.isEmpty()) return fail("1", "Please add a card or pay by cash");
        Booking b = new Booking();
        // Numbers count from 5001 by the count of bookings, so the first booking is "5001".
        b.bid = String.valueOf(5001 + st.bookings.size());
        b.user = u;
        b.type = type;
        b.apptType = later.isEmpty() ? "1" : "2";
        b.laterDt = later;
        b.created = now;
        b.pickAddr = s(p, "ent_addr_line1");
        b.pickLat = lat;
        b.pickLng = lng;
        b.dropAddr = s(p, "ent_drop_addr_line1");
        b.dropLat = num(p, "ent_drop_lat");
        b.dropLng = num(p, "ent_drop_long");
        // A missing drop-off longitude also blanks the latitude, so a half-given drop-off counts
        // as no drop-off.
        if (Double.isNaN(b.dropLng)) b.dropLat = Double.NaN;
        // The coupon is checked when booking, so a coupon already used or unknown is stored as "".
        b.coupon = usableCoupon(u, s(p, "ent_coupon").toLowerCase());
        b.payType = pay;
        b.useWallet = s(p, "ent_wallet").equals("1") ? "1" : "0";
        b.favPick = s(p, "ent_fav_pickup");
        b.favDrop = s(p, "ent_fav_drop");
        // With a drop-off the fare is estimated here; without one the app's ent_approx_fare is
        // used when it is a number, otherwise approxFare keeps its default.
        if (b.hasDrop()) {
            double fare = disp.estimate(type, lat, lng, b.dropLat, b.dropLng);
            b.approxFare = fare - disp.discount(b.coupon, fare);
        } else if (!Double.isNaN(num(p, "ent_approx_fare"))) b.approxFare = num(p, "ent_approx_fare");
        st.bookings.add(b);
        u.lastTypeId = typeId;
        System.out.println("[stand-in dispatcher] booking " + b.bid + " (" + type.get("serviceName").getAsString()
                + (later.isEmpty() ? "" : ", for " + later) + ") waits at " + lat + "," + lng
                + "; accept it with /driver/accept?bid=" + b.bid);
        Map<String, Object> r = ok(later.isEmpty() ? "Your request has been sent to the drivers near you"
                : "Your booking is scheduled for " + later);
        r.put("BookingId", b.bid);
        r.put("ExpiryForBooking", (int) st.rule("bookingExpirySeconds"));
        r.put("cancellation_peak_time", String.valueOf((int) st.rule("freeCancelMinutes")));
        r.put("tip_type", st.rules.get("tipType").getAsString());
        return r;
    }

    /** The passenger's booking with this id, or null. */
    private Booking own(User u, String bid) {
        // Expiring first brings statuses up to date before they are tested, and the owner is
        // checked by reference.
        disp.expire();
        Booking b = st.booking(bid);
        return b != null && b.user == u ? b : null;
    }

    /** The fee for cancelling now: none while waiting or within the free minutes after acceptance, unless the driver has arrived. */
    private double cancelFee(Booking b) {
        // && binds before ||, so status 7 always pays, and any status other than 1 pays once the
        // free minutes since acceptance have passed; with 5 free minutes, a booking accepted 6
        // minutes ago pays.
        boolean late = b.status == 7 || b.status != 1 && System.currentTimeMillis() - b.accepted > st.rule("freeCancelMinutes") * 60000;
        return late ? st.rule("cancellationFee") : 0;
    }

    private Map<String, Object> cancelRequest(User u, JsonObject p) {
        Booking b = own(u, s(p, "ent_booking_id"));
        if (b == null) return fail("8", "This booking was not found");
        // Only a booking still waiting for a driver is cancelled here, and it never pays a fee.
        if (b.status != 1) return fail("1", "This booking can no longer be cancelled here");
        b.status = 4;
        b.closed = System.currentTimeMillis();
        return ok("Your booking request has been cancelled");
    }

    private Map<String, Object> cancelCheck(User u, JsonObject p) {
        Booking b = own(u, s(p, "ent_booking_id"));
        Map<String, Object> r;
        // Status 8 means the trip has started and cannot be cancelled; other bookings that are no
        // longer active have ended.
        if (b == null) r = fail("8", "This booking was not found");
        else if (b.status == 8) r = fail("1", "The trip has already started");
        else if (!b.active()) r = fail("1", "This booking has already ended");
        else {
            double fee = cancelFee(b);
            r = ok(fee > 0 ? "A cancellation fee of " + st.config.get("currencySymbol").getAsString() + " "
                    + Store.money(fee) + " applies. Do you want to cancel?" : "Do you want to cancel this booking?");
            // flag "1" tells the app that a fee applies.
            r.put("flag", fee > 0 ? "1" : "0");
        }
        // The number is also sent as errNo, for every outcome.
        return with(r, "errNo", r.get("errNum"));
    }

    private Map<String, Object> cancel(User u, JsonObject p) {
        Booking b = own(u, s(p, "ent_booking_id"));
        if (b == null) return with(fail("8", "This booking was not found"), "walletAmt", Store.money(u.wallet));
        // Only statuses 1, 6 and 7 can be cancelled, so a trip that has started cannot.
        if (b.status != 1 && b.status != 6 && b.status != 7)
            return with(fail("1", "This booking can no longer be cancelled"), "walletAmt", Store.money(u.wallet));
        b.cancelFee = cancelFee(b);
        if (b.cancelFee > 0) {
            // The fee is taken whatever the balance, so the wallet can go below zero, and it is
            // written to the history as entry type "2".
            u.wallet -= b.cancelFee;
            st.walletEntry(u, "2", b.cancelFee);
        }
        // The driver's booking link is cleared so the driver is free again.
        if (b.driver != null) b.driver.booking = null;
        b.status = 4;
        b.closed = System.currentTimeMillis();
        return with(ok("Your booking has been cancelled"), "walletAmt", Store.money(u.wallet));
    }

    private Map<String, Object> updateDropOff(User u, JsonObject p) {
        Booking b = own(u, s(p, "ent_booking_id"));
        double lat = num(p, "ent_lat"), lng = num(p, "ent_long");
        if (b == null || !b.active()) return fail("8", "This booking was not found");
        if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("1", "The drop-off location is missing");
        b.dropAddr = s(p, "ent_drop_addr1");
        b.dropLat = lat;
        b.dropLng = lng;
        double fare = disp.estimate(b.type, b.pickLat, b.pickLng, lat, lng);
        // The new fare keeps the booking's own coupon discount.
        b.approxFare = fare - disp.discount(b.coupon, fare);
        return ok("The drop-off address has been changed");
    }

    private Map<String, Object> updateTip(User u, JsonObject p) {
        Booking b = own(u, s(p, "ent_booking_id"));
        double tip = num(p, "ent_tip");
        // A tip is accepted only for statuses 6 to 8.
        if (b == null || b.status < 6 || b.status > 8) return fail("8", "This booking was not found");
        if (Double.isNaN(tip) || tip < 0) return fail("1", "The tip is not valid");
        b.tip = tip;
        return ok("Your tip has been added");
    }

    private Map<String, Object> appointments(User u, JsonObject p) {
        disp.expire();
        List<Map<String, Object>> all = new ArrayList<>();
        // Walking the list backwards gives the newest bookings first, before paging.
        for (int i = st.bookings.size() - 1; i >= 0; i--)
            if (st.bookings.get(i).user == u) all.add(disp.appointment(st.bookings.get(i)));
        return with(ok(""), "appointments", page(all, p));
    }

    private Map<String, Object> review(User u, JsonObject p) {
        Booking b = own(u, s(p, "ent_booking_id"));
        double rating = num(p, "ent_rating_num");
        Map<String, Object> r;
        if (b == null) r = fail("8", "This booking was not found");
        else if (b.status != 9) r = fail("1", "Only a completed trip can be rated");
        else if (!(rating >= 1 && rating <= 5)) r = fail("1", "Please choose a rating");
        else {
            // A rating of 0 marks a trip that has not been rated yet, so only the first rating
            // changes the driver's average: 4.0 over 3 ratings plus a 5 gives (12 + 5) / 4 = 4.25;
            // a later rating replaces only the trip's own.
            if (b.rating == 0) {
                b.driver.rating = (b.driver.rating * b.driver.ratings + rating) / (b.driver.ratings + 1);
                b.driver.ratings++;
            }
            b.rating = rating;
            r = ok("Thank you for your feedback");
        }
        return with(r, "walletAmt", Store.money(u.wallet));
    }

    /** A booking that ended without the passenger (driver cancelled, or no driver) and is not yet acknowledged. */
    private Map<String, Object> notifyPending(User u) {
        disp.expire();
        for (int i = st.bookings.size() - 1; i >= 0; i--) {
            Booking b = st.bookings.get(i);
            // The newest unacknowledged booking that the driver cancelled (5) or that found no
            // driver (10) is reported first.
            if (b.user == u && !b.notified && (b.status == 5 || b.status == 10)) {
                // Reported with errFlag "0" and errNum "406", not as a failure.
                Map<String, Object> r = reply("0", "406", b.status == 5 ? "Your booking was cancelled by the driver"
                        : "All drivers are busy, please try again later");
                r.put("status", String.valueOf(b.status));
                r.put("BookingId", b.bid);
                return r;
            }
        }
        // status "0" and BookingId "0" mean nothing is pending.
        return with(with(ok("Nothing pending"), "status", "0"), "BookingId", "0");
    }

    private Map<String, Object> notified(User u, String bid) {
        Booking b = own(u, bid);
        if (b == null) return fail("8", "This booking was not found");
        // A marked booking is no longer reported by checkAppointmentNotifyPending.
        b.notified = true;
        return ok("");
    }

    /** A later booking at night carries the surcharge of the rules (errNum 409 with its price). */
    private Map<String, Object> laterZone(JsonObject p) {
        long when = Store.parseTime(s(p, "ent_date_time"));
        if (when < 0) return with(fail("1", "The booking time is not valid"), "price", "");
        double lat = num(p, "ent_from_lat"), lng = num(p, "ent_from_long");
        // The area is checked only when a pickup latitude was sent.
        if (!Double.isNaN(lat) && !st.served(lat, lng))
            return with(fail("1", "Sorry, we do not serve this area yet"), "price", "");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        // The hour is taken in the default time zone of this process.
        int h = c.get(Calendar.HOUR_OF_DAY);
        JsonObject night = st.rules.getAsJsonObject("nightSurcharge");
        int from = night.get("fromHour").getAsInt(), to = night.get("toHour").getAsInt();
        // A window that passes midnight, such as 22 to 6, matches hours 22–23 and 0–5; a window
        // such as 9 to 17 matches 9–16; equal hours match no hour.
        if (from <= to ? h >= from && h < to : h >= from || h < to)
            return with(reply("0", "409", "A night surcharge applies at this time"), "price", night.get("price").getAsString());
        return with(ok(""), "price", "");
    }
}
