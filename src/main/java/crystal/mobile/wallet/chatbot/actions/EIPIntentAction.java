/*
 * Answers payroll and employee-profile questions that arrive as a Dialogflow QueryResult, writing
 * each reply into the chat screen. executeAction starts a profile fetch that only refreshes the
 * settings map. It then reads a date from the query parameters into the month and year fields and
 * answers the net pay and holiday actions directly. Finally it starts a second profile fetch,
 * whose callback matches the action against many case-insensitive literals. Each field reply first
 * passes validateSettings against the shared currentSettings map, then validateValue or
 * validateDate, and any failing check posts its own refusal text.
 */
package crystal.mobile.wallet.chatbot.actions;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.ChatBotContext;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.beans.profile.AcademicQualification;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.BankDetails;
import crystal.mobile.wallet.eip.beans.profile.CompanyDetails;
import crystal.mobile.wallet.eip.beans.profile.FamilyMember;
import crystal.mobile.wallet.eip.beans.profile.PersonalDetails;
import crystal.mobile.wallet.eip.beans.profile.PreviousEmployment;
import crystal.mobile.wallet.eip.beans.profile.SalaryElement;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.eip.beans.profile.StatutoryDetails;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.olms.services.ProfileService;
import crystal.mobile.wallet.ui.HelperUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state shared by executeAction and the three validation helpers: the visibility
 * settings from the latest profile response, the context used for replies, and the month and year
 * last parsed from a query.
 */
public class EIPIntentAction extends ChatBotContext {

    /**
     * Field-visibility settings keyed by setting name. The map starts empty, so validateSettings
     * has something to consult before any profile arrives. Each successful profile fetch replaces
     * the whole map rather than merging into it.
     */
    private HashMap<String, SettingsItem> currentSettings = new HashMap<>();
    /**
     * Kept alongside the base context and cast to ChatBotActivity by executeAction for its
     * replies, while the validation helpers cast getBaseContext() instead.
     */
    private Context context;
    /**
     * Month and year are formatted from the query's date and persist between calls. A query
     * without parameters, or with an unparseable date, leaves the previous values in place, and
     * before any date has been parsed both are null when passed to getApiPayDetails.
     */
    private String month;
    private String year;

