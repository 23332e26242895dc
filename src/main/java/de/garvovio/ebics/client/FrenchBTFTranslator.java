/*
 * Keeps two independent two-way lookups between file format codes and restricted service
 * descriptions, one for fetching and one for sending. The constructor fills both from a built-in
 * table by passing string tuples through mkService and the private add helpers. The public add and
 * remove methods keep each forward map and its reverse map as exact inverses, and the convert
 * methods read one side or the other. Because the send and fetch lookups are separate, one format
 * code can map to a different service in each direction, as with the sepamail entries at the end
 * of the table.
 */
package de.garvovio.ebics.client;

import de.garvovio.ebics.schema.h003.FileFormat;
import de.garvovio.ebics.schema.h005.MessageType;
import de.garvovio.ebics.schema.h005.NumStringType;
import de.garvovio.ebics.schema.h005.RestrictedServiceType;
import de.garvovio.ebics.schema.h005.ScopeStringType;
import de.garvovio.ebics.schema.h005.ServiceNameStringType;
import de.garvovio.ebics.schema.h005.ServiceOptionStringType;

import java.util.HashMap;
import java.util.Map;

public class FrenchBTFTranslator {
	/**
	 * Send direction, format to service; sendBtf2Ff holds the same pairs reversed. Only addSend
	 * and removeSend change either map, so each format and each service appears in at most one
	 * pair.
	 */
	private final Map<FileFormat, RestrictedServiceType> sendFf2Btf = new HashMap<FileFormat, RestrictedServiceType>();
	private final Map<RestrictedServiceType, FileFormat> sendBtf2Ff = new HashMap<RestrictedServiceType, FileFormat>();
	/**
	 * Fetch counterpart of the send maps, kept inverse by addFetch and removeFetch.
	 */
	private final Map<FileFormat, RestrictedServiceType> fetchFf2Btf = new HashMap<FileFormat, RestrictedServiceType>();
	private final Map<RestrictedServiceType, FileFormat> fetchBtf2Ff = new HashMap<RestrictedServiceType, FileFormat>();

