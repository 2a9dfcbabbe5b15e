/*
 * Maps each request path to a handler that reads and changes the shared Store and builds a JSON
 * answer. handle first refuses paths in NEED_USER when no user was resolved from the token, then
 * dispatches by path. Handlers read parameters through Req, which turns missing values into "" or
 * 0. They shape rows with pick, user, post, recipe, show, goods and order, and wrap the result
 * with ok or fail. Lists pass through newestFirst and page, which together give cursor paging: a
 * later page is asked for with old=1 plus the id of the last item already shown.
 */
package com.valrazo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.valrazo.stub.Store.num;
import static com.valrazo.stub.Store.str;

/**
 * The stub backend's endpoints. Every answer is {"code","msg","dat"} computed from the store and the
 * request; the acting user is the one whose token is "_token". Lists come newest first where rows are
 * added (posts, comments, works, collections, orders), in id order otherwise, {@link #PAGE} at a time.
 */
class Api {

    /**
     * Page size used by page(); with 25 matching rows, the first request returns rows 0..9 and
     * old=1 with the cursor of row 9 returns rows 10..19.
     */
    static final int PAGE = 10;

    /** Paths that act for the user named by _token. */
    private static final Set<String> NEED_USER = new HashSet<>(Arrays.asList(
            "/api/user/edit", "/api/user/feedback", "/api/user/follow", "/api/user/collect", "/api/user/agree",
            "/api/user/address_add", "/api/user/address_edit", "/api/user/address_del",
            "/api/friend/add", "/api/friend/del", "/api/works/add",
            "/api/recipe/com_add", "/api/friend/com_add", "/api/video/com_add",
            "/api/shop/list", "/api/shop/edit", "/api/shop/edits",
            "/api/pay/get_order", "/api/pay/v2/order_list", "/api/pay/handle", "/api/express/info"));

    /**
     * Shared with the server and the tests; every handler reads and writes its tables directly, so
     * callers must keep requests from running at once (TestBackend's store() asks readers to lock
     * it).
     */
    private final Store s;

    Api(Store store) {
        s = store;
    }

    /** The params, uploads and acting user of one request. */
    static class Req {
        /**
         * Form or query parameters by name; a name missing here reads as "" through str and 0
         * through num.
         */
        final Map<String, String> p;
        /**
         * Multipart parts by field name; a name may carry several uploads, as "pic" does for a
         * post.
         */
        final Map<String, List<StubServer.Upload>> files;
        /**
         * The user row the request's token matched, or null; editUser writes to it in place, so
         * its changes land in the store.
         */
        final JsonObject user;

        Req(Map<String, String> p, Map<String, List<StubServer.Upload>> files, JsonObject user) {
            this.p = p;
            this.files = files;
            this.user = user;
        }

        /**
         * Trims, so a value of only spaces counts as absent for has() and as 0 for num().
         */
        String str(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return !str(key).isEmpty();
        }

        /**
         * Integers parse directly; a decimal such as "12.7" fails Long.parseLong and is truncated
         * through the double to 12. A value that is neither throws NumberFormatException out of
         * handle.
         */
        long num(String key) {
            String v = str(key);
            if (v.isEmpty()) {
                return 0;
            }
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                return (long) Double.parseDouble(v);
            }
        }

        /**
         * old=1 marks a request for the page after a cursor; any other value, or none, asks for
         * the first page.
         */
        boolean old() {
            return num("old") == 1;
        }

        /**
         * 0 when no user resolved, which no follow, cart or order row of a real user carries.
         */
        long uid() {
            return user == null ? 0 : Store.num(user, "uid");
        }

        List<StubServer.Upload> files(String name) {
            List<StubServer.Upload> list = files.get(name);
            return list == null ? Collections.<StubServer.Upload>emptyList() : list;
        }

