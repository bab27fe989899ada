/*
 * Stand-in for the company's SOAP service (part of StandInServer): answers every action that
 * app/network/SoapRequestBuilder builds, computing each reply from the data file (FleetData)
 * and from what earlier requests left (alert rights, push registrations, feedback, GPS-off reports).
 * Reply rows are unprefixed elements inside <ActionResponse><ActionResult>, as the app's
 * namespace-unaware DOM parser reads them.
 */
package igps.standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import igps.standin.FleetData.Bus;
import igps.standin.FleetData.Fix;
import igps.standin.FleetData.Pickup;
import igps.standin.FleetData.Route;
import igps.standin.FleetData.RouteTime;
import igps.standin.FleetData.Segment;
import igps.standin.FleetData.User;

final class SoapService {

    static final String NS = "http://soap-gateway.example/";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss", Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.US);
    static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);
    static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm", Locale.US);
    static final DateTimeFormatter SCHEDULE_DAY = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.US);

    private final FleetData data;
    private final StandInServer.Kept kept;
    private final Map<String, BiConsumer<Element, Xml>> actions = new LinkedHashMap<>();
    /** Alert rights per device and branch user: alert id -> on. */
    private final Map<String, Map<Integer, Boolean>> alertRights = new LinkedHashMap<>();

    SoapService(FleetData data, StandInServer.Kept kept) {
        this.data = data;
        this.kept = kept;
        actions.put("Verify_DirectBranchLogin", this::login);
        actions.put("checkVersionInfo_V2", this::version);
        actions.put("IGPS_StatusWiseBusCount", this::statusCounts);
        actions.put("IGPS_GetBusType", this::busTypes);
        actions.put("IGPS_DeviceBusesList", this::busNumbers);
        actions.put("IGPS_GetCurrentBusSchedule", this::currentSchedules);
        actions.put("PushNotificationRegistration", this::pushRegistration);
        actions.put("IGPS_StatusWiseVehicleDetail", this::statusWiseDetail);
        actions.put("Get_VehicleLastLocation_ByID", this::lastLocation);
        actions.put("IGPS_CheckNearestBuses", this::nearestBuses);
        actions.put("IGPS_AllBusLastLocationOnMap", this::allOnMap);
        actions.put("GPS_TrackBusLocationWithBusid", this::liveLocation);
        actions.put("Get_PickUpWiseBusLocation", this::pickupWise);
        actions.put("IGPS_GetVehicleTrackTrip", this::trips);
        actions.put("IGPS_GPSOffReporting", this::gpsOff);
        actions.put("IGPS_GPSBusRunning", this::busRunning);
        actions.put("IGPS_GPSSpeedChart", this::speedChart);
        actions.put("IGPS_GPSRoutePickUpSchedule", this::routePickupSchedule);
        actions.put("IGPS_GetBusScheduleByJDate", this::schedulesByDate);
        actions.put("IGPS_BusSchedule_Stoppage", this::stoppages);
        actions.put("Send_AppFeedback", this::feedback);
        actions.put("Get_GCMAlertRights", this::getAlertRights);
        actions.put("Set_GCMAlertRights", this::setAlertRights);
    }

    /** The reply envelope for an action, or null when the action is unknown. */
    String answer(String action, Element request) {
        BiConsumer<Element, Xml> handler = actions.get(action);
        if (handler == null) return null;
        Xml x = new Xml();
        synchronized (this) {
            handler.accept(request, x);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + action + "Response xmlns=\"" + NS + "\"><" + action + "Result>" + x
                + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
    }

    // ------------------------------------------------------------------ login, version, push

    private void login(Element rq, Xml x) {
        String code = text(rq, "BranchCode"), name = text(rq, "UserName"), password = text(rq, "Password");
        for (User u : data.users.values()) {
            FleetData.Branch b = data.branches.get(u.branchId);
            if (b == null || !b.code.equalsIgnoreCase(code) || !u.name.equalsIgnoreCase(name) || !u.password.equals(password)) continue;
            FleetData.Company c = data.companies.get(b.companyId);
            x.row("BranchLoginDetails", "CompanyID", b.companyId, "CompanyName", c != null ? c.name : null,
                    "BranchID", b.id, "BranchName", b.name, "BranchCode", b.code, "CityID", b.cityId, "CityName", b.city,
                    "BranchUserID", u.id, "UserName", u.name);
            return;
        }
    }

    private void version(Element rq, Xml x) {
        int installed = integer(text(rq, "version_code"), 0);
        FleetData.Version latest = null;
        int severity = 0;
        for (FleetData.Version v : data.versions) {
            if (latest == null || v.code > latest.code) latest = v;
            if (v.code > installed) severity = Math.max(severity, v.severity);
        }
        if (latest != null) x.row("VersionName", "version_code", latest.code, "update_severity", severity);
    }

    private void pushRegistration(Element rq, Xml x) {
        User u = user(integer(text(rq, "CompanyID"), 0), integer(text(rq, "BranchID"), 0), integer(text(rq, "UserID"), 0));
        boolean ok = u != null && !text(rq, "RegistrationID").isEmpty();
        if (ok) kept.add("push", fields(rq));
        x.row("PushNotificationRegistration", "Status", ok ? 1 : 0);
    }

    // ------------------------------------------------------------------ home screen

    private void statusCounts(Element rq, Xml x) {
        List<Bus> buses = ofType(visible(rq), text(rq, "BusTypeID"));
        for (Map.Entry<Integer, String> s : data.statusNames.entrySet()) {
            int n = 0;
            for (Bus b : buses) if (b.status == s.getKey()) n++;
            x.row("StatusWiseBusCount", "VehicleStatus", s.getKey(), "TotalCount", n, "StatusName", s.getValue());
        }
    }

    private void busTypes(Element rq, Xml x) {
        int company = integer(text(rq, "CompanyID"), 0);
        for (FleetData.BusType t : data.busTypes.values()) {
            if (t.companyId == company) x.row("BusType", "BusTypeID", t.id, "BusType", t.name);
        }
    }

    private void busNumbers(Element rq, Xml x) {
        for (Bus b : visible(rq)) x.row("BUSNo", "BM_BusID", b.id, "BM_BusNo", b.no);
    }

    private void currentSchedules(Element rq, Xml x) {
        LocalDateTime now = LocalDateTime.now();
        for (Bus b : visible(rq)) {
            RouteTime t = data.currentRouteTime(b, now);
            if (t == null) continue;
            x.row("Schedule", "BM_BusID", b.id, "RT_RouteName", routeName(t));
        }
    }

    // ------------------------------------------------------------------ bus lists

    private void statusWiseDetail(Element rq, Xml x) {
        int status = integer(text(rq, "VehicleStatus"), -1);
        // -1: the total as Home counts it, every bus but those with no schedule (4)
        List<Bus> buses = new ArrayList<>();
        for (Bus b : ofType(visible(rq), text(rq, "BusTypeID"))) if (status < 0 ? b.status != 4 : b.status == status) buses.add(b);
        int size = integer(text(rq, "PageSize"), 0), index = integer(text(rq, "PageIndex"), 0);
        int from = size > 0 ? Math.max(0, index) * size : 0, to = size > 0 ? from + size : buses.size();
        LocalDateTime now = LocalDateTime.now();
        for (Bus b : buses.subList(Math.min(from, buses.size()), Math.min(to, buses.size()))) busRow(x, "LastBusLocation", b, now, null);
        for (Bus b : buses) x.row("BUSNo", "BM_BusID", b.id, "BM_BusNo", b.no);
    }

    private void allOnMap(Element rq, Xml x) {
        LocalDateTime now = LocalDateTime.now();
        for (Bus b : ofType(visible(rq), text(rq, "BusTypeID"))) busRow(x, "LastBusLocation", b, now, null);
    }

    private void lastLocation(Element rq, Xml x) {
        Bus b = bus(rq, "BM_BusID");
        if (b != null) busRow(x, "LastBusLocation", b, LocalDateTime.now(), null);
    }

    private void nearestBuses(Element rq, Xml x) {
        double lat = decimal(text(rq, "Latitude")), lon = decimal(text(rq, "Longitude")), within = decimal(text(rq, "DistanceKM"));
        LocalDateTime now = LocalDateTime.now();
        List<Object[]> found = new ArrayList<>();
        for (Bus b : visible(rq)) {
            Fix f = data.current(b, now);
            if (f.lat == 0 && f.lon == 0) continue;
            double km = FleetData.km(lat, lon, f.lat, f.lon);
            if (km <= within) found.add(new Object[]{b, km});
        }
        found.sort((p, q) -> Double.compare((Double) p[1], (Double) q[1]));
        for (Object[] o : found) busRow(x, "NearestBuses", (Bus) o[0], now, (Double) o[1]);
    }

    /** One bus record as the lists, the map screens and the nearest search read it. */
    private void busRow(Xml x, String name, Bus b, LocalDateTime now, Double distanceKm) {
        Fix f = data.current(b, now);
        RouteTime t = data.currentRouteTime(b, now);
        x.open(name)
                .el("BM_BusID", b.id).el("BM_BusNo", b.no).el("Speed", one(f.speed)).el("BM_ISactive", b.status == 3 ? 0 : 1)
                .el("LD_EntryTime", f.time.format(DATE_TIME))
                // NearestBusAdapter reads the schedule date before its null check: sent empty when there is none
                .el("BS_ScheduleDate", t != null ? now.toLocalDate().format(ISO_DAY) : "")
                .el("RT_RouteTime", t != null ? routeTimeText(t) : null)
                .el("RT_RouteName", t != null ? routeName(t) : null)
                .el("DriverName", b.driver).el("DriverContact", b.contacts)
                .el("Location", b.gps ? data.placeName(f.lat, f.lon) : null)
                .el("IgnitionStatus", f.ignition ? 1 : 0).el("VehicleStatus", b.status)
                .el("Latitude", f.lat).el("Longitude", f.lon)
                .el("RM_RouteID", t != null ? t.routeId : null).el("RT_RouteTimeID", t != null ? t.id : null);
        if (b.status == 0 || b.status == 2) {
            // the nearest search reads its own spelling
            x.el(distanceKm != null ? "LastIdleStatustime" : "LastIdleStatusTime", now.minusMinutes(b.standingMinutes).withNano(0).format(DATE_TIME));
        }
        x.el("OdoMeterReading", one(b.odometer)).el("LD_MainBattery", b.battery ? 1 : 0).el("LD_AC", b.ac ? 1 : 0);
        if (distanceKm != null) x.el("DistanceKM", two(distanceKm));
        x.close(name);
    }

    // ------------------------------------------------------------------ live tracking, pickups, trips

    private void liveLocation(Element rq, Xml x) {
        Bus b = bus(rq, "BusId");
        if (b == null) return;
        Fix f = data.current(b, LocalDateTime.now());
        x.row("BusLiveLocationOnMap", "LD_Latitude", f.lat, "LD_Longitude", f.lon,
                "LD_Location", b.gps ? data.placeName(f.lat, f.lon) : null, "RefreshInterval", data.companyRefreshMs(b));
    }

    private void pickupWise(Element rq, Xml x) {
        int company = integer(text(rq, "CompanyID"), 0);
        RouteTime t = data.routeTimes.get(integer(text(rq, "TimeId"), 0));
        LocalDateTime day = dateTime(text(rq, "JourneyDate"), false);
        Route r = t != null ? data.routes.get(t.routeId) : null;
        if (t == null || day == null || r == null || r.companyId != company || r.id != integer(text(rq, "RouteID"), 0)) return;
        Bus b = data.busOf(t);
        if (b == null) return;
        LocalDate date = day.toLocalDate();
        List<Fix> fixes = data.track(b, window(date, t)[0], window(date, t)[1]);
        for (Pickup p : data.pickupsOf(t)) {
            LocalDateTime due = date.atStartOfDay().plusSeconds(t.start).plusMinutes(data.dueMinute(t, p));
            Fix near = null;
            double nearKm = Double.MAX_VALUE;
            for (Fix f : fixes) {
                double k = FleetData.km(p.lat, p.lon, f.lat, f.lon);
                if (k < nearKm) { nearKm = k; near = f; }
            }
            boolean reached = near != null && nearKm <= 0.5;
            String variation = "Not Reached";
            if (reached) {
                long min = Math.round(java.time.Duration.between(due, near.time).getSeconds() / 60.0);
                variation = min == 0 ? "On Time" : min > 0 ? "Late by " + min + " min" : "Early by " + (-min) + " min";
            }
            x.row("PickupWiseStatus", "RM_RouteID", r.id, "RT_RouteTimeID", t.id, "JourneyDate", date.format(ISO_DAY),
                    "BusNo", b.no, "BusID", b.id, "DriverName", b.driver, "DriverPhone", b.contacts,
                    "PM_PickupId", p.id, "PM_PickUpName", p.name, "BLD_Address", p.address,
                    "PickUpTime", due.format(HOUR_MINUTE), "Pic_Lat", p.lat, "Pic_Lon", p.lon,
                    "PickupdateTime", due.format(DATE_TIME),
                    "Actual_Latitude", reached ? near.lat : null, "Actual_Longitude", reached ? near.lon : null,
                    "ActualDateTime", reached ? near.time.format(DATE_TIME) : null,
                    "Distance", near != null ? two(nearKm) : null, "TimeVariation", variation);
        }
    }

    private void trips(Element rq, Xml x) {
        Bus b = bus(rq, "BusID");
        LocalDateTime day = dateTime(text(rq, "FromDateTime"), false);
        List<Fix> fixes = b != null && day != null ? data.day(b, day.toLocalDate()) : new ArrayList<>();
        List<Segment> segments = FleetData.segments(fixes);
        long moving = 0, standing = 0;
        double km = 0;
        for (Segment s : segments) {
            if ("Moving".equals(s.status)) moving += s.seconds(); else standing += s.seconds();
            km += s.km;
        }
        x.row("BusTrack", "EndTime", fixes.isEmpty() ? null : fixes.get(fixes.size() - 1).time.format(TIME),
                "Distance", two(km), "HaltTime", hms(standing), "MovingTime", hms(moving));
        for (Segment s : segments) {
            x.row("BusTrip", "FromTime", s.first.time.format(TIME), "ToTime", s.last.time.format(TIME),
                    "Duration", hms(s.seconds()), "DiffSecond", s.seconds(), "Distance", two(s.km), "VehicleStatus", s.status,
                    "LD_Latitude", s.first.lat, "LD_Longitude", s.first.lon, "LD_Address", data.placeName(s.first.lat, s.first.lon));
        }
    }

    private void gpsOff(Element rq, Xml x) {
        Bus b = data.buses.get(integer(text(rq, "BM_BusID"), 0));
        boolean ok = b != null && b.companyId == integer(text(rq, "CompanyID"), 0);
        if (ok) kept.add("gpsoff", fields(rq));
        x.text(String.valueOf(ok));
    }

    // ------------------------------------------------------------------ reports

    private void busRunning(Element rq, Xml x) {
        Bus b = bus(rq, "BM_BusID");
        if (b == null) return;
        List<Fix> fixes = data.track(b, dateTime(text(rq, "FromDate"), false), dateTime(text(rq, "ToDate"), true));
        Fix prev = null;
        for (int i = 0; i < fixes.size(); i++) {
            Fix f = fixes.get(i);
            x.row("Table", "LD_ID", i + 1, "LD_DeviceTime", f.time.format(DATE_TIME), "LD_Latitude", f.lat, "LD_Longitude", f.lon,
                    "LD_Speed", one(f.speed), "LD_Distance", two(f.stepKm), "LD_VehicleStatus", f.status(), "BM_BusNo", b.no,
                    "Heading", prev == null ? 0 : Math.round(bearing(prev, f)), "LD_Location", data.placeName(f.lat, f.lon));
            prev = f;
        }
        for (Segment s : FleetData.segments(fixes)) {
            if ("Moving".equals(s.status) || s.seconds() <= 0) continue;
            int next = fixes.indexOf(s.last) + 2;
            x.row("Table1", "LD_Latitude", s.first.lat, "LD_Longitude", s.first.lon, "DeviceDate", s.first.time.format(DAY),
                    "DeviceTime", s.first.time.format(TIME), "LD_Location", data.placeName(s.first.lat, s.first.lon),
                    "IdleTime", hms(s.seconds()), "NextMoveID", next <= fixes.size() ? next : 0);
        }
    }

    private void speedChart(Element rq, Xml x) {
        Bus b = bus(rq, "BM_BusID");
        if (b == null) return;
        for (Fix f : data.track(b, dateTime(text(rq, "FromDate"), false), dateTime(text(rq, "ToDate"), true))) {
            x.row("Table", "HourVal", f.time.getHour(), "MinVal", f.time.format(HOUR_MINUTE), "SpeedVal", one(f.speed),
                    "LD_DeviceTime", f.time.format(DATE_TIME));
        }
    }

    private void routePickupSchedule(Element rq, Xml x) {
        int company = integer(text(rq, "CompanyID"), 0);
        LocalDateTime day = dateTime(text(rq, "BS_BusScheduleDate"), false);
        if (day == null) return;
        LocalDate date = day.toLocalDate();
        List<Object[]> rows = new ArrayList<>();
        for (Bus b : data.visible(company, integer(text(rq, "BM_BranchID"), 0), integer(text(rq, "BUM_BranchUserID"), 0))) {
            for (RouteTime t : b.routeTimes) rows.add(new Object[]{t, b});
        }
        rows.sort((p, q) -> ((RouteTime) p[0]).start != ((RouteTime) q[0]).start
                ? Integer.compare(((RouteTime) p[0]).start, ((RouteTime) q[0]).start)
                : ((Bus) p[1]).no.compareTo(((Bus) q[1]).no));
        for (Object[] o : rows) {
            RouteTime t = (RouteTime) o[0];
            Bus b = (Bus) o[1];
            LocalDateTime[] w = window(date, t);
            x.row("Table", "BS_ScheduleID", scheduleId(date, t), "RT_RouteTimeID", t.id, "RT_RouteName", routeName(t),
                    "ROuteTime", routeTimeText(t), "RM_RouteID", t.routeId, "BM_BusNo", b.no, "BS_CreatedDate", date.format(DAY),
                    "BM_BusID", b.id, "ChartStatus", data.track(b, w[0], w[1]).isEmpty() ? 0 : 1);
        }
    }

    private void schedulesByDate(Element rq, Xml x) {
        LocalDateTime day = dateTime(text(rq, "FromDateTime"), false);
        int busId = integer(text(rq, "BusID"), 0);
        if (day == null) return;
        for (Bus b : visible(rq)) {
            if (b.id != busId) continue;
            for (RouteTime t : b.routeTimes) {
                x.row("Schedule", "BS_ScheduleID", scheduleId(day.toLocalDate(), t), "RT_RouteName", routeName(t) + " (" + t.name + ")",
                        "BM_BusID", b.id);
            }
        }
    }

    private void stoppages(Element rq, Xml x) {
        Bus b = bus(rq, "BusID");
        String id = text(rq, "ScheduleID");
        int minutes = integer(text(rq, "HaltMinute"), 0);
        LocalDate date = null;
        RouteTime t = null;
        if (id.matches("\\d{9,}")) {
            try {
                date = LocalDate.parse(id.substring(0, 8), SCHEDULE_DAY);
                t = data.routeTimes.get(Integer.parseInt(id.substring(8)));
            } catch (RuntimeException ignored) {
            }
        }
        if (b == null || date == null || t == null || !b.routeTimes.contains(t)) {
            status(x, 0, "No schedule " + id + " for this bus");
            return;
        }
        if (minutes <= 0) {
            status(x, 0, "Halt minutes must be greater than 0");
            return;
        }
        LocalDateTime[] w = window(date, t);
        int n = 0;
        for (Segment s : FleetData.segments(data.track(b, w[0], w[1]))) {
            if ("Moving".equals(s.status) || s.seconds() < minutes * 60L) continue;
            x.row("StoppageReport", "LD_ID", ++n, "FromDateTime", s.first.time.format(DATE_TIME), "ToDateTime", s.last.time.format(DATE_TIME),
                    "Duration", hms(s.seconds()), "DiffSecond", s.seconds(), "VehicleStatus", s.status,
                    "Location", data.placeName(s.first.lat, s.first.lon), "Latitude", s.first.lat, "Longitude", s.first.lon);
        }
        if (n > 0) status(x, 1, n + " stoppage(s) of at least " + minutes + " min");
        else status(x, 0, "No stoppage of at least " + minutes + " min for " + b.no + " on " + date.format(DAY) + " (" + t.name + ")");
    }

    private static void status(Xml x, int status, String message) {
        x.row("Status", "Status", status, "Message", message);
    }

    // ------------------------------------------------------------------ feedback, alert rights

    private void feedback(Element rq, Xml x) {
        Map<String, String> f = fields(rq);
        int n = kept.add("feedback", f);
        x.row("Feedback", "StatusMsg", "Thank you " + text(rq, "FM_CustName") + ", your feedback no. " + n
                + " on \"" + text(rq, "FM_Subject") + "\" has been received");
    }

    private void getAlertRights(Element rq, Xml x) {
        Map<Integer, Boolean> rights = rights(rq);
        if (rights != null) alertRows(x, rights);
    }

    private void setAlertRights(Element rq, Xml x) {
        Map<Integer, Boolean> rights = rights(rq);
        if (rights == null) return;
        int alert = integer(text(rq, "GCMAM"), -1);
        boolean on = integer(text(rq, "ISActive"), 0) == 1;
        for (Integer id : rights.keySet()) if (alert == 0 || id == alert) rights.put(id, on);
        kept.add("alertrights", fields(rq));
        alertRows(x, rights);
    }

    private Map<Integer, Boolean> rights(Element rq) {
        if (user(integer(text(rq, "CompanyID"), 0), integer(text(rq, "BranchID"), 0), integer(text(rq, "UserID"), 0)) == null) return null;
        String key = text(rq, "AndroidID") + "|" + text(rq, "CompanyID") + "|" + text(rq, "BranchID") + "|" + text(rq, "UserID");
        return alertRights.computeIfAbsent(key, k -> {
            Map<Integer, Boolean> m = new LinkedHashMap<>();
            for (FleetData.Alert a : data.alerts) m.put(a.id, a.on);
            return m;
        });
    }

    private void alertRows(Xml x, Map<Integer, Boolean> rights) {
        for (FleetData.Alert a : data.alerts) {
            x.row("GCMRights", "GCMAM_ID", a.id, "GCMAM_AlertName", a.name, "ISActive", rights.get(a.id) ? 1 : 0);
        }
    }

    // ------------------------------------------------------------------ helpers

    private User user(int company, int branch, int userId) {
        User u = data.users.get(userId);
        FleetData.Branch b = data.branches.get(branch);
        return u != null && b != null && u.branchId == branch && b.companyId == company ? u : null;
    }

    private List<Bus> visible(Element rq) {
        return data.visible(integer(text(rq, "CompanyID"), 0), integer(text(rq, "BranchID"), 0), integer(text(rq, "BranchUserID"), 0));
    }

    private static List<Bus> ofType(List<Bus> buses, String type) {
        int t = integer(type, 0);
        if (t <= 0) return buses;
        List<Bus> out = new ArrayList<>();
        for (Bus b : buses) if (b.typeId == t) out.add(b);
        return out;
    }

    /** The bus a request names, if it belongs to the request's company. */
    private Bus bus(Element rq, String field) {
        Bus b = data.buses.get(integer(text(rq, field), 0));
        return b != null && b.companyId == integer(text(rq, "CompanyID"), 0) ? b : null;
    }

    private String routeName(RouteTime t) {
        Route r = data.routes.get(t.routeId);
        return r != null ? r.name : null;
    }

    private static String routeTimeText(RouteTime t) {
        return t.name + " " + clock(t.start) + " - " + clock(t.end);
    }

    private static String clock(int second) {
        return String.format(Locale.US, "%02d:%02d", second / 3600, second / 60 % 60);
    }

    /** The span of a route time's run on a date: from half an hour before its start to its end. */
    private static LocalDateTime[] window(LocalDate date, RouteTime t) {
        return new LocalDateTime[]{date.atStartOfDay().plusSeconds(t.start).minusMinutes(30), date.atStartOfDay().plusSeconds(t.end)};
    }

    static String scheduleId(LocalDate date, RouteTime t) {
        return date.format(SCHEDULE_DAY) + t.id;
    }

    private static double bearing(Fix a, Fix b) {
        double y = Math.sin(Math.toRadians(b.lon - a.lon)) * Math.cos(Math.toRadians(b.lat));
        double x = Math.cos(Math.toRadians(a.lat)) * Math.sin(Math.toRadians(b.lat))
                - Math.sin(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.cos(Math.toRadians(b.lon - a.lon));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static String hms(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static String one(double v) { return String.format(Locale.US, "%.1f", v); }

    static String two(double v) { return String.format(Locale.US, "%.2f", v); }

    private static final Pattern YMD = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");
    private static final Pattern DMY = Pattern.compile("(\\d{1,2})[-/](\\d{1,2})[-/](\\d{4})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    /** A date with an optional time (yyyy-MM-dd or dd-MM-yyyy); without a time, the day's start or end. */
    static LocalDateTime dateTime(String s, boolean endOfDay) {
        Matcher m = YMD.matcher(s.trim());
        boolean ymd = m.matches();
        if (!ymd) {
            m = DMY.matcher(s.trim());
            if (!m.matches()) return null;
        }
        try {
            LocalDate d = ymd ? LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))
                    : LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
            if (m.group(4) == null) return endOfDay ? d.atTime(23, 59, 59) : d.atStartOfDay();
            return d.atTime(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int integer(String s, int otherwise) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static double decimal(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The text of the first element of that name inside the request, "" if there is none. */
    static String text(Element rq, String name) {
        NodeList nl = rq.getElementsByTagName(name);
        return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
    }

    /** Every leaf element of a request, name -> text, as it is kept. */
    static Map<String, String> fields(Element rq) {
        Map<String, String> out = new LinkedHashMap<>();
        NodeList all = rq.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            boolean leaf = true;
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c.getNodeType() == Node.ELEMENT_NODE) leaf = false;
            if (leaf) out.put(e.getTagName(), e.getTextContent());
        }
        return out;
    }

    /** A small XML writer for reply rows. */
    static final class Xml {
        private final StringBuilder sb = new StringBuilder();

        Xml open(String name) { sb.append('<').append(name).append('>'); return this; }

        Xml close(String name) { sb.append("</").append(name).append('>'); return this; }

        /** An element with the value's text; none when the value is null (the app's parsers expect a missing element). */
        Xml el(String name, Object value) { return value == null ? this : open(name).text(String.valueOf(value)).close(name); }

        Xml text(String s) {
            sb.append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            return this;
        }

        Xml row(String name, Object... children) {
            open(name);
            for (int i = 0; i + 1 < children.length; i += 2) el((String) children[i], children[i + 1]);
            return close(name);
        }

        @Override
        public String toString() { return sb.toString(); }
    }
}
