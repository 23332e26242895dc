package de.garvovio.validation;

import java.util.regex.Pattern;

public enum RegularExpressions {
	UPPER_CASE_CHARACHTERS_AND_DIGITS("[A-Z0-9]*"),
	ALPHANUMERIC("[A-Za-z0-9]*"),

	JAVA_PACKAGE("[[A-Za-z]{1}[.^;]*\\.]*[A-Za-z]{1}[.^;]*"),

	/**
	 * Only uppercase letters are allowed here. The GUI variants below add lowercase and accented
	 * letters.
	 */
	CFONB_FILE(
		"[A-Z0-9\\]\\[ \\.\\-/\\*()]*"),

	CFONB_GUI("[A-Za-z0-9Áá" +
		"ÀàÂâÄäÆæ" +
		"Çç" +
		"ÉéÈèÊêËë" +
		"ÍíÌìÎîÏï" +
		"ÓóÒòÔôÖöŒœ" +
		"ÚúÙùÛûÜü" +
		"Ÿÿ" +
		"\\]\\[ \\.\\-/\\*()]*"),

	/**
	 * Identical to CFONB_GUI except that '$' and '+' are also allowed.
	 */
	CFONB_GUI_WITH_PLACEHOLDER("[A-Za-z0-9Áá" +
		"ÀàÂâÄäÆæ" +
		"Çç" +
		"ÉéÈèÊêËë" +
		"ÍíÌìÎîÏï" +
		"ÓóÒòÔôÖöŒœ" +
		"ÚúÙùÛûÜü" +
		"Ÿÿ" +
		"\\]\\[ \\.\\-/\\*()$+]*"),

	DTAUS("[A-Z0-9ÄÖÜüß \\.,&\\-/\\+\\*$%]*"),
	DTAUS_GUI("[A-Za-z0-9ÄäÖößÜüß \\.,&\\-/\\+\\*$%]*"),
	DTAUS_GUI_WITH_PLACEHOLDER("[A-Za-z0-9ÄäÖößÜüß \\.,&\\-/\\+\\*$%)(]*"),
	DTAZV_GUI("[A-Za-z0-9ÄäÖößÜüß \\.,\\-/\\+]*"),

	SEPA("[A-Za-z0-9 \\.,\\-/\\+)(?:']*"),

	SEPA_GUI("[A-Za-z0-9ß" +
		"ÁáÀàÂâÄäÆæÇçÉéÈèÊêËëÍíÌìÎîÏïÓóÒòÔôÖöŒœÚúÙùÛûÜüŸÿ" +
		"øæØå" + // various combinations of capital and small letters for o, ae, O and a with a ring above
		"_ \\.,\\-/\\+)(?&*$%:']*"),

	/**
	 * Identical to SEPA_GUI except that a second '$' is listed, which does not change the set of
	 * allowed characters.
	 */
	SEPA_GUI_WITH_PLACEHOLDER("[A-Za-z0-9ß" +
		"ÁáÀàÂâÄäÆæÇçÉéÈèÊêËëÍíÌìÎîÏïÓóÒòÔôÖöŒœÚúÙùÛûÜüŸÿ" +
		"øæØå" + // various combinations of capital and small letters for o, ae, O and a with a ring above
		"_ \\.,\\-/\\+)(?&*$%:'$]*"),

	/**
	 * The DE, AT, CH and BE branches have fixed layouts. The negative lookaheads keep those four
	 * country prefixes out of the generic branch, which allows 4 to 31 free characters.
	 */
	SEPA_CREDITOR_ID("DE\\d{2}[A-Za-z0-9]{3}0\\d{10}|AT\\d{2}[A-Za-z0-9]{3}0\\d{10}|CH\\d{2}[A-Za-z0-9]{3}\\d{11}|BE\\d{2}[A-Za-z0-9]{3}\\d{10}|BE\\d{2}[A-Za-z0-9]{3}\\d{3}D\\d{9}|(?!DE)(?!AT)(?!CH)(?!BE)([A-Z]{2})[0-9]{2}([A-Za-z0-9]|[\\+|\\?|/|\\-|:|\\(|\\)|\\.|,|']){4,31}"),

