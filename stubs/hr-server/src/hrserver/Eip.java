// Replacement for the company's HR web server, written for this app's tests: EIP and CoreHR profile endpoints.
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static hrserver.HrServer.Scope;
import static hrserver.HrServer.err;
import static hrserver.HrServer.iso;
import static hrserver.HrServer.obj;
import static hrserver.HrServer.sdm;
import static hrserver.HrServer.sm;
import static hrserver.HrServer.sr;
import static hrserver.HrServer.typed;

final class Eip {
    private Eip() { }

    static void register(HrServer s) {
        String m = "Modules/EIP/";
        // card feeds: table -> type
        String[][] cards = {{"SyncAnnouncement", "announcements", "ApiAnnouncement"}, {"SyncEvent", "events", "ApiEvent"},
                {"SyncThoughts", "thoughts", "ApiThoughts"}};
        for (String[] c : cards) s.route(m + "CardApi/" + c[0], true, s.list(c[1], c[2], Scope.ALL, null, null, null));
        s.route(m + "CardApi/SyncPolling", true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject p : s.table("polls")) a.add(typed("ApiPolling", poll(s, p, c.uid())));
            return sr(a);
        });
        // people cards (ToDateSyncHelper): the reply carries ToDate, which the app sends back next time
        String[][] people = {{"SyncBirthday", "birthdays", "ApiBirthdayEmployee"}, {"SyncNewJoinees", "newJoinees", "ApiNewJoineesEmployee"},
                {"SyncPromotion", "promotions", "ApiPromotionEmployee"}, {"SyncServiceAnniversary", "serviceAnniversaries", "ApiServiceAnniversaryEmployee"},
                {"SyncWeddingAnniversary", "weddingAnniversaries", "ApiWeddingAnniversaryEmployee"}};
        for (String[] p : people) s.route(m + "CardApi/" + p[0], true, c -> {
            JsonArray a = new JsonArray();
            for (JsonObject r : s.table(p[1])) a.add(typed(p[2], s.withPerson(r, false)));
            JsonObject out = sr(a);
            out.addProperty("__type", "SyncToDateResponse");
            out.addProperty("ToDate", iso(HrServer.addDays(HrServer.today(), 1)));
            return out;
        });
        s.route(m + "Polling/UpdatePoll", true, c -> {
            JsonObject p = s.find("polls", "Id", c.s("PollId"));
            int option = c.i("Option");
            if (p == null) return err("Poll not found");
            if (option < 1 || option > 4 || !p.has("Option" + option)) return err("Invalid option");
            JsonObject votes = p.has("_votes") ? p.getAsJsonObject("_votes") : new JsonObject();
            votes.addProperty(String.valueOf(c.uid()), option);
            p.add("_votes", votes);
            JsonObject v = poll(s, p, c.uid());
            return sdm("Thank you for voting", typed("PollingModel", v));
        });
        s.route(m + "EIP/SendWish", true, c -> {
            JsonObject model = c.body.has("model") && c.body.get("model").isJsonObject() ? c.body.getAsJsonObject("model") : new JsonObject();
            String to = model.has("EmployeeCode") ? model.get("EmployeeCode").getAsString() : "";
            if (s.find("people", "AssociateCode", to) == null) return err("Employee not found");
            s.table("wishes").add(obj("From", c.uid(), "EmployeeCode", to, "Subject", model.has("Subject") ? model.get("Subject").getAsString() : "",
                    "Message", model.has("Message") ? model.get("Message").getAsString() : "", "Type", c.s("id", ""), "Date", iso(new Date())));
            return sm("Your wishes have been sent");
        });
        s.route(m + "FileApi/SyncPolicies", true, s.list("policies", "ApiPolicy", Scope.ALL, null, null, null));
        s.route(m + "FileApi/SyncMagazines", true, s.list("magazines", "ApiMagazine", Scope.ALL, null, null, null));
        s.route(m + "Policy/View", true, c -> {
            JsonObject p = s.find("policies", "Id", c.s("id"));
            return p == null ? (Object) 404 : HrServer.pdf("Policy: " + p.get("PolicyName").getAsString(), p.has("_text") ? p.get("_text").getAsString() : "");
        });
        s.route(m + "Magazine/View", true, c -> {
            JsonObject p = s.find("magazines", "Id", c.s("id"));
            return p == null ? (Object) 404 : HrServer.pdf("Magazine: " + p.get("MagazineName").getAsString(), "Issue of " + HrServer.day(p.get("MagazineDate").getAsString()));
        });
        HrServer.Handler poster = c -> {
            String name = c.rest.isEmpty() ? c.s("id", "") : c.rest;
            return s.find("announcements", "SaveName", name) == null ? (Object) 404 : HrServer.png(name);
        };
        s.route(m + "Announcement/View", true, poster);
        s.route(m + "Announcement/View/*", false, poster);
        s.route(m + "PayApi/SyncDetails", true, s.list("pay", "ApiPayDetails", Scope.ME, null, null, null));
        for (String kind : new String[]{"Payslip", "TaxSheet"}) s.route(m + "Pay/" + kind, true, c -> {
            for (JsonObject p : s.table("pay"))
                if (HrServer.owner(p) == c.uid() && (p.get("Month").getAsString() + p.get("Year").getAsString()).equalsIgnoreCase(c.s("id", ""))) {
                    if (!p.get(kind.equals("Payslip") ? "HasPayslip" : "HasTaxsheet").getAsBoolean()) return 404;
                    return HrServer.pdf(kind + " " + p.get("Month").getAsString() + " " + p.get("Year").getAsString(), "Employee: " + c.user.get("AssociateName").getAsString()
                            + " (" + c.user.get("AssociateCode").getAsString() + ")", "Net pay: " + p.get("NetPay").getAsString(), "PF: " + p.get("PFAmount").getAsString());
                }
            return 404;
        });

        // CoreHR profile
        String h = "Modules/CoreHR/";
        s.route(h + "ApiAssociateProfile/AssociateProfile", true, c -> {
            int id = c.i("id");
            JsonObject p = id > 0 ? s.person(id) : c.user;
            if (p == null && c.has("AssociateCode")) p = s.find("people", "AssociateCode", c.s("AssociateCode"));
            JsonArray a = new JsonArray();
            if (p != null && (p == c.user || s.isSub(c.uid(), p.get("AssociateId").getAsInt()) || s.isHr(c.user))) a.add(profile(s, p));
            return sr(a);
        });
        s.route(h + "ApiAssociateProfile/GetProfileOfFilteredAssociates", true, c -> s.page(c, p -> true, p -> {
            JsonArray fields = new JsonArray();
            for (String k : new String[]{"Department", "Designation", "Location"})
                fields.add(obj("__type", "ApiProfileField", "DataType", "String", "ShortName", k, "LongName", k, "Value", p.get(k).getAsString()));
            return obj("__type", "ApiAssociateProfile", "AssociateId", p.get("AssociateId"), "AssociateCode", p.get("AssociateCode").getAsString(),
                    "AssociateName", p.get("AssociateName").getAsString(), "OffMailId", p.get("OffMailId").getAsString(), "Phone", p.get("OfficialMobile").getAsString(), "FieldLst", fields);
        }).getAsJsonArray("Data"));
        s.route(h + "AssociateMaster/OpenDocument", true, c -> {
            JsonObject p = s.find("people", "AssociateCode", c.s("AssociateCode"));
            if (p == null || !(p == c.user || s.isSub(c.uid(), p.get("AssociateId").getAsInt()) || s.isHr(c.user))) return 404;
            for (JsonElement d : s.seed.getAsJsonObject("profile").getAsJsonObject("TabDocumentUploads").getAsJsonArray("Documents"))
                if (d.getAsJsonObject().get("DocumentFile").getAsString().equals(c.s("FileName", "")))
                    return HrServer.pdf("Document " + c.s("FileName"), "Employee: " + p.get("AssociateName").getAsString() + " (" + p.get("AssociateCode").getAsString() + ")");
            return 404;
        });

        // pay records: the last six months for everyone with a "_NetPay"
        Calendar cal = Calendar.getInstance();
        cal.setTime(HrServer.today());
        String[] months = new DateFormatSymbols(Locale.US).getMonths();
        for (int back = 1; back <= 6; back++) {
            Calendar k = (Calendar) cal.clone();
            k.add(Calendar.MONTH, -back);
            k.set(Calendar.DAY_OF_MONTH, 28);
            for (JsonObject p : s.table("people")) {
                if (!p.has("_NetPay")) continue;
                double net = p.get("_NetPay").getAsDouble(), pf = Math.round(net * 0.12);
                s.table("pay").add(obj("Id", s.newId(), "EmployeeId", p.get("AssociateId"), "Month", months[k.get(Calendar.MONTH)], "Year", k.get(Calendar.YEAR),
                        "NetPay", net, "PayollDate", iso(k.getTime()), "PFAmount", pf, "EPFAmount", pf * 0.3, "FPFAmount", pf * 0.7, "VPFAmount", 0,
                        "ShowPayslip", true, "ShowPF", true, "HasPayslip", true, "HasTaxsheet", back <= 3, "Path", ""));
            }
        }
    }

    /** A poll as this user sees it: option counts from the stored votes, the user's own choice, and who has not voted. */
    static JsonObject poll(HrServer s, JsonObject p, int uid) {
        JsonObject v = p.deepCopy();
        int[] counts = new int[5];
        JsonObject votes = p.has("_votes") ? p.getAsJsonObject("_votes") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : votes.entrySet()) counts[e.getValue().getAsInt()]++;
        for (int i = 1; i <= 4; i++) if (p.has("Option" + i)) v.addProperty("Option" + i + "Count", counts[i]);
        if (votes.has(String.valueOf(uid))) v.addProperty("MySelection", votes.get(String.valueOf(uid)).getAsInt()); // none: not voted
        int unpolled = s.table("people").size() - votes.size();
        v.addProperty("UnpolledCount", unpolled);
        v.addProperty("NotPolledCount", unpolled);
        v.addProperty("PollingId", p.get("Id").getAsString());
        v.addProperty("ResultLoaded", true);
        return v;
    }

    /** AssociateMasterModel: company tab from the person, the other tabs from the seed's profile template. */
    static JsonObject profile(HrServer s, JsonObject p) {
        JsonObject t = s.seed.getAsJsonObject("profile").deepCopy();
        JsonObject mgr = p.has("ManagerId") ? s.person(p.get("ManagerId").getAsInt()) : null;
        String[] names = p.get("AssociateName").getAsString().split(" ", 2);
        t.add("TabCompanyInfo", obj("__type", "CompanyDetails", "AssociateCode", p.get("AssociateCode").getAsString(), "AssociateName", p.get("AssociateName").getAsString(),
                "FirstName", names[0], "LastName", names.length > 1 ? names[1] : "", "Photo", "/Home/EmployeePhoto?AssociateCode=" + p.get("AssociateCode").getAsString(),
                "Gender", p.get("Gender").getAsString(), "FatherName", p.get("FatherName").getAsString(), "DOB", p.get("Dob").getAsString(), "DOJ", p.get("DOJ").getAsString(),
                "Department", p.get("Department").getAsString(), "Designation", p.get("Designation").getAsString(), "Location", p.get("Location").getAsString(),
                "Grade", "G1", "CostCentre", p.get("Department").getAsString(), "PlaceOfTaxDeduction", p.get("Location").getAsString(),
                "ManagerId", mgr == null ? 0 : mgr.get("AssociateId").getAsInt(), "ManagerName", mgr == null ? "" : mgr.get("AssociateName").getAsString(),
                "ManagerCode", mgr == null ? "" : mgr.get("AssociateCode").getAsString(), "OfficialEmail", p.get("OffMailId").getAsString(),
                "OfficalMobile", p.get("OfficialMobile").getAsString(), "JobResponsibility", p.get("Designation").getAsString(),
                "PayGroupId", p.get("PayGroupID").getAsInt(), "PayGroupName", p.get("PayGroupName").getAsString()));
        // Settings: the app skips the first key, so __type goes first; every other value is a SettingItem
        JsonObject set = obj("__type", "Settings");
        for (JsonElement k : s.seed.getAsJsonArray("profileSettings"))
            set.add(k.getAsString(), obj("__type", "SettingItem", "TabFieldName", k.getAsString(), "Viewable", true, "Editable", false, "Mandatory", false, "Approval", false));
        t.add("Settings", set);
        return typed("AssociateMasterModel", t);
    }
}
