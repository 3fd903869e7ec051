/*
 * Sets up the wallet app's process. It installs multidex support, asks Google Play services to
 * update the security provider, initializes Firebase and fills the shared BeanFactory with string
 * keys paired with bean classes. onCreate runs these steps in a fixed order: the core mappings are
 * added first, then each installed dynamic module adds its own mappings and is registered with
 * ChatBotFactory. connectService points WalletHRServiceClient at this app's own package, obtains
 * the client and sets CoreAppLoginService as the LoginService instance. The state changed here
 * sits in singletons and static fields of other classes, so every later caller in the process sees
 * it.
 */
package crystal.mobile.wallet;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;

import crystal.mobile.wallet.beans.Address;
import crystal.mobile.wallet.beans.ApiGeofenceModel;
import crystal.mobile.wallet.beans.ApiMenuModel;
import crystal.mobile.wallet.beans.ApiModuleModel;
import crystal.mobile.wallet.beans.ApiModuleSettingModel;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.beans.ApiTOSyncDelete;
import crystal.mobile.wallet.beans.ApiTerminologyModel;
import crystal.mobile.wallet.beans.ApiWalletSyncDelete;
import crystal.mobile.wallet.beans.CardSettingModel;
import crystal.mobile.wallet.beans.CompanyItemModel;
import crystal.mobile.wallet.beans.EmployeeModel;
import crystal.mobile.wallet.beans.PollingModel;
import crystal.mobile.wallet.beans.UserDetails;
import crystal.mobile.wallet.beans.VirtualPunchSettings;
import crystal.mobile.wallet.chatbot.ChatBotFactory;
import crystal.mobile.wallet.core.AbstractDynamicModuleManager;
import crystal.mobile.wallet.core.BaseApplication;
import crystal.mobile.wallet.core.WalletHRServiceClient;
import crystal.mobile.wallet.core.beans.Attachment;
import crystal.mobile.wallet.core.log.CrystalLog;
import crystal.mobile.wallet.core.web.BeanFactory;
import crystal.mobile.wallet.core.web.LoginService;
import crystal.mobile.wallet.dynamicmodule.DynamicModuleFactory;
import crystal.mobile.wallet.eip.beans.associates.ApiAssociateProfile;
import crystal.mobile.wallet.eip.beans.associates.ApiProfileField;
import crystal.mobile.wallet.eip.beans.cards.ApiAnnouncement;
import crystal.mobile.wallet.eip.beans.cards.ApiBirthdayEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiEvent;
import crystal.mobile.wallet.eip.beans.cards.ApiNewJoineesEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiPolling;
import crystal.mobile.wallet.eip.beans.cards.ApiPromotionEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiServiceAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.cards.ApiThoughts;
import crystal.mobile.wallet.eip.beans.cards.ApiWeddingAnniversaryEmployee;
import crystal.mobile.wallet.eip.beans.files.ApiMagazine;
import crystal.mobile.wallet.eip.beans.files.ApiPolicy;
import crystal.mobile.wallet.eip.beans.pay.ApiPayDetails;
import crystal.mobile.wallet.eip.beans.profile.AcademicQualification;
import crystal.mobile.wallet.eip.beans.profile.AcademicQualificationModel;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.Asset;
import crystal.mobile.wallet.eip.beans.profile.AssetDetails;
import crystal.mobile.wallet.eip.beans.profile.AssetEntry;
import crystal.mobile.wallet.eip.beans.profile.AssetValidation;
import crystal.mobile.wallet.eip.beans.profile.BankDetails;
import crystal.mobile.wallet.eip.beans.profile.Certification;
import crystal.mobile.wallet.eip.beans.profile.CompanyDetails;
import crystal.mobile.wallet.eip.beans.profile.Document;
import crystal.mobile.wallet.eip.beans.profile.DocumentModel;
import crystal.mobile.wallet.eip.beans.profile.EmployeeReview;
import crystal.mobile.wallet.eip.beans.profile.EmployeeReviewItem;
import crystal.mobile.wallet.eip.beans.profile.EmployeeReviewModel;
import crystal.mobile.wallet.eip.beans.profile.FamilyMember;
import crystal.mobile.wallet.eip.beans.profile.FamilyMemberModel;
import crystal.mobile.wallet.eip.beans.profile.JoiningDocument;
import crystal.mobile.wallet.eip.beans.profile.KnownLanguage;
import crystal.mobile.wallet.eip.beans.profile.NewFields;
import crystal.mobile.wallet.eip.beans.profile.NewFieldsModel;
import crystal.mobile.wallet.eip.beans.profile.OtherDetails;
import crystal.mobile.wallet.eip.beans.profile.PersonalDetails;
import crystal.mobile.wallet.eip.beans.profile.PreviousEmployment;
import crystal.mobile.wallet.eip.beans.profile.PreviousEmploymentModel;
import crystal.mobile.wallet.eip.beans.profile.SalaryDetails;
import crystal.mobile.wallet.eip.beans.profile.SalaryElement;
import crystal.mobile.wallet.eip.beans.profile.Settings;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.eip.beans.profile.StatutoryDetails;
import crystal.mobile.wallet.models.ApiEmployeeInfo;
import crystal.mobile.wallet.models.ApiTodayPresentAbsent;
import crystal.mobile.wallet.olms.beans.ApiAggregateData;
import crystal.mobile.wallet.olms.beans.ApiHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiLeave;
import crystal.mobile.wallet.olms.beans.ApiLeaveAttachments;
import crystal.mobile.wallet.olms.beans.ApiLeaveSplit;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.ApiMyRegularization;
import crystal.mobile.wallet.olms.beans.MyOverTime;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.beans.ApiPermission;
import crystal.mobile.wallet.olms.beans.ApiRegularization;
import crystal.mobile.wallet.olms.beans.ApiSubAggregateData;
import crystal.mobile.wallet.olms.beans.ApiSubDateWiseOD;
import crystal.mobile.wallet.olms.beans.ApiSubHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiSubLeave;
import crystal.mobile.wallet.olms.beans.ApiSubPermission;
import crystal.mobile.wallet.olms.beans.ApiSubRegularization;
import crystal.mobile.wallet.olms.beans.ApiSubTimeLog;
import crystal.mobile.wallet.olms.beans.ApiTimeLog;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.beans.CompOffModel;
import crystal.mobile.wallet.olms.beans.DateDetails;
import crystal.mobile.wallet.olms.beans.LeaveModel;
import crystal.mobile.wallet.olms.beans.ODDateWiseModel;
import crystal.mobile.wallet.olms.beans.PODUPModel;
import crystal.mobile.wallet.olms.beans.RegularizationModel;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceMyTimeLog;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceTeamEntryEventType;
import crystal.mobile.wallet.timeattendance.beans.ApiBreakData;
import crystal.mobile.wallet.timeattendance.beans.ApiCalendarSettings;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceDetails;
import crystal.mobile.wallet.timeattendance.beans.ApiEventBalanceInfo;
import crystal.mobile.wallet.timeattendance.beans.ApiEventEntryResult;
import crystal.mobile.wallet.timeattendance.beans.ApiInOutData;
import crystal.mobile.wallet.timeattendance.beans.ApiMyAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiMyTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiResult;
import crystal.mobile.wallet.timeattendance.beans.ApiRuleErrors;
import crystal.mobile.wallet.timeattendance.beans.ApiSubApprovalEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubAttendanceEventEntry;
import crystal.mobile.wallet.timeattendance.beans.ApiSubAttendanceMyTimeLog;
import crystal.mobile.wallet.timeattendance.beans.ApiSubTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.ApiValidationGrouping;
import crystal.mobile.wallet.timeattendance.beans.AssociateTimeAttendanceData;
import crystal.mobile.wallet.timeattendance.beans.AttendanceEventBalance;
import crystal.mobile.wallet.timeattendance.beans.SubAttendanceEventDay;
import crystal.mobile.wallet.timeattendance.beans.TimeAttendance;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiAttendanceMyExcessTime;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiBlocks;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiConversion;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTime;
import crystal.mobile.wallet.timeattendance.beans.excesstime.ApiExcessTimeApproval;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiAttendanceMyRegularization;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationApproval;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiDefaultCorrectionType;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizationEntry;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiRegularizeMethodSelect2Data;
import crystal.mobile.wallet.timeattendance.beans.regularization.ApiShiftSelect2Data;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiMyFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.ApiSubFieldPunchApproval;
import crystal.mobile.wallet.timeattendance.fieldpunch.AttendanceFieldPunch;
import crystal.mobile.wallet.virtualpunch.ApiSubTimeLogGeoApprovalModel;
import crystal.mobile.wallet.virtualpunch.ApiTimeLogApprovalModel;
import crystal.mobile.wallet.virtualpunch.VirtualPunch;

