/*
 * Stand-in: the state behind stub.WebServer (the small working replacement of the outside shop,
 * web-order and online-store services). A test or run fills it and reads it back; the server
 * answers from it. Not part of the app.
 */
package stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class WebStore {

    private WebStore() {
    }

    /** A photo plan. texts are plantxt1..5; special "1" makes the app leave it out. */
    public static final class Plan {
        public Long id;
        public String code;
        public String name;
        public String special;
        public final String[] texts = new String[5];
    }

    /** A shop area, named as in the replies. */
    public static final class Area {
        public String categoryname;
        public String categorycode;
    }

    /** A time slot of one shop day; judgement 0/1 free, 2 full. No plan codes: every plan. */
    public static final class Slot {
        public String date;
        public String time;
        public int judgement;
        public final List<String> plans = new ArrayList<>();
    }

    public static final class Shop {
        public Long id;
        public String shopcode;
        public String shopname;
        /** The categorycode of its area. */
        public String shoparea;
        public String address;
        public String tel;
        public String shopmessage;
        /** Codes of the plans it takes; empty: every plan. */
        public final List<String> plans = new ArrayList<>();
        /** Calendar, "yyyy/MM/dd" to judgement: 0/1 bookable, 2 full, 3 closed. */
        public final Map<String, Integer> days = new TreeMap<>();
        public final List<Slot> slots = new ArrayList<>();

        public boolean takes(String planCode) {
            return plans.isEmpty() || plans.contains(planCode);
        }

        /** Sets a calendar day. */
        public Shop day(String date, int judgement) {
            synchronized (WebStore.class) {
                days.put(date, judgement);
            }
            return this;
        }

        /** Adds a time slot, for the given plan codes (none: every plan). */
        public Shop slot(String date, String time, int judgement, String... planCodes) {
            Slot slot = new Slot();
            slot.date = date;
            slot.time = time;
            slot.judgement = judgement;
            slot.plans.addAll(Arrays.asList(planCodes));
            synchronized (WebStore.class) {
                slots.add(slot);
            }
            return this;
        }

        /** The slot at that date and time, or null. */
        public Slot slot(String date, String time) {
            synchronized (WebStore.class) {
                for (Slot slot : slots) {
                    if (slot.date.equals(date) && slot.time.equals(time)) {
                        return slot;
                    }
                }
            }
            return null;
        }
    }

    /** A stored order: the posted form fields and the code given back. */
    public static final class Order {
        public final String code;
        public final Map<String, String> fields;

        Order(String code, Map<String, String> fields) {
            this.code = code;
            this.fields = new LinkedHashMap<>(fields);
        }
    }

    /** An online-store member. */
    public static final class Member {
        public String password;
        public String boxmail;
    }

    /** Latest app version; a lower posted version needs an update. null: none needs one. */
    public static String latestVersion;
    /** Body of guideinfo.xml; null: the data folder's guideinfo.xml. */
    public static String guideXml;
    /** When set, "initial" answers resultCode 1 with this text as info. */
    public static String initialError;
    public static final List<Plan> plans = new ArrayList<>();
    public static final List<Area> areas = new ArrayList<>();
    public static final List<Shop> shops = new ArrayList<>();
    public static final List<Order> orders = new ArrayList<>();
    /** Online-store members by member_id. */
    public static final Map<String, Member> members = new HashMap<>();
    /** Guest registrations, email to boxmail. */
    public static final Map<String, String> guests = new HashMap<>();

    public static synchronized void reset() {
        latestVersion = null;
        guideXml = null;
        initialError = null;
        plans.clear();
        areas.clear();
        shops.clear();
        orders.clear();
        members.clear();
        guests.clear();
    }

    public static synchronized Plan addPlan(long id, String code, String name, String... texts) {
        Plan plan = new Plan();
        plan.id = id;
        plan.code = code;
        plan.name = name;
        System.arraycopy(texts, 0, plan.texts, 0, Math.min(texts.length, 5));
        plans.add(plan);
        return plan;
    }

    public static synchronized Area addArea(String categorycode, String categoryname) {
        Area area = new Area();
        area.categorycode = categorycode;
        area.categoryname = categoryname;
        areas.add(area);
        return area;
    }

    /** A shop of an area taking the given plan codes (none: every plan). */
    public static synchronized Shop addShop(long id, String shopname, String areaCode, String... planCodes) {
        Shop shop = new Shop();
        shop.id = id;
        shop.shopcode = String.valueOf(id);
        shop.shopname = shopname;
        shop.shoparea = areaCode;
        shop.plans.addAll(Arrays.asList(planCodes));
        shops.add(shop);
        return shop;
    }

    public static synchronized void addMember(String memberId, String password, String boxmail) {
        Member member = new Member();
        member.password = password;
        member.boxmail = boxmail;
        members.put(memberId, member);
    }

    public static synchronized Plan plan(String code) {
        for (Plan plan : plans) {
            if (plan.code.equals(code)) {
                return plan;
            }
        }
        return null;
    }

    /** The shop with that id (as posted, a decimal string), or null. */
    public static synchronized Shop shop(String id) {
        for (Shop shop : shops) {
            if (String.valueOf(shop.id).equals(id)) {
                return shop;
            }
        }
        return null;
    }

    /** Stores an order and returns it with a new code. */
    static synchronized Order addOrder(Map<String, String> fields) {
        Order order = new Order(String.format("W%06d", orders.size() + 1), fields);
        orders.add(order);
        return order;
    }
}
