// Intents table of the stand-in Dialogflow agent (LocalAgent): each intent's action, training words, parameters with their prompts, and reply.
package dialogflowagent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the agent's intents as fixed Java data, filled once by the static block in the order they
 * are added. A Dialogflow agent's intents are defined in the agent and matched by a trained model,
 * whereas each intent here has plain phrase strings, one reply text and at most one prompt per
 * parameter.
 */
final class IntentTable {

    /** Parameter kinds; an entity kind names the entity type whose entries the app pushes. */
    static final String DATE = "@sys.date", TIME = "@sys.time", PERIOD = "@sys.date-period", ANY = "@sys.any";
    static final String EVENT_TYPE = "816bcd1a-581e-4912-8c06-b816cb226fa3";
    static final String CATEGORY = "bba6488e-9726-461e-8676-ed324a34e03e";
    static final List<String> DAY_TYPE = Arrays.asList("First Half", "Full Day", "Second Half");
    static final List<String> STATUS = Arrays.asList("Pending", "Approved", "Rejected", "Cancelled");
    static final List<String> ATTENDANCE_ITEM = Arrays.asList("punch", "attendance");

    static final class Param {
        final String name;
        /**
         * Either a String naming a system entity or an entity type id, or a List of the allowed
         * values given inline, as with DAY_TYPE and STATUS.
         */
        final Object kind;
        /** Null for an optional parameter. */
        final String prompt;

        Param(String name, Object kind, String prompt) {
            this.name = name;
            this.kind = kind;
            this.prompt = prompt;
        }
    }

    static final class Intent {
        final String action;
        /** Each entry is one training phrase; every one of its words must occur in the query. */
        final String[] phrases;
        final List<Param> params = new ArrayList<>();
        /**
         * Stays empty unless reply() is called, and most intents in the table never call it; a
         * Dialogflow intent can hold several response variants, while this keeps a single string.
         */
        String reply = "";

        Intent(String action, String... phrases) {
            this.action = action;
            this.phrases = phrases;
        }

        Intent param(String name, Object kind, String prompt) {
            params.add(new Param(name, kind, prompt));
            return this;
        }

        Intent reply(String reply) {
            this.reply = reply;
            return this;
        }
    }

    static final String FALLBACK = "input.unknown";
    static final List<Intent> INTENTS = new ArrayList<>();

    private static Intent add(String action, String... phrases) {
        Intent intent = new Intent(action, phrases);
        INTENTS.add(intent);
        return intent;
    }