	/**
	 * 18 alphanumerics followed by 2 digits, for 20 characters in total.
	 */
	SEPA_LEI("[A-Z0-9]{18,18}[0-9]{2,2}"),

	SEPA_RESTRICTED_IDENTIFICATION_1("([A-Za-z0-9]|[\\+|\\?|/|\\-|:|\\(|\\)|\\.|,|'| ]){1,35}"),
	@Deprecated
	SEPA_RESTRICTED_IDENTIFICATION_2("([A-Za-z0-9]|[\\+|\\?|/|\\-|:|\\(|\\)|\\.|,|'| ]){1,35}"),
	SEPA_RESTRICTED_IDENTIFICATION_1_WITHOUT_SPACE("([A-Za-z0-9]|[\\+|\\?|/|\\-|:|\\(|\\)|\\.|,|']){1,35}"),

	SWIFT("[A-Za-z0-9 \\.,\\-/\\+)(?:']*"),

	DIGITS("[0-9]*"),
	NUMERIC("[0-9\\.,-]*"),
	POSITIVE_NUMERIC("[0-9\\.,]*"),
	DATE("[0-9\\.,/]*"),
	EMAIL("[A-Za-z0-9._%+-]+@(?:[A-Za-z0-9-]+\\.)+[A-Za-z]+"),

	EUR("EUR"),

	PHONE("^[0-9,+,(), ,#,'\\-',*,/,]{1,}(,[0-9,-, ,]+){0,}$"),

	ALPHA("([A-Za-z])*"),

	ALL(".*"),
	/**
	 * (?s) lets '.' match line breaks. ALL stops at the first CR or LF, so multi-line input fails
	 * ALL but passes this pattern.
	 */
	ALL_CR_LF("(?s).*"),

	/**
	 * Gives 8 characters, or 11 with the optional three-character branch code. The eighth
	 * character excludes 'O'.
	 */
	BIC("[A-Z]{6,6}[A-Z2-9][A-NP-Z0-9]([A-Z0-9]{3,3}){0,1}"),
	COUNTRY_CODE("[A-Z]{2,2}"),
	CREDITOR_REFERENCE_ISO11649("RF\\d{2}\\p{Alnum}{0,21}"),

	/**
	 * The system property is read only once, when the enum is initialised. It must be set before
	 * this class is first loaded. Otherwise the default of eight digits with a leading 1 to 8
	 * applies.
	 */
	GERMAN_BANK_CODE(System.getProperty("de.garvovio.validation.RegularExpressions.GERMAN_BANK_CODE", "[1-8]{1}[0-9]{7}")),

	FRENCH_BANK_CODE("[0-9]{5}"),

