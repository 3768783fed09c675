// Stands in for the app's backend server: the in-memory state (accounts, drivers, fare tiers, positions,
// orders, votes, trips, seed reference data) and one method per DVMS_* flag that the app posts.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** State and flags of the backend stand-in. Callers hold the Store's lock (Backend does). */
final class Store {
    /** A radius of 0 or less (the app often sends "0") means this many km. */
    static final double DEFAULT_RADIUS_KM = 10;
    /** Versions of the reference data; the app's local database starts at 0. */
    static final int COUNTRY_VERSION = 1, VEHICLE_VERSION = 1, COMPANY_VERSION = 1, MAKE_VERSION = 1;

    static final class Country {
        final int id;
        final String name, zipcode, countrycode, zone, currency;
        final double south, west, north, east;

        Country(int id, String name, String zipcode, String countrycode, String zone, String currency,
                double south, double west, double north, double east) {
            this.id = id; this.name = name; this.zipcode = zipcode; this.countrycode = countrycode;
            this.zone = zone; this.currency = currency;
            this.south = south; this.west = west; this.north = north; this.east = east;
        }

        boolean contains(double lat, double lng) {
            return lat >= south && lat <= north && lng >= west && lng <= east;
        }
    }

    /** A row of makes, models, years or trims: id, parent id, name. */
    static final class Ref {
        final int id, parent;
        final String name;

        Ref(int id, int parent, String name) { this.id = id; this.parent = parent; this.name = name; }
    }

    static final class Tier {
        int id, km, title, ismile;
        double price;
        String money;
    }

    static final class Account {
        int id;
        /** 0 customer, 1 driver, 2 refused, 3 driver acting as a customer. */
        int type;
        boolean locked, online = true;
        String phone, zipcode = "", deviceKey = "", deviceType = "Android", password;
        String name = "", vehicle = "", registryNumber = "", company = "", avatar = "", email = "";
        String make = "", model = "", year = "", trim = "";
        List<Tier> tiers = new ArrayList<>();
        double voteSum, lat = Double.NaN, lng = Double.NaN;
        int voteCount;
        String trackedAt = "";

        boolean isDriver() { return type == 1 || type == 3; }

        double vote() { return voteCount == 0 ? 0 : voteSum / voteCount; }

        boolean hasPosition() { return !Double.isNaN(lat) && !Double.isNaN(lng); }
    }

    static final class Order {
        int id, driverId, customerId, state;
        String phoneCustomer, deviceKeyCustomer;
        double lat, lng;
    }

    static final class Trip {
        int driverId, customerId;
        String driverName, registry, driverPhone, customerPhone, datetime;
        double price, latBegin, lngBegin, latEnd, lngEnd;
    }

    final List<Country> countries = new ArrayList<>();
    final List<String> vehicles = List.of("Taxi 4 seats", "Taxi 7 seats");
    final List<String> companies = List.of("Mai Linh Taxi", "Vinasun Taxi", "Taxi Group");
    final List<Ref> makes = new ArrayList<>(), models = new ArrayList<>(), years = new ArrayList<>(),
            trims = new ArrayList<>();
    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final List<Trip> trips = new ArrayList<>();
    final Map<Integer, byte[]> avatars = new HashMap<>();
    final Map<String, List<String>> pushes = new HashMap<>();
    final Map<String, List<String>> sms = new HashMap<>();
    private int nextAccountId = 1, nextOrderId = 1, nextTierId = 1;
    private final Random random = new Random();

