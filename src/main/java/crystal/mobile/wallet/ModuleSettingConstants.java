/*
 * Holds the string keys that name module settings. They are grouped in the nested Settings class,
 * so callers write ModuleSettingConstants.Settings.X instead of repeating the literals.
 */
package crystal.mobile.wallet;

public class ModuleSettingConstants {
    public static class Settings {
        public static final String Mobile_FieldPunch_InternetRequired = "Mobile_FieldPunch_InternetRequired";
        public static final String Mobile_FieldPunch_LocationMandatory = "Mobile_FieldPunch_LocationMandatory";
        public static final String Mobile_FieldPunch_RemarksMandatory = "Mobile_FieldPunch_RemarksMandatory";
        public static final String Mobile_FieldPunch_AskRemarks = "Mobile_FieldPunch_AskRemarks";
        /**
         * The stored value, not the field name, is the key: it ends in GeoLocation, without
         * Address.
         */
        public static final String Mobile_FieldPunch_Core_GeoLocationAddress = "Mobile_FieldPunch_Core_GeoLocation";
        public static final String Mobile_FieldPunch_TimeTolerance = "Mobile_FieldPunch_TimeTolerance";
        public static final String Mobile_FieldPunch_AccuracyTolerance = "Mobile_FieldPunch_AccuracyTolerance";
        public static final String Mobile_FieldPunch_Restrict_PunchLocation = "Mobile_FieldPunch_Restrict_PunchLocation";
        public static final String Mobile_FieldPunch_UseLastKnownPosition = "Mobile_FieldPunch_UseLastKnownPosition";
        public static final String Mobile_FieldPunch_ValidateIMEI = "Mobile_FieldPunch_ValidateIMEI";
        /**
         * Callers refer to the field as spelled here, while the key string it holds spells
         * VirtualPunch.
         */
        public static final String Mobile_FieldPunch_OLMS_VirutalPunchTimingSettings = "Mobile_FieldPunch_OLMS_VirtualPunchTimingSettings";
        /**
         * The key string starts with Mobile_FiledPunch, unlike the FieldPunch prefix of the other
         * keys. Lookups must go through this constant rather than a rebuilt string.
         */
        public static final String Mobile_FieldPunhc_OLMS_GeoPunchApprovalRequired = "Mobile_FiledPunch_OLMS_GeoPunchApprovalRequired";
        public static final String AttendanceBeginDate = "AttendanceBeginDate";
    }
}
