/*
 * Tests the stream helpers: copying and reading streams to the end, reading several files or
 * slices of files as one stream, and comparing two streams byte by byte. It also covers tee
 * streams that send data to a second target, a byte-counting sink, and a filler that moves written
 * bytes into caller-supplied buffers. Each test builds its streams in memory or in a temporary
 * directory, then checks the bytes that come out along with closing and error behaviour.
 */
package de.garvovio.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamsTest {

    /**
     * US-ASCII keeps one byte per character, so string lengths and byte offsets in the tests
     * agree.
     */
    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Writes the file in full, replacing any content, and returns it so it can go straight into a
     * file list.
     */
    static File file(File dir, String name, String content) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes(content));
        return f;
    }

    @Test
    void copyClosesBothStreamsAndReadAllLeavesTheStreamOpen() throws Exception {
        // Index 0 records closing of the input and index 1 closing of the output; an array lets
        // the anonymous classes change the flags.
        boolean[] closed = new boolean[2];
        InputStream in = new ByteArrayInputStream(bytes("0123456789")) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[1] = true;
            }
        };
        // copy drains the input into the output and then closes both streams.
        Streams.copy(in, out);
        assertEquals("0123456789", out.toString());
        assertTrue(closed[0] && closed[1]);
        // Reset, so the next check sees only what readAll does.
        closed[0] = false;
        // The input is already at its end after copy, so readAll gives an empty array; the
        // overridden close left the stream readable.
        assertArrayEquals(new byte[0], Streams.readAll(in));
        // readAll must leave closing the stream to the caller.
        assertEquals(false, closed[0]);
    }

    @Test
    void filesAreReadOneAfterTheOtherWithinTheirLimits(@TempDir File dir) throws Exception {
        File a = file(dir, "a", "AAAA");
        File b = file(dir, "b", "0123456789");
        // A slice runs from its start offset up to, but not including, its end, so (b, 2, 6)
        // yields "2345" and (b, 3, 3) yields nothing; the same file may appear more than once.
        File[] files = { a, new IteratingFileInputStream.TruncatedFile(b, 2, 6), new IteratingFileInputStream.TruncatedFile(b, 3, 3), a };
        // The array constructor here, and the iterator constructor below, must both give the
        // files' bytes in order with nothing in between.
        assertEquals("AAAA2345AAAA", new String(Streams.readAll(new IteratingFileInputStream(files)), StandardCharsets.US_ASCII));
        StringBuilder sb = new StringBuilder();
        try (InputStream in = new IteratingFileInputStream(Arrays.asList(files).iterator())) {
            // Single-byte reads have to cross file boundaries just like bulk reads, including past
            // the empty slice.
            for (int c; (c = in.read()) >= 0;)
                sb.append((char) c);
        }
        assertEquals("AAAA2345AAAA", sb.toString());
        // The slice reports its own length, 6 - 2 = 4, not the length of the whole file.
        assertEquals(4, files[1].length());
        // An end before the start is refused at construction.
        assertThrows(IllegalArgumentException.class, () -> new IteratingFileInputStream.TruncatedFile(b, 5, 4));
    }

    @Test
    void comparingTeeAndBufferStreams() throws Exception {
        // Equal streams pass without throwing.
        ComparingOutputStream.compare(new ByteArrayInputStream(bytes("abc")), new ByteArrayInputStream(bytes("abc")));
        ComparisonFailedException differs = assertThrows(ComparisonFailedException.class,
                () -> ComparingOutputStream.compare(new ByteArrayInputStream(bytes("abc")), new ByteArrayInputStream(bytes("abd"))));
        // The position is zero-based: 'c' and 'd' are the third bytes, so the position is 2.
        assertEquals(2, differs.position);
        // a shorter second stream is only seen at its end
        ComparisonFailedException shorter = assertThrows(ComparisonFailedException.class,
                () -> ComparingOutputStream.compare(new ByteArrayInputStream(bytes("abc")), new ByteArrayInputStream(bytes("ab"))));
        // -1 is the end-of-stream value read from the second stream at the point where the first
        // still had 'c'.
        assertEquals(-1, shorter.outputByte);

        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Reading through the Y stream copies every byte read into the side output.
        InputStream y = new YInputStream(new ByteArrayInputStream(bytes("read me")), copy);
        assertEquals("read me", new String(Streams.readAll(y), StandardCharsets.US_ASCII));
        assertEquals("read me", copy.toString());

        ByteArrayOutputStream first = new ByteArrayOutputStream();
        IOException broken = new IOException("disk full");
        // The second target fails on every byte with the same exception instance.
        YOutputStream tee = new YOutputStream(first, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw broken;
            }
        });
        // With the flag set, failures of the second target are kept instead of thrown, and writing
        // to the first target goes on.
        tee.setIgnoreOut2Exception(true);
        tee.write(bytes("xy"));
        tee.write('z');
        tee.close();
        assertEquals("xyz", first.toString());
        // The stored exception is the very instance that was thrown, and it is still available
        // after close.
        assertSame(broken, tee.getOut2Exception());
        // Without the flag, the same failing target makes the write throw.
        YOutputStream strict = new YOutputStream(new ByteArrayOutputStream(), tee.getOutputStream2());
        assertThrows(IOException.class, () -> strict.write(1));

        NullOutputStream counter = new NullOutputStream();
        // Only the two bytes from offset 1 count, plus the single byte, giving 3.
        counter.write(bytes("1234"), 1, 2);
        counter.write(7);
        assertEquals(3, counter.getWritten());

        BufferFiller filler = new BufferFiller();
        // Bytes written before any buffer is set are held until a buffer arrives.
        filler.write(bytes("0123456789"), 0, 10);
        byte[] buffer = new byte[4];
        // Setting a buffer fills it at once from the held bytes: 4 of the 10 fit and 6 stay held.
        filler.setBuffer(buffer);
        assertTrue(filler.isBufferFull());
        assertEquals("0123", new String(buffer, StandardCharsets.US_ASCII));
        byte[] next = new byte[8];
        filler.setBuffer(next);
        // written() counts the bytes in the current buffer, here the 6 held bytes moved into the
        // 8-byte one.
        assertEquals(6, filler.written());
        filler.write('X');
        // After 6 + 1 bytes only 'Y' still fits, so 'Z' is held for the next buffer.
        filler.write(bytes("YZ"), 0, 2);
        assertEquals("456789XY", new String(next, StandardCharsets.US_ASCII));
        byte[] last = new byte[4];
        // The held 'Z' moves into the new buffer, so written() is 1.
        filler.setBuffer(last);
        assertEquals(1, filler.written());
        assertEquals('Z', last[0]);
    }
}
