/*
 * Stand-in for the company's SOAP service and Google's web services (part of StandInServer):
 * the fleet read from the data file (stubs/server/data.txt), and what is derived from it
 * (current fixes, track points on a date window, speeds, trips, halts, nearest place names).
 */
package igps.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FleetData {

    static final class Company { int id; String name; int refreshMs; }
    static final class Branch { int id, companyId, cityId; String code, name, city; }
    static final class User { int id, branchId; String name, password; Set<Integer> busIds = new HashSet<>(); }
    static final class BusType { int id, companyId; String name; }
    static final class Place { String name, region, kind; double lat, lon; }
    static final class Route { int id, companyId; String name; }
    static final class RouteTime { int id, routeId, start, end; String name; boolean reverse; }
    static final class Pickup { int id, routeId, offset; String name, address; double lat, lon; }
    static final class Alert { int id; String name; boolean on; }
    static final class Version { int code, severity; }
    static final class Point { int second; double lat, lon; boolean ignition; }

    static final class Bus {
        int id, companyId, branchId, typeId, status, minutesAgo, standingMinutes;
        String no, driver, contacts;
        double lat, lon, speed, odometer;
        boolean ac, battery, ignition, gps;
        final List<Point> track = new ArrayList<>();
        final List<RouteTime> routeTimes = new ArrayList<>();
    }

    /** A track point placed on a date, with what is derived from the point before it. */
    static final class Fix {
        LocalDateTime time;
        double lat, lon, speed, stepKm;
        boolean ignition, ignitionBefore;
        /** Moving above 2 km/h since the fix before; else standing, idle if the engine was on meanwhile. */
        String status() { return speed > 2 ? "Moving" : ignitionBefore ? "Idle" : "Halt"; }
    }

    /** A run of fixes with one status: a trip while moving, a halt or idle stop while standing. */
    static final class Segment {
        String status;
        Fix first, last;
        double km;
        long seconds() { return java.time.Duration.between(first.time, last.time).getSeconds(); }
    }

    final Map<Integer, Company> companies = new LinkedHashMap<>();
    final Map<Integer, Branch> branches = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, BusType> busTypes = new LinkedHashMap<>();
    final Map<Integer, String> statusNames = new LinkedHashMap<>();
    final List<Place> places = new ArrayList<>();
    final Map<Integer, Route> routes = new LinkedHashMap<>();
    final Map<Integer, RouteTime> routeTimes = new LinkedHashMap<>();
    final List<Pickup> pickups = new ArrayList<>();
    final Map<Integer, Bus> buses = new LinkedHashMap<>();
    final List<Alert> alerts = new ArrayList<>();
    final List<Version> versions = new ArrayList<>();

    static FleetData load(Path file) throws IOException {
        FleetData d = new FleetData();
        int lineNo = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            try {
                d.add(f);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + lineNo + ": cannot read '" + line + "' (" + e + ")");
            }
        }
        for (Bus b : d.buses.values()) b.track.sort((p, q) -> Integer.compare(p.second, q.second));
        return d;
    }

    private void add(String[] f) {
        switch (f[0]) {
            case "company": {
                Company c = new Company();
                c.id = i(f[1]); c.name = f[2]; c.refreshMs = i(f[3]);
                companies.put(c.id, c);
                break;
            }
            case "branch": {
                Branch b = new Branch();
                b.id = i(f[1]); b.companyId = i(f[2]); b.code = f[3]; b.name = f[4]; b.cityId = i(f[5]); b.city = f[6];
                branches.put(b.id, b);
                break;
            }
            case "user": {
                User u = new User();
                u.id = i(f[1]); u.branchId = i(f[2]); u.name = f[3]; u.password = f[4];
                for (String s : f[5].split(",")) if (!s.trim().isEmpty()) u.busIds.add(i(s));
                users.put(u.id, u);
                break;
            }
            case "bustype": {
                BusType t = new BusType();
                t.id = i(f[1]); t.companyId = i(f[2]); t.name = f[3];
                busTypes.put(t.id, t);
                break;
            }
            case "status":
                statusNames.put(i(f[1]), f[2]);
                break;
            case "place": {
                Place p = new Place();
                p.name = f[1]; p.region = f[2]; p.kind = f[3]; p.lat = d(f[4]); p.lon = d(f[5]);
                places.add(p);
                break;
            }
            case "route": {
                Route r = new Route();
                r.id = i(f[1]); r.companyId = i(f[2]); r.name = f[3];
                routes.put(r.id, r);
                break;
            }
            case "routetime": {
                RouteTime t = new RouteTime();
                t.id = i(f[1]); t.routeId = i(f[2]); t.name = f[3]; t.start = second(f[4]); t.end = second(f[5]);
                t.reverse = "1".equals(f[6]);
                routeTimes.put(t.id, t);
                break;
            }
            case "pickup": {
                Pickup p = new Pickup();
                p.id = i(f[1]); p.routeId = i(f[2]); p.name = f[3]; p.address = f[4]; p.lat = d(f[5]); p.lon = d(f[6]);
                p.offset = i(f[7]);
                pickups.add(p);
                break;
            }
            case "bus": {
                Bus b = new Bus();
                b.id = i(f[1]); b.companyId = i(f[2]); b.branchId = i(f[3]); b.no = f[4]; b.typeId = i(f[5]);
                b.driver = f[6]; b.contacts = f[7].isEmpty() ? null : f[7]; b.status = i(f[8]); b.lat = d(f[9]); b.lon = d(f[10]);
                b.speed = d(f[11]); b.minutesAgo = i(f[12]); b.standingMinutes = i(f[13]); b.odometer = d(f[14]);
                b.ac = "1".equals(f[15]); b.battery = "1".equals(f[16]); b.ignition = "1".equals(f[17]); b.gps = "1".equals(f[18]);
                buses.put(b.id, b);
                break;
            }
            case "schedule": {
                RouteTime t = routeTimes.get(i(f[1]));
                Bus b = buses.get(i(f[2]));
                if (t == null || b == null) throw new IllegalArgumentException("unknown route time or bus");
                b.routeTimes.add(t);
                b.routeTimes.sort((x, y) -> Integer.compare(x.start, y.start));
                break;
            }
            case "alert": {
                Alert a = new Alert();
                a.id = i(f[1]); a.name = f[2]; a.on = "1".equals(f[3]);
                alerts.add(a);
                break;
            }
            case "version": {
                Version v = new Version();
                v.code = i(f[1]); v.severity = i(f[3]);
                versions.add(v);
                break;
            }
            case "track": {
                Bus b = buses.get(i(f[1]));
                if (b == null) throw new IllegalArgumentException("unknown bus");
                Point p = new Point();
                p.second = second(f[2]); p.lat = d(f[3]); p.lon = d(f[4]); p.ignition = "1".equals(f[5]);
                b.track.add(p);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown record " + f[0]);
        }
    }

    private static int i(String s) { return Integer.parseInt(s.trim()); }
    private static double d(String s) { return Double.parseDouble(s.trim()); }

    /** "HH:mm" or "HH:mm:ss" as seconds of the day. */
    static int second(String s) {
        String[] p = s.trim().split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (p.length > 2 ? Integer.parseInt(p[2]) : 0);
    }

    // ------------------------------------------------------------------ derived values

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The nearest place of the data file; null when there is none. */
    Place nearestPlace(double lat, double lon) {
        Place best = null;
        double bestKm = Double.MAX_VALUE;
        for (Place p : places) {
            double k = km(lat, lon, p.lat, p.lon);
            if (k < bestKm) { bestKm = k; best = p; }
        }
        return best;
    }

    /** A place name for a position, as a reverse geocoder gives it: "Area, City" or "Near Area, City"; null without places. */
    String placeName(double lat, double lon) {
        Place p = nearestPlace(lat, lon);
        if (p == null) return null;
        String city = p.region.split(",")[0].trim();
        String name = "area".equals(p.kind) ? p.name + ", " + city : p.name + ", " + p.region;
        return km(lat, lon, p.lat, p.lon) > 0.7 ? "Near " + name : name;
    }

    /** The bus's track placed on every date of [from, to], cut to that window, with speeds and steps. */
    List<Fix> track(Bus b, LocalDateTime from, LocalDateTime to) {
        List<Fix> out = new ArrayList<>();
        if (from == null || to == null || to.isBefore(from)) return out;
        LocalDate last = to.toLocalDate();
        if (java.time.temporal.ChronoUnit.DAYS.between(from.toLocalDate(), last) > 31) return out;
        Fix prev = null;
        for (LocalDate day = from.toLocalDate(); !day.isAfter(last); day = day.plusDays(1)) {
            for (Point p : b.track) {
                LocalDateTime t = day.atStartOfDay().plusSeconds(p.second);
                if (t.isBefore(from) || t.isAfter(to)) continue;
                Fix f = new Fix();
                f.time = t; f.lat = p.lat; f.lon = p.lon; f.ignition = p.ignition;
                f.ignitionBefore = prev != null ? prev.ignition : p.ignition;
                if (prev != null) {
                    f.stepKm = km(prev.lat, prev.lon, f.lat, f.lon);
                    long s = java.time.Duration.between(prev.time, t).getSeconds();
                    f.speed = s > 0 ? f.stepKm / (s / 3600.0) : 0;
                }
                out.add(f);
                prev = f;
            }
        }
        return out;
    }

    /** The whole day's track of a bus. */
    List<Fix> day(Bus b, LocalDate date) {
        return track(b, date.atStartOfDay(), date.atTime(23, 59, 59));
    }

    /** Splits fixes into runs of one status; a run starts at the fix the bus was at when it began. */
    static List<Segment> segments(List<Fix> fixes) {
        List<Segment> out = new ArrayList<>();
        Segment cur = null;
        for (int i = 1; i < fixes.size(); i++) {
            Fix f = fixes.get(i);
            String st = f.status();
            if (cur == null || !cur.status.equals(st)) {
                cur = new Segment();
                cur.status = st;
                cur.first = fixes.get(i - 1);
                out.add(cur);
            }
            cur.last = f;
            cur.km += f.stepKm;
        }
        return out;
    }

    /** The mean speed of all moving steps of all tracks (km/h), used for travel times. */
    double meanMovingSpeed() {
        double km = 0, hours = 0;
        LocalDate today = LocalDate.now();
        for (Bus b : buses.values()) {
            for (Fix f : day(b, today)) {
                if (!"Moving".equals(f.status())) continue;
                km += f.stepKm;
                hours += f.stepKm / f.speed;
            }
        }
        return hours > 0 ? km / hours : 30;
    }

    /** Where a bus is now: on-road buses step along their track's moving points; others stand at their last fix. */
    Fix current(Bus b, LocalDateTime now) {
        Fix f = new Fix();
        if (b.status == 1) {
            List<Fix> moving = new ArrayList<>();
            for (Fix x : day(b, now.toLocalDate())) if ("Moving".equals(x.status())) moving.add(x);
            if (!moving.isEmpty()) {
                long period = Math.max(1, companyRefreshMs(b) / 1000);
                long epoch = now.atZone(ZoneId.systemDefault()).toEpochSecond();
                Fix m = moving.get((int) ((epoch / period) % moving.size()));
                f.lat = m.lat; f.lon = m.lon; f.speed = m.speed; f.ignition = true;
                f.time = now.minusSeconds(epoch % period).withNano(0);
                return f;
            }
        }
        f.lat = b.lat; f.lon = b.lon; f.speed = b.speed; f.ignition = b.ignition;
        f.time = now.minusMinutes(b.minutesAgo).withNano(0);
        return f;
    }

    int companyRefreshMs(Bus b) {
        Company c = companies.get(b.companyId);
        return c != null && c.refreshMs > 0 ? c.refreshMs : 10000;
    }

    /** The route time a bus runs now: the last one started by this time of day, else the day's first. */
    RouteTime currentRouteTime(Bus b, LocalDateTime now) {
        RouteTime cur = null;
        int sec = now.toLocalTime().toSecondOfDay();
        for (RouteTime t : b.routeTimes) if (t.start <= sec) cur = t;
        return cur != null ? cur : b.routeTimes.isEmpty() ? null : b.routeTimes.get(0);
    }

    /** The bus that runs a route time. */
    Bus busOf(RouteTime t) {
        for (Bus b : buses.values()) if (b.routeTimes.contains(t)) return b;
        return null;
    }

    /** Pickups of a route in the order the route time visits them. */
    List<Pickup> pickupsOf(RouteTime t) {
        List<Pickup> out = new ArrayList<>();
        for (Pickup p : pickups) if (p.routeId == t.routeId) out.add(p);
        out.sort((p, q) -> t.reverse ? Integer.compare(q.offset, p.offset) : Integer.compare(p.offset, q.offset));
        return out;
    }

    /** Minutes after the route time's start at which its bus is due at a pickup. */
    int dueMinute(RouteTime t, Pickup p) {
        if (!t.reverse) return p.offset;
        int max = 0;
        for (Pickup q : pickups) if (q.routeId == t.routeId) max = Math.max(max, q.offset);
        return max - p.offset;
    }

    /** Buses a branch user sees: company, branch and the user's own list; none for an unknown user. */
    List<Bus> visible(int companyId, int branchId, int userId) {
        List<Bus> out = new ArrayList<>();
        User u = users.get(userId);
        Branch br = branches.get(branchId);
        if (u == null || br == null || u.branchId != branchId || br.companyId != companyId) return out;
        for (Bus b : buses.values()) {
            if (b.companyId == companyId && b.branchId == branchId && (u.busIds.isEmpty() || u.busIds.contains(b.id))) out.add(b);
        }
        out.sort((x, y) -> x.no.compareTo(y.no));
        return out;
    }
}