	/**
	 * One alternative per country prefix, each with a fixed body length. Input must be
	 * uppercase-prefixed and contain no spaces, because matches() covers the whole string.
	 */
	IBAN("AD\\d{2}\\d{4}\\d{4}\\p{Alnum}{12}|AE\\d{2}\\d{3}\\d{16}|AL\\d{2}\\d{8}\\p{Alnum}{16}|AT\\d{2}\\d{5}\\d{11}|AZ\\d{2}[A-Z]{4}\\p{Alnum}{20}|BA\\d{2}\\d{3}\\d{3}\\d{8}\\d{2}|BE\\d{2}\\d{3}\\d{7}\\d{2}|BG\\d{2}[A-Z]{4}\\d{4}\\d{2}\\p{Alnum}{8}|BH\\d{2}[A-Z]{4}\\p{Alnum}{14}|BI\\d{2}\\d{5}\\d{5}\\d{11}\\d{2}|BR\\d{2}\\d{8}\\d{5}\\d{10}[A-Z]{1}\\p{Alnum}{1}|BY\\d{2}\\p{Alnum}{4}\\d{4}\\p{Alnum}{16}|CH\\d{2}\\d{5}\\p{Alnum}{12}|CR\\d{2}\\d{4}\\d{14}|CY\\d{2}\\d{3}\\d{5}\\p{Alnum}{16}|CZ\\d{2}\\d{4}\\d{6}\\d{10}|DE\\d{2}\\d{8}\\d{10}|DJ\\d{2}\\d{5}\\d{5}\\d{11}\\d{2}|DK\\d{2}\\d{4}\\d{9}\\d{1}|DO\\d{2}\\p{Alnum}{4}\\d{20}|EE\\d{2}\\d{2}\\d{2}\\d{11}\\d{1}|EG\\d{2}\\d{4}\\d{4}\\d{17}|ES\\d{2}\\d{4}\\d{4}\\d{1}\\d{1}\\d{10}|FI\\d{2}\\d{3}\\d{11}|FK\\d{2}[A-Z]{2}\\d{12}|FO\\d{2}\\d{4}\\d{9}\\d{1}|FR\\d{2}\\d{5}\\d{5}\\p{Alnum}{11}\\d{2}|GB\\d{2}[A-Z]{4}\\d{6}\\d{8}|GE\\d{2}[A-Z]{2}\\d{16}|GI\\d{2}[A-Z]{4}\\p{Alnum}{15}|GL\\d{2}\\d{4}\\d{9}\\d{1}|GR\\d{2}\\d{3}\\d{4}\\p{Alnum}{16}|GT\\d{2}\\p{Alnum}{4}\\p{Alnum}{20}|HR\\d{2}\\d{7}\\d{10}|HU\\d{2}\\d{3}\\d{4}\\d{1}\\d{15}\\d{1}|IE\\d{2}[A-Z]{4}\\d{6}\\d{8}|IL\\d{2}\\d{3}\\d{3}\\d{13}|IQ\\d{2}[A-Z]{4}\\d{3}\\d{12}|IS\\d{2}\\d{4}\\d{2}\\d{6}\\d{10}|IT\\d{2}[A-Z]{1}\\d{5}\\d{5}\\p{Alnum}{12}|JO\\d{2}[A-Z]{4}\\d{4}\\p{Alnum}{18}|KW\\d{2}[A-Z]{4}\\p{Alnum}{22}|KZ\\d{2}\\d{3}\\p{Alnum}{13}|LB\\d{2}\\d{4}\\p{Alnum}{20}|LC\\d{2}[A-Z]{4}\\p{Alnum}{24}|LI\\d{2}\\d{5}\\p{Alnum}{12}|LT\\d{2}\\d{5}\\d{11}|LU\\d{2}\\d{3}\\p{Alnum}{13}|LV\\d{2}[A-Z]{4}\\p{Alnum}{13}|LY\\d{2}\\d{3}\\d{3}\\d{15}|MC\\d{2}\\d{5}\\d{5}\\p{Alnum}{11}\\d{2}|MD\\d{2}\\p{Alnum}{2}\\p{Alnum}{18}|ME\\d{2}\\d{3}\\d{13}\\d{2}|MK\\d{2}\\d{3}\\p{Alnum}{10}\\d{2}|MN\\d{2}\\d{4}\\d{12}|MR\\d{2}\\d{5}\\d{5}\\d{11}\\d{2}|MT\\d{2}[A-Z]{4}\\d{5}\\p{Alnum}{18}|MU\\d{2}[A-Z]{4}\\d{2}\\d{2}\\d{12}\\d{3}[A-Z]{3}|NI\\d{2}[A-Z]{4}\\d{20}|NL\\d{2}[A-Z]{4}\\d{10}|NO\\d{2}\\d{4}\\d{6}\\d{1}|OM\\d{2}\\d{3}\\p{Alnum}{16}|PK\\d{2}[A-Z]{4}\\p{Alnum}{16}|PL\\d{2}\\d{8}\\d{16}|PS\\d{2}[A-Z]{4}\\p{Alnum}{21}|PT\\d{2}\\d{4}\\d{4}\\d{11}\\d{2}|QA\\d{2}[A-Z]{4}\\p{Alnum}{21}|RO\\d{2}[A-Z]{4}\\p{Alnum}{16}|RS\\d{2}\\d{3}\\d{13}\\d{2}|RU\\d{2}\\d{9}\\d{5}\\p{Alnum}{15}|SA\\d{2}\\d{2}\\p{Alnum}{18}|SC\\d{2}[A-Z]{4}\\d{2}\\d{2}\\d{16}[A-Z]{3}|SD\\d{2}\\d{2}\\d{12}|SE\\d{2}\\d{3}\\d{16}\\d{1}|SI\\d{2}\\d{5}\\d{8}\\d{2}|SK\\d{2}\\d{4}\\d{6}\\d{10}|SM\\d{2}[A-Z]{1}\\d{5}\\d{5}\\p{Alnum}{12}|SO\\d{2}\\d{4}\\d{3}\\d{12}|ST\\d{2}\\d{4}\\d{4}\\d{11}\\d{2}|SV\\d{2}[A-Z]{4}\\d{20}|TL\\d{2}\\d{3}\\d{14}\\d{2}|TN\\d{2}\\d{2}\\d{3}\\d{13}\\d{2}|TR\\d{2}\\d{5}\\d{1}\\p{Alnum}{16}|UA\\d{2}\\d{6}\\p{Alnum}{19}|VA\\d{2}\\d{3}\\d{15}|VG\\d{2}[A-Z]{4}\\d{16}|XK\\d{2}\\d{4}\\d{10}\\d{2}|YE\\d{2}[A-Z]{4}\\d{4}\\p{Alnum}{18}|BF\\d{2}\\p{Alnum}{2}\\d{3}\\d{19}|CI\\d{2}\\p{Alnum}{2}\\d{3}\\d{19}|CM\\d{2}\\d{10}\\d{13}|DZ\\d{2}\\p{Alnum}{2}\\d{3}\\d{17}|MG\\d{2}\\d{10}\\d{13}|SN\\d{2}\\p{Alnum}{2}\\d{3}\\d{19}"),

