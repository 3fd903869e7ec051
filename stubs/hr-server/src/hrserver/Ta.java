// Replacement for the company's HR web server, written for this app's tests: time attendance (calendar, events, balances, field punch, approvals).
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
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

final class Ta {
    private Ta() { }

    static final String M = "Modules/TimeAttendance/";
    static final String TA_MODULE = "ff1c1a44-2cf6-4335-9c76-4c9fea003a8e";
    /** Event entry statuses (EventRequestStatusEnum) that no longer count. */
    static final List<Integer> DEAD = Arrays.asList(99, 999, 1300);

    static void register(HrServer s) {
        // seed dates are relative to today: a date-wise entry that lands on an off day moves to the next work day
        for (JsonObject e : s.table("taEvents"))
            while (!e.get("IsEventHourly").getAsBoolean() && Olms.offDay(s, parseDate(e.get("FromDate").getAsString())) != null) {
                for (String k : new String[]{"EntryDate", "FromDate", "ToDate", "FromDateTime", "ToDateTime"}) e.addProperty(k, iso(addDays(parseDate(e.get(k).getAsString()), 1)));
                for (JsonElement x : e.getAsJsonArray("EventDays")) x.getAsJsonObject().addProperty("EventDate", iso(addDays(parseDate(x.getAsJsonObject().get("EventDate").getAsString()), 1)));
            }
        Object[][] lists = {
                {"ApiAttendanceEventType/SyncAttendanceEventTypes", "eventTypes", "ApiAttendanceEventTypeModel", Scope.ALL, null, null, null},
                {"ApiCalendar/SyncValidationGroupingData", "validationGroups", "ApiRegularizeValidationGrouping", Scope.ALL, null, null, null},
                {"ApiEventEntry/SyncMyEventEntries", "taEvents", "ApiEventEntryModel", Scope.ME, null, "FromDate", "ToDate"},
                {"ApiEventEntry/SyncSubordinateEntries", "taEvents", "ApiSubEventEntry", Scope.SUB, "AssociateId", "FromDate", "ToDate"},
                {"ApiEventEntry/SyncAssociateEntries", "taEvents", "ApiSubEventEntry", Scope.ANY, "AssociateId", "FromDate", "ToDate"},
                {"ApiRegularizationEntry/SyncMyRegularizationEntries", "taRegularizations", "ApiMyRegularizationEntryModel", Scope.ME, null, "EntryDate", null},
                {"ApiExcessTime/SyncMyExcessTimeEntries", "excessTimes", "ApiMyExcessTimeEntryModel", Scope.ME, null, "AppliedDate", null},
                {"ApiExcessTime/SyncMyExcesstimeApprovalEntries", "excessTimes", "ApiExcessTimeApprovalModel", Scope.SUB, null, null, null},
                {"ApiFieldPunch/SyncMyFieldPunchEntries", "fieldPunches", "ApiMyFieldPunchModel", Scope.ME, null, null, null},
                {"ApiFieldPunch/SyncApprovalFieldPunchEntries", "fieldPunches", "ApiApprovalFieldPunchModel", Scope.SUB, null, null, null},
                {"ApiFieldPunch/ApiVirtualPunchSettings", "virtualPunchSettings", "VirtualPunchSettings", Scope.ALL, null, null, null},
        };
        for (Object[] l : lists) s.route(M + l[0], true, s.list((String) l[1], (String) l[2], (Scope) l[3], (String) l[4], (String) l[5], (String) l[6]));
        // the approver sees team entries that still wait for someone, plus decided ones for the record
        s.route(M + "ApiEventEntry/SyncApprovalEntries", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : s.select(c, "taEvents", "ApiApprovalEventEntry", Scope.SUB, null, null, null, null)) a.add(approvalView(s, e.getAsJsonObject()));
            return sr(a);
        });
        s.route(M + "ApiRegularizationEntry/SyncMyApprovalRegularizationEntries", true,
                s.list("taRegularizations", "RegularizationApprovalEntryModel", Scope.SUB, null, null, null));

        // ---- punches: the same store as OLMS time logs, seen with TA ids
        s.route(M + "ApiFieldPunch/SyncMyPunchLog", true, c -> sr(punches(s.select(c, "timelogs", "ApiPunchInOutReport", Scope.ME, null, "InOutDateTime", null, null))));
        s.route(M + "ApiFieldPunch/SyncSubPunchLog", true, c -> sr(punches(s.select(c, "timelogs", "ApiSubInOutReport",
                s.isHr(c.user) ? Scope.ANY : Scope.SUB, "AssociateId", "InOutDateTime", null, null))));
        s.route(M + "ApiFieldPunch/InsertGeoPunch", true, c -> {
            String id = c.s("GeoAttendanceLogId", UUID.randomUUID().toString());
            if (s.find("fieldPunches", "Id", id) != null) return err("This punch was already received");
            boolean approval = setting(s, "Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired");
            JsonObject t = Olms.timelog(s, c, c.uid());
            String io = t.get("InOut").getAsInt() == 1 ? "I" : "O";
            JsonObject fp = obj("Id", id, "GeoAttendanceLogId", id, "AssociateId", c.uid(), "InOutDateTime", t.get("InOutDateTime").getAsString(), "InOut", io,
                    "Address", t.get("Address").getAsString(), "EntryDate", iso(today()), "AppliedDate", iso(new Date()), "Remarks", t.get("Remarks").getAsString(),
                    "ApprovalRemarks", "", "Status", approval ? 0 : 1000, "IsAccepted", !approval, "IsCancelledOrRejected", false,
                    "Latitude", t.get("Latitude"), "Longitude", t.get("Longitude"), "EntryBy", c.user.get("AssociateName").getAsString());
            if (approval) s.table("fieldPunches").add(fp);
            else s.table("timelogs").add(t);
            return sdm(approval ? "Punch sent for approval" : "Punched successfully", obj("__type", "ApiFieldPunchModel", "GeoAttendanceLogId", id, "AssociateId", c.uid(),
                    "InOut", io, "Latitude", t.get("Latitude"), "Longitude", t.get("Longitude"), "Accuracy", t.get("Accuracy"), "Address", t.get("Address"),
                    "Provider", t.get("Provider"), "Remarks", t.get("Remarks"), "EntryType", c.s("EntryType", ""), "Status", approval ? 0 : 1000,
                    "IsSpecial", false, "HideNotification", false, "CreatedDate", iso(new Date()), "PunchDate", t.get("InOutDateTime"), "Synced", true));
        });
        s.route(M + "FieldPunchApproval/Index", true, c -> batch(s, c, "Events", "fieldPunches", (r, st, remarks) -> {
            r.addProperty("Status", st);
            r.addProperty("ApprovalRemarks", remarks);
            r.addProperty("IsAccepted", st == 1000);
            r.addProperty("IsCancelledOrRejected", st == 99);
            if (st == 1000) {
                JsonObject t = obj("Id", (long) s.newId(), "EmployeeId", r.get("AssociateId").getAsInt(), "DeviceId", 0, "DeviceName", "Mobile",
                        "InOutDateTime", r.get("InOutDateTime").getAsString(), "InOut", r.get("InOut").getAsString().equals("I") ? 1 : 0, "IsGeo", true,
                        "Latitude", r.get("Latitude"), "Longitude", r.get("Longitude"), "Accuracy", 0, "Provider", "", "Address", r.get("Address").getAsString(), "Remarks", r.get("Remarks").getAsString());
                s.table("timelogs").add(t);
            }
        }, "ApprovalRemarks"));

        // ---- attendance days (built from the OLMS day: punches, shift, off days) plus TA event entries
        s.route(M + "ApiCalendar/SyncMyAttendance", true, c -> sr(days(s, c, c.uid(), "AttendanceModel")));
        s.route(M + "ApiCalendar/SyncSubordinateAttendance", true, c -> sr(s.subRows(c, "AssociateId", id -> days(s, c, id, "ApiSubAttendanceModel"))));
        s.route(M + "ApiCalendar/GetAssociateAttendance", true, c -> sr(days(s, c, c.i("AssociateId"), "ApiAssociateAttendanceModel")));
        s.route(M + "ApiCalendar/GetAssociateDayAttendanceData", true, c -> {
            Date d = c.has("Date") ? parseDate(c.s("Date")) : today();
            return s.page(c, p -> true, p -> typed("ApiAssociateAttendanceModel", s.withPerson(attendance(s, p.get("AssociateId").getAsInt(), d), false)));
        });
        s.route(M + "ApiCalendar/GetEmployeePresentAbsent", true, c -> {
            JsonArray a = new JsonArray();
            a.add(Olms.presentAbsent(s, c.has("Date") ? parseDate(c.s("Date")) : today(), "ApiTodayPresentAbsent"));
            return sr(a);
        });
        s.route(M + "ApiCalendar/SyncMyCalendarSetting", true, c -> {
            int who = c.i("AssociateId") > 0 ? c.i("AssociateId") : c.uid();
            JsonArray a = new JsonArray();
            for (JsonObject e : s.table("calendarEventItems")) { JsonObject r = e.deepCopy(); r.addProperty("AssociateId", who); a.add(typed("ApiCalendarEventItem", r)); }
            return sr(a);
        });
        s.route(M + "HolidayList/GetHolidayData", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject h : s.table("holidays")) a.add(typed("Holiday", h));
            return obj("__type", "Response", "draw", c.has("draw") ? c.i("draw") : 1, "recordsTotal", a.size(), "recordsFiltered", a.size(), "data", a, "Data", a);
        });

        // ---- balances
        s.route(M + "ApiEvent/SyncMyEventBalance", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : s.table("eventTypes")) {
                if (!t.get("Hasbalance").getAsBoolean()) continue;
                JsonArray b = new JsonArray();
                b.add(balance(s, t, c.uid()));
                a.add(obj("__type", "ApiEventBalanceDetails", "EventTypeId", t.get("EventTypeId").getAsString(), "EventBalance", b));
            }
            return sr(a);
        });
        HrServer.Handler readBalance = c -> {
            int who = c.i("AssociateId") > 0 ? c.i("AssociateId") : c.uid();
            if (who != c.uid() && !s.isSub(c.uid(), who)) return err("Not allowed");
            JsonObject t = s.find("eventTypes", "EventTypeId", c.s("EventTypeId"));
            if (t == null) return err("Select an event type");
            JsonObject b = balance(s, t, who);
            JsonArray list = new JsonArray();
            list.add(b);
            Date d = c.has("FromDate") ? parseDate(c.s("FromDate")) : today();
            JsonObject sh = Olms.shift(s);
            return sdm("", obj("__type", "EventOpeningBalance", "HasBalance", t.get("Hasbalance").getAsBoolean(), "ShiftStart", iso(Olms.at(parseDate(day(iso(d))), sh.get("Start").getAsString(), 0)),
                    "ShiftEnd", iso(Olms.at(parseDate(day(iso(d))), sh.get("End").getAsString(), 0)), "ShowIncludingWeekOff", false, "ShowIncludingHoliday", false,
                    "BalanceTotal", b, "Balances", list));
        };
        s.route(M + "EmployeeEvent/ReadEventBalance", true, readBalance);
        s.route(M + "TeamEntry/ReadEventBalance", true, readBalance);

        // ---- entries, cancel/delete requests, approvals
        s.route(M + "EmployeeEvent/Entry", true, c -> entry(s, c, c.uid()));
        s.route(M + "TeamEntry/Entry", true, c -> {
            if (!s.isSub(c.uid(), c.i("AssociateId"))) return err("Select one of your team members");
            return entry(s, c, c.i("AssociateId"));
        });
        s.route(M + "TeamEntry/GetEventTypes", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject t : s.table("eventTypes"))
                if (t.get("AllowAdd").getAsBoolean() && t.get("IsApplicable").getAsBoolean() && !t.get("IsDeleted").getAsBoolean())
                    a.add(obj("__type", "EventType", "id", t.get("EventTypeId").getAsString(), "text", t.get("EventName").getAsString(), "IsHourly", t.get("IsHourly"),
                            "IsDateWise", t.get("IsDatewise"), "HasBalance", t.get("Hasbalance"), "FormId", t.get("FormId").getAsString(), "CanDelete", t.get("AllowDelete"),
                            "CanCancel", t.get("AllowCancel"), "CanAdd", t.get("AllowAdd"), "EventCategoryId", t.get("CategoryId").getAsString(), "EventCategory", t.get("CategoryName").getAsString()));
            return a;
        });
        s.route(M + "EmployeeEvent/EventRequestedCancel", true, c -> request(s, c, "CancelRemarks"));
        s.route(M + "EmployeeEvent/EventRequestedDelete", true, c -> request(s, c, "DeleteRemarks"));
        s.route(M + "EventApproval/Index", true, c -> batch(s, c, "Events", "taEvents", (r, st, remarks) -> {
            int cur = r.get("Status").getAsInt();
            // approving a cancel/delete request ends the entry; rejecting it keeps the entry
            int next = cur == 1100 ? (st == 1000 ? 999 : st == 99 ? 1199 : st) : cur == 1200 ? (st == 1000 ? 1300 : st == 99 ? 1299 : st) : st;
            setEventStatus(r, next);
            r.addProperty("ApproveRemarks", remarks);
            if (next == 100 && c.user.has("ManagerId")) r.add("ForwardedTo", c.user.get("ManagerId")); // the approver's manager decides next
            if (next == 1300) s.deleted("TimeOffice", "wallet." + (r.get("IsEventHourly").getAsBoolean() ? "ATT_EventEntry_Hourly_ApprovalBy" : "ATT_EventEntry_DateWise_ApprovalBy"),
                    0, r.get("Id").getAsString(), HrServer.owner(r));
        }, "Remarks"));
        s.route(M + "RegularizationApproval/Index", true, c -> batch(s, c, "Regularize", "taRegularizations", (r, st, remarks) -> {
            r.addProperty("Status", st);
            r.addProperty("ApprovalRemarks", remarks);
            r.addProperty("IsRejected", st == 99);
            r.addProperty("StatusName", statusName(st));
        }, "ApprovalRemarks"));
        s.route(M + "ExcessTimeApproval/ExcessTimeApproveReject", true, c -> {
            JsonObject m = c.body.has("model") && c.body.get("model").isJsonObject() ? c.body.getAsJsonObject("model") : c.body;
            JsonObject r = s.find("excessTimes", "ExcessTimeApprovalId", m.has("ExcessTimeApprovalId") ? m.get("ExcessTimeApprovalId").getAsString() : null);
            if (r == null) return err("Record not found");
            if (!s.isSub(c.uid(), HrServer.owner(r))) return err("Not allowed");
            int st = m.has("Status") ? m.get("Status").getAsInt() : 0;
            r.addProperty("Status", st);
            r.addProperty("StatusName", statusName(st));
            r.addProperty("RejectRemarks", m.has("RejectRemarks") ? m.get("RejectRemarks").getAsString() : "");
            r.addProperty("RejectionRemarks", r.get("RejectRemarks").getAsString()); // the requester's view (ApiMyExcessTimeEntryModel)
            if (m.has("Blocks")) r.addProperty("Blocks", m.get("Blocks").getAsString());
            return sm("Saved successfully");
        });

        // ---- regularization entry
        s.route(M + "ApiRegularizationEntry/ApiGetRegularizationData", true, c -> {
            int who = c.i("AssociateId") > 0 ? c.i("AssociateId") : c.uid();
            JsonArray types = new JsonArray();
            for (JsonObject t : s.table("eventTypes")) types.add(obj("__type", "EventType", "id", t.get("EventTypeId").getAsString(), "text", t.get("EventName").getAsString(),
                    "IsHourly", t.get("IsHourly"), "IsDateWise", t.get("IsDatewise"), "HasBalance", t.get("Hasbalance"), "CanAdd", t.get("AllowAdd"), "EventCategoryId", t.get("CategoryId").getAsString()));
            JsonArray shifts = new JsonArray();
            JsonObject sh = Olms.shift(s);
            shifts.add(obj("__type", "ShiftSelect2Model", "id", sh.get("ShiftId").getAsString(), "text", sh.get("Name").getAsString(), "ShiftId", sh.get("ShiftId").getAsString(),
                    "ShiftShortName", sh.get("ShortName").getAsString(), "FromTime", Olms.minutes(sh.get("Start").getAsString()), "ToTime", Olms.minutes(sh.get("End").getAsString())));
            JsonArray methods = new JsonArray();
            for (JsonObject m : s.table("regularizationMethods")) methods.add(typed("RegularizationMethodSelect2Model", m));
            return sdm("", typed("RegularizationEntryModel", obj("AssociateId", who, "EntryDate", c.d("Date"), "ValidationGroupId", "", "EventTypeSelect2Data", types,
                    "ShiftSelect2Data", shifts, "RegularizationMethodSelect2Data", methods)));
        });
        s.route(M + "RegularizationEntry/Index", true, c -> {
            int who = c.i("AssociateId") > 0 ? c.i("AssociateId") : c.uid();
            if (who != c.uid() && !s.isSub(c.uid(), who)) return err("Not allowed");
            if (!c.has("EntryDate")) return err("Select a date");
            JsonObject t = s.find("eventTypes", "EventTypeId", c.s("EventTypeId")), m = s.find("regularizationMethods", "id", c.s("RegularizationMethod"));
            s.table("taRegularizations").add(obj("Id", UUID.randomUUID().toString(), "AssociateId", who, "EntryDate", c.d("EntryDate"), "AppliedDate", iso(new Date()),
                    "RegularizationMethod", c.s("RegularizationMethod", ""), "RegularizationName", m == null ? "" : m.get("text").getAsString(), "EventTypeId", c.s("EventTypeId", ""), "EventTypeName", t == null ? "" : t.get("EventName").getAsString(),
                    "ValidationGroupId", c.s("ValidationGroupId", ""), "Remarks", c.s("Remarks", ""), "Status", 0, "StatusName", statusName(0),
                    "EntryBy", c.user.get("AssociateName").getAsString(), "Days", 1, "Mins", 0));
            return sm("Regularization saved");
        });
    }

    interface Change { void apply(JsonObject row, int status, String remarks); }

    /** Batch approvals {List:[{Id, Status, remarks}]}: each row must be one the approver sees as manager (or he is HR). */
    static Object batch(HrServer s, HrServer.Call c, String listKey, String table, Change change, String remarksKey) {
        if (!c.body.has(listKey) || !c.body.get(listKey).isJsonArray()) return err("Nothing to approve");
        int done = 0;
        for (JsonElement e : c.body.getAsJsonArray(listKey)) {
            JsonObject it = e.getAsJsonObject();
            JsonObject r = s.find(table, "Id", it.has("Id") ? it.get("Id").getAsString() : null);
            if (r == null || !(s.seesAsManager(c.uid(), r) || s.isHr(c.user))) continue;
            change.apply(r, it.has("Status") ? it.get("Status").getAsInt() : 0, it.has(remarksKey) && !it.get(remarksKey).isJsonNull() ? it.get(remarksKey).getAsString() : "");
            done++;
        }
        return done == 0 ? err("Record not found") : sm("Saved successfully");
    }

    static boolean setting(HrServer s, String name) {
        for (JsonObject r : s.table("moduleSettings"))
            if (r.get("Name").getAsString().equals(name) && r.get("ModuleId").getAsString().equalsIgnoreCase(TA_MODULE)) return r.get("Value").getAsString().equalsIgnoreCase("TRUE");
        return false;
    }

    static String statusName(int st) {
        switch (st) {
            case 0: return "Pending"; case 100: return "Forwarded"; case 1000: return "Approved"; case 99: return "Rejected"; case 999: return "Cancelled";
            case 1100: return "Cancel Requested"; case 1199: return "Cancel Rejected"; case 1200: return "Delete Requested"; case 1299: return "Delete Rejected";
            case 1300: return "Deleted"; default: return "Unknown";
        }
    }

    static void setEventStatus(JsonObject r, int st) {
        r.addProperty("Status", st);
        r.addProperty("StatusName", statusName(st));
        // a cancel request stays on an accepted entry and is shown to the approver as a cancellation
        r.addProperty("IsAccepted", st == 1000 || st == 1100 || st == 1199 || st == 1299);
        r.addProperty("IsCancelledOrRejected", DEAD.contains(st) || st == 1100);
    }

    /** TA punch views of the shared time log: a stable UUID id and AssociateId. */
    static JsonArray punches(JsonArray rows) {
        for (JsonElement e : rows) {
            JsonObject r = e.getAsJsonObject();
            r.addProperty("Id", UUID.nameUUIDFromBytes(("punch" + r.get("Id").getAsString()).getBytes()).toString());
            r.addProperty("AssociateId", r.get("EmployeeId").getAsInt());
        }
        return rows;
    }

    /** Balance of one event type for one person over the current year: opening less live entries. */
    static JsonObject balance(HrServer s, JsonObject t, int who) {
        boolean hourly = t.get("IsHourly").getAsBoolean();
        double usedDays = 0; int usedMins = 0, count = 0;
        for (JsonObject e : s.table("taEvents"))
            if (HrServer.owner(e) == who && e.get("EventTypeId").getAsString().equalsIgnoreCase(t.get("EventTypeId").getAsString()) && !DEAD.contains(e.get("Status").getAsInt())) {
                usedDays += e.get("Days").getAsDouble(); usedMins += e.get("Minutes").getAsInt(); count++;
            }
        double openDays = t.has("_OpeningDays") ? t.get("_OpeningDays").getAsDouble() : 0;
        int openMins = t.has("_OpeningMins") ? t.get("_OpeningMins").getAsInt() : 0;
        Calendar k = Calendar.getInstance(); k.setTime(today()); k.set(Calendar.DAY_OF_YEAR, 1);
        Date from = k.getTime(); k.add(Calendar.YEAR, 1);
        return obj("__type", "EventBalanceInfo", "EventBalanceId", UUID.nameUUIDFromBytes(("bal" + who + t.get("EventTypeId").getAsString()).getBytes()).toString(),
                "FromDate", iso(from), "ToDate", iso(addDays(k.getTime(), -1)), "OpeningDays", openDays, "OpeningMins", openMins, "UsedDays", usedDays, "UsedMins", usedMins,
                "BalanceDays", openDays - usedDays, "BalanceMins", openMins - usedMins, "EventTypeId", t.get("EventTypeId").getAsString(), "isDatewise", !hourly, "isHourly", hourly,
                "Count", hourly ? openMins : openDays, "UsedCount", hourly ? usedMins : usedDays, "BalanceCount", hourly ? openMins - usedMins : openDays - usedDays, "Expired", false, "EntryVia", 0);
    }

    static int dayType(String v) {
        if (v == null) return 2;
        switch (v.toUpperCase(Locale.US)) {
            case "1": case "FH": case "FIRST HALF": return 1;
            case "3": case "SH": case "SECOND HALF": return 3;
            default: return 2;
        }
    }

    static JsonObject failure(String msg) {
        JsonArray errs = new JsonArray();
        errs.add(obj("__type", "EventRuleError", "EventRuleId", UUID.nameUUIDFromBytes(msg.getBytes()).toString(), "Name", "Validation", "Result", obj("__type", "EventRuleResult", "Message", msg)));
        return sdm(msg, obj("__type", "EventEntryResult", "Success", false, "error", msg, "RuleErrors", errs));
    }

    /** EmployeeEvent/Entry and TeamEntry/Entry: validates type, dates, overlap and balance, then stores a pending entry. */
    static Object entry(HrServer s, HrServer.Call c, int who) {
        JsonObject t = s.find("eventTypes", "EventTypeId", c.s("EventTypeId"));
        if (t == null || !t.get("AllowAdd").getAsBoolean()) return failure("Select an event type");
        boolean hourly = t.get("IsHourly").getAsBoolean();
        JsonObject r = obj("Id", UUID.randomUUID().toString(), "AssociateId", who, "EventTypeId", t.get("EventTypeId").getAsString(), "Reason", c.s("Reason", ""),
                "AppliedDate", iso(new Date()), "ApproveRemarks", "", "CancelRemarks", "", "HideNotification", false, "IsEventHourly", hourly,
                "EntryMode", who == c.uid() ? "Self" : "Team", "EntryBy", c.user.get("AssociateName").getAsString());
        double days = 0; int mins = 0;
        Date from, to;
        if (hourly) {
            from = parseDate(c.s("FromDateTime")); to = parseDate(c.s("ToDateTime"));
            if (from == null || to == null || !to.after(from)) return failure("The to time must be after the from time");
            mins = (int) ((to.getTime() - from.getTime()) / 60000);
            Date d = c.has("EntryDate") ? parseDate(c.s("EntryDate")) : from;
            r.addProperty("EntryDate", iso(parseDate(day(iso(d))))); r.addProperty("FromDate", iso(parseDate(day(iso(d))))); r.addProperty("ToDate", iso(parseDate(day(iso(d)))));
            r.addProperty("FromDateTime", iso(from)); r.addProperty("ToDateTime", iso(to)); r.addProperty("FromDayType", 2); r.addProperty("ToDayType", 2);
        } else {
            from = parseDate(c.s("FromDate")); to = c.has("ToDate") ? parseDate(c.s("ToDate")) : from;
            if (from == null || to == null || to.before(from)) return failure("The to date is before the from date");
            from = parseDate(day(iso(from))); to = parseDate(day(iso(to)));
            int ft = dayType(c.s("FromDayType")), tt = dayType(c.s("ToDayType"));
            JsonArray eventDays = new JsonArray();
            for (Date d = from; !d.after(to); d = addDays(d, 1)) {
                String off = Olms.offDay(s, d);
                if (off != null && !(off.equals("Week Off") ? c.b("IncludingWeekOff") : c.b("IncludingHoliday"))) continue;
                int dt = d.equals(from) ? ft : d.equals(to) ? (tt == 1 ? 1 : 2) : 2;
                if (from.equals(to)) dt = ft;
                double v = dt == 2 ? 1 : 0.5;
                days += v;
                eventDays.add(obj("__type", "ApiEventDay", "EventDate", iso(d), "DayType", String.valueOf(dt), "Days", String.valueOf(v), "IsAccepted", "false", "IsCancelledOrRejected", "false"));
            }
            if (days == 0) return failure("The selected days are week offs or holidays");
            for (JsonObject e : s.table("taEvents"))
                if (HrServer.owner(e) == who && !DEAD.contains(e.get("Status").getAsInt()) && !e.get("IsEventHourly").getAsBoolean()
                        && day(e.get("FromDate").getAsString()).compareTo(day(iso(to))) <= 0 && day(e.get("ToDate").getAsString()).compareTo(day(iso(from))) >= 0)
                    return failure("An entry already exists for the selected dates");
            r.addProperty("EntryDate", iso(from)); r.addProperty("FromDate", iso(from)); r.addProperty("ToDate", iso(to));
            r.addProperty("FromDateTime", iso(from)); r.addProperty("ToDateTime", iso(to));
            r.addProperty("FromDayType", ft); r.addProperty("ToDayType", tt);
            r.add("EventDays", eventDays);
        }
        if (t.get("Hasbalance").getAsBoolean()) {
            JsonObject b = balance(s, t, who);
            if (hourly ? b.get("BalanceMins").getAsInt() < mins : b.get("BalanceDays").getAsDouble() < days) return failure("Insufficient balance for " + t.get("EventName").getAsString());
        }
        r.addProperty("Days", days);
        r.addProperty("Minutes", mins);
        setEventStatus(r, 0);
        s.table("taEvents").add(r);
        return sdm(t.get("EventName").getAsString() + " applied successfully", obj("__type", "EventEntryResult", "Success", true, "error", "", "RuleErrors", new JsonArray()));
    }

    /** EventRequestedCancel/Delete by the owner: a pending entry is cancelled at once; a decided one needs the approver (1100/1200). */
    static Object request(HrServer s, HrServer.Call c, String remarksKey) {
        JsonObject r = s.find("taEvents", "Id", c.s("Id"));
        if (r == null) return err("Record not found");
        if (HrServer.owner(r) != c.uid() && !s.isSub(c.uid(), HrServer.owner(r))) return err("Not allowed");
        int cur = r.get("Status").getAsInt(), want = c.i("Status");
        if (DEAD.contains(cur)) return err("This entry is already closed");
        int next = cur == 0 && want == 1100 ? 999 : want;
        setEventStatus(r, next);
        r.addProperty("CancelRemarks", c.s(remarksKey, ""));
        return sm(next == 999 ? "Entry cancelled" : next == 1100 ? "Cancel request sent" : "Delete request sent");
    }

    /** The approver's view: names, category, CanApprove while the entry waits. */
    static JsonObject approvalView(HrServer s, JsonObject r) {
        JsonObject t = s.find("eventTypes", "EventTypeId", r.get("EventTypeId").getAsString());
        if (t != null) {
            r.addProperty("EventTypeName", t.get("EventName").getAsString()); r.addProperty("ShortName", t.get("ShortName").getAsString());
            r.addProperty("CategoryId", t.get("CategoryId").getAsString()); r.addProperty("CategoryName", t.get("CategoryName").getAsString());
            r.addProperty("CategoryShortName", t.get("CategoryShortName").getAsString());
        }
        int st = r.get("Status").getAsInt();
        r.addProperty("CanApprove", st == 0 || st == 100 || st == 1100 || st == 1200);
        r.addProperty("IsHourly", r.get("IsEventHourly").getAsBoolean());
        r.addProperty("IsSpecial", false);
        r.addProperty("ApprovalRemarks", r.has("ApproveRemarks") ? r.get("ApproveRemarks").getAsString() : "");
        r.addProperty("Remarks", r.get("Reason").getAsString());
        return r;
    }

    static JsonArray days(HrServer s, HrServer.Call c, int who, String type) {
        JsonArray a = new JsonArray();
        if (s.person(who) == null) return a;
        Date from = c.has("FromDate") ? parseDate(day(c.d("FromDate"))) : addDays(today(), -30);
        Date to = c.has("ToDate") ? parseDate(c.s("ToDate")) : today();
        if (to.after(today())) to = today();
        for (Date d = from; !d.after(to); d = addDays(d, 1)) a.add(typed(type, s.withPerson(attendance(s, who, d), false)));
        return a;
    }

    /** One TA day: shift and punches from the OLMS day, presence and leave halves from approved TA entries. */
    static JsonObject attendance(HrServer s, int who, Date d) {
        JsonObject g = Olms.aggregate(s, who, d);
        String dayIso = iso(parseDate(day(iso(d))));
        Calendar k = Calendar.getInstance(); k.setTime(d);
        JsonObject r = obj("AttendanceId", UUID.nameUUIDFromBytes(("att" + who + day(dayIso)).getBytes()).toString(), "AssociateId", who, "CompanyId", s.companyId(),
                "AttendanceDate", dayIso, "WeekDayId", k.get(Calendar.DAY_OF_WEEK), "ShiftId", UUID.nameUUIDFromBytes(("shift" + g.get("ShiftId").getAsInt()).getBytes()).toString(),
                "HolidayName", g.get("HolidayDescription").getAsString(), "IsWeekOff", g.get("IsWeekOff"), "IsHoliday", g.get("IsHoliday"), "IsUnswipe", g.get("IsUnSwipe"),
                "SinglePunch", g.get("SinglePunch"), "NoOutPunch", g.has("FirstInPunch") && !g.has("LastOutPunch"), "ValidationCompleted", g.get("ValidationCompleted"));
        for (String f : new String[]{"ShiftPunchIn", "ShiftPunchOut", "ShiftStart", "ShiftFHEnd", "ShiftSHStart", "ShiftEnd", "RequiredPunchIn", "RequiredPunchOut",
                "FirstInPunch", "LastOutPunch", "LastPunch", "LateStart", "LateEnd", "EarlyGoingStart", "EarlyGoingEnd"}) if (g.has(f)) r.add(f, g.get(f));
        Date start = parseDate(g.get("ShiftStart").getAsString()), end = parseDate(g.get("ShiftEnd").getAsString());
        int shiftMins = (int) ((end.getTime() - start.getTime()) / 60000);
        r.addProperty("ShiftWorkHourMins", shiftMins);
        int eff = g.has("EffectiveMins") ? g.get("EffectiveMins").getAsInt() : 0;
        r.addProperty("EffectiveHoursMins", eff);
        r.addProperty("LateMins", g.has("LateStart") ? (int) ((parseDate(g.get("LateEnd").getAsString()).getTime() - parseDate(g.get("LateStart").getAsString()).getTime()) / 60000) : 0);
        r.addProperty("EarlyGoingMins", g.has("EarlyGoingStart") ? (int) ((parseDate(g.get("EarlyGoingEnd").getAsString()).getTime() - parseDate(g.get("EarlyGoingStart").getAsString()).getTime()) / 60000) : 0);
        r.addProperty("ShortfallMins", Math.max(0, eff > 0 ? shiftMins - eff : 0));
        // early coming: the first in before the shift starts; excess stay: the last out after it ends
        Date in = g.has("FirstInPunch") ? parseDate(g.get("FirstInPunch").getAsString()) : null, out = g.has("LastOutPunch") ? parseDate(g.get("LastOutPunch").getAsString()) : null;
        boolean early = in != null && in.before(start), stay = out != null && out.after(end);
        if (early) { r.addProperty("EarlyComingStart", iso(in)); r.addProperty("EarlyComingEnd", iso(start)); }
        if (stay) { r.addProperty("ExcessStayStart", iso(end)); r.addProperty("ExcessStayEnd", iso(out)); }
        r.addProperty("EarlyComingMins", early ? (int) ((start.getTime() - in.getTime()) / 60000) : 0);
        r.addProperty("ExcessStayMins", stay ? (int) ((out.getTime() - end.getTime()) / 60000) : 0);
        boolean punched = g.has("FirstInPunch"), work = !g.get("IsWeekOff").getAsBoolean() && !g.get("IsHoliday").getAsBoolean();
        boolean[] leave = new boolean[2];
        boolean permission = false;
        JsonArray inOut = new JsonArray();
        // the app reads InOutDatas of type 1-3 as event entries (with EventTypeId); the punch pair is type 0
        if (g.has("FirstInPunch"))
            inOut.add(obj("__type", "InOutDataItem", "Id", UUID.nameUUIDFromBytes(("io" + who + day(dayIso)).getBytes()).toString(), "Type", 0, "In", g.get("FirstInPunch").getAsString(),
                    "Out", g.has("LastOutPunch") ? g.get("LastOutPunch").getAsString() : null, "DayType", 2));
        for (JsonObject e : s.table("taEvents")) {
            if (HrServer.owner(e) != who || e.get("Status").getAsInt() != 1000 && e.get("Status").getAsInt() != 1199 && e.get("Status").getAsInt() != 1299) continue;
            if (!Olms.inRange(dayIso, parseDate(e.get("FromDate").getAsString()), parseDate(e.get("ToDate").getAsString()))) continue;
            JsonObject t = s.find("eventTypes", "EventTypeId", e.get("EventTypeId").getAsString());
            if (t == null) continue;
            if (e.get("IsEventHourly").getAsBoolean()) { permission = true; continue; }
            int dt = day(e.get("FromDate").getAsString()).equals(day(dayIso)) ? e.get("FromDayType").getAsInt() : 2;
            boolean isLeave = t.get("CategoryId").getAsString().equalsIgnoreCase(s.seed.get("leaveCategoryId").getAsString());
            if (isLeave) { if (dt != 3) leave[0] = true; if (dt != 1) leave[1] = true; }
            inOut.add(obj("__type", "InOutDataItem", "Id", UUID.nameUUIDFromBytes(("ev" + e.get("Id").getAsString() + day(dayIso)).getBytes()).toString(), "Type", 2,
                    "EventTypeId", t.get("EventTypeId").getAsString(), "DayType", dt, "EntryVia", "B7070B19-8CCC-45CC-B759-CBCF7F123F59"));
        }
        r.addProperty("IsLeaveFH", leave[0]); r.addProperty("IsLeaveSH", leave[1]);
        r.addProperty("IsPresentFH", work && punched && !leave[0]); r.addProperty("IsPresentSH", work && punched && !leave[1]);
        boolean past = d.before(today());
        r.addProperty("IsAbsentFH", work && past && !punched && !leave[0]); r.addProperty("IsAbsentSH", work && past && !punched && !leave[1]);
        r.addProperty("HasPermission", permission);
        r.addProperty("NeedRegularize", work && past && g.get("SinglePunch").getAsBoolean());
        r.add("InOutDatas", inOut);
        // breaks: an out punch followed by a later in punch of the day; the shift allows no break, so all of it is excess
        JsonArray breaks = new JsonArray();
        int breakMins = 0;
        Date wentOut = null;
        List<JsonObject> logs = new java.util.ArrayList<>();
        for (JsonObject t : s.table("timelogs")) if (HrServer.owner(t) == who && day(t.get("InOutDateTime").getAsString()).equals(day(dayIso))) logs.add(t);
        logs.sort((a, b) -> a.get("InOutDateTime").getAsString().compareTo(b.get("InOutDateTime").getAsString()));
        for (JsonObject t : logs) {
            Date w = parseDate(t.get("InOutDateTime").getAsString());
            if (t.get("InOut").getAsInt() == 0) wentOut = w;
            else if (wentOut != null) {
                breaks.add(obj("__type", "BreakDataItem", "WentOut", iso(wentOut), "CameIn", iso(w), "BreakInShift", true, "ShiftBreak", false));
                breakMins += (int) ((w.getTime() - wentOut.getTime()) / 60000);
                wentOut = null;
            }
        }
        r.addProperty("TotalBreakMins", breakMins);
        r.addProperty("ExcessBreakMins", breakMins);
        r.add("BreakDatas", breaks);
        r.add("OverTimes", new JsonArray());
        r.add("MergedInOutData", new JsonArray());
        return r;
    }
}