	/**
	 * Each call below takes format code, message name, service name, scope, service option,
	 * version, variant and message format, with null leaving that part unset; the sct entry, for
	 * example, yields message pain.001 in format XML for service SCT with no scope. Several
	 * entries share message and service and differ only in another part, such as BOOK and PNDG on
	 * the two RSD lines. If two services for different formats were equal, the reverse-map check
	 * would throw from this constructor.
	 */
	public FrenchBTFTranslator(){
		this.addSend("pain.xxx.240.oth.cba", "frfc240", "CBA", "FR", null, null, null, null);
		this.addSend("pain.xxx.240.oth.cbm", "frfc240", "CBT", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.stm.xbs", "cfonb240", "CCP", "FR", null, null, null, null);
		this.addFetch("camt.xxx.frfc240.fcb", "frfc240", "FCB", "FR", null, null, null, null);
		this.addFetch("camt.xxx.frfcv240.fcb.fcb", "frfcv240", "FCB", "FR", null, null, null, null);
		this.addFetch("camt.xxx.240.dri.icb", "240", "RCA", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.dri.rcb", "cfonb240", "REP", "FR", "RCBT", null, null, null);
		this.addFetch("camt.xxx.vcom080.dri", "vcom080", "REP", "BIL", "XXXRFAE", null, null, null);
		this.addFetch("camt.xxx.vcom160.dri", "vcom160", "REP", "BIL", "XXXRECH", null, null, null);
		this.addFetch("camt.xxx.240.dri.acb", "240", "REP", "BIL", "RCBA", null, null, null);
		this.addSend("pain.xxx.chtlm320.ech", "chtlm320", "CHQ", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb320.tch", "cfonb320", "CHQ", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb240.ech", "cfonb240", "ECH", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb160.scl", "cfonb160", "ECH", "FR", null, null, null, null);
		this.addSend("pain.xxx.lchq240.lch", "lchq240", "LCH", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.br15120.ach", "br15120", "ACH", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.br16120.ach", "br16120", "ACH", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.cfonb120.ach", "cfonb120", "ACH", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.ach", "cfonb240", "ACH", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb560.ech", "cfonb560", "ACH", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb120.ech", "cfonb120", "ECH", "FR", null, null, null, null);
		this.addFetch("camt.xxx.bri9240.rch", "bri9240", "RCH", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.rch", "cfonb240", "RCH", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb587.rch", "cfonb587", "RCH", "BIL", null, null, null, null);
		this.addSend("pain.xxx.cfonb160.dvd", "cfonb160", "DVD", "FR", null, null, null, null);
		// This line and the next two set version 01, variant 001 and format XML on the message;
		// they repeat message and service and differ by the options none, MCT and SDD.
		this.addFetch("acmt.02z.001.01.asw", "acmt.02z", "ASW", "FR", null, "01", "001", "XML");
		this.addFetch("acmt.02z.001.01.asw.mct", "acmt.02z", "ASW", "FR", "MCT", "01", "001", "XML");
		this.addFetch("acmt.02z.001.01.asw.sdd", "acmt.02z", "ASW", "FR", "SDD", "01", "001", "XML");
		this.addFetch("acmt.022.001.02.cai", "acmt.022", "CAI", null, null, "02", "001", "XML");
		this.addFetch("acmt.022.001.02.cai.cda", "acmt.022", "CAI", null, "SDD", "02", "001", "XML");
		this.addFetch("acmt.022.001.02.cai.cdv", "acmt.022", "CAI", null, "SCT", "02", "001", "XML");
		this.addFetch("camt.xxx.br23240.cai", "br23240", "CAI", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.br83240.cai", "br83240", "CAI", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.cai.cor", "cfonb240", "CAI", "FR", "SCT", null, null, null);
		this.addFetch("camt.xxx.cfonb240.cai.dct", "cfonb240", "CAI", "FR", "SDD", null, null, null);
		this.addFetch("camt.xxx.cfonb240.cai.ipd", "cfonb240", "CAI", null, "SDD", null, null, null);
		this.addSend("pain.xxx.cfonb400.vct.omi", "cfonb400", "VCT", "FR", null, null, null, null);
		this.addSend("pain.xxx.payext912.vct", "payext912", "VCT", "FR", null, null, null, null);
		this.addSend("pain.xxx.payext96a.vct", "payext96a", "VCT", "FR", null, null, null, null);
		this.addSend("pain.xxx.vcom1000.vct", "vcom1000", "VCT", "FR", null, null, null, null);
		this.addSend("pain.xxx.vcom160.vct", "vcom160", "VCT", "FR", null, null, null, null);
		this.addSend("pain.xxx.vcom400.vct", "vcom400", "VCT", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.ara", "cfonb240", "PSR", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb560.ara", "cfonb560", "PSR", "FR", null, null, null, null);
		this.addFetch("pain.002.001.02.ara", "pain.002", "PSR", "FR", null, "02", "001", "XML");
		this.addFetch("pain.002.001.03.psr", "pain.002", "PSR", "FR", null, "03", "001", "XML");
		this.addSend("pain.xxx.cfonb240.bco", "cfonb240", "BCO", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb240.bco.bal", "cfonb240", "BCO", "BIL", null, null, null, null);
		this.addSend("pain.xxx.apbw240.dco", "apbw240", "DCO", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb160.dco", "cfonb160", "DCO", "FR", null, null, null, null);
		this.addFetch("camt.xxx.br33240.pco", "br33240", "PCO", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.pco", "cfonb240", "PCO", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.rco", "cfonb240", "RCO", "FR", null, null, null, null);
		// The three pain.008 SDD entries have no scope and differ only by option: B2B, none and
		// URG.
		this.addSend("pain.008.001.02.sbb", "pain.008", "SDD", null, "B2B", null, null, "XML");
		this.addSend("pain.008.001.02.sdd", "pain.008", "SDD", null, null, null, null, "XML");
		this.addSend("pain.008.001.02.sdd.urg", "pain.008", "SDD", null, "URG", null, null, "XML");
		this.addFetch("camt.054.001.02.add", "camt.054", "ADD", "FR", null, "02", "001", "XML");
		this.addFetch("camt.054.001.02.ard", "camt.054", "ARD", "FR", null, "02", "001", "XML");
		this.addFetch("camt.xxx.br25240.ard", "br25240", "ARD", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.ard", "cfonb240", "ADD", "FR", null, null, null, null);
		this.addFetch("camt.054.001.02.rdd.ipp", "camt.054", "RDD", "FR", null, "02", "001", "XML");
		this.addFetch("camt.xxx.cfonb240.rdd", "cfonb240", "RDD", "FR", null, null, null, null);
		this.addFetch("camt.054.001.02.rsd", "camt.054", "RSD", "FR", null, "02", "001", "XML");
		this.addFetch("camt.054.001.02.rdd", "camt.054", "RSD", "FR", "BOOK", null, null, "XML");
		this.addFetch("camt.054.001.02.rdp", "camt.054", "RSD", "FR", "PNDG", null, null, "XML");
		this.addFetch("camt.053.001.02.stm.rlm", "camt.053", "EOP", null, "MTHY", "02", "001", "XML");
		this.addFetch("camt.fin.mt940.stm", "mt940", "EOP", null, null, null, null, null);
		this.addFetch("camt.xxx.br13120.stm", "br13120", "EOP", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.cfonb120.stm", "cfonb120", "EOP", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb120.stm.ctd", "cfonb120", "EOP", "FR", "ACPO", null, null, null);
		this.addFetch("camt.xxx.cfonb120.stm.exm", "cfonb120", "EOP", "FR", "MTHY", null, null, null);
		this.addFetch("camt.fin.mt942.rep", "mt942", "STM", null, null, null, null, null);
		this.addFetch("camt.xxx.cfonb120.rep", "cfonb120", "STM", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb160.dct", "cfonb160", "DCT", "FR", null, null, null, null);
		this.addSend("pain.001.001.03.ict", "pain.001", "ICT", "FR", null, null, null, "XML");
		this.addSend("pain.xxx.cfonb160.ict", "cfonb160", "ICT", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb320.ict", "cfonb320", "ICT", "FR", null, null, null, null);
		this.addSend("pain.xxx.payord912.ict", "payord912", "ICT", "FR", null, null, null, null);
		this.addSend("pain.001.001.02.mct", "pain.001", "MCT", null, null, null, null, "XML");
		this.addSend("pain.xxx.cfonb320.mct", "cfonb320", "MCT", "FR", null, null, null, null);
		this.addSend("pain.fin.mt101.mct", "mt101", "RFT", null, null, null, null, null);
		this.addSend("pain.001.001.02.rft", "pain.001", "RFT", null, null, null, null, "XML");
		this.addSend("pain.xxx.cfonb320.rft", "cfonb320", "RFT", "FR", null, null, null, null);
		this.addSend("pain.001.001.03.sct", "pain.001", "SCT", null, null, null, null, "XML");
		this.addSend("pain.001.001.03.sct.tut", "pain.001", "SCT", "FR", "MORD", null, null, "XML");
		this.addSend("pain.001.001.03.sct.vcf", "pain.001", "SCT", null, "CFD", null, null, "XML");
		this.addSend("pain.xxx.brsc320.sct", "brsc320", "SCT", "BIL", null, null, null, null);
		this.addSend("pain.xxx.cfonb320.sct", "cfonb320", "SCT", "FR", null, null, null, null);
		this.addSend("pain.001.001.03.xct", "pain.001", "XCT", null, null, null, null, "XML");
		this.addSend("pain.xxx.cfonb320.xct", "cfonb320", "XCT", "FR", null, null, null, null);
		this.addSend("pain.xxx.cfonb320.xct.ttd", "cfonb320", "XCT", "FR", "ICT", null, null, null);
		this.addSend("pain.001.001.03.sct.inst", "pain.001", "SCI", null, null, null, null, "XML");
		this.addFetch("camt.054.001.01.act", "camt.054", "ACT", "FR", null, "01", "001", "XML");
		this.addFetch("camt.054.001.02.act", "camt.054", "ACT", "FR", null, "02", "001", "XML");
		this.addFetch("camt.xxx.brs4240.act", "brs4240", "ACT", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.act", "cfonb240", "ACT", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.act.pha", "cfonb240", "ACT", "BIL", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.act.tut", "cfonb240", "ACT", "FR", "MORD", null, null, null);
		this.addFetch("camt.054.001.02.sct.vrc", "camt.054", "ACT", null, null, "02", "001", "XML");
		this.addFetch("camt.054.001.01.rct", "camt.054", "RCT", "FR", null, "01", "001", "XML");
		this.addFetch("camt.054.001.02.rct", "camt.054", "RCT", "FR", null, "02", "001", "XML");
		this.addFetch("camt.xxx.brs7240.rct", "brs7240", "RCT", "FR", null, null, null, null);
		this.addFetch("camt.xxx.cfonb240.rct", "cfonb240", "RCT", "FR", null, null, null, null);
		// The same format code is registered for fetch here and for send on the next line, with
		// different messages; this works only because the two directions use separate maps.
		this.addFetch("pain.xxx.sepamail.ack", "pain.014", "INV", "FR", "RUBIS", null, null, null);
		this.addSend("pain.xxx.sepamail.ack", "pain.013", "INV", "FR", "RUBIS", null, null, null);
		this.addSend("acmt.xxx.sepamail.ack", "acmt.023", "BAV", "FR", "DIAM", null, null, null);
		this.addFetch("acmt.xxx.sepamail.ack", "acmt.024", "BAV", "FR", "DIAM", null, null, null);
	}

	/**
	 * Returns null when the format has no fetch mapping; the overload below is the inverse lookup,
	 * chosen by argument type.
	 */
	public RestrictedServiceType convertFetch(final FileFormat ff){
		return this.fetchFf2Btf.get(ff);
	}

	public FileFormat convertFetch(final RestrictedServiceType service){
		return this.fetchBtf2Ff.get(service);
	}

	/**
	 * Send-direction lookups, returning null for unmapped keys.
	 */
	public RestrictedServiceType convertSend(final FileFormat ff){
		return this.sendFf2Btf.get(ff);
	}

	public FileFormat convertSend(final RestrictedServiceType service){
		return this.sendBtf2Ff.get(service);
	}

	/**
	 * Registers ff and rst as a fetch pair and returns the service ff was mapped to before, or
	 * null. The reverse map is written first. If rst already belongs to another format, the old
	 * entry is put back and IllegalStateException is thrown before the forward map is touched, so
	 * nothing changes.
	 */
	public RestrictedServiceType addFetch(final FileFormat ff, RestrictedServiceType rst){
		FileFormat removed = this.fetchBtf2Ff.put(rst, ff);
		if (removed != null && !removed.equals(ff)){
			// HashMap.put has already replaced the earlier format, so it is written back to undo
			// that put.
			this.fetchBtf2Ff.put(rst, removed);
			throw new IllegalStateException("Mapping already exists to order type " + removed);
		}
		// rst is reused below for the previous service, so the new one is kept in added for the
		// comparison.
		final RestrictedServiceType added = rst;
		rst = this.fetchFf2Btf.put(ff, rst);
		// If ff was mapped to another service, that service's reverse entry still points at ff and
		// is dropped to keep the maps inverse. Example: with A to S1 stored, addFetch(A, S2)
		// leaves only A to S2 and S2 to A and returns S1. A later addFetch(B, S2) throws and keeps
		// that state, and re-adding A with S2 changes nothing and returns S2.
		if (rst != null && !rst.equals(added)){
			this.fetchBtf2Ff.remove(rst);
		}
		return rst;
	}

	/**
	 * Removes ff's fetch pair from both maps and returns its service; when ff is unmapped it
	 * returns null and changes nothing.
	 */
	public RestrictedServiceType removeFetch(final FileFormat ff){
		RestrictedServiceType rst = this.fetchFf2Btf.remove(ff);
		if (rst != null){
			this.fetchBtf2Ff.remove(rst);
		}
		return rst;
	}

	/**
	 * Same rules and return value as addFetch, for the send maps. A service already paired with
	 * another format throws after the reverse map is restored, and a format's earlier service
	 * loses its reverse entry.
	 */
	public RestrictedServiceType addSend(final FileFormat ff, final RestrictedServiceType rst){
		FileFormat removed = this.sendBtf2Ff.put(rst, ff);
		if (removed != null && !removed.equals(ff)){
			this.sendBtf2Ff.put(rst, removed);
			throw new IllegalStateException("Mapping already exists to order type " + removed);
		}
		final RestrictedServiceType rst2 = this.sendFf2Btf.put(ff, rst);
		if (rst2 != null && !rst2.equals(rst)){
			this.sendBtf2Ff.remove(rst2);
		}
		return rst2;
	}

	/**
	 * Send counterpart of removeFetch.
	 */
	public RestrictedServiceType removeSend(final FileFormat ff){
		final RestrictedServiceType rst = this.sendFf2Btf.remove(ff);
		if (rst != null){
			this.sendBtf2Ff.remove(rst);
		}
		return rst;
	}

	/**
	 * Builds a service from the service name and message name. Scope and option are set on the
	 * service, and version, variant and format on the message, each only when its argument is
	 * non-null. For example, the RCBT entry gets scope FR and option RCBT and leaves version,
	 * variant and format unset.
	 */
	private static RestrictedServiceType mkService(final String message, final String service, final String scope, final String option, final String version, final String variant, final String format){
		final MessageType mt = new MessageType(message);
		final RestrictedServiceType rst = new RestrictedServiceType(new ServiceNameStringType(service), mt);
		if (scope != null){
			rst.setScope(new ScopeStringType(scope));
		}
		if (option != null){
			rst.setServiceOption(new ServiceOptionStringType(option));
		}
		if (version != null){
			mt.setVersion(new NumStringType(version));
		}
		if (variant != null){
			mt.setVariant(new NumStringType(variant));
		}
		if (format != null){
			mt.setFormat(new MessageType.MessageType_L1(format));
		}
		return rst;
	}
	
	/**
	 * The assert requires that the format had no earlier send mapping. It runs only with
	 * assertions enabled; otherwise a repeated format replaces the earlier pair and its returned
	 * service goes unchecked.
	 */
	private void addSend(final String ff, final String message, final String service, final String scope, final String option, final String version, final String variant, final String format){
		final FileFormat fileFormat = new FileFormat(ff);
		RestrictedServiceType rst = mkService(message, service, scope, option, version, variant, format);
		rst = this.addSend(fileFormat, rst);
		assert rst == null;
	}

	/**
	 * Fetch counterpart of the helper above, with the same assert on a repeated format.
	 */
	private void addFetch(final String ff, final String message, final String service, final String scope, final String option, final String version, final String variant, final String format){
		final FileFormat fileFormat = new FileFormat(ff);
		RestrictedServiceType rst = mkService(message, service, scope, option, version, variant, format);
		rst = this.addFetch(fileFormat, rst);
		assert rst == null;
	}
}