    Store() {
        countries.add(new Country(1, "Vietnam", "VN", "84", "vn", "VND", 8.2, 102.1, 23.4, 109.5));
        countries.add(new Country(2, "Thailand", "TH", "66", "Asia Pacific", "THB", 5.6, 97.3, 20.5, 105.6));
        countries.add(new Country(3, "France", "FR", "33", "Europe", "EUR", 42.3, -4.8, 51.1, 8.2));
        countries.add(new Country(4, "United States", "US", "1", "North America", "USD", 24.5, -124.8, 49.4, -66.9));
        countries.add(new Country(5, "Brazil", "BR", "55", "Latin America", "BRL", -33.8, -74.0, 5.3, -34.8));
        countries.add(new Country(6, "South Africa", "ZA", "27", "Middle East and Africa", "ZAR", -34.9, 16.4, -22.1, 32.9));
        String[][] makeModels = {{"Toyota", "Vios", "Innova"}, {"Hyundai", "i10", "Accent"}, {"Kia", "Morning"},
                {"Honda", "City"}};
        for (String[] mm : makeModels) {
            Ref make = new Ref(makes.size() + 1, 0, mm[0]);
            makes.add(make);
            for (int i = 1; i < mm.length; i++) {
                Ref model = new Ref(models.size() + 1, make.id, mm[i]);
                models.add(model);
                for (String y : new String[] {"2014", "2015"}) {
                    Ref year = new Ref(years.size() + 1, model.id, y);
                    years.add(year);
                    trims.add(new Ref(trims.size() + 1, year.id, "1.5 E"));
                    trims.add(new Ref(trims.size() + 1, year.id, "1.5 G"));
                }
            }
        }
        // Drivers 1-3 around Hanoi, 4-5 around Ho Chi Minh City; password "123456".
        seedDriver("0912000001", "Nguyen Van An", "Taxi 4 seats", "29A-123.45", "Mai Linh Taxi", "Toyota", "Vios", "2015", "1.5 G", 21.0285, 105.8542, 12000, 4, 5);
        seedDriver("0912000002", "Tran Thi Binh", "Taxi 7 seats", "29A-678.90", "Taxi Group", "Toyota", "Innova", "2014", "1.5 E", 21.0368, 105.8345, 14000, 4);
        seedDriver("0912000003", "Le Van Cuong", "Taxi 4 seats", "30F-111.22", "Mai Linh Taxi", "Hyundai", "i10", "2015", "1.5 E", 21.0066, 105.8430, 11000, 3);
        seedDriver("0908000004", "Pham Van Dung", "Taxi 4 seats", "51A-222.33", "Vinasun Taxi", "Kia", "Morning", "2015", "1.5 G", 10.7769, 106.7009, 12000, 5);
        seedDriver("0908000005", "Vo Thi Em", "Taxi 7 seats", "51B-444.55", "Vinasun Taxi", "Toyota", "Innova", "2015", "1.5 G", 10.7626, 106.6602, 15000, 4, 4);
        // A locked account (login notice 2) and a refused one (login type 2).
        newAccount("0900000006").locked = true;
        newAccount("0900000007").type = 2;
    }

    private void seedDriver(String phone, String name, String vehicle, String reg, String company, String make,
            String model, String year, String trim, double lat, double lng, double firstKm, int... votes) {
        Account d = newAccount(phone);
        d.type = 1;
        d.zipcode = "VN";
        d.deviceKey = "device-driver-" + d.id;
        d.password = md5("123456");
        d.name = name; d.vehicle = vehicle; d.registryNumber = reg; d.company = company;
        d.email = "driver" + d.id + "@example.com";
        d.make = make; d.model = model; d.year = year; d.trim = trim;
        d.lat = lat; d.lng = lng;
        d.tiers.add(tier(firstKm, 1, 0, "VND", 0));
        d.tiers.add(tier(firstKm * 1.2, 30, 0, "VND", 0));
        d.tiers.add(tier(firstKm * 0.9, 30, 1, "VND", 0));
        for (int v : votes) { d.voteSum += v; d.voteCount++; }
    }

    private Tier tier(double price, int km, int title, String money, int ismile) {
        Tier t = new Tier();
        t.id = nextTierId++; t.price = price; t.km = km; t.title = title; t.money = money; t.ismile = ismile;
        return t;
    }