    static {
        add("input.welcome", "hai", "hi", "hello", "hey", "good morning", "good afternoon", "good evening");
        add("Thanks.Intent", "thanks", "thank you", "bye");
        add("Bot.Information", "who are you", "your name");

        String month = "For which month?";
        add("PayDetails.Payslip", "payslip", "pay slip", "salary slip").param("date-period", PERIOD, month).reply("Here is your payslip.");
        add("PayDetails.Taxsheet", "tax sheet", "taxsheet", "tax statement").param("date-period", PERIOD, "For which year?").reply("Here is your tax sheet.");
        add("PayDetails.NetPay", "net pay", "take home", "net salary").param("date-period", PERIOD, month);
        add("PayDetails.PFAmount", "pf amount", "pf deducted", "provident fund amount").param("date-period", PERIOD, month);
        add("PayDetails.MyBasic", "basic");
        add("PayDetails.MyHRA", "hra", "house rent");
        add("PayDetails.GrossSalary", "gross");
        add("PayDetails.TotalEarnings", "total earnings", "earnings");
        add("PayDetails.SalaryStructure", "salary structure", "salary breakup");
        add("PayDetails.TDS", "tds", "income tax deducted");
        add("PayDetails.TotalDeductions", "total deductions", "deductions");
        add("PayDetails.DOJ", "date of joining", "joining date", "when did i join", "doj");
        add("PayDetails.Designation", "designation", "my role");
        add("PayDetails.Aadhar", "aadhar", "aadhaar");
        add("PayDetails.Department", "department");
        add("PayDetails.AssociateCode", "associate code", "employee code", "emp code");
        add("PayDetails.MyNoticePeriod", "notice period");
        add("PayDetails.ESI", "esi", "esi number");
        add("PayDetails.TotalPfBalance", "pf balance", "total pf");
        add("PayDetails.PanNo", "pan", "pan number");
        add("PayDetails.Passport", "passport");
        add("PayDetails.PassportExpiryDate", "passport expiry", "passport expire");
        add("PayDetails.UAN", "uan");
        add("PayDetails.LoanAmount", "loan amount", "loan");
        add("PayDetails.LoanBalance", "loan balance");
        add("PayDetails.CTC", "ctc", "cost to company");
        add("PayDetails.HoliDaysList", "holidays", "holiday list");

        add("EIP.EsiLocation", "esi location");
        add("EIP.FamilyDetails", "family");
        add("EIP.PreviousEmployments", "previous employment", "previous company", "experience");
        add("EIP.AcademicDetails", "academic", "qualification", "education");
        add("EIP.AccountNumber", "account number");
        add("EIP.Ifsc", "ifsc");
        add("EIP.BankDetails", "bank details", "bank");
        add("EIP.BankName", "bank name");
        add("EIP.BloodGroup", "blood group", "blood");
        add("EIP.DrivingLicense", "driving license", "driving licence");
        add("EIP.DrivingLicenseExpiry", "driving license expiry", "driving licence expiry", "license expire");
        add("EIP.DOW", "date of wedding", "wedding date", "anniversary");
        add("EIP.PFNumber", "pf number", "pf account");
        add("EIP.FirstName", "first name");
        add("EIP.LastName", "last name");
        add("EIP.MobileNumber", "mobile number", "phone number", "mobile");
        add("EIP.ManagerCode", "manager code");
        add("EIP.ManagerName", "manager name", "my manager", "who is my manager");
        add("EIP.DateofConfirmation", "date of confirmation", "confirmation date", "confirmed");
        add("EIP.OfficialMail", "official mail", "official email", "mail id", "email");
        add("EIP.PresentAddress", "present address", "current address", "address");
        add("EIP.PermanentAddress", "permanent address");
        add("EIP.PayGroup", "pay group");
        add("EIP.Documents", "documents", "my document");
        add("EIP.RetirementDate", "retirement", "retire");
        add("EIP.PaymentMode", "payment mode", "mode of payment");
        add("EIP.pTaxLocation", "ptax location", "professional tax location");
        add("EIP.PFApplicableDate", "pf applicable");
        add("EIP.PFTransferred", "pf transferred", "pf transfer");
        add("EIP.Gender", "gender");
        add("EIP.FatherName", "father name", "father");
        add("EIP.DOB", "date of birth", "birthday", "dob");
        add("EIP.TaxStatus", "tax status", "tax applicable");
        add("EIP.Reimbursements", "reimbursements", "reimbursement");

        add("TA.MyEventBalance", "balance", "how many leaves", "leaves left")
                .param("EventType", EVENT_TYPE, "For which event?");
        add("EventEntry", "apply", "request", "take leave", "want leave")
                .param("Category", CATEGORY, null)
                .param("EventType", EVENT_TYPE, "PromptEventType: Which one would you like to apply?");
        add("EventEntry.EventEntry-Datewise", "datewise")
                .param("FromDate", DATE, "PromptEventDate: From which date?")
                .param("FromDayType", DAY_TYPE, "PromptEventDayType: Which part of the from date?")
                .param("ToDate", DATE, "PromptEventDate: Till which date?")
                .param("ToDayType", DAY_TYPE, "PromptEventDayType: Which part of the to date?")
                .param("Reason", ANY, "What is the reason?");
        add("EventEntry.EventEntry-Hourly", "hourly")
                .param("EntryDate", DATE, "PromptEventDate: On which date?")
                .param("FromDateTime", TIME, "PromptEventTime: From what time?")
                .param("ToDateTime", TIME, "PromptEventTime: Till what time?")
                .param("Reason", ANY, "What is the reason?");
        add("TA.CalendarEventItem", "punch", "punches", "attendance on", "my attendance")
                .param("AttendanceItem", ATTENDANCE_ITEM, null)
                .param("date-time", DATE, "PromptEventDate: For which date?");
        add("TA.MyEventEntries", "my requests", "my entries", "my applied", "status of my")
                .param("EventType", EVENT_TYPE, null)
                .param("Categories", CATEGORY, null)
                .param("Status", STATUS, null)
                .param("date-time", PERIOD, null);
        add("TA.MyApprovalEventEntry", "approvals", "approve", "pending approval")
                .param("Categories", CATEGORY, null);
        add("Attendance.MyEmployees", "my employees", "my team", "subordinates", "reportees");
    }

    private IntentTable() {
    }
}
