// Replacement for the company's HR web server, written for this app's tests: OLMS (leave, permission, on-duty, regularization, aggregate, time log, geo punch).
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import static hrserver.HrServer.Scope;
import static hrserver.HrServer.addDays;
import static hrserver.HrServer.day;
import static hrserver.HrServer.err;
import static hrserver.HrServer.iso;
import static hrserver.HrServer.obj;
import static hrserver.HrServer.parseDate;
import static hrserver.HrServer.sdm;
import static hrserver.HrServer.sm;
import static hrserver.HrServer.sr;
import static hrserver.HrServer.today;
import static hrserver.HrServer.typed;

final class Olms {
    private Olms() { }

    static final String M = "Modules/OLMS/";

    static void register(HrServer s) {
        // ---- list views: path, table, type, scope, id key, from/to date members
        Object[][] lists = {
                {"ApiLeave/SyncMyLeaves", "leaves", "ApiMyLeave", Scope.ME, null, "FromDate", "ToDate"},
                {"ApiLeave/SyncSubordinateLeaves", "leaves", "ApiSubLeave", Scope.SUB, "EmployeeId", "FromDate", "ToDate"},
                {"ApiLeave/SyncAssociateLeaves", "leaves", "ApiLeave", Scope.ANY, "EmployeeId", "FromDate", "ToDate"},
                {"ApiLeave/GetCompOffDetails", "compOffs", "CompOffModel", Scope.ME, null, null, null},
                {"ApiPermission/SyncMyPermissions", "permissions", "ApiMyPermission", Scope.ME, null, "EntryDate", null},
                {"ApiPermission/SyncSubordinatePermissions", "permissions", "ApiSubPermission", Scope.SUB, "employeeId", "EntryDate", null},
                {"ApiPermission/SyncAssociatePermissions", "permissions", "ApiPermission", Scope.ANY, "employeeId", "EntryDate", null},
                {"ApiOnDuty/SyncMyHourlyOnDuty", "hourlyOD", "ApiMyHourlyOD", Scope.ME, null, "EntryDate", null},
                {"ApiOnDuty/SyncSubordinateHourlyOnDuty", "hourlyOD", "ApiSubHourlyOD", Scope.SUB, "employeeId", "EntryDate", null},
                {"ApiOnDuty/SyncAssociateHourlyOnDuty", "hourlyOD", "ApiHourlyOD", Scope.ANY, "employeeId", "EntryDate", null},
                {"ApiOnDuty/SyncMyDateWiseOnDuty", "datewiseOD", "ApiMyDateWiseOD", Scope.ME, null, "FromDate", "ToDate"},
                {"ApiOnDuty/SyncSubordinateDateWiseOnDuty", "datewiseOD", "ApiSubDateWiseOD", Scope.SUB, "employeeId", "FromDate", "ToDate"},
                {"ApiOnDuty/SyncAssociateDateWiseOnDuty", "datewiseOD", "ApiSubDateWiseOD", Scope.ANY, "employeeId", "FromDate", "ToDate"},
                {"ApiRegularization/SyncMyRegularizations", "regularizations", "ApiMyRegularization", Scope.ME, null, "Date", null},
                {"ApiRegularization/SyncSubordinateRegularizations", "regularizations", "ApiSubRegularization", Scope.SUB, "EmployeeId", "Date", null},
                {"ApiRegularization/SyncAssociateRegularization", "regularizations", "ApiRegularization", Scope.ANY, "EmployeeId", "Date", null},
                {"ApiTimeLog/SyncMyTimeLog", "timelogs", "ApiMyTimeLog", Scope.ME, null, "InOutDateTime", null},
                {"ApiTimeLog/SyncSubTimeLog", "timelogs", "ApiSubTimeLog", Scope.SUB, "EmployeeId", "InOutDateTime", null},
                {"ApiTimeLog/SyncTimeLog", "timelogs", "ApiTimeLog", Scope.ANY, "EmployeeId", "InOutDateTime", null},
                {"ApiTimeLog/SyncMyTimeLogGeoApproval", "geoApprovals", "ApiTimeLogApproval", Scope.ME, null, null, null},
                {"ApiTimeLog/SyncSubTimeLogApproval", "geoApprovals", "ApiSubTimeLogGeoApproval", Scope.SUB, "EmployeeId", null, null},
                {"ApiTimeLog/ApiVirtualPunchSettings", "virtualPunchSettings", "VirtualPunchSettings", Scope.ALL, null, null, null},
                {"ApiGeoFence/SyncGeoFences", "geoFences", "GeoFenceModel", Scope.ALL, null, null, null},
                {"ApiAggregateData/SyncCalendarSettings", "calendarSettings", "ApiCalendarSetting", Scope.ALL, null, null, null},
        };
        for (Object[] l : lists) s.route(M + l[0], true, s.list((String) l[1], (String) l[2], (Scope) l[3], (String) l[4], (String) l[5], (String) l[6]));
        s.route(M + "ApiAggregateData/SyncMyOverTime", true, c -> sr(overTimes(s, c, c.i("EmployeeId") > 0 ? c.i("EmployeeId") : c.uid())));
        s.route(M + "ApiLeaveType/SyncLeaveType", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : s.table("leaveTypes")) a.add(typed("ApiLeaveType", leaveType(s, t, c.uid())));
            return sr(a);
        });

        // ---- aggregate (built per day from shift, punches, leaves, OD, permissions and regularizations)
        s.route(M + "ApiAggregateData/SyncMyAggregateData", true, c -> sr(aggregates(s, c, c.uid(), "ApiMyAggregateData")));
        s.route(M + "ApiAggregateData/SyncSubAggregateData", true, c -> sr(s.subRows(c, "EmployeeId", id -> aggregates(s, c, id, "ApiSubAggregateData"))));
        s.route(M + "ApiAggregateData/SyncAggregateData", true, c -> sr(aggregates(s, c, c.i("EmployeeId"), "ApiAggregateData")));
        s.route(M + "ApiAggregateData/GetAssociateDayAggregateData", true, c -> {
            Date d = c.has("Date") ? parseDate(c.s("Date")) : today();
            return s.page(c, p -> true, p -> typed("ApiAggregateData", s.withPerson(aggregate(s, p.get("AssociateId").getAsInt(), d), false)));
        });
        s.route(M + "ApiAggregateData/GetEmployeePresentAbsent", true, c -> {
            Date d = c.has("Date") ? parseDate(c.s("Date")) : today();
            JsonArray a = new JsonArray();
            a.add(presentAbsent(s, d, "ApiTodayPresentAbsent"));
            return sr(a);
        });

        // ---- leave
        s.route(M + "Leave/Apply", true, c -> {
            JsonObject type = s.find("leaveTypes", "LeaveDefinitionId", c.s("LeaveDefinitionId"));
            Date from = parseDate(c.s("FromDate")), to = parseDate(c.s("ToDate"));
            if (type == null) return err("Select a leave type");
            if (from == null || to == null || to.before(from)) return err("The to date is before the from date");
            String ft = c.s("FromDayType", "F"), tt = c.s("ToDayType", "F");
            JsonArray splits = splits(s, from, to, ft, tt);
            double days = 0;
            for (JsonElement e : splits) days += e.getAsJsonObject().get("Days").getAsDouble();
            if (days == 0) return err("The selected days are holidays or week offs");
            if (overlaps(s, "leaves", c.uid(), from, to)) return err("A leave already exists for the selected dates");
            JsonObject bal = leaveType(s, type, c.uid());
            if (type.get("HasOpening").getAsBoolean() && bal.get("ClosingBalance").getAsDouble() < days) return err("Insufficient leave balance");
            if (type.get("NeedAttachment").getAsBoolean() && !c.has("SaveName")) return err("An attachment is required for this leave");
            // a comp-off leave spends the balance of the comp-off entry the app sends as CompoffId
            boolean compOff = type.get("ShortName").getAsString().equals("COF");
            JsonObject co = compOff ? s.find("compOffs", "CompOffEntryId", c.s("CompoffId")) : null;
            if (compOff && (co == null || HrServer.owner(co) != c.uid() || co.get("CompOffBalance").getAsDouble() < days)) return err("Select a comp off with enough balance");
            JsonArray att = new JsonArray();
            if (c.body.has("SaveName") && c.body.get("SaveName").isJsonArray())
                for (int i = 0; i < c.body.getAsJsonArray("SaveName").size(); i++) {
                    String save = c.body.getAsJsonArray("SaveName").get(i).getAsString();
                    JsonArray names = c.body.has("FileName") && c.body.get("FileName").isJsonArray() ? c.body.getAsJsonArray("FileName") : new JsonArray();
                    String name = i < names.size() ? names.get(i).getAsString() : save;
                    att.add(obj("__type", "AttachmentFile", "FileName", name, "SaveName", save, "Exist", s.uploads.containsKey(save), "Name", name, "Url", ""));
                }
            int id = s.newId();
            JsonObject r = obj("Id", id, "LeaveEntryId", id, "LeaveDetailsId", id, "EmployeeId", c.uid(), "LeaveDefinitionId", type.get("LeaveDefinitionId"),
                    "FromDate", iso(from), "ToDate", iso(to), "FromDayType", ft, "ToDayType", tt, "LeaveDays", days, "Type", type.get("ShortName").getAsString(),
                    "Status", "P", "RejectReason", "", "Reason", c.s("Remarks", ""), "CompOffGroupId", c.i("CompoffId"), "RequestedCancel", false, "Cancelled", false,
                    "LTA", "", "Splits", splits, "Attachments", att, "AppliedDate", iso(new Date()));
            s.table("leaves").add(r);
            if (co != null) {
                co.addProperty("CompOffUsedDays", co.get("CompOffUsedDays").getAsDouble() + days);
                co.addProperty("CompOffBalance", co.get("CompOffBalance").getAsDouble() - days);
            }
            JsonObject m = r.deepCopy();
            m.addProperty("CompOffEntryId", c.i("CompoffId"));
            m.addProperty("CompanyId", s.companyId()); m.addProperty("LeaveShortName", type.get("ShortName").getAsString());
            m.addProperty("LeaveLongName", type.get("Description").getAsString()); m.addProperty("StatusName", statusName("P"));
            m.addProperty("FromDayTypeName", dayTypeName(ft)); m.addProperty("ToDayTypeName", dayTypeName(tt)); m.addProperty("EntryMethod", "M");
            JsonArray out = new JsonArray();
            out.add(typed("LeaveModel", m));
            return sdm("Leave applied successfully", out);
        });
        s.route(M + "Leave/UploadMultipleAttachments", true, c -> {
            if (c.files.isEmpty()) return err("No file received");
            String name = c.files.keySet().iterator().next(), save = UUID.randomUUID() + "_" + name;
            s.uploads.put(save, c.files.get(name));
            return obj("__type", "AttachmentFile", "FileName", c.s("FileName", name), "SaveName", save, "Exist", true, "Name", name, "Url", "");
        });
        s.route(M + "Leave/ViewAttachment", true, c -> {
            byte[] b = s.uploads.get(c.s("FileName", ""));
            return b == null ? (Object) 404 : new HrServer.Blob("application/octet-stream", b);
        });
        s.route(M + "Leave/Approval", true, s.status("leaves", "LeaveId", "LeaveDetailsId", Olms::setStatus));

        // ---- permission and hourly on-duty (PODUP records)
        s.route(M + "Permission/Apply", true, c -> podup(s, c, "permissions", "PermissionDate", "P", "Permission applied successfully"));
        s.route(M + "OnDuty/Apply", true, c -> podup(s, c, "hourlyOD", "OnDutyDate", "O", "On duty applied successfully"));
        s.route(M + "Permission/Approval", true, s.status("permissions", "PODUPId", "OLMSPODUPId", Olms::setStatus));
        s.route(M + "OnDuty/Approval", true, s.status("hourlyOD", "PODUPId", "OLMSPODUPId", Olms::setStatus));
        s.route(M + "Permission/GetDateDetails", true, c -> {
            Date d = c.has("Date") ? parseDate(c.s("Date")) : today();
            Calendar k = Calendar.getInstance(); k.setTime(d); k.set(Calendar.DAY_OF_MONTH, 1);
            Date first = k.getTime(); k.add(Calendar.MONTH, 1); Date last = addDays(k.getTime(), -1);
            JsonObject rule = s.seed.getAsJsonObject("permissionRule");
            int allowed = rule.get("PerMonth").getAsInt(), mins = rule.get("MinutesPerMonth").getAsInt(), used = 0, usedMins = 0;
            for (JsonObject p : s.table("permissions"))
                if (HrServer.owner(p) == c.uid() && live(p) && inRange(p.get("EntryDate").getAsString(), first, last)) { used++; usedMins += minutes(p.get("Hours").getAsString()); }
            Date day = parseDate(day(iso(d)));
            return sdm("", obj("__type", "DateDetails", "ShiftId", shift(s).get("ShiftId").getAsInt(),
                    "ApplyFrom", iso(at(day, shift(s).get("Start").getAsString(), 0)), "ApplyTo", iso(at(day, shift(s).get("End").getAsString(), 0)),
                    "HoursOpening", hhmm(mins), "HoursUsed", hhmm(usedMins), "HoursBalance", hhmm(Math.max(0, mins - usedMins)),
                    "NoOfPermissionOpening", allowed, "NoOfPermissionUsed", used, "NoOfPermissionBalance", Math.max(0, allowed - used)));
        });

        // ---- date-wise on-duty
        s.route(M + "OnDutyDateWise/Apply", true, c -> {
            Date from = parseDate(c.s("FromDate")), to = parseDate(c.s("ToDate"));
            if (from == null || to == null || to.before(from)) return err("The to date is before the from date");
            if (overlaps(s, "datewiseOD", c.uid(), from, to)) return err("An on duty already exists for the selected dates");
            String ft = c.s("FromDayType", "F"), tt = c.s("ToDayType", "F");
            double days = 0;
            for (Date d = from; !d.after(to); d = addDays(d, 1))
                if (offDay(s, d) == null || c.b("IncludeWeekOff") || c.b("IncludeHoliday"))
                    days += (d.equals(from) && !ft.equals("F")) || (d.equals(to) && !from.equals(to) && !tt.equals("F")) ? 0.5 : 1;
            int id = s.newId();
            JsonObject r = obj("Id", id, "EmployeeId", c.uid(), "FromDate", iso(from), "ToDate", iso(to), "FromDayType", ft, "ToDayType", tt, "ODDays", days,
                    "Type", "OD", "Status", "P", "Reason", c.s("Reason", ""), "RejectReason", "", "RequestedCancel", false, "Cancelled", false);
            s.table("datewiseOD").add(r);
            return sdm("On duty applied successfully", obj("__type", "ODDateWiseModel", "ODDetailsId", id, "CompanyId", s.companyId(), "EmployeeId", c.uid(),
                    "FromDate", iso(from), "FromDayType", ft, "ToDate", iso(to), "ToDayType", tt, "ODDays", days, "ODStatus", "P", "Remarks", c.s("Reason", ""),
                    "RejectReason", "", "RequestedCancel", false, "Cancelled", false, "IncludeWeekOff", c.b("IncludeWeekOff"), "IncludeHoliday", c.b("IncludeHoliday"),
                    "FromDayTypeName", dayTypeName(ft), "ToDayTypeName", dayTypeName(tt), "StatusName", statusName("P"), "ValidationCompleted", false));
        });
        s.route(M + "OnDutyDateWise/Approval", true, s.status("datewiseOD", "ODDetailsId", "Id", Olms::setStatus));

        // ---- regularization (deviation requests)
        s.route(M + "Regularization/Apply", true, c -> {
            int emp = c.i("EmployeeId") > 0 ? c.i("EmployeeId") : c.uid();
            if (emp != c.uid() && !s.isSub(c.uid(), emp) && !s.isHr(c.user)) return err("Not allowed");
            Date d = parseDate(c.s("Date"));
            if (d == null) return err("Select a date");
            for (JsonObject r : s.table("regularizations"))
                if (HrServer.owner(r) == emp && live(r) && day(r.get("Date").getAsString()).equals(day(iso(d)))) return err("A regularization already exists for this date");
            String code = c.s("DayStatus", "P"), taken = c.s("TakenAs", "F");
            JsonObject lt = s.find("leaveTypes", "ShortName", code);
            int id = s.newId();
            JsonObject r = obj("Id", id, "EmployeeId", emp, "EmployeeName", s.person(emp).get("AssociateName").getAsString(), "Date", iso(d),
                    "DeviationType", "Absent", "DayStatusCode", code, "DayStatusName", lt == null ? code : lt.get("Description").getAsString(), "TakenAs", taken,
                    "RequestBy", c.user.get("AssociateName").getAsString(), "ApproveBy", "", "Status", emp == c.uid() ? "P" : "A", "Reason", c.s("Reason", ""),
                    "RejectReason", "", "ManagerId", s.person(emp).has("ManagerId") ? s.person(emp).get("ManagerId").getAsInt() : 0,
                    "RegularisationMultiManager", false, "IsLastManager", true, "Cancelled", false);
            s.table("regularizations").add(r);
            JsonObject m = r.deepCopy();
            m.addProperty("DeviationRequestId", id); m.addProperty("CompanyId", s.companyId());
            m.addProperty("TakenAsName", dayTypeName(taken)); m.addProperty("StatusName", statusName(r.get("Status").getAsString()));
            return sdm("Regularization applied successfully", typed("RegularizationModel", m));
        });
        s.route(M + "Regularization/Approval", true, s.status("regularizations", "DeviationRequestId", "Id", (c, r) -> {
            r.addProperty("Status", c.s("Status", "P"));
            r.addProperty("RejectReason", c.s("RejectionRemarks", ""));
            r.addProperty("ApproveBy", c.user.get("AssociateName").getAsString());
            if (c.s("Status", "").equals("C")) r.addProperty("Cancelled", true);
        }));

        // ---- time log and geo punch
        s.route(M + "ApiTimeLog/InsertGeoPunch", true, c -> {
            // a queued punch may be sent again: the app's _RequestId makes the resend return the first record
            JsonObject t = c.has("_RequestId") ? s.find("timelogs", "_RequestId", c.s("_RequestId")) : null;
            if (t != null) return sdm("Punched successfully", typed("ApiTimeLog", t));
            t = timelog(s, c, c.uid());
            if (c.has("_RequestId")) t.addProperty("_RequestId", c.s("_RequestId"));
            s.table("timelogs").add(t);
            return sdm("Punched successfully", typed("ApiTimeLog", t));
        });
        s.route(M + "ApiTimeLog/InsertGeoPunchForApproval", true, c -> {
            String rid = c.s("GeoPunchApprovalId", UUID.randomUUID().toString());
            if (s.find("geoApprovals", "RecordId", rid) != null) return sm("Already submitted");
            JsonObject t = timelog(s, c, c.uid());
            t.addProperty("RecordId", rid);
            t.addProperty("IsGeo", "true"); // a String in ApiTimeLogApproval; the boolean beans take "true" too
            t.addProperty("ApprovalStatus", 0);
            t.addProperty("RejectRemark", "");
            s.table("geoApprovals").add(t);
            return sm("Submitted for approval");
        });
        s.route(M + "ApiTimeLog/GeoPunchApprove", true, s.status("geoApprovals", "GeoPunchApprovalId", "RecordId", (c, r) -> {
            if (r.get("ApprovalStatus").getAsInt() != 0) return;
            boolean ok = c.b("Accepted");
            r.addProperty("ApprovalStatus", ok ? 1 : -1);
            r.addProperty("RejectRemark", ok ? "" : c.s("Remarks", ""));
            if (ok) {
                JsonObject t = r.deepCopy();
                for (String k : new String[]{"RecordId", "ApprovalStatus", "RejectRemark"}) t.remove(k);
                t.addProperty("Id", (long) s.newId());
                s.table("timelogs").add(t);
            }
        }));

        // ---- seeded leaves get their day splits and day count
        for (JsonObject l : s.table("leaves")) {
            // seed dates are relative to today: a leave that lands on an off day moves to the next work day
            while (offDay(s, parseDate(l.get("FromDate").getAsString())) != null)
                for (String k : new String[]{"FromDate", "ToDate"}) l.addProperty(k, iso(addDays(parseDate(l.get(k).getAsString()), 1)));
            JsonArray sp = splits(s, parseDate(l.get("FromDate").getAsString()), parseDate(l.get("ToDate").getAsString()), l.get("FromDayType").getAsString(), l.get("ToDayType").getAsString());
            double days = 0;
            for (JsonElement e : sp) days += e.getAsJsonObject().get("Days").getAsDouble();
            l.add("Splits", sp);
            l.addProperty("LeaveDays", days);
        }

    }

    /** Seed punches: a normal day for everyone on past work days not on leave (so reports and day data have something to show). */
    static void seedPunches(HrServer s) {
        JsonObject sh = shift(s);
        for (int back = 35; back >= 1; back--) {
            Date d = addDays(today(), -back);
            if (offDay(s, d) != null) continue;
            for (JsonObject p : s.table("people")) {
                int id = p.get("AssociateId").getAsInt();
                if (onLeave(s, id, d)) continue;
                int late = (id * 7 + back * 13) % 25;
                s.table("timelogs").add(obj("Id", (long) s.newId(), "EmployeeId", id, "DeviceId", 1, "DeviceName", "Main gate", "InOutDateTime", iso(at(d, sh.get("Start").getAsString(), late - 5)),
                        "InOut", 1, "IsGeo", false, "Latitude", 0, "Longitude", 0, "Accuracy", 0, "Provider", "", "Address", "", "Remarks", ""));
                s.table("timelogs").add(obj("Id", (long) s.newId(), "EmployeeId", id, "DeviceId", 1, "DeviceName", "Main gate", "InOutDateTime", iso(at(d, sh.get("End").getAsString(), late)),
                        "InOut", 0, "IsGeo", false, "Latitude", 0, "Longitude", 0, "Accuracy", 0, "Provider", "", "Address", "", "Remarks", ""));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject shift(HrServer s) { return s.seed.getAsJsonObject("shift"); }

    static Date at(Date d, String hhmm, int plusMinutes) {
        String[] p = hhmm.split(":");
        return new Date(d.getTime() + (Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1]) + plusMinutes) * 60000L);
    }

    /** null on a work day, else the reason the day is off ("Week Off" or the holiday's name). */
    static String offDay(HrServer s, Date d) {
        for (JsonObject h : s.table("holidays")) if (day(h.get("HolidayDate").getAsString()).equals(day(iso(d)))) return h.get("HolidayName").getAsString();
        Calendar k = Calendar.getInstance(); k.setTime(d);
        int w = k.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.SATURDAY || w == Calendar.SUNDAY ? "Week Off" : null;
    }

    /** Not rejected and not cancelled. */
    static boolean live(JsonObject r) {
        String st = r.has("Status") ? r.get("Status").getAsString() : "";
        return !st.equals("R") && !st.equals("C") && !(r.has("Cancelled") && r.get("Cancelled").getAsBoolean());
    }

    static boolean inRange(String iso, Date from, Date to) { String d = day(iso); return d.compareTo(day(HrServer.iso(from))) >= 0 && d.compareTo(day(HrServer.iso(to))) <= 0; }

    static boolean overlaps(HrServer s, String table, int emp, Date from, Date to) {
        for (JsonObject r : s.table(table))
            if (HrServer.owner(r) == emp && live(r) && day(r.get("FromDate").getAsString()).compareTo(day(iso(to))) <= 0
                    && day(r.get("ToDate").getAsString()).compareTo(day(iso(from))) >= 0) return true;
        return false;
    }

    static boolean onLeave(HrServer s, int emp, Date d) {
        for (JsonObject r : s.table("leaves")) if (HrServer.owner(r) == emp && live(r) && inRange(iso(d), parseDate(r.get("FromDate").getAsString()), parseDate(r.get("ToDate").getAsString()))) return true;
        for (JsonObject r : s.table("taEvents"))
            if (HrServer.owner(r) == emp && r.get("Status").getAsInt() == 1000 && !r.get("IsEventHourly").getAsBoolean()
                    && inRange(iso(d), parseDate(r.get("FromDate").getAsString()), parseDate(r.get("ToDate").getAsString()))) return true;
        return false;
    }

    /** One Splits row per work day of a leave; half days at the ends as the day types say. */
    static JsonArray splits(HrServer s, Date from, Date to, String ft, String tt) {
        JsonArray splits = new JsonArray();
        for (Date d = from; !d.after(to); d = addDays(d, 1)) {
            if (offDay(s, d) != null) continue;
            String dt = d.equals(from) && (ft.equals("SH") || (from.equals(to) && ft.equals("FH"))) ? ft : d.equals(to) && tt.equals("FH") ? "FH" : "F";
            splits.add(obj("__type", "Splits", "LeaveDate", iso(d), "DayType", dt, "DayTypeName", dayTypeName(dt), "Days", dt.equals("F") ? 1 : 0.5));
        }
        return splits;
    }

    static String dayTypeName(String t) { return t.equals("FH") ? "First Half" : t.equals("SH") ? "Second Half" : "Full Day"; }

    static String statusName(String st) {
        switch (st) {
            case "P": return "Pending"; case "A": return "Approved"; case "R": return "Rejected"; case "F": return "Forwarded";
            case "C": return "Cancelled"; case "AC": return "Cancel Requested"; default: return st;
        }
    }

    static int minutes(String hhmm) { try { String[] p = hhmm.split(":"); return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]); } catch (RuntimeException e) { return 0; } }

    static String hhmm(int mins) { return String.format(Locale.US, "%02d:%02d", mins / 60, mins % 60); }

    /** Status change of an OLMS request: Status, RejectReason, the cancel flags, and on a forward (F) the approver's manager as the next approver. */
    static void setStatus(HrServer.Call c, JsonObject r) {
        String st = c.s("Status", "P");
        r.addProperty("Status", st);
        r.addProperty("RejectReason", c.s("RejectReason", ""));
        if (st.equals("AC")) r.addProperty("RequestedCancel", true);
        if (st.equals("C")) r.addProperty("Cancelled", true);
        if (st.equals("F") && c.user.has("ManagerId")) r.add("ForwardedTo", c.user.get("ManagerId"));
    }

    /** Leave type with this person's used days and balance (approved, pending and forwarded leaves count). */
    static JsonObject leaveType(HrServer s, JsonObject t, int emp) {
        double used = 0;
        for (JsonObject l : s.table("leaves"))
            if (HrServer.owner(l) == emp && live(l) && l.get("LeaveDefinitionId").getAsInt() == t.get("LeaveDefinitionId").getAsInt()) used += l.get("LeaveDays").getAsDouble();
        JsonObject r = t.deepCopy();
        r.addProperty("UsedLeaves", used);
        r.addProperty("ClosingBalance", t.get("OpeningBalance").getAsDouble() + t.get("CreditDays").getAsDouble() - used);
        return r;
    }

    /** Permission or hourly on-duty: date from dateKey, times from FromTime/ToTime (their date part may be 1970). */
    static JsonObject podup(HrServer s, HrServer.Call c, String table, String dateKey, String type, String msg) {
        Date d = parseDate(c.s(dateKey)), f = parseDate(c.s("FromTime")), t = parseDate(c.s("ToTime"));
        if (d == null || f == null || t == null) return err("Enter the date and the times");
        Date day = parseDate(day(iso(d)));
        Date from = new Date(day.getTime() + (f.getTime() - parseDate(day(iso(f))).getTime()));
        Date to = new Date(day.getTime() + (t.getTime() - parseDate(day(iso(t))).getTime()));
        if (!to.after(from)) return err("The to time must be after the from time");
        int mins = (int) ((to.getTime() - from.getTime()) / 60000);
        for (JsonObject r : s.table(table))
            if (HrServer.owner(r) == c.uid() && live(r) && day(r.get("EntryDate").getAsString()).equals(day(iso(day)))
                    && parseDate(r.get("FromTime").getAsString()).before(to) && parseDate(r.get("ToTime").getAsString()).after(from)) return err("A request already exists for this time");
        int id = s.newId();
        JsonObject r = obj("Id", id, "PODUPId", id, "OLMSPODUPId", id, "EmployeeId", c.uid(), "EntryDate", iso(day), "FromTime", iso(from), "ToTime", iso(to),
                "Hours", hhmm(mins), "Status", "P", "RejectReason", "", "Type", type, "Special", c.b("Special"), "RequestedCancel", false, "Cancelled", false, "Reason", c.s("Reason", ""));
        s.table(table).add(r);
        return sdm(msg, obj("__type", "PODUPModel", "Id", id, "PODUPId", id, "OLMSPODUPId", id, "CompanyId", s.companyId(), "EmployeeId", c.uid(),
                "EntryDate", iso(day), "StartingDate", iso(from), "StartingTime", iso(from), "EndingDate", iso(to), "EndingTime", iso(to), "FromDate", iso(from), "ToDate", iso(to),
                "EntryTypeId", type.equals("P") ? 1 : 2, "EntryType", type, "ShiftId", shift(s).get("ShiftId").getAsInt(), "DayStatus", "P", "Remarks", c.s("Reason", ""),
                "Hours", hhmm(mins), "EntryMethod", "M", "Status", "P", "StatusName", statusName("P"), "RejectReason", "", "Special", c.b("Special"),
                "ValidationCompleted", false, "RequestedCancel", false, "Cancelled", false));
    }

    static JsonObject timelog(HrServer s, HrServer.Call c, int emp) {
        Date when = c.has("InOutDateTime") ? parseDate(c.s("InOutDateTime")) : new Date();
        String io = c.s("InOut", "I");
        return obj("Id", (long) s.newId(), "EmployeeId", emp, "DeviceId", 0, "DeviceName", "Mobile", "InOutDateTime", iso(when),
                "InOut", io.equalsIgnoreCase("I") || io.equals("1") ? 1 : 0, "IsGeo", true, "Latitude", c.has("Latitude") ? Double.parseDouble(c.s("Latitude")) : 0,
                "Longitude", c.has("Longitude") ? Double.parseDouble(c.s("Longitude")) : 0, "Accuracy", c.has("Accuracy") ? Double.parseDouble(c.s("Accuracy")) : 0,
                "Provider", c.s("Provider", ""), "Address", c.s("Address", ""), "Remarks", c.s("Remarks", ""));
    }

    static JsonArray aggregates(HrServer s, HrServer.Call c, int emp, String type) {
        JsonArray a = new JsonArray();
        if (s.person(emp) == null) return a;
        Date from = c.has("FromDate") ? parseDate(c.s("FromDate")) : addDays(today(), -30);
        Date to = c.has("ToDate") ? parseDate(c.s("ToDate")) : today();
        if (to.after(today())) to = today();
        from = parseDate(day(iso(from)));
        for (Date d = from; !d.after(to); d = addDays(d, 1)) a.add(typed(type, s.withPerson(aggregate(s, emp, d), false)));
        return a;
    }

    /** Overtime of one person: each day of the window whose day data has the last out punch after the shift's end, from the end to that punch. */
    static JsonArray overTimes(HrServer s, HrServer.Call c, int emp) {
        JsonArray a = new JsonArray();
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy", Locale.US), time = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);
        for (JsonElement e : aggregates(s, c, emp, "ApiAggregateData")) {
            JsonObject d = e.getAsJsonObject();
            Date end = parseDate(d.get("ShiftEnd").getAsString()), out = d.has("LastOutPunch") ? parseDate(d.get("LastOutPunch").getAsString()) : null;
            if (out == null || !out.after(end)) continue;
            long mins = (out.getTime() - end.getTime()) / 60000;
            a.add(typed("MyOverTime", obj("EntryId", Long.parseLong(emp + day(d.get("Date").getAsString()).replace("-", "")), "EntryDate", date.format(end),
                    "StartDateTime", time.format(end), "EndDateTime", time.format(out), "Hours", String.format(Locale.US, "%02d:%02d", mins / 60, mins % 60))));
        }
        return a;
    }

    /** One day of one person: shift, first/last punch, off day, and the leave/OD/permission/regularization flags. */
    static JsonObject aggregate(HrServer s, int emp, Date d) {
        JsonObject sh = shift(s);
        String off = offDay(s, d);
        Date start = at(d, sh.get("Start").getAsString(), 0), end = at(d, sh.get("End").getAsString(), 0);
        Date mid = new Date((start.getTime() + end.getTime()) / 2);
        JsonObject r = obj("Id", UUID.nameUUIDFromBytes(("agg" + emp + day(iso(d))).getBytes()).toString(), "EmployeeId", emp, "Date", iso(d),
                "ShiftId", sh.get("ShiftId").getAsInt(), "ShiftShortName", sh.get("ShortName").getAsString(), "ShiftName", sh.get("Name").getAsString(),
                "ShiftStart", iso(start), "ShiftEnd", iso(end), "ShiftFHEnd", iso(mid), "ShiftSHStart", iso(mid), "ShiftPunchIn", iso(start), "ShiftPunchOut", iso(end),
                "RequiredPunchIn", iso(start), "RequiredPunchOut", iso(end), "GraceTimeStart", iso(start), "GraceTimeEnd", iso(at(d, sh.get("Start").getAsString(), 10)),
                "IsWeekOff", "Week Off".equals(off), "IsHoliday", off != null && !"Week Off".equals(off), "HolidayDescription", off == null ? "" : off, "FlexiType", "N");
        Date first = null, last = null;
        for (JsonObject t : s.table("timelogs")) {
            if (HrServer.owner(t) != emp || !day(t.get("InOutDateTime").getAsString()).equals(day(iso(d)))) continue;
            Date w = parseDate(t.get("InOutDateTime").getAsString());
            if (t.get("InOut").getAsInt() == 1 && (first == null || w.before(first))) first = w;
            if (t.get("InOut").getAsInt() == 0 && (last == null || w.after(last))) last = w;
            if (!r.has("LastPunch") || w.after(parseDate(r.get("LastPunch").getAsString()))) r.addProperty("LastPunch", iso(w));
        }
        if (first != null) r.addProperty("FirstInPunch", iso(first));
        if (last != null) r.addProperty("LastOutPunch", iso(last));
        boolean past = d.before(today());
        r.addProperty("IsUnSwipe", off == null && past && first == null && last == null);
        r.addProperty("SinglePunch", (first == null) != (last == null));
        r.addProperty("NoInOutPunch", first == null && last == null);
        // Late/EarlyGoing are dates in the beans: the length is sent as a time on that day
        long day0 = parseDate(day(iso(d))).getTime();
        if (first != null && first.after(at(d, sh.get("Start").getAsString(), 10))) { r.addProperty("Late", iso(new Date(day0 + (first.getTime() - start.getTime()) / 60000 * 60000))); r.addProperty("LateStart", iso(start)); r.addProperty("LateEnd", iso(first)); }
        if (last != null && last.before(end)) { r.addProperty("EarlyGoing", iso(new Date(day0 + (end.getTime() - last.getTime()) / 60000 * 60000))); r.addProperty("EarlyGoingStart", iso(last)); r.addProperty("EarlyGoingEnd", iso(end)); }
        if (first != null && last != null && last.after(first)) r.addProperty("EffectiveMins", (int) ((last.getTime() - first.getTime()) / 60000));
        for (String k : new String[]{"HasLeaveFH", "HasLeaveSH", "HasPendingLeaveFH", "HasPendingLeaveSH", "HasOnDuty", "HasPendingOnDuty", "HasPermission", "HasPendingPermission",
                "HasDateODFH", "HasDateODSH", "HasPendingDateODFH", "HasPendingDateODSH"}) r.addProperty(k, false);
        for (JsonObject l : s.table("leaves")) {
            if (HrServer.owner(l) != emp || !live(l)) continue;
            for (JsonElement e : l.getAsJsonArray("Splits")) {
                JsonObject sp = e.getAsJsonObject();
                if (!day(sp.get("LeaveDate").getAsString()).equals(day(iso(d)))) continue;
                String dt = sp.get("DayType").getAsString(), pre = l.get("Status").getAsString().equals("A") ? "HasLeave" : "HasPendingLeave";
                if (!dt.equals("SH")) r.addProperty(pre + "FH", true);
                if (!dt.equals("FH")) r.addProperty(pre + "SH", true);
            }
        }
        for (JsonObject o : s.table("datewiseOD"))
            if (HrServer.owner(o) == emp && live(o) && inRange(iso(d), parseDate(o.get("FromDate").getAsString()), parseDate(o.get("ToDate").getAsString()))) {
                String pre = o.get("Status").getAsString().equals("A") ? "HasDateOD" : "HasPendingDateOD";
                r.addProperty(pre + "FH", true); r.addProperty(pre + "SH", true);
            }
        for (String[] t : new String[][]{{"hourlyOD", "OnDuty"}, {"permissions", "Permission"}})
            for (JsonObject o : s.table(t[0]))
                if (HrServer.owner(o) == emp && live(o) && day(o.get("EntryDate").getAsString()).equals(day(iso(d))))
                    r.addProperty(o.get("Status").getAsString().equals("A") ? "Has" + t[1] : "HasPending" + t[1], true);
        for (JsonObject g : s.table("regularizations"))
            if (HrServer.owner(g) == emp && day(g.get("Date").getAsString()).equals(day(iso(d)))) {
                r.addProperty("D_RequestId", g.get("Id").getAsInt()); r.addProperty("D_DayStatusCode", g.get("DayStatusCode").getAsString());
                r.addProperty("D_DayStatusName", g.get("DayStatusName").getAsString()); r.addProperty("D_Type", g.get("TakenAs").getAsString());
                r.addProperty("D_RequestStaus", g.get("Status").getAsString()); r.addProperty("D_By", g.get("RequestBy").getAsString());
            }
        r.addProperty("CanRegularize", off == null && past && (first == null || last == null) ? 1 : 0);
        // the day's summary code as the app reads it: 0 absent, 1 holiday, 2 week off, 3 present, 4 leave, 5 unswipe (one punch)
        boolean leave = r.get("HasLeaveFH").getAsBoolean() && r.get("HasLeaveSH").getAsBoolean();
        r.addProperty("Summary", "Week Off".equals(off) ? 2 : off != null ? 1 : leave ? 4 : (first == null) != (last == null) ? 5 : first != null ? 3 : 0);
        r.addProperty("ValidationCompleted", past);
        return r;
    }

    /** Company-wide counts for one day. */
    static JsonObject presentAbsent(HrServer s, Date d, String type) {
        int present = 0, absent = 0, late = 0, leave = 0, leaveF = 0, leaveFH = 0, leaveSH = 0, weekoff = 0, holiday = 0, unswipe = 0, early = 0;
        int earlyComing = 0, excessStay = 0, shortfall = 0;
        for (JsonObject p : s.table("people")) {
            JsonObject a = aggregate(s, p.get("AssociateId").getAsInt(), d);
            boolean fh = a.get("HasLeaveFH").getAsBoolean(), sh = a.get("HasLeaveSH").getAsBoolean();
            if (a.get("IsWeekOff").getAsBoolean()) weekoff++;
            else if (a.get("IsHoliday").getAsBoolean()) holiday++;
            else if (fh || sh) { leave++; if (fh && sh) leaveF++; else if (fh) leaveFH++; else leaveSH++; }
            else if (a.has("FirstInPunch")) present++;
            else absent++;
            if (a.has("Late")) late++;
            if (a.has("EarlyGoing")) early++;
            if (a.get("SinglePunch").getAsBoolean()) unswipe++;
            Date start = parseDate(a.get("ShiftStart").getAsString()), end = parseDate(a.get("ShiftEnd").getAsString());
            if (a.has("FirstInPunch") && parseDate(a.get("FirstInPunch").getAsString()).before(start)) earlyComing++;
            if (a.has("LastOutPunch") && parseDate(a.get("LastOutPunch").getAsString()).after(end)) excessStay++;
            if (a.has("EffectiveMins") && a.get("EffectiveMins").getAsInt() < (end.getTime() - start.getTime()) / 60000) shortfall++;
        }
        return obj("__type", type, "Present", present, "Absent", absent, "Late", late, "Leave", leave, "LeaveF", leaveF, "LeaveFH", leaveFH, "LeaveSH", leaveSH,
                "Weekoff", weekoff, "Holiday", holiday, "Unswipe", unswipe, "EarlyGoing", early, "EarlyComing", earlyComing, "ExcessStay", excessStay, "Shortfall", shortfall);
    }
}