	GERMAN_ACCOUNT_NUMBER("[0-9]{1,10}"),

	/**
	 * Cron-style fields: '*', single values, lists and ranges.
	 */
	YEAR("(\\*)|" + getRegExp(1970, 2099)),
	/**
	 * These fields also accept a lone '*' as well as the generated lists and ranges.
	 */
	MONTH("(\\*)|" + getRegExp(1, 12)),
	HOUR("(\\*)|" + getRegExp(0, 23)),
	MINUTE("(\\*)|" + getRegExp(0, 59)),
	/**
	 * Day of month additionally accepts '?', as cron syntax allows.
	 */
	DAY_OF_MONTH("(\\*)|(\\?)|" + getRegExp(1, 31)),

	HEX_CHAR("[A-F0-9]"),
	HEX_STRING("[a-fA-F0-9]*"),

	HOST_ID("[A-Za-z0-9\\-]*"),

	UNCHECKED(""),

	EBICS_V24_PARTNER_ID("[a-zA-Z0-9,=]{1,35}"),
	EBICS_V24_HOST_ID("\\S{1,35}"),
	EBICS_V24_USER_ID("[a-zA-Z0-9,=]{1,35}"),

	/**
	 * Text in which every "$(" must be closed by ")" with no other "$(" before that close. For
	 * example, "a$(x)b" matches and "$(a$(b))" does not. (?s) lets the text span line breaks.
	 */
	SUBSITUTION_PATTERN("(?s)(((?!\\$\\().)|(\\$\\(((?!\\$\\().)*\\)))*"),

	ORDER_NUMBER("[A-Z][A-Z0-9]{3}"),
	ORDER_TYPE("[A-Z0-9]{3}"),

	FRENCH_FILE_TYPE("[a-z0-9]+(\\.[a-z0-9]+)*"),
	
	AUSTRIA_BANK_CODE("[0-9]{5}"),
	AUSTRIA_ACCOUNT_NUMBER("[0-9]{1,11}"),
	
