// Stands in for the shop server: the state kept for one run (sessions, members, carts, orders, coupons,
// points, questions, reviews, uploaded files) and the endpoints the app calls, each answering from the
// request and that state in the shapes the app's parsing code reads. The catalogue comes from catalog.json.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import shopserver.ShopServer.Req;

final class Shop {
    static final String BASE = "https://app.printshop.example:8443/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static final class Member {
        String id, pwd, name, email, mobile, birthday = "", birthgb = "S", zipcode = "", addr = "", addrdetail = "", emailrec = "Y", smsrec = "Y", jtype = "email";
        long point;
        final List<JsonObject> points = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
    }

    static final class Coupon {
        JsonObject tpl;
        LocalDate start, end;
        String usedBy;
    }

    static final class Photo {
        String size, img, gloss, border, opt;
        long unit;
        int cnt;
    }

    static final class Cart {
        int no, group, category, cnt;
        String owner, session, kind, name, option = "", img, qtyUnit = "개", state = "upload", ordno;
        long cost;
        boolean cntMod = true;
        final List<Photo> photos = new ArrayList<>();

        long price() {
            if (photos.isEmpty()) return cost * cnt;
            long s = 0;
            for (Photo p : photos) s += p.unit * p.cnt;
            return s;
        }
    }

    static final class Order {
        String no, owner, session, state = "new", couponCode = "", ordName = "", ordMobile = "", ordEmail = "", recName = "", recPost = "", recAddr = "", recAddrDetail = "", recMobile = "", recPhone = "", memo = "";
        int deliveryGb;
        long couponCost, usePoint, shipping;
        LocalDateTime date = LocalDateTime.now();
        final List<Cart> items = new ArrayList<>();

        long goods() {
            long s = 0;
            for (Cart c : items) s += c.price();
            return s;
        }

        long real() {
            return Math.max(0, goods() + shipping - couponCost - usePoint);
        }
    }

    private final JsonObject cat;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<Integer, Cart> carts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> qnas = new ArrayList<>(), reviews = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 1;

    Shop(String catalogPath) throws IOException {
        cat = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(catalogPath)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) j.addProperty((String) kv[i], (Number) v);
            else j.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return j;
    }

    static JsonObject ok(Object... kv) {
        JsonObject p = o(kv);
        p.addProperty("rt", "success");
        if (!p.has("rtmsg")) p.addProperty("rtmsg", "");
        return o("paramset", p);
    }

    static JsonObject fail(String msg) {
        return o("paramset", o("rt", "fail", "rtmsg", msg));
    }

    private static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    private JsonArray list(String key) {
        return cat.getAsJsonArray(key);
    }

    private static String s(JsonObject j, String k) {
        return j.has(k) ? j.get(k).getAsString() : "";
    }

    private static long n(JsonObject j, String k) {
        return j.has(k) ? j.get(k).getAsLong() : 0;
    }

    private JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) if (s(e.getAsJsonObject(), field).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"euc-kr\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String img(String name) {
        return BASE + "img/" + name + ".png";
    }

    // ---------------------------------------------------------------- who is asking

    private Member user(Req r) {
        Member m = members.get(r.get("UserId"));
        if (m != null && !r.get("PrivateKey").isEmpty()) sessions.put(r.get("PrivateKey"), m.id);
        return m;
    }

    /** A guest's rows belong to the session key; once the same session names a member, they become the member's. */
    private boolean mine(Req r, Member m, String owner, String session, Runnable adopt) {
        String key = r.get("PrivateKey");
        if (m != null) {
            if (owner == null && !key.isEmpty() && key.equals(session)) adopt.run();
            return m.id.equals(owner) || (owner == null && !key.isEmpty() && key.equals(session));
        }
        return owner == null && !key.isEmpty() && key.equals(session);
    }

    private boolean mine(Req r, Member m, Cart c) {
        return mine(r, m, c.owner, c.session, () -> c.owner = m.id);
    }

    private boolean mine(Req r, Member m, Order o) {
        return mine(r, m, o.owner, o.session, () -> o.owner = m.id);
    }

    private List<Cart> myCarts(Req r, Member m, String state) {
        List<Cart> l = new ArrayList<>();
        for (Cart c : carts.values()) if (c.state.equals(state) && mine(r, m, c)) l.add(c);
        return l;
    }

    private Cart cart(Req r, Member m, String no) {
        try {
            Cart c = carts.get(Integer.parseInt(no.trim()));
            return c != null && mine(r, m, c) ? c : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Order order(Req r, Member m, String... keys) {
        for (String k : keys) {
            Order o = orders.get(r.get(k));
            if (o != null && mine(r, m, o)) return o;
        }
        return null;
    }

    // ---------------------------------------------------------------- routing

    Object serve(Req r) {
        String path = r.path.replaceAll("^/+", "").toLowerCase();
        if (path.startsWith("img/")) return png(path);
        if (path.startsWith("upload/")) return uploads.get(path.substring(7));
        Member m = user(r);
        switch (path) {
            // start-up
            case "api2/sessionkey.asp": return sessionKey(r);
            case "api2/version.asp": return o("version", s(cat, "version"), "paramset", o("rt", "success", "version", s(cat, "version")));
            case "api2/memberinfo.asp": return m == null ? fail("회원정보가 없습니다.") : memberInfo(m);
            case "api2/mycartcnt.asp": return ok("cartcnt", myCarts(r, m, "cart").size(), "noticecnt", list("notices").size());
            case "api2/popup.asp": return popup(r);
            case "api2/sizeinfo.asp": return sizeInfo();
            case "main/index.asp": return mainPage(r, m);
            case "main/prddetail.asp": return prdDetail(r);
            // product screens
            case "api2/framedetail.asp": return goodsDetail("frames", r.get("PIdx"));
            case "api2/framelist.asp": return frameList();
            case "api2/shopdetail.asp": return goodsDetail("shop", r.get("PIdx"));
            case "api2/shoplist.asp": return shopList(r.get("Category"));
            case "api2/stickerlist.asp": return stickers();
            case "api2/mcalendar.asp": return calendars();
            case "api2/calendardetail.asp": return calendarDetail(r.get("CIdx"));
            case "api2/smbooklist.asp": return simpleBooks();
            case "api2/dsbooklist.asp": return designBooks();
            case "api2/fpbookinfo.asp": return flipBook();
            case "api/phonecasemain.asp": return phoneCases();
            // members
            case "api2/useridcheck.asp": return idCheck(r.get("UserId"));
            case "api2/mjoinok.asp": return join(r);
            case "api2/loginok.asp": return login(r);
            case "api2/naver.member.asp": return naver(r);
            case "api2/useridreissue.asp": return m == null ? fail("회원정보가 없습니다.") : ok("userid", m.id);
            case "api2/userpwdfind.asp": return pwdFind(r);
            case "api2/memberpwdmodify.asp": return pwdModify(r, m);
            case "api2/membermodify.asp": return modify(r, m);
            case "api2/memberleave.asp": return leave(r, m);
            // my page
            case "api2/mypoint.asp": return m == null ? fail("로그인이 필요합니다.") : ok("point", m.point, "pointcnt", m.points.size(), "pointinfo", arr(m.points));
            case "api2/couponlist.asp": return couponList(m);
            case "api2/couponregok.asp": return couponReg(r, m);
            // customer center
            case "api2/notice.asp": return notices();
            case "api2/faq.asp": return faq();
            case "api2/qna.asp": return qnaList(r, m);
            case "api2/qnaregok.asp": return qnaWrite(r, m);
            case "api2/qnadetail.asp": return qnaDetail(r, m);
            case "api2/accessterms.asp": case "api2/personalinfo.asp": return terms(r, path.contains("access"));
            case "api2/infoprint.asp": case "api2/infocost.asp": return ok("info", arr(List.of(o("htmlgb", "Y", "htmlurl", BASE + "page/info.asp?kind=" + (path.contains("print") ? "print" : "cost"), "imgurl", img("info")))));
            case "api2/eventlist.asp": return eventList();
            case "event/eventlist.asp": return eventPage();
            case "api2/timesale.asp": return timeSale();
            case "page/notice.asp": return detailPage("notices", r.get("idx"));
            case "page/faq.asp": return detailPage("faq", r.get("idx"));
            case "page/event.asp": return detailPage("events", r.get("idx"));
            case "page/timesale.asp": return timeSalePage(r.get("tidx"));
            case "page/popup.asp": return page(s(cat.getAsJsonObject("popup"), "title"), "<p>" + esc(s(cat.getAsJsonObject("popup"), "content")) + "</p>");
            case "page/info.asp": return page("안내", "<p>" + esc(s(cat, "info" + r.get("kind"))) + "</p>");
            case "api2/reviewlist.asp": return reviewList(r, null);
            case "api2/myreviewlist.asp": return m == null ? fail("로그인이 필요합니다.") : reviewList(r, m);
            case "api2/myreviewwritelist.asp": return reviewWritable(r, m);
            case "api2/reviewwrite.asp": return reviewWrite(r, m);
            case "api2/reviewupdate.asp": case "api2/myreviewdel.asp": return reviewChange(r, m, path.contains("del"));
            // carts
            case "api2/printupload.asp": return printUpload(r, "print");
            case "api2/polaroidupload.asp": return printUpload(r, "polaroid");
            case "api2/squareupload.asp": return printUpload(r, "square");
            case "api2/printuploadend.asp": case "api2/polaroiduploadend.asp": case "api2/squareuploadend.asp": return printUploadEnd(r, m);
            case "api2/printtocart.asp": case "api2/polaroidtocart.asp": case "api2/squaretocart.asp": return toCart(r, m);
            case "api2/shoptocart.asp": return shopToCart(r, m);
            case "api2/cartlist.asp": return cartList(r, m);
            case "api2/cartdetail.asp": return cartDetail(r, m);
            case "api2/cartordcntupdate.asp": return cartCount(r, m);
            case "api2/cartdel.asp": return cartDel(r, m);
            case "api2/carttoorder.asp": return cartToOrder(r, m);
            case "api2/pluslist.asp": return plusList();
            case "api2/plustocart.asp": return plusToCart(r, m);
            // checkout and orders
            case "api2/order.asp": return orderInfo(r, m);
            case "api2/myusablecouponlist.asp": return usableCoupons(r, m);
            case "api2/addressinfo.asp": return addresses(r, m);
            case "api2/streetsido.asp": return streetSido(r);
            case "api2/zipcodesrch.asp": return zipSearch(r);
            case "api2/dongzipcode.asp": return dongSearch(r);
            case "api2/ordersend.asp": return orderSend(r, m);
            case "order2/payment.asp": return payment(r, m);
            case "api2/myorderlist.asp": return orderList(r, m);
            case "api2/myorderdetail.asp": return orderDetail(r, m);
            case "api2/myordergoodsdetail.asp": return goodsDetail(r, m);
            case "api2/myordercancel.asp": return orderCancel(r, m);
            // ---------------------------------------------------------------- frames, phone cases, accessories
            case "api2/prddetail.asp": return accessoryDetail(r.get("PIdx"));
            case "api2/frameupload.asp": return frameUpload(r);
            case "api2/frameuploadend.asp": return frameUploadEnd(r, m);
            case "api2/frametocart.asp": return toCart(r, m);
            case "api2/phonecasemodel.asp": return caseModels(r.get("Category"));
            case "api2/phonecaselist.asp": return caseLayouts(r.get("Category"), r.get("MIdx"));
            case "api2/phonecaseupload.asp": return caseUpload(r);
            // ---------------------------------------------------------------- calendars
            case "api2/calendardata.asp": return calendarData(r.get("CIdx"));
            case "api2/calendarupload.asp": return calendarUpload(r, false);
            case "api2/mcalendarupload.asp": return calendarUpload(r, true);
            case "api2/calendaruploadend.asp": case "api2/mcalendaruploadend.asp": return calendarUploadEnd(r, m);
            case "api2/calendartocart.asp": case "api2/mcalendartocart.asp": return calendarToCart(r, m);
            // ---------------------------------------------------------------- ID photos, collage, stickers, photo packs
            case "api2/printidupload.asp": return goodUpload(r, "idphoto");
            case "api2/collageupload.asp": return goodUpload(r, "collage");
            case "api2/stickerupload.asp": return goodUpload(r, "sticker");
            case "api2/squarepackupload.asp": return goodUpload(r, "squarepack");
            case "api2/polaroidpackupload.asp": return goodUpload(r, "polaroidpack");
            case "api2/giftpackupload.asp": return goodUpload(r, "giftpack");
            case "api2/polaroidpack.asp": return packTemplates(r);
            case "api2/printiduploadend.asp": case "api2/collageuploadend.asp": case "api2/stickeruploadend.asp":
            case "api2/squarepackuploadend.asp": case "api2/polaroidpackuploadend.asp": case "api2/giftpackuploadend.asp": return printUploadEnd(r, m);
            case "api2/printidtocart.asp": case "api2/collagetocart.asp": case "api2/stickertocart.asp":
            case "api2/squarepacktocart.asp": case "api2/polaroidpacktocart.asp": case "api2/giftpacktocart.asp": return goodToCart(r, m);
            // ---------------------------------------------------------------- photobooks
            case "api2/smbookupload.asp": return bookUpload(r, "smbook", 100);
            case "api2/smbookuploadend.asp": return bookUploadEnd(r, m);
            case "api2/smbooktocart.asp": return bookToCart(r, m);
            case "api2/fpbookupload.asp": return flipUpload(r);
            case "api2/fpbooksave.asp": return flipSave(r, m);
            case "api2/fpbooktocart.asp": return bookToCart(r, m);
            // ---------------------------------------------------------------- design photobooks
            case "api2/dsbookdetail.asp": return designBookDetail(r.get("PIdx"));
            case "api2/dsbooktemplate.asp": return designTemplates(r.get("PIdx"), r.get("Code"));
            case "api2/dsbookupload.asp": return designUpload(r);
            case "api2/dsbookuploadend.asp": return designUploadEnd(r, m);
            case "api2/dsbooktocart.asp": return bookToCart(r, m);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- start-up

    private JsonObject sessionKey(Req r) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder key = new StringBuilder();
        for (byte x : b) key.append(String.format("%02X", x));
        sessions.put(key.toString(), "");
        return ok("privatekey", key.toString());
    }

    private static JsonObject memberInfo(Member m) {
        return ok("userid", m.id, "usernm", m.name, "email", m.email, "mobile", m.mobile, "point", String.valueOf(m.point), "mclass", "일반회원",
                "mclassimg", img("mclass"), "jtype", m.jtype, "zipcode", m.zipcode, "addr", m.addr, "addrdetail", m.addrdetail,
                "birthday", m.birthday, "birthgb", m.birthgb, "emailrecgb", m.emailrec, "smsrecgb", m.smsrec);
    }

    private JsonObject popup(Req r) {
        JsonObject p = cat.getAsJsonObject("popup");
        JsonArray a = new JsonArray();
        if (p != null && s(p, "popgb").equalsIgnoreCase(r.get("POPGB"))) {
            a.add(o("idx", n(p, "idx"), "title", s(p, "title"), "topimg", img("popup_top_" + n(p, "idx")), "htmlgb", s(p, "htmlgb"),
                    "htmlurl", BASE + "page/popup.asp?idx=" + n(p, "idx"), "imgurl", img("popup_body_" + n(p, "idx"))));
        }
        return ok("popupcnt", a.size(), "popupinfo", a);
    }

    private JsonObject sizeInfo() {
        JsonObject z = cat.getAsJsonObject("sizes");
        return ok("printinfo", z.get("printinfo"), "polaroidinfo", z.get("polaroidinfo"), "squareinfo", z.get("squareinfo"), "collage", z.get("collage"));
    }

    private static String link(JsonObject p) {
        String q = "groupcode=" + n(p, "groupcode") + "&category=" + n(p, "category");
        for (String k : new String[]{"sizeid", "pidx", "cidx"}) if (p.has(k)) q += "&" + k + "=" + n(p, k);
        return "stylephotoapp://order?" + q;
    }

    private String mainPage(Req r, Member m) {
        if (m == null) m = members.get(String.valueOf(sessions.get(r.get("PrivateKey"))));
        StringBuilder b = new StringBuilder();
        b.append("<p>").append(m != null ? esc(m.name) + "님 환영합니다." : "로그인하시면 쿠폰을 드립니다.").append("</p><ul>");
        for (JsonElement e : list("products")) {
            JsonObject p = e.getAsJsonObject();
            b.append("<li><a href=\"").append(link(p)).append("\"><img src=\"").append(img("prd_" + n(p, "groupcode") + "_" + n(p, "category")))
                    .append("\" width=\"80\">").append(esc(s(p, "name"))).append("</a> ").append(n(p, "price")).append("원~ <a href=\"stylephotoapp://prddetail?GroupCode=")
                    .append(n(p, "groupcode")).append("&Category=").append(n(p, "category")).append("\">자세히</a></li>");
        }
        for (JsonElement e : list("events")) {
            JsonObject ev = e.getAsJsonObject();
            b.append("<li><a href=\"").append(BASE).append("page/event.asp?idx=").append(n(ev, "idx")).append("\">").append(esc(s(ev, "title"))).append("</a></li>");
        }
        return page("사진인화", b.append("</ul>").toString());
    }

    private String prdDetail(Req r) {
        for (JsonElement e : list("products")) {
            JsonObject p = e.getAsJsonObject();
            if (String.valueOf(n(p, "groupcode")).equals(r.get("groupcode")) && String.valueOf(n(p, "category")).equals(r.get("category")))
                return page(s(p, "name"), "<img src=\"" + img("prd_" + n(p, "groupcode") + "_" + n(p, "category")) + "\" width=\"200\"><p>"
                        + n(p, "price") + "원~</p>");
        }
        return page("상품 안내", "<p>없는 상품입니다.</p>");
    }

    // ---------------------------------------------------------------- product screens

    private static JsonArray imgs(String key, String name, long count) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= count; i++) a.add(o(key, img(name + "_" + i)));
        return a;
    }

    /** A frame (FrameDetail) or a shop item (ShopDetail) by its PIdx, with its images, details and options. */
    private JsonObject goodsDetail(String list, String pidx) {
        JsonObject p = find(list, "pidx", pidx);
        if (p == null) return fail("없는 상품입니다.");
        String name = list + "_" + n(p, "pidx");
        JsonArray opts = p.has("optinfo") ? p.getAsJsonArray("optinfo").deepCopy() : new JsonArray();
        for (int i = 0; i < opts.size(); i++) if (list.equals("frames")) opts.get(i).getAsJsonObject().addProperty("optimg", img(name + "_opt" + i));
        for (int i = 0; i < opts.size(); i++) if (list.equals("frames")) opts.get(i).getAsJsonObject().addProperty("optimg1", img(name + "_opt" + i + "_1"));
        return ok("prdname", s(p, "prdname"), "price", n(p, "price"), "prddetailimg", img(name + "_detail"), "prdimgcnt", n(p, "imgcnt"),
                "prdimginfo", imgs("img", name, n(p, "imgcnt")), "detailinfo", p.has("detailinfo") ? p.get("detailinfo") : new JsonArray(),
                "optgb", opts.size() > 0 ? "Y" : "N", "optname", s(p, "optname"), "optcnt", opts.size(), "optinfo", opts);
    }

    /** The frames by size (the first word of an option's name), each size with the frames made in it. */
    private JsonObject frameList() {
        Map<String, List<JsonObject>> sizes = new LinkedHashMap<>();
        for (JsonElement e : list("frames")) {
            JsonObject f = e.getAsJsonObject();
            for (JsonElement t : f.getAsJsonArray("optinfo"))
                sizes.computeIfAbsent(s(t.getAsJsonObject(), "opt").split(" ")[0], k -> new ArrayList<>()).add(o("pidx", n(f, "pidx"), "prdnm", s(f, "prdname"),
                        "price", n(f, "price"), "discountprice", n(f, "discountprice"), "listimg", img("frames_" + n(f, "pidx") + "_1"), "reviewcnt", 0));
        }
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> z : sizes.entrySet()) l.add(o("size", z.getKey(), "frameinfo", arr(z.getValue())));
        return ok("prdinfo", arr(l));
    }

    private JsonObject shopList(String category) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("shop")) {
            JsonObject p = e.getAsJsonObject();
            if (String.valueOf(n(p, "category")).equals(category))
                l.add(o("pidx", n(p, "pidx"), "prdname", s(p, "prdname"), "price", n(p, "price"), "listimg", img("shop_" + n(p, "pidx") + "_1"), "stockgb", s(p, "stockgb"), "spec", s(p, "spec")));
        }
        return ok("prdcnt", l.size(), "prdinfo", arr(l));
    }

    private JsonObject stickers() {
        JsonArray a = list("stickers").deepCopy();
        for (int i = 0; i < a.size(); i++) {
            JsonObject t = a.get(i).getAsJsonObject();
            for (String k : new String[]{"lstimg", "orgimg", "thimg"}) t.addProperty(k, img("sticker_" + (i + 1) + "_" + k));
        }
        return ok("stickerinfo", a);
    }

    private JsonObject calendars() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("calendars")) {
            JsonObject c = e.getAsJsonObject();
            l.add(o("cidx", n(c, "cidx"), "calnm", s(c, "calnm"), "calyear", n(c, "calyear"), "calmonth", n(c, "calmonth"), "totalcnt", n(c, "totalcnt"), "listimg", img("calendar_" + n(c, "cidx") + "_list")));
        }
        return ok("calendarinfo", arr(l));
    }

    private JsonObject calendarDetail(String cidx) {
        JsonObject c = find("calendars", "cidx", cidx);
        if (c == null) return fail("없는 달력입니다.");
        JsonObject res = ok("prdnm", s(c, "calnm"), "price", n(c, "price"), "size", s(c, "size"), "resolution", s(c, "resolution"), "pageinfo", s(c, "pageinfo"));
        for (int i = 1; i <= 4; i++) res.getAsJsonObject("paramset").addProperty("img" + i, img("calendar_" + cidx + "_" + i));
        return res;
    }

    private JsonObject simpleBooks() {
        JsonArray a = list("simplebooks").deepCopy();
        for (JsonElement e : a) {
            JsonObject b = e.getAsJsonObject();
            String name = "smbook_" + n(b, "pidx");
            for (String k : new String[]{"cover", "prdimg1", "prdimg2", "prdimg3", "prdimg4", "prologue", "epilogue"}) b.addProperty(k, img(name + "_" + k));
            JsonArray samples = new JsonArray();
            for (JsonElement z : b.getAsJsonArray("sizeinfo")) {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement t : b.getAsJsonArray("samples")) l.add(o("ptype", t.getAsString(), "imgurl", img(name + "_" + s(z.getAsJsonObject(), "sizenm") + "_" + l.size())));
                samples.add(o("sizenm", s(z.getAsJsonObject(), "sizenm"), "imginfo", arr(l)));
            }
            b.add("sampleinfo", samples);
        }
        return ok("prddata", a);
    }

    private JsonObject designBooks() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("designbooks")) {
            JsonObject b = e.getAsJsonObject();
            String name = "dsbook_" + n(b, "pidx");
            l.add(o("pidx", n(b, "pidx"), "prdnm", s(b, "prdnm"), "list", img(name + "_list"), "coverback", img(name + "_coverback"),
                    "prologue", img(name + "_prologue"), "epilogue", img(name + "_epilogue"), "page", imgs("img", name + "_page", n(b, "pages"))));
        }
        return ok("bookinfo", arr(l));
    }

    private JsonObject flipBook() {
        JsonObject f = cat.getAsJsonObject("flipbook");
        List<JsonObject> sizes = new ArrayList<>();
        for (JsonElement e : f.getAsJsonArray("sizeinfo")) {
            JsonObject z = e.getAsJsonObject();
            List<JsonObject> samples = new ArrayList<>();
            for (JsonElement t : z.getAsJsonArray("samples")) samples.add(o("ptype", t.getAsString(), "imgurl", img("fpbook_" + s(z, "size") + "_" + samples.size())));
            sizes.add(o("size", s(z, "size"), "price", n(z, "price"), "addprice", n(z, "addprice"), "sampleinfo", arr(samples)));
        }
        JsonArray themes = imgs("img", "fpbook_theme", n(f, "themes"));
        for (int i = 0; i < themes.size(); i++) {
            themes.get(i).getAsJsonObject().addProperty("idx", i + 1);
            themes.get(i).getAsJsonObject().addProperty("icon", img("fpbook_theme_icon_" + (i + 1)));
        }
        return ok("basicpage", n(f, "basicpage"), "maxpage", n(f, "maxpage"), "themeinfo", themes, "sizeinfo", arr(sizes));
    }

    private JsonObject phoneCases() {
        JsonArray a = list("cases").deepCopy();
        for (JsonElement e : a) {
            JsonObject c = e.getAsJsonObject();
            c.addProperty("price", String.format("%,d원", n(c, "price")));
            c.addProperty("optgb", c.has("optinfo") && c.getAsJsonArray("optinfo").size() > 0 ? "Y" : "N");
            c.add("imginfo", imgs("img", "case_" + n(c, "category"), n(c, "imgcnt")));
        }
        return ok("catedata", a);
    }

    // ---------------------------------------------------------------- members

    private JsonObject idCheck(String id) {
        if (id.isEmpty()) return fail("아이디를 입력하세요.");
        for (Member x : members.values()) if (x.id.equalsIgnoreCase(id) || x.email.equalsIgnoreCase(id)) return fail("이미 사용중인 아이디입니다.");
        return ok("rtmsg", "사용 가능한 아이디입니다.");
    }

    private JsonObject join(Req r) {
        String email = r.get("Email");
        if (email.isEmpty() || !email.contains("@")) return fail("이메일을 확인해 주세요.");
        JsonObject chk = idCheck(email);
        if (!"success".equals(s(chk.getAsJsonObject("paramset"), "rt"))) return chk;
        if (r.get("Pwd").isEmpty() || !r.get("Pwd").equals(r.get("Pwd1"))) return fail("비밀번호가 일치하지 않습니다.");
        if (r.get("UserNM").isEmpty()) return fail("이름을 입력하세요.");
        Member m = new Member();
        m.id = email;
        m.email = email;
        m.pwd = r.get("Pwd");
        m.name = r.get("UserNM");
        m.mobile = r.get("Mobile");
        m.birthday = r.get("BirthDay");
        if (!r.get("BirthGB").isEmpty()) m.birthgb = r.get("BirthGB");
        if (!r.get("EmailRecGB").isEmpty()) m.emailrec = r.get("EmailRecGB");
        if (!r.get("SMSRecGB").isEmpty()) m.smsrec = r.get("SMSRecGB");
        m.zipcode = r.get("Zipcode");
        m.addr = r.get("Addr1");
        m.addrdetail = (r.get("Addr2") + " " + r.get("Addr3")).trim();
        members.put(m.id, m);
        givePoint(m, "적립", n(cat, "joinPoint"), "회원가입 적립금");
        for (JsonElement c : list("joinCoupons")) addCoupon(m, find("coupons", "code", c.getAsString()));
        return ok("rtmsg", "회원가입이 완료되었습니다.", "userid", m.id);
    }

    private void givePoint(Member m, String type, long amount, String content) {
        if (amount == 0) return;
        m.point += amount;
        m.points.add(0, o("typenm", type, "point", String.valueOf(amount), "content", content, "regdt", LocalDate.now().format(DAY)));
    }

    private void addCoupon(Member m, JsonObject tpl) {
        if (tpl == null) return;
        Coupon c = new Coupon();
        c.tpl = tpl;
        c.start = LocalDate.now();
        c.end = c.start.plusDays(n(tpl, "days"));
        m.coupons.add(c);
    }

    private JsonObject login(Req r) {
        Member m = null;
        for (Member x : members.values()) if (x.email.equalsIgnoreCase(r.get("Email")) || x.id.equalsIgnoreCase(r.get("Email"))) m = x;
        if (m == null) return fail("가입되지 않은 아이디입니다.");
        if (!m.pwd.equals(r.get("Pwd"))) return fail("비밀번호가 일치하지 않습니다.");
        sessions.put(r.get("PrivateKey"), m.id);
        return ok("userid", m.id, "usernm", m.name, "rtmsg", "로그인되었습니다.");
    }

    private JsonObject naver(Req r) {
        if (r.get("EncId").isEmpty()) return fail("네이버 계정 정보가 없습니다.");
        Member m = members.get("naver:" + r.get("EncId"));
        if (m == null) {
            m = new Member();
            m.id = "naver:" + r.get("EncId");
            m.email = r.get("Email");
            m.name = r.get("Name");
            m.mobile = "";
            m.pwd = "";
            m.jtype = "naver";
            members.put(m.id, m);
        }
        sessions.put(r.get("PrivateKey"), m.id);
        return ok("userid", m.id);
    }

    private JsonObject pwdFind(Req r) {
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(r.get("Email")) && m.name.equals(r.get("UserName")) && !"naver".equals(m.jtype)) {
                m.pwd = Long.toString(rnd.nextLong() & 0xFFFFFFFFL, 36);
                // No mail goes out in this stub: the new temporary password is only printed to
                // standard output, although the answer tells the app it was sent by email.
                System.out.println("[shop server] mail to " + m.email + ": temporary password " + m.pwd);
                return ok("rtmsg", "임시 비밀번호를 이메일로 보내드렸습니다.");
            }
        }
        return fail("일치하는 회원정보가 없습니다.");
    }

    private JsonObject pwdModify(Req r, Member m) {
        if (m == null) return fail("로그인이 필요합니다.");
        if (!m.pwd.equals(r.get("UserPwd"))) return fail("현재 비밀번호가 일치하지 않습니다.");
        if (r.get("UserPwdN").isEmpty()) return fail("새 비밀번호를 입력하세요.");
        m.pwd = r.get("UserPwdN");
        return ok("rtmsg", "비밀번호가 변경되었습니다.");
    }

    private JsonObject modify(Req r, Member m) {
        if (m == null) return fail("로그인이 필요합니다.");
        if (r.p.containsKey("Email") && !r.get("Email").isEmpty()) m.email = r.get("Email");
        if (r.p.containsKey("Mobile")) m.mobile = r.get("Mobile");
        if (r.p.containsKey("BirthDay")) m.birthday = r.get("BirthDay");
        if (r.p.containsKey("BirthGB")) m.birthgb = r.get("BirthGB");
        if (r.p.containsKey("Zipcode")) m.zipcode = r.get("Zipcode");
        if (r.p.containsKey("Addr1")) m.addr = r.get("Addr1");
        if (r.p.containsKey("Addr2")) m.addrdetail = r.get("Addr2");
        if (r.p.containsKey("EmailRecGB")) m.emailrec = r.get("EmailRecGB");
        if (r.p.containsKey("SMSRecGB")) m.smsrec = r.get("SMSRecGB");
        return ok("rtmsg", "회원정보가 수정되었습니다.");
    }

    private JsonObject leave(Req r, Member m) {
        if (m == null) return fail("로그인이 필요합니다.");
        if (!"naver".equals(m.jtype) && !m.pwd.equals(r.get("UserPwd"))) return fail("비밀번호가 일치하지 않습니다.");
        members.remove(m.id);
        sessions.values().removeIf(m.id::equals);
        return ok("rtmsg", "회원탈퇴가 완료되었습니다.");
    }

    // ---------------------------------------------------------------- coupons

    private JsonObject couponJson(Coupon c) {
        JsonObject t = c.tpl;
        JsonArray use = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("useprd")) use.add(o("prdnm", e.getAsString()));
        String amount = String.valueOf(n(t, "amount"));
        return o("couponname", s(t, "name"), "couponcode", s(t, "code"), "totalcost", amount, "realcost", amount,
                "startday", c.start.format(DAY), "endday", c.end.format(DAY), "expireday", c.end.format(DAY), "deliverygb", s(t, "deliverygb"),
                "minprice", String.valueOf(n(t, "minprice")), "maxprice", String.valueOf(n(t, "maxprice")), "distype", s(t, "distype"),
                "prdgb", s(t, "prdgb"), "useprdcnt", use.size(), "useprd", use);
    }

    private static List<Coupon> usable(Member m) {
        List<Coupon> l = new ArrayList<>();
        if (m != null) for (Coupon c : m.coupons) if (c.usedBy == null && !LocalDate.now().isAfter(c.end)) l.add(c);
        return l;
    }

    private JsonObject couponList(Member m) {
        if (m == null) return fail("로그인이 필요합니다.");
        List<JsonObject> l = new ArrayList<>();
        for (Coupon c : usable(m)) l.add(couponJson(c));
        return ok("couponcnt", l.size(), "couponinfo", arr(l));
    }

    private JsonObject couponReg(Req r, Member m) {
        if (m == null) return fail("로그인이 필요합니다.");
        JsonObject t = find("coupons", "code", r.get("CouponCode"));
        if (t == null) return fail("존재하지 않는 쿠폰번호입니다.");
        for (Coupon c : m.coupons) if (c.tpl == t) return fail("이미 등록된 쿠폰입니다.");
        addCoupon(m, t);
        return ok("rtmsg", "쿠폰이 등록되었습니다.");
    }

    /** The discount a coupon gives on an order, or -1 when it cannot be used there. */
    private static long discount(Coupon c, Order o) {
        JsonObject t = c.tpl;
        String gb = s(t, "prdgb");
        long base = 0;
        for (Cart x : o.items)
            if ("A".equals(gb) || ("P".equals(gb) && x.group == 100) || ("F".equals(gb) && x.group == 200)) base += x.price();
        long total = o.goods();
        if (base == 0 || total < n(t, "minprice") || (n(t, "maxprice") > 0 && total > n(t, "maxprice"))) return -1;
        return Math.min(base, "R".equals(s(t, "distype")) ? base * n(t, "amount") / 100 : n(t, "amount"));
    }

    // ---------------------------------------------------------------- customer center

    private JsonObject notices() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("notices")) {
            JsonObject x = e.getAsJsonObject();
            l.add(o("idx", n(x, "idx"), "title", s(x, "title"), "regday", s(x, "regday"), "detailurl", BASE + "page/notice.asp?idx=" + n(x, "idx")));
        }
        return ok("noticecnt", l.size(), "noticeinfo", arr(l));
    }

    private JsonObject faq() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("faq")) {
            JsonObject x = e.getAsJsonObject();
            l.add(o("idx", n(x, "idx"), "title", s(x, "title"), "detailurl", BASE + "page/faq.asp?idx=" + n(x, "idx")));
        }
        return ok("totalnum", l.size(), "faqinfo", arr(l));
    }

    private String detailPage(String key, String idx) {
        JsonObject x = find(key, "idx", idx);
        return x == null ? page("안내", "<p>없는 글입니다.</p>") : page(s(x, "title"), "<p>" + esc(s(x, "content")) + "</p>");
    }

    private boolean mineQna(Req r, Member m, JsonObject q) {
        return m != null ? m.id.equals(s(q, "owner")) : s(q, "owner").isEmpty() && s(q, "session").equals(r.get("PrivateKey"));
    }

    private JsonObject qnaList(Req r, Member m) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : qnas)
            if (mineQna(r, m, q)) l.add(0, o("idx", q.get("idx"), "title", q.get("title"), "regday", q.get("regday"), "angb", q.get("angb"), "qcontent", q.get("qcontent"),
                    "acontent", q.get("acontent"), "detailurl", BASE + "API2/QNADetail.asp?idx=" + q.get("idx").getAsInt()));
        return ok("cnt", l.size(), "qnainfo", arr(l));
    }

    private JsonObject qnaWrite(Req r, Member m) {
        if (r.get("Title").isEmpty() || r.get("Content").isEmpty()) return fail("제목과 내용을 입력하세요.");
        qnas.add(o("idx", seq++, "owner", m == null ? "" : m.id, "session", r.get("PrivateKey"), "title", r.get("Title"), "qcontent", r.get("Content"),
                "mobile", r.get("Mobile"), "evaluation", r.get("Evaluation"), "regday", LocalDate.now().format(DAY), "angb", "답변대기", "acontent", ""));
        return ok("rtmsg", "문의가 등록되었습니다.");
    }

    private String qnaDetail(Req r, Member m) {
        for (JsonObject q : qnas)
            if (String.valueOf(q.get("idx").getAsInt()).equals(r.get("idx")))
                return page(s(q, "title"), "<p>" + esc(s(q, "qcontent")) + "</p><p>" + esc(s(q, "angb")) + "</p><p>" + esc(s(q, "acontent")) + "</p>");
        return page("1:1 문의", "<p>없는 문의입니다.</p>");
    }

    private Object terms(Req r, boolean access) {
        String t = s(cat, "terms"), p = s(cat, "privacy");
        if ("GET".equals(r.method)) return page(access ? "이용약관" : "개인정보 취급방침", "<p>" + esc(access ? t : p) + "</p>");
        JsonObject j = ok("accessterms", t, "personalinfo", p, "rtMsg", "");
        j.add("ParamSet", o("Rt", "Success", "Usage", t, "Policy", p, "rtmsg", ""));
        return j;
    }

    private JsonObject eventList() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("events")) {
            JsonObject x = e.getAsJsonObject();
            l.add(o("idx", n(x, "idx"), "title", s(x, "title"), "eventimg", img("event_" + n(x, "idx")), "detailurl", BASE + "page/event.asp?idx=" + n(x, "idx")));
        }
        return ok("eventcnt", l.size(), "eventinfo", arr(l));
    }

    private String eventPage() {
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement e : list("events")) {
            JsonObject x = e.getAsJsonObject();
            b.append("<li><a href=\"").append(BASE).append("page/event.asp?idx=").append(n(x, "idx")).append("\"><img src=\"").append(img("event_" + n(x, "idx")))
                    .append("\" width=\"120\">").append(esc(s(x, "title"))).append("</a> ").append(esc(s(x, "regday"))).append("</li>");
        }
        return page("이벤트", b.append("</ul>").toString());
    }

    private JsonObject timeSale() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("timesale")) {
            JsonObject x = e.getAsJsonObject().deepCopy();
            x.remove("content");
            x.addProperty("img", img("timesale_" + n(x, "tidx")));
            x.addProperty("contenturl", BASE + "page/timesale.asp?tidx=" + n(x, "tidx"));
            l.add(x);
        }
        return ok("timesalecnt", l.size(), "timesaleinfo", arr(l));
    }

    private String timeSalePage(String tidx) {
        JsonObject x = find("timesale", "tidx", tidx);
        return x == null ? page("타임세일", "<p>종료된 세일입니다.</p>") : page(s(x, "title"), "<p>" + esc(s(x, "content")) + "</p><p>" + n(x, "price") + "원 → "
                + n(x, "discountprice") + "원</p><p>" + esc(s(x, "sdate")) + " ~ " + esc(s(x, "edate")) + "</p>");
    }

    // ---------------------------------------------------------------- reviews (feedback)

    private static String groupName(int g) {
        switch (g) {
            case 100: return "사진인화";
            case 200: return "액자";
            case 300: return "액세서리";
            case 400: return "포토북";
            case 500: return "달력";
            case 600: return "폰케이스";
            default: return "기타";
        }
    }

    private JsonObject reviewList(Req r, Member m) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : reviews)
            if ((m == null || m.id.equals(s(x, "userid"))) && (r.get("Category").isEmpty() || r.get("Category").equals(s(x, "group")))) l.add(0, x);
        return ok("reviewcnt", l.size(), "reviewinfo", arr(l));
    }

    private JsonObject reviewWritable(Req r, Member m) {
        if (m == null) return fail("로그인이 필요합니다.");
        List<JsonObject> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!m.id.equals(o.owner) || !"ordered".equals(o.state)) continue;
            for (Cart c : o.items) {
                boolean done = false;
                for (JsonObject x : reviews) done |= s(x, "idx").equals(String.valueOf(c.no));
                if (!done && (r.get("Category").isEmpty() || r.get("Category").equals(String.valueOf(c.group))))
                    l.add(o("idx", c.no, "catenm", groupName(c.group), "prdnm", c.name, "opt", c.option, "title", o.no, "cost", c.cost, "ordcnt", c.cnt, "price", c.price(), "img", BASE + c.img));
            }
        }
        return ok("reviewwritecnt", l.size(), "reviewwriteinfo", arr(l));
    }

    private JsonObject reviewWrite(Req r, Member m) {
        if (m == null) return fail("로그인이 필요합니다.");
        if (r.get("Content").isEmpty()) return fail("내용을 입력하세요.");
        for (Order o : orders.values())
            if (m.id.equals(o.owner) && "ordered".equals(o.state))
                for (Cart c : o.items)
                    if (String.valueOf(c.no).equals(r.get("Idx"))) {
                        for (JsonObject x : reviews) if (s(x, "idx").equals(r.get("Idx"))) return fail("이미 후기를 작성했습니다.");
                        reviews.add(o("ridx", seq++, "idx", String.valueOf(c.no), "group", String.valueOf(c.group), "catenm", groupName(c.group), "evaluation", r.get("Evaluation"),
                                "userid", m.id, "regday", LocalDate.now().format(DAY), "content", r.get("Content"), "img", BASE + c.img));
                        return ok("rtmsg", "후기가 등록되었습니다.");
                    }
        return fail("후기를 쓸 수 있는 상품이 아닙니다.");
    }

    private JsonObject reviewChange(Req r, Member m, boolean delete) {
        if (m == null) return fail("로그인이 필요합니다.");
        for (JsonObject x : reviews)
            if (s(x, "ridx").equals(r.get("RIdx")) && m.id.equals(s(x, "userid"))) {
                if (delete) {
                    reviews.remove(x);
                    return ok("rtmsg", "후기가 삭제되었습니다.");
                }
                if (r.get("Content").isEmpty()) return fail("내용을 입력하세요.");
                x.addProperty("content", r.get("Content"));
                x.addProperty("evaluation", r.get("Evaluation"));
                return ok("rtmsg", "후기가 수정되었습니다.");
            }
        return fail("없는 후기입니다.");
    }

    // ---------------------------------------------------------------- carts

    private JsonObject sizeOf(int sizeId) {
        for (Map.Entry<String, JsonElement> e : cat.getAsJsonObject("sizes").entrySet())
            for (JsonElement x : e.getValue().getAsJsonArray()) if (n(x.getAsJsonObject(), "sizeid") == sizeId) return x.getAsJsonObject();
        return null;
    }

    /**
     * The upload's cart row that CartNo names (of this kind, the session's or its member's), or else a new row of the kind
     * that {@code init} fills; null when the named row has left the upload.
     */
    private Cart uploadCart(Req r, String kind, Consumer<Cart> init) {
        String key = r.get("PrivateKey"), who = sessions.get(key);
        for (Cart x : carts.values())
            if (String.valueOf(x.no).equals(r.get("CartNo")) && kind.equals(x.kind) && (key.equals(x.session) || (x.owner != null && x.owner.equals(who))))
                return "upload".equals(x.state) ? x : null;
        Cart c = new Cart();
        c.no = seq++;
        c.session = key;
        c.owner = who == null || who.isEmpty() ? null : who;
        c.kind = kind;
        init.accept(c);
        carts.put(c.no, c);
        return c;
    }

    private Object printUpload(Req r, String kind) {
        byte[] file = r.files.get("FileName");
        JsonObject size = sizeOf(r.num("SizeId"));
        if (file == null || file.length == 0) return fail("사진 파일이 없습니다.");
        if (size == null) return fail("없는 인화 크기입니다.");
        Cart c = uploadCart(r, kind, x -> {
            x.group = 100;
            x.category = "print".equals(kind) ? 100 : "polaroid".equals(kind) ? 200 : 300;
            x.name = "print".equals(kind) ? "사진인화" : "polaroid".equals(kind) ? "폴라로이드 인화" : "정사각 인화";
            x.qtyUnit = "장";
            x.cntMod = false;
        });
        if (c == null) return fail("이미 장바구니에 담긴 주문입니다.");
        String name = r.fileNames.getOrDefault("FileName", "photo.jpg").toLowerCase();
        String id = (seq++) + (name.endsWith(".png") ? ".png" : ".jpg");
        uploads.put(id, file);
        Photo p = new Photo();
        p.size = s(size, "size");
        p.unit = n(size, "price");
        p.cnt = Math.max(1, r.num("OrdCnt"));
        p.img = "upload/" + id;
        p.gloss = r.get("Gloss").isEmpty() ? "Y" : r.get("Gloss");
        p.border = r.get("Border").isEmpty() ? "N" : r.get("Border");
        p.opt = r.get("Option").isEmpty() ? "I" : r.get("Option");
        c.photos.add(p);
        if (c.img == null) c.img = p.img;
        return ok("cartno", String.valueOf(c.no), "filecnt", c.photos.size());
    }

    private static void summarize(Cart c) {
        Map<String, Integer> bySize = new LinkedHashMap<>();
        int total = 0;
        for (Photo p : c.photos) {
            bySize.merge(p.size, p.cnt, Integer::sum);
            total += p.cnt;
        }
        StringBuilder opt = new StringBuilder();
        for (Map.Entry<String, Integer> e : bySize.entrySet()) opt.append(opt.length() > 0 ? ", " : "").append(e.getKey()).append(" ").append(e.getValue()).append("장");
        c.option = opt.toString();
        c.cnt = total;
        c.cost = total == 0 ? 0 : c.price() / total;
    }

    private JsonObject printUploadEnd(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null || c.photos.isEmpty()) return fail("업로드된 사진이 없습니다.");
        summarize(c);
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (Photo p : c.photos) {
            JsonObject row = rows.computeIfAbsent(p.size, k -> o("size", k, "img", BASE + p.img, "price", p.unit, "ordcnt", 0));
            row.addProperty("ordcnt", row.get("ordcnt").getAsInt() + p.cnt);
        }
        return ok("cartno", String.valueOf(c.no), "discountgb", "N", "printcnt", c.cnt, "printprice", c.price(), "printdisprice", c.price(), "printinfo", arr(new ArrayList<>(rows.values())));
    }

    private JsonObject toCart(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null || c.photos.isEmpty()) return fail("업로드된 사진이 없습니다.");
        if (!"upload".equals(c.state)) return fail("이미 장바구니에 담긴 상품입니다.");
        summarize(c);
        c.state = "cart";
        return ok("cartno", String.valueOf(c.no), "rtmsg", "장바구니에 담았습니다.");
    }

    /** An accessory (the shop list's product with that pidx, which its screens order from) goes into the cart with its count and one of its options. */
    private JsonObject shopToCart(Req r, Member m) {
        JsonObject p = find("shop", "pidx", r.get("PIdx"));
        if (p == null) return fail("없는 상품입니다.");
        if (p.has("optinfo") ? frameOption(p.getAsJsonArray("optinfo"), r.get("Option")) == null : !r.get("Option").isEmpty()) return fail("없는 옵션입니다.");
        if (r.num("OrdCnt") < 1) return fail("수량은 1개 이상이어야 합니다.");
        Cart c = new Cart();
        c.no = seq++;
        c.session = r.get("PrivateKey");
        c.owner = m == null ? null : m.id;
        c.kind = "shop";
        c.group = 300;
        c.category = (int) n(p, "category");
        c.name = s(p, "prdname");
        c.option = r.get("Option");
        c.cost = n(p, "price");
        c.cnt = r.num("OrdCnt");
        c.img = "img/shop_" + n(p, "pidx") + "_1.png";
        c.state = "cart";
        carts.put(c.no, c);
        return ok("cartno", String.valueOf(c.no), "rtmsg", "장바구니에 담았습니다.");
    }

    /** One cart row; its qtytitle is the count followed by its unit ("2개"), which the cart screen reads and rewrites after a count change. */
    private static JsonObject cartRow(Cart c) {
        return o("cartno", c.no, "groupcode", String.valueOf(c.group), "category", String.valueOf(c.category), "prdname", c.name, "cost", c.cost, "ordcnt", c.cnt,
                "price", c.price(), "option", c.option, "ordcntmdgb", c.cntMod ? "Y" : "N", "prdimg", BASE + c.img, "qtytitle", c.cnt + c.qtyUnit,
                "bookname", c.name, "booktitle", c.name, "pageaddprice", 0, "addprice", 0, "calnm", c.name, "caltype", c.option);
    }

    private JsonObject cartList(Req r, Member m) {
        List<Cart> l = myCarts(r, m, "cart");
        if (l.isEmpty()) return fail("장바구니가 존재하지 않습니다.");
        String[][] groups = {{"100", "print"}, {"200", "frame"}, {"300", "shop"}, {"400", "album"}, {"500", "calendar"}, {"600", "phone"}};
        JsonObject p = new JsonObject();
        p.addProperty("rt", "success");
        p.addProperty("rtmsg", "");
        long all = 0;
        for (String[] g : groups) {
            JsonArray a = new JsonArray();
            long sum = 0;
            for (Cart c : l)
                if (String.valueOf(c.group).equals(g[0])) {
                    a.add(cartRow(c));
                    sum += c.price();
                }
            all += sum;
            p.addProperty(g[1] + "gb", a.size() > 0 ? "Y" : "N");
            p.add(g[1] + "info", a);
            p.addProperty(g[1] + "price", sum);
        }
        p.addProperty("cartcnt", l.size());
        p.addProperty("totalprice", all);
        return o("paramset", p);
    }

    /** The detail rows of one item: a print's photos, or the item itself. */
    private static List<JsonObject> detailRows(Cart c) {
        List<JsonObject> l = new ArrayList<>();
        for (Photo p : c.photos)
            l.add(o("sizeinfo", p.size, "pic", BASE + p.img, "ordprice", p.unit, "ordcnt", p.cnt, "opt", p.opt, "gloss", p.gloss, "border", p.border));
        if (c.photos.isEmpty()) l.add(o("prdname", c.name, "opt", c.option, "pic", BASE + c.img, "ordprice", c.cost, "ordcnt", c.cnt));
        return l;
    }

    private JsonObject cartDetail(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null) return fail("없는 장바구니 상품입니다.");
        List<JsonObject> l = detailRows(c);
        return ok("prdcnt", l.size(), "prdinfo", arr(l));
    }

    private JsonObject cartCount(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null || !"cart".equals(c.state)) return fail("없는 장바구니 상품입니다.");
        if (!c.cntMod) return fail("수량을 바꿀 수 없는 상품입니다.");
        if (r.num("OrdCnt") < 1) return fail("수량은 1개 이상이어야 합니다.");
        c.cnt = r.num("OrdCnt");
        return ok("rtmsg", "수량이 변경되었습니다.", "ordcnt", c.cnt, "price", c.price());
    }

    private JsonObject cartDel(Req r, Member m) {
        int n = 0;
        for (String no : r.get("CartNo").split(",")) {
            Cart c = cart(r, m, no);
            if (c != null && !"ordered".equals(c.state)) {
                carts.remove(c.no);
                n++;
            }
        }
        return n == 0 ? fail("삭제할 상품이 없습니다.") : ok("rtmsg", n + "개 상품을 삭제했습니다.", "cartcnt", myCarts(r, m, "cart").size());
    }

    private JsonObject cartToOrder(Req r, Member m) {
        Order o = new Order();
        for (String no : r.get("CartNo").split(",")) {
            Cart c = cart(r, m, no);
            if (c == null || !"cart".equals(c.state)) continue;
            Order old = c.ordno == null ? null : orders.get(c.ordno);
            if (old != null && "new".equals(old.state)) old.items.remove(c);
            o.items.add(c);
        }
        if (o.items.isEmpty()) return fail("주문할 상품이 없습니다.");
        o.no = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", seq++);
        o.owner = m == null ? null : m.id;
        o.session = r.get("PrivateKey");
        for (Cart c : o.items) c.ordno = o.no;
        orders.put(o.no, o);
        return ok("ordno", o.no, "totalprice", o.goods());
    }

    private JsonObject plusList() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("plus")) {
            JsonObject x = e.getAsJsonObject();
            l.add(o("pidx", n(x, "pidx"), "prdname", s(x, "prdname"), "price", n(x, "price"), "discountprice", n(x, "discountprice"),
                    "listimg", img("plus_" + n(x, "pidx")), "detailimg", img("plus_detail_" + n(x, "pidx"))));
        }
        return ok("prdcnt", l.size(), "prdinfo", arr(l));
    }

    private JsonObject plusToCart(Req r, Member m) {
        Order o = order(r, m, "OrdNo");
        if (o == null || !"new".equals(o.state)) return fail("없는 주문입니다.");
        int n = 0;
        for (String idx : r.get("PIdx").split(",")) {
            JsonObject x = find("plus", "pidx", idx.trim());
            if (x == null) continue;
            Cart c = new Cart();
            c.no = seq++;
            c.owner = o.owner;
            c.session = o.session;
            c.group = 300;
            c.category = 900;
            c.name = s(x, "prdname");
            c.cost = n(x, "discountprice");
            c.cnt = 1;
            c.img = "img/plus_" + n(x, "pidx") + ".png";
            c.state = "order";
            c.ordno = o.no;
            carts.put(c.no, c);
            o.items.add(c);
            n++;
        }
        return n == 0 ? fail("추가할 상품이 없습니다.") : ok("rtmsg", "추가상품을 담았습니다.", "ordno", o.no);
    }

    // ---------------------------------------------------------------- checkout

    private long shipping(Order o, int kind) {
        JsonObject d = cat.getAsJsonObject("delivery");
        if (kind == 0 || o.goods() >= n(d, "freeover")) return 0;
        return kind == 2 ? n(d, "deliverycost") : n(d, "postcost");
    }

    private JsonObject orderInfo(Req r, Member m) {
        Order o = order(r, m, "ordno");
        if (o == null || !"new".equals(o.state)) return fail("없는 주문입니다.");
        List<JsonObject> l = new ArrayList<>();
        int cnt = 0;
        for (Cart c : o.items) {
            JsonObject j = o("cartno", c.no, "groupcode", String.valueOf(c.group), "category", String.valueOf(c.category), "prdnm", c.name, "opt", c.option,
                    "ordcnt", c.cnt, "cost", c.cost, "price", c.price(), "prdimg", c.img);
            if (c.group == 400) {
                j.addProperty("addprice", 0);
                j.addProperty("booktitle", c.name);
            }
            l.add(j);
            cnt += c.cnt;
        }
        return ok("ordno", o.no, "tordcost", o.goods(), "tordcnt", cnt, "postcost", shipping(o, 1), "deliverycost", shipping(o, 2),
                "deliverygb", s(cat.getAsJsonObject("delivery"), "deliverygb"), "prdinfo", arr(l));
    }

    /** The coupons usable on the order; a guest (no member) has none. */
    private JsonObject usableCoupons(Req r, Member m) {
        Order o = order(r, m, "OrdNo");
        if (o == null) return fail("없는 주문입니다.");
        List<JsonObject> l = new ArrayList<>();
        for (Coupon c : usable(m)) {
            long d = discount(c, o);
            JsonObject j = couponJson(c);
            j.addProperty("usegb", d < 0 ? "N" : "Y");
            j.addProperty("usecouponcost", Math.max(0, d));
            j.addProperty("pusecouponcost", Math.max(0, d));
            j.addProperty("deliverycost", shipping(o, 2));
            j.addProperty("postcost", shipping(o, 1));
            l.add(j);
        }
        return ok("couponcnt", l.size(), "couponinfo", arr(l));
    }

    private JsonObject addresses(Req r, Member m) {
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> l = new ArrayList<>();
        for (Order o : orders.values())
            if (!"new".equals(o.state) && mine(r, m, o) && seen.add(o.recName + o.recPost + o.recAddr + o.recAddrDetail))
                l.add(0, o("name", o.recName, "post", o.recPost, "addr", o.recAddr, "addrdetail", o.recAddrDetail,
                        "mobile", o.recMobile.replaceAll("^(\\d{3})(\\d{3,4})(\\d{4})$", "$1-$2-$3"), "phone", o.recPhone));
        return l.isEmpty() ? fail("최근 배송지가 없습니다.") : ok("addrcnt", l.size(), "addrinfo", arr(l));
    }

    private JsonObject streetSido(Req r) {
        Set<String> vals = new LinkedHashSet<>();
        for (JsonElement e : list("addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (r.get("Sido").isEmpty()) vals.add(s(a, "sido"));
            else if (s(a, "sido").equals(r.get("Sido"))) vals.add(s(a, "gugun"));
        }
        List<JsonObject> l = new ArrayList<>();
        for (String v : vals) l.add(o("value", v, "text", v));
        return ok("info", arr(l));
    }

    private JsonObject zipSearch(Req r) {
        String key = r.get("userkey");
        if (key.isEmpty()) return fail("검색어를 입력하세요.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("addresses")) {
            JsonObject a = e.getAsJsonObject();
            String area = s(a, "sido") + " " + s(a, "gugun");
            if ((r.get("Sido").isEmpty() || s(a, "sido").equals(r.get("Sido"))) && (r.get("gugun").isEmpty() || s(a, "gugun").equals(r.get("gugun")))
                    && (s(a, "road").contains(key) || s(a, "dong").contains(key)))
                l.add(o("zipcode", s(a, "zipcode"), "viewaddress", area + " " + s(a, "road"), "viewoldaddress", area + " " + s(a, "dong") + " " + s(a, "jibun"),
                        "sendaddress1", area + " " + s(a, "road"), "sendaddress2", "(" + s(a, "dong") + ")"));
        }
        return ok("addrinfo", arr(l));
    }

    private JsonObject dongSearch(Req r) {
        String key = r.get("UserKey");
        if (key.isEmpty()) return o("ParamSet", o("rt", "fail"), "message", "검색어를 입력하세요.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list("addresses")) {
            JsonObject a = e.getAsJsonObject();
            String area = s(a, "sido") + " " + s(a, "gugun") + " " + s(a, "dong");
            if (s(a, "dong").contains(key)) l.add(o("zipcode", s(a, "zipcode"), "viewaddress", area + " " + s(a, "jibun"), "sendaddress", area));
        }
        return o("ParamSet", o("rt", "success", "addrinfo", arr(l)), "message", "");
    }

    private JsonObject orderSend(Req r, Member m) {
        Order o = order(r, m, "OrdNo");
        if (o == null || !"new".equals(o.state)) return fail("없는 주문입니다.");
        if (r.get("OrdName").isEmpty() || r.get("RecName").isEmpty() || r.get("RecMobile").isEmpty()) return fail("주문자와 받는 분 정보를 입력하세요.");
        int kind = r.num("DeliveryGB");
        if (kind != 0 && (r.get("RecPost").isEmpty() || r.get("RecAddr").isEmpty())) return fail("배송지 주소를 입력하세요.");
        Coupon coupon = null;
        long couponCost = 0;
        if (!r.get("CouponCode").isEmpty()) {
            for (Coupon c : usable(m)) if (s(c.tpl, "code").equalsIgnoreCase(r.get("CouponCode"))) coupon = c;
            if (coupon == null || (couponCost = discount(coupon, o)) < 0) return fail("사용할 수 없는 쿠폰입니다.");
        }
        long usePoint = Math.max(0, r.num("UsePoint"));
        if (usePoint > 0 && (m == null || usePoint > m.point)) return fail("적립금이 부족합니다.");
        o.shipping = shipping(o, kind);
        long limit = o.goods() + o.shipping - couponCost;
        if (usePoint > limit) return fail("사용할 적립금이 결제금액보다 많습니다.");
        o.deliveryGb = kind;
        o.couponCost = couponCost;
        o.couponCode = coupon == null ? "" : s(coupon.tpl, "code");
        o.usePoint = usePoint;
        o.ordName = r.get("OrdName");
        o.ordMobile = r.get("OrdMobile");
        o.ordEmail = r.get("OrdEmail");
        o.recName = r.get("RecName");
        o.recPost = r.get("RecPost");
        o.recAddr = r.get("RecAddr");
        o.recAddrDetail = r.get("RecAddrDetail");
        o.recMobile = r.get("RecMobile");
        o.recPhone = r.get("RecPhone");
        o.memo = r.get("Memo");
        o.date = LocalDateTime.now();
        o.state = "ordered";
        for (Cart c : o.items) c.state = "ordered";
        if (coupon != null) coupon.usedBy = o.no;
        if (usePoint > 0) givePoint(m, "사용", -usePoint, "주문 " + o.no + " 결제");
        return ok("orderid", o.no, "ordno", o.no, "realprice", o.real());
    }

    /** Billing is not rebuilt: the payment page says the order is unpaid, and it stays so. */
    private String payment(Req r, Member m) {
        Order o = orders.get(r.get("OrdNo").isEmpty() ? r.get("orderid") : r.get("OrdNo"));
        return page("결제", o == null ? "<p>없는 주문입니다.</p>" : "<p>주문번호 " + esc(o.no) + " : " + o.real() + "원</p><p>결제 서비스에 연결되지 않아 결제되지 않았습니다 (미결제).</p>");
    }

    // ---------------------------------------------------------------- orders

    private static String state(Order o) {
        return "cancel".equals(o.state) ? "주문취소" : "결제대기";
    }

    private JsonObject orderList(Req r, Member m) {
        List<JsonObject> l = new ArrayList<>();
        for (Order o : orders.values()) {
            if ("new".equals(o.state) || !mine(r, m, o)) continue;
            int cnt = 0;
            for (Cart c : o.items) cnt += c.cnt;
            String name = o.items.get(0).name + (o.items.size() > 1 ? " 외 " + (o.items.size() - 1) + "건" : "");
            l.add(0, o("orderid", o.no, "ordno", o.no, "orddate", o.date.format(TIME), "prdnm", name, "ordcnt", cnt, "ordprice", o.goods(), "realprice", o.real(),
                    "state", state(o), "cancelgb", "ordered".equals(o.state) ? "Y" : "N", "img", BASE + o.items.get(0).img));
        }
        return ok("ordercnt", l.size(), "orderinfo", arr(l));
    }

    private JsonObject orderDetail(Req r, Member m) {
        Order o = order(r, m, "OrderId");
        if (o == null || "new".equals(o.state)) return fail("없는 주문입니다.");
        List<JsonObject> l = new ArrayList<>();
        int cnt = 0;
        for (Cart c : o.items) {
            cnt += c.cnt;
            l.add(o("idx", c.no, "groupcode", String.valueOf(c.group), "category", String.valueOf(c.category), "groupnm", groupName(c.group), "categorynm", c.name,
                    "prdnm", c.name, "option", c.option, "ordcost", c.cost, "ordcnt", c.cnt, "ordprice", c.price(), "img", BASE + c.img, "state", state(o),
                    "expressnm", "", "invoice", "", "deliveryurl", "", "deliverydate", ""));
        }
        return ok("orderid", o.no, "orddate", o.date.format(TIME), "ordcnt", cnt, "ordprice", o.goods(), "couponprice", o.couponCost, "deliveryprice", o.shipping,
                "usesavedmoney", o.usePoint, "realprice", o.real(), "deliverygb", String.valueOf(o.deliveryGb), "paytype", "미결제", "ordname", o.ordName,
                "ordmobile", o.ordMobile, "recname", o.recName, "recmobile", o.recMobile, "recphone", o.recPhone, "recpost", o.recPost,
                "recaddr", (o.recAddr + " " + o.recAddrDetail).trim(), "cancelgb", "ordered".equals(o.state) ? "Y" : "N", "recmemo", o.memo,
                "bankgb", "N", "bankname", "", "accountnumber", "", "accountholder", "", "amount", String.valueOf(o.real()), "prdinfo", arr(l));
    }

    private JsonObject goodsDetail(Req r, Member m) {
        Order o = order(r, m, "OrderID");
        if (o == null || "new".equals(o.state)) return fail("없는 주문입니다.");
        String gb = r.get("GoodsGB");
        List<JsonObject> l = new ArrayList<>();
        for (Cart c : o.items)
            if (r.get("Idx").equals(String.valueOf(c.no)) || ("P".equals(gb) && c.group == 100) || ("F".equals(gb) && c.group == 200) || ("S".equals(gb) && c.group == 300))
                l.addAll(detailRows(c));
        return ok("prdcnt", l.size(), "prdinfo", arr(l));
    }

    private JsonObject orderCancel(Req r, Member m) {
        Order o = order(r, m, "OrderId");
        if (o == null || "new".equals(o.state)) return fail("없는 주문입니다.");
        if (!"ordered".equals(o.state)) return fail("이미 취소된 주문입니다.");
        o.state = "cancel";
        Member owner = o.owner == null ? null : members.get(o.owner);
        if (owner != null) {
            if (o.usePoint > 0) givePoint(owner, "환원", o.usePoint, "주문 " + o.no + " 취소");
            for (Coupon c : owner.coupons) if (o.no.equals(c.usedBy)) c.usedBy = null;
        }
        return ok("rtmsg", "주문이 취소되었습니다.");
    }

    // ---------------------------------------------------------------- images

    /**
     * A plain PNG whose colour comes from its name, for the catalogue's image URLs. Art that the app
     * draws over the user's photos is one frame of that colour around transparent windows where the
     * app puts the photos (see frameArt); any other picture is a square with a white edge.
     */
    private byte[] png(String name) {
        int rgb = name.hashCode() | 0x404040;
        int[] art = frameArt(name);
        int w = art == null ? 240 : art[0], h = art == null ? 240 : art[1];
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean edge = art == null && (x < 8 || y < 8 || x >= w - 8 || y >= h - 8), window = false;
                    for (int i = 2; art != null && i < art.length; i += 4)
                        window |= x >= art[i] && y >= art[i + 1] && x < art[i + 2] && y < art[i + 3];
                    raw.write(edge ? 255 : rgb >> 16 & 255);
                    raw.write(edge ? 255 : rgb >> 8 & 255);
                    raw.write(edge ? 255 : rgb & 255);
                    raw.write(window ? 0 : 255);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The size and windows of art drawn over photos: {width, height, then left, top, right, bottom of
     * each window}, or null for any other picture. A calendar's cover and month pages are stretched
     * over LandCalendarActivity's 1800x1200 page, whose pixels the catalogue's cover and photo rects
     * use (here a fifth of them); a sticker frame's template puts its photos at the catalogue's
     * imgposinfo, in the template's own pixels (here 480x672, the frame's design size); a polaroid
     * pack's template is stretched over PolariodPackActivity's 1533x2187 card with the photo at
     * 72,69-1467,1686 (here a third of them).
     */
    private int[] frameArt(String name) {
        String[] part = name.replaceAll("^img/|\\.png$", "").split("_");
        if (name.matches("img/calendar_\\d+_(cover|month\\d+)\\.png")) {
            JsonObject c = find("calendars", "cidx", part[1]);
            if (c == null) return null;
            JsonArray r = c.getAsJsonArray(part[2].equals("cover") ? "cover" : "photo");
            int[] a = {360, 240, 0, 0, 0, 0};
            for (int i = 0; i < 4; i++) a[2 + i] = r.get(i).getAsInt() / 5;
            return a;
        }
        if (name.matches("img/sticker_\\d+_orgimg\\.png")) {
            int set = Integer.parseInt(part[1]) - 1;
            if (set < 0 || set >= list("stickers").size()) return null;
            JsonArray pos = list("stickers").get(set).getAsJsonObject().getAsJsonArray("imgposinfo");
            int[] a = new int[2 + 4 * pos.size()];
            a[0] = 480;
            a[1] = 672;
            for (int i = 0; i < pos.size(); i++) {
                JsonObject p = pos.get(i).getAsJsonObject();
                a[2 + 4 * i] = (int) n(p, "x");
                a[3 + 4 * i] = (int) n(p, "y");
                a[4 + 4 * i] = (int) (n(p, "x") + n(p, "w"));
                a[5 + 4 * i] = (int) (n(p, "y") + n(p, "h"));
            }
            return a;
        }
        if (name.matches("img/polaroidpack_\\d+_\\d+_org\\.png")) return new int[]{511, 729, 24, 23, 489, 562};
        return null;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.write(new byte[]{(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---------------------------------------------------------------- frames, phone cases, accessories

    /** An accessory's detail for its order screen: ShopDetail's answer, each option with its index and picture. */
    private JsonObject accessoryDetail(String pidx) {
        JsonObject res = goodsDetail("shop", pidx), p = res.getAsJsonObject("paramset");
        if (p.has("optinfo"))
            for (int i = 0; i < p.getAsJsonArray("optinfo").size(); i++) {
                JsonObject opt = p.getAsJsonArray("optinfo").get(i).getAsJsonObject();
                opt.addProperty("idx", i + 1);
                opt.addProperty("optimg", img("shop_" + pidx + "_opt" + i));
            }
        return res;
    }

    /** One photo of a frame order with its option and count: the first makes the frame's cart row, the others name it by CartNo. */
    private Object frameUpload(Req r) {
        byte[] file = r.files.get("FileName");
        JsonObject f = find("frames", "pidx", r.get("PIdx"));
        if (file == null || file.length == 0) return fail("사진 파일이 없습니다.");
        if (f == null) return fail("없는 액자입니다.");
        if (frameOption(f.getAsJsonArray("optinfo"), r.get("Option")) == null) return fail("없는 옵션입니다.");
        Cart c = uploadCart(r, "frame", x -> {
            x.group = 200;
            x.category = 100;
            x.name = s(f, "prdname");
            x.cntMod = false;
        });
        if (c == null) return fail("이미 장바구니에 담긴 주문입니다.");
        String id = (seq++) + ".jpg";
        uploads.put(id, file);
        Photo p = new Photo();
        p.size = p.opt = r.get("Option");
        p.unit = n(f, "price");
        p.cnt = Math.max(1, r.num("OrdCnt"));
        p.img = "upload/" + id;
        p.gloss = p.border = "N";
        c.photos.add(p);
        if (c.img == null) c.img = p.img;
        return ok("cartno", String.valueOf(c.no), "filecnt", c.photos.size());
    }

    private static JsonObject frameOption(JsonArray a, String opt) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), "opt").equals(opt)) return e.getAsJsonObject();
        return null;
    }

    /** The uploaded frames (or phone case, whose order screen is the frame one) of a cart row, one line per photo, with their count and price. */
    private JsonObject frameUploadEnd(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null || !("frame".equals(c.kind) || "phone".equals(c.kind)) || c.photos.isEmpty()) return fail("업로드된 사진이 없습니다.");
        List<JsonObject> l = new ArrayList<>();
        int cnt = 0;
        for (Photo p : c.photos) {
            l.add(o("prdnm", c.name, "option", p.opt, "img", BASE + p.img, "price", p.unit, "ordcnt", p.cnt));
            cnt += p.cnt;
        }
        return ok("cartno", String.valueOf(c.no), "framecnt", cnt, "frameprice", c.price(), "frameinfo", arr(l));
    }

    /** The phone makers and their models that a case category is made for. */
    private JsonObject caseModels(String category) {
        JsonObject c = find("cases", "category", category);
        if (c == null) return fail("없는 폰케이스입니다.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("makers")) {
            JsonObject mk = e.getAsJsonObject();
            l.add(o("mcode", s(mk, "mcode"), "maker", s(mk, "maker"), "modelinfo", mk.get("models")));
        }
        return ok("makerdata", arr(l));
    }

    /** The case layouts for one phone model, each photo's place split evenly down the case. */
    private JsonObject caseLayouts(String category, String midx) {
        JsonObject c = find("cases", "category", category);
        if (c == null) return fail("없는 폰케이스입니다.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("layouts")) {
            JsonObject t = e.getAsJsonObject();
            if (!String.valueOf(n(t, "midx")).equals(midx)) continue;
            long cnt = n(t, "imgcnt"), h = 1920 / cnt;
            List<JsonObject> pos = new ArrayList<>();
            for (int i = 0; i < cnt; i++)
                pos.add(o("imgnum", i + 1, "sx", 0, "sy", i * h, "ex", 1080, "ey", (i + 1) * h, "tsx", 0, "tsy", i * h / 4, "tex", 270, "tey", (i + 1) * h / 4));
            String name = "case_" + n(t, "pidx");
            l.add(o("pidx", n(t, "pidx"), "layout", s(t, "layout"), "layoutimg", img(name + "_layout"), "sourceimg", img(name + "_source"), "thimg", img(name + "_th"),
                    "price", n(c, "price"), "imgcnt", cnt, "stockgb", s(t, "stockgb"), "optgb", c.getAsJsonArray("optinfo").size() > 0 ? "Y" : "N", "imgposinfo", arr(pos)));
        }
        return ok("phonedata", arr(l));
    }

    /** The finished case picture of one layout: a phone case row of the cart with its gloss option (Y 유광, N 무광, or none). */
    private Object caseUpload(Req r) {
        byte[] file = r.files.get("FileName");
        JsonObject t = null, c = null;
        for (JsonElement e : list("cases"))
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("layouts"))
                if (String.valueOf(n(x.getAsJsonObject(), "pidx")).equals(r.get("PIdx"))) {
                    t = x.getAsJsonObject();
                    c = e.getAsJsonObject();
                }
        if (file == null || file.length == 0) return fail("사진 파일이 없습니다.");
        if (t == null) return fail("없는 폰케이스입니다.");
        if (!"Y".equals(s(t, "stockgb"))) return fail("재고가 없습니다.");
        JsonObject phoneCase = c;
        Cart cart = uploadCart(r, "phone", x -> {
            x.group = 600;
            x.category = (int) n(phoneCase, "category");
            x.name = s(phoneCase, "catenm");
            x.cntMod = false;
        });
        if (cart == null) return fail("이미 장바구니에 담긴 주문입니다.");
        String id = (seq++) + ".jpg";
        uploads.put(id, file);
        Photo p = new Photo();
        p.size = s(t, "layout");
        p.opt = r.get("Option").equals("Y") ? "유광" : r.get("Option").equals("N") ? "무광" : "";
        p.unit = n(c, "price");
        p.cnt = Math.max(1, r.num("OrdCnt"));
        p.img = "upload/" + id;
        p.gloss = r.get("Option");
        p.border = "N";
        cart.photos.add(p);
        if (cart.img == null) cart.img = p.img;
        return ok("cartno", String.valueOf(cart.no));
    }

    // ---------------------------------------------------------------- calendars

    /** The pages uploaded for one calendar cart, by page key (MIdx, or the day's order for a mini calendar). */
    static final class CalendarPages {
        JsonObject cal;
        final Map<String, String> pages = new LinkedHashMap<>();
    }

    private final Map<Integer, CalendarPages> calendarCarts = new HashMap<>();

    /** A calendar's template (CalendarData): cover, blank page and year page, the cover's photo rect, and one page per month. */
    private JsonObject calendarData(String cidx) {
        JsonObject c = find("calendars", "cidx", cidx);
        if (c == null) return fail("없는 달력입니다.");
        JsonArray cov = c.getAsJsonArray("cover"), ph = c.getAsJsonArray("photo");
        String name = "calendar_" + cidx + "_";
        List<JsonObject> months = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            long month = (n(c, "calmonth") - 1 + i) % 12 + 1;
            months.add(o("midx", i + 1, "monthnm", month + "월", "img", img(name + "month" + (i + 1)), "sx", ph.get(0), "sy", ph.get(1), "ex", ph.get(2), "ey", ph.get(3)));
        }
        return ok("cover", img(name + "cover"), "background", img(name + "background"), "totalmonth", img(name + "totalmonth"),
                "csx", cov.get(0), "csy", cov.get(1), "cex", cov.get(2), "cey", cov.get(3), "calendarinfo", arr(months));
    }

    /** One page of a calendar (CalendarUpload, by MIdx) or one day's photo of a mini calendar (MCalendarUpload) joins the upload's cart. */
    private JsonObject calendarUpload(Req r, boolean mini) {
        byte[] file = r.files.get("FileName");
        JsonObject cal = find("calendars", "cidx", r.get("Cidx"));
        if (file == null || file.length == 0) return fail("사진 파일이 없습니다.");
        if (cal == null) return fail("없는 달력입니다.");
        Cart c = uploadCart(r, mini ? "mcalendar" : "calendar", x -> {
            x.group = mini ? 100 : 500;
            JsonObject prd = find("products", "cidx", r.get("Cidx"));
            x.category = mini ? 600 : prd == null ? 100 : (int) n(prd, "category");
            x.name = s(cal, "calnm");
            x.cost = n(cal, "price");
            x.cnt = 1;
            CalendarPages p = new CalendarPages();
            p.cal = cal;
            calendarCarts.put(x.no, p);
        });
        if (c == null) return fail("이미 장바구니에 담긴 주문입니다.");
        CalendarPages p = calendarCarts.get(c.no);
        String id = (seq++) + ".jpg";
        uploads.put(id, file);
        p.pages.put(mini || r.get("MIdx").isEmpty() ? String.valueOf(p.pages.size()) : r.get("MIdx"), "upload/" + id);
        if (c.img == null) c.img = "upload/" + id;
        c.option = s(cal, "size") + " " + p.pages.size() + "장";
        return ok("cartno", String.valueOf(c.no), "filecnt", p.pages.size());
    }

    /** The calendar cart whose pages are all uploaded (its catalogue totalcnt), or null. */
    private Cart calendarCart(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        CalendarPages p = c == null ? null : calendarCarts.get(c.no);
        return p == null || p.pages.size() < n(p.cal, "totalcnt") ? null : c;
    }

    private JsonObject calendarUploadEnd(Req r, Member m) {
        Cart c = calendarCart(r, m);
        if (c == null) return fail("달력의 모든 사진이 업로드되지 않았습니다.");
        return ok("cartno", String.valueOf(c.no), "prdnm", c.name, "img", BASE + c.img, "option", c.option, "price", String.valueOf(c.cost), "disprice", String.valueOf(c.cost));
    }

    private JsonObject calendarToCart(Req r, Member m) {
        Cart c = calendarCart(r, m);
        if (c == null) return fail("달력의 모든 사진이 업로드되지 않았습니다.");
        if (!"upload".equals(c.state)) return fail("이미 장바구니에 담긴 상품입니다.");
        c.state = "cart";
        return ok("cartno", String.valueOf(c.no), "rtmsg", "장바구니에 담았습니다.");
    }

    // ---------------------------------------------------------------- ID photos, collage, stickers, photo packs

    /** The catalogue's entry (printgoods) of a product kind and size id; a pack entry names how many photos it holds. */
    private JsonObject good(String kind, int sizeId) {
        for (JsonElement e : list("printgoods")) {
            JsonObject g = e.getAsJsonObject();
            if (s(g, "kind").equals(kind) && n(g, "sizeid") == sizeId) return g;
        }
        return null;
    }

    /** The frame templates of a polaroid pack (SizeId): list, original and thumbnail image of each. */
    private JsonObject packTemplates(Req r) {
        JsonObject g = good("polaroidpack", r.num("SizeId"));
        if (g == null) return fail("없는 상품입니다.");
        List<JsonObject> l = new ArrayList<>();
        for (int i = 1; i <= n(g, "templates"); i++) {
            String name = "polaroidpack_" + n(g, "sizeid") + "_" + i;
            l.add(o("lstimg", img(name + "_lst"), "orgimg", img(name + "_org"), "thimg", img(name + "_th")));
        }
        return ok("polaroidpackinfo", arr(l));
    }

    /** One photo of such a product joins the cart named by CartNo (or starts one); a pack's price comes with its first photo. */
    private Object goodUpload(Req r, String kind) {
        byte[] file = r.files.get("FileName");
        JsonObject g = good(kind, r.num("SizeId"));
        if (file == null || file.length == 0) return fail("사진 파일이 없습니다.");
        if (g == null) return fail("없는 상품 크기입니다.");
        Cart c = uploadCart(r, kind, x -> {
            x.group = 100;
            x.category = (int) n(g, "category");
            x.name = s(g, "name");
            x.qtyUnit = n(g, "pack") > 0 ? "팩" : "장";
            x.cntMod = false;
        });
        if (c == null) return fail("이미 장바구니에 담긴 주문입니다.");
        boolean pack = n(g, "pack") > 0;
        if (pack && c.photos.size() >= n(g, "pack")) return fail("팩에 담을 수 있는 사진은 " + n(g, "pack") + "장입니다.");
        String id = (seq++) + ".jpg";
        uploads.put(id, file);
        Photo p = new Photo();
        p.size = s(g, "size");
        p.unit = pack && !c.photos.isEmpty() ? 0 : n(g, "price");
        p.cnt = pack ? 1 : Math.max(1, r.num("OrdCnt"));
        p.img = "upload/" + id;
        p.gloss = r.get("Gloss").isEmpty() ? "Y" : r.get("Gloss");
        p.border = "N";
        p.opt = "I";
        c.photos.add(p);
        if (c.img == null) c.img = p.img;
        return ok("cartno", String.valueOf(c.no), "filecnt", c.photos.size());
    }

    /** The uploaded product goes into the cart; a pack only when it is full, and then as one pack. */
    private JsonObject goodToCart(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        JsonObject g = c == null || c.photos.isEmpty() ? null : find("printgoods", "name", c.name);
        if (g != null && n(g, "pack") > 0 && c.photos.size() < n(g, "pack")) return fail("사진 " + n(g, "pack") + "장을 모두 올려 주세요.");
        if (g != null && !r.get("Opt").isEmpty()) for (Photo p : c.photos) p.opt = r.get("Opt");
        JsonObject res = toCart(r, m);
        if (g != null && n(g, "pack") > 0 && "cart".equals(c.state)) {
            c.option = c.photos.get(0).size + " " + c.photos.size() + "장";
            c.cnt = 1;
            c.cost = c.price();
        }
        return res;
    }

    // ---------------------------------------------------------------- photobooks

    /** Per photobook cart row: the product's pidx and its uploaded photos, each marked whether it is an inner page. */
    private final Map<Integer, JsonObject> books = new HashMap<>();

    /** One photo of a photobook: the first makes the book's cart row, the others name it by CartNo. */
    private Object bookUpload(Req r, String kind, int category) {
        byte[] file = r.files.get("FileName");
        if (file == null || file.length == 0) return fail("사진 파일이 없습니다.");
        Cart c = uploadCart(r, kind, x -> {
            x.group = 400;
            x.category = category;
            for (JsonElement e : list("products"))
                if (n(e.getAsJsonObject(), "groupcode") == 400 && n(e.getAsJsonObject(), "category") == category) x.name = s(e.getAsJsonObject(), "name");
            x.qtyUnit = "권";
            books.put(x.no, o("pidx", r.get("PIdx"), "pages", new JsonArray()));
        });
        if (c == null) return fail("이미 장바구니에 담긴 주문입니다.");
        String name = r.fileNames.getOrDefault("FileName", "photo.jpg").toLowerCase();
        String id = (seq++) + (name.endsWith(".png") ? ".png" : ".jpg");
        uploads.put(id, file);
        boolean inner = "N".equals(r.get("CoverGB")) && "N".equals(r.get("PrologueGB")) && "N".equals(r.get("EpilogueGB"));
        JsonArray pages = books.get(c.no).getAsJsonArray("pages");
        for (int i = pages.size() - 1; i >= 0; i--) if (s(pages.get(i).getAsJsonObject(), "page").equals(r.get("Page"))) pages.remove(i); // a page sent again replaces it
        pages.add(o("page", r.get("Page"), "img", "upload/" + id, "inner", inner ? "Y" : "N"));
        if (c.img == null) c.img = "upload/" + id;
        return ok("cartno", String.valueOf(c.no), "filecnt", pages.size());
    }

    /** The uploaded book priced: its cover's price, plus the cover's add price for each inner page past the product's minimum. */
    private JsonObject bookUploadEnd(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null || !books.containsKey(c.no)) return fail("업로드된 사진이 없습니다.");
        JsonObject book = books.get(c.no), prd = find("simplebooks", "pidx", s(book, "pidx")), cover = null;
        if (prd == null) return fail("없는 포토북입니다.");
        for (JsonElement z : prd.getAsJsonArray("sizeinfo"))
            if (s(z.getAsJsonObject(), "sizenm").equals(r.get("Size")))
                for (JsonElement x : z.getAsJsonObject().getAsJsonArray("coverinfo"))
                    if (s(x.getAsJsonObject(), "covernm").equals(r.get("CoverNM"))) cover = x.getAsJsonObject();
        if (cover == null) return fail("없는 크기나 커버입니다.");
        int inner = 0;
        for (JsonElement e : book.getAsJsonArray("pages")) if ("Y".equals(s(e.getAsJsonObject(), "inner"))) inner++;
        long min = (n(prd, "minpage") - 2) / 2 * 2, add = n(cover, "addprice") * Math.max(0, inner - min);
        c.cost = n(cover, "price") + add;
        c.cnt = Math.max(1, r.num("OrdCnt"));
        c.option = r.get("Size") + " " + r.get("CoverNM") + " " + inner + "p";
        return ok("cartno", String.valueOf(c.no), "price", n(cover, "price"), "addprice", add, "pagecnt", inner);
    }

    private JsonObject bookToCart(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null || c.cost == 0) return fail("업로드가 끝나지 않은 포토북입니다.");
        if (!"upload".equals(c.state)) return fail("이미 장바구니에 담긴 상품입니다.");
        if (!r.get("Title").isEmpty()) c.option = r.get("Title") + " (" + c.option + ")";
        if (r.num("OrdCnt") > 0) c.cnt = r.num("OrdCnt");
        c.state = "cart";
        return ok("cartno", String.valueOf(c.no), "rtmsg", "장바구니에 담았습니다.");
    }

    /** Flipbooks being uploaded, by book number: their files in upload order, each with its idx. */
    private final Map<String, List<JsonObject>> flipFiles = new HashMap<>();

    private Object flipUpload(Req r) {
        byte[] file = r.files.get("FileName");
        if (file == null || file.length == 0) return fail("사진 파일이 없습니다.");
        String no = r.get("BookNo");
        if (no.isEmpty()) flipFiles.put(no = "FP" + (seq++), new ArrayList<>());
        List<JsonObject> files = flipFiles.get(no);
        if (files == null) return fail("없는 포토북입니다.");
        String name = r.fileNames.getOrDefault("FileName", "photo.jpg").toLowerCase();
        String id = (seq++) + (name.endsWith(".png") ? ".png" : ".jpg");
        uploads.put(id, file);
        files.add(o("filename", id, "idx", String.valueOf(files.size() + 1), "imggb", r.get("ImgGB")));
        return ok("bookno", no, "fileinfo", arr(files));
    }

    /** The book's layout: every photo it names must have been uploaded to it; it becomes a cart row priced by its size and pages past the basic count. */
    private JsonObject flipSave(Req r, Member m) {
        List<JsonObject> files = flipFiles.get(r.get("BookNo"));
        if (files == null || r.json == null || !r.json.has("bookInfo")) return fail("없는 포토북입니다.");
        JsonObject f = cat.getAsJsonObject("flipbook"), size = null;
        for (JsonElement z : f.getAsJsonArray("sizeinfo")) if (s(z.getAsJsonObject(), "size").equals(r.get("size"))) size = z.getAsJsonObject();
        if (size == null) return fail("없는 크기입니다.");
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject x : files) names.add(s(x, "filename"));
        int pages = 0;
        for (JsonElement e : r.json.getAsJsonArray("bookInfo")) {
            JsonObject page = e.getAsJsonObject();
            if ("page".equals(s(page, "pageType"))) pages++;
            for (JsonElement i : page.getAsJsonArray("imgInfo"))
                if (!names.contains(s(i.getAsJsonObject(), "fileName"))) return fail("업로드되지 않은 사진이 있습니다.");
        }
        long addPage = Math.max(0, (pages - n(f, "basicpage") / 2) * 2), add = addPage * n(size, "addprice");
        Cart c = new Cart();
        c.no = seq++;
        c.session = r.get("PrivateKey");
        c.owner = m == null ? null : m.id;
        c.kind = "fpbook";
        c.group = 400;
        c.category = 300;
        for (JsonElement e : list("products"))
            if (n(e.getAsJsonObject(), "groupcode") == 400 && n(e.getAsJsonObject(), "category") == 300) c.name = s(e.getAsJsonObject(), "name");
        c.qtyUnit = "권";
        c.cost = n(size, "price") + add;
        c.cnt = Math.max(1, r.num("ordcnt"));
        c.option = r.get("size") + " " + pages * 2 + "p";
        c.img = "upload/" + s(files.get(0), "filename");
        carts.put(c.no, c);
        return ok("cartno", String.valueOf(c.no), "price", n(size, "price"), "addpage", addPage, "addprice", add);
    }

    // ---------------------------------------------------------------- design photobooks

    /** A design book's sizes: each with its template code, sample spreads and covers. */
    private JsonObject designBookDetail(String pidx) {
        JsonObject b = find("designbooks", "pidx", pidx);
        if (b == null) return fail("없는 포토북입니다.");
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("sizeinfo")) {
            JsonObject z = e.getAsJsonObject();
            String name = "dsbook_" + pidx + "_" + s(z, "size");
            l.add(o("size", s(z, "size"), "code", s(z, "code"), "cover", img(name + "_cover"), "coverback", img(name + "_coverback"), "prologue", img(name + "_prologue"),
                    "epilogue", img(name + "_epilogue"), "page", imgs("img", name + "_page", n(b, "pages")), "coverinfo", z.get("coverinfo")));
        }
        return ok("minpage", n(b, "minpage"), "maxpage", n(b, "maxpage"), "bookinfo", arr(l));
    }

    /** The page templates of one size (by its code): each with its image, the cover's back image and its photo places. */
    private JsonObject designTemplates(String pidx, String code) {
        JsonObject b = find("designbooks", "pidx", pidx);
        if (b == null) return fail("없는 포토북입니다.");
        for (JsonElement z : b.getAsJsonArray("sizeinfo")) {
            if (!s(z.getAsJsonObject(), "code").equals(code)) continue;
            JsonArray a = b.getAsJsonArray("templates").deepCopy();
            for (int i = 0; i < a.size(); i++) {
                JsonObject t = a.get(i).getAsJsonObject();
                t.addProperty("code", code + "_" + s(t, "type") + i);
                t.addProperty("img", img("dstpl_" + code + "_" + i));
                t.addProperty("imgback", "cover".equals(s(t, "type")) ? img("dstpl_" + code + "_" + i + "_back") : "");
                t.addProperty("imgcnt", t.getAsJsonArray("posinfo").size());
            }
            return ok("template", a);
        }
        return fail("없는 크기입니다.");
    }

    /** One photo of a design book, kept by its template type, page and place (a photo sent again replaces it). */
    private Object designUpload(Req r) {
        r.p.put("Page", r.get("Type") + "/" + r.get("PageNum") + "/" + r.get("ImgNum"));
        for (String k : new String[]{"CoverGB", "PrologueGB", "EpilogueGB"}) r.p.put(k, "page".equals(r.get("Type")) ? "N" : "Y");
        return bookUpload(r, "dsbook", 200);
    }

    /** The uploaded design book priced: its cover's price, plus the cover's add price for each inner page past the book's minimum. */
    private JsonObject designUploadEnd(Req r, Member m) {
        Cart c = cart(r, m, r.get("CartNo"));
        if (c == null || !"dsbook".equals(c.kind)) return fail("업로드된 사진이 없습니다.");
        JsonObject book = books.get(c.no), prd = find("designbooks", "pidx", s(book, "pidx")), cover = null;
        if (prd == null) return fail("없는 포토북입니다.");
        for (JsonElement z : prd.getAsJsonArray("sizeinfo"))
            if (s(z.getAsJsonObject(), "size").equals(r.get("Size")))
                for (JsonElement x : z.getAsJsonObject().getAsJsonArray("coverinfo"))
                    if (s(x.getAsJsonObject(), "covernm").equals(r.get("CoverNM"))) cover = x.getAsJsonObject();
        if (cover == null) return fail("없는 크기나 커버입니다.");
        Set<String> pages = new LinkedHashSet<>();
        for (JsonElement e : book.getAsJsonArray("pages")) if ("Y".equals(s(e.getAsJsonObject(), "inner"))) pages.add(s(e.getAsJsonObject(), "page").split("/")[1]);
        long add = n(cover, "addprice") * Math.max(0, pages.size() - n(prd, "minpage"));
        c.cost = n(cover, "price") + add;
        c.cnt = Math.max(1, r.num("OrdCnt"));
        c.option = r.get("Size") + " " + r.get("CoverNM") + " " + pages.size() + "p";
        return ok("cartno", String.valueOf(c.no), "price", n(cover, "price"), "addprice", add, "pagecnt", pages.size());
    }
}
