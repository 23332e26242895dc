/*
 * Tests assorted helpers: the validation patterns, hex conversion, a currency registry with its
 * own instances, and file and property utilities. It also covers resolving a type argument along a
 * class hierarchy and finding the directory a class was loaded from. Each check feeds a small
 * known input and compares the exact result, so the expected strings fix formats such as
 * upper-case hex and the shape of cleaned-up file names.
 */
package de.garvovio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.validation.RegularExpressions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilitiesTest {

    @Test
    void regularExpressions() {
        // 22 characters match; dropping the last digit leaves 21, which fails.
        assertTrue(RegularExpressions.IBAN.matches("DE89370400440532013000"));
        assertFalse(RegularExpressions.IBAN.matches("DE8937040044053201300"));
        // Slashes, brackets and spaces are allowed in SEPA text, but '#' is not.
        assertTrue(RegularExpressions.SEPA.matches("Invoice 42/2024 (paid)"));
        assertFalse(RegularExpressions.SEPA.matches("Invoice #42"));
        // A trailing decimal comma and a leading point both count, but a sign alone does not.
        assertTrue(RegularExpressions.NUMBER_OR_DECIMALS.matches("-7,"));
        assertTrue(RegularExpressions.NUMBER_OR_DECIMALS.matches(".5"));
        assertFalse(RegularExpressions.NUMBER_OR_DECIMALS.matches("+"));
        assertTrue(RegularExpressions.SWISS_ESR_NUMBER.matches("031234567"));
        assertFalse(RegularExpressions.SWISS_IID.matches("01234"));
        assertTrue(RegularExpressions.INVALID_FILE_NAME_CHARS.matches("a:b"));
        assertTrue(RegularExpressions.INJECTION_CSV.matches("=SUM(A1)"));
        // null counts as empty text
        // cron-style fields: '*', single values up to the maximum, lists and ranges
        for (String year : new String[] { "*", "2099", "2024-2026", "1970,2024" })
            assertTrue(RegularExpressions.YEAR.matches(year), year);
        assertTrue(RegularExpressions.MONTH.matches("1-5,12"));
        assertTrue(RegularExpressions.HOUR.matches("9-17"));
        assertTrue(RegularExpressions.DAY_OF_MONTH.matches("31"));
        // Values out of range, zero, a dangling dash and a double dash are all refused.
        for (String month : new String[] { "13", "99", "0", "1-", "1--5" })
            assertFalse(RegularExpressions.MONTH.matches(month), month);
        assertFalse(RegularExpressions.HOUR.matches("24"));
        // Whether null passes depends on the pattern: ALPHANUMERIC accepts it, while ANY_BANK_CODE
        // below refuses it.
        assertTrue(RegularExpressions.ALPHANUMERIC.matches(null));
        assertFalse(RegularExpressions.ANY_BANK_CODE.matches(null));
    }

    @Test
    void hexAndCurrencies() throws Exception {
        byte[] b = { 0, 0x1F, (byte) 0xA0, (byte) 0xFF };
        // Hex output is upper case with two digits per byte, so 0 becomes "00".
        assertEquals("001FA0FF", HexTool.toHex(b));
        // Offset 1 and length 2, with a space between the bytes.
        assertEquals("1F A0", HexTool.toHex(b, 1, 2, true));
        // A length past the end is cut at the end of the array, so from offset 2 only two bytes
        // remain.
        assertEquals("A0FF", HexTool.toHex(b, 2, 10));
        // Parsing accepts both upper- and lower-case digits.
        assertArrayEquals(b, HexTool.fromHex("001fa0FF"));
        assertThrows(IllegalArgumentException.class, () -> HexTool.fromHex("0G"));
        // A non-hex digit and an odd number of digits are both refused.
        assertThrows(IllegalArgumentException.class, () -> HexTool.fromHex("123"));
        // Only the leading zero byte is removed; the rest is kept.
        assertArrayEquals(new byte[] { 0x1F, (byte) 0xA0, (byte) 0xFF }, HexTool.stripZeros(b));
        // Compares two bytes from offset 1 in each array.
        assertTrue(HexTool.equals(b, 1, new byte[] { 9, 0x1F, (byte) 0xA0 }, 1, 2));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        HexTool.printHex(b, bos);
        assertEquals("001FA0FF", bos.toString());

        // Currency here is this package's class; fraction digits are given per code, 2 for EUR and
        // 0 for JPY.
        assertEquals(2, Currency.getInstance("EUR").getDefaultFractionDigits());
        assertEquals(0, Currency.getInstance("JPY").getDefaultFractionDigits());
        assertEquals("CNH", Currency.getInstance("CNH").getCurrencyCode());
        // getInstance refuses both a four-letter code and a code it does not know.
        assertThrows(IllegalArgumentException.class, () -> Currency.getInstance("EURO"));
        assertThrows(IllegalArgumentException.class, () -> Currency.getInstance("XYQ"));
        // getOrCreateInstance registers the unknown code; afterwards getInstance returns that same
        // object and the available set contains it.
        Currency created = Currency.getOrCreateInstance("XYQ");
        assertSame(created, Currency.getInstance("XYQ"));
        assertTrue(Currency.getAvailableCurrencies().contains(created));
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(serialized)) {
            oos.writeObject(Currency.getInstance("CHF"));
        }
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(serialized.toByteArray()))) {
            // After a serialisation round trip the registered instance comes back rather than a
            // copy, so identity comparisons keep working.
            assertSame(Currency.getInstance("CHF"), ois.readObject());
        }
    }

    @Test
    void systemUtils(@TempDir File dir) throws Exception {
        File a = new File(dir, "a.txt");
        Files.write(a.toPath(), "content".getBytes(StandardCharsets.US_ASCII));
        File b = new File(dir, "b.txt");
        // copyFile creates the target; filesAreEqual compares content, so changing the case of one
        // letter makes the files differ.
        SystemUtils.copyFile(a, b);
        assertTrue(SystemUtils.filesAreEqual(a, b));
        Files.write(b.toPath(), "contenT".getBytes(StandardCharsets.US_ASCII));
        assertFalse(SystemUtils.filesAreEqual(a, b));
        File c = new File(dir, "sub/c.txt");
        c.getParentFile().mkdirs();
        // renameFile moves the file into the subdirectory, and the source is gone afterwards.
        SystemUtils.renameFile(b, c);
        assertFalse(b.exists());
        assertEquals("contenT", new String(Files.readAllBytes(c.toPath()), StandardCharsets.US_ASCII));
        // calculateHash returns the digest of the file's bytes in upper-case hex.
        assertEquals("ED7002B439E9AC845F22357D822BAC1444730FBDB6016D3EC9432297B9EC9F73", SystemUtils.calculateHash(a, "SHA-256"));
        // deleteRecursive removes the directory together with its file and reports success.
        assertTrue(SystemUtils.deleteRecursive(c.getParentFile()));
        assertFalse(c.exists());

        // Trailing spaces are dropped, and the reserved device name "con" gets an underscore
        // before the extension.
        assertEquals("con_.txt", SystemUtils.toFilename("con.txt  "));
        // Without an extension, the underscore goes at the end.
        assertEquals("COM1_", SystemUtils.toFilename("COM1"));
        // Each of '/', ':' and '?' becomes '_'.
        assertEquals("a_b_c_.pdf", SystemUtils.toFilename("a/b:c?.pdf"));
        // A name that only starts with a reserved name is kept unchanged.
        assertEquals("console", SystemUtils.toFilename("console"));
        assertArrayEquals(new Integer[] { 3, 2, 1 }, SystemUtils.getReversedArray(new Integer[] { 1, 2, 3 }));

        Properties p = new Properties();
        System.setProperty("ebics.test.dir", "/var/ebics");
        p.setProperty("log", "${ebics.test.dir}/log/${ebics.test.undefined}x");
        // ${...} placeholders are replaced from system properties; an undefined one becomes empty
        // text, so "${ebics.test.undefined}x" leaves just "x".
        assertEquals("/var/ebics/log/x", SystemUtils.resolvePropertiesValues(p).getProperty("log"));
        // The checked exception is wrapped in a RuntimeException and kept as its cause.
        RuntimeException wrapped = assertThrows(RuntimeException.class, () -> SystemUtils.throwRuntimeException(new java.io.IOException()));
        assertTrue(wrapped.getCause() instanceof java.io.IOException);
        // trimRight removes trailing spaces, tabs and newlines.
        assertEquals("ab", StringUtils.trimRight("ab \t\n"));
    }

    /**
     * T is bound along two paths: Base binds Integer directly and Derived inherits it, while
     * NamedString binds String and ViaInterface implements it.
     */
    interface Named<T> {
    }

    interface NamedString extends Named<String> {
    }

    static class Base implements Named<Integer> {
    }

    static class Derived extends Base {
    }

    static class ViaInterface implements NamedString {
    }

    @Test
    void typeArgumentsAndClassDirectories(@TempDir File dir) throws Exception {
        // found through a plain superclass and through a plain sub-interface
        assertEquals(Integer.class, SystemUtils.extractGenericInterfaceType(Derived.class, Named.class, "T"));
        assertEquals(String.class, SystemUtils.extractGenericInterfaceType(ViaInterface.class, Named.class, "T"));

        // The directory name holds a space, which the file URL carries encoded, so locateJarDir
        // must decode it for the result to equal the directory.
        File classes = new File(dir, "with space");
        File classFile = new File(classes, "de/garvovio/util/StringUtils.class");
        classFile.getParentFile().mkdirs();
        // A copy of the compiled StringUtils class gives the new loader a class that is found only
        // in that directory.
        try (InputStream in = StringUtils.class.getResourceAsStream("StringUtils.class")) {
            Files.copy(in, classFile.toPath());
        }
        // A null parent keeps the loader from finding the class on the test's own class path, so
        // the class really comes from the directory.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, null)) {
            assertEquals(classes.getAbsoluteFile(), SystemUtils.locateJarDir(loader.loadClass(StringUtils.class.getName())));
        }
    }
}