/**
 * Application subclass that overrides three BaseApplication hooks: attachBaseContext, onCreate and
 * connectService. Its only other method is private, so other code feels its effects only through
 * the singletons and static fields it configures.
 */
public class CoreAppApplication extends BaseApplication {

    /**
     * Log tag for the android.util.Log calls in attachBaseContext and onCreate. It is an instance
     * field rather than a constant, and upgradeSecurityProvider passes its own string literal
     * instead of reading this field.
     */
    String TAG = "CoreAppApplication";

    /**
     * Runs while the Application is being attached to its Context, before onCreate. Multidex setup
     * is done here so that classes in secondary dex files can be loaded by the time onCreate
     * references the long list of bean classes.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The base Context must be attached first, because MultiDex.install(this) works through
        // the application's context.
        super.attachBaseContext(base);
        Log.e(TAG, "CoreAppApplication attachBaseContext");
        Log.e(TAG, "CoreAppApplication attachBaseContext");
        // Adds secondary dex files to the class loader. On devices without native multidex
        // support, classes outside the main dex file would otherwise fail to load when onCreate
        // first references them.
        MultiDex.install(this);
    }

    /**
     * Startup order: base setup, the security provider request, Firebase, the core bean mappings,
     * then module mappings and chatbot registration. Every registration lands in a process-wide
     * singleton, so these calls are made once each time the process starts.
     */
    @Override
    public void onCreate() {

        // BaseApplication's own startup runs before anything in this class, so every registration
        // below comes after it.
        super.onCreate();
        Log.e(TAG, "CoreAppApplication onCreate");
        // This only starts the provider update. installIfNeededAsync returns at once and reports
        // the outcome later through the listener, so Firebase setup and the mappings below run
        // without waiting for it.
        upgradeSecurityProvider();
        // Creates the default Firebase app from the configuration bundled in the app's resources,
        // so Firebase services requested elsewhere find an initialized instance.
        FirebaseApp.initializeApp(this);
        // From here, each call pairs a string key with a bean class in the BeanFactory singleton.
        // A key is not derived from its class, so a lookup by key must use the exact string
        // registered here, including case; renaming a class leaves its key unchanged.
        BeanFactory.getInstance().AddMapping("UserDetails", UserDetails.class);
        BeanFactory.getInstance().AddMapping("CompanyItemModel", CompanyItemModel.class);
        BeanFactory.getInstance().AddMapping("ApiMenuModel", ApiMenuModel.class);
        BeanFactory.getInstance().AddMapping("ApiModuleModel", ApiModuleModel.class);
        BeanFactory.getInstance().AddMapping("ApiTerminologyModel", ApiTerminologyModel.class);
        BeanFactory.getInstance().AddMapping("ApiMyInfo", ApiMyInfo.class);
        BeanFactory.getInstance().AddMapping("ApiMySubordinate", ApiMySubordinate.class);
        BeanFactory.getInstance().AddMapping("ApiModuleSettingModel", ApiModuleSettingModel.class);
        // Aggregate, time-log and leave beans from the olms package. The plain, My and Sub
        // variants are separate keys, each bound to its own class.
        BeanFactory.getInstance().AddMapping("ApiAggregateData", ApiAggregateData.class);
        BeanFactory.getInstance().AddMapping("ApiMyAggregateData", ApiMyAggregateData.class);
        BeanFactory.getInstance().AddMapping("ApiSubAggregateData", ApiSubAggregateData.class);
        BeanFactory.getInstance().AddMapping("MyOverTime", MyOverTime.class);
        BeanFactory.getInstance().AddMapping("ApiMyTimeLog", ApiMyTimeLog.class);
        BeanFactory.getInstance().AddMapping("ApiSubTimeLog", ApiSubTimeLog.class);
        BeanFactory.getInstance().AddMapping("ApiTimeLog", ApiTimeLog.class);
        BeanFactory.getInstance().AddMapping("ApiLeaveType", ApiLeaveType.class);
        BeanFactory.getInstance().AddMapping("ApiMyLeave", ApiMyLeave.class);
        BeanFactory.getInstance().AddMapping("DateDetails", DateDetails.class);
        // Card beans from eip.beans.cards, followed by the magazine and policy file beans and pay
        // details.
        BeanFactory.getInstance().AddMapping("ApiPolling", ApiPolling.class);
        BeanFactory.getInstance().AddMapping("ApiEvent", ApiEvent.class);
        BeanFactory.getInstance().AddMapping("ApiThoughts", ApiThoughts.class);
        BeanFactory.getInstance().AddMapping("ApiAnnouncement", ApiAnnouncement.class);
        BeanFactory.getInstance().AddMapping("ApiBirthdayEmployee", ApiBirthdayEmployee.class);
        BeanFactory.getInstance().AddMapping("ApiNewJoineesEmployee", ApiNewJoineesEmployee.class);
        BeanFactory.getInstance().AddMapping("ApiPromotionEmployee", ApiPromotionEmployee.class);
        BeanFactory.getInstance().AddMapping("ApiServiceAnniversaryEmployee", ApiServiceAnniversaryEmployee.class);
        BeanFactory.getInstance().AddMapping("ApiWeddingAnniversaryEmployee", ApiWeddingAnniversaryEmployee.class);
        BeanFactory.getInstance().AddMapping("ApiMagazine", ApiMagazine.class);
        BeanFactory.getInstance().AddMapping("ApiPolicy", ApiPolicy.class);
        BeanFactory.getInstance().AddMapping("ApiPayDetails", ApiPayDetails.class);
        BeanFactory.getInstance().AddMapping("ApiMyHourlyOD", ApiMyHourlyOD.class);
        BeanFactory.getInstance().AddMapping("ApiMyDateWiseOD", ApiMyDateWiseOD.class);
        BeanFactory.getInstance().AddMapping("ApiMyPermission", ApiMyPermission.class);
        BeanFactory.getInstance().AddMapping("LeaveModel", LeaveModel.class);
        BeanFactory.getInstance().AddMapping("ODDateWiseModel", ODDateWiseModel.class);
        BeanFactory.getInstance().AddMapping("PODUPModel", PODUPModel.class);
        // Here the key differs from the class: AttachmentFile resolves to ApiLeaveAttachments and
        // the next key, Splits, resolves to ApiLeaveSplit.
        BeanFactory.getInstance().AddMapping("AttachmentFile", ApiLeaveAttachments.class);
        BeanFactory.getInstance().AddMapping("Splits", ApiLeaveSplit.class);
        // Attachment is the core.beans class, not one from the olms package.
        BeanFactory.getInstance().AddMapping("Attachment", Attachment.class);
        BeanFactory.getInstance().AddMapping("ApiSubLeave", ApiSubLeave.class);
        BeanFactory.getInstance().AddMapping("ApiSubHourlyOD", ApiSubHourlyOD.class);
        BeanFactory.getInstance().AddMapping("ApiSubDateWiseOD", ApiSubDateWiseOD.class);
        BeanFactory.getInstance().AddMapping("ApiSubPermission", ApiSubPermission.class);
        BeanFactory.getInstance().AddMapping("VirtualPunch", VirtualPunch.class);
        BeanFactory.getInstance().AddMapping("ApiEmployeeInfo", ApiEmployeeInfo.class);
        BeanFactory.getInstance().AddMapping("ApiLeave", ApiLeave.class);
        BeanFactory.getInstance().AddMapping("ApiPermission", ApiPermission.class);
        BeanFactory.getInstance().AddMapping("ApiHourlyOD", ApiHourlyOD.class);
        BeanFactory.getInstance().AddMapping("ApiTOSyncDelete", ApiTOSyncDelete.class);
        BeanFactory.getInstance().AddMapping("ApiWalletSyncDelete", ApiWalletSyncDelete.class);
        BeanFactory.getInstance().AddMapping("ApiTodayPresentAbsent", ApiTodayPresentAbsent.class);
        BeanFactory.getInstance().AddMapping("CompOffModel", CompOffModel.class);
        BeanFactory.getInstance().AddMapping("RegularizationModel", RegularizationModel.class);
        BeanFactory.getInstance().AddMapping("PollingModel", PollingModel.class);
        // Profile beans start here. The key AssociateMasterModel maps to ApiProfile, and the key
        // SettingItem, spelled without an s, maps to SettingsItem.
        BeanFactory.getInstance().AddMapping("AssociateMasterModel", ApiProfile.class);
        BeanFactory.getInstance().AddMapping("CompanyDetails", CompanyDetails.class);
        BeanFactory.getInstance().AddMapping("StatutoryDetails", StatutoryDetails.class);
        BeanFactory.getInstance().AddMapping("BankDetails", BankDetails.class);
        BeanFactory.getInstance().AddMapping("SettingItem", SettingsItem.class);
        BeanFactory.getInstance().AddMapping("SalaryElement", SalaryElement.class);
        BeanFactory.getInstance().AddMapping("SalaryDetails", SalaryDetails.class);
        BeanFactory.getInstance().AddMapping("AssetDetails", AssetDetails.class);
        BeanFactory.getInstance().AddMapping("AssetValidation", AssetValidation.class);
        BeanFactory.getInstance().AddMapping("AssetEntry", AssetEntry.class);
        BeanFactory.getInstance().AddMapping("Asset", Asset.class);
        BeanFactory.getInstance().AddMapping("AcademicQualification", AcademicQualification.class);
        BeanFactory.getInstance().AddMapping("PreviousEmployment", PreviousEmployment.class);
        BeanFactory.getInstance().AddMapping("PersonalDetails", PersonalDetails.class);
        BeanFactory.getInstance().AddMapping("FamilyMember", FamilyMember.class);
        BeanFactory.getInstance().AddMapping("OtherDetails", OtherDetails.class);
        BeanFactory.getInstance().AddMapping("Certification", Certification.class);
        BeanFactory.getInstance().AddMapping("KnownLanguage", KnownLanguage.class);
        BeanFactory.getInstance().AddMapping("JoiningDocument", JoiningDocument.class);
        BeanFactory.getInstance().AddMapping("EmployeeReview", EmployeeReview.class);
        BeanFactory.getInstance().AddMapping("EmployeeReviewItem", EmployeeReviewItem.class);
        BeanFactory.getInstance().AddMapping("NewFields", NewFields.class);
        BeanFactory.getInstance().AddMapping("Settings", Settings.class);
        BeanFactory.getInstance().AddMapping("AcademicQualificationModel", AcademicQualificationModel.class);
        BeanFactory.getInstance().AddMapping("PreviousEmploymentModel", PreviousEmploymentModel.class);
        BeanFactory.getInstance().AddMapping("FamilyMemberModel", FamilyMemberModel.class);
        BeanFactory.getInstance().AddMapping("EmployeeReviewModel", EmployeeReviewModel.class);
        BeanFactory.getInstance().AddMapping("DocumentModel", DocumentModel.class);
        BeanFactory.getInstance().AddMapping("Document", Document.class);
        BeanFactory.getInstance().AddMapping("NewFieldsModel", NewFieldsModel.class);
        // Address is registered under AddressModel, so the key carries a Model suffix that the
        // class name lacks.
        BeanFactory.getInstance().AddMapping("AddressModel", Address.class);
        BeanFactory.getInstance().AddMapping("VirtualPunchSettings", VirtualPunchSettings.class);
        BeanFactory.getInstance().AddMapping("ApiRegularization", ApiRegularization.class);
        BeanFactory.getInstance().AddMapping("ApiMyRegularization", ApiMyRegularization.class);
        BeanFactory.getInstance().AddMapping("ApiSubRegularization", ApiSubRegularization.class);
        // This key is also registered earlier in this method with the same class. A change to the
        // class for ApiSubAggregateData has to be made in both calls, or the two registrations
        // would disagree.
        BeanFactory.getInstance().AddMapping("ApiSubAggregateData", ApiSubAggregateData.class);
        // GeoFenceModel resolves to ApiGeofenceModel, with different capitalisation. The two
        // approval keys that follow resolve to classes ending in Model, while the keys do not.
        BeanFactory.getInstance().AddMapping("GeoFenceModel", ApiGeofenceModel.class);
        BeanFactory.getInstance().AddMapping("ApiTimeLogApproval", ApiTimeLogApprovalModel.class);
        BeanFactory.getInstance().AddMapping("ApiSubTimeLogGeoApproval", ApiSubTimeLogGeoApprovalModel.class);
        BeanFactory.getInstance().AddMapping("ApiAssociateProfile", ApiAssociateProfile.class);
        BeanFactory.getInstance().AddMapping("ApiProfileField", ApiProfileField.class);
        // ApiCardSettings and ApiCalendarSetting map to CardSettingModel and CalendarSettingModel,
        // so searching for a key by its class name will not find it.
        BeanFactory.getInstance().AddMapping("ApiCardSettings", CardSettingModel.class);
        BeanFactory.getInstance().AddMapping("ApiCalendarSetting", CalendarSettingModel.class);
        // Time-and-attendance beans, where most keys differ from their classes. For example,
        // AttendanceModel resolves to ApiMyTimeAttendanceData and ApiSubAttendanceModel to
        // ApiSubTimeAttendanceData.
        BeanFactory.getInstance().AddMapping("AttendanceModel", ApiMyTimeAttendanceData.class);
        BeanFactory.getInstance().AddMapping("TimeAttendance", TimeAttendance.class);
        BeanFactory.getInstance().AddMapping("ApiSubAttendanceModel", ApiSubTimeAttendanceData.class);
        BeanFactory.getInstance().AddMapping("ApiAssociateAttendanceModel", AssociateTimeAttendanceData.class);
        BeanFactory.getInstance().AddMapping("ApiAttendanceEventTypeModel", ApiAttendanceEventType.class);
        // EventOpeningBalance maps to AttendanceEventBalance and EventBalanceInfo to
        // ApiEventBalanceInfo, while ApiEventBalanceDetails keeps its class name.
        BeanFactory.getInstance().AddMapping("EventOpeningBalance", AttendanceEventBalance.class);
        BeanFactory.getInstance().AddMapping("EventBalanceInfo", ApiEventBalanceInfo.class);
        BeanFactory.getInstance().AddMapping("ApiEventBalanceDetails", ApiEventBalanceDetails.class);
        BeanFactory.getInstance().AddMapping("ApiEventEntryModel", ApiMyAttendanceEventEntry.class);
        BeanFactory.getInstance().AddMapping("ApiSubEventEntry", ApiSubAttendanceEventEntry.class);
        BeanFactory.getInstance().AddMapping("ApiApprovalEventEntry", ApiSubApprovalEventEntry.class);
        BeanFactory.getInstance().AddMapping("ApiEventDay", SubAttendanceEventDay.class);
        // InOutDataItem and BreakDataItem map to ApiInOutData and ApiBreakData. EventRuleError and
        // EventRuleResult map to ApiRuleErrors and ApiResult.
        BeanFactory.getInstance().AddMapping("InOutDataItem", ApiInOutData.class);
        BeanFactory.getInstance().AddMapping("BreakDataItem", ApiBreakData.class);
        BeanFactory.getInstance().AddMapping("EventEntryResult", ApiEventEntryResult.class);
        BeanFactory.getInstance().AddMapping("EventRuleError", ApiRuleErrors.class);
        BeanFactory.getInstance().AddMapping("EventRuleResult", ApiResult.class);
        // Field-punch and punch-report keys are interleaved. ApiFieldPunchModel maps to
        // AttendanceFieldPunch, and the My and Approval field-punch keys map to the My and Sub
        // approval classes.
        BeanFactory.getInstance().AddMapping("ApiFieldPunchModel", AttendanceFieldPunch.class);
        BeanFactory.getInstance().AddMapping("ApiPunchInOutReport", ApiAttendanceMyTimeLog.class);
        BeanFactory.getInstance().AddMapping("ApiSubInOutReport", ApiSubAttendanceMyTimeLog.class);
        BeanFactory.getInstance().AddMapping("ApiMyFieldPunchModel", ApiMyFieldPunchApproval.class);
        BeanFactory.getInstance().AddMapping("ApiApprovalFieldPunchModel", ApiSubFieldPunchApproval.class);
        // Regularization beans from timeattendance.beans.regularization. The select-list keys map
        // to the Select2Data classes, and AsPerRuleCorrectionType maps to
        // ApiDefaultCorrectionType.
        BeanFactory.getInstance().AddMapping("RegularizationApprovalEntryModel", ApiRegularizationApproval.class);
        BeanFactory.getInstance().AddMapping("ApiMyRegularizationEntryModel", ApiAttendanceMyRegularization.class);
        BeanFactory.getInstance().AddMapping("RegularizationEntryModel", ApiRegularizationEntry.class);
        BeanFactory.getInstance().AddMapping("RegularizationMethodSelect2Model", ApiRegularizeMethodSelect2Data.class);
        BeanFactory.getInstance().AddMapping("ShiftSelect2Model", ApiShiftSelect2Data.class);
        BeanFactory.getInstance().AddMapping("AsPerRuleCorrectionType", ApiDefaultCorrectionType.class);
        // Excess-time beans: the approval and my-entry models, then block, request and conversion
        // items mapped to ApiBlocks, ApiExcessTime and ApiConversion.
        BeanFactory.getInstance().AddMapping("ApiExcessTimeApprovalModel", ApiExcessTimeApproval.class);
        BeanFactory.getInstance().AddMapping("ApiMyExcessTimeEntryModel", ApiAttendanceMyExcessTime.class);
        BeanFactory.getInstance().AddMapping("ExcessTimeBlockItem", ApiBlocks.class);
        BeanFactory.getInstance().AddMapping("ExcessTimeRequestItem", ApiExcessTime.class);
        BeanFactory.getInstance().AddMapping("ExcessTimeConversionItem", ApiConversion.class);
        BeanFactory.getInstance().AddMapping("ApiRegularizeValidationGrouping", ApiValidationGrouping.class);
        BeanFactory.getInstance().AddMapping("ApiCalendarEventItem", ApiCalendarSettings.class);
        // The generic key EventType points at the team-entry class
        // ApiAttendanceTeamEntryEventType, not at ApiAttendanceEventType, which was registered
        // earlier under ApiAttendanceEventTypeModel.
        BeanFactory.getInstance().AddMapping("EventType", ApiAttendanceTeamEntryEventType.class);
        // Last core mapping. Everything added to BeanFactory after this line comes from the
        // dynamic modules in the loop below.
        BeanFactory.getInstance().AddMapping("EmployeeModel", EmployeeModel.class);
        // Asks DynamicModuleFactory for the installed modules, using the application context
        // rather than this object. An empty result skips the loop. A null result would throw
        // NullPointerException here, because the enhanced for loop dereferences it.
        for (AbstractDynamicModuleManager moduleManager : DynamicModuleFactory.getInstance().getInstalledModules(getApplicationContext())) {

            // Each module adds its own key-to-class pairs to the same BeanFactory singleton, after
            // all the core mappings above.
            moduleManager.registerBeanFactory();

            // The module is handed to ChatBotFactory only after its beans are registered, so
            // anything ChatBotFactory does with the module at this point can already find them.
            ChatBotFactory.register(moduleManager);
        }


    }