    /**
     * Hands the context to ChatBotContext and also keeps it locally. Every reply path later casts
     * it to ChatBotActivity, so any other Context type fails with ClassCastException at the first
     * reply.
     */
    public EIPIntentAction(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Dispatches on queryResult.getAction(): the net pay and holiday actions are answered inline
     * after date parsing, and every other known action is answered inside the second profile
     * callback. When the two callbacks run relative to the rest of this method depends on
     * ProfileService.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void executeAction(String intent, QueryResult queryResult) {

        // This first request only copies the returned settings into currentSettings.
        new ProfileService(context).getMyProfile(new RequestListener<ApiProfile>() {
            @Override
            public void onSuccess(String uniqueID, ApiProfile data) {
                currentSettings = data.getSettings();
            }

            // The error path is empty, so a failed fetch keeps whatever settings map was there
            // before and shows nothing to the user.
            @Override
            public void onError(String uniqueID, int reqCode) {

            }
        });

        // getFieldsMap on a protobuf Struct returns a map that may be empty. The isEmpty test is
        // what skips date parsing when the intent carried no parameters.
        Map<String, Value> parameters = queryResult.getParameters().getFieldsMap();
        if (parameters != null && !parameters.isEmpty()) {
            // Only the first parameter is read, and its value is expected to be a struct whose
            // first field holds the date string. If the value is not a struct, getStructValue
            // yields an empty struct and the following next() call throws NoSuchElementException.
            Map.Entry<String, Value> entry = parameters.entrySet().iterator().next();
            Value value = entry.getValue();
            Struct structValue = value.getStructValue();
            Map<String, Value> fieldsMap = structValue.getFieldsMap();
            Map.Entry<String, Value> entry2 = fieldsMap.entrySet().iterator().next();
            Value value2 = entry2.getValue();
            // A field that is not a string gives an empty string here, which fails to parse and
            // leaves date null.
            String strDate = value2.getStringValue();
            Date date = null;
            // A ParseException is only printed, so a malformed date falls through with date still
            // null and month and year unchanged.
            try {
                date = DateTimeHelper.ISO_FORMAT1.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // Month and year are stored as formatted strings and serve both as lookup keys for
                // getApiPayDetails and as text in the reply.
                month = DateTimeHelper.MMMM.format(date);

                year = DateTimeHelper.YYYY.format(date);
            }
        }
        // Net pay is read from EIPApiDataService using the stored month and year. If those hold
        // March and 2019, the reply reads "Net Pay for March,2019 is: " followed by the
        // concatenated net pay, with no space after the comma. A null result gives the no-data
        // reply instead, and the holiday action always gets a fixed reply.
        if (queryResult.getAction().equalsIgnoreCase("PayDetails.NetPay")) {
            ApiPayDetails apiPayDetails = new EIPApiDataService(context).getApiPayDetails(month, year);
            if (apiPayDetails != null) {
                ((ChatBotActivity) context).addAssistantText("Net Pay for " + month + "," + year + " is: " + apiPayDetails.getNetPay());
            } else {
                ((ChatBotActivity) context).addAssistantText("No data available for provided month");
            }
        } else if (queryResult.getAction().equalsIgnoreCase("PayDetails.HoliDaysList")) {
            ((ChatBotActivity) context).addAssistantText("Holidays list hasn't been updated.");
        }

        // The second request answers all profile-based actions. The branches are separate ifs, but
        // each compares the action to a different literal, so at most one branch or salary loop
        // contributes per call. Its error path is empty as well.
        new ProfileService(context).getMyProfile(new RequestListener<ApiProfile>() {
            @Override
            public void onSuccess(String uniqueID, ApiProfile data) {
                // Refreshing the settings first means every validateSettings call below sees the
                // settings from this same response.
                currentSettings = data.getSettings();
                // All three salary lists are read up front for every action, so getSalaryInfo()
                // and its lists are dereferenced even when the question concerns some other field.
                List<SalaryElement> earnings = data.getSalaryInfo().getEarnings();
                List<SalaryElement> deductions = data.getSalaryInfo().getDeductions();
                List<SalaryElement> reimbursements = data.getSalaryInfo().getReimbursements();

                // One buffer is shared by the earnings, deductions and reimbursements loops. Each
                // loop appends only for its own actions, so a single call fills it from at most
                // one list.
                StringBuilder dataAppender = new StringBuilder();

                // Earnings with a null or empty long name are skipped. For the basic and HRA
                // actions, only elements named Fixed Basic or Fixed HRA (case-insensitive) are
                // answered, one reply per matching element. For total earnings and salary
                // structure, every named element is listed.
                for (SalaryElement element : earnings) {
                    if (!StringUtil.isNullOrEmpty(element.getElementLongName())) {
                        // %.2f rounds to two decimals using the default locale, so a basic value
                        // of 25000 replies "Basic Pay:Rs. 25000.00" in an English locale.
                        if (queryResult.getAction().equalsIgnoreCase("PayDetails.MyBasic")
                                && element.getElementLongName().equalsIgnoreCase("Fixed Basic")) {
                            ((ChatBotActivity) context).addAssistantText("Basic Pay:" + "Rs. " + String.format("%.2f", element.getValue()));
                        } else if (queryResult.getAction().equalsIgnoreCase("PayDetails.MyHRA")
                                && element.getElementLongName().equalsIgnoreCase("Fixed HRA")) {
                            ((ChatBotActivity) context).addAssistantText("Fixed HRA:" + "Rs. " + String.format("%.2f", element.getValue()));
                        } else if (queryResult.getAction().equalsIgnoreCase("PayDetails.TotalEarnings")
                                || queryResult.getAction().equalsIgnoreCase("PayDetails.SalaryStructure")) {
                            // Each entry starts with a newline, so the combined text begins with
                            // one. Fixed Basic 25000 and Fixed HRA 10000 give a newline, "Fixed
                            // Basic: 25000.00", a newline, then "Fixed HRA: 10000.00".
                            dataAppender.append("\n");
                            dataAppender.append(element.getElementLongName());
                            dataAppender.append(": ");
                            dataAppender.append(String.format("%.2f", element.getValue()));
                        }
                    }
                }

                // Deductions and reimbursements use the same line format but are not filtered by
                // name. StringBuilder appends a null long name as the text "null".
                for (SalaryElement element : deductions) {
                    if (queryResult.getAction().equalsIgnoreCase("PayDetails.TotalDeductions")) {
                        dataAppender.append("\n");
                        dataAppender.append(element.getElementLongName());
                        dataAppender.append(": ");
                        dataAppender.append(String.format("%.2f", element.getValue()));
                    }
                }

                for (SalaryElement element : reimbursements) {
                    if (queryResult.getAction().equalsIgnoreCase("EIP.Reimbursements")) {
                        dataAppender.append("\n");
                        dataAppender.append(element.getElementLongName());
                        dataAppender.append(": ");
                        dataAppender.append(String.format("%.2f", element.getValue()));
                    }
                }
                // The salary-list reply is sent only when some loop appended text. For the basic
                // and HRA actions the buffer stays empty, because those replies are sent directly.
                if (dataAppender.length() > 0) {
                    ((ChatBotActivity) context).addAssistantText(dataAppender.toString());
                }


                // Statutory fields follow one pattern. The setting check runs first and
                // short-circuits, so a hidden field yields only the disabled message, and only a
                // visible field goes on to the value check. Values are sent raw, with no label.
                StatutoryDetails statutoryDetails = data.getStatutoryInfo();
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.UAN")) {
                    if (validateSettings("Field_UANNumber")
                            && validateValue(statutoryDetails.getUANNumber())) {
                        ((ChatBotActivity) context).addAssistantText(statutoryDetails.getUANNumber());
                    }
                }

                if (queryResult.getAction().equalsIgnoreCase("PayDetails.ESI")) {
                    if (validateSettings("Field_ESINumber")
                            && validateValue(statutoryDetails.getESINumber())) {
                        ((ChatBotActivity) context).addAssistantText(statutoryDetails.getESINumber());
                    }
                }

                // Notice period has no value check; the days are sent through String.valueOf as
                // they are.
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.MyNoticePeriod")
                        && validateSettings("Field_NoticePeriodDays")) {
                    ((ChatBotActivity) context).addAssistantText(String.valueOf(statutoryDetails.getNoticePeriodDays()));
                }


                // The flag is answered as Yes or No once the setting allows it, with no value
                // check.
                if (queryResult.getAction().equalsIgnoreCase("EIP.HusbandName")) {
                    if (validateSettings("Field_HusbandNameOnOnlinePF")) {
                        if (statutoryDetails.getHusbandNameOnOnlinePF()) {
                            ((ChatBotActivity) context).addAssistantText("Yes");
                        } else {
                            ((ChatBotActivity) context).addAssistantText("No");
                        }
                    }

                }

                // The tax location is validated as a string and then passed through String.valueOf
                // before sending.
                if (queryResult.getAction().equalsIgnoreCase("EIP.pTaxLocation")) {
                    if (validateSettings("Field_PTaxLocation")
                            && validateValue(statutoryDetails.getPTaxLocation())) {
                        ((ChatBotActivity) context).addAssistantText(String.valueOf(statutoryDetails.getPTaxLocation()));
                    }
                }

                // PF applicable date and date of birth are formatted with DATE_FORMAT, while the
                // confirmation, retirement, joining, passport, licence and wedding dates use
                // MMM_DD_YYYY.
                if (queryResult.getAction().equalsIgnoreCase("EIP.PFApplicableDate")) {
                    if (validateSettings("Field_PFApplicableFrom")
                            && validateDate(statutoryDetails.getPFApplicableFrom())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.DATE_FORMAT.format(statutoryDetails.getPFApplicableFrom()));
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.PanNo")) {
                    if (validateSettings("Field_PANCardNumber")
                            && validateValue(statutoryDetails.getPanCardNumber())) {
                        ((ChatBotActivity) context).addAssistantText(statutoryDetails.getPanCardNumber());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.Aadhar")) {
                    if (validateSettings("Field_AdhaarNumber")
                            && validateValue(statutoryDetails.getAdhaarNumber())) {
                        ((ChatBotActivity) context).addAssistantText(statutoryDetails.getAdhaarNumber());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.PFNumber")) {
                    if (validateSettings("Field_PFNumber")
                            && validateValue(statutoryDetails.getPFNumber())) {
                        ((ChatBotActivity) context).addAssistantText(statutoryDetails.getPFNumber());
                    }
                }


                if (queryResult.getAction().equalsIgnoreCase("EIP.DateofConfirmation")) {
                    if (validateSettings("Field_DateOfConfirmation")
                            && validateDate(statutoryDetails.getDOC())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.MMM_DD_YYYY.format(statutoryDetails.getDOC()));
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.RetirementDate")) {
                    if (validateSettings("Field_DateOfRetirement")
                            && validateDate(statutoryDetails.getDOR())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.MMM_DD_YYYY.format(statutoryDetails.getDOR()));
                    }
                }

                if (queryResult.getAction().equalsIgnoreCase("EIP.EsiLocation")) {
                    if (validateSettings("Field_ESILocation")
                            && validateValue(statutoryDetails.getESILocation())) {
                        ((ChatBotActivity) context).addAssistantText(statutoryDetails.getESILocation());
                    }
                }

                // PF transfer and tax status use a plain null check instead of validateValue, so a
                // missing value produces no reply at all rather than the "No value available!!"
                // text.
                if (queryResult.getAction().equalsIgnoreCase("EIP.PFTransferred")) {
                    if (validateSettings("Field_PFTransfered")
                            && statutoryDetails.getPFTransfered() != null) {
                        ((ChatBotActivity) context).addAssistantText(String.valueOf(statutoryDetails.getPFTransfered()));
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.TaxStatus")) {
                    if (validateSettings("Field_TaxApplicable")
                            && statutoryDetails.getTaxApplicable() != null) {
                        ((ChatBotActivity) context).addAssistantText(String.valueOf(statutoryDetails.getTaxApplicable()));
                    }
                }


                // Company fields follow the same settings-then-value pattern over
                // getCompanyInfo(), each replying with the raw value.
                CompanyDetails companyDetails = data.getCompanyInfo();
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.DOJ")) {
                    if (validateSettings("Field_DOJ")
                            && validateDate(companyDetails.getDOJ())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.MMM_DD_YYYY.format(companyDetails.getDOJ()));

                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.Gender")) {
                    if (validateSettings("Field_Gender")
                            && validateValue(companyDetails.getGender())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getGender());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.FatherName")) {
                    if (validateSettings("Field_FatherName")
                            && validateValue(companyDetails.getFatherName())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getFatherName());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.DOB")) {
                    if (validateSettings("Field_DOB")
                            && validateDate(companyDetails.getDOB())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.DATE_FORMAT.format(companyDetails.getDOB()));
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.Designation")) {
                    if (validateSettings("Field_Designation")
                            && validateValue(companyDetails.getDesignation())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getDesignation());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.Department")) {
                    if (validateSettings("Field_Department")
                            && validateValue(companyDetails.getDepartment())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getDepartment());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.AssociateCode")) {
                    if (validateSettings("Field_OfficialEmail")
                            && validateValue(companyDetails.getAssociateCode())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getAssociateCode());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.OfficialMail")) {
                    if (validateSettings("Field_OfficialEmail")
                            && validateValue(companyDetails.getOfficialEmail())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getOfficialEmail());
                    }
                }


                if (queryResult.getAction().equalsIgnoreCase("EIP.FirstName")) {
                    if (validateSettings("Field_FirstName")
                            && validateValue(companyDetails.getFirstName())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getFirstName());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.LastName")) {
                    if (validateSettings("Field_LastName")
                            && validateValue(companyDetails.getLastName())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getLastName());
                    }
                }
                // Manager code and manager name share the Field_ReportingManager setting, so both
                // are shown or hidden together.
                if (queryResult.getAction().equalsIgnoreCase("EIP.ManagerCode")) {
                    if (validateSettings("Field_ReportingManager")
                            && validateValue(companyDetails.getManagerCode())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getManagerCode());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.ManagerName")) {
                    if (validateSettings("Field_ReportingManager")
                            && validateValue(companyDetails.getManagerName())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getManagerName());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.PayGroup")) {
                    if (validateSettings("Field_PayGroup")
                            && validateValue(companyDetails.getPayGroupName())) {
                        ((ChatBotActivity) context).addAssistantText(companyDetails.getPayGroupName());
                    }
                }

                // Personal details use the same pattern. The address setting keys end in _Address,
                // which separates them from the _PhoneNumber keys read by the mobile number
                // branch.
                PersonalDetails personalDetails = data.getPersonalDetails();

                if (queryResult.getAction().equalsIgnoreCase("PayDetails.Passport")) {
                    if (validateSettings("Field_PassportNumber")
                            && validateValue(personalDetails.getPassportNumber())) {
                        ((ChatBotActivity) context).addAssistantText(personalDetails.getPassportNumber());
                    }
                }

                // Expiry dates go through validateDate, where only null counts as missing, so a
                // date already in the past is still shown.
                if (queryResult.getAction().equalsIgnoreCase("PayDetails.PassportExpiryDate")) {
                    if (validateSettings("Field_PassportExpiry")
                            && validateDate(personalDetails.getPassportExpiry())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.MMM_DD_YYYY.format(personalDetails.getPassportExpiry()));
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.BloodGroup")) {
                    if (validateSettings("Field_BloodGroup")
                            && validateValue(personalDetails.getBloodGroup())) {
                        ((ChatBotActivity) context).addAssistantText(personalDetails.getBloodGroup());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.DrivingLicense")) {
                    if (validateSettings("Field_DrivingLicenseNumber")
                            && validateValue(personalDetails.getDrivingLicenseNumber())) {
                        ((ChatBotActivity) context).addAssistantText(personalDetails.getDrivingLicenseNumber());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.DrivingLicenseExpiry")) {
                    if (validateSettings("Field_DrivingLicenseExpiry")
                            && validateDate(personalDetails.getDrivingLicenseExpiry())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.MMM_DD_YYYY.format(personalDetails.getDrivingLicenseExpiry()));
                    }
                }

                if (queryResult.getAction().equalsIgnoreCase("EIP.DOW")) {
                    if (validateSettings("Field_DateOfWedding")
                            && validateDate(personalDetails.getDateOfWedding())) {
                        ((ChatBotActivity) context).addAssistantText(DateTimeHelper.MMM_DD_YYYY.format(personalDetails.getDateOfWedding()));
                    }
                }

                if (queryResult.getAction().equalsIgnoreCase("EIP.PresentAddress")) {
                    if (validateSettings("Field_PresentAddress_Address")
                            && validateValue(personalDetails.getPresentAddress())) {
                        ((ChatBotActivity) context).addAssistantText(personalDetails.getPresentAddress());
                    }
                }
                if (queryResult.getAction().equalsIgnoreCase("EIP.PermanentAddress")) {
                    if (validateSettings("Field_PermanentAddress_Address")
                            && validateValue(personalDetails.getPermanentAddress())) {
                        ((ChatBotActivity) context).addAssistantText(personalDetails.getPermanentAddress());
                    }
                }

                // Phone numbers are gathered from both addresses, each behind its own setting and
                // value check. Each failed check posts its refusal message before the combined
                // reply.
                if (queryResult.getAction().equalsIgnoreCase("EIP.MobileNumber")) {
                    StringBuilder builder = new StringBuilder();
                    if (validateSettings("Field_PresentAddress_PhoneNumber")
                            && validateValue(personalDetails.getPresentPhoneNumber())) {
                        builder.append(personalDetails.getPresentPhoneNumber());
                    }
                    if (validateSettings("Field_PermanentAddress_PhoneNumber")
                            && validateValue(personalDetails.getPermanentPhoneNumber())) {
                        // The comma is added only when a present number was already appended:
                        // present 111 and permanent 222 give "111,222", and a permanent number
                        // alone gives "222".
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(personalDetails.getPermanentPhoneNumber());
                    }
                    // When both checks fail, the user sees each refusal and then the no-number
                    // message as well.
                    if (!StringUtil.isNullOrEmpty(builder.toString())) {
                        ((ChatBotActivity) context).addAssistantText(builder.toString());
                    } else {
                        ((ChatBotActivity) context).addAssistantText("No mobile number updated to show!!");
                    }
                }

                // Single bank fields reply with the raw value under the usual setting and value
                // checks.
                BankDetails bankDetails = data.getBankDetails();
                if (queryResult.getAction().equalsIgnoreCase("EIP.AccountNumber")) {
                    if (validateSettings("Field_AccountNumber")
                            && validateValue(bankDetails.getAccountNo())) {
                        ((ChatBotActivity) context).addAssistantText(bankDetails.getAccountNo());
                    }
                }

                if (queryResult.getAction().equalsIgnoreCase("EIP.Ifsc")) {
                    if (validateSettings("Field_IFSCCode")
                            && validateValue(bankDetails.getIFSCCode())) {
                        ((ChatBotActivity) context).addAssistantText(bankDetails.getIFSCCode());
                    }
                }

                if (queryResult.getAction().equalsIgnoreCase("EIP.BankName")) {
                    if (validateSettings("Field_BankName")
                            && validateValue(bankDetails.getBankName())) {
                        ((ChatBotActivity) context).addAssistantText(bankDetails.getBankName());
                    }
                }

                if (queryResult.getAction().equalsIgnoreCase("EIP.PaymentMode")) {
                    if (validateSettings("Field_PaymentMode")
                            && validateValue(bankDetails.getPaymentMode())) {
                        ((ChatBotActivity) context).addAssistantText(bankDetails.getPaymentMode());
                    }
                }

                // Builds a labelled summary from five bank fields, each behind its own checks and
                // each line ending in a newline. Every failed check posts its own message. The
                // summary is sent even when empty, unlike the list-type replies below.
                if (queryResult.getAction().equalsIgnoreCase("EIP.BankDetails")) {
                    StringBuilder builder = new StringBuilder();
                    if (validateSettings("Field_BankName")
                            && validateValue(bankDetails.getBankName())) {
                        builder.append("Bank Name: " + bankDetails.getBankName());
                        builder.append("\n");
                    }
                    if (validateSettings("Field_AccountNumber")
                            && validateValue(bankDetails.getAccountNo())) {
                        builder.append("Acc Number: " + bankDetails.getAccountNo());
                        builder.append("\n");
                    }
                    if (validateSettings("Field_IFSCCode")
                            && validateValue(bankDetails.getIFSCCode())) {
                        builder.append("IFSC Code: " + bankDetails.getIFSCCode());
                        builder.append("\n");
                    }
                    if (validateSettings("Field_PaymentMode")
                            && validateValue(bankDetails.getPaymentMode())) {
                        builder.append("Payment Mode: " + bankDetails.getPaymentMode());
                        builder.append("\n");
                    }
                    if (validateSettings("Field_Currency")
                            && validateValue(bankDetails.getCurrency())) {
                        builder.append("Currency: " + bankDetails.getCurrency());
                        builder.append("\n");
                    }
                    ((ChatBotActivity) context).addAssistantText(builder.toString());
                }

                //Loop types
                if (queryResult.getAction().equalsIgnoreCase("EIP.FamilyDetails")) {
                    // Family members are listed one block per member. These list actions skip
                    // validateSettings and the value helpers entirely, so missing entries are
                    // dropped silently.
                    List<FamilyMember> familyMembers = data.getFamilyDetails().getFamilyMembers();
                    StringBuilder builder = new StringBuilder();
                    for (FamilyMember familyMember : familyMembers) {
                        // Full name starts empty. A first name alone gives just that name, a last
                        // name alone gives it with a leading space, and both give them joined by
                        // one space; with neither, the line reads "Name: ".
                        String fullName = "";
                        if (!StringUtil.isNullOrEmpty(familyMember.getFirstName())) {
                            fullName = familyMember.getFirstName();
                        }
                        if (!StringUtil.isNullOrEmpty(familyMember.getLastName())) {
                            fullName += " " + familyMember.getLastName();
                        }
                        // The Name line is always written, while the DOB, relationship and mobile
                        // number lines appear only when present.
                        builder.append("Name: " + fullName);
                        builder.append("\n");
                        if (familyMember.getDOB() != null) {
                            builder.append("DOB: " + DateTimeHelper.MMM_DD_YYYY.format(familyMember.getDOB()));
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(familyMember.getRelationship())) {
                            builder.append("Relationship: " + familyMember.getRelationship());
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(familyMember.getPhoneNumber())) {
                            builder.append("Mobile Number: " + familyMember.getPhoneNumber());
                            builder.append("\n");
                        }
                    }
                    // The reply is sent only if something was appended, so an empty family list
                    // sends nothing, while any member adds at least the Name line.
                    if (!StringUtil.isNullOrEmpty(builder.toString())) {
                        ((ChatBotActivity) context).addAssistantText(builder.toString());
                    }

                }

                // Each previous employment lists designation, organization, both dates and
                // experience, each line written only when set. Experience appears only when
                // greater than zero, so 0 or a negative value is omitted.
                if (queryResult.getAction().equalsIgnoreCase("EIP.PreviousEmployments")) {
                    List<PreviousEmployment> previousEmploymentList = data.getPreviousEmployments().getPreviousEmployments();
                    StringBuilder builder = new StringBuilder();
                    for (PreviousEmployment previousEmployment : previousEmploymentList) {
                        if (!StringUtil.isNullOrEmpty(previousEmployment.getDesignation())) {
                            builder.append("Designation: " + previousEmployment.getDesignation());
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(previousEmployment.getOrganization())) {
                            builder.append("Organization: " + previousEmployment.getOrganization());
                            builder.append("\n");
                        }
                        if (previousEmployment.getFromDate() != null) {
                            builder.append("From: " + DateTimeHelper.MMM_DD_YYYY.format(previousEmployment.getFromDate()));
                            builder.append("\n");
                        }
                        if (previousEmployment.getToDate() != null) {
                            builder.append("To: " + DateTimeHelper.MMM_DD_YYYY.format(previousEmployment.getToDate()));
                            builder.append("\n");
                        }
                        if (previousEmployment.getYearOfExperience() > 0) {
                            builder.append("Experience: " + previousEmployment.getYearOfExperience() + " years");
                            builder.append("\n");
                        }
                    }
                    // An empty list, or entries with no fields set, leaves the buffer empty and
                    // sends no reply.
                    if (!StringUtil.isNullOrEmpty(builder.toString())) {
                        ((ChatBotActivity) context).addAssistantText(builder.toString());
                    }

                }

                if (queryResult.getAction().equalsIgnoreCase("EIP.AcademicDetails")) {
                    // Each academic entry lists its non-empty text fields in a fixed order, ending
                    // with the institute name.
                    List<AcademicQualification> academicQualifications = data.getAcademicQualifications().getAcademicQualificationList();
                    StringBuilder builder = new StringBuilder();
                    for (AcademicQualification academicQualification : academicQualifications) {
                        if (!StringUtil.isNullOrEmpty(academicQualification.getDegree())) {
                            builder.append("Degree: " + academicQualification.getDegree());
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(academicQualification.getYearOfPassing())) {
                            builder.append("Year of Passing: " + academicQualification.getYearOfPassing());
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(academicQualification.getDiscipline())) {
                            builder.append("Discipline: " + academicQualification.getDiscipline());
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(academicQualification.getUniversity())) {
                            builder.append("University: " + academicQualification.getUniversity());
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(academicQualification.getGrade())) {
                            builder.append("Grade: " + academicQualification.getGrade());
                            builder.append("\n");
                        }
                        // Percentage is shown only when above zero and is printed with
                        // Double.toString, so 72.5 appears as "72.5".
                        if (academicQualification.getPercentage() > 0) {
                            builder.append("Percentage: " + Double.toString(academicQualification.getPercentage()));
                            builder.append("\n");
                        }
                        if (!StringUtil.isNullOrEmpty(academicQualification.getNameOfInstitude())) {
                            builder.append("Institute: " + academicQualification.getNameOfInstitude());
                            builder.append("\n");
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(builder.toString())) {
                        ((ChatBotActivity) context).addAssistantText(builder.toString());
                    }

                }
            }

            // Failures of the second request are dropped, so the user gets no reply for any
            // profile-based action when this fetch fails.
            @Override
            public void onError(String uniqueID, int reqCode) {

            }
        });
    }

    /**
     * Shared check for text fields. A null or empty value posts "No value available!!" to the
     * activity behind getBaseContext() and returns false. Because it sits after validateSettings
     * in an && chain, it is never reached for hidden fields.
     */
    public boolean validateValue(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            ((ChatBotActivity) getBaseContext()).addAssistantText("No value available!!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same as validateValue but for dates, where only null counts as missing.
     */
    public boolean validateDate(Date value) {
        if (value == null) {
            ((ChatBotActivity) getBaseContext()).addAssistantText("No value available!!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks HelperUtils.isViewableInSettings whether the named setting is visible in
     * currentSettings. If it is not, it posts the key followed by " setting is disabled for
     * you!!", e.g. "Field_PANCardNumber setting is disabled for you!!", and returns false. The
     * answer depends on whichever profile response last replaced currentSettings.
     */
    public boolean validateSettings(String item) {
        if (!HelperUtils.isViewableInSettings(currentSettings, item)) {
            ((ChatBotActivity) getBaseContext()).addAssistantText(item + " setting is disabled for you!!");
            return false;
        } else {
            return true;
        }
    }
}