    private Account newAccount(String phone) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.phone = phone;
        accounts.put(a.id, a);
        return a;
    }

    Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) return a;
        }
        return null;
    }

    private Account driver(int id) {
        Account a = accounts.get(id);
        return a != null && a.isDriver() ? a : null;
    }

    /** Answers one flag; null for an unknown flag or id (Backend answers 404). */
    String handle(String flag, Map<String, String> p, byte[] avatar, String baseUrl) {
        switch (flag) {
            case "DVMS_dataversion": return dataVersion(p);
            case "DVMS_login": return login(p);
            case "DVMS_infodriver": return infoDriver(p);
            case "DVMS_registerdriver": return saveDriver(p, avatar, baseUrl, false);
            case "DVMS_updatedriver": return saveDriver(p, avatar, baseUrl, true);
            case "DVMS_resgisterprice": return registerPrice(p);
            case "DVMS_models": return refs(models, num(p, "make"), "model", "idmake");
            case "DVMS_years": return refs(years, num(p, "model"), "year", "idmodel");
            case "DVMS_trims": return refs(trims, num(p, "year"), "trim", "idyear");
            case "DVMS_changepassword": return changePassword(p);
            case "DVMS_forgotpassword": return forgotPassword(p);
            case "DVMS_drivertocustomer": return driverToCustomer(p);
            case "DVMS_logout": return logout(p);
            case "DVMS_trackingdriver": return tracking(p);
            case "DVMS_searchdriver": return search(p);
            case "DVMS_fare": return fare(p);
            case "DVMS_positiondriver": return positionDriver(p);
            case "DVMS_finish": return finish(p);
            case "DVMS_votedriver": return vote(p);
            case "DVMS_historycustomer": return historyCustomer(p);
            case "DVMS_historydriver": return historyDriver(p);
            default: return null;
        }
    }

    private String dataVersion(Map<String, String> p) {
        JSONObject o = obj("countriescusrent", COUNTRY_VERSION, "vehiclecusrent", VEHICLE_VERSION,
                "companycusrent", COMPANY_VERSION, "makecusrent", MAKE_VERSION);
        if (num(p, "country") < COUNTRY_VERSION) {
            JSONArray a = new JSONArray();
            for (Country c : countries) {
                a.put(obj("id", c.id, "name", c.name, "zipcode", c.zipcode, "countrycode", c.countrycode,
                        "zone", c.zone, "currency", c.currency));
            }
            put(o, "countries", a);
        }
        if (num(p, "vehicle") < VEHICLE_VERSION) put(o, "vehicles", new JSONArray(vehicles));
        if (num(p, "company") < COMPANY_VERSION) put(o, "companys", new JSONArray(companies));
        if (num(p, "make") < MAKE_VERSION) {
            JSONArray a = new JSONArray();
            for (Ref m : makes) a.put(obj("id", m.id, "make", m.name));
            put(o, "makes", a);
        }
        return o.toString();
    }

    private String login(Map<String, String> p) {
        String phone = str(p, "phone");
        if (phone.isEmpty()) return obj("notice", 4).toString();
        Account a = byPhone(phone);
        boolean created = a == null;
        if (created) a = newAccount(phone);
        if (a.locked) return obj("notice", 2).toString();
        a.zipcode = str(p, "zipcode");
        if (!str(p, "devicekey").isEmpty()) a.deviceKey = str(p, "devicekey");
        if (!str(p, "devicetype").isEmpty()) a.deviceType = str(p, "devicetype");
        if (a.type == 1) a.online = true;
        return obj("notice", created ? 0 : 1, "id", a.id, "type", a.type).toString();
    }

    private String infoDriver(Map<String, String> p) {
        Account d = driver(num(p, "iddriver"));
        if (d == null) return null;
        JSONObject infos = obj("id", d.id, "phone", d.phone, "fullname", d.name, "vehicle", d.vehicle,
                "number", d.registryNumber, "company", d.company, "avatar", d.avatar, "email", d.email,
                "make", d.make, "model", d.model, "year", d.year, "trim", d.trim,
                "password", d.password == null ? "" : d.password);
        return obj("vote", d.vote(), "infos", infos, "prices", tiers(d)).toString();
    }

    /** DVMS_registerdriver (the account iduser, or a new one for the phone, becomes a driver) and DVMS_updatedriver. */
    private String saveDriver(Map<String, String> p, byte[] avatar, String baseUrl, boolean update) {
        Account a = accounts.get(num(p, "iduser"));
        String phone = str(p, "phone");
        if (update) {
            if (a == null || !a.isDriver()) return obj("notice", 0).toString();
        } else {
            if (str(p, "name").isEmpty() || str(p, "registernumber").isEmpty()) return obj("notice", 0).toString();
            if (a == null) {
                if (phone.isEmpty()) return obj("notice", 0).toString();
                a = byPhone(phone) != null ? byPhone(phone) : newAccount(phone);
            }
        }
        Account other = byPhone(phone);
        if (other != null && other != a) return obj("notice", 0).toString();
        if (!update) {
            a.type = 1;
            a.online = true;
            a.password = str(p, "password");
            if (!str(p, "devicekey").isEmpty()) a.deviceKey = str(p, "devicekey");
            if (!str(p, "devicetype").isEmpty()) a.deviceType = str(p, "devicetype");
        }
        if (!phone.isEmpty()) a.phone = phone;
        if (p.containsKey("name")) a.name = str(p, "name");
        if (p.containsKey("vehicle")) a.vehicle = str(p, "vehicle");
        if (p.containsKey("registernumber")) a.registryNumber = str(p, "registernumber");
        if (p.containsKey("company")) a.company = str(p, "company");
        if (p.containsKey("email")) a.email = str(p, "email");
        if (p.containsKey("make")) a.make = str(p, "make");
        if (p.containsKey("model")) a.model = str(p, "model");
        if (p.containsKey("year")) a.year = str(p, "year");
        if (p.containsKey("trim")) a.trim = str(p, "trim");
        readTiers(a, p);
        if (avatar != null && avatar.length > 0) {
            avatars.put(a.id, avatar);
            a.avatar = baseUrl + "/avatars/" + a.id + ".jpg";
        }
        return obj("notice", 1, "iduser", a.id, "phone", a.phone, "name", a.name, "vehicle", a.vehicle,
                "registernumber", a.registryNumber, "company", a.company, "avatar", a.avatar, "email", a.email,
                "devicekey", a.deviceKey, "devicetype", a.deviceType, "password", a.password,
                "make", a.make, "model", a.model, "year", a.year, "trim", a.trim).toString();
    }

    private String registerPrice(Map<String, String> p) {
        Account d = driver(num(p, "iduser"));
        if (d == null) return obj("notice", 0).toString();
        readTiers(d, p);
        return obj("notice", 1).toString();
    }

    /** Replaces the driver's tiers with prices[i][money|price|title|km|id|ismile] when any is sent. */
    private void readTiers(Account d, Map<String, String> p) {
        TreeMap<Integer, Tier> sent = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (!k.startsWith("prices[")) continue;
            int close = k.indexOf(']');
            int open2 = k.indexOf('[', close);
            int index;
            try {
                index = Integer.parseInt(k.substring(7, close));
            } catch (RuntimeException ex) {
                continue;
            }
            Tier t = sent.computeIfAbsent(index, i -> tier(0, 0, 0, "", 0));
            String field = open2 < 0 ? "" : k.substring(open2 + 1, k.length() - 1);
            String v = e.getValue().trim();
            switch (field) {
                case "money": t.money = v; break;
                case "price": t.price = dbl(v, 0); break;
                case "title": t.title = (int) dbl(v, 0); break;
                case "km": t.km = (int) dbl(v, 0); break;
                case "ismile": t.ismile = (int) dbl(v, 0); break;
                default: break;
            }
        }
        if (!sent.isEmpty()) d.tiers = new ArrayList<>(sent.values());
    }

    private String refs(List<Ref> rows, int parent, String nameKey, String parentKey) {
        JSONArray a = new JSONArray();
        for (Ref r : rows) {
            if (r.parent == parent) a.put(obj("id", r.id, nameKey, r.name, parentKey, r.parent));
        }
        return a.toString();
    }

    private String changePassword(Map<String, String> p) {
        Account a = accounts.get(num(p, "iduser"));
        String phoneOld = str(p, "phone_old"), phoneNew = str(p, "phone_new");
        if (a == null || a.password == null || !a.password.equalsIgnoreCase(str(p, "password_old"))
                || (!phoneOld.isEmpty() && !phoneOld.equals(a.phone))) {
            return obj("notice", 0).toString();
        }
        Account other = byPhone(phoneNew);
        if (other != null && other != a) return obj("notice", 3).toString();
        if (!phoneNew.isEmpty()) a.phone = phoneNew;
        if (!str(p, "password_new").isEmpty()) a.password = str(p, "password_new");
        return obj("notice", 1).toString();
    }

    /** Sets a new 6-digit password on the account and keeps the SMS that would carry it to the phone. */
    private String forgotPassword(Map<String, String> p) {
        Account a = accounts.get(num(p, "iduser"));
        String phone = str(p, "phone");
        if (a == null) a = byPhone(phone);
        if (a == null || (!phone.isEmpty() && !phone.equals(a.phone))) return obj("notice", 0).toString();
        String fresh = String.format(Locale.US, "%06d", random.nextInt(1000000));
        a.password = md5(fresh);
        sms.computeIfAbsent(a.phone, k -> new ArrayList<>()).add("EasyGo: your new password is " + fresh);
        return obj("notice", 1).toString();
    }

    private String driverToCustomer(Map<String, String> p) {
        Account a = driver(num(p, "iduser"));
        int type = num(p, "type");
        if (a == null || (type != 1 && type != 3)) return obj("notice", 0).toString();
        a.type = type == 1 ? 3 : 1;
        return obj("notice", 1).toString();
    }

    private String logout(Map<String, String> p) {
        Account d = driver(num(p, "iddriver"));
        if (d == null) return obj("notice", 0).toString();
        d.online = false;
        return obj("notice", 1).toString();
    }

    /** Stores the sender's position and answers the online drivers near it. */
    private String tracking(Map<String, String> p) {
        double lat = dbl(p.get("latitude"), Double.NaN), lng = dbl(p.get("longitude"), Double.NaN);
        Account sender = p.containsKey("iddriver") ? driver(num(p, "iddriver")) : accounts.get(num(p, "idcustomer"));
        if (sender != null && !Double.isNaN(lat) && !Double.isNaN(lng)) {
            sender.lat = lat;
            sender.lng = lng;
            if (p.containsKey("iddriver")) {
                sender.trackedAt = str(p, "datetimetracking");
                if (sender.type == 1) sender.online = true;
            }
        }
        return obj("drivers", near(p, sender, false)).toString();
    }

    private String search(Map<String, String> p) {
        return near(p, null, "1".equals(str(p, "searchvote"))).toString();
    }

    /** Online drivers within the radius (km) of latitude/longitude, filtered by company, drivername, registrynumber and phone. */
    private JSONArray near(Map<String, String> p, Account sender, boolean byVote) {
        double lat = dbl(p.get("latitude"), Double.NaN), lng = dbl(p.get("longitude"), Double.NaN);
        double radius = dbl(p.get("radius"), 0);
        if (radius <= 0) radius = DEFAULT_RADIUS_KM;
        List<Account> found = new ArrayList<>();
        Map<Account, Double> dist = new HashMap<>();
        if (Double.isNaN(lat) || Double.isNaN(lng)) return new JSONArray();
        for (Account d : accounts.values()) {
            if (d.type != 1 || !d.online || !d.hasPosition() || d == sender) continue;
            double km = MapsApi.haversineKm(lat, lng, d.lat, d.lng);
            if (km > radius || !matches(d.company, p.get("company")) || !matches(d.name, p.get("drivername"))
                    || !matches(d.registryNumber, p.get("registrynumber")) || !matches(d.phone, p.get("phone"))) {
                continue;
            }
            found.add(d);
            dist.put(d, km);
        }
        Comparator<Account> byDistance = Comparator.comparing(dist::get);
        found.sort(byVote ? Comparator.comparingDouble(Account::vote).reversed().thenComparing(byDistance) : byDistance);
        JSONArray a = new JSONArray();
        for (Account d : found) {
            JSONObject infos = obj("id", d.id, "phone", d.phone, "name", d.name, "vehicle", d.vehicle,
                    "registrynumber", d.registryNumber, "company", d.company, "avatar", d.avatar,
                    "devicekeydriver", d.deviceKey, "devicetypedriver", d.deviceType,
                    "make", d.make, "model", d.model, "year", d.year, "trim", d.trim);
            a.put(obj("infos", infos, "prices", tiers(d), "vote", d.vote(),
                    "distance", Math.round(dist.get(d) * 1000), "latitude", d.lat, "longitude", d.lng));
        }
        return a;
    }

    private static boolean matches(String value, String filter) {
        return filter == null || filter.trim().isEmpty()
                || value.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT));
    }

    /** Creates an order (state 1) and keeps the push for the driver's device. */
    private String fare(Map<String, String> p) {
        Account d = driver(num(p, "iddriver"));
        if (d == null || d.type != 1 || !d.online) return obj("notice", 0).toString();
        Order o = new Order();
        o.id = nextOrderId++;
        o.driverId = d.id;
        o.customerId = num(p, "idcustomer");
        o.phoneCustomer = str(p, "phone_customer");
        o.lat = dbl(p.get("latitude_customer"), 0);
        o.lng = dbl(p.get("longitude_customer"), 0);
        Account c = accounts.get(o.customerId);
        o.deviceKeyCustomer = !str(p, "devicekeycustomer").isEmpty() || c == null ? str(p, "devicekeycustomer") : c.deviceKey;
        o.state = 1;
        orders.put(o.id, o);
        push(d.deviceKey.isEmpty() ? str(p, "devicekeydriver") : d.deviceKey, obj("state", 1, "idorder", o.id,
                "idcustomer", o.customerId, "phonecustomer", o.phoneCustomer, "latitudecustomer", o.lat,
                "longitudecustomer", o.lng, "sms", "New booking from " + o.phoneCustomer));
        return obj("notice", 1, "idorder", o.id).toString();
    }

    /** The latest order of the driver (type 1) or of the customer (type 0/3), with the driver's position. */
    private String positionDriver(Map<String, String> p) {
        boolean asDriver = num(p, "type") == 1;
        Account d = asDriver ? driver(num(p, "iddriver")) : null;
        double lat = dbl(p.get("latitude"), Double.NaN), lng = dbl(p.get("longitude"), Double.NaN);
        if (d != null && !Double.isNaN(lat) && !Double.isNaN(lng)) {
            d.lat = lat;
            d.lng = lng;
        }
        Order last = null;
        for (Order o : orders.values()) {
            if (asDriver ? o.driverId == num(p, "iddriver") : o.customerId == num(p, "idcustomer")) last = o;
        }
        if (last == null) return obj("notice", 0).toString();
        Account driver = accounts.get(last.driverId);
        boolean known = driver != null && driver.hasPosition();
        return obj("notice", 1, "state", last.state, "idorder", last.id,
                "latitude_driver", known ? driver.lat : 0.0, "longitude_driver", known ? driver.lng : 0.0).toString();
    }

    /**
     * Ends the latest order between the customer (idcustomer or customerphone) and the driver (iddriver or
     * driverphone) and stores its trip for both histories, once: the other party's finish of an ended order
     * is answered alike and stores nothing.
     */
    private String finish(Map<String, String> p) {
        Account d = driver(num(p, "iddriver")), byPhone = byPhone(str(p, "driverphone"));
        if (d == null && byPhone != null && byPhone.isDriver()) d = byPhone;
        Order last = null;
        for (Order o : orders.values()) {
            if (d != null && o.driverId == d.id
                    && (o.customerId == num(p, "idcustomer") || o.phoneCustomer.equals(str(p, "customerphone")))) last = o;
        }
        if (last != null && last.state == 7) return obj("notice", 1).toString();
        if (last == null || (last.state != 1 && last.state != 2)) return obj("notice", 0).toString();
        last.state = 7;
        Account c = accounts.get(last.customerId);
        Trip t = new Trip();
        t.driverId = last.driverId;
        t.customerId = last.customerId;
        t.driverName = d.name;
        t.registry = d.registryNumber;
        t.driverPhone = d.phone;
        t.customerPhone = c == null ? last.phoneCustomer : c.phone;
        t.price = dbl(p.get("price"), 0);
        t.latBegin = dbl(p.get("latitude_begin"), 0);
        t.lngBegin = dbl(p.get("longitude_begin"), 0);
        t.latEnd = dbl(p.get("latitude_end"), 0);
        t.lngEnd = dbl(p.get("longitude_end"), 0);
        t.datetime = !str(p, "datetime").isEmpty() ? str(p, "datetime")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        trips.add(t);
        return obj("notice", 1).toString();
    }

    private String vote(Map<String, String> p) {
        Account d = driver(num(p, "iddriver"));
        double v = dbl(p.get("vote"), Double.NaN);
        if (d == null || !(v >= 0 && v <= 5)) return obj("notice", 0).toString();
        d.voteSum += v;
        d.voteCount++;
        return obj("notice", 1, "vote", d.vote()).toString();
    }

    private String historyCustomer(Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (int i = trips.size() - 1; i >= 0; i--) {
            Trip t = trips.get(i);
            if (t.customerId != num(p, "idcustomer")) continue;
            a.put(obj("name_driver", t.driverName, "number_registry", t.registry, "phone_driver", t.driverPhone,
                    "datetime", t.datetime, "price", t.price, "longitude_begin", t.lngBegin,
                    "latitude_begin", t.latBegin, "longitude_end", t.lngEnd, "latitude_end", t.latEnd));
        }
        return a.toString();
    }

    private String historyDriver(Map<String, String> p) {
        JSONArray a = new JSONArray();
        for (int i = trips.size() - 1; i >= 0; i--) {
            Trip t = trips.get(i);
            if (t.driverId != num(p, "iddriver")) continue;
            a.put(obj("customerphone", t.customerPhone, "price", String.valueOf(t.price), "datetime", t.datetime));
        }
        return a.toString();
    }

    /** Sets an order's state and keeps the push the server sends for it (2 accepted, 3/4/5 cancelled). */
    void setOrderState(int orderId, int state) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.state = state;
        Account d = accounts.get(o.driverId);
        String driverKey = d == null ? "" : d.deviceKey;
        if (state == 2) {
            boolean known = d != null && d.hasPosition();
            push(o.deviceKeyCustomer, obj("state", 2, "idorder", o.id, "iddriver", o.driverId,
                    "driver_latitude", known ? d.lat : 0.0, "driver_longitude", known ? d.lng : 0.0,
                    "sms", "Your driver is on the way"));
        } else if (state == 3) {
            push(driverKey, obj("state", 3, "idorder", o.id, "sms", "The customer cancelled the order"));
        } else if (state == 4) {
            push(o.deviceKeyCustomer, obj("state", 4, "idorder", o.id, "sms", "The driver cancelled the order"));
        } else if (state == 5) {
            push(driverKey, obj("state", 5, "idorder", o.id, "sms", "The order was cancelled"));
            push(o.deviceKeyCustomer, obj("state", 5, "idorder", o.id, "sms", "The order was cancelled"));
        }
    }

    private void push(String deviceKey, JSONObject message) {
        pushes.computeIfAbsent(deviceKey == null ? "" : deviceKey, k -> new ArrayList<>()).add(message.toString());
    }

    private JSONArray tiers(Account d) {
        JSONArray a = new JSONArray();
        for (Tier t : d.tiers) {
            a.put(obj("id", t.id, "price", t.price, "km", t.km, "title", t.title, "money", t.money, "ismile", t.ismile));
        }
        return a;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String key) {
        return (int) dbl(p.get(key), -1);
    }

    static double dbl(String v, double fallback) {
        try {
            double d = Double.parseDouble(v.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? fallback : d;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