	CZ_BANK_CODE("[0-9]{4}"),
	CZ_ACCOUNT_NUMBER("[0-9]{1,16}"),
	SK_BANK_CODE("[0-9]{4}"),
	SK_ACCOUNT_NUMBER("[0-9]{1,16}"),
	HUNGARY_BANK_CODE("[0-9]{1,8}"), //bank code
	HUNGARY_ACCOUNT_NUMBER("[0-9]{1,16}"), //bank sub code + bank account + check digit
	BA_BANK_CODE("[0-9]{6}"),
	BA_ACCOUNT_NUMBER("[0-9]{1,10}"),
	ME_BANK_CODE("[0-9]{3}"), //bank sub code
	ME_ACCOUNT_NUMBER("[0-9]{1,15}"), //bank account
	RS_BANK_CODE("[0-9]{3}"), //bank code
	RS_ACCOUNT_NUMBER("[0-9]{1,15}"), //bank account
	PL_BANK_CODE("[0-9]{1,8}"), // number of the clearing center
	PL_ACCOUNT_NUMBER("[0-9]{1,16}"), // own number



	/**
	 *  Proprietary bank transaction code (<Prtry>) of camt.053 statements.
	 */
	CAMT53_BKTXCD("([0-9]{3}|[A-Z0-9]{4}\\+[0-9]{3}[\\+.{0,10}[[\\+]{1}.{0,15}]{0,1}]{0,1})"),

	/**
	 * Any bank code of 1 to 35 alphanumeric characters.
	 */
	ANY_BANK_CODE("[a-zA-Z0-9]{1,35}"),

	AUBSB_BANK_CODE("[0-9]{6,6}"), // AU BSB or Australian National Branch Number
	ATBLZ_BANK_CODE("[0-9]{5,5}"), // AT BLZ
	CACPA_BANK_CODE("[0-9]{9,9}"), // CA Canadian CPA Code (=Transit + Institution Number)
	CHBCC_BANK_CODE("[0-9]{3,5}"), // CH BC bank clearing code or BC Bank Code.
	CHSIC_BANK_CODE("[0-9]{6,6}"), // CH SIC Swiss Interbank Clearing
	CNAPS_BANK_CODE("[0-9]{12,12}"), //CN Chinas national code for check clearing
	CNCIP_BANK_CODE("[a-zA-Z0-9]{11}"), //CN Chinese bank code
	ESNCC_BANK_CODE("[0-9]{8,9}"),  // ES National Clearing Code
	GBDSC_BANK_CODE("[0-9]{6,6}"), // GB Domestic sort Code
	GRBIC_BANK_CODE("[0-9]{7,7}"), // GR Bank identification code (GreBIC)
	HKNCC_BANK_CODE("[0-9]{3,3}"), // HK National Clearing Code (Bank code)
	IENCC_BANK_CODE("[0-9]{6,6}"), // IE National Clearing Code
	INFSC_BANK_CODE("[a-zA-Z0-9]{11,11}"), // IN IFSC - Indian Financial System code
	ITNCC_BANK_CODE("[0-9]{10,10}"), // IT national clearing code
	JPZGN_BANK_CODE("[0-9]{7,7}"), // JP Bank Code, 4 digits, Branch Code 3 digits.
	KRBOK_BANK_CODE("[0-9]{4,4}"), // KR BOK Bank Code (Korean Clearing Code)
	MZBMO_BANK_CODE("[a-zA-Z0-9]{1,15}"), // BMO bank-identifier-code
	NZNCC_BANK_CODE("[0-9]{6,6}"), // NZ National Clearing Code
	NZRSA_BANK_CODE("[0-9A-Z]{8,15}"), // NZ RSA BIC Code
	PLKNR_BANK_CODE("[0-9]{8,8}"), // PL KNR Poland
	PTNCC_BANK_CODE("[0-9]{8,8}"), // PT Portugal Bank Code
	RUCBC_BANK_CODE("[0-9]{9,9}"), // RU BIC Code
	SESBA_BANK_CODE("[0-9]{4,4}"),  // SE Swedish Bankas
	SGIBG_BANK_CODE("[0-9]{3,4}|[0-9]{7,7}"),  // SG Bank Code
	THCBC_BANK_CODE("[0-9]{3,3}"), // TH Thailan CBC bank code
	TWNCC_BANK_CODE("[0-9]{7,7}"), // TW Taiwan national clearing code
	USABA_BANK_CODE("[0-9]{9,9}"), // US ABA Code (ABA Routing Transit Code)
	USPID_BANK_CODE("[0-9]{4,4}"), // US USPID (OpenPay Participant ID)
	ZANCC_BANK_CODE("[0-9]{6,6}"), // ZA National Clearing Code