        /**
         * items is a JSON array sent as a string; a value that is not an array makes the parse
         * throw.
         */
        JsonArray items() {
            return has("items") ? JsonParser.parseString(str("items")).getAsJsonArray() : new JsonArray();
        }
    }

    /**
     * The login check runs before the switch, so a NEED_USER path never reaches its handler with a
     * null user. Paths outside the set may still run without one and must check r.user themselves,
     * as addresses and collected do.
     */
    JsonObject handle(String path, Req r) {
        if (r.user == null && NEED_USER.contains(path)) {
            return fail("请先登录");
        }
        switch (path) {
            case "/api/user/login":
                return login(r);
            case "/api/user/login_third":
                return loginThird(r);
            case "/api/user/edit":
                return editUser(r);
            case "/api/user/info":
                return userInfo(r);
            case "/api/user/feedback":
                return feedback(r);
            case "/api/user/follow":
                return follow(r);
            case "/api/user/follow_list":
                return friends(r, "uid", "foll_uid");
            case "/api/user/fans_list":
                return friends(r, "foll_uid", "uid");
            case "/api/user/address":
                return addresses(r);
            case "/api/user/address_add":
            case "/api/user/address_edit":
                // Both paths share one handler; only the add path creates a row, the edit path
                // must find an existing one.
                return saveAddress(r, path.endsWith("add"));
            case "/api/user/address_del":
                return deleteAddress(r);
            case "/api/user/collect":
                return collect(r);
            case "/api/user/collect_recipe":
                // Type numbers match collect(): 2 for recipes, 3 for shows.
                return collected(r, 2);
            case "/api/user/collect_video":
                return collected(r, 3);
            case "/api/user/pics":
                return album(r);
            case "/api/user/agree":
                return agree(r);
            case "/api/friend/list":
                return posts(r);
            case "/api/friend/add":
                return addPost(r);
            case "/api/friend/del":
                return deletePost(r);
            case "/api/friend/com":
                return comments(r, "friend", "frid", "cfrid");
            case "/api/recipe/com":
                return comments(r, "recipe", "reid", "creid");
            case "/api/video/com":
                return comments(r, "video", "vid", "cvid");
            case "/api/friend/com_add":
                return addComment(r, "friend", "posts", "frid");
            case "/api/recipe/com_add":
                return addComment(r, "recipe", "recipes", "reid");
            case "/api/video/com_add":
                return addComment(r, "video", "shows", "vid");
            case "/api/recipe/list":
                return recipes(r);
            case "/api/recipe/one":
                return recipeOne(r);
            case "/api/recipe/material_step":
                return materialStep(r);
            case "/api/recipe/goods":
                return recipeGoods(r);
            case "/api/recipe/measure":
                return ok(arr(s.rows("measures")));
            case "/api/material/all":
                return ok(arr(s.rows("materials")));
            case "/api/works/list":
                return works(r);
            case "/api/works/add":
                return addWork(r);
            case "/api/video/list":
                return shows(r);
            case "/api/video/step":
                return showSteps(r);
            case "/api/cook/info":
                return cook(r);
            case "/api/act/list":
                return events(r);
            case "/api/subject/list":
                return ok(page(s.rows("subjects"), r, "suid"));
            case "/api/tags/all":
                return ok(arr(s.rows("tags")));
            case "/api/goods/list":
                return goodsList(r);
            case "/api/shop/list":
                return cart(r);
            case "/api/shop/edit":
                // A single cart change always uses reid 0, so it touches only the row not tied to
                // a recipe; editCarts passes each item's own reid.
                return editCart(r.uid(), r.num("gid"), 0, r.num("num"), r.num("cancel"))
                        ? ok(null) : fail("商品不存在");
            case "/api/shop/edits":
                return editCarts(r);
            case "/api/pay/get_order":
                return newOrder(r);
            case "/api/pay/v2/order_list":
                return orders(r);
            case "/api/pay/handle":
                return handleOrder(r);
            case "/api/express/info":
                return express(r);
            default:
                // fail sets code 1 and this overwrites it, so an unknown path answers code 404
                // with the path in msg.
                JsonObject res = fail("no such path: " + path);
                res.addProperty("code", 404);
                return res;
        }
    }

    // ---- users

    private JsonObject login(Req r) {
        String phone = r.str("phone");
        // Exactly eleven digits; any non-empty code is accepted, since no verification is done
        // here.
        if (!phone.matches("\\d{11}") || !r.has("code")) {
            return fail("手机号或验证码无效");
        }
        JsonObject u = s.userByPhone(phone);
        if (u == null) {
            // The nickname ends with the last four digits of the phone; the Math.max only matters
            // for shorter strings, which the regex has already refused.
            u = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
            u.addProperty("phone", phone);
        }
        return loggedIn(u);
    }

    private JsonObject loginThird(Req r) {
        if (!r.has("id")) {
            return fail("缺少账号");
        }
        // Accounts are keyed by type and id together, e.g. type 1 and id "abc" give "1:abc", so
        // the same id under two platform types makes two users.
        String third = r.num("type") + ":" + r.str("id");
        JsonObject u = s.find("users", "third", third);
        if (u == null) {
            // Numbered from the current user count plus one, so after deletions two users can
            // share a nickname.
            u = newUser("用户" + (s.rows("users").size() + 1));
            u.addProperty("third", third);
        }
        return loggedIn(u);
    }

    private JsonObject newUser(String nickname) {
        JsonObject u = new JsonObject();
        u.addProperty("nickname", nickname);
        u.addProperty("pic", "0");
        u.addProperty("bgpic", "0");
        // The row is passed to insert, which returns the row that is then used; pic and bgpic
        // start at file id "0".
        return s.insert("users", "uid", u);
    }

    private JsonObject loggedIn(JsonObject u) {
        // A token is made once and kept, so logging in again on the same phone or platform account
        // returns the same token.
        if (!u.has("token")) {
            u.addProperty("token", UUID.randomUUID().toString());
        }
        // The user views itself here, so is_follow is always 0 because follow() refuses following
        // oneself.
        JsonObject dat = user(u, u);
        dat.addProperty("token", str(u, "token"));
        return ok(dat);
    }

    private JsonObject editUser(Req r) {
        if (r.has("nickname")) {
            r.user.addProperty("nickname", r.str("nickname"));
        }
        // Only the first "pic" upload is stored; a request with no pic part leaves the avatar as
        // it was.
        String pic = storeFile(r.files("pic"));
        if (pic != null) {
            r.user.addProperty("pic", pic);
        }
        return ok(user(r.user, r.user));
    }

    private JsonObject userInfo(Req r) {
        // uid2 names another user; without it the acting user is shown, and with neither a user
        // nor uid2 the answer is a failure.
        JsonObject u = r.has("uid2") ? s.user(r.num("uid2")) : r.user;
        return u == null ? fail("用户不存在") : ok(user(u, r.user));
    }

    private JsonObject feedback(Req r) {
        JsonObject f = new JsonObject();
        f.addProperty("uid", r.uid());
        f.addProperty("content", r.str("content"));
        f.addProperty("add_time", now());
        // Appended directly rather than inserted, so feedback rows get no id.
        s.rows("feedback").add(f);
        return ok(null);
    }

    /**
     * Toggles: a second call with the same foll_uid removes the follow row the first call added.
     */
    private JsonObject follow(Req r) {
        long to = r.num("foll_uid");
        if (s.user(to) == null || to == r.uid()) {
            return fail("无法关注该用户");
        }
        JsonObject f = s.find("follows", "uid", r.uid(), "foll_uid", to);
        if (f != null) {
            s.rows("follows").remove(f);
        } else {
            f = new JsonObject();
            f.addProperty("uid", r.uid());
            f.addProperty("foll_uid", to);
            s.rows("follows").add(f);
        }
        return ok(null);
    }

    /** The users on the other side of the listed user's follows; no cursor, so a next page is empty. */
    private JsonObject friends(Req r, String listedField, String otherField) {
        List<JsonObject> list = new ArrayList<>();
        // The listed user comes from the uid2 or uid parameter, not the token, so anyone's follow
        // or fan list can be read. With follow_list the listed field is "uid" and the other side
        // "foll_uid"; fans_list swaps them.
        long listed = r.has("uid2") ? r.num("uid2") : r.num("uid");
        for (JsonObject f : r.old() ? Collections.<JsonObject>emptyList() : s.where("follows", listedField, listed)) {
            // Follow rows whose other user no longer exists are skipped rather than failing the
            // list.
            JsonObject u = s.user(num(f, otherField));
            if (u != null) {
                list.add(user(u, r.user));
            }
        }
        return ok(arr(list));
    }

    private JsonObject user(JsonObject u, JsonObject viewer) {
        long uid = num(u, "uid");
        JsonObject d = pick(u, "uid", "nickname", "pic", "bgpic");
        // Counts are recomputed from the follows table on each call, so they stay current without
        // stored totals.
        d.addProperty("foll_pop", s.where("follows", "uid", uid).size());
        d.addProperty("fans_pop", s.where("follows", "foll_uid", uid).size());
        d.addProperty("is_follow", viewer != null && s.find("follows", "uid", num(viewer, "uid"), "foll_uid", uid) != null ? 1 : 0);
        return d;
    }

    // ---- addresses

    /** No cursor: a next page (old=1, or the list's load-more, which sends no params) is empty. */
    private JsonObject addresses(Req r) {
        // These two cases return empty before the login check, so a load-more without a token
        // still succeeds.
        if (r.old() || !r.has("uid")) {
            return ok(new JsonArray());
        }
        if (r.user == null) {
            return fail("请先登录");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : s.where("addresses", "uid", r.uid())) {
            list.add(pick(a, "aid", "name", "tel", "mail", "details"));
        }
        return ok(arr(list));
    }

    private JsonObject saveAddress(Req r, boolean add) {
        // Edit looks the address up by aid and the acting uid together, so one user cannot change
        // another's address.
        JsonObject a = add ? new JsonObject() : s.find("addresses", "aid", r.num("aid"), "uid", r.uid());
        if (a == null) {
            return fail("地址不存在");
        }
        // All four fields are always written, so an edit that omits a field clears it to "".
        for (String field : new String[]{"name", "tel", "mail", "details"}) {
            a.addProperty(field, r.str(field));
        }
        if (add) {
            a.addProperty("uid", r.uid());
            s.insert("addresses", "aid", a);
        }
        return ok(null);
    }

    private JsonObject deleteAddress(Req r) {
        // remove(null) returns false, so an aid not found for this user gives the failure.
        return s.rows("addresses").remove(s.find("addresses", "aid", r.num("aid"), "uid", r.uid()))
                ? ok(null) : fail("地址不存在");
    }

    // ---- collections and likes

    /** type "2" recipe (id = reid, or the collection's coid on cancel), "3" show (id = vid or coid). */
    private JsonObject collect(Req r) {
        long type = r.num("type");
        long id = r.num("id");
        if (type != 2 && type != 3) {
            return fail("未知收藏类型");
        }
        // The existing collection of this exact item, reused so collecting twice does not add a
        // second row.
        JsonObject row = s.find("collects", "uid", r.uid(), "type", type, "id", id);
        if (r.num("cancel") == 1) {
            if (row == null) {
                // On cancel the id may be the collection's coid instead of the content id; the
                // lookup by content id is tried first.
                row = s.find("collects", "uid", r.uid(), "type", type, "coid", id);
            }
            return s.rows("collects").remove(row) ? ok(null) : fail("未收藏");
        }
        // Only adding checks that the recipe or show exists; cancelling works even after the
        // content is gone.
        if (type == 2 ? s.find("recipes", "reid", id) == null : s.find("shows", "vid", id) == null) {
            return fail("内容不存在");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("uid", r.uid());
            row.addProperty("type", type);
            row.addProperty("id", id);
            s.insert("collects", "coid", row);
        }
        return ok(null);
    }

    /** A user's collected recipes (type 2) or shows (type 3), newest first, paged by coid (or reid). */
    private JsonObject collected(Req r, int type) {
        long who = r.has("uid2") ? r.num("uid2") : r.uid();
        if (who == 0) {
            return fail("请先登录");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : newestFirst(s.where("collects", "uid", who, "type", type))) {
            // The collected row is fetched fresh and shaped with recipe() or show(), then tagged
            // with its coid so the client can cancel by it.
            JsonObject item = type == 2 ? s.find("recipes", "reid", num(c, "id")) : s.find("shows", "vid", num(c, "id"));
            if (item != null) {
                item = type == 2 ? recipe(item) : show(item);
                item.addProperty("coid", num(c, "coid"));
                list.add(item);
            }
        }
        // For recipes a reid parameter switches the cursor to reid; since recipe() copies reid
        // into each item, page can match on it.
        return ok(page(list, r, type == 2 && r.has("reid") ? "reid" : "coid"));
    }

    /** The distinct pictures of a user's posts, newest first; the cursor "frid" carries a fid. */
    private JsonObject album(Req r) {
        long who = r.has("uid2") ? r.num("uid2") : r.uid();
        List<JsonObject> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Posts are walked newest first and each picture counted only once by its string form, so
        // a picture reused in an older post keeps its newest position.
        for (JsonObject post : newestFirst(s.where("posts", "uid", who))) {
            for (JsonElement pic : post.getAsJsonArray("pics")) {
                if (seen.add(pic.getAsString())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("fid", pic.getAsLong());
                    list.add(item);
                }
            }
        }
        // The cursor parameter is named frid but is compared with each item's fid field.
        return ok(page(list, r, "frid", "fid"));
    }

    /** type "0": like post id, once per user. */
    private JsonObject agree(Req r) {
        long frid = r.num("id");
        // Only type 0 (posts) is accepted; the same message covers a wrong type and a missing
        // post.
        if (r.num("type") != 0 || s.find("posts", "frid", frid) == null) {
            return fail("内容不存在");
        }
        if (s.find("agrees", "uid", r.uid(), "frid", frid) != null) {
            return fail("已经赞过了");
        }
        JsonObject a = new JsonObject();
        a.addProperty("uid", r.uid());
        a.addProperty("frid", frid);
        s.rows("agrees").add(a);
        return ok(null);
    }

    // ---- posts, comments, works

    /** All posts, or those of uid2, newest first, paged by frid. */
    private JsonObject posts(Req r) {
        List<JsonObject> list = new ArrayList<>();
        // uid2 limits the list to one author; without it every post is listed.
        for (JsonObject p : newestFirst(r.has("uid2") ? s.where("posts", "uid", r.num("uid2")) : s.rows("posts"))) {
            list.add(post(p));
        }
        return ok(page(list, r, "frid"));
    }

    /** Multipart {content, reid (a forwarded recipe, optional)} plus "pic" parts. */
    private JsonObject addPost(Req r) {
        // reid 0 or a missing recipe leaves recipe null and the post is plain (id_type 0).
        JsonObject recipe = s.find("recipes", "reid", r.num("reid"));
        // A post needs either text or at least one picture, not both.
        if (!r.has("content") && r.files("pic").isEmpty()) {
            return fail("内容为空");
        }
        JsonArray pics = new JsonArray();
        // Each picture part becomes one stored file, and its id goes into pics in upload order.
        for (StubServer.Upload pic : r.files("pic")) {
            pics.add(s.putFile(pic.data, pic.type));
        }
        JsonObject p = new JsonObject();
        p.addProperty("uid", r.uid());
        p.addProperty("title", r.str("content"));
        p.addProperty("add_time", now());
        p.addProperty("id_type", recipe != null ? 2 : 0);
        if (recipe != null) {
            p.addProperty("reid", num(recipe, "reid"));
        }
        p.add("pics", pics);
        s.insert("posts", "frid", p);
        return ok(null);
    }

    private JsonObject deletePost(Req r) {
        // Matched on frid and the acting uid, so only the author can delete a post.
        JsonObject p = s.find("posts", "frid", r.num("frid"), "uid", r.uid());
        if (p == null) {
            return fail("文章不存在");
        }
        s.rows("posts").remove(p);
        // Comments and likes of the post are removed with it so counts and lists never refer to a
        // missing post.
        s.rows("comments").removeAll(s.where("comments", "kind", "friend", "on", r.num("frid")));
        s.rows("agrees").removeAll(s.where("agrees", "frid", r.num("frid")));
        return ok(null);
    }

    private JsonObject post(JsonObject p) {
        long frid = num(p, "frid");
        JsonObject d = author(pick(p, "frid", "title", "add_time", "id_type", "pics"), num(p, "uid"));
        d.addProperty("com_count", s.where("comments", "kind", "friend", "on", frid).size());
        d.addProperty("agree_count", s.where("agrees", "frid", frid).size());
        // Only id_type 2 posts look up a recipe; if that recipe is gone the post is still
        // returned, just without one.
        JsonObject recipe = num(p, "id_type") == 2 ? s.find("recipes", "reid", num(p, "reid")) : null;
        if (recipe != null) {
            d.add("recipe", recipe(recipe));
        }
        return d;
    }

    /** Comments of kind on the item named by param, newest first, paged by cursor (= the comment id). */
    private JsonObject comments(Req r, String kind, String param, String cursor) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : newestFirst(s.where("comments", "kind", kind, "on", r.num(param)))) {
            JsonObject d = author(pick(c, "text", "add_time"), num(c, "uid"));
            // The comment id is exposed under a per-kind cursor name (cfrid, creid or cvid), which
            // page then matches against the same parameter.
            d.addProperty(cursor, num(c, "id"));
            list.add(d);
        }
        return ok(page(list, r, cursor));
    }

    private JsonObject addComment(Req r, String kind, String table, String param) {
        if (!r.has("content")) {
            return fail("评论为空");
        }
        // Checks the commented item exists in its own table, using the same parameter name as its
        // id field.
        if (s.find(table, param, r.num(param)) == null) {
            return fail("内容不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("kind", kind);
        // "on" holds the target's id and "kind" its table, which comments(), post(), recipe() and
        // show() use to count and list.
        c.addProperty("on", r.num(param));
        c.addProperty("uid", r.uid());
        c.addProperty("text", r.str("content"));
        c.addProperty("add_time", now());
        s.insert("comments", "id", c);
        return ok(null);
    }

    private JsonObject works(Req r) {
        List<JsonObject> list = new ArrayList<>();
        // Works of one recipe, newest first; the oid cursor here is the works table's id, separate
        // from order ids.
        for (JsonObject w : newestFirst(s.where("works", "reid", r.num("reid")))) {
            list.add(author(pick(w, "oid", "reid", "content", "fid", "add_time"), num(w, "uid")));
        }
        return ok(page(list, r, "oid"));
    }

    /** Multipart {reid, content} plus one "pic" part. */
    private JsonObject addWork(Req r) {
        if (s.find("recipes", "reid", r.num("reid")) == null) {
            return fail("食谱不存在");
        }
        // Only the first picture is kept, and a work without one is refused after the recipe
        // check.
        String fid = storeFile(r.files("pic"));
        if (fid == null) {
            return fail("缺少作品图片");
        }
        JsonObject w = new JsonObject();
        w.addProperty("reid", r.num("reid"));
        w.addProperty("uid", r.uid());
        w.addProperty("content", r.str("content"));
        w.addProperty("fid", fid);
        w.addProperty("add_time", now());
        s.insert("works", "oid", w);
        return ok(null);
    }

    /** Sets uid, nickname and pic (avatar) of the author. */
    private JsonObject author(JsonObject d, long uid) {
        // A missing author still yields a row, with an empty nickname and the default picture id
        // "0".
        JsonObject u = s.user(uid);
        d.addProperty("uid", uid);
        d.addProperty("nickname", u == null ? "" : str(u, "nickname"));
        d.addProperty("pic", u == null ? "0" : str(u, "pic"));
        return d;
    }

    // ---- recipes, shows, events, subjects

    /** Recipes of tag tid (or of its child tags), matching search, paged by reid. */
    private JsonObject recipes(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject recipe : s.rows("recipes")) {
            // Both filters run on the stored row; recipe() only shapes the copy that is returned.
            if (inTag(recipe, r.num("tid")) && matches(recipe, r.str("search"), "title", "info")) {
                list.add(recipe(recipe));
            }
        }
        return ok(page(list, r, "reid"));
    }

    private JsonObject recipeOne(Req r) {
        JsonObject recipe = s.find("recipes", "reid", r.num("reid"));
        List<JsonObject> list = new ArrayList<>();
        // An unknown reid gives an empty list with code 0 rather than a failure.
        if (recipe != null) {
            list.add(recipe(recipe));
        }
        return ok(arr(list));
    }

    /** The steps under "dat", the materials under "detail"."first". */
    private JsonObject materialStep(Req r) {
        JsonObject recipe = s.find("recipes", "reid", r.num("reid"));
        if (recipe == null) {
            return fail("食谱不存在");
        }
        JsonObject detail = new JsonObject();
        // deepCopy keeps later edits to the answer from reaching the stored recipe.
        detail.add("first", recipe.get("materials").deepCopy());
        JsonObject res = ok(recipe.get("steps").deepCopy());
        res.add("detail", detail);
        return res;
    }

    /** The recipe's goods as order rows (one of each). */
    private JsonObject recipeGoods(Req r) {
        JsonObject recipe = s.find("recipes", "reid", r.num("reid"));
        List<JsonObject> list = new ArrayList<>();
        // An unknown recipe yields an empty list; goods ids that no longer exist are skipped.
        for (JsonElement gid : recipe == null ? new JsonArray() : recipe.getAsJsonArray("goods")) {
            JsonObject g = s.find("goods", "gid", gid.getAsLong());
            if (g != null) {
                JsonObject d = pick(g, "gid", "title", "norms", "local", "price", "is_promote", "promote_price", "pics");
                d.addProperty("reid", num(recipe, "reid"));
                // num 1 and the recipe's reid shape each row like a cart row, ready to pass on to
                // shop/edits.
                d.addProperty("num", 1);
                list.add(d);
            }
        }
        return ok(arr(list));
    }

    private JsonObject recipe(JsonObject recipe) {
        JsonObject d = pick(recipe, "reid", "title", "info", "propose", "pics");
        // reid is repeated under "id" for clients that read that name.
        d.addProperty("id", num(recipe, "reid"));
        d.addProperty("com_count", s.where("comments", "kind", "recipe", "on", num(recipe, "reid")).size());
        return d;
    }

    private JsonObject shows(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sh : s.rows("shows")) {
            if (matches(sh, r.str("search"), "title", "info")) {
                list.add(show(sh));
            }
        }
        return ok(page(list, r, "vid"));
    }

    private JsonObject showSteps(Req r) {
        JsonObject sh = s.find("shows", "vid", r.num("vid"));
        return sh == null ? fail("节目不存在") : ok(sh.get("steps").deepCopy());
    }

    private JsonObject show(JsonObject sh) {
        JsonObject d = pick(sh, "vid", "cid", "reid", "url", "title", "info", "fid");
        d.addProperty("com_count", s.where("comments", "kind", "video", "on", num(sh, "vid")).size());
        return d;
    }

    private JsonObject cook(Req r) {
        JsonObject c = s.find("cooks", "cid", r.num("cid"));
        return c == null ? fail("厨师不存在") : ok(c.deepCopy());
    }

    private JsonObject events(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : s.rows("events")) {
            if (matches(e, r.str("search"), "title", "info", "address")) {
                // Listed events use num 1; order() instead passes the ordered quantity.
                list.add(event(e, 1));
            }
        }
        return ok(page(list, r, "aid"));
    }

    private JsonObject event(JsonObject e, long num) {
        // A full deep copy, so every stored field of the event goes out, plus acid (its aid) and
        // num.
        JsonObject d = e.deepCopy();
        d.addProperty("acid", num(e, "aid"));
        d.addProperty("num", num);
        return d;
    }

    // ---- goods, cart, orders

    /** Goods of shop suid, of tag tid (or its child tags), matching search; no cursor, so a next page is empty. */
    private JsonObject goodsList(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : r.old() ? Collections.<JsonObject>emptyList() : s.rows("goods")) {
            // suid is compared with the goods' shid field; 0 means any shop.
            if ((r.num("suid") == 0 || num(g, "shid") == r.num("suid")) && inTag(g, r.num("tid"))
                    && matches(g, r.str("search"), "title", "info", "brand", "local")) {
                // num 0 leaves num out of the row.
                list.add(goods(g, 0));
            }
        }
        return ok(arr(list));
    }

    private JsonObject cart(Req r) {
        List<JsonObject> list = new ArrayList<>();
        // Each cart row shows its goods with the cart's quantity and the recipe it was added for;
        // rows of deleted goods are dropped.
        for (JsonObject row : s.where("cart", "uid", r.uid())) {
            JsonObject g = s.find("goods", "gid", num(row, "gid"));
            if (g != null) {
                JsonObject d = goods(g, num(row, "num"));
                d.addProperty("reid", num(row, "reid"));
                list.add(d);
            }
        }
        return ok(arr(list));
    }

    /** items: [{gid, num, reid, cancel}], each as one shop/edit. */
    private JsonObject editCarts(Req r) {
        boolean done = true;
        for (JsonElement e : r.items()) {
            JsonObject it = e.getAsJsonObject();
            // &= does not short-circuit, so every item is applied even after one fails, and a
            // single failure makes the whole answer fail. An empty items list succeeds.
            done &= editCart(r.uid(), num(it, "gid"), num(it, "reid"), num(it, "num"), num(it, "cancel"));
        }
        return done ? ok(null) : fail("商品不存在");
    }

    /** cancel 1 removes the cart row (gid, reid); otherwise adds num of the goods to it. */
    private boolean editCart(long uid, long gid, long reid, long num, long cancel) {
        // A cart row is keyed by user, goods and recipe, so the same goods added for two recipes
        // stay as two rows.
        JsonObject row = s.find("cart", "uid", uid, "gid", gid, "reid", reid);
        if (cancel == 1) {
            // Cancelling needs no goods check; a row that does not exist gives false.
            return s.rows("cart").remove(row);
        }
        if (s.find("goods", "gid", gid) == null || num <= 0) {
            return false;
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("uid", uid);
            row.addProperty("gid", gid);
            row.addProperty("reid", reid);
            s.rows("cart").add(row);
        }
        // Quantities add up: a row holding 2 that receives num 3 ends at 5, and a new row starts
        // from 0.
        row.addProperty("num", num(row, "num") + num);
        return true;
    }

    private JsonObject goods(JsonObject g, long num) {
        JsonObject d = g.deepCopy();
        // tid is internal filtering data and is dropped from every goods answer.
        d.remove("tid");
        if (num > 0) {
            d.addProperty("num", num);
        }
        return d;
    }

    /** items: [{gid | acid, num}] -> an unpaid order (status 0); dat is its order string for the payment service. */
    private JsonObject newOrder(Req r) {
        JsonArray items = new JsonArray();
        long total = 0;
        String title = null;
        for (JsonElement e : r.items()) {
            JsonObject it = e.getAsJsonObject();
            JsonObject g = s.find("goods", "gid", num(it, "gid"));
            // An item is looked up as goods by gid first, and only when that fails as an event by
            // acid.
            JsonObject row = g != null ? g : s.find("events", "aid", num(it, "acid"));
            long num = num(it, "num");
            // Unknown ids and non-positive quantities are skipped, not refused; only an order left
            // with no items fails.
            if (row == null || num <= 0) {
                continue;
            }
            // The promotion price counts only when flagged and non-zero.
            boolean promote = num(row, "is_promote") == 1 && num(row, "promote_price") != 0;
            // Freight is added once per item line, not per unit: num 2 at price 1250 with freight
            // 500 adds 3000, shown below as total_fee "30.00".
            total += num * num(row, promote ? "promote_price" : "price") + num(row, "freight");
            title = title == null ? str(row, "title") : title;
            JsonObject kept = new JsonObject();
            // Only the id and quantity are kept, so order() later shows current goods and event
            // data, not the prices at ordering time.
            kept.addProperty(g != null ? "gid" : "acid", num(row, g != null ? "gid" : "aid"));
            kept.addProperty("num", num);
            items.add(kept);
        }
        if (items.size() == 0) {
            return fail("订单为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", r.uid());
        // The order type follows its first item: 0 for goods, 1 for an event.
        o.addProperty("type", items.get(0).getAsJsonObject().has("gid") ? 0 : 1);
        o.addProperty("status", 0);
        // With three items whose first title is T, the order's title becomes T followed by 等3件.
        o.addProperty("title", items.size() > 1 ? title + "等" + items.size() + "件" : title);
        o.addProperty("addre_info", r.str("address"));
        o.addProperty("name", r.str("name"));
        o.addProperty("phone", r.str("phone"));
        o.addProperty("add_time", now());
        o.add("items", items);
        s.insert("orders", "oid", o);
        // oid is read back from the inserted row. Money is stored in hundredths, so total / 100.0
        // formats 3000 as "30.00".
        return ok(new JsonPrimitive("out_trade_no=" + num(o, "oid") + "&subject=" + str(o, "title")
                + "&total_fee=" + String.format("%.2f", total / 100.0)));
    }

    /** The acting user's orders of a status (all without one), newest first, paged by oid. */
    private JsonObject orders(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : newestFirst(s.where("orders", "uid", r.uid()))) {
            // has() treats "0" as present, so status=0 filters to unpaid orders while an absent
            // status lists all.
            if (!r.has("status") || num(o, "status") == r.num("status")) {
                list.add(order(o));
            }
        }
        return ok(page(list, r, "oid"));
    }

    private JsonObject order(JsonObject o) {
        JsonObject d = pick(o, "oid", "type", "status", "title", "addre_info", "name", "phone", "add_time");
        JsonArray goods = new JsonArray();
        JsonArray activity = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            // Each item carries either gid or acid; the missing one reads as 0, and items whose
            // goods or event no longer exist are left out.
            JsonObject g = s.find("goods", "gid", num(it, "gid"));
            JsonObject a = s.find("events", "aid", num(it, "acid"));
            if (g != null) {
                goods.add(goods(g, num(it, "num")));
            } else if (a != null) {
                activity.add(event(a, num(it, "num")));
            }
        }
        d.add("goods", goods);
        d.add("activity", activity);
        return d;
    }

    /** cancel "1" deletes the order. */
    private JsonObject handleOrder(Req r) {
        JsonObject o = s.find("orders", "oid", r.num("oid"), "uid", r.uid());
        // Only cancel=1 is handled; any other request fails with the same message as a missing
        // order.
        if (o == null || r.num("cancel") != 1) {
            return fail("订单不存在");
        }
        s.rows("orders").remove(o);
        return ok(null);
    }

    /** The tracking number and carrier of a shipped order. */
    private JsonObject express(Req r) {
        JsonObject o = s.find("orders", "oid", r.num("oid"), "uid", r.uid());
        if (o == null) {
            return fail("订单不存在");
        }
        // Orders without a logisticCode field answer as not yet shipped.
        if (!o.has("logisticCode")) {
            return fail("订单尚未发货");
        }
        return ok(pick(o, "logisticCode", "mail"));
    }

    // ---- helpers

    /** Whether the row's tag is tid or a child of tid (any tag when tid is 0). */
    private boolean inTag(JsonObject row, long tid) {
        JsonObject tag = s.find("tags", "tid", num(row, "tid"));
        // Only one level down: with tag 5 under parent 2, tid 2 matches rows of tag 5, but not
        // rows whose tag sits under 5.
        return tid == 0 || num(row, "tid") == tid || tag != null && num(tag, "pid") == tid;
    }

    private static boolean matches(JsonObject row, String search, String... fields) {
        for (String field : fields) {
            // An empty search matches every row, since any string contains the empty string.
            if (str(row, field).contains(search)) {
                return true;
            }
        }
        return false;
    }

    private String storeFile(List<StubServer.Upload> uploads) {
        // Keeps only the first upload; null tells callers that no file was sent.
        return uploads.isEmpty() ? null : s.putFile(uploads.get(0).data, uploads.get(0).type);
    }

    /** The first page, or with old=1 the page after the item whose field equals the cursor param. */
    private static JsonArray page(List<JsonObject> items, Req r, String cursor) {
        return page(items, r, cursor, cursor);
    }

    private static JsonArray page(List<JsonObject> items, Req r, String param, String field) {
        int from = 0;
        if (r.old()) {
            // Starting at the end means a cursor that matches no item gives an empty page, which
            // ends the client's paging.
            from = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (str(items.get(i), field).equals(r.str(param))) {
                    from = i + 1;
                    break;
                }
            }
        }
        // subList is a view; arr copies its rows into a new array, so the view is not held after
        // the call.
        return arr(items.subList(from, Math.min(items.size(), from + PAGE)));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        // Copies before reversing, so the table's own order is untouched.
        List<JsonObject> list = new ArrayList<>(rows);
        Collections.reverse(list);
        return list;
    }

    private static JsonObject pick(JsonObject src, String... fields) {
        JsonObject d = new JsonObject();
        for (String field : fields) {
            if (src.has(field)) {
                // Missing fields are skipped rather than written as null, and copies keep answers
                // from sharing objects with the store.
                d.add(field, src.get(field).deepCopy());
            }
        }
        return d;
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            // Rows are added as they are; callers pass rows already built fresh or copied by pick
            // or deepCopy.
            a.add(row);
        }
        return a;
    }

    private static String now() {
        // Unix seconds as a string, the form every add_time here uses.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static JsonObject ok(JsonElement dat) {
        JsonObject res = new JsonObject();
        res.addProperty("code", 0);
        res.addProperty("msg", "ok");
        // A null dat leaves the field out, so write-only endpoints answer with only code and msg.
        if (dat != null) {
            res.add("dat", dat);
        }
        return res;
    }

    private static JsonObject fail(String msg) {
        JsonObject res = new JsonObject();
        // Code 1 marks every handled failure; only the unknown-path branch of handle changes it.
        res.addProperty("code", 1);
        res.addProperty("msg", msg);
        return res;
    }
}