    /**
     * Does not call super.connectService, so these steps fully replace the base version of this
     * hook.
     */
    @Override
    protected void connectService() {
        // Case-insensitive compare against the static SERVICE_PACKAGE. A package differing only in
        // case, such as a.B against a.b, leaves the static as it is. If SERVICE_PACKAGE is null,
        // equalsIgnoreCase returns false and this app's package is stored.
        if (!getPackageName().equalsIgnoreCase(WalletHRServiceClient.SERVICE_PACKAGE)) {
            // The static is updated before getInstance is called, so anything that reads
            // SERVICE_PACKAGE while the client is created sees this app's package.
            WalletHRServiceClient.SERVICE_PACKAGE = getPackageName();
        }

        // The client is stored in walletHRServiceClient, a field this class assigns but does not
        // declare, so it belongs to BaseApplication.
        walletHRServiceClient = WalletHRServiceClient.getInstance(this);
        // Replaces the process-wide LoginService instance with one built on this application. Code
        // that calls LoginService after this point gets CoreAppLoginService.
        LoginService.setInstance(new CoreAppLoginService(this));
    }

    /**
     * Asks Google Play services to update the platform security provider if needed. Completion or
     * failure arrives later through the listener, not as a return value.
     */
    private void upgradeSecurityProvider() {
        try {
            // Inside the anonymous listener, this refers to the listener, which is why the failure
            // callback below passes CoreAppApplication.this as the context.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {

                    // Success is only logged, at error level through CrystalLog; nothing else in
                    // the app is told that the update finished.
                    CrystalLog.e("CoreAppApplication", "New security provider installed.");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {

                    // Posts a Google Play services notification for the failure's error code, so
                    // the user is told about the problem outside any screen of the app.
                    GooglePlayServicesUtil.showErrorNotification(errorCode, CoreAppApplication.this);
                    // After the notification, the failure is also logged. Startup has already
                    // continued past upgradeSecurityProvider by the time this callback runs.
                    CrystalLog.e("CoreAppApplication", "New security provider install failed.");
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach this catch. They are logged
            // and swallowed, so onCreate still goes on to initialize Firebase and register every
            // mapping.
            CrystalLog.e("CoreAppApplication", "Unknown issue trying to install a new security provider", e);

        }
    }




}