	SWISS_REFERENCE_NUMBER("[0-9]{27}"),
	/**
	 * Either "01" followed by 6 digits, or "03" followed by 7 digits.
	 */
	SWISS_ESR_NUMBER("01[0-9]{6}|03[0-9]{7}"),
	SWISS_POST_ACCOUNT_NUMBER("[0-9]{9}"),
	/**
	 * Five digits, and the first must not be zero.
	 */
	SWISS_IID("[1-9]{1}[0-9]{4}"),

	// values a spreadsheet application could take for a formula
	INJECTION_CSV("^[\r\t@+=-].*"),
	
	/**
	 * Accepts "12", "+3.14", "-7," and ".5", with '.' or ',' as the decimal mark. A lone sign or
	 * an empty string does not match.
	 */
	NUMBER_OR_DECIMALS("[+-]?([0-9]+[\\.,]?[0-9]*|\\.[0-9]+)"),
	
	/** All chars that should not be used in a filename. */
	INVALID_FILE_NAME_CHARS(".*[\\/:*?\"<>|].*"),

	/**
	 * Service name with optional scope and option, message name with optional variant,
	 * version and format, and an optional container.
	 */
	BTF_SERVICE_PATTERN("" +
		"(?<serviceName>\\p{Alnum}{3})" +
		"(:(?<scope>\\p{Alnum}{2,3})?(:(?<option>\\p{Alnum}{3,10}))?)?" +
		"_" +
		"(?<msgName>[\\p{Alnum}.]{1,10})" +
		"(:(?<variant>\\d{3})?(:(?<version>\\d{2})?(:(?<format>\\p{Alnum}{1,4}))?)?)?" +
		"(_(?<container>\\p{Alpha}{3}))?"),
	
	;
	
	private final String regexp;
	private Pattern pattern;

	/**
	 * Builds one alternative per value from min to max, then allows further values joined by ','
	 * or '-' for lists and ranges. For example, getRegExp(0, 2) gives
	 * "((0)|(1)|(2))((,|-)((0)|(1)|(2)))*".
	 */
	private static String getRegExp(final int min, final int max) {
		final StringBuilder builder = new StringBuilder();
		for(int i = min; i <= max; i++) {
			builder.append("(");
			builder.append(i);
			builder.append(")");
			if(i < max) {
				builder.append("|");
			}
		}
		return "(" + builder + ")((,|-)(" + builder + "))*";
	}

	private RegularExpressions(final String regexp) {
		this.regexp = regexp;
	}

	@Deprecated
	public String getRegExp() {
		return this.regexp;
	}

	/**
	 * The whole input must match, so the patterns need no anchors of their own. A null input is
	 * checked as the empty string, so it passes every pattern ending in '*' and fails those that
	 * need at least one character.
	 */
	public boolean matches(String input) {
		if(input == null) {
			input = "";
		}
		return getPattern().matcher(input).matches();
	}

	/**
	 * The pattern is compiled on first use and then reused. The field is not synchronized, so two
	 * threads may each compile it once.
	 */
	public Pattern getPattern() {
		if(this.pattern == null) {
			this.pattern = Pattern.compile(this.regexp);
		}
		return this.pattern;
	}
}
